/*
 * Shows a note's attachments as a one-column table in which only newly added rows can pick a file
 * from disk. The add button ends any cell edit in progress, then appends a blank attachment
 * flagged new. setRecords installs a file-chooser editor on the column, and the nested model turns
 * the chosen path into a file name, an extension and the file's bytes. Rows that are not new are
 * never changed by setValueAt. getRecords ends pending edits first and returns the rows, or a
 * fresh empty list when there are none.
 */
package com.prinonex.reporter.notes;

import com.jidesoft.combobox.FileChooserComboBox;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDNoteAttachment;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.RecordTableModel;
import com.prinonex.ui.RecordTablePanel;
import com.prinonex.ui.IconLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class AttachmentPanel extends RecordTablePanel<SMDNoteAttachment>
{
    private final static int BUTTON_SIZE = 22;

	public AttachmentPanel(RecordTableModel<SMDNoteAttachment> model)
	{
		super(model, false, false);
	}

    /**
     * Builds a small square "+" button with no margin so the glyph fits the 22-pixel size.
     */
    @Override
    protected void createAddButton()
    {
        addButton = new JButton("+");
        addButton.setFont(addButton.getFont().deriveFont(Font.PLAIN, 16f));
        addButton.setPreferredSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
        addButton.setMargin(new Insets(0, 0, 0, 0));

        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Ends the active cell edit before rows change, so the editor's value is not left
                // pending against a shifted row.
                IconLoader.stopTableEditing(table);
                onAdd();
            }
        });
    }

    @Override
    protected void createDeleteButton()
    {
        deleteButton = new JButton("-");
        deleteButton.setFont(deleteButton.getFont().deriveFont(Font.PLAIN, 16f));
        deleteButton.setPreferredSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
        deleteButton.setMargin(new Insets(0, 0, 0, 0));
        deleteButton.setEnabled(false);

        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                IconLoader.stopTableEditing(table);
                // Passes every selected view row at once, so a multi-row selection is deleted in
                // one call.
                int[] row = table.getSelectedRows();
                deleteRows(row);
            }
        });

        deleteButton.setEnabled(false);
    }

    @Override
    public void setRecords(List<SMDNoteAttachment> l)
    {
        super.setRecords(l);

        // DefaultCellEditor needs a combo box for its click-count and stop/cancel handling, but
        // the component actually shown is the FileChooserComboBox below.
        DefaultCellEditor fileChooserEditor = new DefaultCellEditor(new JComboBox())
        {
            private FileChooserComboBox fileChooser = new FileChooserComboBox();

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value,
                                                         boolean isSelected, int row, int column)
            {
                // The super call keeps the base editor's state in step, and its returned plain
                // combo box is discarded.
                super.getTableCellEditorComponent(table, value, isSelected, row, column);
                // Clears the previous choice so each edit starts empty instead of reusing the file
                // picked for another row.
                fileChooser.setSelectedItem(null);
                return fileChooser;
            }

            @Override
            public Object getCellEditorValue()
            {
                // Yields the chosen file's absolute path, or null when nothing was picked.
                if (fileChooser != null && fileChooser.getSelectedItem() != null)
                {
                    return (((File)fileChooser.getSelectedItem()).getAbsolutePath());
                }

                return null;
            }
        };

        // A single click opens the chooser instead of the default double click.
        fileChooserEditor.setClickCountToStart(1);

        // Column 0 is the model's only column, holding the file name.
        table.getColumnModel().getColumn(0).setCellEditor(fileChooserEditor);
    }

    @Override
    protected void beforeAdd()
    {
        SMDNoteAttachment anAtchmnt = new SMDNoteAttachment();

        // The new flag is what makes the row editable and lets setValueAt fill it in.
        anAtchmnt.setNew(true);

        model.addRow(anAtchmnt);
    }

	@Override
	public List<SMDNoteAttachment> applyFilter(List<SMDNoteAttachment> l)
    {
		// Callers never get null; a non-empty list comes back as the same list, unfiltered.
		if (Utils.checkNullEmpty(l))
			return new ArrayList<SMDNoteAttachment>();
		else
        	return (l);
    }

    @Override
    public List<SMDNoteAttachment> getRecords()
    {
        // Ends any open edit first, so a file chosen but not yet committed is included in the
        // returned rows.
        IconLoader.stopTableEditing(table);
        return (applyFilter(model.getRows()));
    }

	protected JTable getTable()
	{
		return table;
	}

	public static class AttachmentTableModel extends RecordTableModel<SMDNoteAttachment>
	{
		/**
		 * The column title is read from the resource bundle once, when the class is initialized.
		 */
		private static
		final String[] columnNames = {SMDResourceBundle.getInstance().getString("SMDNotesDialog.attchmnt.label")};

		public AttachmentTableModel()
		{
			super(columnNames);
		}

		@Override
		public boolean isCellEditable(int r, int c)
		{
			if (Utils.checkNullEmpty(rows) && rows.get(r) == null)
				return false;

			return rows.get(r).isNew();
		}

		@Override
		public Object getValueAt(int r, int c)
		{
			SMDNoteAttachment doc = rows.get(r);

			if (c == 0)
				return doc.getFileName();

			return null;
		}

		@Override
		public void setValueAt(Object o, int r, int c)
		{
			SMDNoteAttachment doc = rows.get(r);

			// Only new attachments accept a value; edits to stored rows are ignored.
			if (doc.isNew()) {
				String path = Utils.getString(o);

				if (Utils.checkNullEmpty(path))
					return;

				// Example with separator "/": "/tmp/notes.txt" gives startIdx 4 and endIdx 10, so
				// fileName is "notes.txt" and extension is "txt".
				int startIdx = path.lastIndexOf(File.separator);
				int endIdx = path.lastIndexOf('.');

				String fileName = path.substring(startIdx + 1);
				String extension = path.substring(endIdx + 1);

				doc.setFileName(fileName);
				doc.setFileType(extension);

				try {
					// Reads the whole file into the attachment; on IOException the error is
					// logged, and the name and type set above remain.
					doc.setAttachment(Utils.readFile(new File(path)));
				} catch (IOException e) {
					ClientLogger.logException(e);
				}
			}
		}
	}
}
