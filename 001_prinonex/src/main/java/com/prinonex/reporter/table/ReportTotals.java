package com.prinonex.reporter.table;

import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.ConditionRule;
import com.prinonex.common.BreakTotal;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.RowColorMask;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.TotalValue;
import com.prinonex.common.Utils;
import com.prinonex.reporter.data.ExpressionEvaluator;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.ui.OptionCatalog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.TableModel;

import org.nfunk.jep.ParseException;

/**
 * Static helpers that compute aggregated totals, row/column styles and display data.
 */
public final class ReportTotals
{
	private ReportTotals()
	{
	}


	/**
	 * Formats an aggregate function result into a String
	 * (e.g. integer for counts, 2 decimal places for averages)
	 */
	public static String formatAggregate(List<List<Object>> rowList, List<?> columnNames, List<?> columnValues, String function, String formula)
	{
		// if there are no values, then nothing required
		if (columnValues == null)
			return "";

		// Sum and Calc keep up to 20 fraction digits with no grouping and no trailing zeros; 12.5
		// prints "12.5", 12.0 prints "12".
		if (("Sum".equalsIgnoreCase(function)) ||
			("Calc".equalsIgnoreCase(function)))
		{
			DecimalFormat formatter = new DecimalFormat("0");
			formatter.setMaximumFractionDigits(20);
			return formatter.format(computeAggregate(rowList, columnNames, columnValues, function, formula));
		}
		else if (("AVG".equalsIgnoreCase(function)) ||
				 ("Average".equalsIgnoreCase(function)) ||
				 ("AvgExNVL".equalsIgnoreCase(function)) ||
				 ("AvgExZero".equalsIgnoreCase(function)))
		{
			// if no values, then show an empty string
			if (columnValues.size() == 0)
			{
				return "";
			}
			else
			{
				// averages are always shown with 2 decimal places
				double avg = computeAggregate(rowList, columnNames, columnValues, function, formula);
				DecimalFormat formatter = new DecimalFormat("0.00");
				return formatter.format(avg);
			}
		}
		else if (("Count".equalsIgnoreCase(function)) ||
				 ("CountExNVL".equalsIgnoreCase(function)) ||
				 ("CountExZro".equalsIgnoreCase(function)) ||
				 ("CountUni".equalsIgnoreCase(function)))
		{
			// Type cast the result to an int (avoid decimal place even if 0)
			return String.valueOf((int) computeAggregate(rowList, columnNames, columnValues, function, formula));
		}

		// Maximum, Minimum and unknown functions print the raw double, e.g. "3.0"; unknown
		// functions give "0.0".
		return String.valueOf(computeAggregate(rowList, columnNames, columnValues, function, formula));
	}


	/**
	 * Same computation routing as {@link #formatAggregate} but returns the unformatted Number for renderer
	 * Returns null for empty (NaN) AVG groups so that the renderer displays ""
	 */
	public static Number aggregateValue(List<List<Object>> rowList, List<?> columnNames, List<?> columnValues, String function, String formula)
	{
		if (columnValues == null)
			return null;

		double val = computeAggregateValue(rowList, columnNames, columnValues, function, formula, true);

		// Only an average over a group with no counted values gives NaN here.
		if (Double.isNaN(val))
			return null; // AVG over an empty group (matches formatAggregate's "")

		if (SMDUtils.isCountFunction(function))
			return (int) val;

		// whole numbers are returned as Integer
		if ((int) val - val == 0)
			return (int) val;

		return val;
	}


	public static double computeAggregate(List<List<Object>> rowList, List<?> columnNames, List<?> columnValues, String function, String formula)
	{
		return computeAggregateValue(rowList, columnNames, columnValues, function, formula, false);
	}


	public static double computeAggregateValue(List<List<Object>> rowList, List<?> columnNames, List<?> columnValues, String function, String formula, boolean avgEmptyIsNaN)
	{
		if (columnValues == null)
			return 0;

		if ("Sum".equalsIgnoreCase(function))
			return sumValues(columnValues);

		if ("AVG".equalsIgnoreCase(function) || "Average".equalsIgnoreCase(function) || "AvgExNVL".equalsIgnoreCase(function) || "AvgExZero".equalsIgnoreCase(function))
		{
			double total = sumValues(columnValues);
			// The sum always includes every value, while the divisor depends on the function:
			// AvgExZero counts only non-null non-zero values, AvgExNVL non-null ones, AVG all
			// values. Example: values 4, null, 0, 8 give 12/4 = 3 for AVG, 12/3 = 4 for AvgExNVL,
			// 12/2 = 6 for AvgExZero.
			int count = countValues(columnValues, ("AvgExZero".equalsIgnoreCase(function)) ? 4 :
												   		("AvgExNVL".equalsIgnoreCase(function)) ? 2 :
																									1);
			// With no counted values, formatAggregate shows 0.00 while aggregateValue gets NaN.
			if (count == 0)
				return (avgEmptyIsNaN) ? Double.NaN : 0d;

			return total / count;
		}
		else if ("Count".equalsIgnoreCase(function))
		{
			return countValues(columnValues, 1);
		}
		else if ("CountExNVL".equalsIgnoreCase(function))
		{
			return countValues(columnValues, 2);
		}
		else if ("CountExZro".equalsIgnoreCase(function))
		{
			return countValues(columnValues, 4);
		}
		else if ("CountUni".equalsIgnoreCase(function))
		{
			return countValues(columnValues, 3);
		}
		else if ("Maximum".equalsIgnoreCase(function))
		{
			return extremeValue(columnValues, 1);
		}
		else if ("Minimum".equalsIgnoreCase(function))
		{
			return extremeValue(columnValues, 2);
		}
		else if ("Calc".equalsIgnoreCase(function))
		{
			// Evaluate the formula with the row list
			Number total = evaluateCalcFormula(rowList, columnNames, formula);

			// if there was error or null, then show the result as 0
			if (total == null)
				return (double) 0;
			else
				return total.doubleValue();
		}

		return 0;
	}


