/*
 * Presents a full sign-up form and sends every entry to the server as a map of named strings.
 * createContent builds fifteen inputs and places them in a six-column grid from a table of rows,
 * createButtonPanel routes the Register and Cancel buttons to onOk and onCancel, and onOk checks
 * the fields, collects their values under fixed keys, compares the two passwords and calls
 * importUsers. On success the login name becomes the dialog's result; on any failed check or
 * server error the method returns and the dialog stays open.
 */
package com.prinonex.admin.account;

import com.prinonex.admin.AdminContext;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.LocationUtils;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ValueHolder;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.PasswordField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RegistrationDialog extends AbstractConfigDialog<String> {
	private JPanel dialogPanel;
	private LabeledTextField loginField;
	private LabeledTextField emailField;
	private LabeledTextField nameField;
	private LabeledTextField addressField;
	private LabeledTextField cityField;
	private LabeledTextField stateField;
	private LabeledTextField zipField;
	private LabeledTextField phoneField;
	private PasswordField passwordField;
	private PasswordField confirmPasswordField;
	private ComboBoxField countryBox;
	private ComboBoxField organizationSizeBox;
	private ComboBoxField softwareSourceBox;
	private LabeledTextField organizationField;
	private LabeledTextField organizationDomainField;

	/**
	 * These strings are resolved once, when the class loads, so a locale change afterwards is not
	 * picked up.
	 */
	private static final String[] organizationSizes = new String[]
	{
		SMDResourceBundle.getInstance().getString("FrediRegistrationDialog.organizationSize1"),
		SMDResourceBundle.getInstance().getString("FrediRegistrationDialog.organizationSize2"),
		SMDResourceBundle.getInstance().getString("FrediRegistrationDialog.organizationSize3"),
		SMDResourceBundle.getInstance().getString("FrediRegistrationDialog.organizationSize4")
	};

	/**
	 * Choices for the software source box, resolved once at class load in the same way as
	 * organizationSizes.
	 */
	private static final String[] softwareSources = new String[]
	{
		SMDResourceBundle.getInstance().getString("FrediRegistrationDialog.softwareSource1"),
		SMDResourceBundle.getInstance().getString("FrediRegistrationDialog.softwareSource2"),
		SMDResourceBundle.getInstance().getString("FrediRegistrationDialog.softwareSource3"),
		SMDResourceBundle.getInstance().getString("FrediRegistrationDialog.softwareSource4")
	};

	public RegistrationDialog(Component parent) {
		super(parent, SMDResourceBundle.getInstance().getTitle("FrediRegistrationDialog"));
		setSize(700, 425);
		setLocation(200, 200);
	}

	protected Component createContent() {
		dialogPanel = new BasePanel(new BorderLayout());
		LocalizedLabel loginLabel = new LocalizedLabel("FrediRegistrationDialog.login", 1);
		loginField = new LabeledTextField(loginLabel);
		LocalizedLabel passwordLabel = new LocalizedLabel("FrediRegistrationDialog.password", 1);
		passwordField = new PasswordField(passwordLabel);
		LocalizedLabel confirmPasswordLabel = new LocalizedLabel("FrediRegistrationDialog.confirmPassword", 1);
		confirmPasswordField = new PasswordField(confirmPasswordLabel);
		LocalizedLabel nameLabel = new LocalizedLabel("FrediRegistrationDialog.name", 1);
		nameField = new LabeledTextField(nameLabel);
		LocalizedLabel emailLabel = new LocalizedLabel("FrediRegistrationDialog.email", 1);
		emailField = new LabeledTextField(emailLabel);
		LocalizedLabel phoneLabel = new LocalizedLabel("FrediRegistrationDialog.phone", 1);
		phoneField = new LabeledTextField(phoneLabel);
		LocalizedLabel addressLabel = new LocalizedLabel("FrediRegistrationDialog.address", 1);
		addressField = new LabeledTextField(addressLabel);
		LocalizedLabel cityLabel = new LocalizedLabel("FrediRegistrationDialog.city", 1);
		cityField = new LabeledTextField(cityLabel);
		LocalizedLabel stateLabel = new LocalizedLabel("FrediRegistrationDialog.state", 1);
		stateField = new LabeledTextField(stateLabel);
		LocalizedLabel countryLabel = new LocalizedLabel("FrediRegistrationDialog.country", 1);
		// The country list comes from LocationUtils and one country is preselected; setName copies
		// the label text onto the box, which is built without a label, unlike the text fields.
		countryBox = new ComboBoxField(LocationUtils.getCountries().toArray());
		countryBox.setSelectedItem("Australia");
		countryBox.setName(countryLabel.getText());
		LocalizedLabel zipLabel = new LocalizedLabel("FrediRegistrationDialog.zip", 1);
		zipField = new LabeledTextField(zipLabel);
		LocalizedLabel organizationLabel = new LocalizedLabel("FrediRegistrationDialog.organization", 1);
		organizationField = new LabeledTextField(organizationLabel);
		LocalizedLabel organizationDomainLabel = new LocalizedLabel("FrediRegistrationDialog.organizationDomain", 1);
		organizationDomainField = new LabeledTextField(organizationDomainLabel);
		LocalizedLabel organizationSizeLabel = new LocalizedLabel("FrediRegistrationDialog.organizationSize", 1);
		organizationSizeBox = new ComboBoxField(organizationSizes);
		// No size is preselected, so the box starts with no selection.
		organizationSizeBox.setSelectedItem(null);
		organizationSizeBox.setName(organizationSizeLabel.getText());
		LocalizedLabel softwareSourceLabel = new LocalizedLabel("FrediRegistrationDialog.softwareSource", 1);
		softwareSourceBox = new ComboBoxField(softwareSources);
		softwareSourceBox.setSelectedItem(null);
		softwareSourceBox.setName(softwareSourceLabel.getText());
		// This button is never added to the dialog and its action does nothing.
		new JButton(SMDResourceBundle.getInstance().getCommonString("login.label")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			}
		});

		// Each inner array is one grid row and its length picks the layout in the loop below; a
		// separator row has a single entry and spans the full width.
		JComponent[][] data = {
			{loginLabel, loginField},
			{passwordLabel, passwordField, confirmPasswordLabel, confirmPasswordField},
			{DialogUtils.createSeparator()},
			{nameLabel, nameField},
			{emailLabel, emailField, phoneLabel, phoneField},
			{addressLabel, addressField},
			{cityLabel, cityField, stateLabel, stateField},
			{countryLabel, countryBox, zipLabel, zipField},
			{DialogUtils.createSeparator()},
			{organizationLabel, organizationField},
			{organizationDomainLabel, organizationDomainField, organizationSizeLabel, organizationSizeBox},
			{DialogUtils.createSeparator()},
			{softwareSourceLabel, softwareSourceBox},
		};
		List<GridItem> items = new ArrayList<GridItem>();
		// The row index i is used directly as the grid y, so separators take a row of their own:
		// the city and state row is data[6] and lands at y 6.
		for (int i = 0; i < data.length; i++) {
			JComponent[] row = data[i];
			// Six columns in all: one entry spans 0 to 5; two entries put the label in 0 and the
			// input across 1 to 5; three use 0, 1 to 2 and 3 to 5, though no row in data has
			// three; four put label, input, label, input at 0, 1 to 2, 3 and 4 to 5. A row of any
			// other length adds nothing.
			if (row.length == 1) {
				items.add(new GridItem(row[0], 0, i, 6, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0));
			} else if (row.length == 2) {
				items.add(new GridItem(row[0], 0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0));
				items.add(new GridItem(row[1], 1, i, 5, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0));
			} else if (row.length == 3) {
				items.add(new GridItem(row[0], 0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0));
				items.add(new GridItem(row[1], 1, i, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0));
				items.add(new GridItem(row[2], 3, i, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0));
			} else if (row.length == 4) {
				items.add(new GridItem(row[0], 0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0));
				items.add(new GridItem(row[1], 1, i, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0));
				items.add(new GridItem(row[2], 3, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0));
				items.add(new GridItem(row[3], 4, i, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0));
			}
		}

		// The laid-out grid is pinned to the top of the dialog panel so extra height is left empty
		// below it.
		JPanel panel = new BasePanel();
		GridItem.layoutItems(panel, items.toArray(new GridItem[0]));
			
		dialogPanel.add(panel, BorderLayout.NORTH);
		return dialogPanel;
	}

	@Override
	protected ButtonBar createButtonPanel() {
		return new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onOk() {
				RegistrationDialog.this.onOk();
			}
			public void onCancel() {
				RegistrationDialog.this.onCancel();
			}
		}, true, SMDResourceBundle.getInstance().getLabel("FrediRegistrationDialog.register"), true, SMDResourceBundle.getInstance().
				getCommonString("cancel.label"), false, null);
	}

	/**
	 * Covers only login, name and email, a smaller set than the fifteen fields onOk checks.
	 */
	private boolean validateRequiredFields() {
		JComponent[] requiredFields = {loginField, nameField, emailField};
		if (!DialogUtils.areFilled(requiredFields)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onOk() {
		// The keys array below must stay aligned with this array by index, and every entry must be
		// a ValueHolder or the cast fails.
		JComponent[] fields = new JComponent[] {
				loginField, passwordField, confirmPasswordField, emailField, nameField, addressField, cityField, stateField, zipField, phoneField,
				countryBox, organizationSizeBox, softwareSourceBox, organizationField, organizationDomainField
		};
		// Every field, including all three boxes and both passwords, must pass areFilled before
		// anything is read.
		if (!DialogUtils.areFilled(fields)) {
			return;
		}

		String[] keys = new String[] {
				"login", "password", "confirmPassword", "email", "name", "address", "city", "state", "zip", "phone", "country", "organizationSize",
				"softwareSource", "organization", "organizationDomain"
		};
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i++) {
			// Each value is taken through the ValueHolder interface, so text fields, password
			// fields and combo boxes are read alike; for example fields[10] is countryBox and is
			// stored under keys[10], country.
			ValueHolder field = (ValueHolder)fields[i];
			map.put(keys[i], (String)field.getValue());
		}
		// The two passwords must match, and the confirmation value is dropped before sending.
		String password = map.get("password");
		if (password == null || !password.equals(map.get("confirmPassword"))) {
			// On a mismatch no message is shown; focus moves to the confirmation field and the
			// dialog stays open.
			confirmPasswordField.requestFocus();
			return;
		}
		map.remove("confirmPassword");
		
		try {
			// The map now holds fourteen entries, the fields' keys minus confirmPassword.
			AdminContext.getInstance().getServer().importUsers(map);
		} catch (ServerException sx) {
			ClientLogger.logException(sx);
			DialogUtils.showError(this, sx.getMessage());
			// Returning here skips setting previousValue, so a failed registration leaves no login
			// as the result.
			return;
		}
		DialogUtils.showMessage(this, "FrediRegistrationDialog.success");
		// The result is set before super.onOk so the caller sees the login name when the dialog
		// closes.
		previousValue = map.get("login");
		super.onOk();
	}

}
