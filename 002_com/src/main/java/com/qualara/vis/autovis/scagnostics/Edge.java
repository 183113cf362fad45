package com.qualara.vis.autovis.scagnostics;

import java.util.Iterator;

/**
 * A directed edge from p1 to p2. invE is the same edge in the reverse direction.
 */
class Edge
{
	Node p1, p2;
	Edge	invE = null,	// inverse edge
		nextE = null,	// next edge on a Hull, MinimalSpanningTree, Shape
		nextH = null;	// next hole in Simplex
	
	Triangle inT = null;	// triangle in which we're cyclically first
	
	// Geometric constants: line function
	double	a, b, c,
		weight;
	// graph-theoretic values
	boolean	onHull = false,
		onMST = false,
		onShape = false,
		onOutlier = false;
	
	Edge(Node p1, Node p2)
	{
		update(p1, p2);
	}
	
	void update(Node p1, Node p2) {
		this.p1 = p1;
		this.p2 = p2;
		// Compute line function a*x + b*y + c through both points
		a =  p2.y - p1.y; 
		b =  p1.x - p2.x;
		c =  p2.x * p1.y - p1.x * p2.y;
		weight = Math.sqrt(a*a + b*b);
		// Every update makes this edge p1's anEdge, replacing whatever edge that node held before.
		this.asIndex();
	}
	Edge makeSymm() {
		// The new edge's constructor makes it p2's anEdge.
		Edge e = new Edge(p2, p1);
		this.linkSymm(e);
		return e;
	}
	void linkSymm(Edge other) {
		this.invE = other;
		if(other != null)
			other.invE = this;
	}
	int onSide(Node p) {
 		double d = a * p.x + b * p.y + c;
 		// For p1=(0,0), p2=(1,0), the point (0,1) gives -1: left of p1->p2 is -1, right is 1. Only
 		// exact collinearity gives 0.
 		return (d>0)?1:((d<0)?-1:0);
	}
	void asIndex() {
		p1.anEdge = this;
	}
	/**
	 * If this edge is on a hull, find the most left edge.
	 */
	Edge mostLeft() {
		Edge e = this;		// see if hull index belongs to another edge before this one
		// Requires nextE.nextE to be non-null. Stopping at this edge keeps the walk from cycling
		// forever.
		Edge oldE = e.nextE.nextE.invE;
		while ((oldE != null) && (oldE != this)) {
			e=oldE;
		oldE = e.nextE.nextE.invE;
		}
		return e.nextE.nextE;
	}
	/**
	 * If this edge is on a hull, find the most right edge.
	 */
	Edge mostRight() {
		Edge e = this;		// see if hull index belongs to another edge before this one
		Edge oldE = e.invE;
		while ((oldE != null)&&(oldE.nextE != this)) {
			e=oldE.nextE;
			oldE = e.invE;
		}
		return e;
	}
	void deleteSimplex() {
		onShape = false;
		// Requires inT to be set on this edge, and on invE when it exists.
		inT.onComplex = false;		// kill neighboring Simplex
		if(invE != null) {
			invE.onShape = false;
			invE.inT.onComplex = false;
		}
	}
	boolean isEqual(Edge e) {
		return 	(e.p1.x == this.p1.x) && (e.p2.x == this.p2.x)  &&
			(e.p1.y == this.p1.y) && (e.p2.y == this.p2.y); 
	}
	/**
	 * Exact double comparison in either direction. isEqual accepts only the same direction.
	 */
	boolean isEquivalent(Edge e) {
		return 	((e.p1.x == this.p1.x) && (e.p2.x == this.p2.x)  &&
			(e.p1.y == this.p1.y) && (e.p2.y == this.p2.y) )||
			((e.p1.x == this.p2.x) && (e.p1.y == this.p2.y)  &&
					(e.p2.x == this.p1.x) && (e.p2.y == this.p1.y) ); 
	}
	Node otherNode(Node p) {
		// Any node other than p1, even one not on this edge, yields p1.
		if(p.equals(p1)) return p2;
		else return p1;
	}
	
	boolean isNewEdge(Node p1) {
		Iterator e1 = p1.getNeighborIterator();
		while(e1.hasNext()) {
			Edge e = (Edge) e1.next();
			if(e.isEquivalent(this)) return false;
		}
		return true;
	}
	
	/**
	 * Returns the smaller of the MST child counts at both ends of this edge,
	 * storing the matching distance in dist[0].
	 * @param dist
	 */
	int getRunts(double[] dist) {
		int retVal;
  		double lWeight = this.weight;
		double[] distOne = new double[1];
		double[] distTwo = new double[1];
		int runts1 = p1.getMSTChildren(lWeight, distOne);
		int runts2 = p2.getMSTChildren(lWeight, distTwo);
		
		if(runts1 < runts2) {
			retVal = runts1;
			dist[0]=distOne[0];
			}
		else if(runts1 == runts2) {
			retVal = runts1;
			// On equal counts, the smaller of the two distances is reported.
			if(distOne[0] < distTwo[0])
				dist[0]= distOne[0];
			else
				dist[0]= distTwo[0];
			}
		else {
			retVal = runts2;
			dist[0]=distTwo[0];
			}
		return retVal;
		}
}
