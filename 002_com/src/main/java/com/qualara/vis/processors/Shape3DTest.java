/*
 * Checks Shape3D's factories and queries against fixed polygons, a line and an empty shape that
 * setUp builds from PointArray rows of x, y and optional z values. The tests compare z lookups,
 * coordinate extents, fill and stroke-dual paths, unit normals for each winding, projected
 * containment and equality with values worked out from the fixture coordinates. Shapes come from
 * makePolygon with one or two point arrays, from makeLine, or from makeShapeAtConstantValue, which
 * in these tests replaces every z with the given constant. The fields are shared by the test
 * methods, and only setUp assigns them.
 */
package com.qualara.vis.processors;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.IdentityTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.Shape;
import java.awt.geom.PathIterator;

public class Shape3DTest extends ExtendedTestCase{

	private Shape3D shapeWithBreak;
	private Shape3D triangle;
	private Shape3D rectangle;
	private Shape3D u;
	private Shape3D zeroOne;
	private Shape3D line;
	private Shape3D emptyShape;
	/**
	 * Each cw/ccw pair holds the same three corners in opposite orders, in a plane where one
	 * coordinate is constant. The Z pair is built at z 0.5 from two-row arrays.
	 */
	private Shape3D cwTriangleConstantZ;
	private Shape3D ccwTriangleConstantZ;
	private Shape3D cwTriangleConstantX;
	private Shape3D ccwTriangleConstantX;
	private Shape3D cwTriangleConstantY;
	private Shape3D ccwTriangleConstantY;
	private Shape3D slantedRectangle;
	/**
	 * Degenerate inputs: all points equal, only two distinct points, and a third distinct point on
	 * the line through the first two. Each is expected to give no normal.
	 */
	private Shape3D noSecondPoint;
	private Shape3D noThirdPoint;
	private Shape3D thirdPointCollinear;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// NaN in x at index 6 and in y at index 7 drops those two points and splits the outline.
		// testGetFillShape therefore expects two closed subpaths, indices 0 to 5 and 8 to 12.
		shapeWithBreak = Shape3D.makePolygon(
				new PointArray(new float[][]{
				{3, 3, 1, 2, 3, 1, Float.NaN, 2, 3, 1, 2, 3, 3},
				{6, 1, 2, 3, 4, 5, 7, Float.NaN, 9, 10, 11, 12, 13},
				{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1} 		
		}) );
		triangle = Shape3D.makePolygon(
				new PointArray(new float[][]{ 
				{0.4f, 0.2f, 0.8f},
				{0.2f, 1.0f, 0.2f},
				{-0.5f, 0.5f, 0.5f}
		}) );
		rectangle = Shape3D.makePolygon(
				new PointArray(new float[][]{ 
				{0.2f, 0.2f, 0.5f, 0.5f},
				{0.4f, 0.6f, 0.6f, 0.4f},
				{0.4f, 0.6f, 0.6f, 0.4f}
		}) );
		u = Shape3D.makePolygon(
				new PointArray(new float[][]{ 
				{.01f, .01f, .01f, .01f, .3f, .3f, .6f, .6f,  .8f, .8f},
				{.01f, .01f, .5f,  .99f, .99f, .65f, .65f, .99f, .99f, .01f},
				{.5f, .5f, .5f, .5f, .5f, .5f, .5f, .5f, .5f, .5f} }) );
		zeroOne = Shape3D.makePolygon(
				new PointArray(new float[][]{ 
				{0.0f, 0.0f,    1.0f, 1.0f},
				{0.0f, 1.0f,    1.0f, 0.0f},
				{0.4f, 0.6f, 0.6f, 0.4f}
		}) );
		line = Shape3D.makeLine(0.5f, 0.5f, 0.5f, 0.6f, 0.3f, 1.0f);
		// Only the second array is given and its rows are empty. The result is a shape object that
		// reports NaN z, null extents, no normal and isValid false.
		emptyShape = Shape3D.makePolygon(null, new PointArray(new float[][]{{},{}}));
		
		float constantZ = 0.5f;
		Transform id = IdentityTransform.IDENTITY;
		
