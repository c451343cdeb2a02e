/*
 * Provides one shared event queue that checks its own input and action maps before dispatching
 * events. Callers fill both maps through the getters, and every later dispatch reads them.
 */
package com.prinonex.ui;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * Intercepts all key events. A key stroke bound in the input map runs the enabled
 * action of the action map registered under the bound key instead of being dispatched.
 */
public final class KeyboardEventQueue extends EventQueue {

    private static final KeyboardEventQueue INSTANCE = new KeyboardEventQueue();
    private final InputMap inputMap = new InputMap();
    private final ActionMap actionMap = new ActionMap();

    private KeyboardEventQueue() {
    }

    public static KeyboardEventQueue getInstance() {
        return INSTANCE;
    }

    public InputMap getInputMap() {
        return inputMap;
    }

    public ActionMap getActionMap() {
        return actionMap;
    }

    @Override
    protected void dispatchEvent(AWTEvent event) {
        if (event instanceof KeyEvent) {
            KeyStroke key = KeyStroke.getKeyStrokeForEvent((KeyEvent) event);
            // Values in the input map must be Strings, or this cast throws. A pressed, released or
            // typed event each gives its own key stroke, so a binding fires only for the matching
            // event kind.
            String actionKey = (String) inputMap.get(key);
            if (actionKey != null) {
                final Action action = actionMap.get(actionKey);
                if (action != null && action.isEnabled()) {
                    // The action gets the key event's source, ID and modifiers, with the binding
                    // key as the command.
                    action.actionPerformed(new ActionEvent(event.getSource(), event.getID(), actionKey,
                                                           ((KeyEvent) event).getModifiers()));
                    // Returning here keeps the key event from every component. An unbound key, a
                    // missing action or a disabled action falls through to normal dispatch.
                    return;
                }
            }
        }
        super.dispatchEvent(event);
    }
}
