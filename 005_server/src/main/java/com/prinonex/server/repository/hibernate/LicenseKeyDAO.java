package com.prinonex.server.repository.hibernate;

import com.prinonex.common.SMDResourceBundle;

/**
 * Licence error codes of the JPA repository, turned into the message set on what is refused
 * (code 7: the user has no access to the report).
 */
public final class LicenseKeyDAO {

	private LicenseKeyDAO() {
	}

	/**
	 * The server resource text "LicenseError.<code>.msg" (the key itself when the resources have
	 * no such text).
	 */
	public static String toLicenseErrorCode(int code) {
		return SMDResourceBundle.getInstance().getServerString("LicenseError." + code + ".msg");
	}
}
