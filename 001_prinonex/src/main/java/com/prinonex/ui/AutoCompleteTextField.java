package com.prinonex.ui;

import java.awt.Dimension;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field that completes what is typed from a set of known values: the rest of the first
 * known value starting with the typed text is inserted after the caret and selected, so typing
 * on replaces it. With multiple values, the text after the last ',' or ';' is completed.
 */
public class AutoCompleteTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    private final TreeSet<String> completions = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    private final boolean multipleValues;
    private boolean completing;

    public AutoCompleteTextField(int width, int height, boolean multipleValues) {
        this.multipleValues = multipleValues;
        setPreferredSize(new Dimension(width, height));
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                if (!completing && e.getLength() == 1) {
                    final int caret = e.getOffset() + 1;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            complete(caret);
                        }
                    });
                }
            }

            public void removeUpdate(DocumentEvent e) {
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    public void addCompletions(Collection<String> values) {
        if (values != null) {
            completions.addAll(values);
        }
    }

    /** Completes the word that ends at caret, if the caret is at the end of the text. */
    void complete(int caret) {
        String text = getText();
        if (caret != text.length()) {
            return;
        }
        int start = 0;
        if (multipleValues) {
            start = Math.max(text.lastIndexOf(','), text.lastIndexOf(';')) + 1;
        }
        String prefix = text.substring(start).trim();
        if (prefix.length() == 0) {
            return;
        }
        String match = completions.ceiling(prefix);
        if (match == null || !match.regionMatches(true, 0, prefix, 0, prefix.length())
                || match.length() == prefix.length()) {
            return;
        }
        completing = true;
        try {
            setText(text + match.substring(prefix.length()));
            setCaretPosition(getText().length());
            moveCaretPosition(caret);
        } finally {
            completing = false;
        }
    }
}
