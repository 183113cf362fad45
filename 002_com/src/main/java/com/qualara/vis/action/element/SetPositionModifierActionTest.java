/*
 * Exercises SetPositionModifierAction over a fixture of two graphs holding three points. Without a
 * target spec, every element in every graph must change. setTargetSpec must narrow the change to
 * one element, and a null type must clear modifiers.
 */
package com.qualara.vis.action.element;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PositionModifierType;

import junit.framework.TestCase;

public class SetPositionModifierActionTest extends TestCase {

  private VisualizationSpecification visSpec;
  private GraphSpecification graphSpec1;
  private GraphSpecification graphSpec2;
  private PointSpecification pointSpec1;
  private PointSpecification pointSpec2;
  private PointSpecification pointSpec3;

  /**
   * graphSpec1 holds pointSpec1 and pointSpec2 while graphSpec2 holds pointSpec3, so untargeted
   * runs must reach elements across both graphs. Every point starts with a null modifier.
   */
  public void setUp() {
    visSpec = new VisualizationSpecification();
    graphSpec1 = new GraphSpecification();
    graphSpec2 = new GraphSpecification();
    visSpec.addFrame(graphSpec1);
    visSpec.addFrame(graphSpec2);
    pointSpec1 = new PointSpecification();
    pointSpec2 = new PointSpecification();
    pointSpec3 = new PointSpecification();
    graphSpec1.addElement(pointSpec1);
    graphSpec1.addElement(pointSpec2);
    graphSpec2.addElement(pointSpec3);
  }

  public void testAddJitterNoSeedOneParamModify() throws VisualizationException {
    assertNull(pointSpec1.getPositionModifier());
    assertNull(pointSpec2.getPositionModifier());
    assertNull(pointSpec3.getPositionModifier());
    SetPositionModifierAction action = new SetPositionModifierAction(PositionModifierType.JITTER_JOINT_NORMAL);
    // No target is set, so the action reaches all three points in both graphs.
    action.modify(visSpec);
    assertEquals(PositionModifierType.JITTER_JOINT_NORMAL, pointSpec1.getPositionModifier());
    assertEquals(PositionModifierType.JITTER_JOINT_NORMAL, pointSpec2.getPositionModifier());
    assertEquals(PositionModifierType.JITTER_JOINT_NORMAL, pointSpec3.getPositionModifier());
  }

  public void testAddJitterNoSeedThreeParamModify() throws VisualizationException {
    assertNull(pointSpec1.getPositionModifier());
    assertNull(pointSpec2.getPositionModifier());
    assertNull(pointSpec3.getPositionModifier());
    SetPositionModifierAction action = new SetPositionModifierAction(PositionModifierType.DODGE);
    // Targeting pointSpec2 limits the action to that one element; the other two keep their null
    // modifier.
    action.setTargetSpec(pointSpec2);
    action.modify(visSpec);
    assertNull(pointSpec1.getPositionModifier());
    assertEquals(PositionModifierType.DODGE, pointSpec2.getPositionModifier());
    assertNull(pointSpec3.getPositionModifier());
  }

  public void testRemoveJitterOneParamModify() throws VisualizationException {
    pointSpec1.setPositionModifier(PositionModifierType.JITTER_JOINT_UNIFORM);
    // A null type removes the modifier: pointSpec1 goes from JITTER_JOINT_UNIFORM to null, and the
    // two points that were already null stay null.
    SetPositionModifierAction action = new SetPositionModifierAction(null);
    action.modify(visSpec);
    assertNull(pointSpec1.getPositionModifier());
    assertNull(pointSpec2.getPositionModifier());
    assertNull(pointSpec3.getPositionModifier());
  }

  public void testRemoveJitterthreeParamModify() throws VisualizationException {
    pointSpec1.setPositionModifier(PositionModifierType.JITTER_JOINT_UNIFORM);
    pointSpec2.setPositionModifier(PositionModifierType.JITTER_JOINT_UNIFORM);
    pointSpec3.setPositionModifier(PositionModifierType.JITTER_JOINT_UNIFORM);
    SetPositionModifierAction action = new SetPositionModifierAction(null);
    // With all three points set, targeting pointSpec2 clears only that point, which shows the
    // other elements are not visited.
    action.setTargetSpec(pointSpec2);
    action.modify(visSpec);
    // pointSpec1 and pointSpec3 keep JITTER_JOINT_UNIFORM.
    assertNotNull(pointSpec1.getPositionModifier());
    assertNull(pointSpec2.getPositionModifier());
    assertNotNull(pointSpec3.getPositionModifier());
  }

}
