package com.qualara.vis.graphLayout;

import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.stats.SSort;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Layered layout for a directed graph.
 *
 * Cycles are first broken by reversing edges so that the graph becomes a DAG.
 * The digraphLayout method then assigns nodes to layers, orders the nodes within
 * each layer and computes the coords[][] array of plot coordinates for each node.
 */
public class LeesDagLayout {

    private static final int UNDISCOVERED = 0;
    private static final int DISCOVERED = 1;
    private static final int EXPLORED = 2;

    /**
     * Edge from one node to another
     */
    class DagEdge {
        int from;
        int to;
        boolean reversed;
        public double size;

        public boolean equals (Object other){
            if(other instanceof DagEdge){
                DagEdge edge = (DagEdge)other;
                return from == edge.from && to == edge.to;
            } else {
                return false;
            }
        }
    }

    /**
     * Node with in and out edges
     */
    class DagNode {
        int degree;     // number of in and out edges
        int layer;      // assigned layer
        int numlayer;   // number of nodes in this layer
        int depth;      // DFS finishing order
        DagEdge[] inEdges;
        DagEdge[] outEdges;
    }

    int[][] lp;
    private int nLayers;
    private int depth;

    // ARRAYS
    private DagEdge[] edges;
    private DagNode[] nodes;

    private final double[][] coords;
    private final double[][] tcoord;

    /**
     * Constructor order matters: createNodes reads the edges array built by createEdges, and
     * forceDAG rewrites the node edge lists before checkDAG verifies they are acyclic.
     */
    public LeesDagLayout(Node[] nodes, Link[] links){
        createEdges(nodes, links);
        createNodes(nodes);
        int n = forceDAG();
        Log.fine("LeesDagLayout", "<init>", "Reversed " + n + " links to make a DAG");

        assert ((checkDAG()));

        this.coords = new double[nodes.length][2];
        this.tcoord = new double[nodes.length][2];
    }

