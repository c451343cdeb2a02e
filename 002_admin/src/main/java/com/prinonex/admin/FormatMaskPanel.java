/*
 * Provides the admin panel for editing a report's format masks as a four-column table (column
 * name, mask type, mask value, extra info), together with the cell editors and popup panels used
 * to edit those cells. populateTable fills the table from FormatMask objects, turning numeric type
 * codes into display labels, and getMaskAt and getMasksFromTable turn rows back into masks by
 * reversing those lookups. The editors for the value and extra-info columns choose a component for
 * each row from the type label in column 1 of the same row. Rows can be added, deleted, moved and
 * copied to or pasted from the system clipboard as prefixed text. refreshMaskChoices depends on
 * the combo that createMaskTypeEditor builds during populateTable, and setEnabled decides whether
 * any cell can be edited.
 */
package com.prinonex.admin;

import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.RowColorMask;
import com.prinonex.common.RowStyle;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.reporter.dialogs.DateFormatPopupComponent;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.EditableTable;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ImageListRenderer;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.TextDocuments;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Keeps a DefaultTableModel, a sorting wrapper over it and the JTable showing that wrapper in
 * step. Column indices 0 to 3 follow columnHeaders and are used by number throughout: 0 is the
 * column name, 1 the mask type label, 2 the mask value and 3 the extra info.
 */
public class FormatMaskPanel extends BasePanel
{
    /**
     * Shows rowSortModel rather than tableModel, so its row indices are view indices. The code
     * that reads or writes tableModel directly uses model indices instead.
     */
    private JTable table;

    private DefaultTableModel tableModel;

    /**
     * Wraps tableModel for sorting; the delete action uses getModelRow to turn selected view rows
     * into model rows, and the header renderer is built on it.
     */
    private ResultTableHelper rowSortModel;

    private TableButtonPanel buttonPanel;

    private JButton addButton;

    private JButton deleteButton;

    private JButton upButton;

    private JButton downButton;

    private JButton copyButton;

    private JButton pasteButton;

    private DefaultCellEditor columnEditor;

    /**
     * Read by every isCellEditable call of tableModel, so toggling it through setEnabled locks or
     * unlocks all cells at once without rebuilding the model.
     */
    private boolean editable = true;

    /**
     * Has two parallel rows of equal length: row 0 holds the labels shown to the user and row 1
     * the stored codes, with index 0 in both rows being the all-languages entry.
     */
    private String[][] languageChoices;

    /**
     * The field list last given to updateColumnNameEditor, first filled from the context in
     * populateTable.
     */
    private List<String> columnNames;

    private ReportController context;

    /**
     * Stays null until createMaskTypeEditor runs, and refreshMaskChoices writes a new model into
     * it.
     */
    private JComboBox supportedMaskCombo;

    /**
     * The order here fixes the column indices used by every method; populateTable passes this
     * array back to setDataVector so the headers survive a reload.
     */
    private final String[] columnHeaders =
    {
        SMDResourceBundle.getInstance().getString("columnName.column"),
        SMDResourceBundle.getInstance().getString("formatType.column"),
        SMDResourceBundle.getInstance().getString("formatMask.column"),
        SMDResourceBundle.getInstance().getString("extraInfo.column")
    };

    /**
     * Text copied by copySelectedRows starts with this marker, and pasteRows ignores any clipboard
     * text that does not start with it.
     */
    private static final String CLIPBOARD_PREFIX = "FF_DATA~";

    /**
     * Builds the layout before filling languageChoices, so nothing in buildLayout may read
     * languageChoices; populateTable, which does, runs later.
     */
    public FormatMaskPanel(final ReportController context)
    {
        this.context = context;

        buildLayout();

        String[][] languages = SMDDefaults.getInstance().getLanguages();
        // One extra slot is added for the all-languages entry. With two languages, row 0 becomes
        // the all-languages label followed by the two language labels, and row 1 becomes ALL
        // followed by the two codes.
        languageChoices = new String[2][languages[0].length + 1];
        languageChoices[0][0] = SMDResourceBundle.getInstance().getLabel("ColumnHeadings.AllLanguage");
        languageChoices[1][0] = "ALL";

        // Copies each language one slot to the right, so index i of the source lands at index i +
        // 1 in both rows.
        for (int i = 0; i < languages[0].length; i++)
        {
            languageChoices[0][i + 1] = languages[0][i];
            languageChoices[1][i + 1] = languages[1][i];
        }
    }

    /**
     * Replaces the whole table with the given masks and then reinstalls the column editors. It
     * reads the available fields from the context and the current report type, so the context must
     * be ready when this is called.
     */
    public void populateTable(List<FormatMask> masks)
    {
        columnNames = context.getAvailableFields();
        // Clears any sorting first, so that after the reload view rows and model rows line up
        // again.
        rowSortModel.resetSorting();

        // object is array (each row), containing string array (each column)
        String[][] rows = new String[masks.size()][];

        // fill in the values
        for (int i = 0; i < masks.size(); i++)
        {
            FormatMask mask = masks.get(i);
            String[] row = new String[4];

            row[0] = mask.getColumnName();
            // Turns the numeric type code into the label that column 1 shows; getMaskAt and
            // getMasksFromTable reverse this with lookupPairAlt.
            row[1] = ReportConstants.lookupPair("FORMAT_MASKS", mask.getType() + "");
            row[2] = Utils.getString(mask.getMaskValue());

            // For type 26 the stored mask value is shown through the HEADER_ALIGNMENTS lookup;
            // getMasksFromTable turns it back before saving.
            if (mask.getType() == 26)
            {
                row[2] = ReportConstants.lookupPair("HEADER_ALIGNMENTS", mask.getMaskValue());
            }

            // For type 2 the stored extra info is turned into a label from languageChoices row 0,
            // the same labels the extra-info combo offers.
            if (mask.getType() == 2)
            {
                row[3] = Utils.getDisplayString(languageChoices, Utils.getString(mask.getExtraInfo()));
            }
            else
            {
                row[3] = Utils.getString(mask.getExtraInfo());
            }

            rows[i] = row;
        }

        // make sure we repopulate all at once, not rows at a time
        tableModel.setDataVector(rows, columnHeaders);

        // setDataVector replaces the columns, so every column editor is installed after it. A new
        // mask-type combo is built here on each reload, which is also what refreshMaskChoices
        // later updates.
        table.getColumnModel().getColumn(1).setCellEditor(createMaskTypeEditor());
        table.getTableHeader().setPreferredSize(new Dimension(500, 22));

        // Lets the default editor for plain cells start on a single click, matching the custom
        // editors below.
        if (table.getDefaultEditor(Object.class) != null)
        {
            ((DefaultCellEditor) table.getDefaultEditor(Object.class)).setClickCountToStart(1);
        }

        // set the editors for columns and value
        updateColumnNameEditor(columnNames);
        // columnEditor comes from createValueEditor and is null if the locale list could not be
        // fetched; a null column editor makes JTable fall back to its default editor for that
        // column.
        table.getColumnModel().getColumn(2).setCellEditor(columnEditor);
        // The extra-info editor gets the display labels, so the language combo shows and returns
        // labels rather than codes.
        table.getColumnModel().getColumn(3).setCellEditor(createExtraInfoEditor(this, languageChoices[0]));
    }

    /**
     * Changes the mask types offered in column 1 for another report type. It writes into the combo
     * made by createMaskTypeEditor, so it must only be called after populateTable has run.
     */
    public void refreshMaskChoices(int reportType)
    {
        String[] names = getSupportedMaskNames(reportType);
        supportedMaskCombo.setModel(new DefaultComboBoxModel(names));
    }

