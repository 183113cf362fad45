package com.qualara.vis.accelerator;

import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.name.VizmlID;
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
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@Copyright
public final class Utilities
{
    /**
     * Returns a list of the elements of {@code c} that are an instance
     * of the class represented by the specified {@code Class} object.
     * Null elements are not inspected and will not be in the list.
     * The returned list will have the same order that {@code c}'s
     * iterator returns its elements.
     *
     * @param c a collection
     * @param elementType an element class
     * @return a list of the elements of {@code c} which are an
     *         instance of the specified class
     */
    public static <T> List<T> getArrayMembers(
        Collection c,
        Class<T> elementType)
    {
        // Initial capacity is a guess; trimToSize below releases the unused slots once the filter
        // is done.
        final ArrayList<T> list = new ArrayList<T>(10);
        for (final Object o : c)
        {
            // isInstance is false for null, so null members are skipped without a separate check.
            if (elementType.isInstance(o))
            {
                list.add(elementType.cast(o));
            }
        }
        // The list is kept by callers, so shrinking it avoids holding spare capacity for each
        // filtered result.
        list.trimToSize();
        return list;
    }

    /**
     * Returns a list of the elements of {@code array} that are an instance
     * of the class represented by the specified {@code Class} object.
     * Null elements are not inspected and will not be in the list.
     * The returned list will have the same order that {@code array} has.
     *
     * @param array an array
     * @param elementType an element class
     * @return a list of the elements of {@code array} which are an
     *         instance of the specified class
     */
    public static <T> List<T> getElements(
        Object[] array,
        Class<T> elementType)
    {
        // Arrays.asList wraps the array without copying, so the filter sees elements in array
        // order.
        return getArrayMembers(Arrays.asList(array), elementType);
    }

    /**
     * @param dims the dimensions represented by the values from {@code int[]}
     * @return a list of any dimension set (e.g., {@code Dimension.X})
     * @pre dims != null
     * @post return != null
     */
    private static List<? extends Dimension> getDimensions(int[] dims)
    {
        // Explicit check so a null array fails with a named message rather than inside the loop.
        if (dims == null)
        {
            throw new NullPointerException("\"dims\" is null");
        }
        final List<Dimension> list = new ArrayList<Dimension>(dims.length);
        for (int dim : dims)
        {
            // Each int is mapped in order; duplicates in dims produce duplicate entries in the
            // result.
            list.add(Dimension.getDimension(dim));
        }
        return list;
    }

