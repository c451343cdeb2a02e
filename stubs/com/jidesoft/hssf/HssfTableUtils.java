// Stand-in for the commercial JIDE hssf class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.hssf;

import java.util.Date;

import javax.swing.JTable;

/** Excel (POI HSSF) export helpers for tables: how cell values are formatted. */
public final class HssfTableUtils {

    private HssfTableUtils() {
    }

    /** Picks the Excel format of an exported cell. */
    public interface CellValueConverter {
        /** A built-in Excel data format index (0 General, 1 "0", 2 "0.00", 14 "m/d/yy", 15 "d-mmm-yy", ...). */
        int getDataFormat(JTable table, Object value, int rowIndex, int columnIndex);
    }

    /** Whole numbers as "0", dates as "m/d/yy", everything else General. */
    public static class DefaultCellValueConverter implements CellValueConverter {

        public int getDataFormat(final JTable table, final Object value, final int rowIndex, final int columnIndex) {
            if (value instanceof Date) {
                return 14;
            }
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                return 1;
            }
            return 0;
        }
    }
}