	/**
	 * Counting values according to the count check flag being passed
	 *	<ul>
	 *		<li>1 = returns all values count
	 *		<li>2 = returns all values count excluding null values
	 *		<li>3 = returns count of unique values excluding null values
	 *		<li>4 = returns count of values excluding null and zero values
	 *	</ul>
	 *
	 * @param values	the values list
	 * @param flag		the count criteria check flag
	 *
	 * @return Number of values according to flag specified
	 */
	public static <V> int countValues(List<V> values, int flag)
	{
		if (values == null)
			return 0;

		if (flag == 1)
		{
			return values.size();
		}
		else if (flag == 2)
		{
			int count = 0;
			for (int i = 0; i < values.size(); i++)
			{
				if (values.get(i) != null)
					count++;
			}

			return count;
		}
		else if (flag == 4)
		{
			int count = 0;
			for (int i = 0; i < values.size(); i++)
			{
				if ((values.get(i) != null) &&
					(Utils.getDouble(values.get(i)) != 0))
				{
					count++;
				}
			}

			return count;
		}
		else if (flag == 3)
		{
			// Uniqueness uses equals of the values, so 1 as an Integer and 1.0 as a Double count
			// as two.
			HashSet set = new HashSet<>(values);

			// remove any null value
			set.remove(null);

			return set.size();
		}

		// by default, return 0
		return 0;
	}


	/**
	 * Returns sum value from the values list.
	 */
	public static double sumValues(List<?> values)
	{
		double groupTotal = 0;

		if (values == null)
			return groupTotal;

		for (int i = 0; i < values.size(); i++)
		{
			Object obj = values.get(i);

			// Blank strings are skipped so they add nothing to the sum.
			if ((obj != null) && (obj.toString().trim().length() != 0))
				groupTotal += Utils.getDouble(values.get(i));
		}

		return groupTotal;
	}


	/**
	 *
	 * @param mode	1 for the maximum, 2 for the minimum
	 */
	public static double extremeValue(List<?> values, int mode)
	{
		boolean firstElement = true;
		double extremeValue  = 0;

		// The values list must not be null here. Blank entries are skipped, and a group with no
		// usable value gives 0.
		for (int i = 0; i < values.size(); i++)
		{
			if ((values.get(i) != null) &&
				(values.get(i).toString().trim().length() != 0))
			{
				if (firstElement)
				{
					// Values are parsed from their text, so a non-numeric entry throws
					// NumberFormatException.
					extremeValue   = Double.parseDouble(values.get(i).toString());
					firstElement = false;
				}
				else
				{
					double currentval = 0;
					currentval = Double.parseDouble(values.get(i).toString());

					if ((mode == 1) && (currentval > extremeValue))
					{
						extremeValue = currentval;
					}
					else if ((mode == 2) && (currentval < extremeValue))
					{
						extremeValue = currentval;
					}
				}
			}
		}

		return extremeValue;
	}


	/**
	 * Evaluates expression in the "Calc" mode, e.g., the selected column
	 * values will be substituted in the formula and will be passed to
	 * the JEP engine for evaluation
	 *
	 * @param rowList The rows the formula is evaluated on
	 * @param columnNames The column names, used to resolve the columns in the formula
	 * @param formula The formula of the total
	 *
	 * @return The result of the evaluated expression, or null if the formula is blank or fails
	 */
	public static Number evaluateCalcFormula(List<List<Object>> rowList, List<?> columnNames, String formula)
	{
		// return null if the formula is blank
		if (Utils.checkNullEmpty(formula))
			return null;

		Map columnIndex = new HashMap();
		for (int i = 0; i < columnNames.size(); i++)
		{
			// Names are upper-cased so the formula can refer to columns regardless of case.
			columnIndex.put(Utils.getString(columnNames.get(i)).toUpperCase(), Integer.valueOf(i));
		}

		try
		{
			//evaluate formula
			ExpressionEvaluator ev = new ExpressionEvaluator();
			Object result = ev.evaluateExpression(formula, rowList, null, columnIndex);

			return Utils.getNumber(result);
		}

		catch (Exception exc)
		{
			ClientLogger.logException(exc);
		}

		return null;
	}


	// Returns true if a total/subtotal boundary exists after row,
	// false otherwise.
	public static boolean isGroupBoundary(Object value1, Object value2, int rowCount, int currentRow)
	{
		// the last row always ends a group
		if (currentRow >= (rowCount - 1))
			return true;

		// a change of value ends a group
		if ((currentRow < (rowCount - 1)) &&
			!Utils.checkEquals(value1, value2))
		{
			return true;
		}

		return false;
	}


