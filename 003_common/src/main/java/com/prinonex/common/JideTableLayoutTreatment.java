/*
 * Report treatment entity stored under discriminator 11 whose payload is a single layout string;
 * encode and decode convert between that field and the string form the treatment exchanges with
 * its base class.
 */
package com.prinonex.common;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Report treatment holding a Jide table layout
 */

@Entity
@DiscriminatorValue("11")
@org.hibernate.annotations.Cache(region="SMD", usage = CacheConcurrencyStrategy.READ_WRITE)
public class JideTableLayoutTreatment extends ReportTreatment {

	private static final long serialVersionUID = 558009848410833748L;
	
	/**
	 * Marked transient, so JPA maps no column for it and the layout travels through encode and
	 * decode instead.
	 */
	@Transient
	private String layout;

	public JideTableLayoutTreatment() {
		// Kept equal to the discriminator value so the in-memory type matches the stored row type.
		this.treatmentType = 11;
	}

	public JideTableLayoutTreatment(int applicationType) {
		this.treatmentType = 11;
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
