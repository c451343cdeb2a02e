/*
 * Holds, as string constants, the SQL text that the Oracle repository prepares or calls through
 * JDBC for sessions, logs, schedules, users, profiles, data sources, templates, ETL targets,
 * report versions and notes. Plain statements use ? markers, which are bound in the column order
 * written in each text. The {call ...}, {? = call ...} and begin ... end; forms invoke database
 * procedures and functions, and the leading ? of a function call carries its return value. Some
 * texts carry tokens such as <<IDS>> or {{TABLE_NAME}}, which must be replaced with literal text
 * before the statement is prepared. Insert texts that store EMPTY_BLOB() or EMPTY_CLOB() pair with
 * select ... for update texts that lock the same row and return the locator to write through.
 */
package com.prinonex.server.repository.oracle;

/**
 * SQL statements used by the Oracle repository.
 */
public interface ReportSql {

  /**
   * Interface fields are implicitly public, static and final, so every constant here is shared by
   * any class that implements or references ReportSql. This count returns 0 when no row has the
   * bound sess_id.
   */
  @SuppressWarnings("javadoc")
  static final String countSessionById = "select count(*) from rpt_session where sess_id = ?";

  @SuppressWarnings("javadoc")
  static final String countSessions = "select count(*) from rpt_session";

  /**
   * Markers bind in the column order listed: login first, then the session id, then the created
   * time; the extra space before the second marker does not affect parsing.
   */
  @SuppressWarnings("javadoc")
  static final String insertSession = "insert into rpt_session (login, sess_id, created) values (?,  ?, ?)";

  @SuppressWarnings("javadoc")
  static final String deleteSessionById = "delete from rpt_session where sess_id = ?";

  /**
   * Uses a strict less-than, so a session whose created value equals the bound cutoff is kept.
   */
  @SuppressWarnings("javadoc")
  static final String deleteSessionsCreatedBefore = "delete from rpt_session where created < ?";

  /**
   * dual is Oracle's one-row table, so each execution returns exactly one new log_seq value.
   */
  @SuppressWarnings("javadoc")
  static final String nextLogSeq = "select log_seq.nextval from dual";

  /**
   * JDBC escape syntax for a procedure call; the driver translates it for Oracle, and the seven
   * markers bind to the procedure's parameters by position.
   */
  @SuppressWarnings("javadoc")
  static final String callRptAudit = "{call rpt_audit(?,?,?,?,?,?,?)}";

  /**
   * Same escape form as callRptAudit, but with ten positional markers.
   */
  @SuppressWarnings("javadoc")
  static final String callRunLog = "{call run_log(?,?,?,?,?,?,?,?,?,?)}";

  /**
   * The inner query sorts by log_seq descending before ROWNUM is applied in the outer query, so
   * the result is the 1000 newest entries. For example, with log_seq values 1 to 1500 present, it
   * returns 1500 down to 501. Filtering on ROWNUM inside the sorted query instead would cut rows
   * before sorting.
   */
  @SuppressWarnings("javadoc")
  static final String selectRecentLog = "select * from (select timestamp,call_to,call_details from rpt_log order by log_seq desc) where rownum <= 1000";

  /**
   * Takes a single bound argument.
   */
  @SuppressWarnings("javadoc")
  static final String callChgDebug = "{call chg_debug(?)}";

  @SuppressWarnings("javadoc")
  static final String callClearLog = "{call clear_log(?)}";

  /**
   * Has no WHERE clause, so it returns the STATE column of every row in debug_on.
   */
  @SuppressWarnings("javadoc")
  static final String selectDebugState = "select STATE from debug_on";

  /**
   * Both clear calls take two positional arguments each; the audit and run logs are cleared
   * separately.
   */
  @SuppressWarnings("javadoc")
  static final String callClearAuditLog = "{call clear_aud_log(?,?)}";

  @SuppressWarnings("javadoc")
  static final String callClearRunLog = "{call clear_run_log(?,?)}";

  /**
   * Deletes ETL log rows whose start_time is strictly before the bound value; rows with a null
   * start_time never satisfy the comparison and stay.
   */
  @SuppressWarnings("javadoc")
  static final String deleteEtlLogBefore = "delete from rpt_etl_log where start_time < ?";

  /**
   * Can return several rows for one def_attribute. Column order here is what readers index by:
   * def_value first, attribn2 last.
   */
  @SuppressWarnings("javadoc")
  static final String selectDefaults = "select def_value, parent_attribute, seq, attrib01, attrib02, attrib03, attribn1, attribn2 from rpt_defaults where def_attribute = ?";

  /**
   * Sets only def_attribute and def_value, so the other columns that selectDefaults reads get the
   * table's default value, or null, for rows created here.
   */
  @SuppressWarnings("javadoc")
  static final String insertDefault = "insert into rpt_defaults(def_attribute,def_value) values(?,?)";

  @SuppressWarnings("javadoc")
  static final String deleteDefault = "delete from rpt_defaults where def_attribute = ?";

  @SuppressWarnings("javadoc")
  static final String callValidateRpt = "{call rpt_validate(?)}";

  /**
   * Function form with no arguments: only the leading return marker is registered.
   */
  @SuppressWarnings("javadoc")
  static final String callLicInfo = "{? = call lic_info()}";

  /**
   * Reading v$database needs the schema to have access to that view. dbid is converted with
   * to_char so the caller receives it as text rather than a number.
   */
  @SuppressWarnings("javadoc")
  static final String selectDatabaseInfo = "select to_char(dbid), name from v$database";

  /**
   * No arguments; the single marker is the function's return value.
   */
  @SuppressWarnings("javadoc")
  static final String callLicKeyCheck = "{? = call lic_key_chk()}";

  /**
   * Takes two positional arguments.
   */
  @SuppressWarnings("javadoc")
  static final String callUpdateLic = "{call upd_lic(?,?)}";

  /**
   * user_objects lists only the current schema's objects, and Oracle stores unquoted names in
   * upper case. That is why the literal is 'RPT_LIC'; a lowercase literal would match nothing.
   */
  @SuppressWarnings("javadoc")
  static final String selectLicCreated = "select created from user_objects where object_type='TABLE' and object_name = 'RPT_LIC'";

  @SuppressWarnings("javadoc")
  static final String callExpertSql = "{call rpt_expert_sql(?,?,?)}";

  /**
   * The status argument is fixed as the literal 'R' in the text, so only the first and third
   * markers are bound.
   */
  @SuppressWarnings("javadoc")
  static final String callUpdateSchedRunRecord = "{call upd_sched_rec(?,'R',?)}";

  /**
   * Same procedure as callUpdateSchedRunRecord, with the status literal 'F'.
   */
  @SuppressWarnings("javadoc")
  static final String callUpdateSchedFailRecord = "{call upd_sched_rec(?,'F',?)}";

  /**
   * NVL maps a null PROC_STAT to the string 'NULL'. Without it, the != 'P' comparison would be
   * unknown for null rows and would drop them. UPPER makes a lowercase 'p' excluded as well.
   */
  @SuppressWarnings("javadoc")
  static final String selectPendingSchedIds = "SELECT A.RPT_SCHED_ID FROM RPT_SCHED_TIME A WHERE UPPER(NVL(PROC_STAT,'NULL')) != 'P' AND APPROVED = 'A' ORDER BY 1";

  /**
   * Returns approved, unprocessed schedules that have never been stamped or that changed after the
   * bound time. The left outer join keeps schedules whose TIMEZONE_ID has no RPT_TIMEZONE row; for
   * those, OFFSET_HOURS comes back null.
   */
  @SuppressWarnings("javadoc")
  static final String selectChangedSchedules = "SELECT A.RPT_SCHED_ID, REPEAT_FREQ, RUN_WEEKEND, APPROVED,  CREATED,  LAST_RUN,  ONCE_OFF_DT, HOUR_MIN, HOUR_START, HOUR_END,  DAILY_HOUR,  DAILY_MIN,  WEEKLY_DAY, WEEKLY_HOUR, WEEKLY_MIN, MONTHLY_DD, MONTHLY_HH, "
      + "MONTHLY_MIN, B.OFFSET_HOURS, A.ATTRIB_N2,A.LAST_CHANGED " + "FROM RPT_SCHED_TIME A  " + "LEFT OUTER JOIN RPT_TIMEZONE B ON A.TIMEZONE_ID = B.TZ_ID  "
      + "WHERE  (A.LAST_CHANGED IS NULL OR A.LAST_CHANGED > ?) AND UPPER(NVL(PROC_STAT,'NULL')) != 'P' AND APPROVED = 'A' " + "ORDER BY 1";

