/*
 * Lays out a tree given as id and parent rows, either as nested rows of bands (simple layout) or
 * as a treemap that splits each rectangle along its longer side, all inside the unit square.
 * initialize must run first: it reads ids, parents and optional sizes, builds TreeNode objects
 * under an unnamed root, sizes them, and stores each node's rectangle in locations and, for
 * treemaps, its depth in heights. compute then turns each row's rectangle into a closed five-point
 * polygon carrying the row's cases. Padding and spacing are fields set during layout and read by
 * the recursive TreeNode placement methods.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.DataUnsuitableException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PolygonSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.TreeLayoutMethodType;
import com.qualara.vis.specification.statistic.TreeLayoutStatisticSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** TreeLayout - does tree layout and treemap layout.
 *  Leaf nodes without a size are given a size of 1.
 *  The x and y results are placed in unit ranges.
 */
public class TreeLayout extends PositionStatistic{

    /**
     * Gap between siblings, set in layoutAreas as the specified fraction divided by maxDepth and
     * by 2, and read by both placement methods.
     */
    private double spacing = 0.;
    /**
     * Inset inside each parent on every side, derived in the same way as spacing.
     */
    private double padding = 0.;
    private final TreeLayoutStatisticSpecification specification;
    /**
     * Filled by initialize and read by compute: each node id mapped to its rectangle in unit
     * coordinates.
     */
    private LinkedHashMap locations;    // id -> Rectangle2D
    /**
     * Treemap only: each id mapped to its nesting depth from placeTreeMap, 0 at the layout root;
     * it stays null for the simple layout, which is how compute and getResultRange tell the two
     * methods apart.
     */
    private LinkedHashMap heights;    // id -> Integer
    /**
     * Edges on the longest path from the unnamed root to a leaf, as returned by getDepth.
     */
    private int maxDepth;
    private final int ROOT_ROW_NUMBER = -1;

    /**
     * @param specification the tree layout specification; its method gives simple or treemap layout
     */
    public TreeLayout(TreeLayoutStatisticSpecification specification) {
           super(INITIALIZE_DATA, false, false);
           this.specification = specification;
    }

    /**
     * Replaces the x and y domains with the unit range the layout draws into; the third domain
     * spans 0 to maxDepth only after initialize has built heights for a treemap.
     */
    public ResultDomain[] getResultRange(DataSubset data, double areaUnderCurve, Scale[] scales) throws VisualizationException {
        ResultDomain[] resultDomains = super.getResultRange(data, areaUnderCurve, scales);
        resultDomains[0] = new ResultDomain(Range.UNIT, false);
        resultDomains[1] = new ResultDomain(Range.UNIT, false);
        if (heights != null && resultDomains.length > 2) {
            resultDomains[2] = new ResultDomain(new Range(0, maxDepth), false);
        }
        return resultDomains;
    }

    public void initialize(DataSubset data, Scale[] scales) throws VisualizationException {

        // Stays null when there is no size column, so every node starts with a NaN size and every
        // leaf ends up with size 1.
        double[] sizes = null;
        double[][] baseData = data.getData();

        // If the last dimension is not a string one it holds the sizes, and parents and ids come from the two before it
        String[] parents = data.getStrings()[data.getDimensionCount() - 1];
        String[] ids;

        // A null string column marks the last dimension as numeric: with three dimensions, ids
        // come from 0, parents from 1 and sizes from 2; with two string dimensions, ids are 0 and
        // parents 1.
        if (parents == null) {
            sizes = baseData[data.getDimensionCount() - 1];
            parents = data.getStrings()[data.getDimensionCount() - 2];
            ids = data.getStrings()[data.getDimensionCount() - 3];
        } else {
            ids = data.getStrings()[data.getDimensionCount() - 2];
        }
        // Creating this map is what switches getResultRange and compute to the treemap output with
        // a depth dimension.
        heights = (specification.getMethod() == TreeLayoutMethodType.TREEMAP ? new LinkedHashMap() : null);

        locations = new LinkedHashMap();

        layoutAreas(ids, parents, sizes, locations, heights);
    }

