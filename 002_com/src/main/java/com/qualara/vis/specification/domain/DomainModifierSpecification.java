package com.qualara.vis.specification.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.Copyright;

/**
 * A DomainModifier represents an abstract modifier. This class describes Union, Replace, Exclude, and Intersect.
 * <br/>
 * <pre>
 * &lt;!-- @attribute dateType: (DateTimeType) - Defines the date/time type of the modifier --&gt;
 * &lt;!ELEMENT DomainModifierSpecification 
 *         ((Replace&&(Union?)&&(Exclude?)&&(Intersect?))|(Union&&(Exclude?)&&(Intersect?))|(Exclude&&(Intersect?))
 *          (Intersect))
 * </pre>
 * Content model:<br/>
 * Replace: DomainReplaceSpecification   (?)<br/>
 * Union: DomainUnionSpecification       (?)<br/>
 * Exclude: DomainExcludeSpecification   (?)<br/>
 * Intersect: DomainIntersectSpecification     (?)<br/>
 * <br/>
 *
 * 
 * @see Specification
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Sample Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public abstract class DomainModifierSpecification extends
      AbstractSpecification {

    /**
     * Key for the date/time type; it is not checked against the kind of modifier.
     */
    private static final String DATE_TYPE = "dateType";

    /**
     * Subclasses may reject children that do not fit their domain kind, throwing
     * BadParameterException.
     */
    public abstract void setReplaceChild(DomainReplaceSpecification replace) throws BadParameterException;

    public abstract void setUnionChild(DomainUnionSpecification union) throws BadParameterException;

    public abstract void setIntersectChild(DomainIntersectSpecification intersect) throws BadParameterException;

    public abstract void setExcludeChild(DomainExcludeSpecification exclude) throws BadParameterException;

    /**
     * Constructor.
     */
    DomainModifierSpecification() { }

    /**
     * Get the DomainReplaceSpecification, if any
     * 
     * @return the DomainReplaceSpecification
     */
    public DomainReplaceSpecification getReplace() {
        return getChild(DomainReplaceSpecification.class);
    }


    /**
     * Get the DomainUnionSpecification, if any
     * 
     * @return the DomainUnionSpecification
     */
    public DomainUnionSpecification getUnion() {
        return getChild(DomainUnionSpecification.class);
    }


    /**
     * Get the DomainExcludeSpecification, if any
     * 
     * @return the DomainExcludeSpecification
     */
    public DomainExcludeSpecification getExclude() {
        return getChild(DomainExcludeSpecification.class);
    }


    /**
     * Get the DomainIntersectSpecification, if any
     * 
     * @return the DomainIntersectSpecification
     */
    public DomainIntersectSpecification getIntersect() {
        return getChild(DomainIntersectSpecification.class);
    }

    /**
     * Stored without checks; null is kept as given.
     */
    public void setDateTimeType(DateTimeType type) {
        setAttribute(DATE_TYPE, type);
    }

    public DateTimeType getDateTimeType() {
        return getAttributeAsEnumerated(DATE_TYPE, DateTimeType.class);
    }

    /**
     * Replace any existing children of the given type with the given child.
     */
    protected void addChild(AbstractSpecification changedChild, Class childType) {
        // Every existing child of this type is removed first, so at most one remains.
        removeChild(childType);
        add(changedChild);
    }

    private void removeChild(Class childType) {
        // Takes a snapshot of the matching children so removal does not disturb the loop.
        AbstractSpecification[] oldSpecs = getChildrenAsArray(childType);
        for (AbstractSpecification oldSpec : oldSpecs) {
            remove(oldSpec);
        }
    }

    protected boolean isCategoricalVariable(VariableSpecification var) {
        // Throws a NullPointerException if var is null.
        Boolean isCat = var.getCategorical();

        // A null value (unknown) is treated as not categorical.
        return isCat != null && isCat.booleanValue();
    }
}
