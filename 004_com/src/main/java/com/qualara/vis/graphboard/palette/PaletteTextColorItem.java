/*
 * A color palette item for text. When the hit item is text, it enables its button and reads the
 * text color either from the targeted style or, for a legend target, from the parent legend's tick
 * text style. It shows that color by hex name, or as "transparent". The button face is a localized
 * letter painted in that color. The static width calculation and the drawing both size the letter
 * with makeFontFitting, so the button is as wide as the letter drawn on it.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;

class PaletteTextColorItem extends PaletteColorItem {

	/**
	 * Filled on first draw by getLetterForButton and reused afterwards; font is cached the same
	 * way by getFontFitting.
	 */
	private String letterString;
	private Font font;

	/**
	 * The width goes to super from the static getWidth, because instance members cannot be used
	 * before the superclass constructor returns.
	 */
	PaletteTextColorItem(Action actionToWrap, PaletteItemModifyAction secondaryActionAction, Graphboard graphboard,
			String colorValue) {
		// Constructor argument sets name of image loaded by this item
		super("color-text", actionToWrap, secondaryActionAction, graphboard, colorValue, getWidth());
	}

	public void modelChanged(NviznModelEvent event) {
		HitInfo hitInfo = getHitInfo();
		if (hitInfo != null && hitInfo.getHitClass().isText()) {
			mainButton.setEnabled(true);
			final StyleSpecification style = getTargetedStyle(hitInfo);
			final Specification hitSpecification = hitInfo.getSpecification();
			if (hitSpecification instanceof AbstractVisualSpecification) {
				updateItem(style);
			} else if (hitSpecification instanceof LegendTargetSpecification) {
				/*
				 * A greater level of specificity can be obtained by digging
				 * into the 'kind of axis' when this item is ticks or labels.
				 * That is overkill for the current needs.
				 */
				LegendSpecification legspec = (LegendSpecification) hitSpecification.getParent();
				// The hit's parent is cast to LegendSpecification. A tick style that is not a
				// StyleSpecification leaves the button enabled with its previous color.
				TextStyle tickStyle = legspec.getTickTextStyle();
				if (tickStyle instanceof StyleSpecification) {
					updateItem((StyleSpecification) tickStyle);
				}
			}
		} else {
			mainButton.setEnabled(false);
		}
	}

	private void updateItem(StyleSpecification style) {
		Color color = null;
		if (style != null) {
			color = style.getColor();
		}
		// A null style, or a style with no color, falls back to the default text style's main fill
		// color, so a color is always shown.
		if (color == null) {
			color = Style.getDefaultTextStyle().getColor(Style.MAIN, Style.FILL);
		}
		// A transparent color is passed as the word "transparent", since it has no visible hex
		// value to show.
		updateMainButton(isTransparent(color) ? "transparent" : NamedColor.getHexName(color));
	}

	/**
	 * Calculates the required width for this button in order to draw the
	 * PaletteInternationalization.getLocalizedMessage("colorText") string. This
	 * letter is painted on the button as representative of the text color.
	 */
	private static int getWidth() {
		String letter = PaletteInternationalization.getLocalizedMessage("colorText");
		FontRenderContext context = new FontRenderContext(null, true, false);
		// The inset is a sixteenth of the item height; for a height of 32 it is 2 pixels.
		final int textInset = ITEM_HEIGHT / 16; // Need inset left and right
		Font letterFont = makeFontFitting(letter, textInset, context);
		Rectangle2D stringBounds = letterFont.getStringBounds(letter, context);
		// The width is the fitted letter's width plus one inset, rounded up; bounds of 25.3 with
		// an inset of 2 give 28.
		return (int) Math.ceil(stringBounds.getWidth() + textInset);
	}

	protected void drawButtonContent(Graphics2D g2d, int buttonWidth) {
		String letterForButton = getLetterForButton();
		FontRenderContext context = new FontRenderContext(null, true, false);
		final int textInset = ITEM_HEIGHT / 16;
		Font letterFont = getFontFitting(letterForButton, textInset, context);
		g2d.setFont(letterFont);
		Rectangle2D stringBounds = letterFont.getStringBounds(letterForButton, context);
		int letterWidth = (int) Math.ceil(stringBounds.getWidth() + textInset);

		Color statedColor = getStateAsColor();
		// A fully transparent color is drawn as a white letter with a red diagonal stroke across
		// it, and the stroke is a sixteenth of the item height thick.
		if (statedColor.getAlpha() == 0) {
			final float alpha = ITEM_HEIGHT / 16f;
			g2d.setColor(Color.white);
			g2d.drawString(letterForButton, 0, ITEM_HEIGHT - textInset);
			g2d.setColor(Color.red);
			g2d.setStroke(new BasicStroke(alpha));
			g2d.drawLine(1, 1, letterWidth - textInset - 1, ITEM_HEIGHT - textInset - 1);
		} else {
			// For any visible color, a black copy shifted right and down by the inset is drawn
			// first as a shadow, then the colored letter is drawn over it.
			g2d.setColor(Color.black);
			g2d.drawString(letterForButton, textInset, ITEM_HEIGHT);
			g2d.setColor(statedColor);
			g2d.drawString(letterForButton, 0, ITEM_HEIGHT - textInset);
		}
	}

	private String getLetterForButton() {
		if (letterString == null) {
			letterString = PaletteInternationalization.getLocalizedMessage("colorText");
		}
		return letterString;
	}

	private Font getFontFitting(String letterForButton, final int textInset, FontRenderContext context) {
		if (font == null) {
			font = makeFontFitting(letterForButton, textInset, context);
		}
		return font;
	}

	private static Font makeFontFitting(String letter, final int textInset, FontRenderContext context) {
		// The search starts at 1.5 times the item height and steps down one point per pass until
		// the string is narrower than the height minus the inset. For height 32 and inset 2, it
		// starts at 48 points and stops at the first size narrower than 30.
		Font letterFont = new Font("Courier", Font.BOLD, (ITEM_HEIGHT * 3) / 2);
		for (;;) {
			Rectangle2D stringBounds = letterFont.getStringBounds(letter, context);
			final int maxDim = ITEM_HEIGHT - textInset;
			if (stringBounds.getWidth() < maxDim && stringBounds.getWidth() < maxDim) {
				break;
			} else {
				letterFont = letterFont.deriveFont(letterFont.getSize2D() - 1f);
			}
		}
		return letterFont;
	}
}
