/*
 * Manages report users through the entity DAO base, with case-insensitive login lookups. Every
 * create or update, including the generic saveItem and updateItem, first makes sure the user's
 * groups include "ALL USERS". Bulk attribute updates map attribute names onto user setters and
 * save each user separately. getUserAttribute resolves a single sign-on value to a login id,
 * following the login configuration of the factory's environment.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDLoginConfiguration;
import com.prinonex.common.UserPreferences;
import com.prinonex.common.UserProperty;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.UserDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportUserDAO extends EntityDAO<ReportUser> implements UserDAO {

	public ReportUserDAO(HibernateDAOFactory dbHelper) {
		super(dbHelper);
	}

    // ======================================================================
    // User Related Methods
    // ======================================================================

	@Override
	public ReportUser getById(String userName) throws SQLException {
		// A null or empty name returns null without a query.
		if (Utils.checkNullEmpty(userName)) {
			return null;
		}
		// upper() on both sides makes the match case-insensitive, so "admin" finds a stored
		// "ADMIN".
		return daoFactory.getRepMgr().queryOne(ReportUser.class, "from ReportUser u where upper(u.loginId) = upper(?)", userName);
	}

    public String createUser(ReportUser user) throws SQLException {
        // Groups are normalised before the created date is set and the row is saved.
        addDefaultGroups(user);
        user.setCreatedDate(new Date());
        super.saveItem(user);
        // Returns null, not the id from saveItem.
        return null;
    }

    public void updateUser(ReportUser user) throws SQLException {
        addDefaultGroups(user);
        super.updateItem(user);
    }

    @Override
    public void deleteById(String userName) throws SQLException {
        // Clean up the user's timeouts first
        daoFactory.getRepMgr().executeUpdate("delete from Timeout t where t.userName = ?", userName);
        daoFactory.getRepMgr().deleteById(ReportUser.class, userName);
    }

    /**
     * The user's group list is replaced by the list that getGroupNames builds. The contains check
     * keeps "ALL USERS" from being added twice.
     */
    private void addDefaultGroups(ReportUser user) throws SQLException {
        List groups = user.getGroups();
        List groupsList = getHelper().getGroupNames(groups);
        if (!groupsList.contains("ALL USERS")) {
            groupsList.add("ALL USERS");
        }
        user.setGroups(groupsList);
    }

    public void setUserAttribute(String userName, String value) throws SQLException {
        // Unknown users are ignored. For a found user, value becomes the password, and the save
        // also re-applies the default group.
        ReportUser user = getById(userName);
        if (user != null) {
            user.setPassword(value);
            updateUser(user);
        }
    }

    public String getUserAttribute(String value, String attribute) throws SQLException {
        // Returns null unless the environment's SSO settings exist, have single sign-on enabled
        // and name a user parameter.
        SMDLoginConfiguration config = SMDConfiguration.getInstance().getDatabase(daoFactory.getEnv()).getLoginConfiguration();
        if (config.getSsoConfig() == null || !config.getSsoConfig().isSingleSignonEnabled()) {
            return null;
        }

        String ssoparameter = config.getSsoConfig().getSSOUserParameter();
        String domain = config.getSsoConfig().getSSODomainParameter();

        if (Utils.checkNullEmpty(ssoparameter)) {
            return null;
        }

        String userName = null;
        // When the user parameter is LOGIN in any case, value is taken as the login id. Otherwise
        // value is matched against user properties named by the parameter.
        if (Utils.checkEqualsIgnoreNullAndCase("LOGIN", ssoparameter)) {
            // the loginId should be the same as value
            if (Utils.checkNullEmpty(domain)) {
                // The loginId matched value
                ReportUser user = getById(value.toUpperCase());
                if (user != null) {
                    userName = user.getLoginId();
                }
            } else {
                // With a domain set, the user matches only if it has a property named by the
                // domain whose value equals attribute, both compared ignoring case.
                ReportUser user = getById(value.toUpperCase());
                if (user != null) {
                    // Now look for the domain/value combo
                    for (UserProperty property : user.getProperties()) {
                        if (Utils.checkEqualsIgnoreNullAndCase(property.getName(), domain) && Utils.checkEqualsIgnoreNullAndCase(property.getValue(), attribute)) {
                            userName = user.getLoginId();
                            break;
                        }
                    }
                }
            }
        } else {
            // The ssoparameter should match the value
            List<String> userNames = daoFactory.getRepMgr().queryList(String.class, "select p.loginId from UserProperty p " +
                    "where lower(p.name) = lower(?) and lower(p.value) = lower(?)", ssoparameter, value);
            // The query compares name and value in lower case, so several login ids can match.
            // Without a domain, the first returned id is taken, and the query has no order by.
            if (Utils.checkNullEmpty(domain)) {
                if (!Utils.checkNullEmpty(userNames)) {
                    // Take the first one
                    userName = userNames.get(0);
                }
            } else {
                // With a domain, the first candidate that carries the matching domain property is
                // returned at once; if none does, the result stays null.
                for (String loginId : userNames) {
                    ReportUser user = getById(loginId.toUpperCase());
                    if (user != null) {
                        for (UserProperty property : user.getProperties()) {
                            if (Utils.checkEqualsIgnoreNullAndCase(property.getName(), domain) && Utils.checkEqualsIgnoreNullAndCase(property.getValue(), attribute)) {
                                userName = user.getLoginId();
                                return userName;
                            }
                        }
                    }
                }
            }
        }

        return userName;
    }

    public String getUserEmail(String username) throws SQLException {
        return ReportUser.decryptPassword(username);
    }

    public String getUserName(String email) throws SQLException {
        return ReportUser.encryptPassword(email);
    }

    public ReportUser getUser(String email) throws SQLException {
        if (Utils.checkNullEmpty(email)) {
            return null;
        }
        return daoFactory.getRepMgr().queryOne(ReportUser.class, "from ReportUser u where lower(u.email) = lower(?)", email);
    }

    public void updateUsers(List<String> ids, String attribute, Object value) throws SQLException {
        // A null or empty id list does nothing.
        if (Utils.checkNullEmpty(ids)) {
            return;
        }
        for (String id : ids) {
            ReportUser user = getById(id);
            // Ids with no matching user are skipped.
            if (user == null) {
                continue;
            }

            // Each user is saved on its own through updateUser.
            setUserProperty(user, attribute, value);
        }
    }

    private void setUserProperty(ReportUser user, String name, Object value) throws SQLException {
        // Names are compared exactly, and an unrecognised name still re-saves the user through
        // updateUser. value must be a String, or a java.sql.Date for END_DATE, or the cast throws
        // ClassCastException.
        if (Utils.checkEquals("TIMEZONE_ID", name)) {
            user.setTimezone((String) value);
        } else if (Utils.checkEquals("PROFILE_ID", name)) {
            user.setProfileId((String) value);
        } else if (Utils.checkEquals("LOGIN_TYPE", name)) {
            user.setLoginMethod((String) value);
        } else if (Utils.checkEquals("END_DATE", name)) {
            user.setExpireDate((java.sql.Date) value);
        } else if (Utils.checkEquals("ATTRIB1", name)) {
            // ATTRIB1 holds a list encoded with the separators "^~" and "^:", which is decoded
            // into the user's properties list.
            user.setPropertiesList(Utils.decodeList((String) value, "^~", "^:"));
        }

        updateUser(user);
    }

    public UserPreferences getPreferences(String userName) throws SQLException {
        throw new UnsupportedOperationException();
    }

    public void savePreferences(String userName, UserPreferences prefs) {
        throw new UnsupportedOperationException();
    }

    public List<Integer> listUserIds() throws SQLException {
        // Reads the userType column of every user and converts each value to an int through its
        // string form.
        List userTypes = daoFactory.getRepMgr().queryList(Object.class, "select u.userType from ReportUser u", new Object[0]);

        List ints = new ArrayList();
        for (Object o : userTypes) {
            ints.add(Utils.getInt(Utils.getString(o)));
        }

        return ints;
    }

    @Override
    public void updateItem(ReportUser obj) throws SQLException {
        // Routes the generic update through updateUser so the default group is applied.
        updateUser(obj);
    }

    @Override
    public String saveItem(ReportUser obj) throws SQLException {
        // Routes the generic save through createUser, which sets the created date and returns
        // null.
        return createUser(obj);
    }
}
