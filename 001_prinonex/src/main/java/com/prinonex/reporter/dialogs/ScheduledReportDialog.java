/*
 * Shows a modal dialog listing scheduled reports and lets the user delete, modify, suspend,
 * resume, run, search and refresh them. Rows come from a list of ScheduleReportItem held by the
 * inner ScheduleTableModel, which asks the dialog's getCellValue for each cell. A
 * ResultTableHelper wraps that model to sort it and the JTable shows the sorter, so view rows pass
 * through tableSorter.getModelRow before the list is touched. Each row action calls
 * ReportDataAccess first and changes the local list only after that call returns without a
 * ServerException. A schedule's status number (1, 2 or 3) chooses its row color and which of
 * suspend, resume and run-now stay enabled; the table stays empty until setItems is called.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.SearchDialog;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Description: Dialog to handle scheduling of reports.
 */
public class ScheduledReportDialog extends JDialog
{
    // Scheduled report table.
    protected JTable reportTable;

    /**
     * Sorting layer between scheduleModel and reportTable; its getModelRow maps a view row to an
     * index in the item list.
     */
    protected ResultTableHelper tableSorter;
    protected ScheduleTableModel scheduleModel; // schedule table model.
    protected TableButtonPanel tableScroll; // table panel with its row buttons
    /**
     * Component the dialog was opened from; reused as the parent of the ScheduleWizard in
     * saveModifiedRow.
     */
    protected Component parent;

    /**
     * Formats the last-run column as day, abbreviated month name, four-digit year and 24-hour
     * time.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

    protected JButton modifyButton;
    protected JButton deleteButton;
    protected JButton runNowButton;
    protected JButton searchButton;
    protected JButton suspendButton;
    protected JButton resumeButton;
    protected JButton refreshButton;
    protected JButton selectAllButton;
    protected JButton closeButton;

    /**
     * Background for unselected rows whose status is 1.
     */
    protected Color pendingColor = new Color(228, 228, 228);

    protected JPanel contentPanel;

    public ScheduledReportDialog(Component parent)
    {
        // Modal over the frame that contains parent; components are built before title, size and
        // position are set.
        super(IconLoader.getParentFrame(parent), true);

        this.parent = parent;

        initComponents();

        this.setTitle(SMDResourceBundle.getInstance().getTitle("ScheduledReportDialog"));
        this.setSize(900, 450);
        this.setLocationRelativeTo(parent);
    }

    /**
     * Set the given schedule report items in the dialog
     * @param items - List of schedule report items to display
     */
    public void setItems(List<ScheduleReportItem> items)
    {
        // Only the last column absorbs width changes, so the preferred widths from resizeColumns
        // hold for the others.
        reportTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        scheduleModel.setItems(items);

        // JTable's default Object editor is a DefaultCellEditor, so the cast holds; a text-field
        // editor would otherwise need two clicks to start.
        if (reportTable.getDefaultEditor(Object.class) != null)
        {
            ((DefaultCellEditor) reportTable.getDefaultEditor(Object.class)).setClickCountToStart(1);
        }

        this.resizeColumns();
    }

    /**
     * Get the schedule report item at the given row.
     *
     * @param row - Row number.
     * @return Item if one corresponding to the given row is found. null otherwise.
     */
    public ScheduleReportItem getItem(int row)
    {
        // row is a view index; it is converted to a model index before indexing the list, and -1
        // (nothing selected) gives null.
        List items = this.scheduleModel.getRecords();

        if (row == -1) return null;

        return (ScheduleReportItem) items.get(tableSorter.getModelRow(row));
    }

    protected void resizeColumns()
    {
        TableColumnModel columnModel = this.reportTable.getColumnModel();

        for (int i = 0; i < columnModel.getColumnCount(); i++)
        {
            columnModel.getColumn(i).setPreferredWidth(100);
        }

        // All six columns start at 100; the Time column (index 2) is widened to 200 and Last Run
        // (index 5) to 150, following the order of getColumnNames.
        columnModel.getColumn(2).setPreferredWidth(200);
        columnModel.getColumn(5).setPreferredWidth(150);
    }

