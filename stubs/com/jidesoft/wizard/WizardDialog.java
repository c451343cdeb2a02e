// Stand-in for the commercial JIDE wizard class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageEvent;

/**
 * A dialog that walks through the pages of its page list one at a time with Back, Next, Finish and Cancel (base:
 * jide-oss MultiplePageDialog, which holds the page list). Leaving a page with Next or Finish fires PAGE_CLOSING
 * and PAGE_CLOSED with the button as source; a page listener that calls setAllowClosing(false) in either keeps the
 * wizard on the page. The page shown next gets PAGE_OPENED with the same source (the dialog for the first page).
 */
public class WizardDialog extends MultiplePageDialog {
    private static final long serialVersionUID = 1L;

    private final JLabel bannerTitle = new JLabel();
    private final JLabel bannerDescription = new JLabel();
    private JPanel cards;
    private int current = -1;

    public WizardDialog(final Frame owner, final String title, final boolean modal) {
        super(owner, title, modal);
    }

    @Override
    public JComponent createBannerPanel() {
        final JPanel banner = new JPanel(new BorderLayout(4, 2));
        banner.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
        this.bannerTitle.setFont(this.bannerTitle.getFont().deriveFont(Font.BOLD));
        banner.add(this.bannerTitle, BorderLayout.NORTH);
        banner.add(this.bannerDescription, BorderLayout.CENTER);
        return banner;
    }

    @Override
    public JComponent createContentPanel() {
        this.cards = new JPanel(new CardLayout());
        for (int i = 0; i < getPageList().getPageCount(); i++) {
            final AbstractDialogPage page = getPageList().getPage(i);
            if (page instanceof DefaultWizardPage) {
                ((DefaultWizardPage) page).owner = this;
            }
            this.cards.add(page, String.valueOf(i));
        }
        return this.cards;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        final ButtonPanel panel = new ButtonPanel();
        panel.addButton(button(BACK, "< Back"), ButtonPanel.OTHER_BUTTON);
        panel.addButton(button(NEXT, "Next >"), ButtonPanel.AFFIRMATIVE_BUTTON);
        panel.addButton(button(FINISH, "Finish"), ButtonPanel.AFFIRMATIVE_BUTTON);
        panel.addButton(button(CANCEL, "Cancel"), ButtonPanel.CANCEL_BUTTON);
        return panel;
    }

    private JButton button(final String name, final String text) {
        final JButton b = new JButton(text);
        b.setName(name);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (BACK.equals(name)) {
                    show(WizardDialog.this.current - 1, b);
                } else if (NEXT.equals(name)) {
                    if (leave(b)) {
                        show(WizardDialog.this.current + 1, b);
                    }
                } else if (FINISH.equals(name)) {
                    if (leave(b)) {
                        setDialogResult(RESULT_AFFIRMED);
                        setVisible(false);
                        dispose();
                    }
                } else {
                    setDialogResult(RESULT_CANCELED);
                    setVisible(false);
                    dispose();
                }
            }
        });
        return b;
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible && this.current < 0 && getPageList() != null && getPageList().getPageCount() > 0) {
            pack();
            show(0, this);
        }
        super.setVisible(visible);
    }

    /** Asks the current page whether it may be left with the given button. */
    private boolean leave(final Object source) {
        final AbstractDialogPage page = getPageList().getPage(this.current);
        page.setAllowClosing(true);
        page.firePageEvent(source, PageEvent.PAGE_CLOSING);
        if (!page.allowClosing()) {
            return false;
        }
        page.firePageEvent(source, PageEvent.PAGE_CLOSED);
        return page.allowClosing();
    }

    private void show(final int index, final Object source) {
        if (index < 0 || index >= getPageList().getPageCount()) {
            return;
        }
        this.current = index;
        final AbstractDialogPage page = getPageList().getPage(index);
        page.initialize();
        ((CardLayout) this.cards.getLayout()).show(this.cards, String.valueOf(index));
        this.bannerTitle.setText(page.getTitle());
        this.bannerTitle.setIcon(page.getIcon());
        this.bannerTitle.setHorizontalAlignment(SwingConstants.LEADING);
        this.bannerDescription.setText(page.getDescription());
        final ButtonPanel buttons = getButtonPanel();
        buttons.getButtonByName(BACK).setEnabled(index > 0);
        buttons.getButtonByName(NEXT).setEnabled(index < getPageList().getPageCount() - 1);
        buttons.getButtonByName(FINISH).setEnabled(index == getPageList().getPageCount() - 1);
        page.firePageEvent(source, PageEvent.PAGE_OPENED);
    }
}
