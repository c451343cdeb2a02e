/*
 * User maintenance table built on RecordEditDialog. Add, copy and edit open a UserDialog whose
 * validator calls saveUser, which sends inserts, updates or bulk updates to the server through
 * setReportUserControl before changing the local list. Deletes check with the server first and
 * only then remove the table row. The login id list given to UserDialog is read from the server on
 * first use and kept for the dialog's lifetime. Export writes the selected login ids to an XML
 * file.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.BooleanCellRenderer;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.EntryValidator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class UsersDialog extends RecordEditDialog<ReportUser> {

	private static final String	usersKey	= "users";
	
	private List<String>		existingLoginIds;

	/**
	 * Constructor
	 */
	public UsersDialog(Component parent) {

		super(parent, new ReportUserTableModel(true), SMDResourceBundle.getInstance().getString(
			"users.title"), 0, true, SMDResourceBundle.getInstance().getCommonString("modify.label"), 
			usersKey, true, true, AdminReportPeer.peer().isControlLocked());
		setSearchVisible(true);
		setExportVisible(true);
		setCopyVisible(true);
		this.setSize(700, 400);
	}
	
	@Override
	protected boolean isTooltipColumn(int col) {

		// Flag columns 3 to 7 show booleans, so only the text columns before and after them get
		// tooltips.
		return col < 3 || col > 7;
	}

	@Override
	protected ButtonBar createButtonBar() {

		// The OK and extra handlers are empty and only close acts here; changes are saved from
		// UserDialog through saveUser.
		ButtonBar buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener() {

			public void onOk() {
			}

			public void onCancel() {
				close();
			}

			public void onExtra() {
			}
		}, false, SMDResourceBundle.getInstance().getCommonString("update.label"), true, SMDResourceBundle.getInstance()
			.getCommonString("close.label"), false, null, FileDialogSettings.getInstance().isHelpLoaded(),
			SMDResourceBundle.getInstance().getCommonString("help.label"));

		getRootPane().setDefaultButton(buttonBar.getOkButton());

		return buttonBar;
	}

	@Override
	public void setRows(List<ReportUser> rows){

		super.setRows(rows);

		// Renderers for the flag columns
		table.getColumnModel().getColumn(3).setCellRenderer(new BooleanCellRenderer());
		table.getColumnModel().getColumn(3).setPreferredWidth(20);

		table.getColumnModel().getColumn(4).setCellRenderer(new BooleanCellRenderer());
		table.getColumnModel().getColumn(4).setPreferredWidth(20);
	
		table.getColumnModel().getColumn(5).setCellRenderer(new BooleanCellRenderer());
		table.getColumnModel().getColumn(5).setPreferredWidth(20);
		
		table.getColumnModel().getColumn(6).setCellRenderer(new BooleanCellRenderer());
		table.getColumnModel().getColumn(6).setPreferredWidth(20);
		
		table.getColumnModel().getColumn(7).setCellRenderer(new BooleanCellRenderer());
		table.getColumnModel().getColumn(7).setPreferredWidth(20);
		
	}

	@Override
	protected void addRecord() {
		
		openUserDialog(null);
	}
	
	@Override
	protected void onCopy() {
		
		// Null users with the copy flag makes showUserDialog open an empty user seeded from the
		// selected row.
		showUserDialog(null, true);
	}

	@Override
	protected void editRow(int row) {

		openUserDialog(new ReportUser[] { getRecord(row) });
	}

	@Override
	protected void editRows(int[] rows) {

		ReportUser[] users = new ReportUser[rows.length];
		for (int i = 0; i < rows.length; i++)
			users[i] = getRecord(rows[i]);

		openUserDialog(users);
	}

	@Override
	public void deleteRows(int[] rows) {

		// Confirmation is asked once for the whole batch, so each deleteUser call skips its own
		// prompt. Walking from the last index down keeps the earlier indices pointing at the same
		// rows when the rows arrive in ascending order.
		String msg = SMDResourceBundle.getInstance().getMessage("ConfirmUserDelete");

		// Confirm this is what the user wants to do
		if (DialogUtils.showConfirm(this, msg, SMDResourceBundle.getInstance().getTitle(
			"ConfirmUserDelete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;

		// Now delete them one by one by looping through in reverse order
		for (int i = rows.length - 1; i >= 0; i--)
			deleteUser(rows[i], false);
	}

	@Override
	protected void deleteRow(int row) {
		
		deleteUser(row, true);
	}

	protected void deleteUser(int row, boolean bConfirm) {

		ReportUser user = getRecord(row);

		// The logged-in user's name is compared case-insensitively with the row's login id, so no
		// one can delete their own account.
		if (AdminContext.getInstance().getUserInfo().getUserName().equalsIgnoreCase(user.getLoginId())) {
			DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("UsersDialog.CannotDeleteHimself"));
			return;
		}

		String msg = SMDResourceBundle.getInstance().getMessage("ConfirmUserDelete");

		// Confirm this is what they want
		if (bConfirm && DialogUtils.showConfirm(this, msg, SMDResourceBundle.getInstance()
			.getTitle("ConfirmUserDelete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;

		try {
			// The delete is sent only when isLoginValid is true; a non-empty string from the
			// server is an error message and leaves the row in place.
			if (AdminServerClient.getInstance().isLoginValid(user.getLoginId())) {
				String result = (String) AdminServerClient.getInstance().setReportUserControl(
					"DeleteControlType", user.getLoginId(), user);
				if (result != null && result.length()!=0) {
					DialogUtils.showError(this, result);
					return;
				}
			} else {
				DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("UsersDialog.ActiveUsersCannotDelete"));
				return;
			}
		} catch (ServerException ex) {
			DialogUtils.showError(this, ex.getMessage());
			return;
		}

		// The local row is removed only after the server call has succeeded.
		super.deleteRow(row);
	}

	/*
	 * Open the user dialog for the given users
	 */
	private void openUserDialog(final ReportUser[] users) {
		showUserDialog(users, false);
	}
	
	/*
	 * Open the user dialog for the given users, optionally as a copy of the selected user
	 */
	private void showUserDialog(final ReportUser[] users, boolean bCopy) {

		try {
			ReportUser user = null, originalUser = null;
			boolean bulkUpdate = false;

			// Get the list from the server if required
			if (existingLoginIds == null) {
				// Fetched once and kept in the field for later dialogs.
				existingLoginIds = AdminServerClient.getInstance().getReportNames();
			}

			// There is only a bulk update process if more than one
			// item has been selected
			if (users == null || users.length == 1) {
				// User selected for update or insert
				user = (users == null) ? null : users[0];

				// Re-read the user to ensure it is up to date
				if (user != null) {
					// The server copy is read with ReadControlType and merged by setValues into
					// the record object taken from the table.
					user.setValues((ReportUser) AdminServerClient.getInstance().setReportUserControl(
						"ReadControlType", user.getLoginId(), user));
				}
				originalUser = user;
			} else {
				bulkUpdate = true;
				user = new ReportUser();

				// Build up a string of semicolon separated IDs
				List<String> loginIds = new ArrayList<String>();
				for (ReportUser aUser : users) {
					loginIds.add(aUser.getLoginId());
				}
				// Several selected users become one placeholder whose login id joins their ids
				// with semicolons, so A, B and C give "A;B;C"; the bulk update sends that single
				// object.
				user.setLoginId(Utils.getTokenSeparatedString(loginIds, ";"));				
				originalUser = user;
			}
			
			if (bCopy) {
				Object selUser = getSelected();
				if (selUser != null){
					originalUser = (ReportUser) AdminServerClient.getInstance().setReportUserControl(
							"ReadControlType", ((ReportUser)selUser).getLoginId(), (ReportUser) null);
				}
				// The copied login id gets a prefix, so copying ADMIN proposes "Copy of ADMIN";
				// user stays null for a copy, so the dialog is given no existing record.
				originalUser.setLoginId("Copy of " + originalUser.getLoginId());
			}

			// This final copy lets the anonymous validator capture the bulk flag.
			final boolean bulkCopy = bulkUpdate;

			// Open the edit dialog
			UserDialog dlg = new UserDialog(this, user, bulkUpdate);

			dlg.setValidator(new EntryValidator<ReportUser>() {

				public boolean validate(Component parent, ReportUser item1, ReportUser item2) {

					return saveUser(parent, item1, item2, bulkCopy);
				}
			});

			dlg.populate(user, existingLoginIds, originalUser);
			dlg.setVisible(true);

		} catch (ServerException ex) {
			DialogUtils.showError(this, ex.getMessage());
		}
	}

	private boolean saveUser(Component parent, ReportUser user, ReportUser original, boolean bulkUpdate) {

		try {
			if (!bulkUpdate) {
				List<ReportUser> users = model.getRecords();
				String result = "";

				// Check for duplicates
				for (int i = 0; i < users.size(); i++) {
					ReportUser usr = users.get(i);
					// Rows other than the one being edited (by equals) are checked for a login id
					// equal, ignoring case, to the edited one, so renaming a user to their own id
					// in a different case is not a duplicate.
					if (usr != null && !usr.equals(user))
						if ((usr.getLoginId() != null && Utils.checkEqualsIgnoreNullAndCase(
							usr.getLoginId(), original.getLoginId()))) {
							DialogUtils.showError(parent, SMDResourceBundle.getInstance().getMessage(
								"UsersDialog.duplicateName"));
							return false;
						}
				}

				// The position of the edited record decides the server action: -1 means insert,
				// otherwise update at that index.
				int index = users.indexOf(user);

				// Insert if new, otherwise update
				if (index == -1) {
					result = (String) AdminServerClient.getInstance().setReportUserControl(
						"InsertControlType", original.getLoginId(), original);
				} else {
					result = (String) AdminServerClient.getInstance().setReportUserControl(
						"UpdateControlType", original.getLoginId(), original);
				}
				if (result != null && result.length()!=0) {
					DialogUtils.showError(parent, result);
					return false;
				}

				// Add or update in the table list
				if (index == -1)
					users.add(original);
				else
					users.set(index, original);

				// After the list is replaced, the updated row is selected, or the appended last
				// row for an insert.
				model.setRecords(users);
				if (index != -1)
					selectRow(index);
				else
					selectRow(users.size() - 1);
			} else {
				// Save all the changes in a block operation
				String result = (String)AdminServerClient.getInstance().setReportUserControl(
					"BulkUpdateControlType", original.getLoginId(), original);
				// In bulk mode a server error ends the save; on success the local table is left
				// untouched.
				if (result != null && result.length()!=0) {
					DialogUtils.showError(parent, result);
					return false;
				}
			}
		} catch (ServerException ex) {
			DialogUtils.showError(parent, ex.getMessage());
			return false;
		}

		return true;
	}

	@Override
	public void exportRows(int[] rows){
		
		List<Object> items = new ArrayList<Object>();
		for (int row: rows) {
			// Export carries only login ids, not full user records.
			items.add(getRecord(row).getLoginId());
		}
		
		try {
			
			// The answer is taken before the file is chosen and is passed to writeObjectList as
			// true only for OK.
			int confirm = DialogUtils.showQuestion(this, SMDResourceBundle.getInstance().getMessage("UsersDialog.exportPasswords"), 
					SMDResourceBundle.getInstance().getCommonString("confirm.title"));
			
			Object ret[] = AdminReportPeer.peer().selectExportFile("USERS");
			if(ret == null){
				return;
			}
			
			String fileName = (String)ret[0];
			if (fileName == null) {
				return;
			}
			boolean bOverwrite = ((Boolean)ret[1]).booleanValue();
			
			ConfigXmlExporter bexp = new ConfigXmlExporter();
			bexp.writeObjectList(items, fileName, bOverwrite, confirm == JOptionPane.OK_OPTION);
			
			DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getMessage("ExportPackageDialog.Success"));
		} catch (Exception e) {
			DialogUtils.showError(this, e.getMessage());
			ClientLogger.logException(e);
		}
		
	}
	
	
}
