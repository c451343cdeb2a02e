package com.prinonex.common;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * This class represent the HTML template as used by the External HTML outputs.
 */
@Entity
@DiscriminatorValue("HTML")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class HTMLTemplate extends ReportTemplate implements Serializable {
	private static final long serialVersionUID = 2851578659235027829L;

	/**
	 * Gets the HTML string.
	 * 
	 * @return the HTML string
	 */
	public String getHTMLString() {
		// Both directions use UTF-8, so text with non-ASCII characters reads the same on every
		// machine.
		return new String(getData(), StandardCharsets.UTF_8);
	}

	/**
	 * Sets the HTML string.
	 * 
	 * @param htmlStrig
	 *            the new HTML string
	 */
	public void setHTMLString(String htmlStrig) {
		if (htmlStrig == null) {
			setData(null);
		} else {
			setData(htmlStrig.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Gets parameters, if any, in the HTML String.
	 * 
	 * @return the fields
	 */
	@Override
	public List<String> getFields() {
		// Returns a new empty list when there is no data, never null.
		if (getData() == null)
			return new ArrayList<String>();

		return getFields(getHTMLString());
	}

	// Collects the names enclosed in {{ }} placeholders
	@Override
	public List<String> getFields(String html) {
		if (getData() == null)
			return new ArrayList<String>();
		List<String> fields = new ArrayList<String>();
		int index = -1;
		while ((index = html.indexOf("{{", index + 1)) != -1) {
			int endIndex = html.indexOf("}}", index);
			if (endIndex != -1) {
				fields.add(html.substring(index + 2, endIndex));
			}
		}
		return fields;
	}
}
