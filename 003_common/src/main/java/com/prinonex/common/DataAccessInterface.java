/*
 * A contract for running an SQL string against an identified data source and returning ReportData.
 */
package com.prinonex.common;

import java.util.Map;

public interface DataAccessInterface
{
	public ReportData getSQLResult(String sql, String dataSourceId, String rptTitle, Map<String, Object> additionalContext, MasterKeyDetails keyDetails) throws Exception;
}
