/*
 * Handles the Delete menu command for the chart editor. `create` takes an `EventState` holding a
 * `MenuItemEvent`, records a spec undo, and then walks the current selection. For each selected
 * item it deletes or hides the matching spec according to the item's object type, re-laying out
 * white space where needed. If anything changed, it clears the selection without firing an event,
 * marks the chart dirty and shows the palette window. `isDeleteAllowed` accepts exactly the
 * fourteen object types that `deleteOrHideSelectedObject` handles, and that drives the action's
 * enabled state.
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
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.charteditor.util.WhiteSpaceManager;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Enumeration;

import javax.swing.Action;

public class DeleteAgent extends AgentWorker implements Constants
{
    static final String kLabel = "label";
    static final String kFrame = "frame";
    static final String kElement = "element";
    static final String kType = "type";
    static final String kLine = "line";
    static final String kInterpolation = "interpolation";
    static final String kGuide = "guide";
    static final String kFunction = "function";

    /**
     * Built lazily by `getAction`; `updateEnableState` does nothing until a Delete action has been
     * requested once.
     */
    ChartEditorAction cachedAction = null;

    public DeleteAgent(IFactory factory)
    {
        super(factory);
    }

    public Class getSpec() throws java.lang.ClassNotFoundException
    {
        return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
    }

    protected String getActionId() 
    {
        return "Delete";
    }

    public Action getAction(String id, EditorInfo info)
    {
        // Return a menu action if matched id
        if(id.equals(getActionId()))
        {
            if(cachedAction == null)
            {
                // The action is created only once, so the `EditorInfo` from the first call stays
                // bound to it and later calls return the same instance.
                cachedAction = new ChartEditorAction(info, getActionId(), 32710);
                cachedAction.configureAction(false);
            }
            return cachedAction;
        }
        return null;
    }

    /**
     * Always returns null; the work is done for its side effects on the spec, selection and undo
     * stack.
     */
    public Object create(Object spec)
    {
        // Check each selected object, and delete selected chart object(s) within the scope of one selection transaction.
        EventState es = (EventState)spec;
        Object ret = null;
        MenuItemEvent me = (MenuItemEvent)es.getEvent();
        if (me != null)
        {
            EditorInfo info = es.getInfo();

            int eventID = me.getID();
            String eventCmd = me.getActionCommand();
    
            // Proceeds when either the event id or the action command identifies Delete.
            if (eventID == 32765 || eventCmd.equals("Delete"))
            {
                // The undo snapshot is taken before any deletion, even if no selected item turns
                // out to be deletable.
                info.getUndoManager().addSpecUndo();

                // Get selection first, and delete spec.
                if (deleteOrHideObjects(info))
                {
                    // Runs only when at least one spec was deleted or hidden, so an unhandled
                    // selection leaves the chart clean.
                    info.setChartDirt(true);
                    info.getPaletteMgr().showPaletteWin();
                }
            }
        }

        return ret;
    }

    /**
     * Delete one or more item(s) based on selection.
     */
    private boolean deleteOrHideObjects(EditorInfo info)
    {
        boolean isAnyObjDeleted = false;
        ISelection selectionModel = info.getSelection();
        Enumeration selectedItems = selectionModel.elements();

        while (selectedItems.hasMoreElements())
        {
            ISelectedItem item = (ISelectedItem)selectedItems.nextElement();
            // No early exit: every selected item is processed, and the flag records whether any of
            // them changed.
            if (deleteOrHideSelectedObject(info, item))
                isAnyObjDeleted = true;
        }
        // Now clear selection model if some objects were deleted so that free objects
        // do not have to be dealt with.
        if (isAnyObjDeleted)
            selectionModel.clear(false); // clear selection model without generation of selection event.
        // True if at least one item was deleted or hidden; the caller uses this to decide whether
        // to mark the chart dirty.
        return isAnyObjDeleted;
    }

    /**
     * Delete or hide the spec of the selected object; deleted specs lose their styles too.
     * Also re-layout the chart after deleting the objects.
     * Returns true if the object has been deleted or hidden.
     */
    private boolean deleteOrHideSelectedObject(EditorInfo info, ISelectedItem item)
    {
        boolean isDeleted = false;
        VisualizationSpecification spec = info.getVisualizationSpecification();
        // The selected item is resolved to its spec by name; if no spec has that name, nothing
        // happens and false is returned.
        AbstractSpecification visSpec = (AbstractSpecification)spec.getSpecification(item.getName());

        // Do the deleting or hiding.
        if (visSpec!=null)
        {
            // The object type reported by the item's style resolver selects which removal strategy
            // below applies.
            int objectType = item.getStyleResolver(spec).getObjectType();
            switch (objectType)
            {
            // Removes the R-square and fit-line spike, then falls through to the next case with no
            // break, so the spec itself is also laid out and deleted.
            case 19:
                TrinityUtil.deleteRSquare(visSpec);
                TrinityUtil.deleteFitlineSpike(visSpec);
            case 1:
                // Re-layout by the label frame only if the spec is one.
                if (visSpec instanceof LabelFrameSpecification)
                {
                    LabelFrameSpecification labelFrameSpec = (LabelFrameSpecification)visSpec;
                    WhiteSpaceManager.layoutChartByLabelFrame(labelFrameSpec);
                }
                // White-space layout runs before the deletion, so it still sees the spec being
                // removed.
                WhiteSpaceManager.layoutChartByLabelLegend(visSpec, true);
                TrinityUtil.deleteSpecWithStyles(visSpec);
                isDeleted = true;
                break;
            case 3:
            case 34:
                // Legends are hidden rather than deleted.
                ElementUtil.setVisibility((AbstractVisualSpecification)visSpec, "", false);
                WhiteSpaceManager.layoutChartByLegend((LegendSpecification)visSpec, true);
                isDeleted = true;
                break;
            case 11:
                // Delete the axis nearest to the selected spec.
                TrinityUtil.deleteSpecWithStyles(
                    AxisUtil.getProximateAxisSpecification((AbstractVisualSpecification)visSpec));
                isDeleted = true;
                break;
            case 12:     // major grid lines, handled through their axis.
                // Here the selected spec is the axis; only the gridline child of its major ticks
                // is removed, and the axis remains.
                deleteGridLine((AxisSpecification)visSpec, true);
                isDeleted = true;
                break;
            case 14:     // minor grid lines
                deleteGridLine((AxisSpecification)visSpec, false);
                isDeleted = true;
                break;
            case 23:
                // Labelings under the element are hidden if they carry a style and deleted
                // otherwise.
                hideOrDeleteLabeling((ElementSpecification)visSpec);
                isDeleted = true;
                break;
            case 24:
                // Delete the spec which contains the labeling/label frame.
                TrinityUtil.deleteParentSpecWithStyles(visSpec);
                isDeleted = true;
                break;
            case 18:
            case 27:
            case 32:
            case 43:
            case 45:
                // These types get only the label/legend re-layout, with no label-frame step,
                // before being deleted with their styles.
                WhiteSpaceManager.layoutChartByLabelLegend(visSpec, true);
                TrinityUtil.deleteSpecWithStyles(visSpec);
                isDeleted = true;
                break;
            }
        }
        // False for a missing spec or an object type not listed in the switch.
        return isDeleted;
    }

    public void updateEnableState(EditorInfo info)
    {
        // While an in-place text edit is active, enablement follows whether copy is allowed rather
        // than whether delete is allowed.
        boolean isEnable = getEnableState(info);

        if (cachedAction != null)
            cachedAction.setEnabled(isEnable);
    }

    public boolean getEnableState(EditorInfo info)
    {
        // Status is 3 when allowed and 1 otherwise; only 3 enables the action.
        int status = 0;

        if (InPlaceEditAgent.isEditing())
            status = TrinityUtil.isCopyAllowed(info) ? 3 : 1;
        else
            status = isDeleteAllowed(info) ? 3 : 1;

        return status == 3;
    }

    public boolean isDeleteAllowed(EditorInfo info)
    {
        boolean enable = false;
        // A null or empty selection leaves delete disabled.
        SelectionModel selectionModel = (SelectionModel)info.getSelection();
        if (selectionModel!=null && selectionModel.size()!=0)
        {
            // Check if any objects that can be deleted are selected.
            VisualizationSpecification spec = info.getVisualizationSpecification();
            Enumeration selectedItems = selectionModel.elements();
            while (selectedItems.hasMoreElements())
            {
                ISelectedItem item = (ISelectedItem)selectedItems.nextElement();
                // The loop does not stop at the first match, but one deletable item is enough to
                // make the result true.
                int objectType = item.getStyleResolver(info.getVisualizationSpecification()).getObjectType();
                switch (objectType)
                {
                case 1:
                case 18:
                case 19:
                case 3:
                case 24:
                case 27:
                case 32:
                case 12:
                case 14:
                case 34:
                case 11:
                case 43:
                case 23:
                case 45:
                    enable = true;
                    break;
                }
            }
        }
        return enable;
    }

    /*
     * Deletes the major or minor grid lines of the axis.
     */
    private void deleteGridLine(AxisSpecification spec, boolean major)
    {
        // Picks the major or minor tick child; if that child or its gridline child is missing,
        // nothing is removed.
        TicksSpecification tickSpec = null;
        if (major)
            tickSpec = spec.getMajorTickChild();
        else
            tickSpec = spec.getMinorTickChild();

        if (tickSpec != null)
        {
            GridlineSpecification lineSpec = null;
            lineSpec = tickSpec.getGridLinesChild();
            if (lineSpec != null)
                TrinityUtil.deleteSpecWithStyles(lineSpec);
        }
    }

    private void hideOrDeleteLabeling(ElementSpecification eleSpec)
    {
        // Each labeling spec under the element is handled on its own. For example, with one styled
        // and one unstyled labeling, the first is set invisible and kept, and the second is
        // deleted.
        VisSpecificationList list = TrinityUtil.getSpecsByName(eleSpec, "labeling");
        // The count is read once before the loop, so the loop runs over the labelings found at
        // that moment.
        int length = list.getLength();

        for (int i = 0; i < length; i++)
        {
            LabelingSpecification labelingSpec = (LabelingSpecification)list.item(i);
            StyleSpecification styleSpec = (StyleSpecification)labelingSpec.getStyle();
            if (styleSpec != null)
                styleSpec.setVisible(Boolean.FALSE);
            else
                TrinityUtil.deleteSpecWithStyles(labelingSpec);
        }
    }
}
