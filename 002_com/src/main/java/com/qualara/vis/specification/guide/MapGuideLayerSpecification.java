package com.qualara.vis.specification.guide;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * <code>MapGuideLayerSpecification</code> is a specification for one of the
 * layers of a map guide. Each layer is identified by a name that must be unique
 * for the map guide it contains. This name is used when styling the guide (see
 * StyleSpecification#MAP_LAYER).
 * 
 * @see MapGuideSpecification
 * @see StyleSpecification#MAP_LAYER
 *
 */
public class MapGuideLayerSpecification
    extends AbstractSpecification
{
    /**
     * Without a name the layer has no identity until setName is called.
     */
    public MapGuideLayerSpecification()
    {
    }
    
    public MapGuideLayerSpecification(String name)
    {
        setName(name);
    }
    
    /**
     * The name is what styling refers to, and it should be unique within its map guide.
     */
    public void setName(String name)
    {
        setAttribute("name", name);
    }
    
    /**
     * Identity comes from the name attribute, so two layers with the same name cannot be told
     * apart. Returns null when no name was set.
     */
    @Override
    public String getIdType()
    {
        return getAttributeAsString("name");
    }
    
}
