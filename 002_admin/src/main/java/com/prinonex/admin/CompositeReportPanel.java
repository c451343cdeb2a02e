/*
 * Edits the composite part of a report: layout row and column counts, four display flags, tab
 * position, parent/dependent pairs between child reports, and a layout drawing on a second tab.
 * populate copies a definition into the widgets and builds dependencyNames, the label/id matrix
 * that setDependencyRows and getDependencyMatrix use to translate between the ids stored in the
 * definition and the labels shown in the table. applyDetails writes the widgets back and
 * isModified compares them with a definition without writing. populate must run before the
 * dependency, name-lookup and layout methods, since they read dependencyNames and
 * compositeDefinition.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.CompositeReportDefinition;
import com.prinonex.common.ReportItem;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DataSourceDialog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.EditableTable;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This panel displays a AdminReportDetails composite report
 */
public class CompositeReportPanel extends BasePanel
{
   private JCheckBox showEmptyBox;
   private JCheckBox showTocBox;
   private JCheckBox pageBreakBox;
   private JCheckBox scrollPaneBox;
   private JComboBox rowCountBox;
   private JComboBox columnCountBox;
   private JComboBox tabPositionBox;
   private CellEditorPanel dependencyPanel;
   private JComboBox parentCombo;
   private ReportLayoutPanel layoutPanel;

   /**
    * Two parallel rows indexed by child position: row 0 holds the shown label, row 1 the report
    * id. Rebuilt on each populate.
    */
   private String[][] dependencyNames;
   /**
    * Null until populate runs; findReportName reads its children.
    */
   private CompositeReportDefinition compositeDefinition;


   /**
    * Default constructor
    */
   public CompositeReportPanel()
   {
      buildUI();
   }


   /**
    * Set report details
    *
    * @param details report details whose composite definition holds our data. If null, an empty
    * composite definition is created
    */
   public void populate(AdminReportDetails details)
   {
      // A null details gives a fresh definition, so every later call in this method has an object
      // to read.
      if (details == null)
      {
         compositeDefinition = new CompositeReportDefinition();
      }
      else
      {
         compositeDefinition = details.getCompositeReportDefinition();
      }

      rowCountBox.setSelectedItem(String.valueOf(compositeDefinition.getLayoutRowCount()));
      columnCountBox.setSelectedItem(String.valueOf(compositeDefinition.getLayoutColumnCount()));

      showEmptyBox.setSelected(compositeDefinition.isShowEmptyReport());
      showTocBox.setSelected(compositeDefinition.isShowTOC());
      pageBreakBox.setSelected(compositeDefinition.isPageBreaks());
      scrollPaneBox.setSelected(compositeDefinition.isShowScrollPane());

      // The stored tab position is a number; lookupPair turns it into the TAB_POSITIONS entry
      // shown in the box, and applyDetails reverses this with lookupPairAlt.
      tabPositionBox.setSelectedItem(ReportConstants.lookupPair("TAB_POSITIONS",
         String.valueOf(compositeDefinition.getTabPosition())));

      // setup layout panel
      layoutPanel.setReportDefinition(compositeDefinition);

      // setup name matrix
      List items = compositeDefinition.getCompositeChildren();
      if (items == null)
      {
         // No children gives an empty 2-by-0 matrix, so the parent combo is empty and no id can be
         // translated.
         dependencyNames = new String[2][0];
      }
      else
      {
         dependencyNames = new String[2][items.size()];
         for (int i = 0; i < items.size(); i++)
         {
            ReportItem item = (ReportItem)items.get(i);

            // For a child named Sales with id 17 this stores "Sales (17)" in row 0 and "17" in row
            // 1.
            dependencyNames[0][i] = item.getName() + " (" + item.getId() + ")";
            dependencyNames[1][i] = item.getId();
         }
      }

      // Both table columns edit with this combo, so parents and dependents are chosen from the
      // same child labels.
      parentCombo.setModel(new DefaultComboBoxModel(dependencyNames[0]));
      // Must follow the matrix rebuild above, because setDependencyRows translates ids through
      // dependencyNames.
      setDependencyRows(compositeDefinition.getDependencyMatrix());
   }


