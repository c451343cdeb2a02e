package com.prinonex.server.servlet;

import com.prinonex.common.EncryptionManager;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

import javax.crypto.SecretKey;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.dbutils.DbUtils;

/**
 * This is utility class to perform common servlet operations like writing to output stream.
 */
public final class ServletResponseUtils {

    /** Default constructor */
    private ServletResponseUtils() {
    }

    /**
     * This method will add the session cookie. If session is not created or invalid then cookie will be
     * null and it will not be added to response
     *
     * @param request  http request.
     * @param response http response.
     */
    public static void addSessionCookie(HttpServletRequest request, HttpServletResponse response) {
        // Stays null when no cookie needs sending: an existing session whose request carries no
        // "jsessionid" cookie adds nothing to the response.
        Cookie cookie = null;
        // Passing false never creates a session, so a request without one leaves the response
        // untouched.
        HttpSession session = request.getSession(false);
        if (session != null) {
            Cookie[] cookies = request.getCookies();
            if (!session.isNew()) {
                // The request may carry no cookies at all
                if (cookies != null) {
                    for (Cookie c : cookies) {
                        if (c.getName().equals("jsessionid")) {
                            cookie = c;
                            break;
                        }
                    }
                }
            } else {
                // A brand-new session has no cookie from the client yet, so one is built from the
                // session id under the name "jsessionid".
                cookie = new Cookie("jsessionid", session.getId());
            }
            if (cookie != null) {
                response.addCookie(cookie);
            }
        }
    }

    /**
     * This method write's direct object into output stream
     *
     * @param response http servlet response
     * @param object   object to be written
     * @throws IOException if any exception occurs
     */
    public static void writeSerialized(HttpServletResponse response, Object object) throws IOException {
        OutputStream out = response.getOutputStream();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream outStream = new ObjectOutputStream(byteArrayOutputStream);
        outStream.writeObject(object);
        // The bytes are taken before flush and close, so any data still buffered inside the
        // ObjectOutputStream at that point is not in bufferObject.
        byte[] bufferObject = byteArrayOutputStream.toByteArray();
        outStream.flush();
        outStream.close();
        byteArrayOutputStream.close();


        //Setting Content Length
        response.setContentLength(bufferObject.length);

        // Content length is set from the buffered size before writing, so the body must be exactly
        // these bytes and nothing more.
        out.write(bufferObject);
        out.flush();
        out.close();
    }

    /**
     * Writes object to outputstream. Appropriate operations (compression,encrypts) will
     * be performed on object based on inputs passed. Object will be converted to bytes and optionally
     * based on compression and encryption appropriate type (SMD_COMPRESSED_STREAM, SMD_ENCRYPTED_STREAM,
     * SMD_COMPRESSED_ENCRYPTED_STREAM) string will attach before those bytes
     *
     * @param response          http servlet response
     * @param objectToWrite     object which to be written
     * @param compressionNeeded if compression is needed before sending object
     * @param compressionSize   minimum size of object beyond which response will be compressed
     * @throws IOException if any exception occurs
     */
    public static void writeObjectCompressed(HttpServletResponse response, Object objectToWrite,
                                             boolean compressionNeeded, long compressionSize) throws IOException {

        writeObjectEncoded(response, objectToWrite, compressionNeeded, compressionSize, false, null);

    }

