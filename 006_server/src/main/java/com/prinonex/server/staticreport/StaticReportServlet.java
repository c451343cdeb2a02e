/*
 * Turns an HTTP request into an exported report. The request is resolved to a database environment
 * and checked against the license and configuration. It is then authenticated and mapped to one
 * report, by name, by uid or by up to five LVL lookup values. Its request parameters are merged
 * with standard, hidden and default values and converted into typed parameter values, and the
 * report is exported to bytes and written to the response. At every point where it cannot
 * continue, doPost instead includes a JSP (Siebel relay, login, report choice, parameter prompt,
 * output format or error) and returns, so each early return leaves a complete response behind.
 * validateLogin must succeed before the report is looked up, because it creates the session from
 * which the later UserDetails is read.
 */
package com.prinonex.server.staticreport;

import com.prinonex.export.ReportExporter;
import com.prinonex.common.ConditionParaValue;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.DateValue;
import com.prinonex.common.EmptyParaValue;
import com.prinonex.common.HiddenParaValue;
import com.prinonex.common.ListValue;
import com.prinonex.common.NumericListValue;
import com.prinonex.common.OrderParaValue;
import com.prinonex.common.ParaValue;
import com.prinonex.common.Parameter;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.StringValue;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.server.reporter.ReportServlet;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.EncryptionContext;
import com.prinonex.server.servlet.ServletResponseUtils;
import com.prinonex.server.servlet.EnvironmentManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.SourceInfo;
import com.prinonex.server.servlet.UserDetails;
import com.prinonex.ui.OptionCatalog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that serves reports as direct downloads; every request, GET or POST, runs through the
 * single pipeline in doPost.
 */
public class StaticReportServlet extends ReportServlet {

    private static final long serialVersionUID = 5504313755911462748L;

