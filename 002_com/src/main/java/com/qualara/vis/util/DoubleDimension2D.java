/*
 * Holds an unchangeable width and height as doubles: both are set once in the constructor and
 * setSize always throws. Equality and hashing compare both values exactly, and union merges two
 * sizes by taking the larger width and the larger height separately.
 */
package com.qualara.vis.util;

import java.awt.geom.Dimension2D;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DoubleDimension2D extends Dimension2D {

	final private double x;
	final private double y;
	
	/**
	 * One shared zero size can be reused because no instance can be resized.
	 */
	final public static DoubleDimension2D ZERO = new DoubleDimension2D(0.0, 0.0);
	
	public DoubleDimension2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public double getWidth() {
		return x;
	}

	@Override
	public double getHeight() {
		return y;
	}

	@Override
	public void setSize(double width, double height) {
		throw new UnsupportedOperationException("DoubleDimension2D is immutable");
	}
	
	@Override
	public String toString() {
		return "[" + x + "x" + y + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DoubleDimension2D))
			return false;
		DoubleDimension2D other = (DoubleDimension2D) obj;
		// Compares exactly, with no tolerance, so 1.0 and 1.0000001 count as different.
		if (x != other.x)
			return false;
		if (y != other.y)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 29;
		int result = 0;
		long temp;
		temp = Double.doubleToLongBits(x);
		// Folds the 64 bits of each double into 32 by XOR-ing the high and low halves, then mixes
		// them with the prime 29.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	
	public static Dimension2D union(Dimension2D a, Dimension2D b) {
		// For example, [2x5] and [4x3] give [4x5], a size neither input had.
		return new DoubleDimension2D(Math.max(a.getWidth(), b.getWidth()), Math.max(a.getHeight(), b.getHeight()));
	}
}
