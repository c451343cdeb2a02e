/*
 * Shows the active ETL processes reported by the admin server in a modal, read-only, sortable
 * table, and lets the user refresh the list or kill the selected process. populateRows stores the
 * raw server rows and builds display copies in which the eighth value is formatted as a date. The
 * table therefore shows formatted text, while the kill action reads the process id back from the
 * stored raw rows. A successful kill calls refresh, which fetches the list again through
 * AdminServerClient and repopulates the table.
 */
package com.prinonex.admin;

import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ActiveETLProcessesDialog extends JDialog {
	private JTable table;
	private DefaultTableModel tableModel;
	private ResultTableHelper rowSorter;
	private TableButtonPanel tablePanel;

	/**
	 * Raw server rows, unformatted. killSelectedProcess indexes this list with model row indexes,
	 * so it must stay in the same order as the data handed to the table model.
	 */
	private List<Object[]> rows;	
	
	/**
	 * Header order matches each server row's positions: index 0 is the process id that kill sends,
	 * and index 7 is the start time that gets formatted.
	 */
	private final String[] columnNames = new String[] {
			SMDResourceBundle.getInstance().getString("ActiveETLProcessesDialog.processId.column"),
			SMDResourceBundle.getInstance().getString("ActiveETLProcessesDialog.target.column"),
			SMDResourceBundle.getInstance().getString("ActiveETLProcessesDialog.featchStatus.column"),
			SMDResourceBundle.getInstance().getString("ActiveETLProcessesDialog.fetchCount.column"),
			SMDResourceBundle.getInstance().getString("ActiveETLProcessesDialog.updateStatus.column"),
			SMDResourceBundle.getInstance().getString("ActiveETLProcessesDialog.updateCount.column"),
			SMDResourceBundle.getInstance().getString("ActiveETLProcessesDialog.updateSpeed.column"),
			SMDResourceBundle.getInstance().getString("ActiveETLProcessesDialog.startTime.column")
	};
	
	/**
	 * One width per header, in the same order as columnNames.
	 */
	private final static int[] columnWidths = new int[] {100, 100, 50, 50, 50, 50,50,100};

	public ActiveETLProcessesDialog(Component parent) {
		
		// Modal dialog owned by the window that contains parent.
		super(DialogUtils.getParentWindow(parent), true);
		
		buildUi();
		
		setTitle(SMDResourceBundle.getInstance().getString("ActiveETLProcessesDialog.title"));		
		setSize(850, 400);
		setLocationRelativeTo(parent);
	}
	
	/**
	 * Each row is copied into a new array, so formatting index 7 never changes the caller's
	 * arrays. The title then gets the row count appended; for example, three rows give the title
	 * followed by " : 3".
	 */
	public void populateRows(List<Object[]> rows) {
		this.rows = rows;
		Object[][] rowData = new Object[rows.size()][];
		SimpleDateFormat smdDateFormat = SMDDefaults.getInstance().getSMDDateFormat();
		for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
			Object[] rowIn = rows.get(rowIdx);
			Object[] rowOut = new Object[rowIn.length];
			for (int colIdx = 0; colIdx < rowIn.length; colIdx++) {
				// the start time column is shown formatted
				if (colIdx == 7) {
					rowOut[colIdx] = Utils.getString(rowIn[colIdx], smdDateFormat);
				} else {
					rowOut[colIdx] = rowIn[colIdx];
				}
			}
			rowData[rowIdx] = rowOut;
		}
		// Widths are applied after this call because the column set is replaced along with the
		// data.
		tableModel.setDataVector(rowData, columnNames);
		setTitle(SMDResourceBundle.getInstance().getString("ActiveETLProcessesDialog.title") + " : " + rows.size());
		DialogUtils.setColumnWidths(table, columnWidths);
	}
	
	private void buildUi() {
		JPanel panel = new JPanel();
		
		// Every cell is read-only, so the table is only for viewing and selecting rows.
		tableModel = new DefaultTableModel(columnNames, 0) {			
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};		
		// The JTable shows the helper rather than the raw model, so view row indexes can differ
		// from model indexes once the user sorts.
		rowSorter = new ResultTableHelper(tableModel);
		table = new JTable(rowSorter);
		// The helper gets the table only after the table is built on top of it. The header
		// renderer below uses the same helper.
		rowSorter.setTable(table);
		table.getTableHeader().setDefaultRenderer(new HeaderRenderer(rowSorter));
		table.setRowHeight(20);
		table.getTableHeader().setPreferredSize(new Dimension(1000, 22));
		
		tablePanel = new TableButtonPanel(table, null, null, null);
		GridItem.addToPanel(panel, new GridItem[] { 
				new GridItem(tablePanel, 0, 0, 2, 4, 1, 1, 18, 1, GridItem.DEFAULT_INSETS, 0, 0) });	
		
		// OK kills the selected process, Cancel refreshes the list, and No closes the dialog.
		ButtonBar buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onOk() {
				killSelectedProcess();
			}

			public void onCancel() {
				refresh();
			}

			public void onNo() {
				closeDialog();
			}			
				
		}, true, SMDResourceBundle.getInstance().getLabel("ActiveETLProcessesDialog.killProcess"), true,
				SMDResourceBundle.getInstance().getCommonString("refresh.label"), true, SMDResourceBundle.getInstance().getCommonString("close.label"));	
		getRootPane().setDefaultButton(buttonBar.getDefaultButton());
		
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);	
	}
	
	private void refresh() {
		try {
			// A fetch failure shows the server message and leaves the current rows in place.
			populateRows(AdminServerClient.getInstance().getActiveEtlProcesses());
		} catch (ServerException e) {
			DialogUtils.showError(this, e.getMessage());
		}
	}
	
	private void killSelectedProcess() {
		// With an empty table, the user gets a "not found" message rather than the "not selected"
		// one.
		if (table.getRowCount() < 1) {
			DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ActiveETLProcessesDialog.ETLProcessNotFound"));
			return;
		}	
		
		int selectedRow = table.getSelectedRow();
		if (selectedRow == -1) {
			DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ActiveETLProcessesDialog.ETLProcessNotSelected"));
			return;
		}
		// Any answer other than 0 is treated as declining, and nothing is sent.
		if (DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().getMessage("ActiveETLProcessesDialog.ConfirmKill")) != 0) {	
			return;
		}
		
		// The view index is converted to a model index, because sorting reorders the view but not
		// the rows list.
		selectedRow = rowSorter.toModelIndex(selectedRow);
		// Column 0 of the raw row is cast to String as the process id.
		String processId = (String)rows.get(selectedRow)[0];
		
		try {
			AdminServerClient.getInstance().killEtlProcess(processId);			
			// The list is reloaded only when the kill succeeds. On failure, the error is logged
			// and shown instead.
			refresh();
		} catch (ServerException e) {
			ClientLogger.logException(e);
			DialogUtils.showError(this, e.getMessage());
		}		
	}
	
	private void closeDialog() {
		// Hiding leaves the dialog intact, so it can be shown again with its current rows.
		setVisible(false);
	}
}
