/*
 * Builds a multiple-response variable in a visualization spec from a list of component field
 * names, returning an existing one when ActionHelper finds a match with the same components and
 * measurement level. Otherwise modifyWhole resolves a data source, creates one source variable per
 * component through DefineSourceVariableAction, wraps them in a
 * MultipleResponseVariableSpecification and adds it to the spec. getSource runs twice, once as a
 * guard in modifyWhole and again in makeVariables, so both calls must resolve the same source.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DefineMultipleResponseVariableAction extends SpecificationAction{
    
    private final String sourceName;
    private final String sourceID;
    /**
     * The three arrays are read at the same index in makeVariables, so both label arrays must be
     * non-null and at least as long as mrComponents, or indexing them fails.
     */
    private final String[] mrComponents;
    private String[] mrCategoryLabels;
    private String[] mrVariableLabels;
    private final MeasurementLevel level; 
    private final String label;
    private final boolean categoryComponents;
    private final FormatSpecification outputFormat;
    
    public DefineMultipleResponseVariableAction(String sourceName, String sourceId, String[] variables, String[] mrCategoryLabels, String[] mrVariableLabels , MeasurementLevel level, String label, boolean categoryComponents, FormatSpecification outputFormat){
        super(ACTS_ON_WHOLE);
        sourceID = sourceId;
        this.mrComponents = variables;
        this.mrCategoryLabels = mrCategoryLabels;
        this.mrVariableLabels = mrVariableLabels;
        this.sourceName = sourceName;
        this.level = level;
        this.label = label;
        this.categoryComponents = categoryComponents;
        this.outputFormat = outputFormat;
    }

    @Override
    public Specification modifyWhole(VisualizationSpecification spec) throws VisualizationException {
    	// The reuse check runs before any source lookup, so a match is returned even when no
    	// source could be resolved.
    	MultipleResponseVariableSpecification v = ActionHelper.findMatchingMultipleResponse(spec, mrComponents, level);
    	if(v != null){
    		return v;
    	}
    	
        // With no source, null is returned and nothing is added to the spec; callers get null
        // rather than an exception.
        if (getSource(spec) == null) {
            Log.warning("Could not find source to use");
            //TODO: What's the best thing to do here? Throw a viz ex? For now, do nothing and put an error in the log.
            return null;
        }
        SourceVariableSpecification[] components = makeVariables(spec);
        MultipleResponseVariableSpecification mr = new MultipleResponseVariableSpecification(components);
        mr.setMeasurementLevel(level);        
        mr.setCategorical(true);
        mr.setCategoryComponents(categoryComponents);   
        mr.setShortLabel(sourceName);
        if (outputFormat != null){
        	// Cloned so the new variable gets its own format child instead of the instance held by
        	// this action.
        	mr.setDisplayFormatChild((FormatSpecification) outputFormat.clone());
        }
        // A null label falls back to sourceName, which is also the short label: a null label with
        // sourceName "Q5" gives both labels "Q5".
        mr.setLabel(label != null ? label : sourceName);
        spec.addVariable(mr);
        return mr;
    }

    /**
     * Each component goes through a nested DefineSourceVariableAction applied to the same spec,
     * and its primary specification is cast to SourceVariableSpecification, so that action must
     * yield a source variable.
     */
    private SourceVariableSpecification[] makeVariables(VisualizationSpecification spec) throws VisualizationException {
        DataSpecification source = getSource(spec);
        SourceVariableSpecification[] varList = new SourceVariableSpecification[mrComponents.length];
        for(int i=0; i<varList.length; i++){
        	Boolean categorical;
        	MeasurementLevel level;
        	if (categoryComponents){
        		categorical = true;
        		level = MeasurementLevel.nominal;
        	}else{
        		categorical = null;
        		level = MeasurementLevel.ordinal;
        	}
            // source.getId() needs a non-null source; modifyWhole checks this before calling
            // makeVariables.
            DefineSourceVariableAction variable = new DefineSourceVariableAction(mrComponents[i], categorical, level, source.getId(), null, null, mrVariableLabels[i], mrCategoryLabels[i], null);
            varList[i] = (SourceVariableSpecification)variable.modify(spec).getPrimarySpecification();
        }
        return varList;
    }
    
    /**
     * Resolution order: the explicit source ID, then the only data specification if exactly one
     * exists, then the target spec if it is a DataSpecification, then the source of the nearest
     * enclosing ElementSpecification; otherwise null.
     */
    private DataSpecification getSource(VisualizationSpecification spec){
        DataSpecification sourceById = ActionHelper.getSourceByID(spec, sourceID);
        
        if (sourceById != null) {
            return sourceById;
        }
        
        DataSpecification[] dataSpecs = spec.getDataSpecifications();
        // With zero or several data specifications an ID miss cannot be settled by position, so
        // two sources and an unknown ID fall through to the target spec.
        if (dataSpecs.length == 1) {
            return dataSpecs[0];
        }
        
        //if this source has not yet been created, create this receiving variable in the same source as the target spec
        AbstractSpecification target = getTargetSpec();
        if (target == null){
            return null;
        }
        if (target instanceof DataSpecification) {
            return (DataSpecification) target;
        }
        
        //See if we are inside an object specification that touches a data set
        ElementSpecification elementSpec = target.findAncestorOfType(ElementSpecification.class);
        if (elementSpec != null) {
            return ActionHelper.getSourceForElement(elementSpec);
        }
        
        return null;
    }
}
