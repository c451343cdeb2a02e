package com.prinonex.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Provides either a textfield or a password field.
 */
public class InputDialog extends ConfirmDialog {
   protected JTextField inputField;
   protected boolean numeric;
   protected String initialText;
   protected boolean upperCase;
   protected boolean password;

   public InputDialog(Component parent, String title, String question, boolean numeric) {
      this(parent, title, question, numeric, null);
   }

   public InputDialog(Component parent, String title, String question, boolean numeric,
                         String initialText) {
      this(parent, title, question, numeric, false, initialText);
   }

   public InputDialog(Component parent, String title, String question, boolean numeric,
                         boolean upperCase, String initialText) {
      this(parent, title, question, numeric, upperCase, false, initialText);
   }

   /**
    * Fields are stored after the superclass constructor, so createBody must run later than
    * construction for them to be set.
    */
   public InputDialog(Component parent, String title, String question, boolean numeric,
                         boolean upperCase, boolean password, String initialText) {
      super(parent, title, question, true);
      this.numeric = numeric;
      this.upperCase = upperCase;
      this.password = password;
      this.initialText = initialText;

   }

   @Override
   public Component createBody() {
      JPanel bottomPanel = new JPanel(new BorderLayout());
      // A password field ignores numeric, upper case and initial text settings.
      if (!password) {
         inputField = createTextField(initialText, numeric, upperCase);
      } else {
         inputField = new JPasswordField();
      }
      bottomPanel.add(inputField, BorderLayout.CENTER);
      return bottomPanel;
   }

   public static LabeledTextField createTextField(String initialText, boolean numeric) {
      return createTextField(initialText, numeric, false);
   }

    /**
     * Creates a textfield where the content is either numeric or, if requested, uppercase.
     */
   public static LabeledTextField createTextField(String initialText, boolean numeric, boolean upperCase) {
      Document doc = null;
      LabeledTextField tf = null;
      if (numeric) {
         tf = new LabeledTextField(new TextDocuments.NumericDocument(TextDocuments.NumericDocument.DECIMAL_MODE), 150);
      } else {
         tf = new LabeledTextField(150);
          if (upperCase) {
              tf.setDocument(new TextDocuments.UpperCaseDocument(-1));
          }
      }

      // Initial text is selected so typing replaces it.
      if (initialText != null) {
         tf.setText(initialText);
         tf.selectAll();
      }

      return tf;
   }


   /**
    * Returns the typed text only when confirmed, otherwise null.
    */
   @Override
   public Object getResult() {
      if (isConfirmed()) {
         return inputField.getText();
      }
      return null;
   }

}