    /**
     * Writes object to outputstream. Appropriate operations (compression,encrypts) will
     * be performed on object based on inputs passed. Object will be converted to bytes and optionally
     * based on compression and encryption appropriate type (SMD_COMPRESSED_STREAM, SMD_ENCRYPTED_STREAM,
     * SMD_COMPRESSED_ENCRYPTED_STREAM) string will attach before those bytes
     *
     * @param response        http servlet response
     * @param objectToWrite   object which to be written
     * @param isCompressed    if compression is needed before sending object
     * @param compressionSize minimum size of object beyond which response will be compressed
     * @param encryption      if object  should be encrypted
     * @param key             key using which encryption will happen. Note if when encryption is not needed
     *                        and key is null then it doest not matter
     * @throws IOException if any exception occurs
     */
    public static void writeObjectEncoded(HttpServletResponse response, Object objectToWrite, boolean isCompressed,
                                          long compressionSize, boolean encryption, SecretKey key) throws IOException {


        // Only when compression or encryption is requested is the object buffered and tagged;
        // otherwise it goes out as a plain serialized object.
        if (isCompressed || encryption) {
            //Prepare object to buffer first
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream stream = new ObjectOutputStream(byteArrayOutputStream);
            stream.writeObject(objectToWrite);
            byte[] bufferObject = byteArrayOutputStream.toByteArray();
            stream.flush();
            stream.close();
            byteArrayOutputStream.close();

            OutputStream out = response.getOutputStream();
            //Set compression flag and check in input case
            //1-compressed only
            //2-encrypted only
            //3-compressed and encrypted
            int compressionFlag = 0;

            //Compress if large enough
            byte[] encryptedBytes = bufferObject;
            // A compressionSize of 0 or less compresses every object. A 10,000-byte object with
            // compressionSize 4096 is compressed; a 2,000-byte one is not.
            if (bufferObject.length >= compressionSize) {
                encryptedBytes = Utils.compress(encryptedBytes);
                compressionFlag = 1;
            }

            // Encryption runs after compression, so a reader must decrypt first and then
            // decompress.
            if (encryption) {
                encryptedBytes = EncryptionManager.getInstance().encryptData(encryptedBytes, key);
                // The flag sums two bits: 1 for compressed, 2 for encrypted, 3 for both. It picks
                // the type string the reader uses to undo the steps.
                compressionFlag = compressionFlag + 2;
            }

            String objTypeToSend = null;
            if (compressionFlag > 0) {
                if (compressionFlag == 1) {
                    objTypeToSend = "SMD_COMPRESSED_STREAM";
                } else if (compressionFlag == 2) {
                    objTypeToSend = "SMD_ENCRYPTED_STREAM";
                } else if (compressionFlag == 3) {
                    objTypeToSend = "SMD_COMPRESSED_ENCRYPTED_STREAM";
                }

                // Tagged output is two serialized objects in order, the type string and then the
                // byte array. No content length is set on this path.
                ObjectOutputStream byteOutStream = new ObjectOutputStream(out);
                byteOutStream.writeObject(objTypeToSend);
                byteOutStream.writeObject(encryptedBytes);
                byteOutStream.close();
            } else {
                // Reached only when the flag is 0, so encryptedBytes is still bufferObject and the
                // length matches what is written.
                response.setContentLength(encryptedBytes.length);
                out.write(bufferObject);
            }

            out.flush();
            out.close();
        } else {
            writeSerialized(response, objectToWrite);
        }

    }

    /**
     * Returns MIME type for document which written to response stream
     *
     * @param documentType document type code
     * @return string which describes MIME type for document
     */
    public static String getMimeType(int documentType) {
        // Codes with no case, such as 0, 9 to 11 or negative numbers, fall back to plain text.
        String mime = "text/plain";
        switch (documentType) {
            case 1:
                mime = "text/html";
                break;
            case 2:
                mime = "application/pdf";
                break;
            case 3:
                mime = "text/xml";
                break;
            case 4:
                mime = "image/png";
                break;
            case 5:
                mime = "application/msword";
                break;
            case 6:
                mime = "application/vnd.ms-excel";
                break;
            case 7:
                mime = "text/plain";
                break;
            case 8:
                mime = "application/vnd.ms-excel";
                break;
            case 12:
                mime = "application/zip";
                break;
            case 13:
                mime = "application/vnd.ms-word";
                break;
            case 14:
                mime = "text/plain";
                break;
        }
        return mime;
    }

    /**
     * Write text to output stream as HTML.
     *
     * @param response the {@link HttpServletResponse} to which text should be written
     * @param text     the text to be written
     * @throws IOException in case of any exception.
     */
    public static void writeText(HttpServletResponse response, String text) throws IOException {

        // A null text becomes an empty HTML body with content length 0. Non-null text uses the
        // platform default charset.
        byte[] bytes = text == null ? new byte[0] : text.getBytes();
        writeBytesOfType(response, bytes, 1);
    }

