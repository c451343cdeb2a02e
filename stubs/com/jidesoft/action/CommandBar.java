// Stand-in for the commercial JIDE action class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A tool bar with a key, placed by a DockableBarManager in row initIndex at position initSubindex. A hidable bar
 * offers "Hide" on a right click.
 */
public class CommandBar extends JToolBar {
    private static final long serialVersionUID = 1L;

    private final String key;
    int initIndex;
    int initSubindex;
    private boolean hidable = true;

    public CommandBar(final String key) {
        super(key);
        this.key = key;
        setFloatable(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                popup(e);
            }

            private void popup(final MouseEvent e) {
                if (!e.isPopupTrigger() || !CommandBar.this.hidable) {
                    return;
                }
                final JPopupMenu menu = new JPopupMenu();
                final JMenuItem hide = new JMenuItem("Hide");
                hide.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent ev) {
                        setVisible(false);
                        if (getParent() != null) {
                            getParent().revalidate();
                        }
                    }
                });
                menu.add(hide);
                menu.show(CommandBar.this, e.getX(), e.getY());
            }
        });
    }

    public String getKey() {
        return this.key;
    }

    public void setInitIndex(final int initIndex) {
        this.initIndex = initIndex;
    }

    public void setInitSubindex(final int initSubindex) {
        this.initSubindex = initSubindex;
    }

    public void setHidable(final boolean hidable) {
        this.hidable = hidable;
    }
}
