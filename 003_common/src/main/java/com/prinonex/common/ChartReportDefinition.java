/*
 * Holds the display settings of a chart report and turns them into one delimited string and back.
 * The settings cover label visibility, axis labels and bounds, legend position, plot style, row
 * limits, Gantt colors and mappings, and dial options, each kept in a mutable field with a getter
 * and setter. encode writes each setting as a numeric key and a value joined by "^^", joins the
 * pairs with "~#", and puts ENCODE_KEY in front. decode checks that prefix, splits the rest with
 * the same separators and sends each key through a switch to its setter. Settings that decode does
 * not find keep the defaults from the field initializers, several of which come from
 * SMDResourceBundle when the class loads.
 */
package com.prinonex.common;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An instance starts from the field defaults below and is then filled by setters or by decode;
 * clone gives a shallow copy.
 */
public class ChartReportDefinition implements Serializable, Cloneable{

	/**
	 * Kept fixed so that serialized instances can still be read while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = -4814237859199296282L;

	/**
	 * Marks a string as an encoded chart definition. encode writes it first, and decode returns
	 * without changing anything when the input does not start with it.
	 */
	private static final String ENCODE_KEY = ":REPORT_DEFINITION:CHART";
	
	
	private boolean showValueLabels;
	
	private boolean showNameLabels;
	
	private boolean showPercentLabels;
	
	private boolean showScrollPane;
	
	/**
	 * Starts as DATA_TYPE_DEFAULT (0). adjustDataTypeDefault replaces 0 with a concrete type
	 * chosen from the chart type.
	 */
	private int dataType = DATA_TYPE_DEFAULT;
	
	private String domainAxisLabel;
	
	private String rangeAxisLabel;
	
	private String secondaryRangeAxisLabel;
	
	private String containedCriticalLabel;
	
	/**
	 * lowerBound and upperBound are held as text, and this class passes them through encode and
	 * decode without parsing them as numbers.
	 */
	private String lowerBound;
	
	private String upperBound;
	
	private boolean hideDomainAxisLabels;
	
	private boolean hideRangeAxisLabels;
	
	private boolean hideSecondaryRangeAxisLabel;
	
	/**
	 * The value -1 is left out by encode, so decoding that string keeps -1 here.
	 */
	private int verticalLabelThresold = -1;
	
	/**
	 * A percentage, as in the setter's examples 50 or 125; it defaults to 100 and is always
	 * encoded.
	 */
	private int chartDisplayScale = 100;
	
	/**
	 * Holds one of HIDE, TOP, BOTTOM, LEFT or RIGHT, but the setter does not check the range, so
	 * any int is stored and encoded.
	 */
	private int legendPosition = BOTTOM;
	
	private int maximumRows = 0;
	
	/**
	 * Defaults to -1, and unlike verticalLabelThresold it is written by encode even at -1.
	 */
	private int topN = -1;
	
	private boolean topNAscending;
	
	/**
	 * Defaults to the text "LINE"; this class never checks it against a fixed set of names.
	 */
	private String plotType = "LINE";
	
	private int plotSize = 5;
	
	private int plotLineSize = 1;
	
	private boolean wrapLabels = true;
	
	private boolean autoAdjustRangeAxis;
	
	private boolean showSeriesFilter;
	
	/**
	 * Handled like verticalLabelThresold: encode writes no token while it is -1.
	 */
	private int maxLabelLength = -1;
	
	/**
	 * Holds one of GANTT_SINGLE_SERIES, GANTT_MULTI_SERIES or GANTT_SINGLE_SERIES_CONTAINED, and
	 * stores any int without a check.
	 */
	private int ganttDataType = GANTT_SINGLE_SERIES;
	
	/**
	 * Each String-to-String map here is written by Utils.encodeMap with "^~" and "^:" and read by
	 * Utils.decodeMap with the same pair, so the separators must change on both sides together.
	 */
	private Map<String, String> seriesColorMapping;
	
	private Map<String, String> ganttDataMapping;
	
	private Map<String, String> statusColorMapping;
	
	/**
	 * Copies the static DEFAULT_ colors, which are resolved once during class initialization,
	 * before any instance runs its field initializers.
	 */
	private Color ganttChartCompleteColor = DEFAULT_GANTT_CHART_COMPLETE_COLOR;
	
	private Color ganttChartIncompleteColor = DEFAULT_GANTT_CHART_INCOMPLETE_COLOR;
	
	private String ganttDateFormat;
	
	private Color dialBackground = DEFAULT_DIAL_BACKGROUND;
	
	private Color dialColor = DEFAULT_DIAL_COLOR;
	
	private Color dialPointerColor = DEFAULT_DIAL_POINTER_COLOR;
	
	private Color dialPointerCapColor = DEFAULT_DIAL_POINTER_CAP_COLOR;
	
	private int dialStartAngle = 180;
	
	/**
	 * Starts at -180 and is stored and encoded exactly as given.
	 */
	private int dialSize = 180 * -1;
	
	/**
	 * Each inner list is one range. encode flattens the lists with Utils.encodeList using "," and
	 * ";", and decode rebuilds them with Utils.decodeList using the same pair.
	 */
	private List<List<String>> dialRanges;
	
