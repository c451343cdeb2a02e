/*
 * Wraps a cached value with its creation time and last-access time; each getValue call updates the
 * access time.
 */
package com.prinonex.server.servlet;

public class TimedValue<T>
{
   private long lastAccessTime;
   private long createTime;
   private T value;

   public TimedValue(T value)
   {
      this.value = value;
      createTime = System.currentTimeMillis();
      touch();
   }

   private void touch()
   {
      lastAccessTime = System.currentTimeMillis();
   }
   public long getIdleTime()
   {
      return System.currentTimeMillis() - lastAccessTime;
   }

   /**
    * Measured from construction, so reads do not reset it; getIdleTime measures from the last read
    * instead.
    */
   public long getAge()
   {
      return System.currentTimeMillis() - createTime;
   }

   public T getValue()
   {
      touch();
      return value;
   }
}
