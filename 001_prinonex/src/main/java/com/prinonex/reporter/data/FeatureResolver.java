package com.prinonex.reporter.data;

import com.prinonex.common.FeatureConstants;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.UserProfile;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.FeatureChecker;

/**
 * Resolves whether a reporter feature is on or off, combining the reporter defaults with the
 * current user's profile.
 */
public final class FeatureResolver implements FeatureConstants  {
	  
	  private static FeatureResolver instance= new FeatureResolver();

	  public static final int  ENABLED=1;
	  public static final int  OPTIONAL=2;
	  public static final int  DISABLED=3;
	  
	  private FeatureResolver()	  {
		  
	  }

		  /** 
		   *  Singleton implementation.
		   *  @return FeatureResolver instance
		   */		
		  public static FeatureResolver getInstance() {	    
		    return instance;
		  }	  	 
		  
		  /** Returns calculated feature as Enabled/Disabled.  Precedence:  license first (a feature it
		   *  switches off stays off), then userprofile, reporter last
		   *  @param feature - Feature name (ex. "Add")
		   *  @return Enabled or Disabled as above
		   */
		  public int resolveFeature(String feature){
			  if (Boolean.FALSE.equals(new FeatureChecker().isFeatureEnabled(feature)))
				  return DISABLED;
			  UserProfile userProfile = ApplicationContext.getInstance().getUserInfo().getUserProfile();
			  Boolean defaultB = (Boolean)SMDDefaults.getInstance().getReporterFeaturesMap().get(feature);
			  
			  //take default value first
			  int resolved=ENABLED;
			  
			  // A feature missing from the defaults map stays ENABLED; OPTIONAL is never returned
			  // here.
			  if (defaultB!=null) {
				  if (defaultB.booleanValue()) {
					  resolved= ENABLED;
				  } else {
					  resolved=DISABLED;
				  }
			  }
			  
			  //override with userProfile value if possible (profile values: 1 = enabled, 2 = disabled)
			  if (userProfile!=null) {
				  // Any profile value other than 1 or 2 leaves the default result in place, so the
				  // profile only overrides when it is explicit.
				  int profValue = userProfile.getFeatureValue(feature);
				  if (profValue==1) {
					  resolved=ENABLED;
				  } else if (profValue==2) {
					  resolved=DISABLED;
				  }
			  }
			  
			  return resolved;	 
		  }
		  
}
