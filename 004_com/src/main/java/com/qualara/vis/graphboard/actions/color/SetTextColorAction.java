/*
 * Sets the text color of the hit item using the colorText key, which falls through to applyStyle's
 * generic single-property branch. The action applies only when the hit's class has a text color.
 */
package com.qualara.vis.graphboard.actions.color;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.specification.axis.MajorTicksSpecification;

public class SetTextColorAction extends SetStyleAction
{
    public SetTextColorAction(Graphboard graphboard)
    {
        super(graphboard, "colorText", "Text");
    }

    protected boolean isApplicable(HitClass hitClass, HitInfo hit)
    {
        // A MajorTicksSpecification hit is excluded only when its subtype is majorTicks; other
        // subtypes of that specification still qualify.
        return hitClass.hasTextColor()
                && (!(hit.getSpecification() instanceof MajorTicksSpecification) || !"majorTicks"
                        .equals(hit.getSubType()));
    }

}
