package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.events.SelectItemAtPointEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.FrameUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * The agent to create a floating text in the chart canvas.
 * This floating text is actually a specification frame with label as child.
 */
public class FloatingTextAgent extends AgentWorker implements Constants
{
  /**
   * Horizontal step, in percent of the chart, between stacked textboxes.
   */
  private static final float SHIFT_IN_PERCENT = 3f;

  /**
   * Left 12%, top 5%, width 76% and height 5%, so the right edge is at 88% and the bottom at 10%.
   */
  public static final Rectangle2D TEXTBOX_FRAME_DEFAULT_RECT = new Rectangle2D.Double(12.0, 5.0, 76.0, 5.0);
  private ChartEditorAction cachedAction = null;
  private ChartEditorAction m_cachedActionEx = null;

  public FloatingTextAgent(IFactory factory)
  {
    super(factory);
  }

  /**
   * Adds a new textbox frame to the chart and selects its label.
   */
  public Object create(Object e) throws Exception
  {
    EventState eState = (EventState)e;
    MenuItemEvent event = (MenuItemEvent)eState.getEvent();
    if (event instanceof MenuItemEvent)
    {
      EditorInfo eInfo = eState.getInfo();

      int eventID = event.getID();
      String cmd = event.getActionCommand();

      if (eventID == 32744 || cmd.equals("FloatingText"))
      {
        // The undo point is set before any change to the specification so the whole textbox
        // insertion undoes as one step.
        eInfo.getUndoManager().addSpecUndo();
        VisualizationSpecification visSpec = eInfo.getVisualizationSpecification();

        //Get new location/size of the new frame, then create the new specification frame.
        Rectangle2D newRect = getNewTextboxFrameRect(visSpec);
        LabelFrameSpecification newTextboxFrame = createNewTextboxFrame(visSpec, newRect);

        // Put new specification frame into FrameSpecifications.
        ContainerFrameSpecification outerFrame = FrameUtil.getOuterFrame(visSpec);
        outerFrame.addFrame(newTextboxFrame);

        // Put new textbox as extension.
        ExtensionResolver.putInExtension(visSpec, "textbox", newTextboxFrame.getId(), true);

        // Show palette window.
        eInfo.getPaletteMgr().showPaletteWin();

        // Look up the item info of the new label.
        String textEditorID = newTextboxFrame.getLabelChild().getId();
        ItemInfo textEditorItemInfo = null;
        try
        {
          textEditorItemInfo = ItemPickHelper.getInstance().getItemInfoById(textEditorID, null, eInfo);
        }
        catch (Exception ex)
        {
          CETracer.printStackTrace(ex, MyEditor.debug);
          // If the new label cannot be looked up the frame stays added, but it is neither selected
          // nor marked dirty.
          return null;
        }
        
        eInfo.getFrame().requestFocus();
        // Select the label
        // (fire select events at a point around the center of the label)
        Dimension labelSize = (Dimension) textEditorItemInfo.get(ItemInfo.SIZE_KEY);
        Point labelPosition = (Point) textEditorItemInfo.get(ItemInfo.POSITION_KEY);
        if (labelPosition != null && labelSize != null)
        {
          // Center of the label, for example position (100, 40) and size 80x20 give the point
          // (140, 50).
          Point targetPos = new Point(labelPosition.x + labelSize.width / 2, labelPosition.y
              + labelSize.height/2);
          SelectItemAtPointEvent sievent = new SelectItemAtPointEvent(targetPos, false, false, false);
          eInfo.getEventScheduler().actionPerformed(sievent);
          // The same event is sent again after the events already queued, once the label can be
          // picked at its new place.
          SwingUtilities.invokeLater(new Runnable() { public void run() {
          // fire the event a second time, later on the event thread
          eInfo.getEventScheduler().actionPerformed(sievent);
          }});
        }
        eInfo.setChartDirt(true);
        eInfo.setRenderNeeded(true);
        eInfo.getPaletteMgr().regenerateSelectionHighlights();
        
        // Put view port of scroll pane to top
        JViewport colorPanelViewPort = eInfo.getEditor().getScrollPane().getViewport();
        colorPanelViewPort.setViewPosition(new Point(0, 0));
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
    return "FloatingText";
  }

  public Action getAction(String cmd, EditorInfo eInfo)
  {
    if (cmd.equals(getActionId()))
    {
      if (cachedAction == null)
      {
        cachedAction = new ChartEditorAction(eInfo, getActionId(), 32744);
        cachedAction.configureAction(true);
      }
      return cachedAction;
    }

    return null;
  }
  
  public Action getActionEx(String cmd, EditorInfo eInfo, String addInfo)
  {
    if (cmd.equals(getActionId()))
    {
      if (m_cachedActionEx == null)
      {
        m_cachedActionEx = new ChartEditorAction(eInfo, getActionId(), 32744);
        m_cachedActionEx.configureActionEx(true, addInfo);
      }
      return m_cachedActionEx;
    }

    return null;
  }

  /**
   * Enables the action only outside point ID, lasso select and rescale modes,
   * when no text is being edited and getEnableState allows it.
   */
  public void updateEnableState(EditorInfo feInfo)
  {
    boolean inPointIDMode = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode() || RescaleChartAgent.inRescaleChartMode();
    boolean isEditMode = feInfo.getTextEditor() != null ? true : false;
    boolean newState = (! inPointIDMode && ! isEditMode && getEnableState(feInfo));

    if (cachedAction != null)
    {
      cachedAction.setEnabled(newState);
    }
  }

  /**
   * Returns false if a chart in the diagonal is selected, true otherwise.
   */
  public boolean getEnableState(EditorInfo feInfo)
  {
    return !isChartInDiagonalSelected(feInfo);
  }

  /**
   * New specification frame location
   * (1)If there is no textbox frame, use the default location;
   * (2)Otherwise take the lowest existing textbox frame as reference: place the new frame just below it
   *    if it still fits within 100%, and shift it right by SHIFT_IN_PERCENT if its right side
   *    plus the shift stays within 100%.
   */
  private Rectangle2D getNewTextboxFrameRect(VisualizationSpecification visSpec)
  {
    Rectangle2D newFrameRect2D = null;
    LabelFrameSpecification referenceFrame = (LabelFrameSpecification)getBottomTextboxFrame(visSpec);
    if (null != referenceFrame)
    {
      // Get the size of last specification frame.
      LocationSpecification refBottomLocation = FrameUtil.getLocationByPart(referenceFrame, LocationPartType.BOTTOM);
      Length refBottomLength = refBottomLocation.getFixedValue();
      LocationSpecification refLeftLocation = FrameUtil.getLocationByPart(referenceFrame, LocationPartType.LEFT);
      Length refLeftLength = refLeftLocation.getFixedValue();
      LocationSpecification refRightLocation = FrameUtil.getLocationByPart(referenceFrame, LocationPartType.RIGHT);
      Length refRightLength = refRightLocation.getFixedValue();
      LocationSpecification refTopLocation = FrameUtil.getLocationByPart(referenceFrame, LocationPartType.TOP);
      Length refTopLength = refTopLocation.getFixedValue();

      // The names are swapped on purpose: the stored TOP location holds the smaller y of the
      // rectangle and BOTTOM the larger, so "top" here is the larger value and the new frame
      // begins where the reference frame ends.
      float newFrameTop = refBottomLength.getValue();
      float newFrameLeft = refLeftLength.getValue();
      float newFrameRight = refRightLength.getValue();
      float newFrameBottom = refTopLength.getValue();
      float frameWidth = newFrameRight - newFrameLeft;
      // Positive height, for example bottom 10 and top 5 give height 5.
      float frameHeight = newFrameTop - newFrameBottom;
      // Set position of new frame.
      if ((newFrameRight + SHIFT_IN_PERCENT <= 100f) && (newFrameTop + frameHeight <= 100f))
      {
        // Place the new frame below the reference frame, shifted to the right.
        newFrameBottom = newFrameTop;
        newFrameLeft += SHIFT_IN_PERCENT;
      }
      else if ((newFrameRight + SHIFT_IN_PERCENT > 100f) && (newFrameTop + frameHeight <= 100f))
      {
        newFrameBottom = newFrameTop;
      }
      else if ((newFrameRight + SHIFT_IN_PERCENT <= 100f) && (newFrameTop + frameHeight > 100f))
      {
        // When the frame would run past 100% it stays at the reference's vertical position and
        // only shifts right; if neither fits it overlaps the reference exactly.
        newFrameLeft += SHIFT_IN_PERCENT;
      }

      newFrameRect2D = new Rectangle2D.Double(newFrameLeft, newFrameBottom, frameWidth, frameHeight);
    }
    else
    {
      newFrameRect2D = TEXTBOX_FRAME_DEFAULT_RECT;
    }

    return newFrameRect2D;
  }

  /**
   * Get the textbox frame with the largest top location.
   * If there is no frame with a valid location, return null.
   */
  private FrameSpecification getBottomTextboxFrame(VisualizationSpecification visSpec)
  {
    FrameSpecification bottomFrame = null;
    // Despite its name this holds the largest TOP value seen, which is the frame placed lowest on
    // the chart.
    double refBottomLength = 0.0;
    int index = -1;

    // Find all textbox frames
    LinkedList textboxOfFrame = ExtensionResolver.findTheSpecs(visSpec, "textbox");

    for (int i=0; null != textboxOfFrame && i<textboxOfFrame.size(); i++)
    {
      FrameSpecification currentFrame = (FrameSpecification)textboxOfFrame.get(i);
      LocationSpecification bottomLocation = FrameUtil.getLocationByPart(currentFrame, LocationPartType.TOP);

      if (null != bottomLocation && null != bottomLocation.getFixedValue())
      {
        float bottomTopLength = bottomLocation.getFixedValue().getValue();

        // Only index 0 seeds the reference; if frame 0 has no fixed location the running maximum
        // starts at 0.0, and a lower frame whose value is 0 is never picked.
        if (0 == i)
        {
          refBottomLength = bottomTopLength;
          index = i;
        }

        if (bottomTopLength > refBottomLength)
        {
          refBottomLength = bottomTopLength;
          index = i;
        }
      }
    }

    if (index >= 0)
    {
      bottomFrame = (FrameSpecification)textboxOfFrame.get(index);
    }

    return bottomFrame;
  }

  public static LabelFrameSpecification createNewTextboxFrame(VisualizationSpecification visSpec, Rectangle2D rect)
  {
    LabelFrameSpecification frameChild = new LabelFrameSpecification();

    // Add new frame to specification chart.
    FrameUtil.addLocation(frameChild, LocationPartType.LEFT, rect.getX() + "%");
    // The rectangle's y is stored as TOP and its max y as BOTTOM, so y grows downward in percent
    // of the chart.
    FrameUtil.addLocation(frameChild, LocationPartType.TOP, rect.getY() + "%");
    FrameUtil.addLocation(frameChild, LocationPartType.RIGHT, rect.getMaxX() + "%");
    FrameUtil.addLocation(frameChild, LocationPartType.BOTTOM, rect.getMaxY() + "%");

    StyleSpecification frameStyle = new StyleSpecification();
    // Set the frame transparent, thus there is no border for textbox in diagram.
    frameStyle.setColor(new Color(0, true));
    frameStyle.setSecondaryColor(new Color(0, true));
    TrinityUtil.setStyleForSpecification(visSpec, frameChild, frameStyle, "");

    // Add the default label to frame.
    String text = UILocale.getLabel("TextboxInitialValue");
    LabelSpecification newLabel = new LabelSpecification(text);

    // Set the default font for text label.
    StyleSpecification labelStyle = new StyleSpecification();
    labelStyle.setFontSize(new Length("11pt"));
    TrinityUtil.setStyleForSpecification(visSpec, newLabel, labelStyle, "");
    frameChild.setLabelChild(newLabel);

    return frameChild;
  }
}
