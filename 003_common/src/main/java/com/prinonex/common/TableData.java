package com.prinonex.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The description of a database table (or view, or data object) as shown in the query
 * designer: name, description, type, row count, keys and indexes.
 */
public class TableData implements Serializable {

    private static final long serialVersionUID = -2591203384497738423L;

    private String tableName;

    private String desc;

    private String type;

    /** -1 until the table's rows are counted */
    private int rowCount = -1;

    private List<String> primaryKeys;

    private Map<String, List<String>> foreignKeys;

    /** index name to the columns of the index */
    private Map<String, List<String>> index;

    public TableData(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public List<String> getPrimaryKeys() {
        return primaryKeys;
    }

    public void setPrimaryKeys(List<String> primaryKeys) {
        this.primaryKeys = primaryKeys;
    }

    public Map<String, List<String>> getForeignKeys() {
        return foreignKeys;
    }

    public void setForeignKeys(Map<String, List<String>> foreignKeys) {
        this.foreignKeys = foreignKeys;
    }

    public Map<String, List<String>> getIndex() {
        return index;
    }

    public void setIndex(Map<String, List<String>> index) {
        this.index = index;
    }

    /** The table name: the query designer's table list shows and inserts tables by it */
    @Override
    public String toString() {
        return tableName;
    }
}
