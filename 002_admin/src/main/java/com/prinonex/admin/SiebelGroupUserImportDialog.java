/*
 * Builds a config dialog that collects a schema name, prefilled as "siebel" and limited to 100
 * characters, and a data source from a popup. On OK it sends the data source id and the schema
 * text to the server's importSiebelUserRoles. super.onOk runs only after a successful call, so on
 * any error the dialog stays open with its inputs.
 */
package com.prinonex.admin;

import com.prinonex.common.DataSource;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;

public class SiebelGroupUserImportDialog extends AbstractConfigDialog<Object>
{
	private LabeledTextField schemaField;
	private CellEditorPanel dataSourceField;

	public SiebelGroupUserImportDialog(Component owner)
	{
		super(owner, SMDResourceBundle.getInstance().getTitle("SiebelGroupUserImportDialog"));
		setSize(400, 150);
		setLocation(300, 200);
	}

	protected Component createContent()
	{
		JPanel tableButtonPanel = new JPanel();
		LocalizedLabel schemaLabel = new LocalizedLabel("SiebelGroupUserImportDialog.SiebelSchema");
		schemaField = new LabeledTextField(new TextDocuments.LimitedDocument(100));
		schemaField.setText("siebel");

		LocalizedLabel datasourceLabel = new LocalizedLabel("SiebelGroupUserImportDialog.Datasource");
		// createPopup is overridden so the popup is resized to 100 by 200 after the base class
		// builds it.
		dataSourceField = new CellEditorPanel(this, new DataSourcePopup(), true)
		{
			protected void createPopup()
			{
				super.createPopup();
				setPopupSize(100, 200);
			}
		};
		dataSourceField.configure(false, true, true);

		GridItem.layout(tableButtonPanel, new GridItem[] { new GridItem(schemaLabel, 0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(schemaField, 1, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0),
				new GridItem(datasourceLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						GridItem.LABEL_INSETS, 0, 0),
				new GridItem(dataSourceField, 1, 1, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						GridItem.DEFAULT_INSETS, 0, 0) });
		return tableButtonPanel;
	}

	@Override
	protected void onOk()
	{
		String datasourceId = null;
		// If the selection is not a DataSource, including when nothing is selected, the id stays
		// null and null is sent.
		if (dataSourceField.getSelectedItem() instanceof DataSource)
		{
			datasourceId = ((DataSource) dataSourceField.getSelectedItem())
					.getId();
		}
		try
		{
			String error = AdminServerClient.getInstance().importSiebelUserRoles(datasourceId, schemaField.getText());
			// A non-null result is the server's error text; returning here skips super.onOk, so
			// the dialog stays open.
			if (error != null)
			{
				DialogUtils.showError(this, error);
				return;
			}
			// The success message appears over this dialog before super.onOk completes the base OK
			// handling.
			DialogUtils.showMessage(this, SMDResourceBundle.getInstance().getMessage("SiebelGroupUserImportDialog.Success"));
		}
		catch (ServerException se)
		{
			DialogUtils.showError(this, se.getMessage());
			return;
		}
		super.onOk();
	}
}
