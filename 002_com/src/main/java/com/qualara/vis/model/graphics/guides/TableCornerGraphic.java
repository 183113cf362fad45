package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.Visitor;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.primitives.SimpleRectanglePrimitive;
import com.qualara.vis.view.primitives.TextPrimitive;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The Graphic used to represent the intersection of a series of
 * horizontal axes and vertical axes. The displays visual elements
 * which are appropriate to a corner (such as a rectangle 
 * representing the intersection). It also displays elements which
 * are appropriate to the labels of the axes, either by referencing
 * the axes in the corner, or by displaying text in the corner.
 * 
 */
public class TableCornerGraphic extends Graphic
{
	private final AxisGraphic[] horizontalAxes;
	private final AxisGraphic[] verticalAxes;
	private final boolean axesTitlesInCorner;
	private final CompositeLabel label;
	private SimpleRectanglePrimitive horizontal;
	private SimpleRectanglePrimitive vertical;
	private SimpleRectanglePrimitive box;
	
	/**
	 * Constructor for TableCornerGraphic.
	 * @param horizontalAxes
	 * @param verticalAxes
	 * @param label 			the text to display in the corner
	 * @param tableSpec
	 */
	public TableCornerGraphic(
			AxisGraphic[] horizontalAxes,
			AxisGraphic[] verticalAxes,
			CompositeLabel label,
			TableLayoutSpecification tableSpec)
	{
		this.label = label;
		this.horizontalAxes = horizontalAxes;
		this.verticalAxes = verticalAxes;
		// Only an explicit TRUE enables titles in the corner; null counts as false.
		this.axesTitlesInCorner = Boolean.TRUE.equals(tableSpec.getVerticalTitlesInCorner());
		setIdentifier(tableSpec);
	}
	
	/**
	 * Generates a box, plus depending on the value of "axesTitlesInCorner", either an
	 * empty corner with titles of vertical axes displayed within, or a corner with the
	 * corner text.
	 */
	protected List createPrimitives() throws VisualizationException
	{
		List list = new LinkedList();
		// With no axes in either direction there is no corner, so no primitives are produced.
		if(horizontalAxes.length > 0 && verticalAxes.length > 0)
		{
			if(axesTitlesInCorner)
			{
				list.addAll(createPrimitivesForAxesLabels());
			}
			else { list.addAll(createTextPrimitiveForCornerText()); }
			// The box and line primitives are added after the text, and their fields are reused by
			// accept.
			Rectangle2D bounds = getAdjustedBounds();
			list.add(makeCornerRectanglePrimitive(bounds));
			list.add(makeHorizontalLinePrimitive(bounds));
			list.add(makeVerticalLinePrimitive(bounds));
		}
		return list;
	}
	
	/***
	 * Causes the primitives to be built if they are of interest to
	 * the visitor that was passed in. Extends the base class functionality
	 * to insert hint based on boolean value.
	 * @param visitor An instance of a Visitor object.
	 */
	public void accept(Visitor visitor) throws VisualizationException
	{
		buildPrimitives();
		// Relies on createPrimitives having set box, horizontal and vertical; an empty list skips
		// all of it.
		if(visitor.isInterested(this, primitives) && primitives.size() != 0)
		{
			// First pass: the box draws its main part alone, without the two lines.
			primitives.remove(horizontal);
			primitives.remove(vertical);
			box.setDrawMain(Boolean.TRUE);
			super.accept(visitor);
			((List)primitives).add(horizontal);
			((List)primitives).add(vertical);
			box.setDrawMain(Boolean.FALSE);
			visitor.visit(this, primitives);
			// Null resets the draw-main hint once both passes are done.
			box.setDrawMain(null);
		}
	}
	
	/**
	 * Make a horizontal line primitive below the corner.
	 */
	private Primitive makeHorizontalLinePrimitive(Rectangle2D cornerBounds)
	{
		Rectangle2D totalBounds = getBounds();
		// A zero-height rectangle along the bottom edge of the corner, spanning the full width.
		Rectangle2D b = new Rectangle2D.Double(
				totalBounds.getX(), totalBounds.getY() + cornerBounds.getHeight(), 
				totalBounds.getWidth(), 0);
		horizontal = new SimpleRectanglePrimitive(getIdentifier(), b, null);
		horizontal.setStyle(getStyle());
		return horizontal;
	}
	
	/**
	 * Make a vertical line primitive to the right of the corner.
	 */
	private Primitive makeVerticalLinePrimitive(Rectangle2D cornerBounds)
	{
		Rectangle2D totalBounds = getBounds();
		// A zero-width rectangle at the right edge of the corner, spanning the full height.
		Rectangle2D b = new Rectangle2D.Double(
				totalBounds.getX() + cornerBounds.getWidth(), totalBounds.getY(), 
				0, totalBounds.getHeight());
		vertical = new SimpleRectanglePrimitive(getIdentifier(), b, null);
		vertical.setStyle(getStyle());
		return vertical;
	}
	
