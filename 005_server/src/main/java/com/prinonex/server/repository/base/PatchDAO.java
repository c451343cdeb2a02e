package com.prinonex.server.repository.base;

import java.sql.SQLException;

/**
 * The Interface PatchDAO.
 */
public interface PatchDAO {
    
	/**
	 * Checks if is patch applied.
	 * 
	 * @return true, if is patch applied
	 * @throws SQLException the SQL exception
	 */
	public boolean isPatchApplied() throws SQLException;
	
	/**
	 * Gets the patch version.
	 * 
	 * @return the patch version
	 */
	public String getPatchVersion();
	
	
	/**
	 * Sets the patch state.
	 * 
	 * @param devtype the devtype
	 * @param includeRepository the include repository
	 * @throws SQLException the SQL exception
	 */
	void setPatchState(String devtype, boolean includeRepository) throws SQLException;
	
	
	/**
	 * Gets the patch log.
	 * 
	 * @return the patch log
	 * @throws SQLException the SQL exception
	 */
	public String getPatchLog() throws SQLException;

	
	/**
	 * Clear patches.
	 */
	public void clearPatches();	
	
}
