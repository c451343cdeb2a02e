/*
 * Gives one set of selection calls for either a plain JList or a CheckBoxList, choosing by the
 * list's runtime type at each call. For a CheckBoxList the checked-index and index-array methods
 * go to its check-box selection; otherwise they go to the ordinary JList selection.
 */
package com.prinonex.ui;

import com.jidesoft.swing.CheckBoxList;

import javax.swing.JList;

public class ListSelectionHelper
{
  private JList list;

  public ListSelectionHelper(JList inList)
  {
    list = inList;
  }

  // encapsulates the instance of check box list.
  public boolean isMultiSelection()
  {
    return list instanceof CheckBoxList;
  }

  // encapsulates the method getSelectedIndex() instance of getCheckBoxListSelectedIndex();
  public int getCheckedIndex()
  {
    if (isMultiSelection())
    {
      return ((CheckBoxList) list).getCheckBoxListSelectedIndex();
    }

    return list.getSelectedIndex();
  }

  public boolean isEmptySelection()
  {
    // -1 means no item is checked, or none is selected for a plain list.
    return getCheckedIndex() == -1;
  }

  public int[] getSelectedIndices()
  {
    if (isMultiSelection())
    {
      return ((CheckBoxList) list).getCheckBoxListSelectedIndices();
    }

    return list.getSelectedIndices();
  }

  // encapsulates the method setSelectedIndex() instance of setCheckBoxListSelectedIndex();
  public void setCheckedIndex(int inIndex)
  {
    if (isMultiSelection())
    {
      ((CheckBoxList) list).setCheckBoxListSelectedIndex(inIndex);
    }
    else
    {
      list.setSelectedIndex(inIndex);
    }
  }

  public void setSelectedIndices(int[] inIndices)
  {
    if (isMultiSelection())
    {
      ((CheckBoxList) list).setCheckBoxListSelectedIndices(inIndices);
    }
    else
    {
      list.setSelectedIndices(inIndices);
    }
  }

  // encapsulates the method setSelectedIndex() for both JList and CheckBoxList
  public void selectIndex(int inIndex)
  {
    // Unlike setCheckedIndex, this uses the row selection even on a CheckBoxList, not its
    // check-box selection.
    if (isMultiSelection())
    {
      ((CheckBoxList) list).setSelectedIndex(inIndex);
    }
    else
    {
      list.setSelectedIndex(inIndex);
    }
  }
}
