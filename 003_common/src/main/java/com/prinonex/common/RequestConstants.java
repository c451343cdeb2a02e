/*
 * Holds the shared vocabulary of the request protocol as compile-time constants: integer
 * request-type codes first, then string keys, then a few small int and string code sets. Nothing
 * here runs; every member is a field of one interface, so the file is pure data that other classes
 * read by name. The int codes fall into numbered blocks, while the string keys carry exact,
 * case-sensitive literals. Because each is a constant expression it can serve as a switch case
 * label, and its value is copied into every class that uses it when that class is compiled, so a
 * changed value reaches only the classes that are recompiled.
 */
package com.prinonex.common;

/**
 * Interface fields are implicitly public, static and final, so the explicit modifiers below repeat
 * what the language already applies. A class can implement this interface to use the names
 * unqualified, or any class can write RequestConstants.NAME.
 */
public interface RequestConstants {
	/**
	 * Request codes start here. Checked one by one, no two int constants from here to TEST_REQUEST
	 * share a value, so a new code must take an unused number. The blocks leave gaps such as 6 to
	 * 9, 204, 213, 236 and 251 to 253.
	 */
	public static final int	REPORT_DATABASES_REQUEST	= 1;
	public static final int	LANGUAGE_REQUEST			= 2;
	public static final int	GET_REPORT_TEMPLATE_REQUEST	= 3;
	public static final int	GET_CLIENT_ID_REQUEST		= 4;
	public static final int	GET_RESOURCE_BUNDLE_REQUEST	= 5;
	/**
	 * The low block jumps from 5 to 10 here and then runs without gaps up to 16.
	 */
	public static final int	SQL_RESULT_REQUEST			= 10;
	public static final int	GET_SMD_DEFAULTS_REQUEST	= 11;
	public static final int	GET_DEFAULT_PREF_REQUEST	= 12;
	public static final int	SET_DEFAULT_PREF_REQUEST	= 13;
	public static final int	LOG_CLIENT_LOG_REQUEST		= 14;
	public static final int	GET_RESOURCE_REQUEST		= 15;
	public static final int	CHECK_AND_GET_SSO_USER		= 16;
	/**
	 * 90 and 99 sit apart from both the low block and the run that starts at 100.
	 */
	public static final int	PING_REQUEST				= 90;
	public static final int	LOGOUT_REQUEST				= 99;
	/**
	 * From 100 the codes run consecutively through 139 with no skipped value, so the first free
	 * number after this run is 140.
	 */
	public static final int	LOADER_PREFS_REQUEST		= 100;
	public static final int	LOGIN_REQUEST				= 101;
	public static final int	ALL_REPORTS_REQUEST			= 102;
	public static final int	REPORT_REQUEST				= 103;
	public static final int	REPORT_DETAILS_REQUEST		= 104;
	public static final int	CANCEL_QUERY_REQUEST		= 105;
	public static final int	LICENSE_VALID_REQUEST		= 106;
	public static final int	SCHEDULE_REPORT_REQUEST		= 107;
	public static final int	GET_SCHEDULED_REPORTS_REQUEST=108;
	public static final int GET_REPORT_DATA_REQUEST		= 109;
	public static final int	DELETE_SCHED_REPORT_REQUEST	= 110;
	public static final int BROADCAST_MESSAGE_REQUEST	= 111;
	public static final int OPENREPORT_REPORTS_REQUEST	= 112;
	public static final int OPENREPORT_SECURITY_REQUEST	= 113;
	public static final int GET_RUNNING_QUERY_REQUEST	= 114;
	public static final int FILTER_REPORT_REQUEST		= 115;
	public static final int GET_CURRENT_USER_REQUEST	= 116;
	public static final int EMAIL_REPORT_REQUEST		= 117;
	public static final int UNIQUE_IDENTIFIER_REPORTS_REQUEST = 118;
	public static final int GET_TRUC_REPORT_RECORDS		= 119;
	public static final int FAVORITE_REQUEST			= 120;
	public static final int TREATMENT_REQUEST			= 121;
	public static final int SELECTED_TREATMENTS_REQUEST	= 122;
	public static final int DELETE_TREATMENT_REQUEST	= 123;
	public static final int GET_TREATMENTS_REQUEST		= 124;
	public static final int UPDATE_TREATMENTS_REQUEST	= 125;
	public static final int RUN_SCHEDULE_REPORT			= 126;
	public static final int GET_SCHEDULED_REPORT_ITEM_REQUEST= 127;
	public static final int PERFORM_PIVOT_OPERATION		= 128;
	public static final int GET_USER_PREFERENCES		= 129;
	public static final int UPDATE_USER_PREFERENCES		= 130;
	public static final int GET_MAP_LOCATIONS			= 131;
	public static final int ADD_NOTES					= 132;
	public static final int GET_NOTES					= 133;
	public static final int GET_NOTE_ATTACHMENT			= 134;
	public static final int UPDATE_NOTE					= 135;
	public static final int DELETE_NOTE					= 136;
	public static final int DELETE_ATTACHMENT			= 137;
	public static final int IS_NOTES_ATTACHED			= 138;
	public static final int WRITEBACK_DATASET_REQUEST	= 139;
	
