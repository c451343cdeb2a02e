/*
 * Shows a set of mutually exclusive radio buttons, each labelled with an entry of values and
 * carrying the matching entry of commands as its action command, plus an optional check box below
 * them. The constructors chain down to the last one, which copies both arrays; createBody builds
 * the buttons, and once the dialog closes getResult, getSelectedValue and isApplyToAll read the
 * choice back from the button group and the box.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Easy way to ask user to chose one of the values.
 *
 */
public class ChoiceDialog extends ConfirmDialog
{

	private Object[] values;
	private Object[] commands;
	private String defaultCommand;
	private ButtonGroup group;
	private JCheckBox extraBox;
	private String extraLabel;

	public ChoiceDialog(Component parent, String message, Object[] values, String defaultAnswer)
	{
		this(parent, SMDResourceBundle.getInstance().getCommonString("select.label"), message, values, defaultAnswer);
	}

	public ChoiceDialog(Component parent, String title, String message, Object[] values, String defaultAnswer)
	{
		this(parent, title, message, values, values, defaultAnswer);
	}

	public ChoiceDialog(Component parent, String title, String message, Object[] commands, Object[] values,
			String defaultAnswer)
	{
		this(parent, title, message, commands, values, defaultAnswer, null);
	}

	public ChoiceDialog(Component parent, String title, String message, Object[] commands, Object[] values,
			String defaultAnswer, String extraLabel)
	{
		super(parent, title, message);
		// Copies keep later changes to the caller's arrays away from the buttons; createBody reads
		// commands[i] for every index of values, so commands needs at least as many entries.
		this.values = (values == null) ? null : values.clone();
		this.commands = (commands == null) ? null : commands.clone();

		// in case values are missing, show the commands instead
		if (Utils.checkNullEmpty(values) && !Utils.checkNullEmpty(commands))
			this.values = (commands == null ? null : commands.clone());
		this.defaultCommand = defaultAnswer;
		this.extraLabel = extraLabel;
	}

	@Override
	public Component createBody()
	{
		JPanel body = new JPanel();
		// One extra grid row is reserved for the optional check box.
		body.setLayout(new GridLayout(values.length + 1, 1, 0, 0));

		group = new ButtonGroup();
		for (int i = 0; i < values.length; i++)
		{
			JRadioButton radio = new JRadioButton((String) values[i]);
			radio.setActionCommand((String) commands[i]);
			// determines which one is selected by default. This could be
			// by default selected or it default command is passed in
			if (((defaultCommand == null) || (defaultCommand.trim().length() == 0)) && i == 0)
				radio.setSelected(true);
			else if ((defaultCommand != null) && defaultCommand.equals(commands[i]))
				radio.setSelected(true);

			group.add(radio);
			body.add(radio);
		}
		// Runs when a default command is given but matches no button: the first button added is
		// selected, so getResult has a selection to read whenever there is at least one button.
		if (group.getSelection() == null && group.getButtonCount() > 0)
			group.getElements().nextElement().setSelected(true);
		if (extraLabel != null)
		{
			extraBox = new JCheckBox(extraLabel);
			body.add(extraBox);
		}
		return body;
	}

	@Override
	public Object getResult()
	{
		if (confirmed)
		{
			// Returns the command, not the label: with commands {"a","b"}, values
			// {"Apple","Banana"} and default "b", the second button starts selected, this returns
			// "b" and getSelectedValue returns "Banana".
			return group.getSelection().getActionCommand();
		}
		return null;
	}

	/**
	 * Returns the value shown for the selected command
	 */
	public String getSelectedValue()
	{
		if (Utils.checkNullEmpty(values))
			return null;
		if (confirmed)
		{
			int index = -1;
			String selectedCmd = Utils.getString(group.getSelection().getActionCommand());
			// Maps the selected command back to its position in commands and returns the label at
			// that position.
			for (int i = 0; i < commands.length; i++)
			{
				if (Utils.checkEqualsIgnoreNull(selectedCmd, commands[i]))
				{
					index = i;
					break;
				}
			}
			if (index != -1)
			{
				return Utils.getString(values[index]);
			}
			return null;
		}
		return null;
	}

	/**
	 * Use, if extra field was used
	 */
	public boolean isApplyToAll()
	{
		// extraBox exists only after createBody ran with a non-null extraLabel.
		return extraBox.isSelected();
	}

}
