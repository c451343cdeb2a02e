package com.prinonex.support;

import com.prinonex.common.SMDUtils;

import java.util.List;

/**
 * Finds the parameter tokens ({{NAME}} or <<NAME>>) of a report's SQL, outside comments, through
 * SMDUtils.getParameterTokens.
 */
public class ParameterTokenizer {

	private String sql;
	private String quoteChar;

	public ParameterTokenizer(String sql) {
		this.sql = sql;
	}

	/**
	 * The quote character of the data source's identifiers (null when it has none), and whether
	 * the data source is SAP. SAP sources mark their parameters the same way, so the flag does not
	 * change the tokens.
	 */
	public void setContext(String quoteChar, boolean sap) {
		this.quoteChar = quoteChar;
	}

	/**
	 * The upper-cased parameter names in the order they appear; a name used twice is listed twice.
	 * Each name is normalized with the context's quote character.
	 */
	public List<String> getTokens() {
		List<String> tokens = SMDUtils.getParameterTokens(sql);
		for (int i = 0; i < tokens.size(); i++) {
			tokens.set(i, normalize(tokens.get(i), quoteChar));
		}
		return tokens;
	}

	/**
	 * Trims a token and strips one pair of enclosing quote characters, so "\"[[NAME]]\"" gives
	 * "[[NAME]]". A null quote character only trims.
	 */
	public static String normalize(String token, String quoteChar) {
		if (token == null) {
			return null;
		}
		String result = token.trim();
		if (quoteChar != null && quoteChar.length() > 0 && result.length() >= 2 * quoteChar.length()
				&& result.startsWith(quoteChar) && result.endsWith(quoteChar)) {
			result = result.substring(quoteChar.length(), result.length() - quoteChar.length());
		}
		return result;
	}
}
