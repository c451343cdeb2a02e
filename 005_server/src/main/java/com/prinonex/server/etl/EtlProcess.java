/*
 * Runs one ETL transfer as a data sink: incoming row batches are queued in memory or as compressed
 * serialized files in the process directory, and a pooled update task drains the queue into an
 * EtlDataHandler. The expected order is constructor, setColumns, addRows repeatedly,
 * setHiddenIncluded to mark the stream finished, begin to wait for the task, then commit or
 * terminate, which deregister it from the EtlManager. batchCount and readIndex are shared between
 * producer and update task through the synchronized saveBatch and loadBatch. The failed and error
 * fields carry task failures back to the caller, and each status change is saved to the ETL log.
 */
package com.prinonex.server.etl;

import com.prinonex.common.ColumnData;
import com.prinonex.common.ETLLog;
import com.prinonex.common.ETLTask;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ReportDataSink;
import com.prinonex.server.servlet.ServerManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class EtlProcess implements ReportDataSink {
	public static final int STATE_RUNNING = 1;
	public static final int STATE_COMPLETED = 2;
	public static final int STATE_STOPPED = 3;
	private static final int STATE_DEFAULT = STATE_RUNNING;
	/**
	 * Create ETL Process
	 */
	public EtlProcess(final EtlManager manager, final ETLTask etlTask, final String baseDir, final String processName)
			throws ServerException {
		this.manager = manager;

		this.etlTask = etlTask;
		this.processName = processName;
		// processDir is set before the empty base directory check; mkdir below fails if the
		// directory already exists or its parent is missing.
		this.processDir = baseDir + File.separator + processName;
		this.memoryBatches = new HashMap<String, EtlBatch>();
		this.startTime = new Date();
		LogManager.logDebug("ETL: Create ETL Process dir: " + processDir);
		if (Utils.checkNullEmpty(baseDir))
			throw new ServerException(SMDResourceBundle.getInstance().getServerString("ETLManager.NoETLDirInConfig.msg"));
		final File file = new File(this.processDir);
		if (!file.mkdir()) // create process directory
			throw new ServerException("ETL: Error creating ETL Process Directory: " + file);

		try {
			initLog();
		} catch (SQLException e) {
			LogManager.logError(e.getMessage());
		}
	}

	private void initLog() throws SQLException {
		etlLog = new ETLLog();
		etlLog.setStartTime(startTime);
		etlLog.setTaskName(etlTask.getName());
		etlLog.setTaskId(etlTask.getId());
		etlLog.setStatus("IN PROGRESS");
		saveLog();
	}

	public String getName() {
		return getProcessName();
	}

	public void setColumns(final List<ColumnData> columns) throws ServerException {
		if (terminated)
			throw new ServerException("ETL Processor terminated");
		// Restarting the clock here makes the read rate and total time count from when columns
		// arrive, while the ETL log keeps the construction time.
		this.startTime = new Date();
		final ColumnList meta = new ColumnList();
		meta.setColumns(columns);

		try {
			saveMetadata(meta);
			// Metadata is saved first because runProcessor sets up the handler from loadMetadata,
			// which returns this cached copy.
			runProcessor(processName);
		} catch (final Exception e) {
			markError();
			LogManager.logError("ETL: ", e);
			throw new ServerException(e.getMessage());
		}
	}

	@Override
	public void addRows(final List<List<Object>> rows) throws ServerException {
		if (terminated)
			throw new ServerException("ETL Processor terminated");
		final EtlBatch batch = new EtlBatch();
		batch.setRows(rows);
		try {
			saveBatch(batch);
			// saveBatch has already incremented batchCount, so it equals 1 only right after the
			// first batch.
			if (batchCount == 1)
				startBatchUpdate(); // start update thread with first batch
			final int count = etlLog.getFetchCount();
			etlLog.setFetchCount(count + rows.size());
			saveLog();

		} catch (final Exception e) {
			markError();
			throw new ServerException(e.getMessage());
		}
	}

	@Override
	public void setHiddenIncluded(final boolean value) throws ServerException {
		// Sets the state to completed whatever the value; this is the signal the update loop waits
		// for before stopping on an empty queue.
		markFinishing();
		if (value && updateFuture == null)
			try {
				// An update task is started here when value is true and no batch has already
				// started one.
				startBatchUpdate();
			} catch (final Exception e) {
				markError();
				throw new ServerException(e.getMessage());
			}
	}

	public void begin() throws ServerException {
		// The first close fails fast on an earlier error; the one after the wait reports failures
		// the update task recorded in error or failed.
		close();
		try {
			// This blocks until the update task finishes. When no task was ever started, the run
			// is completed here directly.
			if (updateFuture != null)
				updateFuture.get();
			else
				logCompletion();
		} catch (final InterruptedException e) {
			markError();
			LogManager.logInfo("ETL process stopped: " + processName);
			throw new ServerException("ETL process stopped");
		} catch (final ExecutionException e) {
			markError();
			final Throwable t = e.getCause();
			LogManager.logInfo("Error in ETL process", t);
			throw new ServerException(t.getMessage());
		} catch (final Throwable t) {
			markError();
			LogManager.logInfo("Error in ETL process", t);
			throw new ServerException(t.getMessage());
		}
		close();
	}

	/**
	 * Releases the handler with the failure flag, removes the metadata file and the process
	 * directory, then deregisters from the manager.
	 */
	public void commit() {
		if (runner != null)
			runner.release(failed);
		deleteMetadata();
		if (!Utils.deleteDirectory(new File(processDir), false))
			LogManager.logInfo("ETL: Error deleting process directory " + processDir);
		manager.removeProcess(this);
	}

	public void close() throws ServerException {
		if (error != null)
			throw new ServerException(error.getMessage());
		if (failed)
			throw new ServerException("Error in ETL process");
	}

	public void terminate() {
		// Setting terminated makes later setColumns and addRows throw; clearing updating ends the
		// drain loop after its current step.
		terminated = true;
		stopUpdates();
		if (updateFuture != null)
			updateFuture.cancel(true);
		manager.removeProcess(this);
	}

	// ----------------------Private methods ----------------------------

	private void markError() {
		// Clearing updating also stops the update loop.
		failed = true;
		updating = false;

		etlLog.setStatus("ERROR");

		try {
			saveLog();
		} catch (SQLException e1) {
			LogManager.logError("ETL_LOG: Error updating etl log", e1);
		}
	}

	private void markFinishing() {
		this.state = STATE_COMPLETED;
	}

	private void runProcessor(final String tableName) throws SQLException, IOException, ClassNotFoundException,
			ServerException {
		runner = new EtlDataHandler(manager.getDatabaseName(), etlTask, this);
		if (etlLog == null)
			initLog();

		runner.open();
		ColumnList meta = loadMetadata();
		runner.setup(meta, null);

	}

	public void saveLog() throws SQLException {
		etlLog.setLastModified(new Date());
		// The DAO returns the stored log and that object replaces the field, so later updates go
		// through it.
		etlLog = ServerManager.getInstance().getEnvironment(manager.getDatabaseName()).getDAOFactory()
				.getETLTargetDAO().logTaskRun(etlLog);
	}

	private void startBatchUpdate() throws SQLException, IOException, ClassNotFoundException {
		LogManager.logDebug("ETL: Update started");
		etlLog.setRunState("BATCH_UPDATE");
		saveLog();
		updating = true;

		// writes queued batches until the process is marked completed
		final Callable<Object> updateTask = new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				try {
					EtlBatch batch = null;
					// Ends only when loadBatch finds nothing and the state is completed, so every
					// queued batch is written first; otherwise it polls once a second. If
					// markError or terminate clears updating it exits early but still runs
					// logCompletion.
					while (updating) {
						batch = loadBatch();
						if (batch != null)
							runner.writeBatch(batch);
						else if (state == STATE_COMPLETED) {
							updating = false;
							break;
						} else
							Thread.sleep(1000);
					}
					logCompletion();
				} catch (final Exception e) {
					LogManager.logError("ETL: Error in update thread", e);
					markError();
					// Stored so that close can report it to begin even if the waiting future
					// itself completes normally.
					error = e;
					throw e;
				}
				return null;
			}
		};
		FutureTask<Object> updateTaskFuture = new FutureTask<Object>(updateTask);
		updateFuture = ServerManager.getInstance().getThreadPool().submit(updateTaskFuture);
	}

	private void stopUpdates() {
		updating = false;
	}

	private void logCompletion() throws SQLException {
		// The handler learns whether the run succeeded; the log is marked completed only without a
		// failure, so an earlier ERROR status stays.
		runner.complete(!failed);

		if (!failed) {
			etlLog.setStatus("COMPLETED");
			etlLog.setRunState("COMPLETED");
			etlLog.setEndTime(new Date());
			saveLog();
		}
		LogManager.logInfo("ETL Process: " + processName + " completed, " + "Total Records: " + getWrittenRecords()
				+ ", " + "Start Time: "
				+ Utils.getString(getStartTime(), SMDDefaults.getInstance().getSMDDateFormat()) + " , " + "Total Time: "
				+ (System.currentTimeMillis() - getStartTime().getTime()) / 1000 + " Seconds");
	}

	private synchronized void saveBatch(final EtlBatch batch) throws IOException {
		// Indexes start at 1. Example with getInMemoryBatches 2: batches 1 and 2 stay in memory
		// and batch 3 goes to file BATCH000003, unless the update task has already taken one from
		// memory and freed a slot.
		final int index = batchCount + 1;
		final String name = batchName(index);
		batch.setBatchName(name);
		if (memoryBatches.size() < etlTask.getInMemoryBatches()) {
			memoryBatches.put(name, batch);
			LogManager.logDebug("ETL: Batch saved in memory:" + name);
		} else {
			final String fileName = batchFileName(index);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName);
				fos.write(Utils.compress(Utils.writeObjectToBytes(batch)));
			} finally {
				if (fos != null)
					fos.close();
			}
			LogManager.logDebug("ETL: Batch saved in file:" + fileName);
		}
		// Counted only after a successful save, so a failed write does not use up the index.
		batchCount++;
	}

	private synchronized EtlBatch loadBatch() throws IOException, ClassNotFoundException {
		if (readIndex >= batchCount)
			return null;
		// readIndex advances before the lookup, so a batch whose file is missing is skipped, not
		// retried.
		readIndex++;
		final int index = readIndex;
		EtlBatch batch = null;
		final String name = batchName(index);
		if (memoryBatches.containsKey(name)) {
			LogManager.logDebug("ETL: Reading batch from memory:" + name);
			batch = memoryBatches.get(name);
			memoryBatches.remove(name);
		} else {
			final String fileName = batchFileName(index);
			LogManager.logDebug("ETL: Reading batch from file:" + fileName);
			final File file = new File(fileName);
			if (!file.isFile())
				return null;
			final byte[] bdata = Utils.decompress(Utils.readFile(file));
			ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bdata));
			batch = (EtlBatch) input.readObject();
			input.close();
			if (!file.delete()) // delete file after reading
				LogManager.logInfo("ETL: Error deleting file " + file);
		}

		return batch;
	}

	private void saveMetadata(final ColumnList meta) throws IOException {
		metadata = meta;
		final String path = processDir + File.separator + "TABLE_METADATA";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			fos.write(Utils.compress(Utils.writeObjectToBytes(meta)));
		} finally {
			if (fos != null)
				fos.close();
		}
		LogManager.logDebug("ETL: Metadata saved in file:" + path);
	}

	private ColumnList loadMetadata() throws IOException, ClassNotFoundException {
		// Uses the copy set by saveMetadata when present; otherwise reads the file, or returns
		// null if there is none.
		if (metadata != null)
			return metadata;
		final String path = processDir + File.separator + "TABLE_METADATA";
		final File file = new File(path);
		if (!file.isFile())
			return null;
		final byte[] bdata = Utils.decompress(Utils.readFile(file));
		ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bdata));
		ColumnList meta = (ColumnList) input.readObject();
		input.close();
		LogManager.logDebug("ETL: Metadata Read from file:" + path);
		return meta;
	}

	private void deleteMetadata() {
		final String path = processDir + File.separator + "TABLE_METADATA";
		final File file = new File(path);
		if (!file.delete())
			LogManager.logInfo("ETL: Error deleting Meta Data file " + file);
	}

	private String batchFileName(final int index) {
		return processDir + File.separator + batchName(index);
	}

	private static String batchName(final int index) {
		// Pads to six digits, e.g. 42 becomes BATCH000042; this holds for indexes up to 999999,
		// since a seven-digit number makes substring throw.
		final String zeros = "000000";
		final String si = String.valueOf(index);
		return "BATCH" + zeros.substring(si.length()) + si;
	}

	public void removeFiles() {
		Utils.deleteDirectory(new File(processDir), true);
	}

	// ------------- get methods --------------------------------

	public String getDisplayName() {
		return processName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isUpdating() {
		return updating;
	}

	public boolean isFailed() {
		return failed;
	}

	public int getReadRecords() {
		// Estimated in whole batches: 3 batches read at batch size 1000 give 3000 even if the last
		// batch was shorter.
		return readIndex * etlTask.getBatchSize();
	}

	public int getWrittenRecords() {
		return batchCount * etlTask.getBatchSize();
	}

	public String getProcessName() {
		return processName;
	}

	public ETLTask getEtlTask() {
		return etlTask;
	}

	public Date getStartTime() {
		return startTime == null ? null : (Date) startTime.clone();
	}

	public int getRowCount() {
		return etlTask.getBatchSize();
	}

	/**
	 * @return the log
	 */
	public ETLLog getEtlLog() {
		return etlLog;
	}

	/**
	 * @param etlLog
	 *            the log to set
	 */
	public void setEtlLog(ETLLog etlLog) {
		this.etlLog = etlLog;
	}

	// --------------------------------------------------

	private String processDir;

	/**
	 * Number of batches saved so far, which is also the index of the newest one.
	 */
	private int batchCount = 0;

	/**
	 * Index of the last batch handed to the update task; it equals batchCount when the queue is
	 * empty.
	 */
	private int readIndex = 0;

	private int state = STATE_DEFAULT;

	private boolean updating = false;

	/**
	 * Null until the first batch or setHiddenIncluded starts the update task; begin uses this to
	 * decide whether to wait.
	 */
	private Future<?> updateFuture;

	private ETLTask etlTask;

	private String processName;

	private EtlDataHandler runner;

	/**
	 * Batches not yet loaded, keyed by batch name; its size limits how many new batches are kept
	 * in memory.
	 */
	private Map<String, EtlBatch> memoryBatches;

	private EtlManager manager;

	private boolean failed;

	private boolean terminated;

	private Date startTime;

	private ColumnList metadata;

	private Throwable error;

	private ETLLog etlLog;
}
