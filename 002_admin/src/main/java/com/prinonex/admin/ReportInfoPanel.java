/*
 * Edits a report's information text in an HTML code editor, beside options for layout style,
 * output scale and whether the info shows on each page. A popup menu, opened by a meta click or
 * F4, inserts template fields delimited by "{{" and "}}" plus a company logo snippet chosen in a
 * nested dialog. setSettings loads the stored values into the controls and the getters read them
 * back; layout style is converted between stored code and displayed label with the LAYOUT_STYLES
 * pairs. refreshLayoutStyles swaps the style choices by report type and tries to keep the current
 * style selected.
 */
package com.prinonex.admin;

import com.jidesoft.editor.CodeEditor;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CodeEditorFactory;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.ImageListRenderer;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.ConfirmDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Panel for information about report.
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings ("SE_BAD_FIELD_STORE")
public class ReportInfoPanel extends JPanel
{

  /**
   * Wrapper around the editor.
   */
  private EditableTextWrapper editorHelper;
  // The editor is shared by the wrapper, the popup menu and both input listeners, and its text is
  // what getText returns.
  private CodeEditor editor;

  /**
   * Popup menu for inserting fields into the editor.
   */
  private EditorPopupMenu templateEditor;
  /**
   * Report Detail panel on which this panel resides.
   */
  private ReportController context;

  /**
   * Layout style combobox.
   */
  private JComboBox layoutStyleCombo;

  /**
   * Output scale combobox.
   */
  private JComboBox outputScaleCombo;

  /**
   * Show information on each page.
   */
  private JCheckBox showInfoCheckBox;

  /**
   * The constructor.
   *
   * @param context the report detail panel where this panel resides
   */
  public ReportInfoPanel(ReportController context)
  {
    this.context = context;
    initLayout();
  }

