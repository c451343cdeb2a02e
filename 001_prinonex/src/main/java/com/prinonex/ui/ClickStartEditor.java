package com.prinonex.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * Edits cells with the given CellEditorPanel rather than a plain text field.
 */
public class ClickStartEditor extends DefaultCellEditor
{
  protected CellEditorPanel editor;
  protected boolean useAltValue;

  public ClickStartEditor(CellEditorPanel inEditor)
  {
    this(inEditor, false);
  }

  public ClickStartEditor(CellEditorPanel inEditor, boolean inUseAltValue)
  {
    // This text field only satisfies the DefaultCellEditor constructor; the component returned is
    // always editor.
    super(new LabeledTextField());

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
