/*
 * Decides whether the current license disables a named feature. It reads the license restrictions
 * from the shared ApplicationContext, which must already hold them.
 */
package com.prinonex.reporter;

import com.prinonex.common.LicenseRestrictions;
import com.prinonex.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class FeatureChecker {
	// Returns false for a feature the license disables, null when no restriction applies
	public Boolean isFeatureEnabled(String featureName){
		Map<String, String> otherFeatures = new HashMap<String, String>();
		LicenseRestrictions license = ApplicationContext.getInstance().getLicenseRestrictions();
		// Three named features are tied to dedicated license flags and are refused before the
		// general feature map is read.
		if(Utils.checkEqualsIgnoreNull("ETL_TARGET_UPDATE", featureName) &&
				!license.isEtlSupported())
			return false;
		if(Utils.checkEqualsIgnoreNull("CREATE_DATA_OBJECT", featureName) &&
				!license.isDataObjectSupported())
			return false;
		if(Utils.checkEqualsIgnoreNull("SEND_SMS", featureName) &&
				!license.isSmsSupported())
			return false;
		otherFeatures = license.getFeatures();
		Boolean status = null; 
		if(Utils.checkNullEmpty(otherFeatures))
			otherFeatures = new HashMap<String, String>();
		// Only an entry whose value is exactly "0" disables a feature. Any other value or a
		// missing key yields null, never TRUE.
		if(otherFeatures.containsKey(featureName) && Utils.checkEquals((String) otherFeatures.get(featureName), "0")){
			return Boolean.FALSE;
		}
		return status;
	}
}