    /**
     * Appends each given mask that has no row with the same type and a matching column name. A
     * null list does nothing, and rows with an empty type are passed over when searching.
     */
    public void addMissingMasks(List<FormatMask> masks)
    {
        for (int i = 0; masks != null && i < masks.size(); i++)
        {
            FormatMask mask = masks.get(i);
            boolean missing = true;

            for (int j = 0; j < table.getRowCount(); j++)
            {
                FormatMask mask1 = getMaskAt(j);

                if (mask1 == null)
                {
                    continue;
                }

                // A row matches on an equal numeric type and a column name compared ignoring case
                // and treating nulls as equal.
                if (mask1.getType() == mask.getType() && Utils.checkEqualsIgnoreNullAndCase(mask1.getColumnName(), mask.getColumnName()))
                {
                    missing = false;
                    break;
                }
            }

            if (missing)
            {
                // The mask is appended at once, so a duplicate further on in the same list finds
                // this row and is not added twice.
                setRowValues(mask, -1);
            }
        }
    }

    /**
     * Maps each supported type code for the report type to its display label.
     */
    public String[] getSupportedMaskNames(int reportType)
    {
        int[] supportedFormatMasks = FormatMaskUtils.getSupportedFormatMasks(reportType);
        String[] names = new String[supportedFormatMasks.length];

        for (int i = 0; i < supportedFormatMasks.length; i++)
        {
            names[i] = ReportConstants.lookupPair("FORMAT_MASKS", supportedFormatMasks[i] + "");
        }

        // Sorts by label, not by code, so the combo order does not follow the numeric codes.
        Arrays.sort(names);

        return names;
    }

