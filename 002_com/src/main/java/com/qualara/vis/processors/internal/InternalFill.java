/*
 * Holds an immutable description of how a shape is filled: a plain color, or a linear or radial
 * gradient between two colors with an angle and a focus offset. Fill kinds are compared by
 * reference against the three shared Type instances.
 */
package com.qualara.vis.processors.internal;

import java.awt.Color;

class InternalFill {
	
	public static final Type
		SIMPLE 			= new Type("simple"),
		LINEAR_GRADIENT = new Type("linear gradient"),
		RADIAL_GRADIENT = new Type("radial gradient");
	
	/**
	 * Both presets are plain fills; TRANSPARENT is white with zero alpha.
	 */
	public static final InternalFill
		DEFAULT     = new InternalFill(SIMPLE, Color.WHITE, null, 0, 0),
		TRANSPARENT = new InternalFill(SIMPLE, new Color(255, 255, 255, 0), null, 0, 0);
	
	private final Type type;
	private final Color color, gradientColor;
	private final float gradientAngle;
	private final float gradientFocus;
	
	public InternalFill(Type type, Color color, Color gradientColor, float gradientAngle, float gradientFocus){
		this.type = type;
		this.color = color;
		this.gradientColor = gradientColor;
		this.gradientAngle = gradientAngle;
		this.gradientFocus = gradientFocus;
	}
	
	public Type getType(){ return type; }
	public Color getColor(){ return color; }
	public Color getGradientColor(){ return gradientColor; }
	public float getGradientAngle(){ return gradientAngle; }
	public float getGradientFocus(){ return gradientFocus; }
	
	/**
	 * Returns the same instance when it is already a plain fill of an equal color; any other case,
	 * gradients included, yields a new plain fill.
	 */
	public static InternalFill modify(InternalFill fill, Color newColor){
		if (fill.type == SIMPLE && fill.color.equals(newColor)){
			// If the fill is unchanged, just return the existing object
			return fill;
		} else {
			return new InternalFill(SIMPLE, newColor, null, 0, 0);
		}
	}

	public String toString(){
		if (type == SIMPLE){
			return "{" + color.toString() + "}";
		} else {
			// Gradient fills print type, both colors and angle; the focus is not included.
			return "{" + type + ": " + color.toString() + " to " + gradientColor.toString() + " @" + gradientAngle + " degrees" + "}";
		}
	}
	
	private static class Type {
		
		private final String name;
		
		private Type(String name){
			this.name = name;
		}
		
		public String toString(){
			return name;
		}
		
	}
	
}
