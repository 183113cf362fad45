/*
 * Checks how ChartFrame.makeChartFrames and ChartFramePositioner turn frame specifications into
 * pixel bounds and preferred sizes. setUp builds a 500x400 chart specification holding two
 * container frames and an empty Pool. The location tests attach LEFT, RIGHT, TOP, BOTTOM, WIDTH
 * and HEIGHT parts to the first frame through addLocation, build the frame tree, position it for a
 * fixed size, and compare the first child's bounds with rectangles worked out by hand. The label
 * tests instead build their own specification with one label frame, register the built
 * CompositeLabel in the pool first, and compare the positioner's preferred size with expected text
 * extents.
 */
package com.qualara.vis.engine.builder.frame;

import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.engine.builder.LabelBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.view.styles.Style;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Locale;

/**
 * Tests ContainerFrame and ChartFrame building on constraints
 */
public class ChartFrameTest extends ExtendedTestCase {
	/**
	 * Container frame whose location parts the positioning tests set; it is the first frame setUp
	 * adds, ahead of its peer.
	 */
	private ContainerFrameSpecification frameSpec;
	/**
	 * Rebuilt by setUp for every test; the label tests replace it with a specification that holds
	 * only their label frame.
	 */
	private VisualizationSpecification visSpec;
	/**
	 * Full chart area, which a frame keeps when it has no location part that moves an edge.
	 */
	private Rectangle chartBounds;
	private Dimension chartSize;
	private Pool pool;
	/**
	 * Set as a side effect of makeLabelFrameSpec, so that call must come before any use of this
	 * field's id.
	 */
	private LabelSpecification labelSpec;

