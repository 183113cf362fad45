/*
 * Builds the position aesthetic for one chart element from its specification and a shared pool of
 * already-built components. build first turns the element's statistic specifications into one
 * position statistic, chaining them in order. It then fetches the element's scale system from the
 * pool's GENERAL map by coordinate-spec id. Finally it builds coordinates from base and clustered
 * dimensions, the declared transforms and, when needed, a rectangular projection. Statistics read
 * columns from the COLUMN map and target graphics from the SGRAPH map, so those, plus variables,
 * domains and the scale system, must be pooled before build; an attach statistic also writes key
 * values into its target graphic.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.statistics.Aggregate;
import com.qualara.vis.model.statistics.AttachStatistic;
import com.qualara.vis.model.statistics.ChainedStatistic;
import com.qualara.vis.model.statistics.ClusteringStatistic;
import com.qualara.vis.model.statistics.CollectRows;
import com.qualara.vis.model.statistics.DensityStatistic;
import com.qualara.vis.model.statistics.Distribution;
import com.qualara.vis.model.statistics.FunctionalIdentity;
import com.qualara.vis.model.statistics.GraphLayoutStatistic;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.model.statistics.LinkByDimensionStatistic;
import com.qualara.vis.model.statistics.LinkStatistic;
import com.qualara.vis.model.statistics.MapPositionStatistic;
import com.qualara.vis.model.statistics.ParetoAcceptanceStatistic;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.model.statistics.RegionStatistic;
import com.qualara.vis.model.statistics.Replicate;
import com.qualara.vis.model.statistics.SelfOrganizingMap;
import com.qualara.vis.model.statistics.SmoothStatistic;
import com.qualara.vis.model.statistics.SummaryPositionStatistic;
import com.qualara.vis.model.statistics.TreeLayout;
import com.qualara.vis.model.statistics.Triangulate;
import com.qualara.vis.model.statistics.TukeyStatistic;
import com.qualara.vis.model.statistics.Voronoi;
import com.qualara.vis.model.statistics.WhenStatistic;
import com.qualara.vis.model.statistics.bin.Bin;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.BoundarySpecification;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.statistic.AggregateStatisticSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.ClusteringStatisticSpecification;
import com.qualara.vis.specification.statistic.CollectRowsStatisticSpecification;
import com.qualara.vis.specification.statistic.DensityStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.LinkStatisticSpecification;
import com.qualara.vis.specification.statistic.LinkType;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.ParetoAcceptanceStatisticSpecification;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.specification.statistic.ReplicateStatisticSpecification;
import com.qualara.vis.specification.statistic.SOMStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.TreeLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.specification.statistic.WhenStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.util.ParameterUtil;

/**
 * A builder of model components that are connected
 * to the Position Aesthetic. These include Coordinates,
 * Scales, and the Position Statistics.
 */
class PositionBuilder {

    /**
     * Shared store of already-built components, held by reference, so every lookup sees whatever
     * the pool holds at the time of the call.
     */
    private final Pool pool;

    PositionBuilder(Pool pool) {
        this.pool = pool;
    }

    /**
     * Builds the statistic, then the scale system, then the coordinates, and combines them with
     * the element's position modifier; the statistic's Y dimension must be set before it is handed
     * to the aesthetic.
     */
    public PositionAesthetic build(ElementSpecification element, boolean containsNesting)
            throws VisualizationException {
        PositionStatistic positionStatistic = makeElementStatistics(element, containsNesting);
        // Returns null when the pool has no scale system under the coordinate spec's id, and the
        // next line then fails with a NullPointerException.
        ScaleSystemManager scaleSystemManager = getScaleSystem(element, pool);
        ScaleModel[] scaleSpecs = scaleSystemManager.getScaleSpecs();
        Coordinates coordinates = makeCoordinates(element);
        PositionModifierType positionModifier = element.getPositionModifier();
        // Y is dimension 1 when there are two or more scales and dimension 0 with a single scale;
        // for example, 3 scales give min(2, 1) = 1 and 1 scale gives min(0, 1) = 0.
        positionStatistic.setYDimension(Math.min(scaleSpecs.length - 1, 1));
        PositionAesthetic result = new PositionAesthetic(scaleSpecs, positionStatistic,
                positionModifier, coordinates);
        // Tests the dimension count of the finished coordinates rather than the element's z
        // variable, so three dimensions that come from clustering also trigger triangulation for
        // lines and areas.
        if (result.getCoordinates().getNumDimensions() == 3 && isFunctional(element)) {
            // Functional elements in 3D coordinates get a triangulation step
            positionStatistic = new ChainedStatistic(positionStatistic, Triangulate.INSTANCE);
            // The chained statistic is a new object, so it needs its own Y dimension, and the
            // aesthetic is rebuilt because the first one still holds the unwrapped statistic.
            positionStatistic.setYDimension(Math.min(scaleSpecs.length - 1, 1));
            result = new PositionAesthetic(scaleSpecs, positionStatistic, positionModifier,
                    coordinates);
        }
        return result;
    }

