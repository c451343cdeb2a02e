/*
 * Shows report data as a spider web chart in which each dataset row is a series with its own
 * color. refreshContent builds the category dataset, checks it for negative values, creates one
 * number format per value column, installs the label generator and then plots and colors the data.
 * Clicks, onRelease and getRowData map a cell to master key details through the dataset's row and
 * column key pair.
 */
package com.prinonex.reporter.chart;

import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.backup.ClientLogger;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.SimpleReportContainer;
import com.prinonex.ui.IconLoader;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Spider chart view.
 */
public class SpiderChartView extends ChartView 
{
	/**
	 * Set by each refresh; click handling, onRelease and getRowData all read it.
	 */
	private ChartReportUtils.FilteredCategoryDataset spiderDataset;	
	/**
	 * One format per column after the first, with column i at index i-1; columns name, sales and
	 * cost give two formats. When the report has no data, the formats from the previous refresh
	 * are kept.
	 */
	private NumberFormat[] labelFormats;
	
	public SpiderChartView(ApplicationContext ctx) 
	{
		super(ctx);
	}

	@Override
	public void refreshContent() throws DataFormatException 
	{
		super.refreshContent();
		
        ChartReportDefinition rd = reportDetails.getChartReportDefinition();
		chartPanel2.restoreAutoBounds();

		// Every failure, including a DataFormatException, is logged and replaced by the localized
		// format error.
		try {
			spiderDataset = ChartReportUtils.createCategoryDataset(reportDetails, true);
		} catch (Exception ex) {
			ClientLogger.logException(ex);
			throw new DataFormatException(SMDResourceBundle.getInstance().getMessage("ReportFormatError"));
		}

		// The user is asked how to proceed; choice 0 switches the host to report type 11 and
		// leaves the plot as it was.
		if (ChartReportUtils2.hasNegativeValues(spiderDataset)) {
			int r = IconLoader.showChoiceDialog(getReportPanel(),
					SMDResourceBundle.getInstance().getMessage("SpiderChartView.negativeValue"), 
					SMDResourceBundle.getInstance().getCommonString("select"), 0, 0);
			if (r == 0) {
				((SimpleReportContainer)reportHost).setReportType(11);
				return;
			}
		}

		SpiderWebPlot plot = (SpiderWebPlot) chart.getPlot();
		if (reportDetails.getReportData() != null) {
			List cols = reportDetails.getReportData().getColumns();
			// An empty or missing column list still gets a single default format.
			if (cols != null && cols.size() > 0) {
				labelFormats = new NumberFormat[cols.size() - 1];
				for (int i = 1; i < cols.size(); i++) {
					ColumnData col = (ColumnData) cols.get(i);
					String colId = col.toString();
					NumberFormat fmt = FormatMaskUtils.getNumberFormat(reportDetails, colId);
					if (fmt == null)
						fmt = FormatMask.createDefaultNumberFormat();
					labelFormats[i - 1] = fmt;
				}
			} else {
				labelFormats = new NumberFormat[1];
				labelFormats[0] = FormatMask.createDefaultNumberFormat();
			}
		}
		plot.setLabelGenerator(
				new ChartReportUtils.TruncatingColumnLabelGenerator(
						rd.getMaxLabelLength(), "{0} ({1})", labelFormats));
		// Installs the generator that matches the current name and value flags.
		updateLabels(rd.isShowNameLabels(), rd.isShowValueLabels(), rd.isShowPercentLabels());

		plot.setDataset(spiderDataset);
		
		updateHeader();
        applyChartStyle(0);

        // Provide a separate color for each series.
        DrawingSupplier spp = plot.getDrawingSupplier();
        // One paint per dataset row, since each row is drawn as a series.
        for (int i = 0; i < spiderDataset.getRowCount(); i++) {
        	plot.setSeriesPaint(i, spp.getNextPaint());
        }
		updateLegend();
        ChartReportUtils2.applySpiderWebPlotFonts(chart, plot, reportDetails);
	}

    /**
     * Creates the spider chart with an empty dataset.
     * @return the chart.
     */
    @Override
    protected JFreeChart createChart() 
    {
        ChartReportUtils.FilteredCategoryDataset emptyDataset = new ChartReportUtils.FilteredCategoryDataset();
    	return ChartReportUtils.createSpiderChart(SMDResourceBundle.getInstance().getLabel("SpiderChart"), emptyDataset);
    }

    /**
     * Reports the clicked data point, or an empty selection when no item was hit.
     */
    @Override
    protected void handleChartClick(ChartMouseEvent evt)
    {
		// The entity is not a category item when the click misses every data point. That case is
		// reported as an empty selection.
		CategoryItemEntity ce = evt.getEntity() instanceof CategoryItemEntity ? (CategoryItemEntity) evt.getEntity() : null;
		if (ce != null) {
			Comparable col = spiderDataset.getColumnKey(ce.getCategoryIndex());
			Comparable rowLabel = spiderDataset.getRowKey(ce.getSeries());
			Number d = spiderDataset.getValue(ce.getSeries(), ce.getCategoryIndex());
            // The row key and the clicked category are paired to find the record's row in the
            // master keys data.
            int rowIndex = spiderDataset.indexOfPair(((DefaultCategoryDataset)spiderDataset).getRowKey(ce.getSeries()), (Comparable) ce.getCategory());
            MasterKeyDetails mkd = reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(rowIndex);						
			handleMouseClick(evt.getTrigger(), mkd, col, rowLabel, d);
		} else {
			handleMouseClickWithFlag(evt.getTrigger(), null, null, null, null, false);
		}
    }

