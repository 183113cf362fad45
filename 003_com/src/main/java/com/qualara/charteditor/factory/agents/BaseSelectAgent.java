package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.StyleCycleMgr;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

public abstract class BaseSelectAgent extends AgentWorker {
    static String kLabel = "label";
    static String kLegend = "legend";
    static String kFrame = "frame";
    static String kLegendTarget = "legendTarget";
    static String kElement = "element";
    static String kAesthetic = "aesthetic";
    static String kID = "id";
	static String kTickLabel = "tickLabel";

    public BaseSelectAgent(IFactory app) {
        super(app);
    }


    /**
     * Add a selected item to the given selection.
     * If the item's specification is a label whose parent is a label frame spec, the item is added
     * without single selection and the label frame item is added as well.
     * @param type				id of the item's specification
     * @param editorInfo		editor info
     * @param item				the ISelectedItem to be added
     * @param performedAction	boolean
     **/
    public static boolean AddItemToSelection(String type, EditorInfo editorInfo, ISelectedItem item, boolean performedAction){
        VESelectedItem labelFrameItem = null;
        boolean allowGroupingLabel	= true;


        // get the selection
        ISelection selection = editorInfo.getSelection();

        // add it to the selection
        if (type != null && !type.equals("base")) {
        	boolean makeSingleSelection = allowGroupingLabel;

        	// manage label frames of this item here
            AbstractSpecification targetSpecification = (AbstractSpecification) editorInfo.getVisualizationSpecification().getSpecification(type);
            if (targetSpecification != null && targetSpecification instanceof LabelSpecification) {

                AbstractSpecification dependentSpecification = (AbstractSpecification) targetSpecification.getParent();
                boolean isLabelFrameSpecification = dependentSpecification instanceof LabelFrameSpecification;

                // check if the label is inside a label frame
                if (isLabelFrameSpecification) {
                    // if so, also add the label frame
                    String id = dependentSpecification.getId();
                    // The frame item carries no cases and reuses the label's bounds, so it covers
                    // the same area as the label.
                    int[] cases = new int[0];

                    // The label is added without single selection so that the frame added next
                    // does not replace it. The frame is then added with single selection.
                    item.setParentRequired();

                    labelFrameItem = new VESelectedItem(id, null, cases, 0, null, item.getBounds());
                    makeSingleSelection = false;
                }
            }
            // Non-short-circuit OR so that selection.add always runs, even when an earlier step
            // already reported a change.
            performedAction = performedAction | selection.add(item, makeSingleSelection);

            // add the label frame item
            if (labelFrameItem != null) {
                performedAction = performedAction | selection.add(labelFrameItem, true);
            }
        }
        return performedAction;
	}

	public static boolean ReplaceItemInSelection(int pos, ISelection selection, ISelectedItem item){
    	return selection.replace(pos, item, true);
	}

	public static boolean RemoveItemFromSelection(ISelection selection, ISelectedItem item) {
		return selection.remove(item);
	}

