package com.qualara.charteditor.palettes;

import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds grid line visibility as three flags (major, minor, both) and turns changes into visibility
 * keys applied to axis specifications.
 */
public class GridLinePaletteModel extends PaletteModel {

    final static int MAJOR = 0;
    final static int MINOR = 1;
    /**
     * BOTH is set in place of MAJOR and MINOR when both are visible, so at most one kind of flag
     * is on after loading.
     */
    final static int BOTH  = 2;
    
    private static final String kMajorTicks = "majorTicks";
	private static final String kMinorTicks = "minorTicks";
	private static final String kVisibility = "visibility";
	
	// Index is order of constants above.
	private static final String[] kPrefixKeys = { "majorTick_", "minorTick_" };
	
	protected static final String[] kVisKeys = {  
		kPrefixKeys[MAJOR]+kVisibility, 
		kPrefixKeys[MINOR]+kVisibility, 
	};

	
	// Array of booleans indicating which grid lines are visible
	private boolean[] mViewState  = new boolean[3];
	/**
	 * Snapshot of mViewState taken by cacheData; a difference from it is what counts as a change.
	 */
	private boolean[] mOldViewState  = new boolean[3];
	// Used to keep track of which grid lines need to be selected
	private Vector mGridLinesToSelect[] = new Vector[2];

	
    public GridLinePaletteModel() {
    	for (int ii=0; ii<mGridLinesToSelect.length; ii++) {
    		mGridLinesToSelect[ii] = new Vector();
    	}
    }
    
	/**
	 * Resets all view states to not visible.
	 */
	void initialize() {
		for (int ii=0; ii<mViewState.length; ii++)
			mViewState[ii] = false;
	}
	
	/**
	 * Caches the current data for use later.  These values can be used later in
	 * order to decide whether modifications need to be made to the view.
	 */
	public void cacheData() {
		for (int ii=MAJOR; ii<=BOTH; ii++) {
			mOldViewState[ii] = mViewState[ii];
		}
	}
	
	public boolean getViewState(int which) {
		return mViewState[which];
	}
	public void setViewState(int which, boolean value) {
		mViewState[which]= value;
	}
	
	// ###
	// Pure virtual method implementations ###//
	// ###

	/**
	 * Collects whether the major and minor grid lines of the axis of the
	 * selected item are visible.
	 *
	 */
	void fillAttributeHolder(ISelectedItem selItem, AbstractSpecification currSpec) {
		//Get axis node depending on selection type
		AxisSpecification axisSpec = AxisUtil.getAxisNodeBy(currSpec, false);

		// Get grid line visibility
		HashMap<String,String> mapMajorMinor = new HashMap<String,String>();
		fillGridLineInfo(mapMajorMinor, axisSpec);
		attributeHolder.addAttributeMap(mapMajorMinor);
	}
	
	/**
	 *	Get default values; all states are turned off, then loaded  
	 * 	from the attribute holder
	 */
	void loadData() {
		initialize();
		HashMap map = attributeHolder.getMap();

		// Arrays used for storing values to be loaded
		boolean[] tickVisibilityView = { false, false };

		
		for (int ii = 0; ii <= MINOR; ii++) {
			// Keys come from TickPaletteModel's prefixes while fillGridLineInfo writes this
			// class's prefixes; they must spell the same strings for loading to work.
			tickVisibilityView[ii] = "true".equals((String)map.get(TickPaletteModel.kPrefixKeys[ii]+kVisibility));
		}
		loadViewStateValue(tickVisibilityView);
		
		cacheData();
	}

	/**
	 * Sets the value that indicates if the grid lines are visible.  If
	 * both types are set, then it will be set as both types.
	 * @param tickVisibilityView
	 */
	private void loadViewStateValue(boolean[] tickVisibilityView) {
		
		for (int ii = 0; ii < tickVisibilityView.length; ii++) {
			mViewState[ii] = tickVisibilityView[ii];
		}
		
		// Check to see if both are true
		mViewState[BOTH] = (mViewState[MAJOR] && mViewState[MINOR]);
		// Example: major true and minor true load as major false, minor false, both true.
		if (mViewState[BOTH]) {
			mViewState[MAJOR] = false;
			mViewState[MINOR] = false;
		}
	}
	
