/*
 * Shows one database table of the graphic query designer as an internal frame that lists its
 * columns, loaded from MetadataCache when the frame is built. Each frame gets its own alias, and
 * drag and drop carries that alias. Dragging a row exports the alias and the column name, and
 * dropping it on a row of another frame asks the QueryCanvas controller for an inner join between
 * the two columns. Row colours come from state held elsewhere, namely joins in the join panel and
 * conditions in the selected-columns panel. The tree panel's editing flag switches between
 * descriptions and column names. Closing the frame removes it from the controller.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.admin.MetadataCache;
import com.prinonex.common.ColumnData;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.SearchDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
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
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * <B>Description:</B>
 * An internal frame used to visualize the columns of the query for the
 * Graphic Query Designer. This is the individual table contained 
 * in the <code>QueryCanvas</code>.
 * 
 */
public class QueryTableFrame extends JInternalFrame {

	/**
	 * Shared by every frame, so aliases run T0, T1, T2 and so on in creation order, and a closed
	 * frame's alias is not handed out again.
	 */
	private static int counter = 0;
	private String alias = "T" + (counter++);

	/**
	 * The table's spec. Its selected flag follows the select-all box.
	 */
	private JoinSpec tableInfo;
	/**
	 * Column metadata in row order: row i of columnTable holds columns.get(i), so row indexes from
	 * the table index this list directly. The list is empty if loading failed.
	 */
	private List<ColumnData> columns;
	private ColumnTable columnTable;
	private GraphicQueryDesigner designer;
	private QueryCanvas controller;
	private Font font;
	private CheckBoxField selectAllBox;
	/**
	 * Initial state of the select-all box. It is copied from the spec before initComponents builds
	 * the box.
	 */
	private boolean selectedByDefault;
	
	
	/**
	 * The column list. It acts as a drag source for its own rows and as a drop target for rows
	 * dragged from other frames.
	 */
	private class ColumnTable extends JTable implements DragGestureListener, DropTargetListener, DragSourceListener{
		private DragSource dragSource = null;
		public ColumnTable(DefaultTableModel model){
			super(model);
			initDragAndDrop();
		}
		public void initDragAndDrop(){
			dragSource = DragSource.getDefaultDragSource();
			DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(this, 
					DnDConstants.ACTION_MOVE, this);
			dgr.setSourceActions(dgr.getSourceActions() & (~4));
			// Constructing the DropTarget attaches it to this table, with this table as its
			// listener.
			DropTarget dropTarget = new DropTarget(this, this);//handle drop with this
		}
		


		/**
		 * Over a row, builds an HTML tip from the shown name, the database type and the size. The
		 * shown name is the description in description mode when it is non-empty. The tip adds
		 * lines for a primary key, for a foreign key (the first two entries of its array) and for
		 * a text table (the first entry). Away from any row, the generic select-column hint is
		 * returned.
		 */
		public String getToolTipText(MouseEvent e){
			String defaultToolTip = SMDResourceBundle.getInstance().getString("GQD.SelectColumn.tooltip");
			java.awt.Point p = e.getPoint();
			int rowIndex = columnTable.rowAtPoint(p);


			if (rowIndex != -1 )
			{
				String toolTip = null;
				Object value = columnTable.getModel().getValueAt(rowIndex, 0);
				ColumnData colData = (ColumnData)value;
				String displayString = isDescriptionMode() ? 
						(!Utils.checkNullEmpty(colData.getDesc()) ? colData.getDesc() : colData.getColumnName()) : colData.getColumnName();
				toolTip = "<HTML>" + displayString + "," + colData.getDatabaseDataTypeName() + "(" + colData.getSize() + ")";
				if(colData.isPrimaryKey()){
					toolTip+="<BR>PRIMARY KEY";
				}
				if(colData.getForeignKey()!=null){
					String [] fkData = colData.getForeignKey();
					toolTip += ("<BR>FOREIGN KEY-->"+fkData[0]+"-->"+fkData[1]);
				}
				if(colData.getTextTable()!=null){
					String [] tt = colData.getTextTable();
					toolTip+=("<BR>Text Table-->"+tt[0]);
				}
				toolTip+="<HTML>";
				return toolTip;
			}
			return defaultToolTip;
		}		
		/**
		 * Returning null leaves the table without a header, so the frame title is the only label.
		 */
		public JTableHeader createDefaultTableHeader()
		{
			//don't show the header
			return null;
		}
		/**
		 * In description mode a cell yields the description string, or the column name when the
		 * description is empty. Otherwise it yields the stored ColumnData itself. The renderer
		 * reads the model directly, so it still gets the ColumnData.
		 */
		public Object getValueAt(int row, int column)
		{
			if(isDescriptionMode())
			{
				ColumnData column1 = (ColumnData)super.getValueAt(row, column);
				if (!Utils.checkNullEmpty(column1.getDesc()))
					return column1.getDesc();
				else
					return column1.getColumnName();
			}
			else
				return super.getValueAt(row, column);

		}
		
