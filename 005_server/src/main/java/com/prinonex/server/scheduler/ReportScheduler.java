package com.prinonex.server.scheduler;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.server.servlet.ConfigReloadEvent;
import com.prinonex.server.servlet.ConfigReloadListener;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This is the main controller for scheduler activities.
 * <p>
 * There can only be 1 ReportScheduler instance per database.
 */
public class ReportScheduler implements ConfigReloadListener {
    private String databaseName;
    /**
     * Shared by all instances and keyed by database name, which is what holds this to one
     * scheduler per database.
     */
    private static Hashtable<String, ReportScheduler> schedulers = new Hashtable<String, ReportScheduler>();
    private Vector<ScheduleReportItem> pendingItems;
    private SchedulerThread thread;
    private ReportDispatcher dispatcher;
    private ScheduleCalculator queue;

    /**
     * Create a ReportScheduler instance for the given database name
     *
     * @param databaseName
     */
    public ReportScheduler(String databaseName) {
        super();
        this.databaseName = databaseName;
        ServerManager.getInstance().addReloadListener(this);
        pendingItems = new Vector<ScheduleReportItem>();
        thread = new SchedulerThread(this);
        dispatcher = new ReportDispatcher(this);
        queue = new ScheduleCalculator(databaseName);
    }

    public void onConfigReload(ConfigReloadEvent ev) throws ServerException {
        // Only reload types 1, 6 and 4 restart the scheduler; other types are ignored.
        if (ev.getType() == 1
                || ev.getType() == 6
                || ev.getType() == 4) {
            LogManager.logDebug("Reloading Scheduler");
            // Queued items are dropped before the parts reload, so nothing stale is dispatched
            // with the new settings.
            pendingItems.clear();
            thread.onConfigReload(ev);
            dispatcher.onConfigReload(ev);
            queue.reload(ev);
            // Stopped, then started again only if auto start is still set for this database.
            stop();
            startIfAutoStart(SMDConfiguration.getInstance().getDatabase(this.databaseName));
        }
    }

    public static void startAllSchedulers() {
        List<SMDDatabaseConfiguration> dbs = SMDConfiguration.getInstance().getDatabases();
        for (int i = 0; i < dbs.size(); i++) {
            startIfAutoStart(dbs.get(i));
        }
    }

    private static void startIfAutoStart(SMDDatabaseConfiguration config) {
        if (config.getSchedulerConfiguration() != null
                && config.getSchedulerConfiguration().isAutoStart()) {
            // Creates and registers the scheduler on first use, so a later getOrCreate with create
            // false finds it.
            getOrCreate(config.getId(), true).start();
        }
    }

    /**
     * Get a scheduler reference for the given database name.
     * <p>
     * The flag can be used to automatically create a scheduler reference once
     * one is needed.
     *
     * @param databaseName the database name
     * @param create       if true a scheduler will be created (if one doesn't
     *                     already exist
     * @return a scheduler instance for the given database, or null if no
     * scheduler exists
     */
    public static ReportScheduler getOrCreate(String databaseName,
                                              boolean create) {
        ReportScheduler output = null;
        // The check and the put are two steps, so two threads creating at the same time could each
        // build a scheduler.
        if (schedulers.get(databaseName) != null) {
            output = schedulers.get(databaseName);
        } else if (create) {
            output = new ReportScheduler(databaseName);
            schedulers.put(databaseName, output);
        }
        return output;
    }

    /**
     * Get the dispatcher component
     *
     * @return
     */
    public ReportDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Get the queue for fetching due reports
     *
     * @return
     */
    public ScheduleCalculator getQueue() {
        return queue;
    }

    /**
     * Add a report item to the processing queue
     *
     * @param item
     */
    public void addItem(ScheduleReportItem item) {
        pendingItems.add(item);
        // Each add dispatches right away, so in normal flow the queue holds at most the item just
        // added.
        dispatchNext();
    }

    /**
     * Get the next report in the queue and remove it from the collection
     *
     * @return
     */
    public ScheduleReportItem pollItem() {
        // Throws if the queue is empty; callers must add an item first.
        ScheduleReportItem item = pendingItems.get(0);
        pendingItems.remove(0);
        return item;
    }

    /**
     * Fetch the next report item and dispatch it to the dispatcher for
     * scheduling
     */
    public void dispatchNext() {
        ScheduleReportItem item = pollItem();
        dispatcher.scheduleReport(item);
    }

    /**
     * Record a run of the given schedule through the scheduler DAO's scheduleReport (which
     * releases a repeating schedule for its next run); no record is deleted
     *
     * @param scheduleId      the schedule id
     * @param recurrAfter     the time of the run, null for now
     * @param deleteSchedules true if the run succeeded
     */
    public void deleteScheduledReport(String scheduleId, Date recurrAfter, boolean deleteSchedules) {
        try {
            ServerManager
                    .getInstance()
                    .getEnvironment(this.databaseName)
                    .getDaoFactory()
                    .getSchedulerDAO()
                    .scheduleReport(scheduleId, recurrAfter, deleteSchedules);
        } catch (SQLException e) {
            LogManager.logError("Scheduler report delete failed", e);
        }
    }

    /**
     * Start the scheduler for this database. If the scheduler is already
     * running this will have no effect
     */
    public void start() {
        // Runs on every start, even when the thread is already running. Schedule id "-1" is handed
        // to the DAO with deleteSchedules true.
        deleteScheduledReport("-1", null, true);
        if (!isRunning()) {
            thread.start();
        }
    }

    /**
     * Stop the scheduler for this database. If the scheduler is already stopped
     * this will have no effect
     */
    public void stop() {
        if (isRunning()) {
            // Only clears the running flag; the loop finishes its current pass or sleep before it
            // exits.
            thread.stop();
        }
    }

    /**
     * Check if the scheduler for this database is running
     *
     * @return true if running, false otherwise
     */
    public boolean isRunning() {
        return thread.isRunning();
    }

    /**
     * Get the database name associated with this scheduler
     *
     * @return
     */
    public String getDatabaseName() {
        return databaseName;
    }

    public static void stopAll() {
        for (ReportScheduler sched : schedulers.values()) {
            sched.stop();
        }
    }

}
