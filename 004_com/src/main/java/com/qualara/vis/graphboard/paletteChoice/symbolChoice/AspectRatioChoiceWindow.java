package com.qualara.vis.graphboard.paletteChoice.symbolChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.paletteChoice.DrawnChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;

/**
 * Window for choosing an aspect ratio by dragging or resizing a rectangle centered in the window.
 */
public class AspectRatioChoiceWindow extends DrawnChoiceWindow {
	
	private float aspectRatio;
	private float initialAspectRatio;
	
	// PAD is a pixel indent from the border of the drawing area
	private int PAD = 10;
	private float deltaX, deltaY;

	private Color squareColor;
	private Color dragColor;

	/**
	 * A rectangle with the chosen aspect ratio is drawn centered in the window.
	 * 
	 * To modify the rectangle:
	 * 
	 * Press and drag the mouse; releasing the mouse commits the aspect ratio of the point relative to the window center.
	 * 
	 * Use arrows keys (left and right widen the square, down and up narrow the square).
	 * 
	 */
	public AspectRatioChoiceWindow(Graphboard graphboard) {
		super(graphboard);

		// set colors from preferences file
		squareColor = GraphboardPreferences.getColor("aspect-choice-square-color", Color.black);
		dragColor = GraphboardPreferences.getColor("aspect-choice-drag-color", Color.blue);
		
		/*********************************************************************************************
		 * 
		 * listener registration and bindings
		 */
		setToolTipText(PaletteInternationalization.getLocalizedMessage("aspectRatioWindowToolTip"));
		// The window starts at ratio 1 (a square). getWidth and getHeight may still be 0 here, so
		// setDeltaXY falls back to a half-size of 40.
		setAspectRatioAndUpdatePalette(1, true);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				// first click enables
				isChanged = true;
				handleMouseDrag(evt);
			}