		/**
		 * Exports this frame's alias and the column text of the row under the drag origin. A drag
		 * that starts below the last row starts nothing.
		 */
		public void dragGestureRecognized(DragGestureEvent event){
			 QueryTableFrame currentTable = QueryTableFrame.this;
			TableColumnTransferable transferable = new TableColumnTransferable();
			 transferable.setTableName(currentTable.getAlias());//set alias
			 int selectedRow = this.rowAtPoint(event.getDragOrigin());
			 if(selectedRow==-1){
				return;//do not continue
			 }
			Object columnName = columns.get(selectedRow);
			transferable.setColumnName(Utils.getString(columnName));//set column name
			if(transferable!=null){
				dragSource.startDrag(event, null, transferable, this);
			}			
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
		 * Accepts only column payloads that land on a row. Payloads carrying this frame's own
		 * alias are refused, so a table is not joined to itself. The source frame is found by
		 * alias, and the join request names the dragged column first and the target row's column
		 * second, always as an INNER JOIN. Read and flavor failures are logged and rejected.
		 */
		public void drop(DropTargetDropEvent dte) {
		    try 
		    {
		    	Transferable transferable = dte.getTransferable();
		      if (transferable.isDataFlavorSupported(TableColumnTransferable.COLUMN_FLAVOR)) 
		      {
		    	  java.awt.Point p = dte.getLocation();
		    	  int rowIndex = columnTable.rowAtPoint(p);
		    	  if(rowIndex==-1){
		    		  dte.rejectDrop();
		    		  return;//do not continue
		    	  }
		    	  //get the transferable
		    	  TableColumnTransferable data = (TableColumnTransferable)transferable.getTransferData(TableColumnTransferable.COLUMN_FLAVOR);
		    	  if(data.getTableName().equals(getAlias())){
		    		  dte.rejectDrop();
		    		  return;//do not continue
		    	  }
		    	  QueryTableFrame from = controller.findFrameByAlias(data.getTableName());
		    	  controller.addJoin( from, data.getColumnName(), QueryTableFrame.this,
		    			  columns.get(rowIndex).toString(), "INNER JOIN");
		      }		      
		      else 
		      {
		    	  dte.rejectDrop();
		      }

		    } 
		    catch (IOException e) {
		    	ClientLogger.logException(e);
		    	dte.rejectDrop();
		    }
		    catch (UnsupportedFlavorException e) {		    	
		    	ClientLogger.logException(e);
		        dte.rejectDrop();
		    }	
		}
		public void dragEnter(DropTargetDragEvent e) {
		}
		public void dragExit(DropTargetEvent e) {
		}
		public void dragOver(DropTargetDragEvent e) {
		}
		public void dropActionChanged(DropTargetDragEvent e) {
		}
	}


