/*
 * A modal dialog that shows the current license details from the admin server and lets the user
 * submit a replacement key. The constructor only builds the layout. refreshLicenseInfo must be
 * called to fill the HTML pane and size the window. The Update button runs updateLicenseKey, which
 * checks the key, asks for confirmation, calls activateLicense and reports the result. Cancel only
 * hides the dialog. Both methods use the field and pane created in buildLayout, so buildLayout
 * must run first.
 */
package com.prinonex.admin;

import com.prinonex.common.LicenseKeyDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Allows to view and update the license key for the database
 */
public class UpdateLicenseKeyDialog extends JDialog {

	private LabeledTextField licenseKeyField;
	/**
	 * Kept so the final result message can appear over the owning component after a successful
	 * update has hidden this dialog.
	 */
	private Component parent;
	private JEditorPane licenseInfoPane;

	public UpdateLicenseKeyDialog(Component parent) {
		super(DialogUtils.getWindowForComponent(parent), true);
		this.parent = parent;
		buildLayout();
		setTitle(SMDResourceBundle.getInstance().getString(
				"updateLicenseKey.title"));
		setLocationRelativeTo(parent);
	}

	/**
	 * Updates the pane that displays the license key details
	 */
	public void refreshLicenseInfo() {
		LicenseKeyDetails licenseKeyDetails = null;
		try {
			licenseKeyDetails = AdminServerClient.getInstance().getLicenseDetails();
		} catch (ServerException ex) {
			DialogUtils.showMessage(this, ex.getMessage());
			// On a server failure the pane keeps its previous text and the window keeps its
			// previous size.
			return;
		}
		String s = null;
		// When the server returns no details, s stays null and that null is passed to setText.
		if (licenseKeyDetails != null) {
			// An empty or null message means the license is readable. The ten arguments fill the
			// placeholders in resource order, with the literal "All" always in slot 7.
			if (Utils.checkNullEmpty(licenseKeyDetails.getMessage())) {
				s = MessageFormat
						.format(
								SMDResourceBundle.getInstance().getMessage(
										"UpdateLicenseKeyDialog.LicenseInfo3"),
								new Object[] {
										licenseKeyDetails.getUserType(),
										new Integer(licenseKeyDetails
												.getAppUsers()),
										new SimpleDateFormat("dd-MMM-yyyy")
												.format(licenseKeyDetails
														.getExpiry()),
										new Integer(licenseKeyDetails
												.getPowerUsers()),
										new Integer(licenseKeyDetails
												.getRemoteUsers()),
										new Integer(licenseKeyDetails
												.getAdminUsers()),
										new Integer(licenseKeyDetails
												.getDevUsers()),
										"All",
										licenseKeyDetails.getDatabaseId(),
										licenseKeyDetails.getDatabaseName() });
				// The full detail text gets a 350-pixel-high window; the shorter error text below
				// gets 200.
				setSize(450, 350);
			} else {
				s = MessageFormat
						.format(
								SMDResourceBundle.getInstance().getMessage(
										"UpdateLicenseKeyDialog.LicenseInfoError"),
								new Object[] {
										licenseKeyDetails.getDatabaseId(),
										licenseKeyDetails.getDatabaseName(),
										licenseKeyDetails.getMessage() });
				setSize(450, 200);
			}
		}
		licenseInfoPane.setText(s);
	}

	/**
	 * Creates the dialog layout
	 */
	public void buildLayout() {
		JPanel dataPanel = new JPanel();
		licenseKeyField = new LabeledTextField();
		getContentPane().setLayout(new BorderLayout());
		licenseInfoPane = new JEditorPane();
		licenseInfoPane.setEditable(false);
		licenseInfoPane.setEditable(false);
		// HTML content type lets the resource message templates use markup for layout.
		licenseInfoPane.setContentType("text/html");
		licenseInfoPane.setBorder(null);
		JLabel licenseKeyLabel = new JLabel(SMDResourceBundle.getInstance()
				.getLabel("licenseKey"));

		ButtonBar buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener() {
			@Override
			public void onOk() {
				updateLicenseKey();
			}

			@Override
			public void onCancel() {
				closeDialog();
			}

			public void extraButtonPressed() {
			}
		}, true, SMDResourceBundle.getInstance().getCommonString(
				"update.label"), true, SMDResourceBundle.getInstance()
				.getCommonString("cancel.label"));
		// Pressing Enter anywhere in the dialog triggers Update.
		getRootPane().setDefaultButton(buttonBar.getOkButton());

		// When controls are locked, only Cancel stays usable, so no key can be submitted.
		if (AdminReportPeer.peer().isControlLocked()) {
			buttonBar.getOkButton().setEnabled(false);
		}

		// Only the info pane has vertical weight 1, so extra height goes to it while the label and
		// key field keep their natural height.
		GridItem.layout(dataPanel, new GridItem[] {
				new GridItem(licenseInfoPane, 0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, GridItem.defaultInsets, 0, 0),
				new GridItem(licenseKeyLabel, 0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.defaultInsets, 0, 0),
				new GridItem(licenseKeyField, 0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.fieldInsets, 0, 0) });
		getContentPane().add(dataPanel, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
	}

	/**
	 * Updates the license key
	 */
	protected void updateLicenseKey() {
		String licenseKeyData = licenseKeyField.getText().trim();
		// A key made only of whitespace trims to length 0 and is rejected here before any
		// confirmation or server call.
		if (licenseKeyData.length() == 0) {
			DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getMessage(
					"UpdateLicenseKeyDialog.EmptyLicenseKey"));
			return;
		}
		if (DialogUtils
				.showConfirm(this, SMDResourceBundle.getInstance().getString(
						"overwriteLicenseKeyConfirm.msg"), SMDResourceBundle
						.getInstance().getString("licenseKeyConfirm.title"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			try {
				String errorMessage = AdminServerClient.getInstance()
						.activateLicense(
								licenseKeyData);
				// A null return from activateLicense means success, so the dialog is hidden before
				// the success message appears.
				if (errorMessage == null) {
					errorMessage = SMDResourceBundle.getInstance().getString(
							"licenseKeyUpdateSuccessful.msg");
					setVisible(false);
				} else {
					// The prefix is matched without regard to case, and substring(6) removes
					// exactly its six characters. For example, "Error: bad key" becomes " bad key"
					// with the leading space kept.
					if (errorMessage.toUpperCase().startsWith("ERROR:")) {
						errorMessage = errorMessage.substring(6);
					}
				}
				// Success and server-reported errors both appear over the parent, while thrown
				// exceptions below appear over this dialog.
				DialogUtils.showMessage(parent, errorMessage);
			} catch (ServerException ex) {
				DialogUtils.showMessage(this, ex.getMessage());
			}
		}
	}

	/**
	 * Closes the dialog
	 */
	private void closeDialog() {
		// Hiding rather than disposing keeps the instance and its typed key for later display.
		setVisible(false);
	}
}
