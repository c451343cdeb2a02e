/*
 * Opens a window where a typed command is sent to the server through
 * AdminServerClient.executeCommand, and the server's reply is shown in a read-only area below it.
 * The constructor builds the UI before setting the title and icon; the execute button runs the
 * command, and the close button only hides the window.
 */
package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.UndoableTextArea;
import com.prinonex.ui.DialogUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class RepositoryRepairDialog extends JFrame {

	private UndoableTextArea commandInput;

	private UndoableTextArea resultArea;

	private JButton executeButton;

	public RepositoryRepairDialog() {
		super();

		buildUi();

		setTitle(SMDResourceBundle.getInstance().getTitle("RepositoryRepairDialog"));

		// Sets icon for dialog
		String h2Path = SMDResourceBundle.getInstance().getCommonString("SMDIconPath");
		setIconImage(DialogUtils.getIcon(SMDResourceBundle.getInstance(), h2Path).getImage());

		setSize(700, 500);
		setLocation(100, 100);

	}

	public void buildUi() {
		// Held in a local so the anonymous listener can refer to this frame, since this inside the
		// listener means the listener.
		RepositoryRepairDialog dialog = this;
		JPanel mainPanel = new JPanel(new BorderLayout());

		// Create the commandInput panel
		JPanel commandPanel = new JPanel(new BorderLayout());
		commandPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), SMDResourceBundle.getInstance().getLabel(
				"RepositoryRepairDialog.CommandPanel")));

		commandInput = new UndoableTextArea();
		commandInput.setLineWrap(true);
		commandInput.setWrapStyleWord(true);
		executeButton = new JButton(SMDResourceBundle.getInstance().getLabel("RepositoryRepairDialog.execute"));
		executeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runCommand(commandInput.getText());
			}
		});

		commandPanel.add(new JScrollPane(commandInput), BorderLayout.CENTER);
		commandPanel.add(executeButton, BorderLayout.EAST);

		JPanel resultPanel = new JPanel(new BorderLayout());
		resultPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), SMDResourceBundle.getInstance().getLabel(
				"RepositoryRepairDialog.ResultPanel")));

		resultArea = new UndoableTextArea();
		resultArea.setEditable(false);
		resultPanel.add(new JScrollPane(resultArea), BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, commandPanel, resultPanel);
		// Gives the command pane the top 300 pixels of the 500-pixel-high window.
		splitPane.setDividerLocation(300);

		mainPanel.add(splitPane, BorderLayout.CENTER);

		ButtonBar buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onOk() {
			}

			public void onCancel() {
				// Only hides the frame without disposing it, so the typed command and last result
				// remain if it is shown again.
				dialog.setVisible(false);
			}

			public void onHelp() {
			}
		}, false, "", true, SMDResourceBundle.getInstance().getCommonString("close.label"));

		getRootPane().setDefaultButton(buttonBar.getDefaultButton());

		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
	}

	private void runCommand(String command) {
		// Blank or whitespace-only input is ignored, leaving the previous result in place.
		if (command == null || command.trim().length() == 0) {
			return;
		}
		try {
			// The button stays disabled while the call runs and is re-enabled in finally, after a
			// server error too.
			executeButton.setEnabled(false);
			resultArea.setText("");
			String result = AdminServerClient.getInstance().executeCommand(command);
			// A null reply is shown as a fixed success message so the result area is never left
			// empty.
			if (result == null) {
				result = "Command Executed Successfully";
			}
			resultArea.setText(result);
		} catch (ServerException se) {
			DialogUtils.showError(this, se.getMessage());
		} finally {
			executeButton.setEnabled(true);
		}
	}

}
