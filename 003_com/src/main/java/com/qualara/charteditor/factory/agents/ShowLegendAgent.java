/*
 * Toggles the visibility of the chart's legends from a menu action whose label flips between show
 * and hide. updateMenuItemText checks whether a relevant legend is visible and stores the opposite
 * in mWantToShow, which create later reads when the command fires. create records a spec undo,
 * then showOrHideLegends applies the visibility to the selected legends, or to every legend if
 * none is selected, and lays the chart out again through WhiteSpaceManager. Shown legends become
 * the new selection and the palette window opens, while hidden legends are removed from the
 * selection. The action is enabled only when a legend exists and no special interaction mode or
 * text edit is active.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.palettes.IPaletteManager;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.charteditor.util.WhiteSpaceManager;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

public class ShowLegendAgent extends AgentWorker implements Constants {
    static final String kStyle = "style";
    static final String kValue = "value";
    static final String kVisibility = "visibility";
    static final String kHidden = "hidden";
    static final String kVisible = "visible";
    static final String kFrame = "frame";
    
    /**
     * Menu labels, loaded once in the constructor and swapped into the cached action by
     * updateMenuItemText.
     */
    private String mShowLegend = null;
    private String mHideLegend = null;
    /**
     * Created on the first matching getAction call and reused afterwards; updateMenuItemText and
     * updateEnableState change its text and enabled flag.
     */
    private ChartEditorAction mCachedAction = null;
    
    /**
     * Direction of the next toggle, set only by updateMenuItemText, so create acts on whatever the
     * last menu refresh decided; it is false, meaning hide, until then.
     */
    private boolean mWantToShow = false;
    // The legends to be selected after the action. 
    private Vector mLegendsToSelect = new Vector();
    // The legends to be deselected after the action.
    private Vector mLegendsToDeselect = new Vector();

    

    public ShowLegendAgent(IFactory iFactory){
        super (iFactory);
        mShowLegend = UILocale.getLabel( "ShowLegend_LABEL" );
        mHideLegend = UILocale.getLabel( "ShowLegend_HIDE" );
    }
    
    /**
     * Ties this agent to MenuItemEvent, with the class loaded by name.
     */
    public Class getSpec () throws ClassNotFoundException{
        return Class.forName( "com.qualara.charteditor.events.MenuItemEvent" );
    }

    /**
     * Execute the menu item of show legend.
     */    
    public Object create(Object arg) throws Exception {
        Object newobj = null;
        EventState evtState = (EventState)arg;        
        MenuItemEvent evt = (MenuItemEvent)evtState.getEvent();
          
        if( evt instanceof MenuItemEvent) {
           EditorInfo info = evtState.getInfo();
           int commandId = evt.getID();               
           String actionCmd = evt.getActionCommand();
               
           // Either the numeric id given to the cached action in getAction or the "ShowLegend"
           // command string triggers the toggle; the undo is recorded before any spec changes so
           // it captures the prior state.
           if (commandId == 32732 || actionCmd.equals("ShowLegend")){
               //show/hide legend is an option element changing, adds spec undo.
               info.getUndoManager().addSpecUndo();
               showOrHideLegends(info);
               // Flags the chart as modified after the change.
               info.setChartDirt( true );
            }               
        }
        return newobj;
    }
    
    /**
     * Execute the show legend action. If legends are selected, change their "Visibility" styles. 
     * Otherwise, change all legends' "Visibility" styles in the graph.
     */
    private void showOrHideLegends(EditorInfo info)throws Exception {
        ISelection sel = info.getSelection();
        VisualizationSpecification spec = info.getVisualizationSpecification();
        boolean isLegendSelected = false;
        //Enumeration Keeps track of elements that need their properties changed.
        Enumeration oldList = sel.elements();
        
        // The lists are fields, so they are emptied first; otherwise ids from an earlier toggle
        // would be selected or deselected again.
        mLegendsToSelect.clear();
        mLegendsToDeselect.clear();
        
        //if there are selected legends, only operate on those
        while (oldList.hasMoreElements()) {
            ISelectedItem currSel = (ISelectedItem) oldList.nextElement();
            // An item whose style resolver reports object type 3 sets isLegendSelected even when
            // its spec is not a LegendSpecification, and that also suppresses the all-legends
            // fallback below.
            if (currSel.getStyleResolver(spec).getObjectType() == 3) {
                isLegendSelected = true;
                String newselection = currSel.getName();
                AbstractSpecification temp = (AbstractSpecification)spec.getSpecification(newselection);
                if(temp instanceof LegendSpecification){
                    LegendSpecification legend = (LegendSpecification)temp;
                    showOrHideALegend(info,  legend);
                }
            }
        }
        
        // Example: nothing of type 3 is selected and the chart has two legend specs, so both get
        // the same visibility.
        if (!isLegendSelected) {
            //get all the legend specs
            VisSpecificationList legends = TrinityUtil.getSpecsByName(spec, "legend");

            int nLegends = legends.getLength();
            //do the set
            for (int iLegend = 0; iLegend < nLegends; iLegend++) {
              LegendSpecification legend = (LegendSpecification)legends.item(iLegend);
             
              showOrHideALegend(info, legend);
            }
        }
        
        // The cast to SelectionModel in the hide branch means the editor's selection must be that
        // class when hiding.
        if (mWantToShow){
            postShowAction(info);
        }else{
            //remove from selection after hiding legend
            for (int i = 0; i < mLegendsToDeselect.size(); i++) {
                ((SelectionModel)sel).remove((String)mLegendsToDeselect.elementAt(i));
            }
        }          
    }
    
    private void showOrHideALegend(EditorInfo info, LegendSpecification legend) throws Exception {
        // Each legend gets the same visibility, then the chart is laid out again around it, with
        // true passed when the legend is removed and false when it is added; its id is queued for
        // the selection step.
        ElementUtil.setVisibility(legend,"", mWantToShow);
        
        //relayout the chart around the legend within the whitespace manager.
        if (mWantToShow){
            mLegendsToSelect.add(legend.getId());
            WhiteSpaceManager.layoutChartByLegend(legend, false);//add legend
        }else{
            mLegendsToDeselect.add(legend.getId());
            WhiteSpaceManager.layoutChartByLegend(legend, true);//remove legend
        }
    }
    
    
    /**
     * Matched by getAction and also accepted as the command string in create.
     */
    protected String getActionId(){
        return "ShowLegend";
    }
        
    public Action getAction(String requestActionId, EditorInfo info)  {
        if (requestActionId.equals(getActionId())){
            // Only one action is built, bound to the EditorInfo of the first request.
            if (mCachedAction == null){
                mCachedAction = new ChartEditorAction(info, getActionId(), 32732);
                mCachedAction.configureAction(true);
            }
            return mCachedAction;
        }else
            return null;
    }    
    
    private void postShowAction(EditorInfo info) throws Exception {
        ISelection sel = info.getSelection();
        int palIndex = mWantToShow ? 1:-1;
        // Clearing first leaves only the legends just shown selected.
        sel.clear(false);//clear current selection.
        //add into selection after showing legend
        for (int i = 0; i < mLegendsToSelect.size(); i++) {
            String legendID = (String)mLegendsToSelect.elementAt(i);
            // Each shown legend is selected by its id, with no extra detail (null and an empty int
            // array).
            ISelectedItem item = new VESelectedItem(legendID, null, new int[0], 0);
            sel.add(item, true);
        }
        
        // Opens the palette window and selects the palette given by palIndex.
        IPaletteManager palMgr = info.getPaletteMgr();
        palMgr.showPaletteWin();
        palMgr.setSelectedPalette(palIndex);
    }
    
    /**
     * Check if visible legend exists.
     */    
    public boolean getShowStatus(EditorInfo info){
        // Selected legends take priority. Example: two are selected, the first hidden and the
        // second visible; the loop passes the first and breaks on the second, so the result is
        // true and the menu offers Hide.
        boolean showStatus = false;
        VisualizationSpecification spec = info.getVisualizationSpecification();
        ISelection sel = info.getSelection();
        boolean isLegendSelected = false;
        //Enumeration Keeps track of elements that need their properties changed.
          if (sel.size()>0){
            Enumeration oldList = sel.elements();
            //check if there are selected legends, only consider these selections.
            while (oldList.hasMoreElements()) {
                ISelectedItem currSel = (ISelectedItem) oldList.nextElement();
                if (currSel.getStyleResolver(spec).getObjectType() == 3) {                    
                    isLegendSelected = true;
                    AbstractVisualSpecification legendDef = (AbstractVisualSpecification)spec.getSpecification(currSel.getName());
                    showStatus = ElementUtil.isVisible(legendDef, "");
                    if (showStatus)
                        break;
                }
            }
          }
        // With no legend selected, or an empty selection, the whole chart is checked for any
        // visible legend.
        if (!isLegendSelected){
          //get all the legend specs and check if there is one visible.
          showStatus = TrinityUtil.hasVisibleLegend(spec);
        }      
        return showStatus;
      }     
      
      public String updateMenuItemText(EditorInfo info){
        // Shows when nothing relevant is visible, and hides otherwise; the same label goes to the
        // menu text and the tooltip.
        mWantToShow = !getShowStatus(info);
        String name = mWantToShow ? mShowLegend : mHideLegend;
        
        //Set the text of the menu, popup menu, and toolbar button.
        mCachedAction.putValue(Action.NAME, name);
        mCachedAction.putValue(Action.SHORT_DESCRIPTION, name);                
        
        return name;
      }
      
      public void updateEnableState(EditorInfo info){
          boolean enable = false;
          // Disabled during point identification, lasso selection or chart rescaling, and while a
          // text editor is open.
          boolean isSpecialMode = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode() ||
                                  RescaleChartAgent.inRescaleChartMode();
          boolean inEditMode = (info.getTextEditor() == null) ? false:true;
          enable = !isSpecialMode && !inEditMode && getEnableState(info);
          
          // The action may not exist yet if getAction has not been called.
          if (mCachedAction != null)
              mCachedAction.setEnabled(enable);
      }
      
      public boolean getEnableState(EditorInfo info){
          // Needs at least one spec named "legend" and isChartInDiagonalSelected to be false.
          return (TrinityUtil.getSpecsByName(info.getVisualizationSpecification(),
                                             "legend").getLength() > 0)&&
                 !isChartInDiagonalSelected(info);
      }

}
