package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.NamedColor;

import javax.swing.Action;

/**
 * Toggles a histogram on the diagonal cells of a scatterplot matrix. The first "show" creates the
 * histogram; later toggles only change its visibility.
 */
public class DiagonalChartsAgent extends AgentWorker implements Constants
{
    /**
     * Facet conditions that tell diagonal cells, where both facets are equal, from the other cells
     * of the matrix.
     */
    private static final String kWhenOnDiagonal = "facet1 == facet2";
    private static final String kWhenOffDiagonal = "facet1 != facet2";

    private ChartEditorAction mCachedAction = null;
    private ChartEditorAction mCachedActionEx = null;
    private String mShowChartText = null; // show histogram in diagonal
    private String mHideChartText = null; // hide histogram
    /**
     * Set by updateMenuItemText to the opposite of the current visibility. create relies on the
     * menu text having been refreshed before the command runs.
     */
    private boolean mWantToShow = false;
    /**
     * Refreshed from the spec in getShowStatus, so it follows whatever diagonal element the
     * current chart holds.
     */
    private ElementSpecification mChartOnDiagonal = null;

    public DiagonalChartsAgent(IFactory factory)
    {
        super(factory);
        mShowChartText = UILocale.getLabel("DiagonalCharts_LABEL");
        mHideChartText = UILocale.getLabel("DiagonalCharts_HIDE");
    }

