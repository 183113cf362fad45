package com.qualara.charteditor.factory;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.palettes.IPaletteManager;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JScrollPane;

/**
 * An agent of the chart editor: it is handed each event whose class is its spec class, and may
 * offer an action for the menus and tool bars.
 */
public abstract class AgentWorker {

    /**
     * Null when the agent was built with the no-argument constructor, so getFactory can return
     * null.
     */
    private IFactory mFactory = null;

    public AgentWorker() {
    }

    public AgentWorker(final IFactory factory) {
        mFactory = factory;
    }

    public IFactory getFactory() {
        return mFactory;
    }

    /**
     * Works on the event.
     *
     * @param eventState  the EventState of the event
     * @return  a result when the agent handled the event, else null
     */
    public abstract Object create(Object eventState) throws Exception;

    /** The class of the events the agent is handed. */
    public abstract Class getSpec() throws ClassNotFoundException;

    /** The id of the agent's action, or null when it has none. */
    protected String getActionId() {
        return null;
    }

    /** The action with the id, when it is this agent's. */
    public Action getAction(final String actionId, final EditorInfo info) {
        return null;
    }

    /** The action with the id, made for a context (a popup menu, a parameter). */
    public Action getActionEx(final String actionId, final EditorInfo info, final String params) {
        // By default the params are ignored and the context action is the plain action.
        return getAction(actionId, info);
    }

    /** Is the agent's action enabled for the chart and selection? */
    public boolean getEnableState(final EditorInfo info) {
        return true;
    }

    /** Enables or disables the agent's action. */
    public void updateEnableState(final EditorInfo info) {
        // Only an agent that has both an action id and an action for it gets its enabled state
        // set; with the default getEnableState the action is always enabled.
        final String id = getActionId();
        if (id != null) {
            final Action action = getAction(id, info);
            if (action != null) {
                action.setEnabled(getEnableState(info));
            }
        }
    }

    /** Sets the text of the agent's menu item for the chart's state; returns it, or null. */
    public String updateMenuItemText(final EditorInfo info) {
        return null;
    }

    /** Is the agent's (toggle) action shown as on? */
    public boolean getShowStatus(final EditorInfo info) {
        return false;
    }

    /** Is a chart of the diagonal of a scatterplot matrix selected? */
    protected boolean isChartInDiagonalSelected(final EditorInfo info) {
        final VisualizationSpecification spec = info.getVisualizationSpecification();
        final ISelection sel = info.getSelection();
        if (spec == null || sel == null) {
            return false;
        }
        // One selected item on the diagonal is enough. Names with no specification fail the
        // instanceof test and are skipped.
        for (final Enumeration e = sel.elements(); e.hasMoreElements();) {
            final Specification s = spec.getSpecification(((ISelectedItem) e.nextElement()).getName());
            if (s instanceof ElementSpecification && ElementUtil.isChartElementInDiagonal((ElementSpecification) s)) {
                return true;
            }
        }
        return false;
    }

    /** Finds the scroll pane (the chart's) in the container. */
    protected static JScrollPane extractScrollPane(final Container container) {
        // Direct children are checked first, so a scroll pane in this container wins over one
        // nested deeper. Only then is each child searched in turn. Null when there is none.
        final Component[] comps = container.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JScrollPane) {
                return (JScrollPane) comps[i];
            }
        }
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof Container) {
                final JScrollPane sp = extractScrollPane((Container) comps[i]);
                if (sp != null) {
                    return sp;
                }
            }
        }
        return null;
    }

    /**
     * Selects the specifications (the new items an agent made) with the selection type and shows
     * the palette window with the palette of the id.
     */
    protected void postSelectionUpdate(final EditorInfo info, final int selectionType, final int paletteId,
            final Vector specsToSelect) {
        final ISelection sel = info.getSelection();
        // The selection is emptied first, so only the new specifications end up selected.
        // Listeners hear of the change through the single "refresh" notify after the loop.
        sel.clear(false);
        if (specsToSelect != null) {
            for (int i = 0; i < specsToSelect.size(); i++) {
                final Object o = specsToSelect.get(i);
                // Entries that are not specifications are skipped without error.
                if (o instanceof Specification) {
                    addItemToSelection((Specification) o, sel, selectionType);
                }
            }
        }
        sel.Notify(new java.awt.event.ActionEvent(sel, 0, "refresh"));
        info.setRenderNeeded(true);
        final IPaletteManager mgr = info.getPaletteMgr();
        if (mgr != null) {
            // The palette window is shown and switched only when something was selected. The
            // palettes are refreshed in every case.
            if (specsToSelect != null && specsToSelect.size() > 0) {
                mgr.showPaletteWin();
                mgr.getPaletteWin().setSelectedPalette(paletteId);
            }
            mgr.refreshPalettes();
        }
    }

    /** Adds the specification to the selection as an item of the selection type. */
    public static void addItemToSelection(final Specification spec, final ISelection sel, final int selectionType) {
        // With an empty map, the item info carries the id and nothing more.
        addItemToSelection(spec, sel, selectionType, new java.util.HashMap());
    }

    /** As addItemToSelection, the item with the values of the map (its part, its aesthetics). */
    public static void addItemToSelection(final Specification spec, final ISelection sel, final int selectionType,
            final java.util.Map itemValues) {
        final String parent = (spec.getParent() != null) ? spec.getParent().getId() : null;
        // No cases, subpart 0 and no bounds: the bounds can be filled in later from the drawn
        // shapes.
        final VESelectedItem item = new VESelectedItem(spec.getId(), parent, new int[0], 0,
                ItemInfo.makeItemInfo(spec.getId(), itemValues), null);
        item.setSelectionType(selectionType);
        sel.add(item, false);
    }

    /**
     * Makes a selected item for the element: whole (no aesthetic values) or the group of the
     * aesthetic values.
     */
    public static VESelectedItem buildNewVEItem(final EditorInfo info, final ElementSpecification element,
            final String part, final String[] aestheticValues, final int[] cases, final java.awt.geom.Rectangle2D bounds) {
        ItemInfo itemInfo = ItemPickHelper.getInstance().getItemInfoById(element.getId(),
                (part == null || part.length() == 0) ? null : part, info);
        // When the renderer knows nothing of the element (no chart drawn, or no match), the info
        // holds just the id.
        if (itemInfo == null) {
            itemInfo = ItemInfo.makeItemInfo(element.getId());
        }
        if (aestheticValues != null && aestheticValues.length > 0) {
            itemInfo = ItemInfo.merge(itemInfo,
                    ItemInfo.makeItemInfo(element.getId(), ItemInfo.AESTHETICS_KEY, aestheticValues));
        }
        final String parent = (element.getParent() != null) ? element.getParent().getId() : null;
        final VESelectedItem item = new VESelectedItem(element.getId(), parent, cases, 0, itemInfo, bounds);
        // Type 2 marks an aesthetic group and 1 the whole element. HighlightItemsHolder matches
        // aesthetics only for type 2, and cases and subparts only for 3 and up.
        item.setSelectionType((aestheticValues != null && aestheticValues.length > 0) ? 2 : 1);
        return item;
    }

    /** Selects the item alone, or adds it to the selection, and tells the listeners. */
    public static void selectVeItem(final EditorInfo info, final ISelectedItem item, final boolean add) {
        if (add) {
            // Adding keeps the rest of the selection, while select replaces it.
            info.getSelection().add(item, true);
        } else {
            info.getSelection().select(item, true);
        }
        info.setRenderNeeded(true);
    }
}
