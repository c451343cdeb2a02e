package com.prinonex.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Key values for one row, linked to the details of the enclosing (parent) row.
 */
public class MasterKeyDetails implements Serializable{
	private static final long serialVersionUID = 730317932491064757L;

	private Map<String, Object> keyMap = new HashMap<String, Object>();
	private MasterKeyDetails parentKey;
	
	//Patterns for using parameter substitution
	public static final Pattern MASTER_KEY_PATTERN = Pattern.compile("MASTER_KEY\\d*");
	/**
	 * Matches names like "MASTER_KEY1:P2", meaning MASTER_KEY1 taken from ancestor level 2, where
	 * this object is level 1.
	 */
	public static final Pattern PARENT_MASTER_KEY_PATTERN = Pattern.compile("MASTER_KEY\\d*:P\\d*");

	public MasterKeyDetails() {
		super();
	}

	public Map<String, Object> getKeyMap() {
		return keyMap;
	}

	public void setKeyMap(Map<String, Object> keyMap) {
		this.keyMap = keyMap;
	}

	public MasterKeyDetails getParentKey() {
		return parentKey;
	}

	public void setParentKey(MasterKeyDetails parentKey) {
		this.parentKey = parentKey;
	}
	
	/**
	 * Plain MASTER_KEY names are looked up upper-cased in this map. For ":P" names the level is
	 * read and the parent chain is climbed. If the chain is shorter than the level, the top-most
	 * ancestor is used. The final lookup uses the name without its ":P" suffix, not upper-cased, so the case must
	 * match the stored key. A null name throws.
	 */
	public Object getKeyValue(String name) {
		if (keyMap == null) {
			return null;
		}
		String upperName = name.toUpperCase();
		if (MASTER_KEY_PATTERN.matcher(upperName).matches()) {
			return keyMap.get(upperName);
		}
		if (PARENT_MASTER_KEY_PATTERN.matcher(upperName).matches()) {
			int idx = name.lastIndexOf(":P");
			if (idx != -1) {
				String tmpStr = upperName.substring(idx+2);
				String baseName = name.substring(0, idx);
				try {
					idx = Integer.parseInt(tmpStr);
					MasterKeyDetails currentKey = this;
					// For example, "MASTER_KEY1:P3" climbs two parents: level 1 is this object,
					// level 3 is the grandparent.
					for (int i = 2; i <= idx; i++){
						MasterKeyDetails parent = currentKey.getParentKey();
						if (parent == null){
							break;
						}
						else{
							currentKey = parent;
						}
					}
					if (currentKey == null || currentKey.getKeyMap() == null){
						return null;
					}
					return currentKey.getKeyMap().get(baseName);
				} catch (NumberFormatException e) {
					Utils.logInfo(e.getMessage());
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds a composite key map from this object's key map and the key maps of all its ancestors.
	 * The returned map holds this object's keys unchanged, and additionally every key of this object
	 * and of each ancestor with the postfix ":P" followed by the level, where this object is level 1,
	 * its parent level 2 and so on. For example, MASTER_KEY1 of the parent can be referenced as MASTER_KEY1:P2.
	 * 
	 * @return key map with entries for all master keys including parent master keys
	 */
	public Map<String, Object> getAllKeyMap(){
		// Throws NullPointerException if this object or any ancestor has a null key map.
		Map<String, Object> completeMap = new HashMap<String, Object>();
		MasterKeyDetails key = this;
		
		int index = 1;
		completeMap.putAll(key.getKeyMap());
		
		//Add level-suffixed entries for this key and all its ancestors
		do {
			Map<String, Object> keyMap = key.getKeyMap();
			Object[] keys = keyMap.keySet().toArray();
			for (Object keyName: keys) {
				completeMap.put(keyName + ":P" + index, keyMap.get(keyName));
			}
			index++;
			key = key.getParentKey();  
		} while (key != null);
		
		return completeMap;
	}
}
