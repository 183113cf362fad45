package com.qualara.vis.specification.format;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * Defines a relabeling.
 */
public class RelabelSpecification extends AbstractSpecification
{
    /** From attribute.  Proxy for attribute name.  *****DO NOT CHANGE*****--In sync with DTD */
    private final static String FROM = "from";
    /** To attribute.  Proxy for attribute name.  *****DO NOT CHANGE*****--In sync with DTD */
    private final static String TO = "to";

    /**
     * Constructor. 
     */
    public RelabelSpecification()
    {
        // The flag passed to the superclass belongs to AbstractSpecification, whose code is not
        // shown here.
        super(false);
    }
    
    /**
     * Constructor.
     * @param from
     * @param to
     */
    public RelabelSpecification(String from, String to)
    {
        // This constructor goes through the implicit no-argument super constructor, not
        // super(false), so the two constructors may set up the base differently.
        setFrom(from);
        setTo(to);
    }

    /**
     * Sets the 'from' value.
     * @param from category value to be relabeled. Mandatory.
     */
    public final void setFrom(String from)
    {
        // The setters are final because the constructor calls them; an override would run before
        // the subclass is fully built.
        setAttribute(FROM, from);
    }
    
    /**
     * @param to category label to use in place of from category. Mandatory.
     */
    public final void setTo(String to)
    {
        setAttribute(TO, to);
    }
    
    /**
     * @return From attribute.  See setFrom() for more information.
     */
    public String getFrom()
    {
        return getAttributeAsString(FROM);
    }

    /**
     * @return To attribute.  See setTo() for more information.
     */
    public String getTo()
    {
        return getAttributeAsString(TO);
    }

}
