/*
 * Groups a report view with the window, panel and workspace reached from it. The view constructor
 * follows the view to its report host, the host to its viewer and the viewer to its listener. A
 * null view leaves the other three null, and each setter changes one field without updating the
 * others.
 */
package com.prinonex.reporter.dialogs;

public class ReportContext {
	private ReportWorkspace config;
	private ReportPanel panel;
	private ReportComponent window;
	private AbstractReportView context;
	public ReportContext() {
	}
	
	public ReportContext(AbstractReportView context) {
		this.context = context;
		if (context != null) {
			this.window = context.getReportHost();
			this.panel = window.getViewer();
			this.config = panel.getListener();
		}
	}
	
	public ReportWorkspace getConfig() {
		return config;
	}
	public void setConfig(ReportWorkspace config) {
		this.config = config;
	}
	public ReportPanel getPanel() {
		return panel;
	}
	public void setPanel(ReportPanel panel) {
		this.panel = panel;
	}
	public AbstractReportView getContext() {
		return context;
	}
	public void setContext(AbstractReportView context) {
		this.context = context;
	}
	public ReportComponent getWindow() {
		return window;
	}
	public void setWindow(ReportComponent window) {
		this.window = window;
	}
	
}
