/*
 * Base class for variable specifications. Properties are kept as named attributes, and format,
 * aggregation and extension children are kept in the inherited store. Subclass constructors pass
 * their own reference attribute names, and this class appends domain, source, labelVariable and
 * dependsOn; these are the four attributes it reads back with getAttributeAsSpecification. Format
 * and aggregation children are replaced by removing the current one before adding the new one,
 * while extensions accumulate. addChildren writes the children grouped by type.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AggregationSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class VariableSpecification extends AbstractSpecification {

    /**
     * Attribute keys; each getter and its setter use the same key, so renaming one constant
     * changes both sides.
     */
    private static final String DOMAIN = "domain";

    private static final String SOURCE = "source";

    private static final String CATEGORICAL = "categorical";

    private static final String LABEL = "label";

    private static final String SHORTLABEL = "shortLabel";

    private static final String WEIGHT = "weight";

    private static final String CREATOR = "creator";

    private static final String KEY = "key";

    private static final String LABEL_VARIABLE = "labelVariable";
    
	private static final String DEPENDS_ON = "dependsOn";

    private static final String DESCRIPTION_ATTRIBUTE = "description";

    private static final String MEASUREMENT_LEVEL = "measurementLevel";

    /**
     * A null collection is accepted and yields only the four base reference names.
     */
    protected VariableSpecification(Collection referenceAttributes) {
        super(augmentReferenceAttributes(referenceAttributes));

    }

    /**
     * Copies into a new list, so the caller's collection is left untouched. Subclass names come
     * first: passing [x] gives [x, domain, source, labelVariable, dependsOn]. Duplicates are not
     * removed.
     */
    private static Collection augmentReferenceAttributes(Collection referenceAttributes) {
        List result = new LinkedList();
        if (referenceAttributes != null) {
            result.addAll(referenceAttributes);
        }

        result.add(DOMAIN);
        result.add(SOURCE);
        result.add(LABEL_VARIABLE);
        result.add(DEPENDS_ON);
        return result;
    }

    public Boolean getCategorical() {
        return getAttributeAsBoolean(CATEGORICAL);
    }

    public String getCreator() {
        return getAttributeAsString(CREATOR);
    }

    /**
     * Get the meta data description which is for documentation purposes.
     * 
     * @return a documentation string describing the meaning of this variable.
     * 
     */

    public String getMetaDescription() {
        return getAttributeAsString(DESCRIPTION_ATTRIBUTE);
    }

    /**
     * setDisplayFormatChild removes the child this returns before adding, so repeated sets replace
     * it.
     */
    public FormatSpecification getDisplayFormatChild() {
        return getChild(FormatSpecification.class);
    }

    /**
     * Extensions are never replaced: each addExtension appends one more child, so several can
     * coexist.
     */
    public ExtensionSpecification[] getExtensionSpecifications() {
        return getChildrenAsArray(ExtensionSpecification.class);
    }

    public void addExtension(ExtensionSpecification extensionSpec) {
        add(extensionSpec);
    }

    public DomainSpecification getDomain() {
        return (DomainSpecification) getAttributeAsSpecification(DOMAIN);
    }

    public Boolean getKey() {
        return getAttributeAsBoolean(KEY);
    }

    /**
     * The stored attribute is read back as a MeasurementLevel constant.
     */
    public MeasurementLevel getMeasurementLevel() {
        return getAttributeAsEnumerated(MEASUREMENT_LEVEL, MeasurementLevel.class);
    }

    public void setMeasurementLevel(MeasurementLevel level) {
        setAttribute(MEASUREMENT_LEVEL, level);
    }

    public String getLabel() {
        return getAttributeAsString(LABEL);
    }

    /**
     * The label variable is a reference attribute, so it comes back as a linked specification, not
     * a plain value.
     */
    public VariableSpecification getLabelVariable() {
        return (VariableSpecification) getAttributeAsSpecification(LABEL_VARIABLE);
    }

    public VariableSpecification getDependsOn() {
        return (VariableSpecification) getAttributeAsSpecification(DEPENDS_ON);
    }

    public String getShortLabel() {
        return getAttributeAsString(SHORTLABEL);
    }

    public DataSpecification getSource() {
        return (DataSpecification) getAttributeAsSpecification(SOURCE);
    }

    /**
     * Returns whether this variable holds statistical weights.
     */
    public Boolean getWeight() {
        return getAttributeAsBoolean(WEIGHT);
    }

    /**
     * The current aggregation child is removed before the new one is added, so repeated calls
     * replace it instead of stacking.
     */
    public void setAggregationChild(AggregationSpecification aggregationSpecification) {
        remove(getAggregationChild());
        add(aggregationSpecification);
    }

    public AggregationSpecification getAggregationChild() {
        return getChild(AggregationSpecification.class);
    }

    public void setCategorical(Boolean categorical) {
        setAttribute(CATEGORICAL, categorical);
    }

    public void setCreator(String creator) {
        setAttribute(CREATOR, creator);
    }

    /**
     * Sets the meta data description which is for documentation purposes.
     * 
     * @param desc
     *            a documentation string describing the meaning of this variable.
     * 
     */

    public void setMetaDescription(String desc) {
        setAttribute(DESCRIPTION_ATTRIBUTE, desc);
    }

    /**
     * This uses the same remove-then-add replacement as setAggregationChild, applied to the format
     * child.
     */
    public void setDisplayFormatChild(FormatSpecification format) {
        remove(getDisplayFormatChild());
        add(format);
    }

    public void setDomain(DomainSpecification domain) {
        setAttribute(DOMAIN, domain);
    }

    public void setKey(Boolean key) {
        setAttribute(KEY, key);
    }

    public void setLabel(String label) {
        setAttribute(LABEL, label);
    }

    /**
     * These two setters store links to other variable specifications, and both names are among the
     * reference attributes added in the constructor.
     */
    public void setLabelVariable(VariableSpecification variable) {
        setAttribute(LABEL_VARIABLE, variable);
    }

    public void setDependsOn(VariableSpecification variable) {
    	setAttribute(DEPENDS_ON, variable);
    }

    public void setShortLabel(String label) {
        setAttribute(SHORTLABEL, label);
    }

    public void setSource(DataSpecification spec) {
        setAttribute(SOURCE, spec);
    }

    /**
     * Sets whether this variable holds statistical weights.
     */
    public void setWeight(Boolean weight) {
        setAttribute(WEIGHT, weight);
    }

    /**
     * Children are written grouped by type in a fixed order, whatever order they were added in:
     * extensions, then aggregation, then format. A child of any other type is not written by this
     * method.
     */
    protected void addChildren(Element element, Document document) {
        addChildren(getMatchingChildren(ExtensionSpecification.class), element, document);
        addChildren(getMatchingChildren(AggregationSpecification.class), element, document);
        addChildren(getMatchingChildren(FormatSpecification.class), element, document);

    }
}