	private Map<String, String> dialColumnMapping;
	
	/**
	 * This field and wrapLabels are the only boolean settings that default to true.
	 */
	private boolean convertNullToZero = true;
	
	/**
	 * Legend position codes 1 to 5, stored in legendPosition.
	 */
	public static final int HIDE = 1;
	
	public static final int TOP = 2;
	
	public static final int BOTTOM = 3;
	
	public static final int LEFT = 4;
	
	public static final int RIGHT = 5;
	
	/**
	 * Data type codes 0 to 4. Only 0, the default, is replaced by adjustDataTypeDefault.
	 */
	public static final int DATA_TYPE_DEFAULT = 0;
	
	public static final int DATA_TYPE_CATEGORY = 1;
	
	public static final int DATA_TYPE_SERIES = 2;
	
	public static final int DATA_TYPE_GROUP_SERIES = 3;
	
	public static final int DATA_TYPE_GROUP_CATEGORY = 4;
	

	/**
	 * Gantt data type codes 1 to 3, stored in ganttDataType.
	 */
	public static final int GANTT_SINGLE_SERIES = 1;
	
	public static final int GANTT_MULTI_SERIES = 2;
	
	public static final int GANTT_SINGLE_SERIES_CONTAINED = 3;
	
	public static final int DIAL_GRADIENT_NONE = 1;
	
	public static final int DIAL_GRADIENT_CLOCKWISE = 2;
	
	public static final int DIAL_GRADIENT_ANTI_CLOCKISE = 3;
	
	public static final String GANTT_SERIES = "Series";
	
	public static final String GANTT_TASK = "Task";
	
	public static final String GANTT_PERCENT_COMPLETE = "Percent Complete";
	
	public static final String GANTT_STATUS = "Status";
	
	public static final String GANTT_START = "Start Date";
	
	public static final String GANTT_END = "End Date";
	
	public static final String GANTT_START_ACTUAL = "Actual Start Date";
	
	public static final String GANTT_END_ACTUAL = "Actual End Date";
	
	public static final String DIAL_RANGE_START = "Range Start";
	
	public static final String DIAL_RANGE_END = "Range End";
	
	public static final String DIAL_VALUE = "Value";


	/**
	 * Resolved once from SMDResourceBundle during class initialization and shared by every
	 * instance.
	 */
	public static final String GANTT_SINGLE_SERIES_NAME = SMDResourceBundle.getInstance().getString("GanttChart.Scheduled");
	
	public static final Color DEFAULT_GANTT_CHART_COMPLETE_COLOR = SMDResourceBundle.getInstance().getColor("GanttChartCompleteColor");
	
	public static final Color DEFAULT_GANTT_CHART_INCOMPLETE_COLOR = SMDResourceBundle.getInstance().getColor("GanttChartIncompleteColor");
	
	
	/**
	 * Default dial background color.
	 */
	public static final Color DEFAULT_DIAL_BACKGROUND = SMDResourceBundle.getInstance().getColor("DialBackground");
	
	public static final Color DEFAULT_DIAL_COLOR = SMDResourceBundle.getInstance().getColor("DialColor");
	
	public static final Color DEFAULT_DIAL_POINTER_COLOR = SMDResourceBundle.getInstance().getColor("DialPointerColor");
	
	public static final Color DEFAULT_DIAL_POINTER_CAP_COLOR = SMDResourceBundle.getInstance().getColor("DialPointerCapColor");
	
	public static final int DIAL_TYPE_CIRCLE = 1;
	
	public static final int DIAL_TYPE_CHORD = 2;
	
	public static final int DIAL_TYPE_PIE = 3;
	
	//property keys
	
	private static final int SERIES_CHART              = 11;
	
	/**
	 * Key numbers are stored inside encoded strings, so each must stay unique and unchanged.
	 * Renumbering or reusing a key would send saved values to the wrong setter. SERIES_CHART and
	 * GROUP_SERIES_CHART are read by decode but never written by encode.
	 */
	private static final int GROUP_SERIES_CHART        = 12;
	
	private static final int SHOW_NAME_LABELS	       = 13;      
	
	private static final int SHOW_VALUE_LABELS         = 14;  
	
	private static final int SHOW_PERCENT_LABELS       = 15;         

	private static final int SHOW_SCROLLPANE           = 16;              

	private static final int DOMAIN_AXIS_LABEL         = 17;              

	private static final int RANGE_AXIS_LABEL          = 18;              

	private static final int RANGE2_AXIS_LABEL         = 19;         

	private static final int VERTICAL_LABEL_THRESOLD   = 20;             

	private static final int CHART_DISPLAY_SCALE       = 21;             

	private static final int HIDE_DOMAIN_AXIS_LABEL    = 22;             
	
	private static final int HIDE_RANGE_AXIS_LABEL     = 23;             
	
	private static final int HIDE_RANGE2_AXIS_LABEL    = 24;             
	
	private static final int DIAL_BACKGROUND           = 25;             

	/**
	 * DATA_TYPE carries the numeric data type directly, while the two keys above only carry a true
	 * or false flag.
	 */
	private static final int DATA_TYPE                 = 29;             

