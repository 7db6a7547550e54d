/*
 * Shared query helper of the attendance reports: runs platform queries, builds the filter of
 * detail rows under given master records, the SQL text of per-item sums, and a summary row aligned
 * to a row meta. It also reads the current service-length records and the employee and assignment
 * ids of a data set, and prepends summary rows while adding constant columns.
 */
package kd.wtc.wtte.business.attreport;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * <p>考勤报表查询工具</p>
 */
public final class ReportListHelper {

    private static final ReportListHelper INSTANCE = new ReportListHelper();

    private ReportListHelper() {
    }

    public static ReportListHelper getInstance() {
        return INSTANCE;
    }

    public DataSet queryDataSet(String entity, String selects, QFilter[] filters, String orderBy) {
        // The class name is passed as the query's algorithm key.
        return QueryServiceHelper.queryDataSet(ReportListHelper.class.getName(), entity, selects, filters, orderBy);
    }

    /**
     * 查询明细表中属于 baseIds 主表记录的数据
     */
    public DataSet queryDataSetSingleTable(String entity, String select, QFilter[] filters, Collection<Long> baseIds) {
        // Works on a copy, so the caller's filter array is not changed.
        List<QFilter> qFilters = new ArrayList<>(Arrays.asList(filters));
        qFilters.add(new QFilter("attmain", "in", baseIds));
        return queryDataSet(entity, select, qFilters.toArray(new QFilter[0]), null);
    }

    /**
     * 每个考勤项目字段一列合计：sum(case when attitemid = '401' then valuelong end) as attitem_401
     */
    public String sumAttItemSqlDB(Collection<String> attItemKeys) {
        List<String> sums = new ArrayList<>(attItemKeys.size());
        for (String key : attItemKeys) {
            // The digits of the key are inlined as a quoted literal and the key itself is the
            // column alias; no keys gives an empty string.
            sums.add("sum(case when attitemid = '" + AttReportService.attIdDel(key) + "' then valuelong end) as " + key);
        }
        return String.join(",", sums);
    }

    /**
     * 按 rowMeta 的字段生成合计行：合计数据集中有的字段取其值，其余为空
     */
    public Object[] convertSumRow(RowMeta rowMeta, DataSet sumDataSet) {
        Field[] fields = rowMeta.getFields();
        Object[] sumRow = new Object[fields.length];
        // An empty summary data set gives a row of nulls the width of rowMeta.
        if (!sumDataSet.hasNext()) {
            return sumRow;
        }
        Row row = sumDataSet.next();
        // Names are matched in lower case, so a summary column "ATTITEM_401" fills the rowMeta
        // field "attitem_401"; only the first summary row is read.
        Set<String> sumFields = new HashSet<>();
        for (Field field : sumDataSet.getRowMeta().getFields()) {
            sumFields.add(field.getName().toLowerCase());
        }
        for (int i = 0; i < fields.length; i++) {
            if (sumFields.contains(fields[i].getName().toLowerCase())) {
                sumRow[i] = row.get(fields[i].getName());
            }
        }
        return sumRow;
    }

    /**
     * 按人员和任职查询当前有效（今天在 startdate 至 enddate 之间）的服务年限信息，每个任职一行
     */
    public DataSet queryPerserlenInfoByEmployeeId(Set<Long> employeeIds, String props, Set<Long> assignmentIds) {
        // Today at midnight as a SQL date, so a record whose enddate is today is still included.
        Date today = java.sql.Date.valueOf(LocalDate.now());
        QFilter filter = new QFilter("employee", "in", employeeIds).and(new QFilter("assignment", "in", assignmentIds))
                .and(new QFilter("startdate", "<=", today)).and(new QFilter("enddate", ">=", today));
        return queryDataSet("hrpi_perserlen", props, new QFilter[]{filter}, null);
    }

    /**
     * 数据集中的人员id（employeeid）和任职id（assignment）
     */
    public Map<String, Set<Long>> getEmployeeAndAssignmentIds(DataSet dataSet) {
        Map<String, Set<Long>> result = new HashMap<>(4);
        String[] keys = {"employeeid", "assignment"};
        for (String key : keys) {
            result.put(key, new HashSet<>(16));
        }
        // Reads the data set to its end, so it cannot be iterated again afterwards.
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            for (String key : keys) {
                // A column missing from the row meta is skipped, and null or 0 ids are not
                // collected.
                Long id = dataSet.getRowMeta().getFieldIndex(key) < 0 ? null : row.getLong(key);
                if (id != null && id != 0L) {
                    result.get(key).add(id);
                }
            }
        }
        return result;
    }

    /**
     * 每行加上 fieldMap 的常量字段；有合计时合计行在最前。
     */
    public static DataSet localCommonSet(DataSet dataSet, DataSet sumDataSet, Map<String, String> fieldMap, boolean isSum) {
        // The union puts the summary rows before the detail rows; without isSum or a summary set
        // the detail set is used alone.
        DataSet result = isSum && sumDataSet != null ? sumDataSet.union(dataSet) : dataSet;
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            // Each entry adds a column named by its key and computed from the expression in its
            // value.
            result = result.addField(entry.getValue(), entry.getKey());
        }
        return result;
    }
}