    /**
     * Returns the dimension set (e.g., {@code Dimension.X}, 
     * {@code Dimension.Y}) over which the statistic computes.
     *
     * @param stat the statistic
     * @param nDims dimensionality of data (1-3)
     * @param addZero add Y dim for Aggregate even if dim set not explicit
     * @return a list of the dimension sets over which {@code stat} operates
     * @throws UnsupportedOperationException if the statistic uses an
     *         unknown binning method type.
               This exception, though unchecked, must be handled because it
               does not represent a run-time error.
               It indicates that the visualization data structure has added
               new functionality (from {@code BinStatisticSpecification})
               but the accelerator implementation has not caught up.
     * @pre stat != null
     * @pre 1 &lt;= nDims &amp;&amp; nDims &lt;= 3
     * @post return != null
     */
    public static List<? extends Dimension> getBinDimensions(
        BinStatisticSpecification stat, int nDims, boolean addZero)
    {
        final int[] dims = stat.getDimensions();
        // The statistic explicitly specifies the dimension set(s)
        if (dims != null)
        {
            // An explicit dimension set always wins, whatever nDims or addZero say.
            return getDimensions(dims);
        }
        // The statistic does not explicitly specify the dimension set(s)
        assert 1 <= nDims && nDims <= 3 : "nDims=" + nDims;
        // One-dimensional data can only be binned over X.
        if (nDims == 1)
        {
            return Arrays.asList(Dimension.X);
        }
        assert nDims == 2 || nDims == 3;
        // Infer the dimension set based on the bin method type
        final BinMethodType method = stat.getMethod();
        if (method == null)
        {
            final GridType gridType = stat.getGridType();
            // Only HEX grids bin over two dimensions; a null grid type counts as one-dimensional
            // binning.
            final boolean twoD = gridType != null && gridType.equals(GridType.HEX);
            if (twoD)
            {
                // In 3D the second binned axis is Z, because Y is left for the response value.
                return nDims == 2 ?
                    Arrays.asList(Dimension.X, Dimension.Y) :
                    Arrays.asList(Dimension.X, Dimension.Z);
            }
            // One-dimensional binning
            return nDims == 2 ?
                Arrays.asList(Dimension.X) :
                Arrays.asList(Dimension.X, Dimension.Z);
        }
        // addZero adds Y so the response dimension is kept; for example nDims 3 with addZero gives
        // X, Y, Z, and without it X, Z.
        if (method.equals(BinMethodType.AGGREGATE) || method.equals(BinMethodType.ALL_DIMENSIONS))
        {
            // Application of some statistic over all Y-values
            // that fall into each bin of X-values.
            return nDims == 2 ?
                (addZero ? Arrays.asList(Dimension.X, Dimension.Y) : Arrays.asList(Dimension.X)) :
                (addZero ? Arrays.asList(Dimension.X, Dimension.Y, Dimension.Z) : Arrays.asList(Dimension.X, Dimension.Z));
        }
        // NOT_RESPONSE bins only the non-response axes, so Y is never included.
        if (method.equals(BinMethodType.NOT_RESPONSE))
        {
            return nDims == 2 ?
                Arrays.asList(Dimension.X) :
                Arrays.asList(Dimension.X, Dimension.Z);
        }
        // Any new BinMethodType reaches here until it is handled above.
        throw new UnsupportedOperationException(
            "Unrecognized BinMethodType=" + method);
    }
    
    /**
     * Returns the dimension set (e.g., {@code Dimension.X}, {@code Dimension.Y}) 
     * over which the statistic computes.
     *
     * @param stat the statistic
     * @param nDims dimensionality of data (1-3)
     * @return a list of the dimension sets over which {@code stat} operates
     * @throws UnsupportedOperationException if the statistic uses an
     *         unknown binning method type.
               This exception, though unchecked, must be handled because it
               does not represent a run-time error.
               It indicates that the visualization data structure has added
               new functionality (from {@code BinStatisticSpecification})
               but the accelerator implementation has not caught up.
     * @pre stat != null
     * @pre 1 &lt;= nDims &amp;&amp; nDims &lt;= 3
     * @post return != null
     */
    public static List<? extends Dimension> getBinDimensions(BinStatisticSpecification stat, int nDims)
    {
        // The two-argument form always includes the response dimension for AGGREGATE and
        // ALL_DIMENSIONS.
        return getBinDimensions(stat, nDims, true);
    }

    /**
     * Null-tolerant equality: two nulls are equal, exactly one null is unequal.
     */
    public static boolean compareNull(Object o1, Object o2)
    {
        if (o1 == null || o2 == null)
        {
            return o1 == o2;
        }
        return o1.equals(o2);
    }

    /**
     * Attempts to determine the dimension for a summary statistic over
     * which data is analyzed for missing values and exclusion behavior.
     *
     * @param el the element
     * @throws UnsupportedOperationException if this method is unable to
     *         determine the analysis dimension properly.
               This should be considered an unchecked exception that the
               client must necessarily handle, because it does not represent
               a run-time error -- it indicates that this implementation
               does not support the specific configuration.
     */
    public static Dimension getAnalysisDimension(ElementSpecification el)
    {
        // A distribution statistic anywhere on the element decides the result before the
        // coordinate count is consulted.
        for (final StatisticSpecification stat : el.getStatistics())
        {
            if (stat instanceof DistributionStatisticSpecification)
            {
                // Distribution statistics are analyzed over the X dimension
                return Dimension.X;
            }
        }
        // Without a distribution statistic the answer depends only on the number of coordinate
        // dimensions.
        final int nDims = getNumberOfCoordinates(el);
        return getAnalysisDimension(nDims);
    }

