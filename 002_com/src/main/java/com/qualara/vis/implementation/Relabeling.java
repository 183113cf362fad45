package com.qualara.vis.implementation;

import com.qualara.vis.util.Copyright;

import java.util.HashMap;
import java.util.Map;

/**
 * Supports one or more labels for a column of data.
 */
@Copyright("")
public class Relabeling {

    /** Table to map values to labels */
    private Map<String, String> map = new HashMap<String, String>();
    
    /** The name of the column that needs a new label */
    private String column;
    
    /** The name of the label */
    private String name;

    
    /**
     * The column and label name are fixed at construction; only the value-to-label table changes
     * afterwards.
     */
    public Relabeling(String column, String name) {
        this.column = column;
        this.name = name;
    }
    
    /**
     * Returns null for a key that has no label.
     */
    public String get(String key) {
        return map.get(key);
    }
    
    public String getColumnName() {
        return column;
    }
    
    public String getLabelName() {
        return name;
    }
    
    /**
     * A duplicate key replaces the earlier label.
     */
    public void add(String key, String value) {
        map.put(key, value);
    }
}
