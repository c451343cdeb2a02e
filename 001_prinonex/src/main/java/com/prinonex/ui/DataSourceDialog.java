package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;

/**
 * Provides a dialog containing a popup owner component. Provides ok and cancel buttons by
 * default. Can also display a button with a label provided in the passed in secondary
 * Label. The callback for the passed in extra button is the onExtraAction().
 */
public class DataSourceDialog extends JDialog {
   protected CellEditorPanel.EditorHandler valueComponent;
   protected ButtonBar buttonBar;
   protected boolean extraEnabled;
   protected Component parent;
   protected String secondaryLabel;
   protected String extraLabel;
   protected CellEditorPanel owner;
   protected Object result;

   /**
    * Dialog without an extra-button label.
    */
   public DataSourceDialog(Component parent, CellEditorPanel owner, CellEditorPanel.EditorHandler valueComponent,
                          String title, boolean extraEnabled, String secondaryLabel) {
      this(parent, owner, valueComponent, title, extraEnabled, secondaryLabel, null);
   }


   public DataSourceDialog(Component parent, CellEditorPanel owner, CellEditorPanel.EditorHandler valueComponent,
                          String title, boolean extraEnabled, String secondaryLabel, String extraLabel) {
      super(IconLoader.getParentFrame(parent));
      this.parent = parent;
      this.extraEnabled = extraEnabled;
      this.secondaryLabel = secondaryLabel;
      this.extraLabel = extraLabel;
      this.valueComponent = valueComponent;
      this.owner = owner;

      // Size is derived after content is added: preferred component size plus 40 pixels height for
      // the button bar.
      addContent();
      setModal(true);
      setTitle(title);
      final Dimension psf = valueComponent.getComponent().getPreferredSize();
      setSize(new Dimension((int)psf.getWidth(),
                            (int)psf.getHeight() + 40));
      setLocationRelativeTo(parent);
   }

   protected void addContent() {
      getContentPane().add(valueComponent.getComponent(), BorderLayout.CENTER);
      getContentPane().add(createButtonBar(), BorderLayout.SOUTH);
   }

   protected ButtonBar createButtonBar() {
      buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener() {
         // With an owner, the secondary button clears the owner's value and leaves the dialog
         // open; otherwise it cancels.
         public void onNo() {
            if (owner != null) {
               String text = owner.getText();
               owner.clear();
               showOwnerText(text);
            } else {
               cancel();
            }
         }

         // The dialog stays open while the component reports an invalid value.
         public void onOk() {
            if (valueComponent.isValueValid()) {
               confirm();
            }
         }

         public void onCancel() {
            cancel();
         }
      },
         extraLabel,
         true,
         SMDResourceBundle.getInstance().getCommonString("ok.label"),
         true,
         SMDResourceBundle.getInstance().getCommonString("cancel.label"),
         extraEnabled,
         secondaryLabel,
         false,
         null) {
         // The help slot of the button bar serves as the extra button and runs onExtraAction.
         @Override
         public void onHelp(ActionEvent e) {
            DataSourceDialog.this.onExtraAction();
         }
      };

      getRootPane().setDefaultButton(buttonBar.getOkButton());
      // A read-only owner disables OK and the secondary button.
      if (owner != null) {
         buttonBar.getOkButton().setEnabled(owner.getEditable());
         if (buttonBar.getNoButton() != null) {
            buttonBar.getNoButton().setEnabled(owner.getEditable());
         }
      }
      return buttonBar;
   }

   /**
    * Takes the value from the ui component of this dialog, passes it to the owner
    * and closes the dialog.
    */
   public void confirm() {
      Object value = valueComponent.getValue();
      if (owner != null) {
         owner.applyValue(value);
      }
      // The result is stored even without an owner, so getResult works for standalone use.
      result = value;
      setVisible(false);
   }

   public void cancel() {
      result = null;
      setVisible(false);
   }

   public void hidePopup() {
      result = null;
      setVisible(false);
   }

   public void onExtraAction() {
      if (owner != null) {
         String text = owner.getText();
         owner.onClose();
         showOwnerText(text);
      }
   }

   /** Text the owner wrote while this stays open (an example, a browsed file) is what OK keeps. */
   protected void showOwnerText(String textBefore) {
      if (isVisible() && !Utils.checkEquals(textBefore, owner.getText())) {
         setValue(owner.getValue());
      }
   }

   /**
    * Returns the value confirmed in this dialog, or null if none was confirmed.
    */
   public Object getResult() {
      return result;
   }

   public void setValue(Object value) {
      valueComponent.onValueChanged(value);
   }

   public Object getSelectedValue() {
      return getResult();
   }

   public void setSelectedValue(Object value) {
      setValue(value);
   }

   /** Shows value in the popup's editor before the dialog is opened. */
   public void initialize(Object value) {
      setValue(value);
   }

   /**
    * The secondary button follows the owner's editable state, so this needs a non-null owner when
    * that button exists.
    */
   public void setOkEnabled(boolean enable) {
      buttonBar.getOkButton().setEnabled(enable);
      if (buttonBar.getNoButton() != null) {
         buttonBar.getNoButton().setEnabled(owner.getEditable());
      }
   }

   public void setExtraVisible(boolean visible) {
      buttonBar.getHelpButton().setVisible(visible);
   }
}