	private static final int CONTAINED_CRITICAL_LABEL  = 30;             
	
	private static final int LEGEND_POSITION           = 31;
	
	private static final int LOWER_BOUND               = 32;
	
	private static final int MAXIMUM_ROWS              = 33;
	
	private static final int TOP_N_VALUES              = 34;
	
	private static final int TOP_N_ASC                 = 35;
	
	private static final int PLOT_TYPE                 = 36;
	
	private static final int PLOT_SIZE                 = 37;	
	
	private static final int WRAP_AXIS_LABELS          = 38;
	
	private static final int MAX_LABEL_LENGTH          = 39;
	
	private static final int GANTT_DATA_TYPE           = 40;
	
	private static final int GANTT_DATA_MAPPING        = 41;
	
	private static final int GANTT_COMPLETE_COLOR      = 42;
	
	private static final int GANTT_INCOMPLETE_COLOR    = 43;
	
	private static final int GANTT_DATE_FORMAT         = 44;
	
	private static final int GANTT_STATUS_COLOR_MAPPING = 45;
	
	private static final int PLOT_LINE_SIZE            = 46;
	
	private static final int DIAL_COLOR                = 47;
	
	private static final int DIAL_POINTER_COLOR        = 48;
	
	private static final int DIAL_POINTER_CAP_COLOR    = 49;
	
	private static final int DIAL_START_ANGLE          = 50;
	
	private static final int DIAL_SIZE                 = 51;
	
	private static final int DIAL_RANGES               = 52;
	
	private static final int DIAL_COLUMN_MAPPING       = 53;
	
	private static final int CONVERT_NULL_ZERO         = 54;
	
	private static final int CATEGORY_SERIES_COLOR_MAPPING = 55;
	
	private static final int SHOW_SERIES_FILTER			= 56;
	
	private static final int AUTO_ADJUST_RANGE_AXIS		= 57;
	
	private static final int UPPER_BOUND				= 58;

	/**
	 * Display value (y) labels as a default
	 */
	public boolean isShowValueLabels() {
		return showValueLabels;
	}

	/**
	 * set the showValueLabels
	 */
	public void setShowValueLabels(boolean showValueLabels) {
		this.showValueLabels = showValueLabels;
	}

	/**
	 * Display name (x) labels as a default
	 */
	public boolean isShowNameLabels() {
		return showNameLabels;
	}

	/**
	 * set showNameLabels
	 */
	public void setShowNameLabels(boolean showNameLabels) {
		this.showNameLabels = showNameLabels;
	}

	/**
	 * Display percentage labels as a defaule
	 */
	public boolean isShowPercentLabels() {
		return showPercentLabels;
	}

	/**
	 * set the ShowPercentLabels
	 */
	public void setShowPercentLabels(boolean showPercentLabels) {
		this.showPercentLabels = showPercentLabels;
	}

	/**
	 * Display report in a scrollable interface
	 */
	public boolean isShowScrollPane() {
		return showScrollPane;
	}

	/**
	 * Set the showscrollpanel
	 * @param showScrollPane set the scrollpane
	 */
	public void setShowScrollPane(boolean showScrollPane) {
		this.showScrollPane = showScrollPane;
	}

	/**
	 * Return the Domain AxisLabel
	 */
	public String getDomainAxisLabel() {
		return domainAxisLabel;
	}

	/**
	 * Sets the domainAxisLabel
	 */
	public void setDomainAxisLabel(String domainAxisLabel) {
		this.domainAxisLabel = domainAxisLabel;
	}

	/**
	 * Gets the Range Axis Label
	 */
	public String getRangeAxisLabel() {
		return rangeAxisLabel;
	}

	/**
	 * Sets the RangeAxisLabel
	 */
	public void setRangeAxisLabel(String rangeAxisLabel) {
		this.rangeAxisLabel = rangeAxisLabel;
	}

	/**
	 * Gets the 2nd Range Axis Label Secondary
	 */
	public String getSecondaryRangeAxisLabel() {
		return secondaryRangeAxisLabel;
	}

	/**
	 * Sets the 2nd RangeAxis Label
	 */
	public void setSecondaryRangeAxisLabel(String secondaryRangeAxisLabel) {
		this.secondaryRangeAxisLabel = secondaryRangeAxisLabel;
	}

	/**
	 * Gets the vertical alighnment thresold
	 */
	public int getVerticalLabelThreshold() {
		return verticalLabelThresold;
	}

	/**
	 * Set the vertical alignment value
	 */
	public void setVerticalLabelThreshold(int verticalLabelThresold) {
		this.verticalLabelThresold = verticalLabelThresold;
	}

	/**
	 * Gets the display scale of the chart
	 */
	public int getChartDisplayScale() {
		return chartDisplayScale;
	}

	/**
	 * Set the ChartDisplay Scale (in %) of the chart
	 * @param chartDisplayScale representing the scale
	 *  in percentage
	 *       eg: 50, 100, 125 etc.
	 */
	public void setChartDisplayScale(int chartDisplayScale) {
		// There is no range check, so zero or a negative scale is stored and encoded as given.
		this.chartDisplayScale = chartDisplayScale;
	}

