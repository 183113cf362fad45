package com.qualara.vis.autovis.scagnostics;

import com.qualara.vis.util.stats.Delaunay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Computes the nine scagnostic measures of one binned scatterplot from graphs on its bin centers:
 * the minimum spanning tree, and the alpha shape taken from the Delaunay triangulation.
 */
class Triangulation
{
	// edges of the spanning tree longer than this many interquartile ranges above the upper
	// quartile make outliers
	private static final double OUTLIER_IQR = 1.5;
	// two edges at a node make a straight run when the cosine of their angle is below this
	private static final double STRAIGHT_COSINE = -0.75;

	private List<Node> nodes;
	private List<Edge> mst;
	private List<Triangle> triangles;

	/**
	 * Returns the measures indexed by {@link Scagnostics.Type#index}.
	 * 
	 * @param bdata the binned points, in 0...1
	 * @param keepOutliers when true the measures after Outlying are taken on all points;
	 *            otherwise on the points left once the outliers are removed
	 */
	double[] compute(BinnedData bdata, boolean keepOutliers)
	{
		final double[] result = new double[Scagnostics.Type.LENGTH];
		nodes = makeNodes(bdata.getXData(), bdata.getYData(), bdata.getCounts());
		// With fewer than two nodes there is no tree, and every measure stays 0.
		if (nodes.size() < 2) return result;

		computeMST();
		result[Scagnostics.Type.OUTLYING.index] = computeOutlying();
		if (!keepOutliers) {
			final List<Node> kept = new ArrayList<Node>();
			// Fresh copies, because the old nodes still hold the first tree's neighbors and flags,
			// and a second tree would add to them.
			for (Node n : nodes)
				if (!n.isOutlier) kept.add(new Node(n.x, n.y, n.count));
			// The tree is rebuilt only when some node was dropped.
			if (kept.size() < nodes.size()) {
				nodes = kept;
				// If the outliers leave fewer than two nodes, only Outlying is set.
				if (nodes.size() < 2) return result;
				computeMST();
			}
		}

		final double[] lengths = new double[mst.size()];
		for (int i = 0; i < lengths.length; i++)
			lengths[i] = mst.get(i).weight;
		// quantile needs the lengths sorted; n nodes give n - 1 edges, at least one here.
		Sort.doubleArraySort(lengths, 0, lengths.length);
		final double q10 = quantile(lengths, .1), q50 = quantile(lengths, .5), q90 = quantile(lengths, .9);

		// Skewed: for q10 = 0.1, q50 = 0.2 and q90 = 0.5 it is 0.75. Equal q90 and q10 give 0
		// rather than a division by zero.
		result[Scagnostics.Type.SKEWED.index] = q90 > q10 ? (q90 - q50) / (q90 - q10) : 0;
		result[Scagnostics.Type.CLUMPY.index] = computeClumpy();
		// Sparse is q90 itself, which also serves as alpha for the shape.
		result[Scagnostics.Type.SPARSE.index] = q90;
		result[Scagnostics.Type.STRIATED.index] = computeStriated();
		// This has to come after computeMST, which sets the node indices that the edge keys and
		// the Delaunay corners rely on.
		triangulate();
		computeShape(q90, result);
		result[Scagnostics.Type.STRINGY.index] = computeStringy();
		result[Scagnostics.Type.MONOTONIC.index] = computeMonotonic();
		return result;
	}

	private static List<Node> makeNodes(double[] x, double[] y, int[] counts)
	{
		final List<Node> result = new ArrayList<Node>(x.length);
		// Bins with a NaN coordinate are left out.
		for (int i = 0; i < x.length; i++)
			if (!Double.isNaN(x[i]) && !Double.isNaN(y[i]))
				result.add(new Node(x[i], y[i], counts[i]));
		return result;
	}

	/**
	 * Value at fraction p of the sorted values, interpolating between neighbors.
	 */
	private static double quantile(double[] sorted, double p)
	{
		// For 5 values and p = 0.9, pos is 3.6, which gives s[3] + 0.6 * (s[4] - s[3]); a single
		// value is returned as it is.
		final double pos = p * (sorted.length - 1);
		final int i = (int) pos;
		if (i + 1 >= sorted.length) return sorted[sorted.length - 1];
		return sorted[i] + (pos - i) * (sorted[i + 1] - sorted[i]);
	}

