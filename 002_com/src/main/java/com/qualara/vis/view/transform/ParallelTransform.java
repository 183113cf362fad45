/*
 * Lays out each point as a polyline across D evenly spaced vertical axes, giving N*D
 * two-dimensional points for N inputs, while the inner axis transform puts all points on one axis.
 * The constructor's count only sets the minimum input coordinate count.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

public class ParallelTransform extends Transform {
  private int dimensions = 5;
  public ParallelTransform(int dimensions) {
    this.dimensions = dimensions;
  }

  @Override
	public PointArray transformArray(PointArray array, boolean isBoundary, boolean isClosed) {
    int D = array.dimensionCount();
    int N = array.length();
    PointArray result = new PointArray(2, N * D);
    for (int i = 0; i < N; i++) {
      for (int j = 0; j < D; j++) {
        // Axis j sits at the middle of its slot, so with D = 4, axis 1 is at x = 0.375.
        result.set(0, i*D+j, (j+.5f) / D);
        result.set(1, i*D+j, array.get(j, i));
      }
    }
		return result;
	}

	@Override
	public int getMinimumInputCoordinateCount(int dimensions) {
    return this.dimensions;
  }

  public Transform getAxisVersion(int dim) {
    return new ForAxisTransform(dim);
  }

  private final class ForAxisTransform extends Transform {
    private final int dim;

    private ForAxisTransform(int dim) {
      this.dim = dim;
    }

    @Override
    public PointArray transformArray(PointArray array, boolean isBoundary, boolean isClosed) {
      float x = (dim + .499f) / array.dimensionCount();
      int N = array.length();
      for(int i = 0; i < N; i++) {
        // The y values are copied before x is written, so when dim is 0 its values are read before
        // they are overwritten.
        array.set(1, i, array.get(dim, i));
      }
      for(int i = 0; i < N; i++) {
        array.set(0, i, x);
      }
      return array;
    }

    @Override
    public int getMinimumInputCoordinateCount(int dimensions) {
      return ParallelTransform.this.dimensions;
    }
  }
}
