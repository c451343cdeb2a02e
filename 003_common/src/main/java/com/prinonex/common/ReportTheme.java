/*
 * Holds one report theme: the colours, fonts, gridline setting, chart colours, row styles and
 * graph cell and line styles used to draw reports and charts. The constructor fills every setting
 * from resource-bundle defaults, and the theme is persisted as the name, the default flag and a
 * single encoded text column. encode() flattens the transient settings into numbered token/value
 * pairs, and decode() applies such pairs on top of whatever the object already holds. JPA loading
 * runs decode through entityLoaded(), but preSaveEntity() must be called before saving so that
 * data matches the in-memory settings.
 */
package com.prinonex.common;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Mapped to table rpt_theme, with entities kept in Hibernate's second-level cache region "SMD"
 * under a read-write strategy. Apart from id, name, defaultTheme and data, every field is
 * transient, so its only persistent form is the string held in data.
 */
@Entity
@Table(name="rpt_theme")
@Cache(usage=CacheConcurrencyStrategy.READ_WRITE, region="SMD")
public class ReportTheme extends TableRowRecord implements Serializable, HibernatePersistable, ExportableRecord {

	private static final long serialVersionUID = 1438453805701152737L;

	/**
	 * Gradient codes 0 to 6. setChartBackgroundGradient stores any int without checking it against
	 * these codes.
	 */
	public static final int NO_GRADIENT = 0;
	public static final int VERTICAL_CENTER_GRADIENT = 1;
	public static final int TOP_BOTTOM_GRADIENT = 2;
	public static final int BOTTOM_TOP_GRADIENT = 3;
	public static final int HORIZONTAL_CENTER_GRADIENT = 4;
	public static final int LEFT_RIGHTT_GRADIENT = 5;
	public static final int RIGHT_LEFT_GRADIENT = 6;

	/**
	 * The key is also exposed through getRowid/setRowid, so both pairs read and write the same
	 * field.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="theme_id")
	private String id;

	private String name;

	@Column(name="is_default")
	private boolean defaultTheme;

	/**
	 * Persisted encoded form of all transient settings. It is read by entityLoaded and rewritten
	 * only by preSaveEntity, so it goes stale whenever a setter runs after the last preSaveEntity
	 * call.
	 */
	private String data;

	@Transient
	private Color reportHeaderBackground;

	@Transient
	private Color reportHeaderCachedBackground;

	@Transient
	private Color reportCommentBackground;

	@Transient
	private Color background;

	@Transient
	private Color oddRowColor;

	@Transient
	private Color evenRowColor;

	@Transient
	private Color groupTotalBackground;

	@Transient
	private Color reportTotalBackground;

	@Transient
	private Color emptyLineColor;

	@Transient
	private Color gridlinesColor;

	@Transient
	private Color tableHeaderBackground;

	@Transient
	private SMDFont font;

	@Transient
	private SMDFont groupTotalFont;

	@Transient
	private SMDFont reportTotalFont;

	@Transient
	private SMDFont tableHeaderFont;

	@Transient
	private SMDFont reportHeaderFont;

	@Transient
	private SMDFont reportHeaderCachedFont;

	@Transient
	private SMDFont reportCommentFont;

	@Transient
	private SMDFont emptyLineFont;

	@Transient
	private SMDFont chartLabelFont;

	@Transient
	private boolean showGridlines;

	/**
	 * Set to true only at the end of a decode() that runs to completion, so it stays false for a
	 * theme that holds only constructor defaults.
	 */
	@Transient
	private boolean initialised;

	/**
	 * Length is fixed at colorDefinedCount by setDefaults. setChartColor, getChartColor and the
	 * decode range check all depend on that length.
	 */
	@Transient
	private Color[] chartColors;

	@Transient
	private Color chartBackground;

	@Transient
	private int chartBackgroundGradient;

	/**
	 * This initial value is always replaced, because the constructor's setDefaults runs after
	 * field initialisers and sets DEFAULT_CHART_GRADIENT_DISTRIBUTION.
	 */
	@Transient
	private int gradientDistribution = 100;

	/**
	 * Both style lists may be null after setValues copies from a theme whose lists are null. The
	 * indexed getters return null in that case, and encode leaves the list out.
	 */
	@Transient
	private List<GraphCellStyle> graphCellStyles;

	@Transient
	private List<GraphLineStyle> graphLineStyles;

	/**
	 * Always ROW_STYLE_COUNT slots. Encoded tokens map slot i to ROW_STYLE_START + i.
	 */
	@Transient
	private RowStyle[] rowStyles;
	
	/**
	 * Series colour count from SMDDefaults, compared with the bundle's defined count to size the
	 * default colour table.
	 */
	public static final int CHART_COLOR_COUNT = SMDDefaults.getInstance().getChartSeriesColorCount();
	/**
	 * Parsed while the class initialises. A non-numeric "ChartColorCount" string throws there, and
	 * the class then fails to load with ExceptionInInitializerError. The same holds for the other
	 * Integer.parseInt defaults below.
	 */
	public static final int CHART_DEFINED_COLOR_COUNT = Integer.parseInt(SMDResourceBundle.getInstance().getUIString("ChartColorCount"));

	public static final int ROW_STYLE_COUNT = 9;

	public static final Color DEFAULT_BACKGROUND = Color.white;

