/*
 * Looks up the selected item's specification by the item's name, sorts it into a numbered object
 * type by its class, its parent and the selected part, and finds the style that the item is drawn
 * with. Attributes are read and written by turning that style into an XML element: reads copy the
 * element's attributes into a map, and writes change the element's attributes and rebuild the
 * style from it with makeFromXml. The static helpers turn colours, lengths and dashing into VizML
 * strings and back, and check an element's aesthetics and statistics.
 */
package com.qualara.charteditor.util;

import com.qualara.charteditor.ISelectedItem;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.DensityStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Finds the style of a selected chart item and reads and writes its attributes by their VizML
 * names ("fill", "stroke", "font-size", "visible", ...).
 *
 * <p>Object types: 1 other, 2 graph, 3 legend, 4 legend entry, 5 interval, 6 area, 7 axis,
 * 8 major tick labels, 9 minor tick labels, 10 axis line, 11 axis title, 12 major ticks,
 * 13 minor ticks, 14 major grid lines, 15 minor grid lines, 16 outer frame, 17 style cycle,
 * 18 line, 19 label, 20 data labels, 21 point, 22 boxplot, 24 annotation, 28 path,
 * 41 spike interval, 42 boxplot whisker, 43 boxplot median, 44 facet level label.
 */
public class StyleResolver {

    /**
     * The chart the selection belongs to; kept but not read again after construction.
     */
    private final VisualizationSpecification mVis;
    private final ISelectedItem mItem;
    /**
     * Null when there is no chart, the item has no name, or the id found is not an
     * AbstractSpecification; every query then treats the item as type 1.
     */
    private final AbstractSpecification mSpec;
    /**
     * The selected part of the item ("baseline", "whisker", ...); it picks both the object type
     * and, through getStyle, which of the specification's styles is used.
     */
    private final String mPart;

    public StyleResolver(final VisualizationSpecification vis, final ISelectedItem item) {
        mVis = vis;
        mItem = item;
        final Specification s = (vis != null && item.getName() != null) ? vis.getSpecification(item.getName()) : null;
        mSpec = (s instanceof AbstractSpecification) ? (AbstractSpecification) s : null;
        mPart = item.getItemPart();
    }

    /** The specification of the selected item. */
    public AbstractSpecification getSpecForSelection() {
        return mSpec;
    }

    public int getObjectType() {
        return getResolverTypeForSpec(mSpec, mPart);
    }

    /** The object type of the specification, or of its part. */
    public static int getResolverTypeForSpec(final Specification spec, final String part) {
        // An unresolved selection is type 1, so supportsText, isSpikeInterval and the other type
        // tests all answer false for it.
        if (spec == null) {
            return 1;
        }
        // The checks run in order and the first match wins, so an axis is sorted by its part
        // before any other class is tried; an axis part not listed here, or no part, gives 7.
        if (spec instanceof AxisSpecification) {
            if ("baseline".equals(part)) {
                return 10;
            }
            if ("majorTicks".equals(part)) {
                return 12;
            }
            if ("minorTicks".equals(part)) {
                return 13;
            }
            if ("majorGridLines".equals(part)) {
                return 14;
            }
            if ("minorGridLines".equals(part)) {
                return 15;
            }
            // "tickLabel" is handled the same as "majorTickLabels", so both give 8.
            if ("majorTickLabels".equals(part) || "tickLabel".equals(part)) {
                return 8;
            }
            if ("minorTickLabels".equals(part)) {
                return 9;
            }
            return 7;
        }
        if (spec instanceof MajorTicksSpecification) {
            return 12;
        }
        if (spec instanceof MinorTicksSpecification) {
            return 13;
        }
        if (spec instanceof GridlineSpecification) {
            // Gridlines hanging under minor ticks are minor grid lines (15); under anything else
            // they count as major grid lines (14).
            return (spec.getParent() instanceof MinorTicksSpecification) ? 15 : 14;
        }
        if (spec instanceof LegendSpecification) {
            return 3;
        }
        if (spec instanceof LegendTargetSpecification) {
            return 4;
        }
        // Text labels are split by where they sit: an axis title gives 11, a facet level label
        // gives 44, and any other label gives 19.
        if (spec instanceof LabelSpecification) {
            if (spec.getParent() instanceof AxisSpecification) {
                return 11;
            }
            if (spec.getParent() instanceof FacetLevelSpecification) {
                return 44;
            }
            return 19;
        }
        if (spec instanceof LabelFrameSpecification) {
            return 24;
        }
        if (spec instanceof LabelingSpecification) {
            return 20;
        }
        // As above, the first class that matches decides, so these element tests must stay in this
        // order if one of these classes extends another.
        if (spec instanceof SchemaSpecification) {
            if ("whisker".equals(part)) {
                return 42;
            }
            if ("median".equals(part)) {
                return 43;
            }
            return 22;
        }
        if (spec instanceof PointSpecification) {
            return 21;
        }
        if (spec instanceof LineSpecification) {
            return 18;
        }
        if (spec instanceof PathSpecification) {
            return 28;
        }
        if (spec instanceof AreaSpecification) {
            return 6;
        }
        if (spec instanceof IntervalSpecification) {
            // An interval counts as a spike when its default style has a width of zero; for
            // example a width of "0px" gives 41, while a missing width gives 5.
            return isSpike((IntervalSpecification) spec) ? 41 : 5;
        }
        if (spec instanceof GraphSpecification) {
            return 2;
        }
        if (spec instanceof ContainerFrameSpecification) {
            return 16;
        }
        return 1;
    }

