package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * Queries of attendance files (wtp_attfilebase, one row per file version).
 */
public final class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    private final HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("wtp_attfilebase");

    private AttFileQueryServiceImpl() {
    }

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryAttFileByIds(String properties, Collection<Long> ids) {
        return Arrays.asList(fileHelper.queryOriginalArray(properties, new QFilter[]{new QFilter("id", "in", ids)}));
    }

    /**
     * The file versions meeting the param's conditions, with the usual properties; with the
     * permission check, only files of the organisations the user may see.
     */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getBoId() != null) {
            filters.add(new QFilter("boid", "=", param.getBoId()));
        }
        if (param.getBeCurrent() != null) {
            filters.add(new QFilter("iscurrentversion", "=", param.getBeCurrent()));
        }
        if (WTCCollections.isNotEmpty(param.getUsableStatus())) {
            filters.add(new QFilter("usablestatus", "in", param.getUsableStatus()));
        }
        if (WTCCollections.isNotEmpty(param.getAttStatus())) {
            filters.add(new QFilter("attstatus", "in", param.getAttStatus()));
        }
        if (Boolean.TRUE.equals(param.getAuthCheck())) {
            QFilter orgFilter = WTCBizDataPermissionServiceImpl.getInstance()
                    .getAllPermOrgsWithOrgKey("wtp", "wtp_attfilebase", "org");
            if (orgFilter != null) {
                filters.add(orgFilter);
            }
        }
        return Arrays.asList(fileHelper.queryOriginalArray(AttFileQueryParam.usuallyProperties,
                filters.toArray(new QFilter[0])));
    }

    /**
     * Limits a file lookup to the files of the organisations the user may see for that app and
     * entity; nothing when all organisations are permitted.
     */
    public void setFileF7OrgPerm(ListShowParameter showParameter, String entityNumber, String appId) {
        QFilter orgFilter = WTCBizDataPermissionServiceImpl.getInstance()
                .getAllPermOrgsWithOrgKey(appId, entityNumber, "org");
        if (orgFilter != null) {
            showParameter.getListFilterParameter().getQFilters().add(orgFilter);
        }
    }
}