    public SubGraph compute(DataSubset data, Scale[] scales, Double areaUnderCurve, Cases originalCases) throws VisualizationException {
        Cases cases = data.getCases();
        double[][] baseData = data.getData();
        int N = cases.getItemCount();
        int nInputDimensions = data.getDimensionCount();
        // A treemap adds a depth dimension only when there are more than two scales; otherwise the
        // output keeps at least x and y, plus any further input dimensions.
        int nOutputDimensions = (heights == null || scales.length <= 2 ? Math.max(2, nInputDimensions)
                                                                   : Math.max(3, nInputDimensions));
        // Five points per row: the four corners of its rectangle, then the first corner again to
        // close the outline.
        double[][] resultData = new double[nOutputDimensions][5*N];
        int[][] resultCases = new int[5*N][];

        // Same choice of the id dimension as in initialize()
        String[] parents = data.getStrings()[data.getDimensionCount() - 1];
        String[] ids;

        if (parents == null) {
            ids = data.getStrings()[data.getDimensionCount() - 3];
        } else {
            ids = data.getStrings()[data.getDimensionCount() - 2];
        }

        for (int i = 0; i < N; i++) {
            int[] rowCases =  cases.getCases(i);
            // All five points of row i share the same case array, so any point of the polygon
            // reports that row's cases.
            Arrays.fill(resultCases, 5*i, 5*i + 5, rowCases);

            // Looked up by id because the nodes were laid out in tree order, not in row order.
            Rectangle2D r = (Rectangle2D) locations.get(ids[i]);

            // The corner order is (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), then
            // (minX,minY) again.
            resultData[0][5*i] = r.getMinX();
            resultData[1][5*i] = r.getMinY();
            resultData[0][5*i + 1] = r.getMaxX();
            resultData[1][5*i + 1] = r.getMinY();
            resultData[0][5*i + 2] = r.getMaxX();
            resultData[1][5*i + 2] = r.getMaxY();
            resultData[0][5*i + 3] = r.getMinX();
            resultData[1][5*i + 3] = r.getMaxY();
            resultData[0][5*i + 4] = r.getMinX();
            resultData[1][5*i + 4] = r.getMinY();

            // Dimension 2 carries the treemap depth when heights exists; every other extra
            // dimension copies the row's input value to all five points.
            for (int d = 2; d < nOutputDimensions; d++) {
                double v = (d == 2 && heights != null ?
                                ((Integer)heights.get(ids[i])).intValue() :
                                baseData[d][i]);
                resultData[d][5*i] = v;
                resultData[d][5*i + 1] = v;
                resultData[d][5*i + 2] = v;
                resultData[d][5*i + 3] = v;
                resultData[d][5*i + 4] = v;
            }
        }

        return new PolygonSubGraph(resultData, null, Cases.makeOneToManyCases(resultCases), N);
    }


