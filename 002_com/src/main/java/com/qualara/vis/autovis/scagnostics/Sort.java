package com.qualara.vis.autovis.scagnostics;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Helper class for sorting double arrays.
 * 
 *  
 */
class Sort
{
	// *****************************************************************
	// * PUBLIC FUNCTIONS
	// *****************************************************************

	/**
	 * Sort a double[] 
	 * @param x
	 * @param from
	 * @param to
	 */
	public static void doubleArraySort(double[] x, int from, int to)
	{
		// from == to means the whole array.
		if (from == to) { from = 0; to = x.length; }
		Arrays.sort(x, from, to);
	}

	/**
	 * Sort an indexed double[]
	 * @param x
	 * @param from
	 * @param to
	 * @return
	 */
	public static int[] indexedDoubleArraySort(final double[] x, int from, int to)
	{
		if (from == to) { from = 0; to = x.length; }
		// Indices run 0..length-1 relative to from, yet the sort range below is from..to inside
		// this array, so only from = 0 behaves as a full index sort.
		Integer[] index = new Integer[to - from];
		for (int i = 0; i < index.length; i ++) {
			index[i] = new Integer(i);
		}
		// NaN is ordered after every number, so missing values end up at the end of the index
		// order.
		Arrays.sort(index, from, to, new Comparator()
		{
            public int compare(Object o1, Object o2)
            {
            	int ctl1 = ((Integer) o1).intValue();
				int ctl2 = ((Integer) o2).intValue();
                if (x[ctl1] > x[ctl2]) {
                    return 1;
                } else if (x[ctl1] < x[ctl2]) {
                    return -1;
				} else if (Double.isNaN(x[ctl1]) && Double.isNaN(x[ctl2])) {
                    return 0;
				} else if (Double.isNaN(x[ctl1])) {
                    return 1;
				} else if (Double.isNaN(x[ctl2])) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
		int[] retval = new int[index.length];
		for (int i = 0; i < retval.length; i++)
		{
			retval[i] = index[i].intValue();
		}
		return retval;

	}
	
	/**
	 * Compute the ranks of the values in x. Tied values receive the average
	 * of the ranks they occupy.
	 * 	
	 * @param x the data vector to rank.
     * @param rank not used; the ranks are returned in a new array.
	 */
	public static final double[] rank(double[] x, double[] rank)
	{
        int size = x.length;
        double[] r = new double[size];

        int[] idx = indexedDoubleArraySort(x, 0, size);

        int startIdx = 0;
        int endIdx = 0;
        // An empty x throws here.
        double lastNumber = x[idx[0]];
        double rv = 1.0;

        // the integer rank of the current position in the sorted order
        int maxRank = 1;

        // we start at 1 because the first value initialises lastNumber
        for (int i = 1; i < x.length; i++)
        {
			// get the index into the data array of the value of interest
            int ctl = idx[i];
			boolean setLastValues = true;

            if (!Double.isNaN(lastNumber))
            {
				// advance the integer rank
                double diff = 1.0;
                // diff is always 1, so the diff > 1 branch never runs and maxRank simply counts
                // positions.
                maxRank += (int) diff;
                if (diff > 1)
                {
                    rv += 0.5 * (diff - 1);
					startIdx = i;
					endIdx = i;
                }

				// check to see if the value of interest is equal to the last
				// value.  If so, increase the index.
				else if (x[ctl] == lastNumber)
                {
					endIdx = i;
                    // Each tie adds half a rank, e.g. values 5,5 at ranks 1 and 2 both get 1.5.
                    rv += 0.5;
                    if (i < x.length - 1)
                    {
                        // if we have more numbers we can avoid the distributing of 
						// duplicates, yet.
                        setLastValues = false;
                    }
                }

                // distribute the rank evenly over the duplicate section,
				// starting from its beginning.
                if (setLastValues)
                {
                    // here is where we are actually assigning values; the end
                    // index is inclusive.
                    for (int j = startIdx; j <= endIdx; j++)
                    {
                        r[idx[j]] = rv;
                    }

                    // if endIdx isn't the last item, but i is the last item,
                    // the last item has no duplicates.
					if (endIdx != x.length - 1 && i == x.length - 1)
                    {
                        // A last value with no tie gets its own integer rank.
                        r[ctl] = maxRank;
                    }
                }
            }

            if (setLastValues)
            {
                startIdx = i;
                endIdx = i;
                rv = maxRank;
                // Once a NaN becomes lastNumber, later values are not assigned ranks and stay 0.
                lastNumber = x[ctl];
            }
        }
        return r;
	}
}
