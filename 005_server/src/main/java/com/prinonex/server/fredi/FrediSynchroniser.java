/*
 * Per-customer upkeep of the link to the central server: activation, periodic sync, local advert
 * storage, and update checks. The activation record and the last sync time are kept in the
 * customer's repository, encoded and prefixed. A background task started by startSync calls
 * syncIfDue about once an hour. A sync fetches a server URL, opens a FrediUserService session, and
 * saves the new sync time only after that session finishes. checkAccess combines activation and
 * sync age to say whether access is allowed, and selectAdverts picks adverts from the stored set
 * and logs each one shown.
 */
package com.prinonex.server.fredi;

import com.prinonex.common.AdvertLogRecord;
import com.prinonex.common.AdvertRecord;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.DAOFactory;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.SAXException;

public class FrediSynchroniser {

    private final static String SERVER_URL = "http://www.vendor.example/biplusce/servlet.php";

    /**
     * Marks a repository value as produced by encode; decode returns null for any value without
     * it.
     */
    private final static String encodedPrefix = "SMD_R35-100_JAVA";

    // placeholder key
    private final static int[] encryptionKey = {0, 0, 0, 0, 0};

    private final static String syncTimeKey = "SYNC_TIME";
    private final static String activationInfoKey = "ACTIVATION_INFO";

    /**
     * A week and a day in milliseconds: 604800000 and 86400000.
     */
    private final static long weekMillis = 1000L * 60L * 60L * 24L * 7L;
    private final static long dayMillis = 1000L * 60L * 60L * 24L;

    private String customerId;

    /**
     * Used both as the sleep between sync checks and, halved, as slack in the due test of
     * syncIfDue.
     */
    private long syncIntervalMillis = 1000 * 60 * 60;//1 hour
    private boolean syncing;
    private Future<?> syncTask;

    public FrediSynchroniser(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Looked up on every call rather than cached, so it follows whatever environment ServerManager
     * holds for this customer at that moment.
     */
    private DAOFactory dao() {
        return ServerManager.getInstance().getEnvironment(customerId).getDaoFactory();
    }

    public void restartSync() {
        // The old task is cancelled before the new one is submitted; syncing ends up true, so the
        // new loop runs.
        stopSync();
        startSync();
    }

    public void stopSync() {
        syncing = false;
        if (syncTask != null) {
            // cancel(true) interrupts the worker, so a task sleeping in either sleep call returns
            // at once.
            syncTask.cancel(true);
        }
    }

    public void startSync() {
        syncing = true;
        // The task waits 15 minutes before its first check, then checks and sleeps one interval
        // per round until syncing is false; a failed check is logged, and the loop carries on.
        syncTask = ServerManager.getInstance().getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000 * 60 * 15);//quarter of an hour
                } catch (InterruptedException ie) {
                    return;
                }

