package com.qualara.vis.util;

/**
 * Singleton to implement empty range contract.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
final class EmptyRangeImpl extends RangeImpl {
	
	/**
	 * The singleton instance object.
	 */
	private final static EmptyRangeImpl instance = new EmptyRangeImpl();
	
	/**
	 * @return the singleton instance object.
	 */
	final static EmptyRangeImpl getInstance() {
		// Every empty range is this one object; equals still accepts any EmptyRangeImpl.
		return EmptyRangeImpl.instance;
	}
	
	/**
	 * Private constructor for the singleton.
	 */
	private EmptyRangeImpl() {
		
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.util.RangeImpl#getMin()
	 */
	final double getMin() {
		// An empty range has no bounds, so callers must check for emptiness before reading them.
		throw new UnsupportedOperationException("Operation not supported for empty ranges");
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.util.RangeImpl#getMax()
	 */
	double getMax() {
		throw new UnsupportedOperationException("Operation not supported for empty ranges");
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.util.RangeImpl#contains(double)
	 */
	boolean contains(double value) {
		// Nothing is inside an empty range, whatever the value, including NaN.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.util.RangeImpl#containsTolerantly(double)
	 */
	boolean containsTolerantly(double value) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.util.RangeImpl#equals(java.lang.Object, double)
	 */
	boolean equals(Object o, double epsilon) {
		// Tolerance does not apply; an empty range matches only another empty range.
		return this.equals(o);
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.util.RangeImpl#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		return (o instanceof EmptyRangeImpl);
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.util.RangeImpl#hashCode()
	 */
	@Override
	public int hashCode() {
		// A fixed hash is consistent with equals, which is true for all instances.
		return 173;
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.util.RangeImpl#toString()
	 */
	@Override
	public String toString() {
		return "emptyRange";
	}

}
