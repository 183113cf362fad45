package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collections;

/**
 * Reference to a domain, to support reuse of such domains.
 */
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
public class DomainReferenceSpecification extends AbstractSpecification {
    
    /** attribute */
    private static final String VARIABLE = "ref";

    /**
     * Default ctor.
     */
    public DomainReferenceSpecification() {
        // The "ref" attribute is passed to the super constructor as a reference attribute, so it
        // holds a specification rather than a plain value.
        super(Collections.singleton( VARIABLE ));        
        // A reference carries no id of its own; only the referenced domain is identified.
        removeAttribute( "id" );
    }
    
    /**
     * Create a specification with a reference to a DomainSpecification
     * @param ds domain which is referenced.
     */
    public DomainReferenceSpecification( DomainSpecification ds ) {
        this();
        // The no-argument constructor runs first so the id is already removed before the reference
        // is set.
        setReference( ds );
    }
    
    public void setReference(DomainSpecification o) {
        setAttribute( VARIABLE, o );
    }
    
    public DomainSpecification getReference() {
        // The cast fails if the stored reference is some other kind of specification.
        return (DomainSpecification)getAttributeAsSpecification( VARIABLE );
    }
    
}
