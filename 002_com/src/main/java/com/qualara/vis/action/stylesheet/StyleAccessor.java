/*
 * Lets style sheet code read and replace the StyleSpecification of a named sub-part, called a
 * level, on specification types that hold several styles. Each nested class serves one
 * specification type: it casts the spec to that type and maps level strings such as "tickframe" or
 * "median" to the matching getter and setter. Levels match exactly and case-sensitively. An
 * unknown or null level makes getStyle return null and setStyle do nothing.
 */
package com.qualara.vis.action.stylesheet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * Interface used to get and set the style specifications of named parts on
 * AbstractSpecifications that contain style specifications.
 */
public interface StyleAccessor {
	/**
	 * In every implementation here, an unrecognised level gives null rather than an exception.
	 */
	public StyleSpecification getStyle(AbstractSpecification spec, String level);

	/**
	 * Leaves the spec unchanged when the level isn't recognised.
	 */
	public void setStyle(StyleSpecification styleSpec, AbstractSpecification spec, String level);

	/**
	 * Casts before checking the level, so a spec that isn't a LegendSpecification throws
	 * ClassCastException even for an unknown level.
	 */
	public static class Legend implements StyleAccessor {
		public StyleSpecification getStyle(AbstractSpecification spec, String level) {
			LegendSpecification legendSpec = (LegendSpecification) spec;
			if ("ticktext".equals(level))
				return (StyleSpecification) legendSpec.getTickTextStyle();
			if ("tickframe".equals(level))
				return (StyleSpecification) legendSpec.getTickFrameStyle();
			return null;
		}

		/**
		 * The else-if chain means at most one of the two styles is replaced per call.
		 */
		public void setStyle(StyleSpecification styleSpec, AbstractSpecification spec, String level) {
			LegendSpecification legendSpec = (LegendSpecification) spec;
			if ("ticktext".equals(level))
				legendSpec.setTickTextStyle(styleSpec);
			else if ("tickframe".equals(level))
				legendSpec.setTickFrameStyle(styleSpec);
		}
	};

	/**
	 * Knows only the "cell" level, and casts to GraphSpecification only when that level matches.
	 */
	public static class Graph implements StyleAccessor {
		public StyleSpecification getStyle(AbstractSpecification spec, String level) {
			if ("cell".equals(level))
				return (StyleSpecification) ((GraphSpecification) spec).getCellStyle();
			return null;
		}

		public void setStyle(StyleSpecification styleSpec, AbstractSpecification spec, String level) {
			if ("cell".equals(level))
				((GraphSpecification) spec).setCellStyle(styleSpec);
		}
	};

	/**
	 * Handles only "textframe"; any other level never touches or casts the spec.
	 */
	public static class Label implements StyleAccessor {
		public StyleSpecification getStyle(AbstractSpecification spec, String level) {
			if ("textframe".equals(level))
				return (StyleSpecification) ((LabelSpecification) spec).getTextFrameStyle();
			return null;
		}

		public void setStyle(StyleSpecification styleSpec, AbstractSpecification spec, String level) {
			if ("textframe".equals(level))
				((LabelSpecification) spec).setTextFrameStyle(styleSpec);
		}
	};

	/**
	 * Covers "textframe" and "labeling"; the latter maps to the specification's own main style.
	 */
	public static class Labeling implements StyleAccessor {
		public StyleSpecification getStyle(AbstractSpecification spec, String level) {
			if ("textframe".equals(level))
				return (StyleSpecification) ((LabelingSpecification) spec).getTextFrameStyle();
			if ("labeling".equals(level))
				return (StyleSpecification) ((LabelingSpecification) spec).getStyle();
			return null;
		}

		public void setStyle(StyleSpecification styleSpec, AbstractSpecification spec, String level) {
			if ("textframe".equals(level))
				((LabelingSpecification) spec).setTextFrameStyle(styleSpec);
			else if ("labeling".equals(level))
				((LabelingSpecification) spec).setStyle(styleSpec);
		}
	};

	/**
	 * The two levels need different types: "mark" works on any TicksSpecification, while
	 * "tickframe" casts to MajorTicksSpecification and so throws for other tick specifications.
	 */
	public static class Ticks implements StyleAccessor {
		public StyleSpecification getStyle(AbstractSpecification spec, String level) {
			if ("mark".equals(level))
				return (StyleSpecification) ((TicksSpecification) spec).getMarkStyle();
			if ("tickframe".equals(level))
				return (StyleSpecification) ((MajorTicksSpecification) spec).getTickFrameStyle();
			return null;
		}

		public void setStyle(StyleSpecification styleSpec, AbstractSpecification spec, String level) {
			if ("mark".equals(level))
				((TicksSpecification) spec).setMarkStyle(styleSpec);
			else if ("tickframe".equals(level))
				((MajorTicksSpecification) spec).setTickFrameStyle(styleSpec);
		}
	};

	/**
	 * Like Legend, this class casts up front, and it maps five levels; "median" reaches the median
	 * line style.
	 */
	public static class Schema implements StyleAccessor {
		public StyleSpecification getStyle(AbstractSpecification spec, String level) {
			SchemaSpecification schemaSpec = (SchemaSpecification) spec;
			if ("extreme".equals(level))
				return schemaSpec.getExtremeStyle();
			if ("fence".equals(level))
				return (StyleSpecification) schemaSpec.getFenceStyle();
			if ("hinge".equals(level))
				return (StyleSpecification) schemaSpec.getHingeStyle();
			if ("median".equals(level))
				return (StyleSpecification) schemaSpec.getMedianLineStyle();
			if ("outlier".equals(level))
				return schemaSpec.getOutlierStyle();
			return null;
		}

		public void setStyle(StyleSpecification styleSpec, AbstractSpecification spec, String level) {
			SchemaSpecification schemaSpec = (SchemaSpecification) spec;
			if ("extreme".equals(level))
				schemaSpec.setExtremeStyle(styleSpec);
			else if ("fence".equals(level))
				schemaSpec.setFenceStyle(styleSpec);
			else if ("hinge".equals(level))
				schemaSpec.setHingeStyle(styleSpec);
			else if ("median".equals(level))
				schemaSpec.setMedianLineStyle(styleSpec);
			else if ("outlier".equals(level))
				schemaSpec.setOutlierStyle(styleSpec);
		}
	};
}
