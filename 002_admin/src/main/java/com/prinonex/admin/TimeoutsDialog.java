/*
 * Edits timeout records in a table and exports the selected ones to an XML file. setRows loads the
 * records, then installs a cell editor for each column: a user picker, a data source popup, an
 * hour and minute picker shared by the two time columns, and a numeric text field shared by the
 * last two columns. New rows start as empty Timeout objects. filterRecords checks each warning
 * value against its error value before the list is accepted.
 */
package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Timeout;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.ClickStartEditor;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.TextDocuments;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;

/**
 * Dialog to manage timeouts.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class TimeoutsDialog extends RecordEditDialog<Timeout> {

	private static final String timeoutKey = "timeout";


	public TimeoutsDialog(Component parent) {

		super(parent, new TimeoutTableModel(), SMDResourceBundle.getInstance().getString("timeouts.title"),
				214, false, null, timeoutKey, true, false,
				AdminReportPeer.peer().isControlLocked());
		setSize(800, 300);
		setExportVisible(true);
	}

	@Override
	public void setRows(List<Timeout> timeouts) {

		// Editors are built anew on every call, after the rows are in place, and replace any
		// editors installed by an earlier call.
		super.setRows(timeouts);

		// for target user
		CellEditorPanel userEditor = new CellEditorPanel(this, new UserSelectPanel(), true) {

			protected void createPopup() {
				super.createPopup();
				this.setPopupSize(100, 200);
			}
		};
		userEditor.setOptions(false, true, true);
		ClickStartEditor ce1 = new ClickStartEditor(userEditor);
		// A single click in the user column starts editing.
		ce1.setClickCountToStart(1);

		table.getColumnModel().getColumn(0).setCellEditor(ce1);
		table.getColumnModel().getColumn(0).setPreferredWidth(150);

		CellEditorPanel cellEditor =
				new CellEditorPanel(this, new DataSourcePopup(), true) {

					protected void createPopup() {
						super.createPopup();
						this.setPopupSize(100, 200);
					}
				};

		cellEditor.setOptions(false, true, true);
		// The data source column stores the popup's own value, the DataSource the model takes.
		ClickStartEditor cell = new ClickStartEditor(cellEditor) {

			public Object getCellEditorValue() {

				return editor.getCurrentValue();
			}
		};

		table.getColumnModel().getColumn(1).setCellEditor(cell);
		table.getColumnModel().getColumn(1).setPreferredWidth(150);

		LabeledTextField localTextField = new LabeledTextField();
		// One DefaultCellEditor instance serves both columns 4 and 5, so both use the same
		// NumericDocument field.
		localTextField.setDocument(new TextDocuments.NumericDocument(2, 100));
		DefaultCellEditor cellEditor1 = new DefaultCellEditor(localTextField);
		// DefaultCellEditor compares a mouse event's click count against this value, so 0 lets any
		// click on the cell start editing.
		cellEditor1.setClickCountToStart(0);

		table.getColumnModel().getColumn(4).setCellEditor(cellEditor1);
		table.getColumnModel().getColumn(5).setCellEditor(cellEditor1);

		// One TimeEditor and one ClickStartEditor are shared by columns 2 and 3, so both time
		// columns edit through the same hour and minute combos.
		TimeEditor timeEditor = new TimeEditor();
		CellEditorPanel cee = new CellEditorPanel(table, timeEditor);
		cee.setOptions(false, true, true);

		// time columns
		ClickStartEditor tse = new ClickStartEditor(cee);
		table.getColumnModel().getColumn(3).setCellEditor(tse);
		table.getColumnModel().getColumn(2).setCellEditor(tse);
	}

	// *************************************************************************
	// ** Implementation of methods from abstract super class
	// *************************************************************************

	@Override
	protected void prepareAdd() {

		model.addRecord(new Timeout());
	}

	@Override
	public List<Timeout> filterRecords(List<Timeout> timeouts) {

		List<Timeout> validRecords = new ArrayList<Timeout>();
		for (int i = 0; i < timeouts.size(); i++) {

			Timeout timeoutRec = timeouts.get(i);

			// Rows with both warning and error at 0 skip the check. Otherwise the warning must be
			// strictly below the error: warning 5 with error 10 passes, but warning 10 with error
			// 5, or warning 5 with error 0, is rejected.
			if (timeoutRec.getTimeoutWarning() != 0 || timeoutRec.getTimeoutError() != 0) {

				if (timeoutRec.getTimeoutWarning() >= timeoutRec.getTimeoutError()) {
					// The message gives the row number counting from 1. The first bad row makes
					// the method return null in place of a filtered list.
					DialogUtils.showError(this,
							MessageFormat.format(SMDResourceBundle.getInstance().getMessage("TimeoutDialog.WarningErrorGT"), String.valueOf(i + 1)));
					return null;
				}
			}

			validRecords.add(timeoutRec);
		}

		return validRecords;
	}

	@Override
	public void exportRows(int rowIndexes[]) {

		List records = new ArrayList();
		for (int rowIndex : rowIndexes) {
			Timeout selectedTimeout = this.getRecord(rowIndex);
			records.add(selectedTimeout);
		}

		try {
			// selectExportFile gives the file name at index 0 and the export-all flag at index 1.
			// A null array or a null file name ends the export without a message.
			Object exportChoice[] = AdminReportPeer.peer().selectExportFile("TIMEOUTS");
			if (exportChoice == null) return;
			String filename = (String) exportChoice[0];
			if (filename == null)
				return;
			boolean export_all = (Boolean) exportChoice[1];
			ConfigXmlExporter exporter = new ConfigXmlExporter();
			exporter.writeTimeouts(records, filename, export_all);
			DialogUtils.showInfo(this, SMDResourceBundle.getInstance().getMessage("ExportPackageDialog.Success"));
		} catch (Exception e) {
			DialogUtils.showError(this, e.getMessage());
			ClientLogger.logException(e);
		}
	}

	// *************************************************************************
	// ** Time editor for time columns
	// *************************************************************************
	private class TimeEditor extends JPanel implements CellEditorPanel.EditorHandler {

		/**
		 * Hour and minute combos. buildEditor fills their item lists with two-digit strings, 00 to
		 * 23 and 00 to 59.
		 */
		private ComboBoxField hourCB;
		private ComboBoxField minuteCB;
		private String[] hour = new String[24];
		private String[] minute = new String[60];

		public TimeEditor() {

			buildEditor();
		}

		private void buildEditor() {

			JPanel panel = new JPanel();

			for (int i = 0; i < 60; i++) {
				// Values below 10 get a leading zero, so 5 becomes 05, matching the HH:MM text
				// that getTimeText builds.
				if (i < 10) minute[i] = "0" + i;
				else minute[i] = String.valueOf(i);
			}

			for (int i = 0; i < 24; i++) {
				if (i < 10) hour[i] = "0" + i;
				else hour[i] = String.valueOf(i);
			}

			LocalizedLabel hourL = new LocalizedLabel("Timeout.Hour");
			hourCB = new ComboBoxField(hour, 75, 20);

			LocalizedLabel minuteL = new LocalizedLabel("Timeout.Minutes");
			minuteCB = new ComboBoxField(minute, 75, 20);

			DialogUtils.prepareTable(table);

			GridItem.layout(panel, new GridItem[]{
					// hour
					new GridItem(hourL, 0, 0, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),

					new GridItem(hourCB, 1, 0, 2, 1, 1, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0,
							0),

					// minutes
					new GridItem(minuteL, 0, 1, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),

					new GridItem(minuteCB, 1, 1, 2, 1, 1, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0,
							0)
			});

			this.add(panel, BorderLayout.CENTER);

			setPreferredSize(new Dimension(150, 85));
		}

		public void onValueChanged(Object val) {

			String text = Utils.getString(val);
			String hourT = "00";
			String minuteT = "00";

			// The text is split at the first colon, so 07:30 selects hour 07 and minute 30. Text
			// with no colon is taken whole as the hour, and the minute stays 00.
			int pos = text.indexOf(":");

			if (pos == -1) {
				hourT = text;
			}
			else {
				hourT = text.substring(0, pos);
				minuteT = text.substring(pos + 1);
			}

			hourCB.setSelectedItem(hourT);
			minuteCB.setSelectedItem(minuteT);
		}

		public String getTimeText() {

			String hourT = (String) hourCB.getSelectedItem();
			String minuteT = (String) minuteCB.getSelectedItem();
			// Builds HH:MM from the two combos; for example, hour 09 and minute 05 give 09:05.
			// getValue returns this as the editor's value.
			return hourT + ":" + minuteT;
		}

		public Component getComponent() {

			return this;
		}

		public Object getValue() {

			return getTimeText();
		}

		public boolean isValueValid() {

			return true;
		}

		public void attach(CellEditorPanel panel) {

		}
	}
}
