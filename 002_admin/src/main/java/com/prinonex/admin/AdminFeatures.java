/*
 * Decides whether an admin feature, named by one of the string keys below, is allowed, denied or
 * hidden for a user. getFeatureAccess takes the user type of the user logged in to AdminContext
 * and passes it to getFeatureAccessForUserType. That method tries three sources in order: the
 * inherited isFeatureEnabled switch, then the logged-in user's profile, then the bit mask
 * SMDDefaults holds for the feature. The first source that gives an answer wins, and a feature
 * with no entry in any of them is allowed. One shared instance is created when the class loads and
 * handed out by getInstance.
 */
package com.prinonex.admin;

import com.prinonex.common.FeatureConstants;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.UserProfile;
import com.prinonex.reporter.FeatureChecker;

//---------------------------------------------------------------------
/**
 * Access levels for admin features and the checks that decide them.
 */
public final class AdminFeatures extends FeatureChecker implements FeatureConstants
{
  /**
   * Created eagerly when the class loads; since the constructor is private, this is the only
   * instance getInstance can return.
   */
  private static AdminFeatures instance = new AdminFeatures();

  /**
   * Each feature name is also the lookup key for isFeatureEnabled, the profile's getFeatureValue
   * and the SMDDefaults admin features map, so changing a string stops it matching entries keyed
   * by the old value.
   */
  public static final String LIC_KEY_UPDATE       = "LIC_KEY_UPDATE";
  public static final String DATA_SOURCES_UPDATE  = "DATA_SOURCES_UPDATE";
  public static final String USERS_UPDATE         = "USERS_UPDATE";
  public static final String GROUPS_UPDATE        = "GROUPS_UPDATE";
  public static final String PROFILES_UPDATE      = "PROFILES_UPDATE";
  public static final String TEMPLATES_UPDATE     = "TEMPLATES_UPDATE";
  public static final String CALLABLE_REPORTS_MAP_UPDATE  = "CALLABLE_REPORTS_MAP_UPDATE";
  public static final String GLOBAL_FIELD_FORMAT_UPDATE   = "GLOBAL_FIELD_FORMAT_UPDATE";
  public static final String GLOBAL_EXPRESSIONS_UPDATE    = "GLOBAL_EXPRESSIONS_UPDATE";
  public static final String THEMES_UPDATE                = "THEMES_UPDATE";
  public static final String TIMEOUTS_UPDATE              = "TIMEOUTS_UPDATE";
  public static final String TIMEZONES_UPDATE             = "TIMEZONES_UPDATE";
  public static final String BROADCASTING_UPDATE          = "BROADCASTING_UPDATE";

  public static final String CLEAR_REPORT_CACHE   = "CLEAR_REPORT_CACHE";
  public static final String CLEAR_AUDIT_LOG      = "CLEAR_AUDIT_LOG";
  public static final String CLEAR_RUN_REPORT_LOG = "CLEAR_RUN_REPORT_LOG";
  public static final String CHANGE_RUN_REPORT_LOG = "CHANGE_RUN_REPORT_LOG";
  public static final String CLEAR_ETL_LOG        = "CLEAR_ETL_LOG";
  public static final String SCHEDULED_REPORTS_UPDATE  = "SCHEDULED_REPORTS_UPDATE";

  public static final String EXPORT_REPORT  = "EXPORT_REPORT";
  public static final String IMPORT_REPORT  = "IMPORT_REPORT";
  public static final String ADD_REPORT     = "ADD_REPORT";
  public static final String DELETE_REPORT  = "DELETE_REPORT";
  public static final String UPDATE_REPORT  = "UPDATE_REPORT";
  public static final String UPDATE_ALL_CHECKOUT_REPORTS = "UPDATE_ALL_CHECKOUT_REPORTS";
  public static final String CHECKIN_REPORT = "CHECKIN_REPORT";
  public static final String CHECKOUT_REPORT = "CHECKOUT_REPORT";
  public static final String CANCEL_CHECKOUT_REPORT = "CANCEL_CHECKOUT_REPORT";

  public static final String SCHEDULER_START      = "SCHEDULER_START";
  public static final String ACTIVE_USERS         = "ACTIVE_USERS";
  public static final String CLEAR_REPOSITORY_CACHE = "CLEAR_REPOSITORY_CACHE";
  public static final String LOCK_REPOSITORY      = "LOCK_REPOSITORY";
  public static final String REFRESH_ANY_METADATA = "REFRESH_ANY_METADATA";
  public static final String SQL_EDIT_MANUAL      = "SQL_EDIT_MANUAL";
  public static final String CREATE_DATA_OBJECT   = "CREATE_DATA_OBJECT";
  public static final String USE_DATABASE_TABLES  = "USE_DATABASE_TABLES";
  public static final String MANAGE_CONFIGURATION = "MANAGE_CONFIGURATION";
  public static final String RELOAD_CONFIGURATION = "RELOAD_CONFIGURATION";
  public static final String ETL_TARGET_UPDATE    = "ETL_TARGET_UPDATE";

