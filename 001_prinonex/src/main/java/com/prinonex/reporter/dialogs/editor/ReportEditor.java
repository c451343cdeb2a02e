package com.prinonex.reporter.dialogs.editor;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.ReportData;
import com.prinonex.common.ServerException;
import com.prinonex.common.WritebackReportDefinition;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportMenuBar;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Report type 39 (writeback dataset): the report's rows in an editable table (or the definition's
 * initial number of empty rows when the report has none). COMMIT_CHANGES writes the rows back to
 * the definition's table (request 139).
 */
public class ReportEditor extends AbstractReportView {
	private static final int[] FORMATS = { 6, 8 };

	private DefaultTableModel model;
	private JTable table;
	private JScrollPane scrollPane;
	private boolean modified;

	public ReportEditor(ApplicationContext context) {
		super(context);
	}

	@Override
	protected void initComponents() {
		model = new DefaultTableModel();
		model.addTableModelListener(e -> modified = true);
		table = new JTable(model);
		scrollPane = new JScrollPane(table);
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void refreshContent() throws DataFormatException {
		ReportData data = reportDetails.getReportData();
		Vector<String> columns = new Vector<String>();
		Vector rows = new Vector();
		if (data != null) {
			for (ColumnData column : data.getColumns())
				columns.add(column.getColumnLabel());
			for (List<Object> row : data.getData())
				rows.add(new Vector<Object>(row));
		}
		int initialRows = reportDetails.getWritebackDatasetDefinition().getInitialNumberOfRows();
		for (int i = rows.size(); i < initialRows; i++)
			rows.add(new Vector<Object>());
		model.setDataVector(rows, columns);
		modified = false;
		chartPanel.removeAll();
		chartPanel.add(scrollPane, BorderLayout.CENTER);
	}

	/** Writes the rows to the definition's table; the edits count as saved when it succeeds. */
	public void commitChanges() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		WritebackReportDefinition definition = reportDetails.getWritebackDatasetDefinition();
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (Object row : model.getDataVector())
			rows.add(new ArrayList<Object>((List<?>) row));
		try {
			ReportDataAccess.getInstance().saveTableData(reportDetails.getDatasourceId(), rows,
					definition.getColumnMappings(), definition.getTableName(), reportDetails.getParameterValueMap(),
					reportDetails.getMasterKeyDetails(), reportDetails.getExpressionValueMap());
			modified = false;
		} catch (ServerException e) {
			ClientLogger.logException(e);
			IconLoader.showMessage(getReportPanel(), e.getMessage());
		}
	}

	/** COMMIT_CHANGES is 4 while there are edits not written back, else 2; other flags 3. */
	public int getFlagState(String flag) {
		if ("COMMIT_CHANGES".equals(flag))
			return modified ? 4 : 2;
		return 3;
	}

	@Override
	protected JMenu createSaveMenu() {
		return ReportMenuBar.createSaveAsMenu(getReportHost(), FORMATS);
	}

	@Override
	protected JMenu createOpenMenu() {
		return ReportMenuBar.createOpenWindowMenu(getReportHost(), FORMATS, null);
	}

	@Override
	protected JMenu createEmailMenu() {
		return ReportMenuBar.createEmailMenuWithLink(getReportHost(), FORMATS, null);
	}
}