    /**
     * Builds the buttons, model, table and button panel, then creates the shared value editor.
     * Each button handler first stops any cell edit so the pending value is committed before rows
     * change.
     */
    private void buildLayout()
    {
        setLayout(new BorderLayout());

        JScrollPane scrollPane;
        JPanel p2;

        p2 = new JPanel();

        // Button actions
        addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                DialogUtils.stopEditing(table);
                // Appends an empty row at the end of the model; its type stays empty until chosen,
                // so getMaskAt returns null for it and getMasksFromTable skips it.
                tableModel.addRow(new Vector());
            }
        });

        deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                DialogUtils.stopEditing(table);

                // Selected rows are view indices; they are mapped to model rows before anything is
                // removed.
                int[] selectedRows = table.getSelectedRows();
                int[] modelRows = new int[selectedRows.length];

                // get model row indicies
                for (int i = 0; i < selectedRows.length; i++)
                {
                    modelRows[i] = rowSortModel.getModelRow(selectedRows[i]);
                }

                // Sorting ascending and then removing from the highest index means each removal
                // leaves the indices still to be removed unchanged. For selected model rows 5 and
                // 2 the order becomes 2, 5, and row 5 is removed before row 2.
                Arrays.sort(modelRows);

                // if we go forward through the array we will screw up the model
                // rows
                for (int i = modelRows.length - 1; i >= 0; i--)
                {
                    tableModel.removeRow(modelRows[i]);
                }
            }
        });

        upButton = new JButton(SMDResourceBundle.getInstance().getCommonString("up.label"));
        upButton.setEnabled(false);
        // Moves every selected row up by one. For selected rows 0, 1 and 3, rows 0 and 1 stay and
        // raise top to 2, and row 3 moves to 2.
        upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                DialogUtils.stopEditing(table);

                int[] selectedRows = table.getSelectedRows();

                // Rows are moved one at a time from the top, so a block of selected rows shifts up
                // together; a row at index 0, or directly below a selected row that stays, stays
                // where it is.
                int top = 0;

                for (final int row : selectedRows)
                {
                    if (row > top)
                    {
                        tableModel.moveRow(row, row, row - 1);
                    }
                    else
                    {
                        top = row + 1;
                    }

                    // Reselection happens only when the first selected row is not already at the
                    // top; each queued run selects one moved row.
                    if (selectedRows[0] > 0)
                    {
                        // Deferred so the selection is set after the move has been handled by the
                        // table.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // select the moved row
                                table.setRowSelectionInterval(row - 1, row - 1);
                            }
                        });
                    }
                }
            }
        });

        downButton = new JButton(SMDResourceBundle.getInstance().getCommonString("down.label"));
        downButton.setEnabled(false);
        // Mirror of the up action, walking the selection from the end. In a five-row table with
        // rows 1 and 2 selected, row 2 moves to 3 and then row 1 moves to 2.
        downButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                DialogUtils.stopEditing(table);

                int[] selectedRows = table.getSelectedRows();

                // Tracks the lowest position a row may still move into; a row already at or below
                // it stays and pulls the limit up by one.
                int bottom = tableModel.getRowCount() - 1;

                // go backwards starting with last selected rows
                for (int i = selectedRows.length - 1; i >= 0; i--)
                {
                    if (selectedRows[i] < bottom)
                    {
                        tableModel.moveRow(selectedRows[i], selectedRows[i], selectedRows[i] + 1);
                    }
                    else
                    {
                        bottom = selectedRows[i] - 1;
                    }

                    // The check uses the last selected row, so reselection is skipped once the
                    // block has reached the bottom.
                    if (selectedRows[selectedRows.length - 1] < tableModel.getRowCount() - 1)
                    {
                        // Copied into a final local so the deferred runnable can use it.
                        final int row = selectedRows[i];

                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // select the moved row
                                table.setRowSelectionInterval(row + 1, row + 1);
                            }
                        });
                    }
                }
            }
        });

        copyButton = new JButton(SMDResourceBundle.getInstance().getCommonString("copy.label"));
        copyButton.setEnabled(false);
        copyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                DialogUtils.stopEditing(table);
                // Puts the selected rows on the system clipboard as text; see serializeRows for
                // the format.
                copySelectedRows();
            }
        });

        pasteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("paste.label"));
        pasteButton.setEnabled(false);
        pasteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                DialogUtils.stopEditing(table);
                // Appends rows from the clipboard if it holds text made by copySelectedRows.
                pasteRows();
            }
        });

        // Up, down and paste go to the button panel as extra buttons; add and delete are passed
        // separately and copy is handled in selectionChanged.
        JButton[] buttons =
        {
            upButton, downButton, pasteButton
        };

        // The model starts with the headers and no rows; every cell's editability follows the
        // editable flag.
        tableModel = new DefaultTableModel(columnHeaders, 0)
        {
            public boolean isCellEditable(int row, int column)
            {
                return editable;
            }
        };
        rowSortModel = new ResultTableHelper(tableModel);
        table = new JTable(rowSortModel)
        {
            // Shows each cell's text as its tooltip, except that a mask value in a row of type 10
            // shows that value used as a date pattern on the current date. Empty cells get no
            // tooltip.
            public String getToolTipText(MouseEvent evt)
            {
                // show the cell value, or a sample for date masks
                Point point = evt.getPoint();
                int row = rowAtPoint(point);
                int col = columnAtPoint(point);
                String value = Utils.getString(getValueAt(row, col));

                if (Utils.checkNullEmpty(value))
                {
                    return null;
                }

                if (row != -1 && col == 2)
                {
                    // Reads the type label from the same row and turns it back into its numeric
                    // code before comparing.
                    String maskType = Utils.getString(table.getValueAt(row, 1));
                    maskType = ReportConstants.lookupPairAlt("FORMAT_MASKS", maskType);

                    // display the formated date
                    if (String.valueOf(10).equals(maskType))
                    {
                        try
                        {
                            // With a value of yyyy-MM-dd the tooltip is today's date in that
                            // pattern; a pattern SimpleDateFormat rejects makes it throw, and the
                            // catch shows a fixed message instead.
                            return (new SimpleDateFormat(value)).format(new Date());
                        }
                        catch (Exception e)
                        {
                            return "Invalid Date Format";
                        }
                    }
                }

                return value;
            }
        };

        // Header rendering uses the sorting wrapper so headers can reflect the sort state.
        table.getTableHeader().setDefaultRenderer(new HeaderRenderer(rowSortModel));
        table.setRowHeight(22);

        // Extends the shared button panel so that paste follows add and copy follows the
        // selection.
        buttonPanel = new TableButtonPanel(table, addButton, deleteButton, null, buttons)
        {
            protected void updateButtons()
            {
                super.updateButtons();

                if (pasteButton != null)
                {
                    // Paste is enabled exactly when add is, since both insert rows.
                    pasteButton.setEnabled(addButton.isEnabled());
                }
            }

            protected void selectionChanged()
            {
                // Copy needs at least one row and at least one selected row.
                if (table.getRowCount() > 0 && table.getSelectedRows().length >= 1)
                {
                    copyButton.setEnabled(true);
                }
                else
                {
                    copyButton.setEnabled(false);
                }

                // Called after copy is updated so the base handling for the other buttons still
                // runs.
                super.selectionChanged();
            }
        };

        // Create the layout and top panel
        GridItem.layoutComponents(p2, new GridItem[]
        {
            new GridItem(buttonPanel, 0, 0, 2, 7, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.DEFAULT_INSETS, 0, 0),
            new GridItem(addButton, 2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
            new GridItem(deleteButton, 2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
            new GridItem(upButton, 2, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
            new GridItem(downButton, 2, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
            new GridItem(copyButton, 2, 4, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
            new GridItem(pasteButton, 2, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0)
        });

        // fixed height panel
        p2.setPreferredSize(new Dimension(0, 200));

        // add the scroll pane to the edit panel
        scrollPane = new JScrollPane(p2);
        // The fixed-height panel sits in a scroll pane so it can scroll when the space given is
        // smaller.
        add(scrollPane, BorderLayout.CENTER);

        // One value editor is built here and reused for every row; populateTable installs it on
        // column 2 after each reload.
        columnEditor = createValueEditor(context, this);
    }

    /**
     * Prefixes the serialized rows with CLIPBOARD_PREFIX so pasteRows recognises them, and passes
     * the selection as its own clipboard owner.
     */
    private void copySelectedRows()
    {
        int[] selectedRows = table.getSelectedRows();

        StringSelection selection = new StringSelection(CLIPBOARD_PREFIX + serializeRows(selectedRows));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /**
     * Joins the four cells of each given model row into one string: each row is preceded by :~ and
     * cells are separated by >|. Two rows give :~a>|b>|c>|d:~e>|f>|g>|h.
     */
    public String serializeRows(int[] rows)
    {
        // Stops editing first so a value still in an open editor is included.
        DialogUtils.stopEditing(table);

        // for each row split out the values
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < rows.length; i++)
        {
            int row = rows[i];

            sb.append(":~").append(Utils.getString(tableModel.getValueAt(row, 0))).append(">|").append(Utils.getString(tableModel.getValueAt(row, 1))).append(">|")
                .append(Utils.getString(tableModel.getValueAt(row, 2))).append(">|").append(Utils.getString(tableModel.getValueAt(row, 3)));
        }

        return sb.toString();
    }

    /**
     * Reads text from the system clipboard and, if it starts with CLIPBOARD_PREFIX, strips it,
     * splits the rest into rows on :~ and each row into cells on >|, and appends each row to the
     * model. Read failures are only logged and leave the table unchanged.
     */
    private void pasteRows()
    {
        try
        {
            Transferable transferrable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
            // getTransferData throws UnsupportedFlavorException when the clipboard holds no text;
            // that case is caught and logged below.
            String pasteData = (String) transferrable.getTransferData(DataFlavor.stringFlavor);

            if (pasteData != null)
            {
                if (pasteData.startsWith(CLIPBOARD_PREFIX))
                {
                    pasteData = pasteData.substring(CLIPBOARD_PREFIX.length());

                    // split the data into rows
                    List valueAsList = Utils.getValueAsList(pasteData, ":~");

                    for (int i = 0; i < valueAsList.size(); i++)
                    {
                        String row = (String) valueAsList.get(i);
                        List colValues = Utils.getValueAsList(row, ">|", false);
                        // Cells are appended in order as columns 0, 1, 2 and 3 without checking
                        // the type label or the number of cells.
                        tableModel.addRow(colValues.toArray());
                    }
                }
            }
        }
        catch (IOException e)
        {
            ClientLogger.logMessage(e.getMessage());
        }
        catch (UnsupportedFlavorException e)
        {
            ClientLogger.logMessage(e.getMessage());
        }
    }

    /**
     * Builds an editable combo of the given names, so a name not in the list can also be typed,
     * and appends ALL-COLUMNS after the last name.
     */
    public static DefaultCellEditor createColumnNameEditor(List<String> columns)
    {
        JComboBox comboBox = new JComboBox(new DefaultComboBoxModel(columns.toArray()));
        comboBox.setEditable(true);

        DefaultCellEditor columnEditor = new DefaultCellEditor(comboBox);
        // Inserting at index columns.size() places ALL-COLUMNS at the end of the list.
        comboBox.insertItemAt("ALL-COLUMNS", columns.size());
        columnEditor.setClickCountToStart(1);

        return columnEditor;
    }

    /**
     * Creates a new combo of the labels supported by the context's report type and keeps it in
     * supportedMaskCombo so refreshMaskChoices can swap its model later.
     */
    public DefaultCellEditor createMaskTypeEditor()
    {
        supportedMaskCombo = new JComboBox(new DefaultComboBoxModel(getSupportedMaskNames(context.getReportType())));

        DefaultCellEditor editor = new DefaultCellEditor(supportedMaskCombo);
        editor.setClickCountToStart(1);

        return editor;
    }

    /**
     * Builds the editor for the mask value column. Each time editing starts it reads the row's
     * type label and returns a matching component; getCellEditorValue then reads from that same
     * component. Every component is created once and reused for all rows. Returns null if the
     * locale list cannot be fetched from the server.
     */
    public static DefaultCellEditor createValueEditor(final ReportController context, final Component owner)
    {
        List locales;

        try
        {
            // The locale list is fetched once, when the editor is built, and fills localeCombo.
            locales = AdminServerClient.getInstance().getLocales();
        }
        catch (ServerException ex)
        {
            ClientLogger.logException(ex);
            return null;
        }

        DefaultCellEditor editor = new DefaultCellEditor(new LabeledTextField())
        {
            // The editor used for any type without its own case; it is separate from the text
            // field given to the base class.
            private LabeledTextField textField = new LabeledTextField();

            // The component returned by the last call to getTableCellEditorComponent;
            // getCellEditorValue and stopCellEditing both depend on it being set there first.
            private Component currentEditor;

            private CellEditorPanel dateFormatEditor = new CellEditorPanel(owner, new DateFormatPopupComponent());

            // Two row-colour editors: the simple one hides the apply-to field, the full one shows
            // it.
            private CellEditorPanel rowColorSimpleEditor = new CellEditorPanel(owner, new RowColorPanel(context, true));

            private CellEditorPanel rowColorEditor = new CellEditorPanel(owner, new RowColorPanel(context, false));

            private CellEditorPanel groupColumnEditor = new CellEditorPanel(owner, new GroupColumnPanel(context));

            private CellEditorPanel numberFormatEditor = new CellEditorPanel(owner, new NumberFormatPanel());

            // Editable, so a level outside 1 to 5 can be typed.
            private JComboBox levelCombo = new JComboBox(new String[]
            {
                "1", "2", "3", "4", "5"
            });

            private JComboBox localeCombo = new JComboBox(locales.toArray(new String[locales.size()]));

            // Editable, with an empty first entry so no value can be chosen.
            private JComboBox scaleCombo = new JComboBox(new String[]
            {
                "", "EQUAL", "EQUAL-NO-HIDE", "AUTO-SCALE"
            });

            private JComboBox alignmentCombo = new JComboBox(ReportConstants.splitValues("HEADER_ALIGNMENTS"));

            private CellEditorPanel conditionEditor = new CellEditorPanel(owner, new ConditionListPanel());

            // Edits the value as a one-column table of names; onValueChanged and getValue convert
            // between the stored string and the table's list of rows.
            private CellEditorPanel drillthroughEditor = new CellEditorPanel(owner, new EditableTable(new String[]
            {
                SMDResourceBundle.getInstance().getString("FormatMaskPanel.DrillthroughReports.column")
            })
            {
                public void onValueChanged(Object obj)
                {
                    // Splits the stored string and wraps each piece in a one-element row list, so
                    // two names become two one-cell rows.
                    List values = Utils.getValueAsList((String) obj);

                    // 2D format
                    List newValues = new ArrayList();

                    for (int i = 0; i < values.size(); i++)
                    {
                        List innerList = new ArrayList();
                        innerList.add(values.get(i));
                        newValues.add(innerList);
                    }

                    super.onValueChanged(newValues);
                }

                public Object getValue()
                {
                    // Returns null when the table has no data, otherwise takes the first cell of
                    // each row.
                    List values = (List) super.getValue();

                    if (values == null)
                    {
                        return null;
                    }

                    // make it one dimensional
                    List newValues = new ArrayList();

                    for (int i = 0; i < values.size(); i++)
                    {
                        newValues.add(((List) values.get(i)).get(0));
                    }

                    // encode it
                    return Utils.getCommaSeparatedString(newValues);
                }
            });

            {
                // Editable combos keep typed text only once stopCellEditing pushes it into the
                // selection.
                scaleCombo.setEditable(true);
                levelCombo.setEditable(true);
            }

            // Each branch loads the cell's value into one reused component, records it in
            // currentEditor and returns it. The base editor is updated too, but its component is
            // never shown.
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
            {
                super.getTableCellEditorComponent(table, value, isSelected, row, column);

                // Reads column 1 of the same row through the view table and turns the label back
                // into a numeric code string.
                String type = Utils.getString(table.getValueAt(row, 1));
                type = ReportConstants.lookupPairAlt("FORMAT_MASKS", type);

                // Type 10 gets the date pattern popup, the same type the tooltip formats as a
                // date.
                if (String.valueOf(10).equals(type))
                {
                    currentEditor = dateFormatEditor;
                    dateFormatEditor.setValue(Utils.getString(value));
                    return dateFormatEditor;
                }

                // Type 3 gets NumberFormatPanel with its preview of preset and typed formats.
                if (String.valueOf(3).equals(type))
                {
                    currentEditor = numberFormatEditor;
                    numberFormatEditor.setValue(Utils.getString(value));
                    return numberFormatEditor;
                }

                // Types 18 and 22 both use RowColorPanel; 18 gets the simple variant without the
                // apply-to field.
                if (String.valueOf(18).equals(type))
                {
                    currentEditor = rowColorSimpleEditor;
                    rowColorSimpleEditor.setValue(Utils.getString(value));
                    return rowColorSimpleEditor;
                }

                if (String.valueOf(22).equals(type))
                {
                    currentEditor = rowColorEditor;
                    rowColorEditor.setValue(Utils.getString(value));
                    return rowColorEditor;
                }

                // Type 23 gets GroupColumnPanel, which stores a group name and an optional style
                // index.
                if (String.valueOf(23).equals(type))
                {
                    currentEditor = groupColumnEditor;
                    groupColumnEditor.setValue(Utils.getString(value));
                    return groupColumnEditor;
                }

                if (String.valueOf(19).equals(type))
                {
                    currentEditor = levelCombo;
                    levelCombo.setSelectedItem(Utils.getString(value));
                    return levelCombo;
                }

                if (String.valueOf(20).equals(type))
                {
                    currentEditor = localeCombo;
                    localeCombo.setSelectedItem(Utils.getString(value));
                    return localeCombo;
                }

                if (String.valueOf(21).equals(type))
                {
                    currentEditor = drillthroughEditor;
                    drillthroughEditor.setValue(Utils.getString(value));
                    return drillthroughEditor;
                }

                // Type 17 gets the editable scale combo.
                if (String.valueOf(17).equals(type))
                {
                    currentEditor = scaleCombo;
                    scaleCombo.setSelectedItem(Utils.getString(value));
                    return scaleCombo;
                }

                if (String.valueOf(25).equals(type))
                {
                    currentEditor = conditionEditor;
                    conditionEditor.setValue(Utils.getString(value));
                    return conditionEditor;
                }

                // Type 26 gets a combo filled from HEADER_ALIGNMENTS, matching the labels
                // populateTable shows for this type.
                if (String.valueOf(26).equals(type))
                {
                    currentEditor = alignmentCombo;
                    alignmentCombo.setSelectedItem(Utils.getString(value));
                    return alignmentCombo;
                }

                // load the formula or value into the editor
                textField.setText(Utils.getString(value));
                // Any other type, including a row with an empty type, falls through to the plain
                // text field.
                currentEditor = textField;

                return textField;
            }

            // Returns the value of whichever component getTableCellEditorComponent chose last, so
            // the two calls must happen in that order for the same row.
            public Object getCellEditorValue()
            {
                // The base value is read but not used; the result always comes from the components
                // below.
                super.getCellEditorValue();

                if (currentEditor.equals(dateFormatEditor))
                {
                    return dateFormatEditor.getValue();
                }
                else if (currentEditor.equals(numberFormatEditor))
                {
                    return numberFormatEditor.getValue();
                }
                else if (currentEditor.equals(rowColorSimpleEditor))
                {
                    return rowColorSimpleEditor.getValue();
                }
                else if (currentEditor.equals(rowColorEditor))
                {
                    return rowColorEditor.getValue();
                }
                else if (currentEditor.equals(groupColumnEditor))
                {
                    return groupColumnEditor.getValue();
                }
                else if (currentEditor.equals(levelCombo))
                {
                    return levelCombo.getSelectedItem();
                }
                else if (currentEditor.equals(localeCombo))
                {
                    return localeCombo.getSelectedItem();
                }
                else if (currentEditor.equals(drillthroughEditor))
                {
                    return drillthroughEditor.getValue();
                }
                else if (currentEditor.equals(scaleCombo))
                {
                    return scaleCombo.getSelectedItem();
                }
                else if (currentEditor.equals(conditionEditor))
                {
                    return conditionEditor.getValue();
                }
                else if (currentEditor.equals(alignmentCombo))
                {
                    return alignmentCombo.getSelectedItem();
                }

                // Reached when the plain text field was chosen.
                return textField.getText();
            }

            // Before finishing, an editable combo is sent an action event; JComboBox then takes
            // the editor's current text as its selected item, so a typed value is not lost.
            public boolean stopCellEditing()
            {
                // need to push any text that is in the editor into the model
                // if the combo box is editable
                if (currentEditor instanceof JComboBox && ((JComboBox) currentEditor).isEditable())
                {
                    ((JComboBox) currentEditor).actionPerformed(new ActionEvent(this, 0, ""));
                }

                return super.stopCellEditing();
            }
        };

        // need 1 click to enter, the default is 2 for text
        editor.setClickCountToStart(1);

        return editor;
    }

    /**
     * Builds the editor for the extra-info column. Like the value editor it chooses a reused
     * component from the row's type in column 1 and records it in currentEditor for
     * getCellEditorValue. formats holds the language labels offered for type 2.
     */
    public static DefaultCellEditor createExtraInfoEditor(final Component owner, final String[] formats)
    {
        DefaultCellEditor editor = new DefaultCellEditor(new LabeledTextField())
        {
            private LabeledTextField textField = new LabeledTextField();

            // Holds the language display labels, so the cell receives a label that getMaskAt and
            // getMasksFromTable turn back into a code.
            private JComboBox formatCombo = new JComboBox(new DefaultComboBoxModel(formats));

            private JComboBox numberCombo = new JComboBox(new String[]
            {
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "18", "19", "20"
            });

            // Editable, so shapes not in the list can be typed.
            private JComboBox shapeCombo = new JComboBox(new String[]
            {
                "LINE", "LINE-STAR", "LINE-SQUARE", "LINE-CIRCLE", "LINE-TRIANGLE", "LINE-CROSS", "LINE-ARROW", "LINE-X", "STAR", "SQUARE", "CIRCLE", "TRIANGLE", "CROSS", "ARROW", "X", "BAR"
            });

            // Edits pairs of child and parent parameters as a two-column table; FormatMask decodes
            // the stored string into rows and encodes the rows back.
            private CellEditorPanel drillEditor = new CellEditorPanel(owner, new EditableTable(new String[]
            {
                SMDResourceBundle.getInstance().getString("FormatMaskPanel.ChildReportPara.column"), SMDResourceBundle.getInstance().getString("FormatMaskPanel.ParentReportPara.column")
            })
            {
                public void onValueChanged(Object obj)
                {
                    super.onValueChanged(FormatMask.decodeDrilldownExtraInfo((String) obj));
                }

                public Object getValue()
                {
                    List data = (List) super.getValue();
                    return FormatMask.encodeDrilldownExtraInfo(data);
                }
            })
            {
                // Shows the encoded string as this panel's display value, the same string getValue
                // returns.
                public Object getDisplayValue()
                {
                    return getValue();
                }
            };

            private JComboBox textModeCombo = new JComboBox(new String[]
            {
                "", "SHOW-TEXT", "HIDE-TEXT"
            });

            private Component currentEditor;

            {
                // Makes the shape combo editable, so stopCellEditing has to commit its typed text.
                shapeCombo.setEditable(true);
            }

            // Type 2 gets the language combo, 21 the drill parameter table, 23 the number combo,
            // 17 the shape combo and 25 the text mode combo; any other type gets the text field.
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
            {
                super.getTableCellEditorComponent(table, value, isSelected, row, column);

                String type = Utils.getString(table.getValueAt(row, 1));
                type = ReportConstants.lookupPairAlt("FORMAT_MASKS", type);

                if (String.valueOf(2).equals(type))
                {
                    formatCombo.setSelectedItem(value);
                    currentEditor = formatCombo;
                    return currentEditor;
                }

                if (String.valueOf(21).equals(type))
                {
                    drillEditor.setValue(value);
                    currentEditor = drillEditor;
                    return drillEditor;
                }

                if (String.valueOf(23).equals(type))
                {
                    numberCombo.setSelectedItem(value);
                    currentEditor = numberCombo;
                    return currentEditor;
                }

                if (String.valueOf(17).equals(type))
                {
                    shapeCombo.setSelectedItem(value);
                    currentEditor = shapeCombo;
                    return currentEditor;
                }

                if (String.valueOf(25).equals(type))
                {
                    textModeCombo.setSelectedItem(value);
                    currentEditor = textModeCombo;
                    return currentEditor;
                }

                // load the formula or value into the editor
                textField.setText(Utils.getString(value));
                currentEditor = textField;

                return textField;
            }

            // Returns the value of the component chosen by the last getTableCellEditorComponent
            // call.
            public Object getCellEditorValue()
            {
                super.getCellEditorValue();

                if (currentEditor.equals(formatCombo))
                {
                    return formatCombo.getSelectedItem();
                }
                else if (currentEditor instanceof CellEditorPanel)
                {
                    // drillEditor is this editor's only CellEditorPanel, so any CellEditorPanel
                    // here is it.
                    return drillEditor.getValue();
                }
                else if (currentEditor.equals(numberCombo))
                {
                    return numberCombo.getSelectedItem();
                }
                else if (currentEditor.equals(shapeCombo))
                {
                    return shapeCombo.getSelectedItem();
                }
                else if (currentEditor.equals(textModeCombo))
                {
                    return textModeCombo.getSelectedItem();
                }

                return textField.getText();
            }

            // Commits typed text in the editable shape combo before the base class ends the edit.
            public boolean stopCellEditing()
            {
                // need to push any text that is in the editor into the model
                // if the combo box is editable
                if (currentEditor instanceof JComboBox && ((JComboBox) currentEditor).isEditable())
                {
                    ((JComboBox) currentEditor).actionPerformed(new ActionEvent(this, 0, ""));
                }

                return super.stopCellEditing();
            }
        };

        // need 1 click to enter, the default is 2 for text
        editor.setClickCountToStart(1);

        return editor;
    }

    /**
     * Edits a list of conditions as rows of operator, value and image. The stored form is a string
     * that onValueChanged decodes and getValue encodes with the same two separators, so a value
     * round-trips.
     */
    public static class ConditionListPanel extends EditableTable
    {
        private static final String[] columnHeaders =
        {
            SMDResourceBundle.getInstance().getString("FormatMaskPanel.op.column"),
            SMDResourceBundle.getInstance().getString("FormatMaskPanel.value.column"),
            SMDResourceBundle.getInstance().getString("FormatMaskPanel.image.column")
        };

        public ConditionListPanel()
        {
            // Starts with an empty model; onValueChanged loads the rows.
            super(columnHeaders, new DefaultTableModel(), true);
        }

        protected void initComponents()
        {
            super.initComponents();

            // Sets the popup size after the base components exist.
            setPreferredSize(new Dimension(650, 200));
        }

        public void onValueChanged(Object obj)
        {
            String data = (String) obj;

            // A null or empty value clears the table instead of being decoded.
            if (Utils.checkNullEmpty(obj))
            {
                super.onValueChanged(null);
            }
            else
            {
                List rows = Utils.decodeList(data, ",", ";");
                super.onValueChanged(rows);
            }

            // Editors and widths are reapplied after each load, because replacing the data can
            // rebuild the table's columns and drop them.
            configureColumns();

            DialogUtils.setRowHeight(table, 22);
        }

        protected void configureColumns()
        {
            TableColumnModel colModel = table.getColumnModel();

            // A new operator combo is made on every call, so each load gets a fresh editor.
            JComboBox operatorCombo = new JComboBox(new String[]
            {
                "=", "!=", ">", ">=", "<", "<=", "IS NULL", "IS NOT NULL"
            });

            colModel.getColumn(0).setCellEditor(new DefaultCellEditor(operatorCombo));
            colModel.getColumn(0).setPreferredWidth(50);

            colModel.getColumn(1).setPreferredWidth(100);

            // The image column gets a combo of server icons; if fetching them fails, null is
            // installed and the column uses the table's default editor.
            colModel.getColumn(2).setCellEditor(createImageEditor());
            colModel.getColumn(2).setPreferredWidth(150);
        }

        /**
         * Fetches every icon from the server and builds a combo whose renderer draws each entry
         * with its image. Returns null after logging if the server call fails.
         */
        protected DefaultCellEditor createImageEditor()
        {
            Object[] images;

            try
            {
                images = AdminServerClient.getInstance().getAllIcons();
            }
            catch (ServerException ex)
            {
                ClientLogger.logException(ex);
                return null;
            }

            ComboBoxField comboBox = new ComboBoxField(new DefaultComboBoxModel(images));
            ImageIcon[] imageIcons = ReportUtils.toImageIcons(images);
            // The renderer gets both the raw entries and their ImageIcons, converted by
            // ReportUtils.toImageIcons.
            comboBox.setRenderer(new ImageListRenderer(images, imageIcons));

            return new DefaultCellEditor(comboBox);
        }

        public Object getValue()
        {
            // Stops editing first so a value still in an open cell is part of the encoded result.
            DialogUtils.stopEditing(table);

            List values = tableModel.getDataVector();

            // Encodes with the same separators onValueChanged decodes with.
            return Utils.encodeList(values, ",", ";");
        }
    }

    /**
     * Builds one FormatMask for each model row that has a type, in model order. Rows whose type
     * cell is empty are left out, so an added but unfinished row is not saved.
     */
    public List<FormatMask> getMasksFromTable()
    {
        DialogUtils.stopEditing(table);
        List list = new ArrayList();

        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            if (Utils.getString(tableModel.getValueAt(i, 1)).length() != 0)
            {
                String info = Utils.getString(tableModel.getValueAt(i, 3));
                String type = (String) tableModel.getValueAt(i, 1);
                type = ReportConstants.lookupPairAlt("FORMAT_MASKS", type);

                // For type 2 the shown language label is turned back into its stored code.
                if (String.valueOf(2).equals(type))
                {
                    info = Utils.getDatabaseString(languageChoices, info);
                }

                String value = Utils.getString(tableModel.getValueAt(i, 2));
                type = (String) tableModel.getValueAt(i, 1);
                type = ReportConstants.lookupPairAlt("FORMAT_MASKS", type);

                // For type 26 the shown alignment label is turned back through HEADER_ALIGNMENTS,
                // reversing populateTable.
                if (String.valueOf(26).equals(type))
                {
                    value = Utils.getString(tableModel.getValueAt(i, 2));
                    value = ReportConstants.lookupPairAlt("HEADER_ALIGNMENTS", value);
                }

                // The type label is converted to its code once more here to build the mask; column
                // 0 goes in as the column name.
                FormatMask mask = new FormatMask(Utils.getInt(ReportConstants.lookupPairAlt("FORMAT_MASKS", (String) tableModel.getValueAt(i, 1))), (String) tableModel.getValueAt(i, 0),
                    value);
                mask.setExtraInfo(info);
                list.add(mask);
            }
        }

        return list;
    }

    /**
     * Checks that every row of type 17 agrees on axis type and shape. The first such row sets the
     * reference values; a later non-empty value that differs fails. PRIMARY is always accepted as
     * an axis value, and two shapes that both start with LINE count as matching, so LINE-STAR and
     * LINE-X pass but LINE and BAR fail. A failure shows a warning and returns false.
     */
    public boolean validateSecondaryAxes()
    {
        String axisType = null;
        String secondaryAxisShape = null;

        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            // getMaskAt returns null for a row with no type, so such rows are skipped.
            FormatMask mask = getMaskAt(i);

            if (mask == null)
            {
                continue;
            }

            if (mask.getType() != 17)
            {
                continue;
            }

            if (axisType == null)
            {
                axisType = mask.getMaskValue();
            }
            else if (!Utils.checkNullEmpty(mask.getMaskValue()) && !Utils.checkEqualsIgnoreNullAndCase(axisType, mask.getMaskValue()) && !Utils.checkEqualsIgnoreNullAndCase("PRIMARY", mask.getMaskValue()))
            {
                // Stops at the first conflict, so at most one warning is shown per call.
                DialogUtils.showWarning(this, "FormatMaskPanel.SecondaryAxisTypeWarning");
                return false;
            }

            if (secondaryAxisShape == null)
            {
                secondaryAxisShape = mask.getExtraInfo();
            }
            else if (!Utils.checkNullEmpty(mask.getExtraInfo()) && !Utils.checkEqualsIgnoreNullAndCase(secondaryAxisShape, mask.getExtraInfo()) && !(secondaryAxisShape.startsWith("LINE") && mask.getExtraInfo().startsWith("LINE")))
            {
                DialogUtils.showWarning(this, "FormatMaskPanel.SecondaryAxisShapeWarning");
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a FormatMask from one model row, or returns null if the row has no type. Editing is
     * stopped first so an open edit is included.
     */
    public FormatMask getMaskAt(int row)
    {
        DialogUtils.stopEditing(table);
        FormatMask mask = new FormatMask();

        String type = (String) tableModel.getValueAt(row, 1);

        if (Utils.checkNullEmpty(type))
        {
            return null;
        }

        // Converts the type label back to its numeric code, the reverse of populateTable.
        mask.setType(Utils.getInt(ReportConstants.lookupPairAlt("FORMAT_MASKS", type)));
        mask.setColumnName((String) tableModel.getValueAt(row, 0));
        mask.setMaskValue(Utils.getString(tableModel.getValueAt(row, 2)));

        String info = Utils.getString(tableModel.getValueAt(row, 3));

        // Type 2 extra info is turned back from a language label to its stored code, as in
        // getMasksFromTable.
        if (mask.getType() == 2)
        {
            info = Utils.getDatabaseString(languageChoices, info);
        }

        mask.setExtraInfo(info);

        return mask;
    }

    /**
     * Writes a mask into the given row, or into a new last row when row is -1. Values are set
     * through the view table, so row is a view index.
     */
    public void setRowValues(FormatMask mask, int row)
    {
        DialogUtils.stopEditing(table);

        if (row == -1)
        {
            tableModel.addRow(new Vector());
            // After an append the new row is the last model row.
            row = tableModel.getRowCount() - 1;
        }

        table.setValueAt(mask.getColumnName(), row, 0);
        // The type is stored as its display label, the same form populateTable uses.
        table.setValueAt(ReportConstants.lookupPair("FORMAT_MASKS", mask.getType() + ""), row, 1);
        table.setValueAt(mask.getMaskValue(), row, 2);
        table.setValueAt(mask.getExtraInfo(), row, 3);
    }

    /**
     * Stores the given names and reinstalls the column-name editor. Category charts also offer
     * RANGE-AXIS and RANGE-AXIS2.
     */
    public void updateColumnNameEditor(List<String> columnNames)
    {
        this.columnNames = columnNames;
        DialogUtils.stopEditing(table);

        // add RangeAxis to the list of options
        if (SMDUtils.isCategoryChart(context.getReportType()))
        {
            // Adds the extra entries to a copy, so the caller's list is left as it was.
            List newColumnNames = new ArrayList(columnNames);
            newColumnNames.add("RANGE-AXIS");
            newColumnNames.add("RANGE-AXIS2");

            // column name is the 1st column
            table.getColumnModel().getColumn(0).setCellEditor(createColumnNameEditor(newColumnNames));
        }
        else
        {
            // column name is the 1st column
            table.getColumnModel().getColumn(0).setCellEditor(createColumnNameEditor(columnNames));
        }
    }

    /**
     * Updates the editable flag read by the model and the state of the buttons. Turning it off
     * disables add, delete and paste; turning it on enables add and paste but leaves delete to the
     * button panel.
     */
    @Override
    public void setEnabled(boolean flag)
    {
        editable = flag;

        if (flag)
        {
            addButton.setEnabled(true);
            pasteButton.setEnabled(true);
        }
        else
        {
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            pasteButton.setEnabled(false);
        }

        // Passes the flag on so the button panel updates the buttons it manages.
        buttonPanel.setButtonsEnabled(flag);
    }

    /**
     * Popup editor for a row-colour rule. The simple tab holds an operator and a value, the
     * advanced tab a free expression, and below both are a style choice and, except in simple
     * mode, an apply-to column. onValueChanged decodes a RowColorMask string into these fields and
     * getValue encodes them back.
     */
    private static class RowColorPanel extends JPanel implements CellEditorPanel.EditorHandler
    {
        private JComboBox operatorCombo;

        private JComboBox styleCombo;

        private JComboBox applyToCombo;

        private LabeledTextField valueField;

        private JLabel applyToLabel;

        /**
         * When true the apply-to label and combo are hidden and the panel is 25 pixels shorter.
         */
        private boolean simpleMode;

        private ReportController context;

        private JTextArea expressionArea;

        private JTabbedPane tabs;

        public RowColorPanel(ReportController context, boolean simple)
        {
            super();

            simpleMode = simple;
            this.context = context;

            buildLayout();
        }

        private void buildLayout()
        {
            // build the simple color panel
            JPanel simplePanel = new JPanel();
            JLabel conditionLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("RowColorPopupComponent.operator"));

            operatorCombo = new JComboBox(new String[]
            {
                "=", "!=", ">", ">=", "<", "<=", "IS NULL", "IS NOT NULL", "CONTAINS"
            });

            LocalizedLabel valueLabel = new LocalizedLabel("RowColorPopupComponent.value");

            // The value field accepts at most 100 characters.
            valueField = new LabeledTextField(new TextDocuments.LimitedDocument(100));

            GridItem.layoutComponents(simplePanel, new GridItem[]
            {
                new GridItem(conditionLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(operatorCombo, 1, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
                new GridItem(valueLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(valueField, 1, 1, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0)
            });

            // the advanced color panel
            JPanel advancedPanel = new JPanel(new BorderLayout());
            expressionArea = new JTextArea();

            // add the popup menu for inserting fields
            expressionArea.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // Exact equality means the menu opens only for a right-button click with no
                    // other modifier flags set.
                    if (e.getModifiers() == InputEvent.BUTTON3_MASK)
                    {
                        // The menu is rebuilt on every click, so it lists the fields available at
                        // that moment.
                        JPopupMenu popupMenu = buildInsertMenu(expressionArea);

                        if (popupMenu != null)
                        {
                            popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
                        }
                    }
                }
            });

            advancedPanel.add(new JScrollPane(expressionArea), BorderLayout.CENTER);

            tabs = new JTabbedPane();
            tabs.addTab(SMDResourceBundle.getInstance().getLabel("RowColorPopupComponent.simple"), simplePanel);
            tabs.addTab(SMDResourceBundle.getInstance().getLabel("RowColorPopupComponent.advanced"), advancedPanel);

            LocalizedLabel colorLabel = new LocalizedLabel("RowColorPopupComponent.style", 1);
            // Offers nine styles whose combo index equals the style number stored in the mask.
            String[] styleNames = new String[9];

            for (int i = 0; i < styleNames.length; i++)
            {
                styleNames[i] = SMDResourceBundle.getInstance().getLabel("RowColorPopupComponent.style") + (i + 1);
            }

            styleCombo = new JComboBox(styleNames);

            styleCombo.setRenderer(new DefaultListCellRenderer()
            {
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    // Falls back to a default theme when there is no context or no theme, so the
                    // preview always has row styles to draw.
                    ReportTheme theme = (context == null ? null : context.getReportTheme());

                    if (theme == null)
                    {
                        theme = new ReportTheme();
                    }

                    // Index -1 is the closed combo's own display, which gets the list's plain
                    // colours and font; list entries use the matching theme row style.
                    if (index >= 0)
                    {
                        RowStyle rowStyle = theme.getRowStyle(index);

                        if (!rowStyle.isDefaultBackground())
                        {
                            setBackground(rowStyle.getBackground());
                        }
                        else
                        {
                            setBackground(list.getBackground());
                        }

                        setForeground(rowStyle.getFont().getForeground());
                        setFont(rowStyle.getFont().createJavaFont());
                    }
                    else
                    {
                        setBackground(list.getBackground());
                        setForeground(list.getForeground());
                        setFont(list.getFont());
                    }

                    // Selection colours are applied last so they win over the style colours.
                    if (isSelected)
                    {
                        setBackground(list.getSelectionBackground());
                        setForeground(list.getSelectionForeground());
                    }

                    return this;
                }
            });

            applyToLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("RowColorPopupComponent.applyTo"));
            applyToCombo = new JComboBox();
            // Editable, so a column not in the list can be typed.
            applyToCombo.setEditable(true);

            if (simpleMode)
            {
                applyToLabel.setVisible(false);
                applyToCombo.setVisible(false);
            }

            // put the components on the panel
            GridItem.layoutComponents(this, new GridItem[]
            {
                new GridItem(tabs, 0, 0, 3, 3, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(colorLabel, 0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(styleCombo, 1, 3, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
                new GridItem(applyToLabel, 0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(applyToCombo, 1, 4, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0)
            });

            // Needs 25 more pixels of height when the apply-to row is shown.
            setPreferredSize(new Dimension(350, 200 + (simpleMode ? 0 : 25)));
        }

        /**
         * Loads an encoded row-colour value into every field and picks the tab to show. It must
         * run before getValue reads back a value.
         */
        public void onValueChanged(Object value)
        {
            String encodedColor = Utils.getString(value);
            RowColorMask mask = RowColorMask.decode(encodedColor);
            // The decoded style number is used directly as the combo index, so it must be between
            // 0 and 8.
            styleCombo.setSelectedIndex(mask.getStyle());

            operatorCombo.setSelectedItem(mask.getOperator());
            valueField.setText(mask.getValue());

            // Without a context the apply-to combo is emptied; with an empty field list its
            // previous model is kept.
            if (context == null)
            {
                applyToCombo.setModel(new DefaultComboBoxModel());
            }
            else
            {
                List<String> columnNames = context.getAvailableFields();

                if (!Utils.checkNullEmpty(columnNames))
                {
                    // An empty entry at the front lets the user choose no column.
                    columnNames.add(0, "");
                    applyToCombo.setModel(new DefaultComboBoxModel(columnNames.toArray()));
                }
            }

            expressionArea.setText(mask.getExpression());
            // Selected after the model has been replaced so the stored column is looked up in the
            // new list.
            applyToCombo.setSelectedItem(mask.getApplyToColumnStr());

            // are we displaying simple or advanced
            if (Utils.checkNullEmpty(mask.getExpression()))
            {
                // An empty expression opens the simple tab, otherwise the advanced tab.
                tabs.setSelectedIndex(0);
            }
            else
            {
                tabs.setSelectedIndex(1);
            }
        }

        /**
         * Encodes all fields from both tabs, whichever tab is showing.
         */
        public Object getValue()
        {
            return RowColorMask.encode((String) operatorCombo.getSelectedItem(), valueField.getText(), styleCombo.getSelectedIndex(), (String) applyToCombo.getSelectedItem(), expressionArea.getText());
        }

        public Component getComponent()
        {
            return this;
        }

        /**
         * Nothing to do when attached to a CellEditorPanel.
         */
        public void attach(CellEditorPanel panel)
        {
        }

        /**
         * No check is made, so any entry is accepted.
         */
        public boolean isValueValid()
        {
            return true;
        }

        /**
         * Builds a popup that inserts a field name or an operator into the expression. Field names
         * are upper-cased with spaces changed to underscores, so Order Date becomes ORDER_DATE;
         * without a context only operators appear.
         */
        private JPopupMenu buildInsertMenu(final JTextArea field)
        {
            JPopupMenu popupMenu = new JPopupMenu();
            List columnNames = (context == null ? null : context.getAvailableFields());
            String[] operators = new String[]
            {
                "=", "!=", "AND", " OR", ">", ">=", "<", "<="
            };

            if (columnNames != null)
            {
                for (int i = 0; i < columnNames.size(); i++)
                {
                    String colName = (String) columnNames.get(i);
                    String newColName = Utils.replace(colName, " ", "_").toUpperCase();
                    JMenuItem menuItem = new JMenuItem(newColName);
                    menuItem.addActionListener(new InsertTextListener(field, newColName));
                    popupMenu.add(menuItem);
                }

                // add a line after
                popupMenu.addSeparator();
            }

            // add the operators
            for (int i = 0; i < operators.length; i++)
            {
                JMenuItem menuItem = new JMenuItem(operators[i]);
                menuItem.addActionListener(new InsertTextListener(field, operators[i]));
                popupMenu.add(menuItem);
            }

            return popupMenu;
        }
    }

    /**
     * Inserts a fixed text into a text area when its menu item is chosen.
     */
    private static class InsertTextListener implements ActionListener
    {
        private String insertText;

        private JTextArea targetArea;

        public InsertTextListener(JTextArea targetArea, String insertText)
        {
            this.insertText = insertText;
            this.targetArea = targetArea;
        }

        public void actionPerformed(ActionEvent e)
        {
            // replaceSelection swaps out any selected text, or inserts at the caret when nothing
            // is selected.
            targetArea.replaceSelection(insertText);
        }
    }

    /**
     * Popup editor for a group value: a group name and an optional style. The stored form is the
     * name alone, or the name, a semicolon and the style number.
     */
    private static class GroupColumnPanel extends JPanel implements CellEditorPanel.EditorHandler
    {
        private JComboBox styleCombo;

        private LabeledTextField groupField;

        private ReportController context;

        public GroupColumnPanel(ReportController context)
        {
            super();

            this.context = context;

            buildLayout();
        }

        private void buildLayout()
        {
            JLabel groupLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("GroupColumnPopupComponent.group"));
            // The group field accepts at most 100 characters.
            groupField = new LabeledTextField(new TextDocuments.LimitedDocument(100));

            JLabel colorLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("GroupColumnPopupComponent.style"));
            String[] styleNames = new String[9];

            for (int i = 0; i < styleNames.length; i++)
            {
                styleNames[i] = SMDResourceBundle.getInstance().getLabel("RowColorPopupComponent.style") + (i + 1);
            }

            styleCombo = new JComboBox(styleNames);
            // The blank entry at index 0 means no style, so combo index = style number + 1.
            styleCombo.insertItemAt(" ", 0);

            styleCombo.setRenderer(new DefaultListCellRenderer()
            {
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    ReportTheme theme = (context == null ? null : context.getReportTheme());

                    if (theme == null)
                    {
                        theme = new ReportTheme();
                    }

                    // Index 0 is the blank entry and -1 the closed display; both use plain list
                    // colours, while entry n shows theme row style n - 1.
                    if (index > 0)
                    {
                        RowStyle rowStyle = theme.getRowStyle(index - 1);

                        if (!rowStyle.isDefaultBackground())
                        {
                            setBackground(rowStyle.getBackground());
                        }
                        else
                        {
                            setBackground(list.getBackground());
                        }

                        setForeground(rowStyle.getFont().getForeground());
                        setFont(rowStyle.getFont().createJavaFont());
                    }
                    else
                    {
                        setBackground(list.getBackground());
                        setForeground(list.getForeground());
                        setFont(list.getFont());
                    }

                    if (isSelected)
                    {
                        setBackground(list.getSelectionBackground());
                        setForeground(list.getSelectionForeground());
                    }

                    return this;
                }
            });

            // put the components on the panel
            GridItem.layoutComponents(this, new GridItem[]
            {
                new GridItem(groupLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(groupField, 1, 1, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
                new GridItem(colorLabel, 0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(styleCombo, 1, 2, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0)
            });

            // set the size
            setPreferredSize(new Dimension(250, 110));
        }

        /**
         * Splits the stored value on semicolons: the first part fills the group field and a second
         * part selects the style. Region;2 gives Region and combo index 3.
         */
        public void onValueChanged(Object value)
        {
            String group = Utils.getString(value);
            List values = Utils.getValueAsList(group, ";");

            if (values.size() > 0)
            {
                groupField.setText((String) values.get(0));
            }

            if (values.size() > 1)
            {
                // The style part is parsed with Integer.parseInt, which throws for text that is
                // not a whole number.
                styleCombo.setSelectedIndex(Integer.parseInt((String) values.get(1)) + 1);
            }
            else
            {
                // With no style part the blank entry is chosen.
                styleCombo.setSelectedIndex(0);
            }
        }

        /**
         * Reverses onValueChanged: combo index 3 with Region gives Region;2, and the blank entry
         * gives the name alone.
         */
        public Object getValue()
        {
            if (styleCombo.getSelectedIndex() > 0)
            {
                return groupField.getText() + ";" + (styleCombo.getSelectedIndex() - 1);
            }

            return groupField.getText();
        }

        public Component getComponent()
        {
            return this;
        }

        public void attach(CellEditorPanel panel)
        {
        }

        public boolean isValueValid()
        {
            return true;
        }
    }

    /**
     * Popup editor for a number format. A table previews preset formats applied to a fixed sample;
     * choosing a preset or typing a format and pressing evaluate shows the result for the sample
     * typed in the sample field.
     */
    public static class NumberFormatPanel extends JPanel implements CellEditorPanel.EditorHandler
    {
        /**
         * Each preset is formatted once, when the panel is built, to fill the preview table.
         */
        private static final String[] presetFormats =
        {
            "9,999,999.00", "$9,999,999.00", "$9,999,999", "A$9,999,999.00", "$9,999,999.00;($9,999,999.00)"
        };

        private JTable previewTable;

        private DefaultTableModel previewModel;

        private String[] previewHeaders =
        {
            "Number Format", "Formatted Value"
        };

        private LabeledTextField formatField;

        private LabeledTextField resultField;

        private LabeledTextField sampleField;

        /**
         * Shared by every instance; it fills the preset previews and is the starting text of the
         * sample field.
         */
        private static Double sampleValue = new Double(1234.56);

        /**
         * The layout must exist before fillPresets writes into previewModel.
         */
        public NumberFormatPanel()
        {
            buildLayout();
            fillPresets();
        }

        /**
         * Formats the sample with each preset and loads the table. An exception stops the loop:
         * earlier rows keep both cells, the failing row keeps only its format, and later rows stay
         * empty.
         */
        private void fillPresets()
        {
            // object is array (each row), containing string array (each column)
            String[][] rows = new String[presetFormats.length][2];

            // fill in the preset values
            try
            {
                for (int i = 0; i < presetFormats.length; i++)
                {
                    // Each preset is applied as a type 3 mask with no column name.
                    FormatMask mask = new FormatMask(3, null, null);
                    rows[i][0] = presetFormats[i];
                    mask.setMaskValue(presetFormats[i]);

                    rows[i][1] = String.valueOf(mask.applyMask(sampleValue));
                }
            }
            catch (Exception e)
            {
                ClientLogger.logException(e);
            }

            previewModel.setDataVector(rows, previewHeaders);
        }

        private void buildLayout()
        {
            // Create the table model and table
            setLayout(new BorderLayout());

            // Preview rows can be chosen but not edited.
            previewModel = new DefaultTableModel()
            {
                public boolean isCellEditable(int row, int col)
                {
                    return false;
                }
            };

            previewTable = new JTable(previewModel);
            previewTable.setBackground(Color.white);
            previewTable.setRowHeight(22);

            // Choosing a preview row copies its format into the format field and reformats the
            // sample with it.
            previewTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // user selected a row
                    int row = previewTable.getSelectedRow();

                    if (row != -1)
                    {
                        formatField.setText(Utils.getString(previewTable.getValueAt(row, 0)));
                        applyPreview();
                    }
                }
            });

            TableButtonPanel previewButtons = new TableButtonPanel(previewTable);

            // panel with table and buttons
            JPanel topPanel = new JPanel();
            GridItem[] gridItems =
            {
                new GridItem(previewButtons, 0, 0, 2, 6, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.DEFAULT_INSETS, 0, 0)
            };

            GridItem.layoutComponents(topPanel, gridItems);

            JPanel bottomPanel = new JPanel();

            // The format field accepts at most 100 characters and the result field 200.
            formatField = new LabeledTextField(new TextDocuments.LimitedDocument(100));
            formatField.setPreferredSize(new Dimension(175, 20));

            // The sample field uses a plain document, unlike the LimitedDocument fields
            // around it.
            sampleField = new LabeledTextField();
            sampleField.setPreferredSize(new Dimension(100, 20));
            sampleField.setText(String.valueOf(sampleValue));

            resultField = new LabeledTextField(new TextDocuments.LimitedDocument(200));
            resultField.setPreferredSize(new Dimension(125, 20));
            // The result is shown read-only, with black text so it stays readable while disabled.
            resultField.setEnabled(false);
            resultField.setDisabledTextColor(Color.black);

            JButton evaluateButton = new JButton(SMDResourceBundle.getInstance().getLabel("FormatMaskPanel.evaluate"));

            evaluateButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    applyPreview();
                }
            });

            bottomPanel.add(new JLabel(SMDResourceBundle.getInstance().getLabel("FormatMaskPanel.NumberFormat")));
            bottomPanel.add(formatField);
            bottomPanel.add(new JLabel(SMDResourceBundle.getInstance().getLabel("FormatMaskPanel.value")));
            bottomPanel.add(sampleField);
            bottomPanel.add(evaluateButton);
            bottomPanel.add(resultField);

            // presets in the middle, the evaluation fields on top
            add(topPanel, BorderLayout.CENTER);
            // Evaluation fields go on top and the preset table fills the rest.
            add(bottomPanel, BorderLayout.NORTH);

            setPreferredSize(new Dimension(600, 225));
        }

        /**
         * Loads a stored format and previews it; a null or empty value leaves the fields as they
         * were.
         */
        public void onValueChanged(Object obj)
        {
            if (obj == null || Utils.getString(obj).length() == 0)
            {
                return;
            }

            formatField.setText(Utils.getString(obj));
            applyPreview();
        }

        /**
         * Returns the format text as typed, without checking it.
         */
        public Object getValue()
        {
            return formatField.getText();
        }

        /**
         * Applies the typed format to the sample field text and shows the result; if applying
         * fails, the exception's message is shown in the result field instead.
         */
        private void applyPreview()
        {
            try
            {
                FormatMask mask = new FormatMask(3, null, formatField.getText());
                resultField.setText((String) mask.applyMask(sampleField.getText()));
            }
            catch (Exception e)
            {
                resultField.setText(e.getMessage());
            }
        }

        public Component getComponent()
        {
            return this;
        }

        public void attach(CellEditorPanel panel)
        {
        }

        public boolean isValueValid()
        {
            return true;
        }
    }
}
