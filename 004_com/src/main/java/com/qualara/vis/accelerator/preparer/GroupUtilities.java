package com.qualara.vis.accelerator.preparer;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.query.SummaryQuery;
import com.qualara.vis.accelerator.query.data.InputColumn;
import com.qualara.vis.accelerator.query.group.BinSpec;
import com.qualara.vis.accelerator.query.group.Group;
import com.qualara.vis.accelerator.query.group.RectBinnedGroup;
import com.qualara.vis.accelerator.query.group.SimpleGroup;
import com.qualara.vis.specification.Attribute;
import com.qualara.vis.specification.ConversionException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.util.Copyright;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/** 
 * Name: GroupUtilities
 * Description: Utility methods for building the groups used by summary
 * queries for binning, faceting and animation.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Visualization Platform\r\n\r\n(C) Copyright Acme Inc. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public final class GroupUtilities {
	// No instances
	private GroupUtilities() {}

	/**
	 * Build the {@link com.qualara.vis.accelerator.query.group.Group}s needed for
	 * the given binning. Will not return two 1D groups if the groups are
	 * rectangular, as SimpleGroups would. Most hex grouping needs the whole tuple. 
	 */
	public static Set<? extends Group> buildBinnedGroups(BinStatisticSpecification binStatistic,
			ElementSpecification element) {
		VisualizationSpecification base = element.getParent().getTop();
		// The returned string is one of three fixed labels; any other value reaches the final
		// branch and throws.
		String binnedVars = isCategoricalBinned(element, binStatistic, base);
		if (binnedVars.equals("Continuous")) {
			// they may form 1D bins (one variable rect, for instance), or 2D
			// bins (at least one continuous tuple makes it so) 
			// Hex bins, for instance
			return buildContinuousBinnedGroups(binStatistic, element);
		} else if (binnedVars.equals("Categorical")) {
		
			// Each categorical dimension becomes its own SimpleGroup, so two categorical axes
			// yield two groups rather than one combined tuple.
			return buildSimpleGroupsFromCategoricalBinning(binStatistic, element, base);
		} else if (binnedVars.equals("Mixed")) {
			// @TODO Figure out how to handle mixed categorical and continuous variables
			throw new UnsupportedOperationException("Mixed variables in binning");
		} else {
			// isCategoricalBinned returns only the three handled labels or throws, so this branch
			// is unreachable while that stays true.
			throw new RuntimeException("Never should happen: unrecognized binnedVars=" + binnedVars);
		}
	}

	/** 
	 * Returns a set of SimpleGroups, one per animation. If an animation is
	 * found which doesn't have an associated source variable, an
	 * UnsupportedOperationException is thrown.
	 * @param base Non-null base specification
	 * @return Non-null set of SimpleGroups
	 */
	private static Set<SimpleGroup> createGroupsForAnimations(VisualizationSpecification base) {
		// A TreeSet drops animations that map to an equal SimpleGroup, so two animations on one
		// column add a single group.
		Set<SimpleGroup> result = new TreeSet<SimpleGroup>();
		AnimationSpecification[] animations = base.findDescendantsOfType(AnimationSpecification.class);
		// A null array means no animations; the empty result is returned unchanged.
		if (animations == null)
			; // no animations
		else {
			for (AnimationSpecification animation : animations) {
				// for each animation, find the variable associated, add its input column
				DataSpecification source = animation.getSource();
				VariableSpecification forAttributeSpec =
						PreparerUtilities.findVariableSpecification(new FieldName(animation.getAttribute("name").toString()), base, source);
				// Only source variables have an input column to group on; derived or missing
				// variables abort the whole query build.
				if (forAttributeSpec == null || !(forAttributeSpec instanceof SourceVariableSpecification)) {
					throw new UnsupportedOperationException("Animation: " + forAttributeSpec);
				}
				result.add(new SimpleGroup(PreparerUtilities.getInputColumn(forAttributeSpec)));
			}
		}
		
		return result;
	}

	/**
	 * Builds rectangular or hexagonal bin groups for the given binStatistic.
	 * @param binStatistic Non-null bin statistic we're binning
	 * @param element Non-null element using <code>binStatistic</code>
	 * @return Non-null set of {@link RectBinnedGroup}s with possible null bins/bin values
	 */
	private static Set<? extends Group> buildContinuousBinnedGroups(BinStatisticSpecification binStatistic,
			ElementSpecification element) {
		GridType gridType = getGridType(binStatistic);
		// A missing grid type was already defaulted to SQUARE by getGridType, so null never
		// reaches these comparisons.
		if (gridType.equals(GridType.SQUARE)) {
			// Square binning always yields exactly one group holding every bin dimension, not one
			// group per axis.
			return Collections.singleton(buildRectBinGroup(binStatistic, element));
		} else if (gridType.equals(GridType.HEX)) {
			return buildHexBinGroups(binStatistic, element);
		} else {
			throw new IllegalStateException("Unrecognized grid type: " + gridType);
		}
	}

	/**
	 * Returns the implied grid type if the bin statistic doesn't say
	 * @param binStatistic Non-null bin statistic we need grid type from
	 * @return Non-null grid type
	 */
	private static GridType getGridType(BinStatisticSpecification binStatistic) {
		GridType gridType = binStatistic.getGridType();
		// Absent grid type means square bins.
		if (gridType == null)
			gridType = GridType.SQUARE;
		return gridType;
	}

	/**
	 * Builds a Set containing a simple group for each categorical bin dimension.
	 * @param binStatistic Non-null bin statistic we're binning
	 * @param element Non-null element using <code>binStatistic</code>
	 * @param base Non-null base specification supplying variable info
	 * @return Non-null set of SimpleGroups
	 */
	private static Set<SimpleGroup> buildSimpleGroupsFromCategoricalBinning(BinStatisticSpecification binStatistic,
			ElementSpecification element, VisualizationSpecification base) {
		// choose the dimensions based on the bin statistic
		List<? extends Dimension> dimensions = Utilities.getBinDimensions(binStatistic, getDimCount(element));
		Set<SimpleGroup> result = new TreeSet<SimpleGroup>();
		for (Dimension dimension : dimensions) {
			Attribute attribute = element.getAttribute(dimension.attribute); // X or Y
			// Only checked with assertions enabled; a missing Y is skipped below, since
			// isCategoricalBinned has already demanded AGGREGATE for that case.
			assert attribute != null || dimension.equals(Dimension.Y) : "No attribute found for dimension " + dimension + " in " + element;
			if (attribute == null && dimension.equals(Dimension.Y))
				continue; // could be OK. if aggregating no Y exists
			VariableSpecification variable
					= (VariableSpecification) base.getSpecification(attribute.toString());
			// The variable lookup is by the attribute's string form; a dangling reference is
			// rejected here rather than producing a group with no column.
			if (variable == null) {
				throw new IllegalArgumentException("There was no variable associated with the bin statistic " + binStatistic.getId());
			}
			InputColumn column = PreparerUtilities.getInputColumn(variable);
			result.add(new SimpleGroup(column));
		}
		return result;
	}

	/**
	 * Builds a RectBinGroup representing the given binnng
	 * @param binStatistic Must have square grid/bin type
	 * @param element The element with binStatistic.
	 * @return Non-null rect bin group
	 */
	private static RectBinnedGroup buildRectBinGroup(BinStatisticSpecification binStatistic, ElementSpecification element) {
		GridType gridType = getGridType(binStatistic);
		assert gridType.equals(GridType.SQUARE);
		VisualizationSpecification base = element.getParent().getTop();

		SortedMap<Dimension, BinSpec> binSpecs = new TreeMap<Dimension, BinSpec>();
		// Computed once so every buildBinSpec call indexes the per-dimension arrays with the same
		// dimension list.
		int dimCount = getDimCount(element);
		
		for (Dimension dimension : Utilities.getBinDimensions(binStatistic, dimCount)) {
			Attribute attribute = element.getAttribute(dimension.attribute); // X or Y
			if (attribute == null) {
				// A missing Y is tolerated here without checking the bin method;
				// isCategoricalBinned has already demanded AGGREGATE for that case.
				if (dimension.equals(Dimension.Y)) {
					// could be OK. if aggregating no Y exists
				} else {
					throw new IllegalStateException("Dimension " + dimension + " not found in " + element);
				}
			} else {
				// bins with continuous
				binSpecs.put(dimension, buildBinSpec(PreparerUtilities.getInputColumn((VariableSpecification)
						base.getSpecification(attribute.toString())), binStatistic, dimension, dimCount));
			}
		}

		// With Y skipped the map holds X only, giving a one-dimensional rectangular group.
		return new RectBinnedGroup(binSpecs);
	}

	/**
	 * Answers whether or not the binning done by binStatistic for element is
	 * based on one or more continuous or categorical variables. A mix of both
	 * is possible if the binning is 2D.
	 * @param element Non-null element using <code>binStatistic</code>
	 * @param binStatistic Non-null bin statistic
	 * @param base Non-null base specification supplying variable info
	 * @return Continuous, Categorical or Mixed
	 */
	public static String isCategoricalBinned(ElementSpecification element,
			BinStatisticSpecification binStatistic, VisualizationSpecification base) {
		boolean isCategorical = false;
		boolean isContinuous = false;
		// The extra true argument asks for a dimension list that may differ from the one used when
		// building groups; Y can be in it and absent from the element.
		for (Dimension dimension : Utilities.getBinDimensions(binStatistic, getDimCount(element), true)) {
			Attribute attribute = element.getAttribute(dimension.attribute); // X or Y
			if (attribute == null) {
				boolean ok = false;
				if (dimension.equals(Dimension.Y)) {
					// could be OK. if aggregating no Y exists
					BinMethodType binMethod = binStatistic.getMethod();
					// Only aggregate binning may leave Y unset, since Y is then computed from the
					// bins.
					if (binMethod != null && binMethod.equals(BinMethodType.AGGREGATE)) {
						ok = true;
					}
				}
				if (!ok) {
					throw new IllegalStateException("Dimension " + dimension + " not found in " + element);
				}
			} else {
				VariableSpecification variable
						= (VariableSpecification) base.getSpecification(attribute.toString());
				assert variable != null : "Could not find variable " + attribute;
				Boolean categorical = variable.getCategorical();
				// A null categorical flag counts as continuous.
				if (categorical != null && categorical.booleanValue() == true) {
					isCategorical = true;
				} else {
					isContinuous = true;
				}
			}
		}
		
		boolean mixed = isCategorical && isContinuous;
		if (isCategorical) {
			// Categorical is checked first so that mixed input reports Mixed, not Categorical.
			return mixed ? "Mixed" : "Categorical";
		} else if (isContinuous) {
			return "Continuous";
		} else {
			// Reached only when the bin statistic names no dimensions at all.
			throw new RuntimeException("Never should happen: no bin variables");
		}
	}

	/**
	 * Returns the dimensionality of element's coordinates, 2 if it has none
	 * @param element Non-null element
	 * @return Number of dimensions
	 */
	public static int getDimCount(ElementSpecification element) {
		CoordinatesSpecification coordinates = getCoordinates(element);
		// No coordinates anywhere means the default two-dimensional layout.
		if (coordinates == null)
			return 2;
		DimensionSpecification[] dimensions = coordinates.getDimensionSpecifications();
		assert dimensions != null;
		return dimensions.length;
	}

	/**
	 * Extends the group info in builder with the groups for animation and
	 * faceting variables.
	 * @param element Non-null element
	 * @param builder Non-null builder receiving the groups
	 */
	public static void handleFacetsAndAnimation(ElementSpecification element, SummaryQuery.Builder builder) {
		// animation, facets
		FacetingSpecification faceting = ((GraphSpecification) element.getParent()).getFacetingChild();
		if (faceting != null) {
			VariableReferenceSpecification[] refs = faceting.findDescendantsOfType(VariableReferenceSpecification.class);
			for (VariableReferenceSpecification ref : refs) {
				VariableSpecification forElement = ref.getReferenceForElement(element);
				// For a non-null reference this always holds, so the else branch only catches a
				// null reference.
				if (forElement instanceof VariableSpecification) {
					InputColumn column = PreparerUtilities.getInputColumn(forElement);
					builder.addGroup(new SimpleGroup(column));
				} else
					throw new UnsupportedOperationException("Facet: " + forElement);
			}
		}

		// Animation groups are gathered from the whole top specification, not just this element's
		// graph.
		Set<SimpleGroup> animGroups = createGroupsForAnimations(element.getTop());
		for (SimpleGroup group : animGroups)
			builder.addGroup(group);
	}

	/**
	 * Returns the coordinates for the element or the parent if the element does
	 * not have coordinates. Throws if the parent has more than one
	 * coordinates.
	 * @param element Non-null element
	 * @return The coordinates, or null if none are found
	 */
	private static CoordinatesSpecification getCoordinates(ElementSpecification element) {
		CoordinatesSpecification coordinates = element.getCoordinates();
		if (coordinates != null)
			return coordinates;
		else {
			GraphSpecification parent = (GraphSpecification) element.getParent();
			if (parent != null) {
				CoordinatesSpecification[] coords = parent.getCoordinatesSpecifications();
				int length = coords.length;
				// With several coordinate sets on the graph there is no way to tell which one this
				// element uses, so that case throws.
				if (length == 1)
					return coords[0];
				else if (length == 0)
					return null;
				else
					throw new IllegalStateException("Ambiguous coordinates for " + element);
			} else
				return null;
		}
	}

	/**
	 * Builds 1 HexBinGroups of correct orientation for binStatistic's element
	 * and grid type.
	 * @param binStatistic Non-null bin statistic
	 * @param element Non-null element using <code>binStatistic</code>
	 * @return Non-null set of {@link RectBinnedGroup}s with possible null bins/bin values
	 */
	private static Set<? extends RectBinnedGroup> buildHexBinGroups(
			BinStatisticSpecification binStatistic, ElementSpecification element) {
		assert binStatistic.getGridType().equals(GridType.HEX);

		// choose the dimensions based on the bin statistic
		List<? extends Dimension> dimensions = Utilities.getBinDimensions(binStatistic, getDimCount(element));
		// Hex bins need exactly one X and one Y; the map below reads index 0 as X and 1 as Y.
		assert dimensions.size() == 2;

		BinSpec[] binSpecs = new BinSpec[dimensions.size()]; // build bin
		// specification array
		VisualizationSpecification base = element.getParent().getTop();
		for (int i = 0, max = dimensions.size(); i < max; i++) {

			// Throws NullPointerException if the element lacks the attribute for a hex dimension;
			// there is no aggregate exemption as for square bins.
			String attrName = element.getAttribute(dimensions.get(i).attribute).toString();
			// Hex bins take no count, start or width settings; only the column is recorded.
			binSpecs[i] = BinSpec.getInstance(PreparerUtilities.getInputColumn((VariableSpecification)
					base.getSpecification(attrName)));
		}

		Map<Dimension, BinSpec> binSpecMap = new HashMap<Dimension, BinSpec>(2);
		binSpecMap.put(Dimension.X, binSpecs[0]);
		binSpecMap.put(Dimension.Y, binSpecs[1]);

		// set the hex flag to true, and return
		// a set containing the one group
		return Collections.singleton(new RectBinnedGroup(binSpecMap, true));
	}

	/**
	 * Creates a BinSpec for the given column based on the bin statistic statistic.
	 * @param column Non-null column
	 * @param binStatistic The bin statistic (non-null)
	 * @param dimension The dimension we're dealing with (non-null)
	 * @param numDims The dimensionality of the element's coordinates
	 * @return A non-null bin spec, possibly with null start, count and width info
	 */
	private static BinSpec buildBinSpec(InputColumn column, BinStatisticSpecification binStatistic, Dimension dimension, int numDims) {
		// find the index of the dimension for array references
		List<? extends Dimension> dimensions = Utilities.getBinDimensions(binStatistic, numDims);
		// The index selects this dimension's entry in the count, start and width arrays, e.g. Y in
		// [X, Y] reads index 1 of each.
		int idxDim = dimensions.indexOf(dimension);
		assert idxDim >= 0 : "Dimension " + dimension + "not found in " + dimensions;

		// get the bin count, and then if we have a count, we have to dereference it
		// out of the array
		int[] binCounts = binStatistic.getBinCount();

		// Counts are primitive ints, so once the array exists a count is always set for every
		// dimension.
		Integer binCount = (binCounts != null ? binCounts[idxDim] : null);

		// get the bin start if it has been set.
		DataValue binStart = getDataValue(binStatistic.getBinStart(), idxDim);

		// get the bin width if it was set.
		DataValue binWidth = getDataValue(binStatistic.getBinWidth(), idxDim);

		BinSpec binSpec;

		if (binCount != null) {
			// Count and width are exclusive; count wins if both are present and assertions are
			// off.
			assert binWidth == null : "binCount and binWidth cannot both be specified";
			if (binStart != null)
				binSpec = BinSpec.getCountInstance(column, binStart, binCount);
			else
				binSpec = BinSpec.getCountOnlyInstance(column, binCount);
		} else {
			if (binWidth != null) {
				assert binCount == null;
				if (binStart != null)
					binSpec = BinSpec.getWidthInstance(column, binStart, binWidth);
				else
					binSpec = BinSpec.getWidthOnlyInstance(column, binWidth);
			} else {
				if (binStart != null) {
					assert binWidth == null && binCount == null;
					binSpec = BinSpec.getStartOnlyInstance(column, binStart);
				} else
					binSpec = BinSpec.getInstance(column);
			}
		}
		assert binSpec != null;
		return binSpec;
	}

	/**
	 * Gets a data value from an array of values, given an index into the
	 * array.
	 * @param values The values, may be null
	 * @param idxDim Index into <code>values</code>
	 * @return The converted value, or null if there are no values
	 */
	private static DataValue getDataValue(DataValue[] values, int idxDim) {
		if (values == null)
			return null;
		else {
			// Each array is assumed to have an entry per bin dimension; a shorter array throws
			// ArrayIndexOutOfBoundsException.
			DataValue value = values[idxDim];
			return convert(value);
		}
	}

	/** 
	 * Converts a string value to a double if possible.  OK if not.
	 * @param value Non-null value
	 * @return The converted value, or <code>value</code> itself
	 */
	private static DataValue convert(DataValue value) {
		// Numeric text such as "2.5" becomes a double so bin edges compare numerically; other text
		// stays a string.
		if (value.getType().equals(DataValueType.STRING)) {
			try {
				double d = value.toDouble();
				return new DataValue(d, DataValueType.DOUBLE);
			} catch (ConversionException ce) {
				// ignore 'cuz a string may be a category
			}
		}
		return value;
	}

	// BEGIN DEBUGGER
	/**
	 * Static debugger accessor class.
	 */
	public static final class StaticDebugger {
		/**
		 * @see com.qualara.vis.accelerator.preparer.GroupUtilities#buildBinSpec(InputColumn, BinStatisticSpecification, Dimension, int)
		 */
		public static BinSpec buildBinSpec(InputColumn column, BinStatisticSpecification binStatistic, Dimension dimension, int numDims) {
			// Exposes the private builder for debugging without widening its visibility.
			return GroupUtilities.buildBinSpec(column, binStatistic, dimension, numDims);
		}
	}
	// END DEBUGGER
}