    /**
     * With no statistic specs, 2D lines and areas get FunctionalIdentity, while 3D lines and areas
     * and every other element get Identity; otherwise the specs are chained.
     */
    private PositionStatistic makeElementStatistics(ElementSpecification element, boolean containsNesting)
            throws VisualizationException {
        // Make the statistic for the positioning aspect of the element
        PositionStatistic result;
        StatisticSpecification[] specs = element.getStatistics();
        if (specs.length == 0) {
            result = (isFunctional(element) && !is3D(element)) ? FunctionalIdentity.INSTANCE : Identity.INSTANCE;
        } else {
            result = makeStatisticChain(specs, containsNesting, pool);
            if (isFunctional(element) && !result.outputSorted()) {
                //TODO: implement for functionalSort
            }
        }
        return result;
    }

    /**
     * Create the hierarchy (that is, chained together) of statistics
     * given by the specifications.
     * @param specs the array of statistic specifications
     * @param containsNesting if the position has nesting
     * @param pool the pool of existing components.
     *  
     * @return the statistics chain
     * @throws VisualizationException 
     */
    static PositionStatistic makeStatisticChain(StatisticSpecification[] specs,
            boolean containsNesting, Pool pool) throws VisualizationException {
        // Stays null for an empty specs array; makeElementStatistics only calls this with at least
        // one spec.
        PositionStatistic result = null;
        for (StatisticSpecification spec : specs) {
            PositionStatistic stat = makeStatistic(spec, pool);
            // Facets share one statistic spec only when the position has no nesting.
            stat.setFacetsShareSpec(!containsNesting);
            if (result == null) {
                result = stat;
            } else {
                // Builds a left-nested chain: specs A, B, C give Chained(Chained(A, B), C), so the
                // first spec is innermost.
                result = new ChainedStatistic(result, stat);
            }
        }
        return result;
    }

    /**
     * An element counts as 3D only when it names a z variable, whatever its coordinate system.
     */
    private static boolean is3D(ElementSpecification element) {
        return element.getZ() != null;
    }

    /**
     * Only line and area specifications count as functional.
     */
    private static boolean isFunctional(ElementSpecification element) {
        return element instanceof LineSpecification || element instanceof AreaSpecification;
    }