  /**
   * Setting proc_stat to 'P' removes the schedule from the results of selectPendingSchedIds and
   * selectChangedSchedules.
   */
  @SuppressWarnings("javadoc")
  static final String markSchedProcessed = "update rpt_sched_time set proc_stat='P' where rpt_sched_id = ?";

  /**
   * General form of the schedule record update: unlike the 'R' and 'F' variants, the status is
   * bound as the second marker.
   */
  @SuppressWarnings("javadoc")
  static final String callUpdateSchedRec = "{call upd_sched_rec(?,?,?)}";

  @SuppressWarnings("javadoc")
  static final String callSchedUpsert = "{call sched_upsert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

  @SuppressWarnings("javadoc")
  static final String selectSchedDetails = "SELECT A.RPT_SCHED_ID, A.RPT_ID, B.RPT_NAME,A.LOGIN,A.POSTN_CODE,A.EMAIL_RECIP,A.EMAIL_MSG, A.USR_FORMAT, A.ATTRIB1, A.ATTRIB2, A.ATTRIB_N1, "
      + "A.CREATED,A.LAST_RUN,  A.REPEAT_FREQ, A.RUN_WEEKEND,A.APPROVED, A.TIMEZONE_ID, A.ONCE_OFF_DT, A.HOUR_MIN, A.HOUR_START, A.HOUR_END,  A.DAILY_HOUR,  A.DAILY_MIN,  A.WEEKLY_DAY, "
      + "A.WEEKLY_HOUR, A.WEEKLY_MIN, A.MONTHLY_DD, A.MONTHLY_HH, A.MONTHLY_MIN, A.ATTRIB_N2, A.ATTRIB3,A.ATTRIB4,A.LAST_SUCCESS, A.ATTRIB_N3";

  /**
   * The inner join drops any schedule whose RPT_ID has no RPT_MSTR row. The 34 columns come in a
   * fixed order that readers index by position.
   */
  @SuppressWarnings("javadoc")
  static final String selectSchedWithReport = "SELECT A.RPT_SCHED_ID, A.RPT_ID, B.RPT_NAME,A.LOGIN,A.POSTN_CODE,A.EMAIL_RECIP,A.EMAIL_MSG, A.USR_FORMAT, A.ATTRIB1, A.ATTRIB2, A.ATTRIB_N1, "
      + "A.CREATED,A.LAST_RUN,  A.REPEAT_FREQ, A.RUN_WEEKEND,A.APPROVED, A.TIMEZONE_ID, A.ONCE_OFF_DT, A.HOUR_MIN, A.HOUR_START, A.HOUR_END,  A.DAILY_HOUR,  A.DAILY_MIN,  A.WEEKLY_DAY, "
      + "A.WEEKLY_HOUR, A.WEEKLY_MIN, A.MONTHLY_DD, A.MONTHLY_HH, A.MONTHLY_MIN, A.ATTRIB_N2, A.ATTRIB3,A.ATTRIB4,A.LAST_SUCCESS, A.ATTRIB_N3 "
      + "FROM RPT_SCHED_TIME A JOIN RPT_MSTR B ON A.RPT_ID = B.RPT_ID";

  /**
   * decode maps approved 'P' to 1, 'S' to 2 and any other value, including null, to 3. So 'P' rows
   * come first, then 'S' rows, then the rest. Within each group, the highest RPT_SCHED_ID comes
   * first.
   */
  @SuppressWarnings("javadoc")
  static final String selectAllSchedWithReport = "SELECT A.RPT_SCHED_ID, A.RPT_ID, B.RPT_NAME,A.LOGIN,A.POSTN_CODE,A.EMAIL_RECIP,A.EMAIL_MSG, A.USR_FORMAT, A.ATTRIB1, A.ATTRIB2, A.ATTRIB_N1, "
      + "A.CREATED,A.LAST_RUN,  A.REPEAT_FREQ, A.RUN_WEEKEND,A.APPROVED, A.TIMEZONE_ID, A.ONCE_OFF_DT, A.HOUR_MIN, A.HOUR_START, A.HOUR_END,  A.DAILY_HOUR,  A.DAILY_MIN,  A.WEEKLY_DAY, "
      + "A.WEEKLY_HOUR, A.WEEKLY_MIN, A.MONTHLY_DD, A.MONTHLY_HH, A.MONTHLY_MIN, A.ATTRIB_N2, A.ATTRIB3,A.ATTRIB4,A.LAST_SUCCESS, A.ATTRIB_N3 "
      + "FROM RPT_SCHED_TIME A JOIN RPT_MSTR B ON A.RPT_ID = B.RPT_ID order by decode(A.approved,'P',1,'S',2,3), A.RPT_SCHED_ID desc";

  /**
   * The login comparison is exact and case-sensitive, unlike the upper()-based lookups elsewhere.
   */
  @SuppressWarnings("javadoc")
  static final String selectSchedByLogin = "SELECT A.RPT_SCHED_ID, A.RPT_ID, B.RPT_NAME,A.LOGIN,A.POSTN_CODE,A.EMAIL_RECIP,A.EMAIL_MSG, A.USR_FORMAT, A.ATTRIB1, A.ATTRIB2, A.ATTRIB_N1, "
      + "A.CREATED,A.LAST_RUN,  A.REPEAT_FREQ, A.RUN_WEEKEND,A.APPROVED, A.TIMEZONE_ID, A.ONCE_OFF_DT, A.HOUR_MIN, A.HOUR_START, A.HOUR_END,  A.DAILY_HOUR,  A.DAILY_MIN,  A.WEEKLY_DAY, "
      + "A.WEEKLY_HOUR, A.WEEKLY_MIN, A.MONTHLY_DD, A.MONTHLY_HH, A.MONTHLY_MIN, A.ATTRIB_N2, A.ATTRIB3,A.ATTRIB4,A.LAST_SUCCESS, A.ATTRIB_N3 "
      + "FROM RPT_SCHED_TIME A JOIN RPT_MSTR B ON A.RPT_ID = B.RPT_ID where A.login= ? order by A.RPT_SCHED_ID desc";

  /**
   * <<IDS>> must be replaced with a comma-separated id list before preparing, for example
   * 12,15,40. An empty replacement leaves "in()", which Oracle rejects. The get_sched_parms result
   * is a 35th column after the 34 shared schedule columns.
   */
  @SuppressWarnings("javadoc")
  static final String selectSchedParamsByIds = "SELECT A.RPT_SCHED_ID, A.RPT_ID, B.RPT_NAME,A.LOGIN,A.POSTN_CODE,A.EMAIL_RECIP,A.EMAIL_MSG, A.USR_FORMAT, A.ATTRIB1, A.ATTRIB2, A.ATTRIB_N1, "
      + "A.CREATED,A.LAST_RUN,  A.REPEAT_FREQ, A.RUN_WEEKEND,A.APPROVED, A.TIMEZONE_ID, A.ONCE_OFF_DT, A.HOUR_MIN, A.HOUR_START, A.HOUR_END,  A.DAILY_HOUR,  A.DAILY_MIN,  A.WEEKLY_DAY, "
      + "A.WEEKLY_HOUR, A.WEEKLY_MIN, A.MONTHLY_DD, A.MONTHLY_HH, A.MONTHLY_MIN, A.ATTRIB_N2, A.ATTRIB3,A.ATTRIB4,A.LAST_SUCCESS, A.ATTRIB_N3, "
      + "get_sched_parms(A.rpt_sched_id,A.repeat_freq) " + "from RPT_SCHED_TIME A  JOIN RPT_MSTR B On A.RPT_ID = B.RPT_ID where A.rpt_sched_id in(<<IDS>>)";

  /**
   * Oracle accepts DELETE without FROM. Parameter rows are keyed by rpt_sched_time_id, while the
   * schedule row in deleteSched is keyed by rpt_sched_id.
   */
  @SuppressWarnings("javadoc")
  static final String deleteSchedParms = "delete rpt_sched_parms where rpt_sched_time_id = ?";

  @SuppressWarnings("javadoc")
  static final String deleteSched = "delete rpt_sched_time where rpt_sched_id = ?";

  @SuppressWarnings("javadoc")
  static final String callSchedRmtAppr = "{call sched_rmt_appr(?,?,?)}";

