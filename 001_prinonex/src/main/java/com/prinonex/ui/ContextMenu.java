/*
 * Builds a popup menu from an array of labels and reports a click on an item to the subclass as
 * that item's text. Callers open the menu under a component with showAt.
 */
package com.prinonex.ui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class ContextMenu {
  private JPopupMenu popupMenu;

  protected ContextMenu(String[] menuItems) {
    buildMenu(menuItems);
  }

  private void buildMenu(String[] menuItems) {
    popupMenu = new JPopupMenu();
    // A null array gives an empty menu and no error.
    for (int i = 0; menuItems != null && i < menuItems.length; i++) {
      JMenuItem item = new JMenuItem(menuItems[i]);
      popupMenu.add(item);
      item.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          // Only the item's text is passed on, so two items with the same label look the same to
          // onItemSelected.
          JMenuItem item = (JMenuItem) e.getSource();
          String label = item.getText();
          ContextMenu.this.onItemSelected(label);
        }
      });
    }
  }

  public void showAt(JComponent component) {

    Rectangle r1 = component.getBounds();
    // Places the popup at the component's left edge, directly below its bottom: x is 0 and y is
    // the component's height.
    popupMenu.show(component, 0, r1.height);
  }

  public abstract void onItemSelected(String label);
}
