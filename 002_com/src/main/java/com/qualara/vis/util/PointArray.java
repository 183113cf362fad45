package com.qualara.vis.util;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * A simple class to hold array of points retuned by compute.
 * 
 * Array is assumed to be row major so points have order
 * data[0][i],data[1][i]. 
 * 
 *
 */
public class PointArray implements Cloneable, TolerantlyComparable
{
	
	/**
	 * Compare two doubles without boxing them.
	 * @param x1 a double
	 * @param x2 a double
	 * @return -1,0 or 1 if x1 is less than, equal or greater than x2,
	 * but put NaN at the top always; two NaNs compare equal.
	 */
	public static int compareDoubles(double x1, double x2)
	{
		// Unlike the < and > operators, NaN sorts above every number, which gives a total order
		// that sorting can use.
		if(Double.isNaN(x1))
		{
			if(Double.isNaN(x2))
				return 0;
			else return 1;
		}
		if(Double.isNaN(x2))
			return -1;
		if(x1 > x2)
			return 1;
		else if(x1 < x2)
			return -1;
		else return 0;
	}
	
	protected final float[][] data;
	
	/**
	 * Construct with given array data.
	 * 
	 * @param data
	 */
	public PointArray(float[][] data)
	{
		this.data = data;
	}
	
	/**
	 * Construct from dimension and length.
	 * 
	 * @param dimensionCount
	 * @param length
	 */
	public PointArray(int dimensionCount,int length)
	{
		data = new float[dimensionCount][length];
	}

	public Object clone()
	{
		PointArray result = new PointArray(dimensionCount(),length());
		for (int i = 0; i < dimensionCount(); i++)
		{
			// Each dimension array is cloned, so the clone shares no float data with this object.
			result.data[i] = data[i].clone(); 
		}
		return result;
	}

	/**
	 * Equals with tolerance zero.
	 * 
	 * @param obj
	 * @return
	 */
	public boolean equals(Object obj)
	{
		return equals(obj,0.0);
	}

	// hashCode is constant because equals uses tolerance, and
	// there is no rounding scheme consistent with that tolerance.
	public int hashCode()
	{
		// Equal arrays must have equal hash codes; with tolerant equals only a constant keeps that
		// rule, so hashing PointArrays is slow.
		return 0;
	}

	public String toString()
	{
		final int MAX_IN_STRING = 10;
		StringBuilder b = new StringBuilder();
		b.append('{');
		for (int i = 0; i < dimensionCount(); i++)
		{
			b.append('{');
			for (int j = 0; j < MAX_IN_STRING && j < length(); j++)
			{
				if (j > 0)
					b.append(',');
				// At most 10 values per dimension are shown; the tenth place holds "..." instead
				// of a value, even when there are exactly 10 rows.
				if (j == MAX_IN_STRING - 1)
					b.append("...");
				else
					b.append(get(i,j));
			}
			b.append("},");
		}
		// shave off last ,
		if (b.charAt(b.length() - 1) == ',')
			b.setLength(b.length() - 1);
		b.append('}');
		return b.toString();
	}

	/**
	 * Number of dimensions.
	 */
	public int dimensionCount()
	{
		return data.length;
	}

	/**
	 * Row count.
	 * 
	 * @return
	 */
	public int length()
	{
		// length is taken from dimension 0; every dimension is assumed to have the same length.
		return data.length == 0 ? 0 : data[0].length;
	}

	/**
	 * Get the value at given point.
	 * 
	 * @param xCol
	 * @param row
	 * @return
	 */
	public float get(int xCol,int row)
	{
		return data[xCol][row];
	}

	/**
	 * Equals with tolerance parameter.
	 * 
	 * @param obj
	 * @return
	 */
	public boolean equals(Object obj,double tolerance)
	{
		if (obj instanceof PointArray)
		{
			PointArray pointArray = (PointArray)obj;
			if (pointArray.dimensionCount() != dimensionCount())
				return false;
			if (pointArray.length() != length())
				return false;
			for (int i = 0; i < dimensionCount(); i++)
			{
				for (int j = 0; j < length(); j++)
				{
					float v1 = get(i,j);
					float v2 = pointArray.get(i,j);
					boolean equal = Tolerance.equals(v1,v2,tolerance);
					if (!equal)
					{
						return false;
					}
				}
			}
			return true;
		}
		return false;

	}

	/**
	 * Little utility to copy just one row from another PointArray.
	 * 
	 * @param destRow destination row
	 * @param source source point array
	 * @param sourceRow source row
	 */
	public void copyRow(int destRow,PointArray source,int sourceRow)
	{
		for (int i = 0; i < data.length; i++)
		{
			// source must have at least as many dimensions as this array.
			data[i][destRow] = source.data[i][sourceRow];
		}
		
	}

	/**
	 * An efficient method to fill the pArray into the lower dimensions and
	 * less length of this data array. Both dimensionCount and length should
	 * be less than or equal to this one, otherwise nothing is copied.
	 * 
	 * @param pArray new array
	 */
	public void fillFrom(PointArray pArray)
	{
		// When either size of the source is too big, this returns without copying anything or
		// reporting it.
		if (pArray.dimensionCount() > dimensionCount())
			return;
		if (pArray.length() > length())
			return;
		for (int i = 0; i < pArray.length(); i++)
		{
			for (int j = 0; j < pArray.data.length; j++)
			{
				data[j][i] = pArray.data[j][i];
			}
		}
	}

	/**
	 * Get the <b>column</b>, a dimension set of values.
	 * 
	 * @param xCol the column
	 * @return
	 */
	public float[] getColumn(int xCol)
	{
		return data[xCol];
	}

