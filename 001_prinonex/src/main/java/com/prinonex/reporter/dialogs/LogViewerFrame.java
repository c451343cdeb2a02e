/*
 * Frame that shows a log as read-only text and offers three actions through a ButtonBar: the OK
 * slot reloads the text from ClientLogger, the Cancel slot saves the shown text to a file the user
 * picks, and the No slot hides the frame. logText keeps the last text passed to setLogText, and
 * that is what the save writes.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.UndoableTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LogViewerFrame extends JFrame
{
    private UndoableTextArea logArea;
    private String logText;
    private String logName;
    
    public LogViewerFrame(Component parent, String logName)
    {
        this.logName = logName;
        setTitle(SMDResourceBundle.getInstance().getCommonString("LogDialog.title"));
        String iconpath = SMDResourceBundle.getInstance().getCommonString(
                                                "SMDIconPath");
        setIconImage(IconLoader.loadBundleIcon(
                     SMDResourceBundle.getInstance(), iconpath).getImage());
                     
        // buildUI has to run before setLogText or reloadLog can be used, since it creates logArea.
        buildUI();
        setLocation(100, 200);
        setSize(600, 400);

    }
    
    public void setLogText(String logText)
    {
        this.logText = logText;
        logArea.setText(logText);
    }
    
    public void reloadLog()
    {
        // Reads the client log contents whatever logName this frame was opened with.
        logText = ClientLogger.getLogContents();
        setLogText(logText);
    }
    
    protected void buildUI()
    {
        JPanel mainPanel = new JPanel(new BorderLayout());
        logArea = new UndoableTextArea();
        logArea.setEditable(false);
        logArea.setText("");
        JScrollPane logScrollPane = new JScrollPane(logArea);
        
        ButtonBar buttonPanel = new ButtonBar(new ButtonBar.ButtonBarListener()
        {
            public void onOk()
            {
                reloadLog();
            }

            public void onCancel()
            {
                // The chooser starts at the file held in the reporter preferences and suggests
                // logName passed through Utils.appendDateTime; a null path means the user backed
                // out and nothing is written.
                String filePath = IconLoader.chooseFile(LogViewerFrame.this,
                                         "Text Files (*.txt)", ".txt",
                                         ReporterPreferences.getInstance().getFile(),
                                         Utils.appendDateTime(logName), true);
				if(filePath == null) return;
				try
				{
	                FileOutputStream writer = new FileOutputStream(filePath);
	                // String.getBytes with no argument encodes with the platform default charset.
	                writer.write(logText.getBytes());
                	writer.close();
                	
                	String msgKey = null;
                	
                	// Only the names ClientLog, ServerLog and DatabaseLog have a success message;
                	// for any other name the file is written without a confirmation.
                	if(Utils.checkEquals(logName, "ClientLog"))
                	{
                	    msgKey = "LogDialog.SavedClientLogSuccessfully";
                	}
                	else if(Utils.checkEquals(logName, "ServerLog"))
                	{
                	    msgKey = "LogDialog.SavedServerLogSuccessfully";
                	}                	
 	                else if(Utils.checkEquals(logName, "DatabaseLog"))
                	{
                	    msgKey = "LogDialog.SavedDatabaseLogSuccessfully";
                	}
                	if(!Utils.checkNullEmpty(msgKey))
                        IconLoader.showMessage(LogViewerFrame.this, SMDResourceBundle.getInstance().getMessage(msgKey));
				}
				catch (IOException ioe)
				{
				    // Write failures are logged and shown to the user instead of being thrown out
				    // of the button handler.
				    ClientLogger.logException(ioe);
				    IconLoader.showError(LogViewerFrame.this, ioe.getMessage());
				}
            }
            
            public void onNo()
            {
                setVisible(false);
            }
        },
        true, SMDResourceBundle.getInstance().getCommonString("refresh.label"),
        true, SMDResourceBundle.getInstance().getCommonString("save.label"),
        true, SMDResourceBundle.getInstance().getCommonString("close.label"));
        
        mainPanel.add(logScrollPane, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        getContentPane().add(mainPanel);
    }
}
