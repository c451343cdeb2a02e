/*
 * Provides named, process-wide groups of small LRU caches, addressed by an integer type plus one
 * to three keys. Each public accessor routes by type. The six types with a map of their own use
 * the keys directly, while every other type goes into the shared default map with its type number
 * as an extra leading key. Stored values are wrapped in TimedValue, and a sweeper task drops any
 * entry created more than twelve hours ago. Turning the cache off makes reads return null and
 * writes do nothing, while removals still work.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.ReportDetails;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.commons.collections15.keyvalue.MultiKey;
import org.apache.commons.collections15.map.LRUMap;
import org.apache.commons.collections15.map.MultiKeyMap;

/*
* Cache types 1, 2, 3, 5, 7 and 9 have their own maps; type 1 holds report details.
* All other types share the type 0 map, keyed by the type number first.
**/


public final class NamedCache
{
   /**
    * Filled lazily by getInstance, one instance per name; entries are never removed.
    */
   private static Map<String, NamedCache> instances = new HashMap<String, NamedCache>();
   /**
    * Twelve hours, or 43,200,000 ms, measured from when a value was stored.
    */
   private static final long MAX_AGE_MS = 12 * 60 * 60 * 1000L;

   private boolean enabled = true;
   private MultiKeyMap reportCache;
   private MultiKeyMap dataCache;
   private MultiKeyMap countCache;
   private MultiKeyMap defaultCache;
   private MultiKeyMap sessionCache;
   private LRUMap smallLruCache;
   private LRUMap tempCache;

   public static final int CACHE_TYPE_0 = 0;
   public static final int CACHE_TYPE_1 = 1;
   public static final int CACHE_TYPE_2 = 2;
   public static final int CACHE_TYPE_3 = 3;
   public static final int CACHE_TYPE_4 = 4;
   public static final int CACHE_TYPE_5 = 5;
   public static final int CACHE_TYPE_6 = 6;
   public static final int CACHE_TYPE_7 = 7;
   public static final int CACHE_TYPE_8 = 8;
   public static final int CACHE_TYPE_9 = 9;
   public static final int CACHE_TYPE_10 = 10;
   public static final String ALL_TOKEN = "ALL";
   public static final int CACHE_TYPE_11 = 11;
   public static final int CACHE_TYPE_12 = 12;
   public static final int CACHE_TYPE_13 = 13;
   public static final int CACHE_TYPE_14 = 14;
   public static final int CACHE_TYPE_15 = 15;
   public static final int CACHE_TYPE_16 = 16;


   private Future<?> cleanerTask;

   private NamedCache(String name)
   {
      resetCaches();
   }

   /**
    * Replaces every map with a new, empty one of fixed capacity, so all cached values are dropped,
    * and starts a new sweeper task. Types 2 and 9 get plain LRUMaps; the other maps are
    * MultiKeyMaps backed by LRUMaps.
    */
   public void resetCaches()
   {
      this.reportCache = MultiKeyMap.decorate(new LRUMap(1000));
      this.dataCache = MultiKeyMap.decorate(new LRUMap(1000));
      this.smallLruCache = new LRUMap(100);
      this.countCache = MultiKeyMap.decorate(new LRUMap(1000));
      this.defaultCache = MultiKeyMap.decorate(new LRUMap(2000));
      this.sessionCache = MultiKeyMap.decorate(new LRUMap(5000));
      this.tempCache = new LRUMap(100);

      // The callback runs purgeExpired, and the sweeper is given a period of 60 * 60 * 1000 =
      // 3,600,000 ms.
      PeriodicSweeper sweeper = new PeriodicSweeper(new Refreshable(){

			@Override
			public void refresh() {
				
				purgeExpired();
			}
    	  
      }, 60 * 60 * 1000L);
      cleanerTask = ServerManager.getInstance().getThreadPool().submit(sweeper);
   }


   public static NamedCache getInstance(String name)
   {
      NamedCache cache = instances.get(name);
      if(cache == null)
      {
         cache = new NamedCache(name);
         instances.put(name, cache);
      }
      return cache;
   }

   public void onConfigReload(ConfigReloadEvent event) throws ServerException
   {
      // The old task is cancelled before resetCaches because that call overwrites cleanerTask with
      // the new sweeper's handle.
      if(cleanerTask != null)
      {

    	  cleanerTask.cancel(true);
      }
      resetCaches();
   }

    /**
     * True for the types that have a map of their own. This decides routing, not how many keys a
     * map uses: types 2 and 9 are plain single-key maps.
     */
    private boolean isMultiKeyType(int type)
    {
      return type == CACHE_TYPE_1 || type == CACHE_TYPE_2 ||
             type == CACHE_TYPE_3 ||
             type == CACHE_TYPE_5 || type == CACHE_TYPE_7 || type == CACHE_TYPE_9;
    }

