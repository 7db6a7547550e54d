/*
 * View helpers of the quota summary report: column layout, the attendance file page, and the
 * permission limits of the filter lookups, all scoped to the quota lines (wtp_qtlinedetail).
 */
package kd.wtc.wtte.business.utils;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;

public final class QTViewHelper {
    private static final String ENTITY = "wtp_qtlinedetail";

    private QTViewHelper() {
    }

    /**
     * Freezes the file and quota type columns and hides the amounts that the form plug-in's
     * processRowData merges into other columns; seq is the column's index in columns.
     */
    public static void setColumnFreezeAndHide(ReportColumn rColumn, List<AbstractReportColumn> columns, int seq) {
        switch (rColumn.getFieldKey()) {
            case "attfilebo":
            case "attfilebo.textname":
            case "qtname":
                rColumn.setFreeze(true);
                break;
            case "invalidvalue":
            case "canbeodinvlidvalue":
            case "settlementvalue":
                rColumn.setHide(true);
                break;
            default:
                return;
        }
        columns.set(seq, rColumn);
    }

    /**
     * Opens the page of the attendance file with that id; nothing when no such file exists.
     */
    public static void genShowAttFilePage(AbstractReportFormPlugin plugin, long attFileVid, IFormView view) {
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance()
                .queryAttFileByIds(AttFileQueryParam.usuallyProperties, Collections.singletonList(attFileVid));
        if (WTCCollections.isNotEmpty(attFiles)) {
            AttFileBusiness.showAttFileDetailForm(view, plugin, null, attFiles.get(0).getLong("id"));
        }
    }

    /**
     * Limits a lookup to the values of propKey on the quota lines of the permitted orgs; null
     * when all orgs are permitted.
     */
    public static QFilter getF7ViewAuthQFilter(String propKey) {
        return AttReportComUtil.getF7ViewAuthQFilter(ENTITY, propKey);
    }

    /**
     * Scopes the attendance file lookup's org tree to the orgs permitted on the quota lines.
     */
    public static void setAuthAttFileTree(ListShowParameter listShowParameter) {
        listShowParameter.setCustomParam("orgAppId", "wtte");
        listShowParameter.setCustomParam("orgEntityId", ENTITY);
        AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, ENTITY, "wtte");
        listShowParameter.setCustomParam("orgField", "attfileid.affiliateadminorg");
    }
}
