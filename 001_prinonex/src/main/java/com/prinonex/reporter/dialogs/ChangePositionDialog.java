/*
 * Modal dialog that offers string options as radio buttons and reports the one picked. The
 * constructor builds the buttons and then blocks in setVisible(true) until OK hides the dialog, so
 * the caller reads getSelectedOption after the constructor returns.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ChangePositionDialog extends JDialog {
	private ButtonGroup optionGroup;
	private Object[] options;
	private String selectedOption;
	
	public ChangePositionDialog(ReportMainPanel mainPanel, Object[] options, String selectedOption) {
		super(IconLoader.getParentFrame(mainPanel.getRootPanel()), true);

		// Options must be non-null Strings, since buildUi reads its length and casts each element.
		this.options = options == null ? null : options.clone();
		this.selectedOption = selectedOption;
		
		buildUi();
		
		setTitle(SMDResourceBundle.getInstance().getTitle("changePositionDialog"));
		pack();
		setLocationRelativeTo(mainPanel.getContext().getComponent());
		setVisible(true);
	}
	
	public void buildUi() {
		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new GridLayout(options.length, 1, 0, 0));
		optionGroup = new ButtonGroup();

		JRadioButton radio;
		for(int loop = 0; loop < options.length; loop++) {
			radio = new JRadioButton((String) options[loop]);
			radio.setActionCommand((String) options[loop]);

			// With no preset choice the first option is selected; otherwise the option equal to
			// selectedOption is, and the ButtonGroup keeps at most one selected.
			if(this.selectedOption == null && loop == 0) {
				radio.setSelected(true);
			} else if(this.selectedOption != null && this.selectedOption.equals(options[loop])) {
				radio.setSelected(true);
			}
			
			optionGroup.add(radio);
			radioPanel.add(radio);
		}
		
		JPanel buttonPanel = new JPanel();
		JButton button = new JButton(SMDResourceBundle.getInstance().getCommonString("ok.label"));
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ChangePositionDialog.this.setVisible(false);
			}
		});
		
		buttonPanel.add(button);
		getRootPane().setDefaultButton(button);
		
		getContentPane().add(radioPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Returns the selected radio's action command, which is the option string itself. It needs a
	 * selected button, which holds when selectedOption was null or matched an option.
	 */
	public String getSelectedOption() {
		return optionGroup.getSelection().getActionCommand();
	}
}