    /**
     * Picks the statistic by testing the spec's type in the order below and creates a new
     * statistic each call; the first matching test wins, and a spec type not listed ends in
     * IllegalStateException.
     */
    private static PositionStatistic makeStatistic(StatisticSpecification spec, Pool pool)
            throws VisualizationException {
        if (spec instanceof GraphLayoutStatisticSpecification) {
            GraphLayoutStatisticSpecification specification = (GraphLayoutStatisticSpecification) spec;
            GraphLayoutStatistic stat = new GraphLayoutStatistic(specification);
            addEdgeInformation(stat, specification, pool);
            return stat;
        }
        if (spec instanceof DistributionStatisticSpecification) {
            DistributionStatisticSpecification specification = (DistributionStatisticSpecification) spec;

            return new Distribution(specification);
        } 
        if (spec instanceof SmoothStatisticSpecification) {
            SmoothStatisticSpecification specification = (SmoothStatisticSpecification) spec;
            Specification parent = spec.getParent();
            // Smoothing interpolates through breaks by default; only a boundary parent decides
            // otherwise, giving true for INTERPOLATE and false for any other break representation.
            boolean interpolateThrough = true;
            if (parent instanceof BoundarySpecification) {
                BoundarySpecification elem = (BoundarySpecification) parent;
                interpolateThrough = elem.getBreakRepresentation() == BreakRepresentationType.INTERPOLATE;
            }
            return new SmoothStatistic(specification, interpolateThrough);
        }
        if (spec instanceof CollectRowsStatisticSpecification) {
            return new CollectRows();
        }
        if (spec instanceof AggregateStatisticSpecification) {
            return new Aggregate();
        } 
        if (spec instanceof TreeLayoutStatisticSpecification) {
            TreeLayoutStatisticSpecification specification = (TreeLayoutStatisticSpecification) spec;
            return new TreeLayout(specification);
        }
        if (spec instanceof LinkStatisticSpecification) {
            LinkStatisticSpecification specification = (LinkStatisticSpecification) spec;
            // A null link type is treated the same as BY_DIMENSION; only an explicit other type
            // produces a LinkStatistic.
            if (specification.getType() == null || specification.getType() == LinkType.BY_DIMENSION) {
                return new LinkByDimensionStatistic(specification);
            } 
            return new LinkStatistic(specification);
            
            }
        if (spec instanceof SummaryStatisticSpecification) {
            SummaryStatisticSpecification specification = (SummaryStatisticSpecification) spec;
            // SummaryStatistic.getInstance chooses the summary function from the spec, and the
            // spec's augment flag is passed along with it.
            SummaryStatistic summary = SummaryStatistic.getInstance(specification);

            return new SummaryPositionStatistic(summary, specification.getAugment());
        }
        if (spec instanceof RegionStatisticSpecification) {
            RegionStatisticSpecification specification = (RegionStatisticSpecification) spec;
            return new RegionStatistic(specification);
        }
        if (spec instanceof BinStatisticSpecification) {
            BinStatisticSpecification specification = (BinStatisticSpecification) spec;
            // A Voronoi grid gets a Voronoi statistic built without the spec; every other grid
            // type goes to Bin with the full spec.
            if (specification.getGridType() == GridType.VORONOI) {
                return new Voronoi();
            } 
            return new Bin(specification);
        } 
        if (spec instanceof MapStatisticSpecification) {
            MapStatisticSpecification specification = (MapStatisticSpecification) spec;
            return new MapPositionStatistic(specification);
        }
        if (spec instanceof TukeyStatisticSpecification) {
            return new TukeyStatistic();
        }
        if (spec instanceof ParetoAcceptanceStatisticSpecification) {
            return new ParetoAcceptanceStatistic();
        }
        if (spec instanceof ClusteringStatisticSpecification) {
            return new ClusteringStatistic();
        }
        // Attach statistics need the pool because they resolve an existing graphic and key column.
        if (spec instanceof AttachSpecification) {
            return makeAttachStatistic((AttachSpecification) spec, pool);
        }
        if (spec instanceof DensityStatisticSpecification) {
            return new DensityStatistic((DensityStatisticSpecification) spec);
        }
        if (spec instanceof WhenStatisticSpecification) {
            return new WhenStatistic((WhenStatisticSpecification) spec);
        }
        if (spec instanceof SOMStatisticSpecification) {
            return new SelfOrganizingMap();
        }
        if (spec instanceof ReplicateStatisticSpecification) {
            return new Replicate();
        }

        throw new IllegalStateException("StatisticSpecification " + spec //$NON-NLS-1$
                + " does not have an implementation defined"); //$NON-NLS-1$
    }

