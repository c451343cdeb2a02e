// Stand-in for the commercial JIDE editor.action class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.editor.action;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import com.jidesoft.editor.CodeEditor;
import com.jidesoft.search.FindAndReplaceDialog;

/**
 * The named editor actions bound to keys in every CodeEditor; an action removed here no longer runs (its key
 * then reaches other bindings).
 */
public final class InputHandler {

    /** Ctrl+F: opens the find dialog on the editor. */
    public static final ActionListener FIND = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            final CodeEditor editor = (CodeEditor) e.getSource();
            final Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, (Component) editor);
            final FindAndReplaceDialog dialog = new FindAndReplaceDialog(frame, "Find", editor.getFindAndReplace());
            dialog.pack();
            dialog.setLocationRelativeTo(editor);
            dialog.setVisible(true);
        }
    };

    private static final Map<String, ActionListener> ACTIONS = new LinkedHashMap<String, ActionListener>();

    static {
        ACTIONS.put("find", FIND);
    }

    private InputHandler() {
    }

    /** The name under which an action is registered, or null once removed. */
    public static synchronized String getActionName(final ActionListener action) {
        for (final Map.Entry<String, ActionListener> e : ACTIONS.entrySet()) {
            if (e.getValue() == action) {
                return e.getKey();
            }
        }
        return null;
    }

    public static synchronized void removeAction(final String name) {
        ACTIONS.remove(name);
    }
}
