package com.prinonex.common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ParameterUtils {
	private ParameterUtils(){
	}
	
	public static Map<String, Object> getMasterParaMap(ReportDetails report){
		Map<String, Object> map = new HashMap();
		Map<String, Object> parameters = report.getParameterValueMap();
		if(parameters!=null){
			map.putAll(parameters);
		}
		// Master key values override parameter values with the same key.
		MasterKeyDetails key = report.getMasterKeyDetails();
		if(key!=null){
			map.putAll(key.getAllKeyMap());
		}
		return map;
	}
	
	public static String replaceParameterTokens(String text, ReportDetails report){
		try {
			return replaceParameterTokens(text, report.getParameterValueMap(), report.getMasterKeyDetails(), report.getExpressionValueMap(), true);
		} catch (DataFormatException e) {
			return text;
		}
	}
	
	public static String replaceParameterTokens(String text, Map<String, Object> paraMap, MasterKeyDetails master, 
			Map<String, Object> map) throws DataFormatException{
		return replaceParameterTokens(text, paraMap, master, map, false);
	}
	
	public static String replaceParameterTokens(String text, Map<String, Object> paraMap, MasterKeyDetails master, 
			Map<String, Object> map, boolean ignoreError) throws DataFormatException{
		
		Map<String, Object> masterMap = getMasterParaMap(text, paraMap, master, map, ignoreError);
		// The first pass replaces only EXPR: keys. If an expression value contains other parameter
		// tokens, the second pass over all keys resolves them. Swapping the passes would leave
		// those tokens in the text.
		String sql = replaceParameterTokens(text, masterMap, true);
		sql = replaceParameterTokens(sql, masterMap, false);
		
		return sql;
	}
	
	public static Map<String, Object> getMasterParaMap(String text, ReportDetails report){
		try {
			return getMasterParaMap(text, report.getParameterValueMap(), report.getMasterKeyDetails(), 
					report.getExpressionValueMap(), true);
		} catch (DataFormatException e) {
			Utils.logInfo("Exception :"+e);
			return new HashMap();
		}
	}

	/**
	 * extract the Map from given text and Maps of Parameter value, Master details and expression/function
	 * 
	 * @param ignoreError if true, errors while evaluating functions are ignored
	 * @return the combined map, or null if text is null
	 * @throws DataFormatException
	 */
	public static Map<String, Object> getMasterParaMap(String text, Map<String, Object> paraMap, MasterKeyDetails master, 
			Map<String, Object> map, boolean ignoreError) throws DataFormatException{
		// Null text returns null, and token replacement passes it through as null.
		if(text==null){
			return null;
		}
		// Precedence, lowest to highest: expression values, parameter values, master keys.
		Map<String, Object> masterMap = new HashMap();
		if(map!=null){
			masterMap.putAll(map);
		}
		if(paraMap!=null){
			masterMap.putAll(paraMap);
		}
		if(master!=null){
			masterMap.putAll(master.getAllKeyMap());
		}
		
		try {
			// Condition and order tokens are expanded first so that function calls inside their
			// token values are found.
			String resultText = replaceConditionAndOrderParameters(text, masterMap, true, null);
			//the parameter value will be repeatedly replaced to Map
			Map<String, Object> fMap = FunctionManager.getFunctionNameValueMap(resultText, masterMap, true);
			masterMap.putAll(fMap);
			// The second evaluation runs against the map that already holds the first results, so
			// functions can use values produced by the first.
			fMap = FunctionManager.getFunctionNameValueMap(resultText, masterMap, false);
			masterMap.putAll(fMap);
			
			//We do the replace of function parameter, date function parameters' value is a String which is Date Format parameter
			FunctionManager.replaceDateFunctionParaValue(masterMap);
		}catch(ServerException e){
			// When errors are ignored, the map keeps whatever was added before the failure.
			if(!ignoreError){
				throw new DataFormatException(e.getMessage());
			}
		}
		return masterMap;
	}
	
	/**
	 * Replace the parameter tokens in the string with values in the Map
	 * 
	 * @param text The String to do token replacement
	 * @param masterMap the values to replace the tokens with
	 * @param filter if false, all parameters tokens will do replacement if the key exists in the map
	 * if true, only the keys starting with EXPR: will do replacement.
	 * @return the text with the tokens replaced
	 */
	private static String replaceParameterTokens(String text, Map<String, Object> masterMap, boolean filter){
		if(masterMap!=null){
			// Condition parameters without a default condition get this bundle text. Condition and
			// order tokens are expanded before ordinary keys.
			String orderAll = SMDResourceBundle.getInstance().getString("CONDITIONAL_PARA_ALL");
			
			text = replaceConditionAndOrderParameters(text, masterMap, false, orderAll);
			
			// Keys are snapshotted and visited in hash order. A value that holds another key's
			// token is replaced within this loop only if that key comes later. Null values are
			// skipped and leave their tokens in place. Keys must be Strings or the cast fails.
			for(Object key : masterMap.keySet().toArray()){
				String skey = (String)key;
				if(!filter||skey.toUpperCase().startsWith("EXPR:"))
				{
					Object value = masterMap.get(skey);
					if(value != null){
						if (value instanceof ParaValue) {
							//ParaValue replacement
							text = Utils.replaceIgnoreCase(text, "{{" + key.toString() + "}}", ((ParaValue) value).getDisplayValue());
							text = Utils.replaceIgnoreCase(text, "<<" + key.toString() + ">>", ((ParaValue) value).getDisplayValue());
							text = Utils.replaceIgnoreCase(text, "{{" + key.toString() + "#DISPLAY" + "}}", ((ParaValue) value).getValueDisplay());
							text = Utils.replaceIgnoreCase(text, "<<" + key.toString() + "#DISPLAY" + ">>", ((ParaValue) value).getValueDisplay());

							List<List<Object>> otherValues = ((ParaValue) value).getOtherValues();
							if(otherValues!=null&&otherValues.size()>0){
								// Extra columns are transposed. Token K#3 gets the first extra
								// column of every row, joined. K#4 gets the second, and so on.
								// Numbering starts at 3 because columns 1 and 2 are the key and
								// the display. With rows [a,b] and [c,d], K#3 joins a and c. The
								// width comes from the first row, so every row needs at least that
								// many entries.
								for(int i=0; i<otherValues.get(0).size(); i++){
									List<Object> oValues = new ArrayList();
									for(int j=0; j<otherValues.size(); j++){
										oValues.add(otherValues.get(j).get(i));
									}
									text = Utils.replaceIgnoreCase(text, "{{" + key.toString() 
											+ "#" + (i + 3) + "}}", Utils.getCommaSeparatedString(oValues));
									text = Utils.replaceIgnoreCase(text, "<<" + key.toString() 
											+ "#" + (i + 3) + ">>", Utils.getCommaSeparatedString(oValues));
								}
							}
						}else{
							// Non-ParaValue values, dates included, are formatted with the
							// function date format. Plain and #DISPLAY tokens get the same text,
							// and there are no numbered tokens.
							String vStr = Utils.getString(value, SMDDefaults.getInstance().getSMDFunctionDateFormat());
							text = Utils.replaceIgnoreCase(text, "{{" + key.toString() + "}}", vStr);
							text = Utils.replaceIgnoreCase(text, "<<" + key.toString() + ">>", vStr);
							text = Utils.replaceIgnoreCase(text, "{{" + key.toString() + "#DISPLAY" + "}}", vStr);
							text = Utils.replaceIgnoreCase(text, "<<" + key.toString() + "#DISPLAY" + ">>", vStr);
						}
					}
				}
			}
		}

		return text;
	}
	
	/**
	 * Get the map containing all possible signature and parameter names, with it values
	 * 
	 * @param text The String that will be parsed for parameter tokens
	 * @param report The Report object
	 * @return the map containing the replacement token as key, and real value as value
	 */
	public static Map<String, String> getReplacementTokenMap(String text, ReportDetails report){
		try {
			return getReplacementTokenMap(text, report.getParameterValueMap(), report.getMasterKeyDetails(), 
					report.getExpressionValueMap(), true);
		} catch (DataFormatException e) {
			return new HashMap();
		}
	}
	
	/**
	 * Get the map containing all possible signature and parameter names, with it values
	 * 
	 * @param text The text which will be parsed for parameter tokens
	 * @param paraMap the parameter value map
	 * @param master the master key details
	 * @param map the expression value map
	 * @param ignoreError if method failed to get replacement token map, will ignore the error
	 * @return the map containing the replacement token as key, and real value as value
	 * @throws DataFormatException
	 */
	public static Map<String, String> getReplacementTokenMap(String text, Map<String, Object> paraMap, MasterKeyDetails master, 
			Map<String, Object> map, boolean ignoreError) throws DataFormatException{
		Map<String, Object> masterParaMap = getMasterParaMap(text, paraMap, master, map, ignoreError);
		return getReplacementTokenMap(masterParaMap);
	}
	
	/**
	 * Get the map containing all possible signature and parameter names, with it values
	 * 
	 * @param masterParaMap masterParaMap from getMasterParaMap
	 * @return the map containing the replacement token as key, and real value as value
	 */
	public static Map<String, String> getReplacementTokenMap(Map<String, Object> masterParaMap){
		// Uses the same key forms as token replacement without the brackets: K, K#DISPLAY and K#3
		// onward. Condition and order values get no special handling here.
		Map<String, String> vmap = new HashMap();
		
		if(masterParaMap!=null){
			for(Object key : masterParaMap.keySet().toArray()){
				Object value = masterParaMap.get((String)key);
				if(value != null){
					if (value instanceof ParaValue) {
						//ParaValue replacement
						vmap.put(key.toString(), ((ParaValue) value).getDisplayValue());
						
						vmap.put(key.toString() + "#DISPLAY", ((ParaValue) value).getValueDisplay());

						List<List<Object>> otherValues = ((ParaValue) value).getOtherValues();
						if(otherValues!=null&&otherValues.size()>0){
							for(int i=0; i<otherValues.get(0).size(); i++){
								List<Object> oValues = new ArrayList();
								for(int j=0; j<otherValues.size(); j++){
									oValues.add(otherValues.get(j).get(i));
								}
								vmap.put(key.toString() + "#" + (i + 3), Utils.getCommaSeparatedString(oValues));
							}
						}
					}else{
						String vStr = Utils.getString(value, SMDDefaults.getInstance().getSMDFunctionDateFormat());
						vmap.put(key.toString(), vStr);
						vmap.put(key.toString() + "#DISPLAY", vStr);
					}
				}
			}
		}
		return vmap;
	}
	
	/**
	 * Replace all parameter tokens, ignoring errors while evaluating functions.
	 * 
	 * @return the replaced text, or the original text if replacement failed
	 */
	public static String replaceParameterTokensIgnoreError(String sql, Map<String, Object> paraMap, MasterKeyDetails master, 
			Map<String, Object> map){
		
		String rsql;
		try {
			// With ignoreError true, function failures are not fatal; any DataFormatException
			// still falls back to the input.
			rsql = replaceParameterTokens(sql, paraMap, master, map, true);
		} catch (DataFormatException e) {
			rsql = sql;
		}
		
		return rsql;
	}

	public static String getParameterDefaultValue(DataAccessInterface dai, Parameter parameter) throws DataFormatException{
		return getParameterDefaultValue(dai, parameter, null, true);
	}
	
	public static String getParameterDefaultValue(DataAccessInterface dai, Parameter parameter, String reportDataSource) throws DataFormatException{
		return getParameterDefaultValue(dai, parameter, reportDataSource, true);
	}
	
	public static String getParameterDefaultValue(DataAccessInterface dai, Parameter parameter, String reportDataSource, boolean skipHiddenPreSet) throws DataFormatException{
		// Passes asListIfPossible false so the text form is returned, which the cast depends on.
		return (String)getParameterDefaultValue(dai, parameter, reportDataSource, null, null, skipHiddenPreSet, false);
	}
	
	public static Object getParameterDefaultValue(DataAccessInterface dai, Parameter parameter, String reportDataSource, 
			boolean skipHiddenPreSet, boolean asListIfPossible) throws DataFormatException{
		return getParameterDefaultValue(dai, parameter, reportDataSource, null, null, skipHiddenPreSet, asListIfPossible);
	}
	
	/**
	 * Get parameter default value
	 * 
	 * @param dai DataAccessInterface
	 * @param parameter Parameter
	 * @param reportDataSource data source name
	 * @param paraMap the parameter value map
	 * @param master the master key details
	 * @param skipHiddenPreSet whether null is returned for default values starting with #INDEX:
	 * @param asListIfPossible whether a value object is returned instead of a String
	 * @return the default value Object
	 * @throws DataFormatException
	 */
	public static Object getParameterDefaultValue(DataAccessInterface dai, Parameter parameter, 
			String reportDataSource, Map<String, Object> paraMap, MasterKeyDetails master,
			boolean skipHiddenPreSet, boolean asListIfPossible) throws DataFormatException{
		return getParameterDefaultValue(dai, parameter, parameter.getDefaultValue(), reportDataSource, paraMap, master, 
				skipHiddenPreSet, asListIfPossible);
	}
	
	/**
	 * Get parameter default value from the given default value text
	 */
	public static Object getParameterDefaultValue(DataAccessInterface dai, Parameter parameter, String value, 
			String reportDataSource, Map<String, Object> paraMap, MasterKeyDetails master,
			boolean skipHiddenPreSet, boolean asListIfPossible) throws DataFormatException{
		if(!Utils.checkNullEmpty(value)){
			// Date function defaults are evaluated before token replacement. A null result falls
			// through to the text handling below: not a date parameter, not a function, a non-Date
			// result or a failed evaluation.
			Object obj = checkSpecialDefaultValueCases(parameter, value, paraMap, master, asListIfPossible);
			if(obj != null){
				return obj;
			}
			// Errors are not ignored here, so a failing function in the default raises
			// DataFormatException.
			value = replaceParameterTokens(value, paraMap, master, null, false);
			// #INDEX: defaults are selection indexes, not values.
			// getListParameterDefaultSelectedIndex passes false to get this text back.
			if(skipHiddenPreSet&&value.toUpperCase().startsWith("#INDEX:")){
				return null;
			}
			// The prefix match is case-insensitive. Without a data access object, a #SQL: default
			// yields null.
			if(value.toUpperCase().startsWith("#SQL:")){
				if(dai == null){
					return null;
				}
				String sql = value.substring("#SQL:".length());
				// If the query after the prefix is empty, the whole #SQL: text falls through to
				// the type rules below.
				if(!Utils.checkNullEmpty(sql)){
					ReportData data = null;
					try {
						// <BR> in stored SQL stands for a line break. The parameter's own data
						// source wins over the report's.
						data = dai.getSQLResult("REPORT_UTILS", Utils.replace(sql, "<BR>", "\n"), 
								(!Utils.checkNullEmpty(parameter.getDatasource()) ? parameter.getDatasource() : reportDataSource), 
								paraMap, master);
					} catch (Exception e) {
						e.printStackTrace();
						throw new DataFormatException(e.getMessage());
					}
					List<List<Object>> defaultValueList = data.getData();
					// No rows, or an empty first row, gives null rather than an empty value.
					if(Utils.checkNullEmpty(defaultValueList)||Utils.checkNullEmpty(defaultValueList.get(0))){
						return null;
					}else{
						if(asListIfPossible){
							return getParaValue(parameter, defaultValueList);
						}else{
							// Date parameters use only the first cell of the first row.
							if(parameter.getType().equals("date")){
								Object aValue = defaultValueList.get(0).get(0);
								if(aValue instanceof Date){
									DateValue dv = new DateValue((Date)defaultValueList.get(0).get(0), 
											Utils.checkNullEmpty(parameter.getDateFormat()) ? null : new SimpleDateFormat(parameter.getDateFormat()));
									return dv.getDisplayValue();
								}else{
									return Utils.getString(aValue);
								}
							}else{
								// Other types get the first column of every row, comma-joined.
								return getListParaKeys(defaultValueList);
							}
						}
					}
				}
			}
		 	
			if(parameter.getType().equals("list")||
					parameter.getType().equals("m-list")||
					parameter.getType().equals("sql")||
					parameter.getType().equals("m-sql")||
					parameter.getType().equals("m-sql-num")||
					parameter.getType().equals("m-list-num")){
				// If decoding gives no rows, the raw text is returned unchanged.
				List valueList = Utils.decodeList(value, ";", ",");
				if(valueList!=null&&valueList.size()>0){
					if(asListIfPossible){
						return getParaValue(parameter, valueList);
					}else{
						return getListParaKeys(valueList);
					}
				}
			}
			if(parameter.getType().equals("date")){
				if(asListIfPossible){
					return new DateValue(value, parameter.getDateFormat());
				}else{
					return new DateValue(value, parameter.getDateFormat()).getDisplayValue();
				}
			}
		}
		// Null or empty input comes back as given.
		return value;
	}
	
	/**
	 * If the Parameter type is date, check if the default value is a function
	 * 
	 * @param asListIfPossible whether the returned value should be date or String
	 * @return the calculated object value
	 */
	private static Object checkSpecialDefaultValueCases(Parameter parameter, String defaultValue, 
			Map<String, Object> paraMap, MasterKeyDetails master, boolean asListIfPossible){
		// Only date parameters whose default parses as a function token are handled. Everything
		// else returns null so the caller continues.
		if(parameter.getType().equals("date")){//only date parameter type do this check
			Object[] oray = FunctionManager.parseFunctionToken(defaultValue, paraMap, false);
			if(oray!=null){//the value is a function
				String fName = (String)oray[0];
				List<?> args = (List<?>)oray[1];
				
				//combine the paraMap and master key details map to a new Map
				Map<String, Object> map = new HashMap();
				if(paraMap != null){
					map.putAll(paraMap);
				}
				if(master != null){
					map.putAll(master.getAllKeyMap());
				}
				
				try {
					Object obj = FunctionManager.getFunctionValue(fName, FunctionManager.replaceParameterValuesInArgs(args, map));

					if(asListIfPossible){
						return obj;
					}else{
						if(obj instanceof Date){
							String dateFormat = parameter.getDateFormat();
							// Without a date format, yyyy/MM/dd is used.
							if(Utils.checkNullEmpty(parameter.getDateFormat())){
								dateFormat = "yyyy/MM/dd";
							}
							SimpleDateFormat dateFormatter =  new SimpleDateFormat(dateFormat);
							return dateFormatter.format((Date)obj);
						}else{
							// In text mode a non-Date function result is discarded, and the caller
							// treats the default as plain text.
							return null;
						}
					}
				} catch (ServerException e) {
					// An evaluation failure also returns null, so the caller falls back to text
					// handling instead of failing.
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Takes column 1 of each row; empty rows are skipped.
	 */
	private static <V> String getListParaKeys(List<List<V>> valueList){
		List<V> values = new ArrayList<V>();
		for(int i=0; i<valueList.size(); i++){
			List<V> parr = valueList.get(i);
			if(parr.size()>=1){
				values.add(parr.get(0));
			}
		}
		return Utils.getCommaSeparatedString(values);
	}
	
	/**
	 * Splits rows into key (column 1), display (column 2) and extra columns (3 onward), then wraps
	 * them according to the parameter type.
	 */
	private static <V> Object getParaValue(Parameter parameter, List<List<V>> valueList){
		List<V> keys = new ArrayList<V>();
		List<V> values = new ArrayList<V>();
		
		//save the extra value(more than two columns exist) into a list
		List<List<Object>> otherValues = new ArrayList();
		for(int i=0; i<valueList.size(); i++){
			List<V> parr = valueList.get(i);
			if(parr.size()>=1){
				keys.add(parr.get(0));
				if(parr.size()>1){
					values.add(parr.get(1));
				}
				
				if(parr.size()>2){
					List<Object> oValues = new ArrayList();
					for(int j=2; j<parr.size(); j++){
						oValues.add(parr.get(j));
					}
					otherValues.add(oValues);
				}
			}
		}
		
		// If any row lacks a second column, the key and display lists would misalign, so the keys
		// are used as display values.
		if(values.size()!=keys.size()){
			values = keys;
		}
			
		if(parameter.getType().equals("list")||
				parameter.getType().equals("m-list")||
				parameter.getType().equals("sql")||
				parameter.getType().equals("m-sql")||
				parameter.getType().equals("m-sql-num")||
				parameter.getType().equals("m-list-num")){
			
			boolean numeric = (parameter.getType().equals("m-sql-num")||
					parameter.getType().equals("m-list-num"));
			ListValue lvalue = null; 
			
			if(numeric){
				lvalue = new NumericListValue(keys);
			}else{
				lvalue = new ListValue(keys);
			}
			lvalue.setValueDisplay(Utils.getCommaSeparatedString(values));
			// Extra columns are attached only when every row had more than two columns. Otherwise
			// no K#3-style tokens are produced.
			if(otherValues.size()==keys.size()){
				lvalue.setOtherValues(otherValues);
			}
			return (Object)lvalue;
		}else if(parameter.getType().equals("date")){
			if(Utils.checkNullEmpty(keys)){
				return null;
			}
			Object obj = keys.get(0);
			String dateFormat = parameter.getDateFormat();
			SimpleDateFormat sdf = Utils.checkNullEmpty(dateFormat) ? null : new SimpleDateFormat(dateFormat);
			
			if(obj instanceof Date){
				return new DateValue((Date)obj, sdf);
			}else{
				// A non-Date first key is rendered to text and reparsed with the parameter's date
				// format.
				return new DateValue(Utils.getString(obj, sdf), Utils.checkNullEmpty(dateFormat) ? null : dateFormat);
			}
		}else{
			return Utils.getCommaSeparatedString(keys);
		}
	}
	
	public static int[] getListParameterDefaultSelectedIndex(DataAccessInterface dai, Parameter parameter, int line){
		String indexes = null;
		try {
			indexes = getParameterDefaultValue(dai, parameter, null, false);
		} catch (DataFormatException e) {
			//silent ignore if any error occurred when replacing parameter values
		}
		// The set removes duplicates from overlapping entries; the result is sorted ascending.
		Set<Integer> indexValues = new HashSet();
		
		if(indexes!=null&&indexes.toUpperCase().startsWith("#INDEX:")){
			//get values
			List<String> indexList = Utils.getValueAsList(indexes.substring("#INDEX:".length()));
			for(int i=0; i<indexList.size(); i++){
				String v = indexList.get(i);
				if("*".equals(v)){//all
					for(int index=0; index<line; index++){
						indexValues.add(index);
					}
				}else if("-1".equals(v)){
					indexValues.add(line-1);
				}else if(v.indexOf("-")>0){
					List<String> sindList = Utils.getValueAsList(v, "-");
					try{
						if(sindList.size()==2){
							int sindv = Integer.parseInt(sindList.get(0));
							int eindv = Integer.parseInt(sindList.get(1));
							for(int z=sindv; z<=eindv; z++){
								if(z>0&&z<=line){
									indexValues.add(z-1);
								}
							}
						}
					}catch(NumberFormatException e){
						//silent ignore
					}
				}else{
					try{
						int indexValue = Integer.parseInt(indexList.get(i));
						if(indexValue>0&&indexValue<=line){
							indexValues.add(indexValue-1);
						}
					}catch(NumberFormatException e){
						//silent ignore
					}
				}
			}
		}
		
		int[] selectedIndexes = new int[indexValues.size()];
		Iterator<Integer> indexIterator = indexValues.iterator();
		int index = 0;
		while(indexIterator.hasNext()){
			selectedIndexes[index] = indexIterator.next();
			index++;
		}
		Arrays.sort(selectedIndexes);
		return selectedIndexes;
	}
	
	/**
	 * Get the map for standard parameters
	 * 
	 * @param login login name
	 * @param position user position
	 * @param language language
	 * @param serverHome server home
	 * @param reportEmail user email
	 * @return Map for standard parameters
	 */
	public static Map<String, Object> getStandardParameterMap(String login, String position, 
			String language, String serverHome, String reportEmail){
		
		// LOGIN and POSITION are left out when null. The others are always put, possibly as null,
		// and null values are skipped during token replacement.
		Map<String, Object> paraMap = new HashMap();
		if(login != null){
			paraMap.put("LOGIN", login);
		}
		if(position != null){
			paraMap.put("POSITION", position);
		}
		paraMap.put("SERVER_HOME", serverHome);
		paraMap.put("LANGUAGE", language);
		paraMap.put("REPORT_EMAIL", reportEmail);
		
		return paraMap;
	}
	
	/**
	 * Get the parameter list that is used for token replacement which contains pre-sets for Hidden parameters and other default values
	 * 
	 * @param dai DataAccessInterface
	 * @param parameters parameter list
	 * @param paraMap parameter value map
	 * @param master MasterKeyDetails
	 * @param datasource data source name
	 * @return parameters with parameter value map
	 * @throws ServerException
	 */
	public static Map<String, Object> getHiddenAndDefaultParas(DataAccessInterface dai, List<Parameter> parameters, 
			Map<String, Object> paraMap, MasterKeyDetails master, String datasource) throws ServerException{
		Map<String, Object> map = new HashMap();
		if(paraMap != null){
			map.putAll(paraMap);
		}
		Map<String, Object> presetMap = new HashMap();
		// Parameters are processed in list order. Each one sees the supplied values plus the
		// presets made by earlier parameters, and presets win over supplied values. So a default
		// or hidden value can only reference earlier parameters.
		for(int i=0; i<parameters.size(); i++){
			Map<String, Object> tmp = new HashMap();
			if(map != null){
				tmp.putAll(map);
			}
			if(presetMap != null){
				tmp.putAll(presetMap);
			}
			
			Parameter parameter = parameters.get(i);
			Object value = map.get(parameter.getName().toUpperCase());
			//utilize the default Parameter Preset function to get Hidden default value
			//insert the value into presetMap for further reference
			Object defaultV = null; 
			// Non-hidden parameters always get a default computed; a hidden one gets it only when
			// no value was supplied.
			if(!parameter.getType().equals("hidden")||value == null){
				//not only hidden type parameter can have default value, other parameter type also can
				try {
					defaultV = getParameterDefaultValue(dai, parameter, 
							(Utils.checkNullEmpty(parameter.getDatasource()) ? datasource : parameter.getDatasource()), tmp, master, true, true);
				} catch (Exception e) {
					e.printStackTrace();
					throw new ServerException(e.getMessage());
				}
				if(!Utils.checkNullEmpty(defaultV)){
					presetMap.put(parameter.getName().toUpperCase(), defaultV);
				}
			}

			if(parameter.getType().equals("hidden")){//hidden type parameter
				// Folds the presets, including this parameter's own default, into map so the
				// hidden value text below can reference them.
				map.putAll(presetMap);
				String hValue = parameter.getValue();
				String oValue;
				if(!Utils.checkNullEmpty(hValue)){
					//get the parameter preset value
					try {
						// This prefix test is case-sensitive, unlike the #SQL: test in
						// getParameterDefaultValue.
						if(hValue.startsWith("#SQL:")){
							Object dv = getParameterDefaultValue(dai, parameter, hValue, 
									(Utils.checkNullEmpty(parameter.getDatasource()) ? datasource : parameter.getDatasource()), 
									tmp, master, true, true);
							oValue = Utils.getString(dv);
						}else{
							oValue = replaceParameterTokens(hValue, map, master, null);
						}
					} catch (DataFormatException e) {
						throw new ServerException(e.getMessage());
					}
				}else{
					// With no value text, the default computed above becomes the hidden value.
					// This is how converted sql-hidden parameters get their #SQL: result.
					oValue = Utils.getString(defaultV);
				}
				
				//set the hidden parameter value
				if(!Utils.checkNullEmpty(oValue)){
					// Overwrites any default stored for this name above.
					presetMap.put(parameter.getName().toUpperCase(), new HiddenParaValue(oValue));
				}
			}else if(parameter.getType().equals("condition")){
				//do the condition type of parameter initiation
				ConditionParaValue conditionParaValue = new ConditionParaValue(parameter.getValue());
				if(!Utils.checkNullEmpty(defaultV)){
					conditionParaValue.setDefaultCondition(Utils.getString(defaultV));
				}
				// Stored even without a default, so every condition parameter has an entry.
				presetMap.put(parameter.getName().toUpperCase(), conditionParaValue);
			}
		}
		// Holds only the computed presets, not the entries of paraMap.
		return presetMap;
	}
	
	/**
	 * Convert a sql-hidden parameter to a hidden parameter with a #SQL: default value
	 * 
	 * @param parameter
	 * @return the same parameter
	 */
	public static Parameter convertSQLHiddenToHidden(Parameter parameter){
		// Changes the given parameter in place. Its SQL moves into the default behind a #SQL:
		// prefix and the value is cleared, so getHiddenAndDefaultParas computes the hidden value
		// from the default.
		if(parameter.getType().equals("sql-hidden")){
			parameter.setType("hidden");
			// The space after the prefix stays at the start of the query text.
			parameter.setDefaultValue("#SQL: "+parameter.getValue());
			parameter.setValue(null);
		}
		return parameter;
	}
	
	/**
	 * Get the values of a SQL type parameter
	 * 
	 * @return list of display values, key values and extra values
	 * @throws DataFormatException
	 */
	public static List<?> getParameterTypeSQLValues(DataAccessInterface dai, Parameter parameter, String datasource, Map<String, Object> paraMap) throws DataFormatException{
		List<Object> parr = new ArrayList();
		
		ReportData data = null;
		try {
			data = dai.getSQLResult("REPORT_UTILS", Utils.replace(parameter.getValue(), "<BR>", "\n"), 
					(Utils.checkNullEmpty(parameter.getDatasource()) ? datasource : parameter.getDatasource()), paraMap, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFormatException(e.getMessage());
		}

		//return data as first display value, second value and may be extra values
		List<List<Object>> tvals = data.getData();
		List<Object> vdisplay = new ArrayList();
		List<Object> keyList = null;
		List<List<Object>> otherValues = null; 
		
		// The column count decides the shape. With one column only display values are filled, and
		// keys and extras stay null. With two or more, column 1 is the key and column 2 the
		// display.
		if(data.getColumns().size()>1){
			keyList = new ArrayList();
		}
		
		if(data.getColumns().size()>2){
			otherValues = new ArrayList();
		}
		
		for(int i=0; i<tvals.size(); i++){
			if(data.getColumns().size()>1){
				List<Object> rarr = tvals.get(i);
				keyList.add(rarr.get(0));
				vdisplay.add(rarr.get(1));
				
				if(data.getColumns().size()>2){
					List<Object> oValues = new ArrayList();
					for(int j=2; j<rarr.size(); j++){
						oValues.add(rarr.get(j));
					}
					otherValues.add(oValues);
				}
			}else{
				vdisplay.add(tvals.get(i).get(0));
			}
		}
		
		// The order is display list, key list, extras list.
		parr.add(vdisplay);
		parr.add(keyList);
		parr.add(otherValues);
		
		return parr;
	}
	
	/**
	 * replace the condition parameters with their token value if useToken is true; otherwise with the default condition,
	 * or defaultConditionAll, unless SMDUtils.checkParameterValues returns null for the token value
	 * replace order parameters
	 * 
	 * */
	public static String replaceConditionAndOrderParameters(String query, Map<String, ?> parameterValueMap, boolean useToken, String defaultConditionAll){
		// parameterValueMap must not be null.
		Object[] parameterNames = parameterValueMap.keySet().toArray();
		if(parameterNames != null)
		for(Object parameterName : parameterNames){
			Object pvalue = parameterValueMap.get(parameterName);
			if(pvalue != null){
				if (pvalue instanceof ConditionParaValue) {
					String tValue = ((ConditionParaValue) pvalue).getTokenValue();
					String valueFor;
					// useToken true takes the token value. Otherwise it takes the default
					// condition, else defaultConditionAll. If SMDUtils.checkParameterValues
					// returns null for the token value, the token value is kept instead.
					if(useToken){
						valueFor = tValue;
					}else{
						valueFor = defaultConditionAll;
						if(!Utils.checkNullEmpty(((ConditionParaValue) pvalue).getDefaultCondition())){
							valueFor = ((ConditionParaValue) pvalue).getDefaultCondition();
						}
						
						String value = SMDUtils.checkParameterValues(tValue, parameterValueMap);
						if(value == null){
							valueFor = tValue;
						}
					}

					// <BR> stands for a line break.
					valueFor = Utils.replace(valueFor, "<BR>", "\n");

					query = Utils.replaceIgnoreCase(query, "{{" + parameterName.toString() + "}}", valueFor);
					query = Utils.replaceIgnoreCase(query, "<<" + parameterName.toString() + ">>", valueFor);
				}else if(pvalue instanceof OrderParaValue){//replace order
					query = Utils.replaceIgnoreCase(query, "{{" + parameterName.toString() + "}}", ((ParaValue) pvalue).getTokenValue());
					query = Utils.replaceIgnoreCase(query, "<<" + parameterName.toString() + ">>", ((ParaValue) pvalue).getTokenValue());
				}
			}
		}
		return query;
	}
	
	/**
	 * Get the count of actual parameters(hidden, sql-hidden and condition types excluded)
	 * 
	 * @param parameters
	 * @return the count of real parameters
	 */
	public static int getUserParameterCount(List<Parameter> parameters){
		int count = 0;
		// A null list counts as zero.
		for(int i=0; parameters!=null&&i<parameters.size(); i++){
			Parameter parameter = parameters.get(i);
			if(!parameter.getType().equals("hidden")&&!parameter.getType().equals("sql-hidden")&&!parameter.getType().equals("condition")){
				count++;
			}
		}
		
		return count;
	}
}
