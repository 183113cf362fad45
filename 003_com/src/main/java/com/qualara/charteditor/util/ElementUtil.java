package com.qualara.charteditor.util;

import com.qualara.charteditor.EditorInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Questions and changes on the elements of a chart and the visibility of their parts.
 */
public final class ElementUtil {

    /** The condition of a chart shown only on the diagonal of a scatterplot matrix. */
    private static final String kOffDiagonal = "facet1 != facet2";

    private ElementUtil() {
    }

    /**
     * Is the part of the specification (a visual specification or a labeling) visible? A part
     * without a visibility setting is.
     */
    public static boolean isVisible(final AbstractSpecification spec, final String part) {
        Boolean visible = null;
        if (spec instanceof AbstractVisualSpecification) {
            final StyleSpecification style = ((AbstractVisualSpecification) spec).getStyle(part);
            // The part names the style; getVisible passes "" for the main style.
            visible = (style != null) ? style.getVisible() : null;
        } else if (spec instanceof LabelingSpecification) {
            final TextStyle style = ((LabelingSpecification) spec).getStyle();
            visible = (style != null) ? style.getVisible() : null;
        }
        // Only an explicit FALSE hides; a missing style or a missing visible setting reads as
        // visible.
        return visible == null || visible.booleanValue();
    }

    /** The visibility of the specification's main style as a Boolean (true when not set). */
    public static Boolean getVisible(final AbstractSpecification spec) {
        if (spec == null) {
            // A null specification reads as hidden, unlike a specification with no setting.
            return Boolean.FALSE;
        }
        return Boolean.valueOf(isVisible(spec, ""));
    }

    /** Shows or hides the part of the specification, making its style when it has none. */
    public static void setVisibility(final AbstractSpecification spec, final String part, final boolean visible) {
        if (spec instanceof LabelingSpecification) {
            final LabelingSpecification labeling = (LabelingSpecification) spec;
            if (labeling.getStyle() == null) {
                // A labeling ignores the part. Its style is made once and reused by later calls.
                labeling.setStyle(new StyleSpecification());
            }
            labeling.getStyle().setVisible(Boolean.valueOf(visible));
            return;
        }
        // Any specification other than a labeling must be an AbstractVisualSpecification, or the
        // cast throws.
        final AbstractVisualSpecification v = (AbstractVisualSpecification) spec;
        StyleSpecification style = v.getStyle(part);
        if (style == null) {
            style = new StyleSpecification();
            v.setStyle(part, style);
        }
        style.setVisible(Boolean.valueOf(visible));
    }

    /** Sets one style attribute as it is written in VizML ("depth", "25%"). */
    public static void setStyleAttribute(final StyleSpecification style, final String key, final String value) {
        try {
            // The style is written to XML, given the attribute, and read back, so the value is
            // read the way VizML reads it. Failures are traced, not thrown.
            final Element e = style.toXmlElement();
            e.setAttribute(key, value);
            style.makeFromXml(e);
        } catch (final Exception ex) {
            CETracer.printStackTrace(ex, null);
        }
    }

    /** The labelings of the element. */
    public static LabelingSpecification[] getAllLabelings(final ElementSpecification element) {
        final AestheticSpecification[] aes = element.getAestheticSpecifications();
        final List list = new ArrayList();
        for (int i = 0; i < aes.length; i++) {
            if (aes[i] instanceof LabelingSpecification) {
                list.add(aes[i]);
            }
        }
        // Labelings keep the element's aesthetic order; findLabeling's index counts labelings
        // only.
        return (LabelingSpecification[]) list.toArray(new LabelingSpecification[list.size()]);
    }

    /** The labeling of the element at the index, or null. */
    public static LabelingSpecification findLabeling(final ElementSpecification element, final int index) {
        final LabelingSpecification[] all = getAllLabelings(element);
        // An index out of range gives null instead of throwing.
        return (index >= 0 && index < all.length) ? all[index] : null;
    }

