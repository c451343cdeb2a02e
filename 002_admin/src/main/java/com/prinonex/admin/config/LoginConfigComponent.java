/*
 * Builds the login settings form for the default environment: a default-login-type combo, an admin
 * timeout field, single sign-on fields, and a table of login types edited through a dialog. The
 * table's records supply the combo's choices. refreshLoginTypeCombo rebuilds the combo whenever
 * that list changes: on load, after a dialog entry is stored, and after a row is deleted. save
 * writes back the combo choice, the parsed timeout, the SSO values and the table records. It
 * creates an SSO object only when the form holds some SSO input.
 */
package com.prinonex.admin.config;

import com.prinonex.common.LoginTypeConfiguration;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDLoginConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SingleSignOnConfiguration;
import com.prinonex.common.Utils;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.RecordTablePanel;
import com.prinonex.ui.EntryValidator;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.RecordTableModel;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.ComboBoxField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Component for maintaining the default login type, admin timeout, single sign on values and login types.
 */
public class LoginConfigComponent extends ConfigPanel
{
    private ComboBoxField defaultLoginCombo;
    private LabeledTextField adminTimeoutField;
    private LabeledTextField ssoUserField;
    private LabeledTextField ssoDomainField;
    private CheckBoxField ssoEnabledBox;
    private LoginTypesTableModel loginTypesModel;
    private LoginTypesPanel loginTypesPanel;
    /**
     * The headers are read from the resource bundle once, when the class loads. Their order must
     * match getValueAt: column 0 is the type id and column 1 is the login type text.
     */
    private static final String[] tableColumns = new String[]{SMDResourceBundle.getInstance().getString(
        "ConfigManagementDialog.typeId.column"), SMDResourceBundle.getInstance().getString(
        "ConfigManagementDialog.loginType.column")};

    @Override
    public void init()
    {
        // The sections are built in this order but added general, login types, then SSO. On screen
        // they appear in the add order.
        JPanel general = createLoginPanel();
        JPanel sso = createSsoPanel();
        JPanel loginTypes = createLoginTypesPanel();
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(general);
        add(loginTypes);
        add(sso);
    }