    /**
     * Delegates so that links with query strings and submitted forms, such as the login, parameter
     * and choice pages, follow exactly the same path.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    /**
     * Runs the whole pipeline in a fixed order: environment, license and feature checks, Siebel
     * relay, login, report resolution, parameter merge, mandatory check, format choice, then
     * export. A ServerException or any other exception is turned into an error page rather than
     * propagated.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String queryStr = request.getQueryString();
        // The case-insensitive pattern masks a password value only at the start of the query or
        // after an ampersand, up to the next ampersand. For example
        // "login=a&password=xyz&report=r" is logged as "login=a&password=***&report=r", while a
        // name such as "mypassword=" is left as it is.
        LogManager.logInfo("STATIC_REPORT: Calling URL: "
                + request.getRequestURL() + "?" + (queryStr == null ? null
                        : queryStr.replaceAll("(?i)(^|&)(password=)[^&]*", "$1$2***")));
        try {
            String login = null;
            String password = null;
            String pwdIncluded = null;

            String reportName = getParameterDecoded(request, "report");
            String dbName = getParameterDecoded(request, "env");
            SMDDatabaseConfiguration dbConfig = null;
            // Without an env parameter the first configured database is used.
            if(dbName != null)
            {
                dbConfig = SMDConfiguration.getInstance().getDatabase(dbName);
            }
            else
                dbConfig = SMDConfiguration
                        .getInstance().getDatabases().get(0);

            EnvironmentManager manager = ServerManager.getInstance()
                    .getEnvironment(dbConfig.getId());
            // The license restriction is checked before the per-database enable flag, so an
            // unlicensed server reports "not supported" even when the database has the feature
            // switched on.
            if (!(manager.getLicenseRestrictions()
                    .isStaticReportSupported())) {
                LogManager
                        .logWarning("Static Report feature not supported");
                showError(request, response,
                        "Static Report not supported.");
                return;
            }
            if (dbConfig == null || !dbConfig.isStaticReportEnabled()) {
                LogManager.logWarning("Static Report feature not enabled");
                showError(request, response,
                        "Static Report not enabled, please contact your Administrator");
                return;
            }
            String fromSiebel = getParameterDecoded(request, "from_siebel");
            // install type 2 is a Siebel installation
            if (dbConfig.getInstallType() == SMDConstants.INSTALL_SIEBEL
                    && !"1".equals(fromSiebel)) {
                LogManager.logDebug("Sending Siebel page");
                sendSiebelWorkaroundPage(
                        request,
                        response,
                        request.getRequestURL() + "?" + queryStr
                                + "&from_siebel=1");
                return;
            }
            String timezone = null;
            // An existing session holding a UserInfo supplies the login name and leaves the
            // password null; otherwise both are taken from the request parameters.
            if (request.getSession(false) != null
                    && request
                            .getSession(false)
                            .getAttribute(
                                    "UserInfo") != null) {
                // sso based login
                UserInfo userInfo = (UserInfo) request
                        .getSession(false)
                        .getAttribute(
                                "UserInfo");
                login = userInfo.getUserName();
            } else {
                login = getParameterDecoded(request, "login");
                password = getParameterDecoded(request, "password");
            }

            // password_included and TIMEZONE are read on both branches, so they also apply to
            // session-based requests.
            pwdIncluded = getParameterDecoded(request, "password_included");
            timezone = getParameterDecoded(request, "TIMEZONE");
            String language = getParameterDecoded(request, "language");
            if (Utils.checkNullEmpty(language))
                language = SMDConfiguration.getInstance().getLanguage();

            // When validateLogin returns false it has already written the login, mismatch or error
            // page, so this method only returns.
            if (!validateLogin(request, response,
                    dbConfig, login, password, pwdIncluded, language, timezone, queryStr, reportName))
                return;

            String uid = getParameterDecoded(request, "uid");
            // A uid is used only when no report name was given. Column 1 of the first row of the
            // report matrix is taken as the name, and an empty result becomes an error naming the
            // uid.
            if (reportName == null && uid != null) {
                reportName = manager.getDaoFactory()
                        .getReportDAO().getReportMatrix(java.util.Arrays.asList(uid))[0][1];
                if (Utils.checkNullEmpty(reportName)) {
                    showError(
                            request,
                            response,
                            SMDResourceBundle
                                    .getInstance()
                                    .getServerString(
                                            "StaticReport.NoSuchReportUIDFound.msg",
                                            uid));
                    return;
                }
            }

            String reqId = getParameterDecoded(request, "position");
            String extKey = getParameterDecoded(request, "key");
            // Copies every request parameter except login, password, position and key into a map
            // keyed by the upper-cased name. Repeated values are de-duplicated in first-seen order
            // and joined, so region=EU&region=US&region=EU yields REGION mapped to the joined
            // "EU,US". Control parameters such as report and env pass through as well.
            Enumeration paramEnum = request.getParameterNames();
            Map paramNameMap = new HashMap();
            while (paramEnum.hasMoreElements()) {
                String name = (String) paramEnum.nextElement();
                if (!name.equals("login") && !name.equals("password")
                        && !name.equals("position") && !name.equals("key")) {
                    String[] values = request.getParameterValues(name);
                    List valuesList = new ArrayList();
                    for (String temp : values) {
                        String value = temp;
                        if (!valuesList.contains(value))
                            valuesList.add(value);
                    }

                    // Upper-casing the keys lets convertParameters and checkMandatoryParameters
                    // match report parameters without regard to case. If two request names differ
                    // only in case, the one enumerated last wins.
                    paramNameMap.put(name.toUpperCase(),
                            Utils.getCommaSeparatedString(valuesList));
                }
            }
            // in case external key has been sent with request
            if (extKey != null) {
                paramNameMap.put("EXTERNAL_KEY", extKey);
            }
            // SERVER_HOME is the request URL cut at its last slash, so a URL ending in /app/report
            // gives everything up to /app.
            paramNameMap.put("SERVER_HOME", request
                    .getRequestURL()
                    .substring(0, request
                            .getRequestURL()
                            .lastIndexOf("/")));

            // For each level 1 to 5 the spellings are tried in this order and the first one
            // present wins, so LVL1 takes precedence over level1. Found values are stored under
            // the normalised keys LVL1 to LVL5.
            String[] lvlVariations = { "LVL", "lvl", "Lvl", "LEVEL", "Level",
                    "level" };
            if (reportName == null) {
                // else mapping has to be used
                Map lookupMap = new HashMap();
                for (int i = 1; i <= 5; i++) {
                    String lvlVal = null;
                    for (int j = 0; j < lvlVariations.length; j++) {
                        lvlVal = getParameterDecoded(
                                request, lvlVariations[j] + i);
                        if (lvlVal != null)
                            break;
                    }
                    if (lvlVal != null)
                        lookupMap.put("LVL" + i, lvlVal);
                }
                // The lookup returns rows in which element 0 is the report name. The number of
                // rows decides the path: none gives an error, several give a choice page, and
                // exactly one is used directly.
                List reports = ServerManager.getInstance()
                        .getEnvironment(dbConfig.getId())
                        .getOpenReports(lookupMap, login);
                if (reports == null || reports.size() == 0) {
                    // The Siebel message is filled with four levels and the other message with
                    // five. Absent levels are passed as empty strings so the MessageFormat
                    // placeholders still resolve.
                    boolean isSiebelInstallType = manager.getDatabaseConfiguration().getInstallType() == SMDConstants.INSTALL_SIEBEL;
                    String message = null;
                    if (isSiebelInstallType) {
                        message = MessageFormat
                                .format(SMDResourceBundle.getInstance()
                                        .getServerString(
                                                "StaticReport.NoMappingFoundSiebel.msg"),
                                        lookupMap.get("LVL1") == null ? "" :
                                                (String) lookupMap.get("LVL1"),
                                        lookupMap.get("LVL2") == null ? "" :
                                                (String) lookupMap.get("LVL2"),
                                        lookupMap.get("LVL3") == null ? "" :
                                                (String) lookupMap.get("LVL3"),
                                        lookupMap.get("LVL4") == null ? "" :
                                                (String) lookupMap.get("LVL4"));
                    } else {
                        message = MessageFormat
                                .format(SMDResourceBundle.getInstance()
                                        .getServerString(
                                                "StaticReport.NoMappingFound.msg"),
                                        lookupMap.get("LVL1") == null ? "" :
                                                (String) lookupMap.get("LVL1"),
                                        lookupMap.get("LVL2") == null ? "" :
                                                (String) lookupMap.get("LVL2"),
                                        lookupMap.get("LVL3") == null ? "" :
                                                (String) lookupMap.get("LVL3"),
                                        lookupMap.get("LVL4") == null ? "" :
                                                (String) lookupMap.get("LVL4"),
                                        lookupMap.get("LVL5") == null ? "" :
                                                (String) lookupMap.get("LVL5"));
                    }
                    showError(request, response, message);
                    return;
                } else if (reports.size() != 1) {
                    // The user picks one report on this page; the chosen report is then requested
                    // again with its name.
                    sendMultiReportPageJSP(request,
                            response, reports);
                    return;
                } else {// found = =1
                    reportName = (String) ((List) reports.get(0))
                            .get(0);
                }
            }

            // getSession() creates a session if none exists, but validateLogin has already called
            // getSession(true), so the session from the login step is the one read here.
            UserDetails userDetails = new UserDetails(
                    (UserInfo) request
                            .getSession().getAttribute(
                                    getUserAttrKey()));
            // A null result means that no report of that name is visible to this user, and it is
            // reported with the name that was looked up.
            ReportDetails report = manager.getReportDetails(
                    new SourceInfo("STATIC_REPORT"), userDetails, reportName,
                    false, false);

            if (report == null) {
                showError(request, response, SMDResourceBundle.getInstance()
                        .getServerString(
                                "StaticReport.NoSuchReportFound.msg", reportName));
                return;
            }
            // composite report with dependencies
            if (report.getType() == SMDConstants.REPORT_TYPE_COMPOSITE
                    && !Utils.checkNullEmpty(report.getCompositeReportDefinition()
                            .getDependencyMatrix())) {
                showError(
                        request,
                        response,
                        SMDResourceBundle.getInstance()
                                .getServerString(
                                        "StaticReport.CompositeDepenndencySchedule.msg"));
                return;
            }
            // The error message shows the report type through its display label from the option
            // catalog rather than its numeric code.
            if (!SMDUtils.isServerExportSupported(report.getType())) {
                showError(
                        request,
                        response,
                        MessageFormat.format(
                                SMDResourceBundle.getInstance()
                                        .getServerString(
                                                "StaticReport.ServerExportNotSupported.msg"),
                                OptionCatalog.toLabel("REPORT_DISPLAY_TYPES", String.valueOf(report.getType()))));
                return;
            }
            List paramList = report.getParameters();
            // When para_values_included is true the mandatory check below is skipped, and
            // convertParameters turns empty boolean parameters into "off".
            boolean paraValuesIncluded = Utils.getBoolean(
                    getParameterDecoded(request, "para_values_included"));

            // Standard values derived from the user, the position (reqId), the language, the
            // server home and the report e-mail address form the base map, and they are also the
            // input for computing hidden and default parameters.
            Map standardParaNameValueMap = new HashMap();
            standardParaNameValueMap.putAll(
                    ParameterUtils
                            .getStandardParameterMap(userDetails.getUserName(), reqId,
                                    userDetails.getLanguage(),
                                    SMDConfiguration.getInstance().getServerHome(),
                                    dbConfig.getEmailConfiguration().getReportEmail()));
            Map hiddenParaNameValueMap = ParameterUtils
                    .getHiddenAndDefaultParas(
                            ServerManager.getInstance()
                                    .getEnvironment(dbConfig.getId()),
                            report.getParameters(), standardParaNameValueMap,
                            null, report.getDatasourceId());
            // The raw request strings are merged first, and the typed values then overwrite the
            // same keys. Report parameters that were not converted keep their raw string, or a
            // null entry when they were absent.
            Map parameterValueMap = convertParameters(paramNameMap,
                    paramList, paraValuesIncluded);
            standardParaNameValueMap.putAll(paramNameMap);
            standardParaNameValueMap.putAll(parameterValueMap);

            // if Parameter values not included so validate to check mandatory
            // parameter
            if (!paraValuesIncluded
                    && !checkMandatoryParameters(request, response, dbConfig,
                            report, standardParaNameValueMap,
                            hiddenParaNameValueMap))
                return;

            // check for output type
            Map paraNameValueMap = new HashMap();
            // Order of merging matters: hidden and default values go in first, so any standard or
            // request value with the same key overrides them.
            paraNameValueMap.putAll(hiddenParaNameValueMap);
            paraNameValueMap.putAll(standardParaNameValueMap);
            String outputParam = getParameterDecoded(request, "smd_output_format");

            // Only when the report's configured format is "user chooses", no smd_output_format was
            // sent and the report is not an external link, a format selection page is shown. The
            // page gets the collected request parameters so they can accompany the chosen format.
            if (report.getType() != SMDConstants.REPORT_TYPE_EXTERNAL_LINK
                    && outputParam == null
                    && String.valueOf(SMDConstants.REPORT_FORMAT_USER)
                            .equals(report.getGeneralReportDefinition()
                                    .getOutputFormat())) {
                String[][] outputFormats = ReportUtils.getOutputFormatLabels(report);
                request.setAttribute("report-name", report.getName());
                request.setAttribute("supported-formats", outputFormats);
                request.setAttribute("default-format", String
                        .valueOf(ReportUtils.getOutputFormatCode(report)));
                request.setAttribute("PARAMETER_MAP", paramNameMap);
                includeJsp(request, response,
                        "StaticReportOutputFormat.jsp");
                return;
            }
            EncryptionContext encryptionContext = new EncryptionContext(paraNameValueMap,
                    null);

            ReportDetails reportCreated = manager.prepareReport(new SourceInfo(
                    "STATIC_REPORT"), userDetails, reportName, encryptionContext,
                    2, true, false);
            Map properties = manager.getReportProperties(new SourceInfo(
                    "STATIC_REPORT"), reportCreated, userDetails, encryptionContext, true,
                     null);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // smd_output_format must be a numeric format code. Non-numeric text raises a
            // NumberFormatException, which the generic handler turns into an error page.
            int format = -1;
            if (outputParam != null)
                format = Integer.parseInt(outputParam);
            else
                format = ReportUtils
                        .getOutputFormatCode(reportCreated);

            LogManager.logDebug("Report create started");

            // With istest=true the export is skipped, so an empty byte array is written; this
            // still exercises everything up to the export.
            if (!"true".equals(getParameterDecoded(request, "istest"))) {
                ReportExporter
                        .exportDetails(reportCreated, properties,
                                format, baos);

                LogManager.logDebug("Report Created: "
                        + reportCreated.getName());
            }

            // Compression is applied according to the server defaults, using the configured
            // maximum data size.
            ServletResponseUtils.writeResponseBytes(request, response, baos.toByteArray(),
                    format, SMDDefaults
                            .getInstance().isCompressionEnabled(),
                    SMDDefaults
                            .getInstance().getMaxCompressionDataSize());
        } catch (ServerException e) {
            // A ServerException whose message starts with "Report request" is shown as the
            // localized timeout text; any other ServerException shows its own message.
            String toShow = SMDResourceBundle.getInstance().getMessage("StaticReport.timeout");
            if (e.getMessage() != null && e.getMessage().startsWith("Report request"))
                showError(request, response, toShow);
            else
                showError(request, response, e.getMessage());
            return;
        } catch (Exception e) {
            // All other failures are logged with their stack trace and shown by message only,
            // which may be null.
            LogManager.logError(
                    "Error in Processing report", e);
            showError(request, response, e.getMessage());
            return;
        }

    }

    /**
     * Validates the login of the static report request and checks the server
     * status.
     * @param request
     * @param response
     * @param dbConfig
     * @param login
     * @param password
     * @param pwdIncluded
     * @param language
     * @param timezone
     * @param queryStr
     * @param reportName
     * @return true if the request may be processed further
     * @throws ServletException
     * @throws IOException
     * @throws SQLException
     * @throws ServerException
     */
    private boolean validateLogin(HttpServletRequest request,
            HttpServletResponse response,
            SMDDatabaseConfiguration dbConfig, String login, String password,
            String pwdIncluded, String language, String timezone,
            String queryStr, String reportName) throws ServletException,
            IOException, SQLException,
            ServerException {
        // Exactly one of three paths runs. An existing session user is matched against the given
        // login; with open-report security on, credentials are required and checked; otherwise a
        // login, or a guest name, is registered without being checked.
        boolean openReportSecurityEnabled = dbConfig.isOpenReportSecurityEnabled();
        boolean sessionPresentAndValid = ((request.getSession(false) != null && request
                .getSession(false)
                .getAttribute(
                        "UserInfo") != null)) ? true : false;
        if (sessionPresentAndValid) {
            UserInfo userInfo = (UserInfo) request
                    .getSession(false)
                    .getAttribute(
                            "UserInfo");
            // An empty login is accepted for a session user. A non-empty login must equal the
            // session user name, ignoring case, or access is refused.
            if (!Utils.checkNullEmpty(login)
                    && !Utils.checkEqualsIgnoreNullAndCase(
                            userInfo.getUserName(),
                            login)) {
                showError(
                        request,
                        response,
                        SMDResourceBundle.getInstance().getServerString(
                                "StaticReport.loginMismatch.msg"));
                LogManager.logInfo("Unauthorized Access-Login Mismatch");
                return false;
            }
        } else if (openReportSecurityEnabled) {
            // page to ask for login
            if (login == null || password == null && !"true".equals(pwdIncluded)) {
                includeJsp(request, response,
                        "StaticReportLogin.jsp");
                return false;
            }
            // The final true argument makes processLogin validate the credentials. On failure the
            // login page is shown again with error_msg set, so the user can retry.
            if (!processLogin(request,
                    "STATIC_REPORT", login, password, dbConfig.getId(),
                    language, null, timezone, true).isValidUser()) {
                request.setAttribute("error_msg", SMDResourceBundle
                        .getInstance().getMessage("invalidUser"));
                includeJsp(request, response,
                        "StaticReportLogin.jsp");
                return false;
            }
        } else {
            // Without security the result of processLogin is not checked. A missing login becomes
            // the fixed guest name so that a user name always exists.
            if (Utils.checkNullEmpty(login)) {
                login = "STATIC_REPORT_GUEST";
            }
            processLogin(request,
                    "STATIC_REPORT",
                    login, password, dbConfig.getId(),
                    language, null, timezone, false);
        }
        // Every path that gets here ends with a session that expires after 180 seconds of
        // inactivity.
        request.getSession(true).setMaxInactiveInterval(180);
        // A non-null license status is a blocking message: it is logged, shown and stops the
        // request.
        String message = ServerManager.getInstance()
                .getEnvironment(dbConfig.getId()).getLicenseStatus(true);
        if (message != null) {
            LogManager.logInfo(message);
            showError(request, response, message);
            return false;
        }
        return true;
    }

