/*
 * Handles the menu command that draws one fit line per colour subgroup on a scatterplot. create
 * reacts to the matching event by widening the selection to whole subgroups, recording an undo
 * point, and asking ShowFitAgent to build the line for the first suitable selected item. It then
 * selects that line and its legend swatch and opens the palette window. getAction and getActionEx
 * hand out lazily built actions that carry the event id create checks for. updateEnableState
 * switches whichever of those actions exist according to the editor mode and the chart type.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.palettes.IPaletteManager;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

/**
 * This class creates fit lines for scatterplots with any subgroup color categories
 */
public class FitLineSubgroupAgent extends AgentWorker implements Constants
{
  /**
   * Built on the first matching getAction call and reused after that; it stays null until then,
   * which updateEnableState allows for.
   */
  private ChartEditorAction mCachedAction = null;
  /**
   * Built on the first matching getActionEx call, so only the addInfo of that first call is ever
   * applied; later addInfo values are ignored.
   */
  private ChartEditorAction mCachedActionEx = null;

  public FitLineSubgroupAgent(IFactory factory)
  {
    super(factory);
  }

  /**
   * Method to create fit lines with subgroup-specific colors
   */
  public Object create(Object e) throws Exception
  {
    Object uiComponent = null;

    EventState eState = (EventState)e;
    MenuItemEvent event = (MenuItemEvent)eState.getEvent();
    if (event instanceof MenuItemEvent)
    {
      EditorInfo eInfo = eState.getInfo();

      int eventID = event.getID();
      String cmd = event.getActionCommand();

      // Either the numeric id given to both cached actions or the command string starts the work;
      // the chart is marked dirty even when addFitLine returns early.
      if (eventID == 32739 || cmd.equals("ShowFitLineSubgroup"))
      {
        addFitLine(eInfo);
        eInfo.setChartDirt(true);
      }
    }

    // Nothing ever assigns this, so create always returns null.
    return uiComponent;
  }

  public Class getSpec() throws ClassNotFoundException
  {
    return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
  }

  protected String getActionId()
  {
    return "ShowFitLineSubgroup";
  }

  public Action getAction(String cmd, EditorInfo eInfo)
  {
    if (cmd.equals(getActionId()))
    {
      // Lazy creation: the EditorInfo of the first call is the one bound into the action.
      if (mCachedAction == null)
      {
        mCachedAction = new ChartEditorAction(eInfo, getActionId(), 32739);
        mCachedAction.configureAction(true);
      }
      return mCachedAction;
    }

    return null;
  }
  
  public Action getActionEx(String cmd, EditorInfo eInfo, String addInfo)
  {
    if (cmd.equals(getActionId()))
    {
      if (mCachedActionEx == null)
      {
        mCachedActionEx = new ChartEditorAction(eInfo, getActionId(), 32739);
        mCachedActionEx.configureActionEx(true, addInfo);
      }
      return mCachedActionEx;
    }

    return null;
  }

  private void addFitLine(EditorInfo eInfo)
  {
    List<ISelectedItem> newSelItems = new ArrayList<ISelectedItem>();

    VisualizationSpecification vizSpec = eInfo.getVisualizationSpecification();
    SelectionModel selectModel = (SelectionModel)eInfo.getSelection();
    Enumeration enumeration = selectModel.elements();

    // The selection is rewritten to whole subgroups before the emptiness check, so an empty
    // selection is first expanded to every subgroup.
    updateSelection(eInfo, selectModel);
    
    // If nothing is selected even after expansion, the method returns before an undo point is
    // recorded or the specification changes.
    if (selectModel.size() <= 0)
      return;

    // set undo point
    eInfo.getUndoManager().addSpecUndo();

    while (enumeration.hasMoreElements())
    {
      ISelectedItem selObj = (ISelectedItem)enumeration.nextElement();
      // Only object types 21 and 43 are passed to ShowFitAgent; other selected items are skipped.
      int type = selObj.getStyleResolver(vizSpec).getObjectType();
      // only these object types get subgroup fit lines
      if (type == 21 ||
          type == 43)
      {
        // A null result means no line was built for this item, so the loop moves on to the next
        // selected item.
        VESelectedItem line = ShowFitAgent.createSubgroupFitLines(eInfo, selObj);
        if(line != null)
        {
          newSelItems.add(line);
          break; //at present we only allow user to select one subgroup point
        }
      }
    }

    if (newSelItems.size() > 0)
    {
      // The fit line replaces the whole previous selection.
      selectModel.clear(false);

      for (ISelectedItem item : newSelItems)
      {
          selectModel.add(item, true);

          //also update its corresponding legendswatch
          try {
              // The specification is looked up by the item's name; if that lookup or the swatch
              // selection throws, the error is traced and the line stays selected without its
              // swatch.
              ElementSpecification elementChild = (ElementSpecification)vizSpec.getSpecification(item.getName());
              BaseSelectAgent.selectLegendSwatch(vizSpec, selectModel, elementChild);
          } 
          catch (Exception e) 
          {
            CETracer.printStackTrace(e, MyEditor.debug);
          }
      }
      
      IPaletteManager pm = eInfo.getPaletteMgr();
      pm.showPaletteWin();
      // Opens the palette window on the fixed palette index 7.
      pm.setSelectedPalette(7);

      eInfo.setRenderNeeded(true);
    }
  }
  
