/*
 * Shared base for attendance-record report plugins: it prepares the fields to query, rebuilds the
 * displayed report columns and works out the sort order. initQfilter must run first in each query,
 * since it fills attItemMap, selectCol, perserlenInfos, settleInfos and sortColMap, which the
 * other methods read. getColumns rebuilds the column list from the "fieldList" custom parameter
 * through createRptColumn. getSort turns sortColMap into order-by text that extension plugins from
 * getExtPlugin may replace.
 */
package kd.wtc.wtte.report;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.StorageStatusEnum;

/**
 * <p>@Description : 考勤数据查询基类</p>
 */
public class AttReportPlugin extends AbstractReportListDataPlugin {

    /**
     * Attendance item columns keyed by field key; subclasses use the keys for per-item values,
     * filters and totals.
     */
    protected Map<String, String> attItemMap;
    /**
     * Decimal scale per field key, read by createRptColumn.
     */
    protected Map<String, Integer> attItemTypeMap;
    protected LinkedList<String> selectCol = new LinkedList<>();
    /**
     * Maps each sort field to a direction code; "0" means ascending and anything else descending.
     */
    protected Map<String, String> sortColMap;
    /**
     * Text after the first dot of each selected settleinfo column.
     */
    Set<String> settleInfos;
    /**
     * Personnel service fields to fetch; a subclass joins them by assignment.
     */
    Set<String> perserlenInfos;


    /**
     * Resets all per-query state from the query parameter. Normal columns come before sort columns
     * in selectCol.
     */
    protected void initQfilter(ReportQueryParam queryParam) {
        Map<String, Map<String, String>> columnMap = AttReportService.getAttItemAndColumnMap(queryParam);
        attItemMap = columnMap.get("attiem");
        attItemTypeMap = AttReportService.queryAttItemTypeMap(attItemMap);
        selectCol = new LinkedList<>(columnMap.get("normal").keySet());
        selectCol.addAll(columnMap.get("sort").keySet());
        perserlenInfos = new HashSet<>();
        perserlenInfos.addAll(columnMap.get("perserlen").keySet());

        // Settleinfo columns are not selected directly: "settleinfo.x" leaves only "x" in
        // settleInfos, and one without a dot is dropped.
        LinkedList<String> tempSelectCol = new LinkedList<>();
        settleInfos = new HashSet<>();
        selectCol.forEach(col -> {
            if (col.startsWith("settleinfo")) {
                int index = col.indexOf('.');
                if (index >= 0) {
                    settleInfos.add(col.substring(index + 1));
                }
            } else {
                tempSelectCol.add(col);
            }
        });

        selectCol = tempSelectCol;
        sortColMap = columnMap.get("sorttype");
    }

    /**
     * Maps the configured field type to a column type. Amount, decimal and integer columns show
     * zero rather than a blank. A decimal column takes its scale from typeMap when its key is
     * there, and unknown types become text.
     */
    public ReportColumn createRptColumn(LocaleString caption, String fieldVal, String fieldType, boolean isHyperlink, Map<String, Integer> typeMap) {
        ReportColumn reportColumn = new ReportColumn();
        reportColumn.setCaption(caption);
        reportColumn.setFieldKey(fieldVal);
        switch (fieldType) {
            case "amount":
                reportColumn.setFieldType("amount");
                reportColumn.setZeroShow(true);
                break;
            case "decimal":
                reportColumn.setFieldType("decimal");
                reportColumn.setZeroShow(true);
                if (typeMap.get(fieldVal) != null) {
                    reportColumn.setScale(typeMap.get(fieldVal));
                }
                break;
            case "integer":
                reportColumn.setFieldType("integer");
                reportColumn.setZeroShow(true);
                break;
            case "date":
                reportColumn.setFieldType("date");
                // calculatedate is shown as text although it is typed as a date.
                if ("calculatedate".equals(fieldVal)) {
                    reportColumn.setFieldType("text");
                }
                break;
            case "checkbox":
                reportColumn.setFieldType("checkbox");
                break;
            default:
                reportColumn.setFieldType("text");
                break;
        }

        reportColumn.setHideSingleColumnRow(false);
        reportColumn.setHyperlink(isHyperlink);
        return reportColumn;
    }

