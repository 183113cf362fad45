/*
 * Toggles a normal (distribution) curve on the chart from a menu action whose label flips between
 * show and hide. updateMenuItemText checks whether the line holding the first
 * DistributionStatisticSpecification is visible and stores the opposite in mWantToShow, which
 * create reads. If no distribution statistic exists and showing is requested,
 * showOrHideNormalCurve builds a black 2pt line element that copies the first element's
 * coordinates, role variables and first facet style, adds it to the graph and links it into a
 * legend; otherwise it flips the existing line's visibility. Dot-plot charts also gain a dimension
 * when the curve is shown, or lose the curve line when it is hidden. The ids collected in
 * mElementToSelect are then handed to postSelectionUpdate.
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
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.FrameUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Action;

/**
 * Agent for show/hide Normal Curve.
 */
public class ShowNormalCurveAgent extends AgentWorker implements Constants{
    /**
     * Package-visible; created on the first matching getAction call and reused for label and
     * enable updates.
     */
    ChartEditorAction mCachedAction = null;
    /**
     * Set only by updateMenuItemText and read by showOrHideNormalCurve, so the toggle follows the
     * last menu refresh; it is false until then.
     */
    private boolean mWantToShow = false;
    /**
     * Menu labels, loaded once in the constructor.
     */
    private String mShowNormCurve = null;
    private String mHideNormCurve = null;
        
    /**
     * Ids of the curve line and its legend target, gathered during a toggle and passed to
     * postSelectionUpdate; cleared at the start of each toggle.
     */
    private Vector mElementToSelect = new Vector();
    
    public ShowNormalCurveAgent(IFactory iFactory){
        super (iFactory);
        mShowNormCurve = UILocale.getLabel( "ShowNormalCurve_LABEL" );
        mHideNormCurve = UILocale.getLabel( "ShowNormalCurve_HIDE" );
    }
    
    /**
     * 
     * @see com.qualara.charteditor.factory.AgentWorker#create(java.lang.Object)
     */
    public Object create(Object arg) throws Exception {
        Object newobj = null;
        EventState evtState = (EventState)arg;
        ActionEvent evt = evtState.getEvent();
          
        if( evt instanceof MenuItemEvent) {
           EditorInfo info = evtState.getInfo();
           int commandId = evt.getID();               
           String actionCmd = evt.getActionCommand();
               
           // Either the numeric id given to the cached action or the "ShowNormalCurve" command
           // string triggers the toggle; the spec undo is taken before anything is modified.
           if (commandId == 32788 || actionCmd.equals("ShowNormalCurve")){
               //show/hide normal curve is an option element changing, adds spec undo.
               info.getUndoManager().addSpecUndo();
               showOrHideNormalCurve(info);                   
               // Flags the chart as modified after the change.
               info.setChartDirt( true );                   
            }               
        }
        return newobj;
    }
    
    /**
     * @see com.qualara.charteditor.factory.AgentWorker#getSpec()
     */
    public Class getSpec() throws ClassNotFoundException {
        return Class.forName( "com.qualara.charteditor.events.MenuItemEvent" );        
    }
    
    /**
     * @see com.qualara.charteditor.factory.AgentWorker#getActionId()
     */
    protected String getActionId(){
        // Matched by getAction and also accepted as the command string in create.
        return "ShowNormalCurve";
    }
        
    /**
     * @see com.qualara.charteditor.factory.IAgent#getAction(java.lang.String, com.qualara.charteditor.EditorInfo)
     */
    public Action getAction(String requestActionId, EditorInfo info)  {
        if (requestActionId.equals(getActionId())){
            // Built once, bound to the EditorInfo of the first request.
            if (mCachedAction == null){
                mCachedAction = new ChartEditorAction(info, getActionId(),  32788 );
                mCachedAction.configureAction(true);
            }        
            return mCachedAction;
        }else
            return null;
    }    
    
    public void updateEnableState(EditorInfo info){
        boolean enable = false;
        // Disabled during point identification, lasso selection or chart rescaling, and while a
        // text editor is open.
        boolean isSpecialMode = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode() ||
                                RescaleChartAgent.inRescaleChartMode();
        boolean inEditMode = (info.getTextEditor() == null) ? false:true;
        enable = !isSpecialMode && !inEditMode && getEnableState(info);
        
        if (mCachedAction != null)
            mCachedAction.setEnabled(enable);
    }

