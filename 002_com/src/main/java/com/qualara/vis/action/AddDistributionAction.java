/*
 * Adds a new element that draws a statistical distribution over the variables of an existing
 * element. Both modify overloads pick a source element and pass it to makeDensityElement. That
 * method builds a line or area element holding the source's x, y and z references plus a
 * DistributionStatisticSpecification of the chosen type. The new element is then added to a graph.
 * The isLine flag, set through setLine before modify, decides which element kind is built.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;

public class AddDistributionAction extends SpecificationAction {
    private DistributionType distribution;
    /**
     * Defaults to true, so a line element is built unless setLine(false) is called first.
     */
    private boolean isLine = true;

    public AddDistributionAction(String distribution) {
        this.distribution = 
            DistributionType.get(distribution, DistributionType.class); 
    }

    public SpecificationActionResult modify(VisualizationSpecification spec) {
        // The new element goes into the graph that owns this first element, so that element's
        // parent must be a GraphSpecification or the cast below throws ClassCastException.
        ElementSpecification source = getFirstElementSpecification(spec);
        
        // Make a distribution element
        ElementSpecification specification = makeDensityElement(source);

        // Add it to the graph
        ((GraphSpecification) source.getParent()).addElement(specification);

        // Return the result
        return new SpecificationActionResult(specification);
    }

    /**
     * The element argument is not read: the source is the graph's first element, and a graph with
     * no elements yields null rather than a result.
     */
    public SpecificationActionResult modify(
        VisualizationSpecification spec,
        GraphSpecification graph,
        ElementSpecification element)
        throws VisualizationException {

        // Get the element containing the density
        ElementSpecification[] specs = graph.getElementSpecifications();
        if (specs.length < 1)
            return null;

        // Make a distribution element
        ElementSpecification source = specs[0];
        ElementSpecification specification = makeDensityElement(source);

        // Add it to the graph
        graph.addElement(specification);

        // Return the result
        return new SpecificationActionResult(specification);
    }

    public void setLine(boolean isLine) {
        this.isLine = isLine;
    }

    private ElementSpecification makeDensityElement(ElementSpecification source) {
        // Determine destination element
        ElementSpecification dest;
        if (isLine)
            dest = new LineSpecification();
        else
            dest = new AreaSpecification();

        // Copy over dimension references
        VariableSpecification x = source.getX();
        VariableSpecification y = source.getY();
        VariableSpecification z = source.getZ();
        // Each dimension is copied only when the source has one, so a source with only x and y
        // leaves the new element's z untouched.
        if (x != null)
            dest.setX(x);
        if (y != null)
            dest.setY(y);
        if (z != null)
            dest.setZ(z);

        // Add statistic
        dest.addStatistic(new DistributionStatisticSpecification(distribution));

        return dest;
    }
}
