package com.prinonex.server.servlet;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.Utils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * Deletes stored report data files from the report cache directory. A cached run is stored as
 * &lt;cache dir&gt;/SMD&lt;yyyyMMdd&gt;/R&lt;id&gt;; the cache DAO lists expired runs as [yyyyMMdd, id].
 */
public final class CacheFileManager {

    private static final CacheFileManager instance = new CacheFileManager();

    private CacheFileManager() {
    }

    public static CacheFileManager getInstance() {
        return instance;
    }

    /**
     * Deletes the files of the listed runs (already chosen by retainDays; -1 means each report's
     * own retain days), then any day directory left empty.
     */
    @SuppressWarnings("rawtypes")
    public void deleteCacheFiles(String cacheDir, int retainDays, List entries) {
        if (Utils.checkNullEmpty(cacheDir) || entries == null) {
            return;
        }
        LogManager.logDebug("Deleting " + entries.size() + " cache files from " + cacheDir + ", retain days: " + retainDays);
        for (Object o : entries) {
            List entry = (List) o;
            File dayDir = new File(cacheDir, "SMD" + entry.get(0));
            File file = new File(dayDir, "R" + entry.get(1));
            if (file.exists() && !file.delete()) {
                LogManager.logWarning("Cache file not deleted: " + file);
            }
            String[] left = dayDir.list();
            if (left != null && left.length == 0) {
                dayDir.delete();
            }
        }
    }

    /**
     * Deletes the cache files of the environment's runs that are past their report's retain days.
     */
    public void cleanCacheFiles(String env) throws SQLException {
        List<List<String>> expired = ServerManager.getInstance().getEnvironment(env).getDaoFactory().getCacheDAO().listCacheByType(-1);
        deleteCacheFiles(SMDConfiguration.getInstance().getDatabase(env).getReportCacheDirectory(), -1, expired);
    }
}
