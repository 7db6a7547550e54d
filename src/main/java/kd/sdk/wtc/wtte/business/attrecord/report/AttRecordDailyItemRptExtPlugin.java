package kd.sdk.wtc.wtte.business.attrecord.report;

/**
 * <p>考勤记录-明细项目报表扩展插件</p>
 */
public interface AttRecordDailyItemRptExtPlugin extends AttRecordRptExtPlugin {
}