	public static List<List<Object>> transposeRows(List<List<Object>> rowsIn)
	{
		List<List<Object>> rows = new ArrayList<>();

		int noOfRows = rowsIn.size();

		for (int i = 0; i < noOfRows; i++)
		{
			List row = rowsIn.get(i);

			int noOfCols = row.size();

			for (int j = 0; j < noOfCols; j++)
			{
				// The first row sets the number of output lists; a later row longer than the first
				// throws IndexOutOfBoundsException.
				if (i == 0)
				{
					rows.add(new ArrayList());
				}

				rows.get(j).add(row.get(j));
			}
		}

		return rows;
	}


	/**
	 * Computes the row/column color style applied to each record (database table data - not totals
	 * or subtotals), and returns its styles,
	 * i.e., <code>int[#rows][#columns]</code> and it has the same rows/columns as the table.
	 * For example, if styles[0][1] => 2, it means that the row/column(0,1) in the table
	 * has the style 2 applied.
	 *
	 * @param rd The inflated report to which the result's row/col styles are to be applied
	 * @param model The data on which the style has to be applied
	 *
	 * @exception DataFormatException if an expression of a mask cannot be parsed
	 */
	public static int[][] computeRowColorStyles(ReportDetails rd, TableModel model) throws DataFormatException
	{
		int[][] styles = new int[model.getRowCount()][model.getColumnCount()];

		List rowColorMasks = FormatMaskUtils.getRowColorMasks(rd, false);
		Collections.sort(rowColorMasks);
		Map colDataIndexes = buildColumnIndexMap(model);
		// Caches parameter-substituted expressions by their raw text so each one is replaced only
		// once across all rows.
		HashMap evalExprs = new HashMap();
		ExpressionEvaluator evaluator = new ExpressionEvaluator();

		for (int row = 0, rowCount = model.getRowCount(); row < rowCount; row++)
		{
			int appliedStyles[] = new int[model.getColumnCount()];
			Arrays.fill(appliedStyles, -1);  // init the styles to none
			styles[row] = appliedStyles;

			// Each row is still given an array of -1, so callers get one entry per cell even
			// without masks.
			if (Utils.checkNullEmpty(rowColorMasks))
				continue;

			//Determine color for row.

			// get all the row values to be passed to the expression evaluation
			List objList = new ArrayList(); //bind values for evaluation

			for (int i = 0; i < model.getColumnCount(); i++)
			{
				objList.add(model.getValueAt(row, i));
			}

			//check for rows that match
			for (int matchingRow = rowColorMasks.size() - 1; matchingRow >= 0; matchingRow--)
			{
				RowColorMask rcm = (RowColorMask) rowColorMasks.get(matchingRow);

				int style = evaluateRowColorMask(rd, evaluator, evalExprs, rcm,
					model.getValueAt(row, rcm.getColumnIndex()), objList, colDataIndexes);

				if (style != -1)
				{
					// Each mask writes to its own target column, which need not be the column it
					// tests.
					appliedStyles[rcm.getApplyToColumn()] = rcm.getStyle();
				}
			}
		}

		return styles;
	}

	/**
	 * Computes the row color style applied to each record (database table data - not totals
	 * or subtotals), and returns its styles at only row level,  as of int[#rows]
	 *
	 * @param rd The inflated report to which the result's row styles are to be applied
	 * @param model The data on which the style has to be applied
	 *
	 * @exception DataFormatException if an expression of a mask cannot be parsed
	 */
	public static int[] computeRowLevelStyles(ReportDetails rd, TableModel model) throws DataFormatException
	{
		int[] styles = new int[model.getRowCount()];
		Arrays.fill(styles, -1);

		//check for mask at row style
		List rowColorMasks = FormatMaskUtils.getRowColorMasks(rd, true);

		// if there are no mask then no needs to process further
		if (Utils.checkNullEmpty(rowColorMasks))
			return styles;

		Collections.sort(rowColorMasks);
		Map colDataIndexes = buildColumnIndexMap(model); //for expr eval purpose
		HashMap evalExprs = new HashMap();
		ExpressionEvaluator evaluator = new ExpressionEvaluator();

		int style = -1;

		for (int row = 0, rowCount = model.getRowCount(); row < rowCount; row++)
		{
			styles[row] = -1;

			//get all the row values to be passed to the expression evaluation
			List objList = new ArrayList(); //bind values for evaluation

			for (int i = 0; i < model.getColumnCount(); i++)
			{
				objList.add(model.getValueAt(row, i));
			}

			// Here masks run forward, so the last matching mask in sort order decides the row
			// style.
			for (int matchingRow = 0, matchingCount = rowColorMasks.size(); matchingRow < matchingCount; matchingRow++)
			{
				RowColorMask rcm = (RowColorMask) rowColorMasks.get(matchingRow);
				style = evaluateRowColorMask(rd, evaluator, evalExprs, rcm,
					model.getValueAt(row, rcm.getColumnIndex()), objList, colDataIndexes);

				if (style != -1)
					styles[row] = style;
			}

		}

		return styles;
	}


	/**
	 * Maps each column name to its index, also under the name with spaces replaced by underscores
	 * and under the upper case form of that name, e.g. <code>Out Shares, Out_Shares, OUT_SHARES</code>
	 * @param model
	 * @return Map of column name to its index
	 */
	private static Map<Object, Integer> buildColumnIndexMap(TableModel model)
	{
		Map map = new HashMap();

		for (int i = 0; i < model.getColumnCount(); i++)
		{
			String key = model.getColumnName(i);

			map.put(key, Integer.valueOf(i));

			// Formulas may name a column with underscores in place of spaces, in any case.
			key = Utils.replace(key, " ", "_");
			map.put(key, Integer.valueOf(i));

			map.put(key.toUpperCase(), Integer.valueOf(i));
		}

		return map;
	}

