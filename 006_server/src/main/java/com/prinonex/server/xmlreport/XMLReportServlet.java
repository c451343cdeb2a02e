/*
 * Serves POSTed report requests. It reads the request parameters from either a multipart form or a
 * serialized map, then picks a database configuration and checks both the XML report flag and the
 * license status. It then builds report details for a fixed user name, attaches the posted report
 * data, runs the report and writes the exported bytes back in the report's own output format. Any
 * failure along the way is forwarded to an error JSP with a message. Both deserialization paths
 * restrict which classes may be resolved, each by its own rule.
 */
package com.prinonex.server.xmlreport;

import com.prinonex.export.ReportExporter;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.server.reporter.ReportServlet;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.SourceInfo;
import com.prinonex.server.servlet.UserDetails;
import com.prinonex.server.servlet.ServletResponseUtils;
import com.prinonex.server.servlet.EncryptionContext;
import com.prinonex.server.servlet.ServerManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DefaultFileItem;
import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileUploadException;

public class XMLReportServlet extends ReportServlet {
    
    /** Holds value of property serialVersionUID. */
    private static final long serialVersionUID = 5517278016926150778L;

    /** Classes accepted in a serialized request parameter map. */
    private static final Set<String> REQUEST_DATA_CLASSES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "java.util.HashMap",
            "java.util.Hashtable",
            "java.util.LinkedHashMap",
            "java.util.TreeMap",
            "java.lang.String",
            "java.lang.Number",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Boolean",
            "[B")));

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // All handling lives in doPostProtected; this override adds nothing.
        doPostProtected(request,response);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void doPostProtected(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        LogManager.logInfo("XML_REPORT: Calling URL: " + request.getRequestURL() + "?" + request.getQueryString());
        
        try {
            // Keys read from this map are report, report-data, uid and env. The language, by
            // contrast, is read later through request.getParameter and not from this map.
            Map params = readRequestParams(request);
            String reportName = (String) params.get ("report");
            byte[] reportData = (byte[]) params.get("report-data");
            String uid =(String) params.get("uid");
            LogManager.logDebug("XML_REPORT: UID: " + uid);
            LogManager.logDebug("XML_REPORT: report-data size: " + (reportData==null?0:reportData.length));
            
            String env =(String) params.get("env");
            
            SMDDatabaseConfiguration db =null;
            // Without env, the first entry of the configured databases is used; with env, an
            // unknown name yields null and lands in the disabled branch below.
            if (env!=null){
                db =SMDConfiguration.getInstance().getDatabase(env);
            } else {
                db =SMDConfiguration.getInstance().getDatabases().get(0);
                
            }
            // An unknown environment and a disabled feature produce the same message.
            if (db==null || !db.isXmlReportEnabled()){
                LogManager.logWarning("XML Report feature not enabled") ;
                sendErrorPage(request,response,"XML Report not enabled, please contact your Administrator");
                return;
            }
            
            
            // The uid is used only when no report name was sent; the name is taken from the second
            // column of the first row of the returned matrix.
            if (reportName==null && uid!=null){
                reportName =ServerManager.getInstance().getEnvironment(db.getId()).getDaoFactory().getReportDAO().getReportMatrix(java.util.Arrays.asList(uid))[0][1] ;
            }
            
            // If either value is missing, the method returns without forwarding to the error page
            // or writing any body.
            if (reportName==null || reportData == null){
                return;
            }
            String locale = request.getParameter("language");
            // A blank or whitespace-only language falls back to the configured default language.
            if (locale==null || locale.trim().length()==0){
                locale =SMDConfiguration.getInstance().getLanguage() ;
            }
            
            
            // A null status means the license is usable; any non-null string is shown to the
            // client as the error.
            String errorMessage= ServerManager.getInstance().getEnvironment(db.getId()).getLicenseStatus(true);
            if (errorMessage !=null) {
                sendErrorPage(request, response,  errorMessage );
                return ;
            }
            
            String smdUser="SMD";
            
            UserDetails usr = ServerManager.getInstance().getEnvironment(db.getId()).createUserDetails(locale,smdUser,smdUser, null, null);
            
            // The same context object is passed to getReportDetails and then to runReport, so it
            // carries parameter state between the two calls.
            EncryptionContext parmContext = new EncryptionContext();
            ReportDetails rep =
            ServerManager.getInstance().getEnvironment(db.getId()).getReportDetails(new SourceInfo("XML_REPORT"),usr,reportName, parmContext,1, false,true);
            
            // reportData is known to be non-null here, so readReportData either returns a
            // ReportData or throws.
            rep.setReportData(readReportData(reportData)) ;
            
            Map renderParameters = ServerManager.getInstance().getEnvironment(db.getId()).runReport(new SourceInfo("XML_REPORT"),rep,usr,parmContext,true, null);
            
            // The export is buffered fully in memory so the whole byte array and its format code
            // are handed to the response in one call.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ReportExporter.exportReport(rep,renderParameters,out);
            LogManager.logDebug("Report Created: " + rep.getName());
            
            ServletResponseUtils.writeBytesOfType(response, out.toByteArray(),ReportUtils.getOutputFormatCode(rep));
        } catch (ServerException e){
            String timeoutMessage = SMDResourceBundle.getInstance().getMessage("StaticReport.timeout");
            // A ServerException whose message begins with "Report request" is replaced by the
            // localized timeout text; any other message is shown unchanged.
            if ( e.getMessage()!= null && e.getMessage().startsWith("Report request")) {
                sendErrorPage(request,response,timeoutMessage);
            } else {
                sendErrorPage(request,response,e.getMessage());
            }
        } catch (Exception ex){
            // Every other exception, including deserialization refusals and cast errors, is logged
            // with its stack trace and then reported with its message.
            LogManager.logError("Error in Processing report",ex);
            sendErrorPage(request,response,ex.getMessage());
        }
    }
    
    @SuppressWarnings("unchecked")
    private Map readRequestParams(HttpServletRequest request) throws FileUploadException, IOException, ClassNotFoundException {
        
        // The map stays empty when the content type is neither multipart nor the serialized-object
        // type, or when the deserialized object is not a Map.
        Map params = new HashMap();
        String contentType = request.getContentType();
        if( DiskFileUpload.isMultipartContent(request) ){
            DiskFileUpload fu = new DiskFileUpload();
            
            // get the list of HTTP request POST... parameters
            List fileItems = fu.parseRequest(request,1048576,1048576L, System.getProperty("java.io.tmpdir"));
            
            if( fileItems != null ){
                for (int i = 0 ;i < fileItems.size();i++){
                    DefaultFileItem item=(DefaultFileItem) fileItems.get(i);
                    
                    // Form fields are stored as strings. Among file items, only the one named
                    // report-data is kept, as a byte array, which doPostProtected casts to byte[].
                    if (item.isFormField()){
                        params.put(item.getFieldName() , item.getString());
                    } else if (item.getFieldName().equals("report-data")){
                        params.put(item.getFieldName (), item.get());
                    }
                }
            }
        } else if (contentType!=null && contentType.equals("application/x-java-serialized-object")) {
            ObjectInputStream data = new ObjectInputStream(request.getInputStream()) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Each class in the stream, nested values included, must appear in
                    // REQUEST_DATA_CLASSES or the whole read fails.
                    if (!REQUEST_DATA_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unsupported class in request data");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unsupported proxy class in request data");
                }
            };
            // Only the first object in the stream is read.
            Object dataObject = data.readObject();
            if (dataObject instanceof Map){
                params = (Map) dataObject;
            }
        }
        LogManager.logDebug("XMLReport: request data map: " + params);
        return params;
    }
    
    /**
     * The report data posted with the request: a serialized ReportData (null when none was sent).
     */
    private static ReportData readReportData(byte[] bytes) throws IOException, ClassNotFoundException {
        if (bytes == null) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Array descriptors are unwrapped to their element type: "[[Ljava.util.Date;"
                // becomes "Ljava.util.Date;" and then "java.util.Date". A primitive array such as
                // "[I" reduces to "I", whose length of 1 lets it pass.
                String name = desc.getName().replaceFirst("^\\[+", "");
                if (name.startsWith("L") && name.endsWith(";")) {
                    name = name.substring(1, name.length() - 1);
                }
                // Only classes under the listed package prefixes are resolved; any other name
                // aborts the read with InvalidClassException.
                if (name.length() > 1 && !name.startsWith("com.prinonex.") && !name.startsWith("java.lang.")
                        && !name.startsWith("java.util.") && !name.startsWith("java.math.") && !name.startsWith("java.sql.")) {
                    throw new InvalidClassException(desc.getName(), "Unsupported class in report data");
                }
                return super.resolveClass(desc);
            }
        };
        try {
            // An allowed object that is not a ReportData fails this cast with ClassCastException;
            // the finally block closes the stream either way.
            return (ReportData) in.readObject();
        } finally {
            in.close();
        }
    }

    private void sendErrorPage(HttpServletRequest request, HttpServletResponse response, String msg) {
        try {
            // The message reaches the JSP as the ErrorMsg request attribute. If the forward itself
            // fails, the error is only logged, and the client gets whatever the container sends by
            // default.
            request.setAttribute("ErrorMsg",msg);
            request.getRequestDispatcher("jsp/StaticReportError.jsp").forward(request, response);
        }catch(ServletException se) {
            LogManager.logError("XML REPORT: Unable to Process Response",se);
        }catch(IOException iox) {
            LogManager.logError("XML REPORT: Unable to Process Response",iox);
        }
        
    }
}
