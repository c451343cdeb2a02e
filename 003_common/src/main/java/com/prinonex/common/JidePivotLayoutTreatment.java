/*
 * Report treatment entity stored under discriminator 12 whose payload is a single layout string;
 * encode and decode convert between that field and the string form the treatment exchanges with
 * its base class.
 */
package com.prinonex.common;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Report treatment holding a Jide pivot layout
 */

@Entity
@DiscriminatorValue("12")
@org.hibernate.annotations.Cache(region="SMD", usage = CacheConcurrencyStrategy.READ_WRITE)
public class JidePivotLayoutTreatment extends ReportTreatment {

	private static final long serialVersionUID = 6526134731501672929L;
	
	/**
	 * Marked transient, so JPA maps no column for it and the layout travels through encode and
	 * decode instead.
	 */
	@Transient
	private String layout;

	public JidePivotLayoutTreatment() {
		// Kept equal to the discriminator value so the in-memory type matches the stored row type.
		this.treatmentType = 12;
	}

	public JidePivotLayoutTreatment(int applicationType) {
		this.treatmentType = 12;
		this.applicationType = applicationType;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}
	
	@Override
	public String encode() {
		return Utils.getString(layout);
	}

	@Override
	public void decode(String string) {
		setLayout(string); 
	}
}
