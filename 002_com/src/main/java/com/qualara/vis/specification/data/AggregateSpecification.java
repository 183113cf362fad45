/*
 * Holds aggregation settings as attributes. The key variables are stored as one ';'-joined string
 * and split back into an array when read, and the generated count is a plain string attribute.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.util.StringUtilities;

/**
 * Specify aggregation properties, such as aggregation variables.
 */
public final class AggregateSpecification extends AbstractSpecification
{
	private static final String KEY_VARIABLES = "ketVariables";
	private static final String GENERATED_COUNT = "generatedCount";

	public String [] getKeyVariables()
	{
		// The read side splits on the same ';' that setKeyVariable joins with, so a set-then-get
		// round trip gives the keys back as an array.
		return StringUtilities.toArray(getAttributeAsString(KEY_VARIABLES),
			';', true);
	}

	public void setKeyVariable(String[] keys)
	{
		setAttribute(KEY_VARIABLES, StringUtilities.fromArray(keys, ';'));
	}

	public String getGeneratedCount()
	{
		return getAttributeAsString(GENERATED_COUNT);
	}

	public void setGeneratedCount(String name)
	{
		setAttribute(GENERATED_COUNT, name);
	}
}
