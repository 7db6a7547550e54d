package kd.sdk.wtc.wtte.business.attrecord.report;

/**
 * <p>考勤明细日查询报表扩展插件</p>
 */
public interface AttRecordDailyRptExtPlugin extends AttRecordRptExtPlugin {
}