    /**
     * Builds a SQL CASE, aliased as the field itself, that turns a lock code into its localized
     * text. Any value that is neither the locked nor the unlocked code, null included, gets the
     * partly-locked text.
     */
    public String apendSqlForLock(String fieldName) {
        LockStatusEnum locked = LockStatusEnum.LOCKED;
        LockStatusEnum unlock = LockStatusEnum.UNLOCK;
        LockStatusEnum lockPart = LockStatusEnum.LOCK_PART;

        return " CASE WHEN " + fieldName + " IS NOT NULL AND " + fieldName + " = '" + locked.getLockStatusCode()
                + "'  THEN '" + locked.getMsg().loadKDString()
                + "' WHEN " + fieldName + " IS NOT NULL AND " + fieldName + " = '" + unlock.getLockStatusCode()
                + "' THEN '" + unlock.getMsg().loadKDString()
                + "' ELSE '" + lockPart.getMsg().loadKDString()
                + "' END AS " + fieldName;
    }

    /**
     * Works like apendSqlForLock but has no ELSE branch, so a value matching neither storage code
     * yields NULL.
     */
    public String apendSqlForStorage(String fieldName) {
        StorageStatusEnum unStorage = StorageStatusEnum.UN_STORAGE;
        StorageStatusEnum storage = StorageStatusEnum.STORAGE;

        return " CASE WHEN " + fieldName + " IS NOT NULL AND " + fieldName + " = '" + unStorage.getStorageStatusCode()
                + "'  THEN '" + unStorage.getMsg().loadKDString()
                + "' WHEN " + fieldName + " IS NOT NULL AND " + fieldName + " = '" + storage.getStorageStatusCode()
                + "' THEN '" + storage.getMsg().loadKDString()
                + "' END AS " + fieldName;
    }

    /**
     * Lists a data set's field names by stripping the RowMeta wrapper, brackets and spaces from
     * its text, so "RowMeta[id, name]" becomes "id,name". Callers split the result on commas to
     * build join select lists.
     */
    public String getRowMetaStr(DataSet dataSet) {
        String rowMetaStr = dataSet.getRowMeta().toString();
        return rowMetaStr.replace("RowMeta[", "")
                .replace("]", "")
                .replace(" ", "");
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object extra) {
        return null;
    }

    /**
     * columns clears the superclass result and refills that same list.
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        List<AbstractReportColumn> reportColumns = super.getColumns(columns);
        columns(reportColumns);
        return reportColumns;
    }

    /**
     * The "fieldList" parameter must be present as a LinkedHashMap of field maps. Its order
     * becomes the column order, and sort-only entries are skipped.
     */
    protected void columns(List<AbstractReportColumn> reportColumns) {
        LinkedHashMap<String, Object> displayMap = (LinkedHashMap<String, Object>) getQueryParam().getCustomParam().get("fieldList");
        reportColumns.clear();

        for (Map.Entry<String, Object> mapEntry : displayMap.entrySet()) {
            Map<String, Object> map = (Map<String, Object>) mapEntry.getValue();
            if ("sorttype".equals(map.get("fieldSourceType"))) {
                continue;
            }
            String key = String.valueOf(map.get("number"));
            String fieldType = String.valueOf(map.get("fieldtype"));
            // Because the flag is parsed from text, a missing flag arrives as "null" and counts as
            // false.
            boolean isHyperlink = Boolean.parseBoolean(String.valueOf(map.get("ishyperlink")));
            boolean freeze = Boolean.parseBoolean(String.valueOf(map.get("freeze")));
            boolean isHide = Boolean.parseBoolean(String.valueOf(map.get("isHide")));
            String fieldSourceType = String.valueOf(map.get("fieldSourceType"));
            if ("employeeid.name".equals(key)) {
                genAttPersonNameColumns(reportColumns, map, key, fieldType, freeze, isHide);
                continue;
            }

            String name = String.valueOf(map.get("name"));
            String number = String.valueOf(map.get("number"));
            ReportColumn column;
            if ("attiem".equals(fieldSourceType)) {
                column = createRptColumn(new LocaleString(name), number, fieldType, isHyperlink, attItemTypeMap);
            } else {
                column = createRptColumn(new LocaleString(String.valueOf(map.get("name"))), key, fieldType, isHyperlink, attItemTypeMap);
            }
            column.setFreeze(freeze);
            column.setHide(isHide);

            reportColumns.add(column);
        }
    }

