package com.prinonex.server.servlet;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDLoggingConfig;
import com.prinonex.common.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The server log. The level and the output come from the logging element of the configuration
 * (SMDConfiguration.getLoggingConfig()): level Detail/All (everything, test messages included),
 * Debug, Info, Warn or Error; type "file" writes to log-file (rotating over log-file-count files),
 * anything else to the console. Fatal messages are always written.
 */
public class LogManager {

    private static final int TEST = 0;
    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int WARNING = 3;
    private static final int ERROR = 4;
    private static final int FATAL = 5;

    private static final String[] LEVEL_NAMES = { "TEST", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

    private static final Logger logger = Logger.getLogger("com.prinonex.server");
    private static volatile int currentLevel = DEBUG;

    static {
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        installHandler(new ConsoleHandler());
    }

    public LogManager() {
    }

    public static synchronized void initialize() {
        reloadConfiguration();
    }

    public static synchronized void reloadConfiguration() {
        SMDLoggingConfig config = SMDConfiguration.getInstance().getLoggingConfig();
        if (config == null) {
            return;
        }
        setLogLevel(config.getLogLevel());

        Handler handler = null;
        if ("file".equalsIgnoreCase(config.getLogType()) && !Utils.checkNullEmpty(config.getLogFile())) {
            installHandler(new ConsoleHandler()); // lets go of the file a reload opens again
            try {
                handler = new FileHandler(SMDConfiguration.getInstance().replaceInstallHome(config.getLogFile(), true), 10 * 1024 * 1024, Math.max(1, config.getLogFileCount()), true);
            } catch (Exception e) {
                logError("Log file " + config.getLogFile() + " cannot be opened, logging to console", e);
            }
        }
        installHandler(handler == null ? new ConsoleHandler() : handler);
    }

    public static void setLogLevel(String level) {
        if (Utils.checkNullEmpty(level)) {
            return;
        }
        String lvl = level.trim().toUpperCase();
        if (lvl.equals("DETAIL") || lvl.equals("ALL") || lvl.equals("TEST")) {
            currentLevel = TEST;
        } else if (lvl.equals("DEBUG")) {
            currentLevel = DEBUG;
        } else if (lvl.equals("INFO")) {
            currentLevel = INFO;
        } else if (lvl.startsWith("WARN")) {
            currentLevel = WARNING;
        } else if (lvl.equals("ERROR")) {
            currentLevel = ERROR;
        } else if (lvl.equals("FATAL")) {
            currentLevel = FATAL;
        }
    }

    private static void installHandler(Handler handler) {
        for (Handler old : logger.getHandlers()) {
            logger.removeHandler(old);
            old.close();
        }
        handler.setLevel(Level.ALL);
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                StringBuilder sb = new StringBuilder();
                sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date(record.getMillis())));
                sb.append(' ').append(record.getMessage()).append(System.getProperty("line.separator"));
                if (record.getThrown() != null) {
                    StringWriter sw = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(sw));
                    sb.append(sw);
                }
                return sb.toString();
            }
        });
        logger.addHandler(handler);
    }

    private static void log(int level, String message, Throwable t) {
        if (level < currentLevel) {
            return;
        }
        LogRecord record = new LogRecord(level >= ERROR ? Level.SEVERE : level == WARNING ? Level.WARNING : Level.INFO,
                LEVEL_NAMES[level] + " [" + Thread.currentThread().getName() + "] " + message);
        record.setThrown(t);
        logger.log(record);
    }

    public static void logTest(String message) {
        log(TEST, message, null);
    }

    public static void logTest(String message, Throwable t) {
        log(TEST, message, t);
    }

    public static void logTest(SourceInfo sourceInfo, String message) {
        log(TEST, (sourceInfo == null ? "" : sourceInfo + ": ") + message, null);
    }

    public static void logDebug(String message) {
        log(DEBUG, message, null);
    }

    public static void logDebug(String message, Throwable t) {
        log(DEBUG, message, t);
    }

    public static void logInfo(String message) {
        log(INFO, message, null);
    }

    public static void logInfo(String message, Throwable t) {
        log(INFO, message, t);
    }

    public static void logWarning(String message) {
        log(WARNING, message, null);
    }

    public static void logWarning(String message, Throwable t) {
        log(WARNING, message, t);
    }

    public static void logError(String message) {
        log(ERROR, message, null);
    }

    public static void logError(String message, Throwable t) {
        log(ERROR, message, t);
    }

    public static void logFatal(String message) {
        log(FATAL, message, null);
    }

    public static void logFatal(String message, Throwable t) {
        log(FATAL, message, t);
    }

    /**
     * Logs the event and mails it to the admin e-mail of the environment, when one is configured.
     */
    public static void notifyAdmin(String env, String code, String message) {
        logWarning("ADMIN NOTIFICATION [" + env + "] " + code + ": " + message);
        try {
            SMDDatabaseConfiguration dbConfig = SMDConfiguration.getInstance().getDatabase(env);
            if (dbConfig == null || dbConfig.getEmailConfiguration() == null
                    || Utils.checkNullEmpty(dbConfig.getEmailConfiguration().getAdminEmail())) {
                return;
            }
            new MailManager(dbConfig).sendText(Collections.singletonList(dbConfig.getEmailConfiguration().getAdminEmail()),
                    code, message);
        } catch (Exception e) {
            logError("Admin notification failed for " + code, e);
        }
    }
}
