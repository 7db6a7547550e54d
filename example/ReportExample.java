// The README's example: the host's part only. It opens one report page with the named plug-ins and plays the steps.
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.ReportShowParameter;
import standin.Db;
import standin.ReportPage;

/**
 * Usage: DATA.sql FORMID FORMPLUGIN|- LISTPLUGIN STEP... (see README.md). Loads the data script,
 * opens the page, plays each step and prints what it shows, one line each, in the order of events.
 */
public final class ReportExample {
    /**
     * plugin tries these prefixes in order and takes the first that loads. The empty prefix comes
     * first, so a fully qualified name loads as given.
     */
    private static final String[] PACKAGES = {"", "kd.wtc.wtte.report.", "kd.wtc.wtte.report.attrecord.",
            "kd.wtc.wtte.report.accmt.", "kd.wtc.wtte.report.quota."};
    private final ReportPage page;
    /**
     * Counts of tips, errors and shown forms already printed. shown() advances each one, so an
     * entry is printed once only.
     */
    private int tips;
    private int errors;
    private int forms;
    /**
     * Created by the first col: step and handed to the page once as parameter "fieldList". Later
     * col: steps add to the same map.
     */
    private LinkedHashMap<String, Object> fieldList;

    private ReportExample(ReportPage page) {
        this.page = page;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: DATA.sql FORMID FORMPLUGIN|- LISTPLUGIN STEP...");
            System.exit(2);
        }
        Db.load(args[0]);
        // Db.load must run before the page is built. A form plugin of "-" passes null.
        ReportExample example = new ReportExample(new ReportPage(args[1], "-".equals(args[2]) ? null : plugin(args[2]), plugin(args[3])));
        example.page.open();
        System.out.println("open " + args[1] + " \"" + example.page.getFormShowParameter().getCaption() + "\"");
        // Printing after the open and after every step ties each tip, error or form to the step
        // that produced it.
        example.shown();
        for (int i = 4; i < args.length; i++) {
            example.step(args[i]);
            example.shown();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T plugin(String name) throws ReflectiveOperationException {
        for (String pkg : PACKAGES) {
            try {
                return (T) Class.forName(pkg + name).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private void step(String step) {
        // Strips a known prefix, then splits at the first '='. For example, "back:file=#3,#4"
        // gives ["file", "#3,#4"], while "click:2:view" has no '=' and gives a single element that
        // click ignores.
        String[] kv = step.replaceFirst("^(param|col|f7|back|click):", "").split("=", 2);
        if ("query".equals(step)) {
            query();
        } else if ("filtertext".equals(step)) {
            System.out.println("filter: " + page.filterText());
        } else if (step.startsWith("param:")) {
            page.param(kv[0], kv[1]);
        } else if (step.startsWith("col:")) {
            Map<String, Object> entry = new LinkedHashMap<>();
            // "col:key=a;hide" gives the entry {key=a, hide=""}. A pair without '=' maps to an
            // empty string.
            for (String pair : step.substring(4).split(";")) {
                String[] p = pair.split("=", 2);
                entry.put(p[0], p.length > 1 ? p[1] : "");
            }
            if (fieldList == null) {
                fieldList = new LinkedHashMap<>();
                page.param("fieldList", fieldList);
            }
            // Keys are the size before the put, so the entries are "0", "1" and so on, in step
            // order.
            fieldList.put(String.valueOf(fieldList.size()), entry);
        } else if (step.startsWith("f7:")) {
            BeforeF7SelectEvent e = page.f7(kv[0]);
            // Prints what the before-select handlers showed before the event itself.
            shown();
            ListShowParameter list = (ListShowParameter) e.getFormShowParameter();
            System.out.println("f7 " + kv[0] + ": cancel=" + e.isCancel() + " filters=" + e.getCustomQFilters()
                    + " listfilters=" + list.getListFilterParameter().getQFilters() + " params=" + text(list.getCustomParams())
                    + (list.getUseOrgId() == null ? "" : " useorg=" + list.getUseOrgId()));
        } else if (step.startsWith("back:")) {
            Object ids = value(kv[1]);
            // A single id is wrapped in a one-element list; "#3,#4" already yields a list.
            page.back(kv[0], ids instanceof List ? ids : List.of(ids));
        } else if (step.startsWith("click:")) {
            // The limit of 3 keeps any further colons inside the key: "click:2:a:b" gives row 2
            // and key "a:b".
            String[] p = step.split(":", 3);
            System.out.println("click row " + p[1] + " " + p[2]);
            page.click(Integer.parseInt(p[1]), p[2]);
        } else if (kv.length == 2) {
            page.setValue(kv[0], value(kv[1]));
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** #3 an id, #3,#4 several, 2026-03-01 a date, n:8.50 a decimal, else text. */
    private static Object value(String v) {
        // Checked before the single-id case. "#3,#4" gives [3, 4], and each part must start with
        // '#' because substring(1) drops its first character.
        if (v.startsWith("#") && v.contains(",")) {
            List<Long> ids = new ArrayList<>();
            for (String id : v.split(",")) {
                ids.add(Long.valueOf(id.substring(1)));
            }
            return ids;
        }
        if (v.startsWith("#")) {
            return Long.valueOf(v.substring(1));
        }
        // The regex checks only the shape. The parser is lenient by default, so out-of-range
        // months or days roll over instead of failing. The result is midnight in the default time
        // zone.
        if (v.matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(v);
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException(v, e);
            }
        }
        // "n:8.50" gives BigDecimal 8.50. Anything else, including "n:" text, stays a string or
        // throws NumberFormatException.
        return v.startsWith("n:") ? new BigDecimal(v.substring(2)) : v;
    }

    private void query() {
        boolean done = page.query();
        // Prints before the refusal check, so any tip or error explaining a refusal comes first.
        shown();
        if (!done) {
            System.out.println("query refused");
            return;
        }
        System.out.println("columns:");
        for (AbstractReportColumn c : page.getColumns()) {
            column(c, "  ");
        }
        System.out.println("rows: " + page.getRows().size());
        int i = 0;
        for (DynamicObject row : page.getRows()) {
            // Each row line starts with its index, for example "  0: ".
            StringJoiner line = new StringJoiner(", ", "  " + i++ + ": ", "");
            for (String field : row.getPropertyNames()) {
                line.add(field + "=" + text(row.get(field)));
            }
            System.out.println(line);
        }
        System.out.println("count: " + page.getDataCount());
    }

    private static void column(AbstractReportColumn c, String indent) {
        // Falls back to the field key when there is no caption. The caption is quoted only when it
        // differs from the key.
        String caption = c.getCaption() == null ? c.getFieldKey() : c.getCaption().getLocaleValue();
        StringBuilder s = new StringBuilder(indent).append(c.getFieldKey()).append(caption.equals(c.getFieldKey()) ? "" : " \"" + caption + "\"");
        if (c.isHide()) {
            s.append(" hide");
        }
        if (c instanceof ReportColumn) {
            ReportColumn r = (ReportColumn) c;
            // Scale appears only when non-zero, and format only when a user format is set.
            s.append(' ').append(r.getFieldType()).append(r.getScale() != 0 ? " scale=" + r.getScale() : "")
                    .append(r.isFreeze() ? " freeze" : "").append(r.isHyperlink() ? " hyperlink" : "")
                    .append(r.getUserFormat() == null ? "" : " format=" + r.getUserFormat().getDateFormat().getDateFormat());
        } else if (c instanceof ReportOperationColumn) {
            StringJoiner ops = new StringJoiner(", ", " operations=[", "]");
            for (OperationColItem o : ((ReportOperationColumn) c).getOperationColItems()) {
                ops.add(o.getOperationKey() + " \"" + o.getOperationName() + "\"");
            }
            s.append(ops);
        }
        System.out.println(s);
        // A group prints its own line first, then its children two spaces deeper, recursively.
        if (c instanceof ReportColumnGroup) {
            for (AbstractReportColumn child : ((ReportColumnGroup) c).getChildren()) {
                column(child, indent + "  ");
            }
        }
    }

    private static String text(Object v) {
        // Renders values so the output stays stable. Maps render recursively as {k=v, ...}. A
        // midnight date is cut to "2026-03-01". A DynamicObject shows its primary key. A
        // BigDecimal of 8.50 gives "8.5" and 100 gives "100", since toPlainString avoids "1E+2".
        // null gives "null".
        if (v instanceof Map) {
            StringJoiner map = new StringJoiner(", ", "{", "}");
            ((Map<?, ?>) v).forEach((k, e) -> map.add(k + "=" + text(e)));
            return map.toString();
        }
        if (v instanceof Date) {
            String t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
            return t.endsWith(" 00:00:00") ? t.substring(0, 10) : t;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v);
    }

    /** Prints the tips, errors and forms shown since the last call. */
    private void shown() {
        // Each loop resumes at the count left by the previous call, so only entries added since
        // then are printed.
        for (; tips < page.getTips().size(); tips++) {
            System.out.println("tip: " + page.getTips().get(tips));
        }
        for (; errors < page.getErrors().size(); errors++) {
            System.out.println("error: " + page.getErrors().get(errors));
        }
        for (; forms < page.getShownForms().size(); forms++) {
            FormShowParameter f = page.getShownForms().get(forms);
            StringBuilder s = new StringBuilder("form ").append(f.getFormId());
            if (f instanceof BillShowParameter) {
                s.append(" pk=").append(((BillShowParameter) f).getPkId());
            }
            if (f instanceof ListShowParameter) {
                s.append(" list of ").append(((ListShowParameter) f).getBillFormId());
            }
            // Caption and page id are omitted when null.
            s.append(f.getCaption() == null ? "" : " caption=" + f.getCaption()).append(f.getPageId() == null ? "" : " page=" + f.getPageId())
                    .append(" show=").append(f.getOpenStyle().getShowType()).append(" params=").append(text(f.getCustomParams()));
            // The filter prints only for report forms that carry a query param, one name=value
            // pair per filter item.
            if (f instanceof ReportShowParameter && ((ReportShowParameter) f).getQueryParam() != null) {
                StringJoiner filter = new StringJoiner(", ", " filter={", "}");
                for (FilterItemInfo item : ((ReportShowParameter) f).getQueryParam().getFilter().getFilterItems()) {
                    filter.add(item.getPropName() + "=" + text(item.getValue()));
                }
                s.append(filter);
            }
            System.out.println(s);
        }
    }
}
