/*
 * Reads and writes the server configuration as XML, turning a root element's children into an
 * SMDConfiguration that holds one SMDDatabaseConfiguration per enabled environment element.
 * Loading runs loadConfiguration, parseDocument, then readConfiguration, which dispatches each
 * root child by tag name. Environments go through readDatabaseEnvironment and readDatabase, which
 * hand each sub-element to a dedicated reader (login, connection, broadcasting, scheduler, email,
 * SMS) that fills a freshly created object. Writing runs the other way: writeConfiguration builds
 * a new DOM through the protected write methods and serializes it with XMLUtils. The readers
 * accept alternative tag spellings, while the writers emit a single form, and apart from the
 * static tag-name constants no state is kept between calls.
 */
package com.prinonex.server.config;

import com.prinonex.common.DataSourceLoginType;
import com.prinonex.common.DatabaseLoginType;
import com.prinonex.common.EmailConfiguration;
import com.prinonex.common.LDAPLoginType;
import com.prinonex.common.LoginTypeConfiguration;
import com.prinonex.common.Pop3Configuration;
import com.prinonex.common.SMDBroadCastingConfiguration;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDBConnectionConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDLoggingConfig;
import com.prinonex.common.SMDLoginConfiguration;
import com.prinonex.common.SMDLoginType;
import com.prinonex.common.SMDSchedulerConfiguration;
import com.prinonex.common.SMSConfiguration;
import com.prinonex.common.SMTPConfiguration;
import com.prinonex.common.SiebelLoginType;
import com.prinonex.common.SingleSignOnConfiguration;
import com.prinonex.common.Utils;
import com.prinonex.common.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tag names are shared by the readers and the writers, so changing a constant changes both the
 * format accepted on load and the format produced on save.
 */
public class ConfigXmlHandler
{
	/**
	 * Used only when writing; readConfiguration takes whatever the document element is and never
	 * checks its name.
	 */
	private static final String		ROOT_TAG						= "Config";

	// configuration: main nodes
	private static final String		USE_APP_HOME_TAG				= "use-app-home";
	/**
	 * Holds text that readConfiguration stores as install-home text and that writeConfiguration
	 * writes back unchanged.
	 */
	private static final String		INSTALL_HOME_TAG				= "install-home";
	private static final String		SERVER_HOME_TAG					= "server-home";
	private static final String		LANGUAGE_TAG					= "language";
	private static final String		LOGGING_TAG						= "logging";
	private static final String		ENVIRONMENT_TAG					= "environment";

	private static final String		DISPLAY_NAME_TAG				= "display-name";
	private static final String		INSTALL_TYPE_TAG				= "install-type";
	private static final String		REPORT_CACHE_DIR_TAG			= "report-cache-dir";
	private static final String		ETL_DIR_TAG						= "etl-dir";
	private static final String		UNIQUE_IDENTIFIER_PREFIX_TAG	= "unique-identifier-prefix";
	/**
	 * Wrapper element for several login elements plus default-login, admin timeout and single
	 * sign-on; a bare login element is accepted in its place on load.
	 */
	private static final String		LOGIN_DETAILS_TAG				= "login-details";
	private static final String		DEFAULT_LOGIN_TAG				= "default-login";
	private static final String		ADMIN_TIMEOUT_INTERVAL_TAG		= "admin-timeout-interval";
	private static final String		LOGIN_TAG						= "login";
	private static final String		TIMEOUT_INTERVAL_TAG			= "timeout-interval";
	/**
	 * The only one of the three repository tag names that the writer produces; the other two are
	 * accepted on load and fill the same connection slot.
	 */
	private static final String		REPOSITORY_DATABASE_TAG			= "repository-database";
	/**
	 * Read-only alias: smd-database, xreps-database and repository-database all end up as the
	 * database's smd connection.
	 */
	private static final String		SMD_DATABASE_TAG				= "smd-database";
	private static final String		XREPS_DATABASE_TAG				= "xreps-database";
	private static final String		DRIVER_TAG						= "driver";
	private static final String		CONNECTION_URL_TAG				= "connectionURL";
	private static final String		USER_TAG						= "user";
	private static final String		PASSWORD_TAG					= "password";
	private static final String		MAX_CONNECTIONS_TAG				= "max-connections";
	private static final String		OPEN_REPORT_TAG					= "open-report";
	private static final String		STATIC_REPORT_TAG				= "static-report";
	private static final String		XML_REPORT_TAG					= "xml-report";
	private static final String		OPEN_STATIC_REPORT_SECURITY_TAG	= "open-static-report-security";
	private static final String		SECURITY_CODE_TAG				= "security-code";
	private static final String		DEFAULT_PRIV_GROUP_TAG			= "default-priv-group";
	private static final String		BROADCASTING_TAG				= "broadcasting";
	private static final String		INTERVAL_TAG					= "interval";
	private static final String		SPEED_TAG						= "speed";
	private static final String		EMAIL_REPORT_TAG				= "email-report";
	private static final String		EMAIL_CONFIGURATION_TAG			= "email-configuration";
	private static final String		SMTP_TAG						= "smtp";
	private static final String		MAIL_SERVER_TAG					= "mail-server";
	private static final String		MAIL_USER_TAG					= "mail-user";
	private static final String		MAIL_PASSWORD_TAG				= "mail-password";
	private static final String		FROM_EMAIL_TAG					= "from-email";
	private static final String		AUTHENTICATION_TAG				= "authentication";
	private static final String		DEBUG_TAG						= "debug";
	private static final String		POP3_TAG						= "pop3";
	private static final String		DOMAIN_VALIDATION_TAG			= "domain-validation";
	private static final String		VALID_DOMAINS_TAG				= "valid-domains";
	private static final String		DEFAULT_DOMAIN_TAG				= "default-domain";
	private static final String		REPORT_EMAIL_TAG				= "report-email";
	private static final String		ADMIN_EMAIL_TAG					= "admin-email";
	private static final String		SCHEDULER_TAG					= "scheduler";
	private static final String		AUTO_START_TAG					= "auto-start";
	private static final String		AUTH_EMAIL_TAG					= "auth-email";

	private static final String		AUTO_BACKUP_TAG					= "auto-backup";
	/**
	 * Used as an attribute, not a child element, on environment, open-report, static-report,
	 * xml-report, email-report, auto-backup, broadcasting, domain-validation, auth-email,
	 * single-sign-on and sms-configuration.
	 */
	private static final String		ENABLED_TAG						= "enabled";

	// logging configuration
	private static final String		LEVEL_TAG						= "level";
	/**
	 * Also read as an attribute of the repository database elements, where the value jpa selects
	 * repository type 2, and of login elements, where it selects the login-type class.
	 */
	private static final String		TYPE_TAG						= "type";
	private static final String		LOG_FILE_TAG					= "log-file";
	private static final String		LOG_FILE_COUNT_TAG				= "log-file-count";
	private static final String		REPORT_DATA_LOGGING_TAG			= "report-data-logging";

	// environment configuration
	private static final String		ID_TAG							= "id";
	/**
	 * Attribute of the environment element; readDatabase compares it with "true" ignoring case.
	 */
	private static final String		PRODUCTION_TAG					= "production";

	// single signon nodes
	private static final String		SINGLE_SIGN_ON_TAG				= "single-sign-on";
	private static final String		USER_ATTRIBUTE_NAME_TAG			= "userAttributeName";
	private static final String		DOMAIN_ATTRIBUTE_NAME_TAG		= "domainAttributeName";
	private static final String		START_HOUR_TAG					= "start-hour";

	private static final String		ADMIN_USER_TAG					= "admin-user";
	/**
	 * Spelled with an underscore, unlike the hyphenated names around it; readDatabase and
	 * writeEnvironments both use this exact attribute name, so existing files depend on it.
	 */
	private static final String		BACKUP_COUNT_TAG				= "backup_count";

	// SMS Configuration tags
	private static final String		SMS_CONFIGURATION_TAG			= "sms-configuration";
	/**
	 * Child of sms-configuration whose text is stored as the SMS implementation class.
	 */
	private static final String		IMPLEMENTATION_CLASS_TAG		= "implementation-class";
	private static final String		URL_TAG							= "url";
	private static final String		REPLY_TO_TAG					= "replyTo";
	private static final String		DEFAULT_COUNTRY_CODE_TAG		= "default-country-code";

