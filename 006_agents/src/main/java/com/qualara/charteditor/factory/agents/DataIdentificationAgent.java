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
import com.qualara.charteditor.palettes.VariablePaletteHelper;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ColorDecoder;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.ResUtil;
import com.qualara.charteditor.util.ToggleDataUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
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
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;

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
 * this class is to identify the individual element
 */
public class DataIdentificationAgent extends AgentWorker implements Constants, MouseListener, MouseMotionListener {

    static boolean mPointIDMode = false;
    Cursor mPointIDCursor = null;
    MouseMotionListener[] mMotionListeners;
    MouseListener[] mMouseListeners;
    Cursor mSavedCursor = null;
    EditorInfo mInfo = null;
    ChartEditorAction cachedAction = null;
    JPopupMenu mPopup;

    /**
     * constructor
     * @param factory IFactory
     */
    public DataIdentificationAgent(IFactory factory) {
        super(factory);
        
        // messy stuff for cursor
        ImageIcon cursor = new ImageIcon(ResUtil.getImageResource("PointID.gif"));
        // The cursor hotspot is set at (15, 15), which is taken as the click point.
        mPointIDCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursor.getImage(),
                new Point(15, 15), "PointID");
        mPopup = new JPopupMenu();
    }

    /**
     * getSpec
     * @return Class
     * @exception java.lang.ClassNotFoundException
     */
    public Class getSpec() throws ClassNotFoundException {
        return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
    }

    /**
     *  return the action name
     * @return the action id of this agent
     */
    protected String getActionId() {
        return "MarkPoint";
    }

    /**
     * getAction - creates a ChartEditorAction if one is not cached and returns it
     * when the requested action ID is this agent's action ID. The 3rd parameter of
     * the ChartEditorAction constructor is the event ID.
     * @param actionID The action to be retrieved
     * @param info The current editor state
     * @return Action
     */
    public Action getAction(String actionID, EditorInfo info) {
        Action action = null;
        if (actionID.equals(getActionId())) {
            if (null == cachedAction) {
                cachedAction = new ChartEditorAction(info, getActionId(), 32751);
                cachedAction.configureAction(true);
            }
            action = cachedAction;
        }
        return action;
    }

    /**
     *  toggles point ID mode on the mark point command and turns it off on the reset command
     * @param o EventState
     * @return Object
     */
    public Object create(Object o) {
        Object result = null;
        //check that its a valid menu item, toolbar button event - check commands
        EventState es = (EventState) o;
        MenuItemEvent itemEvent = (MenuItemEvent) es.getEvent();

        // A null event does nothing. In that case mInfo keeps whatever value an earlier event left
        // in it.
        if (itemEvent != null) {
            mInfo = es.getInfo(); // save the info for event handling
            int eventID = itemEvent.getID();
            String command = itemEvent.getActionCommand();
            // Either the event ID or the command string enters or leaves the mode. The same ID,
            // 32751, is given to the cached action in getAction.
            if (eventID == 32751 || command.equals("MarkPoint")) {
                ImageComponent imageComponent = mInfo.getImageComponent();
                if (inPointIDMode()) {
                    resetPointIDMode(imageComponent);
                    mInfo.getPaletteMgr().enablePalette(true);
                }
                else { 
                    // set new mouse handle
                    mMouseListeners = imageComponent.getMouseListeners();
                    mMotionListeners = imageComponent.getMouseMotionListeners();
                    for (int i = 0; i< mMouseListeners.length; i++) {
                        imageComponent.removeMouseListener(mMouseListeners[i]);
                    }
                    for (int i = 0; i < mMotionListeners.length; i++) {
                        imageComponent.removeMouseMotionListener(mMotionListeners[i]);
                    }
                    imageComponent.addMouseListener(this);
                    imageComponent.addMouseMotionListener(this);
                    // The cursor is saved before it is replaced, so that resetPointIDMode can
                    // restore the exact cursor the component had.
                    mSavedCursor = imageComponent.getCursor();
                    imageComponent.setCursor(mPointIDCursor);
                    // The mode flag is static, so it is shared by every instance of this agent,
                    // while the saved listeners and cursor belong to this instance only.
                    mPointIDMode = true;
                    // Clearing the selection marks the chart dirty only when something was
                    // actually deselected.
                    if (mInfo.getSelection().clear(true)) {
                        mInfo.setChartDirt(true);
                    }
                    mInfo.getPaletteMgr().enablePalette(false);
                }
                ((ChartEditorFrame) mInfo.getFrame()).enableMenuItems(mInfo);
            }
            // A reset command only acts when the mode is on. If the same event also matched
            // MarkPoint and turned the mode off above, this test is false, so the listeners are
            // not restored twice.
            if (command.equals("ResetPointID") && inPointIDMode()) {
                resetPointIDMode(mInfo.getImageComponent());
                mInfo.getPaletteMgr().enablePalette(true);
                ((ChartEditorFrame) mInfo.getFrame()).enableMenuItems(mInfo);
            }
        }
        // always null
        return result;
    }

    /**
     * check if the user is doing a PointID-ing. 
     * @return true if in PointID mode, else false
     */
    public static boolean inPointIDMode() {
        return mPointIDMode;
    }

    /**
     * clear PointID mode
     */
    public static void clearPointIDMode() {
        mPointIDMode = false;
    }

    /**
     * common code to turn off point ID mode
     * @param component ImageComponent
     */
    public void resetPointIDMode(ImageComponent component) {
        // This agent is detached before the saved listeners are re-added, so that it never handles
        // events alongside the normal handlers.
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);

        // Restores the listeners saved when point ID mode was entered, so it must only run after
        // that entry; if mMouseListeners is null here, the loop throws. Each slot is nulled after
        // it is re-added so the array keeps no stale references.
        for (int i = 0; i < mMouseListeners.length; i++) {
            component.addMouseListener(mMouseListeners[i]);
            mMouseListeners[i] = null;
        }
        for (int i = 0; i < mMotionListeners.length; i++) {
            component.addMouseMotionListener(mMotionListeners[i]);
            mMotionListeners[i] = null;
        }
        mMouseListeners = null;
        mMotionListeners = null;

        component.setCursor(mSavedCursor);
        mSavedCursor = null;
        mPointIDMode = false;
    }

    // ----------------------------- event listeners -----------------------------

    /**
     * mouse dragged
     * @param e MouseEvent
     */
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * mouse moved
     * @param e MouseEvent
     */
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * mouse clicked
     * @param e MouseEvent
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * action on mouse pressed
     * @param e MouseEvent
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * action on mouse release
     * @param e MouseEvent
     */
    public void mouseReleased(MouseEvent e) {
        Point point = e.getPoint();
        VisualizationSpecification vizSpec = mInfo.getVisualizationSpecification();
        GraphSpecification gSpec = TrinityUtil.getGraphSpec(vizSpec);
        ISelectedItem selectedItem = ItemPickHelper.getInstance().pick(point, mInfo, false);
        // One-slot array used as an out parameter. selectCases sets it to 1 when the case view
        // dialog was used from the popup, and processGotoCase reads it.
        int[] gotoFlag = {0};

        // Double clicks and misses are ignored; only the first click on a picked item counts.
        if (selectedItem != null && e.getClickCount() <= 1) {
            ElementSpecification elemSpec;

            // A popup trigger only highlights the item and offers Go to Case. The case toggling
            // below runs only on a plain release.
            if (e.isPopupTrigger()) {
                if (highlightSelection(selectedItem, true, gotoFlag)){
                    processGotoCase(e, gotoFlag);
                }
            } else {
                highlightSelection(selectedItem, false, gotoFlag);

                int modTotal = 0;
                String elemName = selectedItem.getName();
                if (elemName != null) {
                    Specification spec = vizSpec.getSpecification(elemName);
                    boolean suppressConnectingLines = false;
                    
                    // Suppress connecting lines on interval elements unless this is a
                    // range chart without an error bar statistic.
                    IntervalSpecification intervalSpec;
                    if (spec instanceof IntervalSpecification) {
                        intervalSpec = (IntervalSpecification)spec;
                        // Example: on a range interval chart with no error bar statistic this
                        // gives false, so connecting lines are kept. On any other interval element
                        // it gives true, and the picked cases are toggled as they are, without the
                        // case selection step.
                        suppressConnectingLines = !((TrinityUtil.hasIntervalRangeChart(intervalSpec)
                                && !TrinityUtil.hasErrorBarChart(intervalSpec)));
                    }
                    
                    if (spec != null && (spec instanceof IntervalSpecification || TrinityUtil.isPieChart(gSpec) || 
                            (spec instanceof PointSpecification) || (spec instanceof LineSpecification) ||
                            (spec instanceof SchemaSpecification) || (spec instanceof AreaSpecification))) {

                        // Add a CompoundEdit that we can use to delay firing an
                        // undoable edit action until we're completely done.  We always
                        // can end this edit if we reach the end of this block, though.
                        CompoundEdit ce = new CompoundEdit();
                        // The compound edit is added before the spec undo is recorded, so the
                        // recorded change lands inside it. Every path that leaves this block after
                        // this point must call ce.end().
                        mInfo.getUndoManager().addEdit(ce);
                        
                        // Save edit for undo redo
                        mInfo.getUndoManager().addSpecUndo();

                        elemSpec = (ElementSpecification) spec;
                        if ((spec instanceof LineSpecification) || (spec instanceof AreaSpecification)) {
                            // For appropriate line and area charts, see if there is a
                            // point element on top.
                            elemSpec = getPointElementForLineOrArea(elemSpec);

                            // re-render because selection highlight may need to be updated due
                            // to the fact that we're selecting the new point element
                            vizSpec.fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "redraw chart"));
                            ISelectedItem palItem = ItemPickHelper.getInstance().pick(point, mInfo, "point");
                            if (palItem == null) {
                                ce.end();
                                return;
                            } else
                                selectedItem = palItem;
                        }
                        LabelingSpecification labelingSpec = ToggleDataUtil.getLabeling(elemSpec, false, false);
                        // When the element has no labeling yet, one is created hidden and
                        // attached. This alone counts as a change, even if no case is toggled
                        // later.
                        if (labelingSpec == null) {                            
                            modTotal = 1;
                            labelingSpec = ToggleDataUtil.getLabeling(elemSpec, true, 
                                    suppressConnectingLines);
                            ElementUtil.setVisibility(labelingSpec, "", false);
                            elemSpec.addAesthetic(labelingSpec);
                        }

                        if (labelingSpec == null) {
                            ce.end(); // Fire the edit before we take off.
                            return; // can't do much without labeling
                        }

                        // If the labeling spec has no toggle variable yet, create one
                        // through the data resolver.
                        SourceVariableSpecification toggleVarName = null;
                        // The first lookup only reads an existing toggle variable. The second
                        // passes the resolver and true, so the variable is created when it is
                        // missing.
                        toggleVarName = ToggleDataUtil.getToggleVariable(null, vizSpec, labelingSpec, false);
                        EditorInfo info = mInfo;
                        DataResolverEx resolver = info.getDataResolver();
                        if (toggleVarName == null) {
                            toggleVarName = ToggleDataUtil.getToggleVariable(resolver, vizSpec, labelingSpec, true);
                        }
                        int[] cases;
                        if (suppressConnectingLines || TrinityUtil.hasDropLineChart(gSpec)) {
                            cases = selectedItem.getCases();
                        } else {
                            // selectCases is called here with doPickItem false, so it only removes
                            // duplicate cases and never opens a dialog.
                            cases = selectCases(selectedItem.getCases(), elemSpec, gSpec, false, false, null);
                        }

                        // Every chosen case flips its toggle value. A case that is listed twice is
                        // flipped twice and ends unchanged, unless selectCases has removed the
                        // duplicate.
                        for (int i = 0; i < cases.length; i++) {
                            toggleCase(resolver, cases[i], toggleVarName);
                            modTotal = 1;
                        }
                        
                        labelingSpec.setConnectingLines(Boolean.FALSE);
                        ce.end();
                    }
                    // These steps run only when labeling was added or a case was toggled. The
                    // event with ID 0 is sent last, after the dirty flags are set.
                    if (modTotal != 0) {
                        mInfo.setChartDirt(true);
                        mInfo.setDataDirty(true);
                        mInfo.getPaletteMgr().regenerateSelectionHighlights();
                        mInfo.getEventScheduler().actionPerformed(new MenuItemEvent(this, 0));
                    }
                }
            }
        }
    }

    /**
     * do this when the mouse enters the region of this component
     * @param e MouseEvent
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * do this when the mouse leaves the region of this component
     * @param e MouseEvent
     */
    public void mouseExited(MouseEvent e) {
    }

    // ---------------------------- Helper methods ----------------------------
    // Flips the toggle value of a case between "0" and "1".
    private void toggleCase(DataResolverEx resolver, int caseNum, SourceVariableSpecification svs) {
        String sName;
        String vString;

        if (svs != null) { 
            sName = svs.getSourceName();

            // An empty resolver counts as no resolver, and the value is then written straight into
            // the first embedded source. A null or "0" value becomes "1"; any other value becomes
            // "0".
            if (resolver != null && resolver.size() > 0) {
                vString = resolver.getValue(sName, caseNum);
                resolver.setDataValue(sName, caseNum, new String((vString == null || vString.equals("0")) ? "1"  : "0"),
                        true);
            } else {
                VisualizationSpecification spec = svs.getTop();
                EmbeddedSourceSpecification ess = TrinityUtil.findFirstEmbeddedSourceSpec(spec);
                if (ess != null) {
                    vString = DataResolver.getDataValue(ess, sName, caseNum);
                    DataResolver.setDataValue(ess, sName, caseNum, new String((vString == null ||
                                  vString.equals("0")) ? "1"  : "0"), mInfo);
                }
            }
        }
    }

    /**
     * selectCases
     * @param c int[]
     * @param elementSpecification ElementSpecification
     * @param graphSpecification GraphSpecification
     * @param createPopup boolean
     * @param doPickItem boolean
     * @param gotoCase int[]
     * @return int[]
     */
    int[] selectCases(int[] c, ElementSpecification elementSpecification, GraphSpecification graphSpecification,
            boolean createPopup, boolean doPickItem, int[] gotoCase) {
        int[] cases = c;
        Vector uniqueCases = new Vector();
        Vector labelingVariables;

        // Removes duplicate cases but keeps their first-seen order. Example: {4, 2, 4} becomes {4,
        // 2}. A new array is built only when a duplicate was found.
        for (int i = 0; i < cases.length; i++) {
            Integer aCase = new Integer(cases[i]);
            if (uniqueCases.contains(aCase) == false) {
                uniqueCases.add(aCase);
            }
        }

        if (uniqueCases.size() < cases.length) {
            cases = new int[uniqueCases.size()];
            for (int i=0; i < uniqueCases.size(); i++) {
                cases[i] = (Integer)uniqueCases.get(i);
            }
        }

        JFrame frame = mInfo.getFrame();
        // The dialog appears only when picking is requested, more than one case is hit, and the
        // chart is not a simple histogram. A single case is returned without asking.
        if (doPickItem && cases.length > 1 && !TrinityUtil.isSimpleHistogramChart(graphSpecification)) {
            DataSpecification ds = null;

            labelingVariables = getLabelingVariables(elementSpecification);
            if (labelingVariables.size() > 0) {
                VariableSpecification vs = (VariableSpecification) labelingVariables.get(0);
                ds = vs.getSource();
            }

            // There must be at least one labeling variable with a data source; otherwise the cases
            // are returned without a dialog.
            if (ds != null) {
                if (createPopup) {
                    SelectCasesViewDlg selectCases = new SelectCasesViewDlg(frame, mInfo, cases, labelingVariables);
                    selectCases.setVisible(true);
                    cases = selectCases.getCases();
                    // Setting the flag makes processGotoCase go straight to the chosen case
                    // instead of showing the popup menu.
                    gotoCase[0] = 1;
                } else {
                    SelectCasesDlg selectCases = new SelectCasesDlg(frame, mInfo, cases, labelingVariables);
                    selectCases.setVisible(true);
                    cases = selectCases.getCases();
                }
            }
        }
        return cases;
    }

    /**
     * return the vector of variables
     * @param elemSpec ElementSpecification
     * @return Vector
     */
    private Vector getLabelingVariables(ElementSpecification elemSpec) {
        Vector vars = new Vector();
        // Always add the CaseID to the dialog
        VariableSpecification var = getCaseIDVar(elemSpec);
        if (var != null) {
            vars.add(var);
        }
        // Now add the labeling variables to the list.
        VisSpecificationList list = TrinityUtil.getSpecsByName(elemSpec.getTop(), "labeling");
        for (int i = 0; i < list.getLength(); i++) {
            LabelingSpecification spec = (LabelingSpecification) list.item(i);
            VariableSpecification var2 = spec.getVariable();
            // Variables are added without duplicates, so the case ID variable added first is not
            // listed again.
            if (var2 != null && null != var2 && vars.contains(var2) == false)
                vars.add(var2);
        }
        return vars;
    }

    /**
     * return the case ID variable, with some test for creator == external system
     * @param elemSpec ElementSpecification
     * @return the case ID variable, or null
     */
    private VariableSpecification getCaseIDVar(ElementSpecification elemSpec) {
        VariableSpecification caseIDVar;
        caseIDVar = VariableUtil.findVariable(elemSpec, "$CASENUM");
        // The $CASENUM variable is kept only when its creator is "external_system"; any other
        // creator makes the result null.
        if (caseIDVar != null && !"external_system".equals(caseIDVar.getCreator())) {
            caseIDVar = null;
        }
        return caseIDVar;
    }

    /**
     *  check to see if in certain state, the item is valid for operation
     * @param info EditorInfo
     */
    public void updateEnableState(EditorInfo info) {
        // The action is disabled while lasso or rescale mode is on, or while a text editor is
        // open.
        boolean fState = LassoSelectAgent.inLassoSelectMode() || RescaleChartAgent.inRescaleChartMode();
        boolean textEditor = (info.getTextEditor() != null);

        // set the state
        boolean enableState = !fState && !textEditor && getEnableState(info);

        // update
        if (null != cachedAction) // the action may not have been created yet
            cachedAction.setEnabled(enableState);
    }

    /**
     * check the enableState
     * @param info EditorInfo
     * @return boolean
     */
    public boolean getEnableState(EditorInfo info) {
        VisualizationSpecification vizSpec = info.getVisualizationSpecification();

        return !TrinityUtil.isPointBinning(vizSpec) && 
                !TrinityUtil.isSimpleHistogramChart(vizSpec) &&
                !TrinityUtil.isTrue3DBarChart(TrinityUtil.getGraphSpec(vizSpec)) &&
                !isChartInDiagonalSelected(info);
    }

    /**
     * Goes to the chosen case, or shows the Go to Case popup menu.
     * @param e MouseEvent
     * @param gotoFlag int[]
     */
    private void processGotoCase(MouseEvent e, int[] gotoFlag) {
        // A value of 1 means a case was already chosen in the view dialog, so the Go to Case event
        // 32715 is sent directly.
        if (gotoFlag[0] == 1){
            mInfo.getEventScheduler().actionPerformed(new MenuItemEvent(this, 32715));
            return;
        }

        // The popup is filled the first time it is needed and then reused. If adding the item
        // fails, it stays empty and filling is tried again on the next click.
        if (0 == mPopup.getComponentCount()) {
            IFactory factory = mInfo.getFactory();
            if (factory instanceof AgentFactory) {
                AgentFactory af = (AgentFactory) factory;
                try {
                    mPopup.add(af.getActionEx("GotoCase", mInfo, ""));
                    AgentWorker gotoWorker = af.getWorkerByActionId("GotoCase", mInfo);
                    if (gotoWorker != null)
                        gotoWorker.updateEnableState(mInfo);
                } catch (Exception ex) {
                    CETracer.printStackTrace(ex, MyEditor.debug);
                }
            }
        }
        mPopup.show(e.getComponent(), e.getX(), e.getY());
    }
    
    /**
     * highlight the picked item, letting the user choose among its cases for point and schema elements
     * @param selectedItem ISelectedItem
     * @param isPopupClick boolean
     * @param gotoFlag int[]
     * @return false if no case was chosen, else true
     */
     private boolean highlightSelection(ISelectedItem selectedItem, boolean isPopupClick, int[] gotoFlag){
         boolean retValue = true;

         String elemName = selectedItem.getName();
         if (elemName != null) {
             Specification spec = mInfo.getVisualizationSpecification().getSpecification(elemName);
             boolean okToContinue = true;

            // Only point and schema elements let the user choose among several cases. An empty
            // choice means the user cancelled, and then nothing is selected.
            if ((spec != null) && ((spec instanceof PointSpecification) ||
                                   (spec instanceof SchemaSpecification))){
                int[] cases = selectCases(
                        selectedItem.getCases(), // cases to select
                        (ElementSpecification) spec,
                        (GraphSpecification) spec.getParent(),
                        isPopupClick, // whether we're featuring the popup menu
                        true, // pickcase
                        gotoFlag // this is a container for one boolean to return
                        );
                selectedItem.setCases(cases);
                okToContinue = (cases.length != 0) ? true : false;
            }

            if (okToContinue) {
                // The selection type is set before selecting, so the selection is stored with type
                // 3.
                selectedItem.setSelectionType(3);
                mInfo.getSelection().select(selectedItem, true);
                mInfo.setRenderNeeded(true);
            } else {
                retValue = false;
            }   
         }
         return retValue;
    }
    
    /**
     * Figure out whether or not the element passed in is a line or area that 
     * has point markers.  If so, and if a point marker is found, return
     * it.  If no point element is found, a marker point is created.  Fit lines
     * and other elements are returned as they are.
     *   
     * @param elemSpec - ElementSpecification
     * @return ElementSpecification - either the original element passed in or a
     *     marker point.
     */
    private ElementSpecification getPointElementForLineOrArea(ElementSpecification elemSpec) {
        ElementSpecification pointElementSpec = elemSpec;
        // Fit lines are returned unchanged and get no marker point.
        if ((elemSpec instanceof LineSpecification && !TrinityUtil.isFitLineElement((LineSpecification) elemSpec))
                || elemSpec instanceof AreaSpecification) {
            // Get the "glommed" point element if there is one.
            pointElementSpec = (ElementSpecification) TrinityUtil.getFirstSpecByName(
                    (AbstractSpecification) elemSpec.getParent(), "point");

            if (pointElementSpec == null) {
                pointElementSpec = createMarkerPoint(elemSpec);
            }
        }
        return pointElementSpec;
    }
    /**
     * Create an invisible marker point for the passed in line or area.
     * @param lineOrAreaSpec
     * @return ElementSpecification
     */
    private PointSpecification createMarkerPoint(ElementSpecification lineOrAreaSpec) {
        VisualizationSpecification vizSpec = lineOrAreaSpec.getTop();
        PointSpecification markerPointSpec = new PointSpecification();

        markerPointSpec.setX(lineOrAreaSpec.getX());
        markerPointSpec.setY(lineOrAreaSpec.getY());

        // Set the marker point style so it can't be seen.
        StyleSpecification styleSpec = new StyleSpecification();
        // The style is visible, but both the primary and secondary colors are transparent, so the
        // point is drawn yet cannot be seen, and it can still be picked.
        styleSpec.setVisible(new Boolean(true));
        styleSpec.setSecondaryColor(ColorDecoder.getColor("transparent"));
        styleSpec.setSymbol(SymbolType.CIRCLE);
        styleSpec.setColor(ColorDecoder.getColor("transparent"));
        styleSpec.setSize(new Length("3"));
        
        // Add the new marker point to the graph.
        GraphSpecification gSpec = TrinityUtil.getGraphSpec(vizSpec);
        // The element is added to the graph before its style is set.
        gSpec.addElement(markerPointSpec);
        TrinityUtil.setStyleForSpecification(vizSpec, markerPointSpec, styleSpec, "");
        
        // Transfer the aesthetics 
        VariablePaletteHelper.copyDataElementChildren(vizSpec, lineOrAreaSpec, markerPointSpec,
                false,
                true,
                false,
                false
                );
        
        // If there is a color aesthetic, route it to the secondary color and
        // make all primary colors transparent.
        ColorAestheticSpecification colorAesSpecs = (ColorAestheticSpecification) TrinityUtil
                .findFirstDescendantOfType(markerPointSpec, ColorAestheticSpecification.class);
        
        if (colorAesSpecs != null) {
            // A copied color aesthetic is moved to the secondary color, and every primary color in
            // its cycle is made transparent, so the marker stays invisible.
            colorAesSpecs.setAffect(ColorAffectType.SECONDARY);
            StyleSpecification[] styles = colorAesSpecs.getCycle().findDescendantsOfType(StyleSpecification.class);
            for (StyleSpecification s : styles) {
                // set all primary colors to transparent
                s.setColor(ColorDecoder.getColor("transparent"));
            }
        } 
        // Copy the statistics of the line or area
        StatisticSpecification[] statSpecs = lineOrAreaSpec.getStatistics();
        for (StatisticSpecification stat : statSpecs) {
            // Statistics are cloned rather than shared, so the point gets its own copies of the
            // line or area statistics and its positions match that element.
            markerPointSpec.addStatistic((StatisticSpecification) stat.clone());
        }
        return markerPointSpec;
    }
}

/**
END DataIdentificationAgent
**/
