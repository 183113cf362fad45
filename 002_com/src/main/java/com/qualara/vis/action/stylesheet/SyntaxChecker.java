package com.qualara.vis.action.stylesheet;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.style.SymbolType;

import java.util.Locale;

/**
 * This class is intended to check the syntax of aesthetic values so they can be
 * placed into a Cascading Style Sheet.
 */
class SyntaxChecker {
    private static final String FONT_STYLE = "font style";
    private static final String COLOR = "color";

    private SyntaxChecker() {

    }

    /**
     * Given an aesthetic and its value the aesthetic base type is determined
     * based on the aesthetic name. The value is also checked for validity based
     * on the aesthetic name. An exception is raised if either the aesthetic
     * name or aesthetic value is invalid.
     * 
     * @param aesthetic
     *            The aesthetic
     * @param value
     *            The value which is applied to the aesthetic
     * @return the aesthetic base type
     * @throws StyleSheetException
     */
    public static AestheticBaseType getAestheticBaseType(String aesthetic,
            String value) throws StyleSheetException {
        // Lower-casing with a fixed locale keeps the prefix tests stable; a default locale such as
        // Turkish would turn "I" into a dotless i.
        aesthetic = aesthetic.toLowerCase(Locale.US);
        AestheticBaseType type = AestheticBaseType.OTHER;
        // Prefix tests make any name starting with "color", "font" or "stroke" match, so
        // "color-label" is a color aesthetic; padding, margin, symbol, visible and pattern must
        // match exactly.
        if (aesthetic.startsWith("color")) { // e.g. color or color-label
            type = AestheticBaseType.COLOR;
            checkColorSyntax(value);
        } else if (aesthetic.startsWith("font")) { // e.g. font-family
            type = AestheticBaseType.FONT;
            checkFontSyntax(aesthetic, value);
        } else if (aesthetic.startsWith("stroke")) { // e.g. stroke
            type = AestheticBaseType.STROKE;
            checkStrokeSyntax(aesthetic, value);
        } else if (aesthetic.equals("padding") || aesthetic.equals("margin")) {
            type = AestheticBaseType.PADDING;
            checkLengthSyntax(value);
        } else if (aesthetic.equals("symbol")) { // e.g. symbol
            type = AestheticBaseType.SHAPE;
            checkShapeSyntax(value);
        } else if (aesthetic.equals("visible")) {
            type = AestheticBaseType.VISIBLE;
        } else if (aesthetic.equals("pattern")) {
            type = AestheticBaseType.PATTERN;
        }
        return type;
    }

    /**
     * Given an aesthetic, the base type is determined based on the aesthetic
     * name. The aesthetic value is not checked for validity as it is assumed
     * that it is a cycle value
     * 
     * @param aesthetic
     * @return the aesthetic base type
     */
    public static AestheticBaseType getAestheticBaseType(String aesthetic) {
        // This overload only classifies the name; cycle members are checked separately through
        // checkSyntax.
        aesthetic = aesthetic.toLowerCase(Locale.US);
        AestheticBaseType type = AestheticBaseType.OTHER;
        if (aesthetic.startsWith("color")) { // e.g. color or color-label
            type = AestheticBaseType.COLOR;
        } else if (aesthetic.startsWith("font")) { // e.g. font-family
            type = AestheticBaseType.FONT;
        } else if (aesthetic.startsWith("size")) { // e.g. size-label
            type = AestheticBaseType.SIZE;
        } else if (aesthetic.startsWith("stroke")) { // e.g. stroke
            type = AestheticBaseType.STROKE;
        } else if (aesthetic.equals("padding") || aesthetic.equals("margin")) {
            type = AestheticBaseType.PADDING;
        } else if (aesthetic.equals("symbol")) { // e.g. symbol
            type = AestheticBaseType.SHAPE;
        } else if (aesthetic.equals("visible")) {
            type = AestheticBaseType.VISIBLE;
        } else if (aesthetic.equals("pattern")) {
            type = AestheticBaseType.PATTERN;
        }
        return type;
    }

    private static void checkShapeSyntax(String value)
            throws StyleSheetException {
        if (!isValidShape(value)) {
            throw new ValueException(value, "shape");
        }
    }

