package com.prinonex.server.repository.base;

import com.prinonex.common.FormatMask;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface FormatMaskDAO.
 */
public interface FormatMaskDAO extends GenericDAO<FormatMask> {

	/**
	 * List format masks.
	 * 
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	List<FormatMask> listFormatMasks() throws SQLException;		
	
	/**
	 * List format masks by type.
	 * 
	 * @param formatType the format type
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	 List<FormatMask> listFormatMasksByType(String formatType) throws SQLException;		
	
	
	/**
	 * Save format mask.
	 * 
	 * @param formatType the format type
	 * @param fm the fm
	 * @return the string
	 * @throws SQLException the SQL exception
	 */
	 String saveFormatMask(String formatType, FormatMask fm) throws SQLException;		
	
	/**
	 * Update format mask.
	 * 
	 * @param formatId the format id
	 * @param fm the fm
	 * @throws SQLException the SQL exception
	 */
	 void updateFormatMask(String formatId, FormatMask fm) throws SQLException;		
	
	
	/**
	 * Delete format mask.
	 * 
	 * @param fmid the fmid
	 * @throws SQLException the SQL exception
	 */
	void deleteFormatMask(String fmid) throws SQLException;		
	
	
	/**
	 * Count format masks.
	 * 
	 * @return the int
	 * @throws SQLException the SQL exception
	 */
	int countFormatMasks() throws SQLException;		
	

	
}
