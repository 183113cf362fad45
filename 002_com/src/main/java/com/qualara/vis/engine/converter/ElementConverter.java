/*
 * Builds an element specification from an element chart item and attaches it to a graph
 * specification. addElementSpec picks the concrete element class from the "type" attribute, then
 * copies facet styles, id, name, style, dot, clip, label collision, coordinates and position
 * modifier settings, resolving referenced ids through the parent's top visualization
 * specification. The element is added to the parent before statistics and aesthetics are
 * converted, and its x, y and z positions are read after that. For boundary elements, line display
 * options from the style's first extension are applied last, so any smoothing they add comes after
 * the converted statistics.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.BoundarySpecification;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.specification.element.ClipType;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Iterator;
import java.util.List;

/**
 * Class to convert an element chart item into an element specification.
 *
 */
class ElementConverter {

	/**
     * Convert the element chart item and add to the parent graph specification.
     * @param parent Parent graph specification.
     * @param elementItem Element chart item.
	 * @throws VisualizationException 
     */
	ElementSpecification addElementSpec(GraphSpecification parent, ChartItem elementItem) throws VisualizationException {
		// An unknown type throws here, before the parent graph is touched, so a bad element leaves
		// no partial entry behind.
		ElementSpecification element = makeBaseElementSpec(elementItem);
		
		addFacetStyles(elementItem, parent, element);
		
		String id = elementItem.getId();
		SpecificationConverter.setId(element, id);
		
		// The element id is passed as the fallback, so an item without a "name" attribute is named
		// after its id.
		String name = elementItem.getAttribute("name", id);
		element.setName(name);
		
		String styleID = elementItem.getAttribute("style");
		VisualizationSpecification spec = parent.getTop();
		// The cast requires the referenced id to name a style specification; any other kind of
		// specification fails with a ClassCastException.
		StyleSpecification style = (StyleSpecification)spec.getSpecification(styleID);
		element.setStyle(style);
		
		// Only the exact value "all" turns dotting on; an absent attribute defaults to "none", and
		// it and any other value give false.
		element.setDotAll(new Boolean(elementItem.getAttribute("dot", "none").equals("all")));
		
		String clip = elementItem.getAttribute("clip");
		// Clipping is changed only when the attribute is present and not "true" (Boolean.valueOf
		// ignores case), so "false" or "no" set CELL while an absent attribute keeps the element's
		// own default.
		if (clip != null && !Boolean.valueOf(clip)) {
			element.setClip(ClipType.CELL);
		}
		
		String handlingValue = elementItem.getAttribute("labelCollisionHandling");
		// A missing attribute is mapped to "none" before the lookup, so the lookup is never called
		// with null.
		if (handlingValue == null) {
			handlingValue = "none";
		}
		LabelCollisionHandlingType handling = LabelCollisionHandlingType.get(handlingValue);
		element.setLabelCollisionHandling(handling);
		
		element.setShowCollidingLabels(new Boolean(elementItem.getAttributeAsBoolean("showCollidingLabels")));
		
		String coordinateSystemID = elementItem.getAttribute("coordinateSystem");
		// Coordinates are set only when referenced; otherwise the element keeps whatever default
		// it has.
		if (coordinateSystemID != null) {
			element.setCoordinates((CoordinatesSpecification)spec.getSpecification(coordinateSystemID));
		}
		
		String positionModifier = elementItem.getAttribute("positionModifier");
		// An absent attribute or "none" leaves the position modifier unset.
		if (positionModifier != null && !positionModifier.equals("none")) {
			// stackSetMissingsToZero is treated as a plain stack
			if (positionModifier.equals("stackSetMissingsToZero")) {
				element.setPositionModifier(PositionModifierType.STACK);				
			}
			else {
				element.setPositionModifier(PositionModifierType.get(positionModifier));
			}
		}
		
		// The element is attached to its graph before its statistics and aesthetic specifications
		// are converted.
		parent.addElement(element);
		
		StatisticConverter.convert(elementItem, element);
		
		new RendererConverter().convertAestheticSpecifications(elementItem, element);
		
		// Positions are read after statistics and aesthetics, from a "position" child when one
		// exists.
		addPosition(elementItem, spec, element);
		
		// line display options (missing-value representation, interpolation) from the style's first extension
		if (element instanceof BoundarySpecification  && 
				style != null && style.getExtensionSpecifications().length > 0 &&
				style.getExtensionSpecifications()[0] != null) 
			handleLineDisplayOptions((BoundarySpecification)element, style.getExtensionSpecifications()[0]);
		
		return element;
		
	}

