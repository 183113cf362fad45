/*
 * Drives a palette button that shows the secondary (frame) color of whatever item the graphboard
 * has hit. On each model change, modelChanged decides whether the button is enabled. It then asks
 * getTargetedStyleForSecondaryColor for the style holding that color, plus a flag saying whether
 * an unset color means transparent, and passes a color name or "transparent" to updateMainButton.
 * drawButtonContent paints the name returned by getActionCommand as a thick rounded outline, or as
 * a white outline with a dashed red overlay when it is null or "transparent".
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

class PaletteSecondaryColorItem extends PaletteColorItem {

    PaletteSecondaryColorItem(Action actionObject, PaletteItemModifyAction paletteItemModifyAction, Graphboard graphboard,
                              String key) {
        // The caption is fixed, and the height is one and a half item heights by integer
        // arithmetic, e.g. 24 when ITEM_HEIGHT is 16.
        super("color-secondary", actionObject, paletteItemModifyAction, graphboard, key, ITEM_HEIGHT*3/2);
    }



    /**
     * Contains a style, and tells whether or not the style is transparent by default.
     */
    private class StyleContainer {
        /**
         * May be null when no style applies; modelChanged then shows the button as transparent.
         */
        FrameStyle style;
        /**
         * When true, a null secondary color on style displays as transparent; when false it
         * displays as black.
         */
        boolean defaultIsTransparent;

        StyleContainer(FrameStyle style, boolean defaultIsTransparent) {
            this.style = style;
            this.defaultIsTransparent = defaultIsTransparent;
        }

        private boolean isDefaultTransparent() {
            return defaultIsTransparent;
        }

        private FrameStyle getStyle() {
            return style;
        }

    }

    @Override
    public void modelChanged(NviznModelEvent evt) {
        HitInfo hit = getHitInfo();

        // Parsed as A || (B && C) || D: the button is disabled with no hit, or when
        // shouldBeEnabled rejects SECONDARY, or when the hit class lacks a secondary color and the
        // subtype is not "fence". So a "fence" part stays enabled even on a class without a
        // secondary color.
        if (hit == null || ((!hit.getHitClass().hasSecondaryColor()) && (hit.getSubType() == null || !(hit.getSubType().equals("fence"))) || !shouldBeEnabled(hit, ColorAffectType.SECONDARY))) {
                mainButton.setEnabled(false);
                return;
            }
            mainButton.setEnabled(true);
            // Every path of getTargetedStyleForSecondaryColor returns a new container, so sc
            // itself is not null here.
            StyleContainer sc = getTargetedStyleForSecondaryColor(hit);
            FrameStyle style = sc.getStyle();
            // Shows transparent when there is no style, when the color is unset and that type
            // defaults to transparent, or when the set color is itself transparent.
            if (style == null || (style.getSecondaryColor() == null && sc.isDefaultTransparent()) || isTransparent(style.getSecondaryColor()))
                updateMainButton("transparent");
            else {
                // A null color here means defaultIsTransparent was false, which only the
                // major-ticks and label branches produce.
                if (style.getSecondaryColor() == null)
                    updateMainButton("black"); // A non-transparent default secondary color is black.
                else
                    updateMainButton(NamedColor.getHexName(style.getSecondaryColor()));
           }
    }


    @Override
    protected void drawButtonContent(Graphics2D g, int width) {
        // With ITEM_HEIGHT 16, this margin is 1 and the thickness below is 3.
        int doubleBorderVertical = ITEM_HEIGHT / 16;
        int thickness = 1 + ITEM_HEIGHT / 8;

        String colorString = getActionCommand();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(Color.black);
        // The black outline is inset by the margin plus half the stroke, so the wide stroke stays
        // inside the button. The colored outline drawn next sits margin pixels up and left of it,
        // leaving a black edge on the lower right.
        g.drawRect(doubleBorderVertical + thickness / 2, doubleBorderVertical + thickness / 2,
                width - doubleBorderVertical - thickness, ITEM_HEIGHT - doubleBorderVertical - thickness);

        // A null command is drawn the same way as "transparent".
        if (colorString == null || "transparent".equals(colorString)) {
            g.setColor(Color.white);
            g.drawRect(thickness / 2, thickness / 2, width - doubleBorderVertical - thickness,
                    ITEM_HEIGHT - doubleBorderVertical - thickness);
            g.setColor(Color.red);
            // The dashed red stroke is 2 pixels thinner than the white outline beneath it and
            // alternates 2 on and 4 off. With thickness 3 it is 1 pixel wide.
            g.setStroke(new BasicStroke(thickness - 2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1,
                    new float[]{2f, 4f}, 0));
            g.drawRect(thickness / 2, thickness / 2, width - doubleBorderVertical - thickness,
                    ITEM_HEIGHT - doubleBorderVertical - thickness);
        } else {
            // Turns the name held in the action command (a hex or named color) back into a Color.
            g.setColor(ColorNaming.toColor(colorString));
            g.drawRect(thickness / 2, thickness / 2, width - doubleBorderVertical - thickness,
                    ITEM_HEIGHT - doubleBorderVertical - thickness);
        }
    }



    /**
     * Returns the style that holds the secondary color of the hit object, together with
     * whether that color is transparent by default.
     */
    private StyleContainer getTargetedStyleForSecondaryColor(HitInfo hit) {
        // A null style with a transparent default makes modelChanged show "transparent".
        if (hit == null) {
            return new StyleContainer(null, true);
        }

        Specification hotSpec = hit.getSpecification();
        if (!(hotSpec instanceof AbstractVisualSpecification)) {
            return new StyleContainer(null, true);
        }

        String subType = hit.getSubType();
        if (subType == null) {
            // A missing subtype looks up the style under the empty-string key.
            subType = "";
        }

        AbstractVisualSpecification specification = (AbstractVisualSpecification) hotSpec;
        StyleSpecification ss = specification.getStyle(subType);

        // These checks come before the ss test, so labels, ticks and text labels use their own
        // frame styles even when a subtype style exists.
        if (specification instanceof ElementSpecification && "Labeling".equals(subType)) {
            ElementSpecification elementSpec = (ElementSpecification) specification;
            return new StyleContainer(getLabelingFrameStyle(elementSpec), true);
        } else if (specification instanceof MajorTicksSpecification) {
            // Tick and label frames default to a non-transparent secondary color, so an unset
            // value shows as black.
            return new StyleContainer(((MajorTicksSpecification)specification).getTickFrameStyle(), false);
        } else if (specification instanceof LabelSpecification)     {
            return new StyleContainer(((LabelSpecification)specification).getTextFrameStyle(), false);
        } else if (ss == null) {
            // all elements' secondary color default to transparent.
            return new StyleContainer(specification.getMainStyle(), true);
        } else {
            // A style found for the subtype takes precedence over the main style.
            return new StyleContainer(ss, true);
        }
    }

    
    /**
     * given an ElementSpecification, look for a child LabelingSpecification, and
     * return its frame style.
     * @param elementSpecification the element to search
     * @return the frame style of the first labeling, or null if there is none
     */
    private StyleSpecification getLabelingFrameStyle(ElementSpecification elementSpecification) {
        // Only the first labeling found is used; an element without one yields null.
        LabelingSpecification[] labeling = elementSpecification.findDescendantsOfType(LabelingSpecification.class);
        if (labeling.length < 1) {
            return null;
        }
        LabelingSpecification labeling0 = labeling[0];
        return (StyleSpecification) labeling0.getTextFrameStyle();
    }

  
}
