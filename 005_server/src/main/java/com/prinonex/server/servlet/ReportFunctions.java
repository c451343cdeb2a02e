/*
 * Loads an XML configuration of database functions, report functions and query-designer
 * expressions into a process-wide singleton, and runs named report functions that rewrite a
 * ReportData's columns or rows. processFunction looks up an alias, takes the owning object (this
 * singleton when the owner is this class, otherwise a fresh instance), and calls the named method
 * by reflection. Many report functions share one pattern: find the target column by
 * case-insensitive label, derive one new value per row (often restarting at group boundaries found
 * by getGroupBreaks), write the values back in place with applyColumnData and set the column
 * class. Some functions instead reorder rows, insert columns or return a new ReportData.
 * getInstance returns null until createInstance has run.
 */
package com.prinonex.server.servlet;

import bsh.Interpreter;

import com.prinonex.common.ColumnData;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.MasterKeysData;
import com.prinonex.common.QueryDesignerExpressionData;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.common.XMLUtils;
import com.prinonex.reporter.table.ReportTotals;
import com.prinonex.reporter.data.ExpressionEvaluator;
import com.prinonex.reporter.data.PivotManager;
import com.prinonex.ui.RowIndexSorter;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the alias registries filled from configuration, the reflective dispatcher, static column
 * helpers shared by the functions, and the report functions themselves.
 */
public final class ReportFunctions {

	/**
	 * Singleton reference; assigned both inside the constructor and by createInstance, and stays
	 * null until createInstance is first called.
	 */
	private static ReportFunctions instance;

	/**
	 * Keyed by the alias attribute of each function element under DatabaseFunctions; a repeated
	 * alias replaces the earlier entry because put overwrites, so the second stream wins on
	 * clashes.
	 */
	private Map<String, DatabaseFunction> databaseFunctions = new HashMap<String, DatabaseFunction>();
	/**
	 * Lookup table for processFunction, filled the same way from ReportFunctions elements; an
	 * alias missing here makes processFunction return the data unchanged.
	 */
	private Map<String, DatabaseFunction> reportFunctions = new HashMap<String, DatabaseFunction>();
	/**
	 * Accumulates query-designer expressions from both configuration streams into one object.
	 */
	private QueryDesignerExpressionData expressionData = new QueryDesignerExpressionData();

	/**
	 * Slot indexes into the sourceInfo array passed to every function; the slot at SOURCE_ENV_MGR
	 * must hold an EnvironmentManager, SOURCE_USER_DETAILS a UserDetails and SOURCE_REPORT_ID a
	 * String, as the casts below require.
	 */
	public static final int SOURCE_ENV_MGR = 0;
	public static final int SOURCE_SOURCE_INFO = 1;
	public static final int SOURCE_USER_DETAILS = 2;
	public static final int SOURCE_REPORT_ID = 3;

	/**
	 * Parses the report stream first and the optional query-designer stream second, so entries
	 * from the second stream override same-named ones from the first.
	 */
	private ReportFunctions(InputStream reportStream, InputStream queryDesignerStream) {
		try {
			parseConfig(reportStream);
			if (queryDesignerStream != null)
				parseConfig(queryDesignerStream);
		} catch (Exception ex) {
			// Any parse failure is only logged; entries already put into the maps before the
			// failure remain, and the object is still published as the instance.
			LogManager.logError("Parsing Functions failed", ex);
		}
		// Publishing here means the instance is visible even before createInstance's own
		// assignment completes; both assignments refer to the same object.
		instance = this;
	}

	/**
	 * Each call builds fresh registries from the given streams and replaces any previous instance.
	 */
	public static void createInstance(InputStream reportStream, InputStream queryDesignerStream) {
		instance = new ReportFunctions(reportStream, queryDesignerStream);
	}

	public static ReportFunctions getInstance() {
		return instance;
	}

