/*
 * Builds a visualization specification from an XML resource and binds caller-supplied variables to
 * its slots. makeSpecification parses a fresh specification from the resource on each call. It
 * then walks the variable map: a single variable is renamed to its slot id and added, while an
 * array of variables is combined by the slot's MultiSlotMethod through buildNested, buildPosition
 * or buildFacet. Last, it applies the configured actions in array order. The variable list
 * supplies both the required variables and the per-slot multi method.
 */
package com.qualara.vis.template;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Image;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *  A "canned" visualization.
 *
 *  This includes a name, a description, and a reference to
 *  a specification (the template itself), loaded as a resource.
 */
public final class TemplateOldImpl implements Template {
    private final String name;
    /**
     * Resource path passed to Class.getResourceAsStream, so a name without a leading slash
     * resolves against this class's package.
     */
    private final String location;
    private final String description;
    private final String helpUrl;
    /**
     * Converted once in the constructor from the string given to it by SummaryType.get.
     */
    private final SummaryType summary;
    /**
     * Searched by getMethod to find how a slot holding several variables is combined; also
     * returned as the required variables.
     */
    private TemplateVariableImpl[] vars;
    /**
     * Run in array order on every specification built from a non-empty variable map; must not be
     * null in that case, since its length is read.
     */
    private final SpecificationAction[] actions;
    
    
    public TemplateOldImpl(String name, String location, String description, String helpUrl, String summary, TemplateVariableImpl[] vars, SpecificationAction[] actions) {
        this.name = name;
        this.location = location;
        this.description = description;
        this.helpUrl = helpUrl;
        this.vars = vars;
        this.actions = actions;
        this.summary = SummaryType.get(summary);
    }
  
    public String getName() {
        return name;
    }
    
    public String getDescription(){
        return description;
    }
    
    public String getHelpUrl(){
        return helpUrl;
    }


    /**
     * The map's keys must be String slot ids, and its values must be either a
     * VariableSpecification or a VariableSpecification array. An empty or null map returns the
     * parsed specification untouched, so the actions are not run either.
     */
    public VisualizationSpecification makeSpecification(Map variables) throws VisualizationException{
        VisualizationSpecification spec = null;
        try{
            spec = new VisualizationSpecification(new XmlSerialization().parse(getXmlStream()));
        }catch(VisualizationException e){
            // Only the template name reaches the caller; the parse exception is not passed on.
            throw new VisualizationTemplateException(name);
        }
        if(variables==null || variables.size()==0){
            return spec;
        }
        // Entries are handled in the map's own iteration order, which matters when two slots touch
        // the same element or variables.
        Set set = variables.keySet();
        Iterator iterator = set.iterator();

        while(iterator.hasNext()){
            Object key = iterator.next();
            Object value = variables.get(key);
            if(!(key instanceof String)){
                // Checked per entry, so earlier entries may already have changed the specification
                // when a later key fails.
                throw new IllegalArgumentException("Key in Map must be a String and should be a valid ID for the template");
            }
            String id = (String)key;
            if(value instanceof VariableSpecification){
                VariableSpecification varSpec = (VariableSpecification)value;
                // The caller's variable is renamed to the slot id before being added, so the
                // template's references to that id resolve to it.
                SpecificationConverter.setId(varSpec, id);
                addIfNotPresent(spec,varSpec);
                spec.addData(varSpec.getSource());
            }else if(value instanceof VariableSpecification[]){
                VariableSpecification[] var = (VariableSpecification[]) value;
                // Only the first variable's source is added, and an empty array fails here with
                // ArrayIndexOutOfBoundsException.
                spec.addData(var[0].getSource());

                //figure out what "multi method" for this id.
                MultiSlotMethod method = getMethod(id);
                // A slot whose method matches none of the three branches contributes only the data
                // source.
                if(method==MultiSlotMethod.nestBlended){
                    buildNested(var, spec, id);
                }else if(method==MultiSlotMethod.position){
                    buildPosition(var,spec);
                }else if(method==MultiSlotMethod.facet){
                    buildFacet(var,spec);
                }
            }else{
                // A null value also lands here, because instanceof is false for null.
                throw new IllegalArgumentException("Value in Map must be a VariableSpecification");
            }
        }
        //now run any actions we have
        for(int i=0;i<actions.length;i++){
            actions[i].modify(spec);
        }
        return spec;
    }


