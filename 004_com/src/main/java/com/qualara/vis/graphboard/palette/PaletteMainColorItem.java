/*
 * Shows the main color of the currently hit graphic item as a swatch and keeps that swatch in step
 * with the model. When the model changes, the button is disabled if nothing is hit, the hit class
 * has no main color, or shouldBeEnabled refuses the MAIN color type. Otherwise it picks a command
 * in this order: text uses its frame color, patterned items use the resolved color or the style
 * color or black, a transparent hit shows "transparent", and anything else uses the resolved color
 * or the hit's own color.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.NamedColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Action;

public class PaletteMainColorItem extends PaletteColorItem {

	public PaletteMainColorItem(final String key, Action action, PaletteItemModifyAction modifier, Graphboard graphboardApp,
			String activationCommand) {
		// The swatch is 1.5 times the item height wide: 24 pixels for 16-pixel items, 48 for 32.
		super(key, action, modifier, graphboardApp, activationCommand, ITEM_HEIGHT * 3 / 2);
	}

	@Override
	public void modelChanged(NviznModelEvent event) {
		HitInfo hitInfo = this.getHitInfo();
		if (hitInfo == null || !hitInfo.getHitClass().hasMainColor() || !shouldBeEnabled(hitInfo, ColorAffectType.MAIN)) {
			this.mainButton.setEnabled(false);
		} else {
			mainButton.setEnabled(true);
			if (hitInfo.getHitClass().isText()) {
				FrameStyle frameStyle = getFrameStyle();
				// A missing or transparent frame color shows as "transparent".
				if (frameStyle != null && frameStyle.getColor() != null && !isTransparent(frameStyle.getColor())) {
					updateMainButton(NamedColor.getHexName(frameStyle.getColor()));
				} else {
					updateMainButton("transparent");
				}
			} else if (hasPattern(hitInfo)) {
				Color mainColor = getMainColor(hitInfo);
				StyleSpecification style = getTargetedStyle(hitInfo);
				Color styleColor = (style != null && style.getColor() != null) ? ((StyleSpecification) style).getColor()
						: Color.black;
				updateMainButton(NamedColor.getHexName(mainColor != null ? mainColor : styleColor));
			} else if (isTransparent(hitInfo.getColor())) {
				updateMainButton("transparent");
			} else {
				Color mainColor = getMainColor(hitInfo);
				updateMainButton(NamedColor.getHexName(mainColor != null ? mainColor : hitInfo.getColor()));
			}
		}
	}

	/**
	 * Only element specifications give a color; any other specification gives null. At the ALL
	 * selection level each color aesthetic is visited, so the last one wins. The INDIVIDUAL level
	 * gives null, and any other level uses the group color.
	 */
	private Color getMainColor(HitInfo hitInfo) {
		Specification spec = hitInfo.getSpecification();
		Color mainColor = null;
		if (spec instanceof ElementSpecification) {
			ElementSelectionLevel rangeId = getElementSelectionLevel();
			if (rangeId == ElementSelectionLevel.ALL) {
				ColorAestheticSpecification[] colorAesthetics = spec.findDescendantsOfType(ColorAestheticSpecification.class);
				for (ColorAestheticSpecification colorSpec : colorAesthetics) {
					VariableSpecification var = colorSpec.getVariable();
					// Low and high colors are taken only from aesthetics that have no variable or
					// a non-categorical one. The "missing" key overrides this for every aesthetic,
					// categorical or not.
					if (var == null || !var.getCategorical()) {
						mainColor = this.key.equals("low") ? colorSpec.getLow() : colorSpec.getHigh();
					}
					if (this.key.equals("missing")) {
						mainColor = colorSpec.getMissing();
					}
				}
				if (colorAesthetics.length == 0) {
					StyleSpecification targetedStyle = getTargetedStyle(hitInfo);
					mainColor = targetedStyle != null ? targetedStyle.getColor() : null;
				}
			} else if (rangeId != ElementSelectionLevel.INDIVIDUAL) {
				mainColor = getGroupColor(hitInfo, rangeId, (ElementSpecification) spec);
			}
		}
		return mainColor;
	}

	/**
	 * True when the targeted style has a pattern index, or when the element has any pattern
	 * aesthetic below it. A hit with no targeted style counts as unpatterned.
	 */
	private boolean hasPattern(HitInfo hitInfo) {
		Specification spec = hitInfo.getSpecification();
		if (spec instanceof ElementSpecification) {
			ElementSpecification specEl = (ElementSpecification) spec;
			StyleSpecification styleSpec = getTargetedStyle(hitInfo);
			if (styleSpec != null) {
				if (styleSpec.getPatternIndex() != null) {
					return true;
				} else {
					PatternAestheticSpecification[] patterns = specEl
							.findDescendantsOfType(PatternAestheticSpecification.class);
					return patterns.length > 0;
				}
			}
		}
		return false;
	}

	/**
	 * A black rectangle offset by the border acts as a shadow behind the swatch. With ITEM_HEIGHT
	 * 16 and a width of 24, the border is 1, the shadow fills from (1,1), and the swatch covers 23
	 * by 15 pixels from the origin.
	 */
	@Override
	protected void drawButtonContent(Graphics2D g, int width) {
		int border = ITEM_HEIGHT / 16;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.black);
		g.fillRect(border, border, width - border + 1, ITEM_HEIGHT - border);
		Color stateAsColor = getStateAsColor();
		// A fully transparent state is drawn as white with a red diagonal line instead of an
		// invisible fill.
		if (stateAsColor.getAlpha() == 0) {
			g.setColor(Color.white);
			g.fillRect(0, 0, width - border, ITEM_HEIGHT - border);
			g.setColor(Color.red);
			g.setStroke(new BasicStroke(2));
			g.drawLine(1, 1, width - border - 1, ITEM_HEIGHT - border - 1);
		} else {
			g.setColor(stateAsColor);
			g.fillRect(0, 0, width - border, ITEM_HEIGHT - border);
		}
	}
}