    /**
     * Select the element that the given legend target item stands for
     * @param editorInfo
     * @param item	 	legend target item
     * @param addSelection	add to whole selection, e.g. select all
     * @return true if any selection changed, false if nothing selected
     */
	protected boolean selectLegendElement(EditorInfo editorInfo,
			ISelectedItem item,
			boolean addSelection) {

        boolean performedAction = false;
        VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();

        try {
            ISelection selection = editorInfo.getSelection();

            String legendTargetId = item.getName();
            AbstractSpecification legendSpec = (AbstractSpecification)editorInfo.getVisualizationSpecification().getSpecification(legendTargetId);

            // if the legend target specification is not there we cant find the element specification to change the selection
            if(!(legendSpec instanceof LegendTargetSpecification)){
                return performedAction;
            }

            LegendTargetSpecification legendSpecification = (LegendTargetSpecification)legendSpec;
            String sourceElementId = TrinityUtil.getElementId(legendSpecification);

            // if the element is not there, we cant reach element specification
            if(sourceElementId == null){
                return performedAction;
            }

            String[] aesthetics = (String[]) item.getItemInfo().get(ItemInfo.AESTHETICS_KEY);
            Object aestheticsIdx = item.getItemInfo().get(ItemInfo.AESTHETICS_INDEX_KEY);
            int[] cases = (int[])item.getItemInfo().get(ItemInfo.CASES_KEY);

            // for 3D charts, unless this swatch is part of a combined selection,
            // the non-legend items are deselected
            boolean is3D = TrinityUtil.is3DChart(TrinityUtil.getGraphSpec(visSpec));

            // On 3D charts, element items are dropped before the legend element is selected,
            // unless the same swatch is already selected with other aesthetics.
            if(is3D && !isCombinedSelection(selection, legendTargetId, aesthetics))
            	deSelectElement(selection, addSelection);

            String[] selectAesthetics = new String[0];
		    AbstractSpecification source = TrinityUtil.getSourceSpec(legendSpecification);

			if (source instanceof AestheticSpecification) {
				AestheticSpecification as = (AestheticSpecification) source;
				selectAesthetics = makeGroupAesthetics(as, aesthetics, selection, legendTargetId, addSelection);
			}

			// Selection types used here are 1 for single, 2 for group and 4 for subgroup.
			int selectionType = 1; // single selection
            Map hash = new HashMap();

			if( selectAesthetics.length > 0){
				selectionType = 2; // group selection
            }
            // selectAesthetics starts as an empty array and is never null here, so only the length
            // test matters.
            if(selectAesthetics != null && selectAesthetics.length > 0) {
            	safePut(hash, ItemInfo.AESTHETICS_KEY, selectAesthetics);
            }
			if(aestheticsIdx != null)
				safePut(hash, ItemInfo.AESTHETICS_INDEX_KEY, aestheticsIdx);

			ItemInfo info = ItemInfo.makeItemInfo(sourceElementId, hash);

			// add a part info to the main part unless the element is a schema, function guide or line
			if (needMainPart(visSpec, sourceElementId))
				info.put(ItemInfo.PART_KEY, "main");

            // The element spec must exist and have a parent, or this throws. The caught exception
            // leaves the result as false.
            VESelectedItem selectedElem = new VESelectedItem(sourceElementId, visSpec.getSpecification(sourceElementId).getParent().getId(), cases, 0);

            selectedElem.setSelectionType(selectionType);
            selectedElem.setItemInfo(info);   // Map with aesthetics info
            selectedElem.setLegendTargetId(legendTargetId); // the id of selected legend swatch

			// Passing true means this always reports a change when the element id is non-null and
			// not "base".
			performedAction |= AddItemToSelection(sourceElementId, editorInfo, selectedElem, true);
       }
        catch (Exception e) {
            CETracer.printStackTrace(e,MyEditor.debug);
        }
        return performedAction;
    }


    /**
     * Select a group item with legend target info
     * @param editorInfo	    editor info
     * @param item 				ISelectedItem
     * @param addSelection		select or deselect after this operation
     * @return performedAction	op performed? if op performed, return true;if no, return false
     */
    protected boolean selectGroup(EditorInfo editorInfo, ISelectedItem item, boolean addSelection){
    	boolean performedAction = false;
    	item.setSelectionType(2); // group selection
    	// Any previously selected swatches of this legend are cleared before the group's swatches
    	// are selected.
    	if( addSelection )
    		// deselect all swatches
    		performedAction |= selectLegendTarget(editorInfo, item, null, false);
    	Object aesthetics = item.getItemInfo().get(ItemInfo.AESTHETICS_KEY);
    	// select the swatches with the given aesthetic names
    	performedAction |= selectLegendTarget(editorInfo, item, aesthetics, true );

    	return performedAction;
    }

    /**
     * Select a subgroup item with legend target info
     * @param editorInfo	    editor info
     * @param item 				ISelectedItem
     * @param addSelection		select or deselect after this operation
     * @return performedAction	op performed? if op performed, return true;if no, return false
     */
    protected boolean selectSubGroup(EditorInfo editorInfo, ISelectedItem item, boolean addSelection){
    	boolean performedAction = false;
    	item.setSelectionType(4); // subgroup selection
    	if( addSelection )
    		// deselect all swatches
    		performedAction |= selectLegendTarget(editorInfo, item, null,false );
    	Object aesthetics = item.getItemInfo().get(ItemInfo.AESTHETICS_KEY);
    	// select the swatches with the given aesthetic names
    	performedAction |= selectLegendTarget(editorInfo, item, aesthetics, true );

    	return performedAction;
    }

