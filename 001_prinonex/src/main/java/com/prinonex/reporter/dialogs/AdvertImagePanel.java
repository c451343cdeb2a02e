/*
 * Shows one advert's image as a label and, when the advert has a non-empty click URL, makes the
 * whole panel clickable with a hand cursor. A click first opens the URL through ReportPeer. It
 * then sends a log record to ReportDataAccess carrying the advert id, log type 1 and the current
 * user's name. A ServerException from logging is only written to the client log, so the URL has
 * already opened even when logging fails.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.AdvertLogRecord;
import com.prinonex.common.AdvertRecord;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.PaintedPanel;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class AdvertImagePanel extends PaintedPanel{
    private AdvertRecord advertRecord;
    /**
     * Shared by every instance, since the predefined hand cursor holds no per-panel state.
     */
    private static final Cursor handCursor=Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    public AdvertImagePanel(AdvertRecord record){
        // The record must be stored before buildContent runs, because buildContent and the click
        // handler both read this field.
        advertRecord=record;
        buildContent();
    }
    
    private void buildContent(){
        ImageIcon image=new ImageIcon(advertRecord.getContent());
        this.add(new JLabel(image));
        // Without a click URL no listener or cursor is attached, so clicks on the panel do nothing
        // and no log record is sent.
        if(!Utils.checkNullEmpty(advertRecord.getClickUrl())){
          this.addMouseListener(new MouseAdapter(){
              @Override
                public void mouseClicked(MouseEvent evt){
                    ReportPeer.getInstance().openUrl(advertRecord.getClickUrl());
                    AdvertLogRecord record=new AdvertLogRecord();
                    record.setAdvertId(advertRecord.getAdvertId());
                    record.setLogType(1);
                    // The user name is read at click time, not at construction, so it reflects
                    // whoever is logged in when the advert is clicked.
                    record.setLoginId(ApplicationContext.getInstance().getUserInfo().getUserName());
                    try{
                        ReportDataAccess.getInstance().logAdvert(record);
                    }catch(ServerException ex){
                       ClientLogger.logMessage(ex.getMessage());
                    }
                }
            });
          this.setCursor(handCursor);
        }
    }
}