   /**
    * Set dependency list
    */
   public void setDependencyRows(List<List<String>> dependencies)
   {
      // Rows are built as new lists, so the passed matrix is not altered by the id-to-label
      // replacement.
      List rows = new ArrayList();
      for (int i = 0; dependencies != null && i < dependencies.size(); i++)
      {
         List dep = dependencies.get(i);
         List row = new ArrayList();

         if (dep != null)
         {
            // All cells are copied first, then only the first two are replaced by labels; any
            // further cells keep their values.
            row.addAll(dep);
            if (dep.size() >= 1)
            {
               row.set(0, Utils.getDisplayString(dependencyNames, ((String)dep.get(0))));
            }

            if (dep.size() >= 2)
            {
               row.set(1, Utils.getDisplayString(dependencyNames, ((String)dep.get(1))));
            }
         }
         else
         {
            // A null dependency still yields a row, holding a single null cell.
            row.add(null);
         }

         rows.add(row);
      }

      // When checkNullEmpty reports no rows, the panel is given null rather than an empty list.
      if (Utils.checkNullEmpty(rows))
      {
         dependencyPanel.setRows(null);
      }
      else
      {
         dependencyPanel.setRows(rows);
      }
   }


   /**
    * Apply data to details
    */
   public void applyDetails(AdminReportDetails details)
   {
      // Writes into the definition held by details, so details must not be null here, unlike in
      // populate.
      CompositeReportDefinition definition = details.getCompositeReportDefinition();
      // 1 is the fallback handed to Utils.getInt for the selected count text.
      definition.setLayoutRowCount(Utils.getInt((String)rowCountBox.getSelectedItem(), 1));
      definition.setLayoutColumnCount(Utils.getInt((String)columnCountBox.getSelectedItem(), 1));

      definition.setShowEmptyReport(showEmptyBox.isSelected());
      definition.setShowTOC(showTocBox.isSelected());
      definition.setPageBreaks(pageBreakBox.isSelected());
      definition.setShowScrollPane(scrollPaneBox.isSelected());

      definition.setTabPosition(Integer.parseInt(ReportConstants.lookupPairAlt("TAB_POSITIONS", 
         (String)tabPositionBox.getSelectedItem())));

      definition.setLayoutInformation(layoutPanel.getLayoutInformation());
      // Dependencies are stored as ids, translated back from the table labels by
      // getDependencyMatrix.
      definition.setDependencyMatrix(getDependencyMatrix());
   }


   /**
    * Get dependency matrix from UI
    *
    * @return dependency matrix
    */
   public List<List<String>> getDependencyMatrix()
   {
      // Table rows hold labels such as "Sales (17)", not ids.
      List<List<String>> rows =  (List<List<String>>)dependencyPanel.getRows();

      List<List<String>> dependencies = new ArrayList<List<String>>();

      for (int i = 0; rows != null && i < rows.size(); i++)
      {
         List<String> dep =  rows.get(i);

         // Rows with fewer than two cells or an empty parent or dependent are dropped, so
         // half-filled rows are never stored.
         if (dep != null && dep.size() >= 2 && !Utils.checkNullEmpty(dep.get(0)) && !Utils.checkNullEmpty(dep.get(1)))
         {
            List<String> addDep = new ArrayList<String>();
            // Maps the label back through dependencyNames, for example "Sales (17)" back toward id
            // "17".
            addDep.add(Utils.getDatabaseString(dependencyNames, dep.get(0)));
            addDep.add(Utils.getDatabaseString(dependencyNames, dep.get(1)));
            dependencies.add(addDep);
         }
      }

      return dependencies;
   }


   /**
    * Set panel enabled
    */
   @Override
   public void setEnabled(boolean enabled)
   {
      showEmptyBox.setEnabled(enabled);
      showTocBox.setEnabled(enabled);
      pageBreakBox.setEnabled(enabled);
      scrollPaneBox.setEnabled(enabled);

      columnCountBox.setEnabled(enabled);
      rowCountBox.setEnabled(enabled);
      tabPositionBox.setEnabled(enabled);

      // Only the third argument follows the enabled flag; the first two match the values set when
      // the panel was built.
      dependencyPanel.setButtonsEnabled(false,true, enabled);

      layoutPanel.setEnabled(enabled);
   }


