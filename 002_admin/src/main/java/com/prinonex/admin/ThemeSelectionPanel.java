/*
 * Lets the user pick a ReportTheme from a read-only, sortable table inside a cell editor.
 * onValueChanged reloads the full theme list from the server on each call, marks the default theme
 * in the model and selects the row whose id matches the given theme. getValue returns the selected
 * theme, first loading its full details from the server when it is not yet initialised. Table rows
 * are view indices and are converted through themeTableSorter before the model is read.
 * isValueValid always returns true, so any selection, including none, is accepted.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportTheme;
import com.prinonex.common.ServerException;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.RequestConstants;
import com.prinonex.ui.BooleanCellRenderer;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class ThemeSelectionPanel implements CellEditorPanel.EditorHandler {
    private JPanel panel;
    
    private JTable themeTable;
    private ReportThemeTableModel themeTableModel;
    private TableButtonPanel themeTableScroll;
    private ResultTableHelper themeTableSorter;
    
    public ThemeSelectionPanel() {
        initComponents(); 
    }

    public Component getComponent() {
        return(panel);
    }

    protected void initComponents(){
        panel = new JPanel(new BorderLayout());
        themeTableModel = new ReportThemeTableModel() {
                @Override
                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false;
                }
            };
        // The sorter wraps the model, and the table shows the sorter. setTable links the sorter
        // back to the table so the header renderer can use it.
        themeTableSorter = new ResultTableHelper(themeTableModel);
        themeTable = new JTable(themeTableSorter);
        themeTableSorter.setTable(themeTable);
        themeTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(themeTableSorter));
        
        themeTable.setRowHeight(20);
        themeTableScroll = new TableButtonPanel(themeTable, null, null, null);
        panel.add(themeTableScroll, BorderLayout.CENTER);
        
        panel.setPreferredSize(new Dimension(600,300));
    }

    public void onValueChanged(Object value) {
        try {
            List<ReportTheme> themes = AdminServerClient.getInstance().sendListRequest(RequestConstants.GET_REPORT_THEMES_REQUEST, null);
            themeTableModel.setRecords(themes);
            // Only the first theme marked as default is recorded in the model.
            for (int i = 0; i < themes.size(); i ++) {
                if (themes.get(i).isDefaultTheme()) {
                    themeTableModel.setDefaultThemeId(themes.get(i).getId());
                    break;
                }
            }
            TableColumnModel columnModel = themeTable.getColumnModel();
            columnModel.getColumn(1).setCellRenderer(new BooleanCellRenderer());
            columnModel.getColumn(0).setPreferredWidth(400);
        } catch (ServerException e) {
            DialogUtils.showError(panel, e.getMessage());
        }
        
        if (value != null) {
            List<ReportTheme> themes = themeTableModel.getRecords();
            for (int i = 0; i < themes.size(); i ++) {
                // Themes are matched by id. The model index is turned into a view index because
                // sorting may have moved the row.
                if (themeTableModel.getRecords().get(i).getId().equals(((ReportTheme)value).getId())) { 
                    int r = themeTableSorter.getViewIndex(i);
                    themeTable.setRowSelectionInterval(r, r);
                    return;
                }
            }
        }

        // With no value, or no theme with that id, nothing stays selected.
        themeTable.clearSelection();
    }

    public Object getValue() {
        int row = themeTable.getSelectedRow();
        if (row != -1) {
           // The selected view row is converted to a model index before the record is read.
           ReportTheme theme = themeTableModel.getRecords().get(themeTableSorter.getModelIndex(row));
           if (theme != null && ! theme.isInitialised()) {
                try {
                    theme = (ReportTheme)AdminServerClient.getInstance().setReportThemeControl("ReadControlType", theme.getId(), theme);
                } catch (ServerException e) {
                    // If the read fails, the error is logged and the uninitialised theme is still
                    // returned.
                    ClientLogger.logException(e);
                }
           }

           return theme;
        }
        
        return null;
    }

    public void attach(CellEditorPanel listener) {
    }

    public boolean isValueValid() {
        return true;
    }
}
