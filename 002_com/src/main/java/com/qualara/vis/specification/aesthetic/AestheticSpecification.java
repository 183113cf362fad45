/*
 * Base for aesthetics that tie an element property to a variable, an optional domain and a style
 * cycle, with a scale and a summary statistic held as children. The constructor first sets which
 * attribute names are references, namely variable, domain and cycle plus any extras from a
 * subclass. It then sets the XML name from idType and attaches the variable and summary if they
 * are non-null. The scale and summary setters remove the current child of that class before adding
 * the new one.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class AestheticSpecification extends AbstractSpecification {

    protected static final String VARIABLE = "variable";
    private static final String DOMAIN = "domain";
    protected static final String LOW = "low";
    protected static final String HIGH = "high";
    protected static final String MISSING = "missing";
    protected static final String COLOR_AFFECT_ATTRIBUTE = "affect";
    protected static final String CYCLE = "cycle";
    private static final String DIMENSION = "dimension";
    private static final String CLAMP = "clamp";
    private static final String SPLIT = "split";
    /**
     * Names handed to setReferenceAttributes; subclasses can only extend this list through the
     * four-argument constructor.
     */
    private static final Collection referenceAttributes = Arrays.asList(new String[] { VARIABLE, DOMAIN, CYCLE });

    /**
     * Null passes, and the bounds are inclusive: 0 and 1 are accepted. The message joins
     * methodName straight onto the number, so testZeroToOneRange(1.5, "setLow: ", "low") throws
     * "setLow: 1.5, low may only take values between 0 and 1."
     */
    static void testZeroToOneRange(Double number, String methodName, String attrName) throws SpecificationException {

        if (number != null) {
            if (number < 0 || number > 1) {
                throw new SpecificationException(methodName + number + ", " + attrName + " may only take values between 0 and 1.");
            }
        }
    }

    protected AestheticSpecification(String idType, VariableSpecification variable, SummaryStatisticSpecification summary) {
        this(idType, variable, summary, null);
    }

    protected AestheticSpecification(String idType, VariableSpecification var, SummaryStatisticSpecification spec, Collection refAttributes) {
        // Extra names go into a new ArrayList, because the shared list comes from Arrays.asList
        // and is fixed-size, so addAll on it would throw UnsupportedOperationException.
        if (refAttributes == null) {
            setReferenceAttributes(referenceAttributes);
        }
        else {
            ArrayList list = new ArrayList(referenceAttributes);
            list.addAll(refAttributes);
            setReferenceAttributes(list);
        }
        // Reference attribute names are registered before any attribute is set here.
        xmlName = idType;
        if (var != null) {
            setVariable(var);
        }
        if (spec != null) {
            setSummaryChild(spec);
        }

    }

    public Boolean getClamp() {
        return getAttributeAsBoolean(CLAMP);
    }

    public void setClamp(Boolean clamp) {
        setAttribute(CLAMP, clamp);
    }

    public Integer getDimension() {

        // Read-only here; no setter for dimension is declared in this class.
        return getAttributeAsInt(DIMENSION);
    }

    public DomainSpecification getDomain() {
        return (DomainSpecification)getAttributeAsSpecification(DOMAIN);
    }

    public void setDomain(DomainSpecification domain) {
        setAttribute(DOMAIN, domain);
    }

    public ScaleSpecification getScaleChild() {
        return getChild(ScaleSpecification.class);
    }

    public void setScaleChild(ScaleSpecification scaleSpec) {
        // The current scale child is removed before the new one is added, so calls through this
        // setter do not stack scale children.
        remove(getScaleChild());
        add(scaleSpec);
    }

    public Boolean getSplitting() {
        return getAttributeAsBoolean(SPLIT);
    }

    public void setSplitting(Boolean value) {
        setAttribute(SPLIT, value);
    }

    public SummaryStatisticSpecification getSummaryChild() {
        return getChild(SummaryStatisticSpecification.class);
    }

    public void setSummaryChild(SummaryStatisticSpecification spec) {
        // Same replace step as setScaleChild, applied to the summary child; the constructor relies
        // on it too.
        remove(getSummaryChild());
        add(spec);
    }

    public VariableSpecification getVariable() {
        return (VariableSpecification)getAttributeAsSpecification(VARIABLE);
    }

    public void setVariable(VariableSpecification variable) {
        setAttribute(VARIABLE, variable);
    }
    
}
