/*
 * Acts as the single server-wide controller for a servlet web application. One eagerly created
 * instance finds the application home from system properties, environment variables or servlet
 * init parameters, then loads layered XML configuration, defaults and function definitions. It
 * then builds resource bundles, license data, per-database environments and the geo map, in the
 * order initialize fixes. Configuration and defaults are published through static singletons that
 * later steps read, so home resolution must come before loading, and loading before anything that
 * reads SMDConfiguration.getInstance. Environments are created lazily by id, cached and registered
 * as reload listeners, so a later reload pushes a ConfigReloadEvent to each of them. The class
 * also supplies shared helpers for parameter token substitution, session-held pivot state, license
 * message mapping, memory checks and compressed Base64 text.
 */
package com.prinonex.server.servlet;

import com.prinonex.events.EventNotifier;
import com.prinonex.common.DateValue;
import com.prinonex.common.FunctionManager;
import com.prinonex.common.GlobalExpression;
import com.prinonex.common.HiddenParaValue;
import com.prinonex.common.LicenseInformation;
import com.prinonex.common.LicenseKeyDetails;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.NumericValue;
import com.prinonex.common.Os;
import com.prinonex.common.ParaValue;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SQLValue;
import com.prinonex.common.ServerException;
import com.prinonex.common.StringValue;
import com.prinonex.common.Utils;
import com.prinonex.reporter.data.PivotManager;
import com.prinonex.server.config.ConfigXmlHandler;
import com.prinonex.server.config.DefaultsLoader;
import com.prinonex.server.map.MapLocationRegistry;
import com.prinonex.server.map.MapTileCache;
import com.prinonex.server.scheduler.ReportScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.dbutils.QueryRunner;

/**
 * This is the main server class
 * This manages all the initialization
 * 
 * Also maintains different environments
 */
public final class ServerManager
{
	/**
	 * Set by initialize; every packaged resource lookup and init parameter read below goes through
	 * it, so those methods can only work after initialize has stored the context.
	 */
	private ServletContext servletContext;

	//sequence for generated ids
	private long idSequence=1;

	/**
	 * Cache of built bundles keyed by resolved language plus the two include flags, for example
	 * de:false:true; applyConfigurationChange clears it so the next request rebuilds from the
	 * files.
	 */
	private Map<String, SMDResourceBundle> resourceBundles =new HashMap<String, SMDResourceBundle>();
	/**
	 * Changed only through incrementRequestCount and read through getRequestCount.
	 */
	private long requestCount=0;

	/**
	 * Environments keyed by database id, filled lazily by getEnvironment; each id gets one object
	 * that is reused afterwards, including at shutdown.
	 */
	private Map<String, EnvironmentManager> environments=new HashMap<String, EnvironmentManager>();
	private ThreadPoolExecutor threadPool;
	/**
	 * Stays null until loadLicenseInformation installs a value; checkDataSourceCountWithLimit
	 * reports a null value as a missing license file.
	 */
	private LicenseInformation licenseInformation;

	/**
	 * Set only after the whole start-up sequence succeeds, so an exception thrown earlier leaves
	 * it false and a later initialize call runs the sequence again.
	 */
	private boolean initialized=false;
	/**
	 * Makes shutdown run its closing sequence at most once.
	 */
	private boolean closed=false;

	/**
	 * Receives every config reload event in insertion order; addReloadListener keeps duplicates
	 * out.
	 */
	private List<ConfigReloadListener> reloadListeners=new ArrayList<ConfigReloadListener>();
	/**
	 * Home path values handed to SMDConfiguration, keyed by the property name that supplied them,
	 * plus CONTEXT holding the web application name; rebuilt on each resolveHomeDirectories call.
	 */
	private Map<String, String> pathOverrides=new HashMap<String, String>();

	/**
	 * Comes from the home property that matches appType and may be null when none of the lookup
	 * sources defines it.
	 */
	private String appHome;
	private String contextName;
	/**
	 * Filled by loadConfigAndDefaults as main config, defaults and functions file names at indexes
	 * 0, 1 and 2; loadReportFunctions, createAppHomeDirectories, saveConfigData and
	 * readDefaultsFile index into it, so configuration must be loaded before they run.
	 */
	private String[] configFileNames;
	/**
	 * Prefix of system-level file names; type 3 switches it to the capitalised form, giving paths
	 * such as system/System_ followed by the defaults file name.
	 */
	private String configPrefix="system";
	/**
	 * 1, 2 or 3 as chosen from the APP_TYPE init parameter; it selects every configuration file
	 * name and the home property used.
	 */
	private int appType=1;

	/**
	 * Built when the class loads, so getInstance never returns null, but the instance has no
	 * servlet context until initialize runs.
	 */
	private static ServerManager instance=new ServerManager();

