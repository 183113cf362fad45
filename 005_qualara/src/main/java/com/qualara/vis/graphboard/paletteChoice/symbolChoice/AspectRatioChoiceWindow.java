/*
 * A drawn choice window where the user picks an aspect ratio by dragging a rectangle outward from
 * the window centre. `calculateAspecRatio` turns the pointer's offset from the centre into height
 * over width. It also stores those offsets, which `paintChoice` uses to draw the rectangle.
 * Releasing the mouse, or the commit action, sends the ratio as the item's action command. Arrow
 * keys step the ratio through a fixed ladder of values. The hide and reset actions go back to
 * `initialAspectRatio`.
 */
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

public class AspectRatioChoiceWindow extends DrawnChoiceWindow {

	private float aspectRatio;
	/**
	 * The value the hide and reset actions restore; it changes only on an initial set or a commit
	 * with an item present.
	 */
	private float initialAspectRatio;
	/**
	 * Half-width and half-height of the drawn rectangle.
	 */
	private float deltaX;
	private float deltaY;
	private Color squareColor = GraphboardPreferences.getColor("aspect-choice-square-color", Color.black);
	private Color dragColor = GraphboardPreferences.getColor("aspect-choice-drag-color", Color.blue);
	private int PAD = 10;

	// Note: the return value for this class is an aspect ratio.

	public AspectRatioChoiceWindow(Graphboard graphboard) {
		super(graphboard);
        setToolTipText(PaletteInternationalization.UiBundle.getString("aspectRatioWindowToolTip"));
		setAspectRatioAndUpdatePalette(1, true);
		MouseAdapter mouseListener = new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {
				isChanged = true;
				handleMouseDrag(mouseEvent);
			}

			public void mouseReleased(MouseEvent mouseEvent) {
				// The ratio is taken from the release point, so it does not depend on the last
				// drag update.
				float newAspectRatio = calculateAspecRatio(mouseEvent.getPoint());
				setAspectRatioAndUpdatePalette(newAspectRatio, true);
				hideChoiceWindow();
				if(item != null){
					item.setActionCommand(Double.toString(aspectRatio));
					item.fireAction();
				}
			}
		};

