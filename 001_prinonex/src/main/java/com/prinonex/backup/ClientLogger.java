/*
 * A process-wide static log that keeps the 100 most recent timestamped messages in memory and
 * passes each message on to Utils.logInfo. The static entry points logMessage and logException
 * forward to a replaceable SMDLogger delegate. init() sets that delegate to a new ClientLogger,
 * and before that they do nothing. getLogContents puts a snapshot of application and JVM
 * information ahead of the buffered entries. The memory helpers measure heap use as total minus
 * free against the maximum, log it, and act at 75% and 90%.
 */
package com.prinonex.backup;

import com.prinonex.common.SMDLogger;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Client side logger. Once initialized it keeps the last 100 entries in
 * memory.
 * <p>
 * Apart from the logging functionality, this logger reports the memory usage
 * of the client.
 * </p>
 */
public final class ClientLogger implements SMDLogger {

	/** The marker of complete initiation. */
	private static boolean initialized = false;

	/**
	 * Entries are held oldest first, at most 100 of them. The list stays null until init(), so
	 * getLogContents and clearLog need init() to have run first.
	 */
	private static LinkedList<String> entries;

	/**
	 * Wraps buffer so that a stack trace can be printed into a String and logged as one message.
	 */
	private static PrintWriter writer;

	private static StringWriter buffer;

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
	"MM-dd-yyyy HH:mm:ss:SS");

	/**
	 * Target of the static logMessage and logException calls. It can be swapped with setLogger and
	 * is null until init() or setLogger runs.
	 */
	private static SMDLogger logger;

	/**
	 * Initializes the ClientLogger.
	 */
	public static void init() {
		// Later calls do nothing, so they keep the existing entries and any delegate installed by
		// setLogger after the first init().
		if (!initialized){
			entries = new LinkedList<String>();
			buffer = new StringWriter();
			writer = new PrintWriter(buffer);
			logger = new ClientLogger();
			initialized = true;
		}
	}

	public static void setLogger(SMDLogger logger) {
		ClientLogger.logger = logger;
	}

	/**
	 * Checks if the logger is initialized.
	 * 
	 * @return True if the logger is initialized, False otherwise
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * log a throwable
	 */
	public static void logException(Throwable t) {
		// With no delegate set, the throwable is dropped without a trace.
		if(logger == null) return;
		logger.logInformation(t);
	}

	/**
	 * Log a throwable
	 */
	public void logInformation(Throwable t) {
		if (initialized) {
			t.printStackTrace(writer);
			// The trace goes back through the static delegate, so a logger replaced with setLogger
			// receives it as text.
			logMessage(buffer.toString());
			// Empties the shared buffer; otherwise each logged trace would also contain every
			// earlier one.
			buffer.getBuffer().setLength(0);
		} else {
			t.printStackTrace();
		}
	}

	/**
	 * Log a message
	 */
	public static void logMessage(String msg) {
		if(logger == null) return;
		logger.logInformation(msg);
	}

	/**
	 * Log a message.
	 */
	public void logInformation(String msg) {
		if (initialized) {
			String message = dateFormat.format(new Date()) + " - " + msg;
			Utils.logInfo(msg);
			if (initialized) {
				// Once 100 entries are held, the oldest is removed before the new one is added, so
				// the size stays at 100.
				if (entries.size() < 100)
					entries.add(message);
				else {
					entries.removeFirst();
					entries.add(message);
				}
			}
		} else {
			Utils.logInfo(msg);
		}
	}

	/**
	 * Skips the delegate and the timestamp: the prefixed text goes straight to Utils.logInfo and,
	 * after init(), into the entries.
	 */
	public static void logTestMessage(String msg) {
		String message = "TEST_MESSAGE: " + msg;
		Utils.logInfo(message);
		if (initialized) {
			if (entries.size() < 100)
				entries.add(message);
			else {
				entries.removeFirst();
				entries.add(message);
			}
		}
	}

	/**
	 * Get the contents of the log.
	 * 
	 * @return The contents of the log.
	 */
	public static String getLogContents() {
		// The system info comes first, then one entry per line, oldest first.
		StringBuffer sb = new StringBuffer(getSystemInfo());
		sb.append("\n");
		for (int i = 0; i < entries.size(); i++) {
			sb.append(entries.get(i));
			sb.append("\n");
		}
		return sb.toString();
	}

	public static String getSystemInfo() {
		ApplicationContext appContext = ApplicationContext.getInstance();
		// The map's toString gives the "{key=value, ...}" form in the output, in HashMap order.
		Map m = new HashMap();

		m.put("release", appContext.getResourceBundle()
				.getUIString("Release"));
		m.put("build", appContext.getResourceBundle().getUIString(
		"BuildNumber"));
		m.put("codebase", appContext.getReportData().getUrlString());
		m.put("smd.client", appContext.getReportData()
				.getClientIdentifier());
		m.put("smd.user", appContext.getUserInfo().getUserName());
		m
		.put("smd.user_type", ""
				+ appContext.getUserInfo().getUserType());
		m.put("smd.reporting_user",
				appContext.getUserInfo().getReportingUser());
		m.put("smd.environment", appContext.getUserInfo().getEnv());
		m.put("smd.language", appContext.getUserInfo().getLanguage());
		m.put("java.version", System.getProperty("java.version"));
		m.put("os.name", System.getProperty("os.name"));
		m.put("os.version", System.getProperty("os.version"));
		m.put("file.encoding", System.getProperty("file.encoding"));

		// Used heap is total minus free. Dividing by 1024f*1024f gives MB as a float, e.g.
		// 52428800 bytes becomes 50.0 MB.
		long usedBytes = Runtime.getRuntime().totalMemory()
		- Runtime.getRuntime().freeMemory();

		m.put("smd.memory_details", "USED: " + usedBytes / (1024f * 1024f)
				+ " MB , TOTAL: " + Runtime.getRuntime().totalMemory()
				/ (1024f * 1024f) + " MB, MAX: "
				+ Runtime.getRuntime().maxMemory() / (1024f * 1024f) + " MB");

		String sysInfo = "CLIENT INFO: " + m;
		// The full JVM property dump follows on its own line.
		String maxInfo = "System Information: " + System.getProperties();

		return sysInfo + "\n" + maxInfo;
	}

	/**
	 * Clear the log contents
	 */
	public static void clearLog() {
		entries.clear();
	}

	/**
	 * Returns true only when usage has reached 75% of the maximum heap.
	 */
	public static boolean checkMemory() {
		return cleanMemory(false);
	}

	public static boolean cleanMemory(boolean critical) {
		logMemoryDetails();
		long maxMemory = Runtime.getRuntime().maxMemory();
		// Percent of the maximum heap, truncated to an int. For example, 300 MB used of a 400 MB
		// max gives 75, which takes the branch below.
		int usedPercent = (int) ((Runtime.getRuntime().totalMemory() - Runtime
				.getRuntime().freeMemory())
				* 100.0 / maxMemory);
		// critical=true enters this branch whatever the usage. The branch only logs the details
		// and the 90% warning, then returns true.
		if (critical || usedPercent >= 75) {
			if (critical)
				logMessage("MEMORY_MANAGER: Recovering memory");
			else
				logMessage("MEMORY_MANAGER: Memory Level reached to critical level, trying clean");
			logMemoryDetails();
			warnIfMemoryCritical();
			return true;
		}
		return false;
	}

	private static void warnIfMemoryCritical() {
		long maxMemory = Runtime.getRuntime().maxMemory();
		int usedPercent = (int) ((Runtime.getRuntime().totalMemory() - Runtime
				.getRuntime().freeMemory())
				* 100.0 / maxMemory);
		// Usage is read again here; the warning is logged only at 90% or above.
		if (usedPercent >= 90) {
			logMessage("Critical Memory Level Reached: " + usedPercent + "%");
		}
	}

	public static void logMemoryDetails() {
		long usedBytes = Runtime.getRuntime().totalMemory()
		- Runtime.getRuntime().freeMemory();

		logMessage("MEMORY DETAILS: USED: " + usedBytes / (1024f * 1024f)
				+ " MB , TOTAL: " + Runtime.getRuntime().totalMemory()
				/ (1024f * 1024f) + " MB, MAX: "
				+ Runtime.getRuntime().maxMemory() / (1024f * 1024f) + " MB");
	}

	public static void logMessageWithMemory(String msg) {
		logMessage(msg);
		logMemoryDetails();
	}

}
