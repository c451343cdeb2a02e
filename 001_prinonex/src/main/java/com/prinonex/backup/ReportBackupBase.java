/*
 * Exports report-repository objects into an XML document and reads such documents back into
 * in-memory objects. On export, a subclass supplies all lookups through the abstract methods at
 * the end. createExportDocument builds the root with its version markers, collectReportTree and
 * appendReportElement add report elements (recursing into child reports), the other append methods
 * add users, groups, data sources and similar records under the root, and createExportArchive zips
 * the XML together with the template files. On import, readExportFile and parseExportContents send
 * each root child to a parse method by element name, then remap composite internal ids and return
 * a fixed 15-slot array. The exportVersion field is shared state: a parse sets it from the
 * document and parseReportNode reads it when decoding master keys.
 */
package com.prinonex.backup;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.BreakTotal;
import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.CompositeLayoutInformation;
import com.prinonex.common.CompositeReportDefinition;
import com.prinonex.common.CustomiseViewTreatment;
import com.prinonex.common.DataObjectReportDefinition;
import com.prinonex.common.DataSource;
import com.prinonex.common.ETLStatement;
import com.prinonex.common.ETLTask;
import com.prinonex.common.ExternalLinkDefinition;
import com.prinonex.common.FeatureRecord;
import com.prinonex.common.FilterTreatment;
import com.prinonex.common.FormatMask;
import com.prinonex.common.GeneralReportDefinition;
import com.prinonex.common.GlobalExpression;
import com.prinonex.common.GraphReportDefinition;
import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.GraphicalExplorerConfigTreatment;
import com.prinonex.common.GroupTreatment;
import com.prinonex.common.JidePivotLayoutTreatment;
import com.prinonex.common.JideTableLayoutTreatment;
import com.prinonex.common.MapReportDefinition;
import com.prinonex.common.MasterKey;
import com.prinonex.common.OpenReportItem;
import com.prinonex.common.Parameter;
import com.prinonex.common.ParameterTreatment;
import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.PivotTreatment;
import com.prinonex.common.ReportItem;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDMappings;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableReportDefinition;
import com.prinonex.common.TemplateReportDefinition;
import com.prinonex.common.Timeout;
import com.prinonex.common.Timezone;
import com.prinonex.common.UserGroup;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.common.WritebackReportDefinition;
import com.prinonex.common.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Subclasses bind it to a store by implementing the abstract lookups, and every export step
 * resolves ids through them. Export and import mirror each other: each element name written by an
 * append method is matched by a branch in parseExportContents or in one of the parse methods, so a
 * tag change must be made on both sides.
 */
public abstract class ReportBackupBase {


    //XML File Constants for Reports
    protected static final String DATE_TIME_FORMAT          = "dd-MM-yyyy HH:mm:ss";
    /**
     * Root element name used when the configuration's install type is not 3; createRootNode picks
     * between this and ROOT_ELEMENT. parseExportContents only takes the document element and never
     * checks its name, so documents with either root are read the same way.
     */
    protected static final String ROOT_ELEMENT_LEGACY       = "SeeMoreData";
    protected static final String ROOT_ELEMENT              = "xReports";
    protected static final String VERSION_TAG               = "version";
    /**
     * Holds the format number of the document. createRootNode always writes 2; on import the value
     * is stored in exportVersion and chooses between decodeMasterKeys (2 or more) and
     * decodeMasterKeysOracle (below 2).
     */
    protected static final String EXPORT_VERSION_TAG        = "export-version";
    /**
     * Written only for VCS exports, with the text VCS; on import its presence, compared ignoring
     * case and null, sets isVCSFormat, which is then passed into parseReportNode for every later
     * report element.
     */
    protected static final String EXPORT_TYPE_TAG           = "exportType";

    //Export type names
    public static final String REPORT_TYPE_NAME             = "report";
    public static final String USER_TYPE_NAME               = "user";
    public static final String GROUP_TYPE_NAME              = "group";
    public static final String DATASOURCE_TYPE_NAME         = "datasource";
    public static final String THEME_TYPE_NAME              = "theme";
    public static final String GLOBAL_FORMAT_TYPE_NAME      = "global-format";

    //Treatment tags
    protected static final String TREATMENT_NAME_TAG        = "treatment-name";
    protected static final String TREATMENT_TYPE_TAG        = "treatment-type";
    protected static final String TREATMENT_DATA_TAG        = "treatment-data";
    protected static final String TREATMENT_ID_TAG          = "treatment-id";
    protected static final String APPLICATION_TYPE_TAG      = "application-type";
    protected static final String SHARING_TYPE_TAG          = "sharing-type";
    protected static final String USER_NAME_TAG             = "user-name";
    protected static final String REPORT_ID_TAG             = "report-id";

    /**
     * Shared by themes, data sources, groups, profiles, feature attributes, expressions and ETL
     * targets; each parse method only looks at its own element's children, so the reuse of one
     * name does not clash.
     */
    protected static final String NAME_TAG                  = "name";
    protected static final String VALUE_TAG                 = "value";
    protected static final String DESC_TAG                  = "desc";
    protected static final String DATA_TAG                  = "data";
    protected static final String INTERNAL_ID_TAG           = "internal-id";
    protected static final String REPORTS_TAG               = "reports";

    //Report tags
    public static final String REPORT_ELEMENT_TAG           = "report";
    protected static final String REPORT_NAME_TAG           = "report-name";
    protected static final String UNIQUE_IDENTIFIER_TAG     = "unique-identifier";
    protected static final String PARENT_REPORT_TAG         = "parent-report";
    protected static final String REPORT_TITLE_TAG          = "report-title";
    protected static final String REPORT_INFO_TAG           = "report-info";
    protected static final String REPORT_HELP_TEXT_TAG      = "report-help-text";
    protected static final String DISPLAY_TYPE_TAG          = "display-type";
    protected static final String GROUP_NAME_TAG            = "group-name";
    protected static final String SQL_TAG                   = "sql";
    protected static final String QUERY_DESIGNER_SQL_TAG    = "querydesigner-sql";
    /**
     * Same text as DATASOURCE_TAG. parseExportContents treats an element of this name as a
     * data-source record only when it is a direct child of the root; inside a report, timeout or
     * ETL target it carries a data source name, or an id when internal ids are retained.
     */
    protected static final String DATA_SOURCE_TAG           = "data-source";
    protected static final String DEV_COMMENTS_TAG          = "dev-comments";
    protected static final String HIDDEN_TAG                = "hidden";
    protected static final String ACCESS_TYPE_TAG           = "access-type";
    protected static final String OWNER_TAG                 = "owner";
    protected static final String SUPPRESS_COLUMN_COUNT_TAG = "suppress-column-count";
    protected static final String CHILD_TYPE_TAG            = "child-type";
    protected static final String MASTER_KEYS_TAG           = "master-keys";
    protected static final String PARAMETERS_TAG            = "parameters";
    protected static final String TOTALS_TAG                = "totals";
    protected static final String GROUP_TOTALS_TAG          = "group-totals";
    protected static final String REPORT_TOTALS_TAG         = "report-totals";
    protected static final String FIELD_FORMATS_TAG         = "field-formats";
    protected static final String REPORT_TEMPLATE_FIELDS_TAG = "report-template-fields";
    protected static final String CHILD_REPORTS_TAG         = "child-reports";
    protected static final String TREATMENTS_TAG            = "treatments";
    protected static final String REPORT_TEMPLATE_NAME_TAG  = "report-template-name";
    protected static final String REPORT_TEMPLATE_FILE_TAG  = "report-template-file";
    protected static final String REPORT_TEMPLATE_DESC_TAG  = "report-template-desc";
    protected static final String REPORT_TEMPLATE_ID_TAG    = "report-template-id";
    protected static final String RETAIN_DAYS_TAG           = "retain-days";
    protected static final String USER_CACHING_TAG          = "user-caching";
    protected static final String USER_REFRESH_CACHE_TAG    = "user-refresh-cache";
    protected static final String EXPIRE_FREQUENCY_TAG      = "expire-frequency";
    protected static final String OUTPUT_FORMAT_TAG         = "output-format";
    protected static final String REPORT_LAYOUT_TAG         = "report-layout";
    protected static final String REPORT_SCALE_TAG          = "report-scale";
    protected static final String ORIENTATION_TAG           = "orientation";
    protected static final String COMPOSITE_SEQUENCE_TAG    = "composite-sequence";
    protected static final String FONT_TAG                  = "font";
    protected static final String COMPOSITE_SHOW_EMPTY_TAG  = "composite-show-empty";
    protected static final String SHOW_TOC_TAG              = "show-toc";
    protected static final String COMPOSITE_PAGE_BREAK_TAG  = "composite-page-break";
    protected static final String COMPOSITE_COLUMN_HEADER_TAG = "composite-column-header";
    protected static final String LAYOUT_ROW_COUNT_TAG      = "layout-row-count";
    protected static final String LAYOUT_COLUMN_COUNT_TAG   = "layout-column-count";
    protected static final String USE_SCROLLPANE_TAG        = "use-scrollpane";
    protected static final String ROW_DATA_SERIES_TAG       = "row-data-series";
    protected static final String SHOW_NAME_LABEL_TAG       = "show-name-label";
    protected static final String SHOW_VALUE_LABEL_TAG      = "show-value-label";
    protected static final String SHOW_PERCENT_LABEL_TAG    = "show-percent-label";
    protected static final String SHOW_ALL_PARA_TAG         = "show-all-para";
    protected static final String AUTO_REFRESH_TIME_TAG     = "auto-refresh-time";
    protected static final String PIVOT_CONFIGURATION_TAG   = "pivot-configuration";
    protected static final String EMAIL_AS_TAG              = "email-as";
    protected static final String GREX_CONFIGURATION_TAG    = "grex-configuration";
    protected static final String PROPERTIES_TAG            = "properties";

    //Report theme tags
    public static final String REPORT_THEME_TAG             = "report-theme";
    /**
     * Written instead of a nested report-theme element when internal ids are retained;
     * parseReportNode stores it as the theme id, while a nested report-theme element is decoded
     * into a full ReportTheme object.
     */
    public static final String REPORT_THEME_ID_TAG          = "report-theme-id";

    //Datasource tags
    public static final String DATASOURCE_TAG               = "data-source";
    protected static final String DRIVER_TAG                = "driver";
    protected static final String URL_TAG                   = "url";
    protected static final String DATASOURCE_USER_TAG       = "user";
    protected static final String PASSWORD_TAG              = "password";
    protected static final String TYPE_TAG                  = "type";
    protected static final String GROUPS_TAG                = "groups";
    protected static final String USE_PREPARED_STATEMENT_TAG = "use-prepared-statement";
    protected static final String CATALOG_TAG               = "catalog";

    //Report user tags
    public static final String REPORT_USER_TAG              = "report-user";
    protected static final String LOGIN_TAG                 = "login";
    protected static final String FIRST_NAME_TAG            = "first-name";
    protected static final String LAST_NAME_TAG             = "last-name";
    protected static final String USER_TYPE_TAG             = "user-type";
    protected static final String USER_GROUPS_TAG           = "user-groups";
    protected static final String EXPIRE_DATE_TAG           = "expire-date";
    protected static final String PHONE_TAG                 = "phone";
    protected static final String MOBILE_TAG                = "mobile";
    protected static final String EMAIL_TAG                 = "email";
    protected static final String LOGIN_TYPE_TAG            = "login-type";

    //User group tags
    public static final String USER_GROUP_TAG               = "user-group";
    /**
     * Unlike most tags here, the group tags use underscores; the export and parse methods both go
     * through these constants, so the text only has to stay the same on both sides.
     */
    protected static final String GROUP_USERS_TAG           = "group_users";
    protected static final String GROUP_TYPE_TAG            = "group_type";
    protected static final String LANGUAGE_TAG              = "language";

    //Format mask tags
    protected static final String COLUMN_NAME_TAG           = "column-name";
    protected static final String DISPLAY_NAME_TAG          = "display-name";
    public static final String FORMAT_MASK_TAG              = "format-mask";
    protected static final String FORMAT_TYPE_TAG           = "format-type";
    protected static final String MASK_VALUE_TAG            = "mask-value";
    protected static final String EXTRA_INFO_TAG            = "extra-info";
    protected static final String GROUP_TAG                 = "group";

    //Callable report tags
    public static final String CALLABLE_REPORT_TAG          = "callable_report";
    public static final String CALLABLE_REPORT_UID_TAG      = "callable_report_uid";
    public static final String INDEX_TAG                    = "index";
    public static final String LEVEL1_TAG                   = "lvl1";
    public static final String LEVEL2_TAG                   = "lvl2";
    public static final String LEVEL3_TAG                   = "lvl3";
    public static final String LEVEL4_TAG                   = "lvl4";
    public static final String LEVEL5_TAG                   = "lvl5";

    //Scheduled report tags
    public static final String SCHEDULED_REPORT_TAG         = "scheduled_report";
    /**
     * The uid tags for scheduled and callable reports are filled with getUniqueIdentifier() of the
     * looked-up report, not with the id held by the item; the parse methods store that uid text
     * back into the item's report id.
     */
    public static final String SCHEDULED_REPORT_UID_TAG     = "scheduled_report_uid";
    public static final String SCHEDULED_REPORT_NAME_TAG    = "scheduled_report_name";
    public static final String FREQUENCY_TAG                = "frequency";
    public static final String EMAIL_ID_TAG                 = "email_id";
    public static final String DAILY_HOUR_TAG               = "daily_hour";
    public static final String DAILY_MINUTE_TAG             = "daily_minute";
    public static final String HOURLY_END_TAG               = "hourly_end";
    public static final String HOURLY_MINUTE_TAG            = "hourly_minute";
    public static final String HOURLY_START_TAG             = "hourly_start";
    public static final String INTERVAL_TAG                 = "interval";
    public static final String ONETIME_TIME_TAG             = "onetime_time";
    public static final String MONTHLY_DATE_TAG             = "monthly_date";
    public static final String MONTHLY_HOUR_TAG             = "monthly_hour";
    public static final String WEEKLY_DAY_TAG               = "weekly_day";
    public static final String MONTHLY_MINUTE_TAG           = "monthly_minute";
    public static final String WEEKLY_HOUR_TAG              = "weekly_hour";
    public static final String WEEKLY_MINUTE_TAG            = "weekly_minute";
    public static final String PROCESSING_STATUS_TAG        = "processing_status";
    public static final String RUNON_WEEKEND_TAG            = "runon_weekend";
    public static final String TIME_OFFSET_TAG              = "time_offset";
    public static final String MESSAGE_TAG                  = "message";
    public static final String SUBJECT_TAG                  = "subject";
    public static final String ATTACHMENT_NAME_TAG          = "attachment_name";
    public static final String SEND_EMPTY_REPORT_TAG        = "send_empty_report";
    public static final String PARAMETER_STRING_TAG         = "parameter_string";
    public static final String EMAIL_TYPE_TAG               = "email_type";
    public static final String EXTRA_OPTIONS_TAG            = "extra_options";

    //Timeout tags
    public static final String TIMEOUT_TAG                  = "timeout";
    /**
     * Start and end times are written and read back as plain strings with no formatting, unlike
     * onetime_time, which goes through DATE_TIME_FORMAT.
     */
    public static final String START_TIME_TAG               = "start_time";
    public static final String END_TIME_TAG                 = "end_time";
    public static final String TIMEOUT_USER_NAME_TAG        = "user_name";
    public static final String TIMEOUT_WARNING_TAG          = "timeout_warning";
    public static final String TIMEOUT_ERROR_TAG            = "timeout_error";

    //Timezone tags
    public static final String TIMEZONE_TAG                 = "timezone";
    /**
     * The city also stands for a timezone elsewhere: appendReportUsers writes a user's timezone as
     * its city, and parseReportUser stores that city text as the user's timezone.
     */
    public static final String CITY_TAG                     = "city";
    public static final String OFFSET_HRS_TAG               = "offset_hrs";

    //Global expression tags
    public static final String GLOBAL_EXPRESSION_TAG        = "global_expression";
    /**
     * Expression and property text are written as CDATA sections by appendExpressionNodes, while
     * name, type and group are written as plain text elements.
     */
    public static final String EXPRESSION_TAG               = "expression";
    public static final String PROPERTY_TAG                 = "property";

