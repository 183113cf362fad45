package com.qualara.vis.graphLayout;

import com.qualara.vis.util.Log;

import java.awt.geom.Rectangle2D;
import java.util.Random;

/**
 * Local search layout: each step tries a set of directions of length D per node, then
 * line-searches along the best one; D shrinks by factor after every step.
 */
public class MoveLayout extends GraphLayout {

	private final int DIRS;
	private final double factor;
	private double D;

	private final Node[][] groups;

	public MoveLayout(Node[] nodes, Link[] links, double initialD, double factor, 
			Random random, RectangleTree nodesTree, boolean respectGroups) {
		super("Move", nodes, links, random, nodesTree.getBounds(), nodesTree);
		setRespectGroups(respectGroups);
		this.factor = factor;
		// D is given as a fraction of the larger side of the tree bounds, so 0.1 on a 500 wide
		// area gives a first step length of 50.
		double scale = bounds == null ? 1.0 : Math.max(bounds.getWidth(), bounds.getHeight());
		D = initialD*scale;

		// calculate number of tests per step
		if (nodes.length < 1000) DIRS = 10;
		else if (nodes.length > 8000) DIRS = 4;
		else DIRS = 2 + 2*(4000/nodes.length);

		// Each node's links are stored in its info slot; step() reads them back with a cast and
		// skips nodes whose info is null.
		Link[][] nodeLinks = makeNodeLinkArray(nodes, links);
		for (int i = 0; i < nodes.length; ++i) {
			nodes[i].setInfo(nodeLinks[i]);
		}
		
		groups = makeGroups(nodes);

		// weights favour shorter links and fewer link crossings over shape intersections
		LINK_LENGTH_POTENTIAL           =   1.0;
		NODE_NODE_POTENTIAL             =   1.0;
		LINK_LINK_POTENTIAL             =   5.0;
		SMALL_LINKS_BAD                 =   true;
		INTERSECTING_SHAPE_POTENTIAL    =   0.0;
		OUTSIDE_POTENTIAL               =   0.0;
	}

	public void step() {
		// create random directions once per step so the layout
		// process looks identical if the same random seed is used.
		double[][] basicSteps = makeSteps();

		int totalTries=0;
		// totalTries counts node visits across all groups, so this pass repeats until at least 100
		// visits are made; with 30 nodes that is four full passes.
		while(totalTries<100){
			for( int g=0; g<groups.length; g++) {
				Node[] nodes = groups[g];

				// try moving each shape in the direction that lowers its potential most
				for (int i = 0; i < nodes.length; ++i) {
					totalTries++;
					if( totalTries%1000==0)
						Log.finer("MoveLayout", "step", "Iterating node # "+totalTries);
					Node node = nodes[i];
					Link[] links = (Link[]) node.getInfo();
					if (links != null) {
						double currentPotential = potential(node, links);

						// calculate all (dx,dy) potentials to find the one with the least potential
						double bestPotential = currentPotential;
						int index = -1;

						// Steps are rebuilt per node when groups are respected, which draws from
						// random and so changes the sequence for a given seed.
						double steps[][] = getGroupSteps(node, nodes, basicSteps);
						// now find the one with the least potential
						for (int j = 0; j < steps.length; ++j) {
							double p = calculatePotential(steps[j][0], steps[j][1], node, links);
							if (p < bestPotential) {
								bestPotential = p;
								index = j;
							}
						}

						// now, instead of moving in that direction, the node has some simple math.
						// first, there is an x value that minimizes potential in the direction of this best step
						// we can find it by trying x=1 and x=2 and if needed x=4, x=8...  We wind up with 3 or more results.
						// this is enough to define a quadratic fit.  We can then minimize it, and try the result
						if (index >= 0) {
							double dx = steps[index][0];
							double dy = steps[index][1];
							
							// our first guesses will be 0, 1, 2, because we already know that's a good region to start in
							double x1;
							double x2 = 1.0; // because we already know it's good
							double x3 = 2.0;
							
							x1 = 0.0; // by extension, this should be worse
							double f1 = currentPotential;
							double f2 = bestPotential;
							double f3 = calculatePotential(x3 * dx, x3 * dy, node, links);
							// Doubles the step multiplier while the potential keeps falling, so x1
							// < x2 < x3 with f2 < f1 and f2 <= f3 on exit, which
							// minimizeQuadraticFit asserts.
							while (f2 > f3) {
								x1 = x2;
								x2 = x3;
								x3 *= 2.0;
								
								f1 = f2;
								f2 = f3;
								f3 = calculatePotential(x3 * dx, x3 * dy, node, links);
							}
							
							double x;
							
							// A flat bracket makes the fit's denominator near zero, so the
							// furthest tried multiplier is used instead.
							if (Math.abs(f2 - f3) < 1e-6) {
								x = x3;
							} else {
								
								x = minimizeQuadraticFit(x1, f1, x2, f2, x3, f3);
							
								// the quadratic fit is not always right, so fall back to x2 if it is worse
								double fx = calculatePotential(x * dx, x * dy, node, links);
								if (fx > f2) x = x2;
							}
							
							moveNode(node, x * dx, x * steps[index][1]);
						}
					}
				}
			}
			// no node was visited in a full pass, so further passes cannot reach 100
			if (totalTries == 0) break;
		}
		// always shrink D
		D *= factor;
	}

