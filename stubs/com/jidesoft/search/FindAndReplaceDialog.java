// Stand-in for the commercial JIDE search class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.search;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for a FindAndReplace: find text, replace text (in replace mode), match case, and Find Next, Replace,
 * Replace All and Close buttons.
 */
public class FindAndReplaceDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final JTextField findField = new JTextField(20);
    private final JTextField replaceField = new JTextField(20);
    private final JCheckBox matchCase = new JCheckBox("Match case");
    private final JLabel status = new JLabel(" ");

    public FindAndReplaceDialog(final Frame owner, final String title, final FindAndReplace findAndReplace) {
        super(owner, title, false);
        final boolean replace = findAndReplace.isReplace();
        final JPanel fields = new JPanel(new GridLayout(0, 1, 2, 2));
        fields.add(new JLabel("Find:"));
        fields.add(this.findField);
        if (replace) {
            fields.add(new JLabel("Replace with:"));
            fields.add(this.replaceField);
        }
        fields.add(this.matchCase);
        fields.add(this.status);
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button("Find Next", new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                report(findAndReplace.findNext(FindAndReplaceDialog.this.findField.getText(), FindAndReplaceDialog.this.matchCase.isSelected()));
            }
        }));
        if (replace) {
            buttons.add(button("Replace", new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    report(findAndReplace.replaceNext(FindAndReplaceDialog.this.findField.getText(),
                            FindAndReplaceDialog.this.replaceField.getText(), FindAndReplaceDialog.this.matchCase.isSelected()));
                }
            }));
            buttons.add(button("Replace All", new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final int n = findAndReplace.replaceAll(FindAndReplaceDialog.this.findField.getText(),
                            FindAndReplaceDialog.this.replaceField.getText(), FindAndReplaceDialog.this.matchCase.isSelected());
                    FindAndReplaceDialog.this.status.setText(n + " replaced");
                }
            }));
        }
        buttons.add(button("Close", new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                dispose();
            }
        }));
        final JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
    }

    private static JButton button(final String text, final ActionListener action) {
        final JButton b = new JButton(text);
        b.addActionListener(action);
        return b;
    }

    private void report(final boolean found) {
        this.status.setText(found ? " " : "Not found");
    }
}