	// other configuration tags
	private static final String		LOG_FILE_FREQUENCY_TAG			= "log-file-frequency";
	/**
	 * Produced on write by renaming a repository-database element after it is appended; see
	 * writeEnvironments.
	 */
	private static final String		REPORT_DATABASE_TAG				= "report-database";
	private static final String		XREPS_MAX_CONNECTIONS_TAG		= "xreps-max-connections";
	/**
	 * Scheduler child; mail-host below is accepted as an alias and sets the same host field.
	 */
	private static final String		SMTP_MAIL_SERVER_TAG			= "smtp-mail-server";
	private static final String		MAIL_HOST_TAG					= "mail-host";
	private static final String		POP_MAIL_SERVER_TAG				= "pop-mail-server";

	// siebel login configuration tags
	private static final String		SIEBEL_VERSION_TAG				= "siebel-version";

	// ldap login configuration
	private static final String		LDAP_SERVER_URL_TAG				= "ldap-server-url";
	/**
	 * LDAP child tags are stored as plain text with no parsing; the values are written back as
	 * read.
	 */
	private static final String		LDAP_AUTH_TYPE_TAG				= "ldap-auth-type";
	private static final String		LDAP_PARAMETERS_TAG				= "ldap-parameters";

	// alternative timeout interval tag
	private static final String		REPORTER_TIMEOUT_INTERVAL_TAG	= "reporter-timeout-interval";

	// Datasource settings
	private static final String		DATASOURCE_NAME_TAG				= "datasource-name";
	private static final String		FUNCTION_TAG					= "function";
	private static final String		SQL_TAG							= "sql";

	/**
	 * @param config
	 * @param input
	 */
	public void loadConfiguration(SMDConfiguration config, InputStream input)
	{
		// parseDocument turns every parse failure into null, so an unreadable or malformed stream
		// leaves config exactly as it was instead of throwing.
		Document document = parseDocument(input);
		if (document != null)
		{
			readConfiguration(config, document);
		}
	}