    //Report definition tags
    public static final String GENERAL_REPORT_DEFINITION_TAG    = "general-report-definition";
    public static final String CHART_REPORT_DEFINITION_TAG      = "chart-report-definition";
    public static final String TABLE_REPORT_DEFINITION_TAG      = "table-report-definition";
    public static final String COMPOSITE_REPORT_DEFINITION_TAG  = "composite-report-definition";
    public static final String EXTERNAL_REPORT_DEFINITION_TAG   = "external-report-definition";
    public static final String DATA_OBJECT_DEFINITION_TAG       = "data-object-definition";
    public static final String MAP_REPORT_DEFINITION_TAG        = "map-report-definition";
    public static final String GRAPH_REPORT_DEFINITION_TAG      = "graph-report-definition";
    public static final String WRITEBACK_REPORT_DEFINITION_TAG  = "writeback-report-definition";
    /**
     * Written only when the composite definition has non-empty layout information, and placed
     * after composite-report-definition, so that on import the layout is set on the already
     * decoded composite definition instead of being replaced by it.
     */
    public static final String COMPOSITE_LAYOUT_INFORMATION_TAG = "composite-layout-information";

    //Export types
    public static final String REPORT_EXPORT_TYPE               = "REPORT";
    public static final String USERS_EXPORT_TYPE                = "USERS";
    public static final String GROUPS_EXPORT_TYPE               = "GROUPS";
    public static final String DATASOURCES_EXPORT_TYPE          = "DATASOURCES";
    public static final String THEMES_EXPORT_TYPE               = "THEMES";
    public static final String GLOBAL_FORMATS_EXPORT_TYPE       = "GLOBALFF";
    public static final String CALLABLE_REPORTS_EXPORT_TYPE     = "CALLABLE-REPORTS";
    public static final String SCHEDULED_REPORTS_EXPORT_TYPE    = "SCHEDULED_REPORTS";
    public static final String TIMEOUTS_EXPORT_TYPE             = "TIMEOUTS";
    public static final String TIMEZONES_EXPORT_TYPE            = "TIMEZONES";
    public static final String GLOBAL_EXPRESSIONS_EXPORT_TYPE   = "GLOBAL_EXPRESSIONS";
    public static final String PROFILES_EXPORT_TYPE             = "PROFILES";
    public static final String ETL_TARGETS_EXPORT_TYPE          = "ETL-TARGETS";
    public static final String REPORT_TREATMENTS_EXPORT_TYPE    = "REPORT_TREATMENTS";

    /**
     * Holds the alias target's unique identifier in a normal export, or the raw alias report id
     * when internal ids are retained; parseReportNode stores whichever text it finds as the alias
     * report id.
     */
    public static final String ALIAS_REPORT_UID_TAG         = "alias-report-uid";

    //User profile tags
    protected static final String USER_PROFILE_TAG          = "user-profile";
    /**
     * Features are written as attributes of this element, not as child elements; parseUserProfile
     * also accepts admin-feature elements, which no method in this class writes, and forces their
     * feature type to 1.
     */
    protected static final String FEATURE_TAG               = "feature";
    protected static final String ADMIN_FEATURE_TAG         = "admin-feature";
    protected static final String REPORT_TREATMENT_TAG      = "report-treatment";

    //ETL target tags
    protected static final String ETL_TARGET_TAG            = "etl-target";
    /**
     * ETL target numbers such as insert mode, batch size and in-memory batches are written with
     * String.valueOf and read back with Utils.getInt.
     */
    protected static final String INSERT_MODE_TAG           = "insert-mode";
    protected static final String ETL_TABLE_NAME_TAG        = "etl-table-name";
    protected static final String BATCH_SIZE_TAG            = "batch-size";
    protected static final String IN_MEMORY_BATCHES_TAG     = "in-memory-batches";
    protected static final String CREATE_TEMPLATE_TAG       = "create-template";
    protected static final String INSERT_TEMPLATE_TAG       = "insert-template";
    protected static final String TRUNCATE_TEMPLATE_TAG     = "truncate-template";
    protected static final String POST_ETL_TEMPLATE_TAG     = "post-etl-template";
    protected static final String PRE_ETL_TEMPLATE_TAG      = "pre-etl-template";
    protected static final String COLUMN_TYPE_MAP_TAG       = "column-type-map";
    protected static final String SOURCE_REPORT_TAG         = "source-report";



    /**
     * Format number of the document being parsed. parseExportContents overwrites it when it meets
     * an export-version element, and parseReportNode reads it for master keys, so that element
     * must come before the report elements, which is the order createRootNode writes. It starts at
     * 1 and keeps the last parsed value on this instance.
     */
    private int exportVersion = 1;



    /**
     * Protected no-argument constructor; a concrete subclass provides all data access through the
     * abstract methods.
     */
    protected ReportBackupBase() {

    }
    
    /**
     * Create the root node of the export document
     */
    protected Node createRootNode(Document doc, boolean isVCSFormat) {
        // Builds the root, appends the version, export-version and optional export-type children,
        // then attaches the root to doc. The DOM allows a document only one element child, so doc
        // must not already have a root element.
        Node rootNode= null;
        
        // Install type 3 selects the ROOT_ELEMENT name and any other value keeps the legacy name;
        // the import side reads both alike.
        if (getDatabaseConfiguration().getInstallType() == 3) {
            rootNode = doc.createElement(ROOT_ELEMENT);
        }
        else {
            rootNode = doc.createElement(ROOT_ELEMENT_LEGACY);
        }            

        //Populate version and export version into the document
        rootNode.appendChild(XMLUtils.createTextNode(doc, VERSION_TAG, SMDResourceBundle.getInstance().getUIString("Release")+","+SMDResourceBundle.getInstance().getUIString("BuildNumber")));

        // Documents built here are always export version 2, which makes a later import decode
        // master keys with decodeMasterKeys instead of the Oracle variant.
        rootNode.appendChild(XMLUtils.createTextNode(doc, EXPORT_VERSION_TAG, "2"));
        // Only VCS exports mark their type; parseExportContents treats a document with no
        // exportType element as non-VCS.
        if (isVCSFormat) {
            rootNode.appendChild(XMLUtils.createTextNode(doc, EXPORT_TYPE_TAG, "VCS"));
        }
        // Callers find this element again through getDocumentElement(), which every append method
        // uses as the parent for its records.
        doc.appendChild(rootNode);
        return rootNode;
    }

    /**
     * Parse an existing document or create a new export document
     *
     * @param importFilePath    - The document to parse
     * @param createNew         - Create a new export document instead of parsing
     * @return                  - The parsed or newly created document
     * @throws Exception
     */
    public Document loadDocument(String importFilePath, boolean createNew) throws Exception {
        // With createNew false the path is parsed as an existing export; with true the path is
        // ignored and a fresh non-VCS document with a populated root node is returned.
        Document doc = null;
        if (!createNew) {
            doc = XMLUtils.parseDocument(importFilePath);
        }
        else {
            doc = createExportDocument(false);
        }            
        return doc;
    }

    /**
     * Initialise the document & root node for report template
     * @throws ParserConfigurationException
     */
    public Document createExportDocument(boolean isVCSFormat) throws ParserConfigurationException {
        // A new empty DOM document gets its root via createRootNode; collectReportTree and the
        // append methods then attach everything to that document element.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        createRootNode(doc, isVCSFormat);
        
        return doc;
    }
    
    /**
     * Export a report to an XML string
     *
     * @param reportID         - The id of the report you wish to export
     */
    public String exportToXml(String reportID, boolean isVCSFormat) throws Exception {

        // Returns null for a null report id. Otherwise the report's metadata is returned as a
        // UTF-8 XML string, without child reports or template files.
        if (reportID == null) {
            return null;
        }
        
        Document doc = createExportDocument(isVCSFormat);
        
        // isVCSFormat is passed on as retainInternalIdsForReports, so a VCS export keeps the full
        // unique identifier and raw ids for parent, data source, alias, theme and template, and
        // leaves out treatments. includeTemplates false keeps child reports out, and the
        // template-file list returned here is dropped, so no template bytes reach the string.
        collectReportTree(doc, reportID, false, isVCSFormat);
        
        // write the content into a string
        ByteArrayOutputStream stringOut = new ByteArrayOutputStream();
        // The DOM is serialised into a byte buffer and decoded as UTF-8; importSingleReport
        // encodes its argument as UTF-8, so the string round-trips between the two.
        XMLUtils.writeDocument(doc, stringOut);
        return stringOut.toString("UTF-8");
    }
    
    
    
    
    /**
     * Export entry point that always replaces internal ids with names and unique identifiers; it
     * returns template files as {file name, bytes, template id} arrays, the shape
     * createExportArchive takes.
     */
    protected List<Object[]> collectReports(Document doc, String reportTreeId, boolean includeTemplates) throws Exception {
        return collectReportTree(doc, reportTreeId, includeTemplates, false);
    }

    /**
     * Picks the reports to export from reportTreeId, appends one report element per report found
     * under the root, and returns the template files gathered along the way. Ids that cannot be
     * resolved are logged as warnings and skipped, so a missing report does not stop the export.
     */
    protected List<Object[]> collectReportTree(Document doc, String reportTreeId, boolean includeTemplates, boolean retainInternalIdsForReports) throws Exception {
        List<AdminReportDetails> reportDetailsList = new ArrayList<AdminReportDetails>();
        
        //If the passed in id is null, export all reports below the two top levels
        if (reportTreeId == null) {
            // A null id exports everything: the direct children of the reserved ids 1 and 2, in
            // that order. Deeper levels are added only when includeTemplates makes
            // appendReportElement recurse.
            List<String> childReportIds = getChildReportIds("1");
            List<String> genericChildReportIds = getChildReportIds("2");
            if (genericChildReportIds != null) {
                childReportIds.addAll(genericChildReportIds);
            }
            
            for (int x=0; x<childReportIds.size(); x++) {
                AdminReportDetails details = getReportDetails(getCurrentUserName(), childReportIds.get(x));
                if (details != null) {
                    reportDetailsList.add(details);
                }
                else {
                    logWarning("Backup: Child report :"+childReportIds.get(x)+" not found");

                }
            }
        }
        else 
        if (!isReservedReportId(reportTreeId)) {
            //A single report is being exported
            AdminReportDetails details = getReportDetails(getCurrentUserName(), reportTreeId);
            if (details != null) {
                reportDetailsList.add(details);
            }
            else {
                logWarning("Backup: Report :"+reportTreeId+" not found");
            }
        }
        else {
            //We are performing a branch level export, 
            //find the child reports for the root of this branch.
            List<String> childReportIds = getChildReportIds(reportTreeId);
            // A reserved id such as 1 or 2 is treated as a branch root: the root itself is not
            // exported, only its direct children are.
            for (int x=0; x<childReportIds.size(); x++) {
                AdminReportDetails details = getReportDetails(getCurrentUserName(), childReportIds.get(x));
                if (details != null) {
                    reportDetailsList.add(details);
                }
                else {
                    logWarning("Backup: Child report :"+childReportIds.get(x)+" not found");
                }                
            }
            
            if ("2".equals(reportTreeId)) {
            }
        }

        //Loop through the reports & include all the reports details in the XML Document
        List<Object[]> templateFiles = new ArrayList<Object[]>();
        // Reports go directly under the document element in the order gathered above;
        // templateFiles is shared by every appendReportElement call, so a template used by several
        // reports is stored once.
        Element rootNode = doc.getDocumentElement();
        for (int x=0; x<reportDetailsList.size(); x++) {
            AdminReportDetails reportDetails = reportDetailsList.get(x);
            this.appendReportElement(doc, rootNode, reportDetails, includeTemplates, templateFiles, retainInternalIdsForReports);
        }
        
        return templateFiles;
    }

    /**
     * Zip the export document together with the exported template files
     *
     * @param doc            - The export document
     * @param templateFiles  - Template files as {file name, content, template id}
     */
    public byte[] createExportArchive(Document doc, List<Object[]> templateFiles) throws IOException, TransformerException {
        // The document is serialised first because the zip holds it as bytes under the fixed entry
        // name Repository.smd; readExportFile later finds that entry by its .smd ending, ignoring
        // case.
        ByteArrayOutputStream xmlOut = new ByteArrayOutputStream();
        XMLUtils.writeDocument(doc, xmlOut);

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ZipOutputStream zipOut = new ZipOutputStream(bout);
        zipOut.putNextEntry(new ZipEntry("Repository.smd"));
        zipOut.write(xmlOut.toByteArray());
        zipOut.closeEntry();
        // Each template array gives the entry name in slot 0 and the bytes in slot 1; slot 2, the
        // template id, only matters for deduplication while collecting. ZipOutputStream rejects a
        // repeated entry name, and the dedupe by template id in appendReportElement keeps one
        // entry per reused template.
        for (int x=0; x<templateFiles.size(); x++) {
            Object[] templateFile = templateFiles.get(x);
            zipOut.putNextEntry(new ZipEntry((String)templateFile[0]));
            zipOut.write((byte[])templateFile[1]);
            zipOut.closeEntry();
        }
        // Closing the zip stream writes the archive's central directory into bout; reading bout
        // before this would give an incomplete archive.
        zipOut.close();
        bout.close();
        return bout.toByteArray();
    }
    

