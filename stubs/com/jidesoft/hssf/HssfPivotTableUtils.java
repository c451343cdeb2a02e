// Stand-in for the commercial JIDE hssf class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.hssf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.jidesoft.pivot.PivotTablePane;

/**
 * Writes a pivot table pane to an Excel workbook with POI: the column header rows (after the row field titles),
 * then each row's header values and data values. Data cells get the format the converter picks.
 */
public final class HssfPivotTableUtils {

    private HssfPivotTableUtils() {
    }

    public static boolean export(final PivotTablePane pane, final OutputStream out, final String sheetName,
            final HssfTableUtils.CellValueConverter converter) throws IOException {
        final JTable data = pane.getDataTable();
        final JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, data);
        final JTable rowHeader = (JTable) scroll.getRowHeader().getView();
        final JTable columnHeader = (JTable) scroll.getColumnHeader().getView();

        final HSSFWorkbook workbook = new HSSFWorkbook();
        final HSSFSheet sheet = workbook.createSheet(sheetName);
        final HSSFCellStyle headerStyle = workbook.createCellStyle();
        final HSSFFont bold = workbook.createFont();
        bold.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        headerStyle.setFont(bold);
        final Map<Integer, HSSFCellStyle> formats = new HashMap<Integer, HSSFCellStyle>();

        final int rh = rowHeader.getColumnCount();
        final int ch = columnHeader.getRowCount();
        for (int r = 0; r < ch; r++) {
            final HSSFRow row = sheet.createRow(r);
            if (r == ch - 1) {
                for (int k = 0; k < rh; k++) {
                    write(row.createCell((short) k), rowHeader.getColumnName(k), headerStyle);
                }
            }
            for (int c = 0; c < columnHeader.getColumnCount(); c++) {
                write(row.createCell((short) (rh + c)), columnHeader.getValueAt(r, c), headerStyle);
            }
        }
        for (int r = 0; r < data.getRowCount(); r++) {
            final HSSFRow row = sheet.createRow(ch + r);
            for (int k = 0; k < rh; k++) {
                write(row.createCell((short) k), rowHeader.getValueAt(r, k), headerStyle);
            }
            for (int c = 0; c < data.getColumnCount(); c++) {
                final Object value = data.getValueAt(r, c);
                final int format = converter.getDataFormat(data, value, r, c);
                HSSFCellStyle style = formats.get(format);
                if (style == null) {
                    style = workbook.createCellStyle();
                    style.setDataFormat((short) format);
                    formats.put(format, style);
                }
                write(row.createCell((short) (rh + c)), value, style);
            }
        }
        workbook.write(out);
        return true;
    }

    private static void write(final HSSFCell cell, final Object value, final HSSFCellStyle style) {
        cell.setCellStyle(style);
        if (value instanceof Number) {
            final double d = ((Number) value).doubleValue();
            if (!Double.isNaN(d)) {
                cell.setCellValue(d);
            }
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
        } else if (value instanceof Calendar) {
            cell.setCellValue((Calendar) value);
        } else if (value instanceof Boolean) {
            cell.setCellValue(((Boolean) value).booleanValue());
        } else if (value != null && value.toString().length() > 0) {
            cell.setCellValue(new HSSFRichTextString(value.toString()));
        }
    }
}