	/**
	 * Without groups every node shares the evenly spaced directions; with groups half the
	 * directions point away from random group members and half towards them.
	 */
	private double[][] getGroupSteps(Node node, Node[] nodes, double[][] basicSteps) {
		if( !respectGroups)
			return basicSteps;
		else if( nodes.length==1) {
			// single node
			return new double[][] {{-D, 0.0},{D, 0.0}};
		} else {
			double[][] steps = new double[DIRS][2];
			// pick a few nodes at random and point towards them
			for(int i=0; i<DIRS/2; i++) {
				Node other = nodes[random.nextInt(nodes.length)];
				// Needs at least two distinct nodes in the group, which the single node branch
				// above ensures; duplicates of node in the array would still loop.
				while( other==node)
					other = nodes[random.nextInt(nodes.length)];
				Rectangle2D b = node.getBounds();
				Rectangle2D ob = other.getBounds();
				double dx = b.getCenterX()-ob.getCenterX();
				double dy = b.getCenterY()-ob.getCenterY();
				double angle = Math.atan2(dy, dx);
				steps[2*i][0] = D*Math.cos(angle);
				steps[2*i][1] = D*Math.sin(angle);
				// and in the opposite direction
				steps[2*i+1][0] = -steps[2*i][0];
				steps[2*i+1][1] = -steps[2*i][1];
			}
			return steps;
		}
	}

	/**
	 * Probes a move and undoes it, so the node ends where it started; the potential at the offset
	 * is returned.
	 */
	private double calculatePotential(double dx, double dy, Node node, Link[] links) {
		// move node to the new location
		moveNode(node, dx, dy);

		// calculate potential
		double p = potential(node, links);

		// move node back
		moveNode(node, -dx, -dy);
		
		return p;
	}

	

	private double[][] makeSteps() {
		double[][] steps = new double[DIRS][2];

		double baseTheta = random.nextDouble()*2*Math.PI;
		// evenly spaced directions, rotated by a random base angle
		for (int i = 0; i < DIRS; ++i) {
			double angle = 2*Math.PI*i/DIRS + baseTheta;
			double[] step = steps[i];
			
			step[0] = D*Math.cos(angle);
			step[1] = D*Math.sin(angle);
		}
		
		return steps;
	}

	/**
	 * This calculates the x value that minimizes f(x) = a*x^2+b*x+c.  You can start with three points,
	 * (x1, f(x1)), (x2, f(x2)) and (x3, f(x3)).  The algorithm requires that f(x2) < f(x1) and f(x2) < f(x3),
	 * which defines an upward-opening parabola, and hence a minimized value for f somewhere.  These constraints
	 * are enforced using assertions, and will fault if they are not satisfied.  This algorithm is used (for example)
	 * in the MoveLayout to place nodes
	 * 
	 * @param x1	The lowest x value
	 * @param f1	The f(x) value associated with x1
	 * @param x2	The middle x value
	 * @param f2	The f(x) value associated with x2
	 * @param x3	The upper x value
	 * @param f3	The f(x) value associated with x3
	 * @return 		x, the value that minimizes f(x) given the above constraints
	 */
	private double minimizeQuadraticFit(double x1, double f1, double x2, 
			double f2, double x3, double f3) {
		// first, make sure the conditions are right
		assert x1<x2 && x2<x3;
		assert f1>f2 && f3>f2;
		
		double s21 = (f2-f1)/(x2-x1); // slope from 1 to 2
		double s32 = (f3-f2)/(x3-x2); // slope from 2 to 3
		
		// Vertex of the parabola through the three points; e.g. (0,1), (1,0), (2,1) gives slopes
		// -1 and 1, so v = 0.5 + 1*2/2/2 = 1.
		double v = (x1+x2)/2 - s21*(x3-x1)/2/(s32-s21);
		assert v>=(x1+x2)/2 && v<=(x2+x3)/2; // the minimum lies between the two interval midpoints

		return v;
	}
	
}
