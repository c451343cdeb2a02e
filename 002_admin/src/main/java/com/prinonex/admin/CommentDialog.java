/*
 * Modal comment editor. showComment loads text into the area and then blocks in setVisible until
 * the OK, cancel or clear button hides the dialog. It then returns the text captured by accept, or
 * null after a cancel. F2 in the text area stamps the current time and user name at the caret.
 * setEnabled makes the area read-only and disables OK and cancel.
 */
package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.UndoableTextArea;
import com.prinonex.ui.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CommentDialog extends JDialog {
	
	private UndoableTextArea	textArea;
	private String			resultText;
	private boolean			confirmed;
	
	private ButtonBar				buttonPanel;
	/**
	 * kk gives hours 1 to 24, so midnight shows as 24; z appends the time zone name.
	 */
	private SimpleDateFormat		dateFormat			= new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss z");
	
	/**
	 * Constructor
	 */
	public CommentDialog(Component parent) {
		// The modal flag on the owner frame is what makes setVisible(true) in showComment block
		// until a button hides the dialog.
		super(DialogUtils.getParentFrame(parent), true);
		
		buildLayout();
		
		this.setTitle(SMDResourceBundle.getInstance().getTitle("CommentDialog"));
		setSize(400, 200);
		setLocationRelativeTo(parent);
	}

	/*
	 * Set the dialog comment to the given string and display it
	 */
	public String showComment(String comment) {
		
		textArea.setText(comment);
		setVisible(true);
		return resultText;
	}
	
	/*
	 * Create the screen layout
	 */
	private void buildLayout() {
		
		JPanel panel = new JPanel(new BorderLayout());
		
		textArea = new UndoableTextArea();
		JScrollPane scroller = new JScrollPane(textArea);

		// F2 inserts a timestamp and the current user name at the caret
		textArea.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					int caretPosition = textArea.getCaretPosition();
					if (caretPosition < 0)
						caretPosition = 0;
					// The stamp is the date, then the user name in upper case, each followed by "
					// - ", so text typed after it reads as the entry body; insert puts it at the
					// caret without replacing any selection.
					String initials = dateFormat.format(new Date()) + " - " +
						AdminContext.getInstance().getUserInfo().getUserName().toUpperCase() + " - ";
					textArea.insert(initials, caretPosition);
				}
			}
		});

		panel.add(scroller, BorderLayout.CENTER);
		
		// Button bar for 'ok', 'cancel' and 'clear' buttons
		buttonPanel = new ButtonBar(new ButtonBar.ButtonBarListener() {
			
			public void onOk() {
				
				accept();
			}
			
			public void onCancel() {
				cancel();
			}

			// Clear empties the area and then accepts, so the caller receives the emptied text
			// with isConfirmed true rather than a cancel.
			public void onExtra() {
				textArea.setText(null);
				accept();
			}
			
		}, true, SMDResourceBundle.getInstance().getCommonString("ok.label"), true, 
			SMDResourceBundle.getInstance().getCommonString("cancel.label"), true, 
			SMDResourceBundle.getInstance().getCommonString("clear.label"));
		
		getRootPane().setDefaultButton(buttonPanel.getOkButton());
		
		// Construct the dialog
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/** 
	 * Accept the current text and close
	 */
	protected void accept() {
		
		confirmed = true;
		resultText = textArea.getText();
		
		setVisible(false);
	}
	
	/**
	 * User has clicked cancel
	 */
	private void cancel() {
		
		confirmed = false;
		// A null result lets callers of showComment tell a cancel apart from an accepted empty
		// comment.
		resultText = null;
		
		setVisible(false);
	}
	
	/**
	 * Return true if OK pressed
	 */
	public boolean isConfirmed() {

		return confirmed;
	}
	
	/**
	 * Set the comment text to enabled/disabled
	 */
	@Override
	public void setEnabled(boolean enabled) {
		
		textArea.setEditable(enabled);
		buttonPanel.getOkButton().setEnabled(enabled);
		buttonPanel.getCancelButton().setEnabled(enabled);
	}

}
