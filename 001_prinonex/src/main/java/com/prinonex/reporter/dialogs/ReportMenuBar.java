/*
 * Builds and maintains the report viewer's Swing menu bar: a tree button that pops up the report
 * list, an optional user menu, and the Report, Layout and Help menus. It also offers many static
 * factories that other views use to build the same items for one specific report component. The
 * constructor runs buildMenus, which creates only the empty top-level menus. buildReportMenus
 * fills them and can be called again because it clears them first. As a report selection listener,
 * onReportSelected disables the shared items and re-enables the ones that fit the selected report,
 * and onMenuSelected refreshes check states each time the Report or Layout menu opens. Open, save
 * and email format items are recorded in three 11-slot arrays indexed by reportTypeToIndex, so
 * they can be toggled by format code.
 */
package com.prinonex.reporter.dialogs;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportItem;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDMappings;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.ContextHolder;
import com.prinonex.reporter.chart.ChartView;
import com.prinonex.reporter.data.FeatureResolver;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.events.ReportSelectionListener;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.ui.AboutDialog;
import com.prinonex.ui.LookAndFeelManager;
import com.prinonex.ui.RecentReportItem;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Uses host to reach the report tree, root panel and divider, and uses the context inherited from
 * ContextHolder for state, user info and the active report tabs.
 */
public class ReportMenuBar extends ContextHolder implements ReportSelectionListener {

    private JMenuBar menuBar;

    /**
     * Every listener that changes screens, logs out or opens the tree popup goes through this
     * panel, so it must be set before any item is clicked.
     */
    private ReportMainPanel host;
    /**
     * Static so the static totals helpers can reach it. Each call to createShowTotalsItem replaces
     * it, so resetShowTotals and isShowTotalsSelected act on the most recently created checkbox,
     * whichever menu holds it.
     */
    private static JCheckBoxMenuItem showTotalsCheckBox;
    /**
     * Set true by the show-totals listener when totals are switched on for a table view, and reset
     * only by clearShowOnlyTotalsReset. Being static, it is shared by every menu bar instance.
     */
    private static boolean showOnlyTotalsReset;

    /**
     * Index 0 holds the login item for the life of the bar; clearMenus and rebuildMruItems remove
     * only the entries after it or after their lower limit.
     */
    private JMenu userMenu;

    /**
     * Created empty in buildMenus and filled by buildReportMenus; its MenuListener skips
     * onMenuSelected while it has no items.
     */
    private JMenu reportMenu;

    private JMenu layoutMenu;

    private JMenu helpMenu;

    private JMenu emailMenu;

    private JMenu saveAsMenu;

    private JMenu openMenu;
    /**
     * Created once in buildMenus and kept across rebuilds; clicking it runs LogoutListener.
     */
    private JMenuItem loginItem;

    private JMenuItem refreshItem;

    private JMenuItem refreshCacheItem;

    private JMenuItem printItem;

    private JMenuItem scheduleItem;

    private JMenuItem allScheduledItem;

    private JMenuItem drillDownItem;

    private JMenuItem columnPropsItem;

    private JMenuItem sortItem;

    private JMenuItem showTotalsItem;

    private JMenuItem suppressDuplicateItem;

    private JMenuItem aboutItem;

    private JMenuItem aboutReportItem;

    private JMenuItem commentItem;

    private JMenuItem filterItem;

    private JMenuItem searchItem;

    private JMenuItem pivotItem;

    private JMenuItem autoRefreshStartItem;

    private JMenuItem autoRefreshStopItem;

    private JMenuItem nameLabelsItem;

    private JMenuItem valueLabelsItem;

    private JMenuItem percentLabelsItem;

    private JMenuItem recordCountItem;

    private JMenuItem dateTimeItem;

    private JMenuItem lineNumberItem;

    /**
     * Declared as a JMenuItem but created as a JMenu by createLoginInfoMenu; it stays disabled and
     * joins the bar only when the bundle flag allows it.
     */
    private JMenuItem loginInfoMenu;

    private JMenuItem expandItem;

    private JMenuItem collapseItem;

    private JMenuItem desktopShortcutItem;

    private JMenuItem autoFitItem;

    private JMenuItem treatmentItem;

    private JMenuItem showParametersItem;
    
    private JMenuItem findReportItem;

    private JButton treeButton;

    /**
     * openItems, saveItems and emailItems are 11-slot arrays filled by createFormatItem at
     * reportTypeToIndex(code). Each stays null when its feature resolves to 3, and slots for
     * formats that were not built stay null.
     */
    private JMenuItem[] openItems;

    private JMenuItem[] saveItems;

    private JMenuItem[] emailItems;

    /**
     * The order of these codes sets the slot order the menu-building code works from; each code
     * must also be handled by reportTypeToIndex so its item lands in a distinct slot of the
     * 11-slot arrays.
     */
    private int[] reportTypeCodes = new int[] {
            1, 4, 7, 8, 14, 5, 6, 2, 3, 13
    };

    /**
     * True only when the peer's view mode was 1 at build time and the defaults enable the user
     * menu; userMenu and loginItem stay null otherwise, which is why every user-menu access checks
     * this first.
     */
    private boolean showUserMenu = false;

    /**
     * Created once by buildTreeButton and reused; toggleReportsPopup moves the tree editor panel
     * into its content pane each time it opens.
     */
    private JidePopup treePopup;

    /**
     * OPEN_TYPE, SAVE_TYPE and EMAIL_TYPE pick the listener createFormatItem attaches. OPEN_TYPE
     * also serves as the format code of the on-screen entry, which maps to slot 9. EMAIL_TYPE
     * shares the value 13 with the word format code, but the two travel in separate parameters and
     * never meet in one switch.
     */
    public static final int OPEN_TYPE = 11;

    public static final int SAVE_TYPE = 12;

    public static final int EMAIL_TYPE = 13;

    /**
     * After construction only the empty top-level menus exist; buildReportMenus must run before
     * any report items are present.
     */
    public ReportMenuBar(ReportMainPanel host) {
        super(host.getContext());
        this.host = host;
        buildMenus();
    }

    public void onCreate() {
    }

