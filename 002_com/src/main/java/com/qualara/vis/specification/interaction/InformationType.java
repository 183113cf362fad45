/*
 * Named kinds of information an interaction can carry, each built on the shared enumerated-type
 * base with a flag marking whether the kind holds an array of values. Six kinds are flagged as
 * arrays: coordinates, facet, cases, ticks, aesthetics and meta; the rest default to a single
 * value.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class InformationType extends EnumeratedType
{
	public static final InformationType COORDINATES = new InformationType("coordinates", true);
	public static final InformationType FACET = new InformationType("facet", true);
	public static final InformationType PART = new InformationType("part");
	public static final InformationType CASES = new InformationType("cases", true);
	   public static final InformationType NUMERIC_VALUE = new InformationType("numericValue");
	public static final InformationType TICKS = new InformationType("ticks", true);
	public static final InformationType AESTHETICS = new InformationType("aesthetics", true);
	public static final InformationType CLASS = new InformationType("class");
	public static final InformationType POPUP = new InformationType("popup");
	   public static final InformationType META = new InformationType("meta", true);
	   public static final InformationType PARAMETERS = new InformationType("parameters");
	public static final InformationType ATTACH = new InformationType("attach");
	
	
	private boolean isArray;
   
	private InformationType(String name) {
	       // Single-value kinds go through here, so the flag is false unless the two-argument
	       // constructor is called directly.
	       this(name, false);
	   }
	private InformationType(String name, boolean isArray)
	{
		super(name);
		this.isArray = isArray;
	}
	
	public boolean isArray()
	{
		return isArray;
	}
	
	public static boolean contains(String name)
	{
		// The two-argument call resolves to the inherited base-class lookup, not back to this
		// method, and scopes the search to this class.
		return InformationType.contains(InformationType.class, name);
	}
	
	public static InformationType get(String name)
	{
		return EnumeratedType.get(name, InformationType.class);
	}
}
