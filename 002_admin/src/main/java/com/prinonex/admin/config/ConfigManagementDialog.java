/*
 * A dialog that edits one SMDConfigData through a set of tabbed ConfigPanel instances and sends
 * the result to the admin server. setData loops over the panels array that createTabs fills during
 * createContent, so the content must be built before setData runs. setData loads each panel and
 * then sets a baseline by running every panel's save on a clone of the value. onCancel and onSave
 * rebuild a config the same way. onCancel compares it with the baseline to decide whether to ask
 * before hiding. onSave validates every panel, asks for confirmation, sends the config through
 * AdminServerClient and makes it the new baseline.
 */
package com.prinonex.admin.config;

import com.prinonex.admin.AdminContext;
import com.prinonex.admin.AdminServerClient;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.UiDialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ConfigManagementDialog extends AbstractConfigDialog<SMDConfigData> {

  private JPanel contentPanel;
  private JTabbedPane tabbedPane;
  private JPanel buttonPanel;
  private JButton saveButton;
  private ConfigPanel generalPanel;
  private ConfigPanel generalFeaturesPanel;
  private ConfigPanel emailPanel;
  private ConfigPanel schedulerPanel;
  private ConfigPanel loginPanel;
  private ConfigPanel smsPanel;
  private ConfigPanel adminFeaturesPanel;
  private ConfigPanel reporterFeaturesPanel;
  private ConfigPanel defaultPanel;
  /**
   * Fixes the order in which load, canSave and save run; it holds all nine panels, including the
   * three nested under the features tab.
   */
  private ConfigPanel[] panels;
  private SMDDefaults systemDefaults;
  private SMDDefaults overriddenDefaults;

  public ConfigManagementDialog(Component parent) {
    super(parent, SMDResourceBundle.getInstance().getString("ConfigManagementDialog.title"));
    setLocation(100, 100);
    setSize(900, 500);
  }

  public void setData(SMDConfigData configData) {
    systemDefaults = configData.getSystemDefaults();
    overriddenDefaults = configData.getOverridenDefaults();

    // Stores the data through the base class before any panel is loaded; collectConfig later
    // clones value.
    super.setValue(configData);

    for (ConfigPanel panel : panels) {
      panel.load(configData);
      // Without app home use, each panel is disabled right after it is loaded, so its fields show
      // the values but cannot be edited.
      if (!configData.getSMDConfiguration().isUseAppHome()) {
        panel.setEnabled(false);
      }
    }

    // The baseline is what the panels give back for the loaded data (e.g. "" for null), so an
    // untouched dialog has no changes.
    value = collectConfig();

    // In this case only the close button stays available, after an info message explains why.
    if (!configData.getSMDConfiguration().isUseAppHome()) {
      DialogUtils.showInfo(this, "ConfigManagementDialog.NoAppHome");
      saveButton.setVisible(false);
    }

  }

  protected Component createContent() {

    contentPanel = new JPanel(new BorderLayout());

    tabbedPane = new JTabbedPane();
    createTabs();

    buttonPanel = new JPanel();

    saveButton = new JButton(SMDResourceBundle.getInstance().getLabel("ConfigManagementDialog.saveConfig"));
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSave();
      }
    });

    JButton closeButton = new JButton(SMDResourceBundle.getInstance().getCommonString("close.label"));
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel();
      }
    });

    saveButton.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Save sits in row 0 with a 20-pixel top inset. Close sits in row 1 with weighty 1, so it
    // takes up the spare height, and with anchor NORTH both buttons stay at the top.
    GridItem[] buttonItems = {
        new GridItem(saveButton, 0, 0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 10, 10), 0, 0),
        new GridItem(closeButton, 0, 1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 0, 0),
    };

    GridItem.addAll(buttonPanel, buttonItems);
    contentPanel.add(tabbedPane, BorderLayout.CENTER);
    contentPanel.add(buttonPanel, BorderLayout.EAST);

    return contentPanel;
  }

  private void createTabs() {
    generalPanel = new GeneralConfigPanel();
    generalFeaturesPanel = new ConfigManagementPanel();
    loginPanel = new LoginConfigComponent();
    emailPanel = new EmailConfigComponent();
    schedulerPanel = new SchedulerConfigComponent();
    smsPanel = new SmsConfigPanel();
    defaultPanel = new DefaultFeaturesPanel();
    reporterFeaturesPanel = new ReporterFeatureComponent();
    adminFeaturesPanel = new AdminFeaturesPanel();

    // The general, reporter and admin feature panels share one tab through this nested tabbed
    // pane.
    JTabbedPane featuresTabbedPane = new JTabbedPane();
    featuresTabbedPane.add(SMDResourceBundle.getInstance().getLabel("ConfigManagementDialog.GenaralFeaturesTab") , generalFeaturesPanel);
    featuresTabbedPane.add(SMDResourceBundle.getInstance().getLabel("ConfigManagementDialog.ReporterFeaturesTab") , reporterFeaturesPanel);
    featuresTabbedPane.add(SMDResourceBundle.getInstance().getLabel("ConfigManagementDialog.AdminFeaturesTab") , adminFeaturesPanel);


    tabbedPane.add(SMDResourceBundle.getInstance().getLabel("ConfigManagementDialog.generalTab"), generalPanel);
    tabbedPane.add(SMDResourceBundle.getInstance().getLabel("ConfigManagementDialog.featuresTab"), featuresTabbedPane);
    tabbedPane.add(SMDResourceBundle.getInstance().getLabel("ConfigManagementDialog.loginTab"), loginPanel);
    tabbedPane.add(SMDResourceBundle.getInstance().getLabel("ConfigManagementDialog.emailConfigTab"), emailPanel);
    tabbedPane.add(SMDResourceBundle.getInstance().getLabel("ConfigManagementDialog.schedulerTab"), schedulerPanel);
    tabbedPane.add(SMDResourceBundle.getInstance().getLabel("ConfigManagementDialog.smsTab"), smsPanel);
    tabbedPane.add(SMDResourceBundle.getInstance().getLabel("ConfigManagementDialog.defaultTab"), defaultPanel);



    // This order differs from the tab order; only this array decides the order of calls to load,
    // canSave and save.
    panels = new ConfigPanel[]
        {
            generalPanel,
            generalFeaturesPanel,
            emailPanel,
            schedulerPanel,
            loginPanel,
            smsPanel,
            defaultPanel,
            adminFeaturesPanel,
            reporterFeaturesPanel,
        };
  }

  @Override
  protected ButtonBar createButtonPanel() {
    // No standard button bar is supplied; saving and closing go through the buttons built in
    // createContent.
    return null;
  }

  /**
   * Used by the close button as well; it closes at once when nothing changed.
   */
  protected void onCancel() {
    // Changes are detected by building a fresh config from the panels and comparing it to the
    // baseline set in setData.
    SMDConfigData configData = collectConfig();
    if (!Utils.checkEquals(value, configData)) {
      int result = DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().getMessage("ConfigManagementDialog.unsavedChanges"));
      // Only a result of 0 lets the dialog close with unsaved changes; any other answer keeps it
      // open.
      if (result != 0) {
        return;
      }
    }
    setVisible(false);
  }


  private void onSave() {

    // The first panel whose canSave fails stops the save before any prompt, and nothing is sent.
    for (ConfigPanel panel : panels) {
      if (!panel.canSave()) {
        return;
      }
    }

    int dr = DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().getMessage("ConfigManagementDialog.saveWarning"));
    if (dr != 0) {
      return;
    }

    // Collected only after the user confirms, so the config reflects the fields as they are at
    // that moment.
    SMDConfigData configData = collectConfig();

    UiDialogs.ProgressDialog d = null;
    try {
      // onComplete shows the success message once the progress dialog reports completion.
      d = new UiDialogs.ProgressDialog(this, SMDResourceBundle.getInstance().getLabel("SMDProgressPanel.reloadConfiguration")) {
        public void onComplete() {
          UiDialogs.MessageDialog b =
              new UiDialogs.MessageDialog(ConfigManagementDialog.this, SMDResourceBundle.getInstance().getMessage("ConfigManagementDialog.saveSuccess"));
          b.display(-50);
        }
      };

      d.start(-50);
      AdminServerClient.getInstance().setConfig(configData);
      // The shared admin state flag is cleared only after setConfig returns without throwing.
      AdminContext.getInstance().getState().setUseAppHome(false);
      d.setSucceeded(true);
      d.closeDialog();
      // Becomes the new baseline, so closing right after a successful save does not warn about
      // unsaved changes.
      value = configData;
      
    } catch (Exception ex) {
      // On failure the baseline keeps its old value, so a later close still warns about the unsent
      // changes.
      ClientLogger.logException(ex);
      d.closeDialog();
      DialogUtils.showError(this, ex.getMessage());
    }
    finally {
      // Closes the progress dialog again if it is still showing after either path.
      if(d.isShowing()){
        d.closeDialog();
      }
    }

  }

  /**
   * Clones the baseline so that the panels write into a copy and value stays untouched. Each
   * panel's save runs in panels order. It returns null when cloning fails, after logging and
   * showing the error.
   */
  private SMDConfigData collectConfig() {
    SMDConfigData cfg;
    try {
      cfg = value.clone();
    } catch (CloneNotSupportedException e) {
      ClientLogger.logException(e);
      DialogUtils.showError(this, e.getMessage());
      return null;
    }
    
    for (ConfigPanel panel : panels) {
      panel.save(cfg);
    }

    return cfg;
  }
}
