package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.LinkModeType;

/**
 * Decorate selected elements with brushing.
 * 
 */
public class AddBrushingAction extends SpecificationAction {
    /** The aesthetic that shows the brushed state; null for none. */
    private final AestheticSpecification brushingAesthetic;
    /** Whether selected and unselected items are drawn separately. */
    private final boolean splitting;

    public AddBrushingAction() {
        this(null, false);
    }

    /**
     * @param brushingAesthetic the aesthetic that shows which items are selected, or null
     * @param splitting whether selected and unselected items are drawn separately
     */
    public AddBrushingAction(AestheticSpecification brushingAesthetic, boolean splitting) {
        super(ACTS_ON_SINGLE_ELEMENT);
        this.brushingAesthetic = brushingAesthetic;
        this.splitting = splitting;
    }

    /**
     * Each element is brushed at most once; a second run returns null. An element with no data
     * source is also skipped.
     */
    @Override
    public Specification modifyElement(ElementSpecification element, GraphSpecification graph,
            VisualizationSpecification spec) throws VisualizationException {
        // is the current element already the target of a BrushingSpecification?
        BrushingSpecification[] brushSpecs = spec
                .findDescendantsOfType(BrushingSpecification.class);
        for (int i = 0; i < brushSpecs.length; i++) {
            if (brushSpecs[i].getTarget() == element)
                return null;
        }

        DataSpecification source = ActionHelper.getSourceForElement(element);
        if (source == null) {
            return null;
        } else {
            BrushingSpecification brushSpec = new BrushingSpecification(source, LinkModeType.BOTH);
            brushSpec.setSplitting(Boolean.valueOf(splitting));
            if (brushingAesthetic != null) {
                brushSpec.setBrushingAestheticChild(brushingAesthetic);
            }
            brushSpec.setTarget(element);
            spec.addInteraction(brushSpec);
            // The change event is fired after the interaction is added, so listeners see the new
            // brushing.
            spec.fireSpecificationChangedEvent(new SpecificationChangeEvent(null,
                    "added interaction"));

            return brushSpec;
        }
    }
}
