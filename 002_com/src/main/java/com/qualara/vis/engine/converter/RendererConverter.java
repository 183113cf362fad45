/*
 * Turns the children of a parsed chart element item into aesthetic, labeling and interaction
 * specifications attached to an ElementSpecification. convertAestheticSpecifications walks the
 * children in order. A "labeling" child becomes a LabelingSpecification that is added to the
 * element and then receives aesthetics built from its own children. Position-like types are
 * skipped, and every other child goes through addAesthethicSpecification. That method picks a
 * maker by item type and then fills in the shared parts: id, variable, scale, summary statistic
 * and domain. Variables, styles, style cycles and domains are resolved by id through
 * getSpecification on the visualization returned by getTop(). A "metaInfo" child adds a popup or
 * drill-down interaction to that visualization instead of an aesthetic.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.DroppedFeatureException;
import com.qualara.vis.exception.IllegalChildException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelLocationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.OffsetAestheticSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.RotationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeType;
import com.qualara.vis.specification.aesthetic.SplitAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.interaction.DrillDownSpecification;
import com.qualara.vis.specification.interaction.DrillDownType;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Internal class to convert renderer specifications.
 */
class RendererConverter {

	/**
	 * Item types sent to makeColorComponent; the collection is only used for contains checks.
	 */
	private static final Collection colorComponentRenderers = Arrays.asList(new String[] {"hue", "saturation", "brightness"});
	/**
	 * Item types sent to makeSize; "size" itself matches none of makeSize's branches.
	 */
	private static final Collection sizeRenderers = Arrays.asList(new String[] {"size", "width", "height", "depth", "aspect"});
	/**
	 * Child types ignored both directly under the element and under a labeling item.
	 */
	private static final Collection commonNonAestheticTypes = Arrays.asList(new String[] {"x", "y", "position", "theta", "z", "r"});
	
	/**
	 * Converts aesthetic specifications.
	 * @param elementItem
	 * @param element
	 * @throws VisualizationException
	 */
	public void convertAestheticSpecifications(ChartItem elementItem, ElementSpecification element) throws VisualizationException {
		// Children are converted in document order, so aesthetics end up on the element in the
		// same order as their items, which the test relies on when it indexes the result.
		final Iterator it = elementItem.childIterator();
		while (it.hasNext()) {
			final ChartItem item = (ChartItem)it.next();
			// A labeling child becomes a nested specification that collects aesthetics of its own,
			// not a plain aesthetic.
			if (item.type.equals("labeling")) addLabelingSpecification(item, element);
			else {
				if (commonNonAestheticTypes.contains(item.type)) continue;
				addAesthethicSpecification(item, element);
			}
		}
	}

	/**
	 * Builds the labeling from the item's variable and optional summary statistic and adds it to
	 * the element. It then feeds the labeling item's children back through
	 * addAesthethicSpecification with the labeling as target, so addAesthetic routes them onto the
	 * labeling.
	 */
	private void addLabelingSpecification(final ChartItem labelingItem, final ElementSpecification element) throws VisualizationException {
		SummaryStatisticSpecification summary = null;
		final ChartItem statisticItem = labelingItem.getChild("statistic");
		if (statisticItem != null) {
			summary = StatisticConverter.convertSummary(statisticItem);
			// A statistic child that converts to null drops the whole labeling: nothing is added
			// to the element and its children are not converted.
			if (summary == null) return;
		}
		final LabelingSpecification labeling = new LabelingSpecification(getVariable(labelingItem, element), summary);
		// connecting lines
		labeling.setConnectingLines(labelingItem.getAttributeAsBoolean("connectingLines"));
		// The minimum line length is only set when the attribute is present; otherwise the
		// specification keeps its own default.
		if (labelingItem.getAttribute("minConnectingLineLength") != null)
			labeling.setMinConnectingLineLength(new Length(labelingItem.getAttribute("minConnectingLineLength")));
		final String styleId = labelingItem.getAttribute("style");
		if (styleId != null) {
			// One style specification feeds both the text style and the frame style; the id must
			// name a StyleSpecification or the cast throws ClassCastException.
			final StyleSpecification textStyle = (StyleSpecification)element.getTop().getSpecification(styleId);
			labeling.setStyle(StyleConverter.createTextStyle(textStyle));
			labeling.setTextFrameStyle(StyleConverter.createFrameStyle(textStyle));
		}
		// format child
		final FormatSpecification formatSpec = FormatConverter.makeSpec(labelingItem);
		// The format child is only set when FormatConverter built one for this item.
		if (formatSpec != null) labeling.setFormatChild(formatSpec);
		element.addAesthetic(labeling);
		// Children such as the statistic child fall into the final else of
		// addAesthethicSpecification and are ignored there. "labelLocation" is only accepted
		// through this loop.
		final Iterator it = labelingItem.childIterator();
		while (it.hasNext()) {
			final ChartItem item = (ChartItem)it.next();
			if (!commonNonAestheticTypes.contains(item.type))
				addAesthethicSpecification(item, labeling);
		}
	}
	
