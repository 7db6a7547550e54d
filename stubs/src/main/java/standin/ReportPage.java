// Stand-in for the platform: a report page that loads a report's plug-ins and fires their events.
package standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.FieldProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * The report page a test or the example drives: the form plug-in's view and model; it runs the list
 * plug-in's query in batches and records the forms, tips and errors it shows. Controls are made on
 * demand: reportlistap a ReportList, filtergridap a FilterGrid, a key containing ComboKey a ComboEdit,
 * any other a BasedataEdit; a field's property name and display name are its key.
 */
public class ReportPage implements IReportView {
    private static final AtomicInteger PAGES = new AtomicInteger();
    private final AbstractReportFormPlugin formPlugin;
    private final AbstractReportListDataPlugin listPlugin;
    private final FormShowParameter showParameter = new FormShowParameter();
    private final String pageId;
    private final Map<String, Object> controls = new HashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DynamicObject dataEntity = new DynamicObject();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final IDataModel model = new Model();
    private ReportQueryParam queryParam;
    private List<AbstractReportColumn> columns = new ArrayList<>();
    private int dataCount;

    /** A page of that form id; with no form plug-in the events go nowhere. */
    public ReportPage(String formId, AbstractReportFormPlugin formPlugin, AbstractReportListDataPlugin listPlugin) {
        this.formPlugin = formPlugin == null ? new AbstractReportFormPlugin() { } : formPlugin;
        this.listPlugin = listPlugin;
        pageId = formId + "-" + PAGES.incrementAndGet();
        showParameter.setFormId(formId);
        showParameter.setAppId(formId.split("_")[0]);
        showParameter.setPageId(pageId);
        showParameter.setCaption(formId);
        this.formPlugin.setView(this);
    }

    /** preOpenForm, registerListener, initialize, afterCreateNewData, afterBindData. */
    public ReportPage open() {
        formPlugin.preOpenForm(new PreOpenFormEventArgs(showParameter));
        formPlugin.registerListener(new EventObject(this));
        formPlugin.initialize();
        formPlugin.afterCreateNewData(new EventObject(this));
        formPlugin.afterBindData(new EventObject(this));
        return this;
    }

    /** Sets a filter field (a Long id becomes a basedata object, ids a collection), then propertyChanged. */
    public void setValue(String key, Object value) {
        put(key, value);
        formPlugin.propertyChanged(new PropertyChangedArgs(model, new FieldProperty(key, key)));
    }

