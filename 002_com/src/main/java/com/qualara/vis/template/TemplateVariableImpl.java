/*
 * Immutable description of one template slot: its name, its description, the kinds of data it
 * accepts and how several variables in it are combined. Its id is the name itself, so
 * TemplateOldImpl.getMethod matches a map key against the name. If two variables share a name, the
 * first one in the array wins.
 */
package com.qualara.vis.template;

//package local, not public
class TemplateVariableImpl implements TemplateVariable {
    private final String name;
    private final String description;
    private final boolean mayBeCategorical;
    private final boolean mayBeContinuous;
    /**
     * May be null; TemplateOldImpl then adds only the data source for an array bound to this slot.
     */
    private final MultiSlotMethod method;

    TemplateVariableImpl(String name, String description, boolean mayBeCategorical, boolean mayBeContinuous, MultiSlotMethod method){
        this.name=name;
        this.description = description;
        this.mayBeCategorical = mayBeCategorical;
        this.mayBeContinuous = mayBeContinuous;
        this.method = method;
    }

    public String getId(){
        return getName();
    }
    
    public String getName(){
        return name;
    }
    
    public String getDescription(){
        return description;
    }
    
    public boolean mayBeCategorical(){
        return mayBeCategorical;
    }
    
    public boolean mayBeContinuous(){
        return mayBeContinuous;
    }
    
    public MultiSlotMethod getMultiMethod(){
        return method;
    }
    
}
