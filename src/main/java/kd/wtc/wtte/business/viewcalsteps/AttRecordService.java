/*
 * Steps shared by the attendance record reports (detail items wtte_recordreport, summary items
 * wtte_recordsumreport, the daily detail list and the period total list): the query filters of the
 * base and detail tables with the extension plug-ins' replacements, the sorts those plug-ins may
 * replace, the operation and frozen columns, and the pages that links and operation columns open.
 */
package kd.wtc.wtte.business.viewcalsteps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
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
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.utils.QTViewHelper;

/**
 * 考勤记录报表服务
 */
public final class AttRecordService {

    /**
     * Holds only static steps, so the private constructor keeps it from being instantiated.
     */
    private AttRecordService() {
    }

    /**
     * 主表过滤：组织（在有权组织内）、归属日期（汇总为期间与日期范围有交集）、考勤期间、人员、
     * 行政组织、人事组织、人员组、考勤记录；扩展插件可替换。列表可修改。
     */
    public static List<QFilter> getBaseFilter(boolean isSum, ReportQueryParam queryParam, String entity,
                                              WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        // The empty prefix puts every common condition on the base table's own fields, so
        // con_attmain matches the base record's id here.
        List<QFilter> filters = getCommonFilters(isSum, queryParam.getFilter(), "");
        // Limits orgid to the orgs the user may see for this entity in the wtte app; when the
        // service answers null, no org restriction is added.
        QFilter permOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgsWithOrgKey("wtte", entity, "orgid");
        if (permOrgs != null) {
            filters.add(permOrgs);
        }
        // Plugins are chained: each receives the list the previous one returned, so their order
        // decides the result; the copy afterwards gives the caller a list it can add to whatever
        // list type the last plugin returned.
        if (WTCCollections.isNotEmpty(extPlugin.getPlugins())) {
            for (AttRecordRptExtPlugin plugin : extPlugin.getPlugins()) {
                filters = plugin.getBaseQFilters(filters, queryParam);
            }
            filters = new ArrayList<>(filters);
        }
        return filters;
    }

    /**
     * 明细过滤：主表条件经 attmain 的同一条件（组织与日期或期间各一个），再加考勤项目，
     * con_value 为 "3"（区间）时的最小值、最大值；扩展插件可替换。列表可修改。
     */
    public static List<QFilter> getDetailFilter(boolean isSum, ReportQueryParam queryParam,
                                                WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        FilterInfo filterInfo = queryParam.getFilter();
        // The prefix "attmain." routes the same org, date, period, person and organisation
        // conditions through the detail row's reference to its base record, so both queries select
        // the same base records.
        List<QFilter> filters = getCommonFilters(isSum, filterInfo, "attmain.");
        // Only the detail rows carry the item, so the item condition is added here and not in the
        // base filter.
        addIdFilter(filters, filterInfo, "con_attitem", "attitemid");
        addValueFilter(filters, filterInfo);
        if (WTCCollections.isNotEmpty(extPlugin.getPlugins())) {
            filters = getExtDetailQFilters(extPlugin, filters, queryParam);
        }
        return filters;
    }