	/**
	 * Figures out if the major and minor grid lines are visible.
	 * @param GridlineMap the hash map containing keys and values
	 * @param axis (AxisSpecification) The axis from which to retrieve the GridLineSpecifications
	 */
	private void fillGridLineInfo(HashMap GridlineMap, AxisSpecification axis) {
		
		MajorTicksSpecification majorTicks = axis.getMajorTickChild();
		// This may add a minor ticks node to the axis just to read its grid lines.
		MinorTicksSpecification minorTicks = TickPaletteModel.getOrCreateMinorTicksNode(axis);

		GridlineSpecification gridMajorViewNode = (majorTicks!= null)?majorTicks.getGridLinesChild():null; 
		GridlineSpecification gridMinorViewNode = (minorTicks!= null)?minorTicks.getGridLinesChild():null; 
		StyleSpecification majorStyle, minorStyle;
		
		// Now we gather the values for visibility
		if (gridMajorViewNode != null) {
			majorStyle = (StyleSpecification) gridMajorViewNode.getStyle();
			if (majorStyle != null) {
				Boolean b = majorStyle.getVisible();
				// getVisible is unboxed directly, so a style without a visibility value would
				// throw here.
				GridlineMap.put(kPrefixKeys[MAJOR]+kVisibility, (b.booleanValue())?"true":"false");
			}
		}
		if (gridMinorViewNode != null) {
			minorStyle = (StyleSpecification) gridMinorViewNode.getStyle();
			if (minorStyle != null) {
				Boolean b = minorStyle.getVisible();
				GridlineMap.put(kPrefixKeys[MINOR]+kVisibility, (b.booleanValue())?"true":"false");
			}
		}

	}
	
	/**
	 *	Applies the grid line visibility to the grid line node of the given ticks,
	 *	creating the node if needed
	 */
	private void applyGridInfo(HashMap showGridMap, TicksSpecification animSpec, String which) {
		// Look up the Gridline node by tick node
		GridlineSpecification tickSpec = getOrCreateGridLineNode(animSpec);
		
		// Now set actual styles based on associated attribute/value mapping
		applyGridLineStyleChange(showGridMap, tickSpec, which, kVisibility);
	
	}
	
	/**
	 * A new grid line node starts visible and its style is registered with the container style
	 * when there is one.
	 */
	private GridlineSpecification getOrCreateGridLineNode(TicksSpecification spec) {
		
		GridlineSpecification gridLines = spec.getGridLinesChild();
		if (gridLines == null) {
			gridLines = new GridlineSpecification();
			spec.setGridLinesChild(gridLines);
			StyleSpecification gridLineStyle = new StyleSpecification();
			gridLineStyle.setVisible(Boolean.TRUE);
			gridLines.setStyle(gridLineStyle);
			StyleSpecification parentStyle= TrinityUtil.getContainerStyle(spec);
			if (parentStyle != null ) {
				parentStyle.addStyle(gridLineStyle);
			}
		}
		
		return gridLines;
	}

	
	/**
	 *	Applies the visibility value stored under the given key to the grid line
	 *	style, and remembers visible grid lines for selection
	 */
	public void applyGridLineStyleChange(HashMap styleMap, GridlineSpecification tickSpec, String which, String attr) {
		if (!styleMap.containsKey(which))
			return;
		
		String s = (String)styleMap.get(which);
		
		// A null or empty value leaves the style untouched.
		if (s != null && s.length() > 0) {
			// Apply changes
			StyleSpecification stylespec = (StyleSpecification) tickSpec.getStyle();
			if (stylespec != null) {
				stylespec.setVisible((s.equals("true"))?Boolean.TRUE:Boolean.FALSE);
			}
		}
		
		// Check to see if any gridlines are visible.  If so, say the grid line node should be selected
		if (s.equals("true")) {
			// Any key other than the major visibility key is treated as minor.
			int index = kVisKeys[MAJOR].equals(which)?MAJOR:MINOR;
			mGridLinesToSelect[index].add(tickSpec);
		}
	}

