/*
 * Sets the opacity style of the current hit item when its class has a main color. It reads the
 * hit's style: a graph's style for its sub type, or the main style otherwise. It then adds a style
 * sheet entry to the model. An auto value is replaced by the style color's current alpha. Any
 * other value goes to both opacity and opacity2, unless a secondary color exists whose packed RGB
 * value and alpha are both zero.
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

    protected boolean isApplicable(HitClass hitClass, HitInfo hit){
        return hitClass.hasMainColor();
    }

    protected void applyStyle(String key, String value, HitInfo hitInfo) {
    	try {
    		
    		String newEntry;
    		final Specification spec = hitInfo.getSpecification();
    		final StyleSpecification style;
    		
    		if(spec instanceof GraphSpecification){
    			// A null sub type is looked up as the empty string rather than as null.
    			final String target = hitInfo.getSubType() == null ? "" : hitInfo.getSubType();
    			style = ((GraphSpecification)spec).getStyle(target);
    		}
    		else {
    			style = ((AbstractVisualSpecification)spec).getMainStyle();
    		}
    		
    		if(style == null){
    			return;
    		}

    		if (PropertyVerifier.isAuto(value)) {
    			// Example: alpha 128 gives 128 / 2.56 = 50, so "0.5" is written; alpha 255 gives
    			// 99.6, rounded to 100, so "1.0" is written.
    			final int opacity = (int)Math.round(style.getColor().getAlpha() / 2.56);
    			newEntry = getEntry(hitInfo,key, Double.toString (opacity / 100.0));
    		} else {
    			boolean useOpacity2 = true;
    			if (style.getSecondaryColor() != null) {
    				//make sure that the secondary color style is not default
    				useOpacity2 = !((style.getSecondaryColor().getRGB() == 0) 
    						&& (style.getSecondaryColor().getAlpha() == 0));
    			}
    			if (useOpacity2) {
    				// The two-pair getEntry keeps a hinge sub type in the prefix, unlike the
    				// one-pair form.
    				newEntry = getEntry(hitInfo, "opacity", value,
							"opacity2", value);
    			} else {
    				newEntry = getEntry(hitInfo, key, value);
    			}
    			Log.info ("Adding: " + newEntry);
    		}
    		model.addtoStyleSheet(newEntry);
		} catch (NviznModelException e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}
	}

}
