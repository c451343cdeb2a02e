package com.prinonex.server.repository.hibernate;

import com.prinonex.common.ReportUser;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.ProfileDAO;

import java.sql.SQLException;

/**
 * User profiles as UserProfile entities; a user names its profile by id.
 */
public class HibernateProfileDAO extends EntityDAO<UserProfile> implements ProfileDAO {

	public HibernateProfileDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	/**
	 * True when no user refers to the profile (so it may be deleted), as the Oracle version does.
	 */
	public boolean profileExists(String profileId) throws SQLException {
		Object value = factory.getRepMgr().queryFirst(
				"select count(*) from ReportUser u where u.profileId = ?", profileId);
		return Utils.getInt(Utils.getString(value)) == 0;
	}

	public UserProfile getProfile(String profileId, boolean includeUsers) throws SQLException {
		return getById(profileId);
	}

	public UserProfile getProfileByUser(String userName) throws SQLException {
		ReportUser user = factory.getUserDAO().getById(userName);
		if (user == null || Utils.checkNullEmpty(user.getProfileId())) {
			return null;
		}
		return getById(user.getProfileId());
	}
}
