package com.prinonex.reporter.chart;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.reporter.ApplicationContext;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;

/**
 * The bar charts of report types 11 to 17; the chart mode (1 to 7) picks vertical, 3D vertical,
 * horizontal, 3D horizontal, stacked, 3D stacked or contained bars. Columns marked for the
 * secondary axis are drawn on a second range axis (not for the horizontal modes 3 and 4); long
 * category lists are paged.
 */
public class XYChartView extends CategoryChartView {

	public XYChartView(int chartMode, ApplicationContext applicationContext) {
		super(chartMode, applicationContext);
	}

	@Override
	protected JFreeChart createChart() {
		ChartReportUtils.FilteredCategoryDataset empty = new ChartReportUtils.FilteredCategoryDataset();
		switch (getChartMode()) {
		case CHART_MODE_2:
			return ChartReportUtils.createVerticalBarChart3D(null, null, null, empty, true, true, false);
		case CHART_MODE_3:
			return ChartReportUtils.createHorizontalBarChart(null, null, null, empty, true, true, false);
		case CHART_MODE_4:
			return ChartReportUtils.createHorizontalBarChart3D(null, null, null, empty, true, true, false);
		case CHART_MODE_5:
			return ChartReportUtils.createStackedBarChart(null, null, null, empty, true, true, false);
		case CHART_MODE_6:
			return ChartReportUtils.createStackedBarChart3D(null, null, null, empty, true, true, false);
		case CHART_MODE_7:
			return ChartReportUtils.createContainedBarChart(this, null, null, null, empty, true, true, false);
		default:
			return ChartReportUtils.createVerticalBarChart(null, null, null, empty, true, true, false);
		}
	}

	@Override
	public void refreshContent() throws DataFormatException {
		super.refreshContent();
		reportDefinition = reportDetails.getChartReportDefinition();
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		try {
			if (getChartMode() != CHART_MODE_3 && getChartMode() != CHART_MODE_4)
				ChartReportUtils2.configureSecondaryRenderer(reportDetails, plot, false);
		} catch (DataFormatException e) {
			ClientLogger.logException(e);
			throw e;
		} catch (Exception e) {
			ClientLogger.logException(e);
			throw new DataFormatException(SMDResourceBundle.getInstance().getMessage("ReportFormatError"));
		}
		// builds the primary dataset and pages it by the report's row limit
		onRowRangeChanged(null);
		plot.getRenderer().setBaseToolTipGenerator(new ChartReportUtils.FormatMaskToolTipGenerator(reportDetails));
		ChartReportUtils2.applyAxisLabels(plot, reportDetails);
		setValueLabelsVisible(reportDefinition.isShowValueLabels());
		updateHeader();
		applyChartStyle(0);
		updateLegend();
		ChartReportUtils2.applyCategoryPlotFonts(chart, plot, reportDetails);
	}

	@Override
	public void setValueLabelsVisible(boolean visible) {
		reportDetails.getChartReportDefinition().setShowValueLabels(visible);
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		for (int i = 0; i < plot.getRendererCount(); i++) {
			CategoryItemRenderer renderer = plot.getRenderer(i);
			if (renderer == null)
				continue;
			renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
			renderer.setBaseItemLabelsVisible(visible);
		}
	}

	/** A click on a bar selects the data row behind it; a click beside the bars clears it. */
	@Override
	protected void handleChartClick(ChartMouseEvent event) {
		if (event.getEntity() instanceof CategoryItemEntity) {
			CategoryItemEntity entity = (CategoryItemEntity) event.getEntity();
			Comparable<?> rowKey = entity.getRowKey();
			Comparable<?> columnKey = entity.getColumnKey();
			ChartReportUtils.FilteredCategoryDataset dataset = (ChartReportUtils.FilteredCategoryDataset) entity.getDataset();
			MasterKeyDetails keyDetails = reportDetails.getReportData().getMasterKeysData()
					.getMasterKeyDetails(dataset.indexOfPair(rowKey, columnKey));
			handleMouseClick(event.getTrigger(), keyDetails, columnKey, rowKey, dataset.getValue(rowKey, columnKey));
		} else {
			handleMouseClickWithFlag(event.getTrigger(), null, null, null, null, false);
		}
	}
}
