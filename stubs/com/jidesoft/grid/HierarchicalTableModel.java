// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

/**
 * A table model whose rows may expand to show a child component (made by a HierarchicalTableComponentFactory).
 */
public interface HierarchicalTableModel {

    boolean hasChild(int row);

    boolean isHierarchical(int row);

    Object getChildValueAt(int row);

    boolean isExpandable(int row);
}