    public Object create(Object spec) throws Exception
    {
        EventState es = (EventState)spec;
        Object ret = null;
        MenuItemEvent me = (MenuItemEvent)es.getEvent();

        if (me instanceof MenuItemEvent)
        {
            EditorInfo info = es.getInfo();
            int eventID = me.getID();
            String eventCmd = me.getActionCommand();

            if (eventID == 32775 || eventCmd.equals("DiagonalCharts"))
            {
                VisualizationSpecification vizSpec = info.getVisualizationSpecification();
                GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vizSpec);

                // 1. add undo.
                info.getUndoManager().addSpecUndo();

                // 2. Now add the histogram chart in diagonal elements, or show/hide it.
                if (mChartOnDiagonal == null && mWantToShow)
                {
                    mChartOnDiagonal = createDiagonalChart(graphSpec);
                    // move top level styles to overlay container spec
                    moveStylesToContainer(vizSpec);
                }
                else
                {
                    if (mChartOnDiagonal != null)
                    {
                        ElementUtil.setVisibility(mChartOnDiagonal, "", mWantToShow);
                        // The first normal curve under the element's graph is shown or hidden
                        // together with the histogram, so the two stay in step.
                        Object curveSpec = TrinityUtil.findFirstNormalCurveSpec(
                                (GraphSpecification)mChartOnDiagonal.getParent());
                        if (curveSpec != null)
                            ElementUtil.setVisibility(
                                (AbstractSpecification)curveSpec, "", mWantToShow);
                    }
                }

                // 3. update the dirty flag.
                info.setChartDirt(true);

                // 4. Update the selection model.
                SelectionModel selModel = (SelectionModel)info.getSelection();
                // On show, the selection is replaced by the diagonal chart so the palette opens on
                // it.
                if (mWantToShow)
                {
                    // If it is show now must select created chart.
                    selModel.clear(false);
                    ItemPickHelper pickHelper = ItemPickHelper.getInstance();
                    // The selected item is built from the element id, with no sub-path (empty
                    // index array).
                    VESelectedItem selItem = new VESelectedItem(mChartOnDiagonal.getId(), null, new int[0], 0);
                    selItem.setItemInfo(pickHelper.getItemInfoById(mChartOnDiagonal.getId(), null, info));
                    selModel.add(selItem, true);
                }
                else
                {
                    // Otherwise drop the hidden chart from the selection.
                    selModel.remove(mChartOnDiagonal, null);
                }

                // 5. Show the palette window.
                info.getPaletteMgr().showPaletteWin();
            }
        }
        return ret;
    }

    public Class getSpec() throws java.lang.ClassNotFoundException
    {
        return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
    }

    protected String getActionId()
    {
        return "DiagonalCharts";
    }

    /**
     * First try to get a regular menu item action
     * for the given action id.
     */
    public Action getAction(String id, EditorInfo info)
    {
        if (id.equals(getActionId()))
        {
            if (mCachedAction == null)
            {
                mCachedAction = new ChartEditorAction(info, getActionId(), 32775);
                mCachedAction.configureAction(true);
            }
            return mCachedAction;
        }
        return null;
    }

    /**
     * The extended version of get action method which does the same job as the
     * regular get action method except that it will create an action that will
     * work over current selection when the menu item was clicked. Refer
     * overridden method :
     * <code>public Action getAction(String id, EditorInfo info)</code> 
     */
    public Action getActionEx(String id, EditorInfo info, String selection)
    {
        if (id.equals(getActionId()))
        {
            if (mCachedActionEx == null)
            {
                mCachedActionEx = new ChartEditorAction(info, getActionId(), 32775);
                mCachedActionEx.configureActionEx(true, selection);
            }
            return mCachedActionEx;
        }
        return null;
    }

    public void updateEnableState(EditorInfo info)
    {
        // Disabled while point id, lasso select or rescale chart mode is active.
        boolean nogo = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode()
                       || RescaleChartAgent.inRescaleChartMode();

        // Also disabled while a text editor is open.
        nogo = nogo || (info.getTextEditor() != null);

        boolean enable = !nogo && getEnableState(info);
        if (mCachedAction != null)
            mCachedAction.setEnabled(enable);
    }

    public String updateMenuItemText(EditorInfo info)
    {
        String text = null;
        // Calling this also fixes what the next create will do: show when the diagonal chart is
        // currently hidden or missing, hide when it is visible.
        mWantToShow = !getShowStatus(info);
        text = mWantToShow ? mShowChartText : mHideChartText;
        // mCachedAction must already exist here, so getAction has to be called before this.
        mCachedAction.putValue(Action.NAME, text);
        mCachedAction.putValue(Action.SHORT_DESCRIPTION, text);
        return text;
    }

    public boolean getShowStatus(EditorInfo info)
    {
        boolean isShown = false;
        VisualizationSpecification vizSpec = info.getVisualizationSpecification();
        if (vizSpec != null)
        {
            // This also re-caches mChartOnDiagonal, which can become null if the chart no longer
            // has a diagonal element.
            mChartOnDiagonal = TrinityUtil.getChartElementInDiagonal(TrinityUtil.getGraphSpec(vizSpec));
            if (mChartOnDiagonal != null)
            {
                // Shown if the diagonal element is visible.
                isShown = ElementUtil.isVisible(mChartOnDiagonal, "");
            }
        }
        return isShown;
    }

    public boolean getEnableState(EditorInfo info)
    {
        boolean isEnable = false;
        VisualizationSpecification vizSpec = info.getVisualizationSpecification();
        GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vizSpec);
        if (vizSpec != null)
        {
            // Enabled only for scatterplot-matrix charts.
            isEnable = TrinityUtil.isSPLOMChart(graphSpec);
        }
        return isEnable;
    }

    /**
     * Create the element.
     */
    private ElementSpecification createDiagonalChart(GraphSpecification graphSpec)
    {
        CoordinatesSpecification[] coordArray = graphSpec.getCoordinatesSpecifications();
        // The graph is expected to contain a "point" element; the histogram copies its x, y and
        // dotAll.
        ElementSpecification pointEleSpec = (ElementSpecification)TrinityUtil.getFirstSpecByName(
                graphSpec, "point");
        ElementSpecification elementSpec = null;

        // Create new histogram element which re-uses the basic attributes of scatter matrix.
        if (coordArray.length > 0)
            pointEleSpec.setCoordinates(coordArray[0]);

        // Dimension spec is defined to hold the margins only.
        com.qualara.vis.specification.dimension.DimensionSpecification[] dimSpecArray =
                graphSpec.findDescendantsOfType(
                com.qualara.vis.specification.dimension.DimensionSpecification.class);

        CoordinatesSpecification coordsSpec = new CoordinatesSpecification();
        // Create X dimension element, margins default to 5 percent.
        float lm = 5;
        float um = 5;

        if (dimSpecArray.length > 0)
        {
            com.qualara.vis.specification.dimension.DimensionSpecification origDimSpec = dimSpecArray[0];
            Length lml = origDimSpec.getLowerMargin();
            if (lml != null)
                lm = lml.getValue();
            lml = origDimSpec.getUpperMargin();
            if (lml != null)
                um = lml.getValue();
        }

        DimensionSpecification dimSpec1 = new DimensionSpecification(false);
        dimSpec1.setLowerMargin(lm, UnitType.PERCENT);
        dimSpec1.setUpperMargin(um, UnitType.PERCENT);

        // Create new Y dimension element, margins default to 5 percent.
        lm = 5;
        um = 5;

        if (dimSpecArray.length > 1)
        {
            com.qualara.vis.specification.dimension.DimensionSpecification origDimSpec = dimSpecArray[1];
            Length lml = origDimSpec.getLowerMargin();
            if (lml != null)
                lm = lml.getValue();
            lml = origDimSpec.getUpperMargin();
            if (lml != null)
                um = lml.getValue();
        }

        DimensionSpecification dimSpec2 = new DimensionSpecification(false);
        dimSpec2.setLowerMargin(lm, UnitType.PERCENT);
        dimSpec2.setUpperMargin(um, UnitType.PERCENT);

        // Now set the dimension specifications.
        coordsSpec.addDimension(dimSpec1);
        coordsSpec.addDimension(dimSpec2);
        graphSpec.addCoordinates(coordsSpec);

        // Create new histogram element.
        elementSpec = createHistogramElement(pointEleSpec, coordsSpec);
        graphSpec.addElement(elementSpec);

        return elementSpec;
    }

    /**
     * Create the histogram in the diagonal element.
     */
    private ElementSpecification createHistogramElement(ElementSpecification pointEleSpec,
            CoordinatesSpecification styleCoordsSpec)
    {
        IntervalSpecification histogramSpec = new IntervalSpecification();

        // Create the style associated with histogram charts.
        StyleSpecification chartStyle = new StyleSpecification();
        // The fill colour is looked up by color name; size 100% makes the bars span the full bin
        // width.
        chartStyle.setColor(NamedColor.getColor("beige"));
        chartStyle.setSize(new Length("100%"));

        // Attach the style to the histogram at the top level.
        TrinityUtil.setStyleForSpecification(pointEleSpec.getTop(), histogramSpec, chartStyle, "");
        histogramSpec.setCoordinates(styleCoordsSpec);
        histogramSpec.setDotAll(pointEleSpec.getDotAll());

        // Add the autobin and count statistics for the histogram.
        BinStatisticSpecification binStatSpec = new BinStatisticSpecification();
        histogramSpec.addStatistic(binStatSpec);
        SummaryStatisticSpecification countStatSpec = new SummaryStatisticSpecification();
        countStatSpec.setMethod(SummaryType.COUNT);
        histogramSpec.addStatistic(countStatSpec);

        // Hide the histogram off the diagonal.
        StyleSpecification facetStyleSpecScatter = new StyleSpecification();
        facetStyleSpecScatter.setVisible(Boolean.FALSE);
        // The histogram is hidden wherever the two facets differ, so it only shows on the
        // diagonal.
        ConditionalStyleSpecification facetStyleSpec = new ConditionalStyleSpecification(facetStyleSpecScatter,
                kWhenOffDiagonal);
        histogramSpec.addFacetStyle(facetStyleSpec);

        // Use the same x and y as the point element.
        histogramSpec.setX(pointEleSpec.getX());
        histogramSpec.setY(pointEleSpec.getY());

        // Add 'visible = false' for scatterplot on diagonal. If there were existing facet styles associate
        // with point element spec, then reuse them.
        ConditionalStyleSpecification[] cond = pointEleSpec.getFacetStyles();
        // Any existing facet styles of the point element are rewritten to the diagonal condition
        // and hidden, which replaces their former conditions. Points then never overlap the
        // histogram.
        if (cond.length > 0)
        {
            for (int i = 0; i < cond.length; i++)
            {
                ConditionalStyleSpecification facetSpec = cond[i];
                facetSpec.setWhen(kWhenOnDiagonal); // Reset a new condition
                facetSpec.getStyle().setVisible(Boolean.FALSE); // and hide it.
            }
        }
        else
        {
            StyleSpecification facetStyleSpec1 = new StyleSpecification();
            facetStyleSpec1.setVisible(Boolean.FALSE);
            pointEleSpec.addFacetStyle(new ConditionalStyleSpecification(facetStyleSpec1, kWhenOnDiagonal));
        }

        return histogramSpec;
    }

    /**
     * Move the top level style specs into the container style.
     */
    private void moveStylesToContainer(VisualizationSpecification vizSpec)
    {
        // 1. Get container spec.
        StyleSpecification containerSpec = TrinityUtil.getContainerStyle(vizSpec);
        // 2. Get the top level styles.
        StyleSpecification[] children = vizSpec.getStyleSpecifications();
        if (containerSpec != null && children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                // Skipping the container itself keeps it from being added into its own style list.
                if (children[i] != containerSpec)
                {
                    vizSpec.remove(children[i]);
                    containerSpec.addStyle(children[i]);
                }
            }
        }
    }
}
