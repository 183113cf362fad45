/*
 * Moves label rectangles so they fit their bounds and stay near the shapes they are attached to,
 * within a time budget. layout wraps each Layoutable in a movable node, adds a fixed node and a
 * link for each attached shape, indexes all node shapes in a rectangle tree, then runs a sequence
 * of GraphLayout stages on a worker thread. The caller waits at most maxMillis, interrupts a
 * worker that is still running, and only then copies node positions back to unfixed Layoutables.
 * The nodes, links and tree fields are filled by the worker and read by the caller.
 */
package com.qualara.vis.layoutStrategy;

import com.qualara.vis.graphLayout.GraphLayout;
import com.qualara.vis.graphLayout.Link;
import com.qualara.vis.graphLayout.MoveAroundFixedLayout;
import com.qualara.vis.graphLayout.MoveInsideLayout;
import com.qualara.vis.graphLayout.Node;
import com.qualara.vis.graphLayout.PerturbLayout;
import com.qualara.vis.graphLayout.RectangleTree;
import com.qualara.vis.util.Log;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class GraphLayoutStrategy {
	/**
	 * How far labels may be moved: only into their layout bounds, also around the fixed shapes,
	 * or also by random perturbation.
	 */
	public enum Method {
		moveInsideOnly,
		moveAround,
		perturb
	}

	/**
	 * Total budget in milliseconds: the caller's wait limit and, split evenly, the source of the
	 * cumulative per-stage deadlines.
	 */
	private final long maxMillis;
	/**
	 * Potential of the stage in progress; reset to positive infinity at the start of a run and
	 * whenever a stage ends.
	 */
	private double lastPotential = Double.POSITIVE_INFINITY;
	private Node[] nodes;
    private Link[] links;
    private RectangleTree tree;
    private Random random;
	private GraphLayout[] algorithms;
	private final Method method;

	/**
	 * The factories differ only in budget: 200, 500, 5000 and 60000 milliseconds.
	 */
	static public GraphLayoutStrategy getFastInstance(Method method) {
		return new GraphLayoutStrategy(200, method);
	}

	static public GraphLayoutStrategy getNormalInstance(Method method) {
		return new GraphLayoutStrategy(500, method);
	}

	static public GraphLayoutStrategy getQualityInstance(Method method) {
		return new GraphLayoutStrategy(5000, method);
	}

	static public GraphLayoutStrategy getExtremeInstance(Method method) {
		return new GraphLayoutStrategy(60000, method);
	}

	/**
	 * true selects Method.perturb and false selects Method.moveAround.
	 */
	public GraphLayoutStrategy(long maxMillis, boolean perturb) {
		this(maxMillis, perturb ? Method.perturb : Method.moveAround);
	}

	public GraphLayoutStrategy(long maxMillis, Method method) {
		this.maxMillis = maxMillis;
		this.method = method;
	}

	public double getPotential() {
		return lastPotential;
	}

	public void layout(List input, Rectangle2D layoutBounds) {
		boolean didSomething = layoutUsingTimedThread(input, layoutBounds);

		// Positions are copied back only when nodes, links and tree were all built in time; after
		// a timeout the positions reached so far are still copied.
		if (didSomething) {
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i] instanceof LayoutNode) {
                    LayoutNode layoutNode = (LayoutNode) nodes[i];
                    layoutNode.updateLayout();
                }
            }
        }

        // Entries are cleared so the wrapped Layoutables and shapes are not held after the call;
        // the next call builds fresh arrays.
        if (nodes != null) {
            for (int i = 0; i < nodes.length; i++) {
                nodes[i] = null;
            }
        }

        if (links != null) {
            for (int i = 0; i < links.length; i++) {
                links[i] = null;
            }
        }

        this.tree = null;
	}

	private void doLayout(List input, Rectangle2D layoutBounds) {
		// A fixed seed gives the same random stream on every run, which the reproducibility test
		// depends on.
		this.random = new Random(13579);

        makeNodesAndLinks(input);
		algorithms = makeAlgorithms(layoutBounds);

		long stageStart = System.currentTimeMillis();
		// For example, 500 ms over the six perturb stages gives 83 ms each, so stage 0 must stop
		// improving by 83 ms and stage 2 by 249 ms after stageStart.
		long stageAllocated = (maxMillis / algorithms.length);

		int stage = 0;
		lastPotential = Double.POSITIVE_INFINITY;
		while (stage < algorithms.length) {
			// Interruption is checked before and after each step, so a timed-out run stops without
			// reading a potential.
			if (Thread.currentThread().isInterrupted()) {
				break;
			}

			GraphLayout graphLayout = algorithms[stage];
			Log.finer("GraphLayoutStrategy",
				"layout",
				"Running algorithm: " + graphLayout.getName());

			graphLayout.step();
			if (Thread.currentThread().isInterrupted()) {
				break;
			}

			double currentPotential = graphLayout.potential();
			Log.finer("GraphLayoutStrategy",
				"layout",
				"New potential is " + currentPotential + " (" + lastPotential + ")");

			// Stay on this stage while it keeps improving within its time share
			if (!graphLayout.isOneStep()
				&& !(lastPotential <= currentPotential)
				&& !(currentPotential < 0.000001)
				&& (System.currentTimeMillis() <= stageStart + (stageAllocated * (stage + 1)))) {
				lastPotential = currentPotential;
				continue;
			}

			// A stage ends on a one-step algorithm, no improvement over its previous step, a
			// potential below 0.000001, or a passed deadline.
			stage++;
			lastPotential = Double.POSITIVE_INFINITY;
		}
	}

	/**
	 * Returns false when the worker has not built nodes, links or tree within maxMillis; if the
	 * wait itself is interrupted those checks are skipped and true is returned.
	 */
	private boolean layoutUsingTimedThread(List input, Rectangle2D layoutBounds) {
		boolean didSomething = true;

		Thread layoutThread = new Thread(new LayoutRunnable(input, layoutBounds));
		layoutThread.start();
		try {
			layoutThread.join(maxMillis);
			if (nodes == null || links == null) {
				Log.fine("GraphLayoutStrategy",
					"layout",
					"Unable to create graph in available time: " + maxMillis);
				didSomething = false;
			}
			if (tree == null) {
				Log.fine("GraphLayoutStrategy",
					"layout",
					"Unable to build tree in available time: " + maxMillis);
				didSomething = false;
			}
		} catch (InterruptedException e) {
			Log.warning("GraphLayoutStrategy", "layout", "Main thread interrupted");
		}
		if (layoutThread.isAlive()) {
			layoutThread.interrupt();
			Log.fine("GraphLayoutStrategy",
				"layout",
				"Unable to complete layout in available time: " + maxMillis);
		}

		return didSomething;
	}

	private GraphLayout[] makeAlgorithms(Rectangle2D layoutBounds) {
		// The tree must exist before the algorithms, since each is constructed with it, and it is
		// sized from the node count.
		tree = makeTree(layoutBounds);

		// moveInsideOnly runs one stage, perturb six (inside, around fixed, then four perturbation
		// passes), and moveAround two.
		if (method == Method.moveInsideOnly) {
			return new GraphLayout[] {
				new MoveInsideLayout(nodes, links, layoutBounds, random, tree),
			};
		}

		if (method == Method.perturb) {
			return new GraphLayout[] {
				new MoveInsideLayout(nodes, links, layoutBounds, random, tree),
				new MoveAroundFixedLayout(nodes, links, layoutBounds, random, tree),
				new PerturbLayout(nodes, links, layoutBounds, random, tree, 0.01),
				new PerturbLayout(nodes, links, layoutBounds, random, tree, 0.05),
				new PerturbLayout(nodes, links, layoutBounds, random, tree, 0.01),
				new PerturbLayout(nodes, links, layoutBounds, random, tree, 0.001),

			};
		}

		return new GraphLayout[] {
			new MoveInsideLayout(nodes, links, layoutBounds, random, tree),
			new MoveAroundFixedLayout(nodes, links, layoutBounds, random, tree),

		};
	}

    /**
     * Each Layoutable gives one node; one with an attached shape also gives an anchor node and, if
     * not fixed, a link whose length is the current centre distance plus 10. A 50x10 label at
     * (10,0) has centre (35,5); a 5x5 shape at (0,-10) has centre (2.5,-7.5), so the length is
     * about 34.8 + 10 = 44.8.
     */
    private void makeNodesAndLinks(List input) {
        List nodeList = new LinkedList();
        List linkList = new LinkedList();
        for (Iterator it = input.iterator(); it.hasNext();) {
            Layoutable t = (Layoutable) it.next();

            LayoutNode baseNode = new LayoutNode(t);
            nodeList.add(baseNode);

            if (t.getAttachedShape() != null) {
                FixedShapeNode anchor = new FixedShapeNode(t.getAttachedShape());
                nodeList.add(anchor);
                if (!t.isFixed()) {
                	double x = baseNode.getBounds().getCenterX();
                	double y = baseNode.getBounds().getCenterY();
                	double aX = anchor.getBounds().getCenterX();
                	double aY = anchor.getBounds().getCenterY();
                	double distance = Point2D.distance(x, y, aX, aY);
                  linkList.add(new Link(baseNode, anchor, (distance + 10)));
                }
            }
        }

        nodes = (Node[]) nodeList.toArray(new Node[nodeList.size()]);
        links = (Link[]) linkList.toArray(new Link[linkList.size()]);
    }

    private RectangleTree makeTree(
			Rectangle2D outerbounds) {
		Log.finer("GraphLayoutStrategy", "makeTrees", "making tree");
		RectangleTree tree = RectangleTree.make(outerbounds, RectangleTree.getGoodDepth(nodes.length));

		for (int i = 0; i < nodes.length; i++) {
			Node node = nodes[i];
			tree.add(node.getShape());

			// Interruption is checked only at indexes 0, 1000, 2000 and so on, and a tree cut
			// short is still returned.
			if (i % 1000 == 0 && Thread.currentThread().isInterrupted()) {
				break;
			}
		}

		return tree;
	}

	/**
	 * Movable node whose bounds are the rectangle returned by getRect, which moveBy and moveTo
	 * change in place.
	 */
	class LayoutNode implements Node {
		private LayoutNode(Layoutable layoutable) {
			this.layoutable = layoutable;
			loc = layoutable.getRect();
		}

		public String getGroup() {
			return "NONE";
		}

		public void setGroup(String group) {
			throw new UnsupportedOperationException("Cannot set a group on Layout Nodes");
		}

		public Rectangle2D getBounds() {
			return loc;
		}

		public Object getInfo() {
			throw new UnsupportedOperationException("No info");
		}

		public void setInfo(Object v) {
			throw new UnsupportedOperationException("No info");
		}

		public Shape getShape() {
			return getBounds();
		}

		public boolean isFixed() {
			return layoutable.isFixed();
		}

		public void moveBy(double dx, double dy) {
			loc.setRect(loc.getX() + dx, loc.getY() + dy, loc.getWidth(), loc.getHeight());
		}

		public void moveTo(double x, double y) {
			loc.setRect(x, y, loc.getWidth(), loc.getHeight());
		}

        /**
         * Fixed Layoutables are skipped, as they keep their position.
         */
        private void updateLayout() {
                if (!layoutable.isFixed()) {
                    layoutable.setLocation(loc.getX(), loc.getY());
                }
        }

		private final Layoutable layoutable;
		private Rectangle2D loc;
	}

	/**
	 * Immovable anchor for an attached shape; bounds are taken once at construction, and every
	 * move or info call throws.
	 */
	class FixedShapeNode implements Node {
		public String getGroup() {
			return "NONE";
		}

		public void setGroup(String v) {
			throw new UnsupportedOperationException("Cannot set a group on a fixed node");
		}

		private FixedShapeNode(Shape shape) {
			this.shape = shape;
			loc = shape.getBounds2D();
		}

		public Rectangle2D getBounds() {
			return loc;
		}

		public Object getInfo() {
			throw new UnsupportedOperationException("Cannot move an anchor");
		}

		public void setInfo(Object object) {
			throw new UnsupportedOperationException("Cannot move an anchor");
		}

		public Shape getShape() {
			return shape;
		}

		public boolean isFixed() {
			return true;
		}

		public void moveBy(double dx, double dy) {
			throw new UnsupportedOperationException("Cannot move an anchor");
		}

		public void moveTo(double x, double y) {
			throw new UnsupportedOperationException("Cannot move an anchor");
		}

		private final Rectangle2D loc;
		private final Shape shape;
	}

	private class LayoutRunnable implements Runnable {
		private LayoutRunnable(List input, Rectangle2D layoutBounds) {
			this.input = input;
			this.layoutBounds = layoutBounds;
		}

		/**
		 * A failure in the worker shows to the caller only through the shared fields it did or did
		 * not fill.
		 */
		public void run() {
			try {
				doLayout(input, layoutBounds);
			} catch (Exception ex) {
				// The thread may be interrupted when time runs out, so any
				// failure is ignored silently.
			}
		}

		private final List input;
		private final Rectangle2D layoutBounds;
	}


}
