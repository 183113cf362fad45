package com.qualara.vis.support.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class takes the place of hashtable as a run time, in memory caching mechanism.
 * It is designed for caches which are very large and need to have the life span of the
 * objects stated in the cache to be consistant and be able to handle thousands of
 * calles to put and get.
 * 
 * This call used a list of list which are used as a way to 'bucket' the keys.  The purge method
 * can fail, depending on if the use keys are requested to late and the cache is large enough. If
 * this happens, keys and object mappings will build up indefinetly.  It is possiable, to fix this
 * issue by calling hash.clean() before the class is fully de-refrenced, and on an action which
 * would send the object out of scope.
 */
public class ExpiringHashtable extends Hashtable {

  private static final int DEFAULT_MIN_LIFE        = 300;
  private static final int DEFAULT_PURGE_INTERVAL  = 60;

  private boolean    resetOnGet;
  private boolean    runFinalization;
  private int        minLife;
  private int        purgeInterval;
  private int        currentIndex;
  private int        indexMax;
  private ArrayList  currentBucket;
  private ArrayList  bucketContainer;
  private Map        bucketMap;

  private PurgeThread purgeThread = null;

  /**
   * Basic constructor - also sets the purge interval to 60 and minimum live to 300
   *
   */
  public ExpiringHashtable(){
    super();
    minLife       = DEFAULT_MIN_LIFE;
    purgeInterval = DEFAULT_PURGE_INTERVAL;
    resetOnGet    = true;
    runFinalization = false;
    initBuckets();
  }

  /**
   * Alternate constructor for declaring the cache life span and purge interval
   *
   */
  public ExpiringHashtable(int minLife, int purgeInterval){
    super();
    this.minLife = minLife;
    this.purgeInterval = purgeInterval;
    resetOnGet = true;
    runFinalization = false;
    initBuckets();
  }

  /**
   * Sets the bucket container and starts the purge thread, or updates the interval of
   * an already running one.
   */
  private void initBuckets(){
    currentIndex = 0;
    // indexMax is minLife divided by purgeInterval rounded up: 300 and 60 give 5 buckets, 310 and
    // 60 give 6. A purgeInterval of zero throws ArithmeticException.
    indexMax = minLife % purgeInterval == 0 ? minLife / purgeInterval : minLife / purgeInterval + 1;
    bucketContainer = new ArrayList(indexMax);
    for(int i=0;i<indexMax; i++){
      bucketContainer.add(new ArrayList());
    }
    currentBucket = (ArrayList) bucketContainer.get(currentIndex);

    // After setMinLife or setPurgeInterval the keys already stored go to the new current bucket,
    // so get still finds them and a purge still removes them.
    bucketMap = Collections.synchronizedMap(new HashMap());
    currentBucket.addAll(keySet());
    for(int i=0; i<currentBucket.size(); i++){
      bucketMap.put(currentBucket.get(i), currentBucket);
    }

    if(purgeThread == null){
      // A single thread serves the table; later calls only change its sleep time, which takes
      // effect after the current sleep ends.
      purgeThread = new PurgeThread(purgeInterval);
      purgeThread.start();
    }
    else{
      purgeThread.setPurgeInterval(purgeInterval);
    }
    
  }

  /**
   * Cleans up the internal containers and stopes the purge thread if it is still alive
   */
  protected void finalize() throws Throwable{
    clean();
  }

  /**
   * Cleans up the internal containers and stopes the purge thread if it is still alive
   */
  public void clean()
  {
    // clear runs first because it still needs bucketContainer and bucketMap; after clean both are
    // null and put throws NullPointerException.
    clear();
    if(bucketContainer != null){
      bucketContainer.clear();
      bucketContainer = null;
    }
    bucketMap = null;

    if(purgeThread != null)
    {
      purgeThread.kill();

      try{
        // Interrupting ends the sleep at once so the thread exits instead of running one more
        // purge.
        purgeThread.interrupt();
      }catch(Throwable t){
        // Nothing to do here - we are dying anyway
      }
      purgeThread = null;
    }
  }

  /**
   * Adds a object to the cache with a given key - as per the hashtable implementaton
   *
   * @param Object key
   * @param Object value
   */
  public synchronized Object put(Object key, Object value){
    Object ret = super.put(key, value);
    synchronized(currentBucket)
    {
      currentBucket.add(key);
    }
    // A key put twice stays in its older bucket too, so the first purge that reaches that bucket
    // removes it.
    bucketMap.put(key, currentBucket);
    return ret;
  }

  /**
   * Returns the obeject with the key in the cache - as per the hashtable implementation
   *
   * @param Object key
   *
   * @return Object value
   */
  public Object get(Object key){
    // With resetOnGet on, the key moves to the current bucket and so lives a full minLife again; a
    // key with no bucket entry gives null even if the table holds it.
    if(resetOnGet){
      ArrayList oldBucket = (ArrayList) bucketMap.get(key);
      if(oldBucket != null){
        synchronized(oldBucket)
        {
          if(oldBucket.contains(key)){
            if(! currentBucket.contains(key)){
              synchronized(currentBucket)
              {
                currentBucket.add(key);
                bucketMap.put(key, currentBucket);
              }
              oldBucket.remove(key);
            }
          }
          else{
            return null;
          }
        }
      }
      else{
        return null;
      }
    }

    return super.get(key);
  }

