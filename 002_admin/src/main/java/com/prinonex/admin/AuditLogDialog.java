/*
 * Shows a modal dialog that takes a retain date in yyyy-MM-dd form and, once the user confirms,
 * asks the server to clear the audit log using that date text. OK runs clearAuditLog and Cancel
 * only hides the dialog. Validation, confirmation, the server call and the success message run in
 * that order, and any failure returns early with the dialog still open.
 */
package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.calendar.DateField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AuditLogDialog extends JDialog
{
	

/**
 * The field's text is passed to the server as typed, so clearAuditLog checks only that it is not
 * blank.
 */
private DateField retainDateField;
	  
	public AuditLogDialog(Component parent)
	{
		// Owner window is resolved from the parent, and the true flag makes the dialog modal, so
		// setVisible(true) blocks the caller until the dialog is hidden.
		super(DialogUtils.getOwnerWindow(parent),true);
		buildLayout();
		this.setTitle(SMDResourceBundle.getInstance().getString("AuditLogDialog.title"));
		this.setSize(300,120);
		this.setLocationRelativeTo(parent);
	}
	
	private void buildLayout()
	{
		getContentPane().setLayout(new BorderLayout());
		JPanel contentPanel = new JPanel();
		retainDateField = new DateField(this,new SimpleDateFormat("yyyy-MM-dd"),false);
		retainDateField.configure(false, true, true);
		JLabel rdLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("AuditLogDialog.RetainDate"));
		ButtonBar buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener(){
			public void onOk()
			{
				clearAuditLog();
			}
			public void onCancel()
			{
				hideDialog();
			}
			public void onNo(){}
		},true,SMDResourceBundle.getInstance().getCommonString("ok.label"),
		        true, SMDResourceBundle.getInstance().getCommonString("cancel.label"));
	    // Pressing Enter fires OK, which starts the same clear sequence as clicking the button.
	    getRootPane().setDefaultButton(buttonBar.getOkButton());
	    
	    GridItem.layout(contentPanel, new GridItem[] {
	    		new GridItem(rdLabel,0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,GridItem.DEFAULT_INSETS,0,0),
	    		new GridItem(retainDateField,1,0,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,GridItem.DATE_INSETS,0,0)
	    });
	    this.getContentPane().add(contentPanel,BorderLayout.CENTER);
	    this.getContentPane().add(buttonBar,BorderLayout.SOUTH);
	    
	    

	}

	
	/**
	 * Each early return leaves the dialog visible, so the user can correct the date or retry after
	 * an error without reopening it.
	 */
	protected void clearAuditLog()
	{
		//validate
		try 
		{
			String days = retainDateField.getText();
			// Null or whitespace-only text is rejected here, before any confirmation or server
			// request.
			if(days==null || days.trim().length()==0)
			{
				//error
				DialogUtils.showError(this,SMDResourceBundle.getInstance().getMessage("AuditLogDialog.EmptyDays"));
				return;
			}
			//confirm
			int answer = DialogUtils.confirm(this, MessageFormat.format(SMDResourceBundle.getInstance().getMessage("AuditLogDialog.ClearLogConfirm"),days));
			if(answer != JOptionPane.YES_OPTION)
				return;
			
			//call to server
			String error = AdminServerClient.getInstance().clearAuditLog(days);
			if(error!=null)
			{
				DialogUtils.showError(this, error);
				return;
			}
	
			// Hidden first, so the success message is shown over the parent window with this
			// dialog already gone.
			setVisible(false);
			DialogUtils.showMessage(this.getParent(),SMDResourceBundle.getInstance().getMessage("AuditLogDialog.ClearAuditLog"));
			
		} 
		catch (ServerException se)
		{
			// Server failures show their message, and the dialog stays open.
			DialogUtils.showError(this,se.getMessage());
		}
	}

	private void hideDialog()
	{
		this.setVisible(false);
	}




}
