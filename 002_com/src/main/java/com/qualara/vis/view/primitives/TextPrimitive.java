/*
 * A rectangle primitive that renders only a label: draw is empty, and drawLabels places the
 * label's text relative to the bounds. The style sets visibility, font, colour and text frame.
 * When the processor asks for item information, the text is tagged with an ItemInfo holding the
 * background colour and any frame borders. setUseBoundsForTextFrame chooses between drawing with
 * the bounds as the text boundary and TextUtility.drawAttached.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BorderDrawMethod;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.text.MovableTextInfo;
import com.qualara.vis.view.text.TextUtility;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TextPrimitive extends SimpleRectanglePrimitive {
	private final CompositeLabel text;
	private final TextUtility textUtility;
	private boolean useBoundsForTextFrame;

	public TextPrimitive(final BackgroundColorSource backgroundColorSource,
			final Identifier identifier, CompositeLabel text, Rectangle2D bounds, Style style, LabelLocation defaultLabelLocation) {
		super(identifier, bounds, null);
		this.text = text;
		setStyle(style);
		// The label location comes from the given style, with defaultLabelLocation passed beside
		// it to TextUtility.
		this.textUtility = new TextUtility(style.getLabelLocation(), defaultLabelLocation);
		setBackground(backgroundColorSource);
	}


	@Override
	public void draw(GraphicsProcessor g, Rectangle2D totalBounds) throws VisualizationException {
		// draw nothing.
	}

	@Override
	public void drawLabels(GraphicsProcessor g, Rectangle2D totalBounds) throws VisualizationException {

		// An invisible style or a null label yields no drawing and no info.
		if (!getStyle().isVisible() || text == null) {
			return;
		}
		// The font size is derived from the smaller side of the bounds.
		final float size100Percent = ShapeUtilities.getMinimumDimension(bounds);
		g.setFont(getStyle().getFont(size100Percent));
		g.setPaint(getStyle().getColor(Style.MAIN, Style.STROKE));
		ItemInfo info = null;
		if (g.needsInfo()) {
			Map map = new HashMap();
			map.put(ItemInfo.BACKGROUND_COLOR_KEY, getBackgroundColor());
			Style frameStyle = style.getTextFrameStyle();
			if (frameStyle != null) {
				// Borders come from the frame's box decoration evaluated at 100; a null border
				// array leaves the key out.
				BorderDrawMethod[] borders = frameStyle.getBoxDecoration(100f).getBorders();
				if (borders != null) {
					map.put(ItemInfo.BORDER_DRAW_KEY, borders);
				}
			}
			info = ItemInfo.makeItemInfo(getIdentifier(), map);
		}
		// the conditional references come from the processor's parameters
		text.setConditionalReferences((Set) g.getParameters().get("references"));
		AString string = text.getText(style);
		final DrawableText positionedText = TextUtility
		        .createAttachedToShape(string, g.getFont(),
		                bounds, textUtility.getLabelLocation(),
		                Renderer.UP, getStyle(), MovableTextInfo.FIXED);

		// A null from TextUtility ends the call without drawing.
		if (positionedText == null) return;
		// Here the bounds serve as the drawn boundary and, when info is collected, as the picked
		// shape; info stays null if the processor needs none.
		if (useBoundsForTextFrame) {
			positionedText.getPositionedText().setDrawableBoundary(bounds);
			if(info!=null) {
			info.put(ItemInfo.SHAPE_KEY, new Shape[]{bounds});
			}
			g.setInfo(info);
			g.draw(positionedText);

		} else
			TextUtility.drawAttached(positionedText, info, g);
	}

	public void setUseBoundsForTextFrame(boolean useBoundsForTextFrame) {
		this.useBoundsForTextFrame = useBoundsForTextFrame;
	}
}