  /**
   * get_timeouts is called here with four positional arguments; callGetTimeoutsBasic calls the
   * same name with two.
   */
  @SuppressWarnings("javadoc")
  static final String callGetTimeoutsAll = "{call get_timeouts(?,?,?,?)}";

  /**
   * Rows are addressed by rowid, bound last. That value comes from the first column of
   * selectUserTimeouts. The same applies to deleteUserTimeout.
   */
  @SuppressWarnings("javadoc")
  static final String updateUserTimeout = "update rpt_user_timeout set usrnm= ?,driver_id=?, start_time = ?, end_time= ?, timeout_warning= ?,timeout_error= ? where rowid= ?";

  /**
   * Does not name rowid; the database assigns it. Markers follow the column order, from usrnm to
   * timeout_error.
   */
  @SuppressWarnings("javadoc")
  static final String insertUserTimeout = "insert into rpt_user_timeout (usrnm,driver_id, start_time, end_time, timeout_warning, timeout_error) values (?,?,?,?,?,?)";

  @SuppressWarnings("javadoc")
  static final String deleteUserTimeout = "delete from rpt_user_timeout where rowid =?";

  /**
   * Returns rowid first so updates and deletes can target the exact row. Rows are sorted
   * case-insensitively by user name.
   */
  @SuppressWarnings("javadoc")
  static final String selectUserTimeouts = "select rowid,usrnm,driver_id, start_time, end_time, timeout_warning, timeout_error from rpt_user_timeout order by upper(usrnm)";

  @SuppressWarnings("javadoc")
  static final String callGetTimeoutsBasic = "{call get_timeouts(?,?)}";

  /**
   * Function form: the first marker is the return value, and the next two are inputs.
   */
  @SuppressWarnings("javadoc")
  static final String callPwEncDec = "{? = call pw_encdec(?,?)}";

  /**
   * Anonymous PL/SQL block rather than JDBC escape syntax; markers still bind by position to
   * user_upsert's parameters.
   */
  @SuppressWarnings("javadoc")
  static final String callUserUpsert = "begin user_upsert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);end;";

  /**
   * Column names cannot be bind variables. So {{ATTRIBUTE}} is replaced with a column name, and
   * {{USERS}} with a list of quoted login ids, as literal text. Only the new value is bound
   * through the single marker.
   */
  @SuppressWarnings("javadoc")
  static final String updateUsersAttribute = "update rpt_users set {{ATTRIBUTE}}  = ? where login_id in ({{USERS}})";

  /**
   * Both sides are upper-cased, so 'abc' and 'ABC' match the same row.
   */
  @SuppressWarnings("javadoc")
  static final String selectLoginIdExists = "select login_id from rpt_users where upper(login_id) = upper(?)";

  /**
   * Markers bind as login, property name, property value. The login side is compared as
   * upper(login_id) against the raw argument, so the caller must pass the login already
   * upper-cased. A lowercase 'abc' never matches.
   */
  @SuppressWarnings("javadoc")
  static final String selectLoginIdByProp = "select login_id from rpt_users where upper(login_id) = ? and get_user_prop(upper(attrib1),upper(?)) = upper(?)";

  @SuppressWarnings("javadoc")
  static final String selectLoginIdsByProp = "select login_id from rpt_users where get_user_prop(upper(attrib1),upper(?)) = upper(?)";

  /**
   * Both property conditions must hold; markers bind as name1, value1, name2, value2.
   */
  @SuppressWarnings("javadoc")
  static final String selectLoginIdsByTwoProps = "select login_id from rpt_users where get_user_prop(upper(attrib1),upper(?)) = upper(?) and get_user_prop(upper(attrib1),upper(?)) = upper(?)";

  /**
   * Reads and writes attrib2 by exact login_id match.
   */
  @SuppressWarnings("javadoc")
  static final String updateUserAttrib2 = "update rpt_users set attrib2 = ? where login_id = ?";

  @SuppressWarnings("javadoc")
  static final String selectUserAttrib2 = "select attrib2 from rpt_users where login_id = ?";

  /**
   * Only vers is bound; rpt_id and sql_seq are fixed literals in the text.
   */
  @SuppressWarnings("javadoc")
  static final String selectSqlStatement = "select statement from rpt_sql where rpt_id = '-5' and vers= ? and sql_seq = '1'";

  /**
   * Sorted case-insensitively by login. The column order, login_id through attrib1, is what
   * readers index by.
   */
  @SuppressWarnings("javadoc")
  static final String selectUsers = "select login_id, passwd, first_name, last_name,user_type,created, end_date,profile_id,phone_num,mobile_num, attrib1 from rpt_users order by upper(login_id)";

  @SuppressWarnings("javadoc")
  static final String selectUserTypes = "select user_type from rpt_users";

  /**
   * Function form with two inputs after the return marker.
   */
  @SuppressWarnings("javadoc")
  static final String callRptCanRun = "{? = call rpt_can_run(?,?)}";

  /**
   * Ordered by type descending, then name ascending, both ignoring case.
   */
  @SuppressWarnings("javadoc")
  static final String selectPrivileges = "select priv_name, priv_desc, priv_type created from rpt_priv order by upper(priv_type) desc, upper(priv_name) asc";

  @SuppressWarnings("javadoc")
  static final String selectPrivilegesByType = "select priv_name, priv_desc, priv_type created from rpt_priv where priv_type = ? order by upper(priv_type) desc";

  /**
   * Anonymous block with six positional markers.
   */
  @SuppressWarnings("javadoc")
  static final String callPrivUpsert = "begin priv_upsert(?,?,?,?,?,?); end;";

  /**
   * Takes three positional arguments.
   */
  @SuppressWarnings("javadoc")
  static final String callGroupUpdCascade = "{call group_upd_cascade(?,?,?)}";

  /**
   * Unquoted aliases are folded to upper case by Oracle, so result metadata reports ID, NAME,
   * LASTMODIFIED and so on. Mapping by these names must ignore case. to_char returns the id as
   * text, and to_number returns status as a number.
   */
  @SuppressWarnings("javadoc")
  static final String selectProfiles = "select to_char(profile_id) as id, profile_name as name, descr as description, to_number(status) as status, last_modified as lastModified from rpt_profile";

  @SuppressWarnings("javadoc")
  static final String selectProfileById = "select to_char(profile_id) as id, profile_name as name, descr as description, to_number(status) as status, last_modified as lastModified from rpt_profile where profile_id = ?";

  /**
   * Profile name lookup is exact and case-sensitive.
   */
  @SuppressWarnings("javadoc")
  static final String selectProfileByName = "select to_char(profile_id) as id, profile_name as name, descr as description, to_number(status) as status, last_modified as lastModified from rpt_profile where profile_name = ?";

  /**
   * NVL turns a null other_info into '0', so binding '0' also returns features whose other_info
   * was never set.
   */
  @SuppressWarnings("javadoc")
  static final String selectProfileFeatures = "select feature as name, value from rpt_profile_feature where profile_id = ? and NVL(other_info, '0') =  ?";

  /**
   * Same unquoted-alias case folding as selectProfiles.
   */
  @SuppressWarnings("javadoc")
  static final String selectProfileUsers = "select login_id as loginId, first_name as firstName, last_name as lastName from rpt_users where profile_id = ? order by login_id";

  @SuppressWarnings("javadoc")
  static final String selectProfileExprs = "select name as name,expr_type as type, value as value,props as property from rpt_exprs where profile_id = ?";

  /**
   * The value fetched here is what insertProfile binds as its first marker, profile_id.
   */
  @SuppressWarnings("javadoc")
  static final String nextProfileSeq = "select  rpt_profile_seq.nextval from dual";

  @SuppressWarnings("javadoc")
  static final String insertProfile = "insert into rpt_profile(profile_id, profile_name, descr, status) values(?,?,?,?)";

  /**
   * profile_id is the last marker, after the three new values.
   */
  @SuppressWarnings("javadoc")
  static final String updateProfile = "update rpt_profile set profile_name = ?, descr = ?, status = ? where profile_id = ?";

  /**
   * This text touches only rpt_profile. Feature and expression rows that share the profile_id have
   * their own delete statements below.
   */
  @SuppressWarnings("javadoc")
  static final String deleteProfile = "delete from rpt_profile where profile_id = ?";

  /**
   * Markers bind as profile_id, feature, value, other_info. A null other_info reads back as '0'
   * through selectProfileFeatures.
   */
  @SuppressWarnings("javadoc")
  static final String insertProfileFeature = "insert into rpt_profile_feature(profile_id, feature, value, other_info) values (?,?,?,?)";

