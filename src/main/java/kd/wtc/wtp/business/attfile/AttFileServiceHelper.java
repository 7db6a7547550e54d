/*
 * Holds one shared instance; getAuthEmpGroupType reads the employee-group business-field codes of
 * the attendance files within the orgs the current user may query in app "wtp", and returns them
 * distinct and sorted.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;

/**
 * Services of attendance files.
 */
public final class AttFileServiceHelper {

    private static final AttFileServiceHelper INSTANCE = new AttFileServiceHelper();

    private AttFileServiceHelper() {
    }

    public static AttFileServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The business-field codes of the employee groups that the files of the permitted
     * organisations use.
     */
    public List<String> getAuthEmpGroupType() {
        QFilter orgFilter = WTCBizDataPermissionServiceImpl.getInstance()
                .getAllPermOrgsWithOrgKey("wtp", "wtp_attfilebase", "org");
        // TreeSet drops duplicate codes and keeps them in ascending order; files without a code
        // are skipped, and no files gives an empty list.
        TreeSet<String> types = new TreeSet<>();
        for (DynamicObject file : new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray(
                "empgroup.bussinessfield", orgFilter == null ? new QFilter[0] : new QFilter[]{orgFilter})) {
            String type = file.getString("empgroup.bussinessfield");
            if (type != null) {
                types.add(type);
            }
        }
        return new ArrayList<>(types);
    }
}