	/**
	 * @param input
	 * @return
	 */
	private Document parseDocument(InputStream input)
	{
		Document document = null;
		try
		{
			// Any exception from XMLUtils.parseDocument is caught here, so the method reports
			// failure only through a null result that callers must check.
			document = XMLUtils.parseDocument(input);
		}
		catch (Exception e)
		{
			// Printed to standard error only; no logger is involved and the caller is not told why
			// parsing failed.
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * @param config
	 * @param document
	 */
	private void readConfiguration(SMDConfiguration config, Document document)
	{
		// Makes sure previously held databases are dropped only once per document: the first
		// environment element empties the existing list, and every later one appends to the list
		// that readDatabaseEnvironment rebuilds.
		boolean environmentsCleared = false;

		// read document
		Element element = document.getDocumentElement();
		// A document with no root element leaves config untouched, including the map dir that is
		// otherwise recomputed at the end.
		if (element == null)
		{
			return;
		}

		// Only direct children of the root are visited; whitespace text and comment nodes carry
		// DOM names such as #text and #comment, so they match no branch and are skipped.
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// main nodes
			Node node = nodes.item(i);
			String nodeName = node.getNodeName();
			// Text content for the simple value tags below; environment and logging ignore it and
			// read their own attributes and children.
			String value = XMLUtils.getNodeValue(node);

			if (nodeName.equals(ENVIRONMENT_TAG))
			{
				// clear databases, if not done before
				if (!environmentsCleared && !Utils.checkNullEmpty(config.getDatabases()))
				{
					// Empties the list object config already holds; readDatabaseEnvironment then
					// copies whatever remains into a new list, so nothing from an earlier load
					// survives.
					config.getDatabases().clear();
				}
				// Set even when this first environment turns out to be disabled, so a file whose
				// environments are all disabled still ends with an empty database list.
				environmentsCleared = true;

				// ignore disabled environments
				String enabled = ((Element) node).getAttribute(ENABLED_TAG);
				// Only the exact lowercase text "false" disables an environment; an absent
				// attribute, which getAttribute returns as an empty string, or a value such as
				// "FALSE" or "no" keeps it enabled.
				if (!"false".equals(enabled))
				{
					readDatabaseEnvironment(config, node);
				}
			}
			else if (nodeName.equals(LOGGING_TAG))
			{
				readLogging(config, node);
			}
			else if (nodeName.equals(LANGUAGE_TAG))
			{
				config.setLanguage(value);
			}
			else if (nodeName.equals(SERVER_HOME_TAG))
			{
				config.setServerHomeText(value);
			}
			else if (nodeName.equals(INSTALL_HOME_TAG))
			{
				config.setInstallHomeText(value);
			}
			else if (nodeName.equals(USE_APP_HOME_TAG))
			{
				// Parsed with Utils.getBoolean; on write the element is always emitted with the
				// text "true".
				config.setUseAppHome(Utils.getBoolean(value));
			}
		}

		// replace install home in map dir with actual value
		config.setMapDir(config.replaceInstallHome(config.getMapDirText(), true));
	}

	/**
	 * @param config
	 * @param node
	 */
	private void readLogging(SMDConfiguration config, Node node)
	{
		// The cast holds because only element nodes can carry the logging tag name that led here.
		Element loggingElement = (Element) node;

		SMDLoggingConfig loggingConfig = new SMDLoggingConfig();
		// getAttribute returns an empty string rather than null for a missing attribute, so level,
		// type and file become empty strings when absent.
		loggingConfig.setLogLevel(loggingElement.getAttribute(LEVEL_TAG));
		loggingConfig.setLogType(loggingElement.getAttribute(TYPE_TAG));
		loggingConfig.setLogFile(loggingElement.getAttribute(LOG_FILE_TAG));
		// The same attribute value is stored both as the file and as its text; writeLogging writes
		// the text form back.
		loggingConfig.setLogFileText(loggingElement.getAttribute(LOG_FILE_TAG));
		String logFileCount = loggingElement.getAttribute(LOG_FILE_COUNT_TAG);
		// The count is overridden only when the attribute has text; otherwise SMDLoggingConfig
		// keeps its own value. Utils.getInt receives 20 as its default argument.
		if (!Utils.checkNullEmpty(logFileCount))
		{
			loggingConfig.setLogFileCount(Utils.getInt(logFileCount, 20));
		}
		String logFileFrequency = loggingElement.getAttribute(LOG_FILE_FREQUENCY_TAG);
		// Frequency is likewise applied only when present, leaving the SMDLoggingConfig value
		// otherwise.
		if (!Utils.checkNullEmpty(logFileFrequency))
		{
			loggingConfig.setLogFileFrequency(logFileFrequency);
		}
		String reportDataLoggingText = loggingElement.getAttribute(REPORT_DATA_LOGGING_TAG);
		loggingConfig.setReportDataLogging(Utils.getBoolean(reportDataLoggingText));
		// A fresh object replaces any earlier logging config, so if the root holds several logging
		// elements the last one wins.
		config.setLoggingConfig(loggingConfig);
	}

	/**
	 * @param config
	 * @param node
	 */
	private void readDatabaseEnvironment(SMDConfiguration config, Node node)
	{
		// create new database environment
		List<SMDDatabaseConfiguration> list = new ArrayList<SMDDatabaseConfiguration>();
		// A new database object per environment; readDatabase fills it and it is appended to
		// config at the end.
		SMDDatabaseConfiguration database = new SMDDatabaseConfiguration();

		// id
		Element environmentElement = (Element) node;
		String id = environmentElement.getAttribute(ID_TAG);
		// Without an id, the smallest positive integer not already used as an id is chosen.
		// Example with existing ids "1", "3", "2": count 1 matches "1" and becomes 2, the scan
		// restarts and matches "2", becomes 3, restarts and matches "3", becomes 4, and a full
		// pass with no match ends the loop with id "4". Restarting after every hit is needed
		// because the ids are not sorted.
		if (id == null || id.length() == 0)
		{
			int count = 1;
			boolean modified = true;
			while (modified)
			{
				modified = false;
				for (int j = 0; j < config.getDatabases().size(); j++)
				{
					if (config.getDatabases().get(j).getId().equals(String.valueOf(count)))
					{
						count++;
						modified = true;
						break;
					}
				}
			}

			// Only databases already added before this environment are checked, so an id written
			// explicitly on a later environment can coincide with one generated here.
			id = String.valueOf(count);
		}
		database.setId(id);

		// now read database from which information should be populated
		readDatabase(config, database, node);

		// replace install home in explicitly overloaded paths of database config
		database.setReportCacheDirectory(config.replaceInstallHome(database.getReportCacheDirectoryText(), true));
		// Must run after readDatabase, which stores the raw report cache and ETL texts resolved
		// here; each directory is passed through config.replaceInstallHome with the same true flag
		// used for the map dir.
		database.setETLDir(config.replaceInstallHome(database.getEtlDirText(), true));
		database.setBackupDir(config.replaceInstallHome(database.getBackupDirText(), true));
		database.setRepositoryDirectory(config.replaceInstallHome(database.getRepositoryDirectoryText(), true));

		// Existing databases are copied into a new list and this one is appended last, so the list
		// order follows the order of environment elements in the file.
		if (config.getDatabases() != null)
		{
			list.addAll(config.getDatabases());
		}
		list.add(database);
		config.setDatabases(list);
	}

	/**
	 * @param config
	 * @param database
	 * @param node
	 */
	public void readDatabase(SMDConfiguration config, SMDDatabaseConfiguration database, Node node)
	{
		// check if this is production environment
		database.setProduction(Boolean.TRUE.toString().equalsIgnoreCase(((Element) node).getAttribute(PRODUCTION_TAG)));

		// Tags that are absent leave the passed-in database's fields as they were; only the
		// production flag is always overwritten, becoming false when the attribute is missing.
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// main nodes
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			String value = XMLUtils.getNodeValue(subNode);

			// Both the login-details wrapper and a bare login element are accepted;
			// readLoginConfiguration branches on the node name to parse either shape.
			if (nodeName.equals(LOGIN_DETAILS_TAG) || nodeName.equals(LOGIN_TAG))
			{
				SMDLoginConfiguration loginConfig = new SMDLoginConfiguration();
				readLoginConfiguration(loginConfig, subNode);
				database.setLoginConfiguration(loginConfig);
			}
			else if (nodeName.equals(DISPLAY_NAME_TAG))
			{
				database.setDisplayName(value);
			}
			else if (nodeName.equals(SMD_DATABASE_TAG) || nodeName.equals(XREPS_DATABASE_TAG) || nodeName.equals(REPOSITORY_DATABASE_TAG))
			{
				String type = ((Element) subNode).getAttribute(TYPE_TAG);
				// 2: jpa repository, 1: other repository
				int repositoryType = Utils.checkEqualsIgnoreNullAndCase(type, "jpa") ? 2 : 1;

				// The raw type text is stored next to the numeric code; on write only the code
				// matters, with type="jpa" emitted for 2 and no attribute otherwise.
				database.setRepositoryTypeText(type);
				database.setRepositoryType(repositoryType);

				// If several of the three repository tags appear, each replaces the previous
				// connection, so the last one in the file wins.
				SMDDBConnectionConfiguration dbConfig = new SMDDBConnectionConfiguration();
				readDbConnectionConfiguration(dbConfig, subNode);
				database.setSmdDatabase(dbConfig);
			}
			else if (nodeName.equals(REPORT_DATABASE_TAG))
			{
				// The report database connection goes to a separate data-database slot and never
				// affects the repository type.
				SMDDBConnectionConfiguration dbConfig = new SMDDBConnectionConfiguration();
				readDbConnectionConfiguration(dbConfig, subNode);
				database.setDataDatabase(dbConfig);
			}
			else if (nodeName.equals(BROADCASTING_TAG))
			{
				SMDBroadCastingConfiguration broadCastingConfig = new SMDBroadCastingConfiguration();
				readBroadCastingConfiguration(broadCastingConfig, subNode);
				database.setBroadCastingConfiguration(broadCastingConfig);
			}
			else if (nodeName.equals(SCHEDULER_TAG))
			{
				// Kept on the database so that the fallback after the loop can build email
				// settings from it when no email-configuration element is found.
				SMDSchedulerConfiguration schedulerConfig = new SMDSchedulerConfiguration();
				readSchedulerConfiguration(schedulerConfig, subNode);
				database.setSchedulerConfiguration(schedulerConfig);
			}
			else if (nodeName.equals(REPORT_CACHE_DIR_TAG))
			{
				// Only the raw text is stored; readDatabaseEnvironment passes it through
				// config.replaceInstallHome afterwards.
				database.setReportCacheDirectoryText(value);
			}
			else if (nodeName.equals(ETL_DIR_TAG))
			{
				database.setEtlDirText(value);
			}
			else if (nodeName.equals(OPEN_STATIC_REPORT_SECURITY_TAG))
			{
				// Boolean.valueOf yields true only for "true" in any letter case; a missing
				// attribute, returned as an empty string, gives false.
				database.setOpenReportSecurityEnabled(Boolean.valueOf(((Element) subNode).getAttribute(ENABLED_TAG)));

				// getElementsByTagName searches all descendants, not just direct children, and
				// only the first match of each tag is used.
				NodeList childNodes = ((Element) subNode).getElementsByTagName(TIMEOUT_INTERVAL_TAG);
				if (childNodes.getLength() > 0)
				{
					database.setOpenReportTimeoutInterval(Utils.getInt(XMLUtils.getNodeValue(childNodes.item(0))));
				}

				childNodes = ((Element) subNode).getElementsByTagName(SECURITY_CODE_TAG);
				if (childNodes.getLength() > 0)
				{
					database.setOpenReportSecurityCode(XMLUtils.getNodeValue(childNodes.item(0)));
				}
			}
			else if (nodeName.equals(INSTALL_TYPE_TAG))
			{
				// set install type
				String value1 = value;
				database.setInstallTypeText(value1);
				// Case-insensitive mapping of the text to a numeric install type: Standalone gives
				// 1, Siebel gives 2, SAP, XREPS or XREPORTS give 3. Any other text is still kept
				// as install-type text and written back, but the numeric type is left unchanged.
				if ("Standalone".equalsIgnoreCase(value1))
				{
					database.setInstallType(1);
				}
				else if ("Siebel".equalsIgnoreCase(value1))
				{
					database.setInstallType(2);
				}
				else if ("SAP".equalsIgnoreCase(value1)
						|| "XREPS".equalsIgnoreCase(value1) || "XREPORTS".equalsIgnoreCase(value1))
				{
					database.setInstallType(3);
				}
			}
			else if (nodeName.equals(XREPS_MAX_CONNECTIONS_TAG))
			{
				database.setXrepsMaxConnections(Utils.getInt(value));
			}
			else if (nodeName.equals(OPEN_REPORT_TAG))
			{
				// The four report flags share one rule: only an enabled attribute equal to "true",
				// ignoring case, turns the feature on; an absent attribute turns it off.
				database.setOpenReportEnabled(Boolean.valueOf(((Element) subNode).getAttribute(ENABLED_TAG)));
			}
			else if (nodeName.equals(STATIC_REPORT_TAG))
			{
				database.setStaticReportEnabled(Boolean.valueOf(((Element) subNode).getAttribute(ENABLED_TAG)));
			}
			else if (nodeName.equals(XML_REPORT_TAG))
			{
				database.setXmlReportEnabled(Boolean.valueOf(((Element) subNode).getAttribute(ENABLED_TAG)));
			}
			else if (nodeName.equals(EMAIL_REPORT_TAG))
			{
				database.setEmailReportEnabled(Boolean.valueOf(((Element) subNode).getAttribute(ENABLED_TAG)));
			}
			else if (nodeName.equals(UNIQUE_IDENTIFIER_PREFIX_TAG))
			{
				database.setUidPrefix(value);
			}
			else if (nodeName.equals(DEFAULT_PRIV_GROUP_TAG))
			{
				database.setDefaultPrivGroup(value);
			}
			else if (nodeName.equals(EMAIL_CONFIGURATION_TAG))
			{
				// Each email-configuration element gets a fresh object, so its presence anywhere
				// among the children suppresses the scheduler fallback after the loop.
				EmailConfiguration emailConfig = new EmailConfiguration();
				readEmailConfiguration(emailConfig, subNode);
				database.setEmailConfiguration(emailConfig);
			}
			else if (nodeName.equals(SMS_CONFIGURATION_TAG))
			{
				SMSConfiguration smsConfig = new SMSConfiguration();
				readSmsConfiguration(smsConfig, subNode);
				database.setSmsConfiguration(smsConfig);
			}
			else if (nodeName.equals(AUTO_BACKUP_TAG))
			{
				// Three attributes of one element: enabled, the backup_count attribute (read with
				// 15 given to Utils.getInt as its default argument) and admin-user, which is
				// stored as given, empty when absent.
				database.setAutoBackupEnabled(Boolean.valueOf(((Element) subNode).getAttribute(ENABLED_TAG)));
				database.setBackupCount(Utils.getInt(((Element) subNode).getAttribute(BACKUP_COUNT_TAG), 15));
				database.setAutoBackupUser(((Element) subNode).getAttribute(ADMIN_USER_TAG));
			}
		}

		// information can be present in scheduler, copy to email config
		// if exists and is not present in email config
		if (database.getEmailConfiguration() == null)
		{
			// Runs after the whole loop, so it does not matter whether the scheduler element comes
			// before or after email-configuration in the file.
			SMDSchedulerConfiguration schedulerConfiguration = database.getSchedulerConfiguration();
			if (schedulerConfiguration != null)
			{
				// SMTP and POP3 settings are both built from the scheduler's single user and
				// password, so both protocols share credentials, and SMTP authentication is
				// switched on unconditionally.
				SMTPConfiguration smtpConfig = new SMTPConfiguration();
				smtpConfig.setServer(schedulerConfiguration.getHost());
				smtpConfig.setUser(schedulerConfiguration.getUser());
				smtpConfig.setPassword(schedulerConfiguration.getPassword());
				smtpConfig.setAuthenticate(true);

				Pop3Configuration pop3Config = new Pop3Configuration();
				pop3Config.setServer(schedulerConfiguration.getPopServer());
				pop3Config.setUser(schedulerConfiguration.getUser());
				pop3Config.setPassword(schedulerConfiguration.getPassword());

				// Domain validation, default domain, valid domains and report email are copied as
				// well; the scheduler's auth-email settings are not carried into the email
				// configuration.
				EmailConfiguration emailConfig = new EmailConfiguration(smtpConfig, pop3Config);
				emailConfig.setReportEmail(schedulerConfiguration.getReportEmail());
				emailConfig.setDomainValidationEnabled(schedulerConfiguration.isDomainValidationEnabled());
				emailConfig.setDefaultDomain(schedulerConfiguration.getDefaultDomain());
				emailConfig.setValidDomains(schedulerConfiguration.getValidDomains());
				database.setEmailConfiguration(emailConfig);
			}
		}
	}