   /**
     * Return true if fewer than two aesthetics are present
     * @param item			the ISelectedItem
     * @return true if fewer than 2 aesthetics present, false otherwise
     */
    protected boolean lessThanTwoAesthetics(ISelectedItem item){
    	int numberOfAesthetics = 0;
    	// see if there are any aesthetics present
    	if( item != null ){
    		if( item.getItemInfo() != null ){
    			Object o = item.getItemInfo().get(ItemInfo.AESTHETICS_KEY);
    			if(o != null && o instanceof String[]){
    				numberOfAesthetics = ((String[])o).length;
    			}
    		}
    	}
    	return numberOfAesthetics < 2 ? true : false;
    }

   /**
     * Select all elements
     * @param editorInfo	    editor info
     * @param item 				ISelectedItem
     * @return 					op performed? if op performed, return true;if no, return false
     */
    protected boolean selectAll(EditorInfo editorInfo, ISelectedItem item){
    	boolean performedAction = false;
        boolean itemSelected = false;       // flag--item info rebuilt without aesthetics?

    	ItemInfo itemInfo = item.getItemInfo();
        // The attributes are copied and the aesthetics are removed, so selecting everything is not
        // limited to one group.
        Map attributes = new HashMap(itemInfo.getAll());
        attributes.remove(ItemInfo.AESTHETICS_KEY);
        try {
            // If rebuilding the item info fails, swatches are still cleared but none are
            // reselected.
            itemInfo = ItemInfo.makeItemInfo(itemInfo.getId(), attributes);
            item.setItemInfo(itemInfo);
            item.setSelectionType(1); // single selection
            itemSelected = true;
        } catch (Exception e) {
            CETracer.printStackTrace(e,MyEditor.debug);
        }
        
    	// deselect all swatches only
    	performedAction = false;
    	performedAction |= selectLegendTarget(editorInfo, item, null, false);
    	// select the swatches with the item's aesthetic names
    	if( itemSelected ){
    		// The aesthetics key was removed above, so this selects the swatch with no aesthetics.
    		performedAction |= selectLegendTarget(editorInfo, item, item.getItemInfo().get(ItemInfo.AESTHETICS_KEY), true );
    	}
    	return performedAction;
     }


   /**
     * Toggle some legend targets in the selection, given the element or aesthetic
     * Note : be sure that item's  selection type is set property, including unselect the previous
     *        selections
     * @param editorInfo editor info
     * @param item      VESelectetItem
     * @param param     a selected item GroupAesthetics
     * @param add       add the item into the selection
     * @return boolean (true if performedAction changed, false otherwise
     */
    public static boolean selectLegendTarget(EditorInfo editorInfo, ISelectedItem item, Object param, boolean add){
        boolean performedAction = false;
    	ISelection selection = null;
    	VisualizationSpecification visSpec = null;

    	// nothing is selected in lasso select mode
    	if(LassoSelectAgent.inLassoSelectMode())
    		return false;
    	selection = editorInfo.getSelection();
    	visSpec = editorInfo.getVisualizationSpecification();

    	String id = item.getName();
        if ( id != null && id.length()!=0){
        	VESelectedItem vesose = null;
        	AbstractSpecification spec = (AbstractSpecification)visSpec.getSpecification(id);
        	// Only element items have a legend swatch. For any other id, nothing changes and false
        	// is returned.
        	if(spec instanceof ElementSpecification){
        		ElementSpecification es = (ElementSpecification) spec;

				LegendTargetSpecification legendTarget = TrinityUtil.getLegendTargetSpec(es);

        		if (legendTarget != null) {
        			String legID = legendTarget.getId();

        			String parentId = legendTarget.getParent().getId();

        			ItemInfo itemInfo = null;

            		Map attributes = new HashMap();
        			String[] aesthetics = (String[]) param;

					if (aesthetics != null && aesthetics.length > 1) {
	            		VisSpecificationList list = VariableUtil.getSubgroupAestheticSpecs(es);
	            		int listLength = list.getLength();

	            		// make only the top subgroup valid to get the selected color to show
	            		// on swatch on legend
						if (aesthetics.length > 1 && (listLength == 1 || (listLength > 1 && list.item(0) == getLegendTarget(visSpec, legID)))) {
	        				String[] swatchSelectionAes = new String[1];
	        				swatchSelectionAes[0] = aesthetics[aesthetics.length -1];
	        				aesthetics = swatchSelectionAes;
	        			}
					}

                    try {
               			if (aesthetics != null)
            				attributes.put(ItemInfo.AESTHETICS_KEY, aesthetics);

                		attributes.put(ItemInfo.PART_KEY, "swatch");

                		// If makeItemInfo throws, the swatch item is built with null item info.
                		itemInfo = ItemInfo.makeItemInfo(legID, attributes);
                    }
                    catch (Exception e) {
                        CETracer.printStackTrace(e,MyEditor.debug);
                    }

        			vesose = new VESelectedItem(legID, parentId, null, 0);

        			vesose.setItemInfo(itemInfo);
        			vesose.setSelectionType(item.getSelectionType());
        			int i;
					// A deselect with no aesthetics matches any swatch item of this legend by
					// name. Otherwise the match uses the full item, including its aesthetics.
					if (!add && param == null)
						i = selection.containsItemName(legID, "swatch");
					else
						i = selection.contains(vesose);

        			if( i > -1 ){
        				//reset the status of the selection list
        				ISelectedItem itemx = selection.getItem(i);
        				// An item already present is replaced with itself rather than added again.
        				// This keeps one entry per swatch while still reporting the change.
        				if(add)
        					performedAction |= ReplaceItemInSelection(i, selection, itemx);
        				else
        					performedAction |= RemoveItemFromSelection(selection, itemx);
        			}
        			else if( add )
        				performedAction |= AddItemToSelection(legID, editorInfo, vesose,true);
        		}
        	}
        }
        return performedAction;
    }