	/**
	 * The target is either an ElementSpecification or a LabelingSpecification. Maker methods set
	 * the type-specific parts, and the common steps below finish every aesthetic except metaInfo
	 * ones and unknown types.
	 */
	private void addAesthethicSpecification(final ChartItem item, final AbstractSpecification element) throws VisualizationException {
		AestheticSpecification aesthetic;
		if (item.type.equals("dash")) aesthetic = new DashAestheticSpecification();
		else if (item.type.equals("shape")) aesthetic = new ShapeAestheticSpecification();
		else if (item.type.equals("styleBy")) aesthetic = makeStyleAesthetic(item, element);
		else if (item.type.equals("metaInfo")) {
			// metaInfo produces an interaction, so the shared aesthetic steps below are skipped.
			makeMetaInteraction(item, element);
			return;
		} else if (colorComponentRenderers.contains(item.type)) {
			aesthetic = makeColorComponent(item);
		} else if (item.type.equals("color")) {
			aesthetic = makeColor(item);
		} else if (item.type.equals("transparency")) {
			aesthetic = makeTransparency(item);
		} else if (sizeRenderers.contains(item.type)) {
			aesthetic = makeSize(item);
		} else if (item.type.equals("pattern")) {
			aesthetic = new PatternAestheticSpecification();
		} else if (item.type.equals("rotation")) {
			aesthetic = makeRotation(item);
		} else if (item.type.equals("split")) {
			aesthetic = new SplitAestheticSpecification(getVariable(item, element));
		} else if (item.type.equals("labelLocation")) {
			// labelLocation is only legal inside a labeling; directly under an element it raises
			// IllegalChildException.
			if (!(element instanceof LabelingSpecification))
				throw new IllegalChildException("labelLocation", element.getIdType());
			aesthetic = new LabelLocationAestheticSpecification(DimensionType.get(item.getAttribute("role")));
		} else if (item.type.equals("offset")) {
			aesthetic = makeOffset(item);
		} else return;
		// The id is only assigned when the item carries one; otherwise the aesthetic keeps
		// whatever id it had.
		if (item.getId() != null) SpecificationConverter.setId(aesthetic, item.getId());
		// Runs for every aesthetic, so split gets the same variable twice: once through its
		// constructor and once here.
		aesthetic.setVariable(getVariable(item, element));
		// makeScaleSpecification returns null when there is no scale child, so the scale child is
		// then set to null.
		aesthetic.setScaleChild(makeScaleSpecification(item.getChild("scale")));
		final ChartItem statisticItem = item.getChild("statistic");
		if (statisticItem != null) {
			final SummaryStatisticSpecification spec = StatisticConverter.convertSummary(statisticItem);
			// A statistic child that converts to null drops this aesthetic entirely; it is never
			// added to the target.
			if (spec == null) return;
			aesthetic.setSummaryChild(spec);
		}
		final String domainID = item.getAttribute("domain");
		// The domain id must resolve to a DomainSpecification, otherwise the cast throws.
		if (domainID != null) aesthetic.setDomain((DomainSpecification)element.getTop().getSpecification(domainID));
		addAesthetic(element, aesthetic);
	}
	
	/**
	 * Low and high are parsed as Length values; an absent bound is left unset.
	 */
	private OffsetAestheticSpecification makeOffset(final ChartItem item) {
		final OffsetAestheticSpecification offsetSpec = new OffsetAestheticSpecification();
		final String low = item.getAttribute("low");
		final String high = item.getAttribute("high");
		if (low != null) offsetSpec.setLow(new Length(low));
		if (high != null) offsetSpec.setHigh(new Length(high));
		return offsetSpec;
	}
	
