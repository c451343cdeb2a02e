/*
 * Authenticates users of one environment and then decides whether they may use the admin or the
 * reporter side. login picks a login type configuration from the user's stored login method, or
 * the default one. It then checks credentials with the matching method: the local user table, an
 * LDAP bind, a direct database connection, or a function or query on a configured datasource. Only
 * when that check marks the user valid does checkUserAccess re-read the user record and apply
 * role, production and expiry rules. Each step reports its outcome through the validUser flag and
 * message on the passed UserInfo.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.DataSource;
import com.prinonex.common.DataSourceLoginType;
import com.prinonex.common.LDAPLoginType;
import com.prinonex.common.LoginTypeConfiguration;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.commons.dbutils.DbUtils;

public final class LoginManager {
	private static LoginManager instance = new LoginManager();
	/**
	 * Counter behind session ids. It lives in the singleton, so it restarts at 1 with each
	 * process.
	 */
	private long sequence = 1;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * Create next session id
	 */
	public synchronized String nextSessionId() {
		// Synchronized, so concurrent callers never get the same id: the first call returns
		// "SMD1", the next "SMD2".
		return "SMD" + sequence++;
	}

	public UserInfo loginWithCredentials(String env, String userName, String password, String externalUser) throws SQLException {
		UserInfo user = new UserInfo();
		user.setUserName(userName);
		user.setPassword(password);
		user.setExternalUser(externalUser);
		user.setEnv(env);

		// checkAdmin is false here, so the reporter access rules apply.
		login(user, false);
		return user;
	}

	public UserInfo login(UserInfo user, boolean checkAdmin) throws SQLException {
		String env = user.getEnv();
		String userName = user.getUserName();

		LoginTypeConfiguration conf = getLoginTypeConfiguration2(env, userName);

		String loginType = conf.getLoginType();
		user.setLoginType(loginType);

		LogManager.logDebug("LOGIN: Performing Login, Type: " + loginType + " User Name: " + userName);
		// This branch leaves validUser as it was on the passed UserInfo. Any type not matched
		// below falls back to the local password check.
		if ("Siebel".equalsIgnoreCase(loginType)) { // nothing to check here
		} else if ("SMD".equalsIgnoreCase(loginType)) {
			loginSmd(user, checkAdmin);
		} else if ("LDAP".equalsIgnoreCase(loginType)) {
			loginLdap(user, conf);
		} else if ("Database".equalsIgnoreCase(loginType)) {
			loginDatabase(user);
		} else if ("Datasource".equalsIgnoreCase(loginType)) {
			loginDatasource(env, user, (DataSourceLoginType) conf);
		} else {
			loginSmd(user, checkAdmin);
		}

		// Role and expiry checks run only after credentials succeeded. A failed login keeps the
		// message set by the login method.
		if (user.isValidUser()) {
			checkUserAccess(user, checkAdmin);
		}

		return user;
	}

	/**
	 * Login against SMD DB user
	 * 
	 * @param user
	 * @param checkAdmin
	 * @throws SQLException
	 */
	private void loginSmd(UserInfo user, boolean checkAdmin) throws SQLException {
		// user names are looked up in uppercase
		user.setUserName(user.getUserName().toUpperCase());

		// The lookup uses the uppercased name that was just written back onto the user.
		ReportUser aUser = ServerManager.getInstance().getEnvironment(user.getEnv()).getDaoFactory().getUserDAO().getById(user.getUserName());

		// The user starts invalid, so every path that does not reach the success branch leaves
		// them rejected.
		user.setValidUser(false);

		if (aUser != null) {
			boolean isValid = true;
			// if password is case sensitive
			if (SMDDefaults.getInstance().isPasswordCaseSensitive()) {
				isValid = Utils.checkEqualsIgnoreNull(user.getPassword(), aUser.getPassword());
			} else {
				isValid = Utils.checkEqualsIgnoreNullAndCase(user.getPassword(), aUser.getPassword());
			}

			if (isValid) {
				user.setUserType(aUser.getUserType());
				user.setValidUser(true);
			} else {
				user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.invalidPassword.msg"));
				LogManager.logDebug("LOGIN: Invalid password for user name: " + user.getUserName());
			}
		} else {
			user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.NoUserFound.msg"));
			LogManager.logDebug("LOGIN: No user found for user name: " + user.getUserName());
		}
	}

	/**
	 * Check if user has access with current user privileges to admin or reporter
	 * 
	 * @param user
	 * @param checkAdmin
	 * @throws SQLException
	 */
	private void checkUserAccess(UserInfo user, boolean checkAdmin) throws SQLException {
		EnvironmentManager environment = ServerManager.getInstance().getEnvironment(user.getEnv());

		// The record is read again by uppercased name, since the LDAP, database and datasource
		// logins do not uppercase or look up the name themselves.
		ReportUser aUser = environment.getDaoFactory().getUserDAO().getById(user.getUserName().toUpperCase());

		if (aUser == null) {
			user.setValidUser(false);
			user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.NoUserFound.msg"));
			LogManager.logDebug("LOGIN: No user found for user name: " + user.getUserName());
			return;
		}

		// set login name
		user.setUserName(aUser.getLoginId());

		SMDDatabaseConfiguration env = SMDConfiguration.getInstance().getDatabase(user.getEnv());

		int userType = aUser.getUserType();

		user.setUserType(userType);
		LogManager.logDebug("LOGIN: Login Name found with userType: " + userType);

		// Every rule below must grant access explicitly.
		user.setValidUser(false);
		if (checkAdmin) {
			// admin
			if (env.isProduction()) {
				// only admin and power users
				// disallow empty user
				int cUserType = 0;
				// On production the user type is rebuilt from two flags only. A user that is both
				// admin and power ends with 2 + 8 = 10, and any other bits are dropped.
				if (ReportUser.isAdminUser(userType)) {
					user.setValidUser(true);
					cUserType += 2;
					user.setUserType(cUserType);
				}

				if (ReportUser.isPowerUser(userType)) {
					user.setValidUser(true);
					cUserType += 8;
					user.setUserType(cUserType);
				}

				// Nobody qualified. A dev user gets a message saying dev mode is barred on
				// production, and anyone else gets the generic no-admin message.
				if (cUserType == 0) {
					if (ReportUser.isDevUser(userType)) {
						// Dev mode not allowed on production
						user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.DevProduction.msg"));
					} else {
						user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.NoAccessToAdmin.msg"));
					}
				}
			} else {
				// admin, dev or power users
				if (ReportUser.isAdminUser(userType) || ReportUser.isDevUser(userType) || ReportUser.isPowerUser(userType)) {
					user.setValidUser(true);
				} else {
					user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.NoAccessToAdmin.msg"));
				}
			}
		} else {
			// reporter
			if (ReportUser.isReporterUser(userType) || ReportUser.isPowerUser(userType)) {
				// reporter or power user
				user.setValidUser(true);
			} else if (ReportUser.isAdminUser(userType) || ReportUser.isDevUser(userType) || ReportUser.isPowerUser(userType)) {
				// suggest admin
				String serverURL = SMDConfiguration.getInstance().getServerHome().endsWith("/") ? SMDConfiguration.getInstance().getServerHome() : SMDConfiguration.getInstance().getServerHome()
						+ "/";
				// A trailing slash is added only when the server home lacks one, so the hint
				// always ends in "/admin".
				user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.NoAccessToReporterTryAdmin.msg") + "\n" + serverURL + "admin");
			} else {
				user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.NoAccessToReporter.msg"));
			}
		}

		user.setEmail(aUser.getEmail());

		// expiration check (if defined)
		Date expirationDate = aUser.getExpireDate();

		// The profile is loaded even when access was refused above.
		if (aUser.getProfileId() != null) {
			user.setUserProfile(environment.getDaoFactory().getProfileDAO().getById(aUser.getProfileId()));
		}

		// Expiry is checked last, so it overrides any access granted above.
		if (expirationDate != null && expirationDate.before(new Date())) {
			user.setValidUser(false);
			user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.userExpired.msg"));
		}
	}

	private void loginLdap(UserInfo user, LoginTypeConfiguration conf) throws SQLException {
		// An empty password is rejected before any directory contact.
		if (Utils.checkNullEmpty(user.getPassword())) {
			user.setValidUser(false);
			user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.EmptyPassword.msg"));
			LogManager.logDebug("LOGIN_MANAGER: Empty password");
			return;
		}

		// The record may be null. The principal template's user fields then stay unreplaced.
		ReportUser aUser = ServerManager.getInstance().getEnvironment(user.getEnv()).getDaoFactory().getUserDAO().getById(user.getUserName().toUpperCase());

		Hashtable<String, String> env = new Hashtable<String, String>();

		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, ((LDAPLoginType) conf).getLdapServerURL());
		env.put(Context.SECURITY_AUTHENTICATION, ((LDAPLoginType) conf).getLdapAuthType());
		env.put(Context.SECURITY_PRINCIPAL, buildLdapPrincipal(((LDAPLoginType) conf).getLdapParameters(), aUser, user.getUserName(), user.getPassword()));
		env.put(Context.SECURITY_CREDENTIALS, user.getPassword());

		try {
			// Success means only that the directory accepted the bind with these credentials. The
			// context is closed at once.
			DirContext ctx = new InitialDirContext(env);
			user.setValidUser(true);
			ctx.close();
		} catch (Exception e) {
			e.printStackTrace();

			user.setValidUser(false);
			LogManager.logInfo("LOGIN_MANAGER: Login Failed", e);
		}
	}

	/**
	 * Fills placeholders in the configured principal template without regard to case. For example,
	 * "uid={{login}},ou=people" with login ABC becomes "uid=ABC,ou=people".
	 */
	private String buildLdapPrincipal(String ldapParameters, ReportUser user, String login, String password) {
		String res = ldapParameters;

		LogManager.logDebug("LDAP Login: Replacing principal :" + res);

		res = Utils.replaceIgnoreCase(res, "{{LOGIN}}", login);
		res = Utils.replaceIgnoreCase(res, "{{PASSWORD}}", password);

		if (user != null) {
			res = Utils.replaceIgnoreCase(res, "{{FIRST_NAME}}", user.getFirstName());
			res = Utils.replaceIgnoreCase(res, "{{LAST_NAME}}", user.getLastName());
			res = Utils.replaceIgnoreCase(res, "{{EMAIL}}", user.getEmail());

			List props = user.getPropertiesList();

			LogManager.logDebug("LDAP Login: User properties :" + props);

			// Each property is a list whose first element is the placeholder name and whose second
			// is the value. A property without a value replaces its placeholder with an empty
			// string.
			for (int i = 0; props != null && i < props.size(); i++) {
				List curProp = (List) props.get(i);
				if (curProp != null && curProp.size() > 0) {
					String value = curProp.size() > 1 ? (String) curProp.get(1) : "";
					String prop = (String) curProp.get(0);

					res = Utils.replaceIgnoreCase(res, "{{" + prop + "}}", value);
				}
			}
		}

		// the resolved principal may contain the password, so it is not logged then
		boolean containsPassword = ldapParameters != null && ldapParameters.toUpperCase().contains("{{PASSWORD}}");
		LogManager.logDebug("LDAP Login: Replaced principal :" + (containsPassword ? "<hidden>" : res));

		return res;
	}

	private void loginDatabase(UserInfo user) throws SQLException {
		SMDDatabaseConfiguration env = SMDConfiguration.getInstance().getDatabase(user.getEnv());

		String driver = env.getSmdDatabase().getDriver();
		String connectionUrl = env.getSmdDatabase().getConnectionURL();

		Connection con = null;

		try {
			// A driver load failure is only logged. The connection attempt below then fails and
			// leaves the user invalid.
			Class.forName(driver).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.logError("LOGIN_MANAGER: Driver not found", e);
		}

		user.setValidUser(false);

		try {
			// The user's own name and password are used as database credentials against the
			// server's database URL. Opening the connection is the whole check.
			con = DriverManager.getConnection(connectionUrl, user.getUserName(), user.getPassword());

			user.setValidUser(true);

			DbUtils.closeQuietly(con);
		} catch (Exception e) {
			e.printStackTrace();

			LogManager.logInfo("LOGIN_MANAGER: Login Failed", e);
		}
	}

	private void loginDatasource(String env, UserInfo user, DataSourceLoginType loginType) throws SQLException {
		// connect to datasource here and call function
		if (Utils.checkNullEmpty(loginType.getDatasourceName())) {
			user.setValidUser(false);
			user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.NoDatasourceName.msg"));

			return;
		}

		LogManager.logDebug("LOGIN_MANAGER: Auth Datasource Name: " + loginType.getDatasourceName());

		DataSource ds = ServerManager.getInstance().getEnvironment(env).getDaoFactory().getDatasourceDAO().getDataSource(loginType.getDatasourceName());

		if (ds == null) {
			user.setValidUser(false);
			user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.NoDatasourceFound.msg"));

			return;
		}

		// Type 0 is accepted even when the datasource is not flagged as a database type.
		if (!ds.isDatabaseType() && ds.getType() != 0) {
			user.setValidUser(false);
			user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.NoDatasourceFoundDatabase.msg"));

			return;
		}

		String functionName = loginType.getFunctionName();

		// The datasource's own "SMD" properties override the function name and SQL from the login
		// configuration.
		if (!Utils.checkNullEmpty(ds.getProperty("SMD", "function"))) {
			functionName = ds.getProperty("SMD", "function");
		}

		String sql = loginType.getSql();
		if (!Utils.checkNullEmpty(ds.getProperty("SMD", "sql"))) {
			sql = ds.getProperty("SMD", "sql");
		}

		if (Utils.checkNullEmpty(functionName) && Utils.checkNullEmpty(sql)) {
			user.setValidUser(false);
			user.setMsg(SMDResourceBundle.getInstance().getServerString("LoginManager.NoFunctionName.msg"));

			return;
		}

		// The pooled connection is handed back in the outer finally, whichever branch runs.
		DatabaseConnection conn = ConnectionPool.getInstance().getConnection(env, ds.getId(), null);

		try {
			// When both a function and SQL are available, only the function is used.
			if (!Utils.checkNullEmpty(functionName)) {
				CallableStatement cs = null;
				try {
					cs = conn.getOrOpenConnection().prepareCall("{? = call " + functionName + "(?,?)}");
					cs.registerOutParameter(1, java.sql.Types.VARCHAR);
					cs.setString(2, user.getReportingUser());
					cs.setString(3, user.getPassword());

					cs.execute();

					String validUser = cs.getString(1);

					// A null, empty or "OK" (any case) result means success. Any other text is
					// shown to the user as the failure reason.
					if (Utils.checkNullEmpty(validUser) || "OK".equalsIgnoreCase(validUser)) {
						user.setValidUser(true);
					} else {
						user.setValidUser(false);
						user.setMsg(validUser);
						LogManager.logDebug("User Auth Failed: " + validUser);
					}
				} finally {
					ServletResponseUtils.closeResources(null, cs, null);
				}
			} else {
				if (!Utils.checkNullEmpty(sql)) {
					PreparedStatement ps = null;
					ResultSet rs = null;

					try {
						ps = conn.getOrOpenConnection().prepareStatement(sql);
						// The SQL must take exactly two parameters, reporting user then password.
						// Any returned row counts as a valid login.
						ps.setString(1, user.getReportingUser());
						ps.setString(2, user.getPassword());

						rs = ps.executeQuery();

						if (rs.next()) {
							user.setValidUser(true);
						} else {
							user.setValidUser(false);
							user.setMsg(SMDResourceBundle.getInstance().getMessage("invalidUser"));
						}
					} finally {
						ServletResponseUtils.closeResources(rs, ps, null);
					}
				}
			}
		} finally {
			ServletResponseUtils.closeResources(null, null, conn);
		}
	}

	/**
	 * The stored login method names a configuration. An unknown method, a missing method or a
	 * missing user all get the default configuration. The name is looked up exactly as passed.
	 */
	public static LoginTypeConfiguration getLoginTypeConfiguration2(String env, String userName) throws SQLException {
		SMDDatabaseConfiguration databaseConf = SMDConfiguration.getInstance().getDatabase(env);
		ReportUser aUser = ServerManager.getInstance().getEnvironment(env).getDaoFactory().getUserDAO().getById(userName);

		LoginTypeConfiguration conf = null;
		if (aUser != null && !Utils.checkNullEmpty(aUser.getLoginMethod())) {
			conf = databaseConf.getLoginConfiguration().getLoginTypeConfiguration(aUser.getLoginMethod());
			if (conf == null) // could not find - using default
			{
				conf = databaseConf.getLoginConfiguration().getDefaultLoginTypeConfiguration();
			}
		} else {
			conf = databaseConf.getLoginConfiguration().getDefaultLoginTypeConfiguration();
		}

		return conf;
	}

	public static void main(String[] args) throws Exception {

	}
}
