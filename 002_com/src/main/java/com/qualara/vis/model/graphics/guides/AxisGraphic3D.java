/*
 * Places a 3D axis by projecting a unit cube through the graphic's transform and offering six cube
 * edges as candidate axis lines. getAxisLocationChoices finds the corner whose projection lies
 * nearest the projected centre and its opposite corner, then drops every edge touching either. It
 * keeps two edges per direction and orders each pair with reorderLastPair. makeAxisEndpoints hands
 * the six edges to the model's axis location, which picks the endpoints.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.SMath;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AxisGraphic3D extends AxisGraphic {
	/**
	 * Corner i has x = bit 2, y = bit 1 and z = bit 0 of i, so 7 - i is the diagonally opposite
	 * corner, and edges join indices that differ by 4, 2 or 1.
	 */
	private static final PointArray CUBECORNERS = getCubePoints();

	public AxisGraphic3D(AxisModel model, ScaleSystemManager scaleManager,Cell parentCell,boolean continuousOuterGGs) {
		super(model, scaleManager,parentCell,continuousOuterGGs);
	}

	protected PointArray makeAxisEndpoints(){
		return model.getAxisLocation().getEndpoints3D(getAxisLocationChoices());
	}

	public boolean is3D(){
		return true;
	}
	
	protected Rectangle2D makeBoundsForTicks(){
		return cell.getBounds(true);
	}
	
	PointArray[] getAxisLocationChoices(){
		PointArray rectanglePoints=getTransform().transform(getCubePoints(),false,false);
		Point2D middle=getMidpoint();
		int minPointIndex=0;
		// The strict comparison keeps the lowest index on ties.
		for (int i = 1; i < 8; i++) {
			if(middle.distance(rectanglePoints.get(0,i),rectanglePoints.get(1,i))< middle.distance(rectanglePoints.get(0,minPointIndex),rectanglePoints.get(1,minPointIndex))){
				minPointIndex=i;
			}
		}
		// Every bit flips between the two corners, so in each direction they touch different edges
		// and exactly two of the four remain; e.g. corners 0 and 7 leave x-edges 1-5 and 2-6,
		// y-edges 1-3 and 4-6, and z-edges 2-3 and 4-5.
		int diagIndex=7-minPointIndex;
		//we're comparing the midpoints of the lines and seeing which is pointing in the upper left direction

		final List axes=new LinkedList();
		addIfValid(axes,0,4,minPointIndex, diagIndex);
		addIfValid(axes,1,5,minPointIndex, diagIndex);
		addIfValid(axes,2,6,minPointIndex, diagIndex);
		addIfValid(axes,3,7,minPointIndex, diagIndex);
		reorderLastPair(axes,rectanglePoints,middle);
		assert axes.size()==2;

		addIfValid(axes,0,2,minPointIndex, diagIndex);
		addIfValid(axes,1,3,minPointIndex, diagIndex);
		addIfValid(axes,4,6,minPointIndex, diagIndex);
		addIfValid(axes,5,7,minPointIndex, diagIndex);
		reorderLastPair(axes,rectanglePoints,middle);
		assert axes.size()==4;
		
		addIfValid(axes,0,1,minPointIndex, diagIndex);
		addIfValid(axes,2,3,minPointIndex, diagIndex);
		addIfValid(axes,4,5,minPointIndex, diagIndex);
		addIfValid(axes,6,7,minPointIndex, diagIndex);
		reorderLastPair(axes,rectanglePoints,middle);
		assert axes.size()==6;

		final PointArray[] lines=new PointArray[6];
		int i=0;
		for (Iterator iterator = axes.iterator(); iterator.hasNext();) {
			final int[] idx= (int[]) iterator.next();
			int a=idx[0];
			int b=idx[1];
			// Lines use the untransformed cube coordinates, with one row per dimension and one
			// column per endpoint; the transformed copy only decides which edges survive and their
			// order.
			lines[i++]=new PointArray(new float[][]{
					{CUBECORNERS.get(0,a),CUBECORNERS.get(0,b)},
					{CUBECORNERS.get(1,a),CUBECORNERS.get(1,b)},
					{CUBECORNERS.get(2,a),CUBECORNERS.get(2,b)}
			});
		}
		return lines;
	}
	private static PointArray getCubePoints() {
		return new PointArray(new float[][]{
				{0,0,0,0,1,1,1,1},
				{0,0,1,1,0,0,1,1},
				{0,1,0,1,0,1,0,1},
				});
	}
	private Point2D getMidpoint() {
		final PointArray rectanglePoints=getTransform().transform(getCubePoints(),false,false);
		float x=0;
		float y=0;
		for (int i = 0; i < rectanglePoints.length(); i++) {
			x+=rectanglePoints.get(0, i);
			y+=rectanglePoints.get(1, i);
		}
		x/=8;
		y/=8;
		return new Point2D.Float(x,y);
	}
	/**
	 * Measures the direction from the projected centre to each of the last two edges' projected
	 * midpoints, and moves the first edge to the end when the second points more along (-1.000001,
	 * 1), so the better-aligned edge comes first and ties keep their order.
	 */
	private void reorderLastPair(final List axes, PointArray rectanglePoints,Point2D middle) {
		final int[] l1=(int[]) axes.get(axes.size()-2);
		final int[] l2=(int[]) axes.get(axes.size()-1);		
		float mx1=(rectanglePoints.get(0,l1[0])+rectanglePoints.get(0,l1[1]))/2;
		float mx2=(rectanglePoints.get(0,l2[0])+rectanglePoints.get(0,l2[1]))/2;
		float my1=(rectanglePoints.get(1,l1[0])+rectanglePoints.get(1,l1[1]))/2;
		float my2=(rectanglePoints.get(1,l2[0])+rectanglePoints.get(1,l2[1]))/2;
		float v1x=(float) (mx1-middle.getX());
		float v1y=(float) (my1-middle.getY());
		float v2x=(float) (mx2-middle.getX());
		float v2y=(float) (my2-middle.getY());
		
		// The tiny extra x weight stops two directions mirrored about (-1, 1) from scoring exactly
		// the same.
		float diagX=-1.000001f;
		float diagY=1;
		double sim1=normalizedDotProduct(v1x, v1y, diagX, diagY);
		double sim2=normalizedDotProduct(v2x, v2y, diagX, diagY);
		// A midpoint that coincides with the centre gives a NaN similarity, this test is then
		// false, and the pair stays as added.
		if(sim2>sim1){
			axes.remove(l1);
			axes.add(l1);
		}
	}

	private void addIfValid(final List axes,int a, int b, int minPointIndex, int diagIndex) {
		if(a!=minPointIndex && a!=diagIndex &&
			b!=minPointIndex && b!=diagIndex )
			axes.add(new int[] {a,b});
	}

	private double normalizedDotProduct(double v1x, double v1y, double v2x, double v2y) {
		// Cosine of the angle between the two vectors, in the range -1 to 1.
		return ((v1x*v2x) + (v1y*v2y)) /(float)SMath.hypot(v1x,v1y)/(float)SMath.hypot(v2x,v2y);
	}

	
}
