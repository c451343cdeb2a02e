package com.prinonex.admin;

import com.prinonex.common.ColumnData;
import com.prinonex.common.DatabaseInfo;
import com.prinonex.common.QueryDesignerExpressionData;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableData;
import com.prinonex.common.Utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache for referential meta-data: connection/database meta-data, tables and columns lists.
 */
public final class MetadataCache {

	/**
	 * Eagerly created singleton; every cache is shared by all callers in the admin client.
	 */
	private static MetadataCache instance = new MetadataCache();

	/** Maps dataSourceId --> tableList. */
	private Map<String, List<TableData>> tableCache;
	/** Maps dataSourceId --> (tableName --> columnList). */
	private Map<String, Map<String, List<ColumnData>>> columnCache;
	/** Maps dataSourceId --> DatabaseInfo. */
	private Map< String, DatabaseInfo> databaseInfoCache;

	private QueryDesignerExpressionData designerData;

	private MetadataCache() {
		clear();
	}

	public static MetadataCache getInstance() {
		return instance;
	}

	/**
	 * Clear the cache.
	 */
	public void clear() {
		tableCache = new HashMap<String, List<TableData>>();
		columnCache = new HashMap<String, Map<String, List<ColumnData>>>();
		databaseInfoCache = new HashMap< String, DatabaseInfo>();
		designerData = null;
	}

	/**
	 *	Clear the cache when a Datasource's properties are modified /deleted 
	 */
	public void removeDatasource(String dataSourceId) {
		if(dataSourceId == null) {
			dataSourceId = "SMD";
		}
		databaseInfoCache.remove(dataSourceId);
		tableCache.remove(dataSourceId);
		// Report-scoped entries, keyed as "reportId:dataSourceId", are not removed here; only
		// clear drops them.
		columnCache.remove(dataSourceId);		
	}
	

	/**
	 * Get database info from server. Returned data is cached.
	 */
	public DatabaseInfo getDatabaseInfo(String dataSourceId) throws ServerException {
		// cached under "SMD", but asked without an id: the server then reads the repository
		String cacheKey = dataSourceId == null ? "SMD" : dataSourceId;
		DatabaseInfo result = databaseInfoCache.get(cacheKey);
		if (result == null) {
			// A null reply from the server is stored too, but it looks like a miss, so the next
			// call asks the server again.
			result = AdminServerClient.getInstance().getDatabaseInfo(dataSourceId);
			databaseInfoCache.put(cacheKey, result);			
		}
		return result;
	}

	/**
	 * Get tables list from server. The returned data is cached.
	 * @return not-null tablesList
	 */
	public List<TableData> getTables(String dataSourceId, String searchText) throws ServerException {
		return getTablesForReport(dataSourceId, searchText, null);
	}
	
