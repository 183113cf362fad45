/*
 * Stores a square tridiagonal matrix as three bands and solves linear systems with it by the
 * Thomas algorithm. A new matrix starts as the identity, and callers fill the bands with set
 * before calling solve. Solving works on local arrays, so it leaves the stored bands unchanged.
 */
package com.qualara.vis.util.stats.spline;

class TridiagonalMatrix {
	/**
	 * a is the subdiagonal (a[0] unused), b the diagonal and c the superdiagonal (c[n-1] unused),
	 * each indexed by row.
	 */
	private double[] a,b,c;
	
	TridiagonalMatrix(int n) {
		a = new double[n];
		b = new double[n];
		c = new double[n];
		for (int i = 0; i < b.length; i++) {
			b[i] = 1; // identity
		}
	}
	
	public static TridiagonalMatrix makeIdentity(int n) {
		return new TridiagonalMatrix(n);
	}
	
	/**
	 * Only the three bands can be stored; any other position throws IllegalStateException.
	 */
	public void set(int row, int column, double value) {
		checkBounds(row, column);
		if(row == column)
			b[row] = value;
		else if(column == row - 1) 
			a[row] = value;
		else if(column == row + 1)
			c[row] = value;
		else
			throw new IllegalStateException();
	}

	private void checkBounds(int row, int column) {
		// All three arrays share length n, so a.length is the matrix size.
		if(row < 0 || column < 0 || row >= a.length || column >= a.length)
			throw new ArrayIndexOutOfBoundsException();
	}

	public double get(int row, int column) {
		checkBounds(row, column);
		if(row == column)
			return b[row];
		else if(column == row - 1) 
			return a[row];
		else if(column == row + 1)
			return c[row];
		else
			return 0;
	}

	/**
	 * Treats each row of r as a separate right-hand side and returns one solution per row.
	 */
	public double[][] solve(double[][] r) throws TridiagonalMatrixException {
		double[][] result = new double[r.length][];
		for(int i = 0; i < result.length; i++) {
			result[i] = solve(r[i]);
		}
		return result;
	}
	
	/**
	 * Eliminates without pivoting and throws when a pivot is exactly zero. For example, with
	 * b={2,2}, c[0]=1, a[1]=1 and r={3,3}, the result is first 1.5, then gamma=0.5, beta=1.5 and
	 * result[1]=1, and back-substitution gives result[0]=1.5-0.5·1=1.
	 */
	public double[] solve(double[] r) throws TridiagonalMatrixException {
		int n = b.length;
		double beta;
		double[] gamma = new double[n];
		double[] result = new double[n];

		if (b[0] == 0)
			throw new TridiagonalMatrixException();

		beta = b[0];
		result[0] = r[0] / beta;

		// decomposition and forward substitution
		for (int j = 1; j < n; j++) {
			gamma[j] = c[j - 1] / beta;
			beta = b[j] - a[j] * gamma[j];

			if (beta == 0) {
				throw new TridiagonalMatrixException();
			}

			result[j] = (r[j] - a[j] * result[j - 1]) / beta;
		}

		// backsubstitution
		for (int j = n - 2; j >= 0; j--) {
			// gamma[j+1] is the superdiagonal entry divided by that row's pivot.
			result[j] -= (gamma[j + 1] * result[j + 1]);
		}

		return result;
	}
	
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (int row = 0; row < a.length; row++) {
			for (int column = 0; column < a.length; column++) {
				if(column == row - 1) 
					s.append(a[row]);
				else if(column == row)
					s.append(b[row]);
				else if(column == row + 1)
					s.append(c[row]);
				else
					s.append("0");
				s.append(" ");
			}
			s.append("\n");
		}
		return s.toString();
	}
	
}
