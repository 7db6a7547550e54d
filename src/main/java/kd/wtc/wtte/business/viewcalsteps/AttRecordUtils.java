package kd.wtc.wtte.business.viewcalsteps;

import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * Checks of the report filters; a failed check shows its tip on the page and answers false.
 */
public final class AttRecordUtils {

    private AttRecordUtils() {
    }

    /**
     * The organisation is required.
     */
    public static boolean checkOrg(DynamicObject org, IFormView view) {
        return org != null || tip(view, ResManager.loadKDString("请选择组织。", "AttRecordUtils_0", "wtc-wtte-business"));
    }

    /**
     * At least one organisation is required.
     */
    public static boolean checkOrg(DynamicObjectCollection orgs, IFormView view) {
        return WTCCollections.isNotEmpty(orgs)
                || tip(view, ResManager.loadKDString("请选择组织。", "AttRecordUtils_0", "wtc-wtte-business"));
    }

    /**
     * Both dates or neither, and the begin date not after the end date.
     */
    public static boolean checkOwnDate(Date beginDate, Date endDate, IFormView view) {
        if ((beginDate == null) != (endDate == null)) {
            return tip(view, ResManager.loadKDString("“归属日期”的开始日期和结束日期需同时填写。", "AttRecordUtils_1",
                    "wtc-wtte-business"));
        }
        return beginDate == null || !beginDate.after(endDate) || tip(view, dateOrderTip());
    }

    /**
     * Checks the order of the two dates on the page's model once both are filled; when the begin
     * date is after the end date, the field just changed is cleared.
     */
    public static boolean checkOwnDate(String beginDateKey, String endDateKey, IFormView view, String changedKey) {
        IDataModel model = view.getModel();
        Date beginDate = (Date) model.getValue(beginDateKey);
        Date endDate = (Date) model.getValue(endDateKey);
        if (beginDate != null && endDate != null && beginDate.after(endDate)) {
            model.setValue(changedKey, null);
            return tip(view, dateOrderTip());
        }
        return true;
    }

    public static void clearViewKey(Collection<String> keys, IDataModel model) {
        for (String key : keys) {
            model.setValue(key, null);
        }
    }

    private static String dateOrderTip() {
        return ResManager.loadKDString("“归属日期”的开始日期不能晚于结束日期。", "AttRecordUtils_2", "wtc-wtte-business");
    }

    private static boolean tip(IFormView view, String message) {
        view.showTipNotification(message);
        return false;
    }
}
