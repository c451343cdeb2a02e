/*
 * Dialog for listing and maintaining user groups: it shows them in a UserGroupTableModel and sends
 * every create, read, update and delete to the server through AdminServerClient.setGroupControl
 * with a command name. Adding, editing and copying all go through openGroupEditor. That method
 * loads the user list, reads the source group from the server and opens a UserGroupDialog whose
 * validator calls validateAndSave. validateAndSave rejects duplicate names, chooses insert or
 * update, then writes the result into the table and selects it. Deleting asks for confirmation and
 * removes a table row only after the server reports no error.
 */
package com.prinonex.admin;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ReportUser;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserGroup;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.EntryValidator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class GroupAdminPanel extends RecordEditDialog<UserGroup>
{
    private static final String TABLE_NAME = "user_group";
    /**
     * User list shared by every editor this dialog opens; the first openGroupEditor call fills it
     * and later calls reuse it without asking the server again.
     */
    private List<ReportUser> users;

    public GroupAdminPanel(Component p_parent)
    {
        super(
            p_parent, 
            new UserGroupTableModel(), 
            SMDResourceBundle.getInstance().getString ("groups.title"), 
            0, 
            true, 
            SMDResourceBundle.getInstance().getCommonString ("modify.label"), 
            TABLE_NAME, 
            true,
            false,
            AdminReportPeer.peer().isControlLocked());

        setSearchVisible (true);
        setExportVisible(true);
        setCopyVisible(true);
    }
    
    public void setRows(List<UserGroup> p_groups)
    {
        super.setRows(p_groups);
    }

    protected ButtonBar createButtonBar()
    {
        // onCancel is the only listener method with a body: it closes the dialog, while onOk and
        // onHelp do nothing.
        ButtonBar buttonBar = new ButtonBar (
                new ButtonBar.ButtonBarListener()
                {
                    public void onOk()
                    {
                    }

                    public void onCancel()
                    {
                        close();
                    }

                    public void onHelp()
                    {
                    }
                },
                false,
                SMDResourceBundle.getInstance().getCommonString("update.label"), 
                
                true,
                SMDResourceBundle.getInstance().getCommonString("close.label"), 
                
                
                false,
                null, 
                
                FileDialogSettings.getInstance().isHelpLoaded(),
                SMDResourceBundle.getInstance().getCommonString("help.label"));
        getRootPane ().setDefaultButton (buttonBar.getDefaultButton ());
        return buttonBar;
    }

    /**
     * Opens the group dialog to create a new group.
     */ 
    protected void addRecord ()
    {
        // A null source skips the server read in openGroupEditor. Because indexOf(null) in
        // validateAndSave then finds no row and returns -1, saving sends an insert.
        editGroup (null);
    }

    protected void onCopy ()
    {
        // Copy passes a null source, so openGroupEditor reads the selected group from the server
        // and renames it. The original handed to the editor stays null, so saving inserts a new
        // group rather than updating the selected one.
        UserGroup sourceGroup = null;
        openGroupEditor (sourceGroup, true);
    }

    protected void editRow (int p_i)
    {
        UserGroup sourceGroup = getRecord (p_i);
        editGroup(sourceGroup);
    }

    public void deleteRows(int[] p_ids)
    {
        //  Ask for confirmation.
        if (DialogUtils.showConfirm(this, 
                        SMDResourceBundle.getInstance().getMessage ("ConfirmGroupDelete"), 
                        SMDResourceBundle.getInstance().getTitle ("ConfirmGroupDelete"), 
                        JOptionPane.YES_NO_OPTION) 
            !=
             JOptionPane.YES_OPTION)
            return;

        // Rows are deleted from the highest index down, so removing one row does not shift the
        // indexes of rows still to be deleted when p_ids is ascending.
        for (int i = p_ids.length -1 ; i >= 0; i--)
        {
            // Confirmation was asked once for the whole selection above, so each call skips its
            // own prompt.
            deleteGroup(p_ids[i], false);
        }
    }

    protected void deleteRow(int p_i)
    {
        deleteGroup(p_i, true);
    }

    protected void deleteGroup (int p_i, boolean p_confirm)
    {
    	UserGroup group = getRecord (p_i);

        try
        {
            if (p_confirm) 
            {
                //  Ask for confirmation.
                if (DialogUtils.showConfirm(this, 
                    SMDResourceBundle.getInstance().getMessage ("ConfirmGroupDelete"), 
                    SMDResourceBundle.getInstance().getTitle ("ConfirmGroupDelete"), 
                    JOptionPane.YES_NO_OPTION) 
                    !=
                     JOptionPane.YES_OPTION)
                    return;
            }

            // The server answers a delete with an error message, and a null or empty string means
            // success.
            String errMsg = (String) 
			(AdminServerClient.getInstance().setGroupControl (
			    "DeleteControlType", group.getName(), group));

            if (errMsg != null && errMsg.length () != 0)
            {
                DialogUtils.showError(this, errMsg);
                return;
            }
        }
        catch (ServerException p_exc)
        {
        	DialogUtils.showError(this, p_exc.getMessage ());
            return;
        }

		// The table row is removed only after the server accepted the delete, because every error
		// path returns before this line.
		super.deleteRow(p_i);
    }

    private void editGroup (UserGroup p_source)
    {
    	openGroupEditor(p_source, false);
    }
    
    private void openGroupEditor (UserGroup p_source, boolean p_copy)
    {
        try
        {
            if (users == null)
                users = AdminServerClient.getInstance().sendListRequest(RequestConstants.GET_USERS_REQUEST, null);

            if (p_source != null)
            {
            	// The server copy is read and its name, description, users and type are copied
            	// into the table's own record, so the editor starts from the server's current
            	// state.
            	UserGroup group = (UserGroup)	
            		(AdminServerClient.getInstance().setGroupControl (
            			"ReadControlType", 
            			p_source.getName(), p_source));
            	p_source.setName(group.getName());
            	p_source.setDescription(group.getDescription());
            	p_source.setUsers(group.getUsers());
            	p_source.setGroupType(group.getGroupType());
            }
            
            UserGroup newRecord = p_source;
            if (p_copy)
            {
                // For a copy the selected group is read fresh from the server and renamed with a
                // prefix, e.g. "Sales" becomes "Copy of Sales".
                Object selected = getSelected();
                if (selected != null)
                {
                    newRecord = (UserGroup) 
                        (AdminServerClient.getInstance().setGroupControl (
                            "ReadControlType", 
                            ((UserGroup)selected).getName(), (UserGroup) null));
                }
    
            	newRecord.setName("Copy of " + newRecord.getName());
            }

            UserGroupDialog editor;
            // The editor gets p_source as the original and newRecord as the working record; for a
            // plain edit both are the same object.
            editor = new UserGroupDialog(this, p_source);
            editor.setValidator(new EntryValidator<UserGroup>()
            {
				@Override
                public boolean validate(Component p_parent, 
                		UserGroup p_orginalEdited, UserGroup p_newEdited)
                {
					// The dialog's edited result is handed to validateAndSave, which both checks
					// and saves it.
					return validateAndSave(p_parent, p_orginalEdited, p_newEdited);
                }
            });
            editor.loadGroup(p_source, users, newRecord);
            editor.setVisible(true);
        }
        catch (ServerException p_exc)
        {
        	DialogUtils.showError(this, p_exc.getMessage ());
        }
    }
    
    /**
     *  When a group is added or updated, this method is called by the group modal
     *  dialog callback.
     *  
     * @param p_orginalEdited null for new
     */
    private boolean validateAndSave(Component p_parent, 
    		UserGroup p_orginalEdited, UserGroup p_newEdited)
    {
    	//1) validate name
        List existingGroups = model.getRecords();
        // A save is rejected if any other group already has the new name. The original record is
        // excluded through equals, so an edited group may keep its own name. Names are compared
        // case-sensitively, so "Sales" and "sales" can coexist.
        for (int i = 0; i < existingGroups.size(); i++)
        {
            UserGroup existing = (UserGroup) existingGroups.get(i);
            if (existing != null && !existing.equals(p_orginalEdited)
                && existing.getName() != null 
                && existing.getName().equals(p_newEdited.getName()))
                {
                	DialogUtils.showError(p_parent,
                        SMDResourceBundle.getInstance().getMessage ("GroupsDialog.duplicateName"));
                    return false;
                }
        }
        
        try
        {
            // The original's position in the model chooses the command: -1, which includes a null
            // original for new groups and copies, means insert, while any other index means update
            // at that row.
            int recordId = existingGroups.indexOf(p_orginalEdited);
            String commandName = recordId == -1 ? 
            		"InsertControlType" : 
            			"UpdateControlType";

            String errMsg = (String) (AdminServerClient.getInstance().setGroupControl (
            		commandName, 
            		p_newEdited.getName(), p_newEdited));

            if (errMsg != null && errMsg.length() != 0)
            {
            	DialogUtils.showError(p_parent, errMsg);
                return false;
            }

            // The record list is changed only after the server reports success. It is then handed
            // back to the model and the affected row is selected. A new group is appended, so with
            // three existing groups it lands at index 3, which is size() - 1.
            if (recordId == -1)
            	// new row
                existingGroups.add(p_newEdited);
            else
            	// modified row
                existingGroups.set (recordId, p_newEdited);
        	
            model.setRecords (existingGroups);
            if (recordId != -1)
            {
                selectRow(recordId);
            }
            else
            {
                selectRow(existingGroups.size() - 1);
            }
            return true;
        }
        catch (ServerException p_exc)
        {
        	DialogUtils.showError(p_parent, p_exc.getMessage ());
            return false;
        }
    }
	
    public void exportRows(int[] rows)
    {
    	// Only the names of the selected groups are passed to the exporter.
    	List<Object> sel = new ArrayList<Object>();
    	int[] temp = rows;
    	for (int r : temp)
    	{
    		String name = getRecord(r).getName();
    		sel.add(name);
           }
        try
        {
            Object[] exportOptions = 
            	AdminReportPeer.peer().selectExportFile("GROUPS");
            // A null option array or a null file name ends the export without a message. Otherwise
            // element 0 holds the file name and element 1 a Boolean replace flag for the exporter.
            if (exportOptions == null)
            	return;

            String fileName = (String)exportOptions[0];
            if (fileName == null) return;

            boolean replace = ((Boolean)exportOptions[1]).booleanValue();
            
            // dump groups to file
            new ConfigXmlExporter().writeListItems(sel, fileName, replace);
            
            DialogUtils.showInfo(this, 
            		SMDResourceBundle.getInstance().getMessage("ExportPackageDialog.Success"));

        }
        catch (Exception p_exc)
        {
        	// Any failure here, including a wrong type in the option array, is shown to the user
        	// and also logged.
        	DialogUtils.showError(this, p_exc.getMessage ());
        	ClientLogger.logException(p_exc);
        }
    }

}
