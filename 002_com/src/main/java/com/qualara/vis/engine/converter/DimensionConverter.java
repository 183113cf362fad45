/*
 * Converts the "dimension" and "coordinateSystem" children of a frame ChartItem into
 * CoordinatesSpecification objects and adds them to a GraphSpecification. convert resolves each
 * coordinate system's dimensionReference children against the frame's dimension items by id and
 * hands them to makeCoordinates. When the frame has no coordinate system, all of its dimensions go
 * into one coordinate system without an id. makeCoordinates places items in x, y and z slots by
 * role. addToCoordinates builds each dimension item once per convert call and shares it by
 * reference afterwards, and a per-call list of processed axes keeps any axis item from being
 * converted twice.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.UnresolvableReferenceException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisRepeatType;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.AxisTransformParameterSpecification;
import com.qualara.vis.specification.axis.AxisTransformType;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.axis.TickPositionType;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Transforms ChartItems describing "dimension" and  "coordinateSystem" elements into visualization specification.
 * Resulting DimensionSpecification and CoordinatesSpecification are set to respective properties in GraphSpecification.
 */
class DimensionConverter {

	/**
	 * transforms ChartItems describing "dimension" and  "coordinateSystem" elements into visualization specification.
	 * @param frameItem
	 * @param graphSpec
	 * @throws VisualizationException
	 */
	public void convert(ChartItem frameItem, GraphSpecification graphSpec) throws VisualizationException {
		// These dimension items serve two purposes: they are the pool that references are resolved
		// against, and they are the whole content of the default coordinate system.
		List dimensions = frameItem.getChildren("dimension");
		// This list is shared by every coordinate system built in this call, so an axis item is
		// converted at most once during the call.
		List processedAxes = new LinkedList();
		// dimension items already converted, mapped to their specifications
		Map processed = new HashMap();

		// Each coordinate system item yields one CoordinatesSpecification, added to the graph in
		// the order the items are listed.
		List coordSystemsAsItems = frameItem.getChildren("coordinateSystem");
		ListIterator iterator = coordSystemsAsItems.listIterator();
		while (iterator.hasNext()) {
			ChartItem coordItem = (ChartItem) iterator.next();
			List containedDims = coordItem.getChildren("dimensionReference");
			// collect referenced dimension items
			// dimensionReference items are converted to "real" dimensions
			List contained = new ArrayList(containedDims.size());
			Iterator it = containedDims.iterator();
			while (it.hasNext()) {
				ChartItem item = (ChartItem) it.next();
				// search throws UnresolvableReferenceException when no dimension id matches, so a
				// single bad reference aborts the whole conversion before anything is added for
				// this coordinate system.
				contained.add(search(dimensions, item.getAttribute("dimension"), item));
			}
			// The shared processed map means a dimension referenced by two coordinate systems is
			// built for the first one and attached by reference to the second.
			graphSpec.addCoordinates(makeCoordinates(coordItem.getAttribute("id"), contained, processed, frameItem, graphSpec.getTop(), processedAxes));
		}
		// if coordinatesystem was not specified, create one
		if (coordSystemsAsItems.size() == 0) {
			// With a null id no id is set on the specification, and every dimension of the frame
			// is offered to it.
			graphSpec.addCoordinates(makeCoordinates(null, dimensions, processed, frameItem, graphSpec.getTop(), processedAxes));
		}
	}