	/**
	 * The 200s block ends at 299 with no free number at its top end. A further code here would
	 * need one of the gaps inside the block, such as 204 or 213, or a value outside 200 to 299.
	 */
	public static final int ADMIN_REPORT_REQUEST		= 200;
	public static final int ADMIN_LOGIN_REQUEST			= 201;
	public static final int UPDATE_LICENSE_KEY_REQUEST	= 202;
	public static final int UPDATE_REPORT_REQUEST		= 203;
	public static final int REPORT_VERSIONS_REQUEST		= 205;
	public static final int IS_OK_DELETE_REQUEST		= 206;
	public static final int REPORT_DELETE_REQUEST		= 207;
	public static final int TIMEOUTS_REQUEST			= 208;
	public static final int EXECUTIVES_REQUEST			= 209;
	public static final int DATABASE_LOG_REQUEST		= 210;
	public static final int SET_DEBUG_STATUS_REQUEST	= 211;
	public static final int GET_DEBUG_STATUS_REQUEST	= 212;
	public static final int UPDATE_TIMEOUT_REQUEST		= 214;
	public static final int UPDATE_EXECUTIVE_REQUEST	= 215;
	public static final int UPDATE_SCHEDULED_REPORTS_REQUEST = 216;
	public static final int SET_SCHEDULE_REPORT_STATUS_REQUEST = 217;
	public static final int UPDATE_PRODUCTION_VERSION_REQUEST = 218;
	public static final int GET_TIMEZONES_REQUEST				=219;
	public static final int GET_HOLIDAYS_REQUEST				=220;
	public static final int UPDATE_HOLIDAYS_REQUEST				=221;
	public static final int UPDATE_TIMEZONES_REQUEST			=222;
	public static final int GET_BROADCAST_MESSAGES_REQUEST		=223;
	public static final int UPDATE_BROADCAST_MESSAGES_REQUEST	=224;
	public static final int DATABASE_TABLES_REQUEST				=225;
	public static final int DATABASE_TABLE_COLUMNS_REQUEST		=226;
	public static final int DATABASE_SCHEMAS_REQUEST			=227;
	public static final int GET_USERS_REQUEST					=228;
	public static final int REPORT_USER_REQUEST					=229;
	public static final int GET_GROUPS_REQUEST					=230;
	public static final int GROUP_REQUEST						=231;
	public static final int GET_REPORT_TEMPLATES_REQUEST		=232;
	public static final int UPDATE_REPORT_TEMPLATE_REQUEST		=233;
	public static final int UPDATE_REPORT_TEMPLATES_REQUEST		=234;
	public static final int DATABASE_INFO_REQUEST				=235;
	public static final int GET_CHILD_REPORTS_REQUEST			=237;
	public static final int GET_TIMEZONES_MAP_REQUEST			=238;
	public static final int GET_OPENREPORT_RECORDS_REQUEST		=239;
	public static final int UPDATE_OPENREPORT_RECORDS_REQUEST	=240;
	public static final int CLEAR_CACHE_REQUEST					=241;
	public static final int GET_DATASOURCES_REQUEST				=242;
	public static final int DATASOURCE_REQUEST					=243;
	public static final int CHECK_DATASOURCE_REQUEST			=244;
	public static final int GET_REPORT_THEMES_REQUEST			=245;
	public static final int REPORT_THEME_REQUEST				=246;
	public static final int GET_REPORT_THEME_REQUEST			=247;
	public static final int GET_DATASOURCE_REQUEST				=248;
	public static final int CHECK_ENTITY_DELETE_REQUEST			=249;
	public static final int GET_DATA_OBJECT_CHILDS_REQUEST		=250;
	/**
	 * Values 251 to 253 are unused; the sequence jumps from 250 to 254.
	 */
	public static final int VCS_OPERATION_REQUEST				=254;
	public static final int GET_REPORT_GROUPS_REQUEST			=255;
	public static final int GET_CHECKOUT_REPORTS_REQUEST		=256;
	public static final int GET_SAP_FUNCTION_PARAS_REQUEST		=257;
	public static final int AUDIT_LOG_REQUEST					=258;
	public static final int CLEAR_AUDIT_LOG_REQUEST				=259;
	public static final int CLEAR_RUN_REPORT_LOG_REQUEST		=260;
	public static final int MOVE_REPORT_REQUEST					=261;
	public static final int GET_LICENSE_KEY_DETAILS_REQUEST		=262;
	public static final int GET_EXPLAIN_PLAN_REQUEST			=263;
	public static final int CLEAR_REPORT_CACHE_REQUEST			=264;
	public static final int UPDATE_GLOBAL_FF_REQUEST			=265;
	public static final int GET_GLOBAL_FF_REQUEST				=266;
	public static final int GET_ACTIVE_USERS_REQUEST			=267;
	public static final int REPORT_SEARCH_REQUEST				=268;
	public static final int GET_SERVER_LOG						=269;
	public static final int EXECUTE_COMMAND						=270;
	public static final int GET_REPORT_FUNCTIONS				=271;
	public static final int IMPORT_SIEBEL_USER_ROLES			=272;
	public static final int CLEAR_REPOSITORY_CACHE				=273;
	public static final int REPOSITORY_CACHE_OPERATION			=274;
	public static final int LOCK_REPOSITORY						=275;
	public static final int EXPORT_OBJECT_DEFINITION			=276;
	public static final int BACKUP_REPOSITORY					=277;
	public static final int NEXT_GLOBAL_FF_REQUEST				=278;
	public static final int KILL_SESSION_REQUEST				=279;
	public static final int CHANGE_LOGGING_LEVEL_REQUEST		=280;
	public static final int REPORT_TREATMENTS_DELETE_REQUEST	=281;
	public static final int CHECK_PORT							=282;
	public static final int GET_ACTIVE_DATASOURCES_REQUEST		=283;
	public static final int KILL_DATASOURCE_REQUEST				=284;
	public static final int GET_SERVER_LOGGING_LEVEL_REQUEST 	=285;
	public static final int GET_BROADCASTING_ENABLED_REQUEST 	=286;
	public static final int UPDATE_GLOBAL_EXPRESSIONS_REQUEST 	=287;
	public static final int GET_GLOBAL_EXPRESSIONS_REQUEST 		=288;
	public static final int GET_ALL_GLOBAL_EXPR_NAME_REQUEST 	=289;
	public static final int GET_PROFILES_REQUEST 				=290;
	public static final int PROFILE_REQUEST						=291;
	public static final int GET_PROFILE_REQUEST 				=292;
	public static final int CHECK_PROFILE_USED_REQUEST			=293;
	public static final int GQD_EXPRESSION_DATA					=294;
	public static final int GET_ALL_ICONS						=295;
	public static final int GET_TIMEZONE						=296;
	public static final int RELOAD_CONFIG						=297;
	public static final int SAVE_PRE_REPORT_TREATMENT			=298;
	public static final int VALIDATE_USER_DELETE_REQUEST		=299;
	
