/*
 * Lists the tables of one schema and catalog, fetched through MetadataCache, and lets the user
 * hand a table name to a subclass through insertTableName by double-click, popup menu or drag.
 * Call open first: it sets the schema and catalog, loads the list and registers the drag
 * recognizer. Every row stores its TableData object, and the display, tooltip and renderer code
 * all read it back from that object. The search field and the show-description check box filter
 * and relabel the rows built from the last load. The table info actions ask the server for a row
 * count or for indexes, and store the result on the TableData so that later labels and tooltips
 * include it.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.admin.MetadataCache;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableData;
import com.prinonex.common.Utils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ResultScrollPane;
import com.prinonex.ui.SearchPanel;
import com.prinonex.ui.WizardMenuButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public abstract class DatabaseTablesPanel extends BasePanel implements DragGestureListener, DragSourceListener {
	
	/**
	 * Single header for the one-column model; every call to setDataVector reuses it.
	 */
	private static final String[] COLUMN_HEADERS = new String[] { SMDResourceBundle.getInstance().getString("GQD.Tables.column") };
	
	private JTable table;
	
	private DefaultTableModel tableModel;
	
	/**
	 * Full list from the last successful load; search filtering always starts from this list,
	 * never from the rows on screen.
	 */
	private List<TableData> tables;
	
	private String schemaName;
	
	private DragSource dragSource = null;

	private SearchPanel searchField;

	private String catalogName;

	private String qualifier;
	
	private CheckBoxField showDescCheckBox;

	private GraphicQueryDesigner connectionInfo;
	
	private Font tableFont;

	/**
	 * Set by open; when false, the row-count and index items are left out of the right-click menu.
	 */
	private boolean tableInfoVisible;

	private WizardMenuButton tableInfoPanel;
	
	private int databaseType;

	
	public DatabaseTablesPanel(GraphicQueryDesigner connectionInfo) {
		super();
		this.connectionInfo = connectionInfo;
		
		this.tableFont = GraphicQueryDesigner.getDefaultFont();
		initComponents();
	}
	
	/**
	 * Resets the search text before loading, so the new list is not filtered by a leftover term.
	 * The first call registers the drag gesture recognizer on the table.
	 */
	public void open(String schemaName, String catalogName, boolean tableInfoVisible, String qualifier, int databaseType) {
		this.searchField.reset();
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		loadTables();
		this.tableInfoVisible = tableInfoVisible;
		this.qualifier = qualifier;
		this.databaseType = databaseType;
		
		tableInfoPanel.setVisible(tableInfoVisible);
		
		// dragSource stays set after the first open, so reopening never registers a second gesture
		// recognizer on the same table.
		if (dragSource == null) {
			dragSource = DragSource.getDefaultDragSource();
			DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(table, DnDConstants.ACTION_MOVE, this);
			// clear action bit 4 from the recognizer's source actions
			dgr.setSourceActions(dgr.getSourceActions() & ~4);
		}
	}

	public void clearTable() {
		// Leaves the model with no rows but keeps the tables list, so clearing the search text
		// brings the last loaded list back.
		tableModel.setDataVector(null, COLUMN_HEADERS);
	}
	
	public void loadTables() {
		try {
			// With no designer, null is passed as the designer id. On ServerException the old list
			// and rows stay in place and the error is logged and shown.
			List<TableData> tables = MetadataCache.getInstance().getTablesForReport(this.schemaName, this.catalogName, (this.connectionInfo == null) ? null : this.connectionInfo.getDesignerId());
			this.tables = tables;
			fillTable(tables);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			DialogUtils.showError(this, e.getMessage());
		}
	}
	
	/**
	 * Each row keeps the TableData object itself in column 0, so the renderer, tooltip and actions
	 * can cast it back.
	 */
	private void fillTable(List<TableData> tables){
		Object[][] vector =  new Object[tables.size()][1];
		for (int i = 0; i < tables.size(); i++){
			vector[i][0] = tables.get(i);
		}
		
		tableModel.setDataVector(vector, COLUMN_HEADERS);
	}
	
	public void insertSelectedTable() {
		int selectedRow = table.getSelectedRow();
		if (selectedRow != -1) {
			// Reads the model directly, so the stored TableData is turned into a string by
			// Utils.getString and not by the label override below.
			insertTableName(Utils.getString(tableModel.getValueAt(selectedRow, 0)));
		}
	}
	
	public void setFontSize(int size) {
		this.tableFont = this.tableFont.deriveFont(size * 1.0f);
		
		// Row height is size + 8. For example, size 12 gives 20 and size 10 gives 18. The font is
		// derived from the current one, so its style is kept.
		this.table.setRowHeight(20 - (12 - size));
		
		repaint();
	}
	
	public abstract void insertTableName(String tableName);
	
	public List<TableData> getTables() {
		return tables;
	}

	/** Builds the tables list, the search field and the table info controls. */
	private void initComponents() {
		tableModel = new DefaultTableModel(null, COLUMN_HEADERS) {
			
			private static final long serialVersionUID = 2550531911816524398L;

			public boolean isCellEditable(int row, int column){
				return false;
			}
		};
		table = new JTable(tableModel) {
			
			private static final long serialVersionUID = 3359280722843723810L;

			// Shows whatever the cell is not showing. With descriptions on, it shows the bold
			// name, the count and the indexes. With them off, it shows the description when there
			// is one, or a VIEW label for views, and otherwise the HTML tip.
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				java.awt.Point p = e.getPoint();
				int rowIndex = table.rowAtPoint(p);
				int colIndex = table.columnAtPoint(p);
				
				if (rowIndex == -1 || colIndex == -1) {
					return null;
				}
				
				TableData value = (TableData)tableModel.getValueAt(rowIndex, colIndex);
				String rowCountInfo = " [<b>Row Count: </b>" + value.getRowCount() +"]";
				
				String table = "<HTML><b>" + value.getTableName() + "</b>";
				
				int rowCount = value.getRowCount();
				// A row count of -1 means the count was never fetched, so nothing about it is
				// shown.
				if(rowCount != -1){
					table += rowCountInfo;
				}
				
				String indexes = buildIndexHtml(value.getIndex());
				
				tip = table + indexes;
				
				tip += "</HTML>";
				if(isShowDesc()){
					return tip;
				} else {
					
					if(!Utils.checkNullEmpty(value.getDesc())){
						String desc = value.getDesc();
						
						if(rowCount != -1) {
							desc += rowCountInfo;
						}
						
						return desc + indexes;
					} else if(Utils.checkEqualsIgnoreNullAndCase(value.getType(), "VIEW")){
						return "<HTML><b>VIEW : "+value.getTableName()+"</b></HTML>";
					}
					
					return tip;
				}
			}
			
			// Supplies the label text while the model keeps the TableData. For example, ORDERS
			// with a count of 42 shows "ORDERS [Row Count: 42]".
			@Override
			public Object getValueAt(int row, int column) {
				TableData value = (TableData) super.getValueAt(row, column);
				String rowCountInfo = " [Row Count: " + value.getRowCount() +"]";
				
				String tblName = value.getTableName();
				Object tblDesc = super.getValueAt(row, column);
				int rowCount = value.getRowCount();
				
				if(rowCount != -1) {
					tblName += rowCountInfo;
					tblDesc = tblDesc + rowCountInfo;
				}
				if(isShowDesc()){
					if(!Utils.checkNullEmpty(value.getDesc())){
						if(rowCount != -1){
							return value.getDesc() + rowCountInfo;
						}
						
						return value.getDesc();
					} else {
						return tblName;
					}
				}
				
				// With descriptions off this is the TableData itself, or its string form plus the
				// count once the count is known.
				return tblDesc;
			}
		};
		table.setShowGrid(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer(){

			private static final long serialVersionUID = 6493765805101981816L;

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel c= (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				// Uses the view row as a model row, which holds because no sorter is installed.
				TableData tableData = (TableData)tableModel.getValueAt(row, 0);
				Font cellFont;
				if (Utils.checkEqualsIgnoreNullAndCase(tableData.getType(), "VIEW")) {
					c.setForeground(Color.blue);
					// Views are shown in italics of the chosen table font.
					cellFont = tableFont.deriveFont(Font.ITALIC);
				} else {
					c.setForeground(Color.black);				
					cellFont = tableFont;
				}
				
				c.setFont(cellFont);
				
				return c;
			}});
		
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent ev) {
				if (ev.getClickCount() >= 2) {
					insertSelectedTable();
				} else if (ev.getModifiers() == MouseEvent.BUTTON3_MASK) {
					JPopupMenu popup = new JPopupMenu();
					JMenuItem menuItem = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("insert.label"));
					menuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							insertSelectedTable();
						}
					});
					popup.add(menuItem);
					
					int selectedRow = table.getSelectedRow();
					if (selectedRow != -1) {
						TableData tableData = (TableData)tableModel.getValueAt(selectedRow, 0);
						// Row count and indexes are offered only when table info is enabled and
						// the selected row is not a view.
						if (tableInfoVisible) {
							if (!Utils.checkEqualsIgnoreNullAndCase(tableData.getType(), "VIEW")) {
								JMenuItem rowCountMenuItem = new JMenuItem(SMDResourceBundle.getInstance().getLabel("DatabaseTablesComponent.rowCount"));
								rowCountMenuItem.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										showRowCount();
									}
								});
								
								JMenuItem showKeysMenuItem = new JMenuItem(SMDResourceBundle.getInstance().getLabel("DatabaseTablesComponent.showIndexes"));
								showKeysMenuItem.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										showIndexes();
									}
								});
								popup.add(rowCountMenuItem);
								popup.add(showKeysMenuItem);
							}
						}
					}
					
					popup.show((Component)ev.getSource(), ev.getX(), ev.getY());
				}
							
				}
			
		});

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				int selectedRow = table.getSelectedRow();
				if(selectedRow != -1) {
					String tblName = Utils.getString(tableModel.getValueAt(selectedRow, 0));
					onSelectionChanged(tblName);
					
					// The info button is enabled only for a selected non-view row, and the VIEW
					// type is compared without regard to case.
					TableData tableData = (TableData)tableModel.getValueAt(selectedRow, 0);
					if (Utils.checkEqualsIgnoreNullAndCase(tableData.getType(), "VIEW")) {
						tableInfoPanel.setEnabled(false);
					} else {
						tableInfoPanel.setEnabled(true);
					}
					
				} else {
					tableInfoPanel.setEnabled(false);
				}	
				
			}
		
		});
		ResultScrollPane scrollPane = new ResultScrollPane(table);
		scrollPane.getViewport().setBackground(Color.WHITE);
		
		
		
		this.add(scrollPane, java.awt.BorderLayout.CENTER);
		
		searchField = new SearchPanel();
		searchField.setSearchListener(new SearchPanel.SearchListener() {

			
			public boolean find(String value) {
				textChanged(value);
				return true;
			}

			// Keeps rows whose label contains the text, ignoring case. The label is the
			// description when descriptions are on and one exists, otherwise the name. For
			// example, "ord" matches ORDERS. Empty text restores the full list.
			public void textChanged(String value){
				List<TableData> filteredTables = null;
				
				if(Utils.checkNullEmpty(value)){
					filteredTables = tables;
					
				} else {
					filteredTables = new ArrayList<TableData>();
					for(int i = 0; i < tables.size(); i++){
						TableData fTable = tables.get(i);
						String tableName = isShowDesc()?(Utils.checkNullEmpty(fTable.getDesc())?fTable.getTableName():fTable.getDesc()):(fTable.getTableName());
						if(Utils.getString(tableName).toUpperCase().indexOf(value.toUpperCase()) != -1){
							filteredTables.add(tables.get(i));
						}
					}
				}
				
				// Rebuilding the model also clears the selection, which disables the info button.
				fillTable(filteredTables);
			}
			});
		
		// GridLayout ignores the BorderLayout constraints and places children in the order they
		// are added: the search field in the first row, the check box and info button in the
		// second.
		JPanel searchPanel = new JPanel(new GridLayout(2, 1));
		searchPanel.add(searchField, BorderLayout.NORTH);
		showDescCheckBox = new CheckBoxField("DatabaseTablesComponent.showDesc");
		showDescCheckBox.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				// Repainting makes getValueAt and the tooltip re-evaluate isShowDesc, which
				// switches names and descriptions without reloading.
				table.repaint();
				onShowDescChanged();
			}});
		
		String[] values = new String[]{SMDResourceBundle.getInstance().getLabel("DatabaseTablesComponent.rowCount"), SMDResourceBundle.getInstance().getLabel("DatabaseTablesComponent.showIndexes")}; 
		tableInfoPanel = new WizardMenuButton(SMDResourceBundle.getInstance().getLabel("DatabaseTablesComponent.tableInfo"), values) {

			private static final long serialVersionUID = -4478118078924388128L;

			public void onItemSelected(String value) {
				// Picks the action by comparing the chosen text with the same localized labels
				// used to build the menu.
				if (Utils.checkEquals(value, SMDResourceBundle.getInstance().getLabel("DatabaseTablesComponent.rowCount"))) {
					showRowCount();
				} else if (Utils.checkEquals(value, SMDResourceBundle.getInstance().getLabel("DatabaseTablesComponent.showIndexes"))) {
					showIndexes();
				}
			}
			
		};
		tableInfoPanel.setEnabled(false);
		
		JPanel panel = new JPanel(new GridLayout(1, 2));
		panel.add(showDescCheckBox, BorderLayout.WEST);
		panel.add(tableInfoPanel, BorderLayout.EAST);
		searchPanel.add(panel, BorderLayout.CENTER);
		
		
		this.add(searchPanel, java.awt.BorderLayout.SOUTH);
	}
	
	public void showRowCount() {
		int selectedRow = table.getSelectedRow();
		if (selectedRow != -1) {
			String tableName = Utils.getString(tableModel.getValueAt(selectedRow, 0));
			try {
				// Only database type 2 asks quoteIdentifier to quote keywords as well.
				boolean keyWordsQuoted = (this.databaseType == 2);
				String quotedName = MetadataCache.quoteIdentifier(qualifier, tableName, false, keyWordsQuoted);
				String sql = "SELECT COUNT(*) FROM " + quotedName;
				// The count is stored on the row's TableData, so the label and tooltip show it
				// from then on.
				int rowCount = AdminServerClient.getInstance().countRows(this.schemaName, sql);
				
				((TableData)tableModel.getValueAt(selectedRow, 0)).setRowCount(rowCount);
				
				DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getString("DatabaseTablesComponent.showRowCount.msg", tableName, Utils.getString(rowCount)));
			} catch (ServerException e1) {
				ClientLogger.logException(e1);
				DialogUtils.showError(this, e1.getMessage());
			}
		}
	}
	
	/**
	 * Null gives an empty string, so a tooltip for a table whose indexes were never fetched adds
	 * nothing. An empty map gives "No Indexes". Otherwise each index becomes an item with its name
	 * and its columns joined by Utils.getCommaSeparatedString, in braces.
	 */
	private String buildIndexHtml(Map<String, List<String>> value) {
		String indexStr = "";
		if (value != null) {
			indexStr = "<BR><b>Indexes</b>";
			if (value.isEmpty()) {
				indexStr += ("<BR>No Indexes");
			} else {
				indexStr += ("<ul>");
				Object[] keys = value.keySet().toArray();
				for (int i = 0; i < keys.length; i ++) {
					List<String> cols = value.get(keys[i]);
					
					indexStr += ("<li>"+keys[i] + " { ");
					String colsStr = Utils.getCommaSeparatedString(cols); 
					
					indexStr += (colsStr + " }</li><BR>");
				}	
				indexStr += ("</ul>");
			}
		}
		
		return indexStr;
	}
	
	public void showIndexes() {
		int selectedRow = table.getSelectedRow();
		if (selectedRow != -1) {
			String tableName = Utils.getString(tableModel.getValueAt(selectedRow, 0));
			try {
				TableData value = (TableData)tableModel.getValueAt(selectedRow, 0);
				
				Map<String, List<String>> index = AdminServerClient.getInstance().getTableIndexes(tableName, this.schemaName);
				
				// Storing the map on the TableData makes the tooltip show the indexes from now on.
				value.setIndex(index);
				
				String indexHtml = buildIndexHtml(index);
				
				DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getString("DatabaseTablesComponent.showIndexes.msg", tableName, Utils.getString(indexHtml)));
			} catch (ServerException e1) {
				ClientLogger.logException(e1);
				DialogUtils.showError(this, e1.getMessage());
			}
		}
	}
	
	/**
	 * Fills the selected row's TableData with primary keys from slot 0 and foreign keys from slot
	 * 1 of the metadata result. Nothing is shown to the user.
	 */
	public void loadKeys(){
		int selectedRow = table.getSelectedRow();
		if (selectedRow != -1) {
			String tableName = Utils.getString(tableModel.getValueAt(selectedRow, 0));
			try {
				TableData value = (TableData)tableModel.getValueAt(selectedRow, 0);
				Object[] temp = AdminServerClient.getInstance().getTableMetadata(tableName, this.schemaName);
				List primaryKeys = (List) temp[0];
				Map foreignKeys = (Map) temp[1];
				value.setPrimaryKeys(primaryKeys);
				value.setForeignKeys(foreignKeys);
			} catch (ServerException e1) {
				ClientLogger.logException(e1);
				DialogUtils.showError(this, e1.getMessage());
			}	
		}
	}

	/**
	 * Empty hook that subclasses override. It is called with the selected row's string whenever
	 * the selection lands on a row.
	 */
	public void onSelectionChanged(String tableName){}
	
	public void onShowDescChanged(){}
	
	public boolean isShowDesc() {
		return showDescCheckBox.isSelected();
	}
	
	public void setShowDesc(boolean showDesc) {
		showDescCheckBox.setSelected(showDesc);
	}
	
  /**
   * Uses the row under the drag origin, not the current selection, and starts no drag when the
   * origin is outside every row.
   */
  public void dragGestureRecognized(DragGestureEvent dge) {
	Point ptDragOrigin = dge.getDragOrigin();
	int row = table.rowAtPoint(ptDragOrigin);
	if (row == -1) {
		return;
	}
	String selectedName = Utils.getString(tableModel.getValueAt(row, 0));
	TableInfoTransferable transferable = new TableInfoTransferable(selectedName);
    dragSource.startDrag(dge, null, transferable, this);
  }

  public void dragDropEnd(DragSourceDropEvent dsde) {
  }

  public void dragEnter(DragSourceDragEvent dsde) {
  }

  public void dragOver(DragSourceDragEvent dsde) {
  }

  public void dropActionChanged(DragSourceDragEvent dsde) {
  }

  public void dragExit(DragSourceEvent dse) {
  }
  
  /**
   * Carries only a table name. getTransferData returns the transferable itself, so drop targets
   * read getTableName after checking TABLE_FLAVOR.
   */
  public static class TableInfoTransferable implements Transferable, Serializable {
	  
	private static final long serialVersionUID = 2528155222225939749L;

	public static final DataFlavor TABLE_FLAVOR = new DataFlavor(QueryTablesPanel.class, "Table Information");
	
    private static final DataFlavor[] FLAVORS = { TABLE_FLAVOR };
	  
	private String tableName;
	
	public TableInfoTransferable(String tableName) {
		this.tableName = tableName;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(TABLE_FLAVOR);
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (flavor.equals(TABLE_FLAVOR)) {
			return this;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
		// Returns a copy so callers cannot change the shared flavor array.
		return ((FLAVORS == null) ? null : FLAVORS.clone());
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
  }

}
