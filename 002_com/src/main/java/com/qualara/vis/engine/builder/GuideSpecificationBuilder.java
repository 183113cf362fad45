package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.guides.FrameGuide;
import com.qualara.vis.model.graphics.guides.FunctionGuide;
import com.qualara.vis.model.graphics.guides.Guide;
import com.qualara.vis.model.graphics.guides.LineGuide;
import com.qualara.vis.model.graphics.guides.PlaneGuide;
import com.qualara.vis.model.graphics.guides.PointGuide;
import com.qualara.vis.model.graphics.guides.RectangleGuide;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.view.styles.Style;

import java.awt.font.TextAttribute;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Extract Guide information for a graph from a VisualizationSpecification and
 * Build the Guide specification for that graph frame.
 */
class GuideSpecificationBuilder {
	
	private final Pool pool;
	private FormatBuilder formatBuilder;
	
	GuideSpecificationBuilder(final Pool pool, final FormatBuilder formatBuilder) {
		this.pool = pool;
		this.formatBuilder = formatBuilder;
	}
	
	/**
	 * Builds a list of Guide model objects from the GuideSpecifications under a
	 * graph frame.
	 * 
	 * @param frame
	 *            The chart frame to search for GuideSpecifications.
	 * @param locale
	 * 			  The graph locale.
	 * @param facetDimensionCount int
	 * 		      Number of facet dimensions used for faceting
	 * @return List&lt;Guide&gt; A list of Guide objects for a graph frame.
	 * @throws VisualizationException
	 */
	
	public List<Guide> build(ChartFrame frame, Locale locale, int facetDimensionCount)
			throws VisualizationException {

		// The list is never null; a frame whose specification is not a graph yields an empty list.
		final List<Guide> result = new LinkedList<Guide>();
		final FrameSpecification frameSpec = frame.getSpecification();

		// Only graph specifications carry guide specifications, so any other frame has no guides.
		if (!(frameSpec instanceof GraphSpecification)) {
			return result;
		}

		final GuideSpecification[] guideSpecs = 
			((GraphSpecification) frameSpec).getGuideSpecifications();

		// Guides are added in the order the graph specification lists them.
		for (final GuideSpecification guideSpec : guideSpecs) {
			final Guide spec = makeSpec(guideSpec);
			// Style, label and facet styles are applied to the model after it is built, so
			// makeSpec only sets type-specific parameters.
			setStyle(guideSpec, spec);
			setLabel(guideSpec, spec);
			// The facet dimension count is passed through so each facet rule can be completed for
			// that many dimensions.
			setFacetStyles(guideSpec, spec, facetDimensionCount);
			result.add(spec);
		}
		return result;
	}

	/**
	 * Create an AString from text specification objects
	 * 
	 * @param textSpecs
	 * @return the attributed string, or null if there are no text specifications
	 */
	private AString getText(TextSpecification[] textSpecs) {
		// An empty array gives a null label text rather than an empty attributed string.
		if (textSpecs.length == 0) {
			return null;
		}
		// Concatenate the strings
		final StringBuilder builder = new StringBuilder();
		// The first pass joins all pieces so that the attribute ranges in the second pass can
		// refer to offsets in one string.
		for (final TextSpecification textSpec : textSpecs) {
			builder.append(textSpec.getText());
		}
		
		// Create the attributed string
		final AString aString = new AString(builder.toString());

		// Apply attributes
		int start = 0;
		// Each piece covers [start, start + len) in the joined string. For pieces "x" (normal) and
		// "2" (superscript), the text is "x2" and the superscript range is 1 to 2.
		for (final TextSpecification textSpec : textSpecs) {
			final int len = textSpec.getText().length();
			// Zero-length pieces are skipped so no empty attribute range is added.
			if (len > 0 && textSpec.getPosition() == TextPositionType.SUBSCRIPT) {
				aString.addAttribute(TextAttribute.SUPERSCRIPT, 
						TextAttribute.SUPERSCRIPT_SUB, start, start + len);
			}
			if (len > 0 && textSpec.getPosition() == TextPositionType.SUPERSCRIPT) {
				aString.addAttribute(TextAttribute.SUPERSCRIPT, 
						TextAttribute.SUPERSCRIPT_SUPER, start, start + len);
			}
			// The offset advances for every piece, including normal and empty ones, so later
			// ranges stay aligned.
			start += len;
		}
		return aString;
	}
	
