/*
 * Static factories that build each kind of Renderer from specification values, plus two helpers
 * that copy a renderer array and swap selected entries for NullRenderer instances. Most factories
 * pass their arguments straight to a constructor. A few pick a subclass or a component index from
 * an enum, or set extra properties after construction. The array helpers leave the input untouched
 * and return a clone of the same length. Callers can therefore keep renderer positions aligned
 * with the original array while disabling labels or sizes for a sub-context.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.aesthetic.LabelLocationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeType;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.interaction.DrillDownType;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import java.awt.Color;

/**
 * Convenience class to make renderers and manipulate the array of renderers
 *
 */
public final class Renderers {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private Renderers() {

    }

    /**
     * A null type is treated like ALL and yields the renderer that sets width, height and depth
     * together. Each other SizeType picks the subclass that changes one dimension or the aspect. A
     * type matching none of them throws, with the id in the message.
     */
    public static SizeRenderer makeSize(SizeType type, String id, Length low, Length high, Length missing, boolean stabilizeOutput, StyleCycle cycle) {
        if (type == null || type.equals(SizeType.ALL)) {
            return new SizeRenderer.TotalSizeRenderer(id, low, high, missing, stabilizeOutput, cycle);
        } else if (type.equals(SizeType.HEIGHT)) {
            return new SizeRenderer.HeightRenderer(id, low, high, missing, stabilizeOutput, cycle);
        } else if (type.equals(SizeType.WIDTH)) {
            return new SizeRenderer.WidthRenderer(id, low, high, missing, stabilizeOutput, cycle);
        } else if (type.equals(SizeType.DEPTH)) {
            return new SizeRenderer.DepthRenderer(id, low, high, missing, stabilizeOutput, cycle);
        } else if (type.equals(SizeType.ASPECT)) {
            return new SizeRenderer.AspectRenderer(id, low, high, missing, stabilizeOutput, cycle);
        } else {
            throw new IllegalArgumentException("Unknown Size renderer " + id);
        }
    }

    public static Renderer makeColor(String id, Color low, Color high, Color missing, ColorAffectType affects, boolean stabilize, StyleCycle cycle) {
        return new TotalColorRenderer(id, low, high, missing, affects, stabilize, cycle);
    }

    /**
     * Transparency reuses ColorComponentRenderer with component index 3, the slot after the 0, 1
     * and 2 that makeColorComponent passes for hue, saturation and brightness.
     */
    public static Renderer makeTransparency(String id, Double low, Double high, Double missing, ColorAffectType affects, boolean stabilize) {
        return new ColorComponentRenderer(id, 3, low, high, missing, affects, stabilize);
    }

    /**
     * Maps the component type to index 0, 1 or 2; a type other than these three falls through to
     * the exception.
     */
    public static Renderer makeColorComponent(ColorComponentType type, String id, Double low, Double high, Double missing, ColorAffectType affects, boolean stabilize) {
        if (type.equals(ColorComponentType.HUE)) {
            return new ColorComponentRenderer(id, 0, low, high, missing, affects, stabilize);
        } else if (type.equals(ColorComponentType.SATURATION)) {
            return new ColorComponentRenderer(id, 1, low, high, missing, affects, stabilize);
        } else if (type.equals(ColorComponentType.BRIGHTNESS)) {
            return new ColorComponentRenderer(id, 2, low, high, missing, affects, stabilize);
        }
        throw new IllegalArgumentException("Unknown color type " + type + " for " + id);
    }

    public static Renderer makeLabelLocation(LabelLocationAestheticSpecification labelLocation, DimensionType role, boolean stabilizeOutput) {
        // Only the specification's id and the string form of the dimension role reach the
        // renderer.
        return new LabelLocationRenderer(labelLocation.getId(), role.toString(), stabilizeOutput);
    }

    public static Renderer makeMeta(String id, DrillDownType name, String value) {
        return new MetaRenderer(id, name, value, false);
    }

    public static Renderer makePattern(String id, StyleCycle cycle, Integer missing) {
        return new PatternRenderer(id, cycle, missing);
    }

    public static Renderer makeImage(String id, StyleCycle cycle, String missing) {
        return new ImageRenderer(id, cycle, missing);
    }

    public static Renderer makeVisibility(String id, Boolean low, Boolean high, Boolean missing, boolean stabilizeOutput) {
        return new VisibilityRenderer(id, low, high, missing, stabilizeOutput);
    }

    public static Renderer makeRotation(String id, double low, double high, Double missing, boolean stabilizeOutput) {
        return new RotationRenderer(id, low, high, missing, stabilizeOutput);
    }

