/*
 * Builds a "formatting" aesthetic specification, optionally bound to a variable, whose format
 * mappings are held as child nodes. When the specification is written into a DOM element, the
 * addChildren override emits only scale, summary statistic, axis and format mapping children. It
 * writes them in that fixed order while holding the specification's read lock.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.util.Copyright;

import java.util.concurrent.locks.Lock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Copyright(
		"\r\n\r\n" +
		"Licensed Materials - Property of Example Corp\r\n\r\n" +
		"Example Products: Visualization Platform\r\n\r\n" +
		"(C) Copyright Example Corp. 2003, 2011\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n"
)
public class FormatAestheticSpecification extends AestheticSpecification {
	
	/**
	 * Delegates with a null variable, so no variable is bound until one is set later.
	 */
	public FormatAestheticSpecification() {
		this(null);
	}
	
	/**@category Spec Logic*/
	public FormatAestheticSpecification(VariableSpecification variable) {
		super("formatting",variable,null,null);
	}
	
	public FormatMappingSpecification[] getAestheticMappings() {
		return getChildrenAsArray(FormatMappingSpecification.class);
	}

	public void addAestheticMapping(FormatMappingSpecification mapping) {
		add(mapping);
	}
	
    /**
     * The four calls run in sequence, which fixes the order of the groups in the output element;
     * children of any other type are not written by this override.
     */
    protected void addChildren(Element parentElement, Document dom) {
    	Lock readLock = getLock().readLock();
    	readLock.lock();
    	// The unlock sits in finally, so the read lock is released even if writing a child throws.
    	try {
	        addChildren(getMatchingChildrenOfType(ScaleSpecification.class), parentElement, dom);
	        addChildren(getMatchingChildrenOfType(SummaryStatisticSpecification.class), parentElement, dom);
	        addChildren(getMatchingChildrenOfType(AxisSpecification.class),parentElement,dom);
	        addChildren(getMatchingChildrenOfType(FormatMappingSpecification.class), parentElement, dom);
    	}
    	finally {
    		readLock.unlock();
    	}
    }
}
