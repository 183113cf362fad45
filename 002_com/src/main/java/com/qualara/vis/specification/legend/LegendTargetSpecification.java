package com.qualara.vis.specification.legend;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;

import java.util.Arrays;
import java.util.Collection;

/**
 * Links a legend to one target, which is an element, an aesthetic or a guide, all stored under the
 * same "target" attribute.
 */
public class LegendTargetSpecification extends AbstractSpecification
{
    /**
     * Defines the name of the attribute for the reference to the target field/element.
     */
    private static final String TARGET = "target";

    /**
     * Defines the name of the attribute for the reference to link to the target.
     */
    private static final String LINK = "link";

    /**
     * defines the name of the attribute linked to the new domain specification
     */
    private static final String DOMAIN = "domain";

    /**
     * Target and domain hold references to other specifications rather than plain values; link is
     * a plain string and is not listed.
     */
    private static final Collection referenceAttributes = Arrays.asList(new String[]{TARGET, DOMAIN});


    /**
     * Constructs a legend target specification.
     */
    public LegendTargetSpecification()
    {
        super(referenceAttributes);
    }


    /**
     * Get the spec this is linked to if the target is an element
     * @return an element specification or null.
     */
    public ElementSpecification getElement()
    {
        // Because every target type shares one attribute, each typed getter returns null when the
        // stored target is of another type.
        final Specification spec = getAttributeAsSpecification(TARGET);
        return (ElementSpecification)
                (spec instanceof ElementSpecification ? spec : null);
    }


    /**
     * Gets the aesthetic target or null if the target is not an aesthetic.
     * @return an aesthetic specification or null.
     */
    public AestheticSpecification getAesthetic()
    {
        final Specification spec = getAttributeAsSpecification(TARGET);
        return (AestheticSpecification)
            (spec instanceof AestheticSpecification ? spec : null);
    }


    /**
     * Gets the guide target or null if the target is not a guide;
     * @return a guide specification or null.
     */
    public GuideSpecification getGuide()
    {
        final Specification spec = getAttributeAsSpecification(TARGET);
        return (GuideSpecification)
            (spec instanceof GuideSpecification ? spec : null);
    }


    /**
     * sets the element to link to
     * @param target the specification to which to link
     */
    public void setTarget(ElementSpecification target)
    {
        // Each setTarget overload overwrites the one target attribute, so only the last target set
        // is kept.
        setAttribute(TARGET, target);
    }


    /**
     * Sets the aesthetic as the target.
     *
     * @param target non-null target specification to which to link
     */
    public void setTarget(AestheticSpecification target)
    {
        setAttribute(TARGET, target);
    }


    /**
     * Sets a guide as the target.
     *
     * @param target non-null target specification to which to link
     */
    public void setTarget(GuideSpecification target)
    {
        setAttribute(TARGET, target);
    }


    /**
     * Enables the legend to link to another table in the graphic.
     *
     * @param link
     */
    public void setLink(String link)
    {
        setAttribute(LINK, link);
    }


    /**
     * Gets the link target
     * @return the link, or null if none.
     */
    public String getLink()
    {
        return getAttributeAsString(LINK);
    }


    /**
     * Sets the domain specification to be used to find the table to link to.
     *
     * @param domain domain specification
     */
    public void setDomain(DomainSpecification domain)
    {
        setAttribute(DOMAIN, domain);
    }


    /**
     * gets the reference domain specification
     *
     * @return a possibly null domain specification
     */
    public DomainSpecification getDomain()
    {
        // This cast assumes the domain attribute was set only through setDomain.
        return (DomainSpecification) getAttributeAsSpecification(DOMAIN);
    }
}
