// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

/** Registry of cell editor factories by value type and editor context. */
public final class CellEditorManager {
    static final Map<Class<?>, Map<EditorContext, CellEditorFactory>> FACTORIES = new HashMap<Class<?>, Map<EditorContext, CellEditorFactory>>();

    private CellEditorManager() {
    }

    public static synchronized void registerEditor(final Class<?> type, final CellEditorFactory factory, final EditorContext context) {
        Map<EditorContext, CellEditorFactory> byContext = FACTORIES.get(type);
        if (byContext == null) {
            byContext = new HashMap<EditorContext, CellEditorFactory>();
            FACTORIES.put(type, byContext);
        }
        byContext.put(context, factory);
    }
}
