/*
 * Serves map tile images through three tiers: an in-memory LRU map, a directory tree under the
 * configured map directory, and finally the provider's tile server. getTile checks each tier in
 * turn and writes downloaded tiles back to disk and to memory. Cache access is guarded by the
 * instance's monitor, which evictExpired also holds. initCache creates the directories and starts
 * an hourly sweep on the server thread pool that drops entries older than twelve hours;
 * onConfigReload cancels that sweep and rebuilds everything.
 */
package com.prinonex.server.map;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.ConfigReloadEvent;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.PeriodicSweeper;
import com.prinonex.server.servlet.Refreshable;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.TimedValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.collections15.map.LRUMap;

/**
 * Singleton for managing Map Tiles
 */
public final class MapTileCache {

	private static MapTileCache instance = new MapTileCache();

	private static final String PROVIDER_OPENSTREET = "openstreet";
	private static final String PROVIDER_GOOGLE = "google";

	/** LRU Cache for Map Tiles. Size is limited to 1000 images. Theres a chance
	 * of duplicate tiles being downloaded and written to disk if there are multiple 
	 * requests for the same tile in close succession.
	 */
	private LRUMap<String, TimedValue<byte[]>> tileCache;

	/** 12 hrs */
	private static final long CACHE_EXPIRY_MILLIS = 12 * 60 * 60 * 1000;

	/**
	 * Handle to the hourly sweep, so close can cancel it; it is left unchanged if
	 * createMapDirectories throws before the sweep is submitted.
	 */
	private Future<?> refreshTask;

	private MapTileCache(){

		initCache();
	}
	
	/**
	 * The cache map is created before the directories, so tileCache exists even when directory
	 * creation throws and is logged; in that case the sweeper is not started.
	 */
	private void initCache(){
		try {
			tileCache = new LRUMap<String, TimedValue<byte[]>>(1000);
			createMapDirectories();
			PeriodicSweeper sweeper = new PeriodicSweeper(new Refreshable(){
				public void refresh() {
					evictExpired();
				}
			}, 60 * 60 * 1000);//1 hr
			// The sweep runs every hour while entries expire after twelve, so a tile can stay in
			// memory for up to about thirteen hours.
			refreshTask = ServerManager.getInstance().getThreadPool().submit(sweeper);
		} catch (IOException e) {
			LogManager.logError("Error in tile manager", e);
		}
	}

	public static MapTileCache getInstance(){
		return instance;
	}
	
	/**
	 * Rebuilding replaces tileCache with a fresh map, discarding memory-cached tiles, and
	 * re-creates the directories under the possibly changed map directory.
	 */
	public void onConfigReload(ConfigReloadEvent evt)throws ServerException{
		close();
		initCache();
	}
	
	public void close(){
		if (refreshTask != null){
			refreshTask.cancel(true);
		}
		LogManager.logDebug("Tile Cache closed");
	}

	/**
	 * Coordinates are strings of digits used verbatim in the key and the disk path, so x=03 and
	 * x=3 are cached as different tiles. Returns null for invalid coordinates.
	 */
	public byte[] getTile(int provider, String xi, String yi, String zi) throws IOException{

		// coordinates end up in file paths and URLs, so only plain numbers are accepted
		if (!isTileCoordinate(xi) || !isTileCoordinate(yi) || !isTileCoordinate(zi)){
			LogManager.logWarning("Invalid tile coordinates: " + xi + ":" + yi + ":" + zi);
			return null;
		}
		String key = tileKey(provider, xi, yi, zi);
		// Cache access is synchronized, like evictExpired.
		TimedValue<byte[]> bts;
		synchronized (this){
			bts = tileCache.get(key);
		}
		if (bts != null){
			LogManager.logTest("Tiles found in memory cache: " + key);
			return bts.getValue();
		}
		byte[] bts2 = loadTileFromDisk(provider, xi, yi, zi);
		if (bts2 != null){
			synchronized (this){
				tileCache.put(key, new TimedValue<byte[]>(bts2));
			}
			LogManager.logTest("Tiles found in disk cache: " + key);
			return bts2;
		}
		// A null download is still passed to saveTile and cached, so that key then answers null
		// from memory until the sweep evicts it.
		byte[] onlineBts = downloadTile(provider, xi, yi, zi);
		saveTile(provider, xi, yi, zi, onlineBts);
		synchronized (this){
			tileCache.put(key, new TimedValue<byte[]>(onlineBts));
		}
		if (onlineBts == null){
			LogManager.logWarning("Tile not found: " + key);
		}
		return onlineBts;
	}

	/**
	 * Accepts only one or more ASCII digits, rejecting null, empty strings, signs and separators.
	 */
	private static boolean isTileCoordinate(String value){
		return value != null && value.matches("\\d+");
	}

