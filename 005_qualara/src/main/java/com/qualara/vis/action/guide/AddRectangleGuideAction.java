/*
 * Adds a rectangle guide spanning the corners (x1, y1) and (x2, y2) to a single graph. The
 * constructor fills a template rectangle, and modifyGraph adds a clone of it to the graph.
 */
package com.qualara.vis.action.guide;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;

public class AddRectangleGuideAction extends SpecificationAction {
    /**
     * Set once in the constructor and only ever cloned, never attached to a graph directly.
     */
    private RectangleGuideSpecification rectGuideSpec;

    public AddRectangleGuideAction(DataValue x1, DataValue y1, DataValue x2, DataValue y2) {
        super(ACTS_ON_SINGLE_GRAPH);

        rectGuideSpec = new RectangleGuideSpecification();
        rectGuideSpec.setX1(x1);
        rectGuideSpec.setY1(y1);
        rectGuideSpec.setX2(x2);
        rectGuideSpec.setY2(y2);
    }

    @Override
    public Specification modifyGraph(GraphSpecification graphSpec, VisualizationSpecification whole) throws VisualizationException {
        // A clone is added so that running the action again adds a separate guide instead of
        // reusing the one already in the tree.
        RectangleGuideSpecification result = (RectangleGuideSpecification) rectGuideSpec.clone();
        graphSpec.addGuide(result);
        return result;
    }
}
