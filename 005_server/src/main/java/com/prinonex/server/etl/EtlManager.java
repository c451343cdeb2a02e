/*
 * Tracks the ETL runs of one configured database and their working directories under its ETL
 * directory. createProcess makes sure that directory exists, builds an EtlProcess with a fresh id
 * and keeps it in a bounded list. Processes remove themselves through removeProcess when they
 * commit or terminate. killProcess, listProcesses and cleanOrphans work on copies of the list, and
 * cleanOrphans also deletes leftover directories that no tracked run owns.
 */
package com.prinonex.server.etl;

import com.prinonex.common.ETLTask;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.LogManager;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EtlManager {
	/**
	 * Created lazily inside the static synchronized generateProcessId, so only one thread creates
	 * or uses it at a time.
	 */
	private static SecureRandom random;

	private String databaseName;

	/**
	 * Oldest first: createProcess appends and trims from the front, and listProcesses reverses the
	 * order.
	 */
	private List<EtlProcess> processes;

	public EtlManager(final String databaseName) {
		this.databaseName = databaseName;
		processes = new ArrayList<EtlProcess>();
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * With no configured directory this only logs and returns, and the EtlProcess constructor then
	 * throws for the empty base directory.
	 */
	private void ensureEtlDir() throws ServerException {
		final String baseDir = SMDConfiguration.getInstance().getDatabase(databaseName).getETLDir();
		if (Utils.checkNullEmpty(baseDir)) {
			LogManager.logError(SMDResourceBundle.getInstance().getServerString("ETLManager.NoETLDirInConfig.msg"));
			return;
		}
		File f = new File(baseDir);
		if (!f.exists()) {
			LogManager.logInfo("ETL Directory created " + baseDir);
			if (!f.mkdir())
				throw new ServerException("ETL: Error creating ETL Directory " + f);
		}
	}

	public synchronized EtlProcess createProcess(ETLTask etlTask) throws ServerException {
		this.ensureEtlDir();
		String baseDir = SMDConfiguration.getInstance().getDatabase(databaseName).getETLDir();
		final EtlProcess process = new EtlProcess(this, etlTask, baseDir, generateProcessId());
		processes.add(process);
		LogManager.logDebug("ETL : New Process created: " + process.getProcessName());
		// Once the 100th entry is added the oldest is dropped, so at most 99 stay tracked; the
		// dropped process is not terminated, only forgotten here.
		if (processes.size() >= 100)
			processes.remove(0);
		return process;
	}

	public synchronized void removeProcess(final EtlProcess process) {
		processes.remove(process);
	}

	/**
	 * Example: a clock of 255 ms and a random int of 16 give "ff" + "10", so the id is PFF10. The
	 * P prefix is what cleanOrphans matches on.
	 */
	public synchronized static String generateProcessId() {
		if (random == null)
			random = new SecureRandom();
		String process = Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(random.nextInt());
		return "P" + process.toUpperCase();
	}

	public void killProcess(final String name) {
		LogManager.logDebug("Kill process :" + name);
		// Works on a copy because terminate calls back into removeProcess and changes the live
		// list; only the first matching name is stopped.
		final List<EtlProcess> plist = new ArrayList<EtlProcess>(processes);
		for (int i = 0; i < plist.size(); i++) {
			final EtlProcess process = plist.get(i);
			if (Utils.checkEquals(name, process.getProcessName())) {
				process.terminate();
				break;
			}
		}
	}

	public List<Object[]> listProcesses() {
		List<EtlProcess> plist = new ArrayList<EtlProcess>(processes);
		final List<Object[]> list = new ArrayList<Object[]>();
		// Walks backwards so the newest run comes first; the state text stays null for a state
		// other than the three known ones.
		for (int i = plist.size() - 1; i >= 0; i--) {
			final EtlProcess process = plist.get(i);
			final Object[] data = new Object[8];
			data[0] = process.getProcessName();
			data[1] = process.getEtlTask().getName();
			if (process.getState() == EtlProcess.STATE_COMPLETED) {
				data[2] = "Completed";
			} else if (process.getState() == EtlProcess.STATE_RUNNING) {
				data[2] = "Running";
			} else if (process.getState() == EtlProcess.STATE_STOPPED) {
				data[2] = "Stopped";
			}
			data[3] = String.valueOf(process.getWrittenRecords());
			data[4] = (process.isFailed()) ? "Error"
					: (process.isUpdating() ? "Running" : "Completed");

			// Rate example: 5000 read records after 2500 ms give 5000 / 2 = 2500 per second; under
			// one second the divisor is clamped to 1.
			data[5] = String.valueOf(process.getReadRecords());

			// records per second, at least one second elapsed
			data[6] = (process.isFailed()) ? null : String.valueOf(process
					.getReadRecords()
					/ Math.max(1L, (System.currentTimeMillis() - process.getStartTime().getTime()) / 1000));

			data[7] = process.getStartTime();

			list.add(data);
		}

		return list;
	}

	public void cleanOrphans() {
		LogManager.logDebug("Clean ETL processes");
		List<EtlProcess> plist;
		synchronized (this) {
			plist = new ArrayList<EtlProcess>(processes);
		}
		Iterator<EtlProcess> iter = plist.iterator();
		while (iter.hasNext()) {
			final EtlProcess process = iter.next();
			// A run whose update loop has stopped and whose state is no longer running is dropped
			// and its directory deleted.
			if (!process.isUpdating() && process.getState() != EtlProcess.STATE_RUNNING) {
				removeProcess(process);
				process.removeFiles();
			}
		}

		List<String> names = new ArrayList<String>();
		synchronized (this) {
			Iterator<EtlProcess> iter2 = processes.iterator();
			while (iter2.hasNext())
				names.add(iter2.next().getDisplayName());
		}

		final String baseDir = SMDConfiguration.getInstance().getDatabase(databaseName).getETLDir();
		final File dir = new File(baseDir);
		if (dir.isDirectory()) {
			final File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Deletes any subdirectory starting with P whose name matches no tracked process,
				// including those of runs trimmed from the list.
				final File dpath = files[i];
				if (dpath.isDirectory() && dpath.getName().startsWith("P")
						&& !names.contains(dpath.getName()))
					Utils.deleteDirectory(dpath, false);
			}
		}
	}

	public static void main(String[] args) {
	}
}
