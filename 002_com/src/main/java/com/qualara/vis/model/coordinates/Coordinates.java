/*
 * Models a coordinate system as a linked chain in which each node wraps the node before it. The
 * chain ends at a node with no predecessor, such as BaseCoordinates. makeChainedCoordinates turns
 * a specification into the matching node on top of a prior chain, and makeNestedCoordinates adds a
 * nested-dimension node. getTransform walks the chain recursively, joining each node's own base
 * transform to the transform of everything beneath it. The property queries fall through to the
 * chained node unless a subclass overrides them.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.FishEyeTransformSpecification;
import com.qualara.vis.specification.coordinate.FunctionalTransformSpecification;
import com.qualara.vis.specification.coordinate.InsetTransformSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.specification.coordinate.ParallelCoordinatesSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.coordinate.RotationTransformSpecification;
import com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.OurAffineTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

public abstract class Coordinates {
	static public Coordinates makeChainedCoordinates(final Coordinates prior, final CoordinateTransformSpecification spec, final boolean parentTransformed) {
		// The prior chain is required, but the assert only checks this when assertions are
		// enabled.
		assert prior != null;
		if ( spec instanceof TransposeCoordinateSpecification ) {
			return new TransposeCoordinates( prior, ( TransposeCoordinateSpecification ) spec );
		} else if (spec instanceof PolarTransformSpecification ) {
			return new PolarCoordinates( prior, (PolarTransformSpecification) spec );
		} else if (spec instanceof ReflectionCoordinateSpecification ) {
			return new ReflectCoordinates(prior, (ReflectionCoordinateSpecification) spec, parentTransformed);
		} else if (spec instanceof RotationTransformSpecification) {
			return new RotateCoordinates( prior, (RotationTransformSpecification) spec);
		} else if (spec instanceof InsetTransformSpecification ) {
			return new InsetCoordinates(prior, (InsetTransformSpecification) spec);
		} else if (spec instanceof ObliqueCoordinateSpecification ) {
			return new ObliqueCoordinates(prior, (ObliqueCoordinateSpecification) spec);
		} else if (spec instanceof RectangularCoordinateSpecification ) {
			return new RectangularCoordinates(prior, (RectangularCoordinateSpecification) spec);
		} else if (spec instanceof FishEyeTransformSpecification) {
			return new FishEyeCoordinates(prior, (FishEyeTransformSpecification) spec);
		} else if (spec instanceof FunctionalTransformSpecification) {
			return new FunctionalCoordinates(prior, (FunctionalTransformSpecification) spec);
		} else if (spec instanceof MapProjectionSpecification) {
			return new MapCoordinates(prior, (MapProjectionSpecification) spec);
		} else if (spec instanceof ParallelCoordinatesSpecification) {
			return new ParallelCoordinates(prior);
		} else if (spec instanceof SameRatioCoordinateSpecification) {
			return new SameRatioCoordinates(prior, (SameRatioCoordinateSpecification)spec);
		} else {
			// A specification type with no matching node fails here at once instead of yielding a
			// partial chain.
			throw new IllegalStateException("Unimplemented transformation: "+spec);
		}
	}
	/**
	 * Unlike the factory above, this takes no specification. The three angle arguments are
	 * forwarded as the node's lower margin, upper margin and gap, in that order.
	 */
	static public Coordinates makeNestedCoordinates(int axisNumber, int categoryCount,
		Coordinates chained, float leftMarginAngle, float rightMarginAngle, float betweenCategoryAngle) {
		return new NestedDimensionCoordinates(chained, axisNumber, categoryCount, leftMarginAngle, rightMarginAngle, betweenCategoryAngle);
	}
	protected Coordinates(final Coordinates chained) {
		this.chained = chained;
	}
	final public Coordinates getChained() {
		return chained;
	}


	/**
	 * The chained result is computed first, before the skip check, so the whole chain below is
	 * always evaluated. Unless this node is skipped, its base transform is then chained onto that
	 * result. For Polar over Base, Base yields an identity, Polar yields its PolarTransform, and
	 * the result is the polar transform's chain(identity).
	 */
	public Transform getTransform(final Dimension2D labelSize, final Range yMinMax, final Range xMinMax, final AlternatingContext altCtx) {
		Transform rawChained = getChainedTransform( labelSize, yMinMax, xMinMax, altCtx);
		// A skipped node adds nothing of its own. If the chained part is null, an identity
		// transform is returned in its place.
		if (skipBecauseAlternating(altCtx)) {
			if (rawChained==null)
				return new OurAffineTransform();
			return rawChained;
		}
		Transform rawThis = getBaseTransform(labelSize, yMinMax, xMinMax);
		if ( rawChained == null )
			return rawThis;
		return rawThis.chain( rawChained );

	}

	/**
	 * Hook for nodes whose effect applies only to some facets; by default no node is skipped.
	 * ReflectCoordinates overrides it.
	 */
	protected boolean skipBecauseAlternating(AlternatingContext altCtx) {
		return false;
	}

	/**
	 * Asks the predecessor for its full transform. It dereferences chained, so it must not run on
	 * a node built with a null predecessor.
	 */
	Transform getChainedTransform(final Dimension2D labelSize, final Range yMinMax, final Range xMinMax, final AlternatingContext altCtx) {
		return chained.getTransform(labelSize, yMinMax, xMinMax, altCtx);
	}

	/**
	 * Each subclass supplies only its own step here, and getTransform joins it to the rest of the
	 * chain. The label size and both ranges reach every node unchanged.
	 */
	abstract protected Transform getBaseTransform(final Dimension2D labelSize, final Range yMinMax, final Range xMinMax);


	/**
	 * The queries below return the chained node's answer, so a node overrides only what it
	 * changes. The recursion stops at a node that answers for itself, such as BaseCoordinates.
	 */
	public boolean keepSquare() {
		return chained.keepSquare();
	}
	public int getNumDimensions() {
		return chained.getNumDimensions();
	}

	public boolean isXYTransposed() {
		return chained.isXYTransposed();
	}
	public Double getPreferredAspectRatio(double xrange, double yrange) {
		return chained.getPreferredAspectRatio(xrange, yrange);
	}
	public boolean requiresInsideAxes() {
		return chained.requiresInsideAxes();
	}
	public int getWrappingUnits() {
		return chained.getWrappingUnits();
	}

	/**
	 * Returns false here without delegating, so only nodes that override it report true.
	 */
	public boolean isBaseCoordinates() {
		return false;
	}

    public boolean projectsInto2D() {
        return chained.projectsInto2D();
    }

	/**
	 * Predecessor in the chain, set once at construction; it is null only for a chain's end node.
	 */
	private final Coordinates chained;
}
