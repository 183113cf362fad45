package com.qualara.vis.action.facet;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.util.Map;

/**
 * Test that ApplyFacetLevels records the correct levels into its map and that
 * after modifying faceting those same levels are maintained in the map.
 */

public class CombinedApplyFacetLevelsTest extends ExtendedTestCase {

	/**
	 * Fixture faceting is cross(h1, nest(v1, gv1)), with gv1 derived from v1. That gives three
	 * variables and so three layout levels.
	 */
	private FacetingSpecification faceting;
	private FacetLayoutSpecification layout;
	private VisualizationSpecification vis;
	private GraphSpecification graphSpec;
	private SourceVariableSpecification v1, h1;
	private DerivedVariableSpecification gv1;

	
	
	protected void setUp() throws Exception {
		super.setUp();
		UserSourceSpecification source = new UserSourceSpecification();
		faceting = new FacetingSpecification();
		CrossSpecification cross = new CrossSpecification();
		faceting.setExpressionChild(cross);
		h1 = new SourceVariableSpecification("h1", source);
		cross.addOperand(h1);
		NestSpecification nest = new NestSpecification();
		cross.addOperand(nest);
		v1 = new SourceVariableSpecification("v1", source);
		gv1 = new DerivedVariableSpecification("gv1", true);
		// Because gv1 depends on v1, the two share a nest, and the expected levels follow faceting
		// order: h1 = 1, v1 = 2, gv1 = 3.
		gv1.setDependsOn(v1); 
		nest.addOperand(v1);
		nest.addOperand(gv1);
		
		layout = new FacetLayoutSpecification();
		// One layout level is created for each faceting variable. The map keyed by variable id
		// relies on the two counts matching.
		layout.addFacetLevel(new FacetLevelSpecification(1));
		layout.addFacetLevel(new FacetLevelSpecification(2));
		layout.addFacetLevel(new FacetLevelSpecification(3));
		
		graphSpec = new GraphSpecification();
		graphSpec.setFacetingChild(faceting);
		graphSpec.setFacetLayoutChild(layout);
		
		vis = new VisualizationSpecification();
		vis.addFrame(graphSpec);
	}
	
	
	public void testBasicFacetingLevels() throws Exception {
		Map<String, ApplyFacetLevelsAction.LevelInfo> map = ApplyFacetLevelsAction.makeFacetLevelMap(graphSpec);
		// Three entries are expected, one per variable id: h1, v1 and gv1.
		assertTrue(map.size() == 3);
		ApplyFacetLevelsAction.LevelInfo level = map.get(h1.getId());
		assertTrue(level.getLevel().getLevel().intValue() == 1);
		level = map.get(v1.getId());
		assertTrue(level.getLevel().getLevel().intValue() == 2);
		level = map.get(gv1.getId());
		assertTrue(level.getLevel().getLevel().intValue() == 3);


		
		// Now convert this map into an action that we can apply to the vis.
		// We are going to leave everything in place, so this should be a null
		// operation
		new ApplyFacetLevelsAction(map).modify(vis);
		
		// TODO: Add some checks to see if this was a null operation
		
		
		map = ApplyFacetLevelsAction.makeFacetLevelMap(graphSpec);
		// Applying the unchanged map must leave the level numbering exactly as it was.
		assertTrue(map.size() == 3);
		level  = map.get(h1.getId());
		assertTrue(level.getLevel().getLevel().intValue() == 1);
		level = map.get(v1.getId());
		assertTrue(level.getLevel().getLevel().intValue() == 2);
		level = map.get(gv1.getId());
		assertTrue(level.getLevel().getLevel().intValue() == 3);
	}
	
	public void testAddNestAndApplyFacetLevel() throws Exception {
		// This tests if the add nest and apply facet level actions behave 
		// with each other, leaving the appropriate style behind.

		// First get a map of ids to facet levels.
		Map<String, ApplyFacetLevelsAction.LevelInfo> map = ApplyFacetLevelsAction.makeFacetLevelMap(graphSpec);
		
		// Nest a derived variable gh1 under h1, which introduces a new facet level.
		DerivedVariableSpecification gh1 = new DerivedVariableSpecification("gh1", true);
		gh1.setDependsOn(h1);
		// gh1 must be registered with the visualization before the nest action refers to it by id.
		vis.addVariable(gh1);
		AddNestVariableAction action = new AddNestVariableAction(h1.getId(), Boolean.TRUE);
		action.setVariableID(gh1.getId());
		// Nesting gh1 under h1 inserts it right after h1. This shifts v1 and gv1 down by one: h1 =
		// 1, gh1 = 2, v1 = 3, gv1 = 4.
		action.modifyGraph(graphSpec, vis);

		// Now apply the facet levels after the nest has been applied to faceting
		new ApplyFacetLevelsAction(map).modify(vis);
		
		// Now get another map of ids to level infos.
		map = ApplyFacetLevelsAction.makeFacetLevelMap(graphSpec);
		assertTrue(map.size() == 4); // I should now have 4 levels
		ApplyFacetLevelsAction.LevelInfo level = map.get(h1.getId());
		assertTrue(level.getLevel().getLevel().intValue() == 1);
		level = map.get(gh1.getId());
		assertTrue(level.getLevel().getLevel().intValue() == 2);
		AxisSpecification[] axes = level.getLevel().getAxis();
		assertTrue(axes.length == 1);
		// The newly inserted level must come out with an axis that carries major ticks, which is
		// the style the nest action is expected to leave behind.
		assertTrue(axes[0].getMajorTickChild() != null);
		level = map.get(v1.getId());
		assertTrue(level.getLevel().getLevel().intValue() == 3);
		level = map.get(gv1.getId());
		assertTrue(level.getLevel().getLevel().intValue() == 4);
		
	}

}
