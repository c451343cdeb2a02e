/*
 * Report treatment stored in the treatment hierarchy under discriminator 2 that carries a
 * PivotConfiguration. The configuration field is transient, so it is kept as text through encode
 * and decode, which delegate to the static converters of PivotConfiguration.
 */
package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@DiscriminatorValue(value = "2")
@org.hibernate.annotations.Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class PivotTreatment extends ReportTreatment implements Serializable
{
	public static final long		serialVersionUID	= 4813729601608441748L;

	@Transient
	private PivotConfiguration	pivotConfig			= null;

	public PivotTreatment()
	{
		// Keeps the type field in step with the discriminator value 2.
		treatmentType = 2;
	}

	public String encode()
	{
		// A treatment without a configuration encodes to null, not to an empty string.
		if (pivotConfig == null)
			return null;
		return PivotConfiguration.encodePivot(pivotConfig);
	}

	public void decode(String encodedString)
	{
		pivotConfig = PivotConfiguration.decodePivot(encodedString);
	}

	public PivotConfiguration getPivotConfiguration()
	{
		return pivotConfig;
	}

	public void setPivotConfigration(PivotConfiguration pivotConfig)
	{
		this.pivotConfig = pivotConfig;
	}
}
