package com.qualara.vis.accelerator;

import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.statistic.Statistic;
import com.qualara.vis.specification.Attribute;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.StatisticSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class Utilities {

	/**
	 * @return the members of <code>c</code> that are instances of <code>theClass</code>.
	 */
	public static <T> List<T> getArrayMembers(Collection c, Class<T> theClass) {
		// Order of c is kept; the result is trimmed because the filtered count is unknown
		// beforehand.
		final ArrayList<T> ret = new ArrayList<T>(10);
		for(Object next : c) {
			if(theClass.isInstance(next)) {
				ret.add(theClass.cast(next));
			}
		}
		ret.trimToSize();
		return ret;
	}

	public static <T> List<T> getElements(Object[] theArray, Class<T> theClass) {
		return getArrayMembers(Arrays.asList(theArray), theClass);
	}

	private static List<? extends Dimension> getDimensions(int[] dims) {
		if(dims == null) throw new NullPointerException("\"dims\" is null");
		final List<Dimension> ret = new ArrayList<Dimension>(dims.length);
		for(int d : dims) {
			ret.add(Dimension.getDimension(d));
		}
		return ret;
	}

	/**
	 * Determines the {@link Dimension dimension}'s that will be binned based
	 * on a {@link BinStatisticSpecification} and with the guidance of
	 * nDims.
	 *
	 * @param bin {@link BinStatisticSpecification} to check against
	 * @param nDims Number of dimensions associated with the {@link BinStatisticSpecification}
	 * @return Dimensions to bin.
	 */
	public static List<? extends Dimension> getBinDimensions(BinStatisticSpecification bin,
	    int nDims, boolean showLabels)
	{
		final int[] dims;
		if((dims = bin.getDimensions()) != null) {
			return getDimensions(dims);
		} else {
			// Only reached when the bin names no explicit dimensions; 1 to 3 dimensions are
			// expected.
			assert 1 <= nDims && nDims <= 3 : "nDims=" + nDims;
			if(nDims == 1) {
				return Arrays.asList(Dimension.X);
			} else {
				assert nDims == 2 || nDims == 3;
				final BinMethodType method = bin.getMethod();
				if(method == null) {
					final GridType grids = bin.getGridType();
					// Hex binning covers both plane axes: X,Y in 2D, X,Z in 3D.
					if(grids != null && grids.equals(GridType.HEX)) {
						return (nDims == 2)
						    ? Arrays.asList(Dimension.X, Dimension.Y)
						    : Arrays.asList(Dimension.X, Dimension.Z);
					} else {
						return (nDims == 2)
						    ? Arrays.asList(Dimension.X)
						    : Arrays.asList(Dimension.X, Dimension.Z);
					}
				} else if(method.equals(BinMethodType.AGGREGATE)
					|| method.equals(BinMethodType.ALL_DIMENSIONS)) {
					if(nDims == 2) {
						// With labels shown the response axis is binned as well: X,Y in 2D and
						// X,Y,Z in 3D.
						return (showLabels)
						    ? Arrays.asList(Dimension.X, Dimension.Y)
						    : Arrays.asList(Dimension.X);
					} else {
						return (showLabels)
						    ? Arrays.asList(Dimension.X, Dimension.Y, Dimension.Z)
						    : Arrays.asList(Dimension.X, Dimension.Z);
					}
				} else if(method.equals(BinMethodType.NOT_RESPONSE)) {
					return (nDims == 2)
					    ? Arrays.asList(Dimension.X)
					    : Arrays.asList(Dimension.X, Dimension.Z);
				} else {
					// A new BinMethodType value must be given a branch here.
					throw new UnsupportedOperationException(
					    "Unrecognized BinMethodType=" + method);
				}
			}
		}
	}

	/**
	 * Similar to {@link #getBinDimensions(BinStatisticSpecification, int, boolean)}
	 * but where <code>showLabels</code> equals <code>true</code>
	 */
	public static List<? extends Dimension> getBinDimensions(
	    BinStatisticSpecification bin, int nDims)
	{
		return getBinDimensions(bin, nDims, true);
	}

	/**
	 * @param a first object
	 * @param b second object
	 * @return TRUE if they're <code>equal</code> (using the <code>equals</code>)
	 *         operator but if <code>null</code> then TRUE if they are both
	 *         <code>null</code>.
	 */
	public static boolean compareNull(Object a, Object b) {
    // Both null yields true; exactly one null yields false.
    if(a == null || b == null) {
      return (a == b);
    } else { return a.equals(b); }
	}

	/**
	 * Examines a elementSpec for its {@link StatisticSpecification}s
	 * and then determines the axis to use for aggregating.
	 * A {@link DistributionStatisticSpecification} always uses the X axis;
	 * otherwise the axis depends on the number of coordinates.
	 *
	 * @param elementSpec
	 * @return the analysis {@link Dimension}, the dimension that should be
	 * <code>binned</code> or aggregated.
	 */
	public static Dimension getAnalysisDimension(ElementSpecification elementSpec) {
		final StatisticSpecification[] statistics = elementSpec.getStatistics();
		for(StatisticSpecification statistic : statistics) {
			if(statistic instanceof DistributionStatisticSpecification) {
				return Dimension.X;
			}
		}
		final int nCoords = getNumberOfCoordinates(elementSpec);
		return getAnalysisDimension(nCoords);
	}

	/**
	 * @param nCoords - number of coordinates in the specification
	 * @return the analysis dimension for any of the standard summary statistics
	 */
	private static Dimension getAnalysisDimension(int nCoords) {
	    if (nCoords == 1) {
	        return Dimension.X;
	    }
	    if (nCoords == 2) {
	        return Dimension.Y;
	    }
	    if (nCoords == 3) {
	        // In 3D the response axis is still Y; Z is not the analysis dimension.
	        return Dimension.Y;
	    }
        throw new UnsupportedOperationException("Cannot support " +
            nCoords + " dimensions for a summary statistic");
	}

	/**
	 * @param elementSpec
	 * @return the number of dimensions in the coordinates of the specification
	 */
	private static int getNumberOfCoordinates(ElementSpecification elementSpec) {
	    final CoordinatesSpecification coordinates =
	        getCoordinates(elementSpec);
		// When no coordinates are found, two dimensions are assumed, giving Y as the analysis
		// axis.
		if (coordinates == null) return 2;
		final DimensionSpecification[] dimensionSpecifications = coordinates
				.getDimensionSpecifications();
		assert dimensionSpecifications != null;
		return dimensionSpecifications.length;
	}

	/**
	 * @param elementSpec
	 * @return the coordinates of the specification, either from the elementSpec
	 * or the parent graph.  If neither exists, we return null.
	 */
	private static CoordinatesSpecification getCoordinates(ElementSpecification elementSpec) {
	    final CoordinatesSpecification coordinates;
        if ((coordinates = elementSpec.getCoordinates()) == null) {
            final CoordinatesSpecification[] coordinatesSpecifications =
            	((GraphSpecification)elementSpec.getParent()).getCoordinatesSpecifications();
            if (coordinatesSpecifications == null || coordinatesSpecifications.length == 0) {
            	return null;
            }
            if (coordinatesSpecifications.length == 1) {
            	return coordinatesSpecifications[0];
            }
            // A graph with several coordinate systems cannot be resolved for an element that names
            // none.
            throw new RuntimeException("Never should happen");
        }
        return coordinates;
	}

	public static String getShaderStem(String shaderId, List<? extends Data> ds) {
		final String[] names = new String[ds.size()];
		for(int i = 0, n = ds.size(); i<n; i++) {
			Data d = ds.get(i);
			final String id = d.getFieldName().getId();
			names[i] = id;
		}
		return getShaderStem(shaderId, names);
	}

	public static FieldName getSimpleGroupStem(Data in) {
		final String originalName = in.getFieldName().getId();
		final String aliasName = NameStandardizer.standardize(originalName);
		return new FieldName(aliasName);
	}

	private static String getShaderStem(String shaderId, String[] names) {
		final String shaderStem;
		// No field gives the bare shader id; one field gives alias_shaderId; blends of several
		// fields are rejected.
		if(names.length == 0) {
			shaderStem = shaderId;
		} else if(names.length > 1) {
			throw new UnsupportedOperationException(
				"Not done yet ... names from blends");
		} else {
			final String name = names[0];
			assert name != null;
			final String alias = NameStandardizer.standardize(name);
			// A field "a b" with shader "mean" yields something like "F1_mean".
			shaderStem = alias + "_" + shaderId;
		}
		assert shaderStem != null;
		return shaderStem;
	}

	public static String getSplitterId(String variableId, int index) {
		// Empty shader id, so field "x" with index 0 gives "x_0".
		return getShaderId(variableId, "", index);
	}

	public static String getShaderId(String variableId, String shaderId, int index) {
		final String[] names = (variableId != null)
			? new String[] { variableId }
			: new String[0];
		// Index is appended directly: field "x", shader "sum", index 2 gives "x_sum2"; with no
		// field, "sum2".
		final String fullShaderId = getShaderStem(shaderId, names) + index;
		assert fullShaderId != null;
		return fullShaderId;
	}

	public static void markAcceleratorCertified(
		VisualizationSpecification top)
	{
		final ExtensionSpecification info =
			getAcceleratorExtensionForSure(top);
		info.put("certified", "true");
	}

	public static void markAccelerated(
		VisualizationSpecification top, boolean value)
	{
		final ExtensionSpecification info =
			getAcceleratorExtensionForSure(top);
		info.put("accelerated", Boolean.toString(value));
	}

	/**
	 * Creates and attaches the accelerator extension on first use, so later marks reuse the same
	 * one.
	 */
	private static ExtensionSpecification getAcceleratorExtensionForSure(
	    VisualizationSpecification top)
	{
		ExtensionSpecification info = getAcceleratorExtension(top);
		if(info == null) {
			info = new ExtensionSpecification();
			info.put("accelerator", "true");
			top.addExtension(info);
		}
		return info;
	}

	public static ExtensionSpecification getAcceleratorExtension(
	    VisualizationSpecification top)
	{
		for(ExtensionSpecification next : top.getExtensionSpecifications()) {
			final Attribute a = next.getAttribute("accelerator");
			// Only an extension whose accelerator attribute reads true counts as the
			// accelerator's.
			if(a != null && a.asBoolean()) {
				return next;
			}
		}
		return null;
	}

	public static boolean isAcceleratorCertified(VisualizationSpecification s) {
		final ExtensionSpecification spec = getAcceleratorExtension(s);
		if(spec == null) return false;
		final Attribute a = spec.getAttribute("certified");
		if(a == null) return false;
		return a.asBoolean();
	}

	public static String getXmlId(Statistic stat, int index) {
		final List ds = stat.getInputs();
		final String field;
		// A statistic without inputs, such as count, produces an id with no field part.
		if(ds.isEmpty()) {
			field = null;
		} else if(ds.size() > 1) {
			throw new UnsupportedOperationException(
				"Multi-input statistics are not supported: " + ds);
		} else {
			assert ds.size() == 1;
			final Data d = (Data) ds.get(0);
			final FieldName name = d.getFieldName();
			field = name.getId();
		}

		final StatisticType statType = stat.getStatisticType();
		final String shaderId = getShaderId(field, statType.toString(), index);
		assert shaderId != null;
		return shaderId;
	}

	/**
	 *
	 * @param top a reference to the specification
	 * @param source
	 * @param name of a variable specification (source variable)
	 * @return TRUE if the {@link VariableSpecification} with a name of
     *    <code>variableName</code> is declared categorical.
	 */
	public static boolean isCategorical(VisualizationSpecification top,
			SourceName source, String name) {
		// The source must be declared in top; this is checked only when assertions are enabled.
		assert top.getSpecification(source.getId()) != null :
		 	"Source " + source + " not found in " + top.toXml();
		final List<? extends VariableSpecification> vars = getVariableSpecifications(top, source, name);
		if (vars.isEmpty())
			throw new IllegalArgumentException("Field not found: " + name
			    + " in source " + source.getId());
		// Several specifications can refer to the same source variable; all must agree, otherwise
		// IllegalStateException.
		final boolean isCat = isCategorical(vars.get(0));
		for (int i = 1; i < vars.size(); i++) {
			if (isCategorical(vars.get(i)) != isCat) {
				throw new IllegalStateException(
						"Variable specifications disagree on categorical: "
							+ vars);
			}
		}

		return isCat;
	}

	/**
	 *
	 * @param spec
	 * @return TRUE if the {@link VariableSpecification} is declared categorical.
	 */
	private static boolean isCategorical(VariableSpecification spec) {
		final Boolean cat = spec.getCategorical();
		// An unset categorical flag counts as not categorical.
		return cat != null && cat;
	}

	/**
	 *
	 * @param top
	 * @param source
	 * @param name
	 * @return A List of the VariableSpecification objects with the
	 *   <code>sourceVariable</code> of <code>variableName</code>.
	 */
	private static List<? extends VariableSpecification>
        getVariableSpecifications(VisualizationSpecification top,
			SourceName source, String name) {

		final List<VariableSpecification> ss = new ArrayList<VariableSpecification>(5);
		final SourceVariableSpecification[] vars =
			top.findDescendantsOfType(SourceVariableSpecification.class);
		for(SourceVariableSpecification next : vars) {
			if(next.getSource().getId().equals(source.getId()) &&
			   		next.getAttribute("sourceName").toString().equals(name)) {
				ss.add(next);
			}
		}

		return ss;
	}
}
