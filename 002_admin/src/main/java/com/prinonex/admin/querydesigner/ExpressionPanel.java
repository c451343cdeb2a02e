/*
 * Shows the query designer's expressions in a read-only table and lets the user add, delete or
 * modify them, or create one from a database-specific wizard menu. Adding and modifying open an
 * ExpressionDialog through showExpressionDialog, and the wizard path builds a preset expression in
 * addWizardExpression. In both, the dialog's validator calls validateExpression, which stores the
 * result in the table model and copies its post columns into the designer's selected-columns panel
 * through updateColumns. setExpressions must run after construction: it loads the records and
 * fetches the wizard list for the designer's database type into wizardsMap, which the wizard menu
 * and addWizardExpression both read.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.admin.MetadataCache;
import com.prinonex.admin.RecordTableModel;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ColumnData;
import com.prinonex.common.QueryDesignerExpressionData;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.EntryValidator;
import com.prinonex.ui.WizardMenuButton;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class ExpressionPanel extends JPanel {

	private static final long serialVersionUID = 2030886368478711032L;
	private JTable expressionTable;
	private RecordTableModel<QueryExpression> tableModel;
	private TableButtonPanel tableButtons;
	private JButton addButton;
	private JButton deleteButton;
	private JButton modifyButton;
	private WizardMenuButton wizardButton;

	private GraphicQueryDesigner designer;
	private List<QueryExpression> expressions;
	/**
	 * Wizard table for the current database type; row 0 holds the display strings shown in the
	 * menu, and Utils converts between display and internal names with it. While it is null the
	 * wizard button stays disabled.
	 */
	private String[][] wizardsMap;

	/**
	 * Loaded in setExpressions; addWizardExpression reads expression definitions from it, and the
	 * wizard button is only enabled after it has been loaded.
	 */
	private QueryDesignerExpressionData expressionData = null;
	
	/**
	 * Header texts in the order name, type, expression, matching column indexes 0, 1 and 2 in
	 * ExpressionTableModel.getValueAt.
	 */
	private final String[] columnNames = new String[] { SMDResourceBundle.getInstance().getString(
			"ExpressionPanel.Name.column"), SMDResourceBundle.getInstance().getString("ExpressionPanel.Type.column"),
			SMDResourceBundle.getInstance().getString("ExpressionPanel.Expression.column") };

	/**
	 * buildUi creates the table model and buttons here, but records and wizard items arrive only
	 * with setExpressions.
	 */
	public ExpressionPanel(GraphicQueryDesigner aDesigner) {
		super(new BorderLayout());
		designer = aDesigner;
		expressions = new ArrayList<QueryExpression>();
		buildUi();
	}

	public void setExpressions(List<QueryExpression> aExpressions) {
		expressions = aExpressions;
		tableModel.setRecords(aExpressions);

		if (expressionTable.getDefaultEditor(Object.class) != null) {
			((DefaultCellEditor) expressionTable.getDefaultEditor(Object.class)).setClickCountToStart(1);
		}

		// Narrows the name and type columns so the expression column takes the rest of the width.
		TableColumnModel tcm = expressionTable.getColumnModel();
		tcm.getColumn(0).setPreferredWidth(50);
		tcm.getColumn(1).setPreferredWidth(50);

		// On a ServerException the error is shown and the method returns early, so the wizard
		// button keeps its previous state, which is disabled right after construction.
		try {
			expressionData = MetadataCache.getInstance().getDesignerData();
			wizardsMap = expressionData.getWizardsMap(designer.getDatabaseInfo().getDatabaseType());
		} catch (ServerException e) {
			ClientLogger.logException(e);
			DialogUtils.showError(this, e.getMessage());
			return;
		}

		if (wizardsMap != null) {
			wizardButton.setItems(wizardsMap[0]);
			wizardButton.setEnabled(wizardsMap[0].length > 0);
		} else {
			wizardButton.setEnabled(false);
		}
	}

	// remove any expressions referring to missing tables
	public void removeMissingExpressions() {
		List availableNames = designer.getAvailableNames(true);
		if (expressions == null)
			return;

		// Walks from the end so that removing row i does not shift the indexes of rows not yet
		// checked.
		for (int i = expressions.size() - 1; i >= 0; i--) {
			QueryExpression expression = expressions.get(i);
			if (!expression.checkTables(availableNames)) {
				removeExpression(i);
			}
		}
	}

	public void buildUi() {
		setLayout(new BorderLayout());
		JPanel topPanel = new JPanel();

		addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Commits any cell edit in progress before the rows change under it.
				DialogUtils.stopEditing(expressionTable);
				addExpression();
			}
		});

		deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogUtils.stopEditing(expressionTable);
				int[] rows = expressionTable.getSelectedRows();
				// Rows are sorted and removed from the highest index down, so earlier removals
				// never shift later ones: a selection of rows 1 and 3 removes 3 first, then 1.
				Arrays.sort(rows);
				for (int i = rows.length - 1; i >= 0; i--) {
					int row = rows[i];
					removeExpression(row);
				}
				designer.refreshAll();
			}
		});

		modifyButton = new JButton(SMDResourceBundle.getInstance().getCommonString("modify.label"));
		modifyButton.setEnabled(false);
		modifyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogUtils.stopEditing(expressionTable);
				int row = expressionTable.getSelectedRow();
				editExpression(row);
			}
		});

		wizardButton = new WizardMenuButton(SMDResourceBundle.getInstance().getLabel("ExpressionPanel.wizard"),
				new String[0]) {
			private static final long serialVersionUID = -4478118078924388128L;

			// The menu reports the display string, so it is turned back into the internal wizard
			// name before the expression is built.
			public void onItemSelected(String aWizardString) {
				String internalName = Utils.getDatabaseString(wizardsMap, aWizardString);
				addWizardExpression(internalName);
			}
		};
		wizardButton.setEnabled(false);

		tableModel = new ExpressionTableModel(columnNames);

		expressionTable = new JTable(tableModel) {
			private static final long serialVersionUID = 97572398076841979L;

			// Shows the cell's full text as a tooltip, which helps with long expressions; an empty
			// cell gets no tooltip.
			public String getToolTipText(MouseEvent e) {
				int row = this.rowAtPoint(e.getPoint());
				int col = this.columnAtPoint(e.getPoint());
				if (getValueAt(row, col) != null) {
					Object cell = getValueAt(row, col);
					return Utils.getString(cell);
				} else {
					return null;
				}
			}
		};

		expressionTable.getTableHeader().setPreferredSize(new Dimension(1000, 20));
		expressionTable.setRowHeight(22);

		tableButtons = new TableButtonPanel(expressionTable, addButton, deleteButton, modifyButton, null);

		expressionTable.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());

		// The table-and-buttons panel takes the left area with all of the stretch weight, and the
		// add, delete, modify and wizard buttons stack in a column to its right with no weight.
		GridItem.addAll(topPanel, new GridItem[] {
				new GridItem(tableButtons, 0, 0, 2, 6, 1.0d, 1.0d, 18, 1,
						GridItem.TABLE_INSETS, 0, 0),

				new GridItem(addButton, 2, 0, 1, 1, 0.0d, 0.0d, 10, 2, GridItem.BUTTON_INSETS, 0, 0),

				new GridItem(deleteButton, 2, 1, 1, 1, 0.0d, 0.0d, 10, 2, GridItem.BUTTON_INSETS, 0, 0),

				new GridItem(modifyButton, 2, 2, 1, 1, 0.0d, 0.0d, 10, 2, GridItem.BUTTON_INSETS, 0, 0),
				new GridItem(wizardButton, 2, 3, 1, 1, 0.0d, 0.0d, 10, 2, GridItem.BUTTON_INSETS, 0, 0) });

		add(topPanel, BorderLayout.CENTER);

	}

	public void addExpression() {
		// A null expression makes the dialog treat the entry as new, so validateExpression appends
		// it instead of replacing a row.
		showExpressionDialog((QueryExpression) null);
	}

	public void removeExpression(int aRow) {
		tableModel.removeRow(aRow);
	}

	public void editExpression(int aRow) {
		List<QueryExpression> list = tableModel.getRecords();
		QueryExpression expression = list.get(aRow);
		showExpressionDialog(expression);
	}

	/**
	 * The table itself is only updated by validateExpression through the validator; this method
	 * just opens the dialog and then asks the designer to refresh.
	 */
	public void showExpressionDialog(QueryExpression aExpression) {
		ExpressionDialog dlg = new ExpressionDialog(designer, aExpression);

		dlg.setValidator(new EntryValidator<QueryExpression>() {
			public boolean validate(Component c, QueryExpression object1, QueryExpression object2) {
				return validateExpression(c, object1, object2);
			}
		});

		dlg.setValue(aExpression);
		dlg.setVisible(true);

		designer.refreshAll();
	}

	/**
	 * object1 is the expression being edited (null for a new one) and object2 is the edited
	 * result. The checks run in order: confirm dropping existing columns, reject a duplicate name,
	 * store, select, then update columns. Any false return leaves the table unchanged.
	 */
	private boolean validateExpression(Component c, QueryExpression object1, QueryExpression object2) {

		QueryExpression expression = object2;

		// check for removing existing columns
		if (!Utils.checkNullEmpty(expression.getPostColumns()) && expression.isDeleteExistingColumns()) {
			String message = SMDResourceBundle.getInstance().getMessage("ExpressionPanel.confirmColumnsOverride");
			int result = DialogUtils.showConfirm(this, message);

			// Only a confirm result of 0 lets the save go on; any other answer cancels it.
			if (result != 0) {
				return false;
			}
		}

		List list = tableModel.getRecords();
		// check for duplicated name
		for (int i = 0; i < list.size(); i++) {
			QueryExpression curr = (QueryExpression) list.get(i);
			if (curr != null && !curr.equals(object1)) {
				if (curr.getName() != null && curr.getName().equals(object2.getName())) {
					DialogUtils.showError(c, SMDResourceBundle.getInstance().getMessage("ExpressionPanel.duplicateName"));
					return false;
				}
			}
		}

		// A missing original (index -1) appends object2 and selects the last row; otherwise
		// object2 replaces the original in place and that row stays selected.
		int index = list.indexOf(object1);

		if (index == -1) {
			list.add(object2);
		} else {
			list.set(index, object2);
		}

		tableModel.setRecords(list);

		if (index != -1) {
			expressionTable.setRowSelectionInterval(index, index);
		} else {
			expressionTable.setRowSelectionInterval(list.size() - 1, list.size() - 1);
		}

		expressionTable.repaint();

		// add the expression's post columns to the column selection
		if (!Utils.checkNullEmpty(expression.getPostColumns())) {
			updateColumns(expression);
		}

		return true;
	}

	/**
	 * Turns the expression's post columns into rows of table, column, alias, sort order and
	 * function for the selected-columns panel. Alias, order and function are expanded against the
	 * expression's arguments, with single-table mode set when the designer holds exactly one
	 * table. Without an arguments map nothing is loaded.
	 */
	private void updateColumns(QueryExpression expression) {
		List postColumns = expression.getPostColumns();
		Map argumentsMap = expression.getArgumentsMap();
		if (argumentsMap == null)
			return;

		QueryDesignerData data = designer.buildDesignerData();
		QueryConditionPanel selector = designer.getSelectedColumnsPanel();
		boolean singleTableMode = designer.getTables().size() == 1;

		List<String[]> conditions = new ArrayList<String[]>();

		for (int i = 0; postColumns != null && i < postColumns.size(); i++) {
			QueryDesignerExpressionData.PostColumn pc = (QueryDesignerExpressionData.PostColumn) postColumns.get(i);
			String key = pc.getArgColumn();

			String alias = data.expandExpression(pc.getAlias(), expression.getName(), argumentsMap, null, singleTableMode);
			String order = data.expandExpression(pc.getSortOrder(), expression.getName(), argumentsMap, null,
					singleTableMode);
			// A group-by post column always gets the fixed operation "Group By", and its function
			// name is not expanded.
			String op = pc.isGroupBy() ? "Group By"
					: data.expandExpression(pc.getFunctionName(), expression.getName(), argumentsMap, null,
							singleTableMode);

			// The EXPR_ALIAS key, compared ignoring case, refers to the expression itself, so the
			// row uses the "GQD Expressions" pseudo-table and the expression's name.
			if (Utils.checkEqualsIgnoreNullAndCase("EXPR_ALIAS", key)) {
				String exprAlias = expression.getName();
				conditions.add(new String[] { "GQD Expressions", exprAlias, alias, order, op });
			}

			else {
				QueryDesignerData.ExpressionArgValue av = (QueryDesignerData.ExpressionArgValue) argumentsMap.get(key);
				// Only arguments of type COLUMN with a value contribute; other post columns are
				// skipped without a row.
				if (av == null || !Utils.checkEqualsIgnoreNull(av.getArgType(), "COLUMN")) {
					continue;
				}
				Object val = av.getValue();
				if (val == null) {
					continue;
				}

				// A column argument holds either one pair of strings or a list of pairs, and each
				// pair yields its own row sharing the same alias, order and operation. An argument
				// bound to two columns therefore adds two rows.
				if (val instanceof List) {
					List vals = (List) val;
					for (int j = 0; j < vals.size(); j++) {
						String[] col = (String[]) vals.get(j);
						conditions.add(new String[] { col[0], col[1], alias, order, op });
					}

				} else {
					String[] col = (String[]) val;
					conditions.add(new String[] { col[0], col[1], alias, order, op });
				}
			}
		}

		// The expression's delete-existing flag tells the panel whether these rows replace its
		// current columns.
		selector.loadConditions(conditions, expression.isDeleteExistingColumns());
	}

	public List<QueryExpression> getExpressions() {
		// Reads from the table model, which holds every edit made through validateExpression, not
		// from the expressions field.
		return tableModel.getRecords();
	}

	// one column entry per expression, named after the expression
	public List<ColumnData> getColumnData() {
		List<ColumnData> columnList = new ArrayList<ColumnData>();
		List<QueryExpression> expressions = getExpressions();

		for (int i = 0; expressions != null && i < expressions.size(); i++) {
			QueryExpression expression = expressions.get(i);
			columnList.add(new ColumnData(expression.getName()));
		}

		return columnList;
	}

	public void addWizardExpression(String aName) {
		// The new expression is named with the wizard's display string, gets the definition for
		// the current database type, and starts with an empty arguments map for the dialog to
		// fill.
		final QueryExpression expression = new QueryExpression();
		expression.setName(Utils.getDisplayString(wizardsMap, aName));
		expression.setExpressionDefinition(expressionData.getExpression(aName,
				designer.getDatabaseInfo().getDatabaseType()));
		expression.setArgumentsMap(new HashMap());

		ExpressionDialog dlg = new ExpressionDialog(designer, expression, true);
		dlg.setValidator(new EntryValidator<QueryExpression>() {
			public boolean validate(Component c, QueryExpression object1, QueryExpression object2) {
				// The original is always passed as null, so a wizard result is always appended as
				// a new row after the duplicate-name check.
				return validateExpression(c, null, object2);
			}
		});
		dlg.setValue(expression);

		// The expression and category choices are locked because the wizard has fixed them, and
		// the dialog opens on its second tab.
		dlg.setExpressionEnabled(false);
		dlg.setCategoryEnabled(false);
		dlg.selectTab(1);
		dlg.setVisible(true);
	}

	/**
	 * Read-only model for the expression table: column 0 shows the name, while columns 1 and 2
	 * look up localized texts from resource keys built from the category and the expression name.
	 * Any other column index yields null.
	 */
	public static class ExpressionTableModel extends RecordTableModel<QueryExpression> {
		private static final long serialVersionUID = 1623009679721084503L;

		public ExpressionTableModel(String[] columnNames) {
			super(columnNames);
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			QueryExpression expression = rows.get(rowIndex);

			if (columnIndex == 0)
				return expression.getName();
			if (columnIndex == 1)
				return SMDResourceBundle.getInstance().getString(
						"QueryDesignerExpressionData.CATEGORY." + expression.getCategory(), true);
			if (columnIndex == 2)
				return SMDResourceBundle.getInstance().getString(
						"QueryDesignerExpressionData.EXPRESSION." + expression.getExpressionName(), true);
			return null;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

	}

}
