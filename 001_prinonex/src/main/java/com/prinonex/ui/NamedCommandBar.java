package com.prinonex.ui;

import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;

/**
 * Command bar whose buttons are kept by name, so a button can be found again by its action key.
 */
public class NamedCommandBar extends CommandBar {

    private static final long serialVersionUID = 1L;

    private final Map<String, AbstractButton> buttons = new HashMap<String, AbstractButton>();
    private String[] buttonNames;

    public NamedCommandBar(String key) {
        super(key);
    }

    /** Adds the button to the bar under the given name. */
    public void addButton(String name, JideButton button) {
        buttons.put(name, button);
        add(button);
    }

    /** The button added under the name, or null. */
    public AbstractButton getButton(String name) {
        return buttons.get(name);
    }

    public String[] getButtonNames() {
        return buttonNames;
    }

    public void setButtonNames(String[] buttonNames) {
        this.buttonNames = buttonNames;
    }
}
