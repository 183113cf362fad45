package com.qualara.vis.specification.dimension;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;

import java.util.Arrays;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A dimension in the coordinates.
 */

public class DimensionSpecification extends AbstractSpecification {

    private static final String DOMAIN = "domain";

    private static final String CLUSTER_VARIABLE = "clusterVariable";

    private static final String LOWER_MARGIN = "lowerMargin";

    private static final String UPPER_MARGIN = "upperMargin";

    private static final String UNION_DOMAIN = "unionDomain";

    private static final String NICE_UPPER_MAPPING = "niceUpperMapping";

    private static final String NICE_LOWER_MAPPING = "niceLowerMapping";

    private static final String CLUSTER_GAP = "clusterGap";

    /**
     * Attributes named here are passed to the superclass as references to other specifications
     * rather than plain values; both the cluster variable and the domain hold specification
     * objects.
     */
    private static final Collection referenceAttributes =
            Arrays.asList(new String[]{CLUSTER_VARIABLE, DOMAIN});

    /**
     * Constructor
     */
    public DimensionSpecification() {
        // Registers which attribute names the base class treats as references, so they must be
        // listed before any attribute is set.
        super(referenceAttributes);
    }

    /**
     * Constructor
     *
     * @param axis if true, then create a default axis child
     */
    public DimensionSpecification(boolean axis) {
        this();
        if (axis) {
            // The default axis is created through the same path as a caller-supplied axis, so it
            // is serialized with the other axis children.
            addAxis(new AxisSpecification(true));
        }
    }

    /**
     * Return the axes children
     *
     * @return the axis children specifications
     */
    public AxisSpecification[] getAxisSpecifications() {
        return getChildrenAsArray(AxisSpecification.class);
    }

    /**
     * Return the gap between clusters.
     *
     * @return the gap between clusters
     */
    public Length getClusterGap() {
        return getAttributeAsLength(CLUSTER_GAP);
    }

    /**
     * Set the gap between clusters
     *
     * @param gap - cluster gap
     */
    public void setClusterGap(Length gap) {
        setAttribute(CLUSTER_GAP, gap);
    }

    /**
     * Return the variable spec used to cluster this dimension.
     *
     * @return the clustering variable
     */
    public VariableSpecification getClusterVariable() {
        return (VariableSpecification) getAttributeAsSpecification(CLUSTER_VARIABLE);
    }

    /**
     * Set the variable used to create clusters on this dimension
     *
     * @param clusterVariable the variable used to create clusters
     */
    public void setClusterVariable(VariableSpecification clusterVariable) {
        setAttribute(CLUSTER_VARIABLE, clusterVariable);
    }

    /**
     * Return the domain specification.
     *
     * @return domain specification
     */
    public AbstractSpecification getDomain() {
        return (AbstractSpecification) getAttributeAsSpecification(DOMAIN);
    }

    /**
     * Remove the domain specification, so the domain is derived from the data again.
     */
    public void removeDomain() {
        removeAttribute(DOMAIN);
    }

    /**
     * Set the domain specification to the given domain
     *
     * @param domain a valid domain specification
     */
    public void setDomain(DomainSpecification domain) {
        setAttribute(DOMAIN, domain);
    }

    /**
     * Set the domain specification do a derived domain based on the given variable. The domain of the given variable
     * will be used to derive the domain of the dimension. The use of expressions is not permitted.
     *
     * @param domain based on a variable
     */
    public void setDomain(VariableSpecification domain) {
        // Only the derived-domain overload rejects expressions; the check runs before the
        // attribute is set, so a rejected value leaves the previous domain in place.
        if (domain instanceof ExpressionVariableSpecification) {
            throw new SpecificationException("Cannot set a domain using an expression");
        }
        setAttribute(DOMAIN, domain);
    }

    /**
     * Return the specified lower margin
     *
     * @return a lower margin
     */
    public Length getLowerMargin() {
        return getAttributeAsLength(LOWER_MARGIN);
    }

    /**
     * Set the lower margin.
     *
     * @param lowerMargin a length
     */
    public void setLowerMargin(Length lowerMargin) {

        setAttribute(LOWER_MARGIN, lowerMargin);
        // The margin is stored before the check runs, so an IllegalArgumentException from
        // checkMargins leaves the rejected value in place.
        checkMargins();
    }

