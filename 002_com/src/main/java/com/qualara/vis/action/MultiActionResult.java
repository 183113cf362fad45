package com.qualara.vis.action;

import com.qualara.vis.specification.Specification;

/**
 * Result of an action that made several specifications; the first of them is reported as the
 * primary specification.
 */
public class MultiActionResult extends SpecificationActionResult {
	/**
	 * An empty array gives a result with no primary specification.
	 */
	public MultiActionResult(Specification[] specifications) {
		super(specifications.length > 0 ? specifications[0] : null);
	}
}