	/**
	 * Create a guide model object from a guide specification object If the
	 * Guide Specification is not recognized, null is returned.
	 * 
	 * @param guideSpec
	 * @return Guide object
	 * @throws BadParameterException
	 */
	private Guide makeSpec(final GuideSpecification guideSpec) throws BadParameterException {
		// Stays null when the specification is none of the handled guide types.
		Guide retval = null;

		if (guideSpec instanceof FrameGuideSpecification) {

			final FrameGuideSpecification frameGuideSpec = 
				(FrameGuideSpecification) guideSpec;
			// Frame guides take no name, z-order or expand-to-fit setting.
			retval = new FrameGuide(guideSpec);
			
			// Set guide parameters
			if (frameGuideSpec.getComplete() != null) {
				// Parameters are only added when the specification sets them, so the parameter map
				// holds just the keys supplied.
				retval.setParameter("complete", frameGuideSpec.getComplete().toString());
			}
			
		} else if (guideSpec instanceof PlaneGuideSpecification) {

			final PlaneGuideSpecification planeGuideSpec = 
				(PlaneGuideSpecification) guideSpec;
			retval = new PlaneGuide(guideSpec);
			
			// Set guide parameters
			if (planeGuideSpec.getNormal() != null) {
				retval.setParameter("normal", planeGuideSpec.getNormal().toString());
			}
			
		} else if (guideSpec instanceof LineGuideSpecification) {

			final LineGuideSpecification lineGuideSpec = 
				(LineGuideSpecification) guideSpec;
			// When no name is given, the guide's id is used as its display name.
			final String name = (null == lineGuideSpec.getName()) ? 
					lineGuideSpec.getId() : lineGuideSpec.getName();
			retval = new LineGuide(guideSpec, new AString(name), 
					ParameterUtil.get(lineGuideSpec.getExpandToFit(), false));
			retval.setZOrder(lineGuideSpec.getZOrder());
			
			// Set guide parameters
			if (lineGuideSpec.getX() != null) {
				retval.setParameter("x", lineGuideSpec.getX().toString());
			}
			if (lineGuideSpec.getY() != null) {
				retval.setParameter("y", lineGuideSpec.getY().toString());
			}
			if (lineGuideSpec.getZ() != null) {
				retval.setParameter("z", lineGuideSpec.getZ().toString());
			}
			if (lineGuideSpec.getX1() != null) {
				retval.setParameter("x1", lineGuideSpec.getX1().toString());
			}
			if (lineGuideSpec.getX2() != null) {
				retval.setParameter("x2", lineGuideSpec.getX2().toString());
			}
			if (lineGuideSpec.getY1() != null) {
				retval.setParameter("y1", lineGuideSpec.getY1().toString());
			}
			if (lineGuideSpec.getY2() != null) {
				retval.setParameter("y2", lineGuideSpec.getY2().toString());
			}
			if (lineGuideSpec.getCoordinates() != null) {
				retval.setParameter("coordinates", lineGuideSpec.getCoordinates().toString());
			}
			
		} else if (guideSpec instanceof RectangleGuideSpecification) {

			final RectangleGuideSpecification rectGuideSpec = 
				(RectangleGuideSpecification) guideSpec;
			final String name = (null == rectGuideSpec.getName()) ? 
					rectGuideSpec.getId() : rectGuideSpec.getName();
			retval = new RectangleGuide(guideSpec, new AString(name));
			retval.setZOrder(rectGuideSpec.getZOrder());
			
			// Set guide parameters
			if (rectGuideSpec.getX1() != null) {
				retval.setParameter("x1", rectGuideSpec.getX1().toString());
			}
			if (rectGuideSpec.getX2() != null) {
				retval.setParameter("x2", rectGuideSpec.getX2().toString());
			}
			if (rectGuideSpec.getY1() != null) {
				retval.setParameter("y1", rectGuideSpec.getY1().toString());
			}
			if (rectGuideSpec.getY2() != null) {
				retval.setParameter("y2", rectGuideSpec.getY2().toString());
			}
			if (rectGuideSpec.getCoordinates() != null) {
				retval.setParameter("coordinates", rectGuideSpec.getCoordinates().toString());
			}
			
		} else if (guideSpec instanceof PointGuideSpecification) {

			final PointGuideSpecification pointGuideSpec = 
				(PointGuideSpecification) guideSpec;
			final String name = (null == pointGuideSpec.getName()) ? 
					pointGuideSpec.getId() : pointGuideSpec.getName();
			retval = new PointGuide(guideSpec, new AString(name));
			retval.setZOrder(pointGuideSpec.getZOrder());
			
			// Set guide parameters
			if (pointGuideSpec.getX() != null) {
				retval.setParameter("x", pointGuideSpec.getX().toString());
			}
			if (pointGuideSpec.getY() != null) {
				retval.setParameter("y", pointGuideSpec.getY().toString());
			}
			if (pointGuideSpec.getZ() != null) {
				retval.setParameter("z", pointGuideSpec.getZ().toString());
			}
			if (pointGuideSpec.getCoordinates() != null) {
				retval.setParameter("coordinates", pointGuideSpec.getCoordinates().toString());
			}
			
		} else if (guideSpec instanceof FunctionGuideSpecification) {

			final FunctionGuideSpecification functionGuideSpec = 
				(FunctionGuideSpecification) guideSpec;
			final String name = (null == functionGuideSpec.getName()) ? 
					functionGuideSpec.getId() : functionGuideSpec.getName();
			final boolean expandToFit = ParameterUtil.get(functionGuideSpec.getExpandToFit(), false);
			// Function guides share the format builder's date base so date values line up with the
			// other formats.
			retval = new FunctionGuide(guideSpec, new AString(name), formatBuilder.getDateBaseSynch(), expandToFit);
			retval.setZOrder(functionGuideSpec.getZOrder());
			
			// Set guide parameters
			if (functionGuideSpec.getValue() != null) {
				// The function value is stored under the "y" key and passed as is, without
				// toString.
				retval.setParameter("y", functionGuideSpec.getValue());
			}
			if (functionGuideSpec.getSegments() != null) {
				// Segments are stored under the "numPoints" key.
				retval.setParameter("numPoints", functionGuideSpec.getSegments().toString());
			}
			if (functionGuideSpec.getCoordinates() != null) {
				retval.setParameter("coordinates", functionGuideSpec.getCoordinates().toString());
			}
		}

		return retval;
	}
	
