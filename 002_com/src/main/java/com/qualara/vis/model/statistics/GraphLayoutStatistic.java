/*
 * Computes x,y positions for the nodes of a graph and returns them as a point subgraph, one point
 * per node or two endpoint points per link. setLayoutVariables supplies node IDs, groups, preset
 * coordinates and from/to/weight arrays, and must be called before compute. compute caches one
 * layout per Cases object in built, so createLayout runs once for each. createLayout builds nodes
 * and links, splits them into connected components, and lays out each with an initial layout and
 * the specification's improvement passes. It then merges the components, rescales to [0,1] and
 * pins fixed nodes. getResultRange and getPreferredDisplaySizeInPixels read the cached layouts and
 * the scales kept by createLayout.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DataUnsuitableException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphLayout.CircleLayout;
import com.qualara.vis.graphLayout.DagGraphLayout;
import com.qualara.vis.graphLayout.GraphLayout;
import com.qualara.vis.graphLayout.GraphLayoutUtility;
import com.qualara.vis.graphLayout.GraphNode;
import com.qualara.vis.graphLayout.GridLayout;
import com.qualara.vis.graphLayout.Link;
import com.qualara.vis.graphLayout.MoveLayout;
import com.qualara.vis.graphLayout.Node;
import com.qualara.vis.graphLayout.PolarizeLayout;
import com.qualara.vis.graphLayout.RandomLayout;
import com.qualara.vis.graphLayout.RandomizeLayout;
import com.qualara.vis.graphLayout.RectangleTree;
import com.qualara.vis.graphLayout.SwapLayout;
import com.qualara.vis.graphLayout.TreeGraphLayout;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.graph.FixedNodeSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;
import com.qualara.vis.specification.statistic.graph.ImproveSpecification;
import com.qualara.vis.specification.statistic.graph.InitialSpecification;
import com.qualara.vis.specification.statistic.graph.MoveSpecification;
import com.qualara.vis.specification.statistic.graph.PolarizeSpecification;
import com.qualara.vis.specification.statistic.graph.RandomizeSpecification;
import com.qualara.vis.specification.statistic.graph.SwapSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.Utilities;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/** This compute the position of the parameters in a layout for a graph. */
public class GraphLayoutStatistic extends PositionStatistic {

   /**
    * Supplies the initial layout type, the ordered improvement passes, the fixed nodes and the
    * hide-single-nodes option.
    */
   private final GraphLayoutStatisticSpecification specification;
   /**
    * Cache from a DataSubset's Cases to its finished SubGraph; entries are never removed, so later
    * setLayoutVariables calls do not change layouts already built.
    */
   private final HashMap built = new HashMap();
   /**
    * Node IDs and, index for index, the preset coordinates and groups; set only through
    * setLayoutVariables.
    */
   private String[] nodeArray;
   private String[] nodeGroupsArray;
   private String[] fromArray, toArray;
   private double[] weightArray, xArray, yArray;
   /**
    * When true, node IDs come from the data's string column and positions are seeded from data
    * dimensions 0 and 1, and the result has one point per node; otherwise it has two points per
    * link.
    */
   private boolean makeNodes;
   /**
    * Stored by createLayout so getPreferredDisplaySizeInPixels can read the margins of the first
    * two scales.
    */
   private Scale[] scales;

   /**
    * Create the statistic
    */
   public GraphLayoutStatistic(GraphLayoutStatisticSpecification specification) {
      super(INITIALIZE_NONE, false, false);
      this.specification = specification;
   }


   /**
    * Return the number of additional dimensions this site needs. Sites which have different forms for raw data and
    * aggregated data (e.g. the aggregated form has perhaps 8 dimensions, or some other extra position data) ask for
    * these dimensions by returning a value here. @return additional dimension count
    */
   @Override
   public int getAddedDimensionCount() {
      // Two, matching the x and y coordinates the layout writes into result dimensions 0 and 1.
      return 2;
   }


   public GraphLayoutStatisticSpecification getSpecification() {
      return specification;
   }

