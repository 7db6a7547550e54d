/*
 * Steps shared by the accumulation reports: the query filters of wtte_accmtrecord and
 * wtte_accmtperiod, the daily report's columns, and the pages its links and operation columns
 * open. AccmtRecordRptPlugin also serves the summary report wtte_recordsumreport; its rows, clicks
 * and operations are those of the attendance record reports and go to AttRecordService.
 */
package kd.wtc.wtte.business.viewcalsteps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 累计记录报表服务
 */
public final class AccmtRecordService {

    private static final String ACCMT_FORM = "wtte_accmtrecordreport";

    private AccmtRecordService() {
    }

    /**
     * 期间累计过滤：基础过滤（累计期间与归属日期范围有交集）加明细过滤
     */
    public static List<QFilter> getPeriodFilter(ReportQueryParam queryParam, String entity) {
        List<QFilter> filters = getBaseFilter(true, queryParam, entity);
        filters.addAll(getDetailFilter(queryParam));
        return filters;
    }

    /**
     * Org (within the orgs the user may see on entity), persons, admin orgs, employee groups and
     * dates: the own date within the range, or with isSum the accumulation period overlapping it.
     * The list is modifiable.
     */
    public static List<QFilter> getBaseFilter(boolean isSum, ReportQueryParam queryParam, String entity) {
        FilterInfo filterInfo = queryParam.getFilter();
        List<QFilter> filters = new ArrayList<>();
        addIdFilter(filters, filterInfo, "con_org", "orgid");
        QFilter permOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgsWithOrgKey("wtte", entity, "orgid");
        if (permOrgs != null) {
            filters.add(permOrgs);
        }
        addIdFilter(filters, filterInfo, "con_attperson", "attfileid");
        addIdFilter(filters, filterInfo, "con_adminorg", "attfilevid.adminorg");
        addIdFilter(filters, filterInfo, "con_affiliateadminorg", "attfilevid.affiliateadminorg");
        addIdFilter(filters, filterInfo, "con_empgroup", "attfilevid.empgroup");
        Date beginDate = filterInfo.getDate("con_begindate");
        Date endDate = filterInfo.getDate("con_enddate");
        if (beginDate != null) {
            filters.add(new QFilter(isSum ? "accmtenddate" : "owndate", ">=", beginDate));
        }
        if (endDate != null) {
            filters.add(new QFilter(isSum ? "accmtstartdate" : "owndate", "<=", endDate));
        }
        return filters;
    }

    /**
     * 明细过滤：累计项目，以及数值为区间（con_value 为 "3"）时的最小值、最大值
     */
    public static List<QFilter> getDetailFilter(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        List<QFilter> filters = new ArrayList<>();
        addIdFilter(filters, filterInfo, "con_attitem", "attitemid");
        if ("3".equals(filterInfo.getString("con_value"))) {
            String minValue = filterInfo.getString("con_minvalue");
            String maxValue = filterInfo.getString("con_maxvalue");
            if (WTCStringUtils.isNotEmpty(minValue)) {
                filters.add(new QFilter("valuelong", ">=", new BigDecimal(minValue)));
            }
            if (WTCStringUtils.isNotEmpty(maxValue)) {
                filters.add(new QFilter("valuelong", "<=", new BigDecimal(maxValue)));
            }
        }
        return filters;
    }

    /**
     * 基础资料（单选或多选）过滤字段的 id
     */
    private static void addIdFilter(List<QFilter> filters, FilterInfo filterInfo, String key, String prop) {
        Set<Long> ids = new HashSet<>(16);
        DynamicObject value = filterInfo.getDynamicObject(key);
        if (value != null) {
            ids.add(value.getLong("id"));
        }
        DynamicObjectCollection values = filterInfo.getDynamicObjectCollection(key);
        if (values != null) {
            values.forEach(v -> ids.add(v.getLong("id")));
        }
        if (!ids.isEmpty()) {
            filters.add(new QFilter(prop, "in", ids));
        }
    }

    /**
     * The wtte app parameter of that key for the org of the current request; a missing value
     * counts as false.
     */
    public static boolean isSaveSumHis(String key) {
        long orgId = RequestContext.get().getOrgId();
        String appId = AppMetadataCache.getAppInfo("wtte").getId();
        Boolean isSaveSumHis = (Boolean) SystemParamServiceHelper.loadAppParameterFromCache(new AppParam(appId, orgId), key);
        return isSaveSumHis == null ? false : isSaveSumHis;
    }

    /**
     * 日累计操作列：核算步骤，保留历史时再加查看历史
     */
    public static void operationColumn(AbstractReportColumn column) {
        ReportOperationColumn operationColumn = (ReportOperationColumn) column;
        if (!"operationcolumnap".equals(operationColumn.getFieldKey())) {
            return;
        }
        List<OperationColItem> colItems = Lists.newArrayList();
        colItems.add(colItem(ResManager.loadKDString("核算步骤", "AttRecordRFListPlugin_1", "wtc-wtte-report", new Object[0]), "showcalculate"));
        if (isSaveSumHis("accmtrecordcheckbox")) {
            colItems.add(colItem(ResManager.loadKDString("查看历史", "AttRecordRFListPlugin_0", "wtc-wtte-report", new Object[0]), "showhistory"));
        }
        operationColumn.setOperationColItems(colItems);
    }

    private static OperationColItem colItem(String name, String key) {
        OperationColItem item = new OperationColItem();
        item.setOperationName(new LocaleString(name));
        item.setOperationKey(key);
        item.setId(key);
        return item;
    }

