/*
 * Maps one-based dimension numbers to shared Dimension instances and finds which variable supplies
 * that dimension for a given element. getDimension caches one instance per number. Numbers 1 to 3
 * reuse the X, Y and Z singletons of ThreeDimension, which read the element's x, y or z attribute
 * and fall back to its position list. Higher numbers get a PositionDimension, which reads only the
 * position list. Equality, hashing and ordering depend on the number alone.
 */
package com.qualara.vis.accelerator;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public abstract class Dimension implements Comparable<Dimension>
{
	/**
	 * Cache of one instance per dim; getDimension is synchronized, so concurrent first calls
	 * for the same dim share one instance, and equals compares dim only.
	 */
	private static final SortedMap<Integer, Dimension> instances = new TreeMap<Integer, Dimension>();

	private final int dim;
	public final String attribute;

	/**
	 * These constants call getDimension during class initialization, and static fields initialize
	 * in textual order, so instances must stay declared above them or the map would still be null
	 * here.
	 */
	public static final Dimension X = getDimension(1);
	public static final Dimension Y = getDimension(2);
	public static final Dimension Z = getDimension(3);
	public static final List<Dimension> XYZ = Arrays.asList(X, Y, Z);


	public static synchronized Dimension getDimension(int dim)
	{
		Dimension result = instances.get(dim);

		if (result == null)
		{
			// Zero and negative dims also take this branch, where makeDimension throws
			// IllegalArgumentException and nothing is cached.
			if (dim <= 3)
				result = ThreeDimension.makeDimension(dim);
			else
				result = new PositionDimension(dim);
			instances.put(dim, result);
		}
		return result;
	}


	private Dimension(int dim, String attribute)
	{
		if (dim < 1)
			throw new IllegalArgumentException("dim >=1, not " + dim);
		this.dim = dim;
		this.attribute = attribute;
	}


	/** The value of this number is one based */
	public int getDim()
	{
		return dim;
	}

	public abstract VariableSpecification getDimensionSpecification(ElementSpecification element);

	@Override
	public abstract String toString();

	@Override
	public final boolean equals(Object obj)
	{
		if (!(obj instanceof Dimension))
			return false;
		Dimension other = (Dimension)obj;
		return dim == other.dim;
	}

	@Override
	public final int hashCode()
	{
		// This stays consistent with equals because both depend on dim alone.
		return dim + 61;
	}


	// Sorts from lowest to highest
	public int compareTo(Dimension other)
	{
		// Dims are at least 1, so the difference cannot overflow; X against Z gives 1 - 3 = -2,
		// which sorts X first.
		return dim - other.dim;
	}


	private static VariableSpecification getPositionVariable(ElementSpecification element, int dim)
	{
		PositionSpecification[] positions = element.getPositions();
		// A missing position yields null rather than an exception: with three positions, dim 3
		// reads positions[2] while dim 4 returns null.
		if (positions.length < dim)
			return null;
		return positions[dim - 1].getVariable();
	}



	private static final class PositionDimension extends Dimension
	{
		private PositionDimension(int dim)
		{
			// Higher dimensions have no named attribute, so toString prints the number instead,
			// e.g. "4".
			super(dim, null);
		}


		@Override
		public String toString()
		{
			return String.valueOf(getDim());
		}


		@Override
		public VariableSpecification getDimensionSpecification(ElementSpecification element)
		{
			return Dimension.getPositionVariable(element, getDim());
		}
	}




	private abstract static class ThreeDimension extends Dimension
	{
		private static final ThreeDimension X = new ThreeDimension(1, "x")
		{
			@Override
			VariableSpecification getAttributeFromElement(ElementSpecification element)
			{
				return element.getX();
			}
		};


		private static final ThreeDimension Y = new ThreeDimension(2, "y")
		{
			@Override
			VariableSpecification getAttributeFromElement(ElementSpecification element)
			{
				return element.getY();
			}
		};

		private static final ThreeDimension Z = new ThreeDimension(3, "z")
		{
			@Override
			VariableSpecification getAttributeFromElement(ElementSpecification element)
			{
				return element.getZ();
			}
		};

		private static ThreeDimension makeDimension(int dim)
		{
			if (dim == 1)
				return X;

			if (dim == 2)
				return Y;

			if (dim == 3)
				return Z;

			throw new IllegalArgumentException("dim=" + dim);
		}


		private ThreeDimension(int dim, String attribute)
		{
			super(dim, attribute);
		}


		@Override
		public String toString()
		{
			// This gives "X", "Y" or "Z", and the fixed locale keeps the case mapping independent
			// of the default locale.
			return attribute.toUpperCase(Locale.US);
		}


		@Override
		public VariableSpecification getDimensionSpecification(ElementSpecification element)
		{
			final int dim = getDim();
			VariableSpecification result = getAttributeFromElement(element);
			// The named attribute wins, and the position at dim - 1 is read only when the element
			// leaves it null; with assertions on, an element that sets both fails here.
			if (result == null)
				result = getPositionVariable(element, dim);
			else assert getPositionVariable(element, dim) == null;
			return result;
		}


		abstract VariableSpecification getAttributeFromElement(ElementSpecification element);
	}
}
