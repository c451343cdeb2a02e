/*
 * A labeled entry field stacked above a scrollable list of choices, each of which can drive the
 * other. Picking a list item copies its text into the field, and pressing Enter in the field
 * selects the first item whose text starts with the typed text, ignoring case. Children are placed
 * by hand in doLayout under a null layout manager, and the three size methods report the same
 * vertical stack. The entry can be read back as text or as an integer, with -1 when it does not
 * parse.
 */
package com.prinonex.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LabeledComboBox extends JPanel implements ListSelectionListener, ActionListener
{
  private JList list;
  private JScrollPane scrollPane;
  private LabeledTextField textField;
  private JLabel label;

  public LabeledComboBox(String[] inList, String inTitle)
  {
    this(inList, inTitle, false, false);
  }

  public LabeledComboBox(String[] inList, String inTitle, boolean inNotEditable, boolean inIntegersOnly)
  {
    setLayout(null);

    label = new JLabel(inTitle, SwingConstants.LEFT);
    add(label);

    // With inNotEditable set, the field gets a NumericDocument whose first argument is 1 or 2
    // depending on inIntegersOnly; otherwise it is a plain field.
    if (inNotEditable)
    {
      if (inIntegersOnly)
      {
        textField = new LabeledTextField(new TextDocuments.NumericDocument(1, 100));
      }
      else
      {
        textField = new LabeledTextField(new TextDocuments.NumericDocument(2, 100));
      }
    }
    else
    {
      textField = new LabeledTextField();
    }
    // The box listens to both its own field and its own list; these two registrations link them in
    // both directions.
    textField.addActionListener(this);
    add(textField);

    list = new JList(inList);
    list.setVisibleRowCount(4);
    list.addListSelectionListener(this);
    scrollPane = new JScrollPane(list);
    add(scrollPane);
  }

  public void setSelectedText(String inValue)
  {
    // Selecting fires valueChanged, which may set the text first. The explicit setText afterwards
    // makes the field show inValue even when the list lacks it.
    list.setSelectedValue(inValue, true);
    textField.setText(inValue);
  }

  public void setSelectedNumber(int inValue)
  {
    setSelectedText("" + inValue);
  }

  @Override
  public Dimension getMaximumSize()
  {
    Insets insets = getInsets();
    Dimension lablDim = label.getMaximumSize();
    Dimension textDim = textField.getMaximumSize();
    Dimension sp1Dim = scrollPane.getMaximumSize();

    // Width is the widest child and height the sum of all three, matching the stack doLayout
    // builds, with the insets added around it.
    int width = Math.max(Math.max(lablDim.width, textDim.width), sp1Dim.width);
    int height = lablDim.height + textDim.height + sp1Dim.height;

    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  @Override
  public Dimension getMinimumSize()
  {
    Insets insets = getInsets();
    Dimension lablDim = label.getMinimumSize();
    Dimension textDim = textField.getMinimumSize();
    Dimension sp1Dim = scrollPane.getMinimumSize();

    int width = Math.max(Math.max(lablDim.width, textDim.width), sp1Dim.width);
    int height = lablDim.height + textDim.height + sp1Dim.height;

    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  @Override
  public Dimension getPreferredSize()
  {
    Insets insets = getInsets();
    Dimension lablDim = label.getPreferredSize();
    Dimension textDim = textField.getPreferredSize();
    Dimension sp1Dim = scrollPane.getPreferredSize();

    int width = Math.max(Math.max(lablDim.width, textDim.width), sp1Dim.width);
    int height = lablDim.height + textDim.height + sp1Dim.height;

    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  public String getSelectedText()
  {
    return textField.getText();
  }

  public int getSelectedNumber()
  {
    try
    {
      // "42" gives 42 and "4x" gives -1, so a stored -1 cannot be told apart from unparsable text.
      return Integer.parseInt(getSelectedText());
    }
    catch (NumberFormatException e)
    {
      return -1;
    }
  }

  /**
   * Invoked when the user types their change into the text field.
   *
   * @param inActionEvent the details of the action.
   */
  public void actionPerformed(ActionEvent inActionEvent)
  {
    // Search for the item in the list.
    ListModel model = list.getModel();
    // Example: with items "Arial" and "Arch", typing "AR" selects "Arial" and scrolls to it, and
    // valueChanged then replaces the typed text with "Arial". With no match, selection and text
    // stay as they were.
    String aText = textField.getText().toLowerCase();

    for (int i=0; i<model.getSize(); i++)
    {
      // The cast holds because the constructor builds the list from a String array.
      String aValue = (String)model.getElementAt(i);
      if (aValue.toLowerCase().startsWith(aText))
      {
        list.setSelectedValue(aValue, true);
        break;
      }
    }
  }

  public void addListSelectionListener(ListSelectionListener inListSelectionListener)
  {
    // Outside listeners see list selection events, including those caused by Enter matches and
    // setSelectedText.
    list.addListSelectionListener(inListSelectionListener);
  }

  @Override
  public void doLayout()
  {
    // The label and field take their preferred heights at full inner width, and the scroll pane
    // takes the space below them.
    Insets insets = getInsets();
    Dimension size = getSize();
    int x = insets.left;
    int y = insets.top;
    int width = size.width - insets.left - insets.right;
    int height = size.height - insets.top - insets.bottom;

    Dimension lablDim = label.getPreferredSize();
    label.setBounds(x, y, width, lablDim.height);
    y += lablDim.height;

    Dimension textDim = textField.getPreferredSize();
    textField.setBounds(x, y, width, textDim.height);
    y += textDim.height;

    scrollPane.setBounds(x, y, width, height - y);
  }

  /**
   * Called when the list component has changed its selection.
   *
   * @param inListSelectionEvent describes the details of the selection.
   */
  public void valueChanged(ListSelectionEvent inListSelectionEvent)
  {
    Object selectedValue = list.getSelectedValue();
    // The value is null when the selection is cleared; the typed text is then kept.
    if (selectedValue != null)
    {
      textField.setText(selectedValue.toString());
    }
  }
}
