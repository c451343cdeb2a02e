package com.prinonex.admin;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataSource;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.EntryValidator;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * A dialog used to create/modify datasources.  Datasources are for multi-database reporting.
 */
public class DataSourcesDialog extends RecordEditDialog<DataSource>
{
	private static final String TYPE_NAME = "data_sources";
	private List<String> groupNames;

	public DataSourcesDialog(Component owner)
	{
		// The control-locked state is read once, when the dialog is built.
		super(owner, new DataSourceTableModel(), 
				SMDResourceBundle.getInstance().getString("datasources.title"), 0, true, 
				SMDResourceBundle.getInstance().getCommonString("modify.label"), TYPE_NAME,
				true, false, AdminReportPeer.peer().isControlLocked());
		setExportVisible(true);
		setCopyVisible(true);
		setSize(800, 400);
		setLocation(100,100);
	}
	
	public void setRows(List<DataSource> rows)
	{
		super.setRows(rows);
	}

	protected ButtonBar createButtonBar()
	{
		// The primary button is turned off because this dialog has no update action; changes are
		// stored through the editor's validator instead.
		ButtonBar bar = new ButtonBar(new ButtonBar.ButtonBarListener()
		{
			public void onOk()
			{
				//No update button on this dialog
			}
			public void onCancel()
			{
				close();
			}
			public void onHelp()
			{
				
			}
		}, false, SMDResourceBundle.getInstance().getCommonString("update.label"), 
				true, SMDResourceBundle.getInstance().getCommonString("close.label"), 
				false, null, FileDialogSettings.getInstance().isHelpLoaded(), 
				SMDResourceBundle.getInstance().getCommonString("help.label"));
		
		getRootPane().setDefaultButton(bar.getDefaultButton());
		return bar;
	}
	
	/**
	 * Button handler to create a new datasource.
	 */
	protected void addRecord()
	{
		editDataSource((DataSource)null);
	}
	
	/**
	 * Button handler to create a new datasource (copying the selected
	 * datasource's properties).
	 */
	protected void onCopy()
	{
		// A null target means the editor opens a new record, with values copied from the selected
		// datasource.
		openDataSourceEditor((DataSource)null, true);
	}
	
	protected void editRow(int selectedRow)
	{
		editDataSource(getRecord(selectedRow));
	}
	
	/**
	 * Delete the specified datasource after we check that its type may be
	 * deleted and that the user has access to it.
	 */
	protected void deleteRow(int rowIndex)
	{
		DataSource r = getRecord(rowIndex);
	
		try
		{	
			//Datasources of type 0 cannot be deleted
			if (r.getType() == 0)
			{
				DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("DataSourceDialog.nonDeleteDatasource"));
				return;
			}
		
			if (!AdminServerClient.getInstance().canDeleteEntity("DS", r.getId()))
			{
				DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("DataSourceDialog.cannotDelete"));
				return;
			}
			
			
			int ret = DialogUtils.confirmOptionWithTitle(this, 
					MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ConfirmDataSourceDelete"), new String[]{r.getName()}), 
					SMDResourceBundle.getInstance().getTitle("ConfirmDataSourceDelete"),
					JOptionPane.YES_NO_OPTION); 
			if (ret != JOptionPane.YES_OPTION) return;
			
