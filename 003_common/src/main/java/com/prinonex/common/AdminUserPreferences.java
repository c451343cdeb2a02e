/*
 * Serializable holder for one admin display preference, the column layout, which defaults to
 * LEFT_RIGHT_VIEW; setColumnsView stores any int without checking it.
 */
package com.prinonex.common;

import java.io.Serializable;

public class AdminUserPreferences implements Serializable {
	private static final long serialVersionUID = 5429412658020919972L;
	
	public static final int LEFT_RIGHT_VIEW = 1;
	public static final int TOP_BOTTOM_VIEW = 2;
	private int columnsView = LEFT_RIGHT_VIEW;
	

	public int getColumnsView() {
		return columnsView;
	}

	public void setColumnsView(int columnsView) {
		this.columnsView = columnsView;
	}

}
