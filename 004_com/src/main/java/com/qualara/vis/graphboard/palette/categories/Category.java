/*
 * Holds a category value with an optional label. Equality and hashing use both fields, so the same
 * value with two different labels gives two distinct categories, while toString shows "label
 * (value)" or just the value.
 */
package com.qualara.vis.graphboard.palette.categories;

/**
 * 
 * A Category is just a simple label value pair, where label may be null.
 *
 */
public class Category {
	private String value;
	private String label;
	
	protected Category(String value){
		this(null, value);
	}

	protected Category(String label, String value){
		this.label = label;
		this.value = value;
	}
	
	@Override
	public String toString(){
		if (label == null)
			return value;

		return new StringBuilder(label)
		.append(" (")
		.append(value)
		.append(")")
		.toString();
	}

	public String getValue(){
		return value;
	}
	
	public String getLabel(){
		// Falls back to the value when there is no label, so the result is non-null whenever the
		// value is.
		return label==null? value:label;
	}
				
	@Override	
	public boolean equals(Object other) {
		if (!(other instanceof Category)){
			return false;
		}
		
		// Compares values first; the value of this category must not be null, or this throws.
		if (!((Category)other).value.equals(value))
			return false;
		
	    if (label == null) return ((Category)other).label == null;
	    
	    return label.equals(((Category)other).label);
	}
	
	@Override
	public int hashCode() {
		// Uses a different formula for unlabelled categories; this still agrees with equals,
		// because equal categories share both label and value.
		return label == null ? value.hashCode() + 11 : value.hashCode() * 13 + label.hashCode();
	}
}