	/**
	 * Sets a map from Facet rule to Style for facet styles specified within a specific
	 * guideSpecification object.
	 * 
	 * @param guideSpec GuideSpecification parameter
	 * @param spec Guide object
	 * @param facetDimensionCount required to fill up the ConditionalRule for the facets 
	 * @throws BadParameterException 
	 */
	private void setFacetStyles(final GuideSpecification guideSpec, 
			final Guide spec, int facetDimensionCount) 
		throws BadParameterException {
		
		final ConditionalStyleSpecification[] condStyleSpecs = 
			guideSpec.getFacetStyles();
		
		for (ConditionalStyleSpecification condStyleSpec : condStyleSpecs) {
			String styleID = condStyleSpec.getStyle().getId();
			String rule = condStyleSpec.getWhen();
			
			// Look up the style, falling back to the default style
			final Style style = pool.getStyle(styleID, Style.getDefaultStyle());
			spec.addFacetStyle(rule, style, facetDimensionCount, formatBuilder.getDateBaseSynch());
		}	
	}
	
	/**
	 * If label specifications exist, finds the best match for the graph's locale, and 
	 * apply the label to the guide object.
	 * @param guideSpec GuideSpecification
	 * @param guide Guide model object
	 */
	private void setLabel(final GuideSpecification guideSpec, final Guide guide) {
		final LabelSpecification[] labelSpecs = guideSpec.getLabelSpecifications();
		if (labelSpecs != null && labelSpecs.length > 0) {
			// Only the first label specification is used. The language choice follows the locale
			// of the spec's top-level visualization, not the locale passed to build.
			final LabelSpecification langLabelSpec = LabelBuilder.getLabelForLanguage(labelSpecs[0]);
			final TextSpecification[] textSpecs = langLabelSpec.getTextSpecifications();
			// The text may be null when the chosen label has no text specifications.
			guide.setLabel(langLabelSpec, getText(textSpecs));
			//only style the frame to text style
			final Style style = StyleBuilder.attachFrameToTextStyle(langLabelSpec.getStyle(), langLabelSpec.getTextFrameStyle(), this.pool);
			// The label style is only replaced when a frame-to-text style was produced, so a null
			// keeps whatever style the guide already has.
			if (style!=null)
				guide.setLabelStyle(style);
		}
	}
	
	/**
	 * Apply style from the specifications to the guide object.
	 * @param guideSpec GuideSpecification object
	 * @param spec Guide model object
	 */
	private void setStyle(final GuideSpecification guideSpec, final Guide spec) {
		final StyleSpecification styleSpec = guideSpec.getMainStyle();
		if (styleSpec != null) {
			// Main styles are looked up in the SGRAPH part of the pool by the style
			// specification's id.
			spec.setStyle((Style) pool.get(Pool.SGRAPH, styleSpec.getId()));
		}
	}
	
}
