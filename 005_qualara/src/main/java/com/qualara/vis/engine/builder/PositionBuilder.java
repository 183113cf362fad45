package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.coordinates.RectangularCoordinatesUtil;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.domain.DataDomain;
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
import com.qualara.vis.model.statistics.PatternLinkStatistic;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.model.statistics.RegionStatistic;
import com.qualara.vis.model.statistics.Replicate;
import com.qualara.vis.model.statistics.SelfOrganizingMap;
import com.qualara.vis.model.statistics.SmoothStatistic;
import com.qualara.vis.model.statistics.SummaryPositionStatistic;
import com.qualara.vis.model.statistics.TagCloud;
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
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.BoundarySpecification;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.statistic.AggregateStatisticSpecification;
import com.qualara.vis.specification.statistic.AugmentType;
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
import com.qualara.vis.specification.statistic.PatternLinkStatisticSpecification;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.specification.statistic.ReplicateStatisticSpecification;
import com.qualara.vis.specification.statistic.SOMStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.TagCloudStatisticSpecification;
import com.qualara.vis.specification.statistic.TreeLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.specification.statistic.WhenStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.ParameterUtil;

public class PositionBuilder {
	
    private final Pool pool;

    /**
     * Create a builder that uses the {@link Pool} for data.
     * @param pool the pool to use
     */
    public PositionBuilder(Pool pool) {
       this.pool = pool;
    }
    
  
    /** 
     * Create a PositionAesthetic object from an ElementSpecification
     * @param elementSpec the element specification
     * @param independentFacets whether facets are independent (statistics do not share their specification)
     * @param augmentType the default augment type for summary statistics that do not specify one
     * @param hasOverlays {@code false} to leave the position modifier unset when none is specified
     * @return a new position aesthetic instance
     * @throws VisualizationException if there is a problem in calculating
     */
    public PositionAesthetic build(ElementSpecification elementSpec, boolean independentFacets, AugmentType augmentType,
    		boolean hasOverlays) throws VisualizationException {

        //  Build the statistics.
        PositionStatistic statistic =
            makeElementStatistics(elementSpec, independentFacets, augmentType);

        //  Get static data from the Pool.
        ScaleModel[] scaleModels = getScaleSystem(elementSpec, pool).getScaleSpecs();
        Coordinates coordinates = makeCoordinates(elementSpec);
        PositionModifierType modifier = getModifier(elementSpec, hasOverlays);

        //  Create the instance to be returned.
        statistic.setYDimension(scaleModels.length > 1 ? 1 : 0);
        PositionAesthetic result = new PositionAesthetic(scaleModels, statistic,
                                                         modifier, coordinates);

        // Functional 3D elements are triangulated here, before scales are computed, so the scales
        // see the triangulated output; the y dimension must be set again on the new chain.
        if (is3D(elementSpec) && isFunctional(elementSpec)) {
            // We triangulate now, so that scale calculation is right.
            PositionStatistic fixedStatistic = new ChainedStatistic(statistic, new Triangulate());
            fixedStatistic.setYDimension(scaleModels.length > 1 ? 1 : 0);
            result = new PositionAesthetic(scaleModels, fixedStatistic, modifier, coordinates);
        }

        return result;
    }


    //  Build the StatisticCalculator object as a ChainedStatistic comprising
    //  the individual Statistic objects.
    private PositionStatistic makeElementStatistics(
        ElementSpecification elementSpec, boolean independentFacets, AugmentType augmentType)
        throws VisualizationException {

        StatisticSpecification[] statSpecs = elementSpec.getStatistics();

        // There are no statistics. Basically this means Identity, unless...
        if (statSpecs.length == 0) {

            // If it is functional, then we force it to sort for us.
            if (isFunctional(elementSpec) && !is3D(elementSpec)) {
                return FunctionalIdentity.INSTANCE;
            }
            // Otherwise, simple identity, keep the order from before
            else {
                return Identity.INSTANCE;
            }
        }

        PositionStatistic result = makeStatisticChain(statSpecs, independentFacets, augmentType, pool);

        // If we are functional, and the last statistic doesn't guarantee
        // sort order, then add a functional identity on top.
        if (isFunctional(elementSpec)
            && (!result.outputSorted())) {
            result = new ChainedStatistic(result, FunctionalIdentity.INSTANCE);
        }

        return result;
    }
    