    /**
     * Populate a reports details into the template XML 
     * 
     * @param doc    - The report template XML doc
     * @param reportDetails  - Report details object for the report to be exported.
     * 
     */    
    private void appendReportElement(Document doc, Node parentNode, AdminReportDetails reportDetails, boolean includeTemplates, 
        List<Object[]> templateFiles, boolean retainInternalIdsForReports) throws Exception {
        
        // Stays null unless a template is loaded below; a non-null template is what triggers the
        // template file entry and the template name, desc and file elements.
        ReportTemplate reportTemplate = null;
        
        // The report element is attached to its parent before it is filled, so in recursive calls
        // each child lands inside the caller's child-reports element in the order the children are
        // listed.
        Element reportNode = doc.createElement(REPORT_ELEMENT_TAG);
        parentNode.appendChild(reportNode);

        //Node containing the report name
        reportNode.appendChild(XMLUtils.createTextNode(doc, REPORT_NAME_TAG, reportDetails.getName()));
        
        //Node containing the unique identifier
        if (retainInternalIdsForReports || reportDetails.getAccessType() != 1) {
            reportNode.appendChild(XMLUtils.createTextNode(doc, UNIQUE_IDENTIFIER_TAG, reportDetails.getUniqueIdentifier()));
        }
        else {
            // For access type 1 without retained ids, the prefix that ensurePowerUserUIDPrefix
            // builds for the current user is cut from the front of the uid: a prefix of length n
            // drops the first n characters. A uid that does not start with that prefix, and any
            // other access type, is written unchanged.
            String absoluteUid = SMDUtils.ensurePowerUserUIDPrefix(getCurrentUserName(), "");
            if (reportDetails.getUniqueIdentifier().startsWith(absoluteUid)) {
                reportNode.appendChild(XMLUtils.createTextNode(doc, UNIQUE_IDENTIFIER_TAG, reportDetails.getUniqueIdentifier().substring(absoluteUid.length())));
            }
            else {
                reportNode.appendChild(XMLUtils.createTextNode(doc, UNIQUE_IDENTIFIER_TAG, reportDetails.getUniqueIdentifier()));
            }
        }
        
        //Node containing internal id
        reportNode.appendChild(XMLUtils.createTextNode(doc, INTERNAL_ID_TAG, reportDetails.getInternalId()));

        //Node containing owner
        reportNode.appendChild(XMLUtils.createTextNode(doc, OWNER_TAG, String.valueOf(reportDetails.getOwner())));

        //Node containing access-type
        reportNode.appendChild(XMLUtils.createTextNode(doc, ACCESS_TYPE_TAG, String.valueOf(reportDetails.getAccessType())));

        //Node containing the parent report
        if (retainInternalIdsForReports) {
            // With retained ids the raw parent id is written as it is, including reserved ids such
            // as 1 or 2.
            reportNode.appendChild(XMLUtils.createTextNode(doc, PARENT_REPORT_TAG, reportDetails.getParentRptId()));
        }
        else
        if (!reportDetails.getParentRptId().equals("1")) {
            // A non-top parent is translated to its unique identifier. A reserved parent other
            // than 1, such as 2, writes no parent element at all, and a parent that cannot be
            // loaded is only logged.
            if (!isReservedReportId(reportDetails.getParentRptId())) { 
                AdminReportDetails parentReport = getReportDetails(getCurrentUserName(), reportDetails.getParentRptId());
                if (parentReport != null) {
                    reportNode.appendChild(XMLUtils.createTextNode(doc, PARENT_REPORT_TAG, parentReport.getUniqueIdentifier()));
                }
                else {
                    logWarning("Backup: Parent report :"+reportDetails.getParentRptId()+" not found");
                }
            }    
        }
        else {
            //Imported reports will have level one as its parent rpt but import code needs definite value to
            //check if the report is top level report.
            reportNode.appendChild(XMLUtils.createTextNode(doc, PARENT_REPORT_TAG, "#SMD TOP LEVEL#"));        
        }

        //Node containing the type of report.
        reportNode.appendChild(XMLUtils.createTextNode(doc, DISPLAY_TYPE_TAG, Utils.getDatabaseString(SMDMappings.getReportTypes(), String.valueOf(reportDetails.getType()))));


        //Node containing the group names
        List<String> groups = reportDetails.getGroups();
        
        // Groups are joined with the :~ token, and parseReportNode splits the text with the same
        // token.
        String groupstr = Utils.getTokenSeparatedString(groups, ":~");
        reportNode.appendChild(XMLUtils.createTextNode(doc, GROUP_NAME_TAG, groupstr));

        //Node containing the sql
        reportNode.appendChild(XMLUtils.createCDATASection(doc, SQL_TAG, reportDetails.getSqlText()));

        //Node containing the query designer sql
        reportNode.appendChild(XMLUtils.createCDATASection(doc, QUERY_DESIGNER_SQL_TAG, reportDetails.getQueryDesignerSQL()));

        //Node containing the "hidden" status
        reportNode.appendChild(XMLUtils.createTextNode(doc, HIDDEN_TAG, String.valueOf(reportDetails.isHidden())));

        //Node containing the dev-comments
        reportNode.appendChild(XMLUtils.createCDATASection(doc, DEV_COMMENTS_TAG, reportDetails.getDeveloperComment()));

        //Node containing the report title
        reportNode.appendChild(XMLUtils.createCDATASection(doc, REPORT_TITLE_TAG, reportDetails.getTitle()));

        //Node containing the report info
        reportNode.appendChild(XMLUtils.createCDATASection(doc, REPORT_INFO_TAG, reportDetails.getReportInfo()));

        //Node containing report help text
        reportNode.appendChild(XMLUtils.createCDATASection(doc, REPORT_HELP_TEXT_TAG, reportDetails.getHelpText()));
        
        //Node containing the datasource & name
        if (reportDetails.getDatasourceId() != null) {
            // With retained ids the data source id is written; otherwise the id is resolved to its
            // name, and an unknown id writes the element with null text, as a report without a
            // data source does. parseReportNode stores either form as the data source id.
            if (retainInternalIdsForReports) {
                reportNode.appendChild(XMLUtils.createTextNode(doc, DATA_SOURCE_TAG, reportDetails.getDatasourceId()));
            }
            else {
                DataSource ds = getDataSource(reportDetails.getDatasourceId());
                reportNode.appendChild(XMLUtils.createTextNode(doc, DATA_SOURCE_TAG, ds == null ? null : ds.getName()));
            }
        }
        else {
            reportNode.appendChild(XMLUtils.createTextNode(doc, DATA_SOURCE_TAG, null));
        }
        
        //Node containing the suppress duplicate column count
        reportNode.appendChild(XMLUtils.createTextNode(doc, SUPPRESS_COLUMN_COUNT_TAG, String.valueOf(reportDetails.getTableReportDefinition().getSuppressDuplicateColumnCount())));

        //Node containing child type
        reportNode.appendChild(XMLUtils.createTextNode(doc, CHILD_TYPE_TAG, reportDetails.getChildType()));
        
        //Node containing the master keys
        reportNode.appendChild(XMLUtils.createTextNode(doc, MASTER_KEYS_TAG, MasterKey.encodeMasterKeys(reportDetails.getMasterKeys())));
        
        //Node containing parameter list
        List<Parameter> parameterList = reportDetails.getParameters();
        // A second list is built so that the report's own parameters are not renamed: a parameter
        // whose data source resolves is cloned and the clone gets the data source name. Other
        // parameters, and all of them when ids are retained, go in as they are.
        List<Parameter> cloneParams = new ArrayList<Parameter>();
        for (int x=0; x<parameterList.size(); x++) {
            Parameter p = parameterList.get(x);
            if (!Utils.checkNullEmpty(p.getDatasource()) && !retainInternalIdsForReports) {
                DataSource ds = getDataSource(p.getDatasource());
                if (ds != null) {
                    p = (Parameter)p.clone();
                    p.setDatasource(ds.getName());
                }
            }
            cloneParams.add(p);
        }
        // The encoded parameter string is stored as plain text; parseReportNode decodes it with
        // Parameter.decodeParameters.
        String parameterString = Parameter.encodeParameters(cloneParams);
        reportNode.appendChild(XMLUtils.createTextNode(doc, PARAMETERS_TAG, parameterString));

        //Node containing the total details
        List<BreakTotal> totalsList = reportDetails.getTotals();
        // Totals are written only in the combined form that the parser reads with decodeTotals;
        // the parser also accepts group-totals and report-totals tags, which no method here
        // writes.
        String totalsString = BreakTotal.encodeTotals(totalsList);
        reportNode.appendChild(XMLUtils.createTextNode(doc, TOTALS_TAG, totalsString));

        //Node containing the mask details
        List<FormatMask> maskList = reportDetails.getFormatMasks();
        String masksString = FormatMask.encodeFormatMasks(maskList);
        reportNode.appendChild(XMLUtils.createTextNode(doc, FIELD_FORMATS_TAG, masksString));

        //Node containing template fields
        String templateFieldsString = TemplateReportDefinition.encodeTemplateFields(reportDetails.getTemplateDefinition().getTemplateFieldMappings());
        reportNode.appendChild(XMLUtils.createTextNode(doc, REPORT_TEMPLATE_FIELDS_TAG, templateFieldsString));
        
        //Node containing the retain days
        reportNode.appendChild(XMLUtils.createTextNode(doc, RETAIN_DAYS_TAG, reportDetails.getRetainDaysString()));

        //Node containing the user-caching flag
        reportNode.appendChild(XMLUtils.createTextNode(doc, USER_CACHING_TAG, String.valueOf(reportDetails.isUserCaching())));

        //Node containing the expire-frequency days
        reportNode.appendChild(XMLUtils.createTextNode(doc, EXPIRE_FREQUENCY_TAG, reportDetails.getExpireFrequency()));

        //Node containing the pivot-config
        reportNode.appendChild(XMLUtils.createTextNode(doc, PIVOT_CONFIGURATION_TAG, PivotConfiguration.encodePivot(reportDetails.getPivotConfig())));
        
        //Node containing the graphical explorer config
        GraphicalExplorerConfig exConfig = reportDetails.getGraphicalExplorerConfig();
        // The graphical explorer config is optional: no element is written when it is null, and
        // the parser sets it only when the CDATA text is non-empty.
        if (exConfig != null) {
            reportNode.appendChild(XMLUtils.createCDATASection(doc, GREX_CONFIGURATION_TAG, Utils.encode(exConfig)));
        }

        //Node containing the report sequence
        reportNode.appendChild(XMLUtils.createTextNode(doc, COMPOSITE_SEQUENCE_TAG, String.valueOf(reportDetails.getSequence())));
        
        //Node containing the generic property definition
        reportNode.appendChild(XMLUtils.createCDATASection(doc, GENERAL_REPORT_DEFINITION_TAG, reportDetails.getGeneralReportDefinition().encode()));

        //Node containing the table property definition
        reportNode.appendChild(XMLUtils.createCDATASection(doc, TABLE_REPORT_DEFINITION_TAG, reportDetails.getTableReportDefinition().encode()));

        //Node containing the chart property definition
        reportNode.appendChild(XMLUtils.createCDATASection(doc, CHART_REPORT_DEFINITION_TAG, String.valueOf(reportDetails.getChartReportDefinition().encode())));

        //Node containing the data object property definition
        reportNode.appendChild(XMLUtils.createCDATASection(doc, DATA_OBJECT_DEFINITION_TAG, String.valueOf(reportDetails.getDataObjectReportDefinition().encode())));

        //Node containing the external link property definition
        reportNode.appendChild(XMLUtils.createCDATASection(doc, EXTERNAL_REPORT_DEFINITION_TAG, String.valueOf(reportDetails.getExternalLinkDefinition().encode())));

        //Node containing the map property definition
        reportNode.appendChild(XMLUtils.createCDATASection(doc, MAP_REPORT_DEFINITION_TAG, String.valueOf(reportDetails.getMapDefinition().encode())));

        //Node containing the graph property definition
        reportNode.appendChild(XMLUtils.createCDATASection(doc, GRAPH_REPORT_DEFINITION_TAG, String.valueOf(reportDetails.getGraphDefinition().encode())));

        // Only reports of type 39 get a writeback definition element. Without retained ids, the
        // definition's initial data source id is replaced by the data source name before encoding,
        // when that id resolves.
        if (reportDetails.getType() == 39) {
            WritebackReportDefinition wDef = reportDetails.getWritebackDatasetDefinition();
            if (wDef.getInitialDatasource() != null && !retainInternalIdsForReports) {
                DataSource ds = getDataSource(wDef.getInitialDatasource());
                if (ds != null) {
                    wDef.setInitialDatasource(ds.getName());
                }
            }
            
            //Node containing the writeback dataset property definition
            reportNode.appendChild(XMLUtils.createCDATASection(doc, WRITEBACK_REPORT_DEFINITION_TAG, String.valueOf(reportDetails.getWritebackDatasetDefinition().encode())));
        }
        
        // The composite definition is cloned, its child ids are swapped for internal ids, and it
        // is marked as using internal ids before encodeOracle. On import, parseExportContents maps
        // those internal ids to freshly generated ones for reports of type 4.
        CompositeReportDefinition compDef = (CompositeReportDefinition)reportDetails.getCompositeReportDefinition().clone();
        replaceCompositeChildIds(compDef);
        compDef.setUsingInternalId(true);
        //Node containing the composite property definition
        reportNode.appendChild(XMLUtils.createCDATASection(doc, COMPOSITE_REPORT_DEFINITION_TAG, String.valueOf(compDef.encodeOracle())));
        
        //Node containing composite layout information 
        CompositeLayoutInformation layoutInfo = compDef.getLayoutInformation();
        // Layout information is read from the cloned definition and skipped when it is null or
        // empty.
        if (layoutInfo != null && !layoutInfo.isEmpty()) {
            reportNode.appendChild(XMLUtils.createCDATASection(doc, COMPOSITE_LAYOUT_INFORMATION_TAG, layoutInfo.encode()));
        }

        
        //Node containing alias report name (if applicable)
        if (!Utils.checkNullEmpty(reportDetails.getAliasReportId())) {
            // Aliases follow the same rule as parents: the raw id when ids are retained, otherwise
            // the alias report's uid, with a warning and no element when it cannot be loaded.
            if (retainInternalIdsForReports) {
                reportNode.appendChild(XMLUtils.createTextNode(doc, ALIAS_REPORT_UID_TAG, reportDetails.getAliasReportId()));
            }
            else {
                AdminReportDetails aliasReport = getReportDetails(getCurrentUserName(), reportDetails.getAliasReportId());
                if (aliasReport != null) {
                    reportNode.appendChild(XMLUtils.createTextNode(doc, ALIAS_REPORT_UID_TAG, aliasReport.getUniqueIdentifier()));
                }
                else {
                    logWarning("Backup: Alias report id: "+reportDetails.getAliasReportId()+" not found");
                }
            }
        }

        // Retained ids write only the theme id, which may be null; otherwise the full theme is
        // embedded as a report-theme element, and a missing or unknown theme writes nothing.
        if (retainInternalIdsForReports) {
            reportNode.appendChild(XMLUtils.createTextNode(doc, REPORT_THEME_ID_TAG, reportDetails.getThemeId()));
        }
        else {
            ReportTheme theme = null;
            if (reportDetails.getThemeId() != null) { 
                theme = getReportTheme(reportDetails.getThemeId());
            }
            if (theme != null) {
                reportNode.appendChild(createThemeNode(doc, theme));
            }
        }
        
        //Set the template path
        if (!"template".equals(reportDetails.getChildType()) && SMDUtils.isTemplateReport(reportDetails.getType())) {
            // Applies to template report types, except reports whose child type is template.
            // Retained ids write just the template id; otherwise the template is loaded and stored
            // as a separate file.
            if (retainInternalIdsForReports) {
                reportNode.appendChild(XMLUtils.createTextNode(doc, REPORT_TEMPLATE_ID_TAG, reportDetails.getTemplateDefinition().getTemplateId()));                    
            }
            else {
                if (!Utils.checkNullEmpty(reportDetails.getTemplateDefinition().getTemplateId())) {
                    reportTemplate = getReportTemplate(reportDetails.getTemplateDefinition().getTemplateId());                    
                }   
                if (reportTemplate != null) {
                    Object[] templateFile = new Object[3];
                    
                    // The file extension follows the report type: 5 gives .pdf, 6 .html, 7 .xsl,
                    // 32 .doc, and any other type .tmp.
                    int exportTemplateType = reportDetails.getType();
                    String extension = ".tmp";
                    
                    if (5 == exportTemplateType){
                        extension = ".pdf";
                    }
                    else 
                    if (6 == exportTemplateType){
                        extension = ".html";
                    }
                    else 
                    if (7 == exportTemplateType){
                        extension = ".xsl";
                    }
                    else 
                    if (32 == exportTemplateType){
                        extension = ".doc";
                    }
    
                    
                    // The entry name is EXPORT_TEMPLATE_ plus the template name, passed through
                    // createSafeName, plus the extension; for a type 5 report whose template is
                    // Invoice, and if createSafeName leaves the text as it is, the entry is
                    // EXPORT_TEMPLATE_Invoice.pdf.
                    String reportTemplateName = "EXPORT_TEMPLATE_" + reportTemplate.getName();
                    reportTemplateName = Utils.createSafeName(reportTemplateName) + extension;

                    boolean found = false;

                    // The template bytes are copied through a ByteArrayOutputStream into a new
                    // array for slot 1, and slot 2 holds the definition's template id so the
                    // template can be recognised again.
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    bout.write(reportTemplate.getData());
                    bout.close();

                    templateFile[0] = reportTemplateName;
                    templateFile[1] = bout.toByteArray();
                    templateFile[2] = reportDetails.getTemplateDefinition().getTemplateId();
                    
                    //Reuse the file of a template that has already been exported
                    for (int x=0; x<templateFiles.size(); x++) {
                        // A template already listed, found by comparing slot 2 with the loaded
                        // template's id, is not added again; the report then refers to the earlier
                        // entry's file name, so several reports share one zip entry.
                        Object[] templateDetails = templateFiles.get(x);
                        Object previousTemplateId = templateDetails[2];
                        if (previousTemplateId.equals(reportTemplate.getId())) {
                            found = true;
                            reportTemplateName = (String)templateDetails[0];
                            break;
                        }
                    }

                    if (!found) {
                        templateFiles.add(templateFile);
                    }

                    //Node containing the template path
                    reportNode.appendChild(XMLUtils.createTextNode(doc, REPORT_TEMPLATE_NAME_TAG, reportTemplate.getName()));
                    // Name and description come from the template record, while the file element
                    // holds the zip entry name that parseReportNode stores as the report template
                    // path.
                    reportNode.appendChild(XMLUtils.createTextNode(doc, REPORT_TEMPLATE_DESC_TAG, reportTemplate.getDescription()));
                    reportNode.appendChild(XMLUtils.createTextNode(doc, REPORT_TEMPLATE_FILE_TAG, reportTemplateName));                    
                }
            }
        }
        
        //Append treatments
        if (!retainInternalIdsForReports) {
            // Treatments are exported only when ids are not retained; in that case the treatments
            // element is always written, even for an empty list.
            List<ReportTreatment> treatments = getReportTreatments(reportDetails.getId());
            Element treatmentsNode = doc.createElement(TREATMENTS_TAG);
            reportNode.appendChild(treatmentsNode);
            appendTreatments(doc, treatmentsNode, treatments);
        }
        
        //Node containing the child reports
        Element childReportsNode = doc.createElement(CHILD_REPORTS_TAG);
        // Child reports are recursed into only when includeTemplates is true; the child-reports
        // element is appended either way, possibly empty, so every report element ends with one.
        if (includeTemplates) {
            List<String> subChildReportIds = getChildReportIds(reportDetails.getId());
            // A null list of child ids counts as empty; each child found is appended into
            // childReportsNode with the same flags and the same shared templateFiles list.
            for (int i=0; subChildReportIds!=null && i<subChildReportIds.size(); i++) {
                AdminReportDetails subChild = getReportDetails(getCurrentUserName(), subChildReportIds.get(i));
                if (subChild != null) {
                    this.appendReportElement(doc, childReportsNode, subChild, includeTemplates, templateFiles, retainInternalIdsForReports);
                }
                else {
                    logWarning("Backup: Child report :"+subChildReportIds.get(i)+" not found");
                }
            }
        }
        reportNode.appendChild(childReportsNode);
        
    }

