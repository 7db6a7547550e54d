/*
 * Form plugin shared by two report pages, wtte_accmtrecordreport and wtte_recordsumreport. Almost
 * every handler branches on the form id to choose the caption, the entity used for permissions
 * (wtte_accmtrecord, or wtte_atttotalbase and wtte_atttotaldetail), the filter-grid schema and the
 * allowed item types; other form ids fall through with nulls or no action. registerListener hooks
 * the hyperlink, row-click and F7 listeners, and beforeF7Select then narrows each lookup with
 * permission filters and parameters. verifyQuery checks the org, the date range and the min/max
 * pair before a query runs, while propertyChanged clears dependent filter fields as values change.
 * Row clicks cache the clicked row through AccmtRecordService, and link clicks and successful
 * operations open pages through the same service.
 */
package kd.wtc.wtte.report.attrecord;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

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
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileServiceHelper;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.viewcalsteps.AccmtRecordService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

public class AccmtRecordRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener, RowClickEventListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        // The caption follows the form id; any other form keeps the caption it was opened with.
        if ("wtte_accmtrecordreport".equals(parameter.getFormId())) {
            parameter.setCaption(ResManager.loadKDString("累计记录-日累计", "AccmtRecordReportPlugin_0", "wtc-wtte-report"));
        } else if ("wtte_recordsumreport".equals(parameter.getFormId())) {
            parameter.setCaption(ResManager.loadKDString("考勤记录-汇总项目", "AttRecordRFPlugin_1", "wtc-wtte-report"));
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Assumes the form has a ReportList named "reportlistap"; it receives both the hyperlink
        // and the row-click listeners.
        ReportList reportListAp = this.getView().getControl("reportlistap");
        reportListAp.addHyperClickListener(this);
        reportListAp.addRowClickListener(this);
        // Each key listed here must be a basedata field on both report forms, because addListen
        // casts the control to BasedataEdit.
        addListen("con_adminorg");
        addListen("con_affiliateadminorg");
        addListen("con_attperson");
        addListen("con_empgroup");
        addListen("con_org");
        addListen("con_attitem");
    }

    private void addListen(String controlKey) {
        BasedataEdit basedataEdit = this.getView().getControl(controlKey);
        basedataEdit.addBeforeF7SelectListener(this);
    }

    /**
     * 点击行事件:缓存当前点击的行数据
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        ReportList list = (ReportList) evt.getSource();
        DynamicObject rowData = list.getReportModel().getRowData(evt.getRow());
        // Only non-null row data is cached, so clicking where the model has no row leaves the
        // cached row unchanged.
        if (rowData != null) {
            AccmtRecordService.cacheCurrentData(this.getView(), rowData);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        // The employee lookup gets the report-specific view-permission filter on "attfilevid" and
        // the org-permission parameters for the attendance-file list form.
        if ("con_attperson".equals(name)) {//员工
            QFilter authQFilter = getF7ViewAuthQFilter("attfilevid");
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
            //考勤档案F7的组织权限参数
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            setAuthAttFileTree(listShowParameter);
        } else if ("con_adminorg".equals(name)) {//行政组织
            //HR数据权限
            String entityNumber = null;
            // entityNumber stays null on any other form id and is then passed on as null in the
            // parameters and in the data-rule call.
            if ("wtte_accmtrecordreport".equals(getView().getFormShowParameter().getFormId())) {
                entityNumber = "wtte_accmtrecord";
            } else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
                entityNumber = "wtte_atttotalbase";
            }
            // The HR permission parameters are written to the report's own show parameter and
            // cached, so they are stored beyond this event; the parent F7 property points to the
            // admin org path.
            this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", entityNumber);
            this.getView().getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "attfilevid.adminorg");
            this.getView().cacheFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            // Falls back to app id "wtte" when the show parameter has no app id.
            appId = appId == null ? "wtte" : appId;
            // The data rule is requested for the current user on "attfilevid.adminorg.id" and is
            // added only when the service returns one.
            QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                    appId, entityNumber, "attfilevid.adminorg.id", "47150e89000000ac", null);
            if (dataRuleForBdProp != null) {
                event.addCustomQFilter(dataRuleForBdProp);
            }
        } else if ("con_affiliateadminorg".equals(name)) {//考勤归属组织
            //HR数据权限
            String entityNumber = null;
            if ("wtte_accmtrecordreport".equals(getView().getFormShowParameter().getFormId())) {
                entityNumber = "wtte_accmtrecord";
            } else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
                entityNumber = "wtte_atttotalbase";
            }
            this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", entityNumber);
            this.getView().getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "attfilevid.affiliateadminorg");
            this.getView().cacheFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            appId = appId == null ? "wtte" : appId;
            QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                    appId, entityNumber, "attfilevid.affiliateadminorg.id", "47150e89000000ac", null);
            if (dataRuleForBdProp != null) {
                event.addCustomQFilter(dataRuleForBdProp);
            }
        } else if ("con_empgroup".equals(name)) {//员工组
            QFilter authQFilter = getF7ViewAuthQFilter("attfilevid.empgroup.number");
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
            // Besides the view permission, employee groups are limited to the business field types
            // returned by getAuthEmpGroupType.
            event.addCustomQFilter(new QFilter("bussinessfield", "in", AttFileServiceHelper.getInstance().getAuthEmpGroupType()));
        } else if ("con_org".equals(name)) {//组织
            QFilter authQFilter = getOrgQFilter();
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
        } else if ("con_attperiod".equals(name)) {//核算期间
            DynamicObject orgDy = this.getModel().getDataEntity().getDynamicObject("con_org");
            // Picking a period needs an org first; when checkOrg fails the F7 is cancelled,
            // otherwise the org id is passed as the "useorg" parameter.
            if (!AttRecordUtils.checkOrg(orgDy, getView())) {
                event.setCancel(true);
                return;
            }
            event.getFormShowParameter().setCustomParam("useorg", orgDy.get("id"));
        } else if ("con_attitem".equals(name)) {//累计项目
            // 按报表区分可选的考勤项目类型
            QFilter itemType = null;
            // Allowed item types depend on the report: "1" and "2" for the accumulation report,
            // "2" and "3" for the summary report. Every other form adds no type filter, but all
            // forms require isaccumulation to be true.
            if ("wtte_accmtrecordreport".equals(getView().getFormShowParameter().getFormId())) {
                itemType = new QFilter("itemtype", "in", Arrays.asList("1", "2"));
            } else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
                itemType = new QFilter("itemtype", "in", Arrays.asList("2", "3"));
            }
            if (null != itemType) {
                event.getCustomQFilters().add(itemType);
            }
            event.getCustomQFilters().add(new QFilter("isaccumulation", "=", Boolean.TRUE));
        }

    }

    /**
     * 创建组织过滤条件:按报表取有权限的组织
     *
     * @return kd.bos.orm.query.QFilter 过滤器
     */
    private QFilter getOrgQFilter() {
        // Returns null for any other form id, and beforeF7Select then adds no org filter.
        if ("wtte_accmtrecordreport".equals(getView().getFormShowParameter().getFormId())) {
            return WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgsWithOrgKey(
                    "wtte", "wtte_accmtrecord", "id");
        } else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
            return WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgsWithOrgKey(
                    "wtte", "wtte_atttotalbase", "id");
        }
        return null;
    }

    /**
     * 不同报表下的F7查看权限过滤
     */
    private QFilter getF7ViewAuthQFilter(String propKey) {
        if ("wtte_accmtrecordreport".equals(getView().getFormShowParameter().getFormId())) {
            return AttReportComUtil.getAccmtRecordF7ViewAuthQFilter(propKey);
        } else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
            return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter(propKey);
        }
        return null;
    }

    /**
     * "orgAppId" and "orgField" are always set. The entity parameter and the file F7 org
     * permission are set only for the two known forms.
     */
    private void setAuthAttFileTree(ListShowParameter listShowParameter) {
        //应用标识
        listShowParameter.setCustomParam("orgAppId", "wtte");
        //设置行政组织权限所需要的参数
        if ("wtte_accmtrecordreport".equals(getView().getFormShowParameter().getFormId())) {
            listShowParameter.setCustomParam("orgEntityId", "wtte_accmtrecord");
            //行政组织部分权限过滤
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtte_accmtrecord",
                    "wtte");
        } else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
            listShowParameter.setCustomParam("orgEntityId", "wtte_atttotalbase");
            //行政组织部分权限过滤
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtte_atttotalbase",
                    "wtte");
        }
        listShowParameter.setCustomParam("orgField", "attfilevid.affiliateadminorg");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the attendance-person lookup's return data is written back, as selected rows of
        // "con_attperson".
        if ("con_attperson".equals(actionId)) {
            AttFileF7Utils.dealCallbackSetSelectRows(getModel(), closedCallBackEvent.getReturnData(), "con_attperson");
        }
    }

    /**
     * 更改条件中精度
     */
    @Override
    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
        super.formatDisplayFilterField(evt);
        List<FilterItemInfo> filterItems = evt.getFilter().getFilterItems();
        for (FilterItemInfo filterItem : filterItems) {
            Object value = filterItem.getValue();
            // Rewrites decimal filter values without trailing zeros in the shown filter text. For
            // example, "Value：8.500" becomes "Value：8.5" because plainValue is "8.500" and the
            // stripped form is "8.5".
            if (null != value && value instanceof BigDecimal) {
                String plainValue = ((BigDecimal) value).toPlainString();
                String stripTrailingZeros = ((BigDecimal) value).stripTrailingZeros().toPlainString();
                // Assumes every decimal filter item has a FieldEdit control with the same key as
                // its property name.
                FieldEdit fieldEdit = getView().getControl(filterItem.getPropName());
                String displayName = fieldEdit.getProperty().getDisplayName().toString() + "：";
                String filterStr = evt.getFormatedFilterString().replace(displayName + plainValue, displayName + stripTrailingZeros);
                evt.setFormatedFilterString(filterStr);
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // The page-cache flag makes the filter grid set up only on the first initialize for this
        // page; later calls skip it.
        if (getPageCache().get("hasInitializeFlag") == null) {
            if ("wtte_accmtrecordreport".equals(this.getView().getFormShowParameter().getFormId())) {
                // Each report loads its own query schema into "filtergridap".
                AttRecordFilterGridUtils.initFilterCondition("wtte_accmtrecord_query",
                        this.getControl("filtergridap"), "wtte_attrecord_query");
            } else if ("wtte_recordsumreport".equals(this.getView().getFormShowParameter().getFormId())) {
                AttRecordFilterGridUtils.initFilterCondition("wtte_attrecordsum_query",
                        this.getControl("filtergridap"), "wtte_attrecordsum_query");
            }
            getPageCache().put("hasInitializeFlag", "true");
        }
    }

    @Override
    public void afterBindData(EventObject env) {
        super.afterBindData(env);
        // Runs after every data bind, so the filter grid is formatted again for the current form
        // id each time.
        AttRecordFilterGridUtils.formatFilterGrid(this.getControl("filtergridap"), this.getView().getFormShowParameter().getFormId());
    }


    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        AccmtRecordService.genShowPageByLinkClick(this, event, getHrBaseServiceHelper(), this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only operations that return a successful result open a page; the operate key picks the
        // target.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            String operateKey = ((FormOperate) args.getSource()).getOperateKey();
            AccmtRecordService.genShowPageByOperateColumn(operateKey, this.getView(), getHrBaseServiceHelper());
        }
    }


    /**
     * 验证查询条件
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.verifyQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        // Checks run in order, and the first failure stops the query: the org, then the begin/end
        // dates, then the min/max range.
        if (!AttRecordUtils.checkOrg(filterInfo.getDynamicObject("con_org"), this.getView())) {
            return false;
        }
        if (!AttRecordUtils.checkOwnDate(filterInfo.getDate("con_begindate"),
                filterInfo.getDate("con_enddate"),
                this.getView())) {
            return false;
        }
        String value = filterInfo.getString("con_value");
        // The range check applies only when con_value is "3". For example, min "5" and max "3"
        // fail with a tip, while equal values pass. When either bound is empty, the check is
        // skipped.
        if (WTCStringUtils.isNotEmpty(value) && "3".equals(value)) {
            String minValue = filterInfo.getString("con_minvalue");
            String maxValue = filterInfo.getString("con_maxvalue");
            if (WTCStringUtils.isNotEmpty(minValue) && WTCStringUtils.isNotEmpty(maxValue)) {
                if (new BigDecimal(minValue).compareTo(new BigDecimal(maxValue)) > 0) {
                    getView().showTipNotification(ResManager.loadKDString("最大值应大于或等于最小值。", "AttRecordRFPlugin_4", "wtc-wtte-report"));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The summary report reads wtte_atttotaldetail here, while its F7 permissions use
     * wtte_atttotalbase. For any other form this returns null, which is passed on to
     * AccmtRecordService.
     */
    private HRBaseServiceHelper getHrBaseServiceHelper() {
        HRBaseServiceHelper serviceHelper = null;
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("wtte_accmtrecordreport".equals(formId)) {
            serviceHelper = new HRBaseServiceHelper("wtte_accmtrecord");
        } else if ("wtte_recordsumreport".equals(formId)) {
            serviceHelper = new HRBaseServiceHelper("wtte_atttotaldetail");
        }
        return serviceHelper;
    }


    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String name = propertyChangedArgs.getProperty().getName();
        switch (name) {
            case "con_begindate":
            case "con_enddate":
                // The changed field name is passed so the date check knows which end of the range
                // was edited.
                AttRecordUtils.checkOwnDate("con_begindate", "con_enddate", this.getView(), name);
                // Changing the dates, the person or the period clears "con_attmain".
                AttRecordUtils.clearViewKey(Sets.newHashSet("con_attmain"), this.getModel());
                break;
            case "con_attperson":
            case "con_attperiod":
                AttRecordUtils.clearViewKey(Sets.newHashSet("con_attmain"), this.getModel());
                break;
            case "con_value":
                Object value = this.getModel().getValue("con_value");
                // Leaving mode "3" clears both bounds, so verifyQuery never sees a stale range.
                if (!"3".equals(value)) {
                    AttRecordUtils.clearViewKey(Sets.newHashSet("con_minvalue", "con_maxvalue"), this.getModel());
                }
                break;
            case "con_org":
                // A period picked under the previous org is cleared.
                AttRecordUtils.clearViewKey(Sets.newHashSet("con_attperiod"), this.getModel());
                break;
            default:
        }
    }
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);
        // Only the accumulation report rounds values, using each row's own "dataaccuracy" as the
        // scale.
        if ("wtte_accmtrecordreport".equals(this.getView().getFormShowParameter().getFormId())) {
            // 按数据精度设置展示值
            for (DynamicObject row : rowData) {
                BigDecimal valueLong = row.getBigDecimal("valuelong");
                int dataAccuracy = row.getInt("dataaccuracy");
                //放回rowData中
                row.set("valuelong",valueLong.setScale(dataAccuracy, BigDecimal.ROUND_HALF_DOWN));
            }
        }
    }
}
