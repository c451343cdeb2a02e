package com.prinonex.reporter.events;

import com.prinonex.common.MasterKeyDetails;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

/**
 * Callback interface for master actions
 * 
 */
public interface MasterKeyListener {

    /**
     * Callback for mouse event
     * 
     * @param e
     * @param details
     * @param container
     * @param view
     * @param rcvr
     */
    public void onMouseEvent(MouseEvent e, MasterKeyDetails details, Object container, Object view, Object rcvr);

    /**
     * Callback for action event
     * 
     * @param e
     * @param details
     * @param container
     * @param view
     * @param rcvr
     */
    public void onActionEvent(ActionEvent e, MasterKeyDetails details, Object container, Object view, Object rcvr);
}
