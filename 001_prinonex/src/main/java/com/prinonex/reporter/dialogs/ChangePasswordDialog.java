package com.prinonex.reporter.dialogs;

import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.BaseDialog;
import com.prinonex.ui.GridBagItem;
import com.prinonex.ui.PasswordInputField;
import com.prinonex.ui.SwingHelper;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.TooltipLabel;

import java.awt.Component;

import javax.swing.JPanel;

public class ChangePasswordDialog extends BaseDialog<Object> {

	private PasswordInputField oldPasswordField;
	private PasswordInputField newPasswordField;
	private PasswordInputField confirmPasswordField;


	public ChangePasswordDialog(Component parent) {
		super(parent, SMDResourceBundle.getInstance().getCommonString("ChangePassword.title"));
		setSize(300 , 150);
		setLocation(300, 300);
	}

	@Override
	protected Component createContent() {
		JPanel panel = new JPanel();
		TooltipLabel oldPasswordLabel = new TooltipLabel(SMDResourceBundle.getInstance().getCommonString("oldPassword.label"),true);
		oldPasswordField = new PasswordInputField(new TextDocuments.LimitedDocument(100));
		TooltipLabel newPasswordLabel = new TooltipLabel(SMDResourceBundle.getInstance().getCommonString("newPassword.label"),true);
		newPasswordField = new PasswordInputField(new TextDocuments.LimitedDocument(100));
		TooltipLabel confirmPasswordLabel = new TooltipLabel(SMDResourceBundle.getInstance().getCommonString("confirmPassword.label"),true);
		confirmPasswordField = new PasswordInputField(new TextDocuments.LimitedDocument(100));



		GridBagItem.addItems(panel,
		new GridBagItem[] {
			new GridBagItem(oldPasswordLabel, 0, 0, 1, 1, 0,   0, 17,  0, GridBagItem.LABEL_INSETS, 0, 0),
			new GridBagItem(oldPasswordField, 1, 0, 2, 1, 1.0, 0, 10,  2, GridBagItem.FIELD_INSETS, 0, 0),
			new GridBagItem(newPasswordLabel, 0, 1, 1, 1, 0.0, 0.0, 17,  0, GridBagItem.LABEL_INSETS, 0, 0),
			new GridBagItem(newPasswordField, 1, 1, 2, 1, 1.0, 0, 10,  2, GridBagItem.FIELD_INSETS, 0, 0),
			new GridBagItem(confirmPasswordLabel, 0, 2, 1, 1, 0, 0, 17,  0, GridBagItem.LABEL_INSETS, 0, 0),
			new GridBagItem(confirmPasswordField, 1, 2, 2, 1, 1.0, 0,10,  2, GridBagItem.FIELD_INSETS, 0, 0)

		});


		return panel;
	}

	@Override
	protected void onOk() {
		UserInfo userInfo = ApplicationContext.getInstance().getUserInfo();

		if (!SwingHelper.validateField(this,oldPasswordField, SMDResourceBundle.getInstance().getCommonString("EmptyOldPassword.msg"))) {
			return;
		} else if (!SwingHelper.validateField(this, newPasswordField, SMDResourceBundle.getInstance().getCommonString("EmptyNewPassword.msg"))) {
			return;
		} else if (!SwingHelper.validateField(this, confirmPasswordField, SMDResourceBundle.getInstance().getCommonString("EmptyConfirmPassword.msg"))) {
			return;
		}

		if (!Utils.checkEqualsIgnoreNull(oldPasswordField.getPasswordText(),userInfo.getPassword())) {
			SwingHelper.showMessage(this,SMDResourceBundle.getInstance().getCommonString("OldPasswordNotMatched.msg"));
			return;
		} else if (!Utils.checkEqualsIgnoreNull(newPasswordField.getPasswordText(),confirmPasswordField.getPasswordText())) {
			SwingHelper.showMessage(this, SMDResourceBundle.getInstance().getCommonString("ConfirmPasswordNotMatched.msg"));
			return;
		}

		ReportUser rep = new ReportUser();
		rep.setLoginId(userInfo.getUserName());
		rep.setPassword(newPasswordField.getPasswordText());

		try {
			ReportDataAccess.getInstance2().setReportUserControl("ChangePassowrdControlType", rep.getLoginId(),rep);
			super.onOk();
			userInfo.setPassword(rep.getPassword());
			setVisible(false);
			 SwingHelper.showPopupMessage(parent, SMDResourceBundle.getInstance().getCommonString("SuccessChangePassword.msg"));
		} catch (ServerException e) {
			SwingHelper.showMessage(parent, e.getMessage());
		}
	}

}