    /**
     * Builds a map from each composite child's id to its internal id and hands it to
     * replaceReportIds; a null or empty child list leaves the definition unchanged. If two
     * children share an id, the later internal id wins.
     */
    public void replaceCompositeChildIds(CompositeReportDefinition cDefTemp) {
        List<ReportItem> compositeChildren = cDefTemp.getCompositeChildren();
        if (!Utils.checkNullEmpty(compositeChildren)) {
            Map<String, String> uidMap = new HashMap<String, String>();
            for (ReportItem rpt : compositeChildren) {
                uidMap.put(rpt.getId(), rpt.getInternalId());    
            }
            cDefTemp.replaceReportIds(uidMap);
        }
    }
    

    /**
     * Adds one report-theme element per id that resolves; a null list adds nothing, and unknown
     * ids are skipped without a warning.
     */
    public void appendReportThemes(Document doc, List<String> themeIds) throws Exception {
        Element rootNode = doc.getDocumentElement();
    
        for (int i=0; themeIds!=null && i<themeIds.size(); i++) {
            ReportTheme theme = getReportTheme(themeIds.get(i));
            if (theme!= null) {
                rootNode.appendChild(createThemeNode(doc, theme));
            }
        }        
    }

    /**
     * A theme is stored as its name plus its encoded data in CDATA; parseReportTheme rebuilds it
     * by setting the name and decoding the data.
     */
    private Node createThemeNode(Document doc, ReportTheme theme) {
        Node themeNode = doc.createElement(REPORT_THEME_TAG);

        themeNode.appendChild(XMLUtils.createTextNode(doc, NAME_TAG, theme.getName()));
        themeNode.appendChild(XMLUtils.createCDATASection(doc, DATA_TAG, theme.encode()));
        
        return themeNode;
    }
    
    
    /**
     * Writes one data-source element per non-null source whose type is not 0; parseExportContents
     * applies the same type 0 filter on import.
     */
    public void appendDataSources(Document doc, List<DataSource> dataSources, boolean emptyPasswords) throws ParserConfigurationException, IOException, ServerException, SAXException {
        //Get all datasources
        Element rootNode = doc.getDocumentElement();

        for (int i=0; dataSources!=null && i<dataSources.size(); i++) {
            DataSource datasource = dataSources.get(i);
            if (datasource != null &&  datasource.getType() != 0){
                Node dataSourceNode = doc.createElement(DATASOURCE_TAG);
    
                dataSourceNode.appendChild(XMLUtils.createTextNode(doc, TYPE_TAG, String.valueOf(datasource.getType())));
                dataSourceNode.appendChild(XMLUtils.createTextNode(doc, NAME_TAG, datasource.getName()));
                dataSourceNode.appendChild(XMLUtils.createTextNode(doc, DRIVER_TAG, datasource.getDriver()));
                dataSourceNode.appendChild(XMLUtils.createTextNode(doc, URL_TAG, datasource.getUrl()));
                dataSourceNode.appendChild(XMLUtils.createTextNode(doc, DATASOURCE_USER_TAG, datasource.getUser()));
                if (emptyPasswords) {
                    // The password is encrypted with DataSource.getEncryptKey(), the same key
                    // parseDataSource hands to Utils.decrypt.
                    dataSourceNode.appendChild(XMLUtils.createTextNode(doc, PASSWORD_TAG, Utils.encrypt(datasource.getPassword(), DataSource.getEncryptKey())));
                }
                // Groups use the :~ token; properties are encoded with ^> and :~, and
                // parseDataSource decodes them with the same pair in the same order.
                dataSourceNode.appendChild(XMLUtils.createTextNode(doc, GROUPS_TAG, Utils.getTokenSeparatedString(datasource.getGroups(), ":~")));
                dataSourceNode.appendChild(XMLUtils.createTextNode(doc, USE_PREPARED_STATEMENT_TAG, String.valueOf(datasource.isUsePreparedStatementAndBindVariable())));
                dataSourceNode.appendChild(XMLUtils.createTextNode(doc, PROPERTIES_TAG, Utils.encodeList(datasource.getProperties(), "^>", ":~")));
                dataSourceNode.appendChild(XMLUtils.createTextNode(doc, CATALOG_TAG, datasource.getCatalogName()));

                rootNode.appendChild(dataSourceNode);
            }
        }
    
    }
    

    /**
     * Looks up each login, cast from Object to String, and writes one report-user element per user
     * found; unknown logins are skipped silently. The timezone and profile are written as the
     * timezone city and the profile name, not as their ids.
     */
    public void appendReportUsers(Document doc, List<Object> reportUserLogins, boolean emptyPasswords) throws Exception {
        //Get all report users
        Element rootNode = doc.getDocumentElement();
        
        for (int i=0; reportUserLogins!=null && i<reportUserLogins.size(); i++) {
            ReportUser reportUser = getReportUser((String)reportUserLogins.get(i));
            if (reportUser != null) {
                Node reportUserNode = doc.createElement(REPORT_USER_TAG);
                reportUserNode.appendChild(XMLUtils.createTextNode(doc, LOGIN_TAG, reportUser.getLoginId()));
                if (emptyPasswords) {
                    // The password is encrypted with ReportUser.getEncryptKey(), the same key
                    // parseReportUser passes to Utils.decrypt.
                    reportUserNode.appendChild(XMLUtils.createTextNode(doc, PASSWORD_TAG, Utils.encrypt(reportUser.getPassword(), ReportUser.getEncryptKey())));
                }
                reportUserNode.appendChild(XMLUtils.createTextNode(doc, FIRST_NAME_TAG, reportUser.getFirstName()));
                reportUserNode.appendChild(XMLUtils.createTextNode(doc, LAST_NAME_TAG, reportUser.getLastName()));
                reportUserNode.appendChild(XMLUtils.createTextNode(doc, PHONE_TAG, reportUser.getPhone()));
                reportUserNode.appendChild(XMLUtils.createTextNode(doc, MOBILE_TAG, reportUser.getMobile()));
                reportUserNode.appendChild(XMLUtils.createTextNode(doc, EMAIL_TAG, reportUser.getEmail()));
                reportUserNode.appendChild(XMLUtils.createTextNode(doc, USER_TYPE_TAG, String.valueOf(reportUser.getUserType())));
                reportUserNode.appendChild(XMLUtils.createTextNode(doc, LOGIN_TYPE_TAG, reportUser.getLoginMethod()));
                // A timezone element is written only when the user has a timezone id that
                // getTimezone resolves.
                if (!Utils.checkNullEmpty(reportUser.getTimezone())) {
                    Timezone timezone = getTimezone(reportUser.getTimezone());
                    if (timezone != null) {
                        reportUserNode.appendChild(XMLUtils.createTextNode(doc, TIMEZONE_TAG, timezone.getCity()));
                    }
                }

                // The expire date uses dd-MMM-yyyy, the pattern parseReportUser parses with; both
                // sides build SimpleDateFormat with the default locale, so the month abbreviation
                // depends on the locale of the JVM on each side.
                reportUserNode.appendChild(XMLUtils.createTextNode(doc, EXPIRE_DATE_TAG, reportUser.getExpireDate() == null ? null : new SimpleDateFormat("dd-MMM-yyyy").format(reportUser.getExpireDate())));
                reportUserNode.appendChild(XMLUtils.createTextNode(doc, USER_GROUPS_TAG, Utils.getTokenSeparatedString(reportUser.getGroups(), ":~")));
                if (reportUser.getProfileId() != null) {
                    reportUserNode.appendChild(XMLUtils.createTextNode(doc, USER_PROFILE_TAG, getUserProfile(reportUser.getProfileId()).getName()));
                }
                // Properties are encoded with ^~ and ^: and passed through Utils.getString;
                // parseReportUser decodes them with the same two tokens.
                reportUserNode.appendChild(XMLUtils.createTextNode(doc, PROPERTIES_TAG, Utils.getString(Utils.encodeList(reportUser.getPropertiesList(), "^~", "^:"))));
    
                rootNode.appendChild(reportUserNode);
            }
        }
        
    }


    /**
     * Writes one user-group element per name found, skipping the ALL USERS group in any letter
     * case; unknown names are skipped silently.
     */
    public void appendUserGroups(Document doc, List<Object> userGroupNames) throws Exception {
        //Get all user groups
        Element rootNode = doc.getDocumentElement();
        
        for (int i=0; userGroupNames!=null && i<userGroupNames.size(); i++) {
            UserGroup userGroup = getUserGroup((String)userGroupNames.get(i));
            if (userGroup != null && !Utils.checkEqualsIgnoreNullAndCase(userGroup.getName(), "ALL USERS")) {
                Node userGroupNode = doc.createElement(USER_GROUP_TAG);
                userGroupNode.appendChild(XMLUtils.createTextNode(doc, NAME_TAG, userGroup.getName()));
                userGroupNode.appendChild(XMLUtils.createTextNode(doc, DESC_TAG, userGroup.getDescription()));
                userGroupNode.appendChild(XMLUtils.createTextNode(doc, GROUP_USERS_TAG, Utils.getTokenSeparatedString(userGroup.getUsers(), ":~")));
                userGroupNode.appendChild(XMLUtils.createTextNode(doc, GROUP_TYPE_TAG, userGroup.getGroupType()));
                
                rootNode.appendChild(userGroupNode);
            }
        }
        
    }



    /**
     * Each profile is written with name, description, one feature element per feature and its
     * expressions as nested global_expression elements, the same element shape
     * appendGlobalExpressions writes at root level.
     */
    public void appendUserProfiles(Document doc, List<String> userProfiles) throws Exception {
        //Get all user profiles
        Element rootNode = doc.getDocumentElement();
    
        for (int i=0; userProfiles!=null && i<userProfiles.size(); i++) {
            UserProfile userProfile = getUserProfile(userProfiles.get(i));
            if (userProfile != null) {
                Node userProfileNode = doc.createElement(USER_PROFILE_TAG);
                userProfileNode.appendChild(XMLUtils.createTextNode(doc, NAME_TAG, userProfile.getName()));
                userProfileNode.appendChild(XMLUtils.createTextNode(doc, DESC_TAG, userProfile.getDescription()));
                
                List<FeatureRecord> features = userProfile.getFeatures();
                for (int j=0; features!= null && j<features.size(); j++) {
                    FeatureRecord feature = features.get(j);
                    Element featureNode = doc.createElement(FEATURE_TAG);
                    // The feature type attribute is what parseUserProfile reads back, with 0 as
                    // its fallback.
                    featureNode.setAttribute(NAME_TAG, feature.getName());
                    featureNode.setAttribute(VALUE_TAG, String.valueOf(feature.getValue()));
                    featureNode.setAttribute(TYPE_TAG, String.valueOf(feature.getFeatureType()));
                    userProfileNode.appendChild(featureNode);
                }
    
                appendExpressionNodes(doc, userProfileNode, userProfile.getExpressions());
                
                rootNode.appendChild(userProfileNode);
            }
        }
    
    }

    /**
     * Writes the given masks as root-level format-mask elements, with the type as a number; null
     * entries are skipped and a null list writes nothing.
     */
    public void appendFormatMasks(Document doc, List<FormatMask> formatMasks) throws ParserConfigurationException, IOException, ServerException, SAXException {
        //Get all format masks
        Element rootNode = doc.getDocumentElement();
    
        for (int i=0; formatMasks!=null && i<formatMasks.size(); i++) {
            FormatMask formatMask = formatMasks.get(i);
            if (formatMask != null) {
                Node formatMaskNode = doc.createElement(FORMAT_MASK_TAG);
    
                formatMaskNode.appendChild(XMLUtils.createTextNode(doc, COLUMN_NAME_TAG, formatMask.getColumnName()));
                formatMaskNode.appendChild(XMLUtils.createTextNode(doc, FORMAT_TYPE_TAG, String.valueOf(formatMask.getType())));
                formatMaskNode.appendChild(XMLUtils.createTextNode(doc, MASK_VALUE_TAG, formatMask.getMaskValue()));
                formatMaskNode.appendChild(XMLUtils.createTextNode(doc, EXTRA_INFO_TAG, formatMask.getExtraInfo()));
                formatMaskNode.appendChild(XMLUtils.createTextNode(doc, GROUP_TAG, formatMask.getGroup()));
                
                rootNode.appendChild(formatMaskNode);
            }
        }
    }


    /**
     * The data source is written by name, or as an empty string when none is set; parseTimeout
     * stores that text as the data source id.
     */
    public void appendTimeouts(Document doc, List<Timeout> timeouts) throws Exception {
        //Get all timeouts
        Element rootNode = doc.getDocumentElement();

        for (int i=0; timeouts!=null && i<timeouts.size(); i++) {
            Timeout timeout = timeouts.get(i);
            if (timeout != null) {
                Node timeoutNode = doc.createElement(TIMEOUT_TAG);
                timeoutNode.appendChild(XMLUtils.createTextNode(doc, TIMEOUT_USER_NAME_TAG, timeout.getUserName()));
                timeoutNode.appendChild(XMLUtils.createTextNode(doc, START_TIME_TAG, timeout.getStartTime()));
                timeoutNode.appendChild(XMLUtils.createTextNode(doc, END_TIME_TAG, timeout.getEndTime()));
                timeoutNode.appendChild(XMLUtils.createTextNode(doc, DATA_SOURCE_TAG, (timeout.getDatasource() == null ? "" : timeout.getDatasource().getName())));
                timeoutNode.appendChild(XMLUtils.createTextNode(doc, TIMEOUT_WARNING_TAG, String.valueOf(timeout.getTimeoutWarning())));
                timeoutNode.appendChild(XMLUtils.createTextNode(doc, TIMEOUT_ERROR_TAG, String.valueOf(timeout.getTimeoutError())));
    
                rootNode.appendChild(timeoutNode);
            }
        }
    }



    /**
     * Writes each timezone's city and numeric offset; parseTimezone passes the offset text to
     * setOffset without converting it.
     */
    public void appendTimezones(Document doc, List<Timezone> timeouts) throws Exception {
        //Get all timezones
        Element rootNode = doc.getDocumentElement();

        for (int i=0; timeouts!=null && i<timeouts.size(); i++) {
            Timezone timezone = timeouts.get(i);
            if (timezone != null) {
                Node timezoneNode = doc.createElement(TIMEZONE_TAG);
                timezoneNode.appendChild(XMLUtils.createTextNode(doc, CITY_TAG, timezone.getCity()));
                timezoneNode.appendChild(XMLUtils.createTextNode(doc, OFFSET_HRS_TAG, String.valueOf(timezone.getOffset())));

                rootNode.appendChild(timezoneNode);
            }
        }
    }


    /**
     * Callable reports are tied to their report by uid: the uid element appears only when the item
     * has a report id that resolves, with a warning when it does not. Index and the five level
     * values are always written.
     */
    public void appendCallableReports(Document doc, List<OpenReportItem> callableReports) throws Exception {
        //Get all callable reports
        Element rootNode = doc.getDocumentElement();

        for (int i=0; callableReports!=null && i<callableReports.size(); i++) {
            OpenReportItem callableReport = callableReports.get(i);
            if (callableReport != null) {
                Node childReportNode = doc.createElement(CALLABLE_REPORT_TAG);
                if (!Utils.checkNullEmpty(callableReport.getReportId())) {
                    AdminReportDetails reportDetails = getReportDetails(getCurrentUserName(), callableReport.getReportId());
                    if(reportDetails != null) {
                        childReportNode.appendChild(XMLUtils.createTextNode(doc, CALLABLE_REPORT_UID_TAG, reportDetails.getUniqueIdentifier()));
                    }
                    else {
                        logWarning("Backup: Callable report id: "+callableReport.getReportId()+" not found");
                    }
                }
    
                childReportNode.appendChild(XMLUtils.createTextNode(doc, INDEX_TAG, String.valueOf(callableReport.getIndex())));
                childReportNode.appendChild(XMLUtils.createTextNode(doc, LEVEL1_TAG, callableReport.getLVL1()));
                childReportNode.appendChild(XMLUtils.createTextNode(doc, LEVEL2_TAG, callableReport.getLVL2()));
                childReportNode.appendChild(XMLUtils.createTextNode(doc, LEVEL3_TAG, callableReport.getLVL3()));
                childReportNode.appendChild(XMLUtils.createTextNode(doc, LEVEL4_TAG, callableReport.getLVL4()));
                childReportNode.appendChild(XMLUtils.createTextNode(doc, LEVEL5_TAG, callableReport.getLVL5()));
    
                rootNode.appendChild(childReportNode);
            }
        }
    }



