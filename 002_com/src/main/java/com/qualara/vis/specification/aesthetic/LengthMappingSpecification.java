/*
 * Maps one category DataValue to a Length. The length is stored in the "to" attribute, and
 * getToAesthetic reads it back through the attribute's length conversion.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.Length;

public class LengthMappingSpecification extends AestheticMappingSpecification
{
    public LengthMappingSpecification()
    {
    }

    public LengthMappingSpecification(DataValue category, Length length)
    {
        setFrom(category);
        setToAesthetic(length);
    }

    public void setToAesthetic(Length size)
    {
        setAttribute("to", size);
    }

    public Length getToAesthetic()
    {
        return getAttributeAsLength("to");
    }
}
