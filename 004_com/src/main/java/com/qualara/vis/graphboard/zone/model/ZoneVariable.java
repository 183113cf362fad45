package com.qualara.vis.graphboard.zone.model;

import com.qualara.commoncode.fieldchooser.component.CommonFieldType;
import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.vis.graphboard.template.util.TemplateUtil;
import com.qualara.vis.model.data.source.VariableType;

/**
 * All {@link ZoneVariable} classes need to implement the {@link Field} methods
 * to support the graph board field chooser.
 *
 */
public abstract class ZoneVariable implements Field {

    /**
     * Also the value returned by toString.
     */
    private final String name;

    private VariableType variableType;

    /**
     * SPSS field type coorsponding to the
     * GPBD variableType above.
     * @see Field
     * @see CommonFieldType
     */
    private CommonFieldType fieldType = null;

    /**
     * .sav file variable annotation for the
     * variable.
     */
    private String annotation = null;

    /**
     * true if this field used by graphbaord
     * false only used in tests and other intances where
     * the field is not processed by the CFC
     */
    private final boolean isGraphboardField;

    public ZoneVariable(final String name, final VariableType variableType) {
        // The two-argument form marks the variable as not a graphboard field, with no field type
        // or annotation.
        this(name, variableType, false, null, null);
    }

    public ZoneVariable(final String name, final VariableType variableType, final CommonFieldType fieldType,
            final String annotation) {
        this(name, variableType, true, fieldType, annotation);
    }

    private ZoneVariable(final String name, final VariableType variableType, final boolean isGraphboardField,
            final CommonFieldType fieldType, final String annotation) {
        this.name = name;
        this.variableType = variableType;
        this.isGraphboardField = isGraphboardField;
        this.fieldType = fieldType;
        this.annotation = annotation;
    }

    public final void setVariableType(final VariableType variableType) {
        this.variableType = variableType;
    }

    public final VariableType getVariableType() {
        return variableType;
    }

    public final String getName() {
        return name;
    }

    /**
     * The text shown for the variable in lists; the name unless a subclass has a label to show.
     */
    public String getDisplayName() {
        return name;
    }

    public abstract boolean isSimilar(ZoneVariable other);

    @Override
    public final String toString() {
        return name;
    }

    /**
     * recompute the CommonFieldType based
     * on the new value of variableType.
     */
    public final void updateCommonFieldType() {
        // Must be called after setVariableType, since changing the type does not refresh fieldType
        // by itself.
        fieldType = TemplateUtil.getCommonFieldTypeForVariableDeclaredType(getVariableType());
    }

    /**
     * @see #annotation
     */
    public final String getAnnotation() {
        return annotation;
    }

    /**
     * @see #fieldType
     */
    public final CommonFieldType getFieldType() {
        return fieldType;
    }

    /**
     * Used to determine whether this ZoneVariable comes from variables dropped by the user
     * @return
     *      true if the ZoneVariable comes from variables the user drops in a GRAPHBAOARD zone,
     *      false if it comes from tests or other sources.
     */
    public final boolean isGraphboardField() {
        return isGraphboardField;
    }
}
