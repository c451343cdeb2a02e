// Stand-in for the commercial JIDE pivot class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.pivot;

/**
 * Sum (0), count (1), min (2), max (3) and mean (4) of the values added. Count counts non-null values; the others
 * use the numeric ones and give NaN when there are none.
 */
public class DefaultSummaryCalculator implements SummaryCalculator {
    static final int SUM = 0;
    static final int COUNT = 1;
    static final int MIN = 2;
    static final int MAX = 3;
    static final int MEAN = 4;
    static final String[] NAMES = { "Sum", "Count", "Min", "Max", "Mean" };

    private int count;
    private int numbers;
    private double sum;
    private double min;
    private double max;

    public DefaultSummaryCalculator() {
        clear();
    }

    public void addValue(final Object value) {
        if (value == null) {
            return;
        }
        this.count++;
        if (value instanceof Number) {
            final double d = ((Number) value).doubleValue();
            this.numbers++;
            this.sum += d;
            this.min = Math.min(this.min, d);
            this.max = Math.max(this.max, d);
        }
    }

    public void clear() {
        this.count = 0;
        this.numbers = 0;
        this.sum = 0;
        this.min = Double.POSITIVE_INFINITY;
        this.max = Double.NEGATIVE_INFINITY;
    }

    public Object getSummaryResult(final int type) {
        if (type == COUNT) {
            return Integer.valueOf(this.count);
        }
        if (this.numbers == 0) {
            return Double.valueOf(Double.NaN);
        }
        switch (type) {
        case MIN:
            return Double.valueOf(this.min);
        case MAX:
            return Double.valueOf(this.max);
        case MEAN:
            return Double.valueOf(this.sum / this.numbers);
        default:
            return Double.valueOf(this.sum);
        }
    }
}