	/**
	 * Picks one item per slot from the given dimension items, then adds dimensions in x, y, z
	 * order up to the highest slot that is filled. Empty DimensionSpecifications keep the
	 * positions of lower slots that have no item.
	 */
	private CoordinatesSpecification makeCoordinates(String id, List dimensionItems, Map processedDimensions, ChartItem frameItem, VisualizationSpecification visSpec, List processedAxes) throws VisualizationException {
		ChartItem x = null;
		ChartItem y = null;
		ChartItem z = null;
		// test which dimensions were specified
		Iterator iterator = dimensionItems.iterator();
		while (iterator.hasNext()) {
			ChartItem chartItem = (ChartItem) iterator.next();
			String role = chartItem.getAttribute("role");
			// Every dimension item must carry a role attribute, because equals is called on it.
			// Theta shares the x slot, r the y slot and phi the z slot. If two items claim the
			// same slot, the later one wins.
			if (role.equals("x") || role.equals("theta")) {
				x = chartItem;
			}
			if (role.equals("y") || role.equals("r")) {
				y = chartItem;
			}
			if (role.equals("z") || role.equals("phi")) {
				z = chartItem;
			}
		}
		CoordinatesSpecification spec = new CoordinatesSpecification();
		if (id != null) {
			SpecificationConverter.setId(spec, id);
		}
		// Example: items with roles y and z give required = 3. The x slot then gets an empty
		// dimension, which leaves y and z at positions 1 and 2. With no matching items, required
		// is 0 and the specification has no dimensions.
		int required = (z != null ? 3 : (y != null ? 2 : (x != null ? 1 : 0)));
		// X dimension; missing lower dimensions are filled with empty ones
		if (required > 0) {
			if (x == null) {
				spec.addDimension(new DimensionSpecification());
			} else {
				addToCoordinates(spec, x, frameItem, visSpec, processedAxes, processedDimensions);
			}
		}
		// Y dimension
		if (required > 1) {
			if (y == null) {
				spec.addDimension(new DimensionSpecification());
			} else {
				addToCoordinates(spec, y, frameItem, visSpec, processedAxes, processedDimensions);
			}
		}
		// Z dimension
		if (required > 2) {
			if (z == null) {
				spec.addDimension(new DimensionSpecification());
			} else {
				addToCoordinates(spec, z, frameItem, visSpec, processedAxes, processedDimensions);
			}
		}
		return spec;
	}

	private void addToCoordinates(CoordinatesSpecification spec, ChartItem x, ChartItem frameItem, VisualizationSpecification visSpec, List processedAxes, Map processedDimensions) throws VisualizationException {
		// The map is keyed by the ChartItem itself, so only the same item, not another item with
		// the same id, counts as already processed.
		DimensionSpecification dimSpec = (DimensionSpecification) processedDimensions.get(x);
		if (dimSpec == null) {
			// referenced dimension was not processed
			DimensionSpecification dim = makeDimensionSpecification(x, frameItem, visSpec, processedAxes);
			// The new specification is recorded before it is added, so any later reference to the
			// same item, in this or another coordinate system, reuses it.
			processedDimensions.put(x, dim);
			spec.addDimension(dim);
		} else {
			// referenced dimension was already processed
			spec.addDimensionByReference(dimSpec);
		}
	}
	/**
	 * Search specification with given ID from collection. 
	 * @param specifications collection to be searched
	 * @param id ID to be searched
	 * @param owner owner of searched ID, e.g. searching dimension specification with ID 
	 * "dim1" for dimensionReference q310 --> owner is q310 dimensionReference ChartItem
	 * @return 
	 * @throws VisualizationException
	 */
	private ChartItem search(List specifications, String id, ChartItem owner) throws VisualizationException {
		// The scan is linear and the first item with a matching id wins. Every item checked before
		// the match must have a non-null id, since equals is called on it.
		Iterator iterator = specifications.iterator();
		while (iterator.hasNext()) {
			ChartItem item = (ChartItem) iterator.next();
			if (item.getId().equals(id)) {
				return item;
			}
		}
		// The owner's id type goes into the exception so that the error points to the referring
		// item, not the missing dimension.
		throw new UnresolvableReferenceException("dimension", id, owner.getIdType());
	}

