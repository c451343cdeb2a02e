package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * A JCheckBox that implements the ValueHolder interface with a list of values
 * associated with this check box. If checked, returns the first value, if not
 * checked, returns the second one, or null if there is none. If the list is
 * null or empty, it defaults to TRUE / FALSE values.
 */
public class CheckBoxField extends JCheckBox implements ValueHolder {

  private static final long serialVersionUID = -5754607863781640834L;
  /**
   * The first value is returned when checked.
   */
  private List<String> values;
  // The second value is returned when 'unchecked'

  public CheckBoxField(String label, List<String> values) {
    super(label);

    // Only a null or empty list is replaced; a one-element list is kept, and unchecked then yields
    // null.
    if (values == null || values.size() < 1) {
      this.values = new ArrayList<String>();
      this.values.add("TRUE");
      this.values.add("FALSE");
    } else {
      this.values = values;
    }

  }

  /**
   * This constructor uses the TRUE / FALSE default values.
   */
  public CheckBoxField(String label, Color bg) {
    super(SMDResourceBundle.getInstance().getLabel(label));
    this.values = Arrays.asList("TRUE", "FALSE");
    setBackground(bg);
  }

  /**
   * Also uses the TRUE / FALSE default values.
   */
  public CheckBoxField(String label) {
    super(SMDResourceBundle.getInstance().getLabel(label));
    this.values = Arrays.asList("TRUE", "FALSE");
  }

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
    // Any value other than the first, including null, clears the box.
    if (((values.get(0))).equals(value)) {
      setSelected(true);
    } else {
      setSelected(false);
    }
  }
}
