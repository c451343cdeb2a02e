/*
 * Collects a login name and an email address and asks the server to reset that account's password.
 * createContent lays out the two fields, createButtonPanel routes the Generate Password and Cancel
 * buttons to onOk and onCancel, and onOk checks that both fields are filled before calling the
 * server. A ServerException is logged and shown to the user and the dialog stays open; only a
 * successful request shows the success message and continues into the base class's OK handling.
 */
package com.prinonex.admin.account;

import com.prinonex.admin.AdminContext;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ForgotPasswordDialog extends AbstractConfigDialog<String> {
	private JPanel panel;
	private LabeledTextField loginField;
	private LabeledTextField emailField;

	public ForgotPasswordDialog(Component parent) {
		super(parent, SMDResourceBundle.getInstance().getTitle("FrediForgotPasswordDialog"));
		setSize(700, 425);
		setLocation(200, 200);
	}

	protected Component createContent() {
		// The form goes in the NORTH slot of a BorderLayout panel so it keeps its preferred height
		// at the top instead of stretching.
		panel = new BasePanel(new BorderLayout());
		LocalizedLabel loginLabel = new LocalizedLabel("FrediForgotPasswordDialog.login", 1);
		loginField = new LabeledTextField(loginLabel);
		LocalizedLabel emailLabel = new LocalizedLabel("FrediForgotPasswordDialog.email", 1);
		emailField = new LabeledTextField(emailLabel);

		// Same two-row grid as the activation form: labels in column 0 without fill, inputs
		// spanning columns 1 to 2 and taking all extra width.
		GridItem[] gridItems = new GridItem[] {
			new GridItem(loginLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
			new GridItem(loginField, 1, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
			new GridItem(emailLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
			new GridItem(emailField, 1, 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
		};
		JPanel formPanel = new JPanel();
		GridItem.layoutItems(formPanel, gridItems);

		panel.add(formPanel, BorderLayout.NORTH);
		return panel;
	}

	@Override
	protected ButtonBar createButtonPanel() {
		return new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onOk() {
				ForgotPasswordDialog.this.onOk();
			}
			public void onCancel() {
				ForgotPasswordDialog.this.onCancel();
			}
		}, true, SMDResourceBundle.getInstance().getLabel("FrediForgotPasswordDialog.generatePassword"),
				true, 
				SMDResourceBundle.getInstance().getCommonString("cancel.label"), false, null);
	}

	private boolean validateFields() {
		JComponent[] fields = new JComponent[] {loginField, emailField};
		// Both login and email are required; areFilled decides what counts as filled.
		if (!DialogUtils.areFilled(fields)){
			return false;
		}
		return true;
	}

	@Override
	protected void onOk() {
		if (!validateFields()) {
			return;
		}
		String login = loginField.getText();
		String email = emailField.getText();
		try {
			AdminContext.getInstance().getServer().requestPasswordReset(login, email);
		} catch (ServerException sx) {
			ClientLogger.logException(sx);
			DialogUtils.showError(this, sx.getMessage());
			// Leaving here keeps the dialog open with its entries intact so the user can correct
			// them.
			return;
		}
		DialogUtils.showMessage(this, "FrediForgotPasswordDialog.success");
		super.onOk();
	}
}
