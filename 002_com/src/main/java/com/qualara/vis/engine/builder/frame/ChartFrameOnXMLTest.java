/*
 * Checks ChartFrame building and positioning from item trees shaped like chart XML. setUp builds a
 * "parent" frame item with two child frame items, "testFrame" and then "peer", each with a
 * location item. Each test adds location entries through addItemToLocation or addAttach.
 * makeFrameTree turns the items into a VisualizationSpecification through StyleBuilder and
 * FrameConverter, then calls ChartFrame.makeChartFrames. A ChartFramePositioner then sets bounds,
 * either for the fixed 500x400 size or for the preferred size. Assertions read bounds from the
 * root and from its children in setUp order, testFrame first.
 */
package com.qualara.vis.engine.builder.frame;

import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.engine.builder.StyleBuilder;
import com.qualara.vis.engine.converter.FrameConverter;
import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.UnresolvableReferenceException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.util.Iterator;
import java.util.Locale;

public class ChartFrameOnXMLTest extends ExtendedTestCase {

    ////////////////////////////////////////////////////////////////////

    private ChartItem frameItem;
    /**
     * testFrame's location item; tests add left, right, width and height entries to it.
     */
    private ChartItem frameLocation;
    /**
     * chartSize and chartBounds describe the same 500x400 area, so a root positioned for the fixed
     * size is expected to equal chartBounds.
     */
    private Dimension2D chartSize;
    private Rectangle chartBounds;
    private ChartItem peerItem;
    private ChartItem peerLocation;
    private ChartItem parentItem;
    /**
     * A new pool for each test; makeFrameTree fills it with styles before any frame is built.
     */
    private Pool pool;

    ////////////////////////////////////////////////////////////////////

    protected void setUp() throws Exception {
        parentItem = new ChartItem("frame", null);
        parentItem.setAttribute("id", "parent");

        // testFrame is added before peer, and the bounds tests depend on that child order.
        frameItem = parentItem.addChild("frame");
        frameItem.setAttribute("id", "testFrame");
        frameLocation = frameItem.addChild("location");
        chartSize = new Dimension(500, 400);
        chartBounds = new Rectangle(0, 0, 500, 400);

        peerItem = parentItem.addChild("frame");
        peerItem.setAttribute("id", "peer");
        peerLocation = peerItem.addChild("location");

        pool = new Pool();
    }

    ////////////////////////////////////////////////////////////////////

    public void testAttachment() throws VisualizationException {
        // testFrame is 100 wide from the left edge, peer is 100 wide against the right edge, and
        // testFrame's right edge attaches to peer.
        addItemToLocation(frameLocation, "left", "0%", null, null);
        addItemToLocation(frameLocation, "width", "100px", null, null);
        addItemToLocation(frameLocation, "height", "100px", null, null);

        addItemToLocation(peerLocation, "width", "100px", null, null);
        addItemToLocation(peerLocation, "right", "100%", null, null);
        addItemToLocation(peerLocation, "height", "100px", null, null);

        addAttach(frameLocation, "right", peerItem);
        ChartFrame frame = makeFrameTree(parentItem);
        new ChartFramePositioner(frame, pool).setBoundsToPreferredSize();
        // At preferred size, the root is expected to span both 100px frames side by side: 100 +
        // 100 = 200, within 1.5.
        assertEquals(200, frame.getBounds().getWidth(), 1.5);
    }

    ////////////////////////////////////////////////////////////////////

    private ChartFrame makeFrameTree(ChartItem item) throws VisualizationException {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        // Styles go into the pool first, because the ChartFrame constructor looks frame styles up
        // there.
        new StyleBuilder(pool).buildStyles(new FormatBuilder(Locale.US), visSpec.getStyleSpecifications());
        new FrameConverter().convertFrames(item, visSpec);
        return ChartFrame.makeChartFrames(visSpec, pool);
    }

    ////////////////////////////////////////////////////////////////////

    public void testBasicBuilding() throws VisualizationException {
        ChartFrame parentFrame = makeFrameTree(parentItem);
        new ChartFramePositioner(parentFrame, pool).setBoundsForFixedSize(chartSize);

        assertEquals(chartBounds, parentFrame.getBounds());
    }

    public void testOrdering() throws VisualizationException {
        for (int i = 0; i < 10; i++) {
            // The test expects each item built with frameItem as its parent to appear as one of
            // testFrame's ten children.
            ChartItem child = new ChartItem("frame", frameItem);
            child.setAttribute("id", "frame" + i);
        }

        ChartFrame frame = makeFrameTree(parentItem);
        // The root is the parent frame, so the first child is testFrame, whose
        // children are the ten frames.
        frame = frame.getChildren().iterator().next();

        int i = 0;
        for (Iterator iterator = frame.getChildren().iterator(); iterator.hasNext();) {
            ChartFrame child = (ChartFrame)iterator.next();
            // substring(5) strips the "frame" prefix, so "frame3" must be the fourth child.
            assertEquals(Integer.toString(i++), child.getSpecification().getId().substring(5));
        }
        assertEquals(10, i);
    }

    public void testParentMustContainChildren() throws Exception {
        // Peer spans x 1000 to 1020, and testFrame starts at y 300 with height 77. The expected
        // parent is therefore 1020 wide and 300 + 77 = 377 high.
        addItemToLocation(peerLocation, "left", "1000", null, null);
        addItemToLocation(peerLocation, "right", "1020", null, null);
        addItemToLocation(frameLocation, "top", "300", null, null);
        addItemToLocation(frameLocation, "height", "77", null, null);

        ChartFrame parentFrame = makeFrameTree(parentItem);
        new ChartFramePositioner(parentFrame, pool).setBoundsToPreferredSize();
        // Frames placed outside of the parent; the parent bounds should grow to contain them

        assertEquals(new Rectangle(0, 0, 1020, 377), parentFrame.getBounds(), 2.5);
    }


