package com.prinonex.ui;

/**
 * Marker for interfaces holding user-interface constants (colour schemes extend it).
 */
public interface UIConstants {
}