			public void mouseReleased(MouseEvent evt) {
				// The ratio is the pointer's offset from the centre, measured as vertical over
				// horizontal. For example, an offset of (20, 40) gives a ratio of 2.0.
				float ratio = calculateAspecRatio(evt.getPoint());
				setAspectRatioAndUpdatePalette(ratio, true);
				// The window is hidden before the action fires, so listeners see the window
				// already closed.
				hideChoiceWindow();
				
				if (item != null) {
					item.setActionCommand(Double.toString(aspectRatio));
					item.fireAction();
				}
			}
		});
		addKeyBindings();
	}

	// draws the current rectangle in squareColor, then again in dragColor
	protected void paintChoice(Graphics2D graphics) {
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setPaint(squareColor);
		graphics.setStroke(new BasicStroke(2.0f));
		// The same shape is drawn twice with the same stroke, so only dragColor ends up visible.
		graphics.draw(getStrechedSquare());
		graphics.setPaint(dragColor);
		graphics.draw(getStrechedSquare());
	}

	protected Action getCommitAction() {
		return new CommitAction();
	}
	
	protected Action getHideAction() {
		return new HideAction();
	}

	protected Action getResetAction() {
		return new ResetAction();
	}
	

	/**
	 * Set the drawn square to the specified aspect ratio, either making it the initial input aspect ratio or not
	 * 
	 * When initializing, deltaX and deltaY are recalculated to correspond to this aspect ratio
	 * 
	 * Repaint the window
	 * 
	 * @param ratio
	 *            the new aspect ratio
	 * @param initializing
	 *            is true if this ratio becomes the initial aspect ratio
	 */
	public void setAspectRatioAndUpdatePalette(float ratio, boolean initializing) {
		aspectRatio = ratio;
		if (initializing) {
			initialAspectRatio = ratio;
			setDeltaXY(aspectRatio);
		}
		repaint();
	}
	
	protected void handleMouseDrag(MouseEvent evt) {
		float ratio = calculateAspecRatio(evt.getPoint());
		// Changes of 0.02 or less are ignored so that tiny pointer movements do not cause a
		// repaint.
		if (Math.abs(ratio - aspectRatio) > .02) {
			setAspectRatioAndUpdatePalette(ratio, false);
		}
	}

	private float calculateAspecRatio(Point pnt) {
		// getWidth() / 2 uses integer division, so for odd sizes the centre is rounded down.
		deltaX = Math.max(1, Math.abs(getWidth() / 2 - pnt.x));
		deltaY = Math.abs(getHeight() / 2 - pnt.y);
		// If the pointer is exactly at the centre column, deltaX is taken as 1 pixel so the
		// result stays finite.
		return Math.abs(deltaY / deltaX);
	}

	// return a rectangle centered in the window, extending deltaX and deltaY to each side
	private Shape getStrechedSquare() {
		return new Rectangle2D.Float(getWidth() / 2 - deltaX, getHeight() / 2 - deltaY, 2 * deltaX, 2 * deltaY);
	}

	private void setDeltaXY(float ratio) {
		// The longer side of the rectangle is half the larger window dimension minus PAD. For
		// example, a 200×100 window gives 90.
		float maxDim = Math.max(getWidth(), getHeight()) / 2 - PAD;
		// When the window is not laid out yet, a default half-size of 40 is used.
		if (maxDim < 10)
			maxDim = 50 - PAD;
		// Ratios above 1 are taller than wide, so height gets the full size and width shrinks. For
		// example, ratio 2 with size 90 gives deltaX 45 and deltaY 90.
		if (ratio > 1) {
			deltaX = maxDim / ratio;
			deltaY = maxDim;
		}
		else {
			deltaX = maxDim;
			deltaY = maxDim * ratio;
		}
	}

	private void addKeyBindings() {
		Action downArrow = new ChangeAspectRatioAction(false);
		Action rightArrow = new ChangeAspectRatioAction(true);
		ActionMap action = getActionMap();
		action.put(UiHelper.addDownKeyToInputMap(this), downArrow);
		// Up and down both narrow the ratio, and left and right both widen it; the two directions
		// on each axis share one action.
		action.put(UiHelper.addUpKeyToInputMap(this), downArrow);
		action.put(UiHelper.addLeftKeyToInputMap(this), rightArrow);
		action.put(UiHelper.addRightKeyToInputMap(this), rightArrow);
	}

	public class ChangeAspectRatioAction extends AbstractAction {
		private boolean isWiden;
		private float[] ratios;

		public ChangeAspectRatioAction(boolean widen) {
			isWiden = widen;
			// The steps must stay sorted in ascending order, because findMaxIndex and the stepping
			// logic below rely on that.
			ratios = new float[] { .1f, .2f, .3f, .5f, .6f, .75f, .85f, 1f, 1.15f, 1.25f, 1.4f, 1.5f, 1.75f, 2f, 2.5f, 3f, 4f, 5f };
		}

		public void actionPerformed(ActionEvent evt) {
			float newRatio = aspectRatio;
			if (isWiden) {
				// Below the table, widening halves the ratio each step and can approach 0 without
				// ever reaching it; above the top entry of 5, it steps down by 1 until it is back
				// inside the table.
				if (newRatio <= ratios[0])
					newRatio = newRatio * .5f;
				else if (newRatio > ratios[ratios.length - 1]) {
					if (newRatio > ratios[ratios.length - 1] + 1)
						newRatio = newRatio - 1;
					else
						newRatio = ratios[ratios.length - 1];
				}
				else {
					int maxIndex = findMaxIndex();
					// maxIndex is the first entry at or above the current ratio, so the step goes
					// to the entry just below it.
					if (maxIndex > 0)
						newRatio = ratios[maxIndex - 1];
				}
			}
			else {
				// Narrowing mirrors widening: below 0.1 the ratio doubles, at 5 or more it grows
				// by 1 with no upper limit.
				if (newRatio < ratios[0])
					newRatio = newRatio * 2f;
				else if (newRatio >= ratios[ratios.length - 1])
					newRatio = newRatio + 1;
				else if (newRatio > ratios[ratios.length - 2])
					newRatio = ratios[ratios.length - 1];
				else {
					int maxIndex = findMaxIndex();
					// maxIndex is at most length-2 here because the ratio is at or below the
					// second-to-last entry, so maxIndex + 1 stays in bounds.
					newRatio = ratios[maxIndex + 1];
				}
			}
			// deltaX and deltaY are set directly because non-initializing updates leave them
			// untouched.
			setDeltaXY(newRatio);
			setAspectRatioAndUpdatePalette(newRatio, false);
		}

		private int findMaxIndex() {
			for (int i = 1; i < ratios.length; i++) {
				if (aspectRatio <= ratios[i]) {
					return i;
				}
			}
			return ratios.length - 1;
		}
	}

	private class ResetAction extends AbstractAction {
		public void actionPerformed(ActionEvent event) {
			// Reset brings back the ratio value but not the drawn rectangle, because deltaX and
			// deltaY are only recomputed when initializing.
			setAspectRatioAndUpdatePalette(initialAspectRatio, false);
		}
	} 
	
	private class CommitAction extends AbstractAction {
		public void actionPerformed(ActionEvent event) {
			hideChoiceWindow();
			
			if (item != null) {
				item.setActionCommand(Double.toString(aspectRatio));
				// The committed value becomes the new baseline for reset and hide, but only when
				// an item is present.
				initialAspectRatio = aspectRatio;
				item.fireAction();
			}
		}
	} 
	
	private class HideAction extends AbstractAction {
		public void actionPerformed(ActionEvent event) {
			// Hiding discards an uncommitted ratio; the drawn deltas are left as they were.
			aspectRatio = initialAspectRatio;
			hideChoiceWindow();
		}
	}

}
