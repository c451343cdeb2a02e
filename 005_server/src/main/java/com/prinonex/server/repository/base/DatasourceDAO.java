package com.prinonex.server.repository.base;

import com.prinonex.common.DataSource;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface DatasourceDAO.
 */
public interface DatasourceDAO extends GenericDAO<DataSource> {

	/**
	 * List datasource ids.
	 * 
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<int[]> listDataSourceIds() throws SQLException;		


    /**
     * Gets the datasource.
     * 
     * @param qry the qry
     * @return the datasource
     * @throws SQLException the SQL exception
     */
    public DataSource getDataSource(String qry) throws SQLException;    
            

    /**
     * List datasources by type.
     * 
     * @param extFilter the ext filter
     * @param maxRows the max rows
     * @return the list
     * @throws SQLException the SQL exception
     * @throws ClassNotFoundException the class not found exception
     */
    public List<DataSource> listDataSourcesByType(String extFilter, int maxRows) throws SQLException, ClassNotFoundException;    
    

	
	/**
	 * Datasource exists.
	 * 
	 * @param dsname the dsname
	 * @return true, if successful
	 * @throws SQLException the SQL exception
	 */
	public boolean dataSourceExists(String dsname) throws SQLException;	
    
	
    
}
