package com.qualara.vis.accelerator;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public enum Unit
{
	REAL(false)
	{
		@Override
		public Unit getHalfUnit()
		{
			return REAL;
		}
	},

	/**
	 * The mean of integers is usually fractional, so the result is REAL.
	 */
	INTEGER(false)
	{
		@Override
		public Unit getHalfUnit()
		{
			return REAL;
		}
	},

	DAY(true)
	{
		private static final String dateFormat = "yyyy-MM-dd";

		public Unit getHalfUnit()
		{
			// For example, the mean of two days can fall between midnights, so it needs second
			// precision.
			return SECOND;
		}


		@Override
		public String getInputDateFormatPattern()
		{
			return dateFormat;
		}
	},

	SECOND(true)
	{
		// Despite the name, the pattern has millisecond precision, three S digits.
		private static final String microsecondFormat = "yyyy-MM-dd HH:mm:ss.SSS";

		public Unit getHalfUnit()
		{
			return SECOND;
		}


		@Override
		public String getInputDateFormatPattern()
		{
			return microsecondFormat;
		}
	},

	CATEGORY(false)
	{
		// Category values have no midpoint, so the unit stays CATEGORY.
		public Unit getHalfUnit()
		{
			return CATEGORY;
		}
	};


	private final boolean time;



	Unit(boolean time)
	{
		this.time = time;
	}


	public final boolean isTime()
	{
		return time;
	}


	/** @return the unit of a mean or median taken over values of this unit */
	public abstract Unit getHalfUnit();


	/** @return an input parsing pattern for this time field, or null if it is not a time type */
	public String getInputDateFormatPattern()
	{
		return null;
	}
}
