/*
 * Computes a Delaunay triangulation of two- or three-dimensional points by Bowyer–Watson
 * incremental insertion. Points are jittered with a fixed seed, wrapped in a large enclosing
 * simplex, and inserted one at a time. Each insertion deletes every live simplex whose
 * circumsphere holds the point. It then keeps the faces contributed by only one deleted simplex
 * and joins each of them to the point, storing the new circumcenter and squared radius. Simplex
 * slots are recycled through a stack of free indices.
 */
package com.qualara.vis.util.stats;

import java.util.Random;

public class Delaunay
{

	/**
	 * Starting face-list size is SIZE times nDim! rows, and the list grows by SIZE rows when full.
	 */
	private final static int SIZE = 400;
	/**
	 * Enclosing-simplex coordinates lie at -FACTOR or FACTOR*(3*nDim-1) data ranges from the
	 * minimum, which in 2D is -10 and 50 ranges.
	 */
	private final static double FACTOR = 10.;

	private Delaunay()
	{
	}

	/**
	 * Input is indexed [dimension][point]. Each returned row holds nDim+1 point indices. The
	 * circumcenter solve and the three-entry nNewFaces array fit nDim of 2 or 3 only.
	 */
	public static int[][] triangulate(final double[][] fDataArray)
	{

		// The fixed seed makes the jitter, and so the result, repeatable for the same input.
		final Random r = new Random(13);

		final int nDim = fDataArray.length;
		final int nCasesIn = fDataArray.length;
		final int nCases = fDataArray[0].length;
		double dTol = 0;
		final double[][] fMinMax = new double[2][nDim];
		final int nVerticesPerSimplex = nDim + 1;
		final int nVerticesPerFace = nDim - 1;
		int nLastSimplex;
		// The extra nDim+1 columns hold the enclosing simplex vertices, at point indices nCases
		// through nCases+nDim.
		final double[][] fDataCopy = new double[nCasesIn][nCases + nVerticesPerSimplex];
		// Holds the enclosing-vertex offsets first, then is reused as the nDim x (nDim+1) linear
		// system for each circumcenter.
		final double[][] fSimplexes = new double[nDim][nVerticesPerSimplex];
		final int[][] fAdjacentSimplexes;
		final double[][] fCenters;
		boolean bVisited;
		final int[] nNewFaces = new int[3];
		int[][] nFaces;
		int[][] nSimplexes;
		final int[] nUsedSimplexes;
		int nStackPtr;
		int nVertices, k, l, m, i, j, i_old, k_old, nFace;
		int nFaceCapacity;
		final int nMaxSimplexes;
		int nCurrentSimplex;
		int nNewSimplexes;
		double a;
		double fSimplexMax;

		for (i = 0; i < fDataCopy.length; i++)
		{
			System.arraycopy(fDataArray[i], 0, fDataCopy[i], 0, fDataArray[i].length);
		}

		for (i = 0; i < nDim; i++)
		{
			fMinMax[0][i] = Double.POSITIVE_INFINITY;
			fMinMax[1][i] = Double.NEGATIVE_INFINITY;
		}

		// vertices of the enclosing simplex, relative to the data extent
		for (i = 0; i < nDim; i++)
		{
			for (j = 0; j < nVerticesPerSimplex; j++)
				fSimplexes[i][j] = -FACTOR;
			fSimplexes[i][i] = FACTOR * (3 * nDim - 1);
		}

		for (i = 0; i < nCases; i++)
		{
			for (j = 0; j < nDim; j++)
			{
				if (fMinMax[0][j] > fDataCopy[j][i])
					fMinMax[0][j] = fDataCopy[j][i];
				if (fMinMax[1][j] < fDataCopy[j][i])
					fMinMax[1][j] = fDataCopy[j][i];
			}
		}

		fSimplexMax = 0.;
		for (j = 0; j < nDim; j++)
		{
			fMinMax[1][j] -= fMinMax[0][j];
			if (fSimplexMax < fMinMax[1][j])
				fSimplexMax = fMinMax[1][j];
		}
		// With a largest range of 100, dTol is 1e-5, so each coordinate shifts by under 5e-6. A
		// zero range gives no jitter.
		dTol = fSimplexMax * 0.0000001;

		// jitter the points slightly to avoid degenerate configurations
		for (i = 0; i < nCases; i++)
		{
			for (j = 0; j < nDim; j++)
				fDataCopy[j][i] += dTol * (0.5 - r.nextDouble());
		}

		for (i = 0; i < nVerticesPerSimplex; i++)
		{
			for (j = 0; j < nDim; j++)
				fDataCopy[j][nCases + i] = fMinMax[0][j] + fSimplexes[j][i] * fMinMax[1][j];
		}

		// nVertices becomes nDim!, which is 2 in 2D and 6 in 3D.
		for (i = 2, nVertices = 1; i < nVerticesPerSimplex; i++)
			nVertices *= i;
		nFaceCapacity = SIZE * nVertices + 1;
		nSimplexes = new int[nFaceCapacity][nDim];
		// In 2D with 100 points this gives 2*(100+100)=400 simplex slots.
		nMaxSimplexes = nVertices * (nCases + 50 * nVertices);
		// Free-slot stack: entry nStackPtr is the next slot to hand out.
		nUsedSimplexes = new int[nMaxSimplexes];
		for (i = 0; i < nMaxSimplexes; i++)
			nUsedSimplexes[i] = i;
		// Each slot lists a simplex's vertex indices. A negative first entry marks the slot
		// deleted.
		fAdjacentSimplexes = new int[nMaxSimplexes][nVerticesPerSimplex];
		// Columns 0..nDim-1 hold the circumcenter, and column nDim holds the squared radius.
		fCenters = new double[nMaxSimplexes][nVerticesPerSimplex];

		for (j = 0; j < nVerticesPerSimplex; j++)
			fAdjacentSimplexes[0][j] = nCases + j;

		// An infinite radius makes the first inserted point delete slot 0, the enclosing simplex.
		fCenters[0][nVerticesPerFace + 1] = Double.POSITIVE_INFINITY;
		for (j = 0; j < nDim; j++)
			fCenters[0][j] = 0.0;
		nCurrentSimplex = 1;
		// Slot 0 is in use, so the free stack starts at entry 1.
		nStackPtr = 1;
		for (i = 0; i < nCases; i++)
		{
			i_old = -1;
			m = -1;
			nNewSimplexes = 0;
			for (j = 0; j < nCurrentSimplex; j++)
			{
				i_old++;
				// Deleted slots are skipped. Because freed slots are reused, live simplexes can
				// sit anywhere.
				while (fAdjacentSimplexes[i_old][0] < 0)
					i_old++;

				if (insideCircumCircle(fDataCopy, i, fCenters, i_old, fCenters[i_old][nDim]))
				{
					// Pushing the deleted slot back lets this point's new simplexes reuse it.
					nNewSimplexes--;
					nStackPtr--;
					nUsedSimplexes[nStackPtr] = i_old;

					// collect the faces of the removed simplex; a face shared with another removed simplex is dropped
					for (l = 0; l < nVerticesPerSimplex; l++)
					{
						// nNewFaces gets the ascending vertex positions other than l. In 2D, l=1
						// gives [0,2].
						nNewFaces[0] = 0;
						if (nNewFaces[0] == l)
							nNewFaces[0]++;
						for (k = 1; k < nDim; k++)
						{
							nNewFaces[k] = nNewFaces[k - 1] + 1;
							if (nNewFaces[k] == l)
								nNewFaces[k]++;
						}

						bVisited = false;
						// Searching starts once at least nDim+1 faces are stored. Matches compare
						// vertices position by position.
						if (m > nVerticesPerFace)
						{
							k = m;
							for (nFace = 0; nFace <= k; nFace++)
							{
								for (k_old = 0; k_old < nDim; k_old++)
									if (fAdjacentSimplexes[i_old][nNewFaces[k_old]] != nSimplexes[nFace][k_old])
										break;
								if (k_old == nDim)
									break;
							}
							// A repeated face is shared by two deleted simplexes. It is dropped by
							// moving the last face into its row.
							if (nFace <= k)
							{
								bVisited = true;
								System.arraycopy(nSimplexes[k], 0, nSimplexes[nFace], 0, nDim);
								m--;
							}
						}

						if (!bVisited)
						{
							m++;
							// The face list grows to m+SIZE rows, and existing rows are copied by
							// reference.
							if (m >= nFaceCapacity)
							{
								nLastSimplex = nFaceCapacity;
								nFaceCapacity = m + SIZE;
								nFaces = new int[nFaceCapacity][nDim];
								System.arraycopy(nSimplexes, 0, nFaces, 0, nLastSimplex);
								nSimplexes = nFaces;
							}

							for (k = 0; k < nDim; k++)
								nSimplexes[m][k] = fAdjacentSimplexes[i_old][nNewFaces[k]];
						}
					}
					fAdjacentSimplexes[i_old][0] = -1;
				}
			}

			// build a new simplex from each boundary face and the current point
			for (j = 0; j <= m; j++)
			{
				// Row l encodes (v_l - p)·c = (|v_l|^2 - |p|^2)/2, meaning center c is equidistant
				// from face vertex v_l and point p.
				for (l = 0; l < nDim; l++)
				{
					fSimplexes[l][nDim] = 0;
					k_old = nSimplexes[j][l];
					for (k = 0; k < nDim; k++)
					{
						fSimplexes[l][k] = fDataCopy[k][k_old] - fDataCopy[k][i];
						fSimplexes[l][nDim] += fSimplexes[l][k] * (fDataCopy[k][k_old] + fDataCopy[k][i]) / 2.;
					}
				}
				// Cramer's rule: a is the determinant, and each coordinate replaces one column
				// with right-hand-side column nDim.
				if (nDim < 3)
				{
					a = fSimplexes[0][0] * fSimplexes[1][1] - fSimplexes[1][0]
							* fSimplexes[0][1];
					fCenters[nUsedSimplexes[nStackPtr]][0] = (fSimplexes[0][2] * fSimplexes[1][1] - fSimplexes[1][2]
							* fSimplexes[0][1])
							/ a;
					fCenters[nUsedSimplexes[nStackPtr]][1] = (fSimplexes[0][0] * fSimplexes[1][2] - fSimplexes[1][0]
							* fSimplexes[0][2])
							/ a;
				}
				else
				{
					a = fSimplexes[0][0]
							* (fSimplexes[1][1] * fSimplexes[2][2] - fSimplexes[2][1]
									* fSimplexes[1][2])
							- fSimplexes[0][1]
							* (fSimplexes[1][0] * fSimplexes[2][2] - fSimplexes[2][0]
									* fSimplexes[1][2])
							+ fSimplexes[0][2]
							* (fSimplexes[1][0] * fSimplexes[2][1] - fSimplexes[2][0]
									* fSimplexes[1][1]);
					fCenters[nUsedSimplexes[nStackPtr]][0] = (fSimplexes[0][3]
							* (fSimplexes[1][1] * fSimplexes[2][2] - fSimplexes[2][1]
									* fSimplexes[1][2])
							- fSimplexes[0][1]
							* (fSimplexes[1][3] * fSimplexes[2][2] - fSimplexes[2][3]
									* fSimplexes[1][2]) + fSimplexes[0][2]
							* (fSimplexes[1][3] * fSimplexes[2][1] - fSimplexes[2][3]
									* fSimplexes[1][1]))
							/ a;
					fCenters[nUsedSimplexes[nStackPtr]][1] = (fSimplexes[0][0]
							* (fSimplexes[1][3] * fSimplexes[2][2] - fSimplexes[2][3]
									* fSimplexes[1][2])
							- fSimplexes[0][3]
							* (fSimplexes[1][0] * fSimplexes[2][2] - fSimplexes[2][0]
									* fSimplexes[1][2]) + fSimplexes[0][2]
							* (fSimplexes[1][0] * fSimplexes[2][3] - fSimplexes[2][0]
									* fSimplexes[1][3]))
							/ a;
					fCenters[nUsedSimplexes[nStackPtr]][2] = (fSimplexes[0][0]
							* (fSimplexes[1][1] * fSimplexes[2][3] - fSimplexes[2][1]
									* fSimplexes[1][3])
							- fSimplexes[0][1]
							* (fSimplexes[1][0] * fSimplexes[2][3] - fSimplexes[2][0]
									* fSimplexes[1][3])
							+ fSimplexes[0][3]
							* (fSimplexes[1][0] * fSimplexes[2][1] - fSimplexes[2][0]
									* fSimplexes[1][1]))
							/ a;
				}

				// The squared radius is measured from the new point, which lies on the
				// circumsphere.
				fCenters[nUsedSimplexes[nStackPtr]][nVerticesPerFace + 1] = 0.0;
				for (k = 0; k < nDim; k++)
				{
					a = fDataCopy[k][i] - fCenters[nUsedSimplexes[nStackPtr]][k];
					fCenters[nUsedSimplexes[nStackPtr]][nVerticesPerFace + 1] += a * a;
					fAdjacentSimplexes[nUsedSimplexes[nStackPtr]][k] = nSimplexes[j][k];
				}
				// Point i is always stored as the last vertex of each new simplex.
				fAdjacentSimplexes[nUsedSimplexes[nStackPtr]][nVerticesPerFace + 1] = i;
				nStackPtr++;
				nNewSimplexes++;
			}

			// nNewSimplexes is created minus deleted. A point inside one triangle deletes 1 and
			// creates 3, a net +2.
			nCurrentSimplex += nNewSimplexes;

		}

		j = 0;
		// Buffer sized for every live simplex; only kept rows get filled.
		nFaces = new int[nCurrentSimplex][nVerticesPerSimplex];
		i = -1;
		for (k = 0; k < nCurrentSimplex; k++)
		{
			i++;
			while (fAdjacentSimplexes[i][0] < 0)
				i++;
			// skip simplexes whose first vertex belongs to the enclosing simplex
			if (fAdjacentSimplexes[i][0] >= nCases)
				continue;
			System.arraycopy(fAdjacentSimplexes[i], 0, nFaces[j], 0, nVerticesPerSimplex);
			j++;
		}

		// Trims the result to the j kept rows.
		final int[][] s = new int[j][0];
		for (i = 0; i < j; i++)
			s[i] = nFaces[i];

		return s;
	}

	/**
	 * True when the squared distance from point nVector to the center is at most fNorm, so
	 * equality counts as inside. An early break leaves i below the dimension count, which yields
	 * false.
	 */
	private static boolean insideCircumCircle(final double[][] fDataArray, final int nVector, final double[][] fCenters,
			final int nSimplex, final double fNorm)
	{
		double a, b;
		int i;

		b = 0.0;
		for (i = 0; i < fDataArray.length; i++)
		{
			a = fDataArray[i][nVector] - fCenters[nSimplex][i];
			b += a * a;
			if (b > fNorm)
				break;
		}
		return (i == fDataArray.length);
	}
}
