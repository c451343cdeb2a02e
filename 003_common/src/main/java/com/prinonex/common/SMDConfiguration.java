package com.prinonex.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contain XLM configuration of SMD application. 
 */
public final class SMDConfiguration implements Serializable, Cloneable {
    /**
     * Fixed serial id so serialized configurations stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 350120;
    
    //Properties - Constants
    public static final String INSTALL_HOME = "INSTALL_HOME";
    
    public static final String SMD_HOME = "SMD_HOME";
    public static final String BIPLUS_HOME = "BIPLUS_HOME";
    public static final String XREPORTS_HOME = "XREPORTS_HOME";
    public static final String RSC_HOME = "RSC_HOME";
    public static final String CONTEXT = "CONTEXT";
    
    /**
     * Process-wide configuration set by setInstance. It is null until setInstance is called, and
     * getInstance returns whatever was last stored.
     */
    private static SMDConfiguration instance;
    
    private SMDLoggingConfig loggingConfig;
    private List<SMDDatabaseConfiguration> databases;
    
    private String language = "en";
    private Map<String, String> xRepsLangMap;
    
    private String serverHome;
    private String installHome;
    
    private String serverHomeText;
    private String installHomeText;
    private boolean useAppHome;
    private Map<String, String> appVariables;
    
    /**
     * Default map folder, relative to the install home placeholder. replaceInstallHome resolves
     * it, so with install home /opt/app on a Unix separator it becomes /opt/app/map.
     */
    private String mapDirText = "{{INSTALL-HOME}}" + File.separator + "map";
    private String mapDir;
    
    
    /**
     * Constructor.
     */
    public SMDConfiguration(Map<String, String> appVariables, byte[] xRepsLangMapCode) {
        super();
        
        // The map is kept by reference, not copied. replaceAppHomeAndContext reads it, so changes
        // made by the caller affect later resolution.
        this.appVariables = appVariables;
        this.databases = new ArrayList<SMDDatabaseConfiguration>();
        
        // Without map bytes, xRepsLangMap stays null until setXRepsLangMap is called.
        if (xRepsLangMapCode != null)
            parseXRepsLangMap(xRepsLangMapCode);
    }
    

    /*
     --------------------------------------------------------------------------------------------------------------
                                                      internals
     --------------------------------------------------------------------------------------------------------------
    */
    /**
     * Sets server home to be used.
     * @param serverHome
     * @internal
     */
    public void setServerHome(String serverHome) {
        this.serverHome = serverHome;
    }
    
    /**
     * Sets installation home of the application.
     * @param installHome
     * @internal
     */
    public void setInstallHome(String installHome) {
        this.installHome = installHome;
    }
    
    /**
     * Sets flag that indicate if the application server have an application property for serverHome/installHome.
     * 
     * @internal
     * @param useAppHome
     */
    public void setUseAppHome(boolean useAppHome) {
        // Only stored here; this class does not read the flag during resolution.
        this.useAppHome = useAppHome;
    }

    
    /*
     --------------------------------------------------------------------------------------------------------------
                                                         APIs
     --------------------------------------------------------------------------------------------------------------
    */

    /**
     * Gets current configuration instance of SMD application.
     * @return
     */
    public static SMDConfiguration getInstance() {
        return instance;
    }

    /**
     * Sets current configuration instance for SMD application.
     * 
     * @param instance
     */
    public static void setInstance(SMDConfiguration instance) {
        SMDConfiguration.instance = instance;
    }


    /**
     * Gets default database configuration.
     */
    public SMDDatabaseConfiguration getDefaultEnvironment() {
        SMDDatabaseConfiguration db = null;
        
        // The first database in the list is the default. Returns null when the list is null or
        // empty.
        if (!Utils.checkNullEmpty(this.databases))
            db = this.databases.get(0);
        
        return db;
    }

    
    /**
     * Gets logging configuration properties.
     */
    public SMDLoggingConfig getLoggingConfig() {
        return this.loggingConfig;
    }


    /**
     * Sets logging properties without validations!
     * 
     * @param loggingConfig
     */
    public void setLoggingConfig(SMDLoggingConfig loggingConfig) {
        this.loggingConfig = loggingConfig;
    }


