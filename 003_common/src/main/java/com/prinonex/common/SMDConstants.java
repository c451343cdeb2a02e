/*
 * Defines the shared vocabulary of the common module as named constants: separators, millisecond
 * time spans, numeric and string codes for report types and output formats, parameter and URL
 * names, audit and login tokens, recipient prefixes, schedule letters and license result codes.
 * There are no methods and no state, so there is no call order to follow; classes share these
 * values by implementing the interface or by qualifying names with it. Several groups give a
 * number and a string for the same idea, such as REPORT_TYPE_BAR and DB_REPORT_TYPE_BAR, but
 * nothing here maps one to the other.
 */
package com.prinonex.common;

/**
 * Every field in an interface is implicitly public, static and final. The int, long and String
 * fields set from literals are compile-time constants, so their values are copied into the class
 * files of code that reads them, and changing one needs those classes to be recompiled.
 * NEW_REPORT_ID is null, so it is not such a constant, and calling equals on it throws
 * NullPointerException; compare with == or pass it as the argument.
 */
public interface SMDConstants{
	
	//user defined constants
	public static final String DELIM = ":~";
	/**
	 * Four of the six separators start with '^', so a scan must match both characters, and they
	 * can overlap: in "^^>", DELIM3 matches at index 0 and DELIM2 at index 1.
	 */
	public static final String DELIM2 = "^>";
	public static final String DELIM3 = "^^";
	/**
	 * If these are given to String.split or another regex API they must be quoted, because '^' and
	 * '|' are regex metacharacters; the pattern "||" matches the empty string and would split
	 * between every character.
	 */
	public static final String DELIM4 = "||";
	public static final String DELIM5 = "^~";
	public static final String DELIM6 = "^:";
	
	//misc
	public static final long ONE_DAY = 86400000;
	/**
	 * Spans in milliseconds: 60 * 1000 = 60000, 60 * 60000 = 3600000, 24 * 3600000 = 86400000.
	 * They are long, so a product such as 30 * ONE_DAY = 2,592,000,000 is computed in long and
	 * does not pass the int limit of 2,147,483,647.
	 */
	public static final long ONE_HOUR = 3600000;
	public static final long ONE_MINUTE = 60000;
	
	//application types
	public static final int APPLICATION_TYPE_SMD = 1;
	/**
	 * Application types and install types both use 1 to 3, so a bare int does not show which set
	 * it belongs to.
	 */
	public static final int APPLICATION_TYPE_BIPLUS = 2;
	public static final int APPLICATION_TYPE_XREPORTS = 3;
	
	//install type
	public static final int INSTALL_STANDALONE = 1;
	public static final int INSTALL_SIEBEL = 2;
	public static final int INSTALL_SAP = 3;
	
	//database values
	public static final String NEW_REPORT_ID = null;
	/**
	 * Fixed ids of folder rows, kept as strings, so they are compared with equals and not ==.
	 */
	public static final String ROOT_ID = "1";
	public static final String MY_REPORTS_ID = "2";
	public static final String MY_FAVORITES_ID = "3";
	
	/**
	 * PU_REPORTS_CATEGORY_ID holds the same text as MY_FAVORITES_ID, "3", so equals cannot tell
	 * them apart and only the context says which is meant.
	 */
	public static final String PU_REPORTS_CATEGORY_ID = "3";
	public static final String PU_OWNER_ID = "4";
	
	//internal system tokens
	public static final String SIEBEL_LOGIN = "Siebel";
	/**
	 * Login source names; String.equals is case sensitive, so "ldap" does not match LDAP_LOGIN.
	 */
	public static final String DATABASE_LOGIN = "Database";
	public static final String LDAP_LOGIN = "LDAP";
	public static final String SMD_LOGIN = "SMD";
	public static final String BIPLUS_LOGIN = "BIPLUS";
	public static final String XREPS_LOGIN = "XREPS";
	public static final String DATASOURCE_LOGIN = "Datasource";
	
