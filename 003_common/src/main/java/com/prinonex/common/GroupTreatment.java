package com.prinonex.common;

import java.io.Serializable;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * This class is used to create a Group Treatment. It extends ReportTreatment class and store a list
 * of treatments, those are grouped.
 * 
 */
@Entity
@DiscriminatorValue("6")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class GroupTreatment extends ReportTreatment implements Serializable {
	public static final long serialVersionUID = 1681473533403102449L;

	@Transient
	private List<String> treatments;

	/**
	 * This constructor initializes the TreatmentTypeID for the ReportTreatment class.
	 */
	public GroupTreatment() {
		// This must match the discriminator value "6" above.
		super.treatmentType = 6;
	}

	@Override
	public String encode() {
		if (treatments == null) {
			return null;
		}
		return Utils.encode(treatments);
	}

	@Override
	public void decode(String encodedStr) {
		// Decoding as a raw List means the element types are not checked, so the strings are only
		// assumed.
		treatments = Utils.decode(encodedStr, List.class);
	}

	/**
	 * Gets the treatments.
	 * 
	 * @return the treatments
	 */
	public List<String> getTreatments() {
		return treatments;
	}

	/**
	 * Sets the treatments.
	 * 
	 * @param treatments
	 *            the new treatments
	 */
	public void setTreatments(List<String> treatments) {
		this.treatments = treatments;
	}
}