	/**
	 * Build DimensionSpecification representing given ChartItem description.
	 * Model parameters: .dimension@domain, .dimension@upperMapping, .dimension@lowerMapping, .dimension@upperMargin, .dimension@lowerMargin,
	 * .dimension@unionDomain, .coordinateFacet, .facetVariable, .facetVariable@gap
	 * .dimension.scale, .scale.parameter
	 * @param item describing dimension in XML specification
	 * @param frameItem owner describing parent frame XML specification
	 * @param visSpec visualization specification which will contain the graph specification
	 * @param processedAxes this list contains references of processed axes so that no axis is converted twice
	 * @return gathered DimensionSpecification within visualization specification
	 * @throws VisualizationException
	 */
	private static DimensionSpecification makeDimensionSpecification(ChartItem item, ChartItem frameItem, VisualizationSpecification visSpec, List processedAxes) throws VisualizationException {
		DimensionSpecification dimensionSpec = new DimensionSpecification();
		if (item.getId() != null) {
			SpecificationConverter.setId(dimensionSpec, item.getId());
		}
		String domainID = item.getAttribute("domain");
		if (domainID != null) {
			// The domain attribute is an id resolved in the visualization specification. A
			// DomainSpecification is set directly and an expression variable is skipped with a
			// warning. Any other kind is cast to VariableSpecification, so a reference to some
			// other specification type throws ClassCastException.
			Specification domainSpec = visSpec.getSpecification(domainID);
			assert domainSpec != null;
			if (domainSpec instanceof DomainSpecification) {
				dimensionSpec.setDomain((DomainSpecification) domainSpec);
			} else if (domainSpec instanceof ExpressionVariableSpecification) {
				// can't set Domain to the ExpressionVariableSpecification
				Log.warning("FrameConverter", "createDimension", "Trying to set expression variable for domain. Silently ignoring this");
			} else {
				dimensionSpec.setDomain((VariableSpecification) domainSpec);
			}
		}
		String upperMappingItem = item.getAttribute("upperMapping");
		// Only "nice" (TRUE) and "exact" (FALSE) are recognised. A missing or different value
		// leaves the nice upper mapping unset instead of choosing either.
		if ("nice".equals(upperMappingItem)) {
			dimensionSpec.setNiceUpperMapping(Boolean.TRUE);
		}
		if ("exact".equals(upperMappingItem)) {
			dimensionSpec.setNiceUpperMapping(Boolean.FALSE);
		}

		String lowerMappingItem = item.getAttribute("lowerMapping");
		// The lower mapping follows the same rule as the upper one: "nice" gives TRUE, "exact"
		// gives FALSE, and anything else leaves it unset.
		if ("nice".equals(lowerMappingItem)) {
			dimensionSpec.setNiceLowerMapping(Boolean.TRUE);
		}
		if ("exact".equals(lowerMappingItem)) {
			dimensionSpec.setNiceLowerMapping(Boolean.FALSE);
		}

		String upperMarginValue = item.getAttribute("upperMargin");
		if (upperMarginValue != null) {
			// Margins are kept as Length values parsed from the attribute text by the Length
			// constructor.
			dimensionSpec.setUpperMargin(new Length(upperMarginValue));
		}
		String lowerMarginValue = item.getAttribute("lowerMargin");
		if (lowerMarginValue != null) {
			dimensionSpec.setLowerMargin(new Length(lowerMarginValue));
		}
		String unionDomainValue = item.getAttribute("unionDomain");
		if (unionDomainValue != null) {
			// The flag is set only when the attribute is present, so an absent attribute leaves it
			// unset rather than false.
			dimensionSpec.setUnionDomain(item.getAttributeAsBoolean("unionDomain"));
		}
		String targetRole = item.getAttribute("role");
		// Searches every coordinateFacet of the frame, including nested descendants, for a
		// facetVariable whose role equals this dimension's role. The first hit supplies the
		// cluster variable and gap, and the search stops there.
		List facets = frameItem.getChildren("coordinateFacet");
		// find cluster
		Iterator iterator = facets.iterator();
		CLUSTERFINDING :
		while (iterator.hasNext()) {
			ChartItem facet = (ChartItem) iterator.next();
			Set facetVariables = new HashSet(5);
			// The matches are gathered in a HashSet, so when one facet holds several
			// facetVariables with the same role, which one is taken follows set iteration order,
			// not document order.
			findChildRecursively(facet, "facetVariable", facetVariables);
			Iterator facetVariableIterator = facetVariables.iterator();
			while (facetVariableIterator.hasNext()) {
				ChartItem fv = (ChartItem) facetVariableIterator.next();
				// Each facetVariable must carry a role. If this dimension has no role, targetRole
				// is null, equals returns false, and no cluster is set.
				if (fv.getAttribute("role").equals(targetRole)) {
					String variableID = fv.getAttribute("variable");
					VariableSpecification variableSpec = (VariableSpecification) visSpec.getSpecification(variableID);
					if (variableSpec == null) {
					    // A variable id that resolves to nothing is reported as a
					    // NullPointerException naming the id. A non-variable specification fails
					    // earlier, at the cast.
					    throw new NullPointerException("Variable " + variableID + " not found");
					}
					dimensionSpec.setClusterVariable(variableSpec);
					String gap = fv.getAttribute("gap");
					if (gap != null) {
						dimensionSpec.setClusterGap(new Length(gap));
					}
					// The labelled break leaves both loops, so later facets cannot override the
					// first match.
					break CLUSTERFINDING;
				}
			}
		}
		ChartItem scaleItem = item.getChild("scale");
		if (scaleItem != null) {
			ScaleSpecification scaleSpec = new ScaleSpecification();
			String method = scaleItem.getAttribute("method");
			// invert is always applied. origin is optional and is set only when present.
			boolean invert = scaleItem.getAttributeAsBoolean("invert");
			String origin = scaleItem.getAttribute("origin");
			ScaleMethodType methodType = ScaleMethodType.get(method);
			// get any parameters; for now, we only care about some
			Iterator parameterIterator = scaleItem.getChildren("parameter").iterator();
			while (parameterIterator.hasNext()) {
				ChartItem param = (ChartItem)parameterIterator.next();
				// Each parameter must have a name. Both "exponent" and "base" are stored through
				// setBase, so when several are given the last one overwrites the others. Their
				// values must parse as doubles or NumberFormatException propagates.
				if (param.getAttribute("name").equals("safe")) {
					// safe with value 'true' (any case) indicates a safe log or power
					if (param.getAttribute("value").equalsIgnoreCase("true")) {
						// A safe flag of "true" in any case upgrades LOG to LOG_SAFE and POWER to
						// POWER_SAFE. Example: method log with safe TRUE gives LOG_SAFE. Other
						// methods are unchanged.
						if (methodType == ScaleMethodType.LOG)
							methodType = ScaleMethodType.LOG_SAFE;
						if (methodType == ScaleMethodType.POWER)
							methodType = ScaleMethodType.POWER_SAFE;
					} // end safe specified
				} // end safe parameter
				else if (param.getAttribute("name").equals("exponent")) {
					// the exponent of a power scale is stored as its base
					scaleSpec.setBase(new Double(param.getAttribute("value")));
				}
				else if (param.getAttribute("name").equals("base")) {
					scaleSpec.setBase(new Double(param.getAttribute("value")));
				} // end base parameter
			} // end for each parameter
	        // The method is set after the loop, so the safe upgrade applies wherever the safe
	        // parameter appears among the parameters.
	        scaleSpec.setMethod(methodType);
	        if (origin != null) {
		        scaleSpec.setOrigin(new DataValue(origin));
	        }
	        scaleSpec.setInvert(new Boolean(invert));
	        dimensionSpec.setScaleChild(scaleSpec);
		}
		List axes = item.getChildren("axis");
		Iterator axisIterator = axes.iterator();
		while (axisIterator.hasNext()) {
			ChartItem axisItem = (ChartItem) axisIterator.next();
			// contains is a linear check based on ChartItem equality. An axis item already
			// converted elsewhere in this call is skipped and not attached to this dimension.
			if (!processedAxes.contains(axisItem)) {
				dimensionSpec.addAxis(convertAxisSpecification(axisItem, visSpec));
				processedAxes.add(axisItem);
			}
		}
		return dimensionSpec;
	}

