package com.prinonex.common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates the date functions that report SQL, texts and parameter defaults may hold as tokens,
 * e.g. {{SMD_THIS_MONTH_START}}, <<SMD_GET_WEEK_END(-1)>> or {{SMD_TODAY_DATE('dd/MM/yyyy')}}.
 * A token is "SMD_" (or "SMD_SAP_" for SAP data sources) followed by the function name, its
 * arguments in brackets where it takes any, and optionally a date format in quotes and brackets.
 * <p>
 * Date functions give a Date (start of day 00:00:00.000, end of day 23:59:59.999), formatted to
 * text when the token names a format, and to the SAP date format for SAP tokens. The TODAY_* parts
 * and WEEK_OF_* give numbers. "Now" is the server time moved by the configured database time
 * offset (hours); weeks start on the configured business week start day and financial years in
 * the configured start month (January when not set).
 * <p>
 * Arguments are offsets from the current period (0 this, -1 last, 1 next); GET_DATE_START/END take
 * the unit of the offset as a second argument (DAY, the default, WEEK, MONTH, QTR or YEAR) and
 * GET_DAY_OF_WEEK_START/END the day of the week (1 = first business day). An argument may be a
 * parameter token or name, replaced by that parameter's value.
 */
public final class FunctionManager {

	private static final String PREFIX = "SMD_";
	private static final String SAP_PREFIX = "SMD_SAP_";
	private static final String FIN_YEAR_START_MONTH = "fin-year-start-month";
	private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;

	private static final Set<String> FUNCTIONS = new HashSet<String>(Arrays.asList(
			"TODAY_DATE", "TODAY_START", "TODAY_END", "GET_DATE_START", "GET_DATE_END",
			"TODAY_MONTH", "TODAY_YEAR", "TODAY_DAY_OF_WEEK", "TODAY_DAY_OF_MONTH", "TODAY_DAY_OF_YEAR",
			"THIS_WEEK_START", "THIS_WEEK_END", "LAST_WEEK_START", "LAST_WEEK_END", "NEXT_WEEK_START", "NEXT_WEEK_END",
			"GET_WEEK_START", "GET_WEEK_END", "GET_DAY_OF_WEEK_START", "GET_DAY_OF_WEEK_END", "WEEK_OF_MONTH", "WEEK_OF_YEAR",
			"THIS_MONTH_START", "THIS_MONTH_END", "LAST_MONTH_START", "LAST_MONTH_END", "NEXT_MONTH_START", "NEXT_MONTH_END",
			"GET_MONTH_START", "GET_MONTH_END",
			"THIS_QTR_START", "THIS_QTR_END", "LAST_QTR_START", "LAST_QTR_END", "NEXT_QTR_START", "NEXT_QTR_END",
			"GET_QTR_START", "GET_QTR_END",
			"THIS_YEAR_START", "THIS_YEAR_END", "LAST_YEAR_START", "LAST_YEAR_END", "NEXT_YEAR_START", "NEXT_YEAR_END",
			"GET_YEAR_START", "GET_YEAR_END",
			"THIS_FIN_YEAR_START", "THIS_FIN_YEAR_END", "LAST_FIN_YEAR_START", "LAST_FIN_YEAR_END",
			"NEXT_FIN_YEAR_START", "NEXT_FIN_YEAR_END", "GET_FIN_YEAR_START", "GET_FIN_YEAR_END"));

	private FunctionManager() {
	}

	/**
	 * Evaluates every function token ({{...}} or <<...>>) in the text, SAP and standard ones.
	 *
	 * @return the token text (without brackets) mapped to its value
	 */
	public static Map<String, Object> getFunctionNameValueMap(String text, Map<String, Object> paraMap) throws ServerException {
		Map<String, Object> map = getFunctionNameValueMap(text, paraMap, true);
		map.putAll(getFunctionNameValueMap(text, paraMap, false));
		return map;
	}

