package com.prinonex.server.etl;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one chunk of rows passed to EtlDataHandler.writeBatch. Each row's values follow the order
 * of the ColumnList columns.
 */
public class EtlBatch implements Serializable {
    private static final long serialVersionUID = -3933884237767765403L;
    private List<List<Object>>rows;
    private String batchName;
    private int rowCount;
    private int batchIndex;
    
        /**
     * @return Returns the data.
     */
    public List<List<Object>> getRows() {
        return rows;
    }
    /**
     * @param rows The data to set.
     */
    public void setRows(List<List<Object>> rows) {
        this.rows = rows;
    }
    /**
     * @return Returns the batchIndex.
     */
    public int getBatchIndex() {
        return batchIndex;
    }
    /**
     * @param batchIndex The batchIndex to set.
     */
    public void setBatchIndex(int batchIndex) {
        this.batchIndex = batchIndex;
    }
    /**
     * @return Returns the rowCount.
     */
    public int getRowCount() {
        return rowCount;
    }
    /**
     * @param rowCount The rowCount to set.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
    /**
     * @return Returns the batchName.
     */
    public String getBatchName() {
        // The name forms the part of the ETL_PROCESSID value written for every row in this batch
        // that comes after the process id.
        return batchName;
    }
    /**
     * @param batchName The batchName to set.
     */
    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }
}
