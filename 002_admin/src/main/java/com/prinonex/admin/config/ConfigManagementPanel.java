/*
 * Edits the report and broadcasting switches of the default environment in an SMDConfigData. init
 * builds the checkboxes and two text fields, load copies the environment's current values into
 * them and save writes the widget states back into the same environment object, so init must run
 * before load or save. Broadcasting interval and speed travel as text: numbers are shown with
 * String.valueOf and parsed back with Utils.getInt. setEnabled switches all eight inputs on or off
 * together.
 */
package com.prinonex.admin.config;

import com.prinonex.common.SMDBroadCastingConfiguration;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.Utils;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ConfigManagementPanel extends ConfigPanel {
	private JCheckBox openReportCheckBox;
	private JCheckBox staticReportCheckBox;
	private JCheckBox xmlReportCheckBox;
	private JCheckBox emailReportCheckBox;
	private JCheckBox openStaticSecurityCheckBox;
	private JCheckBox broadCastingCheckBox;
	private LabeledTextField broadCastIntervalField;
	private LabeledTextField broadCastSpeedField;

	/**
	 * Builds the widgets and lays them out; the fields used by load, save and setEnabled are only
	 * assigned here.
	 */
	@Override
	public void init() {
		openReportCheckBox = new CheckBoxField("ConfigManagementDialog.openReport");
		staticReportCheckBox = new CheckBoxField("ConfigManagementDialog.staticReport");
		openStaticSecurityCheckBox = new CheckBoxField("ConfigManagementDialog.openStaticSecurity");
		xmlReportCheckBox = new CheckBoxField("ConfigManagementDialog.xmlReport");
		emailReportCheckBox = new CheckBoxField("ConfigManagementDialog.emailReport");
		broadCastingCheckBox = new CheckBoxField("ConfigManagementDialog.broadCasting");
		LocalizedLabel broadCastIntervalLabel = new LocalizedLabel("ConfigManagementDialog.broadCastInterval");
		// Both numeric fields are built on a TextDocuments.LimitedDocument with argument 2 instead
		// of a label, and their LocalizedLabel sits in its own grid cell.
		broadCastIntervalField = new LabeledTextField(new TextDocuments.LimitedDocument(2));
		LocalizedLabel broadCastSpeedLabel = new LocalizedLabel("ConfigManagementDialog.broadCastSpeed");
		broadCastSpeedField = new LabeledTextField(new TextDocuments.LimitedDocument(2));

		JPanel panel = new JPanel();
		// y is the current grid row: a pair that shares a row uses y for the first item and y++
		// for the second, so the row advances only after both are placed. Traced through, the open
		// and static report boxes are row 0, open-static security row 1, a separator row 2, XML
		// and email row 3, a separator row 4, broadcasting row 5, interval row 6 and speed row 7.
		int y = 0;
		GridItem[] items = new GridItem[]{
			new GridItem(openReportCheckBox, 0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(staticReportCheckBox, 1, y++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(openStaticSecurityCheckBox, 0, y++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(DialogUtils.createSeparator(), 0, y++, 6, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0),
			new GridItem(xmlReportCheckBox, 0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(emailReportCheckBox, 1, y++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(DialogUtils.createSeparator(), 0, y++, 6, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0),
			new GridItem(broadCastingCheckBox, 0, y++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(broadCastIntervalLabel, 0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(broadCastIntervalField, 1, y++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(broadCastSpeedLabel, 0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(broadCastSpeedField, 1, y++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
		};
		GridItem.layoutItems(panel, items);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	@Override
	public void load(SMDConfigData config) {
		// The base class load runs first; after that every widget is filled from the default
		// environment, the same object save later writes to.
		super.load(config);
		SMDDatabaseConfiguration environment = config.getSMDConfiguration().getDefaultEnvironment();
		openReportCheckBox.setSelected(environment.isOpenReportEnabled());
		staticReportCheckBox.setSelected(environment.isStaticReportEnabled());
		openStaticSecurityCheckBox.setSelected(environment.isOpenReportSecurityEnabled());
		xmlReportCheckBox.setSelected(environment.isXmlReportEnabled());
		emailReportCheckBox.setSelected(environment.isEmailReportEnabled());
		broadCastingCheckBox.setSelected(environment.getBroadCastingConfiguration().isBroadCastingEnabled());
		// The stored numbers are shown as decimal text, e.g. an interval of 15 becomes the text
		// 15.
		broadCastIntervalField.setText(String.valueOf(environment.getBroadCastingConfiguration().getBroadCastingInterval()));
		broadCastSpeedField.setText(String.valueOf(environment.getBroadCastingConfiguration().getBroadCastingSpeed()));
	}

	@Override
	public void save(SMDConfigData config) {
		SMDDatabaseConfiguration environment = config.getSMDConfiguration().getDefaultEnvironment();
		environment.setOpenReportEnabled(openReportCheckBox.isSelected());
		environment.setStaticReportEnabled(staticReportCheckBox.isSelected());
		environment.setOpenReportSecurityEnabled(openStaticSecurityCheckBox.isSelected());
		environment.setXmlReportEnabled(xmlReportCheckBox.isSelected());
		environment.setEmailReportEnabled(emailReportCheckBox.isSelected());
		SMDBroadCastingConfiguration broadCast = environment.getBroadCastingConfiguration();
		broadCast.setBroadCastingEnabled(broadCastingCheckBox.isSelected());
		// The text is turned back into an int by Utils.getInt; the panel does no range or format
		// check of its own before this.
		broadCast.setBroadCastingInterval(Utils.getInt(broadCastIntervalField.getText()));
		broadCast.setBroadCastingSpeed(Utils.getInt(broadCastSpeedField.getText()));
	}

	@Override
	public boolean canSave() {
		// Always accepts, since no field here is checked before save.
		return true;
	}

	@Override
	public void setEnabled(boolean enable) {
		// Only the eight inputs are toggled; the interval and speed labels stay as they are.
		DialogUtils.setComponentsEnabled(enable, new JComponent[]{
				openReportCheckBox, staticReportCheckBox, xmlReportCheckBox, emailReportCheckBox, openStaticSecurityCheckBox, broadCastingCheckBox,
				broadCastIntervalField, broadCastSpeedField});
	}
}