                while (syncing) {
                    try {
                        syncIfDue(false);
                    } catch (Exception e) {
                        LogManager.logError("Error sync Fredi: ", e);
                    } catch (Throwable e) {
                        LogManager.logError("Error sync Fredi: " + e.getMessage());
                    }
                    try {
                        Thread.sleep(syncIntervalMillis);
                    } catch (InterruptedException e) {
                        LogManager.logInfo("ServerSynchroniser Thread Stopped" + e.getMessage());
                        return;
                    }
                }
            }
        });
    }

    /**
     * Checks the login with the central server and stores
     * "firstRepositoryKey:~activationCode:~currentMillis" in encoded form; with key R1, code ABC
     * and time 123, that is "R1:~ABC:~123". An unreachable server raises ServerException with code
     * 5.
     */
    public void activate(String login, String password) throws ServerException, SQLException, IOException, ParserConfigurationException, TransformerException, SAXException {
        FrediUserService userService = createSession();
        if (userService == null) {
            throw new ServerException("BI-Plus central server not available, please try later", 5);
        }
        String activationCode = userService.checkLogin(login, password);
        if (Utils.checkNullEmpty(activationCode)) {
            throw new ServerException("Invalid login or password.");
        }

        String[] companyInfo = ServerManager.getInstance().getEnvironment(customerId).getDaoFactory().getRepositoryDAO().listRepositoryKeys();

        String activationInfo = companyInfo[0] + ":~" + activationCode + ":~" + System.currentTimeMillis();
        String encodedInfo = encode(activationInfo);

        dao().getRepositoryDAO().setRepositoryValue(activationInfoKey, encodedInfo);

        // Not forced, so this sync runs only when syncIfDue's time test finds one due.
        syncIfDue(false);
    }

    /**
     * Valid only if the stored record decodes, has at least 3 ":~"-separated parts, and its first
     * part equals the repository's current first key, which ties a record to the repository it was
     * made for.
     */
    public boolean isActivated() throws SQLException {
        String info = decode(dao().getRepositoryDAO().getRepositoryKey(activationInfoKey));
        if (Utils.checkNullEmpty(info)) {
            LogManager.logDebug("Invalid activation info code 1");
            return false;
        }

        List<String> infoParts = Utils.getValueAsList(info, ":~");

        if (infoParts.size() < 3) {
            LogManager.logDebug("Invalid activation info code 2");
            return false;
        }

        if (!Utils.checkEquals(infoParts.get(0), dao().getRepositoryDAO().listRepositoryKeys()[0])) {
            LogManager.logDebug("Invalid activation info code 3");
            return false;
        }

        return true;
    }


    /**
     * Runs the same checks as isActivated and returns the second part of the record, so
     * "R1:~ABC:~123" yields ABC.
     */
    public String getActivationCode() throws SQLException {
        String info = decode(dao().getRepositoryDAO().getRepositoryKey(activationInfoKey));
        if (Utils.checkNullEmpty(info)) {
            return null;
        }

        List<String> infoParts = Utils.getValueAsList(info, ":~");

        if (infoParts.size() < 3) {
            return null;
        }

        if (!Utils.checkEquals(infoParts.get(0), dao().getRepositoryDAO().listRepositoryKeys()[0])) {
            return null;
        }

        return infoParts.get(1);
    }

    public void syncIfDue(boolean force) throws SQLException, IOException, ParserConfigurationException, TransformerException, ServerException, SAXException {
        // The sync time is read through the synchroniser that the environment holds for this
        // customer.
        Date lastSyncTime = ServerManager.getInstance().getEnvironment(customerId).getFrediSynchroniser().loadSyncTime();
        LogManager.logDebug("FREDI: Last sync time: " + lastSyncTime);
        // Due when forced, never synced, synced in the future, or last synced before now - day +
        // interval/2; with a one-hour interval, that means more than 23.5 hours ago (86400000 -
        // 1800000 = 84600000 ms).
        if (force || (lastSyncTime == null || lastSyncTime.getTime() < (System.currentTimeMillis() - dayMillis + syncIntervalMillis / 2) || lastSyncTime.getTime() > System.currentTimeMillis())) {
            Date nowTime = new Date();

            FrediUserService userService = createSession();
            if (userService == null) {
                LogManager.logDebug("FREDI: BI-Plus central server not available right now");
                return;
            }

            userService.syncFredi(lastSyncTime, nowTime);

            // Saved only after syncFredi returns, so an exception keeps the old time, and the next
            // hourly check tries again; nowTime is also the end of the stats window that was
            // uploaded.
            saveSyncTime(nowTime);
        }

    }

    /**
     * Replaces the local advert set with the server's: known IDs absent from advertIds are
     * deleted, and by the end advertIdsToDelete holds just the known IDs that remain. A null or
     * empty advertIds deletes nothing.
     */
    public void storeAdverts(List<String> advertIds, List<AdvertRecord> advertRecords) throws SQLException {
        List<String> knowAdvertIds = getAdvertIds();
        List<String> advertIdsToDelete = new ArrayList();
        advertIdsToDelete.addAll(knowAdvertIds);

        for (String advertId : new ArrayList<String>(advertIdsToDelete)) {
            if (!Utils.checkNullEmpty(advertIds) && !advertIds.contains(advertId)) {
                dao().getAdvertDAO().deleteAdvert(advertId);
                advertIdsToDelete.remove(advertId);
            }
        }

        if (!Utils.checkNullEmpty(advertRecords)) {
            for (AdvertRecord advertRecord : advertRecords) {
                // An advert already stored locally takes the local row's id and is updated; any
                // other advert is inserted as new.
                if (advertIdsToDelete.contains(advertRecord.getAdvertId())) {
                    AdvertRecord localRecord = ServerManager.getInstance().getEnvironment(customerId).getDaoFactory().getAdvertDAO().getAdvertById(advertRecord.getAdvertId());
                    advertRecord.setId(localRecord.getId());
                    dao().getAdvertDAO().updateItem(advertRecord);
                } else {
                    dao().getAdvertDAO().saveItem(advertRecord);
                }
            }
        }
    }

    public void storeRelease(String[] latestRelease) throws SQLException {
        dao().getRepositoryDAO().setRepositoryValue(FrediConstants.latestReleaseKey, latestRelease[0]);
        dao().getRepositoryDAO().setRepositoryValue(FrediConstants.latestBuildKey, latestRelease[1]);
    }

    private List<String> getAdvertIds() throws SQLException {
        return dao().getAdvertDAO().listAdvertIds();
    }

    private List<AdvertRecord> getAllAdverts() throws SQLException {
        return dao().getAdvertDAO().listAll();
    }

    /**
     * Takes displayType 1 adverts in list order first, then fills the shortfall with distinct
     * random picks from the others seen before the loop stopped; e.g., with totalAdverts 3 and
     * [A(1), B(0), C(0), D(1)] it returns A, D and one of B or C. Each returned advert is logged
     * as shown.
     */
    public List<AdvertRecord> selectAdverts(String userId, int totalAdverts) throws SQLException {
        List<AdvertRecord> advertRecords = getAllAdverts();
        List<AdvertRecord> allowedAdverts = new ArrayList();
        List<AdvertRecord> unselectedAdverts = new ArrayList();
        for (AdvertRecord advertRecord : advertRecords) {
            if (advertRecord.getDisplayType() == 1) {
                allowedAdverts.add(advertRecord);
            } else {
                unselectedAdverts.add(advertRecord);
            }

            // Once enough type-1 adverts are in, the loop stops early, so later adverts never
            // become random candidates.
            if (allowedAdverts.size() >= totalAdverts) {
                break;
            }
        }

        int missingAdverts = totalAdverts - allowedAdverts.size();
        if (missingAdverts > 0) {
            // pickRandomIndices caps the count at the number of candidates, so the result can hold
            // fewer than totalAdverts.
            int[] randomAdvertIds = pickRandomIndices(unselectedAdverts.size(), missingAdverts);
            for (int index : randomAdvertIds) {
                allowedAdverts.add(unselectedAdverts.get(index));
            }
        }

        for (AdvertRecord advertRecord : allowedAdverts) {
            logAdvertShown(advertRecord, userId);
        }

        return allowedAdverts;
    }

    public void logAdvertShown(AdvertRecord advertRecord, String userId) throws SQLException {
        AdvertLogRecord advertLogRecord = new AdvertLogRecord();
        advertLogRecord.setAdvertId(advertRecord.getAdvertId());
        // Log type 0 is what every advert selected by selectAdverts is recorded with.
        advertLogRecord.setLogType(0);
        advertLogRecord.setLoginId(userId);
        dao().getAdvertDAO().logAdvert(advertLogRecord);
    }

    private void saveSyncTime(Date time) throws SQLException {
        String encodedTime = encode(String.valueOf(time.getTime()));
        dao().getRepositoryDAO().setRepositoryValue(syncTimeKey, encodedTime);
    }

    /**
     * Returns null when the value is missing or lacks the prefix; a decoded value that is not a
     * number throws NumberFormatException.
     */
    private Date loadSyncTime() throws SQLException {
        String encodedTime = decode(dao().getRepositoryDAO().getRepositoryKey(syncTimeKey));
        if (Utils.checkNullEmpty(encodedTime)) {
            return null;
        }
        long timestamp = Long.parseLong(encodedTime);
        return new Date(timestamp);
    }


    /**
     * Returns null when access is allowed, or else a {code, localized message} pair: 800:01 when
     * not activated, 800:02 when the last sync is more than a week old.
     */
    public String[] checkAccess() throws SQLException {
        if (!isActivated()) {
            return new String[]{"800:01", SMDResourceBundle.getInstance().getMessage("FrediActivationRequired")};
        }

        if (!isSyncRecent()) {
            return new String[]{"800:02", SMDResourceBundle.getInstance().getMessage("FrediLastSyncExpired")};
        }
        return null;
    }

    private boolean isSyncRecent() throws SQLException {
        Date lastSyncTime = loadSyncTime();
        if (lastSyncTime == null || (System.currentTimeMillis() - weekMillis) > lastSyncTime.getTime()) {
            return false;
        }
        return true;
    }


    /**
     * The encrypted text is prefixed with encodedPrefix so that decode can tell it apart from
     * other repository values.
     */
    private String encode(String text) {
        if (text == null) {
            return null;
        }

        String code = Utils.encrypt(text, encryptionKey);
        return encodedPrefix + code;
    }

    private String decode(String encodedText) {
        if (Utils.checkNullEmpty(encodedText)) {
            return null;
        }

        if (!encodedText.startsWith(encodedPrefix)) {
            return null;
        }

        return Utils.decrypt(encodedText.substring(encodedPrefix.length()), encryptionKey);
    }

    /**
     * Draws distinct indices in [0, total) by rejection, retrying duplicates until realTotal of
     * them are found; total 0 yields an empty array.
     */
    private static int[] pickRandomIndices(int total, int realTotal) {
        realTotal = Math.min(total, realTotal);

        List<Integer> nums = new ArrayList<Integer>();
        while (nums.size() < realTotal) {
            int next = (int) (Math.random() * total);
            if (!nums.contains(next)) {
                nums.add(next);
            }
        }
        int[] result = new int[nums.size()];
        for (int i = 0; i < nums.size(); i++) {
            result[i] = nums.get(i);
        }
        return result;
    }

    /**
     * The UTF-8 lookup is the only IOException source here (UnsupportedEncodingException); null in
     * gives null out.
     */
    public static byte[] base64Decode(String text) {
        if (text == null) {
            return null;
        }
        Base64 b64ecoder = new Base64();
        try {
            return b64ecoder.decode(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String base64Encode(byte[] data) {
        if (data == null) {
            return null;
        }
        Base64 b64ecoder = new Base64();
        try {
            byte[] encoded = b64ecoder.encode(data);
            return new String(encoded, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the service-pack URL when the stored latest release is newer than this one, the
     * build URL when releases match but the stored build is newer, and null when nothing is stored
     * or this copy is up to date.
     */
    public String checkForUpdate() throws SQLException {
        String SP_URL = "http://www.vendor.example/biplusce/latest_build_sp.php";
        String URL = "http://www.vendor.example/biplusce/latest_build.php";

        String release = SMDResourceBundle.getInstance().getUIString("Release");
        int build = parseVersion(SMDResourceBundle.getInstance().getUIString("BuildNumber"));
        List<String> currentVersion = Utils.getValueAsList(release, ".");
        // "a.b.c" maps to (a*10+b)*100+c, so "2.1.5" gives 2105; the release string must have at
        // least three dot-separated parts.
        int currentReleaseNum = (Utils.getInt(currentVersion.get(0)) * 10 + Utils.getInt(currentVersion.get(1)))
                * 100 + Utils.getInt(currentVersion.get(2));

        String latestRelease = dao().getRepositoryDAO().getRepositoryKey(FrediConstants.latestReleaseKey);
        String latestBuild = dao().getRepositoryDAO().getRepositoryKey(FrediConstants.latestBuildKey);
        if (Utils.checkNullEmpty(latestRelease) || Utils.checkNullEmpty(latestBuild)) {
            return null;
        }

        List<String> lastestVersion = Utils.getValueAsList(latestRelease, ".");
        int latestReleaseNum = (Utils.getInt(lastestVersion.get(0)) * 10 + Utils.getInt(lastestVersion.get(1)))
                * 100 + Utils.getInt(lastestVersion.get(2));

        if (latestReleaseNum < currentReleaseNum) {
            return null;
        }

        if (latestReleaseNum > currentReleaseNum) {
            return SP_URL;
        }

        if (parseVersion(latestBuild) > build) {
            return URL;
        }
        return null;
    }

    /**
     * "412" becomes 41200 and "412_3" becomes 41203, so the part after the underscore counts as a
     * sub-build below the next whole build.
     */
    private static int parseVersion(String buildNumber) {
        if (buildNumber.indexOf("_") == -1) {
            return Utils.getInt(buildNumber) * 100;
        } else {
            int build1 = Utils.getInt(buildNumber.substring(0, buildNumber.indexOf("_"))) * 100;
            int build2 = Utils.getInt(buildNumber.substring(buildNumber.indexOf("_") + 1));
            return build1 + build2;
        }
    }

    public String fetchServerUrl() throws ServerException, IOException {

        // Get URL content
        URL url = new URL(SERVER_URL);

        // Open the input stream
        String str = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuilder b = new StringBuilder();
            while ((str = in.readLine()) != null) {
                b.append(str);
            }
            str = b.toString();
            if (Utils.checkNullEmpty(str)) {
                return null;
            }
            if (!(str.toLowerCase().startsWith("http://") || str.toLowerCase().startsWith("https://"))) {
                return null;
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return str;
    }

    /**
     * Returns null when no usable server URL comes back; callers treat that as the central server
     * being unavailable.
     */
    private FrediUserService createSession() throws ServerException, IOException {
        String serverUrl = fetchServerUrl();
        if (serverUrl == null) {
            return null;
        }

        return new FrediUserService(customerId, serverUrl);
    }

}