	/**
	 * Bounds are parsed with new Double, so a non-numeric value throws NumberFormatException out
	 * of the conversion.
	 */
	private RotationAestheticSpecification makeRotation(final ChartItem item) {
		final RotationAestheticSpecification rotationSpec = new RotationAestheticSpecification();
		final String low = item.getAttribute("low");
		final String high = item.getAttribute("high");
		if (low != null) rotationSpec.setLow(new Double(low));
		if (high != null) rotationSpec.setHigh(new Double(high));
		return rotationSpec;
	}
	
	/**
	 * Maps width, height, aspect and depth to their SizeType; for item type "size" no branch
	 * matches and the specification is built with a null type.
	 */
	private SizeAestheticSpecification makeSize(final ChartItem item) {
		SizeType type = null;
		if (item.type.equals("width")) type = SizeType.WIDTH;
		else if (item.type.equals("height")) type = SizeType.HEIGHT;
		else if (item.type.equals("aspect")) type = SizeType.ASPECT;
		else if (item.type.equals("depth")) type = SizeType.DEPTH;
		final SizeAestheticSpecification sizeSpec = new SizeAestheticSpecification(type);
		final String low = item.getAttribute("low");
		final String high = item.getAttribute("high");
		if (low != null) sizeSpec.setLow(new Length(low));
		if (high != null) sizeSpec.setHigh(new Length(high));
		return sizeSpec;
	}
	
	private TransparencyAestheticSpecification makeTransparency(final ChartItem item) {
		final TransparencyAestheticSpecification transSpec = new TransparencyAestheticSpecification();
		// The affected part comes from getAffects, which defaults to fill.
		transSpec.setAffect(getAffects(item));
		final String low = item.getAttribute("low");
		final String high = item.getAttribute("high");
		if (low != null) transSpec.setLow(new Double(low));
		if (high != null) transSpec.setHigh(new Double(high));
		return transSpec;
	}
	
	private ColorAestheticSpecification makeColor(final ChartItem item) {
		final ColorAestheticSpecification colorSpec = new ColorAestheticSpecification();
		colorSpec.setAffect(getAffects(item));
		final String low = item.getAttribute("low");
		final String high = item.getAttribute("high");
		// Colour bounds are converted from their names through ColorNaming.toColor.
		if (low != null) colorSpec.setLow(ColorNaming.toColor(low));
		if (high != null) colorSpec.setHigh(ColorNaming.toColor(high));
		return colorSpec;
	}
	
	/**
	 * Only the three colour-component types reach this method, so exactly one of the type branches
	 * matches. The bounds are numbers parsed with new Double.
	 */
	private ColorComponentAestheticSpecification makeColorComponent(final ChartItem item) {
		final ColorComponentAestheticSpecification colorSpec = new ColorComponentAestheticSpecification();
		if (item.type.equals("hue")) colorSpec.setType(ColorComponentType.HUE);
		else if (item.type.equals("saturation")) colorSpec.setType(ColorComponentType.SATURATION);
		else if (item.type.equals("brightness")) colorSpec.setType(ColorComponentType.BRIGHTNESS);
		final String low = item.getAttribute("low");
		final String high = item.getAttribute("high");
		if (low != null) colorSpec.setLow(new Double(low));
		if (high != null) colorSpec.setHigh(new Double(high));
		colorSpec.setAffect(getAffects(item));
		return colorSpec;
	}
	