    /**
     * Hides showhistory unless history is kept, shows calculatedate as a date-time and freezes the
     * columns that name the person and the accumulation; seq is the column's index in columns.
     */
    public static void setColumnFreezeAndHide(ReportColumn rColumn, List<AbstractReportColumn> columns, int seq) {
        switch (rColumn.getFieldKey()) {
            case "showhistory":
                if (!isSaveSumHis("accmtrecordcheckbox")) {
                    rColumn.setHide(true);
                    columns.set(seq, rColumn);
                }
                break;
            case "calculatedate":
                rColumn.setFieldType("date");
                DateFormatObject dateFormatObject = new DateFormatObject();
                dateFormatObject.setDateFormat("yyyy-MM-dd HH:mm:ss");
                FormatObject formatObject = new FormatObject();
                formatObject.setDateFormat(dateFormatObject);
                rColumn.setUserFormat(formatObject);
                break;
            case "attfiletextname":
            case "attfileempnumber":
            case "attfilenum":
            case "accmtdimension":
            case "accmtstartdate":
            case "owndate":
                rColumn.setFreeze(true);
                columns.set(seq, rColumn);
                break;
            default:
                break;
        }
    }

    /**
     * 点击行数据缓存：记录、档案、项目、归属日期与组织，操作成功后据此打开页面
     */
    public static void cacheCurrentData(IFormView view, DynamicObject rowData) {
        if (!isAccmtForm(view)) {
            AttRecordService.cacheCurrentData(view, rowData);
            return;
        }
        Map<String, Object> map = new HashMap<>(8);
        map.put("id", rowData.getLong("id"));
        map.put("attfileid", rowData.getLong("attfileid.id"));
        map.put("attfilevid", rowData.getLong("attfilevid.id"));
        map.put("attitemvid", rowData.getLong("attitemvid.id"));
        Date ownDate = rowData.getDate("owndate");
        map.put("owndate", ownDate == null ? null : ownDate.getTime());
        map.put("con_org", rowData.get("orgid.id"));
        new WTCPageCache(view).put("currentRowData", map);
    }

    /**
     * 超链：档案名称打开档案，累计项目打开项目，操作列缓存行后执行操作
     */
    public static void genShowPageByLinkClick(AbstractReportFormPlugin plugin, HyperLinkClickEvent event,
                                              HRBaseServiceHelper helper, IFormView view) {
        if (!isAccmtForm(view)) {
            AttRecordService.genShowPageByLinkClick(plugin, event, helper, view);
            return;
        }
        DynamicObject rowData = event.getRowData();
        if (rowData == null) {
            return;
        }
        switch (event.getFieldName()) {
            case "attfiletextname":
                List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(
                        AttFileQueryParam.usuallyProperties, Collections.singletonList(rowData.getLong("attfilevid.id")));
                if (WTCCollections.isNotEmpty(files) && files.get(0) != null) {
                    AttFileBusiness.showAttFileDetailForm(view, plugin, null, files.get(0).getLong("id"));
                }
                break;
            case "attitemvid":
                long attItemId = rowData.getLong("attitemvid.id");
                BillShowParameter parameter = new BillShowParameter();
                parameter.setFormId("wtbd_attitem");
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.setStatus(OperationStatus.VIEW);
                parameter.setPageId(view.getPageId() + "-" + attItemId);
                parameter.setPkId(attItemId);
                parameter.setCustomParam("checkRightAppId", "wtp");
                view.showForm(parameter);
                break;
            case "showcalculate":
            case "showhistory":
                cacheCurrentData(view, rowData);
                view.invokeOperation(event.getFieldName());
                break;
            default:
                break;
        }
    }

    /**
     * 操作成功后按缓存的记录 id 重新读取记录（已删除时提示重新查询），核算步骤带缓存的行数据打开，
     * 查看历史打开该档案、项目、归属日期的累计记录历史列表
     */
    public static void genShowPageByOpareteColumn(String operateKey, IFormView view, HRBaseServiceHelper helper) {
        if (!isAccmtForm(view)) {
            AttRecordService.genShowPageByOpareteColumn(operateKey, view, helper);
            return;
        }
        if (!"showcalculate".equals(operateKey) && !"showhistory".equals(operateKey)) {
            return;
        }
        Map<String, Object> rowData = new WTCPageCache(view).get("currentRowData", Map.class);
        Object rowId = rowData == null ? null : rowData.get("id");
        DynamicObject dyn = rowId == null ? null : helper.queryOriginalOne("attfileid,attitemid,owndate", rowId);
        if (dyn == null) {
            view.showErrorNotification(ResManager.loadKDString("数据已更新，请重新查询数据。", "AccmtPeriodReportPlugin_1", "wtc_wtte_report", new Object[0]));
            return;
        }
        if ("showcalculate".equals(operateKey)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("wtte_viewcalsteps");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setCustomParams(rowData);
            view.showForm(parameter);
            return;
        }
        Map<String, Object> params = new HashMap<>(16);
        params.put("attfileid", dyn.getLong("attfileid"));
        params.put("attitemid", dyn.getLong("attitemid"));
        params.put("owndate", dyn.getDate("owndate"));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_attrecordlist");
        parameter.setBillFormId("wtte_accmtrecordhis");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        parameter.setMultiSelect(true);
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }

    private static boolean isAccmtForm(IFormView view) {
        return ACCMT_FORM.equals(view.getFormShowParameter().getFormId());
    }
}
