/*
 * Turns report rows into JFreeChart datasets and charts, and supplies the custom renderers, label
 * generators, tool-tip generators and dataset classes those charts use. Rows from ReportDetails go
 * through buildCategoryDataset, createPieDataset or createGanttDataset, which key each value or
 * task by a pair of chart keys and record the source row index for that pair in
 * FilteredCategoryDataset or ReportTaskSeriesCollection. The tool-tip generators later turn a
 * hovered item back into that row index to fetch master-key details and mouse-over text, and
 * choose format masks from the stored column names according to the chart definition's data type.
 * The contained bar and gantt builders install plot subclasses whose legends read the view's
 * report details each time they are built, adding critical-value or status swatches. Repeated keys
 * are wrapped in ChartKey so values are not overwritten, while addPairValue and putPairIndex throw
 * when the same pair is registered twice.
 */
package com.prinonex.reporter.chart;

import com.prinonex.common.ChartKey;
import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.HashCodeUtil;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.ReportUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.IntervalCategoryToolTipGenerator;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.GanttCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.general.ValueDataset;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriod;
import org.jfree.text.G2TextMeasurer;
import org.jfree.text.TextBlock;
import org.jfree.text.TextUtilities;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.GradientPaintTransformer;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.jfree.ui.TextAnchor;
import org.jfree.util.TableOrder;

/**
 * Utility class for JFreeChart related operations
 */
public final class ChartReportUtils
{
    /**
     * Filter codes for buildCategoryDataset: ITEMS_PRIMARY keeps columns and values that are not
     * assigned to the secondary axis, ITEMS_SECONDARY keeps only secondary-axis ones plus the
     * label column, and ITEMS_ALL keeps everything.
     */
    public static final int      ITEMS_PRIMARY   = 2;
    public static final int      ITEMS_SECONDARY = 3;
    /**
     * ITEMS_ALL skips the secondary-axis test in both the column-name filter and the value filter.
     */
    public static final int      ITEMS_ALL       = 1;

    // Private constructor to avoid instantiation
    private ChartReportUtils()
    {
    }

    /**
     * Shortens a label to maxLabelLength characters and appends "...", so "Quarterly Revenue" with
     * a limit of 9 becomes "Quarterly...". A limit of -1 turns truncation off, and null or already
     * short labels are returned unchanged, so a truncated result is three characters longer than
     * the limit.
     */
    private static String truncateLabel(String label, int maxLabelLength)
    {
        if (label != null && maxLabelLength != -1 && label.length() > maxLabelLength)
        {
            label = label.substring(0, maxLabelLength) + "...";
        }
        return label;
    }

