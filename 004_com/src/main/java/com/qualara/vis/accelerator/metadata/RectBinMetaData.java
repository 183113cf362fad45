package com.qualara.vis.accelerator.metadata;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.query.group.BinSpec;
import com.qualara.vis.util.Copyright;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * Describes a rectangularly binned output.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class RectBinMetaData
	extends BinMetaData {

	private static final String HEX_BIN_ERROR =
		"Hex binning requires exactly 2 entries <Dimension, BinSpec>";

	private final SortedMap<? extends Dimension, ? extends BinSpec> binSpecs;
	private final boolean hexBinned;

	/**
	 * Creates a new metadata instance that describes an output
	 * bound to <code>outputSource</code> and binned by the strategies supplied by
	 * <code>dimensionBinSpecs</code>. If <code>hexBinned</code> is
	 * <code>true</code> <code>dimensionBinSpecs</code> must have exactly two
	 * entries.
	 *
	 * @throws NullPointerException if <code>dimensionBinSpecs</code> is
	 * <code>null</code>
	 * @throws IllegalArgumentException if <code>dimensionBinSpecs</code> is
	 * empty, or <code>hexBinned</code> is <code>true</code> and <code>
	 * dimensionBinSpecs</code> does not contain exactly two entries
	 */
	public RectBinMetaData(
			SourceName outputSource,
			Map<? extends Dimension, ? extends BinSpec> dimensionBinSpecs,
			boolean hexBinned) {

		// A null map fails here on keySet with NullPointerException, and an empty one is rejected
		// by the superclass.
		super(outputSource, dimensionBinSpecs.keySet());

		// Sorted by dimension so it lines up with getDimensions, and copied so the caller's map
		// cannot change it afterwards.
		this.binSpecs = Collections.unmodifiableSortedMap(
			new TreeMap(dimensionBinSpecs));
		this.hexBinned = hexBinned;

		final SortedSet dimensions = getDimensions();
		// If the sorted copies lose different entries, the key set can differ from the dimension
		// set; any mismatch is rejected.
		if (!dimensions.equals(binSpecs.keySet())) {
			throw new IllegalArgumentException("Incorrect binSpecs " + binSpecs +
				" for dimensions: " + dimensions + " " + dimensions);
			}
		// The hex check runs after deduplication, so two keys that compare as equal count as one
		// and fail here.
		if (hexBinned && (dimensions.size() != 2)) {
			throw new IllegalArgumentException(HEX_BIN_ERROR);
			}
		}

	/**
	 * Creates a new metadata instance that describes an output bound to
	 * <code>outputSource</code> and binned over a single
	 * <code>dimension</code> by the strategy described by <code>binSpec</code>.
	 *
	 * @throws NullPointerException if <code>dimension</code> is <code>null</code>
	 */
	public RectBinMetaData(
			SourceName outputSource,
			Dimension dimension,
			BinSpec binSpec) {

		// A single-entry map with hexBinned false always passes the hex check.
		this(
			outputSource,
			Collections.<Dimension, BinSpec>singletonMap(dimension, binSpec),
			false);
		}

	/**
	 * Returns an immutable mapping from {@link Dimension} to the strategy used
	 * to bin the output across that <code>Dimension</code>.
	 */
	public SortedMap<? extends Dimension,? extends BinSpec> getBinSpecs() {
		return binSpecs;
		}

	/**
	 * Returns <code>true</code> if the output is hex binned.
	 */
	public boolean isHexBinned() {
		return hexBinned;
		}

	public String toString() {
		return getDimensions() + "," + binSpecs;
		}

	/**
	 * Returns <code>true</code> if <code>o</code> is an instance of this class
	 * with the same state as this instance.
	 */
	public boolean equals(Object o) {
		// Dimensions are compared by the superclass; only the bin specs are compared here.
		if (!super.equals(o)) {
			return false;
			}
		if (!(o instanceof RectBinMetaData)) {
			return false;
			}
		RectBinMetaData that = (RectBinMetaData) o;
		return this.binSpecs.equals(that.binSpecs);
		}

	public int hashCode() {
		// Folds in the bin specs on top of the superclass hash, which already covers source and
		// dimensions.
		return super.hashCode() * 3 + binSpecs.hashCode() + 61;
		}

	}