    /**
     * Writes bytes to output stream. Type is used as part of contenttype for response
     *
     * @param response {@link HttpServletResponse} to which binary content should be written
     * @param bytes    bytes of array to be written
     * @param type     type of content
     * @throws IOException in case of any err
     */
    public static void writeBytesOfType(HttpServletResponse response, byte[] bytes, int type) throws IOException {
        ServletResponseUtils.writeBytesWithContentType(response, bytes, ServletResponseUtils.getMimeType(type));
    }

    /**
     * Write bytes of array to response stream. ContentType is set based on contentType related to byte stream .
     *
     * @param response    http servlet response
     * @param bytes       bytes to be  written on stream.
     * @param contentType content type of content to be written in stream
     * @throws IOException if any exception occurs
     */
    public static void writeBytesWithContentType(HttpServletResponse response, byte[] bytes, String contentType)
            throws IOException {
        response.setContentType(contentType);
        OutputStream out = response.getOutputStream();
        // The content length is set before any bytes are written, because headers can no longer
        // change once the response is committed.
        response.setContentLength(bytes.length);
        out.write(bytes);
        out.flush();
        out.close();
    }

    /**
     * Writes response as different content type in output stream. Content will be compressed if needed.
     *
     * @param request          http request.
     * @param response         http response
     * @param bytes            bytes to be written to output stream
     * @param type             type of content which is being written.
     * @param compressionNeeded if compression is needed
     * @param compressionSize  minimum size of content beyond which compression is performed
     * @throws IOException in case of any exception occurs
     */
    public static void writeResponseBytes(HttpServletRequest request, HttpServletResponse response, byte[] bytes,
                                          int type, boolean compressionNeeded, long compressionSize) throws IOException {
        //Compress if compression is true, the content size >= compression size,
        //the content is not a PDF sent to IE and the client accepts gzip
        byte[] bufferObject = bytes;
        // All three conditions must hold for gzip: compression requested, size at or above the
        // threshold, and an Accept-Encoding header containing "gzip". A PDF (type 2) sent to an
        // MSIE user agent is never compressed.
        if (compressionNeeded && bufferObject.length >= compressionSize) {
            if (!(isInternetExplorer(request) && type == 2)) {
                if (acceptsGzip(request)) {
                    LogManager.logDebug("Sending Compressed Stream");
                    // Vary tells caches that the body depends on Accept-Encoding, so a gzip body
                    // is not served to clients that cannot read it.
                    response.setHeader("Vary", "Accept-Encoding");
                    response.addHeader("Content-Encoding", "gzip");
                    bufferObject = ServletResponseUtils.gzipCompress(bufferObject);
                }
            }
        }

        response.setContentType(ServletResponseUtils.getMimeType(type));
        // The length is taken after compression, so it matches the gzip bytes actually written.
        response.setContentLength(bufferObject.length);
        OutputStream out = response.getOutputStream();
        out.write(bufferObject);
        out.flush();
        out.close();
    }

    /**
     * This will gzip compress the given set of input bytes.
     *
     * @param bytes byte array which need to be compressed.
     * @return returns the compress byte array.
     * @throws IOException if unable to compress or if gzip compresses fails.
     */
    public static byte[] gzipCompress(byte[] bytes) throws IOException {
        Utils.logInfo("Start compress Size: " + bytes.length);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream zos = new GZIPOutputStream(baos);
        zos.write(bytes);
        zos.flush();
        // Closing writes the gzip trailer; toByteArray must come after close or the stream is
        // incomplete.
        zos.close();
        //Return the bytes
        byte[] buffer = baos.toByteArray();
        Utils.logInfo("End compress Size: " + buffer.length);
        return buffer;
    }

