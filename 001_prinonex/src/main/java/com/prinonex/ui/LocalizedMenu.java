/*
 * Creates a menu whose title is looked up by key from the shared resource bundle.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import javax.swing.JMenu;

public class LocalizedMenu extends JMenu {

  public LocalizedMenu(String key) {
    super(SMDResourceBundle.getInstance().getMenu(key));
  }

}