	//various tokens to be replaced
	public static final String POSITION_CODE_TOKEN = "POSITION";
	/**
	 * Token names are bare words with no surrounding markers in these values.
	 */
	public static final String LOGIN_TOKEN = "LOGIN";
	public static final String LANGUAGE_TOKEN = "LANGUAGE";
	public static final String X_VALUE_TOKEN = "X_VALUE";
	public static final String Y_VALUE_TOKEN = "Y_VALUE";
	public static final String CELL_VALUE_TOKEN = "CELL_VALUE";
	public static final String EXTERNAL_KEY_TOKEN = "EXTERNAL_KEY";
	public static final String MASTER_KEY_TOKEN = "MASTER_KEY";	
	public static final String GREX_KEY_TOKEN = "GREX_KEY";
	public static final String SERVER_HOME_TOKEN = "SERVER_HOME";
	public static final String REPORT_EMAIL_TOKEN = "REPORT_EMAIL";
	
	//report types
	public static final int REPORT_TYPE_UNDEFINED = 0;
	/**
	 * Numeric report types; 0 is undefined and matches the default value of an unset int field.
	 */
	public static final int REPORT_TYPE_CATEGORY = 1;
	public static final int REPORT_TYPE_TABLE = 2;
	public static final int REPORT_TYPE_DATA_OBJECT = 3;
	public static final int REPORT_TYPE_COMPOSITE = 4;
	public static final int REPORT_TYPE_PDF = 5;
	public static final int REPORT_TYPE_HTML = 6;
	public static final int REPORT_TYPE_XSL = 7;
	public static final int REPORT_TYPE_NAME_VALUE = 8;	
	public static final int REPORT_TYPE_PLAIN_TEXT = 9;
	public static final int REPORT_TYPE_HTML_TEXT = 10;
	
	/**
	 * Bar chart variants are 11 to 14, stacked and contained bars 15 to 17, pies 18 and 19.
	 */
	public static final int REPORT_TYPE_BAR = 11;
	public static final int REPORT_TYPE_BAR_3D = 12;
	public static final int REPORT_TYPE_BAR_HORIZONTAL = 13;
	public static final int REPORT_TYPE_BAR_HORIZONTAL_3D = 14;
	
	public static final int REPORT_TYPE_STACKED_BAR = 15;
	public static final int REPORT_TYPE_STACKED_BAR_3D = 16;
	public static final int REPORT_TYPE_BAR_CONTAINED = 17;
	
	public static final int REPORT_TYPE_PIE = 18;
	public static final int REPORT_TYPE_PIE_3D = 19;
	public static final int REPORT_TYPE_PLOT = 20;
	
	public static final int REPORT_TYPE_METER = 21;
	public static final int REPORT_TYPE_ALIAS = 22;
	
	public static final int REPORT_TYPE_TREE_TABLE = 23;
	public static final int REPORT_TYPE_SPIDER = 24;
	public static final int REPORT_TYPE_PIE_MULTIPLE = 25;
	public static final int REPORT_TYPE_PIE_MULTIPLE_3D = 26;
	
	/**
	 * After GANTT the numbers jump to 31.
	 */
	public static final int REPORT_TYPE_GANTT = 27;
	
	
	/**
	 * The report type numbers are not contiguous: 28 to 30, 37 and 41 to 89 have no constant, and
	 * TREATMENT is 90, so a range check such as type <= 40 does not cover every type.
	 */
	public static final int REPORT_TYPE_EXTERNAL_LINK = 31;
	public static final int REPORT_TYPE_WORD = 32;
	public static final int REPORT_TYPE_TABLE_NEW = 33;
	public static final int REPORT_TYPE_TABLE_HIERARCHICAL = 34;
	public static final int REPORT_TYPE_MAP = 35;
	public static final int REPORT_TYPE_FUNCTION = 36;
	public static final int REPORT_TYPE_FLOWCHART = 38;
	public static final int REPORT_TYPE_WRITEBACK_DATASET = 39;
	public static final int REPORT_TYPE_OLAP = 40;
	public static final int REPORT_TYPE_TREATMENT = 90;

