/*
 * Shows a modal dialog where the user picks a yyyy-MM-dd date and asks the server to delete ETL
 * logs before that date. clearLog parses the field. An empty or unparsable date gives an error,
 * and a valid date asks for confirmation before calling AdminServerClient.clearEtlLog. A non-null
 * result from the server is shown as an error and keeps the dialog open. Success hides the dialog
 * and shows a message on the parent.
 */
package com.prinonex.admin;

import com.prinonex.backup.ClientLogger;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog for the server administration application to specify
 * the date before which ETL logs should be deleted.
 */
public class EtlLogClearDialog extends JDialog
{
	private DateField dateChooser;

	public EtlLogClearDialog(Component parent)
	{
		// The dialog is modal, so it blocks its owner frame until it is hidden.
		super(DialogUtils.getOwnerFrame(parent), true);
		
		buildUi();
		setTitle(SMDResourceBundle.getInstance().getString("ETLLogDialog.title"));		
		setSize(300, 120);
		setLocationRelativeTo(parent);
	}
	
	private void buildUi()
	{
		this.getContentPane().setLayout(new BorderLayout());
		JPanel contentPanel = new JPanel();
		
		//Create a date chooser where the user can select a date
		dateChooser = new DateField(this, new SimpleDateFormat("yyyy-MM-dd"), false);
		dateChooser.setOptions(false, true, true);
		
		JLabel label = new JLabel(SMDResourceBundle.getInstance().getLabel("ETLLogDialog.RetainDate"));

		ButtonBar bar = new ButtonBar(new ButtonBar.ButtonBarListener()
		{
			public void onOk()
			{
				clearLog();
			}
			public void onCancel()
			{
				closeDialog();
			}
			public void onHelp()
			{
				
			}
		}, true, SMDResourceBundle.getInstance().getCommonString("ok.label"), 
				true, SMDResourceBundle.getInstance().getCommonString("cancel.label"));
		
		// Enter triggers the OK button and so runs clearLog.
		this.getRootPane().setDefaultButton(bar.getDefaultButton());
		
		GridItem.layoutGrid(contentPanel, new GridItem[] {
			new GridItem(label, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.INSETS_LEFT, 0, 0),
			new GridItem(dateChooser, 1, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.INSETS_NARROW, 0, 0)
		});
		
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		
	}
	
	/**
	 * Sends a message to the server to clear the log.
	 */
	protected void clearLog()
	{
		try
		{
			Date date = null;
			try
			{
				// A parse failure is only logged, and it leaves date null so the check below
				// reports it.
				date = dateChooser.parseDate();
			}
			catch(ParseException pe)
			{
				ClientLogger.logMessage("Exception: " + pe);
			}
			
			// The raw field text, not the parsed Date, goes into the confirmation message.
			String strDate = dateChooser.getDateText();
			if (date == null)
			{
				DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ETLLogDialog.EmptyDays"));
				return;
			}
			else
			{
				String strMessage = MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ETLLogDialog.ClearLogConfirm"), new String[]{strDate});
				int ret = DialogUtils.showConfirm(this, strMessage);
				
				// Declining the confirmation returns without calling the server and leaves the
				// dialog open.
				if (ret != JOptionPane.YES_OPTION)
				{
					return;
				}
				else
				{
					//Clear ETL log
					String result = AdminServerClient.getInstance().clearEtlLog(date);
					// A non-null result is treated as the server's error message, so the dialog
					// stays open for another try.
					if (result != null)
					{
						DialogUtils.showError(this, result);
						return;
					}
					// The dialog is hidden before the success message, which is shown on the
					// parent instead.
					setVisible(false);
					DialogUtils.showInfo(getParent(),SMDResourceBundle.getInstance().getMessage("ETLLogDialog.ClearETLLog"));
				}
			}			
		}
		catch(ServerException se)
		{
			// Server failures are shown here and the dialog stays open.
			DialogUtils.showError(this, se.getMessage());
			return;
		}
		
	}

	/**
	 * Cancel only hides the dialog and sends nothing to the server.
	 */
	private void closeDialog()
	{
		setVisible(false);
	}
}
