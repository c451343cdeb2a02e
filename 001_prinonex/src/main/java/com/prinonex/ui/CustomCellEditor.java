package com.prinonex.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * Edits cells with the given PopupSelectorField rather than a plain text field.
 */
public class CustomCellEditor extends DefaultCellEditor
{
  protected PopupSelectorField editor;
  protected boolean useAltValue;

  public CustomCellEditor(PopupSelectorField inEditor)
  {
    this(inEditor, false);
  }

  public CustomCellEditor(PopupSelectorField inEditor, boolean inUseAltValue)
  {
    // This text field only satisfies the DefaultCellEditor constructor; the component returned is
    // always editor.
    super(new InputTextField());

    editor = inEditor;
    useAltValue = inUseAltValue;
    setClickCountToStart(1); //This is usually 1 or 2.
  }

  @Override
  public Component getTableCellEditorComponent(JTable inTable,
                                               Object inValue,
                                               boolean inSelected,
                                               int inRow,
                                               int inColumn)
  {
    super.getTableCellEditorComponent(inTable, inValue, inSelected, inRow, inColumn);

    editor.applyValue(inValue);
    return editor;
  }

  @Override
  public Object getCellEditorValue()
  {
    // With useAltValue the result is getCurrentValue instead of the field's text.
    if (useAltValue)
    {
      return editor.getCurrentValue();
    }

    return editor.getText();
  }
}
