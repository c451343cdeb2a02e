package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Row of up to five buttons that forwards OK, Cancel and No presses to a ButtonBarListener;
 * subclasses override onHelp to react to the help button.
 */
public class ButtonBar extends JPanel implements ActionListener {
  private JButton                 okButton;
  private JButton                 cancelButton;
  private JButton                 noButton;
  private JButton                 extraButton;
  private JButton                 helpButton;

  private JPanel                  buttonPanel;
  private ButtonBar.ButtonBarListener listener;

  /**
   * Whether to show the OK Button
   * Whether to show the Cancel Button
   * 
   */
  public ButtonBar(final ButtonBar.ButtonBarListener listener, final boolean showOkButton, final String okButtonText, final boolean showCancelButton, final String cancelButtonText) {
    // Delegates with no No button; the empty label would hide it anyway.
    this(listener, showOkButton, okButtonText, showCancelButton, cancelButtonText, false, "");
  }
  
  public ButtonBar(final ButtonBar.ButtonBarListener listener, final boolean showOkButton, final String okButtonText, final boolean showCancelButton, final String cancelButtonText,
      final boolean showNoButton, final String noButtonText) {
    this(listener, showOkButton, okButtonText, showCancelButton, cancelButtonText, showNoButton, noButtonText, false, null);
  }

  public ButtonBar(final ButtonBar.ButtonBarListener listener, final boolean showOkButton, final String okButtonText, final boolean showCancelButton, final String cancelButtonText,
      final boolean showNoButton, final String noButtonText,
      final boolean showExtraButton, final String extraButtonText) {
    // A null help label means no help button is created.
    this(listener, null, showOkButton, okButtonText, showCancelButton, cancelButtonText, showNoButton, noButtonText, showExtraButton, extraButtonText);
  }

  public ButtonBar(final ButtonBar.ButtonBarListener listener, final String helpButtonText, final boolean showOkButton, final String okButtonText, 
      final boolean showCancelButton, final String cancelButtonText,
      final boolean showNoButton, final String noButtonText,
      final boolean showExtraButton, final String extraButtonText) {
    this.listener = listener;
    // A button is hidden by passing null for its label, so each show flag turns its text into null
    // when false.
    createButtons(helpButtonText, showOkButton?okButtonText:null, showCancelButton?cancelButtonText:null, showNoButton?noButtonText:null, showExtraButton?extraButtonText:null);
  }
  
