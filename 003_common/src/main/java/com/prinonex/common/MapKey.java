package com.prinonex.common;

import java.io.Serializable;

/**
 * What a map report row gives to find its location: explicit coordinates, a postcode, or a city
 * with its state and country. Type 2 marks a key that holds a state only.
 */
public class MapKey implements Serializable {
	private static final long serialVersionUID = 5209378262870532513L;

	private final String country;
	private final String state;
	private final String city;
	private final String postcode;
	private final String latitude;
	private final String longitude;
	private final int type;

	public MapKey(String country, String state, String city, String postcode, String latitude, String longitude, int type) {
		this.country = country;
		this.state = state;
		this.city = city;
		this.postcode = postcode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.type = type;
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public int getType() {
		return type;
	}
}