   /**
    * Compute the position at this Site using the renderable dimensions specified in the subgraph. Does no position
    * limiting based on any dimensions. May add some additional dimensions as specified in the SubGraph so that a figure
    * can be defined here by subsequent compute() variations. @param data subgraph of data to be positioned @param
    * scales @param areaUnderCurve @return result subgraph @throws VisualizationException if there's no way to compute
    * the result
    */
   @Override
   public SubGraph compute(DataSubset data, Scale[] scales, Double areaUnderCurve, Cases originalCases) throws VisualizationException {

      // A repeat call with the same Cases key returns the stored layout without running the layout
      // passes again.
      SubGraph layout = (SubGraph)built.get(data.getCases());
      if (layout != null) {
         return layout;
      }
      layout = createLayout(data, scales);
      built.put(data.getCases(), layout);
      return layout;
   }


   @Override
   public Dimension getPreferredDisplaySizeInPixels(float itemSize) {
      // The 400x400 default is returned unless exactly one layout is cached and it has at least
      // two dimensions.
      Dimension result = new Dimension(400, 400);
      if (built.size() != 1) {
         return result;
      }
      SubGraph sub = (SubGraph)built.values().iterator().next();
      double[][] data = sub.getData();
      if (sub.getDimensionCount() < 2) {
         return result;
      }

      Rectangle2D bounds = getBounds(sub.getData());
      // Fraction of the [0,1] axis left for data after the scale's lower and upper margins, e.g.
      // margins 0.05 and 0.05 give 0.9.
      double xMarginPercent = 1 - scales[0].getLowerMargin() - scales[0].getUpperMargin();
      double yMarginPercent = 1 - scales[1].getLowerMargin() - scales[1].getUpperMargin();
      double zeroOneWidth = bounds.getHeight() / xMarginPercent; // extent as spanned on [0,1] after
      double zeroOneHeight = bounds.getWidth() / yMarginPercent; // correcting for margins
      double aspect = zeroOneWidth / zeroOneHeight;
      // Smallest gap between any two points, measured as the larger of the x and y differences,
      // shrunk by the tighter margin fraction; with fewer than two points it is infinite.
      double min = getMinDistance(data[0], data[1]) * Math.min(xMarginPercent, yMarginPercent);

      // Pixels per unit so that the closest pair sits about one item apart, truncated to an int:
      // itemSize 10 and min 0.05 give 200, and an infinite min gives 0.
      double scale = (int)(itemSize / min);
      // The longer side gets the full scale and the other side is reduced by the aspect ratio.
      if (aspect < 1) {
         return new Dimension((int)scale, (int)(scale * aspect));
      }
      else {
         return new Dimension((int)(scale / aspect), (int)scale);
      }
   }


   @Override
   public ResultDomain[] getResultRange(DataSubset data, double areaUnderCurve, Scale[] independentScales)
      throws VisualizationException {

      ResultDomain[] ranges = super.getResultRange(data, areaUnderCurve, independentScales);
      // Empty data keeps the parent's ranges, which also keeps getBounds from reading a first
      // point that does not exist.
      if (data.getLength() == 0) {
         return ranges;
      }

      // Runs through compute, so the layout built here is cached and reused by later compute calls
      // for the same Cases.
      SubGraph subGraph = compute(data, independentScales, new Double(areaUnderCurve), null);
      Rectangle2D bounds = getBounds(subGraph.getData());
      // The first two ranges are replaced by the bounds of the laid-out points, skipping points
      // with NaN coordinates.
      ranges[0] = new ResultDomain(new Range(bounds.getMinX(), bounds.getMaxX()), false);
      ranges[1] = new ResultDomain(new Range(bounds.getMinY(), bounds.getMaxY()), false);
      return ranges;
   }


