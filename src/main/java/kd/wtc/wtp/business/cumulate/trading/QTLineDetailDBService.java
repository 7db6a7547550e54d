/*
 * Data access of the quota lines (wtp_qtlinedetail): one line per attendance file, quota type
 * and period, with its amounts and the quota value details behind them.
 */
package kd.wtc.wtp.business.cumulate.trading;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QTLineDetailDBService {
    public static final HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtp_qtlinedetail");

    private QTLineDetailDBService() {
    }
}