    /**
     * Create a chained single statistic from all the statistic specifications in the array provided.
     * @param statSpecs the statistic specifications, in order
     * @param independentFacets whether faceting is independent 
     * @param augmentType the default augment type for summary statistics that do not specify one
     * @param pool the pool to use for data
     * @return a new single statistic
     * @throws VisualizationException if there is a problem creating the chain
     */
     static PositionStatistic makeStatisticChain(StatisticSpecification[] statSpecs,boolean independentFacets,AugmentType augmentType, Pool pool)
         throws VisualizationException {
         // The loop only runs for a non-empty array; with an empty array the result stays null,
         // which is why makeElementStatistics handles zero statistics before calling this.
         PositionStatistic result = null;

         // .. Create the individual statistics.
         for (StatisticSpecification statSpec : statSpecs) {
             PositionStatistic stat = makeStatistic(statSpec, augmentType, pool);
             // Facets share one statistic specification unless they are independent.
             stat.setFacetsShareSpec(!independentFacets);

             if (result == null) {
                 result = stat;
             } else {
                 // Statistics chain left to right, so each one consumes the output of all the
                 // earlier ones in specification order.
                 result = new ChainedStatistic(result, stat);
             }
         }
         return result;
     }

     private static boolean is3D(ElementSpecification specification) {
         return (specification.getZ() != null);
     }

     //  Returns true if the given element spec refers to a functional element
     //  i.e. LINE or AREA
     private static boolean isFunctional(ElementSpecification specification) {
         return (specification instanceof LineSpecification
             || specification instanceof AreaSpecification
         );
     }

     //  Figure out which objects to create based on what's in the specification.
     private static PositionStatistic makeStatistic(StatisticSpecification specification, AugmentType augmentType,
    		 Pool pool) throws VisualizationException {

         if (specification instanceof GraphLayoutStatisticSpecification) {
             GraphLayoutStatisticSpecification spec =
                 (GraphLayoutStatisticSpecification) specification;
             GraphLayoutStatistic result = new GraphLayoutStatistic(spec);
             addEdgeInformation(result, spec, pool);
             return result;
         } else if (specification instanceof DistributionStatisticSpecification) {
            return new Distribution((DistributionStatisticSpecification) specification);
        } else if (specification instanceof SmoothStatisticSpecification) {
             SmoothStatisticSpecification spec =
                 (SmoothStatisticSpecification) specification;
             Specification parent = specification.getParent();
             // Smoothing interpolates across breaks unless the parent is a boundary whose break
             // representation is something other than INTERPOLATE.
             boolean interpolate = true;
             if (parent instanceof BoundarySpecification) {
                 interpolate = ((BoundarySpecification) parent)
                    .getBreakRepresentation() == BreakRepresentationType.INTERPOLATE;
             }
             return new SmoothStatistic(spec, interpolate);
         } else if (specification instanceof CollectRowsStatisticSpecification) {
             return new CollectRows();
         } else if (specification instanceof AggregateStatisticSpecification) {
             return new Aggregate();
         } else if (specification instanceof TreeLayoutStatisticSpecification) {
             TreeLayoutStatisticSpecification spec =
                 (TreeLayoutStatisticSpecification) specification;
             return new TreeLayout(spec);
         } else if (specification instanceof LinkStatisticSpecification) {
             LinkStatisticSpecification spec =
                 (LinkStatisticSpecification) specification;
             // A link with no type set is treated the same as BY_DIMENSION.
             if (spec.getType() == null || spec.getType() == LinkType.BY_DIMENSION) {
                 return new LinkByDimensionStatistic(spec);
             }
             return new LinkStatistic(spec);
         } else if (specification instanceof SummaryStatisticSpecification) {
        	 SummaryStatisticSpecification spec = (SummaryStatisticSpecification) specification;
        	 SummaryStatistic summary = SummaryStatistic.getInstance(spec, false);
        	 // The summary's own augment overrides the default passed in by the caller.
        	 AugmentType augment = spec.getAugment() == null ? augmentType : spec.getAugment();
        	 
        	 return new SummaryPositionStatistic(summary, augment);

         } else if (specification instanceof RegionStatisticSpecification) {
             RegionStatisticSpecification spec =
                 (RegionStatisticSpecification) specification;
             return new RegionStatistic(spec);
         } else if (specification instanceof BinStatisticSpecification) {
             BinStatisticSpecification spec = (BinStatisticSpecification) specification;
             // The Voronoi grid type takes a different statistic that ignores the bin
             // specification.
             if (spec.getGridType() == GridType.VORONOI) {
                 return new Voronoi();
             }
             return new Bin(spec);
         } else if (specification instanceof MapStatisticSpecification) {
             MapStatisticSpecification spec = (MapStatisticSpecification) specification;
             return new MapPositionStatistic(spec);
         } else if (specification instanceof TukeyStatisticSpecification) {
             return new TukeyStatistic();
         } else if (specification instanceof ParetoAcceptanceStatisticSpecification) {
             return new ParetoAcceptanceStatistic();
         } else if (specification instanceof ClusteringStatisticSpecification) {
             return new ClusteringStatistic();
         } else if (specification instanceof AttachSpecification) {
             return makeAttachStatistic((AttachSpecification) specification, pool);
         } else if (specification instanceof DensityStatisticSpecification) {
             return new DensityStatistic((DensityStatisticSpecification) specification);
         } else if (specification instanceof WhenStatisticSpecification) {
             return new WhenStatistic((WhenStatisticSpecification) specification);
         } else if (specification instanceof SOMStatisticSpecification) {
             return new SelfOrganizingMap((SOMStatisticSpecification) specification);
         } else if (specification instanceof TagCloudStatisticSpecification) {
             return new TagCloud((TagCloudStatisticSpecification) specification);
         } else if (specification instanceof PatternLinkStatisticSpecification) {
             return new PatternLinkStatistic((PatternLinkStatisticSpecification) specification);
         } else if (specification instanceof ReplicateStatisticSpecification) {
             return new Replicate();
         }
         // Every statistic specification type needs a branch above; a new type with no branch
         // fails at build time with this exception.
         throw new IllegalStateException(
             "StatisticSpecification " + specification
             + " does not have an implementation defined"
         );
     }

