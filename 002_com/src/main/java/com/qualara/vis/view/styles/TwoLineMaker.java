/*
 * Builds stepped link paths of horizontal and vertical legs between the first and last points of a
 * point array, or a small loop beside the node when the two ends nearly coincide. The constructor
 * fixes whether the horizontal leg comes first, whether a middle leg splits the step, and whether
 * an open arrowhead is drawn. makeLinkShape moves the ends to the box edges when one box lies
 * wholly above the other, then either runs to the target or stops short and adds the head.
 */
package com.qualara.vis.view.styles;

import com.qualara.vis.specification.element.AttachLocationType;
import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws a link shape made of horizontal and vertical steps from one object to the other.
 * This is sometimes called "step" drawing.
 **/
@Copyright("(C) Copyright Example Corp.")
public class TwoLineMaker extends LinkArrowMaker
{
	private final boolean horizontalFirst;
	/**
	 * When set, the step turns twice through the midpoint between the ends instead of once at a
	 * corner.
	 */
	private final boolean extraSegement;
	private final boolean withArrow;
	public TwoLineMaker(float hGap,float vGap,boolean horizontalFirst,boolean extraSegement,boolean withArrow)
	{
		super(hGap,vGap);
		this.horizontalFirst=horizontalFirst;
		this.extraSegement=extraSegement;
		this.withArrow=withArrow;
	}
	public boolean canHandleCurvedPath()
	{
		return false;
	}
	/**
	 * The loop leaves the right edge's middle and reaches out by half the half-size. For bounds x
	 * 0..20 and y 0..10 it goes through (20,5), (25,5), (25,12.5) and (10,12.5) to (10,10).
	 */
	public Shape makeSelfLink(Point2D node,Rectangle2D bounds,float arrowLength)
	{
		float rightX=(float)bounds.getMaxX();
		float midY=(float)bounds.getCenterY();
		float centrX=(float)bounds.getCenterX();
		float bottomY=(float)bounds.getMaxY();
		GeneralPath shape=new GeneralPath();
		shape.moveTo(rightX,midY);
		shape.lineTo(rightX+(rightX-centrX)/2,midY);
		shape.lineTo(rightX+(rightX-centrX)/2,bottomY+(bottomY-midY)/2);
		shape.lineTo(centrX,bottomY+(bottomY-midY)/2);
		shape.lineTo(centrX,bottomY);
		return shape;
	}
	public Shape makeLinkShape(PointArray pointArray,
			Dimension2D fromSize,
			Dimension2D toSize,
			AttachLocationType attachType,
			float[] graphicInsets,
			float arrowSize,
			StrokeCapType strokeCap,
			boolean hasArrowAtEnd)
	{
		float fromX=pointArray.get(0,0);
		float fromY=pointArray.get(1,0);
		float toX=pointArray.get(0,pointArray.length()-1);
		float toY=pointArray.get(1,pointArray.length()-1);
		Point2D fromPoint=new Point2D.Double(fromX,fromY);
		Point2D toPoint=new Point2D.Double(toX,toY);
		Rectangle2D fromRect=makeRect(fromPoint,fromSize,graphicInsets);
		Rectangle2D toRect=makeRect(toPoint,toSize,graphicInsets);
		double distance=Point2D.distance(fromX,fromY,toX,toY);
		if(distance<1) // close enough that we call it a loop
		{
			return makeSelfLink(fromPoint,fromRect,arrowSize);
		}
		float yAdjust=0;
		float arrowYAdjust=0;
		// The path starts at the source's bottom edge and ends at the target's top edge only when
		// the target box lies wholly below. The next test mirrors this, and overlapping boxes keep
		// both adjustments at zero.
		if((toY-toRect.getHeight()/2)>(fromY+fromRect.getHeight()/2))
		{
			yAdjust=(float)(fromRect.getHeight()/2);
			arrowYAdjust=-(float)(toRect.getHeight()/2);
		}
		if((fromY-fromRect.getHeight()/2)>(toY+toRect.getHeight()/2))
		{
			yAdjust=-(float)(fromRect.getHeight()/2);
			arrowYAdjust=(float)(toRect.getHeight()/2);
		}
		GeneralPath shape=new GeneralPath();
		shape.moveTo(fromX,fromY+yAdjust);
		if(horizontalFirst)
		{
			if(extraSegement)
			{
				shape.lineTo((fromX+toX)/2,fromY);
				shape.lineTo((fromX+toX)/2,toY);
			}
			else
			{
				shape.lineTo(toX,fromY);
			}
		}
		else
		{
			if(extraSegement)
			{
				shape.lineTo(fromX,(fromY+toY)/2);
				shape.lineTo(toX,(fromY+toY)/2);
			}
			else
			{
				shape.lineTo(fromX,toY);
			}
		}
		// With arrows off, or ends no more than 1.1 arrow sizes apart, the path runs straight to
		// the target.
		if(!withArrow || distance<=(arrowSize*1.1))
		{
			shape.lineTo(toX,toY+arrowYAdjust);
		}
		else
		{
			// s is the share of the last leg kept. Distance 100 and arrow size 10 give s=0.9, so a
			// leg from x=0 to x=100 stops at x=90.
			float s=(float)(1-arrowSize/distance);
			float arrowDim=getHeadSize(arrowSize);
			// The head is capped at half the distance so that it stays within the length of the
			// link.
			if(arrowDim>(distance/2))
			{
				arrowDim=(float)distance/2;
			}
			// Equal flags mean the last leg is horizontal, as in horizontal-vertical-horizontal or
			// vertical-horizontal.
			if(horizontalFirst==extraSegement)
			{
				shape.lineTo(fromX+(toX-fromX)*s,toY+arrowYAdjust);
				// The angle is 0 when the source lies to the right and pi when it lies to the
				// left, so the barbs at 36 degrees either side point back along the leg.
				double angle=Math.atan2(0,fromX-toX);
				float arrowX=(float)(toX+arrowDim*Math.cos(angle-Math.PI/5));
				float arrowY=(float)(toY+arrowYAdjust+arrowDim*Math.sin(angle-Math.PI/5));
				float arrowX2=(float)(toX+arrowDim*Math.cos(angle+Math.PI/5));
				float arrowY2=(float)(toY+arrowYAdjust+arrowDim*Math.sin(angle+Math.PI/5));
				// A new subpath keeps the barbs from joining the end of the shortened leg.
				shape.moveTo(arrowX,arrowY);
				shape.lineTo(toX,toY+arrowYAdjust);
				shape.lineTo(arrowX2,arrowY2);
			}
			else
			{
				shape.lineTo(toX,fromY+(toY+arrowYAdjust-fromY)*s);
				// For a vertical last leg the angle is plus or minus pi/2, pointing back toward
				// the source's side.
				double angle=Math.atan2(fromY-toY,0);
				float arrowX=(float)(toX+arrowDim*Math.cos(angle-Math.PI/5));
				float arrowY=(float)(toY+arrowYAdjust+arrowDim*Math.sin(angle-Math.PI/5));
				float arrowX2=(float)(toX+arrowDim*Math.cos(angle+Math.PI/5));
				float arrowY2=(float)(toY+arrowYAdjust+arrowDim*Math.sin(angle+Math.PI/5));
				shape.moveTo(arrowX,arrowY);
				shape.lineTo(toX,toY+arrowYAdjust);
				shape.lineTo(arrowX2,arrowY2);
			}
		}
		return shape;
	}
}
