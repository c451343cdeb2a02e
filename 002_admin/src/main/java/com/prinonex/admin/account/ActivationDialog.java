/*
 * Shows a small non-modal form that activates an account by sending a login and password to the
 * server, with two clickable labels that open the registration and forgotten-password web pages.
 * createContent builds the fields and links, createButtonPanel wires the Activate and Cancel
 * buttons back to onOk and onCancel, and onOk checks the fields, calls the server and passes
 * control to the base class's OK handling only when the call succeeds. A server error is logged
 * and shown, and the dialog stays open for another try.
 */
package com.prinonex.admin.account;

import com.prinonex.reporter.dialogs.ReportPeer;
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
import com.prinonex.ui.PasswordField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ActivationDialog extends AbstractConfigDialog<Object> {
	private JPanel panel;
	private LabeledTextField loginField;
	private PasswordField passwordField;
	/**
	 * One shared hand cursor is reused by both link labels so they look clickable.
	 */
	private static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

	public ActivationDialog(Component parent) {
		super(parent, SMDResourceBundle.getInstance().getTitle("FrediActivationDialog"));
		// Non-modal, so the caller is not blocked while the dialog is showing.
		setModal(false);
		setSize(400, 200);
		setLocationRelativeTo(parent);
	}

	protected Component createContent() {
		panel = new BasePanel();
		LocalizedLabel loginLabel = new LocalizedLabel("FrediActivationDialog.login", 1);
		loginField = new LabeledTextField(loginLabel);
		LocalizedLabel passwordLabel = new LocalizedLabel("FrediActivationDialog.password", 1);
		passwordField = new PasswordField(passwordLabel);
		LocalizedLabel forgotPasswordLabel = new LocalizedLabel("FrediActivationDialog.forgotPassword");
		forgotPasswordLabel.setForeground(Color.BLUE);
		forgotPasswordLabel.setCursor(handCursor);
		// The label acts as a link: any mouse click on it opens the forgotten-password page
		// through openForgotPasswordPage.
		forgotPasswordLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent ev) {
				openForgotPasswordPage();
			}
		});
		LocalizedLabel newUserLabel = new LocalizedLabel("FrediActivationDialog.newUser");
		newUserLabel.setForeground(Color.BLUE);
		newUserLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent ev) {
				openRegisterPage();
			}
		});
		newUserLabel.setCursor(handCursor);

		// Labels sit in column 0 and inputs span columns 1 to 2 with horizontal weight 1, so only
		// the inputs stretch as the dialog widens; the new-user link is placed at row 2 and the
		// forgotten-password link at row 3, whatever their order in this array.
		GridItem[] gridItems = new GridItem[] {
			new GridItem(loginLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
			new GridItem(loginField, 1, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
			new GridItem(passwordLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
			new GridItem(passwordField, 1, 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(forgotPasswordLabel, 1, 3, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(newUserLabel, 1, 2, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
		};
		JPanel formPanel = new JPanel();
		GridItem.layoutItems(formPanel, gridItems);

		panel.add(formPanel, BorderLayout.NORTH);
		return panel;
	}

	@Override
	protected ButtonBar createButtonPanel() {
		// Both buttons route to this dialog's own onOk and onCancel, so the checks in onOk run
		// before the base OK handling.
		return new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onOk() {
				ActivationDialog.this.onOk();
			}
			public void onCancel() {
				ActivationDialog.this.onCancel();
			}
		}, true, SMDResourceBundle.getInstance().getLabel("FrediActivationDialog.activate"),
				true, 
				SMDResourceBundle.getInstance().getCommonString("cancel.label"), false, null);
	}

	private void openRegisterPage() {
		// Hands the fixed registration page address to ReportPeer.openUrl.
		ReportPeer.getInstance().openUrl("http://www.product-site.example/biplusce/register.php");
	}

	private void openForgotPasswordPage() {
		ReportPeer.getInstance().openUrl("http://www.product-site.example/biplusce/forgot_password.php");
	}

	@Override
	protected void onOk() {
		// Returns with the dialog open when either field is empty as judged by
		// DialogUtils.areFilled.
		if (!validateFields()) {
			return;
		}
		try {
			// The password is read as a char array and turned into a String here because
			// registerLogin takes two strings.
			AdminContext.getInstance().getServer().registerLogin(loginField.getText(), new String(passwordField.getPassword()));
		} catch (ServerException sx) {
			ClientLogger.logException(sx);
			DialogUtils.showError(parent, sx.getMessage());
			// Returning early means a failed activation neither shows the success message nor
			// reaches the base OK handling.
			return;
		}
		DialogUtils.showMessage(this, "FrediActivationDialog.success");
		super.onOk();
	}

	private boolean validateFields() {
		JComponent[] fields = new JComponent[] {loginField, passwordField};
		return DialogUtils.areFilled(fields);
	}

}
