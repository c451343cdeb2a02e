/*
 * Shows report data as a Gantt chart of task intervals by category along a date axis.
 * refreshContent relies on this.chart already existing. It rebuilds the interval dataset from the
 * report, maps build failures to localized DataFormatException messages, installs the dataset, and
 * then sets the date format, axis labels, a new renderer with tooltips and colours, the legend and
 * the fonts. The click handler, onRelease and getRowData each map a series and task pair to an
 * index through indexOfPair and use it to fetch master key details. In single-series mode the row
 * key is first replaced by the formatted single-series column name.
 */
package com.prinonex.reporter.chart;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.data.category.IntervalCategoryDataset;

public class GanttChartView extends ChartView {
	/**
	 * Set by refreshContent; the click and row-data code casts it to ReportTaskSeriesCollection to
	 * call indexOfPair.
	 */
	private IntervalCategoryDataset rangeDataset;
	private ChartReportDefinition ganttDefinition;
	/**
	 * Same text as the literal that refreshContent compares exception messages against to detect
	 * an interval whose end precedes its start.
	 */
	private static final String END_BEFORE_START_MESSAGE = "Requires end >= start.";

	public GanttChartView(ApplicationContext applicationContext) {
		super(applicationContext);
	}

	@Override
	public void refreshContent() throws com.prinonex.common.DataFormatException {
		// The parent refresh runs first, and the Gantt definition is then read from the refreshed
		// report details.
		super.refreshContent();
		this.ganttDefinition = this.reportDetails.getChartReportDefinition();
		try {
			this.rangeDataset = ChartReportUtils.createGanttDataset(this.reportDetails, true);
		} catch(DataFormatException e) {
			ClientLogger.logException(e);
			throw e;
		} catch(Exception e) {
			ClientLogger.logException(e);
			if(e instanceof NullPointerException)
				throw new DataFormatException(SMDResourceBundle.getInstance().getMessage("GanttChartView.DataWithNullValues"));
			else if("Requires end >= start.".equals(e.getMessage()))
				throw new DataFormatException(SMDResourceBundle.getInstance().getMessage("GanttChartView.IntervalStartGreaterThanEnd"));
			else
				throw new DataFormatException(e.getMessage());
		}
		((CategoryPlot)this.chart.getPlot()).setDataset(this.rangeDataset);
		// A custom date format is applied only when the definition holds a non-empty pattern. The
		// cast requires the range axis to be a DateAxis.
		if(!Utils.checkNullEmpty(this.ganttDefinition.getGanttDateFormat()))
			((DateAxis)((CategoryPlot)this.chart.getPlot()).getRangeAxis()).setDateFormatOverride(new SimpleDateFormat(this.ganttDefinition.getGanttDateFormat()));
		updateHeader();
		CategoryPlot categoryPlot = (CategoryPlot)this.chart.getPlot();
		categoryPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		// setMaximumBarWidth takes a fraction of the available space, so 50 is divided by the
		// panel's maximum draw height. For example, a height of 1000 gives 0.05, a twentieth of
		// that space.
		int maximumBarWidth = this.chartPanel2.getMaximumDrawHeight();
		GanttRenderer ganttRenderer = new ChartReportUtils.ReportGanttRenderer(this.reportDetails);
		ganttRenderer.setToolTipGenerator(new ChartReportUtils.GanttToolTipGenerator(this.reportDetails));
		ganttRenderer.setMaximumBarWidth(50.0D / maximumBarWidth);
		// Custom labels are applied first and the hide flags afterwards, so a hide flag wins over
		// a custom label.
		if(!Utils.checkNullEmpty(this.ganttDefinition.getDomainAxisLabel()))
			categoryPlot.getDomainAxis().setLabel(this.ganttDefinition.getDomainAxisLabel());
		if(!Utils.checkNullEmpty(this.ganttDefinition.getRangeAxisLabel()))
			categoryPlot.getRangeAxis().setLabel(this.ganttDefinition.getRangeAxisLabel());
		if(this.ganttDefinition.isHideRangeAxisLabel())
			categoryPlot.getRangeAxis().setLabel(null);
		if(this.ganttDefinition.isHideDomainAxisLabel())
			categoryPlot.getDomainAxis().setLabel(null);
		ganttRenderer.setBaseItemLabelsVisible(this.ganttDefinition.isShowValueLabels());
		applyChartStyle(0);
		categoryPlot.setRenderer(ganttRenderer);
		// The complete and incomplete paints are overridden only when they differ from the
		// definition's defaults; otherwise the renderer keeps its own.
		if(!Utils.checkEquals(this.ganttDefinition.getGanttChartCompleteColor(), ChartReportDefinition.DEFAULT_GANTT_CHART_COMPLETE_COLOR))
			ganttRenderer.setCompletePaint(this.ganttDefinition.getGanttChartCompleteColor());
		if(!Utils.checkEquals(this.ganttDefinition.getGanttChartIncompleteColor(), ChartReportDefinition.DEFAULT_GANTT_CHART_INCOMPLETE_COLOR))
			ganttRenderer.setIncompletePaint(this.ganttDefinition.getGanttChartIncompleteColor());
		// Each series takes the next paint from the plot's drawing supplier in row order, so
		// adjacent series get successive paints.
		DrawingSupplier drawingSupplier = categoryPlot.getDrawingSupplier();
		for(int i = 0;i < this.rangeDataset.getRowCount();i++)
			ganttRenderer.setSeriesPaint(i, drawingSupplier.getNextPaint());
		updateLegend();
		ChartReportUtils2.applyCategoryPlotFonts(this.chart, categoryPlot, this.reportDetails);
	}