	//report templates
	public static final int REPORT_TYPE_MAIN_CHART = 101;
	/**
	 * Template types have their own range, 101 to 105, above every other report type.
	 */
	public static final int REPORT_TYPE_MAIN_TEMPLATE = 102;
	public static final int REPORT_TYPE_MAIN_HTML_TEXT = 103;
	public static final int REPORT_TYPE_MAIN_TABLE = 104;
	public static final int REPORT_TYPE_MAIN_GRAPH = 105;
	
	
	
	/**
	 * String forms of the report types. The names match the int constants by suffix, but the texts
	 * do not follow them: REPORT_TYPE_TABLE pairs by name with "text", and REPORT_TYPE_PLAIN_TEXT
	 * with "plain-text".
	 */
	public static final String DB_REPORT_TYPE_CATEGORY = "cat";
	public static final String DB_REPORT_TYPE_ALIAS = "alias";
	public static final String DB_REPORT_TYPE_DATA_OBJECT = "data-object"; 
	/**
	 * "text" is also the value of PARA_TYPE_TEXT, so the same string is a report type code and a
	 * parameter type code.
	 */
	public static final String DB_REPORT_TYPE_TABLE = "text";
	public static final String DB_REPORT_TYPE_TABLE_NEW = "tableNew";
	public static final String DB_REPORT_TYPE_TABLE_HIERARCHICAL = "hierarchical";
	
	/**
	 * Codes differ only in suffix and case: "bar", "barH" and "barH3D" are three types, and an
	 * exact comparison is needed to tell them apart.
	 */
	public static final String DB_REPORT_TYPE_BAR = "bar";
	public static final String DB_REPORT_TYPE_BAR_3D = "bar3D";
	public static final String DB_REPORT_TYPE_BAR_HORIZONTAL = "barH";
	public static final String DB_REPORT_TYPE_BAR_HORIZONTAL_3D = "barH3D";
	
	public static final String DB_REPORT_TYPE_STACKED_BAR = "barS";
	public static final String DB_REPORT_TYPE_STACKED_BAR_3D = "barS3D";
	public static final String DB_REPORT_TYPE_BAR_CONTAINED = "barC";
	
	public static final String DB_REPORT_TYPE_PIE = "pie";
	public static final String DB_REPORT_TYPE_PIE_3D = "pie3D";
	/**
	 * Multiple pies use "pieM" and "pieM3D", so a check that a code starts with "pie" matches four
	 * types.
	 */
	public static final String DB_REPORT_TYPE_PIE_MULTIPLE = "pieM";
	public static final String DB_REPORT_TYPE_PIE_MULTIPLE_3D = "pieM3D";
	public static final String DB_REPORT_TYPE_PLOT = "plot";
	
	public static final String DB_REPORT_TYPE_METER = "meter";
	public static final String DB_REPORT_TYPE_SPIDER = "spider";
	public static final String DB_REPORT_TYPE_GANTT = "gantt";
	public static final String DB_REPORT_TYPE_NAME_VALUE = "name-value";
	public static final String DB_REPORT_TYPE_PDF = "pdf";
	public static final String DB_REPORT_TYPE_HTML = "html";
	/**
	 * "composite" is also the value of CHILD_TYPE_COMPOSITE.
	 */
	public static final String DB_REPORT_TYPE_COMPOSITE = "composite";
	public static final String DB_REPORT_TYPE_XSL = "xsl";
	public static final String DB_REPORT_TYPE_PLAIN_TEXT = "plain-text";
	public static final String DB_REPORT_TYPE_HTML_TEXT = "html-text";
	public static final String DB_REPORT_TYPE_TREE_TABLE = "tree-table";
	