    /**
     * @return Column names
     */
    protected String[] getColumnNames()
    {
        // This order must match the column numbers 0 to 5 used in getCellValue and setCellValue.
        return (new String[]{SMDResourceBundle.getInstance().getString("ScheduledReportDialog.ReportName"),
                SMDResourceBundle.getInstance().getString("ScheduledReportDialog.Frequency"),
                SMDResourceBundle.getInstance().getString("ScheduledReportDialog.Time"),
                SMDResourceBundle.getInstance().getString("ScheduledReportDialog.EmailId"),
                SMDResourceBundle.getInstance().getString("ScheduledReportDialog.Status"),
                SMDResourceBundle.getInstance().getString("ScheduledReportDialog.LastRun")});
    }

    private void initComponents()
    {
        contentPanel = new JPanel();

        initializeActions();

        // The model, the sorter and the table have to be created in this order, because each wraps
        // the one before it; initializeActions runs first so the row panel below gets real buttons.
        this.scheduleModel = new ScheduleTableModel();

        this.tableSorter = new ResultTableHelper(this.scheduleModel);

        this.reportTable = new JTable(this.tableSorter);

        // The sorter needs the table back, so the two are linked both ways once the table exists.
        this.tableSorter.setTable(this.reportTable);
        this.reportTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(this.tableSorter));

        this.reportTable.getTableHeader().setPreferredSize(new Dimension(1500, 22));

        // Row height matches the 22-pixel header height set above.
        this.reportTable.setRowHeight(22);

        this.tableScroll = new TableButtonPanel(this.reportTable, null, this.deleteButton, this.modifyButton,
            this.getActionButtons())
        {

            @Override
            protected void updateExtraButtons()
            {
                super.updateExtraButtons();
                // Runs after the panel's own extra-button update, so the status-based disabling in
                // updateButtons overrides whatever that update set.
                ScheduledReportDialog.this.updateButtons();
            }
        };

        this.reportTable.getTableHeader().setPreferredSize(new Dimension(1500, 22));