    /**
     * Gets list of database configurations.
     */
    public List<SMDDatabaseConfiguration> getDatabases() {
        return this.databases;
    }
    
    /**
     * Gets database information for a specific environment.
     * @return
     */
    public SMDDatabaseConfiguration getDatabase(String id) {
        // Goes through getDatabases, so a list set by setDatabases is searched as given, without
        // validation.
        ListIterator<SMDDatabaseConfiguration> i = this.getDatabases().listIterator();
        while (i.hasNext()) {
            SMDDatabaseConfiguration db = i.next();
            
            //Return if same id found.
            if (db.getId().equals(id))
                return db;
        }
        
        return null;
    }

    
    /**
     * Sets list of database configurations with out validations.
     * 
     * @param databases
     */
    public void setDatabases(List<SMDDatabaseConfiguration> databases) {
        this.databases = databases;
    }


    /**
     * Gets default language to be used in the application.
     */
    public String getLanguage() {
        return language;
    }


    /**
     * Sets default language to be used in the application.
     */
    public void setLanguage(String language) {
        this.language = language;
    }


    /**
     * Gets text with root file of map files.
     * 
     * @return
     */
    public String getMapDirText() {
        return mapDirText;
    }
    
    /**
     * Sets text with root file for map files.
     * 
     * @param mapDirText
     */
    public void setMapDirText(String mapDirText) {
        this.mapDirText = mapDirText;
    }
    
    /**
     * Gets root file for map files.
     * @return
     */
    public String getMapDir() {
        return mapDir;
    }
    
    /**
     * Sets root file of folder with map files.
     * @param mapDir
     */
    public void setMapDir(String mapDir) {
        this.mapDir = mapDir;
    }

    

    /** 
     * Gets server home.
     */
    public String getServerHome() {
        return serverHome;
    }
    
    
    /**
     * Gets text with Server home.
     * @return
     */
    public String getServerHomeText() {
        return this.serverHomeText;
    }
    
    /**
     * Sets server home .
     * 
     * @param serverHomeText
     */
    public void setServerHomeText(String serverHomeText) {
        this.serverHomeText = serverHomeText;
        // The raw text is stored first and then resolved through the application variables, so
        // getServerHomeText keeps the placeholders while getServerHome returns the resolved path.
        // If appVariables is null, the text is stored unchanged, including any separators.
        setServerHome(this.replaceAppHomeAndContext(serverHomeText));
    }
    

    /** 
     * Gets installation home.
     */
    public String getInstallHome() {
        return this.installHome;
    }
    
    
    /**
     * Gets text with Installation home of the application.
     * @return
     * @internal
     */
    public String getInstallHomeText() {
        return installHomeText;
    }
    
    
    /**
     * Sets installation home of the application.
     * 
     * @internal
     * @param installHomeText
     */
    public void setInstallHomeText(String installHomeText) {
        this.installHomeText = installHomeText;
        // Same order as for the server home: the raw text is kept for equality and hashing, and
        // the resolved value becomes the install home that replaceInstallHome substitutes. A later
        // change to appVariables does not re-resolve it; this setter must be called again.
        setInstallHome(this.replaceAppHomeAndContext(installHomeText));
    }

    
    /**
     * Gets convertion language map used to export BO reports. 
     * @return
     */
    public Map<String, String> getXRepsLangMap() {
        return this.xRepsLangMap;
    }
    
    
    /**
     * Gets application variables.
     * 
     * @return
     */
    public Map<String, String> getAppVariables() {
        return this.appVariables;
    }
    
    public void setAppVariables(Map<String, String> appVariables) {
        this.appVariables = appVariables;
    }
    

    /**
     * Sets convertion language map to be used to export BO reports.
     * 
     * @param xRepsLangMap
     */
    public void setXRepsLangMap(Map<String, String> xRepsLangMap) {
        this.xRepsLangMap = xRepsLangMap;
    }


