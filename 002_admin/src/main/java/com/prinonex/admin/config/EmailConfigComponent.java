/*
 * Builds a three-section Swing form, stacked vertically, for the email settings of the default
 * environment in an SMDConfigData: domains and admin addresses, then SMTP, then POP3. init must
 * run before load, save, canSave or setEnabled, because those methods use the fields that init
 * creates. load copies the configuration into the fields, and save copies the field contents back.
 * Each field is read and written as text, except that the valid-domain list is joined into one
 * string on load and split again on save. save creates the SMTP and POP3 sub-objects when they are
 * missing, so after a save both are non-null.
 */
package com.prinonex.admin.config;

import com.prinonex.common.EmailConfiguration;
import com.prinonex.common.Pop3Configuration;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMTPConfiguration;
import com.prinonex.common.Utils;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Component for maintaining email configuration values.
 */
public class EmailConfigComponent extends ConfigPanel
{
    /**
     * Each component field stays null until init runs. setEnabled toggles all fourteen of them as
     * a group.
     */
    private LabeledTextField smtpServerField;
    private LabeledTextField smtpUserField;
    private LabeledTextField smtpPasswordField;
    private LabeledTextField fromEmailField;
    private LabeledTextField pop3ServerField;
    private LabeledTextField pop3UserField;
    private LabeledTextField pop3PasswordField;
    private LabeledTextField validDomainsField;
    private LabeledTextField defaultDomainField;
    private LabeledTextField adminEmailField;
    private LabeledTextField reportEmailField;
    private JCheckBox smtpAuthBox;
    private JCheckBox smtpDebugBox;
    private JCheckBox domainValidationBox;

