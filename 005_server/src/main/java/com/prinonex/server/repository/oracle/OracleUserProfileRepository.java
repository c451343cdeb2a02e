/*
 * Stores user profiles in rpt_profile, with feature rows in rpt_profile_feature and global
 * expressions in rpt_exprs. Reads go through loadProfile, which fetches the profile row by id or
 * by name and then fills features, optionally assigned users from rpt_users, and expressions on
 * the same connection. Writes go through saveProfile, chosen by an operation string. Insert takes
 * a new id from rpt_profile_seq, insert and update replace child rows by deleting and re-inserting
 * them, and delete removes child rows before the profile row. The connection is committed only
 * after all of these statements succeed.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.FeatureRecord;
import com.prinonex.common.GlobalExpression;
import com.prinonex.common.ReportUser;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.ProfileDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;

/**
 * JDBC DAO for the {@link ProfileDAO} setting management part.
 */
public class OracleUserProfileRepository extends OracleRepository implements
		ProfileDAO {
	/**
	 * @param sourceName
	 *            data source name
	 */
	public OracleUserProfileRepository(String sourceName) {
		super(sourceName);
	}

	/**
	 * Loads features and expressions but not the assigned users.
	 */
	public UserProfile getById(String id) throws SQLException {
		return loadProfile(id, false, false);
	}

	public UserProfile getProfile(String id, boolean includeUsers)
			throws SQLException {
		return loadProfile(id, includeUsers, false);
	}

	/**
	 * The argument is compared with profile_name, not with any column in rpt_users.
	 */
	public UserProfile getProfileByUser(String userName) throws SQLException {
		return loadProfile(userName, false, true);
	}

	/**
	 * to_char and to_number give the id and status values the types that the bean aliases expect;
	 * sorting uses upper(profile_name), so names are ordered case-insensitively. Features, users
	 * and expressions are not loaded.
	 */
	public List<UserProfile> listAll() throws SQLException {
		DatabaseConnection conn = getConnection();

		try {
			Connection con = conn.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance()
					.createQueryRunner();

			String sql = "select to_char(profile_id) as id, profile_name as name,"
					+ " descr as description, to_number(status) as status, last_modified as lastModified from rpt_profile"
					+ " order by upper(profile_name)";

			return (List<UserProfile>) runner.query(con, sql,
					new BeanListHandler(UserProfile.class,
							new BasicRowProcessor()));
		} finally {
			releaseConnection(conn);
		}
	}

	/**
	 * Insert new profile
	 * 
	 * @param profile
	 *            user profile
	 * @return ID of saved profile
	 * @throws SQLException
	 */
	public String insert(UserProfile profile) throws SQLException {
		// Returns the sequence value drawn in saveProfile, as text.
		return (String) saveProfile(null, "InsertControlType", profile);
	}

	/**
	 * Update existing profile
	 * 
	 * @param profile
	 *            user profile
	 * @throws SQLException
	 */
	public void updateProfile(UserProfile profile) throws SQLException {
		saveProfile(profile.getId(), "UpdateControlType", profile);
	}
	
	/**
	 * Remove profile for given id.
	 * 
	 * @param id
	 *            user profile id
	 * @throws SQLException
	 */
	public void deleteById(String id) throws SQLException {
		// A null profile is acceptable because the delete branch of saveProfile never reads it.
		saveProfile(id, "DeleteControlType", null);
	}

	/* ----------------------------- internal methods ------------------------------- */

	private UserProfile loadProfile(String key, boolean includeUsers,
			boolean byUser) throws SQLException {
		// A key flagged by Utils.checkNullEmpty returns null before any connection is taken.
		if (Utils.checkNullEmpty(key)) {
			return null;
		}
		
		DatabaseConnection conn = getConnection();

		try {
			UserProfile pf = null;
			Connection con = conn.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance().createQueryRunner();

			String sql = null;
			if (!byUser) {
				sql = "select to_char(profile_id) as id, profile_name as name, descr as description, to_number(status) as status, last_modified as lastModified from rpt_profile where profile_id = ?";
			} else {
				sql = "select to_char(profile_id) as id, profile_name as name, descr as description, to_number(status) as status, last_modified as lastModified from rpt_profile "
						+ "where profile_name = ?";
			}
			// BeanHandler yields null when no row matches, so the child queries below are skipped
			// and null is returned.
			pf = (UserProfile) runner.query(con, sql,
					key, new BeanHandler(UserProfile.class));

			if (pf != null) {
				List<FeatureRecord> all = new ArrayList<FeatureRecord>();
				// Features come in two passes, other_info '0' then '1', and are concatenated in
				// that order.
				all.addAll(listFeatures(con, pf.getId(), "0"));
				all.addAll(listFeatures(con, pf.getId(), "1"));
				pf.setFeatures(all);

				if (includeUsers)
					pf.setUsers(listUsers(con, pf.getId()));

				pf.setExpressions(listExpressions(con, pf.getId()));
			}
			return pf;
		} finally {
			releaseConnection(conn);
		}
	}

	@SuppressWarnings("unchecked")
	private List<FeatureRecord> listFeatures(Connection con, String id, String list)
			throws SQLException {
		// NVL makes a NULL other_info count as '0', so such rows fall into the first pass of
		// loadProfile.
		QueryRunner runner = ServerManager.getInstance().createQueryRunner();

		String sql = "select feature as name, value from rpt_profile_feature"
				+ " where profile_id = ? and NVL(other_info, '0') =  ?";

		return (List<FeatureRecord>) runner.query(con, sql,
				new String[] { id, list }, new BeanListHandler(FeatureRecord.class,
						new BasicRowProcessor()));
	}

	@SuppressWarnings("unchecked")
	private List<ReportUser> listUsers(Connection con, String id)
			throws SQLException {
		QueryRunner runner = ServerManager.getInstance().createQueryRunner();

		String sql = "select login_id as loginId, first_name as firstName, last_name as lastName"
				+ " from rpt_users where profile_id = ? order by login_id";

		return (List<ReportUser>) runner.query(con, sql, id, new BeanListHandler(
				ReportUser.class, new BasicRowProcessor()));
	}

	@SuppressWarnings("unchecked")
	private List<GlobalExpression> listExpressions(Connection con,
			String profileId) throws SQLException {
		QueryRunner runner = ServerManager.getInstance().createQueryRunner();

		String sql = "select name as name,expr_type as type, value as value,props as property"
				+ " from rpt_exprs where profile_id = ?";

		return (List<GlobalExpression>) runner.query(con, sql,
				profileId, new BeanListHandler(GlobalExpression.class,
						new BasicRowProcessor()));
	}

	/**
	 * Returns the given profileId, or the new sequence id for an insert. An unrecognised operation
	 * runs no statements but still commits and returns profileId unchanged.
	 */
	private Object saveProfile(String profileId, String operation, UserProfile profile) 
			throws SQLException {
		String id = profileId;

		DatabaseConnection conn = getConnection();
		try {
			Connection con = conn.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance().createQueryRunner();

			if (operation.equals("InsertControlType")) {
				// Integer.valueOf below requires the sequence value to fit in an int.
				id = nextProfileId(con);
				runner.update(
					con,
					"insert into rpt_profile(profile_id, profile_name, descr, status) values(?,?,?,?)",
					new Object[] { Integer.valueOf(id), profile.getName(), profile.getDescription(),
							Integer.valueOf(profile.getStatus()) });

				// writeFeatures inserts each feature with other_info "0", after deleteFeatures has
				// cleared rows of every other_info value.
				writeFeatures(con, id, profile);
				writeExpressions(con, id, profile.getExpressions());
			} else if (operation.equals("UpdateControlType")) {
				runner.update(con,
						"update rpt_profile set profile_name = ?, descr = ?, status = ?"
								+ " where profile_id = ?",
						new Object[] { profile.getName(), profile.getDescription(),
								String.valueOf(profile.getStatus()), Integer.valueOf(id) });

				writeFeatures(con, id, profile);
				writeExpressions(con, id, profile.getExpressions());
			} else if (operation.equals("DeleteControlType")) {
				// Child rows are removed before the profile row.
				deleteFeatures(con, id);
				deleteExpressions(con, id);
				runner.update(con, "delete from rpt_profile where profile_id = ?",
						new Object[] { id });
			}
			// Reached only when every statement succeeded; an exception skips the commit and goes
			// straight to releaseConnection.
			con.commit();
		} finally {
			releaseConnection(conn);
		}

		return id;
	}

	@SuppressWarnings("unchecked")
	private void writeFeatures(Connection con, String profileId,
			UserProfile profile) throws SQLException {
		// Deleting first means a repeated save replaces the rows instead of duplicating them; a
		// null feature list leaves the profile with none.
		deleteFeatures(con, profileId);
		QueryRunner runner = ServerManager.getInstance().createQueryRunner();
		List<FeatureRecord> features = profile
				.getFeatures();
		for (int i = 0; features != null && i < features.size(); i++) {
			FeatureRecord fe = features.get(i);
			runner.update(
					con,
					"insert into rpt_profile_feature(profile_id, feature, value, other_info) values (?,?,?,?)",
					new Object[] { profileId, fe.getName(), Integer.valueOf(fe.getValue()), "0" });
		}
	}

	private void deleteFeatures(Connection con, String profileId)
			throws SQLException {
		QueryRunner runner = ServerManager.getInstance().createQueryRunner();
		runner.update(con,
				"delete from rpt_profile_feature where profile_id = ?",
				new Object[] { profileId });
	}

	private void writeExpressions(Connection con, String profileId,
			List<GlobalExpression> expressions) throws SQLException {
		// Same replace pattern as writeFeatures; a null list clears every expression for the
		// profile.
		deleteExpressions(con, profileId);
		QueryRunner runner = ServerManager.getInstance().createQueryRunner();
		for (int i = 0; expressions != null && i < expressions.size(); i++) {
			GlobalExpression ge = expressions.get(i);
			runner.update(
					con,
					"insert into rpt_exprs(name,expr_type,value,props,profile_id) values(?,?,?,?,?)",
					new Object[] { ge.getName(), Integer.valueOf(ge.getType()), ge.getValue(),
							ge.getProperty(), profileId });
		}
	}

	private void deleteExpressions(Connection con, String profileId)
			throws SQLException {
		QueryRunner runner = ServerManager.getInstance().createQueryRunner();
		runner.update(con, "delete from rpt_exprs where profile_id = ?",
				new Object[] { profileId });
	}

	@SuppressWarnings("unchecked")
	private String nextProfileId(Connection con) throws SQLException {
		QueryRunner runner = ServerManager.getInstance().createQueryRunner();

		// Reads the first column of the first row as text; returns null if the query gives no row.
		String id = (String) runner.query(con,
					"select  rpt_profile_seq.nextval from dual",
					new ResultSetHandler() {
						@Override
						public Object handle(ResultSet rs) throws SQLException {
							if (rs != null && rs.next()) {
								return rs.getString(1);
							}
							return null;
						}
					});
		return id;
	}

	/**
	 * Checks whether no user is assigned to the profile with the given id.
	 * 
	 * @param userId
	 *            profile id
	 * @return true if no user login was found for this profile
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public boolean profileExists(String userId) throws SQLException {
		DatabaseConnection conn = getConnection();

		try {
			Connection con = conn.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance()
					.createQueryRunner();

			// The id goes through Integer.valueOf, so non-numeric text throws
			// NumberFormatException; only the first matching login is read.
			String name = (String) runner.query(
					con,
					"select login_id from rpt_users where profile_id = ?",
					Integer.valueOf(userId), new ResultSetHandler() {
						@Override
						public Object handle(ResultSet rs) throws SQLException {
							if (rs != null && rs.next()) {
								return rs.getString(1);
							}
							return null;
						}
					});

			return Utils.checkNullEmpty(name);
		} finally {
			releaseConnection(conn);
		}
	}

	@Override
	public String saveItem(UserProfile entity) throws SQLException {
		// Always creates a new profile, drawing a fresh id even if the entity already has one.
		return insert(entity);
	}

	@Override
	public void updateItem(UserProfile entity) throws SQLException {
		// Rewrites the profile row and replaces its features and expressions.
		updateProfile(entity);
	}
}
