/*
 * Watches one running statement on its own thread, in two timed steps. After warningTimeout
 * seconds it stops the request's keep-alive helper and writes a serialized "Query timeout"
 * ServerException of type 1 to the response. After cancelTimeout seconds in total it marks the
 * query as cancelled in the session and cancels the statement. isTimedOut lets the caller learn
 * afterwards whether either step was reached.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.ServerException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

public class QueryTimeoutTask implements Runnable {
    private SourceInfo sourceInfo;
    private Statement statement;
    private String queryId;
    private int warningTimeout;
    private int cancelTimeout;
    private boolean timedOut = false;

    public QueryTimeoutTask(String queryId, int warningTimeout, int cancelTimeout, SourceInfo sourceInfo, Statement statement) {
        this.warningTimeout = warningTimeout;
        this.cancelTimeout = cancelTimeout;
        this.sourceInfo = sourceInfo;
        this.statement = statement;
        this.queryId = queryId;
    }

    public void run() {
        try {
            IOException writeError = null;
            if (warningTimeout != 0) {
                // Timeouts are in seconds. A warning timeout of 0 skips both the wait and the
                // warning.
                Thread.sleep(warningTimeout * 1000);
                LogManager.logDebug("Query timeout warning happend");

                ServerException se = new ServerException("Query timeout");
                se.setType(1);

                if (sourceInfo != null) {
                    if (sourceInfo.getResponse() != null) {
                        KeepAliveRunnable alive = (KeepAliveRunnable) sourceInfo.getInfoMap().get("KeepAliveThread");
                        if (alive != null) {
                            // The keep-alive helper is stopped first, so it does not write to the
                            // response alongside the warning.
                            alive.stop(false);
                        }
                        try {
                            ServletResponseUtils.writeSerialized(sourceInfo.getResponse(), se);
                        } catch (IOException e) {
                            // A write failure is held back so the cancel step below still runs.
                            writeError = e;
                        }
                    }
                }

                timedOut = true;
            }

            if (cancelTimeout != 0) {
                // Both timeouts count from the start. With warning 10 and cancel 30, the task
                // waits 10 then 20 more seconds. With warning 0 it waits the full cancel time.
                Thread.sleep((cancelTimeout - warningTimeout) * 1000);

                // mark query as cancelled
                if (queryId != null) {
                    // The statement is recorded under the query id before cancelling, so the
                    // cancel can be linked back to this query.
                    SessionManager.getInstance().setAttribute(queryId, "CANCEL_STATEMENT", null, statement);
                }

                LogManager.logDebug("Query timeout error happend");
                statement.cancel();
                timedOut = true;
            }

            // A held-back write error is rethrown only to be logged below.
            if (writeError != null) {
                throw writeError;
            }
        } catch (InterruptedException e) {
            // ignored
        } catch (SQLException e) {
            // ignored
        } catch (IOException e) {
            LogManager.logDebug("Query timeout warning could not be written: " + e.getMessage());
        }
    }

    public boolean isTimedOut() {
        return timedOut;
    }
}
