package com.qualara.charteditor.util.iocv;

/**
 * Each code equals the index of its name in FormatFactory's list, so the codes and that list must
 * change together.
 */
public interface IFormat {

	/**
     * Get the format of this format specification.
     */
	public int getFormat();

	/**
	 * Get the format length of this format specification.
	 */
	public int getWidth();

	/**
	 * Get the number of decimals in this format specification.
	 * The nDecimals value defaults to zero.
	 */
	public int getDecimals();

    /**
     * Set the format definition.
     */
    public void setFormat(int format, int width, int decimals);

	/*-----------------------(Format Definitions)-------------------------*/

	public static final int SPSS_FMT_A = 1;        // A
	public static final int SPSS_FMT_AHEX = 2;     // AHEX
	public static final int SPSS_FMT_COMMA = 3;    // COMMA
	public static final int SPSS_FMT_DOLLAR = 4;   // DOLLAR
	public static final int SPSS_FMT_F = 5;        // F
	/**
	 * The factory list has empty names at 6 and at 8 to 11, so parsing never produces IB, P, PIB,
	 * PK or RB.
	 */
	public static final int SPSS_FMT_IB = 6;       // IB
	public static final int SPSS_FMT_PIBHEX = 7;   // PIBHEX
	public static final int SPSS_FMT_P = 8;        // P
	public static final int SPSS_FMT_PIB = 9;      // PIB
	public static final int SPSS_FMT_PK = 10;      // PK
	public static final int SPSS_FMT_RB = 11;      // RB
	public static final int SPSS_FMT_RBHEX = 12;   // RBHEX
    /**
     * Codes 13, 14, 18 and 19 are unassigned.
     */
    public static final int SPSS_FMT_Z = 15;       // Z
    public static final int SPSS_FMT_N = 16;       // N
    public static final int SPSS_FMT_E = 17;       // E
    public static final int SPSS_FMT_DATE = 20;    // DATE
    public static final int SPSS_FMT_TIME = 21;    // TIME
    public static final int SPSS_FMT_DATE_TIME = 22;  // DATETIME
    public static final int SPSS_FMT_ADATE = 23;      // ADATE
    public static final int SPSS_FMT_JDATE = 24;      // JDATE
    public static final int SPSS_FMT_DTIME = 25;      // DTIME
    public static final int SPSS_FMT_WKDAY = 26;      // WKDAY
    public static final int SPSS_FMT_MONTH = 27;      // MONTH
    public static final int SPSS_FMT_MOYR = 28;       // MOYR
    public static final int SPSS_FMT_QYR = 29;        // QYR
    public static final int SPSS_FMT_WKYR = 30;       // WKYR
    public static final int SPSS_FMT_PCT = 31;   	   // PCT
    public static final int SPSS_FMT_DOT = 32;   	   // DOT
    /**
     * The factory lists the currency names in lower case, and its match is case-sensitive.
     */
    public static final int SPSS_FMT_CCA = 33;    	   // CCA
    public static final int SPSS_FMT_CCB = 34;   	   // CCB
    public static final int SPSS_FMT_CCC = 35;    	   // CCC
    public static final int SPSS_FMT_CCD = 36;   	   // CCD
    public static final int SPSS_FMT_CCE = 37;    	   // CCE
    public static final int SPSS_FMT_EDATE = 38;   // EDATE
    public static final int SPSS_FMT_SDATE = 39;   // SDATE
}
