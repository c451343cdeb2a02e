package com.prinonex.reporter.olap;

import com.prinonex.common.OLAPMetaData;
import com.prinonex.common.ServerException;
import com.prinonex.reporter.data.ReportDataAccess;

import java.util.List;

/**
 * The OLAP metadata of a data source, read from the server (request 521): its cube names (object
 * type 2), one cube with its dimensions and measures (3), and the hierarchies with their levels of
 * one dimension (5).
 */
public class OlapService {
    private static OlapService instance;

    private OlapService() {
    }

    public static synchronized OlapService getInstance() {
        if (instance == null)
            instance = new OlapService();
        return instance;
    }

    @SuppressWarnings("unchecked")
    public List<String> getCubes(String dataSource) throws ServerException {
        return (List<String>) ReportDataAccess.getInstance().getOlapData(2, dataSource, null);
    }

    public OLAPMetaData.OLAPCube getCube(String dataSource, String schema, String cubeName) throws ServerException {
        return (OLAPMetaData.OLAPCube) ReportDataAccess.getInstance().getOlapData(3, dataSource,
                new OLAPMetaData.OLAPParameterSet(schema, cubeName, null));
    }

    @SuppressWarnings("unchecked")
    public List<OLAPMetaData.OLAPHierarchy> getHierarchies(String dataSource, String schema, String cubeName,
            String dimension) throws ServerException {
        return (List<OLAPMetaData.OLAPHierarchy>) ReportDataAccess.getInstance().getOlapData(5, dataSource,
                new OLAPMetaData.OLAPParameterSet(schema, cubeName, dimension));
    }
}
