/*
 * Builds small frame specifications, registers each label in a shared pool, lays the frames out
 * with a ChartFramePositioner either at a fixed chart size or at its preferred size, and compares
 * each frame's resulting rectangle with expected values within a pixel tolerance. Both runners
 * collect bounds by walking the built frame tree recursively and keying each rectangle by its
 * specification, so tests look results up by the specification objects they created.
 */
package com.qualara.vis.engine.builder.frame;

import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.engine.builder.LabelBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import junit.framework.Assert;

/**
 * {@code ChartFramePositionerTest} tests for proper positioning of the bounds
 * of various frames.
 */
public class ChartFramePositionerTest extends ExtendedTestCase {
    /**
     * Recreated in setUp, so labels and frames from one test never reach the next.
     */
    private Pool pool;
    private VisualizationSpecification visSpec;

    /**
     * Frame1 fixes left 0 and right 100, giving width 100; frame2's left is attached to frame1, so
     * it starts at 100 and with width 80 ends at 180, exactly the chart width. With no vertical
     * locations, both are expected to fill the full height of 20.
     */
    public void testAttach() throws VisualizationException {
        FrameSpecification frame1 = makeLabelFrame();

        frame1.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length("0px")));
        frame1.addLocation(new LocationSpecification(LocationPartType.RIGHT, new Length("100px")));
        visSpec.addFrame(frame1);

        FrameSpecification frame2 = makeLabelFrame();
        LocationSpecification attachSpec = new LocationSpecification(LocationPartType.LEFT);

        attachSpec.setAttachedTo(frame1);
        frame2.addLocation(attachSpec);
        frame2.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length("80px")));
        visSpec.addFrame(frame2);

        Map bounds = runPositioningForSize(180, 20);

        assertEquals(new Rectangle(0, 0, 100, 20), (Rectangle2D) bounds.get(frame1), 2.0d);
        assertEquals(new Rectangle(100, 0, 80, 20), (Rectangle2D) bounds.get(frame2), 2.0d);
    }

    /**
     * The content-sized width is expected to come out at 56, the same preferred label width seen
     * in testSimpleGetPreferred, so frame2 spans 56 to 136 and 44 pixels of the 180 stay unused.
     */
    public void testAttachWithAutoSize() throws VisualizationException {

        // Make a frame that is sized to content to see if we can use
        // the preferred size to make its size and not let
        // it take up the whole chart.
        FrameSpecification frame1 = makeLabelFrame();

        frame1.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length("0px")));

        LocationSpecification leftWidthSpec = new LocationSpecification(LocationPartType.WIDTH);

        leftWidthSpec.setSizeToContent();
        frame1.addLocation(leftWidthSpec);
        visSpec.addFrame(frame1);

        FrameSpecification frame2 = makeLabelFrame();
        LocationSpecification attachSpec = new LocationSpecification(LocationPartType.LEFT);

        attachSpec.setAttachedTo(frame1);
        frame2.addLocation(attachSpec);
        frame2.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length("80px")));
        visSpec.addFrame(frame2);

        Map bounds = runPositioningForSize(180, 20);

        assertEquals(new Rectangle(0, 0, 56, 20), (Rectangle2D) bounds.get(frame1), 2.0d);
        assertEquals(new Rectangle(56, 0, 80, 20), (Rectangle2D) bounds.get(frame2), 2.0d);
    }

    /**
     * With no locations set, both the frame and the root, looked up by visSpec, are expected to
     * shrink to the label's preferred 56 by 16.
     */
    public void testSimpleGetPreferred() throws VisualizationException {
        FrameSpecification frame = makeLabelFrame();

        visSpec.addFrame(frame);

        Map bounds = runPositioningForPreferredSize();

        assertEquals(new Rectangle(0, 0, 56, 16), (Rectangle2D) bounds.get(frame), 1.0d);
        assertEquals(new Rectangle(0, 0, 56, 16), (Rectangle2D) bounds.get(visSpec), 1.0d);
    }

    /**
     * Only the width is fixed at 100; the height is expected to stay at the label's preferred 16.
     */
    public void testSimplePreferencesBasedOnChildSizes() throws VisualizationException {

        // Make a frame that is explicitly sized to see if the
        // preferred size follows the size of the child.
        FrameSpecification frame = makeLabelFrame();

        frame.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length("100px")));
        visSpec.addFrame(frame);

        Map bounds = runPositioningForPreferredSize();

        assertEquals(new Rectangle(0, 0, 100, 16), (Rectangle2D) bounds.get(frame), 2.0d);
    }

    protected void setUp() throws Exception {
        pool = new Pool();
        visSpec = new VisualizationSpecification();
    }

    /**
     * Depth-first over children; a specification reached twice would overwrite its earlier entry.
     */
    private void addBoundsToMap(Map map, ChartFrame root) {
        map.put(root.getSpecification(), root.getBounds());
        for (Iterator iterator = root.getChildren().iterator(); iterator.hasNext(); ) {
            ChartFrame frame = (ChartFrame) iterator.next();
            addBoundsToMap(map, frame);
        }
    }

    /**
     * Every test frame shows the same text, which keeps the preferred-size expectations of 56 by
     * 16 the same across tests.
     */
    private FrameSpecification makeLabelFrame() throws VisualizationException {
        LabelSpecification labelSpec = new LabelSpecification("Test 1 2 3");
        FrameSpecification frame = new LabelFrameSpecification(labelSpec);

        CompositeLabel compositeLabel = LabelBuilder.makeCompositeLabel(labelSpec, new FormatBuilder(Locale.US));

        // The built label is stored under the specification's id in the same pool that the
        // positioner is later given.
        pool.put(Pool.LABELS, labelSpec.getId(), compositeLabel);
        return frame;
    }

    private Map runPositioningForPreferredSize() throws VisualizationException {
        ChartFrame root = ChartFrame.makeChartFrames(visSpec, pool);
        ChartFramePositioner positioner = new ChartFramePositioner(root, pool);

        positioner.setBoundsToPreferredSize();

        // An unknown root position would give null bounds here, so the assertion fails the test
        // before any per-frame comparison.
        Rectangle2D bounds = root.getBounds();
        Assert.assertNotNull(bounds);
        Map map = new HashMap();
        addBoundsToMap(map, root);
        return map;
    }

    private Map runPositioningForSize(int x, int y) throws VisualizationException {
        ChartFrame root = ChartFrame.makeChartFrames(visSpec, pool);
        ChartFramePositioner positioner = new ChartFramePositioner(root, pool);

        // Width and height arrive as ints and are wrapped in a Dimension, so fractional chart
        // sizes are not tested here.
        positioner.setBoundsForFixedSize(new Dimension(x, y));
        Assert.assertNotNull(root.getBounds());
        Map map = new HashMap();
        addBoundsToMap(map, root);
        return map;
    }
}
