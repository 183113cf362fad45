/*
 * Defines three link modes, "source", "receiver" and "both", as fixed EnumeratedType instances.
 * contains checks a name against them through the base class, and the private constructor keeps
 * the set to these three.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.EnumeratedType;

public class LinkModeType extends EnumeratedType {
	public static final LinkModeType SOURCE = new LinkModeType("source");
	public static final LinkModeType RECEIVER = new LinkModeType("receiver");
	public static final LinkModeType BOTH = new LinkModeType("both");
	
	private LinkModeType(String name) {
		super(name);
	}
	
    public static boolean contains(String name) {
    	return EnumeratedType.contains(LinkModeType.class, name);
    }
}
