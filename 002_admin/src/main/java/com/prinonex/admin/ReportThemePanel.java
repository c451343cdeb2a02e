/*
 * Lists report themes and drives adding, editing, copying, deleting and exporting them through
 * AdminServerClient. Rows live in a ReportThemeTableModel, which also tracks the id of the default
 * theme; setRows, validateAndSave and deleteRow keep that id in step with the rows. Adding,
 * editing and copying open a ReportThemeDialog whose validator calls validateAndSave. That method
 * rejects duplicate names, sends an insert or update control call, and writes the result back into
 * the model. A ServerException in any of these steps is shown to the user and ends the action.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.BooleanCellRenderer;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.EntryValidator;
import com.prinonex.backup.ClientLogger;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;


/**  Dialog for managing report themes.
 */
public class ReportThemePanel extends RecordEditDialog<ReportTheme> {

	/**
	 * Record type string handed to the base dialog's constructor.
	 */
	private static final String THEME_TYPE = "theme";

	/**  Create the panel.
	 */	
	public ReportThemePanel(Component parent) {
		super(parent, new ReportThemeTableModel(), SMDResourceBundle.getInstance().getTitle("ReportThemes"), ListSelectionModel.SINGLE_SELECTION, true, 
			SMDResourceBundle.getInstance().getCommonString("modify.label"), THEME_TYPE, true, false, AdminReportPeer.peer().isControlLocked());
		setExportVisible(true);
		setCopyVisible(true);
	}