  /**
   * Initialize the layout.
   */
  private void initLayout()
  {
    setLayout(new BorderLayout());
    BasePanel basePanel = new BasePanel(new BorderLayout());
    editor = CodeEditorFactory.create("HTML");

    editorHelper = new EditableTextWrapper(editor);
    // The anonymous subclass adds a logo item and a separator to the menu it is given.
    templateEditor = new EditorPopupMenu(context, editorHelper, "{{", "}}", false, false, true, true, false, false, true)
    {
      @Override
      protected void addExtraItems(JPopupMenu menu)
      {
        JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu("ReportInfoPanel.InsertCompanyLogo"));
        item.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent event)
          {
            LogoInsertDialog logoDialog = new LogoInsertDialog(editor.getComponent());
            logoDialog.showDialog();
            // A null selection ends without inserting; otherwise it is cast to an array of image
            // path then alignment, the shape getResult builds.
            Object selection = logoDialog.getSelection();
            if (selection == null)
            {
              return;
            }
            String[] values = (String[]) selection;
            // Both values are substituted into the localized logo template, which is inserted into
            // the editor.
            String text = SMDResourceBundle.getInstance().getString("ReportInfoPanel.InsertCompanyLogoTemplate", values[0], values[1]);
            editor.insertText(text);
          }
        });
        menu.add(item);
        menu.addSeparator();
      }
    };

    editor.getPainter().addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent event)
      {
        // The modifiers are compared for equality, so a click that adds any other modifier to meta
        // does not open the menu.
        if (event.getModifiers() == Event.META_MASK)
        {
          templateEditor.createPopupMenu().show((Component) event.getSource(), event.getX(), event.getY());
        }
      }
    });

    editor.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent event)
      {
        if (event.getKeyCode() == KeyEvent.VK_F4)
        {
          // F4 opens the menu at a fixed offset of 10, 10 from the key event's source.
          templateEditor.createPopupMenu().show((Component) event.getSource(), 10, 10);
        }
      }
    });

    JLabel layoutStyleLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("LayoutStyle"));
    layoutStyleCombo = new JComboBox(new DefaultComboBoxModel(ReportConstants.splitValues("LAYOUT_STYLES")));

    JLabel outputScaleLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("OutputScale"));
    // The combo is not editable, so its selection is always one of these integer strings, which
    // getOutputScale parses. setSettings with a scale not in the list, such as 15, leaves the
    // selection unchanged.
    outputScaleCombo = new JComboBox(new DefaultComboBoxModel(
        new String[]
        {
          "1",
          "2",
          "5",
          "10",
          "20",
          "30",
          "40",
          "50",
          "60",
          "70",
          "80",
          "90",
          "100"
        }));

    showInfoCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ShowInfoOnEachPage"));
    showInfoCheckBox.setBackground(Color.white);

    GridItem[] items =
    {
      new GridItem(layoutStyleLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
      new GridItem(layoutStyleCombo, 1, 0, 2, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
      new GridItem(outputScaleLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
      new GridItem(outputScaleCombo, 1, 1, 2, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
      new GridItem(showInfoCheckBox, 0, 2, 3, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
    };

    BasePanel optionsPanel = new BasePanel();
    GridItem.addItems(optionsPanel, items);

    BasePanel rightPanel = new BasePanel(new BorderLayout(0, 0));
    rightPanel.add(optionsPanel, BorderLayout.NORTH);

    basePanel.add(editor, BorderLayout.CENTER);
    basePanel.add(rightPanel, BorderLayout.EAST);
    this.add(basePanel);
  }

  /**
   * Get the report information text.
   *
   * @return the report information text.
   */
  public String getText()
  {
    return editor.getText();
  }

  /**
   * Get the layout style.
   *
   * @return the layout style.
   */
  public String getLayoutStyle()
  {
    // The displayed label is mapped back to its stored code.
    return ReportConstants.lookupPairAlt("LAYOUT_STYLES", (String) layoutStyleCombo.getSelectedItem());
  }

  /**
   * Get the output scale.
   *
   * @return the output scale.
   */
  public int getOutputScale()
  {
    return Integer.parseInt((String) outputScaleCombo.getSelectedItem());
  }

  /**
   * Check if the information should be shown on each page
   *
   * @return true if it should
   */
  public boolean isShowInfoOnEachPage()
  {
    return showInfoCheckBox.isSelected();
  }

  /**
   * Set the report settings.
   *
   * @param text the report text
   * @param layoutStyle the layout style
   * @param outputScale the output scale
   * @param showInfo if the information should be shown on each page
   */
  public void setSettings(String text, String layoutStyle, int outputScale, boolean showInfo)
  {
    editor.setText(text);
    // The caret is moved to the start so the view opens at the top of the loaded text.
    editor.setCaretPosition(0);
    // The stored code is mapped to its label because the combo holds labels.
    layoutStyleCombo.setSelectedItem(ReportConstants.lookupPair("LAYOUT_STYLES", layoutStyle));
    outputScaleCombo.setSelectedItem(String.valueOf(outputScale));
    showInfoCheckBox.setSelected(showInfo);
  }

  /**
   * Reload the layout style choices for the given report type, keeping the
   * currently selected style.
   *
   * @param reportType the report type
   */
  public void refreshLayoutStyles(int reportType)
  {
    // The current style is captured as a code before the model is replaced, then mapped back to a
    // label to reselect it. If that label is not in the new list, the selection does not move to
    // it.
    String previousStyle = getLayoutStyle();
    // Chart reports get the full LAYOUT_STYLES list, and other reports get the labels from
    // getLayoutStyleLabels.
    if (SMDUtils.isChartReport(reportType))
    {
      layoutStyleCombo.setModel(new DefaultComboBoxModel(ReportConstants.splitValues("LAYOUT_STYLES")));
      layoutStyleCombo.setSelectedItem(ReportConstants.lookupPair("LAYOUT_STYLES", previousStyle));
    }
    else
    {
      layoutStyleCombo.setModel(new DefaultComboBoxModel(ReportConstants.getLayoutStyleLabels()));
      layoutStyleCombo.setSelectedItem(ReportConstants.lookupPair("LAYOUT_STYLES", previousStyle));
    }
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    // The editor is made read-only rather than disabled. The panel's own enabled state is not
    // changed because super.setEnabled is not called.
    editor.setEditable(enabled);
    layoutStyleCombo.setEnabled(enabled);
    outputScaleCombo.setEnabled(enabled);
    showInfoCheckBox.setEnabled(enabled);
  }

  // Confirm dialog that asks for a server image and an alignment, used by the logo menu item.
  private static class LogoInsertDialog extends ConfirmDialog
  {
    private JComboBox imageCombo;
    private JComboBox alignmentCombo;

    /**
     * A static cache shared by every dialog, so the server is asked for icons once; after a
     * failure it stays null and is fetched again next time.
     */
    private static Object[] imageNames = null;

    public LogoInsertDialog(Component component)
    {
      super(component, SMDResourceBundle.getInstance().getTitle("ReportInfoPanel.InsertLogo"), null);
    }

    public Component createBody()
    {
      JPanel panel = new JPanel(new BorderLayout());
      try
      {
        if (imageNames == null)
        {
          imageNames = AdminServerClient.getInstance().getAllIcons();
        }
      }
      catch (ServerException e)
      {
        ClientLogger.logException(e);
        // On a server error the failure is logged and no body is returned.
        return null;
      }
      imageCombo = new ComboBoxField(new DefaultComboBoxModel(imageNames));
      ImageIcon[] icons = ReportUtils.toImageIcons(imageNames);
      ImageListRenderer renderer = new ImageListRenderer(imageNames, icons);
      renderer.setPreferredSize(new Dimension(50, 22));
      imageCombo.setRenderer(renderer);
      alignmentCombo = new JComboBox(new DefaultComboBoxModel(new String[]
      {
        "Left", "Center", "Right"
      }));
      alignmentCombo.setPreferredSize(new Dimension(200, 22));
      LocalizedLabel imageLabel = new LocalizedLabel("ReportInfoPanel.Image");
      LocalizedLabel alignmentLabel = new LocalizedLabel("ReportInfoPanel.Alignment");

      GridItem.addItems(panel, new GridItem[]
      {
        new GridItem(imageLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
        new GridItem(imageCombo, 1, 0, 2, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
        new GridItem(alignmentLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
        new GridItem(alignmentCombo, 1, 1, 2, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0)
      });
      return panel;
    }

    @Override
    public Object getResult()
    {
      if (confirmed)
      {
        String selectedItem = (String) imageCombo.getSelectedItem();
        // A name without a dot gets ".gif": "logo" becomes "images/report/logo.gif", while
        // "logo.png" stays as is.
        if (selectedItem.indexOf(".") == -1)
        {
          selectedItem += ".gif";
        }
        return new String[]
        {
          "images/report/" + selectedItem, (String) alignmentCombo.getSelectedItem()
        };
      }
      else
      {
        return null;
      }
    }

    /**
     * This relies on createBody having created alignmentCombo first.
     */
    public void setAlignment(Object alignment)
    {
      alignmentCombo.setSelectedItem(alignment);
    }
  }
}
