/*
 * Parses the report's field plan from the query's custom parameter into groups of field code to
 * name, and looks up the data accuracy of the attendance-item fields. getAttItemAndColumnMap fills
 * the groups; queryAttItemTypeMap and ReportListHelper then take each item id from its field code
 * through attIdDel.
 */
package kd.wtc.wtte.business.attreport;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * <p>考勤数据查询报表：字段方案解析</p>
 */
public final class AttReportService {

    private AttReportService() {
    }

    /**
     * 把自定义参数 "fieldList" 的字段按 fieldSourceType 分组，每组以字段编码为键：
     * attiem（考勤项目）、perserlen（服务年限信息）、sort（只用于排序的字段）、
     * sorttype（排序字段的方向编码，"0" 升序）、normal（其余字段）。
     */
    public static Map<String, Map<String, String>> getAttItemAndColumnMap(ReportQueryParam queryParam) {
        // All five groups are created before parsing, so callers can get any group without a null
        // check even when fieldList is absent.
        Map<String, Map<String, String>> columnMap = new LinkedHashMap<>(8);
        for (String group : new String[]{"attiem", "normal", "sort", "perserlen", "sorttype"}) {
            columnMap.put(group, new LinkedHashMap<>(16));
        }
        Map<String, Object> fieldList = (Map<String, Object>) queryParam.getCustomParam().get("fieldList");
        if (fieldList == null) {
            return columnMap;
        }
        for (Object value : fieldList.values()) {
            Map<String, Object> field = (Map<String, Object>) value;
            // A missing entry becomes the text "null" through String.valueOf, so a field without
            // fieldSourceType falls into the normal group.
            String number = String.valueOf(field.get("number"));
            String name = String.valueOf(field.get("name"));
            String sourceType = String.valueOf(field.get("fieldSourceType"));
            switch (sourceType) {
                case "attiem":
                case "perserlen":
                    columnMap.get(sourceType).put(number, name);
                    break;
                // A sort-only field goes into two groups: its name under sort and its direction
                // code under sorttype.
                case "sorttype":
                    columnMap.get("sort").put(number, name);
                    columnMap.get("sorttype").put(number, String.valueOf(field.get("sorttype")));
                    break;
                default:
                    columnMap.get("normal").put(number, name);
            }
        }
        // 已展示的字段已在查询字段中
        columnMap.get("sort").keySet().removeAll(columnMap.get("normal").keySet());
        return columnMap;
    }

    /**
     * 考勤项目字段 -> 项目的数据精度
     */
    public static Map<String, Integer> queryAttItemTypeMap(Map<String, String> attItemMap) {
        if (attItemMap == null || attItemMap.isEmpty()) {
            return Collections.emptyMap();
        }
        // Duplicate ids collapse in the set; a key with no digits makes Long.valueOf throw
        // NumberFormatException.
        Set<Long> itemIds = attItemMap.keySet().stream().map(key -> Long.valueOf(attIdDel(key))).collect(Collectors.toSet());
        Map<Long, Integer> accuracyMap = new LinkedHashMap<>(itemIds.size());
        // The data set is closed when reading ends, even on failure.
        try (DataSet dataSet = ReportListHelper.getInstance().queryDataSet("wtbd_attitem", "id,dataaccuracy",
                new QFilter[]{new QFilter("id", "in", itemIds)}, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                accuracyMap.put(row.getLong("id"), row.getInteger("dataaccuracy"));
            }
        }
        Map<String, Integer> typeMap = new LinkedHashMap<>(attItemMap.size());
        // Items that the query did not find map to a null accuracy; keys keep the order of
        // attItemMap.
        attItemMap.keySet().forEach(key -> typeMap.put(key, accuracyMap.get(Long.valueOf(attIdDel(key)))));
        return typeMap;
    }

    /**
     * 考勤项目字段中的项目id，如 "attitem_401" -> "401"
     */
    public static String attIdDel(String key) {
        // Every non-digit is removed, not just a prefix, so "a1b2" gives "12".
        return key.replaceAll("\\D", "");
    }
}
