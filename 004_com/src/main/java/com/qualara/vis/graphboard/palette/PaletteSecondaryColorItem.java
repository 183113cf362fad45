/*
 * A palette button for the secondary (frame) color of the current selection. modelChanged finds
 * the frame style that applies to the hit and wraps it in a StyleContainer, which also records
 * whether an unset color counts as transparent. That style becomes the command "transparent",
 * "black" or a hex color name. drawButtonContent reads the command back and draws a black backing
 * rectangle. Over it comes either a white box with a red dashed outline for transparent, or a
 * rectangle in the command's color.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.NamedColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Action;

/**
 * A palette item for the secondary (frame) color of the selected item.
 */
class PaletteSecondaryColorItem extends PaletteColorItem {

    /**
     * Holds a frame style and whether its secondary color defaults to
     * transparent.
     */
    private class StyleContainer {
        FrameStyle style;
        /**
         * True when a null secondary color should display as transparent; false makes it display
         * as black.
         */
        boolean defaultIsTransparent;
        
        StyleContainer(FrameStyle s, boolean defT) {
            style = s;
            defaultIsTransparent = defT;
        }
        
        private boolean isDefaultTransparent() { return defaultIsTransparent; }

        private FrameStyle getStyle() { return style; }
        
    }

    PaletteSecondaryColorItem(Action newAction, 
            PaletteItemModifyAction modifier, Graphboard m, String toolTip) {
        super("color-secondary", newAction, modifier, m, toolTip, ITEM_HEIGHT*3/2);
    }
    
    @Override
	public void modelChanged(NviznModelEvent e) {
        HitInfo hitInfo = getHitInfo();
        if (hitInfo != null && hitInfo.getHitClass().hasSecondaryColor()) {
            if (shouldBeEnabled(hitInfo, ColorAffectType.SECONDARY)) {
                mainButton.setEnabled(true);
                StyleContainer style = getTargetedStyleForSecondaryColor(hitInfo); //_ 获得边框style
                FrameStyle targetedStyle = style.getStyle();
                
                // Shown as transparent when there is no style, when the color is unset and the
                // default is transparent, or when the color itself is transparent. For example, a
                // tick frame with no color shows as black.
                if (targetedStyle == null || 
                        (targetedStyle.getSecondaryColor() == null && style.isDefaultTransparent()) ||
                        isTransparent(targetedStyle.getSecondaryColor())) {
                    updateMainButton("transparent"); 
                } else {
                    if (targetedStyle.getSecondaryColor() == null) { 
                        updateMainButton("black"); 
                    } else {
                        updateMainButton(NamedColor.getHexName(targetedStyle.getSecondaryColor()));
                    }
                }
            } else {
                mainButton.setEnabled(false);
            }
        } else {
            mainButton.setEnabled(false);
        }
	}

	@Override
    protected void drawButtonContent(Graphics2D g2d, int width) {
        // With ITEM_HEIGHT 16: margin 1 and border 3.
        final int margin = ITEM_HEIGHT/16;
        final int border = 1 + ITEM_HEIGHT/8;
        
        String actionCommand = getActionCommand();
        
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setStroke(new BasicStroke(border, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2d.setColor(Color.black); //_ 先随意涂一遍
		// Offset by margin from the front rectangle drawn next, so a black edge shows below and to
		// the right.
		g2d.drawRect(
			margin+border/2,
			margin+border/2,
			width-margin-border,
			ITEM_HEIGHT-margin-border); //_ 画一个黑色的矩形郭先

        // A null command is drawn as transparent.
        if (actionCommand == null || "transparent".equals(actionCommand)) {
	        g2d.setColor(java.awt.Color.white);
			g2d.drawRect(
				border/2,
				border/2,
				width-margin-border,
				ITEM_HEIGHT-margin-border); //_ 画一个白色的矩形郭先
	        g2d.setColor(Color.red);
	        
	        // Use a thinner dashed stroke for the red outline.
	        g2d.setStroke(new BasicStroke(border-2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, new float[]{2.0f,4.0f}, 0));
			g2d.drawRect(
				border/2,
				border/2,
				width-margin-border,
				ITEM_HEIGHT-margin-border); //_ 画一个红色虚线矩形
        } else {
            // The command is a color name or hex name produced by modelChanged.
            g2d.setColor(ColorNaming.toColor(actionCommand));  //_ 当前frame的颜色
	        
            // Draw the offset rectangle in the current color.
			g2d.drawRect(
				border/2,
				border/2,
				width-margin-border,
				ITEM_HEIGHT-margin-border);
        }
    }

    private StyleContainer getTargetedStyleForSecondaryColor(HitInfo hitInfo) {
        // No hit, or a specification without styles, gives no style with a transparent default.
        if (hitInfo == null) { return new StyleContainer(null, true); };
        
        Specification spec = hitInfo.getSpecification();
        if (! (spec instanceof AbstractVisualSpecification)) {
            return new StyleContainer(null, true);
        }
        String subType = hitInfo.getSubType();
        // A null subtype becomes "" for the style lookup.
        if (subType == null) {
            subType = "";
        }

        AbstractVisualSpecification sts = (AbstractVisualSpecification) spec;
        StyleSpecification style = sts.getStyle(subType);

        // Labeling frames on elements, tick frames and label text frames are checked before the
        // general style. Tick and label frames default to black rather than transparent.
        if (sts instanceof ElementSpecification
                && "Labeling".equals(subType)) {
            return new StyleContainer(getLabelingFrameStyle((ElementSpecification) sts), true);
        } else if (sts instanceof MajorTicksSpecification) {
            return new StyleContainer(((MajorTicksSpecification)sts).getTickFrameStyle(), false);
        } else if (sts instanceof LabelSpecification) {
            return new StyleContainer(((LabelSpecification)sts).getTextFrameStyle(), false);
        }
        
        // The subtype style looked up above is used only on this fallback path.
        if (style == null) { style = sts.getMainStyle(); } //_ 没有frame,就用main frame,否则就用frame
        return new StyleContainer(style, true);
    }

    private StyleSpecification getLabelingFrameStyle(ElementSpecification spec) {
        LabelingSpecification[] lss = (LabelingSpecification[]) spec.findDescendantsOfType(LabelingSpecification.class);
        // An element with no labeling descendant has no frame style, which shows as transparent.
        if (lss.length < 1) {
            return null;
        }
        
        // Only the first labeling descendant is consulted.
        return (StyleSpecification) lss[0].getTextFrameStyle();
    }
    
}
