/*
 * Declares a get/set pair for a StyleCycleSpecification, so specifications of different kinds can
 * share one way to expose a style cycle.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.util.Copyright;

@Copyright(
		"\r\n\r\n" +
		"Licensed Materials - Property of Example Corp\r\n\r\n" +
		"Example Products: Visualization Platform\r\n\r\n" +
		"(C) Copyright Example Corp. 2003, 2011\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n"
)
public interface Cycles {

    /**
     * Implementers decide how the cycle is stored.
     */
    public abstract void setCycle(StyleCycleSpecification cycle);

    public abstract StyleCycleSpecification getCycle();

}
