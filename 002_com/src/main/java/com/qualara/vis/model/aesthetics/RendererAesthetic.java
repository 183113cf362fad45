package com.qualara.vis.model.aesthetics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.renderers.Renderer;

/** Small encapsulation of aesthetic scales for renderers.
 * Most of the time, this will not need to be derived, and
 * instances can be created per simple parameters for
 * the appropriate Renderer and Scale.  If custom scale requirements
 * are needed for a particular renderer, this class may be subclassed.
 */
public class RendererAesthetic {
    /**
     * Starts at -1, which means unassigned; getScale refuses to run until Aesthetics assigns an
     * index.
     */
    private final ScaleModel spec;
    private final Renderer rendererPrototype;
    private final SummaryStatistic statistic;
    private int aestheticIndex = -1;
    private ResultDomain resultDomain;


    /**
     * @param spec              The scale spec as defined by the user
     * @param rendererPrototype The renderer prototype
     * @param statistic         The statistic for the scale definition (or null).
     */
    public RendererAesthetic(ScaleModel spec, Renderer rendererPrototype, SummaryStatistic statistic) {
        this.spec = spec;
        this.rendererPrototype = rendererPrototype;
        this.statistic = statistic;
    }

    public ResultDomain getResultDomain() {
        return resultDomain;
    }

    public void setResultDomain(ResultDomain resultDomain) {
        this.resultDomain = resultDomain;
    }

    public Renderer getRendererPrototype() {
        return rendererPrototype;
    }

    public ScaleModel getScaleModel() {
        return spec;
    }

    public SummaryStatistic getStatistic() {
        return statistic;
    }

    public String toString() {
        return "RendererAesthetic{" +
               "spec=" + spec +
               ", rendererPrototype=" + rendererPrototype +
               ", statistic=" + statistic +
               ", aestheticIndex=" + aestheticIndex +
               ", resultDomain=" + resultDomain +
               '}';
    }

    /**
     * This assigns the dimension for this aesthetic, the index among
     * the splitting or shading purposed dimensions of the VarSet.
     *
     * @param aestheticIndex The aesthetic dimension index
     */
    public void assignDimension(int aestheticIndex) {
        this.aestheticIndex = aestheticIndex;
    }

    public boolean causesSplit() {
        return rendererPrototype.isSplitting();
    }

    public Format getFormat(VarSet varset, int varsetIndex, ScaleModel scaleModel) throws VisualizationException {
        // A format set on the renderer takes priority over the one from the scale specification.
        if (rendererPrototype.getFormat() != null) {
            return rendererPrototype.getFormat();
        } else {
            Format formatSpecification = scaleModel.getFormatSpecification(varset,
                    varsetIndex,
                    null);
            if (statistic != null && !statistic.formatAsVariable()) {
                // we do a new format, but manage the locale
                return new Format(formatSpecification.getLocale());
            } else {
                return formatSpecification;
            }
        }
    }


    /**
     * Create the appropriate scale per the definition, and assign any
     * per renderer, statistic, or user preferences.
     *
     * @param varset The additional variable sets
     * @return The scale or null if VarSet.degree() == 0.
     * @throws com.qualara.vis.exception.VisualizationException
     *          on error
     */
    public final Scale getScale(VarSet varset) throws VisualizationException {
        // An index must be assigned first, since it chooses which splitter or shader dimension
        // feeds the scale.
        if (aestheticIndex == -1) {
            throw new IllegalStateException("must assign dimensions prior to creating scales.");
        }
        if (varset.degree() == 0) {
            return null;
        }
        int index = getVarsetIndex(varset);
        // Statistics that forbid categorical output force a numeric scale.
        boolean forceNumeric = (statistic != null && !statistic.allowsCategoricalOutput());
        return spec.createRendererScale(varset, index, resultDomain, getFormat(varset, index, spec), forceNumeric);
    }

    public String[] getStringValues(VarSet varset) {
        return varset.getStringsForDimensionIndices(new int[]{getVarsetIndex(varset)}, true)[0];
    }

    /**
     * The same index is looked up among splitter or shader dimensions, depending on whether the
     * renderer splits.
     */
    public int getVarsetIndex(VarSet varset) {
        if (rendererPrototype.isSplitting()) {
            VarSetInfo info = varset.getInfo();
            return info.getDimension(aestheticIndex, Purpose.SPLITTER_AESTHETIC);
        }
        VarSetInfo info = varset.getInfo();
        return info.getDimension(aestheticIndex, Purpose.SHADER_AESTHETIC);
    }

    public final Renderer makeRenderer() {
        // Each call returns a fresh copy, so changes to it never reach the prototype.
        return rendererPrototype.copy();
    }
}