	/**
	 * Make the corner of a table.
	 */
	private Primitive makeCornerRectanglePrimitive(Rectangle2D bounds) throws VisualizationException
	{
		box = new SimpleRectanglePrimitive(getIdentifier(), bounds, null);
		box.setStyle(getStyle());
		return box;
	}
	
	/**
	 * Displays the labels (titles) of the vertical axes within the corner, rather than
	 * using the Shared Label.
	 */
	private List createPrimitivesForAxesLabels() throws VisualizationException
	{
		Rectangle2D horizBounds = getBounds(horizontalAxes);
		Map<Identifier, AxisGraphic> graphicMap = new HashMap<Identifier, AxisGraphic>();
		List list = new ArrayList();

		boolean isSpaceAvailable = isHorizontalSpaceAvailable();

		// Axes sharing an identifier get only one title; the first occurrence wins.
		for (int i = 0; i < verticalAxes.length; i++)
		{
			if(graphicMap.get(verticalAxes[i].getIdentifier()) == null)
			{
				addPrimitiveForAxisTitle(verticalAxes[i], list, horizBounds, isSpaceAvailable);
				graphicMap.put(verticalAxes[i].getIdentifier(), verticalAxes[i]);
			}
		}
		return list;
	}
	
	/**
	 * Checks if any of the vertical axes have an empty title.
	 * @return True iff some vertical axis does not have a title
	 */
	private boolean isHorizontalSpaceAvailable()
	{
		// With fewer than two vertical axes there is nowhere for a title to flow into.
		if(verticalAxes.length < 2) return false;
		for(int i = 0; i < verticalAxes.length; ++i)
		{
			if(verticalAxes[i].getModel().getTitle() == null)
				return true;
		}
		return false;
	}

	/** Get the preferred size for the corner based on the label.
	 * @param verticalAxis the vertical axis (and its graphic) for which sizing is desired 
	 * @return Dimension or null if nothing for this particular axis
	 */
	public Dimension2D getPreferredSizeForLabel(AxisGraphic verticalAxis) {	
		//disregard if no label for this vertical axis
		if (!axesTitlesInCorner || verticalAxis == null) { return null; } 
		
		AxisModel axisModel = verticalAxis.getModel();
		if (axisModel.getTitle() == null || !isInCorner(verticalAxis)) { return null; }

		// An unreasonably large height is good enough to get a single line and account for wrapping
		// For horizontal width, we only need as much space as is available.
		AString label = axisModel.getTitle();
		Style titleStyle = axisModel.getTitleStyle();
		// Width is capped by the room the layout can give the title; the height of 10000 only lets
		// the text wrap freely.
		float width = Math.min(getAvailableWidth(verticalAxis), axisModel.getTitleStyle().getWidth(1000));
		PositionedText text = PositionedText.makeWithinShape(
				label.getIterator(),
				titleStyle.getTextContext(1000),
				0d,
				null,
				new Rectangle2D.Double(0, 0, width, 10000));
		Rectangle2D tickBounds = text.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D();
		// The extra 0.5 adds slack to the measured width.
		return new DoubleDimension2D(tickBounds.getWidth() + 0.5, tickBounds.getHeight());
	}

	/** Get the space that is available to write this title in.
	 * It will be the full width if there is no separation, otherwise
	 * it will be only the width for this axis.
	 */
	private float getAvailableWidth(AxisGraphic verticalAxis)
	{
		float availableWidth = 0;
		boolean isOpposite = verticalAxis.getModel().isOpposite();
		if(isOpposite)
		{
			// Opposite axes are walked from the end so that space collects from the far side.
			for(int i = verticalAxes.length-1; i > -1; --i)
			{
				AxisModel model = verticalAxes[i].getModel();
				if(verticalAxis == verticalAxes[i]) 
				{ 
					availableWidth += model.getSize();
					return availableWidth;
				}
				else
				{
					// Axes on the other side leave the total unchanged; a titled axis on the same
					// side resets it to zero.
					availableWidth = adjustAvailableWidth(model, isOpposite, availableWidth);
				}
			}
		}
		else // not opposite
		{
			for(int i = 0; i < verticalAxes.length; ++i)
			{
				AxisModel model = verticalAxes[i].getModel();
				if(verticalAxis == verticalAxes[i]) 
				{ 
					availableWidth += model.getSize();
					// The break here matches the return in the opposite branch; both add this
					// axis's own size last.
					break;
				}
				else
				{
					availableWidth = adjustAvailableWidth(model, isOpposite, availableWidth);
				}
			}
		}
		return availableWidth;
	}

	// If there is no title for the model then add the size to the available width.
	// If there is a title then it will take more than one row, so return zero.
	// In either case make sure the axis has the proper opposite state.
	private float adjustAvailableWidth(AxisModel model, boolean isOpposite, float availableWidth)
	{
		if(model.isOpposite() == isOpposite)
		{
			if(model.getTitle() == null)
				availableWidth += model.getSize();
			else // can't wrap into other rows, so no space available.
				availableWidth = 0;
		}
		return availableWidth;
	}

