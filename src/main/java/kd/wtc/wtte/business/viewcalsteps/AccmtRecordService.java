/*
 * Steps shared by the accumulation reports: the query filters of wtte_accmtrecord and
 * wtte_accmtperiod, the daily report's columns, and the pages its links and operation columns
 * open. AccmtRecordRptPlugin also serves the summary report wtte_recordsumreport; its rows, clicks
 * and operations are those of the attendance record reports and go to AttRecordService.
 */
package kd.wtc.wtte.business.viewcalsteps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.common.util.WTCPageCache;

/**
 * 累计记录报表服务
 */
public final class AccmtRecordService {

    /**
     * Only views of this form take the accumulation-record branches below; every other form, such
     * as the summary report, is handed to AttRecordService.
     */
    private static final String ACCMT_FORM = "wtte_accmtrecordreport";

    private AccmtRecordService() {
    }

    /**
     * 期间累计过滤：基础过滤（累计期间与归属日期范围有交集）加明细过滤
     */
    public static List<QFilter> getPeriodFilter(ReportQueryParam queryParam, String entity) {
        // With isSum true, date bounds select periods that overlap the range: a period of Jan 1 to
        // Jan 31 and a range of Jan 20 to Feb 10 pass, since Jan 31 >= Jan 20 and Jan 1 <= Feb 10.
        List<QFilter> filters = getBaseFilter(true, queryParam, entity);
        filters.addAll(getDetailFilter(queryParam));
        return filters;
    }

    /**
     * 主表过滤：组织（在有权组织内）、人员、行政组织、人事组织、人员组、归属日期
     * （isSum 时为累计期间与日期范围有交集）。列表可修改。
     */
    public static List<QFilter> getBaseFilter(boolean isSum, ReportQueryParam queryParam, String entity) {
        FilterInfo filterInfo = queryParam.getFilter();
        List<QFilter> filters = new ArrayList<>();
        AttRecordService.addIdFilter(filters, filterInfo, "con_org", "orgid");
        // A null result means the user may query every org, so no limit is added.
        QFilter permOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgsWithOrgKey("wtte", entity, "orgid");
        if (permOrgs != null) {
            filters.add(permOrgs);
        }
        AttRecordService.addIdFilter(filters, filterInfo, "con_attperson", "attfileid");
        AttRecordService.addIdFilter(filters, filterInfo, "con_adminorg", "attfilevid.adminorg");
        AttRecordService.addIdFilter(filters, filterInfo, "con_affiliateadminorg", "attfilevid.affiliateadminorg");
        AttRecordService.addIdFilter(filters, filterInfo, "con_empgroup", "attfilevid.empgroup");
        Date beginDate = filterInfo.getDate("con_begindate");
        Date endDate = filterInfo.getDate("con_enddate");
        // Each bound is applied alone when set, so only a begin date gives an open-ended range.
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
        AttRecordService.addIdFilter(filters, filterInfo, "con_attitem", "attitemid");
        // The value range filter is built by AttRecordService from the same filter info.
        AttRecordService.addValueFilter(filters, filterInfo);
        return filters;
    }

    /**
     * 当前组织的考勤核算应用参数，未设置时为否
     */
    public static boolean isSaveSumHis(String key) {
        return AttRecordService.isSaveSumHis(key);
    }

    /**
     * 日累计操作列：核算步骤，保留历史时再加查看历史
     */
    public static void operationColumn(AbstractReportColumn column) {
        AttRecordService.operationColumn(column, "accmtrecordcheckbox");
    }

    /**
     * 不保留历史时隐藏查看历史列，核算时间显示到秒，冻结人员与累计列；seq 为列的位置
     */
    public static void setColumnFreezeAndHide(ReportColumn rColumn, List<AbstractReportColumn> columns, int seq) {
        AttRecordService.setColumnFreezeAndHide(rColumn, columns, seq, "accmtrecordcheckbox",
                "attfiletextname", "attfileempnumber", "attfilenum", "accmtdimension", "accmtstartdate", "owndate");
    }

    /**
     * 点击行数据缓存：记录、档案、项目、归属日期与组织，操作成功后据此打开页面
     */
    public static void cacheCurrentData(IFormView view, DynamicObject rowData) {
        if (!isAccmtForm(view)) {
            AttRecordService.cacheCurrentData(view, rowData);
            return;
        }
        // The map is written through WTCPageCache, so every value in it must be serialisable or
        // put throws IllegalArgumentException.
        Map<String, Object> map = new HashMap<>(8);
        map.put("id", rowData.getLong("id"));
        map.put("attfileid", rowData.getLong("attfileid.id"));
        map.put("attfilevid", rowData.getLong("attfilevid.id"));
        map.put("attitemvid", rowData.getLong("attitemvid.id"));
        map.put("owndate", AttRecordService.getDateTime(rowData.getDate("owndate")));
        map.put("con_org", rowData.get("orgid.id"));
        // Overwrites the previous click's row; genShowPageByOperateColumn reads this key back
        // after the operation.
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
        // Clicks on any other field do nothing.
        switch (event.getFieldName()) {
            case "attfiletextname":
                AttRecordService.showAttFilePage(plugin, rowData, view);
                break;
            case "attitemvid":
                AttRecordService.showAttItemPage(rowData, view);
                break;
            case "showcalculate":
            case "showhistory":
                // The row must be cached before the operation runs, because the operation handler
                // finds the row only through the page cache.
                cacheCurrentData(view, rowData);
                // The clicked field name is used as the operation key, so the column keys and
                // operation keys must match.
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
    public static void genShowPageByOperateColumn(String operateKey, IFormView view, HRBaseServiceHelper helper) {
        if (!isAccmtForm(view)) {
            AttRecordService.genShowPageByOperateColumn(operateKey, view, helper);
            return;
        }
        // Other operations are ignored.
        if (!"showcalculate".equals(operateKey) && !"showhistory".equals(operateKey)) {
            return;
        }
        Map<String, Object> rowData = new WTCPageCache(view).get("currentRowData", Map.class);
        Object rowId = rowData == null ? null : rowData.get("id");
        // Reads the record again by the cached id, so a record deleted since the query, or a
        // missing cache entry, gives the notification instead of a page.
        DynamicObject dyn = rowId == null ? null : helper.queryOriginalOne("attfileid,attitemid,owndate", rowId);
        if (dyn == null) {
            view.showErrorNotification(ResManager.loadKDString("数据已更新，请重新查询数据。", "AccmtPeriodReportPlugin_1", "wtc_wtte_report"));
            return;
        }
        if ("showcalculate".equals(operateKey)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("wtte_viewcalsteps");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The calculation steps page receives the whole cached map (id, file, file version,
            // item version, date and org) as its parameters.
            parameter.setCustomParams(rowData);
            view.showForm(parameter);
            return;
        }
        // The history list uses the values just read from the database rather than the cached
        // ones.
        Map<String, Object> params = new HashMap<>(16);
        params.put("attfileid", dyn.getLong("attfileid"));
        params.put("attitemid", dyn.getLong("attitemid"));
        params.put("owndate", dyn.getDate("owndate"));
        ListShowParameter parameter = AttRecordService.historyListParameter("wtte_accmtrecordhis");
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }

    private static boolean isAccmtForm(IFormView view) {
        // Compares the form id of the view's own show parameter.
        return ACCMT_FORM.equals(view.getFormShowParameter().getFormId());
    }
}