	private static int evaluateRowColorMask(ReportDetails rd, ExpressionEvaluator evaluator,
		Map<String,String>evalExprs, RowColorMask rcm, Object currentVal,
		List<Object> objList, Map<Object,Integer> colDataIndexes) throws DataFormatException
	{
		// if the processing value is TotalValue, then ignore applying style
		if (currentVal instanceof TotalValue)
			return -1;

		Object currentColVal = currentVal;

		String formula = rcm.getExpression();

		//determine whether we're using Advanced or Simple Expression
		if (Utils.checkNullEmpty(formula))
		{
			//simple mask
			String propValue = rcm.getValue();

			if (!Utils.checkNullEmpty(propValue))
			{
				String subbedProp = evalExprs.get(propValue);

				if (subbedProp == null)
				{
					subbedProp = ParameterUtils.replaceParameterTokens(propValue, rd);
				    evalExprs.put(propValue, subbedProp);
				}
				propValue = subbedProp;
			}

			//check mask to see if we applying the style
			if (rcm.isApplicable(currentColVal, propValue))
				return rcm.getStyle();
		}
		else
		{
			//advanced mask
			String subbedFormula = evalExprs.get(formula);

			if (subbedFormula == null)
			{
				subbedFormula = ParameterUtils.replaceParameterTokens(formula, rd);
				evalExprs.put(formula, subbedFormula);
			}

			Object out = null;

			// Evaluate the formula with the row list
			try
			{
				out = evaluator.evaluateForRows(subbedFormula, objList, colDataIndexes);
			}
			catch (ParseException exc)
			{
				ClientLogger.logMessage("Error parsing expression" + exc);
				// A parse error stops the whole style pass rather than skipping the row.
				throw new DataFormatException(exc.getMessage());
			}

			// if the out is evaluated and returns as true (e.g. the result will be 1)
			// then return its style, otherwise don't do anything
			if (Utils.getDouble(out) == 1)
			{
				return rcm.getStyle();
			}
		} // end of advance mask

		return -1;
	}



	/**
	 * Computes the formatted display strings of the cells in columns that have a value format mask
	 * (type 25). Cells holding a total value are left null.
	 *
	 * @param  rd Report details to which the format mask is to be applied
	 * @param model TableModel of the report table
	 *
	 * @return formatted values, or null if there is no report data or no such mask
	 */
	public static String[][] computeFormattedValues(ReportDetails rd, TableModel model)
	{
		if (rd.getReportData() == null)
			return (String[][])null;

		List formatMasks = FormatMaskUtils.getFormatMasks(rd, 25);

		// if there's no format mask for formatting value, then simply return null
		if (Utils.checkNullEmpty(formatMasks))
			return (String[][])null;

		String [][] formattedValues = new String[model.getRowCount()][model.getColumnCount()];
		List smdColumnNames = ReportUtils.getColumnNames(rd.getReportData().getColumns());

		for (int i = 0, max = formatMasks.size(); i < max; i++)
		{
			FormatMask formatMask = (FormatMask) formatMasks.get(i);

			// Masks naming a column not in the report are skipped.
			int colIndex = Utils.getIndexIgnoreCase(smdColumnNames, formatMask.getColumnName());

			if (colIndex == -1)
				continue;

			ColumnData colData = rd.getReportData().getColumns().get(colIndex);

			ConditionRule[] rules = ConditionRule.parseRules(formatMask, Number.class.equals(colData.getColumnClass()));
			String defaultMask = formatMask.getExtraInfo();

			// An empty default mask is passed on as null.
			if (Utils.checkNullEmpty(defaultMask))
				defaultMask = null;

			for (int row = 0, rowCount = model.getRowCount(); row < rowCount; row++)
			{
				Object obj = model.getValueAt(row, colIndex);

				// Total rows keep their own text; only data cells are formatted.
				if (obj instanceof TotalValue)
					continue;

				String out = ConditionRule.evaluate(rules, defaultMask, obj);
				formattedValues[row][colIndex] = out;
			}
		}

		return formattedValues;
	}


	/**
	 * Returns the formatted total string based on {@link BreakTotal#getDisplay() display} rule in the
	 * {@link BreakTotal}. The following replacement token are supported:
	 *
	 * <ul>
	 * <li><b>{{VALUE}}</b>: total value</li>
	 * <li><b>{{NAME}}</b>: total label</li>
	 * <li><b>{{EMPTY}}</b>: empty string</li>
	 * <li><b>{{BLANK}}</b>: empty string</li>
	 * </ul>
	 *
	 * @param breakTotal total properties
	 * @param totalLabel label of the total in the relevant column
	 * @param totalValue the total value of the column
	 * @return formatted string with total value and total label display
	 */
	public static String buildTotalLabel(BreakTotal breakTotal, String totalLabel, Object totalValue)
	{
		String display = breakTotal.getDisplay();

		if ((display == null) || (display.trim().length() == 0))
			return totalLabel + " " + OptionCatalog.toLabel("FUNCTIONS_DATABASE_REPORT", breakTotal.getFunction()) + ": " + totalValue;

		// Tokens are matched without regard to case, and {{VALUE}} is replaced first, so a value
		// that itself contains "{{NAME}}" would be replaced again.
		display = Utils.replaceIgnoreCase(display, "{{VALUE}}", Utils.getString(totalValue));
		display = Utils.replaceIgnoreCase(display, "{{NAME}}", totalLabel);
		display = Utils.replaceIgnoreCase(display, "{{BLANK}}", "");
		display = Utils.replaceIgnoreCase(display, "{{EMPTY}}", "");

		return display;
	}


