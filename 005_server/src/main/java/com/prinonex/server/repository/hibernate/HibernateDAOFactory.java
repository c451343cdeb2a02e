package com.prinonex.server.repository.hibernate;

import com.prinonex.server.repository.base.DAOFactory;
import com.prinonex.server.repository.base.LicenseDAO;
import com.prinonex.server.servlet.ServerManager;

/**
 * JPA factory (repository type "jpa"): the DAOs share one EntityRepositoryManager per environment,
 * built by initialise, so setEnv must be called first. Every getter builds a new DAO bound to this
 * factory.
 */
public final class HibernateDAOFactory implements DAOFactory {

	private String env;

	private EntityRepositoryManager repMgr;

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	/**
	 * The entity manager factory is built on first use, so a new repository gets its tables from
	 * the install patch (PatchManager) before Hibernate's schema update looks at them; the manager
	 * rebuilds it on a config reload.
	 */
	@Override
	public void initialise() {
		repMgr = new EntityRepositoryManager(env);
		ServerManager.getInstance().addReloadListener(repMgr);
	}

	@Override
	public void close() {
		if (repMgr != null) {
			repMgr.close();
		}
	}

	public EntityRepositoryManager getRepMgr() {
		return repMgr;
	}

	@Override
	public ReportUserDAO getUserDAO() {
		return new ReportUserDAO(this);
	}

	@Override
	public HibernateGroupDAO getGroupDAO() {
		return new HibernateGroupDAO(this);
	}

	@Override
	public HibernateSchedulerDAO getSchedulerDAO() {
		return new HibernateSchedulerDAO(this);
	}

	@Override
	public HibernateCacheDAO getCacheDAO() {
		return new HibernateCacheDAO(this);
	}

	@Override
	public DataObjectDAO getDataObjectDAO() {
		return new DataObjectDAO(this);
	}

	@Override
	public SchemaSetupDAO getPatchDAO() {
		return new SchemaSetupDAO(this);
	}

	@Override
	public HibernateFormatMaskDAO getFormatMaskDAO() {
		return new HibernateFormatMaskDAO(this);
	}

	@Override
	public HibernateLogDAO getLogDAO() {
		return new HibernateLogDAO(this);
	}

	/**
	 * The JPA repository keeps no licence key: its licence DAO finds none, so the server works from
	 * its licence file (or its fallback without one).
	 */
	@Override
	public LicenseDAO getLicenseDAO() {
		return new LicenseKeyDAO(this);
	}

	@Override
	public SessionDAO getSessionDAO() {
		return new SessionDAO(this);
	}

	@Override
	public HibernateStubDAO getFunctionDAO() {
		return new HibernateStubDAO(this);
	}

	@Override
	public DataSourceDAO getDatasourceDAO() {
		return new DataSourceDAO(this);
	}

	@Override
	public TimezoneDAO getTimezoneDAO() {
		return new TimezoneDAO(this);
	}

	@Override
	public TimeoutDAO getTimeoutDAO() {
		return new TimeoutDAO(this);
	}

	@Override
	public HibernateBroadCastDAO getBroadCastDAO() {
		return new HibernateBroadCastDAO(this);
	}

	@Override
	public HibernateProfileDAO getProfileDAO() {
		return new HibernateProfileDAO(this);
	}

	@Override
	public HibernateReportRepository getReportDAO() {
		return new HibernateReportRepository(this);
	}

	@Override
	public OpenReportItemDAO getOpenReportDAO() {
		return new OpenReportItemDAO(this);
	}

	@Override
	public GlobalExpressionDAO getGlobalExpressionDAO() {
		return new GlobalExpressionDAO(this);
	}

	@Override
	public ReportTemplateDAO getTemplateDAO() {
		return new ReportTemplateDAO(this);
	}

	@Override
	public ETLTaskDAO getETLTargetDAO() {
		return new ETLTaskDAO(this);
	}

	@Override
	public RepositoryMetadataDAO getRepositoryDAO() {
		return new RepositoryMetadataDAO(this);
	}

	@Override
	public HibernateVersionControlDAO getVersionControlDAO() {
		return new HibernateVersionControlDAO(this);
	}

	@Override
	public HibernateThemeDAO getThemeDAO() {
		return new HibernateThemeDAO(this);
	}

	@Override
	public ReportTreatmentDAO getTreatmentDAO() {
		return new ReportTreatmentDAO(this);
	}

	@Override
	public FavoriteDAO getFavoriteDAO() {
		return new FavoriteDAO(this);
	}

	@Override
	public SMDReportNoteDAO getNotesDAO() {
		return new SMDReportNoteDAO(this);
	}

	@Override
	public StatsDAO getStatsDAO() {
		return new StatsDAO(this);
	}

	@Override
	public AdvertDAO getAdvertDAO() {
		return new AdvertDAO(this);
	}
}
