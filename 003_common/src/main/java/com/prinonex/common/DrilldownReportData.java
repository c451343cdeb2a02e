/*
 * A serializable holder of a target report's id and name, a column name, a flag for showing only
 * on that column, and a parameter map as a list of string lists. The constructor sets every field,
 * and the setters allow later changes.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.List;

public class DrilldownReportData implements Serializable
{
    private static final long serialVersionUID = 8379211615132859354L;

	private String reportId;
	private String reportName;
    private String columnName;
    private boolean showOnlyOnColumn;
	/**
	 * Stored and returned as the same list object, without copying; null is accepted.
	 */
	private List<List<String>> paraMap;

	/**
	 * Arguments map to fields by name, so the order here is id, name, column, flag, parameter map.
	 */
	public DrilldownReportData(String reportId, String reportName, String columnName, boolean showOnlyOnColumn, List<List<String>> paraMap)
    {
        this.reportId = reportId;
        this.columnName = columnName;
        this.reportName = reportName;
        this.showOnlyOnColumn = showOnlyOnColumn;
        this.paraMap = paraMap;
    }

    public String getReportId()
    {
    	return reportId;
    }

    public void setReportId(String reportId)
    {
    	this.reportId = reportId;
    }

    public String getReportName()
    {
    	return reportName;
    }

    public void setReportName(String reportName)
    {
    	this.reportName = reportName;
    }

    public List<List<String>> getParaMap()
    {
    	return paraMap;
    }

    public void setParaMap(List<List<String>> paraMap)
    {
    	this.paraMap = paraMap;
    }

    public String getColumnName()
    {
    	return columnName;
    }

    public void setColumnName(String columnName)
    {
    	this.columnName = columnName;
    }

    public boolean isShowOnlyOnColumn()
    {
    	return showOnlyOnColumn;
    }

    public void setShowOnlyOnColumn(boolean showOnlyOnColumn)
    {
    	this.showOnlyOnColumn = showOnlyOnColumn;
    }
}
