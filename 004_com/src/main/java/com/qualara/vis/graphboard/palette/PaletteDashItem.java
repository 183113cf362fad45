/*
 * Palette button for a line's dash pattern. The main button's action command holds the pattern,
 * either as a named dash type or as a list of lengths, and the button face draws a sample line
 * with a stroke built from that command. modelChanged enables the button and refreshes its face
 * only when shouldEnableButton accepts the current hit item, judging by element kind, size and
 * dash aesthetics, and selection level. The sample line, paint and stroke width are created on
 * first use and cached.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.lineChoice.DashChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashType;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.Action;

public class PaletteDashItem extends PaletteButtonItem {
	
	private Line2D line;
	private Paint dashPaint;
	private Integer strokeWidth;

	/**
	 * Registers under "dash-array" with the dash choice window as modifier and null in the
	 * initial-value slot. The height is one and a half item heights, rounded down by integer
	 * division.
	 */
	public PaletteDashItem(Action action, DashChoiceWindow dashChoiceWindow, Graphboard graphboard, String tooltip) {
		super("dash-array", action, dashChoiceWindow, graphboard, tooltip, null, true, (ITEM_HEIGHT * 3)/2);
	}

	@Override
	public String getActionCommand() {
		return mainButton.getActionCommand();
	}

	@Override
	public void setActionCommand(String actionCommand) {
		// Null is replaced by the string form of the solid dash array, so the stroke always has a
		// pattern to build from.
		if (actionCommand == null) {
			actionCommand = Length.getLengthsAsString(DashType.SOLID.getDashArray());
		}
		mainButton.setActionCommand(actionCommand);
		updateMainButton();
	}

	@Override
	protected void drawButtonContent(Graphics2D graphics, int width) {
		// Anti-aliasing is set before drawing so the dashes are smoothed; the chooser arrow is
		// drawn last, sized by ITEM_HEIGHT.
		setAntiAliasing(graphics);
		graphics.setPaint(getDashPaint());
		graphics.setStroke(getStroke());
		graphics.draw(getLine(width));
		drawChooserArrow(graphics, ITEM_HEIGHT);
	}

	public void modelChanged(NviznModelEvent evt) {
		if (shouldEnableButton()) {
			mainButton.setEnabled(true);
			updateMainButton();
		}
		else {
			mainButton.setEnabled(false);
		}
	}
	
	/**
	 * At ALL level a dash can be set only when no dash aesthetic exists under the element, and at
	 * a group level only when one does. Individual items are never allowed.
	 */
	private boolean isAllowedForSelectionLevel(ElementSpecification specification) {
		ElementSelectionLevel selectionLevel = getElementSelectionLevel();
		
		if (selectionLevel == ElementSelectionLevel.ALL) {
			return specification.findDescendantsOfType(DashAestheticSpecification.class).length == 0;
		}
		else if (selectionLevel == ElementSelectionLevel.INDIVIDUAL) {
			return false;
		}
		else {
			return specification.findDescendantsOfType(DashAestheticSpecification.class).length > 0;
		}		
	}
	
	/**
	 * Disabled for no hit item and for text. Elements qualify only as lines, or as paths without
	 * size aesthetics, and then only if the selection level allows; non-element hits qualify only
	 * as line guides or gridlines.
	 */
	private boolean shouldEnableButton() {
		HitInfo hitInfo = getHitInfo();
		if (hitInfo == null || hitInfo.getHitClass().isText()) return false;
		
		if (hitInfo.isElement()) {
			ElementSpecification specification = (ElementSpecification)hitInfo.getSpecification();
			if (specification instanceof LineSpecification) {
				return isAllowedForSelectionLevel(specification);
			} 
			else if (specification instanceof PathSpecification) {
				//dash-array is available on paths unless this element includes or inherits size aesthetics
				if (specification.findDescendantsOfType(SizeAestheticSpecification.class).length == 0) {
					return isAllowedForSelectionLevel(specification);
				}
				else return false;
			} else return false;
		} else {
			return (hitInfo.getSpecification() instanceof LineGuideSpecification 
					|| hitInfo.getSpecification() instanceof GridlineSpecification);
		}
	}
	
	private Line2D getLine(int width) {
		// The cached line keeps the width from the first call. It runs from x=1 to width-1 at half
		// the item height.
		if (line == null) {
			int y = ITEM_HEIGHT / 2;
			int w = 1;
			line = new Line2D.Float(w, y, width - w, y);
		}
		return line;
	}
	
	/**
	 * Commands that are null or "none" give a solid stroke. Otherwise the command is first tried
	 * as a named dash type, and if DashType.get throws it is parsed as a list of lengths; each
	 * length is converted to pixels relative to the stroke width.
	 */
	private Stroke getStroke() {
		String lines = mainButton.getActionCommand();
		if (lines == null || lines.equals("none")) {
			return new BasicStroke(getStrokeWidth());
		}
		Length[] dashlengths = null;
		try {
			DashType type = DashType.get(lines);
			dashlengths = type.getDashArray();
		}
		catch (SpecificationException e) {
			dashlengths = Length.makeLengthArray(lines);
		}
		
		float[] intervals = new float[dashlengths.length];
		for (int i = 0; i < intervals.length; i++) {
			intervals[i] = dashlengths[i].getValueInPixels(getStrokeWidth());
		}
		
		// The miter limit equals the stroke width, and the dash phase is a quarter of the first
		// interval. Example: intervals of 8 and 4 pixels give a phase of 2.
		return new BasicStroke(getStrokeWidth(),
				BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_BEVEL,
				getStrokeWidth(),
				intervals,
				intervals[0]/4);

	}

	
	private Paint getDashPaint() {
		// Read from the preference "dash-palette-line-color", black by default, and only on the
		// first call.
		if (dashPaint == null) {
			dashPaint = GraphboardPreferences.getColor("dash-palette-line-color", Color.black);
		}
		return dashPaint;
	}
	
	private int getStrokeWidth() {
		// Boxed so that null marks "not loaded yet"; the preference "dash-palette-stroke-width"
		// defaults to 2.
		if (strokeWidth == null) {
			strokeWidth = GraphboardPreferences.getInt("dash-palette-stroke-width", 2);
		}
		return strokeWidth;
	}

}