    /**
     * Converts the merged request strings into typed values for each report parameter, keyed by
     * the upper-cased parameter name. The validate flag is the para_values_included setting from
     * doPost; it turns empty booleans into "off" and enables date normalisation.
     */
    private Map<String, Object> convertParameters(
            Map<String, Object> paraNameValueMap,
            List<Parameter> paramList, boolean validate) {
        // This fixed day-month-year pattern is the one passed to SMDUtils.getDateParaDefaultValue;
        // the parameter's own pattern is only used for the output.
        String dateFormat = "dd-MM-yyyy";
        Map paraValueMap = new HashMap();
        for (int i = 0; i < paramList.size(); i++) {
            Parameter p = paramList.get(i);
            String type = p.getType();
            Object val = paraNameValueMap.get(p.getName().toUpperCase());
            ParaValue pv = null;
            // The raw value is stored first, so a parameter skipped by continue keeps its raw
            // string, or a null entry, in the result. Converted parameters overwrite it at the end
            // of the loop.
            paraValueMap.put(p.getName().toUpperCase(), val);
            // An empty value is left unconverted, except for a boolean when validating, which
            // falls through as "off". A value that is already a ParaValue is kept as it is.
            if (Utils.checkNullEmpty(val)) {
                if (Utils.checkEquals(type, "boolean")
                        && validate)
                    val = "off";
                else
                    continue;
            } else if (val instanceof ParaValue)
                continue;

            String sValue = Utils.getString(val);
            // Types are matched ignoring null. Any type not listed below, for example sql or
            // sap-date, becomes a plain StringValue.
            if (Utils.checkEqualsIgnoreNull(type, "text")) {
                pv = new StringValue(sValue);
            } else if (Utils.checkEqualsIgnoreNull(type, "num_text")) {
                pv = new StringValue(sValue);
            } else if (Utils.checkEqualsIgnoreNull(type, "list")
                    || Utils.checkEqualsIgnoreNull(type, "m-list")
                    || Utils.checkEqualsIgnoreNull(type, "m-sql")) {
                // Multi-value types parse the comma-joined string built in doPost through their
                // own decode.
                pv = new ListValue();
                pv.decode(sValue);
            } else if (Utils.checkEqualsIgnoreNull(type, "m-list-num")
                    || Utils.checkEqualsIgnoreNull(type, "m-sql-num")) {
                pv = new NumericListValue();
                pv.decode(sValue);
            } else if (Utils.checkEqualsIgnoreNull(type, "order")) {
                pv = new OrderParaValue();
                pv.decode(sValue);
            } else if (Utils.checkEqualsIgnoreNull(type, "date")) {
                pv = new DateValue();
                // With a parameter date format, the value is normalised when validating and either
                // there is no default or the value differs from it. It is passed through
                // getDateParaDefaultValue with the fixed pattern and then re-formatted with the
                // parameter's pattern before decoding. A value equal to the default is decoded
                // unchanged.
                if (!Utils.checkNullEmpty(p.getDateFormat())) {
                    ((DateValue) pv).setFormat(
                            new SimpleDateFormat(p.getDateFormat()));
                    String toApply = sValue;
                    if (validate
                            && (Utils.checkNullEmpty(p.getDefaultValue()) ||
                                    !Utils.checkEquals(p.getDefaultValue(),
                                            sValue))) {
                        toApply = Utils.getString(
                                SMDUtils.getDateParaDefaultValue(sValue,
                                        dateFormat),
                                new SimpleDateFormat(p.getDateFormat()));
                    }
                    pv.decode(toApply);
                } else
                    ((DateValue) pv).decode(sValue);
        } else if (Utils.checkEqualsIgnoreNull(type, "condition")) {
            pv = new ConditionParaValue(sValue);
        } else if (Utils.checkEqualsIgnoreNull(type, "hidden")) {
            pv = new HiddenParaValue(sValue);
        } else if (Utils.checkEqualsIgnoreNull(type, "boolean")) {
            // A boolean with no configured value list keeps the sent string. Otherwise "on" or a
            // true value picks the first entry and anything else picks the second, so a list of A
            // then B maps "on" to A and "off" to B. A missing entry gives an EmptyParaValue.
            if (Utils.checkNullEmpty(p.getValue())) {
                pv = new StringValue(sValue);
            } else {
                if (sValue.equals("on")
                        || Utils.getBoolean(sValue)) {
                    if (Utils.getValueAsList(p.getValue()).size() >= 1)
                        pv = new StringValue(
                                Utils.getValueAsList(p
                                        .getValue()).get(0));
                    else
                        pv = new EmptyParaValue();
                } else {
                    if (Utils.getValueAsList(p.getValue()).size() >= 2)
                        pv = new StringValue(
                                Utils.getValueAsList(p
                                        .getValue()).get(1));
                    else
                        pv = new EmptyParaValue();
                }

            }
        } else
            pv = new StringValue(sValue);

            paraValueMap.put(p.getName().toUpperCase(),
                    pv);
        }

        return paraValueMap;
    }

