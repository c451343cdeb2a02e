/*
 * Holds one persisted display rule for a report column. The type code picks the transformation,
 * maskValue holds its main parameter (a pattern, a length or a substitute text) and extraInfo
 * holds an extra one such as a time unit. applyMask turns one cell value into its display form.
 * Number patterns are built from the mask with the separators from SMDDefaults and the locale from
 * SMDResourceBundle. The decimal and date formatters are cached on first use, so changing
 * maskValue later does not affect an instance that has already formatted a value. Static helpers
 * pack lists of masks, or drilldown name=value pairs, into single strings and unpack them again.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * This class defines a mask used to format the values in a column. The mask can be used to change a column name or apply a
 * format such as turning all characters to upper case.
 */
@Entity
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class FormatMask extends TableRowRecord implements Serializable, Cloneable, ExportableRecord {

    private static final long serialVersionUID = 878586382409804425L;

    /**
     * Both parsers are tried in order by applyMask and parseDate: the slash-separated
     * year/month/day form first, then the compact eight-digit form.
     */
    private static final SimpleDateFormat ORACLE_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

    private static final SimpleDateFormat SAP_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    public static final String SHOW_TEXT = "SHOW-TEXT";

    public static final String HIDE_TEXT = "HIDE-TEXT";
    
    public static final int DISPLAY_STYLE_HEADER = 1;

    /**
     * The same value is exposed as the row id through getRowid and setRowid, so both accessor
     * pairs read and write this one field.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "format_mask_id")
    private String id;

    private String columnName;

    private String maskValue;

    private String extraInfo;

    /**
     * Holds one of the integer constants below and selects the branch taken in applyMask.
     */
    private int type;

    /**
     * Built from the mask on the first NUMBER_FORMAT call and reused afterwards; it is not
     * persisted, so a loaded entity rebuilds it.
     */
    @Transient
    private DecimalFormat decimalFormat;

    /**
     * Created from the mask on the first successful DATE_FORMAT call and reused for every later
     * date.
     */
    @Transient
    private SimpleDateFormat dateFormat;

    /**
     * Transient, so a mask loaded from the database is back to false and matches column names
     * ignoring case.
     */
    @Transient
    private boolean caseSensitive;

    @Column(name = "position")
    private int sequence;

    @Column(name = "group_name")
    private String group;

    @Column(name = "rpt_id")
    private String reportId;

    public static final int UPPERCASE = 1;

    public static final int COLUMN_NAME = 2;

    public static final int NUMBER_FORMAT = 3;

    public static final int WRAP = 4;

    public static final int TRUNCATE = 5;

    public static final int COLUMN_WIDTH = 6;

    public static final int RIGHT_ALIGN = 7;

    public static final int INITCAP = 8;

    public static final int LOWERCASE = 9;

    /**
     * Format the date by adding the default mask
     */
    public static final int DATE_FORMAT = 10;

    /**
     * Hide the column before displaying the result set
     */
    public static final int HIDDEN = 11;

    public static final int TOOLTIP = 12;

    public static final int HTML_DATA = 13;

    public static final int CENTER_ALIGN = 14;

    public static final int LEFT_ALIGN = 16;

    public static final int SECOND_AXIS = 17;

    public static final int ROW_COLOR = 18;

    public static final int HEADER_HEIGHT = 19;

    public static final int FUNCTION = 20;

    public static final int DRILLTHROUGH = 21;

    public static final int CELL_COLOR = 22;

    public static final int COLUMN_GROUP = 23;

    public static final int PROPERTY = 24;

    public static final int IMAGE = 25;

    public static final int HEADER_ALIGN = 26;
    
    public static final int DISPLAY_STYLE = 27;

    /**
     * Default constructor, creating a column name mask without column or mask value.
     */
    public FormatMask() {
        this(COLUMN_NAME, null, null);
    }

    /**
     * @param type Type of mask
     * @param columnName Column name that this format mask is applied to
     * @param maskValue String used for mask. The patterns supported depend on the data format of the column
     */
    public FormatMask(int type, String columnName, String maskValue) {

        // Masks created without an explicit flag match column names ignoring case.
        this(type, columnName, maskValue, false);
    }

    public FormatMask(int type, String columnName, String maskValue, boolean caseSensitive) {

        this.type = type;
        this.columnName = columnName;
        this.maskValue = maskValue;
        this.caseSensitive = caseSensitive;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getRowid() {
        return id;
    }

    @Override
    public void setRowid(String rowId) {
        this.id = rowId;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getMaskValue() {
        return this.maskValue;
    }

    public void setMaskValue(String maskValue) {

        this.maskValue = maskValue;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Applies this mask to the given value according to the mask type. Values that cannot be formatted are returned
     * unchanged. For empty values, upper and lower case masks return the mask value itself.
     */
    public Object applyMask(Object obj) {

        // A total flagged to skip formatting is returned as is, before any string conversion.
        if (obj instanceof TotalValue) {

            if (((TotalValue) obj).isExcludeFormatting()) {
                return obj;
            }
        }

        // A null input becomes the empty string, so it takes the empty-value path below.
        String value = (obj == null) ? "" : obj.toString();

        if (value == null || value.length() == 0) {
            // For empty values the upper and lower case masks return the mask text as a
            // substitute; every other type returns "", so a null input comes back as "" rather
            // than null.
            return (getType() == UPPERCASE || getType() == LOWERCASE) ? getMaskValue() : value;
        }

        switch (getType()) {
        case UPPERCASE:
            return value.toUpperCase();
        case LOWERCASE:
            return value.toLowerCase();
        case INITCAP:
            // Only the first character is changed and the rest is kept as is, so "sMITH" becomes
            // "SMITH"; this is safe because value is known to be non-empty here.
            return value.substring(0, 1).toUpperCase() + value.substring(1);
        case TRUNCATE:
            try {
                // The mask holds the maximum length; with mask "5", "Reporting" becomes
                // "Repor...". A non-numeric mask is logged and the original object is returned.
                int length = Integer.parseInt(getMaskValue());
                if (value.length() <= length) {
                    return value;
                } else {
                    return value.substring(0, length) + "...";
                }
            } catch (NumberFormatException e) {
                Utils.logInfo("Exception in parsing Number: " + e.getMessage());
            }
            // Leaving the switch returns the original object, not its string form.
            break;
        case NUMBER_FORMAT:
            try {
                // Only values that parse as a double are formatted; any other text is returned as
                // its string form.
                double dValue = Double.parseDouble(value);

                if (decimalFormat == null) {
                    decimalFormat = createNumberFormat();
                }
                // The cached pattern is used; if the formatter was already built, a later change
                // to the mask has no effect.
                return decimalFormat.format(new Double(dValue));
            } catch (NumberFormatException e) {
                return value;
            }
        case DATE_FORMAT:
            // Date objects skip conversion and go straight to the pattern; strings and numbers
            // must first become a Date.
            if (!(obj instanceof Date)) {
                // With a unit in the extra info, the value is read as a duration and added to a
                // fixed base instant, so the pattern shows elapsed time; with mask "HH:mm:ss" and
                // unit "seconds", 90 gives "00:01:30".
                if (!Utils.checkNullEmpty(getExtraInfo())) {
                    // The value is a duration in the unit named by the extra info, added to a fixed base date
                    GregorianCalendar cal = new GregorianCalendar(2000, Calendar.JANUARY, 1, 0, 0, 0);

                    if ("second".equalsIgnoreCase(getExtraInfo()) || "seconds".equalsIgnoreCase(getExtraInfo())) {

                        // The int cast drops any fraction, so 90.9 seconds counts as 90.
                        cal.add(Calendar.SECOND, (int) Utils.getDouble(value));

                    } else if ("minute".equalsIgnoreCase(getExtraInfo()) || "minutes".equalsIgnoreCase(getExtraInfo())) {

                        cal.add(Calendar.MINUTE, (int) Utils.getDouble(value));

                    } else if ("hour".equalsIgnoreCase(getExtraInfo()) || "hours".equalsIgnoreCase(getExtraInfo())) {

                        cal.add(Calendar.HOUR, (int) Utils.getDouble(value));

                    } else if ("day".equalsIgnoreCase(getExtraInfo()) || "days".equalsIgnoreCase(getExtraInfo())) {

                        // Days are converted to seconds with rounding so fractional days keep
                        // their precision: 1.5 days becomes 129600 seconds, 36 hours after the
                        // base. A unit not listed adds nothing and leaves the base instant.
                        cal.add(Calendar.SECOND, (int) Math.rint(86400.0 * Utils.getDouble(value)));
                    }

                    obj = cal.getTime();
                } else {
                    try {
                        // Without a unit the text is read as a calendar date, first in the slash
                        // form and then in the eight-digit form.
                        obj = ORACLE_DATE_FORMAT.parse(value);
                    } catch (Exception e) {
                        try {
                            obj = SAP_DATE_FORMAT.parse(value);
                        } catch (Exception se) {
                            Utils.logInfo("Exception in parsing Date: " + se.getMessage());
                        }
                    }
                }
                // If neither parser succeeded, obj is still the input, and the unformatted string
                // is returned.
                if (!(obj instanceof Date)) {
                    return value;
                }
            }

            try {

                if (dateFormat == null) {

                    // An invalid pattern throws here and is caught below; dateFormat then stays
                    // null, so the pattern is tried again on the next call.
                    dateFormat = new SimpleDateFormat(getMaskValue());
                }

                return dateFormat.format((Date) obj);

            } catch (Exception e) {
                return value;
            }

        }

        // Types without a branch, such as COLUMN_NAME, WRAP or HIDDEN, return the input object
        // unchanged.
        return obj;
    }

    /**
     * Returns a Date when either parser accepts the text and the input string itself otherwise, so
     * callers must check the result's type.
     */
    public static Object parseDate(String date) {

        Date result = null;

        try {
            result = ORACLE_DATE_FORMAT.parse(date);
        } catch (Exception e) {

            try {
                result = SAP_DATE_FORMAT.parse(date);
            } catch (Exception se) {
                Utils.logInfo("Exception :" + e);
            }
        }

        if (result == null) {
            return date;
        } else {
            return result;
        }
    }

    public String createNumberFormatAsString() {
        return createNumberFormatAsString(false);
    }

    /**
     * This method returns a String containing the number pattern which can be passed into a DecimalFormat object to format a
     * number.
     */
    public String createNumberFormatAsString(boolean createSpecialFormat) {

        // The mask must not be null. '9' digit placeholders become '#', so with '.' as group and
        // ',' as decimal separator, "9.999,99" becomes "#.###,##" here and "#,###.##" after the
        // loop.
        char[] charArray = getMaskValue().replace('9', '#').toCharArray();
        char[] dest = new char[charArray.length];
        char groupSeparator = SMDDefaults.getInstance().getGroupSeparator();
        char decimalSeparator = SMDDefaults.getInstance().getDecimalSeparator();
        for (int i = 0; i < charArray.length; i++) {
            dest[i] = charArray[i];
            // The configured separators are mapped to ',' and '.', the symbols DecimalFormat
            // pattern syntax expects; the group separator is checked first.
            if (charArray[i] == groupSeparator) {
                dest[i] = ',';
            } else if (charArray[i] == decimalSeparator) {
                dest[i] = '.';
            }
        }

        String fmtString = verifyMask(new String(dest));

        // The special form spells out positive, negative and zero sections; the zero section is
        // the literal text of formatting zero. In an English locale "#,##0.00" becomes
        // "#,##0.00;-#,##0.00;0.00".
        if (createSpecialFormat) {

            try {
                DecimalFormat format = createDefaultNumberFormat();
                format.applyPattern(fmtString);
                String zeroFormat = format.format(0L);

                // A pattern that already has its own negative section gets only the zero section
                // appended.
                if (fmtString.indexOf(";") != -1) {
                    fmtString = fmtString + ";" + zeroFormat;
                } else {
                    fmtString = fmtString + ";-" + fmtString + ";" + zeroFormat;
                }
            } catch (Exception e) {
                // On failure the plain pattern, without extra sections, is returned.
                Utils.logInfo("Exception: " + e);
            }
        }

        return fmtString;
    }

    /**
     * Converts the Java date mask into a date format usable by Excel.
     * 
     * @return Returns a string containing the date format for Excel
     */
    public String createDateFormatAsStringForExcel() {

        String temp = getMaskValue();

        // "EEEE" is replaced before "EEE" so the long weekday token is converted whole; "EEE, dd
        // MMM hh:mm a" becomes "ddd, dd MMM hh:mm AM/PM".
        temp = Utils.replace(temp, "EEEE", "dddd");
        temp = Utils.replace(temp, "EEE", "ddd");
        temp = Utils.replace(temp, "a", "AM/PM");

        return temp;
    }

    public DecimalFormat createNumberFormat() {

        String temp = createNumberFormatAsString();
        // Starting from the locale's format keeps its digit symbols, while the applied pattern
        // sets grouping and decimal places.
        DecimalFormat decimalFormat = createDefaultNumberFormat();
        decimalFormat.applyPattern(temp);
        return decimalFormat;
    }

    public static DecimalFormat createDefaultNumberFormat() {
        // The cast needs the locale's general number format to be a DecimalFormat.
        return (DecimalFormat) NumberFormat.getInstance(SMDResourceBundle.getInstance().getLocale());
    }

    public static DecimalFormat createDefaultPercentFormat() {
        return (DecimalFormat) NumberFormat.getPercentInstance(SMDResourceBundle.getInstance().getLocale());
    }

    /**
     * Returns the column names of HIDDEN masks in list order, keeping duplicates; a null list
     * yields an empty one.
     */
    public static List<String> getHiddenColumns(List<FormatMask> formatMasks) {

        List<String> list = new ArrayList<String>();

        if (formatMasks == null) {
            return list;
        }

        for (FormatMask fMask : formatMasks) {

            if (fMask.getType() == FormatMask.HIDDEN) {
                list.add(fMask.getColumnName());
            }
        }

        return list;
    }

    /**
     * Returns the mask unchanged if it is a valid number pattern. Otherwise the '0' and '#' characters are adjusted: before
     * the decimal separator '0' becomes '#' and after it '#' becomes '0'; without a decimal separator '0' becomes '9'.
     */
    public static String verifyMask(String fmtString) {

        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(SMDResourceBundle.getInstance().getLocale());

        try {
            // applyPattern throws for malformed patterns such as "#.0#0", where a '0' follows a
            // '#' in the fraction.
            format.applyPattern(fmtString);
        } catch (Exception e1) {

            char decimalSeparator = SMDDefaults.getInstance().getDecimalSeparator();
            // The last separator splits integer from fraction; with '.', "#.0#0" becomes "#" plus
            // ".000", giving "#.000".
            int decimalIndex = fmtString.lastIndexOf("" + decimalSeparator);

            if (decimalIndex == -1) {
                // Without a separator every '0' becomes '9', so "000" becomes "999".
                fmtString = Utils.replace(fmtString, "0", "9");
            } else {
                String firstPart = Utils.replace(fmtString.substring(0, decimalIndex), "0", "#");
                String secondPart = Utils.replace(fmtString.substring(decimalIndex), "#", "0");

                fmtString = firstPart + secondPart;
            }
        }

        return fmtString;
    }

    /**
     * Each part is split on "="; only parts giving exactly two pieces, a name and a value, are
     * kept.
     */
    public static final List<List<String>> decodeDrilldownExtraInfo(String encoded) {

        List<List<String>> result = new ArrayList<List<String>>();

        for (String onePart : Utils.getValueAsList(encoded)) {

            List<String> part = Utils.getValueAsList(onePart, "=");
            if (part.size() == 2) {
                result.add(part);
            }
        }

        return result;
    }

    /**
     * Reverses decodeDrilldownExtraInfo: each two-item pair is joined with "=" and the pairs are
     * comma-separated; pairs of any other size are skipped.
     */
    public static final String encodeDrilldownExtraInfo(List<List<String>> parts) {

        List<String> list = new ArrayList<String>();

        for (int i = 0; i < parts.size(); i++) {

            List<String> part = parts.get(i);

            if (part.size() == 2) {
                list.add(Utils.getTokenSeparatedString(part, "="));
            }
        }

        return Utils.getCommaSeparatedString(list);
    }

    /**
     * Either comparison tolerates null on both sides.
     */
    public boolean isColumnMatched(String name) {

        if (caseSensitive) {
            return Utils.checkEqualsIgnoreNull(getColumnName(), name);
        } else {
            return Utils.checkEqualsIgnoreNullAndCase(getColumnName(), name);
        }
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public static List<FormatMask> decodeFormatMasks(String encoded) {

        List<FormatMask> list = new ArrayList<FormatMask>();

        // Masks are separated by ":~" and the fields of one mask by "^>", in the order column
        // name, type, mask value, extra info.
        List<String> tokens = Utils.getValueAsList(encoded, ":~", true);
        for (int i = 0; i < tokens.size(); i++) {

            List<String> fMaskValues = Utils.getValueAsList(tokens.get(i), "^>", false);
            // Tokens with fewer than two fields, such as the empty piece before a leading ":~",
            // are skipped.
            if (fMaskValues.size() >= 2) {

                String mask = "";

                if (fMaskValues.size() > 2) {
                    mask = fMaskValues.get(2);
                }

                // A non-numeric type field throws NumberFormatException out of this method.
                // "SALES^>3^>#,##0.00" gives a NUMBER_FORMAT mask on SALES with no extra info.
                FormatMask fMask = new FormatMask(Integer.parseInt(fMaskValues.get(1)), fMaskValues.get(0), mask);

                if (fMaskValues.size() > 3) {
                    fMask.setExtraInfo(fMaskValues.get(3));
                }

                list.add(fMask);
            }
        }

        return list;
    }

    /**
     * A null list returns null; each mask is written as four "^>"-separated fields, with empty
     * text for a null mask value or extra info.
     */
    public static String encodeFormatMasks(List<FormatMask> fMasks) {

        if (fMasks == null) {
            return null;
        }

        List<String> tokens = new ArrayList<String>();

        for (FormatMask mask : fMasks) {

            StringBuilder builder = new StringBuilder();
            builder.append(mask.getColumnName()).append("^>");
            builder.append(mask.getType()).append("^>");
            builder.append(Utils.getString(mask.getMaskValue())).append("^>");
            builder.append(Utils.getString(mask.getExtraInfo()));
            tokens.add(builder.toString());
        }

        String encoded = Utils.getTokenSeparatedString(tokens, ":~");

        if (!Utils.checkNullEmpty(encoded)) {
            // The leading separator marks the start of the list; decodeFormatMasks skips the empty
            // piece it produces.
            encoded = ":~" + encoded;
        }

        return encoded;
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        // sequence, reportId, id and caseSensitive are left out here and in equals, so masks
        // differing only in position or report are equal.
        int result = super.hashCode();
        result = prime * result + ((columnName == null) ? 0 : columnName.hashCode());
        result = prime * result + ((extraInfo == null) ? 0 : extraInfo.hashCode());
        result = prime * result + ((group == null) ? 0 : group.hashCode());
        result = prime * result + ((maskValue == null) ? 0 : maskValue.hashCode());
        result = prime * result + type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // An exact class match is required, so an instance of a subclass never equals a plain
        // FormatMask.
        if (getClass() != obj.getClass()) {
            return false;
        }

        FormatMask other = (FormatMask) obj;

        if (columnName == null) {
            if (other.columnName != null) {
                return false;
            }
        } else if (!columnName.equals(other.columnName)) {
            return false;
        }

        if (extraInfo == null) {
            if (other.extraInfo != null) {
                return false;
            }
        } else if (!extraInfo.equals(other.extraInfo)) {
            return false;
        }

        if (group == null) {
            if (other.group != null) {
                return false;
            }
        } else if (!group.equals(other.group)) {
            return false;
        }

        if (maskValue == null) {
            if (other.maskValue != null) {
                return false;
            }
        } else if (!maskValue.equals(other.maskValue)) {
            return false;
        }

        if (type != other.type) {
            return false;
        }

        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        // Uses the same four-field layout as one token of encodeFormatMasks.
        builder.append(Utils.getString(getColumnName())).append("^>");
        builder.append(getType()).append("^>");
        builder.append(Utils.getString(getMaskValue())).append("^>");
        builder.append(Utils.getString(getExtraInfo()));

        return builder.toString();
    }

    public boolean isDuplicate(ExportableRecord formatMask) {

        if (formatMask == null) {
            return false;
        }

        // The argument must be a FormatMask or the cast fails. Column, mask and type are compared
        // ignoring case; extra info and group are not compared, so masks differing only there
        // count as duplicates.
        if ((Utils.checkEqualsIgnoreNullAndCase(getColumnName(), ((FormatMask) formatMask).getColumnName()))
                && (Utils.checkEqualsIgnoreNullAndCase(getMaskValue(), ((FormatMask) formatMask).getMaskValue()))
                && (Utils.checkEqualsIgnoreNullAndCase(getType(), ((FormatMask) formatMask).getType()))) {
            return true;
        }
        return false;
    }

}