	/******************************************/
	// Apply extra actions ###//
	/******************************************/
	/**
	 * Apply the user's specified styles across the specification for the selected
	 * major and minor grid lines
	 */
	public boolean apply(AbstractSpecification specSelected) {
		boolean wasApplied = false;
		
		HashMap data = getChangedData();
		
		// Get the axis
		AxisSpecification axis = AxisUtil.getAxisNodeBy(specSelected, false);
		MajorTicksSpecification majorTicks = null;
		MinorTicksSpecification minorTicks = null;
		
		// An empty map means nothing changed since the last cache, so nothing is applied and false
		// is returned.
		if (axis != null && !data.isEmpty()) {
			majorTicks = axis.getMajorTickChild();
			// Major ticks are used as found while minor ticks are created if absent; a missing
			// major ticks node leaves the major grid lines untouched.
			minorTicks = TickPaletteModel.getOrCreateMinorTicksNode(axis);
			
			// Apply visibility to the major and minor grid lines
			if (data.get(kVisKeys[MAJOR])!= null && majorTicks != null) 
				applyGridInfo(data, majorTicks, kVisKeys[MAJOR]);
			if (data.get(kVisKeys[MINOR])!= null ) 
				applyGridInfo(data, minorTicks, kVisKeys[MINOR]);

			wasApplied = true;
		}
		
		return wasApplied;
	}
	
	/**
	 * Returns a hashmap of the data that has been modified.  If nothing has changed
	 * then the map is empty.
	 * 
	 * Returns hashmap of viz attributes
	 */
	private HashMap getChangedData() {
		HashMap changedData = new HashMap();
		
		boolean isDirty = false;
		
		// Any difference among the three flags counts as a change, and then all values are
		// written, not just the changed ones.
		for (int ii=0; ii<=BOTH; ii++) {
			if (mViewState[ii] != mOldViewState[ii]) {
				isDirty = true;
				break;
			}
		}
		
		if (isDirty) {
			// Add all the proper string values into the hash
			for (int ii=0; ii<=BOTH; ii++) {
				String valueAt = (mViewState[ii])?"true":"false";
				// Major and minor are always written from their own flags; when BOTH is on it
				// overwrites both keys with true, because loading had cleared MAJOR and MINOR.
				if (ii<BOTH) {
					changedData.put(TickPaletteModel.kPrefixKeys[ii]+kVisibility, valueAt);
				}
				else if (mViewState[ii]) {
					// This is for both major and minor
					changedData.put(kPrefixKeys[MAJOR]+kVisibility, valueAt);
					changedData.put(kPrefixKeys[MINOR]+kVisibility, valueAt);
				}
			}
		}
		
		return changedData;
	}
	
	/**
	 * Clears out any grid lines that need to be selected.
	 */
	public void clearGridLinesToSelect() {
		for (int ii=0; ii<mGridLinesToSelect.length; ii++) {
			mGridLinesToSelect[ii].clear();
		}
	}
	
	/**
	 * Gets the stored spec grid lines.
	 * @return Vectors of GridlineSpecification objects, major first, then minor
	 */
	public Vector[] getGridLinesToSelect() {
		// The internal array is returned, so callers see later clears and additions.
		return mGridLinesToSelect;
	}
	
	/**
	 * Check if any grid lines are going to be selected
	 */
	public boolean hasAnyGridLineToSelect() {
		boolean ret = false;
		
		for (int ii=0; ii<mGridLinesToSelect.length; ii++) {
			if (mGridLinesToSelect[ii].size() > 0) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
}
