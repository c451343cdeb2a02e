package com.prinonex.server.repository.hibernate;

import com.prinonex.common.LicenseKeyDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.server.repository.base.LicenseDAO;
import com.prinonex.server.servlet.ServerManager;

import java.sql.SQLException;

/**
 * Licence access of the JPA repository, which stores no licence key: no key details are found (the
 * server keeps its licence file, or its fallback without one) and a key update is refused. Also
 * turns the licence error codes into the message set on what is refused (code 7: the user has no
 * access to the report).
 */
public final class LicenseKeyDAO extends HibernateDAOBase implements LicenseDAO {

	public LicenseKeyDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	/**
	 * The server resource text "LicenseError.<code>.msg" (the key itself when the resources have
	 * no such text).
	 */
	public static String toLicenseErrorCode(int code) {
		return SMDResourceBundle.getInstance().getServerString("LicenseError." + code + ".msg");
	}

	/**
	 * A licence key cannot be stored in this repository: the update is refused with the licence
	 * key error.
	 */
	public String getLicenseValue(String key, String plainInput) throws SQLException {
		return SMDResourceBundle.getInstance().getMessage("LicenseKeyError");
	}

	/**
	 * No stored licence key, so no key status.
	 */
	public String getLicenseKey() throws SQLException {
		return null;
	}

	/**
	 * No stored licence key: null, which the callers of the licence rule (detailLevel true) take as
	 * "no licence key"; the admin client's request (false) gets, as the native ERROR: answer, the
	 * database with the message that there is no key.
	 */
	public LicenseKeyDetails getLicenseDetails(boolean detailLevel) throws SQLException {
		if (detailLevel) {
			return null;
		}
		LicenseKeyDetails details = new LicenseKeyDetails();
		details.setDatabaseId(factory.getEnv());
		details.setDatabaseName(ServerManager.getInstance().getEnvironment(factory.getEnv()).getName());
		details.setMessage(SMDResourceBundle.getInstance().getServerString("LicenseKeyNotFound.msg"));
		return details;
	}

	/**
	 * Nothing stored to read again.
	 */
	public void refreshLicense() throws SQLException {
	}
}
