/*
 * Three fixed DomainType values stand for the kind of a dimension domain, and two static helpers
 * combine or compare kinds, with EITHER acting as a wildcard that matches either other kind.
 */
package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class DomainType { // a simple type-safe enumeration
	public static final DomainType CATEGORICAL = new DomainType("CATEGORICAL");
	public static final DomainType CONTINUOUS = new DomainType("CONTINUOUS");
	public static final DomainType EITHER = new DomainType("EITHER");
	
	private final String myName;
	
	
	/**
	 * The constructor is private, so the three constants are the only instances and equals falls
	 * back to identity.
	 */
	private DomainType(String name) {
		myName = name;
	}
	
	
	public String toString() {
		return myName;
	}
	
	
	/**
	 * EITHER with CONTINUOUS gives CONTINUOUS, and a null kind1 fails at equals unless kind2 is
	 * EITHER.
	 */
	static DomainType mergeKinds(DomainType kind1, DomainType kind2){		
		if(kind1 == DomainType.EITHER)
			return kind2;
		
		if(kind2 == DomainType.EITHER)
			return kind1;
		
		if(kind1.equals(kind2))
			return kind1;

		throw new IllegalStateException("Cannot combine different categorical and continuous");
	}
	
	
	/**
	 * Gives false exactly where mergeKinds would throw.
	 */
	public static boolean isCommonType(DomainType kind1, DomainType kind2){		
		if(kind1 == DomainType.EITHER || kind2 == DomainType.EITHER)
			return true;
		
		if(kind1.equals(kind2))
			return true;

		return false;
	}

}
