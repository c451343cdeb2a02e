/*
 * Dialog that searches the reports held in the main panel's report tree by name, UID or ID and
 * opens the one the user picks. performSearch turns the combo's label into a search code,
 * findReports filters the tree's items, toRows turns the hits into string rows, and selectReport
 * reads the ID back from the first column to open the report.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.ReportItem;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.ui.AbstractSearchDialog;
import com.prinonex.ui.IconLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Search Dialog for reports.
 *
 */
public class ReportSearchDialog extends AbstractSearchDialog
{
    private static final String[][] searchTypes2 =
    {
        //search types and types for the above
        {
            //translatable strings
            SMDResourceBundle.getInstance().getString("SearchReportDialog.SearchTypeName"),
            SMDResourceBundle.getInstance().getString("SearchReportDialog.SearchTypeUID"),
            SMDResourceBundle.getInstance().getString("SearchReportDialog.SearchTypeID")
        },
        //non-translatable types
        {
            "N",
            "U",
            "I"
        }
    };
    
    /**
     * Constructs a ReportSearchDialog given the applicationContext
     *
     *@param  applicationContext  the application context
     */
    public ReportSearchDialog(ApplicationContext applicationContext)
    {
        super(applicationContext, applicationContext.getMainPanel().getRootPanel(), searchTypes2);
        
        initialize();
    }
            
    @Override
    protected void performSearch(String searchString)
    {
        List<List<String>> resultTableData = findReports(searchString, Utils.getDatabaseString(searchTypes2, (String) searchTypeCombo.getSelectedItem()));
        if (resultTableData.size() == 0)
            IconLoader.showError(this, SMDResourceBundle.getInstance()
                                    .getMessage("SearchReportDialog.noReportFound"));
        else
        {
            populateResults(resultTableData);
            // Row 0 always exists here, because this branch runs only when at least one result was
            // found.
            resultTable.setRowSelectionInterval(0, 0);
        }
    }
    
    public List<List<String>> findReports(String searchString, String searchType)
    {
        List<ReportItem> reportItems = reportController.getMainPanel().getReportTree().getReportItems();
        List<List<String>> resultTableData = new ArrayList<List<String>>();
        // ID search is an exact lookup through ReportMainPanel.findReportItem, so it yields at
        // most one row and returns before the loop.
        if(searchType.equals("I"))
        {
                ReportItem item = ReportMainPanel.findReportItem(reportItems, searchString);
                if(item != null)
                {
                        List<ReportItem> results = new ArrayList<ReportItem>();
                        results.add(item);
                        resultTableData = toRows(results);
                }
                return resultTableData;
        }

                
        List<ReportItem> results = new ArrayList<ReportItem>();
        for (int i = 0; i < reportItems.size(); i ++)
        {
            ReportItem reportItem = reportItems.get(i);
            if (searchType.equals("N"))
            {
                if (reportItem != null && ! Utils.checkNullEmpty(reportItem.getName()))
                {
                    if (reportItem.getName().toUpperCase().indexOf(
                        searchString.toUpperCase()) != -1)
                    {
                        results.add(reportItem);
                    }
                }
            }
            else if (searchType.equals("U"))
            {
                if (reportItem != null && ! Utils.checkNullEmpty(reportItem.getUID()))
                {
                    if (reportItem.getUID().toUpperCase().indexOf(
                        searchString.toUpperCase()) != - 1)
                    {
                        results.add(reportItem);
                    }
                }
            }
        }
        
        resultTableData = toRows(results);
        return resultTableData;
    }
    
    public List<List<String>> toRows(List<ReportItem> items)
    {
    	List<List<String>> resultTableData = new ArrayList<List<String>>();
        for (int i = 0; i < items.size(); i ++)
        {
            ReportItem item = items.get(i);
            List<String> list = new ArrayList<String>();
            // Column order is ID, UID, name, type; selectReport relies on the ID being in column
            // 0.
            list.add(item.getId());
            list.add(item.getUID());
            list.add(item.getName());
            list.add(String.valueOf(item.getType()));
            resultTableData.add(list);
        }
        
        return resultTableData;
    }
    
    /**
     * Called when a report is selected and the user wishes the view the
     * results.
     */
    @Override
    protected void selectReport()
    {
        int row = resultTable.getSelectedRow();
        // -1 means no row is selected, so nothing is opened.
        if (row == -1) return;
        
        String reportId = (String) resultTable.getValueAt(row, 0);            
        // The dialog is hidden before the report opens; the item is looked up again by ID and
        // opened in a new tab when the defaults ask for it.
        setVisible(false);
        reportController.getMainPanel().getReportTree().openReport(null, reportController.getMainPanel().getReportItem(reportId), reportController.getDefaults().isRunReportInNewTab());
    }
}