	/**
	 * Prim's algorithm on the complete graph of the nodes.
	 */
	private void computeMST()
	{
		final int n = nodes.size();
		// The list position becomes the index used by nearest and by the edge keys.
		for (int i = 0; i < n; i++)
			nodes.get(i).index = i;
		final boolean[] inTree = new boolean[n];
		final double[] dist = new double[n];
		final int[] nearest = new int[n];
		// dist[i] holds the shortest known distance from node i to the tree.
		java.util.Arrays.fill(dist, Double.POSITIVE_INFINITY);
		mst = new ArrayList<Edge>(n - 1);
		int current = 0;
		inTree[0] = true;
		// Each round updates distances only from the node just added, since earlier tree nodes did
		// so in their own rounds; the whole build is O(n²).
		for (int added = 1; added < n; added++) {
			final Node c = nodes.get(current);
			int next = -1;
			for (int i = 0; i < n; i++) {
				if (inTree[i]) continue;
				final double d = c.distance(nodes.get(i));
				if (d < dist[i]) {
					dist[i] = d;
					nearest[i] = current;
				}
				// next is the closest of all nodes still outside the tree, not only those updated
				// in this round.
				if (next < 0 || dist[i] < dist[next]) next = i;
			}
			final Edge e = new Edge(nodes.get(nearest[next]), nodes.get(next));
			e.onMST = true;
			// Both ends record the edge, so a node's degree is its number of tree edges.
			e.p1.addNeighbor(e);
			e.p2.addNeighbor(e);
			mst.add(e);
			inTree[next] = true;
			current = next;
		}
	}

	/**
	 * Marks as outliers the nodes whose spanning tree edges are all unusually long, and returns
	 * the share of the tree's length that those edges make.
	 */
	private double computeOutlying()
	{
		final double[] lengths = new double[mst.size()];
		double total = 0;
		for (int i = 0; i < lengths.length; i++) {
			lengths[i] = mst.get(i).weight;
			total += lengths[i];
		}
		Sort.doubleArraySort(lengths, 0, lengths.length);
		final double q25 = quantile(lengths, .25), q75 = quantile(lengths, .75);
		// For q25 = 0.1 and q75 = 0.2, omega is 0.2 + 1.5 * 0.1 = 0.35.
		final double omega = q75 + OUTLIER_IQR * (q75 - q25);
		for (Node n : nodes) {
			boolean allLong = true;
			for (Iterator<Edge> it = n.getNeighborIterator(); it.hasNext();)
				if (it.next().weight <= omega) allLong = false;
			n.isOutlier = allLong;
		}
		double outlying = 0;
		for (Edge e : mst)
			if (e.p1.isOutlier || e.p2.isOutlier) {
				e.onOutlier = true;
				outlying += e.weight;
			}
		// total is 0 when all nodes coincide.
		return total > 0 ? outlying / total : 0;
	}

	/**
	 * Largest gap between a runt cluster and the rest: for each tree edge, one minus the longest
	 * edge inside the smaller cluster it joins over its own length, weighted by that cluster's
	 * share of the nodes.
	 */
	private double computeClumpy()
	{
		final int n = nodes.size();
		final double[] maxLength = new double[1];
		double clumpy = 0;
		for (Edge e : mst) {
			// Zero-length edges are skipped because they would divide by zero below.
			if (e.weight == 0) continue;
			final int runts = e.getRunts(maxLength);
			// For n = 10, runts = 3, maxLength = 0.1 and weight = 0.4, this gives 0.6 * 0.75 =
			// 0.45.
			final double value = 2.0 * runts / n * (1 - maxLength[0] / e.weight);
			if (value > clumpy) clumpy = value;
		}
		return Math.min(clumpy, 1);
	}

	/**
	 * Share of the nodes that sit in a straight run: two tree edges at an angle near 180 degrees.
	 */
	private double computeStriated()
	{
		int count = 0;
		for (Node n : nodes) {
			// Only a node with exactly two tree edges can lie in a straight run.
			if (n.getMSTDegree() != 2) continue;
			final Iterator<Edge> it = n.getNeighborIterator();
			final Node a = it.next().otherNode(n), b = it.next().otherNode(n);
			final double ax = a.x - n.x, ay = a.y - n.y, bx = b.x - n.x, by = b.y - n.y;
			// A cosine of -1 means a straight line; -0.75 is about 139 degrees. A neighbor at the
			// same spot gives NaN, which fails the test and is not counted.
			final double cos = (ax * bx + ay * by) / Math.sqrt((ax * ax + ay * ay) * (bx * bx + by * by));
			if (cos < STRAIGHT_COSINE) count++;
		}
		return (double) count / nodes.size();
	}

