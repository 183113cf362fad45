/*
 * Merges a second visualization specification into the one passed to modifyWhole. The ids of both
 * trees are first made distinct. Then the frames of the added tree are moved into a container
 * chosen from the first tree by the attach strategy, and its remaining children are copied in
 * after them. While frames move, locations that pointed at the added tree's root are redirected to
 * the new container, and each moved graph gets a TOP location attached to the chosen frame or to
 * the container's last frame. Referential integrity is checked before and after, and ids are
 * normalised through ActionHelper.
 */
package com.qualara.vis.modelviewer.view;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

public class CombineVisualizationAction extends SpecificationAction {
    /**
     * Specification merged into the one given to modifyWhole; its frames are removed from it
     * during the merge, so using the action changes it.
     */
    private final VisualizationSpecification toBeAdded;
    private final AttachedStrategy strategy;

    public CombineVisualizationAction(VisualizationSpecification toBeAdded, AttachedStrategy strategy) {
        super(SpecificationAction.ACTS_ON_WHOLE);
        this.toBeAdded = toBeAdded;
        this.strategy = strategy;
    }

    public Specification modifyWhole(VisualizationSpecification vizStore) throws VisualizationException {
        vizStore.checkReferentialIntegrity();
        this.toBeAdded.checkReferentialIntegrity();
        // Order matters: vizStore ids that also occur in toBeAdded get "o_" first, then toBeAdded
        // ids still found in vizStore get "n_". For example, if both hold "g1", vizStore's becomes
        // "o_g1" and toBeAdded keeps "g1", since vizStore no longer has that id.
        prefixIDs(vizStore, "o_", this.toBeAdded);
        prefixIDs(this.toBeAdded, "n_", vizStore);

        // getTargetContainer also adds size-to-content heights to vizStore's graphs as a side
        // effect.
        addFrame(getTargetContainer(vizStore), this.toBeAdded);
        // Read after addFrame has removed the frames from toBeAdded, so this loop copies the
        // children that remain.
        Specification[] specs = this.toBeAdded.getChildren();
        for (Specification spec : specs) {
            SpecificationConverter.add(vizStore, (AbstractSpecification) spec);
        }
        ActionHelper.setIDsToStandardForm(vizStore);
        vizStore.checkReferentialIntegrity();
        return vizStore;
    }


    /**
     * Visits spec and all its descendants depth first and renames any whose id is also present in
     * tree. Variables are renamed through ActionHelper.setVariableID, and all other specifications
     * through SpecificationConverter.setId.
     */
    private void prefixIDs(AbstractSpecification spec, String prefix, VisualizationSpecification tree) {
        if (tree.getSpecification(spec.getId()) != null) {
            if ((spec instanceof VariableSpecification))
                ActionHelper.setVariableID((VariableSpecification)spec, prefix + spec.getId());
            else
                SpecificationConverter.setId(spec, prefix + spec.getId());
        }
        Specification[] children = spec.getChildren();
        for (Specification child: children)
            prefixIDs((AbstractSpecification)child, prefix, tree);
    }

    /**
     * frame is either the target container itself or a frame inside one; in the second case its
     * parent must be a ContainerFrameSpecification or the cast throws ClassCastException.
     */
    private void addFrame(FrameSpecification frame, VisualizationSpecification newTree) {
        ContainerFrameSpecification parent;
        if ((frame instanceof ContainerFrameSpecification)) {
            parent = (ContainerFrameSpecification)frame;
        } else {
            parent = (ContainerFrameSpecification)frame.getParent();
        }

        FrameSpecification[] newFrames = newTree.getFrameSpecifications();
        // One TOP location instance is built here, and the same object is added to every moved
        // graph. For a container target it is attached to the container's last child when that
        // child is a frame, which needs the container to have at least one child; otherwise it is
        // attached to the given frame.
        LocationSpecification ls = new LocationSpecification(LocationPartType.TOP);
        if ((frame instanceof ContainerFrameSpecification)) {
            Specification[] children = parent.getChildren();

            if ((children[(children.length - 1)] instanceof FrameSpecification))
            {
                ls.setAttachedTo((FrameSpecification)children[(children.length - 1)]);
            }
        }
        else {
            ls.setAttachedTo(frame);
        }
        for (FrameSpecification nwfrm : newFrames) {
            // Each frame leaves newTree before joining parent, then its locations that referred to
            // newTree's root are pointed at parent.
            newTree.remove(nwfrm);
            parent.addFrame(nwfrm);
            retargetLocations(nwfrm, newTree, parent);


            if ((nwfrm instanceof GraphSpecification))
            {

                nwfrm.addLocation(ls);
            }
        }
    }

    /**
     * Returns vizStore itself when it has no graphs. Otherwise every graph lacking a HEIGHT
     * location with SIZE_TO_CONTENT gets one added before the strategy picks the target.
     */
    private FrameSpecification getTargetContainer(VisualizationSpecification vizStore) {
        GraphSpecification[] graphs = vizStore.findTrueDescendantsOfType(GraphSpecification.class);
        if ((graphs == null) || (graphs.length == 0))
        {
            return vizStore;
        }
        for (GraphSpecification graph : graphs) {
            boolean hasSizeToContent = false;
            LocationSpecification[] locs = graph.getLocations();
            for (LocationSpecification loc : locs) {
                if ((loc.getPart() == LocationPartType.HEIGHT) && (loc.getMethod() == LocationMethodType.SIZE_TO_CONTENT))
                {

                    hasSizeToContent = true; }
            }
            if (!hasSizeToContent) {
                LocationSpecification loc = new LocationSpecification(LocationPartType.HEIGHT);
                loc.setSizeToContent();
                graph.addLocation(loc);
            }
        }

        // If the chosen frame is not a ContainerFrameSpecification, addFrame adds the new frames
        // to its parent and attaches them to the chosen frame.
        switch (this.strategy) {
            case LASTGRAPH:
             return graphs[(graphs.length - 1)];
            case LASTLABEL:
                // With no label frames the whole specification is the target.
                LabelFrameSpecification[] labels = vizStore.findTrueDescendantsOfType(LabelFrameSpecification.class);
                if ((labels == null) || (labels.length == 0))
                    return vizStore;
            
                return labels[(labels.length - 1)];
        }
            
        return vizStore;
    }

    /**
     * Only locations attached to fromTree's root object are changed: an ATTACH location is
     * attached to target, and a location with any other method becomes same-as target. Locations
     * attached to other frames keep their targets.
     */
    @SuppressWarnings("unchecked")
	private void retargetLocations(FrameSpecification frame, VisualizationSpecification fromTree, ContainerFrameSpecification target)
    {
        LocationSpecification[] locations = frame.getLocations();
        for (LocationSpecification location : locations)
           if (location.getAttachedTo() == fromTree) {
                if (location.getMethod() == LocationMethodType.ATTACH)
                    location.setAttachedTo(target);
                else
                    location.setSameAs(target);
          }
    }



    /**
     * Chooses which frame of the existing specification the added frames are placed against:
     * LASTGRAPH uses the last graph found, and LASTLABEL uses the last label frame.
     */
    public static enum AttachedStrategy
    {
        LASTGRAPH, LASTLABEL;
    }
}