	/**
	 * searchText is sent to the server under the "ReportId" parameter, while reportId itself only
	 * shapes the cache key.
	 */
	public List<TableData> getTablesForReport(String dataSourceId, String searchText, String reportId) throws ServerException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ReportId", searchText);		
		return queryTables(dataSourceId, params, reportId);
	}

	/**
	 * Get tables list from server. The returned data is cached.
	 * @return not-null tablesList
	 */
	public List<TableData> queryTables(String dataSourceId, Map<String, String> params, String reportId) throws ServerException {
		boolean cacheable;
		String cacheKey = dataSourceId;
		if (cacheKey == null)
			cacheKey = "SMD";
		List<TableData> result_cacheable = null;
		// With a report id the key becomes, for example, "42:SMD" for report 42 on the default
		// datasource, and caching is always enabled.
		if (reportId != null) {
			cacheKey = reportId + ":" + cacheKey;
			cacheable = true;
		} else {
			cacheable = isCacheable(dataSourceId);
		}
		if (cacheable)
			result_cacheable = tableCache.get(cacheKey);
		if (result_cacheable == null) {
			// if not cacheable, but user feature disallows reading tables, just return empty list
			if (AdminFeatures.getInstance().getFeatureAccess("USE_DATABASE_TABLES") == 3 && (! SMDUtils.isDataObjectDatasource(dataSourceId)))
				result_cacheable = new ArrayList<TableData>();
			else
				result_cacheable = loadTables(dataSourceId, params, false);
			// cache normal tables
			if (cacheable)
				tableCache.put(cacheKey, result_cacheable);
		}
		List<TableData> result_each = loadTables(dataSourceId, params, true);
		// put together all tables
		List<TableData> result = new ArrayList<TableData>(result_cacheable);
		result.addAll(result_each);
		return result;
	}

	private List<TableData> loadTables(String dataSourceId, Map<String, String> params, boolean each) throws ServerException {
		// Works on a copy so the caller's map is not changed by the added "flag" entry.
		Map<String, String> safeParams = new HashMap<String, String>();
		if (params != null)
			safeParams.putAll(params);
		safeParams.put("flag", String.valueOf(each));
		List<TableData> result = AdminServerClient.getInstance().getTables(dataSourceId, safeParams);
		// the data objects of no data source come back as null: none, for the not-null list of queryTables
		if (result == null)
			result = new ArrayList<TableData>();
		// sort list by name
		Collections.sort(result, new Comparator<TableData>() {
			private Collator collator = Collator.getInstance();
			public int compare(TableData t_1, TableData t_2) {
				return collator.compare(t_1.toString(), t_2.toString());
			}
		});
		return result;
	}

	/**
	 * Get columns list from server. The returned data is cached.
	 * @return non-null columns list
	 */
	public List<ColumnData> getColumns(String dataSourceId, String tableName) throws ServerException {
		return getColumnsForReport(dataSourceId, tableName, null);
	}
	
	public List<ColumnData> getColumnsForReport(String dataSourceId, String tableName, String reportId) throws ServerException  {
		String cacheKey = dataSourceId;
		if (cacheKey == null)
			cacheKey = "SMD";
		boolean cacheable;
		if (reportId != null) {
			cacheKey = reportId + ":" + cacheKey;
			cacheable = true;
		} else {
			cacheable = isCacheableFor(dataSourceId, tableName);
		}
		Map<String, List<ColumnData>> sourceColumns = columnCache.get(cacheKey);
		if (sourceColumns == null) {
			sourceColumns = new HashMap<String, List<ColumnData>>();
			columnCache.put(cacheKey, sourceColumns);
		}
		List<ColumnData> result = null;
		if (cacheable)
			result = sourceColumns.get(tableName);
		if (result == null) {
			// The server is always asked with the plain datasource id; the report id only affects
			// the cache key.
			result = AdminServerClient.getInstance().getColumns(dataSourceId, null, tableName);
			if (cacheable)
				sourceColumns.put(tableName, result);
		}
		return result;
	}

	/**
	 * Local helper method to find a column in a datasource with specific name (and if table name is specified, the table it's part of).
	 * @param dataSourceId datasource id
	 * @param tableName table name or null
	 * @param columnName column name
	 * @return found column or null
	 */
	public ColumnData getColumn(String dataSourceId, String tableName, String columnName) throws ServerException {
		return findColumn(dataSourceId, tableName, columnName, null);
	}
	
	/**
	 * Compares each ColumnData to the name string with checkEqualsIgnoreNull, and returns the
	 * first match.
	 */
	public ColumnData findColumn(String dataSourceId, String tableName, String columnName, String reportId) throws ServerException {
		List<ColumnData> colList = getColumnsForReport(dataSourceId, tableName, reportId);
		for (int i = 0; i < colList.size(); i++)
			if (Utils.checkEqualsIgnoreNull(colList.get(i), columnName))
				return colList.get(i);
		return null;
	}

	/**
	 * Helper method to quote a qualified name, e.g. <code>[schema].[table]</code> or <code>"catalog"."schema"."table"</code>.
	 * @param quoteIdentifierString
	 * @param fullName full table name
	 * @return quoted meta-data
	 */
	public static String quoteIdentifier(String quoteIdentifierString, String fullName, boolean forceSmart, boolean isColumnName) {
		if (Utils.checkNullEmpty(fullName))
			return fullName;
		if (Utils.checkNullEmpty(quoteIdentifierString) || quoteIdentifierString.trim().length() == 0)
			quoteIdentifierString = null;
		String prefix = null;
		if(isColumnName) {
			int dotpos = fullName.lastIndexOf(".");
			if(dotpos != -1) {
				prefix = fullName.substring(0, dotpos);
				fullName = fullName.substring(dotpos+1);							
			}			
		}
		boolean smartName = (fullName.trim().indexOf(" ") != -1); // fullName has space ?
		if(smartName) {
			// names with spaces are always quoted, regardless of forceSmart
			if(fullName.trim().indexOf(" ") == -1) {
				//do nothing...
			} else {
				if(quoteIdentifierString == null)
					quoteIdentifierString = "\"";
				fullName = quoteIdentifierString + fullName + quoteIdentifierString;
			}
		} else {
			if(!forceSmart && quoteIdentifierString != null) 
				fullName = quoteIdentifierString + fullName + quoteIdentifierString;				
		}
		if(prefix != null) {
			fullName = prefix + "." + fullName;
		}
		return fullName;
	}

	public QueryDesignerExpressionData getDesignerData() throws ServerException {
		if (designerData != null)
			return designerData;
		designerData = AdminServerClient.getInstance().getQueryDesignerExpression();
		return designerData;
	}
	
	private boolean isCacheable(String dataSourceId) throws ServerException {
		return isCacheableFor(dataSourceId, null);
	}
	
	/**
	 * Data-object datasources or names, and database types 6 and 8, always go back to the server;
	 * everything else is cached. This may itself fetch and cache the DatabaseInfo.
	 */
	private boolean isCacheableFor(String dataSourceId, String groupName) throws ServerException {
		if (SMDUtils.isDataObjectDatasource(dataSourceId))
			return false;
		if (groupName != null && SMDUtils.isDataObjectName(groupName))
			return false;
		DatabaseInfo info = getDatabaseInfo(dataSourceId);
		if (info != null && (info.getDatabaseType() == 6 || info.getDatabaseType() == 8))
			return false;
		return true;
	}
}
