/*
 * Modal dialog that lets the user edit a pivot configuration in a PivotConfigPanel and accept or
 * dismiss it with an OK/Cancel bar. Callers call setConfiguration before showing it. Once it
 * hides, they read isConfirmed and, when that is true, getConfiguration. OK closes the dialog only
 * when the configuration built by the panel has at least one measure; otherwise a message is shown
 * and the dialog stays open.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JDialog;

public class PivotDialog extends JDialog {
	/**
	 * Set to true only by a successful confirm and reset to false by cancel; callers read it after
	 * the modal dialog returns.
	 */
	private boolean confirmed;
	private PivotConfiguration configuration;
	private PivotConfigPanel pivotPanel;

	public PivotDialog() {
		super(IconLoader.getParentFrame(ReportPeer.getInstance()
				.getParentComponent()), true);
		this.setTitle(SMDResourceBundle.getInstance().getTitle("PivotDialog"));
		setSize(550, 525);

		setLocationRelativeTo(ReportPeer.getInstance().getParentComponent());
		buildLayout();
	}

	/**
	 * A null configuration is replaced by a new default instance, so the panel always receives an
	 * object to edit.
	 */
	public void setConfiguration(PivotConfiguration pc,
			List<String> colNames, List<String> names) {
		if (pc == null) {
			pc = new PivotConfiguration();
		}
		pivotPanel.setConfiguration(pc, colNames, names);
	}

	public void buildLayout() {
		pivotPanel = new PivotConfigPanel(false);
		ButtonBar okPanel = new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onCancel() {
				cancel();
			}

			public void onOk() {
				confirm();
			}

			public void onNo() {
			}
		}, true, SMDResourceBundle.getInstance().getCommonString("ok.label"),
				true, SMDResourceBundle.getInstance().getCommonString(
						"cancel.label"), false, SMDResourceBundle.getInstance()
						.getCommonString("clear.label"));
		getRootPane().setDefaultButton(okPanel.getOkButton());
		getContentPane().add(pivotPanel.getPanel(), BorderLayout.CENTER);
		getContentPane().add(okPanel, BorderLayout.SOUTH);
	}

	private void confirm() {
		configuration = pivotPanel.getConfiguration();

		// With no measures the dialog stays open and confirmed is left as it was, although
		// configuration already holds the panel's rejected value.
		if (configuration.getMeasures() == null
				|| configuration.getMeasures().size() == 0) {
			IconLoader.showMessage(
					this,
					SMDResourceBundle.getInstance().getMessage(
							"PivotDialog.emptyDataItems"));
			return;
		}
		confirmed = true;
		setVisible(false);
	}

	private void cancel() {
		confirmed = false;
		setVisible(false);
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public PivotConfiguration getConfiguration() {
		return configuration;
	}
}
