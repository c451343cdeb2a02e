/*
 * Declares a destination for report output: it receives column definitions, batches of rows and a
 * hidden-column flag, reports its row count, and exposes begin, commit and close calls that each
 * may throw ServerException.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.ColumnData;
import com.prinonex.common.ServerException;

import java.util.List;

public interface ReportDataSink {
    public String getName();

    public void setColumns(List<ColumnData> columns) throws ServerException;

    public void addRows(List<List<Object>> rows) throws ServerException;

    public void setHiddenIncluded(boolean includeHiddenCols) throws ServerException;

    public int getRowCount();

    public void begin() throws ServerException;

    public void commit() throws ServerException;

    public void close() throws ServerException;
}
