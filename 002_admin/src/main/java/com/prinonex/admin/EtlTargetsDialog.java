package com.prinonex.admin;

import com.prinonex.common.ETLTask;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.EntryValidator;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Dialog to manage ETL targets.
 *
 */
@SuppressWarnings("serial")
public class EtlTargetsDialog extends RecordEditDialog<ETLTask> {

	private static final String etlTargetsKey = "etl_targets";


	/**
	 * Constructor.
	 *
	 * @param parent
	 */
	public EtlTargetsDialog(Component parent) {

		super(parent, new ETLTargetTableModel(), SMDResourceBundle.getInstance().getString("ETLTargetsDialog.title"),
				0, true, SMDResourceBundle.getInstance().getCommonString("modify.label"), etlTargetsKey, true, false,
				AdminReportPeer.peer().isControlLocked());

		setExportVisible(true);

		setCopyVisible(true);

		setSize(800, 400);
		setLocation(100, 100);
	}

	@Override
	public void setRows(List<ETLTask> targets) {

		super.setRows(targets);
	}

	// *************************************************************************
	// ** Implementation of methods from abstract super class
	// *************************************************************************

	/**
	 * Create button bar.
	 *
	 */
	@Override
	protected ButtonBar createButtonBar() {

		ButtonBar buttons = new ButtonBar(new ButtonBar.ButtonBarListener() {

			public void onOk() {
				// Unsupported.
			}

			public void onCancel() {

				close();
			}

			public void onExtraButton() {
				// Unsupported.
			}

		}, false, SMDResourceBundle.getInstance().getCommonString("update.label"), true, SMDResourceBundle.getInstance().getCommonString("close.label"), false, null, FileDialogSettings.getInstance().isHelpLoaded(), SMDResourceBundle.getInstance().getCommonString("help.label"));

		// Enter triggers Close, since this bar has no OK action.
		getRootPane().setDefaultButton(buttons.getCloseButton());

		return buttons;
	}

	/**
	 * Create new target.
	 *
	 */
	@Override
	protected void addRecord() {

		edit((ETLTask) null);
	}

	/**
	 * Copy selected target.
	 *
	 */
	@Override
	protected void onCopy() {

		openEditor(null, true);
	}

	/**
	 * Edit target at supplied index.
	 *
	 */
	@Override
	protected void editRow(int row) {

		edit(getRecord(row));
	}

