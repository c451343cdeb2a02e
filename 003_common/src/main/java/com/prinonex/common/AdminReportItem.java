/*
 * Second entity view of the rpt_mstr table, cached in the SMD region like AdminReportDetails,
 * adding only a serial version to its superclass.
 */
package com.prinonex.common;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "rpt_mstr")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class AdminReportItem extends AbstractReportItem {

	private static final long serialVersionUID = 350100L;
	

}
