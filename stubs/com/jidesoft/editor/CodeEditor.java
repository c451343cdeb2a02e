// Stand-in for the commercial JIDE editor class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import com.jidesoft.editor.action.InputHandler;
import com.jidesoft.search.FindAndReplace;
import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.TextComponentSearchable;

/**
 * A scrolling plain-text code editor (no syntax colouring here): a JTextArea (the painter, which receives the
 * mouse and key events) in a scroll pane. Ctrl+F runs InputHandler's find action while it is registered.
 */
public class CodeEditor extends JScrollPane {
    private static final long serialVersionUID = 1L;

    private final JTextArea painter;
    private String lineBreak = "\n";
    private Searchable searchable;
    private FindAndReplace findAndReplace;

    CodeEditor() {
        this.painter = new JTextArea();
        this.painter.setFont(new Font(Font.MONOSPACED, Font.PLAIN, this.painter.getFont().getSize()));
        this.painter.setTabSize(4);
        setViewportView(this.painter);
        this.painter.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "find");
        this.painter.getActionMap().put("find", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isEnabled() {
                return InputHandler.getActionName(InputHandler.FIND) != null;
            }

            public void actionPerformed(final ActionEvent e) {
                InputHandler.FIND.actionPerformed(new ActionEvent(CodeEditor.this, e.getID(), e.getActionCommand()));
            }
        });
    }

    /** The component that paints the text; mouse listeners go here. */
    public JTextArea getPainter() {
        return this.painter;
    }

    /** The text, its line breaks in the chosen line break style. */
    public String getText() {
        final String text = this.painter.getText();
        return "\n".equals(this.lineBreak) ? text : text.replace("\n", this.lineBreak);
    }

    public void setText(final String text) {
        this.painter.setText(text);
    }

    public String getSelectedText() {
        return this.painter.getSelectedText();
    }

    /** Replaces the selection (or inserts at the caret). */
    public void setSelectedText(final String text) {
        this.painter.replaceSelection(text);
    }

    public int getSelectionStart() {
        return this.painter.getSelectionStart();
    }

    public int getSelectionEnd() {
        return this.painter.getSelectionEnd();
    }

    public void select(final int start, final int end) {
        this.painter.select(start, end);
    }

    public void setCaretPosition(final int position) {
        this.painter.setCaretPosition(position);
    }

    public boolean isEditable() {
        return this.painter.isEditable();
    }

    public void setEditable(final boolean editable) {
        this.painter.setEditable(editable);
    }

    public void setDragEnabled(final boolean enabled) {
        this.painter.setDragEnabled(enabled);
    }

    @Override
    public void setBackground(final Color color) {
        super.setBackground(color);
        if (this.painter != null) {
            this.painter.setBackground(color);
        }
    }

    /** Key listeners listen to the painter, which has the keyboard focus. */
    @Override
    public synchronized void addKeyListener(final KeyListener listener) {
        if (this.painter == null) {
            super.addKeyListener(listener);
        } else {
            this.painter.addKeyListener(listener);
        }
    }

    public void clipboardCut() {
        this.painter.cut();
    }

    public void clipboardCopy() {
        this.painter.copy();
    }

    public void clipboardPaste() {
        this.painter.paste();
    }

    /** The text offset at a point of the painter, or -1. */
    public int xyToOffset(final int x, final int y) {
        return this.painter.viewToModel2D(new Point(x, y));
    }

    /** 0: the platform's line separator, 1: "\n", 2: "\r\n", 3: "\r" (used by getText). */
    public void setLineBreakStyle(final int style) {
        this.lineBreak = style == 0 ? System.lineSeparator() : style == 2 ? "\r\n" : style == 3 ? "\r" : "\n";
    }

    /** The text area never puts the caret past the end of a line; only false can be had here. */
    public void setVirtualSpaceAllowed(final boolean allowed) {
        if (allowed) {
            throw new UnsupportedOperationException("virtual space is not available in this editor");
        }
    }

    public Searchable getSearchable() {
        if (this.searchable == null) {
            this.searchable = new TextComponentSearchable(this.painter);
        }
        return this.searchable;
    }

    public FindAndReplace getFindAndReplace() {
        if (this.findAndReplace == null) {
            this.findAndReplace = new FindAndReplace(this.painter);
        }
        return this.findAndReplace;
    }
}
