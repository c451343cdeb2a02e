package com.prinonex.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This class helps to show a table with a row header panel.
 * 
 *
 */
public class TableButtonPanel extends JPanel
{
   protected JTable table;
   protected JTable rowHeaderTable;
   protected RowCountTableModel rowHeaderModel;
   protected JScrollPane scrollPane;
   protected JViewport rowHeaderViewport;

   protected JButton addButton;
   protected JButton deleteButton;
   protected JButton openButton;
   protected JButton extraButtons[];
   protected boolean actionsEnabled = true;
   protected boolean rowHeaderShown;
   protected boolean multiEditAllowed = false;
   protected Color backgroundColor = Color.white;

   /**
    * Constructor for the panel that has the table with no default actions
    * 
    * @param table
    */
   public TableButtonPanel(JTable table)
   {
      this(table, null, null, null);
   }

   /**
    * constructor for the panel that has the table with 3 actions.
    * 
    * @param table
    * @param addButton
    * @param deleteButton
    * @param openButton
    */
   public TableButtonPanel(JTable table, JButton addButton, JButton deleteButton, JButton openButton)
   {
      this(table, addButton, deleteButton, openButton, null);
   }

   /**
    * Constructor for the panel that has the table with 3 actions and extra ones. otherwise just pass null button.
    * 
    * @param table
    *           Table to edit
    * @param addButton
    *           Add Button
    * @param deleteButton
    *           Delete button
    * @param openButton
    * @param extra
    */
   public TableButtonPanel(JTable table, JButton addButton, JButton deleteButton, JButton openButton,
         JButton[] extra)
   {
      this(table, addButton, deleteButton, openButton, extra, false);
   }

   /**
    * @param table
    * @param addButton
    * @param deleteButton
    * @param openButton
    * @param extra
    * @param isMultiEditAllowed
    */
   public TableButtonPanel(JTable table, JButton addButton, JButton deleteButton, JButton openButton,
         JButton[] extra, boolean isMultiEditAllowed)
   {
      this(table, addButton, deleteButton, openButton, extra, isMultiEditAllowed, true);
   }

   /**
    * @param table
    * @param addButton
    * @param deleteButton
    * @param openButton
    * @param extra
    * @param isMultiEditAllowed
    * @param isShowRowHeader
    */
   public TableButtonPanel(JTable table, JButton addButton, JButton deleteButton, JButton openButton,
         JButton[] extra, boolean isMultiEditAllowed, boolean isShowRowHeader)
   {
      this.table = table;
      this.addButton = addButton;
      this.openButton = openButton;
      this.deleteButton = deleteButton;
      this.extraButtons = (extra == null) ? null : extra.clone();
      this.multiEditAllowed = isMultiEditAllowed;
      rowHeaderShown = isShowRowHeader;
      updateButtons();

      buildLayout();
   }

