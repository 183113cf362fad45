/*
 * Handles the rotate-chart menu command by flipping the chart's orientation in the visualization
 * specification. The editor's factory passes an EventState to create, which checks the event's ID
 * or action command. It then records an undo step, calls transposeChart, and flags the chart as
 * dirty and needing a render. getAction lazily builds one shared ChartEditorAction, and
 * updateEnableState later enables or disables that cached action from the editor's current modes
 * and chart type.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import javax.swing.Action;

public class RotationChartAgent extends AgentWorker implements Constants {

   public RotationChartAgent (IFactory factory) {
      super(factory);
   }

   /**
    * Unpacks the editor info and graph spec from the event state and mutates the spec in place;
    * result is never assigned, so this always returns null.
    */
   public Object create (Object eventSpec) throws Exception {
      Object result = null;
      EventState state = (EventState)eventSpec;
      MenuItemEvent event = (MenuItemEvent)state.getEvent();

      if ( event instanceof MenuItemEvent ) {

         EditorInfo info = state.getInfo();
         VisualizationSpecification vizSpec = info.getVisualizationSpecification();
         GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vizSpec);
         int id = event.getID();
         String actionCommand = event.getActionCommand();

         // Either the numeric ID that getAction registers or the "RotationChart" command string
         // triggers the rotation.
         if ( id == 32733 || actionCommand.equals("RotationChart")) {

            // add undo
            info.getUndoManager().addSpecUndo();

            transposeChart(graphSpec);
            // After the spec changes, the chart is marked dirty, a render is requested and
            // selection highlights are rebuilt against the changed spec.
            info.setChartDirt(true);
            info.setRenderNeeded(true);
            info.getPaletteMgr().regenerateSelectionHighlights();
         }
      }
      return result;
   }

   public Class getSpec() throws ClassNotFoundException {

      // defined the specs needed by the Access Point

      return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
   }

   /**
    * Created on the first matching getAction call and reused afterwards; until then
    * updateEnableState has nothing to update.
    */
   private ChartEditorAction actionCache = null;
   protected String getActionId() {
      return "RotationChart";
   }

   public Action getAction(String id, EditorInfo info) {

      if (id.equals(getActionId())) {
          if (actionCache == null) {
              // The ID given to the action is the same one create tests for, so invoking this
              // action reaches the rotation branch.
              actionCache = new ChartEditorAction(info, getActionId(),32733);
              actionCache.configureAction(true);
          }
          return actionCache;
      } else {
          return null;
      }
   }

   /**
    * For a scatterplot-matrix chart, rotation swaps each element's X and Y variables. For any
    * other chart, it toggles a transpose coordinate transform instead.
    */
   protected void transposeChart(GraphSpecification spec) {

      if ( TrinityUtil.isSPLOMChart(spec) ) {

         // swap the x and y variables
         ElementSpecification[] eleSpec =  spec.getElementSpecifications();
         for (int i = 0; i < eleSpec.length; i++ ) {
            VariableSpecification xspec = eleSpec[i].getX();
            VariableSpecification yspec = eleSpec[i].getY();
            eleSpec[i].setX(yspec);
            eleSpec[i].setY(xspec);
         }
      } else {
            CoordinatesSpecification[] coordspec = spec.getCoordinatesSpecifications();
            // look for a transpose transform
            TransposeCoordinateSpecification trspec = (TransposeCoordinateSpecification)
                  TrinityUtil.getFirstSpecByName(spec, "transposeTransform");

            // When no "transposeTransform" exists, one new instance is shared by every coordinate
            // spec. When one is found, it is removed from each of them, so two calls restore the
            // original layout.
            if ( trspec == null ) {
               trspec = new TransposeCoordinateSpecification();
               for (int i = 0;  i < coordspec.length; i++ ) {
                  coordspec[i].addCoordinateTransform(trspec);
               }
            } else {
               for ( int i = 0; i < coordspec.length; i++ ) {
                  coordspec[i].remove(trspec);
               }
            }
      }
   }


   /**
    * The action is disabled while point identification, lasso selection or rescale mode is active,
    * or while a text editor is open, on top of the chart checks in getEnableState.
    */
   public void updateEnableState(EditorInfo info) {
       boolean in2DLasso = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode() ||
                     RescaleChartAgent.inRescaleChartMode();
       boolean textEditorOpen = info.getTextEditor() != null;
       boolean enabled = !in2DLasso && !textEditorOpen && getEnableState(info);
       if (actionCache != null) {
           actionCache.setEnabled(enabled);
       }
   }

    /**
     * no chart in the diagonal selected
     * and not a pie chart
     */
    public boolean getEnableState(EditorInfo info) {
        // With no visualization spec the result stays false. Otherwise the action is enabled only
        // if no diagonal chart is selected and the graph is not a pie chart.
        boolean toEnable = false;
        VisualizationSpecification vizSpec = info.getVisualizationSpecification();
        if ( vizSpec != null) {
            GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vizSpec);
            toEnable = ! isChartInDiagonalSelected(info) && !TrinityUtil.isPieChart(graphSpec);
        }
        return toEnable;
     }
}
