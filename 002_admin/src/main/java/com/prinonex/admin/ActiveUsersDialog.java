/*
 * Shows a modal, read-only, sortable table of the user sessions the admin server reports as
 * active, and lets the user end the selected session. loadUsers fills the table from raw row lists
 * and keeps those lists in users. The Refresh button and each successful kill reload through
 * AdminServerClient.getActiveUsers. The session id is read from the raw row, not from the table,
 * after the selected view row is converted to a model row through the ResultTableHelper sorter.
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
import javax.swing.table.TableColumnModel;

import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.TableButtonPanel;

public class ActiveUsersDialog extends JDialog
{
    private JTable usersTable;
    private DefaultTableModel tableModel;
    private ResultTableHelper sorter;
    private TableButtonPanel scrollPane;

    /**
     * Raw session rows in model order, kept so killSelectedSession can read the id at index 5. The
     * field is null until loadUsers first runs.
     */
    private List<List<Object>> users;
    private final String[] columnNames = {
            SMDResourceBundle.getInstance().getString("ActiveUsersDialog.login.column"),
            SMDResourceBundle.getInstance().getString("ActiveUsersDialog.location.column"),
            SMDResourceBundle.getInstance().getString("ActiveUsersDialog.type.column"),
            SMDResourceBundle.getInstance().getString("ActiveUsersDialog.loginTime.column"),
            SMDResourceBundle.getInstance().getString("ActiveUsersDialog.lastTime.column")
    };

    public ActiveUsersDialog(Component parent)
    {
        // The dialog is modal and owned by the frame that holds the given parent component.
        super(DialogUtils.getOwnerFrame(parent), true);
        initComponents();
        setTitle(SMDResourceBundle.getInstance().getString("ActiveUsersDialog.title"));

        setSize(700, 400);
        setLocationRelativeTo(parent);
    }

    public void loadUsers(List<List<Object>> users)
    {
        this.users = users;

        // Unlike the data-source dialog, no column is translated. Every value, login and
        // last-access times included, is turned into text with the shared date format.
        String[][] data = new String[users.size()][];
        SimpleDateFormat df = SMDDefaults.getInstance().getSMDDateFormat();
        for (int i = 0; i < users.size(); i++)
        {
            List<Object> entryInfo = users.get(i);
            String[] values = new String[entryInfo.size()];
            for (int j = 0; j < entryInfo.size(); j++)
            {
                values[j] = Utils.getString(entryInfo.get(j), df);
            }
            data[i] = values;
        }

        // Setting new column names makes the JTable rebuild its column model by default, so the
        // widths below have to be set again after each load, not once in initComponents.
        tableModel.setDataVector(data, columnNames);
        TableColumnModel cm = usersTable.getColumnModel();
        // The login, location and type columns are capped at 150, 100 and 100 pixels, which leaves
        // most of the 700-pixel width to the two time columns.
        cm.getColumn(0).setPreferredWidth(150);
        cm.getColumn(0).setMaxWidth(150);
        cm.getColumn(1).setPreferredWidth(100);
        cm.getColumn(1).setMaxWidth(100);
        cm.getColumn(2).setPreferredWidth(100);
        cm.getColumn(2).setMaxWidth(100);

        // The title ends with the number of sessions loaded, for example the localized title
        // followed by " 12".
        setTitle(SMDResourceBundle.getInstance().getString("ActiveUsersDialog.title") + " " + users.size());
    }

    private void initComponents()
    {
        JPanel dialogPanel = new JPanel();
        tableModel = new DefaultTableModel(columnNames, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                // No cell can be edited; the table only mirrors the server's list.
                return false;
            }
        };

        // The table is built on the sorter, so selection indexes are view indexes and must go
        // through toModelIndex.
        sorter = new ResultTableHelper(tableModel);
        usersTable = new JTable(sorter);
        sorter.setTable(usersTable);
        usersTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(sorter));

        usersTable.setRowHeight(20);
        usersTable.getTableHeader().setPreferredSize(new Dimension(1000, 22));

        scrollPane = new TableButtonPanel(usersTable, null, null, null);

        GridItem.addItems(dialogPanel, new GridItem[]{
                new GridItem(scrollPane, 0, 0, 2, 4, 1.0, 1.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH,
                        GridItem.DEFAULT_INSETS,
                        0, 0),
        });

        // The ButtonBar's OK, Cancel and No slots act as Kill session, Refresh and Close.
        ButtonBar bottomButtons = new ButtonBar(new ButtonBar.ButtonBarListener()
        {
            public void onOk()
            {
                killSelectedSession();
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
                true, SMDResourceBundle.getInstance().getLabel("ActiveUsersDialog.killSession"),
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
            // On a ServerException the table keeps its current rows and an error is shown.
            loadUsers(AdminServerClient.getInstance().getActiveUsers());
        }
        catch (ServerException ex)
        {
            DialogUtils.showError(this, ex.getMessage());
        }
    }

    private void killSelectedSession()
    {
        int rowIndex = usersTable.getSelectedRow();
        // A value of -1 means no row is selected, so a message is shown and no request is made.
        if (rowIndex == -1)
        {
            DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ActiveUsersDialog.UserNotSelected"));
            return;
        }
        // Sorting may put rows in a different order on screen, so the view index is mapped back to
        // the index in users.
        int modelIndex = sorter.toModelIndex(rowIndex);
        String id = (String) users.get(modelIndex).get(5);
        try
        {
            AdminServerClient.getInstance().killSession(id);
            // A successful kill triggers a reload so the ended session drops out. A failure is
            // logged and shown, with no reload.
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
        // The dialog is hidden rather than disposed, so it can be reopened with its state.
        this.setVisible(false);
    }
}
