/*
 * Holds a whole pivot layout: pivot fields, row fields, measures, total flags, chart settings,
 * miscellaneous settings and display options. encodePivot writes each property as a numeric code,
 * "^^" and a value, joined by "~#" behind ENCODE_KEY. Nested lists use ":~", and the chart
 * settings use PivotChartConfiguration.encode. decodePivot reverses this, either into a new object
 * or into an existing one. The static decodePivot(String) sends strings without the key to
 * decodeOld, which reads an older positional format. The instance encode and decode methods
 * satisfy PersistableObject by calling these static methods.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PivotConfiguration implements Serializable, Cloneable, PersistableObject<PivotConfiguration> {

	private static final long serialVersionUID = -8291317022863912260L;

	private List<PivotField> pivots;
	
	private List<PivotMeasure> measures;
	
	private List<PivotField> rowFields;
	
	private boolean showGroupTotal;
	
	/**
	 * Defaults to true; decode changes it only when a TOTALS entry is present.
	 */
	private boolean showGrandTotal = true;
	
	private boolean showRowTotal = true;
	
	private boolean groupPivotByMeasures;
	
	private boolean showAsChart;
	
	/**
	 * Not written by encodePivot, so decoding never sets it; a fresh object keeps 2.
	 */
	private int displayType = 2;
	
	private PivotChartConfiguration chartConfig;
	
	private boolean executeOnServer = false;
	
	/**
	 * -1 is written to the string as a number like any other count.
	 */
	private int suppressDuplicateCount = -1;
	
	private boolean verticalPivotHeaders = false;
	
	private int headerHeight = -1;
	
	/**
	 * Not part of the encoded string, like displayType and isActive.
	 */
	private List<Integer> pivotOnlyColumnIndices;

	private List<List<String>> miscSettings;
	
	private List<PivotTotal> pivotTotals;

	private static final String ENCODE_KEY = ":PIVOT_CONFIGURATION";
	
	public static final String JIDE_PIVOT_LAYOUT_KEY = ":JIDE_PIVOT_LAYOUT";
	
	private boolean isActive = true;
	
	public static final String GRAND_TOTAL_DISPLAY = "GRAND-TOTAL-DISPLAY";
	
	public static final String ROW_TOTAL_DISPLAY = "ROW-TOTAL-DISPLAY";
	
	public static final String AUTO_COLUMN_WIDTH = "AUTO-COLUMN-WIDTH";
	
	public static final String AUTO_COLUMN_WIDTH_MARGIN="AUTO-COLUMN-WIDTH-MARGIN";
	
	/**
	 * Property codes written in front of every value and matched in decodePivot; they must stay
	 * stable for stored strings to decode.
	 */
	private static final int PIVOTS = 11;
	
	private static final int ROW_FIELDS = 12;
	
	private static final int MEASURES = 13;
	
	private static final int TOTALS = 14;
	
	private static final int PIVOT_GROUPING = 15;
	
	private static final int PIVOT_CHART_CONFIG = 16;
	
	private static final int SHOW_AS_PIVOT_CHART = 17;
	
	private static final int EXECUTE_ON_SERVER = 18;
	
	private static final int SUPPRESS_DUPLICATE_COUNT = 19;
	
	private static final int MISC_SETTINGS = 20;
	
	private static final int PIVOT_TOTALS = 21;
	
	private static final int HEADER_HEIGHT = 22;
	
	private static final int VERTICAL_HEADERS = 23;
	
	
	public PivotConfiguration() {
		
	}
	
	
	public List<PivotField> getPivots() {
		return pivots;
	}
	public void setPivots(List<PivotField> pivots) {
		this.pivots = pivots;
	}
	public List<PivotMeasure> getMeasures() {
		return measures;
	}
	public void setMeasures(List<PivotMeasure> measures) {
		this.measures = measures;
	}
	public List<PivotField> getRowFields() {
		return rowFields;
	}
	public void setRowFields(List<PivotField> rowFields) {
		this.rowFields = rowFields;
	}
	public boolean isShowGroupTotal() {
		return showGroupTotal;
	}
	public void setShowGroupTotal(boolean showGroupTotal) {
		this.showGroupTotal = showGroupTotal;
	}
	public boolean isShowGrandTotal() {
		return showGrandTotal;
	}
	public void setShowGrandTotal(boolean showGrandTotal) {
		this.showGrandTotal = showGrandTotal;
	}
	public boolean isShowRowTotal() {
		return showRowTotal;
	}
	public void setShowRowTotal(boolean showRowTotal) {
		this.showRowTotal = showRowTotal;
	}
	public int getDisplayType() {
		return displayType;
	}
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public boolean isGroupPivotByMeasures() {
		return groupPivotByMeasures;
	}

	public void setGroupPivotByMeasures(boolean groupPivotByMeasures) {
		this.groupPivotByMeasures = groupPivotByMeasures;
	}

	public boolean isShowAsChart() {
		return showAsChart;
	}

	public void setShowAsChart(boolean showAsChart) {
		this.showAsChart = showAsChart;
	}

	public PivotChartConfiguration getChartConfig() {
		return chartConfig;
	}

	public void setChartConfig(PivotChartConfiguration chartConfig) {
		this.chartConfig = chartConfig;
	}

	public boolean isExecuteOnServer() {
		return executeOnServer;
	}

	public void setExecuteOnServer(boolean executeOnServer) {
		this.executeOnServer = executeOnServer;
	}

	public int getSuppressDuplicateCount() {
		return suppressDuplicateCount;
	}

	public void setSuppressDuplicateCount(int suppressDuplicateCount) {
		this.suppressDuplicateCount = suppressDuplicateCount;
	}

	public List<List<String>> getMiscSettings() {
		return miscSettings;
	}

	public void setMiscSettings(List<List<String>> miscSettings) {
		this.miscSettings = miscSettings;
	}


	public List<PivotTotal> getPivotTotals() {
		return pivotTotals;
	}


	public void setPivotTotals(List<PivotTotal> pivotTotals) {
		this.pivotTotals = pivotTotals;
	}

	

	public boolean isActive() {
		return isActive;
	}


	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}


	public boolean isVerticalPivotHeaders() {
		return verticalPivotHeaders;
	}


	public void setVerticalPivotHeaders(boolean verticalPivotHeaders) {
		this.verticalPivotHeaders = verticalPivotHeaders;
	}


	public int getHeaderHeight() {
		return headerHeight;
	}


	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}


	public List<Integer> getPivotOnlyColumnIndices() {
		return pivotOnlyColumnIndices;
	}


	public void setPivotOnlyColumnIndices(List<Integer> pivotOnlyColumnIndices) {
		this.pivotOnlyColumnIndices = pivotOnlyColumnIndices;
	}


	@Override
	public String encode() {
		return encodePivot(this);
	}
	
	
	/**
	 * Fills this object in place and returns it. Properties missing from the string keep their
	 * current values. A string without ENCODE_KEY leaves the object unchanged here, unlike the
	 * static decodePivot(String), which falls back to decodeOld.
	 */
	@Override
	public PivotConfiguration decode(String encodedString) {
		decodePivot(this, encodedString);
		return this;
	}
	
	/**
	 * Returns null when the configuration is null.
	 */
	public static String encodePivot(PivotConfiguration pivotConfig) {
		
		String encodedValues = null;
		if(pivotConfig != null) {
			
			List<String> propertyStrings = new ArrayList<String>();
			
			propertyStrings.add(PIVOTS + "^^" + Utils.getTokenSeparatedString(pivotConfig.getPivots(), ":~"));
			propertyStrings.add(ROW_FIELDS + "^^" + Utils.getTokenSeparatedString(pivotConfig.getRowFields(), ":~"));
			propertyStrings.add(MEASURES + "^^" + Utils.getTokenSeparatedString(pivotConfig.getMeasures(), ":~"));
			// totals packed as bits: group = 4, row = 2, grand = 1
			propertyStrings.add(TOTALS + "^^" + 
					(4 * (pivotConfig.isShowGroupTotal() ? 1 : 0)
					+ 2 * (pivotConfig.isShowRowTotal() ? 1 : 0)
					+ 1 * (pivotConfig.isShowGrandTotal() ? 1 : 0)));
			propertyStrings.add(PIVOT_GROUPING + "^^" + (pivotConfig.isGroupPivotByMeasures() ? 1 : 0));
			propertyStrings.add(SHOW_AS_PIVOT_CHART + "^^" + (pivotConfig.isShowAsChart() ? 1 : 0));
			// The chart entry is written only when a chart configuration exists; when it is
			// absent, decoding leaves chartConfig as it was.
			if(pivotConfig.getChartConfig() != null) {
				// The nested string uses ## and ^~ rather than the outer ~# and ^^, so it can be
				// carried as a single property value.
				propertyStrings.add(PIVOT_CHART_CONFIG + "^^" + PivotChartConfiguration.encode(pivotConfig.getChartConfig()));
			}
			propertyStrings.add(EXECUTE_ON_SERVER + "^^" + (pivotConfig.isExecuteOnServer() ? 1 : 0));
			propertyStrings.add(SUPPRESS_DUPLICATE_COUNT + "^^" + pivotConfig.getSuppressDuplicateCount());
			
			
			//misc setting as pair of lists config parameter and list of values
			propertyStrings.add(MISC_SETTINGS + "^^" + Utils.getString(Utils.encodeList(pivotConfig.getMiscSettings(), "^~", "^:")));
			
			propertyStrings.add(PIVOT_TOTALS + "^^" + Utils.getString(Utils.getTokenSeparatedString(pivotConfig.getPivotTotals(), ":~")));
			
			propertyStrings.add(HEADER_HEIGHT + "^^" + pivotConfig.getHeaderHeight());
			
			// Written as true or false, unlike the other flags, which use 1 or 0; decode reads it
			// with Boolean.valueOf to match.
			propertyStrings.add(VERTICAL_HEADERS + "^^" + pivotConfig.isVerticalPivotHeaders());
			
			// The key is followed by ~# as well, so the string looks like
			// ":PIVOT_CONFIGURATION~#11^^...~#12^^...".
			encodedValues = ENCODE_KEY + "~#" + (Utils.getTokenSeparatedString(propertyStrings, "~#"));
		}
		return encodedValues;
	}
	
	
	/**
	 * Returns null for null or empty input. Only strings that start with ENCODE_KEY use the coded
	 * format; any other string goes to decodeOld.
	 */
	public static PivotConfiguration decodePivot(String encodedString) {
		
		if(Utils.checkNullEmpty(encodedString)) {
			return null;
		}
		if(! Utils.getString(encodedString).startsWith(ENCODE_KEY)) {
			return decodeOld(encodedString);
		}
		
		PivotConfiguration config = new PivotConfiguration();
		decodePivot(config, encodedString);
		
		return config;
	}
	
	
	public static void decodePivot(PivotConfiguration config, String encodedString) {
		if(Utils.checkNullEmpty(encodedString)) {
			return;
		}
		if(! Utils.getString(encodedString).startsWith(ENCODE_KEY)) {
			return;
		}
		// After the key is cut, a leading ~# remains in front of the first property.
		encodedString = encodedString.substring(ENCODE_KEY.length()); 
		
		List<String[]> properties = SMDUtils.decodeTokens(encodedString, "~#", "^^");
		
		for (String[] property : properties) {
			
			int propertyCode = Integer.parseInt(property[0]);
			String encodedPropertyValue = property[1];
			// Empty values are skipped, so an empty pivot list in the string leaves pivots unset
			// (null on a new object) rather than an empty list.
			if(encodedPropertyValue == null || encodedPropertyValue.trim().length() == 0) {
				continue;
			}
			
			switch (propertyCode) {
			
			// Both lists share the same parsing: items are split on :~ and each is rebuilt by
			// PivotField.decode; the code then picks which setter gets the list.
			case PIVOTS:
			case ROW_FIELDS:
				List<String> pivots = Utils.getValueAsList(encodedPropertyValue, ":~");
				List<PivotField> pivotList = new ArrayList<PivotField>();
				for (int i = 0; i < pivots.size(); i++) {
					PivotField pivot = new PivotField();
					pivot.decode(pivots.get(i));
					pivotList.add(pivot);
				}
				if(propertyCode == PIVOTS) {
					config.setPivots(pivotList);
				} else if(propertyCode == ROW_FIELDS) {
					config.setRowFields(pivotList);
				}
				break;
				
			case MEASURES:
				List<String> measures = Utils.getValueAsList(encodedPropertyValue, ":~");
				List<PivotMeasure> measureList = new ArrayList<PivotMeasure>();
				for (int i = 0; i < measures.size(); i++) {
					PivotMeasure measure = new PivotMeasure();
					measure.decode(measures.get(i));
					measureList.add(measure);
				}
				config.setMeasures(measureList);
				break;
				
			// Reverses the packing in encodePivot: bit 0 is grand total, bit 1 row total, bit 2
			// group total. For example, 3 turns on grand and row totals with group off, and 4
			// turns on only the group total.
			case TOTALS:
				int totals = Integer.parseInt(encodedPropertyValue);
				config.setShowGrandTotal(Utils.isBitTrue(totals, 0));
				config.setShowRowTotal(Utils.isBitTrue(totals, 1));
				config.setShowGroupTotal(Utils.isBitTrue(totals, 2));
				break;
				
				
			case PIVOT_GROUPING:
				// Only the exact text 1 gives true; any other value gives false.
				config.setGroupPivotByMeasures("1".equals(encodedPropertyValue));
				break;
				
			case PIVOT_CHART_CONFIG:
				config.setChartConfig(PivotChartConfiguration.decode(encodedPropertyValue));
				break;
				
			case SHOW_AS_PIVOT_CHART:
				config.setShowAsChart("1".equals(encodedPropertyValue));
				break;
				
			case EXECUTE_ON_SERVER:
				config.setExecuteOnServer("1".equals(encodedPropertyValue));
				break;
				
			case SUPPRESS_DUPLICATE_COUNT:
				config.setSuppressDuplicateCount(Integer.parseInt(encodedPropertyValue));
				break;
				
			case MISC_SETTINGS:
				config.setMiscSettings(Utils.decodeList(encodedPropertyValue, "^~", "^:"));
				break;
				
			case PIVOT_TOTALS:
				List<String> pivotTotalsStrings = Utils.getValueAsList(encodedPropertyValue, ":~");
				List<PivotTotal> pivotTotalsList = new ArrayList<PivotTotal>();
				for (int i = 0; i < pivotTotalsStrings.size(); i++) {
					PivotTotal pivotTotals = new PivotTotal();
					pivotTotals.decode(pivotTotalsStrings.get(i));
					pivotTotalsList.add(pivotTotals);
				}
				config.setPivotTotals(pivotTotalsList);
				break;
			case HEADER_HEIGHT:
				config.setHeaderHeight(Utils.getInt(encodedPropertyValue));
				break;
				
			case VERTICAL_HEADERS:
				// Boolean.valueOf gives true only for true, in any letter case.
				config.setVerticalPivotHeaders(Boolean.valueOf(encodedPropertyValue));
				break;
			}
		}
	}
	
	
	
	/**
	 * Reads the older positional format, split on :~. Slot 0 is the pivot column; 1 holds row
	 * field names joined by ^>; 2 holds measure names; 3 to 5 hold the group, grand and row total
	 * flags; 6 to 8 hold the pivot's sort column, sort order and value count; 9 holds the measure
	 * functions.
	 */
	public static PivotConfiguration decodeOld(String encodedString) {
		
		if(encodedString == null || encodedString.trim().length() == 0) {
			return null;
		}
		
		PivotConfiguration config = new PivotConfiguration();
		
		List<String> values = Utils.getValueAsList(encodedString, ":~", false);
		
		// Slots 6 to 8 describe the pivot, so they are read only when a pivot column is present.
		if(! Utils.checkNullEmpty(values.get(0))) {
			List<PivotField> pivotList = new ArrayList<PivotField>();
			PivotField pf = new PivotField(values.get(0));
			pf.setSortColumn(values.get(6));
			pf.setSortOrder(Boolean.valueOf(values.get(7)));
			String countString = values.get(8);
			// A blank count leaves the field at its default of -1.
			if(countString != null && countString.length() != 0) {
				pf.setValueCount(Integer.parseInt(countString));
			}
			pivotList.add(pf);
			
			config.setPivots(pivotList);
		}
		
		List<String> rowFieldNames = Utils.getValueAsList(values.get(1), "^>");
		
		List<PivotField> rowFields = new ArrayList<PivotField>();
		for (int i = 0; i < rowFieldNames.size(); i++) {
			rowFields.add(new PivotField(rowFieldNames.get(i)));
		}
		config.setRowFields(rowFields);
		
		List<String> measureNames = Utils.getValueAsList(values.get(2), "^>", false);
		List<PivotMeasure> measureFields = new ArrayList<PivotMeasure>();
		List<String> functions = Utils.getValueAsList(values.get(9), "^>", false);
		for (int i = 0; i < measureNames.size(); i++) {
			PivotMeasure newMeasure = new PivotMeasure(measureNames.get(i));
			// A measure with no function at the same index gets Sum. With three measures and one
			// function, the second and third measures use Sum.
			if(functions.size() > i) {
				newMeasure.setFunction(functions.get(i));
			} else {
				newMeasure.setFunction("Sum");
			}
			measureFields.add(newMeasure);
		}
		config.setMeasures(measureFields);
		
		config.setShowGroupTotal(Boolean.valueOf(values.get(3)));
		config.setShowGrandTotal(Boolean.valueOf(values.get(4)));
		config.setShowRowTotal(Boolean.valueOf(values.get(5)));
		return config;
	}
	
	@Override
	public String toString() {
		return "Pivot Configuration";
	}
	
	@Override
	public PivotConfiguration clone() {
		try {
			return (PivotConfiguration) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static final int PIVOT_TOTAL_ROW = 1;
	public static final int PIVOT_TOTAL_GROUP = 2;
	public static final int PIVOT_TOTAL_GRAND = 3; 
}
