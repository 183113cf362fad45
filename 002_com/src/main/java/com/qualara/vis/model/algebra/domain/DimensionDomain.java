package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Range;

import java.util.List;

/**
 * Describes the domain of a single dimension of a visualization algebra
 * domain.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class DimensionDomain {
	private final Range bounds;
	/**
	 * Null means continuous; isCategorical relies on it.
	 */
	private final List<String> categories; // may be null
	
	
	DimensionDomain(Range bounds, List<String> categories) {
		this.bounds = bounds;
		this.categories = categories;
	}
	
	
	/**
	 * Return the ordered array of catgory strings. If this domain is a continuous
	 * domain, the return value is <code>null</code>
	 * 
	 * @return one-dimensional array of categorical value strings
	 */
	public List<String> getCategories() {
		return categories;
	}
	
	
	/**
	 * Return true if this is a categorical domain and false if it is continuous
	 * 
	 * @return boolean
	 */
	public boolean isCategorical() {
		return categories != null;
	}

	
	/**
	 * Return the one-dimensional bounds for this domain component.
	 * 
	 * @return the bounds
	 */
	public Range getBounds() {
		return bounds;
	}	
}
