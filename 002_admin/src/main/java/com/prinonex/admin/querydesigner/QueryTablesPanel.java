/*
 * Hosts a database table list and links it to the graphic query designer. Choosing a table name
 * creates a frame for it, hands it to the designer's tables panel through addTableAndJoin, then
 * refreshes the whole designer; a null name only refreshes. The description toggle is exposed as
 * isEditing and setEditable, and each change of it refreshes the frame titles and repaints the
 * designer.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.common.TableData;
import com.prinonex.ui.BasePanel;

import java.awt.BorderLayout;
import java.util.List;

/**
 * Wraps DatabaseTablesPanel so that selecting a table adds it to the
 * graphic query designer.
 * 
 */
public class QueryTablesPanel extends BasePanel {
	private GraphicQueryDesigner designer;
	private DatabaseTablesPanel tablesPanel;

	public QueryTablesPanel(GraphicQueryDesigner designer){
		this.designer=designer;
		buildUi();
	}

	public void loadTableData(String tableName,boolean assignAlias,String aliasSet,int position){
		tablesPanel.open(tableName, designer.getSchemaName(), assignAlias, aliasSet, position);
	}

	public List<TableData> getTableDataList(){
		return tablesPanel.getTables();
	}

	public TableData findTableData(String tableName) {
		List<TableData> tableList=getTableDataList();
		// Returns the first table whose name equals tableName exactly, or null when the list is
		// null or nothing matches.
		if (tableList == null)
			return null;
		for (int i = 0; i < tableList.size(); i++) {
			TableData tableData=tableList.get(i);
			if (tableData.getTableName().equals(tableName)) {
				return tableData;
			}
		}
		return null;
	}

	public void setFontSize(int size){
		tablesPanel.setFontSize(size);
	}

	public void resetTables(){
		tablesPanel.insertSelectedTable();
	}

	public void refreshDesigner() {
		designer.getTablesPanel().refreshTitles();
		designer.repaint();
	}

	public boolean isEditing() {
		return tablesPanel.isShowDesc();
	}

	public void setEditable(boolean value){
		tablesPanel.setShowDesc(value);
	}
	
	private void buildUi(){
        tablesPanel = new DatabaseTablesPanel(designer) {
			@Override
			public void insertTableName(String tableName) {
				if(tableName!=null){
					designer.getTablesPanel().addTableAndJoin(designer.getTablesPanel().createTable(tableName),true);
				}
				designer.refreshAll();
			}
			
			@Override
			public void onShowDescChanged() {
				refreshDesigner();
			}
		};
        add(tablesPanel, BorderLayout.CENTER);
	} 
}
