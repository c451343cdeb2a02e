/*
 * A report treatment whose filter data is carried as an encoded string: encode serializes the
 * FilterTreatmentData through Utils, and decode restores it from that text.
 */
package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Discriminator 4 matches the treatmentType set in the constructor, so the two must stay equal.
 */
@Entity
@DiscriminatorValue("4")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region="SMD")
public class FilterTreatment  extends ReportTreatment implements Serializable {
	public static final long serialVersionUID = -2083356069385682952L;
	
	/**
	 * This field is not mapped by JPA; after loading, it is filled only by decode.
	 */
	@Transient
	private FilterTreatmentData filterTreatmentData;
	
	public FilterTreatment() {
		this.treatmentType = 4;
	}
	
	public FilterTreatmentData getFilterTreatmentData() {
		return filterTreatmentData;
	}

	public void setFilterTreatmentData(FilterTreatmentData filterTreatmentData) {
		this.filterTreatmentData = filterTreatmentData;
	}
	
	@Override
	public String encode(){
		if(filterTreatmentData == null) return null;
		return Utils.encode(filterTreatmentData);
	}
	
	@Override
	public void decode(String xml){
		// A decoded String becomes a new FilterTreatmentData holding that text, a null result
		// leaves the data null, and any other object that is not a FilterTreatmentData fails the
		// cast.
		Object obj = Utils.decode(xml, Object.class);
		// older data stored only the plain filter text
		if(obj instanceof String){
			this.filterTreatmentData = new FilterTreatmentData();
			this.filterTreatmentData.setFilterText((String)obj);
		} else {
			this.filterTreatmentData = (FilterTreatmentData)obj;
		}
	}
}