   /**
    * Stores the array references as given, without copying; any argument may be null, but
    * makeNodes needs either nodeArray or both from and to when makeNodes is false.
    */
   public void setLayoutVariables(String[] nodeArray, String[] nodeGroups, double[] xArray, double[] yArray,
                                  String[] fromArray, String[] toArray, double[] weightArray, boolean makeNodes) {

      this.makeNodes = makeNodes;

      this.nodeArray = nodeArray;
      this.xArray = xArray;
      this.yArray = yArray;
      nodeGroupsArray = nodeGroups;

      this.fromArray = fromArray;
      this.toArray = toArray;
      this.weightArray = weightArray;
   }

   /* If given coordinates, and the node's current position isn't NaN, it's a pinned node; give it those coordinates. */
   private void applyFixedNode(FixedNodeSpecification fixedNode, Node[] nodes) {

      String fixedNodeName = fixedNode.getNode();
      for (int j = 0; j < nodes.length; j++) {
         GraphNode graphNode = (GraphNode)nodes[j];
         if (fixedNodeName.equals(graphNode.id)) {
            Double x = fixedNode.getX();
            Double y = fixedNode.getY();
            Rectangle2D bounds = graphNode.getBounds();
            // The NaN sum is true when either centre coordinate is NaN, so nodes hidden by the
            // hide-single-nodes option stay hidden; each node whose id matches is moved.
            if (x != null && y != null && !Double.isNaN(bounds.getCenterX() + bounds.getCenterY())) {
               graphNode.moveTo(x, y);
            }
         }
      }
   }

   private SubGraph createLayout(DataSubset data, Scale[] scales) throws VisualizationException {

      this.scales = scales;

      // With makeNodes set, the node IDs are the string column just past the scaled dimensions.
      String[] nodes = nodeArray;
      if (makeNodes) {
         nodes = data.getStrings()[scales.length];
      }
      GraphNode[] allNodes = makeNodes(nodes, nodeGroupsArray, fromArray, toArray);

      // Seeds each node with the data's x,y in row order, relying on makeNodes keeping the order
      // of the given ID array.
      if (makeNodes) {
         double[] x = data.getData()[0];
         double[] y = data.getData()[1];
         for (int i = 0; i < allNodes.length; i++) {
            allNodes[i].moveTo(x[i], y[i]);
         }
      }
      // Preset coordinates are applied after the data seeds, so they win for any node they name.
      if (nodeArray != null && xArray != null && yArray != null) {
         placeNodes(allNodes, nodeArray, xArray, yArray);
      }

      Link[] allLinks = makeLinks(allNodes, fromArray, toArray, weightArray);
      Node[][] componentNodes = GraphLayoutUtility.splitIntoConnectedComponents(allNodes, allLinks);
      Link[][] componentLinks = GraphLayoutUtility.splitLinks(componentNodes, allLinks);
      Random random = new Random(13); // fixed seed gives repeatable layouts

      boolean preserveMetric = true;
      for (int componentIndex = 0; componentIndex < componentNodes.length; componentIndex++) {
         Log.info("GraphLayoutStatistic", "layout", "Laying out component #" + componentIndex + " of size " + componentNodes[componentIndex].length);

         // The threshold counts links in the whole graph, not in the component: more than 400
         // links makes crossings ignored by default.
         boolean defaultIgnoreCrossings = allLinks.length > 400;

         // Each component is laid out in the unit rectangle; combineComponentsIntoSingleLayout
         // then arranges them. The flag passed to rescaling is the value returned for the last
         // component laid out.
         preserveMetric = layoutConnectedComponent(componentNodes[componentIndex], componentLinks[componentIndex],
            random, new Rectangle(0, 0, 1, 1), defaultIgnoreCrossings);
      }
      GraphLayoutUtility.combineComponentsIntoSingleLayout(componentNodes);
      GraphLayoutUtility.rescaleToZeroOne(allNodes, preserveMetric);

      // Fixed nodes are placed after rescaling, so their coordinates are in the [0,1] layout
      // space.
      FixedNodeSpecification[] fixedNodes = specification.getFixedNodes();
      for (int fixedIndex = 0; fixedIndex < fixedNodes.length; fixedIndex++) {
         applyFixedNode(fixedNodes[fixedIndex], allNodes);
      }

      if (makeNodes) {
         double[][] result = this.makeNodesResult(allNodes, data);
         return new PointSubGraph(result, data.getWeights(), data.getCases());
      }
      else {
         // Each link yields two result rows, its from and to endpoints, so cases and weights are
         // doubled to match.
         Cases resultCases = Cases.makePairedCases(data.getCases());
         return new PointSubGraph(this.makeLinksResult(allLinks, data), duplicate(data.getWeights()), resultCases);
      }
   }


