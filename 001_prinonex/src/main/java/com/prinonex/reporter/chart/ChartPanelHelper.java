package com.prinonex.reporter.chart;

import com.prinonex.reporter.ApplicationContext;

import org.jfree.chart.JFreeChart;

/**
 * The plot chart of report type 20: the category data drawn as lines, with the secondary axis and
 * paging of the bar charts.
 */
public class ChartPanelHelper extends XYChartView {

	public ChartPanelHelper(ApplicationContext applicationContext) {
		super(CHART_MODE_1, applicationContext);
	}

	@Override
	protected JFreeChart createChart() {
		return ChartReportUtils.createLineChart(null, null, null, new ChartReportUtils.FilteredCategoryDataset(), false,
				true, false);
	}
}