	/**
	 * Delete record at the supplied row.
	 *
	 * @param row
	 *            Row number.
	 */
	@Override
	protected void deleteRow(int row) {

		ETLTask task = getRecord(row);

		try {
			// Confirm delete.
			if (DialogUtils.showConfirm(this, MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ETLTargetsDialog.confirmDelete"), task.getName()), SMDResourceBundle.getInstance().getTitle("ETLTargetsDialog.confirmDelete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;

			// Call to delete.
			AdminServerClient.getInstance().setEtlTask("DeleteControlType", task.getId(), task);
		} catch (ServerException e) {
			DialogUtils.showError(this, e.getMessage());

			return;
		}

		// Delete from local model.
		super.deleteRow(row);
	}

	// *************************************************************************
	// ** Utility methods
	// *************************************************************************

	/**
	 * Edit the given task.
	 *
	 * @param task
	 *            Task.
	 */
	private void edit(ETLTask task) {

		openEditor(task, false);
	}

	/**
	 * Open editor for the given etl Task.
	 *
	 * @param task
	 *            Task.
	 * @param copy
	 *            Is copy?
	 */
	private void openEditor(ETLTask task, boolean copy) {

		try {
			// reload the task from the server.
			if (task != null) {
				// Refreshes the task in place from the server, so the row object in the table
				// holds the latest values too.
				task.copyFrom(AdminServerClient.getInstance().getEtlTask(task.getId()));
			}

			// Check for copy.
			ETLTask newTask = task;

			if (copy) {
				// With nothing selected a copy starts from the passed task; onCopy passes null, so
				// newTask stays null and setName throws.
				Object item = getSelected();

				// Check for selected.
				if (item != null) newTask = AdminServerClient.getInstance().getEtlTask(((ETLTask) item).getId());

				// Set copy name.
				newTask.setName("Copy of " + newTask.getName());
			}

			// Open task editor.
			ETLTargetDialog dialog = new ETLTargetDialog(this, task);

			// Add validator.
			dialog.setValidator(new EntryValidator<ETLTask>() {

				public boolean validate(Component component, ETLTask record, ETLTask newRecord) {

					return saveTask(component, record, newRecord);
				}

			});

			// Load task.
			dialog.loadTask(task, newTask);

			// Open editor.
			dialog.setVisible(true);
		} catch (ServerException e) {
			DialogUtils.showError(this, e.getMessage());
			return;
		}

	}

	/**
	 * Save etl task.
	 *
	 * @param parent
	 *            Parent.
	 * @param record
	 *            Task.
	 * @param newRecord
	 *            New task.
	 */
	private boolean saveTask(Component parent, ETLTask record, ETLTask newRecord) {

		List targets = model.getRecords();

		// Check for duplicate names.
		for (int i = 0; i < targets.size(); i++) {
			ETLTask task = (ETLTask) targets.get(i);
			// Skips the record being edited, so saving a task under its own name is not reported
			// as a duplicate.
			if (task == null || task.equals(record) || task.getName() == null) continue;

			// Names are compared ignoring case, so "Load" and "load" count as duplicates.
			if (Utils.checkEqualsIgnoreNullAndCase(task.getName(), newRecord.getName())) {
				DialogUtils.showError(parent, SMDResourceBundle.getInstance().getMessage("ETLTargetsDialog.duplicateName"));
				return false;
			}
		}

		try {
			// Check for new record.
			int index = targets.indexOf(record);

			String xml = null;
			String action = null;

			// Call to add or update.
			if (index == -1)
				action = "InsertControlType";
			else
				action = "UpdateControlType";

			xml = (String) AdminServerClient.getInstance().setEtlTask(action, newRecord.getId(), newRecord);

			// For inserts the server reply is the new id and must be stored before the record
			// joins the list.
			if (action.equals("InsertControlType")) newRecord.setId(xml);

			// Add or update record.
			if (index == -1)
				targets.add(newRecord);
			else
				targets.set(index, newRecord);

			model.setRecords(targets);

			// Select record.
			if (index != -1)
				selectRow(index);
			else
				selectRow(targets.size() - 1);

			return true;
		} catch (ServerException e) {
			ClientLogger.logException(e);
			DialogUtils.showError(parent, e.getMessage());

			return false;
		}
	}

	/**
	 * Export passed in etl tasks.
	 *
	 * @param rowIndexes
	 *            Rows to export.
	 */
	@Override
	public void exportRows(int rowIndexes[]) {

		List<ETLTask> targets = new ArrayList();

		// Collect selected targets.
		for (int rowIndex : rowIndexes) {

			// Refresh target.
			ETLTask target = this.getRecord(rowIndex);

			try {
				targets.add(AdminServerClient.getInstance().getEtlTask(target.getId()));
			} catch (ServerException e) {
				// A task that fails to reload is reported and left out; the export continues with
				// the rest.
				DialogUtils.showError(this, e.getMessage());
			}
		}

		try {
			Object exportChoice[] = AdminReportPeer.peer().selectExportFile("ETL-TARGETS");

			if (exportChoice == null) return;

			String filename = (String) exportChoice[0];

			if (filename == null) return;

			boolean export_all = (Boolean) exportChoice[1];
			ConfigXmlExporter exporter = new ConfigXmlExporter();

			exporter.writeEtlTasks(targets, filename, export_all);

			DialogUtils.showInfo(this, SMDResourceBundle.getInstance().getMessage("ExportPackageDialog.Success"));
		} catch (Exception e) {
			DialogUtils.showError(this, e.getMessage());
			ClientLogger.logException(e);
		}
	}

}
