/*
 * Integer request codes and wire modes shared by the connection and the services, string keys for
 * the params maps, and repository keys for the latest release and build. The numeric modes tell
 * the connection whether a payload is sent plain, compressed, or encrypted and then compressed.
 */
package com.prinonex.server.fredi;

public interface FrediConstants {
    /**
     * Handshake and close-session are the two request codes that FrediConnection always sends at
     * plainLevel.
     */
    public final static int handshakeRequest = 100;
    public final static int downloadAdvertsRequest = 101;
    public final static int uploadStatsRequest = 102;
    public final static int loginRequest = 103;
    public final static int registerRequest = 104;
    public final static int regeneratePasswordRequest = 105;
    public final static int closeSessionRequest = 999;

    /**
     * plainMode equals plainLevel and compressedMode equals compressedLevel; FrediConnection
     * checks plainLevel, compressedMode and encryptedMode.
     */
    public final static int plainMode = 1;
    public final static int compressedMode = 2;

    public final static int plainLevel = 1;
    public final static int compressedLevel = 2;
    public final static int encryptedMode = 3;

    /**
     * Key of the handshake token in the handshake request map.
     */
    public static final String keyParam = "key";
    public static final String secretKeyParam = "secretKey";
    public static final String loginParam = "login";
    public static final String passwordParam = "password";
    public static final String emailParam = "email";
    public static final String dataParam = "data";
    public static final String statsParam = "stats";
    public static final String lastSyncTimeParam = "lastSyncTime";
    public static final String userIdParam = "userId";
    public static final String installIdParam = "installId";
    public static final String timezoneParam = "timezone";
    public static final String installDateParam = "installDate";
    public static final String releaseParam = "release";
    public static final String buildParam = "build";
    public static final String operatingSystemParam = "operatingSystem";
    public static final String javaVersionParam = "javaVersion";
    public static final String machineIdParam = "machineId";

    /**
     * Repository keys written by FrediSynchroniser.storeRelease and read back by checkForUpdate.
     */
    public final static String latestReleaseKey = "LATEST_FREDI_RELEASE";
    public final static String latestBuildKey = "LATEST_FREDI_BUILD";

}
