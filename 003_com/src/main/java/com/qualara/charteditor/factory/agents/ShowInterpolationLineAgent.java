/*
 * Adds one interpolation line element to the chart's graph for each chosen source element. The new
 * line copies the source's x and y, facet styles, statistics, coordinates and subgroup style
 * aesthetics, gets a smoothing and mean statistic, and is attached to a legend. A menu event with
 * id 32749 or command "ShowInterpolationLine" reaches create, which calls addInterpoltnLines. That
 * method picks source elements from the selection, or falls back to the first point, line, area or
 * interval element. mInterpolationToSelect gathers the ids of the new specs during one run and is
 * then passed to postSelectionUpdate. updateEnableState and getEnableState decide whether both
 * actions may be used.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.palettes.VariablePaletteHelper;
import com.qualara.charteditor.util.FrameUtil;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

/** Adds an interpolation line to a chart.
 */
public class ShowInterpolationLineAgent extends AgentWorker implements Constants
{

  /**
   * Built lazily by getAction on its first matching call and returned on every later call;
   * updateEnableState sets its enabled state.
   */
  private ChartEditorAction cachedAction = null;
  /**
   * Like cachedAction but configured through configureActionEx; since it is cached, only the
   * insertName of the first matching call is ever applied.
   */
  private ChartEditorAction m_cachedActionEx = null;
  /**
   * Ids of the line and legend target specs created in the current run. It is cleared at the start
   * of addInterpoltnLines, so it holds nothing from earlier runs.
   */
  private Vector mInterpolationToSelect = new Vector();

  public ShowInterpolationLineAgent(IFactory factory)
  {
    super(factory);
  }