    /**
     * If the rebuilt list already starts with a column group, the group is reused. Its first child
     * becomes the hyperlink name column with the configured caption and freeze flag. Its second
     * child is removed when the frozen-column switch is FALSE and otherwise only gets the freeze
     * flag, so the group needs two children. Without a group, a plain hyperlink column is added.
     */
    private void genAttPersonNameColumns(List<AbstractReportColumn> reportColumns, Map<String, Object> map, String key, String fieldType, boolean freeze, boolean isHide) {
        ReportColumnGroup reportColumnGroup = null;
        if (!reportColumns.isEmpty() && reportColumns.get(0) instanceof ReportColumnGroup) {
            reportColumnGroup = (ReportColumnGroup) reportColumns.get(0);
        }

        if (reportColumnGroup == null) {
            ReportColumn column = createRptColumn(new LocaleString(String.valueOf(map.get("name"))), key, fieldType, true, attItemTypeMap);
            column.setFreeze(freeze);
            column.setHide(isHide);
            reportColumns.add(column);
        } else {
            List<AbstractReportColumn> children = reportColumnGroup.getChildren();
            // A null switch value keeps the second child, just as an open switch would.
            if (Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())) {
                children.remove(1);
            } else {
                // 列冻结开关开启时保留该列,只设置冻结
                ((ReportColumn) children.get(1)).setFreeze(freeze);
            }
            ReportColumn reportColumn = (ReportColumn) children.get(0);
            reportColumn.setHyperlink(true);
            reportColumn.setFreeze(freeze);
            reportColumn.setCaption(new LocaleString(String.valueOf(map.get("name"))));
            reportColumns.add(reportColumnGroup);
        }
    }

    /**
     * Joins sortColMap into order-by text: {owndate=0, id=1} gives "owndate asc ,id desc ,", and
     * once the last comma is cut, "owndate asc ,id desc ". An empty map gives defaultSort instead.
     * Either way, the extension plugins may replace the result.
     */
    protected String getSort(String defaultSort) {
        StringBuilder sortBuffer = new StringBuilder();
        if (WTCCollections.isNotEmpty(sortColMap)) {
            Set<Map.Entry<String, String>> entries = sortColMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                sortBuffer.append(next.getKey())
                        .append(WTCStringUtils.equals("0", next.getValue()) ? " asc" : " desc")
                        .append(" ,");
            }
        }
        if (WTCStringUtils.isEmpty(sortBuffer.toString())) {
            sortBuffer.append(defaultSort);
        } else {
            // 去掉最后一个逗号
            sortBuffer.deleteCharAt(sortBuffer.length() - 1);
        }

        return getSortExt(sortBuffer.toString());
    }

    /**
     * getExtPlugin must return a proxy here, because its plugin list is read with no null check.
     * The base version returns null, so subclasses override it. An empty answer from the plugins
     * keeps the default.
     */
    private String getBaseSortExt(String defSort) {
        String defBaseSort = defSort;
        WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin = getExtPlugin();
        if (CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            String extBaseSort = AttRecordService.getExtBaseSort(extPlugin, defBaseSort);
            if (StringUtils.isNotEmpty(extBaseSort)) {
                defBaseSort = extBaseSort;
            }
        }
        return defBaseSort;
    }

    protected WTCPluginProxy<? extends AttRecordRptExtPlugin> getExtPlugin() {
        return null;
    }

    private String getSortExt(String defSort) {
        String baseSort = getBaseSortExt(defSort);
        if (StringUtils.isEmpty(baseSort)) {
            return defSort;
        }
        return baseSort;
    }

    /**
     * Adds each sort field to selectCol, with asc and desc stripped and the text split on commas,
     * so the selected data holds what a later orderBy needs. initQfilter must already have set
     * sortColMap and selectCol.
     */
    protected void addSortSelect() {
        String sort = getSort("");
        if (WTCStringUtils.isNotEmpty(sort)) {
            String[] split = sort.replaceAll("\\b(asc|desc)\\b", "").split(",");
            for (String orderSelect : split) {
                String file = WTCStringUtils.trim(orderSelect);
                if (!selectCol.contains(file)) {
                    selectCol.add(file);
                }
            }
        }
    }
}
