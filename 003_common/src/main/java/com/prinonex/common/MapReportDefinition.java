/*
 * Holds the settings of a map report (tile provider, zoom, center, column mappings and waypoint
 * shape, size and color) and turns them into one string and back. encode writes each setting as a
 * numeric tag and its value joined by "^^", joins those pairs with "~#" and puts the ENCODE_KEY
 * marker in front. decode checks for the marker, splits the string the same way and sends each tag
 * to its setter. The center and mappings lists are nested and use "^~" and "^:" as inner
 * separators. centerLocation is not part of the encoded string.
 */
package com.prinonex.common;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapReportDefinition implements Serializable, Cloneable{
	private static final long serialVersionUID = -2626353259262146488L;
	public static final int MAP_PROVIDER_OPEN_STREET = 1;
	public static final int MAP_PROVIDER_GOOGLE = 2;
	public static final int MAP_PROVIDER_SWING_LAB_BM = 3;

	public static final String FIELD_POSTCODE = "Postcode";
	public static final String FIELD_COUNTRY = "Country";
	public static final String FIELD_STATE = "State";
	public static final String FIELD_CITY = "City";
	public static final String FIELD_DISPLAY = "Display";
	public static final String FIELD_LATITUDE = "Latitude";
	public static final String FIELD_LONGITUDE = "Longitude";

	/**
	 * decode ignores any string that does not start with this marker, so it also tells map
	 * definitions apart from other report definitions.
	 */
	private static final String ENCODE_KEY = ":REPORT_DEFINITION:MAP_REPORT";
	private int provider = MAP_PROVIDER_OPEN_STREET;
	private List<List<String>> columnMappings;
	private int zoom = 0;
	private List<List<String>> center;
	
	/**
	 * These tag numbers go before "^^" in encode and are matched in decode's switch, so changing
	 * one makes strings already stored unreadable for that field.
	 */
	private static final int PROVIDER = 11;
	private static final int MAPPINGS = 12;
	private static final int ZOOM = 13;
	private static final int CENTER = 14;
	private static final int WAYPOINT_SHAPE = 15;
	private static final int WAYPOINT_SIZE = 16;
	private static final int WAYPOINT_COLOR = 17;
	
	private SMDMapLocation centerLocation;

	private String waypointShape;
	private int waypointSize;
	private Color waypointColor = DEFAULT_WAYPOINT_COLOR;
	/**
	 * The default is read from the resource bundle key "WaypointColor" when the class loads.
	 * Instance field initializers run after that, so waypointColor picks up the loaded value.
	 */
	public static final Color DEFAULT_WAYPOINT_COLOR = SMDResourceBundle.getInstance().getColor("WaypointColor");
	
	public MapReportDefinition() {
	}

	/**
	 * With provider 1 and zoom 5 the result starts
	 * ":REPORT_DEFINITION:MAP_REPORT~#11^^1~#13^^5~#14^^…". Each value is found by its tag, so the
	 * order of tokens does not matter to decode.
	 */
	public String encode() {
		List<String> tokens = new ArrayList<String>();
		tokens.add(PROVIDER + "^^" + provider);
		tokens.add(ZOOM + "^^" + zoom);
		
		tokens.add(CENTER + "^^" + Utils.getString(Utils.encodeList(center, "^~", "^:")));
		tokens.add(MAPPINGS + "^^" + Utils.getString(Utils.encodeList(columnMappings, "^~", "^:")));
		tokens.add(WAYPOINT_SHAPE + "^^" + Utils.getString(waypointShape));
		tokens.add(WAYPOINT_SIZE + "^^" + Utils.getString(Integer.valueOf(waypointSize)));
		// The color is written with Utils.encodeColor and read back with Color.decode, so the two
		// must agree on the text form of a color.
		tokens.add(WAYPOINT_COLOR + "^^" + Utils.encodeColor(waypointColor));
		return ENCODE_KEY + "~#" + Utils.getTokenSeparatedString(tokens, "~#");
	}


	public void decode(String value) {
		if (!Utils.getString(value).startsWith(ENCODE_KEY)) {
			return;
		}
		// Only the text after the marker is tokenized.
		value = value.substring(ENCODE_KEY.length());
		List<String[]> tokens = SMDUtils.decodeTokens(value, "~#", "^^");
		for (String []token : tokens) {
			// A tag that is not a number throws NumberFormatException. A numeric tag that matches
			// no case is skipped.
			int type = Integer.parseInt(token[0]);
			String tokenValue = token[1];
			// A blank value leaves the field unchanged, so the field keeps its default or its
			// earlier value. For example, an empty waypoint shape keeps waypointShape as it was.
			if (tokenValue == null || tokenValue.trim().length() == 0) {
				continue;
			}
			switch (type) {
			case PROVIDER:
				setProvider(Utils.getInt(tokenValue));
				break;
			case MAPPINGS:
				setColumnMappings(Utils.decodeList(tokenValue, "^~", "^:"));
				break;
			case ZOOM:
				setZoom(Utils.getInt(tokenValue));
				break;
			case CENTER:
				setCenter(Utils.decodeList(tokenValue, "^~", "^:"));
				break;
			case WAYPOINT_SHAPE:
				setWaypointShape(Utils.getString(tokenValue));
				break;
			case WAYPOINT_SIZE:
				setWaypointSize(Utils.getInt(tokenValue));
				break;
			case WAYPOINT_COLOR:
				setWaypointColor(Color.decode(tokenValue));
				break;
			}
		}
	}


	public int getProvider() {
		return provider;
	}


	public void setProvider(int provider) {
		this.provider = provider;
	}


	public List<List<String>> getColumnMappings() {
		return columnMappings;
	}


	public void setColumnMappings(List<List<String>> columnMappings) {
		this.columnMappings = columnMappings;
	}


	public int getZoom() {
		return zoom;
	}


	public void setZoom(int zoom) {
		this.zoom = zoom;
	}


	public List<List<String>> getCenter() {
		return center;
	}


	public void setCenter(List<List<String>> center) {
		this.center = center;
	}


	public SMDMapLocation getCenterLocation() {
		return centerLocation;
	}


	public void setCenterLocation(SMDMapLocation centerLocation) {
		this.centerLocation = centerLocation;
	}

	public String getWaypointShape() {
		return waypointShape;
	}

	public void setWaypointShape(String waypointShape) {
		this.waypointShape = waypointShape;
	}

	public int getWaypointSize() {
		return waypointSize;
	}

	public void setWaypointSize(int waypointSize) {
		this.waypointSize = waypointSize;
	}

	public Color getWaypointColor() {
		return waypointColor;
	}

	public void setWaypointColor(Color waypointColor) {
		this.waypointColor = waypointColor;
	}

	/**
	 * This is a shallow copy, so the clone shares the same center, mappings, location and color
	 * objects.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}
