package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

/**
 * A transform that applies some other transform to the input data supplied by the caller,
 * then replaces one dimension of the result with a dimension of the untransformed input.
 */
public class PartialTransform extends Transform {
	private final Transform originalTransform;
	private final int fromDimension;
	private final int toDimension;

	/**
	 * Construct a new <code>PartialTransform</code> instance.
	 * @param originalTransform The original transform to apply to the caller's input data.
	 * @param fromDimension The dimension of the output array that receives the untransformed values.
	 * @param toDimension The dimension of the original input array whose values are copied.
	 */
	public PartialTransform(Transform originalTransform, int fromDimension, int toDimension) {
		this.originalTransform = originalTransform;
		this.fromDimension = fromDimension;
		this.toDimension = toDimension;
	}
	
	/**
	 * Transform an array. The caller passes an array and this instance applies
	 * the original transform, then restores part of the supplied array.
	 * @param pa Array to be transformed.
	 * @param isBoundary Ignored.
	 * @param isClosed Passed on to the original transform.
	 * @return Transformed point array.
	 */
	@Override
	public PointArray transformArray(PointArray pa, boolean isBoundary, boolean isClosed) {
		// The input is cloned first, because the wrapped transform may modify pa in place.
		PointArray theOriginal = (PointArray) pa.clone();
		// The wrapped transform always receives isBoundary false, so it never performs boundary
		// interpolation.
		pa = originalTransform.transformArray(pa, false, isClosed);
		// A closed shape may come back with its first point appended at the end.
		for(int i = 0; i < pa.length(); i++) {
			pa.set(fromDimension, i, theOriginal.get(toDimension, i % theOriginal.length()));
		}
		return pa;
	}
	
	@Override
	public boolean canClip() {
		return originalTransform.canClip();
	}
}