    public void appendScheduledReports(Document doc, List<ScheduleReportItem> schReports) throws Exception {
        //Get all scheduled reports
        Element rootNode = doc.getDocumentElement();

        for (int i=0; schReports!=null && i<schReports.size(); i++) {
            ScheduleReportItem schReport = schReports.get(i);
            if (schReport != null) {
                Element childReportNode = doc.createElement(SCHEDULED_REPORT_TAG);

                String absoluteUid = null;
                // The report is looked up only when the id is non-empty and its integer value is
                // not -1; otherwise, or when the lookup fails, the uid entry carries null.
                if (!Utils.checkNullEmpty(schReport.getReportId()) && Utils.getInt(schReport.getReportId()) != -1) {
                    AdminReportDetails reportDetails = getReportDetails(getCurrentUserName(), schReport.getReportId());
                    if(reportDetails != null) {
                        absoluteUid = reportDetails.getUniqueIdentifier();
                    }
                    else {
                        logWarning("Backup: Scheduled report id: "+schReport.getReportId()+" not found");
                    }
                }
                
                //Node containing scheduled report details
                ScheduleRecord record = schReport.getScheduleRecord();

                // A SimpleDateFormat is made per item with DATE_TIME_FORMAT, the same pattern
                // parseScheduledReport uses for the onetime time.
                SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
    
                // setXMLNode fills childReportNode from the name and value pairs, and the node it
                // returns is appended to the root, one scheduled_report element per item.
                rootNode.appendChild(XMLUtils.setXMLNode(doc, childReportNode, new String[][]{
                        {SCHEDULED_REPORT_UID_TAG, absoluteUid},
                        {USER_NAME_TAG,schReport.getUserName()},
                        {SCHEDULED_REPORT_NAME_TAG,schReport.getReportName()},
                        {FREQUENCY_TAG,record.getRepeatFrequency()},
                        {EMAIL_ID_TAG,schReport.getEmailId()},
                        {DAILY_HOUR_TAG,String.valueOf(record.getDailyHour())},
                        {DAILY_MINUTE_TAG,String.valueOf(record.getDailyMin())},
                        {HOURLY_END_TAG,String.valueOf(record.getHourlyEnd())},
                        {HOURLY_MINUTE_TAG,String.valueOf(record.getHourlyMin())},
                        {HOURLY_START_TAG,String.valueOf(record.getHourlyStart())},
                        {INTERVAL_TAG,String.valueOf(record.getInterval())},
                        {ONETIME_TIME_TAG,Utils.getString(record.getOnetimeTime(), dateFormat)},
                        {MONTHLY_DATE_TAG,String.valueOf(record.getMonthlyDate())},
                        {MONTHLY_HOUR_TAG,String.valueOf(record.getMonthlyHour())},
                        {MONTHLY_MINUTE_TAG,String.valueOf(record.getMonthlyMin())},
                        {WEEKLY_DAY_TAG,String.valueOf(record.getWeeklyDay())},
                        {WEEKLY_HOUR_TAG,String.valueOf(record.getWeeklyHour())},
                        {WEEKLY_MINUTE_TAG,String.valueOf(record.getWeeklyMin())},

                        {PROCESSING_STATUS_TAG,String.valueOf(record.isProcessingStatus())},
                        {RUNON_WEEKEND_TAG,String.valueOf(record.isRunOnWeekend())},
                        {TIME_OFFSET_TAG,String.valueOf(record.getTimeOffset())},
                        {TIMEZONE_TAG,record.getTimeZone()},

                        {MESSAGE_TAG,schReport.getMessage()},
                        {SUBJECT_TAG,schReport.getSubject()},
                        {ATTACHMENT_NAME_TAG,schReport.getAttachmentName()},
                        {SEND_EMPTY_REPORT_TAG,String.valueOf(schReport.isSendEmptyReport())},
                        {PARAMETER_STRING_TAG,schReport.getParameterString()},
                        {OUTPUT_FORMAT_TAG,schReport.getOutputFormat()},
                        {EMAIL_TYPE_TAG,schReport.getEmailType()},
                        {EXTRA_INFO_TAG,schReport.getExtraInfo()},
                        {EXTRA_OPTIONS_TAG,schReport.getExtraOptions()}
                }));
    
            }
        }
    }



    /**
     * Global expressions go directly under the root through the same helper that nests expressions
     * inside user profiles.
     */
    public void appendGlobalExpressions(Document doc, List<GlobalExpression> expressions) throws Exception {
        //Get all global expressions
        Element rootNode = doc.getDocumentElement();
        appendExpressionNodes(doc, rootNode, expressions);
    }

    /**
     * Appends one global_expression element per non-null expression to pNode; a null list appends
     * nothing. The layout matches what parseGlobalExpression reads.
     */
    protected void appendExpressionNodes(Document doc, Node pNode, List<GlobalExpression> expressions) {
        for (int x=0 ; expressions!= null && x<expressions.size(); x++) {
            GlobalExpression globalExpr = expressions.get(x);
            if (globalExpr != null) {
                Node expressionElement = doc.createElement(GLOBAL_EXPRESSION_TAG);

                expressionElement.appendChild(XMLUtils.createTextNode(doc, NAME_TAG, globalExpr.getName()));
                expressionElement.appendChild(XMLUtils.createTextNode(doc, TYPE_TAG, String.valueOf(globalExpr.getType())));
                expressionElement.appendChild(XMLUtils.createCDATASection(doc, EXPRESSION_TAG, globalExpr.getValue()));
                expressionElement.appendChild(XMLUtils.createCDATASection(doc, PROPERTY_TAG, globalExpr.getProperty()));
                expressionElement.appendChild(XMLUtils.createTextNode(doc, GROUP_TAG, globalExpr.getGroup()));

                pNode.appendChild(expressionElement);
            }
        }
    }

    /**
     * Writes one etl-target element per task; the target data source is written by name or as an
     * empty string, and the source report as its uid only when it resolves.
     */
    public void appendEtlTargets(Document doc, List<ETLTask> etlTasks) throws Exception {
        //Get all ETL tasks
        Element rootNode = doc.getDocumentElement();
    
        for (int i=0; etlTasks!=null && i<etlTasks.size(); i++) {
            ETLTask task = etlTasks.get(i);
            Node taskNode = doc.createElement(ETL_TARGET_TAG);

            taskNode.appendChild(XMLUtils.createTextNode(doc, NAME_TAG, task.getName()));
            taskNode.appendChild(XMLUtils.createTextNode(doc, DESC_TAG, task.getDesc()));
            taskNode.appendChild(XMLUtils.createTextNode(doc, DATA_SOURCE_TAG, (task.getTargetDatasourceObj() == null ? "" : task.getTargetDatasourceObj().getName())));
            taskNode.appendChild(XMLUtils.createTextNode(doc, INSERT_MODE_TAG, String.valueOf(task.getInsertMode())));
            taskNode.appendChild(XMLUtils.createTextNode(doc, ETL_TABLE_NAME_TAG, task.getTableName()));
            taskNode.appendChild(XMLUtils.createTextNode(doc, BATCH_SIZE_TAG, String.valueOf(task.getBatchSize())));
            if (!Utils.checkNullEmpty(task.getSourceReport()) && getReportDetails(getCurrentUserName(), task.getSourceReport()) != null) {
                taskNode.appendChild(XMLUtils.createTextNode(doc, SOURCE_REPORT_TAG, getReportDetails(getCurrentUserName(), task.getSourceReport()).getUniqueIdentifier()));
            }
            taskNode.appendChild(XMLUtils.createTextNode(doc, IN_MEMORY_BATCHES_TAG, String.valueOf(task.getInMemoryBatches())));
            taskNode.appendChild(XMLUtils.createCDATASection(doc, CREATE_TEMPLATE_TAG, task.getCreateTemplate()));
            taskNode.appendChild(XMLUtils.createCDATASection(doc, INSERT_TEMPLATE_TAG, task.getInsertTemplate()));
            taskNode.appendChild(XMLUtils.createCDATASection(doc, TRUNCATE_TEMPLATE_TAG, task.getTruncateTemplate()));
            // Pre and post statements are joined with :~ and the column type map is encoded with
            // ^~ and ^:; parseEtlTarget splits the statement lists on :~ and wraps each piece in
            // an ETLStatement.
            taskNode.appendChild(XMLUtils.createCDATASection(doc, PRE_ETL_TEMPLATE_TAG, Utils.getTokenSeparatedString(task.getPreETLTemplateList(), ":~")));
            taskNode.appendChild(XMLUtils.createCDATASection(doc, POST_ETL_TEMPLATE_TAG, Utils.getTokenSeparatedString(task.getPostETLTemplateList(), ":~")));
            taskNode.appendChild(XMLUtils.createCDATASection(doc, COLUMN_TYPE_MAP_TAG, Utils.encodeList(task.getColumnTypeMap(), "^~", "^:")));
            
            rootNode.appendChild(taskNode);
        }
    }

    /**
     * Fetches the full treatments for all ids in one call and pairs them with the given list by
     * position, so getTreatmentsByIds must return them in the order of the ids.
     */
    public void appendTreatments(Document doc, Node treatmentsNode, List<ReportTreatment> treatments) throws Exception {
        String[] ids = new String[treatments.size()];
        for (int i=0; i<treatments.size(); i++) {
            ids[i] = treatments.get(i).getTreatmentId();
        }
        ReportTreatment[] allFullTreatments = getTreatmentsByIds(ids);
        
        // Caches report uids by report id, so each report is looked up once however many
        // treatments refer to it.
        Map<String, String> reportUids = new HashMap<String, String>();
        ReportTreatment treatment = null;
        String reportUid = null;
        for (int x=0; x<treatments.size(); x++) {
            treatment  = treatments.get(x);
            //Full copy of the report treatment
            ReportTreatment fullTreatment = allFullTreatments[x];
            reportUid = reportUids.get(treatment.getReportId());
            if (reportUid == null) {
                AdminReportDetails reportDetails = getReportDetails(getCurrentUserName(), fullTreatment.getReportId());
                reportUid = reportDetails.getUniqueIdentifier();
                reportUids.put(treatment.getReportId(), reportUid);
            }
            
            
            Element treatmentNode = doc.createElement(REPORT_TREATMENT_TAG);
            // The type attribute is what parseTreatment uses to pick the treatment subclass on
            // import.
            treatmentNode.setAttribute(TYPE_TAG, String.valueOf(treatment.getTreatmentType()));
    
            treatmentNode.appendChild(XMLUtils.createTextNode(doc, TREATMENT_NAME_TAG, treatment.getTreatmentName()));
            treatmentNode.appendChild(XMLUtils.createTextNode(doc, TREATMENT_ID_TAG, treatment.getTreatmentId()));
            treatmentNode.appendChild(XMLUtils.createTextNode(doc, TREATMENT_TYPE_TAG, treatment.getTreatmentType()));
            treatmentNode.appendChild(XMLUtils.createTextNode(doc, APPLICATION_TYPE_TAG, String.valueOf(treatment.getApplicationType())));
            treatmentNode.appendChild(XMLUtils.createTextNode(doc, SHARING_TYPE_TAG, treatment.getSharingType()));
            // The treatment names its report by uid, not by id.
            treatmentNode.appendChild(XMLUtils.createTextNode(doc, REPORT_ID_TAG, reportUid));
            // The data comes from the full treatment's encode(), which parseTreatment hands back
            // through setData.
            treatmentNode.appendChild(XMLUtils.createCDATASection(doc, TREATMENT_DATA_TAG, fullTreatment.encode()));
            
            treatmentsNode.appendChild(treatmentNode);
        }
        
    }

    /**
     * Import a single report
     * @param exportString
     * @throws Exception
     */
    public AdminReportDetails importSingleReport(String exportString) throws Exception {
        // Returns null for null or empty input, when the parse result or its report list is null,
        // or when the document holds no report element; otherwise the first root-level report,
        // with any children nested in it.
        if (Utils.checkNullEmpty(exportString)) {
            return null;
        }

        // The string is encoded as UTF-8 to match exportToXml; no attachments are passed, so the
        // attachments slot of the result is null.
        Object[] importedObjects = parseExportContents(exportString.getBytes("UTF-8"), null);
        if (importedObjects == null || importedObjects[0] == null) {
            return null;
        }
        
        List<AdminReportDetails> reportList = (List<AdminReportDetails>)importedObjects[0];
        if (reportList.size() > 0) {
            return reportList.get(0);
        }
        else {
            return null;
        }
    }


    /**
     * Import an XML file or a zip file containing exported reports.
     * @param exportFilePath
     */
    public Object[] readExportFile(String exportFilePath) throws Exception { 
        boolean isZip = false;

        // The extension is the text from the last dot, e.g. backup.ZIP gives .ZIP, which counts as
        // zip because the comparison ignores case; a path without a dot is read as plain XML.
        String importFileExtension = (exportFilePath.lastIndexOf(".") == -1 ? null : exportFilePath.substring(exportFilePath.lastIndexOf(".")));
        isZip = (".zip".equalsIgnoreCase(importFileExtension));
        
        if (isZip) {
            // Every entry is read into memory. An entry whose name ends in .smd in any case
            // becomes the XML content, a later one replacing an earlier one; all others are kept
            // by name as attachments, the layout createExportArchive produces.
            ZipFile zipFile = new ZipFile(exportFilePath);
            
            byte[] smdContent = null;
            Map<String, byte[]> attachments = new HashMap<String, byte[]>();
            
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            while( e.hasMoreElements() )
            {
                ZipEntry entry = (ZipEntry) e.nextElement();
                byte[] content = Utils.readInputStream(zipFile.getInputStream(entry));
                if (entry.getName().toUpperCase().endsWith(".SMD")) {
                    smdContent = content;
                }
                else {
                    attachments.put(entry.getName(), content);
                }
            }
            // If no .smd entry exists, smdContent stays null and is passed on as null.
            return parseExportContents(smdContent, attachments);
        }
        else {
            return parseExportContents(Utils.readFile(new File(exportFilePath)), null);
        }
    }

