/*
 * Starts the admin client: main passes its arguments to launch, which creates, initialises and
 * shows the window on the Swing event thread, and createApplet supplies an AdminApplet constructed
 * with this application.
 */
package com.prinonex.admin;

import com.prinonex.common.Utils;
import com.prinonex.ui.SMDApplet;
import com.prinonex.ui.SMDApplication;

import java.awt.EventQueue;

public class AdminApplication extends SMDApplication {
	
	protected SMDApplet createApplet() {
		return new AdminApplet(this); 
	}

	public static void main(String[] args) {
		launch(args);
	}

	// Start the GUI on the event dispatch thread
	public static void launch(final String[] args) {
		
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Utils.logInfo("Start Application");
				AdminApplication app = new AdminApplication();
				app.initialise(args);
				app.setVisible(true);
				Utils.logInfo("Application Started");
			}
		});
	}
}
