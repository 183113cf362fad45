/*
 * Adds a straight line guide to graphs, built from a template LineGuideSpecification that the
 * constructors and setters fill in. The template itself is never added. Each modify call clones it
 * and adds the clone, one per graph or to the single graph given, so setters must be called before
 * modify to affect the guides it adds.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.style.LineStyle;

public class AddLineGuideAction extends SpecificationAction {

    private LineGuideSpecification lineGuideSpec =
        new LineGuideSpecification();

    private AddLineGuideAction() {
    }

    public AddLineGuideAction(DataValue value, DimensionType dim) {
        this();
        // A null dimension counts as X, so (value, null) places the line at value on the x axis. A
        // dimension other than X, Y or Z leaves every position unset.
        if (dim == null || dim == DimensionType.X) {
            lineGuideSpec.setX(value);
        } else if (dim == DimensionType.Y) {
            lineGuideSpec.setY(value);
        } else if (dim == DimensionType.Z) {
            lineGuideSpec.setZ(value);
        }
    }

    public AddLineGuideAction(
        DataValue x1,
        DataValue y1,
        DataValue x2,
        DataValue y2) {

        this();
        // This form describes a segment from (x1, y1) to (x2, y2) instead of a line at one value.
        lineGuideSpec.setX1(x1);
        lineGuideSpec.setX2(x2);
        lineGuideSpec.setY1(y1);
        lineGuideSpec.setY2(y2);
    }

    public void setName(String value) {
        lineGuideSpec.addLabel(value);
    }

    public void setStyle(LineStyle value) {
        lineGuideSpec.setStyle(value);
    }

    public void setZOrder(Double value) {
        lineGuideSpec.setZOrder(value);
    }

    public SpecificationActionResult modify(VisualizationSpecification visualization)
        throws VisualizationException {

        // Add a line guide to each graph
        SpecificationActionResult result = null;
        GraphSpecification[] graphs = visualization.getGraphSpecifications();
        // With no graphs the loop does not run and null is returned; otherwise the result wraps
        // the clone added to graphs[0].
        for (int i = 0; i < graphs.length; i++) {
            LineGuideSpecification line = (LineGuideSpecification) lineGuideSpec.clone();
            graphs[i].addGuide(line);
            if (i == 0) // Return the first line drawn
                result = new SpecificationActionResult(line);
        }

        return result;
    }

    public SpecificationActionResult modify(
        VisualizationSpecification visualization,
        GraphSpecification graph,
        ElementSpecification selection)
        throws VisualizationException {

        LineGuideSpecification line = (LineGuideSpecification) lineGuideSpec.clone();
        graph.addGuide(line);
        // Return the result
        return new SpecificationActionResult(line);
    }
}
