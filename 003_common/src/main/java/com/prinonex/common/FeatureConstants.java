/*
 * Defines a flat set of feature keys, each a String constant whose value is exactly its own
 * identifier, grouped by comments into interactivity, report menu, system update, maintenance,
 * report, operation, advanced and report generation features. Because every name matches its
 * value, a key read back as text corresponds directly to the constant of the same name.
 */
package com.prinonex.common;

/**
 * Interface fields are implicitly public static final, so the repeated modifiers change nothing,
 * and a class implementing this interface can use the names unqualified.
 */
public interface FeatureConstants {
	//Interactivity Features
	public static final String GRAPHICAL_EXPLORER = "GRAPHICAL_EXPLORER";
	public static final String PIVOT_ANALYSIS = "PIVOT_ANALYSIS";
	public static final String TREATMENT = "TREATMENT";
	
	//Report Menu Features
	public static final String CUSTOMISE_VIEW = "CUSTOMISE_VIEW";
	public static final String SAVE_AS = "SAVE_AS";
	public static final String OPEN_AS = "OPEN_AS";
	public static final String EMAIL_AS = "EMAIL_AS";
	public static final String PRINT = "PRINT";
	public static final String SCHEDULE_REPORT = "SCHEDULE_REPORT";
	public static final String FILTER = "FILTER";
	public static final String LAYOUT = "LAYOUT";
	public static final String COMMENTS = "COMMENTS";
	public static final String REFRESH_REPORT_CACHE = "REFRESH_REPORT_CACHE";
	
	/**
	 * AUTO_REFRESH through NOTES follow the report menu group without a heading of their own; keep
	 * any new key's value identical to its name, as every entry here does.
	 */
	public static final String AUTO_REFRESH = "AUTO_REFRESH";
	public static final String DESKTOP_SHORTCUT = "DESKTOP_SHORTCUT";
	public static final String FAVORITES = "FAVORITES";
	public static final String COPY_DATA = "COPY_DATA";
	public static final String AUTO_SCHEDULE = "AUTO_SCHEDULE";
	public static final String SEND_SMS = "SEND_SMS";
	public static final String NOTES = "NOTES";
	
	//System Update Features
	public static final String LIC_KEY_UPDATE = "LIC_KEY_UPDATE";
	/**
	 * Keys in this group end in _UPDATE, but SCHEDULED_REPORTS_UPDATE and ETL_TARGET_UPDATE share
	 * that suffix while sitting in other groups, so the suffix alone does not mark a system update
	 * key.
	 */
	public static final String DATA_SOURCES_UPDATE = "DATA_SOURCES_UPDATE";
	public static final String USERS_UPDATE = "USERS_UPDATE";
	public static final String GROUPS_UPDATE = "GROUPS_UPDATE";
	public static final String PROFILES_UPDATE = "PROFILES_UPDATE";
	public static final String TEMPLATES_UPDATE = "TEMPLATES_UPDATE";
	public static final String CALLABLE_REPORTS_MAP_UPDATE = "CALLABLE_REPORTS_MAP_UPDATE";
	public static final String GLOBAL_FIELD_FORMAT_UPDATE = "GLOBAL_FIELD_FORMAT_UPDATE";
	public static final String GLOBAL_EXPRESSIONS_UPDATE = "GLOBAL_EXPRESSIONS_UPDATE";
	public static final String THEMES_UPDATE = "THEMES_UPDATE";
	public static final String TIMEOUTS_UPDATE = "TIMEOUTS_UPDATE";
	public static final String TIMEZONES_UPDATE = "TIMEZONES_UPDATE";
	public static final String BROADCASTING_UPDATE = "BROADCASTING_UPDATE";
	
	//System Maintenance Features
	public static final String CLEAR_REPORT_CACHE = "CLEAR_REPORT_CACHE";
	public static final String CLEAR_AUDIT_LOG = "CLEAR_AUDIT_LOG";
	public static final String CLEAR_RUN_REPORT_LOG = "CLEAR_RUN_REPORT_LOG";
	public static final String CHANGE_RUN_REPORT_LOG = "CHANGE_RUN_REPORT_LOG";
	
	//Report Features
	public static final String SCHEDULED_REPORTS_UPDATE = "SCHEDULED_REPORTS_UPDATE";
	public static final String EXPORT_REPORT = "EXPORT_REPORT";
	public static final String IMPORT_REPORT = "IMPORT_REPORT";
	public static final String ADD_REPORT = "ADD_REPORT";
	public static final String DELETE_REPORT = "DELETE_REPORT";
	public static final String UPDATE_REPORT = "UPDATE_REPORT";
	/**
	 * The bulk update, check-in, check-out and cancel keys are distinct strings, so a comparison
	 * against one never matches another.
	 */
	public static final String UPDATE_ALL_CHECKOUT_REPORTS = "UPDATE_ALL_CHECKOUT_REPORTS";
	public static final String CHECKIN_REPORT = "CHECKIN_REPORT";
	public static final String CHECKOUT_REPORT = "CHECKOUT_REPORT";
	public static final String CANCEL_CHECKOUT_REPORT = "CANCEL_CHECKOUT_REPORT";

	//Operation Features
	public static final String SCHEDULER_START = "SCHEDULER_START";
	public static final String ACTIVE_USERS = "ACTIVE_USERS";
	public static final String CLEAR_REPOSITORY_CACHE = "CLEAR_REPOSITORY_CACHE";
	public static final String LOCK_REPOSITORY = "LOCK_REPOSITORY";
	public static final String REFRESH_ANY_METADATA = "REFRESH_ANY_METADATA";
	public static final String SQL_EDIT_MANUAL = "SQL_EDIT_MANUAL";
	
	//Advance Feature Features
	public static final String CREATE_DATA_OBJECT = "CREATE_DATA_OBJECT";
	public static final String USE_DATABASE_TABLES = "USE_DATABASE_TABLES";
	public static final String MANAGE_CONFIGURATION = "MANAGE_CONFIGURATION";
	public static final String RELOAD_CONFIGURATION = "RELOAD_CONFIGURATION";
	public static final String ETL_TARGET_UPDATE = "ETL_TARGET_UPDATE";
	
	//Report Generation Features
	public static final String PRE_GREX = "PRE_GREX";
	/**
	 * Comparisons of these keys are by exact text, so PRE_PIVOT never matches PIVOT_ANALYSIS and
	 * PRE_GREX never matches GRAPHICAL_EXPLORER despite the related names.
	 */
	public static final String PRE_PIVOT = "PRE_PIVOT";
	public static final String EMAIL_REPORT = "EMAIL_REPORT";
	public static final String STATIC_REPORT = "STATIC_REPORT";
	public static final String OPEN_REPORT = "OPEN_REPORT";
}