  /**
   * Always returns null; the undo step and the dirty flag are handled inside addInterpoltnLines,
   * not here.
   */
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
      if ((id == 32749) || cmd.equals("ShowInterpolationLine") )
      {
        this.addInterpoltnLines(info);
      }
    }
    return null;
  }

  public Class getSpec() throws ClassNotFoundException
  {
    return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
  }

  protected String getActionId()
  {
    return "ShowInterpolationLine";
  }

  public Action getAction( String cmd, EditorInfo info )
  {
    Action ret = null;
    if ( cmd.equals( getActionId() ) )
    {
      if( cachedAction == null )
      {
        cachedAction = new ChartEditorAction(info, getActionId(), 32749);
        cachedAction.configureAction(true );
      }
      ret = cachedAction;
    }
    return ret;
  }

  /**
   * Returns the same cached action on every matching call, whatever insertName is passed after the
   * first.
   */
  public Action getActionEx( String cmd, final EditorInfo info, final String insertName )
  {
    Action ret = null;

    if ( cmd.equals( getActionId() ) )
    {
      if( m_cachedActionEx == null )
      {
        m_cachedActionEx = new ChartEditorAction(info, getActionId(), 32749);
        m_cachedActionEx.configureActionEx(true, insertName);
      }
      ret = m_cachedActionEx;
    }
    return ret;
  }

  /** Adds interpolation lines for the selected elements, or for the first
   * point, line, area or interval element of the chart.
   */
  private void addInterpoltnLines(EditorInfo info)
      throws Exception
  {
    mInterpolationToSelect.clear();
    VisualizationSpecification visSpec = info.getVisualizationSpecification();
    SelectionModel sel = (SelectionModel) info.getSelection();
    Enumeration enumr = sel.elements();

    // The spec undo snapshot is taken before any element is added, so a single undo removes every
    // line added by this call.
    info.getUndoManager().addSpecUndo();
    boolean axisSelected = false;

    if (sel.size() > 0)
    {
      while ( enumr.hasMoreElements() )
      {
        ISelectedItem item = (ISelectedItem)enumr.nextElement();

        StyleResolver resolver = item.getStyleResolver( info.getVisualizationSpecification() );
        int mapType = resolver.getObjectType();
        // Items of object type 5 are skipped completely: they neither get a line nor trigger the
        // fallback below.
        if (mapType == 5)
          continue;
        // any other kind of item makes the first suitable element be used below
        if (mapType != 21 &&
            mapType != 43 &&
            mapType != 18 &&
            mapType != 28 &&
            mapType != 22)
        {
          // Any type outside the accepted list only sets the fallback flag. For example, a
          // selection holding one type 21 element and one type 7 item adds a line for the type 21
          // element and a second line for the first suitable element found below.
          axisSelected = true;
          continue;
        }
        // The first selected style index, if there is one, is passed on; otherwise null is passed,
        // which addInterpoltnLine turns into -1.
        Vector styleSelzns = StyleResolver.getSelectionStyleByIndicies(item);
        AbstractVisualSpecification visSpc =
           (AbstractVisualSpecification)visSpec.getSpecification(item.getName());
        // Items of an accepted type whose spec is not an ElementSpecification add nothing.
        if (visSpc instanceof ElementSpecification)
        {
          if (styleSelzns.size() > 0)
            addInterpoltnLine(info, (ElementSpecification)visSpc, (Integer)styleSelzns.elementAt(0));
          else
            addInterpoltnLine(info, (ElementSpecification)visSpc, null);
        }
      }
    }
    // the selection holds other items or nothing at all, so just look for
    // the first point, line, area or interval element and use it.
    if ((sel.size() == 0) || (axisSelected))
    {
      // The loop stops at the first matching element, so the fallback adds at most one line; a
      // chart with none of these element kinds gets no line.
      ElementSpecification[] elemSpecs = TrinityUtil.getElementSpecs(visSpec);
      if (elemSpecs != null && elemSpecs.length > 0)
      {
        for (int i = 0; i < elemSpecs.length; i++)
        {
          if (elemSpecs[i] instanceof PointSpecification ||
              elemSpecs[i] instanceof LineSpecification ||
              elemSpecs[i] instanceof AreaSpecification ||
              elemSpecs[i] instanceof IntervalSpecification)
          {
            addInterpoltnLine(info, elemSpecs[i], null);
            break;
          }
        }
      }
    }
    info.setChartDirt(true);
    // Passes the ids gathered during this run so the new specs can be selected afterwards.
    postSelectionUpdate(info, 1,
                        25, mInterpolationToSelect);
  }

  /** Adds an interpolation line.
   */
  private void addInterpoltnLine(EditorInfo info, ElementSpecification spc, Integer indexObj)
  {
    // index stays -1 when no style index was selected.
    int i, index = -1;

    if (indexObj != null)
      index = indexObj.intValue();
    VisualizationSpecification visSpec = spc.getTop();
    GraphSpecification gS = (GraphSpecification)TrinityUtil.getParentSpecWithTagName(spc, "graph");
    // The returned type chooses the smoothing added below: 0 adds none, 1 and 2 use STEP_LEFT, and
    // 2 also shows discontinuities, 3 uses SPLINE, and any other nonzero type adds a smooth
    // statistic without setting a method.
    int type = TrinityUtil.getNextInterpolationType(gS, spc, false);

    ConditionalStyleSpecification[] clone = spc.getFacetStyles();
    // Counted before the new line is added to the graph. For example, 5 existing line specs give 5
    // % 4 = 1, so the smooth statistic is built from TrinityUtil.kTypes[1].
    int colorIndex = TrinityUtil.getSpecsByName(gS, "line").getLength() % 4;
    LineSpecification lS = new LineSpecification();
    lS.setName(UILocale.getLabel("LegendInterpoltnLine"));
    lS.setX(spc.getX());
    lS.setY(spc.getY());
    // create clones of this line's facet styles
    for (i = 0; i < clone.length; i++)
      lS.addFacetStyle((ConditionalStyleSpecification)clone[i].clone());
    // add clones of the statistics associated with the element
    StatisticSpecification[] styles = spc.getStatistics();
    for (i = 0; i < styles.length; i++)
    {
      lS.addStatistic((StatisticSpecification)styles[i].clone());
    }

    gS.addElement(lS);

    StyleSpecification lineStyle1 = new StyleSpecification();
    lineStyle1.setWidth(new Length("1pt"));
    StyleSpecification cstyle = spc.getStyle("");
    // Point elements lend their secondary color to the line; every other element lends its main
    // color.
    lineStyle1.setColor(spc instanceof PointSpecification ?
                         cstyle.getSecondaryColor() :
                         cstyle.getColor());
    TrinityUtil.setStyleForSpecification(visSpec, lS, lineStyle1, "");
    boolean shwBrk = false;
    if (type != 0)
    {
      SmoothStatisticSpecification statSpc = new SmoothStatisticSpecification(TrinityUtil.kTypes[colorIndex]);
      if (type == 1 || type == 2)
      {
        statSpc.setMethod(SmoothMethodType.STEP_LEFT);
        shwBrk = (type == 2);
      }
      else if (type == 3)
        statSpc.setMethod(SmoothMethodType.SPLINE);
      lS.addStatistic(statSpc);
    }
    // The mean summary is added after the cloned statistics and the optional smooth statistic, so
    // it comes last in the line's statistic list.
    SummaryStatisticSpecification sSpec = new SummaryStatisticSpecification();
    sSpec.setMethod(SummaryType.MEAN);
    lS.addStatistic(sSpec);
    lS.setBreakRepresentation(BreakRepresentationType.WINGS);
    // shwBrk is true only when type is 2.
    lS.setShowDiscontinuity(new Boolean(shwBrk ));
    lS.setCoordinates(spc.getCoordinates());
    Vector styles1 =  copyStyleAestheticSpec(spc, index);
    for (i = 0; i < styles1.size(); i++)
      lS.addAesthetic((AestheticSpecification)styles1.elementAt(i));
    AestheticSpecification aesSpc = null;
    LegendTargetSpecification tSpc = null;
    aesSpc = VariableUtil.getFirstSubgroupAestheticSpec(lS);
    VisSpecificationList legends = TrinityUtil.getSpecsByName(info.getVisualizationSpecification(), "legend");
    // With no legend in the chart, a default legend frame is created. If that legend has no style,
    // it gets an invisible style with fully transparent colors. In this branch only the line id is
    // queued for selection.
    if (legends.getLength() == 0)
    {
      LegendSpecification legendSpc = FrameUtil.addDefaultLegendFrameAsNeeded(
         lS, aesSpc, false, UILocale.getLabel("LegendDefaultTitle"), false);
      if (legendSpc.getStyle("") == null)
      {
        StyleSpecification invisibleStyle = new StyleSpecification();
        invisibleStyle.setVisible( Boolean.FALSE );
        invisibleStyle.setColor( new Color(0, 0, 0, 0));
        invisibleStyle.setSecondaryColor( new Color(0, 0, 0, 0));
        TrinityUtil.setStyleForSpecification(visSpec, legendSpc, invisibleStyle, "");
      }
    }
    else
    {
      // With legends present, only the first one gets the new target. The target points at the
      // line's first subgroup aesthetic, or at the line itself when there is none, and its id is
      // queued before the line id.
      LegendSpecification legendSpc = (LegendSpecification) legends.item(0);
      tSpc = new LegendTargetSpecification();
      if (aesSpc != null)
      {
        tSpc.setTarget(aesSpc);
      }
      else
        tSpc.setTarget(lS);
      legendSpc.addLegendTarget(tSpc);
      mInterpolationToSelect.add(tSpc.getId());
    }
    mInterpolationToSelect.add(lS.getId());
  }

  public void updateEnableState( EditorInfo info )
  {
    boolean pointID = (DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode() ||
                       RescaleChartAgent.inRescaleChartMode());
    boolean teditor = info.getTextEditor() != null;

    // Enabled only outside point identification, lasso and rescale modes, with no text editor
    // open, and when getEnableState allows it. Both cached actions get the same value.
    boolean enable = !pointID && !teditor && getEnableState(info);
    if (cachedAction != null)
      cachedAction.setEnabled(enable);
    if (m_cachedActionEx != null)
      m_cachedActionEx.setEnabled(enable);
  }

  public boolean getEnableState(EditorInfo info)
  {
    boolean showItem = false;
    VisualizationSpecification spec = info.getVisualizationSpecification();
    SelectionModel sel = (SelectionModel) info.getSelection();
    GraphSpecification gS = TrinityUtil.getGraphSpec(spec);

    // not available for 3D, dot plot, box plot and pie charts, nor when a
    // chart in the diagonal is selected
    if (sel != null &&
        !TrinityUtil.is3DChart(gS) && !TrinityUtil.isDotPlotChart(gS) &&
        !TrinityUtil.isBoxPlotChart(spec))
    {
      // A selected chart in the diagonal keeps the item disabled, and so does a pie chart.
      if (!isChartInDiagonalSelected(info))
        showItem = !TrinityUtil.isPieChart(gS);
    }
    return showItem;
  }

  /**
   * Clones the subgroup style aesthetics of the given element.
   * @return the cloned aesthetics
   */
  public Vector copyStyleAestheticSpec(final ElementSpecification element, int index)
  {
    int count = 0;
    Vector specifications = new Vector();
    AestheticSpecification[] currSpecs = element.getAestheticSpecifications();
    // Only subgroup style aesthetics are copied; any other aesthetic is skipped. The index
    // argument is not read.
    for (; count < currSpecs.length; count++)
    {
      if (!VariableUtil.isSubgroupStyleAesthetic(currSpecs[count]))
        continue;
      AestheticSpecification currSpec = (AestheticSpecification) currSpecs[count].clone();
      // The cycle is set on the clone, not on the element's own aesthetic, and uses the element's
      // top specification.
      VariablePaletteHelper.setAestheticCycle(element.getTop(), currSpec);
      // color aesthetics affect the main color of the line
      if (currSpec instanceof ColorAestheticSpecification)
      {
        ((ColorAestheticSpecification) currSpec).setAffect(ColorAffectType.MAIN);
      }
      specifications.add(currSpec);
    }
    return specifications;
  }

  /**
   * Builds size new styles. Only the style at index is visible, or all of them are visible when
   * index is -1. For example, index 2 and size 4 give false, false, true, false; an index outside
   * 0..size-1 other than -1 leaves all hidden.
   */
  StyleSpecification[] createStyleSpecifications(int index, int size)
  {
    StyleSpecification[] styles = new StyleSpecification[size];
    for (int i = 0; i < size; i++)
    {
      styles[i] = new StyleSpecification();
      if ((i == index) || (index == -1))
        styles[i].setVisible(new Boolean(true));
      else
        styles[i].setVisible(new Boolean(false));
    }
    return styles;
  }

}
