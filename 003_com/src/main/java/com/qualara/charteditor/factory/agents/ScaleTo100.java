/*
 * Adds a menu toggle that switches stacked elements between plain values and values scaled to 100
 * percent. updateMenuItemText inspects the spec through getShowStatus and sets mTo100Percent, and
 * that field decides what create does later. If any stacked element already carries a fraction
 * summary statistic, the label offers to hide the scaling and create removes it. Otherwise create
 * adds a fraction statistic based on the coordinate. getAction must create myMenuItem before
 * updateMenuItemText is called, because that method writes to the action without checking it for
 * null.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import javax.swing.Action;

public class ScaleTo100 extends AgentWorker implements Constants {

    /**
     * Lazily built by getAction and shared by the enable and label updates.
     */
    ChartEditorAction myMenuItem = null;
    /**
     * Both labels are looked up from the action id with the suffixes "_LABEL" and "_HIDE" when the
     * object is constructed.
     */
    private String  mScale100 = UILocale.getLabel(getActionId()+"_LABEL");
    private String  mScaleValue = UILocale.getLabel(getActionId()+"_HIDE");
    /**
     * Set only by updateMenuItemText and read by toggleScaleTo. It starts false, so a create
     * before any label update takes the removal path.
     */
    private boolean mTo100Percent;
    public ScaleTo100 (IFactory factory) {
        super(factory);
    }

    protected String getActionId() {
        return "ScaleTo100";
    }

    public Action getAction(String id, EditorInfo info) {
        if (id.equals(getActionId())) {
            if (myMenuItem == null) {
               // The ID passed here is the one create compares against.
               myMenuItem = new ChartEditorAction(info, getActionId(),32784);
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

    public Object create (Object eventSpec) {
        Object result = null;
        EventState state = (EventState) eventSpec;
        if (state.getEvent() instanceof MenuItemEvent) {
            MenuItemEvent event = (MenuItemEvent) state.getEvent();
            EditorInfo info = state.getInfo();
            int id = event.getID();
            String actionCommand = event.getActionCommand();

            // The element scan goes through every ElementSpecification in the whole visualization,
            // not just the current graph.
            if ( id == 32784
            || actionCommand.equals("ScaleTo100")) {

                ElementSpecification[] elementSpecArray =
                    info.getVisualizationSpecification()
                            .findDescendantsOfType(ElementSpecification.class);

                // Only elements whose position modifier's text starts with "stack" are changed.
                // Each such element records its own undo step before toggling, so a chart with two
                // stacked elements pushes two undo entries.
                for (int i=0; i<elementSpecArray.length; i++) {
                    String positionStr = (elementSpecArray[i].getPositionModifier()!=null)?elementSpecArray[i].getPositionModifier().toString():null;
                    if ((positionStr != null) && positionStr.startsWith("stack")){
                        // add undo
                        info.getUndoManager().addSpecUndo();
                        toggleScaleTo (elementSpecArray[i]);
                        info.setChartDirt(true);
                    }
                }
            }
        }
        return result;
    }

    /**
     * When mTo100Percent is true, adds a fraction summary statistic based on the coordinate and
     * updates the element's scaling factor. When false, TrinityUtil removes the percent scaling
     * from the stacked bar.
     */
    private void toggleScaleTo (ElementSpecification es) {

            if ( mTo100Percent ) {
                SummaryStatisticSpecification ss =
                            new SummaryStatisticSpecification(SummaryType.FRACTION);
                ss.setBase(SummaryBaseType.COORDINATE);
                es.addStatistic(ss);
                TrinityUtil.updateScalingFactor(es, true);
            } else
                TrinityUtil.removeScalePercentForStackedBar(es);
    }

    /**
     * The item is disabled while a text editor is open, whatever the spec contains.
     */
    public void updateEnableState(EditorInfo info) {
        boolean textEditorOpen = info.getTextEditor() != null;
        boolean enabled = !textEditorOpen && getEnableState(info);
        if (myMenuItem != null) {
           myMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Scans elements until the first stacked one with at least one aesthetic specification, then
     * breaks. Example: elements [plain, stacked with no aesthetics, stacked with a colour
     * aesthetic] give false, false, then true. The result is still false for pie charts.
     */
    public boolean getEnableState(EditorInfo info) {
        boolean foundStackedPositionElementWithScale = false;
        ElementSpecification[] elementSpecArray = null;

        VisualizationSpecification vizSpec = info.getVisualizationSpecification();
        elementSpecArray = vizSpec
            .findDescendantsOfType(ElementSpecification.class);

        for (int i=0; i<elementSpecArray.length; i++) {
            String positionStr = (elementSpecArray[i].getPositionModifier()!=null)?elementSpecArray[i].getPositionModifier().toString():null;
            foundStackedPositionElementWithScale = (positionStr != null) && positionStr.startsWith("stack")
                        && elementSpecArray[i].getAestheticSpecifications()!=null
                        && elementSpecArray[i].getAestheticSpecifications().length > 0;

            if (foundStackedPositionElementWithScale)
                break;          // get out of the loop
        }
        GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vizSpec);
        return foundStackedPositionElementWithScale && !(TrinityUtil.isPieChart(graphSpec));
     }

     public String updateMenuItemText(EditorInfo info) {
        String newText = null;
        // The item offers "scale to 100" only when no stacked element is already scaled. Example:
        // a stacked element that already has a fraction statistic makes getShowStatus true, so
        // mTo100Percent becomes false and the hide label is shown.
        mTo100Percent = !getShowStatus(info);
        newText = ( mTo100Percent ) ? mScale100 : mScaleValue;
        // Writes both the name and the tooltip, and depends on getAction having created
        // myMenuItem.
        myMenuItem.putValue(Action.NAME, newText);
        myMenuItem.putValue(Action.SHORT_DESCRIPTION, newText);
        return newText;
     }

     /**
      * Returns true if any stacked element has a fraction summary statistic anywhere below it. The
      * break only leaves the inner loop, so the remaining elements are still visited.
      */
     public boolean getShowStatus(EditorInfo info) {
           boolean menuHasScale = false;
           ElementSpecification[] elementSpecArray = null;
           elementSpecArray = info.getVisualizationSpecification().
                   findDescendantsOfType(ElementSpecification.class);

           for (int i=0; i<elementSpecArray.length; i++) {
                 String positionStr = (elementSpecArray[i].getPositionModifier()!=null)?
                         elementSpecArray[i].getPositionModifier().toString():null;

                 if ((positionStr != null) && positionStr.startsWith("stack")) {

                   SummaryStatisticSpecification[] statArray =
                        elementSpecArray[i].findDescendantsOfType(
                            SummaryStatisticSpecification.class);

                   for (int j = 0; j < statArray.length; j++) {
                        if (statArray[j].getMethod() == SummaryType.FRACTION) {
                            menuHasScale = true;
                            break;
                        }
                   }
                }
           }

       return menuHasScale;
     }
}
