/*
 * Edits a UserProfile in a dialog that shows name, description and a read-only last-modified text
 * above tabs for reporter features, admin features, expressions and the profile's users.
 * createContent must have built the controls before setProfiles fills them. setProfiles takes the
 * writable profile when one is given and the read-only one otherwise, and splits its features into
 * the two feature tabs by type. onOk checks the name, both feature lists for duplicates and the
 * expressions. It then builds a new UserProfile from value and the edited controls and stores it
 * in previousValue before the inherited OK handling runs. The users table is display-only: onOk
 * never reads it back.
 */
package com.prinonex.admin;

import com.prinonex.common.FeatureRecord;
import com.prinonex.common.GlobalExpression;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.UserProfile;
import com.prinonex.common.Utils;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ProfileEditDialog extends AbstractConfigDialog<UserProfile> {

    private LabeledTextField nameField;
    private LabeledTextField descriptionField;
    private LabeledTextField lastModifiedField;

    private DefaultTableModel usersTableModel;
    private JTable usersTable;
    private JPanel usersPanel;

    private JTabbedPane profileTabs;

    private FeatureListPanel reporterFeaturesPanel;
    private FeatureListPanel adminFeaturesPanel;

    private ExpressionsPanel expressionsPanel;

    /**
     * Header texts are looked up once, when the class loads. Their order (login, first name, last
     * name) must match the column indices that setUsers fills.
     */
    private static final String userColumnNames[] = { SMDResourceBundle.getInstance().getString("ProfileDialog.UserLogin.column"), SMDResourceBundle.getInstance().getString("ProfileDialog.UserFirstName.column"), SMDResourceBundle.getInstance().getString("ProfileDialog.UserLastName.column") };

    /**
     * editedObject is used only for the title, where null gives "New Profile"; the profile itself
     * reaches the dialog later through setProfiles.
     */
    public ProfileEditDialog(Component parent, UserProfile editedObject) {
        super(parent, SMDResourceBundle.getInstance().getTitle("ProfileDialog") + " - " + ((editedObject == null) ? "New Profile" : editedObject.getName()));
        setSize(650, 400);
        setLocation(100, 200);
    }

    /**
     * Only writableObject becomes value, which onOk copies from. When just readOnlyObject is
     * given, the saved profile starts from a blank UserProfile and gets only the fields onOk sets.
     */
    public void setProfiles(UserProfile writableObject, UserProfile readOnlyObject) {
        super.setValue(writableObject);
        List<FeatureRecord> allReporterFeatures = null;
        List<FeatureRecord> allAdminFeatures = null;
        List<ReportUser> users = null;
        List<GlobalExpression> expressions = null;

        // With no profile at all, only the name is set. The feature, user and expression lists
        // stay null and are passed on as null, which leaves the users table empty.
        if (writableObject == null && readOnlyObject == null) {
            nameField.setText("New Profile");
        } else {
            UserProfile sourceProfile = null;
            if (writableObject != null) {
                sourceProfile = writableObject;
            } else {
                sourceProfile = readOnlyObject;
            }

            nameField.setText(sourceProfile.getName());
            descriptionField.setText(sourceProfile.getDescription());
            lastModifiedField.setText(Utils.getString(sourceProfile.getLastModified(), SMDDefaults.getInstance().getSMDDateFormat()));

            List<FeatureRecord> features = sourceProfile.getFeatures();
            allReporterFeatures = new ArrayList<FeatureRecord>();
            allAdminFeatures = new ArrayList<FeatureRecord>();
            // Features of type 0 go to the reporter tab and type 1 to the admin tab. Any other
            // type appears on neither tab, and because onOk rebuilds the feature list from these
            // two tabs alone, such a feature is not in the saved profile.
            if (features != null) {
                for (FeatureRecord feature : features) {
                    if (feature.getFeatureType() == 0) {
                        allReporterFeatures.add(feature);
                    } else if (feature.getFeatureType() == 1) {
                        allAdminFeatures.add(feature);
                    }
                }
            }

            users = sourceProfile.getUsers();
            expressions = sourceProfile.getExpressions();
        }

        setFeatures(allReporterFeatures, allAdminFeatures);
        setUsers(users);
        setExpressions(expressions);
    }

    protected void setFeatures(List<FeatureRecord> allReporterFeatures, List<FeatureRecord> allAdminFeatures) {
        reporterFeaturesPanel.setFeatures(allReporterFeatures);
        adminFeaturesPanel.setFeatures(allAdminFeatures);
    }

    protected void setUsers(List<ReportUser> users) {
        // A null users list keeps rowData null, which DefaultTableModel.setDataVector treats as no
        // rows.
        String[][] rowData = null;
        if (users != null) {
            // One row per user with three cells, so two users give a 2 by 3 array.
            rowData = new String[users.size()][userColumnNames.length];
            for (int i = 0; i < users.size(); i++) {
                ReportUser reportUser = users.get(i);
                rowData[i][0] = reportUser.getLoginId();
                rowData[i][1] = reportUser.getFirstName();
                rowData[i][2] = reportUser.getLastName();
            }
        }

        usersTableModel.setDataVector(rowData, userColumnNames);
    }

    protected void setExpressions(List<GlobalExpression> expressions) {
        expressionsPanel.setExpressions(expressions);
    }

    protected Component createContent() {
        JPanel panel = new JPanel();

        LocalizedLabel nameLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getLabel("ProfileDialog.Name"), true);
        nameField = new LabeledTextField(new TextDocuments.LimitedDocument(100));
        LocalizedLabel descriptionLabel = new LocalizedLabel("ProfileDialog.Description");
        descriptionField = new LabeledTextField(new TextDocuments.LimitedDocument(1000));
        LocalizedLabel lastModifiedLabel = new LocalizedLabel("ProfileDialog.LastModified");
        lastModifiedField = new LabeledTextField(new TextDocuments.LimitedDocument(100));
        lastModifiedField.setEditable(false);

        // The type passed to each panel, 0 or 1, is the same value setProfiles uses to split
        // features between them.
        reporterFeaturesPanel = new FeatureListPanel(0, ReportConstants.getTable("REPORTER_FEATURES"));
        adminFeaturesPanel = new FeatureListPanel(1, ReportConstants.getTable("ADMIN_FEATURES"));

        createUsersTable();
        createExpressionsPanel();

        // onOk relies on this tab order: it selects index 0 for a duplicate reporter feature and
        // index 1 for a duplicate admin feature.
        profileTabs = new JTabbedPane();
        profileTabs.addTab(SMDResourceBundle.getInstance().getLabel("ProfileDialog.ReporterFeatures"), reporterFeaturesPanel);
        profileTabs.addTab(SMDResourceBundle.getInstance().getLabel("ProfileDialog.AdminFeatures"), adminFeaturesPanel);
        profileTabs.addTab(SMDResourceBundle.getInstance().getLabel("ProfileDialog.Expressions"), expressionsPanel);
        profileTabs.addTab(SMDResourceBundle.getInstance().getLabel("ProfileDialog.Users"), usersPanel);

        GridItem.layout(panel, new GridItem[] { new GridItem(nameLabel, 0, 0, 1, 1, 0, 0, 17, 0, GridItem.LABEL_INSETS, 0, 0), new GridItem(nameField, 1, 0, 2, 1, 1, 0, 17, 2, GridItem.FIELD_INSETS, 0, 0), new GridItem(descriptionLabel, 0, 1, 1, 1, 0, 0, 17, 0, GridItem.LABEL_INSETS, 0, 0), new GridItem(descriptionField, 1, 1, 2, 1, 1, 0, 17, 2, GridItem.FIELD_INSETS, 0, 0), new GridItem(lastModifiedLabel, 0, 2, 1, 1, 0, 0, 17, 0, GridItem.LABEL_INSETS, 0, 0), new GridItem(lastModifiedField, 1, 2, 2, 1, 1, 0, 17, 2, GridItem.FIELD_INSETS, 0, 0), new GridItem(profileTabs, 0, 3, 3, 5, 1, 1, 17, 1, GridItem.PANEL_INSETS, 0, 0) });

        return panel;
    }

    protected void createUsersTable() {
        // Every cell reports itself not editable, so the users tab only displays the profile's
        // members.
        usersTableModel = new DefaultTableModel(null, userColumnNames) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        usersTable = new JTable(usersTableModel);
        usersTable.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());

        DialogUtils.setRowHeight(usersTable, 22);
        TableButtonPanel usersScroll = new TableButtonPanel(usersTable, null, null, null);
        usersPanel = new JPanel(new BorderLayout());
        usersPanel.add(usersScroll);
    }

    protected void createExpressionsPanel() {
        expressionsPanel = new ExpressionsPanel();
    }

    @Override
    protected void onOk() {
        // A name of null or "" fails here, and returning before super.onOk() keeps the dialog open
        // with nothing saved.
        if (nameField.getText() == null || nameField.getText().length() == 0) {
            DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ProfileDialog.EmptyNameField"));
            return;
        }

        // The check runs on the panel's current list, and the tab holding the duplicate is brought
        // to the front before the error so the user can see it.
        if (!reporterFeaturesPanel.hasNoDuplicateNames(reporterFeaturesPanel.getFeatures())) {
            profileTabs.setSelectedIndex(0);
            DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ProfileDialog.DuplicateFeatureEntry"));
            return;
        }

        if (!adminFeaturesPanel.hasNoDuplicateNames(adminFeaturesPanel.getFeatures())) {
            profileTabs.setSelectedIndex(1);
            DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ProfileDialog.DuplicateFeatureEntry"));
            return;
        }

        // A null result from filterValidExpressions cancels the save.
        List<GlobalExpression> gexps = ExpressionsPanel.filterValidExpressions(this, expressionsPanel.getExpressions());
        if (gexps == null) {
            return;
        }

        // A fresh profile is built so that value itself is not changed. copyProfile first brings
        // over whatever it copies from value, then the edited fields overwrite name, description,
        // features and expressions.
        UserProfile profile = new UserProfile();

        if (value != null) {
            profile.copyProfile(value);
        }
        profile.setName(nameField.getText());
        profile.setDescription(descriptionField.getText());
        // The feature list is rebuilt with all reporter features first, then all admin features.
        profile.setFeatures(new ArrayList<FeatureRecord>());
        profile.getFeatures().addAll(reporterFeaturesPanel.getFeatures());
        profile.getFeatures().addAll(adminFeaturesPanel.getFeatures());
        profile.setExpressions(expressionsPanel.getExpressions());

        // The result goes into the inherited previousValue before super.onOk() runs, so it is
        // already set when the base handling continues.
        previousValue = profile;
        super.onOk();
    }
}