		// The first two points coincide, and (1.5,2) lies on the line from (1,1) to (2,3). The
		// normal therefore comes from (1,1), (1.5,2) and (3,1): edges (0.5,1) and (2,0) have a
		// cross product z of -2, which is clockwise, hence (0,0,-1).
		cwTriangleConstantZ  = Shape3D.makeShapeAtConstantValue( new PointArray(new float[][]{{1,1,1.5f,2,3},{1,1,2,3,1}}), 
				constantZ, id, true, false, 2);
		ccwTriangleConstantZ = Shape3D.makeShapeAtConstantValue( new PointArray(new float[][]{{1,3,2},{1,1,3}}), constantZ, id, true, false, 2);
		cwTriangleConstantX  = Shape3D.makePolygon( new PointArray(new float[][]{{1,1,1},{1,2,3},{1,3,1}}) );
		ccwTriangleConstantX = Shape3D.makePolygon( new PointArray(new float[][]{{1,1,1},{1,3,2},{1,1,3}}) );
		cwTriangleConstantY  = Shape3D.makePolygon( new PointArray(new float[][]{{1,2,3},{1,1,1},{1,3,1}}) );
		ccwTriangleConstantY = Shape3D.makePolygon( new PointArray(new float[][]{{1,3,2},{1,1,1},{1,1,3}}) );
				
		// The corners sit at x and y of plus or minus 100, with z falling from 1 to 0 across x.
		// The tilt only shows in the z normal once x and y are scaled down, as testScaledZNormal
		// checks.
		slantedRectangle = Shape3D.makePolygon(null, new PointArray(new float[][]{  
				{-100,  100, 100,-100},
				{-100, -100, 100, 100},
				 {1, 0, 0, 1}}) );
		
