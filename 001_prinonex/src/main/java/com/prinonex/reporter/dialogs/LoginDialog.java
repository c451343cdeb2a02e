/*
 * Builds the login panel: an HTML pane beside a side bar holding user, password, language and
 * environment fields and a login button. The constructor calls buildLayout, which creates the
 * field members that everything else uses. populate must run before login, because it loads the
 * environment table, fills both combos and prefills the user name. login checks the input and
 * signs in through ReportDataAccess. On success it checks the license and stores the user and
 * database configuration in ApplicationContext. It then shows the home page and can open a report
 * named at populate time, and it saves the user name for the next populate.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.LicenseValidityResult;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.PaintedPanel;
import com.prinonex.ui.PasswordField;
import com.prinonex.ui.SMDApplet;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public class LoginDialog extends PaintedPanel {

    private JButton loginButton;
    private ReportMainPanel host;
    private JComboBox environmentCombo;
    private JComboBox languageCombo;
    private JLabel languageLabel;
    private JLabel environmentLabel;
    private LabeledTextField userField;
    private PasswordField passwordField;
    /**
     * Each row holds the database code at index 0 and the display name at index 1. Combo index i
     * maps to row i, because populate builds the combo from this array in order.
     */
    private String[][] environments;
    /**
     * Set only by populate. When false, login first logs out any user already held in
     * ApplicationContext.
     */
    private boolean languageEnabled = true;
    /**
     * Kept from populate and passed on, unchanged, when a report is opened after login.
     */
    private Map<String, Object> loginParams;
    private String reportName;
    private JApplet applet;

    /**
     * buildLayout must run first, because the combos and labels that are toggled below are created
     * there. Each optional row that is shown adds 30 pixels; with both shown the size is 300 by
     * 200, with neither 300 by 140.
     */
    public LoginDialog(ReportMainPanel h, JApplet app) {
        //-- Build UI Frame --
        //-- HTML File for Login page --
        host = h;
        applet = app;
        buildLayout();
        int height = 0;
        if (SMDDefaults.getInstance().isShowLangSelection()) {
            height += 30;
            languageCombo.setVisible(true);
            languageLabel.setVisible(true);
        } else {
            languageLabel.setVisible(false);
            languageCombo.setVisible(false);
        }
        if (SMDDefaults.getInstance().isShowEnvSelection()) {
            height += 30;
            environmentCombo.setVisible(true);
            environmentLabel.setVisible(true);
        } else {
            environmentCombo.setVisible(false);
            environmentLabel.setVisible(false);

        }
        //-- Language combo is disabled when language selection is not allowed.
        if (languageEnabled) {
            languageCombo.setEnabled(true);
        } else {
            languageCombo.setEnabled(false);
        }
        setSize(300, 140 + height);
    }

    /**
     * Reloads the panel's data for a new login and prefills the fields from paramMap ("login",
     * "password") or from the saved LAST_USER preference. A ServerException stops the remaining
     * steps and is shown as a message, but the default button is still set.
     */
    public void populate(Map<String, Object> paramMap, boolean enabled, String repName) {
        try {
            // With enabled false, any current user is logged out first (a failure is only logged)
            // and the server defaults are reloaded before the languages are read from them.
            if (enabled == false) {
                if (ApplicationContext.getInstance().getUserInfo() != null) {
                    // Logout the user.
                    try {
                        ReportDataAccess.getInstance().logout();
                    } catch (Exception e) {
                        ClientLogger.logException(e);
                    }
                }
                // Service Call to change server SMDDefaults
                ReportDataAccess.getInstance().loadDefaults();
            }
            languageEnabled = enabled;
            reportName = repName;
            loginParams = paramMap;
            languageCombo.setEnabled(enabled);
            // Get Code Tables
            environments = ReportDataAccess.getInstance().getReportDatabases();
            // A row with no display name shows its code instead; for example, a row {"PROD", null}
            // appears as "PROD".
            String environmentValues[] = new String[environments.length];
            for (int i = 0; i < environments.length; i++) {
                if (environments[i][1] != null) {
                    environmentValues[i] = environments[i][1];
                } else {
                    environmentValues[i] = environments[i][0];
                }
            }
            environmentCombo.setModel(new DefaultComboBoxModel<>(environmentValues));
            // Get the list of languages
            String[][] languages = SMDDefaults.getInstance().getLanguages();
            // Row 0 of the language table is the list of display names, and the entry matching the
            // bundle's current language is preselected.
            languageCombo.setModel(new DefaultComboBoxModel<>(languages[0]));
            languageCombo.setSelectedItem(Utils.getDisplayString(languages, SMDResourceBundle.getInstance().getLanguage()));
            String key = "LAST_USER";
            //-- Populate login params--
            String loginName = (String) paramMap.get("login");
            // When a login name is supplied, focus goes to the password field, and the password is
            // filled only if it is also supplied; in this branch the password field is otherwise
            // left as it was.
            if (loginName != null) {
                userField.setText(loginName);
                // invokeLater puts the focus request after the current work on the event dispatch
                // thread, so it runs once the field changes above are in place.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        passwordField.requestFocusInWindow();
                    }
                });
                String password = (String) paramMap.get("password");
                if (password != null) {
                    passwordField.setText(password);
                }
            } else {
                String last_user = ReportDataAccess.getInstance().getUiLayer().getPreference(key);

                if (!Utils.checkNullEmpty(last_user)) {
                    userField.setText(last_user);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            passwordField.requestFocusInWindow();

                        }
                    });
                } else {
                    userField.setText(null);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            userField.requestFocusInWindow();

                        }
                    });
                }
                // Without a supplied login name, any earlier password is always cleared.
                passwordField.setText(null);
            }

        } catch (ServerException se) {
            IconLoader.showMessage(this, se.getMessage());
        }
        // This runs even after a ServerException, so Enter still triggers the login button.
        applet.getRootPane().setDefaultButton(loginButton);
    }

    /**
     * Calls login only when both fields hold text and does nothing otherwise; unlike login, it
     * shows no message for empty input.
     */
    public void tryLogin() {
        if (Utils.getString(userField.getText()).length() != 0 && Utils.getString(passwordField.getPasswordText()).length() != 0) {
            login();
        }
    }

    /**
     * The form is put on the west side when the bundle's LoginDialogPosition is "Left" in any
     * case, and on the east side for any other value.
     */
    public void buildLayout() {
        PaintedPanel mainArea = new PaintedPanel(Color.white);
        mainArea.setLayout(new BorderLayout(0, 0));
        mainArea.add(ReportUtils.createHtmlPane(ApplicationContext.getInstance(), SMDResourceBundle.getInstance().getString("LoginPageHTML")), BorderLayout.CENTER);
        mainArea.add(createFormPanel(), SMDResourceBundle.getInstance().getUIString("LoginDialogPosition").equalsIgnoreCase("Left") ? BorderLayout.WEST : BorderLayout.EAST);

        add(mainArea);
    }

    /**
     * Creates and stores the field members that populate and login use. Grid rows in order are
     * user, password, language, environment and the button, whatever order the items are listed
     * in.
     */
    protected JPanel createFormPanel() {
        Color bgColor = null;
        Color sideBarColor = null;

        bgColor = SMDResourceBundle.getInstance().getColor("LoginDialogBackground");
        sideBarColor = SMDResourceBundle.getInstance().getColor("LoginDialogSideBarColor");

        //-- Build the UI --
        PaintedPanel form = new PaintedPanel(bgColor);

        PaintedPanel mainPanel = new PaintedPanel(bgColor);
        //-- User field
        LocalizedLabel userLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getCommonString("user.label"), true);
        userField = new LabeledTextField(new TextDocuments.LimitedDocument(100), 150);
        userField.setName(SMDResourceBundle.getInstance().getCommonString("user.label"));
        //-- Password field
        LocalizedLabel passwordLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getCommonString("password.label"), true);
        passwordField = new PasswordField(new TextDocuments.LimitedDocument(100));
        passwordField.setName(SMDResourceBundle.getInstance().getCommonString("password.label"));
        //-- SelectedEnv field
        environmentLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getCommonString("environment.label"), true);
        environmentCombo = new JComboBox();
        environmentCombo.setName(SMDResourceBundle.getInstance().getCommonString("environment.label"));
        environmentCombo.setBackground(bgColor);
        environmentCombo.setPreferredSize(new Dimension(150, 20));

        //-- Language field
        languageLabel = new JLabel(SMDResourceBundle.getInstance().getCommonString("language.label"));
        languageCombo = new JComboBox();
        languageCombo.setName(SMDResourceBundle.getInstance().getCommonString("language.label"));
        languageCombo.setBackground(bgColor);
        // Login button
        loginButton = new JButton(SMDResourceBundle.getInstance().getCommonString("login.label"));
        loginButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                login();
            }
        });
        loginButton.setBackground(bgColor);
        //-- Add Items to form --

        GridItem.addToPanel(form, new GridItem[]{
            new GridItem(userLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
            new GridItem(userField, 1, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
            new GridItem(passwordLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(passwordField, 1, 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(environmentLabel, 0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(environmentCombo, 1, 3, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(languageLabel, 0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(languageCombo, 1, 2, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(loginButton, 1, 4, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 30, 5, 5), 0, 0)});

        mainPanel.add(form, BorderLayout.NORTH);
        mainPanel.setBorder(new BevelBorder(BevelBorder.RAISED));

        PaintedPanel fComponent = new PaintedPanel(sideBarColor);
        String logo = SMDResourceBundle.getInstance().getCommonString("CustomerLogoPath");

        JLabel sideLbl = null;
        // A logo is configured when the bundle returns something other than the key itself
        boolean b = !logo.equals("CustomerLogoPath");

        if (b) {
            ImageIcon ic = IconLoader.loadBundleIcon(SMDResourceBundle.getInstance(), logo);
            sideLbl = new JLabel(ic);
        }
        PaintedPanel black2 = new PaintedPanel(sideBarColor);
        // The side bar shows the logo label when one is configured, else a plain panel. Without a
        // logo the form gets a 100-pixel top inset instead of 20, and an extra panel placed in the
        // form's grid cell with weight 1 fills the remaining space in the side bar colour.
        JComponent par = b ? sideLbl : black2;
        GridItem.addToPanel(fComponent, new GridItem[]{
            new GridItem(par, 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(20, 2, 0, 2), 0, 0),
            new GridItem(mainPanel, 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(b ? 20 : 100, 2, 0, 2), 0, 0),
            new GridItem(new PaintedPanel(sideBarColor), 0, 1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0)});

        return fComponent;
    }

    /**
     * The checks run in this order: environment chosen, both fields empty, user empty, password
     * empty. Each failure shows its own message and returns before any server call.
     */
    protected void login() {
        if (environmentCombo.getSelectedIndex() == -1) {
            IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("LoginDialog.NoEnvironment"));
            return;
        }
        if (IconLoader.isEmptyInput(userField) && IconLoader.isEmptyInput(passwordField)) {
            IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("LoginDialog.EmptyUserandPwd"));
            return;
        }
        if (IconLoader.isEmptyInput(userField)) {
            IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("LoginDialog.EmptyUser"));
            return;
        }

        if (IconLoader.isEmptyInput(passwordField)) {
            IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("LoginDialog.EmptyPwd"));
            return;
        }

        try {

            // get the selected value
            String environmentText = environments[environmentCombo.getSelectedIndex()][1];
            String environment = environments[environmentCombo.getSelectedIndex()][0];

            if (!languageEnabled) {
                if (ApplicationContext.getInstance().getUserInfo() != null) {
                    // Logout the user.
                    try {
                        ReportDataAccess.getInstance().logout();
                    } catch (Exception e) {
                        ClientLogger.logException(e);
                    }
                }
            }

            // Turns the displayed language name back into its database code; the same code is also
            // set as the session name below.
            String code = Utils.getDatabaseString(SMDDefaults.getInstance().getLanguages(), (String) languageCombo.getSelectedItem());
            // The result is an array holding the UserInfo at index 0 and the
            // SMDDatabaseConfiguration at index 1, as the casts below expect.
            Object[] paramTypes = (Object[]) ReportDataAccess.getInstance().loginUser(userField.getText(), passwordField.getPasswordText(), environment, code);
            //-- Reset the User Info
            UserInfo userInfo = (UserInfo) paramTypes[0];
            // Logins of type "Siebel" are handed to ReportPeer with the language code. This method
            // stores no user info and shows no message on that path.
            if (userInfo.getLoginType().equals("Siebel")) {
                if (!userInfo.getPositionMap().isEmpty()) {
                }
                if (ReportPeer.getInstance().handleSiebelLogin(userInfo, code)) {
                }
            } else if (userInfo.isValidUser()) {
                // The license restrictions are stored whatever the outcome. When hasLicenseError
                // returns false, the new session is logged out and the method returns before any
                // user info is stored; only a true result records the user.
                LicenseValidityResult licVal = ReportDataAccess.getInstance().checkLicenseValidity(environment, userField.getText());
                String msg = licVal.getValidityMsg();
                ApplicationContext.getInstance().setLicenseRestrictions(licVal.getLicenseRestrictions());
                if (!ReportPeer.getInstance().hasLicenseError(msg)) {
                    try {
                        ReportDataAccess.getInstance().logout();
                    } catch (Exception e) {
                        ClientLogger.logException(e);
                    }
                    return;

                } else {
                    ApplicationContext.getInstance().setUserInfo(userInfo);
                }
                SMDDatabaseConfiguration session = (SMDDatabaseConfiguration) paramTypes[1];
                // The display name is taken from column 1 and can be null, even though the combo
                // showed the code for such a row.
                session.setDisplayName(environments[environmentCombo.getSelectedIndex()][1]);
                ApplicationContext.getInstance().setDatabaseConfiguration(session);

                ApplicationContext.getInstance().getSession().setName(code);
                ApplicationContext.getInstance().getSession().setDate(new Date());

                //-- Remove the default button
                applet.getRootPane().setDefaultButton(null);

                // The home page is shown before the title is set, and the default button has
                // already been removed so Enter no longer triggers login.
                host.showHomePage();

                ReportPeer.getInstance().getApplet().changeTitle(environmentText, userField.getText());
            } else {
                // A rejected user gets the server's message when there is one, otherwise the
                // generic invalid-user text.
                if (userInfo.getMsg() != null) {
                    IconLoader.showMessage(this, userInfo.getMsg());
                } else {
                    IconLoader.showMessage(this, SMDResourceBundle.getInstance().getCommonString("invalidUser.msg"));
                }
            }
            //-- IF there is report information at Param, show display --
            if (ApplicationContext.getInstance().getUserInfo() != null) {
                try {
                    // This block runs after any branch above, as long as ApplicationContext holds
                    // a user. That includes a user that is still held after a failed attempt, or
                    // one set during Siebel handling.
                    String reportDefnName = reportName;
                    if (reportDefnName != null) {
                        Map uMap = ReportDataAccess.getInstance().getUniqueKeyMap(reportDefnName);
                        if (!uMap.isEmpty()) {
                            // Only the first key of the map is used, so when there are several
                            // keys the choice depends on the map's iteration order.
                            String skey = (String) uMap.keySet().iterator().next();
                            // The report opens only if the host reports it as available. The main
                            // display is shown first, and then the details are built with the
                            // saved login parameters.
                            if (host.isReportAvailable(skey)) {
                                ApplicationContext.getInstance().getMainPanel().showMainDisplay();
                                ReportDetails rDetails = ApplicationContext.getInstance().getReportState().createReportDetails(skey, null, true, null, loginParams);
                                ApplicationContext.getInstance().getReportState().showReport(rDetails);

                            }
                        }

                    }
                } catch (ServerException ex) {
                    // A failure while opening the report is logged and shown on the host's root
                    // panel without undoing the login, and the user name is still saved below.
                    ClientLogger.logException(ex);
                    IconLoader.showMessage(host.getRootPanel(), ex.getMessage());
                }

                // Saves the name under the same LAST_USER key that populate reads to prefill the
                // user field next time.
                ReportDataAccess.getInstance().getUiLayer().setPreference("LAST_USER", ApplicationContext.getInstance().getUserInfo().getUserName());
            }
        } catch (ServerException se) {
            // A ServerException from any server call in this method ends the attempt here: the
            // panel is made visible again and the message is shown.
            setVisible(true);
            IconLoader.showMessage(this, se.getMessage());
        }
    }
}
