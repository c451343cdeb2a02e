package com.prinonex.server.repository.hibernate;

import com.prinonex.common.GlobalExpression;
import com.prinonex.common.ReportUser;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.ProfileDAO;

import java.sql.SQLException;
import java.util.List;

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

	/**
	 * With its expressions (the rpt_exprs rows of the profile id), as the Oracle version loads it.
	 */
	@Override
	public UserProfile getById(String profileId) throws SQLException {
		UserProfile profile = super.getById(profileId);
		if (profile != null) {
			profile.setExpressions(factory.getRepMgr().queryList(GlobalExpression.class,
					"from GlobalExpression ge where ge.profileId = ?", Integer.valueOf(profileId)));
		}
		return profile;
	}

	/**
	 * With the users of the profile on request.
	 */
	public UserProfile getProfile(String profileId, boolean includeUsers) throws SQLException {
		UserProfile profile = getById(profileId);
		if (profile != null && includeUsers) {
			profile.setUsers(factory.getRepMgr().queryList(ReportUser.class,
					"from ReportUser u where u.profileId = ?", profileId));
		}
		return profile;
	}

	@Override
	public String saveItem(UserProfile profile) throws SQLException {
		String id = super.saveItem(profile);
		saveExpressions(id, profile.getExpressions());
		return id;
	}

	@Override
	public void updateItem(UserProfile profile) throws SQLException {
		super.updateItem(profile);
		saveExpressions(profile.getId(), profile.getExpressions());
	}

	@Override
	public void deleteById(String profileId) throws SQLException {
		saveExpressions(profileId, null);
		super.deleteById(profileId);
	}

	/**
	 * Replaces the profile's expressions with the given ones (none for null).
	 */
	private void saveExpressions(String profileId, List<GlobalExpression> expressions) throws SQLException {
		factory.getRepMgr().executeUpdate("delete from GlobalExpression ge where ge.profileId = ?",
				Integer.valueOf(profileId));
		if (expressions != null) {
			for (GlobalExpression expression : expressions) {
				expression.setId(null);
				expression.setProfileId(profileId);
			}
			factory.getRepMgr().saveEntities(expressions);
		}
	}

	public UserProfile getProfileByUser(String userName) throws SQLException {
		ReportUser user = factory.getUserDAO().getById(userName);
		if (user == null || Utils.checkNullEmpty(user.getProfileId())) {
			return null;
		}
		return getById(user.getProfileId());
	}
}
