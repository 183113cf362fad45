/*
 * Checks that moving a facet dimension from the columns to the rows and back keeps the facet
 * levels that a layout already has, together with the styles set on them. setUp builds a cross of
 * two nests and fills only the first nest, with two source variables and two derived ones that
 * each depend on one of them. It also records every variable's id, and each action is given these
 * ids as its preferred layer targets before it runs. initializeForLevels creates and renumbers
 * four levels, and every assertion looks levels up through findSpecificLevel.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class MoveFacetDimensionAction2Test extends ExtendedTestCase
{
    private FacetingSpecification faceting;
    private GraphSpecification graph;
    /**
     * Maps each variable found under the graph's top specification to its own id, and is copied
     * into every action's preferred layer targets before that action modifies the tree.
     */
    protected Map<VariableSpecification, String> targets;

    protected void setUp() throws Exception
    {
   	
        faceting = new FacetingSpecification();
        CrossSpecification cross = new CrossSpecification();
        faceting.setExpressionChild(cross);
        NestSpecification h = new NestSpecification();
        NestSpecification v = new NestSpecification();
        UserSourceSpecification source = new UserSourceSpecification();
        SourceVariableSpecification h1 = new SourceVariableSpecification("h1", source);
        // Each derived variable depends on the source variable created just before it, so the nest
        // gets two source/derived pairs.
        DerivedVariableSpecification gh1 = new DerivedVariableSpecification("gh1", true);
        gh1.setDependsOn(h1);
        SourceVariableSpecification v1 = new SourceVariableSpecification("v2", source);
        DerivedVariableSpecification gv1 = new DerivedVariableSpecification("gv2", true);
        gv1.setDependsOn(v1);
        
        cross.addOperand(h);
        cross.addOperand(v);
        h.addOperand(h1);
        h.addOperand(gh1);
        // The variable named v2 and its derived gv2 also go into nest h, which leaves nest v
        // without operands.
        h.addOperand(v1);
        h.addOperand(gv1);
        graph = new GraphSpecification();
        graph.setFacetingChild(faceting);
        // Attaching the graph to a visualization gives it the parent that the test casts and
        // passes to modify, and the top from which the variables below are collected.
        new VisualizationSpecification().addFrame(graph);
        
        targets = new HashMap<VariableSpecification, String>();
        // Collected only after the tree is complete, so the source and derived variables all get
        // an entry.
        VariableSpecification[] vars = graph.getTop().
                findDescendantsOfType(VariableSpecification.class);
        for( VariableSpecification var : vars ) {
            targets.put( var, var.getId() );
        }
    }

    public void testColRowSwitchStyleLevels() throws Exception
    {
        // Leaves the layout with four levels numbered 1 to 4, each with its own gap and a visible
        // style on its first axis.
        initializeForLevels();
        
        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        FacetLevelSpecification[] levels = layout.getFacetLevels();
        
        assertEquals(4, levels.length);
        
        // Each of the four levels gets its own colour on its frame, on the main style of its first
        // axis's major ticks and on that axis's gridlines: 1 yellow, 2 red, 3 blue, 4 magenta. The
        // final checks can then tell which level kept which settings.
        FrameStyle frameStyle = new StyleSpecification();
        frameStyle.setColor(Color.yellow);                
        findSpecificLevel(levels, 1).setFrameStyle(frameStyle);
        StyleSpecification mainTickStyle = new StyleSpecification();
        mainTickStyle.setColor(Color.yellow);              
        findSpecificLevel(levels, 1).getAxis()[0].getMajorTickChild().setMainStyle( mainTickStyle );
        GridlineSpecification gridline = new GridlineSpecification();
        LineStyle lStyle = new StyleSpecification();
        lStyle.setColor(Color.yellow);
        gridline.setStyle( lStyle );
        findSpecificLevel(levels, 1).getAxis()[0].getMajorTickChild().setGridLinesChild( gridline );
        
        FacetLevelSpecification result = findSpecificLevel(levels, 2);
        frameStyle = new StyleSpecification();
        frameStyle.setColor(Color.red);                
        result.setFrameStyle(frameStyle);
        mainTickStyle = new StyleSpecification();
        mainTickStyle.setColor(Color.red);              
        result.getAxis()[0].getMajorTickChild().setMainStyle( mainTickStyle );
        gridline = new GridlineSpecification();
        lStyle = new StyleSpecification();
        lStyle.setColor(Color.red);
        gridline.setStyle( lStyle );
        result.getAxis()[0].getMajorTickChild().setGridLinesChild( gridline );
        
        result = findSpecificLevel(levels, 3);
        frameStyle = new StyleSpecification();
        frameStyle.setColor(Color.blue);                
        result.setFrameStyle(frameStyle);
        mainTickStyle = new StyleSpecification();
        mainTickStyle.setColor(Color.blue);              
        result.getAxis()[0].getMajorTickChild().setMainStyle( mainTickStyle );
        gridline = new GridlineSpecification();
        lStyle = new StyleSpecification();
        lStyle.setColor(Color.blue);
        gridline.setStyle( lStyle );
        result.getAxis()[0].getMajorTickChild().setGridLinesChild( gridline );
        
        result = findSpecificLevel(levels, 4);
        frameStyle = new StyleSpecification();
        frameStyle.setColor(Color.magenta);                
        result.setFrameStyle(frameStyle);
        mainTickStyle = new StyleSpecification();
        mainTickStyle.setColor(Color.magenta);              
        result.getAxis()[0].getMajorTickChild().setMainStyle( mainTickStyle );
        gridline = new GridlineSpecification();
        lStyle = new StyleSpecification();
        lStyle.setColor(Color.magenta);
        gridline.setStyle( lStyle );
        result.getAxis()[0].getMajorTickChild().setGridLinesChild( gridline );
        
        
        // Moves the column dimension at index 0 into the rows. Afterwards the four original levels
        // must still be present beside two more, numbered 20001 and 20002.
        MoveFacetDimensionAction action = new MoveFacetDimensionAction(FacetType.COLUMN, 0, FacetType.ROW);
        action.getPreferredLayerTargets().putAll(targets);
        action.modify((VisualizationSpecification) graph.getParent());
        
        // Re-read after each move, because an array fetched earlier keeps its old length and
        // cannot show the levels the action added.
        levels = layout.getFacetLevels();
        assertEquals(6, levels.length);
        assertNotNull(findSpecificLevel(levels, 1));
        assertNotNull(findSpecificLevel(levels, 2));
        assertNotNull(findSpecificLevel(levels, 3));
        assertNotNull(findSpecificLevel(levels, 4));
        assertNotNull(findSpecificLevel(levels, 20001));
        assertNotNull(findSpecificLevel(levels, 20002));
        
        
        // Moving row 0 back to the columns again leaves six levels, this time with 10001 and 10002
        // beside the original four.
        action = new MoveFacetDimensionAction(FacetType.ROW, 0, FacetType.COLUMN);
        action.getPreferredLayerTargets().putAll(targets);
        action.modify((VisualizationSpecification) graph.getParent());
        
        levels = layout.getFacetLevels();
        assertEquals(6, levels.length);
        assertNotNull(findSpecificLevel(levels, 1));
        assertNotNull(findSpecificLevel(levels, 2));
        assertNotNull(findSpecificLevel(levels, 3));
        assertNotNull(findSpecificLevel(levels, 4));
        assertNotNull(findSpecificLevel(levels, 10001));
        assertNotNull(findSpecificLevel(levels, 10002));
        layout = graph.getFacetLayoutChild();
        
        assertEquals(6, levels.length);
        // Only the major tick colours are compared. After both moves each of levels 1 to 4 must
        // still carry the colour set on it before them.
        assertTrue( findSpecificLevel(levels, 1).getAxis()[0].getMajorTickChild().
                getMainStyle().getColor().equals( Color.yellow));
        assertTrue( findSpecificLevel(levels, 2).getAxis()[0].getMajorTickChild().
        		getMainStyle().getColor().equals( Color.red));
        assertTrue( findSpecificLevel(levels, 3).getAxis()[0].getMajorTickChild().
        		getMainStyle().getColor().equals( Color.blue));
        assertTrue( findSpecificLevel(levels, 4).getAxis()[0].getMajorTickChild().
        		getMainStyle().getColor().equals( Color.magenta));
    }

    /**
     * Requires the action to produce at least four levels in the new empty layout, since levels[0]
     * to levels[3] are read without a length check. The array is fetched once before any edit, so
     * its indices keep pointing at the original levels while they are removed and replaced.
     */
    private void initializeForLevels() throws VisualizationException
    {
        graph.setFacetLayoutChild( new FacetLayoutSpecification() );
        MoveFacetDimensionAction action = new MoveFacetDimensionAction(FacetType.COLUMN, 1, FacetType.ROW, 0 );
        action.getPreferredLayerTargets().putAll(targets);
        // Applied through modifyExpression on the graph itself. The levels read just below come
        // from what this call puts into the empty layout.
        action.modifyExpression( graph );
        
        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        FacetLevelSpecification[] levels = layout.getFacetLevels();
        
        // Each original level is replaced by a clone with a distinct gap (1px to 4px), a visible
        // style on its first axis and level number 1 to 4. The original is removed before its
        // clone is added.
        FacetLevelSpecification level = (FacetLevelSpecification) levels[0].clone();
        level.setGap( new Length("1px") );
        AxisSpecification[] axes = level.getAxis();
        StyleSpecification style = new StyleSpecification();
        style.setVisible(true);
        axes[0].setStyle(style);
        level.setLevel( new Integer(1) );
        layout.remove( levels[0] );
        layout.addFacetLevel( level );
        
        level = (FacetLevelSpecification) levels[1].clone();
        level.setGap( new Length("2px") );
        axes = level.getAxis();
        style = new StyleSpecification();
        style.setVisible(true);
        axes[0].setStyle(style);
        level.setLevel( new Integer(2) );
        layout.remove( levels[1] );
        layout.addFacetLevel( level );
        
        level = (FacetLevelSpecification) levels[2].clone();
        level.setGap( new Length("3px") );
        axes = level.getAxis();
        style = new StyleSpecification();
        style.setVisible(true);
        axes[0].setStyle(style);
        level.setLevel( new Integer(3) );
        layout.remove( levels[2] );
        layout.addFacetLevel( level );
        
        level = (FacetLevelSpecification) levels[3].clone();
        level.setGap( new Length("4px") );
        axes = level.getAxis();
        style = new StyleSpecification();
        style.setVisible(true);
        axes[0].setStyle(style);
        level.setLevel( new Integer(4) );
        layout.remove( levels[3] );
        layout.addFacetLevel( level );
    }

    /**
     * Linear search that returns the first level whose number equals i, or null when none matches.
     * Every level must have a non-null number, because intValue is called on it unconditionally.
     */
    private FacetLevelSpecification findSpecificLevel(FacetLevelSpecification[] levels, int i) {
		for( FacetLevelSpecification level : levels ) {
			if( level.getLevel().intValue() == i ) {
				return level;
			}
		}
		return null;
	}

}