	/**
	* Computes the column spanning info from the format masks of type 23.
	* It provides a 2-D list. The outer list contains <code>pair(column spanning value (string),
	* {begin column index (int), # of columns spanned (int), spanning style (int)})</code>.
	*
	* @param rd The report whose column spanning values are computed
	*
	* @return List of pairs as defined above, or null if the report has no columns
	*/
	public static List<List<Object>> buildColumnSpans(ReportDetails rd)
	{
		if ((rd.getReportData() == null) || (rd.getReportData().getColumns().size() == 0))
			return (List<List<Object>>)null;

		List pairList = new ArrayList();
		List formatMasks = FormatMaskUtils.getFormatMasks(rd, 23);
		List columns = rd.getReportData().getColumns();

		//compute list of column names
		List columnNames = new ArrayList();
		for (int i = 0; i < columns.size(); i++)
			columnNames.add(columns.get(i).toString());

		for (int i = 0; i < formatMasks.size(); i++)
		{
			FormatMask fm = (FormatMask) formatMasks.get(i);

			// find the index of the column being spanned
			int spanningCol;

			if (fm.isCaseSensitive())
				spanningCol = columnNames.indexOf(fm.getColumnName());
			else
				spanningCol = Utils.getIndexIgnoreCase(columnNames, fm.getColumnName());

			// skip masks of columns that aren't part of the report
			if (spanningCol == -1)
			{
				continue;
			}

			List formatMaskValues = Utils.getValueAsList(fm.getMaskValue(), ";", false);

			//get value
			String spannedValue = (formatMaskValues.size() < 1) ? "" : (String) formatMaskValues.get(0);

			//a span can have a style too - get it (-1 if it's not available)
			int style = -1;

			// "value;style" with a numeric style is split; with any other part count, or a
			// non-numeric style, the whole mask value is the label and the style stays -1.
			if (formatMaskValues.size() == 2)
			{
				try
				{
					style = Integer.parseInt((String) formatMaskValues.get(1));
				}
				catch (NumberFormatException e)
				{
					spannedValue = fm.getMaskValue();
				}
			}
			else
				spannedValue = fm.getMaskValue();

			// # of fields spanned, default is 1
			int columnsSpanned = 1;
			String extraInfo = fm.getExtraInfo();

			if (!Utils.checkNullEmpty(extraInfo))
			{
				try
				{
					// A non-numeric width is logged and the span stays one column wide.
					columnsSpanned = Integer.parseInt(extraInfo);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			// A span running past the last column is cut; with 5 columns, begin 3 and width 4
			// becomes width 2.
			if (spanningCol + columnsSpanned > columns.size())
			{
				// limit the span to the last column
				columnsSpanned = columns.size() - spanningCol;
			}

			//add pair to result
			List pair = new ArrayList();
			pair.add(spannedValue);
			pair.add(new int[] {spanningCol, columnsSpanned, style});

			pairList.add(pair);
		}

		return pairList;
	}


	/**
	 * Extracts the column spanning info and groups it into layers; each layer contains a
	 * list of column spanning values. Each column within a column spanning value may not
	 * share a column with another column spanning value on the same layer. If there is an
	 * overlap, it will be moved down one layer. The column spans in a layer are sorted from
	 * left to right. Overlapping spans within a layer are pruned by
	 * {@link #resolveSpanOverlaps(List, int)}.
	 * Each layer in the result, when rendered, should be one layer in the
	 * column spanning bar at the top of the table.
	 *
	 * @param rd	Report to extract column spanning info from
	 *
	 * @return List of layers: each layer is a group of
	 * column-spanning info, formatted like so:
	 * <code>pair(column spanning value (string),
	 * {begin column index (int), # of columns spanned (int), spanning style (int)})</code>.
	 */
	public static List<List<List<Object>>> groupSpanLayers(ReportDetails rd)
	{
		if (rd.getReportData() == null) return (List<List<List<Object>>>)null;

		List columnSpans = buildColumnSpans(rd);

		// spans placed on each layer
		List<List<List<Object>>> layers = new ArrayList<>();

		//ultimate results will be list of layers
		List<List<List<Object>>> result = new ArrayList<>();

		int numCols = rd.getReportData().getColumns().size();

		// columns occupied on each layer
		List<boolean[]> ripped = new ArrayList<boolean[]>();

		for (int i = 0; (columnSpans != null) && (i < columnSpans.size()); i++)
		{
			//init current span layer
			List span = (List) columnSpans.get(i);
			int[] spanData = (int[]) span.get(1);
			List<List<Object>> layerData;

			//new span structure...we'll keep this for each mask
			boolean[] currSpan = new boolean[numCols];
			List remaining = new ArrayList<>();

			// if no rip structs initialized, create one for col. span layer 1
			if (layers.size() == 0)
			{
				layerData = new ArrayList<>();

				layers.add(layerData);
				ripped.add(currSpan);
			}

			//update corresponding rip data structs for each column
			for (int row = 0; row < layers.size(); row++)
			{
				layerData = layers.get(row);
				currSpan = ripped.get(row);

				// Only the begin column is checked for a clash; a span starting in a free column
				// but running into taken ones is still placed and trimmed later.
				if (currSpan[spanData[0]] == true)
				{
					//no room here, need another row
					if ((row + 1) == layers.size())
					{
						currSpan = new boolean[numCols];
						ripped.add(currSpan);
						layerData = new ArrayList<>();
						layers.add(layerData);
					}
					else
					{
						// A middle layer is taken; try the next one down.
						continue;
					}
				}

				// enough room on row! record in rip info
				for (int j = spanData[0]; j < (spanData[0] + spanData[1]); j++)
				{
					currSpan[j] = true;
				}
				layerData.add(span);
				break;
			}
		}

		//loop backwards, moving down any overlaps.

		//start with second-to-last row - can't bubble down from last row!
		for (int row = layers.size() - 2; row >= 0 ; row--)
		{
			List<List<Object>> currLayer = layers.get(row);
			List currSpan = new ArrayList(currLayer);

			for (int i = 0; i < currSpan.size(); i++)
			{
				List span = (List)currSpan.get(i);
				int[] spanData = (int[]) span.get(1);
				int beginSpan = spanData[0];

				//ok, try ripping down from row
				for (int rip = (layers.size() - 1); rip >= (row + 1); rip--)
				{
					boolean[] ripInfo = ripped.get(rip);

					// A span moves down to the deepest layer whose begin column is free; it may
					// still overlap further columns there, which resolveSpanOverlaps trims later.
					if (ripInfo[beginSpan] == false)
					{
						List<List<Object>> newData = layers.get(rip);
						newData.add(span);
						// The loop walks a copy of the layer, so removing the span from currLayer
						// does not skip entries.
						currLayer.remove(span);

						boolean[] fromRip = ripped.get(row);

						for (int col = spanData[0]; col < (spanData[0] + spanData[1]); col++)
						{
							ripInfo[col] = true;
							fromRip[col] = false;
						}
						break;
					}
				}
			}
		}

		// Layers are returned bottom-up, so the last (deepest) layer becomes the first row of the
		// span bar.
		for (int i = (layers.size() - 1); i >= 0; i--)
		{
			List<List<Object>> layer = layers.get(i);

			layer = resolveSpanOverlaps(layer, numCols);
			result.add(layer);
		}

		return result;
	}


	/**
	 * Makes sure there's no overlap between two column spans
	 * in the same list. The list will be examined, and every consecutively
	 * overlapping column span will be pruned to be non-overlapping.
	 *
	 * @param overlapList Overlapping column-spanning info, as produced
	 * by groupSpanLayers().
	 *
	 * @param numCols Number of columns in the report
	 *
	 * @return List of non-overlapping pairs, sorted by their begin column.
	 */
	public static List<List<Object>> resolveSpanOverlaps(List<List<Object>> overlapList, int numCols)
	{
		boolean[] currSpan = new boolean[numCols];
		List<List<Object>> pruned = new ArrayList<>();

		for (int i = 0; i < overlapList.size(); i++)
		{
			List<Object> candidate = overlapList.get(i);
			int[] spanData = (int[]) candidate.get(1);
			int beginSpan = spanData[0];
			int numSpanned = spanData[1];

			int spanStyle = spanData[2];

			// A span whose begin column is already covered is dropped entirely, not shifted.
			if (!currSpan[beginSpan])
			{
				// now, check to make sure we don't go past end, and that we don't
				// overlap an already placed span's column
				if ((beginSpan + numSpanned) > numCols)
					numSpanned = numCols - beginSpan;

				// Stops at the first taken column; a span starting at 2 that spans 4 is cut to 1
				// when column 3 is already used.
				for (int j = 1; j < numSpanned; j++)
				{
					if (currSpan[beginSpan + j])
					{
						numSpanned = j;
						break;
					}
				}

				// The pair is changed in place, so the lists given to this method see the trimmed
				// width too.
				candidate.set(1, new int[]{beginSpan, numSpanned, spanStyle});

				pruned.add(candidate);

				for (int j = beginSpan; j < (beginSpan + numSpanned); j++)
					currSpan[j] = true;
			}
		}

		// sort again based on the begin column of the spans
		Collections.sort(pruned, new Comparator<List<Object>>()
		{
			public int compare(List<Object> aCol1, List<Object> aCol2)
			{
				int[] oCol1Span = (int[]) aCol1.get(1);
				int[] oCol2Span = (int[]) aCol2.get(1);
				// Begin columns are small non-negative indexes, so subtraction cannot overflow.
				return oCol1Span[0] - oCol2Span[0];
			}
		});

		return pruned;
	}


	/**
	 * Get the decimal place for this report
	 * @param rd is the report details
	 * @return the value of the last decimal places mask (type 19), 1 if there is none
	 */
	public static int getDecimalPlaces(ReportDetails rd)
	{
		int decimalPlaces = 1;
		List formatMasks = rd.getAllFormatMasks();
		for (int i=0,max=formatMasks.size();i<max;i++)
		{
			FormatMask name = (FormatMask)formatMasks.get(i);
			if (name.getType() == 19)
			{
				try
				{
					// Later masks of type 19 override earlier ones; an unparsable value is logged
					// and the earlier value kept.
					decimalPlaces = Integer.parseInt(name.getMaskValue());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return decimalPlaces;
	}


	/**
	* Returns a boolean array representing whether or not a format flag mask (type 13) exists
	* in each column of the report.
	*
	* @param rd ReportDetails object to which the format mask is to be applied
	*
	* @return one flag per column
	*/
	public static boolean[] getFlaggedColumns(ReportDetails rd)
	{
		return getColumnsWithType(rd, 13);
	}


	/**
	 * Returns true if a given type of format mask is specified on that columns and false otherwise
	 *
	 * @param rd Report object to which the format mask is to be applied
	 * @param type the format mask type looked for
	 *
	 * @return one flag per column
	 */
	public static boolean[] getColumnsWithType(ReportDetails rd, int type)
	{
		// return empty array if no report data
		if (rd.getReportData() == null)
			return new boolean[0];

		List cols = rd.getReportData().getColumns() ;

		//column names - used to evaluate the masks
		Vector columnNames = new Vector();

		for (int i = 0; i < cols.size(); i++)
		{
			columnNames.add(cols.get(i).toString());
		}

		List masksForColumns = FormatMaskUtils.createFormatMasksForColumns(rd, columnNames);
		boolean[] ret = new boolean[masksForColumns.size()];

		for (int i = 0; i < ret.length; i++)
		{
			List list = (List) masksForColumns.get(i);

			for (int j = 0; j < list.size(); j++)
			{
				FormatMask fm = (FormatMask) list.get(j);

				// check if contains flag and set the flag to true
				if (fm.getType() == type)
					ret[i] = true;
			}

		}

		return ret;
	}


	/**
	 * Returns an int array representing the default styles that will be used for columns in the data table
	 *
	 * @param rd Report to get styles from
	 *
	 * @return default style of each column
	 */
	public static int[] getDefaultColumnStyles(ReportDetails rd)
	{
		return computeColumnStyles(rd, false)[0];
	}


	/**
	 * 	Retrieves the styles of the columns:
	 *
	 *	<ul><li>Default column style
	 *		<li>Applied column style
	 *	</ul>
	 *
	 * @param rd Report to get styles from
	 * @param isAppliedStyle
	 *
	 * @return Column style in 2-D array, first row (index 0) contains default column style and the 2nd row (index 1) contains applied style
	 */
	public static int[][] computeColumnStyles(ReportDetails rd, boolean isAppliedStyle)
	{
		// return empty array if no report data
		if (rd.getReportData() == null)
			return new int[0][];

		boolean[] datesOrCharacters = getColumnsWithType(rd, 7);

		boolean[] numbers = getColumnsWithType(rd, 16);

		boolean[] trunk = getColumnsWithType(rd, 14);

		List cols = rd.getReportData().getColumns();
		int[][] ret = new int[2][cols.size()];
		// default applied style is none, it will be overridden by any mask below
		Arrays.fill(ret[1], -1);
		for (int i = 0; i < cols.size(); i++)
		{
			ColumnData cd = (ColumnData) cols.get(i);
			boolean isNumber = Number.class.equals(cd.getColumnClass());
			// The order sets precedence when a column has several masks: type 7, then 14, then 16.
			// Columns without a mask get only a default, 7 for numbers and 16 otherwise, and their
			// applied style stays -1.
			if (datesOrCharacters[i])
			{
				ret[0][i] = 7;
				ret[1][i] = 7;
			}
			else if (trunk[i])
			{
				ret[0][i] = 14;
				ret[1][i] = 14;
			}
			else if (numbers[i])
			{
				ret[0][i] = 16;
				ret[1][i] = 16;

			}
			else if (isNumber)
			{
				ret[0][i] = 7;
			}
			else
			{
				ret[0][i] = 16;
			}
		}

		return ret;

	}


	/**
	 * Appends the break total rows to the records/rows output.
	 *
	 * @param rd			Report details
	 * @param reportName	Label used for the totals
	 * @param rowsIn			Row data from table
	 * @param rowsOut		Row data to be output
	 * @param columnNames	List of column names
	 * @param breakTotals	List of break totals defined on the breaks
	 * @param groupStartIndexes First row index of the group in <code>rowsIn</code>
	 * @param groupLastIndexes Last row index of the group in <code>rowsIn</code>
	 * @param insertRow		Row index in <code>rowsOut</code> to insert total row with
	 * @param totalValues Template of total values used for a new total row
	 * @param isTop			whether the totals shown at the top are processed
	 *
	 * @return Number of total rows which were added
	 */
	public static int appendTotalRows(ReportDetails rd, String reportName, List<List<Object>> rowsIn, List<List<Object>> rowsOut, Vector<String> columnNames, List<BreakTotal> breakTotals, int groupStartIndexes, int groupLastIndexes, int insertRow, List<TotalValue> totalValues, boolean isTop)
	{
		int addedRow = 0;

		List formatMasks = rd.getAllFormatMasks();

		for (int colIndex = 0; colIndex < columnNames.size(); colIndex++)
		{
			for (int breakTotalIndex = 0; breakTotalIndex < breakTotals.size(); breakTotalIndex++)
			{
				boolean found = false;

				BreakTotal bt = breakTotals.get(breakTotalIndex);
				// check if totals at the same breaks level and found the total at the column
				if (bt.isShowAtTop() != isTop)
					continue;

				if (bt.getFunction().equals("Empty Line"))
				{
					// An "Empty Line" is not tied to a column; it is handled once per break, on
					// the last column pass only, so it comes after the column totals of the same
					// group.
					if (colIndex != (columnNames.size() - 1))
					{
						continue;
					}
				}
				else if (!columnNames.get(colIndex).equalsIgnoreCase(bt.getTotalColumn()))
				{
					continue;
				}

				List groupValues = new ArrayList();
				List rowList = new ArrayList();

				// add the values that belong to that column
				for (int i = groupStartIndexes; i <= groupLastIndexes; i++)
				{
					List row = (List)rowsIn.get(i);
					groupValues.add(row.get(colIndex));
					rowList.add(row);
				}

				// The rows are passed as well as the values so a "Calc" formula can read other
				// columns of the same group.
				Number smdTotal = aggregateValue(rowList, columnNames, groupValues, bt.getFunction(), bt.getFormula());

				String strTotal = FormatMaskUtils.applyFormatting(formatMasks, columnNames.get(colIndex), smdTotal);

				// set when an existing empty total cell was filled
				boolean replaced = false;

				//assign colIndex to displayCol
				int displayCol = colIndex;

				if(!(Utils.checkNullEmpty(bt.getDisplayTotalColumn())))
				{
					// A total can be shown in a column other than the one it sums; an unknown
					// display column name falls back to the summed column.
					int displayTotalCol = Utils.getIndexIgnoreCase(columnNames ,bt.getDisplayTotalColumn());
					if(displayTotalCol != -1)
					{
						displayCol = displayTotalCol;
					}
				}
				// fill an empty total cell of a total row already added, if any
				if (!bt.getFunction().equals("Empty Line"))
				{
					for (int i = insertRow; i < (insertRow + addedRow); i++)
					{
						// A total cell with a null value is a placeholder from the template, so a
						// later break total on another column lands on the same row instead of
						// adding one. Example: Sum on column 2 then Count on column 4 share one
						// total row when column 4 of that row is still empty.
						if (rowsOut.get(i).get(displayCol) instanceof TotalValue && ((TotalValue)rowsOut.get(i).get(displayCol)).getValue() == null)
						{
							List list = (List) rowsOut.get(i);
							TotalValue val = (TotalValue) list.get(displayCol);
							TotalValue tv = new TotalValue(val.getType(), buildTotalLabel(bt, reportName, strTotal));
							tv.setFunction(bt.getFunction());
							applyTotalStyle(tv, bt, list);

							((List) rowsOut.get(i)).set(displayCol, tv);

							replaced = true;
							break;
						}
					}
				}


				// No earlier total row had a free cell at displayCol, so a new row is built from a
				// copy of the template; the template list itself is never changed.
				if (replaced == false )
				{
					// fill in a row that will be the total
					List<Object> totalRow = new ArrayList<Object>(totalValues);

					// The template must hold a TotalValue at every column used as displayCol,
					// otherwise this cast fails.
					TotalValue val = (TotalValue) totalRow.get(displayCol);

					if (!bt.getFunction().equals("Empty Line"))
					{
						strTotal = buildTotalLabel(bt, reportName, strTotal);

						TotalValue tv = new TotalValue(val.getType(), strTotal);
						applyTotalStyle(tv, bt, totalRow);

						totalRow.set(displayCol, tv);

						// Rows go in at insertRow + addedRow so totals keep the order in which
						// they were made, under (or above) the group they belong to.
						rowsOut.add(insertRow + addedRow, totalRow);
						addedRow++;
					}
					else if (!found)
					{
						//if it's an empty line, then fill the row with empty strings
						for (int i=0,max=columnNames.size();i<max;i++)
						{
							// Type 3 with "" fills every cell of the blank line so the row renders
							// empty but still carries the break style.
							TotalValue tv = new TotalValue (3, "");
							applyTotalStyle(tv, bt, totalRow);
							totalRow.set(i, tv);
						}

						if (!Utils.checkNullEmpty(bt.getDisplay()))
						{
							TotalValue tv = new TotalValue(3, buildTotalLabel(bt, reportName, ""));
							applyTotalStyle(tv, bt, totalRow);
							totalRow.set(displayCol, tv);
						}

						rowsOut.add(insertRow + addedRow, totalRow);
						addedRow++;
						found = true;
					}
				}
			}
		}

		// return the number of rows added
		return addedRow;
	}


	/**
	 * Apply style of the break to total and other total columns
	 *
	 * @param target total value which need to apply the style
	 * @param bt break from which to take the style
	 * @param otherList other total columns which will be applied with same style
	 */
	public static void applyTotalStyle(TotalValue target, BreakTotal bt, List<Object> otherList)
	{
		target.setStyle(bt.getStyle());

		// empty total cells without a style of their own take the break style too
		for (int i = 0; ((otherList != null) && (i < otherList.size())); i++)
		{
			// Only unstyled empty placeholders take the break style; cells already filled or
			// styled keep theirs.
			if ((otherList.get(i) instanceof TotalValue) && (((TotalValue) otherList.get(i)).getValue() == null) && !((TotalValue) otherList.get(i)).isStyleInited())
				((TotalValue) otherList.get(i)).setStyle(bt.getStyle());
		}
	}

}