    /**
     * Make aesthetics from selected aesthetic
     * @param as				aesthetic specification
     * @param aesthetics		(String []) of aesthetics associated with this item
     * @param selection			current selection
     * @param legendTargetId	string id of legend target
     * @param addSelection      add to whole selection, e.g. select all
     * @return String[]
     */
    protected String[] makeGroupAesthetics(AestheticSpecification as, String[] aesthetics,
				ISelection selection, String legendTargetId, boolean addSelection) {
		String[] selectAesthetics;
   	    selectAesthetics = new String[0];

        // This works only when the aesthetic belongs directly to an element. Otherwise an empty
        // array is returned, which the caller treats as a single selection.
        if (aesthetics instanceof String[] && as.getParent() instanceof ElementSpecification) {
            String[] selected = aesthetics;
            ElementSpecification elementSpec = (ElementSpecification)as.getParent();
            AestheticSpecification[] aesArray = elementSpec.getAestheticSpecifications();
            int aestheticsCount = getAestheticCount(elementSpec);
            int index = 0;

            // Walks the aesthetic array from the counted end back to the front, so index counts
            // steps from the last counted aesthetic, not the array position. With 3 counted
            // aesthetics and the match at aesArray[1], index ends at 1; with no match it ends at
            // aestheticsCount.
            for (int i = (aestheticsCount -1); i >= 0; i--) {
                if (aesArray[i] == as) {
                    break;
                }
                index++;
            }

            selectAesthetics = new String[aestheticsCount];

            // if not found, take the last selected values and fill missing ones with "0.0"
            if(index < 0 || index >= aestheticsCount){
                int selectedLength = selected.length;
                for(int i=0, j=selectedLength-aestheticsCount; i<aestheticsCount; ++i, ++j){
                    if(j > -1)
                        selectAesthetics[i] = selected[j];
                    else
                        selectAesthetics[i] = "0.0";
                }
            }
            else{
            // fills the top select subgroup value at index from the left to the right
                for (int i = 0; i < aestheticsCount; i++) {
                    if(i == index)
                        selectAesthetics[i] = selected[0];
                    else if(addSelection)
                        selectAesthetics[i] = getPrevSelectedAesthetic(selection, legendTargetId);
                    else
                     selectAesthetics[i] = null;
                }
             }
            }
		return selectAesthetics;
	}