    private static boolean isSpike(final IntervalSpecification spec) {
        // Only the default ("") style is consulted, so a width set on a named part does not make
        // the interval a spike.
        final StyleSpecification style = spec.getStyle("");
        return style != null && style.getWidth() != null && style.getWidth().getValue() == 0;
    }

    /**
     * Each of these tests works out the object type again from the specification and part.
     */
    public boolean isSpikeInterval() {
        return getObjectType() == 41;
    }

    public boolean isBoxplotWhisker() {
        return getObjectType() == 42;
    }

    public boolean isBoxplotMedian() {
        return getObjectType() == 43;
    }

    /** Can the item be filled (an element, frame or legend)? */
    public boolean supportsFill() {
        // Legend entries count as fillable here, although they are not elements or frames.
        return mSpec instanceof ElementSpecification || mSpec instanceof ContainerFrameSpecification
                || mSpec instanceof GraphSpecification || mSpec instanceof LegendSpecification
                || mSpec instanceof LabelFrameSpecification || mSpec instanceof LegendTargetSpecification;
    }

    /** Does the item show text? */
    public boolean supportsText() {
        final int t = getObjectType();
        // Legends (3) and legend entries (4) show text, as do the label types 8, 9, 11, 19, 20, 24
        // and 44.
        return t == 8 || t == 9 || t == 11 || t == 19 || t == 20 || t == 24 || t == 44 || t == 3 || t == 4;
    }

    /** Is the item a label of a paneling facet level? */
    public boolean isWithinPanelingFacetLevel() {
        // True for a specification with any FacetLevelSpecification ancestor at any depth.
        return mSpec != null && mSpec.findAncestorOfType(FacetLevelSpecification.class) != null;
    }