   /**
    * Determine if composite definition has been modified
    *
    * @param details AdminReportDetails to check against
    * @return true if data has been modified
    */
   public boolean isModified(AdminReportDetails details)
   {
      // details must not be null; nothing is written to it.
      CompositeReportDefinition definition = details.getCompositeReportDefinition();

      int layoutRowCount = Utils.getInt((String)rowCountBox.getSelectedItem(), 1);
      int layoutColCount = Utils.getInt((String)columnCountBox.getSelectedItem(), 1);

      // A stored count of 0 counts as unchanged when the box shows 0 or 1: stored 0 with box 1
      // gives false, stored 0 with box 2 gives true, stored 3 with box 4 gives true. An empty tab
      // selection compares as 0. Layout counts as changed when the panel has none but the
      // definition does, otherwise isChanged decides. The two dependency matrices are each encoded
      // to text with the "^~" and "^:" separators and compared with checkEqualsIgnoreNull.
      return (definition.getLayoutRowCount() != 0 || layoutRowCount > 1)
            && (definition.getLayoutRowCount() < 1 || definition.getLayoutRowCount() != layoutRowCount)
         || (definition.getLayoutColumnCount() != 0 || layoutColCount > 1)
            && (definition.getLayoutColumnCount() < 1 || definition.getLayoutColumnCount() != layoutColCount)
         || definition.isShowEmptyReport() != showEmptyBox.isSelected()
         || definition.isShowTOC() != showTocBox.isSelected()
         || definition.isPageBreaks() != pageBreakBox.isSelected()
         || definition.isShowScrollPane() != scrollPaneBox.isSelected()
         || definition.getTabPosition() !=
            (tabPositionBox.getSelectedItem() == null ? 0 : Integer.parseInt(ReportConstants.lookupPairAlt("TAB_POSITIONS",
               (String)tabPositionBox.getSelectedItem())))
         || layoutPanel.getLayoutInformation() == null && definition.getLayoutInformation() != null
         || layoutPanel.getLayoutInformation() != null && layoutPanel.getLayoutInformation().isChanged(definition.getLayoutInformation())
         || !Utils.checkEqualsIgnoreNull(Utils.encodeList(definition.getDependencyMatrix(), "^~",
         "^:"), Utils.encodeList(getDependencyMatrix(), "^~", "^:"));
   }


   /**
    * Find name given report id
    *
    * @param id id to look up
    * @return report name or null if id not in composite definition.
    */
   public String findReportName(String id)
   {
      // A null id returns null without scanning the children.
      if (id == null)
      {
         return null;
      }

      // Relies on populate having set compositeDefinition; the first child whose id matches gives
      // the name.
      for (ReportItem item : compositeDefinition.getCompositeChildren())
      {
         if (Utils.checkEquals(item.getId(),id))
         {
            return item.getName();
         }
      }

      return null;
   }


