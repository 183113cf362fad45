/*
 * Wraps one of three operational-type values, found by its exact name; ordinal values count as
 * categorical.
 */
package com.qualara.vis.modelviewer.datamodel.common;

public class Optype  {
	
	public static enum TypeValue {categorical,ordinal,continuous}
	
	private TypeValue optype;

	public Optype(String typeName) {
		
		for(TypeValue value:TypeValue.values()) {
			if(value.name().equals(typeName)) {
				optype = value;
				break;
			}
		}
		
		if(null == typeName) {
			throw new IllegalArgumentException("Invalid Optyp: "+typeName);
		}
	}
	
	/**
	 * Ordinal counts as categorical, so continuous gives false.
	 */
	public boolean isCategorical() {
		return TypeValue.categorical == optype || TypeValue.ordinal == optype;  
	}
	
	public String toString() {
		return optype.name();
	}

}