	/**
	 * In the 500s block, declaration order does not follow numeric order. Only the assigned
	 * numbers matter, never a constant's position in the file.
	 */
	public static final int LOAD_APPLET_REQUEST					=500;
	public static final int ETL_TARGET_REQUEST					=501;
	public static final int GET_ETL_TARGETS_REQUEST				=502;
	public static final int GET_ETL_TARGET_REQUEST				=503;
	public static final int GET_ACTIVE_ETL_PROCESSES_REQUEST	=504;
	public static final int KILL_ETL_PROCESS_REQUEST			=505;
	public static final int UPDATE_ETL_TARGETS_REQUEST			=506;
	public static final int IMPORT_REPORT_REQUEST				=507;
	public static final int GET_REPORT_TREATMENTS				=508;
	/**
	 * 512 is declared here, between 508 and 509, yet it is still distinct from every other code.
	 */
	public static final int GET_PUBLIC_REPORT_TREATMENTS		=512;
	public static final int GET_FILE_SYSTEM_INFO 				=509;
	public static final int GET_CONFIGURATION					=510;
	public static final int SAVE_CONFIGURATION					=511;
	public static final int GET_STATS_REQUEST					=513;
	/**
	 * 550 stands well above the rest of this block, which otherwise runs from 500 to 513 and then
	 * 521 to 523.
	 */
	public static final int RESET_MACHINE_ID					=550;
	public static final int OLAP_METADATA						=521;
	public static final int GET_DATASOURCE_CATALOGS				=522;
	public static final int CLEAR_ETL_LOG_REQUEST				=523;
	
