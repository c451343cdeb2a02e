/*
 * Shows the non-report users fetched from the server in a read-only table and turns the selected
 * rows into a ';'-separated string of mobile numbers for the SMS dialog. It acts as the editor
 * handler of a CellEditorPanel. getValue merges the number typed in the owning SmsDialog with the
 * selection, and onValueChanged replaces the stored string. Each selected user without a mobile
 * number triggers its own message and is skipped.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.ReportUser;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class SmsRecipientPanel extends JPanel implements CellEditorPanel.EditorHandler {
	private JTable table;
    private DefaultTableModel tableModel;
    /**
     * One row per user, with four columns in the order of columnNames: login, first name, last
     * name, mobile.
     */
    private String[][] rows;
    private String[] columnNames = { 
    								SMDResourceBundle.getInstance().getLabel("SMSPopupComponent.login"),
    							     SMDResourceBundle.getInstance().getLabel("SMSPopupComponent.firstName"),
                                     SMDResourceBundle.getInstance().getLabel("SMSPopupComponent.lastName"),
                                     SMDResourceBundle.getInstance().getLabel("SMSPopupComponent.mobile")
                                     };
    /**
     * Accumulated result; every number appended by buildRecipients is followed by ';'.
     */
    private String recipients;
    private SmsDialog source;
    /**
     * Used as "+" plus this number; a recipient string equal to that prefix alone counts as empty.
     */
    private int countryCode;

    public SmsRecipientPanel(SmsDialog source, int countryCode) {
        super();
        this.source = source;
        this.countryCode = countryCode;
        initComponents();
        loadUsers();
    }

    public Component getComponent() {
        return this;
    }

    public void attach(CellEditorPanel p) {
    }

    public boolean isValueValid() {
        return true;
    }

    /**
     * Called from the constructor after initComponents, which must run first because it creates
     * tableModel.
     */
    private void loadUsers() {
        try {
            Map parameters = new HashMap();
            // Load only ReportUser(= false)
            parameters.put("ReportUser", "false");

            List users = ReportDataAccess.getInstance().sendListRequest(RequestConstants.GET_USERS_REQUEST,  parameters);
            // The row array is sized from the returned list, one row per user.
            rows = new String[users.size()][4];
            for (int i = 0; i < users.size(); i++) {
                rows[i][0] = ((ReportUser) users.get(i)).getLoginId();
                rows[i][1] = ((ReportUser) users.get(i)).getFirstName();
                rows[i][2] = ((ReportUser) users.get(i)).getLastName();
                rows[i][3] = ((ReportUser) users.get(i)).getMobile();
            }
        } catch (ServerException ex) {
            IconLoader.showMessage(this, ex.getMessage());
        }
        // Setting the data vector also installs the column headers.
        tableModel.setDataVector(rows, columnNames);
    }

    protected void initComponents() {
        setLayout(new BorderLayout());

        // Overriding isCellEditable keeps every cell read-only, so clicks only select rows.
        tableModel = new DefaultTableModel() {
            // Make cells as non editable
            public boolean isCellEditable(int rowIndex, int vColIndex) {
                return false;
            }
        };
        table = new JTable(tableModel);
        table.setBackground(Color.white);
        table.setRowHeight(22);
        TableButtonPanel p = new TableButtonPanel(table, null, null, null);
        table.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());
        
        GridItem[] items = { new GridItem(p, 0, 0, 2, 6, 1.0, 1.0,
                18, 1, GridItem.PANEL_INSETS, 0, 0) };

        JPanel pnl = new JPanel();
        GridItem.addItems(pnl, items);
        add(pnl, BorderLayout.CENTER);
        setPreferredSize(new Dimension(650, 300));
    }

    /**
     * Appends to the current recipients rather than resetting them; getValue resets them first.
     * With country code 44, an empty string plus a selected user with mobile 7700 gives "7700;".
     * If that user had no mobile, the string becomes "+44" and a message names the user's login.
     */
    public void buildRecipients() {
        int[] selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            if (selectedRows[i] != -1) {
                // Column 3 holds the mobile number; column 0 holds the login shown in the message.
                if (Utils.checkNullEmpty(Utils.getString((table.getValueAt(selectedRows[i], 3))))) {
                    String message = MessageFormat.format(SMDResourceBundle
                            .getInstance().getMessage("SMSDialog.emptyMobile"), Utils.getString(table.getValueAt(
                            selectedRows[i], 0)));

                    // The country prefix is added only when nothing has been collected yet, so it
                    // never lands in front of numbers already present.
                    if (Utils.checkNullEmpty(getRecipients()))
                        setRecipients("+" + countryCode);
                    IconLoader.showMessage(this, message);

                } else {
                    setRecipients(getRecipients() + Utils.getString(table.getValueAt(selectedRows[i], 3)) + ";");
                }
            }
        }
    }

    public void onValueChanged(Object val) {
        setRecipients(Utils.getString(val));
    }

    /**
     * Starts from the number in the SmsDialog field, treating a bare "+countryCode" as nothing
     * typed, then appends every selected row. For example, "+44" typed plus rows 7700 and 7701
     * gives "7700;7701;". Each call rebuilds from the field, so repeated calls do not add the same
     * numbers twice.
     */
    public Object getValue() {
        String recipient = source.getMobileNumber();
        if (recipient.equals("+" + countryCode)) {
            recipient = "";
        }
        if (!Utils.checkEquals(recipient, recipients)) {
            recipients = recipient;
        }
        buildRecipients();
        return getRecipients();
    }

    /**
     * @param recipients
     *            The recipients to set.
     */
    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    /**
     * @return Returns the recipients.
     */
    public String getRecipients() {
        return recipients;
    }
}
