package com.prinonex.server.repository.base;

import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * The Interface SchedulerDAO.
 */
public interface SchedulerDAO {
    
    /**
     * List schedule records.
     * 
     * @param since the since
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<ScheduleRecord> listScheduleRecords(Date since) throws SQLException;        
	
	
	/**
	 * List schedule ids.
	 * 
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<String> listScheduleIds() throws SQLException;	
	
	/**
	 * Gets the schedule item.
	 * 
	 * @param scheduleId the schedule id
	 * @return the schedule item
	 * @throws SQLException the SQL exception
	 */
	public ScheduleReportItem getScheduleItem(String scheduleId) throws SQLException;
	
	
	/**
	 * Delete schedule.
	 * 
	 * @param scheduleId the schedule id
	 * @throws SQLException the SQL exception
	 */
	public void deleteSchedule(String scheduleId) throws SQLException;
    
    
    /**
     * List schedule items.
     * 
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<ScheduleReportItem> listScheduleItems() throws SQLException;
    
    
    /**
     * List items by user.
     * 
     * @param userName the user name
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<ScheduleReportItem> listItemsByUser(String userName) throws SQLException;    
    
   
    
    /**
     * Gets the items by ids.
     * 
     * @param ids the ids
     * @return the items
     * @throws SQLException the SQL exception
     */
    public List<ScheduleReportItem> getItemsByIds(List<String> ids) throws SQLException;    
                        
    
    /**
     * Delete items.
     * 
     * @param ids the ids
     * @throws SQLException the SQL exception
     */
    public void deleteItems(List<String> ids) throws SQLException;    

    
    /**
     * Schedule report.
     * 
     * @param scheduleId the schedule id
     * @param processDate the process date
     * @param successful the successful
     * @throws SQLException the SQL exception
     */
    public void scheduleReport(String scheduleId, Date processDate, boolean successful) throws SQLException;    
    
    /**
     * Builds the schedule args.
     * 
     * @param item the item
     * @return the string[]
     * @throws SQLException the SQL exception
     */
    public String[] buildScheduleArgs(ScheduleReportItem item) throws SQLException;    
    
    /**
     * Update schedule.
     * 
     * @param scheduleId the schedule id
     * @param scheduleStatus the schedule status
     * @throws SQLException the SQL exception
     */
    public void updateSchedule(String scheduleId, String scheduleStatus) throws SQLException;
	
    /**
     * Gets the schedule value.
     * 
     * @param scheduleId the schedule id
     * @param rprop the rprop
     * @return the schedule value
     * @throws SQLException the SQL exception
     */
    public String getScheduleValue(String scheduleId, String rprop) throws SQLException;	
    
}
