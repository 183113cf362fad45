/*
 * Maps one category DataValue to a SymbolType. setToAesthetic stores the symbol under "to", and
 * getToAesthetic converts that attribute back through the SymbolType enumeration.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.style.SymbolType;

public class SymbolMappingSpecification extends AestheticMappingSpecification
{
    public SymbolMappingSpecification()
    {
    }

    public SymbolMappingSpecification(DataValue category, SymbolType symbol)
    {
        setFrom(category);
        setToAesthetic(symbol);
    }

    public void setToAesthetic(SymbolType symbol)
    {
        setAttribute("to", symbol);
    }

    public SymbolType getToAesthetic()
    {
        return getAttributeAsEnumerated("to", SymbolType.class);
    }
}
