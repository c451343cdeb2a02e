package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Small alert messages.
 */
public final class AlertPopups {

    private AlertPopups() {
    }

    /**
     * A message shown in a non-modal window over the component; the caller goes on at once and
     * the window closes with its OK button.
     */
    public static class SimpleAlert {
        private final Component parent;
        private final String message;

        public SimpleAlert(Component parent, String message) {
            this.parent = parent;
            this.message = message;
        }

        public void show() {
            JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE);
            JDialog dialog = pane.createDialog(parent,
                    SMDResourceBundle.getInstance().getCommonString("message.title"));
            dialog.setModal(false);
            dialog.setVisible(true);
        }
    }
}
