package com.prinonex.server.repository.base;

import com.prinonex.common.AbstractReportItem;
import com.prinonex.common.DataSource;
import com.prinonex.common.LicenseRestrictions;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class LicenseFilter.
 */
public final class LicenseFilter {

	/**
	 * Instantiates a new License filter.
	 */
	private LicenseFilter(){}
	
	/**
	 * Filter report items.
	 * 
	 * @param <T> the generic type
	 * @param restrictions the restrictions
	 * @param reportItems the report items
	 * @return the list
	 */
	public static <T extends AbstractReportItem> List<T> filterReportItems(LicenseRestrictions restrictions, List<T> reportItems) {
		// Null or empty input is returned as is, not copied.
		if (Utils.checkNullEmpty(reportItems))
			return reportItems;

		// Check for writeback support
		boolean writeBackSupported = SMDDefaults.getInstance().isWritebackReportEnabled()
				&& restrictions.isWritebackSupported();

		// Check for data object support
		boolean dataObjectSupported = restrictions.isDataObjectSupported();
		List<T> filteredReportList = new ArrayList<T>();

		int rlsz = reportItems.size();
		for (int y = 0; y < rlsz; y++) {
			// Type 39 is dropped unless writeback is enabled by default and also allowed by the
			// restrictions; type 3 needs data object support.
			T ritem = (T) reportItems.get(y);

			// Check for writeback report
			if (ritem.getType() == 39 && !writeBackSupported) {
				// Skip restricted report
				continue;
			}

            // Check for restricted data object report
            if (ritem.getType() == 3 && !dataObjectSupported) {
                // Skip restricted report
                continue;
            }
            
			// Add supported report item
			filteredReportList.add(ritem);
		}
		return filteredReportList;
	}

	/**
	 * Filter data sources.
	 * 
	 * @param restrictions the restrictions
	 * @param dsdata the dsdata
	 * @return the list
	 */
	public static List<DataSource> filterDataSources(LicenseRestrictions restrictions, List<DataSource> dsdata) {
		if (Utils.checkNullEmpty(dsdata))
			return dsdata;

		// Filter non-supported datasources
		List<DataSource> filteredDS = new ArrayList<DataSource>();
		int dsdsz = dsdata.size();
		for (int d = 0; d < dsdsz; d++) {
			DataSource ds = (DataSource) dsdata.get(d);

			// Check for restricted WriteBack datasource
			if (ds.getType() == 7
					&& !SMDDefaults.getInstance().isWritebackReportEnabled()
					&& !restrictions.isWritebackSupported()){
				continue;
			}

			// Check for restricted SAP datasource
			if (ds.isSAPType()
					&& !Utils.getBoolean(
							SMDDefaults.getInstance().getDefaltValue("show-sap-datasources"))
					&& !restrictions.isSapDBSupported()){
	    		continue;
	    	}
			
			// Add supported datasource
			filteredDS.add(ds);			
		}
		return filteredDS;
	}
}
