package com.prinonex.ui;

import com.prinonex.backup.ClientLogger;

import java.util.Vector;

/**
 * Keeps track of applet instances so that they can all be destroyed together.
 *
 */
public final class WindowRegistry {

	/**
	 * Lazily created without synchronization, so getInstance should be called from one thread.
	 */
	private static WindowRegistry instance;
	private Vector<SMDApplet> applets = new Vector<SMDApplet>();
	
	/**
	 * Default.
	 */
	private WindowRegistry() {
	}

	/**
	 * Singleton.
	 */
	public static WindowRegistry getInstance() {
		if (instance==null) {
			instance = new WindowRegistry();
		}
		return instance;
	}

	/**
	 * Registers an applet window. Only accepted when no applet is registered yet.
	 * 
	 * @return true if the applet was registered
	 */
	public boolean register (SMDApplet applet) {
		// Only one applet is kept; later ones are refused until the current one unregisters.
		if (this.applets.size()==0) {
			this.applets.add(applet);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Unregisters an applet window.
	 */
	public void unregister (SMDApplet applet) {
		this.applets.remove(applet);
	}
	
	/**
	 * Called to all components (open windows/applets) to destroy themselves.
	 */
	public void destroyAll() {
		// An exception from one destroy stops the loop, so later applets are skipped, but the list
		// is still cleared.
		try{
			for (int i=0; i<this.applets.size(); i++) {
				SMDApplet applet = this.applets.get(i);
				applet.destroy();
			}
		} catch (Exception ex) {
			ClientLogger.logException(ex);
		}
		
		this.applets.clear();
		
	}
	
}