	/**
	 * Returns a new, sorted copy of the aliases, so callers can modify it freely; sorting is
	 * String natural order, which puts uppercase before lowercase.
	 */
	public List<String> getReportFunctions() {
		List<String> functions = new ArrayList<String>(reportFunctions.keySet());
		Collections.sort(functions);
		return functions;
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers affect later lookups.
	 */
	public Map<String, DatabaseFunction> getDatabaseFunctionMap() {
		return databaseFunctions;
	}

	public ReportData processFunction(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String reportFunctionString,
			String addDataFunctionAlias, String functionArgs) throws ServerException {
		// The alias is matched exactly (case-sensitive), since it is a plain HashMap key.
		DatabaseFunction fd = reportFunctions.get(reportFunctionString);
		if (fd == null) {
			LogManager.logInfo("Report Function " + reportFunctionString + " not found");
			return reportData;
		}
		LogManager.logDebug("Calling Report Function " + reportFunctionString);
		Object objForInvoking = null;
		try {
			// Functions owned by this class run on the singleton itself, so instance methods such
			// as getRank can call other methods here on the same object.
			if (ReportFunctions.class.getName().equals(fd.getOwner())) {
				objForInvoking = this;
			} else {
				// Other owners need an accessible no-argument constructor and get a new object on
				// every call; class-loading or instantiation failures fall into the generic catch
				// below.
				objForInvoking = Class.forName(fd.getOwner()).newInstance();
			}
			Object result = null;
			try {
				// getDeclaredMethod finds only methods declared directly on the owner class, and
				// the parameter types must match exactly: Object[], ReportData, Map, String,
				// String.
				result = objForInvoking.getClass().getDeclaredMethod(fd.getMethodName(),
						new Class[] { Object[].class, ReportData.class, Map.class, String.class, String.class })
						.invoke(objForInvoking, sourceInfo, reportData, paraMap, addDataFunctionAlias, functionArgs);
			} catch (NoSuchMethodException nsme) {
				// Fallback signature (ReportData, String, String); if this is missing too, its
				// NoSuchMethodException is not caught here and ends up as a ServerException in the
				// generic catch.
				result = objForInvoking.getClass().getDeclaredMethod(fd.getMethodName(), new Class[] { ReportData.class, String.class, String.class })
						.invoke(objForInvoking, reportData, addDataFunctionAlias, functionArgs);
			}
			LogManager.logDebug("Report Function " + reportFunctionString + " completed");
			// A function that returns something other than a ReportData fails this cast and is
			// reported through the generic catch; a void method yields null.
			return (ReportData) result;
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so the ServerException carries the function's own
			// message rather than the InvocationTargetException's.
			Throwable t = e.getCause();
			if (t instanceof Exception) {
				LogManager.logError("Error Processing Functions ", t);
				throw new ServerException(((Exception) t).getMessage());
			} else {
				LogManager.logError("Error Processing Functions " + t);
				// Non-Exception causes such as Errors are reported by their toString text.
				throw new ServerException("" + t);
			}

		} catch (Exception ex) {
			// Covers lookup, instantiation, access and cast failures, which all surface to the
			// caller as ServerException.
			LogManager.logError("Error Processing Functions ", ex);
			throw new ServerException(ex.getMessage());
		}
	}

	public ReportData modifyReportDataForFunctions(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, List<FormatMask> formatMasks)
			throws ServerException {
		// Masks are processed in list order and each call receives the ReportData returned by the
		// previous one, so later functions see columns and rows changed by earlier ones, and a
		// function returning a new object replaces the data for the rest of the loop.
		for (int i = 0; i < formatMasks.size(); i++) {
			FormatMask fm = formatMasks.get(i);
			// type 20: report function column
			if (fm.getType() == 20) {
				// The mask value is the function alias, the mask's column name is the target
				// column, and its extra info is passed as the argument string.
				reportData = processFunction(sourceInfo, reportData, paraMap, fm.getMaskValue(), fm.getColumnName(), fm.getExtraInfo());
			}
		}
		return reportData;
	}

	// Common methods

	public static int getColumnIndex(ReportData reportData, String columnName) {
		// A null name never matches; otherwise the first column whose toString equals the name
		// ignoring case wins, so duplicate labels always resolve to the leftmost one.
		if (columnName == null)
			return -1;
		List<ColumnData> columns = reportData.getColumns();
		for (int i = 0; i < columns.size(); i++) {
			ColumnData cd = columns.get(i);
			if (cd.toString().equalsIgnoreCase(columnName)) {
				return i;
			}
		}
		return -1;
	}

	public static List<Object> getColumnData(ReportData reportData, String columnName) {
		// Returns null when the column is absent, which callers use to tell "no such column" apart
		// from an empty list when there are no rows.
		int columnIndex = getColumnIndex(reportData, columnName);
		if (columnIndex == -1)
			return null;
		List<List<Object>> rows = reportData.getData();
		List<Object> columnData = new ArrayList<Object>();
		for (int i = 0; i < rows.size(); i++) {
			// Copies one value per row in row order; the list is new, but the values are the same
			// objects held by the rows.
			columnData.add(rows.get(i).get(columnIndex));
		}
		return columnData;
	}

	public static <V> void applyColumnData(ReportData reportData, String columnName, List<V> columnData) {
		// Writes element i into row i in place; columnData needs at least one element per row or
		// get throws. A missing column makes this a silent no-op.
		int columnIndex = getColumnIndex(reportData, columnName);
		if (columnIndex == -1)
			return;
		List<List<Object>> rows = reportData.getData();
		for (int i = 0; i < rows.size(); i++) {
			(rows.get(i)).set(columnIndex, columnData.get(i));
		}
	}

	public static <T> void setColumnClass(ReportData reportData, String columnName, Class<T> clazz) {
		// Changes only column metadata; the row values are left as they are.
		int columnIndex = getColumnIndex(reportData, columnName);
		if (columnIndex == -1)
			return;
		List<ColumnData> columns = reportData.getColumns();
		(columns.get(columnIndex)).setColumnClass(clazz);
	}

	public static List<Object> getColumnMasterKeyData(ReportData reportData, String columnName) {
		// Falls back to master keys for group columns that are not visible columns; the result may
		// still be null when neither source knows the name.
		List<Object> columnData = getColumnData(reportData, columnName);
		if (columnData == null)
			columnData = reportData.getMasterKeysData().getMasterKeys(columnName);
		return columnData;
	}

	public static int[] getGroupBreaks(ReportData reportData, List<String> groupColumnNames) {
		// Returns the row indexes at which the combined group key differs from the previous row;
		// row 0 is never a break. For example, group values A, A, B, B, A give [2, 4].
		List<List<Object>> rows = reportData.getData();
		// No rows or no group names means no breaks, so callers treat the whole column as one
		// group.
		if (rows.size() == 0 || groupColumnNames.size() == 0)
			return new int[] {};
		List<List<Object>> columnData = new ArrayList<List<Object>>();
		for (int i = 0; i < groupColumnNames.size(); i++) {
			List<Object> columnValues = getColumnMasterKeyData(reportData, groupColumnNames.get(i));
			// Names that resolve to neither a column nor master keys are skipped; master-key lists
			// are indexed by row, so they must have one entry per row.
			if (columnValues != null)
				columnData.add(columnValues);
		}

		List<Integer> groupBreaks = new ArrayList<Integer>();
		List<Object> keysRE = new ArrayList<Object>();
		List<Object> key = new ArrayList<Object>();
		for (int i = 0; i < columnData.size(); i++) {
			// Seeds the comparison with the row 0 key values.
			keysRE.add((columnData.get(i)).get(0));
		}
		for (int i = 1; i < rows.size(); i++) {
			key = null;
			// With no resolvable group columns, key stays null and eq stays true, so no breaks are
			// recorded.
			if (columnData.size() != 0) {
				key = new ArrayList<Object>();
				for (int j = 0; j < columnData.size(); j++) {
					key.add((columnData.get(j)).get(i));
				}
			}
			boolean eq = true;
			if (columnData.size() != 0) {
				for (int j = 0; j < columnData.size(); j++) {
					// Any single differing group value is enough to start a new group.
					if (!Utils.checkEquals(keysRE.get(j), key.get(j))) {
						eq = false;
						break;
					}
				}
			}
			if (!eq) {
				groupBreaks.add(i);
			}
			// Each row is compared with its immediate predecessor, so a break occurs wherever
			// consecutive rows differ, not only where the first key of the group changes.
			keysRE = key;
		}
		int[] ret = new int[groupBreaks.size()];
		for (int i = 0; i < groupBreaks.size(); i++) {
			ret[i] = groupBreaks.get(i);
		}
		return ret;
	}

	// Report Functions

	/**
	 * dataColumnLabel,groupColumn1,groupColumn2...
	 */
	public static ReportData accumulateData(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Replaces the column with running totals that restart at each group break; every
		// comma-separated argument is passed to getGroupBreaks as a group column name. For
		// example, values 1, 2, 3, 4 with a break at 2 become 1, 3, 3, 7.
		List<Object> columnData = getColumnData(reportData, addDataFunctionAlias);
		if (columnData == null)
			return reportData;

		List<Double> newColumnData = new ArrayList<Double>();
		// An empty column is left untouched, including its column class.
		if (columnData.size() > 0) {
			int groupColumns[];
			// functionArgs may be null here when paretoABCAnalyis calls this without groups.
			List<String> groupColumnNames = Utils.getValueAsList(Utils.getString(functionArgs).trim());
			groupColumns = ReportFunctions.getGroupBreaks(reportData, groupColumnNames);
			int groupIndex = 0;
			// Starting group at the row count means no row matches, so without breaks the total
			// never restarts.
			int group = columnData.size();
			if (groupIndex < groupColumns.length) {
				group = groupColumns[groupIndex];
			}
			double accumulatedData = 0;
			for (int i = 0; i < columnData.size(); i++) {
				double cur = Utils.getDouble(columnData.get(i));
				// At a break row the value is not added to the previous total, which starts a new
				// sum; once breaks run out, group keeps the last break index, which has already
				// been passed.
				if (group != i) {
					cur += accumulatedData;
				} else {
					groupIndex++;
					if (groupIndex < groupColumns.length) {
						group = groupColumns[groupIndex];
					}
				}
				newColumnData.add(new Double(cur));
				// Carries this row's result forward as the base for the next row.
				accumulatedData = cur;
			}
			// Values become Doubles and the column class becomes Number, whatever type the column
			// held before.
			ReportFunctions.applyColumnData(reportData, addDataFunctionAlias, newColumnData);
			ReportFunctions.setColumnClass(reportData, addDataFunctionAlias, Number.class);
		}
		return reportData;
	}

	/**
	 * dataColumnLabel,groupColumn1,groupColumn2...
	 */
	public static ReportData getDataFraction(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Replaces each value with its percentage of its group's total. For example, 10, 30, 20,
		// 20 with a break at 2 become 25, 75, 50, 50; a group whose total is zero yields 0 for
		// every row in it.
		List<Object> columnData = getColumnData(reportData, addDataFunctionAlias);
		if (columnData == null)
			return reportData;

		List<Double> newColumnData = new ArrayList<Double>();
		if (columnData.size() > 0) {
			// Row 0 seeds the first group total, so the loop starts at row 1; newColumnData holds
			// raw values until their group is closed and converted.
			double cur = Utils.getDouble(columnData.get(0));
			newColumnData.add(new Double(cur));
			int groupColumns[];
			List<String> groupColumnNames = Utils.getValueAsList(Utils.getString(functionArgs).trim());
			groupColumns = ReportFunctions.getGroupBreaks(reportData, groupColumnNames);
			int groupIndex = 0;
			int group = columnData.size();
			if (groupIndex < groupColumns.length) {
				group = groupColumns[groupIndex];
			}
			double total = cur;
			int startIndex = 0;
			int endIndex = 0;
			for (int i = 1; i < columnData.size(); i++) {
				cur = Utils.getDouble(columnData.get(i));
				newColumnData.add(new Double(cur));
				// Rows inside the current group only add to its total; percentages are computed
				// once the group ends.
				if (i != group) {
					total += cur;
				} else {
					// The break row belongs to the next group, so the closed group ends at the row
					// before it.
					endIndex = i - 1;
					for (int j = startIndex; j <= endIndex; j++) {
						double fraction = 0;
						if (total != 0) {
							fraction = newColumnData.get(j).doubleValue() * (100) / total;
						}
						newColumnData.set(j, new Double(fraction));
					}
					// The break row's value starts the new group's total and its index marks the
					// new group's start.
					total = cur;
					startIndex = i;
					groupIndex++;
					if (groupIndex < groupColumns.length) {
						group = groupColumns[groupIndex];
					}
				}
			}
			// The last group has no break after it, so it is closed here once the loop finishes.
			endIndex = columnData.size() - 1;
			for (int j = startIndex; j <= endIndex; j++) {
				double fraction = 0;
				if (total != 0) {
					fraction = newColumnData.get(j).doubleValue() * (100) / total;
				}
				newColumnData.set(j, new Double(fraction));
			}
			ReportFunctions.applyColumnData(reportData, addDataFunctionAlias, newColumnData);
			ReportFunctions.setColumnClass(reportData, addDataFunctionAlias, Number.class);
		}
		return reportData;
	}

	/**
	 * groupColumn1...groupColumnN,order
	 * Numeric arguments are order arguments; an order of -1 ranks in
	 * descending order. All other arguments are group columns.
	 */
	public ReportData getRank(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias, String functionArgs) {
		// Writes a rank of the target column's own values within each group. Rows are sorted by
		// the group columns and then by the target column, getRowNumber numbers them from 1 and
		// restarts at group breaks, so tied values still get consecutive, distinct ranks.
		int columnIndex = ReportFunctions.getColumnIndex(reportData, addDataFunctionAlias);
		if (columnIndex == -1)
			return reportData;
		List<String> functionArgsList = Utils.getValueAsList(functionArgs);
		List<String> groupColumns = new ArrayList<String>();
		List<String> orderColumns = new ArrayList<String>();
		for (int i = 0; i < functionArgsList.size(); i++) {
			boolean isGroupByColumn = true;
			try {
				// Any argument that parses as an int counts as an order argument, so a group
				// column literally named like a number would be read as order.
				Integer.parseInt(functionArgsList.get(i));
				isGroupByColumn = false;
			} catch (Exception exception) {
			}
			if (isGroupByColumn)
				groupColumns.add(functionArgsList.get(i));
			else
				orderColumns.add(functionArgsList.get(i));
		}

		boolean descending = false;
		if (orderColumns.size() > 0)
			descending = Utils.getInt(orderColumns.get(0)) == -1;

		List<List<Object>> groupColumnsData = new ArrayList<List<Object>>();
		List<Integer> groupColumnsIndex = new ArrayList<Integer>();
		List<ColumnData> columns = reportData.getColumns();
		int nColumns = columns.size();
		// Temporary master-key columns are appended after the existing ones, starting at this
		// index.
		int valueIndex = columns.size();
		List<String> groupColumnsReportData = new ArrayList<String>();
		for (int i = 0; i < groupColumns.size(); i++) {
			String currentGroupColumn = groupColumns.get(i);
			int dI = ReportFunctions.getColumnIndex(reportData, currentGroupColumn);
			if (dI == -1) {
				// Group columns that are only master keys get a temporary visible column named
				// MASTER_KEY#RANK# plus the argument position, so both the sorter and getRowNumber
				// can see them.
				List<Object> columnData = reportData.getMasterKeysData().getMasterKeys(currentGroupColumn);
				if (columnData != null) {
					groupColumnsData.add(columnData);
					groupColumnsIndex.add(new Integer(valueIndex++));
					columns.add(new ColumnData("MASTER_KEY#RANK#" + i, "MASTER_KEY#RANK#" + i));
					groupColumnsReportData.add("MASTER_KEY#RANK#" + i);
				}
			} else {
				groupColumnsIndex.add(new Integer(dI));
				groupColumnsReportData.add(currentGroupColumn);
			}
		}
		List<List<Object>> rows = reportData.getData();
		for (int i = 0; i < rows.size(); i++) {
			// Appends master-key values row by row, so each master-key list must have one entry
			// per row.
			List<Object> row = rows.get(i);
			for (int j = 0; j < groupColumnsData.size(); j++)
				row.add(groupColumnsData.get(j).get(i));
		}
		// The sort key is the group columns in argument order, with the ranked column last as the
		// tie-breaker inside each group.
		int[] sortCols = new int[groupColumnsIndex.size() + 1];
		for (int i = 0; i < groupColumnsIndex.size(); i++)
			sortCols[i] = groupColumnsIndex.get(i).intValue();
		sortCols[sortCols.length - 1] = columnIndex;
		RowIndexSorter rs = new RowIndexSorter(rows, sortCols);
		// Only the ranked column is flagged numeric; the array is sized to include the temporary
		// columns.
		boolean[] numSort = new boolean[columns.size()];
		numSort[columnIndex] = true;
		rs.setNumericColumns(numSort);
		rs.setDefaultAscending(!descending);
		rs.sort();
		int[] posArr = rs.getIndexes();
		List<List<Object>> sortedRows = new ArrayList<List<Object>>();
		// Collects the same row objects in sorted order; nothing is copied.
		for (int rowIndex : posArr)
			sortedRows.add(rows.get(rowIndex));

		reportData.setData(sortedRows);
		// Group breaks are found on the resolved names, including temporary ones, and with no
		// numeric arguments numbering starts at 1 with step 1.
		ReportData repData = getRowNumber(sourceInfo, reportData, paraMap, addDataFunctionAlias, Utils.getCommaSeparatedString(groupColumnsReportData));

		// Removing at nColumns repeatedly strips the temporary columns, because each removal
		// shifts the next one into that position.
		for (int i = 0; i < groupColumnsData.size(); i++)
			columns.remove(nColumns);
		// rows is the original list, but it holds the same row objects as sortedRows, so this
		// strips the temporary cells from every row.
		for (int i = 0; i < rows.size(); i++) {
			List<Object> row = rows.get(i);
			for (int j = 0; j < groupColumnsData.size(); j++) {
				row.remove(nColumns);
			}
		}
		// Setting rows back restores the original row order; each row keeps the rank computed
		// during the sorted pass.
		repData.setData(rows);
		return repData;
	}

	/**
	 * groupColumn1,groupColumn2...,StartNo,Increment
	 */
	public ReportData getRowNumber(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Numbers rows from a start value by a fixed step, restarting at each group break. For
		// example, start 10 and increment 5 with a break at 2 over four rows give 10, 15, 10, 15.
		List<Object> columnData = getColumnData(reportData, addDataFunctionAlias);
		if (columnData == null)
			return reportData;
		List<String> functionArgsList = Utils.getValueAsList(functionArgs);
		List<String> groupColumns = new ArrayList<String>();
		List<String> orderColumns = new ArrayList<String>();
		for (int i = 0; i < functionArgsList.size(); i++) {
			boolean isGroupByColumn = true;
			try {
				Integer.parseInt(functionArgsList.get(i));
				isGroupByColumn = false;
			} catch (Exception e) {
			}
			if (isGroupByColumn)
				groupColumns.add(functionArgsList.get(i));
			else
				orderColumns.add(functionArgsList.get(i));
		}
		// The first numeric argument is the start number and the second is the increment; both
		// default to 1, and non-numeric arguments are group columns.
		int startNo = 1;
		int increment = 1;
		if (orderColumns.size() > 0)
			startNo = Utils.getInt(orderColumns.get(0));
		if (orderColumns.size() > 1)
			increment = Utils.getInt(orderColumns.get(1));
		int[] groupColumnBreaks;
		groupColumnBreaks = ReportFunctions.getGroupBreaks(reportData, groupColumns);
		int groupIndex = 0;
		List<Object> newColumnData = new ArrayList<Object>();
		int cur = startNo;
		for (int i = 0; i < columnData.size(); i++) {
			// Breaks come in ascending order, so checking only the next pending break is enough.
			if (groupIndex < groupColumnBreaks.length && groupColumnBreaks[groupIndex] == i) {
				groupIndex++;
				cur = startNo;
			}
			newColumnData.add(new Integer(cur));
			cur += increment;
		}
		applyColumnData(reportData, addDataFunctionAlias, newColumnData);
		setColumnClass(reportData, addDataFunctionAlias, Number.class);
		return reportData;
	}

	/**
	 * dataColumnLabel,A%,B%
	 */
	public ReportData paretoABCAnalyis(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Sorts rows by the target value in descending order, turns the column into cumulative
		// percentages, and prepends an A/B/C class to every row plus a matching Group column.
		int columnIndex = ReportFunctions.getColumnIndex(reportData, addDataFunctionAlias);
		if (columnIndex == -1) {
			return reportData;
		}
		List<List<Object>> rows = reportData.getData();
		RowIndexSorter rs = new RowIndexSorter(rows, new int[] { columnIndex });
		rs.setDefaultNumeric(true);
		rs.setDefaultAscending(false);
		rs.sort();
		int[] posArr = rs.getIndexes();
		List<List<Object>> sortedRows = new ArrayList<List<Object>>();
		List<List<Object>> sortedKeys = new ArrayList<List<Object>>();
		// Master keys are reordered together with the rows, so there must be one key entry per
		// row.
		List<List<Object>> MKeys = reportData.getMasterKeysData().getKeys();

		for (int rowIndex : posArr) {
			sortedRows.add(rows.get(rowIndex));
			sortedKeys.add(MKeys.get(rowIndex));
		}
		reportData.getMasterKeysData().setKeys(sortedKeys);
		reportData.setData(sortedRows);

		// Defaults are A up to 60 percent and B for the next 20 percent; the second argument is
		// the width of band B, not its end.
		int startA = 60;
		int startB = 20;
		List<String> ranges = Utils.getValueAsList(Utils.getString(functionArgs).trim());
		if (ranges.size() == 1) {
			startA = Utils.getInt(ranges.get(0));
		} else if (ranges.size() > 1) {
			startA = Utils.getInt(ranges.get(0));
			startB = Utils.getInt(ranges.get(1));
		}

		// The B band ends at the A limit plus the B width; with defaults, A up to 60, B up to 80,
		// C beyond that.
		int bRange = startA + startB;
		int end = startA;
		char ch = 'A';
		ReportData dfReportData;
		// Both calls run without groups and return the same object, so the sortedRows lists now
		// hold cumulative percentages in the target column.
		dfReportData = getDataFraction(sourceInfo, reportData, paraMap, addDataFunctionAlias, null);
		dfReportData = accumulateData(sourceInfo, dfReportData, paraMap, addDataFunctionAlias, null);
		for (int i = 0; i < sortedRows.size(); i++) {
			List<Object> row = sortedRows.get(i);
			// The class label is inserted at position 0, which shifts the target value to
			// columnIndex + 1.
			row.add(0, String.valueOf(ch));
			// The label is assigned before the threshold check, so the row that reaches a limit
			// stays in the current class. For example, cumulative values 40, 65, 78, 85, 100 give
			// A, A, B, B, C.
			if (Utils.getDouble(row.get(columnIndex + 1)) >= end) {
				// After A the limit moves to the B end; after B it becomes Integer.MAX_VALUE, so
				// every remaining row is C.
				end = ch == 'A' ? bRange : Integer.MAX_VALUE;
				ch++;
			}
		}
		ColumnData cd = new ColumnData("Group", "Group");
		// The header is inserted at position 0 to match the values prepended to each row.
		dfReportData.getColumns().add(0, cd);
		return dfReportData;
	}

	public static Hierarchy<Object> createHierarchy(ReportData reportData, String addDataFunctionAlias, String functionArgs) {
		// Pairs each row's target value with a parent value taken from the column named by the
		// first argument, or from master keys of that name; returns null if either side cannot be
		// found.
		List<Object> columnData = getColumnData(reportData, addDataFunctionAlias);
		if (columnData == null)
			return null;
		List<String> functionArgsList = Utils.getValueAsList(functionArgs);
		List<Object> parents = null;
		if (functionArgsList.size() > 0) {
			parents = getColumnData(reportData, functionArgsList.get(0));
			if (parents == null)
				parents = reportData.getMasterKeysData().getMasterKeys(functionArgsList.get(0));
		}
		if (parents == null) {
			return null;
		}
		return new Hierarchy<Object>(columnData, parents);
	}

	/**
	 * parentColumn,separator (separator defaults to _)
	 */
	public static ReportData getHierarchyPath(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Writes each row's hierarchy path, joined by the separator from the second argument, or
		// by "_" when there is none.
		Hierarchy<Object> hierarchy = createHierarchy(reportData, addDataFunctionAlias, functionArgs);
		if (hierarchy == null) {
			return reportData;
		}
		List<List<Object>> paths = hierarchy.getPaths();
		List<String> functionArgsList = Utils.getValueAsList(functionArgs);
		String seperator = "_";
		if (functionArgsList.size() > 1) {
			seperator = functionArgsList.get(1);
		}
		List<String> newColumnData = new ArrayList<String>();
		// applyColumnData writes path i to row i, so getPaths must yield one path per row in row
		// order.
		for (int i = 0; i < paths.size(); i++) {
			List<Object> path = paths.get(i);
			newColumnData.add(Utils.getTokenSeparatedString(path, seperator));
		}
		ReportFunctions.applyColumnData(reportData, addDataFunctionAlias, newColumnData);
		ReportFunctions.setColumnClass(reportData, addDataFunctionAlias, String.class);
		return reportData;
	}

	public static ReportData getHierarchyLevel(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Writes the hierarchy depth of each row into the target column and marks it numeric.
		Hierarchy<Object> hierarchy = createHierarchy(reportData, addDataFunctionAlias, functionArgs);
		if (hierarchy == null) {
			return reportData;
		}
		ReportFunctions.applyColumnData(reportData, addDataFunctionAlias, hierarchy.getDepths());
		ReportFunctions.setColumnClass(reportData, addDataFunctionAlias, Number.class);
		return reportData;
	}

	/**
	 * parentColumn,ASC|DESC
	 */
	public static ReportData getHierarchyRowNum(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Reorders rows in hierarchy order and writes each row's position in that order into the
		// target column; only the data element of the result is returned.
		Object[] rData = createHierarchy(reportData, paraMap, addDataFunctionAlias, functionArgs, true);
		return (ReportData) rData[0];
	}

	public static Object[] createHierarchy(ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias, String functionArgs,
			boolean rowNum) {
		// Returns an array whose first element is the data and whose second is the depths in the
		// new row order; when the column or hierarchy is missing, the array holds only the
		// unchanged data.
		int columnIndex = ReportFunctions.getColumnIndex(reportData, addDataFunctionAlias);
		if (columnIndex == -1) {
			return new Object[] { reportData };
		}
		Hierarchy<Object> hierarchy = createHierarchy(reportData, addDataFunctionAlias, functionArgs);
		if (hierarchy == null) {
			return new Object[] { reportData };
		}
		List<Object> sortedKeys = hierarchy.getOrderedKeys();
		List<Object> columnData = getColumnData(reportData, addDataFunctionAlias);
		List<List<Object>> rows = reportData.getData();
		List<List<Object>> sortedRows = new ArrayList<List<Object>>();
		List<String> functionArgsList = Utils.getValueAsList(functionArgs);
		// Ascending order applies only when the second argument is ASC, ignoring case; otherwise
		// the ordered keys are walked front to back.
		boolean ascending = false;
		if (functionArgsList.size() > 1)
			if ("ASC".equalsIgnoreCase(functionArgsList.get(1))) {
				ascending = true;
			}
		List<Integer> depthData = hierarchy.getDepths();
		List<Integer> returnDepthData = new ArrayList<Integer>();
		if (!ascending) {
			for (int i = 0; i < sortedKeys.size(); i++) {
				// indexOf returns the first row whose target value equals the key, so duplicate
				// keys all map to that same row.
				int index = columnData.indexOf(sortedKeys.get(i));
				List<Object> row = rows.get(index);
				if (rowNum)
					row.set(columnIndex, i + 1);
				// Row objects are reused rather than copied, so the new order and the old data
				// share rows.
				sortedRows.add(row);
				returnDepthData.add(depthData.get(index));
			}
		} else {
			for (int i = sortedKeys.size() - 1; i >= 0; i--) {
				int index = columnData.indexOf(sortedKeys.get(i));
				List<Object> row = rows.get(index);
				if (rowNum)
					row.set(columnIndex, i + 1);
				sortedRows.add(row);
				returnDepthData.add(depthData.get(index));
			}
		}
		if (rowNum)
			ReportFunctions.setColumnClass(reportData, addDataFunctionAlias, Number.class);
		reportData.setData(sortedRows);
		return new Object[] { reportData, returnDepthData };
	}

	public static ReportData getHierarchy(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		Object[] rData = createHierarchy(reportData, paraMap, addDataFunctionAlias, functionArgs, false);
		return (ReportData) rData[0];
	}

	public static ReportData getHierarchySummary(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Replaces each value with an aggregate of that row and its descendants. Arguments are the
		// child column, the parent column, an optional summary type and an optional ASC; without a
		// type, Number columns default to Sum and all others to Count.
		int columnIndex = getColumnIndex(reportData, addDataFunctionAlias);
		if (columnIndex == -1) {
			return reportData;
		}
		List<String> arguments = Utils.getValueAsList(functionArgs);
		if (arguments.size() < 2) {
			LogManager.logWarning("Child column and parent column not defined");
			return reportData;
		}
		String childColumnName = arguments.get(0);
		String parentColumnName = arguments.get(1);
		String summaryType = "Count";
		if (arguments.size() > 2) {
			summaryType = arguments.get(2);
		} else {
			List<ColumnData> columns = reportData.getColumns();
			ColumnData cd = columns.get(columnIndex);
			Class colType = cd.getColumnClass();
			if (Number.class.equals(colType)) {
				summaryType = "Sum";
			}
		}
		// Descending is the default; only an explicit ASC fourth argument switches it.
		boolean descending = true;
		if (arguments.size() > 3 && "ASC".equalsIgnoreCase(arguments.get(3))) {
			descending = false;
		}

		// function args for this function are child key,parent key
		Object[] result = createHierarchy(reportData, paraMap, childColumnName, parentColumnName + "," + (descending ? "DESC" : "ASC"), false);
		reportData = (ReportData) result[0];
		List<Integer> depths = (List<Integer>) result[1];
		// Values are read after the reordering, so they line up with the depths.
		List<Object> childForSummary = getColumnData(reportData, addDataFunctionAlias);
		List<Object> summarizedData = new ArrayList<Object>();

		if (descending) {
			// Rows following row i with greater depth are treated as its descendants, and
			// collection stops at the first row that is not deeper. For example, depths 0, 1, 2,
			// 1, 0 and values 5, 3, 2, 4, 1 with Sum give 14, 5, 2, 4, 1.
			for (int i = 0; i < childForSummary.size(); i++) {
				double pd = Utils.getDouble(depths.get(i));
				List<Object> hierarchyData = new ArrayList<Object>();
				hierarchyData.add(childForSummary.get(i));
				for (int j = i + 1; j < childForSummary.size(); j++) {
					if (Utils.getDouble(depths.get(j)) > pd) {
						hierarchyData.add(childForSummary.get(j));
					} else {
						break;
					}
				}
				Object summary = ReportTotals.aggregateValue(null, null, hierarchyData, summaryType, null);
				summarizedData.add(summary);
			}
		} else {
			// In ascending order the descendants come before their ancestor, so the scan runs
			// backwards and collects preceding rows that are deeper.
			for (int i = childForSummary.size() - 1; i >= 0; i--) {
				double pd = Utils.getDouble(depths.get(i));
				List<Object> hierarchyData = new ArrayList<Object>();
				hierarchyData.add(childForSummary.get(i));
				for (int j = i - 1; j >= 0; j--) {
					if (Utils.getDouble(depths.get(j)) > pd) {
						hierarchyData.add(childForSummary.get(j));
					} else {
						break;
					}
				}
				Object summary = ReportTotals.aggregateValue(null, null, hierarchyData, summaryType, null);
				summarizedData.add(summary);
			}
			// Results were built from the last row to the first, so reversing them aligns each
			// result with its row.
			Collections.reverse(summarizedData);
		}
		applyColumnData(reportData, addDataFunctionAlias, summarizedData);
		// The column is marked numeric whatever summary type was used.
		setColumnClass(reportData, addDataFunctionAlias, Number.class);
		return reportData;
	}

	/**
	 * range1,range2...rangeN
	 * Each range is a start/end pair, a value ending with - (up to the value)
	 * or a value with + (from the value on). The range is used as band label.
	 */
	public ReportData createGroupBands(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Replaces each numeric value with the label of the band containing it and inserts a
		// column after it that holds the band's lower bound, or the raw value when no band
		// matches.
		int columnIndex = ReportFunctions.getColumnIndex(reportData, addDataFunctionAlias);
		if (columnIndex == -1) {
			return reportData;
		}
		if (Utils.checkNullEmpty(functionArgs)) {
			return reportData;
		}
		// Parameter tokens are replaced before parsing, so bands can come from report parameters;
		// an argument that becomes empty after replacement leaves the data unchanged.
		functionArgs = ServerManager.getInstance().replaceParameterTokens(functionArgs, paraMap, true);
		if (Utils.checkNullEmpty(functionArgs)) {
			return reportData;
		}
		functionArgs = Utils.stripSingleQuote(functionArgs);
		LogManager.logDebug("Function Arguments: " + functionArgs);
		List<String> functionArgsList = Utils.getValueAsList(functionArgs);

		List<double[]> groupBandsRange = new ArrayList<double[]>();
		List<String> groupBandLabels = new ArrayList<String>();
		for (int i = 0; i < functionArgsList.size(); i++) {
			// Each band token is split by PivotManager; two values form a closed range, and one
			// value forms an open-ended range.
			List<String> values = PivotManager.parseBandToken(functionArgsList.get(i));

			double[] rangeValues = new double[2];
			if (values.size() > 1) {
				// A non-numeric bound throws NumberFormatException, which processFunction reports
				// as a ServerException.
				double d1 = Double.parseDouble(values.get(0));
				double d2 = Double.parseDouble(values.get(1));
				// Ordering the pair with min and max lets reversed bounds such as 20,10 work.
				rangeValues[0] = Math.min(d1, d2);
				rangeValues[1] = Math.max(d1, d2);
			} else {
				String v = values.get(0);
				// A trailing - means no lower bound; otherwise the + is stripped and the value
				// becomes the lower bound of an upward-open range.
				if (v.endsWith("-")) {
					rangeValues[0] = Double.NEGATIVE_INFINITY;
					rangeValues[1] = Double.parseDouble(v.substring(0, v.length() - 1));
				} else {
					rangeValues[0] = Double.parseDouble(Utils.replace(v, "+", ""));
					rangeValues[1] = Double.POSITIVE_INFINITY;
				}
			}
			groupBandsRange.add(rangeValues);
			// The original argument text, not the parsed numbers, becomes the band label.
			groupBandLabels.add(functionArgsList.get(i));
		}

		final List<List<Object>> rows = reportData.getData();

		for (int j = 0; j < rows.size(); j++) {
			List<Object> row = rows.get(j);
			double data = Utils.getDouble(row.get(columnIndex));
			// The raw value is inserted first, so rows outside every band keep their original
			// value in the target column and its numeric value in the index column.
			row.add(columnIndex + 1, new Double(data));
			for (int i = 0; i < groupBandsRange.size(); i++) {
				double[] rangeValues = groupBandsRange.get(i);
				// Bounds are inclusive at both ends and later bands overwrite earlier matches; for
				// example, with bands 0 to 10 and 10 to 20, a value of 10 gets the second band's
				// label and index 10.
				if (data >= rangeValues[0] && data <= rangeValues[1]) {
					row.set(columnIndex, groupBandLabels.get(i));
					row.set(columnIndex + 1, new Double(rangeValues[0]));
				}
			}
		}
		List<ColumnData> columns = reportData.getColumns();
		String columnLabel = columns.get(columnIndex).toString();
		(columns.get(columnIndex)).setColumnClass(String.class);
		// The index column is inserted at the same position as the cells added to the rows, so
		// column metadata and rows stay aligned.
		ColumnData cd = new ColumnData(columnLabel + "_INDEX", columnLabel + "_Index");
		cd.setColumnClass(Number.class);
		columns.add(columnIndex + 1, cd);
		return reportData;
	}

	/**
	 * targetDataType,dateFormat Data Type :NUMBER,STRING,DATE,DATE-NO-TIME
	 * Date Format : Specify only if target data type is DATE
	 */
	public static ReportData changeColumnType(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Converts the column to the type named by the first argument; any other type name leaves
		// the data unchanged.
		int columnIndex = getColumnIndex(reportData, addDataFunctionAlias);
		if (columnIndex == -1) {
			return reportData;
		}
		List<String> functionArgsList = Utils.getValueAsList(functionArgs);
		if (functionArgsList.size() < 1) {
			return reportData;
		}
		String targetColType = functionArgsList.get(0);
		List<Object> columnData;
		List<Object> newColumnData;
		if (targetColType.equalsIgnoreCase("NUMBER")) {
			ReportFunctions.setColumnClass(reportData, addDataFunctionAlias, Number.class);
			columnData = ReportFunctions.getColumnData(reportData, addDataFunctionAlias);
			newColumnData = new ArrayList<Object>();
			// Nulls stay null and all other values go through Utils.getNumber.
			for (int i = 0; i < columnData.size(); i++) {
				Object o = columnData.get(i);
				if (o != null) {
					newColumnData.add(Utils.getNumber(o));
				} else {
					newColumnData.add(null);
				}
			}
			applyColumnData(reportData, addDataFunctionAlias, newColumnData);
		} else if (targetColType.equalsIgnoreCase("STRING")) {
			ReportFunctions.setColumnClass(reportData, addDataFunctionAlias, String.class);
			columnData = ReportFunctions.getColumnData(reportData, addDataFunctionAlias);
			newColumnData = new ArrayList<Object>();
			for (int i = 0; i < columnData.size(); i++) {
				Object o = columnData.get(i);
				if (o != null) {
					newColumnData.add(Utils.getString(o));
				} else {
					newColumnData.add(null);
				}
			}
			applyColumnData(reportData, addDataFunctionAlias, newColumnData);
		} else if (targetColType.equalsIgnoreCase("DATE")) {
			ReportFunctions.setColumnClass(reportData, addDataFunctionAlias, Date.class);
			// Without a format argument only the column class changes and the values stay as they
			// were.
			if (functionArgsList.size() > 1) {
				SimpleDateFormat frmt = new SimpleDateFormat(functionArgsList.get(1));
				columnData = ReportFunctions.getColumnData(reportData, addDataFunctionAlias);
				newColumnData = new ArrayList<Object>();
				for (int i = 0; i < columnData.size(); i++) {
					Object o = columnData.get(i);
					// Values that are already dates and nulls are kept; text that does not parse
					// with the pattern is kept unchanged rather than failing the function.
					if (o != null && !(o instanceof Date)) {
						try {
							newColumnData.add(frmt.parse(Utils.getString(o)));
						} catch (Exception e) {
							newColumnData.add(o);// keep the original value
						}
					} else {
						newColumnData.add(o);
					}
				}
				applyColumnData(reportData, addDataFunctionAlias, newColumnData);
			}
		} else if (targetColType.equalsIgnoreCase("DATE-NO-TIME")) {
			ReportFunctions.setColumnClass(reportData, addDataFunctionAlias, Date.class);
			columnData = ReportFunctions.getColumnData(reportData, addDataFunctionAlias);
			newColumnData = new ArrayList<Object>();
			for (int i = 0; i < columnData.size(); i++) {
				Object o = columnData.get(i);
				if (o instanceof Date) {
					// java.util.Date values are replaced by java.sql.Date
					if ((o instanceof java.sql.Date)) {
						newColumnData.add(o);
					} else {
						// The java.sql.Date wrapper keeps the same millisecond value; values that
						// are not dates pass through unchanged.
						newColumnData.add(new java.sql.Date(((Date) o).getTime()));
					}
				} else {
					newColumnData.add(o);
				}
			}
			applyColumnData(reportData, addDataFunctionAlias, newColumnData);
		}
		return reportData;
	}

	/**
	 * string-flag,columnLabel
	 * string-flag: specify STRING to return a string matrix, else data will be
	 * returned as numbers (defaulted). columnLabel: name of the first column
	 * (defaulted to COLUMNS).
	 */
	public static ReportData transpose(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Turns the target column's values into column headers and every other column into a row
		// that begins with that column's label. For example, columns Name, Q1, Q2 with rows
		// (a,1,2) and (b,3,4) become columns COLUMNS, a, b with rows (Q1,1,3) and (Q2,2,4).
		int columnIndex = getColumnIndex(reportData, addDataFunctionAlias);
		if (columnIndex == -1) {
			return reportData;
		}
		List<Object> columnData = getColumnData(reportData, addDataFunctionAlias);
		List<ColumnData> newColumns = new ArrayList<ColumnData>();
		List<String> args = Utils.getValueAsList(functionArgs);
		// The second argument names the first column; a first argument of STRING makes the new
		// value columns String, otherwise they are Number.
		if (args.size() > 1) {
			newColumns.add(new ColumnData(args.get(1)));
		} else {
			newColumns.add(new ColumnData("COLUMNS"));
		}
		for (int i = 0; i < columnData.size(); i++) {
			ColumnData cd = new ColumnData(Utils.getString(columnData.get(i)));
			cd.setColumnClass(Number.class);
			if (args.size() > 0 && "STRING".equalsIgnoreCase(args.get(0))) {
				cd.setColumnClass(String.class);
			}
			newColumns.add(cd);
		}
		List<List<Object>> rows = reportData.getData();
		List<ColumnData> columns = reportData.getColumns();
		List<List<Object>> targetRows = new ArrayList<List<Object>>();
		for (int i = 0; i < columns.size(); i++) {
			if (i != columnIndex) {
				List<Object> targetRow = new ArrayList<Object>();
				targetRow.add(Utils.getString(columns.get(i)));
				// columnData has one entry per row, so this walks every source row.
				for (int j = 0; j < columnData.size(); j++) {
					targetRow.add(rows.get(j).get(i));
				}
				targetRows.add(targetRow);
			}
		}
		// Returns a new ReportData with empty master keys; the input object is left as it was.
		ReportData data = new ReportData();
		data.setData(targetRows);
		data.setColumns(newColumns);
		data.setMasterKeysData(new MasterKeysData());
		return data;
	}

	/**
	 * Turns the columns after the function column into rows of
	 * PIVOT_COLUMN (column name) and PIVOT_MEASURE (value).
	 */
	public static ReportData unpivot(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String functionArgs) {
		// Keeps the columns up to and including the target and turns each later column into its
		// own row. For example, columns Id, Jan, Feb with row (1,5,6) give (1,Jan,5) and
		// (1,Feb,6); if the target is the last column, no rows are produced.
		int columnIndex = getColumnIndex(reportData, addDataFunctionAlias);
		if (-1 == columnIndex) {
			return reportData;
		}
		List<ColumnData> columns = reportData.getColumns();
		List<ColumnData> newColumns = new ArrayList<ColumnData>();
		for (int i = 0; i <= columnIndex; i++) {
			newColumns.add(columns.get(i));
		}
		newColumns.add(new ColumnData("PIVOT_COLUMN"));
		newColumns.add(new ColumnData("PIVOT_MEASURE"));
		List<List<Object>> rows = reportData.getData();
		List<List<Object>> targetRows = new ArrayList<List<Object>>();
		for (int i = 0; i < rows.size(); i++) {
			List<Object> row = rows.get(i);
			// The prefix is copied and then truncated, so new rows never share lists with the
			// source rows.
			List<Object> exstingData = new ArrayList<Object>(row);
			exstingData.subList(columnIndex + 1, exstingData.size()).clear();
			for (int j = columnIndex + 1; j < columns.size(); j++) {
				// Each output row gets its own copy of the prefix before the name and value are
				// appended.
				List<Object> newRow = new ArrayList<Object>(exstingData);
				newRow.add(Utils.getString(columns.get(j)));
				newRow.add(row.get(j));
				targetRows.add(newRow);
			}
		}
		ReportData data = new ReportData();
		data.setData(targetRows);
		data.setColumns(newColumns);
		data.setMasterKeysData(new MasterKeysData());
		return data;
	}

	/**
	 * Formats the function column with the report's format masks, choosing
	 * the mask by the value of the given data column.
	 */
	public ReportData dynamicFieldFormats(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String addDataFunctionAlias,
			String dataColumnName) throws SQLException, ServerException {
		// The argument string is used as a whole as the name of the column whose per-row value
		// picks the format mask for the target value.
		int columnIndex = ReportFunctions.getColumnIndex(reportData, addDataFunctionAlias);
		if (columnIndex == -1) {
			return reportData;
		}
		EnvironmentManager envMgr = (EnvironmentManager) sourceInfo[SOURCE_ENV_MGR];
		String reportId = (String) sourceInfo[SOURCE_REPORT_ID];
		// Report details are loaded through the EnvironmentManager, using the report id and user
		// from the sourceInfo slots.
		ReportDetails details = envMgr.getReportDetails(null, (UserDetails) sourceInfo[SOURCE_USER_DETAILS], reportId, false, true);
		List<FormatMask> formatMasks = ReportDetails.getAllFormatMasks(reportData, details.getFormatMasks());
		List<Object> dataColumn = getColumnData(reportData, dataColumnName);
		if (dataColumn == null) {
			return reportData;
		}
		// TreeSet removes duplicates and sorts, so the data column must hold non-null, mutually
		// comparable values or TreeSet throws.
		List finishedMasters = new ArrayList(new TreeSet(dataColumn));
		List<FormatMask> fmList = envMgr.getMasterFormatMasks(finishedMasters);
		if (fmList != null)
			formatMasks.addAll(fmList);
		List<Object> data = getColumnData(reportData, addDataFunctionAlias);
		List<String> targetData = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			// Each row is formatted with its own data-column value as text, and the results are
			// Strings.
			targetData.add(FormatMaskUtils.applyFormatting(formatMasks, Utils.getString(dataColumn.get(i)), data.get(i)));
		}
		applyColumnData(reportData, addDataFunctionAlias, targetData);
		setColumnClass(reportData, addDataFunctionAlias, String.class);
		return reportData;
	}

