package com.prinonex.common;

/**
 * Builds hash codes field by field: start from a seed, then fold in each field with
 * {@code result = hash(result, field)}. Each step multiplies the running value by an odd prime and
 * adds the field's own hash.
 */
public final class HashCodeUtil {

	private static final int ODD_PRIME_NUMBER = 37;

	private HashCodeUtil() {
	}

	public static int hash(int seed, boolean value) {
		return firstTerm(seed) + (value ? 1 : 0);
	}

	public static int hash(int seed, int value) {
		return firstTerm(seed) + value;
	}

	public static int hash(int seed, double value) {
		long bits = Double.doubleToLongBits(value);
		return firstTerm(seed) + (int) (bits ^ (bits >>> 32));
	}

	/**
	 * A null object counts as 0.
	 */
	public static int hash(int seed, Object value) {
		return hash(seed, value == null ? 0 : value.hashCode());
	}

	private static int firstTerm(int seed) {
		return ODD_PRIME_NUMBER * seed;
	}
}
