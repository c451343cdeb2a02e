/*
 * Shows report data as a pie chart, or as a ring chart when built with STYLE_RING, with one
 * section per record. refreshContent loads every record into fullDataset, narrows it through
 * applyTopN into displayDataset, and plots that. It then sets the number formats, the label and
 * tooltip generators, the section colors and the fonts. Master key details are always looked up by
 * a key's index in fullDataset, so clicks, drill-downs and row data still reach the right record
 * when only a top-N subset is plotted. A plain left click explodes the clicked section once a 300
 * ms timer fires, and a second click within that time cancels the toggle.
 */
package com.prinonex.reporter.chart;

import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDFont;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.reporter.dialogs.GraphicalExplorer;
import com.prinonex.reporter.dialogs.SimpleReportContainer;
import com.prinonex.ui.IconLoader;
import com.prinonex.backup.ClientLogger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;

/**
 * Pie chart view.  Each record in the data set is displayed as a component
 * in the pie chart.
 * 
 */
public class PieChartView extends ChartView
{
	/**
	 * Style codes for the constructor; createChart picks the 3D chart factory for STYLE_RING and
	 * the plain one for any other value.
	 */
	public static final int STYLE_PLAIN = 1;
	public static final int STYLE_RING = 2;
	
	/**
	 * Records currently plotted: the top-N subset, or the very same object as fullDataset when
	 * top-N is -1.
	 */
	private DefaultPieDataset displayDataset;
	/**
	 * Every record from the last refresh; a key's index here is the row used for master key
	 * lookups.
	 */
	private DefaultPieDataset fullDataset;
	private int style = STYLE_PLAIN;

	/**
	 * Start as defaults and are replaced during refreshContent; updateLabels reads whatever is set
	 * at the time it is called.
	 */
	private NumberFormat valueFormat;
	private NumberFormat percentFormat;
	
	/**
	 * Delays a single-click explode so that a quick second click can cancel it;
	 * lastChartMouseEvent is the click the timer acts on.
	 */
	private Timer clickTimer;
	private ChartMouseEvent lastChartMouseEvent;
	/**
	 * Top-N subtitle currently on the chart, kept so applyTopN can remove it before adding a new
	 * one.
	 */
	private TextTitle topNTitle;
	
	public PieChartView(int style, ApplicationContext ctx) 
	{
		super(ctx);
		this.style = style;
		valueFormat = FormatMask.createDefaultNumberFormat();
		percentFormat = FormatMask.createDefaultPercentFormat();
		
		// Swing timers repeat by default, so the listener stops the timer after its first firing
		// to make it one-shot.
		clickTimer = new Timer(300, new ActionListener()
        { 
            public void actionPerformed(ActionEvent e)
            { 
                if (lastChartMouseEvent != null)
                	toggleExplode(lastChartMouseEvent);
                clickTimer.stop();
            } 
        });
	}

