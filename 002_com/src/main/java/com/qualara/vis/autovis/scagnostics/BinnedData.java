package com.qualara.vis.autovis.scagnostics;

/**
 * The filled hexagon bins of a scatterplot: the mean position of the points in each bin and how
 * many points fell in it.
 */
class BinnedData
	{
	private final double[] x;
	private final double[] y;
	private final int[] counts;

	/**
	 * The arrays are kept as given, not copied; index i of each array belongs to the same bin.
	 */
	BinnedData(double[] x, double[] y, int[] counts)
		{
		this.x = x;
		this.y = y;
		this.counts = counts;
		}

	double[] getXData()
		{
		return x;
		}

	double[] getYData()
		{
		return y;
		}

	int[] getCounts()
		{
		return counts;
		}
	}