  @SuppressWarnings("javadoc")
  static final String deleteProfileFeatures = "delete from rpt_profile_feature where profile_id = ?";

  @SuppressWarnings("javadoc")
  static final String insertProfileExpr = "insert into rpt_exprs(name,expr_type,value,props,profile_id) values(?,?,?,?,?)";

  @SuppressWarnings("javadoc")
  static final String deleteProfileExprs = "delete from rpt_exprs where profile_id = ?";

  /**
   * Same columns as selectProfiles, ordered by profile name ignoring case.
   */
  @SuppressWarnings("javadoc")
  static final String selectProfilesOrdered = "select to_char(profile_id) as id, profile_name as name, descr as description, to_number(status) as status, last_modified as lastModified from rpt_profile order by upper(profile_name)";

  @SuppressWarnings("javadoc")
  static final String selectProfileLoginIds = "select login_id from rpt_users where profile_id = ?";

  /**
   * Only rows whose status is 'E' are returned, with name and message only.
   */
  @SuppressWarnings("javadoc")
  static final String selectActiveBroadcasts = "select bsct_name, bcst_message from rpt_bcst where bcst_status = 'E'";

  /**
   * Sorted by status descending, so rows with the same status come back grouped.
   */
  @SuppressWarnings("javadoc")
  static final String selectBroadcasts = "select bcst_id, bsct_name, bcst_message, bcst_status from rpt_bcst order by bcst_status desc";

  /**
   * bcst_id is bound last.
   */
  @SuppressWarnings("javadoc")
  static final String updateBroadcast = "update rpt_bcst set bsct_name = ?, bcst_message = ?, bcst_status = ? where bcst_id =?";

  /**
   * Does not set bcst_id, so the table must supply it.
   */
  @SuppressWarnings("javadoc")
  static final String insertBroadcast = "insert into rpt_bcst(bsct_name,bcst_message,bcst_status) values(?,?,?)";

  @SuppressWarnings("javadoc")
  static final String deleteBroadcast = "delete from rpt_bcst where bcst_id =?";

  @SuppressWarnings("javadoc")
  static final String selectTimezones = "select tz_id, ref_city, offset_hours from rpt_timezone order by tz_id";

  /**
   * tz_id is bound last, after the city and offset.
   */
  @SuppressWarnings("javadoc")
  static final String updateTimezone = "update rpt_timezone set ref_city = ?, offset_hours = ? where tz_id =?";

  /**
   * Does not set tz_id, so the table must supply it.
   */
  @SuppressWarnings("javadoc")
  static final String insertTimezone = "insert into rpt_timezone(ref_city,offset_hours) values(?,?)";

  @SuppressWarnings("javadoc")
  static final String deleteTimezone = "delete from rpt_timezone where tz_id =?";

  /**
   * Unquoted aliases come back upper-cased (ID, CITY, OFFSET), and the id is converted to text.
   */
  @SuppressWarnings("javadoc")
  static final String selectTimezoneIds = "select to_char(TZ_ID) as id, REF_CITY as city,offset_hours as offset from rpt_timezone";

  @SuppressWarnings("javadoc")
  static final String selectTimezoneById = "select to_char(TZ_ID) as id, REF_CITY as city,offset_hours as offset from rpt_timezone where tz_id = ?";

  /**
   * City match ignores case on both sides.
   */
  @SuppressWarnings("javadoc")
  static final String selectTimezoneByCity = "select to_char(TZ_ID) as id, REF_CITY as city,offset_hours as offset from rpt_timezone where upper(REF_CITY) = upper(?)";

  @SuppressWarnings("javadoc")
  static final String selectJdbcDriverById = "select rowid,driver_id,descr,driver,conn_str,usr,passwd,src_type,src_attr1,src_attr2 from rpt_jdbc_driver where driver_id = ?";

  /**
   * Only the column side is upper-cased, so the caller must upper-case the bound description
   * before binding.
   */
  @SuppressWarnings("javadoc")
  static final String selectJdbcDriverByDescr = "select rowid,driver_id,descr,driver,conn_str,usr,passwd,src_type, src_attr1, src_attr2 from rpt_jdbc_driver where upper(descr) = ?";

  /**
   * Source type expression: Excel and Text ODBC connection strings map to 101, Access ODBC connection strings map to 102, anything else keeps its
   * stored src_type.
   */
  @SuppressWarnings("javadoc")
  static final String srcTypeCaseExpr = new StringBuilder()
      .append("CASE when upper(conn_str) like '%").append("jdbc:odbc:Driver={Microsoft Excel Driver (*.xls".toUpperCase()).append("%' OR upper(conn_str) like '%")
      .append("jdbc:odbc:Driver={Microsoft Text Driver (*.txt; *.csv)}".toUpperCase()).append("%' then ").append(101)
      .append(" when upper(conn_str) like '%").append("jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)}".toUpperCase()).append("%' then ").append(102)
      .append(" else src_type end").toString();

  /**
   * Counts for each src_type, only for rows with a src_type above 0.
   */
  @SuppressWarnings("nls")
  static final String selectSrcTypeCounts = "select " + srcTypeCaseExpr + " as src_type, count(*) from rpt_jdbc_driver where src_type > 0 group by "
      + srcTypeCaseExpr;

  /**
   * Function form with one input after the return marker.
   */
  @SuppressWarnings("javadoc")
  static final String callGetDevDs = "{? = call get_dev_ds(?)}";

  @SuppressWarnings("javadoc")
  static final String selectJdbcDrivers = "select rowid,driver_id,descr,driver,conn_str,usr,passwd, src_type from rpt_jdbc_driver";

  /**
   * decode turns src_type 0 into NULL. Oracle sorts NULLs last in ascending order, so type-0
   * drivers come after all typed ones. For example, types 0, 2 and 5 sort as 2, 5, 0. Within each
   * type, rows are ordered by description, ignoring case.
   */
  @SuppressWarnings("javadoc")
  static final String selectJdbcDriversOrdered = "select rowid,driver_id,descr,driver,conn_str,usr,passwd, src_type from rpt_jdbc_driver order by decode(src_type, 0, NULL, src_type), upper(descr)";

  /**
   * src_type is fixed to 6 by the WHERE clause, so the decode term is constant. Rows are
   * effectively ordered by description only. The same holds for the type-7 variant below.
   */
  @SuppressWarnings("javadoc")
  static final String selectJdbcDriversType6 = "select rowid,driver_id,descr,driver,conn_str,usr,passwd, src_type from rpt_jdbc_driver where src_type = 6 order by decode(src_type, 0, NULL, src_type), upper(descr)";

  @SuppressWarnings("javadoc")
  static final String selectJdbcDriversType7 = "select rowid,driver_id,descr,driver,conn_str,usr,passwd, src_type from rpt_jdbc_driver where src_type = 7 order by decode(src_type, 0, NULL, src_type), upper(descr)";

  /**
   * Addressed by rowid, bound last, after the six column values.
   */
  @SuppressWarnings("javadoc")
  static final String updateJdbcDriver = "update rpt_jdbc_driver set descr= ?, driver = ?, conn_str= ?, usr= ?,passwd= ?, src_type = ? where rowid= ?";

  /**
   * Takes twelve positional arguments.
   */
  @SuppressWarnings("javadoc")
  static final String callDsUpsert = "{call ds_upsert(?,?,?,?,?,?,?,?,?,?,?,?)}";

  /**
   * Markers follow the listed column order, ending with src_type.
   */
  @SuppressWarnings("javadoc")
  static final String insertJdbcDriver = "insert into rpt_jdbc_driver (descr, driver, conn_str, usr, passwd, src_type) values (?,?,?,?,?,?)";

  @SuppressWarnings("javadoc")
  static final String deleteJdbcDriver = "delete from rpt_jdbc_driver where rowid =?";

  /**
   * Anonymous block with five positional markers.
   */
  @SuppressWarnings("javadoc")
  static final String callUpdThemes = "begin upd_themes(?,?,?,?,?);end;";

  @SuppressWarnings("javadoc")
  static final String selectThemes = "select theme_id,theme_name from rpt_themes order by upper(theme_name)";

  /**
   * Returns the template_obj content along with its descriptive columns for one template_id.
   */
  @SuppressWarnings("javadoc")
  static final String selectTemplate = "select template_name, templ_type, template_desc, template_obj, last_upd from rpt_template where template_id = ?";

