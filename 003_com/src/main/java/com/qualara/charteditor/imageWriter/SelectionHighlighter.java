package com.qualara.charteditor.imageWriter;

import com.qualara.charteditor.EditorInfo;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.UIManager;

/**
 * This class can be used for drawing highlight for set of object identified by itemIDs.
 * The highlight is drawn directly to the graphics given.
 *
 */
public class SelectionHighlighter {

	private static Color mSelectionColor = UIManager.getColor("Menu.selectionBackground");

	/* Size of select handles */
	private static int SIZE = 9;

	/* Stroke width for the selection highlight */
	private static float mLineWidth = 2.1f;

	/* Gap between the highlight and the selected shape */
	private static int mGap = 2; 

	/**
	 * Draws a selection highlight on the graphics for the specified selected items.
	 * @param g the graphics on which the highlighted selection has to be drawn.
	 * @param aSelectedItems the highlight would be done on these items.
	 * @param anEditorInfo the reference to the EditorInfo. This is required to query the spec.
	 */
	public static void drawHighlight(Graphics2D g, Collection aSelectedItems, EditorInfo anEditorInfo) {

		// The colour is read again on each call so a change of look and feel after class loading
		// is picked up; a look and feel without this key gives null here.
		mSelectionColor = UIManager.getColor("Menu.selectionBackground");
		ItemInfo tempItem;
		// Bigger rectangle which would serve as higlight will be drawn
		for(Iterator it = aSelectedItems.iterator(); it.hasNext(); ) {
			tempItem = (ItemInfo)it.next();
			float largeScaleValue = getStrokeWidth(tempItem, anEditorInfo);
			Shape selectedShapes[] = (Shape[])tempItem.get(ItemInfo.SHAPE_KEY);
			if (selectedShapes != null && selectedShapes.length > 0) {
				for (int i = 0; i < selectedShapes.length; i++) {
					// The highlight square is drawn for frame, label, axes, legend
					g.setColor(mSelectionColor);
					// Worked example: (2.1 + 2) * 2 + 1 = 9.2, a stroke centred on the outline
					// that reaches 4.6 past it on each side, so the coloured ring stays visible
					// outside the white mask drawn next.
					g.setStroke(new BasicStroke((mLineWidth + mGap)*2 + largeScaleValue, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)); 
					g.draw(getModifiedShape(selectedShapes[i], tempItem.getId()));
				}
			} 
		}

		// Smaller rectangle which would serve as a mask will be drawn
		for(Iterator it = aSelectedItems.iterator(); it.hasNext(); ) {
			tempItem = (ItemInfo)it.next();
			float largeScaleValue = getStrokeWidth(tempItem, anEditorInfo);
			Shape selectedShapes[] = (Shape[])tempItem.get(ItemInfo.SHAPE_KEY);
			if (selectedShapes != null && selectedShapes.length > 0) {
				for (int i = 0; i < selectedShapes.length; i++) {
					// Outer frames get no mask, so their coloured stroke stays whole.
					if (!isOuterFrame(tempItem, anEditorInfo)) {
						g.setColor(Color.white);
						// Width 1 + 2*2 = 5 reaches 2.5 past the outline, leaving a band from 2.5
						// to 4.6 of the coloured stroke showing.
						g.setStroke(new BasicStroke(largeScaleValue + 2*mGap, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
						g.draw(getModifiedShape(selectedShapes[i], tempItem.getId()));
					}
				} 
			}
		}

		// Now fill the white part of the shape and also finally draw the handles
		for(Iterator it = aSelectedItems.iterator(); it.hasNext(); ) {
			tempItem = (ItemInfo)it.next();
			Shape selectedShapes[] = (Shape[])tempItem.get(ItemInfo.SHAPE_KEY);
			if (selectedShapes != null && selectedShapes.length > 0) {
				boolean bIsOuterFrame = isOuterFrame(tempItem, anEditorInfo);
				for (int i = 0; i < selectedShapes.length; i++) {
					// Fill only if its closed shape
					if (checkClosedShape(selectedShapes[i])) {
						g.setColor(Color.white);
						g.fill(selectedShapes[i]);
					}
				}
				// Handles use only the first shape of the item, even when it holds several.
				drawHandles(g, selectedShapes[0], tempItem, anEditorInfo,bIsOuterFrame);
			}
		}
	}

	/**
	 * Tells whether the select handles should be drawn for the specified item ID
	 * @param anItemId the item ID to be checked for
	 * @return returns <code>true</code> if select handles are to be drawn else returns <code>false</code>.
	 * @param editorInfo the reference to the EditorInfo. This is required to query the spec.
	 */
	private static boolean needsHandles(String anItemId, EditorInfo editorInfo) {
		boolean bNeedsHandles = false;
		if (anItemId != null && anItemId.length() > 0) {
			// Items whose spec is not one of the four kinds below get no handles.
			AbstractSpecification spec = (AbstractSpecification)editorInfo.getVisualizationSpecification().getSpecification(anItemId);
			if (spec instanceof LabelFrameSpecification || spec instanceof GraphSpecification || spec instanceof LegendSpecification || spec instanceof ContainerFrameSpecification) {
				bNeedsHandles = true;
			}
		}
		return bNeedsHandles;
	}
	
	private static void drawHandlerSquare(Graphics2D g, double x, double y) {
		// SIZE/2 is integer division, 4, so a 9 wide square is offset by 4 and its centre sits
		// half a unit off the given point.
		g.fill(new Rectangle2D.Double(x- SIZE/2, y -SIZE/2, SIZE, SIZE));
	}

	/**
	 * Draws the select handles around the specified shape. This method is called to draw select handles
	 * around frame, legend, axis items.
	 * @param g the graphics on which to draw the select handles
	 * @param aShape the shape around which the select handles have to be drawn
	 * @param anItem the reference to ItemInfo corresponding to the shape
	 * @param anEditorInfo the reference to the EditorInfo. This is required to query the spec.
	 * @param bIsOuterFrame whether the item is an outer frame
	 */
	private static void drawHandles(Graphics2D g, Shape aShape, ItemInfo anItem, EditorInfo anEditorInfo,boolean bIsOuterFrame) {
		if (needsHandles(anItem.getId(), anEditorInfo)) {
			// Outer frames use the bounds as they are; other items are offset by mLineWidth + mGap
			float floatingFactor = mLineWidth + mGap;
			if (bIsOuterFrame)
				floatingFactor = 0.0f;
			g.setColor(mSelectionColor);
			Rectangle2D boundingRect = aShape.getBounds2D();
			// Offset for line thickness
			boundingRect.setRect(boundingRect.getX() - floatingFactor, boundingRect.getY() - floatingFactor,
					boundingRect.getWidth() + 2*floatingFactor, boundingRect.getHeight() + 2*floatingFactor);
			// Four corners first, then the four edge midpoints.
			drawHandlerSquare(g, boundingRect.getX(), boundingRect.getY());
			drawHandlerSquare(g, boundingRect.getX() + boundingRect.getWidth(), boundingRect.getY());
			drawHandlerSquare(g, boundingRect.getX(), boundingRect.getY() + boundingRect.getHeight());
			drawHandlerSquare(g, boundingRect.getX() + boundingRect.getWidth(), boundingRect.getY() + boundingRect.getHeight());
			drawHandlerSquare(g, boundingRect.getX() + boundingRect.getWidth()/2, boundingRect.getY());
			drawHandlerSquare(g, boundingRect.getX() + boundingRect.getWidth(), boundingRect.getY() + boundingRect.getHeight()/2);
			drawHandlerSquare(g, boundingRect.getX(), boundingRect.getY() + boundingRect.getHeight()/2);
			drawHandlerSquare(g, boundingRect.getX() + boundingRect.getWidth()/2, boundingRect.getY() + boundingRect.getHeight());
		}
	}

	/**
	 * Tells whether the given shape is closed
	 * @param aShape the shape whose "closed-ness" has to be checked
	 * @return returns <code>true</code> if the shape is closed else returns <code>false</code>
	 */
	private static boolean checkClosedShape(Shape aShape) {
		// Any shape that is not a GeneralPath, such as a rectangle, counts as closed and is filled
		// white.
		boolean bIsThisClosedShape = true;
		if (aShape instanceof GeneralPath) {
			bIsThisClosedShape = false;
			PathIterator pathItr = ((GeneralPath)aShape).getPathIterator(null);
			double coords[] = new double[6];
			double lastMoveToX[] = null;
			while (!pathItr.isDone()) {
				int pathType = pathItr.currentSegment(coords);
				if (pathType == PathIterator.SEG_CLOSE) {
					bIsThisClosedShape = true;
					break;
				}
				// Only the first segment's coordinates are kept, and they are compared with the
				// last point once the loop ends.
				if (lastMoveToX == null) {
					lastMoveToX = coords.clone();
				}
				pathItr.next();
			}

			// Checking whether the last coords is same as the first 
			// moveTo coords
			if (lastMoveToX != null) {
				// This compares only the first pair of the array, so a final curve segment is
				// judged by its first control point, not its end point. After a close this check
				// is never reached with a false result.
				if (coords[0] == lastMoveToX[0] && coords[1] == lastMoveToX[1]) {
					bIsThisClosedShape = true;
				}
			}
		}
		return bIsThisClosedShape;
	}

	/**
	 * This method tells whether the given item info represents a container frame or a 
	 * visualization frame.
	 * @param anItem the ItemInfo
	 * @param anEditorInfo the reference to the EditorInfo. This is required to query the spec.
	 * @return whether the given item info represents a frame or not.
	 */
	private static boolean isOuterFrame(ItemInfo anItem, EditorInfo anEditorInfo) {
		boolean bIsTag = false;
		String spec_id = anItem.getId();
		if (spec_id != null && spec_id.length() > 0) {
			AbstractSpecification spec = (AbstractSpecification)anEditorInfo.getVisualizationSpecification().getSpecification(spec_id);
			// A VisualizationSpecification counts here but not in needsHandles, so it gets no mask
			// and no handles.
			if (spec instanceof ContainerFrameSpecification || spec instanceof VisualizationSpecification) {
				bIsTag = true;
			}
		}
		return bIsTag;
	}

	/**
	 * Apply modifications to the outer shape if it is an errorbar.
	 * @param aShape the shape that needs to be looked at.
	 * @param itemId the item id for the shape.
	 * @return the <code>GeneralPath</code> representing the shape after modifications.
	 */
	private static Shape getModifiedShape(Shape aShape, String itemId) {
		Shape outShape = aShape;
		// For errorbar items the shape's width has to be atleast 1 pixel. Otherwise
		// the white space between the currently selected shape and selection highlight
		// cannot be drawn
		if (itemId != null && itemId.indexOf("errorbar") != -1 && aShape instanceof GeneralPath) {
			GeneralPath modifiedShape = new GeneralPath();
			PathIterator pathItr = ((GeneralPath)aShape).getPathIterator(null);
			double coords[] = new double[6];
			while (!pathItr.isDone()) {
				int pathType = pathItr.currentSegment(coords);
				if (pathType == PathIterator.SEG_MOVETO) {
					// Coordinates are narrowed to float for the GeneralPath calls.
					modifiedShape.moveTo((float)coords[0], (float)coords[1]);
				} else if (pathType == PathIterator.SEG_LINETO) {
					// Each line point is added twice, giving a zero length segment.
					modifiedShape.lineTo((float)coords[0], (float)coords[1]);
					// Set width to be atleast 1 pixel
					modifiedShape.lineTo((float)coords[0], (float)coords[1]);
				} else if (pathType == PathIterator.SEG_QUADTO) {
					modifiedShape.quadTo((float)coords[0], (float)coords[1], (float)coords[2], (float)coords[3]);
				} else if (pathType == PathIterator.SEG_CUBICTO) {
					modifiedShape.curveTo((float)coords[0], (float)coords[1], (float)coords[2], (float)coords[3], 
							(float)coords[4], (float)coords[5]);
				} else if (pathType == PathIterator.SEG_CLOSE) {
					modifiedShape.closePath();
				}
				pathItr.next();
			}
			outShape = modifiedShape;
		}
		return outShape;
	}

	/**
	 * Returns the stroke width used as offset for the selection highlight of the item.
	 * Currently always 1, implying no extra offset.
	 * @param anItemInfo the item
	 * @param anEditorInfo the reference to the EditorInfo
	 * @return float value representing the offset amount
	 */
	private static float getStrokeWidth(ItemInfo anItemInfo, EditorInfo anEditorInfo) {
		// Both branches return 1, so the null checks never change the result.
		float largeScale = 1.0F;
		if (anItemInfo == null || anEditorInfo == null)
			return largeScale;
		return largeScale;
	}		
}
