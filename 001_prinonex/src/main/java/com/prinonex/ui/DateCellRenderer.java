package com.prinonex.ui;

import com.prinonex.common.Utils;
import com.prinonex.ui.calendar.DateField;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for dates. Each cell is drawn with a <code>DateField</code>,
 * so the cells look like the {@link CellEditorPanel} components used
 * elsewhere.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {
	private DateField dateField;
	private Color selectionColor = UIManager.getColor("Table.selectionBackground");

	/**
	 * Creates a new date cell renderer with the specified date format.
	 * 
	 * @param format
	 *            the date format to use for the displayed entry
	 */
	public DateCellRenderer(DateFormat format) {
		// One DateField is reused for every cell. This works because a renderer only paints the
		// component and keeps no state between cells.
		dateField = new DateField(null, format);
		dateField.setOpaque(true);
		dateField.setEnabledState(true, true, true);
	}

	/**
	 * All table entries are rendered with a date field. This keeps the
	 * rendering consistent with the other date fields.
	 * 
	 * @param table
	 *            {@inheritDoc}
	 * @param value
	 *            {@inheritDoc}
	 * @param isSelected
	 *            {@inheritDoc}
	 * @param hasFocus
	 *            {@inheritDoc}
	 * @param row
	 *            {@inheritDoc}
	 * @param column
	 *            {@inheritDoc}
	 * @return the configured date field to be used as the cell renderer
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The super call is kept for its side effects on this renderer, though the returned
		// component is the date field.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);

		// The value is shown as its Utils.getString text and is not reformatted with the date
		// format.
		dateField.setDisplayText(Utils.getString(value));
		if (isSelected) {
			// The selection color is read from the look and feel once, when the renderer is
			// created.
			dateField.setBackground(selectionColor);
		} else {
			dateField.setBackground(Color.white);
		}
		return dateField;
	}

}
