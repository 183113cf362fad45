/*
 * Writes a "shadow-opacity" entry for the hit specification into the model's style sheet. It looks
 * up the style the same way the opacity action does. An Auto value is replaced by the shadow
 * color's current alpha as a two-decimal fraction, and other values are written unchanged. Only
 * the single key is set, and model errors go to the graphboard's error handler.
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

/**
 * Sets the shadow opacity of an element.
 *
 */
public class SetShadowOpacityAction extends SetStyleAction {
    public SetShadowOpacityAction(Graphboard graphboard) {
        super(graphboard, "shadow-opacity", "shadow-opacity");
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
                stylesheet = ((AbstractVisualSpecification) spec).getMainStyle();
            }

            // Without a style nothing is written.
            if (stylesheet == null) return;

            if (PropertyVerifier.isAuto(value)) {
                // Example: a shadow alpha of 64 gives 64 / 2.56 = 25, which becomes 0.25, and 255
                // gives 1.0.
                double alphaVal = (int) Math.round(stylesheet.getShadowColor().getAlpha() / 2.56) / 100.0;
                entry = getEntry(hitInfo, key, Double.toString(alphaVal));
            } else {
                entry = getEntry(hitInfo, key, value);
                Log.info("Adding: " + entry);
            }
            model.addtoStyleSheet(entry, true);
        } catch (NviznModelException e) {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }

    /**
     * Offered under the same main-color test as the color and opacity actions.
     */
    protected boolean isApplicable(HitClass hitClass, HitInfo hitInfo) {
        return hitClass.hasMainColor();
    }
}