     //  Make an attach statistic. A statistic that helps edges attach to nodes
     //  created by layout.
    private static PositionStatistic makeAttachStatistic(
        AttachSpecification attachSpec, Pool pool)
        throws BadParameterException {

        //  Get the edge and node.
        String target = attachSpec.getTarget().getId();
        // The attach target must already be built into the pool as an element graphic, so the node
        // element has to be built before the edges that attach to it.
        Object o = pool.get(Pool.SGRAPH, target);
        if (o == null || !(o instanceof ElementGraphic)) {
            throw new BadParameterException("target", target, attachSpec.getId());
        }
        ElementGraphic nodeGraphic = (ElementGraphic) o;
        // Checked before dereferencing, because a missing target key would otherwise fail with a
        // null pointer rather than a parameter error.
        if (attachSpec.getTargetKey() == null) {
            throw new BadParameterException("targetKey", null, attachSpec.getId());
        }
        String targetKey = attachSpec.getTargetKey().getId();
        Column nodeKeys =
            (Column) pool.get(Pool.COLUMN, targetKey);
        if (nodeKeys == null) {
            throw new BadParameterException("targetKey", targetKey, attachSpec.getId());
        }

        //  Read the hide single nodes setting from the graph layout of the node
        //  graphic's specification, so that it gets into the nodeGraphic.
        GraphLayoutStatisticSpecification[] layouts =
            (GraphLayoutStatisticSpecification[])
            ((Specification)nodeGraphic.getIdentifier()).findDescendantsOfType(GraphLayoutStatisticSpecification.class);
        boolean hideSingleNodes = false;
        // Only the first graph layout under the node element is consulted, and hiding single nodes
        // is on only when it is explicitly TRUE.
        if (layouts.length > 0 && layouts[0].getHideSingleNodesChild() != null) {
            hideSingleNodes = Boolean.TRUE.equals(layouts[0].getHideSingleNodesChild().getWhenEdgesHidden());
        }

        //  Put the node key values in the ElementGraphic so that
        //  later we can do ordering, value matching, etc.
        nodeGraphic.setAttachKeys(nodeKeys.getValuesAsStrings(), hideSingleNodes);
        return new AttachStatistic(nodeGraphic, targetKey);
    }

