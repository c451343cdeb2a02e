/*
 * Keeps report data in one process-wide in-memory map whose size is bounded, with the size limit
 * and expiry time read from SMDDefaults and rebuilt when certain configuration reloads arrive.
 * Callers use the singleton's put and get. Put checks the byte budget first and, when the new
 * value would exceed it, asks the inner CacheMap to evict the least recently used entries. A
 * CacheCleaner task on the server thread pool wakes at a quarter of the expiry time and removes
 * entries idle for longer than that time. Removing an entry drops the temporary tables recorded in
 * its ReportData.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.ReportData;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.ServerException;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

public final class MemoryCacheManager implements ConfigReloadListener
{
   /**
    * Created eagerly when the class is initialised, so ServerManager must already be usable then:
    * the constructor registers for reloads and submits the cleaner to its thread pool.
    */
   private static MemoryCacheManager instance = new MemoryCacheManager();

   private CacheMap cache;
   /**
    * Byte budget for the summed sizes that callers pass to put; configure replaces this initial
    * value before any use.
    */
   private long maxMemorySize = 5 * 1024 * 1000L; //5 MB Maximum Memory for Caching Data
   private MemoryCacheManager()
   {
      ServerManager.getInstance().addReloadListener(this);
      configure();
   }

   public void configure()
   {
      // The configured amount is multiplied by 1024 * 1000, so a setting of 5 gives 5,120,000
      // bytes.
      this.maxMemorySize = SMDDefaults.getInstance().getCacheMemorySize()*  1024 * 1000L;
      // Expiry minutes become milliseconds, so 30 gives 1,800,000 ms. The new CacheMap starts
      // empty and starts its own cleaner, so entries in the previous map can no longer be reached
      // from here.
      cache = new CacheMap(SMDDefaults.getInstance().getCacheExpireTime()*60*1000L);
   }

   @Override
   public void onConfigReload(ConfigReloadEvent event) throws ServerException
   {
      // Only event types 1 and 8 rebuild the cache; every other type leaves it untouched. The old
      // cleaner is cancelled first because configure replaces the map that holds the only
      // reference to its task.
      if(event.getType() == 1 || event.getType() == 8)
      {
         cache.stopCleaner();
         configure();
      }
   }

   public void shutdown()
   {
      cache.stopCleaner();
      LogManager.logDebug("Memory Cache Manager closed");
   }

   public static MemoryCacheManager getInstance()
   {
      return instance;
   }

   /**
    * The size is whatever the caller reports; nothing here measures the value. On success this
    * returns what putEntry returns: the CacheEntry previously stored under the key, or null. It
    * also returns null, without storing anything, when eviction cannot free enough room.
    */
   public synchronized Object put(Object key, Object value, long size, String env)
   {
      // The check uses the current total, which still includes any entry this key is about to
      // replace.
      if(cache.getTotalSize() + size > maxMemorySize)
      {
         if(!cache.evictForSpace(size)) //evict page to make room for new data
         {
            LogManager.logDebug("No room for more object, cache is full");
            return null; //eviction failed
         }
      }

      Object tval = cache.putEntry(key, value, size, env);
      LogManager.logDebug("Putting object in memory: " + key + ", Cache Size: " + cache.getTotalSize());
      return tval;
   }

   public synchronized Object get(Object key)
   {
      // A hit refreshes the entry's last-used time, which postpones both idle expiry and eviction
      // for that entry.
      Object tval = cache.get(key);
      if(tval != null)
         LogManager.logDebug("Data found in memory for :" + key);

      return tval;
   }

   /**
    * HashMap from caller key to CacheEntry that also keeps a running total of entry sizes.
    * totalSize changes only in putEntry and remove, so entries must enter and leave only through
    * those methods for the total to stay right.
    */
   @edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD")
  private static class CacheMap extends HashMap<Object, Object> implements Expirable
   {
    private static final long serialVersionUID = -2961109962539377143L;

	private long maxAgeMillis;
      private CacheCleaner cleaner;
      private long totalSize;
      private Future<?> cleanerTask;

      public CacheMap(long maxAge)
      {
         this.maxAgeMillis = maxAge;
         // The cleaner interval is a quarter of the maximum age: 1,800,000 ms gives a sweep every
         // 450,000 ms. An entry can therefore outlive its limit by up to one interval.
         cleaner = new CacheCleaner(this, (long)(maxAgeMillis * 0.25));
         cleanerTask = ServerManager.getInstance().getThreadPool().submit(cleaner);
      }

      public void stopCleaner()
      {
         if(cleanerTask != null)
         {
            // cancel(true) interrupts the cleaner thread, which ends its loop through the
            // InterruptedException branch.
            cleanerTask.cancel(true);
         }
      }

      public synchronized Object putEntry(Object key, Object obj, long size, String env)
      {
         // When the key already exists, its old size is subtracted before the new one is added, so
         // the total counts each key once.
         CacheEntry cval = (CacheEntry)super.get(key);
         if(cval != null)
         {
            totalSize -= cval.getSize();
         }

         totalSize += size;
         return super.put(key, new CacheEntry(key, obj, size,env));
      }

      @Override
      public synchronized Object get(Object key)
      {
         // Returns the stored value rather than the CacheEntry, and getValue touches the entry.
         CacheEntry entry = (CacheEntry)super.get(key);
         if(entry != null)
         {
            return entry.getValue();
         }
         return null;
      }

      @Override
      public synchronized Object remove(Object key)
      {
         // Every value removed this way is cast to ReportData. Anything stored in this cache must
         // therefore be a ReportData, or removal, expiry and eviction throw ClassCastException.
         CacheEntry entry = (CacheEntry)super.get(key);
         if(entry != null)
         {
            totalSize -= entry.getSize();
            super.remove(key);

            ReportData data = (ReportData)entry.getValue();
            // Up to three temporary tables are dropped. Each drop has its own try, so an
            // SQLException on one is logged and the others are still attempted. The entry is
            // already out of the map at this point.
            if(data.getDatabaseTableNameOracle() != null)
            {
               try
               {
                  HsqldbManager.getInstance().dropTable(entry.getEnvironment(),data.getDatabaseTableNameOracle(),3);
               }
               catch (SQLException e)
               {
                  LogManager.logError("Unable to drop temp table: " + data.getDatabaseTableNameOracle(), e);
               }
            }

            if(data.getDatabaseTableNameRepository() != null)
            {
               try
               {
                  HsqldbManager.getInstance().dropTable(entry.getEnvironment(),data.getDatabaseTableNameRepository(),2);
               }
               catch (SQLException e)
               {
                  LogManager.logError("Unable to drop temp table: " + data.getDatabaseTableNameRepository(), e);
               }
            }

            if(data.getDatabaseTableNameHSQLDB() != null)
            {
               try
               {
                  HsqldbManager.getInstance().dropTable(entry.getEnvironment(), data.getDatabaseTableNameHSQLDB(), 1);
               }
               catch (SQLException e)
               {
                  LogManager.logError("Unable to drop temp table: " + data.getDatabaseTableNameHSQLDB(), e);
               }
            }

            return entry.getValue();
         }
         return null;
      }

      public synchronized void removeExpired()
      {
         // Keys are copied first because remove changes the map while the loop runs.
         List<Object> keys = new ArrayList<Object>(super.keySet());
         for(Object key : keys)
         {
            CacheEntry entry = (CacheEntry)super.get(key);
            if(entry != null)
            {
               // Age is measured from the last use, not from creation, so an entry that is read
               // regularly never expires here.
               if(entry.getAge() > maxAgeMillis)
               {
                  remove(key);
               }
            }
         }
         // Called after every sweep, whether or not anything was removed.
         ServerManager.manageMemory(true);
      }

      public synchronized boolean evictForSpace(long size)
      {
    	  // Eviction is refused outright when the request exceeds everything cached. For example,
    	  // asking for 6,000,000 bytes while 4,000,000 are held returns false, and put stores
    	  // nothing.
    	  if(size > getTotalSize())
    		  return false; //if the object size >totalsize return false

    	  int minEvictSize = 0;

    	  // Large requests only evict similarly large entries. Above 1,000,000 bytes, only entries
    	  // of at least 1,000,000 are removed; above 100,000, only entries of at least 100,000;
    	  // otherwise any entry qualifies. A 250,000-byte request therefore skips every
    	  // 50,000-byte entry.
    	  if(size > 1000000)
         {
            minEvictSize = 1000000;
         }
         else if(size > 100000)
         {
            minEvictSize = 100000;
         }

    	  @SuppressWarnings("unchecked")
		  Collection<Object> eSet = values();
    	   // The values are copied into a list so that sorting and removal do not touch the live
    	   // map view.
    	   List<Object> lst = new ArrayList<Object>(eSet);

    	   // oldest entries first
    	   Collections.sort(lst, new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {
				// Compares last-used times, so entries with equal ages compare as equal.
				return Long.compare(((CacheEntry)o1).lastUsedTime, ((CacheEntry)o2).lastUsedTime);

			}});


    	      long es =0;
    	      // Entries are removed least recently used first until the freed bytes reach size.
    	      // The target is size freed bytes, not a total plus size that fits under the budget.
    	      for(int i=0;i<lst.size();i++)
    	      {
    	    	  CacheEntry chk = (CacheEntry)lst.get(i);
    	    	  if(chk.getSize() >= minEvictSize) //minEvictSize is the minimum size to evict.
    	    	  {
    	    		  remove(chk.getKey());
    	    		  LogManager.logDebug("Removing from cache Key: " +chk.getKey() + ", Size: " + chk.getSize());
    	    		  es+=chk.getSize();
    	    	  }
    	    	  if(es>=size)
    	    		  return true;
    	      }

    	   // Reached when all qualifying entries together free less than size; entries already
    	   // removed stay removed.
    	   return false; //eviction failed
      }

      public long getTotalSize()
      {
         return totalSize;
      }
   }

   /**
    * Loop that sleeps for the interval and then asks its Expirable to purge, repeating until it is
    * interrupted.
    */
   private static class CacheCleaner implements Runnable, Serializable
   {
      private static final long serialVersionUID = 5819976568737247134L;
      private long intervalMillis;
      private Expirable expirable;

      public CacheCleaner(Expirable expirable, long interval)
      {
         this.expirable = expirable;
         this.intervalMillis = interval;
      }

      @Override
      public void run()
      {
         while(true)
         {
            try
            {
               // Sleeping comes first, so the first sweep happens one interval after the task is
               // submitted.
               Thread.sleep(intervalMillis);
               expirable.removeExpired();
            }
            catch (InterruptedException e)
            {
               LogManager.logDebug("Memmory cache clean thread interrupted");
               break;
            }
         }
      }
   }

   /**
    * Holds a cached value together with its caller-reported size, its key, and the environment
    * used when dropping its tables. The eviction comparator reads lastUsedTime directly.
    */
   private static class CacheEntry
   {
      private Object key;
      private Object value;
      private long size;
      private long lastUsedTime;
      private String environment;
      public CacheEntry(Object key, Object value, long size, String environment)
      {
         this.key = key;
         this.value = value;
         this.size = size;
         this.environment = environment;
         touch();
      }

      private void touch()
      {
         lastUsedTime = System.currentTimeMillis();
      }

      /**
       * Time since the last touch, which is idle time rather than time since creation.
       */
      public long getAge()
      {
         return System.currentTimeMillis() - lastUsedTime;
      }

      public long getSize()
      {
         return size;
      }

      public Object getKey()
      {
         return key;
      }

      public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	/**
	 * Every read resets the last-used time, including the read inside CacheMap.remove.
	 */
	public Object getValue()
      {
         touch();
         return value;
      }
   }

   /**
    * CacheMap implements this so the cleaner depends only on removeExpired.
    */
   public static interface Expirable
   {
      public void removeExpired();
   }
}
