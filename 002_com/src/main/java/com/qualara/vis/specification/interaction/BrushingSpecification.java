package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.util.Arrays;
import java.util.Collection;

/**
 * Specification for brushing interaction.  The target data is indicated by the source data frame and the
 * brushing aesthetic.  Selection behaviors are specified by the linkMode, selectionMode and splitting attributes.
 */
public class BrushingSpecification extends InteractionSpecification
{

    private static final String TARGET = "target";
    private static final String SOURCE = "source";
    /**
     * The constant's name is misspelled, but the attribute it stores is "selectionMode".
     */
    private static final String SELECTON_MODE = "selectionMode";
    private static final String LINK_MODE = "linkMode";
    private static final String SPLITTING = "splitting";

    /**
     * Target and source are serialized as references to other specifications.
     */
    private static final Collection referenceAttributes=Arrays.asList(new String[]{TARGET, SOURCE});

    /**
     * Constructor.
     * @param source the DataSpecification of the source from which brushing data is derived
     */
    public BrushingSpecification(DataSpecification source)
    {
        // A null link mode leaves that attribute unset.
        this(source, null);
    }

    /**
     * Constructor.
     * @param source the DataSpecification of the source from which brushing data is derived
     * @param linkMode selection behavior for multiple frames
     */
    public BrushingSpecification(DataSpecification source, LinkModeType linkMode)
    {
        super(referenceAttributes);

        setSource(source);
        setLinkMode(linkMode);
    }

    /**
     * Set the target element for the brushing.
     *
     * @param targetElement the ElementSpecification of the elements responsible for selection behavior.
     */
    public void setTarget(ElementSpecification targetElement)
    {
        setAttribute(TARGET, targetElement);
    }

    /**
     * Return the target element of the brushing.
     * @return the ElementSpecification of the targeted elements
     */
    public ElementSpecification getTarget()
    {
        return (ElementSpecification)
            getAttributeAsSpecification(TARGET);
    }

    /**
     * @param source the DataSpecification of the source from which brushing data is derived
     */
    public void setSource(DataSpecification source)
    {
        setAttribute(SOURCE, source);
    }

    /**
     * @return The DataSpecification of the source data.
     */
    public DataSpecification getSource()
    {
        return (DataSpecification) getAttributeAsSpecification(SOURCE);
    }

    /**
     * @param spec An AestheticSpecification for brushing (should use variableUsage=brushing)
     */
    public void setBrushingAestheticChild(AestheticSpecification spec)
    {
        // Replacing the child removes the old brushing aesthetic first, so the specification holds
        // at most one AestheticSpecification child. If none exists yet, the value passed to remove
        // is null.
        remove(getBrushingAestheticChild());
        add(spec);
    }

    /**
     * Return the child AestheticSpecification for brushing
     * @return The AestheticSpecification for brushing
     */
    public AestheticSpecification getBrushingAestheticChild()
    {
        // The first child of type AestheticSpecification is returned, or null if there is none.
        return getChild(AestheticSpecification.class);
    }

    /**
     * Set the selection mode of this object.
     * @param mode SelectionModeType enum for the selection mode of this object.
     */
    public void setSelectionMode(SelectionModeType mode)
    {
        setAttribute(SELECTON_MODE, mode);
    }

    /**
     * Return the selection mode for this object.  The selection mode is determined by
     * the value of the selection mode attribute.
     * @return SelectionModeType selection mode for the object.
     */
    public SelectionModeType getSelectionMode()
    {
        return getAttributeAsEnumerated(SELECTON_MODE, SelectionModeType.class);
    }

    /**
     * Set the linkMode
     * @param mode LinkModeType determines behavior between frames.
     */
    public void setLinkMode(LinkModeType mode)
    {
        setAttribute(LINK_MODE, mode);
    }
    /**
     * Return the linking mode for this object.  The linking mode is determined by
     * the value of the linkMode attribute.
     * @return LinkModeType for the object.
     */
    public LinkModeType getLinkMode()
    {
        return getAttributeAsEnumerated(LINK_MODE, LinkModeType.class);
    }

    /**
     * Return whether the object's selected and unselected elements are split.
     * @return boolean value for whether the selected and unselected behaviors are to be drawn separately.
     */
    public Boolean getSplitting()
    {
        return getAttributeAsBoolean(SPLITTING);
    }

    /**
     * Set whether the object's selected and unselected elements are split.
     * @param splitting boolean value for whether the selected and unselected behaviors are
     * to be drawn separately.
     */
    public void setSplitting(Boolean splitting)
    {
        setAttribute(SPLITTING, splitting);
    }

}
