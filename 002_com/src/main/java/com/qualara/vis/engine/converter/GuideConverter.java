/*
 * Turns a parsed guide chart item into a typed guide specification and adds it to a graph
 * specification. The public method reads the item's type, style, id and name attributes and its
 * parameter, label and facetStyle children. It rejects any parameter that carries a facetN
 * attribute, then sends the item to the handler for its type (point, function, frame, plane or
 * line). Each handler builds its guide from the parameter names it recognises and looks up the
 * style id in the visualization specification. The shared steps then apply the name, coordinate
 * system, labels, conditional facet styles and id before the guide is added, so every referenced
 * style and coordinate id must already be registered in visSpec.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.DroppedFeatureException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class GuideConverter
{

    /**
     * Matched against whole attribute keys by String.matches, so "facet2" or "facet10" match while
     * "facet", "facetA" and "myfacet1" do not.
     */
    private static final String FACET_PATTERN = "^facet\\p{Digit}+$";

    /**
     * The facetN check runs before any handler, so an offending parameter throws
     * DroppedFeatureException before a guide is built or added to graphSpecification.
     */
    public void createAndAddGuideSpecification(ChartItem item, GraphSpecification graphSpecification, VisualizationSpecification visSpec) throws VisualizationException
    {
        String guideType = item.getAttribute("type");
        String styleId = item.getAttribute("style");
        String id = item.getAttribute("id");
        String name = item.getAttribute("name");
        List<ChartItem> paramList = item.getChildren("parameter");
        // Conditional facetN parameters are rejected up front; per-facet styling for guides comes
        // only through the facetStyle children handled below.
        checkForFacetN(paramList);
        List<ChartItem> labelList = item.getChildren("label");
        List<ChartItem> facetStyleList = item.getChildren("facetStyle");
        GuideSpecification guideSpec = null;
        // Matching is case-sensitive and calls equals on guideType, so the item must carry a type
        // attribute.
        if (guideType.equals("point"))
        {
            guideSpec = handlePoint(item, paramList, styleId, visSpec);
        }
        else if (guideType.equals("function"))
        {
            guideSpec = handleFunction(item, paramList, styleId, visSpec);
        }
        else if (guideType.equals("frame"))
        {
            guideSpec = handleFrame(paramList, styleId, visSpec);
        }
        else if (guideType.equals("plane"))
        {
            guideSpec = handlePlane(paramList, styleId, visSpec);
        }
        else if (guideType.equals("line"))
        {
            guideSpec = handleLine(item, paramList, styleId, visSpec);
        }
        // For frame and plane guides this is the only place the name is set; the point, function
        // and line handlers already set this same attribute value.
        if (name != null)
        {
            guideSpec.setName(name);
        }
        String coordinateSystemID = item.getAttribute("coordinateSystem");
        if (coordinateSystemID != null)
        {
            // The looked-up specification is cast to CoordinatesSpecification, so the id must name
            // a coordinates entry or a ClassCastException is thrown.
            guideSpec.setCoordinates((CoordinatesSpecification) visSpec.getSpecification(coordinateSystemID));
        }
        // Labels are built and appended in the order the label children appear.
        for (int i = 0; i < labelList.size(); i++)
        {
            ChartItem chartItem = labelList.get(i);
            LabelSpecification labelSpec = LabelConverter.buildLabel(chartItem, visSpec);
            guideSpec.addLabel(labelSpec);
        }
        for (int i = 0; i < facetStyleList.size(); i++)
        {
            ChartItem facetStyleItem = facetStyleList.get(i);
            String tempStyleId = facetStyleItem.getAttribute("style");
            StyleSpecification style = (StyleSpecification) visSpec.getSpecification(tempStyleId);
            // The raw "when" string becomes the condition, paired with the style resolved from
            // this child's own style id.
            guideSpec.addFacetStyle(new ConditionalStyleSpecification(style, facetStyleItem.getAttribute("when")));
        }
        // The id is assigned after every other setting, just before the guide joins the graph.
        SpecificationConverter.setId(guideSpec, id);
        graphSpecification.addGuide(guideSpec);
    }

    /**
     * Reads only the "normal" parameter and maps its value through DimensionType.get. If it
     * appears twice the later one wins, and if it is absent the normal is left unset.
     */
    private PlaneGuideSpecification handlePlane(List paramList, String styleId, VisualizationSpecification visSpec)
    {
        PlaneGuideSpecification guide = new PlaneGuideSpecification();
        for (int i = 0; i < paramList.size(); i++)
        {
            ChartItem paramItem = (ChartItem) paramList.get(i);
            if (paramItem.getAttribute("name").equals("normal"))
            {
                String value = paramItem.getAttribute("value");
                guide.setNormal(DimensionType.get(value));
            }
        }
        if (styleId != null)
        {
            guide.setStyle((StyleSpecification) visSpec.getSpecification(styleId));
        }
        return guide;
    }

    /**
     * Reads only the "complete" parameter, converted by getAttributeAsBoolean; other parameter
     * names are ignored.
     */
    private GuideSpecification handleFrame(List paramList, String styleId, VisualizationSpecification visSpec)
    {
        FrameGuideSpecification guide = new FrameGuideSpecification();
        for (int i = 0; i < paramList.size(); i++)
        {
            ChartItem paramItem = (ChartItem) paramList.get(i);
            if (paramItem.getAttribute("name").equals("complete"))
            {
                guide.setComplete(paramItem.getAttributeAsBoolean("value"));
            }
        }
        if (styleId != null)
        {
            guide.setStyle((StyleSpecification) visSpec.getSpecification(styleId));
        }
        return guide;
    }

    /**
     * Recognises x, y, z, x1, x2, y1 and y2. Each raw value string is wrapped in a DataValue,
     * later duplicates overwrite earlier ones, and unknown names are skipped. Every parameter
     * needs a name attribute because equals is called on it.
     */
    private GuideSpecification handleLine(ChartItem item, List paramList, String styleId, VisualizationSpecification visSpec)
    {
        LineGuideSpecification guide = new LineGuideSpecification();
        for (int i = 0; i < paramList.size(); i++)
        {
            ChartItem paramItem = (ChartItem) paramList.get(i);
            if (paramItem.getAttribute("name").equals("x"))
            {
                guide.setX(new DataValue(paramItem.getAttribute("value")));
            }
            else if (paramItem.getAttribute("name").equals("y"))
            {
                guide.setY(new DataValue(paramItem.getAttribute("value")));
            }
            else if (paramItem.getAttribute("name").equals("z"))
            {
                guide.setZ(new DataValue(paramItem.getAttribute("value")));
            }
            else if (paramItem.getAttribute("name").equals("x1"))
            {
                guide.setX1(new DataValue(paramItem.getAttribute("value")));
            }
            else if (paramItem.getAttribute("name").equals("x2"))
            {
                guide.setX2(new DataValue(paramItem.getAttribute("value")));
            }
            else if (paramItem.getAttribute("name").equals("y1"))
            {
                guide.setY1(new DataValue(paramItem.getAttribute("value")));
            }
            else if (paramItem.getAttribute("name").equals("y2"))
            {
                guide.setY2(new DataValue(paramItem.getAttribute("value")));
            }
        }
        guide.setName(item.getAttribute("name"));
        if (styleId != null)
        {
            guide.setStyle((StyleSpecification) visSpec.getSpecification(styleId));
        }
        return guide;
    }

    /**
     * Only the y dimension is supported: an x or z parameter throws at once, even if a y parameter
     * appears elsewhere in the list. The y value is stored as a plain string, and numPoints sets
     * the segment count.
     */
    private GuideSpecification handleFunction(ChartItem item, List paramList, String styleId, VisualizationSpecification visSpec) throws DroppedFeatureException
    {
        FunctionGuideSpecification functionGuide = new FunctionGuideSpecification();
        for (int i = 0; i < paramList.size(); i++)
        {
            ChartItem paramItem = (ChartItem) paramList.get(i);
            if (paramItem.getAttribute("name").equals("x"))
            {
                throw new DroppedFeatureException("function guides not on Y dimension");
            }
            else if (paramItem.getAttribute("name").equals("y"))
            {
                functionGuide.setValue(paramItem.getAttribute("value"));
            }
            else if (paramItem.getAttribute("name").equals("z"))
            {
                throw new DroppedFeatureException("function guides not on Y dimension");
            }
            else if (paramItem.getAttribute("name").equals("numPoints"))
            {
                String numberPointsString = paramItem.getAttribute("value");
                // A value of "20" gives 20 segments. A non-numeric value throws
                // NumberFormatException, which is not caught here.
                functionGuide.setSegments(new Integer(numberPointsString));
            }
        }
        if (styleId != null)
        {
            functionGuide.setStyle((StyleSpecification) visSpec.getSpecification(styleId));
        }
        functionGuide.setName(item.getAttribute("name"));
        return functionGuide;
    }

    /**
     * Recognises only x, y and z. Each value is wrapped in a DataValue, with later duplicates
     * overwriting earlier ones.
     */
    private PointGuideSpecification handlePoint(ChartItem item, List paramList, String styleId, VisualizationSpecification visSpec)
    {
        PointGuideSpecification pointGuide = new PointGuideSpecification();
        for (int i = 0; i < paramList.size(); i++)
        {
            ChartItem paramItem = (ChartItem) paramList.get(i);
            if (paramItem.getAttribute("name").equals("x"))
            {
                pointGuide.setX(new DataValue(paramItem.getAttribute("value")));
            }
            else if (paramItem.getAttribute("name").equals("y"))
            {
                pointGuide.setY(new DataValue(paramItem.getAttribute("value")));
            }
            else if (paramItem.getAttribute("name").equals("z"))
            {
                pointGuide.setZ(new DataValue(paramItem.getAttribute("value")));
            }
        }
        pointGuide.setName(item.getAttribute("name"));
        if (styleId != null)
        {
            pointGuide.setStyle((StyleSpecification) visSpec.getSpecification(styleId));
        }
        return pointGuide;
    }

    /**
     * Scans every attribute key of every parameter, not the name attribute's value. A parameter
     * with an attribute key facet1 is rejected, while one whose name value is "facet1" is not.
     */
    private void checkForFacetN(List paramList) throws DroppedFeatureException
    {
        // checks that we are not trying to set a conditional property on the guide
        for (int i = 0; i < paramList.size(); i++)
        {
            ChartItem chartItem = (ChartItem) paramList.get(i);
            Map attributes = chartItem.getAttributes();
            Iterator keySet = attributes.keySet().iterator();
            while (keySet.hasNext())
            {
                // Assumes the attribute map is keyed by strings; a different key type would fail
                // this cast.
                String s = (String) keySet.next();
                if (s.matches(FACET_PATTERN))
                {
                    throw new DroppedFeatureException("facetN parameter on guides");
                }
            }
        }
    }
}
