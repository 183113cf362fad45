package com.qualara.vis.engine.builder;

import com.qualara.vis.Source;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.styles.Style;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A pool of model elements.
 */
public class Pool {
    /**
     * One map per PoolType, indexed by PoolType.index, so the array length must equal the number
     * of PoolType constants below.
     */
    private Map[] pool = new Map[6];
    
    /**
     * Indices 0 to 5 must stay distinct and below pool.length, or get and put would share a map or
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final PoolType GENERAL = new PoolType(0);
    public static final PoolType COLUMN = new PoolType(1);
    public static final PoolType EXPRESSION = new PoolType(2);
    public static final PoolType SGRAPH = new PoolType(3);
    public static final PoolType LABELS = new PoolType(4);
    public static final PoolType FRAMEINFO = new PoolType(5);

    
    /**
     * Create a pool of objects, with one map for each pool type.
     */
    public Pool() {
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new HashMap();
        }
    }
    
    /**
     * Get an object from a pool. 
     * @param type which pool
     * @param id id of the object in the pool
     * @return the object associated with the id, or null if it is not found.
     */
    public Object get(PoolType type, String id) {
        // A PoolType can only be one of the constants here, because its constructor is private, so
        // the index is always in range.
        return pool[type.getIndex()].get(id);
    }
    
    /**
     * Put an object into the pool.
     * @param type which pool
     * @param id id of the object in the pool
     * @param o the object to put into the pool
     */
    public void put(PoolType type, String id, Object o) {
        pool[type.getIndex()].put(id, o);
    }
    
    /**
     * Clear out all of the pools.
     */
    public void clear() {
        for (int i = 0; i < pool.length; i++) {
            pool[i].clear();
        }
    }
    
    /**
     * Get an iterator for producing the contents of the pool. The iterator
     * returns only the objects that are instances of the given class.
     *  
     * @param type which pool to use
     * @param c the class to be iterated across.
     * @return the Iterator
     */
    public Iterator classIterator(PoolType type, Class c) {
        return new PoolClassIterator(c, pool[type.getIndex()]);
    }
    
    /**
     * Load objects from an existing Map into a pool.
     * @param type which pool
     * @param map the map of items to load
     */
    public void putAll(PoolType type, Map map) {
        pool[type.getIndex()].putAll(map);
    }
    
    /**
     * The collection is a live view of the map, so clearing or removing through it changes the
     * pool; clearAllButSources depends on this.
     */
    public Collection getValues(PoolType type) {
        return pool[type.getIndex()].values();
    }
    
    /**
     * A null id and an id with no SGRAPH entry both give defaultStyle.
     */
    public Style getStyle(String styleID, Style defaultStyle){
    	if(styleID==null)
    		return defaultStyle;
    	Style style = (Style) get(SGRAPH, styleID);
    	if(style==null)
    	    return defaultStyle;
    	return style;

    }
    
    /**
     * Determines how many items in the pool are of the given class.
     * @param poolType The pool of interest.
     * @param aClass The class of interest.
     * @return The number of items of aClass in the pool.
     */
    public int getCount(PoolType poolType, Class aClass) {
        // The count needs a full pass over the pool, so the cost grows with the pool size, not
        // with the number of matches.
        Iterator it = classIterator(poolType, aClass);        
        int result = 0;
        while (it.hasNext()){
            it.next();
            result++;
        }
        return result;
    }
    
    /**
     * Remove everything from the pool except for sources.
     */
    public void clearAllButSources() {
        Log.fine("Pool", "clearAllButSources", "Start");          //$NON-NLS-1$ //$NON-NLS-2$
        PoolType[] dependents = new PoolType[] {COLUMN,
                                                EXPRESSION,
                                                FRAMEINFO,
                                                LABELS,
                                                SGRAPH};
        
        for (int i = 0; i < dependents.length; i++) {
            PoolType dependent = dependents[i];
            getValues(dependent).clear();
        }
        // Only GENERAL keeps entries, and only those that are Source instances; every other pool
        // is emptied.
        Collection general = getValues(GENERAL);
        for(Iterator iterator = general.iterator(); iterator.hasNext(); ) {
            Object o = iterator.next();
            if (o instanceof Source == false) {
                // Removing through the values iterator keeps iteration valid and deletes the
                // matching map entry.
                iterator.remove();
            }
        }
        Log.fine("Pool", "clearAllButSources", "End");            //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * A class that delegates the search for specific types to the map values
     */
    private static class PoolClassIterator implements Iterator {
        private final Class targetClass;
        private Iterator it;
        private Object obj = null;
        
        /**
         * Moves to the first match at once, so hasNext is correct before the first call to next.
         */
        private PoolClassIterator(Class targetClass, Map pool) {
            this.targetClass = targetClass;
            it = pool.values().iterator();
            setNextObject();
        }
        
        public boolean hasNext() {
            // Uses null as the end marker, so a null value stored in the pool is skipped even when
            // it would match.
            return obj != null;
        }
        
        private void setNextObject() {
            obj = null;
            while (it.hasNext() && obj == null) {
                Object o = it.next();
                if (targetClass.isInstance(o)) {
                    obj = o;
                }
            }
        }
        
        /**
         * Past the end, this gives null and throws no NoSuchElementException.
         */
        public Object next() {
            Object result = obj;
            setNextObject();
            return result;
        }
        
        public void remove() {
            throw new UnsupportedOperationException("Cannot remove from pool");         //$NON-NLS-1$
        }
    }
    
    /**
     * A way of making typesafe the enumeration of the various pools.
     */
    public static class PoolType {
        
        private final int index; // where to store something in the pool
        
        private PoolType(int index) {
            this.index = index;
        }
        
        private int getIndex() {
            return index;
        }
    }

}
