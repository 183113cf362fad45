/*
 * Holds the axis models, gap, style and identifier for a facet label, and converts the gap into a
 * fraction of a container size.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.facets.FacetLabelIdentifier;
import com.qualara.vis.specification.Length;
import com.qualara.vis.view.styles.Style;

/**
 * Simple bean-like container class for holding style and parent identifier for facet labels
 *
 */
public class FacetLabel implements FacetLabelIdentifier {
	private final AxisModel[] models;
	private final Style style;
	private final Identifier identifier;
	private Length gap;

		public FacetLabel(final Identifier identifier, final AxisModel[] models,
			final Length gap, final Style style) {
			this.gap=gap;
			// two models at the same location are put on opposite sides
			if(models.length == 2
				&& models[0].getAxisLocation() == models[1].getAxisLocation()) {
					// This calls setOpposite on the caller's second model, and the array is stored
					// as given, not copied.
					models[1].setOpposite(!models[0].isOpposite());
			}
			this.models = models;
			this.identifier = identifier;
			this.style = style;
		}

		public void setGap(Length gap){
			this.gap=gap;
		}
		
		public Length getGap(){
			return gap;
		}
		
		public Identifier getIdentifier() {
			return identifier;
		}

		public AxisModel[] getModels() {
			return models;
		}

		public Style getStyle() {
			return style;
		}

		/**
		 * Needs a non-null gap, set in the constructor or through setGap.
		 */
		public double getGapAsFraction(final float containerSize) {
			return gap.getValueAsFraction(containerSize);
		}
}