   /**
    * Repeats each weight for both endpoint rows: [a, b] becomes [a, a, b, b]; null stays null.
    */
   private double[] duplicate(double[] weights) {
      if (weights == null) {
         return weights;
      }
      double[] result = new double[2 * weights.length];
      for (int i = 0; i < weights.length; i++) {
         result[2 * i] = weights[i];
         result[2 * i + 1] = weights[i];
      }
      return result;
   }


   private Rectangle2D getBounds(double[][] data) {

      // The bounds start from the first point with real coordinates; points with a NaN coordinate are skipped.
      Rectangle2D result = null;
      for (int i = 0; i < data[0].length; i++) {
         if (!Double.isNaN(data[0][i] + data[1][i])) {
            if (result == null) {
               result = new Rectangle2D.Double(data[0][i], data[1][i], 0, 0);
            }
            else {
               result.add(data[0][i], data[1][i]);
            }
         }
      }
      // When no point has both coordinates finite, falls back to a zero-size rectangle at the
      // first point, whose coordinates then include a NaN.
      if (result == null) {
         result = new Rectangle2D.Double(data[0][0], data[1][0], 0, 0);
      }
      return result;
   }


   /**
    * Node size shrinks with the square root of the count: 4 nodes give 0.1 and 100 nodes give
    * 0.02.
    */
   private double getGoodSize(int nodeCount) {
      return 0.2 / Math.sqrt(nodeCount);
   }


   /**
    * Null weights give 1, which makes every link size 1 in makeLinks.
    */
   private double getMeanWeight(double[] weights) {
      if (weights == null) {
         return 1;
      }
      double sum = 0;
      for (int i = 0; i < weights.length; i++) {
         if (!Double.isNaN(weights[i])) {
            sum += weights[i];
         }
      }
      // NaN weights are left out of the sum but still counted in the divisor: [2, NaN, 4] gives 6
      // / 3 = 2.
      return sum / weights.length;
   }


   /**
    * Brute-force check of every pair, so cost grows with the square of the point count.
    */
   private double getMinDistance(double[] x, double[] y) {

      double min = Double.POSITIVE_INFINITY;

      for (int i = 0; i < x.length; i++) {
         for (int j = i + 1; j < x.length; j++) {
            double d = Math.max(Math.abs(x[i] - x[j]), Math.abs(y[i] - y[j]));
            min = Math.min(min, d);
         }
      }
      return min;
   }


   /**
    * Runs layout steps until the iteration limit, the time limit in seconds, or a potential that
    * is near zero or no longer falling by a meaningful amount. At least one step runs whenever
    * maxIters is positive.
    */
   private void improveLayout(GraphLayout layout, double maxTime, int maxIters) {
      long start = System.currentTimeMillis();

      double lastPotential = Double.POSITIVE_INFINITY;
      for (int i = 0; i < maxIters; i++) {
         String message = "Performing improvement Layout: " + layout.getName();

         // Checked before every step so an interrupted computation stops between steps.
         Utilities.checkInterrupted(message, Utilities.MINOR);

         Log.fine("GraphLayoutStatistic", "improveLayout", message);
         layout.step();

         // After the final allowed step the potential is not computed.
         if (i == maxIters - 1) {
            break;
         }

         if (System.currentTimeMillis() > start + maxTime * 1000) {
            break;
         }
         double potential = layout.potential();
         Log.fine("GraphLayoutStatistic", "improveLayout", layout.getName() + ": " + potential + " ("
            + lastPotential + ")");

         if (potential < 1.0e-6) {
            break;
         }
         else if (lastPotential - potential < 1.0e-6) {
            break;
         }
         else if ((lastPotential - potential) / (lastPotential + potential) < 1.0e-6) {
            break;
         }
         lastPotential = potential;
      }
   }


