/*
 * Modal dialog for sending one text message to one or more mobile numbers. The number field starts
 * with "+" and the default country code and is wrapped in a CellEditorPanel with an
 * SmsRecipientPanel. A document listener keeps messageLength and the count label current. On OK,
 * send checks both fields, splits the numbers, asks for confirmation for long messages, and shows
 * whatever ReportDataAccess.sendSms returns before closing.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.UndoableTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SmsDialog extends JDialog {
	private UndoableTextArea messageArea;
	private CellEditorPanel mobileField;
	private JLabel countLabel;
	/**
	 * Updated by updateCount on every document change; send reads this value rather than
	 * recounting.
	 */
	private int messageLength;
	/**
	 * Used both as the SmsRecipientPanel argument and as the prefix seeded into an empty number
	 * field.
	 */
	private int defaultCountryCode;

	public SmsDialog(Component parent, int defaultCountryCode) {
		super(IconLoader.getParentFrame(parent), true);
		this.setTitle(SMDResourceBundle.getInstance().getTitle("SMSDialog"));
		setLocation(200, 200);
		setSize(375, 225);
		this.defaultCountryCode = defaultCountryCode;
		buildLayout();
	}

	protected void buildLayout() {
		JPanel mainPanel = new JPanel();
		LocalizedLabel mobileLabel = new LocalizedLabel(SMDResourceBundle
				.getInstance().getLabel("SMSDialog.mobile"), true);

		mobileField = new CellEditorPanel(this, new SmsRecipientPanel(this,
				defaultCountryCode)) {
			@Override
			protected JTextField createTextField() {
				JTextField textField = new LabeledTextField(
						new TextDocuments.SignedNumberDocument(50));

				// A newly created field with no text is seeded with "+" and the code, e.g. "+44"
				// for code 44.
				if (Utils.checkNullEmpty(textField.getText())) {
					textField.setText("+" + defaultCountryCode);
				}
				configureField(textField);
				return textField;
			}
		};
		mobileField.setEnabledState(true, true, true);
		mobileField.setPreferredSize(new Dimension(100, 20));
		countLabel = new LocalizedLabel(SMDResourceBundle.getInstance()
				.getLabel("SMSDialog.message"), true);
		messageArea = new UndoableTextArea();
		messageArea.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				updateCount();
			}

			public void insertUpdate(DocumentEvent e) {
				updateCount();
			}

			public void removeUpdate(DocumentEvent e) {
				updateCount();
			}
		});
		// The number label and field share row 0. The count label spans three columns on row 2.
		// The message area covers rows 3 to 5 and takes all extra space in both directions.
		GridItem.addItems(mainPanel, new GridItem[] {
				new GridItem(mobileLabel, 0, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
								10, 5, 5, 5), 0, 0),
				new GridItem(mobileField, 1, 0, 2, 1, 1, 0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(10, 5, 5, 5), 0, 0),
				new GridItem(countLabel, 0, 2, 3, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						GridItem.DEFAULT_INSETS, 0, 0),

				new GridItem(new JScrollPane(messageArea), 0, 3, 3, 3, 1, 1,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						GridItem.DEFAULT_INSETS, 0, 0) });

		ButtonBar okPanel = new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onCancel() {
				SmsDialog.this.setVisible(false);
			}

			public void onOk() {
				send();
			}

			public void onNo() {
			}
		}, true, SMDResourceBundle.getInstance().getCommonString("ok.label"),
				true, SMDResourceBundle.getInstance().getCommonString(
						"cancel.label"), false, null);
		getRootPane().setDefaultButton(okPanel.getOkButton());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(okPanel, BorderLayout.SOUTH);
	}

	/**
	 * The count is the length after Utils.getString, e.g. "hello" gives 5, and is shown through
	 * the SMSDialog.messageWithCount string.
	 */
	public void updateCount() {
		messageLength = Utils.getString(messageArea.getText()).length();
		countLabel.setText(SMDResourceBundle.getInstance().getString(
				"SMSDialog.messageWithCount", String.valueOf(messageLength)));
	}

	public String getMobileNumber() {
		return mobileField.getText();
	}

	protected void send() {
		String mobile = mobileField.getText();
		String messageText = messageArea.getText();

		// The both-blank case is checked first, so one combined message appears instead of only
		// the missing-number one.
		if (Utils.checkNullEmpty(mobile) && Utils.checkNullEmpty(messageText)) {
			IconLoader.showMessage(
					this,
					SMDResourceBundle.getInstance().getMessage(
							"SMSDialog.blankMobAndMsg"));
			return;
		}

		if (Utils.checkNullEmpty(mobile)) {
			IconLoader.showMessage(this, SMDResourceBundle.getInstance()
					.getMessage("SMSDialog.blankMobile"));
			return;
		}

		if (Utils.checkNullEmpty(messageText)) {
			IconLoader.showMessage(this, SMDResourceBundle.getInstance()
					.getMessage("SMSDialog.blankMessage"));
			return;
		}

		// Commas are turned into semicolons so either separator works: "123,456;789" yields three
		// numbers.
		String[] mobileNumbers = mobile.replaceAll(",", ";").split(";");

		// sendSms receives a two-element list: the number array first, then the message text.
		List<Object> methodArgs = new ArrayList<Object>();

		methodArgs.add(mobileNumbers);
		methodArgs.add(messageText);
		try {
			// Messages of 200 or more characters are sent only after a yes answer (result 0); any
			// other answer leaves the dialog open.
			if (messageLength >= 200) {
				int result = IconLoader.askYesNo(this, SMDResourceBundle
						.getInstance().getMessage("SMSDialog.confirmSend"));
				if (result != 0)
					return;
				IconLoader.showMessage(this, ReportDataAccess.getInstance()
						.sendSms(methodArgs));
				setVisible(false);
				ClientLogger.logMessage("SMS sending ends");
			} else {
				IconLoader.showMessage(this, ReportDataAccess.getInstance()
						.sendSms(methodArgs));
				setVisible(false);
				ClientLogger.logMessage("SMS sending ends");
			}
		} catch (ServerException e) {
			e.printStackTrace();
		}
	}
}
