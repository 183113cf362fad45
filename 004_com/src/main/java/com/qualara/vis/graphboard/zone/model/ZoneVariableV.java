/*
 * Holds the immutable description of one variable placed on a zone: its source, labels, date and
 * output formats, and optional multiple-response component data. Both constructors store the same
 * fields, and the second also hands a field type and macro name to ZoneVariable. The three arrays
 * are cloned on the way in and on the way out, so neither the caller's arrays nor the returned
 * copies share storage with this object.
 */
package com.qualara.vis.graphboard.zone.model;

import com.qualara.commoncode.fieldchooser.component.CommonFieldType;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;

/**
 * Variable being used on a zone.
 */
public final class ZoneVariableV extends ZoneVariable {

    private final String sourceID;
    private final String label;
    private final String labelColumn;
    private final String dateFormat;
    /**
     * A null array marks the variable as not multiple response, which is exactly what
     * isMultipleResponse tests.
     */
    private final String mrComponents[];
    private final String mrVariableLabels[];
    private final String mrLabels[];
    private final boolean isCategoryComponentMR;
    private final FormatSpecification outputFormat;

    /**
     * Creates a ZoneVariableV. Note that a time formatting specification may be set
     * for a variable type other than DateType; caller discretion.
     */
    public ZoneVariableV(String variableName, String sourceID, VariableType variableType,
                         String dateFormat, String label, String labelColumn, String[] mrComponents,
                         String[] mrLabels, String [] mrVariableLabels, boolean isCategoryComponentMR,
                         FormatSpecification outputFormat) {
        super(variableName, variableType);
        this.sourceID = sourceID;
        this.dateFormat = dateFormat;
        this.label = label;
        this.labelColumn = labelColumn;
        // Cloning keeps later edits to the caller's array from changing this variable; a null
        // argument stays null.
        this.mrComponents = mrComponents == null ? null : mrComponents.clone();
        this.mrVariableLabels = mrVariableLabels == null ? null : mrVariableLabels.clone();
        this.mrLabels = mrLabels == null ? null : mrLabels.clone();
        this.isCategoryComponentMR = isCategoryComponentMR;
        this.outputFormat = outputFormat;
    }

    public ZoneVariableV(String variableName, String sourceID, VariableType variableType,
            String dateFormat, String label, String labelColumn, 
            String[] mrComponents, String[] mrLabels, String [] mrVariableLabels,
            boolean isCategoryComponentMR, FormatSpecification outputFormat, CommonFieldType fieldType,
            String macroName) {
        // Same field setup as the first constructor; only the superclass call differs.
        super(variableName, variableType, fieldType, macroName);
        this.sourceID = sourceID;
        this.dateFormat = dateFormat;
        this.label = label;
        this.labelColumn = labelColumn;
        this.mrComponents = mrComponents == null ? null : mrComponents.clone();
        this.mrVariableLabels = mrVariableLabels == null ? null : mrVariableLabels.clone();
        this.mrLabels = mrLabels == null ? null : mrLabels.clone();
        this.isCategoryComponentMR = isCategoryComponentMR;
        this.outputFormat = outputFormat;
    }

    public final String getSourceID() {
        return this.sourceID;
    }

    public final String getLabel() {
        return label;
    }

    public final String getLabelColumn() {
        return labelColumn;
    }

    /**
     * Returns the label for the variable if it is defined and the GraphboardPreferences
     * "zone-label-priority" is set to true, otherwise the name.
     */
    public final String getDisplayName() {
        // The label wins only when it is non-null and the preference is true, with false assumed
        // when it is unset; for example, label "Age group", name "agegrp" and the preference off
        // gives "agegrp".
        if (this.label != null && GraphboardPreferences.getBoolean("zone-label-priority", false)) {
            return this.label;
        }
        return this.getName();
    }

    public final FormatSpecification getOutputFormat() {
        // A clone is returned so callers cannot alter the stored format through the result.
        return this.outputFormat == null ? null : (FormatSpecification)this.outputFormat.clone();
    }

    /**
     * A ZoneVariable is considered equivalent to a ZoneVariableV if and only if
     * it has the same name and type as the ZoneVariableV.
     */
    @Override
    public final boolean isSimilar(ZoneVariable variable) {
        // Any ZoneVariable that is not a ZoneVariableV, including null, is never similar.
        if (!(variable instanceof ZoneVariableV)) {
            return false;
        }
        ZoneVariableV that = (ZoneVariableV)variable;
        // Only name and type count; labels, source, formats and multiple-response data are
        // ignored, and the two types are compared by reference.
        return this.getName().equals(that.getName())
                && this.getVariableType() == that.getVariableType();
    }

    public final String getDateFormat() {
        return this.dateFormat;
    }

    public final boolean isMultipleResponse() {
        return this.mrComponents != null;
    }

    public final String[] getMrComponents() {
        // Precondition: isMultipleResponse() is true, since the array is cloned here without a
        // null check.
        return this.mrComponents.clone();
    }

    public final boolean getIsCategoryComponentMR() {
        return this.isCategoryComponentMR;
    }

    public final String[] getMrLabels() {
        // Unlike getMrComponents, a null array is passed through as null.
        return this.mrLabels == null ? null : this.mrLabels.clone();
    }

    public final String[] getMrVariableLabels() {
        return this.mrVariableLabels == null ? null : this.mrVariableLabels.clone();
    }

}
