/*
 * Toggles the visibility of the chart's error-bar interval element from the ShowErrorBar menu
 * command. getShowStatus, reached through updateMenuItemText, finds the current error-bar element,
 * keeps a clone of the first one it sees and sets mWantToShow for create to apply. When showing,
 * create also selects the element and opens the palette window. If the element is gone from the
 * graph, the kept clone is added back before toggling, and ResetErrorBar discards the clone. The
 * action is enabled only for charts that have an error bar, are not pies and have no stacked
 * elements.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.palettes.IPaletteManager;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;

import javax.swing.Action;

public class ShowErrorBarAgent extends AgentWorker implements Constants {
    // Action properties
    private ChartEditorAction mCachedAction = null;
    private String mShowErrorBarText = null;
    private String mHideErrorBarText = null;
    /**
     * Direction for the next toggle, set by updateMenuItemText; it stays false until the menu text
     * is first updated.
     */
    private boolean mWantToShow = false;

    // copy of the error bar element as first found, re-added to the graph
    // when the current error bar element is missing
    private IntervalSpecification mOrigErrorBarElem = null;
    /**
     * Error-bar element found at the last getShowStatus call, or the clone re-added by
     * showOrHideErrorBars; null when the spec has none.
     */
    private IntervalSpecification mCurErrorBarElem = null;

    // constructors
    public ShowErrorBarAgent(IFactory mediator) {
        super(mediator);
        mShowErrorBarText = UILocale.getLabel("ShowErrorBar_LABEL");
        mHideErrorBarText = UILocale.getLabel("ShowErrorBar_HIDE");
    }

    /**
     * A toggle records an undo point before changing the spec, marks the chart dirty and in need
     * of rendering, and when showing opens the palette window on a fixed palette. ResetErrorBar
     * only drops the kept clone, so the next getShowStatus stores a fresh copy.
     */
    public Object create(Object eventState) throws Exception {
        Object ret = null;
        EventState es = (EventState)eventState;
        MenuItemEvent evt = (MenuItemEvent)es.getEvent();
        if (evt instanceof MenuItemEvent) {
            EditorInfo ei = es.getInfo();

            int id = evt.getID();
            String ac = evt.getActionCommand();
            if (id == 32722 ||
                    ac.equals("ShowErrorBar")) {
                ei.getUndoManager().addSpecUndo();
                showOrHideErrorBars(ei);
                ei.setChartDirt(true);
                ei.setRenderNeeded(true);
                if (mWantToShow) {
                    IPaletteManager palette = ei.getPaletteMgr();
                    palette.showPaletteWin();
                    palette.setSelectedPalette(3);
                }
            } else if (ac.equals("ResetErrorBar")) {
                // forget the remembered original error bar element
                if (mOrigErrorBarElem != null)
                    mOrigErrorBarElem = null;               
            }
        }
        return ret;
    }

    public Class getSpec() throws ClassNotFoundException {
        return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
    }

    protected String getActionId() {
        return "ShowErrorBar";
    }

    public Action getAction(String id, EditorInfo ei)  {
        if (id.equals(getActionId())) {
            if (mCachedAction == null) {
                mCachedAction = new ChartEditorAction(ei, getActionId(),
                    32722);
                mCachedAction.configureAction(true);
            }
            return mCachedAction;
        }
        return null;
    }

    /**
     * The kept clone is put back only when no current element exists. Showing builds a selection
     * item for the element from ItemPickHelper data and selects it; hiding removes the element
     * from the selection, which must be a SelectionModel. With neither element present, nothing
     * changes.
     */
    private void showOrHideErrorBars(EditorInfo ei) throws Exception {
        GraphSpecification graphSpec = TrinityUtil.getGraphSpec(ei.getVisualizationSpecification());
        ISelection sel = ei.getSelection();
        if (mOrigErrorBarElem != null && mCurErrorBarElem == null) {
            graphSpec.addElement(mOrigErrorBarElem);
            mCurErrorBarElem = mOrigErrorBarElem;
        }
        if (mCurErrorBarElem != null) {
            ElementUtil.setVisibility(mCurErrorBarElem, "", mWantToShow);
            if (mWantToShow) {
                ItemPickHelper iph = ItemPickHelper.getInstance();
                String ieSpecName = mCurErrorBarElem.getId();
                ItemInfo ii = iph.getItemInfoById(ieSpecName, null, ei);
                VESelectedItem selItem = new VESelectedItem(ieSpecName, null,
                    new int[0], 0, ii, null);
                selItem.setSelectionType(1);
                sel.select(selItem, true);
            } else
                ((SelectionModel)sel).remove(mCurErrorBarElem, null);
        }
    }

    /**
     * Shows when the error bar is not visible and hides otherwise, then writes the label to the
     * action name and tooltip; getAction must already have created the action.
     */
    public String updateMenuItemText(EditorInfo info) {
        mWantToShow = !getShowStatus(info);
        String newMenuText = mWantToShow ? mShowErrorBarText : mHideErrorBarText;
        mCachedAction.putValue(Action.NAME, newMenuText);
        mCachedAction.putValue(Action.SHORT_DESCRIPTION, newMenuText);
        return newMenuText;
    }

    /**
     * Returns a boolean indicating whether error bar in a graph is visible.
     * @param info
     * @return boolean
     */
    public boolean getShowStatus(EditorInfo info) {
        boolean showStatus = false;
        VisualizationSpecification spec =  info.getVisualizationSpecification();
        // remember a copy of the error bar element when none is stored yet
        if (mOrigErrorBarElem == null) {
            IntervalSpecification orig = TrinityUtil.findErrorBarElement(spec);
            if (orig != null)
                mOrigErrorBarElem = (IntervalSpecification)orig.clone();
        }
        // Looked up again on every call and set to null when the spec has no error-bar element,
        // which showOrHideErrorBars takes as the cue to re-add the clone.
        mCurErrorBarElem = TrinityUtil.findErrorBarElement(spec);
        if (mOrigErrorBarElem != null && mCurErrorBarElem != null)
            showStatus = ElementUtil.isVisible(mCurErrorBarElem, "");
        return showStatus;
    }

    /**
     * Off while point identification, lasso or rescale mode is active, while a text editor is
     * open, or when getEnableState is false; nothing happens before the action exists.
     */
    public void updateEnableState(EditorInfo info) {
        boolean inHotspotMode = (DataIdentificationAgent.inPointIDMode() ||
            LassoSelectAgent.inLassoSelectMode() || RescaleChartAgent.inRescaleChartMode());
        boolean editorActive = (info.getTextEditor() != null);
        boolean enabled = (!inHotspotMode && !editorActive && getEnableState(info));
        if (mCachedAction != null)
            mCachedAction.setEnabled(enabled);
    }

    /**
     * Needs an error-bar element in the spec and a chart that isQualifiedChart accepts.
     */
    public boolean getEnableState(EditorInfo info) {
        boolean enabled = false;
        VisualizationSpecification vSpec =  info.getVisualizationSpecification();
        IntervalSpecification errBarSpec = TrinityUtil.findErrorBarElement(vSpec);
        if (errBarSpec != null) {
            if (isQualifiedChart(info))
                enabled = true;
        }
        return enabled;
    }

    /**
     * Returns true if the chart may show error bars. Pie charts and
     * charts with stacked elements are excluded.
     */
    private boolean isQualifiedChart(EditorInfo info) {
        boolean enabled = true;
        GraphSpecification gs = TrinityUtil.getGraphSpec(info.getVisualizationSpecification());
        ElementSpecification[] children = gs.getElementSpecifications();
        for (int i = 0; i < children.length; i++) {
            // The pie test does not depend on i, so a pie chart with at least one element is
            // rejected on the first pass, while a graph with no elements stays enabled.
            if (ElementUtil.isStackedElement(children[i]) || TrinityUtil.isPieChart(gs)) {
                enabled = false;
                break;
            }
        }
        return enabled;
    }
}