    /**
     * Builds the conditions both tables share; prefix is "" for the base table or "attmain." for
     * the detail table, and every condition is left out when its filter field is empty.
     */
    private static List<QFilter> getCommonFilters(boolean isSum, FilterInfo filterInfo, String prefix) {
        // Initial capacity 8, sized to the number of conditions this method can add.
        List<QFilter> filters = new ArrayList<>(8);
        addIdFilter(filters, filterInfo, "con_org", prefix + "orgid");
        Date beginDate = filterInfo.getDate("con_begindate");
        Date endDate = filterInfo.getDate("con_enddate");
        // For summaries the range must overlap the period (period end >= begin and period begin <=
        // end), so a period ending on the range's first day, or one starting on its last day,
        // still matches; daily records compare owndate itself.
        QFilter dateFilter = beginDate == null ? null
                : new QFilter(prefix + (isSum ? "perperiodenddate" : "owndate"), ">=", beginDate);
        // A missing bound gives a one-sided condition, and with both bounds missing no date
        // condition is added at all.
        if (endDate != null) {
            QFilter endFilter = new QFilter(prefix + (isSum ? "perperiodbegindate" : "owndate"), "<=", endDate);
            dateFilter = dateFilter == null ? endFilter : dateFilter.and(endFilter);
        }
        if (dateFilter != null) {
            filters.add(dateFilter);
        }
        addIdFilter(filters, filterInfo, "con_attperiod", prefix + "perattperiodid");
        addIdFilter(filters, filterInfo, "con_attperson", prefix + "attfileid");
        addIdFilter(filters, filterInfo, "con_adminorg", prefix + "attfilevid.adminorg");
        addIdFilter(filters, filterInfo, "con_affiliateadminorg", prefix + "attfilevid.affiliateadminorg");
        addIdFilter(filters, filterInfo, "con_empgroup", prefix + "attfilevid.empgroup");
        // On the base table the chosen records are matched by their own id; on the detail table
        // they are matched by the attmain reference.
        addIdFilter(filters, filterInfo, "con_attmain", prefix.isEmpty() ? "id" : "attmain");
        return filters;
    }

    /**
     * 数值为区间（con_value 为 "3"）时的最小值、最大值
     */
    static void addValueFilter(List<QFilter> filters, FilterInfo filterInfo) {
        // Any other con_value leaves the value unrestricted; both bounds are inclusive and each
        // may be empty on its own, so min 2.4 and max 3 keep a value of 3.00.
        if ("3".equals(filterInfo.getString("con_value"))) {
            String minValue = filterInfo.getString("con_minvalue");
            String maxValue = filterInfo.getString("con_maxvalue");
            if (WTCStringUtils.isNotEmpty(minValue)) {
                // new BigDecimal throws NumberFormatException when the text is not a number.
                filters.add(new QFilter("valuelong", ">=", new BigDecimal(minValue)));
            }
            if (WTCStringUtils.isNotEmpty(maxValue)) {
                filters.add(new QFilter("valuelong", "<=", new BigDecimal(maxValue)));
            }
        }
    }

