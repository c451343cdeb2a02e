package com.prinonex.backup;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the names of the result columns of a SELECT statement: for each item of the outermost
 * select list, its alias ("AS x" or a trailing "x"), else the column name without table prefix.
 * Items in parentheses, quotes and comments are skipped over as a whole, so commas inside
 * function calls and sub-selects do not split items. A "*" item gives "*".
 */
public class SqlColumnParser {
	private final String sql;
	private final List<String> columnAliases = new ArrayList<String>();

	public SqlColumnParser(String sql) {
		this.sql = sql;
	}

	public void parse() {
		columnAliases.clear();
		if (sql == null)
			return;
		List<String> tokens = tokenize(sql);
		int start = -1;
		int depth = 0;
		for (int i = 0; i < tokens.size(); i++) {
			String t = tokens.get(i);
			if (t.equals("("))
				depth++;
			else if (t.equals(")"))
				depth--;
			else if (depth == 0 && t.equalsIgnoreCase("SELECT")) {
				start = i + 1;
				break;
			}
		}
		if (start < 0)
			return;
		if (start < tokens.size() && (tokens.get(start).equalsIgnoreCase("DISTINCT") || tokens.get(start).equalsIgnoreCase("ALL")))
			start++;
		List<String> item = new ArrayList<String>();
		depth = 0;
		for (int i = start; i < tokens.size(); i++) {
			String t = tokens.get(i);
			if (depth == 0 && (t.equals(",") || t.equalsIgnoreCase("FROM"))) {
				addItem(item);
				item.clear();
				if (t.equalsIgnoreCase("FROM"))
					return;
				continue;
			}
			if (t.equals("("))
				depth++;
			else if (t.equals(")"))
				depth--;
			item.add(t);
		}
		addItem(item);
	}

	private void addItem(List<String> item) {
		if (item.isEmpty())
			return;
		String last = item.get(item.size() - 1);
		String name;
		if (item.size() >= 2 && !isOperator(item.get(item.size() - 2)) && isName(last)) {
			// "expr AS alias" or "expr alias"
			name = last;
		} else if (item.size() == 1 || (item.size() == 3 && item.get(1).equals("."))) {
			name = last;
		} else {
			name = join(item);
		}
		columnAliases.add(unquote(name));
	}

	private static boolean isName(String token) {
		char c = token.charAt(0);
		return Character.isLetter(c) || c == '_' || c == '"' || c == '`' || c == '[';
	}

	private static boolean isOperator(String token) {
		return token.equals(".") || token.equals("(") || token.equals("||") || "+-*/%=<>".indexOf(token.charAt(0)) >= 0
				|| token.equalsIgnoreCase("WHEN") || token.equalsIgnoreCase("THEN") || token.equalsIgnoreCase("ELSE")
				|| token.equalsIgnoreCase("CASE");
	}

	private static String join(List<String> item) {
		StringBuilder b = new StringBuilder();
		for (String t : item)
			b.append(t);
		return b.toString();
	}

	private static String unquote(String name) {
		if (name.length() >= 2 && (name.charAt(0) == '"' || name.charAt(0) == '`' || name.charAt(0) == '['))
			return name.substring(1, name.length() - 1);
		return name;
	}

	/** Splits into words, quoted names/strings, single symbols; drops comments and blanks. */
	private static List<String> tokenize(String s) {
		List<String> tokens = new ArrayList<String>();
		int i = 0;
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
				while (i < n && s.charAt(i) != '\n')
					i++;
			} else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
				int end = s.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
			} else if (c == '\'' || c == '"' || c == '`' || c == '[') {
				char close = c == '[' ? ']' : c;
				int j = i + 1;
				while (j < n && s.charAt(j) != close)
					j++;
				tokens.add(s.substring(i, Math.min(j + 1, n)));
				i = j + 1;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#') {
				int j = i;
				while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || "_$#".indexOf(s.charAt(j)) >= 0))
					j++;
				tokens.add(s.substring(i, j));
				i = j;
			} else if (c == '|' && i + 1 < n && s.charAt(i + 1) == '|') {
				tokens.add("||");
				i += 2;
			} else {
				tokens.add(String.valueOf(c));
				i++;
			}
		}
		return tokens;
	}

	public List<String> getColumnAliases() {
		return columnAliases;
	}
}