    private JPanel createLoginPanel()
    {
        LocalizedLabel defaultLoginLabel = new LocalizedLabel("ConfigManagementDialog.defaultLogin",
            1);
        // The combo starts empty. Its items come only from refreshLoginTypeCombo.
        defaultLoginCombo = new ComboBoxField();
        LocalizedLabel adminTimeoutLabel = new LocalizedLabel("ConfigManagementDialog.adminTimeoutLabel",
            1);
        adminTimeoutField = new LabeledTextField(new TextDocuments.LimitedDocument(2));
        adminTimeoutField.setName(adminTimeoutLabel.getText());
        JPanel labels = new JPanel();
        GridItem
            .layout(labels, new GridItem[]{new GridItem(defaultLoginLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(defaultLoginCombo, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(adminTimeoutLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(adminTimeoutField, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0)});
        JPanel rval = new JPanel(new BorderLayout());
        rval.add(labels, BorderLayout.NORTH);
        return rval;
    }

    private JPanel createSsoPanel()
    {
        ssoEnabledBox = new CheckBoxField("ConfigManagementDialog.singleSignOnEnabled");
        LocalizedLabel ssoUserLabel = new LocalizedLabel("ConfigManagementDialog.ssoUser");
        ssoUserField = new LabeledTextField();
        LocalizedLabel ssoDomainLabel = new LocalizedLabel("ConfigManagementDialog.ssoDomain");
        ssoDomainField = new LabeledTextField();
        JPanel panel = new JPanel();
        GridItem
            .layout(panel, new GridItem[]{new GridItem(ssoEnabledBox, 0, 0, 3, 1, 1., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(ssoUserLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(ssoUserField, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(ssoDomainLabel, 3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(ssoDomainField, 4, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0)});
        JPanel rval = new JPanel(new BorderLayout());
        rval.add(panel, BorderLayout.NORTH);
        DialogUtils.addTitledBorder(rval, SMDResourceBundle.getInstance().getLabel(
            "ConfigManagementDialog.singleSignon"));
        return rval;
    }

    private JPanel createLoginTypesPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        loginTypesModel = new LoginTypesTableModel();
        loginTypesPanel = new LoginTypesPanel(loginTypesModel);
        panel.add(loginTypesPanel);
        DialogUtils.addTitledBorder(panel, SMDResourceBundle.getInstance().getLabel(
            "ConfigManagementDialog.loginTypes"));
        return panel;
    }

    /**
     * Collects the id of every current table record, in table order, and makes those ids the
     * combo's items.
     */
    private void refreshLoginTypeCombo()
    {
        List types = loginTypesPanel.getRecords();
        List ids = new ArrayList();
        for (Iterator i = types.iterator(); i.hasNext();)
        {
            LoginTypeConfiguration ltc = (LoginTypeConfiguration) i.next();
            ids.add(ltc.getId());
        }
        // The current choice is read before setModel. A new DefaultComboBoxModel selects its first
        // element, so without this step the choice would be lost. For example, with ids A and B
        // and B selected, adding C yields A, B, C with A selected, and setValue then restores B.
        String selected = defaultLoginCombo.getValue();
        defaultLoginCombo.setModel(new DefaultComboBoxModel(ids.toArray()));
        defaultLoginCombo.setValue((Object) selected);
    }

    @Override
    public void load(SMDConfigData systemData)
    {
        super.load(systemData);
        SMDLoginConfiguration loginConfig = systemData.getSMDConfiguration().getDefaultEnvironment()
            .getLoginConfiguration();
        // A new ArrayList is handed to the table, so the table does not hold the configuration's
        // own list object.
        loginTypesPanel.setRecords(new ArrayList(loginConfig.getLoginTypes()));
        // The combo is rebuilt from the freshly loaded ids before the stored default is selected,
        // so the selection is made against the current items.
        refreshLoginTypeCombo();
        defaultLoginCombo.setSelectedItem(loginConfig.getDefaultLoginType());
        // The timeout int is shown as text. save parses it back with Utils.getInt.
        adminTimeoutField.setText(String.valueOf(loginConfig.getAdminTimeoutInterval()));
        SingleSignOnConfiguration sso = loginConfig.getSsoConfig();
        // Without an SSO object, the three SSO components keep whatever they held before.
        if (sso != null)
        {
            ssoEnabledBox.setSelected(sso.isSingleSignonEnabled());
            ssoUserField.setText(sso.getSSOUserParameter());
            ssoDomainField.setText(sso.getSSODomainParameter());
        }
    }

    @Override
    public void save(SMDConfigData systemData)
    {
        SMDLoginConfiguration config = systemData.getSMDConfiguration().getDefaultEnvironment()
            .getLoginConfiguration();
        config.setDefaultLoginType(defaultLoginCombo.getValue());
        config.setAdminTimeoutInterval(Utils.getInt(adminTimeoutField.getText()));
        SingleSignOnConfiguration sso = config.getSsoConfig();
        // An SSO object is created only if the box is ticked or either text field is non-empty.
        // When all three are blank and none existed, the configuration stays without one. An
        // existing object is always updated, even to blank or false values.
        if (sso == null && (ssoEnabledBox.isSelected() || !Utils.checkNullEmpty(ssoUserField.getText())
            || !Utils.checkNullEmpty(ssoDomainField.getText())))
        {
            sso = new SingleSignOnConfiguration();
            config.setSsoConfig(sso);
        }
        if (sso != null)
        {
            sso.setSingleSignonEnabled(ssoEnabledBox.isSelected());
            sso.setSSOUserParameter(ssoUserField.getText());
            sso.setSSODomainParameter(ssoDomainField.getText());
        }
        // The records currently in the table replace the configuration's login type list.
        config.setLoginTypes(loginTypesPanel.getRecords());
    }

    @Override
    public boolean canSave()
    {
        // Only the timeout field is validated. The combo, SSO fields and table are not checked.
        return DialogUtils.areFieldsValid(new JComponent[]{adminTimeoutField});
    }

    @Override
    public void setEnabled(boolean enable)
    {
        // loginTypesPanel is included here. Its own setEnabled hides the add and delete buttons
        // rather than greying them out.
        DialogUtils.setEnabled(enable, new JComponent[]{defaultLoginCombo, adminTimeoutField, ssoUserField,
            ssoDomainField, ssoEnabledBox, loginTypesPanel});
    }

    /**
     * Table panel for the login types. Add and modify open a LoginTypeDialog whose validator calls
     * validateAndStore, and delete refreshes the combo.
     */
    private class LoginTypesPanel extends RecordTablePanel<LoginTypeConfiguration>
    {
        /**
         * The last state given to setEnabled is kept here so that dialogs opened later are enabled
         * or disabled to match.
         */
        private boolean enabled = true;

        public LoginTypesPanel(LoginTypesTableModel model)
        {
            super(model);
        }

        protected void onAdd()
        {
            // A null record tells showEditDialog and validateAndStore that this is a new entry,
            // not an edit.
            showEditDialog(null);
        }

        protected void modifyRow(int row)
        {
            showEditDialog(getRecord(row));
        }

        @Override
        protected void deleteRow(int row)
        {
            // The row is removed first, so the rebuilt combo no longer lists the deleted id.
            super.deleteRow(row);
            refreshLoginTypeCombo();
        }

        private void showEditDialog(LoginTypeConfiguration type)
        {
            LoginTypeDialog dlg = new LoginTypeDialog(this, type);
            // The validator hands each entry from the dialog to validateAndStore. Its boolean
            // result tells the dialog whether the entry was accepted.
            dlg.setValidator(new EntryValidator<LoginTypeConfiguration>()
            {
                public boolean validate(Component owner, LoginTypeConfiguration o, LoginTypeConfiguration n)
                {
                    return validateAndStore(owner, o, n);
                }
            });
            dlg.setEnabled(enabled);
            dlg.setValue(type);
            dlg.setVisible(true);
        }

        /**
         * Rejects an id that clashes with another row, then appends or replaces the record,
         * reselects it and refreshes the combo.
         */
        private boolean validateAndStore(Component owner, LoginTypeConfiguration original,
            LoginTypeConfiguration newType)
        {
            List types = model.getRows();
            for (int i = 0; i < types.size(); i++)
            {
                LoginTypeConfiguration type = (LoginTypeConfiguration) types.get(i);
                // Null rows, rows with a null id, and the row being edited (equal to original) are
                // not compared. A record can therefore keep its own id: editing B while leaving
                // the id as B is accepted. Editing B to A when another row already has A shows the
                // duplicate error and returns false.
                if (type == null || type.equals(original) || type.getId() == null)
                    continue;
                if (Utils.checkEqualsIgnoreNullAndCase(type.getId(), newType.getId()))
                {
                    DialogUtils.showError(owner, SMDResourceBundle.getInstance().getMessage(
                        "LoginConfigComponent.duplicateId"));
                    return false;
                }
            }
            // The index is -1 for a new entry (original is null) or when the original is not in
            // the list. In that case the record is appended and the last row is selected.
            // Otherwise it replaces the old record in place and the same row is reselected.
            int index = types.indexOf(original);
            if (index == -1)
                types.add(newType);
            else
                types.set(index, newType);
            // The changed list is handed back to the model before a row is selected, so the
            // selection refers to the updated rows.
            model.setRows(types);
            if (index != -1)
                selectRow(index);
            else
                selectRow(types.size() - 1);
            // The combo is rebuilt because an id may have been added or renamed.
            refreshLoginTypeCombo();
            return true;
        }

        /**
         * Only the add and delete buttons are hidden. Editing an existing row is governed by the
         * stored flag, which showEditDialog passes to the dialog.
         */
        @Override
        public void setEnabled(boolean b)
        {
            enabled = b;
            addButton.setVisible(b);
            deleteButton.setVisible(b);
        }
    }

    private static class LoginTypesTableModel extends RecordTableModel<LoginTypeConfiguration>
    {
        public LoginTypesTableModel()
        {
            super(tableColumns);
        }

        /**
         * Cells are never edited in place. Every change goes through the dialog and
         * validateAndStore.
         */
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }

        public Object getValueAt(int row, int col)
        {
            LoginTypeConfiguration cfg = rows.get(row);
            if (col == 0)
                return cfg.getId();
            else if (col == 1)
                return cfg.getLoginTypeText();
            // Any column index other than 0 or 1 yields null.
            return null;
        }

        public void setValueAt(Object val, int row, int col)
        {
            LoginTypeConfiguration cfg = rows.get(row);
            // The record is flagged as modified before its id or text is changed. Values are
            // converted with Utils.getString.
            cfg.setModified(true);
            if (col == 0)
                cfg.setId(Utils.getString(val));
            else if (col == 1)
                cfg.setLoginTypeText(Utils.getString(val));
        }
    }
}