	/**
	 * Nodes of degree two over the nodes that are not leaves of the tree.
	 */
	private double computeStringy()
	{
		int ones = 0, twos = 0;
		for (Node n : nodes) {
			if (n.getMSTDegree() == 1) ones++;
			else if (n.getMSTDegree() == 2) twos++;
		}
		// For a path of 5 nodes, 3 of 3 inner nodes have degree two, giving 1; when every node is
		// a leaf the result is 0.
		return nodes.size() > ones ? (double) twos / (nodes.size() - ones) : 0;
	}

	/**
	 * Squared Spearman correlation of the node coordinates.
	 */
	private double computeMonotonic()
	{
		final int n = nodes.size();
		final double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = nodes.get(i).x;
			y[i] = nodes.get(i).y;
		}
		// Squared Pearson correlation of the ranks.
		final double[] rx = Sort.rank(x, null), ry = Sort.rank(y, null);
		double mx = 0, my = 0;
		for (int i = 0; i < n; i++) {
			mx += rx[i] / n;
			my += ry[i] / n;
		}
		double sxy = 0, sxx = 0, syy = 0;
		for (int i = 0; i < n; i++) {
			sxy += (rx[i] - mx) * (ry[i] - my);
			sxx += (rx[i] - mx) * (rx[i] - mx);
			syy += (ry[i] - my) * (ry[i] - my);
		}
		// Constant ranks on either axis would divide by zero.
		if (sxx == 0 || syy == 0) return 0;
		return sxy * sxy / (sxx * syy);
	}

	/**
	 * Delaunay triangulation of the nodes, with the directed edges of each triangle linked to the
	 * same edge of its neighbor.
	 */
	private void triangulate()
	{
		final int n = nodes.size();
		// The array is indexed as [coordinate][node], so the returned corners are positions in the
		// node list.
		final double[][] xy = new double[2][n];
		for (int i = 0; i < n; i++) {
			xy[0][i] = nodes.get(i).x;
			xy[1][i] = nodes.get(i).y;
		}
		final int[][] simplexes = Delaunay.triangulate(xy);
		triangles = new ArrayList<Triangle>(simplexes.length);
		final Map<Long, Edge> edges = new HashMap<Long, Edge>();
		for (int[] corners : simplexes) {
			final Node a = nodes.get(corners[0]);
			Node b = nodes.get(corners[1]), c = nodes.get(corners[2]);
			// counterclockwise, so that neighbors hold the same edge in opposite directions
			if ((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x) < 0) {
				final Node swap = b;
				b = c;
				c = swap;
			}
			final Triangle t = new Triangle(a, b, c);
			t.makeEdges();
			triangles.add(t);
			Edge e = t.anEdge;
			do {
				// Each inner edge shows up twice, once in each direction. The first one waits in
				// the map and the second takes it out and links them; hull edges are left
				// unlinked.
				final Edge inverse = edges.remove(key(e.p2, e.p1));
				if (inverse != null) e.linkSymm(inverse);
				else edges.put(key(e.p1, e.p2), e);
				e = e.nextE;
			} while (e != t.anEdge);
		}
	}

	private static long key(Node from, Node to)
	{
		// The from index fills the high 32 bits and the to index the low ones, so (1, 2) gives
		// 4294967298 and (2, 1) gives a different key. Indices are never negative, so the OR does
		// not sign-extend.
		return ((long) from.index << 32) | to.index;
	}

	/**
	 * Convex and Skinny, from the alpha shape: the Delaunay triangles whose circumcircle is
	 * smaller than alpha, compared with all of them, which together fill the convex hull.
	 */
	private void computeShape(double alpha, double[] result)
	{
		double hullArea = 0, alphaArea = 0, perimeter = 0;
		for (Triangle t : triangles) {
			hullArea += t.area;
			// A triangle belongs to the alpha shape when its circumradius is under alpha (q90); an
			// infinite or NaN radius never is.
			t.onComplex = t.radius < alpha;
			if (t.onComplex) alphaArea += t.area;
		}
		for (Triangle t : triangles) {
			if (!t.onComplex) continue;
			Edge e = t.anEdge;
			do {
				// An edge lies on the shape's boundary when it has no neighbor triangle, or the
				// neighbor is outside the shape.
				e.onShape = e.invE == null || !e.invE.inT.onComplex;
				if (e.onShape) perimeter += e.weight;
				e = e.nextE;
			} while (e != t.anEdge);
		}
		result[Scagnostics.Type.CONVEX.index] = hullArea > 0 ? alphaArea / hullArea : 0;
		// A circle gives 0; a unit square gives 1 - sqrt(4π)/4, about 0.11. With no perimeter
		// Skinny is 1.
		result[Scagnostics.Type.SKINNY.index] = perimeter > 0 ? 1 - Math.sqrt(4 * Math.PI * alphaArea) / perimeter : 1;
	}
}
