/*
 * Resets the chart's x and y axes so that their extent follows the data, in response to the
 * scale-to-data menu command. create stores the editor info in mInfo and calls initStatus, which
 * looks up the axes by role and records whether each one is a date axis. It then calls
 * scaleToData, which records an undo step and resets each axis. A scalar axis has its nice
 * mappings cleared, its domain union turned on and its interval ranges removed. A categorical axis
 * has its fixed categories reset. The axis specs and date flags are instance fields shared across
 * these calls, so scaleToData relies on initStatus having run for the same event.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;

import java.util.List;

import javax.swing.Action;

public class ScaleToDataAgent extends AgentWorker implements Constants{

    // the menu item action
    ChartEditorAction myMenuItem = null;
    /**
     * Set by create from the current event and used by initStatus and scaleToData.
     */
    private EditorInfo mInfo = null;
    
    // x axis  spec
    private AxisSpecification xAxisSpec = null;
    // y axis  spec
    private AxisSpecification yAxisSpec = null;
    
    /**
     * True when the axis's item info carries a format pattern. restoreScaleAxis uses this to
     * decide whether the second range-removal pass runs.
     */
    private boolean isXDateAxis;
    private boolean isYDateAxis;
    

    public ScaleToDataAgent (IFactory factory) {
        super(factory);
    }

    protected String getActionId() {
        return "ScaleToData";
    }

    public Action getAction(String id, EditorInfo info) {
        if (id.equals(getActionId())) {
            if (myMenuItem == null) {
                // The ID passed here is the one create compares against.
                myMenuItem = new ChartEditorAction(info, getActionId(),32786);
                myMenuItem.configureAction(true);
            }
            return myMenuItem;
        } else {
            return null;
        }
    }

    public Class getSpec() throws ClassNotFoundException {

        // defined the specs needed by the Access Point

        return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
    }

    public Object create (Object eventSpec)
        throws  Exception
    {
        Object result = null;
        EventState state = (EventState) eventSpec;
        if (state.getEvent() instanceof MenuItemEvent) {
            MenuItemEvent event = (MenuItemEvent) state.getEvent();
            mInfo = state.getInfo();
            int id = event.getID();
            String actionCommand = event.getActionCommand();

            if ( id == 32786
            || actionCommand.equals("ScaleToData")) {
               // initStatus must come first, because scaleToData reads the axis fields and date
               // flags that it sets.
               initStatus();
               scaleToData();
            }
        }
        return result;
    }

    /**
     * On top of the chart checks, the item is disabled during point identification, lasso
     * selection or rescale mode, while a text editor is open, or when a diagonal chart is
     * selected.
     */
    public void updateEnableState(EditorInfo info) {
        boolean in2DLasso = DataIdentificationAgent.inPointIDMode() ||
                    LassoSelectAgent.inLassoSelectMode() ||
                    RescaleChartAgent.inRescaleChartMode();
        boolean textEditorOpen = info.getTextEditor() != null;
        boolean enable = !in2DLasso && !textEditorOpen && getEnableState(info)
                        && !isChartInDiagonalSelected(info);
        if (myMenuItem != null) {
            myMenuItem.setEnabled(enable);
        }
    }

    /**
     * Scaling to data is offered for every graph except 3D, pie and dot plot charts.
     */
    public boolean getEnableState(EditorInfo info) {
        boolean enable = false;
        GraphSpecification graph = TrinityUtil.getGraphSpec(info.getVisualizationSpecification());
        enable = !TrinityUtil.is3DChart(graph) && !TrinityUtil.isPieChart(graph)
                    && !TrinityUtil.isDotPlotChart(graph);
        return enable;
    }
    
    private void initStatus() throws Exception {
        
        VisualizationSpecification viz = mInfo.getVisualizationSpecification();
        xAxisSpec = AxisUtil.getAxisSpecificationByRole(viz, "x");
        yAxisSpec = AxisUtil.getAxisSpecificationByRole(viz, "y");
        // The result of isVisible chooses the item key: when it returns true, item info is
        // requested with "baseline", otherwise with null.
        boolean hide = ElementUtil.isVisible(xAxisSpec, "");
        ItemInfo item = ItemPickHelper.getInstance().getItemInfoById(xAxisSpec.getId(), hide ? "baseline" 
                            : null ,mInfo);
        // if format pattern is not null, it is date axis
        isXDateAxis = (item.get(ItemInfo.FORMAT_PATTERN_KEY) != null); 
        
        hide = ElementUtil.isVisible(yAxisSpec, "");
        item = ItemPickHelper.getInstance().getItemInfoById(yAxisSpec.getId(), hide ? "baseline" 
                   : null, mInfo);
        isYDateAxis = (item.get(ItemInfo.FORMAT_PATTERN_KEY) != null);
    }
    
    private void scaleToData() throws Exception
    {
        // With either axis missing, nothing is changed and no undo step is recorded.
        if ( xAxisSpec == null || yAxisSpec == null ) {
            return ;
        }
        EditorInfo info = mInfo;
        // One undo snapshot covers the changes to both axes.
        info.getUndoManager().addSpecUndo();
        boolean hide = ElementUtil.isVisible(xAxisSpec, "");
        ItemInfo xItemInfo = ItemPickHelper.getInstance().getItemInfoById(xAxisSpec.getId(),
                hide ? "baseline" : null, info);
        hide = ElementUtil.isVisible(yAxisSpec, "");
        ItemInfo yItemInfo = ItemPickHelper.getInstance().getItemInfoById(yAxisSpec.getId(), 
                hide ? "baseline" : null, info);
        // calcuate the spec for x axis 
        DimensionSpecification dimensionSpec = (DimensionSpecification)xAxisSpec.getParent();
        if ( dimensionSpec != null) {
            // Nice lower and upper mappings are cleared and the domain union is enabled before the
            // ranges are removed.
            if ( AxisUtil.isScalarAxis(xAxisSpec) ) {
                // clean the mapping first
                dimensionSpec.setNiceLowerMapping(null);
                dimensionSpec.setNiceUpperMapping(null);
                dimensionSpec.setUnionDomain(true);
                restoreScaleAxis(dimensionSpec, isXDateAxis, xItemInfo);
            } else {
                // Non-scalar axes are changed only when their domain is categorical; any other
                // domain type is left alone.
                AbstractSpecification domain = dimensionSpec.getDomain();
                if ( domain instanceof CategoricalDomainSpecification ) {
                    restoreCategoricalAxis((CategoricalDomainSpecification)domain);
                } 
            }
        }
        
        // calcuate the spec for y axis
        dimensionSpec = (DimensionSpecification)yAxisSpec.getParent();
        if ( dimensionSpec != null) {
            if ( AxisUtil.isScalarAxis(yAxisSpec) ) {
                // clean the mapping first
                dimensionSpec.setNiceLowerMapping(null);
                dimensionSpec.setNiceUpperMapping(null);
                dimensionSpec.setUnionDomain(true);
                restoreScaleAxis(dimensionSpec, isYDateAxis, yItemInfo);
            } else {
                AbstractSpecification domain = dimensionSpec.getDomain();
                if ( domain instanceof CategoricalDomainSpecification ) {
                    restoreCategoricalAxis((CategoricalDomainSpecification)domain);
                } 
            }
        }
        info.setChartDirt(true);
    }
    
    /**
     * Returns the dimension's current domain if it is an interval domain. If there is none and
     * forceScaleToData is set, it builds a non-exact range and attaches it to both the top spec
     * and the dimension. That range takes its limits from the item's scale maximum and minimum
     * when scaledToData is true, and is 0.0 to 0.0 otherwise.
     */
    private IntervalDomainSpecification obtainDomain(DimensionSpecification dimensionSpec,
                                     final boolean forceScaleToData, 
                                     final boolean scaledToData, final ItemInfo item) 
    {
        AbstractSpecification domain = dimensionSpec.getDomain();
        IntervalDomainSpecification domainSpec = null;
        if (domain instanceof IntervalDomainSpecification) {
            domainSpec = (IntervalDomainSpecification)domain;
        }
        
        if ( domainSpec == null && forceScaleToData ) {
            domainSpec = new IntervalDomainSpecification();
            RangeSpecification range = new RangeSpecification();
            range.setExact(Boolean.FALSE);
            if ( scaledToData ) {
                // A failed parse is only traced. If the maximum parses but the minimum throws, the
                // range keeps the maximum and no minimum, and it is still added.
                try {
                    DataValue max = new DataValue((String)item.get(ItemInfo.SCALE_MAXIMUM_KEY));
                    range.setMax(max);
                    DataValue min = new DataValue((String)item.get(ItemInfo.SCALE_MINIMUM_KEY));
                    range.setMin(min);
                } catch (Exception e) {
                    CETracer.printStackTrace(e, MyEditor.debug);
                }
                
            } else {
                range.setMax(new DataValue(0.0));
                range.setMin(new DataValue(0.0));
            }
            domainSpec.addDomainInterval(range);
            dimensionSpec.getTop().addDomain(domainSpec);
            dimensionSpec.setDomain(domainSpec);
        }
        return domainSpec;
    }
    
    static final String MAX_CUSTOM_KEY = "maxCustom";
    static final String MIN_CUSTOM_KEY = "minCustom";
    static final String MAX_DATA_KEY   = "maxData";
    static final String MIN_DATA_KEY   = "minData";
    
    /**
     * Returns the first range whose set of present bounds exactly matches the flags. Example: with
     * hasMax true and hasMin false, a range with max 10 and no min is returned, but one with both
     * bounds is skipped. When both flags are false nothing matches and the result is null.
     */
    private RangeSpecification findRangeSpec(IntervalDomainSpecification domainSpec, boolean hasMax, boolean hasMin) {
        RangeSpecification foundRange = null;
        if ( domainSpec == null ) {
            return foundRange;
        }
        List rangesAndNotes = domainSpec.getIntervalsAndReferences();
        for ( int i=0; i<rangesAndNotes.size(); i++) {
            Object obj = rangesAndNotes.get(i);
            if ( obj instanceof RangeSpecification) {
                RangeSpecification r = (RangeSpecification)obj;
                DataValue max = r.getMax();
                DataValue min = r.getMin();
                
                if (( hasMax && !hasMin && max != null && min == null) || 
                    (!hasMax && hasMin && min != null && max == null) ||
                    (hasMax && hasMin && max != null && min != null) ) {
                    return r;
                }
            }
        }
        return foundRange;
    }
    
    /**
     * Each fixed category is marked as not removed and has its category list set to null, while
     * other children stay untouched.
     */
    private void restoreCategoricalAxis(CategoricalDomainSpecification categorySpec) {
        Specification[] children = categorySpec.getChildren();
        for ( int i=0; i<children.length; i++) {
            if ( children[i] instanceof FixedCategorySpecification ) {
                ((FixedCategorySpecification)children[i]).setRemove(false);
                ((FixedCategorySpecification)children[i]).setCategories(null);
            }
        }
    }
    
    private void restoreScaleAxis(DimensionSpecification dimensionSpec, boolean isDateAxis,
                                  ItemInfo item) 
    {
        // Passing false for forceScaleToData means no domain is created here. A dimension without
        // an interval domain is skipped.
        IntervalDomainSpecification domainSpec = obtainDomain(dimensionSpec, false, isDateAxis, item);
        if ( domainSpec == null ) {
            return ;
        }
        dimensionSpec.setDomain(domainSpec);
        
        Specification[] children = domainSpec.getChildren();
        // Each range child is removed through its own parent.
        for ( Specification range : children ) {
            if ( range instanceof RangeSpecification) {
                AbstractSpecification parent = (AbstractSpecification)range.getParent();
                parent.remove(range);
            }
        }
        
        // Non-date axes get a second removal pass over the domain's children. Date axes are left
        // with whatever that pass would have removed.
        if ( !isDateAxis ) {
            // remove all the range spec
            for ( Specification range : domainSpec.getChildren() ) {
                if ( range instanceof RangeSpecification ) {
                    domainSpec.remove(range);
                }
            }
        } 
    }

}
