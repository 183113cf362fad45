/*
 * Adds a straight line guide to each graph the action is applied to, either as a constant on one
 * axis or as a segment between two points. Each constructor fills one template guide, and each
 * graph receives a clone of it, so settings made on the template before modify reach every guide
 * that is added.
 */
package com.qualara.vis.action.guide;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.guide.LineGuideSpecification;

/**
 * Action to add a line guide to graphs.
 */
public class AddLineGuideAction extends SpecificationAction {

    private final LineGuideSpecification lineGuideSpec;

    private AddLineGuideAction() {
        super(ACTS_ON_MULTIPLE_GRAPHS);
        lineGuideSpec = new LineGuideSpecification();
    }
    
    public AddLineGuideAction(DataValue constantValue, DimensionType type) {
        this();
        // A null type is treated as X; any type other than X, Y or Z sets no coordinate.
        if (type == null || type == DimensionType.X) {
            lineGuideSpec.setX(constantValue);
        } else if (type == DimensionType.Y) {
            lineGuideSpec.setY(constantValue);
        } else if (type == DimensionType.Z) {
            lineGuideSpec.setZ(constantValue);
        }
    }
    
    public AddLineGuideAction(DataValue x1, DataValue y1,
            DataValue x2, DataValue y2) {
        this();
        lineGuideSpec.setX1(x1);
        lineGuideSpec.setX2(x2);
        lineGuideSpec.setY1(y1);
        lineGuideSpec.setY2(y2);
    }

    @Override
    public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec)
            throws VisualizationException {
        // Cloning on each call keeps the template itself out of every graph.
        LineGuideSpecification lineGuide = (LineGuideSpecification)lineGuideSpec.clone(); 
        graph.addGuide(lineGuide);
        return lineGuide;
    }

    public void setExpandToFit(Boolean expandToFit) {
        // This writes to the template, so it affects only guides cloned by later modify calls.
        lineGuideSpec.setExpandToFit(expandToFit);
    }

}
