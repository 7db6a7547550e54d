/*
 * Data access of the quota carry-down records (wtp_qtcarryrecord): what a quota line carried on,
 * settled or let lapse, with the quota value details behind those amounts.
 */
package kd.wtc.wtp.business.cumulate.trading;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QTCarryRecordDBService {
    public static final HRBaseServiceHelper QTCARRYRECORDSERVICE = new HRBaseServiceHelper("wtp_qtcarryrecord");

    private QTCarryRecordDBService() {
    }
}
