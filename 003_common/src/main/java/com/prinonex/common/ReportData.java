package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The data and columns/units - tables/cross-tabs.
 * 
 * Note: The data CAN BE PAGED! (so-called virtualization)
 */
public class ReportData implements Serializable, Cloneable {

	private static final long serialVersionUID = 6241097422930363348L;

	// Members
	private List<List<Object>> data;
	private List<List<Object>> hiddenData;
	private List<ColumnData> columns;
	private List<ColumnData> hiddenColumns;
	private MasterKeysData masterKeysData;

	/**
	 * Set at construction; the getter and setter copy it, so the stored Date cannot be changed
	 * from outside.
	 */
	protected Date reportTime = new Date();
	private boolean cachedData;

	// HSQLDB...
	private transient String databaseTableNameHSQLDB;
	private transient String databaseTableNameOracle;
	private transient String databaseTableNameRepository;
	private transient String cacheKey;

	private long byteSize;

	// Format masks specified in the report(s)
	private List<FormatMask> formatMasks;

	// Virtualization and paging
	// Start...
	private int minRange = 0;
	/**
	 * -1 means no upper bound has been set yet; truncateToSize sets it.
	 */
	private int maxRange = -1;
	// Total rows...
	private int totalRows;

	// Server Store pointer
	private String serverStoreId;
	private OLAPData olapData;
	

	// Getters/Setters
	public boolean isCachedData() {
		return cachedData;
	}

	public void setCachedData(boolean cachedData) {
		this.cachedData = cachedData;
	}

    public Date getReportTime() {
        return reportTime == null ? null : (Date) reportTime.clone();
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime == null ? null : (Date) reportTime.clone();
    }

    // Init
	public ReportData() {
		this.columns = new ArrayList<ColumnData>();
		this.data = new ArrayList<List<Object>>();
	}

	//
	// GETTERS/SETTERS
	//

	public List<List<Object>> getData() {
		return data;
	}

	public void setData(List<List<Object>> data) {
		this.data = data;
	}

