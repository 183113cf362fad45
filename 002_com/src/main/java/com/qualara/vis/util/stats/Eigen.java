package com.qualara.vis.util.stats;

import com.qualara.vis.util.Copyright;

/**
 * Eigensystem solvers for symmetric and generalized symmetric problems.
 */
@Copyright("\r\n\r\n"
		+ "Licensed Materials - Property of Examplesoft\r\n\r\n"
		+ "Examplesoft Products: Visualization Platform\r\n\r\n"
		+ "(C) Copyright Examplesoft Ltd. 2003, 2011\r\n\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public final class Eigen{
	/**
	 * Solve the eigensystem for symmetric matrix a. Assumes matrix a is
	 * symmetric, only the lower triangular portion of the matrix is referenced.
	 * 
	 * <pre>
	 *  Ax=(lambda)x
	 * </pre>
	 * 
	 * @param a symmetric matrix
	 * @param vector vector in which to return eigenvectors in columns
	 * @param values vector in which to return eigenvalues
	 */
	public static final void eigenSymmetric(final double[][] a,
			final double[][] vector, final double[] values)
	{
		// Off-diagonal workspace shared by tred2 and imtql2, sized like values, so values.length
		// sets the order n and a and vector must be at least n by n.
		double[] e = new double[values.length];
		tred2(a, vector, values, e);
		// The convergence code returned by imtql2 is dropped, so a caller cannot tell an
		// unconverged run from a good one; values still come back sorted descending.
		imtql2(vector, values, e);
	}

	/**
	 * Solve the generalized eigensystem for symmetric matrices a and b. Only
	 * the lower triangular portion of the matrix is referenced.
	 * 
	 * <pre>
	 *  Ax=(lambda)Bx
	 * </pre>
	 * 
	 * Returns without computing anything when the square of a diagonal element
	 * of matrix b becomes too small during the Cholesky decomposition of b.
	 * 
	 * @param a symmetric matrix A
	 * @param b symmetric matrix B
	 * @param vector vector in which to return eigenvectors in columns
	 * @param values vector in which to return eigenvalues
	 */
	public static final void eigenAsymmetric(final double[][] a,
			final double[][] b, final double[][] vector, final double[] values)
	{
		int n = values.length;
		double[] c = new double[n];
		double[] e = new double[n];

		// reduc overwrites a with the reduced problem and b with its Cholesky factor, so both
		// inputs are destroyed; on failure values and vector are left as the caller passed them.
		boolean isFailed = reduc(a, b, c);
		if (isFailed)
		{
			return;
		}
		tred2(a, vector, values, e);
		imtql2(vector, values, e);
		// Eigenvectors of the reduced problem are mapped back through the Cholesky factor left in
		// b and the diagonal kept in c.
		rebak(b, c, vector);
	}

	/**
	 * Householder reduction of the symmetric matrix a to tridiagonal form.
	 * The diagonal is returned in d, the off-diagonal in e and the
	 * transformation in z.
	 */
	private static final void tred2(final double[][] a, final double[][] z,
			final double[] d, final double[] e)
	{
		final int n = d.length;
		int i, j, k, l, jp1;
		double f, g, h, hh, scale;

		/* Initialize z_ij, the format for the computation is 
		   row index first, then column. Hence, we skip the
		   transpose and take the lower triangular portion of
		   a to z. */
		for (j = 0; j < n; j++)
			for (i = 0; i <= j; i++)
				z[j][i] = a[j][i];

		if (n > 1)
		{
			for (i = n - 1; i > 0; i--)
			{
				l = i - 1;
				h = scale = 0.0;
				if (l > 0)
				{
					for (k = 0; k <= l; ++k)
						scale += Math.abs(z[i][k]);
				}

				// A zero row scale means the row is already reduced; h stays 0, which later makes
				// d[i] == 0 skip the accumulation for this column.
				if (scale == 0.0)
					e[i] = z[i][l];
				else
				{
					for (k = 0; k <= l; ++k)
					{
						z[i][k] /= scale;
						h += z[i][k] * z[i][k];
					}
					f = z[i][l];
					// The sign of g is chosen opposite to f so that f - g adds magnitudes and
					// avoids cancellation.
					g = (f < 0 ? Math.sqrt(h) : -Math.sqrt(h));
					e[i] = scale * g;
					h -= f * g;
					z[i][l] = f - g;
					f = 0.0;

					for (j = 0; j <= l; ++j)
					{
						// From here the upper triangle of z holds the Householder vector divided
						// by scale*h, reused when accumulating the transformation below.
						z[j][i] = z[i][j] / (scale * h); // now z is stored with
														 // column index first
														 // and z[0][] is the last
														 // row.
						g = 0.0;
						for (k = 0; k <= j; ++k)
							g += z[j][k] * z[i][k];
						jp1 = j + 1;
						if (l >= jp1)
						{
							for (k = jp1; k <= l; ++k)
								g += z[k][j] * z[i][k];
						}
						e[j] = g / h;
						f += e[j] * z[i][j];
					}
					hh = f / (h + h);
					for (j = 0; j <= l; ++j)
					{
						f = z[i][j];
						g = e[j] - hh * f;
						e[j] = g;
						for (k = 0; k <= j; ++k)
						{
							z[j][k] = z[j][k] - f * e[k] - g * z[i][k];
						}
					}
					for (k = 0; k <= l; ++k)
						z[i][k] *= scale;
				}
				d[i] = h;
			}
		}
		// e[0] has no off-diagonal partner; imtql2 shifts e down by one, so e[i] couples rows i-1
		// and i.
		d[0] = e[0] = 0.0;
		for (i = 0; i < n; i++)
		{
			l = i - 1;
			// d[i] still holds h from the reduction; zero means no reflection was applied at step
			// i.
			if (d[i] != 0)
			{
				for (j = 0; j <= l; ++j)
				{
					g = 0.0;
					for (k = 0; k <= l; ++k)
						g += z[i][k] * z[k][j];
					for (k = 0; k <= l; ++k)
						z[k][j] -= g * z[k][i];
				}
			}
			d[i] = z[i][i];
			z[i][i] = 1.0;
			if (l >= 0)
			{
				for (j = 0; j <= l; ++j)
				{
					z[i][j] = 0.0;
					z[j][i] = 0.0;
				}
			}
		}
	}

	/**
	 * Implicit QL iteration on the tridiagonal matrix given by d and e,
	 * accumulating the transformations in z.
	 * 
	 * @return 0 on success, otherwise the index of the eigenvalue that did not
	 *         converge within MAX_IT iterations
	 */
	private static final int imtql2(final double[][] z, final double[] d,
			final double[] e)
	{
		int MAX_IT = 30;
		int n = d.length;
		int l, lm, m, mml;
		double b, c, f, g, p, r, s, tst1;
		if (n == 1)
			return 0;
		for (int i = 1; i < n; i++)
			e[i - 1] = e[i];

		// After the shift e[m] couples d[m] and d[m+1]; the last slot is a zero sentinel that
		// stops the split search.
		e[n - 1] = 0.0;
		/*     This changes the shift {0, 1, 2, ..., n-1} into {-1, 0, 1, ..., n-2}*/
		for (l = 0; l < n; l++)
		{
			lm = l + 1;
			for (int it = 0;;)
			{
				for (m = l; m < n; m++)
				{
					if (m == n - 1)
						break;
					tst1 = Math.abs(d[m]) + Math.abs(d[m + 1]);
					// An off-diagonal below 1e-15 of its neighbouring diagonal sum is treated as
					// zero, splitting the matrix at m.
					if (Math.abs(e[m]) <= 1e-15d * tst1)
						break;
				}
				if (m == l)
					break;
				// Gives up after 30 sweeps on one eigenvalue and returns its index l; earlier
				// eigenvalues are converged but nothing is sorted.
				if (it == MAX_IT)
					return l;
				it += 1;
				// Wilkinson-style shift from the leading 2x2 block; sqrt(g*g+1) with the sign of g
				// keeps the denominator away from zero.
				g = (d[lm] - (p = d[l])) / (2.0 * e[l]);
				r = Math.sqrt(g * g + 1.0);
				g = d[m] - p + e[l] / (g + (g < 0 ? -r : r));
				s = c = 1.0;
				p = 0.0;
				mml = m - l;

				for (int i = 1; i <= mml; ++i)
				{
					int mmi = m - i;
					int mmi1 = mmi + 1;
					f = s * e[mmi];
					b = c * e[mmi];
					// Each plane rotation divides by the larger of f and g so r stays between 1
					// and sqrt(2) and nothing overflows.
					if (Math.abs(f) >= Math.abs(g))
					{
						c = g / f;
						r = Math.sqrt(c * c + 1.0);
						e[mmi1] = f * r;
						c *= (s = 1.0 / r);
					} else
					{
						s = f / g;
						r = Math.sqrt(s * s + 1.0);
						e[mmi1] = g * r;
						s *= (c = 1.0 / r);
					}
					f = d[mmi1] - p;
					g = (d[mmi] - f) * s + 2.0 * c * b;
					d[mmi1] = f + (p = s * g);
					g = c * g - b;
					for (int jrow = 0; jrow < n; ++jrow)
					{
						f = z[jrow][mmi1];
						z[jrow][mmi1] = s * z[jrow][mmi] + c * f;
						z[jrow][mmi] = c * z[jrow][mmi] - s * f;
					}
				}
				d[l] -= p;
				e[l] = g;
				e[m] = 0.0;
			}

		}
		// Sorts eigenvalues descending and carries the eigenvector columns of z along.
		eigsort(d, z, null);
		return 0;
	}

	/**
	 * Shell sort (gaps j = 3*j+1) of the eigenvalues in descending order,
	 * swapping the matching columns of v1 and v2 when they are not null.
	 */
	private static final void eigsort(final double[] values,
			final double[][] v1, final double[][] v2)
	{
		int n = values.length;
		int i, k, ik;
		double p;
		int j = 1;

		// Gap sequence 1, 4, 13, 40...; for n = 10 the loop stops at 13 and the first pass uses
		// gap 4.
		while (j <= n)
			j = 3 * j + 1;

		while (j > 2)
		{
			j /= 3;
			k = n - j;
			for (i = 0; i < k; i++)
			{
				int l = i;
				// NaN values count as smaller than everything, so they sink to the end.
				while (l >= 0 && (values[l] < values[l + j] || Double.isNaN(values[l])))
				{
					ik = l + j;
					p = values[l];
					values[l] = values[ik];
					values[ik] = p;
					if (v1 != null)
						for (int jrow = 0; jrow < n; ++jrow)
						{
							p = v1[jrow][l];
							v1[jrow][l] = v1[jrow][ik];
							v1[jrow][ik] = p;
						}
					if (v2 != null)
						for (int jrow = 0; jrow < n; ++jrow)
						{
							p = v2[jrow][l];
							v2[jrow][l] = v2[jrow][ik];
							v2[jrow][ik] = p;
						}
					l -= j;
				}
			}
		}
	}

	/**
	 * Reduction of generalized symmetric eigen problem to ordinary symmetric
	 * eigen problem, using the Cholesky decomposition of b.
	 * 
	 * @param a Coefficient matrix
	 * @param b Variance covariance matrix
	 * @param c output vector
	 * @return true if a diagonal element of b falls below 1e-15 during the
	 *         decomposition, in which case the reduction is abandoned
	 */
	private static final boolean reduc(final double[][] a, final double[][] b,
			final double[] c)
	{
		final int n = a.length;
		double p, q, st;
		int i, j, k;

		c[0] = b[0][0];
		for (i = 1; i < n; ++i)
		{
			// Only the upper triangle of b is read as input; it is copied to the lower triangle
			// and the strict upper part below each diagonal entry is cleared.
			b[i][0] = b[0][i]; // transpose to row first
			// c saves the original diagonal of b, which the factorisation overwrites; afterwards
			// the original diagonal is restored into b and c holds the Cholesky diagonal.
			c[i] = b[i][i];
			for (j = i + 1; j < n; ++j)
			{
				b[j][i] = 0.0;
			}
		}
		for (k = 0; k < n - 1; ++k)
		{

			// A non-positive or tiny pivot means b is not positive definite enough; b and c are
			// left partly modified.
			if (b[k][k] < 1.e-15)
			{
				return true;
			}
			p = Math.sqrt(b[k][k]);
			b[k][k] = c[k];
			c[k] = p;
			for (i = k + 1; i < n; ++i)
			{
				b[i][k] /= p;
				b[i][k + 1] -= b[k + 1][k] * b[i][k];
			}
			for (j = k + 2; j < n; ++j)
			{
				b[j][k + 1] += b[k + 1][j];
				q = -b[j][k];
				for (i = j; i < n; ++i)
				{
					b[i][j] += q * b[i][k];
				}
			}
		}
		if (b[n - 1][n - 1] < 1.e-15)
		{
			return true;
		}
		p = Math.sqrt(b[n - 1][n - 1]);
		b[n - 1][n - 1] = c[n - 1];
		c[n - 1] = p;
		// Forward substitution forms L^-1 A in the lower triangle of a; the next loop applies L^-T
		// to give the symmetric reduced matrix.
		for (i = 0; i < n; ++i)
		{
			q = c[i];
			for (j = i; j < n; ++j)
			{
				st = a[i][j];
				for (k = 0; k < i; ++k)
				{
					st -= b[i][k] * a[j][k];
				}
				a[j][i] = st / q;
			}
		}

		for (i = 0; i < n; ++i)
		{
			for (j = i; j < n; ++j)
			{
				st = a[j][i];
				for (k = i; k < j; ++k)
				{
					st -= a[k][i] * b[j][k];
				}
				for (k = 0; k < i; ++k)
				{
					st -= a[i][k] * b[j][k];
				}
				a[j][i] = st / c[j];
			}
		}
		return false;
	}

	/**
	 * Backsolve the eigen vector q3 for the generalized eigen problem Ax=(lambda)Bx.
	 */
	private static final void rebak(final double[][] a, final double[] c,
			final double[][] q3)
	{
		final int n = c.length;
		double st;

		for (int i = 0; i < n; ++i)
		{
			for (int k = n - 1; k >= 0; --k)
			{
				st = q3[k][i];
				for (int j = k + 1; j < n; ++j)
					st -= a[j][k] * q3[j][i];
				// Back substitution with L^T, whose diagonal is in c and strict lower part in a,
				// recovering x = L^-T y for each column i.
				q3[k][i] = st / c[k];
			}
		}
	}
}