    /**
     * Any type without a map of its own falls back to defaultCache.
     */
    @SuppressWarnings("rawtypes")
	private Map getCache(int type)
    {
      switch(type)
      {
         case CACHE_TYPE_0: return defaultCache;
         case CACHE_TYPE_1: return reportCache;
         case CACHE_TYPE_2: return smallLruCache;
         case CACHE_TYPE_3: return countCache;
         case CACHE_TYPE_5: return dataCache;
         case CACHE_TYPE_7: return sessionCache;
         case CACHE_TYPE_9: return tempCache;
         default: return defaultCache;
      }
    }

   public boolean isEnabled()
   {
      return enabled;
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
      // Disabling also purges entries older than the maximum age. Younger entries stay, and they
      // become visible again once the cache is re-enabled.
      if(!enabled)
      {
         purgeExpired();
      }
   }

   public ReportDetails getReportDetails(String repositoryId, String reportId)
   {
      // Keys are ordered (reportId, repositoryId); removeReportsFor relies on the repository being
      // the second key.
      return (ReportDetails)getMultiValue(CACHE_TYPE_1,reportId, repositoryId);
   }

   public void putReportDetails(String repositoryId, String reportId, ReportDetails details)
   {
      putMultiValue(CACHE_TYPE_1,reportId, repositoryId, details);
   }

   public void invalidateReports(String repositoryId)
   {
      removeReportsFor(repositoryId);
   }

   public synchronized void removeReportsFor(String repositoryId)
   {
      @SuppressWarnings("rawtypes")
	  Map cache = getCache(CACHE_TYPE_1);
      // Keys are copied so that entries can be removed during iteration. A key matches when its
      // second element equals repositoryId: (R1, repoA) is removed for repoA, while a one-element
      // key is skipped.
      List<MultiKey> keys = new ArrayList<MultiKey>(cache.keySet());
      for(int i = 0; i < keys.size(); i++)
      {
         MultiKey key = keys.get(i);
         if(key.size() > 1 && Utils.checkEquals(key.getKey(1), repositoryId))
            cache.remove(key);
      }
   }

   /**
    * For example, type 4 with key k is read from defaultCache as ("4", k), and type 1 with key k
    * is read as the one-element MultiKey (k).
    */
   public Object getValue(int type, Object key)
   {
      // Multi-key types use the key on their own map; other types are looked up as (type, key) in
      // the shared map.
      if(isMultiKeyType(type))
        return getSingleValue(type, key);
      else
        return getMultiKeyValue(CACHE_TYPE_0, String.valueOf(type), key);
   }

   /**
    * Only types backed by a MultiKeyMap work with two keys: for types 2 and 9 the cast in
    * getMultiKeyValue throws ClassCastException. Type 6 with keys a and b becomes ("6", a, b) in
    * the shared map.
    */
   public Object getMultiValue(int type, Object key1, Object key2)
   {
      if(isMultiKeyType(type))
        return getMultiKeyValue(type, key1, key2);
      else
         return getTripleValue(CACHE_TYPE_0, String.valueOf(type), key1, key2);
   }

   public void putValue(int type, Object key, Object value)
   {
      if(isMultiKeyType(type))
        putSingleValue(type, key, value);
      else
        putMultiKeyValue(CACHE_TYPE_0, String.valueOf(type), key, value);
   }

   public void putMultiValue(int type, Object key1, Object key2, Object value)
   {
      if(isMultiKeyType(type))
        putMultiKeyValue(type, key1, key2, value);
      else
         putTripleValue(CACHE_TYPE_0, String.valueOf(type), key1, key2, value);
   }

   /**
    * For a shared-map type, removeAll on the type string drops every entry whose first key is that
    * string, which clears only that type from defaultCache.
    */
   public void clearType(int type)
   {
      if(isMultiKeyType(type))
        clearMap(type);
      else
        removeKey(CACHE_TYPE_0, String.valueOf(type));
   }

   /**
    * For own-map types backed by a MultiKeyMap, this removes every entry whose first key is key.
    * For types 2 and 9 it removes that single mapping.
    */
   public void clearType(int type, Object key)
   {
      if(isMultiKeyType(type))
        removeKey(type, key);
      else
        removePairKey(CACHE_TYPE_0, String.valueOf(type), key);
   }

   public void removeMultiValue(int type, Object key1, Object key2)
   {
      if(isMultiKeyType(type))
         removePairKey(type, key1, key2);
      else
         removeTripleKey(CACHE_TYPE_0, String.valueOf(type), key1, key2);
   }

   /**
    * Removes the report details whose second key is objId and every type 5 entry whose first key
    * is objId.
    */
   public void invalidateKey(String objId)
   {
      invalidateReports(objId);
      clearType(CACHE_TYPE_5, objId);
   }

   public void clearType2For(String objId)
   {
      clearType(CACHE_TYPE_2, objId);
   }

   public void clearFilterCache()
   {
      clearMap(CACHE_TYPE_3);
   }

   public void removeReports(String roleId)
   {
      removeReportsFor(roleId);
   }

   /**
    * Empties the entire type 1 map.
    */
   public void clearReportCache(String reportId)
   {
      clearMap(CACHE_TYPE_1);
   }

   public void clearType6()
   {
      clearType(CACHE_TYPE_6);
   }

