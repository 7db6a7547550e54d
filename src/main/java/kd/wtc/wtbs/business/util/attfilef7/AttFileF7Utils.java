package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * Attendance file lookups.
 */
public final class AttFileF7Utils {

    private AttFileF7Utils() {
    }

    /**
     * Writes the files picked in a lookup (their ids) into the multi-select field; a lookup closed
     * without a pick changes nothing.
     */
    public static void dealCallbackSetSelectRows(IDataModel model, Object returnData, String fieldKey) {
        if (!(returnData instanceof Collection)) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (Object id : (Collection<?>) returnData) {
            ids.add(Long.valueOf(id.toString()));
        }
        model.setValue(fieldKey, new DynamicObjectCollection(
                AttFileQueryServiceImpl.getInstance().queryAttFileByIds(AttFileQueryParam.usuallyProperties, ids)));
    }
}
