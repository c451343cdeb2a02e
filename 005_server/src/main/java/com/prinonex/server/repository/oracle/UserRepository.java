/*
 * Manages report users in rpt_users over Oracle JDBC. Creating, changing, deleting, password
 * changes and single-user loads all call the user_upsert stored procedure, chosen by a one-letter
 * code in its second parameter, which reports failure as text in its nineteenth. Listing, bulk
 * column updates, preferences and SSO lookups query the table directly. Passwords are encrypted
 * through getUserName before being sent and decrypted through getUserEmail when loadUser reads
 * them. Each method takes a DatabaseConnection from the base class and releases it in a finally
 * block, committing where it writes.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDLoginConfiguration;
import com.prinonex.common.UserPreferences;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.UserDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class UserRepository extends OracleRepository implements UserDAO {
	public UserRepository(String sourceId) {
		super(sourceId);
	}

	@Override
	public String getUserAttribute(String tokenToCheck, String groupName) throws SQLException {
		// SSO lookup: returns the login_id that matches the token, or null when single sign-on is
		// off, no user parameter is configured, or no row matches.
		SMDLoginConfiguration config = SMDConfiguration.getInstance().getDatabase(sourceId)
				.getLoginConfiguration();

		if (config.getSsoConfig() != null && config.getSsoConfig().isSingleSignonEnabled()) {
			String verifiedUser = null;
			String userParameter = config.getSsoConfig().getSSOUserParameter();
			String groupParameter = config.getSsoConfig().getSSODomainParameter();
			
			String query = null;
			Object[] params = null;
			if (Utils.checkNullEmpty(userParameter))
				return null;
			
			// A user parameter of LOGIN (any case) compares the token with login_id; any other
			// value compares it with the attrib1 property of that name. A configured domain
			// parameter adds a second condition that the named property equals groupName. For
			// example, user parameter EMP_NO and no domain parameter binds {EMP_NO, token} into
			// the single-condition query.
			if (Utils.checkEqualsIgnoreNullAndCase("LOGIN",userParameter)){
				if (Utils.checkNullEmpty(groupParameter)) {
					query = "select login_id from rpt_users where upper(login_id) = upper(?)";
					params = new String[] { tokenToCheck };
				} else {
					// Both login_id and the bound value are upper-cased, so the match ignores case
					// in the grouped case as well.
					query = "select login_id from rpt_users where upper(login_id) = upper(?) and get_user_prop(upper(attrib1),upper(?)) = upper(?)";
					params = new String[] { tokenToCheck, groupParameter, groupName };
				}
				
			}else{
				if (Utils.checkNullEmpty(groupParameter)) {
					query = "select login_id from rpt_users where get_user_prop(upper(attrib1),upper(?)) = upper(?)";
					params = new String[] { userParameter, tokenToCheck };
				} else {
					query = "select login_id from rpt_users where get_user_prop(upper(attrib1),upper(?)) = upper(?) and get_user_prop(upper(attrib1),upper(?)) = upper(?)";
					params = new String[] { userParameter, tokenToCheck, groupParameter, groupName };
				}
				
			}
			
			
			DatabaseConnection dbConnection = getConnection();
			Connection connection = null;
			try {
				connection = dbConnection.getOrOpenConnection();

				QueryRunner runner = ServerManager.getInstance().createQueryRunner();
				// ScalarHandler yields the first column of the first row, or null when there is
				// none; with several matches only the first is returned.
				verifiedUser = (String) runner.query(connection,query, params, new ScalarHandler());

			} finally {
				releaseConnection(dbConnection);
			}
			return verifiedUser;
		} else
			return null;
		
	}

	@Override
	public List<ReportUser> listAll() throws SQLException {
		DatabaseConnection dbConnection = getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		Connection connection = null;
		try {
			connection = dbConnection.getOrOpenConnection();
			st = connection
					.prepareStatement("select login_id, passwd, first_name, last_name,user_type,created, end_date,profile_id,phone_num,mobile_num, attrib1 from rpt_users order by upper(login_id)");

			rs = st.executeQuery();
			List<ReportUser> list = new ArrayList<ReportUser>();
			while (rs.next()) {
				ReportUser user = new ReportUser();
				user.setLoginId(rs.getString(1));
				// The password column is copied as stored, without the getUserEmail decryption
				// that loadUser applies.
				user.setPassword(rs.getString(2));
				user.setFirstName(rs.getString(3));
				user.setLastName(rs.getString(4));
				String userType = rs.getString(5);
				// user_type is stored as text; after trimming, ADMIN maps to 2 and RPT to 1.
				if(userType.trim().equals("ADMIN"))
					user.setUserType(2);
				else if(userType.trim().equals("RPT"))		
					user.setUserType(1);				
				// Any other user_type is parsed as an integer, so a non-numeric value other than
				// "ADMIN" or "RPT" throws NumberFormatException.
				else
					user.setUserType(Integer.parseInt(rs.getString(5).trim()));

				user.setCreatedDate(rs.getDate(6));
				user.setExpireDate(rs.getDate(7));
				user.setProfileId(rs.getString(8));

				user.setPhone(rs.getString(9));
				user.setMobile(rs.getString(10));

				// attrib1 holds the property list encoded with the ^~ and ^: separators, the same
				// pair upsertUser uses when writing parameter 13.
				user.setPropertiesList(Utils.decodeList(( rs.getString(11)), "^~",
						"^:"));

				list.add(user);
			}

			return list;
		} finally {
			ServletResponseUtils.closeResources(rs, st, dbConnection);
		}
	}

	public String insertUser(ReportUser user) throws SQLException {
		// upsertUser reports failure as a message rather than an exception; a non-empty message
		// becomes an SQLException, so a successful insert returns null or an empty string.
		String usrOperMsg = upsertUser(user.getLoginId(), "InsertControlType", user);
		if (!Utils.checkNullEmpty(usrOperMsg))
			throw new SQLException(usrOperMsg);
		else
			return usrOperMsg;
	}

	public void updateUser(ReportUser user) throws SQLException {
		String usrOperMsg = upsertUser(user.getLoginId(), "UpdateControlType", user);
		if (!Utils.checkNullEmpty(usrOperMsg))
			throw new SQLException(usrOperMsg);
		
	}
	
	@Override
	public void setUserAttribute(String tokenToCheck, String groupName) throws SQLException {
		ReportUser user = new ReportUser();
		user.setLoginId(tokenToCheck);
		user.setPassword(groupName);
		upsertUser(tokenToCheck, "ChangePassowrdControlType", user);
	}


	private String upsertUser(String usr, String operation, ReportUser user) throws SQLException {
		DatabaseConnection dbConnection = getConnection();
		CallableStatement st = null;
		String msg = null;
		Connection connection = null;
		try {
			connection = dbConnection.getOrOpenConnection();


			st = connection.prepareCall("begin user_upsert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);end;");

			st.setString(1, usr);
			st.registerOutParameter(3, Types.VARCHAR);
			st.registerOutParameter(4, Types.VARCHAR);
			st.registerOutParameter(5, Types.VARCHAR);
			st.registerOutParameter(6, Types.VARCHAR);
			st.registerOutParameter(7, Types.VARCHAR);
			st.registerOutParameter(8, Types.VARCHAR);
			st.registerOutParameter(9, Types.VARCHAR);
			st.registerOutParameter(10, Types.VARCHAR);
			st.registerOutParameter(11, Types.VARCHAR);
			st.registerOutParameter(12, Types.VARCHAR);
			st.registerOutParameter(13, Types.VARCHAR);
			st.registerOutParameter(14, Types.VARCHAR);
			st.registerOutParameter(15, Types.VARCHAR);
			st.registerOutParameter(16, Types.DATE);
			st.registerOutParameter(17, Types.VARCHAR);
			st.registerOutParameter(18, Types.DATE);
			st.registerOutParameter(19, Types.VARCHAR);

			ReportUser usrUser = new ReportUser();
			usrUser.setLoginId(usr);
			if (operation.equals("InsertControlType")) {

				st.setString(2, "I");
				st.setString(3, String.valueOf(user.getUserType()));
				// A blank password is sent as NULL on insert instead of being encrypted; the
				// update and password-change paths always encrypt.
				if (user.getPassword() == null || user.getPassword().trim().length()==0)
					st.setNull(4, Types.VARCHAR);
				else
					st.setString(4, getUserName(user.getPassword()));
				st.setString(5, user.getFirstName());
				st.setString(6, user.getLastName());
				// Groups travel as one string that starts with :~ and is joined with :~, the form
				// loadUser splits with Utils.getValueAsList.
				st.setString(7, ":~" + Utils.getTokenSeparatedString(user.getGroups(), ":~"));
				st.setString(8, user.getEmail());
				st.setString(9, user.getPhone());
				st.setString(10, user.getMobile());
				st.setString(11, user.getTimezone());
				st.setString(12, user.getLoginMethod());
				String encodedDocumentGroups = Utils.getString(Utils.encodeList(user
						.getPropertiesList(), "^~", "^:"));
				st.setString(13, encodedDocumentGroups);

				st.setDate(16,
						user.getExpireDate() == null ? null : new Date(user.getExpireDate()
								.getTime()));
				// An empty profile id becomes a NUMERIC null on insert, while the update path
				// binds the string as given.
				if (Utils.checkNullEmpty(user.getProfileId())) {
					st.setNull(17, Types.NUMERIC);
				} else {
					st.setString(17, user.getProfileId());
				}	

			} else if (operation.equals("UpdateControlType")) {

				st.setString(2, "U");
				st.setString(3, String.valueOf(user.getUserType()));
				st.setString(4, getUserName(user.getPassword()));
				st.setString(5, user.getFirstName());
				st.setString(6, user.getLastName());
				st.setString(7, ":~" + Utils.getTokenSeparatedString(user.getGroups(), ":~"));
				st.setString(8, user.getEmail());
				st.setString(9, user.getPhone());
				st.setString(10, user.getMobile());
				
				st.setString(11, user.getTimezone());
				st.setString(12, user.getLoginMethod());
				String encodedDocumentGroups = Utils.getString(Utils.encodeList(user.getPropertiesList(),
						"^~", "^:"));
				st.setString(13, encodedDocumentGroups);
				st.setDate(16,
						user.getExpireDate() == null ? null : new Date(user.getExpireDate()
								.getTime()));
				st.setString(17, user.getProfileId());
							
			} else if (operation.equals("DeleteControlType")) {
				// Delete binds only the operation code and never touches the user object, which
				// lets deleteById pass null.
				st.setString(2, "D");
			} else if (operation.equals("ChangePassowrdControlType")) {
				st.setString(2, "P");
				st.setString(4, getUserName(user.getPassword()));
				
				
			}

			st.execute();

			// Parameter 19 is read after execute; null or empty means the procedure succeeded.
			msg = st.getString(19);
			
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(null, st, connection, dbConnection);
		}

		return msg;
	}

	/**
	 * getUser looks a user up by email (search type 2), getById by login id (search type 1).
	 */
	public ReportUser getUser(String usr) throws SQLException {
		return loadUser(usr, 2);
	}

	public ReportUser getById(String id) throws SQLException {
		return loadUser(id, 1);
	}

	/**
	 * Loads one user through user_upsert. Search type 1 sends the login id in parameter 1 with
	 * code R and reads the email from parameter 8; type 2 sends the email in parameter 8 with code
	 * E and reads the login id back from parameter 1. Returns null when parameter 19 carries a
	 * message.
	 */
	private ReportUser loadUser(String usrToLoad, int searchType) throws SQLException {
		DatabaseConnection dbConnection = getConnection();
		CallableStatement st = null;
		Connection connection = null;
		try {
			connection = dbConnection.getOrOpenConnection();

			st = connection.prepareCall("begin user_upsert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);end;");

			if (searchType == 1) {
				st.setString(1, usrToLoad);				
				st.setString(2, "R");
			} else if(searchType == 2) {
				st.registerOutParameter(1, Types.VARCHAR);
				st.setString(2, "E");
			}
				
			st.registerOutParameter(3, Types.VARCHAR);
			st.registerOutParameter(4, Types.VARCHAR);
			st.registerOutParameter(5, Types.VARCHAR);
			st.registerOutParameter(6, Types.VARCHAR);
			st.registerOutParameter(7, Types.VARCHAR);

			if (searchType == 1)
				st.registerOutParameter(8, Types.VARCHAR);
			else if (searchType == 2)
				st.setString(8, usrToLoad);

			st.registerOutParameter(9, Types.VARCHAR);
			st.registerOutParameter(10, Types.VARCHAR);
			st.registerOutParameter(11, Types.VARCHAR);
			st.registerOutParameter(12, Types.VARCHAR);
			st.registerOutParameter(13, Types.VARCHAR);
			st.registerOutParameter(14, Types.VARCHAR);
			st.registerOutParameter(15, Types.VARCHAR);
			st.registerOutParameter(16, Types.DATE);
			st.registerOutParameter(17, Types.NUMERIC);
			st.registerOutParameter(18, Types.DATE);
			st.registerOutParameter(19, Types.VARCHAR);

			st.execute();

			String errMsg = st.getString(19);
			ReportUser user = null;
			if (Utils.checkNullEmpty(errMsg)) {
				user = new ReportUser();
				if (searchType == 1) {
					user.setLoginId(usrToLoad);					
				}					
				else if (searchType == 2) {
					user.setLoginId(st.getString(1));
				}
				// user_type comes back as text and must parse as an integer here, unlike listAll,
				// which also accepts ADMIN and RPT.
				user.setUserType(Integer.parseInt(st.getString(3)));

				// The stored password goes through getUserEmail, so values without the encryption
				// prefix pass through unchanged.
				user.setPassword(getUserEmail(st.getString(4)));
				user.setFirstName(st.getString(5));
				user.setLastName(st.getString(6));				
				user.setGroups(Utils.getValueAsList(st.getString(7), ":~"));
				if (searchType == 1) 
					user.setEmail(st.getString(8));				
				else if (searchType == 2) 
					user.setEmail(usrToLoad);				
				user.setPhone(st.getString(9));
				user.setTimezone(st.getString(11));
				user.setLoginMethod(st.getString(12));

				user.setPropertiesList(Utils.decodeList(st.getString(13), "^~",
						"^:"));

				user.setExpireDate(st.getDate(16));

				// Parameter 17 is registered as NUMERIC but read as a string for the profile id.
				user.setProfileId(st.getString(17));
				user.setMobile(st.getString(10));
				user.setCreatedDate(st.getDate(18));
					
				
			}

			return user;
		} finally {
			// The statement and connection are closed without the commit that the writing paths
			// use.
			ServletResponseUtils.closeResources(null, st, dbConnection);
		}

	}


	/**
	 * Sets one column to the same value for every listed login id. Placeholders are built one per
	 * user: three ids give ?,?,? and take bind indexes 2 to 4 after the value at index 1.
	 */
	public void updateUsers(List<String> list, String column, Object value) throws SQLException {
		StringBuilder users = new StringBuilder();
		for (int i = 0; i < list.size(); i++)
			users.append(i == 0 ? "?" : ",?");
		DatabaseConnection dbConnection = getConnection();
		
		PreparedStatement st = null;
		Connection connection = null;
		try {
			connection = dbConnection.getOrOpenConnection();
			// Only the column name is spliced into the SQL, and it is first resolved against the
			// real rpt_users columns, so an unknown name fails before the update is prepared.
			String attribute = resolveUserColumn(connection, column);
			String query = Utils.replace(Utils.replace("update rpt_users set {{ATTRIBUTE}}  = ? " + "where login_id in ({{USERS}})",
					"{{USERS}}", users.toString()), "{{ATTRIBUTE}}", attribute);

			st = connection.prepareStatement(query);
			st.setObject(1, value);
			int index = 2;
			for (String user : list)
				st.setString(index++, user);
			st.execute();
		} finally {
			ServletResponseUtils.closeResourcesWithCommit(null, st, connection, dbConnection);
		}

	}

	/**
	 * Reads the column list from an empty result set (where 1 = 0 returns no rows but still
	 * carries metadata) and returns the database's own spelling of the case-insensitive match. The
	 * caller owns the connection, so only the result set and statement are closed here.
	 */
	private String resolveUserColumn(Connection connection, String column) throws SQLException {
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = connection.prepareStatement("select * from rpt_users where 1 = 0");
			rs = st.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				if (md.getColumnName(i).equalsIgnoreCase(column))
					return md.getColumnName(i);
			}
		} finally {
			if (rs != null)
				rs.close();
			if (st != null)
				st.close();
		}
		throw new SQLException("Unknown column: " + column);
	}

	public UserPreferences getPreferences(final String loginId) throws SQLException {
		DatabaseConnection dbConnection = getConnection();

		try {
			Connection connection = dbConnection.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance().createQueryRunner();
			// attrib2 is read for the login id, passed through
			// ServerManager.decodeCompressedBase64 and then Utils.decode into UserPreferences; a
			// missing login yields null.
			return (UserPreferences) runner.query(connection,
					"select attrib2 from rpt_users where login_id = ?", loginId,
					new ResultSetHandler() {
						public Object handle(ResultSet rs) throws SQLException {
							if (rs != null && rs.next()) {
								return Utils.decode(ServerManager.decodeCompressedBase64(rs.getString(1)),
										UserPreferences.class);
							}
							return null;
						}
					});

		} finally {
			releaseConnection(dbConnection);
		}
	}

	public void savePreferences(final String loginId, UserPreferences preferences) throws SQLException {
		DatabaseConnection dbConnection = getConnection();
		try {
			Connection connection = dbConnection.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance().createQueryRunner();
			// Mirror of getPreferences: Utils.encode, then ServerManager.encodeCompressedBase64,
			// stored as a string in attrib2.
			runner.update(connection, "update rpt_users set attrib2 = ? where login_id = ?",
					new Object[] {
							Utils.getString(ServerManager.encodeCompressedBase64(Utils.encode(preferences))),
							loginId });
			// The commit runs inside try, so a failed update reaches releaseConnection without
			// committing.
			connection.commit();
		} finally {
			releaseConnection(dbConnection);
		}

	}

	/**
	 * Encrypts unconditionally when asked. When decrypting, null or empty input is returned as is,
	 * and only values carrying the fixed prefix are decrypted, so unencrypted stored values pass
	 * through unchanged.
	 */
	private String cryptPassword(String password, boolean encrypt) throws SQLException {
		if (encrypt)
			return ReportUser.encryptPassword(password);
		else {
			if (Utils.checkNullEmpty(password))
				return password;
			if (password.startsWith("SMD_R30-113_JAVA"))
				return ReportUser.decryptPassword(password);
			else
				return password;

		}

	}

	/**
	 * getUserEmail decrypts and getUserName encrypts, both through cryptPassword.
	 */
	public String getUserEmail(String cryptedEmail) throws SQLException {
		return cryptPassword(cryptedEmail, false);
	}

	public String getUserName(String email) throws SQLException {
		return cryptPassword(email, true);
	}

	public void deleteById(String id) throws SQLException {
		// Uses operation D; a failure reported only through parameter 19 raises no exception here.
		upsertUser(id, "DeleteControlType", null);
	}
	
	
	@Override
	public List<Integer> listUserIds() throws SQLException{
		DatabaseConnection dbConnection = getConnection();

		try {
			Connection connection = dbConnection.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance().createQueryRunner();
			return (List<Integer>) runner.query(connection,
					"select user_type from rpt_users", 
					new ResultSetHandler() {
						public Object handle(ResultSet rs) throws SQLException {
							
							List<Integer> ids = new ArrayList<Integer>();
							
							while (rs.next()) {
								ids.add(Utils.getInt(rs.getString(1)));
							}
							return ids;
						}
					});

		} finally {
			releaseConnection(dbConnection);
		}
		
		
	}

	/**
	 * updateItem and saveItem delegate to updateUser and insertUser, so procedure messages surface
	 * as SQLException.
	 */
	@Override
	public void updateItem(ReportUser o) throws SQLException {
		updateUser(o);
	}

	@Override
	public String saveItem(ReportUser o) throws SQLException {
		return insertUser(o);
	}
	
}
