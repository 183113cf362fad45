/*
 * Defines the fixed set of aesthetic categories, as named EnumeratedType constants, into which
 * style sheet attributes and cycle statements are classified.
 */
package com.qualara.vis.action.stylesheet;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Internal type class representing the aesthetic mapping types used by the style 
 * sheet implementation.
 */
public class AestheticBaseType extends EnumeratedType {
	public static final AestheticBaseType COLOR = new AestheticBaseType("color");
	public static final AestheticBaseType SHAPE = new AestheticBaseType("shape");
	public static final AestheticBaseType FONT = new AestheticBaseType("font");
	public static final AestheticBaseType SIZE = new AestheticBaseType("size");
	public static final AestheticBaseType STROKE = new AestheticBaseType("stroke");
	public static final AestheticBaseType PADDING = new AestheticBaseType("padding");
	public static final AestheticBaseType VISIBLE = new AestheticBaseType("visible");
	public static final AestheticBaseType PATTERN = new AestheticBaseType("pattern");
	public static final AestheticBaseType OTHER = new AestheticBaseType("other");

	/**
	 * Private, so the nine constants above are the only instances, and callers can compare a type
	 * directly against them.
	 */
	private AestheticBaseType( String type ) {
		super(type);
	}
	
	/**
	 * Passes this class to EnumeratedType.contains, so callers can test a type name against this
	 * set without naming the class.
	 */
	public static boolean contains( String type ) {
		return EnumeratedType.contains(AestheticBaseType.class, type);
	}
}
