/*
 * Backs a period-accumulation report form: it narrows the filter F7 lookups by permission, checks
 * filter values, rounds result values, and opens linked pages from clickable cells. Clicking a row
 * or the record or history link stores that row's key values in the page cache under
 * "currentRowData". The link clicks then invoke a form operation. Only after that operation
 * succeeds does afterDoOperation read the cached row back to open the matching list or report, so
 * the cache write must come before invokeOperation.
 */
package kd.wtc.wtte.report.accmt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

/**
 * @descrption 期间累计人员查询报表插件
 **/
public class AccmtPeriodRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener, RowClickEventListener {
	/**
	 * Registers hyperlink and row-click handling on the report list, and F7 handling on three
	 * filter fields. Every key passed to addListen must name a BasedataEdit control, because the
	 * result of getControl is assigned to that type.
	 */
	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		ReportList reportListAp = getView().getControl("reportlistap");
		reportListAp.addHyperClickListener(this);
		reportListAp.addRowClickListener(this);
		//归属人
		addListen("con_attperson");
		addListen("con_org");
		//指标
		addListen("con_attitem");
	}

	private void addListen(String controlKey) {
		BasedataEdit basedataEdit = this.getView().getControl(controlKey);
		basedataEdit.addBeforeF7SelectListener(this);
	}

	/**
	 * When getRowData returns null, the cache keeps whatever row was stored earlier.
	 */
	@Override
	public void entryRowClick(RowClickEvent evt) {
		DynamicObject rowData = ((ReportList) evt.getSource()).getReportModel().getRowData(evt.getRow());
		if (rowData != null) {
			// 点击行数据缓存
			cacheCurrentData(rowData);
		}
	}

	/**
	 * Replaces any earlier cached row with the ids of the clicked row. genShowAccmtPeriodHisPage
	 * reads the "id" entry and genShowAccmtRecordDetails reads the others.
	 */
	private void cacheCurrentData(DynamicObject rowData) {
		Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
		map.put("attfileid", rowData.getLong("attfileid.id"));
		map.put("attfilevid", rowData.getLong("attfilevid.id"));
		map.put("attitemvid", rowData.getLong("attitemvid.id"));
		map.put("attitemid", rowData.getLong("attitemid.id"));
		// Dates are cached as epoch milliseconds through getDateTime, so a missing date is stored
		// as null rather than failing.
		map.put("accmtstartdate", getDateTime(rowData.getDate("accmtstartdate")));
		map.put("accmtenddate", getDateTime(rowData.getDate("accmtenddate")));
		map.put("id", rowData.getLong("id"));
		// 组织归属行政组织
		map.put("con_org", rowData.get("orgid.id"));
		WTCPageCache wtcPageCache = new WTCPageCache(getView());
		wtcPageCache.put("currentRowData", map);
	}

	/**
	 * 筛选参数框F7过滤
	 *
	 * @param event
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		// Each lookup field gets its own restriction. For the person field, the permission filter
		// is added only when one is returned, and the list's custom params also bind the file tree
		// to the report's org permissions.
		String name = event.getProperty().getName();
		if ("con_attperson".equals(name)) {
			QFilter authQFilter = getF7ViewAuthQFilter("attfilevid");
			if (authQFilter != null) {
				event.addCustomQFilter(authQFilter);
			}
			ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
			setAuthAttFileTree(listShowParameter);
		} else if ("con_org".equals(name)) {
			QFilter authQFilter = getOrgQFilter();
			if (authQFilter != null) {
				event.addCustomQFilter(authQFilter);
			}
		} else if ("con_attitem".equals(name)) {
			// Limits the item lookup to items whose isaccumulation flag is true. This filter is
			// always added, unlike the two permission filters.
			event.getCustomQFilters().add(new QFilter("isaccumulation", "=", Boolean.TRUE));

		}
	}

	/**
	 * 查询参数行政组织过滤
	 *
	 * @return
	 */
	private QFilter getOrgQFilter() {
		// Returns the orgs the user may access for app wtte on entity wtte_accmtperiod, keyed by
		// "id". A null return leaves the org lookup unfiltered.
		return WTCBizDataPermissionServiceImpl.getInstance()
				.getAllPermOrgsWithOrgKey("wtte",
						"wtte_accmtperiod", "id");
	}

	/**
	 * 查询参数行政人员
	 * 获取机构人员权限过滤
	 *
	 * @param propKey
	 * @return
	 */
	private QFilter getF7ViewAuthQFilter(String propKey) {

		return AttReportComUtil.getAccmtPeriodF7ViewAuthQFilter(propKey);
	}

	/**
	 * The app and entity ids match the ones given to setFileF7OrgPerm, so the file tree and the
	 * permission check use the same scope. orgField points the tree at the file version's
	 * affiliate admin org.
	 */
	private void setAuthAttFileTree(ListShowParameter listShowParameter) {
		listShowParameter.setCustomParam("orgAppId", "wtte");
		listShowParameter.setCustomParam("orgEntityId", "wtte_accmtperiod");
		AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtte_accmtperiod", "wtte");
		listShowParameter.setCustomParam("orgField", "attfilevid.affiliateadminorg");
	}


	/**
	 * 返回值回调F7，设置勾选
	 *
	 * @param closedCallBackEvent
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		// Only the person lookup's callback is handled here. Its returned rows are written back
		// into con_attperson as the selected values.
		if ("con_attperson".equals(actionId)) {
			AttFileF7Utils.dealCallbackSetSelectRows(this.getModel(), closedCallBackEvent.getReturnData(),
					"con_attperson");
		}
	}


	/**
	 * 格式化filtergrid 中的BigDecimal类型
	 *
	 * @param evt
	 */
	@Override
	public void formatDisplayFilterField(FormatShowFilterEvent evt) {
		super.formatDisplayFilterField(evt);
		List<FilterItemInfo> filterItems = evt.getFilter().getFilterItems();
		for (FilterItemInfo filterItem : filterItems) {
			Object value = filterItem.getValue();
			// Shows decimal filter values without trailing zeros. For example, 8.500 prints as
			// "8.500" and strips to "8.5", so "Label：8.500" in the summary string becomes
			// "Label：8.5".
			if (value instanceof BigDecimal) {
				String str = ((BigDecimal) value).toPlainString();
				String stripTrailingZeros = ((BigDecimal) value).stripTrailingZeros().toPlainString();
				FieldEdit fieldEdit = this.getView().getControl(filterItem.getPropName());
				String displayName = fieldEdit.getProperty().getDisplayName().toString() + "：";
				// String.replace changes every occurrence of the label-and-value text. The search
				// includes the label, so equal numbers under other fields are left alone.
				String filterStr = evt.getFormatedFilterString().replace(displayName + str, displayName + stripTrailingZeros);
				evt.setFormatedFilterString(filterStr);
			}
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		// The page-cache flag means the filter grid is set up only the first time initialize runs
		// for this page.
		if (this.getPageCache().get("hasInitializeFlag") == null) {
			//初始化filtergrid控件
			AttRecordFilterGridUtils.initFilterCondition("wtte_attrecordsum_query", this.getControl("filtergridap"), "wtte_attrecordsum_query");
			this.getPageCache().put("hasInitializeFlag", "true");
		}
	}

	/**
	 * 调整筛选面板宽度
	 *
	 * @param env
	 */
	@Override
	public void afterBindData(EventObject env) {
		super.afterBindData(env);
		// Runs after every data bind, so the grid formatting is applied again whenever the form
		// rebinds.
		AttRecordFilterGridUtils.formatFilterGrid(this.getControl("filtergridap"),
				this.getView().getFormShowParameter().getFormId());
	}

	/**
	 * 超链操作列
	 *
	 * @param event
	 */
	@Override
	public void hyperLinkClick(HyperLinkClickEvent event) {
		genShowPageByLinkClick(event);
	}

	private void genShowPageByLinkClick(HyperLinkClickEvent event) {
		String fieldName = event.getFieldName();
		DynamicObject rowData = event.getRowData();
		// A click without row data opens nothing and leaves the cached row unchanged.
		if (null == rowData) {
			return;
		}

		switch (fieldName) {
			case "attfiletextname":
				// 期间累计人员-打开人员档案历史档案界面
				genShowAttFilePage(event);
				break;
			case "attitemvid":
				// 期间累计人员记录-指标名称-打开指标档案界面
				genShowAttItemPage(event);
				break;
			case "accmtrecort":
				// 超链（累计记录）-缓存行数据后执行操作
				cacheCurrentData(rowData);
				getView().invokeOperation("accmtrecort");
				break;
			case "showhistory":
				// 超链（历史）-缓存行数据后执行操作
				cacheCurrentData(rowData);
				getView().invokeOperation("showhistory");
				break;
			default:
				break;
		}
	}

	/**
	 * 操作成功后打开对应页面
	 *
	 * @param args 操作结果
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// A null result or a failed operation opens nothing. That blocks the follow-up page
		// whenever the operation is rejected.
		if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
			String operateKey = ((FormOperate) args.getSource()).getOperateKey();
			genShowPageByOperateColumn(operateKey);
		}
	}

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		super.verifyQuery(queryParam);
		FilterInfo filterInfo = queryParam.getFilter();
		// The query stops at the first failed check, so the date check runs only when the org
		// check passes.
		if (!AttRecordUtils.checkOrg(filterInfo.getDynamicObject("con_org"), getView())) {
			return false;
		}
		if (!AttRecordUtils.checkOwnDate(filterInfo.getDate("con_begindate"), filterInfo.getDate("con_enddate"), getView())) {
			return false;
		}
		return true;
	}

	@Override
	public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
		super.propertyChanged(propertyChangedArgs);
		String name = propertyChangedArgs.getProperty().getName();
		switch (name) {
			case "con_org":
				Set<String> clearSet = Sets.newHashSetWithExpectedSize(16);
				AttRecordUtils.clearViewKey(clearSet, this.getModel());
				break;
			case "con_begindate":
			case "con_enddate":
				// After the range check, any change to either date clears con_attmain.
				checkOwnDate("con_begindate", "con_enddate", name);
				AttRecordUtils.clearViewKey(Sets.newHashSet("con_attmain"), this.getModel());
				break;
			case "con_attperson":
				AttRecordUtils.clearViewKey(Sets.newHashSet("con_attmain"), this.getModel());
				break;

			case "con_value":
				//指标数值 - 搜索条件清空
				Object value = this.getModel().getValue("con_value");
				if (!"3".equals(value)) {
					//如果不为区间，则把最小和最大的值清空
					AttRecordUtils.clearViewKey(Sets.newHashSet("con_minvalue", "con_maxvalue"), this.getModel());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 处理查询结果
	 * 按数据精度设置数值的小数位
	 *
	 * @param gridPK     控件key
	 * @param rowData    数据集合
	 * @param queryParam 查询参数
	 */
	@Override
	public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
		super.processRowData(gridPK, rowData, queryParam);
		for (DynamicObject row : rowData) {
			// Rounds each value to its row's own precision. For example, 7.125 with dataaccuracy 2
			// becomes 7.13, and 7.124 becomes 7.12 under HALF_UP.
			BigDecimal value = row.getBigDecimal("valuelong");
			int dataAccuracy = row.getInt("dataaccuracy");
			row.set("valuelong", value.setScale(dataAccuracy, RoundingMode.HALF_UP));
		}
	}

	/**
	 * 判断日期范围
	 *
	 * @param beginDateKey
	 * @param endDateKey
	 * @param changeKey
	 * @return true:校验通过 false:校验不通过
	 */
	private boolean checkOwnDate(String beginDateKey, String endDateKey, String changeKey) {
		// Both callers pass constant keys, so this guard only matters for a blank key. An unset
		// date is caught by the null check that follows.
		if (HRStringUtils.isEmpty(beginDateKey) || HRStringUtils.isEmpty(endDateKey)) {
			return true;
		}
		IDataModel model = this.getModel();
		Date beginDate = model.getDataEntity().getDate(beginDateKey);
		Date endDate = model.getDataEntity().getDate(endDateKey);
		if (beginDate == null || endDate == null) {
			return true;
		}
		// The allowed span starts at 12 months. A configured value of 12 or less is raised to 12,
		// and any failure reading the parameter falls back to 12, so the limit is never below 12
		// months.
		int addMonth = 12;
		try {
			addMonth = WTCAppContextHelper.getWTCParamWithSystemCompat().getIntValue("kd.wtc.wtte.accmtPeriodReport.queryRangeMonth", 12);
			if (addMonth <= 12) {
				addMonth = 12;
			}
		} catch (Exception e) {
			addMonth = 12;
		}
		Date date = HRDateTimeUtils.addMonth(beginDate, addMonth);
		// The comparison is strict: an end date exactly addMonth months after the begin date is
		// rejected, and only earlier end dates pass.
		if (!endDate.before(date)) {
			// Clears only the field the user just changed, so the other date keeps its value.
			model.setValue(changeKey, null);
			getView().showTipNotification(
					ResManager.loadKDString("“归属日期”最大范围不得超过{0}个月。",
							"AttrecordConstants_02", "wtc-wtte-common",
							new Object[]{addMonth}));
			return false;
		}
		return true;
	}

	/**
	 * 生成人员档案列超链页面
	 *
	 * @param event
	 */
	private void genShowAttFilePage(HyperLinkClickEvent event) {
		DynamicObject rowData = event.getRowData();
		// The file is looked up by the row's version id, and the detail form opens with the id of
		// the record that comes back. An empty result list shows nothing at all.
		long attFileVid = rowData.getLong("attfilevid.id");
		List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl
				.getInstance().queryAttFileByIds(AttFileQueryParam.usuallyProperties,
						Collections.singletonList(attFileVid));
		if (WTCCollections.isNotEmpty(dynamicObjects)) {
			DynamicObject dynamicObject = dynamicObjects.get(0);
			// The error is shown only when the list has entries but its first element is null.
			if (dynamicObject == null) {
				getView().showErrorNotification(ResManager.loadKDString("未找到对应的期间累计人员的历史档案。", "AccmtPeriodReportPlugin_0",
						"wtc_wtte_report"));
			} else {
				Object attFileId = dynamicObject.getLong("id");
				AttFileBusiness.showAttFileDetailForm(getView(), this, null, attFileId);
			}
		}

	}

	/**
	 * 生成指标档案列超链页面
	 *
	 * @param event
	 */
	private void genShowAttItemPage(HyperLinkClickEvent event) {
		DynamicObject rowData = event.getRowData();
		long attItemId = rowData.getLong("attitemvid.id");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("wtbd_attitem");
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		parameter.setStatus(OperationStatus.VIEW);
		// Adding the item id to the parent page id gives each item its own page id.
		parameter.setPageId(getView().getPageId() + "-" + attItemId);
		parameter.setPkId(attItemId);
		parameter.setCustomParam("checkRightAppId", "wtp");
		getView().showForm(parameter);
	}

	/**
	 * Maps the key of a successful operation to the page it opens. Any other key does nothing.
	 */
	public void genShowPageByOperateColumn(String operateKey) {
		switch (operateKey) {
			case "showhistory":
				genShowAccmtPeriodHisPage();
				break;
			case "accmtrecort":
				genShowAccmtRecordDetails();
				break;
			default:
				break;
		}
	}

	/**
	 * 生成期间累计人员历史记录列表界面
	 */
	private void genShowAccmtPeriodHisPage() {
		// Reloads the record by the cached id instead of using the cached ids. This way a deleted
		// record, for which queryOriginalOne returns null, is reported as stale data.
		Long rowId = (Long) getCurrentDataFromCache().get("id");
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_accmtperiod");
		DynamicObject dyn = serviceHelper.queryOriginalOne("attfileid,attitemid,cycsetid,periodnum", rowId);
		if (checkNullNotice(dyn)) {
			return;
		}
		// These four values are handed to the history list as custom params, so it can select the
		// history rows of this file, item, cycle set and period.
		Map<String, Object> params = new HashMap<>(16);
		params.put("attfileid", dyn.getLong("attfileid"));
		params.put("attitemid", dyn.getLong("attitemid"));
		params.put("periodnum", dyn.getInt("periodnum"));
		params.put("cycsetid", dyn.getLong("cycsetid"));
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("wtte_attrecordlist");
		parameter.setBillFormId("wtte_accmtperiodhis");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		StyleCss styleCss = new StyleCss();
		styleCss.setWidth("800");
		styleCss.setHeight("600");
		parameter.getOpenStyle().setInlineStyleCss(styleCss);
		parameter.setMultiSelect(true);
		parameter.setCustomParams(params);
		getView().showForm(parameter);
	}

	private Map<String, Object> getCurrentDataFromCache() {
		// A cache miss returns an immutable empty map. Callers can test it for emptiness but must
		// not write to it.
		Map<String, Object> currentRowData = new WTCPageCache(getView()).get("currentRowData", Map.class);
		if (null == currentRowData) {
			return Collections.emptyMap();
		}
		return currentRowData;
	}

	private boolean checkNullNotice(Object dyn) {
		if (dyn == null) {
			getView().showErrorNotification(ResManager.loadKDString("数据已更新，请重新查询数据。", "AccmtPeriodReportPlugin_1", "wtc_wtte_report"));
			return true;
		}
		return false;
	}

	/**
	 * 生成期间累计记录列表界面
	 */
	private void genShowAccmtRecordDetails() {
		Map<String, Object> rowData = getCurrentDataFromCache();
		// An empty cache means no row was clicked or cached on this page, so the user is told to
		// run the query again.
		if (WTCCollections.isEmpty(rowData)) {
			getView().showErrorNotification(ResManager.loadKDString("数据已更新，请重新查询数据。", "AccmtPeriodReportPlugin_1", "wtc_wtte_report"));
			return;
		}
		ReportShowParameter reportShowParameter = new ReportShowParameter();
		//设置目标报表
		reportShowParameter.setFormId("wtte_accmtrecordreport");
		FilterInfo filterInfo = new FilterInfo();
		// The cached dates are epoch-millisecond Longs and the person, org and item values are
		// ids, so the target report receives them in those forms as its filter values.
		filterInfo.addFilterItem("con_begindate", rowData.get("accmtstartdate"));
		filterInfo.addFilterItem("con_enddate", rowData.get("accmtenddate"));
		//归属人
		filterInfo.addFilterItem("con_attperson", rowData.get("attfileid"));
		//归属行政组织
		filterInfo.addFilterItem("con_org", rowData.get("con_org"));
		//指标
		filterInfo.addFilterItem("con_attitem", rowData.get("attitemid"));
		ReportQueryParam queryParam = new ReportQueryParam();
		//设置过滤条件
		queryParam.setFilter(filterInfo);
		reportShowParameter.setQueryParam(queryParam);
		reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		getView().showForm(reportShowParameter);
	}

	/**
	 * Returns null for a null date, so cacheCurrentData can store rows that have no accumulation
	 * dates.
	 */
	private Long getDateTime(Date date) {
		if (null == date) {
			return null;
		}
		return date.getTime();
	}
}
