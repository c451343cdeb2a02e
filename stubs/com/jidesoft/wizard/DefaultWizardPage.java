// Stand-in for the commercial JIDE wizard class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.wizard;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;

import com.jidesoft.dialog.AbstractDialogPage;

/**
 * A page of a WizardDialog (base: jide-oss AbstractDialogPage, which supplies page listeners and allowClosing).
 * Its content is built on first display by initContentPane, from components stacked top to bottom.
 */
public class DefaultWizardPage extends AbstractDialogPage {
    private static final long serialVersionUID = 1L;

    private int rows;
    /** the dialog showing this page */
    WizardDialog owner;

    public DefaultWizardPage(final String title, final String description, final Icon icon) {
        super(title, description, icon);
        setLayout(new GridBagLayout());
    }

    /** Builds the page content; subclasses add their components here. */
    public void initContentPane() {
    }

    public void lazyInitialize() {
        initContentPane();
    }

    /** Adds a component below the previous ones; an expanding one takes the remaining height. */
    public void addComponent(final Component component, final boolean expand) {
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = this.rows++;
        c.weightx = 1;
        c.weighty = expand ? 1 : 0;
        c.fill = expand ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(2, 0, 2, 0);
        add(component, c);
    }

    public WizardDialog getOwner() {
        return this.owner;
    }
}