   private boolean layoutConnectedComponent(Node[] nodes, Link[] links, Random random,
                                            Rectangle bounds, boolean defaultIgnoreCrossings)
      throws BadParameterException {

      // Components come from splitIntoConnectedComponents and are expected to hold at least one
      // node.
      assert (nodes.length > 0);

      // A lone node goes to the origin, or to NaN,NaN when single nodes are hidden; NaN points are
      // then skipped by getBounds and applyFixedNode.
      if (nodes.length == 1) {
         if (specification.getHideSingleNodesChild() == null) {
            nodes[0].moveTo(0, 0);
         }
         else {
            nodes[0].moveTo(Double.NaN, Double.NaN);
         }
         return true;
      }
      Utilities.checkInterrupted("Graph layout component start", Utilities.MINOR);

      InitialSpecification initialLayout = specification.getInitialLayoutChild();
      // With no initial-layout type, GRID is used. TREE can therefore only be chosen when
      // initialLayout is non-null, which getRoot relies on.
      GraphLayoutType initialType = (initialLayout != null) && initialLayout.getType() != null ?
                                    initialLayout.getType() : GraphLayoutType.GRID;

      Log.fine("GraphLayoutStatistic", "layoutConnectedComponent", "Performing initial Layout: " + initialType);

      boolean preserveMetric = true;
      if (initialType == GraphLayoutType.GRID) {
         new GridLayout(nodes, links, random).step();
      }
      else if (initialType == GraphLayoutType.CIRCLE) {
         new CircleLayout(nodes).step();
      }
      else if (initialType == GraphLayoutType.DAG) {
         new DagGraphLayout(nodes, links).step();
      }
      else if (initialType == GraphLayoutType.TREE) {
         new TreeGraphLayout(nodes, links, initialLayout.getRoot()).step();
         preserveMetric = true;
      }
      else if (initialType == GraphLayoutType.RANDOM) {
         new RandomLayout(nodes, random).step();
         preserveMetric = false;
      }
      else if (initialType == GraphLayoutType.DATA) {
         preserveMetric = true;
      }

      // Improvement passes run in specification order, each continuing from the node positions
      // left by the one before.
      ImproveSpecification[] improvementSpecs = specification.getImprovementSpecifications();
      for (int i = 0; i < improvementSpecs.length; i++) {

         ImproveSpecification spec = improvementSpecs[i];

         boolean ignoreLinkCrossings = (spec.getIgnoreLinkCrossings() == null) ? defaultIgnoreCrossings :
                                       spec.getIgnoreLinkCrossings();

         // With no explicit setting, groups are respected only when the parent specification names
         // a group variable.
         Boolean respect = spec.getRespectGroups();
         boolean respectGroups = false;
         if (respect == null) {
            if (spec.getParent() instanceof GraphLayoutStatisticSpecification) {

               GraphLayoutStatisticSpecification parent = (GraphLayoutStatisticSpecification)(spec.getParent());
               respectGroups = parent.getGroupVariable() != null;
            }
         }
         else {
            respectGroups = respect;
         }

         // Defaults of a million iterations and a million seconds leave stopping to the potential
         // tests in improveLayout.
         int maxIters = (spec.getMaxIterations() == null) ? 1000000 : spec.getMaxIterations();
         double maxTime = (spec.getMaxTime() == null) ? (1.0e6) : spec.getMaxTime();

         // A specification of any type other than the four handled here does nothing.
         if (spec instanceof RandomizeSpecification) {
            RandomizeSpecification randomizeSpec = (RandomizeSpecification)spec;
            // With no failure count given, the randomize pass stops after 8 failures.
            int stoppingCount = (randomizeSpec.getFailuresNeededToStop() == null) ? 8 :
                                randomizeSpec.getFailuresNeededToStop();
            RandomizeLayout layout = new RandomizeLayout(nodes, links, random, stoppingCount);
            layout.setIgnoreLinkCrossings(ignoreLinkCrossings);
            improveLayout(layout, maxTime, maxIters);
         }
         else if (spec instanceof SwapSpecification) {
            SwapLayout layout = new SwapLayout(nodes, links, bounds, random, respectGroups);
            layout.setIgnoreLinkCrossings(ignoreLinkCrossings);
            improveLayout(layout, maxTime, maxIters);
         }
         else if (spec instanceof PolarizeSpecification) {
            PolarizeLayout layout = new PolarizeLayout(nodes, links);
            // Polarize is always run for a single step, whatever maxIterations says.
            improveLayout(layout, maxTime, 1);
            // Polarize and Move set the flag to true, so a later one overrides the false left by a
            // RANDOM initial layout.
            preserveMetric = true;
         }
         else if (spec instanceof MoveSpecification) {
            MoveSpecification moveSpec = (MoveSpecification)spec;

            // Holds the nodes' current bounds so MoveLayout can look up nearby nodes; it is built
            // fresh for each move pass.
            RectangleTree nodesTree = makeNodesTree(bounds, nodes);
            // Defaults: first move distance 0.05, reduced by a factor of 0.9.
            double initialD = moveSpec.getInitialDistance() == null ? 0.05 : moveSpec.getInitialDistance();
            double factor = moveSpec.getReductionFactor() == null ? 0.9 : moveSpec.getReductionFactor();

            MoveLayout layout = new MoveLayout(nodes, links, initialD, factor, random, nodesTree, respectGroups);
            layout.setIgnoreLinkCrossings(ignoreLinkCrossings);

            improveLayout(layout, maxTime, maxIters);
            preserveMetric = true;
         }
      }

      return preserveMetric;
   }


