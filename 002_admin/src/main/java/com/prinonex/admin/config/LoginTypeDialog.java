/*
 * Edits one login configuration in a dialog whose fields switch with the chosen login type.
 * createContent builds the id, timeout and type fields above a card panel that holds an LDAP card
 * and a datasource card; the type combo's listener shows the matching card, or hides the panel for
 * any other type. setValue copies a configuration into these fields, so createContent must have
 * run first. On OK the mandatory fields for the selected type are checked, a new configuration
 * object of the matching class is built from the fields and stored in previousValue, and only then
 * does the superclass OK handling run.
 */
package com.prinonex.admin.config;

import com.prinonex.common.DataSourceLoginType;
import com.prinonex.common.LDAPLoginType;
import com.prinonex.common.LoginTypeConfiguration;
import com.prinonex.common.SMDLoginType;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ComboBoxField;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dialog for editing a login type configuration. The properties panel shows
 * the LDAP or datasource fields depending on the selected login type.
 */
public class LoginTypeDialog extends AbstractConfigDialog<LoginTypeConfiguration> {
    private LabeledTextField nameField;
    private LabeledTextField timeoutField;
    private LabeledTextField ldapServerField;
    private LabeledTextField ldapParametersField;
    private LabeledTextField datasourceNameField;
    private LabeledTextField functionNameField;
    private LabeledTextField sqlField;
    private ComboBoxField loginTypeCombo;
    private ComboBoxField ldapAuthTypeCombo;
    /**
     * Holds the two cards under the names LDAP and Datasource, which must match the type strings
     * that the listener, validateFields and buildConfiguration compare against.
     */
    private JPanel cardPanel;
    private JPanel ldapPanel;
    private JPanel datasourcePanel;
    private CardLayout cardLayout;

    /**
     * Construct a new instance.
     * 
     * @param parent the parent window of the dialog.
     * @param configuration the configuration shown in the title, or null for a new one
     */
    public LoginTypeDialog(final Component parent, final LoginTypeConfiguration configuration) {
        // The title uses the id of the given configuration, or a fixed text when it is null. The
        // configuration is only read here; its fields are filled by setValue.
        super(parent, SMDResourceBundle.getInstance().getString("LoginTypeDialog.title") + " - "
                + (configuration == null ? "New Login Type" : configuration.getId()));
        // The size is set before positioning because setLocationRelativeTo places the dialog using
        // its current size.
        setSize(400, 300);
        setLocationRelativeTo(parent);
    }

    @Override
    public void setValue(final LoginTypeConfiguration configuration) {
        super.setValue(configuration);
        // A null configuration leaves every field as it is.
        if (configuration != null) {
            nameField.setText(configuration.getId());
            // The selected type text decides which card is shown and which fields are mandatory on
            // OK.
            loginTypeCombo.setSelectedValue(configuration.getLoginTypeText());
            timeoutField.setText(String.valueOf(configuration.getTimeoutInterval()));
            // Only the fields of the matching subclass are filled; the other card's fields keep
            // what they held, and a configuration of neither class fills neither card.
            if (configuration instanceof LDAPLoginType) {
                final LDAPLoginType ldap = (LDAPLoginType) configuration;
                ldapServerField.setText(ldap.getLdapServerURL());
                ldapAuthTypeCombo.setSelectedValue((Object) ldap.getLdapAuthType());
                ldapParametersField.setText(ldap.getLdapParameters());
            } else if (configuration instanceof DataSourceLoginType) {
                final DataSourceLoginType ds = (DataSourceLoginType) configuration;
                datasourceNameField.setText(ds.getDatasourceName());
                functionNameField.setText(ds.getFunctionName());
                sqlField.setText(ds.getSql());
            }
        }
    }

