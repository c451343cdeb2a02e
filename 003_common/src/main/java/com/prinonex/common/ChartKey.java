package com.prinonex.common;

import java.io.Serializable;

/**
 * Wraps a chart key that is already taken, so the repeated label gets an entry of its own: a
 * wrapper equals only itself, while it shows and sorts by the label it wraps.
 */
public class ChartKey implements Comparable<Object>, Serializable {
	private static final long serialVersionUID = -4583287911359462206L;

	private final Object key;

	public ChartKey(Object key) {
		this.key = key;
	}

	public int compareTo(Object other) {
		return toString().compareTo(String.valueOf(other));
	}

	@Override
	public String toString() {
		return String.valueOf(key);
	}
}
