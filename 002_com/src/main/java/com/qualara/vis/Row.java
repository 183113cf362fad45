package com.qualara.vis;

import com.qualara.vis.exception.VisualizationException;

/**
 * A <code>Row</code> represents one observation in the input data of a
 * specific visualization. These can be iterated through to inspect the entire
 * input data set for a visualization.
 *
 * @see Source#iterator(java.util.Collection)
 *
 * @see  com.qualara.vis.model.data.source.SourceVector
 */
public interface Row {

	/**
	 * Get a <code>double</code> value from a named variable of the current
	 * <code>Row</code>.
     * <p>
     * Boolean values will be returned as numeric <code>double</code>'s:
     * <code>false</code> as 0.0 and <code>true</code> as 1.0.
	 *
	 * @param name
	 *            The name of a variable to get the data from
	 * @return The <code>double</code> value for the current row
	 * @throws VisualizationException
	 *             If the variable contains a <code>String</code>, it cannot be
	 *             accessed as a floating-point value. This could occur if the
	 *             input data is computed dynamically.
	 */
	public double getDouble(String name) throws VisualizationException;

	/**
	 * Get a <code>String</code> value from a named variable of the current
	 * <code>Row</code>. If the variable contains a numeric value, then the value
     * is returned as a <code>String</code> representation of the numeric value.
	 *
	 * @param name
	 *            The name of a variable to get the data from
	 * @return The <code>String</code> value for the current row
	 * @throws VisualizationException
	 *             If the variable contains non-<code>String</code> data, it cannot be
	 *             accessed as a <code>String</code> value. This could occur if the
	 *             input data is computed dynamically or is stored in a non
	 *             <code>String</code>-based data structure.
	 */
	public String getString(String name) throws VisualizationException;

}
