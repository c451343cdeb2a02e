/*
 * Builds and maintains the Swing menu bar of the admin window, filling its menus according to each
 * feature's access level and the logged-in user's role. The constructor lays down the top-level
 * menus with only a login item, a right-aligned scheduler status label and, with an extended
 * license, a patch notice. After login, buildLoggedInMenus must be called to clear and refill
 * every menu; clearMenus resets them to the logged-out shape. Item actions delegate to the shared
 * AdminReportPeer or to the owning AdminMainWindow, and menu listeners re-read lock, checkout,
 * cache and debug state each time a menu opens. The numbered recent-report entries in the user
 * menu are rebuilt by refreshUserMenu, which runs at the end of buildLoggedInMenus and whenever
 * the config calls onReportChanged.
 */
package com.prinonex.admin;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.prinonex.admin.reportdetails.ReportDetailsListener;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.ChangePasswordDialog;
import com.prinonex.reporter.dialogs.LogViewerFrame;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.ui.AboutDialog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.LocalizedMenu;
import com.prinonex.ui.LocalizedMenuItem;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.RecentReportItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Admin tool menu
 */

public final class AdminMenuBar implements ReportDetailsListener {
    /**
     * The single bar handed to the window through getMenuBar. Menus are added to it once, in
     * buildMenuBar, and afterwards only their contents change, except that the VCS, admin and
     * scheduler menus are removed from it when the user is not an admin or developer.
     */
    private JMenuBar menuBar;
    /**
     * The window that supplies the parent component, the selected report, the report list and the
     * login and logout handling used by the item actions.
     */
    private AdminMainWindow owner;
    /**
     * Read once in the constructor and never refreshed; it is passed to the delete, copy and
     * license item factories.
     */
    private Component parentComponent;
    private JMenu userMenu, reportMenu, helpMenu;
    private JMenuItem loginItem, aboutItem;
    /**
     * Created only when CLEAR_REPOSITORY_CACHE is not at level 3. The RepositoryCache submenu
     * listener sets its check state from the server each time that submenu opens.
     */
    private JCheckBoxMenuItem repositoryCacheItem;
    private JMenu adminMenu, schedulerMenu, vcsMenu;
    /**
     * These fields are assigned by buildLoggedInMenus and are null until a build creates them,
     * which is why updateMenuState goes through the null-tolerant setItemEnabled instead of
     * calling setEnabled directly.
     */
    private JMenuItem addReportItem, addCategoryItem, deleteReportItem,
            copyReportItem, checkinItem, checkoutItem, cancelCheckoutItem,
            checkinCascadeItem, checkoutCascadeItem, cancelCheckoutCascadeItem,
            moveUpItem, moveDownItem,
            importItem, exportItem,
            lockRepositoryItem, reloadConfigItem;
    /**
     * Created only in createSupportMenu, for admins or developers on repository type 1; the debug
     * submenu listener checks it for null before reading the server state into it.
     */
    private javax.swing.JCheckBoxMenuItem debugItem;
    /**
     * Added as the last component of the bar; its running or stopped text and colour are switched
     * by updateSchedulerLabel.
     */
    private javax.swing.JLabel schedulerLabel;
    /**
     * One static cursor shared by every instance; the patch notice label sets it on each mouse
     * move.
     */
    private static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);


    /**
     * Builds the logged-out bar immediately. The owner must already be able to return its parent
     * component at this point, because that value is stored before buildMenuBar runs and is never
     * read again from the owner.
     */
    public AdminMenuBar(AdminMainWindow owner) {
        this.owner = owner;
        this.parentComponent = owner.getParentComponent();
        buildMenuBar();
    }

    /**
     * Creates each top-level menu empty, except the user menu, which gets the login item as its
     * only entry. The order of the add calls fixes the left-to-right order: user, report, VCS,
     * admin, scheduler, help.
     */
    private void buildMenuBar() {
        menuBar = new JMenuBar();
        userMenu = new JMenu(SMDResourceBundle.getInstance().getCommonString("user.menu"));
        userMenu.setMnemonic('U');
        loginItem = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("login.menu"));
        loginItem.setMnemonic('L');
        userMenu.add(loginItem);
        loginItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Login goes ahead only when the owner confirms that pending changes may be
                // discarded; a refusal leaves the current session untouched.
                if (owner.confirmDiscard()) {
                    owner.showLogin(false);
                }
            }
        });
        menuBar.add(userMenu);
        
        reportMenu = new JMenu(SMDResourceBundle.getInstance().getCommonString("report.menu"));
        // Re-evaluates item enablement each time the report menu opens, so the items follow the
        // current selection, lock and permissions rather than their state at build time.
        reportMenu.addMenuListener(new MenuListener() {
			@Override public void menuSelected(MenuEvent arg0) {
				if (reportMenu.getItemCount() == 0) return;	//nothing to update before the items are built
				updateMenuState(arg0);
			}
			@Override public void menuDeselected(MenuEvent arg0) {}
			@Override public void menuCanceled(MenuEvent arg0) {}
		});
        reportMenu.setMnemonic('R');
        menuBar.add(reportMenu);
        
        vcsMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("vcs"));
        // Same pattern as the report menu: the check-in and check-out items are enabled from the
        // peer's current state each time the VCS menu opens.
        vcsMenu.addMenuListener(new MenuListener() {
			@Override public void menuSelected(MenuEvent arg0) {
				if (vcsMenu.getItemCount() == 0) return;	//nothing to update before the items are built
				updateMenuState(arg0);
			}
			@Override public void menuDeselected(MenuEvent arg0) {}
			@Override public void menuCanceled(MenuEvent arg0) {}
		});
        vcsMenu.setMnemonic('V');
        menuBar.add(vcsMenu);
        
        adminMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("admin"));
        adminMenu.setMnemonic('A');
        menuBar.add(adminMenu);
        schedulerMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("scheduler"));
        schedulerMenu.setMnemonic('S');
        menuBar.add(schedulerMenu);

        helpMenu = new JMenu(SMDResourceBundle.getInstance().getCommonString("help.menu"));
        // The help mnemonic is the first character of the localized menu text, so it changes with
        // the language; an empty string here would make charAt throw.
        helpMenu.setMnemonic(SMDResourceBundle.getInstance().getCommonString("help.menu").charAt(0));
        menuBar.add(helpMenu);

        // The glue takes up all spare width, pushing the patch notice and the scheduler label to
        // the right end of the bar.
        menuBar.add(Box.createHorizontalGlue());
        // The patch notice is added before the scheduler label, so when present it appears to the
        // label's left.
        if (AdminContext.getInstance().hasExtendedLicense()) {
        	addPatchNotice();
        }
        // The label is created here, but its running or stopped text and colour are only set by
        // updateSchedulerLabel.
        schedulerLabel = createSchedulerLabel();
        menuBar.add(schedulerLabel);
    }

    /**
     * Refresh menu text
     */
    public void refreshMenuText() {
        // Re-reads the localized titles of the top-level menus after a language change. Item texts
        // inside the menus are not updated here, apart from the login item below.
        userMenu.setText(SMDResourceBundle.getInstance().getCommonString("user.menu"));
        // The login item text is reset only when the report peer's view mode is 1; in any other
        // mode it keeps its current text.
        if (ReportPeer.getInstance().getViewMode() == 1) {
            loginItem.setText(SMDResourceBundle.getInstance().getCommonString("login.menu"));
        }
        reportMenu.setText(SMDResourceBundle.getInstance().getCommonString("report.menu"));
        helpMenu.setText(SMDResourceBundle.getInstance().getCommonString("help.menu"));
        adminMenu.setText(SMDResourceBundle.getInstance().getMenu("admin"));
        schedulerMenu.setText(SMDResourceBundle.getInstance().getMenu("scheduler"));
        vcsMenu.setText(SMDResourceBundle.getInstance().getMenu("vcs"));
    }

    /**
     * Reached through the config listener registered in buildLoggedInMenus. Whatever the caller
     * and report, the only effect is a rebuild of the recent-report entries in the user menu.
     */
    @Override
	public void onReportChanged(Object caller, AdminReportDetails report) {
		refreshUserMenu();
	}

    /**
     * Sets the enabled state of either the VCS items or the report items, chosen by which menu
     * fired the event; any other source changes nothing. Items whose feature is at level 3 were
     * never built and are skipped by the null check in setItemEnabled.
     */
    public void updateMenuState(MenuEvent evt) {
    	// The repository lock is read once per menu opening and disables every item below except
    	// Export, which depends only on the selection and its feature access.
    	boolean locked = AdminReportPeer.peer().isControlLocked();
        if (evt.getSource().equals(vcsMenu)) {
            // Single and cascade variants of each VCS operation share one condition, so both
            // always end up with the same enabled state.
            setItemEnabled(checkinItem, !locked && AdminReportPeer.peer().canCheckin() && !isReportDenied("CHECKIN_REPORT"));
            setItemEnabled(checkinCascadeItem, !locked && AdminReportPeer.peer().canCheckin() && !isReportDenied("CHECKIN_REPORT"));
            setItemEnabled(checkoutItem, !locked && AdminReportPeer.peer().canCheckout() && !isReportDenied("CHECKOUT_REPORT"));
            setItemEnabled(checkoutCascadeItem, !locked && AdminReportPeer.peer().canCheckout() && !isReportDenied("CHECKOUT_REPORT"));
            setItemEnabled(cancelCheckoutItem, !locked && AdminReportPeer.peer().canCancelCheckout() && !isReportDenied("CANCEL_CHECKOUT_REPORT"));
            setItemEnabled(cancelCheckoutCascadeItem, !locked && AdminReportPeer.peer().canCancelCheckout() && !isReportDenied("CANCEL_CHECKOUT_REPORT"));
        } else if (evt.getSource().equals(reportMenu)) {
            setItemEnabled(addReportItem, !locked && !isReportDenied("ADD_REPORT"));
            setItemEnabled(addCategoryItem, !locked && !isReportDenied("ADD_REPORT"));
            // Delete and copy also need a report selected in the owner window; with no selection
            // they are disabled even when the feature is permitted.
            setItemEnabled(deleteReportItem, !locked && owner.getSelectedReport() != null && !isReportDenied("DELETE_REPORT"));
            setItemEnabled(copyReportItem, !locked && owner.getSelectedReport() != null && !isReportDenied("ADD_REPORT"));
            setItemEnabled(importItem, !locked && !isReportDenied("IMPORT_REPORT"));
            // Move up asks the report list canMove(1) and move down canMove(-1); the list decides
            // from its own state whether that direction is possible.
            setItemEnabled(moveUpItem, !locked && owner.getReportList().canMove(1));
            setItemEnabled(moveDownItem, !locked && owner.getReportList().canMove(-1));
            setItemEnabled(exportItem, (owner.getSelectedReport() != null) && !isReportDenied("EXPORT_REPORT") );
        }
    }

    // Feature access: 2 = shown but disabled, 3 = hidden
    public static boolean isReportDenied(String featureId) {
    	// Only access level 2 counts as denied. Level 3 returns false because items for hidden
    	// features are never built, and any other level leaves the item usable. Example: with
    	// DELETE_REPORT at level 2 the delete item stays disabled even when a report is selected.
    	int access = AdminFeatures.getInstance().getFeatureAccess(featureId);
    	if (access == 2) {
    		return true;
    	}
    	return false;
    }
    
    public static void disableIfDenied(String featureId, JMenuItem... items) {
    	// Disables every given item when the feature's access is 2 and leaves them untouched
    	// otherwise, so it can only turn items off and has to run after anything that enables
    	// them. Level 3 has no effect here because hidden features are filtered out before their
    	// items are created.
    	int access = AdminFeatures.getInstance().getFeatureAccess(featureId);
    	if (access == 2) {
    		for (JMenuItem item : items) {
                item.setEnabled(false);
            }
    	}
    }
    
    /**
     * Create logged in-specific menu items
     */
    public void buildLoggedInMenus() {
    	// Clearing first keeps repeated logins from stacking duplicate items, then the bar
    	// registers with the config so that report changes refresh the recent-report list.
    	clearMenus();
    	AdminContext.getInstance().getConfig().addListener(this);
        // Logout and change password follow the login item kept by clearMenus, giving the user
        // menu the three fixed entries that refreshUserMenu skips over.
        JMenuItem logoutItem = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("logout.menu"));
        logoutItem.setMnemonic('O');
        userMenu.add(logoutItem);
        logoutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // owner.logout reports whether the logout went ahead; only then is
                // showLogin(false) called, otherwise the session stays as it was.
                if (owner.logout()) {
                    owner.showLogin(false);
                }
            }
        });
        userMenu.add(createChangePasswordItem(owner));


