/*
 * Report search dialog: the user picks a search type and enters text, and performSearch maps the
 * type label to its one-letter code and queries the server. The results fill the inherited table
 * with the first row selected. Choosing the data source type replaces the search field's choices
 * with the server's data source names, while any other type reruns the search. Selecting a result
 * opens that report in the main window by the id in column 0.
 */
package com.prinonex.admin;

import com.prinonex.common.DataSource;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.ui.AbstractSearchDialog;
import com.prinonex.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class SearchReportDialog extends AbstractSearchDialog
{
	// N=name; U=uid; S=sql; I=id; D=datasource
	private static final String[][] SEARCH_TYPES =
	{
		{
        SMDResourceBundle.getInstance().getString("SearchReportDialog.SearchTypeName"), 
        SMDResourceBundle.getInstance().getString("SearchReportDialog.SearchTypeUID"), 
        SMDResourceBundle.getInstance().getString("SearchReportDialog.SearchTypeID"), 
        SMDResourceBundle.getInstance().getString("SearchReportDialog.SearchTypeSQL"), 
        SMDResourceBundle.getInstance().getString("SearchReportDialog.SearchTypeDS")
        },
        { "N", "U", "I", "S", "D" }
	};

	
    public SearchReportDialog (ApplicationContext p_context)
    {
        super (p_context, AdminMainWindow.getInstance(), SEARCH_TYPES);
        buildUi();
    }

    protected void performSearch (String p_query)
    {
        try
        {
            // The chosen label is found in row 0 of SEARCH_TYPES and the code in the same column
            // of row 1 is sent, e.g. the SQL label gives "S".
            String reportType = Utils.getDatabaseString(SEARCH_TYPES, 
                    (String) searchTypeCombo.getSelectedItem());
            
            List result = AdminServerClient.getInstance().searchReports (reportType, p_query);
            if (result.size () == 0)
            {
            	DialogUtils.showError(this, 
    		            SMDResourceBundle.getInstance().getMessage ("SearchReportDialog.noReportFound"));
            }
            else
            {
                showResults(result);
                // Selecting the first row right away is safe because an empty result took the
                // error branch above.
                resultTable.setRowSelectionInterval(0, 0);
            }
        }
        catch (ServerException e)
        {
        	DialogUtils.showError(this, e.getMessage());
        }
    }


    /**
     * Splits on spaces but skips any space while the text before it holds an odd count of double
     * quotes, as reported by Utils.getDelimCount, which keeps quoted spans whole with their
     * quotes. For example, a "b c" d gives a, "b c" and d. Blank tokens from repeated spaces are
     * dropped, and null gives an empty list.
     */
    public static List<String> splitQuotedArgs (String p_text)
    {
        List<String> args = new ArrayList<String> ();
        if (p_text != null)
        {
            int start = 0, end = 0, i = 0;
            final String SEPARATOR = " ";
            while ((end = p_text.indexOf (SEPARATOR, i)) != -1)
            {
                if (Utils.getDelimCount (p_text.substring (0, end), "\"") % 2 != 0)
                {
                    i = end + SEPARATOR.length ();
                }
                else
                {
                    String token = p_text.substring (start, end);
                    if (token.trim ().length () != 0)
                        args.add (token.trim ());
                    i = start = end + SEPARATOR.length ();
                }
            }
            // Whatever follows the last split point becomes the final token, so text after an
            // unclosed quote ends up in one token.
            String token = p_text.substring (start);
            if (token.trim ().length () != 0)
                args.add (token.trim ());
        }
        return args;
    }

    protected void onSearchTypeChanged(String p_type)
    {
    	if (Utils.checkEquals(p_type, 
		            SMDResourceBundle.getInstance().getString("SearchReportDialog.SearchTypeDS")))
    	{
    		// For the data source type the search field becomes a list of data source names, and
    		// runSearch is not called on this path.
    		searchField.setModel( 
    				new DefaultComboBoxModel(loadDataSourceNames().toArray()));
    	}
    	else
    	{
	    	runSearch();
    	}
    }
    
    protected List<String> loadDataSourceNames()
    {
    	List<DataSource> allDs = null;
    	try
        {
			allDs = AdminServerClient.getInstance().sendListRequest(RequestConstants.GET_DATASOURCES_REQUEST, null);
        }
        catch (ServerException p_exc)
        {
            // On a server error the message is shown, allDs stays null and the loop below returns
            // an empty list.
            DialogUtils.showError (this, p_exc.getMessage ());
        }

    	List<String> dsNames = new ArrayList<String>();
    	for (int i = 0; allDs != null && i < allDs.size(); i++)
    	{
    		dsNames.add(allDs.get(i).getName());
    	}
    	
    	return dsNames;
    }


    protected void selectReport()
    {
        int i = resultTable.getSelectedRow();
        if (i == -1)
            return;

        // The value in column 0 of the selected row is taken as the report id passed to the main
        // window.
        String reportId = (String) resultTable.getValueAt(i, 0);
        AdminMainWindow.getInstance().selectReport(reportId);
    }
    
    public static void main (String[] args) throws Exception
    {
    }


}
