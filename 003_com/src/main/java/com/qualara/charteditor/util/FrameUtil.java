package com.qualara.charteditor.util;

import com.qualara.charteditor.EditorInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

/**
 * The frames of a chart: its outer frame, the locations of frames, and the legend frames and
 * their targets.
 */
public final class FrameUtil {

    private FrameUtil() {
    }

    /** The frame that holds the chart's graph and its other frames. */
    public static ContainerFrameSpecification getOuterFrame(final VisualizationSpecification vs) {
        final GraphSpecification graph = TrinityUtil.getGraphSpec(vs);
        // The graph's parent counts only when it is a container; otherwise the chart itself is the
        // outer frame.
        if (graph != null && graph.getParent() instanceof ContainerFrameSpecification) {
            return (ContainerFrameSpecification) graph.getParent();
        }
        return vs;
    }

    /** A location of the part at the value, as VizML writes it ("95%", "20px"). */
    public static LocationSpecification createLocationSpec(final LocationPartType part, final String value) {
        return new LocationSpecification(part, new Length(value), true);
    }

    /** Gives the frame a location of the part at the value, replacing one it had. */
    public static void addLocation(final FrameSpecification frame, final LocationPartType part, final String value) {
        final LocationSpecification old = getLocationByPart(frame, part);
        if (old != null) {
            // The existing location object is kept and only its value is changed. Only the first
            // location of the part is touched.
            old.setFixedValue(new Length(value));
        } else {
            frame.addLocation(createLocationSpec(part, value));
        }
    }

    /** The frame's location of the part, or null. */
    public static LocationSpecification getLocationByPart(final FrameSpecification frame, final LocationPartType part) {
        // Returns the first location with the part.
        final LocationSpecification[] locs = frame.getLocations();
        for (int i = 0; i < locs.length; i++) {
            if (locs[i].getPart() == part) {
                return locs[i];
            }
        }
        return null;
    }

    /** Makes the chart taller by the pixels, moving the bottom of its outer frame. */
    public static void heightenOuterFrame(final EditorInfo info, final int pixels) {
        final VisualizationSpecification vs = info.getVisualizationSpecification();
        final ContainerFrameSpecification outer = getOuterFrame(vs);
        final int width = vs.getOutputSize().width;
        // The new height is the output size plus the pixels; negative pixels shrink it.
        final int height = vs.getOutputSize().height + pixels;
        if (outer != null) {
            final LocationSpecification bottom = getLocationByPart(outer, LocationPartType.BOTTOM);
            // Only a fixed, non-percent bottom is moved, and it is written in px: a bottom of
            // 400px with 30 pixels becomes 430px.
            if (bottom != null && bottom.getFixedValue() != null
                    && bottom.getFixedValue().getUnit() != UnitType.PERCENT) {
                bottom.setFixedValue(new Length(bottom.getFixedValue().getValue() + pixels, UnitType.PX));
            }
        }
        // Without an editor, only the bottom location changes and the new size is not applied.
        if (info.getEditor() != null) {
            info.getEditor().setOuterFrameSize(width, height, false);
        }
    }

    /** The legend target of the specification (an element or an aesthetic), or null. */
    public static LegendTargetSpecification findLegendTargetFor(final VisualizationSpecification vs,
            final Specification spec) {
        if (spec == null) {
            return null;
        }
        final Specification[] targets = vs.findDescendantsOfType(LegendTargetSpecification.class);
        for (int i = 0; i < targets.length; i++) {
            final LegendTargetSpecification t = (LegendTargetSpecification) targets[i];
            // Matched by identity, against either the element or the aesthetic; the first match
            // wins.
            if (t.getElement() == spec || t.getAesthetic() == spec) {
                return t;
            }
        }
        return null;
    }

    /** The legend that shows the aesthetic, or null. */
    public static LegendSpecification findLegendFrameFor(final VisualizationSpecification vs,
            final Specification aesthetic) {
        final LegendTargetSpecification t = findLegendTargetFor(vs, aesthetic);
        return (t != null && t.getParent() instanceof LegendSpecification) ? (LegendSpecification) t.getParent()
                : null;
    }

    /** The style aesthetic of the element that the legend target shows, or null. */
    public static AestheticSpecification findStyleAestheticSpecFor(final VisualizationSpecification vs,
            final ElementSpecification element, final LegendTargetSpecification target) {
        final AestheticSpecification[] aes = element.getAestheticSpecifications();
        for (int i = 0; i < aes.length; i++) {
            // With no target, the first style aesthetic is taken; otherwise the one the target
            // shows, by identity.
            if (aes[i] instanceof StyleAestheticSpecification && (target == null || target.getAesthetic() == aes[i])) {
                return aes[i];
            }
        }
        // Second pass: a style aesthetic mapping the same variable id, for when the target's
        // aesthetic is a different object.
        if (target != null && target.getAesthetic() != null && target.getAesthetic().getVariable() != null) {
            for (int i = 0; i < aes.length; i++) {
                if (aes[i] instanceof StyleAestheticSpecification && aes[i].getVariable() != null
                        && aes[i].getVariable().getId().equals(target.getAesthetic().getVariable().getId())) {
                    return aes[i];
                }
            }
        }
        return null;
    }

    /**
     * Gives the element's aesthetic (or the element) a legend: the chart's legend when there is
     * one, else a new one with the title at the right of the chart. With replaceExisting, the
     * aesthetic's former target is replaced.
     *
     * @return the legend that shows it
     */
    public static LegendSpecification addDefaultLegendFrameAsNeeded(final ElementSpecification element,
            final AestheticSpecification aes, final boolean replaceExisting, final String title,
            final boolean hideTitle) {
        final VisualizationSpecification vs = element.getTop();
        // The aesthetic is the target when given; otherwise the element is.
        final Specification target = (aes != null) ? (Specification) aes : element;
        final LegendTargetSpecification old = findLegendTargetFor(vs, target);
        if (old != null) {
            if (!replaceExisting) {
                // An existing target's parent is assumed to be a legend. It is kept as is unless
                // replaceExisting is set.
                return (LegendSpecification) old.getParent();
            }
            ((LegendSpecification) old.getParent()).remove(old);
        }
        LegendSpecification legend = null;
        final LegendSpecification[] legends = vs.findDescendantsOfType(LegendSpecification.class);
        // Targets go to the first legend found. The title and hideTitle apply only when a new
        // legend is made.
        if (legends.length > 0) {
            legend = legends[0];
        } else {
            legend = new LegendSpecification();
            // A new legend is placed 82% from the left and 10% from the top.
            legend.addLocation(createLocationSpec(LocationPartType.LEFT, "82%"));
            legend.addLocation(createLocationSpec(LocationPartType.TOP, "10%"));
            final LabelSpecification label = new LabelSpecification(title);
            legend.setTitleChild(label);
            if (hideTitle) {
                // The title label is hidden, not removed, so it can be shown again.
                ElementUtil.setVisibility(label, "", false);
            }
            final ContainerFrameSpecification outer = getOuterFrame(vs);
            if (outer != null) {
                outer.addFrame(legend);
            } else {
                vs.addFrame(legend);
            }
        }
        if (aes != null) {
            legend.addLegendTarget(aes);
        } else {
            legend.addLegendTarget(element);
        }
        return legend;
    }

    /** Removes the legend frame from the chart. */
    public static void deleteLegendFrame(final LegendSpecification legend) {
        final Specification parent = legend.getParent();
        // If the parent is not an AbstractSpecification, nothing is removed.
        if (parent instanceof AbstractSpecification) {
            ((AbstractSpecification) parent).remove(legend);
        }
    }
}
