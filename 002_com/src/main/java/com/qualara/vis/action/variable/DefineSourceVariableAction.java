package com.qualara.vis.action.variable;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Log;

/**
 * Action that will define a source variable in the visualization.
 * 
 * Only the setTargetSpec method needs to be called to modify this action.
 * 
 */
public class DefineSourceVariableAction extends SpecificationAction {
    private final String sourceName;
    private final Boolean categorical;
    /**
     * The only field that is not final, but it is never reassigned after construction.
     */
    private String sourceId;
    private final String variableID;
    private final MeasurementLevel level;
    private final String dateFormat;
    private final String label;
    private final String labelColumn;
    private final FormatSpecification outputFormat;

    /**
     * Action that will create a variable in the specification given the name
     * and the categorical flag.
     * 
     * If a variable already exists with these values it will use it.
     * 
     * @param sourceName
     *            Name of the variable in the source
     * @param categorical
     *            Whether the variable will be definied as categorical
     */
    public DefineSourceVariableAction(String sourceName, Boolean categorical) {
        this(sourceName, categorical, null, null);
    }

    /**
     * Action that will create a variable in the specification given the name
     * and the categorical flag. The source the variable will come from is
     * defined by the sourceId.
     * 
     * If a variable already exists with these values it will use it.
     * 
     * @param sourceName
     *            Name of the variable in the source
     * @param categorical
     *            Whether the variable will be definied as categorical
     * @param sourceId
     *            ID of the source variable will come from
     */
    public DefineSourceVariableAction(String sourceName, Boolean categorical,
            String sourceId) {
        this(sourceName, categorical, sourceId, null);
    }

    /**
     * Action that will create a variable in the specification given the name
     * and the categorical flag. The source the variable will come from is
     * defined by the sourceId.
     * 
     * If a variable already exists with these values it will use it.
     * 
     * The ID of the variable will also get set if not null.
     * 
     * @param sourceName
     *            Name of the variable in the source
     * @param categorical
     *            Whether the variable will be definied as categorical
     * @param sourceId
     *            ID of the source variable will come from
     * @param variableID
     *            ID the variable will be set
     */
    public DefineSourceVariableAction(String sourceName, Boolean categorical,
            String sourceId, String variableID) {
        this(sourceName, categorical, null, sourceId, variableID, null, null, null, null);
    }

    /**
     * As the other constructors; a new variable also gets the measurement level, the pattern its
     * dates are read with, its label, the column holding the labels of its categories and its
     * display format, each where it is not null.
     */
    public DefineSourceVariableAction(String sourceName, Boolean categorical,
            MeasurementLevel level, String sourceId, String variableID, String dateFormat,
            String label, String labelColumn, FormatSpecification outputFormat) {
        super(ACTS_ON_WHOLE);
        this.sourceName = sourceName;
        this.categorical = categorical;
        this.level = level;
        this.sourceId = sourceId;
        this.variableID = variableID;
        this.dateFormat = dateFormat;
        this.label = label;
        this.labelColumn = labelColumn;
        this.outputFormat = outputFormat;
    }

    @Override
    public Specification modifyWhole(VisualizationSpecification spec)
            throws VisualizationException {
        // if this variable already exists, we will not create a new one
        SourceVariableSpecification sourceVar = ActionHelper.findSourceVariableWithName(
                spec, sourceName, categorical);
        if (sourceVar != null) {
            return sourceVar;
        }
        DataSpecification source = getSource(spec);
        // No source could be found, so nothing is added and null is returned after logging a
        // warning.
        if (source == null) {
            Log.warning(
                    "DefineSourceVariableAction", "modify", "Could not find source to use");
            return null;
        }
        // since we can't get the variable, create a new one from the data source
        sourceVar = new SourceVariableSpecification(sourceName, source);
        // The categorical flag is applied directly as given, including a null value.
        sourceVar.setCategorical(categorical);
        if (level != null) {
            sourceVar.setMeasurementLevel(level);
        }
        if (dateFormat != null) {
            sourceVar.setInputDateFormatPattern(dateFormat);
        }
        if (label != null) {
            sourceVar.setLabel(label);
        }
        if (outputFormat != null) {
            sourceVar.setDisplayFormatChild(outputFormat);
        }
        if (labelColumn != null) {
            SourceVariableSpecification labels = ActionHelper.findSourceVariableWithName(spec, labelColumn, Boolean.TRUE);
            if (labels == null) {
                labels = new SourceVariableSpecification(labelColumn, source, true);
                spec.addVariable(labels);
            }
            sourceVar.setLabelVariable(labels);
        }
        if (variableID != null) {
            // The ID is set before the variable is added to the specification.
            SpecificationConverter.setId(sourceVar, variableID);
        }
        spec.addVariable(sourceVar);
        return sourceVar;
    }

    /**
     * Gets the Data Source that is needed when creating a new source variable.
     * This source will either be referenced by the value of sourceId, or is
     * determined from the target specification or from the specification. If
     * it cannot derive the data source, it will return null.
     * 
     * @param spec
     *            VisualizationSpecification to search
     * @return DataSpecification describing the source or null if it cannot be
     *         found
     */
    private DataSpecification getSource(VisualizationSpecification spec) {
        DataSpecification source;
        // see if we can get source via id
        source = ActionHelper.getSourceByID(spec, sourceId);
        if (source != null) {
            return source;
        }
        // if there is only one source, use it
        DataSpecification[] dataSpecifications = spec.getDataSpecifications();
        // With exactly one source there is no ambiguity, so the target is not consulted.
        if (dataSpecifications.length == 1) {
            return dataSpecifications[0];
        }
        AbstractSpecification targetSpec = getTargetSpec();
        if (targetSpec == null) {
            return null;
        }
        // if we're getting data from a source target, use that
        if (targetSpec instanceof DataSpecification) {
            return (DataSpecification) targetSpec;
        }
        // see if the target spec belongs in an element, and get the source from
        // there
        ElementSpecification element = targetSpec.findAncestorOfType(ElementSpecification.class);
        if (element != null) {
            return ActionHelper.getSourceForElement(element);
        }
        // if we cannot find a source
        return null;
    }
}
