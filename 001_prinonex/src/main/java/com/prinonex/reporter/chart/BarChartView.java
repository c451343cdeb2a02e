package com.prinonex.reporter.chart;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.reporter.ApplicationContext;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.util.TableOrder;

/**
 * The multiple pie charts of report types 25 (style 1) and 26 (style 2, 3D): one pie per series
 * of the category data, with a section per category.
 */
public class BarChartView extends ChartView {
	public static final int STYLE_PLAIN = 1;
	public static final int STYLE_3D = 2;

	private final int style;
	private ChartReportUtils.FilteredCategoryDataset dataset;

	public BarChartView(int style, ApplicationContext applicationContext) {
		super(applicationContext);
		this.style = style;
	}

	@Override
	protected JFreeChart createChart() {
		ChartReportUtils.FilteredCategoryDataset empty = new ChartReportUtils.FilteredCategoryDataset();
		if (style == STYLE_3D)
			return ChartReportUtils.createMultiplePieChart3D(null, empty, TableOrder.BY_ROW, true, true, false);
		return ChartReportUtils.createMultiplePieChart(null, empty, TableOrder.BY_ROW, true, true, false);
	}

	@Override
	public void refreshContent() throws DataFormatException {
		super.refreshContent();
		try {
			dataset = ChartReportUtils.buildCategoryDataset(reportDetails, true, ChartReportUtils.ITEMS_ALL, false);
		} catch (DataFormatException e) {
			ClientLogger.logException(e);
			throw e;
		} catch (Exception e) {
			ClientLogger.logException(e);
			throw new DataFormatException(SMDResourceBundle.getInstance().getMessage("ReportFormatError"));
		}
		MultiplePiePlot plot = (MultiplePiePlot) chart.getPlot();
		plot.setDataset(dataset);
		ChartReportDefinition rd = reportDetails.getChartReportDefinition();
		updateLabels(rd.isShowNameLabels(), rd.isShowValueLabels(), rd.isShowPercentLabels());
		updateHeader();
		applyChartStyle(0);
		updateLegend();
		ChartReportUtils2.applyMultiplePiePlotFonts(chart, plot, reportDetails);
	}

	/** Section labels show the name {0}, the value {1} and the percentage {2} as chosen. */
	private void updateLabels(boolean name, boolean value, boolean percent) {
		PiePlot pie = (PiePlot) ((MultiplePiePlot) chart.getPlot()).getPieChart().getPlot();
		StringBuilder format = new StringBuilder();
		if (name)
			format.append("{0}");
		if (value)
			format.append(format.length() > 0 ? " = {1}" : "{1}");
		if (percent)
			format.append(format.length() > 0 ? " ({2})" : "{2}");
		pie.setLabelGenerator(format.length() == 0 ? null : new StandardPieSectionLabelGenerator(format.toString()));
	}

	public void setNameLabelsVisible(boolean visible) {
		ChartReportDefinition rd = reportDetails.getChartReportDefinition();
		rd.setShowNameLabels(visible);
		updateLabels(rd.isShowNameLabels(), rd.isShowValueLabels(), rd.isShowPercentLabels());
	}

	@Override
	public void setValueLabelsVisible(boolean visible) {
		ChartReportDefinition rd = reportDetails.getChartReportDefinition();
		rd.setShowValueLabels(visible);
		updateLabels(rd.isShowNameLabels(), rd.isShowValueLabels(), rd.isShowPercentLabels());
	}

	public void setPercentLabelsVisible(boolean visible) {
		ChartReportDefinition rd = reportDetails.getChartReportDefinition();
		rd.setShowPercentLabels(visible);
		updateLabels(rd.isShowNameLabels(), rd.isShowValueLabels(), rd.isShowPercentLabels());
	}

	/** A click on a section selects the data row of its series (pie) and category (section). */
	@Override
	protected void handleChartClick(ChartMouseEvent event) {
		if (event.getEntity() instanceof PieSectionEntity && dataset != null) {
			PieSectionEntity entity = (PieSectionEntity) event.getEntity();
			Comparable<?> rowKey = dataset.getRowKey(entity.getPieIndex());
			Comparable<?> columnKey = entity.getSectionKey();
			MasterKeyDetails keyDetails = reportDetails.getReportData().getMasterKeysData()
					.getMasterKeyDetails(dataset.indexOfPair(rowKey, columnKey));
			handleMouseClick(event.getTrigger(), keyDetails, columnKey, rowKey, dataset.getValue(rowKey, columnKey));
		} else {
			handleMouseClickWithFlag(event.getTrigger(), null, null, null, null, false);
		}
	}
}
