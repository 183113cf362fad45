/*
 * Maps a category DataValue to a string that is read back from the "to" attribute. The
 * constructor's setToAesthetic comes from AestheticMappingSpecification.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;

public class StringMappingSpecification extends AestheticMappingSpecification
{
	public StringMappingSpecification()
	{
	}

    public StringMappingSpecification(DataValue category, String value)
    {
        setFrom(category);
        setToAesthetic(value);
    }

    public String getToAesthetic()
    {
        return getAttributeAsString("to");
    }
}
