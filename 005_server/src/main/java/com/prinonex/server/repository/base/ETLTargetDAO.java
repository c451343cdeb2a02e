package com.prinonex.server.repository.base;

import com.prinonex.common.ETLLog;
import com.prinonex.common.ETLTask;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface ETLTargetDAO.
 */
public interface ETLTargetDAO extends GenericDAO<ETLTask> {
		
	/**
	 * Creates the task.
	 * 
	 * @param task the task
	 * @return the string
	 * @throws SQLException the SQL exception
	 */
	public String saveItem(ETLTask task) throws SQLException;	
	
    
    
    /**
     * Update task.
     * 
     * @param task the task
     * @throws SQLException the SQL exception
     */
    public void updateItem(ETLTask task) throws SQLException;
    
        
    
    /**
     * Delete by id.
     * 
     * @param id the id
     * @throws SQLException the SQL exception
     */
    public void deleteById(String id) throws SQLException;
    
    
    /**
     * List all.
     * 
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<ETLTask> listAll() throws SQLException;            
    
    
    /**
     * List scheduled tasks.
     * 
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<ETLTask> listScheduledTasks() throws SQLException;            
    
    /**
     * Gets the task.
     * 
     * @param qry the qry
     * @param full the full
     * @return the task
     * @throws SQLException the SQL exception
     */
    public ETLTask getTask(String qry, boolean full) throws SQLException;
    
    
	/**
	 * Log task run.
	 * 
	 * @param log the log
	 * @return the ETL log
	 * @throws SQLException the SQL exception
	 */
	public ETLLog logTaskRun(ETLLog log) throws SQLException;	
    
    
}