    /**
     * Attempts to determine the dimension set for a summary statistic over
     * which data is analyzed for missing values and exclusion behavior.
     *
     * @param nDims number of dimensions (1-3)
     * @throws UnsupportedOperationException if this method is unable to
     *         determine the analysis dimension properly.
     */
    private static Dimension getAnalysisDimension(int nDims)
    {
        if (nDims == 1)
        {
            return Dimension.X;
        }
        if (nDims == 2)
        {
            return Dimension.Y;
        }
        if (nDims == 3)
        {
            // 3D summary statistics are assumed to be analyzed over Y
            return Dimension.Y;
        }
        // Zero dimensions or more than three are rejected here.
        throw new UnsupportedOperationException(
            "Cannot support " + nDims + " dimensions for a summary statistic");
    }

    private static int getNumberOfCoordinates(ElementSpecification el)
    {
        final CoordinatesSpecification coordsSpec = getCoordinates(el);
        // No coordinates anywhere means the implicit two-dimensional Cartesian system.
        if (coordsSpec == null)
        {
            // An implicit Cartesian2D coordinates specification
            return 2;
        }
        final DimensionSpecification[] dims = coordsSpec.getDimensionSpecifications();
        assert dims != null;
        return dims.length;
    }

    private static CoordinatesSpecification getCoordinates(
        ElementSpecification el)
    {
        // local coordinate system?
        final CoordinatesSpecification localSpec = el.getCoordinates();
        if (localSpec == null)
        {
            // graph-wide coordinate system?
            final GraphSpecification graph =
                (GraphSpecification)el.getParent();
            // The parent is cast to GraphSpecification, so an element must sit directly under a
            // graph.
            final CoordinatesSpecification[] graphSpecs =
                graph.getCoordinatesSpecifications();
            if (graphSpecs == null || graphSpecs.length == 0)
            {
                // implicit Cartesian2D coordinate system
                return null;
            }
            if (graphSpecs.length == 1)
            {
                // return the graph-wide spec
                return graphSpecs[0];
            }
            // More than one graph-wide coordinate system cannot be matched to an element without
            // its own one.
            throw new RuntimeException("Never should happen");
        }
        return localSpec;
    }

    /**
     * Returns the grouping field name for a {@link Data} object with no external
     * manipulations like statistics or binning.
     */
    public static FieldName getSimpleGroupStem(Data data)
    {
        // Standardizing keeps group names consistent with names built elsewhere from the same
        // field.
        return NameStandardizer.standardize(data.getFieldName());
    }

    public static void markAcceleratorCertified(VisualizationSpecification newVis)
    {
        final ExtensionSpecification certExt = getAcceleratorExtensionForSure(newVis);
        // Creates the accelerator extension first if it is absent, so marking never fails for lack
        // of one.
        certExt.put("certified", "true");
    }

    /**
     * @param expectedResult whether the visualization is accelerated
     */
    public static void markAccelerated(VisualizationSpecification newVis, boolean expectedResult)
    {
        final ExtensionSpecification certExt = getAcceleratorExtensionForSure(newVis);
        certExt.put("accelerated", Boolean.toString(expectedResult));
    }

    private static ExtensionSpecification getAcceleratorExtensionForSure(
        VisualizationSpecification newVis)
    {
        ExtensionSpecification acceleratorExt = getAcceleratorExtension(newVis);
        if (acceleratorExt == null)
        {
            // The "accelerator" attribute is what getAcceleratorExtension looks for, so it must be
            // set before adding.
            acceleratorExt = new ExtensionSpecification();
            acceleratorExt.put("accelerator", "true");
            newVis.addExtension(acceleratorExt);
        }
        return acceleratorExt;
    }

