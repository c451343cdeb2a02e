/*
 * Shows a window where a SQL select statement is edited, run against a named data source through
 * AdminServerClient, and its rows displayed in a read-only, sortable table. showQuery stores the
 * report name, data source, SQL and parameters, creates the elapsed-time timer and runs the query
 * at once. Later runs go through evaluateSql or runSql, which validate the SQL, put the chosen row
 * limit into the shared parameter map, fetch a ReportData and pass it to showReportData. That
 * method fills the table, sizes its columns and shows a status label whose popup pages through
 * rows kept on the server. Closing asks whether edited SQL should be copied back to the owning
 * SqlPanel.
 */
package com.prinonex.admin;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ColumnData;
import com.prinonex.common.FormatMask;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.LocalizedMenuItem;
import com.prinonex.ui.ResultScrollPane;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.SearchDialog;
import com.prinonex.ui.UndoTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 
 *	This class is used to show the evaluation of the sql
 */
public class SqlResultDialog extends JFrame
{
	/**
	 * The table's model is tableHelper, which wraps tableModel to add sorting, so rows are loaded
	 * into tableModel and the helper is rebound afterwards.
	 */
	private JTable					resultTable;
	/**
	 * Holds the raw result rows and column names; every cell reports itself as not editable.
	 */
	private DefaultTableModel		tableModel;
	/**
	 * Offers the limits 1 to 10000 or "All"; runSql turns "All" into -1 before sending it.
	 */
	private JComboBox				rowLimitBox;
	private JEditorPane				messageArea;
	private JLabel					elapsedLabel;
	private JPanel					mainPanel;
	private UndoTextPane			sqlEditor;
	private SqlPanel				sqlPanel;
	private JButton					evaluateButton;
	private JButton					enterButton;
	private ResultTableHelper		tableHelper;
	private String					dataSource;
	/**
	 * Compared with the editor text on close to decide whether to ask about keeping changes; the
	 * enter button replaces it with the current text.
	 */
	private String					originalSql;
	/**
	 * The caller's map is reused: runSql creates it only when null and overwrites SMD_MAXIMUM_ROWS
	 * in it on every run.
	 */
	private Map<String, Object>		parameters;
	private String					reportName;
	/**
	 * Set by startTimer and read by updateTimer to compute the elapsed time.
	 */
	private long					startTime;
	/**
	 * Created in showQuery, so startTimer and stopTimer need showQuery to have run first.
	 */
	private Timer					elapsedTimer;
	
	private JLabel					statusLabel;
	private ReportData				reportData=null;		//this is only used to support getting additional page
	
	private ButtonBar buttonBar;
	/**
	 * True from the start of runSql until it finishes or stopQuery resets it; onCancel uses it to
	 * cancel a query still running.
	 */
	private boolean	queryRunning;
	/**
	 * Passed on to SqlPanel.setOrInsertText whenever edited SQL is copied back.
	 */
	private boolean allowSave;
	