		addMouseListener(mouseListener);
		addKeyBindings();
	}

	public void setAspectRatioAndUpdatePalette(float newAspectRatio, boolean settingInitialValue) {
		aspectRatio = newAspectRatio;
		if (settingInitialValue) {
			initialAspectRatio = newAspectRatio;
			setDeltaXY(newAspectRatio);
		}
		repaint();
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

	protected void handleMouseDrag(MouseEvent mouseEvent) {
		float newAspectRatio = calculateAspecRatio(mouseEvent.getPoint());
		// Changes smaller than 0.02 are ignored, which avoids a repaint for every pixel moved.
		if (Math.abs(newAspectRatio - aspectRatio) > .02) {
			setAspectRatioAndUpdatePalette(newAspectRatio, false);
		}
	}
	
	protected void paintChoice(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setPaint(squareColor);
		g2d.setStroke(new BasicStroke(2));
		g2d.draw(getStrechedSquare());
		g2d.setPaint(dragColor);
		g2d.draw(getStrechedSquare());
	}

	private void addKeyBindings() {
		ChangeAspectRatioAction lower = new ChangeAspectRatioAction(false);
		ChangeAspectRatioAction higher = new ChangeAspectRatioAction(true);
		ActionMap map = this.getActionMap();
        map.put(UiHelper.addDownKeyToInputMap(this), lower);
        // Up and Down use the action built with `false`, which moves the ratio up the ladder; Left
        // and Right move it down.
        map.put(UiHelper.addUpKeyToInputMap(this), lower);
        map.put(UiHelper.addLeftKeyToInputMap(this), higher);
        map.put(UiHelper.addRightKeyToInputMap(this), higher);
	}

	private float calculateAspecRatio(Point dragPoint) {
		// Side effect: stores the drag offsets, which also size the drawn rectangle.
		// At the centre column deltaX is taken as 1 pixel, so the ratio stays finite.
		deltaX = Math.max(1, Math.abs((getWidth() / 2) - dragPoint.x));
		deltaY = Math.abs((getHeight() / 2) - dragPoint.y);
		// In a 200x200 window, a point at (150, 40) gives deltaX 50 and deltaY 60, so the ratio is
		// 1.2.
		return Math.abs(deltaY / deltaX);
	}

	private Shape getStrechedSquare() {
		return new Rectangle2D.Float(getWidth() / 2 - deltaX, getHeight() / 2 - deltaY, deltaX * 2, deltaY * 2);
	}

	private void setDeltaXY(float ratio) {

		// Before the window has a size, both dimensions are 0, so delta is -10 and falls back to
		// 40.
		float delta = (Math.max(getWidth(), getHeight()) / 2) - PAD;
		if (delta < 10) {
			delta = 50 - PAD;
		}
		// The larger half-side is always delta: at ratio 2 with delta 40, deltaX is 20 and deltaY
		// is 40.
		if (ratio > 1) {
			deltaX = delta / ratio;
			deltaY = delta;
		} else {
			deltaX = delta;
			deltaY = delta * ratio;
		}
	}

	@SuppressWarnings("serial")
	private class CommitAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			hideChoiceWindow();
			if (item != null) {
				item.setActionCommand(Double.toString(aspectRatio));
				// The initial value follows the commit only when there is an item to notify.
				initialAspectRatio = aspectRatio;
				item.fireAction();
			}
		}
	}

	@SuppressWarnings("serial")
	private class HideAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			aspectRatio = initialAspectRatio;
			hideChoiceWindow();
		}
	}

	@SuppressWarnings("serial")
	private class ResetAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			setAspectRatioAndUpdatePalette(initialAspectRatio, false);
		}
	}

	@SuppressWarnings("serial")
	public class ChangeAspectRatioAction extends AbstractAction {
		private boolean isHigher;
		private float [] guide;
		public ChangeAspectRatioAction(boolean higher) {
			super();
			this.isHigher = higher;
			// Ascending ladder of ratios that the arrow keys step between.
			guide = new float [] {.1f, .2f, .3f, .5f, .6f, .75f, .85f, 1.0f, 1.15f, 1.25f, 1.4f, 1.5f, 1.75f, 2.0f, 2.5f, 3.0f, 4.0f, 5.0f};
		}

		public void actionPerformed(ActionEvent e) {
			float nextAspectRatio = aspectRatio;
			float diff = 1f;
			if(isHigher) {
				// At or below 0.1 the ratio halves on each step, and above 5 it drops by 1 until
				// it reaches 5 or less, so values off the ladder still move.
				if(aspectRatio <= guide[0]) {
					nextAspectRatio*=.5f;
				}
				else if(aspectRatio > guide[guide.length-1]){
					if(aspectRatio>guide[guide.length-1]+diff) {
						nextAspectRatio-=diff;
					}
					else {
						nextAspectRatio = guide[guide.length-1];						
					}
				}
				else {
					// For 1.2 this finds index 9 (1.25) and steps to guide[8], 1.15; for exactly
					// 1.0 it finds index 7 and steps to 0.85.
					int maxIndex = findMaxIndex();
					if(maxIndex > 0) {
						nextAspectRatio = guide[maxIndex - 1];
					}
				}
			}
			else {
				if(aspectRatio < guide[0]) {
					nextAspectRatio *= 2;
				}
				else if (aspectRatio >= guide[guide.length - 1]) {
					nextAspectRatio += diff;						
				}
				else if (aspectRatio > guide[guide.length - 2]) {
					nextAspectRatio = guide[guide.length - 1];
				}
				else {
					int maxIndex = findMaxIndex();
					// For 1.2 this gives guide[10], 1.4; the index stays in range because ratios
					// above 4 were handled above.
					nextAspectRatio = guide[maxIndex + 1 ];					
				}
			}

			// The rectangle's offsets are recomputed here because the update below passes `false`
			// and leaves them alone.
			setDeltaXY(nextAspectRatio);
			setAspectRatioAndUpdatePalette(nextAspectRatio, false);
		}

		private int findMaxIndex() {
			// Returns the first ladder index from 1 whose value is at or above the current ratio,
			// or the last index if none is.
			for(int i = 1; i < guide.length; i++) {
				if(aspectRatio <= guide[i]) {
					return i;
				}
			}
			return guide.length - 1;
		}
	}
}