     private void layoutAreas(String[] ids, String[] parents, double[] sizes, LinkedHashMap locations, LinkedHashMap heights) throws VisualizationException {
        // The unnamed root has a NaN size; its children are rows without a parent and parent ids
        // that have no row of their own.
        TreeNode root = new TreeNode(null, Double.NaN);
        Map nodes = new HashMap();

        // The first pass creates every node before any linking, so a child row may come before its
        // parent row.
        for (int i = 0; i < ids.length; i++) {
            double size = (sizes == null ? Double.NaN : sizes[i]); 
            if (nodes.containsKey(ids[i])) {
                // An id may appear only once, because nodes and locations are keyed by id.
                throw new DataUnsuitableException("TreeMapStatistic", "Dupicate node id: " + ids[i]);
            }
            nodes.put(ids[i], new TreeNode(ids[i], size));
        }


        for (int i = 0; i < ids.length; i++) {
            TreeNode node = (TreeNode)nodes.get(ids[i]);
            String parentID = parents[i];
            if (parentID == null) {// i.e. no parent
                root.children.add(node);
            } else {
                TreeNode parent = (TreeNode)nodes.get(parentID);
                // A parent id with no row of its own gets a NaN-sized node hung under the root;
                // later rows naming the same parent find it in nodes.
                if (parent == null) {
                    parent = new TreeNode(parentID, Double.NaN);
                    nodes.put(parentID, parent);
                    root.children.add(parent);
                }
                parent.children.add(node);
            }
        }

        // For example, root to A to B gives maxDepth 2, which sets the row count of the simple
        // layout and the top of the depth domain.
        maxDepth = root.getDepth();

        // Padding and spacing are divided over the depth levels and over both sides.
        if (specification.getPadding() != null) {
            // A padding fraction of 0.1 with maxDepth 2 gives 0.025 on each side at each level.
            padding = specification.getPadding().getValueAsFraction(100) / maxDepth/ 2;
        }
        if (specification.getSpacing() != null) {
            spacing = specification.getSpacing().getValueAsFraction(100) / maxDepth/ 2;
        }

        // Must run before placement, because both place methods divide by each node's size; false
        // is passed as the fallback when addChildSizes is not set.
        root.setSizes(ParameterUtil.get(specification.getAddChildSizes(), false));
        if (specification.getMethod() == TreeLayoutMethodType.TREEMAP) {
            // A single top-level node becomes the root itself
            if (root.children.size() == 1) {
                // The unnamed root is then neither placed nor given a depth, and the sole child
                // starts at depth 0 in the whole unit square.
                root = (TreeNode)root.children.get(0);
            }
            // In the other case the unnamed root is placed under a null key, and its top-level
            // children start at depth 1.
            root.placeTreeMap(locations, heights, new Rectangle2D.Double(0, 0, 1, 1), 0);
        } else {
            // With several top-level nodes, the root's depth of maxDepth + 1 puts its own row just
            // below y = 0, outside the unit square, and its children in the row starting at 0.
            if (root.children.size() == 1) {
                // A single top-level node is the root, so no extra row is needed
                ((TreeNode)root.children.get(0)).placeSimple(locations, new Rectangle2D.Double(0, 0, 1, 1), maxDepth, maxDepth);
            } else {
                // Several top-level nodes: the unnamed root takes an extra row
                root.placeSimple(locations, new Rectangle2D.Double(0, 0, 1, 1), maxDepth + 1, maxDepth);
            }
        }

        locations.remove(new Integer(ROOT_ROW_NUMBER));
    }




    /**
     * Returns the number of added dimensions.
     */
    public int getAddedDimensionCount() {
        // A treemap adds x, y and depth; the simple layout adds only x and y.
        return (specification.getMethod() == TreeLayoutMethodType.TREEMAP ? 3 : 2);
    }

    /**
     * One node of the tree; size and childrenSize are filled in by setSizes before either place
     * method reads them.
     */
    private class TreeNode {
        final String id;
        List children = new LinkedList();
        double size;
        /**
         * NaN marks a node that setSizes has not visited yet.
         */
        double childrenSize = Double.NaN;

        private TreeNode(String id, double size) throws VisualizationException {
            this.id = id;
            this.size = size;
            // NaN passes this check, because comparisons with NaN are false, so missing sizes are
            // allowed.
            if (size < 0) {
                throw new DataUnsuitableException("TreeMapStatistic", "Cannot have negatives sizes in a tree layout");
            }
        }

        /**
         * Works bottom-up: each child is sized first, and its final size is added to childrenSize.
         */
        public void setSizes(boolean addChildSizesToParent) throws VisualizationException {
            // A leaf with no size becomes size 1 and is marked as visited with childrenSize 0.
            if (children.size() == 0 && Double.isNaN(size)) {
                childrenSize = 0;
                size = 1;
                return;
            } else if (Double.isNaN(childrenSize)) {
                childrenSize = 0;
                // Parent is the sum of culmative child sizes, OR the size listed in the data file
                for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                    TreeNode child = (TreeNode)iterator.next();
                    // A child that has already been visited when it is reached is rejected as a
                    // cycle.
                    if (!Double.isNaN(child.childrenSize)) {
                        throw new DataUnsuitableException("TreeMapStatistic", "Tree Layout structure has cycle involving '" + id + "' -- it is not a tree");
                    }
                    child.setSizes(addChildSizesToParent);
                    childrenSize += child.size;
                }
                // With adding on, a parent of size 5 with children of 2 and 4 becomes 11; a NaN
                // parent stays NaN here and is set to 6 below.
                if (addChildSizesToParent) {
                    size += childrenSize;
                }
                // Without adding, that parent of size 5 is below its children's 6, so it is
                // widened to 6 with a warning; NaN fails this comparison and falls to the next
                // branch.
                if (size < childrenSize) {
                    Log.warning("TreeLayout.TreeNode", "setSizes()", id + " of size " + size + " has children of size " + childrenSize + " and had to be expanded");
                    size = childrenSize;
                } else if (Double.isNaN(size)) {
                    size = childrenSize;
                }
            }
        }

