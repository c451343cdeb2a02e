/*
 * Shows and edits the output columns of the graphic query as a six-column table: table, column,
 * alias, output flag, sort order and group-by or aggregate. Rows arrive in bulk through
 * populateConditions or loadConditions, and one at a time through the add buttons, addCondition
 * and dropped column transferables. They are read back in model order through getConditionRows and
 * containsCondition, alongside isDistinct. The JTable shows the model through a ResultTableHelper,
 * so the delete button converts selected view rows to model rows, and every model change repaints
 * the designer's tables panel. removeInvalidRows reads availableColumns without a null check, so a
 * list should be set through setColumnSource first.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.admin.ReportConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.BooleanCellEditor;
import com.prinonex.ui.BooleanCellRenderer;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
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
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Column Selector gui panel. Displays columns added and their properties.
 * 
 */
public class QueryConditionPanel extends BasePanel implements DropTargetListener {
	private JTable queryTable;
	private DefaultTableModel tableModel;
	private TableButtonPanel tableToolbar;
	private JButton addButton;
	private JButton addExpressionButton;
	private JButton deleteButton;
	private JButton upButton;
	private JButton downButton;
	private JButton clearAllButton;
	private GraphicQueryDesigner designer;
	private List<?> availableColumns;
	private ResultTableHelper rowSorter;
	private JCheckBox distinctCheckBox;
	/**
	 * Header labels; their order fixes the column indexes 0 to 5 used throughout this class.
	 */
	private final String[] columnNames=new String[] {
			SMDResourceBundle.getInstance().getString("QueryConditionPanel.table.column"), 
			SMDResourceBundle.getInstance().getString("QueryConditionPanel.columnName.column"),
			SMDResourceBundle.getInstance().getString("QueryConditionPanel.alias.column"), 
			SMDResourceBundle.getInstance().getString("QueryConditionPanel.output.column"), 
			SMDResourceBundle.getInstance().getString("QueryConditionPanel.sortOrder.column"),
			SMDResourceBundle.getInstance().getString("QueryConditionPanel.groupBy.column") };
	private static final String[] aggregateFunctions=new String[] {
			"Group By",
			"Count",
			"Sum",
			"Avg",
			"Min",
			"Max",
	};

	public QueryConditionPanel(GraphicQueryDesigner designer){
		this.designer=designer;
		buildUi();
		// Each DropTarget attaches itself to its component, so a column can be dropped on empty
		// panel space or onto the table rows.
		new DropTarget(this, this);
		new DropTarget(queryTable, this);
	}
	
	/**
	 * Display columns and relevant properties in the table model.
	 * @param joinList {@link JoinSpec} list for columns join information.
	 * @param columnList {@link QueryDesignerData.SelectColumn} list for column details.
	 * @param distinct Whether the distinct check box is selected.
	 */
	public void populateConditions(List<JoinSpec> joinList, List<QueryDesignerData.SelectColumn> columnList,boolean distinct){
		Object[][] rowData=new Object[columnList.size()][6];
		for (int i = 0; i < rowData.length; i++) {
			QueryDesignerData.SelectColumn column=columnList.get(i);
			rowData[i][0]=column.getTable();
			rowData[i][1]=column.getColumn();
			rowData[i][2]=column.getAlias();
			rowData[i][3]=column.isSelected();
			// The sort order is stored as its SORT_ORDER lookup result, the same form addRowValues
			// stores.
			rowData[i][4]=ReportConstants.lookupPair("SORT_ORDER",column.getSortOrder());
			rowData[i][5]=column.getAggregate();
		}

		// setDataVector replaces the column identifiers as well as the rows. The editors and
		// widths below are installed after it on every call, and setColumnSource re-applies the
		// editors for columns 0 and 1.
		tableModel.setDataVector(rowData, columnNames);
		
		// The default Object editor is cast to DefaultCellEditor and set to start editing on a
		// single click, like the sort-order editor.
		if (queryTable.getDefaultEditor(Object.class)!=null) {
			((DefaultCellEditor)queryTable.getDefaultEditor(Object.class)).setClickCountToStart(1);
		}
		TableColumnModel tcm=queryTable.getColumnModel();
		// Column 3 holds the output flag as a Boolean, column 4 the sort order and column 5 the
		// aggregate.
		tcm.getColumn(3).setCellEditor(new BooleanCellEditor());
		tcm.getColumn(3).setCellRenderer(new BooleanCellRenderer());
		tcm.getColumn(4).setCellEditor(createSortOrderEditor());
		JComboBox comboBox = new JComboBox<>(aggregateFunctions);
		// A blank first item lets the aggregate be cleared, and the combo is editable so text
		// outside the six choices can be entered.
		comboBox.insertItemAt("", 0);
		comboBox.setEditable(true);
		tcm.getColumn(5).setCellEditor(new DefaultCellEditor(comboBox));
		// The output flag column is held at 50 pixels and sort order capped at 75.
		tcm.getColumn(3).setPreferredWidth(50);
		tcm.getColumn(3).setMaxWidth(50);
		tcm.getColumn(4).setMaxWidth(75);


		setColumnSource(availableColumns);
		distinctCheckBox.setSelected(distinct);

	}

