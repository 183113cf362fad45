/*
 * A field chooser entry that is also a zone variable. It adds a common field type, an annotation
 * and a dummy flag. Dummy fields are made from a source variable specification or a bare name. A
 * specification's variable type is SET when it is marked categorical and NUMBER otherwise. A
 * bare-name dummy has no variable type, label, field type or annotation. The nested comparator
 * sorts by measurement level, then puts fields with MR components before those without.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.CommonFieldType;
import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.vis.graphboard.template.util.TemplateUtil;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.Comparator;

public class GraphboardField extends ZoneVariable implements Field {
    private CommonFieldType fieldType;
    private String annotation;
    /**
     * Set only through the private constructor. Fields made with either public constructor are
     * never dummies.
     */
    private boolean isDummy;
    
    /**
     *  Constructs a field that may be flagged as a dummy.
     */
    private GraphboardField(String name, String label,
                            VariableType type,
                            CommonFieldType fieldType,
                            String annotation,
                            boolean isDummy) {
        // Delegates to the five-argument constructor, then sets the flag.
        this(name, label, type, fieldType, annotation);
        this.isDummy = isDummy;
    }
    
    /**
     * The variable name comes from the specification's source name. The label, field type and
     * annotation are null.
     */
    static GraphboardField getDummyFieldForVarriabeSpecification(SourceVariableSpecification varSpec) {
        return new GraphboardField(varSpec.getSourceName(),
                                   null,
                                   getVariableType(varSpec),
                                   null,
                                   null,
                                   true);
    }
    
    /**
     * This is for dynamically created dummy variables.
     */
    static GraphboardField getDummyField(String name) {
        return new GraphboardField(name, null, null, null, null, true);
    }
    
    private static VariableType getVariableType(SourceVariableSpecification varSpec) {
        // A null categorical flag is treated like false; for example, a spec with getCategorical()
        // returning null becomes NUMBER.
        if ((varSpec.getCategorical() != null)
                 && (varSpec.getCategorical())) {
            return VariableType.SET;
        }
        return VariableType.NUMBER;
    }
    
    public boolean isDummy() {
        return this.isDummy;
    }
    
    /**
     * Updates the common field type from the field's current variable type.
     */
    public void updateCommonFieldType() {
        // fieldType is not derived automatically, so call this after the variable type changes to
        // keep the two in step.
        this.fieldType = TemplateUtil.getCommonFieldTypeForVariableDeclaredType(getVariableType());
    }
    
    public String getAnnotation() {
        return this.annotation;
    }

    public CommonFieldType getFieldType() {
        return this.fieldType;
    }

    public GraphboardField(String name, 
                           String label,
                           VariableType type,
                           String description,
                           String format, 
                           String unit, 
                           String[] categoryVariableNames, 
                           String[] otherSubVariables, 
                           String[] mrComponentNames, 
                           boolean mrCountsVariableNeeded,
                           FormatSpecification formatSpecification,
                           CommonFieldType fieldType,
                           String annotation) {
        
        super(name, label, type, description, format, unit, categoryVariableNames, otherSubVariables, 
              mrComponentNames, mrCountsVariableNeeded, formatSpecification);
        
        this.fieldType = fieldType;
        this.annotation = annotation;
    }
    
    public GraphboardField(String name, String label, VariableType type, CommonFieldType fieldType, String annotation) {
        // Passes null as the superclass's fourth argument.
        super(name, label, type, null);
        
        this.fieldType = fieldType;
        this.annotation = annotation;
    }
    
    /**
     * Raw Comparator. A pair in which either object is not a ZoneVariable compares as equal.
     */
    public static class GraphboardFieldComparator implements Comparator {
        public int compare(Object obj1, Object obj2) {
            if ((obj1 instanceof ZoneVariable) && (obj2 instanceof ZoneVariable)) {
                return compare((ZoneVariable)obj1, (ZoneVariable)obj2);
            }
            return 0;
        }
        
        public int compare(ZoneVariable gField1, ZoneVariable gField2) {
            // The first key is the measurement level, using that type's own compareTo ordering.
            int result = gField1.getVariableType().getMeasurementLevel()
                    .compareTo(gField2.getVariableType().getMeasurementLevel());
            
            if (result == 0) {
               // If both fields have components they count as equal.
               if (gField1.getMrComponents() != null && gField2.getMrComponents() == null) {
                   result = -1;
               } else if (gField2.getMrComponents() != null && gField1.getMrComponents() == null) {
                   result = 1;
               } else {
                   result = 0;
               }
            }
            return result;
        }
    }
}