	public static final String DB_REPORT_TYPE_EXTERNAL_LINK = "external-link";
	public static final String DB_REPORT_TYPE_WORD = "word";
	public static final String DB_REPORT_TYPE_MAP = "map";
	public static final String DB_REPORT_TYPE_FLOWCHART = "flowchart";
	public static final String DB_REPORT_TYPE_FUNCTION = "function";
	public static final String DB_REPORT_TYPE_WRITEBACK_DATASET = " writeback-dataset";
	public static final String DB_REPORT_TYPE_OLAP = "olap";
	
	//report cacheing types
	public static final String USER_CACHING = "U"; 
	/**
	 * Caching modes are single uppercase letters.
	 */
	public static final String GENERAL_CACHING = "G"; 
	
	//report formats
	public static final int REPORT_FORMAT_UNDEFINED = 0;
	/**
	 * Formats run from 0 to 14 with no gaps; 0 is undefined.
	 */
	public static final int REPORT_FORMAT_HTML = 1;
	public static final int REPORT_FORMAT_PDF = 2;
	public static final int REPORT_FORMAT_XML = 3;
	public static final int REPORT_FORMAT_PNG = 4;
	public static final int REPORT_FORMAT_RTF = 5;
	public static final int REPORT_FORMAT_EXCEL = 6;
	public static final int REPORT_FORMAT_TEXT = 7;
	public static final int REPORT_FORMAT_CSV = 8;
	public static final int REPORT_FORMAT_USER = 9;
	public static final int REPORT_FORMAT_PRINT = 10;
	public static final int REPORT_FORMAT_SCREEN = 11;
	public static final int REPORT_FORMAT_ZIP = 12;
	public static final int REPORT_FORMAT_WORD = 13;
	public static final int REPORT_FORMAT_TOKEN = 14;
	
	
	//report parameters
	public static final String PARA_TYPE_TEXT = "text";
	/**
	 * Parameter type codes; the multi-value kinds start with "m-", and the numeric ones add
	 * "-num", such as "m-sql-num".
	 */
	public static final String PARA_TYPE_NUM_TEXT = "num_text";
	public static final String PARA_TYPE_LIST = "list";
	public static final String PARA_TYPE_SQL = "sql";
	public static final String PARA_TYPE_DATE = "date";
	public static final String PARA_TYPE_ORDER = "order";
	public static final String PARA_TYPE_MULTI_SQL = "m-sql";
	public static final String PARA_TYPE_MULTI_LIST_NUM = "m-list-num";
	public static final String PARA_TYPE_MULTI_SQL_NUM = "m-sql-num";
	public static final String PARA_TYPE_MULTI_LIST = "m-list";
	public static final String PARA_TYPE_HIDDEN = "hidden";
	public static final String PARA_TYPE_CONDITION = "condition";
	public static final String PARA_TYPE_BOOLEAN = "boolean";
	
	/**
	 * SAP kinds use the "sap-" prefix, and the range kinds are told apart by "-r" or "-d-r".
	 */
	public static final String PARA_TYPE_SAP_DATE = "sap-date";
	public static final String PARA_TYPE_SAP_RANGE = "sap-r";
	public static final String PARA_TYPE_SAP_DATE_RANGE = "sap-d-r";
	public static final String PARA_TYPE_SQL_HIDDEN = "sql-hidden";
	
	/**
	 * Parameter names in upper case, unlike the lowercase type codes above.
	 */
	public static final String SAP_REPORT_PARA = "SAP_REPORT";
	public static final String SAP_FUNCTION_PARA = "SAP_FUNCTION";
	