        /** For tree-layout */
        public void placeSimple(Map result, Rectangle2D r, int depth, int maxDepth) {

            // The full height of r is split into maxDepth equal rows: with maxDepth 2 and the unit
            // square, depth 2 takes y 0 to 0.5 and depth 1 takes 0.5 to 1.
            double h = r.getHeight() / maxDepth;
            double y = r.getMaxY() - (depth - 1) * h;

            placeSelf(new Rectangle2D.Double(r.getX(), y - h, r.getWidth(), h), result);
            // Gaps come out of the width before it is shared: width 1, children of sizes 1 and 3
            // under size 4, spacing 0.02 and padding 0.01 give widths 0.24 and 0.72 at x 0.01 and
            // 0.27.
            double gapSize = (children.size() - 1) * spacing + 2 * padding;
            double x = r.getX() + padding;

            for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                TreeNode child = (TreeNode)iterator.next();
                // Keeps the division finite when the node's size is zero.
                double s = (size < 1e-6 ? 1e-6 : size);

                double childSize = child.size / s;
                double w = childSize * (r.getWidth() - gapSize);
                // The child keeps the full vertical extent of r, because its row is chosen from
                // depth rather than from the rectangle.
                child.placeSimple(result, new Rectangle2D.Double(x, r.getY(), w, r.getHeight()), depth - 1, maxDepth);
                x += w + spacing;
            }
        }

        /** For treemap */
        void placeTreeMap(Map result, Map depths, Rectangle2D r, int depth){
            // Uses the rectangle returned by placeSelf, so children never split a negative extent.
            r = placeSelf(r, result);
            if (depths != null) {
                depths.put(id, new Integer(depth));
            }
            // Split children horizontally or vertically?
            boolean splitHorizontal = (r.getWidth() >= r.getHeight());

            // Children lie side by side along the longer side, so a 2 by 1 rectangle splits in x,
            // and each child is inset by padding across the other axis.
            double x = r.getX() + padding;
            double y = r.getY() + padding;

            double gapSize = (children.size() - 1) * spacing + 2 * padding;

            for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                TreeNode child = (TreeNode)iterator.next();

                // Size of this node, kept away from zero for the division
                double s = (size < 1e-6 ? 1e-6 : size);

                // The child's share of this node; when the size equals the children's sum, the
                // shares add to 1 and fill the space left after the gaps.
                double childSize = child.size / s;
                if (splitHorizontal){
                    double w = childSize * (r.getWidth() - gapSize);
                    child.placeTreeMap(result, depths, new Rectangle2D.Double(x, y, w, r.getHeight() - 2*padding), depth + 1);
                    x += w + spacing;
                } else {
                    double h = childSize * (r.getHeight() - gapSize);
                    child.placeTreeMap(result, depths, new Rectangle2D.Double(x, y, r.getWidth() - 2*padding, h), depth + 1);
                    y += h + spacing;
                }
            }
        }

        /**
         * Special place where we make certain that width/height >= 0
         * and store this.
         */
        private Rectangle2D placeSelf(Rectangle2D r, Map result) {
            // Gaps larger than the available space give a negative width, which is collapsed to
            // zero at its centre; the height is handled the same way below.
            if (r.getWidth() < 0) {
                r = new Rectangle2D.Double(r.getCenterX(), r.getY(), 0, r.getHeight());
            }
            if (r.getHeight() < 0) {
                r = new Rectangle2D.Double(r.getX(), r.getCenterY(), r.getWidth(), 0);
            }
            // Stored under the node id, which is null for the unnamed root.
            result.put(id, r);
            return r;
        }

        /**
         * 0 for a leaf, otherwise one more than the deepest child, found by recursion over all
         * descendants.
         */
        public int getDepth() {
            int depth = 0;
            for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                TreeNode child = (TreeNode)iterator.next();
                depth = Math.max(child.getDepth() + 1, depth);
            }
            return depth;
        }

    }

}