    @Override
    public void init()
    {
        // The two domain fields are built without their labels. The admin email, SMTP server and
        // SMTP user fields are built with theirs, and those three are the fields canSave
        // validates.
        LocalizedLabel validDomainsLabel = new LocalizedLabel("ConfigManagementDialog.validDomains");
        validDomainsField = new LabeledTextField();
        LocalizedLabel defDomainLabel = new LocalizedLabel("ConfigManagementDialog.defaultDomain");
        defaultDomainField = new LabeledTextField();
        domainValidationBox = new CheckBoxField("ConfigManagementDialog.domainValidation");
        LocalizedLabel adminEmailLabel = new LocalizedLabel("ConfigManagementDialog.adminEmail",
            1);
        adminEmailField = new LabeledTextField(adminEmailLabel);
        JPanel panel = new JPanel();
        // The GridItem arguments follow GridBagConstraints order: x, y, width, height, weightx,
        // weighty, anchor, fill, insets and padding. Labels sit in column 0 with weight 0. Fields
        // start at column 1 with weightx 1.0 so they take the extra width. The valid-domains field
        // spans only four columns, which leaves column 5 of row 2 for the domain-validation
        // checkbox.
        GridItem
            .layout(panel, new GridItem[]{new GridItem(adminEmailLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(adminEmailField, 1, 0, 5, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(defDomainLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(defaultDomainField, 1, 1, 5, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(validDomainsLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(validDomainsField, 1, 2, 4, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(domainValidationBox, 5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0)});
        // The grid is placed in the NORTH slot of a BorderLayout. It then keeps its preferred
        // height when the vertical BoxLayout hands out spare space.
        JPanel validDomains = new JPanel(new BorderLayout());
        validDomains.add(panel, BorderLayout.NORTH);
        LocalizedLabel smtpServerLabel = new LocalizedLabel("ConfigManagementDialog.smtpServer",
            1);
        smtpServerField = new LabeledTextField(smtpServerLabel);
        LocalizedLabel smtpUserLabel = new LocalizedLabel("ConfigManagementDialog.smtpUser",
            1);
        smtpUserField = new LabeledTextField(smtpUserLabel);
        LocalizedLabel pwLabel = new LocalizedLabel("ConfigManagementDialog.smtpPassword");
        smtpPasswordField = new LabeledTextField(pwLabel);
        LocalizedLabel fromEmailLabel = new LocalizedLabel("ConfigManagementDialog.fromEmail");
        fromEmailField = new LabeledTextField(200);
        smtpAuthBox = new CheckBoxField("ConfigManagementDialog.smtpAuth");
        smtpDebugBox = new CheckBoxField("ConfigManagementDialog.smtpDebug");
        JPanel smtpPanel = new JPanel();
        // The SMTP grid puts two items per row. The server, user and from-address fields span
        // columns 1–2. The auth and debug checkboxes, and the password label and field, use
        // columns 3–5.
        GridItem
            .layout(smtpPanel, new GridItem[]{new GridItem(smtpServerLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(smtpServerField, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(smtpAuthBox, 3, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(smtpUserLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(smtpUserField, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(pwLabel, 3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(smtpPasswordField, 4, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(fromEmailLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(fromEmailField, 1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(smtpDebugBox, 3, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0)});
        JPanel smtp = new JPanel(new BorderLayout());
        smtp.add(smtpPanel, BorderLayout.NORTH);
        // The titled border text is looked up in the resource bundle, so the caption follows the
        // active locale.
        DialogUtils.addTitledBorder(smtp, SMDResourceBundle.getInstance().getLabel(
            "ConfigManagementDialog.smtpConfiguration"));
        LocalizedLabel pop3ServerLabel = new LocalizedLabel("ConfigManagementDialog.pop3Server");
        pop3ServerField = new LabeledTextField();
        LocalizedLabel pop3UserLabel = new LocalizedLabel("ConfigManagementDialog.pop3User");
        pop3UserField = new LabeledTextField();
        LocalizedLabel pop3PasswordLabel = new LocalizedLabel("ConfigManagementDialog.pop3Password");
        pop3PasswordField = new LabeledTextField();
        LocalizedLabel reportEmailLabel = new LocalizedLabel("ConfigManagementDialog.reportEmail");
        reportEmailField = new LabeledTextField();
        JPanel pop3Panel = new JPanel();
        // This grid uses the same two-pairs-per-row pattern as the SMTP grid. The report email
        // shares row 0 with the POP3 server, and the password shares row 1 with the user.
        GridItem
            .layout(pop3Panel, new GridItem[]{new GridItem(pop3ServerLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(pop3ServerField, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(reportEmailLabel, 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(reportEmailField, 4, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(pop3UserLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(pop3UserField, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(pop3PasswordLabel, 3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(pop3PasswordField, 4, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0)});
        JPanel pop3 = new JPanel(new BorderLayout());
        pop3.add(pop3Panel, BorderLayout.NORTH);
        DialogUtils.addTitledBorder(pop3, SMDResourceBundle.getInstance().getLabel(
            "ConfigManagementDialog.pop3Configuration"));
        // A Y-axis BoxLayout stacks the sections top to bottom in the order they are added below.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(validDomains);
        add(smtp);
        add(pop3);
    }

    @Override
    public void load(SMDConfigData systemData)
    {
        // The inherited load runs before any field is filled. The chain below has no null checks,
        // so a missing default environment or email configuration raises NullPointerException.
        super.load(systemData);
        EmailConfiguration config = systemData.getSMDConfiguration().getDefaultEnvironment()
            .getEmailConfiguration();
        // The valid-domain list becomes a single comma-separated line of text. save turns the
        // edited text back into a list with Utils.getValueAsList.
        validDomainsField.setText(Utils.getCommaSeparatedString(config.getValidDomains()));
        defaultDomainField.setText(config.getDefaultDomain());
        adminEmailField.setText(config.getAdminEmail());
        reportEmailField.setText(config.getReportEmail());
        domainValidationBox.setSelected(config.isDomainValidationEnabled());
        SMTPConfiguration smtpConfig = config.getSmtpConfig();
        // With no SMTP object, the SMTP fields are left as they are and not cleared, so they can
        // still show values from an earlier load.
        if (smtpConfig != null)
        {
            smtpServerField.setText(smtpConfig.getServer());
            smtpUserField.setText(smtpConfig.getUser());
            smtpPasswordField.setText(smtpConfig.getPassword());
            fromEmailField.setText(smtpConfig.getFromEmail());
            smtpAuthBox.setSelected(smtpConfig.isAuthenticate());
            smtpDebugBox.setSelected(smtpConfig.isDebug());
        }
        Pop3Configuration popConfig = config.getPop3Config();
        // The same rule applies to POP3: a null POP3 object leaves those three fields untouched.
        if (popConfig != null)
        {
            pop3ServerField.setText(popConfig.getServer());
            pop3UserField.setText(popConfig.getUser());
            pop3PasswordField.setText(popConfig.getPassword());
        }
    }

    @Override
    public void save(SMDConfigData systemData)
    {
        // The inherited save is not called. Only the email configuration of the default
        // environment is written.
        EmailConfiguration config = systemData.getSMDConfiguration().getDefaultEnvironment()
            .getEmailConfiguration();
        // Utils.getValueAsList reverses the join done in load, turning the field text back into a
        // list.
        config.setValidDomains(Utils.getValueAsList(validDomainsField.getText()));
        config.setDefaultDomain(defaultDomainField.getText());
        config.setAdminEmail(adminEmailField.getText());
        config.setReportEmail(reportEmailField.getText());
        config.setDomainValidationEnabled(domainValidationBox.isSelected());
        SMTPConfiguration smtpConfig = config.getSmtpConfig();
        // The SMTP object is created on demand so the values typed into the form have somewhere to
        // go. The effect is that saving always leaves a non-null SMTP configuration, even when
        // every SMTP field is empty.
        if (smtpConfig == null)
        {
            smtpConfig = new SMTPConfiguration();
            config.setSmtpConfig(smtpConfig);
        }
        smtpConfig.setServer(smtpServerField.getText());
        smtpConfig.setUser(smtpUserField.getText());
        smtpConfig.setPassword(smtpPasswordField.getText());
        smtpConfig.setFromEmail(fromEmailField.getText());
        smtpConfig.setAuthenticate(smtpAuthBox.isSelected());
        smtpConfig.setDebug(smtpDebugBox.isSelected());
        Pop3Configuration popConfig = config.getPop3Config();
        // The POP3 block follows the same create-if-missing rule.
        if (popConfig == null)
        {
            popConfig = new Pop3Configuration();
            config.setPop3Config(popConfig);
        }
        popConfig.setServer(pop3ServerField.getText());
        popConfig.setUser(pop3UserField.getText());
        popConfig.setPassword(pop3PasswordField.getText());
    }

    @Override
    public boolean canSave()
    {
        // Only the admin email, SMTP server and SMTP user fields are checked here. All other
        // fields are saved as typed.
        return DialogUtils.areFieldsValid(new JComponent[]{adminEmailField, smtpServerField, smtpUserField});
    }

    @Override
    public void setEnabled(boolean enable)
    {
        // This toggles the listed child components, not the panel through the inherited
        // setEnabled. Any field added to the form must also be added to this array, or it stays
        // editable.
        DialogUtils.setEnabled(enable, new JComponent[]{smtpServerField, smtpUserField, smtpPasswordField,
            fromEmailField, pop3ServerField, pop3UserField, pop3PasswordField, validDomainsField,
            defaultDomainField, adminEmailField, reportEmailField, smtpAuthBox, smtpDebugBox,
            domainValidationBox});
    }
}
