// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * Wraps a table model and shows the rows that pass its column value filters (set by AutoFilterTableHeader).
 */
public class FilterableTableModel extends RowMappingModel {
    private static final long serialVersionUID = 1L;

    public FilterableTableModel(final TableModel model) {
        super(model);
    }
}