    /**
     * Normal Curve menu is enabled for elements whose X is not categorical and which are:
     *   - Histograms.
     *   - Dot-plot chart
     *   - Element with Y axis as count.
     *   - Element with summary Statistic set to count.
     * 
     */
    public boolean getEnableState(EditorInfo info){
        boolean result = false;
        VisualizationSpecification spec = info.getVisualizationSpecification();
        GraphSpecification gs = TrinityUtil.getGraphSpec(spec);
        ElementSpecification[] elementSpecs = spec.findDescendantsOfType(ElementSpecification.class);
        for (int i = 0; i < elementSpecs.length; i++) {
            VariableSpecification xd = elementSpecs[i].getX();
            // Elements whose X is missing, categorical, or has a null categorical flag are
            // skipped, even if they are histograms.
            if (xd != null && xd.getCategorical() == Boolean.FALSE) {

                VariableSpecification yd = elementSpecs[i].getY();
                // Because && binds tighter than ||, the yd null check guards only the count-axis
                // test. Example: the first non-categorical-X element with a COUNT summary
                // statistic sets the result to true and ends the loop.
                if (TrinityUtil.isHistogramElement(elementSpecs[i]) ||
                        TrinityUtil.isDotPlotChart(gs) || 
                        yd != null && isCountOrPercentYAxis(yd) || 
                        hasSummaryCount(elementSpecs[i])) {
                    result = true;
                    break;
                }

            }
        }

        return result;
    }

    /**
     * @see com.qualara.charteditor.factory.AgentWorker#updateMenuItemText(com.qualara.charteditor.EditorInfo)
     */
    public String updateMenuItemText(EditorInfo info){
        // If the curve line is visible the label becomes Hide and mWantToShow becomes false; with
        // no curve at all, the status is false, so the label offers Show.
        mWantToShow = !getShowStatus(info);
        String name = mWantToShow ? mShowNormCurve : mHideNormCurve;
                
        //Set the text of the menu, popup menu, and toolbar button.
        mCachedAction.putValue(Action.NAME, name);
        mCachedAction.putValue(Action.SHORT_DESCRIPTION, name);
        
        return name;
    }    
    
    /**
     * 
     * Returns true if the line holding the first DistributionStatisticSpecification is visible, or false.
     */
    public boolean getShowStatus(EditorInfo info){
        DistributionStatisticSpecification[] distSpecs = 
        info.getVisualizationSpecification().findDescendantsOfType(DistributionStatisticSpecification.class);
        boolean showStatus = false;
        // Only the first distribution statistic counts; with none, or with no enclosing line, the
        // status stays false.
        if(distSpecs.length > 0){
          LineSpecification lineSpec = distSpecs[0].findAncestorOfType(LineSpecification.class);
          if (lineSpec != null)
              showStatus = ElementUtil.isVisible(lineSpec, "");
        }
        return showStatus;
    }
    