  /**
   * Returns rowid first so later statements can target the exact row.
   */
  static final String selectTemplatesByType = "select rowid, templ_type,template_id, template_name, template_desc, last_upd from rpt_template where templ_type = ?";

  /**
   * Excludes the row whose template_id is -1.
   */
  static final String selectTemplatesAll = "select rowid, templ_type,template_id, template_name, template_desc, last_upd from rpt_template where template_id != -1";

  /**
   * FOR UPDATE locks the row until the transaction ends. This lets template_obj be written through
   * the returned locator; with auto-commit on, the lock and the locator's write access end right
   * away.
   */
  static final String selectTemplateObjForUpdate = "select template_obj from rpt_template where template_id = ? for update";

  /**
   * template_id is not listed, and template_obj starts as an empty BLOB. currentTemplateSeq reads
   * rpt_template_seq.currval, which is scoped to the session. It must therefore run on the same
   * connection after a nextval of that sequence in that session; otherwise Oracle raises an error.
   */
  static final String insertTemplate = "INSERT INTO rpt_template(template_name, templ_type, template_desc, template_obj) VALUES(?,?,?,EMPTY_BLOB())";

  /**
   * template_id is bound last; template_obj is not changed here.
   */
  static final String updateTemplate = "UPDATE rpt_template set template_name = ?,  templ_type = ?, template_desc = ? where template_id = ?";

  /**
   * For getting the current template sequence value.
   */
  static final String currentTemplateSeq = "select rpt_template_seq.currval from dual";

  @SuppressWarnings("javadoc")
  static final String deleteTemplate = "delete from rpt_template where template_id =?";

  /**
   * Each execution draws one new do_seq value.
   */
  @SuppressWarnings("javadoc")
  static final String nextDoSeq = "select do_seq.nextval from dual";

  /**
   * Takes four positional arguments.
   */
  @SuppressWarnings("javadoc")
  static final String callConfirmDo = "{call confirm_do(?,?,?,?)}";

  /**
   * Deletes every metadata row of a report. Rebuilding the set means running this and then one
   * insertMetadata per column; running only the inserts would duplicate rows.
   */
  @SuppressWarnings("javadoc")
  static final String deleteMetadata = "delete from rpt_metadata where rpt_id = ?";

  @SuppressWarnings("javadoc")
  static final String insertMetadata = "insert into rpt_metadata (rpt_id, column_name,column_type,type_name,column_size) values(?,?,?,?,?)";

  /**
   * meta_id is returned but never bound on insert, so the table supplies it.
   */
  @SuppressWarnings("javadoc")
  static final String selectMetadata = "select meta_id, rpt_id, column_name,column_type,type_name,column_size from rpt_metadata where rpt_id = ?";

  /**
   * Takes six positional arguments.
   */
  @SuppressWarnings("javadoc")
  static final String callCrDoTab = "{call cr_do_tab(?,?,?,?,?,?)}";

  @SuppressWarnings("javadoc")
  static final String nextDoSeqValue = "select do_seq.nextval from dual";

  /**
   * Function form with two inputs after the return marker.
   */
  @SuppressWarnings("javadoc")
  static final String callGetChildren = "{? = call get_children(?,?)}";

  @SuppressWarnings("javadoc")
  static final String countDataObjects = "select count(*) from rpt_mstr where type = 'data-object'";

  /**
   * Markers bind as driver_id, then parent report id. Rows pass when child_type is null or when
   * their parent matches the second value, and they are sorted by unique_id.
   */
  @SuppressWarnings("javadoc")
  static final String selectDataObjectsForDriver = "select unique_id, rpt_name from rpt_mstr where type='data-object' and attrib3 = 1  and driver_id = ? and ( child_type is null or parent_rpt_id = ?) order by unique_id";

  /**
   * Takes fourteen positional arguments.
   */
  @SuppressWarnings("javadoc")
  static final String callTreatmentMaint = "{call treatment_maint(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

  @SuppressWarnings("javadoc")
  static final String selectTreatment = "SELECT treatment_id, rpt_id,user_id,trt_name, trt_type,trt_detail,appl_type,attrib1 from rpt_treatments where treatment_id = ?";

  @SuppressWarnings("javadoc")
  static final String deleteTreatment = "DELETE from rpt_treatments where treatment_id = ?";

  /**
   * Locks the treatment row until the transaction ends, while trt_detail is read for rewriting.
   */
  @SuppressWarnings("javadoc")
  static final String selectTreatmentDetailForUpdate = "SELECT trt_detail from rpt_treatments where treatment_id = ? for update";

  /**
   * Leaves trt_detail and trt_type unchanged; treatment_id is bound last.
   */
  @SuppressWarnings("javadoc")
  static final String updateTreatment = "UPDATE rpt_treatments set trt_name = ?, appl_type= ?,attrib1= ? where treatment_id = ?";

  /**
   * Markers bind as rpt_id, then user id. Returns the user's own rows plus any row with attrib1 =
   * 2, excluding appl_type 10. Rows are sorted by attrib1, then type, then name.
   */
  @SuppressWarnings("javadoc")
  static final String selectTreatmentsForReport = "SELECT treatment_id, trt_name, trt_type,appl_type,attrib1 from rpt_treatments where rpt_id = ? and appl_type != 10 and (user_id = ? OR attrib1 = 2) order by attrib1 asc, trt_type, trt_name";

  /**
   * Same filter as selectTreatmentsForReport but across all reports; only the user id is bound.
   */
  @SuppressWarnings("javadoc")
  static final String selectTreatmentsAll = "SELECT treatment_id, trt_name, trt_type,appl_type,attrib1, rpt_id from rpt_treatments where appl_type != 10 and (user_id = ? OR attrib1 = 2) order by rpt_id, attrib1 asc, trt_type, trt_name";

  /**
   * Complements the list queries, which exclude appl_type 10: this returns only those rows, for
   * one report.
   */
  @SuppressWarnings("javadoc")
  static final String selectSharedTreatments = "SELECT treatment_id, rpt_id,user_id,trt_name, trt_type,trt_detail,appl_type,attrib1 from rpt_treatments where rpt_id = ? and appl_type = 10";

  /**
   * "user" is quoted because USER is reserved in Oracle. The other aliases are unquoted, so they
   * come back upper-cased.
   */
  @SuppressWarnings("javadoc")
  static final String selectTreatmentsByReport = "select treatment_id as treatmentId,user_id as \"user\",trt_type as treatmentType,trt_name as treatmentName,attrib1 as sharingType,appl_type as applicationType,rpt_id as reportId from rpt_treatments where rpt_id = ? and appl_type <> 10";

  @SuppressWarnings("javadoc")
  static final String selectTreatmentById = "select treatment_id as treatmentId,user_id as \"user\",trt_type as treatmentType,trt_name as treatmentName,attrib1 as sharingType,appl_type as applicationType,rpt_id as reportId from rpt_treatments where treatment_id = ? and appl_type <> 10";

  /**
   * Markers bind as rpt_id, then trt_type. Rows with appl_type 10 are never deleted here or in
   * deleteTreatmentsByReport.
   */
  @SuppressWarnings("javadoc")
  static final String deleteTreatmentsByType = "DELETE from rpt_treatments where rpt_id = ? and trt_type = ? and appl_type <> 10";

  @SuppressWarnings("javadoc")
  static final String deleteTreatmentsByReport = "DELETE from rpt_treatments where rpt_id = ? and appl_type <> 10";

  /**
   * Ten columns and ten markers, bound in the listed order from rpt_id to attribn3.
   */
  @SuppressWarnings("javadoc")
  static final String insertDetPref = "INSERT INTO rpt_det_pref(rpt_id, login, pref_type, attrib01, attrib02, attrib03," + "attrib04, attribn1,attribn2, attribn3) values (?,?,?,?,?,?,?,?,?,?)";

  /**
   * Markers bind as rpt_id, login, pref_type. The login match ignores case, so one call removes
   * rows stored as 'abc' or 'ABC'.
   */
  @SuppressWarnings("javadoc")
  static final String deleteDetPref = "DELETE from rpt_det_pref where rpt_id = ? and upper(login) = upper(?) and pref_type = ?";

  @SuppressWarnings("javadoc")
  static final String selectDetPrefReports = "SELECT rpt_id from rpt_det_pref";

  /**
   * Returns the report ids of one login and preference type, matching the login without regard to
   * case.
   */
  @SuppressWarnings("javadoc")
  static final String selectDetPrefByLogin = "SELECT rpt_id from rpt_det_pref  where upper(login) = upper(?) and pref_type = ?";

