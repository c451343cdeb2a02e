/*
 * Abstract frame that runs an SMDApplet outside a browser. initialise loads properties from the
 * command-line arguments or from a config file, builds the UI around the subclass's applet and
 * sets the title. createUI drives the applet lifecycle itself, and on window close it hides the
 * frame, destroys the applet and exits the JVM. The applet reads its parameters and code base
 * through getProperties, so loadConfig must run before createUI.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;

public abstract class SMDApplication extends JFrame {

    protected SMDApplet applet;

    /**
     * Null until loadConfig runs.
     */
    protected Properties properties;

    public SMDApplication() {

    }

    public void initialise(String[] args) {
        loadConfig(args);
        createUI();
        setTitle(SMDResourceBundle.getInstance().getString("Title"));
    }

    public void createUI() {
        applet = createApplet();
        getContentPane().add(applet);
        // The applet must already be in the frame here, because its init and start look up the
        // enclosing JFrame to size, place and give it an icon.
        applet.init();
        applet.start();
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                SMDApplication.this.setVisible(false);
                try {
                    // Exceptions from destroy are only printed, so the exit below still happens.
                    applet.destroy();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                System.exit(0);
            }
        });
    }

    public Properties getProperties() {
        return properties;
    }

    protected void loadConfig(String[] args) {
        properties = new Properties();

        // Arguments are positional: server first, then login, password and report; for example,
        // two arguments set only SERVER and login.
        if (args != null && args.length > 0) {
            properties.setProperty("SERVER", args[0]);

            if (args.length > 1) {

                properties.setProperty("login", args[1]);

                if (args.length > 2) {
                    properties.setProperty("password", args[2]);
                }

                if (args.length > 3) {
                    properties.setProperty("report", args[3]);
                }
            }
        }
        else {
            FileInputStream fis = null;
            try {
                String props = "ApplicationConfig.props";
                // Read from the working directory; if the file is missing or unreadable, a message
                // is logged and properties stays empty, so every parameter lookup returns null.
                fis = new FileInputStream(props);
                properties.load(fis);
                fis.close();
            }
            catch (Exception ex) {
                Utils.logInfo("Unable to load config  file");
            }
            finally {
                try {
                    Utils.closeInputStream(fis);
                }
                catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
        }
    }

    /**
     * Subclasses return the applet to host; an applet built without this frame as its application
     * would behave as in browser mode and ignore these properties.
     */
    protected abstract SMDApplet createApplet();
}
