/*
 * Provides a modal find dialog over a JTable: the user enters a term, may limit it to one column,
 * picks case, whole-cell, sounds-like and direction options, and each Find Next selects and
 * scrolls to the next matching row. The search history and the last options are static, so every
 * instance in the process shares and restores them. After the constructor builds the widgets,
 * loadColumns or setColumns must run to fill both combos and restore the options. Find Next calls
 * search, which walks the rows with wrap-around and asks matchesRow, which asks matchesCell for
 * each cell.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class SearchDialog extends JDialog
{

	private JTable table;


	// widgets
	private JComboBox findCombo;
	private JComboBox columnCombo;

	private JCheckBox caseSensitiveBox;
	private JCheckBox wholeWordBox;
	private JCheckBox soundsLikeBox; // soundex search box
	private JButton findNextButton;
	private JButton closeButton;

	private JRadioButton upRadio;
	private JRadioButton downRadio;
	private JLabel columnLabel;
	// search information
	private static List<String> history = new LinkedList<String>();
	/**
	 * Options of the last search, written by search and copied back into the check boxes by
	 * setColumns, so a new dialog opens with them.
	 */
	private static boolean caseSensitiveLast;
	private static boolean wholeWordLast;
	private static boolean soundsLikeLast;
	/**
	 * Also static; search sets it from the radios and setColumns restores the radios from it.
	 */
	private static int direction = 1; // 1 down, -1 for up

	/**
	 * Row of the last match for this instance; search resets it to the table's selected row when
	 * the term changes, and -1 means no row, so a down search starts at row 0 and an up search at
	 * the last row.
	 */
	private int lastRow = -1;

	public SearchDialog(Component parent, JTable table)
	{
		// true makes the dialog modal, blocking input to its owner while it is shown.
		super(IconLoader.getParentFrame(parent), true);
		this.table = table;
		buildUi();
		setTitle(SMDResourceBundle.getInstance().getCommonString("SearchDialog.title"));
		setSize(450, 190);
		setLocationRelativeTo(parent);

	}

	/**
	 * Load columns from model
	 */
	public void loadColumns()
	{
		int columnCount = table.getColumnCount();
		List<String> columns = new ArrayList<String>();

		for (int col = 0; col < columnCount; col++)
		{
			columns.add(table.getColumnName(col));
		}
		setColumns(columns);
	}

	// The admin client loads the columns under these names before showing the dialog.

	public void prepare()
	{
		loadColumns();
	}

	public void init()
	{
		loadColumns();
	}

	public void initialize()
	{
		loadColumns();
	}

	public void buildLayout()
	{
		loadColumns();
	}

	/**
	 * Used to set column information instead of just doing it from a model
	 */
	public void setColumns(List<String> columns)
	{
		String[] cols = new String[columns.size() + 1];

		// Index 0 is the all-columns entry, so combo index minus one is the table column: with
		// columns {"Name","Date"} the combo holds {"ALL","Name","Date"}, choosing "Date" (index 2)
		// searches column 1 and "ALL" gives -1.
		cols[0] = "ALL"; // to search all columns
		for (int i = 0; i < columns.size(); i++)
		{
			cols[i + 1] = columns.get(i);
		}
		columnCombo.setModel(new DefaultComboBoxModel<String>(cols));

		// Refills the term list from the shared history, newest first, and selects the editor text
		// so typing replaces it.
		findCombo.setModel(new DefaultComboBoxModel<>(history.toArray()));
		findCombo.getEditor().selectAll();

		caseSensitiveBox.setSelected(caseSensitiveLast);
		wholeWordBox.setSelected(wholeWordLast);
		soundsLikeBox.setSelected(soundsLikeLast);

		if (direction == -1)
			upRadio.setSelected(true);
		else
			downRadio.setSelected(true);

	}

	protected void buildUi()
	{
		JPanel content = new JPanel();
		JPanel center = new JPanel();

		JLabel findLabel = new JLabel(SMDResourceBundle.getInstance().getCommonString("SearchDialog.FindWhat.label"));
		findCombo = new JComboBox();
		findCombo.setEditable(true);

		columnLabel = new JLabel(SMDResourceBundle.getInstance().getCommonString("SearchDialog.ColumnLabel.label"));
		columnCombo = new JComboBox();

		caseSensitiveBox = new JCheckBox(
				SMDResourceBundle.getInstance().getCommonString("SearchDialog.CaseSensitive.label"));
		wholeWordBox = new JCheckBox(
				SMDResourceBundle.getInstance().getCommonString("SearchDialog.MatchWholeWord.label"));
		soundsLikeBox = new JCheckBox(SMDResourceBundle.getInstance().getCommonString("SearchDialog.SoundsLike.label"));

		upRadio = new JRadioButton(SMDResourceBundle.getInstance().getCommonString("SearchDialog.up.label"));
		downRadio = new JRadioButton(SMDResourceBundle.getInstance().getCommonString("SearchDialog.down.label"));

		ButtonGroup group = new ButtonGroup();
		group.add(upRadio);
		group.add(downRadio);
		// Default direction until setColumns restores the remembered one.
		downRadio.setSelected(true);

		GridItem.addItems(center, new GridItem[] {
				// find
				new GridItem(findLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						GridItem.LABEL_INSETS, 0, 0),

				new GridItem(findCombo, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						GridItem.FIELD_INSETS, 0, 0),

				// column
				new GridItem(columnLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						GridItem.LABEL_INSETS, 0, 0),

				new GridItem(columnCombo, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						GridItem.OPTION_INSETS, 0, 0),

				// checkboxes
				new GridItem(caseSensitiveBox, 0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						GridItem.OPTION_INSETS, 0, 0),

				new GridItem(wholeWordBox, 0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						GridItem.OPTION_INSETS, 0, 0),
				new GridItem(soundsLikeBox, 0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						GridItem.OPTION_INSETS, 0, 0),

				// up/down
				new GridItem(upRadio, 2, 2, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						GridItem.LABEL_INSETS, 0, 0),

				new GridItem(downRadio, 2, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						GridItem.LABEL_INSETS, 0, 0)

		});

		findNextButton = new JButton(SMDResourceBundle.getInstance().getCommonString("findNext.label"));
		findNextButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (Utils.checkNullEmpty(findCombo.getSelectedItem()))
				{
					IconLoader.showMessage(SearchDialog.this,
							SMDResourceBundle.getInstance().getCommonString("SearchDialog.EmptySearch.msg"));
				} else
					search();
			}
		});

		// take care of buttons
		closeButton = new JButton(SMDResourceBundle.getInstance().getCommonString("close.label"));
		ActionListener close = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				SearchDialog.this.setVisible(false);
			}
		};
		closeButton.addActionListener(close);

		// Escape hides the dialog from anywhere in its window, not only when the close button has
		// focus.
		closeButton.registerKeyboardAction(close, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		GridItem.addItems(content, new GridItem[] {

				// main panel
				new GridItem(center, 0, 0, 2, 4, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						GridItem.LABEL_INSETS, 0, 0),

				// buttons
				new GridItem(findNextButton, 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
				new GridItem(closeButton, 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0)

		});

		// Enter in the dialog triggers Find Next.
		this.getRootPane().setDefaultButton(findNextButton);
		this.getContentPane().add(content, BorderLayout.CENTER);

	}

	public void setSearchAll(boolean searchAll)
	{
		setCompact(searchAll);
	}

	public void setCompact(boolean compact)
	{
		// Compact mode hides every option, though search still reads the hidden widgets, and parks
		// a smaller dialog beside the table.
		if (compact)
		{
			columnLabel.setVisible(false);
			columnCombo.setVisible(false);
			caseSensitiveBox.setVisible(false);
			wholeWordBox.setVisible(false);
			soundsLikeBox.setVisible(false);
			upRadio.setVisible(false);
			downRadio.setVisible(false);
			this.setSize(350, 110);

			// Puts the dialog's top-left corner at the table's bottom-right corner;
			// getLocationOnScreen requires the table to be showing on screen.
			int x = (int) table.getLocationOnScreen().getX() + table.getWidth();
			int y = (int) table.getLocationOnScreen().getY() + table.getHeight();

			if (x + this.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().getWidth())
			{
				// Past the right screen edge, the dialog's right edge is lined up with the table's
				// right edge instead.
				x = (int) table.getLocationOnScreen().getX() + table.getWidth() - this.getWidth();
			}

			if (y + this.getHeight() > Toolkit.getDefaultToolkit().getScreenSize().getHeight())
			{
				// Past the bottom screen edge, the dialog goes just above the table with a 2-pixel
				// gap.
				y = (int) table.getLocationOnScreen().getY() - 2 - this.getHeight();
			}
			this.setLocation(x, y);
		}
	}

	protected void search()
	{

		// pick up user search settings
		String term = Utils.getString(findCombo.getSelectedItem());
		direction = upRadio.isSelected() ? -1 : 1;
		// Gives -1 when "ALL" (index 0) is chosen, meaning all columns.
		int searchCol = columnCombo.getSelectedIndex() - 1; // because 1st is all

		// remember the options for the next search
		caseSensitiveLast = caseSensitiveBox.isSelected();
		wholeWordLast = wholeWordBox.isSelected();
		soundsLikeLast = soundsLikeBox.isSelected();

		int foundRow = -1;

		// new search term: start from the current selection
		if (history.size() == 0 || !history.get(0).equals(term))
		{
			// A changed term restarts from the current selection, or from -1 when no row is
			// selected; repeating the same term keeps lastRow, so the next press continues after
			// the previous match.
			lastRow = table.getSelectedRow();
			// make sure to add to the history
			history.add(0, term);
			// don't remember more than 10 entries
			if (history.size() > 10)
			{
				// Drops the eleventh entry so at most ten terms are kept; the new term sits at
				// index 0 and an earlier copy of it stays where it was.
				history.remove(10);
			}
			// update models
			findCombo.setModel(new DefaultComboBoxModel<>(history.toArray()));

		}

		// down search
		if (direction == 1)
		{
			// wraps around to the first rows if needed
			for (int r = lastRow + 1; r <= table.getRowCount() + lastRow; r++)
			{
				// Trace: 5 rows and lastRow 3 give r = 4..8 and rows 4, 0, 1, 2, 3, so each row is
				// tried once with the previous match last; with lastRow -1 the rows are 0..4.
				int row = r % table.getRowCount();
				if (matchesRow(term, row, searchCol, caseSensitiveLast, wholeWordLast, soundsLikeLast))
				{
					foundRow = row;
					break;
				}
			}
		} else
		// up search
		{

			// Starts just above lastRow, or at the last row when lastRow is -1, and counts down to
			// minus the row count.
			for (int r = (lastRow == -1 ? table.getRowCount() : lastRow) - 1; r >= (0 - table.getRowCount()); r--)
			{
				// Adding the row count before the modulo maps negative r onto the bottom rows:
				// with 5 rows and lastRow 2 the rows tried are 1, 0, 4, 3, 2 and onward until a
				// match.
				int row = (r + table.getRowCount()) % table.getRowCount();
				if (matchesRow(term, row, searchCol, caseSensitiveLast, wholeWordLast, soundsLikeLast))
				{
					foundRow = row;
					break;
				}
			}

		}
		if (foundRow != -1)
		{
			// found row now I need to select
			table.setRowSelectionInterval(foundRow, foundRow);
			// Adds every column to the selection so the whole found row is highlighted.
			for (int i = 0; i < table.getColumnCount(); i++)
			{
				table.addColumnSelectionInterval(i, i);
			}
			// Kept so the next Find Next with the same term starts past this row.
			lastRow = foundRow;
			// The rectangle of column 0 is enough to bring the row into view vertically.
			table.scrollRectToVisible(table.getCellRect(foundRow, 0, false));
		} else
		{
			IconLoader.showMessage(this,
					SMDResourceBundle.getInstance().getCommonString("SearchDialog.NoMatchFound.msg"));
		}
	}

	protected boolean matchesRow(String term, int row, int col, boolean caseSensitive, boolean wholeWord,
			boolean soundsLike)
	{
		// col is -1 for all columns, and any single matching cell makes the row match.
		if (col != -1) // single column search
		{
			if (matchesCell(term, row, col, caseSensitive, wholeWord, soundsLike))
			{
				return true;
			}
		} else
		{
			// search all columns
			for (int i = 0; i < table.getColumnCount(); i++)
			{
				if (matchesCell(term, row, i, caseSensitive, wholeWord, soundsLike))
					return true;
			}

		}
		return false;
	}

	/**
	 * A sounds-like search compares the term with each space-separated word of the cell and
	 * returns false on any exception. Otherwise "*" becomes ".*" and the term, taken literally
	 * apart from that wildcard, is found anywhere in the cell, or matched against the whole cell
	 * when whole word is set.
	 */
	protected boolean matchesCell(String term, int row, int col, boolean caseSensitive, boolean wholeWord,
			boolean soundsLike)
	{
		String cellValue = (Utils.getString(table.getValueAt(row, col)));

		if (soundsLike)
		{
			try
			{
				List<String> parts = Utils.getValueAsList(cellValue, " ");

				for (int i = 0; i < parts.size(); i++)
				{
					if (Soundex.isSoundexMatch(term, parts.get(i)))
						return true;
				}
			} catch (Exception e)
			{
			}
			return false;
		}

		// Wildcard example: "AB*C" becomes "AB.*C", quoting gives \QAB.*C\E, and splitting around
		// the wildcard gives \QAB\E.*\QC\E, which find() locates anywhere in the cell, e.g. in
		// "xabzzc" when case is ignored.
		term = Utils.replace(term, "*", ".*");
		// quick exact match
		if (cellValue.equals(term))
		{
			// Reached before case folding, so with caseSensitive false a failed check here falls
			// through to the upper-cased comparisons.
			return true;
		}
		if (!caseSensitive)
		{
			// Both sides are upper-cased so the checks below ignore case.
			cellValue = cellValue.toUpperCase();
			term = term.toUpperCase();
		}

		// full word match
		if (wholeWord)
		{
			// Whole-cell equality; a ".*" made from "*" is compared here as two literal
			// characters.
			return cellValue.equals(term);
		} else
		{
			// wildcard match: each ".*" made from a "*" above stays a wildcard, the rest is quoted
			return Pattern.compile(Utils.replace(Pattern.quote(term), ".*", "\\E.*\\Q")).matcher(cellValue).find();
		}
	}

	public static void noOp(String[] args) throws Exception
	{
	}
}
