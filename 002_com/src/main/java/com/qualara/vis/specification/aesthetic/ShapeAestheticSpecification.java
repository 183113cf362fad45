package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.SymbolType;

import java.util.List;

public class ShapeAestheticSpecification extends AestheticSpecification implements Cycles
{
    /**
     * Default constructor
     */
    public ShapeAestheticSpecification()
    {
        this(null, null);
    }

    public ShapeAestheticSpecification(VariableSpecification var)
    {
        this(var, null);
    }

    /**
     * This constructor is private, so callers cannot supply a summary statistic for shape.
     */
    private ShapeAestheticSpecification(VariableSpecification var, SummaryStatisticSpecification spec)
    {
        super("shape", var, spec);
    }

    /**
     * Enumerate the mapping between a data value (category) and shape (SymbolType)
     * The return allows a method for returning single or multiple mappings.
     * @return <code>SymbolMappingSpecification[]</code> array of one or more symbol mappings
     */
    public SymbolMappingSpecification[] getAestheticMappings()
    {
        // Only SymbolMappingSpecification children are returned; the array is empty when there are
        // none.
        List children = getMatchingChildren(SymbolMappingSpecification.class);
        return (SymbolMappingSpecification[]) children.toArray(new SymbolMappingSpecification[children.size()]);
    }

    /**
     * What is the style cycle affilated with this aesthetic specification.
     *
     * @return <code>StyleCycleSpecification</code> if this object exists, <code>null</code> otherwise
     */
    public StyleCycleSpecification getCycle()
    {
        // Returns null when no cycle has been set.
        return (StyleCycleSpecification) getAttributeAsSpecification("cycle");
    }

    /**
     * Set the style cycle affilated with this aesthetic specification.
     * @param spec <code>StyleCycleSpecification</code> to assign to this aesthetic.
     */
    public void setCycle(StyleCycleSpecification spec)
    {
        setAttribute("cycle", spec);
    }

    /**
     * Add a mapping between a data value (category) and shape (SymbolType)
     * @param aestheticMappingSpec <code>SymbolMappingSpecification</code> mapping from a data
     * category to a symbol type.
     */
    public void addAestheticMapping(SymbolMappingSpecification aestheticMappingSpec)
    {
        // Adding never replaces an earlier mapping, so duplicates build up.
        add(aestheticMappingSpec);
    }

    /**
     * What is the default shape to use for missing values
     *
     * @return <code>SymbolType</code> symbol to use for missing values
     */
    public SymbolType getMissing()
    {
    	// The "missing" attribute is read back as a SymbolType enumerated value.
    	return (SymbolType)getAttributeAsEnumerated("missing", SymbolType.class);
    }

    /**
     * Define the symbol to use for missing values
     *
     */
    public void setMissing(SymbolType v)
    {
        setAttribute("missing", v);
    }
}
