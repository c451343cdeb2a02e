// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/** A titled group of adjacent columns, shown by NestedTableHeader above their own headers. */
public class TableColumnGroup {
    final String text;
    final List<TableColumn> columns = new ArrayList<TableColumn>();

    public TableColumnGroup(final String text) {
        this.text = text;
    }

    public void add(final TableColumn column) {
        this.columns.add(column);
    }
}