	public List<ColumnData> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnData> columns) {
		this.columns = columns;
	}

	public MasterKeysData getMasterKeysData() {
		return masterKeysData;
	}

	public void setMasterKeysData(MasterKeysData masterKeysData) {
		this.masterKeysData = masterKeysData;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	// HSQL DB
	public String getDatabaseTableNameHSQLDB() {
		return databaseTableNameHSQLDB;
	}

	public void setDatabaseTableNameHSQLDB(String databaseTableNameHSQLDB) {
		this.databaseTableNameHSQLDB = databaseTableNameHSQLDB;
	}
	public String getDatabaseTableNameOracle() {
		return databaseTableNameOracle;
	}

	public void setDatabaseTableNameOracle(String databaseTableNameOracle) {
		this.databaseTableNameOracle = databaseTableNameOracle;
	}
	
	// Repository
	public String getDatabaseTableNameRepository() {
		return databaseTableNameRepository;
	}

	public void setDatabaseTableNameRepository(String databaseTableNameRepository) {
		this.databaseTableNameRepository = databaseTableNameRepository;
	}

	// SIZE
	public long getByteSize() {
		return byteSize;
	}

	public void setByteSize(long byteSize) {
		this.byteSize = byteSize;
	}

	/**
	 * Gets the formatMasks.
	 * @return Returns a List
	 */
	public List<FormatMask> getFormatMasks() {
		// An empty or null OLAP list falls through to the report's own masks, which may be null.
		if (olapData != null && !Utils.checkNullEmpty(olapData.getFormatMasks())) {
			// OLAP format masks first, then the report's own
			List<FormatMask> list = new ArrayList<FormatMask>();
			list.addAll(olapData.getFormatMasks());
			if (formatMasks != null) {
				list.addAll(formatMasks);
			}
			return list;
		}
		return formatMasks;
	}

	/**
	 * Sets the formatMasks.
	 * @param formatMasks The formatMasks to set
	 */
	public void setFormatMasks(List<FormatMask> formatMasks) {
		this.formatMasks = formatMasks;
	}

	//
	// Virtualization and paging
	//
	public int getMinRange() {
		return minRange;
	}

	public void setMinRange(int minRange) {
		this.minRange = minRange;
	}

	public int getMaxRange() {
		return maxRange;
	}

	public void setMaxRange(int maxRange) {
		this.maxRange = maxRange;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public String getServerStoreId() {
		return serverStoreId;
	}

	public void setServerStoreId(String serverStoreId) {
		this.serverStoreId = serverStoreId;
	}
	
	// Hidden columns

	/**
	 * @return Returns the hiddenData.
	 */
	public final List<List<Object>> getHiddenData() {
		return hiddenData;
	}

	/**
	 * Sets the hiddenData.
	 * @param hiddenData The hiddenData to set
	 */
	public final void setHiddenData(List<List<Object>> hiddenData) {
		this.hiddenData = hiddenData;
	}

	/**
	 * @return Returns the hiddenColumns.
	 */
	public final List<ColumnData> getHiddenColumns() {
		return hiddenColumns;
	}

	/**
	 * Sets the hiddenColumns.
	 * @param hiddenColumns The hiddenColumns to set
	 */
	public final void setHiddenColumns(List<ColumnData> hiddenColumns) {
		this.hiddenColumns = hiddenColumns;
	}

	/**
	 * Gets the olapData.
	 * @return Returns a OLAPData
	 */
	public OLAPData getOlapData() {
		return olapData;
	}

	/**
	 * Sets the olapData.
	 * @param olapData The olapData to set
	 */
	public void setOlapData(OLAPData olapData) {
		this.olapData = olapData;
	}

	// Methods

	public int getColumnIndex(String label) {
		return getColumnIndex(columns, label);
	}

	public static int getColumnIndex(List<ColumnData> columns, String label) {
		// Default return
		if (columns == null || label == null) {
			return -1;
		}
		for (int i = 0; i < columns.size(); i++) {
			// First match wins, ignoring case; a column with a null label throws here.
			if (columns.get(i).getColumnLabel().equalsIgnoreCase(label)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @param iRow
	 * @param columnLabel BE AWARE NO QUALIFIED NAMES!!!
	 * @return the value, or null if the column is not found
	 */
	public Object getValueAt(int iRow, String columnLabel) {
		// Defaults
		if (data == null || columnLabel == null) {
			return null;
		}
		int index = getColumnIndex(columns, columnLabel);
		// Visible columns win over hidden ones with the same label.
		if (index != -1) {
			// iRow is an index into the loaded page, not the full row count, once the data is
			// truncated.
			return data.get(iRow).get(index);
		}
		// Try to get the column from the hidden data
		index = getColumnIndex(hiddenColumns, columnLabel);
		if (index != -1) {
			// hiddenData must have a row for every row in data, or this throws.
			return hiddenData.get(iRow).get(index);
		}
		return null;
	}

	public void truncateToSize(int fromIndex, int toIndex) {
		List<List<Object>> old = this.data;
		this.data = new ArrayList<List<Object>>();
		// Bounds are inclusive; e.g. 10..19 on 15 rows keeps rows 10 to 14.
		for (int i = fromIndex; i <= toIndex && i < old.size(); i++) {
			this.data.add(old.get(i));
		}
		// Truncate a copy of the master keys
		try {
			// Copied before truncating so other holders of the old master keys keep the full set;
			// a null masterKeysData throws here.
			this.masterKeysData = (MasterKeysData) this.masterKeysData.clone();
		} catch (CloneNotSupportedException e) {
			// ignored
		}
		this.masterKeysData.truncateToSize(fromIndex, toIndex);
		// Full size
		this.minRange = fromIndex;
		// Must be read from old before data is replaced; e.g. 15 rows with toIndex 19 gives
		// totalRows 15 and maxRange 14.
		this.totalRows = old.size();
		this.maxRange = Math.min(toIndex, totalRows - 1);
	}

	public List<Object> getColumnData(int column) {
		List<Object> list = new ArrayList<Object>();
		for (int row = 0; row < data.size(); row++) {
			list.add(data.get(row).get(column));
		}
		return list;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: data, columns and master keys stay shared with the original.
		return super.clone();
	}
}
