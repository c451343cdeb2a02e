package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;

/**
 * Custom Dialog with OK and Cancel buttons that validates a editable value. This 
 * value may be provided to the dialog as a parameter and changed by the user, or 
 * may be provided in subclasses. The validator is used to validate the value before 
 * the dialog is closed.
 */
public abstract class AbstractConfigDialog<V> extends JDialog {
  
  protected ButtonBar           buttonPanel;
  protected EntryValidator<V> validator;
  protected V           value;
  protected V           previousValue;
  protected Component             parent;
  protected boolean               hasNoButton;
  protected String                noButtonText;
  protected boolean               confirmed;
  
  public AbstractConfigDialog(final Component parent, final String title) {
    this(parent, title, false, null);
  }
  
  public AbstractConfigDialog(final Component parent, final String title, final boolean showNoButton, final String noButtonText) {
    // Modal on the frame that holds parent.
    super(IconLoader.getParentFrame(parent), true);
    this.parent = parent;
    hasNoButton = showNoButton;
    this.noButtonText = noButtonText;
    setTitle(title);
    setLocationRelativeTo(parent);
    buildLayout();
  }
  
  /**
   * Set the current value that is being edited and will be validated
   */
  public void setValue(final V value) {
    this.value = value;
  }
  
  /**
   * Build the components and button panel and setup the layout
   */
  private void buildLayout() {
    Component content = createContent();
    buttonPanel = createButtonPanel();
    if (buttonPanel != null) {
      // Enter presses OK anywhere in the dialog; the OK button is never null here.
      getRootPane().setDefaultButton(buttonPanel.getOkButton());
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }
    // A null createButtonPanel result gives a dialog with no buttons.
    getContentPane().add(content, BorderLayout.CENTER);
  }
  
  /**
   * Return the main panel that contains the editable component, this component
   * is added to the center position of the dialog
   */
  protected abstract Component createContent();
  
  /**
   * Assign the validator that will be used to validate the edited value in onOk before closing the dialog
   * @param validator the validor to use
   */
  public void setValidator(final EntryValidator<V> validator) {
    this.validator = validator;
  }
  
  /**
   * Create the button panel for ok and cancel
   * Override to change "ok.label", "cancel.label" or alignment
   */
  protected ButtonBar createButtonPanel() {
    return new ButtonBar(new ButtonBar.ButtonBarListener() {

      @Override
      public void onOk() {
        AbstractConfigDialog.this.onOk();
      }

      @Override
      public void onCancel() {
        AbstractConfigDialog.this.onCancel();
      }

      @Override
      public void onNo() {
        AbstractConfigDialog.this.onNo();
      }
    }, true, SMDResourceBundle.getInstance().getCommonString("ok.label"), true, SMDResourceBundle.getInstance().getCommonString("cancel.label"), hasNoButton, noButtonText);
  }
  
  /**
   * Called by the OK button. Validates the input value with
   * the EntryValidator if one exists. Hides the dialog if valid.
   */
  protected void onOk() {
    // Reset first so a failed validation leaves the dialog open and unconfirmed.
    confirmed = false;
    if (validator != null) {
      // previousValue is passed as is; nothing in this class assigns it.
      if (validator.validate(this, value, previousValue)) {
        confirmed = true;
        setVisible(false);
      }
    } else {
      confirmed = true;
      setVisible(false);
    }
  }
  
  /**
   * Called by the CANCEL button, hides this dialog
   */
  protected void onCancel() {
    confirmed = false;
    setVisible(false);
  }
  
  /**
   * Called by the NO button, clears the confirmed state
   */
  protected void onNo() {
    // The dialog stays visible; subclasses decide whether to close it.
    confirmed = false;
  }
  
  /**
   * Return whether the OK button was pressed
   */
  public boolean isConfirmed() {
    return confirmed;
  }

}