//		  reportMenu

        boolean hasItems = false;
        // Add report and add category share the ADD_REPORT feature; the copy item below is gated
        // by the same feature.
        if (AdminFeatures.getInstance().getFeatureAccess("ADD_REPORT") != 3) {
            addReportItem = createAddReportItem();
            reportMenu.add(addReportItem);
            addCategoryItem = createAddCategoryItem();
            reportMenu.add(addCategoryItem);
            hasItems = true;
        }
        if (AdminFeatures.getInstance().getFeatureAccess("DELETE_REPORT") != 3) {
            deleteReportItem = createDeleteReportItem(parentComponent);
            reportMenu.add(deleteReportItem);
            hasItems = true;
        }
        if (AdminFeatures.getInstance().getFeatureAccess("ADD_REPORT") != 3) {
            copyReportItem = createCopyReportItem(parentComponent);
            reportMenu.add(copyReportItem);
            hasItems = true;
        }
        // Import and export visibility is worked out up front because the separator placed before
        // them depends on whether either of the two will be added.
        boolean _importItem = AdminFeatures.getInstance().getFeatureAccess("IMPORT_REPORT") != 3;
        boolean _exportItem = AdminFeatures.getInstance().getFeatureAccess("EXPORT_REPORT") != 3;
        
        if (hasItems && (_exportItem || _importItem)) {
            reportMenu.addSeparator();
            hasItems = false;
        }
        if (_importItem) {
        	hasItems = true;
            importItem = createImportItem();
            reportMenu.add(importItem);
        }
        if (_exportItem) {
        	hasItems = true;
            exportItem = createExportItem();
            reportMenu.add(exportItem);
        }
        if (hasItems) {
            reportMenu.addSeparator();
            hasItems = false;
        }
        // Move up and down, find report, manage treatments and refresh tree have no feature check
        // and are added for every logged-in user.
        moveUpItem = createMoveUpItem();
        reportMenu.add(moveUpItem);
        moveDownItem = createMoveDownItem();
        reportMenu.add(moveDownItem);
        reportMenu.addSeparator();
        
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("findReport"));
        item.setMnemonic(SMDResourceBundle.getInstance().getMenu("findReport").charAt(0));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new search dialog bound to the shared admin context is created on each
                // selection of the item.
                SearchReportDialog dlg = new SearchReportDialog(AdminContext.getInstance());
                dlg.setVisible(true);
            }
        });
        reportMenu.add(item);
        reportMenu.addSeparator();
        
        // The two cache items share CLEAR_REPORT_CACHE: both are left out at level 3 and both are
        // disabled by the single disableIfDenied call that follows them at level 2.
        if (AdminFeatures.getInstance().getFeatureAccess("CLEAR_REPORT_CACHE") != 3) {
	        item = new JMenuItem(SMDResourceBundle.getInstance().getString("ClearReportCache.menu"));
	        item.setMnemonic(SMDResourceBundle.getInstance().getString("ClearReportCache.menu").charAt(0));
	        item.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                AdminReportPeer.peer().clearReportCache();
	            }
	        });
	        reportMenu.add(item);
	        
	        JMenuItem clearCacheItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ClearCache"));
            clearCacheItem.setMnemonic('C');
            clearCacheItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AdminReportPeer.peer().showMonitor();
                }
            });
            reportMenu.add(clearCacheItem);	        
	        disableIfDenied("CLEAR_REPORT_CACHE", item, clearCacheItem);
	        hasItems = true;
        }
        if (hasItems) {
            reportMenu.addSeparator();
        }
        item = new JMenuItem(SMDResourceBundle.getInstance().getString("manageTreatments.menu"));
        item.setMnemonic(SMDResourceBundle.getInstance().getString("manageTreatments.menu").charAt(0));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	AdminReportPeer.peer().showReportLogs();
            }
        });
        reportMenu.add(item);
        reportMenu.addSeparator();
        item = new JMenuItem(SMDResourceBundle.getInstance().getString("refreshTree.menu"));
        item.setMnemonic(SMDResourceBundle.getInstance().getString("refreshTree.menu").charAt(0));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                owner.refreshReports();
            }
        });
        reportMenu.add(item);