	/**
	 * Builds an AxisSpecification from the axis item's attributes and its label, majorTicks,
	 * minorTicks and transform children. Style ids are looked up in the visualization
	 * specification and cast to the expected type.
	 */
	static AxisSpecification convertAxisSpecification(ChartItem axisItem, VisualizationSpecification visSpec) throws VisualizationException {
		AxisSpecification axisSpec = new AxisSpecification();
		SpecificationConverter.setId(axisSpec, axisItem.getId());
		String maxSize = axisItem.getAttribute("maxSize");
		if (maxSize != null) {
			axisSpec.setMaxSize(new Length(maxSize));
		}
		String baseLineStyle = axisItem.getAttribute("baselineStyle");
		if (baseLineStyle != null) {
			// baselineStyle and style both go through setStyle. When both are given, style wins
			// because it is applied second.
			axisSpec.setStyle((LineStyle) visSpec.getSpecification(baseLineStyle));
		}
		String style = axisItem.getAttribute("style");
		if(style != null){
			axisSpec.setStyle((StyleSpecification) visSpec.getSpecification(style));
		}
		//Build label
		ChartItem labelItem = axisItem.getChild("label");
		if (labelItem != null) {
			LabelSpecification labelSpec = LabelConverter.buildLabel(labelItem, visSpec);
			axisSpec.setLabel(labelSpec);
		}
		String opposite = axisItem.getAttribute("opposite"); // can be false or true
		if (opposite != null) {
			// Boolean.valueOf yields true only for "true" in any case, so any other present value
			// sets false.
			axisSpec.setOpposite(Boolean.valueOf(opposite));
		}
		// Set whether axis labels get combined in nested axes (e.g.) when they're redundant or not
		String combineAxisLabels = axisItem.getAttribute("combineAxisLabels"); // can be false or true
		if (combineAxisLabels != null) {
			axisSpec.setCombineAxisLabels(new Boolean(combineAxisLabels));
		}
		// Set repeat method for axis -- unspecified is treated as NEVER
		String repeat = axisItem.getAttribute("repeat");
		// Only the exact lowercase "always" selects ALWAYS. Every other value, including a missing
		// one or "ALWAYS", gives NEVER.
		if (repeat != null && repeat.equals("always")) {
			axisSpec.setRepeatMethod(AxisRepeatType.ALWAYS);
		}
		else {
			axisSpec.setRepeatMethod(AxisRepeatType.NEVER);
		}

		ChartItem majorTickItem = axisItem.getChild("majorTicks");
		if (majorTickItem != null) {
			MajorTicksSpecification  majorSpec = convertMajorTicks(majorTickItem, visSpec);
			axisSpec.setMajorTickChild(majorSpec);
		}

		ChartItem minorTickItem = axisItem.getChild("minorTicks");
		if (minorTickItem != null) {
			MinorTicksSpecification minorSpec = convertMinorTicks(minorTickItem, visSpec);
			axisSpec.setMinorTickChild(minorSpec);
		}

		ChartItem derivedItem = axisItem.getChild("transform");
		if (derivedItem != null) {
			// A missing method defaults to "linear". Any value other than linear or percent throws
			// BadParameterException, which names the transform's id type.
			String method = derivedItem.getAttribute("method", "linear");   // linear is implied if not present
			AxisTransformType axisTransform = null;
			if (method == null) {
				axisTransform = null;
			}
			else if ("linear".equals(method)) {
				axisTransform = AxisTransformType.LINEAR;
			}
            else if ("percent".equals(method))
            {
                axisTransform = AxisTransformType.PERCENT;
            }
			else {
				throw new BadParameterException("method", method, derivedItem.getIdType());
			}
			axisSpec.setTransform(axisTransform);	    		
			// Add any given parameters
			List children = derivedItem.getChildren("parameter");
                        Iterator iterator = children.iterator();
                        while (iterator.hasNext()) {
                            ChartItem parameter = (ChartItem)iterator.next();
                            String name = parameter.getAttribute("name");
                            String value = parameter.getAttribute("value");
			    axisSpec.addTransformParameters(new AxisTransformParameterSpecification(name, value));
                        }  // end for 
		} // end derive axis transform
		return axisSpec;
	}

