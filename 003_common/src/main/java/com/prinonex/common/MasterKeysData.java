/*
 * Stores a table of master key values. keyNames gives the column names, and each row in keys holds
 * its values in that same column order. getMasterKeys pulls out one column by name, truncateToSize
 * keeps a window of rows, and getMasterKeyDetails wraps one row as a name-to-value map.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasterKeysData implements Serializable, Cloneable {
	private static final long serialVersionUID = 6195723460278567961L;

	private List<String> keyNames = new ArrayList<String>();
	private List<List<Object>> keys = new ArrayList<List<Object>>();

	public MasterKeysData() {
	}

	public List<String> getKeyNames() {
		return keyNames;
	}

	public void setKeyNames(List<String> keyNames) {
		this.keyNames = keyNames;
	}

	public List<List<Object>> getKeys() {
		return keys;
	}

	public void setKeys(List<List<Object>> keys) {
		this.keys = keys;
	}

	/**
	 * The name is matched ignoring case. Each row must have at least idx+1 entries, or get throws.
	 * An unknown name gives null.
	 */
	public List<Object> getMasterKeys(String keyName) {
		int idx = Utils.getIndexIgnoreCase(keyNames, keyName);
		if (idx == -1) {
			return null;
		}
		List<Object> masterKeys = new ArrayList<Object>();
		for (int i = 0; i < keys.size(); i++) {
			masterKeys.add((keys.get(i)).get(idx));
		}
		return masterKeys;
	}

	/**
	 * Both ends are inclusive, and the range is clipped to the row count. For example, start 2 and
	 * end 4 on 3 rows keeps only row 2.
	 */
	public void truncateToSize(int start, int end){
		List<List<Object>> orignalKeys = keys;
		keys = new ArrayList<List<Object>>();
		for (int row = start; row <= end && row < orignalKeys.size(); row++) {
			keys.add(orignalKeys.get(row));
		}
	}

	public MasterKeyDetails getMasterKeyDetails(int rowNum){
		List<Object> rowKeys = null;
		if (keys == null || keyNames == null){
			return null;
		}
		// A row number past the end gives a MasterKeyDetails with an empty map, not null.
		if (keys.size() > rowNum){
			rowKeys = keys.get(rowNum);
		}
		
		Map<String, Object> keyDetails = new HashMap<String, Object>();
		int totalKeys = rowKeys == null ? 0 : rowKeys.size();
		for (int i = 0; i < totalKeys; i++){
			keyDetails.put(keyNames.get(i), rowKeys.get(i));
		}
		
		MasterKeyDetails detail = new MasterKeyDetails();
		detail.setKeyMap(keyDetails);
		return detail;
	}
	
	/**
	 * This is a shallow copy, so the clone shares the keyNames and keys lists.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}
