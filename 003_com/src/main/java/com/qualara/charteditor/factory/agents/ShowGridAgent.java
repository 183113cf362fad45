package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.palettes.IPaletteManager;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

/** Action agent responsible for showing and hiding the grid
* lines of the selected axes.
*/

public class ShowGridAgent extends AgentWorker
                                   implements Constants
{

  /** Names of the tick children. Index 0 is used for major ticks, and
   * index 1 is used for minor ticks.
   */
  private static final String[] kTicks = { "majorTicks", "minorTicks"};
  /**
   * Indices into kTicks and the type tag passed to doGridLineByType; MAJOR must stay 0 and MINOR 1
   * to match the array order.
   */
  private static final int MAJOR = 0;
  private static final int MINOR = 1;

  /**
   * Built lazily on the first getAction call for "ShowGridline" and reused afterwards;
   * updateMenuItemText assumes it already exists.
   */
  private ChartEditorAction mCachedAction = null;

  /** Menu item label displayed indicating the user can choose to show
   * grid lines.
   */
  private String mShowGridText = null;
  /** Menu item label displayed indicating the user can choose to hide
   * grid lines.
   */
  private String mHideGridText = null;
  /** Flag indicating the current setting of the menu item selected.
   */
  private boolean mWantToShow = false;
  /** Stores the references to the grid line specifications that were made
   * visible and are to be selected afterwards.
   */
  private Vector mGridLinesToSelect = new Vector();

  public ShowGridAgent(IFactory factory)
  {
    super(factory);

    mShowGridText = UILocale.getLabel("ShowGridline_LABEL");
    mHideGridText = UILocale.getLabel("ShowGridline_HIDE");
  }

  public Object create( Object obj ) throws Exception
  {
    Object retObj = null;
    EventState newState = (EventState)obj;
    MenuItemEvent evnt = (MenuItemEvent)newState.getEvent();
    if ( evnt instanceof MenuItemEvent )
    {
      EditorInfo info = newState.getInfo();
      final int id = evnt.getID();
      final String cmd = evnt.getActionCommand();
      // The command is accepted either by event id 32723, the same id the cached action is built
      // with, or by its action command string.
      if ((id == 32723) || cmd.equals("ShowGridline") )
      {
        // The undo snapshot is taken before the specification is changed, so undo restores the
        // previous grid line state.
        info.getUndoManager().addSpecUndo();
        // Direction of the toggle comes from mWantToShow, which is set only by updateMenuItemText;
        // this relies on the menu text having been refreshed before the command runs.
        showOrHideGridLines(info);
        info.setChartDirt(true);
      }
    }
    return retObj;
  }

  public Class getSpec() throws ClassNotFoundException
  {
    return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
  }

  protected String getActionId()
  {
    return "ShowGridline";
  }

  public Action getAction( String cmd, EditorInfo info )
  {
    Action ret = null;
    if ( cmd.equals( getActionId() ) )
    {
      if( mCachedAction == null )
      {
        mCachedAction = new ChartEditorAction(info, getActionId(), 32723);
        mCachedAction.configureAction(true );
      }
      ret = mCachedAction;
    }
    return ret;
  }

  /** Show or hide grid lines of the axis that is associated with the selected tree
   * node.
   */
  private void showOrHideGridLines(EditorInfo info)
     throws Exception
  {
    VisualizationSpecification spec = info.getVisualizationSpecification();
    ISelection sel = info.getSelection();
    Enumeration e = sel.elements();
    boolean axisIsSelected = false;

    // Cleared on every run so that only grid lines shown by this run are selected afterwards.
    mGridLinesToSelect.clear();

    // for all selected items, find the axis, and toggle the grid lines
    while (e.hasMoreElements())
    {
      ISelectedItem item = (ISelectedItem)e.nextElement();
      StyleResolver resolver = item.getStyleResolver( info.getVisualizationSpecification() );
      // Each selected axis part contributes its nearest axis, so two parts of one axis reach the
      // same axis twice; the second pass finds it already in the wanted state for major ticks.
      if (hasAxisAssociatedSelected(resolver))
      {
        axisIsSelected = true;
        AbstractVisualSpecification visSpec =
           (AbstractVisualSpecification)spec.getSpecification(item.getName());
        AxisSpecification axisSpec =
           AxisUtil.getProximateAxisSpecification(visSpec);
        showOrHideGridlinesByAxis(info, axisSpec);
      }
    }
    // no axis related item was selected, so apply the change to all axes
    if (!axisIsSelected)
    {
      VisSpecificationList axisList = TrinityUtil.getSpecsByName(spec, "axis");
      for (int i = 0; i < axisList.getLength(); i++)
      {
        AxisSpecification axisSpec = (AxisSpecification)axisList.item(i);
        showOrHideGridlinesByAxis(info, axisSpec);
      }
    }
    // Runs even when nothing changed, so the previous selection is always cleared.
    postSelectionUpdate(info);
  }

  /** Checks if the current selection is an axis or one of its parts
   * (grid lines, ticks, tick labels).
   *
   * @param resolver style resolver for the current selection
   * @return true if the current selection is associated with an axis
   * @return false if the current selection is not associated with an axis
   */
  private boolean hasAxisAssociatedSelected(StyleResolver resolver)
  {
    int mapType = resolver.getObjectType();

    // 10 appears twice; the set of accepted object types is 7 through 15.
    return (mapType == 10 ||
        mapType == 10 ||
        mapType == 12 ||
        mapType == 13 ||
        mapType == 14 ||
        mapType == 15 ||
        mapType == 8 ||
        mapType == 9 ||
        mapType == 7 ||
        mapType == 11);
  }

  /** Toggles the visibility of the grid lines of the given axis.
   *
   * @param axisSpec reference to the axis specification
   */
  private void showOrHideGridlinesByAxis(EditorInfo info, AxisSpecification axisSpec)
  {
    // Only axes placed directly under a dimension are toggled; a null axis from
    // getProximateAxisSpecification is skipped.
    if (axisSpec == null ||
        !(axisSpec.getParent() instanceof DimensionSpecification))
      return;

    MajorTicksSpecification majorTickSpec = axisSpec.getMajorTickChild();
    MinorTicksSpecification minorTickSpec = axisSpec.getMinorTickChild();
    // major
    if ((majorTickSpec != null) &&
        (ShowGridAgent.isGridLineVisible(majorTickSpec) != mWantToShow))
    {
      doGridLineByType(info, majorTickSpec, MAJOR);

    }
    // minor
    if ((minorTickSpec != null) && !mWantToShow)
    {
      doGridLineByType(info, minorTickSpec, MINOR);
    }

  }

  /* Sets the visibility of the grid lines of the given ticks specification,
   * creating the grid line specification if it doesn't exist yet.
   */
  private void doGridLineByType(EditorInfo info, TicksSpecification tickSpec, int whichType)
  {
    GridlineSpecification gridLineSpec = tickSpec.getGridLinesChild();
    // A missing grid line child is created with an empty style so the visibility flag below has
    // somewhere to go.
    if (gridLineSpec == null)
    {
      gridLineSpec = new GridlineSpecification();
      gridLineSpec.setStyle(new StyleSpecification());
    }
      // now we want to set the visibility attribute to the new setting
    ((StyleSpecification)gridLineSpec.getStyle()).setVisible(new Boolean(mWantToShow));

    // put this guy on the list of specs for which one or more selections will be made
    tickSpec.setGridLinesChild(gridLineSpec);
    if (mWantToShow)
      mGridLinesToSelect.add(gridLineSpec);

  }

  public String updateMenuItemText(EditorInfo info)
  {
    String retStr = null;
    // A "false" here indicates that we want to toggle the visibility status from
    // hidden to showing, so the menu item should show this possible transition.
    mWantToShow = !getShowStatus(info);
    retStr = mWantToShow ? mShowGridText : mHideGridText;
    // Throws if called before getAction has created the cached action.
    mCachedAction.putValue(Action.NAME, retStr);
    mCachedAction.putValue(Action.SHORT_DESCRIPTION, retStr);
    return retStr;
  }

  /** Returns the boolean value of whether grid lines are currently displayed
   * or hidden.
   *
   * @return <code>true</code> if the current status of the grid line is visible;
   * <code>false</code> if the current status of the grid line is hidden
   */
  public boolean getShowStatus(EditorInfo info)
  {
    // Visible means at least one major or minor grid line on a selected axis is shown; the first
    // visible one ends the search.
    boolean retVal = false;
    ISelection sel = info.getSelection();
    boolean axisIsSelected = false;
    VisualizationSpecification spec = info.getVisualizationSpecification();

    if (sel.size() > 0)
    {
      Enumeration e = sel.elements();
      // stop at the first selected axis that has visible grid lines
      while (e.hasMoreElements())
      {
        ISelectedItem item = (ISelectedItem)e.nextElement();
        StyleResolver resolver = item.getStyleResolver( info.getVisualizationSpecification() );

        if (hasAxisAssociatedSelected(resolver))
        {
          axisIsSelected = true;
          AbstractVisualSpecification visSpec =
             (AbstractVisualSpecification)spec.getSpecification(item.getName());
          AxisSpecification axisSpec =
             AxisUtil.getProximateAxisSpecification(visSpec);

          // A selected item that has no nearby axis still counts as an axis selection, so the
          // fallback to all axes is skipped and the result stays false.
          if (axisSpec != null)
          {
            retVal = ShowGridAgent.isGridLineVisible(axisSpec.getMajorTickChild());
            if (!retVal)
            {
              retVal = ShowGridAgent.isGridLineVisible(axisSpec.getMinorTickChild());
            }
            if (retVal)
              break;
          }
        }
      }
    }
    // if no axis was selected, query the visibility status of the grid lines
    // of all axes. If any grid lines are visible, enable the Hide Gridlines item.
    if (!axisIsSelected)
    {
      retVal = hasVisibleGridLines(info);
    }
    return retVal;
  }

  /** Checks to see if any grid line currently in the chart specification are currently
   * visible (<code>-spss-visible:true</code> attribute value).
   * @return <code>true</code> if grid lines in the various dimensions of the chart are
   * currently flagged with the -spss-visible: true parameter; otherwise, <code>false</code>
   */
  private boolean hasVisibleGridLines(EditorInfo info)
  {
    boolean retVal = false;
    // loop through the gridlines of all axes to determine if any
    // of them are visible
    VisSpecificationList axisList = TrinityUtil.getSpecsByName(
                                         info.getVisualizationSpecification(),
                                         "axis");
    // Same any-visible rule as for a selection, applied to every axis; an empty list gives false.
    for (int i = 0; i < axisList.getLength(); i++)
    {
      AxisSpecification axisSpec = (AxisSpecification)axisList.item(i);
      MajorTicksSpecification majorSpec = axisSpec.getMajorTickChild();
      MinorTicksSpecification minorSpec = axisSpec.getMinorTickChild();

      retVal = ShowGridAgent.isGridLineVisible(majorSpec);
      if (!retVal)
      {
        retVal = ShowGridAgent.isGridLineVisible(minorSpec);
      }
      if (retVal)
        break;
    }
    return retVal;
  }

  /* Checks the value of the spss-visible parameter of the grid line specification
   * held by the given ticks specification (if it has one at all).
   * @return true if the grid lines exist and are visible
   */
  public static boolean isGridLineVisible(TicksSpecification tickSpec)
  {
    boolean retVal = false;
    GridlineSpecification gridLineSpec = (tickSpec != null) ? tickSpec.getGridLinesChild() : null;
    if (null != gridLineSpec)
    {
      StyleSpecification styleSpec = (StyleSpecification)gridLineSpec.getStyle();
      if (null != styleSpec)
      {
        Boolean bValue = styleSpec.getVisible();
        // if this flag is true or if it's not yet set (the default value
        // is assumed to be is true)
        retVal = (null == bValue || Boolean.TRUE == bValue);
      }
    }
    return retVal;
  }

  public void updateEnableState( EditorInfo info )
  {
    // Disabled while point identification, lasso selection or rescaling mode is active, or while a
    // text editor is open.
    boolean pointID = (DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode() ||
                       RescaleChartAgent.inRescaleChartMode());
    boolean teditor = info.getTextEditor() != null;
    boolean enable = !pointID && !teditor && getEnableState(info);
    if (mCachedAction != null)
      mCachedAction.setEnabled(enable);
  }

  public boolean getEnableState(EditorInfo info)
  {
    boolean retVal = false;
    VisualizationSpecification spec = info.getVisualizationSpecification();
    GraphSpecification gs = TrinityUtil.getGraphSpec(spec);

    // prevent this item from becoming enabled if the specification is for a pie chart
    // or if a chart in the diagonal is selected
    retVal = !this.isChartInDiagonalSelected(info) && !TrinityUtil.isPieChart(gs);

    return retVal;
  }

  /** Retrieves a reference to the parent axis specification node.
   *
   * @param gridLineSpec reference to the grid line specification from which the enclosing
   * axis specification is determined.
   * @return reference to the <code>AxisSpecification</code> specification that contains
   * the <code>gridLineSpec</code> within its cone of influence
   */
  protected AxisSpecification getAxisSpec(GridlineSpecification gridLineSpec)
  {
    AxisSpecification axisSpec = null;
    AbstractSpecification parentSpec = (AbstractSpecification)gridLineSpec.getParent();
    // Walks up parent links until an axis is met; returns null if the grid line is not under any
    // axis.
    while (parentSpec != null && !(parentSpec instanceof AxisSpecification))
    {
      parentSpec = (AbstractSpecification)parentSpec.getParent();
    }
    if (parentSpec instanceof AxisSpecification)
      axisSpec = (AxisSpecification)parentSpec;
    return axisSpec;
  }

  private void postSelectionUpdate( EditorInfo info )
    throws Exception
  {
    // first remove the current set of items that were selected before the grid line
    // was added.
    info.getSelection().clear(false);

    // now create entries to select the grid lines that were made visible
    for (int index = 0; index < mGridLinesToSelect.size(); index++)
    {
      AxisSpecification axisSpec = getAxisSpec((GridlineSpecification)mGridLinesToSelect.elementAt(index));
      if (axisSpec != null)
      {

        String axisId = axisSpec.getId();
        // Every shown grid line is selected as the major grid line part of its axis, including
        // minor ones.
        ItemInfo itemInfo = ItemInfo.makeItemInfo(axisId,
                                ItemInfo.PART_KEY, "majorGridLines");
        VESelectedItem selectedItem = new VESelectedItem(axisId, null, new int[0], 0);
        selectedItem.setItemInfo(itemInfo);
        info.getSelection().add(selectedItem, true);
      }
    }
    IPaletteManager pmgr = info.getPaletteMgr();
    // The palette is opened and switched to 36 only after showing grid lines, not after hiding
    // them.
    if (mWantToShow)
    {
      pmgr.showPaletteWin();
      pmgr.setSelectedPalette( 36 );
    }
  }

}