  /**
   * Returns rows only if that login already has a preference of this type for this report, so an
   * empty result means none exists.
   */
  @SuppressWarnings("javadoc")
  static final String selectDetPrefByLoginReport = "SELECT rpt_id from rpt_det_pref where upper(login) = upper(?) and rpt_id = ? and pref_type = ?";

  /**
   * The left outer join adds the data source description from rpt_jdbc_driver as the fifth column.
   * A target whose datasource has no driver row still appears, with a null description.
   */
  @SuppressWarnings("javadoc")
  static final String selectEtlTargets = "SELECT A.target_id, A.name, A.descr, A.datasource, B.descr, A.table_name,A.insert_mode, A.batch_size, A.inmemory_batches, A.create_template, A.insert_template, A.truncate_template, A.post_etl_template, A.source_report, A.column_types, A.attrib1, A.attrib2 from rpt_etl_targets A left outer join rpt_jdbc_driver B on A.datasource = B.driver_id";

  @SuppressWarnings("javadoc")
  static final String selectEtlTargetById = "SELECT A.target_id, A.name, A.descr, A.datasource, B.descr, A.table_name,A.insert_mode, A.batch_size, A.inmemory_batches, A.create_template, A.insert_template, A.truncate_template, A.post_etl_template, A.source_report, A.column_types, A.attrib1, A.attrib2 from rpt_etl_targets A left outer join rpt_jdbc_driver B on A.datasource = B.driver_id where target_id = ?";

  /**
   * Name match ignores case on both sides.
   */
  @SuppressWarnings("javadoc")
  static final String selectEtlTargetByName = "SELECT A.target_id, A.name, A.descr, A.datasource, B.descr, A.table_name,A.insert_mode, A.batch_size, A.inmemory_batches, A.create_template, A.insert_template, A.truncate_template, A.post_etl_template, A.source_report, A.column_types, A.attrib1, A.attrib2 from rpt_etl_targets A left outer join rpt_jdbc_driver B on A.datasource = B.driver_id where upper(A.name) = upper(?)";

  /**
   * The value fetched here is what insertEtlTarget binds as target_id, its first marker.
   */
  @SuppressWarnings("javadoc")
  static final String nextEtlTargetSeq = "select  rpt_etl_targets_seq.nextval from dual";

  /**
   * Bind order follows this column list, which differs from the select lists: attrib1 is the 12th
   * value, before post_etl_template.
   */
  @SuppressWarnings("javadoc")
  static final String insertEtlTarget = "insert into rpt_etl_targets(target_id, name, descr, datasource, table_name,"
      + "insert_mode, batch_size, inmemory_batches, create_template, insert_template, truncate_template, attrib1, post_etl_template, source_report, column_types, attrib2) "
      + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Fifteen SET values in the written order, with attrib1 11th, then target_id as the 16th marker.
   */
  @SuppressWarnings("javadoc")
  static final String updateEtlTarget = "update rpt_etl_targets set name = ?, descr = ?, datasource = ?, table_name = ?,"
      + "insert_mode = ?, batch_size = ?, inmemory_batches = ?, create_template = ?, " + "insert_template = ?, truncate_template = ?  , attrib1 = ?, "
      + "post_etl_template = ?,  source_report = ? " + ", column_types = ?, attrib2 = ? " + "where target_id = ?";

  @SuppressWarnings("javadoc")
  static final String deleteEtlTarget = "delete from rpt_etl_targets where target_id = ?";

  /**
   * Summary columns of the ETL targets, ordered by name.
   */
  @SuppressWarnings("javadoc")
  static final String selectEtlTargetSummaries = "select A.target_id, A.name, A.datasource, B.descr, A.table_name, A.insert_mode from rpt_etl_targets A left outer join rpt_jdbc_driver B on A.datasource = B.driver_id order by upper(A.name)";

  /**
   * Omits descr but adds the template and batch columns missing from selectEtlTargetSummaries;
   * rows are sorted by name, ignoring case.
   */
  @SuppressWarnings("javadoc")
  static final String selectEtlTargetsDetailed = "select A.target_id, A.name, A.datasource, B.descr, A.table_name, A.insert_mode, A.batch_size,"
      + " A.inmemory_batches, A.create_template, A.insert_template, A.truncate_template, A.post_etl_template, A.source_report, A.column_types, A.attrib1, A.attrib2 from rpt_etl_targets A"
      + " left outer join rpt_jdbc_driver B on A.datasource = B.driver_id order by upper(A.name)";

  /**
   * The fetched value becomes log_id, the first marker of insertEtlLog. updateEtlLog binds log_id
   * last, after the nine other values.
   */
  @SuppressWarnings("javadoc")
  static final String nextEtlLogSeq = "select rpt_etl_logs_seq.nextval from dual";

  @SuppressWarnings("javadoc")
  static final String insertEtlLog = "insert into rpt_etl_log(log_id , task_id "
      + ", task_name , start_time, end_time, status, run_state, fetch_count, update_count, last_modified) values (?,?,?,?,?,?,?,?,?,?)";

  @SuppressWarnings("javadoc")
  static final String updateEtlLog = "update rpt_etl_log set task_id=?, task_name=?, start_time=?, "
      + "end_time=?, status=?, run_state=?, fetch_count=?, update_count=?, last_modified = ? where log_id =?";

  /**
   * Store and get both take eleven positional markers.
   */
  @SuppressWarnings("javadoc")
  static final String callStoreSavedRpt = "begin store_saved_rpt(?,?,?,?,?,?,?,?,?,?,?); end;";

  @SuppressWarnings("javadoc")
  static final String callGetSavedRpt = "begin get_saved_rpt(?,?,?,?,?,?,?,?,?,?,?); end;";

  /**
   * Takes two positional arguments.
   */
  @SuppressWarnings("javadoc")
  static final String callClearIndRpt = "{call clear_ind_rpt(?,?)}";

  /**
   * Anonymous block with three positional markers.
   */
  @SuppressWarnings("javadoc")
  static final String callClearSavedRpt = "begin clear_saved_rpt(?,?,?); end;";

  /**
   * No arguments; the single marker is the function's return value.
   */
  @SuppressWarnings("javadoc")
  static final String callGetClearSavedRpt = "{? = call get_clear_saved_rpt()}";

  /**
   * The left outer join keeps saved rows whose report has no RPT_MSTR row; for those, RETAIN_DAYS
   * is null.
   */
  @SuppressWarnings("javadoc")
  static final String selectSavedRptRetention = "SELECT  T1.RPT_SAVED_ID,T1.CREATED,T2.RETAIN_DAYS FROM  RPT_SAVED T1 LEFT OUTER JOIN RPT_MSTR T2 ON T1.RPT_ID = T2.RPT_ID";

  @SuppressWarnings("javadoc")
  static final String deleteSavedRpt = "DELETE FROM RPT_SAVED WHERE RPT_SAVED_ID = ?";

  /**
   * Quoted aliases keep their case, and "group", "sequence" and "type" are quoted because reserved
   * or keyword names need quoting as aliases. Rows are sorted by group, ignoring case, then by
   * seq.
   */
  @SuppressWarnings("javadoc")
  static final String selectFieldFormats = "select rowid,field_name as columnName, field_type as \"type\", field_format as maskValue, mask as extraInfo,seq as \"sequence\",grp as \"group\" from rpt_field_format where rpt_id = ? order by upper(grp), seq";

  /**
   * Addressed by rowid, bound last.
   */
  @SuppressWarnings("javadoc")
  static final String updateFieldFormat = "update rpt_field_format set field_name = ?, field_type = ?, field_format = ?, mask = ?,seq=?, grp=? where rowid =?";

  /**
   * Also sets vers, although selectFieldFormats filters by rpt_id only.
   */
  @SuppressWarnings("javadoc")
  static final String insertFieldFormat = "insert into rpt_field_format(rpt_id,vers, field_name, field_type, field_format, mask,seq,grp) values(?,?,?,?,?,?,?,?)";

  @SuppressWarnings("javadoc")
  static final String deleteFieldFormat = "delete from rpt_field_format where rowid =?";

  @SuppressWarnings("javadoc")
  static final String nextFormatMaskSeq = "select format_mask_seq.nextval from dual";

