/*
 * Reports that two domains of different kinds cannot be combined, keeping each domain's kind as
 * one of the three shared Type constants and, optionally, each domain's name. The three
 * constructors fill the same four final fields, and getMessage chooses its wording by whether
 * names were given.
 */
package com.qualara.vis.exception;

public class IncompatibleDomainException extends VisualizationSpecificationException {

	/**
	 * Type's constructor is private, and these are the only instances created in the shown code,
	 * so each kind is one shared object.
	 */
	public static final Type NUMBER = new Type("number");
	public static final Type DATE = new Type("date");
	public static final Type CATEGORY = new Type("category");
	
	
	private final String domain1Name;
	private final String domain2Name;
	private final Type domain1Type;
	private final Type domain2Type;
	
	
	
	/**
	 * This form leaves both names null, which makes getMessage drop the item names.
	 */
	public IncompatibleDomainException (Type domain1Type, Type domain2Type) {
		this.domain1Name = null;
		this.domain2Name = null;
		this.domain1Type = domain1Type;
		this.domain2Type = domain2Type;
	}
	
	public IncompatibleDomainException( 
			String domain1Name, String domain2Name,
			Type domain1Type, Type domain2Type) {
		this.domain1Name = domain1Name;
		this.domain2Name = domain2Name;
		this.domain1Type = domain1Type;
		this.domain2Type = domain2Type;
	}

	
	/**
	 * True maps to CATEGORY and false to NUMBER, so this form can never record DATE.
	 */
	public IncompatibleDomainException( 
		String domain1Name, String domain2Name,
		boolean domain1isCategorical, boolean domain2isCategorical) {
		this.domain1Name = domain1Name;
		this.domain2Name = domain2Name;
		this.domain1Type = domain1isCategorical ? CATEGORY : NUMBER;
		this.domain2Type = domain2isCategorical ? CATEGORY : NUMBER;
	}

	public String getDomain1Name() {
		return domain1Name;
	}

	public Type getDomain1Type() {
		return domain1Type;
	}

	public String getDomain2Name() {
		return domain2Name;
	}

	public Type getDomain2Type() {
		return domain2Type;
	}
	
	@Override
    public String getMessage() {
		// Only domain1Name decides the form; for example NUMBER and CATEGORY with names "x" and
		// "y" gives "Cannot combine number and category types for items 'x' and 'y'".
		if ( this.domain1Name == null ) {
			return "Cannot combine " + domain1Type + " and " + domain2Type + " types";	
		}
		else {
			return "Cannot combine " + domain1Type + " and " + domain2Type + " types for items '" + domain1Name + "' and '" + domain2Name + "'";			
		}
	}
	
	public static class Type {
		private String type;
		
		private Type (String type) {
			this.type = type;
		}
		
		/**
		 * Returns the label given at construction, which is what string concatenation puts into
		 * the message.
		 */
		public String toString () {
			return type;
		}
		
	}
	
	
}