	/**
	 * The title and tooltip use the spec's label while the tree panel is editing, and its default
	 * label otherwise. The flags passed to the superclass make the frame resizable and closable
	 * but neither maximizable nor iconifiable.
	 */
	public QueryTableFrame(
			GraphicQueryDesigner designer, 
			QueryCanvas controller,
			JoinSpec table){

		super(designer.getTreePanel().isEditing() ? table.getLabel() : table.getDefaultLabel(),true, true, false, false);
		this.designer = designer;
		this.controller = controller;
		tableInfo = table;
		// Must precede initComponents, which seeds the select-all box from this value.
		selectedByDefault = table.isSelected();
		initComponents();
		javax.swing.ToolTipManager toolTipManager  = javax.swing.ToolTipManager.sharedInstance();
		toolTipManager.registerComponent(this);
		setToolTipText(designer.getTreePanel().isEditing() ? table.getLabel() : table.getDefaultLabel());
		// Specs whose filter is "VIEW" get a blue border. All others get a black one.
		if(Utils.checkEqualsIgnoreNull(table.getFilter(), "VIEW")){
		    //set the border
			setBorder(BorderFactory.createLineBorder(Color.blue, 2));
		}
		else{
			setBorder(BorderFactory.createLineBorder(Color.black, 2));
		}
		


		//set the default font
		font = GraphicQueryDesigner.getDefaultFont();
		// setZoom derives its font from the font assigned just above, so that assignment must come
		// first. The frame size then comes from the designer's two-entry width and height array.
		setZoom(designer.getFontSize());
		int [] columnDimensions = designer.getColumnWidths();
		setSize(columnDimensions[0],columnDimensions[1]);
		setVisible(true);



	}
	/**
	 * Uses the first column whose name matches columnName, ignoring case. It maps that row's cell
	 * rectangle into the frame's own coordinates and returns a point on the left edge (x 0) and
	 * one on the right edge (x frame width), both at the row's vertical middle.
	 */
	public Point[] getColumnPoints(String columnName){
		int index = 0;
		for(int i = 0; i<columns.size(); i++){
			if(Utils.checkEqualsIgnoreNullAndCase(columns.get(i), columnName)){
				index = i;
				break;
			}
		}
		if(index == -1){
			return null;
		}
		//get the row rectangle (in terms of the table)
		Rectangle cellRectangle = columnTable.getCellRect(index, 0, false);
		//convert this rectangle to bounds in terms of the JInternalFrame
		Rectangle convertedRectangle = SwingUtilities.convertRectangle(columnTable, cellRectangle, this);
		Rectangle tableBounds = this.getBounds();
		


		//keep the vertical middle of the row within the frame bounds
		int adjustedHeight;
		// The vertical middle is clamped to the range 0 to frame height. A row at y 40 with height
		// 16 gives 48. If the frame is only 30 tall, the value becomes 30.
		adjustedHeight = (int)Math.min(Math.max(0, (int)(convertedRectangle.getY()+convertedRectangle.getHeight()/2)), tableBounds.getHeight());
		Point leftPoint = new Point(0, adjustedHeight);
		Point rightPoint = new Point((int)tableBounds.getWidth(), adjustedHeight);
		Point [] points = new Point[]{leftPoint, rightPoint};
		
		

		return points;
		
	}