	/**
	 * A metaInfo item needs a method attribute; without one, method is null and equals throws
	 * NullPointerException. "popup" builds a popup and any method starting with "link" is refused.
	 * Every other value is looked up as a drill-down type.
	 */
	private void makeMetaInteraction(final ChartItem item, final AbstractSpecification element) throws DroppedFeatureException {
		final String method = item.getAttribute("method");
		if (method.equals("popup")) { // popup
			final PopupSpecification spec = new PopupSpecification();
			spec.setTarget((ElementSpecification)element);
			final VariableSpecification varSpec = getVariable(item, element);
			// The popup has a single token mapping under key "1", which is the token referenced by
			// the output template "$[1]$".
			final TokenMappingSpecification tms = new TokenMappingSpecification(varSpec, "1");
			spec.addTokenMapping(tms);
			spec.setOutputTemplate("$[1]$");
			final ChartItem statistic = item.getChild("statistic");
			if (statistic != null) {
				// Unlike the aesthetic path, a null summary does not drop the popup; it is stored
				// on the mapping as returned.
				tms.setSummaryChild(StatisticConverter.convertSummary(statistic));
			}
			element.getTop().addInteraction(spec);
		} else {
			// Rejects every method name beginning with "link", for example "link" and "linkID".
			if (method.startsWith("link")) {
				throw new DroppedFeatureException("metaInfo method type of link and linkID");
			}
			final DrillDownSpecification spec = new DrillDownSpecification();
			spec.setInteractionType(DrillDownType.get(method));
			spec.setTarget((ElementSpecification)element);
			// The drill-down function is taken from the item's function attribute.
			spec.setFunction(item.getAttribute("function"));
			spec.addVariable(getVariable(item, element));
			element.getTop().addInteraction(spec);
		}
	}
	
	/**
	 * Attaches an optional style cycle looked up by id. When the item's parent has type "schema",
	 * the aesthetic is set to affect "hingeStyle".
	 */
	private AestheticSpecification makeStyleAesthetic(final ChartItem item, final AbstractSpecification element) {
		final StyleAestheticSpecification styleAesthetic = new StyleAestheticSpecification();
		final String styleCycleID = item.getAttribute("styleCycle");
		if (styleCycleID != null) {
			final StyleCycleSpecification styleCycle = (StyleCycleSpecification)element.getTop().getSpecification(styleCycleID);
			styleAesthetic.setStyleCycle(styleCycle);
		}
		// The constant comes first in the comparison, so a parent without a type attribute just
		// yields false.
		if ("schema".equals(item.getParent().getAttribute("type")))
			styleAesthetic.setAffects("hingeStyle");
		return styleAesthetic;
	}
	
	/**
	 * Labeling targets get the aesthetic on the labeling; any other target is cast to
	 * ElementSpecification.
	 */
	private void addAesthetic(final AbstractSpecification element, final AestheticSpecification aestheticSpec) {
		if (element instanceof LabelingSpecification) {
			((LabelingSpecification)element).addAesthetic(aestheticSpec);
		} else ((ElementSpecification)element).addAesthetic(aestheticSpec);
	}
	
	/**
	 * Without a scale child the result is null. Otherwise the method defaults to "linear", the
	 * inversion flag and origin are copied, and the base is set only when a parameter child
	 * exists.
	 */
	private ScaleSpecification makeScaleSpecification(final ChartItem scaleItem) {
		if (scaleItem == null) return null;
		final String methodName = scaleItem.getAttribute("method", "linear");
		
		final ScaleSpecification spec = new ScaleSpecification();
		spec.setMethod(ScaleMethodType.get(methodName));
		spec.setInvert(new Boolean(scaleItem.getAttributeAsBoolean("isInverted")));
		// The origin is wrapped in a DataValue even when the attribute is absent.
		spec.setOrigin(new DataValue(scaleItem.getAttribute("origin")));
		final ChartItem parameter = scaleItem.getChild("parameter");
		// The parameter child's value attribute is parsed as a Double and becomes the scale base.
		if (parameter != null) spec.setBase(new Double(parameter.getAttribute("value")));
		return spec;
	}
	
	/**
	 * Resolves the item's variable attribute through the top-level visualization; the cast expects
	 * a VariableSpecification.
	 */
	private VariableSpecification getVariable(final ChartItem item, final AbstractSpecification element) {
		final VisualizationSpecification visualization = element.getTop();
		final String variableID = item.getAttribute("variable");
		return (VariableSpecification)visualization.getSpecification(variableID);
	}
	
	/**
	 * A missing attribute counts as "fill", giving FILL. "both" and "stroke" map to their
	 * constants, and any other text, such as "outline", leaves the result null.
	 */
	private ColorAffectType getAffects(final ChartItem item) {
		ColorAffectType type = null;
		// a missing affects attribute defaults to "fill"
		final String affects = item.getAttribute("affects", "fill");
		if (affects != null) {
			if (affects.equals("both")) type = ColorAffectType.BOTH;
			else if (affects.equals("fill")) type = ColorAffectType.FILL;
			else if (affects.equals("stroke")) type = ColorAffectType.STROKE;
		}
		return type;
	}
}
