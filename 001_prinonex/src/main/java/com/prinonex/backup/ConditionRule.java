/*
 * Matches a cell value against formatting rules, each made of an operator, a comparison value and
 * a result string. parseRules builds the rule array from a FormatMask value decoded by
 * Utils.decodeList into triples. evaluate walks the rules in order and returns the first match's
 * result or a default. Numeric rules parse their comparison value once and cache it in threshold
 * and parsed.
 */
package com.prinonex.backup;

import com.prinonex.common.FormatMask;
import com.prinonex.common.Utils;

import java.util.List;

public class ConditionRule {
	
	private boolean numeric;
	
	/**
	 * Filled from value on the first numeric match and reused for as long as parsed is true.
	 */
	private double threshold = 0.0;
	private boolean parsed = false;
	
	private String value;
	
	private String operator = "=";
	
	private String result;
	
	
	public ConditionRule(String operator,String value,String result,boolean numeric) {
		this.value=value;
		this.operator=operator;
		this.result=result;
		this.numeric = numeric;
	}
	
	public boolean isNumeric(){
		return numeric;
	}
	
	public void setNumeric(boolean numeric){
		this.numeric=numeric;
	}
	
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	
	public String getValue(){
		return this.value;
	}
	
	public void setValue(String value){
		this.value=value;
	}
	
	public double getThreshold(){
		return threshold;
	}
	
	public void setThreshold(double threshold){
		this.threshold=threshold;
	}

	public boolean isParsed() {
		return parsed;
	}
	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}
	
	public String getResult(){
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	
	/**
	 * returns true if the condition rule matches the given object.
	 */
	public boolean matches(Object obj) {
		// The null checks come first and ignore the numeric flag and the value.
		if ("IS NULL".equals(operator)) {
			return Utils.checkNullEmpty(obj);
		} else if ("IS NOT NULL".equals(operator)) {
			return !Utils.checkNullEmpty(obj);
		} else if (numeric) {
			try {
				// parse the threshold only once
				if (!parsed) {
					// A non-numeric value throws here and the rule returns false. parsed stays
					// false, so parsing is tried again on every call.
					threshold = Double.parseDouble(value);
					parsed=true;
				}
				
				double rowVal=0;
				
				// Numbers are compared directly. Other values are parsed from their string form,
				// and a null or blank value never matches.
				if (obj instanceof Number) {
					rowVal = ((Number) obj).doubleValue();
				} else {
					if(obj==null || Utils.getString(obj).trim().length()==0) {
						return false;
					} else {
						rowVal=Double.parseDouble(Utils.getString(obj));
					}
				}
				if ("=".equals(operator)) {
					// Exact double comparison, e.g. threshold "10" matches Integer 10 and the
					// string "10.0".
					return threshold==rowVal;
				} else if ("!=".equals(operator)) {
					return !(threshold==rowVal);
				} else if (">".equals(operator)) {
					return rowVal>threshold;
				} else if (">=".equals(operator)) {
					return rowVal>=threshold;
				} else if ("<".equals(operator)) {
					return rowVal<threshold;
				} else if ("<=".equals(operator)) {
					// Any other operator falls through to the final false.
					return rowVal<=threshold;
				}
					
			} catch (NumberFormatException nfe) {
				ClientLogger.logException(nfe);
				return false;
			}
		} else if ("=".equals(operator)) {
			// Text rules support only = and !=, case-insensitive, e.g. "Yes" matches "yes".
			return Utils.getString(obj).equalsIgnoreCase(Utils.getString(value));
		} else if ("!=".equals(operator)) {
			return !Utils.getString(obj).equalsIgnoreCase(Utils.getString(value));
		} 
		return false;
	}
	
	
	/**
	 * Evaluates a constraint string and returns the appropriate result based on the string rule passed.
	 */
	public static String evaluate(ConditionRule[] rules,String defaultVal,Object rowValue) {
		// With no rules, the row value itself is returned unless it is null or empty.
		if (rules==null) {
			// no rule supplied so check for null value. If rowValue is not null then output that 
			if (!Utils.checkNullEmpty(rowValue)) {
				return Utils.getString(rowValue);
			} 
			return defaultVal;
		}
		
		int i=0;
		while (rules!=null && i<rules.length) {
			if (rules[i]!=null) {
				// The first matching rule wins. If it has an empty result the search stops and
				// defaultVal is returned. Null slots are skipped.
				if(rules[i].matches(rowValue)) {
					// stop evaluating as soon as a match has been found
					if(!Utils.checkNullEmpty(rules[i].getResult())) 
						return rules[i].getResult();
					else 
						break;
				}
			}
			++i;
		}
		return defaultVal;
	}
	
	/**
	 * Parses the rule string passed and returns an array of rules
	 */
	public static ConditionRule[] parseRules(FormatMask rule,boolean numeric) {
		// Returns null for an empty mask, which evaluate treats as no rules.
		if (Utils.checkNullEmpty(rule.getMaskValue())) {
			return null;
		}
		List rules=Utils.decodeList(rule.getMaskValue(),",",";");
		// The array has the decoded list's length. Entries with fewer than three non-empty parts
		// stay null.
		ConditionRule[] ret=new ConditionRule[rules.size()];
		
		List element=null;
		for(int i=0;i<rules.size();i++) {
			element=(List)rules.get(i);
			if(element.size()>=3 && !Utils.checkNullEmpty(element.get(0)) && !Utils.checkNullEmpty(element.get(1)) && !Utils.checkNullEmpty(element.get(2))) {
				ret[i]=new ConditionRule((String)element.get(0),(String)element.get(1),(String)element.get(2),numeric);
			}
		}
		return ret;
	}
}
