/*
 * Client side of the exchanges with the central server for one customer environment. Each public
 * operation builds a fresh FrediConnection and runs a handshake on it first; the handshake's key
 * is stored on that connection, so the requests that follow it are encrypted. A sync downloads
 * adverts and release info, stores them through the environment's synchroniser, uploads stats
 * collected for the sync window, and closes the session. Request parameters go in maps keyed by
 * FrediConstants names.
 */
package com.prinonex.server.fredi;

import com.prinonex.common.AdvertRecord;
import com.prinonex.common.CollectiveStats;
import com.prinonex.common.EncryptionManager;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.SecretKey;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class FrediUserService {

    /**
     * Replaced by each public operation, so one session lasts for a single call.
     */
    private FrediConnection connection;

    /**
     * Used as the customer id when looking up this service's environment in ServerManager.
     */
    private String clientKey;

    private String serverUrl;

    public FrediUserService(String clientKey, String serverUrl) {
        this.clientKey = clientKey;
        this.serverUrl = serverUrl;
    }

    public void register(Map<String, String> registerInfo) throws ServerException {
        LogManager.logDebug("FREDI: register user");
        connection = new FrediConnection(serverUrl);
        handshake();
        connection.request(FrediConstants.registerRequest, registerInfo);
        LogManager.logDebug("FREDI: Register user done.");
    }

    public String checkLogin(String login, String password) throws ServerException {
        LogManager.logDebug("FREDI: check user login");
        connection = new FrediConnection(serverUrl);
        handshake();
        Map requestMap = new HashMap();
        requestMap.put(FrediConstants.loginParam, login);
        requestMap.put(FrediConstants.passwordParam, password);
        // Returns the server's answer as a string, which FrediSynchroniser.activate stores as the
        // activation code; a null or empty answer means the login failed.
        String userId = connection.<String, String>request(FrediConstants.loginRequest, requestMap);
        LogManager.logDebug("FREDI: Check user done.");
        return userId;
    }

    public void regeneratePassword(String login, String email) throws ServerException {
        LogManager.logDebug("FREDI:Regenerate user password");
        connection = new FrediConnection(serverUrl);
        handshake();
        Map requestMap = new HashMap();
        requestMap.put(FrediConstants.loginParam, login);
        requestMap.put(FrediConstants.emailParam, email);
        connection.request(FrediConstants.regeneratePasswordRequest, requestMap);
        LogManager.logDebug("FREDI: Regenerate user password done.");
    }

    /**
     * The order is fixed: handshake sets the session key that downloadAdverts and uploadStats
     * need, and the plain close request ends the session last.
     */
    public void syncFredi(Date lastSyncTime, Date currentTime) throws SQLException, IOException, ParserConfigurationException, TransformerException, ServerException, SAXException {
        LogManager.logDebug("Sync fredi data.");
        connection = new FrediConnection(serverUrl);
        handshake();

        downloadAdverts(lastSyncTime);
        uploadStats(lastSyncTime, currentTime);

        closeSession();
        LogManager.logDebug("Sync fredi data done.");
    }

    /**
     * Sends a plain request carrying a fresh token and decrypts the returned bytes into the
     * session key; the requests that follow on this connection are then encrypted with it.
     */
    private void handshake() throws ServerException {
        LogManager.logDebug("Process handshake");
        Map requestMap = new HashMap();
        requestMap.put(FrediConstants.keyParam, generateHandshakeKey());
        byte[] rawKey = connection.<byte[], String>request(FrediConstants.handshakeRequest, requestMap);
        SecretKey secretKey = EncryptionManager.getInstance().decryptKey(rawKey);
        connection.setSessionKey(secretKey);
    }


    private void closeSession() throws ServerException {
        LogManager.logDebug("Close session");
        Map requestMap = new HashMap();
        connection.<Void, String>request(FrediConstants.closeSessionRequest, requestMap);
    }

    /**
     * A null lastSyncTime is sent as a null parameter. The codec result is cast by position:
     * element 0 is a pair of advert-ID list and record list, element 1 is a release and build
     * pair; each part is stored only when present.
     */
    private void downloadAdverts(Date lastSyncTime) throws SQLException, ServerException, SAXException, IOException, ParserConfigurationException {
        LogManager.logDebug("Downloading advert.");

        Map requestMap = new HashMap();
        requestMap.putAll(buildClientInfo());
        requestMap.put(FrediConstants.lastSyncTimeParam, lastSyncTime == null ? null : String.valueOf(lastSyncTime.getTime()));

        byte[] data = connection.<byte[], String>request(FrediConstants.downloadAdvertsRequest, requestMap);

        StatsXmlCodec codec = new StatsXmlCodec();
        Object[] dataRecord = codec.readAdvertsAndBuildInfo(new ByteArrayInputStream(data));

        Object[] advertRecords = (Object[]) dataRecord[0];
        if (!Utils.checkNullEmpty(advertRecords)) {
            storeAdverts((List<String>) advertRecords[0], (List<AdvertRecord>) advertRecords[1]);
        }

        String[] latestRelease = (String[]) dataRecord[1];
        if (!Utils.checkNullEmpty(latestRelease)) {
            storeRelease(latestRelease);
        }
    }

    /**
     * Installation date must be present, since its getTime is called; userId carries the stored
     * activation code, which is null when there is no valid activation.
     */
    private Map<String, String> buildClientInfo() throws SQLException {
        Map params = new HashMap();
        String installId = ServerManager.getInstance().getEnvironment(clientKey).getDaoFactory().getRepositoryDAO().getRepositoryVersion();
        Date installDate = ServerManager.getInstance().getEnvironment(clientKey).getDaoFactory().getRepositoryDAO().getRepositoryDate();
        String release = SMDResourceBundle.getInstance().getUIString("Release");
        String build = SMDResourceBundle.getInstance().getUIString("BuildNumber");
        params.put(FrediConstants.userIdParam, ServerManager.getInstance().getEnvironment(clientKey).getFrediSynchroniser().getActivationCode());
        params.put(FrediConstants.installIdParam, installId);
        params.put(FrediConstants.installDateParam, String.valueOf(installDate.getTime()));
        params.put(FrediConstants.timezoneParam, TimeZone.getDefault().getID());
        params.put(FrediConstants.releaseParam, release);
        params.put(FrediConstants.buildParam, build);
        params.put(FrediConstants.machineIdParam, ServerManager.getInstance().getEnvironment(clientKey).getMachineId());
        params.put(FrediConstants.operatingSystemParam, System.getProperty("os.name"));
        params.put(FrediConstants.javaVersionParam, System.getProperty("java.version"));

        return params;
    }

    /**
     * Stats for the window lastSyncTime to currentTime are written as XML into memory and sent
     * under statsParam in a single request.
     */
    private void uploadStats(Date lastSyncTime, Date currentTime) throws SQLException, IOException, ParserConfigurationException, TransformerException, ServerException {
        LogManager.logDebug("Uploading stats.");
        CollectiveStats stats = ServerManager.getInstance().getEnvironment(clientKey).getStatsCollector().collectStats(lastSyncTime, currentTime);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        StatsXmlCodec codec = new StatsXmlCodec();
        codec.writeStats(stats, baos);
        byte[] data = baos.toByteArray();

        Map requestMap = new HashMap();
        requestMap.put(FrediConstants.statsParam, data);
        connection.<Void, String>request(FrediConstants.uploadStatsRequest, requestMap);
    }


    private void storeAdverts(List<String> advertIds, List<AdvertRecord> advertRecords) throws SQLException {
        ServerManager.getInstance().getEnvironment(clientKey).getFrediSynchroniser().storeAdverts(advertIds, advertRecords);
    }

    private void storeRelease(String[] latestRelease) throws SQLException {
        ServerManager.getInstance().getEnvironment(clientKey).getFrediSynchroniser().storeRelease(latestRelease);
    }


    // Key layout: random offset, then the timestamp, then the timestamp's character sum minus the offset
    private String generateHandshakeKey() {
        // Worked example with timestamp "1000": the character codes sum to 49+48+48+48 = 193, and
        // an offset of 150 gives "150" + "1000" + "43".
        String timestamp = String.valueOf(System.currentTimeMillis());

        int sum = 0;
        for (char c : timestamp.toCharArray()) {
            sum = sum + (int) c;
        }

        // The offset falls in 100 to 399, so it is always three digits long.
        int offset = 100 + (int) (300 * Math.random());

        return offset + timestamp + (sum - offset);
    }


}
