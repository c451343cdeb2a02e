/*
 * Shows a confirm dialog whose body is a single combo box filled from a list, optionally editable
 * and preselected. The constructors only store these options, and the combo box is built in
 * createBody, so setValue and getResult need createBody to have run first.
 */
package com.prinonex.ui;

import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Panel to display list in a combo selection box
 */
public class ComboBoxPanel<E> extends ConfirmDialog{
  protected JComboBox     comboBox;
  protected List<E>  items;
  protected boolean       editable;
  protected Object        selectedItem;
  
  public ComboBoxPanel(final Component parent, final String title, final String label, final List<E> items) {
    this(parent, title, label, items, false);
  }

  public ComboBoxPanel(final Component parent, final String title, final String label, final List<E> items, final boolean editable) {
    this(parent, title, label, items, editable, null);
  }

  public ComboBoxPanel(final Component parent, final String title, final String label, final List<E> items, final boolean editable, final Object selectedItem) {
    super(parent, title, label, true);
    this.items = items;
    this.editable = editable;
    this.selectedItem = selectedItem;
  }

  @Override
  public Component createBody() {
    final JPanel panel = new JPanel(new BorderLayout());
    // The model gets an array taken from items at this moment, so later changes to the list do not
    // show in the box.
    comboBox = new JComboBox(new DefaultComboBoxModel(items.toArray()));
    comboBox.setPreferredSize(new Dimension(200,20));
    // When editable, typed text can become the selected item, so the result may be a value not in
    // items.
    comboBox.setEditable(editable);
    if (!Utils.checkNullEmpty(selectedItem)) {
      comboBox.setSelectedItem(selectedItem);
    }
    panel.add(comboBox, BorderLayout.CENTER);
    return panel;
  }

  /**
   * Return the selected item, or null if cancel was pressed
   * @see ConfirmDialog#getResult()
   */
  @Override
  public Object getResult() {
    // On cancel the result is null, whatever the box shows.
    if (confirmed) {
      return comboBox.getSelectedItem();
    }
    return null;
  }
  
  public void setValue(final Object value) {
    comboBox.setSelectedItem(value);
  }

}
