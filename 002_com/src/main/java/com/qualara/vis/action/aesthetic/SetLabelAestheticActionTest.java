/*
 * Tests SetLabelAestheticAction on a point element of var1 by var2 that already carries a
 * LabelingSpecification on var1. The helper getLabelingAesthetics reads the aesthetics nested in
 * that labeling aesthetic, which setUp asserts start empty. Each test applies the action,
 * validates the specification, and checks that exactly one nested aesthetic of the expected class
 * is present. The first test expects construction or modify to throw for types that cannot go on
 * labels.
 */
package com.qualara.vis.action.aesthetic;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import junit.framework.TestCase;

public class SetLabelAestheticActionTest extends TestCase {

    private VisualizationSpecification visSpec;

    @Override
    public void setUp() {
        SourceVariableSpecification var1 = new SourceVariableSpecification("var1", null);
        SourceVariableSpecification var2 = new SourceVariableSpecification("var2", null);
        SpecificationConverter.setId(var1, "var1");
        SpecificationConverter.setId(var2, "var2");
        visSpec = new VisualizationSpecification();
        PointSpecification pointSpec = new PointSpecification();
        pointSpec.setX(var1);
        pointSpec.setY(var2);
        GraphSpecification graphSpec = new GraphSpecification();
        graphSpec.addElement(pointSpec);

        // simulate an aesthetic using split or label
        pointSpec.addAesthetic(new LabelingSpecification(var1));

        visSpec.addFrame(graphSpec);

        // Because the nested list starts empty, the count of one in each test comes from the
        // action alone.
        assertEquals(0, getLabelingAesthetics().length);

    }

    public void testAestheticActionBadAttribute() throws VisualizationException {
        try {
            // checkType does not refuse COLOR_HUE_EXTERIOR, so the IllegalArgumentException this
            // case expects must come from the parent constructor or from modify.
            SetLabelAestheticAction action = new SetLabelAestheticAction(AestheticType.COLOR_HUE_EXTERIOR, "var2", true, false);
            action.modify(visSpec);
            fail();
        } catch (IllegalArgumentException e) {  // should get an error for trying to set utility aesthetic

        }

        try {
            // LABEL is refused by checkType right after the parent constructor, so modify is never
            // reached and fail() is skipped.
            SetLabelAestheticAction action = new SetLabelAestheticAction(AestheticType.LABEL, "var2", true, false);
            action.modify(visSpec);
            fail();
        } catch (IllegalArgumentException e) {  // should get an error for trying to set label/split aesthetic
        }

    }

    public void testAestheticActionColor() throws Exception {

        // The element has one labeling aesthetic, so exactly one color aesthetic is added to it.
        SetLabelAestheticAction action = new SetLabelAestheticAction(AestheticType.COLOR, "var1", true, false);
        action.modify(visSpec);
        visSpec.checkValid();
        assertEquals(1, getLabelingAesthetics().length);
        assertTrue(getLabelingAesthetics()[0] instanceof ColorAestheticSpecification);
    }

    public void testAestheticActionSize() throws Exception {

        SetLabelAestheticAction action = new SetLabelAestheticAction(AestheticType.SIZE, "var2", true, false);
        action.modify(visSpec);
        visSpec.checkValid();
        assertEquals(1, getLabelingAesthetics().length);
        assertTrue(getLabelingAesthetics()[0] instanceof SizeAestheticSpecification);
        // The size aesthetic made for SIZE is expected to carry no sub-type, so getType returns
        // null.
        assertTrue(((SizeAestheticSpecification) getLabelingAesthetics()[0]).getType()==null);
    }

    public void testAestheticActionTransparency() throws Exception {

        SetLabelAestheticAction action = new SetLabelAestheticAction(AestheticType.TRANSPARENCY, "var2", true, false);
        action.modify(visSpec);
        visSpec.checkValid();
        assertEquals(1, getLabelingAesthetics().length);
        assertTrue(getLabelingAesthetics()[0] instanceof TransparencyAestheticSpecification);
    }

    /**
     * Assumes the first element of the first graph has the setUp labeling aesthetic first among
     * its aesthetics; any other layout makes the cast throw.
     */
    private AestheticSpecification[] getLabelingAesthetics() {
        GraphSpecification[] graphSpecifications = visSpec.findDescendantsOfType(GraphSpecification.class);
        LabelingSpecification labelingSpecification = (LabelingSpecification) graphSpecifications[0].getElementSpecifications()[0].getAestheticSpecifications()[0];
        return labelingSpecification.getAestheticSpecifications();
    }


}
