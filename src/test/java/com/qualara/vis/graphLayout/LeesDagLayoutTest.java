package com.qualara.vis.graphLayout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LeesDagLayoutTest {

	/** Two parallel links b to a that close a cycle with a to b are both reversed, and the layout runs. */
	@Test
	public void reversesParallelLinksOfACycle() {
		Node a = new GraphNode("a", 1);
		Node b = new GraphNode("b", 1);
		Node c = new GraphNode("c", 1);
		Link[] links = {new Link(a, b, 1), new Link(a, b, 1), new Link(a, c, 1), new Link(b, a, 1), new Link(b, a, 1)};

		LeesDagLayout layout = new LeesDagLayout(new Node[] {a, b, c}, links);
		layout.digraphLayout();

		double[][] coords = layout.getCoords();
		assertEquals(coords[0][1] + 1, coords[1][1], 0);
	}
}
