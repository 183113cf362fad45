/*
 * Pairs a BinSpec with the output field that DimensionBinning builds from the data and a sequence
 * number. RectBinnedGroup first builds every binning with sequence 1, then calls replace, which
 * uses the three-argument constructor, for binnings whose output fields collide.
 */
package com.qualara.vis.accelerator.query.group;

import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.util.Copyright;

/**
 * A <code>Data</code>'s <code>BinSpec</code> and <code>outputField</code>.
 * <p>
 * Mutable. Not thread-safe.
 */
@Copyright
public final class RectDimensionBinning extends DimensionBinning {
    private final BinSpec binSpec;

    /**
     * Sequence number 1 adds no suffix to the output field name.
     */
    RectDimensionBinning(Data data, BinSpec binSpec) {
        super(data, 1);
        assert binSpec != null;
        this.binSpec = binSpec;
    }

    /**
     * RectBinnedGroup.replace passes a sequence number of 2 or more, so binnings that share an
     * output field get distinct names.
     */
    RectDimensionBinning(Data data, BinSpec binSpec, int sequenceNumber) {
        super(data, sequenceNumber);
        assert binSpec != null;
        this.binSpec = binSpec;
    }

    public BinSpec getBinSpec() {
        return binSpec;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        hashCode = (hashCode * 3) + (binSpec.hashCode() * 3);
        hashCode += 71;
        return hashCode;
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.accelerator.query.group.DimensionBinning#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Two binnings are equal only if both the output field and the BinSpec's start, width and
        // count match.
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof RectDimensionBinning)) {
            return false;
        }
        RectDimensionBinning rectDimensionBinning = (RectDimensionBinning) obj;
        return this.binSpec.equals(rectDimensionBinning.binSpec);
    }

    @Override
    public String toString() {
        // RectBinnedGroup.toString embeds this text in its "bin(...)" or "hex(...)" output.
        return binSpec.toString();
    }
}
