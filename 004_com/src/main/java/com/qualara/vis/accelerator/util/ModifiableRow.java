package com.qualara.vis.accelerator.util;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A Row implementation based on a simple Map that allows modification.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class ModifiableRow implements Row {

    private final Map<String, Object> values = new HashMap<String, Object>();


    /**
     * Makes a copy of an incoming Row, giving the clone the specified 
     * String- and double-valued variables from the incoming Row.
     * The new instance should then be modified as needed.
     * @param prototype not null
     * @param strings   not null
     * @param doubles   not null
     * @return not null
     */
    public static ModifiableRow makeInstance(Row prototype, Collection<String> strings, Collection<String> doubles) throws VisualizationException {
        // Values are copied only for the listed names; a name in both lists ends up with its
        // double value, since doubles are set last.
        if (prototype == null)
            throw new NullPointerException("\"prototype\" is null");
        if (doubles == null)
            throw new NullPointerException("\"doubles\" is null");
        if (strings == null)
            throw new NullPointerException("\"strings\" is null");
        ModifiableRow result = new ModifiableRow();
        for (String string : strings) {
            String value = prototype.getString(string);
            result.set(string, value);
        }
        for (String string : doubles) {
            double v = prototype.getDouble(string);
            result.set(string, Double.valueOf(v));
        }
        
        return result;
    }
    
    
    @Override
    public double getDouble(String var) {
        // Unboxing throws NullPointerException for an unknown name, and ClassCastException for a
        // name holding a String.
        return (Double) values.get(var);
    }

    @Override
    public String getString(String var) {
        return (String) values.get(var);
    }

    
    public Object getValue(String var) {
        return values.get(var);
    }
    
    /**
     * Sets the value for a variable that is (now) typed as numeric.
     * @param var   not null
     * @param value not null
     */
    public void set(String var, Double value) {
        values.put(var, value);
    }
    
    /**
     * Sets the value for a variable that is (now) typed as String.
     * @param var   not null
     * @param value   not null
     */
    public void set(String var, String value) {
        values.put(var, value);
    }
    
    /**
     * Equal when both maps hold equal name-value pairs; never equal to an UnmodifiableRow.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ModifiableRow))
            return false;
        ModifiableRow row = (ModifiableRow) obj;
        return values.equals(row.values);
    }
    
    public String toString() {
        return values.toString();
    }
    
    public int hashCode() {
        return 53 + values.hashCode();
    }
    
    
    /**
     * Returns a wrapper for this instance.
     * @return  not null
     */
    public UnmodifiableRow asUnmodifiableRow() {
        return new UnmodifiableRow(this);
    }
    
    
    /**
     * A read-only wrapper around a Row.
     */
    public static final class UnmodifiableRow implements Row {

        private final Row wrapped;
        
        /**
         * Holds the row itself, not a copy, so changes to the underlying ModifiableRow show
         * through.
         */
        private UnmodifiableRow(Row wrapped) {
            this.wrapped = wrapped;
        }
        
        public int hashCode() {
            return 1 + wrapped.hashCode();
        }
        
        public boolean equals(Object obj) {
            if (!(obj instanceof UnmodifiableRow))
                return false;
            UnmodifiableRow rowRow = (UnmodifiableRow) obj;
            return wrapped.equals(rowRow.wrapped);
        }
        
        
        public String toString() {
            return wrapped.toString();
        }

        
        @Override
        public double getDouble(String name) throws VisualizationException {
            return wrapped.getDouble(name);
        }
        
        
        @Override
        public String getString(String name) throws VisualizationException {
            return wrapped.getString(name);
        }
        
    }

}
