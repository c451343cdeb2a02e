/*
 * Renders a FileEntry cell as its name with its icon, padded by three pixels on each side; any
 * other value falls back to default rendering.
 */
package com.prinonex.reporter.filebrowser;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This cell renderer displays an icon and file name for the given file.
 */
public class FileNameCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (value instanceof FileEntry) {
			FileEntry entry = (FileEntry) value;
			// The superclass configures and returns itself, a JLabel, with the name as text, so
			// the cast below holds.
			Component originalComponent = super.getTableCellRendererComponent(table, entry.getName(), isSelected,
					hasFocus, row, column);
			JLabel label = (JLabel) originalComponent;
			// If setting the icon fails, the error is printed and the cell still shows the name.
			try {
				label.setIcon(entry.getIcon());
			} catch (Exception e) {
				e.printStackTrace();
			}
			label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

			return label;
		} else {
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

	}

}
