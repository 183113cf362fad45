/*
 * Handles a select-at-point event in the chart editor, changing the shared selection held by
 * EditorInfo. create picks the item under the point, or inside the lasso shape in lasso mode, and
 * looks up its specification. It then runs preProcess, which handles clicks on an item that is
 * already selected. If preProcess returns its "continue" string, create runs process, which clears
 * or extends the selection, reshapes the item's ItemInfo and adds it. Either path may hand back an
 * EditInPlaceEvent to start or finish in-place editing. After a select event, create always
 * requests a render and refreshes the palettes.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.LegendState;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.ProcessItemAtPoint;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.events.AddSelectedItemAtPointEvent;
import com.qualara.charteditor.events.EditInPlaceEvent;
import com.qualara.charteditor.events.SelectItemAtPointEvent;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;

public class SelectAgent extends BaseSelectAgent {

    /**
     * Names compared against a specification's id type or an item's part. Most are compared
     * case-insensitively. kDescriptionGroup is a specification name passed to
     * TrinityUtil.getSpecsByName.
     */
    static final String kElement    = "element";
	static final String kLabel = "label";
    static final String kAxis       = "axis";
    static final String kLegendTarget = "legendTarget";
    static final String kSwatch = "swatch";
    static final String kLabeling = "labeling";
	static final String kDescriptionGroup = "descriptionGroup";

    /**
     * The factory is passed to BaseSelectAgent, which supplies the selection helpers used here,
     * such as AddItemToSelection and selectLegendTarget.
     */
    public SelectAgent(IFactory factory) {
        super(factory);
    }
    
    /**
     * Reports SelectItemAtPointEvent as the event class this agent handles, loaded by name, so a
     * rename of that class only fails at run time with ClassNotFoundException.
     */
    public Class getSpec() throws ClassNotFoundException {
        Class spec = Class
                .forName("com.qualara.charteditor.events.SelectItemAtPointEvent"); //$NON-NLS-1$
        return spec;
    }
    
    /**
     * Returns null when the wrapped event is not a SelectItemAtPointEvent. Otherwise it returns an
     * EditInPlaceEvent, or an empty string when there is nothing further to do.
     */
    @SuppressWarnings("rawtypes")
	public Object create (Object obj) throws Exception {
        
        Object interpList = null;
        
        EventState st = (EventState) obj;
        EventObject evt = st.getEvent();
        
        if (evt instanceof SelectItemAtPointEvent) {
            SelectItemAtPointEvent selectionEvent = (SelectItemAtPointEvent) evt;
            ProcessItemAtPoint itemProcessor = (ProcessItemAtPoint) evt
                    .getSource();
            EditorInfo info = st.getInfo();
            
            ISelectedItem item = null;
            // Lasso mode ignores the clicked point and picks from the lasso shape instead, so
            // process is later told to keep the aesthetics key.
            if (LassoSelectAgent.inLassoSelectMode()) {
                item = ItemPickHelper.getInstance().lassoPick(LassoSelectAgent.getLassoShape(), info, false);
            } else {
                item = itemProcessor.getItem(info);
            }
            
            VisualizationSpecification vspec = info
                    .getVisualizationSpecification();
            AbstractSpecification specification = (AbstractSpecification) vspec
                    .getSpecification(item.getName());
            
            // Editing is in progress if any of the label, axis or legend-target editors reports
            // it. This flag decides whether clicks start new editors or finish the current one.
            boolean isEditing = InPlaceEditAgent.isEditing()
                    || EditAxisAgent.isEditing()
                    || EditLegendTargetAgent.isEditing();
            
            interpList = preProcess(info, selectionEvent, item, specification,
                    isEditing);
            
            // post process
            if (interpList instanceof String) {
                // A String from preProcess is only its "continue" sentinel, meaning the item was
                // not an already-selected item it handled. process is then run, with a flag that
                // says whether the pick came from the lasso.
                interpList = process(info, selectionEvent, item, specification,
                        isEditing, LassoSelectAgent.inLassoSelectMode());
            }
            
            // Callers get an empty string instead of null, so "nothing to do" never comes back as
            // null from this branch.
            if (interpList == null)
                interpList = ""; //$NON-NLS-1$
            
            // A click that picked no named item changes the selection without adding anything, so
            // listeners are told directly to refresh.
            if (item.getName() == null) {
                info.getSelection().Notify(
                        new ActionEvent(info.getSelection(), 0, "refresh"));
            }
            // Legend state, rendering and palettes are updated on every select event, whichever
            // path handled it.
            LegendState.setSelectionState(info);
            info.setRenderNeeded(true);
            info.getPaletteMgr().refreshPalettes();
        }

        return interpList;
    }
    
    /**
     * Treats two items as the same when their names match ignoring case and their selection types
     * are equal. Item parts and ItemInfo are not compared.
     */
    boolean isItemSame(ISelectedItem item1, ISelectedItem item2) {
        if (!item1.getName().equalsIgnoreCase(item2.getName())) {
            return false;
        }
        if (item1.getSelectionType() != item2.getSelectionType()) {
            return false;
        }
        return true;
    }
    
    /**
     * Keeps only the entry whose name and part match selectedItem. It relies on the enumeration
     * order matching the indices that containsItemName returns. If no entry matches, the index is
     * -1 and every entry is removed.
     */
    protected void removeAllOtherSelections(ISelection selItems,
            ISelectedItem selectedItem) {
        int keepIndex = selItems.containsItemName(selectedItem.getName(),
                selectedItem.getItemPart());
        ISelectedItem keepItem = selItems.getItem(keepIndex);
        
        // get all selections to remove them except for the one they wanted to
        // keep
        int index = 0;
        Enumeration elements = selItems.elements();
        while (elements.hasMoreElements()) {
            ISelectedItem item2 = (ISelectedItem) elements.nextElement();
            
            if (index++ == keepIndex) {
                continue; // don't remove the item we want to keep
            }
            selItems.remove(item2);
        }
    }
    
    /**
     * Aesthetics match when SelectionModel.isSameInfo judges the two items' ItemInfo maps equal.
     */
    protected boolean aestheticsMatch(ISelectedItem item, ISelectedItem dragItem) {
        return SelectionModel.isSameInfo(item.getItemInfo(), dragItem.getItemInfo());
    }
    
    /**
     * Gives the item selection type 3 and widens the selection through the legend target. The
     * closing false argument differs from the true that process passes.
     */
    private void doCaseSelection(EditorInfo info, ISelectedItem item) {
        item.setSelectionType(3);
        selectLegendTarget(info, item, null, false);
    }
    
    /**
     * Has no effect on charts that TrinityUtil does not consider grouped.
     */
    private void doGroupSelection(EditorInfo info, ISelectedItem item) {
        if (TrinityUtil.isGroupedChart(info.getVisualizationSpecification())) {
            selectGroup(info, item, true);
        }
    }
    
    /**
     * Like doGroupSelection, this is a no-op on charts that are not grouped.
     */
    private void doSubGroupSelection(EditorInfo info, ISelectedItem item) {
        if (TrinityUtil.isGroupedChart(info.getVisualizationSpecification())) {
            selectSubGroup(info, item, true);
        }
    }
    
    /**
     * True only when both items carry exactly one case and it is the same one. For example, {5}
     * and {5} match, but {5} and {5,6} do not, because of the length checks.
     */
    private boolean isSameCaseSelected(ISelectedItem item1, ISelectedItem item2) {
        boolean same = false;
        if (item1 != null && item2 != null) {
            int[] cases1 = (int[]) item1.getItemInfo().get(ItemInfo.CASES_KEY);
            int[] cases2 = (int[]) item2.getItemInfo().get(ItemInfo.CASES_KEY);
            if (cases1 != null && cases2 != null && cases1.length == 1 && cases2.length == 1) {
                if (cases1[0] == cases2[0]) {
                    same = true;
                }
            }
        }
        return same;
    }
    
    /**
     * The same single-value test as isSameCaseSelected, applied to the subparts (entry) arrays. A
     * missing array on either side gives false.
     */
    private boolean isSameEntrySelected(ISelectedItem item1, ISelectedItem item2) {
        boolean sameEntry = false;
        if (item1 != null && item2 != null) {
            int[] entries1 = (int[]) item1.getItemInfo().get(ItemInfo.SUBPARTS_KEY);
            int[] entries2 = (int[]) item2.getItemInfo().get(ItemInfo.SUBPARTS_KEY);
            if (entries1 != null && entries2 != null && entries1.length == 1 && entries2.length == 1) {
                if (entries1[0] == entries2[0]) {
                    sameEntry = true;
                }
            }
        }
        return sameEntry;
    }
    
    /**
     * True when item2 is a "Labeling" part, item1 holds selection type 2, and both point at the
     * same single entry. preProcess uses this to leave such a click without any further selection
     * change.
     */
    private boolean isNoDVLDrillDown(ISelectedItem item1, ISelectedItem item2) {
        int index = 0;
        String itemPart = item2.getItemPart();
        int type = item1.getSelectionType();
        
        return "Labeling".equals(itemPart)
                && type == 2
                && isSameEntrySelected(item1, item2);
    }

    /**
     * Only the exact, case-sensitive id type "text" counts. A null specification gives false.
     */
    private boolean isTextSelected(EditorInfo info, AbstractSpecification specification) {
        boolean isText = false;
        if (specification != null && "text".equals(specification
                .getIdType())) {
            isText = true;
        }
        return isText;
    }
    
    /**
     * Double-click on text ends any edit in progress, and the caller then starts a new label edit.
     * A double-click on anything else opens the palette window instead.
     */
    private void doubleClickProcess(EditorInfo info, boolean isText, boolean isEditing) {
        if (isText) {
            if (isEditing) {
                info.getEditor().actionPerformed(new EditInPlaceEvent("Finish", new ProcessItemAtPoint(null)));
            }
        }
        else {
            info.getPaletteMgr().showPaletteWin();
        }

    }
    /**
     * Returns the string "continue" when the click was not on an already-selected item it could
     * handle. It returns null when it handled the click by changing the selection or deciding to
     * do nothing, and an EditInPlaceEvent to start an editor.
     */
    protected Object preProcess(EditorInfo info, SelectItemAtPointEvent event,
            ISelectedItem item, AbstractSpecification specification, 
            boolean isEditing) {
        
        Object interp = null;
        boolean keepAesthetics = false;

        boolean hasSelection = false;
        boolean selectItem = false;
        
        ISelection selItems = info.getSelection();
        ProcessItemAtPoint itemProcessor = (ProcessItemAtPoint) event
                .getSource();
        
        String itemName = item.getName();
        String itemPart = item.getItemPart();
        String idType = ((specification != null ? specification.getIdType()
                : null));
        
        VisualizationSpecification vspec = info
                .getVisualizationSpecification();
        
        // something currently selected?
        if (selItems.size() > 0 && itemName != null) {
            // containsItemName matches on both name and part, so the same element clicked on a
            // different part counts as not selected.
            int selIndex = selItems.containsItemName(itemName, itemPart);
            hasSelection = (selIndex >= 0 ? true : false);
            
            if (hasSelection && specification != null) {
                
                // if the double click was on text, launch the text editor
                if (event.doDblClick()) {
                    // A double-click on non-text shows the palette and then carries on into the
                    // single-click logic below.
                    boolean isText = isTextSelected(info, specification);
                    doubleClickProcess(info, isText, isEditing);
                    if (isText) {
                        return new EditInPlaceEvent("EditLabel", itemProcessor);
                   }
                }
                
                // modal editors
                
                if (!isEditing) {
                    
                    // test booleans for easy reading...
                    boolean isTick = (idType.equalsIgnoreCase(kAxis) && itemPart
                            .equalsIgnoreCase(kTickLabel)) ? true : false;
                    // An element label is any element part containing "Labeling". Only those whose
                    // item name contains "_annotations" are then treated as editable annotation
                    // labels.
                    boolean isElementLabel =(idType.equalsIgnoreCase(kElement) && itemPart
                            .indexOf("Labeling") > -1) ? true : false;
                    // legendTarget_legend_bin_1 is excluded, so a click on its tick label goes on
                    // down the branches instead of opening the legend editor.
                    boolean isLegendTargetTick =(idType.equalsIgnoreCase(kLegendTarget) && itemPart
                            .equalsIgnoreCase(kTickLabel))&& !itemName.equals("legendTarget_legend_bin_1") ? true : false;  /*When selecting another legendtarget besides bin_1 we want its text selected rather than locking the selection to legendtarget_legend_bin_1*/
                    boolean isAnnotationLabel = isElementLabel ? 
                               (itemName.indexOf("_annotations") > -1) : false;
                    
                    //By default, executing in-place editing (double-click on) is disabled if
                    // the label has a description, i.e. is draggable
                    boolean isDraggable = TrinityUtil.getSpecsByName
                                ((AbstractSpecification) vspec.getSpecification(itemName), kDescriptionGroup).getLength() > 0;
                    
                    if ((idType.equalsIgnoreCase(kLabel) || isAnnotationLabel) && !event.doPopupMenu()) {
                       // Pop-up clicks never start an editor. A draggable label, one with
                       // description-group specs, returns null and is never edited in place.
                       // Otherwise a double-click activates the label and a single click edits it.
                       String activationEventName = event.doDblClick() ? 
                                                    "ActivateLabel" : "EditLabel";
                       return isDraggable ? null : new EditInPlaceEvent(activationEventName, itemProcessor);
                    }
                    else if (isTick && !event.doPopupMenu()) {
                        return new EditInPlaceEvent("EditAxis", itemProcessor);
                    }
                    else if (isLegendTargetTick && !event.doPopupMenu()) {
                        return new EditInPlaceEvent("EditLegend", itemProcessor);
                    }
                    else {
                        // selected item click
                        if (specification instanceof ElementSpecification) {
                            GraphSpecification graphSpec = 
                                      TrinityUtil.getGraphSpec(vspec);
                            // The step taken below depends on the selection type of the item
                            // already selected. The newly clicked item's type only changes once it
                            // is reassigned.
                            ISelectedItem selectedItem = selItems.getItem(selIndex);
                            
                            int type = selectedItem.getSelectionType();                            
                            // A pop-up or double-click leaves the selection alone in these cases.
                            // Examples: the selected item is at type 1, or it is at type 3 and
                            // shares the clicked item's single case, or it is a non-labeling part
                            // at type 2.
                            boolean ctrlOnly = ((event.doPopupMenu() || event.doDblClick()) &&
                                                (type == 1 ||
                                                (type == 3 && isItemInSelected(selItems, item)) ||
                                                (!"Labeling".equals(itemPart) && type == 2) ||
                                                isNoDVLDrillDown(selectedItem, item))) ?
                                                true : false;
                            boolean groupedChart = TrinityUtil.isGroupedChart(vspec);
                            boolean hasMarker = TrinityUtil.hasLineOrAreaMarker(graphSpec);
                            boolean isDraw = TrinityUtil.hasHistogramChart(graphSpec);
                            // Charts where stepping through levels is not offered: grouped charts
                            // with one group and no line or area marker, and any chart with a
                            // histogram.
                            boolean onlyGroupButnoMarker = (groupedChart
                                            && TrinityUtil
                                                    .oneGroupOnly(vspec,
                                                            specification) &&  
                                                            !hasMarker)
                                    || isDraw;
                            if (ctrlOnly || onlyGroupButnoMarker) {
                                return interp;
                            }
                            // These tests must run before the clear below, because they describe
                            // the selection as it was before this click.
                            boolean isContainedItem = (selItems.contains(item) != -1) ? true
                                    : false;

                            boolean isLabeling = "Labeling".equals(itemPart) ? true
                                    : false;

                            boolean moreThanOne = TrinityUtil.getSpecsByName(
                                    vspec, "legend").getLength() > 1;

                            // From here on the earlier selection is gone. Even the default branch
                            // returns with the selection already cleared.
                            selItems.clear(false);
                            switch (type) {
                            // Type 1 steps up a level. Labeling goes to type 3 when there are no
                            // subparts and to type 2 otherwise. Non-grouped charts go to case
                            // selection, and grouped charts to group selection.
                            case 1:
                                if (isLabeling) {
                                    // select only this case's labeling
                                    if (item.getItemInfo().get(
                                            ItemInfo.SUBPARTS_KEY) == null) {
                                        item.setSelectionType(3);
                                    } else {
                                        item.setSelectionType(2);
                                    }
                                } else if (!groupedChart) { // case
                                                            // selection
                                    doCaseSelection(info, item);
                                } else { // group selection
                                    doGroupSelection(info, item);
                                }
                                break;
                            // Type 2 goes to sub-group selection when there is more than one
                            // legend. Otherwise labeling toggles by entry, for example same entry
                            // to 3 and other entry to 2. Other parts go to case selection if they
                            // were already selected, else to group selection.
                            case 2:
                                if (moreThanOne) {
                                    doSubGroupSelection(info, item);
                                } else if (isLabeling) {
                                    // If the selected labeling is not in the
                                    // same entry as
                                    // that of ctrl-clicked labeling
                                    if (!isSameEntrySelected(selectedItem, item)) {
                                        item.setSelectionType(2);
                                    } else {
                                        item.setSelectionType(3);
                                    }
                                } else {
                                    if (isContainedItem) {
                                        doCaseSelection(info, item);
                                    } else { // group selection
                                        doGroupSelection(info, item);
                                    }
                                }
                                break;
                            case 3:
                                doCaseSelection(info, item);
                                break;
                            case 4:
                                doCaseSelection(info, item);
                                break;
                            default:
                                return interp;
                            }

                            // Group or case selection may already have added an entry with this
                            // name and part. If so it is replaced in place, not added a second
                            // time.
                            int i = selItems.containsItemName(itemName,
                                    itemPart);
                            if (i == -1) {
                                selectItem = AddItemToSelection(item.getName(),
                                        info, item, keepAesthetics);
                            } else {
                                selectItem = ReplaceItemInSelection(i,
                                        selItems, item);
                            }
                            if (selectItem) {
                                info.setRenderNeeded(true);
                            }
                            // drill down
                            if (event.isShiftKeyDown() && !event.doPopupMenu()) {
                                doCaseNotification(info, item);
                            }
                            return interp;
                        } else if (idType.equalsIgnoreCase(kLegendTarget) && event.doPopupMenu()) {
                            return interp;
                        }
                    }
                }
            }
            
        }
        
        // empty selection -- keep searching
        return "continue";
    }
    
    @SuppressWarnings("rawtypes")
	protected Object process(EditorInfo info, SelectItemAtPointEvent event,
            ISelectedItem item, AbstractSpecification specification,
            boolean isEditing, boolean lasso) throws Exception {
        
        Object interp = null;
        
        boolean selectItem = false;
        boolean keepAesthetics = false;
        
        ISelection selItems = info.getSelection();
        ProcessItemAtPoint itemProcessor = (ProcessItemAtPoint) event
                .getSource();
        
        String itemName = item.getName();
        String itemPart = item.getItemPart();
        String idType = ((specification != null ? specification.getIdType()
                : null));
        
        VisualizationSpecification vspec = info
                .getVisualizationSpecification();
        
        // A plain click clears the selection, so it replaces what was selected before; a Ctrl-click
        // keeps it and adds the item. Either way the item is shaped below as a first selection.
        boolean add = event instanceof AddSelectedItemAtPointEvent;
        if (!add) {
            selItems.clear(false);
        }
        
        // Items without a specification are still never added here, though the clear above has
        // already taken effect.
        if (item != null && idType != null) {
            
            String name = item.getName();
            if (selItems.size() == 0 || add) {
                ItemInfo n = item.getItemInfo();
                // Element picks on the main, side, inner, labeling or boxplot parts, or with no
                // part at all, become type 1. Labeling drops its subparts key. Other parts drop
                // their aesthetics key, except for lasso picks, which keep it.
                if (specification instanceof ElementSpecification
                        && (itemPart.length() == 0
                                || "main".equals(itemPart) 
                                || "side".equals(itemPart) 
                                || kLabeling.equalsIgnoreCase(itemPart) 
                                || isBoxplotPart(itemPart) 
                                || "inner".equalsIgnoreCase(itemPart))) {
                    try {
                                   
                        if (event.isShiftKeyDown() && !event.doPopupMenu()) {
                            doCaseNotification(info, item);
                        }
                        // The map is a copy, so removing keys changes only the new ItemInfo built
                        // from it and leaves n itself unchanged.
                        HashMap map = new HashMap(n.getAll());
                        
                        if ("Labeling".equals(itemPart)) {
                            map.remove(ItemInfo.SUBPARTS_KEY);
                        } else if (!lasso) {
                            map.remove(ItemInfo.AESTHETICS_KEY);
                        }
                        
                        item.setSelectionType(1);
                        item.setItemInfo(ItemInfo.makeItemInfo(n.getId(), map));
                    } catch (Exception e) {
                        CETracer.printStackTrace(e, MyEditor.debug);
                    }
                }
                // A part-less axis pick is treated as its tick labels. Changing itemPart makes the
                // next block also rewrite the item.
                if (specification instanceof AxisSpecification
                        && itemPart.length() == 0) {
                    try {
                        HashMap map = new HashMap(n.getAll());
                        map.put(ItemInfo.PART_KEY, kTickLabel);
                        item.setItemInfo(ItemInfo.makeItemInfo(n.getId(), map));
                        itemPart = kTickLabel;
                    } catch (Exception e) {
                        CETracer.printStackTrace(e, MyEditor.debug);
                    }
                }
                // Axis parts keep only the all-ticks value, when present, and the part name. Every
                // other key in the original ItemInfo n is dropped.
                if (itemPart.equalsIgnoreCase(kTickLabel)
                        || (specification instanceof AxisSpecification && itemPart.length() > 0)) {
                    try {
                        HashMap map = new HashMap();
                        Object val = n.get(ItemInfo.ALL_TICKS_KEY);
                        if (val != null)
                            map.put(ItemInfo.ALL_TICKS_KEY, val);
                        map.put(ItemInfo.PART_KEY, itemPart);
                        item.setItemInfo(ItemInfo.makeItemInfo(n.getId(), map));
                        
                        item.setSelectionType(1);
                    } catch (Exception e) {
                        CETracer.printStackTrace(e, MyEditor.debug);
                    }
                }
            }    
            // A swatch on any legend target except bin_1 also selects the matching legend element.
            // Its result is then passed as the fourth argument of AddItemToSelection.
            if (specification instanceof LegendTargetSpecification) {
                if (itemPart.equalsIgnoreCase(kSwatch) && !itemName.equals("legendTarget_legend_bin_1")) { /*When selecting another legendtarget besides bin_1 we want its text selected rather than locking the selection to legendtarget_legend_bin_1*/
                    selectItem |= selectLegendElement(info, item, false);
                }
            }
            
            selectItem = AddItemToSelection(name, info, item, selectItem);
            selectLegendTarget(info, item, null, true);
        }
        
        // As in preProcess, a double-click on text ends any edit and returns a new label edit. On
        // other items it opens the palette and falls through.
        if (event.doDblClick()) {
            boolean isText = isTextSelected(info, specification);
            doubleClickProcess(info, isText, isEditing);
            if (isText) {
                return new EditInPlaceEvent("EditLabel", itemProcessor);
            }
        }
        // The pop-up gesture is excluded, so a context menu can be opened without closing the
        // editor.
        if (isEditing && !event.doPopupMenu()) {
            // end editing on any other click
            interp = new EditInPlaceEvent("Finish", itemProcessor);
        }
        return interp;
    }
    
    /**
     * Returns true if the specified part is a boxplot rendering part.
     * @param part the part to test
     * @return true if part is generated by a boxplot renderer
     */
    private boolean isBoxplotPart(String part) {
        return "extreme".equalsIgnoreCase(part) ||
                "fence".equalsIgnoreCase(part) ||
                "hinge".equalsIgnoreCase(part) ||
                "outlier".equalsIgnoreCase(part) ||
                "median".equalsIgnoreCase(part);
    }
    
    /**
     * True when some selected item's cases include the clicked item's single case. For example,
     * selected {4,7} and clicked {7} give true, while clicked {7,8} gives false because it must
     * hold exactly one case.
     */
    protected boolean isItemInSelected(ISelection selItems, ISelectedItem item) {
        boolean found = false;
        Enumeration elements = selItems.elements();
        while (elements.hasMoreElements()) {
            ISelectedItem seleItem = (ISelectedItem) elements.nextElement();
            if (seleItem != null && item != null) {
                int[] cases1 = (int[]) seleItem.getItemInfo().get(ItemInfo.CASES_KEY);
                int[] cases2 = (int[]) item.getItemInfo().get(ItemInfo.CASES_KEY);
                if (cases1 != null && cases2 != null && cases1.length >= 1 && cases2.length == 1) {
                    for (int temp : cases1) {
                        if (temp == cases2[0]) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Tells the host program of the cases of the item (a Shift-click drills down to them), when
     * it listens.
     */
    private void doCaseNotification(EditorInfo info, ISelectedItem item) {
        // The ActionEvent's source is the int[] of cases itself, so listeners must cast getSource
        // to read them. Nothing is sent when the item has no cases.
        if (info.getNotifier() != null && item.getCases() != null && item.getCases().length > 0) {
            info.getNotifier().notify(new ActionEvent(item.getCases(), ActionEvent.ACTION_PERFORMED, "DrillDownCases"));
        }
    }
}