    /**
     * Creates the bar in fixed left-to-right order: tree button, optional user menu, Report,
     * Layout, Help. Each menu takes its mnemonic from the first character of its label, so every
     * label key must resolve to a non-empty string or charAt(0) throws. Bundle colors are applied
     * only under the Metal or system look and feel.
     */
    private void buildMenus() {
        boolean isMetalorSystem = LookAndFeelManager.getInstance()
                .isMetalOrSystem();

        menuBar = new JMenuBar();
        // The tree button is added before any menu so it sits at the far left; buildTreeButton
        // adds to menuBar, so menuBar must be created just before.
        buildTreeButton();

        showUserMenu = (ReportPeer.getInstance().getViewMode() == 1)
                && SMDDefaults.getInstance().isShowReporterUserMenu();
        menuBar.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
                PivotLabels.DEFAULT_COLOR));
        if (showUserMenu) {
            userMenu = new JMenu(SMDResourceBundle.getInstance().getCommonString(
                    "user.menu"));
            userMenu.setMnemonic((SMDResourceBundle.getInstance().getCommonString(
                    "user.menu").charAt(0)));
            if (isMetalorSystem) {
                userMenu.setBackground(SMDResourceBundle.getInstance().getColor(
                        "MenuBarColor"));
            }
            if (isMetalorSystem) {
                userMenu.setForeground(SMDResourceBundle.getInstance()
                        .getColor("MenuBarForegroundColor"));
            }
            loginItem = new JMenuItem(SMDResourceBundle.getInstance().getCommonString(
                    "login.menu"));
            if (SMDResourceBundle.getInstance().getCommonString("login.menu")
                    .indexOf("i") != 1) {
                loginItem.setMnemonic(KeyEvent.VK_I);
            } else {
                loginItem.setMnemonic((SMDResourceBundle.getInstance()
                        .getCommonString("login.menu").charAt(0)));
            }
            userMenu.add(loginItem);
            // This listener only switches the tree and shows the login screen. The separate logout
            // item built in buildReportMenus calls host.logout first.
            loginItem.addActionListener(new LogoutListener());
            menuBar.add(userMenu);
        }

        reportMenu = new JMenu(SMDResourceBundle.getInstance().getCommonString(
                "report.menu"));
        reportMenu.setMnemonic((SMDResourceBundle.getInstance().getCommonString(
                "report.menu").charAt(0)));
        if (isMetalorSystem) {
            reportMenu.setBackground(SMDResourceBundle.getInstance().getColor(
                    "MenuBarColor"));
        }
        if (isMetalorSystem) {
            reportMenu.setForeground(SMDResourceBundle.getInstance().getColor(
                    "MenuBarForegroundColor"));
        }
        menuBar.add(reportMenu);
        // While the menu is still empty, before buildReportMenus has run, the listener leaves it
        // alone; otherwise onMenuSelected refreshes item states just before the menu shows.
        reportMenu.addMenuListener(new MenuListener() {

            public void menuSelected(MenuEvent e) {
                if (reportMenu.getItemCount() == 0) {
                    return;
                }
                onMenuSelected(e);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }

        });

        layoutMenu = new JMenu(SMDResourceBundle.getInstance().getString(
                "layout.menu"));
        layoutMenu.setMnemonic((SMDResourceBundle.getInstance().getString(
                "layout.menu").charAt(0)));
        if (isMetalorSystem) {
            layoutMenu.setBackground(SMDResourceBundle.getInstance().getColor(
                    "MenuBarColor"));
        }
        if (isMetalorSystem) {
            layoutMenu.setForeground(SMDResourceBundle.getInstance().getColor(
                    "MenuBarForegroundColor"));
        }
        menuBar.add(layoutMenu);
        // Same empty-menu guard as the Report menu; onMenuSelected tells the two menus apart by
        // the event source.
        layoutMenu.addMenuListener(new MenuListener() {

            public void menuSelected(MenuEvent e) {
                if (layoutMenu.getItemCount() == 0) {
                    return;
                }
                onMenuSelected(e);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }

        });

        helpMenu = new JMenu(SMDResourceBundle.getInstance().getCommonString(
                "help.menu"));
        if (isMetalorSystem) {
            helpMenu.setBackground(SMDResourceBundle.getInstance().getColor(
                    "MenuBarColor"));
        }
        if (isMetalorSystem) {
            helpMenu.setForeground(SMDResourceBundle.getInstance().getColor(
                    "MenuBarForegroundColor"));
        }
        helpMenu.setMnemonic((SMDResourceBundle.getInstance().getCommonString(
                "help.menu").charAt(0)));
        menuBar.add(helpMenu);
    }

    public void setTreeButtonEnabled(boolean enabled) {
        treeButton.setEnabled(enabled);
    }

    /**
     * The popup is resizable, movable and uses a BorderLayout content pane, so the tree editor
     * panel added later by toggleReportsPopup fills it.
     */
    public void buildTreeButton() {
        treePopup = new JidePopup();
        treePopup.getContentPane().setLayout(new BorderLayout());
        treePopup.setResizable(true);
        treePopup.setMovable(true);

        treeButton = new JideButton(IconLoader.loadCommonIcon(
                SMDResourceBundle.getInstance(), "SMDIconPath"));
        treeButton.setMargin(new Insets(0, 0, 0, 0));
        treeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                toggleReportsPopup();
            }
        });
        // setFocusable(false) keeps a click on the button from moving keyboard focus to it.
        treeButton.setFocusable(false);
        treeButton.setRequestFocusEnabled(true);

        menuBar.add(treeButton);
        treeButton.setName("TreeIcon");
        treeButton.setToolTipText(SMDResourceBundle.getInstance().getString(
                "MenuManager.ReportList.tooltip"));
    }

    /**
     * Acts only when the tree editor is in view mode 2; in any other mode both the button and the
     * menu item do nothing. A call while the popup is showing hides it, so one action both opens
     * and closes the list.
     */
    public void toggleReportsPopup() {
        ReportTreeEditor treeEditor = host.getReportTree();
        if (treeEditor.getViewMode() != 2) {
            return;
        }

        if (treePopup.isPopupVisible()) {
            treePopup.hidePopup();
            return;
        }

        // The panel gets a width of 300 and a height 50 below the root panel's, so a
        // 700-pixel-high root gives a 300 by 650 panel; the size is recomputed on every opening.
        treeEditor.getEditorPanel().setPreferredSize(
                new Dimension(300,
                        (int) host.getRootPanel().getSize().getHeight() - 50));
        // The editor receives the popup before its panel is moved into it, and it is repainted
        // first so it shows current content.
        treeEditor.setViewMode(2, false);
        treeEditor.setPopup(treePopup);
        treeEditor.getEditorPanel().repaint();

        treePopup.getContentPane().add(treeEditor.getEditorPanel());
        // updateUI after the add lets the popup pick up its new child; setOwner ties it to the
        // tree button, and the tree panel is set to receive focus when it shows.
        treePopup.updateUI();
        treePopup.setOwner(treeButton);
        treePopup.setDefaultFocusComponent(treeEditor.getEditorPanel());
        treePopup.showPopup();
    }

    /**
     * Re-reads the user, login, Report and Help labels from the bundle; mnemonics keep the values
     * set when the items were built.
     */
    public void refreshLabels() {
        if (showUserMenu) {
            userMenu.setText(SMDResourceBundle.getInstance().getCommonString(
                    "user.menu"));
            loginItem.setText(SMDResourceBundle.getInstance().getCommonString(
                    "login.menu"));
        }
        reportMenu.setText(SMDResourceBundle.getInstance().getCommonString(
                "report.menu"));
        helpMenu.setText(SMDResourceBundle.getInstance().getCommonString(
                "help.menu"));
    }

    /**
     * Built anew on each buildReportMenus call because clearMenus empties the Help menu, taking
     * the old support submenu with it.
     */
    protected JMenu createSupportMenu() {
        JMenu supportMenu = new JMenu(SMDResourceBundle.getInstance()
                .getCommonString("support.menu"));

        supportMenu.add(createLogItem());
        supportMenu.add(createSupportLogItem());

        return supportMenu;
    }

    /**
     * Stores the item in aboutItem instead of returning it; buildReportMenus reads that field
     * right after calling. Each click constructs a new AboutDialog over the root panel.
     */
    protected void createAboutItem() {
        aboutItem = new JMenuItem(SMDResourceBundle.getInstance().getCommonString(
                "about.menu"));
        aboutItem.setMnemonic((SMDResourceBundle.getInstance().getCommonString(
                "about.menu").charAt(0)));
        aboutItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                new AboutDialog(host.getRootPanel());
            }

        });
    }

    /**
     * Builds an empty-labelled, disabled, right-aligned menu used as a display slot. The font
     * comes from the UI strings Menu.FontName and Menu.FontSize, and the size must parse as an int
     * or parseInt throws NumberFormatException. The menu is added only when ShowLoginInfoInMenuBar
     * equals true, ignoring case.
     */
    protected void createLoginInfoMenu() {
        loginInfoMenu = new JMenu("");

        boolean isMetalorSystem = LookAndFeelManager.getInstance()
                .isMetalOrSystem();
        if (isMetalorSystem) {
            loginInfoMenu.setBackground(SMDResourceBundle.getInstance()
                    .getColor("MenuBarColor"));
        }
        if (isMetalorSystem) {
            loginInfoMenu.setForeground(SMDResourceBundle.getInstance()
                    .getColor("MenuBarForegroundColor"));
        }
        Font font = new Font(SMDResourceBundle.getInstance().getUIString(
                "Menu.FontName"), Font.PLAIN, Integer
                .parseInt(SMDResourceBundle.getInstance().getUIString(
                        "Menu.FontSize")));
        if (isMetalorSystem)
            loginInfoMenu.setFont(font);

        setItemEnabled(loginInfoMenu, false);
        loginInfoMenu.setHorizontalAlignment(SwingConstants.RIGHT);
        if ("true".equalsIgnoreCase(SMDResourceBundle.getInstance()
                .getCommonString("ShowLoginInfoInMenuBar"))) {
            menuBar.add(loginInfoMenu);
        }
    }

    /**
     * Each click opens a new log viewer frame over the root panel, filled with the client log
     * contents as they are at that moment.
     */
    protected JMenuItem createLogItem() {
        JMenuItem logItem = new JMenuItem(SMDResourceBundle.getInstance()
                .getCommonString("log.menu"));

        logItem.setMnemonic((SMDResourceBundle.getInstance().getCommonString(
                "log.menu").charAt(0)));

        logItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                LogViewerFrame logView = new LogViewerFrame(host
                        .getRootPanel(), "ClientLog");
                logView.setLogText(ClientLogger.getLogContents());
                logView.setVisible(true);
            }
        });

        return logItem;
    }

    protected JMenuItem createSupportLogItem() {
        JMenuItem supportLogItem = new JMenuItem(SMDResourceBundle.getInstance()
                .getCommonString("supportLog.menu"));

        supportLogItem.setMnemonic((SMDResourceBundle.getInstance()
                .getCommonString("supportLog.menu").charAt(0)));

        supportLogItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                openSupportLog();
            }
        });

        return supportLogItem;
    }

    /**
     * Protected hook that the support-log item calls; by default it asks the peer to save the
     * support log.
     */
    protected void openSupportLog() {
        ReportPeer.getInstance().saveSupportLog();
    }

    /**
     * With a null report, the listener looks up the selected report details at click time, so one
     * shared Help item follows the current selection. A non-null report fixes the target when the
     * item is created.
     */
    public static JMenuItem createAboutReportItem(final ReportDetails report) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance()
                .getMenu("aboutReport"));

        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("aboutReport")
                .charAt(0)));

        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (report == null) {
                    ReportDetails rd = ApplicationContext.getInstance()
                            .getReportState().getSelectedReportDetails();
                    ReportPeer.getInstance().showAboutReport(rd);
                } else {
                    ReportPeer.getInstance().showAboutReport(report);
                }
            }

        });

        return item;
    }

    /**
     * True only when the feature resolver returns 2 for the name; any other result, including 3,
     * counts as not restricted.
     */
    public static boolean isFeatureRestricted(String featureName) {
        if (FeatureResolver.getInstance().resolveFeature(featureName) == 2) {
            return true;
        }
        return false;
    }

    /**
     * Varargs lets callers pass any number of items. They are disabled only for a result of 2 and
     * are never enabled here, so other code must re-enable them if the feature changes.
     */
    public static void disableIfRestricted(String featureName,
            JMenuItem... items) {
        if (FeatureResolver.getInstance().resolveFeature(featureName) == 2) {
            for (JMenuItem item : items) {
                item.setEnabled(false);
            }
        }
    }

    /**
     * Fills the menus from scratch, and clearMenus runs first so a repeated call does not
     * duplicate items. Most groups are skipped when FeatureResolver returns 3 for their feature
     * name, which leaves the matching field null; setItemEnabled skips nulls, so later enable
     * calls need no checks. Items are built with a null report so each acts on whatever report is
     * current when clicked.
     */
    public void buildReportMenus() {
        clearMenus();
        context.getStateManager().addReportSelectionListener(this);
        // Build User
        if (showUserMenu) {
            JMenuItem logoutItem = new JMenuItem(SMDResourceBundle
                    .getInstance().getCommonString("logout.menu"));
            if (SMDResourceBundle.getInstance().getCommonString("logout.menu")
                    .indexOf("o") != 1) {
                logoutItem.setMnemonic(KeyEvent.VK_O);
            } else {
                logoutItem.setMnemonic((SMDResourceBundle.getInstance()
                        .getCommonString("logout.menu").charAt(0)));
            }
            userMenu.add(logoutItem);
            // Unlike the login item, this one asks host.logout first and stops when it returns
            // false, leaving the tree and screen unchanged.
            logoutItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    if (!host.logout()) {
                        return;
                    }
                    host.getReportTree().setViewMode(2, false);
                    host.showLogin(false);
                }

            });

            // Only users whose login type matches this string get the change-position item, and
            // only the SMD login type gets change-password; other login types get just logout.
            if ("Siebel".equals(context.getUserInfo().getLoginType())) {
                JMenuItem positionItem = new JMenuItem(SMDResourceBundle
                        .getInstance().getMenu("changePosition"));
                positionItem.setMnemonic(SMDResourceBundle.getInstance()
                        .getMenu("changePosition").charAt(0));
                userMenu.add(positionItem);
                positionItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        ReportPeer.getInstance().openUserPositionDialog();
                    }

                });
            }

            if ("SMD".equals(context.getUserInfo()
                    .getLoginType())) {
                userMenu.add(createChangePasswordItem(host.getContext().getComponent()));
            }
        }

        JMenuItem showReportsListItem = new JMenuItem(SMDResourceBundle
                .getInstance().getMenu("showReportsList"));
        reportMenu.add(showReportsListItem);
        showReportsListItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                toggleReportsPopup();
            }

        });

        // Show Parameters is always added; onMenuSelected enables it only when the current report
        // has at least one user parameter.
        reportMenu.addSeparator();
        showParametersItem = createShowParametersItem(null);
        reportMenu.add(showParametersItem);
        reportMenu.addSeparator();

        if (FeatureResolver.getInstance().resolveFeature(
                "COMMENTS") != 3) {
            commentItem = createCommentItem(null);
            reportMenu.add(commentItem);
            reportMenu.addSeparator();
        }

        // needSeparator records whether any export item below was added, so the separator after
        // them appears only when that group is not empty.
        boolean needSeparator = false;
        // One slot per format plus one for the on-screen entry
        int formats = 11;
        if (FeatureResolver.getInstance()
                .resolveFeature("OPEN_AS") != 3) {
            // Each build makes a fresh array, so slots from an earlier build go away with the old
            // menu; createFormatItem fills the slots as populateFormatMenu adds items.
            openItems = new JMenuItem[formats];
            openMenu = createOpenWindowMenu(null, reportTypeCodes, openItems);
            reportMenu.add(openMenu);
            needSeparator = true;
        }
        if (FeatureResolver.getInstance()
                .resolveFeature("SAVE_AS") != 3) {
            saveItems = new JMenuItem[formats];
            saveAsMenu = createSaveAsMenuWithItems(null, reportTypeCodes,
                    saveItems);
            reportMenu.add(saveAsMenu);
            needSeparator = true;
        }
        if (FeatureResolver.getInstance().resolveFeature(
                "EMAIL_AS") != 3) {
            emailItems = new JMenuItem[formats];
            emailMenu = createEmailMenu(null, reportTypeCodes, emailItems);
            reportMenu.add(emailMenu);
            needSeparator = true;
        }
        if (FeatureResolver.getInstance().resolveFeature("PRINT") != 3) {
            printItem = createPrintItem(null);
            reportMenu.add(printItem);
            needSeparator = true;
        }
        if (needSeparator) {
            reportMenu.addSeparator();
            needSeparator = false;
        }
         // Find Report is added with no feature check and opens a search dialog over this bar's
         // context.
         findReportItem = new JMenuItem(SMDResourceBundle
         .getInstance().getMenu("findReport"));
         findReportItem.setMnemonic((SMDResourceBundle.getInstance()
         .getMenu("findReport").charAt(0)));
         findReportItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
         new ReportSearchDialog(context).setVisible(true);
         }
         });
         reportMenu.add(findReportItem);
        if (FeatureResolver.getInstance().resolveFeature("SCHEDULE_REPORT") != 3) {
            reportMenu.addSeparator();
            scheduleItem = createScheduleItem(null);
            allScheduledItem = createAllScheduledItem();
            reportMenu.add(scheduleItem);
            reportMenu.add(allScheduledItem);
        }
        // The separator after the schedule group is added whether or not that group was built;
        // needSeparator is reset so it tracks only the shortcut group.
        needSeparator = false;
        reportMenu.addSeparator();

        if (FeatureResolver.getInstance().resolveFeature(
                "DESKTOP_SHORTCUT") != 3) {
            desktopShortcutItem = createDesktopShortcutItem((ReportDetails) null);
            reportMenu.add(desktopShortcutItem);
            needSeparator = true;
        }
        if (needSeparator) {
            reportMenu.addSeparator();
            needSeparator = false;
        }
        // Captured as final so the SMS listener reads the country code from this same
        // configuration at click time.
        final SMDDatabaseConfiguration config = ApplicationContext.getInstance()
                .getDatabaseConfiguration();
        // The SMS item is added only when a database configuration with SMS settings is present.
        if (((config != null) && (config.getSmsConfiguration() != null))
                && (FeatureResolver.getInstance().resolveFeature(
                        "SEND_SMS") != 3)) {
            JMenuItem sendSMSMenu = new JMenuItem(SMDResourceBundle
                    .getInstance().getMenu("sendSMS"));
            sendSMSMenu.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    ReportPeer.getInstance().sendSms(
                            config.getSmsConfiguration().getSmsDefaultCountryCode());
                }

            });
            reportMenu.add(sendSMSMenu);
            reportMenu.addSeparator();
        }
        // The refresh submenu and its plain refresh item are always present; the cache and
        // auto-refresh entries depend on their features.
        JMenu refreshMenu = new JMenu(SMDResourceBundle.getInstance().getMenu(
                "refreshTop"));
        reportMenu.add(refreshMenu);
        refreshItem = createRefreshItemFor(null, false);
        refreshMenu.add(refreshItem);
        if (FeatureResolver.getInstance().resolveFeature(
                "REFRESH_REPORT_CACHE") != 3) {
            refreshCacheItem = createRefreshItemFor(null, true);
            refreshMenu.add(refreshCacheItem);
        }
        if (FeatureResolver.getInstance().resolveFeature(
                "AUTO_REFRESH") != 3) {
            autoRefreshStartItem = createAutoRefreshItem(null, true);
            refreshMenu.add(autoRefreshStartItem);
            autoRefreshStopItem = createAutoRefreshItem(null, false);
            refreshMenu.add(autoRefreshStopItem);
        }

        // The refresh-tree entry appears only in peer view modes 1 and 3 and calls
        // host.refreshMenus on click.
        if ((ReportPeer.getInstance().getViewMode() == 1)
                || (ReportPeer.getInstance().getViewMode() == 3)) {
            refreshMenu.addSeparator();
            JMenuItem refreshAllReports = new JMenuItem(SMDResourceBundle
                    .getInstance().getString("refreshTree.menu"));
            refreshAllReports.setMnemonic((SMDResourceBundle.getInstance()
                    .getString("refreshTree.menu").charAt(0)));
            refreshAllReports.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    host.refreshMenus();
                }
            });
            refreshMenu.add(refreshAllReports);
        }

        // All layout toggles and the three chart label items appear together or not at all,
        // depending on LAYOUT. Swing items start enabled, and the first onReportSelected call
        // narrows them.
        if (FeatureResolver.getInstance().resolveFeature("LAYOUT") != 3) {
            layoutMenu.addSeparator();
            recordCountItem = createRecordCountItem(null);
            layoutMenu.add(recordCountItem);
            dateTimeItem = createDateTimeItem(null);
            layoutMenu.add(dateTimeItem);

            layoutMenu.addSeparator();
            autoFitItem = createAutoFitItem(null, false);
            layoutMenu.add(autoFitItem);
            showTotalsItem = createShowTotalsItem(null);
            layoutMenu.add(showTotalsItem);
            suppressDuplicateItem = createSuppressDuplicateItem(null);
            layoutMenu.add(suppressDuplicateItem);
            lineNumberItem = createLineNumberItem(null);
            layoutMenu.add(lineNumberItem);

            layoutMenu.addSeparator();
            // The chart label items come from ChartView factories given a null view, matching the
            // null-report style of the rest of this menu.
            nameLabelsItem = ChartView.createNameLabelsItem(
                    (ChartView) null);
            layoutMenu.add(nameLabelsItem);
            valueLabelsItem = ChartView.createValueLabelsItem((ChartView) null);
            layoutMenu.add(valueLabelsItem);
            percentLabelsItem = ChartView
                    .createPercentLabelsItem((ChartView) null);
            layoutMenu.add(percentLabelsItem);
        }

        // This treatment submenu is built for no report; onMenuSelected removes it and builds one
        // for the current report each time the Layout menu opens.
        if (FeatureResolver.getInstance().resolveFeature("TREATMENT") != 3) {
            layoutMenu.addSeparator();
            treatmentItem = AbstractReportView
                    .createTreatmentsMenu((ReportComponent) null);
            layoutMenu.add(treatmentItem);
        }

        aboutReportItem = createAboutReportItem((ReportDetails) null);
        helpMenu.add(aboutReportItem);
        final String defaltValue = SMDDefaults.getInstance().getDefaltValue(
                "demo-file-url");
        // The demo item exists only when the defaults hold a demo-file-url value; the value is
        // captured as final for the listener.
        if (defaltValue != null) {
            JMenuItem demoItem = new JMenuItem(SMDResourceBundle.getInstance()
                    .getCommonString("SMDDemo.menu"));
            demoItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        // The literal token {{SERVER_HOME}} in the configured URL is replaced by
                        // the data access URL string before the page opens. A malformed result
                        // makes new URL throw; that exception, like any failure to reach the
                        // applet context, is logged and otherwise ignored.
                        String url = Utils.replace(defaltValue,
                                "{{SERVER_HOME}}", ReportDataAccess
                                        .getInstance().getUrlString());
                        // The _blank target asks the browser to open the page in a new window.
                        ReportPeer.getInstance().getApplet().getAppletContext()
                                .showDocument(new URL(url), "_blank");
                    } catch (Exception e1) {
                        ClientLogger.logException(e1);
                    }
                }

            });
            helpMenu.add(demoItem);
        }

        helpMenu.addSeparator();
        JMenu supportMenu = createSupportMenu();
        helpMenu.add(supportMenu);

        helpMenu.addSeparator();
        createAboutItem();
        helpMenu.add(this.aboutItem);

        // MRU entries come last because rebuildMruItems trims the user menu back to its fixed
        // items and appends after them.
        rebuildMruItems();
    }

    /**
     * Keeps only the first user-menu item, the login item from buildMenus, by removing index 1
     * count minus 1 times; with 5 items it removes 4. The other three menus are emptied
     * completely, while the tree button and top-level menus stay on the bar.
     */
    public void clearMenus() {
        if (showUserMenu) {
            int count = userMenu.getItemCount();
            for (int i = 0; i < count - 1; i++) {
                userMenu.remove(1);
            }
        }
        reportMenu.removeAll();
        layoutMenu.removeAll();

        helpMenu.removeAll();
    }

    /**
     * Receives the newly selected report details, or null when nothing is selected. It first
     * disables every report-dependent item and all format slots, then re-enables items by the
     * report's kind. Each item is decided once after that reset, since a later disable would undo
     * an earlier enable.
     */
    public void onReportSelected(Object source, ReportDetails report) {
        rebuildMruItems();

        ReportMenuBar.setItemsEnabled(new JMenuItem[] { this.drillDownItem,
                this.sortItem, this.columnPropsItem, this.searchItem,
                this.recordCountItem, this.dateTimeItem, this.lineNumberItem,
                this.showTotalsItem, this.suppressDuplicateItem,
                this.autoFitItem, this.filterItem, this.pivotItem,
                this.autoRefreshStartItem, this.autoRefreshStopItem, this.nameLabelsItem,
                this.valueLabelsItem, this.percentLabelsItem }, false);
        setReportTypesEnabled(null, false);
        // OPEN_TYPE maps to slot 9, so this re-enables the on-screen entry in the open, save and
        // email arrays, the only format slots left on after the reset.
        setReportTypesEnabled(new int[] { OPEN_TYPE }, true);

        setItemSelected(nameLabelsItem, false);
        setItemSelected(valueLabelsItem, false);
        setItemSelected(percentLabelsItem, false);

        // The whole Open and Save As menus follow whether a report is selected; the format slots
        // inside them are decided further down.
        setItemEnabled(saveAsMenu, report != null);
        setItemEnabled(openMenu, report != null);

        // currentReport is the active tab's view, found separately from the details passed in; it
        // stays null when no tab is active.
        ReportComponent currentReport = null;
        if (context.getReportState().getReportTabs().getActiveReportView() != null) {
            currentReport = context.getReportState().getReportTabs().getActiveReportView().getReportView();
        }
        setItemEnabled(emailMenu, report != null);
        // The last item of the email menu is the email-as-link entry because createEmailMenu
        // appends it after every format item. It is enabled only for a report with no composite
        // parent or one shown inside a CompositeReportView container.
        if (!Utils.checkNullEmpty(emailMenu)) {
            JMenuItem emailAsLink = emailMenu.getItem(emailMenu
                    .getItemCount() - 1);
            if (report != null
                    && (report.getCompositeParent() == null || (currentReport
                            .getParentContainer() != null && currentReport
                            .getParentContainer() instanceof CompositeReportView))) {
                setItemEnabled(emailAsLink, true);
            } else {
                setItemEnabled(emailAsLink, false);
            }
        }
        if (report == null) {
            ReportMenuBar.setItemsEnabled(new JMenuItem[] { this.refreshItem,
                    this.refreshCacheItem, this.printItem,
                    this.desktopShortcutItem, this.commentItem,
                    this.aboutReportItem }, false);
        } else {
            ReportMenuBar.setItemsEnabled(new JMenuItem[] {
                    this.recordCountItem, this.dateTimeItem }, true);

            // Comments are switched off here and turned back on below only for table and chart
            // reports that are not master-detail.
            setItemEnabled(commentItem, false);

            // A report reached through drill-down gets the desktop shortcut item disabled; any
            // other selected report gets it enabled.
            if (report.getDrillDownParent() != null) {
                setItemEnabled(this.desktopShortcutItem, false);
            } else {
                setItemEnabled(this.desktopShortcutItem, true);
            }
            // Drill-down is enabled only for non-pivot reports whose active view is a
            // SimpleReportContainer or a SplitDetailReportView.
            if (!report.isPivot()
                    && (currentReport instanceof SimpleReportContainer || currentReport instanceof SplitDetailReportView)) {
                setItemEnabled(this.drillDownItem, true);
            }
            // A missing graphical explorer configuration or a view type of 0 counts as a plain
            // view. There, refresh is enabled, auto-refresh only for a non-pivot report with a
            // positive refresh time such as 60, and refresh-with-cache only when caching is on and
            // the definition allows user refresh.
            if (report.getGraphicalExplorerConfig() == null
                    || report.getGraphicalExplorerConfig().getViewType() == 0) {
                if (!report.isPivot()
                        && (report.getGeneralReportDefinition()
                                .getRefreshTime() > 0)) {
                    setItemEnabled(this.autoRefreshStartItem, true);
                    setItemEnabled(this.autoRefreshStopItem, true);
                }
                setItemEnabled(this.refreshItem, true);
                setItemEnabled(this.refreshCacheItem,
                        report.isCachingEnabled()
                                && report.getGeneralReportDefinition()
                                        .isUserRefresh());
            } else {
                // Graphical explorer views do not handle auto-refresh, refresh, refresh cache
                setItemsEnabled(new JMenuItem[] { this.autoRefreshStopItem,
                        this.autoRefreshStartItem, this.refreshItem,
                        this.refreshCacheItem }, false);
            }

            setItemEnabled(printItem, true);

            setItemEnabled(this.aboutReportItem, true);
            // Line numbers are switched off for every report and turned back on below only for
            // table type 2.
            setItemEnabled(this.lineNumberItem, false);

            int reportType = report.getType();
            // Enables the slots of the formats this report offers, each code mapped through
            // reportTypeToIndex; formats {2, 6} enable slots 7 and 6 in all three arrays.
            setReportTypesEnabled(ReportUtils.getOutputFormatIds(report), true);

            // Master-detail reports keep the table and chart items disabled; for other reports the
            // type decides which group is enabled.
            if (!report.isMasterDetailReport()) {
                if (SMDUtils.isTableReport(reportType)) {
                    ReportMenuBar.setItemsEnabled(new JMenuItem[] {
                            this.commentItem, this.filterItem,
                            this.columnPropsItem }, true);

                    if (reportType == 2) {
                        setItemEnabled(this.autoFitItem, true);
                        setItemEnabled(this.lineNumberItem, true);
                    }
                    // Show Totals needs a non-pivot report with at least one total, and
                    // suppress-duplicates needs a positive suppress column count. Pivot reports
                    // get the pivot item, while non-pivot reports get sort and search.
                    if (!report.isPivot()
                            && (report.getTotals().size() > 0)) {
                        setItemEnabled(this.showTotalsItem, true);
                    }
                    if (report.getTableReportDefinition()
                            .getSuppressDuplicateColumnCount() > 0) {
                        setItemEnabled(this.suppressDuplicateItem, true);
                    }
                    if (report.isPivot()) {
                        setItemEnabled(this.pivotItem, true);
                    }
                    if (!report.isPivot()) {
                        setItemEnabled(this.sortItem, true);
                        setItemEnabled(this.searchItem, true);
                    }
                } else if (SMDUtils.isChartReport(reportType)) {
                    setItemEnabled(this.commentItem, true);

                    // Name and percent labels apply only to pie and multiple-pie charts, while
                    // value labels apply to every chart type; each checkbox is set from the chart
                    // definition.
                    if (SMDUtils.isPieChart(reportType)
                            || SMDUtils.isMultiplePieChart(reportType)) {
                        setItemEnabled(this.nameLabelsItem, true);
                        setItemSelected(nameLabelsItem, report
                                .getChartReportDefinition().isShowNameLabels());

                        setItemEnabled(this.percentLabelsItem, true);
                        setItemSelected(percentLabelsItem, report
                                .getChartReportDefinition()
                                .isShowPercentLabels());
                    }

                    setItemEnabled(this.valueLabelsItem, true);
                    setItemSelected(valueLabelsItem, report
                            .getChartReportDefinition().isShowValueLabels());
                }
            }
        }
    }

    /**
     * Does nothing without a user menu. It removes user-menu components from the end down to a
     * lower limit, then adds a separator and one numbered item per MRU entry. The limit is 3, 2
     * for the Database login type, and 0 when the peer's view mode is not 1. For an SMD login with
     * login, logout and change-password, an old separator and two entries, six components shrink
     * to three before the new entries go in.
     */
    protected void rebuildMruItems() {
        if (!showUserMenu) {
            return;
        }
        List<?> mruItems = context.getStateManager().getMRUList();

        int itemCount = userMenu.getMenuComponentCount();
        int lowerlimit = 3;
        if ((context.getUserInfo() != null)
                && "Database".equals(context.getUserInfo().getLoginType())) {
            lowerlimit = 2;
        }
        if (ReportPeer.getInstance().getViewMode() != 1) {
            lowerlimit = 0;
        }
        // Removing from the highest index down keeps every remaining index valid while items are
        // taken off.
        for (int i = itemCount - 1; i >= lowerlimit; i--) {
            userMenu.remove(i);
        }
        // The separator appears only when there is at least one entry, so an empty list leaves the
        // fixed items alone.
        if ((mruItems.size() > 0) && showUserMenu) {
            userMenu.addSeparator();
        }
        for (int i = 0; i < mruItems.size(); i++) {
            RecentReportItem item = (RecentReportItem) mruItems.get(i);
            // Labels are numbered from 1, so the first entry reads 1. followed by its key.
            JMenuItem tmpItem = new JMenuItem("" + (i + 1) + ". " + item.getKey());
            // Only the first nine entries get shortcuts. Entry i uses VK_0 plus i plus 1, so i = 0
            // gives the digit 1 as mnemonic and Ctrl+1 as accelerator, and i = 8 gives 9; a tenth
            // entry would need two digits and gets none.
            if (i < 9) {
                tmpItem.setMnemonic(KeyEvent.VK_0 + i + 1);
                tmpItem
                        .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0
                                + i + 1, Event.CTRL_MASK));
            }
            // The listener keeps the entry's value, which removeMruEntry later compares as the
            // report path, not the key shown in the label.
            tmpItem.addActionListener(new MruItemListener(item.getValue()));
            userMenu.add(tmpItem);
        }
    }

    /**
     * Walks a copy of the MRU list so removing from the live list does not shift the loop. Every
     * entry whose value equals the path is removed, and the user menu is rebuilt after each
     * removal; a path not in the list changes nothing.
     */
    public void removeMruEntry(String path) {
        List<?> mruList = new ArrayList<Object>(context.getStateManager().getMRUList());
        for (int i = 0; i < mruList.size(); i++) {
            RecentReportItem item = (RecentReportItem) mruList.get(i);
            if (item.getValue().equals(path)) {
                context.getStateManager().getMRUList().remove(item);
                rebuildMruItems();
            }
        }
    }

    /**
     * Runs each time the Report or Layout menu opens, after the empty-menu check in its listener.
     * It returns at once when there is no current report, leaving states as onReportSelected set
     * them, and the event source decides which menu is refreshed.
     */
    public void onMenuSelected(MenuEvent e) {
        ReportComponent report = context.getReportState().getCurrentReport();
        if (report == null) {
            return;
        }
        ReportDetails reportDetail = report.getReportDetails();
        if (e.getSource().equals(reportMenu)) {
            if (this.reportMenu.getMenuComponentCount() == 0) {
                return;
            }
            // With a positive refresh time, exactly one of start and stop is enabled, chosen by
            // whether the viewer's auto-refresh is active; otherwise both are disabled. This
            // replaces the both-enabled state onReportSelected may have left.
            if ((report != null) && (reportDetail != null)
                    && (reportDetail.getGeneralReportDefinition()
                            .getRefreshTime() > 0)) {
                if (report.getViewer().isAutoRefreshActive()) {
                    setItemEnabled(autoRefreshStartItem, false);
                    setItemEnabled(autoRefreshStopItem, true);
                } else {
                    setItemEnabled(autoRefreshStartItem, true);
                    setItemEnabled(autoRefreshStopItem, false);
                }
            } else {
                setItemEnabled(this.autoRefreshStopItem, false);
                setItemEnabled(this.autoRefreshStartItem, false);
            }
            // Show Parameters needs at least one user parameter as counted by ParameterUtils; with
            // zero, or with no details, it is disabled.
            if ((reportDetail != null)
                    && (ParameterUtils.getUserParameterCount(reportDetail
                            .getParameters()) > 0)) {
                setItemEnabled(showParametersItem, true);
            } else {
                setItemEnabled(showParametersItem, false);
            }
        } else if (e.getSource().equals(layoutMenu)) {
            if (this.layoutMenu.getMenuComponentCount() == 0) {
                return;
            }
            // Expand is enabled while the divider location is positive and collapse while it is
            // zero or negative, so only one is on; at location 0 only collapse is enabled.
            if (host.getDividerLocation() > 0) {
                setItemEnabled(expandItem, true);
            } else {
                setItemEnabled(expandItem, false);
            }
            if (host.getDividerLocation() <= 0) {
                setItemEnabled(collapseItem, true);
            } else {
                setItemEnabled(collapseItem, false);
            }

            // Chart label items are reset to disabled and unchecked, then re-enabled below only
            // for chart reports, so a table report never shows chart checks left from an earlier
            // report.
            setItemsEnabled(new JMenuItem[] { this.valueLabelsItem,
                    this.nameLabelsItem, this.percentLabelsItem }, false);

            setItemSelected(valueLabelsItem, false);
            setItemSelected(nameLabelsItem, false);
            setItemSelected(percentLabelsItem, false);

            // Check states are copied from the report definitions on every opening, so they match
            // the definitions even when these were changed through another item.
            if (reportDetail != null) {
                setItemSelected(recordCountItem, reportDetail
                        .getGeneralReportDefinition().isShowRecordCount());
                setItemSelected(this.dateTimeItem, reportDetail
                        .getGeneralReportDefinition().isShowTime());
                setItemSelected(this.lineNumberItem, reportDetail
                        .getTableReportDefinition().isShowLineNumber());
                setItemSelected(this.showTotalsItem, reportDetail
                        .getTableReportDefinition().isShowTotals());
                setItemSelected(this.suppressDuplicateItem, reportDetail
                        .getTableReportDefinition()
                        .isSuppressDuplicateColumn());
                int type = reportDetail.getType();
                if (SMDUtils.isChartReport(type)) {
                    if (SMDUtils.isPieChart(type)
                            || SMDUtils.isMultiplePieChart(type)) {
                        setItemEnabled(this.nameLabelsItem, true);
                        setItemSelected(nameLabelsItem, reportDetail
                                .getChartReportDefinition().isShowNameLabels());

                        setItemEnabled(percentLabelsItem, true);
                        setItemSelected(percentLabelsItem, reportDetail
                                .getChartReportDefinition()
                                .isShowPercentLabels());
                    }
                    setItemEnabled(this.valueLabelsItem, true);
                    setItemSelected(valueLabelsItem, reportDetail
                            .getChartReportDefinition().isShowValueLabels());
                }
                // Auto-fit is read from the table view only when the report is a
                // SimpleReportContainer showing a TableReportView2; otherwise the checkbox keeps
                // its previous state.
                if ((report instanceof SimpleReportContainer)
                        && (((SimpleReportContainer) report).getView() instanceof TableReportView2)) {
                    setItemSelected(autoFitItem, ((TableReportView2) ((SimpleReportContainer) report)
                            .getView()).isAutoFit());
                }
            }

            // The old treatment submenu is removed and a new one for this report is appended at
            // the end of the Layout menu, so it always targets the report that was current when
            // the menu opened.
            if (this.treatmentItem != null) {
                layoutMenu.remove(treatmentItem);
            }
            if (FeatureResolver.getInstance().resolveFeature("TREATMENT") != 3) {
                this.treatmentItem = AbstractReportView
                        .createTreatmentsMenu(report);
                layoutMenu.add(treatmentItem);
            }
        }
    }

    /**
     * Each click creates a new password dialog parented to the given component; the item is static
     * so other windows can offer it too.
     */
    public static JMenuItem createChangePasswordItem(final Component parent) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance()
                .getCommonString("ChangePassword.menu"));
        if (SMDResourceBundle.getInstance().getCommonString(
                "ChangePassword.menu").indexOf("P") != 1) {
            item.setMnemonic(KeyEvent.VK_P);
        } else {
            item.setMnemonic((SMDResourceBundle.getInstance().getCommonString(
                    "ChangePassword.menu").charAt(0)));
        }
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ChangePasswordDialog changePwdDlg = new ChangePasswordDialog(
                        parent);
                changePwdDlg.setVisible(true);
            }
        });
        return item;
    }

    /**
     * Each click calls the peer's showPreferences; the item is tied to no report.
     */
    public static JMenuItem createPreferencesItem(final Component component) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance()
                .getString("UserPreferences.menu"));
        if (SMDResourceBundle.getInstance().getCommonString(
                "UserPreferences.menu").indexOf("M") != 1) {
            item.setMnemonic(KeyEvent.VK_M);
        } else {
            item.setMnemonic((SMDResourceBundle.getInstance().getString(
                    "UserPreferences.menu").charAt(0)));
        }
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ReportPeer.getInstance().showPreferences();
            }

        });
        return item;
    }

    /**
     * The container is passed to showComments unchanged, including null from the shared Report
     * menu item.
     */
    public static JMenuItem createCommentItem(final ReportComponent container) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance()
                .getString("comment.menu"));

        item.setMnemonic((SMDResourceBundle.getInstance().getString(
                "comment.menu").charAt(0)));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ReportPeer.getInstance().showComments(container);
            }
        });
        return item;
    }

    /**
     * A composite or split-detail root gives a JMenu, itself a JMenuItem, with two entries that
     * print all children or only the child report; anything else gives a plain item that prints
     * the container. A non-null container must be a SimpleReportContainer, because the root check
     * casts it.
     */
    public static JMenuItem createPrintItem(final ReportComponent container) {
        JMenuItem item = null;
        JMenuItem topLabel = null;
        if ((container != null) && (container.getRootContainer() != null)
                && (((SimpleReportContainer) container).getRootContainer() instanceof CompositeReportView
                    || ((SimpleReportContainer) container).getRootContainer() instanceof SplitDetailReportView)) {
                item = new JMenu(SMDResourceBundle.getInstance()
                        .getMenu("print"));
                item.setMnemonic((SMDResourceBundle.getInstance().getMenu(
                        "print.menu").charAt(0)));
                topLabel = new JMenuItem(SMDResourceBundle.getInstance()
                        .getMenu("topLabelReport"));
                topLabel.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ReportPeer.getInstance().printComposite(container,
                                "ALL_CHILDS");
                    }
                });
                item.add(topLabel);
                topLabel = new JMenuItem(SMDResourceBundle.getInstance()
                        .getMenu("compositeChildReport"));

                topLabel.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ReportPeer.getInstance().printComposite(container,
                                "ONLY_CHILD_REPORT");
                    }
                });
                item.add(topLabel);
        } else {
            item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                    "print"));
            item.setMnemonic((SMDResourceBundle.getInstance().getMenu(
                    "print.menu").charAt(0)));
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    ReportPeer.getInstance().print(container);
                }
            });
        }

        return item;
    }

    /**
     * Same as createSaveAsMenuWithItems but records no items, for callers that need no per-format
     * enable control.
     */
    public static JMenu createSaveAsMenu(ReportComponent report,
            int[] formatTypes) {
        return createSaveAsMenuWithItems(report, formatTypes, null);
    }

    public static JMenu createSaveAsMenuWithItems(ReportComponent report,
            int[] formatTypes, JMenuItem[] menuItems) {
        // Save As menu
        JMenu saveAsMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("saveAs"));
        saveAsMenu.setMnemonic((SMDResourceBundle.getInstance().getMenu("saveAs").charAt(0)));
        return populateFormatMenu(saveAsMenu, report, formatTypes, menuItems, SAVE_TYPE);
    }

    /**
     * Adds one item per known format code in a fixed order: html, image, text, csv, token, rtf,
     * excel, pdf, xml, word, then always a screen entry, whatever the order of formatTypes. Codes
     * only set flags, so duplicates and unknown codes add nothing; {2, 8, 2} gives csv, pdf and
     * screen. The type argument picks open, save or email.
     */
    public static JMenu populateFormatMenu(JMenu menu, ReportComponent report,
            int[] formatTypes, JMenuItem[] menuItems, int type) {
        boolean html = false;
        boolean image = false;
        boolean text = false;
        boolean csv = false;
        boolean rtf = false;
        boolean xls = false;
        boolean pdf = false;
        boolean xml = false;
        boolean token = false;
        boolean word = false;
        for (int s : formatTypes) {
            switch (s) {
            case 1:
                html = true;
                break;
            case 4:
                image = true;
                break;
            case 7:
                text = true;
                break;
            case 8:
                csv = true;
                break;
            case 5:
                rtf = true;
                break;
            case 6:
                xls = true;
                break;
            case 2:
                pdf = true;
                break;
            case 3:
                xml = true;
                break;
            case 14:
                token = true;
                break;
            case 13:
                word = true;
                break;
            }
        }
        Object data = null;
        JMenu parent = menu;
        // For a composite or split-detail root, the menu gets two submenus. The top-level one
        // holds fixed pdf, rtf, excel and screen items that act on a null report with no data and
        // are not recorded in menuItems. The child one receives the regular items with data
        // ONLY_CHILD_REPORT.
        if((report != null) && (report.getRootContainer() != null)) {
            if(report.getRootContainer() instanceof CompositeReportView || report.getRootContainer() instanceof SplitDetailReportView) {
                JMenu topLabelReport = new JMenu(SMDResourceBundle.getInstance().getMenu("topLabelReport"));
                
                menu.add(topLabelReport);
                createFormatItem(topLabelReport, null, "pdf", type, 2, null, null);
                createFormatItem(topLabelReport, null, "rtf", type, 5, null, null);
                createFormatItem(topLabelReport, null, "excel", type, 6, null, null);
                createFormatItem(topLabelReport, null, "screen", type, OPEN_TYPE, null, null);
                parent = new JMenu(SMDResourceBundle.getInstance().getMenu("compositeChildReport"));
                data = "ONLY_CHILD_REPORT";
                menu.add(parent);
            }
        }
        if (html) {
            createFormatItem(parent, report, "html", type, 1,
                    menuItems, data);
        }
        if (image) {
            createFormatItem(parent, report, "image", type,
                    4, menuItems,data);
        }
        if (text) {
            createFormatItem(parent, report, "text", type, 7,
                    menuItems,data);
        }
        if (csv) {
            createFormatItem(parent, report, "csv", type, 8,
                    menuItems,data);
        }
        if (token) {
            createFormatItem(parent, report, "token", type, 14,
                    menuItems,data);
        }
        if (rtf) {
            createFormatItem(parent, report, "rtf", type, 5,
                    menuItems,data);
        }
        if (xls) {
            createFormatItem(parent, report, "excel", type, 6,
                    menuItems,data);
        }
        if (pdf) {
            createFormatItem(parent, report, "pdf", type, 2,
                    menuItems,data);
        }
        if (xml) {
            createFormatItem(parent, report, "xml", type, 3,
                    menuItems,data);
        }
        if (word) {
            createFormatItem(parent, report, "word", type, 13,
                    menuItems,data);
        }
        // The screen entry uses OPEN_TYPE as its format code, so it lands in slot 9 of menuItems.
        createFormatItem(parent, report, "screen", type, OPEN_TYPE,
                menuItems,data);
        return menu;
    }

    /**
     * A type other than SAVE_TYPE, OPEN_TYPE or EMAIL_TYPE yields an item with no listener. When
     * typeItems is given, the item is stored at reportTypeToIndex(saveType), replacing what that
     * slot held; pdf, code 2, goes to slot 7.
     */
    private static JMenuItem createFormatItem(JMenu parentMenu,
            ReportComponent report, String strMenuItem, int type, int saveType,
            JMenuItem[] typeItems, Object data) {
        JMenuItem mnuItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu(strMenuItem));
        mnuItem.setMnemonic((SMDResourceBundle.getInstance().getMenu(strMenuItem).charAt(0)));
        if (type == SAVE_TYPE) {
            mnuItem.addActionListener(new SaveAsListener(report,
                    saveType, data));
        } else if (type == OPEN_TYPE) {
            mnuItem.addActionListener(new OpenNewWindowListener(report,
                    saveType, data));
        } else if (type == EMAIL_TYPE) {
            mnuItem.addActionListener(new EmailListener(report, saveType, data));
        }
        parentMenu.add(mnuItem);
        if (typeItems != null) {
            typeItems[reportTypeToIndex(saveType)] = mnuItem;
        }
        return mnuItem;
    }

    /**
     * Returns formatTypes.length plus one items: slot 0 resets to display type 0, and slot i + 1
     * switches to formatTypes[i]. Labels are looked up as ChangeDisplayType. followed by the name
     * SMDMappings gives for the code, so {2, 5} yields three items, returned unattached for the
     * caller to place.
     */
    public static JMenuItem[] createDisplayTypeItems(
            final SimpleReportContainer container, final int[] formatTypes) {
        JMenuItem[] result = new JMenuItem[formatTypes.length + 1];
        JMenuItem defaultItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
            "ChangeDisplayType.default"));
        defaultItem.addActionListener(new DisplayTypeListener(container, 0));
        result[0] = defaultItem;

        String[][] mappings = SMDMappings.getReportTypes();
        for (int i = 0; i < formatTypes.length; i++) {
            JMenuItem mnuItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                    "ChangeDisplayType." + Utils.getDatabaseString(mappings, (""+formatTypes[i]))));
            mnuItem.addActionListener(new DisplayTypeListener(container, formatTypes[i]));
            result[i + 1] = mnuItem;
        }

        return result;
    }


    /**
     * Format items get EMAIL_TYPE listeners, and the link entry is always appended last after a
     * separator, which onReportSelected relies on when it reads the final item. The link send
     * passes null, -1, null and 4 to the peer whatever the report argument is.
     */
    public static JMenu createEmailMenu(ReportComponent report,
            int[] formatTypes, JMenuItem[] menuItems) {
        JMenu emailMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("email"));
        emailMenu.setMnemonic((SMDResourceBundle.getInstance().getMenu("email").charAt(0)));
        JMenu formatMenu = populateFormatMenu(emailMenu, report, formatTypes, menuItems, EMAIL_TYPE);
        formatMenu.addSeparator();
        JMenuItem emailAsLink = new JMenuItem(SMDResourceBundle.getInstance()
                .getMenu("emailAsLink"));
        emailAsLink.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ReportPeer.getInstance().sendReportLink(null, -1, null,
                        4);
            }

        });
        formatMenu.add(emailAsLink);
        return formatMenu;
    }

    /**
     * Same format items, but the link entry and its separator are added only when the report is a
     * SimpleReportContainer whose details have no composite parent, or whose parent container is a
     * CompositeReportView.
     */
    public static JMenu createEmailMenuWithLink(ReportComponent report,
            int[] formatTypes, JMenuItem[] menuItems) {
        JMenu emailMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("email"));
        emailMenu.setMnemonic((SMDResourceBundle.getInstance().getMenu("email").charAt(0)));
        JMenu formatMenu = populateFormatMenu(emailMenu, report, formatTypes, menuItems, EMAIL_TYPE);
        ReportDetails report1 = null;
        if ((report != null) && (report instanceof SimpleReportContainer)) {
            report1 = ((SimpleReportContainer) report).getReportDetails();
        }
        if ((report1 != null)
                && (report1.getCompositeParent() == null || (report
                        .getParentContainer() != null && report
                        .getParentContainer() instanceof CompositeReportView))) {
            formatMenu.addSeparator();
            JMenuItem emailAsLink = new JMenuItem(SMDResourceBundle.getInstance()
                    .getMenu("emailAsLink"));
            emailAsLink.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    ReportPeer.getInstance().sendReportLink(null, -1, null,
                            4);
                }

            });
            formatMenu.add(emailAsLink);
        }
        return formatMenu;
    }

    /**
     * Open items get OpenNewWindowListener, which calls openInNewWindow with the item's format
     * code and data.
     */
    public static JMenu createOpenWindowMenu(ReportComponent report,
            int[] formatTypes, JMenuItem[] menuItems) {
        // Open As menu
        JMenu openMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("openNewWindow"));
        openMenu.setMnemonic((SMDResourceBundle.getInstance().getMenu("openNewWindow").charAt(0)));
        return populateFormatMenu(openMenu, report, formatTypes, menuItems, OPEN_TYPE);
    }

    public static JMenuItem createRefreshItem(ReportComponent report) {
        return createRefreshItemFor(report, false);
    }

    /**
     * The flag is copied into a final local so the listener can capture it; both variants call
     * refreshReport with the same other arguments and differ only in the cache flag and label.
     */
    public static JMenuItem createRefreshItemFor(
            final ReportComponent container, boolean cacheOption) {
        String label = null;
        if (cacheOption) {
            label = SMDResourceBundle.getInstance().getMenu("refreshReportAndCache");
        } else {
            label = SMDResourceBundle.getInstance().getMenu("refresh");
        }
        JMenuItem item = new JMenuItem(label);
        final boolean cache = cacheOption;
        item.setMnemonic((label.charAt(0)));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ReportPeer.getInstance().refreshReport(container, true, cache,
                        false);
            }

        });
        return item;
    }

    /**
     * With a container, the checkbox starts from its table definition; without one, it starts
     * unchecked and acts at click time on the current report, which must exist. A click writes the
     * new check state into the table definition and repaints the report component.
     */
    public static JMenuItem createSuppressDuplicateItem(
            final ReportComponent container) {
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(SMDResourceBundle
                .getInstance().getMenu("suppressDuplicate"));
        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("suppressDuplicate").charAt(
            0)));
        if (container != null) {
            item.setSelected(container.getReportDetails()
                    .getTableReportDefinition()
                    .isSuppressDuplicateColumn());
        }
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ReportComponent reportToApply = (container == null) ? ApplicationContext
                        .getInstance().getReportState().getCurrentReport()
                        : container;

                reportToApply.getReportDetails().getTableReportDefinition()
                        .setSuppressDuplicateColumn(item.isSelected());
                reportToApply.getReportComponent().repaint();
            }

        });
        return item;
    }

    /**
     * Passes the captured path, null for the shared Report menu item, to the peer's
     * scheduleReport.
     */
    public static JMenuItem createScheduleItem(final String filePath) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("scheduleReport"));
        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("scheduleReport").charAt(0)));

        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ReportPeer.getInstance().scheduleReport(filePath);
            }

        });

        return item;
    }

    /**
     * An instance method because it opens reports through the host's report tree; the newTab flag
     * picks the label and is passed on to openReport.
     */
    public JMenuItem createRunReportItem(final JTree tree,
            final ReportItem reportItem, final boolean newTab) {
        JMenuItem item = null;

        String label = (newTab ? SMDResourceBundle.getInstance().getMenu(
                "runReportNewTab") : SMDResourceBundle.getInstance().getMenu(
                "runReport"));
        item = new JMenuItem(label);

        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                host.getReportTree().openReport(tree, reportItem, newTab);
            }
        });

        return item;
    }

    public JMenuItem createRunReportWithTreatmentItem(final JTree tree,
            final ReportItem reportItem, final boolean newTab) {
        JMenuItem item = null;

        String label = (newTab ? SMDResourceBundle.getInstance().getMenu(
                "runReportWithTrtNewTab") : SMDResourceBundle.getInstance()
                .getMenu("runReportWithTrt"));
        item = new JMenuItem(label);
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                host.getReportTree().openReport(tree, reportItem, newTab);
            }
        });
        return item;
    }

    /**
     * The report is passed on unchanged, including null from the shared Report menu item.
     */
    public static JMenuItem createDesktopShortcutItem(final ReportDetails report) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "desktopShortcut"));

        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("desktopShortcut")
                .charAt(0)));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ReportPeer.getInstance().createDesktopShortcut(report);
            }
        });
        return item;
    }

    /**
     * Add and remove differ only in their label and the boolean passed to updateFavorites.
     */
    public static JMenuItem createAddFavoriteItem(final String path) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "addToFavorites"));

        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("addToFavorites")
                .charAt(0)));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ReportPeer.getInstance().updateFavorites(path, true);
            }
        });
        return item;
    }

    public static JMenuItem createRemoveFavoriteItem(final String path) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "removeFromFavorites"));

        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("removeFromFavorites")
                .charAt(0)));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ReportPeer.getInstance().updateFavorites(path, false);
            }
        });
        return item;
    }

    /**
     * The action code decides what a click does: 2 applies the parameter treatments, 1 saves the
     * parameters, and any other value does nothing. The pivot, GREX, filter, customise-view and
     * table-layout factories below follow the same 2-apply, 1-save pattern.
     */
    public static JMenuItem createTreatmentParametersItem(
            final ReportComponent container, final int action) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "Treatment.Parameters"));

        item.setMnemonic(SMDResourceBundle.getInstance().getMenu(
                "Treatment.Parameters").charAt(0));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (action == 2) {
                    TreatmentManager.getInstance()
                            .applyParameterTreatments(container);
                } else if (action == 1) {
                    TreatmentManager.getInstance().saveParameters(container);
                }
            }
        });
        return item;
    }

    public static JMenuItem createPivotConfigItem(
            final ReportComponent container, final int action) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "Treatment.PivotConfiguration"));

        item.setMnemonic(SMDResourceBundle.getInstance().getMenu(
                "Treatment.PivotConfiguration").charAt(0));

        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (action == 2) {
                    TreatmentManager.getInstance().applyPivotTreatments(
                            container);
                } else if (action == 1) {
                    TreatmentManager.getInstance().savePivotConfig(container);
                }
            }
        });
        return item;
    }

    /**
     * Differs from createPivotConfigItem in calling the pivot layout methods instead of the pivot
     * configuration ones.
     */
    public static JMenuItem createPivotConfigNewItem(
            final ReportComponent container, final int action) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "Treatment.PivotConfigurationNew"));

        item.setMnemonic(SMDResourceBundle.getInstance().getMenu(
                "Treatment.PivotConfigurationNew").charAt(0));

        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (action == 2) {
                    TreatmentManager.getInstance().applyPivotLayoutTreatments(
                            container);
                } else if (action == 1) {
                    TreatmentManager.getInstance().savePivotLayout(container);
                }
            }
        });
        return item;
    }

    public static JMenuItem createGrexConfigItem(final ReportComponent report,
            final int action) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "Treatment.GREXConfiguration"));

        item.setMnemonic(SMDResourceBundle.getInstance().getMenu(
                "Treatment.GREXConfiguration").charAt(0));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (action == 2) {
                    TreatmentManager.getInstance().applyGraphicalTreatments(
                            report);
                } else if (action == 1) {
                    TreatmentManager.getInstance().saveGraphicalConfig(report);
                }
            }
        });
        return item;
    }

    public static JMenuItem createFilterTreatmentItem(
            final ReportComponent container, final int action) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "Treatment.Filter"));

        item.setMnemonic(SMDResourceBundle.getInstance().getMenu(
                "Treatment.Filter").charAt(0));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (action == 2) {
                    TreatmentManager.getInstance().applyFilterTreatments(
                            container);
                } else if (action == 1) {
                    TreatmentManager.getInstance().saveFilter(container);
                }
            }
        });
        return item;
    }

    public static JMenuItem createCustomiseViewItem(
            final ReportComponent container, final int action) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "Treatment.CustomiseView"));

        item.setMnemonic(SMDResourceBundle.getInstance().getMenu(
                "Treatment.CustomiseView").charAt(0));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (action == 2) {
                    TreatmentManager.getInstance().applyCustomiseViewTreatments(
                            container);
                } else if (action == 1) {
                    TreatmentManager.getInstance().saveCustomiseView(container);
                }
            }
        });
        return item;
    }

    public static JMenuItem createTableLayoutItem(
            final ReportComponent container, final int action) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "Treatment.TableLayout"));

        item.setMnemonic(SMDResourceBundle.getInstance().getMenu(
                "Treatment.TableLayout").charAt(0));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (action == 2) {
                    TreatmentManager.getInstance().applyTableLayoutTreatments(
                            container);
                } else if (action == 1) {
                    TreatmentManager.getInstance().saveTableLayout(container);
                }
            }
        });
        return item;
    }

    /**
     * Takes no action code; every click applies group treatments to the container.
     */
    public static JMenuItem createGroupItem(final ReportComponent container) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "Treatment.Group"));

        item.setMnemonic(SMDResourceBundle.getInstance().getMenu("Treatment.Group").charAt(0));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                TreatmentManager.getInstance().applyGroupTreatments(container);
            }
        });
        return item;
    }

    /**
     * Each click opens the treatment summary for the container.
     */
    public static JMenuItem createManageItem(final ReportComponent container) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "Treatment.Manage"));

        item.setMnemonic(SMDResourceBundle.getInstance().getMenu("Treatment.Manage").charAt(
            0));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                TreatmentManager.getInstance().showTreatmentSummary(container);
            }
        });
        return item;
    }

    /**
     * A null report resolves at click time to the main panel's current component, not the report
     * state's current report; when that is also null, the click does nothing. The filter is
     * triggered through handleAction with FILTER.
     */
    public static JMenuItem createFilterItem(final ReportComponent report) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "filter"));

        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("filter").charAt(0)));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ReportComponent reportToApply = null;
                if (report == null) {
                    reportToApply = ApplicationContext.getInstance()
                            .getMainPanel().getCurrentComponent();
                } else {
                    reportToApply = report;
                }
                if (reportToApply != null) {
                    reportToApply.handleAction(evt, "FILTER");
                }
            }
        });
        return item;
    }

    /** The data menu of a table view: sort and search. */
    public static JMenu createDataItem(TableReportView2 view) {
        JMenu menu = new JMenu(SMDResourceBundle.getInstance().getMenu("data"));
        menu.add(createSortItem(view));
        menu.add(createSearchItem(view));
        return menu;
    }

    /**
     * Without a view, it uses the main panel's current report view and acts only when that is a
     * TableReportView2; the sort request goes through handleMenuAction with SORT.
     */
    public static JMenuItem createSortItem(final TableReportView2 report) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "sort"));

        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("sort").charAt(0)));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                AbstractReportView reportToApply = null;
                if (report == null) {
                    reportToApply = ApplicationContext.getInstance()
                            .getMainPanel().getCurrentReportView();
                } else {
                    reportToApply = report;
                }
                if ((reportToApply != null)
                        && (reportToApply instanceof TableReportView2)) {
                    reportToApply.handleMenuAction(evt,
                            "SORT");
                }
            }
        });
        return item;
    }

    /**
     * Shares its name with the two-argument treatment factory but takes one table view and opens
     * its column properties through the peer.
     */
    public static JMenuItem createCustomiseViewItem(final TableReportView2 report) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "columnProps"));

        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("columnProps").charAt(0)));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ReportPeer.getInstance().showColumnProperties(report);
            }
        });
        return item;
    }

    /**
     * Resolves its target the same way as the sort item and sends SEARCH.
     */
    public static JMenuItem createSearchItem(final TableReportView2 report) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "search"));

        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("search").charAt(0)));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                AbstractReportView reportToApply = null;
                if (report == null) {
                    reportToApply = ApplicationContext.getInstance()
                            .getMainPanel().getCurrentReportView();
                } else {
                    reportToApply = report;
                }
                if ((reportToApply != null)
                        && (reportToApply instanceof TableReportView2)) {
                    reportToApply.handleMenuAction(evt,
                            "SEARCH");
                }
            }
        });
        return item;
    }

    /**
     * Each click asks the peer to show the summary for the given view.
     */
    public static JMenuItem createReportItem(final TableReportView2 report) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "summary"));

        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("search").charAt(0)));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ReportPeer.getInstance().showSummary(report);
            }
        });
        return item;
    }

    /**
     * The shared menu item passes null to showParameters, and onMenuSelected decides whether it is
     * enabled.
     */
    public static JMenuItem createShowParametersItem(final ReportComponent report) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "ShowParameters"));

        item.setMnemonic((SMDResourceBundle.getInstance().getMenu("ShowParameters")
                .charAt(0)));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ReportPeer.getInstance().showParameters(report);
            }
        });
        return item;
    }

    public static JMenuItem createAllScheduledItem() {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "allScheduledReports"));

        item.setMnemonic((SMDResourceBundle.getInstance().getMenu(
                "allScheduledReports").charAt(0)));

        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ReportPeer.getInstance().showAllScheduledReports();
            }
        });

        return item;
    }

    /**
     * Replaces the static showTotalsCheckBox on every call. With a report, the box starts from the
     * definition's show-totals flag but is cleared when the table view has show-only-totals
     * selected. That report must be a SimpleReportContainer with a TableReportView2 view, or the
     * casts throw ClassCastException.
     */
    public static JMenuItem createShowTotalsItem(final ReportComponent report) {
        showTotalsCheckBox = new JCheckBoxMenuItem(SMDResourceBundle
                .getInstance().getMenu("showTotals"));
        showTotalsCheckBox.setMnemonic((SMDResourceBundle.getInstance().getMenu("showTotals")
                .charAt(0)));
        if (report != null) {
            showTotalsCheckBox.setSelected(report.getReportDetails().getTableReportDefinition().isShowTotals());
            if (((TableReportView2) ((SimpleReportContainer) report).getView())
                    .isShowOnlyTotalsSelected()) {
                showTotalsCheckBox.setSelected(false);
            }
        }
        showTotalsCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ReportComponent reportToApply = (report == null) ? ApplicationContext
                        .getInstance().getReportState().getCurrentReport()
                        : report;
                reportToApply.getReportDetails().getTableReportDefinition()
                        .setShowTotals(showTotalsCheckBox.isSelected());
                // For a table view, the data is reloaded. Switching totals on also clears
                // show-only-totals and sets the static flag, which stays readable through
                // isShowOnlyTotalsReset.
                if ((reportToApply instanceof SimpleReportContainer)
                        && (((SimpleReportContainer) reportToApply).getView() instanceof TableReportView2)) {
                    ((TableReportView2) ((SimpleReportContainer) reportToApply)
                            .getView()).reloadData();
                    if (showTotalsCheckBox.isSelected()) {
                        ((TableReportView2) ((SimpleReportContainer) reportToApply)
                                .getView()).clearShowOnlyTotals();
                        showOnlyTotalsReset = true;
                    }
                } else {
                    // other table views (type 33) read the flag when their data loads again
                    reportToApply.reloadData();
                }
            }
        });
        return showTotalsCheckBox;
    }

    /** True after "show totals" was turned on, until "show only totals" is chosen again. */
    public static boolean isShowOnlyTotalsReset() {
        return showOnlyTotalsReset;
    }

    /**
     * The flag set by the show-totals listener stays true until this is called.
     */
    public static void clearShowOnlyTotalsReset() {
        showOnlyTotalsReset = false;
    }

    /**
     * setState(false) unchecks the most recently created totals box without firing its action
     * listener; at least one box must exist, or this throws NullPointerException.
     */
    public static void resetShowTotals() {
        showTotalsCheckBox.setState(false);
    }

    public static boolean isShowTotalsSelected() {
        if (Utils.checkNullEmpty(showTotalsCheckBox)) {
            return false;
        } else {
            return Utils.checkEquals(showTotalsCheckBox.isSelected(), false);
        }
    }

    /**
     * A click writes the flag and then refreshes both the viewer header and the view; a null
     * report resolves to the current report at click time.
     */
    public static JMenuItem createRecordCountItem(final ReportComponent report) {
        final JCheckBoxMenuItem recordCountCheckBox = new JCheckBoxMenuItem(
                SMDResourceBundle.getInstance().getMenu("showCount"));
        recordCountCheckBox.setMnemonic((SMDResourceBundle.getInstance().getMenu("showCount")
                .charAt(0)));
        if (report != null) {
            recordCountCheckBox.setSelected(report.getReportDetails()
                    .getGeneralReportDefinition().isShowRecordCount());
        }
        recordCountCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ReportComponent reportToApply = (report == null) ? ApplicationContext
                        .getInstance().getReportState().getCurrentReport()
                        : report;
                reportToApply.getReportDetails().getGeneralReportDefinition()
                        .setShowRecordCount(
                                recordCountCheckBox.isSelected());
                reportToApply.getViewer().refreshHeader();
                reportToApply.refreshView();
            }
        });
        return recordCountCheckBox;
    }

    /**
     * Unlike the record count item, only the viewer header is refreshed after the flag changes.
     */
    public static JMenuItem createDateTimeItem(final ReportComponent report) {
        final JCheckBoxMenuItem dateTimeCheckBox = new JCheckBoxMenuItem(
                SMDResourceBundle.getInstance().getMenu("showReportDateTime"));

        dateTimeCheckBox.setMnemonic((SMDResourceBundle.getInstance().getMenu(
                "showReportDateTime").charAt(0)));
        if (report != null) {
            dateTimeCheckBox.setSelected(report.getReportDetails()
                    .getGeneralReportDefinition().isShowTime());
        }
        dateTimeCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ReportComponent reportToApply = (report == null) ? ApplicationContext
                        .getInstance().getReportState().getCurrentReport()
                        : report;
                reportToApply.getReportDetails().getGeneralReportDefinition()
                        .setShowTime(dateTimeCheckBox.isSelected());
                reportToApply.getViewer().refreshHeader();
            }
        });
        return dateTimeCheckBox;
    }

    /**
     * Writes the table definition's line-number flag and refreshes the view; the header is left
     * alone.
     */
    public static JMenuItem createLineNumberItem(final ReportComponent report) {
        final JCheckBoxMenuItem lineNumberCheckBox = new JCheckBoxMenuItem(
                SMDResourceBundle.getInstance().getMenu("showLineNumber"));

        lineNumberCheckBox.setMnemonic((SMDResourceBundle.getInstance().getMenu("showLineNumber")
                .charAt(0)));
        if (report != null) {
            lineNumberCheckBox.setSelected(report.getReportDetails()
                    .getTableReportDefinition().isShowLineNumber());
        }
        lineNumberCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ReportComponent reportToApply = (report == null) ? ApplicationContext
                        .getInstance().getReportState().getCurrentReport()
                        : report;
                reportToApply.getReportDetails().getTableReportDefinition()
                        .setShowLineNumber(lineNumberCheckBox.isSelected());
                reportToApply.refreshView();
            }
        });
        return lineNumberCheckBox;
    }

    /**
     * One factory builds both directions: true sends ADVANCED_PIVOT and false sends UNPIVOT, and
     * the label key follows the same flag.
     */
    public static JMenuItem createPivotItem(final TableReportView2 view,
            final boolean pivot) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                pivot ? "pivotTable" : "unpivotTable"));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                AbstractReportView reportToApply = null;
                if (view == null) {
                    reportToApply = ApplicationContext.getInstance()
                            .getMainPanel().getCurrentReportView();
                } else {
                    reportToApply = view;
                }
                if ((reportToApply != null)
                        && (reportToApply instanceof TableReportView2)) {
                    reportToApply.handleMenuAction(evt,
                            pivot ? "ADVANCED_PIVOT" : "UNPIVOT");
                }
            }
        });
        return item;
    }

    public static JMenuItem createPivotOptionsItem(final TableReportView2 view) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
                "transposePivot"));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ReportPeer.getInstance().transposePivot(view);
            }
        });
        return item;
    }

    /**
     * The starting check comes from the caller, not from the view. With a null view, a click looks
     * up the current report and acts only if it is a SimpleReportContainer showing a
     * TableReportView2; otherwise nothing happens.
     */
    public static JMenuItem createAutoFitItem(final TableReportView2 view,
            boolean autoFitState) {
        final JCheckBoxMenuItem autoFitCheckBox = new JCheckBoxMenuItem(
                SMDResourceBundle.getInstance().getMenu("autoFitColumns"));

        autoFitCheckBox.setSelected(autoFitState);
        autoFitCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                TableReportView2 reportToApply = null;
                if (view == null) {
                    ReportComponent report = ApplicationContext.getInstance()
                            .getReportState().getCurrentReport();
                    if ((report instanceof SimpleReportContainer)
                            && (((SimpleReportContainer) report).getView() instanceof TableReportView2)) {
                        reportToApply = (TableReportView2) ((SimpleReportContainer) report)
                                .getView();
                    }
                } else {
                    reportToApply = view;
                }
                if (reportToApply != null) {
                    reportToApply.setAutoFit(autoFitCheckBox.isSelected());
                }
            }
        });
        return autoFitCheckBox;
    }

    /**
     * Takes a ReportPanel, and the shared menu passes null; one factory serves both start and stop
     * through the flag.
     */
    public static JMenuItem createAutoRefreshItem(final ReportPanel panel, final boolean start) {
     JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(
         start ? "StartAutoRefresh" : "StopAutoRefresh"));

     item.addActionListener(new ActionListener() {

     public void actionPerformed(ActionEvent e) {
     ReportPeer.getInstance().setAutoRefresh(panel, start);
     }
     });
     return item;
     }

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * A null array is a no-op, and setItemEnabled skips null entries, so callers may pass fields
     * that were never built.
     */
    public static void setItemsEnabled(JMenuItem[] items, boolean enabled) {
        for (int i = 0; ((items != null) && (i < items.length)); i++) {
            setItemEnabled(items[i], enabled);
        }
    }

    public static void setItemEnabled(final JMenuItem item, final boolean status) {
        if(item!=null) {
            item.setEnabled(status);
        }
    }

    /**
     * On a JCheckBoxMenuItem this changes only the check mark; like setEnabled, it fires no action
     * listener, so the report definition is not touched.
     */
    public static void setItemSelected(JMenuItem item, boolean selected) {
        if (item != null) {
            item.setSelected(selected);
        }
    }

    /**
     * A null types array applies the state to every slot of all three arrays; otherwise each code
     * is mapped by reportTypeToIndex and only that slot changes in each array. Arrays left unbuilt
     * because their feature resolved to 3 are skipped; {OPEN_TYPE} touches slot 9 in each.
     */
    public void setReportTypesEnabled(int[] types, boolean enable) {
        if (types == null) {
            for (int i = 0; ((saveItems != null) && (i < saveItems.length)); i++) {
                ReportMenuBar.setItemEnabled(saveItems[i], enable);
            }
            for (int i = 0; ((openItems != null) && (i < openItems.length)); i++) {
                ReportMenuBar.setItemEnabled(openItems[i], enable);
            }
            for (int i = 0; ((emailItems != null) && (i < emailItems.length)); i++) {
                ReportMenuBar.setItemEnabled(emailItems[i], enable);
            }
            return;
        }

        for (int type : types) {
            int cacheIndex = reportTypeToIndex(type);
            if (saveItems != null) {
                ReportMenuBar.setItemEnabled(saveItems[cacheIndex], enable);
            }
            if (openItems != null) {
                ReportMenuBar.setItemEnabled(openItems[cacheIndex], enable);
            }
            if (emailItems != null) {
                ReportMenuBar.setItemEnabled(emailItems[cacheIndex], enable);
            }

        }
    }

    /**
     * Maps a format code to its slot in openItems, saveItems and emailItems, which are sized 11 in
     * buildReportMenus. Slots 0 to 8 and 10 hold the ten formats and slot 9 holds the on-screen
     * entry (OPEN_TYPE). For example, code 2 maps to slot 7 and code 14 maps to slot 4.
     */
    public static int reportTypeToIndex(int type) {
        switch (type) {
        case 1:
            return 0;
        case 4:
            return 1;
        case 2:
            return 7;
        case 5:
            return 5;
        case 6:
            return 6;
        case 8:
            return 3;
        case 3:
            return 8;
        case 7:
            return 2;
        case 14:
            return 4;
        case OPEN_TYPE:
            return 9;
        case 13:
            return 10;
        // Any other code falls back to slot 0, the same slot as code 1.
        default:
            return 0;

        }
    }

    /**
     * Holds the report, format code and extra data fixed when the item is built. The open and
     * email subclasses reuse these fields and override only actionPerformed, so all three share
     * one constructor shape.
     */
    protected static class SaveAsListener implements ActionListener {
        protected int reportType;

        protected ReportComponent report;

        /**
         * Null for ordinary items and ONLY_CHILD_REPORT for items under the composite child
         * submenu.
         */
        protected Object data;

        public SaveAsListener(ReportComponent report, int reportType, Object data) {
            this.report = report;
            this.reportType = reportType;
            this.data = data;
        }

        public void actionPerformed(ActionEvent evt) {
            ReportPeer.getInstance().saveReport(report, reportType, data);
        }
    }

    protected static class OpenNewWindowListener extends SaveAsListener {
        public OpenNewWindowListener(ReportComponent report, int reportType, Object data) {
            super(report, reportType, data);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            ReportPeer.getInstance().openInNewWindow(report, reportType, data);
        }
    }

    protected static class EmailListener extends SaveAsListener {
        public EmailListener(ReportComponent report, int reportType, Object data) {
            super(report, reportType, data);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            ReportPeer.getInstance().emailReport(report, reportType, data);
        }
    }

    /**
     * An inner class rather than a static one because it uses the bar's context and
     * removeMruEntry.
     */
    public class MruItemListener implements ActionListener {
        private String reportPath;

        public MruItemListener(String reportPath) {
            this.reportPath = reportPath;
        }

        /**
         * Switches to the main display before loading. A null result, or details carrying a
         * non-empty message, removes the path from the MRU list; details that came back with a
         * message are still shown.
         */
        public void actionPerformed(ActionEvent e) {
            context.getMainPanel().showMainDisplay();
            ReportDetails newDetail = ReportPeer.getInstance().loadReport(this.reportPath, null, true);
                if ((newDetail == null)
                        || (!Utils.checkNullEmpty(newDetail.getMessage()))) {
                    removeMruEntry(reportPath);
                }
                if (newDetail != null) {
                    context.getReportState().showReport(newDetail, true);
                }
            }
    }

    /**
     * Attached to the login item in buildMenus; it sets the tree to view mode 2 and shows the
     * login screen without calling host.logout.
     */
    public class LogoutListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            host.getReportTree().setViewMode(2, false);
            host.showLogin(false);
        }
    }
    
     /**
      * Applies the display type chosen when the item was built; createDisplayTypeItems gives its
      * default item type 0.
      */
     public static class DisplayTypeListener implements ActionListener{
     private SimpleReportContainer displayReport;
     private int displayType;

     public DisplayTypeListener(SimpleReportContainer displayReport, int recordType){
     this.displayReport = displayReport;
     this.displayType = recordType;
     }

     public void actionPerformed(ActionEvent e)
     {
     displayReport.setReportType(displayType);
     }
     }
}
