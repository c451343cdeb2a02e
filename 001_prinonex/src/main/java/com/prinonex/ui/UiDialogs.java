package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Message and progress windows shown over a component. The int passed to display and start
 * moves the window up (negative) or down from the centre of its owner by that many pixels.
 */
public final class UiDialogs {

    private UiDialogs() {
    }

    private static void placeOver(JDialog dialog, Component owner, int yOffset) {
        dialog.setLocationRelativeTo(owner);
        dialog.setLocation(dialog.getX(), dialog.getY() + yOffset);
    }

    /** A message window with a Close button, titled with the common message title. */
    public static class MessageDialog extends com.prinonex.ui.MessageDialog {

        private static final long serialVersionUID = 1L;

        private final Component owner;

        public MessageDialog(Component owner, String message) {
            super(owner, SMDResourceBundle.getInstance().getCommonString("message.title"), message);
            this.owner = owner;
        }

        /** Shows the (modal) window; returns when it is closed. */
        public void display(int yOffset) {
            placeOver(this, owner, yOffset);
            setVisible(true);
        }
    }

    /**
     * A non-modal window with a running progress bar, shown while work goes on in the caller.
     * When it is closed after setSucceeded(true), onComplete is called.
     */
    public static class ProgressDialog extends JDialog {

        private static final long serialVersionUID = 1L;

        private final Component owner;
        private boolean succeeded;

        public ProgressDialog(Component owner, String text) {
            super(IconLoader.getParentFrame(owner), false);
            this.owner = owner;
            JProgressBar bar = new JProgressBar();
            bar.setIndeterminate(true);
            JPanel panel = new JPanel(new BorderLayout(5, 5));
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            panel.add(new JLabel(text), BorderLayout.NORTH);
            panel.add(bar, BorderLayout.CENTER);
            getContentPane().add(panel);
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            pack();
        }

        public void start(int yOffset) {
            placeOver(this, owner, yOffset);
            setVisible(true);
        }

        public void setSucceeded(boolean succeeded) {
            this.succeeded = succeeded;
        }

        /** Closes the window; after a success onComplete follows. */
        public void closeDialog() {
            boolean wasShowing = isShowing();
            setVisible(false);
            dispose();
            if (wasShowing && succeeded) {
                onComplete();
            }
        }

        /** Called once after a successful run has closed the window. */
        public void onComplete() {
        }
    }
}
