/*
 * Builds the admin login screen: a welcome page supplied by the main window, next to a side panel
 * with user, password, environment and language controls and a login button. The constructor lays
 * out the controls and shows or hides the language and environment rows according to SMDDefaults.
 * initFields must run before login, because it loads the environment rows that login indexes by
 * combo position; it also fills the languages and prefills credentials. login validates the input,
 * authenticates against the server and checks the license. On success it stores the user and
 * database configuration in AdminContext and switches the main window to its main display.
 */
package com.prinonex.admin;

import com.prinonex.common.LicenseValidityResult;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.PasswordField;
import com.prinonex.ui.SMDApplet;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Dialog for login.
 *  
 */
public class LoginDialog extends BasePanel
{

  private JButton loginButton;

  /**
   * Main window that supplies the welcome page and is told to show its main display after a
   * successful login.
   */
  private AdminMainWindow loginPanel;

  private JComboBox environmentCombo;

  private JComboBox languageCombo;
  
  private JLabel languageLabel;
  
  private JLabel environmentLabel;

  private LabeledTextField userField;

  private PasswordField passwordField;

  /**
   * Rows from the server: column 0 is the key passed to login, and column 1 is the display title,
   * which may be null. Row order matches the environment combo order.
   */
  private String[][] environments;

  /**
   * When false, initFields and login end any logged-in session before starting a new one, and
   * initFields also clears the client cookie.
   */
  private boolean languageSelectable = true;

  /**
   * Applet whose root pane gets the login button as default button, so Enter submits; it is
   * cleared after a successful login.
   */
  private JApplet applet;

  /**
   * The constructor.
   *
   * @param loginPanel the main window.
   * @param applet the applet.
   */
  public LoginDialog(AdminMainWindow loginPanel, JApplet applet)
  {
    this.loginPanel = loginPanel;
    this.applet = applet;
    buildLayout();
    // Each optional row that is shown adds 30 pixels, so with both language and environment
    // visible the size is 140 + 60 = 200 high.
    int extraHeight = 0;
    if (SMDDefaults.getInstance().isShowLangSelection())
    {
      extraHeight += 30;
      languageCombo.setVisible(true);
      languageLabel.setVisible(true);
    }
    else
    {
      languageLabel.setVisible(false);
      languageCombo.setVisible(false);
    }
    
    if (SMDDefaults.getInstance().isShowEnvSelection())
    {
      extraHeight += 30;
      environmentCombo.setVisible(true);
      environmentLabel.setVisible(true);
    }
    else
    {
      environmentCombo.setVisible(false);
      environmentLabel.setVisible(false);
    }
    
    // Applies the field's current value; initFields later overwrites it and re-applies it to the
    // combo.
    if (languageSelectable)
    {
      languageCombo.setEnabled(true);
    }
    else
    {
      languageCombo.setEnabled(false);
    }

    setSize(300, 140 + extraHeight);
  }

  /**
   * Initialize the login dialog with a map of different
   * init fields.
   *
   * @param map the map of init fields.
   * @param languageSelectable if the language is selectable
   */
  public void initFields(Map<String, String> map, boolean languageSelectable)
  {
    try
    {
      // Logout failures are only logged, so filling the fields goes on even if the old session
      // cannot be closed.
      if (!languageSelectable && AdminContext.getInstance().getUserInfo() != null)
      {
        try
        {
          AdminServerClient.getInstance().logout();
        }
        catch (Exception e)
        {
          ClientLogger.logException(e);
        }
      }

      if (!languageSelectable)
      {
        AdminServerClient.getInstance().setCookie(null);
      }
      this.languageSelectable = languageSelectable;
      languageCombo.setEnabled(languageSelectable);

      // Environments are fetched again on every call. A row with no title shows its key instead,
      // so {"PROD", null} appears as "PROD".
      environments = AdminServerClient.getInstance().getReportDatabases();
      String[] environmentNames = new String[environments.length];
      for (int i = 0; i < environments.length; i++)
      {
        if (environments[i][1] != null)
        {
          environmentNames[i] = environments[i][1];
        }
        else
        {
          environmentNames[i] = environments[i][0];
        }
      }
      environmentCombo.setModel(new DefaultComboBoxModel(environmentNames));

      String[][] languages = SMDDefaults.getInstance().getLanguages();
      // Row 0 of the language table holds the display names; the bundle's current language is
      // converted to its display string so that it is preselected.
      languageCombo.setModel(new DefaultComboBoxModel(languages[0]));
      languageCombo.setSelectedItem(Utils.getDisplayString(languages, SMDResourceBundle.getInstance().getLanguage()));

      // A "login" entry in the map takes precedence over the stored LAST_USER preference, and a
      // "password" entry is used only together with it.
      String userName = map.get("login");
      if (userName != null)
      {
        userField.setText(userName);
        // Focus is requested through invokeLater so that it runs after pending event-queue work
        // such as showing the panel; a known user sends focus to the password field.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            passwordField.requestFocusInWindow();
          }
        });

