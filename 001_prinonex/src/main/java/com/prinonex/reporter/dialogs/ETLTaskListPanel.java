/*
 * Table panel for editing a list of ETLTask records on top of RecordTablePanel: setRecords loads
 * the rows and then fits column 0 with a single-click popup editor, beforeAdd appends a blank
 * ETLTask, and applyFilter only swaps a list that Utils.checkNullEmpty flags for a new empty one.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.ETLTask;
import com.prinonex.common.Utils;
import com.prinonex.ui.ClickStartEditor;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.RecordTableModel;
import com.prinonex.ui.RecordTablePanel;
import com.prinonex.ui.EditorOptions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * Panel to configure/edit the list of ETLTasks.
 * 
 *
 */
public class ETLTaskListPanel extends RecordTablePanel<ETLTask>
{
    public ETLTaskListPanel(RecordTableModel<ETLTask> model)
    {
        super(model, false, true);
    }
    
    @Override
    public void setRecords(List<ETLTask> records)
    {
        super.setRecords(records);
                
        // A fresh editor is installed on every setRecords call, and its popup opens at the fixed
        // point (100, 200) rather than near the cell.
        CellEditorPanel etlSelectorField = new CellEditorPanel(this,
            new EditorOptions(), true)
            {
            	@Override
            	public void openPopup()
                {
                    openPopupAt(100, 200);
                }    
            };
        etlSelectorField.setEnabledState(true, true, true);
        ClickStartEditor editor = new ClickStartEditor(etlSelectorField);
        editor.setClickCountToStart(1);
        table.getColumnModel().getColumn(0).setCellEditor(editor);
    }
    
    @Override
    protected void beforeAdd()
    {
        model.addRow(new ETLTask());
    }
    
    @Override
    public List<ETLTask> applyFilter(List<ETLTask> etls)
    {
        if (Utils.checkNullEmpty(etls))
            etls = new ArrayList<ETLTask>();
            
        return etls;
    }
    
    protected JTable getTable()
    {
        return table;
    }
}