	/**
	 * The single codes 301 and 601, and the 400s run from 401 to 410, are declared after the 500s.
	 * None of them collides with an earlier value.
	 */
	public static final int XREPS_AUTH_REQUEST					=301;
	
	public static final int GET_MAP_TILE_REQUEST				=601;
	
	public static final int START_SCHEDULER_REQUEST				=401;
	public static final int STOP_SCHEDULER_REQUEST				=402;
	public static final int GET_SCHEDULER_STATUS_REQUEST		=403;
	public static final int AUTH_REPORT_REQUEST					=404;
	public static final int SEND_SMS_REQUEST					=405;
	public static final int GET_CHAT_MESSAGE 					=406;
	public static final int SEND_CHAT_MESSAGE 					=407;
	public static final int GET_REPORT_ROWCOUNT_REQUEST			=408;
	public static final int GET_TABLE_METADATA					=409;
	public static final int GET_TABLE_COLUMNINDEX				=410;
	/**
	 * The 800s run covers 801 through 809 without gaps.
	 */
	public static final int GET_ADVERTS_REQUEST					=801;
	public static final int LOG_AD_CLICKED						=802;	
	public static final int ACTIVATE_ENVIRONMENT				=803;
	public static final int CHECK_ACTIVATION_STATUS				=804;
	public static final int REGISTER_FREDI_USER					=805;
	public static final int IS_FREDI_PATCH_AVAILABLE			=806;
	public static final int FREDI_GENERATE_PASSWORD				=807;
	public static final int FREDI_SYNC_SERVER					=808;
	public static final int INVALIDATE_LICENSE_KEY				=809;
	
