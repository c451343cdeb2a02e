/*
 * Holds the settings for a graph report (layout, orientation, default cell and line styles,
 * per-item style lists, attribute mappings and advanced options) and stores them as one text
 * string. encode writes ENCODE_KEY, then "~#"-separated entries, each a numeric section code, "^^"
 * and that section's text. decode checks the prefix, splits the text back into code and value
 * pairs, and routes each pair by code. The nested styles encode themselves inside this format, so
 * a "~#" or "^^" in their text would change how decode splits it. The constructor creates the
 * default cell and line styles, which decode then updates in place.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GraphReportDefinition implements Serializable, Cloneable {
	private static final long serialVersionUID = 350038L;

	/**
	 * decode ignores any text that does not begin with this prefix.
	 */
	private static final String ENCODE_KEY = ":REPORT_DEFINITION:" + "GRAPH";

	public static final int GRAPH_LAYOUT_HIERARCHICAL = 1;

	public static final int GRAPH_LAYOUT_TREE = 2;

	public static final int GRAPH_LAYOUT_COMPACT_TREE = 3;

	public static final int GRAPH_LAYOUT_RADIAL_TREE = 4;

	public static final int GRAPH_LAYOUT_ORGANIC = 5;

	public static final int GRAPH_LAYOUT_SELF_ORGANIC = 6;

	public static final int GRAPH_LAYOUT_SPRING = 7;

	public static final int GRAPH_LAYOUT_GRID = 8;

	public static final int ORIENTATION_TOP = 1;

	public static final int ORIENTATION_BOTTOM = 2;

	public static final int ORIENTATION_LEFT = 3;

	public static final int ORIENTATION_RIGHT = 4;

	public static final String FIELD_ID = "Id";

	public static final String FIELD_DISPLAY = "Display";

	public static final String FIELD_PARENT = "Parent";

	public static final String FIELD_CELL_STYLE = "Cell Style";

	public static final String FIELD_LINE_STYLE = "Line Style";

	public static final String FIELD_CELL_SHAPE = "Cell Shape";

	public static final String FIELD_CHILDREN = "Children";

	public static final String FIELD_ICON = "Icon";

	public static final String ROOTS = "ROOTS";
	
	private GraphCellStyle cellStyle;
	private GraphLineStyle lineStyle;
	/**
	 * These defaults remain when decoded text lacks a layout or orientation entry or gives an
	 * empty value.
	 */
	private int layout = GRAPH_LAYOUT_HIERARCHICAL;

	private int orientation = ORIENTATION_TOP;

	/**
	 * Written and read with the "^~" and "^:" separators. getGraphAttributeMappings and
	 * setGraphAttributeMappings read and write this same field.
	 */
	private List<List<String>> attributeMappings;

	private List<GraphCellStyle> graphCellStyles;

	private List<GraphLineStyle> graphLineStyles;

	private List<List<String>> advanceOptions;

	/**
	 * These codes are written before each "^^" and matched by decode's switch. Changing a number
	 * stops older text from filling that section.
	 */
	private static final int GRAPH_LAYOUT = 1;
	private static final int OREINTATION = 2;
	private static final int CELL_STYLE = 3;
	private static final int LINE_STYLE = 4;
	private static final int ATTR_MAPPINGS = 5;
	private static final int GRAPH_CELL_STYLES = 6;
	private static final int GRAPH_LINE_STYLES = 7;
	private static final int ADVANCE_OPTIONS = 8;

	public GraphReportDefinition() {
		// encode and decode call methods on cellStyle and lineStyle, so they rely on these objects
		// set here. A setter passing null would make them throw.
		setDefaults();
	}

	private void setDefaults() {
		cellStyle = new GraphCellStyle(true);
		lineStyle = new GraphLineStyle(true);
	}


	public List<List<String>> getAttributeMappings() {
		return attributeMappings;
	}

	public void setAttributeMappings(List<List<String>> attributeMappings) {
		this.attributeMappings = attributeMappings;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public List<List<String>> getGraphAttributeMappings() {
		return attributeMappings;
	}

	public void setGraphAttributeMappings(List<List<String>> graphAttributeMappings) {
		this.attributeMappings = graphAttributeMappings;
	}

	public List<List<String>> getAdvanceOptions() {
		return advanceOptions;
	}

	public void setAdvanceOptions(List<List<String>> advanceOptions) {
		this.advanceOptions = advanceOptions;
	}

	
	public GraphCellStyle getCellStyle() {
		return cellStyle;
	}

	public void setCellStyle(GraphCellStyle cellStyle) {
		this.cellStyle = cellStyle;
	}

	
	public GraphLineStyle getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(GraphLineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * Returns null rather than throwing when the list is null or empty or the index is out of
	 * range. For example, index 2 on a two-element list gives null.
	 */
	public GraphCellStyle getGraphCellStyle(int index) {
		if (Utils.checkNullEmpty(graphCellStyles)) {
			return null;
		}
		if (index < 0 || graphCellStyles.size() <= index) {
			return null;
		}
		return graphCellStyles.get(index);
	}

	public List<GraphCellStyle> getGraphCellStyles() {
		return graphCellStyles;
	}

	public void setGraphCellStyles(List<GraphCellStyle> graphCellStyles) {
		this.graphCellStyles = graphCellStyles;
	}

	/**
	 * Same bounds rule as getGraphCellStyle, applied to the line style list.
	 */
	public GraphLineStyle getGraphLineStyle(int index) {
		if (Utils.checkNullEmpty(graphLineStyles)) {
			return null;
		}
		if (index < 0 || graphLineStyles.size() <= index) {
			return null;
		}
		return graphLineStyles.get(index);
	}

	public List<GraphLineStyle> getGraphLineStyles() {
		return graphLineStyles;
	}

	public void setGraphLineStyles(List<GraphLineStyle> graphLineStyles) {
		this.graphLineStyles = graphLineStyles;
	}

	/**
	 * The sections are always written in the same order: cell style (3), line style (4), layout
	 * (1), orientation (2) and mappings (5). A default object gives
	 * ":REPORT_DEFINITION:GRAPH~#3^^<cell>~#4^^<line>~#1^^1~#2^^1~#5^^<mappings>".
	 */
	public String encode() {
		List<String> params = new ArrayList<String>();
		params.add(CELL_STYLE + "^^" + cellStyle.encode());
		params.add(LINE_STYLE + "^^" + lineStyle.encode());
		params.add(GRAPH_LAYOUT + "^^" + layout);
		params.add(OREINTATION + "^^" + orientation);
		
		params.add(ATTR_MAPPINGS + "^^"
				+ Utils.getString(Utils.encodeList(attributeMappings, "^~", "^:")));
		// The style lists and advanced options are written only when non-empty. The list items are
		// joined with "^>", which decode splits on.
		if (!Utils.checkNullEmpty(getGraphCellStyles())) {
			params.add(GRAPH_CELL_STYLES + "^^" + Utils.getTokenSeparatedString(getGraphCellStyles(), "^>"));
		}
		if (!Utils.checkNullEmpty(getGraphLineStyles())) {
			params.add(GRAPH_LINE_STYLES + "^^" + Utils.getTokenSeparatedString(getGraphLineStyles(), "^>"));
		}
		if (!Utils.checkNullEmpty(getAdvanceOptions())) {
			params.add(ADVANCE_OPTIONS + "^^"
					+ Utils.getString(Utils.encodeList(getAdvanceOptions(), "^~", "^:")));
		}
		return ENCODE_KEY + "~#" + Utils.getTokenSeparatedString(params, "~#");
	}

	public void decode(String encodedStr) {
		String keyStr = Utils.getString(encodedStr);
		// Text with another prefix leaves every field unchanged.
		if (!keyStr.startsWith(ENCODE_KEY)) {
			return;
		}
		List<String[]> reportDefinitionTokens = SMDUtils.decodeTokens(encodedStr.substring(ENCODE_KEY
				.length()), "~#", "^^");
		for (int i = 0; i < reportDefinitionTokens.size(); ++i) {
			String[] reportDefinition = reportDefinitionTokens.get(i);
			// A non-numeric section code throws NumberFormatException. A numeric code the switch
			// does not know is ignored.
			int token = Integer.parseInt(reportDefinition[0]);
			String initval = reportDefinition[1];
			// An empty value is skipped, so the field keeps its current or default value.
			if (Utils.checkNullEmpty(initval)) {
				continue;
			}
			switch (token) {
			case GRAPH_LAYOUT:
				layout = Utils.getInt(initval);
				break;
			case OREINTATION:
				orientation = Utils.getInt(initval);
				break;
			case CELL_STYLE:
				// Decodes into the existing style, so its constructor defaults survive any key the
				// text omits. For example, "LINE_STYLE=2" still leaves a right arrow in the
				// default colour.
				cellStyle.decode(initval);
				break;
			case LINE_STYLE:
				lineStyle.decode(initval);
				break;
			case ATTR_MAPPINGS:
				attributeMappings = Utils.decodeList(initval, "^~", "^:");
				break;
			case GRAPH_CELL_STYLES:
				// Each item is decoded into a fresh style made with the no-argument constructor.
				// Fields missing from its text are therefore 0 or null, not the defaults, and the
				// new list replaces the old one.
				List<String> cellStyles = Utils.getValueAsList(initval, "^>");
				List<GraphCellStyle> graphCellStyles = new ArrayList<GraphCellStyle>();
				for (String firstLevel : cellStyles) {
					GraphCellStyle style = new GraphCellStyle();
					style.decode(firstLevel);
					graphCellStyles.add(style);
				}
				setGraphCellStyles(graphCellStyles);
				break;
			case GRAPH_LINE_STYLES:
				List<String> lineStyles = Utils.getValueAsList(initval, "^>");
				List<GraphLineStyle> graphLineStyles = new ArrayList<GraphLineStyle>();
				for (String firstLevel : lineStyles) {
					GraphLineStyle style = new GraphLineStyle();
					style.decode(firstLevel);
					graphLineStyles.add(style);
				}
				setGraphLineStyles(graphLineStyles);
				break;
			case ADVANCE_OPTIONS:
				setAdvanceOptions(Utils.decodeList(initval, "^~", "^:"));
				break;

			}
		}
	}

	@Override
	public Object clone() {
		try {
			// Object.clone is shallow. The copy shares the style objects and lists with the
			// original, so decoding into one changes the default styles seen by both.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
}
