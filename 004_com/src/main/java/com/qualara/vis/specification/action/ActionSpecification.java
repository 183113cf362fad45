package com.qualara.vis.specification.action;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Used to represent all Specifications which contain an
 * action. 
 * 
 */
@Copyright(
        "\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example Corp\r\n" + 
        "\r\n" + 
        "Example Corp Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n"
        )
public abstract class ActionSpecification extends AbstractSpecification {
    
    /**
     * The key for the variable name attribute.
     */
    protected static final String VARIABLE_NAME = "variableName";

	/********************** Functional Methods **********************/
    
    /**
     * Protected constructor
     * @param c the list used for checking subSpecs.
     */
    protected ActionSpecification(Collection c) {
        // The collection is handed to the superclass, which uses it to check sub-specifications.
        super(c);
    }
    
    /**
     * Protected constructor
     */
    protected ActionSpecification() {
        // No checking collection is supplied on this path.
        super();
    }

    /**
     * Constructs a Specification from the given xml. If any error
     * occur in the construction of the specification, a 
     * VisualizationSpecificationException will be thrown.
     * @param element the Element which this Specification will be parsed
     *        from.
     * @throws VisualizationSpecificationException if any errors occur during
     *         the construction of the specification.
     */
    @Override
    public void makeFromXml(Element element) throws VisualizationSpecificationException {
        // Routes XML parsing through the action factory, so child elements resolve to classes in
        // this package by their type name.
        this.makeFromXml(element, ActionSpecifications.getInstance());
    }
}
