package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is used to store the actual and display values for the
 * list values entered by the user.
 */

public class ListValue extends ArrayList<Object> implements ParaValue, Serializable {

	private static final long serialVersionUID = 6933556997939604011L;

	// This value will be used to override the display string. If this is
	// provided, then it will be used
	// instead of the default values.
	private String valueDisplay;

	// If this list is being used for storing two values like Dimension/Detail
	// list where both value and ID have to be
	// passed, then this array will be used.

	private List<List<Object>> otherValues;

	/**
	 * The list itself holds the actual values. valueDisplay and otherValues are extra state
	 * carried by encode and decode.
	 */
	public ListValue() {
		super();
	}

	public ListValue(Collection<?> collection) {
		super(collection);
	}

	public Object getValue() {
		return this;
	}

	public void setValueDisplay(String valueDisplay) {
		this.valueDisplay = valueDisplay;
	}

	/**
	 * An explicit display string takes precedence. Otherwise the text is built from the list
	 * contents.
	 */
	public String getValueDisplay() {
		if (this.valueDisplay != null) {
			return this.valueDisplay;
		}

		return this.getDisplayValue();
	}

	public List<List<Object>> getOtherValues() {
		return otherValues;
	}

	public void setOtherValues(List<List<Object>> otherValues) {
		this.otherValues = otherValues;
	}

	/**
	 * @return the newly constructed string representing this object. Used for
	 *         displaying it to the user.
	 */
	public String getDisplayValue() {
		return Utils.getCommaSeparatedString(this);
	}

	/**
	 * Used to get the original values that we had when we added. Used for
	 * reference & rebuilding the list.
	 * 
	 * @return string representation of this list.
	 */
	public String getTokenValue() {
		return Utils.getCommaSeparatedString(this, true, true);
	}

	public String toString() {
		return this.getDisplayValue();
	}

	/**
	 * Creates a "^~" separated string. The first value in this string is the
	 * comma separated representation of this list, the second the display
	 * value and the third, if present, the encoded other values.
	 * 
	 * @return string representing this object in the coded fashion.
	 */
	public String encode() {
		// With no display override and no otherValues, the result is only the comma list, without
		// any "^~".
		if (this.valueDisplay == null && (this.otherValues == null || this.otherValues.isEmpty())) {
			return Utils.getCommaSeparatedString(this);
		}

		// NOTE - this.getValueDisplay() may not necessarily be same as
		// this.toString() - as
		// when this object enables generation of alternate values or lookups
		// for values.
		String ret = Utils.getCommaSeparatedString(this) + "^~" + this.getValueDisplay();

		// An empty otherValues is left out, and after decode it stays null.
		if (this.otherValues != null && this.otherValues.size() > 0) { // Other
																		// value
			// are also
			// non_null.
			ret += "^~" + Utils.encodeList(this.otherValues, ",", "^:");
		}

		return ret;
	}

	/**
	 * Decode takes the string provided here and populates it's content with
	 * this.
	 * 
	 * @param value
	 */
	public void decode(String value) {
		// Clearing first means a null value leaves an empty list. valueDisplay and otherValues are
		// not reset, so values from an earlier state survive a single-segment decode.
		this.clear();
		if (value != null) {
			List<String> entries = Utils.getValueAsList(value, "^~");
			if (entries.size() == 1) {
				this.addAll(Utils.getValueAsList(entries.get(0)));
			} else {
				this.addAll(Utils.getValueAsList(entries.get(0)));
				this.valueDisplay = entries.get(1);

				if (entries.size() > 2) { // There are other values - which are
											// all delimited in the 3rd
											// sequence.
					this.otherValues = Utils.convertListOfListToObjectList(Utils.decodeList(entries.get(2), ",", "^:"));
				}
			}
		}
	}

	/**
	 * Type code 2 is returned for every ListValue.
	 */
	public int getParaValueType() {
		return LIST_VALUE;
	}
}
