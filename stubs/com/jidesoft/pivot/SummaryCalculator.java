// Stand-in for the commercial JIDE pivot class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.pivot;

/** Summarises the values of one pivot cell: clear, add each value, then read the result of a summary type. */
public interface SummaryCalculator {

    void addValue(Object value);

    void clear();

    Object getSummaryResult(int type);
}
