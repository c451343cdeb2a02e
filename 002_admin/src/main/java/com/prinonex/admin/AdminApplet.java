package com.prinonex.admin;

import com.prinonex.common.ServerException;
import com.prinonex.logging.ErrorLogger;
import com.prinonex.reporter.client.ReporterManager;
import com.prinonex.ui.SMDApplet;
import com.prinonex.ui.SMDApplication;
import com.prinonex.ui.UiSettings;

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
		// The context is created before the single-instance check, so it exists even when startup
		// stops early. When embedded, the host application is the owner component; otherwise the
		// applet is.
		context = AdminContext.create(this, (application == null)?this:(Component)application);

		// we don't support running multiple instances of 
		// admin
		if (!checkMultipleWindow())
		{
			// Nothing below runs for a rejected instance: no logger, server client, reporter or
			// main window is set up.
			return;
		}

		ErrorLogger.init();
		ErrorLogger.log("Init Started");
		updateProgress(60);

		AdminServerClient client = new AdminServerClient(getCodeBase(), context);
		// The client is registered as the shared instance before it starts, so the static
		// getInstance and getEtlManager lookups used below and elsewhere reach this client.
		AdminServerClient.setInstance(client);
		client.setEmbedded(application != null);
		context.setServerClient(client);
		AdminServerClient.getInstance().start();

		updateProgress(70);
		AdminServerClient.getEtlManager().setAppType("ADMIN");

		ReporterManager reporter = ReporterManager.create(context);
		reporter.setMaxRows(5);
		reporter.setApplet(this);
		context.setReporter(reporter);

		AppState state = new AppState(context);
		context.setState(state);
		state.setApplet(this);

		UiSettings.getInstance().load();

		// A missing or unsupported language parameter is only logged, so startup still reaches the
		// main window.
		try
		{
			String language = getParameter("language");
			AdminServerClient.getEtlManager().setLanguage(language, true);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(e);
		}

		ErrorLogger.log("Props Loaded");
		showMainWindow();
		ErrorLogger.log("Showing MainWindow");
		updateProgress(90);
	}

	protected void showMainWindow()
	{
		AdminMainWindow mainWindow = new AdminMainWindow(this);
		this.getContentPane().add(mainWindow);

		context.setMainWindow(mainWindow);

		Map<String, Object> loginParams = new HashMap<String, Object>();
		loginParams.put("login", getParameter("login"));
		loginParams.put("password", getParameter("password"));

		mainWindow.showLoginWithParams(true, loginParams);
	}

	@Override
	protected void destroyApplet()
	{
		try
		{
			// User settings and file dialog settings are saved only when a login happened. Config
			// and ETL settings are closed either way.
			if (context.getUserInfo() != null)
			{
				context.getHolder().saveSettings();
				FileDialogSettings.getInstance().save();
			}

			context.getConfig().close();
			AdminServerClient.getEtlManager().getEtlSettings().close();
		}
		catch (Exception e)
		{
			ErrorLogger.logError(e);
		}

		try
		{
			// The server client is stopped only after a login. It runs after the settings are
			// saved, and a failure here is logged without skipping the reporter and base cleanup.
			if (context.getUserInfo() != null)
			{
				AdminServerClient.getInstance().stop();
			}
		}
		catch (ServerException e)
		{
			ErrorLogger.logError(e);
		}

		ReporterManager.destroy();
		super.destroyApplet();
	}
}
