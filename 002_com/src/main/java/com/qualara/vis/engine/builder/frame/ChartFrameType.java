/*
 * Defines the four kinds of chart frame (label, legend, graph, container) as shared constants,
 * each carrying a name and a sizing weight and computing a ChartFrame's preferred size from its
 * content. Label frames lay the text out at growing sizes until it fits and return its bounds.
 * Legend frames delegate to a sizer built once per frame, and graph frames take the largest layout
 * preferred size over the frame's FrameInfo list. Rubber-band bounds default to the frame
 * graphic's bounds; graph frames widen them to cover their axes, and the container type throws
 * from both methods because its size comes from its children.
 */
package com.qualara.vis.engine.builder.frame;

import com.qualara.vis.engine.builder.FrameInfo;
import com.qualara.vis.engine.builder.LabelBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.engine.builder.StyleBuilder;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.model.graphics.guides.LegendGraphic;
import com.qualara.vis.model.layout.Layout;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.text.TextUtility;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * The type of a ChartFrame indicates the graphic object it contains, if any, such as
 * a graph, label or legend.
 */
abstract public class ChartFrameType {
		  /**
		   * The nested types have private constructors, so these constants are their only
		   * instances.
		   */
		  public static final ChartFrameType CONTAINS_LABEL = new LabelFrameType();
		  public static final ChartFrameType CONTAINS_LEGEND = new LegendFrameType();
		  public static final ChartFrameType CONTAINS_GRAPH = new GraphFrameType();

		  /**
		   * Weight 1, the lowest, against 4 for labels, 10 for legends and 100 for graphs.
		   */
		  public static final ChartFrameType CONTAINS_SUBFRAMES = new ContainerFrameType();

		  private final String name;
		  private final double weight;
		  protected ChartFrameType(String name, double weight) {
					 this.name = name;
					 this.weight = weight;
		  }

		  public String toString() {
					 return name;
		  }


		  /** returns the default required size for this frame in the given boundary */
		  abstract Dimension2D getPreferredSize(ChartFrame chartFrame, Pool pool, double preferredWidth, double preferredHeight) throws VisualizationException;

	  /** returns bounds to use for this child when the parent is rubber band sized */
						 Rectangle2D getRubberBandBounds(ChartFrame frame,ChartFramePositioner positioner)  throws VisualizationException {
									// Requires the frame to have a graphic; the bounds are
									// returned as that graphic reports them.
									Rectangle2D bounds= frame.getGraphic().getBounds();
									Log.finest("ChartFrameType", "getRubberBandBounds", frame+" bounds = "+ bounds);
									return bounds;


						 }


		  /** weight of a chart frame to determine available space when sizing  */
		  double getWeight() {
					return weight;
		  }



		  private static class LabelFrameType extends ChartFrameType {
					 private LabelFrameType() {
								super("labelType", 4.0);
					 }

