package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a writeback dataset report: the table written to, how many empty rows a new dataset
 * starts with, the data source and SQL that fill it initially, the column mappings and the
 * writeback parameters. Round-trips through a single string via encode() and decode().
 */
public class WritebackReportDefinition implements Serializable
{
	private static final long serialVersionUID = 8794137012270434262L;

	/**
	 * Every encoded string starts with this prefix; decode() ignores any input that lacks it.
	 */
	private static final String ENCODE_KEY = ":REPORT_DEFINITION:WRITEBACK_DATASET";

	private static final int TABLE_NAME = 11;
	private static final int INITIAL_ROWS = 12;
	private static final int INITIAL_DATASOURCE = 13;
	private static final int INITIAL_SQL = 14;
	private static final int COLUMN_MAPPINGS = 15;
	private static final int WRITEBACK_PARAMETERS = 16;

	private String tableName;
	private int initialNumberOfRows;
	private String initialDatasource;
	private String initialSQL;
	private List<List<String>> columnMappings;
	private List<List<String>> writebackParameters;

	public WritebackReportDefinition()
	{
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public int getInitialNumberOfRows()
	{
		return initialNumberOfRows;
	}

	public void setInitialNumberOfRows(int initialNumberOfRows)
	{
		this.initialNumberOfRows = initialNumberOfRows;
	}

	public String getInitialDatasource()
	{
		return initialDatasource;
	}

	public void setInitialDatasource(String initialDatasource)
	{
		this.initialDatasource = initialDatasource;
	}

	public String getInitialSQL()
	{
		return initialSQL;
	}

	public void setInitialSQL(String initialSQL)
	{
		this.initialSQL = initialSQL;
	}

	public List<List<String>> getColumnMappings()
	{
		return columnMappings;
	}

	public void setColumnMappings(List<List<String>> columnMappings)
	{
		this.columnMappings = columnMappings;
	}

	public List<List<String>> getWritebackParameters()
	{
		return writebackParameters;
	}

	public void setWritebackParameters(List<List<String>> writebackParameters)
	{
		this.writebackParameters = writebackParameters;
	}

	/**
	 * The mapping lists are nested with ":~" between the values of a row and "^>" between rows, the
	 * same encoding the definition panel compares them with.
	 */
	public String encode()
	{
		List<String> tokens = new ArrayList<String>();
		tokens.add(TABLE_NAME + "^^" + Utils.getString(tableName));
		tokens.add(INITIAL_ROWS + "^^" + initialNumberOfRows);
		tokens.add(INITIAL_DATASOURCE + "^^" + Utils.getString(initialDatasource));
		tokens.add(INITIAL_SQL + "^^" + Utils.getString(initialSQL));
		tokens.add(COLUMN_MAPPINGS + "^^" + Utils.getString(Utils.encodeList(columnMappings, ":~", "^>")));
		tokens.add(WRITEBACK_PARAMETERS + "^^" + Utils.getString(Utils.encodeList(writebackParameters, ":~", "^>")));

		return ENCODE_KEY + "~#" + Utils.getTokenSeparatedString(tokens, "~#");
	}

	/**
	 * Tokens with empty or blank values are skipped, so those fields keep their current values.
	 */
	public void decode(String str)
	{
		if (!Utils.getString(str).startsWith(ENCODE_KEY))
		{
			return;
		}

		str = str.substring(ENCODE_KEY.length());

		List<String[]> keyValuePairs = SMDUtils.decodeTokens(str, "~#", "^^");
		for (String[] tokens : keyValuePairs)
		{
			int key = Integer.parseInt(tokens[0]);
			String value = tokens[1];
			if (value == null || value.trim().length() == 0)
			{
				continue;
			}

			switch (key)
			{
				case TABLE_NAME:
					setTableName(value);
					break;

				case INITIAL_ROWS:
					setInitialNumberOfRows(Utils.getInt(value));
					break;

				case INITIAL_DATASOURCE:
					setInitialDatasource(value);
					break;

				case INITIAL_SQL:
					setInitialSQL(value);
					break;

				case COLUMN_MAPPINGS:
					setColumnMappings(Utils.decodeList(value, ":~", "^>"));
					break;

				case WRITEBACK_PARAMETERS:
					setWritebackParameters(Utils.decodeList(value, ":~", "^>"));
					break;
			}
		}
	}
}
