package com.qualara.vis.template;

/**
 *  Describes a variable required or supported by a template.
 */
public interface TemplateVariable {


    /**
     *  Get a unique ID for this variable.
     *  This may not be the same as the name, for a case where
     *  you might have multiple variables with the same name/id to pass to the template.
     */
    public String getId();


    /**
     *  Get the name of this variable.
     */
    public String getName();


    /**
     *  Get a human readable description of the variable.
     *  For instance "the dependent variable in the model"
     */
    public String getDescription();


    /**
     *  Queries whether this slot accepts categorical data.
     */
    public boolean mayBeCategorical();

    /**
     *  Queries whether this slot accepts continuous data.
     */
    public boolean mayBeContinuous();


    /**
     *  When a slot needs to hold multiple variables, this tells how to do so.
     */
    public MultiSlotMethod getMultiMethod();

}