    /**
     * Gets flag that indicate if the application server have an application property for serverHome/installHome.
     * 
     * @internal
     * @return 
     */
    public boolean isUseAppHome() {
        return useAppHome;
    }
    

    /**
     * Replace installHome variable to current path.
     * <p>
     * During the process this method replace variable names patterns. The supported formats are:
     * <ul>
     * <li><<INSTALL-HOME>> - Installation home
     * <li>{{INSTALL-HOME}} - Installation home 
     * <li>{{INSTALL_HOME}} - Installation home
     * <li>${INSTALL-HOME} - Installation home
     * <li>${INSTALL_HOME} - Installation home
     * </ul>
     * <p>
     * @param text
     * @param convertToCanonical Indicate if the path should be converted to canonical format.
     */
    public String replaceInstallHome(String text, boolean convertToCanonical) {
        String path = this.getInstallHome();
        String replacedText = text;
        
        // With no install home set, the placeholders are left untouched. Separator correction
        // still applies when requested, so {{INSTALL-HOME}}/map keeps its placeholder.
        if (path != null) {
            // All five spellings resolve to the same path, ignoring case. For example, with
            // install home /opt/app, ${install_home}/map becomes /opt/app/map.
            replacedText = Utils.replaceIgnoreCase(replacedText, "{{INSTALL-HOME}}", path);
            replacedText = Utils.replaceIgnoreCase(replacedText, "${INSTALL-HOME}", path);
            replacedText = Utils.replaceIgnoreCase(replacedText, "<<INSTALL-HOME>>", path);
            replacedText = Utils.replaceIgnoreCase(replacedText, "{{INSTALL_HOME}}", path);
            replacedText = Utils.replaceIgnoreCase(replacedText, "${INSTALL_HOME}", path);
        }
        
        if (convertToCanonical)
            replacedText = Utils.correctFileSeparator(replacedText);

        return replacedText;
    }

    
    /**
     * Replace appHome and Context to its application variables.
     * 
     * <p>
     * During the process this method replace variable names patterns. The supported formats are:
     * <ul>
     * <li>${[var-name]} - Customs variables
     * <li>{{[var-name]}} - Customs variables
     * </ul>
     * <p>
     * @param text
     * @return
     */
    private String replaceAppHomeAndContext(String text) {
        String replacedText = text;
        Map<String, String> appVariables = this.appVariables;
        
        if (appVariables == null)
            return replacedText;
        
        Iterator<String> iter = appVariables.keySet().iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            String value = appVariables.get(name);
            
            // Variables with a null value are skipped, so their placeholders stay in the text as
            // written.
            if (value == null)
                continue;
            
            // Each variable is replaced in both the ${name} and {{name}} forms, ignoring case.
            // Replacement follows the map's iteration order, so a value that itself contains
            // another variable's placeholder is expanded only if that variable comes later.
            replacedText = Utils.replaceIgnoreCase(replacedText, "${" + name + "}", value);
            replacedText = Utils.replaceIgnoreCase(replacedText, "{{" + name + "}}", value);
        }
        