   private Link[] makeLinks(GraphNode[] nodes, String[] fromIDs, String[] toIDs, double[] weights)
      throws VisualizationException {

      // Without both endpoint arrays the graph has no links and every component is a single node.
      if (toIDs == null || fromIDs == null) {
         return new Link[0];
      }
      if (toIDs.length != fromIDs.length) {
         throw new DataUnsuitableException("graphLayout", "mis-matched lengths");
      }
      // Maps each ID to its node; a repeated ID is rejected because links could not tell the two
      // nodes apart.
      Map namesMap = new HashMap(nodes.length);
      for (int i = 0; i < nodes.length; i++) {
         if (namesMap.containsKey(nodes[i].id)) {
            throw new DataUnsuitableException("graphLayout", "duplicate node ID: " + nodes[i].id);
         }
         namesMap.put(nodes[i].id, nodes[i]);
      }
      ArrayList links = new ArrayList(fromIDs.length);

      double meanWeight = getMeanWeight(weights);
      for (int i = 0; i < fromIDs.length; i++) {
         if (fromIDs[i] == null || toIDs[i] == null) {
            // A null endpoint still adds a placeholder link with no nodes and size 0, so that row
            // keeps its position in the list.
            links.add(new Link(null, null, 0));
         }
         else {
            Node fromNode = (Node)namesMap.get(fromIDs[i]);
            Node toNode = (Node)namesMap.get(toIDs[i]);
            // Link size is the mean weight over this link's weight, so heavier links get smaller
            // sizes: mean 2 and weight 4 give 0.5. A NaN weight falls back to 1.
            double size = (weights == null) ? 1 : meanWeight / weights[i];
            if (Double.isNaN(size)) {
               size = 1;
            }
            // A link naming an ID that is not a node is dropped.
            if (fromNode != null && toNode != null) {
               links.add(new Link(fromNode, toNode, size));
            }
         }
      }
      return (Link[])links.toArray(new Link[links.size()]);
   }


