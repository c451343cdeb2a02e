/*
 * Window that shows a running stream of chat messages from the data-access layer and can send
 * messages. startLogging puts an endless task on the peer's thread pool. That task blocks in
 * fetchLogMessage and appends each message to the read-only text area. The Send button posts a
 * message made of "Message" plus a random number; Close only hides the frame.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.UndoableTextArea;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LogDialog extends JFrame
{
    private UndoableTextArea logArea;
    
    public LogDialog( Component parent, String title )
    {
        setTitle(SMDResourceBundle.getInstance().getCommonString("LogDialog.title"));
        String iconpath = SMDResourceBundle.getInstance().getCommonString("SMDIconPath");
        setIconImage(IconLoader.loadBundleIcon(SMDResourceBundle.getInstance(), iconpath).getImage());
        // Components are created before the location and size are set.
        initComponents();
        setLocation(100,200);
        setSize(600,400);
    }

    public void startLogging()
    {
        // Each call submits another polling task that never returns, so it holds one pool thread
        // indefinitely; call it once per window.
        ReportPeer.getInstance().getThreadPool().execute(new Runnable(){
            public void run() {
                while (true){
                    logArea.append(fetchLogMessage());
                }
            }
        });
    }

    /**
     * Returns only once a message arrives. After any exception it prints the exception class and
     * message, pauses one second and retries. An interrupt during the pause is ignored and the
     * loop goes on.
     */
    private String fetchLogMessage(){
        while (true){
            try {
                return ReportDataAccess.getInstance().getChatMessage(null);
            } catch (Exception e) {
                System.out.println("General exception: " + e.getClass().getName() + ": " + e.getMessage());
            }

            try{
                Thread.sleep(1000);
            } catch (InterruptedException e){
                // Do nothing
            }
        }
    }

    /**
     * Failures are printed to standard output and not passed to the caller.
     */
    private void sendMessage(String message){
        try {
            ReportDataAccess.getInstance().sendChatMessage(null, message);
        } catch (Exception e) {
            System.out.println("General exception: " + e.getClass().getName() + ": " + e.getMessage());
        }
    }

    protected void initComponents()
    {

        JPanel panel = new JPanel(new BorderLayout());
        logArea = new UndoableTextArea();
        logArea.setEditable(false);
        logArea.setText("");
        JScrollPane scrollPane = new JScrollPane(logArea);

        ButtonBar buttonPanel = new ButtonBar(new ButtonBar.ButtonBarListener() {
            public void onOk() {
                // Sends "Message" followed by a random double, for example "Message0.4173".
                sendMessage("Message" + Math.random());
            }
            public void onCancel()
            {
                LogDialog.this.setVisible(false);
            }
            // The third button shares the close label, and its handler does nothing.
            public void onNo()
            {
            }
        }
                ,true
                ,SMDResourceBundle.getInstance().getCommonString("send.label")
                ,true
                ,SMDResourceBundle.getInstance().getCommonString("close.label")
                ,false
                ,SMDResourceBundle.getInstance().getCommonString("close.label")
        );

        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(panel);

    }

}
