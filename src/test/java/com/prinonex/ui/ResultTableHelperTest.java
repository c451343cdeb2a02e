package com.prinonex.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class ResultTableHelperTest {

    private static final Object TOTAL = new StringBuilder("total");

    private DefaultTableModel model() {
        return new DefaultTableModel(new Object[][] {
            { "b", 2 }, { "a", 10 }, { "c", 1 } }, new Object[] { "name", "n" });
    }

    @Test
    public void sortsAndMapsRowsBack() {
        ResultTableHelper sorter = new ResultTableHelper(model());
        sorter.setSortColumn(1, false);

        // numbers compare as numbers: 10, 2, 1
        assertEquals(10, sorter.getValueAt(0, 1));
        assertEquals("c", sorter.getValueAt(2, 0));
        assertEquals(1, sorter.toModelRow(0));
        assertEquals(1, sorter.toViewRow(0));
        assertEquals(1, sorter.getColumnSortState(1));
        assertEquals(-1, sorter.getColumnSortState(0));

        sorter.clearSort();
        assertEquals("b", sorter.getValueAt(0, 0));
    }

    @Test
    public void pinnedRowsFollowTheSortedRowsAndChangesAreResorted() {
        DefaultTableModel m = model();
        m.insertRow(0, new Object[] { TOTAL, 13 });
        ResultTableHelper sorter = new ResultTableHelper(m, StringBuilder.class);
        assertEquals(TOTAL, sorter.getValueAt(0, 0)); // unsorted: the model's order
        sorter.setSortColumn(1, true);

        assertEquals("c", sorter.getValueAt(0, 0));
        assertEquals("a", sorter.getValueAt(2, 0));
        assertEquals(TOTAL, sorter.getValueAt(3, 0));

        m.addRow(new Object[] { "d", 0 });
        assertEquals(5, sorter.getRowCount());
        assertEquals("d", sorter.getValueAt(0, 0));
        assertEquals(4, sorter.getModelRow(0));
    }

    @Test
    public void fewerColumnsDropASortByARemovedColumn() {
        DefaultTableModel m = model();
        ResultTableHelper sorter = new ResultTableHelper(m);
        sorter.setSortColumn(1, true);

        m.setColumnCount(1);
        assertEquals("b", sorter.getValueAt(0, 0)); // unsorted again: the model's order
    }
}
