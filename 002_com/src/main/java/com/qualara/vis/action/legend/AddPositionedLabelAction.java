/*
 * Adds a label to the container frame attached to one graph. The three constructors turn a plain
 * string, a text specification or a ready label into a single LabelSpecification. modifyGraph then
 * detaches that label from any parent it has, wraps it in a new label frame, and places the frame
 * in the graph's container at the given location.
 */
package com.qualara.vis.action.legend;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.util.Copyright;

/**
 * Class that adds a label positioned next to a graph
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AddPositionedLabelAction extends AbstractLegendAction {
    /**
     * The same instance is reused on every modifyGraph call, so repeated runs rewrap this one
     * label.
     */
    private final LabelSpecification label;
    
    public AddPositionedLabelAction(LocationPartType location, String labelString) {
        this(location, new LabelSpecification(labelString));
    }

    public AddPositionedLabelAction(LocationPartType location, TextSpecification textSpec) {
        this(location, makeLabelSpec(textSpec));
    }

    public AddPositionedLabelAction(LocationPartType location, LabelSpecification label) {
        // The action acts on a single graph, and the location is handed to the base class, which
        // uses it when placing the frame.
        super(ACTS_ON_SINGLE_GRAPH, null, location);
        this.label = label;
    }

    @Override
    public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification visualization) throws VisualizationException {
        ContainerFrameSpecification container = getContainerAttachedToGraph(graph, visualization);
        LabelFrameSpecification labelFrame = makeLabelFrameSpecification();
        placeLegendInContainer(labelFrame, container);
        // The label itself is returned, not the frame that wraps it.
        return label;
    }

    /**
     * Static because it runs inside the this(...) call, before any instance exists.
     */
    private static LabelSpecification makeLabelSpec(TextSpecification textSpec) {
        LabelSpecification label = new LabelSpecification();
        label.addText(textSpec);
        return label;
    }

    private LabelFrameSpecification makeLabelFrameSpecification() {
        // Detaching first keeps the label from hanging under its old parent as well as the new
        // frame when the action runs again.
        if (label.getParent() != null) {
            label.getParent().remove(label);
        }
        return new LabelFrameSpecification(label);
    }
}
