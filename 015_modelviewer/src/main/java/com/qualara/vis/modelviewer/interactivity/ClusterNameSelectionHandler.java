/*
 * Maintains the selected cluster-name labels of a faceted cluster view, updating them from one
 * mouse or key event per handler instance. A hit counts as a cluster name when it is a tick label
 * at facet level 1 (clusters on columns) or facet level 3 (clusters on rows). The caller passes in
 * the selection list, which is mutated in place, so the caller keeps it and the start hit alive
 * across events. A plain click restarts the selection, ctrl toggles one label, and shift adds
 * every label between the start hit and the new target. Static helpers map a cluster name to its
 * band rectangle and a band rectangle back to its name hit.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

public class ClusterNameSelectionHandler
	extends ClusterSelectionHandler
{
	private ArrayList<HitInfo> selectedClusterHits;
	private Rectangle graphRect;
	private HitDetector hitDetector;
	private boolean isShiftDown = false;
	private boolean isControlDown = false;
	private HitInfo startHit;


    /**
     * All selection work happens here, and only when a target was found among the hits. Without
     * shift or ctrl, the target replaces the passed start hit and the list is cleared, so the
     * target becomes the anchor for later shift clicks. With either modifier, the caller's start
     * hit is kept. processMouseEvent runs last because it reads the flags, the start hit and the
     * detector set above.
     */
    ClusterNameSelectionHandler(HitInfo[] hits, MouseEvent event, HitDetector hitDetector, ArrayList<HitInfo> selectedClusterHits, HitInfo startHit)
    {
        super(hits);
        this.hitDetector = hitDetector;
		if (selectedClusterHits == null)
		{
			this.selectedClusterHits = new ArrayList<HitInfo>();
		}
		else
		{
			this.selectedClusterHits = selectedClusterHits;
		}
		
		if (targetHit != null)
		{
			graphRect = getGraphRect(Arrays.asList(hits));

			isShiftDown = event.isShiftDown();
			isControlDown = event.isControlDown();

			if (!isShiftDown && !isControlDown)
			{
				startHit = targetHit;
				this.selectedClusterHits.clear();
			}
			this.startHit = startHit;
			processMouseEvent();
		}
    }
	

    /**
     * With no detector and no start hit, a shift click cannot extend a range. It falls through to
     * the ctrl toggle or the plain add in processMouseEvent.
     */
    ClusterNameSelectionHandler(HitInfo[] hits, MouseEvent event)
    {
		this(hits, event, null, null, null);
    }
    
    /**
     * In the key variant, only ctrl changes the selection. graphRect stays null here, so
     * getSelectedClusterColumnRects returns the labels' own bounds without stretching.
     */
    ClusterNameSelectionHandler(HitInfo hit, KeyEvent event, ArrayList<HitInfo> selectedClusterHits)
    {
        super(hit);
        if (selectedClusterHits == null)
        {
			this.selectedClusterHits = new ArrayList<HitInfo>();
        }
        else
        {
            this.selectedClusterHits = selectedClusterHits;
        }
        
        if (targetHit != null)
        {
            isControlDown = event.isControlDown();
            
            processKeyEvent();
        }
    }
    
    /**
     * Reads isClusterOnCol, which the base array constructor derives from the first hit before it
     * starts filtering.
     */
    @Override
    protected boolean isWantedHit(HitInfo hit)
	{
		boolean isWanted = false;
        
		if (hit.getSubType() != null && hit.getSubType().equals("tickLabel"))
		{
			FacetLevelSpecification level = hit.getSpecification().findAncestorOfType(FacetLevelSpecification.class);
			if (level != null)
			{
				if ((isClusterOnCol && level.getLevel().intValue() == 1) || (!isClusterOnCol && level.getLevel().intValue() == 3))
				{
					isWanted = true;
				}
			}
        }
		
		return isWanted;
	}
	
	/**
	 * Names are taken from each selected hit's text content, in list order.
	 */
	ArrayList<String> getSelectedClusterNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		
		for (HitInfo hit: selectedClusterHits)
		{
			names.add(hit.getTextContent());
		}
		return names;
	}
	
	/**
	 * The result follows the selection list's order, which a shift selection may have re-sorted
	 * right to left.
	 */
	ArrayList<Rectangle> getSelectedClusterColumnRects()
	{
		ArrayList<Rectangle> clusterShape = new ArrayList<Rectangle>();
        
		for (HitInfo hit: selectedClusterHits)
		{
			Rectangle rect = getRect(hit);
			

			// When the graph bounds are known, each label's bounds are stretched across the graph's
			// full height (clusters on columns) or width (on rows) to cover the whole cluster band.
			if (graphRect != null)
			{
				if (isClusterOnCol)
				{
					rect.height = graphRect.height;
				}
				else
				{
					rect.width = graphRect.width;
				}
			}
		
			clusterShape.add(rect);
		}

		return clusterShape;
	}
	
	/**
	 * Shift extension needs both a detector and a start hit. Otherwise ctrl toggles the target's
	 * membership by equality. A plain click adds the target to a list the constructor has already
	 * cleared.
	 */
	private void processMouseEvent()
	{
		if (isShiftDown && hitDetector != null && startHit != null)
		{
			processShiftSelection();
		}
		else if (isControlDown)
		{
			if (selectedClusterHits.contains(targetHit))
			{
				selectedClusterHits.remove(targetHit);
			}
			else
			{
				selectedClusterHits.add(targetHit);
			}
		}
		else
		{
			selectedClusterHits.add(targetHit);
		}
	}
	
	/**
	 * Toggles the target: an existing match is removed, and otherwise the target is added.
	 * Matching also by label text lets a key-event hit find a stored hit that is not equal to it
	 * but shows the same label.
	 */
	private void processKeyEvent()
    {
        if (isControlDown)
        {
            HitInfo hit = getMatchedSelectedHit(targetHit);
            if (hit != null)
            {
                selectedClusterHits.remove(hit);
            }
            else
            {
                selectedClusterHits.add(targetHit);
            }
        }
    }
    
    /**
     * Checks the target first and then falls back to the first selected hit with the same text
     * content. Returns null when neither matches.
     */
    private HitInfo getMatchedSelectedHit(HitInfo hit)
	{
        HitInfo matchedSelectedHit = null;
        
		if (selectedClusterHits.contains(targetHit))
		{
			matchedSelectedHit = targetHit;
		}
		else
		{
			for (HitInfo selectedHit: selectedClusterHits)
			{
			    if (selectedHit.getTextContent().equals(hit.getTextContent()))
			    {
			        matchedSelectedHit = selectedHit;
			        break;
			    }
			}
		}
		return matchedSelectedHit;
	}

	/**
	 * Queries the detector over the union of the start and target label bounds and keeps only
	 * cluster-name hits. It appends any of those not yet selected that overlap the area. If any
	 * appended hit lies left of the start hit, the list is re-sorted by descending x. For example,
	 * with the start at x=300 and the target at x=100, the labels at 200 and 100 are appended, and
	 * the list ends up ordered 300, 200, 100. The comparator reports the start hit and nulls as
	 * equal to everything.
	 */
	private void processShiftSelection()
	{
		Rectangle clickArea = getRect(startHit).union(getRect(targetHit));
		
		ArrayList<HitInfo> clusterHits = filter(hitDetector.getHits(clickArea));
		
		boolean isStartHintFromLeftSide = true;
		for (HitInfo hit: clusterHits)
		{
			if (!selectedClusterHits.contains(hit))
			{
				if (include(hit, clickArea))
				{
					selectedClusterHits.add(hit);
					if (isStartHintFromLeftSide && hit.getShapes()[0].getBounds().getLocation().x < startHit.getShapes()[0].getBounds().getLocation().x)
                    {
                        isStartHintFromLeftSide = false;
                    }
				}
			}
		}
		
		if (!isStartHintFromLeftSide)
		{
			// order the selection from right to left
			HitInfo[] selectedClusterHitArray = new HitInfo[selectedClusterHits.size()];
			selectedClusterHits.toArray(selectedClusterHitArray);
			
			Arrays.sort(selectedClusterHitArray, new Comparator<HitInfo>()
			{
				public int compare(HitInfo hint1, HitInfo hint2)
				{
					if (hint1 == null || hint2 == null || hint1.equals(startHit) || hint2.equals(startHit))
					{
						return 0;
					}
					int hit1x = hint1.getShapes()[0].getBounds().getLocation().x;
					int hit2x = hint2.getShapes()[0].getBounds().getLocation().x;
					
                    if (hit1x < hit2x)
					{
						return 1;
					}
                    if (hit1x > hit2x)
					{
						return -1;
					}
					return 0;
				}});
			
			selectedClusterHits.clear();
			for (HitInfo hit : selectedClusterHitArray)
			{
				selectedClusterHits.add(hit);
			}
		}
	}
	
	private ArrayList<HitInfo> filter(HitInfo[] clickHits)
	{
		ArrayList<HitInfo> newHits = new ArrayList<HitInfo>();
		for (HitInfo hit : clickHits)
		{
			if (isWantedHit(hit))
			{
				newHits.add(hit);
			}
		}
		return newHits;
	}
	
	/**
	 * Requires more than one pixel of horizontal overlap, so labels that only touch the area's
	 * edge are left out. Only width is measured, even when clusters are on rows.
	 */
	private boolean include(HitInfo hit, Rectangle area)
	{
		return getRect(hit).intersection(area).width > 1;
	}
	
    /**
     * Returns the bounds of the first facet-layout hit whose text equals the cluster name. The
     * bounds are stretched to the graph's full height (clusters on columns) or full width
     * (clusters on rows). Returns null when no hit matches.
     */
    static Rectangle getClusterTargetShapes(Collection<HitInfo> hits, String clusterName, VisualizationSpecification clusterBaseTop)
    {
        if (hits == null)
        {
            return null;
        }
        
        Rectangle originRect = getGraphRect(hits);
        
        for (HitInfo hit : hits)
        {
            if (clusterName.equals(hit.getTextContent()) && hit.getSpecification().findAncestorOfType(FacetLayoutSpecification.class) != null)
            {
                Rectangle rect = getRect(hit);
                
                if (isClusterOnCol(clusterBaseTop))
                {
                    rect.height = originRect.height;
                }
                else
                {
                    rect.width = originRect.width;
                }
                return rect;
            }
        }
        
        return null;
    }

  
    /**
     * For column clusters, a label matches when its x extent equals the target's and its top
     * equals the graph's top. The row test is applied for every layout: the y extent must equal
     * the target's and the label's left must equal the graph's left. Coordinates are compared
     * exactly, and only hits under a facet layout are considered.
     */
    static HitInfo getRelatedClusterNameHit(Rectangle targetShape, Collection<HitInfo> hits)
    {
        HitInfo hitInfo = null;
        Rectangle originRect = getGraphRect(hits);
        
        for (HitInfo hit : hits)
        {
            Specification spec = hit.getSpecification();
            FacetLayoutSpecification fl = spec.findAncestorOfType(FacetLayoutSpecification.class);
            if (fl == null)
            {
                continue;
            }
            
            Rectangle rect = getRect(hit);
            VisualizationSpecification top = spec.getTop();
            if (isClusterOnCol(top) &&
                    targetShape.getX() == rect.getX() && 
                    targetShape.getMaxX() == rect.getMaxX() &&
                    originRect.getY() == rect.getY())
            {
                //match
                hitInfo = hit;
                break;
            }
            if (targetShape.getY() ==  rect.getY() &&
                targetShape.getMaxY() == rect.getMaxY() &&
                originRect.getX() == rect.getX())
            {
                //match
                hitInfo = hit;
                break;
            }
        }
        
        return hitInfo;
    }
}