    /**
     * Validates in order that the target exists in the SGRAPH map as an ElementGraphic, that a
     * target key is given, and that the key column exists in the COLUMN map. Each failure throws
     * BadParameterException with the parameter name, the offending id and the attach spec's id.
     */
    private static PositionStatistic makeAttachStatistic(AttachSpecification attach, Pool pool)
            throws BadParameterException {
        // The target must be an existing graph element in the pool
        String targetName = attach.getTarget().getId();
        Object o = pool.get(Pool.SGRAPH, targetName);
        // Covers both a missing entry and an entry of another type under the target's id.
        if (o == null || o instanceof ElementGraphic == false) {
            throw new BadParameterException("target", targetName, attach.getId()); //$NON-NLS-1$
        }

        ElementGraphic target = (ElementGraphic) o;

        // get the key column
        if (attach.getTargetKey() == null) {
            throw new BadParameterException("targetKey", null, attach.getId()); //$NON-NLS-1$
        }
        String targetKeyID = attach.getTargetKey().getId();
        // The entry is cast before the null check, so a non-Column object under this id throws
        // ClassCastException instead of BadParameterException.
        Column keys = (Column) pool.get(Pool.COLUMN, targetKeyID);
        if (keys == null) {
            throw new BadParameterException("targetKey", targetKeyID, attach.getId()); //$NON-NLS-1$
        }

        // Find out whether the target graph things hide when edges hide
        GraphLayoutStatisticSpecification[] layouts = ((Specification) target.getIdentifier()).findDescendantsOfType(GraphLayoutStatisticSpecification.class);
        // Only the first graph layout found under the target's specification is consulted;
        // visibility is dependent only when its hide-single-nodes child returns Boolean.TRUE, and
        // null or absent values mean false.
        boolean dependentVisibility = false;
        if (layouts.length > 0 && layouts[0].getHideSingleNodesChild() != null) {
            dependentVisibility = Boolean.TRUE.equals(layouts[0].getHideSingleNodesChild().getWhenEdgesHidden());
        }

        // Make the statistic
        target.setAttachKeys(keys.getValuesAsStrings(), dependentVisibility);
        // The key values have already been pushed into the target graphic, so building this
        // element changes the target element as a side effect.
        return new AttachStatistic(target, targetKeyID);
    }

