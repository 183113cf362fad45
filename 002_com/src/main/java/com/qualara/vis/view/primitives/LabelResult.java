package com.qualara.vis.view.primitives;

import com.qualara.vis.util.AString;
import com.qualara.vis.view.renderers.LabelRendererContext;
import com.qualara.vis.view.text.TextUtility;

import java.awt.geom.Point2D;

/**
* Convenience class for the collecting of information about the assembly of
* the label. The parts are then made into composites in the primitive.
*/
class LabelResult {
	final LabelRendererContext context;
	final TextUtility utility;
	AString label;

	/**
	 * Part numbers in the order they were added; entry i matches composites[i].
	 */
	int[] parts;

	// each part's result, first one is same as label above
	public AString[] composites;
	Point2D attachPoint;

	LabelResult(LabelRendererContext context, TextUtility utility, int partNumber, Point2D attachPoint) {
		this.context = context;
		this.utility = utility;
		label = context.getLabel();
		parts = new int[]{partNumber};
		// The first composite is the context's own label, paired with partNumber.
		composites = new AString[]{label};
		this.attachPoint = attachPoint;
	}

	/**
	 * Grows both arrays by one, so each call copies them; parts and composites stay the same
	 * length.
	 */
	public void addPart(AString label, int index) {
		int[] temp = new int[parts.length + 1];
		System.arraycopy(parts, 0, temp, 0, parts.length);
		temp[parts.length] = index;
		parts = temp;
		AString[] stemp = new AString[composites.length + 1];
		System.arraycopy(composites, 0, stemp, 0, composites.length);
		stemp[composites.length] = label;
		composites = stemp;
	}

}