  public static final String PRE_GREX             = "PRE_GREX";
  public static final String PRE_PIVOT            = "PRE_PIVOT";

  /**
   * Results of getFeatureAccessForUserType: DENIED comes only from the enabled switch, while the
   * profile and default rules give HIDDEN instead.
   */
  public static final int FEATURE_ALLOWED   = 1;
  public static final int FEATURE_DENIED    = 2;
  public static final int FEATURE_HIDDEN    = 3;

  //---------------------------------------------------------------------
  /**
   * getInstance - get singleton instance
   *
   * @return          the singleton instance
   */
  public static AdminFeatures getInstance()
  {
    return instance;
  }

  //---------------------------------------------------------------------
  /**
   * Allowable values are FEATURE_ALLOWED, FEATURE_HIDDEN, FEATURE_DENIED
   */
  public int getFeatureAccess (String feature_)
  {
    // The result depends on the user currently logged in to AdminContext.
    return getFeatureAccessForUserType (feature_,
      AdminContext.getInstance().getUserInfo().getUserType());
  }


  /**
   * Access of a feature for the given user type
   */
  public int getFeatureAccessForUserType (String feature_, int type_)
  {
    // First check whether the feature is enabled at all
    Boolean allowed = isFeatureEnabled (feature_);
    
    // Only an explicit false stops here; null means the switch gives no answer, and checking moves
    // on to the profile.
    if (allowed != null && !allowed)
    {
      return FEATURE_DENIED;
    }

    // check profile
    allowed = getProfileFeatureAccess (feature_);
    
    // The profile is read from the user logged in to AdminContext, not derived from type_, so it
    // decides even when another user type is passed in.
    if (allowed != null)
    {
      // profile setting
      return allowed ? FEATURE_ALLOWED : FEATURE_HIDDEN;
    }

    // get default values for feature
    Integer defInt = SMDDefaults.getInstance().getAdminFeaturesMap().get (feature_);
    
    // null means allow always
    if (defInt != null)
    {
      // The default is a bit mask: bit value 2 grants admin users, 4 grants dev users and 8 grants
      // power users. For example, with 6 an admin or dev user is allowed, while a power user whose
      // type is not also classed as dev is hidden.
      int def = defInt.intValue();

      // check if user has rights
      boolean isAdminUser = false;

      if (ReportUser.isAdminUser (type_))
      {
        isAdminUser = ((def & 2) != 0);
      }
      
      // An admin type whose bit is clear falls through to the dev and power checks, which decide
      // the result if ReportUser also classes that type as dev or power.
      if (!isAdminUser && ReportUser.isDevUser (type_))
      {
        return (((def & 4) != 0) ? 
          FEATURE_ALLOWED : FEATURE_HIDDEN);
      }
      
      if (!isAdminUser && ReportUser.isPowerUser (type_))
      {
        return (((def & 8) != 0) ? 
          FEATURE_ALLOWED : FEATURE_HIDDEN);
      }
      
      // Reached by admin types lacking bit 2 that are neither dev nor power, and by every other
      // user type.
      if (!isAdminUser)
      {
        return FEATURE_HIDDEN;
      }
    }

    // Reached when the feature has no default entry, or when the user is admin and the mask has
    // bit 2 set.
    return FEATURE_ALLOWED;
  }

  //---------------------------------------------------------------------
  /**
   * getProfileFeatureAccess - get access to a feature from the user's profile
   *
   * @param feature_    feature name
   *
   * @return            true or false if the profile decides, else null
   */
  private Boolean getProfileFeatureAccess (String feature_)
  {
    // Profile value 1 maps to true and 2 to false; any other value, or no profile at all, leaves
    // null so the caller falls back to the defaults.
    UserProfile profile = AdminContext.getInstance().getUserInfo().
      getUserProfile();
    Boolean allowed = null;
    
    if (profile != null)
    {
      int fval = profile.getFeatureValue (feature_);
      
      if (fval == 1)
      {
        allowed = true;
      }
      else if (fval == 2)
      {
        allowed = false;
      }
    }
    
    return allowed;
  }

  //---------------------------------------------------------------------
  private AdminFeatures()
  {
    // prevent instantiation
  }
}
