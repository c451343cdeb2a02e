/*
 * Edits a ReportUser, either creating a new user, editing an existing one or copying the settings
 * of a master user. createContent must run first, since populate fills the combo models from the
 * server and the login configuration, then copies values into the widgets built there and finally
 * hides the personal, password, role and group controls in self mode. onOk validates the form,
 * builds a fresh ReportUser from the widgets on top of the edited user's values and hands it to
 * the superclass. When the edit changes the signed-in user's own user type, a confirmation is
 * required and a relogin is forced.
 */
package com.prinonex.admin;

import com.prinonex.common.LoginTypeConfiguration;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDLoginConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.RequestConstants;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.ClickStartEditor;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.DualListSelector;
import com.prinonex.ui.EditableTable;
import com.prinonex.ui.EditorOptions;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.PasswordField;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.calendar.DateField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class UserDialog extends AbstractConfigDialog<ReportUser> {
    private JLabel loginIdLabel;
    private JLabel passwordLabel;
    private JLabel confirmPasswordLabel;
    private JLabel firstNameLabel;
    private JLabel lastNameLabel;
    private JLabel emailLabel;
    private JLabel phoneLabel;
    private JLabel creationDateLabel;
    private JLabel expireDateLabel;
    private JLabel timezoneLabel;
    private JLabel loginTypeLabel;
    private JLabel profileLabel;
    private JLabel propertiesLabel;
    private JLabel mobileLabel;

    private LabeledTextField loginIdField;
    private LabeledTextField firstNameField;
    private LabeledTextField lastNameField;
    private LabeledTextField emailField;
    private LabeledTextField phoneField;
    private LabeledTextField mobileField;
    private PasswordField passwordField;
    private PasswordField confirmPasswordField;
    private LabeledTextField creationDateField;
    private DateField expireDateField;

    private JCheckBox adminCheckBox;
    private JCheckBox developerCheckBox;
    private JCheckBox reporterCheckBox;
    private JCheckBox powerCheckBox;
    private JCheckBox remoteCheckBox;
    private DualListSelector<String> groupsSelector;
    private JComboBox timezoneCombo;
    private JComboBox loginTypeCombo;
    private JComboBox profileCombo;
    private CellEditorPanel propertiesEditor;
    /**
     * Pairs of value and description, where index 0 is the blank pair added in populate, so a
     * timezone combo index is also a row index here.
     */
    private String [][] timezoneValues;
    /**
     * When true, populate hides hiddenComponents and onOk skips the login and password checks.
     */
    private boolean selfMode;
    private static final String EMPTY_STRING = "";
    /**
     * Built in createContent and toggled in populate, so populate must not run before
     * createContent.
     */
    private JComponent [] hiddenComponents;
    /**
     * Copied into the new ReportUser by onOk before the form values are written over it, so
     * properties the form does not show are kept.
     */
    private ReportUser editedUser;

    public UserDialog(Component parent, ReportUser user, boolean selfMode) {
        super(parent, SMDResourceBundle.getInstance().getTitle("UserDialog")+ " - " + (user == null? "New User":user.getLoginId()));
        this.selfMode = selfMode;
        editedUser = user;

        if (selfMode) {
            // Smaller dialog, since most fields are hidden in this mode
            setSize(650, 175);
        } else {
            setSize(650, 450);
        }
        setLocation(200, 200);
    }

    /**
     * A non-null user is edited in place; a null user with a masterUser copies the master's
     * settings under an editable login; both null starts a new user. groups is the full list
     * offered by the group selector.
     */
    public void populate(ReportUser user, List<String> groups, ReportUser masterUser) {
        super.setValue(user);
        List<UserProfile> profileList = null;

        try {
            List<List<String>> list = AdminServerClient.getInstance().getHierarchyLevels();
            List<String> value, desc;
            // The server result is two parallel lists: values at index 0 and their descriptions at
            // index 1, matched by position.
            value = list.get(0);
            desc = list.get(1);

            // Blank entries at the front let index 0 mean no timezone. For example values [A, B]
            // become ["", A, B], so timezoneValues[2] holds B and its description.
            value.add(0, EMPTY_STRING);
            desc.add(0, EMPTY_STRING);
            timezoneValues = new String[value.size()][2];
            for (int i = 0; i < value.size(); i++) {
                timezoneValues[i][0] = value.get(i);
                timezoneValues[i][1] = desc.get(i);
            }
            // The combo shows only descriptions; onOk turns the selected index back into a value
            // through timezoneValues.
            timezoneCombo.setModel(new DefaultComboBoxModel((desc).toArray()));
            timezoneCombo.setSelectedItem(null);
            profileList = AdminServerClient.getInstance().sendListRequest(RequestConstants.GET_PROFILES_REQUEST, null);
            if (profileList != null) {
                Object [] profiles = profileList.toArray();
                // Sorted by the profiles' natural ordering before they are shown.
                Arrays.sort(profiles);
                profileCombo.setModel(new DefaultComboBoxModel(profiles));
            }
            // A null first item lets the profile be cleared, which onOk saves as a null profile
            // id. It is inserted even when no profile list came back, leaving null as the only
            // choice.
            profileCombo.insertItemAt(null, 0);
            profileCombo.setSelectedItem(null);
        } catch (ServerException ex) {
            // A failure here leaves profileList null and, if the first request failed,
            // timezoneValues null; the rest of populate still runs with whatever the combos hold.
            ClientLogger.logException(ex);
            DialogUtils.showError(this, ex.getMessage());
        }

        // Populate login types
        List<String> list = new ArrayList<String>();
        // Login type ids come from the local database configuration rather than a server request;
        // a null or empty list leaves the combo empty, though it is editable so a method can still
        // be typed.
        List<LoginTypeConfiguration> loginTypes = AdminContext.getInstance().getDatabaseConfiguration().getLoginConfiguration().getLoginTypes();
        if (!Utils.checkNullEmpty(loginTypes)) {
            for (LoginTypeConfiguration loginType : loginTypes) {
                list.add(loginType.getId());
            }
        }
        Object [] loginList = list.toArray();
        loginTypeCombo.setModel(new DefaultComboBoxModel(loginList));


        // A new user starts as a reporter with every group offered and none selected.
        if (user == null && masterUser == null) {  // Add New User
            loginIdField.setEnabled(true);
            loginIdField.setText("New User");
            reporterCheckBox.setSelected(true);
            groupsSelector.setItems(new ArrayList(groups), new ArrayList());
        } else {  // Edit or copy user

            ReportUser sourceUser = user != null? user:masterUser;

            // Selects the row whose value equals the user's timezone; no match, a blank timezone
            // or a failed lookup leaves the combo with no selection.
            if (timezoneValues != null && !Utils.checkNullEmpty(sourceUser.getTimezone())) {
                for (int i = 0; i < timezoneValues.length; i++) {
                    if (timezoneValues[i][0].equals(sourceUser.getTimezone())) {
                        timezoneCombo.setSelectedIndex(i);
                        break;
                    }
                }
            }

            // Only an existing user gets its password, names and contact fields copied, and its
            // login id cannot be changed; a copy starts from the master's login id with those
            // fields left blank.
            if (user != null) {
                loginIdField.setEnabled(false);
                loginIdField.setText(sourceUser.getLoginId());
                passwordField.setText(sourceUser.getPassword());
                confirmPasswordField.setText(sourceUser.getPassword());
                firstNameField.setText(sourceUser.getFirstName());
                lastNameField.setText(sourceUser.getLastName());
                // Shown in a disabled field and never read back by onOk.
                creationDateField.setText(Utils.getString(sourceUser.getCreatedDate(), SMDDefaults.getInstance().getSMDDateFormat()));
                emailField.setText(sourceUser.getEmail());
                phoneField.setText(sourceUser.getPhone());
                mobileField.setText(sourceUser.getMobile());
            } else if (masterUser != null) {
                loginIdField.setEnabled(true);
                loginIdField.setText(sourceUser.getLoginId());
            } else {
                loginIdField.setEnabled(true);
                loginIdField.setText("New User");
            }


            // Because the combo is editable, a login method missing from the configured list is
            // still selected and shown.
            loginTypeCombo.setSelectedItem(sourceUser.getLoginMethod());

            if (!Utils.checkNullEmpty(sourceUser.getProfileId())) {
                // The profile is looked up by id in the list the server returned and selected as
                // an object, so it only shows if that object matches an item in the combo's model.
                UserProfile profile = UserProfile.getProfileById(profileList, sourceUser.getProfileId());
                profileCombo.setSelectedItem(profile);
            }

            propertiesEditor.setProperties(sourceUser.getPropertiesList());
            expireDateField.setDate(sourceUser.getExpireDate());
            adminCheckBox.setSelected(sourceUser.isAdminUser());
            reporterCheckBox.setSelected(sourceUser.isReporterUser());
            developerCheckBox.setSelected(sourceUser.isDevUser());
            powerCheckBox.setSelected(sourceUser.isPowerUser());
            remoteCheckBox.setSelected(sourceUser.isRemoteUser());
            // Sorts the source user's own group list in place before showing it as the selected
            // side.
            Collections.sort(sourceUser.getGroups());
            groupsSelector.setItems(new ArrayList(groups), sourceUser.getGroups());
        }

        // Applied after the fields are filled, so self mode still loads the hidden values that
        // onOk later saves.
        for (JComponent comp : hiddenComponents) {
            comp.setVisible(!selfMode);
        }
    }

    /**
     * Builds every widget and lays them out in a grid with labels in columns 0 and 3 and fields
     * spanning two columns from 1 and 4. The role check boxes share row 8, and the group selector
     * spans all six columns from row 9 and is the only item with vertical weight, so it takes any
     * extra height.
     */
    protected Component createContent() {
        JPanel panel = new JPanel();

        loginIdLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getLabel("UserDialog.loginId"), true);
        // Input is limited to 100 characters by an alphanumeric document; onOk checks the
        // characters again before saving.
        loginIdField = new LabeledTextField(new TextDocuments.AlphanumericDocument(100), 100);

        passwordLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getLabel("UserDialog.password"), true);
        passwordField = new PasswordField(new TextDocuments.LimitedDocument(100));

        confirmPasswordLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getLabel("UserDialog.confirmPassword"), true);
        confirmPasswordField = new PasswordField(new TextDocuments.LimitedDocument(100));

        firstNameLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("UserDialog.firstName"));
        firstNameField =  new LabeledTextField(new TextDocuments.LimitedDocument(100), 200);

        lastNameLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("UserDialog.lastName"));
        lastNameField = new LabeledTextField(new TextDocuments.LimitedDocument(100), 200);

        emailLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("UserDialog.email"));
        emailField = new LabeledTextField(new TextDocuments.LimitedDocument(100), 200);

        phoneLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("UserDialog.phone"));
        phoneField = new LabeledTextField(new TextDocuments.LimitedDocument(100), 200);

        creationDateLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("UserDialog.creationDate"));
        creationDateField = new LabeledTextField();
        creationDateField.setPreferredSize(new Dimension(200, 20));
        // Display only: it shows the creation date and accepts no input.
        creationDateField.setEnabled(false);

        expireDateLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("UserDialog.expireDate"));
        expireDateField = new DateField(this, new SimpleDateFormat("dd-MMM-yyyy"), false, true);
        expireDateField.setPreferredSize(new Dimension(200, 20));

        timezoneLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("UserDialog.timezone"));
        timezoneCombo = new JComboBox();
        timezoneCombo.setPreferredSize(new Dimension(200, 20));
        // Hidden in every mode and not in hiddenComponents, so populate never shows it; onOk still
        // reads whatever selection populate made.
        timezoneLabel.setVisible(false);
        timezoneCombo.setVisible(false);

        loginTypeLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("UserDialog.loginType"));
        loginTypeCombo = new JComboBox();
        // Editable so a login method outside the configured list can be typed or shown.
        loginTypeCombo.setEditable(true);
        loginTypeCombo.setPreferredSize(new Dimension(200, 20));


        profileLabel = new LocalizedLabel("UserDialog.profile");
        profileCombo = new JComboBox();
        profileCombo.setPreferredSize(new Dimension(200, 20));

        reporterCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("UserDialog.reporterUser"));
        developerCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("UserDialog.developerUser"));
        adminCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("UserDialog.adminUser"));
        powerCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("UserDialog.powerUser"));
        remoteCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("UserDialog.remoteUser"));

        propertiesLabel = new LocalizedLabel("UserDialog.properties");
        
        propertiesEditor = new CellEditorPanel(this, new EditableTable(new String [] {
            SMDResourceBundle.getInstance().getCommonString("attribute.label"),
            SMDResourceBundle.getInstance().getCommonString("value.label")}) {

            // The value column uses a click-started editor wrapping an options panel, and the
            // attribute column uses an editable combo box whose choices are reset on each value
            // change.
            private ClickStartEditor valueEditor = new ClickStartEditor(new CellEditorPanel(this, new EditorOptions()));

            private DefaultCellEditor attributeEditor = new DefaultCellEditor(new ComboBoxField());

            @Override
            protected void initComponents() {
                super.initComponents();
                this.setPreferredSize(new Dimension(400, 150));
            }

            // When single sign-on is enabled, the attribute combo offers the SSO user and domain
            // parameter names; otherwise its list is empty, but it stays editable so any attribute
            // can be typed. Both column editors are installed after the superclass call, and a
            // click count of 0 lets attribute editing start from any mouse event.
            @Override
            public void onValueChanged(Object value) {
                String [] ssoParams = null;
                SMDLoginConfiguration loginConfig = AdminContext.getInstance().getDatabaseConfiguration().getLoginConfiguration();
                if (loginConfig.getSsoConfig() != null && loginConfig.getSsoConfig().isSingleSignonEnabled()) {
                    String p1 =  loginConfig.getSsoConfig().getSSOUserParameter();
                    String p2 =  loginConfig.getSsoConfig().getSSODomainParameter();
                    ssoParams = new String[] {p1, p2};
                }

                super.onValueChanged(value);

                ((JComboBox)attributeEditor.getComponent()).setEditable(true);
                ((JComboBox)attributeEditor.getComponent()).setModel((Utils.checkNullEmpty(ssoParams)?
                   new DefaultComboBoxModel() : new DefaultComboBoxModel(ssoParams)));

                table.getColumnModel().getColumn(0).setCellEditor(attributeEditor);
                table.getColumnModel().getColumn(1).setCellEditor(valueEditor);
                attributeEditor.setClickCountToStart(0);

            }
        }, true);
        propertiesEditor.setLabelText(SMDResourceBundle.getInstance().getLabel("UserDialog.properties"));
        propertiesEditor.setVisibleButtons(false, true, true);
        propertiesEditor.setPreferredSize(new Dimension(150, 20));

        mobileLabel = new LocalizedLabel("UserDialog.mobile");
        // Mobile input is limited to digits, at most 50 of them.
        mobileField = new LabeledTextField(new TextDocuments.NumericDocument(50), 200);

        groupsSelector = new DualListSelector<String>(SMDResourceBundle.getInstance().getString("UserDialog.userAllValues.label"),
                    SMDResourceBundle.getInstance().getString("UserDialog.userSelectedValues.label"), true);



        GridItem.layout(panel, new GridItem[] {
            new GridItem(loginIdLabel, 0, 0, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(loginIdField, 1, 0, 2, 1,1d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_HORIZONTAL,0, 0),

            new GridItem(profileLabel, 3, 0, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(profileCombo, 4, 0, 2, 1,1d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_NONE,0, 0),

            new GridItem(firstNameLabel, 0, 1, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(firstNameField, 1, 1, 2, 1,.5d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_HORIZONTAL,0, 0),

            new GridItem(lastNameLabel, 3, 1, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(lastNameField, 4, 1, 2, 1,.5d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_NONE,0, 0),

            new GridItem(passwordLabel, 0, 2, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(passwordField, 1, 2, 2, 1,.5d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_HORIZONTAL,0, 0),

            new GridItem(confirmPasswordLabel, 3, 2, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(confirmPasswordField, 4, 2, 2, 1,.5d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_NONE,0, 0),

            new GridItem(phoneLabel, 0, 3, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(phoneField, 1, 3, 2, 1,.5d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_HORIZONTAL,0, 0),

            new GridItem(emailLabel, 0, 4, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(emailField, 1, 4, 2, 1,.5d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_NONE,0, 0),

            new GridItem(timezoneLabel, 3, 7, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(timezoneCombo, 4, 7, 2, 1,1d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_HORIZONTAL,0, 0),

            new GridItem(loginTypeLabel, 3, 4, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(loginTypeCombo, 4, 4, 2, 1,1d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_NONE,0, 0),

            new GridItem(expireDateLabel, 0, 5, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(expireDateField, 1, 5, 2, 1,.5d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_HORIZONTAL,0, 0),

            new GridItem(creationDateLabel, 3, 5, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(creationDateField, 4, 5, 2, 1,.5d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_NONE,0, 0),

            new GridItem(propertiesLabel, 0, 7, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(propertiesEditor, 1, 7, 2, 1,1d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_HORIZONTAL,0, 0),

            new GridItem(mobileLabel, 3, 3, 1, 1,0d, 0d,GridBagConstraints.WEST, 0, GridItem.FILL_HORIZONTAL,0, 0),
            new GridItem(mobileField, 4, 3, 2, 1,.5d, 0d,GridBagConstraints.CENTER, 2, GridItem.FILL_NONE,0, 0),

            new GridItem(reporterCheckBox, 0, 8, 1, 1,0d, 0d,GridBagConstraints.WEST, 2, GridItem.FILL_NONE_FLOW,0, 0),
            new GridItem(developerCheckBox, 1, 8, 1, 1,0d, 0d,GridBagConstraints.WEST, 2, GridItem.FILL_NONE_FLOW,0, 0),
            new GridItem(adminCheckBox, 2, 8, 1, 1,0d, 0d,GridBagConstraints.WEST, 2, GridItem.FILL_NONE_FLOW,0, 0),
            new GridItem(powerCheckBox, 3, 8, 1, 1,0d, 0d,GridBagConstraints.WEST, 2, GridItem.FILL_NONE_FLOW,0, 0),
            new GridItem(remoteCheckBox, 4, 8, 2, 1,1d, 0d,GridBagConstraints.WEST, 2, GridItem.FILL_NONE_FLOW,0, 0),

            new GridItem(groupsSelector, 0, 9, 6, 4,1d, 1d,GridBagConstraints.CENTER, 1, GridItem.FILL_BOTH , 0, 0)});


        // populate hides these in self mode; login id, profile, login type, expire date and
        // properties stay visible.
        hiddenComponents = new JComponent[]{passwordLabel, passwordField,
            confirmPasswordField, confirmPasswordLabel, confirmPasswordField,
            firstNameLabel, firstNameField, lastNameLabel,
            lastNameField, emailLabel, emailField,
            phoneLabel, phoneField, mobileLabel, mobileField,
            creationDateLabel, creationDateField, adminCheckBox,
            developerCheckBox, reporterCheckBox, powerCheckBox, remoteCheckBox, groupsSelector};


        return panel;
    }

    /**
     * In full mode the login, password and confirmation are required, the two passwords must
     * match, and the login may hold only letters, digits, spaces, underscores and hyphens. Self
     * mode skips these checks, but both modes require at least one role.
     */
    @Override
    protected void onOk() {
        if (!selfMode) {
            // Check for empty values
            if (!DialogUtils.checkRequired(this, loginIdField, SMDResourceBundle.getInstance().getString("emptyLoginId.msg")))
                return;

            if (!DialogUtils.checkRequired(this, passwordField, SMDResourceBundle.getInstance().getString("blankPassword.msg")))
                return;

            if (!DialogUtils.checkRequired(this, confirmPasswordField, SMDResourceBundle.getInstance().getString("blankConfirmPassword.msg")))
                return;

            if (!passwordField.getPasswordText().equals(confirmPasswordField.getPasswordText())) {
                DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ConfirmPasswordNotMatched"));
                return;
            }


            // Check login is valid
            String login = loginIdField.getText();
            // Each character is checked in turn, so "jo.smith" fails on the dot while "jo_smith-2"
            // passes.
            for (int i = 0; i < login.length(); i++) {
                char c = login.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != ' ' && c != '_' && c != '-') {
                    DialogUtils.showError(this, SMDResourceBundle.getInstance().getString("UserDialog.invalidLogin.msg"));
                    return;
                }
            }
        }

        // Also applies in self mode, where the check boxes are hidden, so the roles loaded by
        // populate must already include one.
        if (!reporterCheckBox.isSelected() && !developerCheckBox.isSelected() && !powerCheckBox.isSelected()
             && !remoteCheckBox.isSelected() && !adminCheckBox.isSelected()) {
            DialogUtils.showError(this,  SMDResourceBundle.getInstance().getMessage("SelectOneUser"));
            return;
        }

        // Built fresh instead of changing editedUser, so a rejected or cancelled save leaves the
        // caller's object untouched.
        ReportUser reportUser = new ReportUser();

        if (editedUser != null) {
            reportUser.setValues(editedUser);
        }
        
        reportUser.setLoginId(loginIdField.getText());
        // Read in self mode too, from the hidden fields that populate filled.
        reportUser.setPassword(passwordField.getPasswordText());
        reportUser.setFirstName(firstNameField.getText());
        reportUser.setLastName(lastNameField.getText());

        // Index 0 is the blank entry and -1 means no selection; both store a null timezone.
        if (timezoneCombo.getSelectedIndex() > 0)
             reportUser.setTimezone(timezoneValues[timezoneCombo.getSelectedIndex()][0]);
        else
            reportUser.setTimezone(null);
        
        reportUser.setPhone(phoneField.getText());
        reportUser.setMobile(mobileField.getText());
        reportUser.setEmail(emailField.getText());
        try {
            // If the date cannot be read, the error is only logged and the expire date stays as
            // copied from editedUser, or unset for a new user.
            reportUser.setExpireDate(expireDateField.getDate());
        } catch (Exception ex) {
            ClientLogger.logMessage("Exception: "+ ex);
        }
        reportUser.setUserType(reporterCheckBox.isSelected(), developerCheckBox.isSelected(), adminCheckBox.isSelected(),
                powerCheckBox.isSelected(), remoteCheckBox.isSelected());

        // Saves a copy of the selector's list, and an empty list when it returns null.
        reportUser.setGroups(groupsSelector.getSelectedValues() == null?new ArrayList<String>():
            new ArrayList<String>(groupsSelector.getSelectedValues()));

        // An editable combo can return typed text here, which is saved as the login method as it
        // stands.
        reportUser.setLoginMethod((String)loginTypeCombo.getSelectedItem());
        
        UserProfile profile = (UserProfile) profileCombo.getSelectedItem();
        reportUser.setProfileId(profile == null? null:profile.getId());

        reportUser.setPropertiesList((List)propertiesEditor.getProperties());
        // Stored in the inherited previousValue before the privilege check below runs.
        previousValue = reportUser;

        UserInfo currUser = AdminContext.getInstance().getUserInfo();
        // The check applies only when the inherited value is non-null, the login matches the
        // signed-in user's name ignoring case, and the user type differs. On Yes the superclass
        // finishes the save, the user is told to log in again, this dialog and its parent are
        // hidden and the main window is flagged for relogin; any other answer returns and leaves
        // the dialog open.
        if (value != null && Utils.checkEqualsIgnoreNullAndCase(reportUser.getLoginId(), currUser.getUserName()) &&
            currUser.getUserType() != reportUser.getUserType()) {

            int reply = DialogUtils.confirmChange(AdminReportPeer.peer().getDialogParent(),
                    SMDResourceBundle.getInstance().getMessage("UserDialog.ChangedPrivileges"));

            if (reply == JOptionPane.YES_OPTION) {
                super.onOk();
                DialogUtils.showError(parent, SMDResourceBundle.getInstance().getMessage("UserDialog.Relogin"));
                setVisible(false);
                parent.setVisible(false);
                AdminContext.getInstance().getMainWindow().setReloginRequired(true);
            } else
                return;
        }  else
            super.onOk();
    }
}