	private boolean isInCorner(AxisGraphic verticalAxis)
	{
		for(AxisGraphic axis : verticalAxes)
		{
			if(axis == verticalAxis) return true;
		}
		return false;
	}

	private void addPrimitiveForAxisTitle(
			AxisGraphic verticalAxis, 
			List list, 
			Rectangle2D horizontalBounds,
			boolean isSpaceAvailable)
	{
		AxisModel model = verticalAxis.getModel();
		// Without a title or horizontal bounds nothing is drawn for this axis.
		if(model.getTitle() == null || horizontalBounds == null) { return; }
			
		Rectangle2D bounds = verticalAxis.getBounds();
		Identifier id = model.getLabelIdentifier();
		Style labelStyle = model.getTitleStyle();
		CompositeLabel text = model.getLabel();

		AString content = text.getText(labelStyle);
		if(content.length() < 1) { return; }
		
		// Skip the title if its font does not fit into the corner height
		float height = content.getFont().getSize2D();
		// Skip the title when one line of its font is taller than the corner row.
		if(height > horizontalBounds.getHeight()) { return; }

		Rectangle2D cornerBounds;
		if (isSpaceAvailable)
			cornerBounds = getBoundsWithFlow(bounds, horizontalBounds, verticalAxis);
		else
			cornerBounds = getCornerBounds(bounds, horizontalBounds);

		TextPrimitive p = new TextPrimitive(verticalAxis, id, text, cornerBounds, labelStyle, LabelLocation.CENTERED_INSIDE);
		p.setUseBoundsForTextFrame(true);
		list.add(p);
	}

	private Rectangle2D getBoundsWithFlow(Rectangle2D bounds, Rectangle2D horizontalBounds, AxisGraphic verticalAxis)
	{
		boolean isOpposite = verticalAxis.getModel().isOpposite();
		double x = bounds.getX();
		double maxX = bounds.getMaxX();
		boolean isBlocked = false;
		double blockingX = 0;
		for (int i = 0; i < verticalAxes.length; ++i)
		{
			double x1 = verticalAxes[i].getBounds().getX();
			// Only axes to the right on the same side can take part in the flow.
			if (x1 <= x || verticalAxes[i].getModel().isOpposite() != isOpposite)
				continue;

			boolean isTitled = (verticalAxes[i].getModel().getTitle() != null);
			// A titled axis stops the flow at its left edge; the nearest such edge wins.
			if (isTitled)
			{
				if (isBlocked)
				{
					blockingX = Math.min(blockingX, x1);
					maxX = blockingX;
				}
				else
				{
					isBlocked = true;
					blockingX = x1;
					maxX = x1;
				}
			}
			else if ((isBlocked && x1 < blockingX) || !isBlocked)
				maxX = Math.max(maxX, verticalAxes[i].getBounds().getMaxX());
		}

		return new Rectangle2D.Double(x, horizontalBounds.getY(), maxX - x, horizontalBounds.getHeight());
	}

	private List createTextPrimitiveForCornerText() throws VisualizationException
	{
		Rectangle2D bounds = getAdjustedBounds();
		Style labelStyle   = getLabelStyle();
		
		// Assumes the identifier set in the constructor is the table specification.
		Identifier labelIdentifier = ((TableLayoutSpecification)getIdentifier()).getCornerLabelChild();
		TextPrimitive p = new TextPrimitive(this, labelIdentifier, label, bounds, labelStyle, LabelLocation.CENTERED_INSIDE);
		p.setUseBoundsForTextFrame(true);
		return Collections.singletonList(p);
	}

	private Rectangle2D getAdjustedBounds() throws VisualizationException
	{
		// Null here is never reached from createPrimitives, which checks the same condition first.
		if(horizontalAxes.length == 0 || verticalAxes.length == 0)
			return null;
		Rectangle2D rect1 = getBounds(horizontalAxes);
		Rectangle2D rect2 = getBounds(verticalAxes);
		// Corner takes the x and width of the vertical axes and the y and height of the horizontal
		// ones.
		return getCornerBounds(rect2, rect1);	
	}
	
	private Rectangle2D getCornerBounds(Rectangle2D rect2, Rectangle2D rect1)
	{
		return new Rectangle2D.Double(rect2.getX(),rect1.getY(),rect2.getWidth(), rect1.getHeight());
	}

	private Rectangle2D getBounds(AxisGraphic[] axes)
	{
		// Unions into the first axis's bounds object in place, so that rectangle is changed; an
		// empty array throws.
		Rectangle2D bounds = axes[0].getBounds();
		boolean isOpposite = axes[0].getModel().isOpposite();
		for(int i = 1; i < axes.length; ++i)
		{
			// Only axes on the same side as the first are included.
			if(isOpposite == axes[i].getModel().isOpposite())
				Rectangle2D.union(bounds, axes[i].getBounds(), bounds);
		}
		return bounds;
	}
}
