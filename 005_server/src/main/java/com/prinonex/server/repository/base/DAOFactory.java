package com.prinonex.server.repository.base;

/**
 * A factory for creating DAO objects.
 */
public interface DAOFactory {
		
	/**
	 * The environment name this factory serves.
	 */
	public void setEnv(String env);
	
	public String getEnv();
	
    /**
     * Initialize.
     */
    public void initialise();
    
    /**
     * Close.
     */
    public void close();
	
    /**
     * Gets the user dao.
     * 
     * @return the user dao
     */
    public UserDAO getUserDAO();
	
    /**
     * Gets the group dao.
     * 
     * @return the group dao
     */
    public GroupDAO getGroupDAO();
	
    /**
     * Gets the scheduler dao.
     * 
     * @return the scheduler dao
     */
    public SchedulerDAO getSchedulerDAO();
	
    /**
     * Gets the cache dao.
     * 
     * @return the cache dao
     */
    public CacheDAO getCacheDAO();
	
    /**
     * Gets the data object dao.
     * 
     * @return the data object dao
     */
    public DataObjectDAO getDataObjectDAO();
	
    /**
     * Gets the patch dao.
     * 
     * @return the patch dao
     */
    public PatchDAO getPatchDAO();
    		
    /**
     * Gets the format mask dao.
     * 
     * @return the format mask dao
     */
    public FormatMaskDAO getFormatMaskDAO();
    		
    /**
     * Gets the log dao.
     * 
     * @return the log dao
     */
    public LogDAO getLogDAO();

    /**
     * Gets the license dao.
     * 
     * @return the license dao
     */
    public LicenseDAO getLicenseDAO();

    /**
     * Gets the session dao.
     * 
     * @return the session dao
     */
    public SessionDAO getSessionDAO();
    
    /**
     * Gets the function dao.
     * 
     * @return the function dao
     */
    public FunctionDAO getFunctionDAO();
	
    /**
     * Gets the datasource dao.
     * 
     * @return the datasource dao
     */
    public DatasourceDAO getDatasourceDAO();

    /**
     * Gets the timezone dao.
     * 
     * @return the timezone dao
     */
    public TimezoneDAO getTimezoneDAO();

    /**
     * Gets the timeout dao.
     * 
     * @return the timeout dao
     */
    public TimeoutDAO getTimeoutDAO();    
    
    /**
     * Gets the broad cast dao.
     * 
     * @return the broad cast dao
     */
    public BroadCastDAO getBroadCastDAO();

    /**
     * Gets the profile dao.
     * 
     * @return the profile dao
     */
    public ProfileDAO getProfileDAO();
    
    /**
     * Gets the report dao.
     * 
     * @return the report dao
     */
    public ReportDAO getReportDAO();
    
    /**
     * Gets the open report dao.
     * 
     * @return the open report dao
     */
    public OpenReportDAO getOpenReportDAO();

    /**
     * Gets the global expression dao.
     * 
     * @return the global expression dao
     */
    public GlobalExpressionDAO getGlobalExpressionDAO();
	
    /**
     * Gets the template dao.
     * 
     * @return the template dao
     */
    public TemplateDAO getTemplateDAO();
	
    /**
     * Gets the etl target dao.
     * 
     * @return the etl target dao
     */
    public ETLTargetDAO getETLTargetDAO();

    /**
     * Gets the repository dao.
     * 
     * @return the repository dao
     */
    public RepositoryDAO getRepositoryDAO();
    
    /**
     * Gets the version control dao.
     * 
     * @return the version control dao
     */
    public VersionControlDAO getVersionControlDAO();
	
    /**
     * Gets the theme dao.
     * 
     * @return the theme dao
     */
    public ThemeDAO getThemeDAO();
	
    /**
     * Gets the treatment dao.
     * 
     * @return the treatment dao
     */
    public TreatmentDAO getTreatmentDAO();
	
    /**
     * Gets the favourite dao.
     * 
     * @return the favourite dao
     */
    public FavoriteDAO getFavoriteDAO();
	
    /**
     * Gets the notes dao.
     * 
     * @return the notes dao
     */
    public NotesDAO getNotesDAO();
	
    /**
     * Gets the stats dao.
     * 
     * @return the stats dao
     */
    public StatsDAO getStatsDAO();
    
    /**
     * Gets the advert dao.
     * 
     * @return the advert dao
     */
    public AdvertDAO getAdvertDAO();
    
    
}
