package com.prinonex.reporter.events;

import java.awt.event.ActionEvent;

/**
 * 
 * Callback invoked when a named action is triggered.
 * 
 */
public interface ActionCallback {

    /**
     * Called for the triggered action.
     * 
     * @param event
     * @param actionString
     */
    public void onAction(ActionEvent event, String actionString);

}