	public static final Color DEFAULT_REPORT_HDR_BG = SMDResourceBundle.getInstance().getColor("ReportHeaderBackground");
	public static final Color DEFAULT_REPORT_HDF_FG = SMDResourceBundle.getInstance().getColor("ReportHeaderForeground");
	public static final Color DEFAULT_HDR_CACHE_BG = SMDResourceBundle.getInstance().getColor("ReportHeaderCachedBackground");
	public static final Color DEFAULT_HDR_CACHE_FG = SMDResourceBundle.getInstance().getColor("ReportHeaderCachedForeground");
	
	public static final Color DEFAULT_COMMENT_FG = SMDResourceBundle.getInstance().getColor("ReportCommentForeground");
	public static final Color DEFAULT_COMMENT_BG = SMDResourceBundle.getInstance().getColor("ReportCommentBackground");

	public static final Color DEFAULT_ODD_ROW_COLOR = SMDResourceBundle.getInstance().getColor("OddTableRowColor");
	public static final Color DEFAULT_EVEN_ROW_COLOR = SMDResourceBundle.getInstance().getColor("EvenTableRowColor");
	
	public static final Color DEFAULT_TBL_HDR_FG = SMDResourceBundle.getInstance().getColor("TableHeaderForeground");
	public static final Color DEFAULT_TBL_HDR_BG = SMDResourceBundle.getInstance().getColor("TableHeaderColor");
	
	public static final Color DEFAULT_GROUP_TOTAL_FG = SMDResourceBundle.getInstance().getColor("GroupTotalColor");
	public static final Color DEFAULT_GROUP_TOTAL_BG = SMDResourceBundle.getInstance().getColor("GroupTotalBackground");
	
	public static final Color DEFAULT_REPORT_TOTAL_FG = SMDResourceBundle.getInstance().getColor("ReportTotalColor");
	public static final Color DEFAULT_REPORT_TOTAL_BG = SMDResourceBundle.getInstance().getColor("ReportTotalBackground");
	
	public static final Color DEFAULT_EMPTY_LINE_COLOR = SMDResourceBundle.getInstance().getColor("EmptyLineColor");
	public static final Color DEFAULT_EMPTY_LINE_FG = SMDResourceBundle.getInstance().getColor("EmptyLineForeground");
	
	/**
	 * One shared static SMDFont instance. setDefaults hands this same object to setFont, so
	 * changing it through getFont() changes the main font of every theme that still holds it.
	 */
	public static final SMDFont DEFEAULT_FONT = SMDFont.createDefaultFont();

	public static final Color DEFAULT_GRIDLINES_COLOR = SMDResourceBundle.getInstance().getColor("GridlinesColor");
	/**
	 * Boolean.valueOf yields false for any string other than a case-insensitive "true", including
	 * null.
	 */
	public static final boolean DEFAULT_SHOW_GRIDLINES = Boolean.valueOf(SMDResourceBundle.getInstance().getUIString("TableShowGridLines"));

	public static final Color DEFAULT_CHART_BG = SMDResourceBundle.getInstance().getColor("ReportChartBackground");
	public static final int DEFAULT_CHART_BG_GRADIENT = Integer.parseInt(SMDResourceBundle.getInstance().getUIString("ReportChartBackgroundGradient"));
	public static final int DEFAULT_CHART_GRADIENT_DISTRIBUTION = Integer.parseInt(SMDResourceBundle.getInstance().getUIString("ReportChartGradientDistribution"));

	// Sized for every series color, defined or padded with a fallback
	private static final Color [] DEFAULT_CHART_COLORS = new Color[Math.max(CHART_COLOR_COUNT, CHART_DEFINED_COLOR_COUNT)];
	/**
	 * One default background and one default foreground per row style. They are filled from
	 * RowStyleBackground1..9 and RowStyleForeground1..9 in the static block.
	 */
	private static final Color [] DAFAULT_ROWSTYLE_BGS = new Color[ROW_STYLE_COUNT];
	private static final Color [] DAFAULT_ROWSTYLE_FGS = new Color[ROW_STYLE_COUNT];

	/**
	 * Token keys for encode/decode. These numbers are stored inside data, so renumbering one makes
	 * existing stored themes decode into the wrong setting or be ignored. Encode never writes the
	 * four *_FORE tokens in this group or the next; decode still accepts them.
	 */
	private static final int REPORT_HEADER_BACK = 11;
	private static final int REPORT_HEADER_FORE = 12;
	private static final int REPORT_HEADER_CACHED_BACK = 13;
	private static final int REPORT_HEADER_CACHED_FORE = 14;
	private static final int REPORT_HEADER_FONT = 15;
	private static final int REPORT_HEADER_CACHED_FONT = 16;
	private static final int REPORT_BACK = 17;
	private static final int REPORT_FONT = 18;
	
	private static final int TABLE_HEADER_BACK = 101;
	private static final int TABLE_HEADER_FORE = 102;
	private static final int ODD_ROW_BACK = 103;
	private static final int EVEN_ROW_BACK = 104;
	private static final int GROUP_TOTAL_FORE = 105;
	private static final int GROUP_TOTAL_BACK = 106;
	private static final int REPORT_TOTAL_FORE = 107;
	private static final int REPORT_TOTAL_BACK = 108;
	private static final int SHOW_GRIDLINES = 109;
	private static final int GRIDLINES_COLOR = 110;
	private static final int FONT = 111;
	private static final int GROUP_TOTAL_FONT = 112;
	private static final int REPORT_TOTAL_FONT = 113;
	private static final int TABLE_HEADER_FONT = 114;
	private static final int EMPTY_LINE_FONT = 115;
	private static final int EMPTY_LINE_BACK = 116;
	