	private ServerManager()
	{
		// Keeps 10 core threads, grows to 50, and idle extra threads end after 300 seconds; a
		// SynchronousQueue holds no tasks, so a submit while all 50 threads are busy is rejected
		// by the executor's default policy instead of waiting.
		threadPool=new ThreadPoolExecutor(10,50,300, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	}

	/**
	 * Returns the shared instance built at class load.
	 */
	public static ServerManager getInstance()
	{
		return instance;
	}

	/**
	 * Each step reads state the previous one published: home directories feed the configuration
	 * paths, the configuration supplies log settings and the language, and the resource bundle
	 * must exist before logServerInfo reads Version and BuildNumber from it.
	 */
	public void initialize(ServletContext servletContext) throws IOException
	{
		if(!initialized)
		{
			Utils.logInfo("Server initialization started");

			this.servletContext=servletContext;

			resolveHomeDirectories();
			// Loads only when no SMDConfiguration instance is published yet; exceptions inside are
			// printed and not rethrown, so start-up carries on.
			ensureConfigurationLoaded();
			LogManager.initialize();
			
			loadResourceBundle();
			logServerInfo();

			// License information is loaded before the environments are set up, and each
			// environment then refreshes its license restrictions.
			loadLicenseInformation();
			initEnvironments();
			loadGeoMap();
			ReportScheduler.startAllSchedulers();
			initialized=true;

			// The log manager is registered for events only after initialization is marked
			// complete.
			EventNotifier.register(new LogManager());
			LogManager.logInfo("Server initialization completed");
		}
	}

	/**
	 * APP_TYPE is matched ignoring case to two names giving types 2 and 3; anything else,
	 * including a missing parameter, gives type 1. The home property for that type is then read
	 * through getConfigProperty, with its separators corrected.
	 */
	public void resolveHomeDirectories() throws IOException
	{
		appType=1;

		String appType1=servletContext.getInitParameter("APP_TYPE");
		if(Utils.checkEqualsIgnoreNullAndCase("BIPLUS",appType1))
		{
			appType=2;
		}
		else if(Utils.checkEqualsIgnoreNullAndCase("XREPORTS",appType1))
		{
			appType=3;
		}
		else
		{
			appType=1;
		}

		contextName=ServletResponseUtils.getAppName(servletContext);

		// Cleared before refilling so an entry from an earlier run cannot survive a change of
		// type.
		pathOverrides.clear();
		if(appType==2)
		{
			appHome=getConfigProperty("BIPLUS_HOME");
			appHome=Utils.correctFileSeparator(appHome);

			// Type 2 has no fallback property, so a missing value leaves appHome null and puts no
			// home entry in pathOverrides.
			if(appHome!=null)
			{
				pathOverrides.put("BIPLUS_HOME",appHome);
			}
		}
		else if(appType==3)
		{
			appHome=getConfigProperty("XREPORTS_HOME");
			appHome=Utils.correctFileSeparator(appHome);

			if(appHome!=null)
			{
				pathOverrides.put("XREPORTS_HOME",appHome);
			}
			else
			{
				// Used only when the type's first home property resolves to null; this value is
				// stored in pathOverrides even when it is null as well.
				appHome=getConfigProperty("RSC_HOME");
				appHome=Utils.correctFileSeparator(appHome);
				pathOverrides.put("RSC_HOME",appHome);
			}
		}
		else
		{
			appHome=getConfigProperty("SMD_HOME");
			appHome=Utils.correctFileSeparator(appHome);
			pathOverrides.put("SMD_HOME",appHome);
		}

		// CONTEXT is added for every type.
		pathOverrides.put("CONTEXT",contextName);
	}

	private void ensureConfigurationLoaded() throws IOException
	{
		if(SMDConfiguration.getInstance()==null)
		{
			//load the configuration this can only happen for very first load
			try
			{
				loadAllConfigurations();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Defaults must load first because loadReportFunctions reads configFileNames and configPrefix,
	 * which loadConfigAndDefaults sets.
	 */
	private void loadAllConfigurations() throws IOException
	{
		loadConfigAndDefaults();
		loadReportFunctions();
	}

	/**
	 * Works in two stages. First the main XML is read from the web application's configuration
	 * folder and, when the app home is used, overlaid with the same-named file from the install
	 * home. Then defaults are merged from system, customer and application files, plus an
	 * install-home copy of the customer file. All file names depend on appType.
	 */
	private void loadConfigAndDefaults() throws IOException
	{
		String configFileName1="SeeMoreData.xml";
		String defaultsFileName1="SMDDefaults.xml";
		String functionsFileName1="SMDFunctions.xml";
		String languageFileName1="SAPLanguages.xml";
		String defaultsFileAppPrefix="application";

		configPrefix="system";

		if(appType==2)
		{
			configFileName1="biplus.xml";
			defaultsFileName1="biplus_defaults.xml";
			functionsFileName1="biplus_functions.xml";
		}
		else if(appType==3)
		{
			configFileName1="xReports.xml";
			defaultsFileName1="xReportsDefaults.xml";
			functionsFileName1="xReportsFunctions.xml";
			languageFileName1="xReportsLanguages.xml";
			defaultsFileAppPrefix="Application";
			configPrefix="System";
		}

		// The order is fixed as main config, defaults, functions, because other methods index into
		// this array.
		configFileNames=new String[]{configFileName1, defaultsFileName1, functionsFileName1};

		//stage 1: Load the configuration and defaults
		InputStream is=null;
		// getResourceAsStream returns null for a missing path; that null becomes an IOException
		// below, so start-up stops when the main file is absent.
		try{is=servletContext.getResourceAsStream("/configuration/"+configFileName1);}catch(Exception e){e.printStackTrace();}

		if(is==null)
		{
			Utils.logInfo("Configuration File not found");
			throw new IOException("Configuration File Not found");
		}

		byte[] bytes1=null;

		// Only type 3 reads a language file; for the other types bytes1 stays null and is handed
		// to SMDConfiguration as null.
		if(appType==3)
		{
			try
			{
				InputStream is1=servletContext.getResourceAsStream("/configuration/system/System_"+languageFileName1);

				if(is1!=null)
				{
					bytes1=Utils.readInputStream(is1);
					is1.close();
					is1=null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();				
			}
		}

		SMDConfiguration configuration=new SMDConfiguration(pathOverrides,bytes1);

		ConfigXmlHandler configxmlLoader=new ConfigXmlHandler();

		configxmlLoader.loadConfiguration(configuration,is);
		// Published before the app home overlay so createAppHomeDirectories can read
		// getInstallHome from it.
		SMDConfiguration.setInstance(configuration);

		is.close();
		is=null;

		if(configuration.isUseAppHome())
		{
			try
			{
				// Directory creation errors are printed but do not stop loading.
				createAppHomeDirectories();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			//the configuration file from install home directory
			InputStream appHomeConfig =openAppHomeFile("configuration",configFileName1);

			if(appHomeConfig!=null)
			{
				// Loading into the same configuration object overlays the install-home file on the
				// packaged values.
				configxmlLoader.loadConfiguration(configuration,appHomeConfig);
				SMDConfiguration.setInstance(configuration);
				appHomeConfig.close();
				appHomeConfig=null;
			}
		}

		//stage 2: Now load defaults 
		String[] defaultsFiles={"system/"+configPrefix+"_"+defaultsFileName1, defaultsFileName1, "system/"+defaultsFileAppPrefix+"_"+defaultsFileName1};
		InputStream sysdefaults=null;
		InputStream appdefaults=null;
		InputStream custdefaults=null;

		InputStream issdef=null;
		// The install-home customer defaults are applied separately, after the three packaged
		// files are merged by loadAll.
		if(SMDConfiguration.getInstance().isUseAppHome())
		{
			issdef =openAppHomeFile("configuration", defaultsFiles[1]);
		}

		try
		{
			//Standard defaults for SMD
			sysdefaults=servletContext.getResourceAsStream("/configuration/"+defaultsFiles[0]);

			//Now applying any customer defaults that was passed
			if(custdefaults==null){custdefaults=servletContext.getResourceAsStream("/configuration/"+defaultsFiles[1]);}

			//Section specific customizations
			appdefaults=servletContext.getResourceAsStream("/configuration/"+defaultsFiles[2]);
		}
		catch(Exception e){e.printStackTrace();}

		// Only the system defaults file is required; the customer and application files may be
		// missing and then reach loadAll as null.
		if(sysdefaults==null)
		{
			Utils.logInfo("Defaults File not found");
			throw new IOException("Defaults File Not found");
		}

		DefaultsLoader defaultsLoader=new DefaultsLoader();
		SMDDefaults defaults=DefaultsLoader.loadAll(sysdefaults, appdefaults, custdefaults);
		try
		{
			if(issdef!=null)
			{
				defaultsLoader.loadInto(defaults, issdef);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();				
		}

		// Published only after the install-home merge, so readers get the combined set.
		SMDDefaults.setInstance(defaults);
		sysdefaults.close();
		sysdefaults=null;

		if(custdefaults!=null)
		{
			custdefaults.close();
			custdefaults=null;
		}

		if(appdefaults!=null)
		{
			appdefaults.close();
			appdefaults=null;
		}
	}

	/**
	 * Creates the install home only when appHome exists as a directory and the install home does
	 * not exist yet but lies inside appHome by canonical path. For example, appHome /data/app with
	 * install home /data/app/site1 qualifies, while /other/site1 is left alone. Whenever the
	 * install home exists, the fixed folder set is filled in.
	 */
	private void createAppHomeDirectories() throws IOException
	{
		String ah=getAppHome();
		File isAppHome=new File(SMDConfiguration.getInstance().getInstallHome());

		if(ah!=null)
		{
			File f= new File(ah);
			if(f.exists() && f.isDirectory() && !isAppHome.exists() && isAppHome.getCanonicalPath().startsWith(f.getCanonicalPath()))
			{
				Utils.logInfo("Creating Application Home Directory :"+isAppHome.getCanonicalPath());
				if(!isAppHome.mkdirs())
				{
					throw new IOException("Error creating Application Home Directory: "+isAppHome);
				}
			}
		}

		if(isAppHome.exists() && isAppHome.isDirectory())
		{
			Utils.logInfo("Creating Directory Structure");

			// Parents are listed before their children because mkdir creates one level only; sys
			// must exist before sys/cache.
			String[] crdirs={"resources","logs","sys","sys/cache","sys/etl","sys/map","sys/repository","backup","backup/db","backup/export","images","images/custom"};

			for(String csdir:crdirs)
			{
				// Forward slashes in the list are turned into the platform separator.
				File fr1=new File(isAppHome, Utils.replace(csdir, "/", File.separator));
				if(!fr1.exists() && !fr1.mkdir())
				{
					throw new IOException("Error creating Directory: "+fr1);
				}
			}

			File fr=new File(isAppHome,"configuration");
			// The Original_ copies are written only when this folder is newly created, so later
			// runs never overwrite them.
			if(!fr.exists())
			{
				if(!fr.mkdir())
				{
					throw new IOException("Error creating Directory: "+fr);
				}
				else
				{
					for(String cdir:this.configFileNames)
					{
						InputStream is1 =servletContext.getResourceAsStream("/configuration/"+cdir);
						if(is1!=null)
						{
							byte[] bytes =Utils.readInputStream(is1);
							is1.close();
							is1=null;

							Utils.saveAsFile(new File(fr,"Original_"+cdir),bytes);
						}
					}
				}
			}

			// saveConfigData writes its timestamped backups into this folder.
			File confHistory=new File(fr, "history");
			if(!confHistory.exists() && !confHistory.mkdir())
			{
				throw new IOException("Error creating Directory: "+confHistory);
			}
		}
	}

	/**
	 * Combines the packaged system functions file with a customer functions file, taking the
	 * install-home copy over the packaged one when it exists. For type 1 the paths are
	 * /configuration/system/system_ plus the functions file name, and /configuration/ plus that
	 * name.
	 */
	private void loadReportFunctions() throws IOException
	{
		InputStream is=null;
		InputStream ais=null;

		String[] funcs={"/configuration/system/"+configPrefix+"_"+configFileNames[2],"/configuration/"+configFileNames[2]};

		try
		{
			is=servletContext.getResourceAsStream(funcs[0]);

			if(SMDConfiguration.getInstance().isUseAppHome())
			{
				ais=openAppHomeFile("configuration",configFileNames[2]);
			}

			if(ais==null)
			{
				ais=servletContext.getResourceAsStream(funcs[1]);
			}
		}
		catch(Exception ae)
		{
		}

		// The customer stream may be null when neither copy exists.
		ReportFunctions.createInstance(is,ais);
		is.close();
		is=null;

		if(ais!=null)
		{
			ais.close();
			ais=null;
		}
	}

	/**
	 * The geo map CSV is optional; without it the location registry is not loaded.
	 */
	private void loadGeoMap() throws IOException
	{
		InputStream is =servletContext.getResourceAsStream("/configuration/system/"+"system_geomap.csv");

		if(is!=null)
		{
			MapLocationRegistry.getInstance().loadConfig(is);
			is.close();
			is=null;
		}
	}

	/**
	 * Needs both the resource bundle and the configuration to be published; the full system
	 * property dump is logged only at test level.
	 */
	public void logServerInfo()
	{
		LogManager.logInfo("Release: "+SMDResourceBundle.getInstance().getUIString("Version")+", Build: "+SMDResourceBundle.getInstance().getUIString("BuildNumber"));
		LogManager.logInfo("Java Version: "+System.getProperty("java.version"));
		LogManager.logInfo("OS Information Name: "+System.getProperty("os.name")+", Version: "+System.getProperty("os.version")+", Encoding: "+System.getProperty("file.encoding"));
		LogManager.logTest("System Properties: "+System.getProperties());
		if(appHome!=null)
		{
			LogManager.logDebug("Application Home: "+appHome+" , Context Name: "+contextName);
		}
		LogManager.logDebug("Install Home: "+SMDConfiguration.getInstance().getInstallHome());
	}

	public void loadResourceBundle() throws IOException
	{
		ensureResourceBundle(false);
	}

	/**
	 * Rebuilds when forced or when no bundle exists. The default bundle includes server strings
	 * but not the admin set. Because it goes through createResourceBundle's cache, a forced call
	 * only reads the files again if the cache was cleared first, as applyConfigurationChange does.
	 */
	public void ensureResourceBundle(boolean forceLoad) throws IOException
	{
		//create bundle
		//assign to instance
		if(forceLoad || SMDResourceBundle.getInstance()==null)
		{
			SMDResourceBundle.setInstance(createResourceBundle(SMDConfiguration.getInstance().getLanguage(), false, true));
		}
	}

	/**
	 * For each configured database, creates or reuses its environment, loads the patch config for
	 * its stored patch version, removes old sessions and refreshes license restrictions; a failure
	 * for one database is logged and the loop continues with the next.
	 */
	public void initEnvironments() throws IOException
	{
		List<SMDDatabaseConfiguration> dbs=SMDConfiguration.getInstance().getDatabases();

		for(int i=0;i<dbs.size();i++)
		{
			SMDDatabaseConfiguration dbc=dbs.get(i);
			try
			{
				String eid=dbc.getId();
				EnvironmentManager environment=getEnvironment(eid);

				// May be null when the version lookup or read fails, and is still passed to
				// loadPatches.
				byte[] bytes=loadPatchConfig(eid);

				//load options manager
				environment.getOptionsManager().loadPatches(bytes);

				//clear all old sessions
				SessionManager.getInstance().cleanSessions(eid);
				environment.refreshLicenseRestrictions();
			}
			catch (Exception e)
			{
				LogManager.logError("Init failed for for Env: "+dbc.getId(), e);
			}
		}
	}

	/**
	 * Asks the environment's patch DAO for its version and reads /patches/ plus that version plus
	 * /PatchConfig.xml from the web application; any exception, such as a database error, yields
	 * null instead.
	 */
	public byte[] loadPatchConfig(String envId) throws IOException
	{
		InputStream is=null;
		try
		{
			EnvironmentManager ed=getEnvironment(envId);
			String version=ed.getDaoFactory().getPatchDAO().getPatchVersion();

			is=servletContext.getResourceAsStream("/patches/"+version+"/PatchConfig.xml");
			return Utils.readInputStream(is);
		}
		catch(Exception e)
		{
			if(is!=null)
			{
				is.close();
				is=null;
			}			
		}

		return null;
	}	
	/**
	 * Maps a bundle name such as Common_de to /resources/Common_de.properties in the web
	 * application; a null name or a missing file gives null, which createResourceBundle skips when
	 * closing.
	 */
	public InputStream openResourceStream(String rsc)
	{
		if(rsc==null) return null;

		try
		{
			//returns the resource stream
			return servletContext.getResourceAsStream("/resources/"+rsc+".properties");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogManager.logError("REPORT_MANAGER: Resource not found",e);
			return null;
		}
	}

	/**
	 * Takes a full path inside the web application; a missing resource or a read failure is logged
	 * and gives null.
	 */
	public byte[] readResourceBytes(String resourceName)
	{
		try
		{
			InputStream is =servletContext.getResourceAsStream(resourceName);
	    	if(is==null)
	    	{
	    		LogManager.logError("Resource "+resourceName+" not found");
	    		return null;
	    	}
	    	byte bytes[] =new byte[is.available()];
	    	is.read(bytes);
	    	is.close();
	    	return bytes;
		}
		catch(Exception e)
		{
			LogManager.logError("Resource "+resourceName+" not found",e);
		}

		return null;
	}

	/**
	 * Same naming as openResourceStream, but under the install home's resources folder and only
	 * when the app home is used; otherwise null.
	 */
	public InputStream openAppHomeResource(String rsc)
	{
		if(SMDConfiguration.getInstance().isUseAppHome())
		{
			return openAppHomeFile("resources", rsc+".properties");
		}

		return null;
	}

	/**
	 * Builds installHome/folder/filename with the platform separator; a missing file gives null
	 * rather than an exception, so callers treat an install-home copy as optional.
	 */
	public InputStream openAppHomeFile(String folder, String filename)
	{
		try
		{
			File ff=new File(SMDConfiguration.getInstance().getInstallHome()+File.separator+folder+File.separator+filename);
			if(!ff.exists())
			{
				return null;
			}

			return new FileInputStream(ff);
		}
		catch(Exception sae)
		{
			sae.printStackTrace();
		}

		return null;
	}


	/**
	 * On first request creates the environment, runs initialise before storing it, and registers
	 * it for config reloads; later calls with the same id return that same object.
	 */
	public EnvironmentManager getEnvironment(String id)
	{
		EnvironmentManager env=environments.get(id);
		if(env==null)
		{
			env=new EnvironmentManager(id);
			env.initialise();
			environments.put(id, env);
			addReloadListener(env);
		}
		return env;
	}	

	public String getAppHome()
	{
		return appHome;
	}

	public int getAppType()
	{
		return appType;
	}

	/**
	 * Any type other than 1 or 3 is reported under the type-2 name.
	 */
	public String getAppTypeName()
	{
		if(appType==1)
		{
			return "SMD";
		}
		else if(appType==3)
		{
			return "XREPORTS";			
		}

		return "BIPLUS";
	}

	public String getContextName()
	{
		return contextName;
	}

	/**
	 * Logs pool size, active threads and the largest size reached, at test level, on every call.
	 */
	public ThreadPoolExecutor getThreadPool()
	{
		LogManager.logTest("Current Thread Pool: Total: "+threadPool.getPoolSize()+" ,Active: "+threadPool.getActiveCount()+" Max: "+threadPool.getLargestPoolSize());
		return threadPool;
	}

	/**
	 * Maps a license response, which starts with a three-digit code and a colon, to a user
	 * message. A blank response and codes 400 and 422 give null. 423 and 425 are refined by the
	 * digits after the colon, 499 returns its text after the colon unchanged, and unknown codes
	 * give the generic key error.
	 */
	public String getLicenseErrorMessage(String email, String licResponse) throws SQLException
	{
		if(licResponse==null || licResponse.trim().length()==0 || licResponse.startsWith("400:"))
		{
			return null;
		}
		else if(licResponse!=null && licResponse.startsWith("421:"))
		{
			return SMDResourceBundle.getInstance().getString("UnAuthorisedAccess.msg",email);
		}
		else if(licResponse!=null && licResponse.startsWith("422:"))
		{
			return null;
		}
		else if(licResponse!=null && licResponse.startsWith("423:"))
		{
			// substring(4) skips the code and colon, so 423:9100 tests 9100 and takes the 91
			// branch, while 423:9200 takes the 92 branch.
			if(licResponse.substring(4).startsWith("91"))
			{
				return SMDResourceBundle.getInstance().getMessage("LicenseExpired");
			}
			else if(licResponse.substring(4).startsWith("86"))
			{
				return SMDResourceBundle.getInstance().getMessage("LicenseExpired");
			}
			else if(licResponse.substring(4).startsWith("92"))
			{
				return SMDResourceBundle.getInstance().getMessage("LicensedUserExceeds");
			}
			else
			{
				return SMDResourceBundle.getInstance().getMessage("LicenseKeyError");
			}
		}
		else if(licResponse!=null && licResponse.startsWith("424:"))
		{
			return SMDResourceBundle.getInstance().getMessage("InvalidSQLStatement");
		}
		else if(licResponse!=null && licResponse.startsWith("425:"))
		{
			// The whole prefix is tested here, so 425:22 gives the named-user message and any
			// other 425 response the general one.
			if(licResponse.startsWith("425:22"))
			{
				return SMDResourceBundle.getInstance().getMessage("LicensedUserExceedsNamed");
			}
			return SMDResourceBundle.getInstance().getMessage("LicensedUserExceeds");
		}
		else if(licResponse!=null && licResponse.startsWith("499:"))
		{
			return licResponse.substring(4);
		}
		else
		{
			return SMDResourceBundle.getInstance().getMessage("LicenseKeyError");
		}
	}

	/**
	 * Reads the license details through the environment's license DAO; missing details count as
	 * not OEM.
	 */
	public boolean isOemLicensed(String envid) throws SQLException
	{
		LicenseKeyDetails lkdetails =getEnvironment(envid).getDaoFactory().getLicenseDAO().getLicenseDetails(true);

		if(lkdetails!=null && lkdetails.isOEM())
		{
			return true;
		}

		return false;
	}

	/**
	 * Passes -1 as the limit; getUsageCounts decides what that value means.
	 */
	public String checkDataSourceCount(String envid,int targetType)
	{
		return checkDataSourceCountWithLimit(envid, targetType, -1);
	}

	/**
	 * Returns null, meaning no message, when the environment is neither OEM-licensed nor licensed.
	 * Otherwise usage counts for the target type are turned into a message by the license
	 * information. An exception returns its own message, so callers also get text on failure.
	 */
	public String checkDataSourceCountWithLimit(String envid,int targetType,int max)
	{
		try
		{
			if(isOemLicensed(envid)==false)
			{
				if(!getEnvironment(envid).isLicensed())
				{
					return null;
				}
			}

			int[] counts =getEnvironment(envid).getUsageCounts(targetType,max);

			if(licenseInformation==null)
			{
				return SMDResourceBundle.getInstance().getServerString("LicenseInformation.LicenseFileNotFound.msg");
			}

			return licenseInformation.checkDatasourceCount(counts);
		}
		catch(Exception e)
		{
			LogManager.logError("License Error",e);
			return e.getMessage();
		}
	}

	/**
	 * Without the packaged license file, a default with license type 3 and one database is
	 * installed. With the file, the new object replaces the current one only after loadLicense
	 * succeeds, so a bad file is logged and the previous information stays in place.
	 */
	public void loadLicenseInformation()
	{
		try
		{
			LicenseInformation newLicenseInformation=new LicenseInformation();

			//open file, read bytes, load
			InputStream is =servletContext.getResourceAsStream("/configuration/system/LicenseInformation");

	    	if(is==null)
	    	{
	    		licenseInformation=new LicenseInformation();
	    		licenseInformation.setLicenseType(3);
	    		licenseInformation.setDatabaseCount(1);
	    		return ;
	    	}

	    	byte bytes[] =new byte[is.available()];
	    	is.read(bytes);
	    	is.close();

	    	newLicenseInformation.loadLicense(bytes);

	    	LogManager.logInfo(newLicenseInformation.getLicenseDisplay());
	    	
	    	licenseInformation=newLicenseInformation;

			if(licenseInformation==null)
			{
				licenseInformation=new LicenseInformation();
				licenseInformation.setLicenseType(3);
				licenseInformation.setDatabaseCount(1);
			}
		}
		catch(Exception e)
		{
			LogManager.logError("Invalid LicenseInformation file.",e);
		}
	}	

    /**
     * Synchronized so concurrent callers never receive the same value; the first id returned is 1.
     */
    public synchronized String nextId()
    {
    	return String.valueOf(idSequence++);
    }

	public static void checkMemoryUsage()
	{
		manageMemory(false);//internally checks and logs
	}

	/**
	 * Usage is heap in use over maximum heap as a whole percent. For example, 600 MB used of a
	 * 1000 MB maximum gives 60 and no action, while 800 MB gives 80 and a warning. Forced calls
	 * always warn and go on to the higher admin check.
	 */
	public static void manageMemory(boolean forced)
	{
		logMemoryDetails();

		long maxMemory =Runtime.getRuntime().maxMemory();

		// Multiplying by 100.0 before dividing keeps the fraction, and the int cast truncates, so
		// 74.9 percent counts as 74 and stays below the threshold.
		int percent =(int)(((Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())*100.0)/(double)maxMemory);

		if(forced || percent >=75)
		{
			if(forced)
			{
				LogManager.logWarning("MEMORY_MANAGER: Recovering memory");
			}
			else
			{
				LogManager.logWarning("MEMORY_MANAGER: Memory Level reached to critical level, trying clean");
			}

			logMemoryDetails();
			notifyCriticalMemory();
		}
	}

	/**
	 * Recomputes the percent itself; admins of every configured database are notified only at 90
	 * percent or more, for example 920 MB used of 1000 MB.
	 */
	private static void notifyCriticalMemory()
	{
		long maxMemory =Runtime.getRuntime().maxMemory();
		int percent =(int)(((Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())*100.0)/(double)maxMemory);

		//notify the admins of each environment
		if(percent >=90)
		{
			LogManager.logWarning("Critical Memory Level Reached: "+percent +"%");
			List<SMDDatabaseConfiguration> dbs =SMDConfiguration.getInstance().getDatabases();
			for(int i = 0;i<dbs.size();i++)
			{
				LogManager.notifyAdmin(dbs.get(i).getId(),"CRITICAL_MEMORY","Memory usage reached to "+percent+"%");
			}
		}
	}

	/**
	 * Divides by 1024 squared as floats, so megabyte values keep their fraction.
	 */
	public static void logMemoryDetails()
	{
		long used =Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();//used
		LogManager.logDebug("MEMORY DETAILS: USED: "+used/(1024F*1024F)+" MB , TOTAL: "+Runtime.getRuntime().totalMemory()/(1024F*1024F)+" MB, MAX: "+Runtime.getRuntime().maxMemory()/(1024F*1024F)+" MB");
	}

    /**
     * A blank language falls back to the configured one before the cache key is built, so both
     * requests share an entry. Each name opens up to four streams: packaged base, Application_,
     * Custom_ and install-home Custom_; a language other than en adds four more with the _lang
     * suffix. For example, de without admin but with server resources gives 8 Common, 8 Reporter,
     * 4 template and 8 Server streams.
     */
    public SMDResourceBundle createResourceBundle(String lang, boolean includeAdminanlExcelResources, boolean includServerResources) throws IOException
    {
    	//if blank just get default
    	if(lang==null || lang.trim().length()==0)
    	{
    		lang=SMDConfiguration.getInstance().getLanguage();
    	}

    	String key=lang+":"+includeAdminanlExcelResources+":"+includServerResources;
    	SMDResourceBundle existingBundle =resourceBundles.get(key);

    	if(existingBundle!=null)
    	{
    		return existingBundle;
    	}

    	// ais4 stays null when server resources are not requested.
    	InputStream ais1[] =null;
    	InputStream ais2[] =null;
    	InputStream ais3[] =null;
    	InputStream ais4[] =null;

    	if(includeAdminanlExcelResources)
    	{
    		ais3=new InputStream[]{openResourceStream("UITemplate"), openResourceStream("Application_UITemplate"), openResourceStream("Custom_UITemplate"), openAppHomeResource("Custom_UITemplate"), openResourceStream("UITemplateAdmin"), openResourceStream("Application_UITemplateAdmin"),  openResourceStream("Custom_UITemplateAdmin")	, openAppHomeResource("Custom_UITemplateAdmin")};
    	}
    	else
    	{
    		ais3=new InputStream[]{openResourceStream("UITemplate"), openResourceStream("Application_UITemplate"), openResourceStream("Custom_UITemplate"), openAppHomeResource("Custom_UITemplate")};
    	}

    	//default and custom language
    	//general reporter ui
    	//general server ui
    	//language reporter ui
    	//language server ui
    	if(lang!=null && lang.equals("en")==false)
    	{
        	ais1=new InputStream[]{openResourceStream("Common"), openResourceStream("Application_Common"), openResourceStream("Custom_Common"), openAppHomeResource("Custom_Common"), openResourceStream("Common"+"_"+lang), openResourceStream("Application_Common_"+lang), openResourceStream("Custom_Common"+"_"+lang), openAppHomeResource("Custom_Common"+"_"+lang)};

        	if(includeAdminanlExcelResources)
        	{
        		//include admin and excel
        		ais2=new InputStream[]{openResourceStream("Reporter"), openResourceStream("Application_Reporter"), openResourceStream("Custom_Reporter"), openAppHomeResource("Custom_Reporter"),openResourceStream("Reporter"+"_"+lang), openResourceStream("Application_Reporter_"+lang), openResourceStream("Custom_Reporter"+"_"+lang), openAppHomeResource("Custom_Reporter"+"_"+lang), openResourceStream("Admin"), openResourceStream("Application_Admin"), openResourceStream("Custom_Admin"), openAppHomeResource("Custom_Admin"),openResourceStream("Admin"+"_"+lang), openResourceStream("Application_Admin_"+lang), openResourceStream("Custom_Admin"+"_"+lang), openAppHomeResource("Custom_Admin"+"_"+lang)};
        	}
        	else
        	{
        		ais2=new InputStream[]{openResourceStream("Reporter"), openResourceStream("Application_Reporter"), openResourceStream("Custom_Reporter"), openAppHomeResource("Custom_Reporter"),openResourceStream("Reporter"+"_"+lang), openResourceStream("Application_Reporter_"+lang), openResourceStream("Custom_Reporter"+"_"+lang), openAppHomeResource("Custom_Reporter"+"_"+lang)};
        	}

        	if(includServerResources)
        	{
                ais4=new InputStream[]{openResourceStream("Server"), openResourceStream("Application_Server"), openResourceStream("Custom_Server"), openAppHomeResource("Custom_Server"),openResourceStream("Server"+"_"+lang), openResourceStream("Application_Server_"+lang), openResourceStream("Custom_Server"+"_"+lang), openAppHomeResource("Custom_Server"+"_"+lang)};
        	}
    	}
    	else
    	{
    		//need to load default here
        	ais1=new InputStream[]{openResourceStream("Common"), openResourceStream("Application_Common"), openResourceStream("Custom_Common"), openAppHomeResource("Custom_Common")};

        	if(includeAdminanlExcelResources)
        	{
        		//include admin and excel
        		ais2=new InputStream[]{openResourceStream("Reporter"), openResourceStream("Application_Reporter"), openResourceStream("Custom_Reporter"), openAppHomeResource("Custom_Reporter"), openResourceStream("Admin"), openResourceStream("Application_Admin"), openResourceStream("Custom_Admin"), openAppHomeResource("Custom_Admin")};
        	}
        	else
        	{
        		ais2=new InputStream[]{openResourceStream("Reporter"), openResourceStream("Application_Reporter"), openResourceStream("Custom_Reporter"), openAppHomeResource("Custom_Reporter")};
        	}

        	if(includServerResources)
        	{
                ais4=new InputStream[]{openResourceStream("Server"), openResourceStream("Application_Server"), openResourceStream("Custom_Server"), openAppHomeResource("Custom_Server")};
        	}
    	}

    	//load resources
    	SMDResourceBundle newBundle =new SMDResourceBundle(ais1, ais2, ais3, ais4, lang);

    	//close bundles
    	for(int i1 =0;ais1!=null && i1 <ais1.length;i1++)
    	{
    		if(ais1[i1]!=null)
    		{
    			ais1[i1].close();
    		}
    	}

    	for(int i2 =0;ais2!=null && i2 <ais2.length;i2++)
    	{
    		if(ais2[i2]!=null)
    		{
    			ais2[i2].close();
    		}
    	}

    	for(int i4 =0;ais3!=null && i4 <ais3.length;i4++)
    	{
    		if(ais3[i4]!=null)
    		{
    			ais3[i4].close();
    		}
    	}

    	for(int i4 =0;ais4!=null && i4 <ais4.length;i4++)
    	{
    		if(ais4[i4]!=null)
    		{
    			ais4[i4].close();
    		}
    	}

    	//save
    	resourceBundles.put(key,newBundle);

    	return newBundle;
    }

    /**
     * True when any entry is ALL USERS ignoring case, or is found in checkList by
     * Utils.containsIgnoreCase; a null users list gives false, and a null checkList leaves only
     * the ALL USERS test.
     */
    public static boolean isUserInList(List<String> users, List<String> checkList)
    {
    	if(users==null) return false;

    	for(int i =0;i<users.size();i++)
    	{
    		String user =Utils.getString(users.get(i));

			if(user.equalsIgnoreCase("ALL USERS"))
			{
				return true;
			}

			if(checkList!=null && Utils.containsIgnoreCase(checkList,user))
			{
				return true;
			}
    	}

    	return false;
    }

    /**
     * Merges extras, then request parameters, then master key values, so a key present in more
     * than one keeps the master key value. Function calls found in the content, after condition
     * and order parameters are filled in, are evaluated and added, and date function values in the
     * map are then updated. The context must not be null.
     */
    public Map<String, Object> buildParameterMap(String content, EncryptionContext econtext) throws ServerException
    {
    	Map<String,Object> parameters=econtext.getParameters();
        MasterKeyDetails keyDetails =econtext.getKeyDetails();

        Map<String, Object> paraMap =new HashMap<String, Object>();
        Map<String, Object> paraMapExtras =econtext.getExtras();        

        if(paraMapExtras!=null)
        {
            paraMap.putAll(paraMapExtras);
        }
        if(parameters!=null)
        {
            paraMap.putAll(parameters);
        }

        if(keyDetails!=null)
        {
            //to support parameter in master key
            paraMap.putAll(keyDetails.getAllKeyMap());
        }

        // The condition-replaced text is used only to find function calls; the content itself is
        // not changed here.
        Map<String, Object> map1 =FunctionManager.getFunctionNameValueMap(ParameterUtils.replaceConditionAndOrderParameters(content, paraMap,true,null),paraMap);

        //now adding these function name and value map to the paramMap
        paraMap.putAll(map1);

        //now updating the date function values
        FunctionManager.replaceDateFunctionParaValue(paraMap);
    	
    	return paraMap;
    }

    /**
     * Runs two passes: the first replaces only keys starting with EXPR:, so any tokens inside an
     * expression value end up in the text and are filled by the second pass over all keys.
     */
    public String replaceParameterTokens(String content, Map<String, Object> paraMap, boolean includeSQLTokens)
    {
        //.<<p_deptid>> to pick sql tags
        //..--substitute it with '1050' if its string or 1050 if it is a number
        
        content=replaceTokensInText(content, paraMap, includeSQLTokens,true);
        content=replaceTokensInText(content, paraMap, includeSQLTokens,false);
        
        return content;
    }

    /**
     * Replaces {{key}} and <<key>> forms, and their #DISPLAY variants, ignoring case. Angle forms
     * of plain values are quoted unless the value is a Number: with SQL tokens on, a String value
     * for key name turns <<name>> into the escaped value in single quotes, while 5 stays 5.
     * #DISPLAY forms are replaced whether or not SQL tokens are requested.
     */
    private String replaceTokensInText(String content, Map<String, Object> paraMap,boolean includeSQLTokens,boolean expressions)
    {
    	if(content==null) return null;
    	
        if (paraMap!=null)
        {
            content=ParameterUtils.replaceConditionAndOrderParameters(content, paraMap,false,"1 = 1");

            // Keys are copied to an array before the loop.
            for (Object key :paraMap.keySet().toArray())
            {
            	String keyString =(String)key;

            	//in the expression pass only expression keys are replaced
            	if(expressions && !keyString.toUpperCase().startsWith("EXPR:"))
            	{
            		continue;
            	}

                Object value =paraMap.get(keyString);

                if(value==null)
                	continue;

                // For a ParaValue, {{key}} always takes the token value, and <<key>> does too when
                // SQL tokens are requested or the value is an SQLValue.
                if(value instanceof ParaValue)
                {
                    //if actual value needs same as value
                    String newValue =Utils.replaceIgnoreCase(content, "{{"+key.toString()+"}}", ((ParaValue)value).getTokenValue());

                    if(includeSQLTokens || value instanceof SQLValue)
                    {
                        newValue=Utils.replaceIgnoreCase(newValue,"<<"+key.toString()+">>", ((ParaValue)value).getTokenValue());
                    }

                    // HiddenParaValue display text is inserted unchanged; other ParaValues get
                    // their display text escaped and wrapped in single quotes in both forms.
                    if(value instanceof HiddenParaValue)
                    {
                    	content=Utils.replaceIgnoreCase(Utils.replaceIgnoreCase(newValue, "{{"+key.toString()+"#DISPLAY"+"}}", ((ParaValue)value).getValueDisplay()), "<<"+key.toString()+"#DISPLAY"+">>", ((ParaValue)value).getValueDisplay());
                    }
                    else
                    {
                    	content=Utils.replaceIgnoreCase(Utils.replaceIgnoreCase(newValue, "{{"+key.toString()+"#DISPLAY"+"}}", "'"+Utils.escapeSql(((ParaValue)value).getValueDisplay())+"'"), "<<"+key.toString()+"#DISPLAY"+">>", "'"+Utils.escapeSql(((ParaValue)value).getValueDisplay())+"'");
                    }

                    //replace keys like {{report_ex_2031#4}} with the other values, starting from the 3rd
                    List<List<Object>> othervals = ((ParaValue)value).getOtherValues();

                    if(othervals!=null && othervals.size()>0)
                    {
                        for(int i =0;i<othervals.get(0).size();i++)
                        {
                            List<Object> psublist =new ArrayList<Object>();

                            boolean isNumber =true;
                            for(int j =0;j<othervals.size();j++)
                            {
                                Object obj =othervals.get(j).get(i);
                                psublist.add(obj);

                                if(!(obj instanceof Number))
                                {
                                    isNumber=false;
                                }
                            }

                            content=Utils.replaceIgnoreCase(content, "{{"+key.toString()+"#"+String.valueOf(i+3)+"}}", Utils.getCommaSeparatedString(psublist, true, true));
                            content=Utils.replaceIgnoreCase(content, "<<"+key.toString()+"#"+String.valueOf(i+3)+">>", Utils.getCommaSeparatedString(psublist, !isNumber, true));
                        }
                    }
                }
                else
                {
                	// Other values become text, with dates in the function date format from
                	// defaults, and are escaped before insertion.
                	String val =Utils.getString(value, SMDDefaults.getInstance().getSMDFunctionDateFormat());

                    content=Utils.replaceIgnoreCase(content, "{{"+key.toString()+"}}", Utils.escapeSql(val));

                    if(includeSQLTokens)
                    {
                        if(value instanceof Number)
                        {
                            content=Utils.replaceIgnoreCase(content, "<<"+key.toString()+">>", Utils.escapeSql(val));
                        }
                        else
                        {
                            content=Utils.replaceIgnoreCase(content, "<<"+key.toString()+">>","'"+Utils.escapeSql(val)+"'");
                        }
                    }

                    content=Utils.replaceIgnoreCase(content, "{{"+key.toString()+"#DISPLAY"+"}}", Utils.escapeSql(val));

                    if(value instanceof Number)
                    {
                    	content=Utils.replaceIgnoreCase(content, "<<"+key.toString()+"#DISPLAY"+">>", Utils.escapeSql(val));
                    }
                    else
                    {
                    	content=Utils.replaceIgnoreCase(content, "<<"+key.toString()+"#DISPLAY"+">>","'"+Utils.escapeSql(val)+"'");
                    }
                }
            }
        }

        return content;
    }
    
    /**
     * For each requested name, uppercased, takes the first global expression whose name matches
     * ignoring case and stores its value under EXPR: plus that name; unknown names are skipped.
     * For example, a request for tax with a global TAX of type 2 gives EXPR:TAX mapped to a
     * NumericValue.
     */
    public Map<String, Object> buildExpressionParameters(List<GlobalExpression> allExpressions, List<String> expressions)
    {
    	Map<String, Object> paraMap =new HashMap<String, Object>();

    	for(int i =0;expressions!=null && i<expressions.size();i++)
    	{
    		String expn =Utils.getString(expressions.get(i)).toUpperCase();

    		GlobalExpression selectedGlob=null;
    		for(int j =0;allExpressions!=null && j <allExpressions.size();j++)
    		{
    			GlobalExpression glob =allExpressions.get(j);
    			if(Utils.checkEqualsIgnoreNullAndCase(glob.getName(), expn))
    			{
    				selectedGlob=glob;
    				break;
    			}
    		}

    		if(selectedGlob!=null)
    		{
    			ParaValue pv=createParaValue(selectedGlob);
    			paraMap.put("EXPR:"+expn, pv);
    		}
    	}

    	return paraMap;
    }

    /**
     * Types 1, 5 and any unknown type give a StringValue, 2 a NumericValue, 3 a DateValue that
     * also takes the expression's property, and 4 an SQLValue, which replaceTokensInText puts into
     * angle tokens even when SQL tokens are not requested.
     */
    public ParaValue createParaValue(GlobalExpression global)
    {
    	ParaValue value =null;

		switch(global.getType())
		{
			case 1:
			{
				value=new StringValue(global.getValue());
				break;
			}
			case 2:
			{
				value=new NumericValue(global.getValue());
				break;
			}
			case 3:
			{
				value=new DateValue(global.getValue(), global.getProperty());
				break;
			}
			case 4:
			{
				value=new SQLValue(global.getValue());
				break;
			}
			case 5:
			{
				value=new StringValue(global.getValue());
				break;
			}
			default:
			{
				value=new StringValue(global.getValue());
				break;
			}
		}

		return value;
    }
    
    /**
     * Applies pivot mode to the details in place and returns the report data they hold afterwards.
     */
    public ReportData pivotReportData(ReportDetails details)
    {
    	LogManager.logDebug("Pivot Starts");
    	PivotManager.applyPivotMode(details, true);
    	LogManager.logDebug("Pivot ends");

    	return details.getReportData();
    }

    /**
     * The pivot is applied to the original and a clone is returned. If the clone carries a pivot
     * manager, the full manager goes into the caller's session under a new id, and the clone gets
     * a light manager holding only that id and marked remote. Without a session id, an id is still
     * issued but nothing is stored.
     */
    public ReportDetails preparePivotDetails(SourceInfo srcinfo, ReportDetails details)
    {
    	PivotManager.applyPivot(details);
    	ReportDetails details1 =details.clone();

    	PivotManager pivotInfo =(PivotManager)details1.getContextInformation("PIVOT_MANAGER");

    	if(pivotInfo!=null)
    	{
        	//pick from details and add to session
    		String id=nextId();

    		if(srcinfo.getSessionId()!=null)
    		{
	    		SessionManager.getInstance().setAttribute(srcinfo.getSessionId(),"PIVOT_MANAGER", id, pivotInfo);
    		}

    		//pass back only the key to the client
    		PivotManager pivotInfo1 =new PivotManager();
    		pivotInfo1.setServerKey(id);
    		pivotInfo1.setRemote(true);

    		details1.setContextInformation("PIVOT_MANAGER", pivotInfo1);
    	}

    	return details1;
    }

    /**
     * Finds the session pivot manager by the key issued in preparePivotDetails; only
     * getPivotDetails is handled, drilling down with tableModelData, rowData and columnData from
     * paraMap, and any other name or a missing session id gives null.
     */
    public Object invokePivotMethod(SourceInfo srcInfo,String server_key, String methodName, Map<String, Object> paraMap)
    {
    	if(srcInfo.getSessionId()!=null)
    	{
    		PivotManager pivotInfo =(PivotManager)SessionManager.getInstance().getAttribute(srcInfo.getSessionId(),"PIVOT_MANAGER", server_key);

    		if(methodName.equals("getPivotDetails"))
    		{
    			return pivotInfo.drillDown((List<List<Object>>)paraMap.get("tableModelData"), paraMap.get("rowData"),paraMap.get("columnData"));
    		}
    	}

    	return null;
    }

	/**
	 * With a null context, an empty parameter map is used and no key details or extras are passed
	 * on. Extras and parameters are copied into the map only when extras is non-null, with
	 * parameters replacing extras on shared keys.
	 */
	public String replaceTokensWithParams(String content, EncryptionContext econtext, Map<String, Object> extras)
	{
		Map<String,Object> parameters;
		MasterKeyDetails keyDetails =null;

		if(econtext==null)
		{
			parameters=new HashMap<String,Object>();
		}
		else
		{
	        parameters=econtext.getParameters();
	        keyDetails =econtext.getKeyDetails();
		}

		Map<String, Object> paramMap =new HashMap<String, Object>();

        if(extras!=null)
        {
            paramMap.putAll(extras);
            paramMap.putAll(parameters);
        }

        return ParameterUtils.replaceParameterTokensIgnoreError(content,
        														paramMap,
        														econtext==null?null:keyDetails,
        														econtext==null?null:econtext.getExtras());
    }

	/**
	 * Returns a new runner with no data source on each call, so callers pass a connection to its
	 * query methods.
	 */
	public QueryRunner createQueryRunner()
	{
		return new QueryRunner();
	}

	public long getRequestCount()
	{
		return requestCount;
	}

    /**
     * Returns the value before the increment, so the first call gives 0.
     */
    public long incrementRequestCount()
    {
    	return requestCount++;
    }

    /**
     * Type 1 reloads log config, resources and license information.
     */
    public void reloadConfiguration(Object source)throws ServerException, IOException 
    {
    	reloadConfigurationOfType(source,1);
    }

    /**
     * Rereads all configuration files, which publishes a new SMDConfiguration, then applies that
     * same instance.
     */
    public void reloadConfigurationOfType(Object source,int reloadType)throws ServerException, IOException 
    {
    	LogManager.logInfo("Reload configuration Source: "+source+" , Type: "+reloadType);

    	//read config and defaults file again
    	loadAllConfigurations();
    	applyConfigurationChange(source,reloadType,SMDConfiguration.getInstance());
    }

    /**
     * The reload type selects the work: 1 covers log config, resources and license; 3 only log
     * config; 7 only resources; 5 only license. Every type, including others, notifies each
     * listener, so each environment sees the event. Synchronized on the same lock as
     * addReloadListener, so the list does not change during the loop.
     */
    public synchronized void applyConfigurationChange(Object source,int reloadType,SMDConfiguration newConfig)throws ServerException, IOException 
    {
    	LogManager.logInfo("Configuration changed Source: "+source+" , Type: "+reloadType);

    	SMDConfiguration.setInstance(newConfig);

    	ConfigReloadEvent evt=new ConfigReloadEvent(source,reloadType);

    	if(reloadType==1 || reloadType==3)
    	{
    		LogManager.logDebug("Reloading config");
    		LogManager.reloadConfiguration();
    	}

    	if(reloadType==1 || reloadType==7)
    	{
    		LogManager.logDebug("Reloading resources");
    		// The cache is cleared before the forced rebuild, because createResourceBundle would
    		// otherwise return the cached bundle.
    		resourceBundles.clear();
    		ensureResourceBundle(true);
    	}

    	if(reloadType==1 || reloadType==5)
    	{
    		LogManager.logDebug("Reloading license information");
    		loadLicenseInformation();
    	}

    	LogManager.logDebug("Reloading env config");
    	//will be notified from each environment
    	//as listeners are added
    	for(int i=0;i<reloadListeners.size();i++)
    	{
    		reloadListeners.get(i).onConfigReload(evt);
    	}

    	LogManager.logDebug("Reload completed");
    }

    public synchronized void addReloadListener(ConfigReloadListener newListener)
    {
    	if(reloadListeners.indexOf(newListener)==-1)
    	{
    		reloadListeners.add(newListener);
    	}
    }

    /**
     * Combines the live configuration, the fully merged defaults, and a freshly read set built
     * from the customer defaults files only.
     */
    public SMDConfigData getConfigData()
    {
    	SMDConfiguration config =SMDConfiguration.getInstance();
    	SMDDefaults defs=SMDDefaults.getInstance();

    	//read defaults file
    	SMDDefaults ovrdn=ServerManager.getInstance().readDefaultsFile();

    	return new SMDConfigData(config, defs, ovrdn);
    }

    /**
     * Allowed only when the app home is used. Each existing file is first copied to the history
     * folder: the main config as its base name plus a yyyyMMdd_HHmmssS stamp plus its extension,
     * and the defaults as defaults_ plus the same stamp. The new config and overridden defaults
     * are then written, and both streams are closed in finally even if a write throws.
     */
    public void saveConfigData(SMDConfigData data) throws IOException, ServerException, ParserConfigurationException, TransformerException
    {
    	if(!SMDConfiguration.getInstance().isUseAppHome())
    	{
    		throw new ServerException(SMDResourceBundle.getInstance().getServerString("ConfigSaveAppHomeNotUsed.msg"));
    	}

    	String configFileName=this.configFileNames[0];
    	String defaultfileName=this.configFileNames[1];

    	//Moving existing file to history
    	File installHome=new File(SMDConfiguration.getInstance().getInstallHome()+File.separator+"configuration");

    	File configFileLocation=new File(installHome,configFileName);
    	File defaultsFileLocation=new File(installHome,defaultfileName);

    	//write to configuration file
		boolean configExists =configFileLocation.exists();
		boolean defaultsExists =defaultsFileLocation.exists();

		if(configExists)
		{
			//save to history directory
			byte[] bytes=Utils.readFile(configFileLocation);

			// The configured file names all have an extension, so lastIndexOf finds the dot.
			String filebase=configFileName.substring(0,configFileName.lastIndexOf("."));
			String fileExt =configFileName.substring(configFileName.lastIndexOf("."));
			String backupName =filebase+new SimpleDateFormat("yyyyMMdd_HHmmssS").format(new Date())+fileExt;

			Utils.saveAsFile(new File(new File(installHome,"history"),backupName), bytes);
			LogManager.logDebug("Existing config saved in history file: "+backupName);
		}

		if(defaultsExists)
		{
			byte[] bytes=Utils.readFile(defaultsFileLocation);

			String fileExt =defaultfileName.substring(defaultfileName.lastIndexOf("."));
			String backupName ="defaults"+"_"+new SimpleDateFormat("yyyyMMdd_HHmmssS").format(new Date())+fileExt;

			Utils.saveAsFile(new File(new File(installHome,"history"),backupName), bytes);
			LogManager.logDebug("Existing config saved in history file: "+backupName);
		}

		//Now save config
		FileOutputStream fos=null,fosdf=null;
		try
		{
			fos=new FileOutputStream(configFileLocation);
			new ConfigXmlHandler().writeConfiguration(data.getSMDConfiguration(), fos);

			fosdf=new FileOutputStream(defaultsFileLocation);
			new DefaultsLoader().save(data.getOverridenDefaults(), fosdf);
		}
		finally
		{
			Utils.closeOutputStream(fos);
			Utils.closeOutputStream(fosdf);
		}

		LogManager.logDebug("Configuraton saved");
    }

    /**
     * Merges only the packaged customer defaults and the install-home copy, with no system file,
     * giving the customer-level values alone.
     */
    public SMDDefaults readDefaultsFile()
    {
    	InputStream is =null,dis=null;

    	if(SMDConfiguration.getInstance().isUseAppHome())
    	{
    		dis =openAppHomeFile("configuration", configFileNames[1]);
        }

    	is =servletContext.getResourceAsStream("/configuration/"+configFileNames[1]);

    	SMDDefaults defs=DefaultsLoader.loadAll(null, is, dis);

    	return defs;
    }

	/**
	 * Returns the id of the first database in configuration order, or null when none is
	 * configured.
	 */
	public String getFirstDatabaseId()
	{
		if(SMDConfiguration.getInstance().getDatabases().size()>0)
		{
			return SMDConfiguration.getInstance().getDatabases().get(0).getId();
		}

		return null;
	}

	/**
	 * Lookup order is JVM system property, then environment variable, then servlet init parameter,
	 * and the first non-null value wins; for example, -DNAME=x overrides an init parameter of the
	 * same name.
	 */
	public String getConfigProperty(String propname)
	{
    	//read first from arguments
    	//then environment variable
    	//then from servlet context
		
		String pathFromArgs =System.getProperty(propname);

		if(pathFromArgs==null)
		{
			pathFromArgs=Os.getEnvironmentValue(propname);
		}

		String pathFromServletContext =servletContext.getInitParameter(propname);

		if(pathFromArgs==null)
		{
			pathFromArgs=pathFromServletContext;
		}

		return pathFromArgs;
	}

	/**
	 * Runs once: closes sessions first, then the Hsqldb manager, each configured environment, the
	 * map tile cache, the memory cache and finally the connection pool.
	 */
	public void shutdown()
	{
		if(closed)
			return ;

		closed =true;

		LogManager.logDebug("Close report manager");

		//let session end
		SessionManager.getInstance().close();

        HsqldbManager.getInstance().shutdown();

        List<SMDDatabaseConfiguration> dbs =SMDConfiguration.getInstance().getDatabases();
        for(int i=0;i<dbs.size();i++)
        {
        	getEnvironment(dbs.get(i).getId()).shutdown();
        }
        
		MapTileCache.getInstance().close();
		MemoryCacheManager.getInstance().shutdown();
		ConnectionPool.getInstance().shutdown();
	}

	/**
	 * Reverse of encodeCompressedBase64: Base64-decodes the UTF-8 bytes, decompresses them with
	 * Utils.decompress and reads UTF-8 text; null input or an IOException gives null.
	 */
	public static String decodeCompressedBase64(String base64data)
	{
		if(base64data==null) return null;

		//first base 64 decode and then inflate
		//use org.apache.commons.codec.binary.Base64;
		Base64 decodr=new Base64();
		try
		{
			byte[] decoded = decodr.decode(base64data.getBytes("UTF-8"));

			byte[] raw=Utils.decompress(decoded);

			return new String(raw, "UTF-8");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Compresses the UTF-8 bytes with Utils.compress and Base64-encodes the result; passing the
	 * output to decodeCompressedBase64 returns the original text, and null input or an IOException
	 * gives null.
	 */
	public static String encodeCompressedBase64(String content)
	{
		if(content==null) return null;

		//first compress and then base 64 encode
		//use org.apache.commons.codec.binary.Base64;
		Base64 decodr=new Base64();

		try
		{
			byte[] compressed=Utils.compress(content.getBytes("UTF-8"));

			byte[] decoded = decodr.encode(compressed);
			return new String(decoded, "UTF-8");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * May be null before loadLicenseInformation has run, or if its first load failed.
	 */
	public LicenseInformation getLicenseInformation()
	{
		return licenseInformation;
	}
}
