package com.prinonex.common;

/**
 * Common Report Utilities
 */
public class CommonReportUtils {
}
