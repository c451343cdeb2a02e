// Stand-in for the commercial JIDE pivot class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.pivot;

import java.util.Set;

/**
 * One column of the pivot's source table, placed in an area of the pivot: none (-1), rows (0), columns (1),
 * filters (2) or data (3).
 */
public class PivotField {
    /** Subtotal types: none, or a subtotal after each group of this (row or column) field. */
    static final int SUBTOTAL_NONE = 0;

    private final String name;
    final int column;
    private String title;
    private int subtotalType = SUBTOTAL_NONE;
    int area = -1;
    int areaIndex;
    /** DefaultSummaryCalculator type used when this is a data field */
    int summaryType;
    /** values a filter field lets through; null for all */
    Set<Object> filterValues;

    PivotField(final String name, final int column, final Class<?> type) {
        this.name = name;
        this.column = column;
        this.title = name;
        this.summaryType = Number.class.isAssignableFrom(type) ? DefaultSummaryCalculator.SUM : DefaultSummaryCalculator.COUNT;
    }

    public String getName() {
        return this.name;
    }

    String getTitle() {
        return this.title == null ? this.name : this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public int getSubtotalType() {
        return this.subtotalType;
    }

    public void setSubtotalType(final int subtotalType) {
        this.subtotalType = subtotalType;
    }
}
