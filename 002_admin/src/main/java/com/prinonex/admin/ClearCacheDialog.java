/*
 * Shows a modal dialog that asks how many days of cached report data to keep and then asks the
 * server to clear the rest. The combo box turns the choice into a day count, with -1 for the
 * placeholder entry. After the user confirms, the count goes to AdminServerClient.clearCache. The
 * dialog closes only after a successful clear or on Cancel.
 */
package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.text.MessageFormat;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog for specifying how many days old cache should be deleted
 * when the Admin tool is used to clear the cached report data.
 */
public class ClearCacheDialog extends JDialog
{
	private JComboBox retainDaysBox;
	
	public ClearCacheDialog(Component parent)
	{
		// The second argument makes the dialog modal, so the caller blocks until it is hidden.
		super(DialogUtils.getOwnerFrame(parent), true);

		buildUi();
		setTitle(SMDResourceBundle.getInstance().getString("ClearCache.title"));
		setSize(300, 120);
		setLocationRelativeTo(parent);
	}

	private void buildUi()
	{
		this.getContentPane().setLayout(new BorderLayout());
		JPanel contentPanel = new JPanel();
		
		// Index 0 holds the placeholder text and indices 1 to 101 hold "0" to "100", so the array
		// needs 102 slots.
		String[] specifiedDays = new String[102];
		specifiedDays[0] = "Retain Days";
		for (int i = 0; i <= 100; i++)
		{
			specifiedDays[i + 1] = String.valueOf(i);		
		}
		retainDaysBox = new JComboBox(specifiedDays);
		// Index 1 is "0", so the default choice keeps no days of cache.
		retainDaysBox.setSelectedIndex(1);
			
		JLabel label = new JLabel(SMDResourceBundle.getInstance().getLabel("RetainCache"));

		ButtonBar bar = new ButtonBar(new ButtonBar.ButtonBarListener()
		{
			public void onOk()
			{
				clearCache();
			}
			public void onCancel()
			{
				closeDialog();
			}
			public void onHelp()
			{
				
			}
		}, true, SMDResourceBundle.getInstance().getLabel("ClearCache"), 
				true, SMDResourceBundle.getInstance().getCommonString("cancel.label"));
		
		// Enter presses the bar's default button, which runs clearCache.
		this.getRootPane().setDefaultButton(bar.getDefaultButton());
		
		GridItem.layoutGrid(contentPanel, new GridItem[] {
			new GridItem(label, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.INSETS_LEFT, 0, 0),
			new GridItem(retainDaysBox, 1, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.INSETS_NARROW, 0, 0)
		});
		
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		
	}
	
	/**
	 * Sends a message to the server to clear the cache.
	 */
	protected void clearCache()
	{
		try
		{
			int days = -1;
			// The placeholder entry at index 0 is not a number, so it maps to -1 instead of being
			// parsed.
			if (retainDaysBox.getSelectedIndex() == 0)
			{
				days = -1;
			}
			else
			{
				String strDays = (String) retainDaysBox.getSelectedItem();
				// For example, selected index 8 holds "7", which parses to 7.
				days = Integer.parseInt(strDays);
			}
			
			String strMessage = null;
			if (days == -1)
			{
				// With -1 the first argument is the placeholder text itself and the unit argument
				// is empty.
				strMessage = MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ClearCache.ConfirmClear"), new String[]{(String) retainDaysBox.getSelectedItem(), ""});
			}
			else
			{
				strMessage = MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ClearCache.ConfirmClear"), new String[]{(String) retainDaysBox.getSelectedItem(), "day"});
			}
			
			// Any answer other than Yes returns early and leaves the dialog open.
			int ret = DialogUtils.showConfirm(this, strMessage);
			
			if (ret != JOptionPane.YES_OPTION)
			{
				return;
			}
			else
			{
				//Clear report cache
				AdminServerClient.getInstance().clearCache(days);
			
				// The info message is shown relative to the parent, because this dialog is hidden
				// right afterwards.
				DialogUtils.showInfo(getParent(), SMDResourceBundle.getInstance().getMessage("ClearCache.AllReportCacheCleared"));
			}
			
		}
		catch(ServerException se)
		{
			// If the server call fails, the error is shown and the return skips setVisible(false),
			// so the user can try again.
			DialogUtils.showError(this, se.getMessage());
			return;
		}
		setVisible(false);
	}

	/**
	 * Closes the dialog window without doing anything.
	 */
	private void closeDialog()
	{
		setVisible(false);
	}
}
