package com.qualara.vis.engine.builder;

import com.qualara.vis.Source;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.domain.DataDomain;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.styles.Style;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Persistence pool for frame build objects
 */
public class Pool {
    private Map[] pool;
    private FontRenderContext frc;

    /**
     * Create a pool of finite size
     */
    public Pool() {
        // One map per PoolType index 0..6; the array size must match the largest index plus one.
        // LinkedHashMap keeps insertion order for iteration.
        pool = new Map[7];
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new LinkedHashMap();
        }
        // Default context has the identity transform, anti-aliasing on and fractional metrics off,
        // until setFontRenderContext replaces it.
        frc = new FontRenderContext(AffineTransform.getTranslateInstance(0, 0), true, false);
    }

    /**
     * Get a value from the cache
     *
     * @param type Type of cache to use
     * @param key  Identifier for the value
     * @return Value associated with key
     */
    public Object get(PoolType type, String key) {
        // Only clear methods lock; get, put and iteration are not synchronized.
        return pool[type.getIndex()].get(key);
    }

    /**
     * Put an item into the pool
     *
     * @param type  Type of cache to use
     * @param key   Identifier of the value
     * @param value Value to store in the cache
     */
    public void put(PoolType type, String key, Object value) {
        pool[type.getIndex()].put(key, value);
    }

    /**
     * Delete all the content in this pool
     */
    public void clear() {
        synchronized (this) {
            for (int i = 0; i < pool.length; i++) {
                pool[i].clear();
            }
        }
    }

    /**
     * Return an iterator over all objects of given class
     *
     * @param type The pool to use
     * @param c    The type of class to iterate objects over
     */
    public Iterator classIterator(PoolType type, Class c) {
        return new PoolClassIterator(c, pool[type.getIndex()]);
    }

    /**
     * Add a whole mapping at once
     *
     * @param type Type of cache to use
     * @param map  Map to add
     */
    public void putAll(PoolType type, Map map) {
        pool[type.getIndex()].putAll(map);
    }

    public Collection getValues(PoolType type) {
        // This is the live view: clearing or removing through it changes the pool, which the clear
        // methods rely on.
        return pool[type.getIndex()].values();
    }

    public Collection<Object> getValues(PoolType type, Class<ElementGraphic> elementGraphicClass) {
        // This returns a snapshot copy, so later pool changes do not affect it.
        final Collection values = new LinkedList();
        for (Object value : pool[type.getIndex()].values()) {
            if (elementGraphicClass.isInstance(value)) {
                values.add(value); //only graphic elements
            }
        }
        return values;
    }

    public Style getStyle(String styleId, Style defaultStyle) {
        if (styleId == null) {
            return defaultStyle;
        }
        // Styles are looked up in SGRAPH; a null id or missing entry gives the default.
        Style cellStyle = (Style) get(Pool.SGRAPH, styleId);
        if (cellStyle == null) {
            return defaultStyle;
        }
        return cellStyle;
    }

    public int getCount(PoolType sgraph, Class klass) {
        Iterator iterator = classIterator(sgraph, klass);
        int count = 0;
        while (iterator.hasNext()) {
            count++;
            iterator.next();
        }
        return count;
    }

    /**
     * GENERAL holds miscellaneous objects such as Sources, Variables,
     * Columns and DataDomains.
     */
    public static final PoolType GENERAL = new PoolType(0);
    /**
     * COLUMN comprises the columns generated from the Sources.
     */
    public static final PoolType COLUMN = new PoolType(1);
    /**
     * EXPRESSION is used to store expressions.
     */
    public static final PoolType EXPRESSION = new PoolType(2);

    /**
     * SGRAPH comprises the graphics and styles used to build the graph.
     */
    public static final PoolType SGRAPH = new PoolType(3);

    /**
     * LABELS pool is used to store the Labels in the system
     */
    public static final PoolType LABELS = new PoolType(4);

    /**
     * FRAMEINFO pool is used to store the FrameInfo structures for
     * each frame
     */
    public static final PoolType FRAMEINFO = new PoolType(5);

    /**
     * REFERENCES pool is used to store referenced objects.
     */
    public static final PoolType REFERENCES = new PoolType(6);


    public static class PoolType {
        private final int index;

        private PoolType(int index) {
            this.index = index;
        }

        private int getIndex() {
            return index;
        }
    }

    /**
     * An iterator to step over all the objects in a pool that are
     * of class {@code c}
     *
     */
    private static class PoolClassIterator implements Iterator {
        private Iterator it;
        private Object obj = null;
        private final Class targetClass;

        /**
         * Create a PoolClassIterator on  {@code map}
         *
         * @param targetClass class of the objects to return
         * @param map         pool over which to iterate
         */
        private PoolClassIterator(Class targetClass, Map map) {
            this.targetClass = targetClass;
            it = map.values().iterator();
            setNextObject();
        }

        public boolean hasNext() {
            return obj != null;
        }

        private void setNextObject() {
            obj = null;
            // Stops at the first match and returns null once exhausted, so null values in the pool
            // never appear in iteration.
            while (it.hasNext() && obj == null) {
                Object o = it.next();
                if (targetClass.isInstance(o)) {
                    obj = o;
                }
            }
        }

        public Object next() {
            Object val = obj;
            setNextObject();
            return val;
        }

        public void remove() {
            throw new UnsupportedOperationException("Cannot remove from pool");
        }
    }

    public void clearAllButSources() {
        synchronized (this) {

            Log.fine("Start");
            // first clear all the other pools
            PoolType[] sharedPools = new PoolType[]{COLUMN, EXPRESSION, FRAMEINFO, LABELS, SGRAPH};
            for (int i = 0; i < sharedPools.length; i++) {
                getValues(sharedPools[i]).clear();
            }
            // now go through GENERAL and remove everything except Sources
            Collection collection = getValues(GENERAL);
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (!(next instanceof Source)) {
                    it.remove();
                }
            }
            Log.fine("End");
        }
    }

    /**
     * Set the FontRenderContext in the pool
     *
     * @param frc FontRenderContext
     */
    public void setFontRenderContext(FontRenderContext frc) {
        this.frc = frc;
    }

    /**
     * Get the current FontRenderContext
     *
     * @return FontRenderContext
     */
    public FontRenderContext getFontRenderContext() {
        return frc;
    }

    public void clearData() {
        synchronized (this) {

            Log.fine("Start");
            Collection collection = getValues(GENERAL);
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                // Only data-derived objects go; Sources and anything else in GENERAL stay, and
                // every other pool apart from COLUMN is kept.
                if (next instanceof Variable || next instanceof Column
                        || next instanceof DataDomain) {
                    it.remove();
                }
            }
            collection = getValues(COLUMN);
            collection.clear();
            Log.fine("End");
        }
    }
}
