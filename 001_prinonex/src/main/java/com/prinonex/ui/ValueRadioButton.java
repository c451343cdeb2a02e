/*
 * Maps a radio button's selected state to a list of string values.
 */
package com.prinonex.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;

public class ValueRadioButton extends JRadioButton implements ValueHolder {

  private List<String> values;

  public ValueRadioButton(String label, List<String> values) {
    super(label);
    this.values = values;
    // A null or empty list is replaced by the default pair TRUE and FALSE.
    if (values == null || values.size() < 1) {
      this.values = new ArrayList<String>();
      this.values.add("TRUE");
      this.values.add("FALSE");
    }
  }

  /**
   * Returns the first value when selected and the second when not. With a one-item list such as
   * ["Y"], an unselected button gives null.
   */
  public Object getValue() {
    if (isSelected()) {
      return values.get(0);
    }
    if (values.size() < 2) { // no second value supplied
      return null;
    }
    return values.get(1);
  }

  public void setValue(Object value) {
    // Only a value equal to the first entry selects the button; any other value, null included,
    // deselects it.
    if (((values.get(0))).equals(value)) {
      setSelected(true);
    } else {
      setSelected(false);
    }
  }



}