	/**
	 * Return the hidded domain axis label
	 */
	public boolean isHideDomainAxisLabel() {
		return hideDomainAxisLabels;
	}

	/**
	 * set the hidden domain axis label
	 */
	public void setHideDomainAxisLabel(boolean hideDomainAxisLabels) {
		this.hideDomainAxisLabels = hideDomainAxisLabels;
	}

	/**
	 * return the hidden range axis lable
	 */
	public boolean isHideRangeAxisLabel() {
		return hideRangeAxisLabels;
	}

	/**
	 * set the hidden range axis lable
	 */
	public void setHideRangeAxisLabel(boolean hideRangeAxisLabels) {
		this.hideRangeAxisLabels = hideRangeAxisLabels;
	}

	/**
	 * return the Hidded Secondary Range Axis Label
	 */
	public boolean isHideSecondaryRangeAxisLabel() {
		return hideSecondaryRangeAxisLabel;
	}

	/**
	 * Set the Hidded Secondary Range Axis Label
	 */
	public void setHideSecondaryRangeAxisLabel(
			boolean hideSecondaryRangeAxisLabel) {
		this.hideSecondaryRangeAxisLabel = hideSecondaryRangeAxisLabel;
	}

	
	/**
	 * Gets the dialBackground
	 */
	public Color getDialBackground() {
		return dialBackground;
	}

	/**
	 * Sets the dial background
	 */
	public void setDialBackground(Color dialBackground) {
		this.dialBackground = dialBackground;
	}


	/**
	 * @return the dataType
	 */
	public int getDataType() {
		return dataType;
	}
	
	/**
	 * Stores any int; decode calls this both for DATA_TYPE and for the two flag keys.
	 */
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * Adjust the default data type depending upon the chart type.
	 * The Multiple Pie chart will have group series as the default data type
	 */
	public void adjustDataTypeDefault(int chartType) {
		// Acts only while dataType is still 0, so a type already set by a setter or by decode is
		// kept. Example: with dataType 0 and a chart type that SMDUtils.isMultiplePieChart
		// accepts, dataType becomes 3 (DATA_TYPE_GROUP_SERIES); any other chart type gives 1
		// (DATA_TYPE_CATEGORY).
		if (this.dataType == DATA_TYPE_DEFAULT) {
			if (SMDUtils.isMultiplePieChart(chartType)) {
				this.dataType = DATA_TYPE_GROUP_SERIES;
			} else {
				this.dataType = DATA_TYPE_CATEGORY;
			}
		}
	}

	/**
	 * Returns the label for a Critical series
	 */
	public String getContainedCriticalLabel() {
		return containedCriticalLabel;
	}

	/**
	 * Set the contained Critical Label
	 */
	public void setContainedCriticalLabel(String containedCriticalLabel) {
		this.containedCriticalLabel = containedCriticalLabel;
	}

	/**
	 * Sets the Position of the Legend in the chart
	 */
	public void setLegendPosition(int legendPosition) {
		this.legendPosition = legendPosition;
	}

	/**
	 * Gets the Position of the Legend used in the chart
	 */
	public int getLegendPosition() {
		return legendPosition;
	}

	
	/**
	 * Gets the lower bound
	 */
	public String getLowerBound() {
		return lowerBound;
	}

	/**
	 * Sets the lower bound
	 */
	public void setLowerBound(String lowerBound) {
		this.lowerBound = lowerBound;
	}

	/**
	 * Gets the Upper bound
	 */
	public String getUpperBound() {
		return upperBound;
	}

	/**
	 * Sets the upper bound
	 */
	public void setUpperBound(String upperBound) {
		this.upperBound = upperBound;
	}

	/**
	 * Sets the maximum number of rows
	 */
	public void setMaximumRows(int maximumRows) {
		this.maximumRows = maximumRows;
	}
	
	/**
	 * Gets the maximum number of rows
	 */
	public int getMaximumRows() {
		return maximumRows;
	}
	
	/**
	 * @return topN TopN value query parameter
	 */
	public int getTopN() {
		return topN;
	}

	/**
	 * @param topN TopN value - query parameter
	 */
	public void setTopN(int topN) {
		this.topN = topN;
	}
	
	/**
	 * @return topNAscending flag for top N query
	 */
	public boolean isTopNAscending() {
		return topNAscending;
	}
	/**
	 * @param topNAscending topN flag - to select smallest values instead of largest
	 */
	public void setTopNAscending(boolean topNAscending) {
		this.topNAscending = topNAscending;
	}

	/**
	 * Gets the Property of Plot Type
	 */
	public String getPlotType() {
		return plotType;
	}

	/**
	 * Sets the plot type
	 */
	public void setPlotType(String plotType) {
		this.plotType = plotType;
	}

	/**
	 * Gets the Size of the plot
	 */
	public int getPlotSize() {
		return plotSize;
	}

	/**
	 * Sets the Size of the plot
	 */
	public void setPlotSize(int plotSize) {
		this.plotSize = plotSize;
	}

	
	/**
	 * Gets the plot line size
	 */
	public int getPlotLineSize() {
		return plotLineSize;
	}

	/**
	 * Sets the line size for a plot
	 */
	public void setPlotLineSize(int plotLineSize) {
		this.plotLineSize = plotLineSize;
	}