	@Override
	public void refreshContent() throws DataFormatException 
	{
		// The parent refresh runs first; everything below works on the chart and reportDetails as
		// it leaves them.
		super.refreshContent();
		
        ChartReportDefinition rd = reportDetails.getChartReportDefinition();
		((PiePlot)chart.getPlot()).setCircular(true);
		
		// A DataFormatException is logged and rethrown unchanged; any other failure is logged and
		// replaced by the localized format error.
		try {
			displayDataset = ChartReportUtils.createPieDataset(reportDetails, true);
		} catch (DataFormatException dex) {
			ClientLogger.logException(dex);
			throw dex;
		} catch (Exception ex) {
			ClientLogger.logException(ex);
			throw new DataFormatException(SMDResourceBundle.getInstance().getMessage("ReportFormatError"));
		}
		
		// Apply topN here before check for rendered.
		fullDataset = displayDataset;
		// With doRender false, applyTopN returns the subset without touching the plot, but it
		// still writes the top-N settings back and rebuilds the subtitle. It reads fullDataset, so
		// the assignment above must come first.
		displayDataset = (DefaultPieDataset) applyTopN(rd.getTopN(), false, rd.isTopNAscending());

		// The size check runs on the top-N result: 150 records with top-N -1 give 150 items and
		// stop here, while top-N 10 gives 10 and continues. On stopping, the host switches to
		// report type 2 and the plot keeps its old data.
		if (!isRendered() && displayDataset.getItemCount() > 100) {
			IconLoader.showMessage(getReportPanel(),
					SMDResourceBundle.getInstance().getMessage("PieChartView.GrexTooMany"));
			((SimpleReportContainer)reportHost).setReportType(2);
			return;
		}

		// The user is asked how to proceed; choice 0 switches the host to report type 11 and skips
		// plotting.
		if (hasNegativeValues(displayDataset)) {
			int r = IconLoader.showChoiceDialog(getReportPanel(),
					SMDResourceBundle.getInstance().getMessage("PieChartView.negativeValue"), 
					SMDResourceBundle.getInstance().getCommonString("select"), 0, 0);
			if (r == 0) {
				((SimpleReportContainer)reportHost).setReportType(11);
				return;
			}
		}

		PiePlot plot = (PiePlot) chart.getPlot();
		plot.setDataset(displayDataset);
		updateRecordCount();
		// Clears explode offsets for each displayed index so that a section exploded before the
		// refresh does not stay pulled out.
		for (int i = 0; i < displayDataset.getItemCount(); i++) {
			plot.setExplodePercent(i, 0D);
		}

		if (reportDetails.getReportData() != null) {
			List cols = reportDetails.getReportData().getColumns();
			String colId = null;
			if (cols != null && cols.size() > 1) {
				// Column 1 is the value column, and its format mask drives the value labels and
				// tooltips. A column list without a value column passes a null column id.
				ColumnData col = (ColumnData) cols.get(1);
				colId = col.toString();
			}
			// With no mask for the column, or a null column id, the default number format is used.
			NumberFormat fmt = FormatMaskUtils.getNumberFormat(reportDetails, colId);
			if (fmt == null)
				fmt = FormatMask.createDefaultNumberFormat();
			valueFormat = fmt;
			percentFormat = PERCENT_FORMAT;
		}
		// Runs after the formats above are set, because the label generator captures valueFormat
		// and percentFormat.
		updateLabels(rd.isShowNameLabels(), rd.isShowValueLabels(), rd.isShowPercentLabels());
		plot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator("{0}"));
		// The tooltip generator is given fullDataset rather than the plotted subset.
		plot.setToolTipGenerator(new ChartReportUtils.ReportPieToolTipGenerator(reportDetails, fullDataset, 
				"{0} = {1} ({2})", 
				valueFormat, percentFormat
				));
		updateHeader();
        applyChartStyle(0);
        // Assign section colors from the plot's drawing supplier.
        DefaultDrawingSupplier dsp = (DefaultDrawingSupplier)plot.getDrawingSupplier();
        // Paints go to section indexes in the order the supplier hands them out, one for each
        // displayed section.
        for (int i = 0; i < displayDataset.getItemCount(); i++) {
        	plot.setSectionPaint(i, dsp.getNextPaint());
        }
        plot.setSectionOutlinePaint(Color.WHITE);
        plot.setSectionOutlineStroke(new BasicStroke(1));
		updateLegend();
        ChartReportUtils2.applyPiePlotFonts(chart, plot, reportDetails);
	}

	/**
	 * Only a top-level host is told, and it receives the item count of the plot's current dataset,
	 * which is the top-N subset when one is applied.
	 */
	public void updateRecordCount()
	{
		if (this.getReportHost() != null && this.getReportHost().isTopLevel())
			this.getReportHost().getViewer().refreshHeaderWithIndex(((PiePlot)chart.getPlot()).getDataset().getItemCount());
	}

	/**
	 * Each label toggle stores its flag in the chart definition, where refreshContent reads it
	 * again, and then rebuilds the generator from all three flags.
	 */
	public void setNameLabelsVisible(boolean val)
	{
        ChartReportDefinition rd = reportDetails.getChartReportDefinition();
		rd.setShowNameLabels(val);
		updateLabels(rd.isShowNameLabels(), rd.isShowValueLabels(), rd.isShowPercentLabels());
	}

	@Override
	public void setValueLabelsVisible(boolean val)
	{
        ChartReportDefinition rd = reportDetails.getChartReportDefinition();
		rd.setShowValueLabels(val);
		updateLabels(rd.isShowNameLabels(), rd.isShowValueLabels(), rd.isShowPercentLabels());
	}

	public void setPercentLabelsVisible(boolean val)
	{
        ChartReportDefinition rd = reportDetails.getChartReportDefinition();
		rd.setShowPercentLabels(val);
		updateLabels(rd.isShowNameLabels(), rd.isShowValueLabels(), rd.isShowPercentLabels());
	}
	
    /**
     * With no master key and top-N active, builds an explorer report limited to the keys now
     * plotted (top 5 gives five keys), links it to this report as its drill-down parent and shows
     * it in the host's container. Every other case goes to the parent's handling.
     */
    @Override
    protected void drillDownToDetailView(GraphicalExplorerConfig targetView, MasterKeyDetails mkd) 
    {
    	if (mkd == null && reportDetails.getChartReportDefinition().getTopN() != -1) {
    		PiePlot plot = (PiePlot) chart.getPlot();
    		Object[] selectedKeys = plot.getDataset().getKeys().toArray();

    		ReportDetails cloned = GraphicalExplorer.buildExplorerReport(reportDetails, 
        			null, targetView.getCurrentGrouping(), selectedKeys, true, true);
        	cloned.setDrillDownParent(ReportUtils.createReportContext(reportDetails, reportHost));

        	ReportPeer.getInstance().showReport(
        			ReportPeer.getInstance().getContainerForContent(reportHost), reportHost, cloned);

    	} else {
    		super.drillDownToDetailView(targetView, mkd);
    	}
    }

    /**
     * Top-N -1 means all records. Otherwise fullDataset is sorted by filterPieDataset and the
     * first topN entries are copied in that order. With 8 records, top-N 5 keeps five entries and
     * top-N 20 stops after all 8. The settings are written to the chart definition first. With
     * doRender true the result also replaces displayDataset and the plot's data.
     */
    @Override
    protected Object applyTopN(int topN, boolean doRender, boolean ascending) 
    { 
    	ChartReportDefinition rd = reportDetails.getChartReportDefinition();
		rd.setTopN(topN);
		rd.setTopNAscending(ascending);
    	DefaultPieDataset filtered = null;
    	boolean allElements = false;
    	if (topN == -1) {
    		filtered = fullDataset;
    		allElements = true;
    	} else {
    		DefaultPieDataset sortedUniverse = ChartReportUtils2.filterPieDataset(fullDataset, 
    				12, ascending);
    		filtered = new DefaultPieDataset();
    		int i = 0;
    		// Stops at the smaller of topN and the record count.
    		while (i < topN && i < fullDataset.getItemCount()) {
        		filtered.setValue(sortedUniverse.getKey(i), sortedUniverse.getValue(i));
    			i++;
    		}
    	}
    	if (doRender) {
    		displayDataset = filtered;
    		PiePlot plot = (PiePlot) chart.getPlot();
    		plot.setDataset(filtered);
    		updateRecordCount();
    	}
    	// The old subtitle is always removed, so the chart carries at most one top-N subtitle.
    	if (topNTitle != null) {
	    	chart.removeSubtitle(topNTitle);
	    	topNTitle = null;
    	}
    	
    	// The subtitle shows topN as requested, even when fewer records exist, and uses the
    	// theme's chart label font and color.
    	if (!allElements) {
	    	topNTitle = new TextTitle(MessageFormat.format(SMDResourceBundle.getInstance().getLabel("PieChartView.topNDisplay"), String.valueOf(topN)));
	    	topNTitle.setPosition(RectangleEdge.TOP);
	    	topNTitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
	    	topNTitle.setPadding(5D, 5D, 5D, 15D);
	        SMDFont sfont = ReportUtils.getReportTheme(reportDetails).getChartLabelFont();
	        Font font = sfont.createJavaFont();
	        topNTitle.setFont(font);
	        topNTitle.setPaint(sfont.getForeground());
	    	chart.addSubtitle(topNTitle);
    	}

    	// A host that shows combined details only is driven straight to the first entry of the new
    	// result.
    	if (getReportHost() != null &&
    			((SimpleReportContainer)getReportHost()).isCombinedDetailsOnly())
    		drillDownFirstSlice(filtered);
    	
    	return filtered;
    }

    /**
     * Null values are skipped and zero does not count, so only a strictly negative value returns
     * true.
     */
    protected boolean hasNegativeValues(DefaultPieDataset dataset)
    {
		for (int i = 0; i < dataset.getItemCount(); i++) {
	    	Number val = dataset.getValue(i);
	    	if (val != null && val.doubleValue() < 0)
	    		return true;
		}
		return false;
    }

	/**
	 * In these patterns {0} is the section key, {1} the value and {2} the percentage. For example,
	 * name and percent give "{0} ({2})". With all three flags off the pattern stays null and the
	 * labels are removed.
	 */
	protected void updateLabels(boolean showName, boolean showValue, boolean showPercent)
	{
		String fmt = null;
		if (showName) {
			if (showValue) {
				if (showPercent) {
					fmt = "{0} = {1} ({2})";
				} else {
					fmt = "{0} = {1}";
				}
			} else {
				if (showPercent) {
					fmt = "{0} ({2})";
				} else {
					fmt = "{0}";
				}
			}
		} else {
			if (showValue) {
				if (showPercent) {
					fmt = "{1} ({2})";
				} else {
					fmt = "{1}";
				}
			} else {
				if (showPercent) {
					fmt = "{2}";
				}
			}
		}
		PiePlot plot = (PiePlot) chart.getPlot();
		if (fmt == null) {
			plot.setLabelGenerator(null);
		} else {
			// Labels are cut to the chart definition's maximum label length and use the current
			// value and percent formats.
			plot.setLabelGenerator(
					new ChartReportUtils.TruncatingPieLabelGenerator(
							reportDetails.getChartReportDefinition().getMaxLabelLength(), 
							fmt, valueFormat, percentFormat));
		}
	}

	/**
	 * Needs at least two formatted column names; otherwise nothing is added and false is returned.
	 * The Sort menu gets one submenu for the first column and one for the second, each offering
	 * ascending and descending.
	 */
	@Override
	protected boolean addGroupItems(JPopupMenu popup)
	{
    	List colIds = FormatMaskUtils.getFormattedColumnNames(reportDetails);
    	if (colIds == null || colIds.size() < 2) {
    		return false;
    	}
    	JMenuItem m = new JMenu(SMDResourceBundle.getInstance().getMenu("sort"));
    	popup.add(m);
    	
    	JMenu keyMenu = new JMenu(String.valueOf(colIds.get(0)));
    	JMenuItem ascKey = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("Ascending"));
    	// Each sort action gives the plot a sorted copy of displayDataset; displayDataset itself
    	// keeps its order.
    	ascKey.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt) {
    			((PiePlot)chart.getPlot()).setDataset(
    					ChartReportUtils2.filterPieDataset(displayDataset, 
    							11, true));
    		}
    	});
    	JMenuItem descKey = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("Descending"));
    	descKey.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt) {
    			((PiePlot)chart.getPlot()).setDataset(
    					ChartReportUtils2.filterPieDataset(displayDataset, 
    							11, false));
    		}
    	});
    	keyMenu.add(ascKey);
    	keyMenu.add(descKey);
    	m.add(keyMenu);

    	JMenu aggrMenu = new JMenu(String.valueOf(colIds.get(1)));
    	JMenuItem ascAggr = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("Ascending"));
    	ascAggr.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt) {
    			((PiePlot)chart.getPlot()).setDataset(
    					ChartReportUtils2.filterPieDataset(displayDataset, 
    							12, true));
    		}
    	});
    	JMenuItem descAggr = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("Descending"));
    	descAggr.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt) {
    			((PiePlot)chart.getPlot()).setDataset(
    					ChartReportUtils2.filterPieDataset(displayDataset, 
    							12, false));
    		}
    	});
    	aggrMenu.add(ascAggr);
    	aggrMenu.add(descAggr);
    	m.add(aggrMenu);
    	return true;
	}

    /**
     * Creates the pie or ring chart with an empty dataset.
     * @return the chart.
     */
	@Override
	protected JFreeChart createChart() 
	{
		// The chart starts empty; refreshContent supplies the data.
		DefaultPieDataset emptyDataset = new DefaultPieDataset();
		if (style == STYLE_RING)
			return ChartReportUtils.createPieChart3D(SMDResourceBundle.getInstance().getLabel("PieChart"), emptyDataset, true, true, false);
		else
			return ChartReportUtils.createPieChart(SMDResourceBundle.getInstance().getLabel("PieChart"), emptyDataset, true, true, false);
	}

	@Override
	protected void handleChartClick(ChartMouseEvent evt)
	{
		lastChartMouseEvent = evt;
		// Only a left click with no other modifier reaches the timer. A first click starts it, a
		// second click while it runs stops it so nothing toggles, and a third click starts it
		// again.
		if (evt.getTrigger().getModifiers() == InputEvent.BUTTON1_MASK) {
			if (clickTimer.isRunning())
				clickTimer.stop();
			else 
				clickTimer.restart();
		}
		// The click is reported at once whether or not the timer later toggles. A hit on a section
		// takes its value from displayDataset and its master key from the key's index in
		// fullDataset; a miss is reported as an empty selection.
		PieSectionEntity pe = evt.getEntity() instanceof PieSectionEntity ? (PieSectionEntity) evt.getEntity() : null;
		if (pe != null) {
			Comparable col = pe.getSectionKey();
			String colLabel = reportDetails.getReportData().getColumns().get(1).toString();
			Number d = displayDataset.getValue(pe.getSectionKey());
			int rowIndex = fullDataset.getIndex(pe.getSectionKey());
			handleMouseClick(evt.getTrigger(), reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(rowIndex), col, colLabel, d);
		} else {
			handleMouseClickWithFlag(evt.getTrigger(), null, null, null, null, false);
		}
	}
	
	/**
	 * Only one section stays exploded. Every other section is collapsed, and the clicked one
	 * switches between offset 0 and 0.1.
	 */
	public void toggleExplode(ChartMouseEvent evt) 
	{
		PieSectionEntity pe = evt.getEntity() instanceof PieSectionEntity ? (PieSectionEntity) evt.getEntity() : null;
		if (pe == null)
			return;
		PiePlot plot = (PiePlot) chart.getPlot();
		// Collapse all other explode sections
		for (int i = 0; i < displayDataset.getItemCount(); i++) {
			if (i == pe.getSectionIndex())
				continue;
			plot.setExplodePercent(i, 0D);
		}
		if (plot.getExplodePercent(pe.getSectionIndex()) == 0D)
			plot.setExplodePercent(pe.getSectionIndex(), .1D);
		else 
			plot.setExplodePercent(pe.getSectionIndex(), 0D);
	}

    @Override
    public void onRelease()
	{
    	// Null makes drillDownFirstSlice fall back to the first displayed record.
    	drillDownFirstSlice((DefaultPieDataset)null);
	}
    
    /**
     * Uses the first entry of the given dataset, or of displayDataset when that one is null or
     * empty, and does nothing when both are empty. A synthetic single left click at 0,0 on the
     * chart panel goes through the same handling as a real click. The key is turned into a String
     * before its index is looked up in fullDataset.
     */
    public void drillDownFirstSlice(DefaultPieDataset dataset)
    {
		if (dataset != null && dataset.getItemCount() > 0) {
			Comparable col = dataset.getKey(0);
			String colLabel = reportDetails.getReportData().getColumns().get(1).toString();
			Number d = dataset.getValue(0);
			int rowIndex = fullDataset.getIndex(String.valueOf(col));
			handleMouseClick(new MouseEvent(chartPanel2, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 0, 0, 1, false), reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(rowIndex), col, colLabel, d);

		} else if (displayDataset.getItemCount() > 0) {
			Comparable col = displayDataset.getKey(0);
			String colLabel = reportDetails.getReportData().getColumns().get(1).toString();
			Number d = displayDataset.getValue(0);
			int rowIndex = fullDataset.getIndex(String.valueOf(col));
        	handleMouseClick(new MouseEvent(chartPanel2, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 0, 0, 1, false), reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(rowIndex), col, colLabel, d);
		}
    }
    
    /**
     * Master key details are taken by the key's index in fullDataset, not by position in the shown data.
     */
    @Override
    public List<List<Object>> getRowData() 
    {
    	// One row per displayed section: master key details, key, the label of column 1, and
    	// value.
    	List<List<Object>> ret = new ArrayList();
    	for (int i = 0; i < displayDataset.getItemCount(); i++) {
    		List<Object> rowData = new ArrayList();
    		Comparable col = displayDataset.getKey(i);
    		String colLabel = reportDetails.getReportData().getColumns().get(1).toString();
    		Number d = displayDataset.getValue(i);
        	rowData.add(reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(fullDataset.getIndex(col)));
    		rowData.add(col);
    		rowData.add(colLabel);
    		rowData.add(d);
    		ret.add(rowData);
    	}
    	return ret;
    }
    /**
     * A fixed list of eight report types, the same whatever the data holds.
     */
    @Override
    protected int[] getDefaultDisplayTypes()
    {
    	return new int[] { SMDConstants.REPORT_TYPE_TABLE, SMDConstants.REPORT_TYPE_PLOT, SMDConstants.REPORT_TYPE_BAR, SMDConstants.REPORT_TYPE_BAR_3D, SMDConstants.REPORT_TYPE_BAR_HORIZONTAL, SMDConstants.REPORT_TYPE_BAR_HORIZONTAL_3D, SMDConstants.REPORT_TYPE_PIE, SMDConstants.REPORT_TYPE_PIE_3D };
    }
}
