/*
 * Menu item whose label is looked up by key among the shared resource bundle's menu entries.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import javax.swing.JMenuItem;

public class LocalizedMenuItem extends JMenuItem {

	public LocalizedMenuItem(String key) {
		super(SMDResourceBundle.getInstance().getMenu(key));
	}

}