	/**
	 * Gets wrap labels property
	 */
	public boolean isWrapLabels() {
		return wrapLabels;
	}

	/**
	 * Sets the wrap label
	 */
	public void setWrapLabels(boolean wrapLabels) {
		this.wrapLabels = wrapLabels;
	}
	
	/**
	 * Auto adjust range axis.
	 */
	public boolean isAutoAdjustRangeAxis() {
		return autoAdjustRangeAxis;
	}
	
	/**
	 * Set auto adjust range axis.
	 */
	public void setAutoAdjustRangeAxis(boolean autoAdjustRangeAxis) {
		this.autoAdjustRangeAxis = autoAdjustRangeAxis;
	}

		
	/**
	 * Gets the showSeriesFilter
	 */
	public boolean isShowSeriesFilter() {
		return showSeriesFilter;
	}

	/**
	 * Sets the show series filter
	 */
	public void setShowSeriesFilter(boolean showSeriesFilter) {
		this.showSeriesFilter = showSeriesFilter;
	}

	/**
	 * Gets the maximum label length
	 */
	public int getMaxLabelLength() {
		return maxLabelLength;
	}

	/**
	 * Sets the maximum label length
	 */
	public void setMaxLabelLength(int maxLabelLength) {
		this.maxLabelLength = maxLabelLength;
	}

	/**
	 * Gets the gantt data types
	 */
	public int getGanttDataType() {
		return ganttDataType;
	}

	/**
	 * Sets the gantt data type
	 */
	public void setGanttDataType(int ganttDataType) {
		this.ganttDataType = ganttDataType;
	}

	/**
	 * @return the ganttDataMapping
	 */
	public Map<String, String> getGanttDataMapping() {
		// Returns the stored map itself, so a caller that changes it also changes this definition
		// and the next encode result.
		return ganttDataMapping;
	}

	/**
	 * @param ganttDataMapping the ganttDataMapping to set
	 */
	public void setGanttDataMapping(Map<String, String> ganttDataMapping) {
		// Stores the caller's map reference without copying it, and null is accepted.
		this.ganttDataMapping = ganttDataMapping;
	}

	/**
	 * @return the statusColorMapping
	 */
	public Map<String, String> getStatusColorMapping() {
		return statusColorMapping;
	}

	/**
	 * @param statusColorMapping the statusColorMapping to set
	 */
	public void setStatusColorMapping(Map<String, String> statusColorMapping) {
		this.statusColorMapping = statusColorMapping;
	}

	/**
	 * Gets the ganttChartIncompleteColor
	 */
	public Color getGanttChartIncompleteColor() {
		return ganttChartIncompleteColor;
	}

	/**
	 * Sets the ganttChartIncompleteColor
	 */
	public void setGanttChartIncompleteColor(Color ganttChartIncompleteColor) {
		this.ganttChartIncompleteColor = ganttChartIncompleteColor;
	}

	/**
	 * Gets the ganttChartCompleteColor
	 */
	public Color getGanttChartCompleteColor() {
		return ganttChartCompleteColor;
	}

	/**
	 * Sets the ganttChartCompleteColor
	 */
	public void setGanttChartCompleteColor(Color ganttChartCompleteColor) {
		this.ganttChartCompleteColor = ganttChartCompleteColor;
	}
	
	

	/**
	 * @return the ganttDateFormat
	 */
	public String getGanttDateFormat() {
		return ganttDateFormat;
	}

	/**
	 * @param ganttDateFormat the ganttDateFormat to set
	 */
	public void setGanttDateFormat(String ganttDateFormat) {
		this.ganttDateFormat = ganttDateFormat;
	}

	/**
	 * @return the dialPointerColor
	 */
	public Color getDialPointerColor() {
		return dialPointerColor;
	}

	/**
	 * @param dialPointerColor the dialPointerColor to set
	 */
	public void setDialPointerColor(Color dialPointerColor) {
		this.dialPointerColor = dialPointerColor;
	}

	/**
	 * @return the dialPointerCapColor
	 */
	public Color getDialPointerCapColor() {
		return dialPointerCapColor;
	}

	/**
	 * @param dialPointerCapColor the dialPointerCapColor to set
	 */
	public void setDialPointerCapColor(Color dialPointerCapColor) {
		this.dialPointerCapColor = dialPointerCapColor;
	}

	/**
	 * @return the dialColor
	 */
	public Color getDialColor() {
		return dialColor;
	}

	/**
	 * @param dialColor the dialColor to set
	 */
	public void setDialColor(Color dialColor) {
		this.dialColor = dialColor;
	}

	/**
	 * @return the dialSize
	 */
	public int getDialSize() {
		return dialSize;
	}

	/**
	 * @param dialSize the dialSize to set
	 */
	public void setDialSize(int dialSize) {
		this.dialSize = dialSize;
	}

	/**
	 * @return the dialStartAngle
	 */
	public int getDialStartAngle() {
		return dialStartAngle;
	}

	/**
	 * @param dialStartAngle the dialStartAngle to set
	 */
	public void setDialStartAngle(int dialStartAngle) {
		this.dialStartAngle = dialStartAngle;
	}
	
	