     //  Add all the edge information to the graph layout statistic if there are
     //  any edges.
     private static void addEdgeInformation(
         GraphLayoutStatistic layoutStat,
         GraphLayoutStatisticSpecification layoutSpec, Pool pool)
         throws BadParameterException {

         //  Get the data for the edges.
         VariableSpecification nodeVar = layoutSpec.getNodesVariable(),
             groupVar = layoutSpec.getGroupVariable(),
             fromVar = layoutSpec.getEdgeFromVariable(),
             toVar = layoutSpec.getEdgeToVariable(),
             xVar = layoutSpec.getNodeLocationsX(),
             yVar = layoutSpec.getNodeLocationsY();

         String[] nodeId = null, groupId = null, fromId = null, toId = null;
         double[] weights = null;
         double[] nodesX = null, nodesY = null;

         if (nodeVar != null) {
             Column col = (Column) pool.get(Pool.COLUMN, nodeVar.getId());
             if (col == null) {
                 throw new BadParameterException("nodes", nodeVar.getId(), "graphLayout");
             } else {
                 nodeId = col.getValuesAsStrings();
             }
         }
         if (groupVar != null) {
             Column col = (Column) pool.get(Pool.COLUMN, groupVar.getId());
             if (col == null) {
                 throw new BadParameterException("groups", groupVar.getId(), "graphLayout");
             } else {
                 groupId = col.getValuesAsStrings();
             }
         }
         if (fromVar != null) {
             Column col = (Column) pool.get(Pool.COLUMN, fromVar.getId());
             if (col == null) {
                 throw new BadParameterException("from", fromVar.getId(), "graphLayout");
             } else {
                 fromId = col.getValuesAsStrings();
                 if (col.getWeight() != null) {
                    weights = col.getWeight().getValues(); //will be repeated for to, but that's better than extra logic
                 }
             }
         }

         if (toVar != null) {
             Column col = (Column) pool.get(Pool.COLUMN, toVar.getId());
             if (col == null) {
                 throw new BadParameterException("to", toVar.getId(), "graphLayout");
             } else {
                 toId = col.getValuesAsStrings();
                 if (col.getWeight() != null) {
                    // When both from and to columns carry weights, the to weights win because they
                    // are read last.
                    weights = col.getWeight().getValues();
                 }
             }
         }

         if (xVar != null) {
             Column col = (Column) pool.get(Pool.COLUMN, xVar.getId());
             if (col == null) {
                 throw new BadParameterException("x", xVar.getId(), "graphLayout");
             } else {
                 nodesX = col.getValues();
             }
         }
         if (yVar != null) {
             Column col = (Column) pool.get(Pool.COLUMN, yVar.getId());
             if (col == null) {
                 throw new BadParameterException("y", yVar.getId(), "graphLayout");
             } else {
                 nodesY = col.getValues();
             }
         }

         //  Throw an exception if one locations variable but not the other is null.
         if ((xVar == null && yVar != null) || (yVar == null && xVar != null)) {
             throw new BadParameterException("x and y", "?", "graphLayout");
         }

         // Single nodes are hidden unless the layout belongs to an edge element.
         boolean hideSingleNodes = !(layoutSpec.getParent() instanceof EdgeSpecification);

         layoutStat.setLayoutVariables(nodeId, groupId, nodesX, nodesY, fromId, toId, weights, hideSingleNodes);
     }



     /** Returns the ScaleSystemManager appropriate to a given element.
      * <p/>
      * Applies non-null "coordinates" on the element spec to get the
      * matching scale system.  If "coordinates" is null, it is assumed that
      * the given element uses the graph's coordinate system.
      *
      * @param elementSpec the element specification
      * @param pool the pool to use
      * @return the manager for the scale system to use
      */
    public static ScaleSystemManager getScaleSystem(ElementSpecification elementSpec, Pool pool) {
         CoordinatesSpecification coordinatesSpec =
                 getCoordinateSpecForElement(elementSpec);

         // The scale system manager is stored in the pool under the coordinate specification's id.
         return (ScaleSystemManager) pool.get(
                 Pool.GENERAL, coordinatesSpec.getId());
     }


