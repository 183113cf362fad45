package com.qualara.vis.specification;

import com.qualara.vis.exception.VisualizationSpecificationException;

import org.w3c.dom.Element;

/**
 * This interface is implemented by the Specifications class to help the registration of a the Java Specification class with the
 * XML representation.
 * 
 */
public interface SpecificationFactory {

    /**
     * Method returns a JavaVisualization Specification class that represents the XML Element. Elements are usually
     * show up in the Visualization schema one to one with a class in the Visualization java specification classes.
     * Complex types are not usually make their own class. If you want one then implement your own
     * SpecificationFactories.
     */
    public AbstractSpecification make(String complexTypeName, Element xmlRepresentation)
            throws VisualizationSpecificationException;
}
