// Stand-in for the platform: the view of an open page, as form plug-ins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.operate.OperationResult;

/** The page a plug-in works on: its controls, model, show parameter, cache and notifications. */
public interface IFormView {
    /** The control of that key, made on first use. */
    <T> T getControl(String key);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    /** Keeps the show parameter's current custom params for the page's lifetime. */
    void cacheFormShowParameter();

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    /** Runs the operation of that key and fires afterDoOperation. */
    OperationResult invokeOperation(String operateKey);

    String getPageId();

    IPageCache getPageCache();
}
