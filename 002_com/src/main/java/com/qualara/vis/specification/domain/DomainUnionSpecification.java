/*
 * Union modifier for a domain, built from a list of levels, a range, or a secondary source
 * variable; every constructor only hands its argument to the superclass.
 */
package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.data.SourceVariableSpecification;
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
public final class DomainUnionSpecification extends AbstractModifierSpecification {
    
    public DomainUnionSpecification(){}

    public DomainUnionSpecification( String[] levels ) {
        super( levels );
    }
    
    public DomainUnionSpecification( RangeSpecification interval ) {
        super( interval );
    }

    /**
     * Package-private, so only code in this package can build a union modifier from a secondary
     * source variable.
     */
    DomainUnionSpecification( SourceVariableSpecification secondaryVariable ) {
        super( secondaryVariable );
    }
}
