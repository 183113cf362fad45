/*
 * Checks SetAestheticRangeAction on a single point element that plots var1 against var2. Each test
 * first adds an aesthetic of one type on var1 with SetAestheticAction, then applies a range action
 * of the same type. It reads low and high back from the first aesthetic of the expected class
 * found in the specification. The aesthetic must be added first because the range action only
 * changes aesthetics that already exist.
 */
package com.qualara.vis.action.aesthetic;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.RotationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import java.awt.Color;

import junit.framework.TestCase;

public class SetAestheticRangeActionTest extends TestCase {

    private VisualizationSpecification visSpec;

    @Override
    public void setUp() {
        // The ids are set to the same strings that the tests later pass to SetAestheticAction as
        // the variable name.
        SourceVariableSpecification var1 = new SourceVariableSpecification("var1", null);
        SourceVariableSpecification var2 = new SourceVariableSpecification("var2", null);
        SpecificationConverter.setId(var1, "var1");
        SpecificationConverter.setId(var2, "var2");
        // setUp runs before each test, so every test gets a fresh specification tree of one
        // visualization, one graph and one point element.
        visSpec = new VisualizationSpecification();
        PointSpecification pointSpec = new PointSpecification();
        pointSpec.setX(var1);
        pointSpec.setY(var2);
        GraphSpecification graphSpec = new GraphSpecification();
        graphSpec.addElement(pointSpec);
        visSpec.addFrame(graphSpec);
    }

    public void testAestheticActionColor() throws Exception {
        // The two flags are autoAddSummary true and showInLegend false, in the order the
        // four-argument SetAestheticAction constructor takes them.
        new SetAestheticAction(AestheticType.COLOR, "var1", true, false).modify(visSpec);
        new SetAestheticRangeAction(AestheticType.COLOR, Color.blue, Color.red).modify(visSpec);
        ColorAestheticSpecification spec = visSpec.findDescendantsOfType(ColorAestheticSpecification.class)[0];
        assertEquals(Color.blue, spec.getLow());
        assertEquals(Color.red, spec.getHigh());
    }

    public void testAestheticActionSaturationViaColor() throws Exception {
        new SetAestheticAction(AestheticType.COLOR_SATURATION, "var1", true, false).modify(visSpec);
        // Black and pure red have HSB saturation 0 and 1, so the expected 0.0 and 1.0 show that
        // the component setters turn each Color into its saturation value.
        new SetAestheticRangeAction(AestheticType.COLOR_SATURATION, Color.black, Color.red).modify(visSpec);
        ColorComponentAestheticSpecification spec = visSpec.findDescendantsOfType(ColorComponentAestheticSpecification.class)[0];
        assertEquals(new Double(0.0), spec.getLow());
        assertEquals(new Double(1.0), spec.getHigh());
    }

    public void testAestheticActionHueViaNumber() throws Exception {
        new SetAestheticAction(AestheticType.COLOR_SATURATION, "var1", true, false).modify(visSpec);
        // Number bounds on the same saturation component are expected back exactly as given, 0.2
        // and 0.5.
        new SetAestheticRangeAction(AestheticType.COLOR_SATURATION, new Double(0.2), new Double(0.5)).modify(visSpec);
        ColorComponentAestheticSpecification spec = visSpec.findDescendantsOfType(ColorComponentAestheticSpecification.class)[0];
        assertEquals(new Double(0.2), spec.getLow());
        assertEquals(new Double(0.5), spec.getHigh());
    }

    public void testAestheticActionRotation() throws Exception {
        new SetAestheticAction(AestheticType.ROTATION, "var1", true, false).modify(visSpec);
        // Rotation bounds are stored as given; the Double constructor accepted ROTATION, so the
        // doubles array is what modifyAesthetic reads.
        new SetAestheticRangeAction(AestheticType.ROTATION, new Double(0.25), new Double(0.5)).modify(visSpec);
        RotationAestheticSpecification spec = visSpec.findDescendantsOfType(RotationAestheticSpecification.class)[0];
        assertEquals(new Double(0.25), spec.getLow());
        assertEquals(new Double(0.5), spec.getHigh());
    }

    public void testAestheticActionSize() throws Exception {
        new SetAestheticAction(AestheticType.SIZE, "var1", true, false).modify(visSpec);
        // The low bound of "100%" and the high bound of "5px" use different units and are not
        // ordered, and both are stored unchanged since no check compares them.
        new SetAestheticRangeAction(AestheticType.SIZE, new Length("100%"), new Length("5px")).modify(visSpec);
        SizeAestheticSpecification spec = visSpec.findDescendantsOfType(SizeAestheticSpecification.class)[0];
        assertEquals(new Length("100%"), spec.getLow());
        assertEquals(new Length("5px"), spec.getHigh());
    }
}
