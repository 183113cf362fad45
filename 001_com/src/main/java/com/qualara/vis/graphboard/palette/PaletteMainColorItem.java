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

    public PaletteMainColorItem(String caption, Action action, PaletteItemModifyAction effect, Graphboard parent, String key) {
        super(caption, action, effect, parent, key, ITEM_HEIGHT*3/2);
    }

    @Override
    public void modelChanged(NviznModelEvent evt) {
        HitInfo hit = getHitInfo();
        // The button is disabled, not hidden, whenever nothing is hit, the hit has no main color,
        // or the main color may not be changed for this hit.
        if (hit == null || !hit.getHitClass().hasMainColor() || !shouldBeEnabled(hit, ColorAffectType.MAIN)) {
            mainButton.setEnabled(false);
            return;
        }

        mainButton.setEnabled(true);

        // Text hits take their color from the frame style, not from aesthetics; a missing style or
        // color is shown as transparent.
        if (hit.getHitClass().isText()) {
            FrameStyle style = getFrameStyle();
            if (style == null || style.getColor() == null || isTransparent(style.getColor())) {
                updateMainButton("transparent");
            } else {
                updateMainButton(NamedColor.getHexName(style.getColor()));
            }
            return;
        }

        // For patterned elements the hit color is not used; the aesthetic color wins, then the
        // style color, then black.
        if (hasPattern(hit)) {
            Color c = getMainColor(hit);
            StyleSpecification ss = getTargetedStyle(hit);

            Color styleColor = Color.black;
            if (ss != null && ss.getColor() != null)  {
                styleColor = ss.getColor();
            }
            if (c == null) {  // If no color specifications are found, show the style specification or its default color.
                c = styleColor;
            }
            updateMainButton(NamedColor.getHexName(c));
            return;
        }
        // A transparent hit color takes precedence over any aesthetic color.
        if(isTransparent(hit.getColor())){
        	updateMainButton("transparent");
        } else {
        	Color c = getMainColor(hit);
        	if (isTransparent(c))
        		updateMainButton("transparent");
        	else
        		updateMainButton(NamedColor.getHexName(c == null ? hit.getColor() : c));
        }		
    }

    /**
     * Return the color for the elements represented by the clicked object.  This is typically
     * specified as a color aesthetic, but if no color aesthetic is present, use the default
     * color from the style specifications.
     */
    private Color getMainColor(HitInfo hit) {
        Specification spec = hit.getSpecification();
        // Only element specifications carry color aesthetics, so any other hit yields null and the
        // caller falls back to the hit's own color or the style color.
        if (!(spec instanceof ElementSpecification)) {
            return null;
        }

        Color color = null;

        ElementSelectionLevel elementSelectionLevel = getElementSelectionLevel();

        // At ALL level every color aesthetic under the element is visited and the last one wins; a
        // categorical aesthetic leaves color unchanged unless the key is "missing".
        if (elementSelectionLevel == ElementSelectionLevel.ALL) {
            ColorAestheticSpecification[] arraySpecs = spec.findDescendantsOfType(ColorAestheticSpecification.class);
            for (ColorAestheticSpecification specification : arraySpecs) {
                VariableSpecification vs = specification.getVariable();
                if (vs == null || !vs.getCategorical()) {
                    if (key.equals("low"))  {
                        color = specification.getLow();
                    } else {
                        color = specification.getHigh();
                    }
                }
                if (key.equals("missing")) { // Gradient has special missing case.
                    color = specification.getMissing();
                }
            }
            // With no color aesthetic the targeted style's color is used when a targeted style exists;
            // otherwise color stays null.
            if (arraySpecs.length == 0) {  // If no color specifications are found, show the style specification.
                StyleSpecification targetedStyle = getTargetedStyle(hit);
                color = targetedStyle == null ? null : targetedStyle.getColor();
            }
        } else if (elementSelectionLevel != ElementSelectionLevel.INDIVIDUAL) {
            // Show the appropriate group color.
            color = getGroupColor(hit, elementSelectionLevel, (ElementSpecification) spec);
        }

        return color;
    }


    /**
     * Return true if the clicked object (hidden inside hit) is an element whose targeted style
     * has a pattern index, or which has a pattern aesthetic among its descendants.
     */
    private boolean hasPattern(HitInfo hit) {
        Specification spec = hit.getSpecification();
        if (!(spec instanceof ElementSpecification)) {
            return false;
        }
        StyleSpecification targetedStyle = getTargetedStyle(hit);
        if (targetedStyle == null) {
            return false;
        } else if (targetedStyle.getPatternIndex() != null) {
            return true;    
        }
        return spec.findDescendantsOfType(PatternAestheticSpecification.class).length > 0;
    }

    @Override
    protected void drawButtonContent(Graphics2D g, int width) {
        int margin = ITEM_HEIGHT / 16;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.black);
        // The black fill is offset by margin from the color cell drawn at the origin, so it shows
        // as a shadow at the right and bottom edges. With ITEM_HEIGHT 32, margin is 2.
        g.fillRect(margin, margin, width - margin + 1, ITEM_HEIGHT - margin);

        Color color = getStateAsColor();
        // A fully transparent color is shown as a white cell crossed by a red line.
        if (color.getAlpha() == 0) {
            g.setColor(Color.white);
            g.fillRect(0, 0, width - margin, ITEM_HEIGHT - margin);
            g.setColor(Color.red); 
            g.setStroke(new BasicStroke(2.0f));
            g.drawLine(1, 1, width - margin - 1, ITEM_HEIGHT - margin - 1);
        } else {
            g.setColor(color);
            g.fillRect(0, 0, width - margin, ITEM_HEIGHT - margin);
        } 
    }
}