    /**
     * Add/remove Distribution statistic specification to/from the Line Spec.
     */
    protected void showOrHideNormalCurve(EditorInfo info)throws Exception { 
      // Emptied first so ids from an earlier toggle are not selected again.
      mElementToSelect.clear();
        
      VisualizationSpecification spec = info.getVisualizationSpecification();

      DistributionStatisticSpecification[] distSpecs = spec.findDescendantsOfType(DistributionStatisticSpecification.class);
      if(distSpecs.length > 0){
          LineSpecification lineSpec = distSpecs[0].findAncestorOfType(LineSpecification.class);
          if(lineSpec != null){
              // An existing curve is reused: only its line's visibility changes.
              ElementUtil.setVisibility(lineSpec,"", mWantToShow);
              if (mWantToShow){
                mElementToSelect.add(lineSpec.getId());
                VisSpecificationList vSpecs = TrinityUtil.getSpecsByName(info.getVisualizationSpecification(), 
                                                                         "legend"); 
                // A legend is added only when the chart has none. Before that, a null name or one
                // starting with "element" is replaced by the curve label; addLegend then takes its
                // create-new-legend path.
                if (vSpecs.getLength() == 0){
                    if (lineSpec.getName() == null || lineSpec.getName().startsWith("element"))
                        lineSpec.setName(UILocale.getLabel("DistCurvePaletteType0"));
                    addLegend(info, lineSpec);         
                }                                                                       
              }              
          }          
      }else{
        // When no curve exists and hiding is requested, this branch does nothing.
        if (mWantToShow){
            // The new line is based on the first element; the curve is placed in the same
            // coordinates, and copying its role variables gives it the same data.
            ElementSpecification element = TrinityUtil.getFirstElementSpec(spec);
          LineSpecification lineSpec = new LineSpecification();
          lineSpec.setName(UILocale.getLabel("DistCurvePaletteType0"));          
          lineSpec.setCoordinates(element.getCoordinates());
          lineSpec.setDotAll(Boolean.FALSE);
          
          //copy all role var defs to lineSpec(Distribution stat)
          VariableUtil.copyRoleVariables(element, lineSpec);
                  
          // The distribution statistic added here makes the line a normal curve, and it is what
          // getShowStatus finds later.
          lineSpec.addStatistic(new DistributionStatisticSpecification());
          
          //Take the facet styles from the element (to allow for styling),
          //but take only the first one, since any others merely start with
          //different style indices (since they have to differentiate elements)
          ConditionalStyleSpecification[] facetStyles = element.getFacetStyles();
          // The first facet style is cloned, so the line does not share the element's style
          // object.
          if (facetStyles != null && facetStyles.length > 0)
              lineSpec.addFacetStyle((ConditionalStyleSpecification)facetStyles[0].clone());
          
          StyleSpecification spStyle = new StyleSpecification();
          spStyle.setWidth(new Length("2pt"));
          spStyle.setColor(Color.black);
          // Applies the 2pt black style to the line.
          TrinityUtil.setStyleForSpecification(spec, lineSpec, spStyle, "");
          
          // The first element's parent must be a GraphSpecification, or this cast throws
          // ClassCastException.
          GraphSpecification gs = (GraphSpecification)element.getParent();
          gs.addElement(lineSpec);
          
          //get one already created for selection.
          mElementToSelect.add(lineSpec.getId());
          
          // Either creates a legend or adds a target to the existing one, and records the target
          // id for selection.
          addLegend(info, lineSpec);
        }
      }
      
      // For dot plots, add a dimension when showing the curve, or delete the curve when hiding it.
      GraphSpecification gs = TrinityUtil.getGraphSpec(spec);
      if (TrinityUtil.isDotPlotChart(gs)) {
            DimensionSpecification[] dims = gs.findDescendantsOfType(DimensionSpecification.class);
            // Adding a dimension only when exactly one exists keeps repeated shows from stacking
            // dimensions; it is added only if the dimension's parent is a
            // CoordinatesSpecification.
            if (mWantToShow && dims.length == 1) {
                Specification parent = dims[0].getParent();
                if (parent instanceof CoordinatesSpecification)
                    ((CoordinatesSpecification) parent).addDimension(new DimensionSpecification());
            } else if (!mWantToShow) {
                // For dot plots, hiding deletes the curve line together with its styles instead of
                // just hiding it.
                LineSpecification lineSpec = distSpecs[0].findAncestorOfType(LineSpecification.class);
                if (lineSpec != null)
                    TrinityUtil.deleteSpecWithStyles(lineSpec);
            }
        }
     
        // Runs after every toggle, even when no id was collected.
        postSelectionUpdate(info, 1, 43, mElementToSelect);
    }
    
    /**
     * True only for a SourceVariableSpecification whose extension child maps "statistic" to
     * "numberOfCases"; the "" default and the equals call on the constant keep a missing extension
     * or a null entry false.
     */
    private boolean isCountOrPercentYAxis(VariableSpecification vd){
        boolean result = false;
        
        if (vd instanceof SourceVariableSpecification){
            ExtensionSpecification es = ((SourceVariableSpecification)vd).getExtensionChild();
            Object statistic =  "";
            if (es != null)
                statistic = es.get("statistic");
           
            if ("numberOfCases".equals(statistic))
                result = true;
        }
        
        return result;
    }
    
    /**
     * Only the first summary statistic is checked. Example: an element with statistics MEAN then
     * COUNT gives false.
     */
    private boolean hasSummaryCount(ElementSpecification currElement){
        boolean result = false;
        SummaryStatisticSpecification[] statSpecs =
            currElement.findDescendantsOfType(SummaryStatisticSpecification.class);
        if (statSpecs.length > 0){
            if (statSpecs[0].getMethod() == SummaryType.COUNT)
                result = true;
        }
        
        return result;        
    }
    
    private void addLegend(EditorInfo info,LineSpecification lineSpec) {
        LineSpecification newSpec = null;
        
        VisSpecificationList vSpecs = TrinityUtil.getSpecsByName(info.getVisualizationSpecification(), 
                                                                 "legend"); 
        // With no legend in the chart, FrameUtil creates a default legend frame for the line, and
        // that legend's first target is queued for selection.
        if (vSpecs.getLength() == 0){
           LegendSpecification referenceSpec = FrameUtil.addDefaultLegendFrameAsNeeded(lineSpec, null,false, "",false);
            LegendTargetSpecification[] legendTargetSpecs = referenceSpec.findDescendantsOfType(LegendTargetSpecification.class);
            if (legendTargetSpecs.length > 0)
                mElementToSelect.add(legendTargetSpecs[0].getId());
        }else{
            // Otherwise the first legend gets a new target pointing at the line, and that target
            // is queued for selection.
            LegendSpecification legendSpec = (LegendSpecification)vSpecs.item(0);
            LegendTargetSpecification legendTargetSpec = new LegendTargetSpecification();                
            legendTargetSpec.setTarget(lineSpec);
            legendSpec.addLegendTarget(legendTargetSpec);
            mElementToSelect.add(legendTargetSpec.getId());
        }
    }
}
