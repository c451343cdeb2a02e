/*
 * Gives JIDE pivot tables their cell styles from a ReportTheme. Data cells take the plain,
 * group-total or report-total font and background, depending on whether their row or column is a
 * subtotal or a grand total. Row and column header cells both take the table header font and
 * background. A single CellStyle object is overwritten and returned on every call, so a returned
 * style reflects only the latest request. applyTheme must run before any style is requested,
 * because the style methods dereference the theme.
 */
package com.prinonex.reporter.table;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.pivot.DataTableModel;
import com.jidesoft.pivot.HeaderTableModel;
import com.jidesoft.pivot.PivotCellStyleProvider;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDFont;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class TableCellStyleProvider implements PivotCellStyleProvider {
    private ReportTheme theme;
    private CellStyle cellStyle;
    /**
     * Pads data cells by 1 px at the top and bottom and 4 px at the left and right.
     */
    private Border cellBorder = new EmptyBorder(1, 4, 1, 4);

    public TableCellStyleProvider() {
        cellStyle = new CellStyle();
    }

    public void applyTheme(ReportDetails reportDetails, ReportTheme reportTheme) {
        // Only the theme is kept, and each later style call reads it.
        this.theme = reportTheme;
    }

    @Override
    public CellStyle getDataTableCellStyleAt(DataTableModel dataTableModel, HeaderTableModel rowHeaderModel, HeaderTableModel columnHeaderModel, int rowIndex, int columnIndex) {
        SMDFont font = theme.getFont();
        Color color = theme.getBackground();
        // Subtotals are checked first, so a cell on a subtotal row that also lies in a grand-total
        // column gets the group-total font and background.
        if (rowHeaderModel.isSubtotalRowOrColumn(rowIndex) || columnHeaderModel.isSubtotalRowOrColumn(columnIndex)) {
            font = theme.getGroupTotalFont();
            color = theme.getGroupTotalBackground();
        } else if (rowHeaderModel.isGrandTotalRowOrColumn(rowIndex) || columnHeaderModel.isGrandTotalRowOrColumn(columnIndex)) {
            font = theme.getReportTotalFont();
            color = theme.getReportTotalBackground();
        }

        cellStyle.setBackground(color);
        cellStyle.setFont(font.createJavaFont());
        cellStyle.setForeground(font.getForeground());
        // The icon is reset on every call because the shared style may still hold an icon set by
        // an earlier request.
        cellStyle.setIcon(CellStyle.EMPTY_ICON);
        cellStyle.setBorder(cellBorder);

        return cellStyle;
    }

    @Override
    public CellStyle getColumnHeaderCellStyleAt(HeaderTableModel model, int rowIndex, int columnIndex) {
        return styleHeaderCell(model, rowIndex, columnIndex);
    }

    @Override
    public CellStyle getRowHeaderCellStyleAt(HeaderTableModel model, int rowIndex, int columnIndex) {
        return styleHeaderCell(model, rowIndex, columnIndex);
    }

    private CellStyle styleHeaderCell(HeaderTableModel model, int rowIndex, int columnIndex) {
        SMDFont font = theme.getTableHeaderFont();
        Color color = theme.getTableHeaderBackground();
        cellStyle.setBackground(color);
        cellStyle.setFont(font.createJavaFont());
        cellStyle.setForeground(font.getForeground());
        // Header cells clear the border that data cells set. The icon is not set here, so the
        // shared style keeps whatever icon an earlier call left in it.
        cellStyle.setBorder(null);
        return cellStyle;
    }
}
