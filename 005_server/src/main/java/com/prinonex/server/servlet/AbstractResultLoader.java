/*
 * Runs a two-stage load: fetchPrimary items go only to handleItem, while fetchSecondary items go
 * to handleItem and are then appended to results. Subclasses supply both fetches and the per-item
 * hook, and a null list from either fetch counts as empty.
 */
package com.prinonex.server.servlet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResultLoader<T> {
    
    protected Object context;
    
    /**
     * Held as a field and never cleared, so each further load() call appends another batch of
     * secondary items to the same list.
     */
    protected List<T> results = new ArrayList<T>();
    
    protected AbstractResultLoader() {
    }
    
    /**
     * Load results.
     * 
     * @return results
     * @throws SQLException if database error occurs
     */
    public List<T> load() throws SQLException {
        List<T> items = fetchPrimary();
        for (int i = 0; items != null && i < items.size(); i++) {
            handleItem(items.get(i));
        }
        // The primary batch is fully handled before the secondary fetch starts, so handleItem may
        // rely on primary items having been seen.
        items = fetchSecondary();
        for (int i = 0; items != null && i < items.size(); i++) {
            handleItem(items.get(i));
            results.add(items.get(i));
        }
        return results;
    }
    
    protected abstract List<T> fetchSecondary() throws SQLException;

    protected abstract List<T> fetchPrimary() throws SQLException;

    protected abstract void handleItem(T item);
}
