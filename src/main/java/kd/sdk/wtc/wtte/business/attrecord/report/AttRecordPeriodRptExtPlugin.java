package kd.sdk.wtc.wtte.business.attrecord.report;

/**
 * <p>考勤期间汇总查询报表扩展插件</p>
 */
public interface AttRecordPeriodRptExtPlugin extends AttRecordRptExtPlugin {
}
