/*
 * Places a page-level label of a chosen purpose by making sure the visualization's frames sit
 * under one container frame and handing that container to the inherited setLabel. When the top
 * level holds anything but exactly one non-label frame that is a container, a new container is
 * created and every top-level frame, label frames included, is moved into it. The frame setLabel
 * returns then gets left and right locations of zero and 100 percent where it has none.
 */
package com.qualara.vis.action.guide;

import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.util.ArrayList;
import java.util.List;

/**
 * Covers the raw List used in getNonLabelFrames.
 */
@SuppressWarnings("unchecked")
public class SetPageTitleAction extends SetTitleAction {

    public SetPageTitleAction(String text, LabelPurposeType labelType) {

        // SetTitleAction takes the purpose before the text, the reverse of this constructor's
        // order.
        super(ACTS_ON_WHOLE, labelType, text);
    }

    @Override
    public Specification modifyWhole(VisualizationSpecification spec) {

        final ContainerFrameSpecification container = getContainerForPage(spec);
        // setLabel works on the container found above, so the restructuring must happen first.
        final LabelFrameSpecification frame = setLabel(container);

        addMissingSideLocations(frame);

        return frame;
    }

    private void addMissingSideLocations(LabelFrameSpecification frame) {

        // A null frame is left alone.
        if (frame == null)
            return;

        // Only missing sides are filled, so a left or right location already on the frame is kept.
        if (frame.getLocation(LocationPartType.LEFT) == null)
            frame.addLocation(new LocationSpecification(LocationPartType.LEFT, Length.ZERO));
        if (frame.getLocation(LocationPartType.RIGHT) == null)
            frame.addLocation(new LocationSpecification(LocationPartType.RIGHT, Length.PERCENT_100));

    }

    private ContainerFrameSpecification getContainerForPage(VisualizationSpecification visSpec) {

        FrameSpecification[] frameSpecs = getNonLabelFrames(visSpec.getFrameSpecifications());

        // Label frames are ignored here. Example: one container plus two label frames filters to
        // length 1, so that container is reused.
        if (frameSpecs.length == 1 && frameSpecs[0] instanceof ContainerFrameSpecification)
            return (ContainerFrameSpecification) frameSpecs[0];

        ContainerFrameSpecification containerFrame = new ContainerFrameSpecification();

        // all existing frames, label frames included, move into the new container
        frameSpecs = visSpec.getFrameSpecifications();

        // The frame list was read before this add, so the new container is not in it and is never
        // moved into itself.
        visSpec.addFrame(containerFrame);

        if (frameSpecs.length > 0) {
            for (int i = 0; i < frameSpecs.length; i++) {
                // Each frame leaves the top level before joining the container, so it ends up only
                // under the container.
                visSpec.remove(frameSpecs[i]);
                containerFrame.addFrame(frameSpecs[i]);
            }
        }

        // With no frames at all, an empty new container is added and returned.
        return containerFrame;
    }

    /**
     * Keeps every frame that is not a LabelFrameSpecification, in input order; empty input gives
     * an empty array.
     */
    private FrameSpecification[] getNonLabelFrames(FrameSpecification[] frameSpecifications) {

        List nonLabelFrames = new ArrayList();

        for (int i = 0; i < frameSpecifications.length; i++)
            if (!(frameSpecifications[i] instanceof LabelFrameSpecification))
                nonLabelFrames.add(frameSpecifications[i]);

        return (FrameSpecification[]) nonLabelFrames.toArray(new FrameSpecification[nonLabelFrames.size()]);
    }

}
