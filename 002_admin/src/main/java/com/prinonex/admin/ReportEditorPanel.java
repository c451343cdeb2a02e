/*
 * Shows the report being edited as a colored header with an HTML title and action buttons above a
 * ReportController body. showDetails is the main entry, called directly or through onReportChanged
 * when the config this panel registers with signals a change. It picks a title template from the
 * report's access type, version, checkout status and type, fills it in, shows or hides the header
 * buttons, colors the header and passes the report to the body. A NavigationHistory of report ids
 * backs the back and forward buttons, which select the chosen id in the main window's report list.
 * updateFormats must run before a report with a checkout date is shown, since dateFormat stays
 * null until then.
 */
package com.prinonex.admin;

import com.prinonex.admin.reportdetails.ReportDetailsListener;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/** Panel used in Admin client for the edit report scrren containing properties*/
public class ReportEditorPanel
    extends BasePanel
    implements ReportDetailsListener {
  private ReportController bodyPanel;
  
  private BasePanel headerPanel;
  private JEditorPane headerText;
  private JButton commentsButton;
  private JButton versionsButton;
  private JButton toggleTopButton;
  private JButton backButton;
  private JButton forwardButton;
  
  private SimpleDateFormat dateFormat;
  /**
   * True while the body's child type section is shown. It starts true, matching the collapse icon
   * first set on toggleTopButton.
   */
  private boolean topVisible = true;
  private Color checkoutColor;
  private Color headerColor;
  private Color historyColor;
  private ImageIcon expandIcon;
  private ImageIcon collapseIcon;
  /**
   * The back and forward buttons get these sizes plus 2 pixels each way, giving 27 by 27 with zero
   * margins.
   */
  private int buttonWidth = 25;
  private int buttonHeight = 25;
  private NavigationHistory history;
  
  public ReportEditorPanel() {
    super();
    initComponents();
    // Registers this panel for report changes, which arrive in onReportChanged.
    AdminContext.getInstance().getConfig().addListener(this);
    // The history is created after initComponents. The button listeners and tooltips read it only
    // when invoked, so it exists by the time they run.
    history = new NavigationHistory();
  }
  
  private void initComponents() {
    SMDResourceBundle res = SMDResourceBundle.getInstance();
    checkoutColor = res.getColor("ReportHeaderColorCheckout");
    headerColor = res.getColor("ReportHeaderColor");
    historyColor = res.getColor("ReportHeaderColorHistory");
    
    setLayout(new BorderLayout());
    
//
// HEADER PART
//
    headerPanel = new BasePanel(new BorderLayout());
    headerPanel.setBackground(headerColor);
    
    headerText = new JEditorPane();
    headerText.setBackground(headerColor);
    headerText.setEditable(false);
    headerText.setContentType("text/html");
    headerText.setBorder(new EmptyBorder(new Insets(5,5,5,5)));
    
    commentsButton = new JButton(res.getLabel("AdminReportEditor.comments")){
      // Shows the report's developer comment as the tooltip when there is one, otherwise a generic
      // hint.
      public String getToolTipText(MouseEvent e) {
        AdminReportDetails det = getEditorPanel().getReportDetails();
        if (det != null && det.getDeveloperComment() != null)
          return det.getDeveloperComment();
        return SMDResourceBundle.getInstance().getString("AdminReportEditor.comments.tooltip");
      }
    };
    
    // commentsButton never calls setToolTipText, so it is registered by hand for the
    // getToolTipText override to be consulted.
    ToolTipManager.sharedInstance().registerComponent(commentsButton);
    commentsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        AdminReportDetails det = getEditorPanel().getReportDetails();
        CommentDialog dlg = new CommentDialog(ReportEditorPanel.this);
        // Editing in the dialog is allowed only while the body is editable.
        dlg.setEnabled(bodyPanel.isEditable());
        String comment = dlg.showComment(det.getDeveloperComment());
        if (dlg.isConfirmed()) {
          // The null-tolerant compare avoids marking the report changed when the comment did not
          // change, for example null against null. setForceChanged makes the body treat the report
          // as modified even though only the comment moved.
          if (!Utils.checkEqualsIgnoreNull(det.getDeveloperComment(), comment)) {
            det.setDeveloperComment(comment);
            bodyPanel.setForceChanged(true);
          }
          updateCommentsButton(comment);
        }
      }
    });
    commentsButton.setVisible(false);
    
    backButton = new JButton(DialogUtils.getIcon(SMDResourceBundle.getInstance(), "backIcon")){
      // Peeks at the previous id without moving the history. For a report named Sales with id R12
      // the text is "Select report - Sales (R12)". An id the main window cannot find is shown
      // bare, and with no previous entry no tooltip is shown.
      public String getToolTipText(MouseEvent e) {
        if (history.peekBack() != null) {
          String reportId = history.peekBack();
          AdminReportItem rep = AdminMainWindow.getInstance().findReport(reportId);
          return "Select report - " + (rep == null ? reportId : rep.getName() + " (" + reportId + ")");
        }
        return null;
      }
    };
    backButton.setPressedIcon(DialogUtils.getIcon(SMDResourceBundle.getInstance(), "backIconPressed"));
    backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {goBack();}
    });
    backButton.setMargin(new Insets(0,0,0,0));
    backButton.setPreferredSize(new Dimension(buttonWidth+2, buttonHeight+2));
    backButton.setBackground(Color.white);
    // setToolTipText registers the button with the tooltip manager, while what actually shows is
    // decided by the getToolTipText override above.
    backButton.setToolTipText(SMDResourceBundle.getInstance().getMessage("BackTooltip"));
    backButton.setVisible(false);

    forwardButton = new JButton(DialogUtils.getIcon(SMDResourceBundle.getInstance(), "forwardIcon")){
      public String getToolTipText(MouseEvent e) {
        // Same as the back button, but peeking at the next id instead.
        if (history.peekForward() != null) {
          String reportId = history.peekForward();
          AdminReportItem rep = AdminMainWindow.getInstance().findReport(reportId);
          return "Select report - " + (rep == null ? reportId : rep.getName() + " (" + reportId + ")");
        }
        return null;
      }
    };
    forwardButton.setPressedIcon(DialogUtils.getIcon(SMDResourceBundle.getInstance(), "forwardIconPressed"));
    forwardButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {goForward();}
    });
    forwardButton.setMargin(new Insets(0,0,0,0));
    forwardButton.setPreferredSize(new Dimension(buttonWidth+2, buttonHeight+2));
    forwardButton.setBackground(Color.white);
    forwardButton.setToolTipText(SMDResourceBundle.getInstance().getMessage("ForwardTooltip"));
    forwardButton.setVisible(false);
    
    versionsButton = new JButton(
        SMDResourceBundle.getInstance().getLabel("AdminReportEditor.showVersions"));
    versionsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        try {
          AdminReportDetails detail = getEditorPanel().getReportDetails();
          List l =
              AdminServerClient.getInstance().getReportVersions(detail.getId());
          
          ReportVersionsDialog rvd = new ReportVersionsDialog(
              AdminReportPeer.peer().getDialogParent());
          rvd.showVersions(detail.getId(), l);
          rvd.setVisible(true);
        } catch (ServerException ex) {
          DialogUtils.showError(AdminReportPeer.peer().getDialogParent(), ex.getMessage());
        }
      }
    });
    versionsButton.setVisible(false);
    
    expandIcon = DialogUtils.getIcon(SMDResourceBundle.getInstance(), "expandIcon");
    collapseIcon = DialogUtils.getIcon(SMDResourceBundle.getInstance(), "collapseIcon");

    toggleTopButton = new JButton(collapseIcon);
    toggleTopButton.setMargin(new Insets(0, 0, 0, 0));
    toggleTopButton.setToolTipText(SMDResourceBundle.getInstance().getMessage("AdminReportEditor.HideTop"));
    toggleTopButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Flips the top section and swaps icon and tooltip: the collapse icon with the hide hint
        // while the section is shown, the expand icon with the show hint while it is hidden.
        topVisible = !topVisible;
        bodyPanel.setChildTypeVisible(topVisible);
        if (topVisible) {
          toggleTopButton.setIcon(collapseIcon);
          toggleTopButton.setToolTipText(SMDResourceBundle.getInstance().getMessage(
              "AdminReportEditor.HideTop"));
        }
        else {
          toggleTopButton.setToolTipText(SMDResourceBundle.getInstance().getMessage(
              "AdminReportEditor.ShowTop"));
          toggleTopButton.setIcon(expandIcon);
        }
      }
    });
    toggleTopButton.setVisible(false);
    
    // headerText spans columns 0 to 5 with horizontal weight 1.0, so it absorbs the spare width
    // and keeps the buttons in columns 6 to 10 at the east edge.
    GridItem.addComponents(headerPanel, new GridItem [] {
        new GridItem(headerText, 0, 0, 6, 1, 1.0, 0.0,
                     GridBagConstraints.WEST, GridBagConstraints.BOTH,
                     new Insets(0, 2, 0, 0), 0, 0),
        new GridItem(versionsButton, 6, 0, 1, 1, 0.0, 0.0,
                     GridBagConstraints.EAST, GridBagConstraints.NONE,
                     new Insets(0, 2, 0, 2), 0, 0),
        new GridItem(commentsButton, 7, 0, 1, 1, 0.0, 0.0,
                     GridBagConstraints.EAST, GridBagConstraints.NONE,
                     new Insets(0, 2, 0, 2), 0, 0),
        new GridItem(backButton, 8, 0, 1, 1, 0.0, 0.0,
                     GridBagConstraints.EAST, GridBagConstraints.NONE,
                     new Insets(0, 0, 0, 0), 0, 0),
        new GridItem(forwardButton, 9, 0, 1, 1, 0.0, 0.0,
                     GridBagConstraints.EAST, GridBagConstraints.NONE,
                     new Insets(0, 2, 0, 2), 0, 0),
        new GridItem(toggleTopButton, 10, 0, 1, 1, 0.0, 0.0,
                     GridBagConstraints.EAST, GridBagConstraints.NONE,
                     new Insets(0, 0, 0, 0), 0, 0)
    });