    /**
     * Writes a tiny HTML page whose script opens the given URL in a new window and then closes the
     * current one. This is the relay used for Siebel installations.
     */
    public void sendSiebelWorkaroundPage(HttpServletRequest request,
            HttpServletResponse response,
            String url) throws IOException {
        // keep the URL from breaking out of the script string
        String safeUrl = url == null ? null : url.replace("\\", "%5C")
                .replace("\"", "%22").replace("<", "%3C").replace(">", "%3E");
        // After the escaping, a quote, backslash or angle bracket in the URL cannot end the script
        // string or the script element. Setting window.opener to self before window.close() is
        // part of the page's script, which then closes the window that served the relay.
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<body>");
        sb.append("<script>");
        sb.append(" window.open(\"" + safeUrl + "\");");
        sb.append("window.opener = self;");
        sb.append("window.close();");
        sb.append("</script>");
        sb.append("</body>");
        sb.append("</html>");
        ServletResponseUtils.writeBytesOfType(response,
                sb.toString().getBytes(), SMDConstants.REPORT_FORMAT_HTML);
    }

    /**
     * Each row in reports comes from getOpenReports, with the report name at index 0; the JSP
     * renders the rows for the user to pick one.
     */
    public void sendMultiReportPageJSP(
            HttpServletRequest request,
            HttpServletResponse response, List<List<String>> reports)
            throws ServletException, IOException {
        request.setAttribute("reports", reports);
        includeJsp(request, response, "StaticReportChoice.jsp");
    }

