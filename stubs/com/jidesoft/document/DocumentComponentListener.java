// Stand-in for the commercial JIDE document class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.document;

import java.util.EventListener;

public interface DocumentComponentListener extends EventListener {

    void documentComponentActivated(DocumentComponentEvent event);

    void documentComponentClosed(DocumentComponentEvent event);
}
