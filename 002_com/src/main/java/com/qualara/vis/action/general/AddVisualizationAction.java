package com.qualara.vis.action.general;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.util.Copyright;

/**
 * This action adds another visualization next to the existing one, at the
 * given location and with the given size.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: Visualization Platform\r\n\r\n(C) Copyright Northwind Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\r\n\r\n")
public class AddVisualizationAction extends SpecificationAction {

    //~ Instance fields --------------------------------------------------------

    /** The visualization to be added. */
    private final VisualizationSpecification toBeAdded;
    private final LocationPartType where;
    private final Length size;
    private final boolean removeOuterContainer;

    //~ Constructors -----------------------------------------------------------

    /**
     * <p>Add a visualization to the current visualization.</p>
     *
     * @param toBeAdded the visualization to add.
     * @param where the side on which it is added; may not be an extent location.
     * @param size the width or height of the added visualization; may not be null.
     * @param removeOuterContainer whether a single top level frame is used directly instead of being wrapped.
     */
    public AddVisualizationAction(final VisualizationSpecification toBeAdded, final LocationPartType where,
        final Length size, boolean removeOuterContainer) {
        super(ACTS_ON_WHOLE);
        // Where must not be null: it is dereferenced before any check. Extent locations cannot act
        // as a side to attach to.
        if (where.isExtent())
        {
            throw new IllegalArgumentException("Cannot add a visualization on extent location: "+where);
        }
        if (size == null)
        {
            throw new NullPointerException("Size must be defined");
        }
        this.toBeAdded = toBeAdded;
        this.where = where;
        this.size = size;
        this.removeOuterContainer = removeOuterContainer;        
    }


    //~ Methods ----------------------------------------------------------------

    // doc inherited
    @Override
    public Specification modifyWhole(final VisualizationSpecification visualization) throws VisualizationException {
        // Both trees are checked before and after the merge so a broken reference fails early
        // rather than surfacing later.
        visualization.checkReferentialIntegrity();
        toBeAdded.checkReferentialIntegrity();
        
        // Ids that collide are prefixed in both trees, old with "o_" and new with "n_". Both calls
        // check against the other tree as it was before its own renaming.
        prefixIDs(visualization, "o_", toBeAdded);
        prefixIDs(toBeAdded, "n_", visualization);
        
        FrameSpecification container = getTopLevelContainer(visualization);
        FrameSpecification addedContainer = this.getTopLevelContainer(toBeAdded);
        
        if (addedContainer.getParent() != null)
        {
            // The frame is detached from the added visualization so it has only one parent once it
            // is added here.
            addedContainer.getParent().remove(addedContainer);
        }
        
        // A fresh wrapper container has no parent yet, but a reused single frame is still attached
        // and must not be added twice.
        if (container.getParent() == null)
        {
            visualization.addFrame(container);
        }
        visualization.addFrame(addedContainer);
        Specification [] children = toBeAdded.getChildren();
        for (Specification child: children)
        {
            // The remaining children of the added visualization, such as its data, are merged into
            // this one.
            SpecificationConverter.add(visualization, (AbstractSpecification)child);
        }

        LocationSpecification attachment = new LocationSpecification(where);
        attachment.setAttachedTo(addedContainer);
        container.addLocation(attachment);
        // Left or right placement fixes the added frame's width; top or bottom fixes its height.
        LocationPartType type = where.isHorizontal() ? LocationPartType.WIDTH : LocationPartType.HEIGHT;
        addedContainer.addLocation(new LocationSpecification(type, this.size));
        // Left and top are pinned at 0%, right and bottom at 100%, so the added frame sits on the
        // outer edge.
        if (this.where == LocationPartType.LEFT || this.where == LocationPartType.TOP)
        {
            addedContainer.addLocation(new LocationSpecification(this.where, Length.ZERO));
        }
        else
        {
            addedContainer.addLocation(new LocationSpecification(this.where, Length.PERCENT_100));
        }
        if (this.size.isPercentage())
        {
            // With a percentage size the original shrinks to the rest; for example, adding 30%
            // leaves the original 70%.
            container.addLocation(new LocationSpecification(type, new Length(100f-this.size.getValue(), UnitType.PERCENT)));
        }
        // Ids are put back into standard form after the temporary prefixes have removed any
        // collisions.
        ActionHelper.setIDsToStandardForm(visualization);
        visualization.checkReferentialIntegrity();
        return visualization;
    }
    
    private void prefixIDs(AbstractSpecification item, String prefix, VisualizationSpecification visualization)
    {
        // Only ids already present in the other visualization are renamed. Variables go through
        // the helper so that references to them follow the new id.
        if (visualization.getSpecification(item.getId())!=null)
        {
            if (item instanceof VariableSpecification)
            {
                ActionHelper.setVariableID((VariableSpecification)item, prefix+item.getId());
            }
            else
            {
                SpecificationConverter.setId(item, prefix+item.getId());
            }
        }
        {
            Specification [] children = item.getChildren();
            for (Specification child: children)
            {
                prefixIDs((AbstractSpecification)child, prefix, visualization);
            }
        }
    }

    private FrameSpecification getTopLevelContainer(VisualizationSpecification visualization)
    {
        FrameSpecification [] frameSpecifications = visualization.getFrameSpecifications();
        // A single frame is reused directly only when requested; otherwise every frame is moved
        // into a new container.
        if (frameSpecifications.length == 1 && removeOuterContainer)
        {
            return clean(frameSpecifications[0]);
        }
        else
        {
            ContainerFrameSpecification container = new ContainerFrameSpecification();
            for (FrameSpecification frame: frameSpecifications)
            {
                visualization.remove(frame);
                container.addFrame(frame);
                // Locations that pointed to the visualization must point to the new container, or
                // they would refer to a parent the frame no longer has.
                retargetLocations(frame, visualization, container);
            }
            return container;
        }
    }
    
    /**
     * <p>
     * Retarget the location specifications for a frame. Locations that refer to
     * the old parent are made to refer to the new container instead.
     * </p>
     * 
     * @param frame <p>
     * Update the locations of this frame.
     * </p>
     * @param oldParent <p>
     * The old parent of the frame.
     * </p>
     * @param newParent <p>
     * The container the frame was moved into.
     * </p>
     */
    private void retargetLocations(FrameSpecification frame, VisualizationSpecification oldParent,
            ContainerFrameSpecification newParent) {
        for (LocationSpecification location: frame.getLocations())
        {
            if (location.getAttachedTo() == oldParent)
            {
                // Attach locations keep attaching to the new container; all other methods are set
                // to match its size instead.
                if (location.getMethod() == LocationMethodType.ATTACH)
                {
                    location.setAttachedTo(newParent);
                }
                else
                {
                    location.setSameAs(newParent);
                }
            }
        }
    }

    /**
     * <p>
     * Strip the inherited layout information from the frame. 
     * </p>
     * 
     * @param frame <p>
     * Frame to be cleaned.
     * </p>
     * 
     * @return <p>
     * Cleaned frame.
     * </p>
     */
    private FrameSpecification clean(FrameSpecification frame) {
        // The inherited locations are dropped because the caller adds the frame's new placement
        // and size after this.
        LocationSpecification [] locations = frame.getLocations();
        for (LocationSpecification location: locations)
        {
            frame.remove(location);
        }
        return frame;
    }
}
