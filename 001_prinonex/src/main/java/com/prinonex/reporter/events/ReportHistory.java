/*
 * Keeps browser-style back and forward navigation over opened reports. setCurrentReport moves the
 * old current entry onto the back stack and empties the forward stack, while back() and forward()
 * shift the current report between the two stacks. Each stack entry wraps a report in a
 * HistoryEntry that records when it was last read. The back stack is capped at maxReports and is
 * cut down when ClientLogger reports high memory. A static initializer reads the limits from
 * SMDDefaults and starts one background task on the ReportPeer thread pool. That task periodically
 * visits every live instance and calls purgeIdle, which drops entries idle too long while memory
 * stays high.
 */
package com.prinonex.reporter.events;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportComponent;
import com.prinonex.reporter.dialogs.ReportPeer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ReportHistory {

    /**
     * In both stacks index 0 holds the oldest entry, since push appends to the end, so the
     * trimming code that removes index 0 always discards the oldest report first.
     */
    private Stack<HistoryEntry> backStack = new Stack<HistoryEntry>();

    private Stack<HistoryEntry> forwardStack = new Stack<HistoryEntry>();

    /**
     * Held outside both stacks; null before the first report is set, after clear(), or after
     * discardIfCurrent finds no back entry to restore.
     */
    private ReportState current;

    /**
     * Static field initializers run before the static block below, which overwrites these three
     * limits with the values from SMDDefaults.
     */
    private static long maxIdleMillis = 10 * 60 * 1000;

    private static long runFrequencyMillis = 2 * 60 * 1000;

    private static int maxReports = 10;

    /**
     * Weak references let a ReportHistory be garbage collected while it is still listed; cleared
     * references stay in the list and the periodic task skips them. Declared before the static
     * block, so the list exists when the task first runs.
     */
    private static List<WeakReference<ReportHistory>> instances = new ArrayList<WeakReference<ReportHistory>>();

    static {
        SMDDefaults d = SMDDefaults.getInstance();
        maxReports = d.getReportHistoryMaxReports();
        // The settings are in minutes, so a value of 10 becomes 10 * 60 * 1000 = 600000 ms; the
        // 1000L literal makes the product a long.
        maxIdleMillis = d.getReportHistoryMaxIdleTime() * 60 * 1000L; // In
        // minutes
        runFrequencyMillis = d.getReportHistoryRunFrequency() * 60 * 1000L;

        PeriodicTask task = new PeriodicTask(new PeriodicCallback() {
            public void onTick() {
                for (int i = 0; i < instances.size(); i++) {
                    ReportHistory history = instances.get(i).get();
                    if (history != null) {
                        history.purgeIdle();
                    }
                }
            }
        }, ReportHistory.runFrequencyMillis);

        // The task's run method never returns, so it keeps one pool thread for as long as the pool
        // runs.
        ReportPeer.getInstance().getThreadPool().execute(task);
    }

    public ReportHistory() {
        // Registration is what makes this instance visible to the periodic purge.
        instances.add(new WeakReference<ReportHistory>(this));
    }

    public void setCurrentReport(ReportState report) {
        if (current != null) {
            // Pushing the old report first keeps it reachable through back(), and going through
            // pushBack subjects it to the size cap and the memory trim.
            pushBack(current);
        }

        current = report;
        // Opening a new report makes the forward path invalid, as in a web browser.
        forwardStack.clear();
    }

    /**
     * Discard the specified report if it is the current report. Purpose of this
     * is to remove any report from history which was attempted to be opened but
     * was cancelled.
     * 
     * @param state
     */
    public void discardIfCurrent(ReportState state) {
        ReportState curr = getCurrent();
        if (curr != null && state != null &&
                Utils.checkEquals(curr.getDetails(), state.getDetails()) &&
                Utils.checkEquals(curr.getReporter(), state.getReporter()) &&
                Utils.checkEquals(curr.getView(), state.getView())) {
            // The previous entry replaces current and the discarded state is not kept anywhere.
            current = hasBack() ? backStack.pop().getReport() : null; // just pop it off
        }
    }

    /**
     * Update the current state
     * 
     * @param reporter
     * @param view
     */
    public void updateCurrent(ReportComponent reporter, AbstractReportView view) {
        if (current != null) {
            current.setReporter(reporter);
            current.setView(view);
            if (view != null) {
                // The view's details take precedence, and the reporter's are used only when view
                // is null; when both are null the existing details are kept.
                current.setDetails(view.getReportDetails());
            }
            else if (reporter != null) {
                current.setDetails(reporter.getReportDetails());
            }
        }
    }

    public boolean hasBack() {
        return !backStack.empty();
    }

    public ReportState back() {
        if (!hasBack()) {
            return null;
        }

        // The current report is saved for forward() before it is replaced, and pushForward applies
        // no size limit.
        pushForward(current);
        HistoryEntry entry = backStack.pop();
        current = entry.getReport();
        return current;
    }

    public ReportState peekBack() {
        if (!backStack.empty()) {
            return backStack.peek().getReport();
        }
        return null;
    }

    public void pushBack(ReportState report) {
        // Example: with maxReports 10 and ten entries, the oldest is removed and the push leaves
        // the size at ten.
        if (backStack.size() >= maxReports) {
            backStack.remove(0); // remove oldest
            ClientLogger.logMessage("HISTORY_MANAGER: History full, removing last report, Max Size:" + maxReports);
        }

        backStack.push(new HistoryEntry(report));
        ClientLogger.logMessage("HISTORY_MANAGER: Added Back Report in History, Size: " + backStack.size());

        // When memory is high, the stack is cut down to the single newest entry, which is the
        // report just pushed.
        if (ClientLogger.checkMemory()) {
            ClientLogger.logMessage("HISTORY_MANAGER: Memory Level too high, removing reports from history");
            while (backStack.size() >= 2) {
                backStack.remove(0); // remove oldest
                ClientLogger.logMessage("HISTORY_MANAGER: Removed report, curr size: " + backStack.size());
            }
            ClientLogger.checkMemory();
        }
    }

    public boolean hasForward() {
        return !forwardStack.empty();
    }

    public ReportState forward() {
        if (!hasForward()) {
            return null;
        }

        // This mirrors back(): current goes onto the back stack, so the cap and the memory trim
        // apply here too.
        pushBack(current);
        if (!forwardStack.isEmpty()) {
            HistoryEntry entry = forwardStack.pop();
            current = entry.getReport();
        }
        else {
            current = null;
        }
        return current;
    }

    public ReportState peekForward() {
        if (!forwardStack.empty()) {
            return forwardStack.peek().getReport();
        }
        return null;
    }

    public void pushForward(ReportState report) {
        forwardStack.push(new HistoryEntry(report));
    }

    public ReportState getCurrent() {
        return current;
    }

    public void clear() {
        backStack.clear();
        forwardStack.clear();
        current = null;
    }

    /**
     * While memory usage is high, remove the oldest items from history which
     * have been idle for at least the maximum idle time
     */
    public synchronized void purgeIdle() {
        // Clean up the backstack first because the oldest items are here
        while (backStack.size() >= 2 && ReportPeer.isMemoryUsageHigh() &&
                (backStack.get(0).getIdleTime() >= maxIdleMillis)) {
            // The loop stops as soon as only one entry is left, memory is no longer high, or the
            // oldest entry has been idle for less than maxIdleMillis, so this method never purges
            // the last back entry.
            backStack.remove(0);
            ClientLogger.logMessage("HISTORY_MANAGER: Removed idle back report from history " + "Current Size: "
                    + backStack.size());
        }

        // Clean up the forward stack
        while (forwardStack.size() >= 1 && ReportPeer.isMemoryUsageHigh() &&
                (forwardStack.get(0).getIdleTime() >= maxIdleMillis)) {
            // Unlike the back stack, the forward stack can be emptied completely here.
            forwardStack.remove(0);
            ClientLogger.logMessage("HISTORY_MANAGER: Removed idle forward report from history " + "Current Size: "
                    + forwardStack.size());
        }

    }

    /**
     * Pairs a report with timestamps; idle time counts from the last getReport call, not from
     * creation.
     */
    public static class HistoryEntry {

        private ReportState report;

        private long lastAccess, created;

        public HistoryEntry(ReportState report) {
            this.report = report;
            created = System.currentTimeMillis();
            touch();
        }

        private void touch() {
            lastAccess = System.currentTimeMillis();
        }

        public long getIdleTime() {
            return (System.currentTimeMillis() - lastAccess);
        }

        public long getAge() {
            return (System.currentTimeMillis() - created);
        }

        public ReportState getReport() {
            // Reading the report counts as use, so an entry seen through peekBack() or
            // peekForward() starts a new idle period and escapes the next purge.
            touch();
            return report;
        }

    }

    /**
     * Runs forever: each cycle sleeps intervalMillis and then calls the callback.
     */
    public static class PeriodicTask implements Runnable {

        private long intervalMillis;

        private PeriodicCallback callback;

        public PeriodicTask(PeriodicCallback callback, long intervalMillis) {
            this.callback = callback;
            this.intervalMillis = intervalMillis;
        }

        public void run() {
            while (true) {
                try {
                    java.lang.Thread.sleep(intervalMillis);
                }
                catch (InterruptedException e) {
                    // An interrupt only prints the trace; the loop goes on, and the tick runs at
                    // once without waiting the full interval.
                    e.printStackTrace();
                }

                callback.onTick();
            }

        }
    }

    public static interface PeriodicCallback {
        public void onTick();
    }
}
