/*
 * Holds the settings of a gradient fill. The constructor sets each of them once and the getters
 * return them unchanged. Size is the one exception: the constructor leaves it out, so it stays 0.0
 * until setSize is called.
 */
package com.qualara.vis.specification.style;

import java.awt.Color;

public class Fill {
	private GradientMethodType method;

	private double focus;

	private Color gradientColor;

	private double angle;

	private double opacity;

	private boolean isInverted;

	private double size;

	public Fill(GradientMethodType method, Color gradientColor, double focus, double angle, double opacity,
			boolean isInverted) {
		super();
		this.method = method;
		this.gradientColor = gradientColor;
		this.focus = focus;
		this.angle = angle;
		this.opacity = opacity;
		this.isInverted = isInverted;
		
	}

	/**
	 * Calls toString on the stored method, so method must be non-null when this is called.
	 */
	public String getMethod() {
		return method.toString();
	}

	public Color getGradientColor() {
		return gradientColor;
	}

	public double getFocus() {
		return focus;
	}

	public double getAngle() {
		return angle;
	}

	public double getOpacity() {
		return opacity;
	}

	public double getSize() {
		return size;
	}
	
	/**
	 * Takes a float, which is widened to the double field when stored.
	 */
	public void setSize(float size){
		this.size = size;
	}

	public boolean isInverted() {
		return isInverted;
	}

}
