/*
 * Adds filter checks, permission-limited lookups, click handling and value formatting to two
 * attendance report forms: the detail report (wtte_recordreport) and the summary report
 * (wtte_recordsumreport). Almost every handler branches on the current form id to pick that
 * report's backing entities, so the same code serves both reports. Listeners are registered on the
 * result list and on the lookup filter fields. When a lookup opens, beforeF7Select narrows its
 * list to the data the user may see. verifyQuery blocks incomplete queries, propertyChanged clears
 * filter fields that depend on an edited one, and processRowData rebuilds summary display values
 * before rows are shown.
 */
package kd.wtc.wtte.report.attrecord;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.IWTCBizDataPermissionService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileServiceHelper;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

/**
 * 考勤记录查询插件
 **/
public final class AttRecordNewRFPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener,
        IAttRecordReportConstants, BeforeF7SelectListener, RowClickEventListener {

    /**
     * Starts with the route and the detail entity and switches the entity only for the summary
     * form, so any form id other than wtte_recordsumreport builds the combo control against
     * wtte_attrecorddetail.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String routeKey = "wtc";
        String entityNumber = "wtte_attrecorddetail";
        if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            entityNumber = "wtte_atttotaldetail";
        }
        AttRecordFilterGridUtils.createReportFilterComboControl(this.getView(), "kd.wtc.wtte.report.attArchiveComboKey", routeKey, entityNumber);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        // Sets the caption before the form opens, chosen by form id; any other form id keeps the
        // caption it already has.
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        if ("wtte_recordreport".equals(parameter.getFormId())) {
            parameter.setCaption(ResManager.loadKDString("考勤记录-明细项目", "AttRecordRFPlugin_0", "wtc-wtte-report"));
        } else if ("wtte_recordsumreport".equals(parameter.getFormId())) {
            parameter.setCaption(ResManager.loadKDString("考勤记录-汇总项目", "AttRecordRFPlugin_1", "wtc-wtte-report"));
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The list control must exist under "reportlistap", or the calls below fail with a
        // NullPointerException. Registering here is what routes hyperlink and row clicks to
        // hyperLinkClick and entryRowClick.
        ReportList reportListAp = this.getView().getControl("reportlistap");
        reportListAp.addHyperClickListener(this);
        reportListAp.addRowClickListener(this);
        // 过滤框基础资料UI数据权限控制
        this.addListen("con_adminorg");
        this.addListen("con_affiliateadminorg");
        this.addListen("con_attperson");
        this.addListen("con_empgroup");
        this.addListen("con_org");
        this.addListen("con_attperiod");
        this.addListen("con_attitem");
    }

    /**
     * Routes the opening of the control's F7 lookup to beforeF7Select, where the lookup list gets
     * its permission filters.
     */
    private void addListen(String controlKey) {
        BasedataEdit basedataEdit = this.getView().getControl(controlKey);
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        DynamicObject rowData = ((ReportList) evt.getSource()).getReportModel().getRowData(evt.getRow());
        // A null row is skipped, so cacheCurrentData is only ever given real row data.
        if (rowData != null) {
            AttRecordService.cacheCurrentData(this.getView(), rowData);
        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent event) {
        // Only the six registered filter fields reach this method; each branch adds filters to, or
        // cancels, the lookup that is about to open.
        String name = event.getProperty().getName();
        if ("con_attperson".equals(name)) {
            // 考勤档案-列表F7人员数据控制
            QFilter authQFilter = this.getF7ViewAuthQFilter("attfilevid");
            if (authQFilter != null){
                event.addCustomQFilter(authQFilter);
            }
            // The cast assumes the person lookup opens as a list view; setAuthAttFileTree then
            // adds the org permission parameters to it.
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            this.setAuthAttFileTree(listShowParameter);
        } else if ("con_adminorg".equals(name)) {
            // 人力云－考勤档案-列表F7行政组织
            String entityNum = null;
            // entityNum stays null when the form is neither report, and null is then stored as a
            // custom parameter and passed on to getDataRuleForBdProp.
            if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
                entityNum = "wtte_attrecordbase";
            } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
                entityNum = "wtte_atttotalbase";
            }
            // These parameters go on the report's own show parameter, not on the lookup's.
            // cacheFormShowParameter then keeps them in the view cache so they outlast this event.
            this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", entityNum);
            this.getView().getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "attfilevid.adminorg");
            this.getView().cacheFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            // 获取sql过滤， 构建qfilter
            QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                    appId, entityNum, "attfilevid.adminorg.id",  "47150e89000000ac", null);
            if (dataRuleForBdProp != null){
                event.addCustomQFilter(dataRuleForBdProp);
            }
        } else if ("con_affiliateadminorg".equals(name)) {
            // 人力云－考勤档案-列表F7人事组织
            String entityNum = null;
            // Same steps as the administrative organisation branch; only the field path changes,
            // to attfilevid.affiliateadminorg.
            if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
                entityNum = "wtte_attrecordbase";
            } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
                entityNum = "wtte_atttotalbase";
            }
            this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", entityNum);
            this.getView().getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "attfilevid.affiliateadminorg");
            this.getView().cacheFormShowParameter();
            // 获取sql过滤， 构建qfilter
            String appId = this.getView().getFormShowParameter().getAppId();
            QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                    appId, entityNum, "attfilevid.affiliateadminorg.id", "47150e89000000ac", null);
            if (dataRuleForBdProp != null){
                event.addCustomQFilter(dataRuleForBdProp);
            }
        } else if ("con_empgroup".equals(name)) {
            // 人员组控制
            QFilter authQFilter = this.getF7ViewAuthQFilter("attfilevid.empgroup.number");
            if (authQFilter != null){
                event.addCustomQFilter(authQFilter);
            }
            // This bussinessfield restriction is added even when no permission filter was
            // returned.
            event.addCustomQFilter(new QFilter("bussinessfield", "in", AttFileServiceHelper.getInstance().getAuthEmpGroupType()));
        } else if ("con_org".equals(name)) {
            QFilter authQFilter = this.getOrgQFilter();
            if (authQFilter != null){
                event.addCustomQFilter(authQFilter);
            }
        } else if ("con_attperiod".equals(name)) {
            // The period lookup depends on the chosen organisation. If checkOrg rejects it, the
            // lookup is cancelled, and the return keeps orgDy.get("id") from being read on a
            // missing value.
            DynamicObject orgDy = this.getModel().getDataEntity().getDynamicObject("con_org");
            if (!AttRecordUtils.checkOrg(orgDy, this.getView())) {
                event.setCancel(true);
                return;
            }
            event.getFormShowParameter().setCustomParam("useorg", orgDy.get("id"));
        } else if("con_attitem".equals(name)) {
            QFilter itemType = null;
            // Each report shows its own set of item type codes: "1" and "2" for the detail report,
            // "2" and "3" for the summary report. For any other form no type filter is added.
            if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
                itemType = new QFilter("itemtype", "in", Arrays.asList("1", "2"));
            } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
                itemType = new QFilter("itemtype", "in", Arrays.asList("2", "3"));
            }
            if (null != itemType) {
                event.getCustomQFilters().add(itemType);
            }
        }
    }

    private QFilter getOrgQFilter(){
        // Builds the permitted-organisation filter for app "wtte" against the report's base entity
        // on key "id". It returns null for an unknown form, and the caller checks for that.
        IWTCBizDataPermissionService permissionService = WTCBizDataPermissionServiceImpl.getInstance();
        if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
            return permissionService.getAllPermOrgsWithOrgKey("wtte", "wtte_attrecordbase", "id");
        } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            return permissionService.getAllPermOrgsWithOrgKey("wtte", "wtte_atttotalbase", "id");
        }
        return null;
    }


    /**
     * 过滤框获取考勤档案列表F7权限QFilter
     */
    private QFilter getF7ViewAuthQFilter(String propKey) {
        // Only the two reports have an auth filter builder, so any other form id gives null.
        if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
            return AttReportComUtil.getAttRecordF7ViewAuthQFilter(propKey);
        } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter(propKey);
        }
        return null;
    }

    /**
     * 查询条件数据权限控制
     *
     * @param listShowParameter shp
     */
    private void setAuthAttFileTree(ListShowParameter listShowParameter) {
        // orgAppId and orgField are set for every form. orgEntityId and setFileF7OrgPerm apply
        // only when the form is one of the two reports.
        listShowParameter.setCustomParam("orgAppId", "wtte");
        if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
            listShowParameter.setCustomParam("orgEntityId", "wtte_attrecordbase");
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtte_attrecordbase", "wtte");
        } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            listShowParameter.setCustomParam("orgEntityId", "wtte_atttotalbase");
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtte_atttotalbase", "wtte");
        }
        listShowParameter.setCustomParam("orgField", "attfilevid.affiliateadminorg");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the callback whose action id is "con_attperson" is handled; its returned selection
        // is written back into the con_attperson field.
        String actionId = closedCallBackEvent.getActionId();
        if ("con_attperson".equals(actionId)) {
            AttFileF7Utils.dealCallbackSetSelectRows(this.getModel(), closedCallBackEvent.getReturnData(), "con_attperson");
        }
    }

    @Override
    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
        super.formatDisplayFilterField(evt);
        // BigDecimal filter values appear in the filter summary with trailing zeros. Each one is
        // rewritten in place, for example "Label：1.500" becomes "Label：1.5", and "Label：100.00"
        // becomes "Label：100".
        List<FilterItemInfo> filterItems = evt.getFilter().getFilterItems();
        for (FilterItemInfo filterItem : filterItems) {
            Object value = filterItem.getValue();
            if (null != value && value instanceof BigDecimal) {
                String str = ((BigDecimal) value).toPlainString();
                String stripTrailingZeros = ((BigDecimal) value).stripTrailingZeros().toPlainString();
                // The filter item's property name must match a FieldEdit control on this form,
                // because its display name is used to build the search text.
                FieldEdit fieldEdit = this.getView().getControl(filterItem.getPropName());
                String displayName = fieldEdit.getProperty().getDisplayName().toString() + "：";
                // The search text includes the full-width colon, so the label has to match the
                // summary exactly. Every iteration reads the string written by the previous one,
                // so edits from earlier items are kept.
                String filterStr = evt.getFormatedFilterString().replace(displayName + str,
                        displayName + stripTrailingZeros);
                evt.setFormatedFilterString(filterStr);
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // The page cache flag limits filter grid setup to the first initialize call for this page.
        if (this.getPageCache().get("hasInitializeFlag") == null) {
            if ("wtte_recordreport".equals(this.getView().getFormShowParameter().getFormId())) {
                AttRecordFilterGridUtils.initFilterCondition("wtte_attrecord_query", this.getControl("filtergridap"), "wtte_attrecord_query");
            } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
                AttRecordFilterGridUtils.initFilterCondition("wtte_attrecordsum_query", this.getControl("filtergridap"), "wtte_attrecordsum_query");
            }
            // The flag is set even when the form id matched neither report, so no later call tries
            // the setup again.
            this.getPageCache().put("hasInitializeFlag", "true");
        }
    }

    @Override
    public void afterBindData(EventObject env) {
        super.afterBindData(env);
        // Runs after every data bind and formats the filter grid according to the current form id.
        AttRecordFilterGridUtils.formatFilterGrid(this.getControl("filtergridap"), this.getView().getFormShowParameter().getFormId());
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // getHrBaseServiceHelper gives null when the form is neither report.
        AttRecordService.genShowPageByLinkClick(this, event, this.getHrBaseServiceHelper(), this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Opens a page only after an operation that reports success. A missing operation result is
        // treated the same as a failure.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            String operateKey = ((FormOperate) args.getSource()).getOperateKey();
            AttRecordService.genShowPageByOperateColumn(operateKey, this.getView(), this.getHrBaseServiceHelper());
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.verifyQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        // 组织必填
        if (!AttRecordUtils.checkOrg(filterInfo.getDynamicObject("con_org"), this.getView())) {
            return false;
        }

        // “考勤期间”和“归属日期”至少填一个
        boolean mustFlag = filterInfo.getDynamicObject("con_attperiod") == null
                && (filterInfo.getDate("con_begindate") == null
                || filterInfo.getDate("con_enddate") == null);
        if (mustFlag) {
            this.getView().showTipNotification(ResManager.loadKDString("“考勤期间”和“归属日期”至少填一个。",
                    "AttRecordRFPlugin_3", "wtc-wtte-report"));
            return false;
        }

        String value = filterInfo.getString("con_value");
        // Minimum and maximum are compared only when con_value is "3", which is the only case in
        // which propertyChanged keeps them. For example, min "5" and max "3" gives compareTo 1 and
        // blocks the query; equal values pass, and if either bound is empty there is no check.
        // Text that is not a number would throw from the BigDecimal constructor.
        if (WTCStringUtils.isNotEmpty(value) && "3".equals(value)) {
            String minValue = filterInfo.getString("con_minvalue");
            String maxValue = filterInfo.getString("con_maxvalue");
            if (WTCStringUtils.isNotEmpty(minValue)
                    && WTCStringUtils.isNotEmpty(maxValue)
                    && new BigDecimal(minValue).compareTo(new BigDecimal(maxValue)) > 0){
                this.getView().showTipNotification(ResManager.loadKDString("最大值应大于或等于最小值。", "AttRecordRFPlugin_4", "wtc-wtte-report"));
                return false;
            }
        }
        return true;
    }

    private HRBaseServiceHelper getHrBaseServiceHelper() {
        // Creates a new helper on each call, bound to the detail entity of the current report; any
        // other form gets null.
        String formId = this.getView().getFormShowParameter().getFormId();
        HRBaseServiceHelper serviceHelper = null;
        if ("wtte_recordreport".equals(formId)) {
            serviceHelper = new HRBaseServiceHelper("wtte_attrecorddetail");
        } else if ("wtte_recordsumreport".equals(formId)) {
            serviceHelper = new HRBaseServiceHelper("wtte_atttotaldetail");
        }
        return serviceHelper;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        // Keeps dependent filters consistent: a field whose meaning relies on the edited field is
        // cleared, so a stale value cannot go into the query.
        String name = propertyChangedArgs.getProperty().getName();
        switch (name) {
            // 组织·编辑后，清空考勤期间字段
            case "con_org":
                //组织失去焦点后，清空考勤期间
                Set<String> clearSet = Sets.newHashSetWithExpectedSize(16);
                clearSet.add("con_attperiod");
                AttRecordUtils.clearViewKey(clearSet, this.getModel());
                break;
            // 归属日期修改后校验日期范围
            case "con_begindate":
            case "con_enddate":
                // Checks the date range first and then clears con_attmain, as it does for person
                // and period changes.
                AttRecordUtils.checkOwnDate("con_begindate", "con_enddate", this.getView(), name);
                AttRecordUtils.clearViewKey(Sets.newHashSet("con_attmain"), this.getModel());
                break;
            case "con_attperson":
            case "con_attperiod":
                AttRecordUtils.clearViewKey(Sets.newHashSet("con_attmain"), this.getModel());
                break;
            case "con_value":
                Object value = this.getModel().getValue("con_value");
                // Any mode other than "3" drops the bounds, which matches verifyQuery checking
                // them only in mode "3".
                if (!"3".equals(value)) {
                    AttRecordUtils.clearViewKey(Sets.newHashSet("con_minvalue", "con_maxvalue"), this.getModel());
                }
                break;
            default:
        }
    }

    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);
        // Only summary rows are rewritten: valuestring is rebuilt from valuelong rounded to the
        // row's dataaccuracy. With HALF_DOWN at scale 2, 2.345 becomes "2.34" and 2.346 becomes
        // "2.35".
        if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
            for (DynamicObject row : rowData) {
                BigDecimal valueLong = row.getBigDecimal("valuelong");
                int dataAccuracy = row.getInt("dataaccuracy");
                row.set("valuestring", valueLong.setScale(dataAccuracy, RoundingMode.HALF_DOWN).toPlainString());
            }
        }
    }

    public Integer resetDataCount() {
        ReportList reportListAp = this.getControl("reportlistap");
        // Reads sumCount from the custom parameters of the current query. The value is returned as
        // an Integer, or as null when it is absent; text that is not an integer makes parseInt
        // throw.
        Object sumCount = reportListAp.getAbstractReportModel().getReportQueryParam().getCustomParam().get("sumCount");
        if (null != sumCount) {
            return Integer.parseInt(sumCount.toString());
        }
        return null;
    }
}
