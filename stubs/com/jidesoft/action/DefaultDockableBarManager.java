// Stand-in for the commercial JIDE action class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.action;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

/**
 * Lays the command bars out above the main container, inside the given content container: one row per init index,
 * bars in a row ordered by init subindex (no saved layout is kept, so loadLayoutData lays them out the same way). Bars do
 * not float, so the window (root pane container) is not needed.
 */
public class DefaultDockableBarManager implements DockableBarManager {
    private final Map<String, CommandBar> bars = new LinkedHashMap<String, CommandBar>();
    private final JPanel barArea = new JPanel();
    private final JPanel mainContainer = new JPanel();

    public DefaultDockableBarManager(final RootPaneContainer rootPaneContainer, final Container contentContainer) {
        this.barArea.setLayout(new BoxLayout(this.barArea, BoxLayout.Y_AXIS));
        contentContainer.setLayout(new BorderLayout());
        contentContainer.add(this.barArea, BorderLayout.NORTH);
        contentContainer.add(this.mainContainer, BorderLayout.CENTER);
    }

    public void addDockableBar(final CommandBar bar) {
        this.bars.put(bar.getKey(), bar);
        layoutBars();
    }

    public CommandBar getDockableBar(final String key) {
        return this.bars.get(key);
    }

    public Container getMainContainer() {
        return this.mainContainer;
    }

    /** No layout is saved, so the bars are laid out by their init indexes. */
    public void loadLayoutData() {
        layoutBars();
    }

    private void layoutBars() {
        final List<CommandBar> ordered = new ArrayList<CommandBar>(this.bars.values());
        Collections.sort(ordered, new Comparator<CommandBar>() {
            public int compare(final CommandBar a, final CommandBar b) {
                return a.initIndex != b.initIndex ? Integer.compare(a.initIndex, b.initIndex) : Integer.compare(a.initSubindex, b.initSubindex);
            }
        });
        this.barArea.removeAll();
        JPanel row = null;
        int rowIndex = Integer.MIN_VALUE;
        for (final CommandBar bar : ordered) {
            if (row == null || bar.initIndex != rowIndex) {
                row = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {
                    // as tall as the bars wrapped to the window's width, so a bar that no longer fits shows in a next line
                    public Dimension getPreferredSize() {
                        final Dimension size = super.getPreferredSize();
                        final int width = barArea.getParent().getWidth();
                        int x = 0, y = 0, height = 0;
                        for (final Component bar : getComponents()) {
                            if (!bar.isVisible()) continue;
                            final Dimension barSize = bar.getPreferredSize();
                            if (x > 0 && width > 0 && x + barSize.width > width) {
                                x = 0;
                                y += height;
                                height = 0;
                            }
                            x += barSize.width;
                            height = Math.max(height, barSize.height);
                        }
                        return new Dimension(size.width, y + height);
                    }
                };
                this.barArea.add(row);
                rowIndex = bar.initIndex;
            }
            row.add(bar);
        }
        this.barArea.revalidate();
        this.barArea.repaint();
    }

    public void hideDockableBar(final String key) {
        setShown(key, false);
    }

    public void showDockableBar(final String key) {
        setShown(key, true);
    }

    private void setShown(final String key, final boolean shown) {
        final CommandBar bar = this.bars.get(key);
        if (bar != null) {
            bar.setVisible(shown);
            this.barArea.revalidate();
            this.barArea.repaint();
        }
    }
}
