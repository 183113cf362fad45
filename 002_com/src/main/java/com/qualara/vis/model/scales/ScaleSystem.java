package com.qualara.vis.model.scales;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Locale;

/**
 * Collects the merged scales, the data ranges and the average area under curve
 * of a set of elements sharing a coordinate system.
 */
public class ScaleSystem {

    /**
     * A 0 to 1 linear scale fills dimensions that have no scale. It is null if building it fails.
     */
    private static final Scale defaultScale;

    static {
        DataAccess access =
                DataAccess.makeDouble(new Range(0.0, 1.0), Range.EMPTY, new Format(Locale.getDefault()));
        Scale scale;
        try {
            scale =
                    new Scale(
                            ScaleMethodFactory.makeLinear(), access, 0.0, 0.0, null, NiceRange.EXACT,
                            NiceRange.EXACT, true, false, false);
        } catch (VisualizationException e) {
            scale = null;
        }
        defaultScale = scale;
    }

    private Scale[] scales;
    private Range[] dataRanges;
    private Double areaUnderCurve;
    /**
     * Needed to rebuild the running sum from the current mean whenever another area is added.
     */
    private int numAreasCounted = 0; // number of areas included in the running mean

    /**
     * @return the average area under curve
     */
    public Double getAverageAreaUnderCurve() {
        return areaUnderCurve;
    }

    /**
     * @return the dataRanges
     */
    public Range[] getDataRanges() {
        return dataRanges;
    }

    /**
     * @return the scales
     */
    public Scale[] getScales() {
        return scales;
    }

    /**
     * @param areaUnderCurve the area to include in the mean area under curve
     */
    public void addAreaUnderCurve(Double areaUnderCurve) {

        // Update the mean area under the curve
        if (areaUnderCurve == null) {
            return;
        }
        if (this.areaUnderCurve == null) {
            this.areaUnderCurve = areaUnderCurve;
            numAreasCounted += 1;
        } else {
            // Example: a mean of 2.0 over 3 areas is a sum of 6.0; adding 4.0 gives 10.0 / 4 =
            // 2.5.
            double areaSum = this.areaUnderCurve.doubleValue() * numAreasCounted;
            numAreasCounted += 1;
            this.areaUnderCurve =
                    new Double(
                            (areaSum + areaUnderCurve.doubleValue()) / numAreasCounted);
        }

    }

    /**
     * @param scales the scales to merge into this system
     */
    public void addScales(Scale[] scales, boolean shared) throws VisualizationException {

        // Missing scales are filled with the 0 to 1 default scale; a default scale
        // is replaced as soon as a real scale is added for that dimension.
        if (this.scales == null) {
            // The array is cloned so that filling in defaults does not change the caller's array.
            this.scales = scales.clone();

            for (int i = 0; i < scales.length; i++) {

                if (this.scales[i] == null) {
                    this.scales[i] = defaultScale;
                }
            }

        } else {

            // Every call must pass the same number of dimensions as the first call.
            assert scales.length == this.scales.length; // can not merge different number of scales

            for (int i = 0; i < scales.length; i++) {

                // Identity comparison with the default marks a slot that no real scale has filled
                // yet, so the next real scale replaces it instead of merging with it.
                if (this.scales[i] == null || this.scales[i] == defaultScale) {
                    if (scales[i] == null) {
                        this.scales[i] = defaultScale;
                    } else {
                        this.scales[i] = scales[i];
                    }
                } else {
                    if (scales[i] != null) {
                        this.scales[i] = this.scales[i].merge(scales[i]);
                    }
                }
            }
        }

        // Data ranges start empty so the first union simply takes the scale's data range.
        if (dataRanges == null) {
            dataRanges = new Range[scales.length];

            for (int i = 0; i < dataRanges.length; i++) {
                dataRanges[i] = Range.EMPTY;
            }
        }

        // Scales from shared elements are merged into the scales but add nothing to the data
        // ranges.
        if (!shared) {
            for (int i = 0; i < scales.length; i++) {
                if (scales[i] != null) {
                    dataRanges[i] = dataRanges[i].union(scales[i].getDataRange());
                }
            }
        }

    }

    public void expandXRange(Range range, boolean shared) throws VisualizationException {

        if (scales != null && scales.length > 0)
                {
            // This widens the scale itself for every element; the data range is widened only for
            // elements that are not shared.
            scales[0] = scales[0].expandDataRange(range);
        }
        if (!shared && dataRanges != null) {
            dataRanges[0] = dataRanges[0].union(range);
        }

    }

    public void expandYRange(Range range, boolean shared) throws VisualizationException {

        if (scales != null && scales.length > 1)
               {
            scales[1] = scales[1].expandDataRange(range);
        }
        if (!shared && dataRanges != null) {
            // This assumes dataRanges has at least two entries, which holds once scales with two
            // dimensions have been added.
            dataRanges[1] = dataRanges[1].union(range);
        }

    }

    /**
     * A special second scale cannot carry values, so y falls back to dimension 0.
     */
    public static int getYDimension(Scale[] scales) {
        if (scales.length > 1 && !scales[1].isSpecial()) {
            return 1;
        }
        return 0; // Dimension zero is used as the default when there is no usable second scale.
    }
}