	/**
	 * 999 is the highest request code in the file.
	 */
	public static final int TEST_REQUEST						=999;

	
	/**
	 * String keys begin here. If keys are compared with String.equals or used as HashMap keys,
	 * they match only exactly, case included. So GROUP ("Group") and GROUPS ("groups") are
	 * different keys, as are BOOLEAN_FLAG ("flag") and FLAG ("flagValue").
	 */
	public static final String REQUEST_TYPE					= "RequestType";
	public static final String SOURCE						= "Source";
	public static final String DEFINITION_ONLY				= "definition";
	/**
	 * The stored text here is not the constant's name turned into a string. Code that built this
	 * key by hand from the name would not match it, so refer to the constant itself.
	 */
	public static final String CLIENT_ID					= "ClietIdRequestType";
	public static final String ID							= "ID";
	public static final String DATA							= "Data";
	public static final String REPORT_ID					= "ReportId";
	public static final String PARENT_ID					= "ParentId";
	public static final String OLD_PARENT_ID				= "OldParentId";
	public static final String UNIQUE_IDENTIFIER			= "UniqueIdentifier";
	public static final String VERSION_NUM					= "VersionNum";
	public static final String X_AXIS_VALUE					= "X_Axis_Value";
	public static final String Y_AXIS_VALUE					= "Y_Axis_Value";
	public static final String CELL_VALUE					= "Cell_Value";
	
	/**
	 * These four use the modifier order final static, which Java treats the same as static final.
	 * As with every key here, the literal, not the Java name, is the value; PASSWORD, for
	 * instance, holds a short text unlike its name.
	 */
	public final static String	USER						= "User";
	public final static String	PASSWORD					= "pswd";
	public final static String	REPORT_DATABASE				= "ReportDatabase";
	public final static String	LANGUAGE					= "language";
	public static final String LOGIN_REQUIRED				= "LoginRequired";
	public static final String POSITION_CODE				= "PositionCode";
	public static final String REFRESH						= "Refresh";
	public static final String CACHE						= "Cache";
	public static final String LONG_QUERY_WARNING			= "LongQueryWarning";
	
	/**
	 * MASTER_KEY and MASTER_KEY_DETAILS share a prefix but, as exact strings, never equal each
	 * other. MASTER_KEYS further down is a third literal, in lower camel case.
	 */
	public static final String MASTER_KEY					= "MASTER_KEY";
	public static final String MASTER_KEY_DETAILS			= "MASTER_KEY_DETAILS";
	
	public static final String IS_MANAGER					= "IsManager";
	public static final String IS_EXECUTIVE					= "IsExecutive";
	public static final String LICENSE_KEY					= "LicesneKey";

	/**
	 * CLEAR_LOG_DAYS here and CLEAR_CACHE_DAYS later are different literals, so a value stored
	 * under one is not found under the other.
	 */
	public static final String REPORT_DETAILS				= "ReportDetails";
	public static final String UPDATE_TYPE					= "UpdateType";
	public static final String DEBUG_STATUS					= "DebugStatus";
	public static final String CLEAR_LOG_DAYS				= "ClearLogDays";
	public static final String UPDATED						= "Updated";
	public static final String INSERTED						= "Inserted";
	public static final String DELETED						= "Deleted";
	public static final String PARAMETER_MAP				= "Parameter_Map";
	public static final String SQL_STATEMENT				= "SqlStatement";
	public static final String SCHEDULE_REPORT_ITEM			= "ScheduleReportItem";
	public static final String SCHEDULEDID					= "ScheduledId";
	public static final String CONFIRMATION_FLAG			= "ConfirmationFlag";
	public static final String DELETE_CASCADE				= "DeleteCascade";
	public static final String ALL							= "All";
	public static final String SCHEDULE_REPORT_STATUS		= "ScheduleReportStatus";
	/**
	 * ROWID, RUN_SQL, MASTER_KEYS and HIDDEN_COLUMNS use lower-case or lower camel case literals,
	 * while most keys above start with a capital. The casing must be reproduced exactly wherever a
	 * literal is compared.
	 */
	public static final String ROWID						= "rowid";
	public static final String RUN_SQL						= "runSql";
	public static final String MASTER_KEYS					= "masterKeys";
	public static final String HIDDEN_COLUMNS				= "hiddenColumns";
	public static final String TABLE_NAME					= "Table_Name";
	public static final String SCHEMA_NAME					= "Schema_Name";
	public static final String DATABASE_TYPE				= "DatabaseType";
	public static final String REPORT_THEME					= "ReportTheme";
	public static final String REPORT_THEME_ID				= "ReportThemeId";
	