	/**
	 * The 300px WIDTH on the chart limits the space offered, and the long sentence is expected to
	 * size to about 212 by 16.
	 */
	public void testLabelLong() throws Exception {
		visSpec = new VisualizationSpecification();
		visSpec.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length("300px")));
		visSpec.addFrame(makeLabelFrameSpec("Jackdaws love my big sphinx of quartz."));
		CompositeLabel compositeLabel = LabelBuilder.makeCompositeLabel(labelSpec, new FormatBuilder(Locale.US));
		// Registered before makeChartFrames because the label frame type fetches the
		// CompositeLabel from Pool.LABELS by this id when it sizes the frame.
		pool.put(Pool.LABELS, labelSpec.getId(), compositeLabel);
		ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
		ChartFrame frame = topFrame.getChildren().iterator().next();
		ChartFramePositioner positioner = new ChartFramePositioner(topFrame, pool);
		positioner.setBoundsToPreferredSize();
		assertEquals(new Dimension(212, 16), positioner.getPreferredSize(frame, true), 3);
	}

	/**
	 * Same setup as testLabelLong with a three-letter string, so only the width shrinks while the
	 * single-line height stays 16.
	 */
	public void testLabelShort() throws Exception {
		visSpec = new VisualizationSpecification();
		visSpec.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length("300px")));
		visSpec.addFrame(makeLabelFrameSpec("abc"));
		CompositeLabel compositeLabel = LabelBuilder.makeCompositeLabel(labelSpec, new FormatBuilder(Locale.US));
		pool.put(Pool.LABELS, labelSpec.getId(), compositeLabel);
		ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
		ChartFrame frame = topFrame.getChildren().iterator().next();
		ChartFramePositioner positioner = new ChartFramePositioner(topFrame, pool);
		positioner.setBoundsToPreferredSize();
		assertEquals(new Dimension(22, 16), positioner.getPreferredSize(frame, true), 3);
	}

	/**
	 * The label's style specification is resolved through Pool.SGRAPH under its id, so the Style
	 * with font-size 30 stored there raises the height from 16 to about 66 and the width from
	 * about 212 to 418; the size is read after positioning in a fixed 500x500 area rather than at
	 * preferred size.
	 */
	public void testLabelStyled() throws Exception {
		LabelFrameSpecification f = makeLabelFrameSpec("Jackdaws love my big sphinx of quartz.");
		TextStyle styleSpec = new StyleSpecification();
		f.getLabelChild().setStyle(styleSpec);
		Style s = new Style("font-size", "30");
		pool.put(Pool.SGRAPH, styleSpec.getId(), s);
		CompositeLabel compositeLabel = LabelBuilder.makeCompositeLabel(labelSpec, new FormatBuilder(Locale.US));
		pool.put(Pool.LABELS, labelSpec.getId(), compositeLabel);
		visSpec = new VisualizationSpecification();
		visSpec.addFrame(f);
		ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
		ChartFrame frame = topFrame.getChildren().iterator().next();
		ChartFramePositioner positioner = new ChartFramePositioner(topFrame, pool);
		positioner.setBoundsForFixedSize(new Dimension(500, 500));
		assertEquals(new Dimension(418, 66), positioner.getPreferredSize(frame, true), 3);

	}

	/**
	 * Builds a label frame around a new LabelSpecification and keeps that specification in
	 * labelSpec for the caller to register in the pool.
	 */
	private LabelFrameSpecification makeLabelFrameSpec(String testString) {
		labelSpec = new LabelSpecification(testString);
		LabelFrameSpecification f = new LabelFrameSpecification();
		f.setLabelChild(labelSpec);
		return f;
	}

				  /**
				   * LEFT at 50% of the 500 width gives x = 250, and the frame keeps the remaining
				   * 250 pixels up to the right edge and the full 400 height.
				   */
				  public void testLeftOnly() throws Exception {
					  addLocation(frameSpec, LocationPartType.LEFT, "50%", null, null);
					  ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
					  ChartFrame frame = topFrame.getChildren().iterator().next();
					  new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
					  assertEquals(new Rectangle(250, 0, 250, 400), frame.getBounds());
				  }

				  /**
				   * A LEFT part with no fixed value, min or max does not move the frame, which
				   * keeps the whole chart bounds.
				   */
				  public void testLeftWithNoValue() throws Exception {
					  addLocation(frameSpec, LocationPartType.LEFT, null, null, null);
					  ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
					  ChartFrame frame = topFrame.getChildren().iterator().next();
					  new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
					  assertEquals(chartBounds, frame.getBounds());
				  }

			   /**
			    * With no location parts at all the first child fills the chart bounds.
			    */
			   public void testNoLocation() throws Exception {
					  ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
					  ChartFrame frame = topFrame.getChildren().iterator().next();
					  new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
					  assertEquals(chartBounds, frame.getBounds());

			   }

			/**
			 * RIGHT at 300px puts the right edge at x = 300, so the frame spans 0 to 300
			 * horizontally.
			 */
			public void testRight() throws Exception {
			   addLocation(frameSpec, LocationPartType.RIGHT, "300px", null, null);
				  ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
				  ChartFrame frame = topFrame.getChildren().iterator().next();
				  new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
				  assertEquals(new Rectangle(0, 0, 300, 400), frame.getBounds());
   			}


   /**
    * Each edge is clamped to its min and max after the percentage is applied. At 500x400: left 10%
    * = 50, right 90% = 450, top 10% = 40 raised to the min 50, bottom 50% = 200, giving 50, 50,
    * 400, 150.
    */
   public void testMinMaxOthers() throws Exception {
	   addLocation(frameSpec, LocationPartType.LEFT, "10%", "50", "500");
	   addLocation(frameSpec, LocationPartType.RIGHT, "90%", "100", "1000");
	   addLocation(frameSpec, LocationPartType.TOP, "10%", "50", "100");
	   addLocation(frameSpec, LocationPartType.BOTTOM, "50%", "100", "800");

	   // a normal size should use the location as specified
	   ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
	   ChartFrame frame = topFrame.getChildren().iterator().next();
	   new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
	   assertEquals(new Rectangle(50, 50, 400, 150), frame.getBounds());

	   // a narrow, tall size should apply the minimums horizontally and the maximums vertically
	   new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(new Dimension(100, 2000));
	   // At 100x2000 the left edge 10 rises to 50 and the right edge 90 rises to 100, so width 50;
	   // top 200 drops to 100 and bottom 1000 drops to 800, so height 700.
	   assertEquals(new Rectangle(50, 100, 50, 700), frame.getBounds());

	   // a wide, short size should apply the maximum right and the minimums vertically
	   new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(new Dimension(2000, 100));
	   // At 2000x100 left 200 stays, right 1800 drops to 1000, width 800; top 10 rises to 50 and
	   // bottom 50 rises to 100, height 50.
	   assertEquals(new Rectangle(200, 50, 800, 50), frame.getBounds());

   }

   /**
    * WIDTH and HEIGHT without edges center the frame. At 500x400 width 100% = 500 and height 50% =
    * 200 both lie in range, so y = (400 - 200) / 2 = 100.
    */
   public void testMinMaxWidthAndHeight() throws Exception {
	   addLocation(frameSpec, LocationPartType.WIDTH, "100%", "200", "800");
	   addLocation(frameSpec, LocationPartType.HEIGHT, "50%", "100", "300");

	   // a normal size should use the location as specified
	   ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
	   ChartFrame frame = topFrame.getChildren().iterator().next();
	   new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
	   assertEquals(new Rectangle(0, 100, 500, 200), frame.getBounds());

		// a small size should add to it
		new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(new Dimension(150, 120));
		// At 150x120 the width 150 rises to its min 200 and the height 60 to 100, so centering
		// gives x = (150 - 200) / 2 = -25 and y = (120 - 100) / 2 = 10; the frame may reach
		// outside the chart.
		assertEquals(new Rectangle(-25, 10, 200, 100), frame.getBounds());

	   // a large size should truncate it
	   new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(new Dimension(1000, 1000));
	   // At 1000x1000 the width drops from 1000 to 800 and the height from 500 to 300, so x = 100
	   // and y = 350.
	   assertEquals(new Rectangle(100, 350, 800, 300), frame.getBounds());

   }

			 /**
			  * TOP at 25% of 400 puts the top at 100, and the frame runs to the bottom edge with
			  * height 300.
			  */
			 public void testTopOnly() throws Exception {
				 addLocation(frameSpec, LocationPartType.TOP, "25%", null, null);
				 ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
				 ChartFrame frame = topFrame.getChildren().iterator().next();
				 new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
				 assertEquals(new Rectangle(0, 100, 500, 300), frame.getBounds());
			 }

		   /**
		    * TOP 20% = 80 and BOTTOM 90% = 360 give height 280.
		    */
		   public void testTopAndBottom() throws Exception {
			   addLocation(frameSpec, LocationPartType.TOP, "20%", null, null);
			   addLocation(frameSpec, LocationPartType.BOTTOM, "90%", null, null);
			   ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
			   ChartFrame frame = topFrame.getChildren().iterator().next();
			   new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
			   assertEquals(new Rectangle(0, 80, 500, 280), frame.getBounds());
		   }

 				/**
 				 * HEIGHT 10% of 400 is 40, centered vertically at y = 180, with the full width.
 				 */
 				public void testHeight() throws Exception {
				   addLocation(frameSpec, LocationPartType.HEIGHT, "10%", null, null);
				   ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
				   ChartFrame frame = topFrame.getChildren().iterator().next();
				   new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
				   assertEquals(new Rectangle(0, 180, 500, 40), frame.getBounds());
   			}

		   /**
		    * BOTTOM is measured from the top: 80% of 400 puts the bottom edge at y = 320, with the
		    * top left at 0.
		    */
		   public void testBottom() throws Exception {
			   addLocation(frameSpec, LocationPartType.BOTTOM, "80%", null, null);
			   ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
			   ChartFrame frame = topFrame.getChildren().iterator().next();
			   new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
			   assertEquals(new Rectangle(0, 0, 500, 320), frame.getBounds());
		   }

	   /**
	    * BOTTOM 75% = 300 with a fixed 100px HEIGHT places the top at 200.
	    */
	   public void testHeightAndBottom() throws Exception {
		   addLocation(frameSpec, LocationPartType.HEIGHT, "100px", null, null);
		   addLocation(frameSpec, LocationPartType.BOTTOM, "75%", null, null);
		   ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
		   ChartFrame frame = topFrame.getChildren().iterator().next();
		   new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
		   assertEquals(new Rectangle(0, 200, 500, 100), frame.getBounds());
	   }


			/**
			 * WIDTH 50% = 250 centered horizontally gives x = 125.
			 */
			public void testWidth() throws Exception {
				addLocation(frameSpec, LocationPartType.WIDTH, "50%", null, null);
				ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
				ChartFrame frame = topFrame.getChildren().iterator().next();
				new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
				assertEquals(new Rectangle(125, 0, 250, 400), frame.getBounds());
			}

		/**
		 * RIGHT 300px with WIDTH 50% = 250 places the left edge at 50.
		 */
		public void testWidthAndRight() throws Exception {
			addLocation(frameSpec, LocationPartType.WIDTH, "50%", null, null);
			addLocation(frameSpec, LocationPartType.RIGHT, "300px", null, null);
			ChartFrame topFrame = ChartFrame.makeChartFrames(visSpec, pool);
			ChartFrame frame = topFrame.getChildren().iterator().next();
			new ChartFramePositioner(topFrame, pool).setBoundsForFixedSize(chartSize);
			assertEquals(new Rectangle(50, 0, 250, 400), frame.getBounds());
		}


				 /**
				  * Runs before every test, so each test starts from fresh specifications and an
				  * empty pool; the second, peer container frame never gets location parts.
				  */
				 protected void setUp() throws Exception {
					visSpec = new VisualizationSpecification();
					frameSpec = new ContainerFrameSpecification();
					ContainerFrameSpecification peerSpec = new ContainerFrameSpecification();
					visSpec.addFrame(frameSpec);
					visSpec.addFrame(peerSpec);
					chartBounds = new Rectangle(0, 0, 500, 400);
					chartSize = new Dimension(500, 400);
					pool = new Pool();
				 }

					  /**
					   * Adds one location part to the frame and sets only the values given; a null
					   * leaves that value unset, as testLeftWithNoValue relies on. Percentages are
					   * taken of the chart size, while px and bare numbers act as pixels, as the
					   * worked bounds show.
					   */
					  private static void addLocation(FrameSpecification frame, LocationPartType part, String value, String min, String max) {
						  LocationSpecification spec = new LocationSpecification(part);
						  frame.addLocation(spec);
						  if (value != null)
							  spec.setFixedValue(new Length(value));
						  if (min != null)
							  spec.setMin(new Length(min));
						  if (max != null)
							  spec.setMax(new Length(max));
					  }
}
