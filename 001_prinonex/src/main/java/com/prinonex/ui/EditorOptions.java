package com.prinonex.ui;

import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Provides a text area to be used as the popup editor of a CellEditorPanel.
 */
public class EditorOptions extends JPanel implements CellEditorPanel.EditorHandler {
   protected JTextArea textArea;
   protected boolean htmlBreaks;

    public EditorOptions() {
        this(false);
    }

   public EditorOptions(boolean htmlBreaks) {
      this.htmlBreaks = htmlBreaks;
      initLayout();
   }

   private void initLayout() {
      textArea = new JTextArea();
      JScrollPane scrollPane = new JScrollPane(textArea);
      setLayout(new BorderLayout());
      add(scrollPane, BorderLayout.CENTER);
      setPreferredSize(new Dimension(300, 150));

   }


   public void attach(CellEditorPanel psf) {
   }

   /**
    * With htmlBreaks, stored "<BR>" markers are shown as line breaks; getValue converts them back.
    */
   public void onValueChanged(Object value) {
      if (htmlBreaks) {
         textArea.setText(Utils.replace(Utils.getString(value), "<BR>", "\n"));
      } else {
         textArea.setText(Utils.getString(value));
      }
      // Moves the caret to the start so long text opens scrolled to the top; failures are only
      // printed.
      try {
         textArea.setCaretPosition(0);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

    /**
     * Any newline typed by the user becomes "<BR>" when htmlBreaks is set.
     */
    public Object getValue() {
        if (htmlBreaks) {
            return Utils.replace(textArea.getText(), "\n", "<BR>");
        }
        return textArea.getText();
    }

    public boolean isValueValid() {
        return true;
    }

    public Component getComponent() {
        return this;
    }

   public JTextArea getTextArea() {
      return textArea;
   }
}
