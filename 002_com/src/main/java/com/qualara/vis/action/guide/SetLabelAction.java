/*
 * Replaces all text in one given label with a single new text item, as a target-bound action whose
 * label is fixed at construction.
 */
package com.qualara.vis.action.guide;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;

public class SetLabelAction extends SpecificationAction {

    /**
     * Text for the replacement item, kept until modifyTarget runs.
     */
    private String label;

    public SetLabelAction(LabelSpecification spec, String label) {
        super(ACTS_ON_TARGET);
        setTargetSpec(spec);
        this.label = label;
    }

    @Override
    public Specification modifyTarget(AbstractSpecification target, VisualizationSpecification spec) throws VisualizationException {

        // The cast assumes the target is a LabelSpecification; any other type throws
        // ClassCastException.
        LabelSpecification labelSpecification = (LabelSpecification) target;

        TextSpecification[] textSpecifications = labelSpecification.getTextSpecifications();
        // Existing texts are removed before the new one is added, so the new text is not appended
        // after old ones.
        for (int i = 0; i < textSpecifications.length; i++)
            target.remove(textSpecifications[i]);

        TextSpecification textSpecification = new TextSpecification(label);
        labelSpecification.addText(textSpecification);

        // The result is the new text item, not the label.
        return textSpecification;
    }

}