	/**
	 * Downloads the tile from the provider's tile server.
	 */
	private byte[] downloadTile(int provider, String xi, String yi, String zi) throws IOException{
		LogManager.logTest("Getting tile online: " + xi + ":" + yi + ":" + zi);
		String url = buildUrl(provider, xi, yi, zi);
		return Utils.download(url);
	}
	
	private String buildUrl(int provider, String xi, String yi, String zi){
		if (provider == 2){
			//Sample call for Google: http://mt.google.com/mt?w=2.43&x=32&y=333&zoom=10
			return "http://mt.google.com/mt?w=2.43&x=" + xi + "&y=" + yi + "&zoom=" + zi;
		}
		else{
			// The OpenStreetMap zoom is inverted from the incoming one: zi=4 requests zoom 13, and
			// zi=17 requests zoom 0.
			int z = 17 - Utils.getInt(zi);
			return "http://tile.openstreetmap.org/" + z + "/" + xi + "/" + yi + ".png";
		}
	}

	/**
	 * Example: provider 1 with x=3, y=5, z=10 gives P1Z10X3Y5. The provider number keeps tiles of
	 * different providers apart even when their coordinates are equal.
	 */
	private static String tileKey(int provider, String xi, String yi, String zi){
		return "P" + provider + "Z" + zi + "X" + xi + "Y" + yi;
	}

	/**
	 * Writes the tile to the provider's directory under the map directory
	 */
	private void saveTile(int provider, String xi, String yi, String zi, byte[] bts) throws IOException{
		
		LogManager.logTest("Save Map tile :" + xi + ":" + yi + ":" + zi);
		
		String prefix = tileDirectory(provider);
		// For x=3, y=5, z=10 the file is Z10/T3_5.png inside the provider directory, the same path
		// loadTileFromDisk reads. The zoom directory is created on demand.
		File tileDir = new File(prefix + File.separator + "Z" + zi);
		ensureDirectory(tileDir);
		File f = new File(tileDir, "T" + xi + "_" + yi + ".png");
		Utils.saveAsFile(f, bts);
	}
	
	/**
	 * Synchronized so that concurrent saves do not race on creating the same zoom directory. mkdir
	 * creates one level only, so the provider directory made by createMapDirectories must already
	 * exist.
	 */
	private synchronized void ensureDirectory(File dir) throws IOException{
		if (!dir.exists()){
			LogManager.logInfo("Map Directory created " + dir);
			if (!dir.mkdir()){
				throw new IOException("Map: Error creating Map Directory " + dir);
			}
		}
	}

	private byte[] loadTileFromDisk(int provider, String xi, String yi, String zi) throws IOException{

		String prefix = tileDirectory(provider);
		File f= new File(prefix + File.separator + "Z" + zi + File.separator + "T" + xi + "_" + yi + ".png");
		if (!f.exists()){
			return null;
		}
		return Utils.readFile(f);
	}
	
	/**
	 * Any provider other than 2 maps to the openstreet directory, matching the fallback in
	 * buildUrl.
	 */
	private String tileDirectory(int provider){
		if (provider == 2){
			return SMDConfiguration.getInstance().getMapDir() + File.separator + PROVIDER_GOOGLE;
		}
		else{
			return SMDConfiguration.getInstance().getMapDir() + File.separator + PROVIDER_OPENSTREET;
		}
	}

	private void createMapDirectories() throws IOException{
		
		String mapDir = SMDConfiguration.getInstance().getMapDir();
		// A missing map directory setting is logged and returns without creating anything or
		// throwing.
		if (Utils.checkNullEmpty(mapDir)){
			LogManager.logError(SMDResourceBundle.getInstance().getServerString("MapManager.NoMapDirInConfig.msg"));
			return;
		}
		File f = new File(mapDir);
		if (!f.exists()){
			LogManager.logInfo("Map Directory created " + mapDir);
			if (!f.mkdir()){
				throw new IOException("Map: Error creating Map Directory " + f);
			}
		}
		String[] dirs = new String[] {PROVIDER_OPENSTREET, PROVIDER_GOOGLE};
		for (int i=0;i<dirs.length;i++){
			f = new File(mapDir + File.separator + dirs[i]);
			if (!f.exists()){
				LogManager.logInfo("Map Directory created " + f);
				if (!f.mkdir()){
					throw new IOException("Map: Error creating Map Directory " + f);
				}
			}
		}
	}
	
	/**
	 * Keys are copied first because entries are removed during the loop; the method shares its
	 * monitor with getTile's synchronized blocks.
	 */
	private synchronized void evictExpired(){
		List<String> keys = new ArrayList<String>(tileCache.keySet());
		Iterator<String> it = keys.iterator();
		while (it.hasNext()){
			String key = it.next();
			TimedValue<byte[]> bt = tileCache.get(key);
			if (bt.getAge() > CACHE_EXPIRY_MILLIS){
				tileCache.remove(key);
			}
		}
	}
}
