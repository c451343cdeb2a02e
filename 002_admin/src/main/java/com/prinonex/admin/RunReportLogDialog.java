/*
 * Shows a modal dialog that takes a retain date in yyyy-MM-dd form and, after the user confirms,
 * asks the server to clear the run-report log using that date text. OK runs clearRunReportLog and
 * Cancel only hides the dialog. On success the dialog hides and the message appears on the window
 * from AdminReportPeer.peer().getDialogParent(), while errors leave it open.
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

public class RunReportLogDialog extends JDialog
{

	

	/**
	 * The field's text is sent to the server as typed, so the only local check is that it is not
	 * blank.
	 */
	private DateField retainDateField;

	public RunReportLogDialog(Component parent)
	{
		// The true flag makes the dialog modal under the owner window resolved from parent, so
		// showing it blocks the caller until it is hidden.
		super(DialogUtils.getOwnerWindow(parent), true);
		buildLayout();
		setTitle(SMDResourceBundle.getInstance().getString(
				"RunReportLogDialog.title"));
		setSize(300, 120);
		setLocationRelativeTo(parent);
	}

	public void buildLayout()
	{
		getContentPane().setLayout(new BorderLayout());
		JPanel contentPanel = new JPanel();
		retainDateField = new DateField(this, new SimpleDateFormat("yyyy-MM-dd"), false);
		retainDateField.configure(false, true, true);
		JLabel rdLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
				"RunReportLogDialog.RetainDate"));
		ButtonBar buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener()
		{
			public void onOk()
			{
				clearRunReportLog();
			}

			public void onCancel()
			{
				hideDialog();
			}

			public void onNo()
			{
			}
		}, true, SMDResourceBundle.getInstance().getCommonString("ok.label"),
				true, SMDResourceBundle.getInstance().getCommonString(
						"cancel.label"));
		// Pressing Enter fires OK and starts the clear sequence.
		getRootPane().setDefaultButton(buttonBar.getOkButton());
		GridItem.layout(contentPanel, new GridItem[] {
				new GridItem(rdLabel, 0, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(retainDateField, 1, 0, 2, 1, 1, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						GridItem.DATE_INSETS, 0, 0) });
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
	}

	/**
	 * Runs validation, confirmation and the server call in order; each failure returns with the
	 * dialog still visible so the user can retry.
	 */
	protected void clearRunReportLog()
	{
		// validate
		try
		{
			String days = retainDateField.getText();
			// Null or whitespace-only text is rejected before any confirmation or server request.
			if (days == null || days.trim().length() == 0)
			{
				// error
				DialogUtils.showError(this, SMDResourceBundle.getInstance()
						.getMessage("RunReportLogDialog.EmptyDays"));
				return;
			}
			// confirm
			int answer = DialogUtils.confirm(this, MessageFormat.format(
					SMDResourceBundle.getInstance().getMessage(
							"RunReportLogDialog.ClearLogConfirm"), days));
			if (answer != JOptionPane.YES_OPTION)
			{
				return;
			}

			// call to server
			String error = AdminServerClient.getInstance().clearRunReportLog(days);
			if (error != null)
			{
				DialogUtils.showError(this, error);
				return;
			}

			// The dialog hides before the success message, which is parented to the peer's dialog
			// parent rather than to this dialog.
			setVisible(false);
			DialogUtils
					.showMessage(
							AdminReportPeer.peer().getDialogParent(),
							SMDResourceBundle.getInstance().getMessage(
									"RunReportLogDialog.ClearRunReportLog"));

		}
		catch (ServerException se)
		{
			// The ServerException message is shown, and the dialog remains open.
			DialogUtils.showError(this, se.getMessage());
		}
	}

	private void hideDialog()
	{
		setVisible(false);
	}

	
}