    /**
     * Checks the request headers to decide if a "not modified" status should be sent. This is the case
     * for the "contype" user agent and for IE requests without an accept-language header. In those cases
     * status code 304 will be set.
     *
     * @param request  http request.
     * @param response http response
     * @return true if the not modified status was set
     */
    public static boolean checkNotModified(HttpServletRequest request, HttpServletResponse response) {
        boolean notModified = false;
        String s = request.getHeader("accept-language");
        //Check for header contains user agent
        String userAgent = request.getHeader("user-agent");
        // A request with no user-agent header is never marked not modified.
        if (userAgent != null) {
            //For contype client
            if (request.getHeader("user-agent").equals("contype")) {
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                notModified = true;
            } else if (userAgent.indexOf("MSIE") != -1 && s == null) {
                //IE request without accept-language
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                notModified = true;
            }
        }


        return notModified;
    }

    /**
     * Checks if user agent sent for request is internet explorer
     *
     * @param request http request
     * @return true if user agent string contains MSIE else false
     */
    public static boolean isInternetExplorer(HttpServletRequest request) {
        boolean notModified = false;
        String s = request.getHeader("user-agent");
        if (s != null && s.indexOf("MSIE") != -1) {
            notModified = true;
        }
        return notModified;
    }

    /**
     * Utility method to check if request from user accepts 'GZIP' compressed response.
     *
     * @param request the request to be checked for 'gzip' compressed response
     * @return returns true if request is accepted 'gzip' compressed response
     */
    public static boolean acceptsGzip(HttpServletRequest request) {
        // Every Accept-Encoding header is checked, not just the first; any value containing "gzip"
        // is enough.
        Enumeration<String> accept = request.getHeaders("Accept-Encoding");
        boolean accepts = false;
        while (accept.hasMoreElements()) {
            String next = accept.nextElement();
            if (next.indexOf("gzip") != -1) {
                accepts = true;
                break;
            }
        }
        return accepts;
    }

    /**
     * This method will set the dbms module for a connection.
     *
     * @param conn      Connection object for which name needs to be set
     * @param user      user driven
     * @param moduleTxt module name
     * @param freeVal   to free the value set
     */
    public static void setDbmsModule(Connection conn, String user,
                                     String moduleTxt, boolean freeVal) {
        CallableStatement statement = null;
        try {
            // freeVal true clears the module and action to null; false sets the product name with
            // the user, and the report name stamped with the database SYSDATE.
            if (!freeVal) {
                String moduleName = "{call dbms_application_info" +
                        ".set_module(?,?|| '@'||TO_CHAR(SYSDATE(),'DD-MON-YYYY HH24:MI:SS'))}";
                statement = conn.prepareCall(moduleName);
                statement.setString(1, SMDResourceBundle.getInstance().getCommonString("ProductName") +
                        ", User: " + user);
                statement.setString(2, "Report:" + moduleTxt);
            } else {
                statement = conn.prepareCall("{call dbms_application_info" +
                        ".set_module(null,null)}");
            }
            // A failure here is only logged, so callers continue whether or not the module info
            // was recorded.
            statement.execute();
        } catch (SQLException sqlException) {
            //Ignore this exception for time being
            LogManager.logWarning("DBMS_LOG_INFO Failed", sqlException);
        } finally {
            DbUtils.closeQuietly(statement);
        }
    }

    /**
     * The four-argument form: commits on the connection before it is released, as
     * {@link #closeResourcesWithCommit(ResultSet, Statement, Connection, DatabaseConnection)}.
     */
    public static void closeResources(ResultSet rSet, Statement pStmt, Connection oCon, DatabaseConnection dbCon) {
        closeResourcesWithCommit(rSet, pStmt, oCon, dbCon);
    }

    /**
     * Closes all reousrces which are passed to it like result set, statement and databaseconnection. It will
     * release the database connection back to connection pool
     *
     * @param rSet  {@link ResultSet} which needs to be closed.
     * @param pStmt {@link Statement} statement which need to be closed
     * @param dbCon {@link DatabaseConnection} database connection which needs   to be freed
     */
    public static void closeResources(ResultSet rSet, Statement pStmt, DatabaseConnection dbCon) {
        // Closing goes result set, then statement, then connection release; each close is quiet,
        // so one failure does not block the rest.
        DbUtils.closeQuietly(rSet);
        DbUtils.closeQuietly(pStmt);
        if (dbCon != null) {
            ConnectionPool.getInstance().releaseConnection(dbCon);
        }

    }

