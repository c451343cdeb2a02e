/*
 * Maintains a table of report templates of one type in an edit dialog, with buttons to add,
 * delete, upload a file into, view and search templates. Adding asks ReportTemplateFactory for a
 * new template of the dialog's type, and deleting asks the server first unless the record has no
 * id. Uploading loads a chosen file into the in-memory template, sets its file name and marks it
 * modified. Viewing uses that in-memory copy when a file name is set, and otherwise fetches the
 * template from the server before writing it to a temporary file and opening it. While the report
 * peer reports control locked, add, delete and upload stay disabled.
 */
package com.prinonex.admin;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.HTMLTemplate;
import com.prinonex.common.PDFTemplate;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTemplateFactory;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.common.WordTemplate;
import com.prinonex.common.XSLTemplate;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.SearchDialog;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.ButtonBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

public class ReportTemplateMaintenancePanel extends RecordEditDialog<ReportTemplate>
{
   private final static String helpTopic = "template_maintenance";
   private JButton viewButton;
   private JButton uploadButton;
   /**
    * Template type string handed to the factory in prepareAdd; the constructor parameter of the
    * same value also prefixes the dialog title.
    */
   private String templateType;

   public ReportTemplateMaintenancePanel( Component owner, String templateType )
   {
      // The title joins the type and the bundle's ReportTemplates.title text with a single space,
      // and the peer's locked state is read once here and passed to the base dialog.
      super( owner,
            new ReportTemplateTableModel(),
            templateType + " " + SMDResourceBundle.getInstance().getString( "ReportTemplates.title" ),
            234,
            true,
            null,
            helpTopic,
            true,
            false,
            AdminReportPeer.peer().isControlLocked() );

      this.templateType = templateType;
      setSize( 700, 300 );
   }

   @Override
   public void setRows( List<ReportTemplate> records )
   {
      super.setRows( records );
      // Widens the second column (index 1) every time rows are loaded, after the base class has
      // put the records into the table.
      table.getColumnModel().getColumn( 1 ).setPreferredWidth( 200 );
   }

   @Override
   protected void prepareAdd()
   {
      // The new template comes from the factory for this dialog's type, and this method only adds
      // it to the model.
      model.addRecord( ReportTemplateFactory.getInstance().createTemplate( templateType ) );
   }

   @Override
   protected void deleteRow( int rowIndex )
   {
      try
      {
         ReportTemplate template = getRecord( rowIndex );
         boolean canDelete = false;

         // A record with a null or empty id is removed without asking the server; any other record
         // is removed only when canDeleteEntity, called with "TM" and the id, returns true.
         if ( Utils.checkNullEmpty( template.getId() )  )
         {
            canDelete = true;
         }
         else
         {
            canDelete = AdminServerClient.getInstance().canDeleteEntity( "TM", template.getId() );
         }

         if ( canDelete )
         {
            super.deleteRow( rowIndex );
         }
         else
         {
            // A refused delete leaves the row in place and shows the localized cannot-delete
            // message.
            DialogUtils.showError( this, SMDResourceBundle.getInstance().getMessage( "ReportTemplatesDialog.cannotDelete" ) );
         }
      }
      catch ( ServerException se )
      {
         // A ServerException from the check is shown as an error, and the row is not deleted.
         DialogUtils.showError( this, se.getMessage() );
      }
   }

