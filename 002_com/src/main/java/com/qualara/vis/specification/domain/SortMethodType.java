package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Enumerated type representing an designation for the type of sort being conducted on
 * a categorical level.<br><br>
 * 
 * SERIALIZATION:
 * Used as method key for SimpleSortSpecification.
 */

public class SortMethodType extends EnumeratedType {

	/**
	 * These name strings are the exact values written to and read from the XML method attribute;
	 * renaming one breaks existing documents.
	 */
	public static final SortMethodType CUSTOM = new SortMethodType("custom");
	public static final SortMethodType DATA = new SortMethodType("data");
	public static final SortMethodType PURE_DATA = new SortMethodType("pureData");
	public static final SortMethodType NATURAL = new SortMethodType("natural");
	public static final SortMethodType NATURAL_USING_LABEL = new SortMethodType("naturalUsingLabel");
	
    /**
     * The constructor is private, so the constants above are the only instances there can be.
     */
    private SortMethodType(String name) {
        super(name);
    }
    
    /**
     * @return True if the given value is contained by the enumeration  
     */
    public static boolean contains(String value) {
        return EnumeratedType.contains(SortMethodType.class, value);
    }

    /**
     * Looks up a constant by its serialized name, such as "pureData".
     */
    public static SortMethodType get(String type) {
        return EnumeratedType.get(type, SortMethodType.class);
    }
}