	/**
	 * BeanShell Interpreter Ref Objects source -> sourceInfo Object[] with
	 * same indexes SOURCE_XXXX paraMap -> Map<String, Object>
	 * reportData -> current report data columnName -> Current Function Column
	 * Name args -> Args from query Source/Main Method must return reformatted
	 * ReportData object assigned to 'result' variable Parameter Tokens
	 * are automatically replaced in the function body
	 * Source/Main Method starts with SELECT. Will be removed while parsing.
	 */
	public ReportData evalBSHFunction(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String columnName, String args)
			throws SQLException, ServerException {
		// The first argument names a stored script; its owner id is looked up, and the script text
		// is read from that id's property "S", decrypted, and has its parameter tokens replaced
		// before it runs.
		EnvironmentManager envMgr = (EnvironmentManager) sourceInfo[SOURCE_ENV_MGR];
		List<String> argsList = Utils.getValueAsList(args);
		if (Utils.checkNullEmpty(argsList)) {
			LogManager.logWarning("No BSH Function found to execute");
			return reportData;
		}
		String functionName = argsList.get(0);
		// Returns the data unchanged when no owner or no script text is found, instead of failing.
		String functionId = envMgr.getDaoFactory().getReportDAO().getReportOwner(functionName);
		String bshFunctionCode = functionId == null ? null : envMgr.getReportProperty(functionId, "S");
		if (bshFunctionCode == null) {
			LogManager.logWarning("BSH Function :" + functionName + " not found");
			return reportData;
		}
		bshFunctionCode = envMgr.decrypt(bshFunctionCode, "S");
		bshFunctionCode = ServerManager.getInstance().replaceParameterTokens(bshFunctionCode, paraMap, true);
		// The full argument list, including the function name, is passed to the script, so args[0]
		// is the name.
		String[] argsArray = new String[argsList.size()];
		for (int i = 0; i < argsList.size(); i++) {
			argsArray[i] = argsList.get(i);
		}
		try {
			Interpreter interpreter = new Interpreter();// Construct an
														// interpreter
			interpreter.set("source", sourceInfo);
			interpreter.set("reportData", reportData);
			interpreter.set("paraMap", paraMap);
			interpreter.set("columnName", columnName);
			interpreter.set("args", argsArray);
			// The prefix check is case-sensitive, so only an uppercase SELECT is removed.
			if (bshFunctionCode.startsWith("SELECT"))
				bshFunctionCode = bshFunctionCode.substring(6);
			LogManager.logDebug("BSF Function \n" + bshFunctionCode);
			interpreter.eval(bshFunctionCode);
			// A script that leaves result unset keeps the input data; a non-ReportData result
			// fails the cast and becomes a ServerException below.
			ReportData result = (ReportData) interpreter.get("result");
			if (result != null)
				reportData = result;
		} catch (Exception ex) {
			LogManager.logError("BSH Function Error", ex);
			throw new ServerException(ex.getMessage());
		}
		return reportData;
	}