    public static ExtensionSpecification getAcceleratorExtension(VisualizationSpecification visSpec)
    {
        for (final ExtensionSpecification ext : visSpec.getExtensionSpecifications())
        {
            final Attribute accelerator = ext.getAttribute("accelerator");
            // Only an extension whose accelerator attribute reads as true counts; the first match
            // is returned.
            if (accelerator != null && accelerator.asBoolean())
            {
                return ext;
            }
        }
        return null;
    }

    public static boolean isAcceleratorCertified(VisualizationSpecification visSpec)
    {
        final ExtensionSpecification acceleratorExt = getAcceleratorExtension(visSpec);
        if (acceleratorExt == null)
        {
            return false;
        }
        final Attribute certified = acceleratorExt.getAttribute("certified");
        // A missing certified attribute means not certified.
        if (certified == null)
        {
            return false;
        }
        return certified.asBoolean();
    }

    /**
     * Builds an ID given a statistic and element index.
     * The field name of the ID is null when the statistic has no inputs.
     */
    public static VizmlID getXmlId(Statistic statistic, int elementIndex)
    {
        final List<?> inputs = statistic.getInputs();
        final FieldName fieldName;
        if (inputs.isEmpty())
        {
            fieldName = null;
        }
        else
        {
            // Only zero or one input can be named by a single field name.
            if (inputs.size() > 1)
            {
                throw new UnsupportedOperationException("Multi-input statistics are not supported: " + inputs);
            }
            assert inputs.size() == 1;
            final Data input = (Data)inputs.get(0);
            fieldName = input.getFieldName();
        }
        return new VizmlID(fieldName, statistic, elementIndex);
    }

    /**
     * Indicates whether a field is categorical in the original visualization specification.
     * The correctness of this depends on the assumption that any field, of a given name,
     * in a given source is defined with the same properties everywhere it is used.
     *
     * @throws IllegalArgumentException if the field is not found in the source, or
     *         if the source is not found
     * @throws IllegalStateException if the variable specifications do not agree on
     *         whether the field is categorical
     */
    public static boolean isCategorical(
        VisualizationSpecification visSpec,
        SourceName sourceName,
        FieldName fieldName)
    {
        // Only an assertion; with assertions off an unknown source shows up as the field-not-found
        // error below.
        assert visSpec.getSpecification(sourceName.getId()) != null
            : "Source " + sourceName + " not found in " + visSpec.toXml();
        final List<? extends VariableSpecification> vars = getVariableSpecifications(visSpec, sourceName, fieldName);
        if (vars.isEmpty())
        {
            throw new IllegalArgumentException(
                "Field not found: " + fieldName +
                " in source " + sourceName.getId());
        }
        final boolean categorical = isCategorical(vars.get(0));
        // Every occurrence must agree with the first; any mismatch means the single-name
        // assumption does not hold.
        for (int i = 1, size = vars.size(); i < size; i++)
        {
            if (isCategorical(vars.get(i)) != categorical)
            {
                throw new IllegalStateException(
                    "Variable specifications disagree on " +
                    "categorical: " + vars);
            }
        }
        return categorical;
    }

    private static boolean isCategorical(
        VariableSpecification varSpec)
    {
        final Boolean categorical = varSpec.getCategorical();
        // A null categorical flag counts as not categorical.
        return categorical != null && categorical;
    }

    /**
     * Returns the source variable specifications of the given field in the given source.
     */
    private static List<? extends VariableSpecification> getVariableSpecifications(
        VisualizationSpecification visSpec,
        final SourceName sourceName,
        final FieldName fieldName)
    {
        final List<SourceVariableSpecification> vars = new ArrayList<SourceVariableSpecification>(5);
        for (final SourceVariableSpecification varSpec :
            visSpec.findDescendantsOfType(SourceVariableSpecification.class))
        {
            // Matches on both source id and the sourceName attribute; getAttribute must return
            // non-null for every SourceVariableSpecification or this throws.
            if (varSpec.getSource().getId().equals(sourceName.getId()) &&
                varSpec.getAttribute("sourceName").toString().equals(fieldName.getId()))
            {
                vars.add(varSpec);
            }
        }
        return vars;
    }
}