   private double[][] makeLinksResult(Link[] links, DataSubset data) {

      // Rows 2i and 2i+1 hold link i's from and to centres; higher dimensions copy data row i into
      // both.
      double[][] result = new double[data.getDimensionCount()][2 * links.length];

      for (int i = 0; i < links.length; i++) {
         Rectangle2D bounds1 = links[i].getFrom().getBounds();
         Rectangle2D bounds2 = links[i].getTo().getBounds();
         result[0][2 * i] = bounds1.getCenterX();
         result[1][2 * i] = bounds1.getCenterY();
         result[0][2 * i + 1] = bounds2.getCenterX();
         result[1][2 * i + 1] = bounds2.getCenterY();
      }
      for (int d = 2; d < data.getDimensionCount(); d++) {
         for (int i = 0; i < links.length; i++) {
            result[d][2 * i] = data.getData()[d][i];
            result[d][2 * i + 1] = data.getData()[d][i];
         }
      }
      return result;
   }


   private GraphNode[] makeNodes(String[] nodes, String[] groups, String[] from, String[] to) throws BadParameterException {

      Collection nodeIDs;
      // Given IDs keep their order, duplicates included, and makeLinks rejects duplicates.
      // Otherwise the nodes are the distinct non-null from/to IDs, in HashSet order.
      if (nodes != null) {
         nodeIDs = Arrays.asList(nodes);
      }
      else {
         if (from == null || to == null) {
            // Neither node IDs nor both endpoint arrays leaves no way to build any nodes.
            throw new BadParameterException("nodes/from/to", "<null>", specification.getId());
         }
         nodeIDs = new HashSet();
         for (int i = 0; i < to.length; i++) {
            if (from[i] != null) {
               nodeIDs.add(from[i]);
            }
            if (to[i] != null) {
               nodeIDs.add(to[i]);
            }
         }
      }

      double size = getGoodSize(nodeIDs.size());

      GraphNode[] result = new GraphNode[nodeIDs.size()];
      int at = 0;
      for (Iterator iterator = nodeIDs.iterator(); iterator.hasNext();) {
         String id = (String)iterator.next();
         result[at] = new GraphNode(id, size);
         if (groups != null) {
            // Groups are matched to nodes by position in the ID collection.
            result[at].setGroup(groups[at]);
         }
         at++;
      }
      return result;
   }


   private double[][] makeNodesResult(GraphNode[] allNodes, DataSubset data) {
      int nodesCount = allNodes.length;
      double[][] result = new double[data.getDimensionCount()][];
      result[0] = new double[nodesCount];
      result[1] = new double[nodesCount];
      // Dimensions past x and y are taken from the data as they are; x and y are filled from node
      // centres below.
      for (int i = 2; i < data.getDimensionCount(); i++) {
         result[i] = data.getData()[i];
      } // ^^^ that's an alias instead of a copy!
      for (int i = 0; i < nodesCount; i++) {
         Rectangle2D bounds = allNodes[i].getBounds();
         result[0][i] = bounds.getCenterX();
         result[1][i] = bounds.getCenterY();
      }
      return result;
   }

   private RectangleTree makeNodesTree(Rectangle bounds, Node[] nodes) {
      // The tree depth is chosen from the node count.
      RectangleTree nodesTree = RectangleTree.make(bounds, RectangleTree.getGoodDepth(nodes.length));
      for (int i = 0; i < nodes.length; i++) {
         nodesTree.add(nodes[i].getBounds());
      }
      return nodesTree;
   }


   private void placeNodes(GraphNode[] nodes, String[] nodeArray, double[] xArray, double[] yArray) {
      // A later duplicate ID in nodeArray overwrites the earlier point; xArray and yArray are read
      // at nodeArray's indices.
      Map<String, Point2D> locs = new HashMap<String, Point2D>(nodes.length);
      for (int i = 0; i < nodeArray.length; i++) {
         locs.put(nodeArray[i], new Point2D.Double(xArray[i], yArray[i]));
      }
      for (Node aNode : nodes) {
         Point2D p = locs.get(((GraphNode)aNode).id);
         // Nodes with no preset entry keep their current position.
         if (p != null) {
            aNode.moveTo(p.getX(), p.getY());
         }
      }
   }

}