  /**
   * Clears the internal buckets in the cache.
   */
  public synchronized void clear(){
    if(bucketContainer != null && bucketContainer.size() > 0){
      int stop = bucketContainer.size();
      for(int i=0; i<stop; i++){
        ArrayList element = (ArrayList) bucketContainer.get(i);
        if(element != null){
          synchronized(element)
          {
            element.clear();
          }
        }
      }
    }
    if(bucketMap != null){
      bucketMap.clear();
    }
    super.clear();
  }

  /**
   * Returns a clone of the cache - NOTE: NOT IMPLEMENTED
   *
   * @return Object
   */
  public synchronized Object clone(){
    throw new IllegalArgumentException("Not Implemented");
  }

  /**
   * Determines if a single get will reset the lifespan of the object.  Defaulted to on.
   * If off the cache functon is strictly a FIFO cache.
   * @return boolean
   */
  public boolean getResetOnGet() {
    return resetOnGet;
  }

  /**
   * Sets if a single get will reset the lifespan of the object.
   * If off the cache functon is strictly a FIFO cache.
   *
   * @param boolean resetOnGet
   */
  public void setResetOnGet(boolean resetOnGet){
    this.resetOnGet = resetOnGet;
  }
  
  /**
   * Returns whether to run finalization after each purge
   * @return
   */
  public boolean getRunFinalization(){
    return runFinalization;
  }

  /**
   * Sets whether to run finalization after each purge
   * @param runFinalization
   */
  public void setRunFinalization(boolean runFinalization){
    this.runFinalization = runFinalization;
  }

  /**
   * Returns the minimum time to live for cached objects in seconds.
   * @return int
   */
  public int getMinLife(){
    return minLife;
  }

  /**
   * Sets the static minimum time to live for cached objects in seconds.
   *
   * @param int  minLife - in seconds
   */
  public void setMinLife(int minLife){
    this.minLife = minLife;
    initBuckets();
  }

  /**
   * Returns the interval at which the cache should be purged (in seconds).
   * @return int
   */
  public int getPurgeInterval(){
    return purgeInterval;
  }

  /**
   * Sets the interval at which the cache should be purged (in seconds).
   * Default is 60 seconds.
   */
  public void setPurgeInterval(int purgeInterval){
    this.purgeInterval = purgeInterval;
    initBuckets();
  }

  /**
   * Returns a string reprensentation of the class - including current contents
   * @return java.lang.String
   */
  public synchronized String toString(){
    return "minFile=[" + minLife + "] " +
           "purgeInterval=[" + purgeInterval + "] " +
           "resetOnGet=[" + resetOnGet + "] " +
           "currentIndex=[" + currentIndex + "] " +
           "bucketContainer=[" + bucketContainer + "] " +
           "contents=[" + super.toString() + "]";
  }

  /**
   * Convience method for the purge thread which must hold the super is there was no
   * extended get.
   *
   * @param Object key
   *
   * @return Object
   */
  private Object superGet(Object key){
    return super.get(key);
  }

  // INTERNAL CLASSES

  /**
   * Actual thread which does puring
   */
  private class PurgeThread extends Thread{

    private boolean alive = false;
    private long interval = -1L;

    public PurgeThread(int purgeinterval){
      super("ExpiringHashtable PurgeThread");
      // The interval is in seconds; multiplying by 1000 gives the milliseconds sleep expects, done
      // in int arithmetic.
      interval = purgeinterval * 1000;
      alive = true;
    }

    public void run(){
      while(alive){
        try{
          sleep(interval);
        }catch(InterruptedException e){
          // Nothing to do here - we are dying anyway
          alive = false;
          return;
        }
        purge();
      }
    }

    public void setPurgeInterval(int arg){
      interval = arg * 1000;
    }

    public void kill(){
      alive = false;
    }

    private void purge(){
      if(alive){

        // Moving the index forward picks the bucket filled longest ago, since buckets are reused
        // in a ring of indexMax.
        currentIndex++;

        if(currentIndex == indexMax){
          currentIndex = 0;
        }

        ArrayList oldestBucket = (ArrayList) bucketContainer.get(currentIndex);

        if(oldestBucket != null){
          // The table's lock is taken before the bucket's, in the order put and clear take them.
          synchronized(ExpiringHashtable.this){
          synchronized(oldestBucket){ 

            for(int i=0; i<oldestBucket.size(); i++){
              try{
                Object key = oldestBucket.get(i);

                superGet(key);
                bucketMap.remove(key);
                // remove is Hashtable's, so the entry goes from the table while the key's bucket
                // list is cleared just below.
                remove(key);

              }
              catch(IndexOutOfBoundsException e){
                // Nothing to do here, we ignore the error 
                // which is possiable due to concurenry where the oldest bucket
                // is 'in syncipation' of being changed to the current bucket
              }
            }
            oldestBucket.clear();
          }
          }
        }

        synchronized(currentBucket){
          // The emptied oldest bucket becomes the one new puts go to, so an entry lives between
          // (indexMax - 1) and indexMax purge intervals.
          currentBucket = oldestBucket;
        }


        if(runFinalization){
          System.runFinalization();
          System.gc();
        }
      }
    }
  }
}