	//children entity types
	public static final String CHILD_TYPE_MASTER_DETAIL = "detail";
	/**
	 * Relationship kinds between a report and its children; "composite" repeats
	 * DB_REPORT_TYPE_COMPOSITE.
	 */
	public static final String CHILD_TYPE_DRILLDOWN = "drilldown";
	public static final String CHILD_TYPE_COMPOSITE = "composite";
	public static final String CHILD_TYPE_TEMPLATE = "template";
	public static final String CHILD_TYPE_PRIVATE = "private";
	public static final String CHILD_TYPE_GREX_DRILLDOWN = "grex_drilldown";
	public static final String CHILD_TYPE_INLINE = "inline";
	
	//report checkin status
	public static final int CHECKED_IN = 0;
	/**
	 * Check-in states are 0 to 2, and the two checked-out states differ only by whose checkout it
	 * is.
	 */
	public static final int CHECKED_OUT_ME = 1;
	public static final int CHECKED_OUT_OTHER = 2;

	//report information locations
	public static final String INFO_LOCALION_NORTH = "N";
	/**
	 * Placement codes are single letters, with "H" for hidden.
	 */
	public static final String INFO_LOCALION_SOUTH = "S";
	public static final String INFO_LOCALION_EAST = "E";
	public static final String INFO_LOCALION_WEST = "W";
	public static final String INFO_LOCALION_HIDE = "H";
	
	//e-mail types
	public static final int EMAIL_TYPE_ATTACHMENT = 1;
	/**
	 * E-mail delivery modes are 1 to 4.
	 */
	public static final int EMAIL_TYPE_INLINE = 2;
	public static final int EMAIL_TYPE_ZIP = 3;
	public static final int EMAIL_TYPE_LINK = 4;

	//various audit types
	public static final String AUDIT_TYPE_LOGIN_SUCCESS = "LOGIN_SUCCESS"; 
	/**
	 * Audit codes use underscores except "CANCEL-CHECKOUT", which uses a hyphen, so exact matching
	 * must keep that form.
	 */
	public static final String AUDIT_TYPE_LOGIN_FAILED = "LOGIN_FAILED"; 
	public static final String AUDIT_TYPE_LOGOUT = "LOGOUT"; 
	public static final String AUDIT_TYPE_CHECKIN = "CHECKIN"; 
	public static final String AUDIT_TYPE_CHECKOUT = "CHECKOUT"; 
	public static final String AUDIT_TYPE_CANCEL_CHECKOUT = "CANCEL-CHECKOUT"; 
	public static final String AUDIT_TYPE_ADD_REPORT = "ADD_REPORT"; 
	public static final String AUDIT_TYPE_DELETE_REPORT = "DELETE_REPORT";
	public static final String AUDIT_TYPE_IMPORT_REPORT = "IMPORT_REPORT"; 
	public static final String AUDIT_TYPE_EXPORT_REPORT = "EXPORT_REPORT"; 
	public static final String AUDIT_TYPE_LIC_UPDATE = "LIC_UPDATE";
	
	/**
	 * User, data source and configuration audit codes. Two of them, "REPORT_DATASOURCE_UPDATE" and
	 * "REPORT_TEMPLATE_UPDATE", have values longer than their constant names.
	 */
	public static final String AUDIT_TYPE_USER_ADD = "USER_ADD"; 
	public static final String AUDIT_TYPE_USER_DELETE = "USER_DELETE"; 
	public static final String AUDIT_TYPE_USER_UPDATE = "USER_UPDATE"; 
	public static final String AUDIT_TYPE_USER_PASSWORD_CHANGE = "USER_PASSWORD_CHANGE"; 
	public static final String AUDIT_TYPE_REPORT_DATASOURCE = "REPORT_DATASOURCE_UPDATE";
	public static final String AUDIT_TYPE_REPORT_TEMPLATE = "REPORT_TEMPLATE_UPDATE";
	public static final String AUDIT_TYPE_DATASOURCE_UPDATE = "DATASOURCE_UPDATE";
	public static final String AUDIT_TYPE_USER_GROUP_UPDATE = "USER_GROUP_UPDATE"; 
	public static final String AUDIT_TYPE_USER_LOGIN_REJECTED = "USER_LOGIN_REJECTED";
	public static final String AUDIT_TYPE_REPORT_EMAILED = "REPORT_EMAILED";
	public static final String AUDIT_TYPE_EXECUTE_COMMAND = "EXECUTE_COMMAND";
	public static final String AUDIT_TYPE_DELETE_REPORT_TREATMENTS = "DELETE_REPORT_TREATMENTS";
	public static final String AUDIT_TYPE_PROFILE_UPDATE = "PROFILE_UPDATE";
	public static final String AUDIT_TYPE_ETL_TARGET_UPDATE = "ETL_TARGET_UPDATE";
	public static final String AUDIT_TYPE_SAVE_CONFIGURATION = "SAVE_CONFIGURATION";
	