	public void setColumnSource(List<?> availableColumns){
		this.availableColumns=availableColumns;
		// Both editors come from the designer; the list itself is kept for removeInvalidRows and
		// for later populateConditions calls.
		queryTable.getColumnModel().getColumn(0).setCellEditor(designer.createComboEditor(availableColumns));
		queryTable.getColumnModel().getColumn(1).setCellEditor(designer.createValueEditor(0,true));
	}

	public void stopCellEditing(){
		DialogUtils.stopEditing(queryTable);
	}

	public void setExpressionsAvailable(List<QueryExpression> expressionList){
		// The add-expression button is shown only while Utils.checkNullEmpty does not report the
		// list empty; it also starts hidden from buildUi.
		if (Utils.checkNullEmpty(expressionList)) {
			addExpressionButton.setVisible(false);
		}
		else{
			addExpressionButton.setVisible(true);
		}
	}

	public void removeInvalidRows(){
		DialogUtils.stopEditing(queryTable);
		// Walks from the last row up so a removal never shifts a row not yet visited. A row goes
		// when its table cell passes isExpressionKey and the designer lacks the named expression,
		// or when its table is not in availableColumns. An expression row whose expression still
		// exists reaches the second test too, so it stays only if its key is in that list.
		for (int i = queryTable.getRowCount()-1; i >= 0; i--) {
			String table=Utils.getString(tableModel.getValueAt(i, 0));
			String column=Utils.getString(tableModel.getValueAt(i, 1));
			if (QueryDesignerData.isExpressionKey(table) && !designer.hasExpression(column)) {
				tableModel.removeRow(i);
			}
			else if(!availableColumns.contains(table)){
				tableModel.removeRow(i);
			}
		}
	}

	private DefaultCellEditor createSortOrderEditor(){
		JComboBox comboBox=new JComboBox<>(new DefaultComboBoxModel(ReportConstants.splitValues("SORT_ORDER")));  
		DefaultCellEditor cellEditor=new DefaultCellEditor(comboBox);
		cellEditor.setClickCountToStart(1);
		return cellEditor;
	}


