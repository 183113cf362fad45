/*
 * Runs the strategy on movable labels, each tied to a small square up and to the left of it, and
 * compares results with MockLayoutable equality.
 */
package com.qualara.vis.layoutStrategy;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

import junit.framework.TestCase;

public class GraphLayoutStrategyTest extends TestCase {


	public void testDoesntFixOKThings() {
		List layouts1 = makeLayouts(5);
		List layouts2 = makeLayouts(5);

		// With a huge budget and perturbation on, a fresh five-label input must end equal to an
		// untouched copy.
		GraphLayoutStrategy strategy =new GraphLayoutStrategy(1000000, true);
		strategy.layout(layouts2, layoutBounds);

		assertEquals(layouts1,layouts2);
	}

	public void testReproducibleResultsWithPlentyOfTime() {
		List layouts1 = makeLayouts(50);
		List layouts2 = makeLayouts(50);

		new GraphLayoutStrategy(10000, true).layout(layouts1, layoutBounds);
		new GraphLayoutStrategy(10000, true).layout(layouts2, layoutBounds);

		assertEquals(layouts1,layouts2);
	}

	private List makeLayouts(int count) {
		List retList = new LinkedList();
		for (int i=0; i<count;++i) {
			// Labels step 1 right per index and (i*173)%900 down, so i=6 gives y 138; each shape
			// is a 5x5 square 10 above and left of its label.
			Rectangle2D rect = new Rectangle2D.Double(i+10,(i * 173) % 900,50,10);
            Rectangle2D shape = new Rectangle2D.Double(rect.getMinX()-10,rect.getMinY()-10,5,5);
            retList.add(new MockLayoutable(rect,shape));
		}
		return retList;
	}

	protected void setUp() throws Exception {
		layoutBounds = new Rectangle(0,0,1000,1000);
	}

	public Rectangle layoutBounds;
}
