/*
 * Builds the right-click menu for a report text editor. Most entries insert a token into the
 * editor by replacing its selection, usually as prefix + KEYWORD + suffix. createPopupMenu adds
 * the token entries through addStandardItems only while the wrapper is editable and enabled, then
 * calls the addExtraItems hook, then puts Cut, Copy and Paste at the bottom. The binding,
 * drill-down, date-range, external-key and language entries are built on the first popup and kept
 * in fields, so later popups reuse the same Swing objects. The constructor flags and the two
 * setters are read on each createPopupMenu call, so setter changes take effect on the next popup.
 */
package com.prinonex.admin;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.Parameter;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.DateRangeMenus;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.InputDialog;
import com.prinonex.ui.ItemSelectionDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class EditorPopupMenu implements SMDConstants {

	/**
	 * Text wrapped around every keyword token built by CommandAction and the prompt item; for
	 * example a parameter named region with prefix "<" and suffix ">" inserts "<REGION>". The
	 * color, SAP and data-object entries do not use them.
	 */
	private String prefix;
	private String suffix;

	/**
	 * Visibility flags set once by the constructor and checked while items are added to a popup;
	 * externalKeyItem, for instance, is built even when showExternalKey is false.
	 */
	private boolean showExternalKey;
	private boolean showColorSelect;
	private boolean showServerHome;
	private boolean showDataObjectChilds;
    private boolean showSapCall;
    /**
     * When true the color entry is shown even if showColorSelect is false; the shorter constructor
     * passes false.
     */
    private boolean forceColorSelect;
	
	private ReportController source;
	protected EditableTextWrapper editor;

	/**
	 * Entries cached across popups and created lazily on first use. Adding one to a new JPopupMenu
	 * moves it there from the previous popup, since a Swing component has a single parent.
	 */
	private JMenu bindingMenu;
	private JMenu drillDownMenu;
	private JMenu reportMenu;
	private JMenu serverReportMenu;
	private JMenuItem externalKeyItem;
	private JMenuItem languageCodeItem;
	private JMenuItem sapCallItem;

	/**
	 * Passed negated to fetchParameters when the parameter list is gathered.
	 */
	private boolean skipInactive;
	/**
	 * Both default to true; setShowParameters and setShowDrillDown change them, affecting only
	 * popups created afterwards.
	 */
	private boolean showParameters = true;
	private boolean showDrillDown = true;
	private boolean showExpressions;

	/**
	 * Same as the full constructor with forceColorSelect set to false.
	 */
	public EditorPopupMenu(ReportController source, EditableTextWrapper editor, String prefix, 
		String suffix, boolean showSapCall, boolean showExternalKey, boolean showServerHome, boolean showColorSelect, 
		boolean showDataObjectChilds, boolean skipInactive, boolean showExpressions) {
		this(source, editor, prefix, suffix, showSapCall, showExternalKey, showServerHome, showColorSelect, 
			showDataObjectChilds, skipInactive, showExpressions, false);
	}
	
	public EditorPopupMenu(ReportController source, EditableTextWrapper editor, String prefix, 
		String suffix, boolean showSapCall, boolean showExternalKey, boolean showServerHome, boolean showColorSelect, 
		boolean showDataObjectChilds, boolean skipInactive, boolean showExpressions, boolean forceColorSelect) {
	    
		this.source = source;
		this.editor = editor;
		this.prefix = prefix;
		this.suffix = suffix;
		this.showSapCall = showSapCall;
		this.showExternalKey = showExternalKey;
		this.showServerHome = showServerHome;
		this.showColorSelect = showColorSelect;
		this.showDataObjectChilds = showDataObjectChilds;
		this.skipInactive = skipInactive;
		this.showExpressions = showExpressions;
		this.forceColorSelect = forceColorSelect;
		
	}

	public void setShowParameters(boolean showParameters) {
		this.showParameters = showParameters;
	}

	public void setShowDrillDown(boolean showDrillDown) {
		this.showDrillDown = showDrillDown;
	}

	/**
	 * Returns a new popup on each call, but the cached submenus inside it are shared. Clipboard
	 * items are added even when the editor is read-only; their enabled state comes from the
	 * wrapper.
	 */
	public JPopupMenu createPopupMenu() {

		JPopupMenu menu = new JPopupMenu();

		if (editor.isEditable() && editor.isEnabled()) {
            addStandardItems(menu);
		}
		
        // Called whether or not the standard items were added, so subclass entries also appear in
        // read-only or disabled editors.
        addExtraItems(menu);

		JMenuItem[] cbItems = createClipboardItems(editor);
		menu.add(cbItems[0]);
		menu.add(cbItems[1]);
		menu.add(cbItems[2]);
		
		return menu;

	}
	
	/**
	 * Adds nothing when parameters are hidden or the list is empty. Menu labels keep the
	 * parameter's own case, while the inserted token is upper-cased.
	 */
	private void addParameterItems(JPopupMenu menu, List<Parameter> list) {
		if (showParameters && list.size() > 0) {
			JMenu parameterMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Parameters"));
			for (int i = 0; i < list.size(); i++) {
				Parameter p = list.get(i);
				JMenuItem mi = new JMenuItem(p.getName());
				mi.addActionListener(new CommandAction(prefix + p.getName().toUpperCase() + suffix));
				parameterMenu.add(mi);
			}
			menu.add(parameterMenu);
		}
	}

	/**
	 * Tokens take the form prefix + "EXPR:" + upper-cased expression + suffix, so sum(a) gives
	 * prefix + "EXPR:SUM(A)" + suffix. Entries that Utils.checkNullEmpty reports are skipped, but
	 * the submenu is still added if every entry is skipped.
	 */
	private void addExpressionItems(JPopupMenu menu) {
		List list = source.getExpressions();
		if (showExpressions && list != null && list.size() > 0) {
			JMenu exprMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Expressions"));
			for (int i = 0; i < list.size(); i++) {
				String expr = (String)list.get(i);
				if (!Utils.checkNullEmpty(expr)) {
					JMenuItem mi = new JMenuItem(expr);
					mi.addActionListener(new CommandAction(prefix + "EXPR:" + expr.toUpperCase() + suffix));
					exprMenu.add(mi);
				}
			}
			menu.add(exprMenu);
		}
	}

	private void addBindingMenu(JPopupMenu menu) {

		if (bindingMenu == null) { // do it once
			bindingMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Binding"));

			JMenuItem positionItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("Position"));
			positionItem.addActionListener(new CommandAction(prefix + "POSITION" + suffix));
			bindingMenu.add(positionItem);

			JMenuItem loginItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("Login"));
			loginItem.addActionListener(new CommandAction(prefix + "LOGIN" + suffix));
			bindingMenu.add(loginItem);
			bindingMenu.addSeparator();

			JMenuItem slrItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ScheduleLastRun"));
			slrItem.addActionListener(new CommandAction(prefix + "SCHEDULE_LAST_RUN" + suffix));
			bindingMenu.add(slrItem);

			JMenuItem strItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ScheduleThisRun"));
			strItem.addActionListener(new CommandAction(prefix + "SCHEDULE_THIS_RUN" + suffix));
			bindingMenu.add(strItem);

		}
		// Added on every call, including calls that reuse the cached menu.
		menu.add(bindingMenu);

	}

	private void addDrillDownMenu(JPopupMenu menu) {
	
		if (drillDownMenu == null) { // do it once

			drillDownMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("DrillDown"));

			JMenuItem drillDownMKItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("MasterKey"));
			drillDownMKItem.addActionListener(new CommandAction(prefix + "MASTER_KEY" + suffix));
			drillDownMenu.add(drillDownMKItem);
			JMenuItem drillDownXItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("xValue"));
			drillDownXItem.addActionListener(new CommandAction(prefix + "X_VALUE" + suffix));
			drillDownMenu.add(drillDownXItem);
			JMenuItem drillDownYItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("yValue"));
			drillDownYItem.addActionListener(new CommandAction(prefix + "Y_VALUE" + suffix));
			drillDownMenu.add(drillDownYItem);
			
			
			JMenu subMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("OtherMasterKeys"));
			// Entries 1 to 10 insert MASTER_KEY1 through MASTER_KEY10, with the number appended
			// directly after the keyword.
			for (int i = 1; i <= 10; i++) {
				JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("MasterKey") + " " + i);
				item.addActionListener(new CommandAction(prefix + "MASTER_KEY" + i + "" + suffix));
				subMenu.add(item);
			}
			drillDownMenu.add(subMenu);


			JMenu pSubMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("ParentMasterKeys"));
			// Parent keys start at 2, giving MASTER_KEY:P2 through MASTER_KEY:P5.
			for (int i = 2; i <= 5; i++) {
				JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ParentMasterKey") + " " + i);
				item.addActionListener(new CommandAction(prefix + "MASTER_KEY:P" + i + suffix));
				pSubMenu.add(item);
			}
			drillDownMenu.add(pSubMenu);
			drillDownMenu.add(new JMenuItem()); // placeholder, replaced by the prompt item below

		}
		
        // Each call drops the last entry, which on the first call is the placeholder item and
        // afterwards is the key item from the previous call. A new prompt item is then appended,
        // so the cached menu ends up with exactly one such item and not one per popup. Moving this
        // removal or adding items after the append would make it delete the wrong entry.
        drillDownMenu.remove(drillDownMenu.getItemCount() - 1);
		// A new prompt item is created on every call; it is the entry the removal step above takes
		// out on the next call.
		JMenuItem elseItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("GrexMasterKey"));
		elseItem.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				InputDialog dlg = new InputDialog(editor.getComponent(), 
						SMDResourceBundle.getInstance().getCommonString("enter.label"),
						SMDResourceBundle.getInstance().getTitle("SQLPopup.GrexKey"), false);
				dlg.showDialog();
				String key = (String)dlg.getResult();
				// Blank input is ignored. The trim applies only to this check, so " ab " inserts
				// prefix + "GREX_KEY: AB " + suffix with its spaces kept.
				if (key != null && key.trim().length() != 0) {
					String command = "GREX_KEY:" + key.toUpperCase();
					editor.replaceSelection(prefix + command + suffix);
				}
			}
			
		});
        drillDownMenu.add(elseItem);
		
		// The menu is built and its prompt item replaced even when drill-down is hidden, which
		// keeps the removal step consistent across calls.
		if (showDrillDown) {
			menu.add(drillDownMenu);
		}
		
	}
	
	/**
	 * A fresh item is created for each popup. The chosen color is passed through Utils.encodeHTML,
	 * upper-cased and wrapped in double quotes, with no prefix or suffix; cancelling the chooser
	 * returns null and inserts nothing.
	 */
	private void addColorItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("SelectColor"));
		item.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				
				Color color = JColorChooser.showDialog(editor.getComponent(), 
						SMDResourceBundle.getInstance().getMenu("SelectColor"), null);
				if (color != null) {
					editor.replaceSelection("\"" + Utils.encodeHTML(color).toUpperCase() + "\"");
				}
				
			}
		});
		menu.add(item);
	}
	
	private void addSapCallItem(JPopupMenu menu, final List<Parameter> parameters) {
		
		// The server date menu is cached and added whenever this method runs, whatever showSapCall
		// and the data source checks below decide.
		if (serverReportMenu == null) {
			serverReportMenu = DateRangeMenus.buildDateMenu(true, false, prefix, suffix, editor);
		}
		menu.add(serverReportMenu);

		if (!showSapCall) return;
		
	    // The SAP entry also needs a data source whose getType() equals 2. sapCallItem is rebuilt
	    // for each popup because its listener captures this call's parameter list.
	    if (source.getDataSource() == null || source.getDataSource().getType() != 2) return;
		
		sapCallItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("SAPCall"));
		sapCallItem.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				try {
                    String funcName = null;
                    // The loop does not stop at a match, so if several parameters are named
                    // SAP_FUNCTION, the default value of the last one wins.
                    for (int i = 0; i < parameters.size(); i++) {
                        Parameter p = parameters.get(i);
                        if (p.getName().equals("SAP_FUNCTION")) {
                            funcName = p.getDefaultValue();
                        }
                    }
                    
                    if (funcName == null) {
                        DialogUtils.showError(editor.getComponent(), 
        						SMDResourceBundle.getInstance().getMessage("SQLPopup.NoSAPFunctionFound"));
        				return;
                    }
                    
					List list1 = new ArrayList();
					list1.add(funcName);
					// The reply is read by position: the lists at indices 1 and 3 are joined into
					// the table choices, so the server must return at least four elements.
					List list2 = AdminServerClient.getInstance().getSapFunctionParameters(source.getDataSource(), list1);
					
					List list = (List)list2.get(1);
					List list3 = (List)list2.get(3);
					List tables = new ArrayList();
					tables.addAll(list);
					tables.addAll(list3);
					
					if (tables.size() == 0) {
						DialogUtils.showError(editor.getComponent(), 
							MessageFormat.format(SMDResourceBundle.getInstance().getMessage("SQLPopup.NoOutputTableFound"), funcName));
						return;
					}
					ItemSelectionDialog dlg = new ItemSelectionDialog(editor.getComponent(),
							SMDResourceBundle.getInstance().getTitle("SQLPopup.SelectOutputTable"), "", tables, null, false);
					dlg.showDialog();
					
					List sel = (List)dlg.getResult();
					if (sel != null && sel.size() > 0) {
						// Only the first selected table is used, inserted as [[XREPS_name]]
						// without prefix or suffix.
						editor.replaceSelection("[[XREPS_" + (String)sel.get(0) + "]]");
					}
					
				} catch (ServerException e) {
					// Server failures are logged and the error dialog is shown against the popup
					// menu, not the editor component.
					ClientLogger.logException(e);
					DialogUtils.showError(menu, e.getMessage());
				}
			
			}
		});
		menu.add(sapCallItem);
		
	}
	
	private void addDataObjectChildItem(JPopupMenu menu) {
		
		JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("DataObjectChilds"));
		item.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				try {
					// Index 1 of the reply holds the selectable names and index 2 holds their
					// descriptions, which are handed to the dialog in the same order.
					List list2 = AdminServerClient.getInstance().getReportData(source.getDataSourceId(), null);
					List list = (List)list2.get(1);
					List descr = (List)list2.get(2);
					if (list.size() == 0) {
						DialogUtils.showError(editor.getComponent(), 
							SMDResourceBundle.getInstance().getMessage("SQLPopup.NoDataObjectChilds"));
					} else {
						// Multi-selection is enabled here (last argument true), unlike the
						// single-choice SAP table dialog.
						ItemSelectionDialog dlg = new ItemSelectionDialog(editor.getComponent(),
								SMDResourceBundle.getInstance().getTitle("SQLPopup.SelectDataObjectChilds"), "", list, null, true);
						dlg.setDescriptions(descr);
						dlg.showDialog();
						
						List elems = (List)dlg.getResult();
						List list1 = new ArrayList();
						// The null check leaves list1 empty when the dialog gives no result.
						// Otherwise each chosen name becomes [[name]], and the names are joined by
						// Utils.getCommaSeparatedString before insertion.
						for (int i = 0; elems != null && i < elems.size(); i++) {
							list1.add("[[" + (String)elems.get(i) + "]]");
						}
						String res = Utils.getCommaSeparatedString(list1);
						editor.replaceSelection(res);
					}
				} catch (ServerException e) {
					ClientLogger.logException(e);
					DialogUtils.showError(menu, e.getMessage());
				}
			
			}
		});
		menu.add(item);
		
	}
	
	private void addStandardItems(JPopupMenu menu) {
			
		// The same list feeds the parameter submenu and, later, the SAP entry's lookup of
		// SAP_FUNCTION.
		List list = source.getParametersPanel().fetchParameters(!skipInactive);
	
		addParameterItems(menu, list);
		
		addExpressionItems(menu);

		// The order of these calls fixes the order of entries in the popup.
		addBindingMenu(menu);

		addDrillDownMenu(menu);
	
		if (reportMenu == null) {
			reportMenu = DateRangeMenus.buildDateMenu(false, false, prefix, suffix, editor);
		}
		menu.add(reportMenu);

		if (externalKeyItem == null) {
			externalKeyItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ExternalKey"));
			externalKeyItem.addActionListener(new CommandAction(prefix + "EXTERNAL_KEY" + suffix));
		}
		if (showExternalKey) {
			menu.add(externalKeyItem);
		}

		if (languageCodeItem == null) {
			languageCodeItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("LanguageCode"));
			languageCodeItem.addActionListener(new CommandAction(prefix + "LANGUAGE" + suffix));
		}
		// The language entry has no flag and is added to every editable popup.
		menu.add(languageCodeItem);
		
		if (showServerHome) {
			JMenuItem serverHomeItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ServerHome"));
			serverHomeItem.addActionListener(new CommandAction(prefix + "SERVER_HOME" + suffix));
			menu.add(serverHomeItem);
		}
		if (showColorSelect || forceColorSelect) {
			addColorItem(menu);
		}
		
		// The SAP section is added only when the configured install type equals 3, with a
		// separator before it.
		if (AdminContext.getInstance().getDatabaseConfiguration().getInstallType() == 3) {
			menu.addSeparator();
			addSapCallItem(menu, list);
		}
		
		if (showDataObjectChilds) {
			menu.addSeparator();
			addDataObjectChildItem(menu);
		}
		
		// Separates the token entries from the extra and clipboard items that follow.
		menu.addSeparator();
		
	}
	
    // descendants can override the method if they want to add any items
    // to the menu before the clipboard items will be added
    protected void addExtraItems(JPopupMenu menu) {
        
    }
	
	/**
	 * Array slots are fixed as 0 Cut, 1 Copy and 2 Paste, which createPopupMenu relies on. Enabled
	 * states are computed once here, so they reflect the selection and editability at the moment
	 * the popup is built.
	 */
	public JMenuItem[] createClipboardItems(final EditableTextWrapper wrapper) {
		
		JMenuItem[] items = new JMenuItem[3];
		
		JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("Cut"));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		item.setEnabled(wrapper.isEditable() && wrapper.getSelectedText() != null);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wrapper.cut();
			}
		});
		items[0] = item;

		item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("Copy"));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		item.setEnabled(wrapper.getSelectedText() != null);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wrapper.copy();
			}
		});
		items[1] = item;

		item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("Paste"));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		item.setEnabled(wrapper.isEditable());
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wrapper.paste();
			}
		});
		items[2] = item;
		
		return items;

	}

	/**
	 * Holds a complete token string computed when its item is built, and replaces the editor's
	 * current selection with it on each click.
	 */
	private class CommandAction implements ActionListener {

		private String command;

		public CommandAction(String command) {
			this.command = command;
		}

		public void actionPerformed(ActionEvent event) {
			editor.replaceSelection(command);
		}

	}

}
