package com.prinonex.server.repository.base;

import com.prinonex.common.DataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the lists the DAOs return into the (serializable) lists sent to the admin client. A null
 * list gives null.
 */
public final class ObjectListConverter {

    private ObjectListConverter() {
    }

    /**
     * Report items; the report DAO lists them as objects, so they are copied as they are.
     */
    public static List<Object> toReportObjects(DAOFactory factory, List<?> items) {
        if (items == null) {
            return null;
        }
        return new ArrayList<Object>(items);
    }

    /**
     * Data sources; an entry given as a data source id is read through the data source DAO (an
     * unknown id is left out).
     */
    public static List<DataSource> toDataSourceObjects(DAOFactory factory, List<?> items) throws SQLException {
        if (items == null) {
            return null;
        }
        List<DataSource> list = new ArrayList<DataSource>();
        for (Object item : items) {
            DataSource ds = item instanceof DataSource ? (DataSource) item
                    : factory.getDatasourceDAO().getById(String.valueOf(item));
            if (ds != null) {
                list.add(ds);
            }
        }
        return list;
    }
}