			//Check if we could successfully delete it
			String error = (String) AdminServerClient.getInstance().setDataSourceControl("DeleteControlType", r.getId(), r);
			if (error != null && error.length() != 0)
			{
				DialogUtils.showError(this, error);
				return;
			}
		}
		catch(ServerException se)
		{
			DialogUtils.showError(this, se.getMessage());
			return;
		}
		
		
		super.deleteRow(rowIndex);
	}
	
	/**
	 * Opens a dialog to edit the properties on the specified datasource.
	 * 
	 * @param dataSource the datasource to edit
	 */
	private void editDataSource(DataSource dataSource)
	{
		openDataSourceEditor(dataSource, false);
	}

	private void openDataSourceEditor(DataSource dataSource, boolean copyAction)
	{
		try
		{
			//Load all of the datasource group names once
			if (groupNames == null)
			{
				Map params = new HashMap();
				params.put("GroupType", "DATASOURCE");
				params.put("NamesOnly", "true");
				groupNames = (List<String>)AdminServerClient.getInstance().<String>sendListRequest(RequestConstants.GET_GROUPS_REQUEST, params);
			}
			
			if (dataSource != null)
			{
				// The full record is read again from the server so the editor gets the current
				// values, including the password and properties.
				DataSource tempDatasource = (DataSource)AdminServerClient.getInstance().setDataSourceControl("ReadControlType", dataSource.getId(), (DataSource)null);
				
				dataSource.setName(tempDatasource.getName());
				dataSource.setDriver(tempDatasource.getDriver());
				dataSource.setUrl(tempDatasource.getUrl());
				dataSource.setUser(tempDatasource.getUser());
				dataSource.setPassword(tempDatasource.getPassword());
				dataSource.setType(tempDatasource.getType());
				dataSource.setGroups(tempDatasource.getGroups());
				dataSource.setUsePreparedStatementAndBindVariable(tempDatasource.isUsePreparedStatementAndBindVariable());
				dataSource.setProperties(tempDatasource.getProperties());
			}
				
			// A copy starts from the record being edited, which is null when copying. It is
			// replaced by a fresh server read of the selected row.
			DataSource copyFromDataSource = dataSource;
			if (copyAction)
			{
				Object selected = getSelected();

				if (selected != null)
				{
					copyFromDataSource = (DataSource) AdminServerClient.getInstance().setDataSourceControl(
							"ReadControlType", ((DataSource) selected).getId(), (DataSource) null);
				}
				// If nothing is selected while copying, copyFromDataSource is still null at this
				// point.
				copyFromDataSource.setName("Copy of " + copyFromDataSource.getName());
			}
			
			DataSourceDialog dlg = new DataSourceDialog(this, dataSource);
			dlg.setValidator(new EntryValidator<DataSource>() {
				public boolean validate(Component parent, DataSource owner, DataSource result)
				{
					return validateDataSource(parent, owner, result);
				}
			});
			dlg.showDataSource(dataSource, groupNames, copyFromDataSource);
			dlg.setVisible(true);
		}
		catch(ServerException se)
		{
			DialogUtils.showError(this, se.getMessage());
		}
	}
	
	/**
	 * Validates the entered datasource values and stores them on the server.
	 * 
	 * @param parent the component to use when showing other dialogs
	 * @param ownerObject the datasource being edited, or one not yet in the list for a new datasource
	 * @param result the resulting datasource values that have been entered
	 * @return true if the values were stored, false if they were rejected
	 */
	private boolean validateDataSource(Component parent, DataSource ownerObject, DataSource result)
	{
		/* Check all defined datasources to see if the name has been set in another datasource record. */
		List<DataSource> list = model.getRecords();
		for (int i = 0; i < list.size(); i++)
		{
			DataSource r = list.get(i);
			// Names are compared without regard to case, and the record being edited is skipped,
			// so keeping its own name is allowed.
			if ((r != null) && (!r.equals(ownerObject)) && (r.getName() != null) && Utils.checkEqualsIgnoreNullAndCase(r.getName(), result.getName()))
			{
				DialogUtils.showError(parent, SMDResourceBundle.getInstance().getMessage("DataSourcesDialog.duplicateName"));
				return false;
			}
		}

		try
		{
			// A record that is not in the list yet counts as new and is inserted; otherwise it is
			// updated.
			int pos = list.indexOf(ownerObject);
			String control = "UpdateControlType";
			if (pos == -1)
				control = "InsertControlType";

			DataSource r = result;

			String errorMessage = (String) AdminServerClient.getInstance().setDataSourceControl(control, r.getId(), r);
			if (control.equals("InsertControlType"))
			{
				// On insert, the returned string is kept as the new id, not checked as an error.
				r.setId(errorMessage);
			}
			else
			{
				//Check if we could successfully update it
				if (errorMessage != null && errorMessage.length() != 0)
				{
					DialogUtils.showError(parent, errorMessage);
					return false;
				}
			}
			
			if (pos == -1)
				list.add(result);
			else
				list.set(pos, result);
			
			//Update list before selecting row
			model.setRecords(list);
			
			//Retain proper row selection
			if (pos != -1)
			{
				selectRow(pos);
			}
			else
			{
				// A new record was added at the end, so its index is size minus one.
				selectRow(list.size()-1);
			}
		}
		catch(ServerException se)
		{
			DialogUtils.showError(parent, se.getMessage());
			return false;
		}
		return true;
	}

	
	public void exportRows(int[] rows)
	{
		List<DataSource> availableDatasources = new ArrayList<DataSource>();
		for (int row : rows)
		{
			DataSource dataSource = getRecord(row);
			try
			{
				DataSource tempDatasource = (DataSource) AdminServerClient.getInstance().setDataSourceControl("ReadControlType", dataSource.getId(), dataSource);
				dataSource.setName(tempDatasource.getName());
				dataSource.setDriver(tempDatasource.getDriver());
				dataSource.setUrl(tempDatasource.getUrl());
				dataSource.setUser(tempDatasource.getUser());
				dataSource.setPassword(tempDatasource.getPassword());
				dataSource.setType(tempDatasource.getType());
				dataSource.setGroups(tempDatasource.getGroups());
				dataSource.setUsePreparedStatementAndBindVariable(tempDatasource.isUsePreparedStatementAndBindVariable());
				dataSource.setProperties(tempDatasource.getProperties());
			}
			catch (ServerException se)
			{
				// A failed read still adds the row to the export with whatever values it had
				// locally.
				DialogUtils.showError(this, se.getMessage());
			}

			availableDatasources.add(dataSource);			
		}
		
		try
		{
			// The user's answer only decides whether passwords go into the export; declining does
			// not cancel it.
			int response = DialogUtils.confirmWithTitle(this,
					SMDResourceBundle.getInstance().getMessage("DataSourcesDialog.exportPasswords"),						
					SMDResourceBundle.getInstance().getCommonString("confirm.title")); 

			//Select a filename (and possibly location)
			Object[] results = AdminReportPeer.peer().selectExportFile("DATASOURCES");
			if (results == null) return;

			String strFileName = (String) results[0];
			// A cancelled file choice returns null or has no name, and then nothing is written.
			if (strFileName == null) return;
			
			boolean zip = (Boolean) results[1];

			ConfigXmlExporter exporter = new ConfigXmlExporter();
			exporter.writeDataSources(availableDatasources, strFileName, zip, response == JOptionPane.YES_OPTION);

			DialogUtils.showInfo(this, SMDResourceBundle.getInstance().getMessage("ExportPackageDialog.Success"));
		}
		catch (Exception e)
		{
			DialogUtils.showError(this, e.getMessage());
			ClientLogger.logException(e);
		}
	}

}