	private static final int REPORT_COMMENT_BACK = 117;
	private static final int REPORT_COMMENT_FONT = 118;
	
	/**
	 * Chart tokens. The per-colour and per-row-style tokens are open ranges that start at the two
	 * bases below.
	 */
	private static final int CHART_BACK = 203;
	private static final int CHART_BACK_GRADIENT = 204;
	private static final int GRADIENT_DISTRIBUTION = 205;
	private static final int CHART_LABEL_FONT = 206;

	/**
	 * Chart colour i is stored under 251 + i, so index 2 becomes token 253.
	 */
	private static final int CHART_COLOR_START = 251;
	/**
	 * Row style i is stored under 301 + i. Slots 0..8 become tokens 301..309.
	 */
	private static final int ROW_STYLE_START = 301;

	/**
	 * Each of these tokens carries a whole list, with its elements joined by "^>".
	 */
	private static final int GRAPH_CELL_STYLES = 401;
	private static final int GRAPH_LINE_STYLES = 402;
	
	/**
	 * Starts at the defined count. The static block then raises it to the larger of the two
	 * counts, so it always matches DEFAULT_CHART_COLORS.length.
	 */
	private static int colorDefinedCount = CHART_DEFINED_COLOR_COUNT;
	
	static {
		try {
			
			// Static initialisers run in text order, so both counts are already set here. For
			// example, counts 12 and 8 give 12.
			colorDefinedCount = Math.max(CHART_COLOR_COUNT, CHART_DEFINED_COLOR_COUNT);
			
			for (int i=0; i<ROW_STYLE_COUNT; i++) {
				DAFAULT_ROWSTYLE_BGS[i] = SMDResourceBundle.getInstance().getColor("RowStyleBackground"+(i+1));
				DAFAULT_ROWSTYLE_FGS[i] = SMDResourceBundle.getInstance().getColor("RowStyleForeground"+(i+1));			
			}

			// With 12 slots and 8 defined colours, indices 0..7 read ChartColor1..ChartColor8, and
			// 8..11 are padded with light grey.
			for (int i=0; i<colorDefinedCount; i++) {
				if (i < CHART_DEFINED_COLOR_COUNT) {
					DEFAULT_CHART_COLORS[i] = SMDResourceBundle.getInstance().getColor("ChartColor"+(i+1));
				} else {
					DEFAULT_CHART_COLORS[i] = Color.LIGHT_GRAY;
				}
			}
		} catch (Exception e) {
			// Any failed lookup is only printed and logged. Slots not yet filled stay null and are
			// copied into every new theme as null, and encode skips them.
			e.printStackTrace();
			Utils.logInfo("Error initialising themes"+e.getMessage());
		}
	}

	/**
	 * JPA also creates instances through this no-arg constructor before loading, so every loaded
	 * theme starts from these defaults. Any setting missing from data keeps its default.
	 */
	public ReportTheme() {
		setDefaults();
	}

