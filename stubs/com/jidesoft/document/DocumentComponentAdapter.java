// Stand-in for the commercial JIDE document class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.document;

/** Empty DocumentComponentListener to override selectively. */
public class DocumentComponentAdapter implements DocumentComponentListener {

    public void documentComponentActivated(final DocumentComponentEvent event) {
    }

    public void documentComponentClosed(final DocumentComponentEvent event) {
    }
}