	private void buildUi(){
		setLayout( new BorderLayout());

		JPanel p1=new JPanel();
		addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label")); //$NON-NLS-1$
		// Adds a row with null table and column for the user to fill in.
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogUtils.stopEditing(queryTable);
				addConditionRow(null, null);
			}
		});		

		addExpressionButton = new JButton(SMDResourceBundle.getInstance().getString("GQD.addExpression.label"));
		addExpressionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogUtils.stopEditing(queryTable);
				// Starts a row on the GQD Expressions table with no column chosen yet.
				addConditionRow("GQD Expressions", null);
			}
		});		
		addExpressionButton.setVisible(false);

		deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label")); //$NON-NLS-1$
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogUtils.stopEditing(queryTable);
				int[] selected = queryTable.getSelectedRows();
				int[] modelIndex = new int[selected.length];
				for (int i = 0; i < selected.length; i++) {
					// Selected rows are view indexes; rowSorter maps each to its model row before
					// the model is read.
					modelIndex[i] = rowSorter.toModelRow(selected[i]);
					String tableName=Utils.getString(tableModel.getValueAt(modelIndex[i], 0));
					// Each row of a named table other than GQD Expressions turns off that frame's
					// select-all state; rows with an empty table skip this.
					if (!Utils.checkNullEmpty(tableName) && !Utils.checkEqualsIgnoreNull(tableName, "GQD Expressions")) {
						designer.getTablesPanel().findFrameByTable(tableName).setSelectAll(false);
					}
				}

				// Sorting, then removing from the highest index down, keeps the remaining indexes
				// valid: selected model rows 5 and 2 become [2, 5], and row 5 goes before row 2.
				Arrays.sort(modelIndex);
				List<List<?>> removedRows=new ArrayList<List<?>>();
				for (int i = modelIndex.length-1; i >= 0; i--) {
					List<Object> row=new ArrayList<Object>();
					for (int j = 0; j < tableModel.getColumnCount(); j++) {
						row.add(tableModel.getValueAt(modelIndex[i], j));
					}
					removedRows.add(row);
					tableModel.removeRow(modelIndex[i]);
				}
			}
		});

		upButton = new JButton(SMDResourceBundle.getInstance().getCommonString("up.label")); //$NON-NLS-1$
		upButton.setEnabled(false);
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				DialogUtils.stopEditing(queryTable);
				int[] rows = queryTable.getSelectedRows();
				// top is the first row that can still move; rows arrive ascending, and a selected
				// block already at the top stays put. For selected rows 0, 1 and 3, row 0 sets top
				// to 1, row 1 sets it to 2, and only row 3 moves, to 2.
				int top=0;
				for(final int row:rows) {
					if(row>top) {
						tableModel.moveRow(row, row, row-1);
					}
					else {
						top=row+1;
					}
					// New selections are queued with invokeLater so they run after this handler
					// and its move events finish; nothing is reselected when the first selected
					// row is row 0. setRowSelectionInterval replaces the selection, so the last
					// queued call decides what stays selected.
					if(rows[0]>0){
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								queryTable.setRowSelectionInterval(row-1, row-1);
							}
						});
					}
				}
			}
		});

		downButton = new JButton(SMDResourceBundle.getInstance().getCommonString("down.label")); //$NON-NLS-1$
		downButton.setEnabled(false);
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				DialogUtils.stopEditing(queryTable);
				int[] rows = queryTable.getSelectedRows();
				// bottom is the last row that can still move. Walking from the last selected row
				// up moves the lower row first, so adjacent selected rows shift together instead
				// of swapping: rows 1 and 2 of five move 2 to 3, then 1 to 2. For rows 3 and 4 of
				// five nothing moves: 4 sets bottom to 3 and 3 sets it to 2.
				int bottom=tableModel.getRowCount()-1;
				for (int i = rows.length-1; i >= 0; i--) {
					if(rows[i]<bottom) {
						tableModel.moveRow(rows[i], rows[i], rows[i]+1);
					}
					else {
						bottom=rows[i]-1;
					}
					// Checks the last selected row; a block whose last row is already at the
					// bottom keeps its selection where it is.
					if(rows[rows.length-1]<tableModel.getRowCount()-1){
						// Copied into a final local because the Runnable runs later and must
						// capture this iteration's row.
						final int row=rows[i];
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								queryTable.setRowSelectionInterval(row+1, row+1);
							}
						});
					}
				}
			}
		});
		
		clearAllButton = new JButton(SMDResourceBundle.getInstance().getCommonString("clearAll.label")); //$NON-NLS-1$
		clearAllButton.setEnabled(false);
		clearAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				DialogUtils.stopEditing(queryTable);
				// Removes every row from the last down, then clears the selection in the
				// designer's tables panel.
				for (int i = tableModel.getRowCount()-1; i >= 0; i--) {
					tableModel.removeRow(i);
				}
				designer.getTablesPanel().clearSelection();
			}
		});

		JButton[] extraButtons=new JButton[] {
				upButton,
				downButton,
				clearAllButton
		};

		tableModel=new DefaultTableModel(columnNames, 0){
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return true;
			}

		};
		rowSorter=new ResultTableHelper(tableModel);
		// The table is built on rowSorter rather than tableModel, so its row indexes are view
		// indexes.
		queryTable = new JTable(rowSorter) {
			@Override
			public String getToolTipText(MouseEvent e) {
				// The tooltip is the hovered cell's value as a string, or none when
				// Utils.checkNullEmpty reports the value empty.
				int row=rowAtPoint(e.getPoint());
				int column=columnAtPoint(e.getPoint());
				if (!Utils.checkNullEmpty(getValueAt(row,column))) {
					return Utils.getString(getValueAt(row,column));	
				}
				return null;
			}			
		};

		tableModel.addTableModelListener(new TableModelListener() {			
			@Override
			public void tableChanged(TableModelEvent e) {
				designer.getTablesPanel().repaint();		
			}
		});		

		distinctCheckBox=new JCheckBox(SMDResourceBundle.getInstance().getString("QueryConditionPanel.distinct.label"));  

		queryTable.getTableHeader().setPreferredSize(new Dimension(1000,20));
		queryTable.getTableHeader().setReorderingAllowed(false);
		queryTable.setRowHeight(22);

		// The up, down and clear-all buttons go to the toolbar as extras; like delete, they were
		// created disabled above.
		tableToolbar=new TableButtonPanel(queryTable,addButton,deleteButton,null, extraButtons); 
		queryTable.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());

		GridItem.layoutItems(p1,new GridItem[] {
				new GridItem(tableToolbar,0,0,2,7,1.0d,1.0d,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(addButton,2,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS, 0, 0),
				new GridItem(addExpressionButton,2,1,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS, 0, 0),
				new GridItem(deleteButton,2,2,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS, 0, 0),
				new GridItem(upButton,2,3,1,1,0.0d,0.0d,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS, 0, 0),
				new GridItem(downButton,2,4,1,1,0.0d,0.0d,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS, 0, 0),
				new GridItem(clearAllButton,2,5,1,1,0.0d,0.0d,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS, 0, 0),
				new GridItem(distinctCheckBox,0,8,2,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,GridItem.DEFAULT_INSETS, 0, 0)
		});
		add(p1, BorderLayout.CENTER);

	}

	private DefaultTableModel getTableModel() {
		return tableModel;
	}

	public boolean isDistinct() {
		if (distinctCheckBox.isSelected()) {
			return true;
		}
		return false; 
	}

	public List<List<Object>> getConditionRows() {
		// Snapshot of every model row in model order, each a new list of the six cell values in
		// column order; later edits to the table do not change the returned lists.
		DialogUtils.stopEditing(queryTable);
		List<List<Object>> rowList=new ArrayList<List<Object>>();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			List<Object> row=new ArrayList<Object>();
			for (int j = 0; j < tableModel.getColumnCount(); j++) {
				row.add(tableModel.getValueAt(i, j));
			}
			rowList.add(row);
		}
		return rowList;
	}

	public boolean containsCondition(String table,String column){
		DialogUtils.stopEditing(queryTable);	
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			// Matches only the table and column cells, so two rows for the same column with
			// different aliases both match.
			if (Utils.checkEqualsIgnoreNull(table, tableModel.getValueAt(i, 0)) &&
					Utils.checkEqualsIgnoreNull(column, tableModel.getValueAt(i, 1))) {
				return true;
			}
		}
		return false;
	}

	private void addConditionRow(String table,String column){
		addCondition(table, column, null);
	}
	
	public void addCondition(String table,String column,String alias){
		addRowValues(table, column, alias, null, null);
	}

	/**
	 * A new row always starts with the output flag true. A null order stays null, any other order
	 * is stored as its SORT_ORDER lookup result, and the aggregate is stored as given.
	 */
	private void addRowValues(String table, String column, String alias, String order, String aggregate){
			Vector rowData=new Vector();
			rowData.add(table);
			rowData.add(column);
			rowData.add(alias);
			rowData.add(Boolean.TRUE);

			rowData.add(order==null?null:ReportConstants.lookupPair("SORT_ORDER",order));
			rowData.add(aggregate);
			getTableModel().addRow(rowData);
	}

	/**
	 * Populate Selected column list from {@link List} of {@link String} arrays. The String arrays
	 * of form: 
	 * {"table","column","alias","order","group by"} 
	 * @param selectColumnList Rows to add; may be null.
	 * @param clear Whether existing rows are removed first.
	 */
	public void loadConditions(List<String[]> selectColumnList,boolean clear){
		if (clear) {
			for (int i = queryTable.getRowCount()-1; i >=0 ; i--) {
				getTableModel().removeRow(i);			
			}
		}
		// A null list adds nothing; each array must hold at least five entries, read as table,
		// column, alias, order and aggregate.
		for (int i = 0; selectColumnList!=null && i < selectColumnList.size() ; i++) {
			String[] resultColumn=selectColumnList.get(i);
			addRowValues(resultColumn[0], resultColumn[1], resultColumn[2], resultColumn[3], resultColumn[4]);
		}
	}

	public void drop(DropTargetDropEvent event) {
		try {
			Transferable t=event.getTransferable();
			// Only column transferables are taken; any other drag is rejected here.
			if (!t.isDataFlavorSupported(TableColumnTransferable.COLUMN_FLAVOR)) {
				event.rejectDrop();
				return;
			}
			
			TableColumnTransferable column=(TableColumnTransferable)t.getTransferData(TableColumnTransferable.COLUMN_FLAVOR);
			// The transferable names the table by alias; the frame found by that alias supplies
			// the display name stored in the row. Any exception on the way is logged and the drop
			// rejected.
			addConditionRow(designer.getTablesPanel().findFrameByAlias(column.getTableName()).getTableInfo().getDisplayName(), column.getColumnName());
			
		} catch (Exception e) {
			ClientLogger.logException(e);
			event.rejectDrop();
		} 
	}
	
	/**
	 * The drag callbacks do nothing; the flavor is checked only in drop.
	 */
	public void dragEnter(DropTargetDragEvent arg0) {}
	public void dragExit(DropTargetEvent arg0) {}
	public void dragOver(DropTargetDragEvent arg0) {}
	public void dropActionChanged(DropTargetDragEvent arg0) {}

}