//		  vcsMenu

        if (AdminReportPeer.peer().isAdminOrDeveloper()) {
            // Each VCS item starts disabled; updateMenuState enables it when the menu opens and
            // the peer allows the operation.
            checkinItem = createCheckinItem();
            checkinItem.setEnabled(false);
            vcsMenu.add(checkinItem);
            checkoutItem = createCheckoutItem();
            checkoutItem.setEnabled(false);
            vcsMenu.add(checkoutItem);
            cancelCheckoutItem = createCancelCheckoutItem();
            cancelCheckoutItem.setEnabled(false);
            vcsMenu.add(cancelCheckoutItem);
            // The cascade factory methods add their item to cascMenu themselves, so only the
            // submenu itself is added to the VCS menu here.
            JMenu cascMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("cascade"));
            checkinCascadeItem = createCheckinCascadeItem(cascMenu);
            checkinCascadeItem.setEnabled(false);
            checkoutCascadeItem = createCheckoutCascadeItem(cascMenu);
            checkoutCascadeItem.setEnabled(false);
            cancelCheckoutCascadeItem = createCancelCheckoutCascadeItem(cascMenu);
            cancelCheckoutCascadeItem.setEnabled(false);
            vcsMenu.add(cascMenu);
            vcsMenu.addSeparator();

            JMenuItem m2 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("showMyCheckoutReports"));
            m2.setMnemonic('M');
            m2.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The two checkout listing items differ only in the flag passed to
                    // checkoutReports: false here, true for the item added below when
                    // UPDATE_ALL_CHECKOUT_REPORTS is not hidden.
                    AdminReportPeer.peer().checkoutReports(false);
                }
            });
            vcsMenu.add(m2);
            if (AdminFeatures.getInstance().getFeatureAccess("UPDATE_ALL_CHECKOUT_REPORTS") != 3) {
	            JMenuItem m3 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("showAllCheckoutReports"));
	            m3.setMnemonic('A');
	            m3.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent e) {
	                    AdminReportPeer.peer().checkoutReports(true);
	                }
	            });
	            vcsMenu.add(m3);
	            disableIfDenied("UPDATE_ALL_CHECKOUT_REPORTS", m3);
            }
        }
        else {
            menuBar.remove(vcsMenu);
        }

		// adminMenu

        if (AdminReportPeer.peer().isAdminOrDeveloper()) {
        	if (AdminFeatures.getInstance().getFeatureAccess("ACTIVE_USERS") != 3) {
	            // This submenu holds the active users and active datasources items, plus an ETL
	            // item when ETL_TARGET_UPDATE is not at level 3.
	            JMenu sub = new JMenu(SMDResourceBundle.getInstance().getMenu("activeSession"));
	            adminMenu.add(sub);
	
	            JMenuItem m11 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("activeUsers"));
	            m11.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showCategoryList();
	                }
	            });
	            sub.add(m11);
	
	            JMenuItem m13 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("activeDatasources"));
	            m13.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showActiveDatasources();
	                }
	            });
	            sub.add(m13);
	            if (AdminFeatures.getInstance().getFeatureAccess("ETL_TARGET_UPDATE") != 3 ) {
		            JMenuItem m12 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("activeETLProcess"));
		            m12.addActionListener(new ActionListener() {
		                public void actionPerformed(ActionEvent evt) {
		                    AdminReportPeer.peer().showActiveEtlProcesses();
		                }
		            });
		            sub.add(m12);
		            disableIfDenied("ETL_TARGET_UPDATE", m12);
		            // The ETL item sits inside the active-session submenu, so it is disabled when
		            // either the submenu's feature or its own feature is at level 2.
		            if(AdminFeatures.getInstance().getFeatureAccess("ACTIVE_USERS") == 2 ||
		               AdminFeatures.getInstance().getFeatureAccess("ETL_TARGET_UPDATE") == 2){
		                m12.setEnabled(false);
		            }
	
	            }
	            // Applied after the ETL branch; at level 2 for ACTIVE_USERS this disables the two
	            // base items, while the ETL item was already handled above.
	            disableIfDenied("ACTIVE_USERS", m11, m13);
	            adminMenu.addSeparator();
        	}

            // Reset so the separator after the users, groups and profiles group depends only on
            // that group; the active-session group above adds its own separator unconditionally.
            hasItems = false;

            if (AdminFeatures.getInstance().getFeatureAccess("USERS_UPDATE") != 3) {
            JMenuItem m21 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("userPrivilege"));
	            m21.setMnemonic('U');
	            m21.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showUserPrivileges();
	                }
	            });
	            adminMenu.add(m21);
	            disableIfDenied("USERS_UPDATE", m21);
	            hasItems = true;
            }

            if (AdminFeatures.getInstance().getFeatureAccess("GROUPS_UPDATE") != 3) {
	            JMenuItem m22 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("group"));
	            m22.setMnemonic('G');
	            m22.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showGroups();
	                }
	            });
	            adminMenu.add(m22);
	            disableIfDenied("GROUPS_UPDATE", m22);
	            hasItems = true;
            }
            
            if (AdminFeatures.getInstance().getFeatureAccess("PROFILES_UPDATE") != 3 ) {
	            JMenuItem m23  = new JMenuItem(SMDResourceBundle.getInstance().getMenu("profile"));
	            m23.setMnemonic('G');
	            m23.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showProfiles();
	                }
	            });
	            adminMenu.add(m23);
	            disableIfDenied("PROFILES_UPDATE", m23);
	            hasItems = true;
            }

            // Fetched once; the user type is also used further down for the backup and server log
            // level items.
            UserInfo userInfo = AdminContext.getInstance().getUserInfo();

            // The import item needs both an admin user type and install type 2 in the database
            // configuration; it has no feature access check of its own.
            if (ReportUser.isAdminUser(userInfo.getUserType())) {
                 if (AdminContext.getInstance().getDatabaseConfiguration().getInstallType() == 2) {
                    JMenuItem ei = new JMenuItem(SMDResourceBundle.getInstance().getMenu("siebelGroupUserImport"));
                    ei.setMnemonic('S');
                    ei.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            AdminReportPeer.peer().showSiebelImport();
                        }
                    });
                    adminMenu.add(ei);
                    hasItems = true;
                }
            }

            if (hasItems)
                adminMenu.addSeparator();
            hasItems = false;

            if (AdminFeatures.getInstance().getFeatureAccess("DATA_SOURCES_UPDATE") != 3) { 
	            JMenuItem m25 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("datasource"));
	            m25.setMnemonic('D');
	            m25.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showDatasources();
	                }
	            });
	            adminMenu.add(m25);
	            disableIfDenied("DATA_SOURCES_UPDATE", m25);
	            hasItems = true;
            }
            
            if (AdminFeatures.getInstance().getFeatureAccess("ETL_TARGET_UPDATE") != 3)  {
	            JMenuItem m27 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ETLTarget"));
	            m27.setMnemonic('E');
	            m27.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showUsersDialog();
	                }
	            });
	            adminMenu.add(m27);
	            disableIfDenied("ETL_TARGET_UPDATE", m27);
	            hasItems = true;
            }

            if (hasItems)
                adminMenu.addSeparator();
            hasItems = true;
            
            if (AdminFeatures.getInstance().getFeatureAccess("THEMES_UPDATE") != 3) { 
	            JMenuItem m26 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ReportTheme"));
	            m26.setMnemonic('T');
	            m26.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showReportThemes();
	                }
	            });
	            adminMenu.add(m26);
	            disableIfDenied("THEMES_UPDATE", m26);
	            hasItems = true;
            }
            if (AdminFeatures.getInstance().getFeatureAccess("GLOBAL_FIELD_FORMAT_UPDATE") != 3) {
	        	JMenuItem m28 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("GlobalFormatMasks"));
	            m28.setMnemonic('F');
	            m28.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showGlobalFormatMasks();
	                }
	            });
	            adminMenu.add(m28);
	            disableIfDenied("GLOBAL_FIELD_FORMAT_UPDATE", m28);
	            hasItems = true;
            }
            
            if (AdminFeatures.getInstance().getFeatureAccess("GLOBAL_EXPRESSIONS_UPDATE") != 3) {
	        	JMenuItem m30 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("globalExpr"));
	            m30.setMnemonic('E');
	            m30.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showGlobalExpressions();
	                }
	            });
	            adminMenu.add(m30);
	            disableIfDenied("GLOBAL_EXPRESSIONS_UPDATE", m30);
	            hasItems = true;
            }
			/* callable reports menu option */
            if (AdminFeatures.getInstance().getFeatureAccess("CALLABLE_REPORTS_MAP_UPDATE") != 3) {
	            JMenuItem m29 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("OpenReport"));
	            m29.setMnemonic('C');
	            m29.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showOpenReportDialog();
	                }
	            });
	            adminMenu.add(m29);
	            disableIfDenied("CALLABLE_REPORTS_MAP_UPDATE", m29);
	            hasItems = true;
            }

            if (hasItems)
                adminMenu.addSeparator();
            hasItems = false;

            if (AdminFeatures.getInstance().getFeatureAccess("TIMEOUTS_UPDATE") != 3) {
	            JMenuItem m35 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("timeout"));
	            m35.setMnemonic('T');
	            m35.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showTimeouts();
	                }
	            });
	            adminMenu.add(m35);
	            disableIfDenied("TIMEOUTS_UPDATE", m35);
	            hasItems = true;
            }
            
            if (AdminFeatures.getInstance().getFeatureAccess("TIMEZONES_UPDATE") != 3) {
	            JMenuItem m36 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("timeZone"));
	            m36.setMnemonic('Z');
	            m36.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showTimeZones();
	                }
	            });
	            adminMenu.add(m36);
	            disableIfDenied("TIMEZONES_UPDATE", m36);
	            hasItems = true;
            }
            
            if (AdminFeatures.getInstance().getFeatureAccess("BROADCASTING_UPDATE") != 3) {
	            JMenuItem m37 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("broadCast"));
	            m37.setMnemonic('B');
	            m37.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showBroadcast();
	                }
	            });
	            adminMenu.add(m37);
	            disableIfDenied("BROADCASTING_UPDATE", m37);
	            hasItems = true;
            }

            if (hasItems)
                adminMenu.addSeparator();
            hasItems = false;

            if (AdminFeatures.getInstance().getFeatureAccess("TEMPLATES_UPDATE") != 3) {
	            JMenu templatesMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Templates"));
	            adminMenu.add(templatesMenu);
	
	            JMenuItem m11 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("PDFTemplate"));
	            m11.setMnemonic('P');
	            m11.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showTemplateDialog("PDF");
	                }
	            });
	            templatesMenu.add(m11);
	
	            JMenuItem m12 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("HTMLTemplate"));
	            m12.setMnemonic('H');
	            m12.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showTemplateDialog("HTML");
	                }
	            });
	            templatesMenu.add(m12);
	
	            JMenuItem m13 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("XSLTemplate"));
	            m13.setMnemonic('X');
	            m13.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showTemplateDialog("XSL");
	                }
	            });
	            templatesMenu.add(m13);
	
	            JMenuItem m14 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("WordTemplate"));
	            m14.setMnemonic('W');
	            m14.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    AdminReportPeer.peer().showTemplateDialog("WORD");
	                }
	            });
	            templatesMenu.add(m14);
	            
	            disableIfDenied("TEMPLATES_UPDATE", m11, m12, m13, m14);
	
	            hasItems = true;
            }
            if (hasItems)
                adminMenu.addSeparator();
            hasItems = false;

            // Each flag is true unless its feature is at level 3; backup is the exception and
            // depends only on the user being an admin user type.
            boolean licenseItem         = AdminFeatures.getInstance().getFeatureAccess("LIC_KEY_UPDATE") != 3;
            boolean lockRepositoryItem  = AdminFeatures.getInstance().getFeatureAccess("LOCK_REPOSITORY") != 3;
            boolean clearRunReportLog   = AdminFeatures.getInstance().getFeatureAccess("CLEAR_RUN_REPORT_LOG") != 3;
            boolean clearAudit          = AdminFeatures.getInstance().getFeatureAccess("CLEAR_AUDIT_LOG") != 3;
            boolean clearETL            = AdminFeatures.getInstance().getFeatureAccess("CLEAR_ETL_LOG") != 3;
            boolean clearRepoCache      = AdminFeatures.getInstance().getFeatureAccess("CLEAR_REPOSITORY_CACHE") != 3;
            boolean backup              = ReportUser.isAdminUser(userInfo.getUserType());
            boolean changeRunReportLog   = AdminFeatures.getInstance().getFeatureAccess("CHANGE_RUN_REPORT_LOG") != 3;
            boolean reloadConfiguration     = AdminFeatures.getInstance().getFeatureAccess("RELOAD_CONFIGURATION") != 3;
            boolean config             = AdminFeatures.getInstance().getFeatureAccess("MANAGE_CONFIGURATION") != 3;

            // The repository admin submenu is created when any listed flag is true. The config
            // flag is not part of this test, so the configuration item appears only if at least
            // one of the other flags also holds.
            if (backup || licenseItem || lockRepositoryItem || clearRunReportLog || clearAudit || clearRepoCache || changeRunReportLog || reloadConfiguration || clearETL) {
                JMenu m1 = new LocalizedMenu("repositoryAdmin");
                // On each opening the lock check box is set from loadControlLocked, so it shows
                // the peer's current lock state rather than the last click. The field is reached
                // through AdminMenuBar.this because the local boolean lockRepositoryItem shadows
                // it in this method.
                m1.addMenuListener(new MenuListener() {
					@Override public void menuSelected(MenuEvent arg0) {
						if (m1.getItemCount() == 0) return; //nothing to update while the menu is empty
						boolean selected = AdminReportPeer.peer().loadControlLocked();
						if (AdminMenuBar.this.lockRepositoryItem != null) {
							AdminMenuBar.this.lockRepositoryItem.setSelected(selected);
						}
	                }
	                @Override public void menuDeselected(MenuEvent arg0) {}
					@Override public void menuCanceled(MenuEvent arg0) {}
				});
                adminMenu.add(m1);
                hasItems = false;
                
                if (config) {
	                JMenuItem m2 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("config"));
	                m2.addActionListener(new ActionListener() {
	                    public void actionPerformed(ActionEvent evt) {
	                        AdminReportPeer.peer().showConfigDialog();
	                    }
	                });
	                m1.add(m2);
	                disableIfDenied("MANAGE_CONFIGURATION", m2);
	                hasItems = true;
                }
              
                if (reloadConfiguration) {
		            reloadConfigItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("reloadConfiguration"));
		            reloadConfigItem.setMnemonic(SMDResourceBundle.getInstance().getMenu("reloadConfiguration").charAt(0));
		            reloadConfigItem.addActionListener(new ActionListener() {
		                public void actionPerformed(ActionEvent e) {
		                    AdminReportPeer.peer().refreshRepository(true);
		                }
		            });
		            m1.add(reloadConfigItem);
		            disableIfDenied("RELOAD_CONFIGURATION", reloadConfigItem);
		            hasItems = true;
                }

                if (hasItems) {
                    m1.addSeparator();
                    hasItems = false;
                }
                
                if (hasItems) {
                    m1.addSeparator();
                    hasItems = false;
                }

                // The license item is reached through the static factory and is disabled at level
                // 2 for LIC_KEY_UPDATE like the other gated items.
                if (licenseItem) {
                    JMenuItem m4 = createLicenseItem(parentComponent);
                    m1.add(m4);
                    disableIfDenied("LIC_KEY_UPDATE", m4);
                    hasItems = true;
                }

                if (hasItems) {
                    m1.addSeparator();
                    hasItems = false;
                }

		        if (clearRunReportLog) {
		            JMenuItem m5 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("clearRunReportLog"));
        		    m5.setMnemonic('C');
		            m5.addActionListener(new ActionListener() {
		                public void actionPerformed(ActionEvent evt) {
		                    AdminReportPeer.peer().showClearRunReportLog();
		                }
		            });
		            m1.add(m5);
		            disableIfDenied("CLEAR_RUN_REPORT_LOG", m5);
		            hasItems = true;
        		}

		        if (clearAudit) {
		            JMenuItem m7 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("clearAudit"));
        		    m7.setMnemonic('C');
		            m7.addActionListener(new ActionListener() {
		                public void actionPerformed(ActionEvent evt) {
		                    AdminReportPeer.peer().showSearchDialog();
		                }
		            });
		            m1.add(m7);
		            disableIfDenied("CLEAR_AUDIT_LOG", m7);
		            hasItems = true;
        		}
        		
		        if (clearETL) {
		        	JMenuItem m11 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("clearETLLog"));
        		    m11.setMnemonic('C');
		            m11.addActionListener(new ActionListener() {
		                public void actionPerformed(ActionEvent evt) {
		                    AdminReportPeer.peer().showClearEtlLog();
		                }
		            });
		            m1.add(m11);
		            disableIfDenied("CLEAR_ETL_LOG", m11);
		            hasItems = true;
        		}

                // The report and server log level items both call changeLogging and differ only in
                // the string passed, "report" here and "server" below.
                if (changeRunReportLog) {
                    JMenuItem changeLogLevel = new LocalizedMenuItem("ChangeReportLogLevel");
                    changeLogLevel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            AdminReportPeer.peer().changeLogging("report");
                        }
                    });
                    m1.add(changeLogLevel);
                    disableIfDenied("CHANGE_RUN_REPORT_LOG", changeLogLevel);
                    hasItems = true;
                }

                // The server log level and backup items depend only on an admin user type; they
                // have no feature check, so disableIfDenied is not applied to them.
                if (backup) {
                    JMenuItem changeServerLogLevel = new LocalizedMenuItem("ChangeServerLogLevel");
                    changeServerLogLevel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            AdminReportPeer.peer().changeLogging("server");
                        }
                    });
                    m1.add(changeServerLogLevel);
                    hasItems = true;
                }

                if (hasItems) {
                    m1.addSeparator();
                    hasItems = false;
                }
                
                if (backup) {
                    JMenuItem m6 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("backupRepository"));
        		    m6.setMnemonic('B');
		            m6.addActionListener(new ActionListener() {
		                public void actionPerformed(ActionEvent evt) {
			                AdminReportPeer.peer().startBackup();
		            	}
		            });

		            m1.add(m6);
		            hasItems = true;
        		}
                
                if (clearRepoCache) {
	                final JMenu m8 = new LocalizedMenu("RepositoryCache");
	                // On each opening the check box is set from getVersionInfo("ReadControlType")
	                // parsed with Boolean.valueOf, so only a case-insensitive "true" checks it and
	                // a null value leaves it unchecked.
	                m8.addMenuListener(new MenuListener() {
						@Override public void menuSelected(MenuEvent arg0) {
							if (m8.getItemCount() == 0) return; //nothing to update while the menu is empty
							boolean selected = Boolean.valueOf(AdminReportPeer.peer().getVersionInfo("ReadControlType"));
							repositoryCacheItem.setSelected(selected);
						}
						@Override public void menuDeselected(MenuEvent arg0) {}
						@Override public void menuCanceled(MenuEvent arg0) {}
					});

                    
                    JMenuItem m9 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ClearRepositoryCache"));
	                m9.setMnemonic(SMDResourceBundle.getInstance().getMenu("ClearRepositoryCache").charAt(0));
	                m9.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
	                        AdminReportPeer.peer().clearRepositoryCache();
                        }
	                });
	                m8.add(m9);

                    repositoryCacheItem = new JCheckBoxMenuItem(SMDResourceBundle.getInstance().getMenu("EnableRepositoryCaching"));
	                // Clicking sends InsertControlType when the box is now checked and
	                // DeleteControlType when it is unchecked; the value returned by getVersionInfo
	                // is ignored.
	                repositoryCacheItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                        	boolean selected = repositoryCacheItem.isSelected();
	                        AdminReportPeer.peer().getVersionInfo(selected ? "InsertControlType" : "DeleteControlType");
                        }
	                });
	                m8.add(repositoryCacheItem);
	                m1.add(m8);
	                hasItems = true;
	                
	                // Runs after repositoryCacheItem has been reassigned, so it acts on the two
	                // items just built rather than on ones from an earlier build.
	                disableIfDenied("CLEAR_REPOSITORY_CACHE", m9, repositoryCacheItem);
                }
                if (lockRepositoryItem) {
	                // The this qualifier is required because the local boolean of the same name
	                // shadows the field; clicking passes the new check state to setControlLocked.
	                this.lockRepositoryItem = new JCheckBoxMenuItem(SMDResourceBundle.getInstance().getMenu("lockRepository"));
	                this.lockRepositoryItem.setMnemonic(SMDResourceBundle.getInstance().getMenu("lockRepository").charAt(0));
	                this.lockRepositoryItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
	                        AdminReportPeer.peer().setControlLocked(AdminMenuBar.this.lockRepositoryItem.isSelected());
                        }
	                });
	                m1.add(this.lockRepositoryItem);
	                disableIfDenied("LOCK_REPOSITORY", this.lockRepositoryItem);
	                hasItems = true;
                }
                
                if (hasItems)
                    m1.addSeparator();
                }

        } else {
            menuBar.remove(adminMenu);
        }

        /*Scheduler menu */
        if (AdminReportPeer.peer().isAdminOrDeveloper()) {
	        if (AdminFeatures.getInstance().getFeatureAccess("SCHEDULER_START") != 3) {
	            JMenuItem m3 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("startScheduler"));
	            m3.setMnemonic('S');
	            m3.addActionListener(new ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent evt) {
	                   AdminReportPeer.peer().setSchedulerEnabled(true);
	                   updateSchedulerLabel();
	                }
	            });
	            schedulerMenu.add(m3);
	    
	            JMenuItem m35 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("stopScheduler"));
	            m35.setMnemonic('T');
	            m35.addActionListener(new ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent evt) {
	                    AdminReportPeer.peer().setSchedulerEnabled(false);
	                    updateSchedulerLabel();
	                }
	            });
	            schedulerMenu.add(m35);
	            disableIfDenied("SCHEDULER_START", m3, m35);
	        }
	
            // The status item has no feature check and is always present for these users.
            JMenuItem m1 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("statusScheduler"));
            m1.setMnemonic('S');
            m1.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    AdminReportPeer.peer().showSchedulerStatus();
                }
            });
            schedulerMenu.add(m1);
            // The separator is added only together with the scheduling items, so when they are
            // hidden the status item stands alone below start and stop.
            if (AdminFeatures.getInstance().getFeatureAccess("SCHEDULED_REPORTS_UPDATE") != 3) {
                schedulerMenu.addSeparator();
                JMenuItem m2 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("pendingReports"));
                m2.setMnemonic('P');
                m2.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        AdminReportPeer.peer().showScheduleList();
                    }
                });
                schedulerMenu.add(m2);
    
                JMenuItem m4 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("scheduleReport"));
                m4.setMnemonic('R');
                m4.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        AdminReportPeer.peer().scheduleReport();
                    }
                });
                schedulerMenu.add(m4);
	        	if (AdminFeatures.getInstance().getFeatureAccess("ETL_TARGET_UPDATE") != 3 ) {
		            JMenuItem m5 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("scheduleETLTask"));
		            m5.setMnemonic('E');
		            m5.addActionListener(new ActionListener() {
		                public void actionPerformed(java.awt.event.ActionEvent evt) {
		                    AdminReportPeer.peer().scheduleJob(true);
		                }
		            });
		            schedulerMenu.add(m5);
		            disableIfDenied("ETL_TARGET_UPDATE", m5);
		            // Like the active ETL item, the ETL scheduling item is disabled when either
		            // its parent feature or ETL_TARGET_UPDATE is at level 2.
		            if(AdminFeatures.getInstance().getFeatureAccess("SCHEDULED_REPORTS_UPDATE") == 2 ||
		               AdminFeatures.getInstance().getFeatureAccess("ETL_TARGET_UPDATE") == 2){
		                m5.setEnabled(false);
		            }
	        	}
                disableIfDenied("SCHEDULED_REPORTS_UPDATE", m2, m4);
            }
        } else {
            menuBar.remove(schedulerMenu);
        }
        // The about item is created fresh on every build but only added at the end, so it is
        // always the last entry of the help menu.
        createAboutItem();
        // The demo item appears only when a default exists for this key; with none, the help menu
        // starts with online help.
        final String demoURL = SMDDefaults.getInstance().getDefaltValue("admin-demo-file-url");
        if (demoURL != null) {
            JMenuItem demoItem = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("SMDDemo.menu"));
            demoItem.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
                    try {
                    	// The {{SERVER_HOME}} placeholder in the configured value is replaced by
                    	// the server's URL string, and the result is opened in a new browser
                    	// window through the applet context. Any exception, for example from
                    	// building the URL, is only logged and nothing is opened.
                    	String s = Utils.replace(demoURL, "{{SERVER_HOME}}", AdminServerClient.getInstance().getUrlString());
                    	AdminReportPeer.peer().getApplet().getAppletContext().showDocument(new URL(s), "_blank");
                    }
                    catch (Exception e2) {
                        ClientLogger.logException(e2);
                    }
                }
            });
            helpMenu.add(demoItem);
        }
        helpMenu.add(createOnlineHelpMenu());
        helpMenu.addSeparator();
        helpMenu.add(createSupportMenu());
        helpMenu.addSeparator();
        // The sync item adds its own trailing separator, keeping it apart from the about item.
        if (AdminContext.getInstance().hasExtendedLicense())
        	addFrediSyncItem();
        helpMenu.add(aboutItem);
        // Fills the recent-report part of the user menu now that the three fixed user entries
        // exist.
        refreshUserMenu();
    }


    public void clearMenus() {
    	// Keeps only the first user-menu entry, the login item from buildMenuBar, by removing
    	// index 1 over and over, then empties every other menu. Example: with login, logout,
    	// change password, a separator and two recent reports (6 entries), the loop removes index
    	// 1 five times. Menus already removed from the bar stay removed.
    	int cnt = userMenu.getItemCount();
    	for (int i = 0; i < cnt - 1; i++)
    		userMenu.remove(1);
    	reportMenu.removeAll();
    	vcsMenu.removeAll();
    	adminMenu.removeAll();
    	schedulerMenu.removeAll();
    	helpMenu.removeAll();
    }

    
    /**
     * Update logged in menu items, recently shown reports
     */
    protected void refreshUserMenu() {
        // Removes everything after the first three entries, then adds a separator and one numbered
        // item per recent report. Before buildLoggedInMenus runs the user menu holds only the
        // login item, so the removal loop does nothing and recent entries are appended straight
        // after it.
        List<RecentReportItem> items = AdminContext.getInstance().getConfig().getRecentReports();
        int pos = 3; // skip login, logout, change password
        int cnt = userMenu.getMenuComponentCount();
        try {
        	for (int i = cnt - 1; i >= pos; i--) { 
				userMenu.remove(i); 
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (items.size() > 0) {
            userMenu.addSeparator();
        }
        for (int i = 0; i < items.size(); i++) {
            RecentReportItem item = items.get(i);
            // Labels are 1-based. Only the first nine entries get a mnemonic and a Ctrl
            // accelerator, using key code 48 + i + 1, the digit key for the label's number: the
            // first report (i = 0) gets 49, the '1' key; the tenth and later get neither.
            JMenuItem m = new JMenuItem("" + (i + 1) + ". " + item.getKey());
            if (i < 9) {
                m.setMnemonic(48 + i + 1);
                m.setAccelerator(KeyStroke.getKeyStroke(48 + i + 1, Event.CTRL_MASK));
            }
            // Each entry gets its own ReportMenuAction holding that report's key, so the click
            // opens the report by name at click time.
            m.addActionListener(new ReportMenuAction(item.getKey()));
            userMenu.add(m);
        }
    }

    protected JMenu createSupportMenu() {
        // Client log and support log items are offered to everyone, the server log item between
        // them only to admins and developers, and a debug submenu only to admins and developers on
        // repository type 1.
        JMenu supportMenu = new JMenu(SMDResourceBundle.getInstance().getCommonString("support.menu"));
        supportMenu.add(createClientLogItem());
        if (AdminReportPeer.peer().isAdminOrDeveloper()) {
            JMenuItem serverLogItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("serverLog"));
            serverLogItem.setMnemonic(SMDResourceBundle.getInstance().getMenu("serverLog").charAt(0));
            serverLogItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AdminReportPeer.peer().showServerLog();
                }
            });
            supportMenu.add(serverLogItem);
        }
        supportMenu.add(createSupportLogItem());
        if (AdminReportPeer.peer().isAdminOrDeveloper() && AdminContext.getInstance().getDatabaseConfiguration().getRepositoryType() == 1) {
            supportMenu.addSeparator();
            final JMenu debugMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("debug"));
            // On each opening the debug check box is refreshed from the server; on a
            // ServerException the error is logged and the box keeps its previous state.
            debugMenu.addMenuListener(new MenuListener() { 
            	@Override public void menuSelected(MenuEvent e) {
            		if (debugMenu.getItemCount() == 0) return;
                    if (debugItem != null && AdminReportPeer.peer().isAdminOrDeveloper()) {
                        try {
                            boolean enabled = AdminServerClient.getInstance().isDebugEnabled();
                            debugItem.setSelected(enabled);
                        }
                        catch (ServerException ex) {
                            ClientLogger.logException(ex);
                        }
                    }
                }
                @Override public void menuDeselected(MenuEvent e) {}
                @Override public void menuCanceled(MenuEvent e) {}
            });
            JMenuItem viewLogItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("viewLog"));
            viewLogItem.setMnemonic(SMDResourceBundle.getInstance().getMenu("viewLog").charAt(0));
            viewLogItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AdminReportPeer.peer().showDatabaseLog();
                }
            });
            debugMenu.add(viewLogItem);
            // Stored in the field so the listener above can reach it; it starts unchecked until
            // the submenu is first opened.
            debugItem = new JCheckBoxMenuItem(SMDResourceBundle.getInstance().getMenu("debugOn"));
            debugItem.setMnemonic(SMDResourceBundle.getInstance().getMenu("debugOn").charAt(0));
            debugItem.setSelected(false);
            debugItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Clicking passes the new check state to the peer's setDebugStatus.
                    AdminReportPeer.peer().setDebugStatus(debugItem.isSelected());
                }
            });            
            debugMenu.add(debugItem);
            supportMenu.add(debugMenu);
        }
        return supportMenu;
    }
    
    public void updateSchedulerLabel() {
        // Sets the label's text and colour from resource keys for the running or stopped state. On
        // a ServerException an error dialog is shown over the owner and the label keeps its
        // previous text.
        try {
            // The server reports whether the scheduler is running.
            boolean schedulerRunning = AdminServerClient.getInstance().isSchedulerRunning();
            if (schedulerRunning) {
            	schedulerLabel.setText(SMDResourceBundle.getInstance().getLabel("SchedulerRunning"));
            	schedulerLabel.setForeground(SMDResourceBundle.getInstance().getColor("SchedulerStartForeground"));
            } else {
            	schedulerLabel.setText(SMDResourceBundle.getInstance().getLabel("SchedulerStopped"));
            	schedulerLabel.setForeground(SMDResourceBundle.getInstance().getColor("SchedulerStopForeground"));
            }
        }
        catch (ServerException  ex) {
            DialogUtils.showError(owner, ex.getMessage());
        }
    }
    
    private JLabel createSchedulerLabel() {
        // Centred, with a 10-pixel right border so the text does not touch the edge of the bar.
        JLabel lab = new LocalizedLabel("Scheduler", true);
        lab.setHorizontalAlignment(SwingConstants.CENTER);
        lab.setBorder(new EmptyBorder(1, 1, 1, 10));
        return lab;
    }
    
	private void addPatchNotice() {
    	// Adds a clickable notice only when the server returns a non-empty version key; a null or
    	// empty key adds nothing. On a ServerException the error is logged and shown, and no label
    	// is added.
    	try {
			final String key = AdminServerClient.getInstance().getVersionKey();
    		if (!Utils.checkNullEmpty(key)) {
    			final StyledLabel patchLabel = new StyledLabel(SMDResourceBundle.getInstance().getLabel("PatchAvailable"),
    					DialogUtils.getIcon(SMDResourceBundle.getInstance().getString("FrediPatchAvailableInformationIcon")),
    					SwingConstants.LEFT);
    			patchLabel.addStyleRange(new StyleRange(1, Color.BLUE, 8, Color.BLUE));
    			// Derives a bold 12-point font from the label's current font.
    			patchLabel.setFont(patchLabel.getFont().deriveFont(java.awt.Font.BOLD , 12f));
    			patchLabel.setBorder(new EmptyBorder(5, 5, 5, 10));
    			patchLabel.addMouseMotionListener(new MouseMotionAdapter() { 
    				// The cursor is set on the label itself, so it applies only while the pointer
    				// is over the notice.
    				@Override public void mouseMoved(MouseEvent e) { patchLabel.setCursor(handCursor); } });
    			patchLabel.addMouseListener(new MouseAdapter() {
    				@Override
                    public void mouseClicked(MouseEvent e) {
    					// The key captured when the label was built is passed to showPatchInfo on
    					// each click.
    					if (!Utils.checkNullEmpty(key))
    						ReportPeer.getInstance().showPatchInfo(key);
    				}
    			});
    			menuBar.add(patchLabel);
    		}
    	} catch (ServerException e) {
    		ClientLogger.logException(e);
    		DialogUtils.showError(owner, e.getMessage());
    	}
    }

    public static JMenuItem createAddReportItem() {
        // This and the other static item factories build a localized item whose mnemonic is a
        // character of its own text and whose action calls the peer. They do no feature checks, so
        // callers decide visibility and enablement.
        JMenuItem m21 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("addReport"));
        m21.setMnemonic(SMDResourceBundle.getInstance().getMenu("addReport").charAt(0));

        m21.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().addReport();
            }
        });
        return m21;
    }

    public static JMenuItem createAddCategoryItem() {
        JMenuItem m22 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("addCategory"));
        m22.setMnemonic(SMDResourceBundle.getInstance().getMenu("addCategory").charAt(0));

        m22.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().addCategory();
            }
        });
        return m22;
    }

    public static JMenuItem createDeleteReportItem(final Component parent) {
        JMenuItem m21 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("deleteReport"));
        m21.setMnemonic(SMDResourceBundle.getInstance().getMenu("deleteReport").charAt(0));

        m21.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The parent component captured by the factory is passed through to the peer's
                // deleteReport call.
                AdminReportPeer.peer().deleteReport((Object) parent);
            }
        });
        return m21;
    }

    public static JMenuItem createCopyReportItem(final Component parent) {
        JMenuItem m21 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("copyReport"));
        m21.setMnemonic(SMDResourceBundle.getInstance().getMenu("copyReport").charAt(0));

        m21.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The parent captured by the factory is passed to copyReport on each click.
                AdminReportPeer.peer().copyReport(parent);
            }
        });
        return m21;
    }

    public static JMenuItem createExportItem() {
        JMenuItem m21 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("exportXML"));
        m21.setMnemonic(SMDResourceBundle.getInstance().getMenu("exportXML").charAt(0));

        m21.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().exportReport();
            }
        });
        return m21;
    }

    public static JMenuItem createImportItem() {
        JMenuItem m21 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("importPackage"));
        m21.setMnemonic(SMDResourceBundle.getInstance().getMenu("importPackage").charAt(0));

        m21.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().importReport();
            }
        });
        return m21;
    }

    /**
     * Create menu item "Check in"
     */
    public static JMenuItem createCheckinItem() {
        // The check-in item passes operation code 2 to runVcsOperation, check-out passes 1 and
        // cancel checkout passes 3; the cascade factories pass the same codes to
        // performVcsOperation with true.
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("checkin"));
        item.setMnemonic(SMDResourceBundle.getInstance().getMenu("checkin").charAt(0));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().runVcsOperation(2);
            }
        });
        return item;
    }

    /**
     * Create menu item "Check out"
     */
    public static JMenuItem createCheckoutItem() {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("checkout"));
        item.setMnemonic(SMDResourceBundle.getInstance().getMenu("checkout").charAt(0));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().runVcsOperation(1);
            }
        });
        return item;
    }

    /**
     * Create menu item "Cancel checkout"
     */
    public static JMenuItem createCancelCheckoutItem() {
        JMenuItem m3 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("cancelCheckout"));
        m3.setMnemonic(SMDResourceBundle.getInstance().getMenu("cancelCheckout").charAt(0));
        m3.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().runVcsOperation(3);
            }
        });
        return m3;
    }

    public static JMenuItem createCheckinCascadeItem(JMenu cascadeMenu) {
        // Adds the item to the given submenu as a side effect. The mnemonic is the sixth character
        // (index 5) of the text, so the text must have at least six characters or charAt throws
        // StringIndexOutOfBoundsException.
        JMenuItem m4 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("checkinCascade"));
        m4.setMnemonic(SMDResourceBundle.getInstance().getMenu("checkinCascade").charAt(5));
        cascadeMenu.add(m4);
        m4.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().performVcsOperation(2, true);
            }
        });
        return m4;
    }

    public static JMenuItem createCheckoutCascadeItem(JMenu cascadeMenu) {
        // Same pattern as the check-in cascade item, including the index 5 mnemonic, with
        // operation code 1.
        JMenuItem m5 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("checkoutCascade"));
        m5.setMnemonic(SMDResourceBundle.getInstance().getMenu("checkoutCascade").charAt(5));
        cascadeMenu.add(m5);
        m5.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().performVcsOperation(1, true);
            }
        });
        return m5;
    }

    public static JMenuItem createCancelCheckoutCascadeItem(JMenu cascadeMenu) {
        // Unlike the two other cascade items, the mnemonic here is the first character of the
        // text.
        JMenuItem m6 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("cancelCheckoutCascade"));
        m6.setMnemonic(SMDResourceBundle.getInstance().getMenu("cancelCheckoutCascade").charAt(0));
        cascadeMenu.add(m6);
        m6.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().performVcsOperation(3, true);
            }
        });
        return m6;
    }


    public static JMenuItem createMoveUpItem() {
    	// Move up calls moveReport(true) and move down below calls moveReport(false).
    	JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("moveUp"));
        item.setMnemonic(SMDResourceBundle.getInstance().getMenu("moveUp").charAt(0));

        item.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().moveReport(true);
            }
        });
        return item;
    }

    public static JMenuItem createMoveDownItem() {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("moveDown"));
        item.setMnemonic(SMDResourceBundle.getInstance().getMenu("moveDown").charAt(0));

        item.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().moveReport(false);
            }
        });
        return item;
    }

    private static JMenuItem createLicenseItem(final Component parent) {
        // The license item opens the peer's settings dialog.
        JMenuItem m6 = new JMenuItem(SMDResourceBundle.getInstance().getMenu("license"));
        m6.setMnemonic(SMDResourceBundle.getInstance().getMenu("license").charAt(0));
        m6.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AdminReportPeer.peer().showSettingsDialog();
            }
        });
        return m6;
    }

    protected void sendSupportLog() {
        // Reached from the support log item's action; the export itself is delegated to the peer.
        AdminReportPeer.peer().exportSupportLog();
    }

    private void createAboutItem() {
        // Only creates the item and stores it in the field; buildLoggedInMenus adds it to the help
        // menu. Each click constructs a new AboutDialog owned by the window.
        aboutItem = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("about.menu"));
        aboutItem.setMnemonic(SMDResourceBundle.getInstance().getCommonString("about.menu").charAt(0));
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new AboutDialog(owner);
            }
        });

    }

    private JMenu createOnlineHelpMenu() {
        // Builds a submenu with tutorial and forum items, each delegating to the peer.
        JMenu onlineHelpMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("onlineHelp"));
        JMenuItem tutorialItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("tutorial"));
        tutorialItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AdminReportPeer.peer().openTutorial();
            }
        });
        onlineHelpMenu.add(tutorialItem);
        JMenuItem forumItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("forum"));
        forumItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AdminReportPeer.peer().openForum();
            }
        });
        onlineHelpMenu.add(forumItem);
        return onlineHelpMenu;
    }

    private void addFrediSyncItem() {
    	// Adds the sync item and a separator straight to the help menu, so it has to run after the
    	// support menu is added and before the about item.
    	JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("frediSync"));
    	item.setMnemonic(SMDResourceBundle.getInstance().getMenu("frediSync").charAt(0));
    	item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				AdminReportPeer.peer().syncFredi();
			} 		
    	});
    	
    	helpMenu.add(item);
    	helpMenu.addSeparator();
    }
    
    private JMenuItem createClientLogItem() {
        // Each click opens a new log viewer filled with the client log contents as they are at
        // click time.
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("log.menu"));
        item.setMnemonic(SMDResourceBundle.getInstance().getCommonString("log.menu").charAt(0));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LogViewerFrame logPopup = new LogViewerFrame(owner, "ClientLog");
                logPopup.setLogText(ClientLogger.getLogContents());
                logPopup.setVisible(true);
            }
        });
        return item;
    }

    protected JMenuItem createSupportLogItem() {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("supportLog.menu"));
        item.setMnemonic(SMDResourceBundle.getInstance().getCommonString("supportLog.menu").charAt(0));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendSupportLog();
            }
        });
        return item;
    }

    private static JMenuItem createChangePasswordItem(final Component parent) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("ChangePassword.menu"));
        // Uses 'P' as mnemonic unless the first "P" in the text sits at index exactly 1, in which
        // case the first character of the getString lookup is used. Example: "Change Password" has
        // "P" at index 7, so the mnemonic is 'P'.
        if (SMDResourceBundle.getInstance().getCommonString("ChangePassword.menu").indexOf("P") != 1) {
            item.setMnemonic('P');
        } else {
            item.setMnemonic(SMDResourceBundle.getInstance().getString("ChangePassword.menu").charAt(0));
        }
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new change password dialog is shown on each click, with the captured parent as
                // its owner.
                ChangePasswordDialog dlg = new ChangePasswordDialog(parent);
                dlg.setVisible(true);
            }
        });
        return item;
    }

    public static JMenuItem createPreferencesItem(final Component parent) {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getString("UserPreferences.menu"));
        // Same rule as the change password item with 'M': the first character is used only when
        // the first "M" in the common string sits at index 1.
        if (SMDResourceBundle.getInstance().getCommonString("UserPreferences.menu").indexOf("M") != 1) {
            item.setMnemonic('M');
        } else {
            item.setMnemonic(SMDResourceBundle.getInstance().getString("UserPreferences.menu").charAt(0));
        }
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	AdminReportPeer.peer().showUserPreferences();
            }
        });
        return item;
    }

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    public static void setItemsEnabled(JMenuItem[] items, boolean enabled) {
        // Accepts a null array, and each null element is skipped by setItemEnabled.
        for (int i = 0; items != null && i < items.length; i++) {
            setItemEnabled(items[i], enabled);
        }
    }

    public static void setItemEnabled(JMenuItem item, boolean enabled) {
        // Lets callers pass items that were never built because their feature is at level 3.
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    public static void setItemSelected(JMenuItem item, boolean selected) {
        // Null-tolerant in the same way as setItemEnabled.
        if (item != null) {
            item.setSelected(selected);
        }
    }
    /**
     * Remove report from recently viewed reports list
     */
    public void removeRecentReport(String reportName) {
        // Iterates over a copy so that removing from the config's live list cannot shift the
        // loop's indices. Every entry whose key matches is removed, and the user menu is rebuilt
        // after each removal.
        List<RecentReportItem> items = new ArrayList<RecentReportItem>(AdminContext.getInstance().getConfig().getRecentReports());
        for (int i = 0; i < items.size(); i++) {
            RecentReportItem item = items.get(i);
            if (item.getKey().equals(reportName)) {
            	AdminContext.getInstance().getConfig().getRecentReports().remove(item);
                refreshUserMenu();
            }
        }
    }

    /**
     * An inner class, so it can reach the owner window and removeRecentReport of the enclosing
     * bar.
     */
    public class ReportMenuAction implements ActionListener {
        private String reportName;

        public ReportMenuAction(String reportName) {
            this.reportName = reportName;
        }

        public void actionPerformed(ActionEvent evt) {
            // When the owner cannot select the report, an error is shown over the peer's parent
            // component and the entry is dropped from the recent list, so a stale entry disappears
            // after its first failed click.
            if (!owner.selectReport(reportName)) {
                DialogUtils.showError(ReportPeer.getInstance().getParentComponent(), SMDResourceBundle.getInstance().getMessage("MenuManager.ReportNotFound"));
                removeRecentReport(reportName);
            }
        }
    }
}
