/*
 * Applet base that runs in two modes: hosted by a browser when no SMDApplication is given, or
 * embedded in an SMDApplication frame. In browser mode, parameters, code base and applet context
 * come from the applet runtime, and the loader page is driven through javascript: URLs for
 * progress, hiding the loader and the title. In frame mode, parameters come from the application's
 * Properties, getAppletContext returns null so every javascript: call is skipped, and the frame
 * itself is sized, titled and given an icon. Subclasses build their UI in initApplet. destroy
 * unregisters the instance from WindowRegistry, matching the register call made by
 * checkMultipleWindow.
 */
package com.prinonex.ui;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.applet.AppletContext;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SMDApplet extends JApplet {

    protected SMDApplication application;

    public SMDApplet() {
        this(null);
    }

    public SMDApplet(SMDApplication application) {
        this.application = application;
    }

    @Override
    public void init() {
        // Disable Direct3D for the Java versions where it is broken
        String javaVersion = System.getProperty("java.version");
        // The sun.java2d.d3d system property is set to false only when the running version string
        // exactly matches one of these four values.
        if(Utils.checkEquals("1.6.010", javaVersion) ||
           Utils.checkEquals("1.6.0_11", javaVersion) ||
           Utils.checkEquals("1.6.0_12", javaVersion) ||
           Utils.checkEquals("1.6.0_13", javaVersion)){
            
            Utils.logInfo("Disabling Direct3D as it is broken in version " + javaVersion);
            System.setProperty("sun.java2d.d3d", "false");
        }
        
        // Reports progress 50 to the loader page when the loader parameter is on; otherwise the
        // call does nothing.
        updateProgress(50);

        // In browser mode, UI construction is queued on the event dispatch thread and runs after
        // init returns. In frame mode it runs at once, because SMDApplication has already added
        // the applet to its content pane, so setSizeAndIcon can find the frame.
        if (application == null) {
            // Load at the last only
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    initApplet();
                    setIcon();
                }
            });
        } else {
            initApplet();
            setSizeAndIcon();
            
        }
    }
    

    /**
     * set the initial position location 
     */
    protected void setStartLocation(){
        // windowForComponent returns null when the applet has no window ancestor, and the
        // instanceof check covers that case too.
        Window parent = SwingUtilities.windowForComponent(this);
        if(parent instanceof JFrame){
            JFrame f = (JFrame)parent;
            f.setLocation(50, 10);
        }
    }
    
    protected void setIcon(){
        Window parent = SwingUtilities.windowForComponent(this);
        if(parent instanceof JFrame){
            JFrame f = (JFrame)parent;          
            
            if(!f.isResizable()){
                f.setResizable(true);
            }

            final String iconName = SMDResourceBundle.getInstance().getCommonString("SMDIconPath");
            ImageIcon icon = IconLoader.loadBundleIcon(SMDResourceBundle.getInstance(), iconName);
            f.setIconImage(icon.getImage());
        }
    }
    
    protected void setSizeAndIcon(){
        Window parent = SwingUtilities.windowForComponent(this);
        if(parent instanceof JFrame){
            JFrame f = (JFrame)parent;          
            
            if(!f.isResizable()){
                f.setResizable(true);
            }
            
            // Set the size to 90 % of screen size
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            // Example: a 1920 x 1080 screen gives 1728 x 972, with the casts dropping any
            // fraction.
            int newWidth = (int)(d.getWidth() * 0.90);
            int newHeight = (int)(d.getHeight() * 0.90);
            Dimension newSize = new Dimension(newWidth, newHeight);
            f.setSize(newSize);
            
            final String iconName = SMDResourceBundle.getInstance().getCommonString("SMDIconPath");
            ImageIcon icon = IconLoader.loadBundleIcon(SMDResourceBundle.getInstance(), iconName);
            f.setIconImage(icon.getImage());
        }
    }
    

    public void start() {
        // With the loader off, hideLoadingMsg returns at once and only the frame position is set.
        hideLoadingMsg();
        setStartLocation();
    }

    /**
     * Hook for subclasses; the base class does nothing here.
     */
    protected void initApplet() {

    }

    protected void hideLoadingMsg() {
        if (!isShowLoader()) {
            return;
        }

        ClientLogger.logMessage("Hide load message");
        try {
            AppletContext ctx = getAppletContext();
            if (ctx != null) {
                // Asks the browser to open a javascript: URL, which runs the page's hideLoadingMsg
                // function.
                ctx.showDocument(new URL("javascript:hideLoadingMsg()"));
            }
        }
        catch (MalformedURLException e) {
            ClientLogger.logException(e);
        }
    }

    protected void updateProgress(int value) {
        if (!isShowLoader()) {
            return;
        }

        ClientLogger.logMessage("Update progress: " + value);
        String report = "Loading applet...";

        try {
            AppletContext ctx = getAppletContext();

            if (ctx != null) {
                // Example: a value of 50 yields javascript:setProgress(50,"Loading applet...").
                // Any exception, not only a malformed URL, is logged and then ignored.
                ctx.showDocument(new URL("javascript:" + "setProgress(" + value + ",\"" + report + "\"" + ")"));
            }

        }
        catch (Exception e) {
            ClientLogger.logException(e);
        }
    }

    public void changeTitle(String env, String login) {
        // With the loader on, only the page is asked to change the title, and in frame mode the
        // context is null so the title stays as it is. Without the loader, the frame title is
        // rewritten.
        if (isShowLoader()) {
            try {
                AppletContext ctx = getAppletContext();

                if (ctx != null) {
                    ctx.showDocument(new URL("javascript:" + "changeTitle(" + "\"" + env + "\""
                            + ",\""
                            + login
                            + "\"" + ")"));
                }
            }
            catch (Exception e) {
                ClientLogger.logException(e);
            }
        }else{
            //If no loader, then change the title
            Window parent = SwingUtilities.windowForComponent(this);
            if(parent instanceof JFrame){
                JFrame f = (JFrame)parent;
                final String newTitle = buildTitle(f.getTitle(), env, login);
                f.setTitle(newTitle);
            }
        }

        ClientLogger.logMessage("Title changed, Env: " + env + ", Login:" + login);
    }
    
    private String buildTitle(String currentTitle, String env, String login){
        // Everything from the first "(" is treated as the previous Env/Login suffix and removed,
        // so repeated calls do not stack suffixes; a "(" at index 0 is not stripped. Example:
        // "Reports (Env: A, Login: b)" with env "B" and login "c" becomes "Reports (Env: B, Login:
        // c)".
        final int pos = currentTitle.indexOf("(");
        if(pos > 0){
            currentTitle = currentTitle.substring(0, pos).trim();
        }
        return (currentTitle + " (Env: "+env+", Login: "+login+")");
    }

    /**
     * Call a JavaScript function specified by the user
     * 
     * @param functionName
     */
    public void callJavaScriptFunction(String functionName) {
        try {
            AppletContext ctx = getAppletContext();
            if (ctx != null) {
                // The function name follows javascript: exactly as given, so it must include its
                // own parentheses and arguments.
                ctx.showDocument(new URL("javascript:" + functionName));
            }

        }
        catch (MalformedURLException e) {
            ClientLogger.logException(e);
        }
    }

    public URL getCodeBase(){
        if(application == null){
            return super.getCodeBase();
        }
        else {
            try {
                // The SERVER property serves as the code base, and a trailing slash is added so
                // relative paths resolve beneath it. If SERVER is not set, building the URL
                // throws, the trace is printed and null is returned.
                String codeBase = application.getProperties().getProperty("SERVER");
                if(codeBase != null && !codeBase.endsWith("/")){
                    codeBase = codeBase + "/";
                }
                return new URL(codeBase);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
    
    public String getParameter(String name){
        if(application == null){
            return super.getParameter(name);
        }else{
            // In frame mode, parameters are plain properties taken from the command line or the
            // config file.
            return application.getProperties().getProperty(name);
        }
    }
    
    /**
     * Returns the named parameter, URL decoded
     * @param name
     * @return the decoded value, or null if the parameter is not set
     */
    public String getParameterDecoded(String name){
        String paramVal = getParameter(name);
        
        if(paramVal != null){
            try{
                // If decoding fails, the raw value is returned unchanged; for example "a%20b"
                // decodes to "a b".
                paramVal = URLDecoder.decode(paramVal, "UTF-8");
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return paramVal;
    }
    
    public boolean isShowLoader(){
        String loader = getParameterDecoded("loader");
        
        // Only "true", in any letter case, turns the loader on; a missing parameter means it is
        // off.
        return "true".equalsIgnoreCase(loader);
    }
    


    public URL getDocumentBase(){
        if(application == null){
            return super.getDocumentBase();
        }
        else {
            // In frame mode, the document base and the code base are the same SERVER URL.
            return getCodeBase();
        }
    }
    
    public void setJMenuBar(JMenuBar menuBar){
        super.setJMenuBar(menuBar);
    }
    
    public void showStatus(String status){
        if(application == null){
            // Status text is dropped in frame mode.
            super.showStatus(status);
        }
    }
    
    public AppletContext getAppletContext() {
        if(application == null){
            return super.getAppletContext();
        }
        else {
            // Returning null in frame mode is what makes every javascript: helper above skip its
            // call.
            return null;
        }
    }

    /**
     * Registers this applet; shows a message if another reports window is already open
     * @return true if the applet was registered
     */
    protected boolean checkMultipleWindow(){
        // When WindowRegistry refuses the instance, the user is shown a message and the caller
        // gets false.
        boolean registered = (WindowRegistry.getInstance().register(this));
        
        if(!registered){
            JOptionPane.showMessageDialog(this, "You cannot have multiple reports windows open simultaneously");
        }
        
        return registered;
    }

    /**
     * Calls destroyApplet() to unregister the applet
     */
    @Override
    public void destroy() {
        // SMDApplication calls destroy when its frame closes, so the registry entry is released
        // there as well.
        destroyApplet();
    }
    
    protected void destroyApplet(){
        WindowRegistry.getInstance().unregister(this);
    }

}
