/*
 * Creates the Oracle-backed data access objects for one environment name. Call setEnv before any
 * DAO getter, because every getter passes the current env value into a new object's constructor.
 * Each call returns a fresh instance, so the factory caches nothing and shares nothing between
 * callers. initialise and close are empty.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.server.repository.base.AdvertDAO;
import com.prinonex.server.repository.base.BroadCastDAO;
import com.prinonex.server.repository.base.DAOFactory;
import com.prinonex.server.repository.base.DatasourceDAO;
import com.prinonex.server.repository.base.ETLTargetDAO;
import com.prinonex.server.repository.base.FavoriteDAO;
import com.prinonex.server.repository.base.FormatMaskDAO;
import com.prinonex.server.repository.base.FunctionDAO;
import com.prinonex.server.repository.base.GlobalExpressionDAO;
import com.prinonex.server.repository.base.GroupDAO;
import com.prinonex.server.repository.base.LicenseDAO;
import com.prinonex.server.repository.base.LogDAO;
import com.prinonex.server.repository.base.NotesDAO;
import com.prinonex.server.repository.base.OpenReportDAO;
import com.prinonex.server.repository.base.PatchDAO;
import com.prinonex.server.repository.base.ProfileDAO;
import com.prinonex.server.repository.base.ReportDAO;
import com.prinonex.server.repository.base.RepositoryDAO;
import com.prinonex.server.repository.base.SchedulerDAO;
import com.prinonex.server.repository.base.SessionDAO;
import com.prinonex.server.repository.base.StatsDAO;
import com.prinonex.server.repository.base.TemplateDAO;
import com.prinonex.server.repository.base.ThemeDAO;
import com.prinonex.server.repository.base.TimeoutDAO;
import com.prinonex.server.repository.base.TimezoneDAO;
import com.prinonex.server.repository.base.TreatmentDAO;
import com.prinonex.server.repository.base.VersionControlDAO;

public final class OracleDAOFactory implements DAOFactory {

    /**
     * Environment name given to each DAO. It is null until setEnv is called, and changing it
     * affects only DAOs created afterwards.
     */
    private String env;

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    /**
     * Nothing is opened here, so there is nothing for close to release either.
     */
    @Override
    public void initialise() {
    }

    @Override
    public void close() {
    }

    @Override
    public SchedulerDAO getSchedulerDAO() {
        return new ScheduleReportRepository(env);
    }

    /**
     * Returns the concrete UserRepository rather than the interface type, a covariant return, so
     * callers holding this factory need no cast.
     */
    @Override
    public UserRepository getUserDAO() {
        return new UserRepository(env);
    }

    /**
     * Also covariant: callers get OracleCacheDAO itself, whose methods use stored procedures and
     * direct SQL.
     */
    @Override
    public OracleCacheDAO getCacheDAO() {
        return new OracleCacheDAO(env);
    }

    /**
     * Likewise returns the concrete OracleDataObjectRepository.
     */
    @Override
    public OracleDataObjectRepository getDataObjectDAO() {
        return new OracleDataObjectRepository(env);
    }

    @Override
    public PatchDAO getPatchDAO() {
        // Patch handling uses OracleDatabaseDAO, which reports patches as always applied and runs
        // patch SQL directly.
        return new OracleDatabaseDAO(env);
    }

    @Override
    public FormatMaskDAO getFormatMaskDAO() {
        return new FieldFormatRepository(env);
    }

    @Override
    public LogDAO getLogDAO() {
        return new OracleLogRepository(env);
    }

    @Override
    public FunctionDAO getFunctionDAO() {
        return new CallableFunctionRepository(env);
    }

    @Override
    public LicenseDAO getLicenseDAO() {
        return new LicenseDao(env);
    }

    @Override
    public SessionDAO getSessionDAO() {
        return new SessionDao(env);
    }

    @Override
    public BroadCastDAO getBroadCastDAO() {
        return new BroadcastMessageDao(env);
    }

    @Override
    public ProfileDAO getProfileDAO() {
        return new OracleUserProfileRepository(env);
    }

    @Override
    public TimeoutDAO getTimeoutDAO() {
        return new TimeoutRepository(env);
    }

    @Override
    public TimezoneDAO getTimezoneDAO() {
        return new TimezoneDao(env);
    }

    @Override
    public ReportDAO getReportDAO() {
        // Each of these getters builds a new repository object for the current env on every call,
        // so callers should keep the instance if they need the same one again.
        return new OracleReportRepository(env);
    }

    @Override
    public DatasourceDAO getDatasourceDAO() {
        return new DataSourceRepository(env);
    }

    @Override
    public OpenReportDAO getOpenReportDAO() {
        return new OracleOpenReportRepository(env);
    }

    @Override
    public GlobalExpressionDAO getGlobalExpressionDAO() {
        return new GlobalExpressionDao(env);
    }

    @Override
    public TemplateDAO getTemplateDAO() {
        return new OracleReportTemplateRepository(env);
    }

    @Override
    public GroupDAO getGroupDAO() {
        return new UserGroupDao(env);
    }

    @Override
    public RepositoryDAO getRepositoryDAO() {
        return new OracleDefaultsRepository(env);
    }

    @Override
    public VersionControlDAO getVersionControlDAO() {
        return new OracleVersionControlRepository(env);
    }

    @Override
    public ETLTargetDAO getETLTargetDAO() {
        return new OracleEtlRepository(env);
    }

    @Override
    public ThemeDAO getThemeDAO() {
        // Themes are served by OracleThemeRepository, built with the same env.
        return new OracleThemeRepository(env);
    }

    @Override
    public TreatmentDAO getTreatmentDAO() {
        return new OracleTreatmentRepository(env);
    }

    @Override
    public FavoriteDAO getFavoriteDAO() {
        return new ReportPrefDao(env);
    }

    @Override
    public NotesDAO getNotesDAO() {
        return new ReportNoteDao(env);
    }

    @Override
    public StatsDAO getStatsDAO() {
        return new StatsDao(env);
    }

    @Override
    public AdvertDAO getAdvertDAO() {
        // OracleAdvertDAO throws UnsupportedOperationException from every data method, so adverts
        // cannot be used through this factory.
        return new OracleAdvertDAO(env);
    }
}