	/* ****** CLIENT TYPE ****** */
	public static final String CLIENT_TYPE = "CLIENT_TYPE";
	/**
	 * Client kinds, with CLIENT_TYPE as the key name they are stored under.
	 */
	public static final String CLIENT_TYPE_REPORTER = "REPORTER";
	public static final String CLIENT_TYPE_ADMIN = "ADMIN";
	public static final String CLIENT_TYPE_OPEN_REPORT = "OPEN_REPORT";
	public static final String CLIENT_TYPE_STATIC_REPORT = "STATIC_REPORT";
	public static final String CLIENT_TYPE_XREPORTS = "XREPORTS";
	
	/* ****** URL PARAMETERS ****** */
	public static final String LOGIN_PARA = "login";
	/**
	 * Request parameter names. The servlet API's getParameter is case sensitive, and these mix
	 * cases: mostly lowercase, with "INTERNAL_DB" in capitals and "authType" in camel case.
	 */
	public static final String PASSWORD_PARA = "password";
	public static final String POSITION_PARA = "position";
	public static final String REPORT_PARA = "report";
	public static final String UID_PARA = "uid";
	public static final String LANGUAGE_PARA = "language";
	public static final String EXTERNAL_KEY_PARA = "key";
	public static final String SMD_CODE_PARA = "smd_code";
	public static final String AUTH_CODE_PARA = "auth_code";
	public static final String ENV_PARA = "env";
	public static final String REPORT_DATA_PARA = "report-data";
	public static final String LOAD_TYPE_PARA = "load-type";
	public static final String INTERNAL_DB_PARA = "INTERNAL_DB";
	public static final String VIEW_PARA = "view";
	public static final String AUTH_TYPE_PARA = "authType";
	/**
	 * AUTH_TYPE_INTEGRATED is a value for the authType parameter, not a parameter name.
	 */
	public static final String AUTH_TYPE_INTEGRATED = "integrated";

	/* ****** PREDEFINED (MENU) FUNCTIONS WITHIN AN ON-SCREEN PIVOT TABLE ****** */
	public static final String FUNCTION_SUM = "Sum";
	/**
	 * Pivot menu functions; the values mix full words, "Sum" and "Minimum", with short forms,
	 * "CountExNVL" and "AvgExZero".
	 */
	public static final String FUNCTION_COUNT = "Count";
	public static final String FUNCTION_COUNT_EXCL_NULL = "CountExNVL";
	public static final String FUNCTION_COUNT_EXCL_ZERO = "CountExZro";
	public static final String FUNCTION_COUNT_UNIQUE ="CountUni";
	public static final String FUNCTION_AVG = "Average";
	public static final String FUNCTION_AVG_EXCL_NULL = "AvgExNVL";
	public static final String FUNCTION_AVG_EXCL_ZERO = "AvgExZero";
	public static final String FUNCTION_MIN = "Minimum";
	public static final String FUNCTION_MAX = "Maximum";
	public static final String FUNCTION_CALCULATION = "Calc";
	
