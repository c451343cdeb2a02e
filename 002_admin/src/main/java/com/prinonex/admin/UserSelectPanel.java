/*
 * Provides a cell-editor panel with a sortable, read-only table of report users and a Search
 * button. The user list is loaded from the server once, when the panel is built. onValueChanged
 * selects the row whose login id matches the given value. getValue returns the login id of the
 * selected row. Both methods convert between model and view indices, because sorting reorders the
 * rows shown.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportUser;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.SearchDialog;
import com.prinonex.ui.TableButtonPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * An editor panel used to select a user from a table.
 */
public class UserSelectPanel implements CellEditorPanel.EditorHandler
{
	private JTable table;
	private ReportUserTableModel userTableModel;
	private TableButtonPanel tablePane;
	private ResultTableHelper sortedModel;
	private JPanel panel;
	private JButton searchButton;
	
	public UserSelectPanel()
	{
		// The UI is built first, so that panel and userTableModel exist for the load and for the
		// error dialog below.
		buildUi();

		try
		{
			Map p = new HashMap();
			p.put("ReportUser", "true");
			// The request asks only for report users. If it fails, the error is shown and the
			// table stays empty.
			List users = AdminServerClient.getInstance().sendListRequest(RequestConstants.GET_USERS_REQUEST, p);
			userTableModel.setRecords(users);
		}
		catch(ServerException se)
		{
			DialogUtils.showError(panel, se.getMessage());
		}
	}
	
	public Component getComponent()
	{
		return panel;
	}

	/**
	 * The panel needs no link back to its CellEditorPanel.
	 */
	@Override
	public void attach(CellEditorPanel listener)
	{
		//Do nothing 		
	}

	@Override
	public boolean isValueValid()
	{
		// Any state counts as valid, including no selection, for which getValue returns null.
		return true;
	}

	protected void buildUi()
	{
		panel = new JPanel();
		// All cells are read-only, so clicking a row selects it instead of starting an edit.
		userTableModel = new ReportUserTableModel(false) {
			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				return false;
			}
			
		};
		// The sorter wraps the model, so view row numbers can differ from model row numbers.
		sortedModel = new ResultTableHelper(userTableModel);
		table = new JTable(sortedModel);
		sortedModel.attachTable(table);
		// The header renderer gets the sorter so the headers can reflect the sort.
		table.getTableHeader().setDefaultRenderer(new HeaderRenderer(sortedModel));
		table.setRowHeight(20);
		
		searchButton = new JButton(SMDResourceBundle.getInstance().getCommonString("search.label"));
		searchButton.setMnemonic(KeyEvent.VK_S);
		
		ActionListener searchButtonListener = new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The table is prepared before the search dialog is opened on it.
				DialogUtils.prepareTable(table);
		
				SearchDialog dlg = new SearchDialog(panel, table);
				dlg.prepare();
				dlg.setVisible(true);
			}
		};
		searchButton.addActionListener(searchButtonListener);

		tablePane = new TableButtonPanel(table, null, null, null);
		
		GridItem items[] = { 
			new GridItem(tablePane, 0, 0, 2, 6, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.INSETS_WIDE, 0, 0),
			new GridItem(searchButton, 2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.INSETS_NARROW, 0, 0)
		};
		GridItem.layoutGrid(panel, items);
		panel.setPreferredSize(new Dimension(650, 250));
	}
	
	public void onValueChanged(Object searchVal)
	{
		// A null value, or a login id that no row matches, falls through and clears the selection.
		if (searchVal != null)
		{
			List<ReportUser> records = userTableModel.getRecords();
			for(int i=0; i<records.size(); i++)
			{
				// Only an exact, case-sensitive match counts, and the first matching row wins.
				if (records.get(i).getLoginId().equals(searchVal))
				{
					// The match is found by its model index i and converted to a view index. For
					// example, model row 4 shown as view row 1 selects view row 1.
					table.setRowSelectionInterval(sortedModel.toViewIndex(i),sortedModel.toViewIndex(i));
					return;
				}
			}
		}
		//No matching user was found so clear out any selected rows
		table.clearSelection();
	}

	public Object getValue()
	{
		// The selected view row is mapped to the model row, so the login id is right after sorting.
		int row = table.getSelectedRow();
		// When no row is selected, getSelectedRow returns -1 and the method returns null.
		if (row != -1)
		{
			String userName = userTableModel.getRecords().get(sortedModel.toModelIndex(row)).getLoginId();
			return userName;
		}
		else
		{
			return null;
		}
	}
}
