package com.prinonex.server.repository.base;

import com.prinonex.common.LicenseKeyDetails;

import java.sql.SQLException;

/**
 * The Interface LicenseDAO.
 */
public interface LicenseDAO {
	
	/**
	 * Gets the license value.
	 * 
	 * @param details the details
	 * @param qry the qry
	 * @return the license value
	 * @throws SQLException the SQL exception
	 */
	String getLicenseValue(String details, String qry) throws SQLException;
	
	/**
	 * Gets the license key.
	 * 
	 * @return the license key
	 * @throws SQLException the SQL exception
	 */
	String getLicenseKey() throws SQLException;

	
	/**
	 * Gets the license details.
	 * 
	 * @param detailLevel the detail level
	 * @return the license details
	 * @throws SQLException the SQL exception
	 */
	LicenseKeyDetails getLicenseDetails(boolean detailLevel) throws SQLException;
	
	
	/**
	 * Refresh license.
	 * 
	 * @throws SQLException the SQL exception
	 */
	void refreshLicense() throws SQLException;

}
