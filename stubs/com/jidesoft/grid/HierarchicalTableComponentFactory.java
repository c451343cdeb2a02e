// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.awt.Component;

public interface HierarchicalTableComponentFactory {

    Component createChildComponent(HierarchicalTable table, Object value, int row);

    void destroyChildComponent(HierarchicalTable table, Component component, int row);
}
