package com.prinonex.server.scheduler;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.server.servlet.ConfigReloadEvent;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Future;

/**
 * This is the main report generation thread. It will monitor the SMD database
 * for scheduled report actions. These scheduled reports will then be placed
 * into the {@link ReportScheduler} for report generation.
 */
public class SchedulerThread {
    private ReportScheduler owner;
    private boolean running;
    private double intervalMinutes = 60;
    private EmailReportScheduler emailSender;
    private Future<?> threadHandle;

    /**
     * Create the scheduler thread for the given owner
     *
     * @param owner the owner object containing all of the configuration
     */
    public SchedulerThread(ReportScheduler owner) {
        super();
        this.owner = owner;
        reloadSettings();
    }

    public void reloadSettings() {
        emailSender = new EmailReportScheduler(owner);
        // The scheduler configuration for this database must exist, or this throws; the interval
        // is in minutes.
        intervalMinutes = SMDConfiguration
                .getInstance()
                .getDatabase(owner.getDatabaseName()).getSchedulerConfiguration()
                .getInterval();
    }

    public void onConfigReload(ConfigReloadEvent ev) throws ServerException {
        intervalMinutes = SMDConfiguration.getInstance()
                .getDatabase(owner.getDatabaseName()).getSchedulerConfiguration()
                .getInterval();
        // A loop that is already running is cancelled; the owner starts the one loop again (if auto
        // start is set), so the new interval applies at once instead of after the current sleep.
        if (threadHandle != null) {
            threadHandle.cancel(true);
        }
        emailSender.reload(ev);
    }

    /**
     * Starts the schedule fetching thread.
     * <p>
     * The thread will be scheduled for re-execution based on the set interval
     * value within the SMD configuration.
     */
    public void start() {
        // The running flag is checked at the top of each pass, so stop takes effect only after the
        // current pass and sleep end.
        running = true;
        threadHandle = ServerManager.getInstance().getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    fetchAndDispatch();
                    if (SMDConfiguration.getInstance()
                            .getDatabase(owner.getDatabaseName())
                            .isEmailReportEnabled()) {
                        emailSender.startSending();
                    }
                    try {
                        // Interval in minutes converted to milliseconds, e.g. 1.5 minutes gives
                        // 90000 ms.
                        Thread.sleep((long) (intervalMinutes * 60 * 1000));
                    } catch (Exception e) {
                        LogManager.logInfo("Scheduler Thread Stopped" + e.getMessage());
                        return;
                    }
                }
            }
        });
    }

    /**
     * Stops the schedule fetching thread.
     * <p>
     * <b>Note:</b> if the thread is currently executing it will finish its
     * current task prior to stopping the thread.
     * <p>
     * If the thread is not running this will have no effect
     */
    public void stop() {
        running = false;
    }

    /**
     * <ul>
     * <li> Gets a list of all schedules which need to execute.
     * <li> Once the list is obtained it will then lookup each of the report
     * records needed to execute.
     * <li> Each of the records are then dispatched to the report dispatcher (
     * <code>ReportDispatcher</code>)
     * </ul>
     */
    private void fetchAndDispatch() {
        try {
            LogManager.logDebug("SCHEDULER: Fetching scheduled Reports");
            List<String> dueScheds = owner.getQueue().getDueScheduleIdsNow();
            // A null or empty list means nothing is due on this pass.
            if (dueScheds != null && dueScheds.size() > 0) {
                LogManager.logTest("SCHEDULER: Schedule Records Found: " + dueScheds);
                List<ScheduleReportItem> list = ServerManager.getInstance()
                        .getEnvironment(owner.getDatabaseName())
                        .getDaoFactory()
                        .getSchedulerDAO()
                        .getItemsByIds(dueScheds);

                for (int i = 0; i < list.size(); i++) {
                    ScheduleReportItem it = list.get(i);
                    // Each item is dispatched as soon as it is added, so the dispatch order
                    // follows the DAO list order.
                    owner.addItem(it);
                }
            }
        } catch (SQLException e) {
            LogManager.logError("Scheduler report fetch_1 failed", e);
        } catch (Exception e) {
            LogManager.logError("Scheduler report fetch_2 failed", e);
        }
    }

    /**
     * Check if the scheduler thread is currently running
     *
     * @return true if running, false otherwise
     */
    public boolean isRunning() {
        return running;
    }
}
