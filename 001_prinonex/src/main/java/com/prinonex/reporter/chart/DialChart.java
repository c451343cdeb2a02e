package com.prinonex.reporter.chart;

import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDFont;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.ReportUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.AbstractDialLayer;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.ValueDataset;
import org.jfree.text.TextUtilities;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.jfree.ui.TextAnchor;

/**
 * This is a dial chart: a single value shown by a pointer on a dial,
 * with optional colored ranges drawn along the dial.
 */
public class DialChart
    extends ChartView
{
    /**
     * This is the value dataset for the chart.  This is a simple chart
     * with a single value.
     */
    private ValueDataset valueDataset;

    /**
     * The dial plot of the chart.
     */
    private DialPlot dialPlot;

    /**
     * Our copy of the report definition
     */
    private ChartReportDefinition chartDefinition;

    /**
     * The dataset's upper and lower bounds.
     */
    private Range valueRange;

    /**
     * The label for the value.
     */
    private String valueLabel = "Value";

    /**
     * The actual column which yeilded the value.
     */
    private String valueColumn = "Value";

    /**
     * The format for the value
     */
    private NumberFormat valueFormat;

    /**
     * The label floating in the middle.
     */
    private DialTextAnnotation valueAnnotation;

    /**
     * The HTML for the ranges.
     */
    private String rangesHtml;

    /**
     * Our label font.
     */
    private SMDFont labelFont;

    /**
     * Our label Java font.
     */
    private Font javaFont;

    /**
     *
     * Constructor.
     *
     * @param context Our ApplicationContext.
     */
    public DialChart(ApplicationContext context)
    {
        super(context);
    }

    /**
     * Filtering and grouping rows have their own state on a dial chart.
     *
     * @param sCommand as specified.
     * @return as specified
     */
    @Override
    public int getMenuItemState(String sCommand)
    {
        // Filtering and grouping rows both get state 3 here, because the chart shows only the
        // first row.
        if (sCommand.equals("FILTER") )
            return (3);
        else if (sCommand.equals("GREX") )
                return (3);
        return (super.getMenuItemState(sCommand));
    }

    /**
     * Refresh our contents
     *
     * @throws DataFormatException
     */
    @Override
    public void refreshContent()
        throws DataFormatException
    {
        super.refreshContent();

        /**
         * Our copy of the report definition.
         */
        chartDefinition = reportDetails.getChartReportDefinition();

        /**
         * Remove the second subtitle. For a dial chart, this is redundant.
         */
        if(chart.getSubtitleCount() > 1)
            chart.removeSubtitle(chart.getSubtitle(1));

        /**
         * The latest font.
         */
        labelFont = ReportUtils.getReportTheme(reportDetails).getChartLabelFont();

        /**
         * The java font.
         */
        javaFont = labelFont.createJavaFont();

        /**
         * The plot.
         */
        dialPlot = (DialPlot)chart.getPlot();

        //rotate dial
        setDialView();

        //dataset
        loadDataset();

        //Change fonts and colors etc. Apply the new style.
        applyChartStyle(0);

        //legend
        updateLegend();

        //dial frame
        setupDialFrame();

        //dial background
        setupBackground();

        //ranges
        setupRanges();

        //scale
        setupScale();

        //pointer
        setupPointer();

        //add annotation for chart
        createAnnotation();

        //refresh
        refresh();
    }

    /**
     * Tooltips are tough for dial charts. Just return the value, the ranges and whatever "mouse tooltips" were specified
     * by the user.
     *
     * @return as described
     */
    @Override
    public String getTooltipText()
    {
        // Tooltip layout: the value, then the ranges if any, then the mouse-over text, all wrapped
        // in html. The mouse-over text {{HIDE}} suppresses the tooltip.
        String tt = "";

        /**
         * The basic text.
         */
        tt = "Value: " + valueFormat.format(valueDataset.getValue());

        /**
         * Show the ranges.
         */
        if (!Utils.checkNullEmpty(rangesHtml) )
            tt += "<BR>Ranges:<BR>" + rangesHtml;

        /**
         * Mouse over text. The dial chart uses the master key
         * of the first row, so use the first master key to get the mouse over text.
         */
        MasterKeyDetails mkd = reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(0);

        /**
         * The mouse over text (if defined).
         */
        String mo = ReportUtils.getMouseOverText(reportDetails, null, mkd);

        /**
         * If {{HIDE}} then don't show a tooltip.
         */
        if (Utils.checkEqualsIgnoreNullAndCase(mo, "{{HIDE}}"))
            return(null);

        /**
         * If some mouse over text provided, then show it.
         */
        if (mo != null)
        {
            //start the html
            tt = "<html>" + tt;

            //add the mouse over text
            tt += "<BR>" + mo;

            //now close
            tt += "</html>";
        }
        else
        {
            //need to do the html
            tt = "<html>" + tt + "</html>";
        }

        /**
         * Return the tooltip.
         */
        return(tt);
    }

    /**
     * This method sets the view rectangle for the dialPlot in relation to
     * the quadrants the dial covers.
     *
     */
    protected void setDialView()
    {
        /**
         * Defaults.
         */
        double vX = 0.0;
        double vY = 0.0;
        double vW = 1.0;
        double vH = 1.0;

        /**
         * Start and end angles.
         */
        int startAngle = chartDefinition.getDialStartAngle();
        // The dial size is added to the start angle, so a negative size is what lets this loop run
        // at all. With a size of zero or more, the loop body runs only when the size is 0, and
        // then for the start angle alone.
        int endAngle = chartDefinition.getDialStartAngle() + chartDefinition.getDialSize();

        /**
         * Any of the quadrants?
         */
        boolean qs[] = new boolean[4];

        /**
         * Look at each 30 deg
         */
        for (int i = startAngle; i >= endAngle; i -= 30)
        {
            // When the end angle falls exactly on a sample it is not counted for Q1, so a dial
            // that only touches Q1 at its end does not widen the view.
            if (i > 0 && i <= 90 && i != endAngle)
            {
                /**
                 * Quadrant 1.
                 */
                qs[0] = true;
            }
            else if (i > 90 && i <= 180)
            {
                /**
                 * Quadrant 2.
                 */
                qs[1] = true;
            }
            else if (i > 180 && i <= 270)
            {
                /**
                 * Quadrant 3.
                 */
                qs[2] = true;
            }
            else if (i > 270 || i < 0)
            {
                /**
                 * Quadrant 4.
                 */
                qs[3] = true;
            }
        }

        /**
         * The dial touches Q1.
         */
        if (qs[0])
        {
            if (qs[1])
            {
                /**
                 * Q1 and Q2.
                 */
                if (qs[2] || qs[3])
                {
                    /**
                     * The dial also reaches Q3 or Q4: no adjustment.
                     */
                }
                else
                {
                    /**
                     * Q1-Q2 only: keep the top 60 percent.
                     */
                    vH = 0.60;
                }
            }
            else
            {
                if (qs[3])
                {
                    /**
                     * Q1-Q4: keep the right-hand 60 percent.
                     */
                    vX = 0.40;
                    vW = 0.60;
                }
                else
                {
                    /**
                     * Q1 only: keep the upper right part.
                     */
                    vX = 0.40;
                    vW = 0.60;
                    vH = 0.60;
                }
            }
        }
        else
        {
            /**
             * The dial does not touch Q1.
             */
            if (qs[1])
            {
                if (qs[2])
                {
                    /**
                     * Q2-Q3: keep the left-hand 60 percent.
                     */
                    vW = 0.60;
                }
                else
                {
                    /**
                     * Q2 only: keep the upper left part.
                     */
                     vW = 0.60;
                     vH = 0.60;
                }
            }
            else
            {
                /**
                 * Q3 or Q3-Q4: keep the bottom 60 percent.
                 */
                vY = 0.40;
                vH = 0.60;
            }
        }

        /**
         * Now slice and dice the plot.
         */
        dialPlot.setView(vX, vY, vW, vH);
    }


    /**
     * The value and range come from the first row in the report data.
     *
     */
    protected void loadDataset()
    {
        /**
         * Our range for the dial.
         */
        valueRange = new Range(0, 100);

        /**
         * Our zero-d out dataset for the chart.
         */
        valueDataset = new DefaultValueDataset(0.0);

        /**
         * We should have a dataset, but may be empty
         */
        if (reportDetails.getReportData() != null)
        {
            /**
             * Our report's data and mapping.
             */
            ReportData rd = reportDetails.getReportData();
            // The mapping keys are "Range Start", "Range End" and "Value". Each entry may be a
            // column name, a number or a parameter expression.
            Map mapping = chartDefinition.getDialColumnMapping();
            List data = reportDetails.getReportData().getData();

            /**
             * If the mapping is not null then
             * we have application override.
             * Otherwise we skim off the first
             * 3 columns.
             */
            if (data.size() > 0)
            {
                /**
                 * This is our first row of data: skim it off.
                 */
                List row = (List)data.get(0);

                /**
                 * Non empty mapping?
                 */
                if (!Utils.checkNullEmpty(mapping) )
                {
                    /**
                     * Get the mapped columns. They can be column names or parameters to parse.
                     */
                    String rangeStartField = (String)mapping.get("Range Start");
                    String rangeEndField = (String)mapping.get("Range End");
                    valueColumn = (String)mapping.get("Value");

                    /**
                     * If value column we get the value from there.
                     */
                    if (!Utils.checkNullEmpty(valueColumn) )
                    {
                        /**
                         * Try as a column name. If we find it, then nifty!
                         */
                        int index = rd.getColumnIndex(valueColumn);
                        if (index != -1)
                        {
                            /**
                             * Set the value.
                             */
                            valueDataset = new DefaultValueDataset(Utils.getNumber(row.get(index) ) );

                            /**
                             * Set the label for the value and the actual column name.
                             */
                            valueLabel = FormatMaskUtils.getColumnName(reportDetails, index);
                            valueColumn = rd.getColumns().get(index).toString();
                        }
                        else
                        {
                            /**
                             * Resolve the value.
                             */
                            valueDataset = new DefaultValueDataset(resolveValue(valueColumn));

                            /**
                             * Set to defaults.
                             */
                            valueLabel = "Value";
                            valueColumn = "Value";
                        }
                    }

                    /**
                     * Defaults for the range in case of null.
                     */
                    double start = 0;
                    double end = 100;

                    /**
                     * Set the start and end ranges if there, else use the defaults.
                     */
                    if ( !Utils.checkNullEmpty(rangeStartField) )
                        start = resolveValue(rangeStartField);
                    if (!Utils.checkNullEmpty(rangeEndField) )
                        end = resolveValue(rangeEndField);

                    /**
                     * Initialize the range.
                     */
                    valueRange = new Range(start, end);
                }
                else
                {
                    /**
                     * No mapping.
                     * Could have at least 3 columns?
                     */
                    if (row.size() >= 3)
                    {
                        /**
                         * Set the value.
                         */
                        valueDataset = new DefaultValueDataset(Utils.getNumber(row.get(2) ) );

                        /**
                         * Set the label for the value and the actual column name.
                         */
                        valueLabel = FormatMaskUtils.getColumnName(reportDetails, 2);
                        valueColumn = rd.getColumns().get(2).toString();
                    }
                    else if (row.size() >= 0)
                    {
                        /**
                         * Set the value from the first column.
                         */
                        valueDataset = new DefaultValueDataset(Utils.getNumber(row.get(0) ) );

                        /**
                         * Set the label for the value
                         */
                        valueLabel = FormatMaskUtils.getColumnName(reportDetails, 0);
                        valueColumn = rd.getColumns().get(0).toString();
                    }

                    /**
                     * Capture range if there are 3 columns.
                     */
                    if (row.size() >= 3)
                        valueRange = new Range(Utils.getDouble(row.get(0) ), Utils.getDouble(row.get(1) ) );
                }
            }
        }

        /**
         * Set the value format -- use the value column
         * if set.  If not found, use the default.
         */
        NumberFormat valueFormat2 = FormatMaskUtils.getNumberFormat(reportDetails, valueColumn);
        if (valueFormat2 == null)
            valueFormat2 = FormatMask.createDefaultNumberFormat();
        valueFormat = valueFormat2;

        /**
         * Set the dataset on our plot.
         */
        dialPlot.setDataset(valueDataset);
    }

    /**
     * We got a value we need to fish out.  This is either a column, a number, or a parameter.
     *
     * @param value as specified.
     * @return the double we resolved.
     */
    public double resolveValue(String value)
    {
        /**
         * If we can resolve it we'll return it.
         */
        double valueToReturn = 0.0;

        /**
         * Report Data.
         */
        ReportData rd = reportDetails.getReportData();
        // With no rows there is no first row, and a column name then resolves to 0.0.
        List row = rd.getData().isEmpty() ? null : (List)rd.getData().get(0);

        /**
         * Try as a column name. If we find it, then nifty!
         */
        int index = rd.getColumnIndex(value);
        if (index != -1)
        {
            /**
             * Set the value.
             */
            if (row != null)
                valueToReturn = Utils.getDouble( (row.get(index)));

        }
        else
        {
            /**
             * Resolve the value.
             */
            value = ParameterUtils.replaceParameterTokens(value, reportDetails);
            // A parameter that resolves to 0, or to text that is not a number, gives the same
            // result of 0.0.
            if (Utils.getDouble(value) != 0)
                valueToReturn = Utils.getDouble(value);
        }

        /**
         * All done.
         */
        return(valueToReturn);
    }

    /**
     * This method sets the dial frame, drawn as a "window" around the dial.
     *
     */
    protected void setupDialFrame()
    {
        /**
         * The frame follows the dial's start angle and size.
         */
        WindowDialFrame frame = new WindowDialFrame(chartDefinition.getDialStartAngle(), chartDefinition.getDialSize());

        // The dial color replaces the light gray the frame sets by default.
        frame.setForegroundPaint(chartDefinition.getDialColor());
        this.dialPlot.setDialFrame(frame);
    }

    /**
     * The annotation labels the dial chart.
     *
     */
    protected void createAnnotation()
    {
        /**
         * Show the label for the value.
         */
        String label = valueLabel;

        /**
         * Create the annotation with the value label.
         */
        DialTextAnnotation annotation1 = new DialTextAnnotation(label);

        /**
         * Set the font.
         */
        annotation1.setFont(javaFont);

        /**
         * Paint is latest label font's foreground.
         */
        annotation1.setPaint(labelFont.getForeground() );

        /**
         * we want the radius smallish.
         */
        annotation1.setRadius(0.2);

        /**
         * The annotation sits in the middle of the dial.
         */
        annotation1.setAngle(chartDefinition.getDialStartAngle() + chartDefinition.getDialSize() / 2.0);

        /**
         * Keep the annotation; the pointer draws it.
         */
        valueAnnotation = annotation1;
    }

    /**
     * Color the background with a gradient from white
     * to the user color.
     *
     */
    protected void setupBackground()
    {
        /**
         * Get the latest report definition.
         */
        ChartReportDefinition crd = reportDetails.getChartReportDefinition();

        /**
         * Color our background.
         */
        Point p = new Point();
        Paint p1 = new Color(255, 255, 255);
        Paint p2 = crd.getDialBackground();
        // Both ends of the gradient sit at the same point, and the transformer set below gives it
        // its real direction. The cast needs the dial background to be a Color.
        GradientPaint gp = new GradientPaint(p, (Color)p1, p, (Color)p2);

        /**
         * Create background.
         */
        DialBackground back = new DialBackground(gp);
        GradientPaintTransformType gpt;
        StandardGradientPaintTransformer gpt2;
        // The middle angle of the dial decides which way the background gradient runs. Example: a
        // start of 180 with a size of -180 gives 90, and 90 % 180 = 90, so the gradient is
        // vertical. A middle of 0 gives horizontal.
        int mid = crd.getDialStartAngle() + crd.getDialSize() / 2;
        int check = mid % 180;
        if (check >= 45)
            gpt = GradientPaintTransformType.VERTICAL;
        else
            gpt = GradientPaintTransformType.HORIZONTAL;
        gpt2 = new StandardGradientPaintTransformer(gpt);
        back.setGradientPaintTransformer(gpt2);
        dialPlot.setBackground(back);
    }

    /**
     * We have certain ranges on our dial. Add them.
     *
     */
    protected void setupRanges()
    {
        /**
         * We need our ranges in HTML as well.
         */
        rangesHtml = "";

        /**
         * Our ranges.
         */
        List ranges = chartDefinition.getDialRanges();

        /**
         * If we have ranges add them.
         */
        if (ranges != null && ranges.size() > 0)
        {
            /**
             * Our theme.
             */
            ReportTheme rt = ReportUtils.getReportTheme(reportDetails);

            /**
             * Loop through ranges.
             */
            for (int i = 0; i < ranges.size(); i++)
            {
                /**
                 * Each range is one of these.
                 */
                List range = (List)ranges.get(i);

                /**
                 * If all 3 present, add the range.
                 */
                if (range.size() >= 3)
                {
                    double start = resolveValue(String.valueOf(range.get(0)));
                    double stop = resolveValue(String.valueOf(range.get(1)));
                    // Range entries are start, stop, theme color index, and an optional color
                    // mode. A missing mode defaults to 2, a gradient from lighter at the start.
                    // The index and the mode must be Strings.
                    int color = Utils.getInt((String)range.get(2) );
                    int colorMode = 2;


                    // The color mode is read only when there are exactly 4 entries. Any extra
                    // entries are ignored.
                    if (range.size() == 4)
                    {
                        colorMode = Utils.getInt((String)range.get(3) );
                    }

                    Color c = rt.getChartColor(color);

                    Color foreground = rt.getChartLabelFont().getForeground();

                    ArcRangeLayer layer = new ArcRangeLayer(start, stop, c, colorMode);

                    dialPlot.addLayer(layer);

                    // rangesHtml is built up in the same order as the layers and shows up in the
                    // tooltip. It uses valueFormat, so loadDataset has to run before this.
                    rangesHtml += "<DIV style=\"background-color:" + Utils.encodeHTML(c) +
                        ";color:" + Utils.encodeHTML(foreground) + "\">" +
                        "Start: " + valueFormat.format(start) +
                        ", End: " + valueFormat.format(stop) +
                        "</DIV>";
                }
            }
        }
    }


    /**
     * Creates the scale of the dial.
     *
     */
    protected void setupScale()
    {
        /**
         * Get the range segments.
         */
        double baseUnit = (valueRange.getUpperBound() - valueRange.getLowerBound()) / 5;
        // This is the number of minor ticks between two major ticks. With a step of 20 they are 4
        // apart.
        int ticks = 4;

        /**
         * Create the scale.
         */
        StandardDialScale scale = new TickDialScale(valueRange.getLowerBound(),
            valueRange.getUpperBound(),
            Utils.getDouble( (valueDataset.getValue()) ),
            chartDefinition.getDialStartAngle(),
            chartDefinition.getDialSize(),
            baseUnit,
            ticks);

        /**
         * Make ticks round small.
         */
        scale.setTickRadius(0.6);

        /**
         * Put the labels a bit outside the ticks.
         */
        scale.setTickLabelOffset( -0.15);

        /**
         * A smallish weight.
         */
        scale.setMajorTickStroke(new BasicStroke(1f));

        /**
         * Tick label formatter.
         */
        scale.setTickLabelFormatter(valueFormat);
        scale.setTickLabelFont(javaFont);
        scale.setMajorTickPaint(labelFont.getForeground());
        scale.setMinorTickPaint(labelFont.getForeground());
        dialPlot.addScale(0, scale);
    }


    /**
     * Creates the needle pointer and the cap.
     *
     */
    protected void setupPointer()
    {
        /**
         * Create the needle.
         */
        NeedlePointer needle = new NeedlePointer();

        /**
         * The needle reaches just inside the scale.
         */
        needle.setRadius(0.59);

        /**
         * The width of the needle's base.
         */
        needle.setWidthRadius(0.04f);

        /**
         * Arm color.
         */
        Paint armColor = chartDefinition.getDialPointerColor();

        /**
         * Paint the arm.
         */
        needle.setFillPaint(armColor);

        /**
         * Add the needle to the dial.
         */
        dialPlot.addPointer(needle);


        /**
         * Custom dial cap.
         */
        DialCap cap = new DialCap()
        {
            @Override
			public void draw(Graphics2D g2, DialPlot plot, Rectangle2D dialArea, Rectangle2D r_window)
            {
                // This only forwards to DialCap.draw, so the cap draws the same as a plain
                // DialCap.
                super.draw(g2,plot,dialArea,r_window);
            }
        };

        /**
         * The cap radius.
         */
        cap.setRadius(0.06f);

        /**
         * Our outline is the user color.
         */
        cap.setOutlinePaint(chartDefinition.getDialPointerCapColor());
        /**
         * Our fill is the same.
         */
        cap.setFillPaint(chartDefinition.getDialPointerCapColor());

        /**
         * Our custom dial cap.
         */
        dialPlot.setCap(cap);
    }

    /**
     * This method refreshes the chart's contents
     */
    protected void refresh()
    {
        updateHeader();
    }

    /**
     * This method creates the chart's plot and initializes it
     *
     * @return The JFreeChart which represents this chart.
     */
    @Override
    protected JFreeChart createChart()
    {
        /**
         * Empty dataset.
         */
        DefaultValueDataset dd = new DefaultValueDataset();

        /**
         * Create the JFreeChart.
         */
        JFreeChart chart2 = ChartReportUtils.createDialChart(SMDResourceBundle.getInstance().getLabel("DialChart"),dd, true);

        /**
         * Return it.
         */
        return (chart2);
    }

    /**
     * If we got a click event, bounce it up to the user (if so defined)
     *
     * @param ev The chart mouse event.
     */
    @Override
    protected void handleChartClick(ChartMouseEvent ev)
    {
        // A click reports master key 0 and the current value as both the value and the final
        // argument.
        handleMouseClick(ev.getTrigger(), reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(0), valueDataset.getValue(), null, valueDataset.getValue());
    }

    /**
     * Send a click event on the chart panel up to the user (if so defined)
     */
    @Override
    public void onRelease()
    {
        // This builds a synthetic left-button release with id 500 and a click count of 1 on
        // chartPanel2, so a release fires the same click event as handleChartClick.
        handleMouseClick(new MouseEvent(chartPanel2, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_MASK, 0, 0, 1, false), reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(0), valueDataset.getValue(), null, valueDataset.getValue());
    }

    /**
     * The single row we have, with 4 columns: the master key, the value,
     * an empty entry and the value again.
     *
     * @return The row data.
     */
    @Override
    public java.util.List<java.util.List<Object>> getRowData()
    {
        /**
         * The rows.
         */
        List<List<Object>> rows = new ArrayList<List<Object>>();

        /**
         * The master key, the value, nothing, the value.
         */
        List row = new ArrayList<Object>();
        // The row layout is master key, value, null, value, as the method comment says.
        row.add(reportDetails.getReportData().getMasterKeysData().getMasterKeyDetails(0));
        row.add(valueDataset.getValue());
        row.add(null);
        row.add(valueDataset.getValue());

        /**
         * The single row.
         */
        rows.add(row);

        /**
         * Return it.
         */
        return(rows);
    }

    /**
     * Does nothing for a dial chart.
     * @param uiVisible true to show the dial.
     */
    public void setDialVisible(boolean uiVisible)
    {

    }

    /**
     * Does nothing for a dial chart.
     * @param uiVisible true to show.
     */
    @Override
	public void setValueLabelsVisible(boolean uiVisible)
    {
    }

    /**
     * Does nothing for a dial chart.
     * @param uiEnabled true or false to dis/enable.
     */
    public void setTooltipsEnabled(boolean uiEnabled)
    {

    }

    /**
     * The default display types of the dial chart.
     *
     * @return the default display types.
     */
    @Override
    protected int[] getDefaultDisplayTypes()
    {
        // These are the default display types for this chart.
        int [] types = {SMDConstants.REPORT_TYPE_TABLE, SMDConstants.REPORT_TYPE_METER};
        return(types);
    }

    /**
     * Returns a rectangle scaled by the given radii, via DialPlot.rectangleByRadius.
     *
     * @param fb Frame bounds.
     * @param width for dial.
     * @param height for dial.
     * @return The rectangle from the dialPlot.rectangleByRadius method.
     */
    public Rectangle2D radialRectangle(Rectangle2D fb, double width, double height)
    {
        // Example: radii of 0.5 and 0.5 give a rectangle half the size of fb on each axis, around
        // the same center.
        return (DialPlot.rectangleByRadius(fb, width, height));
    }

    /**
     * We need a bit more from our dial frame.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("EQ_DOESNT_OVERRIDE_EQUALS")
	private class WindowDialFrame
        extends StandardDialFrame
    {
        /**
         * The start angle of the window
         */
        protected int startAngle = 180;

        /**
         * The extent of the window
         */
        protected int extent = -180;

        /**
         * Nothing much in here.
         * @param startAngle as specified.
         * @param extent as specified.
         */
        public WindowDialFrame(int startAngle, int extent)
        {
            this.startAngle = startAngle;
            // The window follows the dial's start angle and size, so the frame outline matches the
            // area the scale covers.
            this.extent = extent;

            //we'd like the frame to be a tad bit bigger
            setStroke(new BasicStroke(3f));

            //and we'd like it light gray
            setForegroundPaint(java.awt.Color.lightGray);
        }

        /**
         * This method sketches the window part of the dial frame: the outer arc,
         * plus the corners which are brought inward towards the center of the dial.
         *
         * @param dfb Dial frame bounds.
         * @return a path enclosing a window
         */
        public Shape getWindow(Rectangle2D dfb)
        {
            /**
             * The bounds of the frame.
             */
            Rectangle2D fb = radialRectangle(dfb, this.getRadius(), this.getRadius());

            /**
             * The outer arc of the window.
             */
            Arc2D a1 =
                new Arc2D.Double(
                    fb,
                    this.startAngle + this.extent,
                    -1 * this.extent,
                    Arc2D.OPEN);

            /**
             * X and y percentages that we must bring the corners inward by.
             */
            double factor = 0.05;
            // The window corners are pulled in by 5 percent of the frame's width and height.
            double dx = fb.getWidth() * factor;
            double dy = fb.getHeight() * factor;

            /**
             * Point on the outer bounds in the middle of the window.
             */
            Point2D lq3 =
                new Arc2D.Double(
                    fb,
                    0,
                    this.startAngle + (this.extent / 2.0),
                    Arc2D.OPEN).getEndPoint();

            /**
             * Sign matrix ( assigns 1 or -1 accordingly )
             */
            int signs[][] = getSignMatrix(a1);

            /**
             * Start and end points of arcs
             */
            Point2D sp = a1.getStartPoint();
            Point2D ep = a1.getEndPoint();
            /**
             * Window corner near the end of the arc.
             */
            Point2D.Double oldA =
                new Point2D.Double(ep.getX() + (signs[0][0] * dx),
                                   ep.getY() + (signs[0][1] * dy));
            /**
             * First inner corner near the center.
             */
            Point2D.Double ic_a =
                new Point2D.Double(a1.getCenterX() + (signs[1][0] * dx),
                                   a1.getCenterY() + (signs[1][1] * dy));

            /**
             * Second inner corner near the center.
             */
            Point2D.Double oldB =
                new Point2D.Double(a1.getCenterX() + (signs[2][0] * dx),
                                   a1.getCenterY() + (signs[2][1] * dy));

            /**
             * Window corner near the start of the arc.
             */
            Point2D.Double oc_b = new Point2D.Double(
                sp.getX() + (signs[3][0] * dx),
                sp.getY() + (signs[3][1] * dy));

            /**
             * Control point for the curve from the arc end to its corner.
             */
            Point2D ctrlA = getCornerPoint(ep, oldA, a1, lq3);

            /**
             * The curve from the end point of the arc to its corner.
             */
            Shape shape1 =
                new QuadCurve2D.Double(
                    ep.getX(),
                    ep.getY(),
                    ctrlA.getX(),
                    ctrlA.getY(),
                    oldA.getX(),
                    oldA.getY());

            /**
             * Now create a line to the first inner corner
             */
            Shape shape2 = new Line2D.Double(oldA, ic_a);

            /**
             * Radius of the small circle around the center, larger for
             * wider windows.
             */
            factor = factor * 3.0 +
                ( (Math.abs(this.extent % 180) >= 45) ?
                (factor * 2) : 0);
            /**
             * circle is smaller radius than out rectangle
             */
            Rectangle2D cb = radialRectangle(dfb, factor, factor);

            /**
             * Control point on the small circle, opposite the middle of the window
             */
            Point2D lq =
                new Arc2D.Double(
                    cb,
                    0,
                    this.startAngle + (this.extent / 2.0) + 180.0,
                    Arc2D.OPEN).getEndPoint();

            /**
             * The curve around the center between the two inner corners.
             */
            Shape shape3 = new QuadCurve2D.Double(ic_a.getX(), ic_a.getY(), lq.getX(), lq.getY(), oldB.getX(), oldB.getY());
            /**
             * The line from the second inner corner to the corner near the arc start.
             */
            Shape shape4_b =
                new Line2D.Double(oldB, oc_b);

            /**
             * Control point for the curve from the corner to the arc start.
             */
            Point2D ctrlB = getCornerPoint((Point2D)oc_b, sp, a1, lq3);

            /**
             * Create the curve from the corner of the window to the start point of the outer circle
             */
            Shape shape4_a =
                new QuadCurve2D.Double(oc_b.getX(), oc_b.getY(), ctrlB.getX(), ctrlB.getY(), sp.getX(), sp.getY());

            /**
             * Create a general path to return that is made up of each shape
             */
            GeneralPath p_window = new GeneralPath();
            // The pieces are appended in order, outer arc, corner curve, line, center curve, line,
            // corner curve, so the connected path walks once around the window.
            p_window.append(a1, true);
            p_window.append(shape1, true);
            p_window.append(shape2, true);
            p_window.append(shape3, true);
            p_window.append(shape4_b, true);
            p_window.append(shape4_a, true);
            return p_window;
        }

        /**
         * Draws the window outline.
         *
         * @param g2 Graphics.
         * @param plot The plot.
         * @param port Viewport bounds.
         * @param fb Frame bounds.
         */
        public void draw(Graphics2D g2, DialPlot plot, Rectangle2D port, Rectangle2D fb)
        {
            // The outline is built from the first rectangle passed in, and the fb argument is not
            // used.
            Shape window = getWindow(port);
            g2.setStroke(this.getStroke());
            g2.setPaint(this.getForegroundPaint());
            g2.draw(window);
        }

        /**
         * Returns a two dimensional array of signs [4][2] to draw the window.
         *
         * @param arc Arc to check.
         * @return The array of signs
         */
        public int[][] getSignMatrix(Arc2D arc)
        {
            /**
             * Signs for the corners by the end point's position.
             */
            int signs[][] = new int[4][2];
            // Corner signs 0 and 1 depend on which quadrant the arc's end point is in. Boundary
            // cases match the first test that passes, and a point exactly on the center takes the
            // first branch.
            if ( (arc.getEndPoint().getX() >= arc.getCenterX()) &&
                (arc.getEndPoint().getY() <= arc.getCenterY()))
            {
                signs[0] = new int[] {
                    -1, 1};
                signs[1] = new int[] {
                    -1, -1};
            }
            else if ( (arc.getEndPoint().getX() <= arc.getCenterX()) &&
                     (arc.getEndPoint().getY() <= arc.getCenterY()))
            {
                signs[0] = new int[] {
                    1, 1};
                signs[1] = new int[] {
                    -1, 1};
            }
            else if ( (arc.getEndPoint().getX() <= arc.getCenterX()) &&
                     (arc.getEndPoint().getY() >= arc.getCenterY()))
            {
                signs[0] = new int[] {
                    1, -1};
                signs[1] = new int[] {
                    1, 1};
            }
            else if ( (arc.getEndPoint().getX() >= arc.getCenterX()) &&
                     (arc.getEndPoint().getY() >= arc.getCenterY()))
            {
                signs[0] = new int[] {
                    -1, -1};
                signs[1] = new int[] {
                    1, -1};
            }
            /**
             * Signs for the corners by the start point's position.
             */
            if (isNear(arc.getStartPoint().getX(), arc.getCenterX()))
            {
                if (arc.getStartPoint().getY() < arc.getCenterY()) //north
                {
                    signs[2] = new int[] {
                        1, -1};
                    signs[3] = new int[] {
                        1, 1};
                }
                else
                {
                    signs[2] = new int[] {
                        -1, 1};
                    signs[3] = new int[] {
                        -1, -1};
                }
            }
            else if (arc.getStartPoint().getX() > arc.getCenterX()) //east
            {
                if (isNear(arc.getStartPoint().getY(), arc.getCenterY()))
                {
                    signs[2] = new int[] {
                        1, 1};
                    signs[3] = new int[] {
                        -1, 1};
                }
                else if (arc.getStartPoint().getY() < arc.getCenterY()) //north
                {
                    signs[2] = new int[] {
                        1, 1};
                    signs[3] = new int[] {
                        -1, 1};
                }
                else if (arc.getStartPoint().getY() > arc.getCenterY()) //south
                {}
            }
            else if (arc.getStartPoint().getX() < arc.getCenterX()) //west
            {
                if (isNear(arc.getStartPoint().getY(), arc.getCenterY()))
                {
                    //nothing to adjust
                }
                else if (arc.getStartPoint().getY() < arc.getCenterY()) //north
                {
                    signs[2] = new int[] {
                        1, -1};
                    signs[3] = new int[] {
                        1, 1};
                }
                else if (arc.getStartPoint().getY() > arc.getCenterY()) //south
                {}
            }
            return signs;
        }

        /**
         * A convenience method to determine which corner is farther from the midpoint
         *
         * @param p1 The first point.
         * @param p2 The second point.
         * @param a The arc.
         * @param mp The midpoint.
         * @return the corner point that is farther from the midpoint
         */
        protected Point2D getCornerPoint(Point2D p1, Point2D p2, Arc2D a, Point2D mp)
        {
            Point2D pt = mp;
            Point2D.Double cp1 = new Point2D.Double(p1.getX(), p2.getY());
            Point2D.Double cp2 = new Point2D.Double(p2.getX(), p1.getY());
            // Of the two corners of the box spanned by p1 and p2, the one farther from mp is
            // chosen, so the curve bows outward from the window.
            return (pt.distanceSq(cp1) >= pt.distanceSq(cp2)) ? cp1 : cp2;
        }

        /**
         * Tolerance for doing pixel equality
         *
         * @param d1 Double 1.
         * @param d2 Double 2.
         * @return true if a and b are near.
         */
        protected boolean isNear(double d1, double d2)
        {
            // A gap of under one unit, about a pixel, counts as equal, so rounding in the arc end
            // points does not flip a sign.
            if (Math.abs(d1 - d2) < 1)
            {
                return true;
            }
            return false;
        }

        /**
         * Is e equal to this?
         *
         * @param e Another frame.
         * @return true if equal.
         */
        @Override
		public boolean equals(Object e)
        {
            if (this == e)
            {
                return true;
            }

            // The window's start angle and extent are also compared, so two frames with different
            // windows are never equal.
            if (!super.equals(e))
            {
                return false;
            }

            if (!(e instanceof WindowDialFrame) )
            {
                return false;
            }

            WindowDialFrame hr = (WindowDialFrame)e;

            if (extent != hr.extent)
            {
                return false;
            }
            if (startAngle != hr.startAngle)
            {
                return false;
            }

            /**
             * Done and it's a match.
             */
            return true;
        }

        /**
         * To combine a hash code for this frame.
         *
         * @return The hash code.
         */
        @Override
		public int hashCode()
        {
            /**
             * extent, startAngle
             */
            int result = super.hashCode();

            /**
             * Latest extent.
             */
            result = 31 * result + extent;

            /**
             * Latest startAngle
             */
            result = 31 * result + startAngle;
            return result;
        }
    }

    /**
     *  This is how we do a "needle-shaped" needle instead of just a line
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("EQ_DOESNT_OVERRIDE_EQUALS")
	public class NeedlePointer
        extends DialPointer.Pointer
    {
        /**
         * The fill paint of the needle
         */
        private Paint fillPaint;

        /**
         * Nothing much here.
         */
        public NeedlePointer()
        {

        }

        /**
         *
         * @return as described
         */
        public Paint getFillPaint()
        {
            return (fillPaint);
        }

        /**
         *
         * @param fillPaint as described
         */
        public void setFillPaint(Paint fillPaint)
        {
            this.fillPaint = fillPaint;
        }

        /**
         * Draw the needle and the value annotation.
         *
         * @param g2 Graphics.
         * @param plot The plot.
         * @param dialArea Dial bounds.
         * @param frameArea Frame bounds.
         */
        public void draw(Graphics2D g2, DialPlot plot, Rectangle2D dialArea, Rectangle2D frameArea)
        {

            /**
             * The value the pointer points at.
             */
            double anchorAngle = plot.getValue(getDatasetIndex());

            /**
             * Values outside the scale point just inside its ends.
             */
            TickDialScale scale = (TickDialScale)plot.getScaleForDataset(getDatasetIndex());
            // The cast needs the pointer's scale to be a TickDialScale; getMinValue and
            // getMaxValue exist only on that class.
            double ang = scale.valueToAngle(anchorAngle);
            // A value outside the scale is pinned 5 degrees inside the nearer end, so the needle
            // never lies on top of the frame's edge.
            if (anchorAngle > scale.getMaxValue())
                ang = scale.valueToAngle(scale.getMaxValue()) - 5.0;
            else if (anchorAngle < scale.getMinValue())
                ang = scale.valueToAngle(scale.getMinValue()) + 5.0;

            g2.setStroke(new BasicStroke(1f));

            /**
             * Rectangles for the needle's length and the width of its base.
             */
            Rectangle2D rad = radialRectangle(dialArea, this.getRadius(), this.getRadius());
            Rectangle2D wid = radialRectangle(dialArea, this.getWidthRadius(), this.getWidthRadius());

            /**
             * Arc out at the needle's length at the angle.
             */
            Arc2D a1 =
                new Arc2D.Double(
                    rad, ang, 0.0, Arc2D.OPEN);

            /**
             * The width arc holds the edges of the needle's base.
             */
            Arc2D a2 =
                new Arc2D.Double(
                    wid,
                    (ang - 90),
                    180,
                    Arc2D.OPEN);

            /**
             * Grab the edges of the base
             */
            Point2D ap2 = a2.getStartPoint();
            Point2D ap4 = a2.getEndPoint();

            /**
             * The point of the base opposite the angle.
             */
            Arc2D atip =
                new Arc2D.Double(
                    wid,
                    (ang - 180),
                    0.0,
                    Arc2D.OPEN);

            /**
             * Coordinates of the back of the base.
             */
            Point2D ap3 = atip.getStartPoint();

            /**
             * The tip of the needle.
             */
            Point2D ap1 = a1.getEndPoint();
            /**
             * The needle's outline.
             */
            GeneralPath gp = new GeneralPath();
            // The outline goes tip, one base edge, the back point, the other base edge, and back
            // to the tip, which gives a thin diamond.
            gp.moveTo((float)ap1.getX(), (float)ap1.getY());
            gp.lineTo((float)ap2.getX(), (float)ap2.getY());
            gp.lineTo((float)ap3.getX(), (float)ap3.getY());
            gp.lineTo((float)ap4.getX(), (float)ap4.getY());
            gp.closePath();

            /**
             * Fill the needle.
             */
            g2.setPaint(this.getFillPaint());
            g2.fill(gp);

            /**
             * And finally the value annotation.
             */
            valueAnnotation.draw(g2, plot, dialArea, frameArea);

        }

        /**
         * Is e equal to this?
         *
         * @param e Pointer to check.
         * @return as described
         */
        @Override
		public boolean equals(Object e)
        {
            if (this == e)
            {
                return true;
            }

            if (!super.equals(e))
            {
                return false;
            }

            if (!(e instanceof NeedlePointer) )
            {
                return false;
            }

            NeedlePointer r = (NeedlePointer)e;

            // Two pointers whose fill paints are both null are equal here.
            if (fillPaint == null)
            {
                if (r.fillPaint != null)
                {
                    return false;
                }
            }
            else if (! (fillPaint.equals(r.fillPaint) ) )
            {
                return false;
            }

            return true;
        }

        /**
         * The pointer's hash code.
         *
         * @return the pointer's hashcode.
         */
        @Override
		public int hashCode()
        {
            /**
             * Fill paint.
             */
            int result = super.hashCode();
            result = 31 *
                result + (fillPaint == null ? 0 : fillPaint.hashCode());
            return result;
        }
    }


    /**
     * A StandardDialScale which keeps its minimum and maximum values and
     * draws its own ticks and tick labels.
     */
    public class TickDialScale
        extends StandardDialScale
    {
        /**
         * Min value.
         */
        private double minValue;

        /**
         * Max value.
         */
        private double maxValue;

        /**
         * we pass in the minimum and maximum values of the data range
         * and specify the location and extent of the scale on the dial
         *
         * @param minValue Minimum possible value to set.
         * @param maxValue Maximum possible value to set.
         * @param value Current value (not used).
         * @param startAngle Angle to start from.
         * @param extent Angle to rotate scale.
         * @param majorTickIncrement spacing between major values on the scale
         * @param minorTickCount Number of minor ticks between two major ticks.
         */
        public TickDialScale(double minValue,
                             double maxValue,
                             double value,
                             double startAngle,
                             double extent,
                             double majorTickIncrement,
                             int minorTickCount)
        {
            super(minValue,
                  maxValue,
                  startAngle,
                  extent,
                  majorTickIncrement,
                  minorTickCount);

            // The range is kept here so that NeedlePointer can clamp values to the scale.
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        /**
         * What is the minimum possible value to set.
         *
         * @return minimum possible value to set.
         */
        public double getMinValue()
        {
            return (minValue);
        }

        /**
         * What is the maximum possible value to set.
         *
         * @return maximum possible value to set.
         */
        public double getMaxValue()
        {
            return (maxValue);
        }


        /**
         * Draws the scale arc, the ticks and the tick labels.
         *
         * @param g2 Graphics.
         * @param plot The plot.
         * @param plotArea Plot bounds.
         * @param eraDataArea Data bounds.
         */
        @Override
        public void draw(Graphics2D g2, DialPlot plot, Rectangle2D plotArea, Rectangle2D eraDataArea)
        {
            /**
             * Tick length
             */
            double majorTickLength = this.getMajorTickLength();

            /**
             * Number of ticks
             */
            int minorTickCount = this.getMinorTickCount();

            /**
             * How far from the scale the labels go
             */
            double offset = this.getTickLabelOffset();

            /**
             * Stroke for the minor ticks
             */
            BasicStroke stroke = new BasicStroke(1f);

            /**
             * Value between two major ticks
             */
            double extent = this.getMajorTickIncrement();

            /**
             * Positions the tick at the beginning of the dial scale
             */
            double startAngle = this.getStartAngle();

            /**
             * The rectangle at the tick radius
             */
            Rectangle2D dial = radialRectangle(plotArea, this.getTickRadius(), this.getTickRadius());

            /**
             * The rectangle at the outer end of the major ticks
             */
            Rectangle2D re = radialRectangle(plotArea, this.getTickRadius() + majorTickLength, this.getTickRadius() + this.getMajorTickLength());

            Rectangle2D starts = dial;
            if ( (minorTickCount > 0) && (this.getMinorTickLength() > 0.0))
            {
                // Minor ticks reach outward from the tick radius by the minor tick length.
                starts = radialRectangle(plotArea, this.getTickRadius() + this.getMinorTickLength(), this.getTickRadius() + this.getMinorTickLength());
            }

            g2.setPaint(this.getMajorTickPaint());

            /**
             * Draw the scale arc
             */
            g2.draw(new Arc2D.Double(dial, this.getStartAngle(), this.getExtent(), Arc2D.OPEN));

            /**
             * The rectangle for laying out the labels by applying the 'offset'
             */
            Rectangle2D rl = radialRectangle(plotArea, this.getTickRadius() - offset, this.getTickRadius() - offset);

            /**
             * The first label is drawn only if the first tick label is visible
             */
            boolean skipFirst = true;
            Arc2D a1 = new Arc2D.Double();
            Line2D l1 = new Line2D.Double();

            /**
             * Loop around the parts of the dial.
             */
            for (double i = minValue; i <= maxValue; i += extent)
            {
                /**
                 * first get the tickmark on dial scale
                 */
                a1.setArc(dial, startAngle, (this.valueToAngle(i) - startAngle), Arc2D.OPEN);

                /**
                 * get the coordinates at our offset theta
                 */
                Point2D ep1 = a1.getEndPoint();

                /**
                 * Get the outer end of the major tick
                 */
                a1.setArc(re, startAngle, (this.valueToAngle(i) - startAngle), Arc2D.OPEN);
                Point2D ep2 = a1.getEndPoint();

                /**
                 * Draw the major tick
                 */
                g2.setPaint(this.getMajorTickPaint());
                g2.setStroke(this.getMajorTickStroke());

                l1.setLine(ep1, ep2);
                g2.draw(l1);

                /**
                 * Draw the tick label
                 */
                a1.setArc(rl, startAngle, (this.valueToAngle(i) - startAngle), Arc2D.OPEN);
                ep2 = a1.getEndPoint();
                if (this.getTickLabelsVisible())
                {
                    if ( (skipFirst == false) || (this.getFirstTickLabelVisible()))
                    {
                        g2.setFont(this.getTickLabelFont());
                        TextUtilities.drawAlignedString(this.getTickLabelFormatter().format(i), g2,
                            (float)ep2.getX(), (float)ep2.getY(), TextAnchor.CENTER);
                    }
                }
                // Only the first pass through the loop can have its label suppressed, and only
                // when the first tick label is set to hidden.
                skipFirst = false;

                /**
                 * Draw the minor ticks up to the next major tick
                 */
                if ( (minorTickCount > 0) && (this.getMinorTickLength() > 0.0))
                {

                    // Example: a major step of 20 with 4 minor ticks gives a minor step of 20 / 5
                    // = 4, so minor ticks fall at i+4, i+8, i+12 and i+16.
                    double minorTickIncrement = extent / (minorTickCount + 1);

                    for (int j = 0; j < minorTickCount; j++)
                    {

                        double minorValue = i + (j + 1) * minorTickIncrement;

                        // Minor ticks stop at maxValue, so nothing is drawn past the last major
                        // tick.
                        if (minorValue >= maxValue)
                        {
                            break;
                        }
                        double ma = this.valueToAngle(minorValue);
                        a1.setArc(dial, startAngle, (ma - startAngle), Arc2D.OPEN);
                        /**
                         * Here we pick up the coordinates for that specific tick mark
                         */
                        ep1 = a1.getEndPoint();

                        /**
                         * Get the outer end of the minor tick
                         */
                        a1.setArc(starts, startAngle, (ma - startAngle), Arc2D.OPEN);
                        ep2 = a1.getEndPoint();

                        /**
                         * Draw the minor tick
                         */
                        g2.setStroke(stroke);
                        g2.setPaint(this.getMinorTickPaint());

                        l1.setLine(ep1, ep2);
                        g2.draw(l1);
                    }
                }
            }

        }

        /**
         * Is this e equal to this?
         *
         * @param e Other scale.
         * @return as described
         */
        @Override
		public boolean equals(Object e)
        {
            if (this == e)
            {
                return true;
            }
            if (!super.equals(e))
            {
                return false;
            }
            if (!(e instanceof TickDialScale) )
            {
                return false;
            }
            TickDialScale ds = (TickDialScale)e;
            if (Double.doubleToLongBits(this.minValue)
                     != Double.doubleToLongBits(ds.minValue))
            {
                return false;
            }
            if (Double.doubleToLongBits(this.maxValue)
                    != Double.doubleToLongBits(ds.maxValue))
            {
                return false;
            }

            /**
             * They all match.
             */
            return true;
        }

        /**
         * Hash code from the min and max values.
         *
         * @return as described
         */
        @Override
		public int hashCode()
        {
            int result = super.hashCode();
            long temp;
            temp = Double.doubleToLongBits(this.minValue);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(this.maxValue);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

    }

    /**
     * This layer draws a range on the dial as a band between
     * an outer and an inner arc.
     */
    public class ArcRangeLayer
        extends AbstractDialLayer
    {
        /**
         * This is the beginning of the arc.
         */
        private double startValue;

        /**
         * This is the end of the arc.
         */
        private double endValue;

        /**
         * This is the fill color
         */
        private Paint fillColor;

        /**
         * Color Mode (different gradient)
         */
        private int colorMode;

        /**
         * Here's our chance.
         *
         * @param startValue What value to start the arc at.
         * @param endValue       What value to end the arc at.
         * @param fillColor    Paint to fill the arc with.         */
        public ArcRangeLayer(double startValue, double endValue, Paint fillColor)
        {
            // The default color mode is 2.
            this(startValue,endValue,fillColor, 2);
        }

        /**
         * Here's our chance.
         *
         * @param startValue What value to start the arc at.
         * @param endValue       What value to end the arc at.
         * @param fillColor    Paint to fill the arc with.
         * @param colorMode the fill style for the range.
         */
        public ArcRangeLayer(double startValue, double endValue, Paint fillColor, int colorMode)
        {
            /**
             * Keep.
             */
            this.startValue = startValue;
            this.endValue = endValue;
            this.fillColor = fillColor;
            this.colorMode = colorMode;
        }

        /**
         * This layer must be clipped to the window.
         *
         * @return as described
         */
        @Override
        public boolean isClippedToWindow()
        {
            // Range bands are clipped to the frame's window, so they never draw outside the dial's
            // outline.
            return (true);
        }

        /**
         * Draw an arc with inner and outer radius
         *
         * @param g2                java.awt Graphics object
         * @param plot              the base DialPlot object
         * @param frame             the bounding frame
         * @param view              the view area
         */
        public void draw(Graphics2D g2, DialPlot plot, Rectangle2D frame, Rectangle2D view)
        {
            /**
             * The path of the band.
             */
            GeneralPath gp = new GeneralPath();
            gp.setWindingRule(GeneralPath.WIND_NON_ZERO);

            /**
             * The band lies just inside the dial frame.
             */
            StandardDialFrame dialFrame = (StandardDialFrame)plot.getDialFrame();

            /**
             * Our outer and inner bounds.
             */
            Rectangle2D rOuter = radialRectangle(frame, dialFrame.getRadius() - 0.05, dialFrame.getRadius() - 0.05);

            // The band is 0.05 of radius thick and lies between 0.05 and 0.1 inside the frame's
            // radius.
            Rectangle2D rInner = radialRectangle(frame, dialFrame.getRadius() - 0.1, dialFrame.getRadius() - 0.1);

            /**
             * Start and end plot values should not go beyond edge of scale
             */
            if ((startValue < endValue) && (startValue < valueRange.getLowerBound()))
            {
                startValue = valueRange.getLowerBound();
            }
            else if ((startValue > endValue) && (endValue < valueRange.getLowerBound()))
            {
                endValue = valueRange.getLowerBound();
            }

            // Clamps the band's end to the scale maximum when the range runs upward, or its start
            // when it runs downward, so a band never draws past the top of the scale.
            if ((startValue < endValue) && (endValue > valueRange.getUpperBound()))
            {
                endValue = valueRange.getUpperBound();
            }
            else if ((startValue > endValue) && (startValue > valueRange.getUpperBound()))
            {
                startValue = valueRange.getUpperBound();
            }

            /**
             * The angles of the range on the scale.
             */
            double start = plot.getScaleForDataset(0).valueToAngle(this.startValue);
            double end = plot.getScaleForDataset(0).valueToAngle(this.endValue);

            /**
             * The extent of the band.
             */
            double ext = end - start;

            Arc2D.Double a1 = new Arc2D.Double(rOuter, start, ext, Arc2D.OPEN);
            // The inner arc runs backwards from end to start, so the two arcs together outline one
            // closed band between the outer and inner radii.
            Arc2D.Double a2 = new Arc2D.Double(rInner, end, -ext, Arc2D.OPEN);
            GradientPaint gp2 = null;

            /**
             * Fade from a lighter color at one end of the band.
             */
            if (this.colorMode == 2)
                gp2 = new GradientPaint(
                     a1.getStartPoint(), lightenColor((Color)fillColor, 85),
                     a1.getEndPoint(), (Color)this.fillColor);
            else if (this.colorMode == 3)
                gp2 = new GradientPaint(
                     a1.getEndPoint(), lightenColor((Color)fillColor, 85),
                     a1.getStartPoint(), (Color)this.fillColor);

            /**
             * The outer arc.
             */
            gp.append(a1, true);

            /**
             * Back along the inner arc.
             */
            gp.append(a2, true);

            /**
             * Close the path.
             */
            gp.closePath();

            /**
             * Our gradient paint or our simple one?
             */
        if (gp2 == null)
        	g2.setPaint(this.fillColor);
        else
        	g2.setPaint(gp2);

            /**
             * Fill and forget.
             */
            g2.fill(gp);


        }

        /**
         * Is the object passed equal to this?
         *
         * @param obj the object to compare.
         * @return true if they are equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            // Only the superclass fields are compared, so two bands that differ only in values or
            // color still compare equal. hashCode uses more fields than this.
            if (!super.equals(obj))
                return (false);
            return (true);
        }

        /**
         * Combine the hashcode of the superclass with the end value,
         * the fill color and the start value.
         *
         * @return Our hash code.
         */
        @Override
        public int hashCode()
        {
            int hash = super.hashCode();

            long temp = Double.doubleToLongBits(this.endValue);
            hash = 31 * hash + (int) (temp ^ (temp >>> 32));
            hash = 31 * hash + (this.fillColor == null ? 0 : this.fillColor.hashCode());
            temp = Double.doubleToLongBits(this.startValue);
            hash = 31 * hash + (int) (temp ^ (temp >>> 32));
            return (hash);
        }

    }
}
