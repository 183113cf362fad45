/*
 * Both static methods cast the incoming Specification to AbstractSpecification, so any other
 * implementation throws ClassCastException.
 */
package com.qualara.vis.specification;

/**
 * Makes AbstractSpecification#add and AbstractSpecification#setAttribute accessible outside this package.
 */
public class VisualizationTemplateHelper {

    public static void add(VisualizationSpecification base, Specification spec) {
        base.add((AbstractSpecification)spec);
    }

    /**
     * Stores the name as a plain string attribute under the given key.
     */
    public static void setVariableReference(Specification specification, String key, String name) {
        AbstractSpecification spec = (AbstractSpecification)specification;
        spec.setAttribute(key, name);
    }

}
