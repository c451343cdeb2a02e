/*
 * Validates a license key string against a product name and a numeric database id, and builds
 * machine-bound license code arrays. parseLicenseKey shifts each key character back two steps
 * through a fixed 64-character ring, then reads a mode value from the first two digits. That mode
 * picks the product code, the order of the five key sections and the shift used on the product
 * letters. It then checks a checksum, the product letters, the database id and five per-field
 * check values before returning LicenseKeyDetails with an expiry date. buildLicenseCodes folds
 * module, machine, host and volume strings into weighted sums and packs them into a permuted digit
 * code. The static debugMode flag, set only by main, decides where logMessage writes.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.LicenseKeyDetails;
import com.prinonex.common.Os;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.system.HostIdProvider;
import com.prinonex.server.system.MachineIdProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses license keys and builds machine bound license codes.
 */
public final class LicenseKeyParser
{
    /**
     * Multipliers cycled by character position in weightedSum; from the eleventh character on, the
     * weights repeat from the start.
     */
    private static final int[] weights =
    { 723, 124, 874, 367, 983, 427, 566, 971, 225, 629 };
    /**
     * Level used when buildLicenseCodes gets a level below 1; because it is at least 3, the
     * default also skips the host lookup.
     */
    private static final int defaultLevel = 3;
    /**
     * Shared static state read by logMessage; only main sets it to true.
     */
    private static boolean debugMode = false;

    /**
     * All members are static, so instances are not needed.
     */
    private LicenseKeyParser()
    {
    }

