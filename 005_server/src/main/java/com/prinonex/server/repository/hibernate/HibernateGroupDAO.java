package com.prinonex.server.repository.hibernate;

import com.prinonex.common.ReportUser;
import com.prinonex.common.UserGroup;
import com.prinonex.server.repository.base.GroupDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups are UserGroup entities (name, description, type); a group's users are the users whose
 * groups hold its name, so membership is kept on the users only.
 */
public class HibernateGroupDAO extends EntityDAO<UserGroup> implements GroupDAO {

	public HibernateGroupDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	@Override
	public UserGroup getById(String name) throws SQLException {
		UserGroup group = super.getById(name);
		if (group != null) {
			group.setUsers(factory.getRepMgr().queryList(String.class,
					"select u.loginId from ReportUser u where ? in elements(u.groups)", name));
		}
		return group;
	}

	/**
	 * Returns null: callers read the reply as an error message, as priv_upsert's in the native DAO.
	 */
	@Override
	public String saveItem(UserGroup group) throws SQLException {
		super.saveItem(group);
		saveMembers(group.getName(), group.getUsers());
		return null;
	}

	@Override
	public void updateItem(UserGroup group) throws SQLException {
		super.updateItem(group);
		saveMembers(group.getName(), group.getUsers());
	}

	@Override
	public void deleteById(String name) throws SQLException {
		saveMembers(name, null);
		super.deleteById(name);
	}

	/**
	 * The groups of the given report (what a report under it starts with).
	 */
	public List<String> getParentPrivileges(String reportId) throws SQLException {
		return factory.getRepMgr().queryList(String.class,
				"select elements(r.groups) from ReportDetails r where r.id = ?", reportId);
	}

	/**
	 * Gives the group to exactly the listed users (none for null) and takes it from the others.
	 */
	private void saveMembers(String name, List<String> users) throws SQLException {
		List<ReportUser> members = factory.getRepMgr().queryList(ReportUser.class,
				"from ReportUser u where ? in elements(u.groups)", name);
		List<ReportUser> changed = new ArrayList<ReportUser>();
		for (ReportUser user : members) {
			if (users == null || !users.contains(user.getLoginId())) {
				List<String> groups = user.getGroups();
				groups.remove(name);
				user.setGroups(groups);
				changed.add(user);
			}
		}
		if (users != null) {
			for (String login : users) {
				ReportUser user = factory.getRepMgr().findById(ReportUser.class, login);
				if (user != null && !user.getGroups().contains(name)) {
					List<String> groups = user.getGroups();
					groups.add(name);
					user.setGroups(groups);
					changed.add(user);
				}
			}
		}
		factory.getRepMgr().saveEntities(changed);
	}
}