   private void buildLayout()
   {
      /**
       * need to add index column to the table if needed.
       */
      if (rowHeaderShown)
      {
         // The header is a one-column table showing row numbers. Its row count mirrors the main
         // table's.
         rowHeaderModel = new RowCountTableModel();
         rowHeaderModel.setRowCount(table.getRowCount());
         rowHeaderTable = new JTable(rowHeaderModel);

         // Modify colors to props.
         rowHeaderTable.setForeground(UIManager.getColor("TableHeader.foreground"));
         rowHeaderTable.setBackground(UIManager.getColor("TableHeader.background"));
         rowHeaderTable.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
         rowHeaderTable.setFont(UIManager.getFont("TableHeader.font"));
         rowHeaderTable.setRowSelectionAllowed(true);
         rowHeaderTable.setColumnSelectionAllowed(false);
         rowHeaderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

         rowHeaderViewport = new JViewport();
         // Both branches set white whenever backgroundColor is non-null, and backgroundColor
         // starts as white. Real colours are applied only through setBackgroundColor.
         if (backgroundColor != null)
            rowHeaderViewport.setBackground(Color.white);
         else
            rowHeaderViewport.setBackground(backgroundColor);

         rowHeaderViewport.setView(rowHeaderTable);
         TableColumn column = rowHeaderTable.getColumnModel().getColumn(0);

         column.setPreferredWidth(35);
         column.setMinWidth(35);
         column.setMaxWidth(35);

         rowHeaderViewport.setPreferredSize(rowHeaderTable.getMaximumSize());
      }

      // scrollpane
      scrollPane = new ResultScrollPane(table);
      if (rowHeaderShown)
      {
         scrollPane.setRowHeader(rowHeaderViewport);

         // Copies the header's vertical scroll position to the main viewport, so the row numbers
         // and the rows stay aligned when the header is scrolled.
         scrollPane.getRowHeader().addChangeListener(new ChangeListener()
         {
            // listening for changes in the row content view
            private JViewport viewport = scrollPane.getViewport();

            @Override
            public void stateChanged(ChangeEvent e)
            {
               // Get the event source
               JViewport vp = (JViewport) e.getSource();
               // Get the view position
               Point point = vp.getViewPosition();
               // Set the new parent view position
               Point thisPoint = viewport.getViewPosition();
               if (point.y != thisPoint.y)
               {
                  thisPoint.y = point.y;
                  viewport.setViewPosition(thisPoint);
               }
            }
         });
      }
      if (backgroundColor != null)
         scrollPane.getViewport().setBackground(Color.white);
      else
         scrollPane.getViewport().setBackground(backgroundColor);

      TableModel model = table.getModel();
      model.addTableModelListener(new TableModelListener()
      {

         @Override
         public void tableChanged(TableModelEvent e)
         {
            // first update row count
            if (rowHeaderShown)
            {
               // When the model has no columns the header count is cleared. When it has no rows
               // the header viewport is detached and then reattached once rows appear.
               if (model.getColumnCount() != 0)
               {
                  rowHeaderModel.setRowCount(model.getRowCount());
                  if (model.getRowCount() == 0)
                     scrollPane.setRowHeader(null);
                  else
                     scrollPane.setRowHeader(rowHeaderViewport);
               } else
                  rowHeaderModel.setRowCount(0);
            }

            // now select the last changed row
            final int lastRow = e.getLastRow();
            // Selection runs later via invokeLater so it happens after the table has processed the
            // same model event. Otherwise the new row index may not yet be valid.
            if (e.getType() == TableModelEvent.INSERT)
            {
               SwingUtilities.invokeLater(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     // select the last row inserted
                     if ((lastRow != -1) && (lastRow < model.getRowCount()))
                        table.setRowSelectionInterval(lastRow, lastRow);
                  }
               });
            } else if (e.getType() == TableModelEvent.DELETE)
            {
               SwingUtilities.invokeLater(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     // If the deleted row was the last one, lastRow now equals the row count, so
                     // the previous row is selected. Otherwise the row that moved into its place
                     // is selected. Either way the index is checked against the current count.
                     if (lastRow == model.getRowCount()) // last row
                     {
                        if (((lastRow - 1) != -1) && ((lastRow - 1) < model.getRowCount()))
                           table.setRowSelectionInterval(lastRow - 1, lastRow - 1);
                     } else
                     // not last row
                     {
                        if ((lastRow != -1) && (lastRow < model.getRowCount()))
                           table.setRowSelectionInterval(lastRow, lastRow);
                     }
                  }
               });
            }

         }
      });

      // listen to changes in the table. we will do our stuff in handleSelection
      // change
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         @Override
         public void valueChanged(ListSelectionEvent e)
         {
            selectionChanged();
         }
      });

      // call open button when table is double clicked
      table.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            if (e.getClickCount() >= 2)
            {
               if (table.getSelectedRow() == -1)
                  return;
               if (openButton != null)
                  openButton.doClick();
            }
         }
      });

      // help delete button
      table.addKeyListener(new KeyListener()
      {
         @Override
         public void keyReleased(KeyEvent e)
         {
         }

         @Override
         public void keyTyped(KeyEvent e)
         {
         }

         @Override
         public void keyPressed(KeyEvent e)
         {
            if ((e.getKeyCode() == KeyEvent.VK_DELETE) && (deleteButton != null))
            {
               deleteButton.doClick();
            }
         }
      });

      if (rowHeaderShown)
      {
         rowHeaderTable.addKeyListener(new KeyListener()
         {
            @Override
            public void keyTyped(KeyEvent e)
            {
            }

            @Override
            public void keyReleased(KeyEvent e)
            {

            }

            @Override
            public void keyPressed(KeyEvent e)
            {
               if ((e.getKeyCode() == KeyEvent.VK_DELETE) && (deleteButton != null))
               {
                  deleteButton.doClick();
               }

            }
         });

         rowHeaderTable.setRowHeight(table.getRowHeight());
         // Sharing the selection model means that clicking a row number selects that row in the
         // main table.
         rowHeaderTable.setSelectionModel(table.getSelectionModel());
      }
      setLayout(new BorderLayout());
      add(scrollPane);

   }

   protected void selectionChanged()
   {
      updateButtons();
   }

   /**
    * @param actionsEnabled
    *           the actionsEnabled to set
    */
   public void setActionsEnabled(boolean actionsEnabled)
   {
      this.actionsEnabled = actionsEnabled;
   }

   /**
    * Enables or disables the row actions: disabled, every action button is greyed out and stays
    * so; enabled, the buttons follow the selection again.
    */
   public void setButtonsEnabled(boolean enabled)
   {
      this.actionsEnabled = enabled;
      if (addButton != null)
         addButton.setEnabled(enabled);
      if (enabled)
      {
         updateButtons();
         return;
      }
      for (JButton b : new JButton[] { deleteButton, openButton })
      {
         if (b != null)
            b.setEnabled(false);
      }
      if (extraButtons != null)
      {
         for (JButton b : extraButtons)
         {
            if (b != null)
               b.setEnabled(false);
         }
      }
   }

   public void setEditable(boolean editable)
   {
      setButtonsEnabled(editable);
   }

   /** Sets the buttons again from the current selection. */
   public void refreshButtons(int row)
   {
      updateButtons();
   }

   public void setBackgroundColor(Color bg)
   {
      backgroundColor = bg;
      scrollPane.getViewport().setBackground(backgroundColor);
      if (rowHeaderShown)
         rowHeaderViewport.setBackground(backgroundColor);
   }

   /**
    * will enable disable buttons per selection
    */
   protected void updateButtons()
   {

      // buttons are left as they are when actions are disabled
      if (!actionsEnabled)
         return;

      if (openButton != null)
      {
         boolean open;
         if (!multiEditAllowed)
         {
            // Open requires exactly one selected row unless multi-edit is allowed, in which case
            // one or more rows will do.
            if ((table.getRowCount() > 0) && (table.getSelectedRows().length == 1))
               open = true;
            else
               open = false;

         } else
         {
            if ((table.getRowCount() > 0) && (table.getSelectedRows().length >= 1))
               open = true;
            else
               open = false;
         }
         openButton.setEnabled(open);
      }

      // ok now for delete
      boolean select = false;
      if ((table.getRowCount() > 0) && (table.getSelectedRows().length != 0))
         select = true;
      if (deleteButton != null)
         deleteButton.setEnabled(select);

      updateExtraButtons();
   }

   /**
    * each module can override as needed to get extra buttons below
    */
   protected void updateExtraButtons()
   {
      updateSelectionButtons();
   }

   protected void updateSelectionButtons()
   {

      // for the extra, all depend on if we have selection or if we don't have selection
      boolean select = false;
      if ((table.getRowCount() > 0) && (table.getSelectedRows().length != 0))
         select = true;

      if (extraButtons != null)
      {
         for (JButton extraButton : extraButtons)
         {
            if (extraButton != null)
               extraButton.setEnabled(select);
         }
      }

   }

   public void removeExtraButton(int i)
   {
      // A slot set to null is skipped by updateExtraButtons. The index must lie inside the extra
      // array.
      extraButtons[i] = null;
   }

   /**
    * @return the rowHeaderTable
    */
   public JTable getRowHeaderTable()
   {
      return rowHeaderTable;
   }

   /**
    * @return the scrollPane
    */
   public JScrollPane getScrollPane()
   {
      return scrollPane;
   }

   public static void showDemo(String[] args)
   {
      JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setSize(600, 400);

      JTable table = new JTable(100, 5);
      TableButtonPanel panel = new TableButtonPanel(table);
      frame.getContentPane().add(panel);
      frame.setVisible(true);
   }
}