    /**
     * Closes all reousrces which are passed to it like result set, statement and databaseconnection. It will
     * release the database connection back to connection pool
     *
     * @param rSet  {@link ResultSet} which needs to be closed.
     * @param pStmt {@link Statement} statement which need to be closed
     * @param oCon  {@link Connection} connection which needs to perform a commit
     * @param dbCon {@link DatabaseConnection} database connection which needs   to be freed
     */
    public static void closeResourcesWithCommit(ResultSet rSet, Statement pStmt, Connection oCon,
                                                DatabaseConnection dbCon) {
        DbUtils.closeQuietly(rSet);
        DbUtils.closeQuietly(pStmt);
        SQLException commitFailure = null;
        if (oCon != null) {
            try {
                // A failed commit is logged as a warning and reported to the caller once the
                // connection has been released to the pool.
                oCon.commit();
            } catch (SQLException sqlException) {
                LogManager.logWarning("Error while connection commit", sqlException);
                commitFailure = sqlException;
            }
        }
        if (dbCon != null) {
            ConnectionPool.getInstance().releaseConnection(dbCon);
        }
        if (commitFailure != null) {
            throw new IllegalStateException("Error while connection commit", commitFailure);
        }

    }

    /**
     * Gets context name for servlet context. This is found in 2 ways.
     * 1) By using getContextPath() method. This method is available from 2.5 api.
     * 2) Extract from the path of the root resource
     * The context returned from 1 is getting priority then 2.
     *
     * @param servletContext servlet context for which context path name needs to be found.
     * @return string indicating servlet context name
     */
    public static String findContextName(ServletContext servletContext) {

        //First try to find if context path is available
        String apiVersion = servletContext.getMajorVersion() + "." +
                servletContext.getMinorVersion();
        Utils.logInfo("Servlet API Supported: " + apiVersion);
        String contextName = null;
        // getContextPath is looked up by reflection, so this code still runs where the Servlet API
        // is older than 2.5.
        if (Utils.getDouble(apiVersion) >= 2.5) {
            try {
                // getDeclaredMethod finds only methods declared on the runtime class itself, not
                // inherited ones. A context class that inherits the method throws here and falls
                // through to the path-based lookup.
                Method mName = servletContext.getClass().getDeclaredMethod("getContextPath");
                if (mName != null) {
                    contextName = (String) mName.invoke(servletContext);

                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        //If still value is null then take out context name from root directory

        if (contextName == null) {
            try {
                // A null resource URL raises an exception that is caught, leaving the result null.
                contextName = servletContext.getResource("/").getPath();
                //Now remove last /root/ or /WAR/ and find /.
                if (contextName.endsWith("/root")) {
                    contextName = contextName.substring(0, contextName.length() - 5);
                } else if (contextName.endsWith("/root/")) {
                    contextName = contextName.substring(0, contextName.length() - 6);
                } else if (contextName.endsWith("/WAR")) {
                    contextName = contextName.substring(0, contextName.length() - 4);
                } else if (contextName.endsWith("/WAR/")) {
                    contextName = contextName.substring(0, contextName.length() - 5);
                } else if (contextName.endsWith("/")) {
                    contextName = contextName.substring(0, contextName.length() - 1);
                }
                contextName = contextName.substring(contextName.lastIndexOf("/") + 1,
                        contextName.length());

            } catch (Exception exception) {
                Utils.logInfo("Unable to find context name: " + exception);

            }
        }
        return contextName;
    }

    /**
     * This will try to find the application name.
     * 1) getContextPath
     * 2) getResource("/")
     * 3) getRealPath("/")
     *
     * @param context the context attribute
     * @return the name of current application
     */
    public static String getAppName(ServletContext context) {
        String appName = null;
        //Try to look from servlet 2.5 spec if present
        if (context != null) {
            String apiVersion = context.getMajorVersion() + "." + context.getMinorVersion();
            Utils.logInfo("Servlet API Supported: " + apiVersion);

            if (Utils.getDouble(apiVersion) >= 2.5) {
                try {
                    Object w = context.getClass().getMethod("getContextPath").invoke(context);
                    if (w != null) {
                        // substring(1) drops the leading "/". The root context path "" throws
                        // here, is caught, and the lookup moves on to the resource path.
                        appName = w.toString().substring(1);
                    }
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }
            //Try to look using getResource
            if (Utils.checkNullEmpty(appName)) {
                try {
                    URL url = context.getResource("/");
                    if (url != null) {
                        String contextPath = url.getPath();
                        if (contextPath != null) {
                            String name = extractContextName(contextPath);
                            if (name != null) {
                                appName = name;
                            }
                        }
                    }
                } catch (Throwable ignore) {
                    //Ignore exception if any
                }
            }

            //Try to get context path from real path method
            if (Utils.checkNullEmpty(appName)) {
                try {
                    final String contextPath = context.getRealPath("/");
                    if (contextPath != null) {
                        final String name = extractContextName(contextPath);
                        if (name != null) {
                            appName = name;
                        }
                    }
                } catch (Throwable ignore) {
                    //Ignore exception if real path is not present
                }
            }

            if (!Utils.checkNullEmpty(appName)) {
                return appName;
            }
        }
        // When every lookup fails, or the context is null, the name "SMD" is used.
        return "SMD";

    }

    /**
     * Returns the application name from the last two segments of the path, skipping a trailing
     * root or WAR directory.
     *
     * @param contextPath context path to be extracted
     * @return returns the contextpath name
     */
    private static String extractContextName(final String contextPath) {
        String name = null;
        try {

            // Both "/" and "\" separate tokens, so Windows and Unix paths split the same way.
            StringTokenizer st = new StringTokenizer(contextPath, "\\/");
            int toks = st.countTokens();
            // Skips to the last two segments. "C:\apps\myapp\WAR" gives apName "myapp" and
            // compName "WAR", so the result is "myapp".
            for (int i = 0; i < toks - 2; i++) {
                st.nextToken();
            }
            String apName = st.nextToken();
            String compName = null;
            //If next token is present then
            if (st.hasMoreTokens()) {
                compName = st.nextToken();
            } else {
                // With a single segment there is no parent, so a lone "root" or "WAR" gives null.
                // An empty path throws in nextToken and also returns null.
                compName = apName;
                apName = null;
            }
            if (compName.equals("root")) {
                name = apName;
            } else if (compName.equals("WAR")) {
                name = apName;
            } else {
                name = compName;
            }
        } catch (Throwable ignore) {


        }
        return name;
    }

    /**
     * This will a create a database exception which has database exception string. It
     * a utility method for common use.
     *
     * @param exception the originating error message
     * @return the {@link ServerException}
     */
    public static ServerException createDatabaseException(String exception) {
        return new ServerException(SMDResourceBundle.getInstance().getServerString("DatabaseException.msg", exception));
    }

    /**
     * Returns decoded parameter based on string name. This method expects values in UTF-8 format.
     *
     * @param request the http request
     * @param name    string representing name for which value need to be decoded
     * @return string representing decoded value
     * @throws UnsupportedEncodingException if encoding fails
     */
    public static String getDecodedParameter(HttpServletRequest request, String name)
            throws UnsupportedEncodingException {

        String decodedValue = request.getParameter(name);
        if (decodedValue != null) {
            // The value is URL-decoded as UTF-8 a second time after the container's own decoding,
            // and then trimmed.
            decodedValue = URLDecoder.decode(decodedValue, "UTF-8").trim();
        }
        return decodedValue;
    }

    /**
     * Computes the md5 hash for the value
     *
     * @param value string for which hash need to be calculated
     * @return return hash value if string is not null
     */
    public static String computeMd5(String value) {
        // This is the lowercase hex MD5 of the string. Null input returns null instead of a hash.
        return value == null ? null : DigestUtils.md5Hex(value);
    }
}
