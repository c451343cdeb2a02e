/*
 * Describes a place by country, state, city, coordinates and a list of postcodes. isEquals tests
 * one lookup value against a single attribute, chosen by one of the ID_TYPE constants. Locations
 * are built through the constructor, and postcodes are added one at a time afterwards. equals()
 * and hashCode() compare name fields and coordinates but not postcodes, so two locations with
 * different postcode lists can be equal.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SMDMapLocation implements Serializable {
    private static final long serialVersionUID = 1770418291869063489L;
    
    private String country;
    private String state;
    private String city;
    private double latitude;
    private double longitude;
    private List<String> postcodes;
    
    /**
     * Selectors for isEquals; ID_TYPE_GEO_LOCATION is declared, but isEquals has no branch for it
     * and returns false for that type.
     */
    public static  final int ID_TYPE_POSTCODE = 1;
    public static  final int ID_TYPE_CITY_NAME = 2;
    public static  final int ID_TYPE_GEO_LOCATION = 3;
    public static  final int ID_TYPE_STATE_CODE = 4;
    
    public SMDMapLocation(String country, String state, String city, double latitude, double longitude) {
	this.country = country;
	this.state = state;
	this.city = city;
	this.latitude = latitude;
	this.longitude = longitude;
	// The postcode list starts empty; addPostcode is the only method here that fills it, and it
	// accepts duplicates and null.
	this.postcodes = new ArrayList<String>();
    }

    public void addPostcode(String postcode) {
	this.postcodes.add(postcode);
    }
    
    /**
     * Postcodes match exactly and are case-sensitive; city and state match ignoring case. For
     * example, "paris" matches city "Paris" under ID_TYPE_CITY_NAME. Any other idType returns
     * false. City or state must be non-null when matching by that type, because equalsIgnoreCase
     * is called on the stored field.
     */
    public boolean isEquals(String val, int idType) {
	if (idType == ID_TYPE_POSTCODE && this.postcodes.contains(val))
	    return true;
	if (idType == ID_TYPE_CITY_NAME && this.city.equalsIgnoreCase(val))
	    return true;    
	if (idType == ID_TYPE_STATE_CODE && this.state.equalsIgnoreCase(val))
	    return true;
	return false;
    }
    
    public String getCity() {
	return city;
    }

    public void setCity(String city) {
	this.city = city;
    }

    public String getState() {
	return state;
    }

    public void setState(String state) {
	this.state = state;
    }

    public String getCountry() {
	return country;
    }

    public void setCountry(String country) {
	this.country = country;
    }

    public double getLongitude() {
	return longitude;
    }

    public void setLongitude(double longitude) {
	this.longitude = longitude;
    }

    public double getLatitude() {
	return latitude;
    }

    public void setLatitude(double latitude) {
	this.latitude = latitude;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((city == null) ? 0 : city.hashCode());
	result = prime * result + ((country == null) ? 0 : country.hashCode());
	long temp;
	// Folds the two 32-bit halves of each double's bit pattern into an int, the same way
	// Double.hashCode does.
	temp = Double.doubleToLongBits(latitude);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	temp = Double.doubleToLongBits(longitude);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	result = prime * result + ((state == null) ? 0 : state.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	SMDMapLocation other = (SMDMapLocation) obj;
	if (city == null) {
	    if (other.city != null)
		return false;
	} else if (!city.equals(other.city))
	    return false;
	if (country == null) {
	    if (other.country != null)
		return false;
	} else if (!country.equals(other.country))
	    return false;
	// Comparing bit patterns rather than values makes NaN equal to NaN and treats 0.0 and -0.0 as
	// different, which keeps equals consistent with hashCode.
	if (Double.doubleToLongBits(latitude) != Double
		.doubleToLongBits(other.latitude))
	    return false;
	if (Double.doubleToLongBits(longitude) != Double
		.doubleToLongBits(other.longitude))
	    return false;
	if (state == null) {
	    if (other.state != null)
		return false;
	} else if (!state.equals(other.state))
	    return false;
	return true;
    }
}