    // get the count of aesthetics that apply to this element
    // for pie charts don't count offset
    // don't count annotated annotations
    protected int getAestheticCount(ElementSpecification elementSpec) {
    	int count = 0;
		boolean isPieChart = TrinityUtil.isPieChart(TrinityUtil.getGraphSpec(elementSpec.getTop()));

		AestheticSpecification[] aesArray = elementSpec.getAestheticSpecifications();
		for (int i = 0; i < aesArray.length; i++) {
		    // getIdType() must not return null here, or equals throws.
		    String type = aesArray[i].getIdType();
		    // if offset - don't use in the count if pie chart
		    if(type.equals("offset") && !isPieChart || StyleCycleMgr.isBaseAesthetic(type)){

				String varId = null;
              	if (aesArray[i].getVariable() != null){
              	    varId = aesArray[i].getVariable().getId();
              	}
              	  if (varId != null) {
					String rawName = ExtensionResolver.getFromExtension(elementSpec.getTop(), varId);
					// don't count extensions with the _annotations or _exceptions suffixes
					if(rawName != null && (rawName.indexOf("_annotations") != -1 || rawName.indexOf("_exceptions") != -1))
						continue;
              	    count++;
              	}
		    }
		}
		return count;
    }

    private void safePut(Map map, Object key, Object o){
        if(o == null)
            return;

        map.put(key, o);
    }

	private void deSelectElement(ISelection selection, boolean addSelection) {
		Vector toRemove = new Vector();

		// Nothing is removed unless adding to a selection that holds more than one item.
		if (selection.size() > 1 && addSelection) {
			Enumeration enum21 = selection.elements();
			while (enum21.hasMoreElements()) {
				ISelectedItem sitem = (ISelectedItem) enum21.nextElement();
				// Items are kept when "legend" appears in their name. Removal happens after the
				// enumeration, so the selection is not changed while it is being iterated.
				if (sitem.getName().indexOf("legend") == -1)
					toRemove.add(sitem);
			}
			int size = toRemove.size();
			for (int i = 0; i < size; i++) {
				selection.remove((ISelectedItem) toRemove.elementAt(i));
			}
		}
	}

	/**
	 * Search current selection for legends other than the given legendID and return the first aesthetic
	 * of such a legend, or null if there is none or more than one
	 * @param selection
	 * @param legendID
	 * @return String of aesthetic name
	 */
	private String getPrevSelectedAesthetic(ISelection selection, String legendID) {
		String prevAesthetic = null;
		int numLegendSelections = 0;
		Enumeration enum21 = selection.elements();

		// search every item in current selection to find the items for legends other than legendID
		while (enum21.hasMoreElements()) {
			ISelectedItem sitem = (ISelectedItem) enum21.nextElement();
			// Legend items are recognised by "legend" appearing in their name. Each such item must
			// have item info.
			if(sitem.getName().indexOf("legend") != -1 && !legendID.equals( sitem.getName() )){
				Object o = sitem.getItemInfo().get(ItemInfo.AESTHETICS_KEY);
				if(o instanceof String[]){
					String[] as = (String[])o;
					if(as.length > 0){
						prevAesthetic = as[0];
						++numLegendSelections;
					}
				}
			}
		}
		// More than one other legend makes the choice ambiguous, so null is returned.
		if(numLegendSelections > 1)
			prevAesthetic = null;
		return prevAesthetic;
	}