	/**
	 * Maps extension values onto a boundary element. Unrecognised or absent values change nothing,
	 * and "linear" adds no smoothing statistic.
	 */
	private void handleLineDisplayOptions(BoundarySpecification element,
										ExtensionSpecification extension) {
		
		//interpolation-missingRepresentation should be wings|gap|interpolated
		String interpolationMissing = extension.get("interpolation-missingRepresentation");
		// Calling equals on the literal keeps a null value from the extension from throwing; the
		// break representation then stays unchanged.
		if ("wings".equals(interpolationMissing))
			element.setBreakRepresentation(BreakRepresentationType.WINGS);
		else if ("gap".equals(interpolationMissing))
			element.setBreakRepresentation(BreakRepresentationType.GAP);
		else if ("interpolated".equals(interpolationMissing))
			element.setBreakRepresentation(BreakRepresentationType.INTERPOLATE);
		
		//interpolation-type (linear|spline|step|jump), interpolation-pointPosition (left|center|right)
		String interpolationType = extension.get("interpolation-type");
		String interpolationPos = extension.get("interpolation-pointPosition");
		// Spline smoothing ignores the point position; only step and jump read it.
		if ("spline".equals(interpolationType)) {
			element.addStatistic(new SmoothStatisticSpecification(SmoothMethodType.SPLINE));
		}
		else if ("step".equals(interpolationType)) {
			// Any position other than "left" or "right", including none, falls through to a
			// centred step.
			if ("left".equals(interpolationPos)) 
				element.addStatistic(new SmoothStatisticSpecification(SmoothMethodType.STEP_LEFT));
			else if ("right".equals(interpolationPos))
				element.addStatistic(new SmoothStatisticSpecification(SmoothMethodType.STEP_RIGHT));
			else
				element.addStatistic(new SmoothStatisticSpecification(SmoothMethodType.STEP_CENTER));
			// Step and jump add the same step statistics and differ only here: step hides the
			// discontinuity, jump (below) shows it.
			element.setShowDiscontinuity(Boolean.FALSE);
		}
		else if ("jump".equals(interpolationType)) {
			if ("left".equals(interpolationPos)) 
				element.addStatistic(new SmoothStatisticSpecification(SmoothMethodType.STEP_LEFT));
			else if ("right".equals(interpolationPos))
				element.addStatistic(new SmoothStatisticSpecification(SmoothMethodType.STEP_RIGHT));
			else
				element.addStatistic(new SmoothStatisticSpecification(SmoothMethodType.STEP_CENTER));
			element.setShowDiscontinuity(Boolean.TRUE);
		}


	}

	/**
	 * Reassigning the parameter only changes where the three dimension readers look; the caller's
	 * item is not affected.
	 */
	private void addPosition(ChartItem elementItem, VisualizationSpecification spec, ElementSpecification element) 
															throws VisualizationException {	
		if (elementItem.getChild("position") != null) {
			elementItem = elementItem.getChild("position");	
		} 
		addFirstDimension(elementItem, spec, element);
		addSecondDimension(elementItem, spec, element);
		addThirdDimension(elementItem, spec, element);
	}
	
