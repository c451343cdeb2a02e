package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.Document;

/** Text field holding a value, with a check that it is not empty. */
public class LabeledTextField extends JTextField implements ValueHolder {

  private static final long serialVersionUID = 1888899419922404770L;

  public LabeledTextField() {
    // Default preferred width of 150 pixels.
    this(150);
  }

  public LabeledTextField(JLabel fieldName) {
    this();
    setName(fieldName.getText());
  }

  public LabeledTextField(Document doc) {
    this();
    setDocument(doc);
  }

  public LabeledTextField(int width) {
    // Keeps the height the look and feel computes and fixes only the width.
    setPreferredSize(new Dimension(width, (int) getPreferredSize().getHeight()));
  }

  public LabeledTextField(int width, int height) {
    setPreferredSize(new Dimension(width, height));
  }

  /**
   * The width is set after the document, so the height reflects the field with that document.
   */
  public LabeledTextField(Document doc, int width) {
    setDocument(doc);
    setPreferredSize(new Dimension(width, (int) getPreferredSize().getHeight()));
  }

  @Override
  public void setText(String str) {
    // Moves the caret to the start so long text shows from its beginning rather than its end.
    super.setText(str);
    //reset cursor to first position
    setCaretPosition(0);
  }

  @Override
  public void setEditable(boolean editable) {
    super.setEditable(editable);
    if (!editable) {
      setBackground(SMDResourceBundle.getInstance().getColor("InactiveBackground"));
    } else {
      setBackground(Color.white);
    }
  }

  public Object getValue() {
    return getText();
  }

  public void setValue(Object value) {
    setText((value == null) ? null : value.toString());
  }

  /**
   * The message includes the field name, set from the label by the JLabel constructor.
   */
  public boolean checkNotEmpty() {
    return IconLoader.validateField(getParent(), this, SMDResourceBundle.getInstance()
        .getCommonString("SMDTextField.emptyField.msg", getName()));
  }

}
