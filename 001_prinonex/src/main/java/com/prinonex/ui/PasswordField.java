package com.prinonex.ui;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.text.Document;

/**
 * Password field exposing its content as a string value.
 */
public class PasswordField extends JPasswordField implements ValueHolder {

  public PasswordField() {
    super();
  }

  public PasswordField(JLabel fieldName) {
    super();
    setName(fieldName.getText());
  }

  /**
   * Text already in the given document shows up in getPasswordText.
   */
  public PasswordField(Document doc) {
    super();
    setDocument(doc);
  }

  public PasswordField(int width) {
    super();
    setPreferredSize(new Dimension(width, (int) getPreferredSize().getHeight()));
  }

  public PasswordField(Document doc, int width) {
    super();
    setDocument(doc);
    setPreferredSize(new Dimension(width, (int) getPreferredSize().getHeight()));
  }

  // returns the password as a string, or null if there is none
  public String getPasswordText() {
    char[] ch = this.getPassword();
    if (ch == null) {
      return null;
    } else {
      // Makes a String copy of the password characters.
      return new String(ch);
    }
  }

  public Object getValue() {
    return getPasswordText();
  }

  public void setValue(Object value) {
    // Null clears the field.
    setText((value == null) ? null : value.toString());
  }
}
