/*
 * Defines a single-method contract that turns an array of doubles into one double value.
 */
package com.qualara.vis.engine.builder.minimizer;

public interface Minimizable {
	public double evaluate(double[] dim);
}
