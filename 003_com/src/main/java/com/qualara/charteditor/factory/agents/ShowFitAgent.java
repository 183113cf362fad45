/*
 * Adds a fitted line to the current scatterplot when a menu event with id 32748 or command
 * "ShowFitLine" arrives. addFitLine first rebuilds the selection around the chart's first point
 * element, records an undo step, and then has createFitLines build either one fit line per
 * subgroup (overlay scatter charts) or a single total fit line. selectFitLines then replaces the
 * selection with the new line, selects its legend swatch and opens a palette. Each fit line copies
 * the source element's statistics, facet styles, coordinates and axes, adds a smooth statistic,
 * and gets an R² label. Two lazily cached actions share one enable state, which updateEnableState
 * computes from editor modes and chart type.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.palettes.IPaletteManager;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.FrameUtil;
import com.qualara.charteditor.util.KeyframeUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.charteditor.util.XmlStringUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Action;

public class ShowFitAgent extends AgentWorker implements Constants {
    /**
     * Label key whose localized text becomes the name of the single total fit line.
     */
    private static final String LEGEND_FIT_LINE_FOR_TOTAL = "LegendFitLineForTotal";
    // created once and reused
    private ChartEditorAction cachedAction = null;
    /**
     * Separate cache for the extended action, so getAction and getActionEx hand out two distinct
     * action objects; updateEnableState keeps both in step.
     */
    private ChartEditorAction m_cachedActionEx = null;
    /**
     * Label text passed to every R² label this agent creates; being static, it is looked up once
     * when the class is initialized and shared by all instances.
     */
    public static String sRSquareText = UILocale.getLabel("FitRSquareDegree1");

    public ShowFitAgent(IFactory factory) {
        super(factory);
    }

    /**
     * Always returns null; the work is the side effect on the chart spec. The chart is marked
     * dirty after addFitLine even when the selection ends up empty and nothing is added.
     */
    public Object create(Object specObj) {
        EventState eventState = (EventState) specObj;
        ActionEvent event = eventState.getEvent();
        if (event instanceof MenuItemEvent) {
            MenuItemEvent menuItemEvent = (MenuItemEvent) event;
            int action = menuItemEvent.getID();
            String cmd = menuItemEvent.getActionCommand();
            // Either the numeric id or the command string is enough, so events that carry only one
            // of them still trigger the fit line.
            if (action == 32748 || cmd.equals("ShowFitLine")) {
                EditorInfo editorInfo = eventState.getInfo();
                
                addFitLine(editorInfo);
                editorInfo.setChartDirt(true);
            }
        }
        return null;
    }

    /**
     * Tells the factory which event type this agent's create expects inside the EventState.
     */
    public Class getSpec() {
        return MenuItemEvent.class;
    }

    protected String getActionId() {
        return "ShowFitLine";
    }

    /**
     * Builds the action on the first matching call and reuses it afterwards, so the EditorInfo
     * passed on that first call is the one bound into it. Any other id returns null.
     */
    public Action getAction(String actionId, EditorInfo editorInfo) {
        if (actionId.equals(getActionId())) {
            if (cachedAction == null) {
                cachedAction = new ChartEditorAction(editorInfo, getActionId(), 32748);
                cachedAction.configureAction(true);
            }
            return cachedAction;
        }

        return null;
    }

    /**
     * Same lazy caching as getAction, but configured through configureActionEx with strFitLine,
     * which is applied only when the action is first built.
     */
    public Action getActionEx(String actionId, EditorInfo editorInfo, String strFitLine) {
        if (actionId.equals(getActionId())) {
            if (m_cachedActionEx == null) {
                m_cachedActionEx = new ChartEditorAction(editorInfo, getActionId(), 32748);
                m_cachedActionEx.configureActionEx(true, strFitLine);
            }
            return m_cachedActionEx;
        }

        return null;
    }

    /**
     * Order matters: the selection is rebuilt first so it holds point items, and the undo snapshot
     * is taken before any spec change so undo restores the chart without the fit line. An empty
     * selection skips both the undo entry and the line creation.
     */
    private void addFitLine(EditorInfo editorInfo) {
        SelectionModel selectionModel = (SelectionModel) editorInfo.getSelection();
        Enumeration enumeration = selectionModel.elements();
        VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
        GraphSpecification graphSpec = TrinityUtil.getGraphSpec(visSpec);
        // Overlay scatter charts get one fit line per subgroup; all other scatterplots get one
        // total line.
        boolean overlaySelected = TrinityUtil.isOverlayScatterChart(graphSpec);
        
        updateSelection(editorInfo, selectionModel, overlaySelected);
        
        if (selectionModel.size() > 0) {
            editorInfo.getUndoManager().addSpecUndo();
            Collection selectedItems = createFitLines(enumeration, editorInfo, overlaySelected);
            selectFitLines(selectedItems, selectionModel, editorInfo);
        }
    }

    /**
     * Only items whose style resolver reports object type 21 or 43 produce a fit line. The loop
     * stops at the first non-null result, so the returned collection holds at most one item; it is
     * empty when no item qualifies or every creation fails.
     */
    private Collection createFitLines(Enumeration enumeration, EditorInfo editorInfo, boolean overlaySelected) {
        Collection selectedItems = new ArrayList();
        while (enumeration.hasMoreElements()) {
            ISelectedItem selectedItem = (ISelectedItem) enumeration.nextElement();
            int styleType = selectedItem.getStyleResolver(editorInfo.getVisualizationSpecification()).getObjectType();
            if (styleType == 21 || styleType == 43) {
                VESelectedItem selection = null;
                if (overlaySelected)
                    selection = createSubgroupFitLines(editorInfo, selectedItem);
                else
                    selection = createTotalFitLine(editorInfo, selectedItem);
                
                if (selection != null) {
                    selectedItems.add(selection);
                    // Later selected items are not examined once a line has been made, in overlay
                    // mode as well.
                    break;
                }
            }
        }
        return selectedItems;
    }

    /**
     * Does nothing for an empty collection. Otherwise the previous selection is dropped, each new
     * item is selected together with its legend swatch, and palette 7 is brought up before a
     * render is requested.
     */
    private void selectFitLines(Collection selectedItems, SelectionModel selectionModel, EditorInfo editorInfo) {
        if (selectedItems.size() > 0) {
            selectionModel.clear(false);
            Iterator iterator = selectedItems.iterator();
            while (iterator.hasNext()) {
                ISelectedItem selectedItem = (ISelectedItem) iterator.next();
                selectionModel.add(selectedItem, true);
                try {
                    VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
                    String keyName = selectedItem.getName();
                    // The item name is the spec key. A lookup that yields no element, or a wrong
                    // type, throws into the catch below, which only traces it, so the item stays
                    // selected without a swatch.
                    ElementSpecification element = (ElementSpecification) visSpec.getSpecification(keyName);
                    BaseSelectAgent.selectLegendSwatch(visSpec, selectionModel, element);
                } catch (Exception exception) {
                    CETracer.printStackTrace(exception, MyEditor.debug);
                }
            }

            IPaletteManager paletteMgr = editorInfo.getPaletteMgr();
            paletteMgr.showPaletteWin();
            paletteMgr.setSelectedPalette(7);
            editorInfo.setRenderNeeded(true);
        }
    }

    /**
     * The fit line is styled, named, colored and added to the graph only when the element has a
     * subgroup aesthetic. Without one, the returned item still refers to the unstyled line, which
     * is never added to the graph.
     */
    public static VESelectedItem createSubgroupFitLines(EditorInfo editorInfo, ISelectedItem selectedItem) {
        VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
        GraphSpecification graphSpec = TrinityUtil.getGraphSpec(visSpec);
        String keyName = selectedItem.getName();
        ElementSpecification element = (ElementSpecification) visSpec.getSpecification(keyName);

        ElementSpecification fitLine = createFitLine(element);
        AestheticSpecification groupAesthetic = VariableUtil.getFirstSubgroupAestheticSpec(element);
        ItemInfo itemInfo = selectedItem.getItemInfo();
        // May be null. In that case both naming helpers return null and the line stays unnamed.
        int[] aesIndex = (int[]) itemInfo.get(ItemInfo.AESTHETICS_INDEX_KEY);
        Color lineColor = Color.black;
        if (groupAesthetic != null) {
            fitLine = createFitLine(element);
            // inject styling to add a copy of graphic element, but with a thinner line style
            StyleSpecification fitLineStyle = new StyleSpecification();
            // The fit line is drawn at 1pt, thinner than a default stroke, so it reads as an
            // overlay on the points.
            fitLineStyle.setWidth(new Length("1pt"));
            fitLine.setStyle(fitLineStyle);
            // name the fit line after its subgroup so legend entries can bind to it
            String name = getName(graphSpec, element, aesIndex, groupAesthetic);
            fitLine.setName(name);

            // Copying the domain and variable of the grouping aesthetic splits the fit line by the
            // same groups as the points, with the group driving the main color.
            ColorAestheticSpecification newColorAes = new ColorAestheticSpecification();
            newColorAes.setDomain(groupAesthetic.getDomain());
            newColorAes.setVariable(groupAesthetic.getVariable());
            newColorAes.setAffect(ColorAffectType.MAIN);
            int selectionType = selectedItem.getSelectionType();
            boolean isInlineSelect = (selectionType != 1);
            // mark fitline as local color aes for legend building
            fitLine.addAesthetic(newColorAes);
            if (lineColor != null) {
                fitLineStyle.setColor(lineColor);
            }
            // A color grouping reuses its cycle, so each group's fit line matches its points. A
            // style grouping is cloned before makeStyleAestheticCopyColor runs with false, which
            // leaves the element's own cycle untouched.
            if (groupAesthetic instanceof ColorAestheticSpecification) {
                ColorAestheticSpecification colorAes = (ColorAestheticSpecification) groupAesthetic;
                newColorAes.setCycle(colorAes.getCycle());
            } else if (groupAesthetic instanceof StyleAestheticSpecification) {
                StyleCycleSpecification styleCycle = (StyleCycleSpecification) (((StyleAestheticSpecification) groupAesthetic)
                        .getStyleCycleSpecification()).clone();
                TrinityUtil.makeStyleAestheticCopyColor(styleCycle, false);
                newColorAes.setCycle(styleCycle);
            }
            // The style is registered in the model before the element is added to the graph.
            TrinityUtil.addStyleToModel(visSpec,fitLineStyle);
            graphSpec.addElement(fitLine);
            // The legend frame is found through the original grouping aesthetic, and the new color
            // aesthetic is added to that frame as a target.
            LegendSpecification frame = FrameUtil.findLegendFrameFor(visSpec, groupAesthetic);
            // A grouping aesthetic with no legend frame gets no legend target for the fit line.
            if (frame != null)
                frame.addLegendTarget(newColorAes);
        }

        // The item points at the new line's id under the same parent as the source item; the other
        // arguments stay null and 0.
        VESelectedItem fitLineItem = new VESelectedItem(fitLine.getId(), selectedItem.getParentName(), null, 0);
        Object object = null;
        try {
            // When the source item has no aesthetics entry, the new item info carries only the id
            // type. Otherwise the aesthetics index is copied, so the selection refers to the same
            // subgroup, for example index {2}.
            if (selectedItem.getItemInfo().get(ItemInfo.AESTHETICS_KEY) == null)
                object = ItemInfo.makeItemInfo(fitLine.getIdType());
            else
                object = ItemInfo.makeItemInfo(fitLine.getIdType(), ItemInfo.AESTHETICS_INDEX_KEY, selectedItem
                        .getItemInfo().get(ItemInfo.AESTHETICS_INDEX_KEY));
        } catch (Exception exception) {
            CETracer.printStackTrace(exception, MyEditor.debug);
            // On failure null is returned and createFitLines moves on to the next item, even
            // though the line may already have been added to the graph.
            return null;
        }
        fitLineItem.setItemInfo((ItemInfo) object);
        fitLineItem.setSelectionType(1);
        // Attaches the R² label to the line's top spec, using the shared label text and the line
        // color.
        KeyframeUtil.createRSquare(fitLine, fitLine.getTop(), sRSquareText, lineColor);
        return fitLineItem;
    }

    /**
     * Overlay scatter charts are named from the subgroup variable's expression; other charts from
     * the relabeled group value. Either helper returns null when aesIndex is null or empty.
     */
    private static String getName(GraphSpecification graphSpec, ElementSpecification element, int[] aesIndex, AestheticSpecification groupAesthetic) {
        String name = null;
        
        if (TrinityUtil.isOverlayScatterChart(graphSpec))
            name = getOverlayFitLineNameValue(element, aesIndex);
        else
            name = getSubgroupFitLineNameValue(groupAesthetic, aesIndex);
        return name;
    }
    
    /**
     * Builds one fit line over all points, named with the localized total label. Unlike the
     * subgroup path, it needs no grouping aesthetic and always adds the line to the graph.
     */
    public static VESelectedItem createTotalFitLine(EditorInfo editorInfo, ISelectedItem selectedItem) {
        VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
        GraphSpecification graphSpec = TrinityUtil.getGraphSpec(visSpec);
        String name = selectedItem.getName();
        ElementSpecification element = (ElementSpecification)visSpec.getSpecification(name);
        LineSpecification fitLine = createFitLine(element);
        fitLine.setName(UILocale.getLabel(LEGEND_FIT_LINE_FOR_TOTAL));
        StyleSpecification fitLineStyle = new StyleSpecification();
        fitLineStyle.setWidth(new Length("1pt"));
        graphSpec.addElement(fitLine);
        
        // When the container has no style, the 1pt style is attached only to the line itself.
        StyleSpecification containerStyle = TrinityUtil.getContainerStyle(visSpec);
        if(containerStyle!=null)
            containerStyle.addStyle(fitLineStyle);
        fitLine.setStyle((LineStyle)fitLineStyle);
        
        LegendSpecification legendspec = null;
        VisSpecificationList legendlist = TrinityUtil.getSpecsByName(editorInfo.getVisualizationSpecification(), "legend");
        // With no legend in the spec, a default legend frame is created for the fit line;
        // otherwise the line becomes a target of the existing legend.
        if(legendlist.getLength()==0){
            String legendtitle = UILocale.getLabel("LegendDefaultTitle");
            legendspec = FrameUtil.addDefaultLegendFrameAsNeeded(fitLine, null, false, legendtitle, false);
            // An empty-name lookup returning null means the new legend has no default style yet,
            // so the invisible one below is installed.
            if(legendspec.getStyle("")==null){
                // create transparent text style for fit line legend, it is invisible
                StyleSpecification legendstyle = new StyleSpecification();
                legendstyle.setVisible(Boolean.FALSE);
                // Alpha 0 makes both colors fully transparent, on top of the visibility flag.
                legendstyle.setColor(new Color(0,0,0,0));
                legendstyle.setSecondaryColor(new Color(0,0,0,0));
                TrinityUtil.setStyleForSpecification(visSpec, legendspec, legendstyle, "");//set default style
            }
        }
        else{
            // When there are several legends, only the first receives the fit line.
            legendspec = (LegendSpecification)legendlist.item(0);
            legendspec.addLegendTarget(fitLine);
        }
        
        VESelectedItem fitLineItem = new VESelectedItem(fitLine.getId(), selectedItem.getParentName(), null, 0);
        Object object = null;
        try {
            
            // No aesthetics index is attached, since the total line is not tied to any subgroup.
            object = ItemInfo.makeItemInfo(fitLine.getIdType());
                
        } catch (Exception exception) {
            CETracer.printStackTrace(exception, MyEditor.debug);
            return null;
        }
        fitLineItem.setItemInfo((ItemInfo) object);
        fitLineItem.setSelectionType(1);
        // The total line's R² label is always black.
        KeyframeUtil.createRSquare(fitLine, fitLine.getTop(), sRSquareText, Color.BLACK);
        return fitLineItem;        
    }
    
    /**
     * The new line takes its statistics and facet styles from the source element as clones, shares
     * its dotAll flag and coordinates, and copies its x and y. The smooth statistic is appended
     * after the copied statistics.
     */
    private static LineSpecification createFitLine(ElementSpecification element) {
        Boolean dotAll = element.getDotAll();
        CoordinatesSpecification coordinates = element.getCoordinates();
        LineSpecification fitLine = new LineSpecification();
        
        StatisticSpecification[] stats = element.getStatistics();
        for (int i = 0; i < stats.length; i++)
            fitLine.addStatistic((StatisticSpecification) stats[i].clone());
        
        ConditionalStyleSpecification[] facetStyles = element.getFacetStyles();
        for (int i = 0; i < facetStyles.length; i++)
            fitLine.addFacetStyle((ConditionalStyleSpecification) facetStyles[i].clone());
        
        fitLine.setDotAll(dotAll);
        fitLine.setCoordinates(coordinates);

        SmoothStatisticSpecification stat = new SmoothStatisticSpecification();
        stat.setBounded(Boolean.FALSE);
        fitLine.addStatistic(stat);
        fitLine.setX(element.getX());
        fitLine.setY(element.getY());
        return fitLine;
    }
    
    /**
     * Returns null for a null cycle. Only the first cycle is used; if its first style has a
     * symbol, the repository's "stroke-dasharray" cycle replaces it, and null is returned when
     * none is found. The new cycle is registered on the top spec of the given cycle and returned.
     */
    public static StyleCycleSpecification createFitLineStyleCycle(EditorInfo editorInfo, int[] groupIndex, StyleCycleSpecification styleCycle, boolean hideUnselectedLines) {
        if (styleCycle == null)
            return null;
        CycleSpecification cycleSpec = styleCycle.getCycles()[0];
        StyleCycleSpecification finalCycle = null;
        
        if (isMarkerStyle(cycleSpec.getStyles()[0])) {
            cycleSpec = TrinityUtil.findTheCycleFromRepository(editorInfo.getVisualizationSpecification(), "stroke-dasharray");
        }
        
        if (cycleSpec != null) {
            StyleSpecification[] styleSpecification = cycleSpec.getStyles();
            StyleCycleSpecification newStyleCycle = new StyleCycleSpecification();
            CycleSpecification newCycleSpec = new CycleSpecification();
            newStyleCycle.addCycleChild(newCycleSpec);
            StyleSpecification newStyleSpec = null;
            // Marker styles become plain black, solid, butt-capped 1pt strokes. Other styles are
            // cloned with their primary and secondary colors swapped.
            for(int i =0; i< styleSpecification.length; i++) {                
                if (isMarkerStyle(styleSpecification[i])) {
                    newStyleSpec = new StyleSpecification();
                    newStyleSpec.setColor(Color.black);
                    newStyleSpec.setStrokeDashing(null);
                    newStyleSpec.setStrokeCap(StrokeCapType.BUTT);
                    newStyleSpec.setStrokeWidth(new Length("1pt"));
                }
                else {
                    newStyleSpec = (StyleSpecification)styleSpecification[i].clone();
                    newStyleSpec.setColor(styleSpecification[i].getSecondaryColor());
                    newStyleSpec.setSecondaryColor(styleSpecification[i].getColor());                    
                }
                
                // Style positions are 1-based. With groupIndex {1,3} and three styles, only the
                // second style (position 2) is hidden. A null groupIndex hides nothing.
                if (hideUnselectedLines && groupIndex != null && !isMemberOf(i + 1, groupIndex))
                    newStyleSpec.setVisible(Boolean.FALSE);

                newCycleSpec.addStyle(newStyleSpec);
            }
            styleCycle.getTop().addStyleCycle(newStyleCycle);
            finalCycle = newStyleCycle;
        }
        
        return finalCycle;
    }

    /**
     * A style counts as a marker style when it defines a symbol.
     */
    private static boolean isMarkerStyle(StyleSpecification styleSpec) {
        return (styleSpec.getSymbol() != null);
    }

    /**
     * Linear scan; an empty array is never a match.
     */
    private static boolean isMemberOf(int targetIndex, int[] sourceIndices) {
        for (int i = 0, l = sourceIndices.length; i < l; i++)
            if (targetIndex == sourceIndices[i])
                return true;
        return false;
    }

    /**
     * The action is off in point-ID, lasso and rescale modes and while a text editor is open;
     * otherwise chart checks decide. Only actions already created receive the state.
     */
    public void updateEnableState(EditorInfo editorInfo) {
        boolean isActionEnabled;

        boolean inPointIDMode = DataIdentificationAgent.inPointIDMode();
        boolean inLassoSelectMode = LassoSelectAgent.inLassoSelectMode();
        boolean inRescaleChartMode = RescaleChartAgent.inRescaleChartMode();
        
        boolean inNonDefaultMode = inPointIDMode || inLassoSelectMode || inRescaleChartMode;
        boolean inTextEditorMode = (editorInfo.getTextEditor() != null);
        
        isActionEnabled  = !inNonDefaultMode && !inTextEditorMode && getEnableState(editorInfo);

        if (cachedAction != null) {
            cachedAction.setEnabled(isActionEnabled);
        }
        if (m_cachedActionEx != null) {
            m_cachedActionEx.setEnabled(isActionEnabled);
        }
    }

    /**
     * False without a selection model. Otherwise it requires a scatterplot that is not 3D, not a
     * dot plot and not aggregated, with no diagonal chart selected.
     */
    public boolean getEnableState(EditorInfo editorInfo) {
        SelectionModel selection = (SelectionModel) editorInfo.getSelection();
        if (selection == null)
            return false;
        VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
        GraphSpecification graphSpec = TrinityUtil.getGraphSpec(visSpec);
        return TrinityUtil.isScatterplotChart(graphSpec) && !TrinityUtil.is3DChart(graphSpec) && !TrinityUtil.isDotPlotChart(graphSpec)
                && !isChartInDiagonalSelected(editorInfo) && !TrinityUtil.isAggregatedChart(visSpec);
    }
    
    /**
     * Keeps the current data-point selection when an overlay chart has only some points selected,
     * or another chart has all of them selected. Any other data-point selection is cleared and
     * rebuilt. When no data points are selected at all, the rebuild happens without clearing.
     */
    private void updateSelection(EditorInfo editorInfo, SelectionModel selectionModel, boolean overlaySelected) {
        boolean allSelectedInSubgroup = selectionModel.isAllPointSelected();
        boolean updateSelection = selectionModel.hasDataPointSelected();
        if (updateSelection) {
            // if element is already selected, do another create fitline of selected element
            if ((overlaySelected && !allSelectedInSubgroup) || (!overlaySelected && allSelectedInSubgroup))
                return;
            selectionModel.clear(false);
        
        }
        PointSpecification point = findPoint(editorInfo);
        if (overlaySelected)
            FitLineSubgroupAgent.selectAllSubgroups(editorInfo, selectionModel,point, overlaySelected);
        else
            addItemToSelection(point, selectionModel, 1);
    }
    
    /**
     * Returns the first point element in graph element order, or null when the graph has none.
     */
    private PointSpecification findPoint(EditorInfo editorInfo) {
        PointSpecification point = null;
        GraphSpecification graph = TrinityUtil.getGraphSpec(editorInfo.getVisualizationSpecification());
       ElementSpecification[] elements = graph.getElementSpecifications();
       
       for (int i = 0; i < elements.length; i++) {
           if (elements[i] instanceof PointSpecification) {
               point = (PointSpecification)elements[i];
               break;
           }
       }
       
       
       return point;
    }

    /**
     * Only the first aesthetic index is used. For aesIndex {2}, the value "2" is relabeled against
     * the group variable's id and placed after the "LegendFitLineFor" label.
     */
    private static String getSubgroupFitLineNameValue(AestheticSpecification groupAesthetic, int[] aesIndex) {
        String name = null;
        if (aesIndex != null && aesIndex.length > 0) {
            String id = groupAesthetic.getVariable().getId();
            String tmp = AxisUtil.relabeledValue(groupAesthetic.getTop(), id, String.valueOf(aesIndex[0]));
            name = UILocale.getLabel("LegendFitLineFor") + " " + tmp;
        }
        return name;
    }
    
    /**
     * A name is produced only when the first subgroup variable is an expression variable and the
     * variable it resolves to for aesIndex[0] is a derived variable. The name uses the part of
     * that variable's value that XmlStringUtil.subString extracts with "(" and ")" as delimiters.
     */
    private static String getOverlayFitLineNameValue(ElementSpecification element, int[] aesIndex) {
        String name = null;
        if (aesIndex != null && aesIndex.length > 0) {
            VariableSpecification vs = VariableUtil.getFirstSubgroupAestheticVariableSpec(element);
            if (vs instanceof ExpressionVariableSpecification) {
                String varExpression = ((ExpressionVariableSpecification)vs).getExpression();
                vs = VariableUtil.getVariableFromExpression(element.getTop(), varExpression, aesIndex[0]);
                if (vs instanceof DerivedVariableSpecification) {
                    name = ((DerivedVariableSpecification)vs).getValue();
                    name = UILocale.getLabel("LegendFitLineFor") + " " +XmlStringUtil.subString(name, "(", ")");
                }
            }
            return name;
        }
        return name;
    }
}
