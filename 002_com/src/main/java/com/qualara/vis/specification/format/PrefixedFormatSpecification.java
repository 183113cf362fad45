package com.qualara.vis.specification.format;

/**
 * Represents the specifications for the format.
 * 
 */

public abstract class PrefixedFormatSpecification extends FormatSpecification {

    /**
     * Key for the Prefix attribute.
     */
    private static final String PREFIX = "prefix";

    /**
     * Key for the Suffix attribute.
     */
    private static final String SUFFIX = "suffix";

    /**
     * Gets the prefix.
     * 
     * @return <code>String</code> containg the prefix.
     */
    public String getPrefix() {
        // Both keys are plain strings shared through the attribute map, so a subclass using
        // "prefix" or "suffix" for another meaning would collide with these.
        return getAttributeAsString(PREFIX);
    }
    
    /**
     * Gets the suffix.
     * 
     * @return <code>String</code> containing the suffix.
     */
    public String getSuffix() {
        return getAttributeAsString(SUFFIX);
    }
    
    /**
     * Sets the prefix.
     * 
     * @param prefix  <code>String</code> containing the prefix.
     */
    public void setPrefix(String prefix) {
        // Passing null goes straight to setAttribute; whether that clears the prefix depends on
        // the base class.
        setAttribute(PREFIX, prefix);
    }

    /**
     * Sets the suffix.
     * 
     * @param suffix  <code>String</code> containing the suffix.
     */
    public void setSuffix(String suffix) {
        setAttribute(SUFFIX, suffix);
    }
    
}
