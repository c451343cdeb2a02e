package com.prinonex.common;

import java.io.Serializable;

/**
 * One SQL statement an ETL task runs on the target before or after loading the data. The
 * statements of a task are stored as one string, each one written by toString.
 */
public class ETLStatement extends TableRowRecord implements Serializable {

    private static final long serialVersionUID = -5318146209618669342L;

    private String sqlStatement;

    public ETLStatement() {
    }

    public ETLStatement(String sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    public String getSqlStatement() {
        return sqlStatement;
    }

    public void setSqlStatement(String sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    /**
     * Statements are stored as part of their task and have no key of their own.
     */
    @Override
    public String getRowid() {
        return null;
    }

    @Override
    public void setRowid(String rowid) {
    }

    @Override
    public String toString() {
        return sqlStatement;
    }
}
