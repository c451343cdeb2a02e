package com.prinonex.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class SMDUtils {
	private SMDUtils() { /* do not allow to create object */
	}

	/**
	 * The match is case-sensitive, so callers upper-case the SQL first. Without DOTALL, `.*?`
	 * stops at a line break, so a function token must close on the same line.
	 */
	public static final Pattern XREPS_FUNC_PATTERN = Pattern.compile("\\[\\[XREPS_.*?\\]\\]");

	/**
	 * Either opening character may be `<` or `{`, in any mix, so `<{MASTER_KEY1}>` matches just as
	 * `{{MASTER_KEY1}}` does.
	 */
	public static final Pattern MASTER_KEY_PATTERN = Pattern.compile("[<\\{]{2}MASTER_KEY.*?[>\\}]{2}");

	/**
	 * The lazy `.*?` ends each token at the first closing pair, so "{{A}} and {{B}}" gives two
	 * matches rather than one. A token cannot span a line break.
	 */
	public static final String PARA_PATTERN_STR = "[<\\{]{2}.*?[>\\}]{2}";

	public static final Pattern PARAMETER_PATTERN = Pattern.compile(PARA_PATTERN_STR);

	public static final Pattern COMMENT_PATTERN = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);

	/**
	 * This also matches `[[XREPS_...]]` tokens, since they share the same brackets.
	 */
	public static final Pattern DATA_OBJECT_PATTERN = Pattern.compile("\\[\\[.*?\\]\\]");

	/**
	 * With find(), any line holding a `<` followed later by a `>` matches, so text such as "a < b
	 * > c" counts as HTML.
	 */
	public static final Pattern HTML_PATTERN = Pattern.compile(".*<.*>.*");

	/**
	 * Null gives "", a Date goes through the report date format from SMDDefaults, and anything
	 * else uses toString().
	 */
	public static String getFormattedString(Object _obj) {
		if (_obj == null) {
			return "";
		}

		if (_obj instanceof Date) {
			SMDDefaults _instance = SMDDefaults.getInstance();

			return _instance.getReportDateFormat().format((Date) _obj);
		} else {
			return _obj.toString();
		}
	}

	/**
	 * mkdirs creates missing parent directories too; a false result from it becomes an IOException
	 * naming the path.
	 */
	public static String ensureSMDDirectory() throws IOException {
		String _smdDir = getSMDDirectory();

		if (!(new File(_smdDir).exists())) {
			if (!(new File(_smdDir).mkdirs())) {
				throw new IOException("Error creating directory: " + _smdDir);
			}
		}

		return _smdDir;
	}

	public static String getSMDDirectory() {
		String _userHome = System.getProperty("user.home");

		// The forward slash is accepted by java.io.File on Windows as well, so the same path
		// string works on every platform.
		return _userHome + '/' + "." + "seemoredata";
	}
	
	public static String validateSelectSQL(String _sql) {
		if (_sql == null || _sql.trim().length() == 0) {
			return null;
		}

		String _lowerSQL = COMMENT_PATTERN.matcher(_sql).replaceAll("").toLowerCase().trim();

		// A plain select passes here unless Utils.replaceSpaceChar's output contains "forupdate".
		// Such statements are not rejected yet; they fall through to the allowed-prefix list
		// below.
		if (_lowerSQL.startsWith("select") && Utils.replaceSpaceChar(_lowerSQL).indexOf("forupdate") == -1)
			return null;

		List _allowedSQL = SMDDefaults.getInstance().getAllowedSQL();

		for (int i = 0; i < _allowedSQL.size(); i++) {
			// A space is appended to each allowed keyword, so an allowed "exec" matches "exec
			// proc" but neither "execute" nor a bare "exec" with nothing after it.
			if (_lowerSQL.startsWith((((String) _allowedSQL.get(i)) + " ").toLowerCase())) {
				return null;
			}
		}

		String _msg = SMDResourceBundle.getInstance().getString("InvalidSQLStatement.msg");

		// The allowed keywords, comma-joined and upper-cased, are passed as MessageFormat argument
		// 0.
		return MessageFormat.format(_msg, Utils.getCommaSeparatedString(_allowedSQL).toUpperCase());
	}
	
	/**
	 * Same scheme as validateSelectSQL, but nothing passes automatically. Only statements starting
	 * with a keyword from getDatasourceSqlAllowed plus a space are accepted.
	 */
	public static String validateDatasourceConnectionSQL(String _sql) {
		if (Utils.checkNullEmpty(_sql))
			return null;
		
		List _allowedSQL = SMDDefaults.getInstance().getDatasourceSqlAllowed();
		String _lowerSQL = COMMENT_PATTERN.matcher(_sql).replaceAll("").toLowerCase().trim();
		for (int i = 0; i < _allowedSQL.size(); i++) {
			if (_lowerSQL.startsWith((((String) _allowedSQL.get(i)) + " ").toLowerCase()))
				return null;
		}

		String _msg = SMDResourceBundle.getInstance().getString("InvalidDatasourceSQLStatement.msg");

		return MessageFormat.format(_msg, Utils.getCommaSeparatedString(_allowedSQL).toUpperCase());
	}
	
	/**
	 * Collects the text between "[[XREPS_" and "]]" for each function token, upper-cased, keeping
	 * duplicates and not skipping comments. Example: "select [[xreps_sum]] from t" gives ["SUM"].
	 */
	public static List<String> getXrepsFunctionNames(String _sql) {
		List<String> _names = new ArrayList<String>();

		if (_sql == null || _sql.trim().length() == 0)
			return _names;

		_sql = _sql.toUpperCase();

		Matcher _matcher = XREPS_FUNC_PATTERN.matcher(_sql);
		int _startIndex = 0;

		// find(int) resets the matcher and searches from that offset; moving the offset to the
		// previous match end keeps any match from being read twice.
		while (_matcher.find(_startIndex)) {
			int _start = _matcher.start();
			int _end = _matcher.end();

			_startIndex = _end;

			// "[[XREPS_" is 8 characters and the closing "]]" is 2, so only the function name is
			// left.
			String _temp = _sql.substring(_start + "[[XREPS_".length(), _end - 2);

			_names.add(_temp);
		}

		return _names;
	}
	
	/**
	 * The result keeps the MASTER_KEY prefix. "{{master_key1}}" gives "MASTER_KEY1"; duplicates
	 * and commented tokens are all kept.
	 */
	public static List<String> getMasterKeyNames(String _sql) {
		List<String> _names = new ArrayList<String>();

		if (_sql == null || _sql.trim().length() == 0)
			return _names;

		_sql = _sql.toUpperCase();

		Matcher _matcher = MASTER_KEY_PATTERN.matcher(_sql);
		int _startIndex = 0;

		while (_matcher.find(_startIndex)) {
			int _start = _matcher.start();
			int _end = _matcher.end();

			_startIndex = _end;

			// Each delimiter pair is two characters, so cutting 2 from each end works whichever of
			// `{`, `<`, `}`, `>` was used.
			String _temp = _sql.substring(_start + "{{".length(), _end - 2);

			_names.add(_temp);
		}

		return _names;
	}	
	
	public static List<String> getDataObjects(String _sql) {
		List<String> _names = new ArrayList<String>();

		if (_sql == null || _sql.trim().length() == 0)
			return _names;

		_sql = _sql.toUpperCase();

		// The comment offsets are computed on the same upper-cased string that the matcher scans,
		// so both sets of positions line up.
		List _commentIndices = getCommentsStartEndIndices(_sql);

		Matcher _matcher = DATA_OBJECT_PATTERN.matcher(_sql);
		int _startIndex = 0;

		while (_matcher.find(_startIndex)) {
			int _start = _matcher.start();
			int _end = _matcher.end();

			_startIndex = _end;

			boolean _inComment = false;

			for (int i = 0; i < _commentIndices.size(); i++) {
				int[] _indices = (int[]) _commentIndices.get(i);

				// Only the token's first character is tested, so a token that starts before a
				// comment and runs into it is still kept.
				if (_start >= _indices[0] && _start <= _indices[1]) {
					_inComment = true;

					break;
				}
			}

			if (_inComment) {
				continue;
			}

			String _temp = _sql.substring(_start + "[[".length(), _end - 2);

			// A linear indexOf keeps the list free of duplicates while preserving order.
			if (_names.indexOf(_temp) == -1) {
				_names.add(_temp);
			}
		}

		return _names;
	}	
	
	public static List<int[]> getCommentsStartEndIndices(String _sql) {
		List<int[]> _names = new ArrayList<int[]>();

		if (_sql == null || _sql.trim().length() == 0)
			return _names;

		_sql = _sql.toUpperCase();

		Matcher _matcher = COMMENT_PATTERN.matcher(_sql);
		int _startIndex = 0;

		while (_matcher.find(_startIndex)) {
			int _start = _matcher.start();
			int _end = _matcher.end();

			_startIndex = _end;

			_names.add(new int[] { _start, _end });
		}

		return _names;
	}	
	
	/**
	 * Reports only the first uncommented parameter token with no usable value, and returns null
	 * when none is missing. Keys are looked up upper-cased, so the map's keys must be upper-case.
	 * An EmptyParaValue counts as missing. Example: "where id = {{id}}" with an empty map gives
	 * the ParameterNotFound message with "ID" and "{{ID}}".
	 */
	public static String checkParameterValues(String _sql, Map<String, ?> _parameterValues) {
		if (_sql == null || _sql.trim().length() == 0)
			return null;

		_sql = _sql.toUpperCase();

		List _commentIndices = getCommentsStartEndIndices(_sql);

		Matcher _matcher = PARAMETER_PATTERN.matcher(_sql);
		int _startIndex = 0;

		while (_matcher.find(_startIndex)) {
			int _start = _matcher.start();
			int _end = _matcher.end();

			_startIndex = _end;

			boolean _inComment = false;

			for (int i = 0; i < _commentIndices.size(); i++) {
				int[] _indices = (int[]) _commentIndices.get(i);

				if (_start >= _indices[0] && _start <= _indices[1]) {
					_inComment = true;

					break;
				}
			}

			if (_inComment) {
				continue;
			}

			String _temp = _sql.substring(_start, _end);
			// The key is the token without its two-character delimiters; _temp keeps the full
			// token for the message.
			String _paramKey = _sql.substring(_start + 2, _end - 2).toUpperCase();

			if (_parameterValues != null && _parameterValues.containsKey(_paramKey)
					&& !(_parameterValues.get(_paramKey) instanceof EmptyParaValue)) {
				continue;
			}
			
			String _checkParamMSG = null;
			
			// The message is chosen by key prefix. For EXPR the 5-character "EXPR:" is cut off, so
			// "{{EXPR:A+B}}" is reported as "A+B".
			if (_paramKey.startsWith("MASTER_KEY")) {
				_checkParamMSG = SMDResourceBundle.getInstance().getCommonString(
						"SMDUtils.MasterKeyNotFound.msg");
				_checkParamMSG = MessageFormat.format(_checkParamMSG, _paramKey, _temp);
			} else if (_paramKey.startsWith("EXPR:")) {
				_checkParamMSG = SMDResourceBundle.getInstance().getCommonString(
						"SMDUtils.ExpressionNotFound.msg");
				_checkParamMSG = MessageFormat.format(_checkParamMSG, _paramKey.substring(5),
						_temp);
			} else {
				_checkParamMSG = SMDResourceBundle.getInstance().getCommonString(
						"SMDUtils.ParameterNotFound.msg");
				_checkParamMSG = MessageFormat.format(_checkParamMSG, _paramKey, _temp);
			}

			return _checkParamMSG;
		}

		return null;
	}
	
	/**
	 * Returns the start offset of each occurrence of _target that does not start inside a comment,
	 * optionally ignoring case. The comment ranges are taken from the unlowered _src, whose
	 * offsets match the lowered copy that is searched.
	 */
	public static List<Integer> getIndexes(String _src, String _target, boolean _ignoreCase) {
		List<Integer> _indices = new ArrayList<Integer>();

		String _source = _src;
		String _target_str = _target;

		int _prevIndex = 0;

		if (_ignoreCase) {
			_source = _src.toLowerCase();
			_target_str = _target.toLowerCase();
		}
		
		//The starting and ending indices of comments.
		//Parameter token pair(the prefix and postfix) in a comment should be ignored.
		List<int[]> _commentsIndices = getCommentsStartEndIndices(_src);

		// The search resumes after the end of the previous hit, so overlapping occurrences are not
		// listed. Searching "aaa" for "aa" gives only [0].
		while (_source.indexOf(_target_str, ((_prevIndex == 0) ? 0 : (_prevIndex + 1))) != -1) {
			int _index = _source.indexOf(_target_str, _prevIndex);

			_prevIndex = _index + _target.length();
			
			boolean _inComment = false;
			
			for (int i = 0; i < _commentsIndices.size(); i++) {
				int[] _commentIndex = _commentsIndices.get(i);
				
				if (_index >= _commentIndex[0] && _index <= _commentIndex[1]) {
					_inComment = true;
					
					break;
				}
			}
			
			if (_inComment) {
				continue;
			}
			
			_indices.add(Integer.valueOf(_index));
		}

		return _indices;
	}	
	
	public static List<String> getParameterTokens(String _sql) {
		List<String> _names = new ArrayList<String>();

		if (_sql == null || _sql.trim().length() == 0)
			return _names;

		_sql = _sql.toUpperCase();

		List _commentIndices = getCommentsStartEndIndices(_sql);

		Matcher _matcher = PARAMETER_PATTERN.matcher(_sql);
		int _startIndex = 0;

		while (_matcher.find(_startIndex)) {
			int _start = _matcher.start();
			int _end = _matcher.end();

			_startIndex = _end;

			boolean _inComment = false;

			for (int i = 0; i < _commentIndices.size(); i++) {
				int[] _indices = (int[]) _commentIndices.get(i);

				if (_start >= _indices[0] && _start <= _indices[1]) {
					_inComment = true;

					break;
				}
			}

			if (_inComment) {
				continue;
			}

			String _paramKey = _sql.substring(_start + 2, _end - 2).toUpperCase();

			_names.add(_paramKey);
		}

		return _names;
	}
	
	/**
	 * Unlike getParameterTokens, this does not upper-case the string or skip comments, so a token
	 * inside a comment also counts.
	 */
	public static boolean hasParameterToken(String _str) {
		if (Utils.checkNullEmpty(_str))
			return false;

		Matcher _matcher = PARAMETER_PATTERN.matcher(_str);

		return _matcher.find();
	}
	
	/**
	 * Turns HTML break tags back into spaces, matched in any letter case. Null passes through
	 * unchanged.
	 */
	public static String replaceLineBreaks(String _str) {
		if (_str == null) {
			return _str;
		}

		return Utils.replaceIgnoreCase(_str, "<BR>", " ");
	}
	
	/**
	 * Only exact `{{NAME}}` or `<<NAME>>` forms are recognised, so mixed delimiters such as
	 * `{{LOGIN>>` are ignored. The result follows the order of the checks below, not the order in
	 * the SQL. A null argument throws NullPointerException at toUpperCase.
	 */
	public static List<String> getStandardTokens(String _sql) {
		String _sqlUpper = _sql.toUpperCase();
		List<String> _tokens = new ArrayList<String>();

		if (_sqlUpper.indexOf("{{LOGIN}}") != -1 || _sqlUpper.indexOf("<<LOGIN>>") != -1) {
			_tokens.add("LOGIN");
		}

		if (_sqlUpper.indexOf("{{POSITION}}") != -1 || _sqlUpper.indexOf("<<POSITION>>") != -1) {
			_tokens.add("POSITION");
		}
		
		if (_sqlUpper.indexOf("{{POSITION}}") != -1 || _sqlUpper.indexOf("<<POSITION>>") != -1) {
			_tokens.add("POSITION");
		}

		if (_sqlUpper.indexOf("{{CELL_VALUE}}") != -1 || _sqlUpper.indexOf("<<CELL_VALUE>>") != -1) {
			_tokens.add("CELL_VALUE");
		}

		if (_sqlUpper.indexOf("{{X_VALUE}}") != -1 || _sqlUpper.indexOf("<<X_VALUE>>") != -1) {
			_tokens.add("X_VALUE");
		}

		if (_sqlUpper.indexOf("{{Y_VALUE}}") != -1 || _sqlUpper.indexOf("<<Y_VALUE>>") != -1) {
			_tokens.add("Y_VALUE");
		}

		if (_sqlUpper.indexOf("{{EXTERNAL_KEY}}") != -1 || _sqlUpper.indexOf("<<EXTERNAL_KEY>>") != -1) {
			_tokens.add("EXTERNAL_KEY");
		}

		return _tokens;
	}	
	
	/**
	 * The data source id takes priority: "-2", "-3" and "-4" select HSQLDB, the repository and
	 * Oracle. Next comes the context's INTERNAL_DB entry, matched ignoring case, which must be a
	 * String because of the cast. Otherwise the SMDDefaults value is used.
	 */
	public static int getInternalDatabase(DataSource _source, Map<String, ?> _context) {
		if (_source != null) {
			if (Utils.checkEquals(_source.getId(), "-2")) {
				return SMDConstants.INTERNAL_DB_HSQLDB;
			} else if (Utils.checkEquals(_source.getId(), "-3")) {
				return SMDConstants.INTERNAL_DB_REPOSITORY;
			} else if (Utils.checkEquals(_source.getId(), "-4")) {
				return SMDConstants.INTERNAL_DB_ORACLE;
			}
		}
		
		if (_context != null) {
			String _db = (String) _context.get("INTERNAL_DB");
			if ("ORACLE".equalsIgnoreCase(_db)) 
				return SMDConstants.INTERNAL_DB_ORACLE;
			else if ("HSQLDB".equalsIgnoreCase(_db)) 
				return SMDConstants.INTERNAL_DB_HSQLDB;
		}
				
		return SMDDefaults.getInstance().getInternalDatabase();
	}	
	
	/**
	 * Each token is split at the first tag/value separator into {tag, value}; tokens without the
	 * separator are dropped. Example: the token "a=b=c" with "=" gives {"a", "b=c"}.
	 */
	public static List<String[]> decodeTokens(String _tokenStr, String _tokenBreakStr, String _tagValueBreakStr) {
		List<String> _tokens = Utils.getValueAsList(_tokenStr, _tokenBreakStr);

		List<String[]> _surrogateData = new ArrayList<String[]>();

		for (int i = 0; i < _tokens.size(); i++) {
			String _token = _tokens.get(i);
			int indx = _token.indexOf(_tagValueBreakStr);
			if (indx >= 0) 
				_surrogateData.add(new String[] { _token.substring(0, indx), _token.substring(indx + _tagValueBreakStr.length()) });
		}

		return _surrogateData;
	}	
	
	/**
	 * Covers every chart family: pies, plot, the bar kinds, meter, spider and gantt.
	 */
	public static boolean isChartReport(int _reportType) {
		return (SMDConstants.REPORT_TYPE_PIE == _reportType
				|| SMDConstants.REPORT_TYPE_PIE_3D == _reportType
				|| SMDConstants.REPORT_TYPE_PIE_MULTIPLE == _reportType
				|| SMDConstants.REPORT_TYPE_PIE_MULTIPLE_3D == _reportType
				|| SMDConstants.REPORT_TYPE_PLOT == _reportType
				|| SMDConstants.REPORT_TYPE_BAR == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_3D == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_HORIZONTAL == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_HORIZONTAL_3D == _reportType
				|| SMDConstants.REPORT_TYPE_STACKED_BAR == _reportType
				|| SMDConstants.REPORT_TYPE_STACKED_BAR_3D == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_CONTAINED == _reportType
				|| SMDConstants.REPORT_TYPE_METER == _reportType
				|| SMDConstants.REPORT_TYPE_SPIDER == _reportType
				|| SMDConstants.REPORT_TYPE_GANTT == _reportType);
	}
	
	public static boolean isTableReport(int _reportType) {
		return (SMDConstants.REPORT_TYPE_TABLE == _reportType
			|| SMDConstants.REPORT_TYPE_TABLE_NEW == _reportType
			|| SMDConstants.REPORT_TYPE_TABLE_HIERARCHICAL == _reportType);
	}
	
	public static boolean isTemplateReport(int _reportType) {
		return (SMDConstants.REPORT_TYPE_HTML == _reportType
			|| SMDConstants.REPORT_TYPE_PDF == _reportType
			|| SMDConstants.REPORT_TYPE_XSL == _reportType
			|| SMDConstants.REPORT_TYPE_WORD == _reportType);
	}
	
	public static boolean isHTMLTextReport(int _reportType) {
		return (SMDConstants.REPORT_TYPE_HTML_TEXT == _reportType
				|| SMDConstants.REPORT_TYPE_PLAIN_TEXT == _reportType
				|| SMDConstants.REPORT_TYPE_NAME_VALUE == _reportType);
	}
	
	public static boolean isGraphReport(int _reportType) {
		return SMDConstants.REPORT_TYPE_FLOWCHART == _reportType;
	}
	
	public static boolean isBarChart(int _reportType) {
		return (SMDConstants.REPORT_TYPE_BAR == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_3D == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_HORIZONTAL == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_HORIZONTAL_3D == _reportType
				|| SMDConstants.REPORT_TYPE_STACKED_BAR == _reportType
				|| SMDConstants.REPORT_TYPE_STACKED_BAR_3D == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_CONTAINED == _reportType);
	}
	
	public static boolean isPieChart(int _reportType) {
		return (SMDConstants.REPORT_TYPE_PIE == _reportType 
				|| SMDConstants.REPORT_TYPE_PIE_3D == _reportType);
	}
	
	public static boolean isMultiplePieChart(int _reportType) {
		return (SMDConstants.REPORT_TYPE_PIE_MULTIPLE == _reportType
				|| SMDConstants.REPORT_TYPE_PIE_MULTIPLE_3D == _reportType);
	}
	
	/**
	 * Category charts are the plot type plus the same seven bar types as isBarChart; pie, meter,
	 * spider and gantt are excluded.
	 */
	public static boolean isCategoryChart(int _reportType) {
		return (SMDConstants.REPORT_TYPE_PLOT == _reportType
				|| SMDConstants.REPORT_TYPE_BAR == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_3D == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_HORIZONTAL == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_HORIZONTAL_3D == _reportType
				|| SMDConstants.REPORT_TYPE_STACKED_BAR == _reportType
				|| SMDConstants.REPORT_TYPE_STACKED_BAR_3D == _reportType
				|| SMDConstants.REPORT_TYPE_BAR_CONTAINED == _reportType
		);
	}
	
	/**
	 * These are the same three ids that getInternalDatabase maps to internal databases.
	 */
	public static boolean isDataObjectDatasource(String _datasourceId) {
		return (Utils.checkEquals(_datasourceId, "-2") || Utils.checkEquals(_datasourceId, "-4")
			|| Utils.checkEquals(_datasourceId, "-3"));
	}
	
	/**
	 * The user id is upper-cased, so "abc" gives "USER-ABC-". A null id throws
	 * NullPointerException.
	 */
	public static String getPowerUserUIDPrefix(String _powerUserId) {
		return "USER-" + _powerUserId.toUpperCase() + "-";
	}

	/**
	 * The prefix is added only when it is missing, so calling this twice is harmless: "abc" with
	 * "R1" gives "USER-ABC-R1" both times. The test is case-sensitive, so "user-abc-R1" would get
	 * a second prefix.
	 */
	public static String ensurePowerUserUIDPrefix(String _powerUserId, String _value) {
		String _prefix = getPowerUserUIDPrefix(_powerUserId);

		if (!Utils.getString(_value).startsWith(_prefix)) {
			_value = _prefix + _value;
		}

		return _value;
	}
	
	/**
	 * Text not starting with "<html>" in any case gets each "\n" replaced by "<BR>". Leading
	 * whitespace before the tag defeats the check.
	 */
	public static String getPlainTextAsHTMLAfterCheck(String _value) {
		if (_value == null) {
			return null;
		}

		if (!_value.toUpperCase().startsWith("<HTML>")) {
			_value = Utils.replace(_value, "\n", "<BR>");
		}

		return _value;
	}

	public static boolean isHTMLText(String _sql) {
		if (_sql == null) {
			return false;
		}

		return HTML_PATTERN.matcher(_sql).find();
	}

	/**
	 * Parses the markup with Swing's HTMLEditorKit and writes the document out as plain text with
	 * DefaultEditorKit. A single leading newline is dropped from the output. On a parse or write
	 * failure, "" is returned. Null or empty input is returned as given. The bytes are decoded
	 * with the platform default charset.
	 */
	public static String convertHTMLToText(String _html) {
		if (Utils.checkNullEmpty(_html)) {
			return _html;
		}

		String _text = "";
		StringReader _reader = new StringReader(_html);
		HTMLDocument _document = new HTMLDocument();
		HTMLEditorKit _htmlKit = new HTMLEditorKit();
		DefaultEditorKit _plainKit = new DefaultEditorKit();

		try {
			_document.remove(0, _document.getLength());
			_htmlKit.read(_reader, _document, 0);

			ByteArrayOutputStream _out = new ByteArrayOutputStream();

			_plainKit.write(_out, _document, 0, _document.getLength());
			_text = _out.toString();

			if (_text != null && _text.startsWith("\n")) {
				_text = _text.substring(1);
			}
		} catch (IOException | BadLocationException e) {
			// ignored, an empty text is returned
		}

		return _text;
	}

	/**
	 * Tries, in order, the given format (or "yyyy/MM/dd" when none is given), then "yyyyMMdd",
	 * then the SMD function date format. It returns null when all of them fail or the value is
	 * empty. If a custom format fails, "yyyy/MM/dd" is never tried. SimpleDateFormat.parse accepts
	 * a matching leading part and ignores trailing text.
	 */
	public static Date getDateParaDefaultValue(String _value, String _format) {
		if (Utils.checkNullEmpty(_value)) {
			return null;
		}

		Date _date = null;

		try {
			if (!Utils.checkNullEmpty(_format)) {
				_date = new SimpleDateFormat(_format).parse(_value);
			} else {
				_date = new SimpleDateFormat("yyyy/MM/dd").parse(_value);
			}
		} catch (Exception e) {
			try {
				_date = new SimpleDateFormat("yyyyMMdd").parse(_value);
			} catch (Exception e1) {
				try {
					_date = SMDDefaults.getInstance().getSMDFunctionDateFormat().parse(_value);
				} catch (Exception e2) {
					// not a recognised date, null is returned
				}
			}
		}

		return _date;
	}

	/**
	 * Uses each record's isDuplicate rather than equals and returns the first hit. A null or empty
	 * list, or a null record, gives -1.
	 */
	public static int getRecordIndex(List<? extends ExportableRecord> _records, ExportableRecord _record) {
		if (_records == null || _records.size() == 0) {
			return -1;
		}

		if (_record == null) {
			return -1;
		}

		for (int i = 0; i < _records.size(); i++) {
			if (_records.get(i).isDuplicate(_record)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Only type 1 is handled: each element is cast to Parameter and cloned, so any other element
	 * type throws ClassCastException. Every other type, like a null list, yields null.
	 */
	public static <T extends Cloneable> List<T> deepCopy(List<T> _list, int _type) {
		if (_list == null) {
			return null;
		}

		// only type 1 (parameter lists) is supported
		if (_type == 1) {
			List _copy = new ArrayList();

			for (int i = 0; i < _list.size(); i++) {
				_copy.add(((Parameter) _list.get(i)).clone());
			}

			return _copy;
		}

		return null;
	}

	/**
	 * Copies only the list structure: the outer list and each row are new, but the cell objects
	 * are shared with the source, and null rows stay null.
	 */
	public static <V> List<List<V>> deepCopy(List<List<V>> _list) {
		if (_list == null) {
			return null;
		}

		List<List<V>> _copy = new ArrayList<List<V>>();

		for (int i = 0; i < _list.size(); i++) {
			List<V> _row = _list.get(i);
			List<V> _rowCopy = null;

			if (_row != null) {
				_rowCopy = new ArrayList<V>(_row.size());

				for (int j = 0; j < _row.size(); j++) {
					_rowCopy.add(_row.get(j));
				}
			}

			_copy.add(_rowCopy);
		}

		return _copy;
	}
	
	/**
	 * Group 2 is a double-quoted href value; single-quoted or unquoted hrefs are not matched.
	 * Without DOTALL, the whole anchor must sit on one line.
	 */
	private static final Pattern HTML_HREF_PATTERN = Pattern.compile(
			"<a.*?(href\\s*=\\s*\")([^\"]*)\".*?>(.*?)</a>", Pattern.CASE_INSENSITIVE);

	/**
	 * Returns the href of the first anchor found, or null when there is none; null or empty input
	 * is returned as is.
	 */
	public static String getHrefLink(String _text) {
		if (Utils.checkNullEmpty(_text)) {
			return _text;
		}

		Matcher _matcher = HTML_HREF_PATTERN.matcher(_text);

		if (_matcher.find()) {
			return _matcher.group(2);
		}

		return null;
	}

	/**
	 * Gathers override values from comments whose trimmed text starts with "SMD_HINT:OVERRIDE:" in
	 * any case. The rest of the comment is split by Utils.getValueAsList, and every value found is
	 * added in comment order.
	 */
	public static List<String> getSQLOverrides(String _sql) {
		List<String> _comments = getComments(_sql);
		List<String> _overrides = new ArrayList<String>();

		for (int i = 0; _comments != null && i < _comments.size(); i++) {
			String _comment = Utils.trim(_comments.get(i), new char[] { '\n', ' ' }).trim();

			if (_comment.toUpperCase().startsWith("SMD_HINT:OVERRIDE:")) {
				List _values = Utils.getValueAsList(_comment.substring("SMD_HINT:OVERRIDE:".length()));

				if (_values != null) {
					_overrides.addAll(_values);
				}
			}
		}

		return _overrides;
	}

	public static List<String> getComments(String _sql) {
		List<String> _comments = new ArrayList<String>();

		if (_sql == null || _sql.trim().length() == 0)
			return _comments;

		// The comment search runs on an upper-cased copy but the text is taken from the original
		// _sql, so comments keep their letter case; this relies on upper-casing leaving the length
		// unchanged.
		String _sqlUpper = _sql.toUpperCase();

		Matcher _matcher = COMMENT_PATTERN.matcher(_sqlUpper);
		int _startIndex = 0;

		while (_matcher.find(_startIndex)) {
			int _start = _matcher.start();
			int _end = _matcher.end();

			if (_start + 2 < _sql.length() && _end - 2 >= 0 && _end - _start >= 4) {
				// text between "/*" and "*/"
				_comments.add(_sql.substring(_start + 2, _end - 2));

				_startIndex = _end;
			}
		}

		return _comments;
	}
	
	/**
	 * Group 2 is the first run of non-whitespace characters; the surrounding whitespace groups may
	 * be empty.
	 */
	private static final Pattern WORD_PATTERN = Pattern.compile("(\\s*)([^\\s]+)(\\s*)");

	/**
	 * "  from t" gives "from"; an empty or all-whitespace string gives null, and null throws.
	 */
	public static String getNextWord(String _str) {
		Matcher _matcher = WORD_PATTERN.matcher(_str);

		if (_matcher.find()) {
			return _matcher.group(2);
		}

		return null;
	}

	/**
	 * A literal test with no trimming: "[[]]" is true, " [[x]]" is false, and null throws.
	 */
	public static boolean isDataObjectName(String _name) {
		if (_name.startsWith("[[") && _name.endsWith("]]")) {
			return true;
		}

		return false;
	}

	/**
	 * True when any line begins with "SMD_CMD" in any case; leading spaces on a line defeat the
	 * check.
	 */
	public static boolean isExternalLinkCommand(String _sql) {
		List<String> _lines = Utils.getValueAsList(_sql, "\n");

		for (int i = 0; i < _lines.size(); i++) {
			String _line = _lines.get(i);

			if (_line.toUpperCase().startsWith("SMD_CMD")) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Columns are matched by ColumnData.toString() ignoring case, and the first match wins. A null
	 * column name gives -1.
	 */
	public static int getColumnIndex(ReportData _data, String _column) {
		if (_column == null) {
			return -1;
		}

		List<ColumnData> _columns = _data.getColumns();

		for (int i = 0; i < _columns.size(); i++) {
			ColumnData _col = _columns.get(i);

			if (_col.toString().equalsIgnoreCase(_column)) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Reads the cell at the column's index from every row, so each row must be a List long enough
	 * for that index. An unknown column gives null rather than an empty list.
	 */
	public static List<Object> getColumnData(ReportData _data, String _column) {
		int _index = getColumnIndex(_data, _column);

		if (_index == -1)
			return null;

		List _rows = _data.getData();

		List<Object> _results = new ArrayList<Object>();

		for (int i = 0; i < _rows.size(); i++) {
			List _row = (List) _rows.get(i);
			_results.add(_row.get(_index));
		}

		return _results;
	}
	
	public static boolean isCountFunction(String _fName) {
		return ("Count".equalsIgnoreCase(_fName) || "CountExNVL".equalsIgnoreCase(_fName) || "CountUni".equalsIgnoreCase(_fName));
	}
	
	/**
	 * Counts all rows except those whose first cell is a TotalValue; null and empty rows are
	 * counted.
	 */
	public static int getRecordCount(ReportDetails _report) {
		ReportData _data = _report.getReportData();

		int _count = 0;

		if (_data != null) {
			List<List<Object>> _rows = _data.getData();
			
			if (_rows != null) {
				int _size = _rows.size();
				
				for (int i = 0; i < _size; i++) {
					List<Object> _row = _rows.get(i);
					
					if (_row != null && _row.size() > 0) {
						if (_row.get(0) instanceof TotalValue) {
							//skip
						} else {
							_count++;
						}
					} else {
						_count++;
					}
				}
			}
		}

		return _count;
	}

	public static String removeParameterTokens(String _str) {
		// Removes every parameter token, including those inside comments; a null string throws.
		return PARAMETER_PATTERN.matcher(_str).replaceAll("");
	}
	
	/**
	 * Sorting by key in a TreeMap makes equal maps encode to the same string whatever their
	 * insertion order, which checkParaDependencyAndCreateKey needs for a stable key. A ParaValue
	 * is written as "^^KEY||encoded||type", anything else as "^^KEY||text", and a null value
	 * leaves the text empty.
	 */
	public static <V> String encodeParameterString(Map<String, V> _values) {
		TreeMap<String, V> _sortedMap = new TreeMap<String, V>(_values);

		// The raw cast lets the values be read as Object, so the ParaValue test below works for
		// any V.
		Iterator<Map.Entry<String, Object>> _it = (Iterator) _sortedMap.entrySet().iterator();

		StringBuffer _buffer = new StringBuffer("");

		while (_it.hasNext()) {
			Map.Entry<String, Object> _entry = _it.next();

			String _para = _entry.getKey();
			Object _val = _entry.getValue();

			String _valStr = "";
			if (_val != null) {
				if (_val instanceof ParaValue) {
					_valStr = ((ParaValue) _val).encode()
							+ "||" + ((ParaValue) _val).getParaValueType();
				} else {
					_valStr = Utils.getString(_val);
				}
			}

			_buffer.append("^^").append(_para).append(
					"||").append(_valStr);
		}

		return _buffer.toString();
	}
	
	/**
	 * Reverses encodeParameterString: it splits on "^^" and then on "||", and returns a key-sorted
	 * TreeMap. Null input gives an empty map.
	 */
	public static Map<String, Object> decodeParameterString(String _str) {
		Map<String, Object> _values = new TreeMap<String, Object>();

		if (_str == null) {
			return _values;
		}

		List<String> _paraStrs = Utils.getValueAsList(_str, "^^");

		for (int i = 0; i < _paraStrs.size(); i++) {
			List<String> _paraValues = Utils.getValueAsList(_paraStrs.get(i),
					"||", false);

			// Two parts, KEY and text, mean the value was not a ParaValue, so it is kept as a
			// plain string.
			if (_paraValues.size() < 3) { // no value type, keep the plain string
				_values.put(_paraValues.get(0), _paraValues.get(1));
			} else {
				// A type field that is not a number throws NumberFormatException.
				int _paraValueType = Integer.parseInt(_paraValues.get(2));

				String _valueStr = _paraValues.get(1);

				ParaValue _value = null;

				// Some types are built straight from the string and others are created empty and
				// then filled by decode(); any unknown type code falls back to StringValue.
				switch (_paraValueType) {
				case ParaValue.STRING_VALUE:
					_value = new StringValue(_valueStr);
					break;
				case ParaValue.LIST_VALUE:
					_value = new ListValue();
					
					_value.decode(_valueStr);
					break;
				case ParaValue.DATE_VALUE:
					_value = new DateValue();
					
					_value.decode(_valueStr);
					break;
				case ParaValue.DATE_FUNCTION_VALUE:
					_value = new DateFunctionValue();
					
					_value.decode(_valueStr);
					break;
				case ParaValue.ORDER_VALUE:
					_value = new OrderParaValue();
					
					_value.decode(_valueStr);
					break;
				case ParaValue.SAP_RANGE_VALUE:
					_value = new SAPRangeValue(_valueStr);
					break;
				case ParaValue.NUM_LIST_VALUE:
					_value = new NumericListValue();
					
					_value.decode(_valueStr);
					break;
				case ParaValue.CONDITON_VALUE:
					_value = new ConditionParaValue(_valueStr);
					break;
				case ParaValue.HIDDEN_PARA_VALUE: 
					_value = new HiddenParaValue(_valueStr);
					break;
				case ParaValue.EMPTY_VALUE:
					_value = new EmptyParaValue();
					break;
				default:
					_value = new StringValue(_valueStr);
				}
				_values.put(_paraValues.get(0), _value);
			}
		}

		return _values;
	}	
	
	public static void main(String[] args) {
	}	
	
	/**
	 * Builds a cache key from only the dependent parameters present in the map, encoded in key
	 * order. Names missing from the map are skipped, and an empty map or name list gives "".
	 */
	public static String checkParaDependencyAndCreateKey(Map<String, Object> _parameters,
			List<String> _dependentParas) {
		if (Utils.checkNullEmpty(_parameters)) {
			return "";
		}

		if (Utils.checkNullEmpty(_dependentParas)) {
			return "";
		}

		Map<String, Object> _tempMap = new HashMap<String, Object>();

		for (int i = 0; i < _dependentParas.size(); i++) {
			String _paraName = _dependentParas.get(i);

			if (_parameters.containsKey(_paraName)) {
				_tempMap.put(_paraName, _parameters.get(_paraName));
			}
		}

		return SMDUtils.encodeParameterString(_tempMap);
	}	
	
	/**
	 * Joins id and search string, then adds the per-user prefix only for user access. Example:
	 * "R1", "_X", user "abc" gives "USER-ABC-R1_X".
	 */
	public static String createDefaultUID(String _id, String _currentUser, String _searchStr,
			int _accessType) {
		String _uid = null;
		_uid = _id + _searchStr;

		if (_accessType == SMDConstants.ACCESS_TYPE_USER) {
			_uid = SMDUtils.ensurePowerUserUIDPrefix(_currentUser, _uid);
		}

		return _uid;
	}	
	
	/**
	 * Keeps the last _size entries whose names start with _prefix, in name order, and deletes the
	 * others. This keeps the newest entries only when names sort by age. A missing path or a
	 * non-directory is ignored.
	 */
	public static void cleanDir(String _fileDir, final String _prefix, int _size)
			throws IOException {
		File _file = new File(_fileDir);

		if (!_file.exists() || !_file.isDirectory())
			return;
		
		FilenameFilter _filter = new FilenameFilter() {
			public boolean accept(File _dir, String _name) {
				if (_name.startsWith(_prefix)) {
					return true;
				}

				return false;
			}
		};

		String[] _files = _file.list(_filter);

		
		// For example, with 5 matching names and _size 2, the first 3 names in sorted order are
		// removed. If _size is at least the count, nothing is removed.
		Arrays.sort(_files);
		
		// keep the last _size entries in sorted order
		for (int i = 0; i < (_files.length - _size); i++) {
			File _tempFile = new File(_file, _files[i]);
			// Directories go through Utils.deleteDirectory; a file that cannot be deleted is only
			// logged, and the loop goes on.
			if (_tempFile.isDirectory()) 
				Utils.deleteDirectory(_tempFile, true);
			else {
				if (!_tempFile.delete()) {
					Utils.logInfo("Failed to delete file"+_tempFile.getCanonicalPath());
				}
			}
		}
		
	}
	

	public static boolean isServerExportSupported(int _reportType) {
		// Only map reports are excluded from server export.
		if (SMDConstants.REPORT_TYPE_MAP == _reportType) {
			return false;
		}

		return true;
	}	
	
	public static Date getInitDate() {
		Calendar _calendar = GregorianCalendar.getInstance();
		// set(year, month, day) leaves the time-of-day fields at the current time, so the returned
		// instant depends on when this is called.
		_calendar.set(2001, Calendar.JANUARY, 1);
		
		return _calendar.getTime();
	}

	/**
	 * The import string holds the version and then the build, separated as Utils.getValueAsList
	 * splits it. The result is true only when the imported version is higher, or equal with a
	 * higher build factor. _currentVersion must have three dot-separated parts, or get(2) throws.
	 */
	public static boolean isImportVersionGreater(String _importVersion, String _currentVersion, String _currentBuild) {
		if (Utils.checkNullEmpty(_importVersion)) {
			return false;
		}

		// import version is "<version>,<build>"
		List _importParts = Utils.getValueAsList(_importVersion);

		if (_importParts.size() < 2) {
			return false;
		}

		String _importVer = (String) _importParts.get(0);
		int _importBuild = getBuildFactor((String) _importParts.get(1));

		List _currentParts = Utils.getValueAsList(_currentVersion, ".");
		// The version is packed as (major*10 + minor)*100 + patch, so "3.2.5" becomes (30+2)*100 +
		// 5 = 3205.
		int _current = (Utils.getInt((String) _currentParts.get(0)) * 10 + Utils.getInt((String) _currentParts.get(1))) * 100
				+ Utils.getInt((String) _currentParts.get(2));
		int _currentBuildFactor = getBuildFactor(_currentBuild);

		List _verParts = Utils.getValueAsList(_importVer, ".");
		int _major = 0;
		int _minor = 0;
		int _patch = 0;
		int _size = _verParts.size();

		// Missing trailing parts of the imported version count as 0, so "3" is packed like
		// "3.0.0".
		if (_size >= 3) {
			_major = Utils.getInt((String) _verParts.get(0));
			_minor = Utils.getInt((String) _verParts.get(1));
			_patch = Utils.getInt((String) _verParts.get(2));
		} else if (_size == 2) {
			_major = Utils.getInt((String) _verParts.get(0));
			_minor = Utils.getInt((String) _verParts.get(1));
		} else if (_size == 1) {
			_major = Utils.getInt((String) _verParts.get(0));
		}

		int _imported = (_major * 10 + _minor) * 100 + _patch;

		// Trace: import "3.2.5" with build "12_3" against current "3.2.5" with build "12" gives
		// 3205 == 3205 and 1203 > 1200, so the test fails and true is returned.
		if (_imported <= _current && (_imported != _current || _importBuild <= _currentBuildFactor)) {
			return false;
		}

		return true;
	}

	// "12" -> 1200, "12_3" -> 1203
	private static int getBuildFactor(String _build) {
		int _factor;

		// Only the first underscore splits the build, and a null build throws
		// NullPointerException.
		if (_build.indexOf("_") == -1) {
			_factor = Utils.getInt(_build) * 100;
		} else {
			_factor = Utils.getInt(_build.substring(0, _build.indexOf("_"))) * 100
					+ Utils.getInt(_build.substring(_build.indexOf("_") + 1));
		}

		return _factor;
	}
}