    @Override
    public void onRelease()
	{
    	// Nothing happens when the dataset has no rows or no columns. Otherwise the first row and
    	// column are sent as a synthetic single left click.
    	if (spiderDataset.getRowCount() <= 0 || spiderDataset.getColumnCount() <= 0)
    		return;
		Comparable col = spiderDataset.getColumnKey(0);
		Comparable rowLabel = spiderDataset.getRowKey(0);
		Number d = spiderDataset.getValue(0,  0);
        int rowIndex = spiderDataset.indexOfPair(rowLabel, col);
        MasterKeyDetails mkd = reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(rowIndex);
		handleMouseClick(new MouseEvent(chartPanel2, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 0, 0, 1, false), mkd, col, rowLabel, d);
    }

    /**
     * Walks row by row and emits one entry per cell: master key details, column key, row key, and
     * value. A 2 by 3 dataset gives six entries.
     */
    @Override
    public List<List<Object>> getRowData() 
    {
    	List<List<Object>> ret = new ArrayList();
    	for (int i = 0; i < spiderDataset.getRowCount(); i++) {
    	  for (int j = 0; j < spiderDataset.getColumnCount(); j++) {
    		List<Object> rowData = new ArrayList();
    		Comparable col = spiderDataset.getColumnKey(j);
    		Comparable rowLabel = spiderDataset.getRowKey(i);
    		Number d = spiderDataset.getValue(i,  j);
            int rowIndex = spiderDataset.indexOfPair(rowLabel, col);
            MasterKeyDetails mkd = reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(rowIndex);            
        	rowData.add(mkd);
    		rowData.add(col);
    		rowData.add(rowLabel);
    		rowData.add(d);
    		ret.add(rowData);
    	  }
    	}
    	return ret;
    }
    
    @Override
    protected int[] getDefaultDisplayTypes()
    {
    	// Exactly two columns means a single value column, so single pie types are offered; any
    	// other count offers multiple pie types.
    	if (reportDetails.getReportData() != null 
    			&& reportDetails.getReportData().getColumns().size() == 2)
    		return new int[] { SMDConstants.REPORT_TYPE_TABLE, SMDConstants.REPORT_TYPE_PIE, SMDConstants.REPORT_TYPE_PIE_3D, SMDConstants.REPORT_TYPE_BAR, SMDConstants.REPORT_TYPE_BAR_3D, SMDConstants.REPORT_TYPE_BAR_HORIZONTAL, SMDConstants.REPORT_TYPE_BAR_HORIZONTAL_3D, SMDConstants.REPORT_TYPE_STACKED_BAR, SMDConstants.REPORT_TYPE_STACKED_BAR_3D, SMDConstants.REPORT_TYPE_BAR_CONTAINED, SMDConstants.REPORT_TYPE_PLOT, SMDConstants.REPORT_TYPE_SPIDER };
    	return new int[] { SMDConstants.REPORT_TYPE_TABLE, SMDConstants.REPORT_TYPE_BAR, SMDConstants.REPORT_TYPE_BAR_3D, SMDConstants.REPORT_TYPE_BAR_HORIZONTAL, SMDConstants.REPORT_TYPE_BAR_HORIZONTAL_3D, SMDConstants.REPORT_TYPE_STACKED_BAR, SMDConstants.REPORT_TYPE_STACKED_BAR_3D, SMDConstants.REPORT_TYPE_BAR_CONTAINED, SMDConstants.REPORT_TYPE_PLOT, SMDConstants.REPORT_TYPE_PIE_MULTIPLE, SMDConstants.REPORT_TYPE_PIE_MULTIPLE_3D, SMDConstants.REPORT_TYPE_SPIDER };
    }
    
	/**
	 * Each toggle stores its flag in the chart definition and then rebuilds the label generator
	 * from the stored flags.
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
	 * Only the name and value flags are read; showPercent does not change the pattern. Here {0} is
	 * the name and {1} the value, so both give "{0} ({1})".
	 */
	protected void updateLabels(boolean showName, boolean showValue, boolean showPercent)
	{
		String fmt = "";
		if (showName) {
			if (showValue)
				fmt = "{0} ({1})";
			else
				fmt = "{0}";
		} else {
			if (showValue)
				fmt = "{1}";
		}
		SpiderWebPlot plot = (SpiderWebPlot) chart.getPlot();
		if (fmt == null)
			plot.setLabelGenerator(null);
		else {
			plot.setLabelGenerator(
					new ChartReportUtils.TruncatingColumnLabelGenerator(
							reportDetails.getChartReportDefinition().getMaxLabelLength(), fmt, labelFormats));
		}
		// Label color is set back to black on every update.
		plot.setLabelPaint(Color.black);
	}
}
