// Stand-in for the commercial JIDE pivot class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.pivot;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Saves and loads the layout of a pivot as XML (java.util.Properties, UTF-8): the grand totals and, per field by
 * name, its area, place in the area, subtotal type, summary type and the filter values (by their text).
 */
public final class PivotTablePersistenceUtils {

    private PivotTablePersistenceUtils() {
    }

    public static void save(final PivotTablePane pane, final OutputStream out) throws IOException {
        final PivotDataModel model = pane.model();
        final Properties p = new Properties();
        p.setProperty("grandTotalForRow", String.valueOf(model.isShowGrandTotalForRow()));
        p.setProperty("grandTotalForColumn", String.valueOf(model.isShowGrandTotalForColumn()));
        for (final PivotField f : model.getFields()) {
            final String k = "field." + f.getName() + ".";
            p.setProperty(k + "area", String.valueOf(f.area));
            p.setProperty(k + "index", String.valueOf(f.areaIndex));
            p.setProperty(k + "subtotal", String.valueOf(f.getSubtotalType()));
            p.setProperty(k + "summary", String.valueOf(f.summaryType));
            if (f.filterValues != null) {
                int i = 0;
                p.setProperty(k + "filtered", "true");
                for (final Object v : f.filterValues) {
                    p.setProperty(k + "filter." + i++, String.valueOf(v));
                }
            }
        }
        p.storeToXML(out, "pivot layout", "UTF-8");
    }

    public static void load(final PivotTablePane pane, final InputStream in) throws IOException {
        final PivotDataModel model = pane.model();
        final Properties p = new Properties();
        p.loadFromXML(in);
        model.setShowGrandTotalForRow(Boolean.parseBoolean(p.getProperty("grandTotalForRow")));
        model.setShowGrandTotalForColumn(Boolean.parseBoolean(p.getProperty("grandTotalForColumn")));
        for (final PivotField f : model.getFields()) {
            final String k = "field." + f.getName() + ".";
            if (p.getProperty(k + "area") == null) {
                continue;
            }
            f.area = Integer.parseInt(p.getProperty(k + "area"));
            f.areaIndex = Integer.parseInt(p.getProperty(k + "index"));
            f.setSubtotalType(Integer.parseInt(p.getProperty(k + "subtotal")));
            f.summaryType = Integer.parseInt(p.getProperty(k + "summary"));
            f.filterValues = null;
            if (Boolean.parseBoolean(p.getProperty(k + "filtered"))) {
                final Set<String> texts = new LinkedHashSet<String>();
                for (int i = 0; p.getProperty(k + "filter." + i) != null; i++) {
                    texts.add(p.getProperty(k + "filter." + i));
                }
                final Set<Object> values = new LinkedHashSet<Object>();
                for (int r = 0; r < model.getTableModel().getRowCount(); r++) {
                    final Object v = model.getTableModel().getValueAt(r, f.column);
                    if (texts.contains(String.valueOf(v))) {
                        values.add(v);
                    }
                }
                f.filterValues = values;
            }
        }
        model.calculate();
    }
}