	/**
	 * Builds major tick settings. Numeric attributes are parsed directly, so malformed delta,
	 * labelFrequency or labelAngle text throws NumberFormatException.
	 */
	private static MajorTicksSpecification convertMajorTicks(ChartItem majorTickItem, VisualizationSpecification visSpec) throws VisualizationException {
		MajorTicksSpecification majorSpec = new MajorTicksSpecification();
		String position = majorTickItem.getAttribute("position");
		TickPositionType tickPositionType = getTickPositionType(position);
		majorSpec.setPosition(tickPositionType);
		String base = majorTickItem.getAttribute("base");
		if (base != null) {
			try {
				// base is first tried as a number. Example: "10" gives DataValue 10.0. Text that
				// is not numeric falls back to DateParser and becomes a date value.
				majorSpec.setBase(new DataValue(Double.valueOf(base).doubleValue()));
			}
			catch (NumberFormatException ex) {
				//parse Date from string
				DateParser parser = new DateParser();
				Date date = parser.parse(base);
				majorSpec.setBase(new DataValue(date));
			}
		}

		String delta = majorTickItem.getAttribute("delta");
		if (delta != null) {
			majorSpec.setDelta(Double.valueOf(delta));
		}
		String labelFrequencyValue = majorTickItem.getAttribute("labelFrequency");
		if (labelFrequencyValue != null) {
			int labelFrequency = Integer.parseInt(labelFrequencyValue);
			majorSpec.setLabelFrequency(new Integer(labelFrequency));
		}
		String lengthString = majorTickItem.getAttribute("length");
		if (lengthString != null) {
			majorSpec.setLength(new Length(lengthString));
		}
		// A label format child is always attached, built by FormatConverter from this tick item's
		// own attributes.
		FormatSpecification labelFormat = FormatConverter.makeSpec(majorTickItem);
		majorSpec.setLabelFormatChild(labelFormat);
		String markStyleID = majorTickItem.getAttribute("markStyle");
		if (markStyleID != null) {
			LineStyle markStyle = (LineStyle) visSpec.getSpecification(markStyleID);
			majorSpec.setMarkStyle(markStyle);
		}
		String tickLabelStyleID = majorTickItem.getAttribute("tickLabelStyle");
		if (tickLabelStyleID != null) {
			StyleSpecification style = (StyleSpecification) visSpec.getSpecification(tickLabelStyleID);
			// One tickLabelStyle id supplies both the tick frame style and the text style, each
			// derived from it by StyleConverter.
			majorSpec.setTickFrameStyle(StyleConverter.createFrameStyle(style));
			majorSpec.setStyle(StyleConverter.createTextStyle(style));
		}
		ChartItem gridlineModel = majorTickItem.getChild("gridLines");
		if (gridlineModel != null) {
			// A gridLines child creates a gridline specification even when it has no style, so its
			// mere presence turns gridlines on.
			GridlineSpecification gridlineSpec = new GridlineSpecification();
			String style = gridlineModel.getAttribute("style");
			if (style != null) {
				gridlineSpec.setStyle((LineStyle) visSpec.getSpecification(style));
			}
			majorSpec.setGridLinesChild(gridlineSpec);
		}
		// Set stagger for tick label display
		String stagger = majorTickItem.getAttribute("stagger");
		if (stagger != null)
			majorSpec.setStagger(Boolean.valueOf(stagger));
		// Set label angle for tick labels
		String labelAngle = majorTickItem.getAttribute("labelAngle");
		if (labelAngle != null) {
			majorSpec.setLabelAngle(Double.valueOf(labelAngle));
		}
		return majorSpec;
	}

