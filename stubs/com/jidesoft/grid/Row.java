// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

/** One row of a tree table: its cell values and its parent row. */
public interface Row {

    Object getValueAt(int column);

    Class<?> getCellClassAt(int column);

    void setParent(Expandable parent);
}
