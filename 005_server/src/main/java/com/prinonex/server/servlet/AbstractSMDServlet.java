package com.prinonex.server.servlet;

import com.prinonex.common.SMDDefaults;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of all the server's servlets. Its init starts the server (ServerManager) and its destroy
 * shuts it down. A request carries a numeric request code: in object mode (content type
 * application/x-java-serialized-object) the body is the serialized code followed by the request
 * objects; otherwise the code is the RequestType parameter. The clients' plain mode posts one
 * serialized String "&RequestType=N&key=value..." as form content; its parameters are read here
 * (PlainRequest), not by the container. The code goes to processRequest.
 * Replies are one serialized object (compressed when the defaults ask for it).
 */
public abstract class AbstractSMDServlet extends HttpServlet {

    private static final long serialVersionUID = 3160493325722455807L;

    private static final String OBJECT_CONTENT_TYPE = "application/x-java-serialized-object";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    @Override
    public void init() throws ServletException {
        super.init();
        try {
            ServerManager.getInstance().initialize(getServletContext());
        } catch (IOException e) {
            throw new ServletException("Server initialization failed", e);
        }
    }

    @Override
    public void destroy() {
        ServerManager.getInstance().shutdown();
        super.destroy();
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPostProtected(request, response);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPostProtected(request, response);
    }

    /**
     * Decodes the request code and hands the request to processRequest.
     */
    protected void doPostProtected(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServerManager.getInstance().incrementRequestCount();
        int requestType;
        ObjectInputStream in = null;
        String contentType = request.getContentType();
        if (contentType != null && contentType.startsWith(OBJECT_CONTENT_TYPE)) {
            in = new ObjectInputStream(request.getInputStream());
            try {
                requestType = Utils.getInt(String.valueOf(in.readObject()));
            } catch (ClassNotFoundException e) {
                throw new ServletException("Invalid request", e);
            }
        } else {
            if ("POST".equals(request.getMethod()) && contentType != null && contentType.startsWith(FORM_CONTENT_TYPE)) {
                request = new PlainRequest(request);
            }
            requestType = Utils.getInt(request.getParameter("RequestType"));
        }
        LogManager.logTest(getClass().getSimpleName() + ": Request Type: " + requestType);
        processRequest(requestType, request, response, in);
    }

    protected abstract void processRequest(int requestType, HttpServletRequest request, HttpServletResponse response,
            ObjectInputStream in) throws ServletException, IOException;

    /**
     * The session attribute that holds the logged-in user.
     */
    protected String getUserAttrKey() {
        return "UserInfo";
    }

    protected boolean validateSession(HttpServletRequest request, HttpServletResponse response) throws IOException {
        return validateSession(request, response, true);
    }

    /**
     * True when the request belongs to a logged-in session. Otherwise a session-expired
     * ServerException (type 3) is written back, or null when writeError is false.
     */
    protected boolean validateSession(HttpServletRequest request, HttpServletResponse response, boolean writeError)
            throws IOException {
        HttpSession session = request.getSession(false);
        if (session != null && session.getAttribute(getUserAttrKey()) != null) {
            return true;
        }
        LogManager.logDebug("Session expired or not logged in");
        writeObject(response, writeError ? new ServerException("Session expired, please login again", 3) : null);
        return false;
    }

    @SuppressWarnings("rawtypes")
    protected Map readMap(ObjectInputStream in) throws IOException, ClassNotFoundException {
        return (Map) in.readObject();
    }

    protected void writeObject(HttpServletResponse response, Object object) throws IOException {
        writeObject(response, object, SMDDefaults.getInstance().isCompressionEnabled());
    }

    protected void writeObject(HttpServletResponse response, Object object, boolean compress) throws IOException {
        ServletResponseUtils.writeObjectCompressed(response, object, compress,
                SMDDefaults.getInstance().getMaxCompressionDataSize());
    }

    /**
     * Closes the given resources (all may be null), then writes the object.
     */
    protected void closeConnectionAndWriteObject(HttpServletResponse response, Object object, ResultSet rs,
            Statement stmt, DatabaseConnection dbcon) throws IOException {
        ServletResponseUtils.closeResources(rs, stmt, dbcon);
        writeObject(response, object);
    }

    protected void processLogout(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession(false);
        if (session != null) {
            SessionManager.getInstance().unregisterSession(session.getId(), session);
            try {
                session.invalidate();
            } catch (IllegalStateException e) {
                LogManager.logDebug("Session already invalidated");
            }
        }
        writeObject(response, null);
    }

    /**
     * With encryption enabled in the defaults, gives the user a new secret key for the replies.
     */
    protected void getAndSetEncryptionKey(UserInfo userInfo) {
        if (SMDDefaults.getInstance().isEncryptionEnabled()) {
            try {
                userInfo.setEncryptKey(KeyGenerator.getInstance(SMDDefaults.getInstance().getEncryptionAlgo()).generateKey());
            } catch (NoSuchAlgorithmException e) {
                LogManager.logError("Encryption key not created", e);
            }
        }
    }

    /**
     * A form post whose parameters are read from its body: either a serialized String
     * "&key=value&..." (the clients' plain mode) or ordinary form content, after those of the
     * query string. Keys and values are URL-decoded (UTF-8) as a container would.
     */
    private static class PlainRequest extends HttpServletRequestWrapper {

        private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

        PlainRequest(HttpServletRequest request) throws IOException {
            super(request);
            byte[] bytes = Utils.readInputStream(request.getInputStream());
            String body;
            if (bytes.length > 1 && bytes[0] == (byte) 0xAC && bytes[1] == (byte) 0xED) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                try {
                    body = String.valueOf(in.readObject());
                } catch (ClassNotFoundException e) {
                    throw new IOException(e.getMessage());
                } finally {
                    in.close();
                }
            } else {
                body = new String(bytes, "UTF-8");
            }
            parse(request.getQueryString());
            parse(body);
        }

        private void parse(String text) {
            if (text == null) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                List<String> values = params.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    params.put(key, values);
                }
                values.add(value);
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        @Override
        public String getParameter(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        @Override
        public String[] getParameterValues(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.toArray(new String[values.size()]);
        }

        @Override
        @SuppressWarnings("rawtypes")
        public Enumeration getParameterNames() {
            return Collections.enumeration(params.keySet());
        }

        @Override
        @SuppressWarnings("rawtypes")
        public Map getParameterMap() {
            Map<String, String[]> map = new LinkedHashMap<String, String[]>();
            for (String key : params.keySet()) {
                map.put(key, getParameterValues(key));
            }
            return map;
        }
    }
}