   public void clearType7(boolean clearData)
   {
      clearType(CACHE_TYPE_7);
   }

   public void clearType8()
   {
      clearType(CACHE_TYPE_8);
   }
   public void removeType9Key(String key)
   {
      clearType(CACHE_TYPE_9, key);
   }

   /**
    * Works whether or not the cache is enabled, like every removal method here.
    */
   public synchronized void clearMap(int type)
   {
      getCache(type).clear();
   }

   private synchronized Object getSingleValue(int type, Object key1)
   {
      if(!isEnabled())
         return null;

      return unwrapValue(getCache(type).get(singleKey(type, key1)));
   }

   private synchronized Object getMultiKeyValue(int type, Object key1, Object key2)
   {
      if(!isEnabled())
         return null;

      // unwrapValue touches the TimedValue, but expiry uses creation age, so reads do not extend
      // an entry's lifetime.
      return unwrapValue(((MultiKeyMap)getCache(type)).get(key1, key2));
   }

   private synchronized Object getTripleValue(int type, Object key1, Object key2, Object key3)
   {
      if(!isEnabled())
         return null;

      return unwrapValue(((MultiKeyMap)getCache(type)).get(key1, key2, key3));
   }

   private synchronized void putSingleValue(int type, Object key1, Object value)
   {
      if(!isEnabled())
         return;

      // The TimedValue wrapper is required, because purgeExpiredType and unwrapValue cast every
      // stored value to TimedValue.
      getCache(type).put(singleKey(type, key1), new TimedValue<Object>(value));
   }

   @SuppressWarnings({"rawtypes", "unchecked"})
   private Object singleKey(int type, Object key)
   {
      // For types backed by a MultiKeyMap, a single key is wrapped as a one-element MultiKey so it
      // matches what the map stores. For types 2 and 9 the key is used as it is.
      return getCache(type) instanceof MultiKeyMap ? new MultiKey(new Object[]{key}) : key;
   }

   private synchronized void putMultiKeyValue(int type, Object key1, Object key2, Object value)
   {
      if(!isEnabled())
         return;

      ((MultiKeyMap)getCache(type)).put(key1, key2, new TimedValue<Object>(value));
   }

	private synchronized void putTripleValue(int type, Object key1, Object key2, Object key3, Object value)
	{
      if(!isEnabled())
         return;

      ((MultiKeyMap)getCache(type)).put(key1, key2, key3, new TimedValue<Object>(value));
   }

   @SuppressWarnings("rawtypes")
private synchronized void removeKey(int type, Object key)
   {
      // On a MultiKeyMap, removeAll(key) deletes every entry whose first element equals key, not
      // only the one-element key.
      Map cache = getCache(type);
      if(cache instanceof MultiKeyMap)
         ((MultiKeyMap)cache).removeAll(key);
      else
         cache.remove(key);
   }

   private synchronized void removePairKey(int type, Object key1, Object key2)
   {
      ((MultiKeyMap)getCache(type)).removeAll(key1, key2);
   }

   private synchronized void removeTripleKey(int type, Object key1, Object key2, Object key3)
   {
      ((MultiKeyMap)getCache(type)).removeAll(key1, key2, key3);
   }
   
   private Object unwrapValue(Object objMap)
    {
      if(objMap == null)
         return null;

      return ((TimedValue<?>)objMap).getValue();
    }

   public void clearAll()
   {
      // Covers each of the seven maps once; types without a map of their own live in type 0 and
      // are cleared with it.
      int[] caches = new int[]{CACHE_TYPE_1, CACHE_TYPE_5, CACHE_TYPE_2, CACHE_TYPE_3, CACHE_TYPE_7,
                               CACHE_TYPE_9, CACHE_TYPE_0};
      for(int type : caches)
         clearMap(type);
   }

   public void purgeExpired()
   {
      int[] caches = new int[]{CACHE_TYPE_1, CACHE_TYPE_5, CACHE_TYPE_2, CACHE_TYPE_3, CACHE_TYPE_7,
                               CACHE_TYPE_9, CACHE_TYPE_0};
      for(int type : caches)
         purgeExpiredType(type);
   }

   /**
    * Keys are copied first because entries are removed during the loop. An entry stored 13 hours
    * ago is removed even if it was read a minute ago.
    */
   public synchronized void purgeExpiredType(int type)
   {
      @SuppressWarnings("rawtypes")
	  Map cache = getCache(type);
      List<Object> keys = new ArrayList<Object>(cache.keySet());
      for(Object key : keys)
      {
         TimedValue<?> tv = (TimedValue<?>)cache.get(key);
         if(tv.getAge() > MAX_AGE_MS)
            cache.remove(key);
      }
   }

    /**
     * Cancels the sweeper without clearing any map; a later resetCaches starts a new sweeper.
     */
    public void stopCleaner()
   {
      if(cleanerTask != null)
      {
         cleanerTask.cancel(true);
      }
   }
    public static class EmptyHolder
    {

    }

public static void main(String args[])
	{
	}
}