  /**
   * Buttons are added in the order OK, Cancel, No, Help, Extra; a null or empty label leaves that
   * button out and, except OK, leaves its field null.
   */
  public void createButtons(final String helpButtonText, final String okButtonText, final String cancelButtonText, final String noButtonText, final String extraButtonText) {
    buttonPanel = new JPanel();
    // One row of five equal cells with a 5 pixel gap, so at most five buttons fit side by side.
    buttonPanel.setLayout(new GridLayout(1,5,5,0));
    add(buttonPanel);

    // The OK button is always constructed, even when not shown, so getOkButton and setOkText never
    // see null.
    okButton = new JButton(okButtonText);
    if (!Utils.checkNullEmpty(okButtonText)) {
      buttonPanel.add(okButton);
      okButton.addActionListener(this);
      // The mnemonic is the first letter of the label, so two buttons starting with the same
      // letter share one mnemonic.
      okButton.setMnemonic(okButtonText.charAt(0));
    }
    if (!Utils.checkNullEmpty(cancelButtonText)) {
      cancelButton = new JButton(cancelButtonText); //$NON-NLS-1$
      buttonPanel.add(cancelButton);
      cancelButton.addActionListener(this);
      // Escape anywhere in the focused window acts like pressing Cancel; without a Cancel button
      // Escape does nothing here.
      cancelButton.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), WHEN_IN_FOCUSED_WINDOW);
      cancelButton.setMnemonic(cancelButtonText.charAt(0));
    }
    if (!Utils.checkNullEmpty(noButtonText)) {
      noButton = new JButton(noButtonText);
      buttonPanel.add(noButton);
      noButton.addActionListener(this);
      noButton.setMnemonic(noButtonText.charAt(0));
    }
    if (!Utils.checkNullEmpty(helpButtonText)) {
      helpButton = new JButton(helpButtonText);
      buttonPanel.add(helpButton);
      helpButton.addActionListener(this);
      helpButton.setMnemonic(helpButtonText.charAt(0));
    }
    if (!Utils.checkNullEmpty(extraButtonText)) {
      // The extra button gets no action listener; callers attach their own through getExtraButton.
      extraButton = new JButton(extraButtonText);
      buttonPanel.add(extraButton);
      extraButton.setMnemonic(extraButtonText.charAt(0));
    }
  }

  public ButtonBar(final ButtonBar.ButtonBarListener listener) {
    // Default panel with only localized OK and Cancel buttons.
    this(listener, true, SMDResourceBundle.getInstance().getCommonString("ok.label"), true, SMDResourceBundle.getInstance().getCommonString("cancel.label")); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  public JButton getOkButton() {
    return okButton;
  }
  
  public JButton getCancelButton() {
    return cancelButton;
  }
  
  public JButton getHelpButton() {
    return helpButton;
  }

  public JButton getNoButton() {
    return noButton;
  }

  /** The OK slot's button, the one a dialog makes its default. */
  public JButton getDefaultButton() {
    return okButton;
  }

  public JButton getPrimaryButton() {
    return okButton;
  }

  /** The Cancel slot's button, labelled Close by the dialogs that use it. */
  public JButton getCloseButton() {
    return cancelButton;
  }

  /** Acts as a press of Cancel (used when the window is closed). */
  public void close(final ActionEvent event) {
    onCancel(event);
  }

  /**
   * Called by OK button press, default calls listener.onOk
   * @see ButtonBarListener#onOk()
   */
  public void onOk(final ActionEvent event) {
    if (listener != null) {
      listener.onOk();
    }
  }

  /**
   * Called by Cancel button press, default calls listener.onCancel
   * @see ButtonBarListener#onCancel()
   */
  public void onCancel(final ActionEvent event) {
    if (listener != null) {
      listener.onCancel();
    }
  }
  
  /**
   * Called by No button press, default calls listener.onNo
   * @see ButtonBarListener#onNo()
   */
  public void onNo(final ActionEvent event) {
    if (listener != null) {
      listener.onNo();
    }
  }


  /**
   * Called by help button press, default does nothing (Override to Implement)
   */
  public void onHelp(final ActionEvent event) {
  }

  /**
   * ActionListener support, calls the appropriate method based on event source
   * @see #onOk(ActionEvent)
   * @see #onCancel(ActionEvent)
   * @see #onNo(ActionEvent)
   * @see #onHelp(ActionEvent)
   */
  @Override
  public void actionPerformed(final ActionEvent event) {
    // Dispatch compares by identity; fields of buttons not created are null and never match an
    // event source, and the extra button never reaches this method.
    if (event.getSource() == okButton) {
      onOk(event);
    } else if (event.getSource() == cancelButton) {
      onCancel(event);
    } else if (event.getSource() == noButton) {
      onNo(event);
    } else if (event.getSource() == helpButton) {
      onHelp(event);
    }
  }

  public void setOkText(final String text) {
    okButton.setText(text);
  }

  public void setCancelText(final String text) {
    // Throws NullPointerException when the panel was built without a Cancel button.
    cancelButton.setText(text);
  }
  
  /**
   * Return the extra optional button , or null if not included
   */
  public JButton getExtraButton() {
    return extraButton;
  }

  /**
   * Only the panels, OK and Cancel buttons are recolored; No, Help and Extra keep their own
   * background.
   */
  public void applyColor(final Color color) {
    super.setBackground(color);
    buttonPanel.setBackground(color);
    if (okButton != null) {
      okButton.setBackground(color);
    }
    if(cancelButton != null) {
      cancelButton.setBackground(color);
    }
  }
  
  //==========================
  //Button Listener
  //==========================
  public interface ButtonBarListener {
    void onOk();
    void onCancel();
    default void onNo() {
    }
  }

}