     private static CoordinatesSpecification getCoordinateSpecForElement(ElementSpecification elementSpec) {
         CoordinatesSpecification coordinatesSpec =
                 elementSpec.getCoordinates();
         if (coordinatesSpec == null) {
             //  Grab the coordinate system from the graph.
             GraphSpecification graphSpec = (GraphSpecification) elementSpec.getParent();
             // With no coordinates of its own, the element uses the graph's first coordinate
             // system; this assumes the parent is a GraphSpecification with at least one.
             coordinatesSpec = graphSpec.getCoordinatesSpecifications()[0];
         }
         assert coordinatesSpec != null;
         return coordinatesSpec;
     }

    public Coordinates makeCoordinates(ElementSpecification elementSpec)
         throws VisualizationException {

        CoordinatesSpecification coordinatesSpec = getCoordinateSpecForElement(elementSpec);
        // Transforms are applied on top of the base and clustered dimensions, so they act on the
        // nested layout.
        Coordinates result = createBaseAndClusteredCoords(coordinatesSpec, pool);

        // .. Add in the transforms.
        result = addTransforms(coordinatesSpec, result);


        // .. There is always the possibility that something is 3D and
        // .. hasn't had a 3D-specific transform like Projection or Translate
        // .. to bring into 2D. In these cases, we do assume they
        // .. meant Rectangular.
        if (result.getNumDimensions() > 2 && !result.projectsInto2D()) {
            RectangularCoordinateSpecification rectangular =
                    new RectangularCoordinateSpecification();
            DoubleDimension2D dims = RectangularCoordinatesUtil.getDefaultOffset(coordinatesSpec);
            rectangular.setDx(dims.getWidth());
            rectangular.setDy(dims.getHeight());
            result = Coordinates.makeChainedCoordinates(result, rectangular, isTopDownLayout(elementSpec));
        }

        return result;
    }

    //  We are talking 0,0 in the upper left, or 1,1 in the upper right (AKA 0,0 in the bottom left)
    private static boolean isTopDownLayout(Specification specification) {
        FacetLayoutSpecification facetLayout =
                ((GraphSpecification)specification.getParent()).getFacetLayoutChild();
        //  Without a facet layout, or unless it explicitly says otherwise,
        //  we are top down.
        return facetLayout == null ||
                (!Boolean.FALSE.equals(facetLayout.getTopDown()));
    }

   // Create the base coordinates with the base, cluster, and nesting
     // dimensions, and the dimension models.
    public static Coordinates createBaseAndClusteredCoords(CoordinatesSpecification spec, Pool pool)
             throws VisualizationException {

         // How many dimensions will we need?
         DimensionSpecification[] dims = spec.getDimensionSpecifications();
         int numUnclustered = dims.length;

         // Divide the dimensions into two groups: base dimensions and cluster dims
         int numClusterDimensions = 0;
         // A dimension counts as clustered when it has a cluster variable; each one adds a nested
         // dimension on top of the base ones, so two clustered dimensions out of three give 3 + 2
         // = 5 dimensions.
         for (DimensionSpecification dimension : dims) {
            if (dimension.getClusterVariable() != null) numClusterDimensions++;
         }

         if (numClusterDimensions > 0 && numUnclustered < 1) {
             throw new IllegalStateException("Clustering without any base dimension?");
         }

         // If we have clustering and only one uncluster dimension, we need two base dimensions
         // because a 1D coordinate system is not allowed.
         if (numClusterDimensions > 0 && numUnclustered == 1) {
            // A single clustered dimension would leave a 1D base system, which is not allowed, so
            // a second base dimension is added: one clustered dimension gives 2 + 1 = 3
            // dimensions, not 2.
            numUnclustered++;
         }

         // .. First, the unclustered dimensions.
         int numDimensions = numUnclustered + numClusterDimensions;
         Coordinates result = new BaseCoordinates(numDimensions);


         // Nested clusters: it's convenient to do the leftmost dimension last.
         for (int dimIndex = dims.length - 1; dimIndex >= 0; --dimIndex) {
             DimensionSpecification dim = dims[dimIndex];
             VariableSpecification clusterVariableSpec = dim.getClusterVariable();

             //  If there is a cluster variable, nest that dimension inside the one
             //  to the left.  Remember, 0 is leftmost.
             if (clusterVariableSpec != null) {
                 //  Get the domain specification.
                 DataDomain domain = getDomain(clusterVariableSpec, pool);

                 //  Alter the coordinate system.
                 int numCategories = domain.getCategories().size();
                 
                 // Margins default to zero when the dimension gives no length.
                 float lowerMargin = getFraction(dims[dimIndex].getLowerMargin());
                 float upperMargin = getFraction(dims[dimIndex].getUpperMargin());
                 //  The margin around each category for the clusters.
                 Length clusterGap = dims[dimIndex].getClusterGap();
                 float clusterGapPercent;
                 if (clusterGap != null)
                     clusterGapPercent = getFraction(clusterGap);
                 else
                    clusterGapPercent = .1f;
                 
                 // Nesting adds one slot per category of the cluster domain; with 4 categories and
                 // a gap of 0.1, each category reserves a tenth of its band as spacing between
                 // clusters.
                 result = Coordinates.makeNestedCoordinates(dimIndex,
                         numCategories, result, lowerMargin, upperMargin,
                         clusterGapPercent);
             }
         }

         return result;
     }
    
    
    private static DataDomain getDomain(VariableSpecification clusterVariableSpec, Pool pool) throws VisualizationException {
        DomainSpecification domainSpec = clusterVariableSpec.getDomain();
        DataDomain domain;
        // If specified, get domain by name
        if (domainSpec != null) {
           domain = (DataDomain)pool.get(Pool.GENERAL, domainSpec.getId());
        }

        // .. Expression. Get from the variable.
        else if (clusterVariableSpec instanceof ExpressionVariableSpecification) {
           Variable variable = (Variable) pool.get(Pool.GENERAL, clusterVariableSpec.getId());
           domain = variable.getDomain(pool);
        }

        // Source variable. Get from the variable.
        else {
           Variable variable = (Variable) pool.get(Pool.GENERAL, clusterVariableSpec.getId());
           domain = variable.getDomain(pool);
        }
        return domain;
    }


