/*
 * Edits one slot of the first style cycle attached to an element's aesthetic and can turn the
 * edited cycle into a style sheet line. Each constructor stores the element, the aesthetic type,
 * the slot index and one kind of value, leaving the other value fields null. Both actionPerformed
 * and getStyleSheetEntry run modifyCycle, which writes into the style specification in place.
 * getStyleSheetEntry then picks a key from the type, reads every value of the edited cycle through
 * StyleSheetExtractor and joins them with makeEntry.
 */
package com.qualara.vis.graphboard.actions.color;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.styleSheet.StyleSheetExtractor;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Builds the style sheet string for updating the aesthetics of an element.
 *
 */
public class SetAestheticInCycleAction extends AbstractAction {
    /**
     * Searched for aesthetics by modifyCycle; its class also picks the style sheet prefix and
     * decides whether shape types are treated as dashing.
     */
    private ElementSpecification element;
    private AestheticType type;
    /**
     * Each constructor sets exactly one of the value fields below; modifyCycle reads only the one
     * that matches the branch chosen by type.
     */
    private Color colorValue;
    private Length numberValue;
    private Length[] dashValue;
    private SymbolType symbolValue;

    private Integer intValue;
    /**
     * Zero-based slot in the first cycle's styles; an aesthetic whose cycle has index or fewer
     * styles is skipped and the search moves on.
     */
    private int index;


    public SetAestheticInCycleAction(ElementSpecification element, AestheticType type, Color colorValue, int index) {
        this.element = element;
        this.type = type;
        this.index = index;
        this.colorValue = colorValue;
    }

    public SetAestheticInCycleAction(ElementSpecification element, AestheticType type, Length numberValue, int index) {
        this.element = element;
        this.type = type;
        this.index = index;
        this.numberValue = numberValue;
    }

    public SetAestheticInCycleAction(ElementSpecification element, AestheticType type, SymbolType symbolValue, int index) {
        this.element = element;
        this.type = type;
        this.index = index;
        this.symbolValue = symbolValue;
    }

    public SetAestheticInCycleAction(ElementSpecification element, AestheticType type, Length[] dashValue, int index) {
        this.element = element;
        this.type = type;
        this.index = index;
        this.dashValue = dashValue;
    }

    public SetAestheticInCycleAction(ElementSpecification element, AestheticType type, Integer intValue, int index) {
        this.element = element;
        this.type = type;
        this.index = index;
        this.intValue = intValue;
    }

    /**
     * Applies the change to the specification only; the returned cycle is discarded and no style
     * sheet entry is built here.
     */
    public void actionPerformed(ActionEvent event) {
        modifyCycle();
    }

