/*
 * Palette item whose button icon is a rectangle shaped to the aspect ratio of the symbol style
 * targeted by the current hit item. Model events enable or disable the button and the choice
 * window, and store the ratio as the button's action command string. Drawing parses that string
 * back and falls back to "1" when no command is set.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.symbolChoice.AspectRatioChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.StringUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;

/**
 * Represents the visual item for the Aspect Ratio choices.
 */
public class PaletteAspectRatioItem extends PaletteButtonItem {
	private AspectRatioChoiceWindow choiceWindow;
	private int inset = 1;
	private Paint rectanglePaint;

	public PaletteAspectRatioItem(Action mbAction,
			AspectRatioChoiceWindow choiceWindow, Graphboard g,
			String hoverText) {
		// The superclass constructor already builds and draws the icon, so drawing code must not
		// depend on choiceWindow, which is assigned only after it.
		super("aspectRatio", mbAction, choiceWindow, g, hoverText, "1", false);
		this.choiceWindow = choiceWindow;
		mainButton.setActionCommand("1");
	}

	@Override
	public String getActionCommand() {
		String s = mainButton.getActionCommand();
		return s == null ? "1" : s;
	}

	@Override
	public void setActionCommand(String ac) {
		// Passing null stores null, which getActionCommand then reads as "1", so a style without
		// an aspect draws a square.
		if (getActionCommand().equals(ac)) {
			return;
		}
		mainButton.setActionCommand(ac);
		updateMainButton();
	}

	@Override
	protected void drawButtonContent(Graphics2D g2d, int chooserAreaWidth) {
		g2d.setPaint(getRectanglePaint());
		g2d.setStroke(new BasicStroke(ITEM_HEIGHT / 8f));
		g2d.draw(makeRectangle());
	}


	private Paint getRectanglePaint() {
		if (rectanglePaint == null) {
			rectanglePaint = GraphboardPreferences.getColor(
					"aspect-rectangle-color", Color.black);
		}
		return rectanglePaint;
	}

	public void modelChanged(NviznModelEvent event) {
		HitInfo hitInfo = getHitInfo();
		boolean enable = hitInfo != null && hitInfo.getHitClass().hasSymbol();
		if (enable) {
			mainButton.setEnabled(true);
			choiceWindow.setEnabled(true);
			float aspectRatio = 1f;
			String actionCommand = null;
			StyleSpecification targetedStyle = getTargetedStyle(hitInfo);
			// With no targeted style the controls are enabled, but the drawn ratio and the choice
			// window's ratio stay as they were.
			if (targetedStyle != null) {
				Double ar = targetedStyle.getSymbolAspect();
				if (ar != null) {
					actionCommand = ar.toString();
					aspectRatio = ar.floatValue();
				}
				setActionCommand(actionCommand);
				choiceWindow.setAspectRatioAndUpdatePalette(aspectRatio, true);
			}
		} else {
			mainButton.setEnabled(false);
			choiceWindow.setEnabled(false);
		}
	}

	/**
	 * Keep the image size within a square of ITEM_HEIGHT - inset * 2, keeping
	 * the.aspectRatio
	 */
	private Shape makeRectangle() {
		String s = getActionCommand();
		double aspectRatio = StringUtilities
				.parseDouble(s == null ? "1" : s);
		// Line enscribed in square
		if (Double.isInfinite(aspectRatio)) {
			// An infinite ratio draws a horizontal line across the square, and a zero ratio draws
			// a vertical one.
			return new Line2D.Float(inset, ITEM_HEIGHT/2, ITEM_HEIGHT-inset, ITEM_HEIGHT/2);
		}
		if (aspectRatio == 0) {
			return new Line2D.Float(ITEM_HEIGHT/2, inset, ITEM_HEIGHT/2, ITEM_HEIGHT-inset);
		}
		// choose a width then calculate a height.
		float width = (float) Math.sqrt(100f / aspectRatio);
		if (width > ITEM_HEIGHT - (inset * 2)) {
			width = ITEM_HEIGHT - (inset * 2);
		}
		float height = width * (float) aspectRatio;
		if (height > ITEM_HEIGHT - (inset * 2)) {
			height = ITEM_HEIGHT - (inset * 2);
			width = (float) (height / aspectRatio);
		}
		return new Rectangle2D.Float(ITEM_HEIGHT / 2 - width / 2, ITEM_HEIGHT / 2
				- height / 2, width, height);
	}

}
