// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import javax.swing.CellEditor;

/** Makes the cell editor registered for a type (see CellEditorManager). */
public interface CellEditorFactory {

    CellEditor create();
}
