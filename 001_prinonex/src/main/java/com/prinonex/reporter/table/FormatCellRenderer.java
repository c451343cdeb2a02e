package com.prinonex.reporter.table;

import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMask;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDFont;
import com.prinonex.common.TotalValue;
import com.prinonex.reporter.dialogs.ReportUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Draws the cells of a table report in the report theme: values through the column's format
 * masks, odd and even rows in their colors, group and report total rows in the total fonts and
 * colors. The row header variant shows the line number (total rows get none).
 */
@SuppressWarnings("serial")
public class FormatCellRenderer extends DefaultTableCellRenderer {
	private final TableReportView2 view;
	private final TableModel model;
	private final JTable rowHeaderTable;
	private final boolean rowHeader;
	private ReportTheme theme;
	private List<List<FormatMask>> formatMasks;

	public FormatCellRenderer(TableReportView2 view, TableModel model, JTable rowHeaderTable, boolean rowHeader) {
		this.view = view;
		this.model = model;
		this.rowHeaderTable = rowHeaderTable;
		this.rowHeader = rowHeader;
	}

	/** Takes the theme of the report and the format masks by model column. */
	public void configure(ReportDetails details, List<List<FormatMask>> formatMasks) throws DataFormatException {
		this.theme = ReportUtils.getReportTheme(details);
		this.formatMasks = formatMasks;
	}

	public Component getComponent() {
		return this;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		Object first = model.getRowCount() > row ? model.getValueAt(row, 0) : null;
		TotalValue total = first instanceof TotalValue ? (TotalValue) first : null;
		if (rowHeader) {
			setHorizontalAlignment(SwingConstants.RIGHT);
			setText(total == null ? String.valueOf(row + 1) : "");
		} else {
			Object raw = value instanceof TotalValue ? ((TotalValue) value).getValue() : value;
			int modelColumn = table.convertColumnIndexToModel(column);
			List<FormatMask> masks = formatMasks == null || modelColumn >= formatMasks.size() ? null : formatMasks.get(modelColumn);
			setText(raw == null ? "" : view.formatCell(column, raw, masks));
			setHorizontalAlignment(raw instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
		}
		if (theme == null || isSelected)
			return this;
		SMDFont font = theme.getFont();
		Color background = row % 2 == 0 ? theme.getOddRowColor() : theme.getEvenRowColor();
		if (total != null && total.getType() == TotalValue.GROUP) {
			font = theme.getGroupTotalFont();
			background = theme.getGroupTotalBackground();
		} else if (total != null && total.getType() == TotalValue.REPORT) {
			font = theme.getReportTotalFont();
			background = theme.getReportTotalBackground();
		}
		if (font != null) {
			setFont(font.createJavaFont());
			if (font.getForeground() != null)
				setForeground(font.getForeground());
		}
		if (background != null)
			setBackground(background);
		return this;
	}
}