	//Initialises every theme setting with its default value
	private void setDefaults() {
		// Each font except the main one is a freshly created SMDFont, so themes built here do not
		// share those mutable font objects.
		setBackground(DEFAULT_BACKGROUND);
		setReportHeaderBackground(DEFAULT_REPORT_HDR_BG);
		// Fonts are configured in place first and then passed to their setters. The groupTotal,
		// reportTotal and emptyLine fonts are assigned directly and then set again a few lines
		// later.
		reportHeaderFont = SMDFont.createDefaultFont();
		reportHeaderFont.setBold(true);
		reportHeaderFont.setForeground(DEFAULT_REPORT_HDF_FG);
		setReportHeaderFont(reportHeaderFont);
		setReportHeaderCachedBackground(DEFAULT_HDR_CACHE_BG);
		reportHeaderCachedFont = SMDFont.createDefaultFont();
		reportHeaderCachedFont.setBold(true);
		reportHeaderCachedFont.setForeground(DEFAULT_HDR_CACHE_FG);
		setReportHeaderCachedFont(reportHeaderCachedFont);

		reportCommentFont = SMDFont.createDefaultFont();
		reportCommentFont.setForeground(DEFAULT_COMMENT_FG);
		setReportCommentFont(reportCommentFont);
		setReportCommentBackground(DEFAULT_COMMENT_BG);
		setOddRowColor(DEFAULT_ODD_ROW_COLOR);
		setEvenRowColor(DEFAULT_EVEN_ROW_COLOR);

		tableHeaderFont = SMDFont.createDefaultFont();
		tableHeaderFont.setForeground(DEFAULT_TBL_HDR_FG);
		setTableHeaderFont(tableHeaderFont);
		setTableHeaderBackground(DEFAULT_TBL_HDR_BG);

		groupTotalFont = SMDFont.createDefaultFont();
		groupTotalFont.setBold(true);
		groupTotalFont.setItalic(true);
		groupTotalFont.setForeground(DEFAULT_GROUP_TOTAL_FG);

		reportTotalFont = SMDFont.createDefaultFont();
		reportTotalFont.setBold(true);
		reportTotalFont.setItalic(true);
		reportTotalFont.setForeground(DEFAULT_REPORT_TOTAL_FG);
		
		emptyLineFont = SMDFont.createDefaultFont();
		emptyLineFont.setBold(true);
		emptyLineFont.setForeground(DEFAULT_EMPTY_LINE_FG);

		setGroupTotalFont(groupTotalFont);
		setGroupTotalBackground(DEFAULT_GROUP_TOTAL_BG);

		setReportTotalFont(reportTotalFont);
		setReportTotalBackground(DEFAULT_REPORT_TOTAL_BG);

		setEmptyLineColor(DEFAULT_EMPTY_LINE_COLOR);
		setEmptyLineFont(emptyLineFont);
		
		setFont(DEFEAULT_FONT);

		setShowGridlines(DEFAULT_SHOW_GRIDLINES);
		setGridlinesColor(DEFAULT_GRIDLINES_COLOR);

		setChartBackgroundColor(DEFAULT_CHART_BG);
		setChartBackgroundGradient(DEFAULT_CHART_BG_GRADIENT);
		setGradientDistribution(DEFAULT_CHART_GRADIENT_DISTRIBUTION);

		// The array is copied, so changing one theme's colours leaves DEFAULT_CHART_COLORS
		// untouched. The Color objects themselves are immutable.
		chartColors = new Color[colorDefinedCount];
		System.arraycopy(DEFAULT_CHART_COLORS, 0, chartColors, 0, chartColors.length);
		
		chartLabelFont = SMDFont.createDefaultFont();

		// This relies on a new RowStyle already owning a font, because only the font's foreground
		// is changed here.
		rowStyles = new RowStyle[ROW_STYLE_COUNT];
		RowStyle rs;
		for (int i=0; i<rowStyles.length; i++) {
			rs = new RowStyle();
			rs.setBackground(DAFAULT_ROWSTYLE_BGS[i]);
			rs.getFont().setForeground(DAFAULT_ROWSTYLE_FGS[i]);
			rowStyles[i] = rs;
		}
		 
		// Five default cell styles, one per shape in this order. getGraphCellStyle(i) resolves
		// against this order.
		graphCellStyles = new ArrayList<GraphCellStyle>();
		GraphCellStyle gcs;
		// Default shape for each graph cell style
		for (int i : new int[] {GraphCellStyle.CELL_SHAPE_ROUND_RECT, GraphCellStyle.CELL_SHAPE_RECT, GraphCellStyle.CELL_SHAPE_CYLINDER, GraphCellStyle.CELL_SHAPE_DIAMOND, GraphCellStyle.CELL_SHAPE_CIRCLE}) {
			gcs = new GraphCellStyle();
			gcs.setShape(i);
			graphCellStyles.add(gcs);
		}
		
		graphLineStyles = new ArrayList<GraphLineStyle>();
		GraphLineStyle gls;
		// Each entry: line style, line shape, arrow style
		for (int[] i : new int [][] {
				{GraphLineStyle.LINE_STYLE_SOLID, GraphLineStyle.LINE_SHAPE_SIMPLE, GraphLineStyle.ARROW_STYLE_RIGHT}, 
				{GraphLineStyle.LINE_STYLE_DASH, GraphLineStyle.LINE_SHAPE_SIMPLE, GraphLineStyle.ARROW_STYLE_RIGHT}, 
				{GraphLineStyle.LINE_STYLE_SOLID, GraphLineStyle.LINE_SHAPE_RIGHT_CURVE, GraphLineStyle.ARROW_STYLE_RIGHT}, 
				{GraphLineStyle.LINE_STYLE_SOLID, GraphLineStyle.LINE_SHAPE_SIMPLE, GraphLineStyle.ARROW_STYLE_LEFT}, 
				{GraphLineStyle.LINE_STYLE_SOLID, GraphLineStyle.LINE_SHAPE_SIMPLE, GraphLineStyle.ARROW_STYLE_BOTH}}) {
			gls = new GraphLineStyle();
			gls.setLineStyle(i[0]);
			gls.setLineShape(i[1]);
			gls.setArrowStyle(i[2]);
			graphLineStyles.add(gls);
		}
	}
	
