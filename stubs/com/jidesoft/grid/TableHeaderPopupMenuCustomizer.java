// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

/** Adds items to the pop-up menu of a table header (see TableHeaderPopupMenuInstaller). */
public interface TableHeaderPopupMenuCustomizer {

    void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn);
}