	/**
	 * Adds column dat based on provided formula. <br>
	 * Example: (column1-column2) * 100.
	 */
	public static ReportData addCalculatedColumn(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String columnName, String args)
			throws Exception {
		// Evaluates the formula in args for every row and writes each result into the target
		// column; the column class is not changed.
		if (Utils.checkNullEmpty(args)) {
			return reportData;
		}
		int columnIndex = getColumnIndex(reportData, columnName);
		if (columnIndex == -1) {
			return reportData;
		}
		List<List<Object>> rows = reportData.getData();
		List<ColumnData> columns = reportData.getColumns();
		Map<Object, Integer> columnIndexMap = new HashMap<Object, Integer>();
		for (int i = 0; i < columns.size(); i++) {
			// Labels are stored uppercased; when two columns share a label ignoring case, the
			// later index wins because put overwrites.
			columnIndexMap.put(columns.get(i).toString().toUpperCase(), i);
		}
		ExpressionEvaluator ccEvaluator = new ExpressionEvaluator();
		// The expression is prepared once against all rows, and the prepared form is then
		// evaluated per row.
		String tree = ccEvaluator.substituteAggregates(args, rows, columnIndexMap);
		List<Object> targetData = new ArrayList<Object>();
		for (int i = 0; i < rows.size(); i++) {
			List<Object> row = rows.get(i);
			Object result = ccEvaluator.evaluateForRows(tree, row, columnIndexMap);
			targetData.add(result);
		}
		applyColumnData(reportData, columnName, targetData);
		return reportData;
	}

