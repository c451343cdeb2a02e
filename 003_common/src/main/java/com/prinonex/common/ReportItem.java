package com.prinonex.common;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Represents a saved report which can have a report that is executed off of it and also 
 * provides the objects required by the user on the reports tree.
 *  
 */
@Entity
@Table(name="rpt_mstr")
@Cache(usage=CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class ReportItem extends AbstractReportItem {
	private static final long serialVersionUID = 350100L;
	@Transient private boolean favorite;
	@Transient private List<? extends ReportTreatment> treatments;

	/** Return true if this report is currently marked as a favourite */
	public boolean isFavorite() {
		return favorite;
	}

	/** Mark this report as a favourite */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Returns a list of all treatments associated with the report
	 * @return
	 */
	public List<? extends ReportTreatment> getTreatments() {
		return treatments;
	}

	/**
	 * Set a list of all treatments associated with this report
	 * @param treatments
	 */
	public void setTreatments(List<? extends ReportTreatment> treatments) {
		this.treatments = treatments;
	}
	
	@Override
	public String toString() {
		// The display text in the reports tree is the report name, which may be null.
		return getName();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
