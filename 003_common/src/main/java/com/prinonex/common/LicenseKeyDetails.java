/*
 * Carries the details of one license key: product, version, license type, database identity, user
 * type, per-role user counts, expiry and a positional feature-flag string. Values arrive through
 * the full constructor or the setters. Expiry is copied on the way in and on the way out, so
 * callers never share the stored Date. LicenseRestrictions.setLKDetailsValues reads getLicType,
 * copying it only when it is non-zero, and getFeaturesMap, which turns the flag string into named
 * 0/1 entries through featureNames. equals and hashCode cover every instance field except
 * featureNames.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LicenseKeyDetails implements Serializable { 
	/**
	 * Fixed so that serialized instances stay readable after the class is recompiled; change it
	 * only when old serialized forms should stop being accepted.
	 */
	private static final long serialVersionUID = 350100L;
	
	// Constants for User types 
	public static final String USER_TYPE_NAMED = "Named";  // NAMED USERS
	/**
	 * userType is a free String compared with exact equals, so "named" and "Named" differ; nothing
	 * in this class limits it to these two values.
	 */
	public static final String USER_TYPE_CONCURRENT = "Concurrent"; // CONCURRENT USERS
	
	// Constants for Products
	public static final int PRODUCT_TYPE_SMD = 1; // SMD
	public static final int PRODUCT_TYPE_XREPORTS = 2; // XREPORTS
	public static final int PRODUCT_TYPE_BIPLUS = 3; // BIPLUS
	public static final int PRODUCT_TYPE_XPACK = 4;  // XPACK
	
	// Constants for version of the Producs
	public static final int PRODUCT_VERSION_30 = 1; // SMD, XREPORTS
	/**
	 * The stored values are the codes 1 and 2, not the version numbers 30 and 35.
	 */
	public static final int PRODUCT_VERSION_35 = 2; // SMD, XREPORTS, BIPLUS, XPACK
	
	
	//Types of Licenses
	public static final int LIC_TYPE_NORMAL = 1; //  Normal license
	public static final int LIC_TYPE_OEM = 2; // OEM License 
	/**
	 * When licType reaches LicenseRestrictions as 3 or 4, createLicenseRestrictions overwrites its
	 * -1 and true defaults with fixed limit sets; other values keep those defaults.
	 */
	public static final int LIC_TYPE_CE = 3; // Community Edition License
	public static final int LIC_TYPE_CE_SUPP = 4; // Supported Community Edition License
	
	private String env; // DEV/PROD/Test 
	private String envName; // Description of the environment
	private String customerName; // Name of the Organization / Company that license key is generated for 
	private String databaseName; // Name of the Database 
	private String databaseId;   // Identifier for the Database
	private String userType; // NAMED or CONCURRENT 
	/**
	 * A default-constructed instance is product 3, version code 2 and license type 3; the full
	 * constructor overwrites all three.
	 */
	private int product = PRODUCT_TYPE_BIPLUS; // Type of the product (for ex. SmartDataViewer or BI+)
	private int productVersion = PRODUCT_VERSION_35; // Version of the Product
	private int licType = LIC_TYPE_CE; // Type of the License. For example Community Edition, OEM
	/**
	 * Character i is read as the flag for featureNames[i]. getFeaturesMap handles at most 12
	 * characters, and isOEM needs at least 11 when the string is non-empty.
	 */
	private String features;       // Features that are enabled for the Product. Represented as '111110000' format. Different positions in the string mean different features.
	private String orderInfo;
	private String otherInfo;
	private String key;   // License Key string
	private Date expiry; // Expiry Date of the License
	private int appUsers;  // Count of Application Users
	private int adminUsers; // Count of Admin users. 
	private int devUsers;  // Count of Developer Users.
	private int powerUsers;  // Count of Power Users.
	private int remoteUsers; // Count of Remote APA users.
	private String message; // Message
	private int messageCode= 0;  // Message Code
	
	/**
	 * Order matters: index i names the flag at character i of features, so reordering or inserting
	 * entries shifts the meaning of every later character. This array is not part of equals,
	 * hashCode or toString.
	 */
	private String[] featureNames = {
			"SCHEDULE_REPORT", 
			"EMAIL_REPORT", 
			"STATIC_REPORT",
			"OPEN_REPORT",
			"PIVOT_ANALYSIS",
			"SEND_SMS",
			"GRAPHICAL_EXPLORER",
			"TREATMENT",
			"COMMENTS",
			"NOTES",
			"OPEN_AS",
			"SQL_EDIT_MANUAL"
	}; 
	
	public LicenseKeyDetails() {
	}
	
	/**
	 * Sets thirteen fields. env, envName, customerName, orderInfo, otherInfo, key, message and
	 * messageCode keep their defaults and must be set through setters.
	 */
	public LicenseKeyDetails(int product, int productVersion, String databaseName, String databaseId, String userType, int licType, 
						String features, Date expiry, int appUsers, int adminUsers, int devUsers, int powerUsers, int remoteUsers) {
		this.product = product;
		this.productVersion = productVersion;
		this.databaseName = databaseName;
		this.databaseId = databaseId;
		this.userType = userType;
		this.licType = licType;
		this.features = features;
		// Stores a clone so later changes to the caller's Date do not move this expiry; null stays
		// null.
		this.expiry = expiry == null ? null : (Date)expiry.clone();
		this.appUsers = appUsers;
		this.adminUsers = adminUsers;
		this.devUsers = devUsers;
		this.powerUsers = powerUsers;
		this.remoteUsers = remoteUsers;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getEnvName() {
		return envName;
	}

	public void setEnvName(String envName) {
		this.envName = envName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(String databaseId) {
		this.databaseId = databaseId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public int getProduct() {
		return product;
	}

	public void setProduct(int product) {
		this.product = product;
	}

	public int getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(int productVersion) {
		this.productVersion = productVersion;
	}

	public int getLicType() {
		return licType;
	}

	public void setLicType(int licType) {
		this.licType = licType;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Date getExpiry() {
		// Returns a copy, so mutating the result leaves the stored expiry unchanged.
		return expiry == null ? null : (Date)expiry.clone();
	}

	public void setExpiry(Date expiry) {
		this.expiry = expiry == null ? null : (Date)expiry.clone();
	}

	public int getAppUsers() {
		return appUsers;
	}

	public void setAppUsers(int appUsers) {
		this.appUsers = appUsers;
	}

	public int getAdminUsers() {
		return adminUsers;
	}

	public void setAdminUsers(int adminUsers) {
		this.adminUsers = adminUsers;
	}

	public int getDevUsers() {
		return devUsers;
	}

	public void setDevUsers(int devUsers) {
		this.devUsers = devUsers;
	}

	public int getPowerUsers() {
		return powerUsers;
	}

	public void setPowerUsers(int powerUsers) {
		this.powerUsers = powerUsers;
	}

	public int getRemoteUsers() {
		return remoteUsers;
	}

	public void setRemoteUsers(int remoteUsers) {
		this.remoteUsers = remoteUsers;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(int messageCode) {
		this.messageCode = messageCode;
	}
	
	/**
	 * Returns true only when Utils.checkNullEmpty does not report features as null or empty and
	 * the character at index 10 is '0'; that index is the OPEN_AS position in featureNames. The
	 * result reads the flag string, not licType, so LIC_TYPE_OEM plays no part. A non-empty string
	 * shorter than 11 characters makes charAt throw StringIndexOutOfBoundsException.
	 */
	public boolean isOEM() {
		if(!Utils.checkNullEmpty(features) && features.charAt(10) == '0')
			return true;
		return false;
	}
	
	/**
	 * Builds a new map on each call, with one entry per character of features keyed by the
	 * featureNames entry at the same index; for example, the ninth character sets key COMMENTS.
	 * When Utils.checkNullEmpty rejects features, the map is empty. A string longer than 12
	 * characters runs past featureNames and throws ArrayIndexOutOfBoundsException.
	 */
	public Map<String, String> getFeaturesMap() {
		Map<String, String> ret = new HashMap<String, String>();
		if(!Utils.checkNullEmpty(features)) {
			for(int i = 0; i < features.length(); i++) {
				// Each character is tested against "1" with Utils.checkEqualsIgnoreNull; any
				// character it does not accept yields "0", not only the character '0'.
				if(Utils.checkEqualsIgnoreNull(features.charAt(i), "1"))
					ret.put(featureNames[i], "1");
				else 
					ret.put(featureNames[i], "0");
			}
		}
		return ret;
	}
	
	
	/**
	 * Folds every field that equals compares, in a fixed order with multiplier 31, so equal
	 * objects hash alike; expiry contributes Date.hashCode, which is derived from its millisecond
	 * time. Keep this list and equals in step when adding fields.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + adminUsers;
		result = prime * result + appUsers;
		result = prime * result + ((customerName == null) ? 0 : customerName.hashCode());
		result = prime * result + ((databaseId == null) ? 0 : databaseId.hashCode());
		result = prime * result + ((databaseName == null) ? 0 : databaseName.hashCode());
		result = prime * result + devUsers;
		result = prime * result + ((env == null) ? 0 : env.hashCode());
		result = prime * result + ((envName == null) ? 0 : envName.hashCode());
		result = prime * result + ((expiry == null) ? 0 : expiry.hashCode());
		result = prime * result + ((features == null) ? 0 : features.hashCode());
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + licType;
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + messageCode;
		result = prime * result + ((orderInfo == null) ? 0 : orderInfo.hashCode());
		result = prime * result + ((otherInfo == null) ? 0 : otherInfo.hashCode());
		result = prime * result + powerUsers;
		result = prime * result + product;
		result = prime * result + productVersion;
		result = prime * result + remoteUsers;
		result = prime * result + ((userType == null) ? 0 : userType.hashCode());
		return result;
	}

	/**
	 * Compares field by field and returns false at the first difference; strings and expiry use
	 * equals, with null matching only null. Because the check is instanceof, a subclass instance
	 * can be equal to a plain instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof LicenseKeyDetails))
			return false;
		LicenseKeyDetails other = (LicenseKeyDetails) obj;
		if (adminUsers != other.adminUsers)
			return false;
		if (appUsers != other.appUsers)
			return false;
		if (customerName == null) {
			if (other.customerName != null)
				return false;
		} else if (!customerName.equals(other.customerName))
			return false;
		if (databaseId == null) {
			if (other.databaseId != null)
				return false;
		} else if (!databaseId.equals(other.databaseId))
			return false;
		if (databaseName == null) {
			if (other.databaseName != null)
				return false;
		} else if (!databaseName.equals(other.databaseName))
			return false;
		if (devUsers != other.devUsers)
			return false;
		if (env == null) {
			if (other.env != null)
				return false;
		} else if (!env.equals(other.env))
			return false;
		if (envName == null) {
			if (other.envName != null)
				return false;
		} else if (!envName.equals(other.envName))
			return false;
		if (expiry == null) {
			if (other.expiry != null)
				return false;
		} else if (!expiry.equals(other.expiry))
			return false;
		if (features == null) {
			if (other.features != null)
				return false;
		} else if (!features.equals(other.features))
			return false;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		if (licType != other.licType)
			return false;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		if (messageCode != other.messageCode)
			return false;
		if (orderInfo == null) {
			if (other.orderInfo != null)
				return false;
		} else if (!orderInfo.equals(other.orderInfo))
			return false;
		if (otherInfo == null) {
			if (other.otherInfo != null)
				return false;
		} else if (!otherInfo.equals(other.otherInfo))
			return false;
		if (powerUsers != other.powerUsers)
			return false;
		if (product != other.product)
			return false;
		if (productVersion != other.productVersion)
			return false;
		if (remoteUsers != other.remoteUsers)
			return false;
		if (userType == null) {
			if (other.userType != null)
				return false;
		} else if (!userType.equals(other.userType))
			return false;
		return true;
	}

	/**
	 * Comma-joined summary in constructor order without product; env, envName, customerName, key,
	 * orderInfo, otherInfo, message and messageCode are left out, and expiry prints through
	 * Date.toString.
	 */
	@Override
	public String toString() {
		return productVersion + ", " + databaseName + ", " + databaseId + ", " + userType + ", " + licType + ", " + features + ", "
				+ expiry + ", " + appUsers + ", " + adminUsers + ", " + devUsers + ", " + powerUsers + ", " + remoteUsers;
	}

}
