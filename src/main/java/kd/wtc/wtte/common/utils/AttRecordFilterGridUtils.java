package kd.wtc.wtte.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.archive.ArchiveKeys;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

/**
 * The filter panel of the attendance reports: the common filter grid and the archive combo.
 */
public final class AttRecordFilterGridUtils {

    /**
     * Key of the archive combo; its value is the archive key to query, empty for the current data.
     */
    private static final String ARCHIVE_COMBO_KEY = "kd.wtc.wtte.report.attArchiveComboKey";

    private static final String FILTER_GRID_WIDTH = "100%";

    private AttRecordFilterGridUtils() {
    }

    /**
     * The archive key chosen in the query's filter, or null for the current data.
     */
    public static String getAttArchiveKey(ReportQueryParam queryParam) {
        return queryParam.getFilter().getString(ARCHIVE_COMBO_KEY);
    }

    /**
     * Fills the combo with the archives that hold the entity's table (the route's archives).
     */
    public static void createReportFilterComboControl(IFormView view, String comboKey, String routeKey,
            String entityNumber) {
        List<ComboItem> items = new ArrayList<>();
        for (String archiveKey : ArchiveKeys.of(entityNumber)) {
            items.add(new ComboItem(new LocaleString(archiveKey), archiveKey));
        }
        ComboEdit combo = view.getControl(comboKey);
        combo.setComboItems(items);
    }

    /**
     * Sets up the common filter: the query entity whose fields it offers and the scheme it keeps
     * the user's conditions under.
     */
    public static void initFilterCondition(String entityNumber, FilterGrid filterGrid, String schemeKey) {
        filterGrid.setEntityNumber(entityNumber);
        filterGrid.setSchemeKey(schemeKey);
    }

    /**
     * Fits the filter panel to the page's width.
     */
    public static void formatFilterGrid(FilterGrid filterGrid, String formId) {
        filterGrid.setWidth(FILTER_GRID_WIDTH);
    }
}
