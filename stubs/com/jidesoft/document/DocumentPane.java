// Stand-in for the commercial JIDE document class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.document;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.jidesoft.swing.JideTabbedPane;

/**
 * Shows open documents as the tabs of a jide-oss JideTabbedPane. Selecting a tab activates its document; its close
 * button closes it. The tabbed pane customizer is applied again whenever documents open or close.
 */
public class DocumentPane extends JPanel {
    private static final long serialVersionUID = 1L;

    /** Adjusts the tabbed pane that shows the documents. */
    public interface TabbedPaneCustomizer {
        void customize(JideTabbedPane tabbedPane);
    }

    private final JideTabbedPane tabbedPane = new JideTabbedPane();
    private final List<DocumentComponent> documents = new ArrayList<DocumentComponent>();
    private TabbedPaneCustomizer customizer;
    private DocumentComponent active;

    public DocumentPane() {
        super(new BorderLayout());
        add(this.tabbedPane, BorderLayout.CENTER);
        this.tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                final int index = DocumentPane.this.tabbedPane.getSelectedIndex();
                final DocumentComponent selected = index < 0 ? null : DocumentPane.this.documents.get(index);
                if (selected != null && selected != DocumentPane.this.active) {
                    DocumentPane.this.active = selected;
                    selected.fireActivated();
                }
            }
        });
        this.tabbedPane.setCloseAction(new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(final ActionEvent e) {
                int index = e.getSource() instanceof Component ? DocumentPane.this.tabbedPane.indexOfComponent((Component) e.getSource()) : -1;
                if (index < 0) {
                    index = DocumentPane.this.tabbedPane.getSelectedIndex();
                }
                if (index >= 0) {
                    close(DocumentPane.this.documents.get(index));
                }
            }
        });
    }

    public void setTabbedPaneCustomizer(final TabbedPaneCustomizer customizer) {
        this.customizer = customizer;
        customizeTabs();
    }

    private void customizeTabs() {
        if (this.customizer != null) {
            this.customizer.customize(this.tabbedPane);
        }
    }

    public int getDocumentCount() {
        return this.documents.size();
    }

    public void openDocument(final DocumentComponent document) {
        if (this.documents.contains(document)) {
            return;
        }
        document.pane = this;
        this.documents.add(document);
        this.tabbedPane.addTab(document.title(), document.icon(), document.component());
        customizeTabs();
    }

    public void setActiveDocument(final String name) {
        final DocumentComponent document = getDocument(name);
        if (document != null) {
            this.tabbedPane.setSelectedIndex(this.documents.indexOf(document));
        }
    }

    public DocumentComponent getActiveDocument() {
        final int index = this.tabbedPane.getSelectedIndex();
        return index < 0 ? null : this.documents.get(index);
    }

    public String[] getDocumentNames() {
        final String[] names = new String[this.documents.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = this.documents.get(i).getName();
        }
        return names;
    }

    public DocumentComponent getDocument(final String name) {
        for (final DocumentComponent d : this.documents) {
            if (d.getName().equals(name)) {
                return d;
            }
        }
        return null;
    }

    public void closeAll() {
        for (final DocumentComponent d : new ArrayList<DocumentComponent>(this.documents)) {
            close(d);
        }
    }

    private void close(final DocumentComponent document) {
        final int index = this.documents.indexOf(document);
        if (index < 0) {
            return;
        }
        this.documents.remove(index);
        if (this.active == document) {
            this.active = null;
        }
        this.tabbedPane.removeTabAt(index);
        document.pane = null;
        customizeTabs();
        document.fireClosed();
    }

    void replaced(final DocumentComponent document) {
        this.tabbedPane.setComponentAt(this.documents.indexOf(document), document.component());
    }

    void updateTab(final DocumentComponent document) {
        final int index = this.documents.indexOf(document);
        this.tabbedPane.setTitleAt(index, document.title());
        this.tabbedPane.setIconAt(index, document.icon());
    }
}
