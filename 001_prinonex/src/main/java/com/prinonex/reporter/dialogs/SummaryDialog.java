/*
 * Modal, read-only dialog that shows per-column statistics as HTML. For each header name it builds
 * a table pairing the five summary labels with the values at the same positions in the matching
 * summaryInfo list. Tables are separated by horizontal rules. updateSummary can be called again to
 * replace the whole content.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SummaryDialog extends JDialog {
	private JEditorPane textPane;

	/**
	 * The label order fixes which position in each summary list is shown as which statistic:
	 * count, sum, average, minimum, maximum. The bundle strings are read once when the class
	 * loads.
	 */
	private final static String[] summaryLabels = { SMDResourceBundle
			.getInstance().getString("SummaryDialog.Count.column"),
			SMDResourceBundle.getInstance().getString("SummaryDialog.Sum.column"),
			SMDResourceBundle.getInstance().getString(
					"SummaryDialog.Average.column"),
			SMDResourceBundle.getInstance().getString(
					"SummaryDialog.Minimum.column"),
			SMDResourceBundle.getInstance().getString(
					"SummaryDialog.Maximum.column") };

	public SummaryDialog(Component parent, List<String> headerNames,
			List<List<Object>> summaryInfo) {
		super(IconLoader.getParentFrame(parent), true);
		this.setTitle(SMDResourceBundle.getInstance().getTitle("SummaryDialog"));
		buildLayout();
		updateSummary(headerNames, summaryInfo);
		setSize(300, 250);
		setLocation(200, 200);
	}

	/**
	 * summaryInfo needs at least as many lists as headerNames, matched by index. A list shorter
	 * than five shows "-" for the missing positions; e.g. [10, 250] shows count 10, sum 250 and
	 * "-" for average, minimum and maximum.
	 */
	public void updateSummary(List<String> headerNames,
			List<List<Object>> summaryInfo) {
		StringBuffer buffer = new StringBuffer("");

		for (int i = 0; i < headerNames.size(); i++) {
			List<Object> summary = summaryInfo.get(i);
			buffer.append("<table border=0>");
			buffer.append("<tr>");
			buffer.append("<td><b> Column: </b></td>");
			buffer.append("<td><b>");
			buffer.append(headerNames.get(i));
			buffer.append("</b></td></tr>");
			for (int ii = 0; ii < summaryLabels.length; ii++) {
				buffer.append("<tr><td>");
				buffer.append(summaryLabels[ii]);
				buffer.append(":");
				buffer.append("</td><td>");
				if (summary.size() > ii) {
					buffer.append(summary.get(ii));
				} else {
					buffer.append("-");
				}
				buffer.append("</td></tr>");
			}
			buffer.append("</table>");
			// A rule is added between tables only, not after the last one.
			if (i != headerNames.size() - 1)
				buffer.append("<hr></hr>");
		}
		textPane.setText(buffer.toString());
		// Moving the caret to 0 makes the scroll pane show the top of the text rather than the
		// end.
		textPane.setCaretPosition(0);
	}

	public void buildLayout() {
		JPanel topPanel = new JPanel(new BorderLayout());
		textPane = new JEditorPane();
		textPane.setBackground(Color.white);
		textPane.setEditable(false);
		textPane.setContentType("text/html");
		topPanel.add(new JScrollPane(textPane));
		// Only onCancel acts, and it merely hides the dialog.
		ButtonBar okPanel = new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onCancel() {
				close();
			}

			public void onOk() {
			}

			public void onNo() {
			}
		}, false, SMDResourceBundle.getInstance().getCommonString("ok.label"),
				true, SMDResourceBundle.getInstance().getCommonString("close.label"),
				false, SMDResourceBundle.getInstance()
						.getCommonString("clear.label"));
		getRootPane().setDefaultButton(okPanel.getOkButton());
		getContentPane().add(topPanel, BorderLayout.CENTER);
		getContentPane().add(okPanel, BorderLayout.SOUTH);
	}

	private void close() {
		setVisible(false);
	}
}
