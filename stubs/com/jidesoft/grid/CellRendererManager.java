// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

/** Registry of cell renderers by value type and editor context. */
public final class CellRendererManager {
    static final Map<Class<?>, Map<EditorContext, TableCellRenderer>> RENDERERS = new HashMap<Class<?>, Map<EditorContext, TableCellRenderer>>();

    private CellRendererManager() {
    }

    public static synchronized void registerRenderer(final Class<?> type, final TableCellRenderer renderer, final EditorContext context) {
        Map<EditorContext, TableCellRenderer> byContext = RENDERERS.get(type);
        if (byContext == null) {
            byContext = new HashMap<EditorContext, TableCellRenderer>();
            RENDERERS.put(type, byContext);
        }
        byContext.put(context, renderer);
    }
}
