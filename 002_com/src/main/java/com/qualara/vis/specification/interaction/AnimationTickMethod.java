/*
 * Named constants for how animation ticks are handled, built on the shared enumerated-type base;
 * the static lookups pass this class so only its own names are searched.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class AnimationTickMethod extends EnumeratedType
{
	public static AnimationTickMethod NONE = new AnimationTickMethod("none");
	public static AnimationTickMethod FULL = new AnimationTickMethod("full");
	
	private AnimationTickMethod(String type) {
		super(type);
	}

	public static boolean contains(String name)
	{
		return (EnumeratedType.contains(AnimationTickMethod.class, name));
	}
	
	/**
	 * Resolves a name to one of the two constants through the base-class lookup scoped to this
	 * class.
	 */
	public static AnimationTickMethod get(String method)
	{
		return EnumeratedType.get(method, AnimationTickMethod.class);
	}
}