    /**
     * Process the imported XML file and create report details objects for each report in the
     * XML document.
     * @throws Exception
     */
    public Object[] parseExportContents(byte[] xmlString, Map<String, byte[]> attachments) throws Exception {
        
        // Parses the bytes, walks only the direct children of the root, and sends each element to
        // the parser for its name; other names, including whitespace text nodes, are ignored.
        Document doc = XMLUtils.parseDocument(new ByteArrayInputStream(xmlString));

        //Get all the child nodes from the root element
        Element rootElement = doc.getDocumentElement();
        NodeList rootNodeList = rootElement.getChildNodes();

        //Loop through all the root elements
        Node rootNode = null;
        String nodeName = null;
        
        List<AdminReportDetails> reportsList = new ArrayList<AdminReportDetails>();
        List<DataSource> dataSources = new ArrayList<DataSource>();
        List<ReportTheme> reportThemes = new ArrayList<ReportTheme>();
        List<ReportUser> reportUsers = new ArrayList<ReportUser>();
        List<UserGroup> userGroups = new ArrayList<UserGroup>();
        List<FormatMask> formatMasks = new ArrayList<FormatMask>();
        List<OpenReportItem> callableReports = new ArrayList<OpenReportItem>();
        List<ScheduleReportItem> scheduledReports = new ArrayList<ScheduleReportItem>();
        List<Timeout> timeouts = new ArrayList<Timeout>();
        List<Timezone> timezones = new ArrayList<Timezone>();
        List<GlobalExpression> globalExpressions = new ArrayList<GlobalExpression>();
        List<UserProfile> userProfiles = new ArrayList<UserProfile>();
        List<ETLTask> etlTasks = new ArrayList<ETLTask>();
        // Maps each internal id found in the file to the new internal id parseReportNode generates
        // for it; it is filled for every report, nested ones included.
        HashMap<String, String> reportInternalIdMap = new HashMap<String, String>();
        // Collects every parsed report, child reports as well as root-level ones, so composite ids
        // can be remapped across the whole tree once parsing is done.
        List<AdminReportDetails> tempReportsList = new ArrayList<AdminReportDetails>();
        String version = null;
        boolean isVCSFormat = false;
        //Get all the exported items
        for ( int i = 0 ; i < rootNodeList.getLength() ; i++ ){
            rootNode = rootNodeList.item(i);
            nodeName = rootNode.getNodeName();
            if (nodeName.equals(VERSION_TAG)) {
                version = XMLUtils.getNodeValue(rootNode);
            }
            else if (nodeName.equals(EXPORT_VERSION_TAG)) {
                // Sets the instance-level exportVersion, which parseReportNode reads for every
                // report element that follows.
                exportVersion = Utils.getInt(XMLUtils.getNodeValue(rootNode));
            }
            else if (nodeName.equals(EXPORT_TYPE_TAG)) {
                // isVCSFormat is passed to the report elements met after this one; createRootNode
                // writes the exportType element before any report.
                isVCSFormat = Utils.checkEqualsIgnoreNullAndCase(XMLUtils.getNodeValue(rootNode), "VCS");
            }
            else
            if (nodeName.equals(REPORT_ELEMENT_TAG)) {
                AdminReportDetails reportDetails = parseReportNode(rootNode, reportInternalIdMap, tempReportsList, isVCSFormat);
                reportsList.add(reportDetails);
            }
            else 
            if (nodeName.equals(REPORT_THEME_TAG)) {
                ReportTheme theme = parseReportTheme(rootNode);
                reportThemes.add(theme);
            }
            else
            if (nodeName.equals(DATASOURCE_TAG)) {
                DataSource ds = parseDataSource(rootNode);
                // Data sources of type 0 are parsed but dropped, mirroring the filter in
                // appendDataSources.
                if (ds.getType() != 0) {
                    dataSources.add(ds);
                }
            }
            else
            if (nodeName.equals(REPORT_USER_TAG)) {
                ReportUser reportUser = parseReportUser(rootNode);
                reportUsers.add(reportUser);
            }
            else
            if (nodeName.equals(USER_GROUP_TAG)) {
                UserGroup userGroup = parseUserGroup(rootNode);
                userGroups.add(userGroup);
            }
            else
            if (nodeName.equals(USER_PROFILE_TAG)) {
                UserProfile userProfile = parseUserProfile(rootNode);
                userProfiles.add(userProfile);
            }
            else
            if (nodeName.equals(FORMAT_MASK_TAG)) {
                FormatMask formatMask = parseFormatMask(rootNode);
                formatMasks.add(formatMask);
            }
            else
            if (nodeName.equals(CALLABLE_REPORT_TAG)) {
                OpenReportItem childReport = parseCallableReport(rootNode);
                callableReports.add(childReport);
            }
            else
            if (nodeName.equals(TIMEOUT_TAG)) {
                Timeout timeout = parseTimeout(rootNode);
                timeouts.add(timeout);
            }
            else
            if (nodeName.equals(TIMEZONE_TAG)) {
                Timezone timezone = parseTimezone(rootNode);
                timezones.add(timezone);
            }
            else
            if (nodeName.equals(GLOBAL_EXPRESSION_TAG)) {
                GlobalExpression globalExpr = parseGlobalExpression(rootNode);
                globalExpressions.add(globalExpr);
            }
            else
            if (nodeName.equals(ETL_TARGET_TAG)) {
                ETLTask etlTask = parseEtlTarget(rootNode);
                etlTasks.add(etlTask);
            }
            else
            if (nodeName.equals(SCHEDULED_REPORT_TAG) || nodeName.equals("scheduled_reports")) {
                // Elements named scheduled_report and scheduled_reports are both read with the
                // same parser.
                ScheduleReportItem scheduleReportItem = parseScheduledReport(rootNode);
                scheduledReports.add(scheduleReportItem);
            }
        }
        
        //Go through all composite reports and replace the export internal ids by new internal ids;
        for (int i=0; tempReportsList!=null && i<tempReportsList.size(); i++) {
            AdminReportDetails reportDetails = tempReportsList.get(i);
            // Remapping waits until every report is parsed because a composite can list reports
            // that appear later in the file; only reports of type 4 have their composite
            // definition rewritten with the old-to-new internal id map.
            if (reportDetails.getType() == 4) {
                CompositeReportDefinition compDef = reportDetails.getCompositeReportDefinition();
                compDef.replaceReportIds(reportInternalIdMap);
            }
        }

       	// Result slots: 0 reports, 1 themes, 2 data sources, 3 users, 4 groups, 5 format masks, 6
       	// callable reports, 7 timeouts, 8 timezones, 9 global expressions, 10 profiles, 11 ETL
       	// targets, 12 scheduled reports, 13 the attachments map as passed in, possibly null, and
       	// 14 the version text, null when absent. importSingleReport reads slot 0 by this fixed
       	// order.
       	Object[] result = new Object[15];
       	result[0] = reportsList;
       	result[1] = reportThemes;
       	result[2] = dataSources;
       	result[3] = reportUsers;
       	result[4] = userGroups;
       	result[5] = formatMasks;
       	result[6] = callableReports;
       	result[7] = timeouts;
       	result[8] = timezones;
       	result[9] = globalExpressions;
       	result[10] = userProfiles;
       	result[11] = etlTasks;
       	result[12] = scheduledReports;
       	result[13] = attachments;
       	result[14] = version;
       	
       	return result;
    }
    
    
    /**
     * Process a <report> node
     *
     * @param reportNode
     */
    private AdminReportDetails parseReportNode(Node reportNode, Map<String, String> reportInternalIdMap, List<AdminReportDetails> allReports, boolean isVCSFormat) throws Exception {

        // Builds one report from the element's children, recursing into child-reports, then gives
        // it a fresh internal id and records the old-to-new mapping and the report itself for the
        // composite pass in parseExportContents.
        AdminReportDetails reportDetails = new AdminReportDetails();
        List<ReportTreatment> treatments = new ArrayList<ReportTreatment>();
        
        //Loop through all the child nodes of the <report> node
        Node currentNodeInXMLFile = null;
        String nodeName = null;
        String nodeValue = null;

        NodeList nList = reportNode.getChildNodes();
        for (int i=0; i<nList.getLength(); i++) {
            currentNodeInXMLFile = nList.item(i);
            nodeName = currentNodeInXMLFile.getNodeName();
            nodeValue = XMLUtils.getNodeValue(currentNodeInXMLFile);
            // Elements with null or empty text are skipped before any name check, so an empty tag
            // leaves that field at its default.
            if (Utils.checkNullEmpty(nodeValue)) {
                continue;
            }
            else if (nodeName.equals(REPORT_NAME_TAG)) {
                reportDetails.setName(nodeValue);
            }
            else if (nodeName.equals(EXPORT_TYPE_TAG)) {
                // An exportType element inside a report carries no report data and is passed over.
                continue;
            }
            else if (nodeName.equals(UNIQUE_IDENTIFIER_TAG)) {
                reportDetails.setUniqueIdentifier(nodeValue);
            }
            else if (nodeName.equals(INTERNAL_ID_TAG)) {
                reportDetails.setInternalId(nodeValue);
            }
            else if (nodeName.equals(PARENT_REPORT_TAG)) {
                reportDetails.setParentRptId(nodeValue);
            }
            else if (nodeName.equals(OWNER_TAG)) {
                reportDetails.setOwner(nodeValue);
            }
            else if (nodeName.equals(ACCESS_TYPE_TAG)) {
                reportDetails.setAccessType(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(DISPLAY_TYPE_TAG)) {
                // The display type text is mapped back to its numeric type with getDisplayString
                // over the same report type mapping the export used with getDatabaseString.
                reportDetails.setType(Utils.getInt(Utils.getDisplayString(SMDMappings.getReportTypes(), nodeValue)));
            }
            else if (nodeName.equals(GROUP_NAME_TAG)) {
                reportDetails.setGroups(Utils.getValueAsList(nodeValue, ":~"));
            }
            else if (nodeName.equals(SQL_TAG)) {
                reportDetails.setSqlText(nodeValue);
            }
            else if (nodeName.equals(QUERY_DESIGNER_SQL_TAG)) {
                reportDetails.setQueryDesignerSQL(nodeValue);
            }
            else if (nodeName.equals(HIDDEN_TAG)) {
                reportDetails.setHidden(Boolean.valueOf(nodeValue));
            }
            else if (nodeName.equals(DEV_COMMENTS_TAG)) {
                reportDetails.setDeveloperComment(nodeValue);
            }
            else if (nodeName.equals(REPORT_TITLE_TAG)) {
                reportDetails.setTitle(nodeValue);
            }
            else if (nodeName.equals(REPORT_INFO_TAG)) {
                reportDetails.setReportInfo(nodeValue);
            }
            else if (nodeName.equals(REPORT_HELP_TEXT_TAG)) {
                reportDetails.setHelpText(nodeValue);
            }
            else if (nodeName.equals(SUPPRESS_COLUMN_COUNT_TAG)) {
                if (nodeValue != null) {
                    reportDetails.getTableReportDefinition().setSuppressDuplicateColumnCount(Utils.getInt(nodeValue));
                }
            }
            else if (nodeName.equals(CHILD_TYPE_TAG)) {
                reportDetails.setChildType(nodeValue);
            }
            else if (nodeName.equals(MASTER_KEYS_TAG)) {
                // Version 2 or later decodes master keys with decodeMasterKeys; lower versions use
                // decodeMasterKeysOracle, as does a document with no export-version element while
                // exportVersion still holds its starting value of 1.
                if (exportVersion >= 2) {
                    reportDetails.setMasterKeys(MasterKey.decodeMasterKeys(nodeValue));
                }
                else {
                    reportDetails.setMasterKeys(MasterKey.decodeMasterKeysOracle(nodeValue));
                }
            }
            else if (nodeName.equals(PARAMETERS_TAG)) {
                reportDetails.setParameters(Parameter.decodeParameters(nodeValue));
            }
            else if (nodeName.equals(SHOW_ALL_PARA_TAG)) {
                reportDetails.getGeneralReportDefinition().setShowAllParaInOneDialog(Boolean.valueOf(nodeValue));
            }
            else if (nodeName.equals(GROUP_TOTALS_TAG)) {
                // Group and report totals are each merged into the current totals list, at level 1
                // or 2, so both tags add to one list; a totals element instead replaces the list
                // with the result of decodeTotals.
                reportDetails.setTotals(BreakTotal.decodeTotalsOracle(reportDetails.getTotals(), nodeValue, 1));
            }
            else if (nodeName.equals(REPORT_TOTALS_TAG)) {
                reportDetails.setTotals(BreakTotal.decodeTotalsOracle(reportDetails.getTotals(), nodeValue, 2));
            }
            else if (nodeName.equals(TOTALS_TAG)) {
                reportDetails.setTotals(BreakTotal.decodeTotals(nodeValue));
            }
            else if (nodeName.equals(FIELD_FORMATS_TAG)) {
                reportDetails.setFormatMasks(FormatMask.decodeFormatMasks(nodeValue));
            }
            else if (nodeName.equals(REPORT_TEMPLATE_FIELDS_TAG)) {
                reportDetails.getTemplateDefinition().setTemplateFieldMappings(TemplateReportDefinition.decodeTemplateFields(nodeValue));
            }
            else if (nodeName.equals(REPORT_TEMPLATE_FILE_TAG)) {
                reportDetails.setReportTemplatePath(nodeValue);
            }
            else if (nodeName.equals(REPORT_TEMPLATE_NAME_TAG)) {
                reportDetails.setReportTemplateName(nodeValue);
            }
            else if (nodeName.equals(REPORT_TEMPLATE_DESC_TAG)) {
                reportDetails.setReportTemplateDesc(nodeValue);
            }
            else if (nodeName.equals(REPORT_TEMPLATE_ID_TAG)) {
                reportDetails.getTemplateDefinition().setTemplateId(nodeValue);
            }
            else if (nodeName.equals(RETAIN_DAYS_TAG)) {
                if (nodeValue != null) {
                    reportDetails.setRetainDaysString(nodeValue);
                }
            }
            else if (nodeName.equals(EXPIRE_FREQUENCY_TAG)) {
                if (nodeValue != null) {
                    reportDetails.setExpireFrequency(nodeValue);
                }
            }
            else if (nodeName.equals(USER_CACHING_TAG)) {
                if (nodeValue != null) {
                    reportDetails.setUserCaching(Boolean.valueOf(nodeValue));
                }
            }
            else if (nodeName.equals(USER_REFRESH_CACHE_TAG)) {
                if (nodeValue != null) {
                    reportDetails.getGeneralReportDefinition().setUserRefresh(Boolean.valueOf(nodeValue));
                }
            }
            else if (nodeName.equals(AUTO_REFRESH_TIME_TAG)) {
                if (nodeValue != null) {
                    reportDetails.getGeneralReportDefinition().setRefreshTime(Utils.getInt(nodeValue));
                }
            }
            else if (nodeName.equals(PIVOT_CONFIGURATION_TAG)) {
                reportDetails.setPivotConfig(PivotConfiguration.decodePivot(nodeValue));
            }
            else if (nodeName.equals(GREX_CONFIGURATION_TAG)) {
                if (!Utils.checkNullEmpty(XMLUtils.getNodeValue(currentNodeInXMLFile))) {
                    reportDetails.setGraphicalExplorerConfig(Utils.decode(nodeValue, GraphicalExplorerConfig.class));
                }
            }
            else if (nodeName.equals(REPORT_LAYOUT_TAG)) {
                reportDetails.getGeneralReportDefinition().setLayoutStyle(nodeValue);
            }
            else if (nodeName.equals(OUTPUT_FORMAT_TAG)) {
                reportDetails.getGeneralReportDefinition().setOutputFormat(nodeValue);
            }
            else if (nodeName.equals(EMAIL_AS_TAG)) {
                //Email type 2 is imported as email type 1
                int emailType = Utils.getInt(nodeValue);
                if (emailType == 2) {
                    emailType = 1;
                }
                reportDetails.getGeneralReportDefinition().setEmailType(emailType);
            }
            else if (nodeName.equals(REPORT_SCALE_TAG)) {
                if (XMLUtils.getNodeValue(currentNodeInXMLFile) != null) {
                    reportDetails.getGeneralReportDefinition().setOutputScale(Utils.getInt(nodeValue));
                }
            }
            else if (nodeName.equals(ORIENTATION_TAG)) {
                reportDetails.getGeneralReportDefinition().setOutputOrientation(nodeValue);
            }
            else if (nodeName.equals(COMPOSITE_SEQUENCE_TAG)) {
                if (nodeValue != null) {
                    reportDetails.setSequence(Utils.getInt(nodeValue));
                }
            }
            else if (nodeName.equals(LAYOUT_ROW_COUNT_TAG)) {
                if (nodeValue != null) {
                    reportDetails.getCompositeReportDefinition().setLayoutRowCount(Utils.getInt(nodeValue));
                }
            }
            else if (nodeName.equals(LAYOUT_COLUMN_COUNT_TAG)) {
                if (nodeValue != null) {
                    reportDetails.getCompositeReportDefinition().setLayoutColumnCount(Utils.getInt(nodeValue));
                }
            }
            else if (nodeName.equals(COMPOSITE_SHOW_EMPTY_TAG)) {
                reportDetails.getCompositeReportDefinition().setShowEmptyReport(Boolean.valueOf(nodeValue));
            }
            else if (nodeName.equals(SHOW_TOC_TAG)) {
                reportDetails.getCompositeReportDefinition().setShowTOC(Boolean.valueOf(nodeValue));
            }
            else if (nodeName.equals(COMPOSITE_PAGE_BREAK_TAG)) {
                reportDetails.getCompositeReportDefinition().setPageBreaks(Boolean.valueOf(nodeValue));
            }
            else if (nodeName.equals(COMPOSITE_COLUMN_HEADER_TAG)) {
                reportDetails.getTableReportDefinition().setPageHeader(Boolean.valueOf(nodeValue));
            }
            else if (nodeName.equals(USE_SCROLLPANE_TAG)) {
                reportDetails.getCompositeReportDefinition().setShowScrollPane(Boolean.valueOf(nodeValue));
            }
            else if (nodeName.equals(ROW_DATA_SERIES_TAG)) {
                // When true, the chart data type depends on the composite layout row count set so
                // far: 3 for a count of 1, otherwise 2. The count is only known if
                // layout-row-count came earlier in the element; a false value leaves the data type
                // unchanged.
                if (Boolean.valueOf(nodeValue)) {
                    if (reportDetails.getCompositeReportDefinition().getLayoutRowCount() == 1) {
                        reportDetails.getChartReportDefinition().setDataType(3);
                    }
                    else {
                        reportDetails.getChartReportDefinition().setDataType(2);
                    }
                }
            }
            else if (nodeName.equals(SHOW_NAME_LABEL_TAG)) {
                reportDetails.getChartReportDefinition().setShowNameLabels(Boolean.valueOf(nodeValue));
            }
            else if (nodeName.equals(SHOW_VALUE_LABEL_TAG)) {
                reportDetails.getChartReportDefinition().setShowValueLabels(Boolean.valueOf(nodeValue));
            }
            else if (nodeName.equals(SHOW_PERCENT_LABEL_TAG)) {
                reportDetails.getChartReportDefinition().setShowPercentLabels(Boolean.valueOf(nodeValue));
            }
            else if (nodeName.equals(DATA_SOURCE_TAG)) {
                // Stores whatever the file holds, a data source name in normal exports or an id
                // when ids were retained, as the data source id.
                reportDetails.setDatasourceId(nodeValue);
            }
            else if (nodeName.equals(REPORT_THEME_TAG)) {
                // A nested theme is decoded into a full ReportTheme; a retained theme id arrives
                // through REPORT_THEME_ID_TAG instead.
                reportDetails.setReportTheme(parseReportTheme(currentNodeInXMLFile));
            }
            else if (nodeName.equals(REPORT_THEME_ID_TAG)) {
                reportDetails.setThemeId(nodeValue);
            }
            else
            if (nodeName.equals(GENERAL_REPORT_DEFINITION_TAG)) {
                // Each definition element replaces the whole definition object, so values that
                // earlier individual tags set on it, such as suppress-column-count on the table
                // definition, are replaced when the definition element follows them, as it does in
                // this class's export order.
                GeneralReportDefinition def = new GeneralReportDefinition();
                def.decode(nodeValue);
                reportDetails.setGeneralReportDefinition(def);
            }
            else
            if (nodeName.equals(TABLE_REPORT_DEFINITION_TAG)) {
                TableReportDefinition def = new TableReportDefinition();
                def.decode(nodeValue);
                reportDetails.setTableReportDefinition(def);
            }
            else
            if (nodeName.equals(CHART_REPORT_DEFINITION_TAG)) {
                ChartReportDefinition def = new ChartReportDefinition();
                def.decode(nodeValue);
                reportDetails.setChartReportDefinition(def);
            }
            else
            if (nodeName.equals(COMPOSITE_REPORT_DEFINITION_TAG)) {
                CompositeReportDefinition def = new CompositeReportDefinition();
                def.decode(nodeValue);
                reportDetails.setCompositeReportDefinition(def);
            }
            else
            if (nodeName.equals(DATA_OBJECT_DEFINITION_TAG)) {
                DataObjectReportDefinition def = new DataObjectReportDefinition();
                def.decode(nodeValue);
                reportDetails.setDataObjectReportDefinition(def);
            }
            else
            if (nodeName.equals(EXTERNAL_REPORT_DEFINITION_TAG)) {
                ExternalLinkDefinition def = new ExternalLinkDefinition();
                def.decode(nodeValue);
                reportDetails.setExternalLinkDefinition(def);
            }
            else
            if (nodeName.equals(MAP_REPORT_DEFINITION_TAG)) {
                MapReportDefinition def = new MapReportDefinition();
                def.decode(nodeValue);
                reportDetails.setMapDefinition(def);
            }
            else
            if (nodeName.equals(GRAPH_REPORT_DEFINITION_TAG)) {
                GraphReportDefinition def = new GraphReportDefinition();
                def.decode(nodeValue);
                reportDetails.setGraphDefinition(def);
            }
            else
            if (nodeName.equals(WRITEBACK_REPORT_DEFINITION_TAG)) {
                WritebackReportDefinition def = new WritebackReportDefinition();
                def.decode(nodeValue);
                reportDetails.setWritebackDatasetDefinition(def);
            }
            else
            if (nodeName.equals(ALIAS_REPORT_UID_TAG)) {
                reportDetails.setAliasReportId(nodeValue);
            }
            else
            if (nodeName.equals(CHILD_REPORTS_TAG)) {
                // Only report elements inside child-reports are parsed, recursively with the same
                // id map and report list, and the children are attached to this report in document
                // order.
                List<AdminReportDetails> childReports = new ArrayList<AdminReportDetails>();
                NodeList childList = currentNodeInXMLFile.getChildNodes();
                for (int j=0; j<childList.getLength(); j++) {
                    //Pick up all child report nodes
                    Node subReportNode = childList.item(j);
                    
                    String currNodeName = subReportNode.getNodeName();
                    if (currNodeName.equals(REPORT_ELEMENT_TAG)) {
                        
                        //Recursively parse the report nodes
                        childReports.add(parseReportNode(subReportNode, reportInternalIdMap, allReports, isVCSFormat));
                    }
                }

                reportDetails.setChildReportsDetails(childReports);
            }
            else
            if (nodeName.equals(COMPOSITE_LAYOUT_INFORMATION_TAG)) {
                // Layout information is set on the composite definition present at this point, so
                // it must follow composite-report-definition, which would otherwise replace it;
                // the export writes them in that order.
                CompositeLayoutInformation layoutInfo = (new CompositeLayoutInformation()).decode(nodeValue);
                reportDetails.getCompositeReportDefinition().setLayoutInformation(layoutInfo);
            }
            else if (nodeName.equals(TREATMENTS_TAG)) {
                // Treatment elements are parsed into subclasses chosen by their type attribute and
                // collected for the context entry set after the loop.
                NodeList treatmentsList = currentNodeInXMLFile.getChildNodes();
                for (int j=0; j<treatmentsList.getLength(); j++) {
                    //Pick up all treatment nodes
                    Node treatmentNode = treatmentsList.item(j);
                    
                    String currNodeName = treatmentNode.getNodeName();
                    if (currNodeName.equals(REPORT_TREATMENT_TAG)) {
                        ReportTreatment treatment = parseTreatment(treatmentNode);
                        treatments.add(treatment);
                    }
                }
            }
        }
        
        // The parsed treatments travel with the report under the TREATMENTLIST context key, as an
        // empty list when the report has none.
        reportDetails.setContextInformation("TREATMENTLIST", treatments);
        
       
        //Replace the internal id with a new one
        String internalId = reportDetails.getInternalId();
        // A non-empty internal id is replaced by one from getUniqueInternalId and the pair is
        // recorded in reportInternalIdMap for composite remapping. The report is then added to
        // allReports; because this happens after the recursion into child-reports, children are
        // added before their parent.
        if (!Utils.checkNullEmpty(internalId)) {
            String uniqueInternalId = Utils.getUniqueInternalId();
            reportInternalIdMap.put(internalId, uniqueInternalId);
            reportDetails.setInternalId(uniqueInternalId);
        }
        
        //Add report in list of all reports for later replacement of ids in composite
        allReports.add(reportDetails);
        
        return reportDetails;
    }

    /**
     * Reads the name child and decodes the data child into the same ReportTheme; other children
     * are ignored.
     */
    private ReportTheme parseReportTheme(Node themeNode) throws Exception {
        ReportTheme theme = new ReportTheme();
        
        NodeList nl = themeNode.getChildNodes();
        String nodeName = null;
        String nodeValue = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            nodeValue = XMLUtils.getNodeValue(child);
            if (nodeName.equals(NAME_TAG)) {
                theme.setName(nodeValue);
            }            
            else if (nodeName.equals(DATA_TAG)) {
                theme.decode(nodeValue);
            }            
        }
        return theme;
    }

