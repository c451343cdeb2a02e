/*
 * A record-edit dialog for GlobalExpression rows. Each setRows call stores the new list and
 * rebuilds the group column's combo editor from the group names in it. It then applies the shared
 * expression column editors and widths. Record filtering is delegated to ExpressionsPanel. Copy
 * and add build fresh records and hand them to the table model. Export gathers the chosen rows and
 * writes them with ConfigXmlExporter to a file picked through AdminReportPeer.
 */
package com.prinonex.admin;

import com.prinonex.common.GlobalExpression;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.DialogUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.TableColumn;

public class GlobalExpressionsPanel extends RecordEditDialog<GlobalExpression> {

	/**
	 * The list last passed to setRows. collectGroups iterates it, so setRows must run before
	 * applyGroupEditor, or the loop meets a null list.
	 */
	private List<GlobalExpression> expressions;
	private static final String VIEW_NAME = "globalExpressions";
	private static final int[] COLUMN_WIDTHS = {100, 50, 200, 100, 100};

	public GlobalExpressionsPanel(Component parent) {
		// The listener is attached after this call returns, because this cannot be passed as an
		// argument to the superclass constructor.
		super(parent, new GlobalExpressionTableModel(), SMDResourceBundle
				.getInstance().getString("globalExpr.title"), 287, false,
				null, VIEW_NAME, true, false, AdminReportPeer
						.peer().isControlLocked());
		((GlobalExpressionTableModel) model).setListener(this);
		setSearchVisible(true);
		setExportVisible(true);
		setCopyVisible(true);
		setSize(800, 350);
	}

	@Override
	public void setRows(List<GlobalExpression> records) {
		super.setRows(records);
		// The list is stored before applyGroupEditor runs, so the group choices come from the new
		// records rather than the previous ones.
		this.expressions = records;
		applyGroupEditor();
		ExpressionsPanel.initColumnEditors(table);
		DialogUtils.setColumnWidths(table, COLUMN_WIDTHS);
	}

	@Override
	protected List<GlobalExpression> filterRecords(
			List<GlobalExpression> records) {
		return ExpressionsPanel.filterValidExpressions(this, records);
	}

	private DefaultCellEditor createGroupEditor() {
		// The combo is editable, so a user can type a group name that no record has yet. A click
		// count of 1 starts editing on a single click.
		List<String> groupNames = collectGroups();
		JComboBox combo = new JComboBox(new DefaultComboBoxModel(groupNames
				.toArray()));
		combo.setEditable(true);
		DefaultCellEditor ce = new DefaultCellEditor(combo);
		ce.setClickCountToStart(1);
		return ce;
	}

	private List<String> collectGroups() {
		List<String> groups = new ArrayList<String>();
		// Names are collected in record order, and duplicates are compared case-insensitively, so
		// the first spelling wins. For example, "Sales", null, "sales" gives ["Sales"].
		for (int i = 0; i < expressions.size(); i++) {
			GlobalExpression ge = expressions.get(i);
			if (ge.getGroup() != null
					&& !Utils.containsIgnoreCase(groups, ge.getGroup()))
				groups.add(ge.getGroup());
		}
		return groups;
	}

	public void applyGroupEditor() {
		// Column index 4 is the fifth and last column, matching the five entries in COLUMN_WIDTHS.
		TableColumn tc = table.getColumnModel().getColumn(4);
		tc.setCellEditor(createGroupEditor());
	}

	/** copies the selected record in the table, carrying over
	 * only some of the fields */
	@Override
	protected void onCopy() {
		GlobalExpression src = (GlobalExpression) getSelected();
		GlobalExpression newOne = new GlobalExpression();
		newOne.setType(src.getType());
		newOne.setValue(src.getValue());
		newOne.setProperty(src.getProperty());
		newOne.setGroup(src.getGroup());
		model.addRecord(newOne);
	}

	/** adds a new record of expression type 4 */
	@Override
	protected void prepareAdd() {
		GlobalExpression expr = new GlobalExpression();
		expr.setType(4);
		model.addRecord(expr);
	}

	@Override
	protected void deleteRow(int row) {
		super.deleteRow(row);
	}

	/** exports the given rows into a file */
	@Override
	public void exportRows(int[] rows) {
		// Row indexes are turned into records through getRecord before any file is chosen.
		List<GlobalExpression> l = new ArrayList<GlobalExpression>();
		for (int row : rows)
			l.add(getRecord(row));

		try {
			// options[0] holds the file path and options[1] a Boolean resolve flag. A null array
			// or a null path ends the export without a message.
			Object[] options = AdminReportPeer.peer()
					.selectExportFile("GLOBAL_EXPRESSIONS");
			if (options == null)
				return;

			String file = (String) options[0];
			if (file == null)
				return;
			boolean resolve = ((Boolean) options[1]).booleanValue();

			ConfigXmlExporter helper = new ConfigXmlExporter();
			helper.writeExpressions(l, file, resolve);
			DialogUtils.showMessage(this, SMDResourceBundle.getInstance()
					.getMessage("ExportPackageDialog.Success"));
		}
		catch (Exception e) {
			DialogUtils.showError(this, e.getMessage());
			ClientLogger.logException(e);
		}
	}
}