    /** The style of the selected item (of its part), made when create and it has none. */
    public StyleSpecification getStyle(final boolean create) {
        // Only visual specifications carry styles; anything else has no style, even when create is
        // true.
        if (!(mSpec instanceof AbstractVisualSpecification)) {
            return null;
        }
        AbstractVisualSpecification v = (AbstractVisualSpecification) mSpec;
        // tick labels are drawn with the style of the axis's major (minor) ticks
        final int type = getObjectType();
        if (type == 8 || type == 9) {
            // The casts hold because types 8 and 9 come only from an AxisSpecification; with no
            // tick child there is no style, even when create is true.
            v = (type == 8) ? ((AxisSpecification) mSpec).getMajorTickChild() : ((AxisSpecification) mSpec).getMinorTickChild();
            if (v == null) {
                return null;
            }
        }
        // The selected part is used only when it is one of this specification's style parts, else
        // the default "" style is used; for example a schema selected at "whisker" uses its
        // "whisker" style only if "whisker" is listed in getStyleParts.
        String part = "";
        final String[] parts = v.getStyleParts();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals(mPart)) {
                part = mPart;
            }
        }
        StyleSpecification style = v.getStyle(part);
        if (style == null && create) {
            // A new empty style is attached under the chosen part, so the writes that follow land
            // in the chart.
            style = new StyleSpecification();
            v.setStyle(part, style);
        }
        return style;
    }

    /** Fills the values of the map's keys from the item's style (null where it has none). */
    public void getStyleAttributes(final Map attrs, final boolean resolveDefaults) {
        final StyleSpecification style = getStyle(false);
        if (style != null) {
            getStyles(style, attrs, getObjectType(), resolveDefaults, false, false);
        } else {
            // With no style, every requested key is set to null, so the caller does not keep
            // values left in the map from an earlier read.
            for (final Iterator it = attrs.keySet().iterator(); it.hasNext();) {
                attrs.put(it.next(), null);
            }
        }
    }

    /** Writes the map's values to the item's style. */
    public void setStyleAttributes(final Map attrs, final boolean overwrite) {
        // getStyle can still return null here (a non-visual specification or a missing tick
        // child); nothing is then written.
        final StyleSpecification style = getStyle(true);
        if (style != null) {
            setStyles(style, attrs, overwrite, getObjectType(), false);
        }
    }

    /** Reads the style's attribute values into the map, by their VizML names. */
    public static void getStyles(final StyleSpecification style, final Map attrs, final int objectType,
            final boolean resolveDefaults, final boolean b1, final boolean b2) {
        // Each key already in the map gets the style's attribute of that name, or null when the
        // style's XML lacks it; keys the caller did not ask for are not added.
        final Map values = toMap(style);
        for (final Iterator it = attrs.keySet().iterator(); it.hasNext();) {
            final Object key = it.next();
            attrs.put(key, values.get(key));
        }
    }

    /** Writes the map's values to the style; with overwrite, empty values remove the attribute. */
    public static void setStyles(final StyleSpecification style, final Map attrs, final boolean overwrite,
            final int objectType, final boolean b) {
        try {
            // Edits go through the style's XML form: serialise, change the attributes, then
            // rebuild the style from the changed element.
            final Element e = style.toXmlElement();
            for (final Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
                final Map.Entry entry = (Map.Entry) it.next();
                final Object value = entry.getValue();
                // A null or empty value deletes the attribute only with overwrite; for example
                // {"fill": "", "font-size": "12pt"} without overwrite keeps the old fill and sets
                // font-size.
                if (value == null || value.toString().length() == 0) {
                    if (overwrite) {
                        e.removeAttribute(entry.getKey().toString());
                    }
                } else {
                    e.setAttribute(entry.getKey().toString(), value.toString());
                }
            }
            style.makeFromXml(e);
        } catch (final Exception ex) {
            // A failure is traced and not passed on, so callers cannot tell whether the write took
            // effect.
            CETracer.printStackTrace(ex, null);
        }
    }

    /** Writes one attribute of the style. */
    public static void setValue(final StyleSpecification style, final String key, final String value,
            final boolean overwrite, final int objectType, final boolean b) {
        // Wraps the pair in a one-entry map so the same empty-value rule applies; a null or empty
        // value with overwrite removes the attribute.
        final Map m = new HashMap();
        m.put(key, value);
        setStyles(style, m, overwrite, objectType, b);
    }

    /** The style's attributes as VizML writes them. */
    private static Map toMap(final StyleSpecification style) {
        final Map m = new HashMap();
        // Keys are the XML attribute names and values their text, the same names that setStyles
        // writes.
        final Element e = style.toXmlElement();
        final org.w3c.dom.NamedNodeMap nm = e.getAttributes();
        for (int i = 0; i < nm.getLength(); i++) {
            m.put(nm.item(i).getNodeName(), nm.item(i).getNodeValue());
        }
        return m;
    }

    public static String colorToString(final Color c) {
        // Null becomes the empty string, which setStyles treats as no value.
        return (c == null) ? "" : ColorDecoder.getColorValue(c);
    }

    public static String lengthToString(final Length l) {
        return (l == null) ? "" : l.toString();
    }

    /** The dashing as VizML writes it: its lengths separated by blanks. */
    public static String dashingToString(final Length[] dashing) {
        // No dashing gives the empty string; two lengths that print as a and b give "a b".
        if (dashing == null) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < dashing.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(dashing[i].toString());
        }
        return sb.toString();
    }

    public static Length[] stringToDashing(final String s) {
        // Blanks and commas both separate the lengths, so "4px,2px" and "4px 2px" give the same
        // two lengths; an empty string gives an empty array.
        final StringTokenizer st = new StringTokenizer(s, " ,");
        final Length[] l = new Length[st.countTokens()];
        for (int i = 0; i < l.length; i++) {
            l[i] = new Length(st.nextToken());
        }
        return l;
    }

    /**
     * The aesthetic values of a group selection, each the index of the item's style in its
     * style cycle; empty for other selections.
     */
    public static Vector getSelectionStyleByIndicies(final ISelectedItem item) {
        final Vector v = new Vector();
        // Only selections of type 2 with item info carry the index array; any other selection, or
        // one without the array, gives an empty vector.
        if (item.getSelectionType() == 2 && item.getItemInfo() != null) {
            final int[] idx = (int[]) item.getItemInfo().get(ItemInfo.AESTHETICS_INDEX_KEY);
            if (idx != null) {
                for (int i = 0; i < idx.length; i++) {
                    v.add(Integer.valueOf(idx[i]));
                }
            }
        }
        return v;
    }

    /** Are the element's style aesthetics only those made to group it (no other aesthetic)? */
    public static boolean hasGroupAestheticsOnly(final ElementSpecification element) {
        // Labeling aesthetics are skipped; any aesthetic that is neither style nor labeling gives
        // false at once; with no style aesthetic at all, for example [labeling] alone or no
        // aesthetics, the answer is false, while [style, labeling] gives true.
        final AestheticSpecification[] aes = element.getAestheticSpecifications();
        boolean group = false;
        for (int i = 0; i < aes.length; i++) {
            if (aes[i] instanceof StyleAestheticSpecification) {
                group = true;
            } else if (!(aes[i] instanceof LabelingSpecification)) {
                return false;
            }
        }
        return group;
    }

    /** Is the specification a line that draws a distribution (a normal curve)? */
    public static boolean isDistributionLine(final Specification spec) {
        if (!(spec instanceof LineSpecification)) {
            return false;
        }
        // The answer is true as soon as any statistic is a density or a distribution statistic; a
        // line with no statistics gives false.
        final StatisticSpecification[] stats = ((ElementSpecification) spec).getStatistics();
        for (int i = 0; i < stats.length; i++) {
            if (stats[i] instanceof DensityStatisticSpecification || stats[i] instanceof DistributionStatisticSpecification) {
                return true;
            }
        }
        return false;
    }
}
