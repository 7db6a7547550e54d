package kd.wtc.wtbs.business.web.file;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * Pages of attendance files.
 */
public final class AttFileBusiness {

    private AttFileBusiness() {
    }

    /**
     * Opens the file's page read-only, in a new tab unless a show type is given; one page per
     * file under the calling page.
     */
    public static void showAttFileDetailForm(IFormView view, Object plugin, ShowType showType, Object attFileId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtp_attfilebase");
        parameter.setPkId(attFileId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(showType == null ? ShowType.MainNewTabPage : showType);
        parameter.setPageId(view.getPageId() + "-" + attFileId);
        parameter.setCustomParam("checkRightAppId", "wtp");
        view.showForm(parameter);
    }
}
