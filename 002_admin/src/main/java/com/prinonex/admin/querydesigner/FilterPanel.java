/*
 * Presents an editable Swing table of query filter conditions and a top-N row-limit chooser for
 * the graphic query designer. Rows arrive in bulk through populateFilters, which also reinstalls
 * the column editors, or one at a time from the Add buttons and from table columns dropped as
 * TableColumnTransferable data. The designer supplies the table-name, column and parameter-name
 * editors, and removeInvalidRows consults it together with allowedNames, the list set by
 * setColumnChoices, to prune rows. Callers read the result back through getFilterRows and getTopN.
 * initComponents must run before populateFilters, because populateFilters writes into tableModel
 * and filterTable.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.BooleanCellRenderer;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * <B>Description:</B>
 * The panel used for defining the filters. 
 *  
 * 
 */
public class FilterPanel extends JPanel implements DropTargetListener 
{
	private static final long serialVersionUID = 5069054929071512931L;
	private JTable filterTable;
	private DefaultTableModel tableModel;
	private TableButtonPanel buttonBar;
	private JButton addButton;
	private JButton addExpressionButton;
	private JButton deleteButton;
	private ComboBoxField topNCombo;
	/**
	 * Table names offered by the column 0 editor, and the list that removeInvalidRows checks rows
	 * against. The constructor sets it to an empty list through populateFilters, so until
	 * setColumnChoices supplies real names every row counts as not allowed.
	 */
	private List<?> allowedNames;
	private GraphicQueryDesigner designer;
    /**
     * Choices for the Operator column's combo editor. Only the editor limits the choice, so rows
     * loaded by populateFilters keep whatever operator string they carry.
     */
    private static final String [] operators = new String[]{
    		"=", "!=" , "<", "<=", ">", ">=", "<>", "LIKE", 
    		"NOT LIKE", "IN", "IS NOT NULL", "IS NULL"};
    /**
     * Preset entries of the editable top-N combo. "All" is the entry selected when no value is
     * given.
     */
    private static final String [] topNValues = new String[]{
    	"All", "1", "2", "3", "4", "5", "10", "15", "20", "25", 
    	"30", "40", "50", "100", "<<MASTER_KEY>>"};
	
    /**
     * Localized headers whose order fixes the column indexes used everywhere in this class: 0
     * table, 1 column, 2 operator, 3 value, 4 ignore case, 5 join type. They are resolved once,
     * when the class loads.
     */
    private static final String [] columnHeaders = new String[]{
        SMDResourceBundle.getInstance().getString("FilterPanel.TableName.column"),
		SMDResourceBundle.getInstance().getString("FilterPanel.ColumnName.column"),
		SMDResourceBundle.getInstance().getString("FilterPanel.Operator.column"),
		SMDResourceBundle.getInstance().getString("FilterPanel.Value.column"),
        SMDResourceBundle.getInstance().getString("FilterPanel.IgnoreCase.column"),
        SMDResourceBundle.getInstance().getString("FilterPanel.JoinType.column")
    };
	
