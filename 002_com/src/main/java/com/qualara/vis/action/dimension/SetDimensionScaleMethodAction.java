/*
 * Sets the scale method of one dimension, creating the dimension's scale child first if it has
 * none. The two constructors pick the target dimension either by its specification or by its
 * dimension type, and both hand that choice to the base class. updateDimension then edits the
 * scale child in place and returns that child, not the dimension.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.util.Copyright;

@Copyright(
        "\r\n" +
"\r\n" +
"Licensed Materials - Property of IBM\r\n" +
"\r\n" +
"IBM SPSS Products: Visualization Platform\r\n" +
"\r\n" +
"(C) Copyright IBM Corp. 2003, 2011\r\n" +
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or\r\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
"\r\n"
)
public class SetDimensionScaleMethodAction extends AbstractBaseDimensionAction {
    
    /**
     * Scale method written onto the scale child; it is stored as given and not checked for null
     * here.
     */
    private final ScaleMethodType value;

    public SetDimensionScaleMethodAction(DimensionSpecification specification,
            ScaleMethodType value) {
        super(specification);
        this.value = value;
    }

    public SetDimensionScaleMethodAction(DimensionType type, ScaleMethodType value) {
        super(type);
        this.value = value;
    }
    
    /**
     * Creates the scale lazily, so this action works on a dimension that never had a scale.
     */
    protected Specification updateDimension(DimensionSpecification spec) {
        ScaleSpecification scale = spec.getScaleChild();
        if (scale == null) {
            scale = new ScaleSpecification();
            // The new scale is attached before its method is set, so the edit lands on the child
            // the dimension actually holds.
            spec.setScaleChild(scale);
        }
        scale.setMethod(value);
        return scale;
    }
}