    /**
     * Checks whether all mandatory parameters needed for static report or not.
     * If some are needed displays a page for prompting these parameters to the
     * user
     * 
     * @param request
     * @param response
     * @param config
     * @param theReport
     * @param paramNameMap
     * @param defaultParaMap
     * @return true if all paramters values are included (Or not mandatory) else
     *         return false
     * @throws SQLException
     * @throws ServletException
     * @throws IOException
     * @throws ServerException
     * @throws DataFormatException
     */
    private boolean checkMandatoryParameters(
            HttpServletRequest request, HttpServletResponse response,
            SMDDatabaseConfiguration config,
            ReportDetails theReport,
            Map<String, Object> paramNameMap,
            Map<String, Object> defaultParaMap) throws SQLException,
            ServletException,
            IOException, ServerException, DataFormatException {
        // A parameter is missing when it is mandatory, its upper-cased name has no value or only a
        // null one, and it is not a condition, hidden or sql-hidden type. Those three types are
        // never prompted for.
        List paramList = theReport.getParameters();
        List mandatoryNonPresentParams = new ArrayList();

        for (int i = 0; i < paramList.size(); i++) {
            Parameter p = (Parameter) paramList.get(i);
            boolean mandatoryNotPresent = p.isMandatory()
                    && paramNameMap.get(p.getName().toUpperCase()) == null
                    && !p.getType().equals("condition")
                    && !p.getType().equals("hidden")
                    && !p.getType().equals("sql-hidden");
            if (mandatoryNotPresent) {
                // check if some default value is included;
                if (defaultParaMap.containsKey(p.getName()))
                    p.setDefaultValue(String.valueOf(defaultParaMap.get(p.getName())));
                mandatoryNonPresentParams.add(p);
            }
        }

        // The prompt page is sent only when at least one parameter is missing; false tells doPost
        // that the response is already written.
        if (mandatoryNonPresentParams.size() == 0) // all parameters are there
            return true;

        sendParameterPrompt(request, response, config, theReport,
                mandatoryNonPresentParams);
        return false;
    }