	/**
	 * @return the dialRanges
	 */
	public List<List<String>> getDialRanges() {
		// Returns the stored list, so changes made through it show up in this definition.
		return dialRanges;
	}

	/**
	 * @param dialRanges the dialRanges to set
	 */
	public void setDialRanges(List<List<String>> dialRanges) {
		this.dialRanges = dialRanges;
	}

	/**
	 * @return the dialColumnMapping
	 */
	public Map<String, String> getDialColumnMapping() {
		return dialColumnMapping;
	}

	/**
	 * @param dialColumnMapping the dialColumnMapping to set
	 */
	public void setDialColumnMapping(Map<String, String> dialColumnMapping) {
		this.dialColumnMapping = dialColumnMapping;
	}

	
	
	/**
	 * Gets the seriesColorMapping seriesColorMapping
	 */
	public Map<String, String> getSeriesColorMapping() {
		// Returns the stored map itself, which a clone also shares.
		return seriesColorMapping;
	}

	/**
	 * Sets the seriesColorMapping
	 */
	public void setSeriesColorMapping(Map<String, String> seriesColorMapping) {
		this.seriesColorMapping = seriesColorMapping;
	}


	/**
	 * @return the convertNullToZero
	 */
	public boolean isConvertNullToZero() {
		return convertNullToZero;
	}

	/**
	 * @param convertNullToZero the convertNullToZero to set
	 */
	public void setConvertNullToZero(boolean convertNullToZero) {
		this.convertNullToZero = convertNullToZero;
	}

	/**
	 * Encode
	 */
	public String encode() {		
		// Each element is a "key^^value" string; for example, shown name labels give 13^^true.
		List tokens = new ArrayList();		
		// A boolean concatenated to a String becomes "true" or "false", which decode reads back
		// with Boolean.valueOf.
		tokens.add(SHOW_NAME_LABELS + "^^" + isShowNameLabels());
		tokens.add(SHOW_VALUE_LABELS + "^^" + isShowValueLabels());
		tokens.add(SHOW_PERCENT_LABELS + "^^" + isShowPercentLabels());
		tokens.add(SHOW_SCROLLPANE + "^^" + isShowScrollPane());
		// decode skips blank values, so an empty label is not restored and the field keeps the
		// value it had before decode.
		tokens.add(DOMAIN_AXIS_LABEL + "^^" + Utils.getString(getDomainAxisLabel()));
		tokens.add(HIDE_DOMAIN_AXIS_LABEL + "^^" + isHideDomainAxisLabel());
		tokens.add(RANGE_AXIS_LABEL + "^^" + Utils.getString(getRangeAxisLabel()));
		tokens.add(HIDE_RANGE_AXIS_LABEL + "^^" + isHideRangeAxisLabel());
		tokens.add(RANGE2_AXIS_LABEL + "^^" + Utils.getString(getSecondaryRangeAxisLabel()));
		tokens.add(HIDE_RANGE2_AXIS_LABEL + "^^" + isHideSecondaryRangeAxisLabel());
		// With a threshold of 45 this adds 20^^45; at -1 the token is skipped.
		if (getVerticalLabelThreshold() != -1) {
			tokens.add(VERTICAL_LABEL_THRESOLD + "^^" + getVerticalLabelThreshold());
		}
		tokens.add(CHART_DISPLAY_SCALE + "^^" + getChartDisplayScale());
		tokens.add(DATA_TYPE + "^^" + getDataType());
		tokens.add(MAXIMUM_ROWS + "^^" + getMaximumRows());
		tokens.add(TOP_N_VALUES + "^^" + getTopN());
		tokens.add(TOP_N_ASC + "^^" + isTopNAscending());
		// Added only when Utils.checkNullEmpty does not report the label as null or empty.
		if (!Utils.checkNullEmpty(getContainedCriticalLabel())) {
			tokens.add(CONTAINED_CRITICAL_LABEL + "^^" + getContainedCriticalLabel());
		}
		// Reads the field directly, which gives the same value as getLegendPosition.
		tokens.add(LEGEND_POSITION + "^^" + legendPosition);
		tokens.add(LOWER_BOUND + "^^" + Utils.getString(lowerBound));
		tokens.add(UPPER_BOUND + "^^" + Utils.getString(upperBound));
		// Not passed through Utils.getString, so a null plotType is written as the text "null" by
		// string concatenation, and decode would store that text.
		tokens.add(PLOT_TYPE + "^^" + getPlotType());
		tokens.add(PLOT_SIZE + "^^" + getPlotSize());
		tokens.add(PLOT_LINE_SIZE + "^^" + getPlotLineSize());
		tokens.add(WRAP_AXIS_LABELS + "^^" + isWrapLabels());
		if (getMaxLabelLength() != -1) {
			tokens.add(MAX_LABEL_LENGTH + "^^" + getMaxLabelLength());
		}
		tokens.add(GANTT_DATA_TYPE + "^^" + getGanttDataType());
		// The inner separators "^~" and "^:" differ from the outer "~#" and "^^", so an entire
		// encoded map fits in one token value.
		tokens.add(GANTT_DATA_MAPPING + "^^" + Utils.getString(Utils.encodeMap(getGanttDataMapping(), "^~", "^:")));
		// Colors are written by Utils.encodeColor and read back with Color.decode, so the encoded
		// form must be one that Color.decode can parse.
		tokens.add(GANTT_COMPLETE_COLOR + "^^" + Utils.encodeColor(getGanttChartCompleteColor()));
		tokens.add(GANTT_INCOMPLETE_COLOR + "^^" + Utils.encodeColor(getGanttChartIncompleteColor()));
		tokens.add(GANTT_DATE_FORMAT + "^^" + Utils.getString(getGanttDateFormat()));
		tokens.add(GANTT_STATUS_COLOR_MAPPING + "^^" + Utils.getString(Utils.encodeMap(getStatusColorMapping(), "^~", "^:")));
		tokens.add(DIAL_BACKGROUND + "^^" + Utils.encodeColor(getDialBackground()));
		tokens.add(DIAL_COLOR + "^^" + Utils.encodeColor(getDialColor()));
		tokens.add(DIAL_POINTER_COLOR + "^^" + Utils.encodeColor(getDialPointerColor()));
		tokens.add(DIAL_POINTER_CAP_COLOR + "^^" + Utils.encodeColor(getDialPointerCapColor()));
		tokens.add(DIAL_START_ANGLE + "^^" + getDialStartAngle());
		tokens.add(DIAL_SIZE + "^^" + getDialSize());
		// The list separators "," and ";" are the same pair that decode passes to
		// Utils.decodeList.
		tokens.add(DIAL_RANGES + "^^" + Utils.getString(Utils.encodeList(getDialRanges(), ",", ";")));
		tokens.add(DIAL_COLUMN_MAPPING + "^^" + Utils.getString(Utils.encodeMap(getDialColumnMapping(), "^~", "^:")));
		tokens.add(CONVERT_NULL_ZERO + "^^" + isConvertNullToZero());
		tokens.add(CATEGORY_SERIES_COLOR_MAPPING + "^^" + Utils.getString(Utils.encodeMap(getSeriesColorMapping(), "^~", "^:")));
		tokens.add(SHOW_SERIES_FILTER + "^^" + isShowSeriesFilter());
		tokens.add(AUTO_ADJUST_RANGE_AXIS + "^^" + isAutoAdjustRangeAxis());
		// The result starts with ENCODE_KEY and "~#", followed by the tokens joined by
		// Utils.getTokenSeparatedString with that separator.
		return ENCODE_KEY + "~#" + Utils.getTokenSeparatedString(tokens, "~#");
	}