		noSecondPoint  = Shape3D.makeShapeAtConstantValue( new PointArray(new float[][]{{1,1,1,1,1},{1,1,1,1,1}}), constantZ, id, true, false, 2);
		noThirdPoint   = Shape3D.makeShapeAtConstantValue( new PointArray(new float[][]{{1,1,1,1,1},{1,1,1,1,2}}), constantZ, id, true, false, 2);
		thirdPointCollinear = Shape3D.makeShapeAtConstantValue( new PointArray(new float[][]{{1,1,1,1,2,3},{1,1,1,1,2,3}}), constantZ, id, true, false, 2);

	}	
		
	/**
	 * Both expectations equal the z of the first vertex. The empty shape yields NaN.
	 */
	public void testGetZ(){
		assertEquals(1, shapeWithBreak.getZ(), 0.0f);
		assertEquals(-0.5f, triangle.getZ(), 0.0f);
		assertTrue(Float.isNaN(emptyShape.getZ()));
	}
	
	public void testExtents(){
		// The NaN coordinates are left out of the ranges, so x spans 1 to 3 and y spans 1 to 13.
		assertEquals( new Range(1,3), shapeWithBreak.getXextent());
		assertEquals(new Range(1,13), shapeWithBreak.getYextent());
		assertEquals(new Range(1,1), shapeWithBreak.getZextent());
	}
	
	/**
	 * A null array, an array with no rows and a single row of two values all give null, while a
	 * row of three values gives a shape. A null first array with a three-value second array still
	 * builds one.
	 */
	public void testMakePolygon(){
		Shape3D shape  = Shape3D.makePolygon(null, null);
		assertEquals(null, shape);
		shape  = Shape3D.makePolygon( new PointArray(new float[][]{}), null );
		assertEquals(null, shape);
		shape  = Shape3D.makePolygon( new PointArray(new float[][]{{1,2}}), null );
		assertEquals(null, shape);
		shape  = Shape3D.makePolygon( new PointArray(new float[][]{{1,2,3}}), null );
		assertNotNull(shape);

		shape  = Shape3D.makePolygon( null, new PointArray(new float[][]{{1,2,3}}));
		assertNotNull(shape);
	}
	
	public void testGetExtent(){
		// A one-row array gives only an x extent. The missing y and z rows give null ranges, not
		// empty ones.
		Shape3D shape  = Shape3D.makePolygon( new PointArray(new float[][]{{1,2,3}}), null );		
		assertEquals(new Range(1,3), shape.getXextent());
		assertEquals(null, shape.getYextent());
		assertEquals(null, shape.getZextent());	
		
		assertEquals(null, emptyShape.getXextent());
		assertEquals(null, emptyShape.getYextent());
		assertEquals(null, emptyShape.getZextent());				
	}

	public void testGetFillShape(){
		Shape shape = shapeWithBreak.getFillShape();
		PathIterator iterator = shape.getPathIterator(null);
		checkMoveTo(iterator, 3f, 6f);
		checkLineTo(iterator, 3f, 1f);
		checkLineTo(iterator, 1f, 2f);
		checkLineTo(iterator, 2f, 3f);
		checkLineTo(iterator, 3f, 4f);
		checkLineTo(iterator, 1f, 5f);
		checkClose(iterator);

		// Points 6 and 7 each hold a NaN and are skipped, so the second subpath opens with a move
		// to the point at index 8 rather than a line.
		checkMoveTo(iterator, 3f, 9f);
		checkLineTo(iterator, 1f, 10f);
		checkLineTo(iterator, 2f, 11f);
		checkLineTo(iterator, 3f, 12f);
		checkLineTo(iterator, 3f, 13f);
		checkClose(iterator);

		assertTrue(iterator.isDone());
	}
	
	public void testMakeShapeAtConstantZ(){
		// A single-point array yields null.
		PointArray points = new PointArray(1,1);
		
		float constantZ = 0.5f;
		Transform id = IdentityTransform.IDENTITY;
		
		Shape3D shape = Shape3D.makeShapeAtConstantValue( points, constantZ, id, true, false, 2 );
		assertEquals(null, shape);
		
		points = new PointArray(new float[][]{{1,2,3},{1,3,1}});
		shape = Shape3D.makeShapeAtConstantValue( points, constantZ, id, true, false, 2 );
		assertEquals(0.50d, shape.getAverageZ(), 0);
		assertEquals(points.getColumn(0), shape.getPoints().getColumn(0));
		assertEquals(points.getColumn(1), shape.getPoints().getColumn(1));
		assertEquals(new float[]{constantZ, constantZ, constantZ}, shape.getPoints().getColumn(2));
		
		// Supplied z values of 1000 to 3000 are discarded. The x and y columns are kept, and every
		// z becomes the constant 0.5, so the average z is 0.5.
		points = new PointArray(new float[][]{{1,2,3},{1,3,1},{1000,2000,3000}});
		shape = Shape3D.makeShapeAtConstantValue( points,constantZ, id, true, false, 2 );
		assertEquals(0.50d, shape.getAverageZ(), 0);
		assertEquals(points.getColumn(0), shape.getPoints().getColumn(0));
		assertEquals(points.getColumn(1), shape.getPoints().getColumn(1));
		assertEquals(new float[]{constantZ, constantZ, constantZ}, shape.getPoints().getColumn(2));

	}
	
	public void testIsValid(){
		assertTrue(triangle.isValid());
		assertTrue(line.isValid());
		assertFalse(emptyShape.isValid());

	}
	
	/**
	 * The expected normals equal the unit cross product (p2-p1)x(p3-p1) of the first three usable
	 * vertices, so reversing the winding flips the sign. For the clockwise constant-X triangle,
	 * edges (0,1,2) and (0,2,0) give (-4,0,0), which normalizes to (-1,0,0).
	 */
	public void testGetNormal(){
		assertEquals(new double[]{0,0,-1}, cwTriangleConstantZ.getNormal());
		assertEquals(new double[]{0,0,1}, ccwTriangleConstantZ.getNormal());
		assertEquals(new double[]{-1,0,0}, cwTriangleConstantX.getNormal());
		assertEquals(new double[]{1,0,0}, ccwTriangleConstantX.getNormal());
		assertEquals(new double[]{0,1,0}, cwTriangleConstantY.getNormal());
		assertEquals(new double[]{0,-1,0}, ccwTriangleConstantY.getNormal());
		// The line, the empty shape and the three degenerate fixtures have no plane and return
		// null.
		assertNull(line.getNormal());
		assertNull(emptyShape.getNormal());
		assertNull(noSecondPoint.getNormal());
		assertNull(noThirdPoint.getNormal());
		assertNull(thirdPointCollinear.getNormal());
		
		// The rectangle's edges from its first vertex are (0,0.2,0.2) and (0.3,0.2,0.2). Their
		// cross product (0,0.06,-0.06) normalizes to (0, 1/sqrt 2, -1/sqrt 2).
		double[] normal = rectangle.getNormalToPlane(1.0, 1.0);
		assertEquals(0.0, normal[0], 0.0001);
		assertEquals(1.0/Math.sqrt(2.0), normal[1], 0.0001);
		assertEquals(-1.0/Math.sqrt(2.0), normal[2], 0.0001);
		
		// Edges (-0.2,0.8,1.0) and (0.4,0,1.0) give (0.8,0.6,-0.32), with a length of about 1.05.
		// Dividing through yields 0.7619, 0.5714 and -0.3048.
		normal = triangle.getNormalToPlane(1.0, 1.0);
		assertEquals(0.7619, normal[0], 0.0001);
		assertEquals(0.5714, normal[1], 0.0001);
		assertEquals(-0.3048, normal[2], 0.0001);
		
	}
	
	public void testZNormal(){
		// Both constant-Z windings expect 1, so unlike getNormal this z component carries no sign.
		// Shapes without a plane give NaN.
		assertEquals(1, cwTriangleConstantZ.getZNormal(), 0.0f);
		assertEquals(1, ccwTriangleConstantZ.getZNormal(), 0.0f);
		assertEquals(0, cwTriangleConstantX.getZNormal(), 0.0f);
		assertEquals(0, ccwTriangleConstantX.getZNormal(), 0.0f);
		assertEquals(0, cwTriangleConstantY.getZNormal(), 0.0f);
		assertEquals(0, ccwTriangleConstantY.getZNormal(), 0.0f);
		assertTrue(Float.isNaN(line.getZNormal()));
		assertTrue(Float.isNaN(emptyShape.getZNormal()));
	}
	
	public void testScaledZNormal(){
		assertEquals(1, cwTriangleConstantZ.getScaledZNormal(2.0,2.0), 0.0f);
		assertEquals(1, ccwTriangleConstantZ.getScaledZNormal(2.0,2.0), 0.0f);
		assertEquals(0, cwTriangleConstantX.getScaledZNormal(2.0,2.0), 0.0f);
		assertEquals(0, ccwTriangleConstantX.getScaledZNormal(2.0,2.0), 0.0f);
		assertEquals(0, cwTriangleConstantY.getScaledZNormal(2.0,2.0), 0.0f);
		assertEquals(0, ccwTriangleConstantY.getScaledZNormal(2.0,2.0), 0.0f);
		// Here the line and the empty shape expect 1 instead of the NaN that getZNormal returns.
		assertEquals(1, line.getScaledZNormal(2.0,2.0), 0.0f);
		assertEquals(1, emptyShape.getScaledZNormal(2.0,2.0), 0.0f);
		// The 0.707 matches dividing x and y by 200 first: edges (1,0,-1) and (1,1,-1) give
		// (1,0,1), whose normalized z is 1/sqrt 2. Unscaled, the edges (200,0,-1) and (200,200,-1)
		// would give a z very close to 1.
		assertEquals(0.707f, slantedRectangle.getScaledZNormal(200, 200), 0.001f);
	}
	
	public void testZeroHeightBar(){
		// This is a zero-height bar whose points repeat. The fill path keeps every vertex, repeats
		// included, and still closes.
		PointArray p = new PointArray(new float[][]{ {0,1,1,0,0},{0,0,0,0,0} });
		Shape3D shape3D = Shape3D.makePolygon(p);
		Shape shape2d = shape3D.getFillShape();
		PathIterator iterator = shape2d.getPathIterator(null);
		checkMoveTo(iterator, 0f, 0f);
		checkLineTo(iterator, 1f, 0f);
		checkLineTo(iterator, 1f, 0f);
		checkLineTo(iterator, 0f, 0f);
		checkLineTo(iterator, 0f, 0f);
		checkClose(iterator);
	}
	
	/**
	 * The expectations show three rules. A non-empty shape is not contained by itself, nothing but
	 * the empty shape is contained by the empty shape, and the empty shape is contained by every
	 * fixture, itself included.
	 */
	public void testProjectionIsBehind(){
		assertFalse(u.isProjectionContainedBy(u));
		assertFalse(u.isProjectionContainedBy(triangle));
		assertFalse(u.isProjectionContainedBy(rectangle));
		assertFalse(u.isProjectionContainedBy(shapeWithBreak));
		// The U lies within x 0.01 to 0.8 and y 0.01 to 0.99, which is inside zeroOne's unit
		// square.
		assertTrue(u.isProjectionContainedBy(zeroOne));
		assertFalse(u.isProjectionContainedBy(line));
		assertFalse(u.isProjectionContainedBy(emptyShape));
		
		assertFalse(triangle.isProjectionContainedBy(u));
		assertFalse(triangle.isProjectionContainedBy(triangle));
		assertFalse(triangle.isProjectionContainedBy(rectangle));
		assertFalse(triangle.isProjectionContainedBy(shapeWithBreak));
		assertFalse(triangle.isProjectionContainedBy(zeroOne));
		assertFalse(triangle.isProjectionContainedBy(line));
		assertFalse(triangle.isProjectionContainedBy(emptyShape));
		
		// The rectangle's y range of 0.4 to 0.6 stays below the U's notch, which starts at y 0.65,
		// so the rectangle fits inside the U.
		assertTrue(rectangle.isProjectionContainedBy(u));
		assertFalse(rectangle.isProjectionContainedBy(triangle));
		assertFalse(rectangle.isProjectionContainedBy(rectangle));
		assertFalse(rectangle.isProjectionContainedBy(shapeWithBreak));
		assertTrue(rectangle.isProjectionContainedBy(zeroOne));
		assertFalse(rectangle.isProjectionContainedBy(line));
		assertFalse(rectangle.isProjectionContainedBy(emptyShape));
		
		assertFalse(shapeWithBreak.isProjectionContainedBy(u));
		assertFalse(shapeWithBreak.isProjectionContainedBy(triangle));
		assertFalse(shapeWithBreak.isProjectionContainedBy(rectangle));
		assertFalse(shapeWithBreak.isProjectionContainedBy(shapeWithBreak));
		assertFalse(shapeWithBreak.isProjectionContainedBy(zeroOne));
		assertFalse(shapeWithBreak.isProjectionContainedBy(line));
		assertFalse(shapeWithBreak.isProjectionContainedBy(emptyShape));
		
		assertFalse(zeroOne.isProjectionContainedBy(u));
		assertFalse(zeroOne.isProjectionContainedBy(triangle));
		assertFalse(zeroOne.isProjectionContainedBy(rectangle));
		assertFalse(zeroOne.isProjectionContainedBy(shapeWithBreak));
		assertFalse(zeroOne.isProjectionContainedBy(zeroOne));
		assertFalse(zeroOne.isProjectionContainedBy(line));
		assertFalse(zeroOne.isProjectionContainedBy(emptyShape));		
		
		assertTrue(line.isProjectionContainedBy(u));
		assertTrue(line.isProjectionContainedBy(triangle));
		assertFalse(line.isProjectionContainedBy(rectangle));
		assertFalse(line.isProjectionContainedBy(shapeWithBreak));
		assertTrue(line.isProjectionContainedBy(zeroOne));
		assertFalse(line.isProjectionContainedBy(line));
		assertFalse(line.isProjectionContainedBy(emptyShape));
		
		assertTrue(emptyShape.isProjectionContainedBy(u));
		assertTrue(emptyShape.isProjectionContainedBy(triangle));
		assertTrue(emptyShape.isProjectionContainedBy(rectangle));
		assertTrue(emptyShape.isProjectionContainedBy(shapeWithBreak));
		assertTrue(emptyShape.isProjectionContainedBy(zeroOne));
		assertTrue(emptyShape.isProjectionContainedBy(line));
		assertTrue(emptyShape.isProjectionContainedBy(emptyShape));
		

		
	}
	
	public void testEquals(){
		assertTrue(line.equals(line));
		assertFalse(line.equals(emptyShape));
		assertFalse(emptyShape.equals(line));
		assertFalse(line.equals(null));
		assertFalse(line.equals(""));
		
		// The cw and ccw fixtures hold the same corners in another order, so vertex order counts
		// for equality.
		assertFalse(cwTriangleConstantX.equals(ccwTriangleConstantX));
		assertFalse(cwTriangleConstantY.equals(ccwTriangleConstantY));
		assertFalse(cwTriangleConstantZ.equals(ccwTriangleConstantZ));
		assertFalse(slantedRectangle.equals(line));
		
		Shape3D shape1;
		Shape3D shape2;
		
      	shape1 = Shape3D.makePolygon(new PointArray(new float[][]{
   			{ 1.0f,  2.0f,  3.0f}, 
   			{ 3.0f,  2.0f,  3.0f}, 
   			{ 0.5f,  0.5f,  0.5f}}), null);
     	shape2 = Shape3D.makePolygon(new PointArray(new float[][]{ 
       		{ 1.0f,  2.0f,  3.0f}, 
   			{ 3.0f,  2.0f,  3.0f}, 
   			{ 0.5f,  0.5f,  0.5f}}), null);
      	// Shapes built separately from equal arrays must be equal in both directions and share a
      	// hash code.
      	assertTrue(shape1.equals(shape2));
      	assertTrue(shape2.equals(shape1));
       	assertTrue(shape1.hashCode() == shape2.hashCode());
       	
      	Shape3D shape3 = Shape3D.makePolygon(new PointArray(new float[][]{
       		{ 1.0f,  2.0f,  3.0f}, 
   			{ 3.0f,  2.0f,  3.0f}, 
   			{ 0.5f,  0.5f,  0.5f}}), new PointArray(new float[][]{
           	{ 1.0f,  2.0f,  3.0f}, 
       		{ 3.0f,  2.0f,  3.0f}, 
   			{ 0.5f,  0.5f,  0.5f}}));
      	Shape3D shape4 = Shape3D.makePolygon( new PointArray(new float[][]{
           	{ 1.0f,  2.0f,  3.0f}, 
       		{ 3.0f,  2.0f,  3.0f}, 
   			{ 0.5f,  0.5f,  0.5f}}), new PointArray(new float[][]{
           	{ 1.0f,  2.0f,  3.0f}, 
       		{ 3.0f,  2.0f,  3.0f}, 
   			{ 0.5f,  0.5f,  0.6f}}));
      	// Shapes 3 and 4 differ only in the last z of the second array, and that alone makes them
      	// unequal.
      	assertFalse(shape3.equals(shape4));
       	assertFalse(shape4.equals(shape3));
        	
    	Shape3D shape5 = Shape3D.makePolygon(null, new PointArray(new float[][]{
      		{ 1.0f,  2.0f,  3.0f}, 
			{ 3.0f,  2.0f,  3.0f}, 
			{ 0.5f,  0.5f,  0.5f}}));
		Shape3D shape6 = Shape3D.makePolygon(null, new PointArray(new float[][]{
      		{ 1.0f,  2.0f,  3.0f}, 
			{ 3.0f,  2.0f,  3.0f}, 
			{ 0.5f,  0.5f,  0.5f}}));
		assertTrue(shape5.equals(shape6));
		assertTrue(shape6.equals(shape5));
		assertTrue(shape5.hashCode() == shape6.hashCode());
		// The same points passed as the first array versus the second array give unequal shapes.
		assertFalse(shape1.equals(shape5));
		assertFalse(shape5.equals(shape1));
					
		Shape3D shape7 = Shape3D.makePolygon( new PointArray(new float[][]{
   			{ 1.0f,  2.0f,  3.0f}, 
       		{ 3.0f,  2.0f,  3.0f}, 
   			{ 0.5f,  0.5f,  0.5f}}), new PointArray(new float[][]{
           	{ 1.0f,  2.0f,  3.0f}, 
       		{ 3.0f,  2.0f,  3.0f}, 
   			{ 0.5f,  0.5f,  0.5f}}));
		// A null second array is not equal to a second array that matches the first.
		assertFalse(shape1.equals(shape7));		
		assertFalse(shape7.equals(shape1));
	 }
	
	public void testGetDualOfStrokeShape(){
		// A shape made from a single array has no second array and gives a null dual.
		Shape dual = shapeWithBreak.getDualOfStrokeShape();
		assertNull(dual);
		
		float inf = Float.POSITIVE_INFINITY;
		// The outline is the 2-by-2 square through eight points. The second array lists four
		// two-point segments, each followed by an infinite point: (1,1)-(1,2), (1,3)-(2,3),
		// (3,3)-(3,2) and (3,1)-(2,1).
		Shape3D complexBoundary = Shape3D.makePolygon( new PointArray( new float[][]{
			{1,1,1,2,3,3,3,2}, 
			{1,2,3,3,3,2,1,1}, 
			{0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f}}),
			new PointArray( new float[][]{
			{1,1,inf,1,2,inf,3,3,inf,3,2,inf}, 
			{1,2,inf,3,3,inf,3,2,inf,1,1,inf}, 
			{0.5f,0.5f,inf,0.5f,0.5f,inf,0.5f,0.5f,inf,0.5f,0.5f,inf}}		
		) );
		dual = complexBoundary.getDualOfStrokeShape();
		
		PathIterator iterator = dual.getPathIterator(null);
		// The dual holds exactly the four outline edges that are not among those segments, each as
		// its own open move-line pair. It starts with the closing edge from the last vertex (2,1)
		// back to the first, (1,1).
		checkMoveTo( iterator, 2, 1);
		checkLineTo( iterator, 1, 1);
		checkMoveTo( iterator, 1, 2);
		checkLineTo( iterator, 1, 3);
		checkMoveTo( iterator, 2, 3);
		checkLineTo( iterator, 3, 3);
		checkMoveTo( iterator, 3, 2);
		checkLineTo( iterator, 3, 1);
		assertTrue( iterator.isDone() );
	}
}
