/*
 * Restricts which modifier children an interval domain accepts. Each replace, union, intersect or
 * exclude child is run through verify before addChild, so a child with a categories list or a
 * categorical variable among its modifiers throws BadParameterException. The replace, union and
 * intersect setters return early on null and leave the children unchanged.
 */
package com.qualara.vis.specification.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n" + 
    "\r\n" + 
    "Licensed Materials - Property of Exemplar\r\n" + 
    "\r\n" + 
    "Exemplar Products: Visualization Platform\r\n" + 
    "\r\n" + 
    "(C) Copyright Exemplar Inc. 2003, 2011\r\n" + 
    "\r\n" + 
    "US Government Users Restricted Rights - Use, duplication or\r\n" + 
    "disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.\r\n" + 
    "\r\n")
public class IntervalDomainModifierSpecification extends DomainModifierSpecification {

    @Override
    public void setReplaceChild( DomainReplaceSpecification o ) throws BadParameterException {
        
        if ( o == null ) {
            return;
        }
        
        verify( o );
        // The check runs first, so a rejected modifier is never attached as a child.
        addChild( o, DomainReplaceSpecification.class );

    }
    
    @Override
    public void setUnionChild( DomainUnionSpecification o ) throws BadParameterException {
        
        if( o == null ) {
            return;
        }
        
        verify(o);
        addChild( o, DomainUnionSpecification.class );
    }
    
    @Override
    public void setIntersectChild( DomainIntersectSpecification o ) throws BadParameterException {
        
        if ( o == null ) {
            return;
        }
        
        verify(o);
        addChild( o, DomainIntersectSpecification.class );
        
    }
    
    @Override
    public void setExcludeChild( DomainExcludeSpecification o ) throws BadParameterException {
        
        // Unlike the other setters there is no early return, so a null child passes verify and is
        // still passed to addChild.
        verify(o);
        addChild( o, DomainExcludeSpecification.class );
        
    }
    
    
    /**
     * Check the specified modifier object to see that it is compatible
     * with the interval domain type (i.e. that none of its modifiers
     * is a categories list or a categorical variable).
     * @param o modifier to check; null is accepted.
     * @throws BadParameterException if a modifier is categorical.
     */
    private void verify( AbstractModifierSpecification o ) throws BadParameterException {
        
        if( o == null ) {
            return;
        }
        
        // The flag is set by either test below and checked once per modifier.
        boolean bad = false;
        
        // The categorical test on variables is left to isCategoricalVariable, so what counts as
        // categorical is decided there.
        for (Specification value:o.getModifiers() ) {
            
            if ( value instanceof CategoriesSpecification ) {
                bad = true;
            }
            
            if ( value instanceof VariableSpecification   ) {
                VariableSpecification vs = (VariableSpecification)value;
                if ( isCategoricalVariable( vs ) ) {
                    bad = true;
                }
            }
            
            // Throws on the first offending modifier, so later ones are not checked; the message
            // carries the modifier's class and its string form.
            if ( bad ) {
                throw new BadParameterException( o.getClass().toString(), o.toString());
            }
            
        }

    }

    
}
