/*
 * Checks SetSmoothAction on a hand-built visualization with one graph holding two line elements
 * and no statistics. setUp runs before each test, so every test starts from two empty lines. Each
 * test either targets one element by index or leaves the target unset. It then reads each line's
 * statistics to see which line received a smooth statistic and with which method.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;

import junit.framework.TestCase;

/**
 * Tests for SetSmoothAction.
 */

public class SetSmoothActionTest extends TestCase
{
    /**
     * Rebuilt by setUp before every test, so no test sees statistics added by another.
     */
    private VisualizationSpecification visSpec;
    
    private GraphSpecification graphSpec;
    
    private LineSpecification lineSpec1;
    
    private LineSpecification lineSpec2;
    
    /*
     * Builds a graph containing two line elements
     */
    @Override
    public void setUp() {
        
        // Built directly instead of parsed from XML, so the lines start with empty statistics
        // arrays, which each test asserts first.
        visSpec = new VisualizationSpecification();
        
        graphSpec = new GraphSpecification();
        visSpec.addFrame( graphSpec );
        
        lineSpec1 = new LineSpecification();
        lineSpec2 = new LineSpecification();
        // The order of these two calls fixes lineSpec1 as element 1 and lineSpec2 as element 2 for
        // the index-based tests.
        graphSpec.addElement(lineSpec1);
        graphSpec.addElement(lineSpec2);
        
    }
    
    public void test3ParamModifyWithLoess() throws VisualizationException {
        
        assertEquals( 0, lineSpec1.getStatistics().length );
        assertEquals( 0, lineSpec2.getStatistics().length );

        SetSmoothAction action = new SetSmoothAction( SmoothMethodType.LOESS );
        // Index 2 selects lineSpec2, the second element added, so element indices start at 1 here.
        // The assertion on lineSpec1 afterwards proves the index restricted the action to one
        // element.
        action.setTargetElementIndex( 2 );
        action.modify( visSpec );

        assertEquals( 0, lineSpec1.getStatistics().length );
        
        StatisticSpecification[] statistics = lineSpec2.getStatistics();
        // Exactly one statistic shows that a new smooth statistic was added to an element that had
        // none.
        assertEquals( 1, statistics.length );
        assertEquals( SmoothMethodType.LOESS, ((SmoothStatisticSpecification) statistics[0]).getMethod() );
    }
    
    public void test3ParamModifyWithMedian() throws VisualizationException {
        
        assertEquals( 0, lineSpec1.getStatistics().length );
        assertEquals( 0, lineSpec2.getStatistics().length );

        SetSmoothAction action = new SetSmoothAction( SmoothMethodType.MEDIAN );
        // Same targeting as the LOESS case, showing that the method passed to the constructor is
        // the one stored.
        action.setTargetElementIndex( 2 );
        action.modify( visSpec );

        assertEquals( 0, lineSpec1.getStatistics().length );
        
        StatisticSpecification[] statistics = lineSpec2.getStatistics();
        assertEquals( 1, statistics.length );
        assertEquals( SmoothMethodType.MEDIAN, ((SmoothStatisticSpecification) statistics[0]).getMethod() );
    }
    
    public void testModifyWithLoess() throws VisualizationException {
        
        assertEquals( 0, lineSpec1.getStatistics().length );
        assertEquals( 0, lineSpec2.getStatistics().length );

        SetSmoothAction action = new SetSmoothAction( SmoothMethodType.LOESS );
        // With no target index set, the action applies to every element of the graph, so both
        // lines are expected to gain a smooth statistic.
        action.modify( visSpec );
        
        StatisticSpecification[] statistics = lineSpec1.getStatistics();
        assertEquals( 1, statistics.length );
        assertEquals( SmoothMethodType.LOESS, ((SmoothStatisticSpecification) statistics[0]).getMethod() );

        statistics = lineSpec2.getStatistics();
        assertEquals( 1, statistics.length );
        assertEquals( SmoothMethodType.LOESS, ((SmoothStatisticSpecification) statistics[0]).getMethod() );
    }

    public void testModifyWithCubic() throws VisualizationException {
        
        assertEquals( 0, lineSpec1.getStatistics().length );
        assertEquals( 0, lineSpec2.getStatistics().length );

        SetSmoothAction action = new SetSmoothAction( SmoothMethodType.CUBIC );
        // Repeats the all-elements case with a different method, checking that each new statistic
        // carries the constructor's type.
        action.modify( visSpec );
        
        StatisticSpecification[] statistics = lineSpec1.getStatistics();
        assertEquals( 1, statistics.length );
        assertEquals( SmoothMethodType.CUBIC, ((SmoothStatisticSpecification) statistics[0]).getMethod() );

        statistics = lineSpec2.getStatistics();
        assertEquals( 1, statistics.length );
        assertEquals( SmoothMethodType.CUBIC, ((SmoothStatisticSpecification) statistics[0]).getMethod() );
    }
    
}
