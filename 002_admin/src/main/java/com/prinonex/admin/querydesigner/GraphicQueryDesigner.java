/*
 * Hosts a visual SQL query designer window: a table tree and canvas on top, and tabbed panels
 * below for selected columns, filters, joins, expressions, options and the generated SQL.
 * openDesign parses an existing SELECT into a QueryDesignerData and fans it out to every panel,
 * while buildDesignerData gathers the panels' current state back into a fresh QueryDesignerData
 * that can generate SQL. The refresh methods keep the column, filter and join panels consistent
 * with the tables on the canvas, and the name-building methods supply the choices their combo
 * editors offer. Validation runs before evaluating or saving, and saving hands the result to the
 * host controller's SQL panel.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.admin.ReportController;
import com.prinonex.admin.EditableTextWrapper;
import com.prinonex.admin.MetadataCache;
import com.prinonex.admin.SqlPanel;
import com.prinonex.admin.SqlResultDialog;
import com.prinonex.common.DatabaseInfo;
import com.prinonex.common.Parameter;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.LocalizedMenuItem;
import com.prinonex.ui.CustomSplitPane;
import com.prinonex.ui.UndoTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

public class GraphicQueryDesigner extends JFrame {

	/**
	 * Set by openDesign as "GQD" plus a counter value; stays null until a design is opened, and is
	 * passed to the metadata cache when loading columns.
	 */
	private static final long serialVersionUID = -7342311114630253837L;
	private UndoTextPane sqlTextArea;
	private String databaseName;
	private String schemaName;
	private SqlResultDialog sqlResultDialog;

	private QueryConditionPanel selectedColumnsPanel;
	private FilterPanel filterPanel;

	private JoinPanel joinPanel;
	private QueryCanvas tablesPanel;
	private ExpressionPanel expressionPanel;
	private QueryDesignerOptionsPanel advancedPanel;
	private JTabbedPane tabbedPane;

	private JPanel mainPanel;
	private DatabaseInfo databaseInfo;

	private JSplitPane tablesSplitPane;
	private JSplitPane mainSplitPane;
	/**
	 * SQL passed to openDesign, compared against freshly generated SQL when the window is
	 * dismissed to decide whether to ask before discarding.
	 */
	private String originalSql;
	private String designerId = null;

	private Font font;

	public static final int DEFAULT_FONT_SIZE = 12;
	public static final int DEFAULT_FIRST_WIDTH = 150;
	public static final int DEFAULT_SECOND_WIDTH = 225;

	/**
	 * Shared by all designer instances, so each opened design gets a distinct id such as GQD1,
	 * then GQD2.
	 */
	private static int nextDesignerNumber = 1;
	/**
	 * Main split divider position saved when the tables move into a tab, restored when they move
	 * back.
	 */
	private int savedTablesDividerLocation = 300;
	private QueryTablesPanel treePanel;
	
	private ReportController host;

	public GraphicQueryDesigner(Component context, EditableTextWrapper wrapper, ReportController host) {
		this.host = host;
		initComponents();
		setTitle(SMDResourceBundle.getInstance().getTitle("GraphicQueryDesigner"));
		String currentIconName = SMDResourceBundle.getInstance().getCommonString("SMDIconPath");
		setIconImage(DialogUtils.loadIcon(SMDResourceBundle.getInstance(), currentIconName).getImage());
		setSize(900, 650);
		setLocation(50, 50);
	}

	/**
	 * Loads a SELECT statement into every panel: it builds QueryDesignerData from the SQL, shows
	 * or hides type-specific features, restores tables, columns, filters, joins and expressions,
	 * then restores the saved layout. It must run before buildDesignerData, since it sets
	 * designerId and databaseInfo.
	 */
	public void openDesign(String selectStatement, String databaseName, String schemaName, boolean editable,
			String dataSourceName, int selectedtableIndex) throws ServerException {
		designerId = "GQD" + nextDesignerNumber++;
		originalSql = selectStatement;

		this.databaseName = databaseName;
		this.schemaName = schemaName;
		databaseInfo = new DatabaseInfo();
		// Database metadata comes from the shared cache, so later calls for the same database
		// reuse it.
		databaseInfo = MetadataCache.getInstance().getDatabaseInfo(databaseName);

		QueryDesignerData queryDesignerData = new QueryDesignerData(designerId, databaseName);
		// For database type 9 the design starts marked modified, format mask options are shown and
		// the expression tab is removed; other types get the expression tab back.
		if (databaseInfo.getDatabaseType() == 9) {
			queryDesignerData.setModified(true);
			advancedPanel.setAutoFormatMasksVisible(true);
			tabbedPane.remove(expressionPanel);
		} else {
			queryDesignerData.setModified(false);
			advancedPanel.setAutoFormatMasksVisible(false);
			// JTabbedPane.add(Component, int) takes the tab title from the component's name, which
			// is why initComponents sets each panel's name; re-adding a component already in the
			// pane first removes it.
			tabbedPane.add(expressionPanel, 4);
		}

		// Parsing the statement fills the tables, columns, conditions, joins and expressions read
		// below.
		queryDesignerData.appendClause(selectStatement);
		queryDesignerData.setDatabaseInfo(databaseInfo);
		treePanel.loadTableData(databaseName, editable, dataSourceName, selectedtableIndex);

		advancedPanel.loadSettings(queryDesignerData);
		tablesPanel.restoreTables(queryDesignerData.getTables(), queryDesignerData.getSelectColumns());

		List<JoinSpec> tables = queryDesignerData.getTables();
		List<String> tableNames = new ArrayList<String>();

		int tableIndex = 0;
		while (tables != null && tableIndex < tables.size()) {
			tableNames.add(tables.get(tableIndex).toString());
			++tableIndex;
		}

		selectedColumnsPanel.populateConditions(tables, queryDesignerData.getSelectColumns(),
				queryDesignerData.isDistinct());
		filterPanel.populateFilters(tables, queryDesignerData.getWhereConditions(), queryDesignerData.getRowLimit());
		joinPanel.loadJoins(tables, queryDesignerData.getJoins());
		expressionPanel.setExpressions(queryDesignerData.getExpressions());

		// Runs after all panels are loaded so that rows naming unknown tables or expressions are
		// dropped and combo choices match the canvas.
		refreshAll();

		treePanel.setEditable(queryDesignerData.isShowDescription());
		// The row count and start row fields carry the two divider positions saved by
		// buildDesignerData; -1 means none was saved, so the defaults 200 and 300 apply.
		tablesSplitPane.setDividerLocation(queryDesignerData.getRowCount() != -1 ? queryDesignerData.getRowCount() : 200);
		mainSplitPane.setDividerLocation(queryDesignerData.getStartRow() != -1 ? queryDesignerData.getStartRow() : 300);

		if (queryDesignerData.isGrouped()) {
			setTablesTabVisible(queryDesignerData.isGrouped());
		}

		tabbedPane.setSelectedIndex(0);
	}

	/**
	 * Snapshots the current state of every panel into a new QueryDesignerData; it is called for
	 * SQL preview, validation, saving and the discard check, so it must not change the panels.
	 */
	public QueryDesignerData buildDesignerData() {
		List<String[]> joinRows = joinPanel.getJoinRows();
		List<QueryExpression> expressions = expressionPanel.getExpressions();

		QueryDesignerData queryDesignerData = new QueryDesignerData(designerId, databaseName, tablesPanel.getFrames(),
				selectedColumnsPanel.getConditionRows(), filterPanel.getFilterRows(), filterPanel.getTopN(), joinRows,
				expressions, getTreePanel().isEditing(), selectedColumnsPanel.isDistinct());

		advancedPanel.saveSettings(queryDesignerData);
		queryDesignerData.setDatabaseInfo(databaseInfo);
		// Divider positions are stored in the row count and start row fields, read back by
		// openDesign.
		queryDesignerData.setRowCount(tablesSplitPane.getDividerLocation());
		queryDesignerData.setStartRow(mainSplitPane.getDividerLocation());
		return queryDesignerData;
	}

	/**
	 * Builds the panels and layout once; tab order is Selected Columns (0), Filter (1), Join (2),
	 * Expr (3), Advanced (4), Generated SQL (5).
	 */
	public void initComponents() {
		mainPanel = new JPanel(new BorderLayout());
		treePanel = new QueryTablesPanel(this);
		tablesPanel = new QueryCanvas(this);

		selectedColumnsPanel = new QueryConditionPanel(this);
		final JPanel sqlPanel = createSqlPanel();
		filterPanel = new FilterPanel(this, 0);
		advancedPanel = new QueryDesignerOptionsPanel(this);

		joinPanel = new JoinPanel(this);
		expressionPanel = new ExpressionPanel(this);

		tabbedPane = new JTabbedPane();

		tabbedPane.add(SMDResourceBundle.getInstance().getTitle("GQD.SelectedColumns"), selectedColumnsPanel);
		// Each panel's name equals its tab title so it can be re-added by component alone with the
		// right title.
		selectedColumnsPanel.setName(SMDResourceBundle.getInstance().getTitle("GQD.SelectedColumns"));
		tabbedPane.add(SMDResourceBundle.getInstance().getTitle("GQD.Filter"), filterPanel);
		filterPanel.setName(SMDResourceBundle.getInstance().getTitle("GQD.Filter"));
		tabbedPane.add(SMDResourceBundle.getInstance().getTitle("GQD.Join"), joinPanel);
		joinPanel.setName(SMDResourceBundle.getInstance().getTitle("GQD.Join"));
		tabbedPane.add(SMDResourceBundle.getInstance().getTitle("GQD.Expr"), expressionPanel);
		expressionPanel.setName(SMDResourceBundle.getInstance().getTitle("GQD.Expr"));
		tabbedPane.add(SMDResourceBundle.getInstance().getTitle("GQD.Advanced"), advancedPanel);
		advancedPanel.setName(SMDResourceBundle.getInstance().getTitle("GQD.Advanced"));
		tabbedPane.add(SMDResourceBundle.getInstance().getTitle("GQD.GeneratedSQL"), sqlPanel);
		sqlPanel.setName(SMDResourceBundle.getInstance().getTitle("GQD.GeneratedSQL"));

		tabbedPane.addChangeListener(new ChangeListener() {
			// SQL is regenerated only when the Generated SQL tab is shown, so the preview reflects
			// edits made in other tabs; every tab switch then commits pending cell edits.
			public void stateChanged(ChangeEvent e) {
				final Component currentComponent = tabbedPane.getSelectedComponent();
				if (currentComponent == null) {
					return;
				}
				if (currentComponent.equals(sqlPanel)) {
					refreshSqlText();
				}

				onTabChanged();
			}
		});

		JButton rightArrowButton = new JButton(
				new ImageIcon(SMDResourceBundle.getInstance().getImage("/com/prinonex/ui/RightArrow.gif")));
		rightArrowButton.setMargin(new Insets(1, 1, 1, 1));
		rightArrowButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				treePanel.resetTables();
			}
		});

		tablesSplitPane = new CustomSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, tablesPanel);
		tablesSplitPane.setBorder(null);
		tablesSplitPane.setOneTouchExpandable(true);
		tablesSplitPane.setDividerSize(5);
		tablesSplitPane.setDividerLocation(200);

		mainSplitPane = new CustomSplitPane(JSplitPane.VERTICAL_SPLIT, tablesSplitPane, tabbedPane);
		mainSplitPane.setBorder(null);
		mainSplitPane.setOneTouchExpandable(true);
		mainSplitPane.setDividerSize(5);
		mainSplitPane.setDividerLocation(300);

		BasePanel panel = new BasePanel();
		panel.add(mainSplitPane);

		mainPanel.add(panel);
		

		ButtonBar buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener() {
			@Override
			public void onOk() {
				evaluateGeneratedSql();
			}

			@Override
			public void onCancel() {
				saveAndClose();
			}

			// Closes at once when the generated SQL still equals the original (both null counts as
			// equal); otherwise asks, saving on answer 0 and discarding on answer 1, while any
			// other answer leaves the window open.
			@Override
			public void onNo() {
				// if we cancel without making any changes, just close the
				// dialog.
				if (Utils.checkEqualsIgnoreNull(buildDesignerData().getGeneratedSql(), originalSql)) {
					setVisible(false);
				} else {
					int confirmation = DialogUtils.showConfirm(GraphicQueryDesigner.this, SMDResourceBundle.getInstance().getMessage("GQD.confirmClose"), SMDResourceBundle.getInstance().getTitle("SQLResultDialog.confirmClose"),
								1,
								1);
					if ( confirmation == 0) {
						saveAndClose();
					} else if(confirmation == 1){
						setVisible(false);
					}
				}
			}
		}, true, SMDResourceBundle.getInstance().getLabel("EvaluateSQL"), true,
				SMDResourceBundle.getInstance().getCommonString("save.label"), true,
				SMDResourceBundle.getInstance().getCommonString("cancel.label"));
		getRootPane().setDefaultButton(buttonBar.getDefaultButton());

		getContentPane().add(mainPanel,BorderLayout.CENTER);
		getContentPane().add(buttonBar,BorderLayout.SOUTH);
	}

	/**
	 * Each join row names a table in its first and fourth cells; both are removed from a copy of
	 * the table list, and whatever remains is unjoined. Example: tables A, B and C with one join A
	 * to B leave C, so unless Cartesian products are allowed a message is shown and false is
	 * returned. With one table or none the check is skipped.
	 */
	private boolean validateJoins() {
		boolean notJoined = false;
		List<JoinSpec> tables = new ArrayList<JoinSpec>(getTables());
		List<String[]> joins = joinPanel.getJoinRows();
		String[] row;

		if (tables.size() > 1) {
			for (int rowIdx = 0; rowIdx < joins.size(); rowIdx++) {
				row = joins.get(rowIdx);
				tables.remove(QueryDesignerData.findTable(tables, row[0], true));
				tables.remove(QueryDesignerData.findTable(tables, row[3], true));
			}
			// if there is anything left in the list, then we have unjoined
			// tables.
			notJoined = tables.size() > 0;
		}

		// if there are unjoined tables and the option to generate Cartesian
		// joins is not selected, we signal an error.
		if (notJoined && !advancedPanel.isCartesianProductAllowed()) {
			DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getMessage("GQD.noJoinsMsg"));
			return false;
		}

		return true;
	}

	/**
	 * Validation must pass first; the design then goes to the host's SQL panel and the window
	 * hides, and only a modified design passes its format masks on to the host.
	 */
	private void saveAndClose() {
		if (!validateDesign())
			return;

		QueryDesignerData queryDesignerData = buildDesignerData();
		host.getSqlPanel().loadFromDesigner(queryDesignerData);
		setVisible(false);

		if (queryDesignerData.isModified()) {
			sendToHost(queryDesignerData);
		}
	}

	private void sendToHost(QueryDesignerData queryDesignerData) {
		if(queryDesignerData!=null) {
			host.getFieldMasksPanel().addMissingMasks(queryDesignerData.getFormatMasks());
		}
	}

	/**
	 * The SQL view is read-only; it is filled by refreshSqlText and offers evaluation of a
	 * selection through a popup.
	 */
	private JPanel createSqlPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		sqlTextArea = new UndoTextPane();
		sqlTextArea.setEditable(false);

		sqlTextArea.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// 4: right mouse button
				if (e.getModifiers() == 4) {
					showSqlPopup((Component) e.getSource(), e.getX(), e.getY());
				}
			}
		});
		final Color activeColor = SMDResourceBundle.getInstance().getColor("InactiveBackground");
		sqlTextArea.setBackground(activeColor);
		panel.add(new JScrollPane(sqlTextArea), BorderLayout.CENTER);
		return panel;
	}

	private void showSqlPopup(Component component, int x, int y) {
		// The popup appears only when the selected text is recognised as a SELECT statement.
		if (SqlPanel.isSelectStatement(sqlTextArea.getSelectedText())) {
			JPopupMenu popupMenu = new JPopupMenu();
			JMenuItem menuItem = new LocalizedMenuItem("SQLPanel.EvaluateSelectedSQL");
			menuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					showSqlResult(sqlTextArea.getSelectedText(), true);
				}

			});
			popupMenu.add(menuItem);
			popupMenu.show(component, x, y);
		}
	}

	/**
	 * Rebuilds the SQL from a fresh snapshot of the panels, not from earlier text.
	 */
	private void refreshSqlText() {
		QueryDesignerData queryDesignerData = buildDesignerData();
		sqlTextArea.setText(queryDesignerData.buildSql());
	}

	/**
	 * Expressions are pruned first so that the later refreshes do not offer removed expressions to
	 * the column and filter panels.
	 */
	public void refreshAll() {
		refreshExpressions();
		refreshSelectedColumns();
		refreshFilter();
		refreshJoin();
	}

	/**
	 * Ends cell editing in all three tables so typed values are committed before they are read.
	 */
	public void onTabChanged() {
		selectedColumnsPanel.stopCellEditing();
		filterPanel.stopEditing();
		joinPanel.stopTableEditing();
	}

	private void refreshSelectedColumns() {
		// we need to set the list of available columns (including expressions)
		// on the selected columns panel.
		selectedColumnsPanel.setColumnSource(getAvailableNames(true));
		selectedColumnsPanel.removeInvalidRows();
		selectedColumnsPanel.setExpressionsAvailable(expressionPanel.getExpressions());
	}

	private void refreshFilter() {
		filterPanel.setColumnChoices(getAvailableNames(true));
		filterPanel.removeInvalidRows();
		filterPanel.updateExpressionButton(expressionPanel.getExpressions());
	}

	/**
	 * Joins get table names without the expression entry, since they link real tables only.
	 */
	private void refreshJoin() {
		joinPanel.setColumnEditors(getAvailableNames(false));
		joinPanel.removeInvalidJoins();
	}

	private void refreshExpressions() {
		expressionPanel.removeMissingExpressions();
	}

	/**
	 * Moves the table tree and canvas between the top half of the main split and a first tab of
	 * their own. Call it with false only while that tab exists, because tab 0 is removed
	 * unconditionally.
	 */
	public void setTablesTabVisible(boolean visible) {
		if (visible) {

			// Remembered so the split can be restored at the same height.
			savedTablesDividerLocation = mainSplitPane.getDividerLocation();

			tablesSplitPane.setName(SMDResourceBundle.getInstance().getTitle("GQD.TablesTab"));
			tabbedPane.add(tablesSplitPane, 0);
			tabbedPane.setSelectedIndex(0);
			mainPanel.removeAll();

			mainPanel.add(tabbedPane);

			mainPanel.validate();
		} else {
			tabbedPane.removeTabAt(0);
			tabbedPane.setSelectedIndex(0);
			// The split pane's children are set again because the tables split was moved into the
			// tab and the tabbed pane was placed directly in the main panel.
			mainSplitPane.setTopComponent(tablesSplitPane);
			mainSplitPane.setBottomComponent(tabbedPane);
			mainSplitPane.setDividerLocation(savedTablesDividerLocation);

			BasePanel panel = new BasePanel();

			panel.add(mainSplitPane);

			mainPanel.removeAll();
			mainPanel.add(panel);
			mainPanel.validate();
		}
	}

	/**
	 * Chooses the combo choices for a row's type cell: expression columns, empty lists for string
	 * and numeric value keys, parameter placeholders, arithmetic operators, or otherwise the
	 * columns of the named table. A ServerException while loading columns is shown to the user and
	 * yields an empty list.
	 */
	public List<?> getOptionsForType(String columnName) {
		if (QueryDesignerData.isExpressionKey(columnName)) {
			return expressionPanel.getColumnData();
		}
		else if (QueryDesignerData.isStringKey(columnName)) {
			return new ArrayList<Object>();
		}
		else if (QueryDesignerData.isNumericKey(columnName)) {
			return new ArrayList<Object>();
		}
		// return List of parameters here
		else if (QueryDesignerData.isParameterKey(columnName)) {
			return Arrays.asList(this.getParameterNames());
		}
		// return List of numeric operator choices here
		else if (QueryDesignerData.isOperatorKey(columnName)) {
			return Arrays
					.asList(new String[] { "+", "-", "*",
							"/", "(", ")" });
		} else {
			List<?> columns = new ArrayList<Object>();
			try {
				columns = MetadataCache.getInstance().getColumnsForReport(databaseName, columnName, getDesignerId());
			} catch (ServerException e) {
				DialogUtils.showMessage(this, e.getMessage());
			}

			return columns;
		}

	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public List<JoinSpec> getTables() {
		return tablesPanel.getTables();
	}

	/**
	 * The three overloads below all delegate to buildAvailableNames, each switching on one more
	 * kind of extra entry.
	 */
	public List<String> getAvailableNames(boolean includeExpressions) {
		return getNamesWithValues(includeExpressions, false, false);
	}

	public List<String> getNamesWithValues(boolean includeExpressions, boolean includeStringValue,
			boolean includeNumericValue) {
		return getNamesWithParams(includeExpressions, includeStringValue, includeNumericValue, false);
	}

	public List<String> getNamesWithParams(boolean includeExpressions, boolean includeStringValue,
			boolean includeNumericValue, boolean includeParameters) {
		return buildAvailableNames(includeExpressions, includeStringValue, includeNumericValue, includeParameters,
				false);
	}

	/**
	 * Returns table display names in canvas order followed by the requested extra entries.
	 * Example: tables ORDERS and CUSTOMERS with only expressions requested give ORDERS, CUSTOMERS,
	 * GQD Expressions. A null table list yields only the extras.
	 */
	public List<String> buildAvailableNames(boolean includeExpressions, boolean includeStringValue,
			boolean includeNumericValue, boolean includeParameters, boolean includeOperators) {
		List<String> names = new ArrayList<String>();
		List<JoinSpec> tables = tablesPanel.getTables();
		int i = 0;

		while (tables != null && i < tables.size()) {
			names.add(tables.get(i).toString());
			i++;
		}

		if (includeExpressions) {
			names.add("GQD Expressions");
		}
		if (includeStringValue) {
			names.add("GQD String Value");
		}
		if (includeNumericValue) {
			names.add("GQD Numeric Value");
		}
		if (includeParameters) {
			names.add("GQD Parameters");
		}
		if (includeOperators) {
			names.add("GQD Operators");
		}
		return names;
	}

	public QueryConditionPanel getSelectedColumnsPanel() {
		return selectedColumnsPanel;
	}

	public FilterPanel getFilterPanel() {
		return filterPanel;
	}

	public QueryCanvas getTablesPanel() {
		return tablesPanel;
	}

	public JoinPanel getJoinPanel() {
		return joinPanel;
	}

	public ExpressionPanel getExpressionPanel() {
		return expressionPanel;
	}

	public boolean hasExpression(String expressionName) {
		return QueryExpression.getExpressionByName(expressionPanel.getExpressions(), expressionName) != null;
	}

	public QueryTablesPanel getTreePanel() {
		return treePanel;
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	/**
	 * Validates, regenerates the SQL text and runs all of it in the result dialog.
	 */
	private void evaluateGeneratedSql() {
		if (!validateDesign())
			return;
		refreshSqlText();
		showSqlResult(sqlTextArea.getText(), false);
	}

	/**
	 * Empty or null SQL does nothing; a null parameter map means the parameter dialog was
	 * cancelled, so nothing runs. The result dialog is created on first use and reused afterwards.
	 */
	private void showSqlResult(String sqlStatement, boolean fromSelection) {
		if (Utils.checkNullEmpty(sqlStatement)) {
			return;
		}

		Map<String, Object> statementParameters = host.getSqlPanel().collectParameters(this, sqlStatement, true);
		// the user pressed Cancel in the parameter dialog
		if (statementParameters == null) {
			return;
		}

		if (sqlResultDialog == null) {
			sqlResultDialog = new SqlResultDialog(null);
			sqlResultDialog.setEditMode(false, false);
		}

		sqlResultDialog.setVisible(true);
		sqlResultDialog.toFront();
		sqlResultDialog.showQuery(null, sqlStatement, fromSelection, databaseName, statementParameters, null);
	}

	/**
	 * Checks in order joins, then that columns are selected, then aggregate use, and stops at the
	 * first failure after showing its message.
	 */
	private boolean validateDesign() {
		QueryDesignerData data = buildDesignerData();

		if (!validateJoins()) {
			return false;
		}

		// check if we have columns to select
		if (!data.hasSelectedColumns()) {
			DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getMessage("GQD.noSelectColumns"));
			return false;
		}

		// analyze the validity of aggregate functions
		if (!data.isAggregateValid()) {
			DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getMessage("GQD.noAggFunctionsOnOtherColumns"));
			return false;
		}

		return true;
	}

	/**
	 * Wraps each host parameter name in upper case between << and >>, then always appends
	 * <<MASTER_KEY>>. Example: a parameter named region gives <<REGION>>, <<MASTER_KEY>>; with no
	 * parameters the result is just <<MASTER_KEY>>.
	 */
	public String[] getParameterNames() {
		List<?> params = host.getParametersPanel().fetchParameters(false);
		List<String> paramNames = new ArrayList<String>();

		Parameter param;
		int loopCtr = 0;
		while (params != null && loopCtr < params.size()) {
			param = (Parameter) params.get(loopCtr);
			paramNames.add("<<" + param.getName().toUpperCase() + ">>");
			++loopCtr;
		}

		paramNames.add("<<MASTER_KEY>>");
		return paramNames.toArray(new String[paramNames.size()]);
	}

	/**
	 * Database type 9 gets a 2x2 table limited to inner and left outer joins, where row 0 holds
	 * display strings looked up from the given table and row 1 the SQL keywords; other types get
	 * the given array back as is.
	 */
	public String[][] fixJoinTypes(String[][] joinTypes) {
		String[][] ja = joinTypes;
		if (databaseInfo.getDatabaseType() == 9) {
			ja = new String[2][2];
			ja[0][0] = Utils.getDisplayString(joinTypes, "INNER JOIN");
			ja[1][0] = "INNER JOIN";
			ja[0][1] = Utils.getDisplayString(joinTypes, "LEFT OUTER JOIN");
			ja[1][1] = "LEFT OUTER JOIN";
		}

		return ja;
	}

	public DatabaseInfo getDatabaseInfo() {
		return databaseInfo;
	}

	/**
	 * A null or empty choice list leaves the combo empty; editing starts on a single click.
	 */
	public DefaultCellEditor createComboEditor(List<?> dataChoices) {
		JComboBox comboBox = new JComboBox();

		if (!Utils.checkNullEmpty(dataChoices)) {
			DefaultComboBoxModel model = new DefaultComboBoxModel(dataChoices.toArray());
			comboBox.setModel(model);
		}

		DefaultCellEditor editor = new DefaultCellEditor(comboBox);
		editor.setClickCountToStart(1);

		return editor;
	}

	/**
	 * Resolves the name to a table on the canvas and looks up options by that table's name.
	 */
	public List<?> getColumnOptions(String columnName) {
		return getOptionsForType(QueryDesignerData.findTable(getTables(), columnName, true).getName());
	}

	public List<String> getOptionStrings(String columnName) {
		List<?> choices = getColumnOptions(columnName);
		List<String> optionList = new ArrayList<String>();

		for (int i = 0; i < choices.size(); i++) {
			optionList.add(Utils.getString(choices.get(i)));
		}

		return optionList;
	}

	/**
	 * Builds a combo editor whose choices are reloaded each time a cell is edited, from the type
	 * chosen in column typeCol of the same row, with the current value reselected. Expression rows
	 * are never editable; other rows follow isTextField. If the type cell is null, the combo keeps
	 * whatever model it had before.
	 */
	public DefaultCellEditor createValueEditor(final int typeCol, final boolean isTextField) {
		DefaultCellEditor editor = new DefaultCellEditor(new JComboBox()) {

			private static final long serialVersionUID = -6082944002314231065L;

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
					int column) {
				JComboBox comboBox = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row,
						column);
				comboBox.setEditable(isTextField);
				List<?> optionList;

				if (table.getValueAt(row, typeCol) != null) {
					String columnName = (String) table.getValueAt(row, typeCol);
					if (Utils.checkEqualsIgnoreNull(columnName, "GQD Expressions")) {
						comboBox.setEditable(false);
					}

					optionList = getColumnOptions(columnName);
					comboBox.setModel(new DefaultComboBoxModel(optionList.toArray()));
					comboBox.setSelectedItem(value);
				}

				return comboBox;
			}
		};

		editor.setClickCountToStart(1);
		return editor;
	}

	public String getDesignerId() {
		return designerId;
	}

	public static Font getDefaultFont() {
		return new Font("Dialog", Font.PLAIN, DEFAULT_FONT_SIZE);
	}

	/**
	 * Created lazily from the configured size and cached; updateFontSize replaces it.
	 */
	public Font getCurrentFont() {
		if (font == null) {
			font = new Font("Dialog", Font.PLAIN, getFontSize());
		}

		return font;
	}

	/**
	 * Derives the new size from the cached font so family and style are kept, then passes the size
	 * to the tree and the canvas.
	 */
	public void updateFontSize() {
		int size = getFontSize();
		font = getCurrentFont().deriveFont(1.0f * size);
		treePanel.setFontSize(size);
		tablesPanel.setFrameDisplayMode(size);
	}

	public void applyFontSize(int size) {
		tablesPanel.resizeFrames(size);
	}

	/**
	 * The options panel reports -1 when no size is set, and it is null during construction; both
	 * fall back to 12.
	 */
	public int getFontSize() {
		int size = advancedPanel == null ? DEFAULT_FONT_SIZE : advancedPanel.getTableFontSize();
		return size == -1 ? DEFAULT_FONT_SIZE : size;
	}

	/**
	 * Each width slot falls back on its own when unset. Example: options {-1, 300} give {150,
	 * 300}.
	 */
	public int[] getColumnWidths() {
		int[] ia = advancedPanel == null ? new int[] { -1, -1 } : advancedPanel.getTableSize();
		int[] newWidths = new int[] {
				ia[0] == -1 ? DEFAULT_FIRST_WIDTH : ia[0],
						ia[1] == -1 ? DEFAULT_SECOND_WIDTH : ia[1], };

		return newWidths;
	}

	/**
	 * The font is read on every render, so a size change shows on the next repaint without
	 * rebuilding tables.
	 */
	public DefaultTableCellRenderer createCellRenderer() {
		return new DefaultTableCellRenderer() {
			private static final long serialVersionUID = -3891584937900480663L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(getCurrentFont());
				return comp;
			}

		};
	}

	
}
