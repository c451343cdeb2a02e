/*
 * Table model over a list of records that remembers edits for later saving: added records are
 * flagged modified, and removed records that have a rowid go into a deleted list. setRecords must
 * be called before adding or removing, since it supplies both lists.
 */
package com.prinonex.admin;

import com.prinonex.common.TableRowRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public abstract class RecordTableModel<V extends TableRowRecord> extends DefaultTableModel
{
	protected List<V> rows;
	protected List<V> deletedRows;

	public RecordTableModel(String[] columnNames)
	{
		super(columnNames, 0);
	}

	@Override
	public int getRowCount()
	{
		if (rows != null)
		{
			return rows.size();
		}

		return 0;
	}

	public void addRecord(V row)
	{
		row.setModified(true);
		rows.add(row);
		fireTableDataChanged();
	}

	@Override
	public void removeRow(int row)
	{
		TableRowRecord record = rows.get(row);

		// Only records with a rowid are remembered as deleted.
		if (record.getRowid() != null)
		{
			deletedRows.add((V)record);
		}

		rows.remove(row);
		fireTableRowsDeleted(row, row);
	}

	@Override
	public void moveRow(int start, int end, int to)
	{
		int shift = to - start;
		// Rotating the covering sublist moves the block. For start=end=1 and to=3, shift is 2, so
		// indices 1 to 3 [a,b,c] become [b,c,a].
		Collections.rotate(rows.subList(Math.min(start, to), Math.max(end, end + shift) + 1), shift);
		fireTableDataChanged();
	}

	public void setRecords(List<V> tasks)
	{
		// The caller's list is kept, not copied, so edits change it.
		this.rows = tasks;
		this.deletedRows = new ArrayList<V>();
		fireTableDataChanged();
	}

	public List<V> getRecords()
	{
		return rows;
	}

	public List<V> getDeletedRecords()
	{
		return deletedRows;
	}
}
