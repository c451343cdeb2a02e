/*
 * Supplies the popup content of a CellEditorPanel for choosing a report template: a read-only,
 * sortable table of templates with View and Search buttons. When the editor's value changes,
 * onValueChanged loads from the server the templates of the owner's report type and reselects the
 * current one by id. getValue returns the record behind the selected row, or null. View writes the
 * chosen template to a temporary file and opens it through the Windows URL handler. Because a
 * ResultTableHelper sorts the table, row indexes are converted between view and model in both
 * directions.
 */
package com.prinonex.admin;

import com.prinonex.common.HTMLTemplate;
import com.prinonex.common.PDFTemplate;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.WordTemplate;
import com.prinonex.common.XSLTemplate;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.RequestConstants;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.SearchDialog;
import com.prinonex.ui.TableButtonPanel;

public class ReportTemplatePanel implements CellEditorPanel.EditorHandler
{
    private JButton searchButton;
    private JButton viewButton;
    private JTable templatesTable;
    private ReportTemplateTableModel tableModel;
    private TableButtonPanel scrollPane;
    private ResultTableHelper sorter;
    private JPanel panel;
    private ReportController owner;

    public ReportTemplatePanel(ReportController owner)
    {
        super();
        this.owner = owner;
        initComponents();
    }

    /**
     * The panel is built once in the constructor and serves as the editor's component.
     */
    public Component getComponent()
    {
        return panel;
    }

    protected void initComponents()
    {
        panel = new JPanel();
        tableModel = new ReportTemplateTableModel(false)
        {
            @Override
            public boolean isCellEditable(int rowIndex, int mColIndex)
            {
                // No cell can be edited, so the user chooses by selecting a row.
                return false;
            }
        };
        sorter = new ResultTableHelper(tableModel);
        templatesTable = new JTable(sorter);
        sorter.setTable(templatesTable);
        templatesTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(sorter));
        templatesTable.setRowHeight(20);
        searchButton = new JButton(SMDResourceBundle.getInstance().getCommonString("search.label"));
        searchButton.setMnemonic('S');
        ActionListener searchListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                /* cancel any editing */
                DialogUtils.cancelEditing(templatesTable);
                // The search dialog works directly on the visible table.
                SearchDialog dlg = new SearchDialog(panel, templatesTable);
                dlg.prepare();
                dlg.setVisible(true);
            }
        };
        searchButton.addActionListener(searchListener);

        viewButton = new JButton(SMDResourceBundle.getInstance().getString("view.label"));
        viewButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int rowIndex = templatesTable.getSelectedRow();
                // With no row selected, View does nothing.
                if (rowIndex == -1)
                {
                    return;
                }
                openTemplate(sorter.toModelIndex(rowIndex));
            }
        });

        scrollPane = new TableButtonPanel(templatesTable, null, viewButton, null);
        GridItem[] tpItems = {
                new GridItem(scrollPane, 0, 0, 2, 6, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(viewButton, 2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
                new GridItem(searchButton, 2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
        };
        GridItem.addItems(panel, tpItems);
        panel.setPreferredSize(new Dimension(650, 250));
    }

    protected void openTemplate(int rowIndex)
    {
        // rowIndex here is a model index into the model's records, not a view row.
        ReportTemplate template = tableModel.getRecords().get(rowIndex);
        try
        {
            if (template.getFileName() == null)
            {
                //need to refetch template so can be opened
                template = AdminServerClient.getInstance().loadReportTemplate(
                        template.getId());
            }
            File tmp = null;
            // The temp file suffix follows the template subclass, and Word templates supply their
            // own extension. Any other type returns without opening anything.
            if (template instanceof PDFTemplate)
            {
                tmp = File.createTempFile("PDF Template", ".pdf");
            }
            else if (template instanceof HTMLTemplate)
            {
                tmp = File.createTempFile("HTML Template", ".html");
            }
            else if (template instanceof XSLTemplate)
            {
                tmp = File.createTempFile("XSL Template", ".xsl");
            }
            else if (template instanceof WordTemplate)
            {
                tmp = File.createTempFile("Word Template",
                        ((WordTemplate) template).getFileExt());
            }
            else
            {
                return;
            }
            template.saveAsFile(tmp);
            // rundll32 with url.dll,FileProtocolHandler opens the file in the Windows application
            // registered for its extension. Failures in any step are shown and logged below.
            String execCmd = "rundll32 url.dll,FileProtocolHandler " + tmp.getAbsolutePath();
            Runtime.getRuntime().exec(execCmd);
        }
        catch (Exception ex)
        {
            DialogUtils.showError(panel, ex.getMessage());
            ClientLogger.logException(ex);
        }
    }

    public void onValueChanged(Object selected)
    {
        try
        {
            Map params = new HashMap();
            int reportType = owner.getReportType();
            String type = null;
            // Report type 5 maps to PDF, 6 to HTML, 7 to XSL and 32 to WORD. Any other type leaves
            // type null, and null is still sent as the parameter.
            if (reportType == 5)
            {
                type = "PDF";
            }
            else if (reportType == 6)
            {
                type = "HTML";
            }
            else if (reportType == 7)
            {
                type = "XSL";
            }
            else if (reportType == 32)
            {
                type = "WORD";
            }
            params.put("ReportTemplateType", type);
            List templates = AdminServerClient.getInstance().sendListRequest(RequestConstants.GET_REPORT_TEMPLATES_REQUEST, params);
            tableModel.setRecords(templates);
            // When the default editor is a DefaultCellEditor, a single click starts editing.
            if (templatesTable.getDefaultEditor(Object.class) != null)
            {
                ((DefaultCellEditor) templatesTable.getDefaultEditor(Object.class)).setClickCountToStart(1);
            }
            templatesTable.getColumnModel().getColumn(1).setPreferredWidth(200);
        }
        catch (ServerException ex)
        {
            DialogUtils.showError(panel, ex.getMessage());
        }
        // Reselection runs even if the fetch failed, using whatever records the model still holds.
        if (selected != null)
        {
            List records = tableModel.getRecords();
            for (int i = 0; i < records.size(); i++)
            {
                // Matching is by id, because the freshly fetched records are new objects rather
                // than the one passed in.
                if (tableModel.getRecords().get(i).getId().equals(
                        ((ReportTemplate) selected).getId()))
                {
                    // The model index is converted to a view index, since after sorting model row
                    // 0 may appear as view row 3.
                    int mrowIndex = sorter.toViewIndex(i);
                    templatesTable.setRowSelectionInterval(mrowIndex, mrowIndex);
                    return;
                }
            }
        }
        /* clear selection */
        templatesTable.clearSelection();
    }

    public Object getValue()
    {
        // The selected view row is mapped back to a model row before the record is read.
        int rowIndex = templatesTable.getSelectedRow();
        if (rowIndex != -1)
        {
            return tableModel.getRecords().get(
                    sorter.toModelIndex(rowIndex));
        }
        return null;
    }

    public void attach(CellEditorPanel panel)
    { }

    /**
     * Determines if the receiving panel is in a valid state.
     */
    public boolean isValueValid()
    {
        // Any state, including no selection, is accepted as valid.
        return true;
    }
}