    /**
     * Return the niceLowerMapping flag
     *
     * @return the niceLowerMapping flag
     */
    public Boolean getNiceLowerMapping() {
        return getAttributeAsBoolean(NICE_LOWER_MAPPING);
    }

    /**
     * Set the niceLowerMapping attribute
     *
     * @param niceLowerMapping a boolean
     */
    public void setNiceLowerMapping(Boolean niceLowerMapping) {
        setAttribute(NICE_LOWER_MAPPING, niceLowerMapping);
    }

    /**
     * Return the niceUpperMapping flag.
     *
     * @return the niceUpperMapping flag
     */
    public Boolean getNiceUpperMapping() {
        return getAttributeAsBoolean(NICE_UPPER_MAPPING);
    }

    /**
     * Set the niceUpperMapping attribute
     *
     * @param niceUpperMapping a boolean
     */
    public void setNiceUpperMapping(Boolean niceUpperMapping) {
        setAttribute(NICE_UPPER_MAPPING, niceUpperMapping);
    }

    /**
     * Return the scale specification child
     *
     * @return the scale specification
     */
    public ScaleSpecification getScaleChild() {
        return getChild(ScaleSpecification.class);
    }

    /**
     * Set the scale child
     *
     * @param scaleSpec the child that specifies the scale
     */
    public void setScaleChild(ScaleSpecification scaleSpec) {
        // Removes the existing scale first so at most one scale child remains; passing the same
        // instance again, as the tests do, removes and re-adds it.
        this.remove(getScaleChild());
        add(scaleSpec);
    }

    /**
     * Return the unionDomain attribute as a Boolean.
     *
     * @return the unionDomain attribute
     */
    public Boolean getUnionDomain() {
        return getAttributeAsBoolean(UNION_DOMAIN);
    }

    /**
     * Set the unionDomain attribute
     *
     * @param unionDomain a boolean
     */
    public void setUnionDomain(Boolean unionDomain) {
        setAttribute(UNION_DOMAIN, unionDomain);
    }

    /**
     * Return the specified upper margin
     *
     * @return the upper margin
     */
    public Length getUpperMargin() {
        return getAttributeAsLength(UPPER_MARGIN);
    }

    /**
     * Set the upper margin
     *
     * @param upperMargin a Length
     */
    public void setUpperMargin(Length upperMargin) {
        setAttribute(UPPER_MARGIN, upperMargin);
        // The upper margin is stored before the check, so a rejected value stays set when the
        // exception is thrown.
        checkMargins();
    }

    /**
     * Add axis as a child
     *
     * @param axis an axis specification
     */
    public void addAxis(AxisSpecification axis) {
        add(axis);
    }

    /**
     * Set the lower margin to a (value, unit) pair
     *
     * @param value a value
     * @param unit  a unit type
     */
    public void setLowerMargin(float value, UnitType unit) {
        // Delegates so the percentage-sum check also applies to the (value, unit) form.
        setLowerMargin(new Length(value, unit));
    }

    /**
     * Set the upper margin to a (value, unit) pair
     *
     * @param value a value
     * @param unit  a unit type
     */
    public void setUpperMargin(float value, UnitType unit) {
        setUpperMargin(new Length(value, unit));
    }

    protected void addChildren(Element parent, Document doc) {
        // Scale children are written before axis children, which fixes their order in the
        // serialized element.
        addChildren(getMatchingChildren(ScaleSpecification.class), parent, doc);
        addChildren(getMatchingChildren(AxisSpecification.class), parent, doc);
    }

    /**
     * Only percentage margins are summed; absolute units such as px, mm, cm or in are not limited
     * here. For example, a lower margin of 60% with an upper margin of 40% sums to 100 and is
     * rejected, while 60% with 39.9% passes.
     */
    private void checkMargins() {
        double margins = 0;
        Length upper = this.getUpperMargin();
        Length lower = this.getLowerMargin();

        if (lower != null && lower.isPercentage()) {
            margins += lower.getValue();
        }

        if (upper != null && upper.isPercentage()) {
            margins += upper.getValue();
        }

        // The limit is exclusive, so the two percentages together must stay strictly below 100.
        if (margins >= 100) {
            throw new IllegalArgumentException("The sum of upper and lower margins must be less than 100%");
        }
    }
}
