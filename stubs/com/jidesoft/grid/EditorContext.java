// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import com.jidesoft.converter.AbstractContext;

/** Names which registered cell editor or renderer a type uses. */
public class EditorContext extends AbstractContext {
    private static final long serialVersionUID = 1L;

    EditorContext(final String name) {
        super(name);
    }
}
