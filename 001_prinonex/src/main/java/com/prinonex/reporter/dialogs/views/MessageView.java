package com.prinonex.reporter.dialogs.views;

import com.prinonex.common.DataFormatException;
import com.prinonex.common.SMDUtils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.AbstractReportView;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JScrollPane;

/**
 * The view of a report that has no view of its own (no report, or a type this client does not
 * show): it shows the report's message, if any.
 */
public class MessageView extends AbstractReportView {

	private JEditorPane messagePane;
	private JScrollPane scrollPane;

	public MessageView(ApplicationContext context) {
		super(context);
	}

	@Override
	protected void initComponents() {
		messagePane = new JEditorPane();
		messagePane.setContentType("text/html");
		messagePane.setEditable(false);
		scrollPane = new JScrollPane(messagePane);
	}

	@Override
	protected void refreshContent() throws DataFormatException {
		String message = reportDetails == null ? null : reportDetails.getMessage();
		messagePane.setText(message == null ? "" : SMDUtils.getPlainTextAsHTMLAfterCheck(message));
		chartPanel.removeAll();
		chartPanel.add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	protected JMenu createSaveMenu() {
		return null;
	}

	@Override
	protected JMenu createOpenMenu() {
		return null;
	}

	@Override
	protected JMenu createEmailMenu() {
		return null;
	}
}