    /**
     *  A helper routine that combines the multiple variables of a slot
     *  into one expression variable, nesting each variable with its label.
     */
    private void buildNested(VariableSpecification[] var, VisualizationSpecification spec, String id){

        // For variables with ids a and b this yields a/L1+b/L2, where L1 and L2 are the ids of the
        // label variables built from "label(a)" and "label(b)".
        StringBuilder expression = new StringBuilder();

        for(int i=0;i<var.length;i++){
            //create label functions, and some sort of nested reference.
            DerivedVariableSpecification labelVariable = makeLabelVariable(var[i]);
            if(i!=0){
                expression.append('+');
            }
            expression.append(var[i].getId());
            expression.append('/');
            expression.append(labelVariable.getId());
            addIfNotPresent(spec,labelVariable);
            VariableSpecification vs = var[i];
            addIfNotPresent(spec,vs);
        }

        ExpressionVariableSpecification varSpec = new ExpressionVariableSpecification(expression.toString(),Boolean.FALSE);
        addIfNotPresent(spec, varSpec);
        // The id is set after the expression variable is added, so it ends up bound to the slot id
        // that the template refers to.
        SpecificationConverter.setId(varSpec, id);
    }


    //assumes multiple variables got rolled into one element only.
    private void buildPosition(VariableSpecification[] var, VisualizationSpecification spec){
        //add each variable, add a position to the element and a dimension to the graph
        ElementSpecification[] elements = (ElementSpecification[]) spec.findDescendantsOfType(ElementSpecification.class);
        // Zero elements also fail here, not only several.
        if(elements.length!=1){
            throw new IllegalStateException("Can only use multi slot position template for one element");
        }
        ElementSpecification element = elements[0];
        //only the first coordinates of the element's graph are used
        CoordinatesSpecification coords  = ((GraphSpecification)element.getParent()).getCoordinatesSpecifications()[0];
        // Each variable adds one position and one new single-axis dimension, so three variables
        // give three of each.
        for(int i=0;i<var.length;i++){
            addIfNotPresent(spec, var[i]);
            element.addPosition(new PositionSpecification(var[i]));
            DimensionSpecification dim = new DimensionSpecification();
            dim.addAxis(new AxisSpecification());
            coords.addDimension(dim);
        }
    }

    private void buildFacet(VariableSpecification[] var, VisualizationSpecification spec) throws VisualizationException{
        for(VariableSpecification v : var){
            addIfNotPresent(spec, v);
            // Panels are added one per variable in array order, each through a fresh action
            // applied at once.
            new PanelByVariableAction(v.getId()).modify(spec);
        }
    }

    

    /**
     * Linear scan; the first variable whose id matches wins. An id absent from the template's
     * variables is an error rather than a default.
     */
    private MultiSlotMethod getMethod(String id){
        for(TemplateVariableImpl var : vars){
            if(var.getId().equals(id)){
                return var.getMultiMethod();
            }
        }
        throw new IllegalStateException("No variable found with ID "+id);
    }


    /**
     * The test is identity on the parent, so a variable already held by a different specification
     * is still added here.
     */
    private void addIfNotPresent(VisualizationSpecification vis, VariableSpecification var){
        if(var.getParent()==vis){
            return;
        }
        vis.addVariable(var);
    }

    private DerivedVariableSpecification makeLabelVariable(VariableSpecification baseVariable) {
        // A base id of x gives the expression label(x).
        return new DerivedVariableSpecification("label(" + baseVariable.getId() + ")",true);
    }

    public TemplateVariable[] getRequiredVariables(){
        // Returns the held array itself, not a copy.
        return vars;
    }

    public SummaryType getSummaryStatistic(){
        return summary;
    }

    public Image getImage(){
        // Always null for this template type.
        return null;
    }


    private InputStream getXmlStream(){
        return TemplateOldImpl.class.getResourceAsStream(location);
    }


}
