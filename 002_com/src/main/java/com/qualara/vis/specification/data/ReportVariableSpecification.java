package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.util.Copyright;

/**
 * The ReportVariableSpecification object should be used to specify
 * the report prompt variable and the prompt value associated with it.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Analytics Products: Visualization Platform\r\n\r\n(C) Copyright Acme Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class ReportVariableSpecification extends AbstractSpecification {

    private static final String NAME = "name";

    /**
     * Creates a ReportVariableSpecification object with no arguments
     */
    public ReportVariableSpecification() {
        super();
    }

    /**
     * Creates a ReportVariableSpecification object with the name, and valueSpecs
     * specified
     *
     * @param name the name of the report prompt variable.
     * @param valueSpecs the list of prompt values of the prompt variable.
     */
    public ReportVariableSpecification(String name, ReportValueSpecification[] valueSpecs) {
        super();
        setName(name);
        // The name is set before the values are added; a null valueSpecs array throws
        // NullPointerException from the loop.
        addPromptValueChildren(valueSpecs);
    }

    /**
     * Sets the name of the report prompt variable.
     *
     * @param name the name of the prompt variable.
     */
    public void setName(String name) {
        setAttribute(NAME, name);
    }

    /**
     * Returns the name of the report prompt variable.
     *
     * @return the name of the prompt variable.
     */
    public String getName() {
        return getAttributeAsString(NAME);
    }

    /**
     * Adds the prompt value specification list of this object.
     *
     * @param valueSpecs the prompt value specification list of this object.
     */
    public void addPromptValueChildren(
              ReportValueSpecification[] valueSpecs) {
      
        // Values are added in array order, which is the order getPromptValueChildren returns them.
        for (ReportValueSpecification valueSpec:valueSpecs ) {
            addPromptValueChild( valueSpec);
        }
    }

    /**
     * Adds a prompt value specification to this object.
     *
     * @param valueSpec the prompt value specification object.
     */
    public void addPromptValueChild(ReportValueSpecification valueSpec) {
        // Each call appends; adding the same value twice is not prevented here.
        add(valueSpec);
    }

    /**
     * Returns the prompt value specifications of this object.
     *
     * @return the prompt value specifications of this object.
     */
    public ReportValueSpecification[] getPromptValueChildren() {
        // Only ReportValueSpecification children are returned, in the order they were added.
        return getChildrenAsArray(ReportValueSpecification.class);
    }

}