    /**
     * Runs a cycle search from every node, reversing one edge per cycle found and repeating from
     * the same node until none remains; returns the number of edges reversed.
     */
    private int forceDAG(){
        int    n      = 0;
        int[] state = new int[nodes.length];

        for(int i=0;i<nodes.length;i++) {
            boolean done = false;
            while(!done){
                // Nodes marked EXPLORED by an earlier start have been shown to reach no cycle, so
                // they keep that mark and later searches skip them.
                for(int j=0;j<state.length;j++){
                    // keep nodes we've checked out completely
                    if(state[j] != EXPLORED) {
                        state[j] = UNDISCOVERED;
                    }
                }

                IntList cycle = findCycle(i, state);
                if(cycle == null){
                    state[i] = EXPLORED; // we've checked out this node
                    done = true;
                } else {
                    Log.finer("LeesDagLayout", "Found Cycle", cycle.toString());
                    done = false;
                    breakCycle(cycle);
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Finds the edge in the cycle with the highest score and reverses it.
     */
    private void breakCycle(IntList cycle) {
        // The cycle list repeats its first node at the end, so the last pair checked is at
        // size()-2, the edge that closes the loop.
        int worst = 0;
        double worstScore = score(0, cycle);
        for(int i=1;i<cycle.size()-1;i++){
            double score = score(i, cycle);
            if(worstScore < score){
                worst = i;
                worstScore = score;
            }
        }

        int from = cycle.get(worst);
        int to = cycle.get(worst+1);
        Log.finer("LeesDagLayout" , "breakCycle", "reversing edge " + from + " -> " + to);

        // Every out edge of from that ends at to is flipped, and the flipped copy is stored on
        // both endpoints so the in and out lists stay in step.
        DagEdge[] outEdges = nodes[from].outEdges;
        for(int i=0;i<outEdges.length;i++){
            DagEdge edge = outEdges[i];
            if(edge.to == to){
                // flip the edges
                nodes[from].outEdges = drop(edge, nodes[from].outEdges);
                nodes[to  ].inEdges  = drop(edge, nodes[to  ].inEdges);

                DagEdge e = new DagEdge();
                e.from= edge.to;
                e.to  = edge.from;
                e.reversed = true;

                nodes[from].inEdges  = add(e, nodes[from].inEdges);
                nodes[to  ].outEdges = add(e, nodes[to  ].outEdges);
            }
        }
    }

    /**
     * Scores edge cycle[i] -> cycle[i+1]; for example 7 -> 2 with one bad link gives 5 - 100 =
     * -95. Edges toward a higher index score negative infinity, so one of those is chosen only
     * when every edge in the cycle points upward.
     */
    private double score(int i, IntList cycle){
        int to = cycle.get(i+1);
        int from = cycle.get(i);

        // never reverse edges that point to a higher index
        if(from-to < 0) return Double.NEGATIVE_INFINITY;

        int badLinkCount = 0;

        // check all the outgoing edges associated with this one
        DagEdge[] outEdges = nodes[to].outEdges;
        for(int j=0;j<outEdges.length;j++){ // for each outgoing
            DagEdge outEdge = outEdges[j];
            // Counts out edges of the target that lead back to an earlier node of the cycle, since
            // reversing this edge would leave those paths closed.
            final int indexOfBad = cycle.indexOf(outEdge.to);
            // add to the badness score if flipping this edge will produce cycle

            if(indexOfBad < i && indexOfBad >= 0){ // somewhere earlier in the list
                badLinkCount++;
            }
        }

        // prefer longer edges over shorter ones
        return (from - to) - (100 * badLinkCount);
    }

    private DagEdge[] add(DagEdge edge, DagEdge[] edges){
        DagEdge[] result = new DagEdge[edges.length+1];

        for(int i=0;i<edges.length;i++){
            result[i] = edges[i];
        }

        result[edges.length] = edge;
        return result;
    }

    /**
     * Drops the first entry equal to edge by from and to; a duplicate pair stays for a later call.
     */
    private DagEdge[] drop(DagEdge edge, DagEdge[] edges){
        DagEdge[] result = new DagEdge[edges.length-1];

        int n = 0;
        for(int i=0;i<edges.length;i++){
            if(n < i || !edges[i].equals(edge)){
                result[n++] = edges[i];
            }
        }

        return result;
    }

    /**
     * On a hit, the search path ends with the node that was seen twice, so the cycle is the part
     * of the path from that node's first appearance to the end.
     */
    private IntList findCycle(int i, int[] state) {
        IntList searchPath = new IntList();
        searchPath.add(i);
        boolean containsCycle =
                searchForwardForCycle(i, state, searchPath);

        if(containsCycle){
            // search path is now a cycle
            int bad = searchPath.get(searchPath.size()-1);
            for(int j=0;j<searchPath.size();j++){
                int index = searchPath.get(j);
                if(index == bad) return searchPath.sublist(j, searchPath.size());
            }
            throw new IllegalStateException("Can't find cycle in " + searchPath);
        } else {
            state[i] = EXPLORED;
            return null;
        }
    }

    /**
     * Depth-first search that leaves the current path in searchPath; on a cycle it returns at
     * once, so the closing node stays appended to the path.
     */
    private boolean searchForwardForCycle(int current, int[] state, IntList searchPath) {
        state[current] = DISCOVERED;
        DagEdge[] outEdges = nodes[current].outEdges;
        for(int i=0;i<outEdges.length;i++){
            final int next = outEdges[i].to;
            if(next == searchPath.get(searchPath.size()-1)) {
                System.out.println("eek");
            }
            searchPath.add(next);
            // DISCOVERED means the node is still on the current path, so reaching it again closes
            // a cycle.
            if(state[next] == DISCOVERED) return true; // cycle!
            if(state[next] == UNDISCOVERED) {
                boolean isCycle = searchForwardForCycle(next, state, searchPath);
                if(isCycle) return true;
            }
            searchPath.removeLast();
        }
        state[current] = EXPLORED;
        return false;
    }

    /**
     * Gets the coords result
     *
     * @return coords[nodes][2] (x,y) coordinates
     */
    public double[][] getCoords(){
        return( coords);
    }

    /**
     * Controls the overall layout of the DAG
     */
    public void digraphLayout(){
        Log.fine("LeesDagLayout", "digraphLayout", "assignLayers");
        assignLayers();
        Log.fine("LeesDagLayout", "digraphLayout", "computeLayerPointers");
        computeLayerPointers();
        Log.fine("LeesDagLayout", "digraphLayout", "assignDAGCoordinates");
        assignDAGCoordinates();
        Log.fine("LeesDagLayout", "digraphLayout", "foldScale");
        foldScale();
        Log.fine("LeesDagLayout", "digraphLayout", "smoothDAGCoordinates");
        smoothDAGCoordinates();
        Log.fine("LeesDagLayout", "digraphLayout", "finalizeLayout");
        finalizeLayout();
        Log.fine("LeesDagLayout", "digraphLayout", "done");
    }


    /**
     * Check consistency of DAG and compute depth info
     */
    private boolean DFS(int node, boolean DAG, int[] state) {
        state[node] = DISCOVERED;
        if(!DAG) return false;

        // DFS each child
        for(int i=0;i<nodes[node].outEdges.length;i++) {
            final int next = nodes[node].outEdges[i].to;
            if(state[next] == DISCOVERED) return false;  // cycle found
            if(state[next] == UNDISCOVERED) DAG = DFS(next,DAG,state);
        }

        // on finish
        state[node] = EXPLORED;
        nodes[node].depth = depth;  // All nodes have depth
        depth++;
        return DAG;
    }

    /**
     * Pull daughter nodes toward the mean x of their mother nodes
     */
    private void alignDaughters() {
        for(int i=nLayers-2;i>=0;i--) {
            for(int j=0;j<lp[i].length;j++) {
                int lpj = lp[i][j];
                if(nodes[lpj].inEdges.length > 0) {
                    double sum = 0;
                    double count = 0;
                    for(int k=0;k < nodes[lpj].inEdges.length;k++) {
                        sum   += coords[nodes[lpj].inEdges[k].from][0];
                        count += 1.0;
                    }
                    // Moves x ten elevenths of the way to the mean x of the parents; for example a
                    // mean of 4 and a current x of 0 gives 40/11.
                    coords[lpj][0] = (10 * sum / count + coords[lpj][0] ) / 11;
                }
            }
        }
    }

    /**
     * Align mother nodes over their daughter nodes
     */
    private void alignParents() {
        for(int i=1;i<nLayers;i++) {
            for(int j=0;j<lp[i].length;j++) {
                int lpj = lp[i][j];
                if(nodes[lpj].outEdges.length > 0) {
                    double sum   = 0;
                    double count = 0;
                    for(int k=0;k<nodes[lpj].outEdges.length;k++) {
                        sum   += coords[nodes[lpj].outEdges[k].to][0];
                        count += 1.0;
                    }
                    coords[lpj][0] = (10 * sum / count + coords[lpj][0]) / 11;
                }
            }
        }
    }

    /**
     * Order points in digraph, storing coordinates
     */
    private void assignDAGCoordinates() {
        int i,j;

        // First cut: x-coords from weighted node degrees
        for(i=0;i<nLayers;i++) {
            int nj = lp[i].length;
            for(j=0;j<nj;j++) {
                double degrees = 0.0;
                int lpj = lp[i][j];

                degrees += nodes[lpj].inEdges.length;
                for(int k=0; k<nodes[lpj].inEdges.length; k++) {
                    degrees += 0.1 * nodes[nodes[lpj].inEdges[k].from].degree;
                }

                degrees += nodes[lpj].outEdges.length;
                for(int k=0;k<nodes[lpj].outEdges.length;k++) {
                    degrees += 0.1 * nodes[nodes[lpj].outEdges[k].to].degree;
                }
                coords[lpj][0] = degrees;
                coords[lpj][1] = i; // y-coords based on layer
            }
        }

        // If figure is totally flat, give up and assign in order
        if(singularCoordinates()) {
            for(i=0;i<nLayers;i++) {
                int nj = lp[i].length;
                for(j=0;j<nj;j++) {
                    int lpj = lp[i][j];
                    coords[lpj][0] = j + 0.000001 * i;
                }
            }
        }
    }


    /**
     * Assign layers to rough coordinates
     */
    private void assignLayers() {
        // First pass: distance to farthest sink using a DFS
        int[] maxDist = new int[nodes.length];
        Arrays.fill(maxDist, -1);
        int maxy = 0;
        for(int i=0;i<nodes.length;i++) {
            nodes[i].layer = distanceToFarthestSink(i, maxDist);
            if(nodes[i].layer > maxy) maxy = nodes[i].layer;
        }
        nLayers = maxy + 1;

        // Second pass: place each node with parents just below its closest parent
        for(int i=nLayers-2;i>=0;i--) {
            for(int j=0;j<nodes.length;j++) {
                if(nodes[j].layer == i) {
                    DagNode daughter = nodes[j];
                    if(daughter.inEdges.length > 0) {
                        int parent = nLayers;
                        for(int k=0;k<daughter.inEdges.length;k++) {
                            if(nodes[daughter.inEdges[k].from].layer < parent) {
                                parent = nodes[daughter.inEdges[k].from].layer;
                            }
                        }
                        daughter.layer = parent - 1;
                    }
                }
            }
        }
        nLayers = maxy + 1;
    }

    private boolean checkDAG() {
        int[] state = new int[nodes.length];
        depth = 0;
        boolean DAG = true;

        // In case graph isn't fully connected
        for(int i=0;i<nodes.length;i++) {
            // Reset
            for(int j=0;j<nodes.length;j++) state[j] = UNDISCOVERED;

            // Find acyclic path
            DAG = DFS(i,DAG,state);
            if(!DAG) break;
        }
        return DAG;
    }

    /**
     * Pointers to nodes in each layer
     */
    private void computeLayerPointers() {
        int nj;
        int j;

        lp = new int[nLayers][];
        for(int i=0;i<nLayers;i++) {
            // Counts the layer's nodes first so the array has the exact size, then fills it in
            // node index order.
            for(nj=0,j=0;j<nodes.length;j++) if(nodes[j].layer == i) nj++;
            lp[i] = new int[nj];
            for(nj=0,j=0;j<nodes.length;j++) if(nodes[j].layer == i) {
                nodes[j].numlayer = lp[i].length;
                lp[i][nj] = j;
                nj++;
            }
        }
    }

    private void copyNodes(final double[][] x, final double[][] z) {
        for(int i=0;i<x.length;i++) {
            z[i][0] = x[i][0];
            z[i][1] = x[i][1];
        }
    }

    private void createEdges(final Node[] nodes, Link[] links){
        int i=0;

        // The node's index is stored as its info, which createEdges then reads back from each link
        // end; any earlier info is overwritten.
        for(i=0;i<nodes.length;i++) nodes[i].setInfo(new Integer(i));

        List e = new LinkedList();
        for(i=0;i<links.length;i++) {
            DagEdge edge = new DagEdge();
            edge.from = ((Integer)links[i].getFrom().getInfo() ).intValue();
            edge.to   = ((Integer)links[i].getTo()  .getInfo() ).intValue();
            edge.size = links[i].getAcceptableSize();

            // Self-loops are dropped because a layered layout cannot draw them, and they would
            // otherwise count as cycles.
            if(edge.from != edge.to) e.add(edge);
        }

        edges  = (DagEdge[])e.toArray(new DagEdge[e.size()]);
    }

    private void createNodes(final Node[] base) {
        int i;
        // Scratch buffers sized to all edges, which is enough for any one node's in or out count.
        DagEdge[] ei = new DagEdge[edges.length];
        DagEdge[] eo = new DagEdge[edges.length];

        // Compute inflows/outflows first
        nodes = new DagNode[base.length];
        for(i=0;i<nodes.length;i++) {
            nodes[i] = new DagNode();
            int in  = 0;
            int out = 0;
            // count in and out degree
            int j;
            for(j=0;j<edges.length;j++) {
                if(edges[j].to == i) {
                    ei[in] = edges[j];
                    in++;
                }
                else if(edges[j].from == i) {
                    eo[out] = edges[j];
                    out++;
                }
            }
            nodes[i].degree = in + out;

            // make edges
            nodes[i].inEdges  = new DagEdge[in];
            for(j=0;j<in;j++) {
                nodes[i].inEdges[j]      = new DagEdge();
                nodes[i].inEdges[j].from = ei[j].from;
                nodes[i].inEdges[j].to   = ei[j].to;
            }
            nodes[i].outEdges = new DagEdge[out];
            for(j=0;j<out;j++) {
                nodes[i].outEdges[j]       = new DagEdge();
                nodes[i].outEdges[j].from = eo[j].from;
                nodes[i].outEdges[j].to   = eo[j].to;
            }
        }
    }

    /**
     * Length of the longest path from the node to a sink, memoized in maxDist
     */
    private int distanceToFarthestSink(int node, int[] maxDist) {
        // Depends on the graph being acyclic; a cycle would recurse without end.
        if(maxDist[node] >= 0) return maxDist[node];
        int longest = 0;
        for(int i=0;i<nodes[node].outEdges.length;i++) {
            final int next = nodes[node].outEdges[i].to;
            longest = Math.max(longest, distanceToFarthestSink(next, maxDist) + 1);
        }
        return maxDist[node] = longest;
    }

    /**
     * Center each layer on the widest layer and flip the y-coordinates (layers) to stack correctly
     *
     */
    private void finalizeLayout() {
        int[]    ix = null;
        int      maxj = 0;
        double[] cx = new double[nodes.length];
        double   midpoint;

        // Compute midpoint of widest layer
        for(int i=0;i<nLayers;i++) {
            int nj = lp[i].length;
            if(nj > maxj) maxj = nj;
        }
        // The widest layer of maxj nodes fills 0..maxj-1, so each narrower layer is centred on
        // (maxj-1)/2.
        midpoint = 0.5 * (maxj - 1);

        for(int i=0;i<nLayers;i++) {
            int nj = lp[i].length;

            // Reorder levels
            for(int j=0;j<nj;j++) {
                int lpj = lp[i][j];
                cx[j] = coords[lpj][0];
            }
            ix = SSort.indexedDoubleArraySort(cx, 0, nj);

            // Reset coords
            for(int j=0;j<nj;j++) {
                int lpj = lp[i][ix[j]];
                // Replaces x with the node's rank in the layer, centred on the midpoint; y is
                // flipped so that layer 0 is drawn at the bottom.
                coords[lpj][0]  = j - nj / 2.0 + midpoint;
                coords[lpj][1]  = nLayers - 1 - coords[lpj][1];
            }
        }
    }


    /**
     * Fold and scale DAG.
     */
    private void foldScale() {
        int[] ix;
        double[] cx = new double[nodes.length];
        int maxj = 0;
        copyNodes(coords, tcoord);

        double  midpoint;

        // Compute midpoint of widest layer
        for(int i=0;i<nLayers;i++) {
            int nj = lp[i].length;
            if(nj > maxj) maxj = nj;
        }
        midpoint = 0.5 * (maxj - 1);

        // sort nodes on each layer and distribute them from both ends alternately
        for(int i=0;i<nLayers;i++) {
            double x0 = 0;
            double x1;
            // A small offset that grows with the layer keeps nodes in different layers from
            // sharing the same x.
            double offset = 0.01 * Math.sqrt(i);
            int nj = lp[i].length;

            // Reorder levels by x-coordinate
            for(int j=0;j<nj;j++) {
                int lpj = lp[i][j];
                cx[j] = coords[lpj][0];
            }
            ix = SSort.indexedDoubleArraySort (cx, 0, nj);

            // Assign reordered levels to data structures

            x0 = 0;
            x1 = nj - 1;
            // Sorted nodes are placed in pairs from both ends: the first of each pair on the left,
            // the second on the right, moving inward. With an odd count the last node goes to the
            // left alone.
            for(int j=0;j<nj;j+=2) {
                int lpj1 = lp[i][ix[j]];
                int lpj2 = lpj1;
                if(j  < nj-1) lpj2 = lp[i][ix[j+1]];
                // The first out-edge target decides which side a node should take, and the pair
                // swaps places when that target lies on the other side of the midpoint.
                if(i > 0) { // flip nodes to reduce edge crossings
                    if(nodes[lpj1].outEdges.length > 0) {
                        if(coords[nodes[lpj1].outEdges[0].to][0] > midpoint) {
                            // Swaps lpj1 and lpj2 with arithmetic instead of a temporary variable.
                            lpj2 -= lpj1;
                            lpj1 += lpj2;
                            lpj2  = lpj1 - lpj2;
                        }
                    } else {
                        if(nodes[lpj2].outEdges.length > 0) {
                            if(coords[nodes[lpj2].outEdges[0].to][0] < midpoint) {
                                lpj2 -= lpj1;
                                lpj1 += lpj2;
                                lpj2  = lpj1 - lpj2;
                            }
                        }
                    }
                }
                coords[lpj1][0] = x0 - offset;
                if(j < nj-1) coords[lpj2][0] = x1 + offset;
                x0++;
                x1--;
            }
        }
    }

    /**
     * Diagnose zero variance in coordinates
     *
     * @return true when there's no horizontal separation between nodes
     */
    private boolean singularCoordinates() {
        // Compares every node against node 0, so a graph with no nodes would fail here.
        double value = coords[0][0];
        for(int i=0;i<nLayers;i++) {
            int nj = lp[i].length;
            for(int j=0;j<nj;j++) {
                int lpj = lp[i][j];
                if(coords[lpj][0] != value) return false;
            }
        }
        return true;
    }

    /**
     * Smooth the DAG coordinates
     */
    private void smoothDAGCoordinates() {
        // Balance children and parents in alternation
        for(int i=0;i<3;i++) {
            alignDaughters();
            alignParents  ();
        }
    }

}
