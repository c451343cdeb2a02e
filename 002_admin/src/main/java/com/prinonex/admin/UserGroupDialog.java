/*
 * Edits a user group's name, description, type and member login ids. loadGroup fills the fields
 * from the group being edited, or from a parent group for a new one. It also keeps the user list
 * that getLoginIdsForGroupType filters by the selected type. Changing the type rebuilds the list
 * of choices but keeps the chosen members. onOk builds a fresh UserGroup from the fields rather
 * than changing the loaded one.
 */
package com.prinonex.admin;

import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.UserGroup;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.DualListSelector;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.TextDocuments;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UserGroupDialog extends AbstractConfigDialog<UserGroup> {

	private LabeledTextField groupNameField;
	private LabeledTextField descriptionField;
	private DualListSelector<String> userSelector;
	private JComboBox groupTypeCombo;

	private List<ReportUser> users;


	public UserGroupDialog(Component parent, UserGroup group) {

		// The title shows the group's name, or New Group when group is null.
		super(parent, SMDResourceBundle.getInstance().getTitle("GroupDialog") + " - " + (group == null ? "New Group" : group.getName()));

		setSize(400, 300);
		setLocation(300, 200);
	}

	public void loadGroup(UserGroup g, List<ReportUser> users, UserGroup parentGroup) {

		// Every field used below is created in createContent, so that must have run before
		// loadGroup is called.
		super.setValue(g);
		// users is set before the combo is touched, because changing the combo's selection runs
		// its listener, which reads users through getLoginIdsForGroupType.
		this.users = users;

		// With no group and no parent, the dialog starts a blank group named New Group with no
		// members. With only a parent, the description, type and members are copied from the
		// parent and the name field is left as it was. An existing group g has its name shown and
		// locked.
		if (g == null && parentGroup == null) {

			groupNameField.setEnabled(true);
			groupNameField.setText("New Group");

			userSelector.setValues(getLoginIdsForGroupType(), new ArrayList());
		}
		else {

			UserGroup group = (g != null ? g : parentGroup);

			if (g != null) {
				groupNameField.setEnabled(false);
				groupNameField.setText(group.getName());
			}

			descriptionField.setText(group.getDescription());

			// The stored type code is mapped to its display entry from GROUP_TYPES, the same list
			// that fills the combo.
			groupTypeCombo.setSelectedItem(ReportConstants.lookupPair("GROUP_TYPES", group.getGroupType()));

			userSelector.setValues(getLoginIdsForGroupType(), group.getUsers());
		}
	}

	protected Component createContent() {

		JPanel mainPanel = new JPanel();

		LocalizedLabel nameLabel = new LocalizedLabel(SMDResourceBundle.getInstance().getLabel("groupName"), true);
		groupNameField = new LabeledTextField(new TextDocuments.LimitedDocument(100));

		JLabel descriptionLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("description"));
		descriptionField = new LabeledTextField(new TextDocuments.LimitedDocument(1000));

		JLabel typeLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("GroupDialog.groupType"));
		groupTypeCombo = new JComboBox(new DefaultComboBoxModel(ReportConstants.splitValues("GROUP_TYPES")));
		groupTypeCombo.setPreferredSize(new Dimension(200, 20));
		groupTypeCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Keeps the members already chosen while the available login ids change with the
				// type.
				userSelector.setValues(getLoginIdsForGroupType(), userSelector.getSelectedValues());
			}
		});

		userSelector = new DualListSelector<String>(SMDResourceBundle.getInstance().getString("allValues.label"),
				SMDResourceBundle.getInstance().getString("selectedValues.label"), true);

		GridItem.layout(mainPanel, new GridItem[] {

				// group name
				new GridItem(nameLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(groupNameField, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

				// description
				new GridItem(descriptionLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(descriptionField, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

				// group type selector
				new GridItem(typeLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(groupTypeCombo, 1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

				// user selector
				new GridItem(userSelector, 0, 3, 3, 4, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, GridItem.PANEL_INSETS, 0, 0),
		});

		return mainPanel;
	}

	@Override
	protected void onOk() {

		// An empty name stops here with an error, and the superclass OK handling is not called.
		if (groupNameField.getText() == null || groupNameField.getText().length() == 0) {

			DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("GroupDialog.EmptyNameField"));
			return;
		}

		UserGroup group = new UserGroup();
		group.setName(groupNameField.getText());
		group.setDescription(descriptionField.getText());
		// lookupPairAlt maps the combo's selected entry to the value stored as the group type.
		// This is the same mapping that getLoginIdsForGroupType compares with DATASOURCE.
		group.setGroupType(ReportConstants.lookupPairAlt("GROUP_TYPES", (String) groupTypeCombo.getSelectedItem()));
		group.setUsers(new ArrayList<String>(userSelector.getSelectedValues()));

		// The new group goes into previousValue before the superclass OK handling runs.
		previousValue = group;
		super.onOk();
	}

	private List<String> getLoginIdsForGroupType() {

		String selectedGroupType = ReportConstants.lookupPairAlt("GROUP_TYPES", (String) groupTypeCombo.getSelectedItem());

		// Any type other than DATASOURCE offers every user's login id. For DATASOURCE, a user who
		// is only a reporter, for example, is left out. users must already have been set by
		// loadGroup.
		List<String> loginIds = new ArrayList<String>();
		if ("DATASOURCE".equals(selectedGroupType)) {

			// if the group type is data source, users for selection should only be power/dev/admin user.
			for (int i = 0; i < users.size(); i++) {

				ReportUser u = users.get(i);
				if (u.isDevUser() || u.isAdminUser() || u.isPowerUser()) {
					loginIds.add(u.getLoginId());
				}
			}
		}
		else {

			for (int i = 0; i < users.size(); i++) {

				loginIds.add(users.get(i).getLoginId());
			}
		}

		return loginIds;
	}

}
