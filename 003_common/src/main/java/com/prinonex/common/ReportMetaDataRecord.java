package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The description of one column of the data a report produces (name, SQL type and size), one
 * row of rpt_metadata; used for data objects.
 */
@Entity
@Table(name = "rpt_metadata")
public class ReportMetaDataRecord implements Serializable {

    private static final long serialVersionUID = -2178932164000364036L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "metadata_id")
    private int id;

    @Column(name = "rpt_id")
    private String rptId;

    private String columnName;

    /** java.sql.Types code */
    private int columnType;

    private String columnTypeName;

    private int columnSize;

    public ReportMetaDataRecord() {
    }

    public ReportMetaDataRecord(String rptId, String columnName, int columnType, String columnTypeName,
            int columnSize) {
        this.rptId = rptId;
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.columnSize = columnSize;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public int getColumnSize() {
        return columnSize;
    }
}