//
// BODY PART
//
    bodyPanel = new ReportController();
    
//
// LAYOUT EVERYTHINGS
//
    add(headerPanel, BorderLayout.NORTH);
    add(bodyPanel, BorderLayout.CENTER);
  }

  /** Must be called whenever locale may have changed */
  public void updateFormats() {
    // Rebuilt from the current default format string and locale. The body is cleared so that
    // nothing stays on screen that was formatted the old way.
    dateFormat = new SimpleDateFormat(SMDDefaults.getInstance().getSmdDateFormatString(),
                                      SMDResourceBundle.getInstance().getLocale());
    bodyPanel.clearReport();
  }
  
  public void onReportChanged(Object source, AdminReportDetails report) {
    showDetails(report);
  }
  
  public ReportController getEditorPanel() {return bodyPanel;}

  /**
   * Show report definition in editor.
   */
  public void showDetails(AdminReportDetails report) {
    if (report != null) {
      String title = null;
      
      // Access type 1 always uses the plain title. Otherwise a production version with checkout
      // status 0 uses the plain title, a production version with another status uses the
      // checked-out title, and a non-production version uses the history title. In each case type
      // 1 selects the category label and any other type the report label.
      if (report.getAccessType() == 1) {
        if (report.getType() != 1)
          title = SMDResourceBundle.getInstance().getLabel("AdminReportEditor.ReportTitle");
        else
          title = SMDResourceBundle.getInstance().getLabel("AdminReportEditor.CategoryTitle");
      }
      else {
        if (report.isProductionVersion()) {
          if (report.getCheckoutAuthStatus() == 0) {
            if (report.getType() != 1)
              title = SMDResourceBundle.getInstance().getLabel("AdminReportEditor.ReportTitle");
            else
              title = SMDResourceBundle.getInstance().getLabel("AdminReportEditor.CategoryTitle");
          }
          else {
            if (report.getType() != 1)
              title = SMDResourceBundle.getInstance().getLabel("AdminReportEditor.ReportTitleCheckedout");
            else
              title = SMDResourceBundle.getInstance().getLabel("AdminReportEditor.CategoryTitleCheckedout");
          }
        }
        else {
          // History version of report/category
          if (report.getType() != 1)
            title = SMDResourceBundle.getInstance().getLabel("AdminReportEditor.ReportTitleHistory");
          else
            title = SMDResourceBundle.getInstance().getLabel("AdminReportEditor.CategoryTitleHistory");
        }
      }
      // Template arguments are {0} name, {1} checked-out-by user and {2} formatted checkout date.
      // A null date is passed as null rather than formatted.
      title = MessageFormat.format(title, new Object [] {
                           report.getName(),
                           report.getCheckoutBy(),
                           report.getCheckoutDate() == null ? null : dateFormat.format(report.getCheckoutDate())
                       });
      headerText.setText(title);
      commentsButton.setVisible(true);
      updateCommentsButton(report.getDeveloperComment());
      toggleTopButton.setVisible(true);
      commentsButton.setEnabled(true);
      backButton.setVisible(true);
      forwardButton.setVisible(true);
      versionsButton.setVisible(true);
      // Back and forward are re-enabled from the history state each time a report is shown.
      updateNavButtons();
    }
    else {
      // With no report the header text is emptied and every header button is hidden. The body
      // still receives the null below.
      toggleTopButton.setVisible(false);
      headerText.setText("");
      commentsButton.setVisible(false);
      backButton.setVisible(false);
      forwardButton.setVisible(false);
      versionsButton.setVisible(false);
    }
    
    if (report != null) {
      // A production version with no status message from AdminReportPeer gets the checkout color,
      // and one with a message gets the normal header color. Any other version gets the history
      // color, and no report gets white.
      if (report.isProductionVersion()) {
        boolean notFrozen = AdminReportPeer.peer().getStatusMessage(report) == null;
        if (notFrozen) {
          headerPanel.setBackground(checkoutColor);
          headerText.setBackground(checkoutColor);
        }
        else {
          headerPanel.setBackground(this.headerColor);
          headerText.setBackground(headerColor);
        }
      }
      else {
        headerPanel.setBackground(this.historyColor);
        headerText.setBackground(historyColor);
      }
    }
    else {
      headerPanel.setBackground(Color.white);
      headerText.setBackground(Color.white);
    }
    // The body receives the report in every case, including null.
    bodyPanel.showReport(report);
  }
  
  public void updateCommentsButton(String comment) {
    // A null or empty comment restores the look-and-feel button colors. Any text gives the
    // highlight background with red text.
    if (Utils.checkNullEmpty(comment)) {
      commentsButton.setBackground(UIManager.getColor("Button.background"));
      commentsButton.setForeground(Color.black);
    }
    else {
      commentsButton.setBackground(
          SMDResourceBundle.getInstance().getColor("CommentsExistBackground"));
      commentsButton.setForeground(Color.red);
    }
  }
  
  // History navigation methods 
  public void addToHistory(String reportId) {
    ClientLogger.logMessage("Adding report in History: " + reportId);
    history.visit(reportId);
  }
  
  public void updateNavButtons() {
    backButton.setEnabled(history.canGoBack());
    forwardButton.setEnabled(history.canGoForward());
  }

  public void goBack() {
    // The history moves first, then the returned id is selected in the report list. The id is
    // logged as is.
    String id = history.goBack();
    ClientLogger.logMessage("Got Back report: " + id);
    AdminMainWindow.getInstance().getReportList().selectNodeById(id);
  }
  
  public void goForward() {
    String id = history.goForward();
    ClientLogger.logMessage("Got Forward report: " + id);
    AdminMainWindow.getInstance().getReportList().selectNodeById(id);
  }
  
  public void clearHistory() {
    // Button enabled states change only in updateNavButtons and showDetails, so the back and
    // forward buttons keep their old state until one of those runs.
    history.reset();
  }
}