    private static float getFraction(Length dimensionLength) {
        // .. defaults to zero when no length is given.
        return (float) (ParameterUtil.get(dimensionLength, Length.ZERO)
                .getValueAsFraction(1.0F));
    }


    //  Add all the coordinate systems to the Coordinates object.
    private static Coordinates addTransforms(CoordinatesSpecification spec, Coordinates coords) {
        CoordinateTransformSpecification[] coordinateSpecs = spec.getCoordinateTransformSpecifications();
        for (CoordinateTransformSpecification coordinateSpec : coordinateSpecs) {
            // Transforms chain in specification order, each one wrapping the coordinates built so
            // far.
            coords = Coordinates.makeChainedCoordinates(coords, coordinateSpec, isTopDownLayout(spec));
        }
        return coords;
    }
    

    /**
     * Get the position modifier type for the given element spec.  If there are none specified, decide if we default
     * to none (points, lines or specified position modifiers) or stack (the default for interval elements).
     * @param elementSpec the element specification
     * @param hasOverlays {@code false} to return null if nothing is specified, regardless of the type of element
     * @return {@code null} if nothing is specified and overlays is {@code false}, the position modifier type otherwise
     */
    public static PositionModifierType getModifier(
            ElementSpecification elementSpec, boolean hasOverlays) {
        PositionModifierType modifier = elementSpec.getPositionModifier();
        if (modifier != null) {
            return modifier;
        }
        // Without overlays, an unspecified modifier stays null whatever the element type.
        if (!hasOverlays) {
            return null;
        }
        // Areas stack only when the interval rules would stack them; a DODGE from those rules
        // becomes NONE for areas.
        if (elementSpec instanceof AreaSpecification) {
            PositionModifierType interval = getIntervalPositionModifier(elementSpec);
            if (interval == PositionModifierType.STACK) {
               return interval;
            }
            return PositionModifierType.NONE;
        }
        if (elementSpec instanceof IntervalSpecification) {
            return getIntervalPositionModifier(elementSpec);
        } else {
            return PositionModifierType.NONE;
        }
    }