	// see if selection contains an item with the given name but different aesthetics
	private boolean isCombinedSelection(ISelection selection, String name, Object aesthetics) {
		boolean found = false;

		Enumeration enum21 = selection.elements();

		// search every selection for given name
		while (enum21.hasMoreElements()) {
			ISelectedItem sitem = (ISelectedItem) enum21.nextElement();
			if(name.equals(sitem.getName())){
				// detect different aesthetics for the given name
				if(!Objects.equals(sitem.getItemInfo().get(ItemInfo.AESTHETICS_KEY), aesthetics)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Select the legend swatch of the given element. Also add the swatch part
	 * in the selected item info
	 *
	 * @param visSpec - visualization specification
	 * @param selection - selection list
	 * @param elementSpec - Element spec
	 * @param selectAesthetics - aesthetics name
	 * @throws Exception
	 */
	public static void selectLegendSwatch(VisualizationSpecification visSpec, ISelection selection,
			ElementSpecification elementSpec, String[] selectAesthetics) throws Exception {
		String legendID = findLegendTargetID(visSpec, elementSpec);

		if (legendID != null) {
			Map m = new HashMap();
			m.put(ItemInfo.PART_KEY, "swatch");
			if (selectAesthetics != null)
				m.put(ItemInfo.AESTHETICS_KEY, selectAesthetics);
			ItemInfo info = ItemInfo.makeItemInfo(legendID, m);

			VESelectedItem item = new VESelectedItem(legendID, null, new int[0], 0);
			item.setItemInfo(info);
			selection.add(item, true);
		}
	}

	public static void selectLegendSwatch(VisualizationSpecification visSpec, ISelection selection,
			ElementSpecification elementSpec) throws Exception {
		selectLegendSwatch(visSpec, selection,elementSpec, null);
	}

	private static String findLegendTargetID(VisualizationSpecification visSpec, ElementSpecification elementSpec) {
		// A legend target matches either by its element or by the element's first subgroup
		// aesthetic. The first match found is returned.
		AestheticSpecification asp = VariableUtil.getFirstSubgroupAestheticSpec(elementSpec);
        LegendTargetSpecification[] spec = null;
        spec = visSpec.findDescendantsOfType(LegendTargetSpecification.class);

		for (int i = 0; i < spec.length; i++) {
			ElementSpecification elementSpecification = spec[i].getElement();
			AestheticSpecification aestheticSpecification = spec[i].getAesthetic();
			if ((elementSpecification != null && elementSpecification.equals(elementSpec)) ||
				(aestheticSpecification != null && aestheticSpecification.equals(asp))) {
				return spec[i].getId();
			}
		}
		return null;
	}

	/**
	 *
	 * @param editorInfo -Editor info
	 * @param selection - Selected List
	 * @param item - the selected Item
	 * @throws Exception
	 */
	public static void selectLegendElement(EditorInfo editorInfo, ISelection selection, ISelectedItem item) throws Exception {
		String legendID = item.getName();
		VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
		Specification spec = visSpec.getSpecification(legendID);

		if (spec instanceof LegendTargetSpecification) {
			LegendTargetSpecification legendSpec = (LegendTargetSpecification) spec;
			ElementSpecification elementSpec = legendSpec.getElement();
			// A legend without an element selects the empty id.
			String elementID = elementSpec != null ? elementSpec.getId() : "";

			String[] aesthetics = (String[]) item.getItemInfo().get(ItemInfo.AESTHETICS_KEY);
			Object aestheticsIdx = item.getItemInfo().get(ItemInfo.AESTHETICS_INDEX_KEY);

			Map hash = new HashMap();
			int selectType = 1; // single selection
			if (aesthetics != null && aesthetics.length > 0) {
				hash.put(ItemInfo.AESTHETICS_KEY, aesthetics);
				// The index is stored even when it is null, unlike the safePut path in the
				// instance method.
				hash.put(ItemInfo.AESTHETICS_INDEX_KEY, aestheticsIdx);
				selectType = 2; // group selection
			}
			ItemInfo info = ItemInfo.makeItemInfo(elementID, hash);

			// The parent's type, not its id, is passed as the second argument here. The
			// legend-item variant above passes the element parent's id.
			VESelectedItem r = new VESelectedItem(elementID, legendSpec.getParent().getIdType(), null, 0);
			r.setSelectionType(selectType);
			r.setItemInfo(info);
			r.setLegendTargetId(legendID);

			selection.add(r, true);
		}
	}

	private boolean needMainPart(VisualizationSpecification visSpec, String id) {
		boolean needPart = true;
		Specification spec = visSpec.getSpecification(id);

		if (spec instanceof SchemaSpecification
			|| spec instanceof FunctionGuideSpecification
			|| spec instanceof LineSpecification) {
		 	needPart = false;
		}

		 return needPart;
	}

	protected static AestheticSpecification getLegendTarget(VisualizationSpecification visSpec, String legID) {
		AestheticSpecification legTar = null;
		Specification spec = visSpec.getSpecification(legID);

		// Returns null when the id does not name a legend target.
		if (spec instanceof LegendTargetSpecification) {
			LegendTargetSpecification lt = (LegendTargetSpecification) spec;
			legTar = lt.getAesthetic();
		}

		return legTar;
	}
}
