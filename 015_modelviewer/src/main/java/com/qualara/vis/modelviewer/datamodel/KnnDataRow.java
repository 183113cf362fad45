package com.qualara.vis.modelviewer.datamodel;

import java.util.ArrayList;
import java.util.Map;

/**
 * One case in the neighbour view; type and focal hold "0"/"1" codes from the constants below.
 */
public class KnnDataRow {

	String id;
	String label;
	String type;
	String focal;
	Map<String, String> dataMap;
	ArrayList<Neighbor> neighborInfo;
	/**
	 * Non-final, so reassigning one changes how every row is classed.
	 */
	public static String TRAINING_STR = "0";
	public static String TESTING_STR = "1";
	public static String NOTFOCAL_STR = "0";
	public static String FOCAL_STR = "1";

	public Map<String, String> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, String> dataMap) {
		this.dataMap = dataMap;
	}

	public ArrayList<Neighbor> getNeighborInfo() {
		return neighborInfo;
	}

	public void setNeighborInfo(ArrayList<Neighbor> names) {
		this.neighborInfo = names;
	}

	public String getId() {
		return id;
	}

	/**
	 * Falls back to the id when the label is null or empty.
	 */
	public String getLabel() {
		String ret;
		if (label != null && label.length() > 0) {
			ret = label;
		} else {
			ret = id;
		}
		return ret;
	}

	public String getType() {
		return type;
	}

	public String getFocal() {
		return focal;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFocal(String f) {
		// any positive number marks a focal case; unparsable values count as not focal
		try {
			// A null argument also lands in the catch, since parseDouble throws
			// NullPointerException for it; e.g. "2.5" gives focal, "0" or "-1" gives not focal.
			double num = Double.parseDouble(f);
			if (num > 0)
				focal = FOCAL_STR;
			else
				focal = NOTFOCAL_STR;

		} catch (NumberFormatException | NullPointerException e) {
			focal=NOTFOCAL_STR;
		}

	}

}
