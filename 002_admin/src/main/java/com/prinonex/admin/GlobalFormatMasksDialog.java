/*
 * Edits the global format masks in a table dialog built on RecordEditDialog, with five columns:
 * column name, mask type, mask value, extra info and group. setRows has to run before editing,
 * since it keeps the row list used for group names, builds the two-row language table for extra
 * info and installs every column editor. Moving rows up or down swaps the sequence numbers of
 * neighbouring masks and flags both modified; copy and paste carry rows through the system
 * clipboard as delimited text; export writes the masks of chosen columns or groups to a file
 * through ConfigXmlExporter.
 */
package com.prinonex.admin;

import com.prinonex.common.FormatMask;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.ChoiceDialog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ItemSelectionDialog;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class GlobalFormatMasksDialog extends RecordEditDialog<FormatMask> {
	private static final String columnHeadingsKey = "column_headings";

	/**
	 * Row 0 holds display labels and row 1 the matching codes, with the all-languages entry (code
	 * ALL) at index 0 before the default languages.
	 */
	private String[][] languageTable;

	private List<FormatMask> masks;

	private final static String columnsOption = "Columns";

	private final static String groupsOption = "Groups";

	/**
	 * Marks clipboard text written by onCopy; onPaste ignores clipboard text that does not start
	 * with it.
	 */
	private final static String clipboardPrefix = "GLOBALFF_DATA~";

	public GlobalFormatMasksDialog(Component parentComponent) {
		super(parentComponent, new FormatMaskTableModel(), SMDResourceBundle.getInstance().getString("GlobalFormatMasksDialog.title"),
				265, false, null, columnHeadingsKey, false, false, AdminReportPeer.peer()
						.isControlLocked());
		((FormatMaskTableModel) model).setListener(this);
		setSearchVisible(true);
		setExportVisible(true);
		setUpDownVisible(true);
		setCopyVisible(true);
		setPasteVisible(true);
		setExportEnabled(true);
		setSize(700, 350);
	}

	@Override
	public void setRows(List<FormatMask> rows) {
		super.setRows(rows);
		this.masks = rows;

		String[][] langArray = SMDDefaults.getInstance().getLanguages();
		// One wider than the language list to make room for the ALL entry; e.g. three languages
		// give a 2 by 4 table with ALL at index 0 and the languages at 1 to 3.
		languageTable = new String[2][langArray[0].length + 1];
		languageTable[0][0] = SMDResourceBundle.getInstance().getLabel("ColumnHeadings.AllLanguage");
		languageTable[1][0] = "ALL";
		for (int index = 0; index < langArray[0].length; index++) {
			languageTable[0][index + 1] = langArray[0][index];
			languageTable[1][index + 1] = langArray[1][index];
		}
		((FormatMaskTableModel) model).setExtraInfoChoices(languageTable);
		// Column and group editors are built from the current data so their combo boxes offer
		// existing values.
		refreshColumnEditor();
		refreshGroupColumnEditor();

		DefaultComboBoxModel secondModel = new DefaultComboBoxModel(ReportConstants.splitValues("FORMAT_MASKS"));

		JComboBox<String> secondCombo = new JComboBox<String>(secondModel);
		DefaultCellEditor secondEditor = new DefaultCellEditor(secondCombo);

		// The type whose lookup key is 11 is taken out of the type combo, so it cannot be chosen
		// in this dialog.
		secondCombo.removeItem(ReportConstants.lookupPair("FORMAT_MASKS", String.valueOf(11)));
		secondEditor.setClickCountToStart(1);

		table.getColumnModel().getColumn(1).setCellEditor(secondEditor);

		table.getColumnModel().getColumn(2).setCellEditor(FormatMaskPanel.createValueEditor(null, this));
		// The extra info editor is given the display labels, row 0 of languageTable.
		table.getColumnModel().getColumn(3).setCellEditor(FormatMaskPanel.createExtraInfoEditor(this, languageTable[0]));
	}

	private DefaultCellEditor createGroupEditor() {
		JComboBox<String> combobox = new JComboBox<String>(new DefaultComboBoxModel(collectGroupNames().toArray()));
		combobox.setEditable(true);
		DefaultCellEditor nameEditor = new DefaultCellEditor(combobox);
		nameEditor.setClickCountToStart(1);
		return nameEditor;
	}

	/**
	 * Distinct non-null groups of the list passed to setRows, in first-seen order and compared
	 * case-insensitively, so Sales and SALES give one entry.
	 */
	private List<String> collectGroupNames() {
		List<String> groups = new ArrayList<String>();
		FormatMask ff;
		for (int i = 0; i < masks.size(); i++) {
			ff = masks.get(i);
			if (ff.getGroup() == null) {
				continue;
			}
			if (!Utils.containsIgnoreCase(groups, ff.getGroup())) {
				groups.add(ff.getGroup());
			}
		}
		return groups;
	}

	private void refreshColumnEditor() {
		table.getColumnModel().getColumn(0).setCellEditor(FormatMaskPanel.createColumnNameEditor(collectColumnNames()));
	}

	public void refreshGroupColumnEditor() {
		table.getColumnModel().getColumn(4).setCellEditor(createGroupEditor());
	}

	/**
	 * Distinct values of table column 0, compared case-sensitively and sorted, for the column
	 * editor and the column export chooser.
	 */
	private List<String> collectColumnNames() {
		List<String> columns = new ArrayList<String>();
		String val;
		for (int i = 0; i < table.getRowCount(); i++) {
			val = Utils.getString(table.getValueAt(i, 0));
			if (columns.indexOf(val) == -1) {
				columns.add(val);
			}
		}
		Collections.sort(columns);
		return columns;
	}

	/**
	 * Same as collectColumnNames for column 4; unlike collectGroupNames it reads the table, is
	 * case-sensitive and sorts the result.
	 */
	private List<String> collectGroupValues() {
		List<String> groups = new ArrayList<String>();
		String val;
		for (int i = 0; i < table.getRowCount(); i++) {
			val = Utils.getString(table.getValueAt(i, 4));
			if (groups.indexOf(val) == -1) {
				groups.add(val);
			}
		}
		Collections.sort(groups);
		return groups;
	}

	@Override
	public void afterChange() {
		// Only enables the copy button, when rows exist and at least one is selected; it is never
		// disabled here.
		if(table.getRowCount()>0 && table.getSelectedRows().length >= 1) {
			copyButton.setEnabled(true);
		}
	}

	@Override
	protected void prepareAdd() {
		FormatMask mask = new FormatMask();
		try {
			// The sequence comes from the server; on failure the error is logged and the mask
			// keeps the sequence a new FormatMask starts with.
			mask.setSequence(Integer.parseInt(AdminServerClient.getInstance().getNextGlobalFormatSequence()));
		} catch (ServerException e) {
			ClientLogger.logMessage(e.getMessage());
		}
		model.addRecord(mask);
		// Editors are rebuilt so they include the values of the new row.
		refreshColumnEditor();
		refreshGroupColumnEditor();
	}

	@Override
	protected void moveUp() {
		DialogUtils.commit(table);
		int[] selectedRows = table.getSelectedRows();
		// top is the first index that can still move up; a selected row at or above it stays and
		// pushes the limit below itself. E.g. rows 0, 1 and 3 selected: row 0 sets top 1, row 1
		// sets top 2, row 3 swaps with row 2.
		int top = 0;
		for (int i = 0; i < selectedRows.length; i++) {
			final int currentRow = selectedRows[i];
			// Row 0, and a selected row directly below one that stays, cannot move up; they are skipped.
			if (currentRow <= top) {
				top = currentRow + 1;
				continue;
			}
			if (currentRow != 0) {
				FormatMask rowValue = getRecord(currentRow);
				FormatMask upValue = getRecord(currentRow - 1);
				// Swapping sequence values keeps the stored order in step with the row order; both
				// masks are flagged modified.
				int sequence = upValue.getSequence();
				upValue.setSequence(rowValue.getSequence());
				rowValue.setSequence(sequence);
				rowValue.setModified(true);
				upValue.setModified(true);
			}
			model.moveRow(currentRow, currentRow, currentRow - 1);
			// Each queued call sets a one-row selection, so after they all run only the last moved
			// row stays selected.
			if (selectedRows[0] > 0) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						table.setRowSelectionInterval(currentRow - 1, currentRow - 1);
					}
				});
			}
		}
	}

	@Override
	protected void moveDown() {
		DialogUtils.commit(table);
		int[] selectedRows = table.getSelectedRows();
		// Walks the selection from the end with the mirror rule; e.g. in 5 rows with rows 3 and 4
		// selected, row 4 sets bottom 3, row 3 is then blocked too, and nothing moves.
		int bottom = model.getRowCount() - 1;
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			final int currentRow = selectedRows[i];
			// The last row, and a selected row directly above one that stays, cannot move down.
			if (currentRow >= bottom) {
				bottom = currentRow - 1;
			} else {
				if (currentRow != model.getRowCount() - 1) {
					FormatMask rowValue = getRecord(selectedRows[i]);
					FormatMask downValue = getRecord(selectedRows[i] + 1);
					int sequence = downValue.getSequence();
					downValue.setSequence(rowValue.getSequence());
					rowValue.setSequence(sequence);
					rowValue.setModified(true);
					downValue.setModified(true);
				}
				model.moveRow(selectedRows[i], selectedRows[i], selectedRows[i] + 1);
			}
			if (selectedRows[selectedRows.length - 1] < model.getRowCount() - 1) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						table.setRowSelectionInterval(currentRow + 1, currentRow + 1);
					}
				});
			}
		}
	}

	@Override
	protected void onCopy() {
		// Commits an open cell edit first so the copied text holds the value being typed.
		DialogUtils.commit(table);
		int[] selectedRows = table.getSelectedRows();
		String clipboard = serializeRows(selectedRows);
		StringSelection contents = new StringSelection(clipboardPrefix + clipboard);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
	}

	/**
	 * Each row becomes :~ followed by its five column values joined by >|; e.g. values a, b, c, d,
	 * e give :~a>|b>|c>|d>|e, and several rows are simply concatenated.
	 */
	public String serializeRows(int[] rowNumbers) {
		DialogUtils.commit(table);
		StringBuilder builder = new StringBuilder("");
		int rowNumber;
		for (int i = 0; i < rowNumbers.length; i++) {
			rowNumber = rowNumbers[i];
			builder.append(":~").append(Utils.getString(model.getValueAt(rowNumber, 0))).append(">|")
					.append(Utils.getString(model.getValueAt(rowNumber, 1))).append(">|")
					.append(Utils.getString(model.getValueAt(rowNumber, 2))).append(">|")
					.append(Utils.getString(model.getValueAt(rowNumber, 3))).append(">|")
					.append(Utils.getString(model.getValueAt(rowNumber, 4)));
		}
		return builder.toString();
	}

	@Override
	protected void onPaste() {
		try {
			// Reads the clipboard as text; if it holds no string flavor, the
			// UnsupportedFlavorException is logged and nothing is pasted.
			String clipboardContents = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this)
					.getTransferData(DataFlavor.stringFlavor);
			if (clipboardContents != null && clipboardContents.startsWith(clipboardPrefix)) {
				// The prefix is stripped and the rest split on :~ into one string per row, each
				// then split on >| by parseMask's caller.
				List<String> rows = Utils.getValueAsList(clipboardContents.substring(clipboardPrefix.length()), ":~");
				FormatMask newMask;
				for (int i = 0; i < rows.size(); i++) {
					newMask = parseMask(Utils.getValueAsList(rows.get(i), ">|", false));
					// Pasted rows are appended at the end of the model.
					model.addRecord(newMask);
				}
			}
		} catch (IOException e) {
			ClientLogger.logMessage(e.getMessage());
		} catch (UnsupportedFlavorException e) {
			ClientLogger.logMessage(e.getMessage());
		}
	}

	/**
	 * Reverses one serialized row, which needs five fields; field 1 holds the displayed type and
	 * is turned back into its numeric code through lookupPairAlt.
	 */
	public FormatMask parseMask(List<String> record) {
		FormatMask mask = new FormatMask();
		mask.setColumnName(record.get(0));
		mask.setType(Utils.getInt(ReportConstants.lookupPairAlt("FORMAT_MASKS", record.get(1))));
		mask.setMaskValue(record.get(2));
		// Copied language entries (type 2) hold the display label, so they are mapped back to the code.
		mask.setExtraInfo(mask.getType() == 2 ? Utils.getDatabaseString(languageTable, record.get(3)) : record.get(3));
		mask.setGroup(record.get(4));
		return mask;
	}

	@Override
	public List<FormatMask> filterRecords(List<FormatMask> list) {
		// No filtering: every record is kept.
		return list;
	}

	/**
	 * Overriden from RecordEditDialog to prompt the user to choose columns or groups to export
	 */
	@Override
	public void exportRows(int[] rows) {
		// The rows argument is not used: the user picks columns or groups, and every row whose
		// column name or group matches one of the picks case-insensitively is exported. Cancelling
		// either chooser or picking nothing returns without writing.
		String title = SMDResourceBundle.getInstance().getTitle("GlobalFormatMasksDialog.Export");

		ChoiceDialog choicePanel = new ChoiceDialog(this, title,
				SMDResourceBundle.getInstance().getLabel("GlobalFormatMasksDialog.SelectcolumnsOrGroups"), new String[] { columnsOption,
						groupsOption }, null);
		choicePanel.showDialog();

		String choice = (String) choicePanel.getSelection();

		List<FormatMask> includeList = new ArrayList<FormatMask>();

		List<String> list = null;

		if (Utils.checkEqualsIgnoreNull(choice,columnsOption)) {
			ItemSelectionDialog itemList = new ItemSelectionDialog(this, title,
					SMDResourceBundle.getInstance().getLabel("GlobalFormatMasksDialog.ExportColumns"), collectColumnNames());
			itemList.showDialog();
			list = (List) itemList.getSelection();
			if(list==null || list.size()==0) {
				return;
			}
			FormatMask ff;
			for(int i = 0; i < model.getRowCount(); i++) {
				ff = getRecord(i);
				if(Utils.containsIgnoreCase(list,ff.getColumnName())) {
					includeList.add(ff);
				}
			}
		}else if (Utils.checkEqualsIgnoreNull(choice,groupsOption)) {
			ItemSelectionDialog itemList = new ItemSelectionDialog(this, title,
					SMDResourceBundle.getInstance().getLabel("GlobalFormatMasksDialog.ExportGroups"), collectGroupValues());
			itemList.showDialog();
			list = (List) itemList.getSelection();
			if(list==null || list.size()==0) {
				return;
			}
			FormatMask ff;
			for(int i = 0; i < model.getRowCount(); i++) {
				ff = getRecord(i);
				if(Utils.containsIgnoreCase(list,ff.getGroup())) {
					includeList.add(ff);
				}
			}
		} else{
			return;
		}

		Object[] obj = null;
		String filename = null;
		try {
			// Index 0 holds the file name and index 1 a Boolean credentials flag; a null array or
			// null name means no file was chosen.
			obj = AdminReportPeer.peer().selectExportFile("GLOBALFF");
			if (obj == null) {
				return;
			}
			filename = (String) obj[0];
			if (filename == null) {
				return;
			}
			boolean includeCredentials = (Boolean) obj[1];
			ConfigXmlExporter exporter = new ConfigXmlExporter();
			exporter.writeFormatMasks(includeList, filename, includeCredentials);
			DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getMessage("ExportPackageDialog.Success"));
		} catch (Exception e) {
			// Any export failure is shown in a dialog and logged; no success message is shown.
			DialogUtils.showError(this, e.getMessage());
			ClientLogger.logException(e);
		}
	}
}