	/**  Create the button bar.
	 */
	protected ButtonBar createButtonBar() {
		ButtonBar buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener() {
			// OK does nothing here; themes are saved by the editor dialog's validator.
			public void onOk() {
				
			}

			public void onCancel() {
				close();
			}

			public void onHelp() {	
			}
		}, false, SMDResourceBundle.getInstance().getCommonString("update.label"), true, 
		SMDResourceBundle.getInstance().getCommonString("close.label"), false, null, 
		FileDialogSettings.getInstance().isHelpLoaded(), 
		SMDResourceBundle.getInstance().getCommonString("help.label"));
		// Makes Enter trigger the button bar's default button.
		getRootPane().setDefaultButton(buttonBar.getDefaultButton());
		return buttonBar;
	}

	

	/**  Set the records to be edited.
	 */
	public void setRows(List<ReportTheme> rows) {
		super.setRows(rows);
		//set default theme id
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).isDefaultTheme()) {
				((ReportThemeTableModel)model).setDefaultThemeId(rows.get(i).getId());
				break;
			}
		}
		
		// Column renderers and widths are applied after the rows are loaded: column 1 is drawn
		// with BooleanCellRenderer and column 0 is widened.
		table.getColumnModel().getColumn(1).setCellRenderer(new BooleanCellRenderer());
		table.getColumnModel().getColumn(0).setPreferredWidth(400);
	}


	/**  Open the dialog to add a new record.
	 */
	protected void addRecord() {
		// A null theme opens the editor with no record, for a new theme.
		openEditor((ReportTheme)null);
	}

	/**  Copy the selected record.
	 */
	protected void onCopy() {
		// Passes no record; copy mode reads the currently selected row instead.
		openEditorOrCopy(null, true);
	}


	/* (non-Javadoc)
	 * @see com.prinonex.admin.RecordEditDialog#editRow(int)
	 */
	protected void editRow(int row) {
		openEditor(getRecord(row));
	}
	

	protected void deleteRow(int row) {
		ReportTheme type = getRecord(row);
		boolean canDelete = false;
		try { 
			// If the access check itself fails, the error is shown and the delete stops.
			canDelete = AdminServerClient.getInstance().canDeleteEntity("TH", type.getId());
			if (!canDelete) {
				DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ReportThemes.cannotDelete"));
				return;
			}
		} catch (ServerException e) {
			DialogUtils.showError(this, e.getMessage());
			return;
		}
		
		// Confirmation is asked only after the server reports that the theme can be deleted.
		int res = DialogUtils.confirm(this, MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ReportThemes.confirmDelete"), type.getName()), 
				 SMDResourceBundle.getInstance().getTitle("ReportThemes.delete"), JOptionPane.YES_NO_OPTION);
		if (res != JOptionPane.YES_OPTION) {
			return;
		}
		
		try {
		// The server delete runs before the row is removed locally, so on error the row stays in
		// the table.
		AdminServerClient.getInstance().setReportThemeControl("DeleteControlType", type.getId(), type); 
		}
		catch (ServerException e) {
			DialogUtils.showError(this, e.getMessage());
			return;
		}
		
		// If the deleted theme was the default, the model no longer has a default id.
		if (type.getId().equals(((ReportThemeTableModel)model).getDefaultThemeId())) {
			((ReportThemeTableModel)model).setDefaultThemeId((String)null);
		}
		
		super.deleteRow(row);
	}
	

	private void openEditor(ReportTheme d) {
		openEditorOrCopy(d, false);
	}


	/**  Open the dialog to add/edit a theme, depending on whether a theme is passed in.
	 *  The copy parameter is true if this method is called for the copy action.  Then the selected record is copied to set the values in the dialog for the new record.
	 *  
	 */
	private void openEditorOrCopy(ReportTheme d, boolean copyMode) {
		//reload the full theme from the server
		if (d != null) {
			try {
				// Copies the server's full values into the object already held by the table, so
				// the row reflects them too.
				d.setValues((ReportTheme)AdminServerClient.getInstance().setReportThemeControl("ReadControlType", d.getId(), (ReportTheme)null));
			}
			catch (ServerException e) {
				DialogUtils.showError(this, e.getMessage());
				return;
			}
		}

		ReportTheme newTheme = d;
		// Copy mode reads the selected theme fresh from the server. With nothing selected,
		// copiedTheme stays null and the editor opens with no values.
		if (copyMode) {
			try {
				Object selType = getSelected();
				ReportTheme copiedTheme = null;
				if (selType != null) {
					copiedTheme = (ReportTheme) AdminServerClient.getInstance().setReportThemeControl("ReadControlType", ((ReportTheme)selType).getId(), (ReportTheme)null);
				}
				if (copiedTheme != null) {
					copiedTheme.setName("Copy of " + copiedTheme.getName());
					// Clearing the id and the default flag keeps the copy from carrying the source
					// theme's identity or default status.
					copiedTheme.setId(null);
					copiedTheme.setDefaultTheme(false);
				}
				newTheme = copiedTheme;
			}
			catch (ServerException e) {
				DialogUtils.showError(this, e.getMessage());
				return;
			}
		}
		
		// The editor receives d, which is null in copy mode, while the values it shows come from
		// newTheme.
		ReportThemeDialog editor = new ReportThemeDialog(this, d);	
		editor.setValidator(new EntryValidator<ReportTheme>() {
			public boolean validate(Component parent, ReportTheme oldTheme, ReportTheme newTheme) {
				return validateAndSave(parent, oldTheme, newTheme);
			}
		});
		editor.loadTheme(new ReportTheme(), newTheme);
		editor.setVisible(true);
		
	}
	
	
	
	/**
	 * The name check ignores case and skips every record named like oldTheme. For example,
	 * renaming "Blue" to "blue" passes, but a new theme named "RED" fails when "Red" exists.
	 */
	private boolean validateAndSave(Component comp, ReportTheme oldTheme, ReportTheme newTheme) {
		List<ReportTheme> types = model.getRecords();
		ReportTheme t = null;
		for (int i = 0; i < types.size(); i++) {
			t = types.get(i);
			if (t != null && ! Utils.checkNullEmpty(t.getName())) {
				if (oldTheme == null || ! t.getName().equalsIgnoreCase(oldTheme.getName())) {
					if (t.getName().equalsIgnoreCase(newTheme.getName())) {
						DialogUtils.showError(comp, SMDResourceBundle.getInstance().getMessage("ReportThemes.duplicateName"));
						return false;
					}
				}
			}
		}
		
		try {
			// indexOf relies on equals. -1 means the old theme is not in the list, so the theme is
			// inserted with a null id.
			int ix = types.indexOf(oldTheme);
			String type = null;
			if (ix == -1) {
				type = "InsertControlType";
				newTheme.setId(null);
			}
			else {
				type = "UpdateControlType";
			}
			// On insert the server's return value is the new id. On update it is cast but not
			// used.
			String id = (String)AdminServerClient.getInstance().setReportThemeControl(type, newTheme.getId(), newTheme);
			if (type.equals("InsertControlType")) {
				newTheme.setId(id);
			}
			if (ix == -1) {
				types.add(newTheme);
			}
			else {
				types.set(ix, newTheme);
			}
			// The default id follows the saved theme: it is set when the theme is default, and
			// cleared when this theme was the default and no longer is.
			if (newTheme.isDefaultTheme()) {
				((ReportThemeTableModel)model).setDefaultThemeId(newTheme.getId());
			}
			else if (newTheme.getId().equals(((ReportThemeTableModel)model).getDefaultThemeId())) {
				((ReportThemeTableModel)model).setDefaultThemeId((String)null);
			}
			model.setRecords(types);
			// After the model is refreshed, an edited row stays selected and a new theme, appended
			// last, becomes the selection.
			if (ix != -1) {
				selectRow(ix);
			}
			else {
				selectRow(types.size() - 1);
			}
		}
		catch (ServerException e) {
			DialogUtils.showError(comp, e.getMessage());
			return false;
		}
		return true;
	}


	/**  Export selected themes.
	 */
	public void exportRows(int[] selrows) {
		// Ids are gathered before the file dialog opens, so selected rows are read while the
		// selection is unchanged.
		List<String> ids = new ArrayList<String>();
		for (int row : selrows) {
			ids.add(getRecord(row).getId());
		}
		
		try {
			// selectExportFile yields null or an array of [filename, compress flag]. A null in
			// either place ends the export quietly.
			Object[] path = AdminReportPeer.peer().selectExportFile("THEMES");
			if (path == null) {
				return;
			}
			else {
				String filename = (String)path[0];
				if (filename == null) {	//cancel file selection
					return;
				}
				boolean compress = ((Boolean)path[1]).booleanValue();
				ConfigXmlExporter exporter = new ConfigXmlExporter();
				exporter.writeStringList(ids, filename, compress);
				DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getMessage("ExportPackageDialog.Success"));
			}
		}
		catch(Exception e) {
			// Any failure during export is both shown and logged.
			DialogUtils.showError(this, e.getMessage());
			ClientLogger.logException(e);
		}
	}
}
