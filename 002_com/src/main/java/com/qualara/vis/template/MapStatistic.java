package com.qualara.vis.template;

import com.qualara.vis.util.Copyright;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A map statistic represent data about a map that will be used to draw the map or base the statistic visualization 
 * off of.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - " + "Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n\r\n")
public class MapStatistic
{
    private final String dataKey;
    private final String layer;
    private final String mapFilePath;
    private final String mapKey;
    private final boolean showAll;
    private final TemplateVariable templateVar;
    private final int index;
    
    /**
     * Returns null, not an empty array, when the document has no mapStatistic elements. Each
     * statistic's index is its position in document order.
     */
    static MapStatistic[] extractMapStatistics(Document templDoc, TemplateVariableImpl[] vars)
    {
        NodeList mapNodes = templDoc.getElementsByTagName("mapStatistic");
        if (mapNodes.getLength() < 1)
        {
            // Callers must check for null.
            return null;
        }
        MapStatistic[] statistics = new MapStatistic[mapNodes.getLength()];
        for (int i = 0; i < statistics.length; i++)
        {
            statistics[i] = new MapStatistic((Element)mapNodes.item(i), i, vars);
        }
        return statistics;
    }
    
    private MapStatistic(Element mapElement, int id, TemplateVariableImpl[] vars)
    {
        index = id;      
        NamedNodeMap nodeAtts = mapElement.getAttributes();
        mapKey = getAttribute(nodeAtts, "mapKey");
        mapFilePath = getAttribute(nodeAtts, "mapFile");
        layer = getAttribute(nodeAtts, "layer");
        dataKey = getAttribute(nodeAtts, "dataKey");
        String strValue = getAttribute(nodeAtts, "showAll");
        // A missing attribute means false. Any value other than a case-insensitive "true" also
        // gives false.
        showAll = (strValue == null) ? false : Boolean.parseBoolean(strValue);
        // The variable is linked only when a dataKey is present. It stays null when no variable
        // has that name.
        templateVar = (dataKey == null) ? null : getTemplateVar(vars);
    }
    
    private String getAttribute(NamedNodeMap atts, String name)
    {
        Node node = atts.getNamedItem(name);
        // Returns null rather than the empty string for an absent attribute, unlike
        // Element.getAttribute.
        return (node == null) ? null : node.getNodeValue();
    }
    
    
    private TemplateVariableImpl getTemplateVar(TemplateVariableImpl[] vars)
    {
        for (TemplateVariableImpl tv : vars)
        {
            // Matching is exact and case-sensitive, and the first match wins.
            if (tv.getName().equals(dataKey))
            {
                return tv;
            }
        }
        return null;
    }
    
    /**
     * Construct a map statistic.  The mapKey and layer identify the map which will include a layer which is drawn.
     * 
     * @param id the index of the map statistic
     * @param mapKey the key of the map
     * @param layer the layer of the map that will be drawn and have the data attached to it
     * @param dataKey the name of the variable that is the key in the data to the map file
     * @param mapFile the file path of the map file
     * @param showAll if this is true we show all features in the map
     */
    public MapStatistic(int id, String mapKey, String layer, String dataKey, String mapFile, boolean showAll)
    {
        index = id;
        this.layer = layer;
        this.dataKey = dataKey;
        mapFilePath = mapFile;
        this.mapKey = mapKey;
        this.showAll = showAll;
        // A statistic built this way is never linked to a template variable.
        templateVar = null;
    }

    /**
     * @return the data key, which is the common key between the map file and the data.
     * May be null.
     */
    public final String getDataKey()
    {
        return dataKey;
    }

    /**
     * @return the particular layer in the map file which the map statistic wants to use.
     */
    public final String getLayer()
    {
        return layer;
    }

    /**
     * @return the path to a map file 
     */
    public final String getMapFilePath()
    {
        return mapFilePath;
    }

    /**
     * @return the map key
     */
    public final String getMapKey()
    {
        return mapKey;
    }

    /**
     * @return whether the map descriptor should show all map features or only those that are in data.
     */
    public final boolean showAll()
    {
        return showAll;
    }

    /**
     * @return the index of this map statistic in its template
     */
    public final int getIndex()
    {
        return index;
    }
    
    /**
     * @return the template variable that will contain the key for this map statistic
     */
    public final TemplateVariable getTemplateVariable()
    {
        return templateVar;
    }
    
}