  /**
   * Global expressions are the rows with profile_id -1; they are sorted by expr_id.
   */
  @SuppressWarnings("javadoc")
  static final String selectGlobalExprs = "select expr_id,name,expr_type,value,props,grp from rpt_exprs where profile_id = -1 order by expr_id";

  /**
   * Also forces profile_id to -1, so an updated row always stays in the global set. expr_id is
   * bound last.
   */
  @SuppressWarnings("javadoc")
  static final String updateGlobalExpr = "update rpt_exprs set name = ?, expr_type = ?, value = ?, props = ?, grp =?, profile_id = -1 where expr_id =?";

  @SuppressWarnings("javadoc")
  static final String insertGlobalExpr = "insert into rpt_exprs(name,expr_type,value,props,grp, profile_id) values(?,?,?,?,?, -1)";

  /**
   * The profile_id = -1 condition means an expr_id belonging to a profile is not deleted by this
   * statement.
   */
  @SuppressWarnings("javadoc")
  static final String deleteGlobalExpr = "delete from rpt_exprs where expr_id =? and profile_id = -1";

  @SuppressWarnings("javadoc")
  static final String selectGlobalExprNames = "select name from rpt_exprs where profile_id = -1 order by upper(name)";

  @SuppressWarnings("javadoc")
  static final String updateProdVers = "update rpt_mstr set prod_vers = ? where rpt_id = ?";

  /**
   * Reads the prod_vers value that the two update statements here write.
   */
  @SuppressWarnings("javadoc")
  static final String selectProdVers = "select prod_vers from rpt_mstr where rpt_id = ?";

  @SuppressWarnings("javadoc")
  static final String updateReportProdVers = "update rpt_mstr set prod_vers = ? where rpt_id = ?";

  /**
   * Row identity is three columns, bound as object id, version, type. FOR UPDATE locks the row
   * until the transaction ends, while object_data is written through the returned locator.
   */
  @SuppressWarnings("javadoc")
  static final String selectHistoryObjectForUpdate = "select object_data from rpt_history where object_id = ? and object_version = ? and object_type = ? for update";

  /**
   * object_data starts as an empty CLOB and is filled afterwards through the locator from
   * selectHistoryObjectForUpdate. Six markers bind in the listed order.
   */
  @SuppressWarnings("javadoc")
  static final String insertHistory = "insert into rpt_history(object_id, object_version, object_type, login_created, created_time,comments, object_data) "
      + "values(?,?,?,?,?, ?, EMPTY_CLOB())";

  /**
   * Same three-key lookup as selectHistoryObjectForUpdate, without the lock.
   */
  @SuppressWarnings("javadoc")
  static final String selectHistory = "select login_created, created_time, object_data from rpt_history where object_id = ? and object_version = ? and object_type = ?";

  /**
   * Call to create a new version of an object.
   */
  @SuppressWarnings("javadoc")
  static final String callCrNewVers = "{call cr_new_vers(?,?)}";

  /**
   * The three checkout values are bound first, then rpt_id and vers.
   */
  @SuppressWarnings("javadoc")
  static final String updateCheckout = "update mstr_attr set CHECKED_OUT_STATUS = ?,CHECKOUT_USR = ?, CHECKOUT_TIME = ? where rpt_id = ? and vers = ?";

  /**
   * Statement to delete from a table (with rpt_id and vers ). The enclosed {{TABLE_NAME}} will be replaced by the table name.
   */
  @SuppressWarnings("javadoc")
  static final String deleteFromTable = "delete {{TABLE_NAME}} where rpt_id = ? and vers = ?";

  /**
   * The object type is fixed to 'REPORT', and the newest version comes first.
   */
  @SuppressWarnings("javadoc")
  static final String selectReportHistory = "SELECT object_version, login_created, created_time, comments from rpt_history where object_id = ? and object_type = 'REPORT' order by object_version desc";

  /**
   * Plain Oracle CALL statement rather than JDBC escape syntax, with four positional markers.
   */
  @SuppressWarnings("javadoc")
  static final String callCheckoutIn = "call checkout_in(?,?,?,?)";

  @SuppressWarnings("javadoc")
  static final String selectCheckedOutRpts = "select rpt_id, rpt_name,checkout_usr, checkout_time from  checked_out_rpt";

  /**
   * Checkout user match ignores case on both sides.
   */
  @SuppressWarnings("javadoc")
  static final String selectCheckedOutByUser = "select rpt_id, rpt_name,checkout_usr, checkout_time from  checked_out_rpt where upper(checkout_usr) = upper(?)";

  /**
   * Newest version first, so the first row holds the highest vers.
   */
  @SuppressWarnings("javadoc")
  static final String selectVersions = "select vers from rpt_detail where rpt_id = ? order by vers desc";

  /**
   * For each of LVL1 to LVL5, a NULL column matches any bound value; otherwise the column must
   * equal the value, ignoring case. For example, a row with LVL1 'A' and the other levels null
   * matches ('a', 'x', 'y', 'z', 'w'). Matches are sorted by attrib_n, with null treated as 0.
   */
  @SuppressWarnings("javadoc")
  static final String selectOpenMapMatches = "Select rpt_id from rpt_open_map where ( LVL1 IS NULL OR length(trim(LVL1)) = 0 OR upper(LVL1) = upper(?))"
      + " and ( LVL2 IS NULL OR length(trim(LVL2)) = 0 OR upper(LVL2) = upper(?))" + " and ( LVL3 IS NULL OR length(trim(LVL3)) = 0 OR upper(LVL3) = upper(?))"
      + " and ( LVL4 IS NULL OR length(trim(LVL4)) = 0 OR upper(LVL4) = upper(?))" + " and ( LVL5 IS NULL OR length(trim(LVL5)) = 0 OR upper(LVL5) = upper(?))"
      + " order by NVL(attrib_n,0)";

  @SuppressWarnings("javadoc")
  static final String selectOpenMaps = "select rowid, rpt_id, lvl1,lvl2,lvl3,lvl4,lvl5,attrib_n from rpt_open_map order by NVL(attrib_n,0)";

  /**
   * Addressed by rowid, bound last, after seven values.
   */
  @SuppressWarnings("javadoc")
  static final String updateOpenMap = "update rpt_open_map set rpt_id = ?, lvl1 = ?, lvl2 = ?,lvl3 = ?,lvl4 = ?,lvl5 = ?, attrib_n = ? where rowid=?";

  @SuppressWarnings("javadoc")
  static final String insertOpenMap = "insert into rpt_open_map(rpt_id,lvl1,lvl2,lvl3,lvl4,lvl5,attrib_n) values(?,?,?,?,?,?,?)";

  @SuppressWarnings("javadoc")
  static final String deleteOpenMap = "delete from rpt_open_map where rowid = ?";

  /**
   * Function form with two inputs after the return marker.
   */
  @SuppressWarnings("javadoc")
  static final String callCountRefs = "{? = call CountRefs(?,?)}";

  /**
   * unique_id match ignores case on both sides.
   */
  @SuppressWarnings("javadoc")
  static final String selectRptByUniqueId = "select rpt_id, rpt_name from rpt_mstr where upper(unique_id) = upper(?)";

  /**
   * Get the list of suppliers for a report.
   */
  @SuppressWarnings("javadoc")
  static final String callGetSuppl = "begin get_suppl(?,?,?); end;";

  @SuppressWarnings("javadoc")
  static final String selectChildRpts = "select rpt_id, attribi from rpt_mstr where parent_rpt_id = ?";

  /**
   * Only ids of 0 or above qualify, returned as text. attribi counts as missing when null or empty
   * after trimming.
   */
  @SuppressWarnings("javadoc")
  static final String selectRptIdsMissingAttribi = "select  to_char(rpt_id) from rpt_mstr where rpt_id >= 0 and (attribi is null OR length(trim(attribi)) = 0)";

  @SuppressWarnings("javadoc")
  static final String updateAttribi = "update rpt_mstr set attribi = ? where rpt_id = ?";

  /**
   * Function form with three inputs after the return marker.
   */
  @SuppressWarnings("javadoc")
  static final String callGetLoginRpt = "{? = call get_login_rpt(?,?,?)}";

  /**
   * Anonymous block with a long run of positional markers that must match get_rpt_details'
   * parameter order exactly.
   */
  @SuppressWarnings("javadoc")
  static final String callGetRptDetails = "begin get_rpt_details(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?); end;";

  @SuppressWarnings("javadoc")
  static final String callGetLoginAdm = "{? = call get_login_adm(?,?)}";

  @SuppressWarnings("javadoc")
  static final String callGetAdmRpt = "begin get_adm_rpt(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?); end;";

