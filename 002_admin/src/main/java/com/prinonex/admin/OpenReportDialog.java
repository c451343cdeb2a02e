/*
 * Table editor for callable report mappings, built on RecordEditDialog with OpenReportTableModel.
 * Each row holds five level values, an index and a target report. setRows fits the column editors
 * after the base class fills the table. Copying duplicates only the level values, and a save is
 * refused while any index cell is empty. Export writes the chosen rows to an XML file picked
 * through the peer.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportItem;
import com.prinonex.common.OpenReportItem;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.ClickStartEditor;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ReportTreeSelector;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class OpenReportDialog extends RecordEditDialog<OpenReportItem>{

	private static final String			callableReportsKey			= "callable_reports";
	
	
	/**
	 * Constructor
	 */
	public OpenReportDialog(Component parent,	boolean isSiebelParam) {
		super(	parent,
				new OpenReportTableModel(isSiebelParam),
				SMDResourceBundle.getInstance().getString("OpenReportRecords.title"),
				240,
				false,
				null,
				callableReportsKey,
				true,
				false,
				AdminReportPeer.peer().isControlLocked());
		
		setSize(new Dimension(800, 400));
		setLocation(200, 200);
		setSearchVisible(true);
		setExportVisible(true);
		setCopyVisible(true);
	}

	@Override
	protected void prepareAdd() {
		
		// New rows start as empty items; the index must be filled in before filterRecords lets a
		// save through.
		model.addRecord(new OpenReportItem());
		
	}
	
	@SuppressWarnings("serial")
	@Override
	public void setRows(List<OpenReportItem> rows) {
		
		super.setRows(rows);
		
		// Create editors/renderers for the table
		// ReportTreeSelector allows a tree selection
		ReportTreeSelector selector = new ReportTreeSelector(this) {
			
			@Override
			public void setSelectedValue(Object value) {
				// Only a report whose type is not 1, 3 or 36 and which has no child type is
				// accepted. Anything else, including a tree value that is not a report, skips the
				// base call and shows the top-level-only error. Null is passed straight through to
				// the base selector.
				if (value != null) {
					if (value instanceof AdminReportItem) {
						AdminReportItem reportItem = (AdminReportItem) value;
						if (reportItem.getType() != 1 && reportItem.getType() != 3
								&& reportItem.getType() != 36 && reportItem.getChildType() == null) {
							// The report is a top level report, accept it
							super.setSelectedValue(value);
						} else {
							// Not a top level report, do not allow
							DialogUtils.showError(OpenReportDialog.this.table,
									SMDResourceBundle.getInstance().getMessage("OpenReport.OnlyTopLevelAllowed"));
						}
					} else {
						DialogUtils.showError(OpenReportDialog.this.table,
								SMDResourceBundle.getInstance().getMessage("OpenReport.OnlyTopLevelAllowed"));
					}
				} else {
					super.setSelectedValue(null);
				}
			}
		
		};
		
		selector.configure(false, true, true);
		
		// Build the report tree for the selector
		TreeNode root = ReportTreePanel.buildTree(AdminMainWindow.getInstance().getReportList().getReportLists(), false);
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		selector.setTreeModel(treeModel);
		
		ClickStartEditor reportEditor = new ClickStartEditor(selector) {
			
			@Override
			public Object getCellEditorValue() {
				// The cell value handed back to the model is the tree selection, which setValueAt
				// casts to AdminReportItem.
				return selector.getSelection();
			}
			
		};
		reportEditor.setClickCountToStart(1);
	
		// The combo offers 1 to 20 but stays editable, so any other number can be typed; the model
		// parses the string back into an int.
		JComboBox indexCombo = new JComboBox(new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"});
		indexCombo.setEditable(true);
		table.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(indexCombo));
		table.getColumnModel().getColumn(5).setPreferredWidth(50);
		
		table.getColumnModel().getColumn(6).setCellEditor(reportEditor);
		table.getColumnModel().getColumn(6).setPreferredWidth(200);
		
		
		ReportTreeSelector indexRenderer = new ReportTreeSelector(this);
		indexRenderer.setTreeModel(AdminMainWindow.getInstance().getReportList().getTreeModel());
		// Column 6 is drawn through a ReportTreeSelector wired to the report lookup, with the cell
		// value passed as a string.
		table.getColumnModel().getColumn(6).setCellRenderer(new DefaultTableCellRenderer() {
			
			@Override
			public Component getTableCellRendererComponent(	JTable table,
															Object value,
															boolean isSelected,
															boolean hasFocus,
															int row,
															int column) {
				
				// One shared selector renders every cell, so it is reset to this cell's value each
				// time before being returned.
				indexRenderer.setSelectedValue(Utils.getString(value));
			
				return indexRenderer;
			}
		
		});
	}
	
	@Override
	protected List<OpenReportItem> filterRecords(List<OpenReportItem> records) {
	
		// Reject the records if any row has no index
		for (int i = 0; i < records.size(); i++) {
			// The index is read through the model rather than from the record list, so the loop
			// assumes records and model rows line up by position.
			Object value = model.getValueAt(i, 5);
			if (Utils.checkNullEmpty(value)) {
				DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("OpenReportRecordDialog.SomeIncompleteMappingsFound"));
				// Returning null instead of the list rejects the whole save at the first empty
				// index found.
				return null;
			}
		}
	
		return records;
	}

	@Override
	protected void onCopy() {
		
		OpenReportItem newItem = new OpenReportItem();
		
		OpenReportItem oldItem = (OpenReportItem)getSelected();
		if (oldItem != null){
			// A copy keeps only the five levels; the index and report stay at the new item's
			// defaults.
			newItem.setLVL1(oldItem.getLVL1());
			newItem.setLVL2(oldItem.getLVL2());
			newItem.setLVL3(oldItem.getLVL3());
			newItem.setLVL4(oldItem.getLVL4());
			newItem.setLVL5(oldItem.getLVL5());	
		}
	
		model.addRecord(newItem);
		
	}
	
	
	@Override
	public void exportRows(int[] rows){
		
		List<OpenReportItem> items = new ArrayList<OpenReportItem>();
		for (int row: rows) {
			items.add(getRecord(row));
		}
		
		try {
			
			// A null array or a null file name ends the export quietly; otherwise slot 1 holds the
			// overwrite flag.
			Object ret[] = AdminReportPeer.peer().selectExportFile("CALLABLE-REPORTS");
			if(ret == null){
				return;
			}
			
			String fileName = (String)ret[0];
			if (fileName == null) {
				return;
			}
			
			boolean bOverwrite = ((Boolean)ret[1]).booleanValue();
			
			ConfigXmlExporter bexp = new ConfigXmlExporter();
			bexp.writeOpenReports(items, fileName, bOverwrite);
			
			DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getMessage("ExportPackageDialog.Success"));
		} catch (Exception e) {
			DialogUtils.showError(this, e.getMessage());
			ClientLogger.logException(e);
		}
		
	}
	 
}