   @Override
   public void buildUi()
   {
      JPanel gridPanel = new JPanel();
      addButton = new JButton( SMDResourceBundle.getInstance().getCommonString( "add.label" ) );
      addButton.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               addRecord();
            }
         } );
      deleteButton = new JButton( SMDResourceBundle.getInstance().getCommonString( "delete.label" ) );
      deleteButton.setEnabled( false );
      deleteButton.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               DialogUtils.requireSelection( table );
               int[] rows = table.getSelectedRows();

               // Rows are deleted from the highest selected index down, because each removal
               // shifts the rows after it: with rows 1 and 3 selected, deleting 3 first keeps
               // index 1 valid, whereas deleting 1 first would move the old row 3 to index 2.
               for ( int i = rows.length - 1; i >= 0; --i )
               {
                  deleteRow( rows[i] );
               }
            }
         } );

      viewButton = new JButton( SMDResourceBundle.getInstance().getString( "view.label" ) );
      viewButton.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               // getSelectedRow gives the first selected row, or -1 when nothing is selected, and
               // that value is passed on as is.
               int row = table.getSelectedRow();
               openTemplate( row );
            }
         } );

      uploadButton = new JButton( SMDResourceBundle.getInstance().getString( "upload.label" ) );
      uploadButton.addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               int row = table.getSelectedRow();
               uploadFile( row );
            }
         } );

      searchButton = new JButton( SMDResourceBundle.getInstance().getCommonString( "search.label" ) );
      searchButton.setMnemonic( KeyEvent.VK_S );
      ActionListener listener = new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               DialogUtils.requireSelection( table );
               SearchDialog searchDialog = new SearchDialog( ReportTemplateMaintenancePanel.this, table );
               searchDialog.prepare();
               searchDialog.setVisible( true );
            }
         };
      searchButton.addActionListener( listener );

      // The table views the model through ResultTableHelper, and the same helper is linked back to
      // the table and given to the header renderer.
      sortModel = new ResultTableHelper( model );

      table = new JTable( sortModel );
      sortModel.setTable( table );
      table.getTableHeader().setDefaultRenderer( new HeaderRenderer( sortModel ) );
      table.setRowHeight( 20 );
      // Only add, delete and upload go to the button panel; view and search sit outside it, so the
      // lock branch below leaves them enabled.
      buttonPanel = new TableButtonPanel( table, addButton, deleteButton, uploadButton )
         {
            @Override
            protected void updateButtons()
            {
               // The lock is re-read on every update, so while it holds the three buttons stay
               // disabled whatever the selection; otherwise the base class decides their state.
               if ( AdminReportPeer.peer().isControlLocked() )
               {
                  addButton.setEnabled( false );
                  deleteButton.setEnabled( false );
                  ReportTemplateMaintenancePanel.this.uploadButton.setEnabled( false );
               }
               else
               {
                  super.updateButtons();
               }

            }
         };

      GridItem[] grid = new GridItem[]
         {
            new GridItem( buttonPanel, 0, 0, 2, 6, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.NO_INSETS, 0, 0 ),
            new GridItem( addButton, 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0 ),
            new GridItem( deleteButton, 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0 ),
            new GridItem( uploadButton, 2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0 ),
            new GridItem( viewButton, 2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0 ),
            new GridItem( searchButton, 2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0 )
         };

      GridItem.layoutGrid( gridPanel, grid );

      // The button bar from the base class is placed below the grid.
      ButtonBar buttonBar = createButtonBar();
      getContentPane().add( gridPanel, BorderLayout.CENTER );
      getContentPane().add( buttonBar, BorderLayout.SOUTH );
   }

   /**
    * Opens the template in the given row with the system's default application
    */
   protected void openTemplate( int rowId )
   {
      ReportTemplate theTemplate = getRecord( rowId );
      File tmpFile = null;

      // uploadFile sets the file name, so after an upload the next view shows the uploaded content
      // instead of the server copy.
      try
      {
         // load the stored template from the server when no local file has been set
         ReportTemplate template = theTemplate.getFileName() == null ? AdminServerClient.getInstance().loadReportTemplate( theTemplate.getId() ) : theTemplate;

         // The temporary file's suffix follows the template's class so the shell picks a matching
         // application; a Word template supplies its own extension, and any other subtype returns
         // without opening anything.
         if ( template instanceof PDFTemplate )
         {
            tmpFile = File.createTempFile( "PDF Template", ".pdf" );
         }
         else if ( template instanceof HTMLTemplate )
         {
            tmpFile = File.createTempFile( "HTML Template", ".html" );
         }
         else if ( template instanceof XSLTemplate )
         {
            tmpFile = File.createTempFile( "XSL Template", ".xsl" );
         }
         else if ( template instanceof WordTemplate )
         {
            tmpFile = File.createTempFile( "Word Template", ( ( WordTemplate )template ).getFileExt() );
         }
         else
         {
            return;
         }

         template.saveAsFile( tmpFile );
         // The rundll32 FileProtocolHandler command asks Windows to open the file with its
         // associated application; exec starts the process and does not wait for it.
         String cmd = "rundll32 url.dll,FileProtocolHandler " + tmpFile.getAbsolutePath();
         Runtime.getRuntime().exec( cmd );
      }
      catch ( Exception e )
      {
         // Any failure, from the server load through writing the file to the launch, is both shown
         // to the user and logged.
         DialogUtils.showError( this, e.getMessage() );
         ClientLogger.logException( e );
      }
   }

   /**
    * Uploads a raw file for this template
    */
   protected void uploadFile( int rowId )
   {
      ReportTemplate template = getRecord( rowId );
      String fileName = null;

      try
      {
         // The chooser filter follows the template subtype; a template of any other subtype leaves
         // fileName null, so the method returns at the check below without changing anything or
         // repainting.
         if ( template instanceof PDFTemplate )
         {
            fileName = DialogUtils.chooseFile( this, "PDF Files (*.pdf)", ".pdf", FileDialogSettings.getInstance().getLastDirectory() );
         }
         else if ( template instanceof HTMLTemplate )
         {
            fileName = DialogUtils.chooseFile( this, "HTML Files (*.htm,*.html)", ".htm,.html", FileDialogSettings.getInstance().getLastDirectory() );
         }
         else if ( template instanceof XSLTemplate )
         {
            fileName = DialogUtils.chooseFile( this, "XSL Files (*.xsl)", ".xsl", FileDialogSettings.getInstance().getLastDirectory() );
         }
         else if ( template instanceof WordTemplate )
         {
            fileName = DialogUtils.chooseFile( this, "Word Files (*.doc,*.xml,*.rtf)", ".doc,.xml,.rtf", FileDialogSettings.getInstance().getLastDirectory() );
         }

         if ( fileName == null )
         {
            return;
         }

         if ( fileName != null )
         {
            // Remembers the chosen file's folder so the next chooser opens there.
            FileDialogSettings.getInstance().setLastDirectory( new File( fileName ).getParentFile() );
         }

         // The file name, date and modified flag are set only if loadFile returns normally; if it
         // throws, only the error is shown.
         template.loadFile( new File( fileName ) );
         template.setFileName( fileName );
         template.setUpdatedDate( new Date() );
         template.setModified( true );
      }
      catch ( Exception e )
      {
         DialogUtils.showError( this, e.getMessage() );
      }

      // Reached after a successful load and also after an error, so the table redraws with the new
      // file name and date when they were set.
      repaint();
   }
}
