/*
 * Renders table cell values as text by passing each non-null value, together with the pattern and
 * mask list given at construction, to FormatMaskUtils.applyFormatting. It only formats for display
 * and never parses text back into a value. Each instance gets its own ConverterContext whose name
 * carries a number from a counter shared by all instances.
 */
package com.prinonex.reporter.table;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.DefaultObjectConverter;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;

import java.util.List;

public class FormatMaskConverter extends DefaultObjectConverter {
    private String formatPattern;
    private List<FormatMask> masks;
    private com.jidesoft.converter.ConverterContext context;
    /**
     * Shared by all instances and post-incremented, so the first converter's context is named
     * "FormatMaskConverter0", the second "FormatMaskConverter1", and so on.
     */
    private static int instanceCount = 0;

    public FormatMaskConverter(String formatPattern, List<FormatMask> masks) {
        this.formatPattern = formatPattern;
        this.masks = masks;
        context = new ConverterContext("FormatMaskConverter" + (instanceCount++));
    }

    public com.jidesoft.converter.ConverterContext getContext() {
        return context;
    }

    @Override
    public String toString(Object object, com.jidesoft.converter.ConverterContext context) {
        // A null value stays null instead of being sent to the mask formatter.
        if (object == null) {
            return null;
        } else {
            return FormatMaskUtils.applyFormatting(masks, formatPattern, object);
        }
    }

    @Override
    public boolean supportToString(Object object, com.jidesoft.converter.ConverterContext context) {
        // Reports support for every object, including null, so all values of a column go through
        // toString.
        return true;
    }

    @Override
    public Object fromString(String s, com.jidesoft.converter.ConverterContext context) {
        // The text comes back unchanged; no masks are reversed.
        return s;
    }

    @Override
    public boolean supportFromString(String string, com.jidesoft.converter.ConverterContext context) {
        // Declares that text cannot be converted back into a value.
        return false;
    }
}
