/*
 * Maps a data value to a FormatSpecification that is kept as a child node rather than as a "to"
 * attribute. The inherited to-aesthetic accessors throw UnsupportedOperationException, so callers
 * must use getFormatChild and setFormatChild.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Copyright;

import java.util.concurrent.locks.Lock;

@Copyright(
		"\r\n\r\n" +
		"Licensed Materials - Property of Example Corp\r\n\r\n" +
		"Example Products: Visualization Platform\r\n\r\n" +
		"(C) Copyright Example Corp. 2003, 2011\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n"
)
public final class FormatMappingSpecification extends AestheticMappingSpecification<FormatSpecification>{

    public FormatMappingSpecification() {
        //do nothing
    }
    
    /**
     * Sets the source value first and then attaches the format as a child through setFormatChild.
     */
    public FormatMappingSpecification(DataValue from, FormatSpecification format){
    	this();
        setFrom(from);
    	setFormatChild(format);
    }
    
    public FormatSpecification getFormatChild() {
    	return getChild(FormatSpecification.class);
    }
	
	/**@category Spec Logic*/
	public void setFormatChild(FormatSpecification fmt) {
		// Removes the current format child and then adds the new one, both under the write lock.
		// As a result, repeated calls replace the child instead of accumulating extra format
		// children.
		Lock writeLock = getLock().writeLock();
		writeLock.lock();
		try {
			remove(getFormatChild());
			add(fmt);
		}
		finally {
			writeLock.unlock();
		}
	}
	
	/**Not supported; use {@link #getFormatChild()} instead*/
	public FormatSpecification getToAesthetic() {
		// Always throws, because the format lives as a child node and not as an attribute.
		throw new UnsupportedOperationException("Use getFormatChild()");
	}
	
    /**
     * Always throws, as the getter does, pointing callers to setFormatChild.
     */
    public void setToAesthetic(FormatSpecification fmt) {
		throw new UnsupportedOperationException("Use setFormatChild()");
    }
}
