/*
 * Edits the server home, the logging settings and, for the default environment, the display name,
 * UID prefix and automatic backup options. init builds labeled fields, combo boxes and a check box
 * in a six-column grid. load copies values from the config into those fields, and save writes them
 * back into the config it is given, which the dialog supplies as a clone. canSave validates the
 * four text fields through DialogUtils, and setEnabled switches all eight inputs on or off.
 */
package com.prinonex.admin.config;

import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.Utils;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class GeneralConfigPanel extends ConfigPanel {

  /**
   * load selects by the string form of the stored count and save parses the chosen text with
   * Utils.getInt, so each entry must be a plain integer.
   */
  private static final String[] logFileCountOptions =
  {
      "1", "10","20", "30","40", "50", "100", "200", "300", "400", "500", "1000"
  };

  private LabeledTextField serverHomeField;
  private LabeledTextField displayNameField;
  private LabeledTextField uidPrefixField;
  private LabeledTextField backupUserField;
  private ComboBoxField loggingLevelBox;
  private ComboBoxField logFileCountBox;
  private ComboBoxField backupCountBox;
  private CheckBoxField backupEnabledBox;

  @Override
  public void init() {

    LocalizedLabel lbServerHome = new LocalizedLabel("ConfigManagementDialog.serverHome", 1);
    LocalizedLabel lbDisplayName = new LocalizedLabel("ConfigManagementDialog.displayName", 1);
    LocalizedLabel lbLoggingLevel = new LocalizedLabel("ConfigManagementDialog.loggingLevel", 1);
    LocalizedLabel lbLogFileCount = new LocalizedLabel("ConfigManagementDialog.logFileCount", 1);
    LocalizedLabel lbUidPrefix = new LocalizedLabel("ConfigManagementDialog.uidPrefix", 1);
    LocalizedLabel lbBackupUser = new LocalizedLabel("ConfigManagementDialog.backupUser", 1);
    LocalizedLabel lbBackupCount = new LocalizedLabel("ConfigManagementDialog.backupCount", 1);

    serverHomeField = new LabeledTextField(lbServerHome);
    displayNameField = new LabeledTextField(lbDisplayName);
    // These strings are matched against the stored log level text in load and written back
    // unchanged in save.
    loggingLevelBox = new ComboBoxField(new String[]{"Detail", "All", "Debug", "Info", "Warn", "Error"});
    logFileCountBox = new ComboBoxField(logFileCountOptions);
    uidPrefixField = new LabeledTextField(lbUidPrefix);
    backupEnabledBox = new CheckBoxField("ConfigManagementDialog.backupEnabled");
    backupUserField = new LabeledTextField(lbBackupUser);
    // Backup counts 1 to 25 as text; save reads the choice back through getSelectedInt.
    backupCountBox = new ComboBoxField(new String[]{"1", "2", "3","4","5","6","7","8","9","10","11",
                                                    "12","13","14","15","16","17","18","19","20","21",
                                                    "22","23","24","25"});


    JPanel fieldsPanel = new JPanel();
    // Labels sit in column 0 or 3 and fields span two columns, except server home, which spans
    // five. Row 3 is left empty, and the separator spans all six columns in row 4.
    GridItem.addAll(fieldsPanel,
        new GridItem[]
            {
                new GridItem(lbServerHome, 0, 0, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(serverHomeField, 1, 0, 5, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

                new GridItem(lbDisplayName, 0, 1, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(displayNameField, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

                new GridItem(lbUidPrefix, 3, 1, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(uidPrefixField, 4, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

                new GridItem(lbLoggingLevel, 0, 2, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(loggingLevelBox, 1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

                new GridItem(lbLogFileCount, 3, 2, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(logFileCountBox, 4, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

                new GridItem(DialogUtils.createSeparator(), 0, 4, 6, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

                new GridItem(backupEnabledBox, 0, 5, 6, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(lbBackupUser, 0, 6, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(backupUserField, 1, 6, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(lbBackupCount, 3, 6, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
                new GridItem(backupCountBox, 4, 6, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
            }
    );

    // Placing the grid at NORTH keeps the fields at the top at their natural height when the tab
    // is taller.
    setLayout(new BorderLayout());
    add(fieldsPanel, BorderLayout.NORTH);
  }

  @Override
  public void load(SMDConfigData cfg) {
    super.load(cfg);

    serverHomeField.setText(cfg.getSMDConfiguration().getServerHomeText());
    loggingLevelBox.selectValue(cfg.getSMDConfiguration().getLoggingConfig().getLogLevel());
    // The stored count is turned into text so that it matches an entry of logFileCountOptions.
    logFileCountBox.selectValue((Object) String.valueOf(cfg.getSMDConfiguration().getLoggingConfig().getLogFileCount()));

    SMDDatabaseConfiguration dc = cfg.getSMDConfiguration().getDefaultEnvironment();
    // Without a default environment, the environment fields keep whatever they showed before.
    if (dc != null) {
      displayNameField.setText(dc.getDisplayName());
      uidPrefixField.setText(dc.getUIDPrefix());
      backupEnabledBox.setSelected(dc.isAutoBackupEnabled());
      backupUserField.setText(dc.getAutoBackupUser());
      backupCountBox.selectValue((Object) String.valueOf(dc.getBackupCount()));
    }
  }

  public void save(SMDConfigData cfg) {
    cfg.getSMDConfiguration().setServerHomeText(serverHomeField.getText());
    cfg.getSMDConfiguration().getLoggingConfig().setLogLevel(loggingLevelBox.getSelectedValue());
    cfg.getSMDConfiguration().getLoggingConfig().setLogFileCount(Utils.getInt(logFileCountBox.getSelectedValue()));

    // Environment settings are written into the default environment object that the config already
    // holds; save does not create one.
    SMDDatabaseConfiguration dc = cfg.getSMDConfiguration().getDefaultEnvironment();
    dc.setDisplayName(displayNameField.getText());
    dc.setUidPrefix(uidPrefixField.getText());
    dc.setAutoBackupEnabled(backupEnabledBox.isSelected());
    dc.setAutoBackupUser(backupUserField.getText());
    dc.setBackupCount(backupCountBox.getSelectedInt());
  }

  /**
   * Only the four text fields are validated; the combo boxes and the check box are never checked.
   */
  public boolean canSave() {
    return DialogUtils.validateFields(new JComponent[]
        {
            serverHomeField,
            displayNameField,
            uidPrefixField,
            backupUserField
        }
    );
  }

  @Override
  public void setEnabled(boolean b) {
    // Covers every input, combo boxes and the check box included, unlike canSave.
    DialogUtils.setEnabled(b, new JComponent[]
        {
            serverHomeField,
            displayNameField,
            uidPrefixField,
            loggingLevelBox,
            logFileCountBox,
            backupEnabledBox,
            backupUserField,
            backupCountBox
        }
    );
  }
}
