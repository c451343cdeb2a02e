package com.prinonex.reporter.table;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

/**
 * Parts of the hierarchical table report (type 34), whose rows open child reports inside the
 * parent table.
 */
public class HierarchicalTableView {

	private HierarchicalTableView() {
	}

	/**
	 * The scroll pane of a child table shown inside a parent row: it does not scroll vertically
	 * but asks for the full height of its table, so the parent row grows with it.
	 */
	@SuppressWarnings("serial")
	public static class ChildScrollPane extends JScrollPane {
		private final JTable table;

		public ChildScrollPane(JTable table) {
			super(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.table = table;
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			int height = table.getPreferredSize().height + getInsets().top + getInsets().bottom;
			if (table.getTableHeader() != null)
				height += table.getTableHeader().getPreferredSize().height;
			if (getHorizontalScrollBar().isVisible())
				height += getHorizontalScrollBar().getPreferredSize().height;
			return new Dimension(size.width, height);
		}
	}
}
