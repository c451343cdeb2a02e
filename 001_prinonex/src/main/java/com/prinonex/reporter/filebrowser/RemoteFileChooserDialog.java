/*
 * A modal dialog that shows a FileBrowserPanel above an OK/Cancel button bar and hands back the
 * file chosen in the browser. Because the dialog is modal, setVisible(true) blocks the caller. The
 * caller then calls getSelectedFile after the dialog closes.
 */
package com.prinonex.reporter.filebrowser;

import com.prinonex.common.SMDFileInfo;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.ButtonBar.ButtonBarListener;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JDialog;

public class RemoteFileChooserDialog extends JDialog {

	private FileBrowserPanel fileBrowser;
	/**
	 * Only the OK handler sets this. While it is false, getSelectedFile returns null.
	 */
	private boolean confirmed;

	public RemoteFileChooserDialog(Component parentComponent) {
		super(
				IconLoader.getParentFrame(parentComponent),
				SMDResourceBundle.getInstance().getString(
						"RemoteFileChooserDialog.title"), true);
		setLocation(200, 100);
		setSize(700, 500);
		buildLayout();
	}

	private void buildLayout() {

		fileBrowser = new FileBrowserPanel();
		add(fileBrowser.getPanel());

		ButtonBarListener buttonListener = new ButtonBarListener() {

			@Override
			public void onOk() {
				// The flag is set before the dialog is hidden, so a caller blocked in
				// setVisible(true) sees it when control returns.
				confirmed = true;
				setVisible(false);
			}

			@Override
			public void onNo() {
			}

			@Override
			public void onCancel() {
				// do nothing
			}

		};

		ButtonBar butPanel = new ButtonBar(buttonListener, true,
				SMDResourceBundle.getInstance().getCommonString("ok.label"),
				false, SMDResourceBundle.getInstance().getCommonString(
						"cancel.label"));
		butPanel.setOpaque(true);
		butPanel.setBackground(Color.white);
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(butPanel.getOkButton());
		add(butPanel, BorderLayout.SOUTH);
	}

	public SMDFileInfo getSelectedFile() {
		// Without OK confirmation, any selection in the browser is ignored.
		if (confirmed) {
			return fileBrowser.getSelectedFileInfo();
		}
		return null;
	}

}
