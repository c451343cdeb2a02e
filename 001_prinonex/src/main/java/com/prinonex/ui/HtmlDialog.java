/*
 * Opens a window that shows HTML as read-only text, with one close button that hides the window.
 * The constructor sets the title, icon and layout, then places and sizes the frame.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * A window that shows read-only HTML text with a close button.
 */
public class HtmlDialog extends JFrame {
  private String htmlText;

  public HtmlDialog(Component parent, String title, String sHtmlText) {

    // The OK flag is not passed on by the four-argument constructor.
    this(parent, title, sHtmlText, true);
  }

  public HtmlDialog(Component parent, String title, String sHtmlText, boolean bOKEnabled) {
    setTitle(title);
    htmlText = sHtmlText;

    // The icon path is looked up from the common resource strings, and IconLoader loads it from
    // that bundle.
    String smdIcon = SMDResourceBundle.getInstance().getCommonString("SMDIconPath");
    setIconImage(IconLoader.loadBundleIcon(SMDResourceBundle.getInstance(), smdIcon).getImage());
    buildLayout();
    setLocationRelativeTo(parent);
    // pack sizes the frame to the preferred size of the layout built above, so it runs after
    // buildLayout.
    pack();
  }

  private void buildLayout() {
    PaintedPanel pane = new PaintedPanel();
    PaintedPanel editor = new PaintedPanel(new BorderLayout(0, 0));
    JTextPane htmlPane = new JTextPane();
    htmlPane.setEditable(false);
    // The content type must be set before setText, or the markup would be shown as plain text.
    htmlPane.setContentType("text/html");
    htmlPane.setText(htmlText);
    // Moving the caret to 0 keeps the view scrolled to the top of the text.
    htmlPane.setCaretPosition(0);
    editor.add(BorderLayout.CENTER, new JScrollPane(htmlPane));
    ButtonBar buttons = new ButtonBar(new ButtonBar.ButtonBarListener() {

          // Close only hides the frame and does not dispose it, so it can be shown again.
          public void onOk() {
            HtmlDialog.this.setVisible(false);
          }

          // The No and Cancel callbacks do nothing here.
          public void onNo() {
          }

          public void onCancel () {
          }
        }, true,
          SMDResourceBundle.getInstance().getCommonString("close.label"),
          false, SMDResourceBundle.getInstance().getCommonString("cancel.label"));
    // Makes Enter trigger the close button.
    getRootPane().setDefaultButton(buttons.getOkButton());
    pane.add(editor, BorderLayout.CENTER);
    pane.add(buttons, BorderLayout.SOUTH);
    getContentPane().add(pane);

  }

  public static void main(String args[]) {
    MessageDialog message = new MessageDialog(new JFrame(), "title", "test message");
    message.setVisible(true);
  }
}