	public static final String DEFAULT_PREF_KEY				= "PrefKey";
	public static final String DEFAULT_PREF_VALUE			= "PrefValue";
	public static final String DATA_OBJECT_CHILDS			= "DataObjectChilds";
	public static final String REPORT_DATA					= "ReportData";
	public static final String FILTER_STRING				= "FilterString";
	public static final String COMPRESSED_DATA				= "CompressData";
	public static final String LOG_INFO						= "logInfo";
	public static final String SHOW_DATA_ERROR				= "ShowDataError";
	/**
	 * TIMEZONE is a string key. GET_TIMEZONE above is an unrelated int request code, so the
	 * similar names share neither a type nor a value.
	 */
	public static final String TIMEZONE						= "TIMEZONE";
	public static final String USER_PREFERENCES				= "UserPreferences";
	public static final String PROVIDER						= "Provider";
	public static final String LOGIN_ID						= "LoginId";
	
	/**
	 * Each control-type key below has its own literal. The READ, DELETE, INSERT, UPDATE,
	 * BULK_UPDATE and CHANGE_PASSWORD variants therefore never match the plain CONTROL_TYPE key or
	 * one another.
	 */
	public static final String REPORT_USER					= "ReportUser";
	public static final String GROUP_NAME					= "GroupName";
	public static final String GROUP_TYPE					= "GroupType";
	public static final String GROUP						= "Group";
	public static final String CONTROL_TYPE					= "ControlType";
	public static final String READ_CONTROL_TYPE			= "ReadControlType";
	public static final String DELETE_CONTROL_TYPE			= "DeleteControlType";
	public static final String INSERT_CONTROL_TYPE			= "InsertControlType";
	public static final String UPDATE_CONTROL_TYPE			= "UpdateControlType";
	public static final String BULK_UPDATE_CONTROL_TYPE		= "BulkUpdateControlType";
	public static final String NAMES_ONLY					= "NamesOnly";
	public static final String CHANGE_PASSWORD_CONTROL_TYPE	= "ChangePassowrdControlType";
	public static final String REPORT_TEMPLATE_ID			= "ReportTemplateId";
	public static final String REPORT_TEMPLATE				= "ReportTemplate";
	public static final String REPORT_TEMPLATE_DATA_INCLUDED= "ReportTemplateDataIncluded";
	public static final String REPORT_TEMPLATE_TYPE			= "ReportTemplateType";
	public static final String LEVELS_MAP					= "LevelsMap";
	public static final String CLEAR_CACHE_DAYS				= "ClearCacheDays";
	public static final String DATASOURCE_ID				= "DataSourceId";
	public static final String DRIVER						= "Driver";
	public static final String CONNECT_STRING				= "ConnectString";
	public static final String SMD_CODE						= "smd_code";
	public static final String ENV							= "env";
	public static final String LOGIN						= "login";
	public static final String EMAIL						= "email";
	
	/**
	 * ENTITY_TYPE is a key, and the five two-letter strings after it are distinct codes.
	 * ENTITY_TYPE_GROUP's code does not echo its name, so compare against the constant rather than
	 * a letter pair inferred from the name.
	 */
	public static final String ENTITY_TYPE					= "EntityType";
	public static final String ENTITY_TYPE_TEMPLATE			= "TM";
	public static final String ENTITY_TYPE_THEME			= "TH";
	public static final String ENTITY_TYPE_DATASOURCE		= "DS";
	public static final String ENTITY_TYPE_TIMEZONE			= "TZ";
	public static final String ENTITY_TYPE_GROUP			= "PR";
	
	
	/**
	 * Operation codes 1 to 3 reuse values already taken by REPORT_DATABASES_REQUEST,
	 * LANGUAGE_REQUEST and GET_REPORT_TEMPLATE_REQUEST. An int alone does not tell which set it
	 * belongs to; the set must be known from context.
	 */
	public static final int CHECKOUT_OPERATION				= 1;
	public static final int CHECKIN_OPERATION				= 2;
	public static final int CANCEL_CHECKOUT_OPERATION		= 3;
	
