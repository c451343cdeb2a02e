package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import javax.swing.JButton;

public class LocalizedButton extends JButton {

	private static final long serialVersionUID = 1L;

	/**
	 * The text comes from the label resources under the given key.
	 */
	public LocalizedButton(String key) {
		super(SMDResourceBundle.getInstance().getLabel(key));
	}

}
