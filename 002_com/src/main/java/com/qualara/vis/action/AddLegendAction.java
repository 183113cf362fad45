package com.qualara.vis.action;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.SplitAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddLegendAction extends SpecificationAction
{

    private String title;

    private LocationPartType sharedDimension = LocationPartType.WIDTH;

    private LocationPartType nonSharedDimension = LocationPartType.HEIGHT;

    private LocationPartType graphSide = LocationPartType.LEFT;

    private LocationPartType legendSide = LocationPartType.RIGHT;

    private LocationPartType anchorLegendsToSide = LocationPartType.TOP;

    private int graphAnchor = 0;

    private int legendAnchor = 100;

    /**
     * Size of graph in points (pixels).
     */
    private float graphSize = 200f;

    /**
     * Percent of the total horizontal array of legends relative to the
     * horizontal size of the graph. 25% means that horizontal legends will
     * take a quarter of the graph size.
     */
    private float legendSizeInPercent = 25.0f;

    private AestheticSpecification excludes[];

    private Map excludeMap;

    public AddLegendAction()
    {
        super();
    }

    /**
     * Sets aesthetic specifications which should not be included in the legend.
     * 
     * @param excludes Aesthetic specifications to exclude.
     */
    public void setExcludedAestheticSpecifications(
        AestheticSpecification excludes[])
    {
        this.excludes = excludes;

        // A null or empty array clears the exclusion map, so isLegendNeeded then includes every
        // aesthetic that is not split or labeling. Duplicate entries simply collapse to one map
        // key.
        if (this.excludes != null && this.excludes.length > 0)
        {
            this.excludeMap = new HashMap();
            for (int i = 0; i < this.excludes.length; i++)
            {
                excludeMap.put(excludes[i], Boolean.TRUE);
            }
        }
        else
        {
            this.excludeMap = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qualara.vis.action.SpecificationAction#modify(com.qualara.vis.specification.VisualizationSpecification)
     */
    public SpecificationActionResult modify(VisualizationSpecification vizSpec)
    {
        GraphSpecification graphSpecs[] = vizSpec.getGraphSpecifications();
        SpecificationActionResult result = null;

        // A null graph array yields a null result and leaves the specification untouched.
        if (graphSpecs == null)
        {
            return result;
        }

        // A single graph with no fixed location value gets the container-based layout. Several
        // graphs, or a graph with any fixed location, get per-graph legends after all old legends
        // are removed.
        if (graphSpecs.length == 1 && !isGraphSpecHaveFixedBounds(graphSpecs[0]))
        {
            // One graph without fixed bounds in the visualization specification.
            result = addLegendsToSingleGraphVisualization(graphSpecs[0],
                vizSpec);
        }
        else
        {
            // There are multiple graphs in the layout of this visualization
            // specification, or the graph has fixed bounds.
            removeOldLegends(vizSpec, graphSpecs);

            // Each graph receives its own legends; only the result of the last graph is returned,
            // and that result is null if the last graph has no aesthetic needing a legend.
            for (int i = 0; i < graphSpecs.length; i++)
            {
                result = addLegendsToGraphVisualization(graphSpecs[i], vizSpec);
            }
        }
        return result;
    }

    private boolean isGraphSpecHaveFixedBounds(GraphSpecification graphSpec)
    {
        LocationSpecification locs[] = graphSpec.getLocations();
        // True as soon as any location, of any part, carries a fixed value.
        for (int i = 0; i < locs.length; i++)
        {
            if (locs[i].getFixedValue() != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove all old legends, and when defined by the old legend, remove
     * anything which has been used to define its location in the parent
     * graph-specification.
     * 
     * @param spec Visualization specification.
     * @param gspecs Graph specs in the visualization specification.
     */
    private void removeOldLegends(VisualizationSpecification spec,
        GraphSpecification gspecs[])
    {
        LegendSpecification lspecs[] = spec.getLegendSpecifications();

        // Remove the old legends.
        for (int i = 0; i < lspecs.length; i++)
        {
            spec.remove(lspecs[i]);
        }

        // Remove the graphs' references to the old legends and adjust
        // their locations.
        for (int i = 0; i < gspecs.length; i++)
        {
            for (int j = 0; j < lspecs.length; j++)
            {
                removeLegendReferencesAndAdjustLocations(gspecs[i], lspecs[j]);
            }
        }
    }

    private SpecificationActionResult addLegendsToGraphVisualization(
        GraphSpecification gspec, VisualizationSpecification vizSpec)
    {
        ElementSpecification especs[] = gspec.getElementSpecifications();
        List eSpecList = new ArrayList();

        for (int i = 0; i < especs.length; i++)
        {
            addElementWithAestheticToList(eSpecList, especs[i]);
        }

        if (eSpecList.isEmpty())
        {
            // No element specification with aesthetics found in graph.
            return null;
        }

        LegendSpecification first = new LegendSpecification();
        List all = new ArrayList();
        ElementSpecification eSpecArray[] = (ElementSpecification[]) eSpecList
            .toArray(new ElementSpecification[eSpecList.size()]);

        all.add(first);

        if (this.title != null)
        {
            // Set legend title.
            first.setTitleChild(new LabelSpecification(title));
        }

        addAestheticsToLegend(first, eSpecArray, all);

        LegendSpecification legSpecs[] = (LegendSpecification[]) all
            .toArray(new LegendSpecification[all.size()]);

        attachLegendsToLocalGraph(vizSpec, gspec, legSpecs);

        return new MultiActionResult(legSpecs);
    }

    private SpecificationActionResult addLegendsToSingleGraphVisualization(
        GraphSpecification gspec, VisualizationSpecification vizSpec)
    {
        ElementSpecification especs[] = gspec.getElementSpecifications();
        List eSpecList = new ArrayList();

        for (int i = 0; i < especs.length; i++)
        {
            addElementWithAestheticToList(eSpecList, especs[i]);
        }

        if (eSpecList.isEmpty())
        {
            // No element specification with aesthetics found in graph.
            return null;
        }

        LegendSpecification legends[] = vizSpec.getLegendSpecifications();

        if (legends.length > 0)
        {
            for (int i = 0; i < legends.length; i++)
            {
                removeLegendReferencesAndAdjustLocations(gspec, legends[i]);
                vizSpec.remove(legends[i]);
            }
        }

        ContainerFrameSpecification containerSpecs[] = (ContainerFrameSpecification[]) vizSpec
            .findDescendantsOfType(containerFrameSpecificationClass == null ? (containerFrameSpecificationClass = loadClass("com.qualara.vis.specification.ContainerFrameSpecification"))
                : containerFrameSpecificationClass);

        for (int i = 0; i < containerSpecs.length; i++)
        {
            // Only containers that hold at least one legend are removed, together with any graph
            // location that pointed at them; containers without legends are left in place.
            LegendSpecification containerLegends[] = (LegendSpecification[]) containerSpecs[i]
                .findDescendantsOfType(legendSpecificationClass == null ? (legendSpecificationClass = loadClass("com.qualara.vis.specification.legend.LegendSpecification"))
                    : legendSpecificationClass);
            if (containerLegends.length > 0)
            {
                removeLegendReferencesAndAdjustLocations(gspec,
                    containerSpecs[i]);
                vizSpec.remove(containerSpecs[i]);
            }
        }

        LegendSpecification first = new LegendSpecification();
        List all = new ArrayList();
        ElementSpecification eSpecArray[] = (ElementSpecification[]) eSpecList
            .toArray(new ElementSpecification[eSpecList.size()]);

        all.add(first);

        if (this.title != null)
        {
            // Set legend title.
            first.setTitleChild(new LabelSpecification(title));
        }

        addAestheticsToLegend(first, eSpecArray, all);

        LegendSpecification legSpecs[] = (LegendSpecification[]) all
            .toArray(new LegendSpecification[all.size()]);

        attachLegendsToGraph(vizSpec, gspec, legSpecs);

        return new MultiActionResult(legSpecs);
    }

    /**
     * Remove all locations which reference the old legends and which were used
     * to locate the legends.
     * 
     * @param gspec Graph in visualization run of this action.
     * @param legend Legend (or frame containing legends) which is being
     * removed.
     */
    private void removeLegendReferencesAndAdjustLocations(
        GraphSpecification gspec, FrameSpecification legend)
    {
        LocationSpecification locs[] = gspec.getLocations();

        for (int i = 0; i < locs.length; i++)
        {
            // Compared by identity: only locations attached to this exact frame are moved back.
            if (locs[i].getAttachedTo() == legend)
            {
                // The legend's location for the same part is moved back onto the graph, after
                // every graph location on the legend side has been dropped, so the graph is left
                // with exactly one location for that side.
                LocationSpecification legLocs = getLocationSpecForPart(legend
                    .getLocations(), locs[i].getPart());
                if (legLocs != null)
                {
                    // Take the matching location off the legend frame.
                    legend.remove(legLocs);

                    // Remove all other locations related to the
                    // 'legendSide'.
                    removeAllLocationsForSide(gspec, this.legendSide);

                    // Add the location that was used to locate the frame to
                    // the locations on the graph-specification.
                    gspec.addLocation(legLocs);
                }
            }
        }
    }

    private void removeAllLocationsForSide(GraphSpecification gspec,
        LocationPartType legendSide)
    {
        LocationSpecification locs[] = gspec.getLocations();

        for (int i = 0; i < locs.length; i++)
        {
            // The array was read before the loop, so removing entries during iteration does not
            // skip any of them.
            if (locs[i].getPart() == legendSide)
            {
                // Remove the location from the graph if it has the side
                // specified.
                gspec.remove(locs[i]);
            }
        }
    }

    /**
     * Sets the title of the legend, default is no title.
     * 
     * @param title Title of the legend.
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Sets the size of the graph the legends are associated with, function is
     * used by other functions in order to do legend size calculations.
     * 
     * @param graphSize Size of the graph, for example using pixels as size
     * unit.
     */
    public void setGraphSize(float graphSize)
    {
        this.graphSize = graphSize;
    }

    /**
     * Sets the percent of the total horizontal (or vertical) area in the
     * graph that will be used for the legends array.
     * <p>
     * The default value is 25%, an indication that a left/right array of legend
     * boxes will take one quarter of the graph's area.
     * 
     * @param legendSizeInPercent Total size of the array of legend boxes as a
     * percentage of the size of the graph.
     */
    public void setLegendSizeInPercent(float legendSizeInPercent)
    {
        this.legendSizeInPercent = legendSizeInPercent;
    }

    /**
     * Sets how to anchor the legends in case when the legends are not the same
     * size as the graph.
     * 
     * @param anchorLegendsToSide Anchor the legends to top or bottom.
     */
    public void setAnchorLegendsToSide(LocationPartType anchorLegendsToSide)
    {
        this.anchorLegendsToSide = anchorLegendsToSide;
    }

    /**
     * Set legend location, default is RIGHT.
     * 
     * @param legendLocation Location of legends relative to graph.
     * @throws BadParameterException If location is not LEFT, RIGHT, TOP, or
     * BOTTOM.
     */
    public void setLegendLocation(LocationPartType legendLocation)
        throws BadParameterException
    {
        this.legendSide = legendLocation;

        // Each legend side fixes the opposite graph side, the dimension the graph and legends
        // share, and the percent anchors. For example, RIGHT places legends at 100% and anchors
        // the graph's LEFT at 0%. The legend side is stored before validation, so an unsupported
        // value is kept even though the exception is thrown.
        if (legendLocation == LocationPartType.RIGHT)
        {
            this.graphSide = LocationPartType.LEFT;
            this.sharedDimension = LocationPartType.WIDTH;
            this.nonSharedDimension = LocationPartType.HEIGHT;
            this.legendAnchor = 100;
            this.graphAnchor = 0;
        }
        else if (legendLocation == LocationPartType.LEFT)
        {
            this.graphSide = LocationPartType.RIGHT;
            this.sharedDimension = LocationPartType.WIDTH;
            this.nonSharedDimension = LocationPartType.HEIGHT;
            this.legendAnchor = 0;
            this.graphAnchor = 100;
        }
        else if (legendLocation == LocationPartType.BOTTOM)
        {
            this.graphSide = LocationPartType.TOP;
            this.sharedDimension = LocationPartType.HEIGHT;
            this.nonSharedDimension = LocationPartType.WIDTH;
            this.legendAnchor = 100;
            this.graphAnchor = 0;
        }
        else if (legendLocation == LocationPartType.TOP)
        {
            this.graphSide = LocationPartType.BOTTOM;
            this.sharedDimension = LocationPartType.HEIGHT;
            this.nonSharedDimension = LocationPartType.WIDTH;
            this.legendAnchor = 0;
            this.graphAnchor = 100;
        }
        else
        {
            throw new BadParameterException("legendLocation", legendLocation
                .toString());
        }
    }

    private void addAestheticsToLegend(LegendSpecification first,
        ElementSpecification especs[], List all)
    {
        LegendSpecification currentLegend = first;

        for (int i = 0; i < especs.length; i++)
        {
            currentLegend = addElementToLegend(currentLegend, especs[i], all,
                i);
        }
    }

    private LegendSpecification addElementToLegend(
        LegendSpecification currentLegend, ElementSpecification espec,
        List all, int iteration)
    {
        // Returns the last legend written to, or the incoming legend unchanged if no aesthetic of
        // this element needed one.
        LegendSpecification retVal = currentLegend;
        AestheticSpecification aspecs[] = espec.getAestheticSpecifications();
        // State 0 means the shared 'first' legend is still unused, which holds only for the first
        // element (iteration 0). Every later element starts at state 1, so its first included
        // aesthetic opens a new legend.
        int state = iteration < 1 ? 0 : 1;

        for (int j = 0; j < aspecs.length; j++)
        {
            if (!isLegendNeeded(aspecs[j]))
            {
                continue;
            }

            // Switch needed to reset the retVal legend within a loop, to work
            // on a new legend if another was already opened.
            switch (state)
            {
                case 0: // Nothing has been added yet, use 'first' legend.
                    ++state;
                    break;

                case 1: // Create a new legend if 'first' legend has been used.
                    ++state;
                    retVal = new LegendSpecification();
                    all.add(retVal);
                    break;

                default: // Default, create a new legend.
                    retVal = new LegendSpecification();
                    all.add(retVal);
            }

            retVal.addLegendTarget(aspecs[j]);
        }

        return retVal;
    }

    /**
     * Returns true if at least one aesthetic in the array of aesthetics should
     * be included in a legend, false if not. Uses isLegendNeeded on each
     * aesthetic to find out if it is excluded from the legend.
     * 
     * @param aspecs Aesthetic specifications.
     * @return True or False.
     */
    private boolean isLegendNeeded(AestheticSpecification aspecs[])
    {
        if (aspecs != null)
        {
            for (int k = 0; k < aspecs.length; k++)
            {
                if (isLegendNeeded(aspecs[k]))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the aesthetic is not in the list of aesthetics that should
     * be excluded from the legend, false if it is in the exclusion list.
     * 
     * @param aspec Aesthetic specification.
     * @return True or False.
     */
    private boolean isLegendNeeded(AestheticSpecification aspec)
    {
        // Split and labeling aesthetics never get a legend, whatever the exclusion map holds.
        if (aspec instanceof SplitAestheticSpecification
            || aspec instanceof LabelingSpecification)
        {
            return false;
        }
        // With no exclusions, every other aesthetic is included. Otherwise lookup goes through the
        // map, so equals and hashCode of the aesthetic decide a match.
        return this.excludeMap == null ? true : excludeMap.get(aspec) == null;
    }

    /*
     * Appends the element to the spec list (which will be used for all
     * legends), but only if one or more of the aesthetics are OK to include in
     * legend.
     */
    private void addElementWithAestheticToList(List eSpecList,
        ElementSpecification eSpec)
    {
        if (isLegendNeeded(eSpec.getAestheticSpecifications()))
        {
            eSpecList.add(eSpec);
        }
    }

    /*
     * Attach legends to one graph of a visualization with several graphs or
     * with fixed graph bounds.
     */
    private void attachLegendsToLocalGraph(VisualizationSpecification vizSpec,
        GraphSpecification gspec, LegendSpecification legends[])
    {
        // Make and add legend boxes.
        LocationSpecification locspecs[] = gspec.getLocations();
        LocationSpecification legendLoc = getLocationSpecForPart(locspecs,
            this.legendSide);
        LocationSpecification graphLoc = getLocationSpecForPart(locspecs,
            this.sharedDimension);

        if (graphLoc != null)
        {
            gspec.remove(graphLoc);
        }

        // The same as nonSharedDimension; it is derived here from sharedDimension.
        LocationPartType nonSharedDim = this.sharedDimension == LocationPartType.WIDTH ? LocationPartType.HEIGHT
            : LocationPartType.WIDTH;

        // A graph with fixed bounds keeps its area, and legends are placed beside it at the
        // graph's legend-side value. Otherwise the graph area is split between graph and legends.
        if (isGraphSpecHaveFixedBounds(gspec))
        {
            addLegendsWithFixedSizeGraphArea(legendLoc, legends, vizSpec);
        }
        else
        {
            addLegendsBySplittingTheGraphArea(locspecs, legendLoc, gspec,
                graphLoc, legends, nonSharedDim, vizSpec);
        }

        if (this.sharedDimension == LocationPartType.WIDTH)
        {
            if (this.anchorLegendsToSide == LocationPartType.TOP)
            {
                LocationSpecification topLoc = getLocationSpecForPart(
                    locspecs, LocationPartType.TOP);

                // Anchor entire group of legends to graph also in the vertical
                // axis.
                if (topLoc != null)
                {
                    // Only the first legend is anchored to the graph's top; attachLegendsAtTop
                    // then stacks each following legend below its predecessor.
                    legends[0].addLocation((LocationSpecification) topLoc
                        .clone());
                }

                attachLegendsAtTop(legends);
            }
            else if (this.anchorLegendsToSide == LocationPartType.BOTTOM)
            {
                LocationSpecification bottomLoc = getLocationSpecForPart(
                    locspecs, LocationPartType.BOTTOM);

                // Anchor the bottom of legends to graph.
                if (bottomLoc != null)
                {
                    // Only the last legend is anchored to the graph's bottom;
                    // attachLegendsAtBottom stacks the earlier ones above it.
                    legends[legends.length - 1]
                        .addLocation((LocationSpecification) bottomLoc.clone());
                }

                attachLegendsAtBottom(legends);
            }
        }

        LocationSpecification rightLocSpec = new LocationSpecification(
            legendSide);
        // The graph's legend side is attached to the first legend, so the graph ends where the
        // legend group begins.
        rightLocSpec.setAttachedTo(legends[0]);
        gspec.addLocation(rightLocSpec);
    }

    private void addLegendsWithFixedSizeGraphArea(
        LocationSpecification legendLoc, LegendSpecification legends[],
        VisualizationSpecification vizSpec)
    {
        boolean hasLegendLoc = legendLoc != null;
        // Legends start where the graph's legend side was fixed. For example, a graph with RIGHT
        // fixed at 300px gives each legend LEFT at 300px.
        LocationSpecification graphLocSpec = hasLegendLoc ? new LocationSpecification(
            this.graphSide, legendLoc.getFixedValue())
            : null;

        for (int k = 0; k < legends.length; k++)
        {
            if (hasLegendLoc)
            {
                // Add the value to the legend.
                legends[k]
                    .addLocation((LocationSpecification) graphLocSpec.clone());
            }

            addSizeToContentLocationSpecification(legends[k],
                this.sharedDimension);
            addSizeToContentLocationSpecification(legends[k],
                this.nonSharedDimension);

            vizSpec.addLegend(legends[k]);
        }
    }

    private void addLegendsBySplittingTheGraphArea(
        LocationSpecification[] locspecs, LocationSpecification legendLoc,
        GraphSpecification gspec, LocationSpecification graphLoc,
        LegendSpecification legends[], LocationPartType nonSharedDim,
        VisualizationSpecification vizSpec)
    {
        // The split length is computed before legendLoc is defaulted, so a legend side created
        // here never counts as fixed.
        Length length = getSplitLength(locspecs, legendLoc);

        if (legendLoc == null)
        {
            legendLoc = new LocationSpecification(legendSide, new Length(
                this.legendAnchor, UnitType.PERCENT));
        }
        else
        {
            // Legend location specification is used in new locations, so
            // remove from the old location.
            gspec.remove(legendLoc);
        }

        // With no usable side pair, fall back to the fixed size in the shared dimension. If that
        // is missing as well, any removed size location is put back and the legends are placed at
        // the legend side, sized to their content.
        if (length == null)
        {
            length = getSplitLength(graphLoc);
            if (length == null)
            {
                if (graphLoc != null)
                {
                    gspec.addLocation(graphLoc);
                }

                for (int i = 0; i < legends.length; i++)
                {
                    legends[i].addLocation((LocationSpecification) legendLoc
                        .clone());
                    addSizeToContentLocationSpecification(legends[i],
                        this.sharedDimension);
                    addSizeToContentLocationSpecification(legends[i],
                        nonSharedDim);
                    vizSpec.addLegend(legends[i]);
                }
            }
            else
            {
                gspec.addLocation(new LocationSpecification(
                    this.sharedDimension, length));
                // The legend size is the graph size minus the split. For example, WIDTH 400 at 25%
                // gives a graph width of 300 and a legend width of 100.
                Length hLength = new Length(graphLoc.getFixedValue()
                    .getValue()
                    - length.getValue(), length.getUnit());

                for (int i = 0; i < legends.length; i++)
                {
                    legends[i].addLocation(new LocationSpecification(
                        this.sharedDimension, hLength));
                    legends[i].addLocation((LocationSpecification) legendLoc
                        .clone());
                    addSizeToContentLocationSpecification(legends[i],
                        nonSharedDim);
                    vizSpec.addLegend(legends[i]);
                }
            }
        }
        else
        {
            // The graph's legend side moves to the split point, and each legend's graph side
            // starts there. For example, with LEFT at 0% and RIGHT at 100%, the split is at 75%.
            gspec.remove(legendLoc);
            gspec.addLocation(new LocationSpecification(this.legendSide, length));

            for (int i = 0; i < legends.length; i++)
            {
                legends[i].addLocation((LocationSpecification) legendLoc
                    .clone());
                legends[i].addLocation(new LocationSpecification(
                    this.graphSide, length));
                addSizeToContentLocationSpecification(legends[i], nonSharedDim);
                vizSpec.addLegend(legends[i]);
            }
        }
    }

    private Length getSplitLength(LocationSpecification graphLocSpec)
    {
        if (graphLocSpec != null && graphLocSpec.getFixedValue() != null)
        {
            Length graphLocation = graphLocSpec.getFixedValue();
            // The fixed size serves as both location and extent, so the split is 75% of the size
            // by default.
            float graphSize = graphLocation.getValue();
            return new Length(calcSplitValue(graphSize, graphSize),
                graphLocation.getUnit());
        }
        return null;
    }

    private Length getSplitLength(LocationSpecification[] locspecs,
        LocationSpecification legendLoc)
    {
        LocationSpecification locSpec = getLocationSpecForPart(locspecs,
            this.graphSide);

        if (locSpec == null || legendLoc == null)
        {
            return null;
        }

        Length graphLocation = locSpec.getFixedValue();
        Length legendLocation = legendLoc.getFixedValue();
        Length length = null;

        if (graphLocation == null || legendLocation == null)
        {
            return null;
        }

        // Matching units are subtracted directly. Mixed units, or two absolute lengths in
        // different units, are converted to pixels, using graphSize as the base for percentages.
        if (graphLocation.isPercentage() == legendLocation.isPercentage())
        {
            if (graphLocation.isPercentage()
                || graphLocation.getUnit() == legendLocation.getUnit())
            {
                length = makeSplitLengthInUnits(legendLocation, graphLocation);
            }
            else
            {
                length = makeSplitLengthInPixels(legendLocation, graphLocation);
            }
        }
        else
        {
            length = makeSplitLengthInPixels(legendLocation, graphLocation);
        }

        return length;
    }

    private Length makeSplitLengthInUnits(Length legendLocation,
        Length graphLocation)
    {
        float graphSize = legendLocation.getValue() - graphLocation.getValue();
        float splitVal = calcSplitValue(legendLocation.getValue(), graphSize);
        return new Length(splitVal, legendLocation.getUnit());
    }

    private Length makeSplitLengthInPixels(Length legendLocation,
        Length graphLocation)
    {
        // Percentages are resolved against graphSize, 200 by default. For example, 100% becomes
        // 200px and 0% becomes 0px, so the split is at 150px.
        float legendLocInPixels = legendLocation
            .getValueInPixels(this.graphSize);
        float graphSize = legendLocInPixels
            - graphLocation.getValueInPixels(this.graphSize);
        float splitVal = calcSplitValue(legendLocInPixels, graphSize);
        return new Length(splitVal, UnitType.PX);
    }

    /**
     * Returns the legend location minus legendSizeInPercent of graphSize. With the defaults, a
     * location of 100 and a size of 200 give 100 - 50 = 50.
     */
    private float calcSplitValue(float legendLocation, float graphSize)
    {
        float legendSize = (graphSize * this.legendSizeInPercent) / 100.0f;

        // The split value is the legend location - the legend size.
        return legendLocation - legendSize;
    }

    /*
     * Attach the legends to the graph.
     */
    private void attachLegendsToGraph(VisualizationSpecification vizSpecs,
        FrameSpecification target, LegendSpecification legends[])
    {
        LocationSpecification rightLoc = null;
        LocationSpecification locspecs[] = target.getLocations();

        // Make and add legend boxes.
        rightLoc = getLegendSideLocationSpec(locspecs, target);

        // The graph's shared-dimension size is dropped so that its extent follows its sides and
        // the legend attachment; graph-side positions are added when missing.
        removeSharedDimensionLocationSpec(locspecs, target);
        addGraphSideLocationSpecification(locspecs, target);

        if (legends.length == 1)
        {
            addSingleLegendToGraph(legends[0], rightLoc, target, vizSpecs);
        }
        else
        {
            addLegendsToGraph(rightLoc, target, legends, vizSpecs);
        }

        if (this.sharedDimension == LocationPartType.WIDTH)
        {
            if (this.anchorLegendsToSide == LocationPartType.TOP)
            {
                LocationSpecification topLoc = getLocationSpecForPart(
                    locspecs, LocationPartType.TOP);

                // Anchor entire group of legends to graph also in the vertical
                // axis.
                if (topLoc != null)
                {
                    legends[0].addLocation((LocationSpecification) topLoc
                        .clone());
                }
                else
                {
                    // With no top on the graph, the legend group starts 8% down from the top. The
                    // bottom anchoring below uses 92%, the mirror value.
                    legends[0].addLocation(new LocationSpecification(
                        LocationPartType.TOP, new Length(8, UnitType.PERCENT)));
                }

                attachLegendsAtTop(legends);
            }
            else if (this.anchorLegendsToSide == LocationPartType.BOTTOM)
            {
                LocationSpecification bottomLoc = getLocationSpecForPart(
                    locspecs, LocationPartType.BOTTOM);

                // Anchor the bottom of legends to graph.
                if (bottomLoc != null)
                {
                    legends[legends.length - 1]
                        .addLocation((LocationSpecification) bottomLoc.clone());
                }
                else
                {
                    legends[legends.length - 1].addLocation(new LocationSpecification(
                        LocationPartType.BOTTOM, new Length(92,
                            UnitType.PERCENT)));
                }

                attachLegendsAtBottom(legends);
            }
        }
        else
        {
            // Legends stacked at TOP or BOTTOM have the last legend's RIGHT copied from the graph
            // when the graph has one.
            LocationSpecification right = getLocationSpecForPart(locspecs,
                LocationPartType.RIGHT);

            if (right != null)
            {
                legends[legends.length - 1].addLocation((LocationSpecification) right
                    .clone());
            }
        }
    }

    /*
     * Adds many legends to the graph.
     */
    private void addLegendsToGraph(LocationSpecification rightLoc,
        FrameSpecification target, LegendSpecification legends[],
        VisualizationSpecification vizSpecs)
    {
        ContainerFrameSpecification parent = new ContainerFrameSpecification();

        // The container takes over the graph's legend-side location, and the graph's legend side
        // is then attached to the container.
        parent.addLocation(rightLoc);

        LocationSpecification rightLoc2 = new LocationSpecification(
            this.legendSide);
        rightLoc2.setAttachedTo(parent);
        target.addLocation(rightLoc2);

        addSizeToContentLocationSpecification(parent, LocationPartType.WIDTH);
        addSizeToContentLocationSpecification(parent, LocationPartType.HEIGHT);

        LocationSpecification hTop = null;
        LocationSpecification hBot = null;

        // The container spans the full other axis (0% to 100%). Each legend is stretched from 0%
        // to 100% across the container in the shared dimension and sized to its content in the
        // other dimension.
        if (this.sharedDimension == LocationPartType.WIDTH)
        {
            hTop = new LocationSpecification(LocationPartType.LEFT, new Length(
                0, UnitType.PERCENT));
            hBot = new LocationSpecification(LocationPartType.RIGHT,
                new Length(100, UnitType.PERCENT));

            LocationSpecification vTop = new LocationSpecification(
                LocationPartType.TOP, new Length(0, UnitType.PERCENT));
            LocationSpecification vBot = new LocationSpecification(
                LocationPartType.BOTTOM, new Length(100, UnitType.PERCENT));

            parent.addLocation(vTop);
            parent.addLocation(vBot);
        }
        else
        {
            hTop = new LocationSpecification(LocationPartType.TOP, new Length(
                0, UnitType.PERCENT));
            hBot = new LocationSpecification(LocationPartType.BOTTOM,
                new Length(100, UnitType.PERCENT));

            LocationSpecification lTop = new LocationSpecification(
                LocationPartType.LEFT, new Length(0, UnitType.PERCENT));
            LocationSpecification lBot = new LocationSpecification(
                LocationPartType.RIGHT, new Length(100, UnitType.PERCENT));

            parent.addLocation(lTop);
            parent.addLocation(lBot);
        }

        for (int i = 0; i < legends.length; i++)
        {
            parent.addFrame(legends[i]);
            // Stretch each legend across the container in the shared
            // dimension.

            legends[i].addLocation((LocationSpecification) hTop.clone());
            legends[i].addLocation((LocationSpecification) hBot.clone());

            addSizeToContentLocationSpecification(legends[i],
                this.nonSharedDimension);
        }

        vizSpecs.addFrame(parent);
    }

    private void addGraphSideLocationSpecification(
        LocationSpecification[] locspecs, FrameSpecification target)
    {
        LocationSpecification leftOrBottomLoc = getLocationSpecForPart(
            locspecs, this.graphSide);

        if (leftOrBottomLoc == null)
        {
            target.addLocation(new LocationSpecification(this.graphSide,
                new Length(this.graphAnchor, UnitType.PERCENT)));
        }
    }

    private LocationSpecification getLegendSideLocationSpec(
        LocationSpecification[] locspecs, FrameSpecification target)
    {
        LocationSpecification rightSideLoc = getLocationSpecForPart(locspecs,
            this.legendSide);

        if (rightSideLoc == null)
        {
            rightSideLoc = new LocationSpecification(legendSide, new Length(
                legendAnchor, UnitType.PERCENT));
        }
        else
        {
            // The existing location is reused for the legend, so take it off
            // the target.
            target.remove(rightSideLoc);
        }

        return rightSideLoc;
    }

    private void removeSharedDimensionLocationSpec(
        LocationSpecification[] locspecs, FrameSpecification target)
    {
        // Drop the target's size in the shared dimension.
        LocationSpecification locSpec = getLocationSpecForPart(locspecs,
            this.sharedDimension);

        if (locSpec != null)
        {
            target.remove(locSpec);
        }
    }

    private void addSingleLegendToGraph(LegendSpecification legend,
        LocationSpecification rightLoc, FrameSpecification target,
        VisualizationSpecification vizSpecs)
    {
        // Size the legend to its content.
        addSizeToContentLocationSpecification(legend, LocationPartType.WIDTH);
        addSizeToContentLocationSpecification(legend, LocationPartType.HEIGHT);
        // Add previous location specification to legend.
        legend.addLocation((LocationSpecification) rightLoc.clone());
        // Add new location specification, telling the new location of
        // the legend, attached to the legend.
        LocationSpecification rightLoc2 = new LocationSpecification(
            this.legendSide);
        rightLoc2.setAttachedTo(legend);
        target.addLocation(rightLoc2);
        vizSpecs.addLegend(legend);
        // Size the graph to its content in the shared dimension.
        LocationSpecification hGraph = new LocationSpecification(
            this.sharedDimension);
        hGraph.setSizeToContent();
        target.addLocation(hGraph);
    }

    private void attachLegendsAtBottom(LegendSpecification legends[])
    {
        // Walks backwards, so each legend's BOTTOM is attached to the next legend; the last legend
        // is not touched here.
        for (int i = legends.length - 2; i > -1; i--)
        {
            LocationSpecification loc = new LocationSpecification(
                LocationPartType.BOTTOM);
            loc.setAttachedTo(legends[i + 1]);
            legends[i].addLocation(loc);
        }
    }

    private void attachLegendsAtTop(LegendSpecification legends[])
    {
        // Each legend's TOP is attached to the previous legend, stacking them in order; the first
        // legend is left unattached.
        for (int i = 1; i < legends.length; i++)
        {
            LocationSpecification loc = new LocationSpecification(
                LocationPartType.TOP);
            loc.setAttachedTo(legends[i - 1]);
            legends[i].addLocation(loc);
        }
    }

    private void addSizeToContentLocationSpecification(FrameSpecification frm,
        LocationPartType part)
    {
        LocationSpecification loc = new LocationSpecification(part);
        loc.setSizeToContent();
        frm.addLocation(loc);
    }

    private LocationSpecification getLocationSpecForPart(
        LocationSpecification lspecs[], LocationPartType part)
    {
        // Returns the first location with the given part, or null if there is none; later
        // duplicates are ignored.
        for (int i = 0; i < lspecs.length; i++)
        {
            if (lspecs[i].getPart() == part)
            {
                return lspecs[i];
            }
        }
        return null;
    }

    // -------------------------------------------------------- Class lookup

    static Class containerFrameSpecificationClass;

    static Class legendSpecificationClass;

    /**
     * Resolves a class by name for the cached lookups below; a missing class is rethrown as
     * NoClassDefFoundError with the ClassNotFoundException as its cause, so callers never see a
     * checked exception.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // The referenced class cannot be found by the class loader,
            // which is a fatal error.
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(ex);
            throw error;
        }
    }
}