        this.reportTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
        {
            // Read once when the renderer is created; selected rows use this color instead of any
            // status color.
            private Color selectionColor = UIManager.getColor("Table.selectionBackground");

            public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
            {
                // The superclass returns this renderer itself as a JLabel, so setting this
                // renderer's background below colors the returned component.
                JLabel atLabel = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                atLabel.setOpaque(true);

                if (isSelected)
                {
                    this.setBackground(selectionColor);
                }
                else
                {
                    // row is a view row here; getItem maps it through the sorter, so the color
                    // follows its item after sorting.
                    ScheduleReportItem item = ScheduledReportDialog.this.getItem(row);

                    // Status 3 rows are grayed and status 1 rows are shaded; any other status is
                    // shown on white. These are the same codes that updateButtons and runNow
                    // check.
                    if (item.getScheduleRecord().getStatus() == 3)
                    {
                        this.setBackground(Color.lightGray);
                    }
                    else if (item.getScheduleRecord().getStatus() == 1)
                    {
                        this.setBackground(pendingColor);
                    }
                    else
                    {
                        this.setBackground(Color.white);
                    }
                }

                return atLabel;
            }
        });

        // layoutControls needs tableScroll and every button, all of which exist by this point.
        layoutControls();

        // Create button panel and wire up button actions.
        ButtonBar buttonPanel = new ButtonBar(new ButtonBar.ButtonBarListener()
        {
            /** Do nothing on ok */
            public void onOk()
            {
            }

            /** Close the dialog */
            public void onCancel()
            {
                closeDialog();
            }

            /** Do nothing on no */
            public void onNo()
            {
            }
        }, false, "", true, SMDResourceBundle.getInstance().getCommonString("close.label"));

        // Makes the bar's cancel button the root pane's default button, so Enter activates it.
        this.getRootPane().setDefaultButton(buttonPanel.getCancelButton());

        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    protected JButton[] getActionButtons()
    {
        // Handed to TableButtonPanel in initComponents; protected so a subclass can change the
        // set.
        return new JButton[]{runNowButton, suspendButton, resumeButton};
    }

    protected void initializeActions()
    {
        this.refreshButton = new JButton(SMDResourceBundle.getInstance().getCommonString("refresh.label"));
        this.refreshButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                try
                {
                    // Replaces the whole list with a fresh server copy; on ServerException the
                    // current rows stay and the error is logged and shown.
                    setItems(getReportService().getScheduledReports());
                }
                catch (ServerException e)
                {
                    ClientLogger.logException(e);
                    IconLoader.showMessage(ScheduledReportDialog.this, e.getMessage());
                }
            }
        });

        this.selectAllButton = new JButton(SMDResourceBundle.getInstance().getCommonString("selectAll.label"));
        this.selectAllButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                reportTable.selectAll();
            }
        });

        this.closeButton = new JButton(SMDResourceBundle.getInstance().getCommonString("close.label"));
        this.closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                closeDialog();
            }
        });

        this.deleteButton =
            new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));

        this.deleteButton.setEnabled(false);

        this.deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                // Walks the selection from last to first so removing a row never shifts the index
                // of a selected row still waiting above it; with rows 1 and 4 selected, 4 goes
                // first and 1 still names the same item.
                int[] rows = reportTable.getSelectedRows();

                for (int i = rows.length - 1; i >= 0; i--)
                {
                    deleteRow(rows[i]);
                }
            }
        });

        this.modifyButton =
            new JButton(SMDResourceBundle.getInstance().getCommonString("modify.label"));

        this.modifyButton.setEnabled(false);

        this.modifyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                int[] rows = reportTable.getSelectedRows();

                // Acts only when exactly one row is selected; with none or several the click does
                // nothing.
                if (rows.length == 1)
                {
                    modifyRow(rows[0]);
                }
            }
        });

        this.runNowButton =
            new JButton(SMDResourceBundle.getInstance().getLabel("ScheduledReportDialog.runNow"));

        this.runNowButton.setEnabled(false);

        this.runNowButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                int[] rows = reportTable.getSelectedRows();

                // Same single-row rule as modify; runNow itself refuses rows with status 3.
                if (rows.length == 1)
                {
                    runNow(rows[0]);
                }
            }
        });

        this.searchButton =
            new JButton(SMDResourceBundle.getInstance().getCommonString("search.label"));

        this.searchButton.setMnemonic('S');

        ActionListener searchAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                IconLoader.stopTableEditing(reportTable);

                SearchDialog dialog = new SearchDialog(ScheduledReportDialog.this, reportTable);
                dialog.loadColumns();
                dialog.setVisible(true);
            }
        };

        this.searchButton.addActionListener(searchAction);

        this.suspendButton = new JButton(SMDResourceBundle.getInstance().getLabel("ScheduledReportDialog.suspend"));
        this.suspendButton.setEnabled(false);
        this.suspendButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                int[] rows = reportTable.getSelectedRows();

                // Same last-to-first walk as delete; each suspendRow fires a full data change, but
                // the row indices were captured before the loop began.
                for (int i = rows.length - 1; i >= 0; i--)
                {
                   suspendRow(rows[i]);
                }
            }
        });

        this.resumeButton = new JButton(SMDResourceBundle.getInstance().getLabel("ScheduledReportDialog.resume"));
        this.resumeButton.setEnabled(false);
        this.resumeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                int[] rows = reportTable.getSelectedRows();

                for (int i = rows.length - 1; i >= 0; i--)
                {
                  // Resume uses the same backward walk over the captured selection.
                  resumeRow(rows[i]);
                }
            }
        });
    }

    /**
     * The table spans two columns and ten rows on the left. The buttons are stacked in grid column
     * 2, rows 0 to 7, in the order they appear on screen.
     */
    protected void layoutControls()
    {
        //  Create a layout for the table panel.
        GridItem[] tableItems = {
            // Schedule table.
            new GridItem(this.tableScroll, 0, 0, 2, 10, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, GridItem.TABLE_INSETS, 0, 0), new GridItem(
            this.deleteButton, 2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
            new GridItem(this.modifyButton, 2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                GridItem.DEFAULT_INSETS, 0, 0), new GridItem(this.suspendButton, 2, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0), new GridItem(this.resumeButton, 2, 3, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
            new GridItem(this.runNowButton, 2, 4, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                GridItem.DEFAULT_INSETS, 0, 0), new GridItem(
            this.searchButton, 2, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
            new GridItem(this.refreshButton, 2, 6, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                GridItem.DEFAULT_INSETS, 0, 0),
            new GridItem(this.selectAllButton, 2, 7, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                GridItem.DEFAULT_INSETS, 0, 0),
        };

        GridItem.layoutItems(contentPanel, tableItems);
    }

    protected void updateButtons()
    {
        // getSelectedRow gives the first selected view row; the check below requires it to be the
        // only one.
        int row = reportTable.getSelectedRow();

        // With zero or several rows selected, all three status buttons are disabled and no status
        // is checked.
        boolean enable = reportTable.getRowCount() > 0 && reportTable.getSelectedRows().length == 1;

        if (enable == false)
        {
            this.suspendButton.setEnabled(false);
            this.resumeButton.setEnabled(false);
            this.runNowButton.setEnabled(false);

            return;
        }

        ScheduleReportItem item = getItem(row);

        if (item == null) return;

        // Status 3 disables all three, status 1 disables only suspend and status 2 disables only
        // resume; this method never enables a button.
        if (item.getScheduleRecord().getStatus() == 3)
        {
            this.suspendButton.setEnabled(false);
            this.resumeButton.setEnabled(false);
            this.runNowButton.setEnabled(false);
        }
        else if (item.getScheduleRecord().getStatus() == 1)
        {
            this.suspendButton.setEnabled(false);
        }
        else if (item.getScheduleRecord().getStatus() == 2)
        {
            this.resumeButton.setEnabled(false);
        }
    }

    /**
     * Suspend the scheduled report.
     * @param row - Row of the item in the table
     */
    protected void suspendRow(int row)
    {
        ScheduleReportItem item = getItem(row);

        try
        {
            // The server is updated first, so if it throws, the local status and table stay
            // unchanged; suspend writes status 1 and resumeRow writes 2.
            getReportService().updateScheduleStatus(item.getScheduleRecord().getId(), 1);
            item.getScheduleRecord().setStatus(1);

            // setRecord fires a full data change, so the table is redrawn with the new status
            // color and label.
            this.scheduleModel.setRecord(this.tableSorter.getModelRow(row), item);
        }
        catch (ServerException ex)
        {
            ClientLogger.logException(ex);
            IconLoader.showMessage(this, ex.getMessage());
        }
    }

    /**
     * Resume the scheduled report.
     * @param row - Row of the item in the table
     */
    protected void resumeRow(int row)
    {
        ScheduleReportItem item = getItem(row);

        try
        {
            getReportService().updateScheduleStatus(item.getScheduleRecord().getId(), 2);
            item.getScheduleRecord().setStatus(2);

            // The view row is mapped to its model row so the right list entry is replaced when the
            // table is sorted.
            this.scheduleModel.setRecord(this.tableSorter.getModelRow(row), item);
        }
        catch (ServerException ex)
        {
            ClientLogger.logException(ex);
            IconLoader.showMessage(this, ex.getMessage());
        }
    }

    /**
     * Delete the given index.
     * @param index - Index to delete.
     */
    protected void deleteRow(int index)
    {
        ScheduleReportItem item = getItem(index);

        // Ask for confirmation.
        int opt = IconLoader.askChoice(this, MessageFormat.format(
                SMDResourceBundle.getInstance().getMessage("DeleteScheduleReportConfirmation"), item.getReportName()),
                SMDResourceBundle.getInstance().getCommonString("confirm.title"), JOptionPane.YES_NO_OPTION);

        if (opt == JOptionPane.YES_OPTION)
        {
            try
            {
                // The row leaves the model only after the server delete returns without an
                // exception.
                ReportDataAccess.getInstance().deleteReportRow(item.getScheduleRecord().getId());
                this.scheduleModel.removeRow(tableSorter.getModelRow(index));
            }
            catch(ServerException ex)
            {
                ClientLogger.logException(ex);
                IconLoader.showMessage(this, ex.getMessage());
            }
        }
    }

    /**
     * Run the report now
     * @param index - Row of the item in the table.
     */
    protected void runNow(int index)
    {
        ScheduleReportItem item = getItem(index);

        // Status 3 rows are refused with a message before any server call.
        if (item.getScheduleRecord().getStatus() == 3)
        {
            IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ScheduledReportDialog.pendingReportCannotRun"));
            return;
        }

        try
        {
            // On success a popup confirms that the run started; this method leaves the row itself
            // unchanged.
            ReportDataAccess.getInstance().runScheduledReport(item.getId());

            IconLoader.showPopupMessage(this, SMDResourceBundle.getInstance().getMessage("ScheduledReportDialog.startedRun"));
        }
        catch(ServerException ex)
        {
            IconLoader.showMessage(this, ex.getMessage());
        }
    }

    /**
     * Modify the given row.
     * @param row - Row index to update.
     */
    protected void modifyRow(int row)
    {
        ScheduleReportItem item = getItem(row);

        try
        {
            // ETL items are edited without report details; other items fetch their details by
            // report ID first.
            if (item.isETLOption())
                this.saveModifiedRow(row, null, ReportDataAccess.getInstance());
            else
                this.saveModifiedRow(row,
                    ReportDataAccess.getInstance().getReportDetails(item.getReportId()),
                    ReportDataAccess.getInstance());
        }
        catch (ServerException e)
        {
            IconLoader.showMessage(this, e.getMessage());
        }
    }

    protected void saveModifiedRow(int row, ReportDetails details, ReportDataAccess reportService)
    {
        try
        {
            ScheduleReportItem item = getItem(row);

            // Reload the item from the server.
            ScheduleReportItem item2 =
                ReportDataAccess.getInstance().getScheduledReport(item.getScheduleRecord().getId());

            if (item2 == null)
            {
                IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ScheduledReportDialog.NotValid"));
                return;
            }

            // The status is kept aside and written back onto the wizard's result, so a modify
            // never changes suspend or resume state.
            int status = item2.getScheduleRecord().getStatus();

            // Hierarchy levels come from the passed service and go to the wizard along with the
            // clone, the details and the reloaded item's extra options and ETL flag.
            List levels = reportService.getHierarchyLevels();

            // The wizard edits a clone, so item2 stays untouched if the user cancels.
            ScheduleReportItem dest = (ScheduleReportItem) item2.clone();

            ScheduleWizard dialog = new ScheduleWizard(this.parent, dest, details, levels,
                true, item2.getExtraOptions(), item2.isETLOption());

            ScheduleReportItem item3 = dialog.showDialog();

            if (item3 == null) return; // cancel

            item3.getScheduleRecord().setStatus(status);

            // scheduleReport returns a message; null or empty means success, anything else is
            // shown to the user and the table is left as it was.
            String s = reportService.scheduleReport(item3, false);

            if (s == null || s.length() == 0)
            {
                this.scheduleModel.setRecord(this.tableSorter.getModelRow(row), item3);

                // Selects the row again after setRecord, because the full data change clears the
                // selection.
                this.reportTable.setRowSelectionInterval(row, row);

                IconLoader.showPopupMessage(this, SMDResourceBundle.getInstance().getMessage("ScheduledReportModified"));
            }
            else
            {
                IconLoader.showMessage(this, s);
            }
        }
        catch (CloneNotSupportedException e)
        {
            // A clone failure is only logged; the user sees no message.
            ClientLogger.logException(e);
        }
        catch (ServerException ex)
        {
            ClientLogger.logException(ex);
            IconLoader.showMessage(this, ex.getMessage());
        }
    }

    /**
     * Get the report service instance to use..
     *
     * @return Get the report service instance to use.
     */
    protected ReportDataAccess getReportService()
    {
        // Service used by refresh, suspend and resume; protected so a subclass can supply another.
        return ReportDataAccess.getInstance();
    }

    /**
     * Close the dialog..
     */
    protected void closeDialog()
    {
        // Only hides the dialog without disposing it, so it can be shown again later.
        setVisible(false);
    }

    /**
     * Get the cell value.
     *
     * @param row - Row of the object.
     * @param col - Column to return.
     * @return Value to return.
     */

    protected Object getCellValue(int row, int col)
    {
        // row is a model index, as passed by ScheduleTableModel.getValueAt; frequency and status
        // are stored codes shown as SCHEDULER_FREQUENCY and SCHEDULER_STATUS labels.
        ScheduleReportItem item = this.scheduleModel.getRecords().get(row);

        if (col == 0)
        {
            return item.getReportName();
        }
        else if (col == 1)
        {
            return OptionCatalog.toLabel("SCHEDULER_FREQUENCY",
                item.getScheduleRecord().getRepeatFrequency());
        }
        else if (col == 2)
        {
            return item.getScheduleRecord().getDisplayTime();
        }
        else if (col == 3)
        {
            return item.getEmailId();
        }
        else if (col == 4)
        {
            return OptionCatalog.toLabel("SCHEDULER_STATUS",
                String.valueOf(item.getScheduleRecord().getStatus()));
        }

        else if (col == 5)
        {
            if (item.getScheduleRecord().getLastRun() != null)
            {
                // No last run is shown while it equals the creation time.

                return (item.getScheduleRecord().getLastRun().equals(item.getScheduleRecord().getCreated()))? null :
                    dateFormat.format(item.getScheduleRecord().getLastRun());
            }
            else
            {
                return null;
            }
        }

        // Any column outside 0 to 5 yields null.
        return null;
    }

    /**
     * Set the value to the given position
     *
     * @param val - Value
     * @param row - Row of cell
     * @param col - Column of cell
     */
    protected void setCellValue(Object val, int row, int col)
    {
        ScheduleReportItem item = this.scheduleModel.getRecords().get(row);

        // Only column 3, the email address, changes the item; values for the other columns are
        // ignored.
        if (col == 0)
        {

        }
        else if (col == 1)
        {

        }
        else if (col == 2)
        {

        }
        else if (col == 3)
        {
            item.setEmailId((String) val);
        }
    }

    protected boolean isCellEditable2(int row, int col)
    {
        // Every cell is read-only to the table; protected so a subclass can allow editing.
        return false;
    }

    /**
     * The table model for the scheduled report table.
     */
    public class ScheduleTableModel extends DefaultTableModel
    {
        /**
         * Backing list for every row; DefaultTableModel's own row storage stays empty and supplies
         * only the column names, because row count and cell values are overridden to read this
         * list.
         */
        protected List<ScheduleReportItem> items;

        /** Construct an empty table model with the dialog's columns. */
        public ScheduleTableModel()
        {
            // Zero rows; items is still null here, so getRowCount reports 0 until setItems is
            // called.
            super(ScheduledReportDialog.this.getColumnNames(), 0);
        }

        /** Get the value at the given cell */
        public Object getValueAt(int row, int col)
        {
           return ScheduledReportDialog.this.getCellValue(row, col);
        }

        @Override
        public void setValueAt(Object val, int row, int col)
        {
            // Delegates the write to the dialog, which receives the same model row and column.
            ScheduledReportDialog.this.setCellValue(val, row, col);

            // A full data change redraws every row, which also clears the table's selection.
            this.fireTableDataChanged();
        }

        /** Returns the number of rows. */
        public int getRowCount()
        {
            if (this.items != null)
            {
                return this.items.size();
            }

            return 0;
        }

        /**
         * Returns whether the cell is editable, as decided by the dialog.
         *
         * @param row - Row number.
         * @param col - Column number.
         * @return boolean - true if editable, false otherwise
         */
        public boolean isCellEditable(int row, int col)
        {
            return ScheduledReportDialog.this.isCellEditable2(row, col);
        }

        public void removeRow(int row)
        {
            // row is a model index; only that one row is announced as deleted, so the sorter and
            // table can adjust the rest.
            this.items.remove(row);

            this.fireTableRowsDeleted(row, row);
        }

        /** Sets the items to be shown. */
        public void setItems(List<ScheduleReportItem> items)
        {
            // The caller's list is kept and changed in place by removeRow and setRecord, so it
            // is not copied.
            this.items = items;
            this.fireTableDataChanged();
        }

        /** Replaces the item at the given position. */
        public void setRecord(int index, ScheduleReportItem newvalue)
        {
           this.items.set(index, newvalue);
            this.fireTableDataChanged();
        }

        /** Returns all the items. */
        public List<ScheduleReportItem> getRecords()
        {
            // Hands out the same list the model reads, so changes made through it reach the table
            // only when an event is fired.
            return this.items;
        }
    }
}
