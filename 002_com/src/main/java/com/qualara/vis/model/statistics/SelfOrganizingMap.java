/*
 * Places each row on a 20 by 20 self-organizing map and writes the centre of its best-matching
 * cell, in unit-square coordinates, into output columns 0 and 1. A single trailing column is read
 * as strings and turned into sorted number sets, and the map is seeded from randomly chosen rows.
 * Several trailing columns are scaled, normalised to unit length, and the map is seeded from the
 * first two principal components. Training repeatedly picks a random row, finds its best cell, and
 * pulls nearby cells towards it with a shrinking neighbourhood. The map, the sparse flag and the
 * fixed-seed Random are instance state, so later calls continue the random sequence.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.DataNotCategoricalException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.util.stats.BasicStats;
import com.qualara.vis.util.stats.PrincipalComponents;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Random;

public class SelfOrganizingMap extends PositionStatistic
{
	/**
	 * Grid side length. Cell i maps to (i + 0.5) / N, so cell 0 gives 0.025 and cell 19 gives
	 * 0.975.
	 */
	final int N = 20;

	final Random random = new Random(13);
	private final MAPV[][] map = new MAPV[N][N];

	private boolean sparse;
	
	public SelfOrganizingMap()
	{
		super(INITIALIZE_NONE, false, true);
	}

	public int getAddedDimensionCount()
	{
		return 2;
	}

	public ResultDomain[] getResultRange(DataSubset data, double areaUnderCurve, Scale[] scales)
			throws VisualizationException
	{
		ResultDomain[] resultDomains = super.getResultRange(data, areaUnderCurve, scales);
		// Both added coordinates are cell centres within the unit range, whatever the data values.
		resultDomains[0] = new ResultDomain(Range.UNIT, false);
		resultDomains[1] = new ResultDomain(Range.UNIT, false);
		return resultDomains;
	}

	public SubGraph compute(DataSubset subset, Scale[] scales, Double areaUnderCurve,
			Cases originalCases) throws DataNotCategoricalException
	{
		// k counts the columns after those covered by scales; exactly one such column selects the
		// string-based sparse path.
		int k = subset.getDimensionCount() - scales.length;
		if (k == 1)
		{
			sparse = true;
		}
		else
		{
			sparse = false;
		}
		double[][] matrix;
		if (sparse) // SPARSE IS FOR TEXT DATA
		{
			String[] strings = subset.getStrings()[scales.length];
			if (strings == null)
			{
				throw new DataNotCategoricalException("single statistic", "SelfOrganizingMap");
			}
			matrix = makeSparseMatrix(strings);
			initializeMapFromSparse(matrix);
		}
		else
		// DENSE IS FOR NUMERIC DATA
		{
			double[][] data = new double[k][];
			for (int i = 0; i < data.length; i++)
			{
				data[i] = subset.getData()[i + scales.length];
			}
			initializeMap(data, subset);
			matrix = makeCanonicalMatrix(data);
		}
		int M = matrix.length;
		int[] bmu = new int[2];
		final int MAX_ITERS;
		if (sparse)
		{
			// The training budget grows with the row count up to a cap. For example, 50 numeric
			// rows give min(20000, 10000) = 10000 iterations.
			MAX_ITERS = Math.min(200, M * 20);
		}
		else
		{
			MAX_ITERS = Math.min(20000, M * 200);
		}

		long start = System.currentTimeMillis();
		for (int iterations = 0; iterations < MAX_ITERS; iterations++)
		{
			int i = random.nextInt(M);
			double[] vector = matrix[i];

			setBMU(vector, bmu);

			// The progress fraction runs from 0 to just under 1 and shrinks both the learning rate
			// and the neighbourhood.
			updateMap(vector, bmu, iterations / (double) MAX_ITERS);
		}
		System.out.println("time = " + (System.currentTimeMillis() - start));
		// The outer array is cloned so columns 0 and 1 can be replaced without touching the
		// subset; the other columns are shared references.
		double[][] results = subset.getData().clone();
		results[0] = new double[M];
		results[1] = new double[M];

		for (int i = 0; i < M; i++)
		{
			setBMU(matrix[i], bmu);
			results[0][i] = (bmu[0] + .5) / N;
			results[1][i] = (bmu[1] + .5) / N;
		}
		PointSubGraph subgraph = new PointSubGraph(results, subset.getWeights(), subset
				.getCases());
		// A mesh spacing of 0.05 equals 1 / N, the width of one cell.
		subgraph.setMesh(Mesh.makeRectangularMesh(new double[] { 0.05, 0.05 }));
		return subgraph;
	}

	/**
	 * Picks random elements from matrix, and puts them in the map.
	 */
	private void initializeMapFromSparse(double[][] matrix)
	{
		int n = 0;
		for (int i = 0; i < map.length; i++)
		{
			MAPV[] row = map[i];
			for (int j = 0; j < row.length; j++)
			{
				// A row may seed several cells. An empty matrix makes nextInt throw, because its
				// bound must be positive.
				row[j] = new MAPV(matrix[random.nextInt(matrix.length)]);
			}
		}
	}

	private double[][] makeSparseMatrix(String[] strings)
	{
		double[][] result = new double[strings.length][];

		for (int i = 0; i < strings.length; i++)
		{
			result[i] = StringUtilities.toDoubleArray(strings[i], ';');
			// Sorting is required because IndexedWeights looks up indices with a binary search.
			Arrays.sort(result[i]);
		}
		return result;
	}

	private void initializeMap(double[][] data, DataSubset subset)
	{
		PrincipalComponents pca = new PrincipalComponents(data, subset.getWeights());
		double[] x = pca.getVectors()[0];
		double[] y = pca.getVectors()[1];
		for (int i = 0; i < map.length; i++)
		{
			MAPV[] mapvs = map[i];
			for (int j = 0; j < mapvs.length; j++)
			{
				// Cell (i, j) becomes (i - 10) times the first component plus (j - 10) times the
				// second, so the grid spans -10 to 9 along each component.
				mapvs[j] = new MAPV(x, (i - N / 2.0), y,( j - N / 2.0));
			}
		}
	}

	private double[][] makeCanonicalMatrix(double[][] data)
	{
		BasicStats stats = new BasicStats(data, null);
		// The result is transposed: one row per case and one column per input dimension.
		double[][] result = new double[data[0].length][data.length];
		for (int i = 0; i < data.length; i++)
		{
			Range range = stats.getRange(i);
			double mean = range.toZeroOne(stats.getMean(i)) - .5;
			double[] doubles = data[i];
			for (int j = 0; j < doubles.length; j++)
			{
				double v = doubles[j];
				if (Double.isNaN(v))
				{
					result[j][i] = mean;
				}
				else
				{
					// Values are scaled per dimension into -0.5..0.5; a NaN takes the mean's
					// position instead.
					result[j][i] = range.toZeroOne(v) - .5;
				}
			}
		}
		for (int rowIndex = 0; rowIndex < result.length; rowIndex++)
		{
			double[] row = result[rowIndex];
			// Each case row is divided by its Euclidean length, giving unit-length vectors.
			double size = getLength(row);
			for (int i = 0; i < row.length; i++)
			{
				row[i] /= size;
			}
		}
		return result;
	}

	private double getLength(double[] row)
	{
		double d = 0;
		for (int i = 0; i < row.length; i++)
		{
			d += row[i] * row[i];
		}
		return Math.sqrt(d);
	}

	private void updateMap(double[] vector, int[] bmu, double percent)
	{
		// The learning rate falls from 1 towards 0.5. At the start sigma2 = 400 / 2 = 200, the
		// cutoff squared distance is ln(10) * 200 ≈ 460.5 and the window radius is 21, which
		// covers the whole grid. At 0.9 progress sigma2 = 2 and the radius shrinks to 2.
		double alpha = 1.0 / (percent + 1);
		double sigma2 = (1 - percent) * (1 - percent) * N * N / 2.0;
		double criticalD2 = -Math.log(.1) * sigma2;
		int criticalD = (int) Math.sqrt(criticalD2);
		int ilow = Math.max(0, bmu[0] - criticalD);
		int ihigh = Math.min(N, bmu[0] + criticalD + 1);
		int jlow = Math.max(0, bmu[1] - criticalD);
		int jhigh = Math.min(N, bmu[1] + criticalD + 1);

		for (int i = ilow; i < ihigh; i++)
		{
			for (int j = jlow; j < jhigh; j++)
			{
				double d2 = Point2D.distanceSq(i, j, bmu[0], bmu[1]);
				// Cells are updated only where exp(-d2 / sigma2) exceeds 0.1, which matches the
				// cutoff derived from -ln(0.1).
				if (d2 < criticalD2)
				{
					double theta = d2 == 0.0 ? 1.0 : Math.exp(-d2 / sigma2);
					if (sparse)
					{
						map[i][j].updateSparse(vector, theta * alpha);
					}
					else
					{
						map[i][j].update(vector, theta * alpha);
					}
				}
			}
		}
	}

	/**
	 * Finds the cell with the smallest distance to the vector. An equal distance replaces the
	 * current best with probability one half, so ties are broken randomly.
	 */
	private void setBMU(double[] vector, int[] bmu)
	{
		bmu[0] = 0;
		bmu[1] = 0;
		double bestD = Double.POSITIVE_INFINITY;
		for (int i = 0; i < map.length; i++)
		{
			MAPV[] row = map[i];

			for (int j = 0; j < row.length; j++)
			{
				MAPV mapv = row[j];
				double d = sparse ? mapv.sparseV.distance2(vector) : distance2(mapv.v, vector);
				if (d < bestD || (d == bestD && random.nextBoolean()))
				{
					bestD = d;
					bmu[0] = i;
					bmu[1] = j;
				}
			}
		}
	}

	private double distance2(double[] x, double[] y)
	{
		double d = 0;
		for (int i = 0; i < x.length; i++)
		{
			d += (x[i] - y[i]) * (x[i] - y[i]);
		}
		return d;
	}

	/**
	 * One grid cell. It holds either a dense vector v or sparse weights, never both, and the
	 * sparse flag decides which one is used.
	 */
	private final class MAPV
	{
		private final double[] v;
		private final IndexedWeights sparseV;

		private MAPV(double[] v1, double w1, double[] v2, double w2)
		{
			v = new double[v1.length];
			for (int i = 0; i < v.length; i++)
			{
				v[i] = w1 * v1[i] + w2 * v2[i];
			}
			sparseV = null;
		}

		private MAPV(double[] a)
		{
			sparseV = new IndexedWeights(a);
			v = null;
		}

		/**
		 * Moves each component a fraction factor of the way towards d; a factor of 1 lands exactly
		 * on d.
		 */
		void update(double[] d, double factor)
		{
			for (int i = 0; i < v.length; i++)
			{
				v[i] += factor * (d[i] - v[i]);
			}
		}

		void updateSparse(double[] d, double factor)
		{
			sparseV.update(d, factor);
		}
	}

	/**
	 * A sparse vector stored as sorted indices with weights.
	 * totalWeightSquared tracks the sum of the squared weights.
	 */
	private static final class IndexedWeights
	{
		/**
		 * This N shadows the grid size. Arrays start with room for 200 entries and grow to n if a
		 * row has more.
		 */
		private static final int N = 100;

		int[] indices = new int[2 * N];

		double[] weights = new double[2 * N];
		double totalWeightSquared;
		int n;

		/**
		 * Expects indices in sorted order; every index starts at weight 1, so the sum of squared
		 * weights starts at n.
		 */
		private IndexedWeights(double[] a)
		{
			n = a.length;
			if (n > indices.length)
			{
				indices = new int[n];
				weights = new double[n];
			}
			totalWeightSquared = n;
			for (int i = 0; i < n; i++)
			{
				indices[i] = (int) a[i];
				weights[i] = 1;
			}
		}

		/**
		 * Only weights of indices already present grow; indices in d that are absent are ignored,
		 * so the index set never changes. For example, weight 1 with factor 0.5 adds 2.25 - 1 =
		 * 1.25 to the squared total.
		 */
		private void update(double[] d, double factor)
		{
			for (int i = 0; i < d.length; i++)
			{
				int u = (int) d[i];
				int index = search(u);
				if (index >= 0)
				{
					double weight = weights[index];
					totalWeightSquared += (weight + factor) * (weight + factor) - weight * weight;
					weights[index] += factor;
				}
			}
		}

		/**
		 * Subtracts from the squared total the squared weights of the indices shared with y, then
		 * returns the remainder squared over the total. For example, weights 1 on {1, 2, 3}
		 * against y = {2, 5} give 3 - 1 = 2 and a result of 4 / 3.
		 */
		public double distance2(double[] y)
		{
			double d = totalWeightSquared;
			for (int i = 0; i < y.length; i++)
			{
				int u = (int) y[i];
				int index = search(u);
				if (index >= 0)
				{
					d -= weights[index] * weights[index];
				}
			}
			return d * d / totalWeightSquared;
		}

		private int search(int target)
		{
			// Searches only the first n entries and returns a negative value when the index is
			// absent.
			return Arrays.binarySearch(indices, 0, n, target);
		}
	}
}
