/*
 * Checks that moving one facet variable by a number of steps reorders only the variables of its
 * own dimension. This is tested both when the variables alternate directly in a cross and when
 * each dimension is a nest inside the cross. setUp builds one faceting of each shape with the same
 * names, each under its own graph and visualization so that getParent yields the graph. getID
 * gives the action a variable's id by source name, and getVariableOrder lists source names in the
 * order findDescendantsOfType returns the references, which is what every test compares before and
 * after.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.util.ExtendedTestCase;

public class MoveFacetVariableActionTest extends ExtendedTestCase {
    /**
     * Seven variables in a single cross, alternating names h1, v1, h2, v2, h3, v3, h4.
     */
    private FacetingSpecification crossed;
    /**
     * Two nests inside a cross: h holds h1 to h4 and v holds v1 to v3.
     */
    private FacetingSpecification nested;

    protected void setUp() throws Exception
    {
   	
        crossed = new FacetingSpecification();
        CrossSpecification cross = new CrossSpecification();
        crossed.setExpressionChild(cross);
        UserSourceSpecification source = new UserSourceSpecification();
        cross.addOperand( new SourceVariableSpecification("h1", source) );
        cross.addOperand( new SourceVariableSpecification("v1", source) );
        cross.addOperand( new SourceVariableSpecification("h2", source) );
        cross.addOperand( new SourceVariableSpecification("v2", source) );
        cross.addOperand( new SourceVariableSpecification("h3", source) );
        cross.addOperand( new SourceVariableSpecification("v3", source) );
        cross.addOperand( new SourceVariableSpecification("h4", source) );
        GraphSpecification graphSpecification = new GraphSpecification();
        graphSpecification.setFacetingChild(crossed);
        new VisualizationSpecification().addFrame(graphSpecification);
        
        nested = new FacetingSpecification();
        CrossSpecification cross2 = new CrossSpecification();
        nested.setExpressionChild(cross2);
        NestSpecification h = new NestSpecification();
        NestSpecification v = new NestSpecification();
        cross2.addOperand(h);
        cross2.addOperand(v);
        UserSourceSpecification source2 = new UserSourceSpecification();
        h.addOperand( new SourceVariableSpecification("h1", source2) );
        h.addOperand( new SourceVariableSpecification("h2", source2) );
        h.addOperand( new SourceVariableSpecification("h3", source2) );
        h.addOperand( new SourceVariableSpecification("h4", source2) );
        v.addOperand( new SourceVariableSpecification("v1", source2) );
        v.addOperand( new SourceVariableSpecification("v2", source2) );
        v.addOperand( new SourceVariableSpecification("v3", source2) );
        GraphSpecification graphSpecification2 = new GraphSpecification();
        graphSpecification2.setFacetingChild(nested);
        new VisualizationSpecification().addFrame(graphSpecification2);
    }
    
    public void testSingleMoveCrossed() { 
        assertEquals( new String[]
            {"h1", "v1", "h2", "v2", "h3", "v3", "h4"},
             getVariableOrder(crossed) );
        // Worked trace: h2 sits at cross index 2, so v1, v2 and v3 at the odd indices are lifted
        // out. h1 h2 h3 h4 are shuffled by one step to h1 h3 h2 h4, and the v's are put back
        // between them, which gives the order asserted below.
        MoveFacetVariableAction a = new MoveFacetVariableAction( 1 );
        a.setVariableID( getID("h2", crossed) );
        a.modifyExpression( (GraphSpecification) crossed.getParent());
        
        assertEquals( new String[]
              {"h1", "v1", "h3", "v2", "h2", "v3", "h4"},
               getVariableOrder(crossed) );        
    }
    
    public void testDoubleMoveCrossed() { 
        assertEquals( new String[]
            {"h1", "v1", "h2", "v2", "h3", "v3", "h4"},
             getVariableOrder(crossed) );
        // Worked trace: v3 is at index 5, the third of three v's, and stepping by -2 makes it the
        // first of them (v3 v1 v2). The four h's are lifted out and re-added from the start, so
        // they keep their slots with h1 leading.
        MoveFacetVariableAction a = new MoveFacetVariableAction( -2 );
        a.setVariableID( getID("v3", crossed) );
        a.modifyExpression( (GraphSpecification) crossed.getParent());
       
        assertEquals( new String[]
              {"h1", "v3", "h2", "v1", "h3", "v2", "h4"},
               getVariableOrder(crossed) );        
    }
    
    public void testSingleMoveNested() { 
        assertEquals( new String[]
            {"h1", "h2", "h3", "h4", "v1", "v2", "v3"},
             getVariableOrder(nested) );
        // Inside a nest only the neighbours shift: h2 moves from index 1 to 2 and h3 takes its
        // place, while nest v is untouched.
        MoveFacetVariableAction a = new MoveFacetVariableAction( 1 );
        a.setVariableID( getID("h2", nested) );
        a.modifyExpression( (GraphSpecification) nested.getParent());
        
        assertEquals( new String[]
              {"h1", "h3", "h2", "h4", "v1", "v2", "v3"},
               getVariableOrder(nested) );        
    }    
    
    public void testDoubleMoveNested() { 
        assertEquals( new String[]
            {"h1", "h2", "h3", "h4", "v1", "v2", "v3"},
             getVariableOrder(nested) );
        // v3 moves from the last place in its nest to the first, and v1 and v2 each shift one
        // place later.
        MoveFacetVariableAction a = new MoveFacetVariableAction( -2 );
        a.setVariableID( getID("v3", nested) );
        a.modifyExpression( (GraphSpecification) nested.getParent());
        
        assertEquals( new String[]
              {"h1", "h2", "h3", "h4", "v3", "v1", "v2"},
               getVariableOrder(nested) );
    }
    
    private String getID( String s, FacetingSpecification facetingSpec )
    {
        // Returns the id of the first referenced variable whose source name is s, or throws
        // IllegalStateException if none matches. Every reference must point at a
        // SourceVariableSpecification, or the cast fails.
        ReferenceSpecification[] specs = 
            facetingSpec.findDescendantsOfType( ReferenceSpecification.class );
        for( ReferenceSpecification referenceSpecification : specs ) {
            String sourceName = ((SourceVariableSpecification) referenceSpecification.getReference()).getSourceName();
            if( sourceName.equals( s ) ) {
                return referenceSpecification.getReference().getId();
            }
        }
        throw new IllegalStateException("Cananot find "+s );
    }

    private String[] getVariableOrder( FacetingSpecification allCrossed )
    {
        // One entry per reference found, so the array length equals the number of variables in the
        // expression.
        ReferenceSpecification[] specs = allCrossed.findDescendantsOfType( ReferenceSpecification.class );
        String[] result = new String[specs.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((SourceVariableSpecification)specs[i].getReference()).getSourceName();
        }
        return result;
    }
}