	/* ****** GROUP REPORT/DATASOURCE TYPE ****** */
	public static final String GROUP_REPORT_TYPE = "REPORT";
	/**
	 * Kind labels for a group, either reports or data sources.
	 */
	public static final String GROUP_DS_TYPE = "DATASOURCE";
		
	/* ****** VARIOUS CONSTANTS ****** */
	public static final int INTERNAL_DB_HSQLDB = 1;
	/**
	 * Internal database kinds are 1 to 3; the access types that follow start at 0 for public.
	 */
	public static final int INTERNAL_DB_REPOSITORY = 2; 
	public static final int INTERNAL_DB_ORACLE = 3;
	public static final int ACCESS_TYPE_PUBLIC = 0;
	public static final int ACCESS_TYPE_USER = 1;
	public static final int ACCESS_TYPE_ADMIN_PU = 2;
	
	public static final int DRILLDOWN_TYPE_NORMAL = 1;
	/**
	 * Drilldown display modes are 1 to 3.
	 */
	public static final int DRILLDOWN_TYPE_POPUP = 2;
	public static final int DRILLDOWN_TYPE_FULLSCREEN = 3;
	
	public static final int FAVORITE_TYPE_REPORT = 1;
	/**
	 * Layout directions: 1 is vertical, 2 is horizontal.
	 */
	public static final int VERTICAL_LAYOUT = 1;
	public static final int HORIZONTAL_LAYOUT = 2;	
	/**
	 * SMD_CMD is the key name, and the command values after it are upper-case words.
	 */
	public static final String SMD_CMD = "SMD_CMD";
	public static final String REFRESH_CACHE = "REFRESH_CACHE";
	public static final String CLEAR_CACHE = "CLEAR_CACHE";
	public static final String RUN_ETL = "RUN_ETL";
	public static final String EXECUTE_FUNCTION = "EXECUTE_FUNCTION";
	public static final String TASK = "TASK";
	public static final String DB_TABLE = "TABLE";
	public static final String DB_VIEW = "VIEW";
	
	
	/* ------ DO NOT CHANGE ------ */
	public static final String EMAIL_RECIPIENT_EMAIL = "email://";
	public static final String EMAIL_RECIPIENT_EMAIL_CC = "email-cc://";
	public static final String EMAIL_RECIPIENT_EMAIL_BCC = "email-bcc://";
	public static final String EMAIL_RECIPIENT_FILE = "file://";
	public static final String EMAIL_RECIPIENT_FTP = "ftp://";
	public static final String EMAIL_RECIPIENT_SMS = "sms://";
	public static final String EMAIL_RECIPIENT_SMD = "smd://";
	
	/**
	 * Schedule frequencies are single distinct letters; "M" is monthly and minute uses "I".
	 */
	public static final String SCHEDULE_FREQUENCY_ONETIME = "O";
	public static final String SCHEDULE_FREQUENCY_MINUTE = "I";
	public static final String SCHEDULE_FREQUENCY_HOURLY = "H";
	public static final String SCHEDULE_FREQUENCY_DAILY = "D";
	public static final String SCHEDULE_FREQUENCY_WEEKLY = "W";
	public static final String SCHEDULE_FREQUENCY_MONTHLY = "M"; 
	
	public static final int LICENSE_CODE_OK = 0;
	/**
	 * License results run from 0 (OK) to 10 with no gaps.
	 */
	public static final int LICENSE_CODE_ABOUT_EXPIRE = 1;
	public static final int LICENSE_CODE_EXPIRED = 2;
	public static final int LICENSE_CODE_EXPIRED_GRACE_PERIOD = 3;
	public static final int LICENSE_CODE_CONCURRENT_USER_EXCEEDS = 4;
	public static final int LICENSE_CODE_NAMED_USER_EXCEEDS = 5;
	public static final int LICENSE_CODE_INVALID_SQL = 6;
	public static final int LICENSE_CODE_UNAUTHORISED_REPORT_ACCESS = 7;
	public static final int LICENSE_CODE_ERROR = 8;
	public static final int LICENSE_CODE_KEY_NOT_FOUND = 9;
	public static final int LICENSE_CODE_TRIAL_EXPIRED = 10;