	/**
	 * Copies every setting except id, name and initialised from rt. Fonts, colours and RowStyle
	 * objects are stored by reference, so rt and this theme then share mutable fonts and row
	 * styles. The graph style lists are new lists that still hold the same elements.
	 */
	public void setValues(ReportTheme rt) {
		setDefaultTheme(rt.isDefaultTheme());
		setBackground(rt.getBackground());
		setReportHeaderFont(rt.getReportHeaderFont());
		setReportHeaderBackground(rt.getReportHeaderBackground());
		setReportHeaderCachedFont(rt.getReportHeaderCachedFont());
		setReportHeaderCachedBackground(rt.getReportHeaderCachedBackground());

		setReportCommentFont(rt.getReportCommentFont());
		setReportCommentBackground(rt.getReportCommentBackground());
		setOddRowColor(rt.getOddRowColor());
		setEvenRowColor(rt.getEvenRowColor());

		setTableHeaderFont(rt.getTableHeaderFont());
		setTableHeaderBackground(rt.getTableHeaderBackground());

		setGroupTotalFont(rt.getGroupTotalFont());
		setGroupTotalBackground(rt.getGroupTotalBackground());

		setReportTotalFont(rt.getReportTotalFont());
		setReportTotalBackground(rt.getReportTotalBackground());

		setEmptyLineFont(rt.getEmptyLineFont());
		setEmptyLineColor(rt.getEmptyLineColor());

		setFont(rt.getFont());

		setShowGridlines(rt.isShowGridlines());
		setGridlinesColor(rt.getGridlinesColor());

		setChartBackgroundColor(rt.getChartBackgroundColor());
		setChartBackgroundGradient(rt.getChartBackgroundGradient());
		setGradientDistribution(rt.getGradientDistribution());

		setChartLabelFont(rt.getChartLabelFont());
		// Iterates over this theme's array length and reads rt by index. rt's array must be at
		// least as long, or getChartColor throws ArrayIndexOutOfBoundsException. Themes built by
		// the constructor all share colorDefinedCount as their length.
		for (int i=0; i<chartColors.length; i++) {
			Color c = rt.getChartColor(i);
			setChartColor(i, c);
		}

		// A new array is allocated so the slots are not shared with rt's array, even though the
		// RowStyle elements are.
		rowStyles = new RowStyle[ROW_STYLE_COUNT];
		for (int i=0; i<rowStyles.length; i++) {
			setRowStyle(i, rt.getRowStyle(i));
		}

		// A null list on rt is carried over as null rather than replaced with the defaults.
		setGraphCellStyles(rt.getGraphCellStyles() == null ? null : new ArrayList<GraphCellStyle>(rt.getGraphCellStyles()));
		setGraphLineStyles(rt.getGraphLineStyles() == null ? null : new ArrayList<GraphLineStyle>(rt.getGraphLineStyles()));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getRowid() {
		return id;
	}

	@Override
	public void setRowid(String id) {
		this.id=id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDefaultTheme() {
		return defaultTheme;
	}

	public void setDefaultTheme(boolean defaultTheme) {
		this.defaultTheme = defaultTheme;
	}

	public boolean isInitialised() {
		return initialised;
	}

	/**
	 * Set by decode, so callers can tell a theme read from stored data apart from one holding only
	 * defaults.
	 */
	public void setInitialised(boolean initialised) {
		this.initialised = initialised;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getReportHeaderBackground() {
		return reportHeaderBackground;
	}

	public void setReportHeaderBackground(Color reportHeaderBackground) {
		this.reportHeaderBackground = reportHeaderBackground;
	}

	public Color getReportHeaderCachedBackground() {
		return reportHeaderCachedBackground;
	}

	public void setReportHeaderCachedBackground(
			Color reportHeaderCachedBackground) {
		this.reportHeaderCachedBackground = reportHeaderCachedBackground;
	}

	public Color getReportCommentBackground() {
		return reportCommentBackground;
	}

	public void setReportCommentBackground(Color reportCommentBackground) {
		this.reportCommentBackground = reportCommentBackground;
	}

	public SMDFont getReportHeaderFont() {
		return reportHeaderFont;
	}

	public void setReportHeaderFont(SMDFont reportHeaderFont) {
		this.reportHeaderFont = reportHeaderFont;
	}

	public SMDFont getReportHeaderCachedFont() {
		return reportHeaderCachedFont;
	}

	public void setReportHeaderCachedFont(SMDFont reportHeaderCachedFont) {
		this.reportHeaderCachedFont = reportHeaderCachedFont;
	}

	public SMDFont getReportCommentFont() {
		return reportCommentFont;
	}

	public void setReportCommentFont(SMDFont reportCommentFont) {
		this.reportCommentFont = reportCommentFont;
	}

	public Color getOddRowColor() {
		return oddRowColor;
	}

	public void setOddRowColor(Color oddRowColor) {
		this.oddRowColor = oddRowColor;
	}

	public Color getEvenRowColor() {
		return evenRowColor;
	}

	public void setEvenRowColor(Color evenRowColor) {
		this.evenRowColor = evenRowColor;
	}

	public SMDFont getTableHeaderFont() {
		return tableHeaderFont;
	}

	public void setTableHeaderFont(SMDFont tableHeaderFont) {
		this.tableHeaderFont = tableHeaderFont;
	}

	public Color getTableHeaderBackground() {
		return tableHeaderBackground;
	}

	public void setTableHeaderBackground(Color tableHeaderBackground) {
		this.tableHeaderBackground = tableHeaderBackground;
	}

	public SMDFont getGroupTotalFont() {
		return groupTotalFont;
	}

	public void setGroupTotalFont(SMDFont groupTotalFont) {
		this.groupTotalFont = groupTotalFont;
	}

	public Color getGroupTotalBackground() {
		return groupTotalBackground;
	}

	public void setGroupTotalBackground(Color groupTotalBackground) {
		this.groupTotalBackground = groupTotalBackground;
	}

	public SMDFont getReportTotalFont() {
		return reportTotalFont;
	}

	public void setReportTotalFont(SMDFont reportTotalFont) {
		this.reportTotalFont = reportTotalFont;
	}

	public Color getReportTotalBackground() {
		return reportTotalBackground;
	}

	public void setReportTotalBackground(Color reportTotalBackground) {
		this.reportTotalBackground = reportTotalBackground;
	}

	public Color getEmptyLineColor() {
		return emptyLineColor;
	}

	public void setEmptyLineColor(Color emptyLineColor) {
		this.emptyLineColor = emptyLineColor;
	}

	public void setEmptyLineFont(SMDFont emptyLineFont) {
		this.emptyLineFont = emptyLineFont;
	}

	public SMDFont getEmptyLineFont() {
		return emptyLineFont;
	}

	public SMDFont getFont() {
		return font;
	}

	public void setFont(SMDFont font) {
		this.font = font;
	}

	public boolean isShowGridlines() {
		return showGridlines;
	}

	public void setShowGridlines(boolean showGridlines) {
		this.showGridlines = showGridlines;
	}

	public Color getGridlinesColor() {
		return gridlinesColor;
	}

	public void setGridlinesColor(Color gridlinesColor) {
		this.gridlinesColor = gridlinesColor;
	}

	public Color getChartBackgroundColor() {
		return chartBackground;
	}

	public void setChartBackgroundColor(Color chartBackground) {
		this.chartBackground = chartBackground;
	}

	public int getChartBackgroundGradient() {
		return chartBackgroundGradient;
	}

	public void setChartBackgroundGradient(int chartBackgroundGradient) {
		this.chartBackgroundGradient = chartBackgroundGradient;
	}

	public int getGradientDistribution() {
		return gradientDistribution;
	}

	public void setGradientDistribution(int gradientDistribution) {
		this.gradientDistribution = gradientDistribution;
	}

	/**
	 * There is no bounds check. An index outside 0..chartColors.length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setChartColor(int index, Color c) {
		chartColors[index] = c;
	}

	public Color getChartColor(int index) {
		return chartColors[index];
	}

	/**
	 * Returns a shallow copy, so writing into the returned array does not change this theme.
	 * getRowStyles does the same, but the RowStyle elements it returns are still the live ones.
	 */
	public Color[] getChartColors() {
		return chartColors == null ? null : chartColors.clone();
	}

	public SMDFont getChartLabelFont() {
		return chartLabelFont;
	}

	public void setChartLabelFont(SMDFont chartLabelFont) {
		this.chartLabelFont = chartLabelFont;
	}

	/**
	 * Stores the reference directly. Mutating rs afterwards changes this theme.
	 */
	public void setRowStyle(int index, RowStyle rs) {
		rowStyles[index] = rs;
	}

	public RowStyle getRowStyle(int index) {
		return rowStyles[index];
	}

	public RowStyle[] getRowStyles() {
		return rowStyles == null ? null : rowStyles.clone();
	}

	/**
	 * Returns null when checkNullEmpty reports the list as null or empty, or when the index is
	 * negative or past the end. It never throws for a bad index, unlike getRowStyle and
	 * getChartColor.
	 */
	public GraphCellStyle getGraphCellStyle(int index) {
		if (!Utils.checkNullEmpty(graphCellStyles)) {
			if (index >= 0 && graphCellStyles.size() > index) {
				return graphCellStyles.get(index);
			}
		}
		
		return null;
	}
	/**
	 * Returns the live list itself, unlike the array getters, so changes made through it alter
	 * this theme.
	 */
	public List<GraphCellStyle> getGraphCellStyles() {
		return this.graphCellStyles;
	}
	public void setGraphCellStyles(List<GraphCellStyle> styles) {
		this.graphCellStyles = styles;
	}
	
	public GraphLineStyle getGraphLineStyle(int index) {
		if (!Utils.checkNullEmpty(graphLineStyles)) {
			if (index >= 0 && graphLineStyles.size() > index) {
				return graphLineStyles.get(index);
			}
		}
		
		return null;
	}
	public List<GraphLineStyle> getGraphLineStyles() {
		return graphLineStyles;
	}
	public void setGraphLineStyles(List<GraphLineStyle> styles) {
		this.graphLineStyles = styles;
	}
	
	/**
	 * Builds one "token^^value" entry per setting and joins them with "~#" after a leading "~#". A
	 * theme therefore encodes to something like "~#15^^<font>~#11^^<colour>...". Each font getter
	 * must return non-null, or the call to its encode() throws NullPointerException.
	 */
	public String encode() {

		List<String> entries = new ArrayList<String>();

		entries.add(REPORT_HEADER_FONT+"^^"+getReportHeaderFont().encode());
		entries.add(REPORT_HEADER_BACK+"^^"+Utils.encodeColor(getReportHeaderBackground()));
		entries.add(REPORT_HEADER_CACHED_FONT+"^^"+getReportHeaderCachedFont().encode());
		entries.add(REPORT_HEADER_CACHED_BACK+"^^"+Utils.encodeColor(getReportHeaderCachedBackground()));

		// The main font is written twice, under 18 and 111. decode applies both, so the entry that
		// comes later in the string wins.
		entries.add(REPORT_FONT+"^^"+getFont().encode());
		entries.add(REPORT_BACK+"^^"+Utils.encodeColor(getBackground()));

		entries.add(REPORT_COMMENT_FONT+"^^"+getReportCommentFont().encode());
		entries.add(REPORT_COMMENT_BACK+"^^"+Utils.encodeColor(getReportCommentBackground()));
		
		entries.add(TABLE_HEADER_FONT+"^^"+getTableHeaderFont().encode());
		entries.add(TABLE_HEADER_BACK+"^^"+Utils.encodeColor(getTableHeaderBackground()));

		entries.add(ODD_ROW_BACK+"^^"+Utils.encodeColor(getOddRowColor()));
		entries.add(EVEN_ROW_BACK+"^^"+Utils.encodeColor(getEvenRowColor()));

		entries.add(GROUP_TOTAL_BACK+"^^"+Utils.encodeColor(getGroupTotalBackground()));
		entries.add(GROUP_TOTAL_FONT+"^^"+getGroupTotalFont().encode());

		entries.add(REPORT_TOTAL_BACK+"^^"+Utils.encodeColor(getReportTotalBackground()));
		entries.add(REPORT_TOTAL_FONT+"^^"+getReportTotalFont().encode());

		entries.add(EMPTY_LINE_BACK+"^^"+Utils.encodeColor(getEmptyLineColor()));
		entries.add(EMPTY_LINE_FONT+"^^"+getEmptyLineFont().encode());
		
		// Written as "true" or "false", which decode reads back with Boolean.valueOf.
		entries.add(SHOW_GRIDLINES+"^^"+isShowGridlines());
		entries.add(GRIDLINES_COLOR+"^^"+Utils.encodeColor(getGridlinesColor()));
		entries.add(FONT+"^^"+getFont().encode());

		entries.add(CHART_BACK+"^^"+Utils.encodeColor(getChartBackgroundColor()));
		entries.add(CHART_BACK_GRADIENT+"^^"+getChartBackgroundGradient());
		entries.add(GRADIENT_DISTRIBUTION+"^^"+getGradientDistribution());
		entries.add(CHART_LABEL_FONT+"^^"+getChartLabelFont().encode());

		// Null colours are skipped. On decode their slots keep the constructor defaults instead of
		// becoming null.
		for (int i=0; i<chartColors.length; i++) {
			if (chartColors[i] != null) {
				String c = Utils.encodeColor(chartColors[i]);
				entries.add((CHART_COLOR_START+i)+"^^"+c);
			}
		}

		for (int i=0; i<rowStyles.length; i++) {
			if (rowStyles[i] != null) {
				String c = rowStyles[i].encode();
				entries.add((ROW_STYLE_START+i)+"^^"+c);
			}
		}

		// An empty or null list writes no entry, so decoding the string leaves the current
		// (default) list in place.
		if (!Utils.checkNullEmpty(getGraphCellStyles())) {
			entries.add(""+GRAPH_CELL_STYLES+"^^"+Utils.getTokenSeparatedString(getGraphCellStyles(), "^>"));
		}
		if (!Utils.checkNullEmpty(getGraphLineStyles())) {
			entries.add(""+GRAPH_LINE_STYLES+"^^"+Utils.getTokenSeparatedString(getGraphLineStyles(), "^>"));
		}
		// The leading "~#" presumably yields an empty first token for SMDUtils.decodeTokens to
		// discard.
		return "~#"+Utils.getTokenSeparatedString(entries, "~#");
	}

	/**
	 * Applies each encoded pair on top of the current settings. Tokens that are absent, have blank
	 * values or are unknown leave the existing value as it is. Parsing failures other than the two
	 * gradient integers propagate, so the method stops part-way, keeps the settings applied so far
	 * and leaves initialised false.
	 */
	public void decode(String s) {
		List<String []> decoded = SMDUtils.decodeTokens(s, "~#", "^^");

		int token;
		String value;
		for (String [] ss : decoded) {

			// A non-numeric key throws NumberFormatException, which decode does not catch.
			token = Integer.parseInt(ss[0]);
			value = ss[1];

			// A blank value is treated as "not set" and keeps the current value rather than
			// clearing it.
			if (value == null || value.trim().length() == 0) {
				continue;
			}

			// Row-style tokens are tested first, so a token in the row-style range is never
			// treated as a chart colour. Chart colours are accepted only for indices below
			// chartColors.length. For example, 253 is handled as colour 2 when the array has at
			// least three entries.
			if (token < ROW_STYLE_START || token > ROW_STYLE_START+rowStyles.length) {
				if (token < CHART_COLOR_START || token >= CHART_COLOR_START+chartColors.length) {

					switch (token) {
						case REPORT_HEADER_BACK:
							setReportHeaderBackground(Color.decode(value));
							break;
						// Changes only the colour of the current header font. If a
						// REPORT_HEADER_FONT entry comes later in the string, it replaces the
						// whole font, including this colour.
						case REPORT_HEADER_FORE:
							reportHeaderFont.setForeground(Color.decode(value));
							break;
						case REPORT_HEADER_CACHED_BACK:
							setReportHeaderCachedBackground(Color.decode(value));
							break;
						case REPORT_HEADER_CACHED_FORE:
							reportHeaderCachedFont.setForeground(Color.decode(value));
							break;
						case REPORT_HEADER_FONT:
							setReportHeaderFont(SMDFont.decode(value));
							break;
						case REPORT_HEADER_CACHED_FONT:
							setReportHeaderCachedFont(SMDFont.decode(value));
							break;
						case REPORT_BACK:
							setBackground(Color.decode(value));
							break;
						case REPORT_FONT:
							setFont(SMDFont.decode(value));
							break;
						case TABLE_HEADER_BACK:
							setTableHeaderBackground(Color.decode(value));
							break;
						case TABLE_HEADER_FORE:
							tableHeaderFont.setForeground(Color.decode(value));
							break;
						case ODD_ROW_BACK:
							setOddRowColor(Color.decode(value));
							break;
						case EVEN_ROW_BACK:
							setEvenRowColor(Color.decode(value));
							break;
						// Replaces the group total font with a new bold italic SMDFont that
						// carries only this foreground. Any group total font decoded earlier is
						// discarded.
						case GROUP_TOTAL_FORE:
							SMDFont font = new SMDFont();
							font.setBold(true);
							font.setItalic(true);
							font.setForeground(Color.decode(value));
							setGroupTotalFont(font);
							break;
						case GROUP_TOTAL_BACK:
							setGroupTotalBackground(Color.decode(value));
							break;
						case REPORT_TOTAL_FORE:
							// Reuses the font variable declared in the GROUP_TOTAL_FORE case,
							// because all cases of a switch share one scope. Assigning it here
							// does not depend on that case having run.
							font = SMDFont.createDefaultFont();
							font.setBold(true);
							font.setItalic(true);
							font.setForeground(Color.decode(value));
							setReportTotalFont(font);
							break;
						case REPORT_TOTAL_BACK:
							setReportTotalBackground(Color.decode(value));
							break;
						case GROUP_TOTAL_FONT:
							setGroupTotalFont(SMDFont.decode(value));
							break;
						case REPORT_TOTAL_FONT:
							setReportTotalFont(SMDFont.decode(value));
							break;
						case EMPTY_LINE_FONT:
							setEmptyLineFont(SMDFont.decode(value));
							break;
						case EMPTY_LINE_BACK:
							setEmptyLineColor(Color.decode(value));
							break;
						case TABLE_HEADER_FONT:
							setTableHeaderFont(SMDFont.decode(value));
							break;
						case REPORT_COMMENT_BACK:
							setReportCommentBackground(Color.decode(value));
							break;
						case REPORT_COMMENT_FONT:
							setReportCommentFont(SMDFont.decode(value));
							break;
						case GRIDLINES_COLOR:
							setGridlinesColor(Color.decode(value));
							break;
						case FONT:
							setFont(SMDFont.decode(value));
							break;
						case CHART_BACK:
							setChartBackgroundColor(Color.decode(value));
							break;
						case CHART_BACK_GRADIENT:
							// A non-numeric gradient value is ignored and the current gradient is
							// kept. This and GRADIENT_DISTRIBUTION are the only parse failures
							// decode catches.
							try {
								setChartBackgroundGradient(Integer.parseInt(value));
							} catch (NumberFormatException nfe) {}
							break;
						case GRADIENT_DISTRIBUTION:
							try {
								setGradientDistribution(Integer.parseInt(value));
							} catch (NumberFormatException nfe) {}
							break;
						case CHART_LABEL_FONT:
							setChartLabelFont(SMDFont.decode(value));
							break;
						case SHOW_GRIDLINES:
							setShowGridlines(Boolean.valueOf(value));
							break;
						// The braces give this case and the next their own scope, so both can
						// declare vals and styles. The decoded list replaces the current list
						// entirely.
						case GRAPH_CELL_STYLES: {
							List<String> vals = Utils.getValueAsList(value, "^>");
							List<GraphCellStyle> styles = new ArrayList<GraphCellStyle>();
							GraphCellStyle gcs;
							for (String v : vals) {
								gcs = new GraphCellStyle();
								gcs.decode(v);
								styles.add(gcs);
							}
							setGraphCellStyles(styles);
							break;
							}
						case GRAPH_LINE_STYLES: {
							List<String> vals = Utils.getValueAsList(value, "^>");
							List<GraphLineStyle> styles = new ArrayList<GraphLineStyle>();
							GraphLineStyle gls;
							for (String v : vals) {
								gls = new GraphLineStyle();
								gls.decode(v);
								styles.add(gls);
							}
							setGraphLineStyles(styles);
							break;
							}
					}
				} else {

					// The range check above guarantees 0 <= token - 251 < chartColors.length.
					setChartColor(token - CHART_COLOR_START, Color.decode(value));
				}
			}
			else {

				// Any token from 301 up to ROW_STYLE_START + rowStyles.length goes to
				// parseRowStyle.
				parseRowStyle(token, value);
			}
		}
		// This is reached only if every entry parsed without throwing.
		setInitialised(true);
	}

	/**
	 * Maps the token back to a slot, so 305 becomes rowStyles[4]. The decoded RowStyle replaces
	 * the existing object instead of updating it.
	 */
	private void parseRowStyle(int token, String value) {
		rowStyles[token-ROW_STYLE_START] = RowStyle.decode(value);
	}

	/**
	 * JPA calls this after loading a row. The constructor has already filled in defaults, so an
	 * empty data column simply leaves a default theme with initialised still false.
	 */
	@PostLoad
	public void entityLoaded() {
		if (!Utils.checkNullEmpty(data)) {
			decode(data);
		}
	}

	/**
	 * This carries no JPA callback annotation, so callers must invoke it before persisting or
	 * merging. Otherwise changes to the transient settings never reach the data column.
	 */
	public void preSaveEntity() {
		data = encode();
	}

	/**
	 * Shows the theme by name and returns null when no name is set.
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Two themes count as duplicates when their names match under
	 * Utils.checkEqualsIgnoreNullAndCase. Nothing else about the themes is compared.
	 */
	public boolean isDuplicate(ExportableRecord record) {
		if (record == null) {
			return false;
		}
		// The cast assumes record is a ReportTheme. Any other ExportableRecord type throws
		// ClassCastException here.
		if (Utils.checkEqualsIgnoreNullAndCase(getName(),((ReportTheme)record).getName())) {
			return true;
		}
		return false;
	}
}
