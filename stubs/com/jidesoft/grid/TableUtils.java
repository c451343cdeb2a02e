// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class TableUtils {

    private TableUtils() {
    }

    /**
     * The order and widths of the shown columns, by model column name: "name,width;name,width;..." with the
     * names URL-encoded.
     */
    public static String getTablePreferenceByName(final JTable table) {
        final StringBuilder sb = new StringBuilder();
        final TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            final TableColumn c = cm.getColumn(i);
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(encode(table.getModel().getColumnName(c.getModelIndex()))).append(',').append(c.getWidth());
        }
        return sb.toString();
    }

    /** Moves and sizes the columns named in a preference made by getTablePreferenceByName; others keep their place after them. */
    public static void setTablePreferenceByName(final JTable table, final String preference) {
        if (preference == null || preference.length() == 0) {
            return;
        }
        final TableColumnModel cm = table.getColumnModel();
        int position = 0;
        for (final String entry : preference.split(";")) {
            final int comma = entry.lastIndexOf(',');
            if (comma < 0) {
                continue;
            }
            final String name = decode(entry.substring(0, comma));
            final int width = Integer.parseInt(entry.substring(comma + 1).trim());
            for (int i = position; i < cm.getColumnCount(); i++) {
                final TableColumn c = cm.getColumn(i);
                if (name.equals(table.getModel().getColumnName(c.getModelIndex()))) {
                    cm.moveColumn(i, position);
                    c.setPreferredWidth(width);
                    c.setWidth(width);
                    position++;
                    break;
                }
            }
        }
    }

    private static String encode(final String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(final String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
