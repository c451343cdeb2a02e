/*
 * Edits the link text of the ExternalLinkDefinition held in AdminReportDetails, using a scrolling
 * text area. loadDetails copies the stored link into the area, isChanged compares the area with
 * the stored link, and saveDetails writes the text back, so callers load before they compare or
 * save. A right click or F4 opens a popup built from two static tables. Each chosen entry fills a
 * MessageFormat pattern with a value picked in a dialog and puts the result in place of the
 * current selection. Depending on the row's kind, the value comes from a report tree, the server's
 * ETL task list or free typed text.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.ETLTask;
import com.prinonex.common.ExternalLinkDefinition;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.UndoableTextArea;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.ComboBoxPanel;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.InputDialog;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.ReportSelectDialog;
import com.prinonex.ui.ReportTreeSelector;

public class ExternalLinkDefinitionPanel extends BasePanel
{
  private UndoableTextArea  linkText;
  
  /**
   * Each row holds the menu text, dialog title, MessageFormat pattern and kind, read from the
   * resource bundle once when the class loads. A null kind asks for free text and "REPORT" opens
   * the report picker; these rows go at the top level of the popup.
   */
  private static String[][] adminMenuItems =
  {
    {
      SMDResourceBundle.getInstance().getMenu ("ExternalLinkDefinitionPanel.File"),
      SMDResourceBundle.getInstance().getLabel ("ExternalLinkDefinitionPanel.File"),
      SMDResourceBundle.getInstance().getString ("ExternalLinkDefinitionPanel.File.format"),
      null
    },
    {
      SMDResourceBundle.getInstance().getMenu ("ExternalLinkDefinitionPanel.Http"),
      SMDResourceBundle.getInstance().getLabel ("ExternalLinkDefinitionPanel.Http"),
      SMDResourceBundle.getInstance().getString ("ExternalLinkDefinitionPanel.Http.format"),
      null
    },
    {
      SMDResourceBundle.getInstance().getMenu ("ExternalLinkDefinitionPanel.SMD"),
      SMDResourceBundle.getInstance().getLabel ("ExternalLinkDefinitionPanel.SMD"),
      SMDResourceBundle.getInstance().getString ("ExternalLinkDefinitionPanel.SMD.format"),
      "REPORT"
    }
  };
  
  /**
   * Same row layout as adminMenuItems, but shown inside a submenu; the "ETL" kind on the last row
   * lists ETL tasks instead of reports.
   */
  private static String[][] commandMenuItems =
  {
    {
      SMDResourceBundle.getInstance().getMenu ("ExternalLinkDefinitionPanel.command.clearCache"),
      SMDResourceBundle.getInstance().getLabel ("ExternalLinkDefinitionPanel.command.clearCache"),
      SMDResourceBundle.getInstance().getString ("ExternalLinkDefinitionPanel.command.clearCache.format"),
      "REPORT"
    },
    {
      SMDResourceBundle.getInstance().getMenu ("ExternalLinkDefinitionPanel.command.refreshCache"),
      SMDResourceBundle.getInstance().getLabel ("ExternalLinkDefinitionPanel.command.refreshCache"),
      SMDResourceBundle.getInstance().getString ("ExternalLinkDefinitionPanel.command.refreshCache.format"),
      "REPORT"
    },
    {
      SMDResourceBundle.getInstance().getMenu ("ExternalLinkDefinitionPanel.command.executeFunction"),
      SMDResourceBundle.getInstance().getLabel ("ExternalLinkDefinitionPanel.command.executeFunction"),
      SMDResourceBundle.getInstance().getString ("ExternalLinkDefinitionPanel.command.executeFunction.format"),
      "REPORT"
    },
    {
      SMDResourceBundle.getInstance().getMenu ("ExternalLinkDefinitionPanel.command.runETL"),
      SMDResourceBundle.getInstance().getLabel ("ExternalLinkDefinitionPanel.command.runETL"),
      SMDResourceBundle.getInstance().getString ("ExternalLinkDefinitionPanel.command.runETL.format"),
      "ETL"
    }
  };
  
  
  //---------------------------------------------------------------------
  /**
   * ExternalLinkDefinitionPanel - constructor
   */
  public ExternalLinkDefinitionPanel()
  {
    // linkText is created here, and every other method relies on it existing.
    buildUi();
  }
  
  //---------------------------------------------------------------------
  /**
   * Load the details of the object being edited
   *
   * @param details_        AdminReportDetails containing the object details
   */
  public void loadDetails (AdminReportDetails details_)
  {
    // With no details, the area is filled from a newly created ExternalLinkDefinition, so it shows
    // whatever link such a definition starts with.
    ExternalLinkDefinition def = null;
    
    if (details_ != null)
    {
      def = details_.getExternalLinkDefinition();
    }
    else
    {
      def = new ExternalLinkDefinition();
    }

    linkText.setText (def.getLink());
  }
  
  //---------------------------------------------------------------------
  /**
   * Save the details of the object being edited
   *
   * @param details_        AdminReportDetails containing the object details
   */
  public void saveDetails (AdminReportDetails details_)
  {
    // Unlike loadDetails, this needs a non-null details_; the text is written into the definition
    // it already holds, not into a new one.
    ExternalLinkDefinition def = details_.getExternalLinkDefinition();
    
    def.setLink (linkText.getText());
  }
  
  //---------------------------------------------------------------------
  /**
   * Check if any changes have been made
   *
   * @param details_        AdminReportDetails containing the object details
   *
   * @return                True if any changes have been made
   */
  public boolean isChanged (AdminReportDetails details_)
  {
    // Reports a change unless Utils.checkEqualsIgnoreNull finds the stored link and the current
    // text equal.
    boolean changed = true;
    ExternalLinkDefinition def = details_.getExternalLinkDefinition();
    
    if (Utils.checkEqualsIgnoreNull (def.getLink(), linkText.getText()))
    {
      changed = false;
    }
    
    return changed;
  }

  //---------------------------------------------------------------------
  /**
   * Enable or disable editing of the link
   *
   * @param enable_         True to enable, false to disable
   */
  public void setEnabled (boolean enable_)
  {
    // Only editability changes and super.setEnabled is not called, so the panel and text area stay
    // enabled and the popup can still be opened.
    linkText.setEditable (enable_);
  }

  //---------------------------------------------------------------------
  /**
   * Build the UI
   */
  private void buildUi()
  {
    // Build the UI
    LocalizedLabel linkLabel = new LocalizedLabel ("ExternalLinkDefinitionPanel.link");
    
    linkText = new UndoableTextArea();
    
    linkText.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked (MouseEvent e)
        {
          // The modifiers must equal BUTTON3_MASK exactly, so a right click made while Shift, Ctrl
          // or another modifier is held does not open the menu.
          if (e.getModifiers() == InputEvent.BUTTON3_MASK)
          {
            JPopupMenu menu = buildPopupMenu();
            menu.show((Component)e.getSource(), e.getX(), e.getY());
          }
        }
      });

    linkText.addKeyListener (new KeyAdapter()
      {
        public void keyPressed (KeyEvent e)
        {
          // F4 offers the same menu from the keyboard; with no mouse position to use, it appears
          // at a fixed spot near the area's top left corner.
          if (e.getKeyCode() == KeyEvent.VK_F4)
          {
            JPopupMenu menu = buildPopupMenu();
            menu.show((Component)e.getSource(), 10, 10);
          }
        }
      });

    JScrollPane linkScroll = new JScrollPane(linkText);
    
    BasePanel buttonPanel = new BasePanel();
    
    // The label sits in row 0 and does not stretch; the scroll pane below it spans three cells and
    // takes all extra width and height through its 1.0 weights and BOTH fill.
    GridItem.layoutComponents (buttonPanel, new GridItem[]
        {
          new GridItem (linkLabel,
            0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets (10, 5, 5, 0), 0, 0),
          new GridItem (linkScroll,
            0, 1, 3, 3, 1.0, 1.0, GridBagConstraints.WEST,
              GridBagConstraints.BOTH, new Insets (10, 5, 5, 0), 0, 0),
        });
    
    add (buttonPanel, BorderLayout.CENTER);
  }
  
  //---------------------------------------------------------------------
  /**
   * buildPopupMenu
   *
   * @return          popup menu
   */
  private JPopupMenu buildPopupMenu()
  {
    // A new menu is built each time it opens, with the admin rows placed directly in the popup and
    // the command rows in one submenu after them.
    JPopupMenu popup = new JPopupMenu();
    
    for (String[] menuItem : adminMenuItems)
    {
      popup.add(createMenuItem (menuItem[0], menuItem[1], menuItem[2], menuItem[3]));
    }
    
    JMenu menu = new JMenu (SMDResourceBundle.getInstance().getMenu
      ("ExternalLinkDefinitionPanel.command"));
    
    popup.add(menu);
    
    for (String[] menuItem : commandMenuItems)
    {
      menu.add(createMenuItem (menuItem[0], menuItem[1], menuItem[2], menuItem[3]));
    }
    
    return popup;
  }
  
  //---------------------------------------------------------------------
  /**
   * Create the menu item
   *
   * @param menu_       menu description
   * @param title_      dialog title
   * @param format_     inserted text format
   * @param kind_       kind of data
   *
   * @return            menu item
   */
  private JMenuItem createMenuItem (String menu_, String title_, String format_, String kind_)
  {
    JMenuItem menuItem = new JMenuItem (menu_);
    
    menuItem.addActionListener (new ActionListener()
      {
        public void actionPerformed (ActionEvent e)
        {
          // kind_ decides how the value is obtained, and the value always fills the pattern as
          // argument {0}. Patterns follow MessageFormat rules, so a literal single quote in a
          // bundle string must be written twice.
          if (Utils.checkEquals (kind_, "REPORT"))
          {
            ReportTreeSelector selector = new ReportTreeSelector (linkText)
            {
              // only reports (or no selection) are accepted
              @Override
              public void applyValue (Object item_)
              {
                // Any selected tree node that is not an AdminReportItem is ignored, so the
                // selector keeps its previous value; null is passed on so the selection can be
                // cleared.
                if (item_ != null)
                {
                  if (item_ instanceof AdminReportItem)
                  {
                    super.applyValue (item_);
                  }
                }
                else
                {
                  super.applyValue (null);
                }
              }
            };

            selector.configure (false, true, true);

            // The tree is rebuilt on each click from the report lists held by the admin main
            // window, so it reflects their current contents.
            selector.setTreeModel (new DefaultTreeModel (ReportTreePanel.buildTree (AdminMainWindow.getInstance().getReportList().getReportLists(), false)));

            ReportSelectDialog rd = new ReportSelectDialog (linkText, SMDResourceBundle.getInstance().getCommonString ("select.label"), title_, null, null, selector);

            rd.showDialog();

            Object obj = rd.getSelection();

            // Only a report with a non-empty UID is inserted. For example, the pattern "r={0}"
            // with UID "a1" would put "r=a1" in place of the selection.
            if (obj instanceof AdminReportItem)
            {
              String id = ((AdminReportItem) obj).getUID();

              if (!Utils.checkNullEmpty(id))
              {
                linkText.replaceSelection (MessageFormat.format (format_, new Object[] {id}));
              }
            }
          }
          else if (Utils.checkEquals (kind_, "ETL"))
          {
            try
            {
              // The task list is fetched from the server on each click; if a ServerException
              // occurs, it is logged and shown to the user, and nothing is inserted.
              List tasks = AdminServerClient.getInstance().getEtlTasks();
              
              ComboBoxPanel etlSelector =
                  new ComboBoxPanel
                  (linkText,
                   SMDResourceBundle.getInstance().getCommonString ("select.label"),
                   title_,
                   tasks);
              

              etlSelector.showDialog();
              
              // The combo result is cast to ETLTask, and only its name fills the pattern; a null
              // result leaves the text unchanged.
              ETLTask task = (ETLTask)etlSelector.getResult();
              
              if (task != null)
              {
                // insert task formatted with name
                linkText.replaceSelection (MessageFormat.format (format_, new Object[] {task.getName()}));
              }
            }
            catch (ServerException e1_)
            {
              ClientLogger.logException(e1_);
              DialogUtils.showError (linkText, e1_.getMessage());
            }
          }
          else
          {
            InputDialog dialog = new InputDialog (linkText,
              SMDResourceBundle.getInstance().getCommonString ("enter.label"), title_,
              false);
            
            dialog.showDialog();
            
            // The typed text fills the pattern as entered; null or empty input inserts nothing.
            String text = (String)dialog.getResult();
            
            if (!Utils.checkNullEmpty (text))
            {
              linkText.replaceSelection (MessageFormat.format (format_, new Object[] {text}));
            }
          }
        }
      });
    
    return menuItem;
  }
}