	/**
	 * Formats Data Based on Associated Format Masks. Updates original column
	 * string data.
	 */
	public static ReportData formatData(Object[] sourceInfo, ReportData reportData, Map<String, Object> paraMap, String columnName, String args)
			throws SQLException, ServerException {
		// The column name is only checked for presence; the format masks are applied to the whole
		// data set and every row is replaced.
		int columnIndex = getColumnIndex(reportData, columnName);
		if (columnIndex == -1) {
			return reportData;
		}
		EnvironmentManager envMgr = (EnvironmentManager) sourceInfo[SOURCE_ENV_MGR];
		String reportId = (String) sourceInfo[SOURCE_REPORT_ID];
		ReportDetails details = envMgr.getReportDetails(null, (UserDetails) sourceInfo[SOURCE_USER_DETAILS], reportId, false, true);
		// The details must carry the current data before formatting, since getFormattedData
		// receives only the details.
		details.setReportData(reportData);
		List<List<Object>> formattedData = FormatMaskUtils.getFormattedData(details, true, false);
		reportData.setData(formattedData);
		return reportData;
	}

	/**
	 * Dispatches each top-level child by element name; unrecognised names, including text and
	 * whitespace nodes, are skipped.
	 */
	private void parseConfig(InputStream inputStream) throws Exception {
		// Reading XML File
		Element root = XMLUtils.parseDocument(inputStream).getDocumentElement();
		if (root == null)
			return;
		NodeList list = root.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			String eName = node.getNodeName();
			if (eName.equals("DatabaseFunctions")) {
				parseDatabaseFunctions(node);
			} else if (eName.equals("CallableFunctions")) {
				// Callable functions are handed to a separate registry rather than stored in this
				// object.
				CallableFunctionRegistry.getInstance().loadFunctions(node);
			} else if (eName.equals("ReportFunctions")) {
				parseReportFunctions(node);
			} else if (eName.equals("QueryDesignerExpressions")) {
				parseQueryDesignerExpressions(node);
			}
		}
	}

	/**
	 * Reads alias, class and method attributes from each function element; DOM getAttribute
	 * returns an empty string for a missing attribute, and a repeated alias replaces the earlier
	 * entry.
	 */
	private void parseDatabaseFunctions(Node node) throws ParseException {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			String childName = childNode.getNodeName();
			if (childName.equals("function")) {
				String alias = ((Element) childNode).getAttribute("alias");
				String owner = ((Element) childNode).getAttribute("class");
				String method = ((Element) childNode).getAttribute("method");
				DatabaseFunction fd = new DatabaseFunction(alias, owner, method);
				databaseFunctions.put(fd.getAlias(), fd);
			}
		}
	}

	/**
	 * The class attribute must be a fully qualified name that Class.forName can load, or this
	 * class's own name, and the method attribute must match a method with one of the two
	 * signatures processFunction tries.
	 */
	private void parseReportFunctions(Node node) throws ParseException {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			String childName = childNode.getNodeName();
			if (childName.equals("function")) {
				String alias = ((Element) childNode).getAttribute("alias");
				String owner = ((Element) childNode).getAttribute("class");
				String method = ((Element) childNode).getAttribute("method");
				DatabaseFunction fd = new DatabaseFunction(alias, owner, method);
				reportFunctions.put(fd.getAlias(), fd);
			}
		}
	}

	/**
	 * Only category children are read; every other child is ignored.
	 */
	private void parseQueryDesignerExpressions(Node node) throws ParseException {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			String childName = childNode.getNodeName();
			if (childName.equals("category")) {
				parseCategory(childNode);
			}
		}
	}

	/**
	 * categoryName is read as each expression is met, so a name element must precede its
	 * expressions; expressions before it get a null category.
	 */
	private void parseCategory(Node node) throws ParseException {
		List<QueryDesignerExpressionData.Expression> expressions = expressionData.getExpressions();
		String categoryName = null;
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			String childName = childNode.getNodeName();
			if (childName.equals("expression")) {
				expressions.addAll(parseExpression(childNode, categoryName));
			} else if (childName.equals("name")) {
				categoryName = XMLUtils.getNodeValue(childNode);
			}
		}
	}

	/**
	 * A name element may list several comma-separated names, and each one yields its own copy of
	 * the expression.
	 */
	private List<QueryDesignerExpressionData.Expression> parseExpression(Node node, String categoryName) throws ParseException {
		List<QueryDesignerExpressionData.Expression> expressions = new ArrayList<QueryDesignerExpressionData.Expression>();
		NodeList list = node.getChildNodes();
		QueryDesignerExpressionData.Expression expression = new QueryDesignerExpressionData.Expression();
		expression.setCategory(categoryName);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			String childName = childNode.getNodeName();
			String value = XMLUtils.getNodeValue(childNode);
			if (childName.equals("name")) {
				names = Utils.getValueAsList(value);
			} else if (childName.equals("sql")) {
				value = QueryDesignerExpressionData.replaceSpecialChar(value);
				expression.setSql(value);
			} else if (childName.equals("databases")) {
				expression.setDatabases(Utils.getValueAsList(value));
			} else if (childName.equals("args")) {
				parseArgs(childNode, expression);
			} else if (childName.equals("post-filter")) {
				expression.setPostFilter(value);
			} else if (childName.equals("column-list")) {
				parsePostColumns(childNode, expression);
			}
		}
		// visible defaults to true when the attribute is absent.
		expression.setVisible(Utils.getBoolean(((Element) node).getAttribute("visible"), true));
		expression.setWizard(Utils.getBoolean(((Element) node).getAttribute("wizard")));
		// With no name element, names is empty and get(0) throws, which aborts parsing of the rest
		// of that stream in the constructor.
		if (names.size() > 1) {
			expressions.addAll(cloneExpressions(expression, names));
		} else {
			expression.setName(names.get(0));
			expressions.add(expression);
		}
		return expressions;
	}

	/**
	 * Copies the parsed expression once per name; if cloning is unsupported, the copies made so
	 * far are returned and the failure is only logged at debug level.
	 */
	private List<QueryDesignerExpressionData.Expression> cloneExpressions(QueryDesignerExpressionData.Expression expression, List<String> names) {
		List<QueryDesignerExpressionData.Expression> expressions = new ArrayList<QueryDesignerExpressionData.Expression>();
		try {
			for (int i = 0; names != null && i < names.size(); i++) {
				QueryDesignerExpressionData.Expression newExpression = (QueryDesignerExpressionData.Expression) expression.clone();
				newExpression.setName(names.get(i));
				expressions.add(newExpression);
			}
		} catch (CloneNotSupportedException cloneNotSupportedException) {
			LogManager.logDebug(cloneNotSupportedException.getMessage());
		}
		return expressions;
	}

	/**
	 * Builds one argument definition per arg element, with the element text as the argument name;
	 * mandatory, includeParas and showLabel default to true.
	 */
	private void parseArgs(Node node, QueryDesignerExpressionData.Expression expression) throws ParseException {
		List<QueryDesignerExpressionData.ExpressionArg> args = new ArrayList<QueryDesignerExpressionData.ExpressionArg>();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			String childName = childNode.getNodeName();
			if (childName.equals("arg")) {
				QueryDesignerExpressionData.ExpressionArg arg = new QueryDesignerExpressionData.ExpressionArg();
				arg.setName(XMLUtils.getNodeValue(childNode));
				arg.setType(((Element) childNode).getAttribute("type"));
				arg.setOptions(Utils.getValueAsList(((Element) childNode).getAttribute("options")));
				arg.setEditable(Utils.getBoolean(((Element) childNode).getAttribute("editable")));
				arg.setMandatory(Utils.getBoolean(((Element) childNode).getAttribute("mandatory"), true));
				arg.setDefaultValue(((Element) childNode).getAttribute("default"));
				arg.setRepeat(Utils.getBoolean(((Element) childNode).getAttribute("repeat")));
				// The separator gets the same special-character replacement as the sql text.
				arg.setSeparator(QueryDesignerExpressionData.replaceSpecialChar(((Element) childNode).getAttribute("separator")));
				arg.setTemplate(((Element) childNode).getAttribute("template"));
				arg.setNullValue(((Element) childNode).getAttribute("NullValue"));
				arg.setChecks(Utils.getValueAsList(((Element) childNode).getAttribute("checks")));
				arg.setIncludeParas(Utils.getBoolean(((Element) childNode).getAttribute("includeParas"), true));
				arg.setOperators(Utils.getValueAsList(((Element) childNode).getAttribute("operators")));
				arg.setShowLabel(Utils.getBoolean(((Element) childNode).getAttribute("showLabel"), true));
				args.add(arg);
			}
		}
		expression.setArgs(args);
	}

	/**
	 * deleteExisting is read from the column-list element itself; each column element contributes
	 * an alias, a group flag defaulting to false, a sort order, a function name and its text as
	 * the argument column.
	 */
	private void parsePostColumns(Node node, QueryDesignerExpressionData.Expression expression) throws ParseException {
		expression.setDeleteExistingColumns(Utils.getBoolean(((Element) node).getAttribute("deleteExisting")));
		List<QueryDesignerExpressionData.PostColumn> postColumns = new ArrayList<QueryDesignerExpressionData.PostColumn>();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			String childName = childNode.getNodeName();
			if (childName.equals("column")) {
				QueryDesignerExpressionData.PostColumn postColumn = new QueryDesignerExpressionData.PostColumn();
				postColumn.setAlias(((Element) childNode).getAttribute("alias"));
				postColumn.setGroupBy(Utils.getBoolean(((Element) childNode).getAttribute("groupBy"), false));
				postColumn.setSortOrder(Utils.getString(((Element) childNode).getAttribute("sortOrder")));
				postColumn.setFunctionName(Utils.getString(((Element) childNode).getAttribute("function")));
				postColumn.setArgColumn(XMLUtils.getNodeValue(childNode));
				postColumns.add(postColumn);
			}
		}
		expression.setPostColumns(postColumns);
	}

	public QueryDesignerExpressionData getQDExpressionData() {
		return expressionData;
	}

	/**
	 * function to test. Takes first 3 columns as inputs and generates HTML
	 * output.<br>
	 * So select 3 columns only from source query before calling this.<br>
	 * 1. 1st column value will be group header (bold)<br>
	 * 2. 2nd column value will be shown in the first cell of each row<br>
	 * 3. 3rd column value will be shown in the second cell of each row<br>
	 */
	public static ReportData bshTest(String addDataFunctionAlias, ReportData reportData, String functionToExecute) {
		// Returns the data unchanged when functionToExecute is empty or the target column is
		// missing; otherwise needs at least three columns per row.
		if (Utils.checkNullEmpty(functionToExecute)) {
			return reportData;
		}
		int columnIndex = getColumnIndex(reportData, addDataFunctionAlias);
		if (columnIndex == -1) {
			return reportData;
		}
		List<List<Object>> rows = reportData.getData();
		List<ColumnData> columns = reportData.getColumns();
		StringBuffer buf = new StringBuffer("<html>");
		buf.append("<table width=\"100%\">");
		Object prevData = null;
		String rowFont = "<font face=\"Tahoma\" size=12px>";
		String keyFont = "<font face=\"Tahoma\" size=10px>";
		for (int i = 0; i < rows.size(); i++) {
			List<Object> row = rows.get(i);
			// assuming first column is group header
			String headerData = Utils.getString(row.get(0));
			// A header row is emitted whenever the first-column value differs from the previous
			// row's. For example, rows (X,a,1), (X,b,2), (Y,c,3) produce headers X and Y.
			if (!Utils.checkEquals(prevData, headerData)) {
				buf.append("<tr><td colspan=\"2\" border=2>").append(rowFont).append("<B>").append(headerData).append("</B></font></td></tr>");
			}
			prevData = headerData;
			buf.append("<tr><td width=\"20%\" align=\"left\">").append(keyFont).append(Utils.getString(row.get(1))).append("</font></td>");
			buf.append("<tr><td align=\"left\">").append(keyFont).append(Utils.getString(row.get(2))).append("</font></td>");
		}

		buf.append("</table></html>");
		List<Object> newRows = new ArrayList<Object>();
		newRows.add(buf.toString());
		// The same rows list is cleared and reused, so it ends up holding a single row with one
		// cell containing the whole HTML.
		rows.clear();
		rows.add(newRows);

		List<ColumnData> newColumns = new ArrayList<ColumnData>();
		// Only the first column's metadata is kept, matching the single cell in the remaining row.
		newColumns.add(columns.get(0));

		reportData.setColumns(newColumns);
		reportData.setData(rows);
		return reportData;
	}

}
