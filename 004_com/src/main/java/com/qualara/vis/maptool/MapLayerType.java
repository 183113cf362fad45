/*
 * Defines the kinds of map layer as shared constants, each built from a string key, and answers
 * membership and lookup by key by passing this class to EnumeratedType.
 */
package com.qualara.vis.maptool;

import com.qualara.vis.specification.EnumeratedType;

/** Enumerated type for type of map data map
 *
 */
final public class MapLayerType extends EnumeratedType
{
	public static MapLayerType POINT = new MapLayerType ("point");
	/**
	 * The keys differ from the constant names here ("path", "polygon"), so lookups by key must use
	 * these strings.
	 */
	public static MapLayerType LINE = new MapLayerType ("path");
	public static MapLayerType AREA = new MapLayerType ("polygon");
	public static MapLayerType MULTI_POINT =  new MapLayerType ("multipoint");

	/**
	 * Private, so code outside this class cannot create further kinds.
	 */
	private MapLayerType (String s)
	{
		super (s);
	}

	public static boolean contains (String name)
	{
		return EnumeratedType.contains (MapLayerType.class, name);
	}
	
	public static MapLayerType get (String name)
	{
		return EnumeratedType.get (name, MapLayerType.class);
	}
}
