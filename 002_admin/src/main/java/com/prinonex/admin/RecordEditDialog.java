package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableRowRecord;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.SearchDialog;
import com.prinonex.ui.TableButtonPanel;

/**
 * Base class for dialogs that edit a list of records in a table.
 * 
 * Shows the records in a table and creates buttons for the
 * operations on them:
 * - Add a record to the list
 * - Delete the selected records
 * - Edit the selected records
 * - Move records up or down the list
 * - Search, import, export, copy and paste, if made visible
 */
public abstract class RecordEditDialog<T extends TableRowRecord> extends JDialog
{
    protected JTable table;
    protected RecordTableModel<T> model;
    
    // The button panel is used to enable the edit and delete
    // buttons appropriately when a cell or a row in the table
    // is selected.
    protected TableButtonPanel buttonPanel;
    
    // These buttons are specific to this panel
    protected JButton addButton, deleteButton, editButton, searchButton;
    protected JButton exportButton, importButton, copyButton, upButton, downButton, pasteButton;
    
    // These are the records that have been added/edited/deleted
    protected List<T> insertedRecords;
    protected List<T> updatedRecords;
    protected List<T> deletedRecords;
    protected int saveMode;
    
    // True if the edit button is shown
    protected boolean editable;
    
    // True if the table can be sorted
    protected boolean sorted;
    
    // The sorted table model
    protected ResultTableHelper sortModel;
    
    /**
     * This is an optional label for the Edit button, to
     * customize its label for the different panels
     */
    protected String buttonLabel;
    
    /**
     * The help topic - if null, the help button
     * is not shown
     */
    protected String exportName;
    
    protected boolean allowCopy;
    
    /**
     * This tells if the records are readonly (no editing)
     */
    protected boolean readOnly;
    
    public RecordEditDialog(Component c, RecordTableModel<T> model, String title, int saveMode, 
            String exportName)
    {
        this(c, model, title, saveMode, false, null, exportName, true);
    }
    
    public RecordEditDialog(Component c, RecordTableModel<T> model, String title, int saveMode, 
            String exportName, boolean sorted)
    {
        this(c, model, title, saveMode, false, null, exportName, sorted);
    }
    
    public RecordEditDialog(Component c, RecordTableModel<T> model, String title, int saveMode, 
            boolean editable, String editButtonName, String exportName)
    {
        this(c, model, title, saveMode, editable, editButtonName, exportName, true);
    }
    
    public RecordEditDialog(Component c, RecordTableModel<T> model, String title, int saveMode, 
            boolean editable, String editButtonName, 
            String exportName, boolean sorted)
    {
        this(c, model, title, saveMode, editable, editButtonName, exportName, sorted, false);
    }
    
    public RecordEditDialog(Component c, RecordTableModel<T> model, String title, int saveMode, 
            boolean editable, String editButtonName, 
            String exportName, boolean sorted, boolean allowCopy)
    {
        this(c, model, title, saveMode, editable, editButtonName, exportName, sorted, allowCopy, false);
    }
    
    public RecordEditDialog(Component c, RecordTableModel<T> model, String title, int saveMode, 
            boolean editable, String editButtonName, 
            String exportName, boolean sorted, boolean allowCopy, boolean readOnly)
    {
        // Modal dialog owned by the frame that contains c, so it blocks that frame while open.
        super(DialogUtils.getOwnerFrame(c), true);
        this.buttonLabel = editButtonName;   
        this.model = model;
        this.saveMode = saveMode;
        this.editable = editable;
        this.exportName = exportName;
        this.sorted = sorted;
        this.allowCopy = allowCopy;
        this.readOnly = readOnly;
        
        // buildUi reads editable, sorted, readOnly, buttonLabel and exportName, so every field
        // must be assigned before this call.
        buildUi();
        
        setTitle(title);
        setSize(600, 300);
        setLocationRelativeTo(c);
    }
    
    public void setRows(List<T> rows)
    {
        model.setRecords(rows);
        // A single click starts editing a cell instead of the default double click. The cast
        // assumes the table's default editor is a DefaultCellEditor.
        if (table.getDefaultEditor(Object.class) != null)
        {
            ((DefaultCellEditor)table.getDefaultEditor(Object.class)).
                setClickCountToStart(1);
        }
    }
    
