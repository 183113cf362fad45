/*
 * Adds a line guide to each graph the action is applied to. The constructors and setters configure
 * one template LineGuideSpecification, either a value on a single axis or a segment between two
 * points. modifyGraph adds a fresh clone of that template to each graph, so the graphs never share
 * one guide object.
 */
package com.qualara.vis.action.guide;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

public class AddLineGuideAction extends SpecificationAction {
    /**
     * Template only: it is never added to a graph itself, only cloned in modifyGraph.
     */
    private final LineGuideSpecification lineGuideSpec = new LineGuideSpecification();

    private AddLineGuideAction() {
        super(ACTS_ON_MULTIPLE_GRAPHS);
    }

    public AddLineGuideAction(DataValue guideValue, DimensionType dimensionType) {
        this();
        // A null dimension type counts as X. A type other than X, Y or Z sets no position at all.
        if (dimensionType == null || dimensionType == DimensionType.X) {
            lineGuideSpec.setX(guideValue);
        } else if (dimensionType == DimensionType.Y) {
            lineGuideSpec.setY(guideValue);
        } else if (dimensionType == DimensionType.Z) {
            lineGuideSpec.setZ(guideValue);
        }
    }

    public AddLineGuideAction(DataValue guideValue, DimensionType dimensionType, ConditionalStyleSpecification conditionalStyle) {
        this();
        if (dimensionType == null || dimensionType == DimensionType.X) {
            lineGuideSpec.setX(guideValue);
        } else if (dimensionType == DimensionType.Y) {
            lineGuideSpec.setY(guideValue);
        } else if (dimensionType == DimensionType.Z) {
            lineGuideSpec.setZ(guideValue);
        }

        // A null conditional style is skipped, so the guide gets no facet style.
        if (conditionalStyle != null) {
            lineGuideSpec.addFacetStyle(conditionalStyle);
        }
    }

    public AddLineGuideAction(DataValue guideValue, DimensionType dimensionType, ConditionalStyleSpecification conditionalStyle, CoordinatesSpecification coordinates) {
        // Delegating keeps the axis and style handling in one place; coordinates are set
        // afterwards, even when null.
        this(guideValue, dimensionType, conditionalStyle);

        lineGuideSpec.setCoordinates(coordinates);
    }

    /**
     * The arguments come in x1, y1, x2, y2 order, but the setters are called in a different order;
     * each value still lands on its matching field.
     */
    public AddLineGuideAction(DataValue x1, DataValue y1, DataValue x2, DataValue y2) {
        this();
        lineGuideSpec.setX1(x1);
        lineGuideSpec.setX2(x2);
        lineGuideSpec.setY1(y1);
        lineGuideSpec.setY2(y2);
    }

    @Override
    public Specification modifyGraph(GraphSpecification graphSpec, VisualizationSpecification whole) throws VisualizationException {
        // Cloning lets the same action run on several graphs without them sharing a guide that
        // later edits would change for all.
        LineGuideSpecification result = (LineGuideSpecification) lineGuideSpec.clone();
        graphSpec.addGuide(result);
        return result;
    }

    /**
     * Setters change only the template, so they affect guides from later modifyGraph calls, not
     * guides already added.
     */
    public void setExpandToFit(Boolean expandToFit) {
        lineGuideSpec.setExpandToFit(expandToFit);
    }

    public void setStyle(StyleSpecification styleSpec) {
        lineGuideSpec.setMainStyle(styleSpec);
    }
}
