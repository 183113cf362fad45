/*
 * Adds circle marker points to the line and area elements of the chart specification when the
 * ShowLineMarkers menu command runs. It also reports whether such markers are showing and whether
 * the command is enabled. create records an undo step, then addLineMarkers walks the current
 * selection and builds one point element per qualifying item through addMarker and
 * createMarkerPoint. It queues each new element id in mElementToSelect so postSelectionUpdate can
 * select the markers afterwards. getShowStatus swaps the editor selection temporarily to test for
 * visible markers and restores it before returning. The menu action is built once by getAction and
 * reused by updateEnableState.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.ChartEditorFrame;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.palettes.VariablePaletteHelper;
import com.qualara.charteditor.util.ColorDecoder;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Action;

public class LineMarkersAgent extends AgentWorker implements Constants {

    //////  Fields
    private ChartEditorAction m_cachedAction = null;
    /**
     * When true, selectItem queues each new marker and selects it; when false it only clears the
     * selection, and only if m_bSelectByProgram is set.
     */
    private boolean m_wantToShow = true;
    private boolean m_bSelectByProgram = false;
    /**
     * Ids of marker elements created during one addLineMarkers call; cleared at its start and
     * handed to postSelectionUpdate at its end.
     */
    private Vector mElementToSelect = new Vector();

    //////  Constructors
    public LineMarkersAgent(IFactory factory) {
        super(factory);
    }

    //////  Methods
    @Override
    public Object create(Object event_state) throws Exception {
        // Always returns null; the work is done as a side effect on the editor's specification and
        // selection.
        Object created_object = null;
        EventState state = (EventState) event_state;
        MenuItemEvent event = (MenuItemEvent) state.getEvent();
        if (event instanceof MenuItemEvent) {
            EditorInfo info = state.getInfo();
            int ID = event.getID();
            String action_command = event.getActionCommand();
            // Reacts either to the numeric menu ID or to the command string. The undo snapshot is
            // taken before addLineMarkers changes the specification, so the whole addition undoes
            // in one step, and the chart is flagged dirty only afterwards.
            if (ID == 32737 || action_command.equals("ShowLineMarkers")) {
                info.getUndoManager().addSpecUndo();
                addLineMarkers(info);
                info.setChartDirt(true);
            }
        }
        return created_object;
    }

    /**
     * Queues the marker's id for postSelectionUpdate. When the source item has selection type 0,
     * it also replaces the editor selection with a whole-element item for the marker, built from a
     * copy of the source item's info map so those entries carry over under the marker's id.
     */
    private void selectItem(ElementSpecification elementspec, EditorInfo editor_info, ISelectedItem selected_item) {
        if (m_wantToShow) {
            mElementToSelect.add(
                    elementspec
                            .getId()); // add the element spec so the actual element item is selected in the method post selection update
            HashMap itemInfoMap = new HashMap();
            itemInfoMap.putAll(selected_item.getItemInfo().getAll()); // copy the map from the old one to the new one
            ItemInfo itemInfo = ItemInfo.makeItemInfo(elementspec.getId(), itemInfoMap); // create the item info with the element spec name
            if (selected_item.getSelectionType() == 0)
                createAllSelected(editor_info, itemInfo, elementspec, 1);

            editor_info.getPaletteMgr().showPaletteWin(); // raise the palette window as well to be in line with the other menu item functionality
        } else {
            if (m_bSelectByProgram) {
                editor_info.getSelection().clear(true);
            }
        }
    }

    /**
     * Clears the editor selection and adds one item covering the whole element within its parent
     * graph, with zero-size bounds and no case indexes. Nothing is done if either argument is
     * null, and a parentless element leaves the selection cleared but empty.
     */
    private void createAllSelected(EditorInfo editor_info, ItemInfo item_info, ElementSpecification element_spec, int selectionType) {
        ISelection new_selection = editor_info.getSelection();
        if (item_info != null && element_spec != null) {
            new_selection.clear(true);

            String element_type = element_spec.getId();
            if (element_spec.getParent() != null) {
                String graph_type = element_spec.getParent().getId();
                ISelectedItem new_item = new VESelectedItem(element_type, graph_type, (int[]) null, 0, item_info, new Rectangle(0, 0, 0, 0), null);
                new_item.setSelectionType(selectionType);
                new_selection.add(new_item, true);
            }
        }
    }

    @Override
    public Class getSpec() throws ClassNotFoundException {
        return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
    }

    @Override
    protected String getActionId() {
        return "ShowLineMarkers";
    }

    @Override
    public Action getAction(String action_id, EditorInfo info) {
        // Only the ShowLineMarkers id yields an action. It is created on the first such call with
        // that call's EditorInfo, and the same instance is returned afterwards even for a
        // different info.
        Action return_action = null;
        if (action_id.equals(getActionId())) {
            if (m_cachedAction == null) {
                m_cachedAction = new ChartEditorAction(info, getActionId(), 32737);
                m_cachedAction.configureAction(true);
            }
            return_action = m_cachedAction;
        }
        return return_action;
    }

    /**
     * Returns true when at least one selected line or area (object type 18 or 28) has an
     * associated marker point that TrinityUtil reports as visible, and pushes that result to the
     * frame's marker buttons.
     */
    public boolean getShowStatus(EditorInfo info) {
        ISelectedItem item;
        boolean show = false;
        ISelection selection = info.getSelection();
        VisualizationSpecification vizSpec = info.getVisualizationSpecification();

        // The selection object is replaced rather than modified, so the original saved above stays
        // intact for restoring at the end.
        if (!hasLinesSelected(info)) // no line or area selected: temporarily select all lines and areas
        {
            info.setSelection(new SelectionModel(info));
            updateSelection(info);
        }

        ISelection newSelection = info.getSelection();
        Enumeration e = newSelection.elements(); // this loop, can prob be factored out
        while (e.hasMoreElements()) {
            item = (ISelectedItem) e.nextElement();

            int objtype = item.getStyleResolver(vizSpec).getObjectType();
            if (objtype == 18 ||
                    objtype == 28) {
                VESelectedItem selected_item = createMarkerItem(vizSpec, item);
                // Each qualifying item overwrites show, so the loop stops at the first visible
                // marker, and items without a marker point leave show false.
                show = (selected_item != null) ? TrinityUtil.isSelectionVisible(selected_item, info) : false;
                if (show)
                    break;
            }
        }

        // Puts the caller's original selection back, undoing the temporary swap above before the
        // buttons are updated.
        info.setSelection(selection);
        ((ChartEditorFrame) info.getFrame()).updateLineMarkerButtons(show);
        return show;
    }

    /**
     * Returns the last marker element created. If the loop creates none, it returns the default
     * line or area picked below, or null when neither exists.
     */
    protected ElementSpecification addLineMarkers(EditorInfo editor_info) throws Exception {
        ElementSpecification markerElement = null;
        mElementToSelect.clear(); // Clear the vector for verification later in postSelectionUpdate

        ISelection selection = editor_info.getSelection();
        ISelectedItem item;
        int selectionType = 0;
        // An empty selection, or one whose items all lack case data, falls back to the first line
        // or area in specification order, selected as a whole element with an empty info map.
        if (selection.getSelectionAmount() == 0 || noElementsSelected(selection)) // if there are no elements selected when this method is called,
        //default to the first line found
        {
            ElementSpecification firstElement = null;
            ElementSpecification[] specs = TrinityUtil.getElementSpecs(editor_info.getVisualizationSpecification());
            for (int i = 0; i < specs.length; i++) {
                if (specs[i] instanceof LineSpecification ||
                        specs[i] instanceof AreaSpecification) {
                    firstElement = markerElement = specs[i];
                    break;
                }
            }
            HashMap tempItemCase = new HashMap();
            if (firstElement != null) {
                ItemInfo itemInfo = ItemInfo.makeItemInfo(firstElement.getId(), tempItemCase);
                createAllSelected(editor_info, itemInfo, firstElement, 1);
            }
        }

        VisualizationSpecification vizSpec = editor_info.getVisualizationSpecification();
        Enumeration e = selection.elements();
        while (e.hasMoreElements()) {
            item = (ISelectedItem) e.nextElement();
            // selectionType keeps the value of the last enumerated item and is what
            // postSelectionUpdate receives; it stays 0 when the selection is empty.
            selectionType = item.getSelectionType();
            int objtype = item.getStyleResolver(vizSpec).getObjectType();
            // Object types 18, 43 and 28 receive a marker here, while getShowStatus and
            // hasLinesSelected check only 18 and 28.
            if (objtype == 18 ||
                    objtype == 43 ||
                    objtype == 28) {
                ISelectedItem selected_item = item;
                markerElement = addMarker(selected_item, editor_info, vizSpec);
                selectItem(markerElement, editor_info, selected_item);
            }
        }
        postSelectionUpdate(editor_info, selectionType, 42, mElementToSelect); // Make sure the marker element is selected
        return markerElement;
    }

    /**
     * Returns true for an empty selection and when every item's getCases() is null; a single item
     * with case data makes it false.
     */
    private boolean noElementsSelected(ISelection selection) {
        ISelectedItem item;
        boolean bNoElements = true;
        Enumeration e = selection.elements();
        while (e.hasMoreElements()) {
            item = (ISelectedItem) e.nextElement();
            ///doing it this way, to get the most accurate information (using the info we actually have) about what is being selected
            if (item.getCases() != null) {
                bNoElements = false;
                break;
            }
        }
        return bNoElements;
    }

    /**
     * Looks up the selected item's element by its name and returns the new marker point, or null
     * when the item is null or no specification has that name.
     */
    private ElementSpecification addMarker(ISelectedItem selected_item, EditorInfo editor_info, VisualizationSpecification vizSpec) {
        PointSpecification markerPointSpec = null;
        if (selected_item != null) {
            ElementSpecification selected_element = (ElementSpecification) vizSpec.getSpecification(selected_item.getName());
            if (selected_element != null) {
                markerPointSpec = createMarkerPoint(selected_element, vizSpec);
            }
        }
        return markerPointSpec;
    }

    /**
     * Builds a point element that shares the line's x and y so the marker follows the same data.
     * It is styled as a visible circle with transparent fill and a black secondary color, then
     * attached to the graph.
     */
    private PointSpecification createMarkerPoint(ElementSpecification selected_element, VisualizationSpecification vizSpec) {
        PointSpecification markerPointSpec = new PointSpecification();
        // set up the marker point with the same x and y as the selected line so that the point moves with the data.
        markerPointSpec.setX(selected_element.getX());
        markerPointSpec.setY(selected_element.getY());
        StyleSpecification newElementStyle = new StyleSpecification();
        newElementStyle.setVisible(new Boolean(true));
        newElementStyle.setSecondaryColor(Color.black);
        newElementStyle.setSymbol(SymbolType.CIRCLE);
        newElementStyle.setColor(ColorDecoder.getColor("transparent"));

        // add the marker point to the graph and copy the selected_element's data children into it
        TrinityUtil.getGraphSpec(vizSpec).addElement((ElementSpecification) markerPointSpec);
        TrinityUtil.setStyleForSpecification(vizSpec, markerPointSpec, newElementStyle, ""); // makes this point visible
        VariablePaletteHelper.copyDataElementChildren(vizSpec, selected_element, markerPointSpec, false, true, false, false);

        // If the copied data children include a color aesthetic, it is switched to drive the
        // secondary color, so grouping colors the marker outline while the fill stays transparent.
        ColorAestheticSpecification colorSpec =
                (ColorAestheticSpecification) TrinityUtil.findFirstDescendantOfType(markerPointSpec, ColorAestheticSpecification.class);
        if (colorSpec != null)
            colorSpec.setAffect(ColorAffectType.SECONDARY);

        // Only the line's first statistic is cloned onto the marker; a line with none leaves the
        // point without a statistic.
        if (selected_element.getStatistics().length > 0) {
            markerPointSpec.addStatistic((StatisticSpecification) selected_element.getStatistics()[0].clone());
        }
        return markerPointSpec;
    }

    /**
     * Returns a selection item for the marker point associated with the item's element, carrying
     * over the item's aesthetic tag and index arrays. Returns null when the element has no
     * associated point.
     */
    protected VESelectedItem createMarkerItem(VisualizationSpecification vizSpec, ISelectedItem item) {
        PointSpecification associatedPoint = TrinityUtil.getAssociatedPoint(vizSpec, (ElementSpecification) vizSpec.getSpecification(item.getName()));

        if (associatedPoint != null) {
            // set up the selection item
            HashMap hash = new HashMap();
            String[] tags = (String[]) item.getItemInfo().get(ItemInfo.AESTHETICS_KEY);
            int[] values = (int[]) item.getItemInfo().get(ItemInfo.AESTHETICS_INDEX_KEY);
            hash.put(ItemInfo.AESTHETICS_KEY, tags);
            hash.put(ItemInfo.AESTHETICS_INDEX_KEY, values);
            ItemInfo itemInfo = ItemInfo.makeItemInfo(associatedPoint.getId(), hash);
            return new VESelectedItem(associatedPoint.getId(), associatedPoint.getParent().getId(),
                    (int[]) null, 0, itemInfo, new Rectangle(0, 0, 0, 0), null);
        }
        return null;
    }

    /**
     * Maps selection type 0 to 1 and returns any other type unchanged, so 0 gives 1 and 2 gives 2.
     */
    protected int getSelectionType(ISelectedItem selected_item) {
        int selection = selected_item.getSelectionType();
        if (selection == 0)
            selection = 1;
        return selection;
    }

    @Override
    public void updateEnableState(EditorInfo editor_info) {
        // Disabled while point identification, lasso selection or rescale mode is active, or while
        // a text editor is open. The state is only pushed once getAction has created the cached
        // action.
        boolean mode_on = DataIdentificationAgent.inPointIDMode() ||
                LassoSelectAgent.inLassoSelectMode() ||
                RescaleChartAgent.inRescaleChartMode();
        boolean has_text_editor = editor_info.getTextEditor() != null;
        boolean enable = !mode_on && !has_text_editor && getEnableState(editor_info);
        if (m_cachedAction != null) {
            m_cachedAction.setEnabled(enable);
        }
    }

    @Override
    public boolean getEnableState(EditorInfo info) {
        // True when the graph has any area element or at least one line that TrinityUtil counts as
        // regular. It is false when the editor has no selection, and the selection's contents are
        // not inspected.
        boolean returnItem = false;
        VisualizationSpecification vizSpec = info.getVisualizationSpecification();
        SelectionModel selection = (SelectionModel) info.getSelection();
        if (selection == null)
            return returnItem;

        boolean hasAreaElement = TrinityUtil.hasAreaElement(vizSpec);
        if (!hasAreaElement) {
            LineSpecification[] elementSpecs = TrinityUtil.getGraphSpec(vizSpec).findDescendantsOfType(LineSpecification.class);
            for (int i = 0; i < elementSpecs.length; i++) {
                if (TrinityUtil.isRegularLine(elementSpecs[i]))
                {
                    returnItem = true;
                    break;
                }
            }
            if (!returnItem) returnItem = hasAreaElement;
        } else
            returnItem = true;
        return returnItem;
    }

    /**
     * Replaces the selection's contents with every line and area element as a whole-element item
     * of type 1. The clear passes false, unlike the clear(true) calls elsewhere, and the method
     * always returns true.
     */
    private boolean updateSelection(EditorInfo editor_info) {
        boolean selectedItemChange = true;

        ISelection selection = editor_info.getSelection();
        selection.clear(false);

        ElementSpecification[] specs = TrinityUtil.getElementSpecs(editor_info.getVisualizationSpecification());
        for (int i = 0; i < specs.length; i++) {
            ElementSpecification spec = specs[i];
            if (spec instanceof LineSpecification ||
                    spec instanceof AreaSpecification)
                addItemToSelection(spec, selection, 1);
        }
        return selectedItemChange;
    }

    /**
     * True as soon as one selected item resolves to object type 18 or 28; an empty selection gives
     * false.
     */
    private boolean hasLinesSelected(EditorInfo info) {
        ISelectedItem item;
        int objtype;
        boolean linesSelected = false;
        Enumeration e = info.getSelection().elements();
        VisualizationSpecification vizSpec = info.getVisualizationSpecification();
        while (e.hasMoreElements()) {
            item = (ISelectedItem) e.nextElement();
            objtype = item.getStyleResolver(vizSpec).getObjectType();
            if (objtype == 18 ||
                    objtype == 28) {
                linesSelected = true;
                break;
            }
        }
        return linesSelected;
    }
}