	/**
	 * FUNCTIONS, GROUPS and SMD_USER are lower-case literals. SMD_USER and SMD_CODE share a prefix
	 * but are separate keys.
	 */
	public static final String FUNCTIONS					= "functions";
	public static final String GROUPS						= "groups";
	public static final String SMD_USER						= "smd_user";
	public static final String EMAIL_FIELDS					= "EmailFields";
	public static final String SMS_FIELDS					= "SMSFields";
	
	/**
	 * AUDIT_ID and AUDIT_TYPE, OBJECT_ID and OBJECT_TYPE, and SEARCH_TYPE and SEARCH_STRING pair
	 * up by name only. Each is an independent string with its own literal.
	 */
	public static final String AUDIT_ID						= "AuditId";
	public static final String AUDIT_TYPE					= "AuditType";
	public static final String OBJECT_ID					= "ObjectId";
	public static final String DESC							= "Desc";
	public static final String COMMENT						= "Comment";
	public static final String SEARCH_TYPE					= "SearchType";
	public static final String SEARCH_STRING				= "SearchString";
	public static final String BOOLEAN_FLAG					= "flag";
	public static final String FLAG							= "flagValue";
	public static final String TEXT							= "text";
	
	/**
	 * START and END are lower-case literals. DATASOURCE ("datasource") differs from DATASOURCE_ID
	 * ("DataSourceId") and DATASOURCE_TYPE ("DataSourceType") in both case and text, so none of
	 * the three can stand in for another.
	 */
	public static final String SERVER_STORE_ID				= "serverStoreId";
	public static final String START						= "start";
	public static final String END							= "end";
	public static final String DATASOURCE					= "datasource";
	public static final String DRIVER_ID					= "driverId";
	public static final String FAVORITE_TYPE				= "FavoriteType";
	public static final String HOST							= "host";
	public static final String PORT							= "port";
	public static final String PRE_PIVOT_GREX				= "PrePivotGrex";
	public static final String PARA_INCLUDED				= "ParaIncluded";
	public static final String OPERATION					= "Operation";
	public static final String REPORT_TREATMENT				= "Treatment";
	public static final String TREATMENT_ID					= "TreatmentId";
	public static final String TREATMENT_TYPE				= "TreatmentType";
	public static final String OBJECT_TYPE					= "ObjectType";
	public static final String OBJECT_LIST					= "ObjectList";
	public static final String EXTRA_DATA					= "ExtraData";
	public static final String USERNAME						= "UserName";
	public static final String DOMAINNAME					= "DomainName";
	public static final String TILE							= "Tile";
	public static final String JMX							= "jmx";
	public static final String REPORT_NOTES					= "ReportNotes";
	public static final String KEY 							= "Key";
	public static final String COLUMN_DATA					= "ColumnData";
	public static final String EXPRESSION_MAP 				= "Expression_Map";
	public static final String DATASOURCE_TYPE 				= "DataSourceType";
	
	/**
	 * Datasource kind codes 1 to 4 overlap request codes 1 to 4 and operation codes 1 to 3. ALL_DS
	 * is the plain value 4, not the OR of the other three (1 | 2 | 3 gives 3), so it cannot be
	 * built by combining them.
	 */
	public static final int DEV_DS							= 1;
	public static final int ETL_DS							= 2;
	public static final int WRITEBACK_DS					= 3;
	public static final int ALL_DS							= 4;
}
