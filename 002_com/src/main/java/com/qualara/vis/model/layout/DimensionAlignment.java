package com.qualara.vis.model.layout;

import com.qualara.vis.specification.GraphSpecification;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Groups specifications that align horizontally or vertically, and orders them so a graph is laid
 * out after the graphs it aligns with.
 */
public class DimensionAlignment {

    /**
     * Index 0 holds horizontal alignment groups and index 1 holds vertical ones; every graph in a
     * group maps to one shared AlignmentInfo.
     */
    private Map[] info = new Map[]{
                new HashMap(),
                new HashMap()};

    private GraphSpecification[] layoutOrder;

    public DimensionAlignment(GraphSpecification[] specs) {
        for (int i = 0; i < specs.length; i++) {
            GraphSpecification spec = specs[i];
            if (spec.getAlignWithHorizontally() != null) {
                setInfo(spec, spec.getAlignWithHorizontally(), info[0]);
            }
            if (spec.getAlignWithVertically() != null) {
                setInfo(spec, spec.getAlignWithVertically(), info[1]);
            }
        }
        setLayoutOrder(specs);
    }

    /**
     * Set the layout order so that those aligned with a parent are laid out
     * after it so they always can count on the parent's a priority position.
     * This gets the order correct fast, instead of trying to layout one
     * specification until its parent is laid out.  It is not possible to
     * figure out the order by a sort, since there is no way to tell if a
     * specification is related to another via alignment.
     *
     * @param specs The specs to put in order.
     */
    private void setLayoutOrder(GraphSpecification[] specs) {
        layoutOrder = new GraphSpecification[specs.length];
        Collection toProcess = new HashSet(Arrays.asList(specs));

        for (int i = 0; i < specs.length; i++) {
            // Each step takes a spec whose alignment targets are all already placed. A cycle of
            // alignments throws from getRoot.
            layoutOrder[i] = getRoot(toProcess);
            toProcess.remove(layoutOrder[i]);
        }
    }

    /**
     * Find a root (a graph that is not aligned to any of the
     * specs in the specs collection).
     *
     * @param specs The graphs to choose from.
     * @return The root graph.
     */
    private GraphSpecification getRoot(Collection specs) {
        for (Iterator iterator = specs.iterator(); iterator.hasNext();) {
            GraphSpecification spec = (GraphSpecification) iterator.next();
            GraphSpecification alignA = spec.getAlignWithHorizontally();
            GraphSpecification alignB = spec.getAlignWithVertically();

            // A target outside the remaining set is either already placed or not one of the specs,
            // so it does not block.
            if ((alignA == null || !specs.contains(alignA)) &&
                    (alignB == null || !specs.contains(alignB))) {
                return spec;
            }
        }
        throw new IllegalStateException("DimensionAlignment getRoot badness");
    }

    public GraphSpecification[] getLayoutOrder() {
        return layoutOrder;
    }

    private void setInfo(GraphSpecification spec,
                         GraphSpecification target,
                         Map infoMap) {
        // Joins spec and target into one shared group; if either is already in a group, the other
        // joins that group.
        AlignmentInfo specInfo = (AlignmentInfo) infoMap.get(spec);
        AlignmentInfo targetInfo = (AlignmentInfo) infoMap.get(target);
        // This is the first entry of info, so set up an alignment between the
        // two graphs.
        if (specInfo == null && targetInfo == null) {
            AlignmentInfo alignmentInfo = new AlignmentInfo();
            infoMap.put(spec, alignmentInfo);
            infoMap.put(target, alignmentInfo);
        } else if (specInfo == null) {
            infoMap.put(spec, targetInfo);
        } else if (targetInfo == null) {
            infoMap.put(target, specInfo);
        } else if (targetInfo == null && specInfo != targetInfo) {
            throw new IllegalStateException("DimensionAlignment was given too " +
                    "complicated a chain of aligments");
        }
    }

    public AlignmentInfo[] getSpecs(GraphSpecification graph) {
        // Either entry is null when the graph has no alignment in that direction.
        return new AlignmentInfo[]{
                    (AlignmentInfo) info[0].get(graph),
                    (AlignmentInfo) info[1].get(graph)
                };
    }

    public static final class AlignmentInfo {
        /**
         * These are null until setInsets is called.
         */
        private Double lowerInset;
        private Double upperInset;

        public Double getLowerInset() {
            return lowerInset;
        }

        public Double getUpperInset() {
            return upperInset;
        }

        public void setInsets(double lower, double upper) {
            this.lowerInset = new Double(lower);
            this.upperInset = new Double(upper);
        }
    }
}
