/*
 * Desktop entry point: main builds, initialises and shows the launcher on the Swing event thread.
 * createApplet returns a ReportApplet built with this launcher as its application, which turns on
 * data-access cookies.
 */
package com.prinonex.reporter;

import com.prinonex.common.Utils;
import com.prinonex.ui.SMDApplet;
import com.prinonex.ui.SMDApplication;

import java.awt.EventQueue;

public class ReportLauncher extends SMDApplication {
	private static final long serialVersionUID = 3191118400770220393L;
	
	@Override
	protected SMDApplet createApplet() {
		return new ReportApplet(this);
	}

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Utils.logInfo("Start Application");
				ReportLauncher mainWin = new ReportLauncher();
				mainWin.initialise (args);
				mainWin.setVisible (true);
				Utils.logInfo("Application Started");
			}
		});
	}
}
