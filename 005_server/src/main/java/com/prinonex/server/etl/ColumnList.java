/*
 * Serializable holder for a list of column descriptions; the setter stores the caller's list
 * reference and the getter returns that same reference, so both sides share one list.
 */
package com.prinonex.server.etl;

import com.prinonex.common.ColumnData;

import java.io.Serializable;
import java.util.List;

public class ColumnList implements Serializable {
    private static final long serialVersionUID = 1637713920523773743L;
    private List<ColumnData> columns;

    /**
     * @return Returns the columns.
     */
    public List<ColumnData> getColumns() {
        return columns;
    }

    /**
     * @param columns The columns to set.
     */
    public void setColumns(List<ColumnData> columns) {
        this.columns = columns;
    }
}
