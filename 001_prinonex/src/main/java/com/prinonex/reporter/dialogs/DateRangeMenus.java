/*
 * Builds localized menus of date-function tokens for one or two columns. There are six submenus:
 * today, week, month, quarter, year and financial year. Each item gets a FunctionMenuListener
 * carrying its token, both column names, the ReportContext and a boolean computed from cond.
 * buildDateMenu wraps the submenus in a new titled JMenu, while addMenus appends them directly to
 * a given popup. Both delegate to addDateMenus, which accepts any JComponent so either container
 * works. The sap flag selects both the outer title and the token prefix.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.admin.ReportContext;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Holds only static builders; the private constructor prevents instances.
 */
public final class DateRangeMenus {

	private DateRangeMenus() {
	}

	/**
	 * Returns a new JMenu on every call. Its title key is SAPFunction when sap is true, otherwise
	 * Function. Example: with sap true, the first today item's token is SMD_SAP_TODAY_DATE.
	 */
	public static JMenu buildDateMenu(boolean sap, boolean cond, String columnName, String columnName2, ReportContext context) {
		JMenu funcMenu = null;
		if (sap) {
			funcMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("SAPFunction"));
		} else {
			funcMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Function"));
		}
		addDateMenus(sap, funcMenu, context, columnName, columnName2, cond);
		return funcMenu;
	}


	/**
	 * Adds no outer menu. The six submenus become direct children of popup, appended after any
	 * items it already has.
	 */
	public static void addMenus(boolean sap, boolean cond, String columnName, String columnName2, JPopupMenu popup, ReportContext context) {
		addDateMenus(sap, popup, context, columnName, columnName2, cond);
	}

	/**
	 * The parameter order differs from the public methods: context comes before the column names
	 * and cond comes last, so both callers reorder their arguments here.
	 */
	private static void addDateMenus(boolean sap, JComponent funcMenu, ReportContext context, String columnName, String columnName2, boolean cond) {
		// Every token in every table starts with this prefix, so the SAP and non-SAP menus differ
		// only in tokens and outer title.
		String prefix = "SMD_";
		if (sap) {
			prefix = "SMD_SAP_";
		}
		JMenu todayMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Today"));
		String dateTitle = SMDResourceBundle.getInstance().getMenu("Today.Date");
		String startTitle = SMDResourceBundle.getInstance().getMenu("Today.Start");
		String endTitle = SMDResourceBundle.getInstance().getMenu("Today.End");
		String dateStartTitle = SMDResourceBundle.getInstance().getMenu("Date.GetStart");
		String dateEndTitle = SMDResourceBundle.getInstance().getMenu("Date.GetEnd");
		String monthTitle = SMDResourceBundle.getInstance().getMenu("Today.Month");
		String yearTitle = SMDResourceBundle.getInstance().getMenu("Today.Year");
		String dayOfWeekTitle = SMDResourceBundle.getInstance().getMenu("Today.DayOfWeek");
		String dayOfMonthTitle = SMDResourceBundle.getInstance().getMenu("Today.DayOfMonth");
		String dayOfYearTitle = SMDResourceBundle.getInstance().getMenu("Today.DayOfYear");

		// Each row is {label, function token, flag text}. The token string can carry literal
		// arguments, as in GET_DATE_START(0,DAY). The flag text is parsed by Utils.getBoolean and
		// combined with cond.
		String[][] namesTypesToday = {
				{ dateTitle, prefix + "TODAY_DATE", "true" },
				{ startTitle, prefix + "TODAY_START", "true" },
				{ endTitle, prefix + "TODAY_END", "true" },
				{dateStartTitle, prefix + "GET_DATE_START(0,DAY)", "true"},
				{dateEndTitle, prefix + "GET_DATE_END(0,DAY)", "true" },
				{monthTitle, prefix + "TODAY_MONTH", "falsye"},
				{ yearTitle, prefix + "TODAY_YEAR","false"},
				{ dayOfWeekTitle, prefix + "TODAY_DAY_OF_WEEK","false"},
				{ dayOfMonthTitle, prefix + "TODAY_DAY_OF_MONTH","false"},
				{ dayOfYearTitle, prefix + "TODAY_DAY_OF_YEAR","false"} };

		// All listeners share columnName, columnName2 and context; only the token and the flag
		// differ per row. Because the flag is cond && the parsed third column, cond false makes it
		// false for every item in every submenu.
		for (String[] strings : namesTypesToday) {
			JMenuItem item = new JMenuItem(strings[0]);
			item.addActionListener(new FunctionMenuListener(strings[1], columnName, columnName2, context, cond && Utils.getBoolean(strings[2])));
			todayMenu.add(item);
		}

		// Submenus are attached in a fixed order: today, week, month, quarter, year, financial
		// year.
		funcMenu.add(todayMenu);

		JMenu weekMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Week"));
		// Within this table only the WEEK_OF_MONTH and WEEK_OF_YEAR rows carry "false" in the flag
		// column.
		String[][] namesTypesWeek = {
				{ SMDResourceBundle.getInstance().getMenu("Week.ThisStart"), prefix + "THIS_WEEK_START", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Week.ThisEnd"), prefix + "THIS_WEEK_END", "true" },

				{ SMDResourceBundle.getInstance().getMenu("Week.LastStart"), prefix + "LAST_WEEK_START", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Week.LastEnd"), prefix + "LAST_WEEK_END", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Week.NextStart"), prefix + "NEXT_WEEK_START", "true" },

				{ SMDResourceBundle.getInstance().getMenu("Week.NextEnd"), prefix + "NEXT_WEEK_END", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Week.GetStart"), prefix + "GET_WEEK_START(0)", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Week.GetEnd"), prefix + "GET_WEEK_END(0)", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Week.GetDayOfWeekStart"), prefix + "GET_DAY_OF_WEEK_START(0,1)", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Week.GetDayOfWeekEnd"), prefix + "GET_DAY_OF_WEEK_END(0,1)", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Week.WeekOfMonth"), prefix + "WEEK_OF_MONTH", "false" },
				{ SMDResourceBundle.getInstance().getMenu("Week.WeekOfYear"), prefix + "WEEK_OF_YEAR", "false" } };

		for (String[] strings : namesTypesWeek) {
			JMenuItem item = new JMenuItem(strings[0]);
			item.addActionListener(new FunctionMenuListener(strings[1], columnName, columnName2, context, cond && Utils.getBoolean(strings[2])));
			weekMenu.add(item);
		}
		funcMenu.add(weekMenu);

		JMenu monthMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Month"));
		// Every row in this table carries "true" in the flag column, as do the quarter, year and
		// financial-year tables.
		String[][] namesTypesMonth = {
				{ SMDResourceBundle.getInstance().getMenu("Month.ThisStart"), prefix + "THIS_MONTH_START", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Month.ThisEnd"), prefix + "THIS_MONTH_END", "true" },

				{ SMDResourceBundle.getInstance().getMenu("Month.LastStart"), prefix + "LAST_MONTH_START", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Month.LastEnd"), prefix + "LAST_MONTH_END", "true" },

				{ SMDResourceBundle.getInstance().getMenu("Month.NextStart"), prefix + "NEXT_MONTH_START", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Month.NextEnd"), prefix + "NEXT_MONTH_END", "true" },

				{ SMDResourceBundle.getInstance().getMenu("Month.GetStart"), prefix + "GET_MONTH_START(0)", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Month.GetEnd"), prefix + "GET_MONTH_END(0)", "true" },

		};

		for (String[] strings : namesTypesMonth) {
			JMenuItem item = new JMenuItem(strings[0]);
			item.addActionListener(new FunctionMenuListener(strings[1], columnName, columnName2, context, cond && Utils.getBoolean(strings[2])));
			monthMenu.add(item);
		}
		funcMenu.add(monthMenu);

		// Same layout as the month table: this, last and next start/end, then GET_ start and end
		// with an argument of 0.
		JMenu qtrMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Qtr"));
		String[][] namesTypesQtr = {
				{ SMDResourceBundle.getInstance().getMenu("Qtr.ThisStart"), prefix + "THIS_QTR_START", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Qtr.ThisEnd"), prefix + "THIS_QTR_END", "true" },

				{ SMDResourceBundle.getInstance().getMenu("Qtr.LastStart"), prefix + "LAST_QTR_START", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Qtr.LastEnd"), prefix + "LAST_QTR_END", "true" },

				{ SMDResourceBundle.getInstance().getMenu("Qtr.NextStart"), prefix + "NEXT_QTR_START", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Qtr.NextEnd"), prefix + "NEXT_QTR_END", "true" },

				{ SMDResourceBundle.getInstance().getMenu("Qtr.GetStart"), prefix + "GET_QTR_START(0)", "true" },
				{ SMDResourceBundle.getInstance().getMenu("Qtr.GetEnd"), prefix + "GET_QTR_END(0)", "true" },

		};

		for (String[] strings : namesTypesQtr) {
			JMenuItem item = new JMenuItem(strings[0]);
			item.addActionListener(new FunctionMenuListener(strings[1], columnName, columnName2, context, cond && Utils.getBoolean(strings[2])));
			qtrMenu.add(item);
		}
		funcMenu.add(qtrMenu);



		// The year rows follow the same eight-entry pattern as month and quarter.
		JMenu yearMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("Year"));
		String[][] namesTypesYear = {
				{ SMDResourceBundle.getInstance().getMenu("Year.ThisStart"), prefix + "THIS_YEAR_START","true" },
				{ SMDResourceBundle.getInstance().getMenu("Year.ThisEnd"), prefix + "THIS_YEAR_END","true" },

				{ SMDResourceBundle.getInstance().getMenu("Year.LastStart"), prefix + "LAST_YEAR_START","true" },
				{ SMDResourceBundle.getInstance().getMenu("Year.LastEnd"), prefix + "LAST_YEAR_END","true" },

				{ SMDResourceBundle.getInstance().getMenu("Year.NextStart"), prefix + "NEXT_YEAR_START","true" },
				{ SMDResourceBundle.getInstance().getMenu("Year.NextEnd"), prefix + "NEXT_YEAR_END","true" },

				{ SMDResourceBundle.getInstance().getMenu("Year.GetStart"), prefix + "GET_YEAR_START(0)","true" },
				{ SMDResourceBundle.getInstance().getMenu("Year.GetEnd"), prefix + "GET_YEAR_END(0)","true" } };

		for (String[] strings : namesTypesYear) {
			JMenuItem item = new JMenuItem(strings[0]);
			item.addActionListener(new FunctionMenuListener(strings[1], columnName, columnName2, context, cond && Utils.getBoolean(strings[2])));
			yearMenu.add(item);
		}
		funcMenu.add(yearMenu);

		// The financial-year rows use FIN_YEAR tokens but otherwise match the year table row for
		// row.
		JMenu finYearMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("FinYear"));
		String[][] namesTypesFinYear = {
				{ SMDResourceBundle.getInstance().getMenu("FinYear.ThisStart"), prefix + "THIS_FIN_YEAR_START","true" },
				{ SMDResourceBundle.getInstance().getMenu("FinYear.ThisEnd"), prefix + "THIS_FIN_YEAR_END","true" },

				{ SMDResourceBundle.getInstance().getMenu("FinYear.LastStart"), prefix + "LAST_FIN_YEAR_START","true" },
				{ SMDResourceBundle.getInstance().getMenu("FinYear.LastEnd"), prefix + "LAST_FIN_YEAR_END","true" },

				{ SMDResourceBundle.getInstance().getMenu("FinYear.NextStart"), prefix + "NEXT_FIN_YEAR_START","true" },
				{ SMDResourceBundle.getInstance().getMenu("FinYear.NextEnd"), prefix + "NEXT_FIN_YEAR_END","true" },

				{ SMDResourceBundle.getInstance().getMenu("FinYear.GetStart"), prefix + "GET_FIN_YEAR_START(0)","true" },
				{ SMDResourceBundle.getInstance().getMenu("FinYear.GetEnd"), prefix + "GET_FIN_YEAR_END(0)","true" } };

		for (String[] strings : namesTypesFinYear) {
			JMenuItem item = new JMenuItem(strings[0]);
			item.addActionListener(new FunctionMenuListener(strings[1], columnName, columnName2, context, cond && Utils.getBoolean(strings[2])));
			finYearMenu.add(item);
		}
		// The financial-year submenu is the last one added, so it appears at the bottom of the
		// container.
		funcMenu.add(finYearMenu);



	}
}