    /**
     * Rebuilds a DataSource field by field from the children appendDataSources writes; unknown
     * children are ignored, and missing ones leave the object's defaults.
     */
    private DataSource parseDataSource(Node datasourceNode) throws Exception {
        DataSource datasource = new DataSource();
        
        NodeList nl = datasourceNode.getChildNodes();
        String nodeName = null;
        String nodeValue = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            nodeValue = XMLUtils.getNodeValue(child);
            
            if (nodeName.equals(NAME_TAG)) {
                datasource.setName(nodeValue);
            }            
            else if (nodeName.equals(DRIVER_TAG)) {
                datasource.setDriver(nodeValue);
            }
            else if (nodeName.equals(URL_TAG)) {
                datasource.setUrl(nodeValue);
            }
            else if (nodeName.equals(DATASOURCE_USER_TAG)) {
                datasource.setUser(nodeValue);
            }
            else if (nodeName.equals(PASSWORD_TAG)) {
                // The password text is decrypted with the same DataSource key used to encrypt it
                // on export.
                datasource.setPassword(Utils.decrypt(nodeValue, DataSource.getEncryptKey()));
            }
            else if (nodeName.equals(TYPE_TAG)) {
                datasource.setType(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(GROUPS_TAG)) {
                datasource.setGroups(Utils.getValueAsList(nodeValue,  ":~"));
            }
            else if (nodeName.equals(USE_PREPARED_STATEMENT_TAG)) {
                datasource.setUsePreparedStatementAndBindVariable(Boolean.valueOf(nodeValue));
            }
            else if (nodeName.equals(PROPERTIES_TAG)) {
                // Properties are decoded with the ^> and :~ tokens in the order appendDataSources
                // encoded them.
                datasource.setProperties(Utils.decodeList(nodeValue, "^>", ":~"));
            }
            else if (nodeName.equals(CATALOG_TAG)) {
                datasource.setCatalogName(nodeValue);
            }
        }
        return datasource;
    }


    /**
     * Rebuilds a report user from the children appendReportUsers writes. The user-profile child
     * holds a profile name and the timezone child a city, and both are stored as they are in the
     * profile id and timezone fields.
     */
    private ReportUser parseReportUser(Node reportUserNode) throws Exception {
        ReportUser reportUser = new ReportUser();
        
        NodeList nl = reportUserNode.getChildNodes();
        String nodeName = null;
        String nodeValue = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            nodeValue = XMLUtils.getNodeValue(child);
            
            if (nodeName.equals(LOGIN_TAG)) {
                reportUser.setLoginId(nodeValue);
            }            
            else if (nodeName.equals(PASSWORD_TAG)) {
                reportUser.setPassword(Utils.decrypt(nodeValue, ReportUser.getEncryptKey()));
            }
            else if (nodeName.equals(FIRST_NAME_TAG)) {
                reportUser.setFirstName(nodeValue);
            }
            else if (nodeName.equals(LAST_NAME_TAG)) {
                reportUser.setLastName(nodeValue);
            }
            else if (nodeName.equals(USER_TYPE_TAG)) {
                reportUser.setUserType(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(PHONE_TAG)) {
                reportUser.setPhone(nodeValue);
            }
            else if (nodeName.equals(MOBILE_TAG)) {
                reportUser.setMobile(nodeValue);
            }
            else if (nodeName.equals(EMAIL_TAG)) {
                reportUser.setEmail(nodeValue);
            }
            else if (nodeName.equals(USER_GROUPS_TAG)) {
                reportUser.setGroups(Utils.getValueAsList(nodeValue, ":~"));
            }
            else if (nodeName.equals(EXPIRE_DATE_TAG)) {
                // An empty expire date gives null; otherwise the text is parsed with dd-MMM-yyyy,
                // and a ParseException propagates out of the whole import.
                reportUser.setExpireDate(Utils.checkNullEmpty(nodeValue) ? null : new SimpleDateFormat("dd-MMM-yyyy").parse(XMLUtils.getNodeValue(child)));
            }
            else if (nodeName.equals(USER_PROFILE_TAG)) {
                reportUser.setProfileId(nodeValue);
            }
            else if (nodeName.equals(PROPERTIES_TAG)) {
                reportUser.setPropertiesList(Utils.decodeList(nodeValue, "^~", "^:"));
            }
            else if (nodeName.equals(LOGIN_TYPE_TAG)) {
                reportUser.setLoginMethod(nodeValue);
            }
            else if (nodeName.equals(TIMEZONE_TAG)) {
                reportUser.setTimezone(nodeValue);
            }
        }
        return reportUser;
    }


