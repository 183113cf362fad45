/*
 * Tests OurAffineTransform in two ways. It supplies a translate-then-scale transform and the
 * points expected from it through the two overridden factory methods of AbstractTestTransform. It
 * also checks a transform built from a bounds rectangle against hand-computed coordinates.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

import java.awt.geom.Rectangle2D;

public class TestOurAffineTransform extends AbstractTestTransform {

	@Override
	protected Transform makeTransform() {
		OurAffineTransform t = new OurAffineTransform();
		// The expected points in makeExpected depend on these two calls and on their order.
		t.translate(1.0f,0.5f);
		t.scale(2.0f,0.5f);
		return t;
	}
	@Override
	protected PointArray makeExpected() {
		return new PointArray(new float[][] {{1.6f,2.0f,2.6f},{0.6f,0.8f,0.95f}});
	}
	

	/**
	 * Checks the user space transform built from the bounds.
	 */
	public void testUserSpaceTransform() {
        PointArray points = new PointArray(new float[][]{
			{0, 0.2f, 0.4f, 0.6f, 0.8f, 1},
			{0.1f, 0.3f, 0.5f, 0.7f, 0.9f, 1.0f}
		});
        
                
        Rectangle2D bounds = new Rectangle2D.Double(0, 0, 100, 200);
        
        OurAffineTransform userSpace = TestOurAffineTransform.makeUserSpaceTransform(bounds);
        // The return value is ignored and the assertions read the same points object afterwards,
        // so the test relies on the array being changed in place.
        userSpace.transformArray(points,false,false);

		// The assertions expect x multiplied by 200 and y mapped to 200*(1-y). So (0.2, 0.3)
		// becomes (40, 140) and (1, 1) becomes (0, 200) swapped to (200, 0).
		assertEquals(0  ,points.get(0,0),0.005);
		assertEquals(180,points.get(1,0),0.005);

		assertEquals(40 ,points.get(0,1),0.005);
		assertEquals(140,points.get(1,1),0.005);

		assertEquals(80 ,points.get(0,2),0.005);
		assertEquals(100,points.get(1,2),0.005);

		assertEquals(120,points.get(0,3),0.005);
		assertEquals(60 ,points.get(1,3),0.005);

		assertEquals(160,points.get(0,4),0.005);
		assertEquals(20 ,points.get(1,4),0.005);

		assertEquals(200,points.get(0,5),0.005);
		assertEquals(0  ,points.get(1,5),0.005);
        
    }

	/**
	 * The transform comes from OurAffineTransform.makeAffineTransform(bounds) and is wrapped in a
	 * new OurAffineTransform.
	 */
	public static OurAffineTransform makeUserSpaceTransform(Rectangle2D bounds) {
		return new OurAffineTransform(OurAffineTransform.makeAffineTransform(bounds));
	}


}
