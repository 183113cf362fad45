/*
 * Holds a raw value string with optional display text, a validity property (valid by default) and
 * an index, and offers two ways to pick the text to show.
 */
package com.qualara.vis.modelviewer.datamodel.common;

public class Value  {

	private final String value;
	private String displayValue;
	private PropertyType property = PropertyType.valid; 
	private String index;
	
	public static enum ValueAttributes {
		value,displayValue,property;
	}
	
	public static enum PropertyType {
		valid,invalid,missing
	}
	
	public Value(String value) {
		this.value = value;
	}
	
	/**
	 * With no display text, the raw value is returned. Otherwise literal backslash-n pairs become
	 * real newlines, and the result is stored back, so the conversion runs only once.
	 */
	public String getDisplayValue() {
		if(null == displayValue) {
			return value;
		}
		if(displayValue.contains("\\n")) {
			displayValue = displayValue.replace("\\n", "\n");
		}
		return displayValue;
	}
	
	public PropertyType getProperty() {
		return property;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
		
	}
	
	public void setProperty(PropertyType property) {
		this.property = property;
	}
	/**
	 * A null name is ignored; a name that matches no constant throws.
	 */
	public void setProperty(String propertyName) {
		if(null == propertyName) {
			return;
		}
		PropertyType type = null;
		for(PropertyType candidate: PropertyType.values()) {
			if(candidate.toString().equals(propertyName)) {
				type = candidate;
			}
		}
		if(null == type) {
			throw new IllegalArgumentException("No property type '"+propertyName+"' for Value.");
		}
		property = type;
		
	}

    /**
     * Unlike getDisplayValue, this also falls back to the raw value when the display text is
     * empty, and it leaves backslash-n sequences unconverted.
     */
    public String getValueToDisplay() {

        if (this.displayValue != null && this.displayValue.length() != 0) {
            return this.displayValue;
        } else {
            return this.value;
        } 
        
        
    }

	public void setIndex(String index) {
		this.index = index;
		
	}
	public String getIndex() {
		return index;
	}

}
