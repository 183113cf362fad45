/*
 * Wraps a base scale method so that each value first passes through a second transform and then
 * through the base's transform, while the inverse undoes them in reverse order. Legal ranges,
 * ticks and linearity come straight from the base; the nice range is built by the base from
 * derive-transformed ends.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.VisFormat;

import java.util.List;

/**
 * A scale that is derived from a base scale by another transformation. For
 * example, a probability scale is a probit plot re-written to apper
 * as a proprtion.
 */
class ScaleMethodDerived extends ScaleMethod {

    private final ScaleMethod base;
    private final ScaleTransform deriveTransform;

    ScaleMethodDerived(ScaleMethod base,
                       ScaleTransform deriveTransform,
                       Range dataRange) {
        this.base = base;
        this.deriveTransform = deriveTransform;
        // The data range is handed to the derive transform here, before any transform call can use
        // it.
        deriveTransform.setDataRange(dataRange);
    }

    public double transform(double in) {
        return base.transform(deriveTransform.transform(in));
    }

    public String toString() {
        return "derived from "+ base.toString();
    }

    double inverseTransform(double in) {
        return deriveTransform.inverseTransform(base.inverseTransform(in));
    }

    Range ensureLegal(Range in, Range dr) {
        return base.ensureLegal(in, dr);
    }

    double getPreferredDelta(Range range, VisFormat f) {
        // The base receives the ends after the full composed transform, not the raw data values.
        Range r2 = new Range(transform(range.getMin()), transform(range.getMax()));
        return base.getPreferredDelta(r2, f);
    }

    List makeTicks(ScaleCanonical sc, ScaleDataAccess dac, double delta, double bias, VisFormat f) {
        return base.makeTicks(sc, dac, delta, bias, f);
    }
  
    ScaleMethod merge(ScaleMethod m) throws VisualizationException {
        if (m instanceof ScaleMethodDerived) {
            // Any other derived method merges into this one; its base and transform are not
            // compared.
            return this;
        } else {
            throw new ScaleMergeException();
        }
    }

    boolean isLinear() {
        return base.isLinear();
    }

    Range makeNiceTransformedRange(Range in, NiceRange.MappingMethod nMax, NiceRange.MappingMethod nMin) {
        double v1 = deriveTransform.transform(in.getMin());
        double v2 = deriveTransform.transform(in.getMax());
        // Ordering the ends keeps min below max even if the derive transform reverses them, e.g.
        // 0.9 and 0.1 give [0.1, 0.9].
        Range inOut = new Range(Math.min(v1,v2),Math.max(v1,v2));
        return base.makeNiceTransformedRange(inOut, nMax, nMin);
    }
}