	/**
	 * The "x" child takes precedence over "theta". A "variable" reference wins over a "location";
	 * the location is parsed only when no variable is given, and with neither the element is left
	 * unchanged.
	 */
	private void addFirstDimension(ChartItem elementItem, VisualizationSpecification spec, ElementSpecification element) 
															throws VisualizationException {
		ChartItem xElement = elementItem.getChild("x");
		if (xElement == null) {
			xElement = elementItem.getChild("theta");
		}
		if (xElement != null) {							

			String variableID = xElement.getAttribute("variable");
			if (variableID != null) {
				VariableSpecification variable = (VariableSpecification)spec.getSpecification(variableID);
				element.setX(variable);
			}
			else if (xElement.getAttribute("location") != null){
				double location = xElement.getAttributeAsDouble("location");
				element.setXLocation(new Double(location));
			}
		}
	}

	/**
	 * Same rules as the first dimension, with "y" preferred over "r".
	 */
	private void addSecondDimension(ChartItem elementItem, VisualizationSpecification spec, ElementSpecification element) 
															throws VisualizationException {
		ChartItem yElement = elementItem.getChild("y");
		if (yElement == null) {
			yElement = elementItem.getChild("r");
		}
		if (yElement != null) {							

			String variableID = yElement.getAttribute("variable");
			if (variableID != null) {
				VariableSpecification variable = (VariableSpecification)spec.getSpecification(variableID);
				element.setY(variable);
			}
			else if (yElement.getAttribute("location") != null) {
				double location = yElement.getAttributeAsDouble("location");
				element.setYLocation(new Double(location));
			}
		}
	}
	
	/**
	 * Same rules as the first dimension, with "z" preferred over "phi".
	 */
	private void addThirdDimension(ChartItem elementItem, VisualizationSpecification spec, ElementSpecification element) 
															throws VisualizationException {
		ChartItem zElement = elementItem.getChild("z");
		if (zElement == null) {
			zElement = elementItem.getChild("phi");
		}
		if (zElement != null) {							
			
			String variableID = zElement.getAttribute("variable");
			if (variableID != null) {
				VariableSpecification variable = (VariableSpecification)spec.getSpecification(variableID);
				element.setZ(variable);
			}
			else if (zElement.getAttribute("location") != null) {
				double location = zElement.getAttributeAsDouble("location");
				element.setZLocation(new Double(location));
			}
		}
	}
	
	
	/**
	 * Each "facetStyle" child becomes a conditional style that pairs the referenced style with the
	 * child's "when" value, added in child order.
	 */
	private void addFacetStyles(ChartItem elementItem, GraphSpecification parent, ElementSpecification element) {
		List facetStyles = elementItem.getChildren("facetStyle");
		for (Iterator iterator = facetStyles.iterator(); iterator.hasNext();) {
			ChartItem facetStyleItem = (ChartItem) iterator.next();
			String styleID = facetStyleItem.getAttribute("style");
			StyleSpecification style = (StyleSpecification) parent.getTop().getSpecification(styleID);
			element.addFacetStyle(new ConditionalStyleSpecification(style, facetStyleItem.getAttribute("when")));
		}
	}
	
	/**
	 * Matching is case sensitive. "interval" and "areabar" both yield an interval element, and
	 * "link" yields an edge element; any other value throws BadParameterException naming the
	 * "type" attribute.
	 */
	private ElementSpecification makeBaseElementSpec(ChartItem elementItem) throws VisualizationException {
		String type = elementItem.getAttribute("type");
		if (type.equals("line")) {
			return new LineSpecification();
		}
		else if (type.equals("point")) {
			return new PointSpecification();			
		}
		else if (type.equals("area")) {
			return new AreaSpecification();
		}
		else if (type.equals("interval")|| type.equals("areabar")) {
			return new IntervalSpecification();
		}
		else if (type.equals("path")) {
			return new PathSpecification();
		}
		else if (type.equals("link")) {
			return new EdgeSpecification();			
		}
		else if (type.equals("polygon")) {
			return new PolygonSpecification();			
		}
		else if (type.equals("schema")) {
			return new SchemaSpecification();			
		}		
		else {
			throw new BadParameterException("type", type, "element");
		}
	}

	
}