	public SqlResultDialog(SqlPanel creator)
	{
		sqlPanel = creator;
		// The layout must be built before the window listener below can use buttonBar.
		buildLayout();
		setTitle(SMDResourceBundle.getInstance().getTitle("SQLResultDialog"));
		String imagePath = SMDResourceBundle.getInstance().getCommonString("SMDIconPath");
		setIconImage(DialogUtils.getIcon(SMDResourceBundle.getInstance(), imagePath).getImage());
			

		setSize(600,600);
		setLocation(100,100);
		
		// Closing from the window frame is routed through the button bar's close handling instead
		// of hiding the window directly.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				buttonBar.close(null);
			}
		});
	}
	/*******************************************************************
	This method is used to show the query
	 ********************************************************************/
	public void showQuery(String rName, String sql, boolean save, String conName,
			Map<String, Object> parameters, List<FormatMask> masks)
	{
		reportName = rName;
		dataSource = conName;
		originalSql = sql;
		this.parameters = parameters;
		allowSave = save;
		// The default row limit comes from SMDDefaults; when it is missing or empty, "1000" is
		// used.
		String rows = SMDDefaults.getInstance().getDefaltValue("default-eval-sql-rows");
		
		if (Utils.checkNullEmpty(rows))
			rows = "1000";
		
		
		rowLimitBox.setSelectedItem(rows);
		messageArea.setText(null);
		
		sqlEditor.setText(sql);
		
		 // Fires every 10 ms to refresh the elapsed label while a query runs; each call of
		 // showQuery replaces the previous timer.
		 elapsedTimer = new Timer(10, new ActionListener()
		{
				public void actionPerformed(ActionEvent e)
				{
					updateTimer();
				}
			});
		
		// The connection name was also stored in dataSource, so later evaluate clicks reuse the
		// same source.
		evaluateSql(conName);
	}
	/*******************************************************************
	This method is used for editing mode
	 ********************************************************************/
	public void setEditMode(boolean editMode, boolean newModule)
	{
		sqlEditor.setEditable(editMode);
		
		// Read-only mode uses the theme's inactive background so the state is visible.
		if (!editMode)
		{
		    Color bgColor = SMDResourceBundle.getInstance().getColor("InactiveBackground");
		    sqlEditor.setBackground(bgColor);
		}
		else
			sqlEditor.setBackground(Color.white);
		
		// The enter button is hidden whichever mode is chosen.
		enterButton.setVisible(false);
	}
	/*******************************************************************
	This method is used to show the result from the sql
	 ********************************************************************/
	public void showReportData(ReportData data)
	{
		// Stored before the null check so the status label popup always pages from the latest data
		// set.
		reportData = data;
		// Sorting is reset so new rows are not shown under the previous column sort.
		tableHelper.resetSorting();
		if (data == null)
		{
			tableModel.setDataVector(new Vector(),	new Vector());
			messageArea.setText(null);
			return;
		}
		
		// Rows start at 25 pixels; the cell renderer may make individual rows taller to fit
		// wrapped text.
		resultTable.setRowHeight(25);
		
		Vector records = Utils.getVector(data.getData());
		String maxMessage = "";
		
		// A limit note is added only for numeric limits, e.g. "[Maximum Rows: 100]"; "All" leaves
		// it empty.
		if (!"All".equalsIgnoreCase((String) rowLimitBox.getSelectedItem()))
			maxMessage = "[Maximum Rows: " + rowLimitBox.getSelectedItem() + "]"; 
		
		String count = MessageFormat.format(SMDResourceBundle.getInstance().getLabel(
				"SQLResultDialog.RecordCount"), "" + (records == null ? 0 : records.size()),
				maxMessage);
		messageArea.setText(count);
		List columns = data.getColumns();
		Vector columnNames = new Vector();
		
		for (int i=0; columns != null && i < columns.size(); i++)
		{
			ColumnData column = (ColumnData) columns.get(i);
			columnNames.add(column.toString())	;	
		}
		
		tableModel.setDataVector(records,	columnNames);
		// Each column gets the frame width divided by the column count, but at least 100 pixels: a
		// 600 pixel frame with 4 columns gives 150, with 10 columns 60 is raised to 100.
		int maxWidth = 100;
		if (tableModel.getColumnCount() > 0)
			maxWidth = (int)(getSize().getWidth()/tableModel.getColumnCount());
		if (maxWidth < 100)
			maxWidth = 100;
		
		TableColumnModel tColModel = resultTable.getColumnModel();
		for (int i=0; i < tColModel.getColumnCount();i++)
		{
			TableColumn tCol = tColModel.getColumn(i);
			tCol.setPreferredWidth(maxWidth);	
		}
		// The helper is given the model again after setDataVector so it sees the new rows and
		// columns.
		tableHelper.setModel(tableModel);
		tableHelper.bindTable(resultTable, false);

		// right click on a column header copies the column name to the clipboard
		resultTable.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Equality with BUTTON3_MASK means a right click made while a modifier key is held
				// does not match.
				if (e.getModifiers() == e.BUTTON3_MASK)
				{
					int colIndex = resultTable.getTableHeader().columnAtPoint(e.getPoint());
					
					String colName = null;
					
					// A click outside every column leaves colName null.
					if (colIndex != -1)
						colName = resultTable.getColumnName(colIndex);
					
					StringSelection ss = new StringSelection(colName);
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
				}
			}
		});

		
		if (data != null)
		{
			// The column classes from each ColumnData tell the helper the type of each column.
			Class[] classes = new Class[columns.size()];
			for (int i = 0; i < columns.size(); i++)
			{
				
				ColumnData fc = (ColumnData) columns.get(i);				
				classes[i]	= fc.getColumnClass();
			}	
			tableHelper.setColumnClasses(classes);
		}
		
		// A maxRange other than -1 marks a partial result; the message uses one-based numbers,
		// e.g. minRange 0, maxRange 999 and 5000 total rows give "1", "1000" and "5000".
		if ((data != null) && (data.getData() != null) && (data.getMaxRange() != -1))
		{
			statusLabel.setText(MessageFormat.format(
					SMDResourceBundle.getInstance().getMessage("ReportView.TruncateWarning"),
					String.valueOf(data.getMinRange() + 1),
					String.valueOf(data.getMaxRange() + 1),
					String.valueOf(data.getTotalRows())));
			statusLabel.setVisible(true);
		}
		else
		{
			statusLabel.setText(null);
			statusLabel.setVisible(false);
		}
		resultTable.setCellSelectionEnabled(true);
	}
	/*******************************************************************
	This method is used to show the menu for evaluating the selected statement
	 ********************************************************************/
	private void showEvaluateMenu(Component comp, int x, int y)
	{
		if (SqlPanel.isSelectStatement(sqlEditor.getSelectedText()))
		{		
			JPopupMenu popup = new JPopupMenu();
			
			JMenuItem selectedSQL = new LocalizedMenuItem("SQLPanel.EvaluateSelectedSQL");
			
			selectedSQL.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					runSql(dataSource,sqlEditor.getSelectedText());
				}
			});
			popup.add(selectedSQL);
			popup.show(comp, x, y);
		}
	}
	/*******************************************************************
	This method is used to build the screen layout
	 ********************************************************************/
	public void buildLayout()
	{
		mainPanel = new JPanel(new BorderLayout());
		tableModel = new DefaultTableModel()
		{
			public boolean isCellEditable( int rowIndex, int columnIndex)
			{
				return false;
			}
		};
		tableHelper = new ResultTableHelper(tableModel);	
		resultTable = new JTable(tableHelper);
		resultTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(tableHelper));
		resultTable.setCellSelectionEnabled(true);
		// Cells are drawn with a wrapping JTextPane so long values span several lines instead of
		// being cut off.
		resultTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
		{
			private JTextPane textPane = new JTextPane();
			private Color selectionColor = UIManager.getColor("Table.selectionBackground");
			
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				if (isSelected)
					textPane.setBackground(selectionColor);
				else
					textPane.setBackground(java.awt.Color.white);
				textPane.setText(Utils.getString(value));
				int width = table.getColumnModel().getColumn(column).getWidth();
				// The height check is skipped when the column is exactly 75 pixels wide; otherwise
				// the pane is laid out at the column width with a 2000 pixel height so its
				// preferred height reflects the wrapped text, and the row only ever grows.
				if (width != 75)
				{
					textPane.setSize(width,2000);
					int height = (int)textPane.getPreferredSize().getHeight();
					if (height > table.getRowHeight(row))
						table.setRowHeight(row,height);
				}
				return textPane;
			}
		});
		
		// Automatic resizing is off so the widths set in showReportData hold and wide results
		// scroll horizontally.
		resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane tableScrollPane = new ResultScrollPane(resultTable);
		tableScrollPane.getViewport().setBackground(java.awt.Color.white);
		
		sqlEditor = new UndoTextPane();
		// A right click in the editor offers to evaluate only the selected statement.
		sqlEditor.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getModifiers() == e.BUTTON3_MASK)
					showEvaluateMenu((Component) e.getSource(), e.getX(),e.getY());
			}
		});
		
		JScrollPane textPanel = new JScrollPane(sqlEditor);

		JPanel evalPanel = new JPanel(new BorderLayout());
		evaluateButton = new JButton(SMDResourceBundle.getInstance().getLabel("EvaluateSQL"));
		
		evaluateButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				evaluateSql(dataSource);
			}
		});
		
		enterButton = new JButton(SMDResourceBundle.getInstance().getLabel("EnterSQL"));
		// Copies the editor text into the SqlPanel and makes it the new originalSql, so closing
		// afterwards no longer asks about changes.
		enterButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				originalSql = sqlEditor.getText();
				sqlPanel.setOrInsertText(sqlEditor.getText(), allowSave);
				sqlPanel.setSqlEditable(true);
			}
		});
		
		elapsedLabel = new JLabel("");
		elapsedLabel.setOpaque(true);
		elapsedLabel.setIcon(DialogUtils.getIcon(SMDResourceBundle.getInstance(), "timerClockIcon"));
		JButton stopButton = new JButton(SMDResourceBundle.getInstance().getLabel("SQLResultDialog.StopQuery"));

		stopButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stopQuery();
			}
		});
		
	
		JButton findButton = new JButton(SMDResourceBundle.getInstance().getCommonString("search.label")); 
		findButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogUtils.stopEditing(resultTable);
		    	SearchDialog dialog = new SearchDialog(SqlResultDialog.this, resultTable);
		    	dialog.buildLayout();
		    	dialog.setVisible(true);
			}
		});
		
		JLabel rowLabel = new LocalizedLabel("SQLResultDialog.MaxRows");
		rowLimitBox = new ComboBoxField(new DefaultComboBoxModel(new String[]
		{"1","10","100","1000","10000","All"}));
		

		// Seven grid rows, one for each control added below.
		JPanel buttonPanel = new JPanel(new GridLayout(7,1));
		buttonPanel.add(elapsedLabel);
		buttonPanel.add(rowLabel);
		buttonPanel.add(rowLimitBox);
		buttonPanel.add(enterButton);
		buttonPanel.add(stopButton);
		buttonPanel.add(evaluateButton);
		buttonPanel.add(findButton);
		
		evalPanel.add(textPanel,BorderLayout.CENTER);
		evalPanel.add(buttonPanel,BorderLayout.EAST);
				
		JPanel panel = new JPanel(new BorderLayout());
		
		statusLabel = createStatusLabel();
		panel.add(statusLabel,BorderLayout.NORTH);
		panel.add(tableScrollPane,BorderLayout.CENTER);
		
		messageArea = new JEditorPane();
		messageArea.setBackground(ReportTheme.DEFAULT_REPORT_HDR_BG);
		messageArea.setEditable(false);
		messageArea.setContentType("text/html");
		messageArea.setPreferredSize(new Dimension(panel.getWidth(),20));
				
		BasePanel resultPanel = new BasePanel();
		resultPanel.add(messageArea, BorderLayout.NORTH);
		resultPanel.add(panel);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,evalPanel,resultPanel);
		splitPane.setDividerLocation(150);
		mainPanel.add(splitPane,BorderLayout.CENTER);
		// Only onCancel does anything; onOk and onHelp are empty.
		buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener()
		{
			/***********************************************************************************
			This method is called when the close button from button bar is clicked. 
			It asks whether to keep a changed sql and closes the dialog
			************************************************************************************/
			public void onCancel()
			{
				if (queryRunning)
					stopQuery();
				
				// Yes copies the edited SQL back and hides the window, No hides it and discards
				// the edits, and Cancel or closing the prompt leaves it open.
				if (!Utils.getString(originalSql).equals(sqlEditor.getText()))
				{
					int option = DialogUtils.showConfirm(SqlResultDialog.this, 
							SMDResourceBundle.getInstance().getMessage("SQLResultDialog.confirmClose"), 
							SMDResourceBundle.getInstance().getTitle("SQLResultDialog.confirmClose"),
							JOptionPane.YES_NO_CANCEL_OPTION);
					
					if (option == JOptionPane.YES_OPTION)
					{
						sqlPanel.setOrInsertText(sqlEditor.getText(), allowSave);
						setVisible(false);
					}
					else if (option == JOptionPane.NO_OPTION)
						setVisible(false);
				}
				else
				    setVisible(false);
			}

			public void onOk()
			{
			}

			public void onHelp()
			{
			}
		}, false, "", true, 
		SMDResourceBundle.getInstance().getCommonString("close.label"));
		
		// Makes Enter in the window trigger the close button.
		getRootPane().setDefaultButton(buttonBar.getCloseButton());		

		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
	}
	
	/*****************************************************************************************
	This method will ask server to stop a running query
	******************************************************************************************/
	private void stopQuery()
	{
		// When the cancel request fails the exception is logged and the method returns, but the
		// finally block still stops the timer, re-enables evaluation and clears queryRunning.
		try
		{
			AdminServerClient.getInstance().cancelQuery();
		}
		catch (ServerException ex)
		{
			ClientLogger.logException(ex);
			return;
		}
		finally
		{
			stopTimer();
			evaluateButton.setEnabled(true);
			queryRunning = false;
		}
	}
	/*******************************************************************
	This method is used to evaluate the sql
	********************************************************************/
	public void evaluateSql(String cName)
	{
		runSql(cName,sqlEditor.getText());
	}
	/*******************************************************************
	This method is used to evaluate the sql with the selected row limit
	********************************************************************/
	public void runSql(String cName, String sql)
	{
		// The old result is cleared before validation, so a rejected statement leaves the table
		// empty.
		tableModel.setDataVector(new Vector(),	new Vector());
		this.statusLabel.setVisible(false);

        // Blank SQL skips validation and is still sent to the server.
        if (sql != null && sql.trim().length() != 0)
        {
            String msg = SMDUtils.validateSelectSQL(sql);
            if (msg != null)
            {
                DialogUtils.showError(this, msg);
                return;
            }
        }
        
		evaluateButton.setEnabled(false);
		queryRunning = true;
		
		startTimer();
		
		try
		{
			if (parameters == null)
				parameters = new HashMap<String, Object>();
			
			// "All" becomes -1 and any other choice is parsed, e.g. "100" is stored as the string
			// "100" under SMD_MAXIMUM_ROWS.
			String limit = (String)rowLimitBox.getSelectedItem();
			int limitInteger;
			
			if ("All".equalsIgnoreCase(limit))
				limitInteger = -1;
			else
				limitInteger = Integer.parseInt(limit);
			parameters.put("SMD_MAXIMUM_ROWS", ""+limitInteger);
			
			// The call returns the data directly, so this method waits here until the server
			// answers or throws.
			ReportData newData = AdminServerClient.getInstance().getReportDataFromSource(
					"ADMIN_EVALUATE_SQL", reportName,
					cName, sql, null, null, false, false, false,
					parameters, null);
			showReportData(newData);
			
			stopTimer();
			evaluateButton.setEnabled(true);
			queryRunning = false;				
		}
		catch (Exception e)
		{	
			stopTimer();
			evaluateButton.setEnabled(true);
			queryRunning = false;			
			showReportData((ReportData)null);
			DialogUtils.showError(this, e.getMessage());
			ClientLogger.logException(e);
		}
	}
	/*******************************************************************
	This method is used to start the timer
	********************************************************************/
	public void startTimer()
	{
		// The start time is taken now, while the timer itself is started later on the event thread
		// through invokeLater.
		startTime = System.currentTimeMillis();
		
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				elapsedTimer.start();
			}
		});
	}
	/*******************************************************************
	This method is used to stop timer
    ********************************************************************/
	public void stopTimer()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				elapsedTimer.stop();
			}
		});
	}
	/*******************************************************************
	This method is used to update the elapsed time
    ********************************************************************/
	public void updateTimer()
	{
		// Elapsed milliseconds are shown as seconds, e.g. 1234 ms becomes "1.234"; a negative
		// difference leaves the label unchanged.
		long currentTime = System.currentTimeMillis();
		long elapsed = currentTime-startTime;

		if (elapsed >= 0)
			elapsedLabel.setText(""+(elapsed/1000.0));
	}
	
	/**
	 * Creates the status label that offers paging through truncated results
	 * 
	 * @return the status label
	 */
	protected JLabel createStatusLabel()
	{
		JLabel statusLabel = new JLabel();
		
		statusLabel.setOpaque(true);
		statusLabel.setBackground(SMDResourceBundle.getInstance().getColor("DataSizeStatusBackground"));
		statusLabel.setForeground(SMDResourceBundle.getInstance().getColor("DataSizeStatusForeground"));
		statusLabel.setPreferredSize(new Dimension(100, 25));
		statusLabel.setVisible(false);
		
		statusLabel.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				JPopupMenu menu = new JPopupMenu();
				JMenuItem menuItem;
				
				// "Next" is offered only while rows remain after maxRange: with maxRange 999, 5000
				// total rows and a page size of 1000, it requests rows 1000 to 1999.
				if (reportData.getMaxRange() < (reportData.getTotalRows() - 1))
				{
					menuItem = new JMenuItem(MessageFormat.format(
							SMDResourceBundle.getInstance().getMenu("ReportView.ShowNextRecords"),
							String.valueOf(SMDDefaults.getInstance().getMaxRowsToClient())));
					
					menuItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							try
							{
								ReportData d = AdminServerClient.getInstance().getReportDataRange(reportData.getServerStoreId(),
										 reportData.getMaxRange() + 1,
										 reportData.getMaxRange() +
									 		SMDDefaults.getInstance().getMaxRowsToClient());
								
								showReportData(d);
							}
							catch (Exception ex)
							{
								DialogUtils.showError(SqlResultDialog.this, ex.getMessage());
							}
						}
					});
					menu.add(menuItem);
				}
				
				// "Previous" is offered only when the data does not start at row 0: with minRange
				// 1000 and a page size of 1000, it requests rows 0 to 999.
				if (reportData.getMinRange() > 0)
				{
					menuItem = new JMenuItem(MessageFormat.format(
							SMDResourceBundle.getInstance().getMenu("ReportView.ShowPreviousRecords"),
							String.valueOf(SMDDefaults.getInstance().getMaxRowsToClient())));
							
					menuItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							try
							{
								ReportData d = AdminServerClient.getInstance().getReportDataRange(reportData.getServerStoreId(),
										reportData.getMinRange() - SMDDefaults.getInstance().getMaxRowsToClient(),
										 reportData.getMinRange() - 1);
								
								showReportData(d);
							}
							catch (Exception ex)
							{
								DialogUtils.showError(SqlResultDialog.this, ex.getMessage());
							}
						}
					});
					menu.add(menuItem);
				}
									
				menuItem = new JMenuItem(
						SMDResourceBundle.getInstance().getMenu("ReportView.ShowAllRecords"));
				
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						try
						{
							// An end of -1 together with start 0 requests the whole stored result.
							ReportData d = AdminServerClient.getInstance().getReportDataRange(reportData.getServerStoreId(), 0, -1);
							showReportData(d);
						}
						catch(Exception ex)
						{
							DialogUtils.showError(SqlResultDialog.this, ex.getMessage());
						}
					}
				});
				menu.add(menuItem);
				menu.show((Component) e.getSource(), e.getX(), e.getY());	
			}
		});
		return statusLabel;
	}

}
