/*
 * Specification type with no behaviour of its own: one constructor forwards a collection of
 * reference attribute names to AbstractSpecification, the other forwards nothing.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collection;

@SuppressWarnings("serial")
@Copyright
public class SetCellPropertiesRuleSpecification
	extends AbstractSpecification {

	public SetCellPropertiesRuleSpecification(Collection refrenceAtributes) {
		super(refrenceAtributes);
	}

	public SetCellPropertiesRuleSpecification() {
		super();
	}
}
