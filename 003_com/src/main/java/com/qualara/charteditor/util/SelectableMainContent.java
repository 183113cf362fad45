/*
 * Records what was selected in a chart as plain values: an id, the node's id type, a part name,
 * and the aesthetics, case indices and sub-parts passed in. The constructor takes the spec's id
 * first and then lets redefineAsNeeded replace it. This makes tick and grid-line selections report
 * their enclosing axis id and get a default part name when none is given. It also records whether
 * the spec is a data element or a line, point or function guide.
 */
package com.qualara.charteditor.util;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;

public class SelectableMainContent {
	private String mId;
	private String mNodeName;
	private String mPartName;
	private String[] mAes;
	private int[] mCases;
	private int[] mSubPart;
	private boolean mIsDataElement;

	public final static String kAxisLine_PartName =  "baseline";
	public final static String kAxisTickLabel_PartName =  "tickLabel";
	public final static String kMajorTick_PartName = "majorTicks";
	public final static String kMinorTick_PartName = "minorTicks";
	public final static String kMajorGridLine_PartName =  "majorGridLines";
	public final static String kMinorGridLine_PartName =  "minorGridLines";

	/**
	 * Construct Selectable
	 * @param spec For ticks and grid lines, the id is remapped to the parent axis id.
	 */
	public SelectableMainContent(AbstractSpecification spec, String partName, String[] aesthetics, int[] cases, int[] subPart) {
		mId = spec.getId();
		// Must run after mId is set, because it may overwrite it with the axis id; it also sets
		// mNodeName and mPartName.
		redefineAsNeeded(spec, partName);
		// The arrays are stored as passed, so the getters return the caller's own arrays.
		mAes = aesthetics;
		mCases = cases;
		mSubPart = subPart;
		mIsDataElement = isDataRelatedElement(spec);
	}

    public String getId(){
    	return mId;
	}
    public String getPartName(){
    	return mPartName;
	}
    public String[] getAes(){
    	return mAes;
	}
    public int[] getCases(){
    	return mCases;
	}
    public int[] getSubPart(){
    	return mSubPart;
	}
	public String getNodeName() {
		return mNodeName;
	}
	public boolean isDataRelatedElement() {
		return mIsDataElement;
	}

	/**
	 * Null gives false.
	 */
	public static boolean isDataRelatedElement(AbstractSpecification spec) {
		boolean isData = false;
		if (spec != null) {
			isData = (spec instanceof ElementSpecification ||
					spec instanceof LineGuideSpecification ||
					spec instanceof PointGuideSpecification ||
					spec instanceof FunctionGuideSpecification
					);
		}
		return isData;
	}

	private void redefineAsNeeded(AbstractSpecification spec, String partName) {
		String idType = spec.getIdType();


		// A null or empty part name gets a default: majorTicks becomes tickLabel, minorTicks stays
		// minorTicks and gridLines becomes majorGridLines. A given part name is kept. If there is
		// no AxisSpecification ancestor, the spec's own id is kept.
		if (idType.equals(kMajorTick_PartName) || idType.equals(kMinorTick_PartName) || idType.equals("gridLines")) {
			if (partName == null || partName.length() == 0) {
				if (idType.equals("gridLines")) {
					partName = kMajorGridLine_PartName;
				}
				else if (idType.equals(kMajorTick_PartName)) {
					partName = kAxisTickLabel_PartName;
				}
				else if (idType.equals(kMinorTick_PartName)) {
					partName = kMinorTick_PartName;
				}
			}

			// remap id to guide's parent axis id
			Specification ancestor = spec.getParent();
			while ( ancestor != null  && !(ancestor instanceof AxisSpecification))  {
				ancestor = ancestor.getParent();
			}
			if (ancestor != null ) {
				mId = ((AxisSpecification) ancestor).getId();
			}
		}

		else if (idType.equals("axis") && 
				 (partName == null || partName.length() == 0)){
			// Axis selections with no part name fall back to the baseline.
			partName = kAxisLine_PartName; // which is default
		}

		mNodeName = idType;
		mPartName = partName;
	}
}
