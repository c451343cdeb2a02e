/*
 * Starts and stops the admin client. initApplet creates the shared AdminContext, registers the
 * server client, report peer and admin state on it, applies the look and feel, loads the language
 * bundle and then shows the main window, reporting progress at 60, 70 and 90. destroyApplet saves
 * settings and logs out only when a user is logged in, then resets the report peer.
 */
package com.prinonex.admin;

import com.prinonex.common.ServerException;
import com.prinonex.backup.ClientLogger;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.ui.SMDApplet;
import com.prinonex.ui.SMDApplication;
import com.prinonex.ui.LookAndFeelManager;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

public class AdminApplet extends SMDApplet
{
	protected AdminContext context;

	public AdminApplet()
	{
		this(null);
	}

	public AdminApplet(SMDApplication application)
	{
		super(application);
	}

	protected void initApplet()
	{
		// The context's owner component is the hosting application when one was given, otherwise
		// the applet itself.
		context = AdminContext.create(this, (application == null)?this:(Component)application);

		// we don't support running multiple instances of 
		// admin
		if (!checkMultipleWindow())
		{
			// When this check fails, start-up stops with only the context created: no logger,
			// client or main window is set up.
			return;
		}

		ClientLogger.init();
		ClientLogger.logMessage("Init Started");
		updateProgress(60);

		AdminServerClient client = new AdminServerClient(getCodeBase(), context);
		// Registered before use, because every later step reaches the client through getInstance.
		AdminServerClient.setInstance(client);
		// Cookies are enabled only when running inside an application.
		client.setCookiesEnabled(application != null);
		context.setReportData(client);
		AdminServerClient.getInstance().loadDefaults();

		updateProgress(70);
		AdminServerClient.getInstance().setClientIdentifier("ADMIN");

		ReportPeer reporter = ReportPeer.create(context);
		reporter.setMaxRows(5);
		reporter.setApplet(this);
		context.setReportState(reporter);

		AdminReportPeer state = new AdminReportPeer(context);
		context.setState(state);
		state.setApplet(this);

		LookAndFeelManager.getInstance().applyDefaultLookAndFeel();

		// A failed bundle load is only logged, so start-up continues.
		try
		{
			String language = getParameter("language");
			AdminServerClient.getInstance().loadResourceBundle(language, true);
		}
		catch (Exception e)
		{
			ClientLogger.logException(e);
		}

		ClientLogger.logMessage("Props Loaded");
		showMainWindow();
		ClientLogger.logMessage("Showing MainWindow");
		updateProgress(90);
	}

	protected void showMainWindow()
	{
		AdminMainWindow mainWindow = new AdminMainWindow(this);
		this.getContentPane().add(mainWindow);

		context.setMainWindow(mainWindow);

		Map<String, String> loginParams = new HashMap<String, String>();
		loginParams.put("login", getParameter("login"));
		loginParams.put("password", getParameter("password"));

		mainWindow.showLoginWithParams(true, loginParams);
	}

	@Override
	protected void destroyApplet()
	{
		try
		{
			// Settings are saved only for a logged-in user.
			if (context.getUserInfo() != null)
			{
				context.getMainWindow().saveSettings();
				FileDialogSettings.getInstance().savePreferences();
			}

			context.getConfig().clearListeners();
			AdminServerClient.getInstance().getUiLayer().save();
		}
		catch (Exception e)
		{
			ClientLogger.logException(e);
		}

		// A separate try, so logout is still attempted when saving failed.
		try
		{
			if (context.getUserInfo() != null)
			{
				AdminServerClient.getInstance().logout();
			}
		}
		catch (ServerException e)
		{
			ClientLogger.logException(e);
		}

		ReportPeer.reset();
		super.destroyApplet();
	}
}
