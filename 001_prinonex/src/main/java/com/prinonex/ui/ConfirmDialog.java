/*
 * Base for modal OK/Cancel dialogs: a subclass supplies the body component and the result object,
 * and can veto OK through isValidInput. showAt builds the content, sizes the window, centres it on
 * the owner and shows it through IconLoader. Afterwards, callers read isConfirmed and getResult.
 * confirmed becomes true only when OK passes validation, Cancel sets it to false, and both hide
 * the dialog.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public abstract class ConfirmDialog extends JDialog {
	protected boolean confirmed;
	protected String message;
	protected Component body;
	protected Component owner;
	protected boolean asksQuestion;

	protected ConfirmDialog(Component owner, String title, String message) {
		this(owner, title, message, false);
	}
	
	protected ConfirmDialog( Component owner, String title, String message, boolean askQuestion )
	{
		// Passing true makes the dialog modal; its owner is the frame that IconLoader finds for
		// the owner component.
		super(IconLoader.getParentFrame(owner), true);
		this.asksQuestion = askQuestion;
		this.owner = owner;
		this.message = message;
		setTitle(title);
	}
	
	public void showDefault()
	{
		showAt( 0, 0 );
	}

	public void showDialog() {
		showDefault();
	}

	public void open() {
		showDefault();
	}

	public void display() {
		showDefault();
	}

	/**
	 * A width of 0 means pack to the preferred size, and height is then ignored; showDefault
	 * relies on this by passing 0, 0.
	 */
	public void showAt(int width, int height) {
		// Because the body is built here and not in the constructor, a subclass's createBody can
		// use fields that the subclass constructor has already set.
		buildContent();
		if (width == 0) {
			pack();
		} else {
			setSize(width, height);
		}
		IconLoader.centerWindow(this, owner);
		IconLoader.showDialogVisible(owner,this);
	}
	
	public void buildContent() {
		JLabel iconLabel = new JLabel();
		body = createBody();
		JLabel messageLabel = new JLabel();
		

		JPanel panel = new JPanel();

		ButtonBar panelButtons = createButtons();

		// In the grid, the message fills columns 1-2 of row 0 and the icon sits in column 0 across
		// rows 0-1. The body goes under the message, and the buttons span all three columns of row
		// 2. Only the message takes extra space.
		GridItem.arrange(
			panel,
			new GridItem[] {
					new GridItem(messageLabel, 1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,GridItem.LABEL_INSETS, 0, 0),
					new GridItem(iconLabel, 0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.LABEL_INSETS, 0, 0),
					new GridItem(body, 1, 1, 2, 1, 0.0d, 0.0d, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,GridItem.ITEM_INSETS, 0, 0),
					new GridItem(panelButtons, 0, 2, 3, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FOOTER_INSETS,0, 0) 
					});
		if (message != null) {
			messageLabel.setText(message);
		} else {
			// A null message hides the label instead of leaving an empty row.
			messageLabel.setVisible(false);
		}
		
		if( asksQuestion )
		{
			iconLabel.setIcon( UIManager.getIcon("OptionPane.questionIcon" ));
		}
		
		getContentPane().setLayout(new BorderLayout(10, 10));
		getContentPane().add(panel, BorderLayout.CENTER);
	}

	protected ButtonBar createButtons()
	{		
        ButtonBar panelButtons = new ButtonBar(
        new ButtonBar.ButtonBarListener() {
            public void onOk() {
                ConfirmDialog.this.onOk();
            }	                
            public void onCancel() {
                confirmed = false;
                setVisible(false);
            }
            public void onNo() {
            }
        },
        true, SMDResourceBundle.getInstance().getCommonString("ok.label"), 
        true, SMDResourceBundle.getInstance().getCommonString("cancel.label"));
        
		//Default the button to Ok
		getRootPane().setDefaultButton( panelButtons.getOkButton() );
		return panelButtons;
	}
	
	public abstract Component createBody();
			
	protected void onOk() {
		// On invalid input the dialog stays open and confirmed keeps its previous value.
		if (!isValidInput()) {
			return;
		}
		confirmed = true;
		setVisible(false);
	}
	
	public boolean isValidInput() {
		return true;
	}

	public abstract Object getResult();

	public Object getSelection() {
		return getResult();
	}

	public Object getSelectedValue() {
		return getResult();
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