    /**
     * Test if interval elements should default to stack (default) or intelligently determine what they should do.
     * <p>
     * Stacking isn't always appropriate:
     * <ul>
     *     <li>Clustering doesn't make sense
     *     <li>Stacking non-additive data doesn't make sense:
     *     <ul>
     *         <li>Summaries of summaries
     *         <li>Medians
     *         <li>Covariance
     *         <li>etc
     *     </ul>
     *     <li>Categorical y-axis doesn't make sense
     *     <li>Stacking "scatter-like" interval elements is almost always wrong (box-whisker plots break badly).
     * </ul>
     * @param elementSpec the element specification
     * @return the position modifier to use
     */
    private static PositionModifierType getIntervalPositionModifier(ElementSpecification elementSpec) {

        CoordinatesSpecification coordinateSpec = elementSpec.getCoordinates();
        if (coordinateSpec == null) {
            coordinateSpec = ((GraphSpecification) elementSpec.getParent())
                .getCoordinatesSpecifications()[0];
        }
        DimensionSpecification[] dimensionSpecifications = coordinateSpec.getDimensionSpecifications();

        // .. If there are no dimensions, you might as well just draw at 0,0
        // .. This will never produce good results, but if they are doing element variables,
        // .. it might be what they want.
        int numDimensions = dimensionSpecifications.length;
        // With no dimensions, nothing is stacked or dodged.
        if (numDimensions == 0) {
            return PositionModifierType.NONE;
        }

        // .. Clustering. Simple case, they have a clustering dimension.
        // .. Clustering is icky, because  we have no way of knowing if the stat
        // .. is additive or not.
        // .. For example, if they request a min or max stat, you'd get
        // .. crazy (and wrong) results by stacking.
        boolean isClustered = false;
        for (DimensionSpecification dimension : dimensionSpecifications) {
            if (dimension.getClusterVariable() != null) {
                isClustered = true;
                break;
            }
        }
        // Clustering already separates the bars, and stacking may not suit the statistic, so
        // clustered elements get no modifier.
        if (isClustered) {
            return PositionModifierType.NONE;
        }
        
        //We default to stack, but some statistics are counter indicated
        PositionModifierType result = PositionModifierType.STACK;
        
        
        // Helps us decide what to do.
        for (StatisticSpecification stat : elementSpec.getStatistics()) {
            //Summaries are the exception that we have to defend against
            if (stat instanceof SummaryStatisticSpecification) {
                //If it is not additive, we dodge instead
                if (!((SummaryStatisticSpecification) stat).getMethod().isAdditive()) {
                    result = PositionModifierType.DODGE;
                }
            } else if (!(stat instanceof AggregateStatisticSpecification
                || stat instanceof BinStatisticSpecification
                || stat instanceof CollectRowsStatisticSpecification
                || stat instanceof DensityStatisticSpecification
                || stat instanceof ReplicateStatisticSpecification
                || stat instanceof SmoothStatisticSpecification
                || stat instanceof WhenStatisticSpecification)) {
                //This statistic isn't known to be stackable. Give up and don't stack
                return PositionModifierType.NONE;
            }            
        }
        
        
        if (result.isStacking()) {
            // With two or more dimensions the values run along y, at index 1, and with one
            // dimension along x, at index 0.
            boolean vertical = numDimensions > 1;

            //  Note that for vertical specs, we need to check Y.
            VariableSpecification axisSpec = vertical ?
                    elementSpec.getY() : elementSpec.getX();

            DimensionSpecification dimensionSpecification =
                    vertical ? dimensionSpecifications[1] : dimensionSpecifications[0];

            // The axis has to be linear; without a scale, the default is linear.
            boolean isLinear = true;
            ScaleSpecification scaleSpecification = dimensionSpecification.getScaleChild();
            if (scaleSpecification != null) {
                // An explicit scale must be LINEAR to stack; log and other methods dodge instead.
                isLinear = (scaleSpecification.getMethod() == ScaleMethodType.LINEAR);
            }

            // .. All of the following cause you to swerve to DODGE.
            // .. Master plan: assume you can stack until you learn otherwise.

            if (!isLinear) { // A non-linear axis is a no-no.
                result = PositionModifierType.DODGE;
            } else if (axisSpec != null) {
                // A categorical axis in front is a bad idea, even if there's
                // not enough data to make a categorical color
                if (Boolean.TRUE.equals(axisSpec.getCategorical())) {
                    return PositionModifierType.NONE;
                }
                
                // A date axis works badly as a stacked scale.
                if (axisSpec instanceof SourceVariableSpecification) {
                    SourceVariableSpecification sourceAxisSpec = (SourceVariableSpecification) axisSpec;
                    // A source variable with an input date format is treated as a date axis and
                    // dodged.
                    if (sourceAxisSpec.getInputDateFormatPattern() != null) {
                        return PositionModifierType.DODGE;
                    }
                }
            }
        }
        return result;
     }

}
