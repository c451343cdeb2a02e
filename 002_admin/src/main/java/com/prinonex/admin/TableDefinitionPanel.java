/*
 * Edits the table-output settings of an AdminReportDetails: the duplicate-column suppression
 * count, the page header, show-as-groups and vertical-header flags, and pivot and graphical
 * explorer configurations held in popup cell editors. loadDetails copies a details object into the
 * controls, or defaults when it is null. saveDetails writes back the four table-definition
 * settings, savePivotConfig writes the pivot configuration separately, and callers read the
 * graphical explorer value through getGraphicalExplorerConfig. isChanged compares every control,
 * both configurations included, with a details object. updateVisibility shows or hides controls
 * from the shared ReportController's current report type and from feature access levels.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.TableReportDefinition;
import com.prinonex.common.Utils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DataSourceDialog;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class TableDefinitionPanel extends BasePanel
{
   private CellEditorPanel pivotPanel;
   private CellEditorPanel graphicalExplorerPanel;
   private JCheckBox pageHeaderBox;
   private JComboBox suppressColumnBox;

   /**
    * Supplies the report type read in updateVisibility, and is also given to the pivot and
    * graphical explorer editor panels.
    */
   private ReportController reportTypeSource;
   private JCheckBox showAsGroupsBox;
   private JLabel pivotLabel;
   private JLabel graphicalExplorerLabel;
   private CheckBoxField verticalHeadersBox;

   public TableDefinitionPanel( ReportController reportTypeSource )
   {
      this.reportTypeSource = reportTypeSource;

      // initComponents builds every control, and all the other methods use those controls.
      initComponents();
   }

   public void loadDetails( AdminReportDetails details )
   {
      TableReportDefinition outputDef = null;

      if ( details != null )
      {
         pivotPanel.setValue( details.getPivotConfig() );

         // getTableReportDefinition is used without a null check, so non-null details must carry a
         // definition.
         outputDef = details.getTableReportDefinition();

         // A positive count selects its text, so 3 selects "3"; zero or less clears the selection,
         // which saveDetails and isChanged both treat as 0.
         if ( outputDef.getSuppressDuplicateColumnCount() > 0 )
         {
            suppressColumnBox.setSelectedItem( String.valueOf( outputDef.getSuppressDuplicateColumnCount() ) );
         }
         else
         {
            suppressColumnBox.setSelectedItem( null );
         }

         pageHeaderBox.setSelected( outputDef.isPageHeader() );
         showAsGroupsBox.setSelected( outputDef.isShowAsGroups() );


         graphicalExplorerPanel.setValue( details.getGraphicalExplorerConfig() );

         verticalHeadersBox.setSelected( outputDef.isVerticalHeaders() );
      }
      else
      {
         // A new TableReportDefinition supplies the default checkbox states, while the count and
         // both configuration editors are cleared.
         outputDef = new TableReportDefinition();

         pivotPanel.setValue( null );
         suppressColumnBox.setSelectedItem( null );
         pageHeaderBox.setSelected( outputDef.isPageHeader() );
         showAsGroupsBox.setSelected( outputDef.isShowAsGroups() );

         graphicalExplorerPanel.setValue( null );

         verticalHeadersBox.setSelected( outputDef.isVerticalHeaders() );
      }
   }

   public void saveDetails( AdminReportDetails details )
   {
      // A null selection or the blank first entry stores 0; any other entry is parsed, so "4"
      // stores 4.
      if ( suppressColumnBox.getSelectedItem() != null && suppressColumnBox.getSelectedItem().toString().length() != 0 )
      {
         details.getTableReportDefinition().setSuppressDuplicateColumnCount( Integer.parseInt( suppressColumnBox.getSelectedItem().toString() ) );
      }
      else
      {
         details.getTableReportDefinition().setSuppressDuplicateColumnCount( 0 );
      }

      // Only these four settings are written here; the pivot configuration goes through
      // savePivotConfig, and this class never writes the graphical explorer configuration.
      details.getTableReportDefinition().setPageHeader( pageHeaderBox.isSelected() );
      details.getTableReportDefinition().setShowAsGroups( showAsGroupsBox.isSelected() );

      details.getTableReportDefinition().setVerticalHeaders( verticalHeadersBox.isSelected() );
   }

   public void savePivotConfig( AdminReportDetails details )
   {
      // The editor's current value is cast to PivotConfiguration and stored as it is.
      details.setPivotConfig( ( PivotConfiguration )pivotPanel.getValue() );
   }

   public boolean isChanged( AdminReportDetails details )
   {
      // The count is compared as text: a stored int becomes "0" or "3", and a null or empty
      // selection maps to "0", so a blank combo against a stored 0 counts as unchanged; unlike
      // saveDetails, this check also covers the graphical explorer configuration.
      return !Utils.checkEquals( details.getPivotConfig(), pivotPanel.getValue() )

         || !Utils.checkEqualsIgnoreNull( String.valueOf( details.getTableReportDefinition().getSuppressDuplicateColumnCount() ),
                                          Utils.checkNullEmpty( suppressColumnBox.getSelectedItem() ) ? "0" : suppressColumnBox.getSelectedItem() )

         || ( details.getTableReportDefinition().isPageHeader() != pageHeaderBox.isSelected() )

         || ( details.getTableReportDefinition().isShowAsGroups() != showAsGroupsBox.isSelected() )

         || !Utils.checkEquals( details.getGraphicalExplorerConfig(), graphicalExplorerPanel.getValue() )

         || ( details.getTableReportDefinition().isVerticalHeaders() != verticalHeadersBox.isSelected() );
   }

   @Override
   public void setEnabled( boolean enabled )
   {
      // Both editor panels take the enabled flag through setEditable, with the same first two
      // arguments they were given in initComponents.
      pivotPanel.setEditable( false, true, enabled );
      pageHeaderBox.setEnabled( enabled );
      suppressColumnBox.setEnabled( enabled );
      showAsGroupsBox.setEnabled( enabled );

      graphicalExplorerPanel.setEditable( false, true, enabled );
      verticalHeadersBox.setEnabled( enabled );
   }

   public void updateVisibility()
   {
      int rType = reportTypeSource.getReportType();

      // For types other than 33 and 34, the pivot editor and vertical-headers box are shown and
      // show-as-groups is hidden; type 33 hides pivot and vertical headers but shows
      // show-as-groups; type 34 hides all three, and the graphical explorer below as well.
      if ( rType != 33 && rType != 34 )
      {
         showAsGroupsBox.setVisible( false );
         pivotLabel.setVisible( true );
         pivotPanel.setVisible( true );
         verticalHeadersBox.setVisible( true );
      }
      else
      {
         pivotLabel.setVisible( false );
         pivotPanel.setVisible( false );

         if ( rType == 33 )
         {
            showAsGroupsBox.setVisible( true );
         }
         else if ( rType == 34 )
         {
            showAsGroupsBox.setVisible( false );
         }
         verticalHeadersBox.setVisible( false );
      }

      if ( reportTypeSource.getReportType() == 34 )
      {
         graphicalExplorerLabel.setVisible( false );
         graphicalExplorerPanel.setVisible( false );
      }
      else
      {
         graphicalExplorerLabel.setVisible( true );
         graphicalExplorerPanel.setVisible( true );
      }

      // The feature checks run after the type rules, so an access level of 3 hides the graphical
      // explorer or pivot controls even where the type would show them; type 33 with PRE_GREX at
      // 3, for example, ends with the graphical explorer hidden.
      int grex = AdminFeatures.getInstance().getFeatureAccess( "PRE_GREX" );

      if ( grex == 3 )
      {
         graphicalExplorerLabel.setVisible( false );
         graphicalExplorerPanel.setVisible( false );
      }

      int pre_pivot = AdminFeatures.getInstance().getFeatureAccess( "PRE_PIVOT" );

      if ( pre_pivot == 3 )
      {
         pivotLabel.setVisible( false );
         pivotPanel.setVisible( false );
      }
   }

   public void initComponents()
   {
      pivotLabel = new LocalizedLabel( "TableDefinitionPanel.PivotConfiguration" );

      // The pivot popup is sized to 200 by 100 right after the base class creates it.
      pivotPanel = new CellEditorPanel( this, new PivotConfigPanel( reportTypeSource ), true )
         {
            protected void createPopup()
            {
               super.createPopup();
               setPopupSize( 200, 100 );
            }
         };
      pivotPanel.setPreferredSize( new Dimension( 100, 20 ) );
      pivotPanel.setEditable( false, true, true );

      LocalizedLabel suppressColumnLabel = new LocalizedLabel( "TableDefinitionPanel.SuppressColumn" );

      // The blank first entry means no suppression and is saved as 0; the other entries allow
      // counts from 1 to 10.
      suppressColumnBox =
         new ComboBoxField( new DefaultComboBoxModel( new String[]
         { "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}
      ) );
      suppressColumnBox.setPreferredSize( new Dimension( 100, 20 ) );

      pageHeaderBox = new CheckBoxField( "TableDefinitionPanel.PageHeader", Color.white );

      showAsGroupsBox = new CheckBoxField( "TableDefinitionPanel.ShowAsGroups", Color.white );

      verticalHeadersBox = new CheckBoxField( "TableDefinitionPanel.VerticalHeaderLabels", Color.white );

      graphicalExplorerLabel = new JLabel( SMDResourceBundle.getInstance().getLabel( "AdminReportDetailPanel.GrexConfig" ) );

      // The graphical explorer editor replaces the standard popup with a DataSourceDialog and
      // sizes it through initDialog once the dialog exists.
      graphicalExplorerPanel = new CellEditorPanel( this, new GraphicalExplorerPanel( reportTypeSource ), true )
         {
            public void initDialog()
            {
               setPopupSize( 200, 100 );
            }

            protected void createPopup()
            {
               popup = new DataSourceDialog( parent, this, owner, dialogTitle, allowClear, clearLabel, helpLabel )
                  {
                     @Override
                     public void confirm()
                     {
                        // Confirming with a null value returns early, leaving the dialog open and
                        // the owner unchanged; a non-null value is applied to the owner if there
                        // is one, kept as the result, and the dialog is hidden.
                        Object value = valueComponent.getValue();

                        if ( value == null )
                        {
                           return;
                        }

                        if ( owner != null )
                        {
                           owner.applyValue( value );
                        }

                        this.result = value;

                        setVisible( false );

                        return;
                     }
                  };
               // initDialog is called only after popup has been assigned the new dialog.
               initDialog();
            }
         };
      graphicalExplorerPanel.setPreferredSize( new Dimension( 100, 20 ) );
      graphicalExplorerPanel.setEditable( false, true, true );

      BasePanel gridPanel = new BasePanel();
      GridItem[] grid = new GridItem[]
         {
            new GridItem( suppressColumnLabel,         0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets( 10,  5,  5,  5 ), 0, 0 ),
            new GridItem( suppressColumnBox,           1, 0, 2, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 10,  5,  5,  5 ), 0, 0 ),
            new GridItem( showAsGroupsBox,             3, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.NO_INSETS, 0, 0 ),
            new GridItem( graphicalExplorerLabel,      0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets( 10,  5,  5,  5 ), 0, 0 ),
            new GridItem( graphicalExplorerPanel,      1, 1, 2, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 10,  5,  5,  5 ), 0, 0 ),
            new GridItem( pivotLabel,                  3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets( 10,  5,  5,  5 ), 0, 0 ),
            new GridItem( pivotPanel,                  4, 1, 2, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 10,  5,  5,  5 ), 0, 0 ),
            new GridItem( pageHeaderBox,               0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.NO_INSETS, 0, 0 ),
            new GridItem( verticalHeadersBox,          0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.NO_INSETS, 0, 0 ),
         };

      GridItem.layoutGrid( gridPanel, grid );
      add( gridPanel, BorderLayout.NORTH );
   }

   /**
    * @return Returns the showAsGroups.
    */
   public boolean isShowAsGroups()
   {
      // Returns the checkbox's current state, which can differ from the stored definition until
      // saveDetails runs.
      return showAsGroupsBox.isSelected();
   }


   public GraphicalExplorerConfig getGraphicalExplorerConfig()
   {
      // Callers read the graphical explorer configuration here, because saveDetails does not write
      // it.
      return ( GraphicalExplorerConfig )graphicalExplorerPanel.getValue();
   }
}
