// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import javax.swing.JPanel;

/**
 * A pane of editable bean properties. The project only names the type (UserPreferencesDialog.createPropertyPane
 * returns null and adds the result to a panel), so no content is built here.
 */
public class PropertyPane extends JPanel {
    private static final long serialVersionUID = 1L;
}
