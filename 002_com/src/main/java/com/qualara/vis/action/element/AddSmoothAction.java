/*
 * Adds a smoothing line to each graph the base action passes to modifyGraph, built from that
 * graph's first element. The new LineSpecification takes the element's x, y and z variables and
 * gets a SmoothStatisticSpecification using the chosen method. A graph with no elements is left
 * unchanged and yields null.
 */
package com.qualara.vis.action.element;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;

/**
 * Adds a new <code>LineSpecification</code> to the target <code>GraphSpecification</code>
 * with a <code>SmoothStatisticSpecification</code> child.
 */
public class AddSmoothAction extends SpecificationAction {

    private final SmoothMethodType method;

    public AddSmoothAction(SmoothMethodType method) {
        super(ACTS_ON_MULTIPLE_GRAPHS);
        this.method = method;
    }

    public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {
        ElementSpecification[] elementSpecs = graph.getElementSpecifications();
        // With no elements there are no variables to take axes from, so nothing is added and null
        // reports no change.
        if (elementSpecs.length < 1) {
            return null;
        }
        // Only the first element is consulted; later elements with other variables do not affect
        // the smoother.
        ElementSpecification smoother = makeSmoother(elementSpecs[0]);
        graph.addElement(smoother);
        return smoother;
    }

    /**
     * Make a new <code>LineSpecification</code> with the same variables as the specified
     * element and add a <code>SmoothStatisticSpecification</code>.
     */
    private ElementSpecification makeSmoother(ElementSpecification elementSpec) {
        ElementSpecification smoother = new LineSpecification();
        VariableSpecification x = elementSpec.getX();
        VariableSpecification y = elementSpec.getY();
        VariableSpecification z = elementSpec.getZ();
        // Null axes are not passed on, so only the axes the source element has are set on the
        // line.
        if (x != null) smoother.setX(x);
        if (y != null) smoother.setY(y);
        if (z != null) smoother.setZ(z);
        smoother.addStatistic(new SmoothStatisticSpecification(method));
        return smoother;
    }
}
