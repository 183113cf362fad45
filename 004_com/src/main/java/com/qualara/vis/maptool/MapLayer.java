package com.qualara.vis.maptool;

import com.qualara.vis.map.MapData;

import java.util.ArrayList;
import java.util.List;

/** Map layer 
 * Map layers are currently used to organized related nodes. Nodes with
 * different fields are located in different layers of the same node
 * Labeling operates on a layer by layer basis (label keyLayer and others)
 * Control of visibility is specified at the layer level
 * 
 * level and levelId currently don't do much
 *
 */
public class MapLayer
{
	protected String name;
	protected String[] attributeNames;
	protected MapLayerType type;
	protected int level;
	protected Integer levelId;

	protected int keyAttributeIndex;
	protected Object key;
	
	protected boolean isLabelVisible;
	protected int[] labelIndices;

	protected boolean isLayerVisible = true;
	
	protected ArrayList <MapTreeNode> nodes = new ArrayList <MapTreeNode> ();

	public void setName (String name)
	{
		this.name = name;
	}

	public String getName ()
	{
		return name;
	}

	public String[] getAttributeNames ()
	{
		return attributeNames;
	}

	public void setAttributeNames (String[] attributeNames)
	{
		this.attributeNames = attributeNames;
	}
	
	/**
	 * Matches ignoring case and returns the first hit, so duplicate names differing only in case
	 * resolve to the lowest index; -1 for a null name, unset names or no match.
	 */
	public int getAttributeIndex (String name)
	{
		if (name == null || attributeNames == null)
			return -1;
		
		for (int i=0; i < attributeNames.length; i++)
			if (name.equalsIgnoreCase (attributeNames[i]))
				return i;

		return -1;
	}

	/** Gets the type of map data
	 */
	public MapLayerType getType ()
	{
		return type;
	}

	public void setType (MapLayerType type)
	{
		this.type = type;
	}

	/**
	 * Created lazily from level on first call and cached, so a later setLevel does not change the
	 * id already returned.
	 */
	public Integer getLevelId ()
	{
		if (levelId == null)
			levelId = new Integer (level);
		
		return levelId;
	}

	/** Returns whether labels should be drawn for this layer
	 */
	public boolean isLabelVisible ()
	{
		return isLabelVisible;
	}

	public void setLabelVisible (boolean isLabelVisible)
	{
		this.isLabelVisible = isLabelVisible;
	}

	/* Controls drawing of this layer if true */
	public boolean isLayerVisible ()
	{
		return isLayerVisible;
	}

	public void setLayerVisible (boolean isLayerVisible)
	{
		this.isLayerVisible = isLayerVisible;
	}

	public Object getKey ()
	{
		return key;
	}

	public void setKey (Object key)
	{
		this.key = key;
	}

	public int getIndexOfAttributeToUseForTheKey ()
	{
		return keyAttributeIndex;
	}

	public void setIndexOfAttributeToUseForTheKey (int keyAttributeIndex)
	{
		this.keyAttributeIndex = keyAttributeIndex;
	}

	/** 
	 * Gets the indices of the attribute fields to use for labels for this layer. 
	 */
	public int[] getLabelIndices ()
	{
		return labelIndices;
	}

	public void setLabelIndices (int[] labelIndices)
	{
		this.labelIndices = labelIndices;
	}
	
	public int getLevel ()
	{
		return level;
	}

	public void setLevel (int level)
	{
		this.level = level;
	}


	/**
	 * Layers merge only when level and name (ignoring case) both match; a null this.name throws
	 * NullPointerException.
	 */
	public boolean isMergable (MapLayer that)
	{
		if (that == null)
			return false;
		
		return  this.level == that.level && this.name.equalsIgnoreCase (that.name);
	}

    /** Merges map data into layer. Used with file combination
	 * @param that layer whose nodes are merged into this layer
	 * @param attributeMapping
	 */
	public void mergeLayer (MapLayer that, int[] attributeMapping)
	{
		if (!this.isMergable (that))
		    return;

		// With no mapping, nodes keep their attribute values in their old order and only take this
		// layer's names, so the two layers must share one attribute order.
		if (attributeMapping ==  null)
		 {
		    // Iterates over a snapshot, so changes to that.nodes made by setLayer during the loop
		    // do not disturb it.
		    MapTreeNode[] array = that.nodes.toArray (new MapTreeNode [that.nodes.size()]);
		    
		    for (int i=0; i < array.length; i++)
		    	addNodeAndSetLayer (adjustAttributeNames (array [i]));
		 }
		 else
		    addAttributeAdjustedNodes (that, attributeMapping);
	 }
	 
	private void addNodeAndSetLayer (MapTreeNode node)
	{
		node.setLayer (this);
	}

	private MapTreeNode adjustAttributeNames (MapTreeNode node)
	{
	    node.getMapFeature().getMapData().setAttributeNames (attributeNames);
	    return node;
	 }	 

	private void addAttributeAdjustedNodes (MapLayer that, int[] attributeMapping)
	{
		// Iterates over a snapshot, so changes to that.nodes made by setLayer during the loop
		// do not disturb it.
		MapTreeNode[] array = that.nodes.toArray (new MapTreeNode [that.nodes.size()]);
		int size = array.length;
		
		for (int i=0; i < size; i++)
		{
			MapTreeNode node = array [i];
		    copyAttributes (node, attributeMapping);
		    addNodeAndSetLayer (node);
		}
	}
	 	 
	/**
	 * attributeMapping[i] is the index in this layer for the source attribute i, and -1 drops it;
	 * unmapped slots stay null. For example {2,-1,0} puts source 0 at 2 and source 2 at 0.
	 */
	private void copyAttributes (MapTreeNode thatNode, int[] attributeMapping)
	{
	     MapData thatMapData = thatNode.getMapFeature().getMapData();
	     String[] thatAttributes = thatMapData.getAttributes();
	     // Names are replaced before the values are rebuilt, so the feature must not be read
	     // between these two steps.
	     thatMapData.setAttributeNames (this.attributeNames);
	     
 	     String[] newAttributes = new String [this.attributeNames.length];
	     
	     // Every non-negative mapping entry must be below this.attributeNames.length, and the
	     // mapping must not be longer than the source attributes.
	     for (int i=0; i < attributeMapping.length; i++)
	    	 if (attributeMapping [i] > -1)
	    	     newAttributes [attributeMapping [i]] = thatAttributes [i];
			 
	     thatMapData.setAttributes (newAttributes);
	 }
	 
	protected void addNode (MapTreeNode node)
	{
		nodes.add (node);
	}

	/**
	 * Returns the live list, so callers' changes affect this layer directly.
	 */
	public List <MapTreeNode> getNodes ()
	{
		return nodes;
	}

	protected void removeNode (MapTreeNode node)
	{
		nodes.remove (node);
	}
}
