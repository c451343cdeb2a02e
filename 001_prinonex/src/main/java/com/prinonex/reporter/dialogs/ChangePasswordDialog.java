/*
 * Lets the logged-in user change their password. createContent builds three password fields capped
 * at 100 characters. onOk checks that none is empty, that the old password matches the one cached
 * in the application's UserInfo, and that the new and confirm entries agree. It then sends the new
 * password to the server through ReportDataAccess, and only after that call returns does it update
 * the cached password and hide the dialog. A ServerException leaves the dialog open and the cached
 * password unchanged.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.PasswordField;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.LocalizedLabel;

import java.awt.Component;

import javax.swing.JPanel;

public class ChangePasswordDialog extends AbstractConfigDialog<Object> {

	/**
	 * Assigned in createContent and read by onOk, so the content must have been built before OK
	 * can do anything.
	 */
	private PasswordField oldPasswordField;
	private PasswordField newPasswordField;
	private PasswordField confirmPasswordField;


	public ChangePasswordDialog(Component parent) {
		super(parent, SMDResourceBundle.getInstance().getCommonString("ChangePassword.title"));
		setSize(300 , 150);
		setLocation(300, 300);
	}

	@Override
	protected Component createContent() {
		JPanel panel = new JPanel();
		LocalizedLabel oldPasswordLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getCommonString("oldPassword.label"),true);
		// The LimitedDocument caps each field's input at 100 characters.
		oldPasswordField = new PasswordField(new TextDocuments.LimitedDocument(100));
		LocalizedLabel newPasswordLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getCommonString("newPassword.label"),true);
		newPasswordField = new PasswordField(new TextDocuments.LimitedDocument(100));
		LocalizedLabel confirmPasswordLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getCommonString("confirmPassword.label"),true);
		confirmPasswordField = new PasswordField(new TextDocuments.LimitedDocument(100));



		// Labels go in column 0 and fields span columns 1–2 with weight 1.0, so the fields take
		// the extra width. By the argument order SaveTreatmentDialog uses with named
		// GridBagConstraints constants, 17 is WEST, 10 is CENTER and fill 2 is HORIZONTAL.
		GridItem.addItems(panel,
		new GridItem[] {
			new GridItem(oldPasswordLabel, 0, 0, 1, 1, 0,   0, 17,  0, GridItem.LABEL_INSETS, 0, 0),
			new GridItem(oldPasswordField, 1, 0, 2, 1, 1.0, 0, 10,  2, GridItem.FIELD_INSETS, 0, 0),
			new GridItem(newPasswordLabel, 0, 1, 1, 1, 0.0, 0.0, 17,  0, GridItem.LABEL_INSETS, 0, 0),
			new GridItem(newPasswordField, 1, 1, 2, 1, 1.0, 0, 10,  2, GridItem.FIELD_INSETS, 0, 0),
			new GridItem(confirmPasswordLabel, 0, 2, 1, 1, 0, 0, 17,  0, GridItem.LABEL_INSETS, 0, 0),
			new GridItem(confirmPasswordField, 1, 2, 2, 1, 1.0, 0,10,  2, GridItem.FIELD_INSETS, 0, 0)

		});


		return panel;
	}

	@Override
	protected void onOk() {
		// Fetched before validation because its password is the reference for the old-password
		// check and its user name becomes the login id sent to the server.
		UserInfo userInfo = ApplicationContext.getInstance().getUserInfo();

		// The chain stops at the first field that validateField rejects, so only one empty-field
		// message is shown per press.
		if (!IconLoader.validateField(this,oldPasswordField, SMDResourceBundle.getInstance().getCommonString("EmptyOldPassword.msg"))) {
			return;
		} else if (!IconLoader.validateField(this, newPasswordField, SMDResourceBundle.getInstance().getCommonString("EmptyNewPassword.msg"))) {
			return;
		} else if (!IconLoader.validateField(this, confirmPasswordField, SMDResourceBundle.getInstance().getCommonString("EmptyConfirmPassword.msg"))) {
			return;
		}

		// The new-versus-confirm comparison runs only after the typed old password equals the
		// cached one.
		if (!Utils.checkEqualsIgnoreNull(oldPasswordField.getPasswordText(),userInfo.getPassword())) {
			IconLoader.showMessage(this,SMDResourceBundle.getInstance().getCommonString("OldPasswordNotMatched.msg"));
			return;
		} else if (!Utils.checkEqualsIgnoreNull(newPasswordField.getPasswordText(),confirmPasswordField.getPasswordText())) {
			IconLoader.showMessage(this, SMDResourceBundle.getInstance().getCommonString("ConfirmPasswordNotMatched.msg"));
			return;
		}

		// Only the login id and the new password are filled in on the ReportUser passed to the
		// server.
		ReportUser rep = new ReportUser();
		rep.setLoginId(userInfo.getUserName());
		rep.setPassword(newPasswordField.getPasswordText());

		try {
			// If this call throws ServerException, none of the following lines run. The cached
			// password stays as it was and the dialog stays visible.
			ReportDataAccess.getInstance().setReportUserControl("ChangePassowrdControlType", rep.getLoginId(),rep);
			super.onOk();
			// The cache is updated only after the server call succeeds, so a second change in the
			// same session checks the old-password field against this new value.
			userInfo.setPassword(rep.getPassword());
			setVisible(false);
			 // The success popup is anchored to parent because this dialog has just been hidden.
			 IconLoader.showPopupMessage(parent, SMDResourceBundle.getInstance().getCommonString("SuccessChangePassword.msg"));
		} catch (ServerException e) {
			IconLoader.showMessage(parent, e.getMessage());
		}
	}

}
