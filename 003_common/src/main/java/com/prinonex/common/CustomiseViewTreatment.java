/*
 * A report treatment entity stored under discriminator value 7 that carries a table layout. The
 * layout field is transient, so it reaches storage only in the string form that encode produces
 * through Utils.encode. decode rebuilds the layout from that string with Utils.decode.
 */
package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@DiscriminatorValue("7")
@Cache(usage=CacheConcurrencyStrategy.READ_WRITE, region="SMD")
public class CustomiseViewTreatment extends ReportTreatment implements Serializable
{
	public static final long serialVersionUID = -5535335551561697293L;

	@Transient
	private TableLayoutProperties layoutProperties;

	public CustomiseViewTreatment()
	{
		// Matches the discriminator value 7 declared on the class.
		treatmentType = 7;
	}

	@Override
	public String encode()
	{
		// With no layout set, this returns null rather than an encoded empty layout.
		return layoutProperties == null ? null : Utils.encode(layoutProperties);
	}

	@Override
	public void decode(String encodedString)
	{
		layoutProperties = Utils.decode(encodedString, TableLayoutProperties.class);
	}

	public TableLayoutProperties getTableLayoutProperties()
	{
		return layoutProperties;
	}

	public void setTableLayoutProperties(TableLayoutProperties tableLayoutProperties)
	{
		this.layoutProperties = tableLayoutProperties;
	}
}