    private void sendParameterPrompt(
            HttpServletRequest request, HttpServletResponse response,
            SMDDatabaseConfiguration config,
            ReportDetails theReport,
            List<Parameter> paramList) throws SQLException,
            ServletException,
            IOException, ServerException, DataFormatException {
        // Builds one StaticParameter per missing parameter, each with a display type and matching
        // choice value and prompt lists. Types not handled below, such as num_text, keep the text
        // display with no choices.
        request.setAttribute("report-name", theReport.getName());
        List staticParameters = new ArrayList();
        for (int i = 0; i < paramList.size(); i++) {
            Parameter p = paramList.get(i);
            StaticParameter staticParameter = new StaticParameter(p);
            String displayType = "text";
            List choices = new ArrayList();
            List choicePrompts = new ArrayList();
            if (p.getType().equals("text")) {
                displayType = "text";
            } else if (p.getType().equals("list")
                    || p.getType().equals("m-list")
                    ||p.getType().equals("sql") || p.getType().equals("m-sql")
                    || p.getType().equals("m-list-num")) {
                if (p.getType().equals("sql")
                        || p.getType().equals("m-sql")) {
                    // SQL-based types run the parameter's query with an empty substitution map;
                    // element 0 of the result is taken as the list of choices. Prompts are a copy
                    // of the values, so each choice shows its own value.
                    List values = ParameterUtils
                            .getParameterTypeSQLValues(ServerManager.getInstance()
                                    .getEnvironment(config
                                            .getId()),
                                    p, theReport.getDatasourceId(),
                                    new HashMap());
                    if (!Utils.checkNullEmpty(values))
                        choices = (List) values.get(0);

                    choicePrompts = new ArrayList(choices);
                } else {
                    // Plain list types split their configured value on commas, and the prompts
                    // again mirror the values.
                    choices = Utils.getValueAsList(p.getValue(),
                            ",");
                    choicePrompts = new ArrayList(choices);
                }
                if (p.getType().equals("m-list")
                        || p.getType().equals("m-sql")
                        || p.getType().equals("m-list-num"))
                    displayType = "multi-list";
                else
                    displayType = "list";
            } else if (p.getType().equals("order")) {
                displayType = "list";
                // Order entries are separated by semicolons and split at the first " AS ",
                // ignoring case. For example "amount desc as Amount" gives the value "amount desc"
                // and the prompt "Amount", with 4 skipping the length of " AS ". An entry without
                // it serves as both value and prompt.
                String oValue = p.getValue();
                List orderValues = Utils.getValueAsList(oValue, ";");
                for (int j = 0; j < orderValues.size(); j++) {
                    String value = (String) orderValues.get(j);
                    int index = value.toUpperCase().indexOf(" AS ");
                    if (index != -1) {
                        choices.add(value.substring(0, index).trim());
                        choicePrompts.add(value.substring(index + 4)
                                .trim());
                    } else {
                        choices.add(value.trim());
                        choicePrompts.add(value.trim());
                    }
                }
            } else if (p.getType().equals("date")
                    || p.getType().equals("sap-date")) {
                // Both date and sap-date use the date picker, and booleans are shown as a
                // checkbox.
                displayType = "dateComponent";
            } else if (p.getType().equals("boolean")) {
                displayType = "checkbox";
            }
            staticParameter.setDisplayType(displayType);
            staticParameter.setChoicePrompts(choicePrompts);
            staticParameter.setChoiceValues(choices);
            staticParameters.add(staticParameter);
        }
        request.setAttribute("parameters", staticParameters);
        includeJsp(request, response, "StaticReportParameters.jsp");
    }

