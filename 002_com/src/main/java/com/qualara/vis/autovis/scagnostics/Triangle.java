package com.qualara.vis.autovis.scagnostics;

/**
 * A Delaunay triangle with its corners in counterclockwise order and the size of its circumcircle.
 */
class Triangle
{
	final Node a, b, c;
	Edge anEdge = null;	// the first of the three edges, linked cyclically by nextE
	final double radius;	// of the circumcircle
	final double area;
	boolean onComplex = true;	// part of the alpha shape

	Triangle(Node a, Node b, Node c)
	{
		this.a = a;
		this.b = b;
		this.c = c;
		final double bx = b.x - a.x, by = b.y - a.y;
		final double cx = c.x - a.x, cy = c.y - a.y;
		// d is twice the cross product of the two sides, so area is |d|/4; for (0,0), (1,0), (0,1)
		// d is 2 and area is 0.5.
		final double d = 2 * (bx * cy - by * cx);
		area = Math.abs(d) / 4;
		final double b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
		// The circumcenter relative to a, so the radius is its length; for the same corners it is
		// (0.5, 0.5) and the radius is about 0.707. Collinear corners make d zero, and the radius
		// becomes infinite or NaN.
		final double ux = (cy * b2 - by * c2) / d;
		final double uy = (bx * c2 - cx * b2) / d;
		radius = Math.sqrt(ux * ux + uy * uy);
	}

	/**
	 * Makes the three directed edges a-b, b-c, c-a of this triangle.
	 */
	void makeEdges()
	{
		// The counterclockwise corner order carries over to the edges, so a shared edge runs
		// opposite ways in two neighbors.
		final Edge e1 = new Edge(a, b), e2 = new Edge(b, c), e3 = new Edge(c, a);
		e1.nextE = e2;
		e2.nextE = e3;
		e3.nextE = e1;
		e1.inT = e2.inT = e3.inT = this;
		anEdge = e1;
	}
}
