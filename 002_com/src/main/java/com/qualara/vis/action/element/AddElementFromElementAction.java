/*
 * Adds a copy of one non-edge element to its graph and turns the copy into the requested element
 * type, leaving the original as it was. The order matters: the copy joins the graph before its
 * type is changed, then statistics needed by aesthetics are added across the whole visualization,
 * and finally a legend is added for the graph's last element. modifyElement returns null when it
 * makes no change and returns the graph otherwise.
 */
package com.qualara.vis.action.element;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.aesthetic.AddLegendForAestheticAction;
import com.qualara.vis.action.statistic.AddNecessaryStatisticToAestheticAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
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
public class AddElementFromElementAction extends SpecificationAction {
    private ChangeElementTypeAction.Type type;
    
    public AddElementFromElementAction(ChangeElementTypeAction.Type type) {
        super(ACTS_ON_SINGLE_ELEMENT);
        this.type = type;
    }
    
    
    public Specification modifyElement(ElementSpecification element, GraphSpecification graph,
            VisualizationSpecification spec) throws VisualizationException {
        // A null return means nothing was changed; edge elements are skipped in the same way.
        if (element == null || type == null)
            return null;
        if (element instanceof EdgeSpecification)
            return null;
        
        ElementSpecification newElement = (ElementSpecification) element.clone();
        graph.addElement(newElement);
        
        // The returned specification is ignored; only the in-place change to newElement is used.
        new ChangeElementTypeAction(type).modifyElement(newElement, graph, spec);

        ElementSpecification[] elements = graph.getElementSpecifications();
        
        // Runs over the whole visualization specification, not only the new element.
        new AddNecessaryStatisticToAestheticAction().modify(spec);
        
        // Takes the last array entry as the new copy, so this relies on addElement placing it at
        // the end.
        new AddLegendForAestheticAction().modifyElement(elements[elements.length-1], graph, spec);

        
        return graph;

    }


}