	/**
	 * Extract the row from the appropriate source row
	 * as a point array.
	 * 
	 * @param row the row #
	 * @return an array of dimensionCount floats
	 */
	public float[] getRow(int row)
	{
		float[] row2 = new float[data.length];
		for (int i = 0; i < row2.length; i++)
		{
			row2[i] = data[i][row];
		}
		return row2;
	}

	public PointArray getSubArray(int startLen,int endLen)
	{
		// startLen is inclusive and endLen exclusive. Example: 2 and 5 give 3 rows.
		PointArray result = new PointArray(data.length,endLen - startLen);
		for (int d = 0; d < data.length; d++)
		{
			System.arraycopy(data[d],startLen,result.data[d],0,endLen
					- startLen);
		}
		return result;

	}

	/**
	 * Check if there are no infinities or NaNs in this point.
	 * 
	 * @param k index of point to check.
	 */
	public boolean isValid(int k)
	{
		for (int i = 0; i < data.length; i++)
		{
			// The float widens to double here, which keeps NaN and infinity as they are.
			if (Double.isNaN(data[i][k]) || Double.isInfinite(data[i][k]))
				return false;
		}
		return true;
	}

	/**
	 * @param i
	 * @param j
	 * @return true if rows i and j have equal values in every dimension
	 */
	public boolean rowsAreEqual(int i,int j)
	{
		for (int d = 0; d < data.length; d++)
		{
			// Exact comparison, so NaN values make rows unequal, even in the same row.
			if (data[d][i] != data[d][j])
				return false;
		}
		return true;
	}

	/**
	 * Set the value a specified column and row.
	 * @param column
	 * @param row
	 * @param value
	 */
	public void set(int column,int row,float value)
	{
		data[column][row] = value; 
	}

	/**
	 * Swap two dimensions.
	 * 
	 * @param i0 first dim
	 * @param i1 second dim
	 */
	public void swapDimensions(int i0,int i1)
	{
		// Only the row references swap; no values are copied.
		float[] temp = data[i0];
		data[i0] = data[i1];
		data[i1] = temp;
		
	}
	
	/**
	 * Return only the rows at odd indices in the array.
	 * 
	 */
	public PointArray getOdd()
	{
		// Example: 5 rows give 2 odd rows (indices 1 and 3), while getEven gives 3 (0, 2, 4).
		PointArray result = new PointArray(dimensionCount(),length()/2);
		for (int dim = 0; dim < dimensionCount(); dim++)
		{
			for (int i = 0; i < result.length(); i++)	
			{
				result.set(dim,i,get(dim,i*2+1));
			}
		}
		return result;
	}
	
	/**
	 * Return only the rows at even indices in the array.
	 * 
	 */
	public PointArray getEven()
	{
		PointArray result = new PointArray(dimensionCount(),(length()+1)/2);
		for (int dim = 0; dim < dimensionCount(); dim++)
		{
			for (int i = 0; i < result.length(); i++)	
			{
				result.set(dim,i,get(dim,i*2));
			}
		}
		return result;
	}


	/**
	 * Set the row specified by rowIndex to the values specified by row.
	 *  
	 * @param rowIndex index of row to set, between 0 and this.lengths()
	 * @param row this is a dimensionCount-length array of data for this row.
	 */
	public void setRow(
		int rowIndex, float[] row)
	{
		if(row.length != this.dimensionCount())
			throw new IllegalArgumentException("The length of the row must match the dimensionCount" );
		for(int d = 0; d < row.length; d++)
			data[d][rowIndex] = row[d];
		
	}

	/**
	 * Compare a specified row against a row with values in the given
	 * array, ignoring the Y value (dimension 1). Dimensions are compared
	 * in ascending order of index.
	 *  
	 * @param row index of row
	 * @return result of comparison <0, 0 or >0 depending on the non-Y dimensions.
	 */
	public int compareRowIgnoringY(int row,float[] comparison)
	{
		for (int d = 0; d < comparison.length; d++) {
			if(d!=1) {
            // Dimension 1 is skipped; comparison must have no more entries than this array has
            // dimensions.
            int result = compareDoubles(get(d,row), comparison[d]);
            if (result != 0)
                return result;
        }
		}
		return 0;
	}

	public static class PointComparator implements Comparator<Integer>
	{
		private final PointArray points;
		private final boolean breakTies;

		public PointComparator(PointArray points, boolean breakTies)
		{
			this.points = points;
			this.breakTies = breakTies;
		}

		public int compare(Integer o1, Integer o2)
		{
			int row1 = o1;
			int row2 = o2;
			// Dimensions are compared from highest index down, the reverse of compareRowIgnoringY,
			// and dimension 1 is skipped.
			for (int d = points.dimensionCount()-1; d >= 0; d--)
			{
				if(d!=1)
				{
		            int result = compareDoubles(points.get(d,row1), points.get(d,row2));
		            if (result != 0)
		                return result;
				}
			}
			// With breakTies the row index decides, so rows that compare equal keep a fixed order.
			return breakTies ? row1 - row2 : 0;
		}
	}

	public Point2D toPoint(int row)
	{
		return new Point2D.Double(get(0,row), get(1, row));
	}

	public static PointArray fromPoint(Point2D position)
	{
		// Coordinates are narrowed to float and may lose precision.
		return new PointArray(new float[][]{{(float) position.getX()}, {(float) position.getY()}});
	}

	/**
	 * @return the underlying data array, not a copy.
	 */
	public float[][] getData()
	{
		return data;
	}
}