    public void buildUi()
    {
        JPanel mainPanel = new JPanel();
        
        // Build the buttons other than Edit, since some of these
        // need to be accessible to child classes
        addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
        addButton.setMnemonic(KeyEvent.VK_A);
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Commit any cell edit in progress before the record list changes, so the typed
                // value is not lost or written to a row that has moved.
                DialogUtils.stopEditing(table);
                addRecord();
            }
        });
        deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
        deleteButton.setEnabled(false);
        deleteButton.setMnemonic(KeyEvent.VK_D);
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogUtils.stopEditing(table);
                // These are view indices; deleteRow converts them to model indices when the table
                // is sorted.
                int[] rows = table.getSelectedRows();
                deleteRows(rows);
            }
        });
        editButton = new JButton(buttonLabel);
        editButton.setMnemonic(KeyEvent.VK_M);
        editButton.setEnabled(false);
        editButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogUtils.stopEditing(table);
                // One selected row goes to editRow, several to editRows; with no selection nothing
                // happens.
                if (table.getSelectedRowCount() == 1)
                {
                    int row = table.getSelectedRow();
                    editRow(row);
                }
                else if (table.getSelectedRowCount() > 1)
                {
                    editRows(table.getSelectedRows());
                }
            }
        });
        
        searchButton = new JButton(SMDResourceBundle.getInstance().getCommonString("search.label"));
        searchButton.setMnemonic(KeyEvent.VK_S);
        searchButton.setVisible(false);
        ActionListener searchListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogUtils.stopEditing(table);
                SearchDialog dialog = new SearchDialog(RecordEditDialog.this, table);
                dialog.initialize();
                dialog.setVisible(true);
            }
        };
        
        searchButton.addActionListener(searchListener);
        importButton = new JButton(SMDResourceBundle.getInstance().getCommonString("import.label"));
        importButton.setMnemonic(KeyEvent.VK_I);
        importButton.setVisible(false);
        importButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogUtils.stopEditing(table);
                String fileName = DialogUtils.chooseFile(RecordEditDialog.this, "SMD Files (*.smd)", ".smd",
                        FileDialogSettings.getInstance().getLastDirectory());
                // A null name means the chooser was cancelled. The remembered directory is updated
                // only after a file has been chosen.
                if (fileName == null) { return; }
                if (fileName != null)
                {
                    FileDialogSettings.getInstance().setLastDirectory(new File(fileName).getParentFile());
                }
                importFile(fileName);
            }
        });
        exportButton = new JButton(SMDResourceBundle.getInstance().getCommonString("export.label"));
        exportButton.setMnemonic(KeyEvent.VK_E);
        exportButton.setVisible(false);
        exportButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogUtils.stopEditing(table);
                int[] rows = table.getSelectedRows();
                exportRows(rows);
            }
        });
        copyButton = new JButton(SMDResourceBundle.getInstance().getCommonString("copy.label"));
        copyButton.setMnemonic(KeyEvent.VK_O);
        copyButton.setVisible(false);
        copyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogUtils.stopEditing(table);
                onCopy();
            }
        });
        pasteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("paste.label"));
        pasteButton.setMnemonic(KeyEvent.VK_P);
        pasteButton.setVisible(false);
        pasteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogUtils.stopEditing(table);
                onPaste();
            }
        });
        upButton = new JButton(SMDResourceBundle.getInstance().getCommonString("up.label"));
        upButton.setEnabled(false);
        upButton.setVisible(false);
        upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                moveUp();
            }
        });
        downButton = new JButton(SMDResourceBundle.getInstance().getCommonString("down.label"));
        downButton.setEnabled(false);
        downButton.setVisible(false);
        downButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                moveDown();
            }
        });
        
        // Then create the table that shows the records
        // Add sorting, if so specified
        if (sorted)
        {
            // The table shows sortModel, not model, so table row indices are view indices and must
            // be converted before they are used on model.
            sortModel = new ResultTableHelper(model);
            table = new JTable(sortModel)
            {

                @Override
                public String getToolTipText(MouseEvent e)
                {
                    return tooltipText(e);
                }

            };
        }
        else
        {
            table = new JTable(model)
            {

                @Override
                public String getToolTipText(MouseEvent e)
                {
                    return tooltipText(e);
                }

            };
        }
        // Registration is needed because Swing asks for the overridden getToolTipText only on
        // components the ToolTipManager knows about.
        ToolTipManager.sharedInstance().registerComponent(table);

        if (sorted)
        {
            // The sort helper needs the table, so this can only run after the table has been
            // created.
            sortModel.setTable(table);
            table.getTableHeader().setDefaultRenderer(new HeaderRenderer(sortModel));
        }
        else
        {
            // For the non-sortable scheme we want to preserve the
            // unordered look
            table.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());
        }
        table.getTableHeader().setPreferredSize(new Dimension(500, 22));
        table.setRowHeight(22);
        // The edit button is passed only when editable, so the panel never enables a hidden
        // button. Import, search and paste are not in the extra button list, so selection changes
        // do not touch them.
        buttonPanel = new TableButtonPanel(table, addButton, deleteButton,
                editable ? editButton : null, 
                new JButton[] {exportButton, upButton, downButton, copyButton}, allowCopy)
        {

            @Override
            public void selectionChanged()
            {
                super.selectionChanged();
                // Export is enabled once at least one row is selected; nothing here disables it
                // again.
                if (table.getRowCount() > 0)
                {
                    if (table.getSelectedRows().length >= 1)
                    {
                        exportButton.setEnabled(true);
                    }
                }
                // Runs after the panel has updated its buttons, so subclasses see the final state
                // and can override it.
                afterChange();
            }

            @Override
            protected void updateButtons()
            {
                // In read-only mode the buttons stay disabled whatever the selection is.
                if (readOnly)
                {
                    DialogUtils.setComponentsEnabled(false,
                            new JComponent[] {addButton, deleteButton, copyButton, pasteButton, editButton});
                    DialogUtils.setComponentsEnabled(false, extraButtons);
                }
                else
                {
                    super.updateButtons();
                }
            }
            
        };
        // The table panel sits in column 0 and spans 11 grid rows; the buttons stack in column 2,
        // rows 0 to 9, in this fixed order.
        GridItem[] layout = new GridItem[] {
                new GridItem(buttonPanel, 0, 0, 2, 11, 1,
                        1, 18, 1, GridItem.PANEL_SPACING,
                        0, 0),
                new GridItem(addButton, 2, 0, 1, 1, 0, 0, 10, 2,
                        GridItem.BUTTON_SPACING, 0, 0),
                new GridItem(editButton, 2, 1, 1, 1, 0, 0, 10, 2,
                        GridItem.BUTTON_SPACING, 0, 0),
                new GridItem(deleteButton, 2, 2, 1, 1, 0, 0, 10, 2,
                        GridItem.BUTTON_SPACING, 0, 0),
                new GridItem(upButton, 2, 3, 1, 1, 0, 0, 10, 2, 
                        GridItem.BUTTON_SPACING, 0, 0),
                new GridItem(downButton, 2, 4, 1, 1, 0, 0, 10, 2,
                        GridItem.BUTTON_SPACING, 0, 0),
                new GridItem(copyButton, 2, 5, 1, 1, 0, 0, 10, 2,
                        GridItem.BUTTON_SPACING, 0, 0),
                new GridItem(pasteButton, 2, 6, 1, 1, 0, 0, 10, 2,
                        GridItem.BUTTON_SPACING, 0, 0),
                new GridItem(importButton, 2, 7, 1, 1, 0, 0, 10, 2,
                        GridItem.BUTTON_SPACING, 0, 0),
                new GridItem(exportButton, 2, 8, 1, 1, 0, 0, 10, 2,
                        GridItem.BUTTON_SPACING, 0, 0),
                new GridItem(searchButton, 2, 9, 1, 1, 0, 0, 10, 2,
                        GridItem.BUTTON_SPACING, 0, 0)
        };
        
        // The edit button stays in the layout and is only hidden, so the other buttons keep their
        // grid rows.
        if (!editable)
        {
            editButton.setVisible(false);
        }
        GridItem.layoutPanel(mainPanel, layout);
        
        // Add buttons - Update, Cancel and Help
        ButtonBar applyBar = createButtonBar();
        
        // Add both panels to the dialog
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(applyBar, BorderLayout.SOUTH);
    }
    
    /**
     * Called whenever the selection in the table changes, after the
     * button panel has updated its buttons. Subclasses can enable or
     * disable their own buttons here.
     */
    public void afterChange()
    {
    }
    
    /**
     * Move a row up
     */
    protected void moveUp()
    {
        DialogUtils.stopEditing(table);
        int[] rows = table.getSelectedRows();
        // Rows are moved in ascending order, so each row moves into the slot just freed above it.
        // Row 0 cannot move up and stays where it is.
        for (final int row : rows)
        {
            if (row > 0)
            {
                model.moveRow(row, row, row - 1);
            }

            // Change the selection accordingly
            if (rows[0] > 0)
            {
            	// The selection is set later on the event thread, so it is applied after the table
            	// has handled the model change from the move.
            	SwingUtilities.invokeLater(new Runnable()
            	{
            		public void run()
            		{
                        table.setRowSelectionInterval(row - 1, row - 1);
            		}
            	});
            }
        }
    }
    
    /**
     * Move a row down
     */
    protected void moveDown()
    {
        DialogUtils.stopEditing(table);
        int[] rows = table.getSelectedRows();
        // Rows are moved from the bottom up, so a row never swaps with a selected row below it.
        // Example: rows {2, 3} out of 5 move as 3 to 4, then 2 to 3.
        for (int i = rows.length - 1; i >= 0; i--)
        {
            if (rows[i] < model.getRowCount() - 1)
            {
                model.moveRow(rows[i], rows[i], rows[i] + 1);
            }

            // Change the selection accordingly
            if (rows[0] < model.getRowCount() - 1)
            {
                final int row = rows[i];
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        table.setRowSelectionInterval(row + 1, row + 1);
                    }
                });
            }
        }
    }

    /**
     * Create the button bar with the Update, Cancel and Help buttons.
     * Update saves the changes, Cancel closes the dialog. The help
     * button is shown only if a help topic is set and help is loaded.
     */
    protected ButtonBar createButtonBar()
    {
        // The help button is shown only when exportName is not null and help has been loaded.
        ButtonBar applyBar = new ButtonBar(new ButtonBar.ButtonBarListener()
        {
            public void onOk()
            {
                save();
            }

            public void onCancel()
            {
                close();
            }

            public void extraButtonPressed()
            {
            }
        }, true, SMDResourceBundle.getInstance().getCommonString("update.label"), 
        true, SMDResourceBundle.getInstance().getCommonString("cancel.label"), false, null,
        exportName != null && FileDialogSettings.getInstance().isHelpLoaded(),
        SMDResourceBundle.getInstance().getCommonString("help.label"));
        
        // Pressing Enter in the dialog triggers Update.
        getRootPane().setDefaultButton(applyBar.getOkButton());
        
        if (readOnly) applyBar.getOkButton().setEnabled(false);
        return applyBar;
    }
    
    /**
     * Should return a tooltip for a cell, if it has one. This base implementation
     * shows the string value of the cell as the tooltip for any column where that
     * value is not empty. Subclasses can override this.
     */
    protected String tooltipText(MouseEvent e)
    {
        // rowAtPoint and columnAtPoint return -1 when the mouse is outside the cells, and then no
        // tooltip is shown.
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        if (row != -1 && column != -1)
        {
            if (!isTooltipColumn(column))
            {
                return null;
            }
            
            // If the cell is empty, don't show the tooltip
            String text = Utils.getString(table.getValueAt(row, column));
            if (Utils.checkNullEmpty(text)) return null;
            return text;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Tells if a tooltip should be shown by default for this column. This
     * base implementation shows the tooltip for all columns.
     */
    protected boolean isTooltipColumn(int column)
    {
        return true;
    }

    protected void addRecord()
    {
        DialogUtils.stopEditing(table);
        prepareAdd();
        // prepareAdd is expected to append the new record to the model. selectRow takes a model
        // index, so the new row is found even when the table is sorted.
        selectRow(model.getRowCount() - 1);
    }
    
    protected void onCopy()
    {
    }
    
    protected void onPaste()
    {
    }
    
    /**
     * Delete the given rows. This is called when the user clicks
     * on the delete button.
     */
    public void deleteRows(int[] rows)
    {
        // Remove in reverse order
        for (int i = rows.length - 1; i >= 0; i--)
        {
            // Deleting from the highest index down keeps the lower indices valid. Example: for {1,
            // 3}, row 3 is removed first, then row 1.
            deleteRow(rows[i]);
        }
    }
    
    protected void deleteRow(int row)
    {
        if (sorted)
        {
            // row is a view index and is converted to a model index before removal.
            model.removeRow(sortModel.toModelRow(row));
        }
        else
        {
            model.removeRow(row);
        }
        
        // Move up in the list
        if (row == model.getRowCount())
        {
            // When the last row was removed, select the new last row. Example: with 3 rows,
            // deleting row 2 leaves 2 rows and selects row 1. Otherwise the same index now holds
            // the next row, and that row is selected.
            if (row - 1 != -1 && 
                row - 1 < model.getRowCount())
            {
                table.setRowSelectionInterval(row - 1, row - 1);
            }
        }
        else if (row != -1 && row < model.getRowCount())
        {
            table.setRowSelectionInterval(row, row);
        }
        
    }
    
    protected void editRow(int row)
    {
    }
    
    protected void editRows(int[] rows)
    {
    }
    
    /**
     * Select a row, given its index in the model. The index is
     * converted to the table's row index when the table is sorted.
     */
    protected void selectRow(int row)
    {
        int viewRow = -1;
        if (sorted)
        {
            // toViewRow may give -1, and then nothing is selected.
            viewRow = sortModel.toViewRow(row);
        }
        else
        {
            viewRow = row;
        }
        if (viewRow != -1)
        {
            table.setRowSelectionInterval(viewRow, viewRow);
        }
    }
    
    /**
     * Prepares the dialog for an add operation. Subclasses add the
     * new record here; the last row is selected afterwards.
     */
    protected void prepareAdd()
    {
    }
    
    public void setAddVisible(boolean add)
    {
        addButton.setVisible(add);
    }
    
    public void setSearchVisible(boolean visible)
    {
        searchButton.setVisible(visible);
    }
    
    public void setCopyVisible(boolean on)
    {
        copyButton.setVisible(on);
    }
    
    public void setPasteVisible(boolean on)
    {
        pasteButton.setVisible(on);
    }
    
    public void setExportVisible(boolean on)
    {
        exportButton.setVisible(on);
    }
    
    
    /**
     * Enables the export button and lets the button panel
     * update its buttons. The argument is not used.
     */
    public void setExportEnabled(boolean on)
    {
    	exportButton.setEnabled(true);
    	buttonPanel.refreshButtons(0); 
    }
    
    
    public void setImportVisible(boolean on)
    {
        importButton.setVisible(on);
    }
    
    public void setUpDownVisible(boolean on)
    {
        upButton.setVisible(on);
        downButton.setVisible(on);
    }
    
    public void exportRows(int[] rows)
    {
    }
    
    public void importFile(String fileName)
    {
    }
    
    /**
     * This should fill the fields in the object, if more fields than
     * the ones in the TableRecord are needed to save the information.
     * Returning null cancels the save.
     * DO NOT change the number of items in the modifiedRows!
     */
    protected List<T> filterRecords(List<T> modifiedRows)
    {
        return modifiedRows;
    }

    
    protected void save()
    {
        DialogUtils.stopEditing(table);
        updatedRecords = new ArrayList<T>();
        insertedRecords = new ArrayList<T>();
        
        List<T> records = model.getRecords();
        // filterRecords may return null to cancel the save; the dialog then stays open and nothing
        // is sent.
        records = filterRecords(records);
        
        if (records == null) return; // failed to filter them!
        
        for (int i = 0; i < records.size(); i++)
        {
            T record = records.get(i);
            // Unmodified records are skipped. A record with no rowid is sent as an insert,
            // otherwise as an update.
            if (record.isModified())
            {
                if (record.getRowid() == null)
                {
                    insertedRecords.add(record);
                }
                else
                {
                    updatedRecords.add(record);
                }
            }
        }
        
        // Deleted records come from the model, not from the table.
        deletedRecords = model.getDeletedRecords();
        
        // Save to the server    
        try
        {
            AdminServerClient.getInstance().saveChanges(saveMode, 
                    updatedRecords, insertedRecords, 
                    deletedRecords);
            // The dialog is hidden only after the server call succeeds. On ServerException it
            // stays open with its edits so the user can retry.
            setVisible(false);
        }
        catch(ServerException ex)
        {
            DialogUtils.showError(this, ex.getMessage());
        }
    }
    
    /**
     * Returns the record of the selected row, or null if
     * no row is selected.
     */
    public Object getSelected()
    {
        int selected = table.getSelectedRow();
        if (selected != -1)
        {
            return getRecord(selected);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Returns the record shown in a table row
     */
    public T getRecord(int row)
    {
        // row is a table index and is converted to a model index when sorted.
        if (sorted) return model.getRecords().get(sortModel.toModelRow(row));
        else return model.getRecords().get(row);
    }
    
    /**
     * Since this panel is a dialog, handle close
     */
    protected void close()
    {
        setVisible(false);
    }
}
