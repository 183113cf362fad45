/*
 * Shared base for the cluster selection handlers. It holds the target hit and the
 * clusters-on-columns flag, and provides static geometry helpers over hits. The array constructor
 * first derives isClusterOnCol from the first hit's top specification, then keeps the first hit
 * that the subclass's isWantedHit accepts, so subclass filters already see the flag set. The
 * single-hit constructor takes the hit as given and leaves the flag false.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.NestSpecification;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;

abstract class ClusterSelectionHandler
{
	protected HitInfo targetHit;
    
    protected boolean isClusterOnCol = false;

	ClusterSelectionHandler(HitInfo[] hits)
	{
		targetHit = getTargetHitInfoForCluster(hits);
	}
	
    ClusterSelectionHandler(HitInfo hit)
    {
        targetHit = hit;
    }
    
    boolean canHandle()
    {
        return (targetHit != null);
    }
    
	HitInfo getTargetHit()
	{
		return targetHit;
	}

    /**
     * Uses the bounds of the first hit whose specification is a GraphSpecification as the plot
     * area that cluster bands are stretched to. Returns null when there is none.
     */
    static Rectangle getGraphRect(Collection<HitInfo> hits)
    {
        Rectangle originRect = null;
        
        for (HitInfo hit : hits)
        {
            if (hit.getSpecification() instanceof GraphSpecification)
            {
                originRect = getRect(hit);
                break;
            }
        }
        return originRect;
    }
    
	
	abstract boolean isWantedHit(HitInfo hit);
    
	/**
	 * Returns null for an empty list. The first rectangle is unioned with itself, which leaves it
	 * unchanged.
	 */
	Rectangle unionRects(ArrayList<Rectangle> rects)
	{
		Rectangle originalRect = null;
		
		for (Rectangle rect: rects)
		{
			if (originalRect == null)
			{
				originalRect = rect;
			}
			originalRect = originalRect.union(rect);
		}
		
		return originalRect;
	}
    
    /**
     * Only the first shape's bounds are used. Returns null for a null hit or a hit without shapes.
     */
    static Rectangle getRect(HitInfo hit)
    {
        Rectangle rect = null;
        
        if (hit != null)
        {
            Shape[] shapes = hit.getShapes();
            if (shapes != null && shapes.length > 0)
            {
                rect = shapes[0].getBounds();
            }
        }
        
        return rect;
    }
	
	private HitInfo getTargetHitInfoForCluster(HitInfo[] hits)
	{
		HitInfo target = null;
        
        if (hits.length > 0)
        {
            isClusterOnCol = isClusterOnCol(hits[0].getSpecification().getTop());
        }
        
        for (HitInfo hit : hits)
        {
            if (isWantedHit(hit))
            {
                target = hit;
                break;
            }
        }
		return target;
	}
	
    // clusters are on columns when the first nest of the cross has a single operand
    static boolean isClusterOnCol(VisualizationSpecification top)
    {
        boolean flag = false;
        
        // Expects at least one cross in the specification tree, with a NestSpecification as its
        // first child.
        CrossSpecification[] cs = top.findDescendantsOfType(CrossSpecification.class);
        NestSpecification ns = (NestSpecification) cs[0].getChildren()[0];
        if (ns.getOperands().length == 1)
        {
            flag = true;
        }
        
        return flag;
    }    
}
