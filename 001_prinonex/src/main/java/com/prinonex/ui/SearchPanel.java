/*
 * Combines a search field and a button, and passes the typed text to a SearchListener. Every edit
 * reports the trimmed text through textChanged. Pressing Enter or clicking the button calls find,
 * and shows a not-found message when find returns false.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchPanel extends JPanel {

  private static final long serialVersionUID = 2339004985681432217L;
  protected SearchListener listener;
  protected LabeledTextField searchField;
  protected JButton searchButton;
  public SearchPanel() {
    super(new BorderLayout());
    buildUi();
  }

  public void reset() {
    // If the field held text, clearing it fires removeUpdate, so the listener also gets
    // textChanged.
    searchField.setText(null);
  }

  private void buildUi() {
    searchField = new LabeledTextField(new TextDocuments.LimitedDocument(100));

    searchField.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            performSearch();
          }

        });
    searchField.getDocument().addDocumentListener(new DocumentListener() {

      public void insertUpdate(DocumentEvent e) {
        onTextChanged();
      }

      public void removeUpdate(DocumentEvent e) {
        onTextChanged();
      }

      // Attribute-only changes do not change the text, so they are ignored.
      public void changedUpdate(DocumentEvent e) {
      }

    });

    searchButton = new JButton(SMDResourceBundle.getInstance().getCommonString("search.label"));
    searchButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            performSearch();
          }
        });
    // The mnemonic is the first character of the label, so that label must not be empty.
    searchButton.setMnemonic(SMDResourceBundle.getInstance().getCommonString("search.label")
        .charAt(0));

    // Fixes the preferred size at 250 by 21 pixels; the field takes the center and the button sits
    // to its right.
    setPreferredSize(new Dimension(250, 21));
    add(searchField, BorderLayout.CENTER);
    add(searchButton, BorderLayout.EAST);
  }


  private void onTextChanged(){
    if (listener!=null){
      listener.textChanged(Utils.getString(searchField.getText()).trim());
    }
  }

  /**
   * Does nothing when no listener is set or the text is blank. For example, "  abc " is trimmed
   * and passed to find as "abc", while "   " is skipped.
   */
  private void performSearch() {
    if (listener != null && searchField.getText() != null
        && searchField.getText().trim().length() != 0) {

      if (!listener.find(searchField.getText().trim())){
        // show not found message
        IconLoader.showMessage(this, SMDResourceBundle.getInstance().getCommonString(
            "SearchPanel.NotFound.msg"));
      }
    }
  }

  public void search() {
    performSearch();
  }

  public void setSearchListener(SearchListener listener) {
    this.listener = listener;
  }

  public interface SearchListener {
    boolean find(String text);

    void textChanged(String text);
  }
}
