/*
 * Holds the OLAP designer options and converts its two flags to a tagged string and back. The
 * format is a tag and value joined by "^^", pairs joined by "~#", with ENCODE_KEY in front.
 * designerXML is not encoded, so an encode/decode round trip does not restore it.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OLAPDefinition implements Cloneable, Serializable {
	private static final long serialVersionUID = 350107L;

	private static final String ENCODE_KEY = ":REPORT_DEFINITION:OLAP";

	private static final int SHOW_DESIGNER = 11;
	private static final int ENABLE_DESIGNER = 12;

	private boolean showDesigner = false;
	private boolean enableDesigner = true;
	private String designerXML;

	public OLAPDefinition() {
	}

	public boolean isShowDesigner() {
		return showDesigner;
	}

	public void setShowDesigner(boolean showDesigner) {
		this.showDesigner = showDesigner;
	}

	public boolean isEnableDesigner() {
		return enableDesigner;
	}

	public void setEnableDesigner(boolean enableDesigner) {
		this.enableDesigner = enableDesigner;
	}

	public String getDesignerXML() {
		return designerXML;
	}

	public void setDesignerXML(String designerXML) {
		this.designerXML = designerXML;
	}
	
	public String encode() {
		List<String> tokens = new ArrayList<String>();
		// Booleans are written as "true" or "false" by string concatenation, giving for example
		// "11^^false~#12^^true".
		tokens.add(SHOW_DESIGNER + "^^" + showDesigner);
		tokens.add(ENABLE_DESIGNER + "^^" + enableDesigner);
		return ENCODE_KEY + "~#" + Utils.getTokenSeparatedString(tokens, "~#");
	}
	

	public void decode(String value) {
		if (!Utils.getString(value).startsWith(ENCODE_KEY)) {
			return;
		}
		value = value.substring(ENCODE_KEY.length());
		List<String[]> tokens = SMDUtils.decodeTokens(value, "~#", "^^");
		for (String[] token : tokens) {
			// A tag that is not a number throws, and an unknown tag is skipped. A blank value
			// keeps the current flag, which starts false for showDesigner and true for
			// enableDesigner.
			int type = Integer.parseInt(token[0]);
			String tokenValue = token[1];
			if (tokenValue == null || tokenValue.trim().length() == 0) {
				continue;
			}
			switch (type) {
			case SHOW_DESIGNER:
				setShowDesigner(Utils.getBoolean(tokenValue));
				break;
			case ENABLE_DESIGNER:
				setEnableDesigner(Utils.getBoolean(tokenValue));
				break;
			}
		}
	}

	/**
	 * This is a shallow copy. designerXML is a String, so the shared reference cannot be changed
	 * through the clone.
	 */
	public OLAPDefinition clone() throws CloneNotSupportedException{
		return (OLAPDefinition)super.clone();
	}
}
