package kd.sdk.wtc.wtte.business.attrecord.report;

/**
 * <p>考勤记录-汇总项目报表扩展插件</p>
 */
public interface AttRecordPeriodItemRptExtPlugin extends AttRecordRptExtPlugin {
}