    /**
     * Returns the trimmed value of the parameter, which the container has already URL decoded
     * 
     * @param request
     * @param name
     * @return the decoded value, or null if the parameter is absent
     */
    public String getParameterDecoded(HttpServletRequest request,
            String name) {
        // The value is only trimmed, so a parameter sent as blanks comes back as an empty string,
        // not null; callers that test only for null treat it as present.
        String valDecoded = request.getParameter(name);
        if (valDecoded != null)
            valDecoded = valDecoded.trim();
        return valDecoded;
    }

    private void includeJsp(HttpServletRequest req,
            HttpServletResponse resp,
            String jsp) throws IOException, ServletException {
        // The relative path is resolved against the current request's path. Because this is an
        // include, the servlet keeps control afterwards, so callers must return themselves.
        String jspPath = "jsp/" + jsp;
        req.getRequestDispatcher(jspPath).include(req, resp);
    }

    private void showError(HttpServletRequest req,
            HttpServletResponse resp,
            String errMsg) {
        // Failures while including the error page are only logged, so showError never throws and
        // callers can return right after it.
        try {
            req.setAttribute("ErrorMsg", errMsg);
            includeJsp(req, resp, "StaticReportError.jsp");
        } catch (ServletException e) {
            LogManager.logError("STATIC REPORT: Unable to Process Response", e);
        } catch (IOException e) {
            LogManager.logError("STATIC REPORT: Unable to Process Response", e);
        }
    }

}
