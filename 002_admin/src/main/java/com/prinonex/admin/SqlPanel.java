/*
 * Swing panel that edits a report's SQL text, shows a table and column browser for the current
 * data source, and launches evaluation, explain plan, metadata refresh and two query designers.
 * loadReport fills the editor and the sqlInSync flag, and saveToReport writes them back. Designer
 * results arrive through loadFromDesigner or loadFromQueryDesigner, which lock the editor. When a
 * table is selected in helperPanel, its columns fill tableModel, and double clicks insert quoted
 * names at the caret. Evaluation first builds a parameter map in collectParameters, merging panel
 * parameters, imported reports, master keys and standard tokens, then hands it to the result
 * dialog.
 */
package com.prinonex.admin;

import com.jidesoft.editor.CodeEditor;
import com.jidesoft.editor.action.InputHandler;
import com.jidesoft.search.FindAndReplace;
import com.jidesoft.search.FindAndReplaceDialog;
import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;
import com.prinonex.admin.querydesigner.DatabaseTablesPanel;
import com.prinonex.admin.querydesigner.GraphicQueryDesigner;
import com.prinonex.admin.querydesigner.QueryDesignerData;
import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.SqlColumnParser;
import com.prinonex.support.ParameterTokenizer;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataSource;
import com.prinonex.common.DatabaseInfo;
import com.prinonex.common.Parameter;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.ParameterSelectionDialog;
import com.prinonex.reporter.gui.designer.QueryDesignerResult;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CodeEditorFactory;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.HtmlDialog;
import com.prinonex.ui.LocalizedMenuItem;
import com.prinonex.ui.ResultScrollPane;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.CustomSplitPane;
import com.prinonex.ui.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class SqlPanel extends JPanel {
	/**
	 * Wraps sqlEditor so the popup menu, the designers and the double-click handler can read the
	 * word under the pointer and edit the text.
	 */
	private EditableTextWrapper tokenFinder;
	private CodeEditor sqlEditor;
	private ParameterPanel owner;
	private JTable columnTable;
	private DefaultTableModel tableModel;
	private ReportController reportContext;
	/**
	 * Single header used every time tableModel is reset, so the column table always keeps exactly
	 * one column.
	 */
	private static final String[] columnHeaders = new String[] { SMDResourceBundle
			.getInstance().getString("GQD.Columns.column") };
	/**
	 * Created on the first evaluation and reused for later ones.
	 */
	private SqlResultDialog evaluateResults;

	private EditorPopupMenu bracketHelper;

	private JSplitPane resultSplit;
	private JSplitPane mainSplit;
	private JButton evaluateButton;
	private JButton helperButton;
	private JButton explainButton;
	private JButton gqdButton;
	private JButton olapButton;
	private JButton manualEditButton;
	private JButton metaDataButton;

	private GraphicQueryDesigner gqdDialog;
	private OLAPQueryDesignerFrame olapDialog;

	/**
	 * Main divider position remembered by setResultsVisible(false) and restored by
	 * setResultsVisible(true).
	 */
	private int savedDividerLocation;

	private boolean resultsHidden;
	/**
	 * True while the editor holds hand-editable SQL, set only through setSqlEditable and
	 * loadReport. It decides whether opening a designer asks for confirmation, whether Replace
	 * appears in the popup, and whether the manual-edit button shows. It is stored in the report
	 * as its negation.
	 */
	private boolean sqlInSync = true;
	
	/**
	 * SQL produced by a designer, kept apart from the editor text; it is passed back to a designer
	 * when one opens and is saved with the report.
	 */
	private String queryDesignerSql;
	/**
	 * Identifier quote character from the data source metadata; null until loadHelper succeeds,
	 * and reset by clearSql or a non-database source.
	 */
	private String quoteChar = null;
	/**
	 * Database type from the last loadHelper, or 0 when no metadata was found; type 2 changes how
	 * table names are quoted.
	 */
	private int databaseType;
	private DatabaseTablesPanel helperPanel;
	private ResultTableHelper tableModelWrapper;
	
	/**
	 * buildUi must run first because it creates mainSplit, whose divider position is read next.
	 */
	public SqlPanel(ReportController reportContext, ParameterPanel owner) {
		this.owner = owner;
		this.reportContext = reportContext;
		buildUi();
		this.savedDividerLocation = getEditorDividerLocation();
	}

	/**
	 * Clear the SqlPanel - remove Helper
	 */
	public void clearSql() {
		// Empties the column table (no rows, same header) before clearing the table list.
		tableModel.setDataVector((Object[][]) null, columnHeaders);
		helperPanel.clearTable();
		quoteChar = null;
	}
	
	/**
	 * Reloads the helper only when auto-load is on. A non-database source drops the quote
	 * character, and button states are recomputed in every case.
	 */
	public void sourceChanged() {
		DataSource ds = reportContext.getDataSource();
		if (ds != null && ds.isDatabaseType()) {
			if (SMDDefaults.getInstance().isAutoLoadSQLHelper())
				loadHelper(ds.getId());
		}else{
			quoteChar = null;
		}
		updateButtonStates();
	}
	
	/**
	 * Refresh the helper panel
	 */
	public void loadHelper(String dataSourceId) {
		// A ServerException is only logged, so the helper and column table keep whatever they
		// showed before.
		try {
			DatabaseInfo db = MetadataCache.getInstance().getDatabaseInfo(dataSourceId);
			// Missing metadata yields a null quote character and database type 0.
			quoteChar = db == null ? null : db.getQuoteChar();
			databaseType = db == null ? 0 : db.getDatabaseType();
			helperPanel.open(dataSourceId, reportContext.getReportId(),canUseDesigner(dataSourceId),quoteChar, databaseType);
			// Columns belong to the previously selected table, so they are cleared when a new
			// table list is opened.
			tableModel.setDataVector((Object[][]) null, columnHeaders);
		} catch (ServerException e) {
			ClientLogger.logException(e);
		}
	}

	/**
	 * Build the GUI for the panel
	 */
	private void buildUi() {
		setLayout(new BorderLayout());

		sqlEditor = CodeEditorFactory.createCodeEditor("PLSQL");
		sqlEditor.setName("SQLCodeEditor");
		tokenFinder = new EditableTextWrapper(sqlEditor);
		// Popup helper for "<<" ... ">>" tokens; it also supplies the clipboard items used in
		// showPopupMenu.
		bracketHelper = new EditorPopupMenu(reportContext, tokenFinder, "<<",
				">>",true,true,false,false,true,false,true);
		sqlEditor.getPainter().addMouseListener(
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						// The modifier mask must equal BUTTON3_MASK exactly, so a right click with
						// Shift or Ctrl held does not open the menu.
						if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
							showPopupMenu((Component) e.getSource(), e.getX(),
									e.getY());
						} else if (e.getClickCount() == 2) {
							// A double click takes the word under the pointer; clicks on blank
							// space return early.
							String token = tokenFinder.getWordAtPoint(e.getPoint());
							if (token == null)
								return;
							if (token != null)
								token = ParameterTokenizer.normalize(token, null);
							String dataSourceId = reportContext.getDataSourceId();
							// Only for data source ids "-2" and "-3", a token written as
							// "[[Sales]]" names another report. "Sales" is looked up, and the
							// first key the map's iterator yields is selected in the main window.
							// An empty map does nothing, and a lookup failure is only logged.
							if ((Utils.checkEquals(dataSourceId, "-2") || Utils.checkEquals(dataSourceId, "-3"))
									&& token.startsWith("[[") && token.endsWith("]]")) {
								//	[[name]] refers to another report by its name
								String reportName = token.substring(2, token.length() - 2);
								try {
									Map resultMap = AdminServerClient.getInstance().getUniqueKeyMap(reportName);
									if (!resultMap.isEmpty()){
										String reportId = (String)resultMap.keySet().iterator().next();
										AdminMainWindow.getInstance().selectReport(reportId);
									}
								} catch (ServerException e1) {
									ClientLogger.logException(e1);
								}
							}
						}
					}
				});

		// Keyboard shortcuts: F9 evaluates all the SQL, F2 reloads and expands the helper, F4
		// opens the popup at (10,10), and Ctrl+U, Ctrl+L and Ctrl+K change case or normalize
		// keywords in the selection.
		sqlEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F9)
					evaluateSql();
				else if (e.getKeyCode() == KeyEvent.VK_F2)
					refreshHelper();
				else if (e.getKeyCode() == KeyEvent.VK_F7){
					
				}else if (e.getKeyCode() == KeyEvent.VK_F4)
					showPopupMenu((Component) e.getSource(), 10, 10);
				else if (e.isControlDown()
						&& e.getKeyCode() == KeyEvent.VK_U)
					changeSelectionCase(true); // uppercase
				else if (e.isControlDown()
						&& e.getKeyCode() == KeyEvent.VK_L)
					changeSelectionCase(false); // lowercase
				else if (e.isControlDown()
						&& e.getKeyCode() == KeyEvent.VK_K)
					formatKeywords();
			}
		});

		// Final so the search bar installer below can add and remove the bar at the bottom of this
		// panel.
		final JPanel editorPanel = new JPanel(new BorderLayout());
		editorPanel.add(sqlEditor, BorderLayout.CENTER);
		Searchable searchable = sqlEditor.getSearchable();
		searchable.setRepeats(true);
		// Ctrl+F opens the search bar inside editorPanel. The same installer is reused by the Find
		// menu item in createMenuItems.
		searchBar = SearchableBar.install(searchable, KeyStroke
				.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK),
				new SearchableBar.Installer() {
					public void openSearchBar(SearchableBar searchableBar) {
						editorPanel.add(searchableBar, BorderLayout.PAGE_END);
						editorPanel.invalidate();
						editorPanel.revalidate();
					}

					public void closeSearchBar(SearchableBar searchableBar) {
						editorPanel.remove(searchableBar);
						editorPanel.invalidate();
						editorPanel.revalidate();
					}
				});
		searchBar.setVisibleButtons(35);
		
		// drop the editor's own find action
		String name = InputHandler.getActionName(InputHandler.FIND);
	    if (name != null)
	      InputHandler.removeAction(name);
	    
		// Two rows of buttons: evaluate, explain and metadata on top; designers, helper and manual
		// edit below, with glue pushing reset to the right edge.
		JPanel buttonPanel = new JPanel(new BorderLayout());
		JPanel topRow = new BasePanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JPanel bottomRow = new BasePanel();
		bottomRow.setLayout(new BoxLayout(bottomRow, BoxLayout.X_AXIS));
		buttonPanel.add(topRow, BorderLayout.NORTH);
		buttonPanel.add(bottomRow, BorderLayout.SOUTH);

		evaluateButton = new JButton(SMDResourceBundle.getInstance().getLabel(
				"EvaluateSQL"));
		evaluateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				evaluateSql();
			}
		});

		explainButton = new JButton(SMDResourceBundle.getInstance().getLabel(
				"ExplainPlan"));
		explainButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				explainPlan();
			}
		});
		// Hidden until updateButtonStates finds a driver that supports explain plans.
		explainButton.setVisible(false);

		metaDataButton = new JButton(SMDResourceBundle.getInstance()
				.getLabel("SQLPanel.MetaData"));
		metaDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showMetaData();
			}
		});
		metaDataButton.setVisible(false);

		gqdButton = new JButton(SMDResourceBundle.getInstance().getLabel(
				"SQLPanel.GQD"));
		gqdButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// confirm starts at 0, so the designer opens without asking when the SQL is locked
				// or empty. The warning appears only for non-empty editable text, and a result of
				// 0 counts as consent.
				int confirm = 0;
				if (sqlInSync
						&& !Utils.checkNullEmpty(sqlEditor.getText()))
					confirm = DialogUtils
							.confirm(
									SqlPanel.this,
									SMDResourceBundle
											.getInstance()
											.getMessage(
													"SQLPanel.queryDesignerWarning"));
				if (confirm == 0)
					openQueryDesigner();
			}
		});
		helperButton = new JButton(SMDResourceBundle.getInstance().getLabel(
		"SQLHelper"));
		helperButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshHelper();
			}
		});
		// The helper button is only needed when the helper is not loaded automatically on data
		// source change.
		helperButton.setVisible(!SMDDefaults.getInstance().isAutoLoadSQLHelper());

		manualEditButton = new JButton(SMDResourceBundle.getInstance()
				.getLabel("SQLPanel.EditManual"));
		manualEditButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// After confirmation, unlocks the editor, which also sets sqlInSync to true
				// through setSqlEditable.
				int confirm = DialogUtils.confirm(SqlPanel.this, SMDResourceBundle
						.getInstance().getMessage("SQLPanel.manualEditWarning"));
				if (confirm == 0)
					setSqlEditable(true);
			}
		});

		resetButton = new JButton(SMDResourceBundle.getInstance()
				.getLabel("SQLPanel.ResetSQL"));
		resetButton.addActionListener(new ActionListener() {
			// Reverts only the text; the editable state and sqlInSync are left as they are.
			public void actionPerformed(ActionEvent e) {
				// revert to the sql of the report details
				if (reportContext.getReportDetails() == null)
					sqlEditor.setText(null);
				else
					sqlEditor.setText(reportContext.getReportDetails()
							.getSqlText());
			}
		});

		olapButton = new JButton(SMDResourceBundle.getInstance().getLabel(
		"SQLPanel.OLAPDesigner"));
		olapButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int confirm = 0;
				if (sqlInSync
						&& !Utils.checkNullEmpty(sqlEditor.getText()))
					confirm = DialogUtils
							.confirm(
									SqlPanel.this,
									SMDResourceBundle
											.getInstance()
											.getMessage(
													"SQLPanel.queryDesignerWarning"));
				if (confirm == 0)
					openOlapDesigner();
			}
		});
		
		
		olapButton.setVisible(false);
		topRow.add(evaluateButton);
		topRow.add(explainButton);
		topRow.add(metaDataButton);

		bottomRow.add(gqdButton);
		bottomRow.add(olapButton);
		bottomRow.add(helperButton);
		bottomRow.add(manualEditButton);
		bottomRow.add(Box.createHorizontalGlue());
		bottomRow.add(resetButton);

		JPanel editorComponent = new JPanel(new BorderLayout(0, 0));
		editorComponent.add(editorPanel, BorderLayout.CENTER);
		editorComponent.add(buttonPanel, BorderLayout.SOUTH);

		
		
		// Callbacks from the table list: a non-null name is inserted quoted, a selection loads
		// that table's columns, and toggling descriptions repaints the column table so its
		// getValueAt switches text.
		helperPanel = new	DatabaseTablesPanel(null) {

			/**
			 * Insert the table name in the sql editor.
			 */
			@Override
			public void insertTableName(String name) {
				if (name != null) 
					SqlPanel.this.insertTableName(name);
			}

			@Override
			public void onSelectionChanged(String name) {
				loadColumnValues(name);
			}

			@Override
			public void onShowDescChanged() {
				columnTable.repaint();
			}
		};
		
		
		// property table
		tableModel = new DefaultTableModel((Object[][]) null, columnHeaders) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		// The JTable and its header renderer work on this wrapper rather than on tableModel
		// directly, and every lookup below reads through it.
		tableModelWrapper = new ResultTableHelper(tableModel);
		columnTable = new JTable(tableModelWrapper) {
			
			// Builds an HTML tooltip from the ColumnData under the pointer. It shows the name or
			// description, the type and size, then optional lines for primary key, the two foreign
			// key parts and the text table. For example, a key column gives
			// "<HTML>ID,NUMBER(10)<BR>PRIMARY KEY<HTML>".
			public String getToolTipText(java.awt.event.MouseEvent e) {
			    int row = columnTable.rowAtPoint(e.getPoint());
			    int column = columnTable.columnAtPoint(e.getPoint());
			    if (row != -1 && column != -1) {
			       ColumnData cd = (ColumnData) tableModelWrapper.getValueAt(row, column);
			       String tt = "<HTML>"
			    	   +(helperPanel.isShowDesc()?cd.getDesc():cd.getColumnName())
			    			+"," + cd.getDatabaseDataTypeName()+"("+cd.getSize()+")";
			       if (cd.isPrimaryKey())
			    	   tt += "<BR>PRIMARY KEY";
			       if (cd.getForeignKey() != null){
			    	   String[] fkey = cd.getForeignKey();
			    	   tt += "<BR>FOREIGN KEY-->"+fkey[0]+"-->"+fkey[1];
			       }	
			       if (cd.getTextTable() != null){
			    	   String[] ttable = cd.getTextTable();
			    	   tt += "<BR>Text Table-->"+ttable[0];
			       }	
			       return tt + "<HTML>";
			    }
			    return null;
			 }
			// In description mode this returns the description, or the column name when there is
			// none. Otherwise it returns the ColumnData itself, which the renderer then displays.
			public Object getValueAt(int row, int column) {
				if (helperPanel.isShowDesc()) {
					ColumnData cd = (ColumnData) super.getValueAt(row,
							column);
					if (cd.getDesc() != null) {
						return cd.getDesc();
					} else {
						return cd.getColumnName();
					}
				} else
					return super.getValueAt(row, column);					
			}
		};
		tableModelWrapper.install(columnTable);
	
		columnTable.getTableHeader().setDefaultRenderer(new	HeaderRenderer(tableModelWrapper));
		columnTable.setDefaultRenderer(Object.class,
				new ColumnCellRenderer());
		columnTable.setShowGrid(false);
		columnTable.setDragEnabled(true);
		columnTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A right click offers a one-item Insert menu, and a double click inserts directly; both
		// use the selected row.
		columnTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
					JPopupMenu menu = new JPopupMenu();
					JMenuItem mnuInsert = new JMenuItem("Insert");
					mnuInsert.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							insertSelectedColumn();
						}
					});
					menu.add(mnuInsert);
					menu.show((Component) e.getSource(), e.getX(), e
							.getY());
				} else if (e.getClickCount() == 2) // double click
					insertSelectedColumn();
			}
		});

		JScrollPane tableScrollPane = new ResultScrollPane(columnTable);
		tableScrollPane.getViewport().setBackground(Color.white);

		BasePanel result = new BasePanel();
		result.add(tableScrollPane, BorderLayout.CENTER);
		resultSplit = new CustomSplitPane(JSplitPane.HORIZONTAL_SPLIT, helperPanel,
				result);
		// Initial widths in pixels: 125 for the table list, and 450 for the editor side of the
		// main split.
		resultSplit.setDividerLocation(125);
		mainSplit = new CustomSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				editorComponent, resultSplit);
		mainSplit.setDividerLocation(450);
		mainSplit.setOneTouchExpandable(true);
		add(mainSplit, BorderLayout.CENTER);
	}

	/**
	 * Update the GUI with the report details
	 * 
	 * @param rd
	 *            the report details
	 */
	public void loadReport(AdminReportDetails rd) {
		if (rd != null) {
			setSql(rd.getSqlText());
			// The stored flag means the designer owns the SQL, so the editor is editable only when
			// that flag is false.
			sqlInSync = !rd.getGeneralReportDefinition()
					.isSqlQueryBuilderInSynch();
			setSqlEditable(sqlInSync);
			queryDesignerSql = rd.getQueryDesignerSQL();
		} else {
			// With no report, the editor is emptied and locked, and the designer SQL is forgotten.
			setSql(null);
			sqlInSync = false;
			setSqlEditable(false);
			queryDesignerSql = null;
		}

	}

	/**
	 * Update the SQL in the report details
	 * 
	 * @param rd
	 *            the report details
	 */
	public void saveToReport(AdminReportDetails rd) {
		// For report type 4 the editor is cleared first, so an empty text is what gets saved.
		if (rd.getType() == 4)
			sqlEditor.setText(null);
		rd.setSqlText(getSql());
		// Negated back, so a locked editor (sqlInSync false) saves "query builder in sync" as
		// true.
		rd.getGeneralReportDefinition().setSqlQueryBuilderInSynch(
				!sqlInSync);
		rd.setQueryDesignerSQL(queryDesignerSql);
	}

	/**
	 * Update the SQL and the query designer settings.
	 * 
	 * @param designerData
	 *            the query designer data
	 */
	public void loadFromDesigner(QueryDesignerData designerData) {
		// The designer's own SQL is kept separately, while buildSql supplies the editor text. The
		// editor is locked, which marks the SQL as designer-owned.
		queryDesignerSql = designerData.getGeneratedSql();
		setSql(designerData.buildSql());
		setSqlEditable(false);
	}
	
	public void loadFromQueryDesigner(QueryDesignerResult result) {
		queryDesignerSql = result.getQueryDesignerSql();
		setSql(result.getSql());
		setSqlEditable(false);
	}

	/**
	 * Does nothing without a selection. After replacing the text, the original bounds are
	 * reselected so repeated presses act on the same range.
	 */
	protected void changeSelectionCase(boolean upper) {
		String currentSelection = sqlEditor.getSelectedText();
		if (currentSelection == null)
			return;
		int selStart = sqlEditor.getSelectionStart();
		int selEnd = sqlEditor.getSelectionEnd();
		sqlEditor.setSelectedText(upper ? currentSelection.toUpperCase()
				: currentSelection.toLowerCase());
		sqlEditor.select(selStart, selEnd);
	}

	protected void formatKeywords() {
		String currentSelection = sqlEditor.getSelectedText();
		if (currentSelection == null)
			return;
		int selStart = sqlEditor.getSelectionStart();
		int selEnd = sqlEditor.getSelectionEnd();
		// Each keyword from ReportConstants is matched case-insensitively on word boundaries and
		// replaced by the list's own spelling. With "FROM" in the list, "select a from t" becomes
		// "select a FROM t" unless "SELECT" is listed too.
		for (String keyword : ReportConstants.getSqlKeywords()) {
			currentSelection = currentSelection.replaceAll("(?i)\\b" + keyword
					+ "\\b", keyword);
		}
		sqlEditor.setSelectedText(currentSelection);
		sqlEditor.select(selStart, selEnd);
	}

	/**
	 * Load the column values in the columnTable
	 */
	public void loadColumnValues(String table) {
		// Fills one row per ColumnData for the given table of the current data source; unlike
		// loadHelper, a failure is shown to the user.
		try {
			List values = MetadataCache.getInstance().getColumns(reportContext.getDataSourceId(),table);
			Object[][] data = new Object[values.size()][1];
			for (int ii = 0; ii < values.size(); ii++) {
				data[ii][0] = values.get(ii);
			}
			tableModel.setDataVector(data, SqlPanel.columnHeaders);
		} catch (ServerException e) {
			DialogUtils.showError(this, e.getMessage());
		}
	}
	/**
	 * Insert the quoted table name at the caret.
	 */
	private void insertTableName(String table) {
		// Quoted with the current quote character; the last flag is true only when databaseType is
		// 2. The leading space keeps the name from joining the previous word, and the name
		// replaces any selection.
		table = MetadataCache.quoteIdentifier(quoteChar, table, false, databaseType == 2);
		sqlEditor.setSelectedText(" " + table);
	}

	private void insertSelectedColumn() {
		int row = columnTable.getSelectedRow();
		if (row == -1)
			return;
		// Reads through the wrapper, not the JTable override, so description mode does not change
		// what is inserted.
		String column = Utils.getString(tableModelWrapper.getValueAt(row, 0));
		// Columns always pass false for the last quoting flag, whatever the database type.
		column = MetadataCache.quoteIdentifier(quoteChar, column, false, false);
		sqlEditor.setSelectedText(" " + column);
	}

	private void refreshHelper() {
		loadHelper(reportContext.getDataSourceId());
		// Reloads the helper for the current data source and widens the helper side so it can be
		// seen.
		setEditorExpanded(true);
	}
	
	public void setSql(String sql) {
		sqlEditor.setText(sql);
		// Moves the caret to the start so loaded SQL is shown from its first line.
		sqlEditor.setCaretPosition(0);
	}

	public String getSql() {
		return sqlEditor.getText();
	}

	/**
	 * The column names of the select list of the SQL in the editor, as the other tabs offer them.
	 */
	public List<String> getAvailableFields() {
		// The SQL is parsed fresh on every call, so the result always matches the current editor
		// text.
		SqlColumnParser parser = new SqlColumnParser(getSql());
		parser.parse();
		return parser.getColumnAliases();
	}

	public void setOrInsertText(String text, boolean insert) {
		if (insert)
			sqlEditor.setSelectedText(text);
		else
			setSql(text);
	}

	public List<String> getParameterTokens() {
		ParameterTokenizer tokenizer = new ParameterTokenizer(getSql());	
		// The tokenizer gets the quote character and whether the data source is of type 3.
		tokenizer.setContext(quoteChar, reportContext.getDataSource() != null && reportContext.getDataSource().getType() == 3);
		return tokenizer.getTokens();
	}

	/**
	 * Show the popup menu
	 */
	private void showPopupMenu(Component source, int x, int y) {
		// A selection that passes isSelectStatement gets a menu with "evaluate selection", three
		// clipboard items and Find. Any other case gets the bracket helper's menu plus Find.
		// Replace is added only while the editor is editable.
		if (isSelectStatement(sqlEditor.getSelectedText())) {
			JPopupMenu menu = new JPopupMenu();
			JMenuItem mnuEvaluate = new LocalizedMenuItem(
					"SQLPanel.EvaluateSelectedSQL");
			mnuEvaluate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					evaluate(sqlEditor.getSelectedText(), true);
				}
			});
			JMenuItem[] clip = bracketHelper.createClipboardItems(tokenFinder);
			menu.add(mnuEvaluate);
			menu.addSeparator();
			menu.add(clip[0]);
			menu.add(clip[1]);
			menu.add(clip[2]);
			// Index 0 is Find and index 1 is Replace, as built by createMenuItems.
			JMenuItem[] finds = createMenuItems(sqlEditor);
			menu.add(finds[0]);
			if (sqlInSync)
				menu.add(finds[1]);
			menu.show(source, x, y);
		} else {
			JPopupMenu menu = bracketHelper.createPopupMenu();
			JMenuItem[] finds = createMenuItems(sqlEditor);
			menu.add(finds[0]);
			if (sqlInSync)
				menu.add(finds[1]);
			menu.show(source, x, y);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling makes the editor read-only and disables every button. Enabling recomputes the
		// buttons, but it does not touch editability, which changes again only through
		// setSqlEditable or applyEditable.
		super.setEnabled(enabled);
		if (!enabled) {
			applyEditable(enabled); // readonly
			evaluateButton.setEnabled(enabled);
			explainButton.setEnabled(enabled);
			helperButton.setEnabled(enabled);
			gqdButton.setEnabled(enabled);
			olapButton.setEnabled(enabled);
			metaDataButton.setEnabled(enabled);
			manualEditButton.setEnabled(false);
			resetButton.setEnabled(false);
		} else
			updateButtonStates();
		//	refresh metadata checker
		int rights = AdminFeatures.getInstance().getFeatureAccess(
		"REFRESH_ANY_METADATA"); //$NON-NLS-1$
		// REFRESH_ANY_METADATA access 3 leaves the metadata button as set above, 1 enables it and
		// any other value disables it. This runs even when the panel is disabled, so access 1
		// re-enables the button.
		if (rights != 3) {
			if (rights == 1)
				this.metaDataButton.setEnabled(true);
			else
				this.metaDataButton.setEnabled(false);
		}	
		// Access level 3 for SQL_EDIT_MANUAL forces the editor read-only without changing
		// sqlInSync.
		if (AdminFeatures.getInstance().getFeatureAccess(
		"SQL_EDIT_MANUAL") == 3){
			this.applyEditable(false);
			this.manualEditButton.setEnabled(false);
		}	
	}

	public void updateButtonStates() {
		boolean datasourceAccessible = AdminReportPeer.peer()
				.isDatasourceAccessible();
		DataSource ds = reportContext.getDataSource();
		String driverClass = null;
		if (ds != null) {
			// && binds tighter than ||, so id "-4" always selects the Oracle driver. Ids "-3" and
			// "-1" do so only when the repository database type is 1; other database sources use
			// their own driver.
			if (AdminContext.getInstance().getDatabaseConfiguration().getSmdDatabase()
					.getDatabaseType() == 1
					&& (Utils.checkEqualsIgnoreNull(ds.getId(), "-3") || Utils
							.checkEqualsIgnoreNull(ds.getId(), "-1"))
							|| Utils.checkEqualsIgnoreNull(ds.getId(), "-4")) {
				driverClass = "oracle.jdbc.driver.OracleDriver";
			} else if (ds.isDatabaseType()) {
				driverClass = ds.getDriver();
			}
		}
		// Explain plan is offered only for these four driver class names; a null driver never
		// matches.
		boolean b_allowExplain = "oracle.jdbc.OracleDriver"
				.equals(driverClass)
				|| "oracle.jdbc.driver.OracleDriver".equals(driverClass)
				|| "com.microsoft.jdbc.sqlserver.SQLServerDriver"
						.equals(driverClass)
				|| "com.microsoft.sqlserver.jdbc.SQLServerDriver"
						.equals(driverClass);
		// The graphic designer and helper apply to database sources and to source types 0 and 3;
		// the OLAP designer applies only to type 8.
		boolean b_allowQueryTool = ds != null
				&& (ds.isDatabaseType()
						|| ds.getType() == 0 
						|| ds.getType() == 3);
		boolean b_allowOLAPDesigner = ds != null
		&& (ds.getType() == 8);
		
		int reportType = reportContext.getReportType();
		// Report type 4 hides every action button, and reset stays visible but disabled.
		if (4 == reportType) {
			evaluateButton.setVisible(false);
			explainButton.setVisible(false);
			gqdButton.setVisible(false);
			olapButton.setVisible(false);
			metaDataButton.setVisible(false);
			helperButton.setVisible(false);
			manualEditButton.setVisible(false);
			resetButton.setEnabled(false);
		} else {
			evaluateButton.setVisible(ds != null); // visible for all other
			// types
			evaluateButton.setEnabled(datasourceAccessible);
			explainButton.setVisible(b_allowExplain);
			explainButton.setEnabled(datasourceAccessible);
			gqdButton.setVisible(b_allowQueryTool);
			gqdButton.setEnabled(datasourceAccessible);
			olapButton.setVisible(b_allowOLAPDesigner);
			olapButton.setEnabled(datasourceAccessible);
			// Metadata refresh is shown only for report type 3, and its enabled state may be
			// overridden by the rights check below.
			metaDataButton.setVisible(3 == reportType);
			metaDataButton.setEnabled(datasourceAccessible);
			helperButton.setVisible(b_allowQueryTool);
			helperButton.setEnabled(datasourceAccessible);
			// Manual edit is offered only when a designer applies and the SQL is currently locked.
			manualEditButton.setVisible((b_allowQueryTool || b_allowOLAPDesigner) && !sqlInSync);
			manualEditButton.setEnabled(datasourceAccessible);
			resetButton.setEnabled(datasourceAccessible);
		}
		//	refresh metadata checker
		int rights = AdminFeatures.getInstance().getFeatureAccess(
		"REFRESH_ANY_METADATA"); //$NON-NLS-1$
		if (rights != 3) {
			if (rights == 1)
				this.metaDataButton.setEnabled(true);
			else
				this.metaDataButton.setEnabled(false);
		}	

		// OLAP sources label the reset button for MDX, and all others for SQL.
		if (b_allowOLAPDesigner)
			resetButton.setText(SMDResourceBundle.getInstance().getLabel("SQLPanel.ResetMDX"));
		else
			resetButton.setText(SMDResourceBundle.getInstance().getLabel("SQLPanel.ResetSQL"));
	}

	/**
	 * The dialog is created once and reused. If it is already visible, the design is reloaded only
	 * after confirmation, and declining leaves it unchanged. Server failures are shown and logged.
	 */
	private void openQueryDesigner() {
		try {
			if (gqdDialog == null) {
				gqdDialog = new GraphicQueryDesigner(this, tokenFinder,
						reportContext);
			}else if (gqdDialog.isVisible()) {
				int confirm = 0;
				confirm = DialogUtils.confirm(this, SMDResourceBundle.getInstance()
						.getMessage("SQLPanel.GQDAlreadyOpen"));
				if (confirm == 0) {
					gqdDialog.openDesign(queryDesignerSql, reportContext.getDataSourceId(), reportContext.getReportId(),canUseDesigner(reportContext.getDataSourceId()),quoteChar, databaseType);
					gqdDialog.setVisible(true);
					gqdDialog.toFront();
				}
				return;
			}
			gqdDialog.openDesign(queryDesignerSql, reportContext.getDataSourceId(), reportContext.getReportId(),canUseDesigner(reportContext.getDataSourceId()),quoteChar, databaseType);
			gqdDialog.setVisible(true);
			gqdDialog.toFront();
		} catch (ServerException se) {
			DialogUtils.showError(this, se.getMessage());
			ClientLogger.logException(se);
		}
	}
	
	/**
	 * Whether the query designer can be used for the current data source
	 * @param dataSourceId the datasource id
	 * @return true if the designer can be used
	 */
	private boolean canUseDesigner(String dataSourceId){
		// The type checks use the report context's data source, while the id argument is used only
		// for the data-object check. Type 3 qualifies even for a data-object source because ||
		// binds last; a null data source gives false.
		DataSource ds = this.reportContext.getDataSource();
		if (ds != null){
			return (ds.isDatabaseType() || ds.getType() == 0) && !SMDUtils.isDataObjectDatasource(dataSourceId) ||
					ds.getType() == 3; 
		}
		return false;
	}

	
	/**
	 * Same lifecycle as openQueryDesigner, but the OLAP frame loads the query with the report id,
	 * data source id and designer SQL.
	 */
	private void openOlapDesigner() {
		try {
			if (olapDialog == null) {
				olapDialog = new OLAPQueryDesignerFrame(this, tokenFinder,
						reportContext);				
				
			}else if (olapDialog.isVisible()) {
				int confirm = 0;
				confirm = DialogUtils.confirm(this, SMDResourceBundle.getInstance()
						.getMessage("SQLPanel.GQDAlreadyOpen"));
				if (confirm == 0) {
					olapDialog.loadQuery(reportContext.getReportId(),
							reportContext.getDataSourceId(), queryDesignerSql);
					olapDialog.setVisible(true);
					olapDialog.toFront();
				}
				return;
			}
			olapDialog.loadQuery(reportContext.getReportId(),
					reportContext.getDataSourceId(), queryDesignerSql);
			olapDialog.setVisible(true);
			olapDialog.toFront();
		} catch (ServerException se) {
			DialogUtils.showError(this, se.getMessage());
			ClientLogger.logException(se);
		}
	}

	private void evaluateSql() {
		String sql = sqlEditor.getText();
		// Only null or zero-length text is rejected; whitespace-only SQL still goes to evaluate.
		if (sql == null || sql.length() == 0)
			DialogUtils.showError(this, SMDResourceBundle.getInstance()
					.getMessage("SQLPanel.NoSQLQuery"));
		else
			evaluate(sql, false);
	}

	/**
	 * Evaluate the sql in the editor
	 * 
	 * @param sql
	 */
	public void evaluate(String sql, boolean singleStatement) {
		// Parameters are collected before the dialog is shown. A null map means the user cancelled
		// or an imported report failed to load, and nothing is evaluated.
		Map<String, Object> paramValues = collectParameters(this, sql,
				true);
		if (paramValues == null)
			return; // cancelled
		if (evaluateResults == null)
			evaluateResults = new SqlResultDialog(this);
		evaluateResults.setVisible(true);
		evaluateResults.toFront();
		evaluateResults.showQuery(reportContext.getReportId(), sql,
				singleStatement, reportContext.getDataSourceId(), paramValues,
				reportContext.getFormatMasks());
	}

	/**
	 * Returns true if the statement is a select
	 * 
	 * @param sqlStatement
	 *            the sql
	 * @return true if the statement is a select
	 */
	public static boolean isSelectStatement(String sqlStatement) {
		// Requires a case-insensitive "SELECT" prefix and at least 8 characters. "select a"
		// passes, "SELECT" alone fails, and " SELECT x" fails because leading space is not
		// trimmed.
		return !Utils.checkNullEmpty(sqlStatement)
				&& sqlStatement.toUpperCase().startsWith("SELECT")
				&& sqlStatement.length() >= 8;
	}

	/**
	 * Get the metadata of the sql
	 */
	public void showMetaData() {
		try {
			Map<String, Object> paramValues = collectParameters(this,
					sqlEditor.getText(), true);
			if (paramValues == null)
				return; // cancelled
			// Limits the run to one row, since only the metadata side effect and a non-null result
			// are needed.
			paramValues.put("SMD_MAXIMUM_ROWS", 1
					+ "");
			Object result = AdminServerClient.getInstance().getReportDataFromSource(
					"ADMIN_EVALUATE_SQL", reportContext.getReportId(),
					reportContext.getDataSourceId(), sqlEditor.getText(),
					reportContext.getMasterKeys(), null, false, false, false, paramValues, null);
			// A null result ends silently; any exception is both logged and shown.
			if (result != null)
				DialogUtils
						.showInfo(
								this,
								SMDResourceBundle
										.getInstance()
										.getMessage(
												"SQLPanel.MetaDataDone"));
		} catch (Exception e) {
			ClientLogger.logException(e);
			DialogUtils.showError(this, e.getMessage());
		}
	}

	/**
	 * Convenience overload that uses the full editor text.
	 */
	public Map<String, Object> collectParameters(Component parent,
			boolean doCollect) {
		return collectParameters(parent, sqlEditor.getText(), doCollect);
	}

	public Map<String, Object> collectParameters(Component parent,
			String sql, boolean doCollect) {
		List<String> imports = null;
		// The first list returned is taken as the ids of imported reports. A lookup failure is
		// only logged, and collection continues without imports.
		try {
			List<List<String>> results = AdminServerClient.getInstance()
					.getReportData(reportContext.getReportId(), sql);
			if (results != null && results.size() > 0)
				imports = results.get(0);
		} catch (ServerException e) {
			ClientLogger.logException(e);
		}
		// add parameters from imports
		List<Parameter> parameters = new ArrayList<Parameter>();
		// When doCollect is false the list starts empty, yet master keys and standard tokens are
		// still added below.
		if (doCollect)
			parameters = new ArrayList<Parameter>(reportContext
					.getParametersPanel().getParameters());
		List<String> allMasterKeys = SMDUtils.getMasterKeyNames(sql);

		if (imports != null && imports.size() > 0) {
			for (int ii = 0; ii < imports.size(); ii++) {
				try {
	
					if (imports.get(ii) != null) {
						AdminReportDetails rd = AdminServerClient.getInstance()
						.getLatestReportDetails(imports.get(ii));

						if (doCollect)
							parameters.addAll(rd.getParameters());
						allMasterKeys.addAll(SMDUtils.getMasterKeyNames(rd.getSqlText()));
					}										
				} catch (ServerException e) {
					ClientLogger.logException(e);
					DialogUtils.showError(SqlPanel.this, e.getMessage());
					return null;
				}
			}
		}

		// add masterkeys
		for (int ii = 0; ii < allMasterKeys.size(); ii++) {
			Parameter param = new Parameter();
			param.setName(allMasterKeys.get(ii));
			param.setPrompt(allMasterKeys.get(ii));
			param.setType("text");
			parameters.add(param);
		}

		// standard tokens
		List<String> standardTokens = SMDUtils.getStandardTokens(sql);
		for (int ii = 0; ii < standardTokens.size(); ii++) {
			Parameter param = new Parameter();
			param.setName(standardTokens.get(ii));
			param.setPrompt(standardTokens.get(ii));
			param.setType("text");
			parameters.add(param);
		}

		Map<String, Object> allParams = new HashMap<String, Object>();
		UserInfo userInfo = AdminContext.getInstance().getUserInfo();
		// The current user's report parameters form the base map, so they are returned even when
		// no dialog is shown.
		allParams.putAll(ApplicationContext.getInstance().getReportState()
				.getUserParameters(userInfo.getReportingUser(),
						userInfo.getPositionCode()));

		Map<String, Object> paramValues = new HashMap<String, Object>();
		// The dialog appears only when there are parameters and the SQL contains a parameter
		// token; otherwise paramValues stays empty.
		if (parameters.size() > 0 && SMDUtils.hasParameterToken(sql)) {
			boolean bFixedDate = Utils.getBoolean(Utils.getFlagValue(reportContext.getAdvancedRows(), "USE-TIMESTAMP-PARA"));
			boolean showAllButton = owner.isShowAllButton();
			paramValues = new ParameterSelectionDialog(parent, parameters,
					reportContext.getDataSourceId(), allParams, null, null, -1,showAllButton,bFixedDate)
					.getSelectedValues();
			if (paramValues == null)
				return null;
		}
		// Dialog selections override user parameters with the same name.
		allParams.putAll(paramValues);
		return allParams;
	}

	/**
	 * Show the explain plan
	 */
	protected void explainPlan() {
		try {
			// Blank SQL returns without any message.
			if (getSql() == null || getSql().trim().length() == 0)
				return;
			List<List<String>> values = AdminServerClient.getInstance()
					.getExplainPlan(getSql(), reportContext.getDataSourceId());
			StringBuffer html = new StringBuffer("<html><body>");
			html.append("<h3>Explain Plan</h3><table  style=\"font-size: 12\">");
			// Single-cell rows span colSpan columns. It starts at 50 and grows to the widest
			// multi-cell row seen so far, so it never shrinks. With rows ["a","b"] then
			// ["----------"], the second becomes <td colspan=50><hr></td>.
			int colSpan = 50;
			for (int row = 0; row < values.size(); row++) {
				List<String> rowVals = values.get(row);
				// A row tag is written only once a cell survives, so a blank single-cell row
				// produces no empty row.
				boolean rowCreated = false;
				for (int col = 0; col < rowVals.size(); col++) {
					String cellValue = rowVals.get(col);
					// skip empty single-cell rows
					if (rowVals.size() == 1
							&& (cellValue == null || cellValue.trim()
									.length() == 0))
						continue;
					if (!rowCreated) {
						html.append("<tr>");
						rowCreated = true;
					}
					String content = null;
					// A cell beginning with ten dashes becomes a rule; any other cell, including
					// null shown as "NULL", is wrapped in pre.
					if (Utils.getString(cellValue).startsWith("----------"))
						content = "<hr>";
					else
						content = "<pre>"
								+ (cellValue == null ? "NULL" : cellValue)
								+ "</pre>";
					if (rowVals.size() > 1) {
						if (rowVals.size() > colSpan)
							colSpan = rowVals.size();
						html.append("<td>");
					} else
						html.append("<td colspan=").append(colSpan)
								.append(">");
					html.append(content);
					html.append("</td>");
				}
				if (rowCreated)
					html.append("</tr>");
			}
			html.append("</table></body></html>");

			HtmlDialog dlg = new HtmlDialog(this,
					SMDResourceBundle.getInstance().getTitle("ExplainPlan"),
					html.toString(), false);
			dlg.setLocation(50, 50);
			dlg.setSize(900, 600);
			dlg.setVisible(true);
		} catch (ServerException se) {
			DialogUtils.showError(this, se.getMessage());
		}
	}

	public boolean isSqlModified() {
		String modifiedSql = sqlEditor.getText();
		// Assumes report details are loaded; a null original SQL is normalized through
		// Utils.getString before comparing.
		String originalSql = reportContext.getReportDetails().getSqlText();
		return !Utils.getString(originalSql).equals(modifiedSql);
	}

	public void setDividerLocations(int editorDl, int resultDl) {
		mainSplit.setDividerLocation(editorDl);
		resultSplit.setDividerLocation(resultDl);
	}

	public void setEditorExpanded(boolean expanded) {
		if (expanded) {
			// 0.6 gives the editor 60% of the width. 1.0 pushes the divider fully right, hiding
			// the helper and column table. The helper split is set to 200 pixels both ways.
			mainSplit.setDividerLocation(.6d);
			resultSplit.setDividerLocation(200);
		} else {
			// collapse
			mainSplit.setDividerLocation(1d);
			resultSplit.setDividerLocation(200);
		}
	}

	/**
	 * Restore the saved divider location, or remember it and collapse.
	 */
	public void setResultsVisible(boolean visible) {
		if (visible) {
			if (resultsHidden)
				mainSplit.setDividerLocation(savedDividerLocation);
		} else if (!resultsHidden) {
			// The pixel position is saved before the divider moves to the far right, so the later
			// restore returns to the user's last layout.
			savedDividerLocation = getEditorDividerLocation();
			mainSplit.setDividerLocation(1d);
		}
		// resultsHidden is the opposite of the last value passed, so a restore only happens after
		// a hide and a save only when the results are currently shown.
		resultsHidden = !visible;
	}

	/**
	 * Colours column names by key role: dark red bold for primary keys, purple bold italic for
	 * keys that are both primary and foreign, orange bold italic for foreign keys, and black
	 * otherwise.
	 */
	public static class ColumnCellRenderer extends DefaultTableCellRenderer {
		private Color primaryKeyColor = new Color(0x88, 0x00, 0x00);
		private Color foreignKeyColor = new Color(0xff, 0x80, 0x00);
		private Color primaryForeignKeyColor = new Color(0x88, 0x0, 0x88);

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			JLabel comp = (JLabel) super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);
			// The renderer is reused across cells, so the foreground is reset before the key
			// checks.
			comp.setForeground(Color.black);
			// The ColumnData comes from the table's model (the wrapper). Meanwhile value is the
			// text JTable.getValueAt produced, name or description.
			ColumnData cd = (ColumnData) table.getModel()
					.getValueAt(row, column);
			if (cd.isPrimaryKey()) {
				if (cd.getForeignKey() != null) {
					comp.setForeground(primaryForeignKeyColor);
					comp.setText("<HTML><B><I>"+ value + "</I></B></HTML>");
				} else {
					comp.setForeground(primaryKeyColor);
					comp.setText("<HTML><B>"+ value + "</B></HTML>");
				}
			} else if (cd.getForeignKey() != null) {
				comp.setForeground(foreignKeyColor);
				comp.setText("<HTML><B><I>"+ value + "</I></B></HTML>");
			} 
			return comp;
		}
	}

	public void setSqlEditable(boolean editable) {
		// Sets editability and ownership together. Manual edit is shown only when the panel is
		// enabled, a designer button is visible and enabled, and the editor is now locked.
		applyEditable(editable);
		sqlInSync = editable;
		manualEditButton.setVisible(isEnabled() && (gqdButton.isVisible() && gqdButton.isEnabled() || olapButton.isVisible() && olapButton.isEnabled()) && !editable);
	}

	public void applyEditable(boolean editable) {
		// Changes only editability and background. sqlInSync is left alone, so callers can make
		// the editor read-only without changing who owns the SQL.
		sqlEditor.setEditable(editable);
		if (!editable)
			sqlEditor.setBackground(SMDResourceBundle.getInstance().getColor(
					"InactiveBackground"));
		else
			sqlEditor.setBackground(Color.white);
	}
	
	public int getEditorDividerLocation() {
		return mainSplit.getDividerLocation();
	}

	public int getResultsDividerLocation() {
		return resultSplit.getDividerLocation();
	}

	/**
	 * Switch the helper between descriptions and names.
	 */
	public void setHelperReadOnly(boolean readOnly) {
		// Passes the flag straight to the helper's description mode; true shows descriptions in
		// both the table list and the column table.
		helperPanel.setShowDesc(readOnly);
	}

	public boolean isDescriptionShown() {
		return helperPanel.isShowDesc();
	}

	public JMenuItem[] createMenuItems(final CodeEditor editor) {
		// Returns Find at index 0 and Replace at index 1; showPopupMenu relies on this order.
		JMenuItem[] result = new JMenuItem[2];
		JMenuItem mnuFind = new JMenuItem(SMDResourceBundle.getInstance()
				.getMenu("find"));
		JMenuItem mnuReplace = new JMenuItem(SMDResourceBundle.getInstance()
				.getMenu("replace"));
		mnuFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				InputEvent.CTRL_MASK));
		mnuReplace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				InputEvent.CTRL_MASK));
		
		mnuFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Find opens the same search bar as Ctrl+F through its installer and moves focus
				// into the search field.
				SqlPanel.this.searchBar.getInstaller().openSearchBar(
						SqlPanel.this.searchBar);
				SqlPanel.this.searchBar.focusSearchField();
			}
		});
		mnuReplace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each Replace builds a new dialog on the editor's FindAndReplace, switched to
				// replace mode and centred over the editor.
				FindAndReplace findAndReplace = editor.getFindAndReplace();
				findAndReplace.setReplace(true);
				final FindAndReplaceDialog dialog = new FindAndReplaceDialog(DialogUtils.getFrame(editor), "Replace",
				findAndReplace);
				dialog.setTitle("Replace Text");
				dialog.setSize(350, 400);
				dialog.setLocationRelativeTo(editor);
				dialog.setVisible(true);						
			}
		});
		result[0] = mnuFind;
		result[1] = mnuReplace;
		return result;
	}
	
	/**
	 * Assigned in buildUi and used by the Find menu item.
	 */
	protected SearchableBar searchBar;
	private JButton resetButton;

}
