/*
 * Shows report notes in a filterable, searchable hierarchical table whose rows expand to show the
 * full note. Add, modify and delete go to a NotesController by note id, after view rows are
 * converted to model rows with getActualRowAt. The nested model supplies author, attachment count,
 * last-updated date and text columns, and marks each row expandable with the note itself as the
 * child value. NoteChildFactory turns that note into a panel holding its title and HTML body,
 * whose links dispatch edit, delete, attachment-delete or open actions to the controller. Column
 * widths, selection colour and the date renderer are applied on each setRecords.
 */
package com.prinonex.reporter.notes;

import com.jidesoft.grid.AutoFilterBox;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.AutoFilterTableHeaderEditor;
import com.jidesoft.grid.AutoFilterTableHeaderRenderer;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.CellStyleProvider;
import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.HierarchicalTableComponentFactory;
import com.jidesoft.grid.HierarchicalTableModel;
import com.jidesoft.grid.TreeLikeHierarchicalPanel;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.SearchableUtils;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDReportNote;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.RecordTableModel;
import com.prinonex.ui.RecordTablePanel;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class NoteTablePanel extends RecordTablePanel<SMDReportNote>
{
    /**
     * Pixel widths for author, attachment count, last-updated date and note text, in model column
     * order, applied in setRecords.
     */
    private static final int[] columnWidths = {300,50,200,400};

    /**
     * Receives every add, edit and delete request, from the buttons and from links inside expanded
     * notes alike.
     */
    private NotesController noteActions;
	
	public NoteTablePanel(RecordTableModel<SMDReportNote> model, final NotesController noteActions)
	{
		super(model, true, false);
		this.noteActions = noteActions;
	}
	
	@Override
	public void buildLayout()
	{		
		setLayout(new BorderLayout());

		JPanel buttonGridsPanel = new JPanel();

		// Buttons and table must exist before the TableButtonPanel is built from them.
		createButtons();

		createTable();

		if (reorderable)
		{
            buttons =
                new TableButtonPanel(
					table, addButton, deleteButton, modifyButton, extraButtons, false, false);
		}
		else
			buttons =
                new TableButtonPanel(
					table, addButton, deleteButton, modifyButton, null, false, false)
            {
                // Open and delete are enabled only for a valid selection: in single-edit mode
                // exactly one row whose note isEditable, in multi-edit mode one or more rows. When
                // openButton is null, enable stays false, so delete is disabled too.
                @Override
                protected void updateButtons()
                {
                    super.updateButtons();
					
					boolean enable = false;				
					
					if (openButton != null)
					{				
		            	if (!multiEditAllowed)
						{
			                if (table.getRowCount() > 0 && table.getSelectedRows().length == 1)
			                {
			                	// The selected index is a view row; it is converted to the model
			                	// row before indexing the note list.
			                	int idx = ((HierarchicalTable)table).getActualRowAt(table.getSelectedRow());
			                	enable = Utils.checkNullEmpty(
									NoteTablePanel.this.model.getRows()) ? false :
									NoteTablePanel.this.model.getRows().get(idx).isEditable();
			                }
						}
						else
						{
			                if (table.getRowCount() > 0 && table.getSelectedRows().length >= 1)
								enable = true;
			             }
					 }
					 
					 if (openButton != null) openButton.setEnabled(enable);
					 if (deleteButton != null) deleteButton.setEnabled(enable);
					 
					 updateExtraButtons();
                }
            };

		// y counts the button rows stacked in grid column 2, beside the table that spans two
		// columns and ten rows.
		int y = 0;

		if (reorderable)
		{		
			GridItem.layout(
				buttonGridsPanel,
				new GridItem[] {
					new GridItem(
						buttons,
						0, 0,
						2, 10,
						1, 1,
						GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH,
						GridItem.TABLE_INSETS,
						0, 0),
					new GridItem(addButton, 2, y++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
					new GridItem(modifyButton, 2, y++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
					new GridItem(deleteButton, 2, y++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
					new GridItem(upButton, 2, y++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
					new GridItem(downButton, 2, y++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0)});
		}
		else		
			GridItem.layout(
				buttonGridsPanel,
				new GridItem[] {
					new GridItem(
						buttons,
						0, 0,
						2, 10,
						1, 1,
						GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH,
						GridItem.TABLE_INSETS,
						0, 0),
					new GridItem(addButton, 2, y++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
					new GridItem(modifyButton, 2, y++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
					new GridItem(deleteButton, 2, y++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0)});		

		// Hidden after layout, so the button keeps its grid slot but is not shown.
		if (!modifiable)
			modifyButton.setVisible(false);

		this.add(buttonGridsPanel, BorderLayout.CENTER);
	}

    @SuppressWarnings("serial")
    @Override
    protected void createTable()
    {
        table =
        	new HierarchicalTable(model)
        	{
                @Override
                public String getToolTipText(MouseEvent event)
                {
                    // Tooltips come from the panel per mouse position, so they can differ for each
                    // cell.
                    return NoteTablePanel.this.getCellToolTip(event);
                }
            };

        ((HierarchicalTable)table).setSelectionMode(
        	ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        ((HierarchicalTable)table).setComponentFactory(new NoteChildFactory());

        ((HierarchicalTable)table).setPaintMarginBackground(false);

        ((HierarchicalTable)table).setCellStyleProvider(
        	new CellStyleProvider()
        	{
				public CellStyle getCellStyleAt(
					TableModel tableModel,
					int rowIndex,
					int columnIndex)
				{
					// A fresh style for each cell, with 4 pixels of padding on both sides; the
					// attachment-count column is centred.
					CellStyle style = new CellStyle();
			
					int gap = 4;
					style.setBorder(new EmptyBorder(1, gap, 1, gap));

					if (columnIndex == 1)
						style.setHorizontalAlignment(JLabel.CENTER);
						
					// rowIndex is a view row, so it is mapped to the model row before the note's
					// access type is read.
					int rowIdx = 
						((HierarchicalTable)table).getActualRowAt(rowIndex);

					// access type 1 marks a private note
					if (!Utils.checkNullEmpty(model.getRows()) && 
						model.getRows().get(rowIdx).getAccessType() == 1)
					{
						style.setBackground(
							SMDResourceBundle.getInstance().getColor(
								"PrivateNoteBackgroundColor"));
					}
					else
					{
						style.setBackground(
							SMDResourceBundle.getInstance().getColor(
								"PublicNoteBackgroundColor"));
					}

					return style;
				}
        	});

        // Registration is needed because the overridden getToolTipText is only asked when the
        // tooltip manager knows the component.
        ToolTipManager.sharedInstance().registerComponent(table);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        table.getTableHeader().setPreferredSize(new Dimension(500, 22));

        table.setRowHeight(22);

        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);

		// The filter header replaces the default header, and the searchable is installed once the
		// table is fully set up.
		setupFilterHeader();
		
		this.installSearchable();
	}

	protected void setupFilterHeader()
	{
		AutoFilterTableHeader header =
		new AutoFilterTableHeader(table)
		{
			@Override
			protected void customizeAutoFilterBox(final AutoFilterBox autoFilterBox)
			{
				super.customizeAutoFilterBox(autoFilterBox);

				// Makes each JLabel inside every filter box bold, deriving from the box's own
				// font.
				JideSwingUtilities.setRecursively(
					autoFilterBox,
					new JideSwingUtilities.Handler()
					{
						public boolean condition(Component c)
						{
							return c instanceof JLabel;
						}

						public void action(Component c)
						{
							c.setFont(
								autoFilterBox.getFont().deriveFont(Font.BOLD));
						}

						public void postAction(Component c)
						{}
					});
			}
		};

		header.setShowFilterIcon(true);

		// Lets a column filter match several chosen values at once.
		header.setAllowMultipleValues(true);

		//turning auto-filtering on
		header.setAutoFilterEnabled(true);

		//changing the column render settings
		header.getDefaultEditor().
			setHorizontalAlignment(JLabel.CENTER);
		((AutoFilterTableHeaderRenderer)header.getDefaultRenderer()).
			setHorizontalAlignment(JLabel.CENTER);

		table.setTableHeader(header);
	}

	private void installSearchable()
	{
		Searchable searchable = SearchableUtils.installSearchable(table);

		// Repeats continue searching after the last match, and fromStart false lets text match
		// anywhere in a cell rather than only at its start.
		searchable.setRepeats(true);
		searchable.setFromStart(false);

		// Ctrl+F opens the bar at the bottom of the panel and closing removes it; revalidating
		// makes the layout update immediately.
		SearchableBar searchableBar = SearchableBar.install(
			searchable,
			KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK),
			new SearchableBar.Installer()
			{
				public void openSearchBar(SearchableBar searchableBar)
				{
					NoteTablePanel.this.add(searchableBar, BorderLayout.PAGE_END);
					NoteTablePanel.this.invalidate();
					NoteTablePanel.this.revalidate();
				}

				public void closeSearchBar(SearchableBar searchableBar)
				{
					NoteTablePanel.this.remove(searchableBar);
					NoteTablePanel.this.invalidate();
					NoteTablePanel.this.revalidate();
				}
			});

		searchableBar.setVisibleButtons(39);
	}

	@Override
	public void onAdd()
	{
		// No row is added locally; the controller creates the note and is expected to refresh the
		// records.
		noteActions.addNote();	
	}
	
	@Override
	public void deleteRow(int row)
	{
    	// Converts the view row to the model row so the right note's id is used after sorting or
    	// filtering.
    	int idx = ((HierarchicalTable)table).getActualRowAt(row);
				
		noteActions.deleteNote(model.getRows().get(idx).getId());
	}
    
    @Override
    public void modifyRow(int row)
    {
    	int idx = ((HierarchicalTable)table).getActualRowAt(row);
		
		noteActions.editNote(model.getRows().get(idx).getId());
    }

    @Override
    public void setRecords(List<SMDReportNote> l)
    {
        // Widths, selection colour and renderer are applied after the base class repopulates the
        // table, so they act on its current columns.
        super.setRecords(l);
		table.setSelectionBackground(
			SMDResourceBundle.getInstance().getColor(
				"NoteSelectionBackgroundColor"));

		IconLoader.setColumnWidths(table, columnWidths);
		
		// Column 2 holds the last-updated date; Date values are shown in the application date
		// format, and anything else is passed through unchanged.
		table.getColumnModel().getColumn(2).setCellRenderer(
			new DefaultTableCellRenderer()
			{
				@Override
				public Component getTableCellRendererComponent(
					JTable table,
					Object value,
					boolean isSelected,
					boolean hasFocus,
					int row,
					int column)
				{
					if (value instanceof Date)
						value = SMDDefaults.getInstance().getSMDDateFormat().format((Date)value);

					return super.getTableCellRendererComponent(
							table,
							value,
							isSelected,
							hasFocus,
							row,
							column);
				}
			});
    }   

	protected JTable getTable()
	{
		return table;
	}
	
	private class NoteChildFactory implements HierarchicalTableComponentFactory
	{
		public Component createChildComponent(final HierarchicalTable hierarchicalTable, Object value,
											  int row) {
			// A null child value gets an empty panel instead of a cast failure.
			if (value == null) {
				return new JPanel();
			}

			final SMDReportNote aNote = (SMDReportNote) value;

			// Title text area
			final JTextArea titleTxtArea = new JTextArea();
			titleTxtArea.setBackground(Color.white);
			titleTxtArea.setEditable(false);

			// Note text (HTML) shown in an editor pane
			final JEditorPane notePane = new JEditorPane();

			notePane.setEditable(false);
			notePane.setContentType("text/html");
			notePane.setBorder(null);
			notePane.setBackground(Color.white);
			// Link descriptions carry an action prefix followed by an id, so "NOTE_EDIT42" calls
			// editNote("42"); any other link is handed to openLink.
			notePane.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent event) {
					if (event.getEventType() ==
						HyperlinkEvent.EventType.ACTIVATED ) {
						String url = event.getDescription();

						if (url.startsWith("NOTE_EDIT")) {
							String id = url.substring("NOTE_EDIT".length());

							noteActions.editNote(id);
						} else if (url.startsWith("NOTE_DELETE")) {
							String id = url.substring("NOTE_DELETE".length());

							noteActions.deleteNote(id);
						} else if (url.startsWith("ATTACHMENT_DELETE")) {
							String attachId =
								url.substring("ATTACHMENT_DELETE".length());

							noteActions.deleteAttachment(attachId);
						} else {
							noteActions.openLink(url);
						}
					}
				}
			});

			titleTxtArea.setText(aNote.getText());

			String note = aNote.getHTMLString();

			notePane.setText(note);
			// Scrolls the HTML pane to the top so a long note opens at its start.
			notePane.setCaretPosition(0);

			JPanel p = new JPanel(new BorderLayout());

			// The plain title sits above the HTML body, which is placed in the south slot.
			p.add(titleTxtArea, BorderLayout.CENTER);
			p.add(notePane, BorderLayout.SOUTH);

			TreeLikeHierarchicalPanel panel = new TreeLikeHierarchicalPanel();

			panel.setLayout(new BorderLayout());
			panel.add(p, BorderLayout.CENTER);

			return panel;
		}

		/**
		 * Nothing is released here, because each child component holds only its own Swing widgets.
		 */
		public void destroyChildComponent(HierarchicalTable hierarchicalTable, Component component, int row) {
		}
    }
	
    public static class NoteTableModel extends RecordTableModel<SMDReportNote>
								  implements HierarchicalTableModel
    {
		private static
		final String[] columnNames = {
			SMDResourceBundle.getInstance().getString("SMDNotesTablePanel.author.label"),
			SMDResourceBundle.getInstance().getString("SMDNotesTablePanel.ifAttachments.label"),
			SMDResourceBundle.getInstance().getString("SMDNotesTablePanel.lastUpdatedDate.label"),
			SMDResourceBundle.getInstance().getString("SMDNotesTablePanel.notes.label")};

		public NoteTableModel()
		{
			super(columnNames);
		}

        @Override
        public boolean isCellEditable(int r, int c)
        {
            // Every cell is read-only; notes change only through the controller.
            return false;
        }

        @Override
        public Object getValueAt(int r, int c)
        {
        	SMDReportNote note = rows.get(r);

			if (c == 0)
			{
				// Falls back to the login name when both names are empty; first name "Ann" with no
				// last name yields "Ann " with a trailing space.
				if (Utils.checkNullEmpty(note.getUserFirstName()) &&
					Utils.checkNullEmpty(note.getUserLastName()))
				{
					return note.getUser();
				}
				else
				{
					StringBuilder userName = new StringBuilder();
					if (!Utils.checkNullEmpty(note.getUserFirstName()))
					{
						userName.append(note.getUserFirstName());
						userName.append(" ");
					}

					if (!Utils.checkNullEmpty(note.getUserLastName()))
						userName.append(note.getUserLastName());

					return userName.toString();
				}
			}
			else if (c == 1)
			{
				// Shows the attachment count, or a blank rather than 0 when there are none.
				if (!Utils.checkNullEmpty(note.getAttachments()))
					return note.getAttachments().size();
				else
					return "";
			}
			else if (c == 2)
				return note.getLastUpdatedDate();
			else if (c == 3)
				return note.getText();

            return null;
        }

		/**
		 * Each row is expandable and has a child, so any note can be opened.
		 */
		public boolean isExpandable(int row)
        {
            return true;
        }

        public boolean hasChild(int row)
        {
            return true;
        }

        public boolean isHierarchical(int row)
        {
            return true;
        }

        public Object getChildValueAt(int row)
        {
            // The child value is the note itself, which NoteChildFactory casts back to
            // SMDReportNote.
            return rows.get(row);
        }
    }
}