    /** The aesthetic of the graph's elements that maps the variable, or null. */
    public static AestheticSpecification findTheAestheticSpec(final GraphSpecification graph, final String varId) {
        final Specification[] aes = graph.findDescendantsOfType(AestheticSpecification.class);
        for (int i = 0; i < aes.length; i++) {
            final AestheticSpecification a = (AestheticSpecification) aes[i];
            // The first match in findDescendantsOfType order wins. Aesthetics without a variable
            // are skipped.
            if (a.getVariable() != null && a.getVariable().getId().equals(varId)) {
                return a;
            }
        }
        return null;
    }

    /** The other style aesthetics of the aesthetic's element that map the same variable. */
    public static List getAllOtherStyleAesSpecs(final AestheticSpecification aes) {
        final List others = new ArrayList();
        // Gives an empty list when the aesthetic has no variable or its parent is not an element.
        if (aes.getParent() instanceof ElementSpecification && aes.getVariable() != null) {
            final AestheticSpecification[] all = ((ElementSpecification) aes.getParent()).getAestheticSpecifications();
            for (int i = 0; i < all.length; i++) {
                // Identity excludes the aesthetic itself. Variables match by id, not by object.
                if (all[i] != aes && all[i] instanceof StyleAestheticSpecification && all[i].getVariable() != null
                        && all[i].getVariable().getId().equals(aes.getVariable().getId())) {
                    others.add(all[i]);
                }
            }
        }
        return others;
    }

    /**
     * The categorical domain of the style aesthetics of the variable; with create, one is made
     * and given to them when they have none.
     */
    public static CategoricalDomainSpecification getStyleByDomain(final EditorInfo info, final String varId,
            final boolean create) {
        final VisualizationSpecification vs = info.getVisualizationSpecification();
        final Specification[] aes = vs.findDescendantsOfType(StyleAestheticSpecification.class);
        final List users = new ArrayList();
        for (int i = 0; i < aes.length; i++) {
            final AestheticSpecification a = (AestheticSpecification) aes[i];
            if (a.getVariable() != null && a.getVariable().getId().equals(varId)) {
                final DomainSpecification d = a.getDomain();
                // The first matching aesthetic with a categorical domain decides. Its domain is
                // returned even without create, and it is not given to the others.
                if (d instanceof CategoricalDomainSpecification) {
                    return (CategoricalDomainSpecification) d;
                }
                users.add(a);
            }
        }
        // Nothing is made when no style aesthetic maps the variable.
        if (!create || users.isEmpty()) {
            return null;
        }
        final CategoricalDomainSpecification domain = new CategoricalDomainSpecification();
        // The domain is added to the chart before it is given out. All collected aesthetics then
        // share this one domain object, replacing the domain each had.
        vs.addDomain(domain);
        for (int i = 0; i < users.size(); i++) {
            ((AestheticSpecification) users.get(i)).setDomain(domain);
        }
        return domain;
    }

    /** Is the element a histogram (an interval of binned data)? */
    public static boolean isHistogramElement(final Specification element) {
        if (!(element instanceof IntervalSpecification)) {
            return false;
        }
        final StatisticSpecification[] stats = ((IntervalSpecification) element).getStatistics();
        for (int i = 0; i < stats.length; i++) {
            // A single bin statistic is enough to make it a histogram.
            if (stats[i] instanceof BinStatisticSpecification) {
                return true;
            }
        }
        return false;
    }

    /** Are the element's marks stacked? */
    public static boolean isStackedElement(final ElementSpecification element) {
        final PositionModifierType m = element.getPositionModifier();
        return m == PositionModifierType.STACK || m == PositionModifierType.STACK_INTERPOLATING;
    }

    /** Is the element the chart shown on the diagonal of a scatterplot matrix? */
    public static boolean isChartElementInDiagonal(final ElementSpecification element) {
        final ConditionalStyleSpecification[] conds = element.getFacetStyles();
        for (int i = 0; i < conds.length; i++) {
            // The condition must be exactly "facet1 != facet2"; an equivalent condition written
            // differently does not count. A style that only says nothing about visibility does not
            // count either.
            if (kOffDiagonal.equals(conds[i].getWhen()) && conds[i].getStyle() != null
                    && Boolean.FALSE.equals(conds[i].getStyle().getVisible())) {
                return true;
            }
        }
        return false;
    }
}
