/*
 * Modal dialog that shows a report's help text as HTML on a pale yellow background. Activated
 * links are opened through the report peer, and an OK button hides the dialog. The title combines
 * the localized dialog title, the report title and, when present, the report's unique identifier.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.PaintedPanel;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class ReportHelpDialog extends JDialog {
	private ReportDetails details;

	public ReportHelpDialog(Component owner,ReportDetails details) {
		// The title is the dialog title, "- ", then the report title, with " [id]" appended only
		// when the identifier is non-null. The final true makes the dialog modal.
		super(IconLoader.getParentFrame(owner),
			SMDResourceBundle.getInstance().getTitle("ReportHelpDialog") +"- " + ReportUtils.getReportTitle(details) +
				(details.getUniqueIdentifier() == null ? "" : " [" + details.getUniqueIdentifier() + "]"),true);
		this.details = details;
		buildContent();
		setLocation(200,100);
		setSize(600,400);
	}


	protected void buildContent() {
		Color bkg = new Color(0xff,0xff,0xcc);

		PaintedPanel pnlRoot = new PaintedPanel();
		pnlRoot.setBackground(bkg);
		final PaintedPanel pnlMain = new PaintedPanel(new BorderLayout(0,0));
		pnlMain.setBackground(bkg);

		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.setContentType("text/html");
		editorPane.setBorder(null);
		// Plain help text is converted to HTML before display, and setting the caret to 0 keeps
		// the view scrolled to the top.
		editorPane.setText(SMDUtils.getPlainTextAsHTMLAfterCheck(ReportUtils.getHelpText(details)));
		editorPane.setCaretPosition(0);
		editorPane.setBackground(bkg);

		editorPane.addHyperlinkListener(new HyperlinkListener() {

			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks open the URL; hover enter and exit events are ignored.
				if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					ReportPeer.getInstance().openUrl(e.getURL().toString());
				}
			}
		});

	    JScrollPane scrollPane = new JScrollPane(editorPane);
	    scrollPane.setBorder(null);
	    pnlMain.add(BorderLayout.CENTER,scrollPane);

		//add the button panel.
		ButtonBar buttonPanel = new ButtonBar(new ButtonBar.ButtonBarListener() {

			public void onOk() {
				setVisible(false);
			}

			public void onCancel() {
			}

			public void onNo() {
			}

		}, true, SMDResourceBundle.getInstance().getCommonString("ok.label"), false,SMDResourceBundle.getInstance().getCommonString("cancel.label"));
		buttonPanel.setOpaque(true);
		buttonPanel.setBackground(bkg);
		// Enter triggers OK, which hides the dialog.
		getRootPane().setDefaultButton(buttonPanel.getOkButton());
		pnlRoot.add(pnlMain,BorderLayout.CENTER);
		pnlRoot.add(buttonPanel,BorderLayout.SOUTH);
		getContentPane().add(pnlRoot);
	}
}
