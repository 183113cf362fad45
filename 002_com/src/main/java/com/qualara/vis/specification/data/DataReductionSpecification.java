package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * Specify how the rows of a data source are reduced: at most a number of rows are kept, and each
 * kept row is weighted by the named weight variable.
 */
public final class DataReductionSpecification extends AbstractSpecification
{
	/**
	 * These keys name the stored attributes; renaming one changes which attribute is read and
	 * written.
	 */
	private static final String MAX_ROWS = "maxRows";
	private static final String WEIGHT_VARIABLE_NAME = "weightVariableName";

	public DataReductionSpecification()
	{
	}

	/**
	 * Both values go through the setters, the same as setting them one at a time.
	 */
	public DataReductionSpecification(final Integer maxRows, final String weightVariableName)
	{
		setMaxRows(maxRows);
		setWeightVariableName(weightVariableName);
	}

	public Integer getMaxRows()
	{
		return getAttributeAsInt(MAX_ROWS);
	}

	public void setMaxRows(final Integer maxRows)
	{
		setAttribute(MAX_ROWS, maxRows);
	}

	public String getWeightVariableName()
	{
		return getAttributeAsString(WEIGHT_VARIABLE_NAME);
	}

	public void setWeightVariableName(final String weightVariableName)
	{
		setAttribute(WEIGHT_VARIABLE_NAME, weightVariableName);
	}
}