    /**
     * 基础资料（单选或多选）过滤字段的 id
     */
    static void addIdFilter(List<QFilter> filters, FilterInfo filterInfo, String key, String prop) {
        // The field may hold a single base-data value or a collection, so both getters are read;
        // the set drops an id that appears twice, and when no id is found no condition is added,
        // which leaves the field unrestricted rather than matching nothing.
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
     * The daily detail list uses owndate conditions and checks permissions on wtte_attrecordbase.
     */
    public static List<QFilter> attDayRecordBaseQFilters(ReportQueryParam queryParam,
                                                         WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        return getBaseFilter(false, queryParam, "wtte_attrecordbase", extPlugin);
    }

    public static List<QFilter> attDayRecordDetailQFilters(ReportQueryParam queryParam,
                                                           WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        return getDetailFilter(false, queryParam, extPlugin);
    }

    /**
     * The period total list uses period-overlap conditions and checks permissions on
     * wtte_atttotalbase.
     */
    public static List<QFilter> attPeriodSumBaseQFilters(ReportQueryParam queryParam,
                                                         WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        return getBaseFilter(true, queryParam, "wtte_atttotalbase", extPlugin);
    }

    public static List<QFilter> attPeriodSumDetailQFilters(ReportQueryParam queryParam,
                                                           WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        return getDetailFilter(true, queryParam, extPlugin);
    }

    /**
     * 扩展插件依次替换明细过滤条件
     */
    public static List<QFilter> getExtDetailQFilters(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin,
                                                     List<QFilter> filters, ReportQueryParam queryParam) {
        // Each plugin receives the previous plugin's result; the returned copy can be modified,
        // and with no plugins it is simply a copy of filters.
        for (AttRecordRptExtPlugin plugin : extPlugin.getPlugins()) {
            filters = plugin.getDetailQFilters(filters, queryParam);
        }
        return new ArrayList<>(filters);
    }

    /**
     * Each plugin may rewrite the sort the previous one returned; with no plugins defSort comes
     * back unchanged.
     */
    public static String getExtBaseSort(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin, String defSort) {
        String sort = defSort;
        for (AttRecordRptExtPlugin plugin : extPlugin.getPlugins()) {
            sort = plugin.getBaseSort(sort);
        }
        return sort;
    }

    public static String getExtDetailSort(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin, String defSort) {
        String sort = defSort;
        for (AttRecordRptExtPlugin plugin : extPlugin.getPlugins()) {
            sort = plugin.getDetailSort(sort);
        }
        return sort;
    }

    /**
     * 数据集中名为 key 的字段，或以 key 为一段的字段路径（如 attmain.id）
     */
    public static String getAliasStr(Set<String> fields, String key) {
        // An exact name wins; otherwise the first field whose path starts or ends with key as a
        // whole segment is used, so with {attmain.id, owndate} the key "attmain" and the key "id"
        // both give "attmain.id", while "main" matches nothing and comes back as "main".
        if (fields.contains(key)) {
            return key;
        }
        // With several matching paths, the one met first in the set's iteration order is returned.
        return fields.stream().filter(f -> f.startsWith(key + ".") || f.endsWith("." + key)).findFirst().orElse(key);
    }

    /**
     * 作为常量字段表达式的文本：未加引号时加上单引号
     */
    public static String addQuotes(String text) {
        // The length check keeps a lone "'" from counting as already quoted: "'" becomes "'''",
        // "abc" becomes "'abc'", and "'x'" is returned unchanged.
        if (text.length() > 1 && text.startsWith("'") && text.endsWith("'")) {
            return text;
        }
        return "'" + text + "'";
    }

    /**
     * 当前组织的考勤核算应用参数，未设置时为否
     */
    public static boolean isSaveSumHis(String key) {
        // Reads the named parameter of the wtte app for the current request's org from the
        // parameter cache; an unset parameter (null) counts as false.
        long orgId = RequestContext.get().getOrgId();
        String appId = AppMetadataCache.getAppInfo("wtte").getId();
        AppParam appParam = new AppParam(appId, orgId);
        Boolean isSaveSumHis = (Boolean) SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
        return isSaveSumHis == null ? false : isSaveSumHis;
    }

    /**
     * 明细项目操作列：核算步骤，保留合计历史时加查看历史
     */
    public static void operationColumn(AbstractReportColumn column) {
        // The detail items report reads its history switch from the parameter "checkboxfield".
        operationColumn(column, "checkboxfield");
    }

    /**
     * 操作列：核算步骤，应用参数 hisKey 为是时再加查看历史
     */
    static void operationColumn(AbstractReportColumn column, String hisKey) {
        List<OperationColItem> colItems = Lists.newArrayList();
        // Each item's key is both the operation invoked and the case handled by
        // genShowPageByLinkClick and genShowPageByOperateColumn, so renaming one means renaming
        // all of them.
        colItems.add(colItem(ResManager.loadKDString("核算步骤", "AttRecordRFListPlugin_1", "wtc-wtte-report"), "showcalculate"));
        if (isSaveSumHis(hisKey)) {
            colItems.add(colItem(ResManager.loadKDString("查看历史", "AttRecordRFListPlugin_0", "wtc-wtte-report"), "showhistory"));
        }
        setOperationColItems(column, colItems);
    }

    /**
     * 汇总项目操作列：明细项目、查看历史
     */
    public static void sumOperationColumn(AbstractReportColumn column) {
        // Unlike the detail column, both items are added without checking any application
        // parameter.
        List<OperationColItem> colItems = Lists.newArrayList();
        colItems.add(colItem(ResManager.loadKDString("明细项目", "AttRecordSumRFListPlugin_0", "wtc-wtte-report"), "showdetails"));
        colItems.add(colItem(ResManager.loadKDString("查看历史", "AttRecordSumRFListPlugin_1", "wtc-wtte-report"), "showsumhistory"));
        setOperationColItems(column, colItems);
    }

    private static void setOperationColItems(AbstractReportColumn column, List<OperationColItem> colItems) {
        // The cast requires an operation column and throws ClassCastException otherwise; only the
        // column keyed operationcolumnap gets the items, and other columns are left as they are.
        ReportOperationColumn operationColumn = (ReportOperationColumn) column;
        if ("operationcolumnap".equals(operationColumn.getFieldKey())) {
            operationColumn.setOperationColItems(colItems);
        }
    }

    private static OperationColItem colItem(String name, String key) {
        // The id and the key are both set to the operation key.
        OperationColItem item = new OperationColItem();
        item.setOperationName(new LocaleString(name));
        item.setOperationKey(key);
        item.setId(key);
        return item;
    }

    /**
     * 不保留合计历史时隐藏查看历史列，核算时间显示到秒，冻结人员与日期列；seq 为列的位置
     */
    public static void setColumnFreezeAndHide(ReportColumn rColumn, List<AbstractReportColumn> columns, int seq) {
        // The freeze keys cover both layouts: owndate for daily rows and the two period dates for
        // period rows.
        setColumnFreezeAndHide(rColumn, columns, seq, "checkboxfield",
                "textname", "empnumber", "attfile", "owndate", "perperiodbegindate", "perperiodenddate");
    }

    /**
     * 参数 hisKey 不保留历史时隐藏查看历史列，核算时间显示到秒，冻结 freezeKeys 列；seq 为列的位置
     */
    static void setColumnFreezeAndHide(ReportColumn rColumn, List<AbstractReportColumn> columns, int seq,
            String hisKey, String... freezeKeys) {
        // The branches exclude one another, so only one change is applied per column; columns.set
        // writes the changed column back at seq, so seq must be rColumn's own index in columns or
        // another column is overwritten.
        String key = rColumn.getFieldKey();
        if ("showhistory".equals(key) && !isSaveSumHis(hisKey)) {
            rColumn.setHide(true);
            columns.set(seq, rColumn);
        } else if ("calculatedate".equals(key)) {
            setDateTimeFormat(rColumn);
        } else if (Arrays.asList(freezeKeys).contains(key)) {
            rColumn.setFreeze(true);
            columns.set(seq, rColumn);
        }
    }

    /**
     * 日期列显示到秒
     */
    static void setDateTimeFormat(ReportColumn rColumn) {
        // The type is set to date so the user format below is applied, showing the time down to
        // seconds.
        rColumn.setFieldType("date");
        DateFormatObject dateFormatObject = new DateFormatObject();
        dateFormatObject.setDateFormat("yyyy-MM-dd HH:mm:ss");
        FormatObject formatObject = new FormatObject();
        formatObject.setDateFormat(dateFormatObject);
        rColumn.setUserFormat(formatObject);
    }

    /**
     * 点击行数据缓存，操作成功后按缓存打开页面
     */
    public static void cacheCurrentData(IFormView view, DynamicObject rowData) {
        // Dates are stored as epoch milliseconds (null stays null) so the map can go through the
        // page cache; every click overwrites "currentRowData", which genShowPageByOperateColumn
        // reads back after the operation succeeds.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        map.put("id", rowData.getLong("id"));
        map.put("attfileid", rowData.getLong("attfileid.id"));
        map.put("attfilevid", rowData.getLong("attfilevid.id"));
        map.put("attitemvid", rowData.getLong("attitemvid.id"));
        map.put("attperiod", rowData.getLong("attperiod.id"));
        map.put("owndate", getDateTime(rowData.getDate("owndate")));
        map.put("perperiodbegindate", getDateTime(rowData.getDate("perperiodbegindate")));
        map.put("perperiodenddate", getDateTime(rowData.getDate("perperiodenddate")));
        map.put("con_org", rowData.get("orgid.id"));
        new WTCPageCache(view).put("currentRowData", map);
    }

    static Long getDateTime(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * 超链：档案打开考勤档案，考勤项目打开项目，操作列缓存行数据后执行操作
     */
    public static void genShowPageByLinkClick(AbstractReportFormPlugin plugin, HyperLinkClickEvent event,
                                              HRBaseServiceHelper helper, IFormView view) {
        // Without row data there is nothing to open or cache.
        DynamicObject rowData = event.getRowData();
        if (rowData == null) {
            return;
        }
        String fieldName = event.getFieldName();
        switch (fieldName) {
            case "attfile":
            case "textname":
                showAttFilePage(plugin, rowData, view);
                break;
            case "attitemvid":
                showAttItemPage(rowData, view);
                break;
            case "showcalculate":
            case "showhistory":
            case "showdetails":
            case "showsumhistory":
                // The row must be cached before the operation runs, because the page opened after
                // the operation succeeds is built only from this cache.
                cacheCurrentData(view, rowData);
                view.invokeOperation(fieldName);
                break;
            default:
                break;
        }
    }

    /**
     * 打开行上档案版本对应的考勤档案
     */
    static void showAttFilePage(AbstractReportFormPlugin plugin, DynamicObject rowData, IFormView view) {
        // The file page is opened with the row's file version id, not its file id.
        QTViewHelper.genShowAttFilePage(plugin, rowData.getLong("attfilevid.id"), view);
    }

    /**
     * 查看方式打开行上的考勤项目
     */
    static void showAttItemPage(DynamicObject rowData, IFormView view) {
        // Appending the item id to the view's page id gives each item its own page id under this
        // report.
        long attItemId = rowData.getLong("attitemvid.id");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtbd_attitem");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPageId(view.getPageId() + "-" + attItemId);
        parameter.setPkId(attItemId);
        parameter.setCustomParam("checkRightAppId", "wtp");
        view.showForm(parameter);
    }

    /**
     * 操作成功后打开缓存行的页面；记录已删除或没有缓存时提示重新查询
     */
    public static void genShowPageByOperateColumn(String operateKey, IFormView view, HRBaseServiceHelper helper) {
        // Other operations are ignored, so this can be called after any operation.
        if (!"showcalculate".equals(operateKey) && !"showhistory".equals(operateKey)
                && !"showdetails".equals(operateKey) && !"showsumhistory".equals(operateKey)) {
            return;
        }
        Map<String, Object> rowData = new WTCPageCache(view).get("currentRowData", Map.class);
        Object rowId = rowData == null ? null : rowData.get("id");
        // A row deleted since the query, or a missing cache, shows the error and opens nothing;
        // queryOriginalOne checks that the cached id still exists in the helper's entity.
        if (rowId == null || helper.queryOriginalOne("id", rowId) == null) {
            view.showErrorNotification(ResManager.loadKDString("数据已更新，请重新查询数据。", "AttRecordRFPlugin_5", "wtc-wtte-report"));
            return;
        }
        FormShowParameter parameter;
        // Opens the detail items report for the same org and person, using the period's begin and
        // end (in milliseconds) as the date range, so it lists the daily records inside that
        // period.
        if ("showdetails".equals(operateKey)) {
            FilterInfo filterInfo = new FilterInfo();
            filterInfo.addFilterItem("con_org", rowData.get("con_org"));
            filterInfo.addFilterItem("con_attperson", rowData.get("attfileid"));
            filterInfo.addFilterItem("con_begindate", rowData.get("perperiodbegindate"));
            filterInfo.addFilterItem("con_enddate", rowData.get("perperiodenddate"));
            ReportQueryParam queryParam = new ReportQueryParam();
            queryParam.setFilter(filterInfo);
            ReportShowParameter reportShowParameter = new ReportShowParameter();
            reportShowParameter.setFormId("wtte_recordreport");
            reportShowParameter.setQueryParam(queryParam);
            reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter = reportShowParameter;
        } else if ("showcalculate".equals(operateKey)) {
            parameter = new FormShowParameter();
            parameter.setFormId("wtte_viewcalsteps");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        } else {
            // showhistory lists detail history records and showsumhistory lists total history
            // records, both in the same list page.
            parameter = historyListParameter("showhistory".equals(operateKey) ? "wtte_attrecorddetailhis" : "wtte_atttotaldetailhis");
        }
        // Every cached value (ids, dates in milliseconds, con_org) goes to the opened page as a
        // custom parameter, whichever page it is.
        parameter.setCustomParams(rowData);
        view.showForm(parameter);
    }

    /**
     * 历史记录列表（弹窗、多选）
     */
    static ListShowParameter historyListParameter(String billFormId) {
        // A modal 800 by 600 list page showing the records of billFormId, with multi-select on.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("wtte_attrecordlist");
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        listShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        listShowParameter.setMultiSelect(true);
        return listShowParameter;
    }
}