    /**
     * Resolves each optional layout variable to its column in the COLUMN map: nodes, groups, from
     * and to as strings, x and y as numbers. A named variable whose column is missing throws
     * BadParameterException naming its role. The final flag passed to setLayoutVariables is true
     * unless the layout's parent is an edge specification.
     */
    private static void addEdgeInformation(GraphLayoutStatistic stat,
            GraphLayoutStatisticSpecification spec, Pool pool)
        throws BadParameterException {
        VariableSpecification nodes = spec.getNodesVariable();
        VariableSpecification nodeGroups = spec.getGroupVariable();
        VariableSpecification from = spec.getEdgeFromVariable();
        VariableSpecification to = spec.getEdgeToVariable();
        VariableSpecification x = spec.getNodeLocationsX();
        VariableSpecification y = spec.getNodeLocationsY();

        // Get the edges and make sure they exist
        String[] nodesArray = null, nodesGroupArray = null, fromArray = null, toArray = null;
        // Arrays for variables that are not given stay null and are passed to the statistic as
        // null.
        double[] weightArray = null, xArray = null, yArray = null;
        if (nodes != null) {
            Column c = (Column) pool.get(Pool.COLUMN, nodes.getId());
            if (c == null) {
                throw new BadParameterException("nodes", nodes.getId(), "graphLayout"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            nodesArray = c.getValuesAsStrings();
        }

        if (nodeGroups != null) {
            Column c = (Column) pool.get(Pool.COLUMN, nodeGroups.getId());
            if (c == null) {
                throw new BadParameterException("groups", nodeGroups.getId(), "graphLayout"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            nodesGroupArray = c.getValuesAsStrings();
        }

        if (from != null) {
            Column c = (Column) pool.get(Pool.COLUMN, from.getId());
            if (c == null) {
                throw new BadParameterException("from", from.getId(), "graphLayout"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            fromArray = c.getValuesAsStrings();
            // Edge weights come from the from column's weight when it has one.
            if (c.getWeight() != null) {
                weightArray = c.getWeight().getValues();
            }
        }

        if (to != null) {
            Column c = (Column) pool.get(Pool.COLUMN, to.getId());
            if (c == null) {
                throw new BadParameterException("to", to.getId(), "graphLayout"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            toArray = c.getValuesAsStrings();
            // The to column's weight is read after the from column's, so when both columns carry
            // weights the to weights replace the from weights.
            if (c.getWeight() != null) {
                weightArray = c.getWeight().getValues();
            }
        }

        if (x != null) {
            Column c = (Column) pool.get(Pool.COLUMN, x.getId());
            if (c == null) {
                throw new BadParameterException("x", x.getId(), "graphLayout"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            xArray = c.getValues();
        }

        if (y != null) {
            Column c = (Column) pool.get(Pool.COLUMN, y.getId());
            if (c == null) {
                throw new BadParameterException("y", y.getId(), "graphLayout"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            yArray = c.getValues();
        }

        // Node locations must be given as a pair; x without y, or y without x, throws.
        if (x != null && y == null || y != null && x == null) {
            throw new BadParameterException("x and y", from.getId(), "graphLayout"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Make the statistic
        stat.setLayoutVariables(nodesArray, nodesGroupArray, xArray, yArray, fromArray, toArray,
                weightArray, !(spec.getParent() instanceof EdgeSpecification));
    }

    /**
     * This method gets the scale system for a specified element in the provided pool.
     * 
     * @param elementSpec
     *            The element's specification.
     * @param pool
     *            The pool containing a referenced scale system.
     * @return The element's scale system.
     */
    public static ScaleSystemManager getScaleSystem(ElementSpecification elementSpec, Pool pool) {
        // The scale system is stored in the GENERAL map under the coordinate specification's id;
        // an absent entry yields null.
        CoordinatesSpecification coordinates = getCoordinateSpecForElement(elementSpec);
        return ((ScaleSystemManager) pool.get(Pool.GENERAL, coordinates.getId()));
    }

    private static CoordinatesSpecification getCoordinateSpecForElement(
            ElementSpecification elementSpec) {
        // Without its own coordinates, an element uses the graph's first coordinate system
        CoordinatesSpecification coordinates = elementSpec.getCoordinates();
        // An element without its own coordinates uses the first coordinate system of its parent,
        // so the parent must be a GraphSpecification with at least one coordinate specification.
        if (coordinates == null) {
            GraphSpecification graph = (GraphSpecification) elementSpec.getParent();
            coordinates = graph.getCoordinatesSpecifications()[0];
        }
        // Checked only when Java assertions are enabled.
        assert coordinates != null;
        return coordinates;
    }

    /**
     * Builds the base and clustered coordinates, wraps them with each declared transform, and
     * then, if more than two dimensions remain and they do not project into 2D, chains a
     * rectangular projection whose orientation follows the element's graph facet layout.
     */
    public Coordinates makeCoordinates(ElementSpecification elementSpec) throws VisualizationException {
        CoordinatesSpecification coordSpec = getCoordinateSpecForElement(elementSpec);
        Coordinates result = createBaseAndClusteredCoordinates(coordSpec, pool);

        result = addTransforms(coordSpec, result);
        if (result.getNumDimensions() > 2 && !result.projectsInto2D()) {
            result = Coordinates.makeChainedCoordinates(result,
                    new RectangularCoordinateSpecification(),
                    isTopDownLayout(elementSpec));
        }
        return result;
    }

    /**
     * Top-down unless the graph's facet layout explicitly sets topDown to false; a missing layout
     * or a null topDown both give true. The spec's parent must be a GraphSpecification.
     */
    private static boolean isTopDownLayout(Specification elementSpec) {
        FacetLayoutSpecification facetLayout = ((GraphSpecification) elementSpec.getParent()).getFacetLayoutChild();
        return facetLayout == null || !Boolean.FALSE.equals(facetLayout.getTopDown());
    }

    /**
     * Create the base coordinate system and the clustered coordinates for the coordinate spec.
     * 
     * @param coordSpec
     *            the coordinate system specification.
     * @param pool
     * @return the Coordinates including all clustering transformations.
     */
    public static Coordinates createBaseAndClusteredCoordinates(CoordinatesSpecification coordSpec,
            Pool pool) throws VisualizationException {
        // Total dimensions are the declared dimensions plus one per clustered dimension. For
        // example, x clustered plus y gives BaseCoordinates(3), and a single clustered x is padded
        // to two base dimensions, so it also gives 3.
        DimensionSpecification[] dimSpecs = coordSpec.getDimensionSpecifications();
        int baseDimensions = dimSpecs.length;
        int clusterDimensions = 0;
        for (DimensionSpecification dimSpec : dimSpecs) {
            if (dimSpec.getClusterVariable() != null) {
                clusterDimensions++;
            }
        }

        if (clusterDimensions > 0 && baseDimensions < 1) {
            throw new IllegalStateException("Clustering without any base dimension?"); //$NON-NLS-1$
        }
        if (clusterDimensions > 0 && baseDimensions == 1) {
            // With a single base dimension, clustering uses a
            // 2-dimensional base coordinate
            baseDimensions = 2;
        }
        Coordinates result = new BaseCoordinates(clusterDimensions + baseDimensions);

        // nest the clustered dimensions, from the last dimension to the first
        for (int i = dimSpecs.length - 1; i >= 0; i--) {
            // Walks from the last dimension to the first so that each nesting wraps the previous
            // result, which leaves the first clustered dimension outermost; i is the dimension's
            // position in the specification.
            VariableSpecification clusterVariable = dimSpecs[i].getClusterVariable();
            if (clusterVariable != null) {
                Domain domain = getDomain(clusterVariable, pool);
                // The number of clusters equals the number of categories in the cluster variable's
                // domain.
                int count = domain.getCategories().size();
                // Margins are converted to fractions of 1.0 through getFraction, which falls back
                // to Length.ZERO.
                float lower = getFraction(dimSpecs[i].getLowerMargin());
                float upper = getFraction(dimSpecs[i].getUpperMargin());

                Length clusterGap = dimSpecs[i].getClusterGap();
                float gap;
                if (clusterGap != null) {
                    gap = getFraction(clusterGap);
                } else {
                    // Without an explicit cluster gap, a gap of 0.1 is used.
                    gap = 0.1f;
                }

                result = Coordinates.makeNestedCoordinates(i, count, result, lower, upper, gap);
            }
        }
        return result;
    }

    /**
     * An explicit domain specification is looked up in the GENERAL map by its own id. Otherwise
     * the variable itself is looked up in GENERAL by the variable's id, whether or not it is an
     * expression variable, and computes its domain from the pool.
     */
    private static Domain getDomain(VariableSpecification clusterVariable, Pool pool) throws VisualizationException{
        DomainSpecification clusterDomain = clusterVariable.getDomain();
        Domain domain;
        if (clusterDomain != null) {
            domain = ((Domain) pool.get(Pool.GENERAL, clusterDomain.getId()));
        } else if (clusterVariable instanceof ExpressionVariableSpecification){
            Variable variable = (Variable) pool.get(Pool.GENERAL, clusterVariable.getId());
            domain = variable.getDomain(pool);
        } else {
            Variable variable =  (Variable) pool.get(Pool.GENERAL, clusterVariable.getId());
            domain = variable.getDomain(pool);
        }
        return domain;
    }

    /**
     * Passes Length.ZERO as the default to ParameterUtil.get and converts the resulting length to
     * a fraction of 1.0.
     */
    private static float getFraction(Length value) {
        return (float) ParameterUtil.get(value, Length.ZERO).getValueAsFraction(1.0f);
    }

    /**
     * Applies the transforms in the order the specification lists them, each wrapping the
     * coordinates built so far; the top-down flag comes from the coordinate specification's parent
     * graph.
     */
    private static Coordinates addTransforms(CoordinatesSpecification coordinates,
            Coordinates result) {
        for (CoordinateTransformSpecification transform : coordinates
                .getCoordinateTransformSpecifications()) {
            result = Coordinates.makeChainedCoordinates(result, transform, 
                    isTopDownLayout(coordinates));
        }
        return result;
    }
}