   /**
    * This validates changes as dependency changes are made
    *
    * @param dependencies current dependency list
    * @param byName true if data is by name. If false, data is by id
    * @return error message or null if no error
    */
   public String validateDependencies(List<List<String>> dependencies, boolean byName)
   {
      // A null or empty list is reported as valid.
      if (Utils.checkNullEmpty(dependencies))
      {
         return null;
      }

      for (int i = 0; i < dependencies.size(); i++)
      {
         List<String> dep = dependencies.get(i);
         // Each row is expected to hold at least two cells, since both the parent and the
         // dependent are read.
         String parent = dep.get(0);
         String child = dep.get(1);
         if (Utils.checkNullEmpty(parent) || Utils.checkNullEmpty(child))
         {
            // Rows missing a parent or dependent are skipped, matching how getDependencyMatrix
            // drops them.
            continue;
         }

         // Only later rows are searched, so each pair is compared once and a duplicate is reported
         // at its first occurrence.
         if (hasDuplicateDependency(dependencies, i + 1, parent, child))
         {
            // With byName true the cells already hold labels and are shown as they are; otherwise
            // the id is turned into a report name first.
            return SMDResourceBundle.getInstance().getString("CompositeDefinitionPanel.DuplicateDependency.msg",
               (byName ? child : findReportName(child)));
         }

         // More than one entry returned for this dependent is reported as a multiple-dependency
         // error.
         List<String> children = CompositeReportDefinition.getDependencies(dependencies, child);
         if (children != null && children.size() > 1)
         {
            return SMDResourceBundle.getInstance().getString("CompositeDefinitionPanel.MultipleDependency.msg",
               (byName ? child : findReportName(child)));
         }

         // Checks the whole list, not just row i, so the same check repeats on each pass; any
         // non-null result is reported as a circular dependency and named in the message.
         String parentId = CompositeReportDefinition.checkCircularDependency(dependencies);
         if (parentId != null)
         {
            return SMDResourceBundle.getInstance().getString("CompositeDefinitionPanel.CircularDependency.msg",
               (byName ? parentId : findReportName(parentId)));
         }
      }

      return null;
   }


   /**
    * Check for duplicate dependency starting from index
    *
    * @param dependencies dependency matrix
    * @param startCheck first row to check from
    * @param parent parent to check
    * @param child child to check
    * @return true if duplicate exists
    */
   public boolean hasDuplicateDependency(List<List<String>> dependencies, int startCheck, String parent, String child)
   {
      // A startCheck at or past the list size returns false at once.
      for (int i = startCheck; i < dependencies.size(); i++)
      {
         List<String> dep = dependencies.get(i);
         String origParent = dep.get(0);
         String origChild = dep.get(1);

         // A match needs both parent and dependent equal, and the compared row must have both
         // filled.
         if (!Utils.checkNullEmpty(origParent) && !Utils.checkNullEmpty(origChild) &&
            Utils.checkEqualsIgnoreNull(parent, origParent) && Utils.checkEqualsIgnoreNull(child, origChild))
         {
            return true;
         }
      }

      return false;
   }


