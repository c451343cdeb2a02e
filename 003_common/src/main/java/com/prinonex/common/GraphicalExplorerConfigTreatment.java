package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@DiscriminatorValue("3")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class GraphicalExplorerConfigTreatment extends ReportTreatment implements Serializable {
	public static final long serialVersionUID = -8477673786898012689L;

	@Transient
	private GraphicalExplorerConfig grexConfig;

	/**
	 * This constructor initializes the TreatmentTypeID for the ReportTreatment class.
	 */
	public GraphicalExplorerConfigTreatment() {
		// This must match the discriminator value "3" above.
		super.treatmentType = 3;
	}

	@Override
	public String encode() {
		if (grexConfig == null) {
			return null;
		}
		return Utils.encode(grexConfig);
	}

	@Override
	public void decode(String encodedStr) {
		grexConfig = Utils.decode(encodedStr, GraphicalExplorerConfig.class);
	}

	/**
	 * This method retrieves the <code>GraphicalExplorerConfig</code> Object of this Graphical
	 * Explorer Config Treatment.
	 */
	public GraphicalExplorerConfig getGREXConfiguration() {
		return grexConfig;
	}

	/**
	 * This method sets the <code>GraphicalExplorerConfig</code> Object of this Graphical Explorer
	 * Config Treatment.
	 * 
	 * @param grexConfig
	 *            The <code>GraphicalExplorerConfig</code> Object of this Graphical Explorer Config
	 *            Treatment to be set.
	 */
	public void setGREXConfigration(GraphicalExplorerConfig grexConfig) {
		this.grexConfig = grexConfig;
	}
}
