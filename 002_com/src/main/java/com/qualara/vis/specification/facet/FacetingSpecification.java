package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;

import java.util.List;

/**
 * Wrapper for abstract definition of faceting. This is a container for the definitions included in the actual
 * language. Either nest and cross specifications or the specification for a single variable are included as
 * children, not both.
 * 
 */
public final class FacetingSpecification extends AbstractSpecification {
	
    /** Attribute key for the faceting method */
    private static final String METHOD = "method";
    
    /**
     * Create empty instance - the methods and element type allowed by the embedding graph definition
     * dictate that there must be one method definition.
     */
    public FacetingSpecification() {
        /* Default constructor */
    }

    /**
     * Create instance with a single variable definition.
     * 
     * @param variable Definition with which to create specification
     */
    public FacetingSpecification( VariableSpecification variable ) {
        // A variable is wrapped in a reference rather than added directly, by the overload of
        // setExpressionChild that takes a variable.
        setExpressionChild( variable );
    }

    /**
     * Create instance with an expression definition.
     * 
     * @param expression Definition with which to create specification
     */
    public FacetingSpecification( ExpressionSpecification expression ) {
        setExpressionChild( expression );
    }

    /**
     * Return the child defining the faceting. If a variable is involved, the referenced variable is returned.
     * 
     * @return The faceting child
     */
    public Specification getExpressionChild() {
        // An expression child is checked before a reference, so if both were present the
        // expression would win.
        AbstractSpecification expression = getChild(ExpressionSpecification.class);
        if( expression != null ) {
            return expression;
        }
        ReferenceSpecification reference = getChild(ReferenceSpecification.class);
        if( reference != null ) {
            // For a reference, the variable it points to is returned, not the reference node
            // itself.
            return reference.getReference();
        }
        return null;
    }
    	
    /**
     * Set the variable to be used in the faceting definition. Any existing definition is replaced.
     * 
     * @param spec The variable
     */
    public void setExpressionChild(VariableSpecification spec) {
        // The old child is removed before the new one is added so that only one defining child
        // remains. For a variable, the reference node itself is removed rather than the variable
        // it points to.
        remove(getChild(ExpressionSpecification.class));
        remove(getChild(ReferenceSpecification.class));
        add( new ReferenceSpecification( "variable", spec ) );
    }

    /**
     * Set the expression to be used in the faceting definition. Any existing definition is replaced.
     * 
     * @param spec The expression
     */
    public void setExpressionChild(ExpressionSpecification spec) {
        // The old child is removed before the expression is added, keeping a single defining
        // child.
        remove(getChild(ExpressionSpecification.class));
        remove(getChild(ReferenceSpecification.class));
        add(spec);
    }

    /**
     * Get the layer definitions forming part of this set
     *
     * @return The layer definitions associated with this facet definition
     */
    public LayerSpecification[] getLayers() {
        return getChildrenAsArray( LayerSpecification.class );
    }
    
    /**
     * Get the method by which the facet is reflected in the graphic
     *
     * @return Method enumeration value
     */
    public ExpressionType getMethod() {
        // Stays null until setMethod is called; the constructors never set it.
        return getAttributeAsEnumerated( METHOD, ExpressionType.class );
    }
    
    /**
     * Set the method by which the facet is reflected in the graphic
     *
     * @param type Method enumeration value
     */
    public void setMethod( ExpressionType type ) {
        setAttribute( METHOD, type );
    }
    
    /**
     * Add a layer definition during faceting.
     * 
     * @param layer The definition of a layer
     */
    public void addLayer( LayerSpecification layer ) {
       add(layer);
    }
    
    /**
     * Get the statistic definitions for this faceting definition
     * 
     * @return All {@link StatisticSpecification}s that may be used during the faceting process
     */
    public StatisticSpecification[] getStatistics()
    {
        List children = getMatchingChildren( StatisticSpecification.class );
        return (StatisticSpecification[])children.toArray( new StatisticSpecification[children.size()] );
    }

    /**
     * Add a statistic to the set of possibilities to use during faceting
     *
     * @param spec The specification for creating the statistic during faceting
     */
    public void addStatistic(StatisticSpecification spec) {
        add(spec);
    }
}
