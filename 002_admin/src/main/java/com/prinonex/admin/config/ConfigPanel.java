/*
 * Base for the dialog's tab panels: the constructor calls init to build the widgets, load records
 * the config data, and subclasses supply canSave, save and setEnabled.
 */
package com.prinonex.admin.config;

import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDConfiguration;

import javax.swing.JPanel;

public abstract class ConfigPanel extends JPanel {

  protected SMDConfiguration smdConfiguration;
  protected SMDConfigData configData;

  /**
   * init runs from this superclass constructor, before subclass field initializers, so subclasses
   * must create their widgets in init and must not give those fields initializers.
   */
  public ConfigPanel() {
    init();
  }

  public abstract void init();

  public void load(SMDConfigData configData) {
    this.configData = configData;
  }

  public abstract boolean canSave();

  public abstract void save(SMDConfigData configData);

  @Override
  public abstract void setEnabled(boolean b);

}
