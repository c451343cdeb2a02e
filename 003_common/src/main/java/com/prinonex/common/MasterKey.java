/*
 * Stores a pair of a column name and a key name in rpt_master_key, and converts lists of such
 * pairs to and from a delimited string. Pairs are joined by ":~". Within a pair, the names are
 * separated by "^>" in the default format and by ">" in the Oracle variants, so each decode must
 * be paired with its matching encode. Equality and hashing use only the two names and ignore the
 * generated id.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "rpt_master_key")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class MasterKey implements Serializable{
	private static final long serialVersionUID = 5122561490208158044L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "master_key_id")
	private int id;
	
	private String columnName;
	
	private String keyName;
	
	public MasterKey() {
	}
	
	public MasterKey(String columnName, String keyName) {
		super();
		this.columnName = columnName;
		this.keyName = keyName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	/**
	 * Returns the first key whose column name matches, ignoring case. Null inputs or no match give
	 * null. For example, "CUSTOMER_ID" finds a key stored as "customer_id".
	 */
	public static MasterKey getMasterKeyByColumnName(List<MasterKey> keys, String columnName) {
		if (keys == null || columnName == null) {
			return null;
		}
		for (int i = 0; i < keys.size(); i++) {
			if (columnName.equalsIgnoreCase(keys.get(i).getColumnName())) {
				return keys.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Null or empty input gives an empty list, not null. Each pair must have at least two parts,
	 * or get(1) throws. For example, "A^>K1:~B^>K2" gives the keys (A, K1) and (B, K2).
	 */
	public static List<MasterKey> decodeMasterKeys(String value) {
		List<MasterKey> keys = new ArrayList<MasterKey>();
		if (Utils.checkNullEmpty(value)) {
			return keys;
		}
		List<String> tokens = Utils.getValueAsList(value, ":~", true);
		for (int i = 0; i < tokens.size(); i++) {
			List<String> innerTokens = Utils.getValueAsList(tokens.get(i), "^>", false);
			keys.add(new MasterKey(innerTokens.get(0), innerTokens.get(1)));
		}
		return keys;
	}
	
	public static List<MasterKey> decodeMasterKeysOracle(String value) {
		List<MasterKey> keys = new ArrayList<MasterKey>();
		if (Utils.checkNullEmpty(value)) {
			return keys;
		}
		List<String> tokens = Utils.getValueAsList(value, ":~", true);
		for (int i = 0; i < tokens.size(); i++) {
			List<String> innerTokens = Utils.getValueAsList(tokens.get(i), ">", false);
			keys.add(new MasterKey(innerTokens.get(0), innerTokens.get(1)));
		}
		return keys;
	}
	
	/**
	 * A null or empty list gives null rather than an empty string, while decodeMasterKeys turns
	 * that null back into an empty list. Names must not contain "^>" or ":~", or decoding splits
	 * them apart.
	 */
	public static String encodeMasterKeys(List<MasterKey> keys) {
		if (Utils.checkNullEmpty(keys)) {
			return null;
		}
		List<String> tokens = new ArrayList<String>();
		for (MasterKey key : keys) {
			StringBuilder sb = new StringBuilder();
			sb.append(key.getColumnName()).append("^>")
				.append(key.getKeyName());
			tokens.add(sb.toString());
		}
		return Utils.getTokenSeparatedString(tokens, ":~");
	}
	
	/**
	 * Same as encodeMasterKeys but uses ">" inside each pair, so names must not contain ">" if
	 * they are to be decoded by decodeMasterKeysOracle.
	 */
	public static String encodeMasterKeysOracle(List<MasterKey> keys) {
		if (Utils.checkNullEmpty(keys)) {
			return null;
		}
		List<String> tokens = new ArrayList<String>();
		for (MasterKey key : keys) {
			StringBuilder sb = new StringBuilder();
			sb.append(key.getColumnName()).append(">")
				.append(key.getKeyName());
			tokens.add(sb.toString());
		}
		return Utils.getTokenSeparatedString(tokens, ":~");
	}

	/**
	 * The id is left out, so a key has the same hash before and after it is saved.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((columnName == null) ? 0 : columnName.hashCode());
		result = prime * result + ((keyName == null) ? 0 : keyName.hashCode());
		return result;
	}

	/**
	 * Column names are compared with case here, unlike getMasterKeyByColumnName, which ignores
	 * case.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final MasterKey other = (MasterKey) obj;
		if (columnName == null) {
			if (other.columnName != null)
				return false;
		} else if (!columnName.equals(other.columnName))
			return false;
		if (keyName == null) {
			if (other.keyName != null)
				return false;
		} else if (!keyName.equals(other.keyName))
			return false;
		return true;
	}
}
