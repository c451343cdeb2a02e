/*
 * Turns a report's numeric type into the view object that renders it, and decides how that view is
 * embedded in the UI. createReportPanel switches on ReportDetails.getType and creates one new view
 * per call, falling back to MessageView for any type it does not list, so it never returns null.
 * getReportComponent then takes the type and the created view and returns either the view's report
 * panel or that panel inside a borderless scroll pane.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDUtils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.chart.BarChartView;
import com.prinonex.reporter.chart.ChartPanelHelper;
import com.prinonex.reporter.chart.DialChart;
import com.prinonex.reporter.chart.GanttChartView;
import com.prinonex.reporter.chart.PieChartView;
import com.prinonex.reporter.chart.SpiderChartView;
import com.prinonex.reporter.chart.XYChartView;
import com.prinonex.reporter.dialogs.export.DirectExporter;
import com.prinonex.reporter.dialogs.export.HtmlExporter;
import com.prinonex.reporter.dialogs.export.MasterDetailExporter;
import com.prinonex.reporter.dialogs.views.MessageView;
import com.prinonex.reporter.dialogs.editor.ReportEditor;
import com.prinonex.reporter.dialogs.export.WordExporter;
import com.prinonex.reporter.dialogs.export.XmlExporter;
import com.prinonex.reporter.dialogs.export.XslExporter;
import com.prinonex.reporter.dialogs.olap.OlapReportView;
import com.prinonex.reporter.dialogs.table.CrosstabTableView;
import com.prinonex.reporter.dialogs.table.GroupedTableReportView;
import com.prinonex.reporter.table.PivotTableView;
import com.prinonex.reporter.table.TableReportView;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.reporter.dialogs.tilecache.TileReportView;
import com.prinonex.reporter.dialogs.views.ExtraReportView;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Maintains a mapping between report type and the view
 * that encapsulates it.
 *
 */
public final class ReportPanelFactory
{
    /**
     * Private constructor: the class offers only static methods.
     */
    private ReportPanelFactory() {}
    
    public static AbstractReportView createReportPanel(ApplicationContext applicationContext,
        ReportDetails reportDetails)
    {
        AbstractReportView reportPanel = null;
        // Several types share a class and differ only in the first constructor argument: 11 to 17
        // give XYChartView variants 1 to 7, 18 and 19 give PieChartView 1 and 2, 25 and 26 give
        // BarChartView 1 and 2, and 9 and 10 give a DirectExporter for plain text or HTML.
        switch (reportDetails.getType())
        {
            case 2:
                reportPanel = new TableReportView2(applicationContext);
                break;
            case 5:
                reportPanel = new MasterDetailExporter(applicationContext);
                break;
            case 6:
                reportPanel = new HtmlExporter(applicationContext);
                break;
            case 7:
            	reportPanel = new XslExporter(applicationContext);
            	break;
            case 8:
                reportPanel = new XmlExporter(applicationContext);
                break;
            case 9:
                reportPanel = new DirectExporter("text/plain",
                                                 applicationContext);
                break;
            case 10:
                reportPanel = new DirectExporter("text/html",
                                                 applicationContext);
                break;
            case 11:
                reportPanel = new XYChartView(1,
                                              applicationContext);
                break;
            case 12:
                reportPanel = new XYChartView(2,
                                              applicationContext);
                break;
            case 13:
                reportPanel = new XYChartView(3,
                                              applicationContext);
                break;
            case 14:
                reportPanel = new XYChartView(4,
                                              applicationContext);
                break;
            case 15:
                reportPanel = new XYChartView(5,
                                              applicationContext);
                break;
            case 16:
                reportPanel = new XYChartView(6,
                                              applicationContext);
                break;
            case 17:
                reportPanel = new XYChartView(7,
                                              applicationContext);
                break;
            case 18:
                reportPanel = new PieChartView(1, applicationContext);
                break;
            case 19:
                reportPanel = new PieChartView(2, applicationContext);
                break;
            case 20:
                reportPanel = new ChartPanelHelper(applicationContext);
                break;
            case 21:
                reportPanel = new DialChart(applicationContext);
                break;
            case 24:
                reportPanel = new SpiderChartView(applicationContext);
                break;
            case 25:
                reportPanel = new BarChartView(1, applicationContext);
                break;
            case 26:
                reportPanel = new BarChartView(2, applicationContext);
                break;
            case 27:
                reportPanel = new GanttChartView(applicationContext);
                break;
            case 32:
                reportPanel = new WordExporter(applicationContext);
                break;
            case 33:
                // Type 33 needs a non-null table report definition; a pivot layout wins first,
                // then the show-as-groups flag, and only otherwise the plain table view, so a
                // definition with both set opens as a pivot.
                if (reportDetails.getTableReportDefinition()
                        .getJidePivotLayout() != null)
                    reportPanel = new PivotTableView(applicationContext);
                else if (reportDetails.getTableReportDefinition()
                        .isShowAsGroups())
                    reportPanel = new GroupedTableReportView(applicationContext);
                else
                    reportPanel = new TableReportView<>(applicationContext);
                break;
            case 34:
                reportPanel = new CrosstabTableView(applicationContext);
                break;
            case 35:
                reportPanel = new TileReportView(applicationContext);
                break;
            case 38:
                reportPanel = new ExtraReportView(applicationContext);
                break;
            case 39:
                reportPanel = new ReportEditor(applicationContext);
                break;
            case 40:
                reportPanel = new OlapReportView(applicationContext);
                break;
            // Numbers with no case, such as 1, 3, 4, 22, 23, 28 to 31, 36 and 37, end up here with
            // a MessageView.
            default:
                reportPanel = new MessageView(applicationContext);
                break;
        }
        return reportPanel;
    }
    
    /**
     * The type passed must be the one the view was created for, since the choice of wrapping is
     * made from the type alone.
     */
    public static JComponent getReportComponent(int reportType, AbstractReportView view)
    {
        // Chart types as judged by SMDUtils.isChartReport, plus 6, 7 and 8, which
        // createReportPanel maps to the HTML, XSL and XML exporters, get a scroll pane; every
        // other type is returned as its bare report panel.
        if (SMDUtils.isChartReport(reportType) ||
            reportType == 8 ||
            reportType == 6 ||
            reportType == 7)
        	return wrapInScroll(view);
        else 
        	return view.getReportPanel();
    }
    
    /**
     * A new JScrollPane is built on each call, and its border is removed so the scroll pane adds
     * no frame of its own around the panel.
     */
    private static JScrollPane wrapInScroll(AbstractReportView view)
	{
		JScrollPane sp = new JScrollPane(view.getReportPanel());
		sp.setBorder(null);
		return sp;
	}
}
