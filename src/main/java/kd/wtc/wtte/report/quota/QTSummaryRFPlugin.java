/*
 * Backs the quota summary report: it merges several amount columns for display, wires grid
 * hyperlinks and filter pickers, and opens a per-column detail form when an amount cell is
 * clicked. A click on an amount cell goes through viewQTDetail. It checks the query permission,
 * rebuilds line-detail filters from the report's year condition and adds file, quota-type and
 * data-permission filters. getDetailIds and setCarryDownItemId then collect detail IDs from quota
 * line details, or from carry records for carry-down columns. The IDs, plus a line-to-detail map
 * and year parameters gathered along the way, travel as custom parameters to the opened form.
 * beforeF7Select narrows each filter picker by permission, and verifyQuery checks the organisation
 * and requires exactly one year filter before a query runs.
 */
package kd.wtc.wtte.report.quota;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.QTCarryRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtte.business.utils.QTViewHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;

/**
 * @Description: 定额汇总-报表
 **/
public final class QTSummaryRFPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener, RowClickEventListener {
    /**
     * Select list for carry records in setCarryDownItemId; the entries are joined with commas, so
     * each one must be a valid property path on the carry record.
     */
    private final static String[] CARRY_DOWN_RECORD_SELECT_FIELDS = new String[]{"pastvalueid", "pastvalueid.id", "pastvalue",
            "invalidodvalueid.id", "invalidodvalueid", "canbeodinvlidvalue", "slementvalueid.id", "settlementvalue", "cdedvalueid.id",
            "cdedvalueid", "qtlinedetail.id"};
    /**
     * Amount columns whose detail IDs come from carry records instead of the line detail row; both
     * getDetailIds and setCarryDownItemId test membership here by exact string match.
     */
    private final static String[] CARRY_DOWN_FIELDS = new String[]{"pastvalue", "cdedvalue", "invalidodvalue"};
    /**
     * Maps a clicked amount column to the detail form opened by viewQTDetail; a column missing
     * from this map yields a null form ID, and the caption lookup is then skipped.
     */
    private final static Map<String, String> FORMID_MAP = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<String, String>("usablevalue", "wtte_usabledetail"),
            new AbstractMap.SimpleEntry<String, String>("freezevalue", "wtte_freezedetail"),
            new AbstractMap.SimpleEntry<String, String>("usedvalue", "wtte_useddetail"),
            new AbstractMap.SimpleEntry<String, String>("useodvalue", "wtte_useoddetail"),
            new AbstractMap.SimpleEntry<String, String>("pastvalue", "wtte_pastdetail"),
            new AbstractMap.SimpleEntry<String, String>("cdedvalue", "wtte_cdeddetail"),
            new AbstractMap.SimpleEntry<String, String>("ownvalue", "wtte_owndetail"),
            new AbstractMap.SimpleEntry<String, String>("invalidodvalue", "wtte_odinvliddetail"));
    protected static final String KEY_REPORT = "reportlistap";


    /**
     * Rewrites three columns of every fetched row in place, treating null as zero, so the grid
     * shows combined totals; e.g. pastvalue 2, invalidvalue 1 and canbeodinvlidvalue 0.5 give a
     * displayed pastvalue of 3.5.
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        for (DynamicObject row : rowData) {
            BigDecimal pastValue = row.getBigDecimal("pastvalue");
            BigDecimal invalidValue = row.getBigDecimal("invalidvalue");
            BigDecimal canbeodInvlidValue = row.getBigDecimal("canbeodinvlidvalue");
            pastValue = pastValue == null ? BigDecimal.ZERO : pastValue;
            invalidValue = invalidValue == null ? BigDecimal.ZERO : invalidValue;
            pastValue = pastValue.add(invalidValue);
            canbeodInvlidValue = canbeodInvlidValue == null ? BigDecimal.ZERO : canbeodInvlidValue;
            pastValue = pastValue.add(canbeodInvlidValue);
            row.set("pastvalue", pastValue);

            // The displayed carried value includes settlement: cdedvalue 4 and settlementvalue 1
            // show as 5.
            BigDecimal cdValue = row.getBigDecimal("cdedvalue");
            BigDecimal settlementValue = row.getBigDecimal("settlementvalue");
            cdValue = cdValue == null ? BigDecimal.ZERO : cdValue;
            settlementValue = settlementValue == null ? BigDecimal.ZERO : settlementValue;
            row.set("cdedvalue", cdValue.add(settlementValue));

            // canbeodinvlidvalue is added here as well as into pastvalue above, so the same amount
            // shows up in both columns.
            BigDecimal invalidOdValue = row.getBigDecimal("invalidodvalue");
            invalidOdValue = invalidOdValue == null ? BigDecimal.ZERO : invalidOdValue;
            BigDecimal canBeodInvlidValue = row.getBigDecimal("canbeodinvlidvalue");
            canBeodInvlidValue = canBeodInvlidValue == null ? BigDecimal.ZERO : canBeodInvlidValue;
            invalidOdValue = invalidOdValue.add(canBeodInvlidValue);
            row.set("invalidodvalue", invalidOdValue);
        }
    }

    /**
     * Registers this plugin for hyperlink clicks on the report grid and for F7 selection on each
     * filter field that beforeF7Select handles; a field added there also needs a listener
     * registered here.
     */
    @Override
    public void registerListener(EventObject event) {
        ReportList reportList =this.getView().getControl("reportlistap");
        reportList.addHyperClickListener(this);

        BasedataEdit conOrg = this.getView().getControl("con_org");
        conOrg.addBeforeF7SelectListener(this);
        BasedataEdit conMultOrg = this.getView().getControl("con_multorg");
        conMultOrg.addBeforeF7SelectListener(this);
        BasedataEdit attPerson = this.getView().getControl("con_attperson");
        attPerson.addBeforeF7SelectListener(this);
        BasedataEdit adminOrg = this.getView().getControl("con_adminorg");
        adminOrg.addBeforeF7SelectListener(this);
        BasedataEdit affAdminOrg = this.getView().getControl("con_affiliateadminorg");
        affAdminOrg.addBeforeF7SelectListener(this);
        BasedataEdit empGroup = this.getView().getControl("con_empgroup");
        empGroup.addBeforeF7SelectListener(this);
        BasedataEdit qtType = this.getView().getControl("con_qttype");
        qtType.addBeforeF7SelectListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // attfilebo opens the attendance file page, usablevalue clicks do nothing, and every other
        // hyperlinked column is treated as an amount column and routed to viewQTDetail.
        String fieldName = event.getFieldName();
        switch (fieldName) {
            case "attfilebo":
                DynamicObject row = event.getRowData();
                long attFileVid = row.getLong("attfilebo.id");
                // 跳转到考勤档案界面
                QTViewHelper.genShowAttFilePage(this, attFileVid, this.getView());
                break;
            case "usablevalue":
                break;
            default:
                DynamicObject rowData = event.getRowData();
                viewQTDetail(rowData, fieldName);
                break;
        }
    }

    /**
     * The order is: permission check, base filters, stale-row checks, file/type/data-rule filters,
     * ID collection, value checks, and finally opening the form; every failed check shows a tip
     * and returns without opening anything.
     */
    private void viewQTDetail(DynamicObject rowData, String fieldName) {
        // 查看权限校验
        boolean permission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                this.getView().getFormShowParameter().getCheckRightAppId(), "wtte_qtsummary", "47150e89000000ac");
        if (!permission) {
            this.getView().showTipNotification(ResManager.loadKDString("无“定额汇总”的“查询”权限，请联系管理员。", "QTSummaryRFPlugin_3",
                    "wtc-wtte-report"));
            return;
        }
        // makeFilters also writes year and querytype into params, and these are forwarded to the
        // detail form together with the keys added further down.
        ReportQueryParam queryParam = this.getView().getQueryParam();
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
        //生成筛选条件
        List<QFilter> qFilterList = makeFilters(queryParam.getFilter(), params);

        if (rowData == null) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已发生变更，请刷新列表。", "QTSummaryRFPlugin_1", "wtc-wtte-report"));
            return;
        }
        long attFileBoId = rowData.getLong("attfilebo.id");
        // 是否存在废弃版档案
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // Looks for current versions of this file with usable status "-1", with no permission
        // check; any hit means the clicked row is out of date, so the user is asked to refresh.
        attFileQueryParam.setUsableStatus(WTCCollections.modifiableSet(new String[]{"-1"}));
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setBoId(attFileBoId);
        List<DynamicObject> discardFile = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (WTCCollections.isNotEmpty(discardFile)) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已发生变更，请刷新列表。", "QTSummaryRFPlugin_1", "wtc-wtte-report"));
            return;
        }
        // The row's qtname reference supplies the quota type ID that the qttype filter matches.
        long qtType = rowData.getLong("qtname.id");
        //考勤档案、定额类型筛选
        qFilterList.add(new QFilter("attfilebo", "=", attFileBoId));
        qFilterList.add(new QFilter("qttype", "=", qtType));

        // 数据权限过滤
        QFilter qFilter = WTCDataPermissionServiceImpl.getInstance()
                .getDataRule(RequestContext.get().getCurrUserId(), "wtte",
                        "wtp_qtlinedetail", "org", "47150e89000000ac", new HashMap<>(0));
        // A null data rule means no extra restriction is added.
        if (qFilter != null) {
            qFilterList.add(qFilter);
        }

        // Besides returning the IDs, getDetailIds puts lineToDetailMap into params.
        List<Long> detailIds = getDetailIds(fieldName, qFilterList, params);
        BigDecimal fieldValue = rowData.getBigDecimal(fieldName);
        //冻结值大于0时加入占位ID
        if ("freezevalue".equals(fieldName) && fieldValue.compareTo(BigDecimal.ZERO) > 0) {
            // Adds a Long.MIN_VALUE placeholder so that a positive frozen amount still passes the
            // emptiness check below even when no detail ID was stored.
            detailIds.add(Long.MIN_VALUE);
        }
        //已过期
        if ("pastvalue".equals(fieldName)) {
            //需要加上已失效总数、可转失效总数
            fieldValue = fieldValue.add(zeroIfNull(rowData.getBigDecimal("invalidvalue")));
            // For pastvalue, the clicked value is rebuilt from the same components processRowData
            // adds for display; cdedvalue likewise gets settlementvalue added below.
            fieldValue = fieldValue.add(zeroIfNull(rowData.getBigDecimal("canbeodinvlidvalue")));
        }
        //已结算
        if ("cdedvalue".equals(fieldName)) {
            //需要加上人力结算总数
            fieldValue = fieldValue.add(zeroIfNull(rowData.getBigDecimal("settlementvalue")));
        }
        //已失效定额考勤项目为空
        boolean noItemTag = false;
        if ("invalidodvalue".equals(fieldName)) {
            //需要加上可转失效总数
            fieldValue = fieldValue.add(zeroIfNull(rowData.getBigDecimal("canbeodinvlidvalue")));
            // Only real IDs count as items here: the placeholder and zero are filtered out, and if
            // nothing remains noItemTag is set.
            List<Long> itemIds = detailIds.stream().filter(value -> value != Long.MIN_VALUE && value != 0).collect(Collectors.toList());
            if (WTCCollections.isEmpty(itemIds)) {
                noItemTag = true;
            }
        }
        //有值但没有考勤项目时无法查看
        // Example: an invalidodvalue of 2 with no real item IDs shows this tip; a value of 0 falls
        // through to the emptiness check instead.
        if (fieldValue.compareTo(BigDecimal.ZERO) != 0 && noItemTag){
            this.getView().showTipNotification(ResManager.loadKDString("未存储到透支失效时长的考勤项目中，无法查看核算详情。", "QTSummaryRFPlugin_2", "wtc-wtte-report"));
            return;
        }
        // An empty ID list means the quota calculation produced no data for this column.
        if (CollectionUtils.isEmpty(detailIds)) {
            //未生成此环节数据，无法查看
            this.getView().showTipNotification(ResManager.loadKDString("定额核算未生成此数据，无法跳转。", "QTSummaryRFPlugin_0", "wtc-wtte-report"));
            return;
        }

        // The detail form receives detailIds, fieldName and parentpage here, plus year, querytype
        // and lineToDetailMap added earlier.
        params.put("detailIds", detailIds);
        params.put("fieldName", fieldName);
        params.put("parentpage", "wtte_qtsummary");
        FormShowParameter formShowParameter = new FormShowParameter();
        String formId = getFormId(fieldName);
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        if (HRStringUtils.isNotEmpty(formId)) {
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            if (formConfig != null) {
                // Caption is the detail form's localized caption, a hyphen, then the file's text
                // name.
                formShowParameter.setCaption(formConfig.getCaption().getLocaleValue() + "-" + rowData.getString("attfilebo.textname"));
            }
        }
        // The page ID is a plain concatenation, so reopening the same cell targets the same page
        // ID; e.g. page "p1", file 100, type 7 and "usedvalue" give "p11007usedvalue".
        formShowParameter.setPageId(this.getView().getPageId() + attFileBoId + qtType + fieldName);
        this.getView().showForm(formShowParameter);

    }

    /**
     * Carry-down columns do not select a fieldName+"id" column because their IDs come from carry
     * records; other columns select it first, e.g. "usedvalueid".
     */
    private List<Long> getDetailIds(String fieldName, List<QFilter> qFilterList, Map<String, Object> params) {
        DynamicObject[] dynamicObjects;
        //结转项，明细ID从结转记录中获取
        if (Arrays.stream(CARRY_DOWN_FIELDS).anyMatch(carryDownField -> carryDownField.equals(fieldName))) {
            dynamicObjects = QTLineDetailDBService.lineDetailDao.query("id,genstartdate,genenddate,usestartdate,useenddate,periodcircleid,periodnum,qttype,attfileid,ownvalue,usedvalue," +
                    "useodvalue,genvalueid,genvalueid.attitemvid,genvalueid.gentime,invalidvalueid,invalidvalueid.attitemvid,invalidvalueid.gentime,freezeValue", qFilterList.toArray(new QFilter[]{}));
        } else {
            dynamicObjects = QTLineDetailDBService.lineDetailDao.query(fieldName + "id" + ",id,genstartdate,genenddate,usestartdate,useenddate,periodcircleid,periodnum,qttype,attfileid,ownvalue,usedvalue," +
                    "useodvalue,genvalueid,genvalueid.attitemvid,genvalueid.gentime,invalidvalueid,invalidvalueid.attitemvid,invalidvalueid.gentime,freezeValue", qFilterList.toArray(new QFilter[]{}));
        }
        Map<Long, Long> lineToDetailMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        List<Long> detailIdList = Lists.newArrayListWithExpectedSize(10);
        List<Long> qtLineDetailIds = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        Map<Long, DynamicObject> detailMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // When the per-column reference property is absent from the queried row, the loop only
            // records the line ID and the row in detailMap, for later use by setCarryDownItemId.
            String propertyIdName = getCorrespondsDetailItemField(fieldName);
            qtLineDetailIds.add(dynamicObject.getLong("id"));
            detailMap.put(dynamicObject.getLong("id"), dynamicObject);
            if (dynamicObject.containsProperty(propertyIdName)) {
                long id = dynamicObject.getLong(propertyIdName + ".id");
                // A non-zero detail ID is recorded both per line and in the list; for freezevalue
                // with a zero ID but a positive amount, the line maps to Long.MIN_VALUE instead.
                if (id != 0) {
                    lineToDetailMap.put(dynamicObject.getLong("id"), id);
                    detailIdList.add(id);
                } else if ("freezevalue".equals(fieldName)) {
                    BigDecimal fieldValue = dynamicObject.getBigDecimal(fieldName);
                    if (fieldValue.compareTo(BigDecimal.ZERO) > 0) {
                        lineToDetailMap.put(dynamicObject.getLong("id"), Long.MIN_VALUE);
                        detailIdList.add(id);
                    }
                }
            }
        }
        //从结转记录中获取明细ID, 如果是结转项需要查询结转记录
        setCarryDownItemId(detailIdList, qtLineDetailIds, fieldName, lineToDetailMap, detailMap);
        // setCarryDownItemId has already returned early for non-carry columns, so for those the
        // map holds only the entries from the loop above.
        params.put("lineToDetailMap", lineToDetailMap);
        return detailIdList;
    }

    /**
     * Derives the reference property name for a column, e.g. "usedvalue" becomes "usedvalueid".
     */
    private String getCorrespondsDetailItemField(String fieldName) {
        return fieldName + "id";
    }

    /**
     * Zero means no reference, so only non-zero IDs are appended.
     */
    private void processIfNonZero(List<Long> detailIds, String idField, DynamicObject rowData) {
        long idValue = rowData.getLong(idField);
        if (idValue != 0) {
            detailIds.add(idValue);
        }
    }

    /**
     * Loads carry records for all collected lines in one query, then adds IDs per column: three
     * sources for pastvalue, two for cdedvalue and one for invalidodvalue. It returns early when
     * there are no lines or the column is not a carry-down column.
     */
    private void setCarryDownItemId(List<Long> detailIdList, List<Long> qtLineDetailIds, String fieldName, Map<Long, Long> lineToDetailMap, Map<Long, DynamicObject> detailMap) {
        if (CollectionUtils.isEmpty(qtLineDetailIds)) {
            return;
        }
        if (Arrays.stream(CARRY_DOWN_FIELDS).noneMatch(carryDownField -> carryDownField.equals(fieldName))) {
            return;
        }
        QFilter qFilter = new QFilter("qtlinedetail", "in", qtLineDetailIds);
        DynamicObject[] carryRecords = QTCarryRecordDBService.QTCARRYRECORDSERVICE.queryOriginalArray(StringUtils.join(CARRY_DOWN_RECORD_SELECT_FIELDS, ","), new QFilter[]{qFilter});
        for (DynamicObject carryRecord : carryRecords) {
            // detailMap is keyed by line ID, which links each carry record back to the line row
            // read in getDetailIds.
            DynamicObject dynamicObject = detailMap.get(carryRecord.getLong("qtlinedetail.id"));
            // Overwrites any entry for the line made in getDetailIds; if several carry records
            // share a line, the last one read wins.
            lineToDetailMap.put(carryRecord.getLong("qtlinedetail.id"), carryRecord.getLong(fieldName + "id"));
            if ("pastvalue".equals(fieldName)) {
                processIfNonZero(detailIdList, "invalidodvalueid.id", carryRecord);
                processIfNonZero(detailIdList, "invalidvalueid", dynamicObject);
                processIfNonZero(detailIdList, "pastvalueid.id", carryRecord);
            }
            if ("cdedvalue".equals(fieldName)) {
                processIfNonZero(detailIdList, "slementvalueid.id", carryRecord);
                processIfNonZero(detailIdList, "cdedvalueid.id", carryRecord);
            }

            if ("invalidodvalue".equals(fieldName)) {
                processIfNonZero(detailIdList, "invalidodvalueid.id", carryRecord);
            }
        }
    }

    private String getFormId(String fieldName) {
        // Returns null for a column missing from FORMID_MAP.
        return FORMID_MAP.get(fieldName);
    }

    /**
     * Only the two year filters are translated, and a line matches when its date range overlaps
     * the chosen year: for year Y, the start must be on or before Y's last day and the end on or
     * after Y's first day. busstatus "0" is always appended.
     */
    private List<QFilter> makeFilters(FilterInfo filterInfo, Map<String, Object> params) {
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(3);
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();
        for (FilterItemInfo filterItem : filterItems) {
            String propName = filterItem.getPropName();
            Object value = this.typeCast(filterItem.getValue());
            // Filter items with a null value add no condition.
            if (value == null) {
                continue;
            }
            switch (propName) {
                //使用年
                case "con_useyear":
                    qFilterList.add(new QFilter("usestartdate", "<=", WTCDateUtils.getEndDayOfYear((Date) value)));
                    qFilterList.add(new QFilter("useenddate", ">=", WTCDateUtils.getBeginDayOfYear((Date) value)));
                    params.put("year", value);
                    // querytype "2" marks a use-year query and "1" a generation-year query;
                    // verifyQuery allows only one of them, so the year and querytype entries are
                    // written once.
                    params.put("querytype", "2");
                    break;
                //产生年、归属年
                case "con_genyear":
                    qFilterList.add(new QFilter("genstartdate", "<=", WTCDateUtils.getEndDayOfYear((Date) value)));
                    qFilterList.add(new QFilter("genenddate", ">=", WTCDateUtils.getBeginDayOfYear((Date) value)));
                    params.put("year", value);
                    params.put("querytype", "1");
                    break;
                default:
                    break;
            }
        }
        qFilterList.add(new QFilter("busstatus", "=", "0"));
        return qFilterList;
    }

    /**
     * String values are parsed as Long, so a non-numeric string throws NumberFormatException; all
     * other types are returned unchanged.
     */
    private Object typeCast(Object value) {
        Object result = null;
        if (value instanceof String) {
            result = Long.parseLong((String) value);
        } else if (value instanceof Long) {
            result = value;
        } else if (value instanceof Date) {
            result = value;
        } else {
            result = value;
        }
        return result;
    }

    /**
     * An empty amount counts as zero, as processRowData reads it.
     */
    private static BigDecimal zeroIfNull(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Each branch narrows one filter picker; fields not listed here open without extra
        // filters.
        String name = event.getProperty().getName();
        if ("con_attperson".equals(name)) {
            // The attendance-person picker is limited by the view-permission filter on attfileid
            // and shown with the permitted file tree.
            QFilter authQFilter = QTViewHelper.getF7ViewAuthQFilter("attfileid");
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            QTViewHelper.setAuthAttFileTree(listShowParameter);
        } else if ("con_adminorg".equals(name)
                || "con_affiliateadminorg".equals(name)) {
            //行政组织、关联行政组织
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            //设置实体名
            listShowParameter.setCustomParam("customHREntityNumber", "wtp_qtlinedetail");
            // For administrative organisation pickers, the entity, permission item and parent
            // property tell the picker which permitted organisations to offer; the result is
            // cached in a page cache keyed by the picker's page ID.
            listShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
            if (name.equals("con_adminorg")) {
                listShowParameter.setCustomParam("custom_parent_f7_prop", "attfileid.adminorg");
            } else {
                listShowParameter.setCustomParam("custom_parent_f7_prop", "attfileid.affiliateadminorg");
            }
            listShowParameter.setAppId("wtte");
            HRAuthService.getInstance().genPermOrgResultWithSubCache(listShowParameter, true, new PageCache(listShowParameter.getPageId()));
            // The data rule targets the organisation path that matches the picker being opened.
            QFilter dataRule = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "wtte", "wtp_qtlinedetail",
                    name.equals("con_adminorg") ? "attfileid.adminorg.id" : "attfileid.affiliateadminorg.id", "47150e89000000ac", new HashMap<>());
            if (dataRule != null) {
                event.addCustomQFilter(dataRule);
            }
        }else if ("con_empgroup".equals(name)) {
            // The employee group picker gets a permission filter on the file's group number and is
            // also limited to authorised group categories.
            QFilter authQFilter = QTViewHelper.getF7ViewAuthQFilter("attfileid.empgroup.number");
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
            // 范围为授权的员工组分类
            event.addCustomQFilter(new QFilter("bussinessfield", "in", AttFileServiceHelper.getInstance().getAuthEmpGroupType()));
        } else if ("con_qttype".equals(name)) {
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            // Uses the current organisation, or the default HR root organisation when the context
            // organisation ID is 0.
            long orgId = RequestContext.get().getOrgId() == 0 ? WTCOrgUnitServiceHelper.getHRDefaultRootOrgId() : RequestContext.get().getOrgId();
            listShowParameter.setUseOrgId(orgId);
        }else if ("con_org".equals(name)) {
            //管理员权限过滤的组织
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte",
                    "wtp_qtlinedetail");
            // When the user lacks permission on all organisations, only the organisations in the
            // permitted list can be picked.
            if (!allPermOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                event.addCustomQFilter(orgFilter);
            }
        }else if ("con_multorg".equals(name)) {
            // Same organisation restriction as the single-organisation picker.
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte",
                    "wtp_qtlinedetail");
            if (!allPermOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                event.addCustomQFilter(orgFilter);
            }
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        // The single and multiple organisation filters are merged into one collection so that
        // checkOrg validates both together.
        DynamicObjectCollection dynamicObjectCollection = filterInfo.getDynamicObjectCollection("con_multorg");
        DynamicObject dynamicObject = filterInfo.getDynamicObject("con_org");
        if (dynamicObjectCollection == null) {
            dynamicObjectCollection = new DynamicObjectCollection();
        }
        if (dynamicObject != null) {
            dynamicObjectCollection.add(dynamicObject);
        }
        if (!AttRecordUtils.checkOrg(dynamicObjectCollection, this.getView())) {
            return false;
        }
        // Exactly one year filter is required: none gives the first tip and both give the second;
        // e.g. setting both use year and generation year blocks the query.
        if (filterInfo.getDate("con_useyear") == null && filterInfo.getDate("con_genyear") == null) {
            this.getView().showTipNotification(ResManager.loadKDString("“生成年份”和“使用年份”至少1项必填。", "QTSummaryRFListPlugin_0", "wtc-wtte-report"));
            return false;
        }
        if (filterInfo.getDate("con_useyear") != null && filterInfo.getDate("con_genyear") != null) {
            this.getView().showTipNotification(ResManager.loadKDString("“生成年份”和“使用年份”只能保留1项。", "QTSummaryRFListPlugin_1", "wtc-wtte-report"));
            return false;
        }
        return super.verifyQuery(queryParam);
    }
}
