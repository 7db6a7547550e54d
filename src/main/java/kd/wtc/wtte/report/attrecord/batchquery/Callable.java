/*
 * Task contract for a batch query. It also provides a shared helper that joins a base and a detail
 * data set on attmain and keeps the base column whenever names clash.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;

/**
 *  <p>考勤记录基础类Callable</p>
 */
public interface Callable<V> {

    V call();

    /**
     * 多单据分页查询join两张表
     * @param dataSetBase  基础信息单据dataSet
     * @param dataSetDetail  明细信息单据dataSet
     * @return 按attmain关联后的dataSet
     */
    default DataSet joinDataSet(DataSet dataSetBase,DataSet dataSetDetail){
        JoinDataSet join = dataSetBase.join(dataSetDetail);
        join.on("attmain", "attmain");
        // Removing the left names from the right list keeps a single attmain and lets base values
        // win for other shared aliases, for example attperiod.
        List<String> leftList =new ArrayList<>(Arrays.asList(this.getRowMetaStr(dataSetBase).split(",")));
        List<String> rightList =new ArrayList<>(Arrays.asList(this.getRowMetaStr(dataSetDetail).split(",")));
        rightList.removeAll(leftList);
        join.select(leftList.toArray(new String[0]),rightList.toArray(new String[0]));
        return join.finish();
    }
    /**
     * 获取Rowmeta
     * @param dataSet 数据集
     * @return 以逗号分隔的字段名
     */
    default String getRowMetaStr(DataSet dataSet){
       // Relies on the RowMeta text form "RowMeta[a, b]" and turns it into "a,b".
       return dataSet.getRowMeta().toString().replace("RowMeta[","")
               .replace("]","").replace(" ","");
    }
}
