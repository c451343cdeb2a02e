// Stand-in for the commercial JIDE action class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.action;

import java.awt.Container;

/** Keeps the command bars of a window around its main container. */
public interface DockableBarManager {

    void addDockableBar(CommandBar bar);

    CommandBar getDockableBar(String key);

    Container getMainContainer();

    void loadLayoutData();

    void hideDockableBar(String key);

    void showDockableBar(String key);
}
