// Stand-in for the commercial JIDE introspector class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.introspector;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;

/**
 * One bean property of a property pane: its converter context (how its value is shown as text) and editor context
 * (which registered cell editor edits it). The project only sets these, from dead code (registerEnumEditor).
 */
public class BeanProperty {
    private ConverterContext converterContext;
    private EditorContext editorContext;

    public void setConverterContext(final ConverterContext converterContext) {
        this.converterContext = converterContext;
    }

    public void setEditorContext(final EditorContext editorContext) {
        this.editorContext = editorContext;
    }
}
