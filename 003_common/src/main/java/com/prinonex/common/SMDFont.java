/*
 * Describes a text font by name, size, bold, italic, foreground and background, and converts it to
 * and from Swing attribute sets, java.awt.Font and a compact string. encode and decode form a
 * round trip through a ':~'-separated string. createJavaFont keeps the last AWT font it built and
 * reuses it while name, style and size still match. The background travels through neither the
 * string nor the attribute set, so both conversions restore it as white.
 */
package com.prinonex.common;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class SMDFont implements Serializable, Cloneable {
	private static final long serialVersionUID = 4538391168330091466L;
	private String name = "Tahoma";
	/**
	 * With the no-argument constructor these give plain Tahoma 12, black on white.
	 */
	private Color foreground = Color.black, background = Color.white;
	private int size = 12;
	private boolean bold, italic;
	/**
	 * Last font built by createJavaFont, null until its first call; clone shares it with the copy.
	 */
	private java.awt.Font font;
	
	public SMDFont() {
	}
	
	/**
	 * Takes family, size, bold, italic and foreground from the attribute set; the background is
	 * fixed to white because getAttributes writes none.
	 */
	public SMDFont(AttributeSet attributes) {
		this(StyleConstants.getFontFamily(attributes), StyleConstants.getFontSize(attributes), StyleConstants.isBold(attributes),
				StyleConstants.isItalic(attributes), StyleConstants.getForeground(attributes), Color.white);
	}

	/**
	 * Stores the arguments exactly as given, including null names or colors, without any checks.
	 */
	public SMDFont(String name, int size, boolean bold, boolean italic, Color foreground, Color background) {
		super();
		this.name = name;
		this.size = size;
		this.bold = bold;
		this.italic = italic;
		this.background = background;
		this.foreground = foreground;
	}
	
	/**
	 * Starts from the defaults, then takes size and name from the ReportFontSize and
	 * ReportFontName UI strings of SMDResourceBundle, with 12 passed to Utils.getInt for the size.
	 */
	public static SMDFont createDefaultFont() {
		SMDFont smdFont = new SMDFont();
		smdFont.setSize(Utils.getInt(SMDResourceBundle.getInstance().getUIString("ReportFontSize"), 12));
		smdFont.setName(SMDResourceBundle.getInstance().getUIString("ReportFontName"));
		return smdFont;
	}
	
	/**
	 * Writes family, size, bold, italic and foreground, but no background.
	 */
	public AttributeSet getAttributes() {
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attributes, getName());
		StyleConstants.setFontSize(attributes, getSize());
		StyleConstants.setBold(attributes, isBold());
		StyleConstants.setItalic(attributes, isItalic());
		StyleConstants.setForeground(attributes, getForeground());
		return attributes;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Color getForeground() {
		return foreground;
	}
	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}
	public Color getBackground() {
		return background;
	}
	public void setBackground(Color background) {
		this.background = background;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public boolean isBold() {
		return bold;
	}
	
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	public boolean isItalic() {
		return italic;
	}
	public void setItalic(boolean italic) {
		this.italic = italic;
	}
	
	public java.awt.Font createJavaFont() {
		// Font.BOLD is 1 and Font.ITALIC is 2, so bold italic adds up to 3 and plain italic to 2.
		int style = isBold() ? java.awt.Font.BOLD : java.awt.Font.PLAIN;
		if (isItalic()) {
			style += java.awt.Font.ITALIC;
		}
		// The cached font is derived from the settings and takes no part in equals and hashCode.
		if (font != null && font.getName().equals(getName()) && font.getStyle() == style && font.getSize() == size) {
			return font;
		}
		font = new java.awt.Font(getName(), style, getSize());
		return font;
	}
	
	/**
	 * Joins name, size, bold, italic and the encoded foreground with ':~'; a bold, non-italic
	 * Tahoma 12 gives Tahoma:~12:~true:~false:~ followed by the encoded color.
	 */
	public String encode() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getName());
		buffer.append(":~");
		buffer.append(getSize());
		buffer.append(":~");
		buffer.append(isBold());
		buffer.append(":~");
		buffer.append(isItalic());
		buffer.append(":~");
		buffer.append(Utils.encodeColor(getForeground()));
		return buffer.toString();
	}
	
	/**
	 * A null string yields the default font. Otherwise the five parts are read by position in
	 * encode's order: a non-numeric size makes Integer.parseInt throw, any bold or italic part
	 * other than "true" (in any case) becomes false, and the background stays white.
	 */
	public static SMDFont decode(String string) {
		SMDFont font = new SMDFont();
		if (string == null) {
			return font;
		}
		List<String> list = Utils.getValueAsList(string, ":~", true);
		font.setName(list.get(0));
		font.setSize(Integer.parseInt(list.get(1)));
		font.setBold(Boolean.valueOf(list.get(2)));
		font.setItalic(Boolean.valueOf(list.get(3)));
		font.setForeground(Color.decode(list.get(4)));
		return font;
	}
	
	/**
	 * Hashes the six fields that equals compares, with 1231 and 1237 standing for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((background == null) ? 0 : background.hashCode());
		result = prime * result + (bold ? 1231 : 1237);
		result = prime * result + ((foreground == null) ? 0 : foreground.hashCode());
		result = prime * result + (italic ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + size;
		return result;
	}
	/**
	 * Uses instanceof, so a subclass instance can equal an SMDFont that has the same six fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SMDFont))
			return false;
		SMDFont other = (SMDFont) obj;
		if (background == null) {
			if (other.background != null)
				return false;
		} else if (!background.equals(other.background))
			return false;
		if (bold != other.bold)
			return false;
		if (foreground == null) {
			if (other.foreground != null)
				return false;
		} else if (!foreground.equals(other.foreground))
			return false;
		if (italic != other.italic)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (size != other.size)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Leaves out both colors.
		return getName() + ", " + getSize() + ", bold = " + isBold() + ", italic = " + isItalic();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return (SMDFont) super.clone();
	}
}
