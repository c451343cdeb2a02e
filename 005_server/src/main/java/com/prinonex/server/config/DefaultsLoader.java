/*
 * Reads XML defaults documents into an SMDDefaults store and writes the store back out as XML.
 * loadAll applies a system, a global and a local stream in that order to one store, so a value in
 * a later stream overwrites the same value from an earlier one. Each stream is parsed into a DOM,
 * and applyDocument sends each top-level element to a setter chosen by its tag name. It also
 * records a flat name-to-value map in the store's default features map, which save later writes
 * back as simple text elements. Admin feature roles are kept as an integer bitmask built on load
 * and decoded on save.
 */
package com.prinonex.server.config;

import com.prinonex.common.SMDDefaults;
import com.prinonex.common.Utils;
import com.prinonex.common.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultsLoader {

    /**
     * Root element name used only by save; applyDocument reads whatever the document root is
     * without checking its name.
     */
    private final static String defaultsTag = "defaults";
    private final static String lookAndFeelTag = "look-and-feel";
    private final static String smdDateFormatTag = "smd-date-format";
    private final static String reportDataDateFormatTag = "report-data-date-format";
    private final static String smdFunctionDateFormatTag = "smd-function-date-format";
    /**
     * Any text other than SUNDAY, in any case, selects Monday as the week start.
     */
    private final static String businessWeekStartTag = "business-week-start";
    private final static String finYearStartMonthTag = "fin-year-start-month";
    private final static String smdCalendarTag = "smd-calendar";
    /**
     * The back-year and forward-year keys are flat forms of the smd-calendar attributes;
     * applyDocument writes them into the features map so that a saved file can be read back
     * through the flat branches.
     */
    private final static String smdCalendarBackYearTag = "smd-calendar-back-year";
    private final static String smdCalendarForwardYearTag = "smd-calendar-forward-year";
    private final static String databaseServerTimeOffsetTag = "database-server-time-offset";
    /**
     * Like the other "-enable"/"-enabled" keys, this is filled from an element's enabled attribute
     * on load and can also appear as its own element in a saved file.
     */
    private final static String databaseServerTimeOffsetEnableTag = "database-server-time-offset-enable";
    private final static String autoLoadSqlHelperTag = "auto-load-sql-helper";
    private final static String passwordCaseSensitiveTag = "password-case-sensitive";
    private final static String showLanguageSelectionTag = "show-language-selection";
    private final static String showEnvironmentSelectionTag = "show-environment-selection";
    private final static String reportDataCompressionSizeTag = "report-data-compression-size";
    private final static String reportDataCompressionSizeEnabledTag = "report-data-compression-size-enabled";
    private final static String reportDataEncryptionTag = "report-data-encryption";
    private final static String reportDataEncryptionEnabledTag = "report-data-encryption-enabled";
    /**
     * Holds either a number or the word auto, which is stored as key size -1.
     */
    private final static String reportDataEncryptionKeysizeTag = "report-data-encryption-keysize";
    private final static String runReportClickCountTag = "run-report-click-count";
    private final static String numberFormatTag = "number-format";
    private final static String numberFormatGroupSeparatorTag = "number-format-group-separator";
    private final static String numberFormatDecimalSeparatorTag = "number-format-decimal-separator";
    private final static String imageBaseTag = "image-base";
    private final static String reportCacheMemorySizeTag = "report-cache-memory-size";
    private final static String reportCacheExpireTimeTag = "report-cache-expire-time";
    private final static String internalDatabaseTag = "internal-database";
    private final static String showJavaHelpTag = "show-java-help";
    private final static String inactiveConnectionTag = "inactive-connection";
    private final static String inactiveConnectionMaxTimeTag = "inactive-connection-max-time";
    private final static String inactiveConnectionCleanFrequencyTag = "inactive-connection-clean-frequency";
    private final static String activeConnectionMaxTimeTag = "active-connection-max-time";
    private final static String connectionTimeoutTimeTag = "connection-timeout-time";
    private final static String maxRowsToClientTag = "max-rows-to-client";
    private final static String chartMaxRowsTag = "chart-max-rows";
    private final static String defaultEvalSqlRowsTag = "default-eval-sql-rows";
    private final static String sqlStartAllowedTag = "sql-start-allowed";
    private final static String importReportHierarchyTag  = "import-report-hierarchy";
    private final static String adminSqlColorThresholdTag  = "admin-sql-color-threshold";
    private final static String exportTokenTag  = "export-token";
    private final static String hyperlinkOverridesTag  = "hyperlink-overrides";
    private final static String xreportsUserDatasourceMappingsTag  = "xreports-user-datasource-mappings";
    private final static String keepAliveTag  = "keep-alive";
    private final static String keepAliveEnabledTag  = "keep-alive-enabled";
    private final static String keepAliveFrequencyTag  = "keep-alive-frequency";
    private final static String keepAliveMaxtimeTag  = "keep-alive-maxtime";
    private final static String reportHistoryTag  = "report-history";
    /**
     * The attribute read for this value is spelled maxReports in camel case, unlike the hyphenated
     * attribute names elsewhere.
     */
    private final static String reportHistoryMaxReportsTag  = "report-history-maxReports";
    private final static String reportHistoryMaxtimeTag  = "report-history-maxtime";
    private final static String reportHistoryFrequencyTag  = "report-history-frequency";
    private final static String repositoryBackupExportPasswordsTag  = "repository-backup-export-passwords";
    private final static String showLoaderTag  = "show-loader";
    private final static String chartSeriesColourCountTag  = "chart-series-colour-count";
    private final static String pivotPopupTimeoutTag  = "pivot-popup-timeout";    
    private final static String jnlpMemorySizeTag  = "jnlp-memory-size";
    private final static String unsafeExtensionsTag  = "unsafe-extensions";
    private final static String runReportInNewTabTag  = "run-report-in-new-tab";
    private final static String reporterShowUserMenuTag  = "reporter-show-user-menu";
    private final static String jnlpWindowWidthTag  = "jnlp-window-width";
    private final static String jnlpWindowHeightTag  = "jnlp-window-height";
    private final static String showReportTimerTag  = "show-report-timer";
    private final static String writebackReportEnabledTag  = "writeback-report-enabled";
    private final static String datasourceSqlAllowedTag  = "datasource-sql-allowed";
    private final static String showSapDatasourcesTag  = "show-sap-datasources";
    
    /**
     * The next five tags name container elements whose child elements are read by the
     * readLanguages and feature readers rather than as single values.
     */
    private final static String languagesTag = "languages";
    private final static String languageTag = "language";
    
    private final static String reporterFeaturesTag = "reporter-features";
    private final static String featureTag = "feature";
    
    /**
     * Each admin feature child carries admin, developer and power attributes, which are folded
     * into one integer per feature.
     */
    private final static String adminFeaturesTag = "admin-features";
    private final static String featuresTag = "features";
    private final static String wildcardCharTag = "wildcard-char";
    private final static String checkDataObjectSecurityTag = "check-data-object-security";

    
    /**
     * Has no state; every tag name above is static, so one instance can load and save any number
     * of stores.
     */
    public DefaultsLoader(){
        super();
    }

    /**
     * Load the input streams into a defaults store. Incrementally apply the streams
     */

    public static SMDDefaults loadAll(InputStream systemIn, InputStream globalIn, InputStream localIn){
        // One store receives all three streams, so settings missing from a later stream keep the
        // value from an earlier one.
        SMDDefaults defaults = new SMDDefaults();
        DefaultsLoader loader = new DefaultsLoader();

        // A failure in any stream stops the remaining streams from being applied, but the partly
        // filled store is still returned rather than null.
        try {
            // Each stream is optional, so a caller can pass only the local file, or none and get
            // an untouched new store.
            if (systemIn != null)
                loader.loadInto(defaults, systemIn);
            if (globalIn != null)
                loader.loadInto(defaults, globalIn);
            if (localIn != null)
                loader.loadInto(defaults, localIn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaults;
    }

    /**
     * Mutates the given store in place, so calling it several times layers documents as loadAll
     * does. Unparseable input is silently ignored because parseStream returns null. Errors raised
     * while applying values, such as a bad number, propagate to the caller.
     */
    public void loadInto(SMDDefaults defaults, InputStream in) throws Exception{

        if (in == null)
            return;

        // parse the stream
        Document doc = parseStream(in);

        if (doc != null)
            applyDocument(defaults, doc);
    }


    /**
     * Swallows any parse exception and returns null, so a malformed file counts as empty instead
     * of aborting the load.
     */
    private Document parseStream(InputStream in){
        try {
            return (XMLUtils.parseDocument(in));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Only direct children of the root are examined; deeper elements are reached only through the
     * section readers. If an element name appears twice in one document, the later occurrence wins
     * because both write to the same setter and map key.
     */
    private void applyDocument(SMDDefaults scratch, Document doc) throws Exception{
        Element root = doc.getDocumentElement();

        if (root == null)
            return;

        // This is the store's own map, so entries from earlier streams stay in it and are
        // overwritten only when a later stream supplies the same key.
        Map found = scratch.getDefaultFeaturesMap();
        NodeList rootList = root.getChildNodes();

        for (int i = 0; i < rootList.getLength(); i++){
            Node nextRootNode = rootList.item(i);

            // Skips whitespace text, comments and processing instructions between the top-level
            // elements.
            if (nextRootNode.getNodeType() != Node.ELEMENT_NODE)
                continue;

            String nodeName = nextRootNode.getNodeName();
            String nodeValue = XMLUtils.getNodeValue(nextRootNode);
            
            // Section elements are kept out of the flat map because their meaning lies in
            // attributes or children; they are either stored under derived keys below or saved
            // separately.
            if (!isSectionElement(nodeName))
                found.put(nodeName, nodeValue);
            

            // The chain compares exact tag names, so a misspelt or unknown element only lands in
            // the flat map and changes no setter.
            if (nodeName.equals(languagesTag)) {
                readLanguages(nextRootNode, scratch);
            }else if (nodeName.equals(reporterFeaturesTag)) {
                readReporterFeatures(nextRootNode, scratch);
            }else if (nodeName.equals(adminFeaturesTag)) {
                readAdminFeatures(nextRootNode, scratch);
            }else if (nodeName.equals(lookAndFeelTag)) {
                scratch.setLookAndFeel(nodeValue);
            } else if (nodeName.equals(smdDateFormatTag)) {
                scratch.setSmdDateFormat(nodeValue);
            } else if (nodeName.equals(smdFunctionDateFormatTag)) {
                scratch.setSMDFunctionDateFormat(nodeValue);
            } else if (nodeName.equals(reportDataDateFormatTag)) {
                scratch.setReportDateFormat(nodeValue);            
            } else if (nodeName.equals(businessWeekStartTag)) {
                if (nodeValue.equalsIgnoreCase("SUNDAY")){
                    scratch.setBusinessWeekStart(Calendar.SUNDAY);
                }else{
                    scratch.setBusinessWeekStart(Calendar.MONDAY);
                }
            } else if (nodeName.equals(databaseServerTimeOffsetTag)) {
                // A missing enabled attribute reads as empty text, and Boolean.valueOf gives false
                // for it, so the offset is then left unchanged.
                boolean enable = Boolean.valueOf(((Element)nextRootNode).getAttribute("enabled")).booleanValue();
                scratch.setDbTime(enable);
                if (enable){
                    // The offset is parsed only when enabled; text that is not a valid double
                    // throws NumberFormatException, which stops this document and any streams
                    // after it.
                    scratch.setDbOffset(Double.parseDouble(nodeValue));
                }
                // Records the attribute as a flat key so that save emits a separate enable
                // element, which the next branch understands on reload.
                found.put(databaseServerTimeOffsetEnableTag, enable);
                
            } else if (nodeName.equals(databaseServerTimeOffsetEnableTag)) {
                scratch.setDbTime(Boolean.valueOf(nodeValue));                
            } else if (nodeName.equals(internalDatabaseTag)) {
                // ORACLE in any case maps to 3 and every other value, including an empty one, maps
                // to 1.
                scratch.setInternalDatabase("ORACLE".equalsIgnoreCase(nodeValue) ? 3 : 1);        
            } else if (nodeName.equals(showLanguageSelectionTag)) {
                scratch.setShowLangSelection(Boolean.valueOf(nodeValue));   
            } else if (nodeName.equals(passwordCaseSensitiveTag)) {
                scratch.setPasswordCaseSensitive(Boolean.valueOf(nodeValue));   
            } else if (nodeName.equals(showEnvironmentSelectionTag)) {
                scratch.setShowEnvSelection(Boolean.valueOf(nodeValue));            
            } else if (nodeName.equals(autoLoadSqlHelperTag)) {
                scratch.setAutoLoadSQLHelper(Boolean.valueOf(nodeValue));            
            } else if (nodeName.equals(reportDataCompressionSizeTag)) {
                // The limit comes from the element text and the switch from its enabled attribute;
                // both are also stored as separate flat keys for saving.
                long compressionSize = Utils.getLong(nodeValue);
                scratch.setMaxCompressionDataSize(compressionSize);
                scratch.setCompressionEnabled(Boolean.valueOf(((Element)nextRootNode).getAttribute("enabled")));
                found.put(reportDataCompressionSizeEnabledTag, Boolean.valueOf(((Element)nextRootNode).getAttribute("enabled")));
            } else if (nodeName.equals(reportDataCompressionSizeEnabledTag)) {
                scratch.setCompressionEnabled(Boolean.valueOf(nodeValue));
                
            } else if (nodeName.equals(wildcardCharTag)) {
                scratch.setWildCard(nodeValue);
            } else if (nodeName.equals(runReportClickCountTag)) {
                scratch.setRunReportClickCount(Utils.getInt(nodeValue));
            }else if (nodeName.equals(numberFormatTag)) {
                // Only the first character of each separator attribute is used; for example
                // group-separator=",." sets ','. An empty or missing attribute leaves the
                // separator already in the store unchanged.
                if (!Utils.checkNullEmpty(((Element)nextRootNode).getAttribute("group-separator"))){
                    scratch.setGroupSeparator(((Element)nextRootNode).getAttribute("group-separator").charAt(0));
                    found.put(numberFormatGroupSeparatorTag, ((Element)nextRootNode).getAttribute("group-separator").charAt(0));
                }
                if (!Utils.checkNullEmpty(((Element)nextRootNode).getAttribute("decimal-separator"))) {
                    char dec = ((Element)nextRootNode).getAttribute("decimal-separator").charAt(0);
                    found.put(numberFormatDecimalSeparatorTag, ((Element)nextRootNode).getAttribute("decimal-separator").charAt(0));
                    scratch.setDecimalSeparator(dec);
                }
                
            } else if (nodeName.equals(numberFormatGroupSeparatorTag)) {
                if (!Utils.checkNullEmpty(nodeValue)){
                    scratch.setGroupSeparator(nodeValue.charAt(0));
                }
                
            } else if (nodeName.equals(numberFormatDecimalSeparatorTag)) {
                if (!Utils.checkNullEmpty(nodeValue)) {
                    scratch.setDecimalSeparator(nodeValue.charAt(0));
                }
                
            } else if (nodeName.equals(smdCalendarTag)) {
                // back-year sets the start year and forward-year sets the end year; the parsed
                // integers are copied into the flat map under their own keys.
                scratch.setStartYear(Utils.getInt(((Element)nextRootNode).getAttribute("back-year")));
                scratch.setEndYear(Utils.getInt(((Element)nextRootNode).getAttribute("forward-year")));
                found.put(smdCalendarBackYearTag, Utils.getInt(((Element)nextRootNode).getAttribute("back-year")));
                found.put(smdCalendarForwardYearTag, Utils.getInt(((Element)nextRootNode).getAttribute("forward-year")));
                
            } else if (nodeName.equals(smdCalendarBackYearTag)) {
                scratch.setStartYear(Utils.getInt(nodeValue));
            } else if (nodeName.equals(smdCalendarForwardYearTag)) {
                scratch.setEndYear(Utils.getInt(nodeValue));
            } else if (nodeName.equals(imageBaseTag)) {
                scratch.setImageBase(nodeValue);
            } else if (nodeName.equals(reportCacheMemorySizeTag)) {
                scratch.setCacheMemorySize(Utils.getInt(nodeValue));
            } else if (nodeName.equals(reportCacheExpireTimeTag)) {
                scratch.setCacheExpireTime(Utils.getInt(nodeValue));
            } else if (nodeName.equals(showJavaHelpTag)) {
                scratch.setShowJavaHelp(Boolean.valueOf(nodeValue));  
            } else if (nodeName.equals(inactiveConnectionTag)) {
                // The inactive-connection element carries both values as attributes, which are
                // split into two setters and two flat keys.
                scratch.setMaxInactiveTime(Utils.getInt(((Element)nextRootNode).getAttribute("max-time")));
                scratch.setCleanFrequency(Utils.getInt(((Element)nextRootNode).getAttribute("clean-frequency")));
                found.put(inactiveConnectionMaxTimeTag, Utils.getInt(((Element)nextRootNode).getAttribute("max-time")));
                found.put(inactiveConnectionCleanFrequencyTag, Utils.getInt(((Element)nextRootNode).getAttribute("clean-frequency")));
                
            } else if (nodeName.equals(inactiveConnectionMaxTimeTag)) {
                scratch.setMaxInactiveTime(Utils.getInt(nodeValue));
            } else if (nodeName.equals(inactiveConnectionCleanFrequencyTag)) {
                scratch.setCleanFrequency(Utils.getInt(nodeValue));
            } else if (nodeName.equals(activeConnectionMaxTimeTag)) {
                scratch.setMaxActiveTime(Utils.getInt(nodeValue));
            } else if (nodeName.equals(connectionTimeoutTimeTag)) {
                // This is the only setting read with the two-argument getInt form, passing 10.
                scratch.setConnectionTimeout(Utils.getInt(nodeValue, 10));
            } else if (nodeName.equals(maxRowsToClientTag)) {
                scratch.setMAxRowsToClient(Utils.getInt(nodeValue));
            } else if (nodeName.equals(chartMaxRowsTag)) {
                scratch.setChartMaxRows(Utils.getInt(nodeValue));
            } else if (nodeName.equals(sqlStartAllowedTag)) {
                scratch.setAllowedSQL(nodeValue);
            } else if (nodeName.equals(importReportHierarchyTag)) {
                scratch.setImportReportHierarchy(Boolean.valueOf(nodeValue));
            } else if (nodeName.equals(adminSqlColorThresholdTag)) {
                scratch.setAdminSqlColorThresold(Utils.getInt(nodeValue));
            } else if (nodeName.equals(exportTokenTag)) {
                scratch.setDefaultExportToken(nodeValue);
            } else if (nodeName.equals(hyperlinkOverridesTag)) {
                scratch.setHyperLinkOverrides(nodeValue);
            } else if (nodeName.equals(checkDataObjectSecurityTag)) {
                scratch.setCheckDataObjectSecurity(Utils.getBoolean(nodeValue));
            } else if (nodeName.equals(xreportsUserDatasourceMappingsTag)) {
                // Unlike the feature sections, this replaces any mapping set by an earlier stream
                // instead of merging with it.
                readXReportsMappings(nextRootNode, scratch);
            } else if (nodeName.equals(keepAliveTag)) {
                scratch.setKeepAlive(Utils.getBoolean(((Element)nextRootNode).getAttribute("enabled")));
                scratch.setKeepAliveMaxTime(Utils.getInt(((Element)nextRootNode).getAttribute("maxtime")));
                scratch.setKeepAliveFrequency(Utils.getInt(((Element)nextRootNode).getAttribute("frequency")));
                // The flat entries are read back from the store after the setters run, so the map
                // holds the parsed values rather than the raw attribute text.
                found.put(keepAliveEnabledTag, (Boolean)scratch.isKeepAlive());
                found.put(keepAliveFrequencyTag, (Integer)scratch.getKeepAliveFrequency());
                found.put(keepAliveMaxtimeTag, (Integer)scratch.getKeepAliveMaxTime());
                
            }  else if (nodeName.equals(keepAliveEnabledTag)) {
                scratch.setKeepAlive(Utils.getBoolean(nodeValue));
            }  else if (nodeName.equals(keepAliveFrequencyTag)) {
                scratch.setKeepAliveFrequency(Utils.getInt(nodeValue));
            }  else if (nodeName.equals(keepAliveMaxtimeTag)) {
                scratch.setKeepAliveMaxTime(Utils.getInt(nodeValue));
            } else if (nodeName.equals(reportHistoryTag)) {
                // maxtime feeds the idle time, maxReports the report limit and frequency the run
                // frequency; the three are mirrored into flat keys as with keep-alive.
                scratch.setReportHistoryMaxIdleTime(Utils.getInt(((Element)nextRootNode).getAttribute("maxtime")));
                scratch.setReportHistoryMaxReports(Utils.getInt(((Element)nextRootNode).getAttribute("maxReports")));
                scratch.setReportHistoryRunFrequency(Utils.getInt(((Element)nextRootNode).getAttribute("frequency")));
                found.put(reportHistoryMaxReportsTag, (Integer)scratch.getReportHistoryMaxReports());
                found.put(reportHistoryMaxtimeTag, (Integer)scratch.getReportHistoryMaxIdleTime());
                found.put(reportHistoryFrequencyTag, (Integer)scratch.getReportHistoryRunFrequency());
                
                
            } else if (nodeName.equals(reportHistoryMaxReportsTag)) {
                scratch.setReportHistoryMaxReports(Utils.getInt(nodeValue));
            } else if (nodeName.equals(reportHistoryMaxtimeTag)) {
                scratch.setReportHistoryMaxIdleTime(Utils.getInt(nodeValue));
            } else if (nodeName.equals(reportHistoryFrequencyTag)) {
                scratch.setReportHistoryRunFrequency(Utils.getInt(nodeValue));
            } else if (nodeName.equals(repositoryBackupExportPasswordsTag)) {
                scratch.setExportPasswordsRepositoryBackup(Utils.getBoolean(nodeValue));
            } else if (nodeName.equals(chartSeriesColourCountTag)) {
                scratch.setChartSeriesColorCount((Utils.getInt(nodeValue)));
            } else if (nodeName.equals(jnlpMemorySizeTag)) {
                scratch.setJnlpMemorySize((Utils.getInt(nodeValue)));
            } else if (nodeName.equals(unsafeExtensionsTag)) {
                scratch.setUnsafeExtensions(nodeValue);
                
            } else if (nodeName.equals(reportDataEncryptionTag)) {
                scratch.setEncryptionAlgo(nodeValue); 
                scratch.setEncryptionEnabled(Utils.getBoolean(((Element)nextRootNode).getAttribute("enabled")));
                String keySizeStr = ((Element)nextRootNode).getAttribute("keySize");
                // The text auto, in any case, sets key size -1; anything else is parsed as an
                // integer.
                if (Utils.checkEqualsIgnoreNullAndCase(keySizeStr, "auto")){
                    scratch.setKeySize(-1);
                }else{
                    scratch.setKeySize(Utils.getInt(keySizeStr));
                }
                found.put(reportDataEncryptionEnabledTag, Utils.getBoolean(((Element)nextRootNode).getAttribute("enabled")));
                // Stores the raw attribute text, not the parsed size, so auto is saved as auto and
                // is mapped to -1 again on reload.
                found.put(reportDataEncryptionKeysizeTag, keySizeStr);
                
            } else if (nodeName.equals(reportDataEncryptionEnabledTag)) {
                scratch.setEncryptionEnabled(Utils.getBoolean(nodeValue));
                
            } else if (nodeName.equals(reportDataEncryptionKeysizeTag)) {
                if (Utils.checkEqualsIgnoreNullAndCase(nodeValue, "auto")){
                    scratch.setKeySize(-1);
                }else{
                    scratch.setKeySize(Utils.getInt(nodeValue));
                }
                
            } else if (nodeName.equals(runReportInNewTabTag)) {
                scratch.setRunReportInNewTab(Utils.getBoolean(nodeValue));
                
            } else if (nodeName.equals(reporterShowUserMenuTag)) {
                scratch.setShowReporterUserMenu(Utils.getBoolean(nodeValue));
                
            } else if (nodeName.equals(jnlpWindowWidthTag)) {
                scratch.setJnlpWindowWidth(Utils.getInt(nodeValue));
            } else if (nodeName.equals(jnlpWindowHeightTag)) {
                scratch.setJnlpWindowHeight(Utils.getInt(nodeValue));
                
            } else if (nodeName.equals(showReportTimerTag)) {
                scratch.setShowReportTimer(Utils.getBoolean(nodeValue));
                
            } else if (nodeName.equals(writebackReportEnabledTag)) {
                scratch.setWritebackReportEnabled(Utils.getBoolean(nodeValue));
            } else if (nodeName.equals(datasourceSqlAllowedTag)) {
                scratch.setDatasourceSqlAllowed(nodeValue);

            }
        }
        
        // Writes the map back into the store, so entries added during this pass stay visible to
        // later streams and to save.
        scratch.setDefaultFeaturesMap(found);
    }
    
    /**
     * Names the top-level elements whose own text is not stored in the flat map. Elements outside
     * this list, including encryption, compression and database offset, are stored under their own
     * name as well as any derived keys.
     */
    private boolean isSectionElement(String nodeName){
        return Utils.checkEquals(nodeName, languagesTag)
        || Utils.checkEquals(nodeName, reporterFeaturesTag)
        || Utils.checkEquals(nodeName, adminFeaturesTag)
        || Utils.checkEquals(nodeName, smdCalendarTag)
        || Utils.checkEquals(nodeName, numberFormatTag)
        || Utils.checkEquals(nodeName, inactiveConnectionTag)
        || Utils.checkEquals(nodeName, keepAliveTag)
        || Utils.checkEquals(nodeName, reportHistoryTag)                                                
        ;
    }
    
    
    /**
     * Adds entries to the store's existing admin map, so features from several streams accumulate
     * and a repeated feature name keeps the last role.
     */
    private void readAdminFeatures(Node node, SMDDefaults scratch) throws Exception{
        Map features = scratch.getAdminFeaturesMap();
        NodeList dataList = node.getChildNodes();    
        
        for (int i = 0; i < dataList.getLength(); i++) {
            Node nextDataNode = dataList.item(i);
            
            // Matching by node name filters out the whitespace text nodes between feature
            // elements, so the Element cast is applied only to real feature elements.
            if (nextDataNode.getNodeName().equals(featureTag)){
                boolean admin = Boolean.valueOf(((Element)nextDataNode).getAttribute("admin")).booleanValue();
                boolean developer = Boolean.valueOf(((Element)nextDataNode).getAttribute("developer")).booleanValue();
                boolean power = Boolean.valueOf(((Element)nextDataNode).getAttribute("power")).booleanValue();
                
                // Each role adds its own bit: admin 2, developer 4, power 8. For example
                // admin="true" and power="true" give 2 + 8 = 10; no attributes give 0. Bit 1 is
                // never set here.
                features.put(XMLUtils.getNodeValue(nextDataNode), (admin ? 2 : 0) + (developer ? 4 : 0) + (power ? 8 : 0));
            }
        }
       
    }

    /**
     * Maps each feature name to a Boolean from its enabled attribute; a missing attribute gives
     * false. The store's existing map is updated, so entries accumulate across streams.
     */
    private void readReporterFeatures(Node node, SMDDefaults scratch) throws Exception{
        Map features = scratch.getReporterFeaturesMap();
        NodeList dataList = node.getChildNodes();    
        
        for (int i = 0; i < dataList.getLength(); i++) {
            Node nextDataNode = dataList.item(i);
            
            if (nextDataNode.getNodeName().equals(featureTag)){
            	features.put(XMLUtils.getNodeValue(nextDataNode), Boolean.valueOf(((Element)nextDataNode).getAttribute("enabled")));
            } 
        }
       
    }
    
    /**
     * Builds a fresh name-to-text map from the mapping children, where the name comes from the
     * name attribute; duplicate names keep the last value.
     */
    private void readXReportsMappings(Node node, SMDDefaults scratch) throws Exception{
        Map mappings = new HashMap();
        NodeList dataList = node.getChildNodes();    
        
        for (int i = 0; i < dataList.getLength(); i++) {
            Node nextDataNode = dataList.item(i);
            
            if (nextDataNode.getNodeName().equals("mapping")){
                String jndi = XMLUtils.getNodeValue(nextDataNode);
                mappings.put(((Element)nextDataNode).getAttribute("name"), jndi);
            }
        }
       
        scratch.setXReportsUserDatasourceMappings(mappings);
    }
    
    /**
     * Collects names and codes in two parallel lists, so position i in one always matches position
     * i in the other.
     */
    private void readLanguages(Node node, SMDDefaults scratch) throws Exception{
        
        NodeList dataList = node.getChildNodes();    
        List lang = new ArrayList();
        List code = new ArrayList();
        for (int i = 0; i < dataList.getLength(); i++) {
            Node nextDataNode = dataList.item(i);
            
            if (nextDataNode.getNodeName().equals(languageTag)){
                String jndi = XMLUtils.getNodeValue(nextDataNode);
                String language_code = ((Element)nextDataNode).getAttribute("code");
                lang.add(jndi);
                code.add(language_code);
                
            }
        }
        
        // Row 0 holds display names and row 1 holds codes; for example two language children give
        // a 2 by 2 array. With no language children the store receives a 2 by 0 array that
        // replaces any earlier list.
        String[][] languages = new String[2][lang.size()];
        for (int i = 0 ; i < lang.size(); i++){
            languages[0][i] = (String) lang.get(i);
            languages[1][i] = (String) code.get(i);
        }
        scratch.setLanguages(languages);
    }
    
    /**
     * Writes the flat map as one text element per entry, then the reporter and admin feature
     * sections when non-empty. Languages, data source mappings and any setter value never recorded
     * in the flat map are not written. Each value is passed as an Object, so XMLUtils decides how
     * it is rendered.
     */
    public void save(SMDDefaults defaults, OutputStream os) throws IOException, ParserConfigurationException, TransformerException{

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(defaultsTag);

        // Keys are copied to an array before the loop, and each value is looked up again from the
        // store's map.
        Object[] keys = defaults.getDefaultFeaturesMap().keySet().toArray();
        
        for (int i = 0; i < keys.length; i++){
                XMLUtils.appendTextChildNode(doc, root, keys[i].toString(), defaults.getDefaultFeaturesMap().get(keys[i]));
        }
        
        // An empty or null feature map produces no section at all, not an empty container element.
        if (!Utils.checkNullEmpty(defaults.getReporterFeaturesMap()))
            appendReporterFeatures(doc, root, defaults);

        if (!Utils.checkNullEmpty(defaults.getAdminFeaturesMap()))
            appendAdminFeatures(doc, root, defaults);

        // add to the document
        doc.appendChild(root);

        XMLUtils.writeDocument(doc, os);
    }
    
   
    /**
     * Writes one feature element per entry, using the key as text and the Boolean value as the
     * enabled attribute, which readReporterFeatures can read back.
     */
    protected void appendReporterFeatures(Document doc, Element parent, SMDDefaults defaults){
        Map reporterFeatures = defaults.getReporterFeaturesMap();
        
        Element featuresNode = doc.createElement(reporterFeaturesTag);    
        Object[] keys = reporterFeatures.keySet().toArray();
        for (int i = 0; i < keys.length; i++){
            Element featureNode = (Element)XMLUtils.createTextNode(doc, featureTag, keys[i]);
            featureNode.setAttribute("enabled", String.valueOf(reporterFeatures.get(keys[i])));
            featuresNode.appendChild(featureNode);
            
            // Appending an element that is already a child moves it instead of copying it, so the
            // parent still ends with a single reporter-features section.
            parent.appendChild(featuresNode);
        }
    }
    
    /**
     * Turns each stored role integer back into the three attributes that readAdminFeatures
     * expects. The cast needs an Integer value; any other type throws ClassCastException.
     */
    protected void appendAdminFeatures(Document doc, Element parent, SMDDefaults defaults){
        Map adminFeatures = defaults.getAdminFeaturesMap();
        
        Element featuresNode = doc.createElement(adminFeaturesTag);    
        Object[] keys = adminFeatures.keySet().toArray();
        for (int i = 0; i < keys.length; i++){
            boolean admin = false;
            boolean developer = false;
            boolean power = false;
            Element featureNode = (Element)XMLUtils.createTextNode(doc, featureTag, keys[i]);    
            int role = (Integer)adminFeatures.get(keys[i]);
            // Covers every even sum of 2, 4 and 8 from 0 to 14; for example 12 decodes to
            // developer and power. Any other value, such as 1 or 3, matches no case and leaves all
            // three flags false.
            switch (role){
            case 0: 
                admin = false;
                developer = false;
                power = false;
                break;
                
            case 2:
                admin = true;
                developer = false;
                power = false;
                break;
                
            case 4:
                admin = false;
                developer = true;
                power = false;
                break;
                
            case 6:
                admin = true;
                developer = true;
                power = false;
                break;
                
            case 8:
                admin = false;
                developer = false;
                power = true;
                break;

            case 10:
                admin = true;
                developer = false;
                power = true;
                break;
                
            case 12:
                admin = false;
                developer = true;
                power = true;
                break;
                    
            case 14:
                admin = true;
                developer = true;
                power = true;
                break;
            }
            
            featureNode.setAttribute("admin", String.valueOf(admin));
            featureNode.setAttribute("developer", String.valueOf(developer));
            featureNode.setAttribute("power", String.valueOf(power));
            featuresNode.appendChild(featureNode);
            
            // Re-appending the same container only moves it, so the admin-features section appears
            // once, after the earlier children of the root.
            parent.appendChild(featuresNode);
        }
    }
}
