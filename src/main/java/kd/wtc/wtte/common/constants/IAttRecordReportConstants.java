package kd.wtc.wtte.common.constants;

/**
 * Constants shared by the attendance record reports; the reports implement it.
 */
public interface IAttRecordReportConstants {
}
