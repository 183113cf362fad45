/*
 * Describes a guide that draws polygons from a map file, kept in the "mapFile" attribute, with
 * layers added as child specifications; labels, name and coordinates come from GuideSpecification.
 */
package com.qualara.vis.specification.guide;

/**
 * <code>MapGuideSpecification</code> is a specification for a guide that draws
 * polygons.
 * 
 * @see GraphSpecification
 */
public class MapGuideSpecification
    extends GuideSpecification
{
    public MapGuideSpecification()
    {
    }

    public MapGuideSpecification(String mapFile)
    {
        setMapFile(mapFile);
    }
    
    public String getMapFile()
    {
        return getAttributeAsString("mapFile");
    }
    
    public void setMapFile(String file)
    {
        setAttribute("mapFile", file);
    }
    
    public void addLayer(MapGuideLayerSpecification layer)
    {
        add(layer);
    }
}