        // Separators are corrected even when no variable matched. A text holding only a literal
        // path still comes back with corrected separators whenever appVariables is non-null.
        replacedText = Utils.correctFileSeparator(replacedText);
        return replacedText;
    }


    /**
     * Load language convertion map.
     */
    private void parseXRepsLangMap(byte[] xRepsLangMapCode) {
        try {
            Element document = XMLUtils.parseDocument(new ByteArrayInputStream(xRepsLangMapCode)).getDocumentElement();
            if (document == null)
                return;
            
            NodeList items = document.getChildNodes();
            
            // The map is created only after the root element is found. If parsing fails or no root
            // exists, xRepsLangMap stays null, and a failure part-way through leaves a partly
            // filled map.
            this.xRepsLangMap = new HashMap<String, String>();
            
            //Parsing nodes
            Node node;
            for (int x=0; x < items.getLength(); x++) {
                node = items.item(x);
                
                // Only direct child elements named language are read. Text, whitespace and nested
                // nodes are skipped.
                if (!node.getNodeName().equals("language"))
                    continue;
                
                String sapName = ((Element)node).getAttribute("sap");
                String smdName = ((Element)node).getAttribute("smd");
                
                // The map is keyed by the smd attribute and holds the sap name as its value. A
                // repeated smd name keeps the last entry, and a missing attribute yields an
                // empty-string key or value.
                this.xRepsLangMap.put(smdName, sapName);
            }
            
        } catch (Exception e) {
            // Parse errors are printed and swallowed, so construction never fails because of a bad
            // language map.
            e.printStackTrace();
        }
    }
    
    
    @Override
    public SMDConfiguration clone() throws CloneNotSupportedException {
        // super.clone copies the references. The blocks below replace the mutable members with
        // copies: the database list when non-null, the maps when non-empty. A null list, or an
        // empty or null map, stays shared with or equal to the original.
        SMDConfiguration cfg = (SMDConfiguration)super.clone();
        
        // cloning logging configurations.
        if (this.loggingConfig != null)
            cfg.setLoggingConfig(this.loggingConfig.clone());

        // cloning database configurations.
        if (this.databases != null) {
            // Each database configuration is cloned individually, so edits to the copy's entries
            // do not reach this instance.
            List<SMDDatabaseConfiguration> newdbs = new ArrayList<SMDDatabaseConfiguration>();
            ListIterator<SMDDatabaseConfiguration> iter = this.databases.listIterator();
            
            while (iter.hasNext())
                newdbs.add(iter.next().clone());
            
            cfg.setDatabases(newdbs);
        }
        
        // cloning convertion languages map. (SimpleMap)
        if (!Utils.checkNullEmpty(this.xRepsLangMap))
            cfg.setXRepsLangMap(new HashMap<String, String>(this.getXRepsLangMap()));
        
        
        // cloning application variables map. (SimpleMap)
        if (!Utils.checkNullEmpty(this.appVariables))
            cfg.setAppVariables(new HashMap<String, String>(this.getAppVariables()));
        
        return cfg;
    }
    
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the fields that equals compares contribute to the hash. The resolved serverHome,
        // installHome and mapDir are left out.
        result = prime * result + ((appVariables == null) ? 0 : appVariables.hashCode());
        result = prime * result + ((databases == null) ? 0 : databases.hashCode());
        result = prime * result + ((installHomeText == null) ? 0 : installHomeText.hashCode());
        result = prime * result + ((language == null) ? 0 : language.hashCode());
        result = prime * result + ((loggingConfig == null) ? 0 : loggingConfig.hashCode());
        result = prime * result + ((mapDirText == null) ? 0 : mapDirText.hashCode());
        result = prime * result + ((serverHomeText == null) ? 0 : serverHomeText.hashCode());
        // 1231 and 1237 are the hash values Boolean.hashCode uses for true and false.
        result = prime * result + (useAppHome ? 1231 : 1237);
        result = prime * result + ((xRepsLangMap == null) ? 0 : xRepsLangMap.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SMDConfiguration other = (SMDConfiguration)obj;
        // The comparison uses the raw text fields, not the resolved homes, so two configurations
        // with the same placeholders are equal even if they resolve to different paths.
        if (appVariables == null) {
            if (other.appVariables != null)
                return false;
        } else if (!appVariables.equals(other.appVariables))
            return false;
        
        //Avoid comparing order
        if (!Utils.checkSameCollections(databases, other.databases))
            return false;

        if (!Utils.checkEquals(installHomeText, other.installHomeText))
            return false;
        if (!Utils.checkEquals(language, other.language))
            return false;
        if (!Utils.checkEquals(mapDirText, other.mapDirText))
            return false;
        if (!Utils.checkEquals(serverHomeText, other.serverHomeText))
            return false;

        if (loggingConfig == null) {
            if (other.loggingConfig != null)
                return false;
        } else if (!loggingConfig.equals(other.loggingConfig))
            return false;
        
        if (useAppHome != other.useAppHome)
            return false;
        if (xRepsLangMap == null) {
            if (other.xRepsLangMap != null)
                return false;
        } else if (!xRepsLangMap.equals(other.xRepsLangMap))
            return false;
        
        return true;
    }
}