   /**
    * Build ui
    */
   private void buildUI()
   {
      // Final so the listener below can read the selected index.
      final JTabbedPane tabPane = new JTabbedPane();
      tabPane.addChangeListener(new ChangeListener()
         {
            public void stateChanged(ChangeEvent e)
            {
               // Index 1 is the layout tab added below; each time it is shown, connections are
               // reloaded from the current table, so edits not yet applied are drawn.
               if (tabPane.getSelectedIndex() == 1)
               {
                  layoutPanel.loadConnections(getDependencyMatrix());
                  layoutPanel.repaint();
               }
            }
         });

      // create layout panel
      layoutPanel = new ReportLayoutPanel(this);
      layoutPanel.setName(SMDResourceBundle.getInstance().getString("CompositeDefinitionPanel.LayoutPanel"));

      // The same values feed both count boxes, but each gets its own model, so their selections
      // are independent.
      String[] countArray = new String[]
         {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
          "12", "13", "14", "15", "16", "17", "18", "19", "20", "25",
          "30", "35", "40", "50", "60", "70", "80", "90", "100"};

      LocalizedLabel rowCountLabel = new LocalizedLabel("CompositeDefinitionPanel.LayoutRowCount");
      rowCountBox = new ComboBoxField(new DefaultComboBoxModel(countArray));

      LocalizedLabel columnCountLabel = new LocalizedLabel("CompositeDefinitionPanel.LayoutColumnCount");
      columnCountBox = new ComboBoxField(new DefaultComboBoxModel(countArray));

      LocalizedLabel tabPosLabel = new LocalizedLabel("CompositeDefinitionPanel.TabPosition");
      tabPositionBox = new ComboBoxField(new DefaultComboBoxModel(ReportConstants.splitValues("TAB_POSITIONS")));

      showEmptyBox = new CheckBoxField("CompositeDefinitionPanel.ShowEmpty", Color.white);
      pageBreakBox = new CheckBoxField("CompositeDefinitionPanel.PageBreak", Color.white);
      showTocBox = new CheckBoxField("CompositeDefinitionPanel.ShowTOC", Color.white);
      scrollPaneBox = new CheckBoxField("CompositeDefinitionPanel.ShowScrollPane", Color.white);

      // Starts with no items; populate gives it the child labels.
      parentCombo = new JComboBox();
      EditableTable dependency = new EditableTable(new String[]{SMDResourceBundle.getInstance().
         getString("CompositeDefinitionPanel.Parent.column"),
         SMDResourceBundle.getInstance().getString("CompositeDefinitionPanel.Dependent.column")})
         {
            @Override
            protected void initComponents()
            {
               super.initComponents();
               setPreferredSize(new Dimension(550, 200));
            }


            @Override
            public void onValueChanged(Object rows)
            {
               super.onValueChanged(rows);
               
               // Set again after each onValueChanged, once the superclass has handled the new
               // rows.
               table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(parentCombo));
               table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(parentCombo));
            }
         };
      LocalizedLabel dependentLabel = new LocalizedLabel("CompositeDefinitionPanel.dependency");

      dependencyPanel = new CellEditorPanel(this, dependency, true)
         {
            /**
             * Create dependency editor. This is done on the first call of addRow or editRow.
             * Classes may override to create another kind of editor
             */
            protected void createPopup()
            {
               // Created on the first addRow or editRow, per the comment above, not when the panel
               // is built.
               popup =
                  new DataSourceDialog(parent, this, owner, dialogTitle, allowClear, clearLabel, helpLabel)
                  {
                     /**
                      * Save data and set data just edited as the table's selected values
                      */
                     @Override
                     public void confirm()
                     {
                        // The dialog value holds labels, so validation is called with byName true.
                        List<List<String>> dependencies = (List<List<String>>)valueComponent.getValue();

                        // validate data
                        String errorMsg = validateDependencies(dependencies, true);
                        // On error the message is shown and super.confirm is skipped, so the
                        // invalid edit is not accepted.
                        if (errorMsg != null)
                        {
                           DialogUtils.showError(this, errorMsg);
                           return;
                        }

                        super.confirm();
                     }
                  };
            }
         };

      // Same settings that setEnabled(true) restores.
      dependencyPanel.setButtonsEnabled(false, true, true);

      BasePanel panInfo = new BasePanel();
      panInfo.setName(SMDResourceBundle.getInstance().getString("CompositeDefinitionPanel.MainPanel"));

      BasePanel panTabs = new BasePanel();
      // Three grid rows: the two counts, then tab position beside the dependency editor, then the
      // four check boxes.
      GridItem.layoutItems(panTabs, new GridItem[]
         {new GridItem(rowCountLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10,5,5,0), 0, 0),
          new GridItem(rowCountBox, 1, 0, 2, 1, 0.4, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(10,5,5,5), 0, 0),
          new GridItem(columnCountLabel, 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10,5,5,0), 0, 0),
          new GridItem(columnCountBox, 4, 0, 2, 1, 0.6, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(10,5,5,5), 0, 0),

          new GridItem(tabPosLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10,5,5,0), 0, 0),
          new GridItem(tabPositionBox, 1, 1, 2, 1, 0.4, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(10,5,5,5), 0, 0),
          new GridItem(dependentLabel, 3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10,5,5,0), 0, 0),
          new GridItem(dependencyPanel, 4, 1, 2, 1, 0.6, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(10,5,5,5), 0, 0),

          new GridItem(showEmptyBox, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
             GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(pageBreakBox, 1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
             GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(showTocBox, 3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
             GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(scrollPaneBox, 4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
             GridItem.DEFAULT_INSETS, 0, 0)});

      panInfo.add(panTabs, BorderLayout.NORTH);

      // The info panel must sit at index 0 and the layout panel at index 1, because the change
      // listener reloads the layout only for index 1.
      tabPane.add(panInfo, 0);
      tabPane.add(layoutPanel, 1);

      BasePanel mainPan = new BasePanel(new BorderLayout());
      mainPan.add(tabPane);
      add(mainPan, BorderLayout.CENTER);
   }
}
