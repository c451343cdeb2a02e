/*
 * Holds an in-memory list of map locations parsed from a postcode CSV and resolves lookup keys
 * against it. loadConfig reads the whole stream as UTF-8 and hands it to parseLocationCsv, which
 * appends to the shared locations list; findLocation and findLocations only read that list, by
 * linear scan. The single instance is created eagerly, so loadConfig must run before any postcode
 * or city lookup can succeed.
 */
package com.prinonex.server.map;

import com.prinonex.common.MapKey;
import com.prinonex.common.SMDMapLocation;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registry of map locations loaded from a postcode CSV, looked up by coordinates, postcode or city.
 */
public final class MapLocationRegistry {

	private static MapLocationRegistry instance = new MapLocationRegistry();

	private List<SMDMapLocation> locations;
	/**
	 * Two parallel rows: index i of the full-name row corresponds to index i of the abbreviation
	 * row. The table is passed to Utils.getDatabaseString when matching a key's state.
	 */
	private static final String[][] STATE_NAMES = 
		{{"Australian Capital Territory", "New South Wales", "Northern Territory", "Queensland", "Victoria", "South Australia", "Western Australia", "Tasmania"},
		{"ACT", "NSW", "NT", "QLD", "VIC", "SA", "WA", "TAS"}};

		private MapLocationRegistry(){
			locations = new ArrayList<SMDMapLocation>();
		}

		public static MapLocationRegistry getInstance(){
			return instance;
		}

		/**
		 * Returns one entry per key, in key order, including null wherever a key could not be
		 * resolved.
		 */
		public List<SMDMapLocation> findLocations(List<MapKey> keys){

			List<SMDMapLocation> retval = new ArrayList<SMDMapLocation>();
			Iterator<MapKey> it = keys.iterator();
			while (it.hasNext()){
				MapKey mk = it.next();
				SMDMapLocation loc = findLocation(mk);
				retval.add(loc);
			}
			return retval;
		}

		/**
		 * Tries the sources in priority order: explicit coordinates, then postcode, then city. A
		 * key with none of these yields null.
		 */
		public SMDMapLocation findLocation(MapKey mk){

			// With both coordinates present the registry is not consulted: a new location is built
			// from the key's own fields and carries the key's postcode if it has one.
			if (!Utils.checkNullEmpty(mk.getLatitude()) && !Utils.checkNullEmpty(mk.getLongitude())){
				SMDMapLocation loc = new SMDMapLocation(mk.getCountry(), mk.getState(), mk.getCity(), 
						Utils.getDouble(mk.getLatitude()), Utils.getDouble(mk.getLongitude()));
				if (!Utils.checkNullEmpty(mk.getPostcode())){
					loc.addPostcode(mk.getPostcode());
				}
				return loc;
			}

			// Returns the first registered location for which isEquals(cd, 1) holds, or null after
			// a debug log.
			if (!Utils.checkNullEmpty(mk.getPostcode())){
				SMDMapLocation retval = null;
				String cd = mk.getPostcode();
				for (int i=0;i<locations.size();i++){
					SMDMapLocation loc = locations.get(i);
					if (loc.isEquals(cd, 1)){
						retval = loc;
						break;
					}
				}
				if (retval == null){
					LogManager.logDebug("Unable to find location for postcode: " + cd);
				}
				return retval;
			}

			if (!Utils.checkNullEmpty(mk.getCity())){
				SMDMapLocation retval = null;
				String cd = mk.getCity();
				String state = mk.getState();
				// scd is the state converted through STATE_NAMES; when it is empty, the scan below
				// matches on the city alone.
				String scd  = Utils.getDatabaseString(STATE_NAMES, state);
				if (mk.getType() == 2){//if the value is just state, we check city = state code
					cd = scd;					
				}

				for (int i=0;i<locations.size();i++){
					SMDMapLocation loc = locations.get(i);
					if (!Utils.checkNullEmpty(scd)){
						if (loc.isEquals(scd, 4) && loc.isEquals(cd, 2)){
							retval = loc;
							break;
						}
					}
					else if (loc.isEquals(cd, 2)){
						retval = loc;
						break;
					}
				}
				if (retval == null){
					LogManager.logDebug("Unable to find location for city: " + cd + (Utils.checkNullEmpty(scd)? "" : " , state code: " + scd));
				}
				return retval;
			}

			return null;
		}

		/**
		 * Each row is split on commas into postcode, city, state, latitude and longitude, in that
		 * column order.
		 */
		private void parseLocationCsv(String country, String value){
			//CSV input
			List<String> rows = Utils.getValueAsList(value, "\n");
			Map<SMDMapLocation, SMDMapLocation> map = new HashMap<SMDMapLocation, SMDMapLocation>();
			for (int i=0;rows != null && i<rows.size();i++) {
				String row = rows.get(i);
				List<String> rdata = Utils.getValueAsList(row, ",");
				String postcode = Utils.getString(rdata.get(0)).trim();
				String state = Utils.getString(rdata.get(2)).trim();
				String city = Utils.getString(rdata.get(1)).trim();
				double latitude = Utils.getDouble(Utils.getString(rdata.get(3)).trim());
				double longitude = Utils.getDouble(Utils.getString(rdata.get(4)).trim());
				SMDMapLocation loc = new SMDMapLocation(country, state, city, latitude, longitude);

				// Rows whose locations compare equal under SMDMapLocation's equals and hashCode
				// collapse into one entry that gathers all their postcodes. The map lives only for
				// this call, so a later load does not merge with locations already in the list.
				SMDMapLocation existingLoc= map.get(loc);
				if (existingLoc==null){
					existingLoc = loc;
					locations.add(existingLoc);		
					map.put(loc, existingLoc);
				}
				existingLoc.addPostcode(postcode);
			}			
		}

		public void loadConfig(InputStream in) throws IOException{
			LogManager.logInfo("Parsing Map configuration");
			byte[] bts = Utils.readInputStream(in);
			String value = new String(bts, "UTF-8");
			parseLocationCsv("Australia", value);
			LogManager.logInfo("Map parsing done");
		}
}
