/*
 * Toggles derived axes, which are extra axes built from a base axis within the same dimension, in
 * response to the ShowDerivedAxis menu command. updateMenuItemText checks whether any relevant
 * derived axis is visible and stores the opposite in mWantToShow. create later reads that field,
 * so the menu text must be refreshed before the command runs. The toggle acts on the axes behind
 * the selected axis items, or on every axis when no axis item is selected. It hides or shows
 * existing derived axes, creates missing ones only when showing, and gathers ids for the editor to
 * select afterwards. getEnableState and updateEnableState decide whether the action is offered.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.AxisTransformParameterSpecification;
import com.qualara.vis.specification.axis.AxisTransformType;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

public class ShowDerivedAxisAgent extends AgentWorker implements Constants {

    // Action properties
    private ChartEditorAction cachedAction = null;
    /**
     * Menu labels looked up from the locale using the action id plus the _LABEL and _HIDE
     * suffixes; updateMenuItemText puts one or the other on the action.
     */
    private String mStrShow;
    private String mStrHide;
    /**
     * Direction of the next toggle, where true means show; it is written only by
     * updateMenuItemText. It stays false until the menu text is first updated, so a command issued
     * before that hides.
     */
    private boolean mWantToShow = false;
    /**
     * Ids gathered during one toggle and handed to postSelectionUpdate: the derived axis id when
     * showing, the base axis id when hiding, and the new axis id when one is created.
     */
    private Vector mDerivAxisToSelect = new Vector();

    public ShowDerivedAxisAgent(IFactory mediator) {
        super(mediator);
        mStrShow = UILocale.getLabel(getActionId() + "_LABEL");
        mStrHide = UILocale.getLabel(getActionId() + "_HIDE");
    }

    /**
     * Acts when the event id matches the one given to the action in getAction, or when the action
     * command is the action id. An undo point is recorded before the spec changes, so the whole
     * toggle can be undone as one step. The chart is marked dirty afterwards, and the method
     * always returns null.
     */
    public Object create(Object eventState) throws Exception {
        Object ret = null;
        EventState es = (EventState)eventState;
        MenuItemEvent evt = (MenuItemEvent)es.getEvent();
        if (evt instanceof MenuItemEvent) {
            EditorInfo ei = es.getInfo();

            int id = evt.getID();
            String ac = evt.getActionCommand();
            if (id == 32750 || ac.equals("ShowDerivedAxis")) {
                ei.getUndoManager().addSpecUndo();
                showOrHideDerivedAxes(ei);
                ei.setChartDirt(true);
            }
        }
        return ret;
    }

    /**
     * Each selected item with an axis-related object type is resolved to its nearest axis spec,
     * and only axes whose parent is a DimensionSpecification are toggled. If no axis-related item
     * is selected, every axis returned by getSpecsByName is toggled instead, with the same parent
     * check.
     */
    private void showOrHideDerivedAxes(EditorInfo ei) throws Exception {
        ISelection sel = ei.getSelection();
        VisualizationSpecification spec = ei.getVisualizationSpecification();
        boolean axisFound = false;
        Enumeration enm = sel.elements();
        // Cleared here so ids from an earlier toggle are not selected again.
        mDerivAxisToSelect.clear();
        while (enm.hasMoreElements()) {
            ISelectedItem selItem = (ISelectedItem)enm.nextElement();
            int objType = selItem.getStyleResolver(spec).getObjectType();
            if (isAxisRelated(objType)) {
                axisFound = true;
                AxisSpecification proxAS = AxisUtil.getProximateAxisSpecification((AbstractVisualSpecification)spec.getSpecification(selItem.getName()));
                if (proxAS != null && proxAS.getParent() instanceof DimensionSpecification)
                    showOrHideADerivedAxis(ei, proxAS);
            }
        }
        // axisFound is set by any axis-related item, even one that resolves to no usable axis, so
        // such a selection suppresses this chart-wide fallback.
        if (!axisFound) {
            VisSpecificationList vsl = 
                TrinityUtil.getSpecsByName(spec, "axis");
            int size = vsl.getLength();
            for (int j = 0; j < size; j++) {
                AxisSpecification axis = (AxisSpecification)vsl.item(j);
                if (axis.getParent() instanceof DimensionSpecification)
                    showOrHideADerivedAxis(ei, axis);
            }
        }
        postSelectionUpdate(ei, 1, 24, mDerivAxisToSelect);
    }

    /**
     * Categorical axes are skipped. An existing derived axis has its visibility set to
     * mWantToShow; a missing one is created only when showing, so hiding never adds axes. For
     * example, hiding a value axis whose derived axis is visible makes the derived axis invisible
     * and queues the base axis id for selection.
     */
    private void showOrHideADerivedAxis(EditorInfo ei, 
                                        AxisSpecification axis) throws Exception {
        if (TrinityUtil.isCategoricalAxis(axis)) return; // not for categorical axes
        AxisSpecification derivedAS = AxisUtil.getDerivedAxisSpec(axis);
        if (derivedAS != null) {
            ElementUtil.setVisibility(derivedAS, "", mWantToShow);
            if (mWantToShow)
                mDerivAxisToSelect.add(derivedAS.getId());
            else {
                AxisSpecification baseAS = AxisUtil.getBaseAxisSpec(derivedAS);
                mDerivAxisToSelect.add(baseAS.getId());
            }
        } else if (mWantToShow)
            addDerivedAxis(ei, axis);
    }

    // object types 7 to 15 belong to axes
    private boolean isAxisRelated(int objType) {
        return (objType == 7 ||
                objType == 8 ||
                objType == 9 ||
                objType == 10 ||
                objType == 11 ||
                objType == 12 ||
                objType == 13 ||
                objType == 14 ||
                objType == 15) ? true : false;
    }

    /**
     * Returns the MenuItemEvent class, loaded by name.
     */
    public Class getSpec() throws ClassNotFoundException {
        return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
    }

    protected String getActionId() {
        return "ShowDerivedAxis";
    }

    /**
     * Creates the action lazily on the first matching request and returns that same instance
     * afterwards, so later menu-text and enable updates reach the shared action; returns null for
     * any other id.
     */
    public Action getAction(String id, EditorInfo ei) {
        if (id.equals(getActionId())) {
            if (cachedAction == null) {
                cachedAction =
                        new ChartEditorAction(ei, getActionId(), 32750);
                cachedAction.configureAction(true);
            }
            return cachedAction;
        }
        return null;
    }

    /**
     * The new axis gets a label built from the base label, sits on the opposite side, and uses a
     * linear transform whose base and derived ratio and match parameters are all "1". It also
     * copies the base major-tick settings and default style. Both callers check that baseAxis has
     * a DimensionSpecification parent, which the cast below needs.
     */
    protected String addDerivedAxis(EditorInfo ei, AxisSpecification baseAxis) {
        String id = null;
        AxisSpecification derivedAxis = new AxisSpecification();
        derivedAxis.setLabel(cloneLabelSpecification(baseAxis));
        derivedAxis.setOpposite(new Boolean(true));
        derivedAxis.setTransform(AxisTransformType.LINEAR);
        derivedAxis.setMajorTickChild(cloneMajorTickSpec(baseAxis.getMajorTickChild()));
        derivedAxis.addTransformParameters(new AxisTransformParameterSpecification("base-ratio", "1"));
        derivedAxis.addTransformParameters(new AxisTransformParameterSpecification("base-match", "1"));
        derivedAxis.addTransformParameters(new AxisTransformParameterSpecification("derived-ratio", "1"));
        derivedAxis.addTransformParameters(new AxisTransformParameterSpecification("derived-match", "1"));

        // clone default style
        if (baseAxis.getStyle("") != null) {
            // Cloned so the two axes do not share one style object.
            derivedAxis.setStyle((StyleSpecification)baseAxis.getStyle("").clone());
        }

        DimensionSpecification parent = (DimensionSpecification)baseAxis.getParent();
        parent.addAxis(derivedAxis);

        // Read after addAxis, once the axis belongs to the dimension.
        mDerivAxisToSelect.add(derivedAxis.getId());
        return id;
    }

    /**
     * Scans the same places as a toggle: the nearest axes of the selected axis items, or all axes
     * when no axis item is selected, skipping categorical ones. It stops at the first visible
     * derived axis, so one visible derived axis is enough to make the next toggle a hide.
     */
    public boolean getShowStatus(EditorInfo info) {
        boolean showStatus = false;
        ISelection sel = info.getSelection();
        VisualizationSpecification spec =  info.getVisualizationSpecification();
        boolean axisFound = false;
        Enumeration enm = sel.elements();
        while (enm.hasMoreElements()) {
            ISelectedItem selItem = (ISelectedItem)enm.nextElement();
            int objType = selItem.getStyleResolver(spec).getObjectType();
            if (isAxisRelated(objType)) {
                axisFound = true;
                AxisSpecification proxAS = AxisUtil.getProximateAxisSpecification((AbstractVisualSpecification)spec.getSpecification(selItem.getName()));
                if (proxAS != null && !TrinityUtil.isCategoricalAxis(proxAS)
                    && getDerivedAxisStatus(proxAS)) {
                        showStatus = true;
                        break;
                    }
            }
        }
        if (!showStatus && !axisFound) {   // check other axes
            VisSpecificationList vsl = 
                TrinityUtil.getSpecsByName(spec, "axis");
            int size = vsl.getLength();
            for (int j = 0; j < size; j++) {
                AxisSpecification axis = (AxisSpecification)vsl.item(j);
                if (axis != null && !TrinityUtil.isCategoricalAxis(axis) &&
                        getDerivedAxisStatus(axis))
                    return true;
            }
        }
        return showStatus;
    }

    /**
     * A missing derived axis counts as hidden; otherwise the result is whatever
     * ElementUtil.isVisible reports for it.
     */
    private boolean getDerivedAxisStatus(AxisSpecification baseAS) {
        boolean bval = false;
        AxisSpecification derivedAS = AxisUtil.getDerivedAxisSpec(baseAS);
        if (derivedAS != null)
            bval = ElementUtil.isVisible(derivedAS, "");
        return bval;
    }

    /**
     * Shows when no derived axis is visible and hides otherwise, and writes the matching label to
     * the action name and tooltip. cachedAction must already exist, so getAction has to be called
     * first.
     */
    public String updateMenuItemText(EditorInfo info) {
        mWantToShow = !getShowStatus(info);
        String newMenuText = mWantToShow ? mStrShow : mStrHide;
        cachedAction.putValue(Action.NAME, newMenuText);
        cachedAction.putValue(Action.SHORT_DESCRIPTION, newMenuText);
        return newMenuText;
    }

    /**
     * Off while point identification, lasso selection or rescale mode is active, while a text
     * editor is open, when isChartInDiagonalSelected is true, or when getEnableState finds no
     * eligible axis. Nothing happens if the action has not been created yet.
     */
    public void updateEnableState(EditorInfo ei) {
        boolean inHotspotMode = (DataIdentificationAgent.inPointIDMode() ||
                                 LassoSelectAgent.inLassoSelectMode() ||
                                 RescaleChartAgent.inRescaleChartMode());
        boolean editorActive = (ei.getTextEditor() == null) ? false : true;
        boolean enabled = (!inHotspotMode && !editorActive && 
            getEnableState(ei) && !isChartInDiagonalSelected(ei)) ? true : false;
        if (cachedAction != null) {
            cachedAction.setEnabled(enabled);
        }
    }

    /**
     * Enabled when a selected axis item resolves to a non-categorical axis whose role isDualAxis
     * rejects for the graph. With no axis item selected, it is enabled when the y role is not dual
     * and the chart has any non-categorical axis. Any axis-related selection rules out the
     * fallback, even when none of its items qualifies.
     */
    public boolean getEnableState(EditorInfo ei) {
        boolean enabled = false;
        ISelection sel = ei.getSelection();
        VisualizationSpecification spec =  ei.getVisualizationSpecification();
        GraphSpecification gs = TrinityUtil.getGraphSpec(spec); 
        boolean axisFound = false;
        Enumeration enm = sel.elements();
        while (enm.hasMoreElements()) {
            ISelectedItem selItem = (ISelectedItem)enm.nextElement();
            int objType = selItem.getStyleResolver(spec).getObjectType();
            if (isAxisRelated(objType)) {
                axisFound = true;
                AxisSpecification proxAS = AxisUtil.getProximateAxisSpecification((AbstractVisualSpecification)spec.getSpecification(selItem.getName()));
                if (!TrinityUtil.isDualAxis(gs, AxisUtil.getAxisRole(proxAS)) && 
                        proxAS != null && !TrinityUtil.isCategoricalAxis(proxAS)) {
                    enabled = true;
                    break;
                }
            }
        }
        if (!enabled && !axisFound) {
            if (!TrinityUtil.isDualAxis(gs, "y")) {
                VisSpecificationList vsl = 
                    TrinityUtil.getSpecsByName(spec, "axis");
                int size = vsl.getLength();
                for (int j = 0; j < size; j++) {
                    AxisSpecification axis = (AxisSpecification)vsl.item(j);
                    if (axis != null && !TrinityUtil.isCategoricalAxis(axis))
                        return true;
                }
            }
        }
        return enabled;
    }

    /**
     * Copies base, delta, label angle, label frequency and stagger to a new
     * MajorTicksSpecification. It then adds a fresh label format of the same kind, and clones of
     * the styles stored under the default, mark and tickFrame keys. Each style clone is registered
     * through setStyleForSpecification against the original's top-level spec.
     */
    private MajorTicksSpecification cloneMajorTickSpec(MajorTicksSpecification origMTS) {
        VisualizationSpecification top = origMTS.getTop();
        MajorTicksSpecification mts = new MajorTicksSpecification();
        mts.setBase(origMTS.getBase());
        mts.setDelta(origMTS.getDelta());
        mts.setLabelAngle(origMTS.getLabelAngle());
        mts.setLabelFrequency(origMTS.getLabelFrequency());
        mts.setStagger(origMTS.getStagger());

        // clone FormatSpecification
        FormatSpecification fs = null;
        FormatSpecification lbldfs = origMTS.getLabelFormatChild();
        // Number formats copy digit limits, scaling and the scientific flag, and string formats
        // copy prefix and suffix. A date-time format becomes a new instance with its own defaults.
        // Any other kind, or no format, leaves the new ticks without a label format.
        if (lbldfs instanceof NumberFormatSpecification) {
            NumberFormatSpecification origNFS = (NumberFormatSpecification)lbldfs;
            NumberFormatSpecification nfs = new NumberFormatSpecification();
            nfs.setMaximumFractionDigits(origNFS.getMaximumFractionDigits());
            nfs.setMaximumIntegerDigits(origNFS.getMaximumIntegerDigits());
            nfs.setMinimumFractionDigits(origNFS.getMinimumFractionDigits());
            nfs.setMinimumIntegerDigits(origNFS.getMinimumIntegerDigits());
            nfs.setScalingFactor(origNFS.getScalingFactor());
            nfs.setUseScientific(origNFS.getUseScientific());
            fs = nfs;
        } else if (lbldfs instanceof DateTimeFormatSpecification) {
            DateTimeFormatSpecification dtfs = new DateTimeFormatSpecification();
            fs = dtfs;
        } else if (lbldfs instanceof StringFormatSpecification) {
            StringFormatSpecification origSFS = (StringFormatSpecification)lbldfs;
            StringFormatSpecification sfs = new StringFormatSpecification();
            sfs.setPrefix(origSFS.getPrefix());
            sfs.setSuffix(origSFS.getSuffix());
            fs = sfs;
        }
        if (fs != null)
            mts.setLabelFormatChild(fs);

        // clone styles
        if (origMTS.getStyle("") != null) {
            TrinityUtil.setStyleForSpecification(top, mts, 
                (StyleSpecification)origMTS.getStyle("").clone(),
                "");
        }
        if (origMTS.getStyle("mark") != null) {
            TrinityUtil.setStyleForSpecification(top, mts, 
                (StyleSpecification)origMTS.getStyle("mark").clone(),
                "mark");
        }
        if (origMTS.getStyle("tickFrame") != null) {
            TrinityUtil.setStyleForSpecification(top, mts, 
                (StyleSpecification)origMTS.getStyle("tickFrame").clone(),
                "tickFrame");
        }
        return mts;
    }

    /**
     * The text is "Derived from " followed by the base label's first text, so a base label "Sales"
     * gives "Derived from Sales", and a label with no texts gives just "Derived from ". A styled
     * base label yields a new bold style with the same font size and family; it is passed to
     * addToContainer with the base axis and set on the new label. With no base label, an empty
     * label is returned.
     */
    private LabelSpecification cloneLabelSpecification(AxisSpecification baseAxis) {
        LabelSpecification lbs = new LabelSpecification();
        LabelSpecification baseLbl = baseAxis.getLabel();
        if (baseLbl != null) {
            String lblStr = "Derived from ";
            TextSpecification[] tlsArray = baseLbl.getTextSpecifications();
            if (tlsArray != null && tlsArray.length > 0)
                lblStr += tlsArray[0].getText();

            // clone label style
            StyleSpecification origStyle = (StyleSpecification)baseLbl.getStyle();
            if (origStyle != null) {
                StyleSpecification styleSpec = new StyleSpecification();
                styleSpec.setFontSize(origStyle.getFontSize());
                styleSpec.setFontFamily(origStyle.getFontFamily());
                styleSpec.setFontBold(new Boolean(true));
                TrinityUtil.addToContainer(baseAxis, styleSpec);
                lbs.setStyle(styleSpec);
            }
            lbs.addText(lblStr);            
        }
        return lbs;
    }
}
