package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.ChartEditorFrame;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ImageComponent;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.component.SelectCasesDlg;
import com.qualara.charteditor.component.SelectCasesViewDlg;
import com.qualara.charteditor.datamodel.DataResolver;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentFactory;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.ResUtil;
import com.qualara.charteditor.util.ToggleDataUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.undo.CompoundEdit;

/**
 * DataIdentificationAgent : worker to mark (label) the data points or cases
 * picked with the mouse while in point identification mode.
 */
public class DataIdentificationAgent extends AgentWorker
    implements Constants, MouseListener, MouseMotionListener

{
  Cursor mPointIDCursor = null;

  MouseMotionListener[] mMotionListeners;
  MouseListener[] mMouseListeners;
  Cursor mSavedCursor = null;
  EditorInfo mInfo = null;
  /**
   * Static, so the mode flag is shared by all instances; clearPointIDMode drops the flag without
   * restoring listeners or cursor.
   */
  static boolean mPointIDMode = false;
  ChartEditorAction cachedAction = null;
  JPopupMenu mPopup = null;

  /**
   * Standard Constructor
   */
  public DataIdentificationAgent(IFactory theFactory)
  {
    super(theFactory);
    ImageIcon imageIcon = new ImageIcon(ResUtil.getImageResource("PointID.gif"));
    mPointIDCursor = Toolkit.getDefaultToolkit().createCustomCursor(
                       imageIcon.getImage(), new Point(15, 15), "PointID");
    mPopup = new JPopupMenu();
  }

  /**
   * Get the type of action supported
   */
  public Class getSpec() throws ClassNotFoundException
  {
    return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
  }
  /**
   * getActionId
   * Get the action Id
   * @return String
   */
  protected String getActionId()
  {
    return "MarkPoint";
  }

  /**
   * Return the action associated with this id
   * @param theActionId, String
   * @param theInfo, EditorInfo
   * @return ChartEditorAction
   */
  public Action getAction(String theActionId, EditorInfo theInfo)
  {
    if (theActionId.equals(getActionId())) {
      if (cachedAction == null) {
        // The action is created once and shared; 32751 is the same event id that create() accepts
        // for MarkPoint.
        cachedAction = new ChartEditorAction(theInfo, getActionId(), 32751);
        cachedAction.configureAction(true);
      }
      return cachedAction;
    }
    return null;
  }

  /**
   * Do something based on the creatorSpec passed.
   * This method should return null, since
   * this type of agent only effects the current spec
   * and does not add anything to the structure.
   * @param creatorSpec, Object
   */
  public Object create(Object creatorSpec)
  {
    Object newObject = null;

    EventState state = (EventState) creatorSpec;

    MenuItemEvent event = (MenuItemEvent) state.getEvent();

    if (event != null) {
      int modifierMask = 0;

      mInfo = state.getInfo();
      int id = event.getID();
      String command = event.getActionCommand();
      if ((id == 32751) || (command.equals("MarkPoint"))) {
        ImageComponent imageComponent = (ImageComponent)mInfo.getImageComponent();

        // Entering the mode swaps out every existing mouse and motion listener so only this agent
        // receives clicks; resetPointIDMode puts them back, so both arrays must stay set until
        // then.
        if (!mPointIDMode) {
          // Get the listeners, and remove them. Restore them when done.
          mMouseListeners = imageComponent.getMouseListeners();
          mMotionListeners = imageComponent.getMouseMotionListeners();
          for (int i = 0; i < mMouseListeners.length; i++)
            imageComponent.removeMouseListener(mMouseListeners[i]);
          for (int j = 0; j < mMotionListeners.length; j++)
            imageComponent.removeMouseMotionListener(mMotionListeners[j]);
          imageComponent.addMouseListener(this);
          imageComponent.addMouseMotionListener(this);
          mSavedCursor = imageComponent.getCursor();
          imageComponent.setCursor(mPointIDCursor);
          mPointIDMode = true;

          // The selection is cleared on entry so marks apply only to what is picked while in the
          // mode; the chart is flagged dirty only when something was deselected.
          if (mInfo.getSelection().clear(true)) {
            mInfo.setChartDirt(true);
          }

          mInfo.getPaletteMgr().enablePalette(false);  // disable unrelated palette button

        } else {
          resetPointIDMode(imageComponent);
          mInfo.getPaletteMgr().enablePalette(true);  // enable unrelated palette button
        }

        ChartEditorFrame theFrame = (ChartEditorFrame)mInfo.getFrame();
        theFrame.enableMenuItems(mInfo);

      }
      // Checked even after the MarkPoint branch, so a command matching both is not expected; the
      // guard keeps a second reset from hitting null arrays.
      if (command.equals("ResetPointID")) {   // may have been generated from keyboard action
        if (inPointIDMode()) {
          resetPointIDMode(mInfo.getImageComponent());
          mInfo.getPaletteMgr().enablePalette(true);  // enable unrelated palette button
          ((ChartEditorFrame)mInfo.getFrame()).enableMenuItems(mInfo);
        }
      }

    }
    return newObject;
  }


  public static boolean inPointIDMode()
  {
    return mPointIDMode;
  } // inPointIDMode()

  public static void clearPointIDMode()
  {
    mPointIDMode = false;
  } // clearPointIDMode()


  /**
   * Leaves point identification mode, restoring the saved
   * mouse listeners and cursor of the image component.
   */
  public void resetPointIDMode(ImageComponent imageComponent)
  {
    imageComponent.removeMouseListener(this);
    imageComponent.removeMouseMotionListener(this);
    // Requires a prior entry into point ID mode; with null listener arrays this loop throws, so
    // callers check inPointIDMode first.
    for (int i = 0; i < mMouseListeners.length; i++) {
      imageComponent.addMouseListener(mMouseListeners[i]);   // restore others
      mMouseListeners[i] = null;
    }
    for (int j = 0; j < mMotionListeners.length; j++) {
      imageComponent.addMouseMotionListener(mMotionListeners[j]);   // restore others
      mMotionListeners[j] = null;
    }
    mMouseListeners = null;
    mMotionListeners = null;
    imageComponent.setCursor(mSavedCursor);   // restore cursor
    mSavedCursor = null;
    // Cleared last so the flag stays true until listeners and cursor are restored.
    mPointIDMode = false;
  }

  /**
   * not used
   */
  public void mouseDragged(MouseEvent e)
  {
  }

  public void mouseMoved(MouseEvent e)
  {
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
  }

  /**
   * Toggles the label of the cases that fall in the area specified by the mouse click.
   * On a popup trigger, offers to go to the selected case instead.
   */
  public void mouseReleased(MouseEvent e)
  {
    Point point = e.getPoint();
    VisualizationSpecification visSpec = mInfo.getVisualizationSpecification();
    GraphSpecification graphSpec = TrinityUtil.getGraphSpec((VisualizationSpecification) visSpec);
    ISelectedItem selectedItem = ItemPickHelper.getInstance().pick(point, mInfo, false);
    // One-element out flag; selectCases sets it to 1 when the edit-mode dialog was shown, which
    // processGotoCase reads.
    int[] caseIds = { 0 };

    // Double clicks are ignored so a second release does not toggle the same cases back.
    if (selectedItem != null && e.getClickCount() <= 1) {   // select on single click only
      // A popup trigger never toggles labels; it only selects and offers the go-to-case action.
      if (e.isPopupTrigger()) {
        if (highlightSelection(selectedItem, true, caseIds)) {
          processGotoCase(e, caseIds);

        }
        return;
      } else {      // left-click
        highlightSelection(selectedItem, false, caseIds);
      }

      int labelOrErrorBarCreated = 0;

      String selectedElementId = selectedItem.getName();
      if (selectedElementId != null) {
        Specification selectedElementSpec = visSpec.getSpecification(selectedElementId);
        boolean isIntervalOrMultipleDropLine = false;
        if (selectedElementSpec instanceof IntervalSpecification) {
          IntervalSpecification intervalSpec = (IntervalSpecification)selectedElementSpec;
          isIntervalOrMultipleDropLine = (!TrinityUtil.hasIntervalRangeChart(intervalSpec)) ||
                                         (TrinityUtil.hasErrorBarChart(intervalSpec));
        }
        if (selectedElementSpec != null) {
          boolean useFullSelection = false;
          if ((selectedElementSpec instanceof IntervalSpecification) ||
              (TrinityUtil.isPieChart(graphSpec)) ||
              (selectedElementSpec instanceof PointSpecification) ||
              (selectedElementSpec instanceof LineSpecification) ||
              (selectedElementSpec instanceof SchemaSpecification) ||
              (selectedElementSpec instanceof AreaSpecification)) {
            // The compound edit is registered before any spec change so adding the label and
            // toggling values undo as one step; every exit after this must call end().
            CompoundEdit compEdit = new CompoundEdit();   // Group undo's together
            mInfo.getUndoManager().addEdit(compEdit);
            mInfo.getUndoManager().addSpecUndo();
            ElementSpecification elementSpec = null;
            // get first point to toggle on
            if ((selectedElementSpec instanceof LineSpecification) ||
                (selectedElementSpec instanceof AreaSpecification)) {
              elementSpec = (ElementSpecification)selectedElementSpec;
              ElementSpecification pointSpec = (ElementSpecification)TrinityUtil
                              .getFirstSpecByName((AbstractSpecification)selectedElementSpec.getParent(),"point");
              if (pointSpec != null) {   // grab first point
                if (!ToggleDataUtil.sharesChildElementVariables(elementSpec, pointSpec)) {
                  // When the point element uses other variables than the line or area, the pick is
                  // redone against the points so the cases match the point marks.
                  selectedItem = ItemPickHelper.getInstance().pick(point, mInfo, true);   // redo select to tailor selection over the points
                  if (selectedItem == null) {
                    // Ends the compound edit before returning.
                    compEdit.end();
                    return;
                  }
                } else {   // grab all the cases in the line/area
                  // Points share the line's variables, so every case of the picked line or area is
                  // toggled without asking.
                  useFullSelection = true;
                }
                elementSpec = pointSpec;
              } else {
                elementSpec = ToggleDataUtil.getPointElementForLine((ElementSpecification)elementSpec, true);
              }
            } else {
              elementSpec = (ElementSpecification)selectedElementSpec;
            }
            LabelingSpecification labelSpec = ToggleDataUtil.getLabeling(elementSpec, false, false);   // see if labeling exists
            if (labelSpec == null) {
              // Adding a labeling spec changes the chart, so a refresh is forced even if no case
              // ends up toggled.
              labelOrErrorBarCreated = 1;   // will refresh chart
              labelSpec = ToggleDataUtil.getLabeling(elementSpec, true, isIntervalOrMultipleDropLine);
              // The new label starts hidden; visibility then comes from the toggle variable per
              // case.
              ElementUtil.setVisibility(labelSpec, "", false);
              elementSpec.addAesthetic(labelSpec);  // add label spec
            }
            if (labelSpec == null) {
              compEdit.end();
              return;
            }

            // Find the toggle variable
            SourceVariableSpecification toggleVarSpec =
              ToggleDataUtil.getToggleVariable(null, visSpec, labelSpec, false);
            EditorInfo theInfo = this.mInfo;
            DataResolverEx resolver = EditorInfo.getDataResolver();

            // The toggle variable is created hidden only when missing, so later clicks reuse the
            // same column.
            if (toggleVarSpec == null) {
              // Create the hidden toggle variable
              toggleVarSpec = ToggleDataUtil.getToggleVariable(resolver, visSpec, labelSpec, true);
            }
            int[] caseIDs;
            // Interval, drop-line and full-selection picks toggle all picked cases; other charts
            // go through selectCases, which here never shows a dialog because isMultiSelection is
            // false.
            if ((isIntervalOrMultipleDropLine) ||
                (TrinityUtil.hasDropLineChart(graphSpec)) ||
                (useFullSelection)) {
              caseIDs = selectedItem.getCases();
            } else {
              // Ask which cases to toggle on
              caseIDs = selectCases(selectedItem.getCases(), elementSpec, graphSpec, false, false, null);
            }

            for (int k = 0; k < caseIDs.length; k++) {
              toggleCase(resolver, caseIDs[k], toggleVarSpec);
              labelOrErrorBarCreated = 1;
            }
            labelSpec.setConnectingLines(Boolean.FALSE);   // no lines needed
            compEdit.end();
          }
        }
        if (labelOrErrorBarCreated == 1) {
          mInfo.setChartDirt(true);
          mInfo.setDataDirty(true);
          mInfo.getPaletteMgr().regenerateSelectionHighlights();
          // Event id 0 asks the scheduler to refresh after the spec and data changes.
          mInfo.getEventScheduler().actionPerformed(new MenuItemEvent( this, 0));
        }
      }
    }
  }  // mouseReleased()

  /**
   * not used
   */
  public void mouseEntered(MouseEvent e)
  {
  }

  /**
   * not used
   */
  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * Toggles case mark
   * @param caseId, int
   */
  private void toggleCase(DataResolverEx resolver, int caseId, SourceVariableSpecification varSpec)
  {
    if (varSpec != null) {
      String name = varSpec.getSourceName();

      // With a loaded data source the toggle goes through the resolver; an empty resolver falls
      // back to the data embedded in the chart specification.
      if ((resolver != null) && (resolver.size() > 0)) {
        String value = resolver.getValue(name, caseId);
        // Any value other than "0", or a missing value, counts as marked; "1" becomes "0" and null
        // or "0" becomes "1", so repeated clicks alternate the mark.
        resolver.setDataValue(name, caseId, new String(((value == null) || (value.equals("0")))
                          ? "1" : "0"), true);   // toggle value
      } else {
        // deal with it in the data embedded in spec
        EmbeddedSourceSpecification embeddedSpec =
              TrinityUtil.findFirstEmbeddedSourceSpec(varSpec.getTop());
        if (embeddedSpec != null) {
          String value = DataResolver.getDataValue(embeddedSpec, name, caseId);
          DataResolver.setDataValue(embeddedSpec, name, caseId,
                      new String(((value == null) || (value.equals("0"))) ? "1" : "0"), mInfo);   // toggle value
        }
      }
    }
  }

  /**
   * Removes duplicate case ids keeping first-seen order, e.g. {4, 7, 4} becomes {4, 7}, and
   * optionally lets the user narrow several cases down in a dialog.
   */
  int[] selectCases(int[] caseIDs, ElementSpecification elementSpec, GraphSpecification graphSpec,
                           boolean isEditMode, boolean isMultiSelection, int[] caseIdsSelectedForEdit)
  {
    int[] currentCases = caseIDs;
    Vector newCases = new Vector();
    int j;

    // Strip out duplicates.
    for (j = 0; j < currentCases.length; j++) {
      Integer num = new Integer(currentCases[j]);
      if (!newCases.contains(num)) {
        newCases.add(num);
      }
    }

    // The array is rebuilt only when duplicates were found; otherwise the caller's array is
    // returned as is.
    if (newCases.size() < currentCases.length) {
      currentCases = new int[newCases.size()];
      for (j = 0; j < newCases.size(); j++) {
        currentCases[j] = ((Integer)newCases.get(j)).intValue();
      }
    }

    JFrame theFrame = (JFrame)mInfo.getFrame();

    // Let the user choose when several cases are picked
    if ((isMultiSelection) && (currentCases.length > 1) && !TrinityUtil.isSimpleHistogramChart(graphSpec)) {
      DataSpecification dataSpec = null;
      Vector v = getLabelingVariables(elementSpec);
      if (v.size() > 0) {
        VariableSpecification varSpec = (VariableSpecification)v.get(0);
        dataSpec = varSpec.getSource();
      }
      if (dataSpec != null) {
        if (isEditMode) {
          SelectCasesViewDlg selectDialog = new SelectCasesViewDlg(theFrame, mInfo, currentCases, v);
          selectDialog.setVisible(true);
          currentCases = selectDialog.getCases();
          // caseIdsSelectedForEdit must be non-null whenever isEditMode and isMultiSelection are
          // both true.
          caseIdsSelectedForEdit[0] = 1;
        } else {
          SelectCasesDlg selectDialog = new SelectCasesDlg(theFrame, mInfo, currentCases, v);
          selectDialog.setVisible(true);
          currentCases = selectDialog.getCases();
        }
      }
    }

    return currentCases;
  }

  /**
   * Get the case number variable and the labeling variables of the chart
   * @param elementSpec, ElementSpecification
   * @return Vector
   */
  private Vector getLabelingVariables(ElementSpecification elementSpec)
  {
    // The case number variable, if any, is put first, followed by each distinct labeling variable
    // of the whole chart.
    Vector v = new Vector();

    // case number variable comes first
    VariableSpecification caseNumSpec = getCaseIDVar(elementSpec);
    if (caseNumSpec != null) {
      v.add(caseNumSpec);
    }

    VisSpecificationList labelings = TrinityUtil.getSpecsByName(elementSpec.getTop(), "labeling");
    for (int i = 0; i < labelings.getLength(); i++) {
      LabelingSpecification labelingSpec = (LabelingSpecification)labelings.item(i);
      VariableSpecification variable = labelingSpec.getVariable();
      if ((variable != null) && (variable != null)) {
        if (!v.contains(variable)) {
          v.add(variable);
        }
      }
    }
    return v;
  }

  /**
   * Tries to get the casenumber variable to use for label
   * @param elementSpec, ElementSpecification
   * @return VariableSpecification
   */
  private VariableSpecification getCaseIDVar(ElementSpecification elementSpec)
  {
    VariableSpecification caseNumSpec = VariableUtil.findVariable(elementSpec, "$CASENUM");
    // Only a case number variable created by "external_system" is used; a missing one yields
    // null.
    if ((caseNumSpec != null) && !("external_system".equals(caseNumSpec.getCreator()))) {
      caseNumSpec = null;
    }
    return caseNumSpec;
  }

  /**
   * Check for proper state to enable the palette button
   * @param newInfo, EditorInfo
   */
  public void updateEnableState(EditorInfo newInfo)
  {
    boolean disableMode =
       ((LassoSelectAgent.inLassoSelectMode()) || (RescaleChartAgent.inRescaleChartMode())) ? true : false;
    boolean legendEditorOpen = (newInfo.getTextEditor() != null) ? true : false;
    // An open text editor, lasso mode or rescale mode disables the action regardless of chart
    // type.
    boolean enableState = (!(disableMode || legendEditorOpen)) ? getEnableState(newInfo) : false;
    if (cachedAction != null) {
      cachedAction.setEnabled(enableState);
    }
  }

  /**
   * Checking the State should simply be a test to
   * see if the type of Chart supports this feature.
   * @return boolean
   */
  public boolean getEnableState(EditorInfo infos)
  {
    boolean selected = true;
    VisualizationSpecification visSpec = infos.getVisualizationSpecification();

    // Binned points, simple histograms, true 3D bars, diagonal selections and aggregated charts
    // cannot map a mark to single cases, so marking is disabled for them.
    if (TrinityUtil.isPointBinning((VisualizationSpecification)visSpec)) {
      selected = false;
    } else if (TrinityUtil.isSimpleHistogramChart((VisualizationSpecification)visSpec)) {
      selected = false;
    } else {
      GraphSpecification graphSpec = TrinityUtil.getGraphSpec(visSpec);
      if (TrinityUtil.isTrue3DBarChart(graphSpec)) {
        selected = false;
      }
    }
    // Can't mark points in area represented by diagonal selected
    if (isChartInDiagonalSelected(infos)) {
      selected = false;
    }

    // Disable Point Marking for chart with count or % aggregation
    if (TrinityUtil.isAggregatedChart(visSpec)) {
        selected = false;
    }
    return selected;
  } // getEnableState()


/**
   * Offers to go to the selected case
   */
  private void processGotoCase(MouseEvent e, int[] caseIdsSelectedForEdit)
  {
    // After the edit-mode dialog the go-to-case event is sent directly instead of showing the
    // popup.
    if (caseIdsSelectedForEdit[0] == 1) {   // opened "Select cases" dialog
      mInfo.getEventScheduler().actionPerformed(
                  new MenuItemEvent(this, 32715));
      return;
    }

    // The popup is built once and reused; a factory that is not an AgentFactory leaves it empty
    // and it is shown empty.
    if (mPopup.getComponentCount() == 0) {     // build the popup menu once
      IFactory theFactory = mInfo.getFactory();
      if (theFactory instanceof AgentFactory) {
        AgentFactory agentFactory = (AgentFactory)theFactory;

        try {
          // Add the go to case action
          mPopup.add(agentFactory.getActionEx("GotoCase", mInfo, ""));
          // Now enable/disable it
          AgentWorker menuWorker = agentFactory.getWorkerByActionId("GotoCase", mInfo);
          if (menuWorker != null) {
            menuWorker.updateEnableState(mInfo);
          }
        } catch (Exception exc) {
          CETracer.printStackTrace(exc, MyEditor.debug);
        }
      }
    }

    mPopup.show(e.getComponent(), e.getX(), e.getY());
  }

/**
   * Mark selection or return false (if no cases remain selected)
   * @param selectedItem, ISelectedItem
   * @return boolean
   */
  private boolean highlightSelection(ISelectedItem selectedItem, boolean isEditMode, int[] caseIdsSelectedForEdit)
  {
    boolean haveCases = true;

    String selectedElementId = selectedItem.getName();
    if (selectedElementId != null) {
      VisualizationSpecification visSpec = mInfo.getVisualizationSpecification();
      Specification selectedElementSpec = visSpec.getSpecification(selectedElementId);
      if (selectedElementSpec != null) {
        // limit enumeration to element types:
        if ((selectedElementSpec instanceof PointSpecification) ||
            (selectedElementSpec instanceof SchemaSpecification)) {
          int[] currentCases = selectCases(selectedItem.getCases(), (ElementSpecification)selectedElementSpec,
                                        (GraphSpecification)selectedElementSpec.getParent(),
                                        isEditMode, true, caseIdsSelectedForEdit);
          selectedItem.setCases(currentCases);
          if (currentCases.length == 0) {
            haveCases = false;
          }
        }
      }
      if (haveCases) {
        // Mark selection on chart for visual feedback
        selectedItem.setSelectionType(3);
        mInfo.getSelection().select(selectedItem, true);
        mInfo.setRenderNeeded(true);
      }
    }

    return haveCases;
  }

} // class DataIdentificationAgent