    /**
     * Preconditions: text must hold at least one character, because its first character is always
     * read, and dbName must parse as a long. The key must be at least 78 characters, which is 10
     * header characters plus 68 for the five sections (15+15+14+11+13), and every character must
     * lie in the 64-character alphabet used by decodeChars.
     */
    public static LicenseKeyDetails parseLicenseKey(String text, String dbName, String customInfo)
                    throws ServerException
    {

        // check key presence and minimum length
        if (Utils.checkNullEmpty(customInfo) || customInfo.length() < 78)
        {
            // This is raised before decoding, so a short key never reaches any of the substring
            // calls.
            throw new ServerException("Invalid license key length");
        }

        // convert
        String key = decodeChars(customInfo, 2);

        // retrieve general and version info
        String gen = key.substring(0, 10);
        // first two digits are used to retrieve general information
        int mod = Utils.getInt(gen.substring(0, 2)) - 60;
        // second part returns the major, minor and patch version info
        int raw = Utils.getInt(gen.substring(2, 4));
        // Version 3.2.1 is reported whenever the version digits are below 51; the six version
        // characters are then ignored.
        int mVersion = 3;
        int minVersion = 2;
        int patchVersion = 1;
        if (raw >= 51)
        {
            // now we have to parse the version
            int modulo = mod % 3;
            String keyVersion = gen.substring(4, 10);
            // Position r of the six version characters is written to normalized[arrangement[r]],
            // and only the first three results are read. With row 0, "123456" becomes "263451",
            // giving version 2.6.3.
            int[][] matrix =
            { { 5, 0, 2, 3, 4, 1 }, { 4, 1, 3, 2, 5, 0 }, { 1, 0, 1, 5, 3, 2 } };
            int[] arrangement = matrix[modulo];
            char[] normalized = new char[keyVersion.length()];
            for (int r = 0; r < arrangement.length; r++)
            {
                normalized[arrangement[r]] += keyVersion.charAt(r);
            }
            keyVersion = new String(normalized);
            mVersion = Utils.getInt(keyVersion.substring(0, 1));
            minVersion = Utils.getInt(keyVersion.substring(1, 2));
            patchVersion = Utils.getInt(keyVersion.substring(2, 3));
        }

        // split the key into sections
        int start = 10;
        // Fixed section widths; in each layout the final section takes everything left, so
        // trailing characters beyond 78 go to that section.
        int sFavorite = 15;
        int sAssets = 15;
        int sLicense = 14;
        int sName = 11;
        int sVerification = 13;
        String favorite = null;
        String name = null;
        String license = null;
        String assets = null;
        String verification = null;
        // mod indexes the 27-entry codes array later, so the first two decoded digits must lie in
        // 60..86. A remainder of 0 selects the default layout.
        switch (mod % 6)
        {
            case 1:
                // FAVORITE[15], NAME[11], ASSETS[15], LICENSE[14], VERIFICATION[x]
                favorite = key.substring(start, start + sFavorite);
                name = key.substring(start + sFavorite, start + sFavorite + sName);
                assets = key.substring(start + sFavorite + sName, start + sFavorite + sName
                                + sAssets);
                license = key.substring(start + sFavorite + sName + sAssets, start + sFavorite
                                + sName + sAssets + sLicense);
                verification = key.substring(start + sFavorite + sName + sAssets + sLicense);
                break;
            case 2:
                // VERIFICATION[13], ASSETS[15], NAME[11], FAVORITE[15], LICENSE[x]
                verification = key.substring(start, start + sVerification);
                assets = key.substring(start + sVerification, start + sVerification + sAssets);
                name = key.substring(start + sVerification + sAssets, start + sVerification
                                + sAssets + sName);
                favorite = key.substring(start + sVerification + sAssets + sName, start
                                + sVerification + sAssets + sName + sFavorite);
                license = key.substring(start + sVerification + sAssets + sName + sFavorite);
                break;
            case 3:
                // NAME[11], LICENSE[14], VERIFICATION[13], FAVORITE[15], ASSETS[x]
                name = key.substring(start, start + sName);
                license = key.substring(start + sName, start + sName + sLicense);
                verification = key.substring(start + sName + sLicense, start + sName
                                + sLicense + sVerification);
                favorite = key.substring(start + sName + sLicense + sVerification, start + sName
                                + sLicense + sVerification + sFavorite);
                assets = key.substring(start + sName + sLicense + sVerification + sFavorite);
                break;
            case 4:
                // LICENSE[14], FAVORITE[15], VERIFICATION[13], ASSETS[15], NAME[x]
                license = key.substring(start, start + sLicense);
                favorite = key.substring(start + sLicense, start + sLicense + sFavorite);
                verification = key.substring(start + sLicense + sFavorite, start + sLicense
                                + sFavorite + sVerification);
                assets = key.substring(start + sLicense + sFavorite + sVerification, start
                                + sLicense + sFavorite + sVerification + sAssets);
                name = key.substring(start + sLicense + sFavorite + sVerification + sAssets);
                break;
            case 5:
                // ASSETS[15], NAME[11], FAVORITE[15], VERIFICATION[13], LICENSE[x]
                assets = key.substring(start, start + sAssets);
                name = key.substring(start + sAssets, start + sAssets + sName);
                favorite = key.substring(start + sAssets + sName, start + sAssets + sName
                                + sFavorite);
                verification = key.substring(start + sAssets + sName + sFavorite, start
                                + sAssets + sName + sFavorite + sVerification);
                license = key.substring(start + sAssets + sName + sFavorite + sVerification);
                break;
            default:
                // ASSETS[15], FAVORITE[15], LICENSE[14], NAME[11], VERIFICATION[x]
                assets = key.substring(start, start + sAssets);
                favorite = key.substring(start + sAssets, start + sAssets + sFavorite);
                license = key.substring(start + sAssets + sFavorite, start + sAssets
                                + sFavorite + sLicense);
                name = key.substring(start + sAssets + sFavorite + sLicense, start
                                + sAssets + sFavorite + sLicense + sName);
                verification = key.substring(start + sAssets + sFavorite + sLicense + sName);
        }

        // check key checksum
        if (Utils.getInt(favorite.substring(9, 12)) + Utils.getInt(favorite.substring(12, 15)) != 999)
        {
            // The last six characters of favorite are read as two three-digit numbers that must
            // total 999, for example 417 and 582.
            throw new ServerException("License Key Error");
        }

        // product code
        String code = name.substring(0, 4);
        // third character of the product name
        String productType = "X";
        // Names shorter than three or five characters use "X" for the missing letter instead of
        // failing.
        if (text.length() >= 3)
        {
            productType = text.substring(2, 3);
        }

        // fifth character of the product name
        String desktop = "X";
        if (text.length() >= 5)
        {
            desktop = text.substring(4, 5);
        }

        // calculate and check product version
        String proc = encodeChars((productType + desktop + text.substring(0, 1)).toUpperCase(),
                        (mod % 5) + 1);
        // check database name
        if (!Utils.checkEqualsIgnoreNull(proc, name.substring(7, 10)))
        {
            // proc is built from the third, fifth and first letters of text, upper-cased and
            // shifted forward (mod % 5) + 1 times, and it must equal characters 7 to 9 of name.
            // For "BIPLUS" with mod 0, "PUB" shifted once gives "QVC".
            logMessage("Database name doesn't match.");
            throw new ServerException("Database name doesn't match");
        }

        // check product type
        String[] codes =
        {
        "SEMM", "-EGY", "KETT", "HARO", "NEGY", "OTT-", "HAT-", "-HET", "NYOL", "KILE", "TIZ-",
                        "OT1A", "OT1B", "OT1C", "OT1D", "OT1E", "OTF6", "OT7G", "OT8H", "OT9I",
                        "HUSZ", "OH2A", "OH2B", "OH2C", "OH2D", "OH2E", "OEM-" };

        // The first four characters of name must equal the product code stored at index mod.
        if (!Utils.checkEquals(codes[mod], code))
        {
            throw new ServerException("License Key Error");
        }

        // retrieve expiration info
        int mYear = 40 + mod - Utils.getInt(verification.substring(1, 3));
        // The day is (1000 minus digits 4 to 6 of name) halved, so 640 gives day 180. The
        // two-digit year and the three-digit day are then parsed as year and day-of-year.
        // SimpleDateFormat is lenient by default, so a day past the year's end rolls into the next
        // year.
        int mDay = (1000 - Utils.getInt(name.substring(4, 7))) / 2;
        proc = "20" + Utils.lpad(String.valueOf(mYear), 2, "0")
                        + Utils.lpad(String.valueOf(mDay), 3, "0");
        Date date = null;
        try
        {
            date = new SimpleDateFormat("yyyyDDD").parse(proc);
        } catch (ParseException e)
        {
            throw new ServerException(e.getMessage());
        }

        // verify repository guid
        proc = (2317 + (Long.parseLong(dbName) % (30000 + 6417 + mod))) + "";
        // The expected id is 2317 plus dbName modulo (36417 + mod). For dbName "100000" with mod
        // 0, this is 2317 + 27166 = 29483, so verification characters 8 to 12 must read 29483. A
        // non-numeric dbName raises NumberFormatException rather than ServerException.
        int mGuid = Utils.getInt(verification.substring(8, 13));
        if (mGuid != Long.parseLong(proc))
        {
            logMessage("License Manager: database id License: " + mGuid + ", Key: " + proc);
            throw new ServerException("Database Id doesn't match");
        }

        // get license type
        String mLicType = verification.substring(0, 1);
        // decode payload bits
        String active = Utils.lpad(Integer.toBinaryString(Utils.getInt(verification.substring(3, 5))),
                        6, "0");
        // Each two-digit number becomes a binary string left-padded to six digits, so 5 and 12
        // give "000101001100". A value above 63 yields more than six digits, which lengthens the
        // payload.
        String payload = Utils.lpad(Integer.toBinaryString(Utils.getInt(verification.substring(6, 8))),
                        6, "0");
        payload = active + payload;
        // Each field below is a number followed by its check characters: assets holds six digits
        // plus two, then five digits plus the rest; license holds three plus one, then four plus
        // one; favorite holds seven plus two.
        int mSettings = Utils.getInt(assets.substring(0, 6));
        String mSettingsChk = assets.substring(6, 8);

        int mAssets = Utils.getInt(assets.substring(8, 13));
        String mAssetsChk = assets.substring(13);

        int mAlerts = Utils.getInt(license.substring(0, 3));
        String mAlertsChk = license.substring(3, 4);

        int mFavourites = Utils.getInt(license.substring(4, 8));
        String mFavouritesChk = license.substring(8, 9);

        int mRepCode = Utils.getInt(favorite.substring(0, 7));
        String mRepCodeChk = favorite.substring(7, 9);

        // hash code for relevant payload information
        int repCodeVal = 7963313 - mod - mRepCode;
        int favouritesVal = 9173 - mod - mFavourites;
        int assetsVal = 92761 - mod - mAssets;
        int alertsVal = 677 - mod - mAlerts;
        int settingsVal = 817623 - mod - mSettings;

        String mRepCodeMatch = Utils.lpad(String.valueOf(repCodeVal % 59), 2, "0");
        String mSettingsChkMatch = Utils.lpad(String.valueOf(settingsVal % 31), 2, "0");
        String mAssetsChkMatch = Utils.lpad(String.valueOf(assetsVal % 23), 2, "0");
        String mAlertsChkMatch = String.valueOf(alertsVal % 5);
        String mFavouritesChkMatch = String.valueOf(favouritesVal % 7);

        // All five checks must pass together; any single mismatch falls through to the generic
        // error below.
        if (Utils.checkEquals(mSettingsChk, mSettingsChkMatch)
                        && Utils.checkEquals(mAssetsChk, mAssetsChkMatch)
                        && Utils.checkEquals(mRepCodeChk, mRepCodeMatch)
                        && Utils.checkEquals(mAlertsChk, mAlertsChkMatch)
                        && Utils.checkEquals(mFavouritesChk, mFavouritesChkMatch))
        {
            // The returned details carry the derived values rather than the raw fields. A license
            // type of "C" maps to Concurrent, and any other letter maps to Named.
            return new LicenseKeyDetails(mVersion, minVersion, text,
                            dbName, mLicType.equals("C") ? "Concurrent"
                                            : "Named", patchVersion, payload, date,
                            settingsVal, alertsVal, favouritesVal, assetsVal, repCodeVal);
        }

        throw new ServerException("License Key Error");
    }