	@Override
	protected JFreeChart createChart() {
		// The title and axis labels come from the resource bundle, and rangeDataset is whatever
		// the field holds at call time.
		return ChartReportUtils.createGanttChart(this, SMDResourceBundle.getInstance().getLabel("GanttChartView.GanttChart"), SMDResourceBundle.getInstance().getLabel("GanttChartView.Category-Axis"), SMDResourceBundle.getInstance().getLabel("GanttChartView.Date-Axis"), this.rangeDataset, true, true, false);
	}

	@Override
	protected int[] getDefaultDisplayTypes() {
		// Offers a table view alongside the Gantt view.
		return new int[]{SMDConstants.REPORT_TYPE_TABLE, SMDConstants.REPORT_TYPE_GANTT};
	}

	/**
	 * Toggles item labels on whatever renderer the plot holds at call time, which after
	 * refreshContent is the Gantt renderer installed there.
	 */
	@Override
	public void setValueLabelsVisible(boolean visible) {
		((CategoryPlot)this.chart.getPlot()).getRenderer().setBaseItemLabelsVisible(visible);
	}

	@Override
	protected void handleChartClick(ChartMouseEvent event) {
		// Only a click on a task bar carries a category and a series; a click anywhere else is
		// passed on with null keys and the false flag.
		CategoryItemEntity categoryItemEntity = event.getEntity() instanceof CategoryItemEntity ? (CategoryItemEntity)event.getEntity() : null;
		if(categoryItemEntity != null) {
			Comparable gantCol = this.rangeDataset.getColumnKey(categoryItemEntity.getCategoryIndex());
			Comparable gantRow = this.rangeDataset.getRowKey(categoryItemEntity.getSeries());
			// Replacing the row key before the lookup makes indexOfPair search under the
			// single-series name.
			if(this.ganttDefinition.getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES)
				gantRow = FormatMaskUtils.getFormattedColumnName(this.reportDetails, ChartReportDefinition.GANTT_SINGLE_SERIES_NAME);
			MasterKeyDetails matchingDetails = this.reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(((ChartReportUtils.ReportTaskSeriesCollection)this.rangeDataset).indexOfPair(gantRow, gantCol));
			handleMouseClick(event.getTrigger(), matchingDetails, gantCol, gantRow, null);
		} else
			handleMouseClickWithFlag(event.getTrigger(), null, null, null, null, false);
	}

	@Override
	public void onRelease() {
		// Runs only when there is at least one series and one task. It selects the first pair by
		// synthesizing a left-button single click at 0,0 on the chart panel.
		if((this.rangeDataset.getRowCount() > 0) && (this.rangeDataset.getColumnCount() > 0)) {
			Comparable gantCol = this.rangeDataset.getColumnKey(0);
			Comparable gantRow = this.rangeDataset.getRowKey(0);
			if(this.ganttDefinition.getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES)
				gantRow = FormatMaskUtils.getFormattedColumnName(this.reportDetails, ChartReportDefinition.GANTT_SINGLE_SERIES_NAME);
			MasterKeyDetails matchingDetails = this.reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(((ChartReportUtils.ReportTaskSeriesCollection)this.rangeDataset).indexOfPair(gantRow, gantCol));
			handleMouseClick(new MouseEvent(this.chartPanel2, MouseEvent.MOUSE_CLICKED, 0L, InputEvent.BUTTON1_MASK, 0, 0, 1, false), matchingDetails, gantCol, gantRow, null);
		}
	}

	@Override
	public List<List<Object>> getRowData() {
		List<List<Object>> rowData = new ArrayList<>();
		// Builds one entry per row, each holding master-key details, column key, row key and a
		// null fourth value. The loops visit every series and task pair that holds a task.
		for(int r = 0;r < this.rangeDataset.getRowCount();r++)
		for(int i = 0;i < this.rangeDataset.getColumnCount();i++) {
			List<Object> rowEntry = new ArrayList<>();
			Comparable gantCol = this.rangeDataset.getColumnKey(i);
			Comparable gantRow = this.rangeDataset.getRowKey(r);
			if(this.ganttDefinition.getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES)
				gantRow = FormatMaskUtils.getFormattedColumnName(this.reportDetails, ChartReportDefinition.GANTT_SINGLE_SERIES_NAME);
			String str = null;
			int index = ((ChartReportUtils.ReportTaskSeriesCollection)this.rangeDataset).indexOfPair(gantRow, gantCol);
			// A -1 index is skipped, so the list can hold fewer than rows times columns entries.
			if(index == -1)
				continue;
			MasterKeyDetails details = this.reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(index);
			rowEntry.add(details);
			rowEntry.add(gantCol);
			rowEntry.add(gantRow);
			rowEntry.add(str);
			rowData.add(rowEntry);
		}
		return rowData;
	}
}