    public static Renderer makeSplit(String id) {
        return new SplitRenderer(id);
    }

    public static Renderer makeLabeling(int aestheticId, Style lowColor, String missing, boolean connectingLines, Length minConnectingLineLength) {
        return new LabelingRenderer(aestheticId, lowColor, missing, connectingLines, minConnectingLineLength);
    }

    /**
     * Same as the shorter overload, then sets the format and the part. The part is what
     * nullLabelings compares against the bucket context.
     */
    public static Renderer makeLabeling(int aestheticId, Style lowColor, String missing, boolean connectingLines, Length minConnectingLineLength, Format format, String part) {
        LabelingRenderer labelingRenderer = new LabelingRenderer(aestheticId, lowColor, missing, connectingLines, minConnectingLineLength);
        labelingRenderer.setFormat(format);
        labelingRenderer.setPart(part);
        return labelingRenderer;
    }

    public static Renderer makeStyle(String id, StyleCycle cycle, Style missing, String affects) {
        return new StyleRenderer(id, cycle, missing, affects);
    }

    /**
     * The missing symbol is wrapped as a Style under the symbol key using the symbol's string
     * form, or left null when none is given. The renderer is then flagged as symbol-based.
     */
    public static Renderer makeSymbolStyle(String id, StyleCycle cycle, SymbolType missing, String affects) {
        Style temp = missing == null ? null : new Style("symbol", missing.toString());
        StyleRenderer result = new StyleRenderer(id, cycle, temp, affects);
        result.setSymbol(true); //e.g. aesthetic was derived from symbol spec
        return result;
    }

    public static Renderer makeDashStyle(String id, StyleCycle cycle, Length[] missing) {
        return new DashRenderer(id, false, cycle, missing);
    }

    public static Renderer makeOffset(String id, Length low, Length high, Length missing, boolean stabilize) {
        return new OffsetRenderer(id, low, high, missing, stabilize);
    }

    public static PopupRenderer makePopup(MapSmith[] mapSmiths, String outputTemplate, Style popupStyle) {
        PopupRenderer result = new PopupRenderer(mapSmiths, outputTemplate, false);
        result.setStyle(popupStyle);
        return result;
    }

    /**
     * Each call returns a new NullRenderer, used as the placeholder in the copied arrays.
     */
    private static NullRenderer makeNull() {
        return new NullRenderer();
    }

    /**
     * Returns a copy in which two kinds of renderer are replaced by null renderers: those that
     * apply to a sub-context, and labelings not wanted in the given bucket context. A null context
     * removes every labeling. Outlier and extreme keep labelings whose part is null or matches the
     * context. Schema keeps only part median, so a null part is removed there. Any other context
     * keeps all labelings. For example, with context outlier a labeling of part median is nulled,
     * while one with no part stays.
     */
    public static Renderer[] nullLabelings(Renderer[] allRenderers, String bucketContext) {
        // Clone gives a new array holding the same renderer references, so the caller's array is
        // not altered and untouched slots share their renderers.
        Renderer[] result = allRenderers.clone();
        for (int i = 0; i < allRenderers.length; i++) {
            // This test comes first, so a labeling renderer that applies to a sub-context is
            // nulled whatever the bucket context.
            if (allRenderers[i].appliesToSubContext()) {
                result[i] = Renderers.makeNull();
            } else if (allRenderers[i] instanceof LabelingRenderer) {
                LabelingRenderer lablelingRenderer = (LabelingRenderer) allRenderers[i];
                if (bucketContext == null) {
                    result[i] = Renderers.makeNull();
                } else if ("outlier".equals(bucketContext)) {
                    String part = lablelingRenderer.getPart();
                    if (part != null && !"outlier".equals(part)) {
                        result[i] = Renderers.makeNull();
                    }
                } else if ("extreme".equals(bucketContext)) {
                    String part = lablelingRenderer.getPart();
                    if (part != null && !"extreme".equals(part)) {
                        result[i] = Renderers.makeNull();
                    }
                } else if ("schema".equals(bucketContext)) {
                    if (!"median".equals(lablelingRenderer.getPart())) {
                        result[i] = Renderers.makeNull();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns a copy with every SizeRenderer subclass instance replaced by a null renderer; other
     * positions keep their original renderers.
     */
    public static Renderer[] nullSizeRenderers(Renderer[] allRenderers) {
        Renderer[] result = allRenderers.clone();
        for (int i = 0; i < allRenderers.length; i++) {
            if (SizeRenderer.class.isInstance(allRenderers[i])) {
                result[i] = Renderers.makeNull();
            }
        }
        return result;
    }
}
