package com.qualara.vis.modelviewer.datamodel;

import java.util.List;

/**
 * The links of a Bayesian network, read from the LinkSource element: the column names and one
 * row for each link.
 */
public class LinkSource {
	private final String[] names;
	/**
	 * Each row one link, in the order of names.
	 */
	private final List<String[]> rowList;

	public LinkSource(String[] names, List<String[]> rowList) {
		this.names = names;
		this.rowList = rowList;
	}

	public String[] getNames() {
		return names;
	}

	public List<String[]> getRowList() {
		return rowList;
	}
}