  @SuppressWarnings("nls")
  static final String callUpdRpt = "begin upd_rpt(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?); end;";

  /**
   * Each execution draws one new report id from rpt_id_seq.
   */
  @SuppressWarnings("javadoc")
  static final String nextRptId = "select rpt_id_seq.nextval from dual";

  @SuppressWarnings("javadoc")
  static final String selectRptName = "Select rpt_name from rpt_mstr where rpt_id = ?";

  /**
   * Function form with one input; del_rpt and del_rpt_cascade each take two.
   */
  @SuppressWarnings("javadoc")
  static final String callOkToDelete = "{? = call ok_to_delete(?)}";

  @SuppressWarnings("javadoc")
  static final String callDelRpt = "{call del_rpt(?,?)}";

  /**
   * Deletes a report with cascading.
   */
  @SuppressWarnings("javadoc")
  static final String callDelRptCascade = "{call del_rpt_cascade(?,?)}";

  /**
   * Returns the direct children only, sorted by comp_seq, then rpt_id.
   */
  @SuppressWarnings("nls")
  static final String selectChildRptIds = "select rpt_id from rpt_mstr where parent_rpt_id = ? order by comp_seq, rpt_id";

  /**
   * Adds a case-insensitive owner match to selectChildRptIds.
   */
  @SuppressWarnings("javadoc")
  static final String selectChildRptIdsByOwner = "select rpt_id from rpt_mstr where parent_rpt_id = ? and upper(rpt_owner) = upper(?) order by comp_seq, rpt_id";

  /**
   * Only direct children whose child_type is 'composite', in the same comp_seq order.
   */
  static final String selectCompositeChildren = "select rpt_id, unique_id, rpt_name,attribi,type from rpt_mstr where parent_rpt_id = ? and child_type = 'composite' order by comp_seq, rpt_id";

  @SuppressWarnings("nls")
  static final String selectLinkedRpts = "select rpt_id from rpt_mstr where link_to = ?";

  @SuppressWarnings("javadoc")
  static final String callGetParentPrivs = "{? = call get_parent_privs(?,?)}";

  @SuppressWarnings("javadoc")
  static final String callRptMoveUpdown = "{call rpt_moveupdown(?,?,?)}";

  @SuppressWarnings("javadoc")
  static final String callRptSearch = "{? = call rpt_search(?,?)}";

  /**
   * CONNECT BY walks down from the bound rpt_id through parent_rpt_id links, returning that report
   * and all its descendants. The plain ORDER BY then sorts the whole set by comp_seq and rpt_id,
   * so rows do not come out in tree order.
   */
  @SuppressWarnings("nls")
  static final String selectRptHierarchy = "select rpt_id from rpt_mstr connect by prior rpt_id=parent_rpt_id start with rpt_id = ? "
      + "order by comp_seq, rpt_id";

  /**
   * Joins on vers = prod_vers, so the gqd value comes from the report's production version only.
   */
  @SuppressWarnings("javadoc")
  static final String selectGqd = "select A.gqd from mstr_attr A, rpt_mstr B where A.rpt_id = B.rpt_id and A.vers =   B.prod_vers and A.rpt_Id = ?";

  /**
   * The fetched value is the id bound as the first marker of insertNote.
   */
  @SuppressWarnings("javadoc")
  static final String nextNotesSeq = "select rpt_notes_seq.nextval from dual";

  @SuppressWarnings("javadoc")
  static final String insertNote = "insert into rpt_notes(id,rpt_id,login_id,access_type,text,created,last_updated,key1) values(?,?,?,?,?,?,?,?)";

  /**
   * Markers bind as rpt_id, then login. Notes with access_type 2 or 3 are visible to everyone;
   * access_type 1 notes only to their own login. The left outer join keeps notes whose author has
   * no rpt_users row, with null names.
   */
  @SuppressWarnings("javadoc")
  static final String selectNotes = "select a.id, a.rpt_id as \"reportId\", a.login_id  as \"user\", a.access_type as \"accessType\", a.text, "
      + "a.created as \"createdDate\", a.last_updated as \"lastUpdatedDate\", a.key1, b.first_name as \"userFirstName\", b.last_name as \"userLastName\" "
      + "from rpt_notes a left outer join rpt_users b on a.login_id = b.login_id "
      + "where a.rpt_id = ? and (a.access_type = 2 or a.access_type = 3 or (a.access_type = 1 and a.login_id = ?)) order by a.created desc";

  /**
   * The third marker is a LIKE pattern whose wildcards the caller supplies, for example 'k1%'.
   * Notes with a null key1 always pass this filter.
   */
  @SuppressWarnings("javadoc")
  static final String selectNotesFiltered = "select a.id, a.rpt_id  as \"reportId\", a.login_id  as \"user\", a.access_type as \"accessType\", a.text, "
      + "a.created as \"createdDate\", a.last_updated as \"lastUpdatedDate\", a.key1, b.first_name as \"userFirstName\", b.last_name as \"userLastName\" "
      + "from rpt_notes a left outer join rpt_users b on a.login_id = b.login_id "
      + "where a.rpt_id = ? and (a.access_type = 2 or a.access_type = 3 or (a.access_type = 1 and a.login_id = ?)) and ((a.key1 is NULL) or (a.key1 like ?)) order by a.created desc";

  /**
   * attach_obj starts as an empty BLOB and is filled through the locator from
   * selectAttachObjForUpdate. The id comes from nextAttachmentSeq.
   */
  @SuppressWarnings("javadoc")
  static final String insertNoteAttachment = "insert into rpt_note_attachments(id,note_id,file_name,file_type, attach_obj) values(?,?,?,?, EMPTY_BLOB())";

  @SuppressWarnings("javadoc")
  static final String selectNoteAttachments = "select id, note_id as \"noteId\", file_Name as \"fileName\", file_type as \"fileType\" from rpt_note_attachments where note_id = ?";

  /**
   * Unlike selectNoteAttachments, also returns attach_obj, for a single attachment id.
   */
  @SuppressWarnings("javadoc")
  static final String selectNoteAttachment = "select id, note_id as \"noteId\", file_Name as \"fileName\", file_type as \"fileType\", attach_obj as \"attachment\" from rpt_note_attachments where id = ?";

  @SuppressWarnings("javadoc")
  static final String nextAttachmentSeq = "select rpt_note_attachments_seq.nextval from dual";

  /**
   * Locks the attachment row until the transaction ends, while attach_obj is written.
   */
  @SuppressWarnings("javadoc")
  static final String selectAttachObjForUpdate = "SELECT attach_obj from rpt_note_attachments where id = ? for update";

  /**
   * Applies the same visibility filter as selectNotes, so the count equals that query's row count
   * for the same arguments. The filtered count mirrors selectNotesFiltered the same way.
   */
  @SuppressWarnings("javadoc")
  static final String countNotes = "select count(*) from rpt_notes where rpt_id = ? and (access_type = 2 or access_type = 3 or (access_type = 1 and login_id = ?))";

  @SuppressWarnings("javadoc")
  static final String countNotesFiltered = "select count(*) from rpt_notes where rpt_id = ? and (access_type = 2 or access_type = 3 or (access_type = 1 and login_id = ?)) and ((key1 is NULL) or (key1 like ?))";

  /**
   * The id is bound last; rpt_id, login_id and created are left unchanged.
   */
  @SuppressWarnings("javadoc")
  static final String updateNote = "update rpt_notes set access_type = ?, text =?, last_updated = ? where id = ?";

  /**
   * <<ATTACHMENT_IDS>> is replaced with the ids to keep, for example 3,7. An empty list leaves
   * "NOT IN()", which Oracle rejects. When nothing is kept, deleteAttachmentsByNote covers that
   * case.
   */
  @SuppressWarnings("javadoc")
  static final String deleteAttachmentsExcept = "delete from rpt_note_attachments where note_id = ? " + "and id NOT IN(<<ATTACHMENT_IDS>>)";

  @SuppressWarnings("javadoc")
  static final String deleteAttachmentsByNote = "delete from rpt_note_attachments where note_id = ?";

  /**
   * Removes only the rpt_notes row; attachments keyed by note_id have their own delete statement.
   */
  @SuppressWarnings("javadoc")
  static final String deleteNote = "delete from rpt_notes where id = ?";

  @SuppressWarnings("javadoc")
  static final String deleteAttachment = "delete from rpt_note_attachments where id = ?";
}
