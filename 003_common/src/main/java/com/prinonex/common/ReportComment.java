package com.prinonex.common;

import java.io.Serializable;

/**
 * A comment the user attaches to a report view, with where it is shown: 1 above the report, 2
 * below it, -1 not shown.
 */
public class ReportComment implements Serializable {
	private static final long serialVersionUID = -5390188457446913342L;

	private final String text;
	private final int location;

	public ReportComment(String text, int location) {
		this.text = text;
		this.location = location;
	}

	public String getText() {
		return text;
	}

	public int getLocation() {
		return location;
	}
}
