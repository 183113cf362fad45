/*
 * Adds a reflection along one axis to a coordinate chain, optionally only on alternate facets.
 * When alternating, the node doubles the chain's wrapping units. Through skipBecauseAlternating it
 * leaves every other facet unreflected, and Coordinates.getTransform then passes the chained
 * transform through unchanged for those facets.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.ReflectionTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

public class ReflectCoordinates  extends Coordinates {
	public ReflectCoordinates(Coordinates chained, ReflectionCoordinateSpecification spec, boolean parentTransformed) {
		super(chained);
		this.parentTransformed = parentTransformed;
		// X, Y and Z map to 0, 1 and 2. Any other value, including null, reflects axis 0.
		if (spec.getDimension()==DimensionType.X) {
			this.dimension = 0;
		} else if (spec.getDimension()==DimensionType.Y) {
			this.dimension = 1;
		} else if (spec.getDimension()==DimensionType.Z) {
			this.dimension = 2;
		} else {
			this.dimension = 0;
		}
		this.alternating = ParameterUtil.get( spec.getAlternating(), false);
	}
	/**
	 * Only the last facet index counts. When the parent splits on x, odd indices are skipped.
	 * Otherwise even indices are skipped when parentTransformed is true and odd ones when it is
	 * false. For example, index 3 with no x split and parentTransformed true gives 3%2==0, which
	 * is false, so facet 3 is reflected. When alternating, altCtx must be non-null with a
	 * non-empty index array.
	 */
	protected boolean skipBecauseAlternating(AlternatingContext altCtx) {
		if (alternating) {
			int [] facetIndices = altCtx.getIndices();
			if (altCtx.isParentSplitOnX())
				return facetIndices[facetIndices.length-1]%2==1;
			else
				return facetIndices[facetIndices.length-1]%2==(parentTransformed?0:1);
		} else {
			return super.skipBecauseAlternating(altCtx);
		}
	}

	/**
	 * Alternating doubles the chained count, so 1 becomes 2.
	 */
	@Override
	public int getWrappingUnits() {
		if (alternating)
			return 2*super.getWrappingUnits();
		else
			return super.getWrappingUnits();
	}

	@Override
	public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
		return new ReflectionTransform(dimension);
	}

	private final int dimension;
	private final boolean alternating;
	final private boolean parentTransformed;
}