	/**
	 * Acts only when a row is selected and its column has a foreign key. The controller receives
	 * this table's display name and the column metadata.
	 */
	public void openForeignKey(){
		ColumnData colData = getSelectedColumnData();
		if(colData!=null && colData.getForeignKey()!=null){
			controller.addForeignKeyJoin(tableInfo.getDisplayName(), colData);
		}
	}
	/**
	 * Like openForeignKey, but for a column with a text table, and the controller is asked for a
	 * left outer join.
	 */
	public void openTextTable(){
		ColumnData colData = getSelectedColumnData();
		if(colData!=null && colData.getTextTable()!=null){
			controller.addLeftOuterJoin( tableInfo.getDisplayName(), colData);
		}		
	}
	/**
	 * Initialize the ui components.
	 */
	private void initComponents(){

		// Starts empty, so a ServerException shows the error and leaves a frame with no rows.
		columns = new ArrayList<ColumnData> ();
    	try{
        	//get the columns
    		columns = MetadataCache.getInstance().getColumnsForReport(
                    designer.getDatabaseName(), tableInfo.getName(),
                    designer.getDesignerId());
            
            
        }
        catch(ServerException ex){
        	DialogUtils.showError(this, ex.getMessage());
        }

        // A one-column array of ColumnData, so the model stores the metadata objects. getValueAt,
        // the renderer and getSelectedColumnData cast them back.
        ColumnData[][] tableData = new ColumnData[columns.size()][1];
        for(int j=0; j<columns.size(); j++){
        	ColumnData value = columns.get(j);
    		tableData[j][0] = value;
        }

        
          DefaultTableModel tableModel = new DefaultTableModel()
                {
                    // Every cell is read-only. Rows are only selected and dragged.
                    public boolean isCellEditable(int row, int column)
                    {
                        return false;
                    }
                };
                
          this.columnTable = new ColumnTable(tableModel);
                
          tableModel.setDataVector(tableData, new String[]{"Column"});
          columnTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          columnTable.addMouseListener(new MouseAdapter(){
        	  @Override
        	public void mouseClicked(MouseEvent e) {
        		// A double click adds the selected column. The popup opens only when the modifiers
        		// equal exactly BUTTON3_MASK. It offers Add, then foreign-key and text-table items
        		// when the selected column has them, then Search.
        		if(e.getClickCount() == 2)
        		{
        			controller.addSelectedColumn(false);
        		}
        		else if(e.getModifiers() == InputEvent.BUTTON3_MASK)
        		{
        			//run popup
        			JPopupMenu popup = new JPopupMenu();
        			JMenuItem addItem = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("add.label"));
        			addItem.addActionListener(new ActionListener(){
        				public void actionPerformed(ActionEvent e){
        					controller.addSelectedColumn(false);
        				}
        			});
        			popup.add(addItem);
        			ColumnData colData = getSelectedColumnData();
        			if(colData!=null && colData.getForeignKey()!=null){
        				popup.addSeparator();
        				JMenuItem foreignKeyItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("GQD.foreignKey"));
        				foreignKeyItem.addActionListener(new ActionListener(){
        					public void actionPerformed(ActionEvent e){
        						openForeignKey();
        						
        					}
        				});
        				popup.add(foreignKeyItem);
        			}
        			if(colData!=null && colData.getTextTable()!=null){
        				JMenuItem textTableItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("GQD.textTable"));
        				textTableItem.addActionListener(new ActionListener(){
        					public void actionPerformed(ActionEvent e){
        						openTextTable();
        						
        					}
        				});
        				popup.add(textTableItem);
        			}
					popup.addSeparator();
                    final JMenuItem search = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("search.label"));
                    search.addActionListener(new ActionListener(){
                    	public void actionPerformed(ActionEvent e)
                    	{
                            //look for values in this table and search all
                            DialogUtils.stopEditing(columnTable);
                            // The search dialog works over this column table with search-all
                            // enabled. init runs before the dialog is shown.
                            SearchDialog dialog = new SearchDialog(QueryTableFrame.this, columnTable);
                            dialog.setSearchAll(true);
                            dialog.init();
                            dialog.setVisible(true);                            							
                    	}
                    } );
                    popup.add(search);
        			popup.show((Component)e.getSource(), e.getX(), e.getY());        			
        		}        			       		
        	}
          });
          
        
        // Background is green when the join panel has a join on this table and column, whether or
        // not the row is selected. An unselected row is pale blue when the selected-columns panel
        // has it and white otherwise. A selected row without a join keeps the selection colour.
        // Foreground is dark red for a primary key, purple for a primary key that is also a
        // foreign key, and orange for a foreign key, all in bold. Any other row is black in the
        // frame's zoom font.
        columnTable.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer(){
            private Color primaryKeyColor = new Color(136,0,0);
            private Color foreignKeyColor = new Color(255,128,0);
            private Color primaryForeignKeyColor = new Color(136,0,136);
            private Color selectedColor = new Color(0,160,0);
            private Color defaultSelectedColor = new Color(204,204,255);
        	public Component getTableCellRendererComponent(
            		JTable table,
            		Object value,
            		boolean isSelected,
            		boolean hasFocus,
            		int rowIndex,
            		int vColIndex
            		)
            {
            	JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, vColIndex);
                label.setForeground(Color.black);
                ColumnData data = (ColumnData)table.getModel().getValueAt(rowIndex, vColIndex);
                Font font = QueryTableFrame.this.font;
                

                if(designer.getJoinPanel().hasJoin(tableInfo.getDisplayName(), columns.get(rowIndex).toString()))
                { 
                	label.setBackground(selectedColor);	
                }
                else if(!isSelected)
                {
                	if(designer.getSelectedColumnsPanel().containsCondition(tableInfo.getDisplayName(), columns.get(rowIndex).toString()))
                	{
                		label.setBackground(defaultSelectedColor);
                	}
                	else
                	{
                		label.setBackground(Color.white);
                	}
                }
                
                if(data.isPrimaryKey()){
                	if(data.getForeignKey()!=null){
                		//primary and foreign key
                		label.setForeground(this.primaryForeignKeyColor);
                	}
                	else{
                		label.setForeground(this.primaryKeyColor);
                	}
                    font = font.deriveFont(Font.BOLD);
                }
                else if(data.getForeignKey()!=null){
                	label.setForeground(this.foreignKeyColor);
                    font = font.deriveFont(Font.BOLD);
                }
                label.setFont(font);
                return label;
            }   
        });

        JScrollPane s = new JScrollPane(columnTable);
        s.getViewport().setBackground(Color.white);
        
        JPanel panel  = new JPanel();
        panel.setLayout(new BorderLayout());
        // Checking the box adds all of this frame's columns through the tables panel, marks the
        // spec selected and repaints so row colours update. Unchecking only clears the flag and
        // leaves columns already added in place.
        selectAllBox = new CheckBoxField("TableInternalFrame.selectAll");
        selectAllBox.setSelected(selectedByDefault);
        selectAllBox.addActionListener(new ActionListener () {
        	public void actionPerformed(ActionEvent e) {
        		if(selectAllBox.isSelected()){
        			designer.getTablesPanel().addFrameColumns(QueryTableFrame.this, false);
        			tableInfo.setSelected(true);
        			repaint();
        		}
        		else{
        			tableInfo.setSelected(false);
        		}
        	}
        });
        panel.add(selectAllBox, BorderLayout.NORTH);
        panel.add(s, BorderLayout.CENTER);
        
        getContentPane().add(panel);
        // Closing the frame tells the controller to remove this table.
        addInternalFrameListener(new InternalFrameAdapter(){
        	public void internalFrameClosed(InternalFrameEvent e){
        		controller.removeTable((QueryTableFrame)e.getInternalFrame());
        	}
        });
    }

	/**
	 * Sets the box and the spec's flag directly. addFrameColumns is not called here.
	 */
	public void setSelectAll(boolean flag) {
		selectAllBox.setSelected(flag);
		tableInfo.setSelected(flag);
	}

	public String getAlias() {
		return alias;
	}
	/**
	 * Description mode follows the tree panel's editing state, the same flag that chooses the
	 * title.
	 */
	public boolean isDescriptionMode(){
		return designer.getTreePanel().isEditing();
	}

	public JoinSpec getTableInfo() {return tableInfo;	}

	public List<ColumnData> getColumns() {
		return columns;
	}



	/**
	 * Returns null when no cell is selected. Otherwise it returns the ColumnData stored in the
	 * model at the selection.
	 */
	public ColumnData getSelectedColumnData() {
		//nothing selected
		if(columnTable.getSelectedRow() == -1 || columnTable.getSelectedColumn() == -1){
			return null;
		}
		return (ColumnData)columnTable.getModel().getValueAt(
				columnTable.getSelectedRow(), columnTable.getSelectedColumn());
		
	}

	/**
	 * The font size becomes factor, and the row height 20-(12-factor) reduces to factor+8. A
	 * factor of 12 gives 20 and a factor of 10 gives 18. Each call derives from the current font,
	 * so only the size changes.
	 */
	public void setZoom(int factor)
	{
		//scale the font to the zoom factor
		font = font.deriveFont(factor * 1.0f);
		//resize the rows
		columnTable.setRowHeight(20-(12-factor));
		columnTable.repaint();	
	}
}