    /**
     * Rebuilds a group's name, description, :~-separated user list and group type; other children
     * are ignored.
     */
    private UserGroup parseUserGroup(Node userGroupNode) throws Exception {
        UserGroup userGroup = new UserGroup();
        
        NodeList nl = userGroupNode.getChildNodes();
        String nodeName = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            String nodeValue = XMLUtils.getNodeValue(child);
            if (nodeName.equals(NAME_TAG)) {
                userGroup.setName(nodeValue);
            }            
            else if (nodeName.equals(DESC_TAG)) {
                userGroup.setDescription(nodeValue);
            }
            else if (nodeName.equals(GROUP_USERS_TAG)) {
                userGroup.setUsers(Utils.getValueAsList(nodeValue, ":~"));
            }            
            else if (nodeName.equals(GROUP_TYPE_TAG)) {
                userGroup.setGroupType(nodeValue);
            }            
        }
        return userGroup;
    }



    /**
     * Features and admin features are gathered in separate lists and joined into a new list, plain
     * features first. A feature's type attribute is read with Utils.getInt and a fallback of 0,
     * while admin features always get type 1.
     */
    private UserProfile parseUserProfile(Node userProfileNode) throws Exception {
        UserProfile userProfile = new UserProfile();

        List<FeatureRecord> features = new ArrayList<FeatureRecord>();
        List<FeatureRecord> adminFeatures = new ArrayList<FeatureRecord>();
        List<GlobalExpression> expressions = new ArrayList<GlobalExpression>();
        
        NodeList nl = userProfileNode.getChildNodes();
        String nodeName = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            if (nodeName.equals(NAME_TAG)) {
                userProfile.setName(XMLUtils.getNodeValue(child));
            }            
            else if (nodeName.equals(DESC_TAG)) {
                userProfile.setDescription(XMLUtils.getNodeValue(child));
            }    
            else if (nodeName.equals(FEATURE_TAG)) {
                FeatureRecord feature = new FeatureRecord();
                feature.setName(((Element)child).getAttribute(NAME_TAG));
                feature.setValue(Utils.getInt(((Element)child).getAttribute(VALUE_TAG)));
                feature.setFeatureType(Utils.getInt(((Element)child).getAttribute(TYPE_TAG), 0));
                features.add(feature);
            }        
            else if (nodeName.equals(ADMIN_FEATURE_TAG)) {
                FeatureRecord feature = new FeatureRecord();
                feature.setName(((Element)child).getAttribute(NAME_TAG));
                feature.setValue(Utils.getInt(((Element)child).getAttribute(VALUE_TAG)));
                feature.setFeatureType(1);
                adminFeatures.add(feature);
            }        
            else if (nodeName.equals(GLOBAL_EXPRESSION_TAG)) {
                GlobalExpression globalExpr = parseGlobalExpression(child);
                expressions.add(globalExpr);
            }        
        }

        userProfile.setFeatures(new ArrayList<FeatureRecord>());
        userProfile.getFeatures().addAll(features);
        userProfile.getFeatures().addAll(adminFeatures);
        
        userProfile.setExpressions(expressions);

        return userProfile;
    }

    
    /**
     * Rebuilds a format mask from the five children appendFormatMasks writes, with the type read
     * as an int.
     */
    private FormatMask parseFormatMask(Node formatMaskNode) throws Exception {
        FormatMask formatMask = new FormatMask();

        NodeList nl = formatMaskNode.getChildNodes();
        String nodeName = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            String nodeValue = XMLUtils.getNodeValue(child);

            if (nodeName.equals(COLUMN_NAME_TAG)) {
                formatMask.setColumnName(nodeValue);
            }            
            else if (nodeName.equals(FORMAT_TYPE_TAG)) {
                formatMask.setType(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(MASK_VALUE_TAG)) {
                formatMask.setMaskValue(nodeValue);
            }
            else if (nodeName.equals(EXTRA_INFO_TAG)) {
                formatMask.setExtraInfo(nodeValue);
            }
            else if (nodeName.equals(GROUP_TAG)) {
                formatMask.setGroup(nodeValue);
            }
        }
        return formatMask;
    }
    
    
    /**
     * The uid element is stored as the item's report id, so after import that id holds a unique
     * identifier rather than an internal id.
     */
    private OpenReportItem parseCallableReport(Node childReportNode) throws Exception {
        OpenReportItem childReport = new OpenReportItem();
        
        NodeList nl = childReportNode.getChildNodes();
        String nodeName = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            String nodeValue = XMLUtils.getNodeValue(child);

            if (nodeName.equals(CALLABLE_REPORT_UID_TAG)) {
                childReport.setReportId(nodeValue);
            }            
            else if (nodeName.equals(INDEX_TAG)){
                childReport.setIndex(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(LEVEL1_TAG)){
                childReport.setLVL1(nodeValue);
            }
            else if (nodeName.equals(LEVEL2_TAG)){
                childReport.setLVL2(nodeValue);
            }
            else if (nodeName.equals(LEVEL3_TAG)){
                childReport.setLVL3(nodeValue);
            }
            else if (nodeName.equals(LEVEL4_TAG)){
                childReport.setLVL4(nodeValue);
            }
            else if (nodeName.equals(LEVEL5_TAG)){
                childReport.setLVL5(nodeValue);
            }
        }
        return childReport;
    }
    

    /**
     * Maps each scheduled_report child back onto the item or its schedule record, the reverse of
     * appendScheduledReports; the report uid is stored as the report id.
     */
    private ScheduleReportItem parseScheduledReport(Node scheduledReportNode) throws Exception {
        ScheduleReportItem schReport = new ScheduleReportItem();
        
        NodeList nl = scheduledReportNode.getChildNodes();
        String nodeName = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            String nodeValue = XMLUtils.getNodeValue(child);

            if (nodeName.equals(SCHEDULED_REPORT_UID_TAG)) {
                schReport.setReportId(nodeValue);
            }            
            else if (nodeName.equals(USER_NAME_TAG)){
                schReport.setUserName(nodeValue);
            }
            else if (nodeName.equals(SCHEDULED_REPORT_NAME_TAG)){
                schReport.setReportName(nodeValue);
            }
            else if (nodeName.equals(FREQUENCY_TAG)){
                schReport.getScheduleRecord().setRepeatFrequency(nodeValue);
            }
            else if (nodeName.equals(EMAIL_ID_TAG)){
                schReport.setEmailId(nodeValue);
            }                        
            else 
            if (nodeName.equals(DAILY_HOUR_TAG)) {
                schReport.getScheduleRecord().setDailyHour(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(DAILY_MINUTE_TAG)) {
                schReport.getScheduleRecord().setDailyMin(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(HOURLY_END_TAG)) {
                schReport.getScheduleRecord().setHourlyEnd(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(HOURLY_MINUTE_TAG)) {
                schReport.getScheduleRecord().setHourlyMin(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(HOURLY_START_TAG)) {
                schReport.getScheduleRecord().setHourlyStart(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(INTERVAL_TAG)) {
                schReport.getScheduleRecord().setInterval(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(ONETIME_TIME_TAG)) {
                // An empty onetime time leaves it null; otherwise the text is parsed with
                // DATE_TIME_FORMAT, and a ParseException ends the import.
                schReport.getScheduleRecord().setOnetimeTime(Utils.checkNullEmpty(nodeValue) ? null : new SimpleDateFormat(DATE_TIME_FORMAT).parse(XMLUtils.getNodeValue(child)));
            }
            else 
            if (nodeName.equals(MONTHLY_DATE_TAG)) {
                schReport.getScheduleRecord().setMonthlyDate(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(MONTHLY_HOUR_TAG)) {
                schReport.getScheduleRecord().setMonthlyHour(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(MONTHLY_MINUTE_TAG)) {
                schReport.getScheduleRecord().setMonthlyMin(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(WEEKLY_DAY_TAG)) {
                schReport.getScheduleRecord().setWeeklyDay(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(WEEKLY_HOUR_TAG)) {
                schReport.getScheduleRecord().setWeeklyHour(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(WEEKLY_MINUTE_TAG)) {
                schReport.getScheduleRecord().setWeeklyMin(Utils.getInt(nodeValue));
            }
            else 
            if (nodeName.equals(PROCESSING_STATUS_TAG)) {
                // Booleans go through Utils.getBoolean and the time offset through
                // Utils.getDouble, reading the String.valueOf forms the export writes.
                schReport.getScheduleRecord().setProcessingStatus(Utils.getBoolean(nodeValue));
            }
            else 
            if (nodeName.equals(RUNON_WEEKEND_TAG)) {
                schReport.getScheduleRecord().setRunOnWeekend(Utils.getBoolean(nodeValue));
            }
            else 
            if (nodeName.equals(TIME_OFFSET_TAG)) {
                schReport.getScheduleRecord().setTimeOffset(Utils.getDouble(nodeValue));
            }
            else 
            if (nodeName.equals(TIMEZONE_TAG)) {
                schReport.getScheduleRecord().setTimeZone(nodeValue);
            }
            else 
            if (nodeName.equals(MESSAGE_TAG)) {
                schReport.setMessage(nodeValue);
            }                        
            else 
            if (nodeName.equals(SUBJECT_TAG)) {
                schReport.setSubject(nodeValue);
            }                        
            else 
            if (nodeName.equals(ATTACHMENT_NAME_TAG)) {
                schReport.setAttachmentName(nodeValue);
            }                        
            else 
            if (nodeName.equals(SEND_EMPTY_REPORT_TAG)) {
                schReport.setSendEmptyReport(Utils.getBoolean(nodeValue));
            }                        
            else 
            if (nodeName.equals(PARAMETER_STRING_TAG)) {
                schReport.setParameterString(nodeValue);
            }                        
            else 
            if (nodeName.equals(OUTPUT_FORMAT_TAG)) {
                // An empty output format is not applied, so the item keeps its default.
                if (!Utils.checkNullEmpty(nodeValue)) {
                    schReport.setOutputFormat(nodeValue);
                }
            }                        
            else 
            if (nodeName.equals(EMAIL_TYPE_TAG)) {
                schReport.setEmailType(nodeValue);
            }                        
            else 
            if (nodeName.equals(EXTRA_INFO_TAG)) {
                schReport.setExtraInfo(nodeValue);
            }                        
            else 
            if (nodeName.equals(EXTRA_OPTIONS_TAG)) {
                schReport.setExtraOptions(nodeValue);
            }                        
        }
        return schReport;
    }
    

    /**
     * Rebuilds a timeout; warning and error values are read as ints, and the data source name is
     * stored as the data source id.
     */
    private Timeout parseTimeout(Node timeoutNode) throws Exception {
        Timeout timeout = new Timeout();
        
        NodeList nl = timeoutNode.getChildNodes();
        String nodeName = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            String nodeValue = XMLUtils.getNodeValue(child);

            if (nodeName.equals(TIMEOUT_USER_NAME_TAG)) {
                timeout.setUserName(nodeValue);
            }            
            else if (nodeName.equals(START_TIME_TAG)){
                timeout.setStartTime(nodeValue);
            }
            else if (nodeName.equals(END_TIME_TAG)){
                timeout.setEndTime(nodeValue);
            }
            else if (nodeName.equals(TIMEOUT_ERROR_TAG)){
                timeout.setTimeoutError(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(TIMEOUT_WARNING_TAG)){
                timeout.setTimeoutWarning(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(DATA_SOURCE_TAG)){
                timeout.setDatasourceId(nodeValue);
            }
        }
        
        return timeout;
    }
    

    /**
     * Rebuilds a timezone from its city and offset; the offset text goes to setOffset unconverted.
     */
    private Timezone parseTimezone(Node timezoneNode) throws Exception {
        Timezone timezone = new Timezone();
        
        NodeList nl = timezoneNode.getChildNodes();
        String nodeName = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            String nodeValue = XMLUtils.getNodeValue(child);

            if (nodeName.equals(CITY_TAG)) {
                timezone.setCity(nodeValue);
            }            
            else if (nodeName.equals(OFFSET_HRS_TAG)){
                timezone.setOffset(nodeValue);
            }
        }
        
        return timezone;
    }
    

    /**
     * Serves both root-level global_expression elements and those nested in a user profile.
     */
    private GlobalExpression parseGlobalExpression(Node globalExpressionNode) throws Exception {
        GlobalExpression globalExpr = new GlobalExpression();
        
        NodeList nl = globalExpressionNode.getChildNodes();
        String nodeName = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            String nodeValue = XMLUtils.getNodeValue(child);

            if (nodeName.equals(NAME_TAG)) {
                globalExpr.setName(nodeValue);
            }            
            else if (nodeName.equals(TYPE_TAG)){
                globalExpr.setType(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(EXPRESSION_TAG)){
                globalExpr.setValue(nodeValue);
            }
            else if (nodeName.equals(PROPERTY_TAG)){
                globalExpr.setProperty(nodeValue);
            }
            else if (nodeName.equals(GROUP_TAG)){
                globalExpr.setGroup(nodeValue);
            }
        }
        
        return globalExpr;
    }
    
    
    /**
     * Rebuilds an ETL target; the target data source name goes into setTargetDatasource and the
     * source report uid into setSourceReport.
     */
    private ETLTask parseEtlTarget(Node etlTaskNode) throws Exception {
        ETLTask etlTask = new ETLTask();
        
        NodeList nl = etlTaskNode.getChildNodes();
        String nodeName = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node child = nl.item(i);
            nodeName = child.getNodeName();
            String nodeValue = XMLUtils.getNodeValue(child);

            if (nodeName.equals(NAME_TAG)) {
                etlTask.setName(nodeValue);
            }            
            else if (nodeName.equals(DESC_TAG)){
                etlTask.setDesc(nodeValue);
            }
            else if (nodeName.equals(ETL_TABLE_NAME_TAG)){
                etlTask.setTableName(nodeValue);
            }
            else if (nodeName.equals(BATCH_SIZE_TAG)){
                etlTask.setBatchSize(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(SOURCE_REPORT_TAG)){
                etlTask.setSourceReport(nodeValue);
            }
            else if (nodeName.equals(IN_MEMORY_BATCHES_TAG)){
                etlTask.setInMemoryBatches(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(INSERT_MODE_TAG)) {
                etlTask.setInsertMode(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(INSERT_TEMPLATE_TAG)) {
                etlTask.setInsertTemplate(nodeValue);
            }
            else if (nodeName.equals(CREATE_TEMPLATE_TAG)) {
                etlTask.setCreateTemplate(nodeValue);
            }
            else if (nodeName.equals(TRUNCATE_TEMPLATE_TAG)) {
                etlTask.setTruncateTemplate(nodeValue);
            }

            else if (nodeName.equals(POST_ETL_TEMPLATE_TAG)) {
                // The :~-separated text is split and each piece wrapped in an ETLStatement,
                // keeping the order in which appendEtlTargets joined them.
                List<String> stmts = Utils.getValueAsList(nodeValue, ":~");

                List<ETLStatement> statements = new ArrayList<ETLStatement>();
                for (int s=0; s<stmts.size(); s++) {
                    statements.add(new ETLStatement(stmts.get(s)));
                }

                etlTask.setPostETLTemplateList(statements);
            }            
            else if (nodeName.equals(PRE_ETL_TEMPLATE_TAG)) {
                List<String> stmts = Utils.getValueAsList(nodeValue, ":~");
                
                List<ETLStatement> statements = new ArrayList<ETLStatement>();
                for (int s=0; s<stmts.size(); s++) {
                    statements.add(new ETLStatement(stmts.get(s)));
                }
                
                etlTask.setPreETLTemplateList(statements);
            }            
            else if (nodeName.equals(COLUMN_TYPE_MAP_TAG)){
                etlTask.setColumnTypeMap(Utils.decodeList(nodeValue, "^~", "^:"));
            }
            else if (nodeName.equals(DATA_SOURCE_TAG)){
                etlTask.setTargetDatasource(nodeValue);
            }
        }
        
        return etlTask;
    }

    /**
     * The type attribute picks the class: 1 parameter, 2 pivot, 3 graphical explorer config, 4
     * filter, 6 group, 7 customise view, 11 table layout and 12 pivot layout treatment; any other
     * value, 5 included, gives a plain ReportTreatment. The child elements then fill the shared
     * fields.
     */
    private ReportTreatment parseTreatment(Node treatmentNode) throws Exception {
        ReportTreatment treatment = null;
        switch(Utils.getInt(((Element)treatmentNode).getAttribute(TYPE_TAG))) {
            case 1 :
                treatment = new ParameterTreatment();
                break;
            case 2:
                treatment = new PivotTreatment();
                break;
            case 3:
                treatment = new GraphicalExplorerConfigTreatment();
                break;
            case 4:
                treatment = new FilterTreatment();
                break;
            case 6:
                treatment = new GroupTreatment();
                break;
            case 7:
                treatment = new CustomiseViewTreatment();
                break;
            case 11:
                treatment = new JideTableLayoutTreatment();
                break;
            case 12:
                treatment = new JidePivotLayoutTreatment();
                break;
            default :
                treatment = new ReportTreatment();
                break;
        }

        NodeList treatmentNodes = treatmentNode.getChildNodes();
        for (int i=0; i<treatmentNodes.getLength(); i++) {
            Node child = treatmentNodes.item(i);
            String nodeName = child.getNodeName();
            String nodeValue = XMLUtils.getNodeValue(child);

            if (nodeName.equals(TREATMENT_ID_TAG)){
                treatment.setTreatmentId(nodeValue);
            }
            else if (nodeName.equals(TREATMENT_NAME_TAG)){
                treatment.setTreatmentName(nodeValue);
            }
            else if (nodeName.equals(TREATMENT_TYPE_TAG)){
                // The treatment-type text is read as an int into the same type field the attribute
                // was taken from.
                treatment.setTreatmentType(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(APPLICATION_TYPE_TAG)){
                treatment.setApplicationType(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(SHARING_TYPE_TAG)){
                treatment.setSharingType(Utils.getInt(nodeValue));
            }
            else if (nodeName.equals(REPORT_ID_TAG)){
                treatment.setReportId(nodeValue);
            }
            else if (nodeName.equals(TREATMENT_DATA_TAG)){
                treatment.setData(nodeValue);
            }
        }
        
        return treatment;
    }
    

    /**
     * True for ids whose integer value is 2 or less, such as 1 and 2. collectReportTree treats
     * such ids as branch roots whose children are exported, and appendReportElement never resolves
     * them to a parent uid.
     */
    public static boolean isReservedReportId(String id) {
        return (Utils.getInt(id) <= 2);
    }
    
    /**
     * Passed to every getReportDetails call here and to ensurePowerUserUIDPrefix when trimming
     * uids of access type 1 reports.
     */
    public abstract String getCurrentUserName();
    
    /**
     * Most callers treat a null result as not found and log a warning or skip the item.
     */
    public abstract AdminReportDetails getReportDetails(String userName, String reportID) throws Exception;
    
    /**
     * Read only by createRootNode, whose install type picks the root element name.
     */
    public abstract SMDDatabaseConfiguration getDatabaseConfiguration();
    
    /**
     * Returns the direct child ids of a report or reserved branch id; the export writes children
     * in the order returned.
     */
    public abstract List<String> getChildReportIds(String parentId) throws Exception;
    
    /**
     * Resolves a data source id so that exports can write its name; a null result leaves the name
     * null or the parameter unchanged.
     */
    public abstract DataSource getDataSource(String dsId) throws Exception;
    
    public abstract DataSource loadDataSource(String dsName, boolean catInfo) throws Exception;

    /**
     * Treatment records for a report; appendTreatments reads their ids and fetches full copies
     * through getTreatmentsByIds.
     */
    public abstract List<ReportTreatment> getReportTreatments(String reportId) throws Exception;

    /**
     * Must return one treatment per id, in the order of the ids, because appendTreatments pairs
     * the two arrays by index.
     */
    public abstract ReportTreatment[] getTreatmentsByIds(String[] treatmentIds) throws Exception;
    
    public abstract ReportUser getReportUser(String login) throws Exception;

    public abstract UserGroup getUserGroup(String groupName) throws Exception;
    
    /**
     * A null result leaves the theme out of the export.
     */
    public abstract ReportTheme getReportTheme(String id) throws Exception;

    /**
     * A null result means no template file and no template elements are written for the report.
     */
    public abstract ReportTemplate getReportTemplate(String id) throws Exception;

    /**
     * appendUserProfiles skips ids for which this returns null.
     */
    public abstract UserProfile getUserProfile(String id) throws Exception;

    /**
     * A null result leaves the user's timezone element out.
     */
    public abstract Timezone getTimezone(String id) throws Exception;
    
    /**
     * Receives each not-found message produced during export, all starting with Backup:.
     */
    public abstract void logWarning(String msg);
    
    public abstract void logException(Exception exp);
}
