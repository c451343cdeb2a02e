/*
 * Holds the chart settings of a pivot (pivot name, row field, measure column and chart type) and
 * turns them into a delimited string and back. encode writes the key prefix and then one entry per
 * setting, each a numeric tag, "^~" and the value, with entries joined by "##". decode cuts the
 * prefix, splits the rest with SMDUtils.decodeTokens and picks the setter by tag.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PivotChartConfiguration implements Serializable, Cloneable {
	
	private static final long serialVersionUID = -9212546413641193581L;
	
	private String chartPivot;
	private String chartRowField;
	private int chartType;
	private int chartMeasureColumn;
	
	private static final String ENCODE_KEY = ":PIVOT_CHART_CONFIGURATION";
	
	/**
	 * Tags written in front of each value; decode matches on these numbers, so changing one stops
	 * strings stored earlier from being read back.
	 */
	private static final int CHART_PIVOT			= 11;
	private static final int CHART_ROWFIELD			= 12;
	private static final int CHART_MEASURE			= 13;
	private static final int CHART_TYPE				= 14;
	
	
	public PivotChartConfiguration() {
		
	}
	
	
	public String getChartRowField() {
		return chartRowField;
	}
	public void setChartRowField(String chartRowField) {
		this.chartRowField = chartRowField;
	}
	public String getChartPivot() {
		return chartPivot;
	}
	public void setChartPivot(String chartPivot) {
		this.chartPivot = chartPivot;
	}

	public int getChartType() {
		return chartType;
	}

	public void setChartType(int charType) {
		this.chartType = charType;
	}

	public int getChartMeasureColumn() {
		return chartMeasureColumn;
	}

	public void setChartMeasureColumn(int chartMeasureColumn) {
		this.chartMeasureColumn = chartMeasureColumn;
	}
	
	
	/**
	 * A pivot named Region gives the entry "11^~Region". Concatenation writes a null pivot or row
	 * field as the text null, which decode turns back into null.
	 */
	public static String encode(PivotChartConfiguration config) {
		List<String> values = new ArrayList<String>();
		values.add(CHART_PIVOT + "^~" + config.getChartPivot());
		values.add(CHART_ROWFIELD + "^~" + config.getChartRowField());
		values.add(CHART_MEASURE + "^~" + config.getChartMeasureColumn());
		values.add(CHART_TYPE + "^~" + config.getChartType());
		
		return ENCODE_KEY + "##" + Utils.getTokenSeparatedString(values, "##");
	}
	
	
	public static PivotChartConfiguration decode(String configString) {
		
		if(Utils.checkNullEmpty(configString)) {
			return null;
		}
		PivotChartConfiguration config = new PivotChartConfiguration();
		
		// The prefix is cut by its length and not compared, so the input must start with
		// ENCODE_KEY for the tokens that follow to line up.
		configString = configString.substring(ENCODE_KEY.length()); 
		List<String[]> values = SMDUtils.decodeTokens(configString, "##", "^~");
		
		for (String[] value : values) {
			
			int token = Integer.parseInt(value[0]);
			String tokenValue = value[1];
			// Blank values are skipped, so the field keeps its default: null for the strings, 0
			// for the ints.
			if(tokenValue == null || tokenValue.trim().length() == 0) {
				continue;
			}
			
			switch (token) {
			
			case CHART_PIVOT:
				config.setChartPivot("null".equals(tokenValue) ? null : tokenValue);
				break;
				
			case CHART_ROWFIELD:
				config.setChartRowField("null".equals(tokenValue) ? null : tokenValue);
				break;
				
			case CHART_MEASURE:
				// A value that is not numeric throws NumberFormatException out of decode.
				config.setChartMeasureColumn(Integer.parseInt(tokenValue));
				break;
				
			case CHART_TYPE:
				config.setChartType(Integer.parseInt(tokenValue));
				break;

			// Unknown tags are ignored, so extra entries in a string do not stop it from decoding.
			default:
				break;
			}
		}
		return config;
	}
	
	
	
	/**
	 * Object.clone copies fields shallowly; since every field is a String or an int, the copy
	 * shares nothing mutable with the source.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
