/*
 * Fetches inbound email requests from the configuration cache on a pool thread and turns each into
 * a report item for the owning ReportScheduler, dropping any that fail. startSending submits at
 * most one fetch while the running flag is set. The task clears that flag once the inbox has been
 * read, before its items are built. buildReportItem resolves the sender to a user, falling back to
 * the GUEST account, then reads the report name from the subject. It queues an item only if the
 * user's groups may access that report. reload cancels and resubmits the task.
 */
package com.prinonex.server.scheduler;

import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.ConfigReloadEvent;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Polls email report requests and passes each valid one to the report scheduler. <BR>
 * Started again when a new configuration is loaded.
 */
public class EmailReportScheduler {

    /**
     * Owning scheduler: it supplies the database name for every environment lookup and receives
     * the built items.
     */
    private ReportScheduler server;
    /**
     * Set under the lock in startSending and cleared by the pool task once fetchInbox returns or
     * throws, so a second call during a fetch submits nothing.
     */
    private boolean running = false;
    /**
     * Last submitted task; it stays null until the first startSending, which keeps reload from
     * starting anything before then.
     */
    private Future<?> pendingTask;

    public EmailReportScheduler(ReportScheduler server) {
        this.server = server;
    }

    public void reload(ConfigReloadEvent event) throws ServerException {
        if (pendingTask != null) {
            // cancel(true) interrupts a fetch still in progress. If it returns false because the
            // task already finished or was cancelled, running is left as it is, so startSending
            // only resubmits when the flag is already clear.
            if (pendingTask.cancel(true)) {
                running = false;
            }
            startSending();
        }
    }

    public synchronized void startSending() {
        if (!running) {
            running = true;
            pendingTask = ServerManager.getInstance().getThreadPool().submit(new Runnable() {
                public void run() {
                    LogManager.logDebug("SCHEDULER: Start getting email reports");
                    List l;
                    try {
                        l = ServerManager.getInstance().getEnvironment(server.getDatabaseName()).getConfigCache().fetchInbox();
                    } finally {
                        // Cleared in finally so a failed fetch still allows the next startSending;
                        // the items below are processed with the flag already clear.
                        running = false;
                    }
                    LogManager.logDebug("SCHEDULER: End getting email reports");

                    if (l != null) {
                        for (Object o : l) {
                            // Each inbox entry is expected to be a map holding "email" and
                            // "subject" keys.
                            Map map = (Map) o;
                            ScheduleReportItem sri = buildReportItem(map);
                            // Entries that yield no item are skipped without stopping the loop
                            // over the rest.
                            if (sri == null) {
                                continue;
                            }

                            server.addItem(sri);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null when neither the sender nor GUEST can be found, the subject is null, no report
     * name is given, the report has no owner id, or access is refused; any exception is logged
     * rather than thrown.
     */
    public ScheduleReportItem buildReportItem(Map<String, String> map) {
        ScheduleReportItem sri = null;

        try {
            String email = map.get("email");
            String subject = map.get("subject");
            String databaseName = server.getDatabaseName();
            ReportUser u = ServerManager.getInstance().getEnvironment(databaseName).getDaoFactory().getUserDAO().getUser(email);

            if (u == null) {
                u = ServerManager.getInstance().getEnvironment(databaseName).getDaoFactory().getUserDAO().getById("GUEST");   // Call default GUEST user if user account not exists
                if (u == null) {
                    LogManager.logDebug("No user found with email: " + email);
                    return null;
                }
                LogManager.logDebug("No user found with email: " + email + " processing with GUEST user");
            } else if (!u.isRemoteUser()) {
                u = ServerManager.getInstance().getEnvironment(databaseName).getDaoFactory().getUserDAO().getById("GUEST");
                if (u == null) {
                    LogManager.logDebug("No remote user found with email: " + email);
                    return null;
                }
                LogManager.logDebug("No remote user found with email: " + email + " processing with GUEST user");
            }

            if (subject != null) {
                String newSubject = subject.trim();
                String uid = null, reportFriendlyName = null;

                // Pairs are parsed from the whole subject before the HELP/MENU check, so their
                // values still feed the parameter string for those keywords.
                Map<String, String> mp = Utils.getNameValuePairs(newSubject, ",", true);
                String reportName = null;
                // The keyword match is case-insensitive and by prefix, so a subject such as "Help
                // me" selects HELP.
                if (newSubject.toUpperCase().startsWith("HELP")) {
                    reportName = "HELP";
                } else if (newSubject.toUpperCase().startsWith("MENU")) {
                    reportName = "MENU";
                } else {
                    reportName = mp.get("REPORT");
                }

                if (reportName != null) {
                    // The value returned for the name is what gets stored as the report id on the
                    // item.
                    uid = ServerManager.getInstance().getEnvironment(databaseName).getDaoFactory().getReportDAO().getReportOwner(reportName);
                    if (uid != null) {
                        // check that the user is authorised to view the report
                        if (ServerManager.getInstance().getEnvironment(databaseName).getDaoFactory().getReportDAO().checkReportAccess(uid, u.getGroups())) {
                            sri = new ScheduleReportItem();
                            sri.setReportId(uid);
                            // All parsed pairs, including the REPORT one, go into the encoded
                            // parameter string.
                            String pStr = SMDUtils.encodeParameterString(mp);
                            sri.setParameterString(pStr);
                        } else {
                            LogManager.logDebug("Report: " + reportName + " not authorised to User: " + u.getLoginId());
                        }
                    } else {
                        LogManager.logDebug("No report found with uid: " + reportName);
                    }
                }

                if (sri != null) {
                    // The login id comes from the resolved user, which may be GUEST, while the
                    // email id stays the sender's address.
                    sri.setUserName(u.getLoginId());
                    sri.setEmailId(email);
                    sri.setEmailType(null);
                    sri.setOutputFormat(null);
                    sri.setExtraInfo(SMDConfiguration.getInstance().getServerHome());
                }
            }
        } catch (Exception ex) {
            LogManager.logError("SCHEDULER: Error Processing eReports", ex);
        }
        return sri;
    }
}