	/**
	 * Builds the widgets, then populates an empty row set with "All" so the column editors exist
	 * before first use. Both the panel and its table get this panel as drop listener, so a column
	 * dropped on either area becomes a filter row.
	 */
	public FilterPanel(GraphicQueryDesigner designer, int viewIndex)
	{
		this.designer = designer;
		initComponents();
		populateFilters(Collections.emptyList(), Collections.emptyList(), "All");
		new DropTarget(this, this);//drop filters to the panel
		new DropTarget(filterTable, this);//drop filters to the table part of the panel
	}
	/**
	 * Populate the rows
	 * @param topN 
	 */
	public void populateFilters(List<JoinSpec> tables, List<QueryDesignerData.FilterCondition> filters, String topN) 
	{
		//set the rows
		
		Object [][] filterData = new Object[filters.size()][columnHeaders.length];
		// Copies each FilterCondition into one row in header order. The value cell takes getValue2
		// and the join-type cell takes the connector.
		for(int i = 0; i<filterData.length; i++)
		{
			QueryDesignerData.FilterCondition filterRow = filters.get(i);
			filterData[i][0] = filterRow.getTable();
			filterData[i][1] = filterRow.getColumn();
			filterData[i][2] = filterRow.getOperator();
			filterData[i][3] = filterRow.getValue2();
			filterData[i][4] = filterRow.isIgnoreCase();
			filterData[i][5] = filterRow.getConnector();
		}
		// setDataVector replaces rows and columns alike, so the JTable rebuilds its column model
		// and loses per-column editors and widths. That is why every editor below is reinstalled
		// on each call rather than once in initComponents.
		tableModel.setDataVector(filterData, columnHeaders);
		//set up the Operator field
		TableColumnModel columnModel = filterTable.getColumnModel();
		JComboBox operatorCombo = new JComboBox(new DefaultComboBoxModel(operators));
		columnModel.getColumn(2).setCellEditor(new DefaultCellEditor(operatorCombo));
		columnModel.getColumn(2).setPreferredWidth(75);
		columnModel.getColumn(3).setPreferredWidth(165);
		// An editable combo listing the designer's parameter names, so a value cell can hold
		// either a typed literal or a chosen parameter. One click starts editing.
		JComboBox valueCombo = new JComboBox(designer.getParameterNames());
		valueCombo.setEditable(true);
		//set up the value column
		DefaultCellEditor comboEditor2 = new DefaultCellEditor(valueCombo);
		comboEditor2.setClickCountToStart(1);
		columnModel.getColumn(3).setCellEditor(comboEditor2);
        
        // The checkbox edits the ignore-case flag, and BooleanCellRenderer draws it, so the cell
        // shows a box instead of the text true or false.
        JCheckBox ignoreCaseCombo = new JCheckBox();
        ignoreCaseCombo.setHorizontalAlignment(SwingConstants.CENTER);
        columnModel.getColumn(4).setCellEditor(new DefaultCellEditor(ignoreCaseCombo));
        columnModel.getColumn(4).setCellRenderer(new BooleanCellRenderer());
        columnModel.getColumn(4).setMaxWidth(75);
        
        JComboBox connectCombo = new JComboBox(new DefaultComboBoxModel(new String[]{"AND", "OR"}));
        columnModel.getColumn(5).setCellEditor(new DefaultCellEditor(connectCombo));
        columnModel.getColumn(5).setMaxWidth(75);
		
		// Makes plain text cells start editing on one click as well. The cast assumes the table's
		// default Object editor is a DefaultCellEditor.
		if(filterTable.getDefaultEditor(Object.class)!=null)
		{ 
			((DefaultCellEditor)filterTable.getDefaultEditor(Object.class)).setClickCountToStart(1);
		}
		//update the columns
		setColumnChoices(tables);
		// A null or empty topN falls back to "All", the first preset.
		if(Utils.checkNullEmpty(topN))
		{
		    topNCombo.setSelectedItem("All");
		}
		else
		{
		    topNCombo.setSelectedItem(topN);
		}
	}
	/**
	 * This is used to set the column editor 
	 * @param names list of table names
	 */
	public void setColumnChoices(List<?> names) 
	{
		// Stored for removeInvalidRows and also used to build the column 0 combo editor. Column 1
		// gets the designer's createValueEditor(0, true) editor.
		allowedNames = names;
		filterTable.getColumnModel().getColumn(0).setCellEditor(designer.createComboEditor(allowedNames));

        filterTable.getColumnModel().getColumn(1).setCellEditor(designer.createValueEditor(0, true));
	}
	/**
	 * Remove the rows from the table whose table name is no longer allowed
	 * or whose expression no longer exists in the designer.
	 */
	public void removeInvalidRows(){
		// Commits any open edit first, so the checks read the typed value.
		DialogUtils.stopEditing(filterTable);
		// Walks from the last row down, so removeRow never shifts a row that is still to be
		// checked. With rows 0 to 3, removing row 2 leaves rows 0 and 1 where they were.
		for(int i = filterTable.getRowCount()-1; i >=0; i--){
			String tableName = Utils.getString(tableModel.getValueAt(i, 0));
			String columnName = Utils.getString(tableModel.getValueAt(i, 1));
			// A row whose table cell is an expression key is dropped once the designer no longer
			// has the expression named in column 1. Every remaining row, expression rows included,
			// is dropped when its table name is not in allowedNames.
			if(QueryDesignerData.isExpressionKey(tableName) && !designer.hasExpression(columnName)){
				tableModel.removeRow(i);
			}
			else if(!allowedNames.contains(tableName)){
				tableModel.removeRow(i);
			}
		}
	}
	/**
	 * Stop editing, so that pending changes are committed to the table model.
	 */
	public void stopEditing(){
		DialogUtils.stopEditing(filterTable);
	}
	/**
	 * Show the add expression button only when expressions exist.
	 */
	public void updateExpressionButton(List<QueryExpression> usages)
	{
		// Both a null list and an empty list hide the button. One or more usages show it.
		if(Utils.checkNullEmpty(usages))
		{
			addExpressionButton.setVisible(false);
		}
		else
		{
			addExpressionButton.setVisible(true);
		}
	}

