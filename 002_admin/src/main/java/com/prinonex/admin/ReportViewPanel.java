/*
 * Shows reports in an embedded viewer with a rerun button below it. The constructor registers this
 * panel with the shared ReportPeer, and buildUi then creates the viewer and registers it there as
 * well. showReport stores the report name, puts a spinner on the applet's glass pane and loads the
 * report on a background SwingWorker. When loading finishes, the report is handed to
 * ReportPeer.showReport. The rerun button and refresh both pass the stored name back to the report
 * editor's previewReport.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.reporter.dialogs.LoadingGlassPane;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.dialogs.ReportPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.Map;

import javax.swing.JPanel;

import org.jdesktop.swingworker.SwingWorker;

import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;

/**
 * This panel contains a report viewer and a button for
 * running the shown report again.
 */
public class ReportViewPanel extends JPanel
{
    private ReportPanel reportViewer;
    private ButtonBar buttonBar;
    private JPanel viewerPanel;
    /**
     * Last name given to showReport or setReportName; the rerun button and refresh pass it to
     * previewReport.
     */
    private String reportName;
    
    public ReportViewPanel(Component p)
    {
    	// Registers this panel with the ReportPeer before the viewer is created in buildUi.
    	ReportPeer.getInstance().setViewPanel(this);
        buildUi();
    }

    /**
     * Load the named report in the background and show it in the
     * viewer. With a null name, the viewer is reset instead.
     */
    public void showReport(final String reportName, final Map<String, Object> params)
    {
        this.reportName = reportName;
        if (reportName != null)
        {
            // The rerun button appears only once a named report is requested; a null name hides it
            // again below.
            buttonBar.getCancelButton().setVisible(true);
            final LoadingGlassPane progress = LoadingGlassPane.createSpinnerPanel();
            final Container container = (Container)AdminReportPeer.peer().getApplet().getRootPane().getGlassPane();
            
            // The spinner is centred on the glass pane; an 800x600 pane puts it at (400, 300).
            progress.showOnGlassPane(container, container.getWidth() / 2, container.getHeight() / 2);
            new SwingWorker<ReportDetails, Object>()
            {
                @Override
                public ReportDetails doInBackground()
                {
                    // Runs off the event thread, so the window stays responsive while the report
                    // loads; done() runs back on the event thread.
                    return ReportPeer.getInstance().loadReport(reportName, null, true, null, params);
                }
                
                @SuppressWarnings({ "unchecked", "rawtypes" })
                @Override
                protected void done()
                {
                    progress.setVisible(false);
                    // The glass pane is hidden as well as the spinner, so it stops covering the
                    // window.
                    container.setVisible(false);
                    try
                    {
                        ReportDetails report = get();
                        // A null report leaves the viewer unchanged and shows no error.
                        if (report == null) return;
                        ReportPeer.getInstance().showReport(report, false);
                    }
                    catch (Exception ex)
                    {
                        // get() rethrows any failure from doInBackground, so load errors are
                        // logged and reported here.
                        ClientLogger.logException(ex);
                        DialogUtils.showError(reportViewer.getMainComponent(), ex.getMessage());
                    }
                }
                
            }.execute();
        }
        else
        {
            buttonBar.getCancelButton().setVisible(false);
            reportViewer.showReport(null, false);
        }
    }
    
    public String getReportName()
    {
        return reportName;
    }
    
    public void setReportName(String reportName)
    {
        this.reportName = reportName;
    }
    
    public void buildUi()
    {
        this.setLayout(new BorderLayout());
        
        viewerPanel = new BasePanel(new BorderLayout());
        reportViewer = new ReportPanel(AdminContext.getInstance(), null);
        viewerPanel.add(reportViewer.getMainComponent());
        ReportPeer.getInstance().setViewer(reportViewer);
        
        // The OK slot is turned off, and the cancel slot is relabelled as the rerun button, which
        // previews the stored report name again.
        buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onOk() {}
			public void onCancel() {
				 AdminMainWindow.getInstance().getReportEditor().getEditorPanel().previewReport(
						 ReportViewPanel.this, reportName);
			}
			public void extraButtonPressed() {}
        }, false, "", true, 
        SMDResourceBundle.getInstance().getLabel("ReportViewer.rerunReport"));
        // Kept hidden until showReport is given a non-null name.
        buttonBar.getCancelButton().setVisible(false);
        
        add(viewerPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }
    
    /**
     * Clear the report viewer
     */
    public void reset()
    {
    	// reportViewer stays null until buildUi runs, and the constructor registers this panel
    	// with ReportPeer before that.
    	if (reportViewer != null)
    	{
    		reportViewer.showReport(null, false);
    	}
    }
    /**
     * Reruns the report shown, as the rerun button does.
     */
    public void refresh()
    {
        AdminMainWindow.getInstance().getReportEditor().getEditorPanel().previewReport(this, reportName);
    }

    /**
     * Hide the rerun button.
     */
    public void hideButtons()
    {
    	buttonBar.getCancelButton().setVisible(false);
    }
}
