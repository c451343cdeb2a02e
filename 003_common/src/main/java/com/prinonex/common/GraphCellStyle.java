package com.prinonex.common;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GraphCellStyle implements Serializable {

	private static final long serialVersionUID = 35038l;

	private int shape;

	private Color background;

	private SMDFont font;

	private int gradientType = 1;

	private int width;

	/**
	 * These defaults are read from the resource bundle when the class is initialised. The font
	 * size goes through Utils.getInt on a UI string.
	 */
	public static final Color DEFAULT_CELL_BG = SMDResourceBundle
			.getInstance().getColor("GraphCellBackground");

	public static final Color DEFAULT_CELL_FG = SMDResourceBundle
			.getInstance().getColor("GraphCellForeground");

	public static final String DEFAULT_CELL_FONT_NAME = SMDResourceBundle
			.getInstance().getUIString("GraphCellFontName");

	public static final int DEFAULT_CELL_FONT_SIZE = Utils
			.getInt(SMDResourceBundle.getInstance()
					.getUIString("GraphCellFontSize"));

	public static final String SHAPE = "SHAPE";

	public static final String BG = "BG";

	public static final String FONT = "FONT";

	public static final String GRADIENT = "GRADIENT";

	public static final String WIDTH = "WIDTH";

	/**
	 * used for no cell gradient
	 */
	public static final int GRADIENT_NONE = 0;

	/**
	 * Left to right cell gradient
	 */
	public static final int GRADIENT_LEFT_RIGHT = 1;

	/**
	 * Rectangular shape
	 */
	public static final int CELL_SHAPE_RECT = 1;

	/**
	 * Round rectangle shape
	 */
	public static final int CELL_SHAPE_ROUND_RECT = 2;

	/**
	 * Diamond shape
	 */
	public static final int CELL_SHAPE_DIAMOND = 3;

	/**
	 * Cylinder shape
	 */
	public static final int CELL_SHAPE_CYLINDER = 4;

	/**
	 * Circle shape
	 */
	public static final int CELL_SHAPE_CIRCLE = 5;

	/**
	 * Triangle shape
	 */
	public static final int CELL_SHAPE_TRIANGLE = 6;

	/**
	 * Constructor
	 * 
	 */
	public GraphCellStyle() {
	}

	/**
	 * Constructor
	 * 
	 * @param addDefaults
	 */
	public GraphCellStyle(boolean addDefaults) {
		// With defaults, the shape is a round rectangle and the font and colours come from the
		// bundle. The gradient keeps its field default of left to right.
		if (addDefaults) {
			this.setShape(CELL_SHAPE_ROUND_RECT);
			this.setBackground(DEFAULT_CELL_BG);
			SMDFont smdFont = new SMDFont();
			smdFont.setName(DEFAULT_CELL_FONT_NAME);
			smdFont.setSize(DEFAULT_CELL_FONT_SIZE);
			smdFont.setForeground(DEFAULT_CELL_FG);
			this.setFont(smdFont);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param shape
	 * @param background
	 * @param font
	 */
	public GraphCellStyle(int shape, Color background, SMDFont font) {
		this.shape = shape;
		this.background = background;
		this.font = font;
	}

	/**
	 * Get the cell shape
	 * 
	 * @return
	 */
	public int getShape() {
		return shape;
	}

	/**
	 * Set the cell shape
	 * 
	 * @param shape
	 */
	public void setShape(int shape) {
		this.shape = shape;
	}

	/**
	 * Get the cell back ground color
	 * 
	 * @return
	 */
	public Color getBackground() {
		return background;
	}

	/**
	 * Set the cell back ground color
	 * 
	 * @param backround
	 */
	public void setBackground(Color backround) {
		this.background = backround;
	}

	/**
	 * Get the cell font
	 * 
	 * @return
	 */
	public SMDFont getFont() {
		return font;
	}

	/**
	 * Set the cell font
	 * 
	 * @param font
	 */
	public void setFont(SMDFont font) {
		this.font = font;
	}

	/**
	 * Get the cell gradient type
	 * 
	 * This can be one of
	 * <ul>
	 * <li>GRADIENT_NONE</li>
	 * <li>GRADIENT_LEFT_RIGHT</li>
	 * </ul>
	 * 
	 * @return
	 */
	public int getGradientType() {
		return gradientType;
	}

	/**
	 * Set the cell gradient type This can be one of
	 * <ul>
	 * <li>GRADIENT_NONE</li>
	 * <li>GRADIENT_LEFT_RIGHT</li>
	 * </ul>
	 * 
	 * @param gradientType
	 */
	public void setGradientType(int gradientType) {
		this.gradientType = gradientType;
	}

	/**
	 * Get the Cell Width when explicitly set
	 * 
	 * @return
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Set the Cell Width when explicitly set
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * utility method to encode the Graph Cell Style Information
	 * 
	 * @return
	 */
	public String encode() {
		// Tokens are "NAME=value" joined by ";". Font and background are left out when null. Width
		// is written only when it is positive, so a width of 0 means it was not explicitly set.
		List encodedStrings = new ArrayList();
		encodedStrings.add(SHAPE + "=" + getShape());
		if (this.font != null)
			encodedStrings.add(FONT + "="
					+ this.font.encode());
		if (this.background != null)
			encodedStrings.add(BG + "="
					+ Utils.encodeColor(this.background));
		encodedStrings.add(GRADIENT + "=" + gradientType);
		if (width > 0) {
			encodedStrings.add(WIDTH + "=" + width);
		}
		return Utils.getTokenSeparatedString(encodedStrings,
				";");
	}

	/**
	 * Utility method to decode
	 * 
	 * @param value
	 */
	public void decode(String value) {
		// Decode only overwrites the fields whose names appear in the value. A null or empty value
		// leaves the style unchanged.
		if (Utils.checkNullEmpty(value))
			return;
		List encodedStrings = Utils.getValueAsList(value,
				";");
		for (int i = 0; i < encodedStrings.size(); i++) {
			List nameValues = Utils.getValueAsList((String) encodedStrings
					.get(i), "=");
			String name = (String) nameValues.get(0);
			String encodedValue = null;
			if (nameValues.size() > 1)
				encodedValue = (String) nameValues.get(1);
			// A token with no "=" value is skipped rather than clearing the field.
			if (encodedValue == null)
				continue;
			if (name.equals(SHAPE)) {
				setShape(Utils.getInt(encodedValue));
			} else if (name.equals(BG)) {
				setBackground(Utils.decodeColor(encodedValue));
			} else if (name.equals(FONT)) {
				setFont(SMDFont.decode(encodedValue));
			} else if (name.equals(GRADIENT)) {
				this.gradientType = Utils.getInt(encodedValue);
			} else if (name.equals(WIDTH)) {
				this.width = Utils.getInt(encodedValue);
			}
		}
	}

	/**
	 * hashcode method
	 */
	public int hashCode() {
		// This hash covers the same five fields that equals compares, so equal styles hash
		// equally.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((background == null) ? 0 : background.hashCode());
		result = prime * result + ((font == null) ? 0 : font.hashCode());
		result = prime * result + gradientType;
		result = prime * result + shape;
		result = prime * result + width;
		return result;
	}

	/**
	 * equals method
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof GraphCellStyle))
			return false;
		GraphCellStyle other = (GraphCellStyle) obj;
		if (background == null) {
			if (other.background != null)
				return false;
		} else if (!background.equals(other.background))
			return false;
		if (font == null) {
			if (other.font != null)
				return false;
		} else if (!font.equals(other.font))
			return false;
		if (gradientType != other.gradientType)
			return false;
		if (shape != other.shape)
			return false;
		if (width != other.width)
			return false;
		return true;
	}
	
	
	/**
	 * The string form is the encoded form, so it can be passed back to decode.
	 */
	public String toString(){
		return encode();
	}
}