    @Override
    protected Component createContent() {
        final JPanel contentPanel = new JPanel(new BorderLayout());
        final LocalizedLabel nameLabel = new LocalizedLabel("LoginTypeDialog.id", 1);
        nameField = new LabeledTextField(nameLabel);

        // timeout panel
        final LocalizedLabel timeoutLabel =
                new LocalizedLabel("LoginTypeDialog.timeout", 1);
        // Unlike nameField, the timeout field is built on LimitedDocument(2) and gets the label
        // text as its component name.
        timeoutField = new LabeledTextField(new TextDocuments.LimitedDocument(2));
        timeoutField.setName(timeoutLabel.getText());

        // type panel
        final LocalizedLabel typeLabel =
                new LocalizedLabel("LoginTypeDialog.type", 1);
        // These strings are also the card names and the type text stored in the built
        // configuration; LDAP and Datasource must match the names registered in layoutPanels.
        final String[] typeNames = {"BIPLUS", "LDAP", "Datasource"};
        loginTypeCombo = new ComboBoxField(typeNames);
        loginTypeCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Example: choosing Datasource makes the card panel visible and flips it to the
                // datasource card, while choosing BIPLUS hides the card panel entirely.
                final String selectedName = (String) loginTypeCombo.getSelectedItem();
                if (Utils.checkEquals(selectedName, "LDAP")) {
                    cardPanel.setVisible(true);
                    cardLayout.show(cardPanel, "LDAP");
                } else if (Utils.checkEquals(selectedName, "Datasource")) {
                    cardPanel.setVisible(true);
                    cardLayout.show(cardPanel, "Datasource");
                } else {
                    cardPanel.setVisible(false);
                }
                // validate lays out the content panel again after the card panel's visibility
                // changes.
                contentPanel.validate();
            }
        });

        // property panel
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        // Hidden at start; only the type listener makes it visible.
        cardPanel.setVisible(false);
        DialogUtils.setTitledBorder(cardPanel,
                SMDResourceBundle.getInstance().getLabel("LoginTypeDialog.props"));

        // mandatory field panel
        final JPanel mandatoryFieldPanel = new JPanel();
        // Rows 0 to 2 pair a label in column 0 with a field spanning columns 1 and 2, and the card
        // panel fills row 3 across all three columns, taking the spare space through its 1.0
        // weights.
        final GridItem[] fields = new GridItem[] {
                new GridItem(nameLabel, 0, 0, 1, 1, 0,
                        0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        GridItem.FIELD_INSETS,
                        0, 0),// id label
                new GridItem(nameField, 1, 0, 2, 1, 1.0,
                        0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        GridItem.FIELD_INSETS, 0,
                        0),// id
                new GridItem(
                        timeoutLabel, 0, 1, 1, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        GridItem.FIELD_INSETS, 0, 0),// timeout label
                new GridItem(
                        timeoutField, 1, 1, 2, 1, 1.0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0,
                        0),// timeout
                new GridItem(
                        typeLabel, 0, 2, 1, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        GridItem.FIELD_INSETS, 0, 0),// type label
                new GridItem(loginTypeCombo, 1, 2, 2, 1,
                        1.0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        GridItem.FIELD_INSETS, 0,
                        0),// type
                new GridItem(cardPanel, 0, 3, 3, 2, 1.0, 1.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        GridItem.FIELD_INSETS, 0,
                        0)// sub panel
        };
        GridItem.layout(mandatoryFieldPanel, fields);
        // layout all the panels
        layoutPanels();
        // Only the mandatory field panel, which also contains the card panel, is placed, at the
        // top of the border layout.
        contentPanel.add(mandatoryFieldPanel, BorderLayout.NORTH);
        return contentPanel;
    }

    private void layoutPanels() {

        // LDAP panel
        buildLdapPanel();
        // Datasource panel
        buildDatasourcePanel();
        // These card names are the ones the type listener passes to cardLayout.show.
        cardPanel.add(ldapPanel, "LDAP");
        cardPanel.add(datasourcePanel, "Datasource");
    }

    private void buildLdapPanel() {
        ldapPanel = new JPanel();
        // Server URL
        final LocalizedLabel ldapServerLabel =
                new LocalizedLabel("LoginTypeDialog.ldapServer", 1);
        ldapServerField = new LabeledTextField(ldapServerLabel);

        // LDAP Authentication Type field
        final LocalizedLabel ldapAuthTypeLabel =
                new LocalizedLabel("LoginTypeDialog.ldapAuthType", 1);
        // Simple is the only listed choice, but the combo is made editable so that a different
        // auth type can be typed.
        final String[] authTypeNames = {"Simple"};
        ldapAuthTypeCombo = new ComboBoxField(authTypeNames);
        ldapAuthTypeCombo.setEditable(true);

        // LDAP parameters field
        final LocalizedLabel ldapParametersLabel =
                new LocalizedLabel("LoginTypeDialog.ldapParameters");
        ldapParametersField = new LabeledTextField();

        // add all the fields
        final GridItem[] fields = new GridItem[] {
                new GridItem(
                        ldapServerLabel, 0, 0, 1, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        GridItem.FIELD_INSETS, 0, 0),// ldapServer label
                new GridItem(ldapServerField, 1, 0, 2, 1,
                        1.0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        GridItem.FIELD_INSETS, 0,
                        0), // ldapServer
                new GridItem(ldapAuthTypeLabel, 0, 1, 1, 1,
                        0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        GridItem.FIELD_INSETS, 0,
                        0),// ldapAuthType label
                new GridItem(ldapAuthTypeCombo, 1, 1, 2, 1,
                        1.0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        GridItem.FIELD_INSETS, 0,
                        0), // ldapAuthType
                new GridItem(ldapParametersLabel, 0, 2, 1, 1,
                        0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        GridItem.FIELD_INSETS, 0,
                        0),// ldapParameters label
                new GridItem(ldapParametersField, 1, 2, 2, 1,
                        1.0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        GridItem.FIELD_INSETS, 0,
                        0), // ldapParameters
        };
        GridItem.layout(ldapPanel, fields);
    }

    private void buildDatasourcePanel() {
        datasourcePanel = new JPanel();
        // Datasource name
        final LocalizedLabel datasourceNameLabel =
                new LocalizedLabel("LoginTypeDialog.datasourceName", 1);
        datasourceNameField = new LabeledTextField(datasourceNameLabel);

        // function name field
        final LocalizedLabel functionNameLabel =
                new LocalizedLabel("LoginTypeDialog.functionName");
        functionNameField = new LabeledTextField();

        // SQL field
        final LocalizedLabel sqlLabel = new LocalizedLabel("LoginTypeDialog.sql");
        sqlField = new LabeledTextField();

        // add all the fields
        final GridItem[] fields = new GridItem[] {
                new GridItem(
                        datasourceNameLabel, 0, 0, 1, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        GridItem.FIELD_INSETS, 0, 0),// datasourceName label
                new GridItem(datasourceNameField, 1, 0, 2, 1,
                        1.0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        GridItem.FIELD_INSETS, 0,
                        0), // datasourceName
                new GridItem(
                        functionNameLabel, 0, 1, 1, 1, 0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        GridItem.FIELD_INSETS, 0, 0),// functionName label
                new GridItem(
                        functionNameField, 1, 1, 2, 1, 1.0, 0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS,
                        0, 0),// functionName
                new GridItem(
                        sqlLabel, 0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        GridItem.FIELD_INSETS, 0, 0),// sql label
                new GridItem(sqlField, 1, 2, 2, 1, 1.0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        GridItem.FIELD_INSETS, 0,
                        0), // sql
        };
        GridItem.layout(datasourcePanel, fields);
    }

    @Override
    protected void onOk() {
        // Saving stops at the first failure: first the field check, then building the
        // configuration. The superclass save only runs once previousValue holds the new
        // configuration.
        if (!validateFields()) {
            // On a false result this returns without building a configuration or calling
            // super.onOk.
            return;
        }
        // A new configuration object is built each time, replacing previousValue, rather than
        // updating the loaded one.
        previousValue = buildConfiguration();
        if (previousValue == null) {
            return;
        }
        super.onOk();
    }

    private boolean validateFields() {
        // The mandatory set depends on the selected type: LDAP adds the server URL, Datasource
        // adds the datasource name, and any other selection needs only id and timeout. Function
        // name, SQL and LDAP parameters are never mandatory.
        final String selectedName = (String) loginTypeCombo.getSelectedItem();
        if (Utils.checkEquals(selectedName, "LDAP")) {
            return DialogUtils.checkMandatoryFields(new JComponent[] {nameField,
                    timeoutField, ldapServerField});
        } else if (Utils.checkEquals(selectedName, "Datasource")) {
            return DialogUtils.checkMandatoryFields(new JComponent[] {nameField,
                    timeoutField, datasourceNameField});
        }
        return DialogUtils.checkMandatoryFields(new JComponent[] {nameField,
                timeoutField});
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Disabling turns off the OK button and every input, including the fields on the card that
        // is not shown.
        buttonPanel.getOkButton().setEnabled(enabled);
        DialogUtils.setComponentsEnabled(enabled, new JComponent[] {nameField,
                timeoutField, ldapServerField, ldapParametersField,
                datasourceNameField,
                functionNameField, sqlField, loginTypeCombo, ldapAuthTypeCombo});
    }

    /**
     * Picks the class from the selected type text: LDAP gives an LDAPLoginType, Datasource a
     * DataSourceLoginType, and anything else, such as BIPLUS, an SMDLoginType.
     */
    private LoginTypeConfiguration buildConfiguration() {
        LoginTypeConfiguration configuration = null;
        final String selectedName = (String) loginTypeCombo.getSelectedItem();
        if (Utils.checkEquals(selectedName, "LDAP")) {
            final LDAPLoginType l = new LDAPLoginType();
            l.setLdapServerURL(ldapServerField.getText());
            // Unlike the text fields, the auth type is taken from the combo's selected value.
            l.setLdapAuthType(ldapAuthTypeCombo.getSelectedValue());
            l.setLdapParameters(ldapParametersField.getText());
            configuration = l;
        } else if (Utils.checkEquals(selectedName, "Datasource")) {
            final DataSourceLoginType ds = new DataSourceLoginType();
            ds.setDatasourceName(datasourceNameField.getText());
            ds.setFunctionName(functionNameField.getText());
            ds.setSql(sqlField.getText());
            configuration = ds;
        } else {
            configuration = new SMDLoginType();
        }
        // Id, type text and timeout are set whatever the class, and the type text is the combo
        // string itself, which setValue later uses to reselect the combo.
        configuration.setId(nameField.getText());
        configuration.setLoginTypeText(selectedName);
        // The timeout text is converted with Utils.getInt; for example, "30" becomes 30.
        configuration.setTimeoutInterval(Utils.getInt(timeoutField.getText()));
        return configuration;
    }
}
