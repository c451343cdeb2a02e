/*
 * Edits the SMS settings of the config's default environment: the enabled flag, the sender
 * implementation class, URL, user, password, reply-to address and a default country code. init
 * lays out one labeled field per row. load fills the fields when the environment already holds an
 * SMS configuration. save writes the fields back and creates a new SMSConfiguration only when some
 * field carries a value. canSave always returns true.
 */
package com.prinonex.admin.config;

import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMSConfiguration;
import com.prinonex.common.Utils;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SmsConfigPanel extends ConfigPanel {

  private LabeledTextField userField;
  private LabeledTextField passwordField;
  private LabeledTextField urlField;
  private LabeledTextField replyToField;
  private LabeledTextField countryCodeField;
  private ComboBoxField implementationClassBox;
  private CheckBoxField enabledCheckBox;

  @Override
  public void init() {
    enabledCheckBox = new CheckBoxField("SMSConfigComponent.enabled");

    LocalizedLabel lbImplementationClass = new LocalizedLabel("SMSConfigComponent.implementationClass", 1);
    // The empty first entry allows "no class", and setEditable below lets any other class name be
    // typed in.
    implementationClassBox = new ComboBoxField(new String[]
        {
            "",
            "com.prinonex.server.external.TraitelSingleThreadSMSSender",
            "com.prinonex.server.external.TraitelBatchSMSSender"
        }
    );
    implementationClassBox.setEditable(true);

    LocalizedLabel lbUrl = new LocalizedLabel("SMSConfigComponent.url");
    urlField = new LabeledTextField();

    LocalizedLabel lbUser = new LocalizedLabel("SMSConfigComponent.user");
    userField = new LabeledTextField();

    LocalizedLabel lbPassword = new LocalizedLabel("SMSConfigComponent.password");
    passwordField = new LabeledTextField();

    LocalizedLabel lbReplyTo = new LocalizedLabel("SMSConfigComponent.replyTo");
    replyToField = new LabeledTextField();

    LocalizedLabel lbCountryCode = new LocalizedLabel("SMSConfigComponent.countryCode");
    // The document takes up to 2 digits, as save parses this text as an integer.
    countryCodeField = new LabeledTextField(new TextDocuments.NumericDocument(TextDocuments.NumericDocument.INTEGER_MODE, 2));


    JPanel fieldsPanel = new JPanel();
    // y moves on only after each row's field, so a label and its field share a row; a pair can be
    // moved without renumbering the other rows.
    int y = 0;
    GridItem.addAll(fieldsPanel,
        new GridItem[]{
            new GridItem(enabledCheckBox, 0, y++, 3, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),

            new GridItem(lbImplementationClass, 0, y, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
            new GridItem(implementationClassBox, 1, y++, 2, 1, 1.0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

            new GridItem(lbUrl, 0, y, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
            new GridItem(urlField, 1, y++, 2, 1, 1.0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

            new GridItem(lbUser, 0, y, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
            new GridItem(userField, 1, y++, 2, 1, 1.0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

            new GridItem(lbPassword, 0, y, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
            new GridItem(passwordField, 1, y++, 2, 1, 1.0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

            new GridItem(lbReplyTo, 0, y, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
            new GridItem(replyToField, 1, y++, 2, 1, 1.0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

            new GridItem(lbCountryCode, 0, y, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
            new GridItem(countryCodeField, 1, y++, 2, 1, 1.0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
        }
    );

    setLayout(new BorderLayout());
    add(fieldsPanel, BorderLayout.NORTH);
  }


  @Override
  public void load(SMDConfigData configData) {
    super.load(configData);

    SMSConfiguration smsConfig = configData.getSMDConfiguration().getDefaultEnvironment().getSmsConfiguration();
    // With no SMS configuration, the fields keep their initial or previous contents.
    if (smsConfig != null) {
      enabledCheckBox.setSelected(smsConfig.isSMSConfigEnabled());
      implementationClassBox.selectValue((Object) smsConfig.getImplementationClass());
      urlField.setText(smsConfig.getUrl());
      userField.setText(smsConfig.getUser());
      passwordField.setText(smsConfig.getPassword());
      replyToField.setText(smsConfig.getReplyTo());
      countryCodeField.setText(String.valueOf(smsConfig.getSmsDefaultCountryCode()));
    }
  }

  public boolean canSave() {
    return true;
  }

  public void save(SMDConfigData configData) {
    SMSConfiguration smsConfig = configData.getSMDConfiguration().getDefaultEnvironment().getSmsConfiguration();
    // Nothing is created when the check box is clear and all the listed fields are empty, so an
    // untouched dialog matches its baseline. The country code is not part of this check, so typing
    // only a country code creates no configuration.
    if (smsConfig == null) {
      if (enabledCheckBox.isSelected() ||
          !Utils.checkNullEmpty(implementationClassBox.getSelectedValue()) ||
          !Utils.checkNullEmpty(urlField.getText()) ||
          !Utils.checkNullEmpty(userField.getText()) ||
          !Utils.checkNullEmpty(passwordField.getText()) ||
          !Utils.checkNullEmpty(replyToField.getText())) {
        smsConfig = new SMSConfiguration();
        configData.getSMDConfiguration().getDefaultEnvironment().setSmsConfiguration(smsConfig);
      }
    }

    // Runs for an existing configuration or one just created above; all text fields are copied as
    // they are, empty ones included.
    if (smsConfig != null) {
      smsConfig.setSMSConfigEnabled(enabledCheckBox.isSelected());
      smsConfig.setImplementationClass(implementationClassBox.getSelectedValue());
      smsConfig.setUrl(urlField.getText());
      smsConfig.setUser(userField.getText());
      smsConfig.setPassword(passwordField.getText());
      smsConfig.setReplyTo(replyToField.getText());
      // An empty country code keeps the code the settings already hold.
      if (!Utils.checkNullEmpty(countryCodeField.getText()))
        smsConfig.setSmsDefaultCountryCode(Integer.parseInt(countryCodeField.getText()));
    }
  }

  /**
   * Switches all seven SMS inputs on or off together.
   */
  public void setEnabled(boolean b) {
    DialogUtils.setEnabled(b, new JComponent[]
        {
            userField,
            passwordField,
            urlField,
            replyToField,
            countryCodeField,
            implementationClassBox,
            enabledCheckBox
        }
    );
  }
}