					 /**
					  * The frame's specification must be a LabelFrameSpecification, and the
					  * CompositeLabel for the resolved label must already be in Pool.LABELS under
					  * that label's id.
					  */
					 public Dimension2D getPreferredSize(ChartFrame frame, Pool pool, double preferredWidth, double preferredHeight) {
								LabelFrameSpecification spec = (LabelFrameSpecification) frame.getSpecification();

								LabelSpecification labelSpec = LabelBuilder.getLabelForLanguage(spec.getLabelChild());
								// No label for the current language gives a zero size.
								if (labelSpec == null)
										  return new Dimension(0, 0);
								CompositeLabel label = (CompositeLabel) pool.get(Pool.LABELS, labelSpec.getId());
								// attach the contents of the frame (e.g., margins) into the label
								Style labelStyle = StyleBuilder.attachFrameToTextStyle(labelSpec.getStyle(), labelSpec.getTextFrameStyle(), pool);
								// When attaching the frame style yields nothing, the default text
								// style is used.
								if (labelStyle == null)
										  labelStyle = Style.getDefaultTextStyle();

								// on a first pass create the text object and size it
								Font font = labelStyle.getFont(Float.NaN);
								LabelLocation labelLocation = labelStyle.getLabelLocation().inside();
								double w = preferredWidth; double h = preferredHeight;
								// Written as !(w > 10) so that NaN, as well as small or negative
								// sizes, falls back to 1000.
								if (!(w > 10))
										w = 1000;
								if (!(h > 10))
										 h = 1000;
								// When the frame has a left-and-right target, the width shrinks by
								// 120 or to two thirds, whichever leaves more: 300 becomes 200,
								// 600 becomes 480.
								if (frame.getTargetWhenLeftAndRightSameAs()!=null)
									w = Math.max(w-120, w*2.0/3.0);

								// Keeps at least 20 pixels of width for the text layout.
								if (w<20)
									w=20;

								DrawableText text = null;
								// grow the area until the text fits without clipping or breaking words, up to 1000 in either dimension
								while(text == null || text.isBreakingWithinWords() || text.getClippedFraction()>0) {
									  text = TextUtility.createAttachedToShape(
								 									 label.getText(labelStyle), font, new Rectangle2D.Double(0, 0, w, h), labelLocation, labelStyle);
								// Height grows by half while it stays under the preferred height,
								// else width grows the same way, else both; with 300x16 preferred
								// and w = 300, h = 16, neither single step fits, so both grow to
								// 450 and 24.
								if (h*3.0/2.0 < preferredHeight)
									h = h*3.0/2.0;
								else if (w*3.0/2.0 < preferredWidth)
									w = w*3.0/2.0;
								else {
									h = h*3.0/2.0;
									w = w*3.0/2.0;
								}
								// The bound is checked after growing, so the text kept is the last
								// one laid out, even if it still clips or breaks words.
								if (w>1000 || h>1000)
									break;
							}

								Shape textBounds = text.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS);
								// A text with no boundary gives a 1x1 size rather than zero.
								if (textBounds==null)
									return new Dimension(1,1);
								Rectangle2D r = textBounds.getBounds2D();
								DoubleDimension2D dim = new DoubleDimension2D(r.getWidth(), r.getHeight());
								return dim;
					 }
		  }

		  private static class LegendFrameType extends ChartFrameType {
					 private LegendFrameType() {
								super("legendType", 10);
					 }

					 /**
					  * The sizer is built from the first child of the frame's graphic on the first
					  * call and kept on the frame, so later calls reuse it; a missing graphic or
					  * no child gives 0x0 without building one.
					  */
					 public Dimension2D getPreferredSize(ChartFrame frame, Pool pool, double preferredWidth, double preferredHeight) throws VisualizationException {
								// should only be one object
								if (frame.getLegendSizer() == null) {
										  if (frame.getGraphic() == null)
													 return new Dimension(0, 0);
										  Iterator iter = frame.getGraphic().getChildIterator();
										  if (!iter.hasNext())
													 return new Dimension(0, 0);
										  LegendGraphic legend = (LegendGraphic) iter.next();
										  frame.makeSizerForLegend(legend);
								}
								return frame.getLegendSizer().estimateSize(preferredWidth, preferredHeight);
					 }

		  }

		  private static class GraphFrameType extends ChartFrameType {
					 private GraphFrameType() {
								super("graphType", 100);
					 }

					 /**
					  * Each FrameInfo contributes its layout's preferred size and the widest and
					  * tallest values win, so layouts of 200x100 and 150x300 yield 200x300; an
					  * empty list yields 0x0.
					  */
					 public Dimension2D getPreferredSize(ChartFrame frame, Pool pool, double preferredWidth, double preferredHeight) throws VisualizationException {
								// we must look at the preferred size (or constraints) for each framework
								List values = frame.getFrameInfos(pool);
								double w = 0, h = 0;
								for (Iterator iterator = values.iterator(); iterator.hasNext();) {
										  FrameInfo frameInfo = (FrameInfo) iterator.next();
										  // compute the ideal bounds ignoring axes: just the plot frame
										  Layout layout = frameInfo.getLayout();
										  Dimension2D d = layout.calculatePreferredSize();
										  w = Math.max(w, d.getWidth());
										  h = Math.max(h, d.getHeight());
								}
								return new DoubleDimension2D(w, h);
					 }

					 /**
					  * Starts from the graphic's bounds and unions in each axis of each FrameInfo
					  * after the decoration expands it to the border, so axis areas outside the
					  * plot are counted.
					  */
					 public Rectangle2D getRubberBandBounds(ChartFrame frame, ChartFramePositioner positioner) throws VisualizationException {
								Rectangle2D r = super.getRubberBandBounds(frame, positioner);

								List values = frame.getFrameInfos(positioner.getPool());
								for (int j = 0; j < values.size(); j++) {
										  FrameInfo frameInfo = (FrameInfo) values.get(j);
										  List axesGraphics = frameInfo.getAxisGraphics();
										  for (Iterator iterator = axesGraphics.iterator(); iterator.hasNext();) {
													 AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
// expand to the whole frame
													Rectangle2D bounds = axisGraphic.getBounds();
													bounds = frame.getDecoration().expandToBorder(bounds);
													r= bounds.createUnion(r);

										  }
								}
								return r;
					 }
		  }

		  private static class ContainerFrameType extends ChartFrameType {
					 private ContainerFrameType() {
								super("basicType", 1);
					 }


					 /**
					  * Container frames are sized from their children, so reaching either method
					  * here is an error.
					  */
					 public Dimension2D getPreferredSize(ChartFrame chartFrame, Pool pool, double preferredWidth, double preferredHeight) {
								throw new IllegalStateException("Should never call this -- must instead check children");
					 }

					 public Rectangle2D getRubberBandBounds(ChartFrame frame, ChartFramePositioner positioner) throws VisualizationException {
								throw new IllegalStateException("Should never call this -- must instead check children");
					 }



		  }
}