    /**
     * A shape is valid exactly when SymbolType.get accepts it without throwing a
     * SpecificationException.
     */
    private static boolean isValidShape(String value) {
        try {
            SymbolType.get(value);
            return true;
        } catch (SpecificationException ex) {
            return false;
        }
    }

    /**
     * Any Throwable from BoundedLength.makeLength, including runtime errors, is rewrapped so
     * callers see one exception type with the cause attached.
     */
    private static void checkLengthSyntax(String value)
            throws InvalidLengthException {
        try { // TODO -- See if there are <length>s that BoundedLength
            // Doesn't know about
            BoundedLength.makeLength(value);
        } catch (Throwable e) {
            throw new InvalidLengthException(value, e);
        }
    }

    private static void checkStrokeSyntax(String aesthetic, String value)
            throws StyleSheetException {
        // The 6 skips the "stroke" prefix, so "stroke-width" gives "-width"; a bare "stroke" gives
        // "" and its value is not checked.
        String suffix = aesthetic.substring(6);
        if (suffix.equals("-width")) {
            checkLengthSyntax(value);
        } else if (suffix.equals("-dasharray")) {
            // String.split never returns an empty array for a nonempty input, and "" yields one
            // empty element, which then fails the length check.
            String[] dashPhases = value.split(",");
            if (dashPhases.length < 1) {
                throw new ValueException(value, "dash array");
            }
            // A single "none" turns off dashing; "none" mixed with other entries is checked as a
            // length and rejected.
            if (dashPhases.length == 1 && "none".equals(dashPhases[0])) {
                return;
            }
            for (int i = 0; i < dashPhases.length; i++) {
                // Each entry is trimmed so "4, 2" is accepted as two lengths.
                checkLengthSyntax(dashPhases[i].trim());
            }
        }
    }

    private static void checkColorSyntax(String string)
            throws StyleSheetException {
        if (ColorNaming.toColor(string) == null) {
            throw new ValueException(string, COLOR);
        }
    }

    private static void checkFontSyntax(String attribute, String value)
            throws StyleSheetException {
        // A bare "font" (length 4) has no suffix and its value is accepted unchecked.
        if (attribute.length() == 4) {
            // font
        } else {
            // The 4 skips the "font" prefix, so "font-size" gives "-size"; other suffixes such as
            // "-family" are not checked.
            String suffix = attribute.substring(4);
            if (suffix.equals("-size")) {
                checkLengthSyntax(value);
            } else if (suffix.equals("-style")) {
                checkValidFontStyle(value);
            }
        }
    }

    private static void checkValidFontStyle(String value)
            throws StyleSheetException {
        // Prefix matches let combined values like "bold italic" pass, and any value ending in
        // "none" is accepted.
        if (!value.startsWith("italic") && !value.startsWith("underline")
                && !value.startsWith("bold") && !value.equals("plain")
                && !value.equals("regular") && !value.endsWith("none")) {
            throw new ValueException(value, FONT_STYLE);
        }
    }

    /**
     * This method is used to make sure that cycle members are valid
     * 
     * @param baseType
     * @param cycleMembers
     * @param cycleAesthetic
     * @throws StyleSheetException
     */
    public static void checkSyntax(AestheticBaseType baseType,
            String[] cycleMembers, String cycleAesthetic)
            throws StyleSheetException {
        // Empty members are skipped in every branch so blank cycle slots stay allowed; base types
        // other than COLOR, SHAPE and STROKE are not checked.
        if (baseType == AestheticBaseType.COLOR) {
            for (int i = 0; i < cycleMembers.length; i++) {
                if (!"".equals(cycleMembers[i])) {
                    checkColorSyntax(cycleMembers[i]); // NON-NLS
                }
            }
        } else if (baseType == AestheticBaseType.SHAPE) {
            for (int i = 0; i < cycleMembers.length; i++) {
                if (!"".equals(cycleMembers[i])) {
                    checkShapeSyntax(cycleMembers[i]);
                }
            }
        } else if (baseType == AestheticBaseType.STROKE) {
            for (int i = 0; i < cycleMembers.length; i++) {
                if (!"".equals(cycleMembers[i])) {
                    // The cycle aesthetic name is passed so the stroke suffix decides whether
                    // members are widths or dash arrays.
                    checkStrokeSyntax(cycleAesthetic, cycleMembers[i]);
                }
            }
        }
    }
}
