/*
 * Describes one result column: its name, display label, Java value class and table, plus database
 * type data, key flags, size, precision and scale. Constructors fill only the name, label and
 * class, so the other fields are set afterward through setters. Array fields are copied on the way
 * in and on the way out. The context map is held by reference and is created lazily when the first
 * single key-value pair is stored. A counter records how many times the column is currently
 * selected in a query.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Data of column and table
 */
public class ColumnData implements Serializable {

	private static final long serialVersionUID = -6749920402512642163L;
	private String columnName;
    private String columnLabel;
    private String tableName;
    private Class<?> columnClass;

    private int databaseDataType;
    private String databaseDataTypeName;
    private boolean primaryKey;
    private String[] foreignKey;
    private String desc;     /// Description of Column

    private String[] textTable;

    private Map<Object, Object> contextInfo;
    private int selectedInQuery;
    
    private int size;
    private int precision;
    private int scale;

    /**
     * The label defaults to the name, and the value class defaults to String.
     */
    public ColumnData(String columnName) {
        this(columnName, columnName);
    }
    
    public ColumnData(String columnName, Class<?> columnClass) {
        this(columnName, columnName, columnClass);
    }

    public ColumnData(String columnName, String columnLabel) {
        this(columnName, columnLabel, String.class);
    }

    public ColumnData(String columnName, String columnLabel,
                              Class<?> columnClass) {
        super();
        this.columnName = columnName;
        this.columnLabel = columnLabel;
        this.columnClass = columnClass;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnLabel() {
        return columnLabel;
    }

    public void setColumnLabel(String columnLabel) {
        this.columnLabel = columnLabel;
    }

    public Class<?> getColumnClass() {
        return columnClass;
    }

    public void setColumnClass(Class<?> columnClass) {
        this.columnClass = columnClass;
    }

    public boolean isNumeric() {
        // Any subclass of Number, such as Integer, Double or BigDecimal, is reported as
        // numeric.
        return (columnClass != null && Number.class.isAssignableFrom(columnClass));
    }

    /**
     * Only the exact class java.util.Date counts; subclasses such as java.sql.Date or
     * java.sql.Timestamp return false.
     */
    public boolean isDate() {
        return (Date.class.equals(this.columnClass));
    }

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

    /**
     * Returns the label, which is null if a constructor was given a null label; getDesc falls back
     * to this, so it also returns null when the label is null and no description is set.
     */
    public String toString() {
    	return getColumnLabel();
    }

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getDatabaseDataType() {
		return databaseDataType;
	}

	public void setDatabaseDataType(int databaseDataType) {
		this.databaseDataType = databaseDataType;
	}

	public String getDatabaseDataTypeName() {
		return databaseDataTypeName;
	}

	public void setDatabaseDataTypeName(String databaseDataTypeName) {
		this.databaseDataTypeName = databaseDataTypeName;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * Returns a copy, so changes to the returned array do not reach this object; setForeignKey
	 * copies its argument the same way.
	 */
	public String[] getForeignKey() {
		return foreignKey == null ? null : (foreignKey.clone());
	}

	public void setForeignKey(String[] foreignKey) {
		this.foreignKey = foreignKey==null ? null:foreignKey.clone();
	}

	public String[] getTextTable() {
		return textTable == null ? null : (textTable.clone());
	}

	public void setTextTable(String[] textTable) {
		this.textTable = textTable == null ? null : (textTable.clone());
	}

	public String getDesc() {
		if(desc==null) return toString();  //Fall back to the column label
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Map<Object, Object> getContextInfo() {
		return contextInfo;
	}

	public void setContextInfo(Map<Object, Object> contextInfo) {
		this.contextInfo = contextInfo;
	}
	
	/**
	 * Returns null both when no map exists yet and when the key is absent.
	 */
	public Object getContextInfo(String key) {
		if(contextInfo==null) return null;
		return contextInfo.get(key);
	}
	
	/**
	 * Creates a HashMap on first use; if a map was passed to the other setter, this entry is
	 * written into that same map, so the caller sees it.
	 */
	public void setContextInfo(Object key, Object value) {
		if(contextInfo == null) contextInfo = new HashMap<Object, Object>();
		contextInfo.put(key, value);
	}
	
	public int getSelectedInQuery() {
		return selectedInQuery;
	}

	/**
	 * The counter has no lower bound: a decrement without a matching increment makes it negative.
	 */
	public void incrSelectedInQuery() {
		selectedInQuery++;
	}
	
	public void decrSelectedInQuery() {
		selectedInQuery--;
	}

    public static final String OLAP_AXES = "OLAP_AXES";

}
