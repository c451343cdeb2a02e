// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

/** Base of a tree-table row that has child rows; subclasses supply the values and the children. */
public abstract class AbstractExpandableRow implements Row, Expandable {
    private Expandable parent;

    public void setParent(final Expandable parent) {
        this.parent = parent;
    }
}