	/**
	 * Maps position text to a tick position. Null gives null, which leaves the position unset.
	 * Only exact lowercase "outside", "inside" and "cross" are accepted, and anything else throws
	 * IllegalArgumentException rather than a VisualizationException.
	 */
	private static TickPositionType getTickPositionType(String position) {
		TickPositionType tickPositionType;
		if (position == null)
			tickPositionType = null;
		else if ("outside".equals(position))
			tickPositionType = TickPositionType.OUTSIDE;
		else if ("inside".equals(position))
			tickPositionType = TickPositionType.INSIDE;
		else if ("cross".equals(position))
			tickPositionType = TickPositionType.CROSS;
		else {
			throw new IllegalArgumentException("Undefined tick position " + position);
		}
		return tickPositionType;
	}

	/**
	 * Builds minor tick settings the same way as major ticks, but reads only position, length,
	 * markStyle, gridLines and number.
	 */
	private static MinorTicksSpecification convertMinorTicks(ChartItem minorTickItem, VisualizationSpecification visSpec) throws VisualizationException {
		MinorTicksSpecification minorSpec = new MinorTicksSpecification();
		String position = minorTickItem.getAttribute("position");
		TickPositionType tickPositionType = getTickPositionType(position);
		minorSpec.setPosition(tickPositionType);
		String lengthString = minorTickItem.getAttribute("length");
		if (lengthString != null) {
			minorSpec.setLength(new Length(lengthString));
		}
		String markStyleID = minorTickItem.getAttribute("markStyle");
		if (markStyleID != null) {
			LineStyle markStyle = (LineStyle) visSpec.getSpecification(markStyleID);
			minorSpec.setMarkStyle(markStyle);
		}
		ChartItem gridlineModel = minorTickItem.getChild("gridLines");
		if (gridlineModel != null) {
			GridlineSpecification gridlineSpec = new GridlineSpecification();
			String style = gridlineModel.getAttribute("style");
			if (style != null) {
				gridlineSpec.setStyle((LineStyle) visSpec.getSpecification(style));
			}
			minorSpec.setGridLinesChild(gridlineSpec);
		}
		if (minorTickItem.getAttribute("number") != null) {
		    // number is read only when present and parsed by getAttributeAsInt.
		    int number = minorTickItem.getAttributeAsInt("number");
		    minorSpec.setNumber(new Integer(number));
		}
		return minorSpec;
	}
    
    /** Find all children of the given root having the given name
     * @param root
     * @param name
     * @param children
     */
    private static void findChildRecursively(final ChartItem root, final String name, final Set children) {
        // The walk is depth-first, and the root itself is included when its type matches. Matches
        // nested inside other matches are collected as well, and a Set keeps the same item from
        // being added twice.
        if  (name.equals(root.type)) {
            children.add(root);
        }
        final Iterator iterator = root.childIterator();
        while (iterator.hasNext()) {
            ChartItem child = (ChartItem)iterator.next();
            findChildRecursively(child, name, children);
        }
    }
}
