package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Dialog that displays to notify the user of a message.
 */
public class MessageDialog extends JDialog {
	private String message;

	/**
	 * Constructs the dialog as a modal, blocking dialog.
	 * 
	 * @param owner
	 *            the parent for hosting the dialog
	 * @param title
	 *            the title for the dialog
	 * @param message
	 *            the message as displayed in the dialog
	 */
	public MessageDialog(Component owner, String title, String message) {
		this(owner, title, message, true);
	}

	/**
	 * Constructs the dialog with the given title and modal flag.
	 * 
	 * @param owner
	 *            the parent for hosting the dialog
	 * @param title
	 *            the title for the dialog
	 * @param message
	 *            the message as displayed in the dialog
	 * @param modal
	 *            whether to constitute as a modal dialog
	 */
	public MessageDialog(Component owner, String title, String message,
			boolean modal) {
		// The dialog is parented to the owner's frame. Location is set before pack, so centering
		// uses the size from before packing.
		super(IconLoader.getParentFrame(owner), title, modal);
		this.message = message;
		buildContent();
		this.setLocationRelativeTo(owner);
		this.pack();
	}

	/**
	 * Builds the content of the dialog.
	 */
	private void buildContent() {
		PaintedPanel panel = new PaintedPanel();
		PaintedPanel body = new PaintedPanel(new BorderLayout(0, 0));

		JTextPane textPane = new JTextPane();
		textPane.setEditable(false);
		// The message is shown as HTML, so markup in it is rendered and must be escaped when it is
		// plain text.
		textPane.setContentType("text/html");
		textPane.setText(message);
		// Moving the caret to 0 keeps the scroll pane at the top of a long message.
		textPane.setCaretPosition(0);
		body.add(BorderLayout.CENTER, new JScrollPane(textPane));

		// Only the close button acts; it hides the dialog without disposing it.
		ButtonBar bp = new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onOk() {
				MessageDialog.this.setVisible(false);
			}

			public void onCancel() {
			}

			public void onNo() {
			}
		}, true, SMDResourceBundle.getInstance().getCommonString("close.label"),
				false, SMDResourceBundle.getInstance().getCommonString(
						"cancel.label"));
		this.getRootPane().setDefaultButton(bp.getOkButton());

		panel.add(BorderLayout.CENTER, body);
		panel.add(BorderLayout.SOUTH, bp);
		this.getContentPane().add(panel);
	}

	/**
	 * Shows a sample dialog.
	 * 
	 * @param args
	 *            ignored
	 */
	public static void main(String[] args) {
		new MessageDialog(new JFrame(), "title", "test message").setVisible(true);
	}
}
