package com.qualara.vis.util;

import com.qualara.vis.model.scales.EndpointMethod;

@Copyright("Copyright Example Corp.")
public class RangeExpander {


    private EndpointMethod lowerMethod;
    private EndpointMethod upperMethod;

    public RangeExpander(EndpointMethod lowerMethod, EndpointMethod upperMethod) {
        assert lowerMethod != null;
        assert upperMethod != null;
        this.lowerMethod = lowerMethod;
        this.upperMethod = upperMethod;
    }

    /**
     *
     * @param range range to expand. 
     * Empty ranges, ranges of zero width and ranges with both endpoints
     * unspecified are returned unchanged.
     * Otherwise both lower and upper endpoints are expanded according to the
     * respective endpoint method.
     */
    public Range expand(Range range) {
        // Empty is checked first, since getRange on an empty range is NaN and the width test below
        // would not catch it.
        if (range.isEmpty()) {
            return range;
        }
        // A range with one unspecified endpoint has NaN width, fails this test and falls through
        // to the NaN check below.
        if (range.getRange() == 0) {
            return range;
        }
        // With just one endpoint unspecified the range is still expanded; the endpoint methods
        // receive a NaN bound.
        if (Double.isNaN(range.getMin()) && Double.isNaN(range.getMax())) {
            return range;
        }
        // The endpoint methods may return NaN or move the bounds past each other; the constructor
        // then yields an unspecified bound or the empty range.
        return new Range(lowerMethod.makeLower(range), upperMethod.makeUpper(range));
    }
}
