/*
 * Links a legend to what it describes through one shared target attribute that may hold an
 * element, aesthetic or guide specification, alongside a link string, a domain and a domain
 * modifier. Target, domain and domain modifier are passed to the superclass as reference
 * attributes, while link is a plain string. Because all three setTarget overloads write the same
 * key, setting one kind of target replaces any earlier target of another kind. Each typed getter
 * then reads that one value and returns it only when it matches its type.
 */
package com.qualara.vis.specification.legend;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.domain.DomainModifierSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collection;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class LegendTargetSpecification extends AbstractSpecification {

    private static final String TARGET = "target";
    private static final String LINK = "link";
    private static final String DOMAIN = "domain";
    private static final String DOMAIN_MODIFIER = "domainModifier";

    /**
     * Link is deliberately absent here, so it is stored as an ordinary string attribute.
     */
    private static final Collection referenceAttributes = Arrays.asList(new String[] {TARGET, DOMAIN, DOMAIN_MODIFIER});

    public LegendTargetSpecification() {
        super(referenceAttributes);
    }

    
    /**
     * instanceof is false for null, so this returns null both when no target is set and when the
     * target is an aesthetic or guide; getAesthetic and getGuide follow the same rule.
     */
    public ElementSpecification getElement() {
        final Specification target = getAttributeAsSpecification(TARGET);
        return target instanceof ElementSpecification ? (ElementSpecification)target : null;
    }

    public AestheticSpecification getAesthetic() {
        final Specification target = getAttributeAsSpecification(TARGET);
        return target instanceof AestheticSpecification ? (AestheticSpecification)target : null;
    }

    public GuideSpecification getGuide() {
        final Specification target = getAttributeAsSpecification(TARGET);
        return target instanceof GuideSpecification ? (GuideSpecification)target : null;
    }
    
    
    /**
     * All three overloads store under TARGET, so the last call wins whichever kind it passes.
     */
    public void setTarget(final ElementSpecification element) {
        setAttribute(TARGET, element);
    }

    public void setTarget(final AestheticSpecification aesthetic) {
        setAttribute(TARGET, aesthetic);
    }
    
    public void setTarget(final GuideSpecification guide) {
        setAttribute(TARGET, guide);
    }

    
    public void setLink(final String link) {
        setAttribute(LINK, link);
    }

    public String getLink() {
        return getAttributeAsString(LINK);
    }
    
    public void setDomain(final DomainSpecification domain) {
        setAttribute(DOMAIN, domain);
    }

    /**
     * The cast assumes only setDomain wrote this key; the getter adds no type check, unlike the
     * target getters.
     */
    public DomainSpecification getDomain() {
        return (DomainSpecification)getAttributeAsSpecification(DOMAIN);
    }

    public DomainModifierSpecification getDomainModifier() {
        return (DomainModifierSpecification)getAttributeAsSpecification(DOMAIN_MODIFIER);
    }

    public void setDomainModifier(final DomainModifierSpecification domainModifier) {
        setAttribute(DOMAIN_MODIFIER, domainModifier);
    }
    
}