    /**
     * Visits the element's descendant aesthetics in order and stops at the first one whose class
     * fits the type and whose cycle exists with more than index styles. It sets the value there
     * and returns that cycle, or returns null with nothing changed.
     */
    private StyleCycleSpecification modifyCycle() {
        AestheticSpecification[] aesthetics = element.findDescendantsOfType(AestheticSpecification.class);
        for (int i = 0; i < aesthetics.length; i++) {
            // Branch order matters: for SHAPE a ShapeAestheticSpecification is taken by the shape
            // branch, while a DashAestheticSpecification falls through to isDashing.
            if ((type.equals(AestheticType.COLOR) || type.equals(AestheticType.COLOR_INTERIOR) ||
                    type.equals(AestheticType.COLOR_EXTERIOR)) &&
                    aesthetics[i] instanceof ColorAestheticSpecification) {

                StyleCycleSpecification cycleSpec = ((ColorAestheticSpecification) aesthetics[i]).getCycle();
                if (cycleSpec != null) {
                    // Only the first cycle of the specification is edited; any further cycles keep
                    // their values.
                    StyleSpecification s[] = cycleSpec.getCycles()[0].getStyles();
                    // Example: with 4 styles, index 3 is set, while index 4 leaves this aesthetic
                    // untouched and the loop continues.
                    if (s.length > index) {
                        s[index].setColor(colorValue);
                        return cycleSpec;
                    }
                }
            } else if (type.equals(AestheticType.SIZE) &&
                    aesthetics[i] instanceof SizeAestheticSpecification) {

                StyleCycleSpecification cycleSpec = ((SizeAestheticSpecification) aesthetics[i]).getCycle();
                if (cycleSpec != null) {
                    StyleSpecification s[] = cycleSpec.getCycles()[0].getStyles();
                    if (s.length > index) {
                        s[index].setSize(numberValue);
                        return cycleSpec;
                    }
                }
            } else if ((type.equals(AestheticType.SHAPE) ||
                    type.equals(AestheticType.SHAPE_INTERIOR)) &&
                    aesthetics[i] instanceof ShapeAestheticSpecification) {

                StyleCycleSpecification cycleSpec = ((ShapeAestheticSpecification) aesthetics[i]).getCycle();
                if (cycleSpec != null) {
                    StyleSpecification s[] = cycleSpec.getCycles()[0].getStyles();
                    if (s.length > index) {
                        s[index].setSymbol(symbolValue);
                        return cycleSpec;
                    }
                }
            } else if (isDashing(aesthetics[i])) {
                StyleCycleSpecification cycleSpec = ((DashAestheticSpecification) aesthetics[i]).getCycle();
                if (cycleSpec != null) {
                    StyleSpecification s[] = cycleSpec.getCycles()[0].getStyles();
                    if (s.length > index) {
                        s[index].setStrokeDashing(dashValue);
                        return cycleSpec;
                    }
                }
            } else if ((type.equals(AestheticType.TEXTURE_PATTERN) ||
                    type.equals(AestheticType.TEXTURE_PATTERN_INTERIOR)) &&
                            aesthetics[i] instanceof PatternAestheticSpecification) {
                StyleCycleSpecification cycleSpec = ((PatternAestheticSpecification) aesthetics[i]).getCycle();
                if (cycleSpec != null) {
                    StyleSpecification s[] = cycleSpec.getCycles()[0].getStyles();
                    if (s.length > index) {
                        s[index].setPatternIndex(intValue);
                        return cycleSpec;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs modifyCycle first, then writes out the whole edited cycle. Returns null when no
     * matching cycle slot was found.
     */
    public String getStyleSheetEntry() {
        StyleCycleSpecification spec = modifyCycle();
        if (spec == null) return null;
        // The prefix comes from the element's hit class, called with the subtype "cycle".
        String prefix = HitClass.getHitClassOf(HitInfo.makeSimple(element)).
                getStyleSheetEntryPrefix(element, "cycle", null, true, true);
        String ret;
        if (type.equals(AestheticType.COLOR) ||
                type.equals(AestheticType.COLOR_INTERIOR) ||
                type.equals(AestheticType.COLOR_EXTERIOR)) {
            ret = makeEntry(prefix, "color", StyleSheetExtractor.getColors(spec));
        } else if (type.equals(AestheticType.SIZE)) {
            ret = makeEntry(prefix, "size", StyleSheetExtractor.getSizes(spec));
        } else if ((type.equals(AestheticType.SHAPE) || type.equals(AestheticType.SHAPE_INTERIOR)) && !elementIsLinelike()) {
            ret = makeEntry(prefix, "symbol", StyleSheetExtractor.getShapes(spec));
        } else if (type.equals(AestheticType.TEXTURE_PATTERN) || type.equals(AestheticType.TEXTURE_PATTERN_INTERIOR)) {
            ret = makeEntry(prefix, "pattern", StyleSheetExtractor.getPatterns(spec));
        } else { // anything else
            ret = makeEntry(prefix, "stroke-dasharray", StyleSheetExtractor.getDashing(spec));
        }

        return ret;
    }

    /**
     * Appends "cycle ", then the key and the values in braces, with no separator after the prefix.
     * A null value leaves an empty slot so positions still line up. Example: key "color" and
     * values [a, null, b] give prefix + "cycle color={a;;b}". An empty list gives "{}".
     */
    private String makeEntry(String prefix, String key, List colors) {

        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append("cycle ");
        sb.append(key);
        sb.append("=");
        sb.append("{");
        boolean first = true;
        for (Iterator it = colors.iterator(); it.hasNext();) {
            if (!first) sb.append(";");
            Object val = it.next();
            if (val != null) {
                sb.append(val.toString());
            }
            first = false;
        }
        sb.append("}");
        return sb.toString();
    }


    /**
     * True only for a DashAestheticSpecification and a dash-related type. SHAPE_INTERIOR counts as
     * dashing only on lines, paths and edges.
     */
    private boolean isDashing(AestheticSpecification aspec) {
        return (type.equals(AestheticType.DASH) ||
                type.equals(AestheticType.SHAPE_EXTERIOR) ||
                type.equals(AestheticType.SHAPE) ||
                (type.equals(AestheticType.SHAPE_INTERIOR) && elementIsLinelike())) &&
                aspec instanceof DashAestheticSpecification;
    }

    /**
     * Lines, paths and edges have no symbol, so shape changes on them are expressed as dashing.
     */
    private boolean elementIsLinelike() {
        return element instanceof LineSpecification ||
                element instanceof PathSpecification ||
                element instanceof EdgeSpecification;
    }
}
