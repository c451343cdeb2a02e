/*
 * Edits the scheduler settings of the default environment: two checkboxes, the interval and the
 * auth email. load copies each value into its component, and save copies each one back. The
 * interval goes in and out as raw text in both directions. canSave always returns true, so nothing
 * typed here blocks a save.
 */
package com.prinonex.admin.config;

import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDSchedulerConfiguration;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Component for creating and updating Scheduler settings.
 */
public class SchedulerConfigComponent extends ConfigPanel
{
    private CheckBoxField schedulerAutoStartBox;
    private CheckBoxField schedulerAuthBox;
    private LabeledTextField intervalField;
    private LabeledTextField authEmailField;

    @Override
    public void init()
    {
        this.schedulerAutoStartBox = new CheckBoxField("ConfigManagementDialog.schedulerAutoStart");
        LocalizedLabel intervalLabel = new LocalizedLabel("ConfigManagementDialog.schedulerInterval");
        intervalField = new LabeledTextField(new TextDocuments.LimitedDocument(1));
        LocalizedLabel authEmailLabel = new LocalizedLabel("ConfigManagementDialog.schedulerAuthEmail");
        authEmailField = new LabeledTextField();
        schedulerAuthBox = new CheckBoxField("ConfigManagementDialog.schedulerAuth");
        JPanel panel = new JPanel();
        // The auto-start box spans three columns on row 0. Labels sit in column 0, the fields span
        // columns 1–2 with weightx 1.0, and the auth checkbox takes columns 3–5 beside the email
        // field.
        GridItem
            .layout(panel, new GridItem[]{new GridItem(schedulerAutoStartBox, 0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(intervalLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(intervalField, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(authEmailLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(authEmailField, 1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(schedulerAuthBox, 3, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0)});
        // Placing the grid in the NORTH slot of a BorderLayout keeps it at the top at its
        // preferred height.
        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.NORTH);
    }

    @Override
    public void load(SMDConfigData systemConfig)
    {
        // The inherited load runs first. The scheduler configuration is then dereferenced without
        // a null check, so a missing one raises NullPointerException.
        super.load(systemConfig);
        SMDSchedulerConfiguration schedulerConfig = systemConfig.getSMDConfiguration()
            .getDefaultEnvironment().getSchedulerConfiguration();
        schedulerAutoStartBox.setSelected(schedulerConfig.isAutoStart());
        schedulerAuthBox.setSelected(schedulerConfig.isAuthEmailEnabled());
        intervalField.setText(schedulerConfig.getIntervalText());
        authEmailField.setText(schedulerConfig.getAuthEmail());
    }

    @Override
    public void save(SMDConfigData systemConfig)
    {
        // The inherited save is not called. Only the scheduler configuration of the default
        // environment is written.
        SMDSchedulerConfiguration schedulerConfig = systemConfig.getSMDConfiguration()
            .getDefaultEnvironment().getSchedulerConfiguration();
        schedulerConfig.setAutoStart(schedulerAutoStartBox.isSelected());
        schedulerConfig.setAuthEmailEnabled(schedulerAuthBox.isSelected());
        // The interval is written as typed, with no parsing or range check in this class.
        schedulerConfig.setIntervalText(intervalField.getText());
        schedulerConfig.setAuthEmail(authEmailField.getText());
    }

    @Override
    public boolean canSave()
    {
        // No field is checked, so a save is never blocked by this panel.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // This toggles the four child components, not the panel through the inherited setEnabled.
        // Any new field must be added to this array.
        DialogUtils.setEnabled(enabled, new JComponent[]{this.schedulerAutoStartBox, this.schedulerAuthBox,
            intervalField, authEmailField});
    }
}