	/**
	 * Evaluates the SAP (sap true) or the standard (sap false) function tokens ({{...}} or
	 * <<...>>) in the text. Arguments naming parameters take their values from paraMap.
	 *
	 * @return the token text (without brackets) mapped to its value
	 * @throws ServerException if a function's arguments are not valid
	 */
	public static Map<String, Object> getFunctionNameValueMap(String text, Map<String, Object> paraMap, boolean sap) throws ServerException {
		Map<String, Object> map = new HashMap<String, Object>();
		if (text == null) {
			return map;
		}
		List<String> tokens = new ArrayList<String>();
		collectTokens(text, "{{", "}}", tokens);
		collectTokens(text, "<<", ">>", tokens);

		for (String token : tokens) {
			Object[] function = parseFunctionToken(token, paraMap, sap);
			if (function == null) {
				continue;
			}
			Object value = getFunctionValue((String) function[0], replaceParameterValuesInArgs((List<?>) function[1], paraMap));
			if (value instanceof Date) {
				String format = (String) function[2];
				if (format != null) {
					value = new SimpleDateFormat(format).format((Date) value);
				} else if (sap) {
					value = SMDDefaults.getInstance().getSAPDateFormat().format((Date) value);
				}
			}
			map.put(token, value);
		}
		return map;
	}