    public void testSameAs() throws Exception {
        // Peer's left is 50% of 500 = 250, inside its min of 50 and max of 400, so peer covers 250
        // to 500.
        addItemToLocation(peerLocation, "left", "50%", "50", "400");
        // testFrame's left copies peer's left (250), which lies within 100 to 300. Its right is
        // 350, so its width is 100.
        addItemToLocation(frameLocation, "left", "same", "100", "300");
        addItemToLocation(frameLocation, "right", "350", null, null);
        frameLocation.getChild("left").setAttribute("target", "peer");
        ChartFrame top = makeFrameTree(parentItem);
        new ChartFramePositioner(top, pool).setBoundsForFixedSize(chartSize);

        assertEquals(chartBounds, top.getBounds());
        Iterator iterator = top.getChildren().iterator();
        ChartFrame frame = (ChartFrame)iterator.next();
        assertEquals(new Rectangle(250, 0, 100, 400), frame.getBounds());
        frame = (ChartFrame)iterator.next();
        assertEquals(new Rectangle(250, 0, 250, 400), frame.getBounds());
        assertFalse(iterator.hasNext());
    }


    public void testAttach() throws Exception {
        addItemToLocation(peerLocation, "left", "50%", "50", "400");
        // testFrame's left is 20% of 500 = 100, which meets its min of 100.
        addItemToLocation(frameLocation, "left", "20%", "100", "300");
        // testFrame's right edge attaches to peer's left at 250, giving a width of 250 - 100 =
        // 150.
        addItemToLocation(frameLocation, "right", "attach", null, null);
        frameLocation.getChild("right").setAttribute("target", "peer");
        ChartFrame top = makeFrameTree(parentItem);
        new ChartFramePositioner(top, pool).setBoundsForFixedSize(chartSize);

        assertEquals(chartBounds, top.getBounds());
        Iterator iterator = top.getChildren().iterator();
        ChartFrame frame = (ChartFrame)iterator.next();
        assertEquals(new Rectangle(100, 0, 150, 400), frame.getBounds());
        frame = (ChartFrame)iterator.next();
        assertEquals(new Rectangle(250, 0, 250, 400), frame.getBounds());
        assertFalse(iterator.hasNext());
    }


    public void testAttachAndSame() throws Exception {
        // Peer's left attaches to testFrame's right. Peer's right copies the parent's right.
        addItemToLocation(peerLocation, "left", "attach", null, null);
        addItemToLocation(peerLocation, "right", "same", null, null);
        // testFrame's left copies the parent's left (0), and its width is 100, so it covers 0 to
        // 100.
        addItemToLocation(frameLocation, "left", "same", null, null);
        addItemToLocation(frameLocation, "width", "100", null, null);

        peerLocation.getChild("left").setAttribute("target", "testFrame");
        peerLocation.getChild("right").setAttribute("target", "parent");
        frameLocation.getChild("left").setAttribute("target", "parent");
        ChartFrame top = makeFrameTree(parentItem);
        new ChartFramePositioner(top, pool).setBoundsForFixedSize(chartSize);

        assertEquals(chartBounds, top.getBounds());
        Iterator iterator = top.getChildren().iterator();
        ChartFrame frame = (ChartFrame)iterator.next();
        assertEquals(new Rectangle(0, 0, 100, 400), frame.getBounds());
        frame = (ChartFrame)iterator.next();
        // Peer runs from testFrame's right (100) to the parent's right (500): width 400.
        assertEquals(new Rectangle(100, 0, 400, 400), frame.getBounds());
        assertFalse(iterator.hasNext());
    }


    /**
     * Peer's left points at "foobar", which no frame has. An UnresolvableReferenceException from
     * any step inside the try passes the test.
     */
    public void testBadReference() throws VisualizationException {
        try {
            addItemToLocation(peerLocation, "left", "same", "50", "400");
            peerLocation.getChild("left").setAttribute("target", "foobar");
            addItemToLocation(frameLocation, "left", "same", "100", "300");
            addItemToLocation(frameLocation, "right", "350", null, null);
            frameLocation.getChild("left").setAttribute("target", "peer");
            ChartFrame parentFrame = makeFrameTree(parentItem);
            new ChartFramePositioner(parentFrame, pool).setBoundsForFixedSize(chartSize);
            ChartFrame frame = parentFrame.getChildren().iterator().next();
            frame.getBounds();
            // Reached only if no step threw the exception.
            fail();
        }
        catch (UnresolvableReferenceException e) {
        }
    }


    private static void addItemToLocation(ChartItem location, String kind, String value, String min, String max) {
        ChartItem item = new ChartItem(kind, location);
        // Null arguments are left out, so the item has only the attributes that were given.
        if (value != null)
            item.setAttribute("value", value);
        if (min != null)
            item.setAttribute("min", min);
        if (max != null)
            item.setAttribute("max", max);
    }


    private void addAttach(ChartItem location, String kind, ChartItem target) {
        ChartItem item = new ChartItem(kind, location);
        item.setAttribute("value", "attach");
        // The target attribute comes from the target item's getId().
        item.setAttribute("target", target.getId());
    }
}