    /** Opens that field's lookup: beforeF7Select on its listeners, with a ListShowParameter. */
    public BeforeF7SelectEvent f7(String key) {
        BasedataEdit edit = getControl(key);
        ListShowParameter list = new ListShowParameter();
        list.setPageId(pageId + "-" + key);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, edit.getProperty(), list);
        edit.fireBeforeF7Select(event);
        return event;
    }

    /** The lookup of that field returns: closedCallBack with the field key as action id. */
    public void back(String key, Object returnData) {
        formPlugin.closedCallBack(new ClosedCallBackEvent(this, key, returnData));
    }

    /** A custom param of the queries from now on. */
    public void param(String key, Object value) { params.put(key, value); }

    /**
     * verifyQuery; queryBatchBy; query once per batch of the count the list plug-in set (one batch
     * when unset); one column per result field and the operation column, then getColumns; processRowData.
     */
    public boolean query() {
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter());
        param.getCustomParam().putAll(params);
        if (!formPlugin.verifyQuery(param)) {
            return false;
        }
        queryParam = param;
        listPlugin.setQueryParam(param);
        try {
            IReportBatchQueryInfo batch = param.byBatchInfo();
            List<Row> all = new ArrayList<>();
            try (DataSet ds = listPlugin.queryBatchBy(param)) {
                while (ds != null && ds.hasNext()) {
                    all.add(ds.next());
                }
            }
            int per = batch.getCountPerBatch() > 0 ? batch.getCountPerBatch() : Math.max(all.size(), 1);
            Set<String> fields = new LinkedHashSet<>();
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (int i = 0; i == 0 || i * per < all.size(); i++) {
                List<Row> batchRows = new ArrayList<>(all.subList(i * per, Math.min((i + 1) * per, all.size())));
                batch.setCurrentBatch(batchRows, i);
                try (DataSet ds = listPlugin.query(param, batchRows)) {
                    String[] names = ds == null ? new String[0] : ds.getRowMeta().getFieldNames();
                    fields.addAll(List.of(names));
                    while (ds != null && ds.hasNext()) {
                        Row r = ds.next();
                        DynamicObject row = new DynamicObject();
                        for (int k = 0; k < names.length; k++) {
                            row.set(names[k], r.get(k));
                        }
                        rows.add(row);
                    }
                }
            }
            List<AbstractReportColumn> cols = new ArrayList<>();
            for (String f : fields) {
                ReportColumn c = new ReportColumn();
                c.setFieldKey(f);
                c.setCaption(new LocaleString(f));
                Object v = rows.stream().map(o -> o.get(f)).filter(Objects::nonNull).findFirst().orElse("");
                c.setFieldType(v instanceof BigDecimal ? "decimal" : v instanceof Number ? "integer"
                        : v instanceof Date ? "date" : v instanceof Boolean ? "checkbox" : "text");
                cols.add(c);
            }
            ReportOperationColumn op = new ReportOperationColumn();
            op.setFieldKey("operationcolumnap");
            cols.add(op);
            columns = listPlugin.getColumns(cols);
            param.getCustomParam().put("sumCount", rows.size());
            formPlugin.processRowData("reportlistap", rows, param);
            ((ReportList) getControl("reportlistap")).setData(rows, param);
            Integer count = formPlugin.resetDataCount();
            dataCount = count == null ? rows.size() : count;
            return true;
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    public List<AbstractReportColumn> getColumns() { return columns; }

    /** The data count shown after the last query: the form plug-in's resetDataCount, else the row count. */
    public int getDataCount() { return dataCount; }

    public DynamicObjectCollection getRows() { return ((ReportList) getControl("reportlistap")).getReportModel().getRows(); }

    /** Clicks row (from 0) on field: entryRowClick, then hyperLinkClick. */
    public void click(int row, String field) { ((ReportList) getControl("reportlistap")).click(row, field); }

    /** The filter summary, "key：value" pairs of the set fields, after formatDisplayFilterField. */
    public String filterText() {
        StringJoiner text = new StringJoiner("; ");
        values.forEach((k, v) -> {
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof DynamicObjectCollection) {
                StringJoiner ids = new StringJoiner(",");
                ((DynamicObjectCollection) v).forEach(o -> ids.add(String.valueOf(o.getPkValue())));
                v = ids;
            } else if (v instanceof Date) {
                v = new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
            } else if (v instanceof BigDecimal) {
                v = ((BigDecimal) v).toPlainString();
            }
            if (v != null) {
                text.add(k + "：" + v);
            }
        });
        FormatShowFilterEvent event = new FormatShowFilterEvent(this, filter(), text.toString());
        formPlugin.formatDisplayFilterField(event);
        return event.getFormatedFilterString();
    }

    private FilterInfo filter() {
        FilterInfo filter = new FilterInfo();
        values.forEach(filter::addFilterItem);
        return filter;
    }

    private void put(String key, Object value) {
        Object v = value;
        if (v instanceof Long) {
            v = new DynamicObject(v);
        } else if (v instanceof Collection && !(v instanceof DynamicObjectCollection)) {
            DynamicObjectCollection c = new DynamicObjectCollection();
            ((Collection<?>) v).forEach(o -> c.add(o instanceof DynamicObject ? (DynamicObject) o : new DynamicObject(o)));
            v = c;
        }
        values.put(key, v);
        dataEntity.set(key, v);
    }

    public List<FormShowParameter> getShownForms() { return shownForms; }

    public List<String> getTips() { return tips; }

    public List<String> getErrors() { return errors; }

    @Override
    public IDataModel getModel() { return model; }

    @Override
    public ReportQueryParam getQueryParam() { return queryParam; }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> "reportlistap".equals(k) ? new ReportList()
                : "filtergridap".equals(k) ? new FilterGrid() : k.contains("ComboKey") ? new ComboEdit(new FieldProperty(k, k))
                : new BasedataEdit(new FieldProperty(k, k)));
    }

    @Override
    public FormShowParameter getFormShowParameter() { return showParameter; }

    /** The show parameter lives as long as the page, so its custom params are kept already. */
    @Override
    public void cacheFormShowParameter() { }

    @Override
    public void showForm(FormShowParameter parameter) { shownForms.add(parameter); }

    @Override
    public void showTipNotification(String message) { tips.add(message); }

    @Override
    public void showErrorNotification(String message) { errors.add(message); }

    /** Every operation succeeds here; afterDoOperation gets a FormOperate of that key. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        OperationResult result = new OperationResult(true);
        formPlugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate(operateKey), result));
        return result;
    }

    @Override
    public String getPageId() { return pageId; }

    @Override
    public IPageCache getPageCache() { return new PageCache(pageId); }

    /** The page's field values; a change made through the model fires propertyChanged. */
    private final class Model implements IDataModel {
        @Override
        public Object getValue(String key) { return values.get(key); }

        @Override
        public void setValue(String key, Object value) {
            Object old = values.get(key);
            put(key, value);
            if (!Objects.equals(old, values.get(key))) {
                formPlugin.propertyChanged(new PropertyChangedArgs(model, new FieldProperty(key, key)));
            }
        }

        @Override
        public DynamicObject getDataEntity() { return dataEntity; }
    }
}
