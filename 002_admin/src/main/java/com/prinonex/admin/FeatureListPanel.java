/*
 * Edits a profile's feature name and value pairs in a plain table with Add and Delete buttons.
 * allowedValues maps feature names between display and database forms: setFeatures shows records
 * in display form and installs combo editors, and getFeatures turns the filled rows back into
 * FeatureRecords carrying this panel's profileId. hasNoDuplicateNames checks that result by exact
 * name match.
 */
package com.prinonex.admin;

import com.prinonex.common.FeatureRecord;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.BoldHeaderRenderer;
import com.prinonex.ui.TableButtonPanel;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class FeatureListPanel extends JPanel
{
	private DefaultTableModel tableModel;

	private JTable featureTable;

	private JButton addButton;

	private JButton deleteButton;

	private static final String[] columnNames =
	{ SMDResourceBundle.getInstance().getString(
			"ProfileDialog.FeatureName.column"),
			SMDResourceBundle.getInstance().getString(
					"ProfileDialog.FeatureValue.column") };

	private static final int[] columnWidths =
	{ 200, 100 };

	// copy of the display and database names of the allowed features
	private String[][] allowedValues;

	/**
	 * Stamped on every FeatureRecord that getFeatures builds.
	 */
	private int profileId;

	public FeatureListPanel(int profileId, String[][] allowedValues)
	{
		this.profileId = profileId;
		// Only the outer array is cloned, so the inner name arrays are still shared with the
		// caller.
		this.allowedValues = (allowedValues == null ? null
				: allowedValues.clone());
		buildUi();
	}

	public void setFeatures(List<FeatureRecord> features)
	{
		// Null features leave the data vector null, which DefaultTableModel treats as a table with
		// no rows.
		String[][] values = null;
		if (features != null)
		{
			values = new String[features.size()][columnNames.length];
			for (int i = 0; i < features.size(); ++i)
			{
				FeatureRecord fr = features.get(i);
				values[i][0] = Utils.getDisplayString(allowedValues,
						fr.getName());
				// The stored integer is shown as its FEATURE_VALUES label, and getFeatures maps it
				// back with lookupPairAlt.
				values[i][1] = ReportConstants.lookupPair("FEATURE_VALUES",
						String.valueOf(fr.getValue()));
			}
		}

		tableModel.setDataVector(values, columnNames);

		// the feature names are offered in sorted order
		String[] allowedDisplay = new String[allowedValues[0].length];
		System.arraycopy(allowedValues[0], 0, allowedDisplay, 0,
				allowedDisplay.length);
		Arrays.sort(allowedDisplay);
		featureTable.getColumnModel().getColumn(0).setCellEditor(
				new DefaultCellEditor(new JComboBox(allowedDisplay)));
		featureTable.getColumnModel().getColumn(1).setCellEditor(
				new DefaultCellEditor(new JComboBox(ReportConstants
						.splitValues("FEATURE_VALUES"))));

		DialogUtils.setColumnWidths(featureTable, columnWidths);
	}

	private void buildUi()
	{
		tableModel = new DefaultTableModel(null, columnNames);
		featureTable = new JTable(tableModel);
		DialogUtils.setRowHeight(featureTable, 22);

		addButton = new JButton(SMDResourceBundle.getInstance().getCommonString(
				"add.label"));
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogUtils.stopEditing(featureTable);
				// An empty Vector adds a blank row, which getFeatures skips until both cells are
				// filled.
				tableModel.addRow(new Vector());
			}
		});
		deleteButton = new JButton(SMDResourceBundle.getInstance()
				.getCommonString("delete.label"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogUtils.stopEditing(featureTable);
				// The table has no sorter, so view rows are model rows; JTable returns them in
				// ascending order, and removing from the end keeps the lower indexes valid.
				int[] rows = featureTable.getSelectedRows();
				// delete them in reverse order
				for (int i = rows.length - 1; i >= 0; --i)
					tableModel.removeRow(rows[i]);
			}
		});

		featureTable.getTableHeader().setDefaultRenderer(new BoldHeaderRenderer());

		TableButtonPanel panel = new TableButtonPanel(featureTable, addButton,
				deleteButton, null);

		GridItem.layout(this, new GridItem[]
		{
				new GridItem(panel, 0, 0, 2, 6, 1, 1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, GridItem.TABLE_INSETS, 0, 0),
				new GridItem(addButton, 2, 0, 1, 1, 0, 0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(deleteButton, 2, 1, 1, 1, 0, 0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0) });
	}

	// returns the features of all rows that have both a name and a value
	public List<FeatureRecord> getFeatures()
	{
		List<FeatureRecord> features = new ArrayList<FeatureRecord>();
		for (int i = 0; i < tableModel.getRowCount(); ++i)
		{
			// Cell values are cast to String; the combo editors store the selected strings.
			String feature = (String) tableModel.getValueAt(i, 0);
			String value = (String) tableModel.getValueAt(i, 1);
			if (Utils.checkNullEmpty(feature)
					|| Utils.checkNullEmpty(value))
				continue;
			// The display name is turned back into its database name before the record is built.
			feature = Utils.getDatabaseString(allowedValues, feature);
			// convert to integer value
			int featureValue = Utils
					.getInt(ReportConstants.lookupPairAlt(
							"FEATURE_VALUES", value));
			// The value label is mapped through lookupPairAlt and parsed with Utils.getInt to get
			// the stored integer.
			features.add(new FeatureRecord(profileId, feature, featureValue));
		}

		return features;
	}

	public boolean hasNoDuplicateNames(List<FeatureRecord> features)
	{
		// check names
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < features.size(); ++i)
		{
			String fn = features.get(i).getName();
			// List.contains uses equals, so names that differ only in case count as different; an
			// empty list returns true.
			if (names.contains(fn))
				return false;
			names.add(fn);
		}
		return true;
	}

	
}
