/*
 * Writes an opacity entry for the hit specification into the model's style sheet. It finds the
 * current style, using a graph's style for the hit subtype or another specification's main style.
 * An Auto value is replaced by the current main color's alpha as a two-decimal fraction. Any other
 * value is written to both "opacity" and "opacity2" unless the secondary color is fully
 * transparent black. Model errors go to the graphboard's error handler instead of propagating.
 */
package com.qualara.vis.graphboard.actions.color;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.property.verifier.PropertyVerifier;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Log;

public class SetOpacityAction extends SetStyleAction {
    public SetOpacityAction(Graphboard graphboard) {
        super(graphboard, "opacity", "opacity");
    }

    protected void applyStyle(String key, String value, HitInfo hitInfo) {
        try {
            String entry;
            Specification spec = hitInfo.getSpecification();
            StyleSpecification stylesheet;
            if (spec instanceof GraphSpecification) {
                String subType = hitInfo.getSubType();
                // A null subtype is looked up as the empty string.
                if (subType == null) subType = "";
                stylesheet = ((GraphSpecification) spec).getStyle(subType);
            } else {
                // Any specification that is not a graph must be an AbstractVisualSpecification.
                stylesheet = ((AbstractVisualSpecification) spec).getMainStyle();
            }

            // Without a style nothing is written to the style sheet.
            if (stylesheet == null) return;

            if (PropertyVerifier.isAuto(value)) {
                //TODO: we could probably remove the opacity and opacity2 tags instead
                double alphaVal = (int) Math.round(stylesheet.getColor().getAlpha() / 2.56) / 100.0;
                entry = getEntry(hitInfo, key, Double.toString(alphaVal));
            } else {
                // set opacity2 as well unless the secondary color is fully transparent
                boolean hasSecondary = (stylesheet.getSecondaryColor() == null ||
                        !(stylesheet.getSecondaryColor().getRGB() == 0 &&
                        stylesheet.getSecondaryColor().getAlpha() == 0));
                if (hasSecondary) {
                    entry = getEntry(hitInfo, "opacity", value, "opacity2", value);
                } else {
                    entry = getEntry(hitInfo, key, value);
                }
                // Only explicit values are logged; Auto entries are written silently.
                Log.info("Adding: " + entry);
            }
            model.addtoStyleSheet(entry, true);
        } catch (NviznModelException e) {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }
    
    /**
     * Offered under the same main-color test as the main color action.
     */
    protected boolean isApplicable(HitClass hitClass, HitInfo hitInfo) {
        return hitClass.hasMainColor();

    }
}
