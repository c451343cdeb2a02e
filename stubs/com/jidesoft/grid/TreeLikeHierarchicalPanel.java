// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Holder of a HierarchicalTable child component, indented and lined like a tree branch.
 */
public class TreeLikeHierarchicalPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    public TreeLikeHierarchicalPanel() {
        super(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, HierarchicalTable.MARGIN, 0, 0),
                BorderFactory.createMatteBorder(0, 1, 1, 0, UIManager.getColor("Table.gridColor"))));
    }
}