	/**
	 * Parse and set the relavant attrs based on the value of the token we passed in
	 */
	public void decode(String encodedStr) {
		// The input is normalized with Utils.getString before the prefix check.
		String cSettings = Utils.getString(encodedStr);
		// Input with another prefix is ignored silently, and every field keeps its current value.
		if (!cSettings.startsWith(ENCODE_KEY)) {
			return;
		}
		// Removes only the prefix, so the text still begins with the "~#" that encode put after
		// it. SMDUtils.decodeTokens then splits it into key and value arrays.
		List<String[]> tokens = SMDUtils.decodeTokens(cSettings.substring(ENCODE_KEY.length()), "~#", "^^");
		for (String[] token : tokens) {
			// A non-numeric key makes Integer.parseInt throw NumberFormatException, and tokens
			// before it stay applied.
			int key = Integer.parseInt(token[0]);
			String value = token[1];
			// A blank value leaves its field unchanged, which also keeps defaults for settings
			// encoded as empty text.
			if (value == null || value.trim().length() == 0) {
				continue;
			}
			// There is no default branch, so unknown keys are ignored. Tokens apply in order, so
			// for a repeated key, or for DATA_TYPE together with SERIES_CHART or
			// GROUP_SERIES_CHART, the later token wins.
			switch (key) {
				case SHOW_NAME_LABELS: {
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// text gives false.
					setShowNameLabels(Boolean.valueOf(value));
					break;
				}
				case SHOW_VALUE_LABELS: {
					setShowValueLabels(Boolean.valueOf(value));
					break;
				}
				case SHOW_PERCENT_LABELS: {
					setShowPercentLabels(Boolean.valueOf(value));
					break;
				}
				case SHOW_SCROLLPANE: {
					setShowScrollPane(Boolean.valueOf(value));
					break;
				}
				case DOMAIN_AXIS_LABEL: {
					setDomainAxisLabel(value);
					break;
				}
				case HIDE_DOMAIN_AXIS_LABEL: {
					setHideDomainAxisLabel(Boolean.valueOf(value));
					break;
				}
				case RANGE_AXIS_LABEL: {
					setRangeAxisLabel(value);
					break;
				}
				case HIDE_RANGE_AXIS_LABEL: {
					setHideRangeAxisLabel(Boolean.valueOf(value));
					break;
				}
				case RANGE2_AXIS_LABEL: {
					setSecondaryRangeAxisLabel(value);
					break;
				}
				case HIDE_RANGE2_AXIS_LABEL: {
					setHideSecondaryRangeAxisLabel(Boolean.valueOf(value));
					break;
				} 
				case VERTICAL_LABEL_THRESOLD: {
					// Integer.parseInt throws NumberFormatException on non-numeric text and stops
					// the remaining tokens; the same holds for the other parseInt cases.
					setVerticalLabelThreshold(Integer.parseInt(value));
					break;
				} 
				case CHART_DISPLAY_SCALE: {
					setChartDisplayScale(Integer.parseInt(value));
					break;
				}
				case LEGEND_POSITION: {
					setLegendPosition(Integer.parseInt(value));
					break;
				}
				case CONTAINED_CRITICAL_LABEL: {
					setContainedCriticalLabel(value);
					break;
				}
				case SERIES_CHART: {
					// A true value sets DATA_TYPE_SERIES (2). A false value leaves dataType as it
					// is rather than resetting it.
					if (Boolean.valueOf(value)) {
						setDataType(DATA_TYPE_SERIES);
					}
					break;
				}
				case GROUP_SERIES_CHART: {
					// A true value sets DATA_TYPE_GROUP_SERIES (3); a false value changes nothing.
					if (Boolean.valueOf(value)) {
						setDataType(DATA_TYPE_GROUP_SERIES);
					}
					break;
				} 
				case DATA_TYPE: {
					setDataType(Integer.parseInt(value));
					break;
				}
				case DIAL_BACKGROUND: {
					// Color.decode accepts decimal, "#" or "0x" hex, and octal forms, and throws
					// NumberFormatException for anything else.
					setDialBackground(Color.decode(value));
					break;
				}
				case LOWER_BOUND: {
					setLowerBound(value);
					break;
				}
				case UPPER_BOUND: {
					setUpperBound(value);
					break;
				}
				case MAXIMUM_ROWS: {
					setMaximumRows(Integer.parseInt(value));
					break;
				}
				case TOP_N_VALUES: {
					setTopN(Integer.parseInt(value));
					break;
				}
				case TOP_N_ASC: {
					setTopNAscending(Boolean.valueOf(value));
					break;
				}
				case PLOT_TYPE: {
					setPlotType(value);
					break;
				}
				case PLOT_SIZE: {
					setPlotSize(Integer.parseInt(value));
					break;
				}
				case PLOT_LINE_SIZE: {
					setPlotLineSize(Integer.parseInt(value));
					break;
				}
				case WRAP_AXIS_LABELS: {
					setWrapLabels(Boolean.valueOf(value));
					break;
				}
				case MAX_LABEL_LENGTH: {
					setMaxLabelLength(Integer.parseInt(value));
					break;
				}
				case GANTT_DATA_TYPE: {
					setGanttDataType(Integer.parseInt(value));
					break;
				}
				case GANTT_DATA_MAPPING: {
					// Replaces the whole map with a newly decoded one instead of merging into the
					// current map.
					setGanttDataMapping(Utils.decodeMap(value, "^~", "^:"));
					break;
				}
				case GANTT_COMPLETE_COLOR: {
					setGanttChartCompleteColor(Color.decode(value));
					break;
				}
				case GANTT_INCOMPLETE_COLOR: {
					setGanttChartIncompleteColor(Color.decode(value));
					break;
				}
				case GANTT_DATE_FORMAT: {
					setGanttDateFormat(value);
					break;
				}
				case GANTT_STATUS_COLOR_MAPPING: {
					setStatusColorMapping(Utils.decodeMap(value, "^~", "^:"));
					break;
				}
				case DIAL_COLOR: {
					setDialColor(Color.decode(value));
					break;
				}
				case DIAL_POINTER_COLOR: {
					setDialPointerColor(Color.decode(value));
					break;
				}
				case DIAL_POINTER_CAP_COLOR: {
					setDialPointerCapColor(Color.decode(value));
					break;
				}
				case DIAL_START_ANGLE: {
					// Both dial angle and dial size are read with Utils.getInt, not
					// Integer.parseInt.
					setDialStartAngle(Utils.getInt(value));
					break;
				}
				case DIAL_SIZE: {
					setDialSize(Utils.getInt(value));
					break;
				}
				case DIAL_RANGES: {
					// Replaces the entire list of ranges with the decoded one.
					setDialRanges(Utils.decodeList(value, ",", ";"));
					break;
				}
				case DIAL_COLUMN_MAPPING: {
					setDialColumnMapping(Utils.decodeMap(value, "^~", "^:"));
					break;
				}
				case CONVERT_NULL_ZERO: {
					// These last three settings are read with Utils.getBoolean, not
					// Boolean.valueOf.
					setConvertNullToZero(Utils.getBoolean(value));
					break;
				}
				case CATEGORY_SERIES_COLOR_MAPPING: {
					setSeriesColorMapping(Utils.decodeMap(value, "^~", "^:"));
					break;
				}
				case SHOW_SERIES_FILTER: {
					setShowSeriesFilter(Utils.getBoolean(value));
					break;
				}
				case AUTO_ADJUST_RANGE_AXIS: {
					setAutoAdjustRangeAxis(Utils.getBoolean(value));
					break;
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies field values, so the clone shares the same map, list and Color
		// instances with the original. For example, putting an entry into the clone's
		// seriesColorMapping also changes the original's mapping.
		return (ChartReportDefinition) super.clone();
	}

}
