package com.qualara.charteditor.util.iocv;

import java.util.Hashtable;

public class Functions {

	private Functions() {}

	/**
	 * Translates y-m-d triplet to its julian day equivalent.
	 */
	public static double YRMODA(int y, int m, int d, Epoch epoch) {
		long nDayCount = 0;
		long nLeapYears = 0;
		long nLeapRect = 0;
		long l4 = Year4(y, epoch);
		long l2 = m;
		long l1 = d;

		// Year4 runs first, so two-digit years are expanded through the epoch. Years of 100 and up
		// pass through unchanged.
		nDayCount = 365 * l4 + ((l4 + 3) / 4) - ((l4 + 99) / 100) + ((l4 + 399) / 400) + ((3055 * (l2 + 2)) / 100) - 578192;

		if (m > 2) {
			// correction for initial 2 days
			nDayCount -= 2;
			if ( isLeapYear((int) l4) )
				nDayCount += 1;
		}
		nDayCount += l1;
		return nDayCount;
	}

	public static int JDay(int y, int m, int d) {
		// The month term counts the days before the month as if February had 30 days, and the m >
		// 2 step corrects that. JDay(y, 3, 1) is 152 - 91 + 1 - 2 = 60, or 61 in a leap year.
		int nDayCount = 3055 * (m + 2) / 100 - 91 + d;

		if (m > 2) {
			// correction for initial 2 days
			nDayCount -= 2;
			if ( isLeapYear (y) )
				nDayCount += 1;
		}

		return nDayCount;
	}

	public static boolean isLeapYear(int year) {
		// 1900 is not a leap year; 2000 is.
		return (0 == year % 4) && ((0 != year % 100) || (0 == year % 400));
	}

	public static boolean isLeapYear(long year) {
		return isLeapYear((int) year);
	}

	/**
	 *	Converts 2 digit year specification into a 4 digit year. The century is
	 *	derived from an Epoch (2Digit Year Base). If 2 digit year is not within the
	 *	Epoch range, the century of the Epoch modulus is used.
	 */
	public static int Year4(int y, Epoch epoch) {
		if (y < 100) {
			// With begin year 1950, 49 becomes 1949, which is outside 1950..2049, so it becomes
			// 2049. 50 becomes 1950.
			int n = (epoch.getBeginYear() / 100) * 100;
			y += n;
			if ( ! is2DigitYear(y, epoch) )
				y += 100;
		}
		return y;
	}

	/**
	 * True if the given year is 'two-digit' and falls
	 * within the Epoch modulus.
	 */
	public static boolean is2DigitYear(int year, Epoch epoch) {
		return epoch.getBeginYear() <= year && year <= epoch.getEndYear();
	}

	/**
	 * Given a three-letter month pattern, this function
	 * resolves to month number (1 .. 12). If there is
	 * no such pattern, zero is returned.
	 */
	public static int findMonth(String key) {
		int month = 0;
		Object o = fMonths.get(key);
		if (o == null && key.length() >= 3) {
			// Falls back to the two characters at indexes 1 and 2. A key shorter than three
			// characters with no exact entry resolves to zero. Lookup is case-sensitive.
			String shortKey = key.substring(1, 3);
			o = fMonths.get(shortKey);
		}
		if (o != null) {
			Integer m = (Integer) o;
			month = m.intValue();
		}
		return month;
	}

	/**
	 * Given a month number (1 .. 12), this function
	 * resolves to a three-letter pattern. If month number is
	 * out of range (1 .. 12), the function resolves to
	 * null.
	 */
    public static String findMonth(int month) {
    	String s = null;
    	if (1 <= month && month <= 12) {
    		s = months[--month];
    	}
    	return s;
    }

	/**
	 *	Determines year validity. Valid years are from 1582 until the highest year
	 * possible.
	 */
	public static boolean isYearValid(int nYear) {
		return (1582 <= nYear && nYear <= IYRMAX);
	}

   	/**
	 *	Calculates 10^e without calling Math.pow
 	 */
	public static double LPWR10(int e) {
		int nMax = 10;
		double pow10 = 1.0;

		int pos = Math.abs(e);
		// Exponents up to 10 in magnitude come from the table. Larger ones are built by repeated
		// multiplication.
		if ( pos <= nMax)
			pow10 = powerTable[pos];
		else {
			for (int i = 0; i < pos; ++i)
				pow10 *= 10;
		}
		// A negative exponent returns the reciprocal: -3 gives 1/1000.
		return (e >= 0) ? pow10 : (1/pow10);
	}

	/*-------------------(static data)----------------------------------------*/

	public static String kSystemMissingString = "";
	public static String kNanString = "";

	// The highest year possible.
	public static int IYRMAX = 5867441;

	static private String months[] = {
		"JAN", "FEB", "MAR", "APR", "MAY", "JUN",
		"JUL", "AUG", "SEP", "OCT", "NOV", "DEC"
	};

	static private Hashtable fMonths = new Hashtable();
	static {
		for (int i = 0; i < 12; ++i)
			fMonths.put((Object) months[i], (Object) new Integer(i+1));

		fMonths.put((Object) "I", (Object) new Integer(1));
		fMonths.put((Object) "II", (Object) new Integer(2));
		fMonths.put((Object) "III", (Object) new Integer(3));
		fMonths.put((Object) "IIII", (Object) new Integer(4));
		fMonths.put((Object) "IV", (Object) new Integer(4));
		fMonths.put((Object) "V", (Object) new Integer(5));
		fMonths.put((Object) "VI", (Object) new Integer(6));
		fMonths.put((Object) "VII", (Object) new Integer(7));
		fMonths.put((Object) "VIII", (Object) new Integer(8));
		fMonths.put((Object) "IX", (Object) new Integer(9));
		fMonths.put((Object) "X", (Object) new Integer(10));
		fMonths.put((Object) "XI", (Object) new Integer(11));
		fMonths.put((Object) "XII", (Object) new Integer(12));
	}

	// refer to LPWR10
	private static double powerTable[] = {
		1, 10, 100, 1000, 10000,
		100000, 1000000, 10000000, 100000000, 1000000000,
		10000000000.0
	};

	public static boolean isMissingValue(String sConv)
	{
		return sConv.equals(kSystemMissingString);
	}

	public static double lscl10(double lBase, double fBase)
	{
		return 0;
	}

	public static int ILog10(double value) {
		int n = 0;
		double d = value >= 0 ? value : -value;
		// Counts divisions by 10 until the magnitude is at most 1. 1000 gives 3, 1001 gives 4, and
		// anything from -1 to 1 gives 0.
		while (d > 1) {
			d /= 10;
			++n;
		}
		return n;
	}

	public static String isOBOSP(double value, int nWAM, int nDecimals, IOCVSettings settings) {
		String returnValue = null;

		// This is an exact comparison, so a NaN system-missing value never matches. The NaN check
		// runs second and wins. When neither applies, null is returned.
		if (value == settings.getSystemMissing())
			returnValue = new String(kSystemMissingString);

		if (Double.isNaN(value))
			returnValue = new String(kNanString);

		return returnValue;
	}
}