	/**
	 * Splits a function token, with or without its {{ }} or << >> brackets, into the function
	 * name (with its prefix, upper case), its arguments (List of String) and its date format
	 * (null when none).
	 *
	 * @param sap true to accept SAP functions only, false to accept standard functions only
	 * @return null when the token is no known function, or names a parameter in paraMap
	 */
	public static Object[] parseFunctionToken(String token, Map<String, Object> paraMap, boolean sap) {
		if (token == null) {
			return null;
		}
		String text = token.trim();
		if ((text.startsWith("{{") && text.endsWith("}}")) || (text.startsWith("<<") && text.endsWith(">>"))) {
			text = text.substring(2, text.length() - 2).trim();
		}
		String upper = text.toUpperCase();
		if (sap ? !upper.startsWith(SAP_PREFIX) : (!upper.startsWith(PREFIX) || upper.startsWith(SAP_PREFIX))) {
			return null;
		}
		if (paraMap != null && paraMap.containsKey(upper)) {
			return null;
		}

		int bracket = text.indexOf('(');
		String name = (bracket == -1 ? upper : upper.substring(0, bracket)).trim();
		if (!FUNCTIONS.contains(name.substring(sap ? SAP_PREFIX.length() : PREFIX.length()))) {
			return null;
		}

		// the bracketed groups after the name: the arguments and/or the quoted format
		List<String> groups = new ArrayList<String>();
		int pos = bracket;
		while (pos != -1 && pos < text.length()) {
			int close = text.indexOf(')', pos);
			if (text.charAt(pos) != '(' || close == -1) {
				return null;
			}
			groups.add(text.substring(pos + 1, close).trim());
			pos = close + 1;
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		String format = null;
		if (!groups.isEmpty()) {
			String last = groups.get(groups.size() - 1);
			if (last.length() >= 2 && last.startsWith("'") && last.endsWith("'")) {
				format = last.substring(1, last.length() - 1);
				groups.remove(groups.size() - 1);
			}
		}
		if (groups.size() > 1) {
			return null;
		}
		List<String> args = groups.isEmpty() ? new ArrayList<String>() : Utils.getValueAsList(groups.get(0), ",");

		return new Object[] { name, args, format };
	}

	/**
	 * Replaces the arguments that are parameter tokens ({{NAME}}, <<NAME>>) or parameter names
	 * with the parameter's value (a parameter value object gives its display value).
	 */
	public static List<Object> replaceParameterValuesInArgs(List<?> args, Map<String, Object> paraMap) {
		List<Object> result = new ArrayList<Object>();
		for (Object arg : args) {
			Object value = arg;
			if (paraMap != null && arg instanceof String) {
				String key = ((String) arg).trim();
				if ((key.startsWith("{{") && key.endsWith("}}")) || (key.startsWith("<<") && key.endsWith(">>"))) {
					key = key.substring(2, key.length() - 2).trim();
				}
				key = key.toUpperCase();
				if (paraMap.containsKey(key)) {
					Object paraValue = paraMap.get(key);
					value = paraValue instanceof ParaValue ? ((ParaValue) paraValue).getDisplayValue() : Utils.getString(paraValue);
				}
			}
			result.add(value);
		}
		return result;
	}

	/**
	 * Works out the date of each date function parameter value in the map (a function the user
	 * chose in place of a date), from its function and the arguments the user gave, or the
	 * function's own arguments when none were given.
	 */
	public static void replaceDateFunctionParaValue(Map<String, Object> paraMap) throws ServerException {
		if (paraMap == null) {
			return;
		}
		for (Object value : paraMap.values()) {
			if (value instanceof DateFunctionValue) {
				DateFunctionValue dateFunction = (DateFunctionValue) value;
				Object[] function = parseFunctionToken(dateFunction.getFunction(), null, false);
				if (function == null) {
					function = parseFunctionToken(dateFunction.getFunction(), null, true);
				}
				if (function == null) {
					throw new ServerException("Unknown date function: " + dateFunction.getFunction());
				}
				List<?> args = (List<?>) function[1];
				if (!Utils.checkNullEmpty(dateFunction.getArgs())) {
					args = Utils.getValueAsList(dateFunction.getArgs(), ",");
				}
				Object date = getFunctionValue((String) function[0], replaceParameterValuesInArgs(args, paraMap));
				if (date instanceof Date) {
					dateFunction.setDate((Date) date);
				}
			}
		}
	}

	/**
	 * The current time: the server clock moved by the configured database time offset, in a
	 * calendar whose week starts on the configured business week start day.
	 */
	public static Calendar getCurrentTime() {
		GregorianCalendar now = new GregorianCalendar();
		SMDDefaults defaults = SMDDefaults.getInstance();
		if (defaults != null) {
			if (defaults.getBusinessWeekStart() >= Calendar.SUNDAY && defaults.getBusinessWeekStart() <= Calendar.SATURDAY) {
				now.setFirstDayOfWeek(defaults.getBusinessWeekStart());
			}
			now.setTimeInMillis(System.currentTimeMillis() + (long) (defaults.getDbOffset() * (double) MILLIS_PER_HOUR));
		}
		return now;
	}

	/**
	 * Evaluates a function, named with or without its SMD_ / SMD_SAP_ prefix.
	 *
	 * @return a Date, or an Integer for the TODAY_* parts and WEEK_OF_*
	 * @throws ServerException if the function is unknown or an argument is not valid
	 */
	public static Object getFunctionValue(String functionName, List<?> args) throws ServerException {
		String name = functionName.trim().toUpperCase();
		if (name.startsWith(SAP_PREFIX)) {
			name = name.substring(SAP_PREFIX.length());
		} else if (name.startsWith(PREFIX)) {
			name = name.substring(PREFIX.length());
		}
		if (!FUNCTIONS.contains(name)) {
			throw new ServerException("Unknown function: " + functionName);
		}

		Calendar cal = getCurrentTime();

		if (name.equals("TODAY_DATE")) {
			return cal.getTime();
		} else if (name.equals("TODAY_MONTH")) {
			return cal.get(Calendar.MONTH) + 1;
		} else if (name.equals("TODAY_YEAR")) {
			return cal.get(Calendar.YEAR);
		} else if (name.equals("TODAY_DAY_OF_WEEK")) {
			// 1 is the first day of the business week
			return (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7 + 1;
		} else if (name.equals("TODAY_DAY_OF_MONTH")) {
			return cal.get(Calendar.DAY_OF_MONTH);
		} else if (name.equals("TODAY_DAY_OF_YEAR")) {
			return cal.get(Calendar.DAY_OF_YEAR);
		} else if (name.equals("WEEK_OF_MONTH")) {
			return cal.get(Calendar.WEEK_OF_MONTH);
		} else if (name.equals("WEEK_OF_YEAR")) {
			return cal.get(Calendar.WEEK_OF_YEAR);
		}

		boolean end = name.endsWith("_END");
		String period = name.substring(0, name.lastIndexOf('_'));

		if (period.equals("TODAY")) {
			// the day itself
		} else if (period.equals("GET_DATE")) {
			String unit = args.size() > 1 ? Utils.getString(args.get(1)).trim().toUpperCase() : "DAY";
			int offset = getIntArg(args, 0, functionName);
			if (unit.equals("DAY")) {
				cal.add(Calendar.DAY_OF_MONTH, offset);
			} else if (unit.equals("WEEK")) {
				cal.add(Calendar.WEEK_OF_YEAR, offset);
			} else if (unit.equals("MONTH")) {
				cal.add(Calendar.MONTH, offset);
			} else if (unit.equals("QTR")) {
				cal.add(Calendar.MONTH, 3 * offset);
			} else if (unit.equals("YEAR")) {
				cal.add(Calendar.YEAR, offset);
			} else {
				throw new ServerException("Invalid unit in " + functionName + ": " + unit);
			}
		} else if (period.equals("GET_DAY_OF_WEEK")) {
			int day = args.size() > 1 ? getIntArg(args, 1, functionName) : 1;
			if (day < 1 || day > 7) {
				throw new ServerException("Invalid day of week in " + functionName + ": " + day);
			}
			toWeekStart(cal, getIntArg(args, 0, functionName));
			cal.add(Calendar.DAY_OF_MONTH, day - 1);
		} else {
			String unit = period.substring(period.indexOf('_') + 1);
			String when = period.substring(0, period.indexOf('_'));
			int offset;
			if (when.equals("THIS")) {
				offset = 0;
			} else if (when.equals("LAST")) {
				offset = -1;
			} else if (when.equals("NEXT")) {
				offset = 1;
			} else {
				offset = getIntArg(args, 0, functionName);
			}

			int months;
			if (unit.equals("WEEK")) {
				toWeekStart(cal, offset);
				if (end) {
					cal.add(Calendar.DAY_OF_MONTH, 6);
				}
				return end ? endOfDay(cal) : startOfDay(cal);
			} else if (unit.equals("MONTH")) {
				months = 1;
				cal.set(Calendar.DAY_OF_MONTH, 1);
			} else if (unit.equals("QTR")) {
				months = 3;
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
			} else if (unit.equals("YEAR")) {
				months = 12;
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.MONTH, Calendar.JANUARY);
			} else {
				// FIN_YEAR
				months = 12;
				int startMonth = getFinYearStartMonth() - 1;
				cal.set(Calendar.DAY_OF_MONTH, 1);
				if (cal.get(Calendar.MONTH) < startMonth) {
					cal.add(Calendar.YEAR, -1);
				}
				cal.set(Calendar.MONTH, startMonth);
			}
			cal.add(Calendar.MONTH, months * offset);
			if (end) {
				cal.add(Calendar.MONTH, months);
				cal.add(Calendar.DAY_OF_MONTH, -1);
			}
		}
		return end ? endOfDay(cal) : startOfDay(cal);
	}

	private static void collectTokens(String text, String open, String close, List<String> tokens) {
		int start = text.indexOf(open);
		while (start != -1) {
			int stop = text.indexOf(close, start + open.length());
			int inner = text.indexOf(open, start + open.length());
			// a parameter token inside the function token takes its own closing brackets
			while (stop != -1 && inner != -1 && inner < stop) {
				stop = text.indexOf(close, stop + close.length());
				inner = text.indexOf(open, inner + open.length());
			}
			if (stop == -1) {
				return;
			}
			tokens.add(text.substring(start + open.length(), stop));
			start = text.indexOf(open, stop + close.length());
		}
	}

	/**
	 * Moves the calendar to the first day of the week offset weeks away.
	 */
	private static void toWeekStart(Calendar cal, int offset) {
		int daysIntoWeek = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
		cal.add(Calendar.DAY_OF_MONTH, -daysIntoWeek + 7 * offset);
	}

	private static Date startOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private static Date endOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTime();
	}

	private static int getIntArg(List<?> args, int index, String functionName) throws ServerException {
		if (args.size() <= index) {
			throw new ServerException("Missing argument " + (index + 1) + " of " + functionName);
		}
		try {
			return Integer.parseInt(Utils.getString(args.get(index)).trim());
		} catch (NumberFormatException e) {
			throw new ServerException("Invalid argument " + (index + 1) + " of " + functionName + ": " + args.get(index));
		}
	}

	/**
	 * The configured first month of the financial year (1-12), January when not set.
	 */
	private static int getFinYearStartMonth() {
		SMDDefaults defaults = SMDDefaults.getInstance();
		if (defaults == null || defaults.getDefaultFeaturesMap() == null) {
			return 1;
		}
		int month = Utils.getInt(Utils.getString(defaults.getDefaultFeaturesMap().get(FIN_YEAR_START_MONTH)), 1);
		return month >= 1 && month <= 12 ? month : 1;
	}
}
