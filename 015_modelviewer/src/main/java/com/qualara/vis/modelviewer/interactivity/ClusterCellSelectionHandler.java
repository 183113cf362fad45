/*
 * Resolves a clicked cluster-view cell into a ClusterCellInfo. From a set of hits, the base
 * constructor picks the first interval text element whose id is "textElement" and whose subtype is
 * not "Labeling". getRowColumnNames then reads that element's first data case as a column index
 * into the view's array sources. Which source and which rows are read depends on the cluster view
 * type. The static helpers work the other way: one finds the on-screen rectangle for an existing
 * ClusterCellInfo, and another chooses a default cell among hits by position.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.Source;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.ClusterCellInfo;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.DataDictionary;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.cluster.ClustersMainView;
import com.qualara.vis.specification.element.IntervalSpecification;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Locale;

class ClusterCellSelectionHandler
	extends ClusterSelectionHandler
{
	ClusterCellSelectionHandler(HitInfo[] hits)
	{
		super(hits);
	}

	ClusterCellSelectionHandler(HitInfo hit)
	{
		super(hit);
	}
	
	Rectangle getTargetCellShape()
	{
		return getRect(targetHit);
	}
		
	/**
	 * A hit qualifies only when it carries cases, is an element, is specified by an
	 * IntervalSpecification, has a null or non-"Labeling" subtype, and has the specification id
	 * "textElement". The base array constructor uses this filter to choose the target hit.
	 */
	@Override
    protected boolean isWantedHit(HitInfo hit)
	{
		boolean isWanted = false;
		if (hit.getCases() != null && hit.isElement() && hit.getSpecification() instanceof IntervalSpecification &&
					(hit.getSubType() == null || !hit.getSubType().equals("Labeling")))
		{
			if ("textElement".equals(hit.getSpecification().getId()))
			{
				isWanted = true;
			}
		}
		return isWanted;
	}
	
	/**
	 * Returns null when there is no target hit, when the target has no cases, when no matching
	 * source is found, or when fetching the sources throws. In that last case the exception is
	 * printed and swallowed. Only ArraySource sources are inspected, and the loop stops at the
	 * first match.
	 */
	ClusterCellInfo getRowColumnNames(ClustersMainView clusterView, Locale locale)
	{
		ClusterCellInfo cellInfo = null;

		if (!canHandle())
		{
			return cellInfo;
		}
		
		int[] cases = targetHit.getCases();
		if (cases == null || cases.length == 0)
		{
			return cellInfo;
		}
				
		try
		{
			for (Source src: clusterView.getSources(locale))
			{
				if (!(src instanceof ArraySource))
				{
					continue;
				}
				String[][] data = ((ArraySource)src).getData();

				String cellFormatedValue = null;

				// Absolute and relative views read the source named "textData" and take the
				// formatted value from row 7. Basic and minimal views read "tableData" and take
				// the value from row 2. Both take the column display name from row 5. Only the
				// first case indexes the column, though the whole case array is stored. Any other
				// view type leaves cellInfo null.
				if (clusterView.getClusterViewType() == DataModel.ClusterViewType.cellsAbsolute || 
						clusterView.getClusterViewType() == DataModel.ClusterViewType.cellsRelative)
				{
					if ("textData".equals(src.getName()))
					{
						String cellColumnName = data[5][cases[0]];
						String internalcellColumnName = displayName2Name(clusterView, cellColumnName);
						cellFormatedValue = data[7][cases[0]];
						cellInfo = new ClusterCellInfo(internalcellColumnName, cellColumnName, cellFormatedValue, clusterView.getClusterViewType(), cases);

						break;
					}
				}
				else if (clusterView.getClusterViewType() == DataModel.ClusterViewType.cellsBasic ||
							clusterView.getClusterViewType() == DataModel.ClusterViewType.cellsMinimal)
				{
					if ("tableData".equals(src.getName()))
					{
						String cellColumnName = data[5][cases[0]];
						String internalcellColumnName = displayName2Name(clusterView, cellColumnName);
						cellFormatedValue = data[2][cases[0]];
						cellInfo = new ClusterCellInfo(internalcellColumnName, cellColumnName, cellFormatedValue, clusterView.getClusterViewType(), cases);
						break;
					}
				}
			}
		} catch (VisualizationException e)
		{
			e.printStackTrace();
		}		
		
		return cellInfo;
	}

    /**
     * Scans the data dictionary linearly for a field whose display name equals the given value. It
     * returns that field's name, or the display value unchanged when nothing matches. If several
     * fields share a display name, the first one in key iteration order wins.
     */
    private String displayName2Name(ClustersMainView mainView, String displayNameValue)
    {
        DataDictionary dataDictionary = mainView.getDataModel().getDataDictionary();
        String name = displayNameValue;
        for (String fieldName : dataDictionary.keySet())
        {
            DataField df = dataDictionary.get(fieldName);
            if (df.getDisplayName().equals(displayNameValue))
            {
                name = df.getName();
                break;
            }
        }
        return name;
    }
    
    /**
     * A hit matches the cell only by case-array length and first case value, and must also have
     * the "textElement" id. Returns the bounds of the first such hit, or null when none matches or
     * when either argument or the cell's cases are null.
     */
    static Rectangle getCellTargetShape(Collection<HitInfo> hits, ClusterCellInfo clusterCellInfo)
    {
        if (hits == null || clusterCellInfo == null)
        {
            return null;
        }
        
        if (clusterCellInfo.getDataCases() == null)
        {
            return null;
        }
        
        for (HitInfo hit : hits)
        {
            int[] cases = hit.getCases();
            if (cases == null || cases.length <=0)
            {
                continue;
            }
            
            if ( clusterCellInfo.getDataCases().length != cases.length)
            {
                continue;
            }
            
            if (clusterCellInfo.getDataCases()[0] != cases[0])
            {
                continue;
            }
            
            if ("textElement".equals(hit.getSpecification().getId()) )
            {
                return getRect(hit);
            }
            
            
        }
        
        return null;
    }
    
    /**
     * Among "textElement" hits that have cases, the first seeds the choice. A later hit replaces
     * the choice when it is left of it or above it on either axis. For example, from (20,40), a
     * hit at (10,50) takes over because of its smaller x, then a hit at (30,30) takes over because
     * of its smaller y. Returns null when no hit qualifies.
     */
    static HitInfo getDefaultCellToSelect(Collection<HitInfo> hits)
    {
        if (hits == null)
        {
            return null;
        }
        
        int counting = 0;
        HitInfo selectedHintInfo = null;
        Rectangle rect = null;
        for (HitInfo hit : hits)
        {
            int[] cases = hit.getCases();
            
            if (cases == null || cases.length <=0)
            {
                continue;
            }
            
            if ("textElement".equals(hit.getSpecification().getId()) )
            {
                rect = getRect(hit);
                if (counting == 0)
                {
                    selectedHintInfo = hit;
                }
                
                Rectangle rect_selectedHintInfo = getRect(selectedHintInfo);
                
                if (rect.x <  rect_selectedHintInfo.x
                        || rect.y <  rect_selectedHintInfo.y)
                {
                    selectedHintInfo = hit;  
                }
                counting++;
                
            }
        }
        
        
        return selectedHintInfo;
    }
}