	/**
	 * Hook names are upper case with hyphens and are marked PRE or POST.
	 */
	public static final String PRE_SHOW_REPORT_FUNCTION = "PRE-SHOW-REPORT-FUNCTION";
	public static final String POST_SHOW_REPORT_FUNCTION = "POST-SHOW-REPORT-FUNCTION";
	public static final String POST_PIVOT_FUNCTION = "POST-PIVOT-FUNCTION";
	public static final String PRE_PIVOT_FUNCTION = "PRE-PIVOT-FUNCTION";
	public static final String PRE_PIVOT_CHART_FUNCTION = "PRE-PIVOT-CHART-FUNCTION";	
	public static final String POST_PIVOT_CHART_FUNCTION = "POST-PIVOT-CHART-FUNCTION";	
	
	public static final String ALL_LANGUAGE = "ALL";
	/**
	 * ALL_LANGUAGE and ALL_COLUMNS are both "ALL", so a value alone does not say which was meant.
	 */
	public static final String ALL_COLUMNS = "ALL";
	
	/**
	 * Prefixes that end in ':' mark the rest of a value; removing one with
	 * substring(prefix.length()) turns "#SQL:select 1" into "select 1", since "#SQL:" is 5
	 * characters long.
	 */
	public static final String PARA_DEFAULT_INDEX_START = "#INDEX:";
	public static final String PARA_DEFAULT_SQL_START = "#SQL:";
	public static final String TEMPLATE_TABLE_TOKEN_START = "SMD_TABLE:";
	public static final String DEFAULT_USER = "DEFAULT_USER";
	public static final String SMD_USER = "SMD_USER";
	public static final String MAXIMUM_ROWS_PARA = "SMD_MAXIMUM_ROWS";
	/**
	 * The hint prefix has two colons, so only text starting with the full "SMD_HINT:OVERRIDE:"
	 * matches.
	 */
	public static final String SMD_HINT_OVERRIDE = "SMD_HINT:OVERRIDE:";
	public static final String SCHEDULE_LAST_RUN = "SCHEDULE_LAST_RUN";
	public static final String SCHEDULE_THIS_RUN = "SCHEDULE_THIS_RUN";
	public static final String SHOW_ALL_RECORDS = "show-all-records";
		
	/**
	 * "EXPR:" is 5 characters, so the expression text starts at index 5.
	 */
	public static final String EXPR_START = "EXPR:";
	  
	public static final String MOUSEOVER_COLUMN_NAME = "MOUSEOVER";
	/**
	 * Flag and column key names in upper case.
	 */
	public static final String SHOW_ERROR = "SHOW_ERROR";
	public static final String ALL_MD_CHILDS = "ALL_MD_CHILDS";
	
	public static final String DISTRIBUTION = "DISTRIBUTION";
	/**
	 * Chart key names use hyphens, and Y_AXIS2 is "Y-AXIS2".
	 */
	public static final String EMPTY_REPORT_DATA = "EMPTY-REPORT-DATA";
	public static final String X_AXIS = "X-AXIS";
	public static final String Y_AXIS = "Y-AXIS";
	public static final String Y_AXIS2 = "Y-AXIS2";
	
	/**
	 * Upper-case key names with underscores.
	 */
	public static final String CHART_VERTICAL_LABEL = "CHART_VERTICAL_LABEL";
	public static final String INTEGRATED_LOGIN_SESSION_UNUSED = "INTEGRATED_LOGIN_SESSION_UNUSED";
	/**
	 * The value holds a space, "ALL USERS", unlike the other key names here.
	 */
	public static final String ALL_USER = "ALL USERS";

	
	/**
	 * A marker enclosed in double braces.
	 */
	public static final String HIDE = "{{HIDE}}";

	
 }
