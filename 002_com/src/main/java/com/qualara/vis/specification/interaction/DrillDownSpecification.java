package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

/**
 *  The specification for a DrillDown interaction.
 */
public class DrillDownSpecification
extends InteractionSpecification
{
    private static final String TARGET = "target";
    private static final String VARIABLE = "variable";
    private static final String TYPE = "interactionType";
    private static final String URL_BASE ="urlBase";
    private static final String FUNCTION = "function";
    
    /**
     * Target and variable are references; each variable is held as its own ReferenceSpecification
     * child rather than as an attribute.
     */
    private static final Collection referenceAttributes = Arrays.asList(
        new String[] { TARGET, VARIABLE });
                         
    public DrillDownSpecification()
    {
        super(referenceAttributes);
    }

    public String getFunction() {
        return getAttributeAsString(FUNCTION);
    }

    public void setFunction(String function) {
        setAttribute(FUNCTION, function);
    }

    public DrillDownType getInteractionType() {
        return getAttributeAsEnumerated(TYPE, DrillDownType.class);
    }

    /**
     * Stores one of the DrillDownType constants; null leaves the attribute unset.
     */
    public void setInteractionType(DrillDownType type)
    {
        setAttribute(TYPE, type);
    }

    /**
     * The target frame or element referenced by the drill down interaction.
     * @return the specification that is targeted by the drill down interaction.
     * The target must be either an ElementSpecification or a FrameSpecification.
     */
    public Specification getTarget()
    {
        return getAttributeAsSpecification(TARGET);
    }

    /**
     * Set the target to which the interaction is applied.  The target must be
     * a specification of an element type or a frame.
     * @param targetElement ElementSpecification to which the drill down interaction is applied.
     */
    public void setTarget(ElementSpecification targetElement)
    {
        setAttribute(TARGET, targetElement);
    }

    /**
     * Set the target to which the interaction is applied.  The target must be
     * a specification of an element type or a frame.
     * @param targetElement FrameSpecification to which the drill down interaction is applied.
     */
    public void setTarget(FrameSpecification targetElement)
    {
        setAttribute(TARGET, targetElement);
    }

    /**
     * The base of the URL that is used in the drill down.
     * @return the drill down URL base.
     */
    public String getURLBase() {
        return getAttributeAsString(URL_BASE);
    }

    /**
     * The base of the URL that is used in the drill down.
     * @param urlBase the drill down URL base.
     */
    public void setURLBase(String urlBase) {
        setAttribute(URL_BASE, urlBase);
    }

    /**
     * Return the VariableSpecifications that are to be reported with this DrillDown.
     * @return the VariableSpecifications that are to be reported with this DrillDown.
     */
    public VariableSpecification[] getVariables()
    {
        // Every ReferenceSpecification child is assumed to point at a VariableSpecification, and
        // the cast throws if one does not. With no variables the result is an empty array.
        List<AbstractSpecification> children = getMatchingChildren(ReferenceSpecification.class);
        VariableSpecification[] vars = new VariableSpecification[children.size()];

        int at = 0;
        for (AbstractSpecification spec : children)
        {
            ReferenceSpecification ref = (ReferenceSpecification) spec;
            // References read from XML hold only the id string from "ref", so a reference that has
            // not been resolved yet may return null here.
            vars[at++] = (VariableSpecification)(ref.getReference());
        }

        return vars;
    }

    /**
     * Add a variable to the collection of variables that is to be reported with this DrillDown.
     * @param variable the variable to add to the collection
     */
    public void addVariable(VariableSpecification variable)
    {
        // Adding the same variable twice creates two children, and the variable is then reported
        // twice.
        add(new ReferenceSpecification(VARIABLE, variable));
    }

    @Override
    protected boolean handleChild(Element subElement)
    {
        // Each "variable" element becomes a reference child built from its "ref" attribute; every
        // other element is passed to the superclass.
        if (subElement.getNodeName().equals(VARIABLE))
        {
            add(new ReferenceSpecification(VARIABLE, subElement.getAttribute("ref")));
            return true;
        }

        return super.handleChild(subElement);
    }

}
