/*
 * Static helpers that turn a report definition into JFreeChart output and tune charts built
 * elsewhere. renderReport picks a chart view from the report type, sizes it in a hidden frame and
 * writes its panel as PNG; validateChartData checks column counts and types before charting. The
 * other methods sort pie and category datasets, set up a secondary range axis with its renderer,
 * and apply axis labels, number formats and theme fonts. Sorting always goes through
 * RowIndexSorter: values are gathered into one-column rows, sorted, and the resulting index
 * permutation is used to rebuild the dataset in the new order.
 */
package com.prinonex.reporter.chart;

import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDFont;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.RowIndexSorter;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.Range;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public final class ChartReportUtils2 {

  private ChartReportUtils2() {
  }

  /**
   * Sort selectors, not report types: they choose whether filterPieDataset, subsetPieDataset and
   * sortDatasetValues order by key or by value.
   */
  public static final int PIE_KEYS_TYPE = 11;
  public static final int PIE_VALUES_TYPE = 12;

  /**
   * Builds the view for the report, lays it out at the configured or page-derived size and streams
   * it as a PNG to output; the caller still owns output and it is not closed here.
   */
  public static void renderReport(ApplicationContext app, ReportDetails details, OutputStream output)
      throws IOException, DataFormatException {
    ChartView view;
    // Codes 11 to 17 share XYChartView and differ only by the variant number passed in; 22, 23 and
    // any code outside 11 to 27 fall to the default and throw.
    switch (details.getType()) {
    case 11:
      view = new XYChartView(1, app);
      break;
    case 12:
      view = new XYChartView(2, app);
      break;
    case 13:
      view = new XYChartView(3, app);
      break;
    case 14:
      view = new XYChartView(4, app);
      break;
    case 15:
      view = new XYChartView(5, app);
      break;
    case 16:
      view = new XYChartView(6, app);
      break;
    case 17:
      view = new XYChartView(7, app);
      break;
    case 18:
      view = new PieChartView(1, app);
      break;
    case 19:
      view = new PieChartView(2, app);
      break;
    case 20:
      view = new ChartPanelHelper(app);
      break;
    case 21:
      view = new DialChart(app);
      break;
    case 24:
      view = new SpiderChartView(app);
      break;
    case 25:
      view = new BarChartView(1, app);
      break;
    case 26:
      view = new BarChartView(2, app);
      break;
    case 27:
      view = new GanttChartView(app);
      break;
    default:
      throw new DataFormatException("Internal Error, unable to create report view");
    }
    // The view is flagged as rendered before details are set, so setReportDetails builds it in
    // that mode.
    view.setRendered(true);
    PageFormat format = new PageFormat();
    // Only the exact value "P" gives portrait; null, empty or anything else gives landscape.
    if ("P".equals(details.getGeneralReportDefinition().getOutputOrientation()))
      format.setOrientation(PageFormat.PORTRAIT);
    else
      format.setOrientation(PageFormat.LANDSCAPE);
    view.setReportDetails(details);
    JFrame frame = new JFrame();
    frame.getContentPane().add(new JScrollPane(view.getReportPanel()));
    int height = details.getGeneralReportDefinition().getHeight();
    int width = details.getGeneralReportDefinition().getWidth();
    // A zero or negative configured size falls back to the page format's size in points, rounded
    // down by the int cast; each dimension falls back on its own.
    if (height <= 0) 
      height = (int)format.getHeight();
    if (width <= 0)
      width = (int)format.getWidth();
    frame.setSize(width, height);    
    // Show the frame once so the panel gets laid out before it is written.
    frame.setVisible(true);
    // Hiding right after showing keeps the laid-out sizes while leaving no window on screen.
    frame.setVisible(false);
    try {
      IconLoader.writeComponentPng(view.getReportPanel(), output);
    } finally {
      // Disposing in finally releases the frame's native resources even when writing the PNG
      // throws.
      frame.dispose();
    }
  }

  /**
   * Returns a localized error message when the data can't be charted, or null when it passes;
   * having no data or no columns counts as a pass, not an error.
   */
  public static String validateChartData(ReportDetails details) {
    if (details.getReportData() == null || Utils.checkNullEmpty(details.getReportData().getColumns()))
      return null;
    List columns = details.getReportData().getColumns();
    if (columns == null || columns.size() < 2)
      return SMDResourceBundle.getInstance().getMessage("ChartReportUtils.MinimumTwoColumns");
    ChartReportDefinition chartDefinition = details.getChartReportDefinition();
    int type = details.getType();
    switch (type) {
    case 18:
    case 19:
      // Pie types 18 and 19 take their measure from the second column, which must report Number as
      // its class.
      ColumnData measureColumn = (ColumnData)columns.get(1);
      if (!Utils.checkEquals(Number.class, measureColumn.getColumnClass()))
        return SMDResourceBundle.getInstance().getMessage("ChartReportUtils.PieChartMeasureNumeric");
      break;
    case 27:
      // The Gantt column minimums are checked only when type 27 is not treated as a category
      // chart; if it is, any column count of two or more passes.
      if (!SMDUtils.isCategoryChart(type)) {
        // Each Gantt layout needs its own minimum: 3 columns for single series, 4 for multi
        // series, 5 for contained; any other Gantt data type is not checked.
        if (chartDefinition.getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES) {
          if (columns.size() < 3)
            return SMDResourceBundle.getInstance().getMessage("ChartReportUtils.GanttMinimum3ForSingleSeries");
        } else if (chartDefinition.getGanttDataType() == ChartReportDefinition.GANTT_MULTI_SERIES) {
          if (columns.size() < 4)
            return SMDResourceBundle.getInstance().getMessage("ChartReportUtils.GanttMinimum4ForMultiSeries");
        } else if (chartDefinition.getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED) {
          if (columns.size() < 5)
            return SMDResourceBundle.getInstance().getMessage("ChartReportUtils.GanttMinimum5ForContainedGantt");
        }
      }
      break;
    }
    return null;
  }

  /**
   * Returns a new pie dataset ordered by key or by value, leaving the input untouched; with any
   * other sortType no rows are collected.
   */
  public static DefaultPieDataset filterPieDataset(DefaultPieDataset dataset, int sortType, boolean ascending) {
    List sortData = new ArrayList();
    if (sortType == PIE_KEYS_TYPE) {
      // Each row holds one cell, so the sorter sorts on column 0 and its indexes are the original
      // item positions in sorted order.
      for (int i = 0; i < dataset.getKeys().size(); i++) {
        List rowData = new ArrayList();
        rowData.add(dataset.getKey(i));
        sortData.add(rowData);
      }
    } else if (sortType == PIE_VALUES_TYPE) {
      for (int i = 0; i < dataset.getItemCount(); i++) {
        List rowData = new ArrayList();
        rowData.add(dataset.getValue(i));
        sortData.add(rowData);
      }
    }
    RowIndexSorter sorter = new RowIndexSorter(sortData, new int[] { 0 });
    // Values are compared as numbers so 9 sorts before 10; keys keep the sorter's default
    // comparison.
    if (sortType == PIE_VALUES_TYPE)
      sorter.setDefaultNumeric(true);
    sorter.setDefaultAscending(ascending);
    sorter.sort();
    return subsetPieDataset(dataset, sortType, sorter.getIndexes());
  }

  /**
   * Copies the items at the given positions, in the order listed, into a new dataset; positions
   * left out are dropped, and for an unknown sortType the result is empty.
   */
  public static DefaultPieDataset subsetPieDataset(DefaultPieDataset dataset, int sortType, int[] indexes) {
    DefaultPieDataset newData = new DefaultPieDataset();
    if (sortType == PIE_KEYS_TYPE) {
      for (int j = 0; j < indexes.length; j++) {
        // Here the value is looked up by key and in the values branch by position; both read the
        // item at indexes[j] of the source.
        newData.setValue(dataset.getKey(indexes[j]), dataset.getValue(dataset.getKey(indexes[j])));
      }
    } else if (sortType == PIE_VALUES_TYPE) {
      for (int j = 0; j < indexes.length; j++) {
        newData.setValue(dataset.getKey(indexes[j]), dataset.getValue(indexes[j]));
      }
    }
    return newData;
  }

  public static double getDisplayScaleFactor(ReportDetails details) {
    // Converts the stored percentage to a factor; 1d makes the division floating point, so a scale
    // of 150 gives 1.5 rather than 1.
    return 1d * details.getChartReportDefinition().getChartDisplayScale() / 100d;
  }

  public static void configureSecondaryRenderer(ReportDetails details, CategoryPlot plot, boolean categoryLast) throws DataFormatException {
	  // Shorthand for applySecondaryRenderer with the secondary columns starting at 0.
	  applySecondaryRenderer(details, plot, 0, categoryLast);
  }

  /**
   * Puts the secondary series on dataset, renderer and axis index 1 of the plot, choosing bars or
   * lines and shapes from the secondary format mask, and then brings both range axes into line.
   * The primary renderer and range axis must already be set, since their bar width, range and
   * tooltip generator are read here.
   */
  public static void applySecondaryRenderer(ReportDetails details, CategoryPlot plot, int secondaryStartColumn, boolean categoryLast) throws DataFormatException {
    ChartReportUtils.FilteredCategoryDataset categoryDataset = ChartReportUtils.buildCategoryDataset(details, true, 3, false);
    // Without secondary rows, index 1 is cleared so no earlier secondary axis, dataset or renderer
    // is left behind.
    if (categoryDataset == null || categoryDataset.getRowCount() < 1) {
      plot.setRangeAxis(1, null);
      plot.setDataset(1, null);
      plot.setRenderer(1, null);
      return;
    }
    CategoryItemRenderer categoryRenderer = null;
    String secondaryShape = null;
    FormatMask seriesFormat = FormatMaskUtils.getSecondaryAxisFormatMask(details);
    List extraInfo = new ArrayList();
    if (seriesFormat != null) {
      extraInfo = Utils.getValueAsList(seriesFormat.getExtraInfo());
      secondaryShape = seriesFormat.getExtraInfo();
      // Extra info is a value list: when it has more than one entry, the first is the shape, the
      // second a bar width and the third a label flag; a single entry is used whole as the shape.
      if (extraInfo.size() > 1)
        secondaryShape = (String)extraInfo.get(0);
    }
    if (seriesFormat != null && Utils.checkEqualsIgnoreNullAndCase(secondaryShape, "BAR")) {
      ChartReportUtils.ColumnBarRenderer renderer = new ChartReportUtils.ColumnBarRenderer(details, categoryDataset.getColumnNames());
      categoryRenderer = renderer;
      categoryRenderer.setItemLabelsVisible(false);
      categoryRenderer.setBaseItemLabelGenerator(new ChartReportUtils.FormatMaskItemLabelGenerator(details, categoryDataset.getColumnNames()));
      if (plot.getRenderer() instanceof BarRenderer) {
        // Default width is half the primary bar width, so 0.1 becomes 0.05; a second entry of
        // "250" instead gives 250 / 1000 = 0.25.
        double maxWidth = ((BarRenderer)plot.getRenderer()).getMaximumBarWidth() / 2d;
        if (extraInfo.size() > 1) {
          maxWidth = Utils.getInt((String)extraInfo.get(1)) / 1000d;
        }
        renderer.setMaximumBarWidth(maxWidth);
        // The label flag is only read inside the BarRenderer branch, so with a non-bar primary
        // renderer secondary bars keep labels off.
        if (extraInfo.size() > 2)
          categoryRenderer.setItemLabelsVisible(Utils.checkEqualsIgnoreNullAndCase("true", extraInfo.get(2)));
      }
    } else {
      ChartReportUtils.HidingLineRenderer hiddenRenderer = new ChartReportUtils.HidingLineRenderer(details, categoryDataset.getColumnNames(), secondaryStartColumn);
      categoryRenderer = hiddenRenderer;
      List rowKeys = categoryDataset.getColumnNames();
      for (int j = 0; j < categoryDataset.getRowCount(); j++) {
        // Column names are read one past the row index, so row j takes its per-series mask from
        // column name j + 1.
        String maskShape = FormatMaskUtils.getSecondaryAxisShape(details, (String)rowKeys.get(j + 1));
        // A series whose mask value is "PRIMARY" is still in the secondary dataset but hidden by
        // the renderer; its bounds are used below to widen the primary axis.
        if (Utils.checkEqualsIgnoreNullAndCase(FormatMaskUtils.getSecondaryAxisMaskValue(details, (String)rowKeys.get(j + 1)), "PRIMARY")) {
          hiddenRenderer.hideRow(j);
        }
        List maskValues = Utils.getValueAsList(maskShape);
        String shapeVal = maskShape;
        // Shape specs read as shape, size and stroke; "CIRCLE,12,3" gives a 12 size marker with a
        // 3 pixel stroke, while a bare shape keeps size 20 and stroke 1.
        int dimension = 20;
        int strokeWidth = 1;
        if (maskValues.size() > 1) {
          shapeVal = (String)maskValues.get(0);
          dimension = Utils.getInt((String)maskValues.get(1));
          if (maskValues.size() > 2)
            strokeWidth = Utils.getInt((String)maskValues.get(2));
        }
        // Empty or "LINE" draws only a line; "LINE-" followed by a shape draws both; any other
        // value draws markers with no connecting line.
        if (Utils.checkNullEmpty(shapeVal) || Utils.checkEqualsIgnoreNullAndCase("LINE", shapeVal)) {
          hiddenRenderer.setSeriesShapesVisible(j, false);
          hiddenRenderer.setSeriesLinesVisible(j, true);
          hiddenRenderer.setShapesFilled(true);
        } else {
          if (shapeVal.toUpperCase().startsWith("LINE-")) {
            shapeVal = shapeVal.substring(5);
            hiddenRenderer.setSeriesLinesVisible(j, true);
          } else {
            hiddenRenderer.setSeriesLinesVisible(j, false);
          }
          hiddenRenderer.setSeriesShapesVisible(j, true);
          hiddenRenderer.setShapesFilled(true);
          hiddenRenderer.setSeriesShape(j, IconLoader.MarkerShapes.createShape(shapeVal, dimension));
        }
        hiddenRenderer.setSeriesStroke(j, new BasicStroke(Integer.valueOf(strokeWidth).floatValue()));
      }
      categoryRenderer.setItemLabelGenerator(new ChartReportUtils.FormatMaskItemLabelGenerator(details, categoryDataset.getColumnNames()));
      // In the line branch item labels follow the chart's value-label setting, while the bar
      // branch set them from the mask.
      categoryRenderer.setItemLabelsVisible(details.getChartReportDefinition().isShowValueLabels());
    }
    plot.setRenderer(1, categoryRenderer);
    NumberAxis rangeAxis2 = null;
    if (categoryLast) {
      rangeAxis2 = new NumberAxis(SMDResourceBundle.getInstance().getLabel("SecondYAxis"));
      // The 10% upper margin is applied only when categoryLast is set; otherwise the axis keeps
      // its default margins.
      rangeAxis2.setUpperMargin(0.10);
    } else {
      rangeAxis2 = new NumberAxis(SMDResourceBundle.getInstance().getLabel("SecondYAxis"));
    }
    plot.setRangeAxis(1, rangeAxis2);
    plot.setDataset(1, categoryDataset);
    plot.mapDatasetToRangeAxis(1, 1);
    // FORWARD draws dataset 0 first, so the secondary series paint on top of the primary ones.
    plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
    if (categoryRenderer instanceof ChartReportUtils.HidingLineRenderer) {
      Range hiddenBounds = ((ChartReportUtils.HidingLineRenderer)categoryRenderer).findHiddenRangeBounds(categoryDataset);
      if (hiddenBounds != null) {
        // The primary axis is widened to cover the hidden rows; a primary 0 to 100 and hidden 5 to
        // 140 give 0 to 140.
        Range primaryRange = plot.getRangeAxis().getRange();
        Range newRange = new Range(
                                   Math.min(primaryRange.getLowerBound(), hiddenBounds.getLowerBound()),
                                   Math.max(primaryRange.getUpperBound(), hiddenBounds.getUpperBound()));

        plot.getRangeAxis().setRange(new Range(newRange.getLowerBound(), newRange.getUpperBound()));      
      }
    }    
    // Equal scaling can come from the details or from an "EQUAL-NO-HIDE" mask value, but
    // secondaryProportional reads only the details, so the mask value alone keeps the right axis
    // visible.
    boolean equalSecondary = FormatMaskUtils.isEqualSecondaryAxis(details);
    if(seriesFormat != null && Utils.checkEqualsIgnoreNullAndCase(seriesFormat.getMaskValue(), "EQUAL-NO-HIDE"))
      equalSecondary = true;
    boolean secondaryProportional = FormatMaskUtils.isEqualSecondaryAxis(details);
    if (equalSecondary) {
      plot.setRangeAxis(1, rangeAxis2);
      Range axis2Range = rangeAxis2.getRange();
      Range primaryRange = plot.getRangeAxis().getRange();
      // Both axes get the union of the two ranges; 0 to 50 on the secondary and -10 to 40 on the
      // primary give -10 to 50 on each.
      Range newRange = new Range(
                                 Math.min(axis2Range.getLowerBound(), primaryRange.getLowerBound()),
                                 Math.max(axis2Range.getUpperBound(), primaryRange.getUpperBound()));
      rangeAxis2.setRange(newRange);
      plot.getRangeAxis().setRange(new Range(newRange.getLowerBound(), newRange.getUpperBound()));
      if (secondaryProportional) {
        // Removing axis 1 and mapping dataset 1 to axis 0 plots the secondary series against the
        // primary scale.
        plot.setRangeAxis(1, null);
        plot.mapDatasetToRangeAxis(1, 0);
      } else {
        plot.setRangeAxis(1, rangeAxis2);
        plot.mapDatasetToRangeAxis(1, 1);
      }
    }
    plot.setRenderer(1, categoryRenderer);
    // Sharing the primary renderer's tooltip generator gives secondary items the same tooltips.
    categoryRenderer.setToolTipGenerator(plot.getRenderer().getToolTipGenerator());
  }

  /**
   * Sets the domain and range axis labels, number formats and tick units from the chart definition
   * and the RANGE-AXIS and RANGE-AXIS2 masks. Range axes are cast to NumberAxis, so both must be
   * number axes.
   */
  public static void applyAxisLabels(CategoryPlot plot, ReportDetails details) {
    ChartReportDefinition chartDefinition = details.getChartReportDefinition();
    String domainLabelValue = null;
    // A hidden label is set to null and not left as it was; an explicit label wins over the
    // data-type default.
    if (!chartDefinition.isHideDomainAxisLabel()) {
      if (!Utils.checkNullEmpty(chartDefinition.getDomainAxisLabel())) {
        domainLabelValue = chartDefinition.getDomainAxisLabel();
      } else {
        // Data types 0 and 1 use the first column name, 2 a generic label, 3 column 1 and 4 column
        // 0; any other type leaves the label null.
        switch (chartDefinition.getDataType()) {
          case 0 :
          case 1 :
            domainLabelValue = FormatMaskUtils.getFirstColumnName(details);
            break;
          case 2 :
            domainLabelValue = SMDResourceBundle.getInstance().getLabel("X-Axis");
            break;
          case 3 :
            domainLabelValue = FormatMaskUtils.getColumnName(details, 1);
            break;
          case 4 :
            domainLabelValue = FormatMaskUtils.getColumnName(details, 0);
            break;
        }
      }
    }
    String rangeLabelValue = null;
    if (!chartDefinition.isHideRangeAxisLabel()) {
      if (!Utils.checkNullEmpty(chartDefinition.getRangeAxisLabel())) {
        rangeLabelValue = chartDefinition.getRangeAxisLabel();
      } else {
        switch (chartDefinition.getDataType()) {
          case 0 :
          case 1 :
            // With exactly one series the range label is that series' key; with none or several it
            // falls back to the generic "Value" label.
            if (plot.getDataset() != null && plot.getDataset().getRowCount() == 1) {
              rangeLabelValue = Utils.getString(plot.getDataset().getRowKey(0));
            } else {
              rangeLabelValue = SMDResourceBundle.getInstance().getLabel("Value");
            }
            break;
          case 2 :
            rangeLabelValue = SMDResourceBundle.getInstance().getLabel("Value");
            break;
          case 3 :
            rangeLabelValue = FormatMaskUtils.getColumnName(details, 2);
            break;
          case 4 :
            rangeLabelValue = FormatMaskUtils.getColumnName(details, 2);
            break;
        }
      }
    }
    plot.getDomainAxis().setLabel(domainLabelValue);
    plot.getRangeAxis().setLabel(rangeLabelValue);
    List formats = FormatMaskUtils.getFormatMasks(details, "RANGE-AXIS", 3);
    // The first RANGE-AXIS mask sets the tick number format; with none the override is cleared so
    // no earlier format stays.
    if (formats != null && formats.size() > 0)
      ((NumberAxis)plot.getRangeAxis()).setNumberFormatOverride(((FormatMask)formats.get(0)).createNumberFormat());
    else
      ((NumberAxis)plot.getRangeAxis()).setNumberFormatOverride(null);
    String unitVal = FormatMaskUtils.getFormatMaskOtherInfo(details, "RANGE-AXIS", 24, "UNIT");
    // A positive UNIT fixes the tick spacing, so "25" puts ticks every 25; zero, negative or
    // missing values keep automatic ticks.
    if (unitVal != null && Utils.getDouble(unitVal) > 0) {
      ((NumberAxis)plot.getRangeAxis()).setTickUnit(new NumberTickUnit(Utils.getDouble(unitVal)));
    }
    // Secondary range axis label and number format
    if (plot.getRangeAxis(1) != null) {
      // The secondary axis goes through the same steps with the RANGE-AXIS2 masks, but has no
      // data-type switch: a single secondary series gives its key, otherwise the generic label.
      rangeLabelValue = null;
      if (!chartDefinition.isHideSecondaryRangeAxisLabel()) {
        if (!Utils.checkNullEmpty(chartDefinition.getSecondaryRangeAxisLabel())) {
          rangeLabelValue = chartDefinition.getSecondaryRangeAxisLabel();
        } else {
          if (plot.getDataset(1) != null && plot.getDataset(1).getRowCount() == 1) {
            rangeLabelValue = Utils.getString(plot.getDataset(1).getRowKey(0));
          } else {
            rangeLabelValue = SMDResourceBundle.getInstance().getLabel("SecondYAxis");
          }
        }
      }
      plot.getRangeAxis(1).setLabel(rangeLabelValue);
      List formats2 = FormatMaskUtils.getFormatMasks(details, "RANGE-AXIS2", 3);
      if (formats2 != null && formats2.size() > 0)
        ((NumberAxis)plot.getRangeAxis(1)).setNumberFormatOverride(((FormatMask)formats2.get(0)).createNumberFormat());
      else
        ((NumberAxis)plot.getRangeAxis(1)).setNumberFormatOverride(null);
      String unitVal2 = FormatMaskUtils.getFormatMaskOtherInfo(details, "RANGE-AXIS2", 24, "UNIT");
      if (unitVal2 != null && Utils.getDouble(unitVal2) > 0) {
        ((NumberAxis)plot.getRangeAxis(1)).setTickUnit(new NumberTickUnit(Utils.getDouble(unitVal2)));
      }
    }
  }

  /**
   * Applies the theme's chart label font and colour to axis labels, tick labels and item labels,
   * then the shared legend and title fonts.
   */
  public static void applyCategoryPlotFonts(JFreeChart chart, CategoryPlot plot, ReportDetails details) {
    SMDFont labelFont = ReportUtils.getReportTheme(details).getChartLabelFont();
    Font labelJava = labelFont.createJavaFont();
    CategoryAxis domainAxis = plot.getDomainAxis();
    ValueAxis rangeAxis = plot.getRangeAxis();
    ValueAxis rightAxis = plot.getRangeAxis(1);
    // The right axis is null when there is no secondary axis, so null entries are skipped.
    Axis axes [] = new Axis [] {domainAxis, rangeAxis, rightAxis};
    for (Axis axis : axes) {
      if (axis != null) {
        axis.setLabelFont(labelJava);
        axis.setLabelPaint(labelFont.getForeground());
        axis.setTickLabelFont(labelJava);
        axis.setTickLabelPaint(labelFont.getForeground());
      }
    }
    // Item labels are set only on the primary renderer; a secondary renderer at index 1 keeps its
    // own font.
    plot.getRenderer().setItemLabelFont(labelJava);
    plot.getRenderer().setItemLabelPaint(labelFont.getForeground());
    applyChartFonts(chart, labelFont, details);
  }

  /**
   * Pie charts style only the section labels here; the legend and title go through
   * applyChartFonts.
   */
  public static void applyPiePlotFonts(JFreeChart chart, PiePlot plot, ReportDetails details) {
    SMDFont labelFont = ReportUtils.getReportTheme(details).getChartLabelFont();
    Font labelJava = labelFont.createJavaFont();
    plot.setLabelFont(labelJava);
    plot.setLabelPaint(labelFont.getForeground());
    applyChartFonts(chart, labelFont, details);
  }

  public static void applyMeterPlotFonts(JFreeChart chart, MeterPlot plot, ReportDetails details) {
    SMDFont labelFont = ReportUtils.getReportTheme(details).getChartLabelFont();
    Font labelJava = labelFont.createJavaFont();
    plot.setTickLabelFont(labelJava);
    plot.setTickLabelPaint(labelFont.getForeground());
    plot.setValueFont(labelJava);
    // Index 1 is the second subtitle and must be a TextTitle; with one subtitle or none it is left
    // alone.
    if (chart.getSubtitleCount() > 1) {
      TextTitle subtitle2 = (TextTitle)chart.getSubtitle(1);
      subtitle2.setFont(labelJava);
      subtitle2.setPaint(labelFont.getForeground());
    }
    applyChartFonts(chart, labelFont, details);
  }

  public static void applySpiderWebPlotFonts(JFreeChart chart, SpiderWebPlot plot, ReportDetails details) {
    SMDFont labelFont = ReportUtils.getReportTheme(details).getChartLabelFont();
    Font labelJava = labelFont.createJavaFont();
    plot.setLabelFont(labelJava);
    plot.setLabelPaint(labelFont.getForeground());
    applyChartFonts(chart, labelFont, details);
  }

  /**
   * A multiple-pie plot gets only the legend and title fonts; its sub-pies are not styled here.
   */
  public static void applyMultiplePiePlotFonts(JFreeChart chart, MultiplePiePlot plot, ReportDetails details) {
    SMDFont labelFont = ReportUtils.getReportTheme(details).getChartLabelFont();
    applyChartFonts(chart, labelFont, details);
  }

  /**
   * The legend uses the chart label font, while the title uses the theme's report header font;
   * each is skipped when the chart has none.
   */
  public static void applyChartFonts(JFreeChart chart, SMDFont labelFont, ReportDetails details) {
    LegendTitle legend = chart.getLegend();
    if (legend != null) {
      legend.setItemFont(labelFont.createJavaFont());
      legend.setItemPaint(labelFont.getForeground());
    }
    TextTitle title = chart.getTitle();
    if (title != null) {
      SMDFont headerFont = ReportUtils.getReportTheme(details).getReportHeaderFont();
      title.setFont(headerFont.createJavaFont());
      title.setPaint(headerFont.getForeground());
    }
  }

  /**
   * Reorders the categories (columns) of the primary and secondary datasets by one sort key and
   * applies the same permutation to both, so their categories stay aligned.
   */
  public static void filterCategoryDatasets(ChartReportUtils.FilteredCategoryDataset dataset,
    ChartReportUtils.FilteredCategoryDataset secondaryDataset, int sortType, boolean ascending) {
    List sortData = new ArrayList();
    for (int j = 0; j < dataset.getColumnCount(); j++) {
      // Column keys
      List rowData = new ArrayList();
      // A sortType of -1 sorts by category key; values past the primary row count select a
      // secondary row, so with 3 primary rows a sortType of 4 sorts on secondary row 1.
      if (sortType == -1)
        rowData.add(dataset.getColumnKey(j));
      else if (sortType >= dataset.getRowCount() && secondaryDataset != null)
        rowData.add(secondaryDataset.getValue(sortType - dataset.getRowCount(), j));
      else
        rowData.add(dataset.getValue(sortType, j));
      sortData.add(rowData);
    }
    RowIndexSorter sorter = new RowIndexSorter(sortData, new int[] { 0 });
    // Every value-based sort is numeric; only the key sort uses the sorter's default comparison.
    if (sortType != -1)
      sorter.setDefaultNumeric(true);
    sorter.setDefaultAscending(ascending);
    sorter.sort();
    int[] indexes = sorter.getIndexes();
    reorderDatasetRows(dataset, indexes);
    if (secondaryDataset != null)
      reorderDatasetRows(secondaryDataset, indexes);
  }

  /**
   * Rebuilds the dataset so that new column m holds old column newColumnPositions[m]; rows keep
   * their order, and the array needs one entry per column.
   */
  public static void reorderDatasetRows(ChartReportUtils.FilteredCategoryDataset dataset, int[] newColumnPositions) {
    // Keys and values are copied out first because clear() empties the dataset they are read from.
    List rowKeys = new ArrayList(dataset.getRowKeys());
    List columnKeys = new ArrayList(dataset.getColumnKeys());
    Number [][] newValues = new Number [dataset.getRowCount()][dataset.getColumnCount()];
    for (int j = 0; j < dataset.getRowCount(); j++) {
      for(int k = 0; k < dataset.getColumnCount(); k++) {
        newValues[j][k] = dataset.getValue(j, k);
      }
    }
    dataset.clear();
    // Notification stays off while refilling and one change event is sent at the end, so listeners
    // see one update for all the added values.
    dataset.setNotifyEnabled(false);
    for (int m = 0; m < columnKeys.size(); m++) {
      int index = newColumnPositions[m];
      for (int k = 0; k < rowKeys.size(); k++) {
        dataset.addValue(newValues[k][index], (Comparable)rowKeys.get(k), (Comparable)columnKeys.get(index));
      }
    }
    dataset.setNotifyEnabled(true);
    dataset.fireDatasetChanged();
  }

  /**
   * Sorts the cells of each row on its own by column key (PIE_KEYS_TYPE) or by value
   * (PIE_VALUES_TYPE); any other type keeps the row key as the sort field. Null cells are dropped
   * and not written back.
   */
  public static void sortDatasetValues(ChartReportUtils.FilteredCategoryDataset dataset, int sortType, boolean ascending) {
    List rows = new ArrayList();
    int column = 0;
    if (sortType == PIE_KEYS_TYPE) {
      column = 1;
    } else if (sortType == PIE_VALUES_TYPE) {
      column = 2;
    }
    for (int j = 0; j < dataset.getRowCount(); j++) {
      List sortData = new ArrayList();
      for (int k = 0; k < dataset.getColumnCount(); k++) {
        // Each kept cell becomes a row key, column key and value triple, so the sorter can key on
        // column 1 or 2.
        if (dataset.getValue(j, k) != null) {
          List rowData = new ArrayList();
          rowData.add(dataset.getRowKey(j));
          rowData.add(dataset.getColumnKey(k));
          rowData.add(dataset.getValue(j, k));
          sortData.add(rowData);
        }
      }
      rows.add(sortData);
    }
    dataset.clear();
    dataset.setNotifyEnabled(false);
    for (Iterator q = rows.iterator(); q.hasNext();) {
      List row = (List)q.next();
      RowIndexSorter sorter = new RowIndexSorter(row, new int[] { column });
      // Only value sorting marks the third field numeric; key sorting compares keys with the
      // sorter's default.
      if (column == 2)
        sorter.setNumericColumns(new boolean[] { false, false, true });
      sorter.setDefaultAscending(ascending);
      sorter.sort();
      int[] indexes = sorter.getIndexes();
      for (int j = 0; j < row.size(); j++) {
        List rowData = (List)row.get(indexes[j]);
        // Rows are rewritten in their original order, each with its cells in that row's sorted
        // order.
        dataset.addValue((Number)rowData.get(2), (Comparable)rowData.get(0), (Comparable)rowData.get(1));
      }
    }
    dataset.setNotifyEnabled(true);
    dataset.fireDatasetChanged();
  }

  /**
   * Returns true on the first value below zero; null cells are skipped, and an empty dataset gives
   * false.
   */
  public static boolean hasNegativeValues(DefaultCategoryDataset dataset) {
    for (int j = 0; j < dataset.getRowCount(); j++) {
      for (int m = 0; m < dataset.getColumnCount(); m++) {
        Number num = dataset.getValue(j, m);
        if (num != null && num.doubleValue() < 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Sets the primary dataset at index 0; a null second dataset leaves whatever is at index 1
   * unchanged instead of clearing it.
   */
  public static void setPlotDatasets(CategoryPlot plot, ChartReportUtils.FilteredCategoryDataset dataset,
    ChartReportUtils.FilteredCategoryDataset dataset2) {
    plot.setDataset(dataset);
    if (dataset2 != null)
      plot.setDataset(1, dataset2);
  }

}
