package com.qualara.vis.accelerator.query.group;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Groups the values of one or more {@link Data} instances into rectangular
 * or hexagonal bins, one <code>BinSpec</code> per <code>Dimension</code>.
 * <p>
 * Immutable. Thread-safe. 
 */
@Copyright
public final class RectBinnedGroup extends BinnedGroup<RectDimensionBinning> {
    private final boolean hexBinned;
    private final static Pattern curlyBracketed = Pattern.compile("\\{(.*)\\}");
    private static final String HEX_BIN_ERROR = "Hex binning requires exactly 2 Map entries <Dimension, BinSpec>";

    /**
     * @param dimensionBinSpecs
     *   A Map of BinSpecs. Must contain exactly two BinSpecs when
     *   <code>hexBinned</code> is true.
     * @throws IllegalArgumentException if <code>hexBinned</code> is true and
     *   <code>dimensionBinSpecs</code> contains a number of entries other than two.
     * @throws NullPointerException if <code>dimensionBinSpecs</code> is null
     *   or contains a null key or value
     */
    public RectBinnedGroup(SortedMap<? extends Dimension, ? extends BinSpec> dimensionBinSpecs, boolean hexBinned) {
        // Runs before the hex check, so a null map throws NullPointerException before any size
        // check.
        super(buildDatas(dimensionBinSpecs), buildDimensionBinnings(dimensionBinSpecs));
        // Hex binning needs exactly two dimensions; a hexBinned group with one or three entries is
        // rejected.
        if (hexBinned && dimensionBinSpecs.size() != 2) {
            throw new IllegalArgumentException(HEX_BIN_ERROR);
        }
        this.hexBinned = hexBinned;
    }

    /**
     * @param dimensionBinSpecs A Map of BinSpecs. Must contain exactly two BinSpecs when
     *   <code>hexBinned</code> is true.
     * @throws IllegalArgumentException if <code>hexBinned</code> is true and
     *   <code>dimensionBinSpecs</code> contains a number of entries other than two.
     * @throws NullPointerException if <code>dimensionBinSpecs</code> is null
     *   or contains a null key or value
     */
    public RectBinnedGroup(Map<? extends Dimension,? extends BinSpec> dimensionBinSpecs, boolean hexBinned) {
        // Re-sorts any Map by Dimension; the TreeMap throws NullPointerException on a null map or
        // a null key.
        this(new TreeMap<Dimension,BinSpec>(dimensionBinSpecs), hexBinned);
    }

    /** Constructs a instance binned using the rectangular technique.
     *  @see #RectBinnedGroup(Map, boolean)
     */
    public RectBinnedGroup(Map<? extends Dimension,? extends BinSpec> dimensionBinSpecs) {
        this(dimensionBinSpecs, false);
    }

    /** Convenience constructor for the common case where there is only one Dimension.
     *  @see #RectBinnedGroup(Map, boolean)
     */
    public RectBinnedGroup(Dimension dimension, BinSpec binSpec) {
        // singletonMap accepts nulls, but the TreeMap copy rejects a null dimension and BinSpec
        // access rejects a null spec.
        this(Collections.singletonMap(dimension,binSpec), false);
    }

    /**
     * @return true iff hex binning is used.
     */
    public final boolean isHexBinned() {
        return hexBinned;
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.accelerator.query.group.BinnedGroup#replace(com.qualara.vis.accelerator.query.group.DimensionBinning, int)
     */
    @Override
    protected RectDimensionBinning replace(RectDimensionBinning binning, int sequenceNumber) {
        BinSpec binSpec = binning.getBinSpec();
        // Keeps the same BinSpec and data, so only the output field name changes.
        return new RectDimensionBinning(binSpec.getData(), binSpec, sequenceNumber);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // super compares dimension binnings only; hexBinned must also match.
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof RectBinnedGroup)) {
            return false;
        }
        RectBinnedGroup rectBinnedGroup = (RectBinnedGroup) obj;
        return this.hexBinned == rectBinnedGroup.hexBinned;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hashCode = 17;
        hashCode += (hexBinned ? 1 : 0);
        // Folds in the binnings hash so equal groups hash alike.
        hashCode += (5 * super.hashCode());
        return hashCode;
    }
    
    @Override
    public String toString() {
        String type = this.hexBinned ? "hex" : "bin";
        StringBuilder sb = new StringBuilder(type + "(");
        Map<Dimension, RectDimensionBinning> binnings = getDimensionBinnings();
        String binningAsString = binnings.toString();
        // Strips the outer braces from the map's toString, e.g. "{x=[d,binCount=5]}" gives
        // "bin(x=[d,binCount=5])".
        Matcher matcher = curlyBracketed.matcher(binningAsString);
        if (!matcher.matches()) {
            // Reached only if the map text does not both start with "{" and end with "}".
            throw new IllegalStateException("Did not match " + binningAsString);
        }
        sb.append(matcher.group(1));
        sb.append(")");
        return sb.toString();
    }
    
    private static List<Data> buildDatas(SortedMap<? extends Dimension, ? extends BinSpec> dimensionBinSpecs) {
        // Inputs follow Dimension order, one per entry, including repeats of the same Data.
        List<Data> datas = new ArrayList<Data>(dimensionBinSpecs.size());
        for (Entry<? extends Dimension,? extends BinSpec>  entry : dimensionBinSpecs.entrySet()) {
            BinSpec binSpec = entry.getValue();
            Data data = binSpec.getData();
            datas.add(data);
        }
        return Collections.unmodifiableList(datas);                
    }

    private static SortedMap<Dimension, RectDimensionBinning> buildDimensionBinnings(SortedMap<? extends Dimension,? extends BinSpec> dimensionBinSpecs) {
        SortedMap<Dimension, RectDimensionBinning> dimensionBinnings = new TreeMap<Dimension, RectDimensionBinning>();
        for (Entry<? extends Dimension,? extends BinSpec> entry : dimensionBinSpecs.entrySet()) {
            Dimension dimension = entry.getKey();
            BinSpec binSpec = entry.getValue();
            // Every binning starts with sequence number 1; BinnedGroup renumbers clashes
            // afterwards.
            RectDimensionBinning rectDimensionBinning = new RectDimensionBinning(binSpec.getData(), binSpec);
            dimensionBinnings.put(dimension, rectDimensionBinning);
        }
        return Collections.unmodifiableSortedMap(dimensionBinnings);
    }
}
