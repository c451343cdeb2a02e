/*
 * Holds how one graph connector is drawn (stroke style, arrow ends, colour, shape, shape scale and
 * label) and converts it to and from a semicolon-separated KEY=value text. encode writes only the
 * fields that are set. decode first cuts the label off the end, then splits the rest on ';' and
 * each part on '='. It sets only the keys it recognises, so fields absent from the text keep their
 * current values. toString returns the same text, and equals and hashCode both use all six fields.
 */
package com.prinonex.common;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GraphLineStyle implements Serializable {
	private static final long serialVersionUID = 35038L;
	/**
	 * Read once, when the class loads, from the resource bundle key "GraphLineColor". The
	 * defaultStyle constructor uses it.
	 */
	public static final Color DEFAULT_LINE_COLOR = SMDResourceBundle.getInstance().getColor(
			"GraphLineColor");
	public static final int LINE_STYLE_SOLID = 1;
	public static final int LINE_STYLE_DASH = 2;
	public static final int LINE_STYLE_NONE = 3;

	public static final int LINE_SHAPE_SIMPLE = 1;
	public static final int LINE_SHAPE_RIGHT_CURVE = 2;
	public static final int LINE_SHAPE_LEFT_CURVE = 3;

	public static final int ARROW_STYLE_RIGHT = 1;
	public static final int ARROW_STYLE_LEFT = 2;
	public static final int ARROW_STYLE_BOTH = 3;
	public static final int ARROW_STYLE_NONE = 4;

	/**
	 * These strings are the keys in the encoded text. decode ignores unknown keys, so renaming one
	 * makes text written earlier lose that field silently when read back.
	 */
	public final static String LINE_STYLE = "LINE_STYLE";
	public final static String ARROW_STYLE = "ARROW_STYLE";
	public final static String LINE_COLOR = "LINE_COLOR";
	public final static String LINE_SHAPE = "LINE_SHAPE";
	public final static String LINE_SHAPE_SCALE = "LINE_SHAPE_SCALE";
	public final static String LABEL = "LABEL";

	private int lineStyle;
	private int arrowStyle;
	private Color lineColor;
	private int lineShape;
	private String lineShapeScale;
	private String label;

	/**
	 * Leaves the int fields at 0 and the references null. encode still writes the ints, for
	 * example "LINE_SHAPE=0;LINE_STYLE=0;ARROW_STYLE=0".
	 */
	public GraphLineStyle() {

	}

	/**
	 * With true, the style is solid, simple and right-arrowed in the default colour, and scale and
	 * label stay null. With false, it is the same as the no-argument constructor.
	 */
	public GraphLineStyle(boolean defaultStyle) {
		if (defaultStyle) {
			setLineStyle(LINE_STYLE_SOLID);
			setLineShape(LINE_SHAPE_SIMPLE);
			setArrowStyle(ARROW_STYLE_RIGHT);
			setLineColor(DEFAULT_LINE_COLOR);
		}
	}

	/**
	 * Stores each value as given, with no range or null checks.
	 */
	public GraphLineStyle(int lineStyle, int arrowStyle, Color lineColor, int lineShape,
			String lineShapeScale, String label) {
		this.lineStyle = lineStyle;
		this.arrowStyle = arrowStyle;
		this.lineColor = lineColor;
		this.lineShape = lineShape;
		this.lineShapeScale = lineShapeScale;
		this.label = label;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public int getArrowStyle() {
		return arrowStyle;
	}

	public void setArrowStyle(int arrowStyle) {
		this.arrowStyle = arrowStyle;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public int getLineShape() {
		return lineShape;
	}

	public void setLineShape(int lineShape) {
		this.lineShape = lineShape;
	}

	public String getLineShapeScale() {
		return lineShapeScale;
	}

	public void setLineShapeScale(String lineShapeScale) {
		this.lineShapeScale = lineShapeScale;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Int fields are written when they are 0 or more, so only a negative value keeps one out. The
	 * parts are joined with ';' in a fixed order, with the label always last, which decode relies
	 * on.
	 */
	public String encode() {
		List<String> returnList = new ArrayList<String>();
		if (lineShape >= 0) {
			returnList.add(LINE_SHAPE + "=" + getLineShape());
		}
		if (lineStyle >= 0) {
			returnList.add(LINE_STYLE + "=" + getLineStyle());
		}
		if (arrowStyle >= 0) {
			returnList.add(ARROW_STYLE + "=" + getArrowStyle());
		}
		if (lineColor != null) {
			returnList.add(LINE_COLOR + "=" + Utils.encodeColor(getLineColor()));
		}
		// The scale and label are written raw. A ';' or '=' inside the scale changes how decode
		// splits the text; the label is written last and decode reads it to the end.
		if (!Utils.checkNullEmpty(lineShapeScale)) {
			returnList.add(LINE_SHAPE_SCALE + "=" + lineShapeScale);
		}

		if (!Utils.checkNullEmpty(label)) {
			returnList.add(LABEL + "=" + label);
		}
		return Utils.getTokenSeparatedString(returnList, ";");
	}

	/**
	 * Updates this object in place and returns without any change when the input is empty.
	 */
	public void decode(String encodedStr) {
		if (Utils.checkNullEmpty(encodedStr)) {
			return;
		} else {
			// The label is always written last, so everything after its key is taken as its value.
			String labelValue = null;
			// The label key must start the text or follow a ';'. For "LINE_STYLE=1;LABEL=a;b",
			// labelIndex is 12, the value starts at 13+6=19 giving "a;b", and the text left to
			// split is "LINE_STYLE=1".
			int labelIndex = encodedStr.startsWith(LABEL + "=") ? 0 : encodedStr.indexOf(";"
					+ LABEL + "=");
			if (labelIndex >= 0) {
				labelValue = encodedStr.substring(encodedStr.indexOf(LABEL + "=", labelIndex)
						+ LABEL.length() + 1);
				encodedStr = encodedStr.substring(0, labelIndex);
			}
			// An empty label value is not applied, so any earlier label stays.
			if (labelValue != null && labelValue.length() > 0) {
				setLabel(labelValue);
			}
			// When the label was the whole text, the remainder is empty and is not split at all.
			List<String> params = encodedStr.length() > 0 ? Utils.getValueAsList(encodedStr, ";")
					: new ArrayList<String>();
			for (int i = 0; i < params.size(); i++) {
				List<String> keyValueList = Utils.getValueAsList(params.get(i), "=");
				String key = keyValueList.get(0);
				String value = null;
				// A part with no '=' gives no value and is skipped.
				if (keyValueList.size() > 1) {
					value = keyValueList.get(1);
				}
				if (value != null) {
					if (key.equals(LINE_SHAPE)) {
						setLineShape(Utils.getInt(value));
					} else if (key.equals(LINE_STYLE)) {
						setLineStyle(Utils.getInt(value));
					} else if (key.equals(ARROW_STYLE)) {
						setArrowStyle(Utils.getInt(value));
					} else if (key.equals(LINE_COLOR)) {
						setLineColor(Utils.decodeColor(value));
					} else if (key.equals(LINE_SHAPE_SCALE)) {
						setLineShapeScale(value);
					} else if (key.equals(LABEL)) {
						setLabel(value);
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		// Returns the encoded form, so printing a style shows exactly what is stored.
		return encode();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + arrowStyle;
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((lineColor == null) ? 0 : lineColor.hashCode());
		result = prime * result + lineShape;
		result = prime * result + ((lineShapeScale == null) ? 0 : lineShapeScale.hashCode());
		result = prime * result + lineStyle;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GraphLineStyle other = (GraphLineStyle) obj;
		if (arrowStyle != other.arrowStyle)
			return false;
		if (!Utils.checkEqualsIgnoreNull(label, other.label))
			return false;
		if (lineColor == null) {
			if (other.lineColor != null)
				return false;
		} else if (!lineColor.equals(other.lineColor))
			return false;
		if (lineShape != other.lineShape)
			return false;
		if (!Utils.checkEqualsIgnoreNull(lineShapeScale, other.lineShapeScale))
			return false;
		if (lineStyle != other.lineStyle)
			return false;
		return true;
	}
}
