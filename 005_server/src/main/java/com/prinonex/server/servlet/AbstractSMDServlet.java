package com.prinonex.server.servlet;

import com.prinonex.common.SMDDefaults;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of all the server's servlets. Its init starts the server (ServerManager) and its destroy
 * shuts it down. A request carries a numeric request code: in object mode (content type
 * application/x-java-serialized-object) the body is the serialized code followed by the request
 * objects; otherwise the code is the RequestType parameter. The code goes to processRequest.
 * Replies are one serialized object (compressed when the defaults ask for it).
 */
public abstract class AbstractSMDServlet extends HttpServlet {

    private static final long serialVersionUID = 3160493325722455807L;

    private static final String OBJECT_CONTENT_TYPE = "application/x-java-serialized-object";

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
}
