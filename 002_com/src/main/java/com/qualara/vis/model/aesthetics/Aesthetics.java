/*
 * Holds a chart's renderer aesthetics in a list, plus one position aesthetic, and runs
 * per-renderer operations in list order. Arrays passed to or returned from makeRenderers,
 * setRendererRanges, getRendererScales and getAestheticRendererStatistics share that order, so
 * index k refers to the k-th list entry. addAesthetic puts each new aesthetic at the front and
 * renumbers every entry, which getScale needs before any scale is made. setPosition must be called
 * before getCoordinates.
 */
package com.qualara.vis.model.aesthetics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.view.renderers.Renderer;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/** The compound aesthetic definition.  This contains an ordered list
 * of RendererAesthetic instances and a PositionAesthetic.
 */
public final class Aesthetics {
    /**
     * Newest first, since addAesthetic inserts at index 0.
     */
    private final List<RendererAesthetic> aesthetics = new LinkedList<RendererAesthetic>();
    private PositionAesthetic position;

    public void addAesthetic(RendererAesthetic aesthetic) {
        assert aesthetic != null;

        // After the insert, splitting and non-splitting aesthetics are numbered separately in list
        // order, and getVarsetIndex looks up that number in the matching VarSet purpose. Adding
        // split A, then shading B, then split C gives the list C, B, A with C=0, B=0 and A=1.
        aesthetics.add(0, aesthetic);
        int splitIndex = 0;
        int shaderIndex = 0;
        for (RendererAesthetic r : aesthetics) {
            if (r.causesSplit()) {
                r.assignDimension(splitIndex++);
            } else {
                r.assignDimension(shaderIndex++);
            }
        }
    }

    public void setPosition(PositionAesthetic position) {
        this.position = position;
    }

    /**
     * Returns the list itself, so a caller's changes to it bypass the renumbering done in
     * addAesthetic.
     */
    public List<RendererAesthetic> getRendererAesthetics() {
        return aesthetics;
    }

    public PositionAesthetic getPosition() {
        return position;
    }

    public Renderer[] makeRenderers() {
        Renderer[] result = new Renderer[aesthetics.size()];
        for (ListIterator it = aesthetics.listIterator(); it.hasNext();) {
            RendererAesthetic aesthetic = (RendererAesthetic) it.next();
            // previousIndex after next gives the position of the element just returned, which
            // keeps the array aligned with the list.
            result[it.previousIndex()] = aesthetic.makeRenderer();
        }
        return result;
    }

    /**
     * Counts splitting and shading aesthetics together.
     */
    public int getAestheticDimensionCount() {
        return aesthetics.size();
    }

    /**
     * Returns the first match in list order, that is the most recently added aesthetic whose
     * renderer prototype has the given name, or null if none matches.
     */
    public RendererAesthetic getAesthetic(String name) {
        for (RendererAesthetic aesthetic : aesthetics) {
            if (aesthetic.getRendererPrototype().getName().equals(name)) {
                return aesthetic;
            }
        }
        return null;
    }

    /**
     * @param varset The varset
     * @param ranges The output ranges, in same order as rendereres;
     *               used to create the output ranges
     * @throws com.qualara.vis.exception.VisualizationException
     *
     */
    public void setRendererRanges(VarSet varset, ResultDomain[] ranges) throws VisualizationException {
        // ranges needs an entry for every aesthetic, in list order. A null scale, which getScale
        // returns when the VarSet has degree 0, leaves the prototype's scale unchanged.
        int i = 0;
        for (RendererAesthetic aesthetic : aesthetics) {
            aesthetic.setResultDomain(ranges[i++]);
            Scale scale = aesthetic.getScale(varset);
            if (scale != null) {
                aesthetic.getRendererPrototype().setScale(scale);
            }
        }
    }

    public Coordinates getCoordinates() {
        // Requires setPosition to have been called first.
        return position.getCoordinates();
    }

    public Scale[] getRendererScales(VarSet varset, ResultDomain[] output) throws VisualizationException {
        // The result has output.length entries, and output must cover every aesthetic in the list.
        Scale[] scales = new Scale[output.length];
        int index = 0;
        for (RendererAesthetic aesthetic : aesthetics) {
            // Each non-null scale is set on the renderer prototype, so renderers made from it
            // afterwards carry the scale.
            aesthetic.setResultDomain(output[index]);
            scales[index] = aesthetic.getScale(varset);
            if (scales[index] != null) {
                aesthetic.getRendererPrototype().setScale(scales[index]);
            }
            index++;
        }
        return scales;
    }

    public void assignRendererScales(VarSet varset) throws VisualizationException {
        // Unlike getRendererScales, this sets the scale even when it is null, and it uses whatever
        // result domain each aesthetic already holds.
        for (RendererAesthetic aesthetic : aesthetics) {
            Scale scale = aesthetic.getScale(varset);
            aesthetic.getRendererPrototype().setScale(scale);
        }
    }

    public SummaryStatistic[] getAestheticRendererStatistics() {
        // An entry is null for an aesthetic that was built without a statistic.
        SummaryStatistic[] result = new SummaryStatistic[aesthetics.size()];
        for (ListIterator it = aesthetics.listIterator(); it.hasNext();) {
            RendererAesthetic aesthetic = (RendererAesthetic) it.next();
            result[it.previousIndex()] = aesthetic.getStatistic();
        }
        return result;
    }

    public String toString() {
        return "Aesthetics{" +
               "aesthetics=" + aesthetics +
               ", position=" + position +
               '}';
    }


}
