/*
 * Shows a modal, read-only, sortable table of the data sources the admin server reports as active,
 * and lets the user kill the selected one. The caller fills the table through setRecords. The
 * Refresh button and each successful kill call refresh, which fetches the list again from
 * AdminServerClient and passes it back into setRecords. The raw row lists are kept in dataSources
 * next to the display strings, because the kill action needs a value that has no column. Since the
 * table sits behind a ResultTableHelper sorter, a selected view row must be converted to a model
 * row before dataSources is indexed.
 */
package com.prinonex.admin;

import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.TableButtonPanel;

public class ActiveDataSourcesDialog extends JDialog
{
    private JTable dataSourcesTable;
    private DefaultTableModel tableModel;
    private ResultTableHelper sorter;

    private TableButtonPanel scrollPane;

    /**
     * Raw rows exactly as last passed to setRecords, in model order. killSelectedDataSource reads
     * the id from index 5 of a row, so each row must carry at least six values. The field is null
     * until setRecords first runs.
     */
    private List<List<Object>> dataSources;
    private final String[] columnNames = {
            SMDResourceBundle.getInstance().getString("ActiveDataSourcesDialog.type.column"),
            SMDResourceBundle.getInstance().getString("ActiveDataSourcesDialog.datasource.column"),
            SMDResourceBundle.getInstance().getString("ActiveDataSourcesDialog.status.column"),
            SMDResourceBundle.getInstance().getString("ActiveDataSourcesDialog.startTime.column"),
            SMDResourceBundle.getInstance().getString("ActiveDataSourcesDialog.lastAccessed.column")
    };

    public ActiveDataSourcesDialog(Component parent)
    {
        // The dialog is modal and owned by the frame that holds the given parent component.
        super(DialogUtils.getOwnerFrame(parent), true);
        buildUi();
        setTitle(SMDResourceBundle.getInstance().getString("ActiveDataSourcesDialog.title"));

        setSize(800, 400);
        setLocationRelativeTo(parent);
    }

    public void setRecords(List<List<Object>> data)
    {
        this.dataSources = data;

        // Each raw row becomes a string array. Value 0 is a type code translated to its label
        // through the DATASOURCE_TYPES pairs, and every other value, times included, goes through
        // Utils.getString with the shared date format.
        String[][] dataLines = new String[data.size()][];
        SimpleDateFormat df = SMDDefaults.getInstance().getSMDDateFormat();
        for (int i = 0; i < data.size(); i++)
        {
            List<Object> entryInfo = data.get(i);
            String[] values = new String[entryInfo.size()];
            for (int j = 0; j < entryInfo.size(); j++)
            {
                if (j == 0)
                    values[j] = ReportConstants.lookupPair("DATASOURCE_TYPES", (String) entryInfo.get(j));
                else
                    values[j] = Utils.getString(entryInfo.get(j), df);
            }
            dataLines[i] = values;
        }

        // Replacing the whole data vector resets rows and column names together. DefaultTableModel
        // trims each row to the five column names, so the id at index 5 survives only in
        // dataSources.
        tableModel.setDataVector(dataLines, columnNames);

        // The title ends with the row count; for example, three entries give the localized title,
        // a space and 3.
        setTitle(SMDResourceBundle.getInstance().getString("ActiveDataSourcesDialog.title") + " " + data.size());
    }

    private void buildUi()
    {
        JPanel dialogPanel = new JPanel();
        tableModel = new DefaultTableModel(columnNames, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                // No cell can be edited, so the table only displays the server's values.
                return false;
            }
        };

        // The JTable is built on the sorter rather than on the model, so getSelectedRow yields
        // view indexes. The header renderer receives the sorter so the header can show the sort
        // state.
        sorter = new ResultTableHelper(tableModel);
        dataSourcesTable = new JTable(sorter);
        sorter.setTable(dataSourcesTable);
        dataSourcesTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(sorter));

        dataSourcesTable.setRowHeight(20);
        dataSourcesTable.getTableHeader().setPreferredSize(new Dimension(1000, 22));

        scrollPane = new TableButtonPanel(dataSourcesTable, null, null, null);

        GridItem.addItems(dialogPanel, new GridItem[]{
                new GridItem(scrollPane, 0, 0, 2, 4, 1.0, 1.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH,
                        GridItem.DEFAULT_INSETS,
                        0, 0),
        });

        // The ButtonBar's OK, Cancel and No slots serve as Kill, Refresh and Close; OK is also the
        // root pane's default button.
        ButtonBar bottomButtons = new ButtonBar(new ButtonBar.ButtonBarListener()
        {
            public void onOk()
            {
                killSelectedDataSource();
            }

            public void onCancel()
            {
                refresh();
            }

            public void onNo()
            {
                close();
            }
        },
                true, SMDResourceBundle.getInstance().getLabel("ActiveDataSourcesDialog.killSession"),
                true, SMDResourceBundle.getInstance().getCommonString("refresh.label"),
                true, SMDResourceBundle.getInstance().getCommonString("close.label"));

        getRootPane().setDefaultButton(bottomButtons.getDefaultButton());

        getContentPane().add(dialogPanel, BorderLayout.CENTER);
        getContentPane().add(bottomButtons, BorderLayout.SOUTH);
    }

    private void refresh()
    {
        try
        {
            // If the server call fails, the table keeps its old rows and only the error message is
            // shown.
            setRecords(AdminServerClient.getInstance().getActiveDataSources());
        }
        catch (ServerException ex)
        {
            DialogUtils.showError(this, ex.getMessage());
        }
    }

    private void killSelectedDataSource()
    {
        int rowIndex = dataSourcesTable.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected; a message is shown and nothing is
        // sent to the server.
        if (rowIndex == -1)
        {
            DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ActiveDataSourcesDialog.DataSourceNotSelected"));
            return;
        }
        // Sorting can reorder rows, so the view row is mapped to the model row; for example, view
        // row 0 may be dataSources entry 4.
        int modelIndex = sorter.toModelIndex(rowIndex);
        String id = (String) dataSources.get(modelIndex).get(5);
        try
        {
            AdminServerClient.getInstance().killDataSource(id);
            // Reloading after a successful kill brings the table in line with the server. If the
            // kill fails, there is no reload, and the error is logged and shown.
            refresh();
        }
        catch (ServerException ex)
        {
            ClientLogger.logException(ex);
            DialogUtils.showError(this, ex.getMessage());
        }
    }

    private void close()
    {
        // The dialog is only hidden, not disposed, so the same instance can be shown again.
        this.setVisible(false);
    }
}