	/**
	 * Initialize the UI Components.
	 */
	public void initComponents() 
	{
		//layout manager
		setLayout(new BorderLayout());
		
		// Holds the table's button bar, the buttons and the top-N row in one grid layout, which
		// fills the panel's centre.
		JPanel controls = new JPanel();
		
		//buttons
		addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
		addButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Adds a blank row with null table and column, for the user to fill in.
				addFilterRow(null, null);
			}
		});
		addExpressionButton = new JButton(SMDResourceBundle.getInstance().getString("GQD.addExpression.label"));
		addExpressionButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				//add the filter row
				DialogUtils.stopEditing(filterTable);
				// The open edit is committed before the row is added. The new row's table cell is
				// prefilled with "GQD Expressions" and its column cell is left empty.
				addFilterRow("GQD Expressions", null);
	    	}
		});
		// Stays hidden until updateExpressionButton receives at least one expression usage.
		addExpressionButton.setVisible(false);
		deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				//get the rows
				int[] rows = filterTable.getSelectedRows();
				//delete in reverse order
				for(int i = rows.length-1; i >= 0; i--)
				{
					// getSelectedRows returns ascending indexes, so removal runs from the highest
					// index down. For a selection {1, 3}, row 3 goes first and row 1 is still at
					// index 1. Removing row 1 first would shift the old row 3 to index 2.
					tableModel.removeRow(rows[i]);
				}
			}
		});
		//set up the filter table
		tableModel = new DefaultTableModel();
		filterTable = new JTable(tableModel);
		filterTable.setRowHeight(22);
		filterTable.getTableHeader().setPreferredSize(new Dimension(1000,20));
		//set up the button bar
		buttonBar = new TableButtonPanel(filterTable, addButton, deleteButton, null);
		//set up the other stuff
		LocalizedLabel topNLabel = new LocalizedLabel("FilterPanel.TopN");
		// Editable, so any count can be typed in addition to the presets. getTopN returns that
		// typed text.
		topNCombo = new ComboBoxField(new DefaultComboBoxModel(topNValues));
		topNCombo.setEditable(true);
		topNCombo.setSelectedItem("All");
		//set up the filter renderer for the filter table
		filterTable.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());
		
		GridItem.layout(controls, 
		        new GridItem[]{
	            new GridItem(buttonBar, 0,0, 4, 4, 1.0,0.6, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.STANDARD_INSETS, 0, 0), 
	            new GridItem(addButton, 4,0, 0, 1, 0.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
	            new GridItem(addExpressionButton, 4, 1, 1, 1, 0.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
	            new GridItem(deleteButton, 4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BOTTOM_BUTTON_INSETS, 0, 0),
	            new GridItem(topNLabel, 0, 4, 2, 1, 0.0,0.0, 
			                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, GridItem.STANDARD_INSETS, 0, 0), 
		        new GridItem(topNCombo, 2,4, 2, 1, 1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.STANDARD_INSETS, 0, 0)
			});
		add(controls, BorderLayout.CENTER);
	}
	
	/**
	 * Return the filter rows as a list of lists.
	 * @return
	 */
	public List<List<Object>> getFilterRows()
	{
		// Commits the open edit so the returned rows include it. Each row is a new list of the six
		// cell values in header order. A freshly added row gives [table, column, "=", null, false,
		// "AND"].
		DialogUtils.stopEditing(filterTable);
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for(int i = 0; i < tableModel.getRowCount(); i++)
		{
			List<Object> row = new ArrayList<Object>();
			for(int j = 0; j < tableModel.getColumnCount(); j++)
			{
				row.add(tableModel.getValueAt(i, j));				
			}
			rows.add(row);
		}
		return rows;
	}
	/**
	 * Return the top N.
	 * @return
	 */
	public String getTopN()
	{
		// Returns the combo's current content, which may be typed text rather than a preset.
		return topNCombo.getCurrentValue();
	}
	/**
	 * Add a new filter row with default values.
	 * @param table
	 * @param column
	 */
	public void addFilterRow(String table, String column)
	{
		// DefaultTableModel.addRow takes a Vector. The six values follow header order: operator
		// "=", no value, ignore case off, connector "AND".
		Vector<Object> row = new Vector<Object>();
		//table
		row.add(table);
		//column
		row.add(column);
		//operator, value
		row.add("=");
		row.add(null);
		//ignore case
		row.add(false);
        //connector
		row.add("AND");
		tableModel.addRow(row);
	}
	/**
	 * When a column from the table panel is dropped.
	 */
	@Override
	public void drop(DropTargetDropEvent dte)
	{
        try 
        {
        	// Only TableColumnTransferable data is accepted. The alias it carries is resolved to
        	// its frame, so the row shows the table's display name rather than the alias. Any
        	// exception while reading or resolving the data is logged and the drop is rejected.
        	Transferable transferable = dte.getTransferable();
        	if (transferable.isDataFlavorSupported(TableColumnTransferable.COLUMN_FLAVOR)) 
        	{
        		//get the transferable
        		TableColumnTransferable data = (TableColumnTransferable)transferable.getTransferData(TableColumnTransferable.COLUMN_FLAVOR);
        		//get the table frame
        		QueryTableFrame tableFrame = designer.getTablesPanel().findFrameByAlias(data.getTableName());
        		//add the filter row
        		addFilterRow(tableFrame.getTableInfo().getDisplayName(), data.getColumnName());        		
        	}		      
        	else 
        	{
        		dte.rejectDrop();
        	}

        } 
        catch (Exception e){
        	ClientLogger.logException(e);
        	dte.rejectDrop();
        }		
	}
	/**
	 * When a column from the table panel enters a drag operation.
	 */
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {}
	
	/**
	 * The drag callbacks give no feedback. Whether a drop is accepted is decided only in drop.
	 */
	@Override
	public void dragExit(DropTargetEvent dte) {}
	
	@Override
	public void dragOver(DropTargetDragEvent dtde) {}
	
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {}
}