    /**
     * Creates a contained bar chart.
     * 
     * @param view The view object, used to retrieve the report details for the legend
     * @param title The chart title.
     * @param categoryAxisLabel The label for the category axis.
     * @param valueAxisLabel The label for the value axis.
     * @param dataset The dataset for the chart.
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */
    public static JFreeChart createContainedBarChart(final ChartView view,
                                                     String title,
                                                     String categoryAxisLabel,
                                                     String valueAxisLabel,
                                                     CategoryDataset dataset,
                                                     boolean legend,
                                                     boolean tooltips,
                                                     boolean urls)
    {

        // Orientation is fixed to vertical here, so of the two label-position branches below only
        // the vertical one runs.
        PlotOrientation orientation = PlotOrientation.VERTICAL;
        if (orientation == null)
        {
            throw new IllegalArgumentException("Null 'orientation' argument.");
        }
        CategoryAxis categoryAxis = new CategoryAxis(categoryAxisLabel);
        ValueAxis valueAxis = new NumberAxis(valueAxisLabel);

        BarRenderer renderer = new BarRenderer();

        if (orientation == PlotOrientation.HORIZONTAL)
        {
            renderer.setPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE3,
                                                                        TextAnchor.CENTER_LEFT));
            renderer.setNegativeItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE9,
                                                                        TextAnchor.CENTER_RIGHT));
        }
        else if (orientation == PlotOrientation.VERTICAL)
        {
            // Positive values get their label above the top of the bar and negative values below
            // its end, with the text anchored so it sits outside the bar.
            renderer.setPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12,
                                                                        TextAnchor.BOTTOM_CENTER));
            renderer.setNegativeItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE6,
                                                                        TextAnchor.TOP_CENTER));
        }
        // Tool tips and URLs are only attached when asked for; JFreeChart then records them on the
        // chart entities it creates while drawing.
        if (tooltips)
        {
            renderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
        }
        if (urls)
        {
            renderer.setBaseItemURLGenerator(new StandardCategoryURLGenerator());
        }
        // Plot subclass whose legend is the normal series legend plus one extra swatch for the
        // critical value, rebuilt on every request.
        CategoryPlot plot = new CategoryPlot(dataset, categoryAxis, valueAxis, renderer)
        {
            public LegendItemCollection getLegendItems()
            {
                LegendItemCollection lic = super.getLegendItems();
                // Report details are read from the view when the legend is built, not captured
                // here, so a later change of theme or critical label shows up the next time the
                // legend is built.
                ReportDetails reportDetails = view.getReportDetails();
                String criticalLabel = getContainedCriticalLabel(reportDetails);
                Paint paint = getContainedPaint(reportDetails);

                // An 8 by 8 square centred on the origin, the swatch shape used for every extra
                // legend item in this file.
                Rectangle2D.Double shape = new Rectangle2D.Double(-4.0, -4.0, 8.0, 8.0);
                // Label and description are both the critical label, and the same paint is passed
                // as fill and outline so the swatch matches the paint ContainedBarRenderer uses
                // for bars above their container.
                lic.add(new LegendItem(criticalLabel,
                                       criticalLabel,
                                       null,
                                       null,
                                       shape,
                                       paint,
                                       new BasicStroke(),
                                       paint));

                return lic;
            }

            // Equality and hashing defer to CategoryPlot; the subclass adds no fields of its own.
            public boolean equals(Object obj)
            {
                return super.equals(obj);
            }

            public int hashCode()
            {
                return super.hashCode();
            }
        };

        // The orientation is set after construction; item-label positions above were already
        // chosen for this same value.
        plot.setOrientation(orientation);

        return new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
    }

    /**
     * Paint for values above their column's container value: a cyclic gradient from white to the
     * critical colour over a one-unit span, which renderers stretch to each bar with a
     * GradientPaintTransformer before filling.
     */
    private static Paint getContainedPaint(ReportDetails reportDetails)
    {
        // The resource-bundle colour is the default; a report with a theme id replaces it with the
        // theme's first chart colour.
        Color color = SMDResourceBundle.getInstance().getColor("ContainedBarChartColorCritical");
        if (reportDetails != null && reportDetails.getThemeId() != null)
            color = reportDetails.getReportTheme().getChartColor(0);

        return new GradientPaint(0, 0, Color.white, 1, 1, color, true);
    }

    /**
     * Text used for above-target values in the legend and tool tips: the resource-bundle default,
     * replaced by the chart definition's own label when that label is non-empty. Null report
     * details keep the default.
     */
    private static String getContainedCriticalLabel(ReportDetails reportDetails)
    {
        String criticalLabel = SMDResourceBundle.getInstance()
                                                .getLabel("BarChartContained.CriticalValue");
        if (reportDetails != null
            && !Utils.checkNullEmpty(reportDetails.getChartReportDefinition()
                                                  .getContainedCriticalLabel()))
            criticalLabel = reportDetails.getChartReportDefinition().getContainedCriticalLabel();
        return criticalLabel;
    }

    /**
     * Creates a category dataset from report data
     * 
     * @param reportDetails The report details object
     * @param formattedData Flag indicating that formatting should be applied
     * @return The category dataset
     * @throws DataFormatException
     */
    public static FilteredCategoryDataset createCategoryDataset(ReportDetails reportDetails,
                                                                boolean formattedData) 
                                                                throws DataFormatException
    {
        // Uses the primary-axis filter and allowDuplicates false, so only category/series pairs
        // that actually repeat are wrapped in ChartKey.
        return buildCategoryDataset(reportDetails, formattedData, ChartReportUtils.ITEMS_PRIMARY,
                                    false);
    }

    /**
     * Creates a new chart
     * 
     * @param title The chart title.
     * @param dataSet The data set for the chart.
     * @param showLegend Should a legend be shown?
     * @return A chart.
     */
    public static JFreeChart createDialChart(String title, ValueDataset dataSet, boolean showLegend)
    {

        // Only the dataset is set on the dial plot here; no frame, scale or pointer layers are
        // added, so the chart shows nothing until such layers are added to the plot.
        DialPlot dialPlot = new DialPlot(dataSet);
        return new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, dialPlot, showLegend);
    }

    /**
     * Creates a standard gantt chart
     * 
     * @param view The view object, used to retrieve the report details for the legend
     * @param title The chart title.
     * @param categoryAxisLabel The label for the category axis.
     * @param dateAxisLabel The label for the value axis.
     * @param dataset The dataset for the chart.
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */

    public static JFreeChart createGanttChart(final ChartView view,
                                              String title,
                                              String categoryAxisLabel,
                                              String dateAxisLabel,
                                              IntervalCategoryDataset dataset,
                                              boolean legend,
                                              boolean tooltips,
                                              boolean urls)
    {

        // Tasks go on the category axis and their dates on a DateAxis, whose values are
        // milliseconds since the epoch, the same scale ReportGanttRenderer converts actual dates
        // to.
        CategoryAxis categoryAxis = new CategoryAxis(categoryAxisLabel);
        DateAxis dateAxis = new DateAxis(dateAxisLabel);

        // A stock GanttRenderer is attached here; the tool-tip and URL generators below are set as
        // its defaults for every series.
        CategoryItemRenderer itemRenderer = new GanttRenderer();
        if (tooltips)
        {
            // In IntervalCategoryToolTipGenerator's arguments {3} is the start and {4} the end, so
            // each tip reads "start - end" in the default locale's date format.
            itemRenderer.setBaseToolTipGenerator(new IntervalCategoryToolTipGenerator("{3} - {4}",
                                                                                      DateFormat.getDateInstance()));
        }
        if (urls)
        {
            itemRenderer.setBaseItemURLGenerator(new StandardCategoryURLGenerator());
        }

        // Plot subclass whose legend is rebuilt from the view's current report details on every
        // request.
        CategoryPlot plot = new CategoryPlot(dataset, categoryAxis, dateAxis, itemRenderer)
        {

            // Appends one swatch per status-to-colour mapping and, for the contained variant, one
            // more for the latest actual period, after the normal series items.
            public LegendItemCollection getLegendItems()
            {
                LegendItemCollection lic = super.getLegendItems();
                ReportDetails reportDetails = view.getReportDetails();

                // The theme supplies the colours that status mappings refer to by index.
                ReportTheme theme = ReportUtils.getReportTheme(reportDetails);

                // Keys are status names and values are theme colour indexes held as strings; a
                // mapping "Late" to "2" gives a swatch in the theme's chart colour at index 2.
                Map map = reportDetails.getChartReportDefinition().getStatusColorMapping();

                // With no mapping no status swatches are added, so the legend holds only the
                // series items.
                if (!Utils.checkNullEmpty(map))
                {
                    Iterator iter = map.entrySet().iterator();
                    String status, theme_color;
                    Map.Entry entry;
                    while (iter.hasNext())
                    {
                        entry = (Map.Entry) iter.next();
                        status = (String) entry.getKey();
                        theme_color = (String) entry.getValue();
                        // The index string is parsed with Utils.getInt before the theme lookup.
                        Color color = theme.getChartColor(Utils.getInt(theme_color));
                        Rectangle2D.Double shape = new Rectangle2D.Double(-4.0, -4.0, 8.0, 8.0);
                        lic.add(new LegendItem(status,
                                               status,
                                               null,
                                               null,
                                               shape,
                                               color,
                                               new BasicStroke(),
                                               color));
                    }
                }

                // Add an entry for 'Latest Actual' if chart is 'Contained Gantt'
                if (reportDetails.getChartReportDefinition().getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
                {
                    // The resource-bundle label is passed through the report's column-name
                    // formatting before it is shown.
                    String status = FormatMaskUtils.getFormattedColumnName(reportDetails, SMDResourceBundle.getInstance()
                                                                                                           .getString("GanttChart.Actual"));
                    // This swatch takes the chart definition's complete colour rather than a theme
                    // colour.
                    Color color = reportDetails.getChartReportDefinition()
                                               .getGanttChartCompleteColor();

                    Rectangle2D.Double shape = new Rectangle2D.Double(-4.0, -4.0, 8.0, 8.0);
                    lic.add(new LegendItem(status,
                                           status,
                                           null,
                                           null,
                                           shape,
                                           color,
                                           new BasicStroke(),
                                           color));
                }
                return lic;
            }

            public boolean equals(Object obj)
            {
                return super.equals(obj);
            }

            public int hashCode()
            {
                return super.hashCode();
            }
        };

        // Gantt bars run horizontally: tasks are listed down the category axis and dates run
        // across the range axis.
        plot.setOrientation(PlotOrientation.HORIZONTAL);

        return new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
    }

    /**
     * Creates a gantt data set from report data
     * 
     * @param reportDetails The report details
     * @param formatted Apply formatting or not?
     * @return The gantt data set
     * @throws DataFormatException
     */
    public static IntervalCategoryDataset createGanttDataset(ReportDetails reportDetails,
                                                             boolean formatted) 
                                                             throws DataFormatException
    {
        // Returned empty when the report has no data, before any validation runs.
        ReportTaskSeriesCollection ganttDs = new ReportTaskSeriesCollection();

        if (reportDetails.getReportData() == null)
            return ganttDs;

        // Columns that will hold the series, task, start date, end date, and percent complete
        // value, respectively
        int SERIES_COLUMN = -1;
        // Every column index starts at -1, meaning the role has no column; the row loops check -1
        // before reading the optional percent and status roles.
        int TASK_COLUMN = -1;
        int START_COLUMN = -1;
        int END_COLUMN = -1;
        int PERCENT_COLUMN = -1;
        int ACTUAL_START_COLUMN = -1;
        int ACTUAL_END_COLUMN = -1;
        int STATUS_COLUMN = -1;

        // Validation reports problems as a localized message rather than throwing, so a non-null
        // message is turned into a DataFormatException here.
        String errorMsg = validateChartData(reportDetails);
        if (errorMsg != null)
            throw new DataFormatException(errorMsg);

        ReportData rd = reportDetails.getReportData();
        ChartReportDefinition crd = reportDetails.getChartReportDefinition();
        int ganttChartType = reportDetails.getChartReportDefinition().getGanttDataType();

        Map columnMap = reportDetails.getChartReportDefinition().getGanttDataMapping();
        Map statusColorMap = reportDetails.getChartReportDefinition().getStatusColorMapping();
        ReportTheme reportTheme = ReportUtils.getReportTheme(reportDetails);
        // Custom mapping: role names such as "Start Date" map to report column names, which are
        // resolved to indexes. Only this path can set STATUS_COLUMN, and the actual start and end
        // roles are resolved only for the contained variant.
        if (!Utils.checkNullEmpty(columnMap))
        { // Have custom column mappings
            String columnName;

            columnName = (String) columnMap.get("Series");
            SERIES_COLUMN = rd.getColumnIndex(columnName);
            columnName = (String) columnMap.get("Task");
            TASK_COLUMN = rd.getColumnIndex(columnName);
            columnName = (String) columnMap.get("Start Date");
            START_COLUMN = rd.getColumnIndex(columnName);
            columnName = (String) columnMap.get("End Date");
            END_COLUMN = rd.getColumnIndex(columnName);
            columnName = (String) columnMap.get("Status");
            STATUS_COLUMN = rd.getColumnIndex(columnName);
            columnName = (String) columnMap.get("Percent Complete");
            PERCENT_COLUMN = rd.getColumnIndex(columnName);
            if (crd.getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
            {
                columnName = (String) columnMap.get("Actual Start Date");
                ACTUAL_START_COLUMN = rd.getColumnIndex(columnName);
                columnName = (String) columnMap.get("Actual End Date");
                ACTUAL_END_COLUMN = rd.getColumnIndex(columnName);
            }
        }
        else
        { // No custom column mappings, just assuming standard sequencing
            // Positional layout: single series uses task, start, end, then percent, or actual
            // start and actual end when contained; multi series shifts every index right by one
            // for its leading series column. Example: multi series gives series 0, task 1, start
            // 2, end 3 and percent 4.
            int offset = 0;

            // Multi series has an additional column
            if (ganttChartType == ChartReportDefinition.GANTT_MULTI_SERIES)
            {
                SERIES_COLUMN = 0;
                offset++;
            }
            TASK_COLUMN = 0 + offset;
            START_COLUMN = 1 + offset;
            END_COLUMN = 2 + offset;

            if (crd.getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
            {
                ACTUAL_START_COLUMN = 3 + offset;
                ACTUAL_END_COLUMN = 4 + offset;
            }
            else
            {
                PERCENT_COLUMN = 3 + offset;
            }
        }

        // The chosen indexes are stored on the collection so GanttToolTipGenerator can look up the
        // matching column names later.
        ganttDs.setSeriesColumn(SERIES_COLUMN);
        ganttDs.setTaskColumn(TASK_COLUMN);
        ganttDs.setStartColumn(START_COLUMN);
        ganttDs.setEndColumn(END_COLUMN);
        ganttDs.setPercentColumn(PERCENT_COLUMN);
        ganttDs.setActualEndColumn(ACTUAL_END_COLUMN);
        ganttDs.setActualStartColumn(ACTUAL_START_COLUMN);
        ganttDs.setStatusColumn(STATUS_COLUMN);

        TaskSeries s = null; // the 'current' task series
        List data = null;

        // Start and end cells must still be Date objects in whichever row list is used, or the
        // loops below throw.
        if (formatted)
            data = FormatMaskUtils.getFormattedData(reportDetails, true, true);
        else
            data = reportDetails.getReportData().getData();

        // Single series and contained charts share one loop; the contained variant adds actual
        // dates and uses createContainedTask.
        if (ganttChartType == ChartReportDefinition.GANTT_SINGLE_SERIES
            || ganttChartType == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
        {

            // All tasks go into one series named by the formatted single-series name;
            // GanttToolTipGenerator rebuilds the same name to find tasks of a single series chart.
            s = new TaskSeries(FormatMaskUtils.getFormattedColumnName(reportDetails, ChartReportDefinition.GANTT_SINGLE_SERIES_NAME));

            for (int i = 0; i < data.size(); i++)
            {
                List row = (List) data.get(i);
                String task_name = Utils.getString(row.get(TASK_COLUMN));
                Date task_start = null, task_end = null;
                Date task_actual_start = null, task_actual_end = null;
                // Start and end cells must be Date objects; any other type is taken to mean the
                // columns are in the wrong order and is reported with one shared message.
                if (row.get(START_COLUMN) instanceof Date)
                    task_start = (Date) row.get(START_COLUMN);
                else
                    throw new DataFormatException(SMDResourceBundle.getInstance()
                                                                   .getMessage("ChartReportUtils.WrongSequenceOfColumns"));
                if (row.get(END_COLUMN) instanceof Date)
                    task_end = (Date) row.get(END_COLUMN);
                else
                    throw new DataFormatException(SMDResourceBundle.getInstance()
                                                                   .getMessage("ChartReportUtils.WrongSequenceOfColumns"));
                // The contained variant also requires Date objects in both actual-date columns,
                // with the same error message.
                if (crd.getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
                {
                    if (row.get(ACTUAL_START_COLUMN) instanceof Date)
                        task_actual_start = (Date) row.get(ACTUAL_START_COLUMN);
                    else
                        throw new DataFormatException(SMDResourceBundle.getInstance()
                                                                       .getMessage("ChartReportUtils.WrongSequenceOfColumns"));
                    if (row.get(ACTUAL_END_COLUMN) instanceof Date)
                        task_actual_end = (Date) row.get(ACTUAL_END_COLUMN);
                    else
                        throw new DataFormatException(SMDResourceBundle.getInstance()
                                                                       .getMessage("ChartReportUtils.WrongSequenceOfColumns"));
                }

                // -1 is the "no percentage" value: it stays when there is no percent column, the
                // index lies past the row's end, or the cell is empty, and createTask then skips
                // setPercentComplete. A stored value is used as a fraction by ReportGanttRenderer,
                // so 0.25 marks a quarter complete.
                double percentage = -1;
                if (PERCENT_COLUMN != -1 && PERCENT_COLUMN < row.size()
                    && !Utils.checkNullEmpty(row.get(PERCENT_COLUMN)))
                    percentage = Utils.getDouble(row.get(PERCENT_COLUMN));

                Task task = null;

                // createTask and createContainedTask both return a ReportTask, which the status
                // casts below rely on.
                if (crd.getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
                    task = createContainedTask(task_name,
                                               task_start,
                                               task_end,
                                               task_actual_start,
                                               task_actual_end,
                                               percentage);
                else
                    task = createTask(task_name, task_start, task_end, percentage);

                // Status is recorded only when a status column is mapped and a status-colour map
                // exists; without a matching colour the task keeps a null status colour and is
                // drawn in the series paint.
                if (STATUS_COLUMN != -1 && !Utils.checkNullEmpty(statusColorMap))
                {
                    String task_status = Utils.getString(row.get(STATUS_COLUMN));
                    ((ReportTask) task).setStatus(task_status);
                    // The lookup ignores case, so a cell value "late" finds the mapping for
                    // "Late".
                    String theme_color = (String) Utils.getValueIgnoreCase(statusColorMap,
                                                                           task_status);
                    if (theme_color != null)
                    {
                        ((ReportTask) task).setStatusColor(reportTheme.getChartColor(Utils.getInt(theme_color)));
                    }
                }
                // Tasks are added to the series in data-row order.
                s.add(task);

                // Registers (series name, task name) against the data row index; a task name
                // repeated within the series throws DataFormatException before putTask runs.
                ganttDs.putPairIndex(i, FormatMaskUtils.getFormattedColumnName(reportDetails, ChartReportDefinition.GANTT_SINGLE_SERIES_NAME), task_name);
                // Keys the task by the same row index, so getTask can go from a plot row and
                // column to the pair, then to the row index, then to this task.
                ganttDs.putTask(task, i);
            }
            // The single series is added to the collection only after every row has been turned
            // into a task.
            ganttDs.add(s);

        }
        else if (ganttChartType == ChartReportDefinition.GANTT_MULTI_SERIES)
        { // Multiple series, one for each
            // Series objects by name, so rows of one series need not be adjacent in the data.
            Map seriesMap = new HashMap();

            for (int i = 0; i < data.size(); i++)
            {
                List row = (List) data.get(i);
                // The series cell is read as a string, so differently typed cells with the same
                // text land in the same series.
                String series_name = Utils.getString(row.get(SERIES_COLUMN));
                // Associate task with series
                if (s == null || Utils.checkNullEmpty(seriesMap.get(series_name)))
                {
                    // A series is created and added to the collection the first time its name is
                    // seen, so series order follows first appearance in the data.
                    s = new TaskSeries(series_name);
                    seriesMap.put(series_name, s);
                    ganttDs.add(s);
                }
                else
                {
                    // A name already seen reuses its series, even when rows of other series came
                    // in between.
                    s = (TaskSeries) seriesMap.get(series_name);
                }

                String task_name = Utils.getString(row.get(TASK_COLUMN));
                Date task_start = null, task_end = null;
                if (row.get(START_COLUMN) instanceof Date)
                    task_start = (Date) row.get(START_COLUMN);
                else
                    throw new DataFormatException(SMDResourceBundle.getInstance()
                                                                   .getMessage("ChartReportUtils.WrongSequenceOfColumns"));
                if (row.get(END_COLUMN) instanceof Date)
                    task_end = (Date) row.get(END_COLUMN);
                else
                    throw new DataFormatException(SMDResourceBundle.getInstance()
                                                                   .getMessage("ChartReportUtils.WrongSequenceOfColumns"));

                double percentage = -1;
                if (PERCENT_COLUMN != -1 && PERCENT_COLUMN < row.size()
                    && !Utils.checkNullEmpty(row.get(PERCENT_COLUMN)))
                    percentage = Utils.getDouble(row.get(PERCENT_COLUMN));

                Task task;

                // Multi-series tasks never carry actual dates; percent and status are read as in
                // the single-series loop.
                task = createTask(task_name, task_start, task_end, percentage);

                if (STATUS_COLUMN != -1 && !Utils.checkNullEmpty(statusColorMap))
                {
                    String task_status = Utils.getString(row.get(STATUS_COLUMN));
                    ((ReportTask) task).setStatus(task_status);
                    String theme_color = (String) Utils.getValueIgnoreCase(statusColorMap,
                                                                           task_status);
                    if (theme_color != null)
                    {
                        ((ReportTask) task).setStatusColor(reportTheme.getChartColor(Utils.getInt(theme_color)));
                    }
                }
                s.add(task);

                // The pair is (series name, task name), so a task name may appear once in each
                // series but not twice in the same one.
                ganttDs.putPairIndex(i, series_name, task_name);
                ganttDs.putTask(task, i);
            }
        }

        return ganttDs;
    }

    /**
     * Builds a ReportTask so status and status colour can be set later, and sets percent complete
     * unless the value is the -1 sentinel.
     */
    public static Task createTask(String task_name, Date dStart, Date dEnd, double percentage)
    {
        Task task = new ReportTask(task_name, dStart, dEnd);
        if (percentage != -1)
            task.setPercentComplete(percentage);
        return task;
    }

    /**
     * Same as createTask but also stores actual start and end dates, which ReportTask clones, for
     * contained gantt charts.
     */
    public static Task createContainedTask(String task_name,
                                           Date dStart,
                                           Date dEnd,
                                           Date dActualStart,
                                           Date dActualEnd,
                                           double percentage)
    {
        Task task = new ReportTask(task_name, dStart, dEnd, dActualStart, dActualEnd);
        if (percentage != -1)
            task.setPercentComplete(percentage);
        return task;
    }

    /**
     * Creates a standard horizontal bar chart
     * 
     * @param title The chart title.
     * @param categoryAxisLabel The label for the category axis.
     * @param valueAxisLabel The label for the value axis.
     * @param dataset The dataset for the chart.
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */
    public static JFreeChart createHorizontalBarChart(String title,
                                                      String categoryAxisLabel,
                                                      String valueAxisLabel,
                                                      CategoryDataset dataset,
                                                      boolean legend,
                                                      boolean tooltips,
                                                      boolean urls)
    {
        // Thin wrapper over ChartFactory with the orientation fixed to horizontal; the other bar,
        // pie and line wrappers below differ only in the factory method and orientation.
        return ChartFactory.createBarChart(title,
                                           categoryAxisLabel,
                                           valueAxisLabel,
                                           dataset,
                                           PlotOrientation.HORIZONTAL,
                                           legend,
                                           tooltips,
                                           urls);
    }

    /**
     * Creates a 3D horizontal bar chart
     * 
     * @param title The chart title.
     * @param categoryAxisLabel The label for the category axis.
     * @param valueAxisLabel The label for the value axis.
     * @param dataset The dataset for the chart.
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */
    public static JFreeChart createHorizontalBarChart3D(String title,
                                                        String categoryAxisLabel,
                                                        String valueAxisLabel,
                                                        CategoryDataset dataset,
                                                        boolean legend,
                                                        boolean tooltips,
                                                        boolean urls)
    {
        return ChartFactory.createBarChart3D(title,
                                             categoryAxisLabel,
                                             valueAxisLabel,
                                             dataset,
                                             PlotOrientation.HORIZONTAL,
                                             legend,
                                             tooltips,
                                             urls);
    }

    /**
     * Creates a pie data set from report data
     * 
     * @param reportDetails The report details
     * @param formatted Apply formatting or not?
     * @return The pie data set
     * @throws DataFormatException
     */
    public static DefaultPieDataset createPieDataset(ReportDetails reportDetails, boolean formatted)
                                                                                                    throws DataFormatException
    {
        // Slices come from the first two columns: column 0 gives the label and column 1 the value;
        // an empty dataset is returned when the report has no data.
        DefaultPieDataset pieDataset = new DefaultPieDataset();

        if (reportDetails.getReportData() == null)
            return pieDataset;

        List data = null;
        if (formatted)
            data = FormatMaskUtils.getFormattedData(reportDetails, true, true);
        else
            data = reportDetails.getReportData().getData();
        for (int i = 0; i < data.size(); i++)
        {
            List row = (List) data.get(i);
            // The cast requires column 1 to hold a Number, which validateChartData checks for
            // report types 18 and 19; a null cell becomes a zero slice.
            Number number = (Number) row.get(1);
            if (number == null)
                number = 0;
            // Labels are turned into formatted strings before they become slice keys.
            Object obj = SMDUtils.getFormattedString(row.get(0));
            // DefaultPieDataset.setValue with an existing key replaces that slice's value, so a
            // repeated label is wrapped in ChartKey and passed as a different key. Example: rows
            // (East, 5) and (East, 7) are passed as East with 5 and ChartKey(East) with 7.
            if (pieDataset.getIndex((Comparable) obj) != -1) // Wrap duplicate keys
                obj = new ChartKey(obj);
            pieDataset.setValue((Comparable) obj, number);
        }
        return pieDataset;

    }

    /**
     * Creates a standard pie chart.
     * 
     * @param title The chart title.
     * @param dataset The dataset for the chart.
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */
    public static JFreeChart createPieChart(String title,
                                            PieDataset dataset,
                                            boolean legend,
                                            boolean tooltips,
                                            boolean urls)
    {
        return ChartFactory.createPieChart(title, dataset, legend, tooltips, urls);
    }

    /**
     * Creates a 3D pie chart
     * 
     * @param title The chart title.
     * @param dataset The dataset for the chart.
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */
    public static JFreeChart createPieChart3D(String title,
                                              PieDataset dataset,
                                              boolean legend,
                                              boolean tooltips,
                                              boolean urls)
    {
        // The factory builds a PiePlot3D, so the cast below holds.
        JFreeChart chart = ChartFactory.createPieChart3D(title, dataset, legend, tooltips, urls);
        PiePlot3D plot = (PiePlot3D) chart.getPlot();
        // A shallow depth of 5% of the plot height, a pie kept circular whatever the area's aspect
        // ratio, and no plot outline.
        plot.setDepthFactor(0.05);
        plot.setCircular(true);
        plot.setOutlinePaint(null);
        return chart;
    }

    /**
     * Creates a line chart
     * 
     * @param title
     * @param categoryAxisLabel
     * @param valueAxisLabel
     * @param dataset
     * @param legend
     * @param tooltips
     * @param urls
     * @return
     */
    public static JFreeChart createLineChart(String title,
                                             String categoryAxisLabel,
                                             String valueAxisLabel,
                                             CategoryDataset dataset,
                                             boolean legend,
                                             boolean tooltips,
                                             boolean urls)
    {
        // Line charts are always vertical, with categories along the horizontal axis.
        return ChartFactory.createLineChart(title,
                                            categoryAxisLabel,
                                            valueAxisLabel,
                                            dataset,
                                            PlotOrientation.VERTICAL,
                                            legend,
                                            tooltips,
                                            urls);
    }

    /**
     * Creates a new chart
     * 
     * @param title The chart title.
     * @param dataSet The data set for the chart.
     * @param showLegend Should a legend be shown?
     * @return A chart.
     */
    public static JFreeChart createMeterChart(String title, ValueDataset dataSet, boolean showLegend)
    {

        // MeterPlot subclass that fits a gradient dial background to the drawing area the first
        // time it draws with one.
        MeterPlot mp = new MeterPlot(dataSet)
        {
            // The vertical transformer maps the gradient from the top edge to the bottom edge of
            // the area it is given.
            private StandardGradientPaintTransformer t = new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL);

            // Becomes true once a gradient background has been fitted; it is never reset.
            private boolean first = false;

            public void draw(Graphics2D g2,
                             Rectangle2D area,
                             Point2D anchor,
                             PlotState parentState,
                             PlotRenderingInfo info)
            {
                // The flag is set only after a GradientPaint background has been transformed, so a
                // solid background is rechecked on every draw and a gradient set later is still
                // fitted once. Later draws keep the first fitted gradient even if the area changes
                // size.
                if (!first)
                {
                    if (this.getDialBackgroundPaint() instanceof GradientPaint)
                    {
                        // Fit the dial background gradient to the drawing area once
                        GradientPaint gp = (GradientPaint) this.getDialBackgroundPaint();
                        GradientPaint tgp = t.transform(gp, area);
                        this.setDialBackgroundPaint(tgp);
                        first = true;
                    }
                }
                super.draw(g2, area, anchor, parentState, info);
            }

            public boolean equals(Object obj)
            {
                return super.equals(obj);
            }

            public int hashCode()
            {
                return super.hashCode();
            }
        };

        // The dial outline is drawn in white.
        mp.setDialOutlinePaint(Color.white);
        return new JFreeChart("Meter Chart", JFreeChart.DEFAULT_TITLE_FONT, mp, showLegend);
    }

    /**
     * Creates a standard multiple pie chart.
     * 
     * @param title The chart title.
     * @param dataset The dataset for the chart.
     * @param order The order of the pie sections (by rows or columns).
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */
    public static JFreeChart createMultiplePieChart(String title,
                                                    CategoryDataset dataset,
                                                    TableOrder order,
                                                    boolean legend,
                                                    boolean tooltips,
                                                    boolean urls)
    {
        // Passes the table order through to ChartFactory, which uses it to decide whether each pie
        // is built from a dataset row or a column.
        return ChartFactory.createMultiplePieChart(title, dataset, order, legend, tooltips, urls);
    }

    /**
     * Creates a 3D multiple pie chart
     * 
     * @param title The chart title.
     * @param dataset The dataset for the chart.
     * @param order The order of the pie sections (by rows or columns).
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */
    public static JFreeChart createMultiplePieChart3D(String title,
                                                      CategoryDataset dataset,
                                                      TableOrder order,
                                                      boolean legend,
                                                      boolean tooltips,
                                                      boolean urls)
    {
        return ChartFactory.createMultiplePieChart3D(title,
                                                     dataset,
                                                     order,
                                                     legend,
                                                     tooltips,
                                                     urls);
    }

    /**
     * Creates a standard vertical bar chart
     * 
     * @param title The chart title.
     * @param categoryAxisLabel The label for the category axis.
     * @param valueAxisLabel The label for the value axis.
     * @param dataset The dataset for the chart.
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */
    public static JFreeChart createVerticalBarChart(String title,
                                                    String categoryAxisLabel,
                                                    String valueAxisLabel,
                                                    CategoryDataset dataset,
                                                    boolean legend,
                                                    boolean tooltips,
                                                    boolean urls)
    {
        return ChartFactory.createBarChart(title,
                                           categoryAxisLabel,
                                           valueAxisLabel,
                                           dataset,
                                           PlotOrientation.VERTICAL,
                                           legend,
                                           tooltips,
                                           urls);
    }

    /**
     * Creates a 3D vertical bar chart
     * 
     * @param title The chart title.
     * @param categoryAxisLabel The label for the category axis.
     * @param valueAxisLabel The label for the value axis.
     * @param dataset The dataset for the chart.
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */
    public static JFreeChart createVerticalBarChart3D(String title,
                                                      String categoryAxisLabel,
                                                      String valueAxisLabel,
                                                      CategoryDataset dataset,
                                                      boolean legend,
                                                      boolean tooltips,
                                                      boolean urls)
    {
        return ChartFactory.createBarChart3D(title,
                                             categoryAxisLabel,
                                             valueAxisLabel,
                                             dataset,
                                             PlotOrientation.VERTICAL,
                                             legend,
                                             tooltips,
                                             urls);
    }

    /**
     * Create a standard stacked bar chart.
     * 
     * @param title The chart title.
     * @param categoryAxisLabel The label for the category axis.
     * @param valueAxisLabel The label for the value axis.
     * @param dataset The dataset for the chart.
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */
    public static JFreeChart createStackedBarChart(String title,
                                                   String categoryAxisLabel,
                                                   String valueAxisLabel,
                                                   CategoryDataset dataset,
                                                   boolean legend,
                                                   boolean tooltips,
                                                   boolean urls)
    {
        return ChartFactory.createStackedBarChart(title,
                                                  categoryAxisLabel,
                                                  valueAxisLabel,
                                                  dataset,
                                                  PlotOrientation.VERTICAL,
                                                  legend,
                                                  tooltips,
                                                  urls);
    }

    /**
     * Create a 3D stacked bar chart.
     * 
     * @param title The chart title.
     * @param categoryAxisLabel The label for the category axis.
     * @param valueAxisLabel The label for the value axis.
     * @param dataset The dataset for the chart.
     * @param legend A flag specifying whether or not a legend is required.
     * @param tooltips Configure chart to generate tool tips?
     * @param urls Configure chart to generate URLs?
     * @return The chart.
     */
    public static JFreeChart createStackedBarChart3D(String title,
                                                     String categoryAxisLabel,
                                                     String valueAxisLabel,
                                                     CategoryDataset dataset,
                                                     boolean legend,
                                                     boolean tooltips,
                                                     boolean urls)
    {

        return ChartFactory.createStackedBarChart3D(title,
                                                    categoryAxisLabel,
                                                    valueAxisLabel,
                                                    dataset,
                                                    PlotOrientation.VERTICAL,
                                                    legend,
                                                    tooltips,
                                                    urls);
    }

    /**
     * Creates a 'Spider Web' (Polar/Radar) chart
     * 
     * @param title
     * @param dataSet
     * @return
     */
    public static JFreeChart createSpiderChart(String title, CategoryDataset dataSet)
    {
        // A spider web plot with default settings and the legend always shown.
        SpiderWebPlot plot = new SpiderWebPlot(dataSet);
        return new JFreeChart("Spider Chart Demo", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

    }

    /**
     * Common method for building a category data set, used for many charts
     * 
     * @param reportDetails
     * @param formatted Apply formatting or not?
     * @param filter Type of data to display, if applicable (i.e., secondary axis).
     * @param allowDuplicates Allow duplicate data or not?
     * @return
     * @throws DataFormatException
     */
    public static FilteredCategoryDataset buildCategoryDataset(ReportDetails reportDetails,
                                                               boolean formatted,
                                                               int filter,
                                                               boolean allowDuplicates)
                                                                                       throws DataFormatException
    {
        // Returned as is, with no column names, whenever the early checks below find nothing to
        // chart.
        FilteredCategoryDataset categoryDataSet = new FilteredCategoryDataset();

        if (reportDetails.getReportData() == null)
            return categoryDataSet;

        // Names of the columns assigned to the secondary axis, matched case-insensitively against
        // column headers in the filter below.
        List secondarySeries = FormatMaskUtils.getSecondaryAxisColumns(reportDetails);

        List rows = null;

        // Only the column names are kept in the data set, not the column data
        List allFormattedColumns = null;
        // Raw column metadata; its toString values are the names matched against the
        // secondary-axis list.
        List columns = reportDetails.getReportData().getColumns();

        List<String> filteredColumns = new ArrayList<String>();
        boolean added = false;
        // Decides which column names the dataset keeps. Example: columns Month, Sales, Cost,
        // Margin with Margin secondary give Month, Sales, Cost for ITEMS_PRIMARY, Month, Margin
        // for ITEMS_SECONDARY and all four for ITEMS_ALL.
        for (int i = 0; i < columns.size(); i++)
        {
            String colName = ((ColumnData) columns.get(i)).toString();

            boolean secondary;
            // Column 0 is never treated as secondary, so the primary and all filters keep it
            // through their own branches.
            if (i == 0) // First column is the x-axis label
                secondary = false;
            else
                secondary = Utils.containsIgnoreCase(secondarySeries, colName);

            // If doing 'all', don't filter
            if (filter == ChartReportUtils.ITEMS_ALL)
            {
                filteredColumns.add(colName);
            }
            else
                // If doing 'primary' AND column is not secondary, don't filter
                if (filter == ChartReportUtils.ITEMS_PRIMARY && !secondary)
                {
                    filteredColumns.add(colName);
                }
                else
                    // If doing 'secondary' AND column is secondary, don't filter
                    if (filter == ChartReportUtils.ITEMS_SECONDARY && secondary)
                    {
                        filteredColumns.add(colName);
                    }
                    else
                    // Always include the first column as it's the x-axis label
                        if (!added && filter == ChartReportUtils.ITEMS_SECONDARY)
                        {
                            // Under the secondary filter the first non-secondary column, which is
                            // column 0, is placed at the front so the label column stays at index
                            // 0; later non-secondary columns are dropped.
                            filteredColumns.add(0, colName);
                            added = true;
                        }
        }
        // One name or fewer means only the label column survived, so there are no values to chart;
        // for example ITEMS_SECONDARY when no column is secondary.
        if (filteredColumns.size() <= 1)
            return categoryDataSet;

        // The stored names are the filtered, unformatted names; the label and tool-tip generators
        // index into them with the label column at index 0.
        categoryDataSet.setColumnNames(filteredColumns);

        if (formatted)
        {
            // Formatted column names and rows replace the raw ones; the series keys below come
            // from this list by position in the row, not from filteredColumns.
            allFormattedColumns = FormatMaskUtils.getFormattedColumnNames(reportDetails);
            rows = FormatMaskUtils.getFormattedData(reportDetails, true, true);
        }
        else
        {
            allFormattedColumns = reportDetails.getReportData().getColumns();
            rows = reportDetails.getReportData().getData();
        }

        // A chart needs at least a label column and one value column.
        if (allFormattedColumns == null || allFormattedColumns.size() < 2)
        { // Require additional validation in case data does not match requirements
            return categoryDataSet;
        }

        // Data type 0 is handled the same as type 1.
        int chartDataType = reportDetails.getChartReportDefinition().getDataType();
        if (chartDataType == 0)
            chartDataType = 1;

        // If three columns, and category is 'Group and Series', need to be careful not to add
        // duplicate keys as this will result in overwrites.
        if (filteredColumns.size() >= 3
            && (chartDataType == 3 || chartDataType == 4))
        {
            // Long form for data types 3 and 4: each row holds category, series and value in
            // columns 0, 1 and 2, and keysAdded tracks "category:~series" strings to spot repeats.
            ArrayList keysAdded = new ArrayList(); // Will hold the keys added to the data set
            for (int i = 0; i < rows.size(); i++)
            {
                List row = (List) rows.get(i);

                // Both keys are formatted strings, so rows whose cells format the same count as
                // the same key.
                Object catKey = SMDUtils.getFormattedString(row.get(0));
                Object seriesKey = SMDUtils.getFormattedString(row.get(1));

                String key = catKey + ":~" + seriesKey;

                // A repeat, or every row when allowDuplicates is set, gets its series key (type 3)
                // or category key (type 4) wrapped in ChartKey so addPairValue sees a new pair.
                // Example: two type 3 rows (Jan, East, 5) are added as Jan/East and
                // Jan/ChartKey(East).
                if (keysAdded.contains(key) || allowDuplicates)
                { // Already exists, so need to resort to the key wrapper
                    if (chartDataType == 3)
                    {
                        seriesKey = new ChartKey(seriesKey);
                    }
                    else
                    {
                        catKey = new ChartKey(catKey);
                    }
                }
                else
                {
                    keysAdded.add(key);
                }
                // Column 2 must hold a Number; null becomes 0 only when the definition converts
                // nulls, otherwise the null is stored and the item has no value.
                Number number = (Number) row.get(2);
                if (number == null && reportDetails.getChartReportDefinition().isConvertNullToZero())
                    number = 0;

                // In this form secondary-axis membership is decided by the row's category value,
                // looked up with a case-sensitive contains.
                boolean secondary = secondarySeries.contains(Utils.getString(row.get(0)));

                // Filter output as necessary
                if (filter == ChartReportUtils.ITEMS_ALL
                    || (filter == ChartReportUtils.ITEMS_SECONDARY && secondary)
                    || (filter != ChartReportUtils.ITEMS_SECONDARY && !secondary))
                {
                    // Type 3 uses the category as row key and the series as column key, type 4 the
                    // reverse; the source row index i is stored with the pair for tool-tip
                    // lookups.
                    if (chartDataType == 3)
                    {
                        categoryDataSet.addPairValue(i,
                                                     number,
                                                     (Comparable) catKey,
                                                     (Comparable) seriesKey);
                    }
                    else
                        if (chartDataType == 4)
                        {
                            categoryDataSet.addPairValue(i,
                                                         number,
                                                         (Comparable) seriesKey,
                                                         (Comparable) catKey);

                        }
                }
            }
        }
        else
        {

            // Wide form: column 0 holds the category and every later column is a value series
            // named by its header.
            ArrayList keysAdded = new ArrayList(); // Will hold the keys added to the data set
            for (int i = 0; i < rows.size(); i++)
            {
                List row = (List) rows.get(i);
                // Null or empty rows are skipped but still use up their index i, so pair indexes
                // keep matching data row numbers.
                if (row == null || row.size() <= 0)
                    continue;

                Object catKey = SMDUtils.getFormattedString(row.get(0));

                // A repeated category is wrapped in ChartKey so its values do not replace the
                // earlier row's; the raw key stays in keysAdded, so every later repeat is wrapped
                // as well.
                if (keysAdded.contains(catKey))
                    catKey = new ChartKey(catKey);

                keysAdded.add(catKey);

                // j runs over the whole row, not only the filtered columns; the filter conditions
                // below decide which values are added.
                for (int j = 1; j < row.size(); j++)
                {

                    // Every value cell must hold a Number; null becomes 0 only when the definition
                    // converts nulls.
                    Number number = (Number) row.get(j);

                    if (number == null
                        && reportDetails.getChartReportDefinition().isConvertNullToZero())
                        number = 0;

                    // The series name is the header at the same position, so rows must line up
                    // with the column list.
                    String seriesKey = allFormattedColumns.get(j).toString();

                    // Types 2 and 3 use categories as row keys and headers as column keys: row
                    // (Jan, 100, 40) under headers Month, Sales, Cost adds Jan/Sales = 100 and
                    // Jan/Cost = 40. Other types swap the keys and add Sales/Jan and Cost/Jan.
                    if (chartDataType == 2
                        || chartDataType == 3)
                    {
                        // For types 2 and 3 secondary membership depends on the row's category
                        // value, so a whole row is kept or dropped at once.
                        boolean secondary = secondarySeries.contains(Utils.getString(row.get(0)));

                        // Filter output as necessary
                        if (filter == ChartReportUtils.ITEMS_ALL
                            || (filter == ChartReportUtils.ITEMS_SECONDARY && secondary)
                            || (filter != ChartReportUtils.ITEMS_SECONDARY && !secondary))
                        {

                            categoryDataSet.addPairValue(i,
                                                         number,
                                                         (Comparable) catKey,
                                                         seriesKey);
                        }
                    }
                    else
                    {
                        // For the remaining types membership is per value column, so with
                        // ITEMS_PRIMARY a secondary column such as Margin is skipped in every row.
                        boolean secondary = Utils.containsIgnoreCase(secondarySeries,
                                                                     ((ColumnData) columns.get(j)).toString());

                        // Filter output as necessary
                        if (filter == ChartReportUtils.ITEMS_ALL
                            || (filter == ChartReportUtils.ITEMS_SECONDARY && secondary)
                            || (filter != ChartReportUtils.ITEMS_SECONDARY && !secondary))
                        {
                            categoryDataSet.addPairValue(i,
                                                         number,
                                                         seriesKey,
                                                         (Comparable) catKey);
                        }
                    }
                }

            }
        }
        return categoryDataSet;
    }

    /**
     * Validates chart data and returns an error, if applicable, indicating problems.
     * 
     * @param reportDetails
     * @return
     */
    private static String validateChartData(ReportDetails reportDetails)
    {
        // Missing data or an empty column list passes; null means no problem was found.
        if (reportDetails.getReportData() == null
            || Utils.checkNullEmpty(reportDetails.getReportData().getColumns()))
            return null;

        List columns;

        columns = reportDetails.getReportData().getColumns();

        // Every chart needs a label column and at least one value column.
        if (columns == null || columns.size() < 2)
            return SMDResourceBundle.getInstance()
                                    .getMessage("ChartReportUtils.MinimumTwoColumns");

        ChartReportDefinition crd = reportDetails.getChartReportDefinition();
        // The report type decides the extra checks: types 18 and 19 need a numeric second column,
        // category chart types need nothing more, and type 27 applies the gantt column minimums.
        int type = reportDetails.getType();

        // For types 18 and 19, the second column must have the Number class.
        if (type == 19 || type == 18)
        { // Additional validation required for pie charts and 'meter charts'

            // For these types column 1 must be declared as Number, which createPieDataset's cast
            // of that column relies on.
            ColumnData columnData = ((ColumnData) columns.get(1));

            if (!Utils.checkEquals(Number.class, columnData.getColumnClass()))
                return SMDResourceBundle.getInstance()
                                        .getMessage("ChartReportUtils.PieChartMeasureNumeric");
        }
        // All gantt charts require at least 3 values to start: Start Date, End Date and Task Name
        else
            if (SMDUtils.isCategoryChart(type))
            {
            }
            else
            {

                if (type == 27)
                {
                    // The minimums match the positional layouts in createGanttDataset: task, start
                    // and end for single series, a leading series column for multi series, and two
                    // actual-date columns for contained.
                    if (crd.getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES)
                    { // Single Series charts need atleast 3 columns

                        if (columns.size() < 3)
                            return SMDResourceBundle.getInstance()
                                                    .getMessage("ChartReportUtils.GanttMinimum3ForSingleSeries");
                    }
                    else
                        if (crd.getGanttDataType() == ChartReportDefinition.GANTT_MULTI_SERIES)
                        { // Multi series charts need atleast 4 columns
                            if (columns.size() < 4)
                                return SMDResourceBundle.getInstance()
                                                        .getMessage("ChartReportUtils.GanttMinimum4ForMultiSeries");
                        }
                        else
                            if (crd.getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
                            { // Contained Gantt Chart need atleast 5 columns
                                if (columns.size() < 5)
                                    return SMDResourceBundle.getInstance()
                                                            .getMessage("ChartReportUtils.GanttMinimum5ForContainedGantt");
                            }
                }
            }
        return null;
    }

    /**
     * Small helper class to hold a pair of 'keys' and determine uniqueness
     * 
     */
    public static class ComparableKeyPair
    {
        /**
         * The two keys in order; (a, b) and (b, a) are different pairs.
         */
        private Object first, second;

        public ComparableKeyPair(Object first, Object second)
        {
            super();
            this.first = first;
            this.second = second;
        }

        /**
         * Pairs are equal when both keys match in order, each compared with Utils.checkEquals.
         */
        public boolean equals(Object obj)
        {
            if (obj instanceof ComparableKeyPair)
            {
                ComparableKeyPair other = (ComparableKeyPair) obj;
                return Utils.checkEquals(this.first, other.getFirst())
                       && Utils.checkEquals(this.second, other.getSecond());
            }
            return false;
        }

        public Object getSecond()
        {
            return second;
        }

        public Object getFirst()
        {
            return first;
        }

        /**
         * Combines first and then second from a seed of 47, in the same order equals compares
         * them, so equal pairs give equal hashes when HashCodeUtil hashes equal keys alike.
         */
        public int hashCode()
        {
            int hash = 47;
            hash = HashCodeUtil.hash(hash, first);
            hash = HashCodeUtil.hash(hash, second);
            return hash;
        }

    }

    /**
     * Extension of the standard category axis that is capable of truncating labels.
     * 
     */
    public static class TruncatingCategoryAxis extends CategoryAxis
    {
        private static final long serialVersionUID = 6967382545490659109L;

        /**
         * -1 leaves tick labels untouched.
         */
        private int maxLabelLength = -1;

        public TruncatingCategoryAxis(String label)
        {
            super(label);
        }

        /**
         * Tick labels are truncated first and then wrapped to the available width and the axis's
         * maximum line count, so a truncated label can still wrap.
         */
        protected TextBlock createLabel(Comparable key,
                                        float width,
                                        RectangleEdge edge,
                                        Graphics2D g2)
        {

            return TextUtilities.createTextBlock(ChartReportUtils.truncateLabel(key.toString(),
                                                                                maxLabelLength),
                                                 getTickLabelFont(key),
                                                 getTickLabelPaint(key),
                                                 width,
                                                 this.getMaximumCategoryLabelLines(),
                                                 new G2TextMeasurer(g2));

        }

        public void setMaxLabelLength(int maxLabelLength)
        {
            this.maxLabelLength = maxLabelLength;
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            // Mixes the label limit into the superclass hash.
            final int PRIME = 31;
            int result = super.hashCode();
            result = PRIME * result + maxLabelLength;
            return result;
        }

    }

    /**
     * Swing timer that grows every value of a category dataset from zero up to its real value over
     * a fixed number of ticks. It snapshots the values when built and writes intermediate values
     * back through the dataset's keys on each tick; the constructor does not start it, so start()
     * must be called.
     */
    public static class AnimatedChartTimer extends Timer implements ActionListener
    {
        /**
         * The dataset is changed in place on every tick, so its listeners repaint the plot as
         * values grow.
         */
        private FilteredCategoryDataset dataset;

        private CategoryPlot            plot;

        /**
         * Snapshot of the final values, indexed by the dataset's visible row and column at
         * construction time.
         */
        private Number[][]              values;
        /**
         * maxValue is the largest snapshot value, never below 0; step is the height added per
         * tick.
         */
        private double                  maxValue, step = 0;
        /**
         * Number of ticks that have written values.
         */
        private int                     counter        = 0;

        /**
         * A value equal to the maximum reaches its full height on the tick that writes step times
         * totalSteps.
         */
        private int                     totalSteps     = 20;

        public AnimatedChartTimer(CategoryPlot plot, FilteredCategoryDataset dataset)
        {
            // 10 ms between ticks and no listener passed in; the timer registers itself as its
            // listener.
            super(10, null);
            this.dataset = dataset;
            this.plot = plot;
            addActionListener(this);
            // The snapshot must be taken before any tick changes the dataset.
            initialize();
        }

        private void initialize()
        {
            // Copies every visible value and tracks the largest, counting null as 0; since
            // maxValue starts at 0, data with no positive value leaves it at 0.
            values = new Number[dataset.getRowCount()][dataset.getColumnCount()];

            for (int i = 0; i < dataset.getRowCount(); i++)
            {
                for (int j = 0; j < dataset.getColumnCount(); j++)
                {
                    values[i][j] = dataset.getValue(i, j);
                    maxValue = Math.max(maxValue,
                                        values[i][j] == null ? 0 : values[i][j].doubleValue());
                }
            }

            // Rounding up makes totalSteps steps cover the maximum: 95 over 20 steps gives
            // ceil(4.75) = 5, and 20 * 5 = 100 reaches it. With maxValue 0 the step is 0 and every
            // tick writes the final values.
            step = Math.ceil(maxValue / totalSteps);
            // Auto-range is switched off so the axis keeps its current scale, set while the
            // dataset still held its full values, instead of rescaling on every tick.
            plot.getRangeAxis().setAutoRange(false);
        }

        public void actionPerformed(ActionEvent evt)
        {

            // counter runs from 1 to 21 over the updating ticks; the tick after that stops the
            // timer and turns auto-range back on.
            if (counter > totalSteps)
            {
                stop();
                plot.getRangeAxis().setAutoRange(true);
                return;
            }
            counter++;

            for (int i = 0; i < dataset.getRowCount(); i++)
            {
                for (int j = 0; j < dataset.getColumnCount(); j++)
                {
                    // Each cell receives the smaller of the current step height and its real
                    // value, so positive values climb while zero and negative values show their
                    // final value from the first tick. Null cells compare as 0 and are written
                    // back as null.
                    double stepValue = step * counter;
                    if (stepValue < (values[i][j] == null ? 0 : values[i][j].doubleValue()))
                    {
                        // Each setValue goes through DefaultCategoryDataset and fires a change
                        // event unless notifications are disabled on the dataset.
                        dataset.setValue(stepValue, dataset.getRowKey(i), dataset.getColumnKey(j));
                    }
                    else
                    {
                        dataset.setValue(values[i][j], dataset.getRowKey(i), dataset.getColumnKey(j));
                    }
                }
            }
        }
    }

    /**
     * DefaultCategoryDataSet extension that supports filtering of result set (allowing for limiting
     * the number of columns in chart). Also supports multi level keys.
     * 
     */
    public static class FilteredCategoryDataset extends DefaultCategoryDataset
    {

        private static final long       serialVersionUID = 4060771170676461511L;

        /**
         * Maps (row key, column key) to the report data row the value came from; filled by
         * addPairValue and read by indexOfPair.
         */
        private Map<ComparableKeyPair, Integer> /* rowKey, colKey -> index */pairIndexes;
        /**
         * Column names with the label column at index 0, set by buildCategoryDataset and read by
         * the label and tool-tip generators to choose format masks.
         */
        private List<String>            columnNames;
        /**
         * First raw column of the visible window.
         */
        private int                     columnOffset     = 0;
        /**
         * Raw column index where the visible window ends, exclusive, or -1 for no window; it is an
         * end index, not a count.
         */
        private int                     columnLimit      = -1;
        /**
         * Column count kept by the caller; trimColumns uses it in place of getColumnCount while a
         * window is active.
         */
        private int                     savedColumnCount;
        /**
         * 1.0 leaves getValue's results as stored.
         */
        private double                  scale            = 1.0;
        /**
         * When false, change events are suppressed so several edits can be made before a single
         * redraw.
         */
        private boolean                 notifyEnabled    = true;

        public FilteredCategoryDataset()
        {
            this.pairIndexes = new HashMap<ComparableKeyPair, Integer>();
        }

        public int getSavedColumnCount()
        {
            return savedColumnCount;
        }

        public void setSavedColumnCount(int savedColumnCount)
        {
            this.savedColumnCount = savedColumnCount;
        }

        public void setColumnNames(List<String> columnNames)
        {
            this.columnNames = columnNames;
        }

        public List<String> getColumnNames()
        {
            return columnNames;
        }

        public int getColumnLimit()
        {
            return columnLimit;
        }

        /**
         * Setting the limit fires a change event while setting the offset does not, so set the
         * offset first and the limit second for listeners to see both.
         */
        public void setColumnLimit(int columnLimit)
        {
            this.columnLimit = columnLimit;
            fireDatasetChanged();
        }

        public int getColumnOffset()
        {
            return columnOffset;
        }

        public void setColumnOffset(int columnOffset)
        {
            this.columnOffset = columnOffset;
        }

        /**
         * Adds the value under the two keys and remembers the source row index. A pair already
         * present throws DataFormatException naming both keys before anything is stored, so an
         * earlier value is never replaced by this method.
         */
        public void addPairValue(int index,
                                 Number value,
                                 Comparable rowKey,
                                 Comparable columnKey) throws DataFormatException
        {
            ComparableKeyPair comparableKeyPair = new ComparableKeyPair(rowKey, columnKey);
            if (pairIndexes.containsKey(comparableKeyPair))
            {
                throw new DataFormatException(MessageFormat.format(SMDResourceBundle.getInstance()
                                                                                    .getMessage("ReportChartView.DuplicateKey"),
                                                                   Utils.getString(rowKey) + ","
                                                                           + Utils.getString(columnKey)));
            }
            pairIndexes.put(comparableKeyPair, index);
            super.addValue(value, rowKey, columnKey);
        }

        /**
         * Converts the superclass's raw index to a visible one by subtracting the offset; this
         * runs even when no limit is set, while getColumnKey and getValue only shift when a limit
         * is set.
         */
        public int getColumnIndex(Comparable columnKey)
        {
            return toVisibleIndex(super.getColumnIndex(columnKey));
        }

        /**
         * With a window, returns the raw keys from columnOffset up to but not including
         * columnLimit: 8 columns with offset 2 and limit 5 give raw columns 2, 3 and 4.
         */
        public List getColumnKeys()
        {
            if (columnLimit != -1)
            {
                List keyList = new ArrayList(), columnKeys = super.getColumnKeys();
                for (int i = 0; i < columnKeys.size(); i++)
                {
                    if (i >= columnOffset && i < columnLimit)
                    {
                        keyList.add(columnKeys.get(i));
                    }
                }

                return keyList;
            }
            return super.getColumnKeys();
        }

        /**
         * With a window the count is limit minus offset, capped by the real column count: offset 2
         * and limit 5 give 3; limit 10 over 8 raw columns gives 8 - 2 = 6.
         */
        public int getColumnCount()
        {
            if (columnLimit == -1)
            {
                return super.getColumnCount();
            }

            int actualColumns = super.getColumnCount();
            if (columnLimit > actualColumns)
                return actualColumns - columnOffset;

            return columnLimit - columnOffset;
        }

        /**
         * Visible index 0 maps to raw index columnOffset while a window is set, matching
         * getColumnKeys.
         */
        public Comparable getColumnKey(int column)
        {
            if (columnLimit != -1)
            {
                return super.getColumnKey(toRawIndex(column));
            }
            return super.getColumnKey(column);
        }

        /**
         * Reads through the same visible-to-raw shift as getColumnKey, so renderers see only the
         * window's values.
         */
        public Number getValue(int row, int column)
        {
            Number number = null;
            if (columnLimit != -1)
            {
                number = super.getValue(row, toRawIndex(column));
            }
            else
            {
                number = super.getValue(row, column);
            }
            // With a scale other than 1.0 the value comes back as a Double and a null becomes 0.0;
            // the stored value itself is not changed.
            if (scale != 1.0)
            {
                return new Double(number == null ? 0 : number.doubleValue());
            }
            return number;
        }

        /**
         * Returns the data row index recorded for the pair, or -1 when the pair was never added.
         */
        public int indexOfPair(Comparable rowKey, Comparable columnKey)
        {
            ComparableKeyPair comparableKeyPair = new ComparableKeyPair(rowKey, columnKey);
            Integer index = pairIndexes.get(comparableKeyPair);
            return index != null ? index.intValue() : -1;
        }

        public int toVisibleIndex(int column)
        {
            return column - columnOffset;
        }

        public int toRawIndex(int column)
        {
            return column + columnOffset;
        }

        /**
         * Keeps at most trimTo columns by removing from the end, then, if the size counted
         * beforehand reached maxColumns, also removes the first maxColumns - 1 columns. Example:
         * 10 columns, trimTo 6 and maxColumns 4 remove raw columns 9 down to 6 and then three from
         * the front, leaving 3.
         */
        public void trimColumns(int maxColumns, int trimTo)
        {
            int actualSize = 0;

            // The size before trimming comes from getColumnCount without a window and from the
            // saved count with one.
            if (this.getColumnLimit() == -1)
                actualSize = this.getColumnCount();
            else
                actualSize = getSavedColumnCount();

            if (actualSize > trimTo)
            {
                // Removes from the highest index down so the indexes still to be removed stay
                // valid; each removeColumn fires a change event unless notifications are disabled.
                for (int i = actualSize - 1; i > trimTo - 1; i--)
                    this.removeColumn(i);
            }

            // The comparison uses the size from before the trim above.
            if (actualSize < maxColumns) /* No need to remove first column */
                return;

            for (int i = 0; i < maxColumns - 1; i++)
                this.removeColumn(0);
        }

        public double getScale()
        {
            return scale;
        }

        public void setScale(double scale)
        {
            this.scale = scale;
        }

        public boolean equals(Object o)
        {
            return super.equals(o);
        }

        protected void fireDatasetChanged()
        {
            // Lets callers batch changes: disable notifications, edit, re-enable, then trigger one
            // change such as setColumnLimit.
            if (notifyEnabled)
                super.fireDatasetChanged();
        }

        public void setNotifyEnabled(boolean notifyEnabled)
        {
            this.notifyEnabled = notifyEnabled;
        }

        /**
         * Hashes the window, scale, names and pair map on top of the superclass hash.
         */
        public int hashCode()
        {
            final int PRIME = 31;
            int result = super.hashCode();
            result = PRIME * result + ((columnNames == null) ? 0 : columnNames.hashCode());
            result = PRIME * result + (notifyEnabled ? 1231 : 1237);
            result = PRIME * result + ((pairIndexes == null) ? 0 : pairIndexes.hashCode());
            result = PRIME * result + columnLimit;
            result = PRIME * result + columnOffset;
            result = PRIME * result + savedColumnCount;
            long temp;
            temp = Double.doubleToLongBits(scale);
            result = PRIME * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

    }

    /**
     * Custom tool tip generator to format value on hover
     * 
     */
    public static class FormatMaskToolTipGenerator extends StandardCategoryToolTipGenerator
    {

        private static final long       serialVersionUID = -1410062996276935697L;
        private ReportDetails           reportDetails;
        /**
         * Format masks are read once at construction, so masks changed later need a new generator.
         */
        private List<FormatMask>        formatMasks;
        /**
         * Resolved only in contained mode; null otherwise.
         */
        private String                  containedCriticalLabel;
        private boolean                 containedTooltip;

        public FormatMaskToolTipGenerator(ReportDetails reportDetails)
        {
            this(reportDetails, false);
        }

        /**
         * In contained mode the critical label is fixed here at construction.
         */
        public FormatMaskToolTipGenerator(ReportDetails reportDetails, boolean containedTooltip)
        {
            this.reportDetails = reportDetails;
            this.formatMasks = reportDetails.getAllFormatMasks();
            this.containedTooltip = containedTooltip;
            this.containedCriticalLabel = containedTooltip ? getContainedCriticalLabel(reportDetails)
                                                          : null;

        }

        /**
         * Builds "row key, column key = formatted value", with the row label replaced by the
         * critical label for values above target in contained mode, and adds mouse-over text as
         * HTML. Returns an empty string for a null value and null when the mouse-over text is
         * {{HIDE}}; the dataset must be a FilteredCategoryDataset.
         */
        public String generateToolTip(CategoryDataset categoryDataset, int row, int column)
        {
            String message = "";
            List columnNames = ((FilteredCategoryDataset) categoryDataset).getColumnNames();
            Number value = categoryDataset.getValue(row, column);

            if (value != null)
            {
                Comparable rowKey = categoryDataset.getRowKey(row);
                Comparable label = rowKey;

                if (this.containedTooltip)
                {
                    // Row 0 holds the container or target value for each column; with a target of
                    // 80, a value of 95 is labelled critical while 60 keeps its row key.
                    Number target = categoryDataset.getValue(0, column);
                    if (value.doubleValue() > target.doubleValue())
                    {
                        label = this.containedCriticalLabel;
                    }
                }

                if (label != null)
                {
                    message += label.toString() + ", ";
                }

                String mouseOverText = null;
                Comparable columnKey = categoryDataset.getColumnKey(column);

                MasterKeyDetails masterKeyValue = null;

                // The pair index recorded by buildCategoryDataset is the data row, so the
                // master-key details come from the same row as the value.
                masterKeyValue = reportDetails.getReportData().getMasterKeysData()
                                                                             .getMasterKeyDetails(((FilteredCategoryDataset) categoryDataset).indexOfPair(rowKey,
                                                                                                                                                          columnKey));
                ChartReportDefinition crd = reportDetails.getChartReportDefinition();

                // Picks the column whose mouse-over setting applies: type 2 uses the header of the
                // hovered column, one past the label column; types 3 and 4 use the value column,
                // index 2 or 1 when only two names exist; all others, type 0 included, use the
                // header matching the hovered row.
                switch (crd.getDataType())
                {
                    case 2:
                    {
                        mouseOverText = ReportUtils.getMouseOverText(reportDetails,
                                                                     (String) columnNames.get(column + 1),
                                                                     masterKeyValue);
                        break;
                    }
                    case 3:
                    case 4:
                    {
                        int colIndex = columnNames.size() > 2 ? 2 : 1;
                        mouseOverText = ReportUtils.getMouseOverText(reportDetails,
                                                                     (String) columnNames.get(colIndex),
                                                                     masterKeyValue);
                        break;
                    }
                    default:
                    {
                        mouseOverText = ReportUtils.getMouseOverText(reportDetails,
                                                                     (String) columnNames.get(row + 1),
                                                                     masterKeyValue);
                        break;
                    }
                }

                // {{HIDE}}, in any case, suppresses the tool tip by returning null.
                if (Utils.checkEqualsIgnoreNullAndCase(mouseOverText, "{{HIDE}}"))
                {
                    return null;
                }

                String formattedValue = null;
                // Format masks follow the same column choice, except that type 0 joins 3 and 4
                // here. Example: type 2, column 0 and names Month, Sales, Cost format the value
                // with the Sales mask.
                switch (crd.getDataType())
                {
                    case 0:
                    case 3:
                    case 4:
                    {
                        int colIndex = columnNames.size() > 2 ? 2 : 1;
                        formattedValue = FormatMaskUtils.applyFormatting(formatMasks,
                                                                         (String) columnNames.get(colIndex),
                                                                         value);
                        break;
                    }
                    case 2:
                    {
                        formattedValue = FormatMaskUtils.applyFormatting(formatMasks,
                                                                         (String) columnNames.get(column + 1),
                                                                         value);
                        break;
                    }
                    default:
                    {
                        formattedValue = FormatMaskUtils.applyFormatting(formatMasks,
                                                                         (String) columnNames.get(row + 1),
                                                                         value);
                        break;
                    }
                }

                // With type 1 this reads like "Sales, Jan = 1200"; when mouse-over text exists the
                // message is wrapped in HTML with that text on a second line.
                message += columnKey + " = " + formattedValue;
                if (mouseOverText != null)
                {
                    message = "<html>" + message;
                    message = message + "<BR>" + mouseOverText;
                    message = message + "</html>";
                }
            }
            return message;
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + (containedTooltip ? 1231 : 1237);
            result = PRIME * result + ((containedCriticalLabel == null) ? 0 : containedCriticalLabel.hashCode());
            result = PRIME * result + ((formatMasks == null) ? 0 : formatMasks.hashCode());
            result = PRIME * result + ((reportDetails == null) ? 0 : reportDetails.hashCode());
            return result;
        }
    }

    /**
     * Draws row 0 as a wide container bar in each category and the other rows side by side inside
     * it; any bar whose value is above the container value gets the critical paint.
     */
    public static class ContainedBarRenderer extends BarRenderer
    {

        /**
         * The gradient from getContainedPaint, resolved once at construction.
         */
        private Paint containedPaint;

        public ContainedBarRenderer(ReportDetails reportDetails, List<String> columnNames)
        {
            super();
            this.containedPaint = getContainedPaint(reportDetails);
        }

        public void drawItem(Graphics2D g2,
                             CategoryItemRendererState state,
                             Rectangle2D dataArea,
                             CategoryPlot plot,
                             CategoryAxis domainAxis,
                             ValueAxis rangeAxis,
                             CategoryDataset dataset,
                             int row,
                             int column,
                             int pass)
        {

            // Cells without a value draw nothing and get no entity.
            Number dataValue = dataset.getValue(row, column);
            if (dataValue == null)
            {
                return;
            }

            double value = dataValue.doubleValue();
            Rectangle2D bar = null;
            PlotOrientation orientation = plot.getOrientation();
            // barW0 is used only for horizontal plots; vertical placement is computed from the
            // category middle below.
            double barW0 = calculateBarW0(plot,
                                          orientation,
                                          dataArea,
                                          domainAxis,
                                          state,
                                          row,
                                          column);
            double[] barL0L1 = calculateBarL0L1(value);
            if (barL0L1 == null)
            {
                return; // the bar is not visible
            }

            RectangleEdge edge = plot.getRangeAxisEdge();
            double l0 = rangeAxis.valueToJava2D(barL0L1[0],
                                                dataArea,
                                                edge);
            double l1 = rangeAxis.valueToJava2D(barL0L1[1],
                                                dataArea,
                                                edge);
            double lbase = Math.min(l0, l1);
            // Bar length in Java2D units, never less than the renderer's minimum bar length, so
            // tiny values stay visible.
            double lextent = Math.max(Math.abs(l1 - l0), this.getMinimumBarLength());

            // draw the bar...
            double barWidth = state.getBarWidth();

            int rowCount = getRowCount();

            // The item margin in pixels is shared among the gaps between bars and capped at 30.
            // Example: a 600 px area with margin 0.2 gives 120 px, and over 4 columns and 3 rows
            // 120 / (4 * 2) = 15 px.
            double itemMargin = dataArea.getWidth() * getItemMargin();

            // With Multiple bars, have to take into account the item margin
            itemMargin = Math.min(30, itemMargin / (getColumnCount() * (getRowCount() - 1)));
            // The container spans the inner bars plus a margin around each: rowCount - 1 bar
            // widths and rowCount margins. With 3 rows, bar width 10 and margin 5 that is 2 * 10 +
            // 3 * 5 = 35.
            double barStartX = (rowCount - 1) * state.getBarWidth() + rowCount * itemMargin;

            // Row 0 takes the full container width; the other rows use the normal bar width.
            double barWidthAdj = row == 0 ? barStartX : state.getBarWidth();
            // The container is centred on the category and the inner rows start one margin in,
            // stepping by bar width plus margin. With the numbers above the container spans -17.5
            // to +17.5 around the middle, row 1 spans -12.5 to -2.5 and row 2 spans +2.5 to +12.5.
            double barStartAdj = domainAxis.getCategoryMiddle(column,
                                                              getColumnCount(),
                                                              dataArea,
                                                              plot.getDomainAxisEdge())
                                 - barStartX / 2;

            if (getRowCount() > 1)
            {
                if (row > 0)
                {
                    barStartAdj += (row - 1) * state.getBarWidth() + row * itemMargin;
                }
            }
            else
            {
                // With a single row only the container exists; row is 0 here, so nothing shifts.
                barStartAdj += row * state.getBarWidth();
            }

            // Horizontal plots fall back to the standard bar placement and width.
            if (orientation == PlotOrientation.HORIZONTAL)
            {
                bar = new Rectangle2D.Double(lbase,
                                             barW0,
                                             lextent,
                                             state.getBarWidth());
            }
            else
            {
                bar = new Rectangle2D.Double(barStartAdj,
                                             lbase,
                                             barWidthAdj,
                                             lextent);
            }

            Paint itemPaint = getItemPaint(row, column);
            // The container value of the same column; row 0 never exceeds itself, so the container
            // keeps its series paint.
            Number contained = dataset.getValue(0, column);
            if (dataValue.doubleValue() > contained.doubleValue())
            {
                itemPaint = containedPaint;
            }

            // The one-unit gradient is stretched to the bar's bounds before filling so it runs
            // across the whole bar.
            GradientPaintTransformer t = getGradientPaintTransformer();
            if (t != null && itemPaint instanceof GradientPaint)
            {
                GradientPaint gp = (GradientPaint) itemPaint;
                itemPaint = t.transform(gp, bar);
            }
            g2.setPaint(itemPaint);
            g2.fill(bar);
            // Outlines are drawn only for bars wider than 3 px, measured with barWidthAdj, so row
            // 0 is judged by its full container width.
            if (isDrawBarOutline() && barWidthAdj > 3)
            {
                Stroke stroke = getItemOutlineStroke(row, column);
                Paint paint = getItemOutlinePaint(row, column);
                if (stroke != null && paint != null)
                {
                    g2.setStroke(stroke);
                    g2.setPaint(paint);
                    g2.draw(bar);
                }
            }

            // Item labels use the label position for negative values when the value is below zero.
            CategoryItemLabelGenerator generator = getItemLabelGenerator(row, column);
            if (generator != null && isItemLabelVisible(row, column))
            {
                drawItemLabel(g2,
                              dataset,
                              row,
                              column,
                              plot,
                              generator,
                              bar,
                              (value < 0.0));
            }
            // add an entity for the item
            CategoryItemRendererState rs = state;
            // Entities are recorded only when rendering info is being collected; they give the
            // bar's area its tool tip and URL for mouse interaction.
            if (rs.getInfo() != null)
            {
                EntityCollection entities = rs.getInfo().getOwner().getEntityCollection();
                if (entities != null)
                {
                    String tip = null;
                    CategoryToolTipGenerator tipster = getToolTipGenerator(row,
                                                                           column);
                    if (tipster != null)
                    {
                        tip = tipster.generateToolTip(dataset, row, column);
                    }
                    String url = null;
                    if (getItemURLGenerator(row, column) != null)
                    {
                        url = getItemURLGenerator(row, column).generateURL(dataset,
                                                                           row,
                                                                           column);
                    }
                    CategoryItemEntity entity = new CategoryItemEntity(bar,
                                                                       tip,
                                                                       url,
                                                                       dataset,
                                                                       row,
                                                                       dataset.getColumnKey(column),
                                                                       column);

                    entities.add(entity);
                }
            }
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            final int PRIME = 31;
            int result = super.hashCode();
            result = PRIME * result + ((containedPaint == null) ? 0 : containedPaint.hashCode());
            return result;
        }

    }

    /**
     * Gantt renderer that draws the planned bar, then progress segments on a narrower strip, using
     * the task's status colour or, for contained charts, the task's actual period. The dataset
     * must be a ReportTaskSeriesCollection holding ReportTask objects.
     */
    public static class ReportGanttRenderer extends GanttRenderer
    {
        /**
         * Read on every draw to tell whether the chart is the contained variant.
         */
        private ReportDetails reportDetails;

        public ReportGanttRenderer(ReportDetails reportDetails)
        {
            super();
            this.reportDetails = reportDetails;
        }

        /**
         * Turns a start and an end value into bar bounds, optionally keeping only the completed
         * part or, with inverse set, the remaining part. Example (horizontal): start at 100 px,
         * end at 300 px and percent 0.25 give a complete part at x 100 with width 50 and an
         * incomplete part at x 150 with width 150.
         */
        private Rectangle2D computeBarBounds(Graphics2D g2,
                                             CategoryItemRendererState state,
                                             Rectangle2D dataArea,
                                             CategoryPlot plot,
                                             CategoryAxis domainAxis,
                                             ValueAxis rangeAxis,
                                             GanttCategoryDataset dataset,
                                             int row,
                                             int column,
                                             Number endvalue,
                                             Number startvalue,
                                             double barStartAdj,
                                             double barWidthAdj,
                                             boolean adjustPercent,
                                             Number percentCompleteValue,
                                             boolean inverse)
        {
            PlotOrientation orientation = plot.getOrientation();
            RectangleEdge rangeAxisLocation = plot.getRangeAxisEdge();

            double startY = rangeAxis.valueToJava2D(startvalue.doubleValue(),
                                                    dataArea,
                                                    rangeAxisLocation);
            double endY = rangeAxis.valueToJava2D(endvalue.doubleValue(),
                                                  dataArea,
                                                  rangeAxisLocation);
            // Swaps so startY is the smaller Java2D coordinate whatever the axis direction.
            if (endY < startY)
            {
                double temp = endY;
                endY = startY;
                startY = temp;
            }
            double width = Math.abs(endY - startY);

            // The split is applied only when a percent is given; a null percent keeps the full
            // span.
            if (adjustPercent && percentCompleteValue != null)
            {
                double percent = percentCompleteValue.doubleValue();
                if (orientation == PlotOrientation.HORIZONTAL)
                {
                    if (inverse)
                    {
                        startY = startY + (width * percent);
                        width = (1 - percent) * width;
                    }
                    else
                    {
                        width = percent * width;
                    }
                }
                else
                { // Vertical
                    if (inverse)
                    {
                        width = (1 - percent) * width;
                    }
                    else
                    {
                        endY = endY + ((1 - percent) * width);
                        width = percent * width;
                    }
                }
            }

            Rectangle2D bounds = null;
            // barStartAdj places the bar across the category axis and barWidthAdj is its
            // thickness.
            if (orientation == PlotOrientation.HORIZONTAL)
            {
                bounds = new Rectangle2D.Double(startY,
                                                barStartAdj,
                                                width,
                                                barWidthAdj);
            }
            else
                if (orientation == PlotOrientation.VERTICAL)
                {
                    bounds = new Rectangle2D.Double(barStartAdj,
                                                    endY,
                                                    barWidthAdj,
                                                    width);
                }
            return bounds;
        }

        protected void drawTask(Graphics2D g2,
                                CategoryItemRendererState state,
                                Rectangle2D dataArea,
                                CategoryPlot plot,
                                CategoryAxis domainAxis,
                                ValueAxis rangeAxis,
                                GanttCategoryDataset dataset,
                                int row,
                                int column)
        {

            // Tasks missing an end or start value are not drawn.
            Number endvalue = dataset.getEndValue(row, column);
            if (endvalue == null)
            {
                return;
            }
            Number startvalue = dataset.getStartValue(row, column);
            if (startvalue == null)
            {
                return;
            }

            Rectangle2D bounds = null;
            double barWidth = state.getBarWidth();
            // The bar's position across the category axis, computed by the superclass for this row
            // and column.
            double barStartAdj = calculateBarW0(plot,
                                                plot.getOrientation(),
                                                dataArea,
                                                domainAxis,
                                                state,
                                                row,
                                                column);

            // The full planned bar at normal thickness, with no percent split.
            bounds = computeBarBounds(g2,
                                      state,
                                      dataArea,
                                      plot,
                                      domainAxis,
                                      rangeAxis,
                                      dataset,
                                      row,
                                      column,
                                      endvalue,
                                      startvalue,
                                      barStartAdj,
                                      barWidth,
                                      false,
                                      null,
                                      false);

            Rectangle2D completeBounds = null;
            Rectangle2D incompleteBounds = null;
            Double periodStart = null, periodEnd = null;

            // getTask goes from the row and column to the pair index and then to the ReportTask;
            // it yields null when the pair was never registered.
            Number percentComplete = dataset.getPercentComplete(row, column);
            ReportTask rpt = (ReportTask) ((ReportTaskSeriesCollection) dataset).getTask(row,
                                                                                         column);

            // Contained charts place progress on the actual period; Date millisecond values match
            // the DateAxis value scale.
            if (reportDetails.getChartReportDefinition().getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED && rpt != null)
            {
                periodStart = (double) rpt.getActualPeriod().getStart().getTime();
                periodEnd = (double) rpt.getActualPeriod().getEnd().getTime();
            }

            // In case of Container [Latest Actual chart], we will recompute
            // the bar sizes with reduced bar width
            double reducedbarWidth = barWidth * 0.4;
            // Progress segments use 40% of the bar thickness, centred on it: a bar width of 20
            // gives 8, moved in by (20 - 8) / 2 = 6.
            double reducedbarStartAdj = barStartAdj + (barWidth - reducedbarWidth) / 2;

            if (percentComplete != null)
            {

                // Contained charts split the actual period by percent; other charts split the
                // planned period.
                if (reportDetails.getChartReportDefinition().getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
                {
                    completeBounds = computeBarBounds(g2,
                                                      state,
                                                      dataArea,
                                                      plot,
                                                      domainAxis,
                                                      rangeAxis,
                                                      dataset,
                                                      row,
                                                      column,
                                                      periodEnd,
                                                      periodStart,
                                                      reducedbarStartAdj,
                                                      reducedbarWidth,
                                                      true,
                                                      percentComplete,
                                                      false);
                    incompleteBounds = computeBarBounds(g2,
                                                        state,
                                                        dataArea,
                                                        plot,
                                                        domainAxis,
                                                        rangeAxis,
                                                        dataset,
                                                        row,
                                                        column,
                                                        periodEnd,
                                                        periodStart,
                                                        reducedbarStartAdj,
                                                        reducedbarWidth,
                                                        true,
                                                        percentComplete,
                                                        true);
                }
                else
                {
                    completeBounds = computeBarBounds(g2,
                                                      state,
                                                      dataArea,
                                                      plot,
                                                      domainAxis,
                                                      rangeAxis,
                                                      dataset,
                                                      row,
                                                      column,
                                                      endvalue,
                                                      startvalue,
                                                      reducedbarStartAdj,
                                                      reducedbarWidth,
                                                      true,
                                                      percentComplete,
                                                      false);
                    incompleteBounds = computeBarBounds(g2,
                                                        state,
                                                        dataArea,
                                                        plot,
                                                        domainAxis,
                                                        rangeAxis,
                                                        dataset,
                                                        row,
                                                        column,
                                                        endvalue,
                                                        startvalue,
                                                        reducedbarStartAdj,
                                                        reducedbarWidth,
                                                        true,
                                                        percentComplete,
                                                        true);
                }
            }
            else
            {
                if (reportDetails.getChartReportDefinition().getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
                {
                    // without percent complete information the whole actual period is drawn
                    completeBounds = computeBarBounds(g2,
                                                      state,
                                                      dataArea,
                                                      plot,
                                                      domainAxis,
                                                      rangeAxis,
                                                      dataset,
                                                      row,
                                                      column,
                                                      periodEnd,
                                                      periodStart,
                                                      reducedbarStartAdj,
                                                      reducedbarWidth,
                                                      true,
                                                      null,
                                                      false);
                }
            }

            // draw the bar...
            g2.setPaint(getItemPaint(row, column));
            // Drawing order: planned bar, then status colour, then complete and incomplete
            // segments, so progress lies on top of the bar.
            g2.fill(bounds);

            // Override with status color, if applicable
            if (rpt != null && rpt.getStatusColor() != null
                && reportDetails.getChartReportDefinition().getGanttDataType() != ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
            {
                // For non-contained charts the status colour repaints the whole planned bar;
                // contained charts use it on the actual segment instead.
                g2.setPaint(rpt.getStatusColor());
                g2.fill(bounds);
            }

            if (completeBounds != null)
            {

                if (reportDetails.getChartReportDefinition().getGanttDataType() == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
                {
                    // Contained charts show the actual segment in the status colour when one is
                    // set, otherwise in the complete paint.
                    if (rpt != null && rpt.getStatusColor() != null)
                    {
                        g2.setPaint(rpt.getStatusColor());
                        g2.fill(completeBounds);
                    }
                    else
                    {
                        g2.setPaint(getCompletePaint());
                        g2.fill(completeBounds);
                    }

                }
                else
                {
                    g2.setPaint(getCompletePaint());
                    g2.fill(completeBounds);
                }
            }

            // The incomplete segment exists only when a percent complete is given.
            if (incompleteBounds != null)
            {
                g2.setPaint(getIncompletePaint());
                g2.fill(incompleteBounds);
            }

            // The outline follows the planned bar and is skipped for bars 3 px wide or narrower.
            if (state.getBarWidth() > 3)
            {
                Stroke stroke = getItemOutlineStroke(row, column);
                Paint paint = getItemOutlinePaint(row, column);
                if (stroke != null && paint != null)
                {
                    g2.setStroke(stroke);
                    g2.setPaint(paint);
                    g2.draw(bounds);
                }
            }

            // Labels are placed against the planned bar and never use the negative-value position.
            CategoryItemLabelGenerator generator = getItemLabelGenerator(row, column);
            if (generator != null && isItemLabelVisible(row, column))
            {
                drawItemLabel(g2,
                              dataset,
                              row,
                              column,
                              plot,
                              generator,
                              bounds,
                              false);
            }

            // add an entity for the item
            CategoryItemRendererState rs = state;
            // Entities cover the planned bar, so hovering anywhere on it shows the task's tool
            // tip.
            if (rs.getInfo() != null)
            {
                EntityCollection entities = rs.getInfo().getOwner().getEntityCollection();
                if (entities != null)
                {
                    String tip = null;
                    CategoryToolTipGenerator generator1 = getToolTipGenerator(row,
                                                                              column);
                    if (generator1 != null)
                    {
                        tip = generator1.generateToolTip(dataset, row, column);
                    }
                    String url = null;
                    if (getItemURLGenerator(row, column) != null)
                    {
                        url = getItemURLGenerator(row, column).generateURL(dataset,
                                                                           row,
                                                                           column);
                    }
                    CategoryItemEntity entity = new CategoryItemEntity(bounds,
                                                                       tip,
                                                                       url,
                                                                       dataset,
                                                                       row,
                                                                       dataset.getColumnKey(column),
                                                                       column);
                    entities.add(entity);
                }
            }
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            final int PRIME = 31;
            int result = super.hashCode();
            result = PRIME * result + ((reportDetails == null) ? 0 : reportDetails.hashCode());
            return result;
        }

    }

    /**
     * Gantt task that also carries actual start and end dates, a status name and a status colour
     * alongside the planned period.
     */
    public static class ReportTask extends Task
    {
        /**
         * Null unless set through the five-argument constructor or the setters.
         */
        private Date   actualStart, actualEnd;

        private String status;
        /**
         * Set by createGanttDataset from the status-colour map; null means draw in the series
         * paint.
         */
        private Color  statusColor;

        public ReportTask(String task_name, Date dStart, Date dEnd, Date dActualStart, Date dActualEnd)
        {
            super(task_name, dStart, dEnd);
            // Dates are cloned on the way in and out, so changing a Date the caller holds never
            // changes the task.
            this.actualStart = dActualStart == null ? null : (Date) dActualStart.clone();
            this.actualEnd = dActualEnd == null ? null : (Date) dActualEnd.clone();
        }

        public ReportTask(String task_name, Date dStart, Date dEnd)
        {
            super(task_name, dStart, dEnd);
        }

        /**
         * A new period is built from the stored actual dates on each call.
         */
        public TimePeriod getActualPeriod()
        {
            return new SimpleTimePeriod(actualStart, actualEnd);
        }

        public Date getActualEnd()
        {
            return actualEnd == null ? null : (Date) actualEnd.clone();
        }

        public void setActualEnd(Date actualEnd)
        {
            this.actualEnd = actualEnd == null ? null : (Date) actualEnd.clone();
        }

        public Date getActualStart()
        {
            return actualStart == null ? null : (Date) actualStart.clone();
        }

        public void setActualStart(Date actualStart)
        {
            this.actualStart = actualStart == null ? null : (Date) actualStart.clone();
        }

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        public Color getStatusColor()
        {
            return statusColor;
        }

        public void setStatusColor(Color statusColor)
        {
            this.statusColor = statusColor;
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        /**
         * Hashes only the fields this class adds; equality is left to Task.
         */
        public int hashCode()
        {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + ((actualEnd == null) ? 0 : actualEnd.hashCode());
            result = PRIME * result + ((actualStart == null) ? 0 : actualStart.hashCode());
            result = PRIME * result + ((status == null) ? 0 : status.hashCode());
            result = PRIME * result + ((statusColor == null) ? 0 : statusColor.hashCode());
            return result;
        }

    }

    /**
     * Custom tool tip generator to aid the gantt chart
     * 
     */
    public static class GanttToolTipGenerator extends StandardCategoryToolTipGenerator
    {
        private ReportDetails reportDetails;

        public GanttToolTipGenerator(ReportDetails reportDetails)
        {
            this.reportDetails = reportDetails;
        }

        /**
         * Builds an HTML tool tip with the task's dates for the gantt variant and adds mouse-over
         * text from the task column plus the series or status column. Returns null when a relevant
         * mouse-over text is {{HIDE}} or when no task is found; the dataset must be a
         * ReportTaskSeriesCollection.
         */
        public String generateToolTip(CategoryDataset categoryDataset, int row, int column)
        {
            String tooltip = "";
            String mouseOverText = null;
            ChartReportDefinition crd = reportDetails.getChartReportDefinition();
            int gantt_chart_type = crd.getGanttDataType();

            Comparable columnKey = categoryDataset.getColumnKey(column);
            Comparable rowKey = categoryDataset.getRowKey(row);

            MasterKeyDetails masterKeyValue = null;

            if (gantt_chart_type == ChartReportDefinition.GANTT_SINGLE_SERIES)
            { // For the single series
                // chart use the same series name as
                // is used in the dataset
                // generation
                rowKey = FormatMaskUtils.getFormattedColumnName(reportDetails, ChartReportDefinition.GANTT_SINGLE_SERIES_NAME);
            }

            // Master-key details and mouse-over text are fetched only when the pair was
            // registered; otherwise the tip still shows the dates.
            if (((ReportTaskSeriesCollection) categoryDataset).indexOfPair(rowKey,
                                                                            columnKey) != -1)
            {
                masterKeyValue = reportDetails.getReportData().getMasterKeysData()
                                                                             .getMasterKeyDetails(((ReportTaskSeriesCollection) categoryDataset).indexOfPair(rowKey,
                                                                                                                                                             columnKey));
                if (gantt_chart_type == ChartReportDefinition.GANTT_SINGLE_SERIES)
                {
                    String task_column_name = Utils.getString(reportDetails.getReportData()
                                                                           .getColumns()
                                                                           .get(((ReportTaskSeriesCollection) categoryDataset).getTaskColumn()));

                    mouseOverText = ReportUtils.getMouseOverText(reportDetails,
                                                                 task_column_name,
                                                                 masterKeyValue);
                    if (Utils.checkEqualsIgnoreNullAndCase(mouseOverText, "{{HIDE}}"))
                    {
                        return null;
                    }
                }
                else
                    if (gantt_chart_type == ChartReportDefinition.GANTT_MULTI_SERIES)
                    {
                        // Column names come from the indexes createGanttDataset stored on the
                        // collection.
                        String task_column_name = Utils.getString(reportDetails.getReportData()
                                                                               .getColumns()
                                                                               .get(((ReportTaskSeriesCollection) categoryDataset).getTaskColumn()));

                        String series_column_name = Utils.getString(reportDetails.getReportData()
                                                                                 .getColumns()
                                                                                 .get(((ReportTaskSeriesCollection) categoryDataset).getSeriesColumn()));

                        String series_mouseover_text = ReportUtils.getMouseOverText(reportDetails,
                                                                                    series_column_name,
                                                                                    masterKeyValue);

                        // A {{HIDE}} on either the series or the task column suppresses the whole
                        // tip.
                        if (Utils.checkEqualsIgnoreNullAndCase(series_mouseover_text, "{{HIDE}}"))
                        {
                            return null;
                        }

                        String task_mouseover_text = ReportUtils.getMouseOverText(reportDetails,
                                                                                  task_column_name,
                                                                                  masterKeyValue);

                        if (Utils.checkEqualsIgnoreNullAndCase(task_mouseover_text, "{{HIDE}}"))
                        {
                            return null;
                        }

                        mouseOverText = series_mouseover_text
                                        + "<BR>"
                                        + ReportUtils.getMouseOverText(reportDetails,
                                                                       task_column_name,
                                                                       masterKeyValue);
                    }
                    else
                        if (gantt_chart_type == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
                        {
                            String task_column_name = Utils.getString(reportDetails.getReportData()
                                                                                   .getColumns()
                                                                                   .get(((ReportTaskSeriesCollection) categoryDataset).getTaskColumn()));

                            int statusColumn = ((ReportTaskSeriesCollection) categoryDataset).getStatusColumn();
                            // Without a status column the status name is null and is passed to
                            // getMouseOverText as such.
                            String status_column_name = statusColumn == -1 ? null
                                                                           : Utils.getString(reportDetails.getReportData()
                                                                                                          .getColumns()
                                                                                                          .get(statusColumn));

                            String task_mouseover_text = ReportUtils.getMouseOverText(reportDetails,
                                                                                      task_column_name,
                                                                                      masterKeyValue);

                            if (Utils.checkEqualsIgnoreNullAndCase(task_mouseover_text, "{{HIDE}}"))
                            {
                                return null;
                            }

                            String status_mouseover_text = ReportUtils.getMouseOverText(reportDetails,
                                                                                        status_column_name,
                                                                                        masterKeyValue);

                            if (Utils.checkEqualsIgnoreNullAndCase(status_mouseover_text, "{{HIDE}}"))
                            {
                                return null;
                            }

                            mouseOverText = task_mouseover_text
                                            + "<BR>"
                                            + ReportUtils.getMouseOverText(reportDetails,
                                                                           status_column_name,
                                                                           masterKeyValue);
                        }
            }

            // The report's default date format applies unless the chart definition gives its own
            // gantt date format.
            SimpleDateFormat simpleFormat = SMDDefaults.getInstance().getReportDateFormat();
            if (!Utils.checkNullEmpty(crd.getGanttDateFormat()))
            {
                simpleFormat = new SimpleDateFormat(crd.getGanttDateFormat());
            }
            String msg = "";
            ReportTask task = (ReportTask) ((ReportTaskSeriesCollection) categoryDataset).getTask(row,
                                                                                                  column);
            // Checked after the mouse-over work, so a missing task still returns null.
            if (task == null)
                return null;

            // Each variant fills a different resource-bundle pattern: two dates for single series;
            // series column name, series key and two dates for multi series; planned and actual
            // dates for contained.
            if (gantt_chart_type == ChartReportDefinition.GANTT_SINGLE_SERIES)
            {
                Object[] args = new String[] {
                                              Utils.getString(task.getDuration().getStart(),
                                                              simpleFormat),
                                              Utils.getString(task.getDuration().getEnd(),
                                                              simpleFormat) };
                msg = MessageFormat.format(SMDResourceBundle.getInstance()
                                                            .getLabel("ChartReportUtils.GanttSingleSeriesToolTip"),
                                           args);

            }
            else
                if (gantt_chart_type == ChartReportDefinition.GANTT_MULTI_SERIES)
                {
                    Object[] args = new String[] {
                                                  FormatMaskUtils.getColumnName(reportDetails,
                                                                                ((ReportTaskSeriesCollection) categoryDataset).getSeriesColumn()),
                                                  Utils.getString(categoryDataset.getRowKey(row)),
                                                  Utils.getString(task.getDuration().getStart(),
                                                                  simpleFormat),
                                                  Utils.getString(task.getDuration().getEnd(),
                                                                  simpleFormat) };

                    msg = MessageFormat.format(SMDResourceBundle.getInstance()
                                                                .getLabel("ChartReportUtils.GanttMultipleSeriesToolTip"),
                                               args);

                }
                else
                    if (gantt_chart_type == ChartReportDefinition.GANTT_SINGLE_SERIES_CONTAINED)
                    {
                        Object[] args = new String[] {
                                                      Utils.getString(task.getDuration().getStart(),
                                                                      simpleFormat),
                                                      Utils.getString(task.getDuration().getEnd(),
                                                                      simpleFormat),
                                                      Utils.getString(task.getActualPeriod()
                                                                         .getStart(),
                                                                      simpleFormat),
                                                      Utils.getString(task.getActualPeriod()
                                                                         .getEnd(),
                                                                      simpleFormat) };

                        msg = MessageFormat.format(SMDResourceBundle.getInstance()
                                                                    .getLabel("ChartReportUtils.GanttContainedToolTip"),
                                                   args);
                    }

            // The dates come first, with any mouse-over text on the next line.
            tooltip = "<html>" + msg;
            if (mouseOverText != null)
            {
                tooltip += "<BR>" + mouseOverText;
            }
            tooltip += "</html>";
            return tooltip;
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + ((reportDetails == null) ? 0 : reportDetails.hashCode());
            return result;
        }
    }

    /**
     * Simple bar renderer.
     * 
     */
    public static class SimpleBarRenderer extends BarRenderer
    {
        /**
         * Adds nothing to BarRenderer; the report details argument is not stored.
         */
        public SimpleBarRenderer(ReportDetails reportDetails)
        {
            super();

        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            return super.hashCode();
        }
    }

    /**
     * Simple bar renderer extension for 3D charts.
     * 
     */
    public static class SimpleBarRenderer3D extends BarRenderer3D
    {
        /**
         * Adds nothing to BarRenderer3D; the report details argument is not stored.
         */
        public SimpleBarRenderer3D(ReportDetails reportDetails)
        {
            super();
        }
    }

    /**
     * Custom tool tip generator for pie charts, capable of showing mouseover text
     * 
     */
    public static class ReportPieToolTipGenerator extends StandardPieToolTipGenerator
    {
        private ReportDetails           reportDetails;
        /**
         * The dataset built by createPieDataset, which adds one key per data row, so a key's index
         * there gives its source row.
         */
        private DefaultPieDataset       pieDataset;

        public ReportPieToolTipGenerator(ReportDetails reportDetails,
                                         DefaultPieDataset pieDataset,
                                         String label,
                                         NumberFormat numberFormat,
                                         NumberFormat percentFormat)
        {
            super(label, numberFormat, percentFormat);
            this.reportDetails = reportDetails;
            this.pieDataset = pieDataset;
        }

        /**
         * Takes the standard tool tip and adds mouse-over text for column 0 as HTML; {{HIDE}}
         * suppresses the tip. The master-key index comes from the stored dataset, not the
         * argument.
         */
        public String generateToolTip(PieDataset pieDataset, Comparable comparable)
        {
            String tooltip = super.generateToolTip(pieDataset, comparable);
            List columns = null;
            String mouseOverText;

            MasterKeyDetails masterKeyValue = null;

            masterKeyValue = reportDetails.getReportData().getMasterKeysData()
                                                                         .getMasterKeyDetails(this.pieDataset.getIndex(comparable));
            columns = reportDetails.getReportData().getColumns();

            String colName = null;
            // With no columns the column name stays null.
            if (columns != null && columns.size() > 0)
                colName = ((ColumnData) columns.get(0)).toString();

            mouseOverText = ReportUtils.getMouseOverText(reportDetails, colName, masterKeyValue);

            if (Utils.checkEqualsIgnoreNullAndCase(mouseOverText, "{{HIDE}}"))
            {
                return null;
            }

            if (mouseOverText != null)
            {
                tooltip = "<html>" + tooltip;
                tooltip = tooltip + "<BR>" + mouseOverText;
                tooltip = tooltip + "</html>";
            }

            return tooltip;
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            return super.hashCode();
        }
    }

    /**
     * Custom line renderer capable of hiding rows from the range computation. Hidden rows are
     * drawn against the primary range axis.
     * 
     */
    public static class HidingLineRenderer extends LineAndShapeRenderer
    {

        /**
         * Dataset row indexes left out of this renderer's range and drawn against axis 0.
         */
        private List<Integer> hiddenRows;

        public HidingLineRenderer(ReportDetails reportDetails)
        {
            this(reportDetails, null);
        }

        public HidingLineRenderer(ReportDetails reportDetails, List<String> names)
        {
            this(reportDetails, names, 0);
        }

        public HidingLineRenderer(ReportDetails reportDetails, List<String> names, int type)
        {
            // Lines on and shapes off; the report details, names and type arguments are not
            // stored.
            super(true, false);
            this.hiddenRows = new ArrayList<Integer>();

        }

        /**
         * Hides a specified row
         * 
         * @param row
         */
        public void hideRow(int row)
        {
            // Duplicates are allowed and rows are never removed.
            hiddenRows.add(row);
        }

        /**
         * Lines are drawn in a solid colour, so a gradient paint is reduced to its second colour.
         */
        public Paint getItemPaint(int row, int column)
        {
            Paint paint = super.getItemPaint(row, column);
            if (paint instanceof GradientPaint)
            {
                GradientPaint gp = (GradientPaint) paint;
                return gp.getColor2();
            }
            return paint;
        }

        public Paint getSeriesPaint(int series)
        {
            return super.getSeriesPaint(series);
        }

        /**
         * Method used for properly ranging the data set, based on hidden rows
         * 
         * @param categoryDataset
         * @return
         */
        public Range findRangeBounds(CategoryDataset categoryDataset)
        {

            // Scans every value outside the hidden rows and returns their minimum and maximum, so
            // the axis this renderer feeds is scaled only on the rows drawn against it. Example:
            // visible values 3 and 9 with a hidden 500 give Range(3, 9); null when no visible
            // value exists.
            double max = Double.NEGATIVE_INFINITY;
            double min = Double.POSITIVE_INFINITY;

            Number lvalue = null;
            Number uvalue = null;
            boolean intervalDataset = false;

            int rows = categoryDataset.getRowCount();
            int columns = categoryDataset.getColumnCount();
            for (int r = 0; r < rows; r++)
            {
                if (hiddenRows.contains(r))
                    continue;

                for (int c = 0; c < columns; c++)
                {
                    if (intervalDataset)
                    {
                        IntervalCategoryDataset intervalCatDs = (IntervalCategoryDataset) categoryDataset;
                        lvalue = intervalCatDs.getStartValue(r, c);
                        uvalue = intervalCatDs.getEndValue(r, c);

                    }
                    else
                    {
                        lvalue = categoryDataset.getValue(r, c);
                        uvalue = lvalue;
                    }
                    if (lvalue != null)
                    {
                        double lvalue_d = lvalue.doubleValue();
                        min = Math.min(min, lvalue_d);
                    }

                    if (uvalue != null)
                    {
                        double uvalue_d = uvalue.doubleValue();
                        max = Math.max(max, uvalue_d);
                    }

                }
            }

            if (min == Double.POSITIVE_INFINITY)
                return null;

            return new Range(min, max);
        }

        public Range findHiddenRangeBounds(CategoryDataset categoryDataset)
        {
            // Mirror of findRangeBounds over the hidden rows only; null when no rows are hidden or
            // they hold no values.
            if (Utils.checkNullEmpty(hiddenRows))
                return null;

            double max = Double.NEGATIVE_INFINITY;
            double min = Double.POSITIVE_INFINITY;

            Number lvalue = null;
            Number uvalue = null;
            boolean intervalDataset = false;

            int rows = categoryDataset.getRowCount();
            int columns = categoryDataset.getColumnCount();
            for (int r = 0; r < rows; r++)
            {
                if (!hiddenRows.contains(r))
                    continue;

                for (int c = 0; c < columns; c++)
                {
                    if (intervalDataset)
                    {
                        IntervalCategoryDataset intervalCatDs = (IntervalCategoryDataset) categoryDataset;
                        lvalue = intervalCatDs.getStartValue(r, c);
                        uvalue = intervalCatDs.getEndValue(r, c);

                    }
                    else
                    {
                        lvalue = categoryDataset.getValue(r, c);
                        uvalue = lvalue;
                    }
                    if (lvalue != null)
                    {
                        double lvalue_d = lvalue.doubleValue();
                        min = Math.min(min, lvalue_d);
                    }

                    if (uvalue != null)
                    {
                        double uvalue_d = uvalue.doubleValue();
                        max = Math.max(max, uvalue_d);
                    }

                }
            }

            if (min == Double.POSITIVE_INFINITY)
                return null;

            return new Range(min, max);
        }

        public void drawItem(Graphics2D g2,
                             CategoryItemRendererState state,
                             Rectangle2D dataArea,
                             CategoryPlot plot,
                             CategoryAxis domainAxis,
                             ValueAxis rangeAxis,
                             CategoryDataset dataset,
                             int row,
                             int column,
                             int pass)
        {
            // Hidden rows are plotted against range axis 0 instead of the axis this renderer is
            // mapped to.
            if (hiddenRows.contains(row))
            {
                rangeAxis = plot.getRangeAxis(0);
            }
            super.drawItem(g2,
                           state,
                           dataArea,
                           plot,
                           domainAxis,
                           rangeAxis,
                           dataset,
                           row,
                           column,
                           pass);
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            final int PRIME = 31;
            int result = super.hashCode();
            result = PRIME * result + ((hiddenRows == null) ? 0 : hiddenRows.hashCode());
            return result;
        }

    }

    /**
     * Extension of standard label generator to allow truncation of long key values
     * 
     */
    public static class TruncatingColumnLabelGenerator extends StandardCategoryItemLabelGenerator
    {
        private static final long serialVersionUID = 6951160793364712136L;

        /**
         * Same result as java.util.Arrays.hashCode for an object array, null giving 0.
         */
        private static int hashArray(Object[] a)
        {
            if (a == null)
                return 0;

            int result = 1;
            for (Object element : a)
                result = 31 * result + (element == null ? 0 : element.hashCode());
            return result;
        }

        /**
         * One number format per dataset row, indexed by row.
         */
        private NumberFormat[] formats;
        private int            maxLabelLength = -1;

        public TruncatingColumnLabelGenerator(int maxLabelLength,
                                              String axisLabel,
                                              NumberFormat[] valueFormat)
        {
            // axisLabel becomes the MessageFormat pattern and the first format the base number
            // format; the array itself is copied, so replacing the caller's elements later has no
            // effect here.
            super(axisLabel, valueFormat[0]);
            formats = valueFormat.clone();

            this.maxLabelLength = maxLabelLength;
        }

        /**
         * The column label fills {0} with the truncated column key and {1} with each row's value
         * in that row's format, joined by ", ". Example: pattern "{0}: {1}", key "January", limit
         * 3 and values 5 and 7 give "Jan...: 5, 7". formats must have at least as many entries as
         * the dataset has rows.
         */
        public String generateColumnLabel(CategoryDataset categoryDataset, int column)
        {
            // Column key
            Object[] items = new Object[2];
            items[0] = categoryDataset.getColumnKey(column).toString();
            items[0] = ChartReportUtils.truncateLabel((String) items[0], maxLabelLength);

            List list = new ArrayList();
            for (int i = 0; i < categoryDataset.getRowCount(); i++)
            {
                // Values for each row
                list.add(formats[i].format(categoryDataset.getValue(i, column)));
            }

            items[1] = Utils.getTokenSeparatedString(list, ", ");

            return MessageFormat.format(getLabelFormat(), items);
        }

        public int hashCode()
        {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + maxLabelLength;
            result = PRIME * result + hashArray(formats);
            return result;
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

    }

    /**
     * Stacked bar renderer.
     * 
     */
    public static class ColumnStackedBarRenderer extends StackedBarRenderer
    {

        public ColumnStackedBarRenderer(ReportDetails reportDetails, List<String> columnNames)
        {

        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            return super.hashCode();
        }
    }

    /**
     * 3D stacked bar renderer.
     * 
     */
    public static class ColumnStackedBarRenderer3D extends StackedBarRenderer3D
    {

        public ColumnStackedBarRenderer3D(ReportDetails reportDetails, List<String> columnNames)
        {

        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            return super.hashCode();
        }

    }

    /**
     * Item label generator that applies the report's format masks to the values.
     * 
     */
    public static class FormatMaskItemLabelGenerator extends StandardCategoryItemLabelGenerator
    {
        private ReportDetails    reportDetails;
        private List<String>     columnNames;
        private List<FormatMask> formatMasks;

        public FormatMaskItemLabelGenerator(ReportDetails reportDetails, List<String> columnNames)
        {
            this.reportDetails = reportDetails;
            this.columnNames = columnNames;
            // Format masks are read once at construction.
            this.formatMasks = reportDetails.getAllFormatMasks();

        }

        /**
         * The item label is only the formatted value, with the mask column chosen by data type as
         * in FormatMaskToolTipGenerator's formatting step; a null dataset throws
         * IllegalArgumentException.
         */
        protected String generateLabelString(CategoryDataset dataset, int row, int column)
        {
            String result = null;
            if (dataset == null)
            {
                throw new IllegalArgumentException("Null 'dataset' argument.");
            }
            Number value = dataset.getValue(row, column);

            String formattedValue = null;
            switch (reportDetails.getChartReportDefinition().getDataType())
            {
                case 0:
                case 3:
                case 4:
                {
                    int colIndex = columnNames.size() > 2 ? 2 : 1;
                    formattedValue = FormatMaskUtils.applyFormatting(formatMasks,
                                                                     columnNames.get(colIndex),
                                                                     value);
                    break;
                }
                case 2:
                {
                    formattedValue = FormatMaskUtils.applyFormatting(formatMasks,
                                                                     columnNames.get(column + 1),
                                                                     value);
                    break;
                }
                default:
                {
                    formattedValue = FormatMaskUtils.applyFormatting(formatMasks,
                                                                     columnNames.get(row + 1),
                                                                     value);
                    break;
                }
            }

            result = formattedValue;
            return result;
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + ((columnNames == null) ? 0 : columnNames.hashCode());
            result = PRIME * result + ((formatMasks == null) ? 0 : formatMasks.hashCode());
            result = PRIME * result + ((reportDetails == null) ? 0 : reportDetails.hashCode());
            return result;
        }

    }

    /**
     * Truncating pie slice label generator
     * 
     */
    public static class TruncatingPieLabelGenerator extends StandardPieSectionLabelGenerator
    {
        private static final long serialVersionUID = 7470176892229099713L;

        private int maxLabelLength = -1;

        public TruncatingPieLabelGenerator(int maxLabelLength,
                                           String labelFormat,
                                           NumberFormat numberFormat,
                                           NumberFormat percentFormat)
        {
            super(labelFormat, numberFormat, percentFormat);

            this.maxLabelLength = maxLabelLength;
        }

        /**
         * createItemArray puts the section key at index 0; only that item is truncated before the
         * pattern is applied. A null dataset gives a null label.
         */
        public String generateSectionLabel(PieDataset dataset, Comparable key)
        {
            String result = null;
            if (dataset != null)
            {
                Object[] items = createItemArray(dataset, key);
                if (items != null)
                {
                    items[0] = ChartReportUtils.truncateLabel((String) items[0], this.maxLabelLength);
                }
                result = MessageFormat.format(getLabelFormat(), items);
            }
            return result;
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);

        }

        public int hashCode()
        {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + maxLabelLength;
            return result;
        }

    }

    /**
     * TaskSeriesCollection extension that keeps track of the source row of each task and of the
     * column layout of the report data.
     * 
     */
    public static class ReportTaskSeriesCollection extends TaskSeriesCollection
    {

        /**
         * Maps (series key, task name) to the data row the task came from.
         */
        private Map<ComparableKeyPair, Integer> pairIndexes;
        /**
         * Tasks by data row index; getTask reaches them through pairIndexes.
         */
        private Map<Integer, Task>        tasksByRow;
        /**
         * Column indexes chosen by createGanttDataset, -1 where the role has no column;
         * GanttToolTipGenerator reads them to name columns.
         */
        private int                       seriesColumn     = -1;
        private int                       taskColumn       = -1;
        private int                       startColumn      = -1;
        private int                       endColumn        = -1;
        private int                       percentColumn    = -1;
        private int                       actualStartColumn = -1;
        private int                       actualEndColumn  = -1;
        private int                       statusColumn     = -1;

        public ReportTaskSeriesCollection()
        {
            this.pairIndexes = new HashMap<ComparableKeyPair, Integer>();
            this.tasksByRow = new HashMap<Integer, Task>();
        }

        /**
         * Throws DataFormatException naming both keys when the pair is already registered, before
         * storing anything.
         */
        public void putPairIndex(int index, Comparable rowKey, Comparable columnKey)
                                                                                    throws DataFormatException
        {
            ComparableKeyPair comparableKeyPair = new ComparableKeyPair(rowKey, columnKey);
            if (pairIndexes.containsKey(comparableKeyPair))
            {
                throw new DataFormatException(MessageFormat.format(SMDResourceBundle.getInstance()
                                                                                    .getMessage("ReportChartView.DuplicateKey"),
                                                                   Utils.getString(rowKey) + ","
                                                                           + Utils.getString(columnKey)));
            }
            pairIndexes.put(comparableKeyPair, index);
        }

        public void putTask(Task task, int rowIndex)
        {
            tasksByRow.put(rowIndex, task);
        }

        public int indexOfPair(Comparable rowKey, Comparable columnKey)
        {
            ComparableKeyPair comparableKeyPair = new ComparableKeyPair(rowKey, columnKey);
            Integer index = pairIndexes.get(comparableKeyPair);
            return index != null ? index.intValue() : -1;
        }

        /**
         * Resolves the plot's row and column to keys, then to the recorded row index, then to the
         * task; null when the pair is unknown.
         */
        public Task getTask(int row, int column)
        {
            int index = indexOfPair(this.getRowKey(row), this.getColumnKey(column));
            return tasksByRow.get(index);
        }

        public int getActualEndColumn()
        {
            return actualEndColumn;
        }

        public void setActualEndColumn(int actualEndColumn)
        {
            this.actualEndColumn = actualEndColumn;
        }

        public int getActualStartColumn()
        {
            return actualStartColumn;
        }

        public void setActualStartColumn(int actualStartColumn)
        {
            this.actualStartColumn = actualStartColumn;
        }

        public int getPercentColumn()
        {
            return percentColumn;
        }

        public void setPercentColumn(int percentColumn)
        {
            this.percentColumn = percentColumn;
        }

        public int getEndColumn()
        {
            return endColumn;
        }

        public void setEndColumn(int endColumn)
        {
            this.endColumn = endColumn;
        }

        public int getStartColumn()
        {
            return startColumn;
        }

        public void setStartColumn(int startColumn)
        {
            this.startColumn = startColumn;
        }

        public int getTaskColumn()
        {
            return taskColumn;
        }

        public void setTaskColumn(int taskColumn)
        {
            this.taskColumn = taskColumn;
        }

        public int getSeriesColumn()
        {
            return seriesColumn;
        }

        public void setSeriesColumn(int seriesColumn)
        {
            this.seriesColumn = seriesColumn;
        }

        public int getStatusColumn()
        {
            return statusColumn;
        }

        public void setStatusColumn(int statusColumn)
        {
            this.statusColumn = statusColumn;
        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);

        }

        public int hashCode()
        {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + actualEndColumn;
            result = PRIME * result + actualStartColumn;
            result = PRIME * result + endColumn;
            result = PRIME * result + ((pairIndexes == null) ? 0 : pairIndexes.hashCode());
            result = PRIME * result + percentColumn;
            result = PRIME * result + seriesColumn;
            result = PRIME * result + startColumn;
            result = PRIME * result + statusColumn;
            result = PRIME * result + taskColumn;
            result = PRIME * result + ((tasksByRow == null) ? 0 : tasksByRow.hashCode());
            return result;
        }

    }

    /**
     * Bar renderer.
     * 
     */
    public static class ColumnBarRenderer extends BarRenderer
    {
        /**
         * Adds nothing to BarRenderer; both arguments are ignored.
         */
        public ColumnBarRenderer(ReportDetails reportDetails, List<String> columnNames)
        {

        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            return super.hashCode();
        }
    }

    /**
     * 3D bar renderer.
     * 
     */
    public static class ColumnBarRenderer3D extends BarRenderer3D
    {
        /**
         * Adds nothing to BarRenderer3D; both arguments are ignored.
         */
        public ColumnBarRenderer3D(ReportDetails reportDetails, List<String> columnNames)
        {

        }

        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        public int hashCode()
        {
            return super.hashCode();
        }

    }

}
