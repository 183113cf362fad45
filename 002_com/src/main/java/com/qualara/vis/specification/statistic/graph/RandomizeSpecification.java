package com.qualara.vis.specification.statistic.graph;

/**
 * Contains parameters for graph layouts that swap node positions.  <code><br>
 *     &lt;complexSpecification<br>
 *    		className="com.qualara.vis.specification.statistic.graph.RandomizeSpecification" <br>
 *    					id="COPY-38"><br>
 *    	&lt;settings<br>
 *    		failuresNeededToStop="10" <br>
 *    		ignoreLinkCrossings="false" <br>
 *    		maxIterations="" <br>
 *    		maxTime="" <br>
 *    		respectGroups="false" <br>
 *    		type="randomized"/&gt;<br>
 *    		&lt;/complexSpecification&gt;
 * </code>
 *
 */

public class RandomizeSpecification extends SwapSpecification {

    /**
     * Attribute name as it appears in the serialized settings element, e.g.
     * failuresNeededToStop="10".
     */
    private static final String failuresNeededToStopAttr = "failuresNeededToStop";

    /**
     * Get the number of times the algorithm must not improve the final layout to stop.
     *
     * @return number of failures needed to stop.
     */

    public Integer getFailuresNeededToStop() {
        // Returns null when the attribute is absent; no default count is applied here.
        return getAttributeAsInt(failuresNeededToStopAttr);
    }

    /**
     * Set the number of times the algorithm must not improve the final layout to stop.
     *
     * @param failuresNeededToStop number of failures needed to stop.
     */

    public void setFailuresNeededToStop(Integer failuresNeededToStop) {
        // No range check is made; zero, negative and null values are stored as given.
        setAttribute(failuresNeededToStopAttr, failuresNeededToStop);
    }


}


/*
   Local Variables:
   mode: java
   c-basic-offset: 4
   tab-width: 8
   End:
*/