        String password = map.get("password");
        if (password != null)
        {
          passwordField.setText(password);
        }
      }
      else // If no user is specified try to get the last user used
      {
        String lastUser = AdminServerClient.getInstance().getUiLayer().getPreference("LAST_USER");
        if (!Utils.checkNullEmpty(lastUser))
        {
          userField.setText(lastUser);
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              passwordField.requestFocusInWindow();
            }
          });
        }
        else
        {
          // With no known user, the field is emptied and gets the focus instead.
          userField.setText(null);
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              userField.requestFocusInWindow();
            }
          });
        }
        // The password is cleared only in this branch; when a login name is given without a
        // password, any existing password text stays.
        passwordField.setText(null);
      }
    }
    catch (ServerException e)
    {
      // A ServerException from any step aborts the remaining setup, but the default button below
      // is still set.
      DialogUtils.showError(this, e.getMessage());
    }
    applet.getRootPane().setDefaultButton(loginButton);
  }

  /**
   * Try to login if the user and password fields are not empty
   */
  public void tryLoginIfFilled()
  {
    // Unlike login, this shows no message when either field is empty; it just skips the attempt.
    if (Utils.getString(userField.getText()).length() == 0
      || Utils.getString(passwordField.getPasswordText()).length() == 0)
    {
      // do nothing
    }
    else
    {
      login();
    }
  }

  private void buildLayout()
  {
    BasePanel outer = new BasePanel(Color.white);
    outer.setLayout(new BorderLayout(0, 0));
    outer.add(loginPanel.createWelcomePage(), BorderLayout.CENTER);
    // The side panel goes to the west only when the UI string LoginDialogPosition equals "Left",
    // ignoring case; any other value puts it east.
    outer.add(createSidePanel(), (SMDResourceBundle.getInstance().getUIString("LoginDialogPosition").equalsIgnoreCase("Left") ? BorderLayout.WEST : BorderLayout.EAST));
    this.add(outer);
  }

  /**
   * Create the side panel with user name/password and environment/language drop
   * down.
   *
   * @return the side panel with controls.
   */
  protected JPanel createSidePanel()
  {
    Color background = SMDResourceBundle.getInstance().getColor("LoginDialogBackground");
    Color sideBarColor = SMDResourceBundle.getInstance().getColor("LoginDialogSideBarColor");
    BasePanel outerPanel = new BasePanel(background);
    BasePanel fieldsPanel = new BasePanel(background);
    LocalizedLabel userLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getCommonString("user.label"), true);
    // User and password input is capped at 100 characters by the limited document.
    userField = new LabeledTextField(new TextDocuments.LimitedDocument(100), 150);
    userField.setName(SMDResourceBundle.getInstance().getCommonString("user.label"));

    LocalizedLabel passwordLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getCommonString("password.label"), true);
    passwordField = new PasswordField(new TextDocuments.LimitedDocument(100));
    passwordField.setName(SMDResourceBundle.getInstance().getCommonString("password.label"));

    environmentLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getCommonString("environment.label"), true);
    environmentCombo = new JComboBox();
    environmentCombo.setName(SMDResourceBundle.getInstance().getCommonString("environment.label"));
    environmentCombo.setBackground(background);
    environmentCombo.setPreferredSize(new Dimension(150, 20));

    languageLabel = new JLabel(SMDResourceBundle.getInstance().getCommonString("language.label"));
    languageCombo = new JComboBox();
    languageCombo.setName(SMDResourceBundle.getInstance().getCommonString("language.label"));
    languageCombo.setBackground(background);
    loginButton = new JButton(SMDResourceBundle.getInstance().getCommonString("login.label"));
    loginButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        login();
      }
    });
    loginButton.setBackground(background);

    // Placement follows the grid coordinates, not array order: user is row 0, password row 1,
    // language row 2, environment row 3 and the button row 4.
    GridItem.addItems(fieldsPanel, new GridItem[]
    {
      new GridItem(userLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0),
      new GridItem(userField, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
      new GridItem(passwordLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
      new GridItem(passwordField, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
      new GridItem(environmentLabel, 0, 3, 1, 1, 0.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
      new GridItem(environmentCombo, 1, 3, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
      new GridItem(languageLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
      new GridItem(languageCombo, 1, 2, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
      new GridItem(loginButton, 1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 30, 5, 5), 0, 0)
    });

    outerPanel.add(fieldsPanel, BorderLayout.NORTH);
    outerPanel.setBorder(new BevelBorder(0));

    BasePanel sidePanel = new BasePanel(sideBarColor);
    String logoPath = SMDResourceBundle.getInstance().getCommonString("CustomerLogoPath");
    JLabel logoLabel = null;
    // A logo path equal to the key name itself is treated as no logo configured.
    boolean hasLogo = !logoPath.equals("CustomerLogoPath");
    if (hasLogo)
    {
      ImageIcon icon = DialogUtils.loadIcon(SMDResourceBundle.getInstance(), logoPath);
      logoLabel = new JLabel(icon);
    }
    BasePanel emptyPanel = new BasePanel(sideBarColor);

    // Without a logo an empty panel fills the top cell and the fields get a top inset of 100
    // instead of 20. The last item shares the fields' cell and takes all spare space with weights
    // of 1.0.
    GridItem.addItems(sidePanel, new GridItem[]
    {
      new GridItem ( (hasLogo ? logoLabel : emptyPanel), 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(20, 2, 0, 2), 0, 0),
      new GridItem(outerPanel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(hasLogo ? 20 : 100, 2, 0, 2), 0, 0),
      new GridItem(new BasePanel(sideBarColor), 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0),
    });
    return sidePanel;
  }

  /**
   * Login the user with the specified credentials in the fields.
   */
  protected void login()
  {
    // The checks run in a fixed order (environment, both fields, user, password), and each failure
    // shows its own message and stops.
    if (environmentCombo.getSelectedIndex() == -1)
    {
      DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("LoginDialog.NoEnvironment"));
      return;
    }
    if (DialogUtils.isEmpty(userField) && DialogUtils.isEmpty(passwordField))
    {
      DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("LoginDialog.EmptyUserandPwd"));
      return;
    }
    if (DialogUtils.isEmpty(userField))
    {
      DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("LoginDialog.EmptyUser"));
      return;
    }
    if (DialogUtils.isEmpty(passwordField))
    {
      DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("LoginDialog.EmptyPwd"));
      return;
    }

    try
    {
      // The combo's selected index is used directly as a row of environments, so the combo model
      // must come from the same array.
      String environmentKey = environments[environmentCombo.getSelectedIndex()][0];
      String environmentTitle = environments[environmentCombo.getSelectedIndex()][1];
      if (!languageSelectable && AdminContext.getInstance().getUserInfo() != null)
      {
        try
        {
          AdminServerClient.getInstance().logout();
        }
        catch (Exception e)
        {
          ClientLogger.logException(e);
        }
      }
      // The chosen language's display name is converted to a database string, which is sent with
      // the login and later used as the session name.
      String databaseString = Utils.getDatabaseString(SMDDefaults.getInstance().getLanguages(), (String) languageCombo.getSelectedItem());
      Object [] loginResult = (Object[]) AdminServerClient.getInstance().login(userField.getText(), passwordField.getPasswordText(), environmentKey,
                                                                               databaseString);
      
      // The result array holds the UserInfo at index 0 and the SMDDatabaseConfiguration at index
      // 1.
      UserInfo info = (UserInfo) loginResult[0];
      if (info.isValidUser())
      {
        // The license is checked only for a valid user, and the restrictions are stored before
        // evaluation, so they stay set even when the login is aborted below.
        LicenseValidityResult result = AdminServerClient.getInstance().checkLicenseValidity(environmentKey, userField.getText());
    	String validityMsg = result.getValidityMsg();
        AdminContext.getInstance().setLicenseRestrictions(result.getLicenseRestrictions());
    	int licenseCode = ReportPeer.getInstance().evaluateLicense(validityMsg, true);
    	// Codes 2 to 5 abort the login. Code 2 shows a message and opens the settings dialog, 4
    	// opens product activation, 5 opens subscription renewal, and 3 only aborts. Each then
    	// logs out through ReportDataAccess and returns without storing user info.
    	if (licenseCode == 2 || licenseCode == 3
    	  || licenseCode == 4 || licenseCode == 5)
    	{
    	  if (licenseCode == 2)
    	  {
    	    DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("AdminReportPeer.UpdateLicAndRelogin"));
    	    AdminReportPeer.peer().showSettingsDialog();
    	  }
    	  else if (licenseCode == 4)
    	  {
    		AdminReportPeer.peer().showProductActivation();
    	  }
    	  else if (licenseCode == 5)
    	  {
    		AdminReportPeer.peer().showRenewSubscription();
    	  }
    	  
    	  try
          {
    		ReportDataAccess.getInstance().logout();
          }
          catch (Exception e2)
          {
            ClientLogger.logException(e2);
          }
    	  return;
    	}
    	
        // The context is filled only after the license passes; the session is named with the
        // database string and stamped with the current time.
        AdminContext.getInstance().setUserInfo(info);
        AdminContext.getInstance().setDatabaseConfiguration((SMDDatabaseConfiguration) loginResult[1]);
        AdminContext.getInstance().getSession().setName(databaseString);
        AdminContext.getInstance().getSession().setDate(new Date());

        loginPanel.showMainDisplay();
        // Removing the default button stops Enter from triggering login once the main display is
        // showing.
        applet.getRootPane().setDefaultButton(null);
        ReportPeer.getInstance().getApplet().changeTitle(environmentTitle, userField.getText());
      }
      else
      {
        // The server's own message is preferred, and the generic invalidUser text is used only
        // when it is null.
        if (info.getMsg() != null)
        {
          DialogUtils.showError(this, info.getMsg());
        }
        else
        {
          DialogUtils.showError(this, SMDResourceBundle.getInstance().getCommonString("invalidUser.msg"));
        }
      }
    }
    catch (ServerException e)
    {
      DialogUtils.showError(this, e.getMessage());
    }
  }
}
