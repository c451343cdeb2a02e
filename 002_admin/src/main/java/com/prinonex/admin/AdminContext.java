/*
 * Holds the Admin tool's shared objects in one process-wide context built on ApplicationContext.
 * create must run first, because it registers the new object so that getInstance can cast it back.
 * The report history, report peer and main window are plain fields that other code sets and reads.
 * The server client is whatever object the base class stores as report data, cast to
 * AdminServerClient.
 */
package com.prinonex.admin;

import com.prinonex.admin.reportdetails.ReportHistory;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.ui.SMDApplet;

import java.awt.Component;

/**
 * A singleton to hold references to common elements used inside Admin.
 */
public final class AdminContext extends ApplicationContext
{
	private ReportHistory config = new ReportHistory();
	private AdminReportPeer state;
	private AdminMainWindow holder;
	
	private AdminContext(SMDApplet applet, Component topComp)
	{
		super(applet, topComp);
	}
	
	public static AdminContext create(SMDApplet applet, Component topComp)
	{
		AdminContext context = new AdminContext(applet, topComp);
		// This registers the new context so that later getInstance calls return it.
		setInstance(context);
		return context;
	}

	public static AdminContext getInstance()
	{
		// The cast throws ClassCastException if the base class holds an ApplicationContext of
		// another type.
		return (AdminContext)ApplicationContext.getInstance();
	}

	public AdminServerClient getServer()
	{
		return (AdminServerClient) super.getReportData();
	}

	public ReportHistory getConfig()
	{
		return config;
	}

	public void setConfig(ReportHistory history)
	{
		this.config = history;
	}

	public AdminReportPeer getState()
	{
		return state;
	}

	public void setState(AdminReportPeer state)
	{
		this.state = state;
	}

	public AdminMainWindow getMainWindow()
	{
		return holder;
	}

	public void setMainWindow(AdminMainWindow holder)
	{
		this.holder = holder;
	}
}