    /**
     * Each pass moves every character one step forward in its own ring: z wraps to a, Z to A and 9
     * to 0, while - and _ swap. It recurses until times reaches 0. A character outside the
     * alphabet makes indexOf return -1, and charAt then throws.
     */
    private static String encodeChars(String key, int times)
    {
        if (times == 0)
        {
            return key;
        }
        String str1 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_";
        String str2 = "bcdefghijklmnopqrstuvwxyzaBCDEFGHIJKLMNOPQRSTUVWXYZA1234567890_-";
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < key.length(); j++)
        {
            char ch = key.charAt(j);
            sb.append(str2.charAt(str1.indexOf(ch)));
        }
        return encodeChars(sb.toString(), times - 1);
    }

    /**
     * This is the inverse of encodeChars: each pass moves characters one step back, so decoding
     * twice undoes two encoding passes.
     */
    private static String decodeChars(String key, int times)
    {
        if (times == 0)
        {
            return key;
        }
        String str1 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_";
        String str2 = "bcdefghijklmnopqrstuvwxyzaBCDEFGHIJKLMNOPQRSTUVWXYZA1234567890_-";
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < key.length(); j++)
        {
            char ch = key.charAt(j);
            sb.append(str1.charAt(str2.indexOf(ch)));
        }
        return decodeChars(sb.toString(), times - 1);
    }

    /**
     * Returns a constant that does not depend on any parsed key.
     */
    public static int getVersion()
    {
        return 3;
    }

    /**
     * Builds the license codes for this machine.
     * 
     * @param aModuleChar
     *            the module identifier
     * @param aLevel
     *            the code level; values below 1 fall back to the default level
     * @return the license code followed by the module, machine, host and volume values
     */
    public static String[] buildLicenseCodes(String aModuleChar, int aLevel)
    {
        if (aLevel < 1)
        {
            aLevel = defaultLevel;
        }
        boolean getHost = true;
        boolean getVolume = true;
        boolean getMachine = true;
        // At level 3 or higher, the host is never queried, so hostVal is 0 and bit 4 of lastState
        // stays clear.
        if (aLevel >= 3)
        {
            getHost = false;
        }

        String machine = null;
        try
        {
            // A failure is only printed; a null result is handled just below.
            machine = MachineIdProvider.getMachineId();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (machine == null)
        {
            getMachine = false;
            logMessage("License Manager warning code: XYZ02-001");
            // The fixed string still contributes to machineVal, while bit 1 of lastState records
            // that no real machine id was found.
            machine = "XYZROCKS";
        }

        String volume = null;
        if (getVolume)
        {
            // Only Windows supplies a volume serial. Elsewhere volume stays null, its sum is 0 and
            // bit 2 is cleared.
            if (Os.isFamily("windows"))
            {
                try
                {
                    volume = Os.getVolumnSerialNumber();
                } catch (Exception ex)
                {
                }
            }
            if (Utils.checkNullEmpty(volume))
            {
                getVolume = false;
            }
        }

        String host = null;
        if (getHost)
        {
            try
            {
                host = HostIdProvider.getHostId();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if (Utils.checkNullEmpty(host))
            {
                getHost = false;
            }
        }

        // Each bit records one identifier that was found: 1 for machine, 2 for volume, 4 for host.
        // For example, machine and volume without host gives 3.
        int lastState = (getMachine ? 1 : 0) + (getVolume ? 2 : 0) + (getHost ? 4 : 0);
        long moduleVal = weightedSum(aModuleChar);
        long machineVal = weightedSum(machine);
        long hostVal = weightedSum(host);
        long volumeVal = weightedSum(volume);
        long total = moduleVal + machineVal + hostVal + volumeVal;

        String keys[] =
        {
        null, String.valueOf(moduleVal), String.valueOf(machineVal), String.valueOf(hostVal),
                        String.valueOf(volumeVal) };

        // pad with zeros
        String totalString = String.valueOf(total);
        for (int i = 0; i < 7 - totalString.length(); i++)
        {
            totalString = "0" + totalString;
        }

        // The key is the level digit, the state digit and the seven-digit total. The mapper then
        // reorders the first nine characters: "130012345" becomes "142530301".
        String key = String.valueOf(aLevel) + String.valueOf(lastState) + totalString;
        int[] mapper =
        { 0, 7, 5, 8, 1, 3, 6, 2, 4 };
        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < mapper.length; k++)
        {
            sb.append(key.charAt(mapper[k]));
        }
        // add to key for further validation
        key = sb.toString();
        // A check digit is added to the key. Level 1 sums all digits; other levels double the
        // digits at odd positions. For "142530301" at level 3, the sum is 28, so 28 % 7 = 0 and
        // keys[0] is "1425303010".
        int mod = 0;
        for (int i = 0; i < key.length(); i++)
        {
            char ch = key.charAt(i);
            int base = Utils.getInt(String.valueOf(ch));
            if (aLevel == 1)
            {
                mod += base;
            } else
            {
                if (i % 2 == 0)
                {
                    mod += base;
                } else
                {
                    mod += 2 * base;
                }
            }
        }
        mod = mod % 7;
        keys[0] = key + mod;
        return keys;
    }

    /**
     * The regex keeps only ASCII letters, digits and the characters '|' and '^', then upper-cases
     * them. Each character code is multiplied by its cycled weight, so "ab" gives 65*723 + 66*124
     * = 55179. A null input gives 0.
     */
    private static int weightedSum(String aKey)
    {
        int total = 0;
        if (aKey != null)
        {
            char[] kLetters = aKey.replaceAll("[^a-zA-Z||^0-9]", "").toUpperCase().toCharArray();
            for (int i = 0; i < kLetters.length; i++)
            {
                total += kLetters[i] * weights[i % weights.length];
            }
        }
        return total;
    }

    /**
     * In debug mode, messages go through Utils.logInfo; otherwise they go through
     * LogManager.logDebug.
     */
    private static void logMessage(String aString)
    {
        if (debugMode)
        {
            Utils.logInfo(aString);
        } else
        {
            LogManager.logDebug(aString);
        }
    }

    /**
     * Turns on debugMode so that output goes through Utils.logInfo, then parses fixed sample
     * inputs and logs the resulting details.
     */
    public static void main(String[] args) throws Exception
    {
        debugMode = true;
        LicenseKeyDetails details = parseLicenseKey("BIPLUS", "1234567890",
                        "9173842535918541622345098QV1K688WBI503971434149642287931376248985E7285-8321431-8544221");
        logMessage("Lic Type: " + details.getLicType());
        logMessage("Details: " + details);
        logMessage("Message: " + details.getMessage());
    }

}
