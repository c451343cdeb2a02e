/*
 * Shows a report's SQL text in a code editor under a label, fills it from AdminReportDetails, and
 * writes it back with applySqlTo. The ReportController passed in is kept so that isSqlModified can
 * compare the editor's text with the text in the controller's current report details. Enabling or
 * disabling the panel also switches the editor between editable and read-only.
 */
package com.prinonex.admin;

import com.jidesoft.editor.CodeEditor;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CodeEditorFactory;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  Panel for editing the code of a function.
 *
 */
public class FunctionCodePanel extends BasePanel {

	private CodeEditor sqlEditor;
	private ReportController detailsProvider;


	/**
	 * Constructor.
	 *
	 */
	public FunctionCodePanel(ReportController provider) {

		this.detailsProvider = provider;
		buildUi();
	}

	/**
	 * Load the given report into the UI.
	 *
	 * @param report Report.
	 */
	public void setDetails(AdminReportDetails report) {

		if (report != null)
			setSqlText(report.getSqlText());
		else
			setSqlText(null);
	}

	/**
	 * Build the ui.
	 *
	 */
	private void buildUi() {

		setLayout(new BorderLayout());

		JLabel label = new JLabel(SMDResourceBundle.getInstance().getLabel("FunctionDefinitionPanel.FunctionCode"));

		// The editor is created with the "Java" language type. The constructor builds it first, so
		// every other method can rely on this field being set.
		sqlEditor = CodeEditorFactory.createEditor("Java");

		JPanel panel = new JPanel(new BorderLayout());

		panel.add(label, BorderLayout.NORTH);
		panel.add(sqlEditor, BorderLayout.CENTER);

		add(panel, BorderLayout.CENTER);
	}

	@Override
	public void setEnabled(boolean b) {

		super.setEnabled(b);
		setEditableState(b);
	}

	public void setEditableState(boolean enabled) {

		sqlEditor.setEditable(enabled);

		// A read-only editor takes the InactiveBackground colour from the resource bundle, and an
		// editable one turns plain white.
		if (!enabled)
			sqlEditor.setBackground(SMDResourceBundle.getInstance().getColor("InactiveBackground"));
		else
			sqlEditor.setBackground(java.awt.Color.white);
	}

	public void setSqlText(String text) {

		sqlEditor.setText(text);

		//set the focus to the first line in the sql text box.
		sqlEditor.setCaretPosition(0);
	}

	public String getSqlText() {

		return sqlEditor.getText();
	}

	public void applySqlTo(AdminReportDetails report) {

		report.setSqlText(getSqlText());
	}

	public boolean isSqlModified() {

		// Compares through Utils.checkEqualsIgnoreNull against the controller's current report
		// details, which must not be null. Any difference in text counts as a change.
		return !Utils.checkEqualsIgnoreNull(detailsProvider.getReportDetails().getSqlText(), getSqlText());
	}

}