  /**
   * if no points currently selected, select all subgroups.
   */
  private void updateSelection(EditorInfo eInfo, SelectionModel selectModel)
  {
    GraphSpecification graphSpecification = TrinityUtil.getGraphSpec(eInfo.getVisualizationSpecification());
    // The first PointSpecification is used for every subgroup item, so the graph must contain at
    // least one point element or the indexing below throws.
    PointSpecification[] pointSpecs = graphSpecification.findDescendantsOfType(PointSpecification.class);
    boolean isSPLOMChart = TrinityUtil.isSPLOMChart(graphSpecification);
    if (selectModel.hasDataPointSelected())
    {
      adjustSelectionAsNeeded(eInfo, selectModel, pointSpecs[0], isSPLOMChart);
    }
    else
    {
      // Select all subgroups as default
      selectAllSubgroups(eInfo, selectModel, pointSpecs[0], false);
    }    
  }
  
  private void adjustSelectionAsNeeded(EditorInfo eInfo, ISelection selection, ElementSpecification elemSpec, boolean isSPLOMChart)
  {
    Enumeration enumeration = selection.elements();
    
    // If single points have been selected, make all points in the same subgroups also selected.
    ArrayList<ISelectedItem> selectedGroups = new ArrayList<ISelectedItem>();
    // count counts every item visited, not only group items, so only the very first item is added
    // without a duplicate check.
    int count = 0;
    while (enumeration.hasMoreElements())
    {
      ISelectedItem item = (ISelectedItem)enumeration.nextElement();
      if (item.getSelectionType() == 3)
      {
        // Duplicates are judged by aesthetic index: with [2] already collected, another [2] is
        // dropped and [3] is added.
        if (count == 0 || !isOneOfSelectedGroups(item, selectedGroups)) {
          selectedGroups.add(item);
        }
      }
      else if (item.getSelectionType() == 1 && !isSPLOMChart)
      {
        // If the whole plot have been selected, we will show fit lines for all subgroups on the chart.
        selection.clear(false);
        // The loop stops here because the selection it was walking has just been replaced.
        selectAllSubgroups(eInfo, selection, elemSpec, false);
        break;
      }
      count++;
    }
    
    // If group items were collected before a whole-plot item was reached, this block replaces the
    // all-subgroups selection with just those groups.
    if (!selectedGroups.isEmpty())
    {
      selection.clear(false);
      for (ISelectedItem item : selectedGroups)
      {
        selection.add(item, false);
      }
    }
  }
  
  public static void selectAllSubgroups(EditorInfo eInfo, ISelection selection, ElementSpecification elemSpec, boolean splomMode)
  {
    Enumeration values = VariableUtil.aestheticValues(VariableUtil.getFirstSubgroupAestheticVariableSpec(elemSpec),
        eInfo, splomMode).elements();

    // Indices are one-based and follow the order of the aesthetic values: values A and B give
    // items with indices [1] and [2].
    int groupId = 1;
    while (values.hasMoreElements())
    {
      String subgroup = (String)values.nextElement();
      Map itemInfo = new HashMap();
      itemInfo.put(ItemInfo.AESTHETICS_KEY, new String[] { subgroup });
      int[] indices = new int[] { groupId }; // Point groupId relative to visualElement
      itemInfo.put(ItemInfo.AESTHETICS_INDEX_KEY, indices);
      // Each subgroup is added as a selection item of type 2, carrying its value and index in the
      // item info.
      addItemToSelection(elemSpec, selection, 2, itemInfo);
      groupId++;
    }    
  }

  /**
   * Enables the actions only outside point ID, lasso select and rescale modes,
   * when no text is being edited and getEnableState allows it.
   */
  public void updateEnableState(EditorInfo feInfo)
  {
    // Any one of the three special modes is enough to disable both actions.
    boolean inPointIDMode = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode() || RescaleChartAgent.inRescaleChartMode();
    boolean isEditMode = feInfo.getTextEditor() != null ? true : false;
    boolean newState = (! inPointIDMode && ! isEditMode && getEnableState(feInfo));

    // Actions that have not been built yet are skipped; they pick up their state on a later call.
    if (mCachedAction != null)
    {
      mCachedAction.setEnabled(newState);
    }
    if (mCachedActionEx != null)
    {
      mCachedActionEx.setEnabled(newState);
    }
  }

  /**
   * Returns true for non-simple, non-3D, non-overlay scatterplots when there is a selection
   * and no chart in the diagonal is selected.
   */
  public boolean getEnableState(EditorInfo feInfo)
  {
    SelectionModel selectModel = (SelectionModel)feInfo.getSelection();
    // Without a selection model the command is always disabled.
    if (selectModel == null)
      return false;

    GraphSpecification graphSpecification = TrinityUtil.getGraphSpec(feInfo.getVisualizationSpecification()); 
    return (TrinityUtil.isScatterplotChart(graphSpecification)
        && !TrinityUtil.isSimpleChart(graphSpecification) && !TrinityUtil.is3DChart(graphSpecification)
        && !TrinityUtil.isOverlayScatterChart(graphSpecification)
        && !isChartInDiagonalSelected(feInfo));
  }
      
  private boolean matchAestheticIndex(ISelectedItem left, ISelectedItem right)
  {
    int[] leftAesthIndex = (int[])left.getItemInfo().get(ItemInfo.AESTHETICS_INDEX_KEY);
    int[] rightAesthIndex = (int[])right.getItemInfo().get(ItemInfo.AESTHETICS_INDEX_KEY);
    // A missing index on either side counts as a match, so an item without an index is treated as
    // a duplicate of any group already collected.
    if (leftAesthIndex == null || rightAesthIndex == null) {
      return true;
    }
    
    return Arrays.equals(leftAesthIndex, rightAesthIndex);
  }
  
  private boolean isOneOfSelectedGroups(ISelectedItem item, List selectedItems)
  {
    // Linear scan that returns at the first matching group.
    for (int i = 0; i < selectedItems.size(); i++)
    {
      ISelectedItem selItem = (ISelectedItem)selectedItems.get(i);
      if (matchAestheticIndex(selItem, item))
      {
        return true;
      }
    }
    return false;
  }
}
