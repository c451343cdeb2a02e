// Stand-in for the commercial JIDE document class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.document;

import java.util.EventObject;

public class DocumentComponentEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    DocumentComponentEvent(final DocumentComponent source) {
        super(source);
    }

    public DocumentComponent getDocumentComponent() {
        return (DocumentComponent) getSource();
    }
}