	/**
	 * @param smsConfig
	 * @param node
	 */
	public void readSmsConfiguration(SMSConfiguration smsConfig, Node node)
	{
		String enabledText = ((Element) node).getAttribute(ENABLED_TAG);
		// An absent enabled attribute reaches Utils.getBoolean as an empty string, with true
		// passed as the default argument.
		smsConfig.setSMSConfigEnabled(Utils.getBoolean(enabledText, true));

		NodeList nodes = node.getChildNodes();
		// One map per call; every child node, matched by a branch below or not, is put into it
		// under its node name, and a repeated name keeps only its last value.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// main nodes
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			String value = XMLUtils.getNodeValue(subNode);

			String parameterText = value;

			if (nodeName.equals(URL_TAG))
			{
				smsConfig.setUrl(parameterText);
			}
			else if (nodeName.equals(USER_TAG))
			{
				smsConfig.setUser(parameterText);
			}
			else if (nodeName.equals(PASSWORD_TAG))
			{
				smsConfig.setPassword(parameterText);
			}
			else if (nodeName.equals(REPLY_TO_TAG))
			{
				smsConfig.setReplyTo(parameterText);
			}
			else if (nodeName.equals(IMPLEMENTATION_CLASS_TAG))
			{
				smsConfig.setImplementationClass(parameterText);
			}
			else if (nodeName.equals(DEFAULT_COUNTRY_CODE_TAG))
			{
				// The country code is stored as an int; writeSms writes it back with
				// String.valueOf.
				smsConfig.setSmsDefaultCountryCode(Utils.getInt(parameterText));
			}
			map.put(nodeName, parameterText);
			// The same map object is set again on every pass, so the config ends up referencing
			// the fully filled map; if the element has no children at all, setParameterMap is
			// never called and any earlier map stays.
			smsConfig.setParameterMap(map);
		}
	}

	/**
	 * @param emailConfig
	 * @param node
	 */
	public void readEmailConfiguration(EmailConfiguration emailConfig, Node node)
	{
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// main nodes
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			String value = XMLUtils.getNodeValue(subNode);

			// Children not matched here are ignored; a repeated smtp or pop3 element replaces the
			// earlier sub-configuration.
			if (nodeName.equals(SMTP_TAG))
			{
				SMTPConfiguration smtpConfig = new SMTPConfiguration();
				readSmtpConfiguration(smtpConfig, subNode);
				emailConfig.setSmtpConfig(smtpConfig);
			}
			else if (nodeName.equals(POP3_TAG))
			{
				Pop3Configuration pop3Config = new Pop3Configuration();
				readPop3Configuration(pop3Config, subNode);
				emailConfig.setPop3Config(pop3Config);
			}
			else if (nodeName.equals(DOMAIN_VALIDATION_TAG))
			{
				// Only the attribute is read for domain validation; any text inside that element
				// is ignored.
				emailConfig.setDomainValidationEnabled(Boolean.valueOf(((Element) subNode).getAttribute(ENABLED_TAG)));
			}
			else if (nodeName.equals(VALID_DOMAINS_TAG))
			{
				// Parsed with Utils.getValueAsList; writeEmailConfiguration writes the list back
				// through Utils.getCommaSeparatedString.
				emailConfig.setValidDomains(Utils.getValueAsList(value));
			}
			else if (nodeName.equals(DEFAULT_DOMAIN_TAG))
			{
				emailConfig.setDefaultDomain(value);
			}
			else if (nodeName.equals(REPORT_EMAIL_TAG))
			{
				emailConfig.setReportEmail(value);
			}
			else if (nodeName.equals(ADMIN_EMAIL_TAG))
			{
				emailConfig.setAdminEmail(value);
			}
		}
	}

	/**
	 * @param pop3Config
	 * @param node
	 */
	public void readPop3Configuration(Pop3Configuration pop3Config, Node node)
	{
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// main nodes
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			String value = XMLUtils.getNodeValue(subNode);

			// POP3 reads only server, user and password, using the same mail-* tag names as the
			// SMTP reader.
			if (nodeName.equals(MAIL_SERVER_TAG))
			{
				pop3Config.setServer(value);
			}
			else if (nodeName.equals(MAIL_USER_TAG))
			{
				pop3Config.setUser(value);
			}
			else if (nodeName.equals(MAIL_PASSWORD_TAG))
			{
				pop3Config.setPassword(value);
			}
		}
	}

	/**
	 * @param smtpConfig
	 * @param node
	 */
	public void readSmtpConfiguration(SMTPConfiguration smtpConfig, Node node)
	{
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// main nodes
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			String value = XMLUtils.getNodeValue(subNode);

			if (nodeName.equals(MAIL_SERVER_TAG))
			{
				smtpConfig.setServer(value);
			}
			else if (nodeName.equals(MAIL_USER_TAG))
			{
				smtpConfig.setUser(value);
			}
			else if (nodeName.equals(FROM_EMAIL_TAG))
			{
				smtpConfig.setFromEmail(value);
			}
			else if (nodeName.equals(MAIL_PASSWORD_TAG))
			{
				smtpConfig.setPassword(value);
			}
			else if (nodeName.equals(AUTHENTICATION_TAG))
			{
				// Boolean.valueOf on element text: "true" or "TRUE" gives true, while "yes", "1"
				// or an empty value gives false; debug below follows the same rule.
				smtpConfig.setAuthenticate(Boolean.valueOf(value));
			}
			else if (nodeName.equals(DEBUG_TAG))
			{
				smtpConfig.setDebug(Boolean.valueOf(value));
			}
		}
	}

	/**
	 * @param schedulerConfig
	 * @param node
	 */
	public void readSchedulerConfiguration(SMDSchedulerConfiguration schedulerConfig, Node node)
	{
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// main nodes
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			String value = XMLUtils.getNodeValue(subNode);

			if (nodeName.equals(AUTO_START_TAG))
			{
				schedulerConfig.setAutoStart(Boolean.valueOf(value));
			}
			else if (nodeName.equals(INTERVAL_TAG))
			{
				schedulerConfig.setIntervalText(value);
				// Unlike the integer fields read through Utils.getInt, the interval is parsed with
				// Double.parseDouble, so "0.5" is accepted while a blank or non-numeric value such
				// as "5m" throws NumberFormatException, which no method in this class catches. The
				// raw text is kept so writeScheduler can write it back exactly as read.
				schedulerConfig.setInterval(Double.parseDouble(schedulerConfig.getIntervalText()));
			}
			else if (nodeName.equals(SMTP_MAIL_SERVER_TAG) || nodeName.equals(MAIL_HOST_TAG))
			{
				// Both host tag spellings set the same field; if both appear, the later child
				// wins.
				schedulerConfig.setHost(value);
			}
			else if (nodeName.equals(POP_MAIL_SERVER_TAG))
			{
				schedulerConfig.setPopServer(value);
			}
			else if (nodeName.equals(MAIL_USER_TAG))
			{
				schedulerConfig.setUser(value);
			}
			else if (nodeName.equals(MAIL_PASSWORD_TAG))
			{
				schedulerConfig.setPassword(value);
			}
			else if (nodeName.equals(DOMAIN_VALIDATION_TAG))
			{
				schedulerConfig.setDomainValidationEnabled(Boolean.valueOf(((Element) subNode).getAttribute(ENABLED_TAG)));
			}
			else if (nodeName.equals(VALID_DOMAINS_TAG))
			{
				schedulerConfig.setValidDomains(Utils.getValueAsList(value));
			}
			else if (nodeName.equals(DEFAULT_DOMAIN_TAG))
			{
				schedulerConfig.setDefaultDomain(value);
			}
			else if (nodeName.equals(AUTH_EMAIL_TAG))
			{
				// One element carries both the flag, as its enabled attribute, and the address, as
				// its text; writeScheduler produces the same shape.
				schedulerConfig.setAuthEmailEnabled(Boolean.valueOf(((Element) subNode).getAttribute(ENABLED_TAG)));
				schedulerConfig.setAuthEmail(value);
			}
			else if (nodeName.equals(REPORT_EMAIL_TAG))
			{
				schedulerConfig.setReportEmail(value);
			}
		}
	}

	/**
	 * @param config
	 * @param node
	 */
	public void readBroadCastingConfiguration(SMDBroadCastingConfiguration config, Node node)
	{
		String value = ((Element) node).getAttribute(ENABLED_TAG);
		// The enabled flag is read from the element's own attribute before the loop reuses the
		// variable for each child's text.
		config.setBroadCastingEnabled(Boolean.valueOf(value));

		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// main nodes
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			value = XMLUtils.getNodeValue(subNode);

			if (nodeName.equals(INTERVAL_TAG))
			{
				// Interval and speed are ints read with Utils.getInt; other children are ignored.
				config.setBroadCastingInterval(Utils.getInt(value));
			}
			else if (nodeName.equals(SPEED_TAG))
			{
				config.setBroadCastingSpeed(Utils.getInt(value));
			}
		}
	}

	/**
	 * @param config
	 * @param node
	 */
	public void readDbConnectionConfiguration(SMDDBConnectionConfiguration config, Node node)
	{
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// main nodes
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			String value = XMLUtils.getNodeValue(subNode);

			// Fields are filled only from tags present; the database type is derived after the
			// loop, so the driver tag may appear in any position.
			if (nodeName.equals(DRIVER_TAG))
			{
				config.setDriver(value);
			}
			else if (nodeName.equals(CONNECTION_URL_TAG))
			{
				config.setConnectionURL(value);
			}
			else if (nodeName.equals(USER_TAG))
			{
				config.setUser(value);
			}
			else if (nodeName.equals(PASSWORD_TAG))
			{
				config.setPassword(value);
			}
			else if (nodeName.equals(MAX_CONNECTIONS_TAG))
			{
				config.setMaxConnections(Utils.getInt(value));
			}
		}

		// Set the database type (derby: 13, others: 1)
		if (Utils.checkEqualsIgnoreNullAndCase(config.getDriver(), "org.apache.derby.jdbc.EmbeddedDriver")
				|| Utils.checkEqualsIgnoreNullAndCase(config.getDriver(), "org.apache.derby.jdbc.ClientDriver"))
		{
			// Only the two Derby driver class names, compared ignoring case, give database type
			// 13; every other driver gives 1. Example: "org.apache.derby.jdbc.clientdriver" still
			// gives 13.
			config.setDatabaseType(13);
		}
		else
		{
			config.setDatabaseType(1);
		}
	}

	/**
	 * @param config
	 * @param node
	 */
	public void readLoginConfiguration(SMDLoginConfiguration config, Node node)
	{
		String nodeName = node.getNodeName();
		// Built fresh and set on config at the end, so the login types from this node replace any
		// earlier list; a node matching neither tag name leaves config with an empty list.
		List<LoginTypeConfiguration> loginTypes = new ArrayList<LoginTypeConfiguration>();

		if (nodeName.equals(LOGIN_DETAILS_TAG))
		{
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node subNode = nodes.item(i);
				if (subNode.getNodeName().equals(DEFAULT_LOGIN_TAG))
				{
					// In this form the default login is referenced by the id of a login element,
					// not by its type.
					config.setDefaultLoginType(((Element) subNode).getAttribute(ID_TAG));
				}
				else if (subNode.getNodeName().equals(LOGIN_TAG))
				{
					LoginTypeConfiguration loginTypeConfig = readLoginType(subNode);
					if (loginTypeConfig != null)
					{
						String id = ((Element) subNode).getAttribute(ID_TAG);
						// If not set then set the first login
						if (Utils.checkNullEmpty(config.getDefaultLoginType()))
						{
							// Only fills an empty default, so the first login wins when no
							// default-login has been seen yet; a default-login element placed
							// after the logins still overwrites this choice.
							config.setDefaultLoginType(id);
						}
						// The id comes from the login element's attribute and is empty when
						// absent, since getAttribute returns an empty string.
						loginTypeConfig.setId(id);
						loginTypes.add(loginTypeConfig);
					}
				}
				else if (subNode.getNodeName().equals(ADMIN_TIMEOUT_INTERVAL_TAG))
				{
					// timeout interval for admin logins
					config.setAdminTimeoutInterval(Utils.getInt(XMLUtils.getNodeValue(subNode)));
				}
				else if (subNode.getNodeName().equals(SINGLE_SIGN_ON_TAG))
				{
					SingleSignOnConfiguration ssoConfig = new SingleSignOnConfiguration();
					// Single sign-on settings come only from attributes; a repeated element
					// replaces the earlier config.
					ssoConfig.setSingleSignonEnabled(Utils.getBoolean(((Element) subNode).getAttribute(ENABLED_TAG)));
					ssoConfig.setSSOUserParameter(((Element) subNode).getAttribute(USER_ATTRIBUTE_NAME_TAG));
					ssoConfig.setSSODomainParameter(((Element) subNode).getAttribute(DOMAIN_ATTRIBUTE_NAME_TAG));

					// set the config
					config.setSsoConfig(ssoConfig);
				}
			}
		}
		else if (nodeName.equals(LOGIN_TAG))
		{
			// single "login" tag without login details:
			// its type is used as the default login type
			config.setDefaultLoginType(((Element) node).getAttribute(TYPE_TAG));
			// readLoginType reads the timeout children of this same element; in this form no id is
			// set on the login type, unlike the login-details path.
			LoginTypeConfiguration loginTypeConfig = readLoginType(node);
			loginTypes.add(loginTypeConfig);

			// Still reading the admin timeout
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node subNode = nodes.item(i);
				if (subNode.getNodeName().equals(ADMIN_TIMEOUT_INTERVAL_TAG))
				{
					// timeout interval for admin logins
					config.setAdminTimeoutInterval(Utils.getInt(XMLUtils.getNodeValue(subNode)));
					// Stops at the first admin-timeout-interval in this form, whereas the
					// login-details branch keeps the last one.
					break;
				}
			}
		}
		// Now set the login types in the config
		config.setLoginTypes(loginTypes);
	}

	/**
	 * Chooses the login-type subclass from the type attribute, ignoring case: Siebel, Database,
	 * SMD, XREPS or BIPLUS, LDAP, or Datasource, and anything else, including a missing type,
	 * becomes an SMD login. The canonical name is stored as login type and the raw attribute as
	 * login type text; for example type="biplus" gives login type "SMD" and text "biplus", which
	 * writeLoginType writes back unchanged. Each branch assigns a new object, so the result is
	 * never null.
	 */
	private LoginTypeConfiguration readLoginType(Node node)
	{
		LoginTypeConfiguration loginTypeConfig = null;
		String loginTypeText = ((Element) node).getAttribute(TYPE_TAG);
		if ("Siebel".equalsIgnoreCase(loginTypeText))
		{
			loginTypeConfig = new SiebelLoginType();
			loginTypeConfig.setLoginType("Siebel");
			readSiebelLoginType((SiebelLoginType) loginTypeConfig, node);
		}
		else if ("Database".equalsIgnoreCase(loginTypeText))
		{
			loginTypeConfig = new DatabaseLoginType();
			loginTypeConfig.setLoginType("Database");
			// A database login carries no fields of its own beyond the timeout.
			readTimeoutInterval(loginTypeConfig, node);
		}
		else if ("SMD".equalsIgnoreCase(loginTypeText) || "XREPS".equalsIgnoreCase(loginTypeText)
				|| "BIPLUS".equalsIgnoreCase(loginTypeText))
		{
			loginTypeConfig = new SMDLoginType();
			loginTypeConfig.setLoginType("SMD");
			readSmdLoginType((SMDLoginType) loginTypeConfig, node);
		}
		else if ("LDAP".equalsIgnoreCase(loginTypeText))
		{
			loginTypeConfig = new LDAPLoginType();
			loginTypeConfig.setLoginType("LDAP");
			readLdapLoginType((LDAPLoginType) loginTypeConfig, node);

		}
		else if ("Datasource".equalsIgnoreCase(loginTypeText))
		{
			loginTypeConfig = new DataSourceLoginType();
			loginTypeConfig.setLoginType("Datasource");
			readDataSourceLoginType((DataSourceLoginType) loginTypeConfig, node);

		}
		else
		{
			loginTypeConfig = new SMDLoginType();
			loginTypeConfig.setLoginType("SMD");
			readSmdLoginType((SMDLoginType) loginTypeConfig, node);
		}

		// Set after the type-specific reader, so it does not depend on anything those readers
		// changed.
		loginTypeConfig.setLoginTypeText(loginTypeText);
		return loginTypeConfig;
	}

	/**
	 * Sets the timeout through readTimeoutInterval and then again, by the same floor-of-10 rule,
	 * in its own loop, so the final value is identical; siebel-version is the only Siebel-specific
	 * tag.
	 */
	public void readSiebelLoginType(SiebelLoginType loginTypeConfig, Node node)
	{
		readTimeoutInterval(loginTypeConfig, node);

		// Continue reading the special tags
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			String value = XMLUtils.getNodeValue(subNode);

			if (nodeName.equals(SIEBEL_VERSION_TAG))
			{
				loginTypeConfig.setSiebelVersion(value);
			}
			else if (nodeName.equals(TIMEOUT_INTERVAL_TAG)
					|| nodeName.equals(REPORTER_TIMEOUT_INTERVAL_TAG))
			{
				int timeoutInterval = Utils.getInt(value);
				if (timeoutInterval < 10)
				{
					timeoutInterval = 10;
				}
				loginTypeConfig.setTimeoutInterval(timeoutInterval);
			}
		}
	}

	/**
	 * readLoginType stores "SMD" before calling this, so the rename branch only fires for a caller
	 * that passes a login type exactly equal to "XREPS", compared case-sensitively.
	 */
	public void readSmdLoginType(SMDLoginType loginTypeConfig, Node node)
	{
		// login type XREPS is stored as SMD
		if ("XREPS".equals(loginTypeConfig.getLoginType()))
		{
			loginTypeConfig.setLoginType("SMD");
		}

		readTimeoutInterval(loginTypeConfig, node);

		// No special details to be read
	}

	/**
	 * LDAP server URL, auth type and parameters are stored as text; the timeout uses the same
	 * minimum of 10 as readTimeoutInterval but is read only in this loop.
	 */
	public void readLdapLoginType(LDAPLoginType loginTypeConfig, Node node)
	{

		// Continue reading the special tags
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			String value = XMLUtils.getNodeValue(subNode);

			if (nodeName.equals(LDAP_SERVER_URL_TAG))
			{
				loginTypeConfig.setLdapServerURL(value);
			}
			else if (nodeName.equals(LDAP_AUTH_TYPE_TAG))
			{
				loginTypeConfig.setLdapAuthType(value);
			}
			else if (nodeName.equals(LDAP_PARAMETERS_TAG))
			{
				loginTypeConfig.setLdapParameters(value);
			}
			else if (nodeName.equals(TIMEOUT_INTERVAL_TAG)
					|| nodeName.equals(REPORTER_TIMEOUT_INTERVAL_TAG))
			{
				int timeoutInterval = Utils.getInt(value);
				if (timeoutInterval < 10)
				{
					timeoutInterval = 10;
				}
				loginTypeConfig.setTimeoutInterval(timeoutInterval);
			}
		}
	}

	/**
	 * @param loginTypeConfig
	 * @param node
	 */
	public void readTimeoutInterval(LoginTypeConfiguration loginTypeConfig, Node node)
	{
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// main nodes
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			String value = XMLUtils.getNodeValue(subNode);

			if (nodeName.equals(TIMEOUT_INTERVAL_TAG)
					|| nodeName.equals(REPORTER_TIMEOUT_INTERVAL_TAG))
			{
				int timeoutInterval = Utils.getInt(value);
				// Clamped to a minimum of 10: a value of 3 becomes 10, while 30 stays 30. If both
				// timeout tags appear, the later child wins; with neither, the login type keeps
				// its own timeout.
				if (timeoutInterval < 10)
				{
					timeoutInterval = 10;
				}
				loginTypeConfig.setTimeoutInterval(timeoutInterval);
			}
		}
	}

	/**
	 * @param loginTypeConfig
	 * @param node
	 */
	public void readDataSourceLoginType(DataSourceLoginType loginTypeConfig, Node node)
	{
		// Continue reading the special tags
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node subNode = nodes.item(i);
			String nodeName = subNode.getNodeName();
			String value = XMLUtils.getNodeValue(subNode);

			// Datasource name, function name and SQL text are stored as given; the timeout follows
			// the same floor of 10.
			if (nodeName.equals(DATASOURCE_NAME_TAG))
			{
				loginTypeConfig.setDatasourceName(value);
			}
			else if (nodeName.equals(FUNCTION_TAG))
			{
				loginTypeConfig.setFunctionName(value);
			}
			else if (nodeName.equals(SQL_TAG))
			{
				loginTypeConfig.setSql(value);
			}
			else if (nodeName.equals(TIMEOUT_INTERVAL_TAG)
					|| nodeName.equals(REPORTER_TIMEOUT_INTERVAL_TAG))
			{
				int timeoutInterval = Utils.getInt(value);
				if (timeoutInterval < 10)
				{
					timeoutInterval = 10;
				}
				loginTypeConfig.setTimeoutInterval(timeoutInterval);
			}
		}
	}

	/**
	 * @param config
	 * @param os
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public void writeConfiguration(SMDConfiguration config, OutputStream os) throws IOException, ParserConfigurationException, TransformerException
	{
		// create document
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A new document is built each call, so writing never depends on a document that was
		// loaded earlier.
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.newDocument();

		// create the root element
		Element root = document.createElement(ROOT_TAG);

		// write use app home element
		XMLUtils.appendTextChildNode(document, root, USE_APP_HOME_TAG, "true");
		// The use-app-home element just written always holds "true", whatever config holds;
		// install and server home are written from the same text fields readConfiguration fills.
		XMLUtils.appendTextChildNode(document, root, INSTALL_HOME_TAG, config.getInstallHomeText());
		XMLUtils.appendTextChildNode(document, root, SERVER_HOME_TAG, config.getServerHomeText());

		// write logging config
		if (config.getLoggingConfig() != null)
		{
			// Logging goes before the environments; the reader matches by tag name, so this order
			// is not required for a reload.
			writeLogging(document, root, config.getLoggingConfig());
		}

		// write environments config
		if (!Utils.checkNullEmpty(config.getDatabases()))
		{
			// Environments are written in list order; nothing is written for an empty list, and
			// readConfiguration then keeps any databases a target config already had when the file
			// is loaded again.
			writeEnvironments(document, root, config.getDatabases());
		}

		// append the root
		document.appendChild(root);

		// write the content into output stream
		XMLUtils.writeDocument(document, os);
	}

	/**
	 * @param document
	 * @param root
	 * @param logging
	 */
	protected void writeLogging(Document document, Element root, SMDLoggingConfig logging)
	{
		Element loggingElement = document.createElement(LOGGING_TAG);

		loggingElement.setAttribute(LEVEL_TAG, logging.getLogLevel());
		loggingElement.setAttribute(TYPE_TAG, logging.getLogType());
		loggingElement.setAttribute(LOG_FILE_TAG, logging.getLogFileText());
		// The count is always written as a number, even if the source file had no such attribute.
		loggingElement.setAttribute(LOG_FILE_COUNT_TAG, String.valueOf(logging.getLogFileCount()));
		loggingElement.setAttribute(REPORT_DATA_LOGGING_TAG, Utils.getString(logging.isReportDataLogging()));

		root.appendChild(loggingElement);
	}

	/**
	 * @param document
	 * @param root
	 * @param databases
	 */
	protected void writeEnvironments(Document document, Element root, List<SMDDatabaseConfiguration> databases)
	{
		for (SMDDatabaseConfiguration database : databases)
		{
			Element environmentElement = document.createElement(ENVIRONMENT_TAG);

			// attributes
			environmentElement.setAttribute(ID_TAG, database.getId());
			// Every environment is written with enabled="true", and the id as stored, so an id
			// generated by readDatabaseEnvironment becomes explicit on the next load.
			environmentElement.setAttribute(PRODUCTION_TAG, Utils.getString(database.isProduction()));
			environmentElement.setAttribute(ENABLED_TAG, "true");

			// write environment details
			XMLUtils.appendTextChildNode(document, environmentElement, DISPLAY_NAME_TAG, database.getDisplayName());
			XMLUtils.appendTextChildNode(document, environmentElement, INSTALL_TYPE_TAG, database.getInstallTypeText());
			XMLUtils.appendTextChildNode(document, environmentElement, REPORT_CACHE_DIR_TAG, database.getReportCacheDirectoryText());
			XMLUtils.appendTextChildNode(document, environmentElement, ETL_DIR_TAG, database.getEtlDirText());
			// Raw texts are written, matching the raw values readDatabase stores before install
			// home is resolved.
			XMLUtils.appendTextChildNode(document, environmentElement, UNIQUE_IDENTIFIER_PREFIX_TAG, database.getUIDPrefix());

			// write login config
			if (database.getLoginConfiguration() != null)
			{
				writeLoginConfiguration(document, environmentElement, database.getLoginConfiguration());
			}

			// write smd database details
			if (database.getSmdDatabase() != null)
			{
				// The repository connection always uses the repository-database tag; the jpa type
				// attribute is added only when the repository type is 2.
				writeRepositoryDatabase(document, environmentElement, database.getRepositoryType(), database.getSmdDatabase());
			}
			if (database.getDataDatabase() != null)
			{
				// Reuses the repository writer with type 1, so no type attribute, then renames the
				// element it just appended, the environment's last child, to report-database;
				// appending anything else between these two calls would rename the wrong node.
				writeRepositoryDatabase(document, environmentElement, 1, database.getDataDatabase());
				document.renameNode(environmentElement.getLastChild(), null, REPORT_DATABASE_TAG);
			}

			// readDatabase matches children by name, so the order in which these elements are
			// written is not significant on reload.
			Element element = document.createElement(OPEN_REPORT_TAG);
			element.setAttribute(ENABLED_TAG, Utils.getString(database.isOpenReportEnabled()));
			environmentElement.appendChild(element);

			element = document.createElement(STATIC_REPORT_TAG);
			element.setAttribute(ENABLED_TAG, Utils.getString(database.isStaticReportEnabled()));
			environmentElement.appendChild(element);

			element = document.createElement(XML_REPORT_TAG);
			element.setAttribute(ENABLED_TAG, Utils.getString(database.isXmlReportEnabled()));
			environmentElement.appendChild(element);

			element = document.createElement(OPEN_STATIC_REPORT_SECURITY_TAG);
			element.setAttribute(ENABLED_TAG, Utils.getString(database.isOpenReportSecurityEnabled()));
			// Both open-report security values become child elements, matching the first-match
			// lookup by tag name in readDatabase.
			XMLUtils.appendTextChildNode(document, element, TIMEOUT_INTERVAL_TAG, database.getOpenReportTimeoutInterval());
			XMLUtils.appendTextChildNode(document, element, SECURITY_CODE_TAG, database.getOpenReportSecurityCode());
			environmentElement.appendChild(element);

			XMLUtils.appendTextChildNode(document, environmentElement, DEFAULT_PRIV_GROUP_TAG, database.getDefaultPrivGroup());

			if (database.getBroadCastingConfiguration() != null)
			{
				writeBroadCasting(document, environmentElement, database.getBroadCastingConfiguration());
			}

			element = document.createElement(EMAIL_REPORT_TAG);
			element.setAttribute(ENABLED_TAG, Utils.getString(database.isEmailReportEnabled()));
			environmentElement.appendChild(element);

			// write email details
			if (database.getEmailConfiguration() != null)
			{
				writeEmailConfiguration(document, environmentElement, database.getEmailConfiguration());
			}

			// write sms details
			if (database.getSmsConfiguration() != null)
			{
				writeSms(document, environmentElement, database.getSmsConfiguration());
			}

			// write the scheduler details
			if (database.getSchedulerConfiguration() != null)
			{
				writeScheduler(document, environmentElement, database.getSchedulerConfiguration());
			}

			// add auto backup details
			element = document.createElement(AUTO_BACKUP_TAG);
			element.setAttribute(ENABLED_TAG, Utils.getString(database.isAutoBackupEnabled()));
			element.setAttribute(ADMIN_USER_TAG, database.getAutoBackupUser());
			element.setAttribute(BACKUP_COUNT_TAG, Utils.getString(database.getBackupCount()));

			environmentElement.appendChild(element);

			root.appendChild(environmentElement);
		}
	}

	/**
	 * Write login configuration to the given parent node.
	 * 
	 * @param document
	 * @param parent
	 * @param loginConfig
	 */
	protected void writeLoginConfiguration(Document document, Element parent, SMDLoginConfiguration loginConfig)
	{
		// Always writes the login-details form, even if the configuration was loaded from a bare
		// login element.
		Element loginDetailsEl = document.createElement(LOGIN_DETAILS_TAG);

		Element defaultLoginEl = document.createElement(DEFAULT_LOGIN_TAG);
		// Written before the login elements, so on reload the default is already set and the
		// first-login fallback in readLoginConfiguration does not replace it.
		defaultLoginEl.setAttribute(ID_TAG, loginConfig.getDefaultLoginType());
		loginDetailsEl.appendChild(defaultLoginEl);

		XMLUtils.appendTextChildNode(document, loginDetailsEl, ADMIN_TIMEOUT_INTERVAL_TAG, loginConfig.getAdminTimeoutInterval());

		List<LoginTypeConfiguration> loginTypes = loginConfig.getLoginTypes();
		if (!Utils.checkNullEmpty(loginTypes))
		{
			for (LoginTypeConfiguration loginTypeConfiguration : loginTypes)
			{
				writeLoginType(document, loginDetailsEl, loginTypeConfiguration);
			}
		}

		if (loginConfig.getSsoConfig() != null)
		{
			// Single sign-on is written only when a config object exists, with the same three
			// attributes readLoginConfiguration reads.
			Element ssoConfigEl = document.createElement(SINGLE_SIGN_ON_TAG);
			ssoConfigEl.setAttribute(ENABLED_TAG, Utils.getString(loginConfig.getSsoConfig().isSingleSignonEnabled()));
			ssoConfigEl.setAttribute(USER_ATTRIBUTE_NAME_TAG, loginConfig.getSsoConfig().getSSOUserParameter());
			ssoConfigEl.setAttribute(DOMAIN_ATTRIBUTE_NAME_TAG, loginConfig.getSsoConfig().getSSODomainParameter());
			loginDetailsEl.appendChild(ssoConfigEl);
		}

		parent.appendChild(loginDetailsEl);
	}

	/**
	 * @param document
	 * @param login
	 * @param loginTypeConfiguration
	 */
	private void writeLoginType(Document document, Element login, LoginTypeConfiguration loginTypeConfiguration)
	{
		Element loginDetail = document.createElement(LOGIN_TAG);
		// The raw type text is written, so a value such as "BIPLUS" survives a round trip although
		// it is held as an SMD login.
		loginDetail.setAttribute(TYPE_TAG, loginTypeConfiguration.getLoginTypeText());
		loginDetail.setAttribute(ID_TAG, loginTypeConfiguration.getId());

		// Siebel writes siebel-version, LDAP and Datasource write their own tags, and Database and
		// SMD write none; every type then gets a timeout-interval child.
		if (loginTypeConfiguration instanceof SiebelLoginType)
		{
			XMLUtils.appendTextChildNode(document, loginDetail, SIEBEL_VERSION_TAG, ((SiebelLoginType) loginTypeConfiguration).getSiebelVersion());
		}
		else if (!(loginTypeConfiguration instanceof DatabaseLoginType) && !(loginTypeConfiguration instanceof SMDLoginType))
		{
			if (loginTypeConfiguration instanceof LDAPLoginType)
			{
				XMLUtils.appendTextChildNode(document, loginDetail, LDAP_SERVER_URL_TAG, ((LDAPLoginType) loginTypeConfiguration).getLdapServerURL());
				XMLUtils.appendTextChildNode(document, loginDetail, LDAP_AUTH_TYPE_TAG, ((LDAPLoginType) loginTypeConfiguration).getLdapAuthType());
				XMLUtils.appendTextChildNode(document, loginDetail, LDAP_PARAMETERS_TAG, ((LDAPLoginType) loginTypeConfiguration).getLdapParameters());
			}
			else if (loginTypeConfiguration instanceof DataSourceLoginType)
			{
				XMLUtils.appendTextChildNode(document, loginDetail, DATASOURCE_NAME_TAG,
						((DataSourceLoginType) loginTypeConfiguration).getDatasourceName());
				XMLUtils.appendTextChildNode(document, loginDetail, FUNCTION_TAG, ((DataSourceLoginType) loginTypeConfiguration).getFunctionName());
				XMLUtils.appendTextChildNode(document, loginDetail, SQL_TAG, ((DataSourceLoginType) loginTypeConfiguration).getSql());
			}
		}

		XMLUtils.appendTextChildNode(document, loginDetail, TIMEOUT_INTERVAL_TAG, loginTypeConfiguration.getTimeoutInterval());

		login.appendChild(loginDetail);
	}

	/**
	 * Write actual connection details for a database.
	 * 
	 * @param document
	 * @param parent
	 * @param repositoryType
	 * @param connection
	 */
	protected void writeRepositoryDatabase(Document document, Element parent, int repositoryType, SMDDBConnectionConfiguration connection)
	{
		Element dbConnectionElement = document.createElement(REPOSITORY_DATABASE_TAG);

		// 2: jpa repository
		if (repositoryType == 2)
		{
			dbConnectionElement.setAttribute(TYPE_TAG, "jpa");
		}

		XMLUtils.appendTextChildNode(document, dbConnectionElement, DRIVER_TAG, connection.getDriver());
		XMLUtils.appendTextChildNode(document, dbConnectionElement, CONNECTION_URL_TAG, connection.getConnectionURL());
		XMLUtils.appendTextChildNode(document, dbConnectionElement, USER_TAG, connection.getUser());
		XMLUtils.appendTextChildNode(document, dbConnectionElement, PASSWORD_TAG, connection.getPassword());
		XMLUtils.appendTextChildNode(document, dbConnectionElement, MAX_CONNECTIONS_TAG, connection.getMaxConnections());

		// Appended last so the caller can find it as the parent's last child, which
		// writeEnvironments relies on to rename the report database element.
		parent.appendChild(dbConnectionElement);
	}

	/**
	 * Mirrors readBroadCastingConfiguration: the flag goes into the enabled attribute, while
	 * interval and speed become child elements.
	 */
	protected void writeBroadCasting(Document document, Element parent, SMDBroadCastingConfiguration broadCasting)
	{
		Element broadCastingElement = document.createElement(BROADCASTING_TAG);

		broadCastingElement.setAttribute(ENABLED_TAG, Utils.getString(broadCasting.isBroadCastingEnabled()));

		XMLUtils.appendTextChildNode(document, broadCastingElement, INTERVAL_TAG, broadCasting.getBroadCastingInterval());
		XMLUtils.appendTextChildNode(document, broadCastingElement, SPEED_TAG, broadCasting.getBroadCastingSpeed());

		parent.appendChild(broadCastingElement);
	}

	protected void writeEmailConfiguration(Document document, Element parent, EmailConfiguration emailConfig)
	{
		Element emailConfigElement = document.createElement(EMAIL_CONFIGURATION_TAG);

		// SMTP and POP3 elements are written only when their configs exist; readEmailConfiguration
		// accepts either one missing.
		if (emailConfig.getSmtpConfig() != null)
		{
			writeSmtp(document, emailConfigElement, emailConfig.getSmtpConfig());
		}

		if (emailConfig.getPop3Config() != null)
		{
			writePop3(document, emailConfigElement, emailConfig.getPop3Config());
		}

		Element element = document.createElement(DOMAIN_VALIDATION_TAG);
		// Domain validation is an element carrying only an enabled attribute, as
		// readEmailConfiguration expects.
		element.setAttribute(ENABLED_TAG, Utils.getString(emailConfig.isDomainValidationEnabled()));
		emailConfigElement.appendChild(element);

		// Valid domains are joined with Utils.getCommaSeparatedString, the counterpart of
		// Utils.getValueAsList on read.
		XMLUtils.appendTextChildNode(document, emailConfigElement, VALID_DOMAINS_TAG, Utils.getCommaSeparatedString(emailConfig.getValidDomains()));
		XMLUtils.appendTextChildNode(document, emailConfigElement, DEFAULT_DOMAIN_TAG, emailConfig.getDefaultDomain());
		XMLUtils.appendTextChildNode(document, emailConfigElement, REPORT_EMAIL_TAG, emailConfig.getReportEmail());
		XMLUtils.appendTextChildNode(document, emailConfigElement, ADMIN_EMAIL_TAG, emailConfig.getAdminEmail());

		parent.appendChild(emailConfigElement);
	}

	protected void writeSmtp(Document document, Element parent, SMTPConfiguration smtp)
	{
		Element smtpElement = document.createElement(SMTP_TAG);

		// The same mail-* tag names are used for SMTP and POP3; only the enclosing smtp or pop3
		// element tells them apart.
		XMLUtils.appendTextChildNode(document, smtpElement, MAIL_SERVER_TAG, smtp.getServer());
		XMLUtils.appendTextChildNode(document, smtpElement, MAIL_USER_TAG, smtp.getUser());
		XMLUtils.appendTextChildNode(document, smtpElement, MAIL_PASSWORD_TAG, smtp.getPassword());
		XMLUtils.appendTextChildNode(document, smtpElement, FROM_EMAIL_TAG, smtp.getFromEmail());
		XMLUtils.appendTextChildNode(document, smtpElement, AUTHENTICATION_TAG, smtp.isAuthenticate());
		XMLUtils.appendTextChildNode(document, smtpElement, DEBUG_TAG, smtp.isDebug());

		parent.appendChild(smtpElement);
	}

	protected void writePop3(Document document, Element parent, Pop3Configuration pop3)
	{
		Element pop3Element = document.createElement(POP3_TAG);

		XMLUtils.appendTextChildNode(document, pop3Element, MAIL_SERVER_TAG, pop3.getServer());
		XMLUtils.appendTextChildNode(document, pop3Element, MAIL_USER_TAG, pop3.getUser());
		XMLUtils.appendTextChildNode(document, pop3Element, MAIL_PASSWORD_TAG, pop3.getPassword());

		parent.appendChild(pop3Element);
	}

	protected void writeScheduler(Document document, Element parent, SMDSchedulerConfiguration scheduler)
	{
		// Writes auto-start, the interval text and auth-email; the interval text is written as it
		// was read, so "0.5" stays "0.5".
		Element schedulerElement = document.createElement(SCHEDULER_TAG);

		XMLUtils.appendTextChildNode(document, schedulerElement, AUTO_START_TAG, Utils.getString(scheduler.isAutoStart()));
		XMLUtils.appendTextChildNode(document, schedulerElement, INTERVAL_TAG, scheduler.getIntervalText());

		// The result of XMLUtils.createTextNode is cast to Element so the enabled attribute sits
		// on the same element that carries the address text, the shape readSchedulerConfiguration
		// reads.
		Element element = (Element) XMLUtils.createTextNode(document, AUTH_EMAIL_TAG, scheduler.getAuthEmail());
		element.setAttribute(ENABLED_TAG, Utils.getString(scheduler.isAuthEmailEnabled()));
		schedulerElement.appendChild(element);

		parent.appendChild(schedulerElement);
	}

	/**
	 * @param document
	 * @param root
	 * @param smsConfig
	 */
	protected void writeSms(Document document, Element root, SMSConfiguration smsConfig)
	{
		Element element = document.createElement(SMS_CONFIGURATION_TAG);

		// The enabled flag is written as an attribute, which readSmsConfiguration reads through
		// Utils.getBoolean.
		element.setAttribute(ENABLED_TAG, Utils.getString(smsConfig.isSMSConfigEnabled()));
		XMLUtils.appendTextChildNode(document, element, IMPLEMENTATION_CLASS_TAG, smsConfig.getImplementationClass());

		// The URL goes into a CDATA section via XMLUtils.createCDATASection, so characters such as
		// & in a query string need no escaping.
		Node urlElement = XMLUtils.createCDATASection(document, URL_TAG, smsConfig.getUrl());
		element.appendChild(urlElement);
		XMLUtils.appendTextChildNode(document, element, USER_TAG, smsConfig.getUser());
		XMLUtils.appendTextChildNode(document, element, PASSWORD_TAG, smsConfig.getPassword());
		XMLUtils.appendTextChildNode(document, element, REPLY_TO_TAG, smsConfig.getReplyTo());
		// The country code is always written, converted from its int value.
		XMLUtils.appendTextChildNode(document, element, DEFAULT_COUNTRY_CODE_TAG, String.valueOf(smsConfig.getSmsDefaultCountryCode()));

		root.appendChild(element);
	}
}
