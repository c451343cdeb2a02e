// Stand-in for the commercial JIDE document class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/** One document of a DocumentPane: a component shown in a tab, with a unique name, a title and an icon. */
public class DocumentComponent {
    private final String name;
    private JComponent component;
    private String title;
    private Icon icon;
    private final List<DocumentComponentListener> listeners = new ArrayList<DocumentComponentListener>();
    /** the pane showing this document, if open */
    DocumentPane pane;

    public DocumentComponent(final JComponent component, final String name, final String title) {
        this.component = component;
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return this.name;
    }

    public void setComponent(final JComponent component) {
        this.component = component;
        if (this.pane != null) {
            this.pane.replaced(this);
        }
    }

    public void setTitle(final String title) {
        this.title = title;
        if (this.pane != null) {
            this.pane.updateTab(this);
        }
    }

    public void setIcon(final Icon icon) {
        this.icon = icon;
        if (this.pane != null) {
            this.pane.updateTab(this);
        }
    }

    public void addDocumentComponentListener(final DocumentComponentListener listener) {
        this.listeners.add(listener);
    }

    JComponent component() {
        return this.component;
    }

    String title() {
        return this.title;
    }

    Icon icon() {
        return this.icon;
    }

    void fireActivated() {
        for (final DocumentComponentListener l : new ArrayList<DocumentComponentListener>(this.listeners)) {
            l.documentComponentActivated(new DocumentComponentEvent(this));
        }
    }

    void fireClosed() {
        for (final DocumentComponentListener l : new ArrayList<DocumentComponentListener>(this.listeners)) {
            l.documentComponentClosed(new DocumentComponentEvent(this));
        }
    }
}
