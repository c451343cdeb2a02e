package com.prinonex.reporter.events;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ReportDetails;
import com.prinonex.reporter.data.SMDClientListener;
import com.prinonex.ui.RecentReportItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class maintains the state of the application, currently used primarily
 * for Most recently used report list for report menu updation
 */
public class StateManager {

    /**
     * Holds the list of currently registered report seletion listeners
     */
    private List<ReportSelectionListener> selectionListeners;

    /**
     * Holds the current MRU list
     */
    private List<RecentReportItem> mruList = new ArrayList<RecentReportItem>();

    /**
     * Lists of registered client listeners to be notified when html events
     * occur on embeded reports
     */
    private List<SMDClientListener> clientListeners;

    private Map<String, SMDClientListener> specialListeners;

    private static final int MAX_MRU_SIZE = 10;

    /**
     * Returns the MRU list where the most recently used is at the head of the
     * list and the least recently used is at the tail of the list
     *
     * @return a List of <code>RecentReportItem</code> objects
     */
    public List<RecentReportItem> getMRUList() {
        // The live list is returned, so changes made by the caller, including clearing it, change
        // the state held here.
        return mruList;
    }

    /**
     * cleans the MRU list
     */
    public void cleanMRUList() {
        mruList.clear();
    }

    /**
     * Publish Selection change
     *
     * @param details
     */
    public void setSelectedReport(ReportDetails details) {
        // Listeners are told in the order they were registered, and the source is always null
        // here.
        for (int i = 0; i < selectionListeners.size(); i++) {
            selectionListeners.get(i).onReportSelected(null, details);
        }
    }

    /**
     * Since a report has been opened / invoked add to the MRU list
     *
     * @param details
     */
    public void addMRU(ReportDetails details) {
        if (details != null) {

            // Any earlier entry with the same id is removed first, so a report appears at most
            // once and reopening it moves it to the head instead of adding a duplicate.
            for (int i = 0; i < getMRUList().size(); i++) {
                if (mruList.get(i).getValue().equals(details.getId())) {
                    mruList.remove(i);
                    break;
                }
            }

            // The newest entry always goes to index 0, which keeps the order most recent first
            // that getMRUList documents.
            mruList.add(0, new RecentReportItem(details.getName(), details.getId()));
            // Only one entry is added per call, so dropping the single entry at index MAX_MRU_SIZE
            // is enough to cap the list at 10; that is the oldest entry.
            if (mruList.size() > MAX_MRU_SIZE) {
                mruList.remove(MAX_MRU_SIZE);
            }
        }
    }

    public StateManager() {
        selectionListeners = new ArrayList<ReportSelectionListener>();
        clientListeners = new ArrayList<SMDClientListener>();
        specialListeners = new HashMap<String, SMDClientListener>();
    }

    /**
     * The listener goes into both the keyed map and the general list, so link clicks reach it like
     * any other client listener.
     */
    public void addSpecialListeners(String key, SMDClientListener listener) {
        specialListeners.put(key, listener);
        addClientListener(listener);
    }

    /**
     * Register a report selection listener
     *
     * @param listener
     */
    public void addReportSelectionListener(ReportSelectionListener listener) {
        selectionListeners.add(listener);
    }

    /**
     * Remove all report selection listeners
     */
    public void removeAllListners() {
        selectionListeners.clear();
    }

    /**
     * Add a client listener
     *
     * @param listener
     */
    public void addClientListener(SMDClientListener listener) {
        clientListeners.add(listener);
    }

    /**
     * Remove a client listener
     *
     * @param listener
     */
    public void removeClientListener(SMDClientListener listener) {
        clientListeners.remove(listener);
    }

    /**
     * Only the general list is changed; the key stays in specialListeners, so a later call with
     * the same key finds the listener again.
     */
    public void removeClientListener(String key) {
        SMDClientListener listener = specialListeners.get(key);

        if (listener != null) {
            removeClientListener(listener);
            ClientLogger.logMessage("Removed listener: " + key);
        }
        else {
            ClientLogger.logMessage("Listener : " + key + " not found");
        }
    }

    /**
     * Remove all client listeners
     */
    public void removeAllClientListener() {
        // specialListeners is not cleared here, so a keyed listener can still be looked up after
        // this call.
        clientListeners.clear();
    }

    /**
     * Notifies all client listeners that a link was clicked
     *
     * @param link
     */
    public void fireLinkedClicked(String link) {
        for (int i = 0; i < clientListeners.size(); i++) {
            clientListeners.get(i).linkClicked(link);
        }
    }
}
