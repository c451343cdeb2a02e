/*
 * Holds the background colour, font and a default-background flag for a report row, and converts
 * them to and from a text form. encode writes the flag, colour and font separated by "^>". decode
 * reads that form and also an older "0x…:font" form.
 */
package com.prinonex.common;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

public class RowStyle implements Serializable{
	
	private static final long serialVersionUID = -4934656964115105766L;
	
	private Color background;
	private SMDFont font;
	/**
	 * Written by encode as 1 or 0 and read back by decode. The older format does not carry it, so
	 * it stays false.
	 */
	private boolean defaultBackground = false;
	public RowStyle(){
		this(new SMDFont(), Color.white);
	}
	public RowStyle(SMDFont font, Color background){
		this.font = font;
		this.background = background;
	}
	public Color getBackground() {
		return background;
	}
	public void setBackground(Color background) {
		this.background = background;
	}
	public SMDFont getFont() {
		return font;
	}
	public void setFont(SMDFont font) {
		this.font = font;
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	public boolean isDefaultBackground() {
		return defaultBackground;
	}
	public void setDefaultBackground(boolean defaultBackground) {
		this.defaultBackground = defaultBackground;
	}
	public String encode(){
		// The layout is flag^>colour^>font, with the colour from Utils.encodeColor and the font
		// from SMDFont.encode.
		return (isDefaultBackground()?1:0) + "^>" + Utils.encodeColor(background) + "^>" + font.encode();
	}
	
	public static RowStyle decode(String styleValue){
		// Null or empty input gives a default style: a white background and a new SMDFont.
		if(styleValue == null || styleValue.length() == 0) return new RowStyle();
		RowStyle style = new RowStyle();
		// Older form: a hex colour such as 0xFF0000, a colon, then the encoded font. Color.decode
		// reads the text before the first colon.
		if(styleValue.startsWith("0x")){
			int index = styleValue.indexOf(":");
			style.setBackground(Color.decode(styleValue.substring(0, index)));
			style.setFont(SMDFont.decode(styleValue.substring(index + 1)));
		}else{
			// Needs at least three "^>"-separated parts. The first must parse as an int, and only
			// the value 1 sets the flag.
			List<String> dList = Utils.getValueAsList(styleValue, "^>");
			style.setDefaultBackground(Integer.parseInt(dList.get(0)) == 1);
			style.setBackground(Color.decode(dList.get(1)));
			style.setFont(SMDFont.decode(dList.get(2)));
		}
		return style;
	}
}
