/*
 * Stores a variable reference and the include and exclude category lists as named attributes on
 * the rule specification it extends. Only the variable attribute name is passed to the superclass
 * as a reference attribute; the category lists are stored and read back as plain string arrays.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.data.VariableSpecification;

import java.util.Arrays;
import java.util.Collection;

/**
 * <code>WhereSpecification</code> names a <code>VariableSpecification</code> together with
 * the categories of that variable to include or exclude.
 */

public class WhereSpecification extends SetCellPropertiesRuleSpecification {

    private static final String INCLUDE = "include";
    private static final String EXCLUDE = "exclude";
    private static final String VARIABLE = "variable";
    /**
     * The single attribute name handed to the superclass constructor, shared by all instances.
     */
    private static final Collection referenceAttributes = Arrays.asList(new String[]{VARIABLE});

    public WhereSpecification() {
        super(referenceAttributes);
    }

    /**
     * Sets the include list and the variable but leaves the exclude list unset. Both setters are
     * final, so a subclass cannot override them and change what this constructor does.
     */
    public WhereSpecification(VariableSpecification variableSpec, String[] categories) {
        this();
        setIncludeCategories(categories);
        setVariable(variableSpec);
    }

    public final void setVariable(VariableSpecification varSpecification) {
        setAttribute(VARIABLE, varSpecification);
    }

    public VariableSpecification getVariableSpecification() {
        // Reads back whatever was stored under the variable attribute, cast to
        // VariableSpecification.
        return (VariableSpecification) getAttributeAsSpecification(VARIABLE);
    }

    public final void setIncludeCategories(String[] categories) {
        setAttribute(INCLUDE, categories);
    }

    public String[] getIncludeCategories() {
        return getAttributeAsStringArray(INCLUDE);
    }

    public void setExcludeCategories(String[] categories) {
        setAttribute(EXCLUDE, categories);
    }

    public String[] getExcludeCategories() {
        return getAttributeAsStringArray(EXCLUDE);
    }
}
