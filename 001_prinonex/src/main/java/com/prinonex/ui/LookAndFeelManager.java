/*
 * A shared singleton that turns a look-and-feel name from settings or a caller into a Swing
 * look-and-feel class, installs it, and then adds the JIDE extensions, logging each step. It
 * remembers the name as requested, not the resolved class, and isMetalOrSystem tests against that
 * name.
 */
package com.prinonex.ui;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.Utils;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LookAndFeelManager {
	
	private static LookAndFeelManager instance = new LookAndFeelManager();
	private String lookAndFeelName;
	
	public static LookAndFeelManager getInstance() {
		return instance;
	}
	
	public void applyDefaultLookAndFeel() {
		setLookAndFeel(SMDDefaults.getInstance().getLookAndFeel());
	}
	
	public boolean isMetalOrSystem() {
		return Utils.checkEqualsIgnoreNullAndCase("Metal", lookAndFeelName) || Utils.checkEqualsIgnoreNullAndCase("System", lookAndFeelName);
	}

	public void setLookAndFeel(String lafName) {
		String name = null;
		// A null, empty or "Standard" name selects the Synthetica class; any name that matches no
		// alias is used as a class name as it stands.
		if (Utils.checkNullEmpty(lafName) || Utils.checkEqualsIgnoreNullAndCase(lafName, "Standard")) {
			name = "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel";
		} else if (Utils.checkEqualsIgnoreNullAndCase("Metal",lafName)) {
			name = UIManager.getCrossPlatformLookAndFeelClassName();
		} else if (Utils.checkEqualsIgnoreNullAndCase("System",lafName)) {
			name = UIManager.getSystemLookAndFeelClassName();
		} else if (Utils.checkEqualsIgnoreNullAndCase("JideWindows",lafName)) {
			name = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
		} else {
			name = lafName;
		}

		if (Utils.checkNullEmpty(name)) {
			name = UIManager.getCrossPlatformLookAndFeelClassName();
		}
	
		ClientLogger.logMessage("Setting LF to :" + lafName);
		try {
			ClientLogger.logMessage("Event Dispatch Thread-003: " +  SwingUtilities.isEventDispatchThread());
			UIManager.setLookAndFeel(name);
			ClientLogger.logMessage("LookAndFeel loaded");
			// The JIDE extension is installed after the look and feel, so its UI defaults are
			// added on top of that look and feel's defaults.
			LookAndFeelFactory.installJideExtension(3);
			ClientLogger.logMessage("Jide Extention loaded");
		} catch (Exception e) {
			ClientLogger.logMessage("Unable to load look and feel :" + lafName);
			ClientLogger.logException(e);
		}
		this.lookAndFeelName = lafName;
	}

}
